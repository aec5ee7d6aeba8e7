/*
 * Loads the rows of one SQL table into a list, lets the user move the selected rows up or down,
 * and writes the changed positions back. The constructors store the connection, build the widgets,
 * bind the actions and then call setParametros, which reads the rows through addItemsAux. The
 * panel's items list and the list model hold the same ArrayList, so swaps in moverAcima and
 * moverAbaixo reach the JList once an event is fired. avancar saves the new order through
 * executaReordenacao and closes the panel; cancelar reloads the rows from the database and closes.
 */
package com.quadelor.jbusiness.gui.panels;

import com.quadelor.Debug;
import com.quadelor.Nulls;
import com.quadelor.UtilString;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.sys.SysDicionario;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;

/**
 * Reordenacao de Itens de uma Tabela SQL
 */
public class EditOrdem extends Panel {
	private static final long serialVersionUID = 1L;

	private SysConexao sysConexao;// Driver de conexão
	/**
	 * Base name from which the queries build the columns tabel_ID and tabel and the table name
	 * tabel plus "s".
	 */
	private String tabel;
	/**
	 * WHERE text inserted as given; the one-argument constructor passes 0=0 so that every row
	 * matches.
	 */
	private String condicao;
	/**
	 * Order column, used in three places: selected as the third column, used in ORDER BY and
	 * written by the UPDATEs. It defaults to Ordem.
	 */
	private String ordenacao;
	/**
	 * Same instance as the model's list, so changes here are what the JList shows after a fire
	 * call.
	 */
	private ArrayList<ClItem> items;
	private EditOrdemListModel listModel;
	private JMenu jMenu;
	private JMenuBar jMenuBar;
	private JToolBar jToolBar;
	private JButton jButtonSubir;
	private JButton jButtonDescer;
	private JPanel jPanelBotoesSobeDesce;
	private JScrollPane jScrollList;
	private JList<ClItem> jList;
	@SuppressWarnings("unused")
	private int itensCount;
	@SuppressWarnings("unused")
	private JFrame jFrame;

	/**
	 * One label is reused for every cell, so each call must set both the text and the background.
	 * Selected rows are yellow, others white, and a null value shows empty text.
	 */
	class CellRenderer extends JLabel implements ListCellRenderer<ClItem> {
		private static final long serialVersionUID = 1L;

		public CellRenderer() {
			// JLabel is not opaque by default, and without this the background colour would not be
			// painted.
			setOpaque(true);
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends ClItem> lista, ClItem valor, int row, boolean isSelected,
				boolean hasFocus) {
			if (valor == null) {
				setText("");
			} else {
				setText(valor.Nome);
			}
			Color CorFundo = Color.WHITE;
			if (isSelected) {
				CorFundo = Color.YELLOW;
			}
			setBackground(CorFundo);
			return this;
		}
	}

	/**
	 * Modelo de dados do JList de tabelas
	 */
	class EditOrdemListModel extends AbstractListModel<ClItem> {
		private static final long serialVersionUID = 1L;

		private ArrayList<ClItem> items;

		public EditOrdemListModel(ArrayList<ClItem> items) {
			this.items = items;
		}

		public ClItem getElementAt(int index) {
			return items.get(index);
		}

		public void fireContentsChanged(int index0, int index1) {
			super.fireContentsChanged(this, index0, index1);
		}

		public void fireIntervalAdded(int index0, int index1) {
			super.fireIntervalAdded(this, index0, index1);
		}

		public void fireIntervalRemoved(int index0, int index1) {
			super.fireIntervalRemoved(this, index0, index1);
		}

		public int getSize() {
			return items.size();
		}
	}

	public EditOrdem(String tabela) {
		this(SysConexao.getSysConexao(), tabela, "0=0", "Ordem");
	}

	public EditOrdem(String tabela, String condicao) {
		this(SysConexao.getSysConexao(), tabela, condicao, "Ordem");
	}

	public EditOrdem(String tabela, String condicao, String ordenacao) {
		this(SysConexao.getSysConexao(), tabela, condicao, ordenacao);
	}

	/**
	 * initComponents must run first because initAcoes fills jMenu and jToolBar and sets actions on
	 * the buttons. setParametros comes last because it needs the connection and the model.
	 */
	public EditOrdem(SysConexao sysConexao, String tabela, String condicao, String ordenacao) {
		this.sysConexao = sysConexao;
		initComponents();
		initAcoes();
		setParametros(tabela, condicao, ordenacao);
	}

