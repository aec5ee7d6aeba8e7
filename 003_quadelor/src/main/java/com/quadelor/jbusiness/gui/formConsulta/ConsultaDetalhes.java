/*
 * A Swing panel that shows one record of a query detail as a read-only two-column table, with
 * field labels on the left and their values on the right. setSysDetalhe binds a SysDetalheConsulta
 * and installs a ConsultaDetalhesModel that reads labels and values by row. It registers both the
 * panel and the model as detail listeners: invalidation repaints the panel, and revalidation
 * refreshes the data while keeping the selected field. Row selection is passed to
 * SelectionManager, and actions from popups and key bindings move between fields and records or
 * show field help. The constructor must run initComponents before initAcoes and setSysDetalhe,
 * because both of those use the table and popups it creates.
 */
package com.quadelor.jbusiness.gui.formConsulta;

import com.quadelor.Conversion;
import com.quadelor.Debug;
import com.quadelor.ISelectable;
import com.quadelor.SelectionManager;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.campo.SysCampo;
import com.quadelor.sys.campo.SysCampoConsulta;
import com.quadelor.sys.detalhe.SysDetalhe;
import com.quadelor.sys.detalhe.SysDetalheConsulta;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoConsulta;
import com.quadelor.sys.tabela.SysTabela;
import com.quadelor.sys.valor.SysValor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Listens to detail events, to row selection and to mouse events on the table and its header;
 * focusGained overrides the inherited focus handling.
 */
public class ConsultaDetalhes extends Panel implements SysDetalhe.SysDetalheListener, ListSelectionListener, MouseListener {
	private static final long			serialVersionUID				= 1L;
	/**
	 * Stays null until setSysDetalhe gets a non-null detail, and most accessors below dereference
	 * it without a check.
	 */
	private com.quadelor.sys.detalhe.SysDetalheConsulta	sysDetalhe;
	private JScrollPane					jScrollPane;
	private JTable						jTable;

	/**
	 * Transient because writeExternal stores only the scope id; the constructor rebuilds the
	 * popups.
	 */
	private transient JPopupMenu		jPopupMenuCampo;
	private transient JPopupMenu		jPopupMenuCampos;

	/**
	 * Static, so one setting is shared by every instance; null means unset, and the constructor
	 * fills each null from its own font, which lets values set earlier through the setters win.
	 */
	private static String				fontNameDetalheDados				= null;
	private static Integer				fontStyleDetalheDados				= null;
	private static Integer				fontSizeDetalheDados				= null;

	/**
	 * Leaves the detail unbound, because setSysDetalhe ignores null; readExternal can bind one
	 * later.
	 */
	public ConsultaDetalhes() {
		this(null);
	}

	public ConsultaDetalhes(final SysDetalheConsulta sysDetalheConsulta) {
		this.initComponents();
		this.initAcoes();
		this.setSysDetalhe(sysDetalheConsulta);
		if (fontNameDetalheDados == null) fontNameDetalheDados = this.getFont().getFontName();
		if (fontStyleDetalheDados == null) fontStyleDetalheDados = this.getFont().getStyle();
		if (fontSizeDetalheDados == null) fontSizeDetalheDados = this.getFont().getSize();
	}

	public void setSysDetalhe(final SysDetalheConsulta sysDetalhe) {
		if (sysDetalhe == null) return;
		// Detaching the old listeners first keeps the previous detail from repainting or
		// refreshing this panel after the swap.
		if (this.sysDetalhe != null) {
			this.sysDetalhe.removeSysDetalheListener(this);
			if (this.jTable.getModel() instanceof ConsultaDetalhesModel) this.sysDetalhe.removeSysDetalheListener((ConsultaDetalhesModel) this.jTable.getModel());
		}
		this.sysDetalhe = sysDetalhe;
		// The new model registers itself as a listener in its own constructor.
		this.jTable.setModel(new ConsultaDetalhesModel(sysDetalhe, this.jTable));

		// The label column is held between 100 and 200 pixels, 140 preferred;
		// AUTO_RESIZE_LAST_COLUMN gives the remaining width to the value column.
		this.jTable.getColumnModel().getColumn(0).setMinWidth(100);
		this.jTable.getColumnModel().getColumn(0).setPreferredWidth(140);
		this.jTable.getColumnModel().getColumn(0).setMaxWidth(200);
		// With auto-create off, a later setModel keeps these two configured columns, which still
		// fit because every model has exactly two columns.
		this.jTable.setAutoCreateColumnsFromModel(false);
		this.jTable.getFont().getFontName();

		sysDetalhe.addSysDetalheListener(this);

	}

