/*
 * Shows a SysFiltroTabela in a two-column JTable whose model reads the filter on every call, so a
 * change only needs a model fire to appear. Column 0 holds the field alias. Column 1 holds the
 * SysFiltroCampo itself, drawn by a renderer that prints getResultado and edited through a
 * DBCampo. Refreshes come from the global SysFiltro listener list, joined in addNotify and left in
 * removeNotify and closePanel. Events are filtered to this table or its child filters and applied
 * later on the event thread. The header popup is rebuilt on each press, so it follows the current
 * abas.
 */
package com.quadelor.jbusiness.gui.formFiltro;

import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.PanelEditor;
import com.quadelor.jbusiness.gui.celleditors.CellEditorFactory;
import com.quadelor.jbusiness.gui.celleditors.DBCampo;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.IPanelEditorSysFiltro;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.campo.SysCampo;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.filtro.SysFiltroCampo;
import com.quadelor.sys.filtro.SysFiltroTabela;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * Editor of a SysFiltroTabela: one row for each field shown (aba and quest of the filter), with
 * the field's alias and the text of its filter. Each cell is edited by the field's filter editor
 * (CellEditorFactory), which puts the resulting SysFiltroCampo in the SysFiltroTabela. The header
 * menu picks the aba and shows more or fewer fields.
 */