	/**
	 * The null checks keep a repeat call from creating new widgets, but the layout is still reset
	 * and the three areas are added again.
	 */
	public void initComponents() {
		if (jMenuBar == null)
			jMenuBar = new JMenuBar();

		if (jMenu == null) {
			jMenu = new JMenu(SysDicionario.getDicionarioTermo("menuFerramentas"));
			jMenuBar.add(jMenu);
		}
		setLayout(new BorderLayout());
		if (jToolBar == null) {
			jToolBar = new JToolBar();
			jToolBar.setFloatable(false);
		}
		if (jPanelBotoesSobeDesce == null) {
			jPanelBotoesSobeDesce = new JPanel();
			// Two rows, one column: the up button sits above the down button.
			jPanelBotoesSobeDesce.setLayout(new GridLayout(2, 1));
		}

		if (jButtonSubir == null) {
			jButtonSubir = new JButton();
			jPanelBotoesSobeDesce.add(jButtonSubir);
		}

		if (jButtonDescer == null) {
			jButtonDescer = new JButton();
			jPanelBotoesSobeDesce.add(jButtonDescer);
		}
		// items, model and JList are created together so that all three share the one list.
		if (jList == null) {
			items = new ArrayList<>();
			listModel = new EditOrdemListModel(items);
			jList = new JList<>(listModel);
			jList.setCellRenderer(new CellRenderer());
			jList.setFocusable(true);
			jList.setAutoscrolls(true);
		}

		if (jScrollList == null) {
			jScrollList = new JScrollPane(jList);
			jScrollList.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			jScrollList.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		}
		add(jToolBar, BorderLayout.NORTH);
		add(jScrollList, BorderLayout.CENTER);
		add(jPanelBotoesSobeDesce, BorderLayout.EAST);
	}

	/**
	 * Rows are appended to whatever items already holds; only reloadItems clears the list first.
	 */
	public void setParametros(String tabela, String condicao, String ordenacao) {
		setName("Reordenação da Tabela:" + tabela);
		this.tabel = UtilString.left(tabela, -1);
		this.condicao = condicao;
		this.ordenacao = ordenacao;
		addItems();
	}

	/**
	 * Discards all unsaved moves. Setting the same model again makes the JList redraw from the
	 * refilled list.
	 */
	public void reloadItems() {
		items.clear();
		addItemsAux();
		jList.setModel(listModel);
	}

	public void addItems() {
		int oldSize = items.size();
		addItemsAux();
		// With an empty list and 3 rows read, the interval is 0..2.
		listModel.fireIntervalAdded(oldSize, items.size() - 1);
	}

	protected void addItemsAux() {
		// For example, tabel "Grupo" gives "SELECT Grupo_ID, Grupo, Ordem FROM Grupos WHERE ... ORDER
		// BY Ordem". Column 0 must be an Integer, column 1 a String and column 2 a number, or the
		// casts below throw.
		String query = "SELECT " + tabel + "_ID, " + tabel + ", " + ordenacao + " \n" + "  FROM " + tabel + "s \n" + "  WHERE " + condicao
				+ " \n" + "  ORDER BY " + ordenacao;

		// A null result leaves items as it was.
		ArrayList<Object[]> registros = sysConexao.readRegistrosToArrayListOfArray(query, null);
		if (registros == null)
			return;
		int i = 0;
		for (Object[] registro : registros) {
			i++;
			ClItem item = new ClItem();
			item.ID = Nulls.isNull((Integer) registro[0], 0);
			item.Nome = (String) registro[1];
			// oldOrdem is the stored order and newOrdem starts as the 1-based row in query order.
			// executaReordenacao compares them to find the rows whose stored order must change.
			item.oldOrdem = registro[2] == null ? 0 : ((Number) registro[2]).intValue();
			item.newOrdem = i;
			items.add(item);
		}
	}