	public void initComponents() {
		this.setVisible(false);
		this.jPopupMenuCampos = new JPopupMenu(SysDicionario.getDicionarioTermo("menuCampos"));
		this.jPopupMenuCampo  = new JPopupMenu(SysDicionario.getDicionarioTermo("menuCampo"));

		this.jTable = new JTable();
		// Typing never starts an edit; together with isCellEditable returning false, the table
		// stays read-only.
		this.jTable.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
		this.jTable.getTableHeader().setDefaultRenderer(new HeaderRenderer());
		// The renderers are picked by getColumnClass: column 0 reports SysCampo and column 1
		// reports SysValor.
		this.jTable.setDefaultRenderer(SysCampo.class, new LblRenderer());
		this.jTable.setDefaultRenderer(SysValor.class, new CpoRenderer());
		this.jTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// With traversal keys disabled, Tab and Shift+Tab reach the table's key bindings instead
		// of moving focus away.
		this.jTable.setFocusTraversalKeysEnabled(false);
		this.jTable.setCellSelectionEnabled(true);
		this.jTable.setPreferredSize(null);
		this.jTable.setShowGrid(false);
		this.jTable.setDragEnabled(false);
		this.jTable.setDropTarget(new java.awt.dnd.DropTarget());

		this.jTable.addFocusListener(this);
		this.jTable.addMouseListener(this);
		this.jTable.getTableHeader().addMouseListener(this);

		ListSelectionModel cadastroEdicaoSelectionModel;
		cadastroEdicaoSelectionModel = this.jTable.getSelectionModel();
		// Single selection lets getSelectedRow name exactly one field.
		cadastroEdicaoSelectionModel.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		cadastroEdicaoSelectionModel.addListSelectionListener(this);
		this.jTable.setSelectionModel(cadastroEdicaoSelectionModel);

		this.jScrollPane = new JScrollPane();
		this.jScrollPane.getViewport().setBackground(Color.WHITE);
		// No horizontal scrolling, so the value column always fits the viewport width.
		this.jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		this.jScrollPane.setFocusable(false);
		this.jScrollPane.setViewportView(this.jTable);

		this.setLayout(new BorderLayout());
		this.add(this.jScrollPane, BorderLayout.CENTER);
	}

	public void focusGained(final FocusEvent focusEvent) {
		// Focus always lands on the value column, and on row 0 when nothing is selected. For
		// example, five rows and no selection give cell (0, 1), so the move actions have a current
		// field.
		if (this.jTable.getSelectedColumn() != 1) this.jTable.setColumnSelectionInterval(1, 1);
		if (this.jTable.getSelectedRow() == -1 && this.jTable.getRowCount() > 0) this.jTable.setRowSelectionInterval(0, 0);
		super.focusGained(focusEvent);
	}

	public void mousePressed(final MouseEvent mouseEvent) {
		// Some platforms report the popup trigger on press and others on release, so press is
		// forwarded to the release handler.
		if (mouseEvent.isPopupTrigger()) this.mouseReleased(mouseEvent);
	}