public class FiltroGrid extends PanelEditor implements IPanelEditorSysFiltro, SysFiltro.SysFiltroListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null until setSysFiltro; the model and the menus check for it.
	 */
	protected SysFiltroTabela sysFiltro;

	protected final FiltroGridModel filtroGridModel = new FiltroGridModel();
	protected final JTable jTable = new JTable(filtroGridModel);
	protected final JScrollPane jScrollPane = new JScrollPane(jTable);
	protected final JPopupMenu jPopupMenuHeader = new JPopupMenu();

	public FiltroGrid() {
		initComponents();
		initAcoes();
	}

	/**
	 * this() runs first, so the table exists before setSysFiltro fires a structure change.
	 */
	public FiltroGrid(SysFiltroTabela sysFiltro) {
		this();
		setSysFiltro(sysFiltro);
	}

	@Override
	public void initComponents() {
		jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Typing on a cell passes focus to the editor component.
		jTable.setSurrendersFocusOnKeystroke(true);
		jTable.getTableHeader().setReorderingAllowed(false);
		jTable.setDefaultRenderer(SysFiltroCampo.class, new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;
			@Override
			protected void setValue(Object value) {
				// A cell that is not a SysFiltroCampo, null included, shows empty.
				setText(value instanceof SysFiltroCampo ? ((SysFiltroCampo) value).getResultado() : "");
			}
		});
		jTable.setDefaultEditor(SysFiltroCampo.class, new FiltroGridEditor());
		jTable.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Without a filter there is nothing to pick, so no menu is shown.
				if (sysFiltro == null) return;
				montaMenuHeader();
				jPopupMenuHeader.show(jTable.getTableHeader(), e.getX(), e.getY());
			}
		});
		setLayout(new BorderLayout());
		add(jScrollPane, BorderLayout.CENTER);
	}

	@Override
	protected void initAcoes() {
		Acoes.setupAcao(this);
	}

	/**
	 * Abas of the table (0 for all fields) and the quest steps.
	 */
	protected void montaMenuHeader() {
		jPopupMenuHeader.removeAll();
		Integer[] abaIds = sysFiltro.getAbas();
		// Aba items are offered only when the filter has abas and the connection reports
		// existeCfopsCamposAbas.
		if (abaIds != null && sysFiltro.getSysConexao().existeCfopsCamposAbas()) {
			for (final Integer abaId : abaIds) {
				// An abaId above 0 shows the connection's aba name; 0 or lower shows the
				// dictionary term.
				String text = abaId > 0 ? sysFiltro.getSysConexao().getAbaNome(abaId) : SysDicionario.getDicionarioTermo("colunaCamposTodos");
				jPopupMenuHeader.add(new JMenuItem(new AbstractAction(text) {
					private static final long serialVersionUID = 1L;
					@Override
					public void actionPerformed(ActionEvent e) {
						sysFiltro.setSelectedAbaId(abaId);
					}
				}));
			}
			jPopupMenuHeader.addSeparator();
		}
		jPopupMenuHeader.add(new JMenuItem(new AbstractAction("+") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				sysFiltro.setQuestMaior();
			}
		}));
		jPopupMenuHeader.add(new JMenuItem(new AbstractAction("-") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				sysFiltro.setQuestMenor();
			}
		}));
	}

	@Override
	public void setSysFiltro(SysFiltro sysFiltro) {
		// A null filter, or the one already set, is ignored, so a repeated set does not rebuild
		// the columns.
		if (sysFiltro == null || sysFiltro == this.sysFiltro)
			return;
		this.sysFiltro = (SysFiltroTabela) sysFiltro;
		// Structure change, because the header names come from the filter.
		filtroGridModel.fireTableStructureChanged();
	}

	/**
	 * Listens to the filters only while shown: Filtro replaces its detail editor on each
	 * selection, and the one taken out stops listening.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		// Removing first keeps a second addNotify from registering the grid twice.
		SysFiltro.removeSysFiltroListener(this);
		SysFiltro.addSysFiltroListener(null, this);
	}

	@Override
	public void removeNotify() {
		SysFiltro.removeSysFiltroListener(this);
		super.removeNotify();
	}

	@Override
	public SysFiltroTabela getSysFiltro() {
		return sysFiltro;
	}

	@Override
	public void sysFiltroChanged(SysFiltro.SysFiltroEvent sysFiltroEvent) {
		if (sysFiltro == null)
			return;
		// Only changes of this table's filter or of its field filters count.
		SysFiltro sysFiltroEvento = sysFiltroEvent.getSysFiltro();
		// The event is kept if it comes from this filter, carries this filter, or carries a field
		// filter whose parent is this filter; any other event is dropped.
		if (sysFiltroEvent.getSource() != sysFiltro && sysFiltroEvento != sysFiltro
				&& (sysFiltroEvento == null || sysFiltroEvento.getSysFiltroPai() != sysFiltro))
			return;
		// The revalidated event is fired while the rows are being counted, so the refresh waits.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// A structure change rebuilds the columns, which would end the edit in progress,
				// so during editing only a repaint is done.
				if (jTable.isEditing())
					jTable.repaint();
				else
					filtroGridModel.fireTableStructureChanged();
			}
		});
	}

	@Override
	public void closePanel() {
		// The edit in progress is stopped first, so a value still in the editor is handed over
		// before the panel closes.
		if (jTable.isEditing())
			jTable.getCellEditor().stopCellEditing();
		SysFiltro.removeSysFiltroListener(this);
		if (sysFiltro == null)
			return;
		SysFiltro sysFiltroPai = sysFiltro.getSysFiltroPai();
		// Selection goes back to the parent filter, if there is one.
		if (sysFiltroPai != null)
			sysFiltroPai.requestSelection();
	}

	@Override
	public String getName() {
		if (sysFiltro == null)
			return null;
		return sysFiltro.getAlias();
	}

	//----------------------------------------------------------------------------------------------
	protected class FiltroGridModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			// One row per field counted by the filter; none without a filter.
			return sysFiltro == null ? 0 : sysFiltro.getCountSysCampos();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			if (column == 0)
				return sysFiltro == null ? "" : sysFiltro.getSelectedAbaNome();
			return sysFiltro == null ? "" : sysFiltro.getAlias();
		}

		@Override
		public Class<?> getColumnClass(int column) {
			// SysFiltroCampo sends column 1 to the default renderer and editor set in
			// initComponents.
			return column == 0 ? Object.class : SysFiltroCampo.class;
		}

		@Override
		public Object getValueAt(int row, int column) {
			if (column == 0) {
				SysCampo sysCampo = sysFiltro.getSysCampoAtRow(row);
				// A row with no field shows an empty alias.
				return sysCampo == null ? null : sysCampo.getAlias();
			}
			return sysFiltro.getSysFiltroAtRow(row);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// A field type without a filter editor (Filtro_Estruturado) is not edited.
			return column == 1 && CellEditorFactory.getEditFiltroComponent(sysFiltro.getSysFiltroAtRow(row)) != null;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// The field editor has already put the new filter in the SysFiltroTabela.
			fireTableRowsUpdated(row, row);
		}
	} // FiltroGridModel

	//----------------------------------------------------------------------------------------------
	protected class FiltroGridEditor extends AbstractCellEditor implements TableCellEditor {
		private static final long serialVersionUID = 1L;
		private DBCampo dbCampo;

		@Override
		public boolean isCellEditable(EventObject e) {
			// Panel.isFiltroMouseCliqueEdita: one click edits, otherwise a double click.
			if (e instanceof MouseEvent)
				return ((MouseEvent) e).getClickCount() >= (Panel.isFiltroMouseCliqueEdita() ? 1 : 2);
			// Events other than mouse clicks, such as a key, always start editing.
			return true;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			SysFiltroCampo sysFiltroCampo = sysFiltro.getSysFiltroAtRow(row);
			// A fresh lookup for each edit, so the editor matches the type of the row's field.
			dbCampo = CellEditorFactory.getEditFiltroComponent(sysFiltroCampo);
			if (dbCampo == null)
				return null;
			dbCampo.setSysFiltroCampo(sysFiltroCampo);
			return dbCampo.getEditorComponent();
		}

		@Override
		public Object getCellEditorValue() {
			// Null when the last lookup found no editor.
			return dbCampo == null ? null : dbCampo.getSysFiltroCampo();
		}

		@Override
		public boolean stopCellEditing() {
			// The DBCampo can refuse to stop, for example on invalid input, which keeps the edit
			// open.
			if (dbCampo != null && !dbCampo.stopCellEditing())
				return false;
			return super.stopCellEditing();
		}

		@Override
		public void cancelCellEditing() {
			// The DBCampo is cancelled before the listeners are told.
			if (dbCampo != null)
				dbCampo.cancelCellEditing();
			super.cancelCellEditing();
		}
	} // FiltroGridEditor
}
