/*
 * A single-selection list of id and text pairs filled from a database query. A search string picks
 * rows either by primary key or by text prefix. DBRefresh builds the SQL in montaConsulta from the
 * stored query parts, reads the rows through the SysConexao, fills the list model and selects an
 * exact or lone match. listaItemOld records the item to return to: setId and the reset overloads
 * of setListaItem set it, and cancelaEdicao, bound to Escape, restores it. TAB and ENTER move
 * focus away, and the input verifier never blocks it.
 */
package com.quadelor.jbusiness.gui.components;

import com.quadelor.Debug;
import com.quadelor.Nulls;
import com.quadelor.sys.SysConexao;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputVerifier;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataListener;

public class CampoLista extends JList<CampoLista.ListaItem> {

	private static final long	serialVersionUID	= 1L;

	/**
	 * One row of the query: id from the first column, display text from the second.
	 */
	public class ListaItem {
		public int		id;
		public String	valor;
	}

	/**
	 * Backed by a plain ArrayList. Listener registration is ignored, so adding or clearing items
	 * sends no ListDataEvent.
	 */
	class ListModelCampoLista implements ListModel<ListaItem> {
		ArrayList<ListaItem> listaItems = new ArrayList<ListaItem>();
		public ListModelCampoLista() {
		}
		public void addElement(ListaItem listaItem) {
			listaItems.add(listaItem);
		}
		public void removeAllItems() {
			listaItems.clear();
		}
		@Override
		public ListaItem getElementAt(int index) {
			return listaItems.get(index);
		}
		@Override
		public int getSize() {
			return listaItems.size();
		}
		@Override
		public void addListDataListener(ListDataListener l) {
		}
		@Override
		public void removeListDataListener(ListDataListener l) {
		}
	};

	/**
	 * A single JTextField is reused for every cell. Each call rewrites its text and background,
	 * light grey when selected and white otherwise, and returns the same instance.
	 */
	class ListaRenderer extends JTextField implements ListCellRenderer<ListaItem> {

		private static final long	serialVersionUID	= 1L;

		public ListaRenderer() {
			setOpaque(true);
			setFocusable(true);
			setBorder(null);
			setHorizontalAlignment(SwingConstants.LEFT);
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends ListaItem> list, ListaItem listaItem,
				int index, boolean isSelected, boolean hasFocus) {
			setText(listaItem.valor);
			if (isSelected)
				setBackground(new Color(200, 200, 200));
			else
				setBackground(new Color(255, 255, 255));

			return this;
		}
	}

	public final String			STAT_MANTIDO	= "Mantido";
	public final String			STAT_ALTERADO	= "Alterado";
	/**
	 * The item cancelaEdicao goes back to. It stays null until a reset call, or a setId that ends
	 * with a selection.
	 */
	private ListaItem			listaItemOld;
	protected String			referenciaTabel;
	protected String			consultaPriKey;
	protected String			consultaCampo;
	protected String			consultaFrom;
	protected String			consultaWhere;
	/**
	 * Connection used by DBRefresh; the full constructor falls back to SysConexao.getSysConexao()
	 * when given null.
	 */
	protected SysConexao	sysConexao;
	protected String			comando;
	protected ListModelCampoLista listModel;
	public AbstractAction actionCancelaEdicao;

	public CampoLista() {
		this(null, null, null, null, null);
	}

	public CampoLista(String consultaPriKey, String consultaCampo, String consultaFrom,
			String consultaWhere, String referenciaTabel) {
		this(consultaPriKey, consultaCampo, consultaFrom, consultaWhere, referenciaTabel, null);
	}

	public CampoLista(String consultaPriKey, String consultaCampo, String consultaFrom,
			String consultaWhere, String referenciaTabel, SysConexao sysConexao) {

		// init runs first, so the model, renderer and key bindings exist before the query parts
		// are stored.
		init();

		if (sysConexao == null)
			sysConexao = SysConexao.getSysConexao();
		this.sysConexao = sysConexao;

		setConsulta(consultaPriKey, consultaCampo, consultaFrom, consultaWhere, referenciaTabel);
	}