	public void mouseReleased(final MouseEvent mouseEvent) {
		if (mouseEvent.getSource() == this.jTable) {
			// Table and header share one column model, so the same x lookup works for both event
			// sources.
			final int col = this.getColumnAt(mouseEvent.getX());
			if (col == 0) {
				if (mouseEvent.isPopupTrigger()) this.jPopupMenuCampo.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
			}
		} else if (mouseEvent.getSource() == this.jTable.getTableHeader()) {
			final int col = this.getColumnAt(mouseEvent.getX());
			if (col == 0) {
				if (mouseEvent.isPopupTrigger()) this.jPopupMenuCampos.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
			}
			// Header events are marked consumed so later listeners that check isConsumed skip
			// them.
			mouseEvent.consume();
		}
	}

	public void mouseClicked(final MouseEvent mouseEvent) {
	}

	public void mouseEntered(final MouseEvent mouseEvent) {
	}

	public void mouseExited(final MouseEvent mouseEvent) {
	}

	public void sysDetalheChanged(final SysDetalhe.SysDetalheEvent sysDetalheEvent) {
		// Only invalidation is handled here; revalidation is handled by the model.
		if (sysDetalheEvent.getSysDetalheEventType() == SysDetalhe.SysDetalheEventType.SYSDETALHE_INVALIDATED) this.repaint();
	}

	/**
	 * CpoRenderer reads these statics on every call, so a change shows in all instances at their
	 * next repaint.
	 */
	public static void setFontNameDelheDados(final String fontName) {
		fontNameDetalheDados = fontName;
	}

	public static void setFontSizeDelheDados(final Integer fontSize) {
		fontSizeDetalheDados = fontSize;
	}

	class HeaderRenderer extends JLabel implements TableCellRenderer {
		private static final long	serialVersionUID	= 1L;

		public HeaderRenderer() {
			this.setOpaque(true);
			this.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		}

		public Component getTableCellRendererComponent(final JTable jTable, final Object objeto, final boolean isSelected, final boolean hasFocus, final int row, final int col) {
			// Header text comes from the dictionary, with one term per column.
			if (col == 0) this.setText(SysDicionario.getDicionarioTermo("colunaCamposTodos"));
			else if (col == 1) this.setText(SysDicionario.getDicionarioTermo("colunaCamposValores"));

			return this;
		}
	}

	class LblRenderer extends JLabel implements TableCellRenderer {
		private static final long	serialVersionUID	= 1L;

		public LblRenderer() {
			this.setOpaque(true);
			this.setFocusable(false);
			this.setBorder(null);
			this.setHorizontalAlignment(SwingConstants.RIGHT);
			this.setPreferredSize(new Dimension(-1, -1));
			this.setBackground(Color.WHITE);
			this.setHorizontalTextPosition(SwingConstants.LEFT);
			this.setFont(this.getFont().deriveFont(Font.BOLD));
		}

		public Component getTableCellRendererComponent(final JTable table, final Object object, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			final SysCampo sysCampo = (SysCampo) object;
			// When a label cell has focus, the column selection jumps to the value column, so
			// focus never rests on column 0.
			if (hasFocus) table.setColumnSelectionInterval(1, 1);
			// The label is the alias plus a colon and a space, e.g. alias Nome renders as "Nome:
			// ".
			if (sysCampo != null) this.setText(sysCampo.getAlias() + ": ");
			return this;
		}
	}

	class CpoRenderer extends JLabel implements TableCellRenderer {
		private static final long	serialVersionUID	= 1L;

		public CpoRenderer() {
		}

		public Component getTableCellRendererComponent(final JTable jTable, final Object valor, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			this.setText(Conversion.toString(valor));
			this.setBackground(Color.WHITE);
			this.setHorizontalAlignment(SwingConstants.LEFT);
			// A Font is built on each call from the shared static settings.
			this.setFont(new Font(fontNameDetalheDados, fontStyleDetalheDados, fontSizeDetalheDados));
			return this;
		}
	}

	public void valueChanged(final ListSelectionEvent listSelectionEvent) {
		// Events still adjusting are skipped, so SelectionManager gets only the final selection.
		if (listSelectionEvent.getValueIsAdjusting()) return;

		final int row = this.jTable.getSelectedRow();

		SysValor sysValor = null;
		// Only a SysValor is forwarded; any other cell content passes null to select.
		if (this.jTable.getValueAt(row, 1) instanceof SysValor) sysValor = (SysValor) this.jTable.getValueAt(row, 1);

		SelectionManager.select(sysValor);
	}