	@Override
	protected void initAcoes() {
		// The same five action names feed the menu, the toolbar and the key bindings. Keys fire
		// while focus is anywhere inside the panel.
		Acoes.setupAcao(this);
		Acoes.buildJMenu(this, jMenu,
				new String[] { "actionCancelar", "actionAvancar", "actionLimparOrdem", "actionMoverAcima", "actionMoverAbaixo" });
		Acoes.buildJToolBar(this, jToolBar,
				new String[] { "actionCancelar", "actionAvancar", "actionLimparOrdem", "actionMoverAcima", "actionMoverAbaixo" });
		Acoes.buildKeyBinding(this, this, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
				new String[] { "actionCancelar", "actionAvancar", "actionLimparOrdem", "actionMoverAcima", "actionMoverAbaixo" });

		// The buttons share the action objects already used by the menu and toolbar.
		jButtonSubir.setAction(getAcao("actionMoverAcima"));
		jButtonDescer.setAction(getAcao("actionMoverAbaixo"));
	}

	/**
	 * Acoes
	 */
	@ActionExtension
	public void cancelar() {
		// Reloading first drops the unsaved moves, so nothing is written.
		reloadItems();
		closePanel();
	}

	@ActionExtension
	public void avancar() {
		executaReordenacao();
		closePanel();
	}

	@ActionExtension
	public void moverAcima() {
		// getSelectedIndices returns ascending indices. If the top row is selected, nothing moves,
		// so a block stays together.
		ClItem itemA = null;
		ClItem itemB = null;
		int[] selectedItems = jList.getSelectedIndices();
		if (selectedItems.length == 0)
			return;
		int firstM = selectedItems[0];
		if (firstM <= 0)
			return;
		
		// Rows are handled top-down so that a contiguous block moves as a unit. For example,
		// selection {2,3} becomes {1,2}. newOrdem is swapped along with the rows, so it stays
		// equal to index plus 1.
		for (int i = 0; i < selectedItems.length; i++) {
			int m = selectedItems[i];
			itemA = items.get(m);
			itemB = items.get(m - 1);
			int tmp = itemA.newOrdem;
			itemA.newOrdem = itemB.newOrdem;
			itemB.newOrdem = tmp;
			items.set(m, itemB);
			items.set(m - 1, itemA);
			selectedItems[i] = m - 1;
		}
		// The whole range is refreshed, and the selection follows the moved rows.
		listModel.fireContentsChanged(0, items.size() - 1);
		jList.setSelectedIndices(selectedItems);
	}

	@ActionExtension
	public void moverAbaixo() {
		ClItem itemA = null;
		ClItem itemB = null;
		int[] selectedItems = jList.getSelectedIndices();
		if (selectedItems.length == 0)
			return;
		// Mirror of moverAcima: nothing moves if the last row is selected.
		int lastM = selectedItems[selectedItems.length-1];
		if (lastM >= items.size()-1)
			return;
		
		// Rows are handled bottom-up so a block stays contiguous. For example, with 4 rows,
		// selection {1,2} becomes {2,3}.
		for (int i = selectedItems.length - 1; i >= 0; i--) {
			int m = selectedItems[i];
			itemA = items.get(m);
			itemB = items.get(m + 1);
			int tmp = itemA.newOrdem;
			itemA.newOrdem = itemB.newOrdem;
			itemB.newOrdem = tmp;
			items.set(m, itemB);
			items.set(m + 1, itemA);
			selectedItems[i] = m + 1;
		}
		listModel.fireContentsChanged(0, items.size() - 1);
		jList.setSelectedIndices(selectedItems);
	}

	@ActionExtension
	public void limparOrdem() {
		Debug.debug(new Throwable(), "metodo Limpar");
	}

	/**
	 * Each change is a separate UPDATE sent through executaSQL. For example, stored orders 10, 20,
	 * 30 load with newOrdem 1, 2, 3, so all three rows are rewritten as 1, 2, 3.
	 */
	public void executaReordenacao() {
		String query = "";
		for (int i = 0; i < listModel.getSize(); i++) {
			ClItem item = listModel.getElementAt(i);
			// Only rows whose stored order differs from their position get an UPDATE. They receive
			// their 1-based position in the list, written to the column named by ordenacao.
			if (item.oldOrdem != item.newOrdem) {
				query = "UPDATE " + tabel + "s SET " + ordenacao + "=" + (i + 1) + " WHERE " + tabel + "_ID=" + item.ID;
				sysConexao.executaSQL(query);
			}
		}
	}

	/**
	 * Holds one row: the ID from the _ID column, the name that is shown, the order read from the
	 * table, and the current 1-based position.
	 */
	public class ClItem {
		public int ID;
		public String Nome;
		public int oldOrdem;
		public int newOrdem;
	}
}
