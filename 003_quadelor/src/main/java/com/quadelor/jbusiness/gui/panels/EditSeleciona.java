/*
 * Shows a panel where the user picks items from a list of available (id, description) pairs and
 * returns the chosen ids. Available items are kept in a set sorted by description, ignoring case;
 * selected items are kept in a list in the order they were picked. Each item sits in exactly one
 * of the two collections: picking moves it from the available set into the list, and removing
 * moves it back. Typing in the yellow combo editor filters the available set by prefix or by a '%'
 * pattern. The input verifier runs that filter when focus leaves the editor and moves a single
 * match into the list. The static helpers build the panel, show it in an OK/Cancel dialog and read
 * the ids after the dialog closes.
 */
package com.quadelor.jbusiness.gui.panels;

import com.quadelor.jbusiness.gui.PanelEditor;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.escopo.SysEscopo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxEditor;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class EditSeleciona extends PanelEditor 
{
// ******************************************************************************
// Construtores
// ******************************************************************************
	public static Integer[] getIds(Component parentComponent, Object[][] disponiveis, String title, String tMessage, Integer[] valoresDefault)
	{
		// Rows are matched against the available pairs by id, and their descriptions come from
		// those pairs. Rows for default ids with no available match stay null and are skipped by
		// setSelecionados.
		Object[][] selecionados     = null;

		if(valoresDefault != null)
		{
			int count               = valoresDefault.length;
			selecionados            = new Object[count][2];
			int k                   = 0;
			List<Integer> valoresAux= Arrays.asList(valoresDefault);
			for(Object[] disponivel : disponiveis)
				if(valoresAux.contains(disponivel[0]))
				{
					selecionados[k][0]     = disponivel[0];
					selecionados[k++][1]   = disponivel[1];
				}
		}
		
		// A null valoresDefault leaves this null, so the dialog opens with nothing selected.
		return EditSeleciona.getIds(parentComponent, disponiveis, title, tMessage, selecionados);
	}
	public static Integer[] getIds(Component parentComponent, Object[][] disponiveis, String title, String tMessage, Object[][] selecionados)
	{
		final EditSeleciona editSeleciona = new EditSeleciona();
		editSeleciona.setDisponiveis(disponiveis);
		if(selecionados != null) editSeleciona.setSelecionados(selecionados);

		final Object[] message    = new Object[] {tMessage, editSeleciona};
		// selectInitialValue is overridden so the dialog's first focus goes to the combo editor
		// rather than to a button.
		JOptionPane jOptionPane   = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION)
			{
				private static final long serialVersionUID = 1L;
	            @Override
				public void selectInitialValue()
	            {
	            	editSeleciona.requestFocusInWindow();
	            }
			};

		JDialog dialog        = jOptionPane.createDialog(parentComponent, title);
		dialog.setVisible(true);
		// getValue is read only after setVisible returns. A window closed without a button gives a
		// non-Integer or null value, which is treated like Cancel.
		Object result         = jOptionPane.getValue();
		if(result != null && result instanceof Integer && (Integer) result == JOptionPane.OK_OPTION)
		{
			// getSelecionados never returns null, so OK with nothing picked yields an empty array.
			Integer[] id        = editSeleciona.getSelecionados();
			if(id != null && id instanceof Integer[]) return id;
				else return null;
		}
		else return null;
	}
	public EditSeleciona()
	{
		initComponents();
		initAcoes();
	}
// ******************************************************************************
// Atributos
// ******************************************************************************
	protected final   SortedSet<ItemData>  disponiveis = new TreeSet<>();
	/**
	 * Holds the item instances taken from disponiveis, so contains and indexOf, which use identity
	 * because ItemData keeps Object.equals, find them again.
	 */
	protected final ArrayList<ItemData>    selecionados= new ArrayList<>();
	// *****************************************************
	protected final JComboBox<ItemData>   jComboDisponiveis = new JComboBox<>();
	protected final ComboEditor           comboEditor       = new ComboEditor();
	/**
	 * Reads selecionados directly, so every change to that list must be followed by the matching
	 * itemAdicionado or itemRemovido call.
	 */
	protected final ListModelSelecionados listModelSelecionados= new ListModelSelecionados();
	protected final JList<ItemData>       jListSelecionados = new JList<>();
	protected final JScrollPane           scrollSelecionados= new JScrollPane(jListSelecionados);