	protected void initAcoes() {
		// The header popup gets an empty action list, the cell popup gets field help, and the
		// listed action names are bound as keys on the table.
		Acoes.setupAcao(this);
		Acoes.buildJPopupMenu(this, this.jPopupMenuCampos, new String[0]);
		Acoes.buildJPopupMenu(this, this.jPopupMenuCampo, new String[] { "actionShowHelpCampo" });
		Acoes.buildKeyBinding(this, this.jTable, 0, new String[] { "actionShowHelpCampo", "actionMoveNextField", "actionMovePrevField", "actionMoveNextRecord", "actionMovePrevRecord" });
	}

	public ISelectable[] getISelectableComponents() {
		// Exposes the detail's scope as the selectable item, so a detail must already be bound.
		return new ISelectable[] { this.getSysDetalhe().getSysEscopo() };
	}

	public SysDetalheConsulta getSysDetalhe() {
		return this.sysDetalhe;
	}

	public JTable getJTable() {
		return this.jTable;
	}

	public String getName() {
		// Returns the query table's alias, or null before any detail is bound.
		if (this.sysDetalhe == null) return null;
		return this.sysDetalhe.getSysTabelaConsulta().getAlias();
	}

	public void setSelectedRow(final int row) {
		// Rows out of range, including negatives, are ignored; scrolling to the row's column-0
		// cell brings that row into view.
		if (row < 0 || row >= this.jTable.getRowCount()) return;
		this.jTable.setRowSelectionInterval(row, row);
		final Rectangle cellRect = this.jTable.getCellRect(row, 0, false);
		if (cellRect != null) this.jTable.scrollRectToVisible(cellRect);
	}

	public void setSelectedSysCampo(final SysCampoConsulta sysCampo) {
		final int rowOfSysCampo = this.sysDetalhe.getRowOfSysCampo(sysCampo);
		this.setSelectedRow(rowOfSysCampo);
	}

	public int getColumnAt(final int X) {
		return this.jTable.getTableHeader().getColumnModel().getColumnIndexAtX(X);
	}

	public com.quadelor.sys.campo.SysCampoConsulta getSysCampoSelecionado() {
		// When nothing is selected, -1 is passed to the detail as is.
		return this.sysDetalhe.getSysCampoConsultaAtRow(this.jTable.getSelectedRow());
	}

	public Object getValorSelecionado() {
		return this.getValorAtRow(this.jTable.getSelectedRow());
	}

	public Object getValorAtRow(final int row) {
		return this.sysDetalhe.getValor(row);
	}

	@ActionExtension public void showHelpCampo() {

		final SysCampoConsulta sysCampo = this.getSysCampoSelecionado();
		if (sysCampo == null) return;
		final SysTabela sysTabela = sysCampo.getSysTabela();
		final com.quadelor.jbusiness.sys.SysConexao sysConexao = (com.quadelor.jbusiness.sys.SysConexao) sysTabela.getSysConexao();

		// The help text is read through the table's connection, keyed by the field id; the dialog
		// title shows alias, name and id.
		final String Ajuda = sysConexao.readString("Ajuda", "CFOPsTPsCampos", 0, sysCampo.getId());
		JOptionPane.showMessageDialog(this, Ajuda, "Ajuda campo: \"" + sysCampo.getAlias() + "\" - " + sysCampo.getNome() + " (" + sysCampo.getId() + ")", JOptionPane.INFORMATION_MESSAGE);
	}

	@ActionExtension public void pedeFoco() {
		// Focus is requested only when the table does not own it already, and a refused request is
		// logged through Debug.
		if (!this.jTable.isFocusOwner() && !this.jTable.requestFocusInWindow()) Debug.debug(new Throwable(), "RequestFocusFalhou");
	}