	private void setConsulta(String consultaPriKey, String consultaCampo, String consultaFrom,
			String consultaWhere, String referenciaTabel) {

		this.consultaPriKey = consultaPriKey;
		this.consultaCampo = consultaCampo;
		this.consultaFrom = consultaFrom;
		this.consultaWhere = consultaWhere;
		this.referenciaTabel = referenciaTabel;
	}

	private void init() {
		setEnabled(true);
		setBorder(null);
		setSelectedIndex(-1);

		listModel = new ListModelCampoLista();
		setModel(listModel);

		ListCellRenderer<ListaItem> listaRenderer = new ListaRenderer();

		setInputVerifier(new ListaInputVerifier());
		setCellRenderer(listaRenderer);

		Action actionExitFocus = new AbstractAction() {
			private static final long	serialVersionUID	= 1L;
			public void actionPerformed(ActionEvent e) {
				// Moves focus to the list's grandparent container, which is the scroll pane when
				// the list sits in a viewport.
				CampoLista.this.getParent().getParent().requestFocus();
			}
		};

		Action actionCancelaEdicao = new AbstractAction() {
			private static final long	serialVersionUID	= 1L;
			public void actionPerformed(ActionEvent e) {
				cancelaEdicao();
			}
		};

		// The input map and the action map both use the action objects themselves as keys.
		getInputMap().put(KeyStroke.getKeyStroke("TAB"), actionExitFocus);
		getInputMap().put(KeyStroke.getKeyStroke("ENTER"), actionExitFocus);
		getInputMap().put(KeyStroke.getKeyStroke("ESCAPE"), actionCancelaEdicao);

		getActionMap().put(actionExitFocus, actionExitFocus);
		getActionMap().put(actionCancelaEdicao, actionCancelaEdicao);
	}

	/**
	 * Looks the id up as a primary-key search. With reset true, the resulting selection, if any,
	 * becomes listaItemOld; a lookup that selects nothing leaves listaItemOld as it was.
	 */
	public void setId(int id, boolean reset) {
		DBRefresh(new Integer(id).toString());
		if (reset)
			if (getSelectedValue() != null)
				listaItemOld = getSelectedValue();
	}

	/**
	 * Returns the selected id boxed, or 0 when nothing is selected.
	 */
	public Object getId() {
		if (getSelectedValue() != null)
			return getSelectedValue().id;
		else
			return 0;
	}

	public String getResultado() {
		if (getSelectedValue() == null) return "";
		if (getSelectedValue() instanceof ListaItem)
			return getSelectedValue().valor;
		else
			return "";
	}

	protected void setListaItem(ListaItem listaItem) {
		setListaItem(listaItem, false);
	};

	/**
	 * Compares by identity. An item not taken from the model cannot be selected, so the check
	 * below fails and the failure is only logged. With reset true the item still becomes
	 * listaItemOld.
	 */
	protected void setListaItem(ListaItem listaItem, boolean reset) {

		if (getSelectedValue() == listaItem) return;

		setSelectedValue(listaItem, true);
		if ((Object) getSelectedValue() != listaItem)
			Debug.debug(new Throwable(), "Set combo item falhou");

		if (reset)
			listaItemOld = listaItem;

	};

	protected void setListaItem(int id, String resultado) {
		setListaItem(id, resultado, false);
	};

	/**
	 * Swaps the new item for the model's element with the same id, so selection works by identity;
	 * if several match, the last one wins. With no match, the fresh item is passed on and the
	 * selection check logs the failure.
	 */
	protected void setListaItem(int id, String resultado, boolean reset) {
		ListaItem listaItem = new ListaItem();
		listaItem.id = id;
		listaItem.valor = resultado;
		for (int i = 0; i < listModel.getSize(); i++)
			if (listModel.getElementAt(i).id == id)
				listaItem = listModel.getElementAt(i);
		setListaItem(listaItem, reset);
	};

	public void cancelaEdicao() {
		setListaItem(listaItemOld);
	}

	/**
	 * Always true, so the verifier never keeps focus here.
	 */
	protected boolean stopEditing() {
		return true;
	}