// ******************************************************************************
// Inicialização
// ******************************************************************************
	@Override
	public void initComponents()
	{
		this.setName("Seleção de Itens");
		this.setFocusCycleRoot(true);
		jComboDisponiveis.setEditable(true);
		jComboDisponiveis.setEnabled(true);
		jComboDisponiveis.setSelectedIndex(-1);
		// The custom editor holds the typed text and carries the input verifier that drives
		// filtering.
		jComboDisponiveis.setEditor(comboEditor);
		jListSelecionados.setModel(listModelSelecionados);
		this.setLayout(new BorderLayout());
		this.add(scrollSelecionados, BorderLayout.CENTER);
		this.add(jComboDisponiveis , BorderLayout.SOUTH);
	}
	@Override
	protected void initAcoes()
	{
		Acoes.setupAcao(this);
		// The delete action works while focus is anywhere inside the panel, including the list.
		// The clear action below works only while the editor itself has focus.
		Acoes.buildKeyBinding(this, this  , JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, "actionExcluiElementosSelecionados");
		Acoes.buildKeyBinding(this, comboEditor, JComponent.WHEN_FOCUSED      , "actionLimpaSelecao");
	}
	public void setDisponiveis(Object[][] disponiveis)
	{
		int linhas                = disponiveis.length;
		for(int i=0; i<linhas; i++)
		{
			Object object0          = disponiveis[i][0];
			Object object1          = disponiveis[i][1];
			// Rows without an Integer id and a String description are skipped silently, including
			// rows whose description is null.
			if(object0 instanceof Integer && object1 instanceof String)
			{
				int id                  = (Integer) object0;
				String descricao        = (String ) object1;
				this.disponiveis.add(new ItemData(id, descricao));
			}
		}
	}
	public void setDisponiveis(SysCampoFormatado[] sysCampos)
	{
		setDisponiveis(sysCampos, false);
	}
	/**
	 * Seta todos os campos disponiveis baseado em um array de campos
	 * @param sysCampos
	 * @param nomeTecnico usa o nome do campo em vez do alias
	 */
	public void setDisponiveis(SysCampoFormatado[] sysCampos, boolean nomeTecnico)
	{
		for(SysCampoFormatado sysCampo: sysCampos)
		{
			ItemData itemData     = new ItemData(sysCampo.getCampoId(), (nomeTecnico ? sysCampo.getNome() : sysCampo.getAlias()));
			this.disponiveis.add(itemData);
		}
	}
	/**
	 * Seta todos os campos selecionados baseado em um array de objetos
	 * @param selecionados Object[0][0]:Identity;Object[0][1]:Alias ou Nome dos campos
	 */
	public void setSelecionados(Object[][] selecionados)
	{
		int linhas                = selecionados.length;
		for(int i=0; i<linhas; i++)
		{
			Object object0          = selecionados[i][0];
			Object object1          = selecionados[i][1];
			if(object0 instanceof Integer && object1 instanceof String)
			{
				int id                  = (Integer) object0;
				String descricao        = (String ) object1;
				// retiraDisponivel returns the instance that was in the available set, so later
				// removals by identity find it.
				this.selecionados.add(retiraDisponivel(new ItemData(id, descricao)));
			}
		}
	}
	/**
	 * Seta todos os campos selecionados baseado em um array de campos
	 * @param sysCampos
	 */
	public void setSelecionados(SysCampoFormatado[] sysCampos)
	{
		for(SysCampoFormatado sysCampo: sysCampos)
		{
			// Unlike setDisponiveis, this always uses getNome. Matching is by id, so a matching
			// available item keeps its own description.
			ItemData itemData     = new ItemData(sysCampo.getCampoId(), sysCampo.getNome());
			this.selecionados.add(retiraDisponivel(itemData));
		}
	}
	/**
	 * Removes the available item with the same id and returns it; without a match, returns the given item.
	 */
	private ItemData retiraDisponivel(ItemData itemData)
	{
		// Returns right after remove, so the iterator is never advanced after the set changes. Ids
		// are compared here, while the remove call matches by description.
		for(ItemData disponivel: this.disponiveis)
			if(disponivel.id == itemData.id)
			{
				this.disponiveis.remove(disponivel);
				return disponivel;
			}
		return itemData;
	}
	public int[] getSelecionadosIds()
	{
		int[] ids                 = new int[selecionados.size()];
		int i                     = 0;
		for(ItemData itemData: selecionados)
			ids[i++]                = itemData.id;
		return ids;
	}
	public Integer[] getSelecionados()
	{
		Integer[] ids             = new Integer[selecionados.size()];
		int i                     = 0;
		for(ItemData itemData: selecionados)
			ids[i++]                = itemData.id;
		return ids;
	}