	@ActionExtension public void moveNextField() {
		int row = this.jTable.getSelectedRow();
		row++;
		// The index is clamped at the last row. With 10 rows and row 9 selected, 10 becomes 9 and
		// nothing changes; with no rows the result is -1, which setSelectedRow ignores.
		if (row >= this.jTable.getRowCount()) row = this.jTable.getRowCount() - 1;
		this.setSelectedRow(row);
	}

	@ActionExtension public void movePrevField() {
		int row = this.jTable.getSelectedRow();
		row--;
		// The index is clamped at 0, so with no selection, -1 becomes -2 and then 0, which selects
		// the first field.
		if (row < 0) row = 0;
		this.setSelectedRow(row);
	}

	@ActionExtension public void moveNextRecord() {
		// The row index is saved before the scope moves to another record, so the same field
		// position is selected again afterwards and focus returns to the table.
		final int row = this.jTable.getSelectedRow();
		this.getSysDetalhe().getSysEscopo().nextSysRegistro();
		this.setSelectedRow(row);
		this.pedeFoco();
	}

	@ActionExtension public void movePrevRecord() {
		final int row = this.jTable.getSelectedRow();
		this.getSysDetalhe().getSysEscopo().prevSysRegistro();
		this.setSelectedRow(row);
		this.pedeFoco();
	}

	@Override public void writeExternal(final ObjectOutput out) throws IOException {
		// Only the scope id is stored; readExternal looks up the scope by that id and rebinds its
		// detail.
		out.writeInt(this.sysDetalhe.getSysEscopo().getId());
	}

	@Override public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
		final SysEscopoConsulta sysEscopo = (SysEscopoConsulta) SysEscopo.getSysEscopo(in.readInt());
		this.setSysDetalhe(sysEscopo.getSysDetalhe());
	}

	/**
	 * Table model over the detail: the row count is the detail's field count, column 0 holds the
	 * field and column 1 its value.
	 */
	class ConsultaDetalhesModel extends AbstractTableModel implements SysDetalhe.SysDetalheListener {
		private static final long		serialVersionUID	= 1L;
		private SysDetalheConsulta		sysDetalheConsulta;
		private javax.swing.JTable		jTable;

		public ConsultaDetalhesModel(final SysDetalheConsulta sysDetalheConsulta, final javax.swing.JTable jTable) {
			this.sysDetalheConsulta = sysDetalheConsulta;
			this.jTable = jTable;
			// Registering here pairs with setSysDetalhe, which removes this model's listener when
			// the detail is replaced.
			sysDetalheConsulta.addSysDetalheListener(this);
		}

		public void sysDetalheChanged(final SysDetalhe.SysDetalheEvent evt) {
			final SysDetalhe.SysDetalheEventType sysDetalheEventType = evt.getSysDetalheEventType();
			if (sysDetalheEventType == SysDetalhe.SysDetalheEventType.SYSDETALHE_REVALIDATED) {
				// keep the selected field selected across the data refresh
				final SysCampoConsulta sysCampo = ConsultaDetalhes.this.getSysCampoSelecionado();
				// fireTableDataChanged clears the table's selection, which is why the field is
				// read beforehand and then looked up again by row.
				this.fireTableDataChanged();
				ConsultaDetalhes.this.setSelectedSysCampo(sysCampo);
			}
		}

		public int getColumnCount() {
			// Fixed at two, matching the header texts, the renderers and the width setup.
			return 2;
		}

		public int getRowCount() {
			return this.sysDetalheConsulta.getCountSysCampos();
		}

		public Object getValueAt(final int row, final int col) {
			if (col == 0) return this.sysDetalheConsulta.getSysCampoConsultaAtRow(row);
			else if (col == 1) return this.sysDetalheConsulta.getValor(row);
			else return null;
		}

		public Class<?> getColumnClass(final int c) {
			if (c == 0) return SysCampo.class;
			else if (c == 1) return SysValor.class;
			else return null;
		}

		public boolean isCellEditable(final int row, final int col) {
			return false;
		}
	}

}