	/**
	 * Returns true when a row is selected afterwards. Null or empty input clears the list and the
	 * selection and returns true without running a query. A null result from
	 * readRegistrosToArrayListOfArray returns false, with the list already cleared. Example: the
	 * search ana with rows Ana and Anabela selects Ana by case-insensitive equality. A single row
	 * is selected even without equality, and two rows without an equal one leave nothing selected.
	 */
	public boolean DBRefresh(String strFind) {
		boolean resultado = false;
		if (strFind == null)
			strFind = "";

		if (strFind.compareTo("") == 0) {
			listModel.removeAllItems();
			clearSelection();
			return true;
		}
		listModel.removeAllItems();
		clearSelection();

		String query = montaConsulta(strFind);
		ArrayList<Object[]> registros = sysConexao
				.readRegistrosToArrayListOfArray(query, null);
		if (registros == null) return false;
		ListaItem listaItemSelecionado = null;
		for (Object[] registro : registros) {
			ListaItem item = new ListaItem();
			// A null id column becomes 0.
			item.id = (int) Nulls.isNull((Integer) registro[0], 0);
			item.valor = (String) registro[1];
			if (item.valor.compareToIgnoreCase(strFind) == 0) // verifica se um
																// dos itens da
																// lista possui
																// o valor
																// igual ao que
																// foi
																// requisitado
																// para ser
																// encontrado
				listaItemSelecionado = item;
			listModel.addElement(item);
		}

		if (listaItemSelecionado != null) { // se foi encontrado um dos itens da
			// lista contendo o valor igual ao que
			// foi requisitado, então o mesmo é
			// selecionado
			setSelectedValue(listaItemSelecionado, true);
			resultado = true;
		} else
			// se não foi encontrado e a lista possui somente um registro, então
			// o mesmo é selecionado.
			if (listModel.getSize() == 1) {
				setSelectedIndex(0);
				resultado = true;
			} else
				resultado = false;

		return resultado;

	}

	/**
	 * A search string counts as a primary key only when it round-trips through Integer unchanged.
	 * For example, 42 does, while 042 or +42 do not and fall back to a prefix search.
	 */
	protected String montaConsulta(String strFind) {
		boolean isPriKey = false;
		try {
			isPriKey = (Integer.valueOf(strFind).toString().compareTo(strFind) == 0);
		} catch (NumberFormatException e) {
			isPriKey = false;
		}

		String strSQL;
		strSQL = "SELECT";
		if (!"".equals(consultaPriKey)) {
			strSQL = strSQL + " " + consultaPriKey;
		} else {
			strSQL = "";
		}
		if (!"".equals(consultaCampo)) {
			strSQL = strSQL + ", " + consultaCampo;
		}
		if (!"".equals(consultaFrom)) {
			strSQL = strSQL + " FROM " + consultaFrom;
		}
		if (!"".equals(consultaWhere)) {
			strSQL = strSQL + " WHERE " + consultaWhere;
		} else {
			// WHERE 1=1 lets every search condition start with AND.
			strSQL = strSQL + " WHERE 1=1";
		}
		if (isPriKey) {
			// The number is appended unquoted; this branch is reached only for text that
			// round-tripped through Integer.
			strSQL = strSQL + " AND " + consultaPriKey + "=" + strFind;
		} else {
			if ("%".equals(strFind)) {
				strSQL = strSQL + " AND " + consultaCampo + " LIKE '%'";
			}
			// Example: with parts id, nome and cliente and an empty WHERE part, the search Ana
			// yields SELECT id, nome FROM cliente WHERE 1=1 AND nome LIKE 'Ana%'.
			if (!"".equals(strFind)) {
				// aspas simples duplicadas para não quebrar o literal SQL
				strSQL = strSQL + " AND " + consultaCampo + " LIKE '" + strFind.replace("'", "''") + "%'";
			}
		}
		return strSQL;
	}

	/**
	 * Delegates to the outer stopEditing, so an overriding subclass decides whether focus may
	 * leave.
	 */
	class ListaInputVerifier extends InputVerifier {
		/**
		 * Verifies that the user input is in the correct format. Return true if everything checks out.
		 * 
		 * @param c the javax.swing.JComponent to verify
		 * @return boolean result of verification
		 * @see javax.swing.InputVerifier#verify(javax.swing.JComponent)
		 */
		public boolean verify(javax.swing.JComponent c) {
			return CampoLista.this.stopEditing();
		}
	}

}