// ******************************************************************************
// Manipulação Geral de Dados Disponíveis
// ******************************************************************************
	/**
	 * Permite a inclusão em tempo de execução de um objeto ItemData no conjunto de dados disponíveis
	 * @param itemData
	 * @return boolean
	 */
	public boolean addDisponivel(ItemData itemData)
	{
		return this.disponiveis.add(itemData);
	}
	public boolean removeDisponivel(ItemData itemData)
	{
		return this.disponiveis.remove(itemData);
	}
	/**
	 * Método que retorna uma lista separada por virgula dos IDs dos campos selecionados
	 * @return String com a lista dos IDs separados por ', '
	 */
	public String getResult()
	{
		StringBuffer strBuffer    = new StringBuffer();
		for(ItemData itemData: this.selecionados)
			strBuffer.append(itemData.getId()+", ");
		// Cuts the trailing ", ". Ids 3, 7 and 9 give "3, 7, 9", and an empty selection gives "".
		return (strBuffer.length() == 0 ? "" : strBuffer.toString().substring(0, strBuffer.length()-2));
	}
// ******************************************************************************
// Camada de Pesquisa
// ******************************************************************************
	protected boolean DBRefresh()
	{
		return DBRefresh(((JTextField) jComboDisponiveis.getEditor()).getText());
	}
	/**
	 * Returns true when the editor may lose focus: the text is empty, it already equals the
	 * selected item's description, or the filter left exactly one match, which is then selected.
	 * With several matches or none it returns false, so the verifier keeps focus in the editor.
	 */
	protected boolean DBRefresh(String strFind)
	{
		jComboDisponiveis.setPopupVisible(false);
		boolean resultado       = false;
		if (strFind == null) strFind = "";
		if (strFind.isEmpty())
		{
			// An empty search empties the combo entirely rather than listing every available item.
			jComboDisponiveis.setSelectedIndex(-1);
			jComboDisponiveis.removeAllItems();
			jComboDisponiveis.setSelectedItem(null);
			return true;
		}

		ItemData itemDataSelecionado = (ItemData) jComboDisponiveis.getSelectedItem();
		// This stops a second refresh from refiltering once the typed text has already turned into
		// a selected item.
		if (itemDataSelecionado != null && itemDataSelecionado.descricao != null && itemDataSelecionado.descricao.equalsIgnoreCase(strFind))
			return true;

		jComboDisponiveis.setSelectedIndex(-1);
		
		jComboDisponiveis.removeAllItems();
		for(ItemData itemData: this.disponiveis)
		{
			if(!matches(itemData.descricao, strFind)) continue;
			jComboDisponiveis.addItem(itemData);
		}

		int itemsCount          = jComboDisponiveis.getItemCount();
		jComboDisponiveis.setMaximumRowCount(10);

		// Example: with "Cliente" and "Classe" available, typing "cli" matches only "Cliente",
		// which gets selected. Typing "c" matches both, so the popup opens and the method returns
		// false.
		if (itemsCount == 1)
		{
			jComboDisponiveis.setSelectedIndex(0);
			resultado = true;
		}
		else
		{
			if(this.isShowing())
			{
				jComboDisponiveis.setPopupVisible(true);
				((JTextField) jComboDisponiveis.getEditor().getEditorComponent()).setSelectionStart(0);
			}
			resultado = false;
		}

		return resultado;
	}

	// '%' funciona como curinga; sem curinga compara pelo prefixo
	private boolean matches(final String descricao, String strFind)
	{
		if(descricao == null) return false;
		String descricaoAux     = descricao.toLowerCase();
		strFind             	= strFind.toLowerCase();
		
	    // Pattern.quote keeps regex characters in the search literal. Each '%' closes the quoted
	    // part, inserts ".*" and reopens it, and a trailing ".*" makes the pattern work like a
	    // prefix match. For example, "a%b" becomes \Qa\E.*\Qb\E.*, which matches "axxbyy" but not
	    // "xab".
	    if(strFind.indexOf("%") == -1) return descricaoAux.startsWith(strFind);
		else
		{
	    	String regex            = strFind; 
			regex					= Pattern.quote(regex).replace("%", "\\E.*\\Q");
			if(!strFind.endsWith("%")) regex += ".*";
			return descricaoAux.matches(regex);
		}
	}

	class InputVerifierJComboBox extends InputVerifier
	{
		@Override
		public boolean verify(JComponent input)
		{
			// The verifier clears the combo selection after adding an item. The next verify then
			// sees no selection, returns true, and lets focus leave.
			if(!EditSeleciona.this.DBRefresh()) return false;

	        if(EditSeleciona.this.jComboDisponiveis.getSelectedIndex() == -1) return true;

	        EditSeleciona.this.adicionaElementoSelecionado();
	        EditSeleciona.this.jComboDisponiveis.setSelectedIndex(-1);
	        // Reopens the popup when other matches remain, so the user can keep picking from the
	        // same filter.
	        if(EditSeleciona.this.jComboDisponiveis.getItemCount() > 0) EditSeleciona.this.jComboDisponiveis.setPopupVisible(true);
	        EditSeleciona.this.jComboDisponiveis.requestFocus();
	        return true;
		}
	}
	/**
	 * Uses a plain text field as the combo editor and stores the last ItemData the combo gave it.
	 * getItem returns that ItemData, or null after a null or non-item value, not the typed text.
	 */
	class ComboEditor extends JTextField implements ComboBoxEditor
	{
		private static final long serialVersionUID = 1L;
		private ItemData itemData;
		public ComboEditor()
		{
			setOpaque(true);
			setEditable(true);
			setEnabled(true);
			setBorder(null);
			setBackground(Color.YELLOW);
			setInputVerifier(new InputVerifierJComboBox());
		}
		public Component getEditorComponent()
		{
			return this;
		}
		public void setItem(Object objeto)
		{
			if(objeto == null)
			{
				itemData = null;
				this.setText(null);
			}
			else if (!(objeto instanceof ItemData))
			{
				itemData = null;
				this.setText(null);
			}
			else
			{
				itemData = (ItemData) objeto;
				this.setText((itemData).descricao);
			}
		}
		public Object getItem()
		{
			return itemData;
		}
		/**
		 * Left empty so the combo's selectAll calls do not select the typed filter text.
		 */
		@Override
		public void selectAll(){}
	}
	public class ItemData implements Comparable<ItemData>
	{
		protected int id;
		protected String descricao;
		public ItemData(int id, String descricao)
		{
			this.id = id;
			this.descricao = descricao;
		}
	    @Override
		public String toString()
		{
			return descricao;
		}
		public String getDescricao()
		{
			return descricao;
		}
		public void setDescricao(String descricao)
		{
			this.descricao = descricao;
		}
		public int getId()
		{
			return id;
		}
		public void setId(int id)
		{
			this.id = id;
		}
		/**
		 * Items with a null description sort after the others. Equal comparison, ignoring case,
		 * makes TreeSet treat two items as the same element.
		 */
		@Override
		public int compareTo(ItemData itemData)
		{
			if(itemData == null) return -1;
			if(itemData.getDescricao() == null) return -1;
			if(this.getDescricao() == null) return 1;
			return this.descricao.compareToIgnoreCase(itemData.getDescricao());
		}
	}
// ******************************************************************************
// Camada de Lista
// ******************************************************************************
	/**
	 * Description: JList model for the selected items
	 */
	class ListModelSelecionados extends AbstractListModel<ItemData>
	{
		private static final long serialVersionUID = 1L;
		@Override
		public ItemData getElementAt(int index)
		{
			return EditSeleciona.this.selecionados.get(index);
		}
		@Override
		public int getSize()
		{
			return EditSeleciona.this.selecionados.size();
		}
		public void itemAdicionado(int index)
		{
			this.fireIntervalAdded(this, index, index);
		}
		public void itemRemovido(int index)
		{
			this.fireIntervalRemoved(this, index, index);
		}
	}
	@ActionExtension
	public void adicionaElementoSelecionado()
	{
		if(this.jComboDisponiveis.getSelectedIndex() == -1) return;
		ItemData itemData = (ItemData) this.jComboDisponiveis.getSelectedItem();
		if(selecionados.contains(itemData)) return;
		adicionaItemData(itemData);
	}
	/**
	 * The item is removed from the set and from the combo, so it can no longer be offered while it
	 * sits in the list.
	 */
	protected void adicionaItemData(final ItemData itemData)
	{
		if(itemData == null) return;
		selecionados.add(itemData);
		listModelSelecionados.itemAdicionado(selecionados.indexOf(itemData));
		disponiveis.remove(itemData);
		jComboDisponiveis.removeItem(itemData);
	}
	@ActionExtension
	public void excluiElementosSelecionados()
	{
		if(jListSelecionados.getSelectedIndex() == -1) return;
		// getSelectedValuesList returns a separate list, so items can be removed from selecionados
		// while this loop runs.
		for(Object temp : jListSelecionados.getSelectedValuesList())
		{
			ItemData itemData = (ItemData) temp;
			removeItemData(itemData);
		}
	}
	protected void removeItemData(ItemData itemData)
	{
		// The index is taken before removal because the list model must report the position the
		// item had.
		int index = selecionados.indexOf(itemData);
		selecionados.remove(itemData);
		listModelSelecionados.itemRemovido(index);
		disponiveis.add(itemData);
		jComboDisponiveis.addItem(itemData);
		// The returned item is appended at the end of the combo, not placed in sorted order; the
		// next filter rebuilds the combo from the sorted set.
		jComboDisponiveis.setSelectedIndex(-1);
	}
	@Override
	public boolean requestFocusInWindow()
	{
		return comboEditor.requestFocusInWindow();
	}
	@ActionExtension
	public void limpaSelecao()
	{
		jComboDisponiveis.setSelectedIndex(-1);
	}

	/*
	 * Rotinas Auxiliares
	 */
	public static EditSeleciona getListaEscopos()
	{
		EditSeleciona editSeleciona             = new EditSeleciona();
		Map<Integer, WeakReference<? extends SysEscopo>> sysEscopoByCode
										          = SysEscopo.getSysEscopoByCode();
		int size          = sysEscopoByCode.size();
		Object[][] disponiveis = new Object[size][2];
		int i     = 0;

		SysEscopo sysEscopo;
		for(Integer sysEscopoId : sysEscopoByCode.keySet())
		{
			// Codes whose weak reference has been cleared get a null description and are then
			// dropped by setDisponiveis.
			WeakReference<? extends SysEscopo> weakSysEscopo = sysEscopoByCode.get(sysEscopoId);
			sysEscopo = null;
			if(weakSysEscopo != null) sysEscopo = weakSysEscopo.get();
			disponiveis[i][0] = sysEscopoId ;
			disponiveis[i][1] = sysEscopo == null ? null : sysEscopo.toString();
			i++ ;
		}
		editSeleciona.setDisponiveis(disponiveis);
		return editSeleciona;
	}
	public static Integer[] getDialogSelecionaCampos(String titulo, Object[][] disponiveis)
	{
		EditSeleciona editSeleciona             = new EditSeleciona();
		editSeleciona.setDisponiveis(disponiveis);
		return getDialogSelecionaCampos(titulo, editSeleciona);
	}
	public static Integer[] getDialogSelecionaCampos(String titulo, SysCampoFormatado[] syscampos)
	{
		EditSeleciona editSeleciona             = new EditSeleciona();
		editSeleciona.setDisponiveis(syscampos);
		return getDialogSelecionaCampos(titulo, editSeleciona);
	}
	public static Integer[] getDialogSelecionaCampos(String titulo, EditSeleciona editSeleciona)
	{
		Object[] message    = new Object[] {null, editSeleciona};
		JOptionPane option  = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog      = option.createDialog(titulo);
		// A null message entry leaves the panel as the only content of the dialog.
		editSeleciona.requestFocus();
		dialog.setVisible(true);
		Object valor        = option.getValue();
		if(valor == null) return null;
		// Reads the button result through its text form, so the value must be an Integer or
		// another value whose text is a number.
		int result          = Integer.parseInt(valor.toString());
		if(result == JOptionPane.OK_OPTION)
			return editSeleciona.getSelecionados();
		else return null;
	}
	@Override
	@ActionExtension
	public void recuperar() {}
	@Override
	@ActionExtension
	public void salvar() {}
	@Override
	@ActionExtension
	public void avancar() 
	{
		salvar();
		closePanel();
	}
	@Override
	@ActionExtension
	public void cancelar() 
	{
		closePanel();
	}
}
