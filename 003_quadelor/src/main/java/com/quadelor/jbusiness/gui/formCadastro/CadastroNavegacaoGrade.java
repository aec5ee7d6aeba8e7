/*
 * Shows the records of a SysEscopo as a read-only grid. A one-column row header (jTableHeader)
 * holds each record's ID with tree guides and process markers, and a body table (jTable) holds the
 * visible columns, both in one scroll pane. The two tables share one selection model whose
 * setSelectionInterval pushes the row into the scope. The scope answers with events that the inner
 * CadastroNavegacaoModel turns into table-model events, and the outer class reselects and scrolls
 * to the current row. Popups and key bindings reach the @ActionExtension methods for sorting,
 * search, summary, export, printing and process handling, and the static getIds/getId wrap the
 * grid in an OK/Cancel picker dialog.
 */
package com.quadelor.jbusiness.gui.formCadastro;

import com.quadelor.Conversion;
import com.quadelor.Debug;
import com.quadelor.ISelectable;
import com.quadelor.LogEvent;
import com.quadelor.SelectionManager;
import com.quadelor.TestMethod;
import com.quadelor.UtilPaint;
import com.quadelor.jbusiness.gui.Principal;
import com.quadelor.jbusiness.gui.WorkplaceTabbedPane;
import com.quadelor.jbusiness.gui.formRelatorio.Relatorio;
import com.quadelor.jbusiness.gui.panels.EditRadio;
import com.quadelor.jbusiness.gui.panels.EditSeleciona;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.ExportadorDados;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.SysExecucao;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.detalhe.SysDetalhe;
import com.quadelor.sys.detalhe.SysDetalheFormatado;
import com.quadelor.sys.escopo.Sumarizador;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltroAll;
import com.quadelor.sys.tabela.SysTabela;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysRegistro;
import com.quadelor.sys.valor.SysValor;
import com.quadelor.sys.valor.SysValorInt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * @see SysEscopo
 */
@SuppressWarnings("serial")
public class CadastroNavegacaoGrade extends CadastroNavegacao implements MouseListener, ComponentListener,
	Printable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Sits in the scroll pane's upper-left corner above the ID column; clicks on it select column
	 * 0 and toggle the ID sort, its popup trigger opens jPopupMenuGrade, and sortAsc/sortDesc put
	 * the sort arrow on it.
	 */
	protected JLabel jLabelCorner;

	/**
	 * Row header table; its model is built with isBody false, so it has one column that view2Model
	 * always maps to the scope's ID column, and its renderer draws the record tree there.
	 */
	protected final JTable		jTableHeader     = new JTable();

	/**
	 * Body table showing every scope column except the internal ID, color, font-style and parent
	 * columns, which view2Model skips when mapping view indexes back to the scope.
	 */
	protected final JTable		jTable           = new JTable();

	protected final JScrollPane	jScrollPane      = new JScrollPane();

	/**
	 * The three popups are chosen in mouseReleased by the area clicked (corner, column header or
	 * row header), and initAcoes fills their items.
	 */
	public final JPopupMenu		jPopupMenuGrade     = new JPopupMenu(SysDicionario.getDicionarioTermo("menuGrade"));

	public final JPopupMenu		jPopupMenuColunas    = new JPopupMenu(SysDicionario.getDicionarioTermo("menuColunas"));

	public final JPopupMenu		jPopupMenuRegistros  = new JPopupMenu(SysDicionario.getDicionarioTermo("menuRegistros"));

	/**
	 * Per-grid width for the ID column; the -1 default makes getNumPixelsColunaId fall back to
	 * SysRuntime.numPixelsColunaId, and writeExternal does not store it.
	 */
	private transient int		numPixelsColunaId	     = -1;

	/**
	 * Static, so shared by every grid: with more columns than this and more than one row,
	 * redimensionaColunas collapses single-valued columns to width 0; the setter keeps it at 5 or
	 * above.
	 */
	private static int			quantColunasToOtmizarVisualizacao	= 5;

	@Deprecated
	public static Integer[] getIds(String nome, String alias, String select, String from, String where, String orderBy, String titulo, String mensagem)
	{
		return getIds(nome, alias, select, from, where, null, orderBy, titulo, mensagem);
	}

	/**
	 * Uses the connection from SysConexao.getSysConexao and the component from
	 * Principal.getPrincipal(null) as the dialog parent.
	 */
	@Deprecated
	public static Integer[] getIds(String nome, String alias, String select, String from, String where, Object[] parametros, String orderBy, String titulo, String mensagem)
	{
		return getIds(SysConexao.getSysConexao(), Principal.getPrincipal(null), nome, alias, select, from, where, parametros, orderBy, titulo, mensagem);
	}

	/**
	 * @param sysConexao		Conexão do DB
	 * @param parent			Componente PAI
	 * @param nome				Nome da seleção
	 * @param alias				Tabela com ALIAS
	 * @param select			Campos para o SELECT 
	 * @param from				Tabelas para o FROM
	 * @param where				Definição de WHERE ou NULL
	 * @param parametros		Parametros para o WHERE ou NULL
	 * @param orderBy			Definição de ORDER BY ou NULL
	 * @param titulo			Exibe o título
	 * @param mensagem			Exibe a mensagem
	 * @return					Retorna um array de IDs ou NULL
	 */
	public static Integer[] getIds(SysConexao sysConexao, Component parent, String nome, String alias, String select, String from, String where, Object[] parametros, String orderBy, String titulo, String mensagem)
	{
		// A fresh grid with a 550x550 preferred size, which the option pane uses when sizing the
		// dialog.
		CadastroNavegacaoGrade cadastroNavegacao = new CadastroNavegacaoGrade();
		cadastroNavegacao.setPreferredSize(new Dimension(550, 550));
		return getIds(sysConexao, parent, nome, alias, select, from, where, parametros, orderBy, titulo, mensagem, cadastroNavegacao);
	}

	public static Integer[] getIds(SysConexao sysConexao, Component parent, String nome, String alias, String select, String from, String where, Object[] parametros, String orderBy, String titulo, String mensagem, CadastroNavegacaoGrade cadastroNavegacao)
	{
		// A new scope is built from the query parts on each call; setSysEscopo then creates the
		// table models, which register on it.
		SysEscopo sysEscopo = new SysEscopo(sysConexao, nome, alias, null, select, from, where, parametros, orderBy);

		cadastroNavegacao.setSysEscopo(sysEscopo);

		// The option pane shows the message text above the grid component itself.
		Object[] message = new Object[] { mensagem, cadastroNavegacao };

		JOptionPane jOptionPane = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

		JDialog dialog = jOptionPane.createDialog(parent, titulo);

		// Only this picker is made resizable; the getId variant leaves the dialog's default.
		dialog.setResizable(true);

		// requestFocus is overridden to focus jTable, where the grid's key bindings are installed.
		cadastroNavegacao.requestFocus();

		dialog.setVisible(true);

		// The pane's value is read only after setVisible returns; any value other than an Integer
		// equal to OK_OPTION, null included, ends in the null return.
		Object result = jOptionPane.getValue();

		if (result != null && result instanceof Integer)
		{
			if (((Integer) result).intValue() == JOptionPane.OK_OPTION)
			{
				// Gives the current record plus every selected row, gathered through a HashSet in
				// getSysRegistrosSelecionados, so the order is not row order.
				return cadastroNavegacao.getIds();
			}
		}

		return null;
	}

	public static Integer getId(SysConexao sysConexao, Component parent, String nome, String alias, String select, String from, String where, Object[] parametros, String orderBy, String titulo, String mensagem)
	{
		CadastroNavegacaoGrade cadastroNavegacao = new CadastroNavegacaoGrade();
		cadastroNavegacao.setPreferredSize(new Dimension(550, 550));
		return getId(sysConexao, parent, nome, alias, select, from, where, parametros, orderBy, titulo, mensagem, cadastroNavegacao);
	}

	/**
	 * Same picker as getIds but returns only the scope's current record ID; because getId() yields
	 * 0 with no current record, pressing OK with nothing selected returns 0 rather than null.
	 */
	public static Integer getId(SysConexao sysConexao, Component parent, String nome, String alias, String select, String from, String where, Object[] parametros, String orderBy, String titulo, String mensagem, CadastroNavegacaoGrade cadastroNavegacao)
	{
		SysEscopo sysEscopo = new SysEscopo(sysConexao, nome, alias, null, select, from, where, parametros, orderBy);

		cadastroNavegacao.setSysEscopo(sysEscopo);

		Object[] message = new Object[] { mensagem, cadastroNavegacao };
		JOptionPane jOptionPane = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = jOptionPane.createDialog(parent, titulo);
		cadastroNavegacao.requestFocus();
		dialog.setVisible(true);
		Object result = jOptionPane.getValue();
		if (result != null && result instanceof Integer)
		{
			if (((Integer) result).intValue() == JOptionPane.OK_OPTION)
			{
				return cadastroNavegacao.getId();
			}
		}

		return null;
	}

	public CadastroNavegacaoGrade()
	{
		// setSysEscopo ignores null, so a grid made this way has no table models until a scope is
		// assigned.
		this(null);
	}

	public CadastroNavegacaoGrade(SysEscopo sysEscopo)
	{
		super();
		// Order matters: initComponents creates the tables, corner label and selection model that
		// initAcoes binds to and that setSysEscopo names and fills.
		initComponents();
		initAcoes();
		setSysEscopo(sysEscopo);
	}

	@Override
	public void setSysEscopo(SysEscopo sysEscopo)
	{
		// Null is ignored, leaving any earlier scope and models in place.
		if (sysEscopo == null) return;
		this.sysEscopo = sysEscopo;

		jTable.setName("jTable@" + sysEscopo.toString());
		jLabelCorner.setName("jLabelCorner@" + sysEscopo.toString());
		jPopupMenuColunas.setName("jPopupMenuColunas@" + sysEscopo.toString());

		// New models on every call; each model's constructor registers itself on the scope stored
		// just above, so the field must be set first.
		jTableHeader.setModel(new CadastroNavegacaoModel(false));
		jTable.setModel(new CadastroNavegacaoModel());

		// The grid itself also listens, for the selection and close events handled in
		// sysEscopoChanged.
		sysEscopo.addSysEscopoListener(this);

		// Copy stays enabled only when there is a connection and it reports admin membership.
		if (sysEscopo.getSysConexao() == null || !sysEscopo.getSysConexao().isMemberOfAdmins())
		{
			desabilitaCopy();
		}

		// Columns are rebuilt here because auto column creation is off for both tables.
		redimensionaColunas();
	}

	/**
	 * Somente membros do grupo ADMINS podem copiar o conteúdo da grade.
	 */
	private void desabilitaCopy()
	{
		// A disabled copy action in each table's own map hides the one kept in the shared parent
		// maps, so copy is blocked in this grid only.
		ActionMap actionMap = jTableHeader.getActionMap();
		// Keyed by the standard copy action's name, so the binding that looks that name up in this
		// table's map finds the disabled action.
		actionMap.put(TransferHandler.getCopyAction().getValue(Action.NAME), criaAcaoDesabilitada());

		actionMap = jTable.getActionMap();
		actionMap.put(TransferHandler.getCopyAction().getValue(Action.NAME), criaAcaoDesabilitada());
	}

	private static Action criaAcaoDesabilitada()
	{
		// An action with an empty body and enabled set to false; each table gets its own instance.
		Action action = new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
			}
		};
		action.setEnabled(false);
		return action;
	}

	@Override
	public void initComponents()
	{
		setLayout(new BorderLayout());

		jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.setFocusable(false);

		jLabelCorner = new JLabel(SysDicionario.getDicionarioTermo("colunaId"));
		jLabelCorner.setOpaque(true);
		jLabelCorner.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		jLabelCorner.addMouseListener(this);

		// Every setDefaultRenderer call makes a separate CellRenderer, and each one keeps the
		// state of the cell it last prepared in its fields.
		jTableHeader.setDefaultRenderer(Integer.class, new CellRenderer());
		jTableHeader.setDefaultRenderer(Long.class, new CellRenderer());
		jTableHeader.setDefaultRenderer(Object.class, new CellRenderer());
		// Two pixels between cells horizontally and none vertically, matching jTable below.
		jTableHeader.setIntercellSpacing(new Dimension(2, 0));

		jTableHeader.setPreferredSize(null);
		jTableHeader.setShowGrid(false);
		jTableHeader.addFocusListener(this);
		// With auto column creation off, columns exist only after redimensionaColunas calls
		// createDefaultColumnsFromModel, so a model structure change alone leaves the old columns.
		jTableHeader.setAutoCreateColumnsFromModel(false);
		// Auto-resize off keeps the preferred widths from redimensionaColunas and lets the scroll
		// pane scroll sideways instead of squeezing columns.
		jTableHeader.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jTableHeader.addMouseListener(this);

		jTable.getTableHeader().setDefaultRenderer(new HeaderRenderer());
		// Column reordering is disabled, so the view index from getColumnIndexAtX always lines up
		// with the model column that view2Model receives.
		jTable.getTableHeader().setReorderingAllowed(false);
		jTable.setDefaultRenderer(Integer.class, new CellRenderer());
		jTable.setDefaultRenderer(Long.class, new CellRenderer());
		jTable.setDefaultRenderer(Object.class, new CellRenderer());
		jTable.setDefaultRenderer(Double.class, new CellRenderer());
		jTable.setDefaultRenderer(Float.class, new CellRenderer());
		jTable.setDefaultRenderer(Timestamp.class, new CellRenderer());
		jTable.setDefaultRenderer(BigDecimal.class, new CellRenderer());
		jTable.setDefaultRenderer(Boolean.class, new CellRenderer());

		jTable.setIntercellSpacing(new Dimension(2, 0));
		jTable.setPreferredSize(null);

		jTable.setShowGrid(false);
		jTable.setShowHorizontalLines(false);
		jTable.addFocusListener(this);
		jTable.setAutoCreateColumnsFromModel(false);
		jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Clicks on the column header reach mouseClicked and mouseReleased on this grid.
		jTable.getTableHeader().addMouseListener(this);

		// One model for both tables, so a row selected in either is highlighted in both.
		// setSelectionInterval tells the scope the anchor row, which fires SYSREGISTRO_SELECTED
		// back into sysEscopoChanged; selectRow then finds the row already selected and does not
		// set it again. Ctrl-click additions go through addSelectionInterval, which is not
		// overridden, so they do not move the scope's current record.
		ListSelectionModel listSelectionModel = new DefaultListSelectionModel()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void setSelectionInterval(int index0, int index1)
			{
				super.setSelectionInterval(index0, index1);
				getSysEscopo().selectSysRegistroRow(index0);
			}

		};

		listSelectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		jTableHeader.setSelectionModel(listSelectionModel);
		jTable.setSelectionModel(listSelectionModel);

		// Mantém a linha selecionada visível ao redimensionar o painel
		this.addComponentListener(this);

		// The corner label sits over the row header, above the ID column.
		jScrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, jLabelCorner);

		jScrollPane.setViewportView(jTable);
		// As the row header view, jTableHeader scrolls vertically with jTable but stays put when
		// scrolling sideways.
		jScrollPane.setRowHeaderView(jTableHeader);

		add(jScrollPane, BorderLayout.CENTER);
	}

	@Override
	public void componentHidden(ComponentEvent e)
	{
	}

	@Override
	public void componentMoved(ComponentEvent e)
	{
	}

	@Override
	public void componentResized(ComponentEvent e)
	{
		// Reacts only to resizes of this panel itself, keeping the selected row in view.
		if (e.getSource() == this) scrollToSelectedRow();
	}

	@Override
	public void componentShown(ComponentEvent e)
	{
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		// Some platforms (X11) signal the popup trigger on press rather than on release.
		if (e.isPopupTrigger()) mouseReleased(e);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		// Each branch marks this grid as selected and stores which column is in play: 0 for the ID
		// column, or body view index + 1; that value drives the sort, search and summary actions.
		if (e.getSource() == jLabelCorner)
		{
			SelectionManager.select(this);

			setColunaSelecionada(0);

			if (e.isPopupTrigger()) jPopupMenuGrade.show(e.getComponent(), e.getX(), e.getY());

			e.consume();
		}
		else
			if (e.getSource() == jTable.getTableHeader())
		{
			SelectionManager.select(this);

			// getColumnIndexAtX gives -1 past the last column, so a click there selects 0, the ID
			// column.
			setColunaSelecionada(jTable.getColumnModel().getColumnIndexAtX(e.getX()) + 1);

			if (e.isPopupTrigger()) jPopupMenuColunas.show(e.getComponent(), e.getX(), e.getY());

			e.consume();
		}
		else
			if (e.getSource() == jTableHeader)
		{
			SelectionManager.select(this);

			setColunaSelecionada(0);

			if (e.isPopupTrigger()) jPopupMenuRegistros.show(e.getComponent(), e.getX(), e.getY());
			else
				if (e.getClickCount() == 2)
			{
				int row = jTableHeader.rowAtPoint(e.getPoint());
				CadastroNavegacaoModel cadastroNavegacaoModel = (CadastroNavegacaoModel) jTableHeader.getModel();
				cadastroNavegacaoModel.expandeContraiNode(row);
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		// Toggles the sort: when ordem is exactly this column's title plus " ASC" the grid sorts
		// descending, otherwise ascending. Example: ordem "Cliente ASC" and a click on Cliente
		// gives "Cliente DESC"; the next click finds no " ASC" match and sorts ascending again.
		if (e.getSource() == jLabelCorner)
		{
			SelectionManager.select(this);

			setColunaSelecionada(0);

			String tituloColuna = getTitulo(getColunaSelecionada());

			String ordem = getOrdem();

			// Sorting happens only when this modifier test passes; the BUTTON1_MASK part covers a
			// plain left click.
			if ((e.getModifiers() & 0x1f6) == 502 || (e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK)
			{
				if (ordem != null && ordem.compareTo(tituloColuna + " ASC") == 0)
				{
					sortDesc(tituloColuna);
				}
				else
				{
					sortAsc(tituloColuna);
				}
			}
		}
		else
			if (e.getSource() == jTable.getTableHeader())
		{
			SelectionManager.select(this);

			setColunaSelecionada(jTable.getColumnModel().getColumnIndexAtX(e.getX()) + 1);

			String tituloColuna = getTitulo(getColunaSelecionada());
			String ordem = getOrdem();

			if ((e.getModifiers() & 0x1f6) == 502 || (e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK)
			{
				if (ordem != null && ordem.compareTo(tituloColuna + " ASC") == 0)
				{
					sortDesc(tituloColuna);
				}
				else
				{
					sortAsc(tituloColuna);
				}
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	@Override
	public void sysEscopoChanged(SysEscopo.SysEscopoEvent e)
	{
		SysEscopo.SysEscopoEventType type = e.getSysEscopoEventType();

		// Only events from this grid's own scope are handled. On selection the tables are moved to
		// the scope's current row, and then, when a value is linked, that SysValorInt takes the
		// selected record's ID.
		if (e.getSource() == getSysEscopo() && type == SysEscopo.SysEscopoEventType.SYSREGISTRO_SELECTED)
		{
			selectRow();
			SysRegistro sysRegistro = e.getSysRegistro();
			if (sysRegistro == null) return;
			SysValorInt sysValor = (SysValorInt) getSysValor();
			if (sysValor == null) return;
			sysValor.updateValor(sysRegistro.getId());
		}
		else if (e.getSource() == getSysEscopo() && type == SysEscopo.SysEscopoEventType.SYSESCOPO_CLOSE)
		{
			// A scope close makes the tab pane holding this grid close it; a grid outside any
			// WorkplaceTabbedPane stays open.
			WorkplaceTabbedPane wTabbedPane = WorkplaceTabbedPane.findWorkplaceTabbedPaneOfComponent(this);

			if (wTabbedPane == null) return;

			wTabbedPane.wasRequestClose(this);
		}
	}

	@Override
	public SysEscopo getSysEscopo()
	{
		return sysEscopo;
	}

	@Override
	public void sysDetalheChanged(SysDetalhe.SysDetalheEvent e)
	{
		// Valor vinculado carregado: seleciona o registro correspondente na grade
		if (e.getSysDetalheEventType() == SysDetalhe.SysDetalheEventType.SYSVALOR_VLRLOADED)
		{
			// Reverse of the link in sysEscopoChanged: only a load of an integer value, from the
			// linked field, of a record in the linked scope, moves the grid, and an ID that is
			// already current is not selected again.
			if (!(e.getSource() instanceof SysValorInt)) return;

			SysValorInt sysValor = (SysValorInt) e.getSource();

			if (sysValor.getSysCampo() != sysCampoSysValor) return;

			if (sysValor.getSysRegistro() == null) return;

			SysRegistro sysRegistro = sysValor.getSysRegistro();

			if (sysRegistro.getSysEscopo() != sysEscopoSysValor) return;

			// Expects the linked value to be a non-null Integer.
			int id = (Integer) sysValor.getValor();

			if (Integer.valueOf(id).equals(sysEscopo.getSysRegistroID())) return;

			sysEscopo.selectSysRegistroId(id);
		}
	}

	@Override
	public SysValor getSysValor()
	{
		// Null until vinculaSysValor has set both the linked scope and field; the false argument
		// is passed on to the linked detail's getSysValor.
		if (sysEscopoSysValor == null || sysCampoSysValor == null) return null;

		return sysEscopoSysValor.getSysDetalhe().getSysValor(sysCampoSysValor, false);
	}

	public JTable getJTable()
	{
		return jTable;
	}

	@Override
	protected void initAcoes()
	{
		Acoes.setupAcao(this);

		// Each name lines up with an @ActionExtension method of this grid without the action
		// prefix, such as actionSortAsc and sortAsc; this popup serves the corner label.
		Acoes.buildJPopupMenu(this, jPopupMenuGrade, new String[] { "actionSortAsc", "actionSortDesc", "actionProcurar", "actionEditarFiltro", "actionFiltroReaplicar", "actionInsereRegistro", "actionExcluiRegistrosSelecionados", "actionTrocaExpandeTodos", "actionSalvaOrdenacaoRegistros", "actionRecalculaRegistros", "actionExportaXml", "actionExportaXls", "actionImprimirRegistros", "actionGraficarRegistros", "actionRelatorioDinamico" });

		// Row-header popup: record, link and process commands.
		Acoes.buildJPopupMenu(this, jPopupMenuRegistros, new String[] { "actionCancelar", "actionRecuperar", "actionSalvar", "actionAvancar", "actionAbreLigacao", "actionAbreAnexo", "actionMoveRegistrosSelecionadosUp", "actionMoveRegistrosSelecionadosDown", "actionSalvaProcesso", "actionInsereRegistroCopia", "actionExcluiRegistrosSelecionados", "actionCarregaProcesso", "actionDescarregaProcesso" });

		// Column-header popup: sort, search and summary, all acting on the column stored by the
		// last mouse event.
		Acoes.buildJPopupMenu(this, jPopupMenuColunas, new String[] { "actionSortAsc", "actionSortDesc", "actionProcurar", "actionSumarizar" });

		// jTable and jTableHeader receive the same list of key bindings, so the shortcuts work
		// whichever table has focus.
		Acoes.buildKeyBinding(this, jTable, JComponent.WHEN_FOCUSED, new String[] { "actionCancelar", "actionRecuperar", "actionSalvar", "actionAvancar", "actionSortAsc", "actionSortDesc", "actionProcurar", "actionProcurarNext", "actionSumarizar", "actionAbreLigacao", "actionAbreAnexo", "actionEditarFiltro", "actionFiltroReaplicar", "actionInsereRegistro", "actionInsereRegistroCopia", "actionSalvaProcesso", "actionExcluiRegistrosSelecionados", "actionMoveRegistrosSelecionadosUp", "actionMoveRegistrosSelecionadosDown", "actionSalvaOrdenacaoRegistros", "actionRecalculaRegistros", "actionCarregaProcesso", "actionDescarregaProcesso", "actionImprimirRegistros", "actionGraficarRegistros", "actionMoveNextRecord", "actionMovePrevRecord" });

		Acoes.buildKeyBinding(this, jTableHeader, JComponent.WHEN_FOCUSED, new String[] { "actionCancelar", "actionRecuperar", "actionSalvar", "actionAvancar", "actionSortAsc", "actionSortDesc", "actionProcurar", "actionProcurarNext", "actionSumarizar", "actionAbreLigacao", "actionAbreAnexo", "actionEditarFiltro", "actionFiltroReaplicar", "actionInsereRegistro", "actionInsereRegistroCopia", "actionSalvaProcesso", "actionExcluiRegistrosSelecionados", "actionMoveRegistrosSelecionadosUp", "actionMoveRegistrosSelecionadosDown", "actionSalvaOrdenacaoRegistros", "actionRecalculaRegistros", "actionCarregaProcesso", "actionDescarregaProcesso", "actionImprimirRegistros", "actionGraficarRegistros", "actionMoveNextRecord", "actionMovePrevRecord" });
	}

	@Override
	public void validaAcoes()
	{
		// Advance, reload, save and cancel appear on the toolbar only when vinculaSysValor has
		// linked a value, since save, reload and advance all act on getSysValor.
		if (sysEscopoSysValor != null && sysCampoSysValor != null)
		{
			Acoes.setVisible(jToolBar, getAcao("actionAvancar"), true);

			Acoes.setVisible(jToolBar, getAcao("actionRecuperar"), true);

			Acoes.setVisible(jToolBar, getAcao("actionSalvar"), true);

			Acoes.setVisible(jToolBar, getAcao("actionCancelar"), true);
		}
		else
		{
			Acoes.setVisible(jToolBar, getAcao("actionAvancar"), false);

			Acoes.setVisible(jToolBar, getAcao("actionRecuperar"), false);

			Acoes.setVisible(jToolBar, getAcao("actionSalvar"), false);

			Acoes.setVisible(jToolBar, getAcao("actionCancelar"), false);

		}

	}

	@Override
	@ActionExtension
	public void moveNextRecord()
	{
		sysEscopo.nextSysRegistro();
	}

	@Override
	@ActionExtension
	public void movePrevRecord()
	{
		sysEscopo.prevSysRegistro();
	}

	@Override
	@ActionExtension
	public void insereRegistroCopia()
	{
		// Only formatted scopes can insert, and process tables are skipped.
		if (!(getSysEscopo() instanceof SysEscopoFormatado))
			return;
		SysEscopoFormatado sysEscopo = (SysEscopoFormatado) getSysEscopo();

		if (sysEscopo.getSysTabela().isTabelaProcesso())
			return;

		// Only a positive returned ID is selected; otherwise the selection stays where it was.
		int id = sysEscopo.insereRegistro(0, true);

		if (id > 0) sysEscopo.selectSysRegistroId(id);
	}

	@Override
	public void setOrdem(String Ordem)
	{
		ordem = Ordem;
	}

	@Override
	public String getOrdem()
	{
		return ordem;
	}

	public void requesFocus()
	{
		jTable.requestFocus();
	}

	@Override
	public void requestFocus()
	{
		// Focus always goes to the body table, so code that focuses the grid lands on jTable.
		jTable.requestFocus();
	}

	public void setNumPixelsColunaId(int numPixelsColunaId)
	{
		this.numPixelsColunaId = numPixelsColunaId;
	}

	public int getNumPixelsColunaId()
	{
		// Example: after setNumPixelsColunaId(80) this returns 80; with the default -1 it returns
		// the runtime-wide SysRuntime value, and 0 counts as a real setting.
		if (numPixelsColunaId >= 0) return numPixelsColunaId;
		return SysRuntime.numPixelsColunaId;
	}

	/**
	 * Usado para otimizar o tamanho das colunas acima do quantColunasToOtmizarVisualizacao se a
	 * grade tem mais de uma linha de resultado.
	 * 
	 * @param quantColunas
	 */
	public static void setQuantColunasToOtmizarVisualizacao(int quantColunas)
	{
		// Values below 5 are raised, so 3 becomes 5 while 12 is kept; being static, the value
		// affects every grid at its next redimensionaColunas.
		if (quantColunas < 5)
		{
			quantColunas = 5;
		}

		quantColunasToOtmizarVisualizacao = quantColunas;
	}

	public int getQuantColunasToOtmizarVisualizacao()
	{
		return quantColunasToOtmizarVisualizacao;
	}

	@Override
	public boolean requestFocusInWindow()
	{
		return jTable.requestFocusInWindow();
	}

	/**
	 * @param colunaSelecionada
	 *            Representa a coluna selecionada: CORNER 0, BODY 1
	 */
	@Override
	public void setColunaSelecionada(int colunaSelecionada)
	{
		// Values above 0 are body view indexes plus one, as stored by the mouse handlers;
		// getTitulo, sumarizar and procurar take that offset back off.
		this.colunaSelecionada = colunaSelecionada;
	}

	/**
	 * @return Representa a coluna selecionada: CORNER 0, BODY 1
	 */
	@Override
	public int getColunaSelecionada()
	{
		return colunaSelecionada;
	}

	@Override
	public String getTitulo(int col)
	{
		// Column 0 is the row header's only column; any other col moves down by one into jTable.
		// Example: col 3 names jTable's view column 2, whose title comes through view2Model.
		if (col == 0) return jTableHeader.getColumnName(0);

		return jTable.getColumnName(col - 1);
	}

	@Override
	public void selectSysRegistroId(int id)
	{
		getSysEscopo().selectSysRegistroId(id);
	}

	@Override
	public void selectRow()
	{
		// Uses the row the scope reports for its current record.
		selectRow(getSysEscopo().getSysRegistroRow());
	}

	/**
	 * Seleciona uma linha da grade
	 * 
	 * @param row
	 */
	@Override
	public void selectRow(int row)
	{
		// Out-of-range rows, including -1 for no current record, are ignored and the selection is
		// left as is.
		if (row < 0 || row >= jTable.getRowCount()) return;

		// Each table is checked before setting; since they share one selection model, the second
		// check usually finds the row already set, and setting goes through the overridden
		// setSelectionInterval that tells the scope.
		if (row != jTable.getSelectedRow()) jTable.setRowSelectionInterval(row, row);

		if (row != jTableHeader.getSelectedRow()) jTableHeader.setRowSelectionInterval(row, row);

		scrollToSelectedRow();
	}

	@Override
	public int getSelectedRow()
	{
		return jTable.getSelectedRow();
	}

	@Override
	public void scrollToSelectedRow()
	{
		// Scrolls to the selected row's cell in the first body column; the null check guards the
		// getCellRect result.
		Rectangle r = jTable.getCellRect(jTable.getSelectedRow(), 0, false);
		if (r != null) jTable.scrollRectToVisible(r);
	}

	@Override
	public int getId()
	{
		Object id = null;

		// Returns the scope's current record ID, or 0 when there is no scope or no current record.
		if (sysEscopo != null) id = sysEscopo.getSysRegistroID();

		if (id != null) return (Integer) id;

		return 0;
	}

	public int getId(int row)
	{
		// Reads the ID straight from the row header model for a view row; negative rows and null
		// cells give 0.
		if (row >= 0)
		{
			Object id = jTableHeader.getValueAt(row, 0);

			if (id != null) return (Integer) id;
		}

		return 0;
	}

	@Override
	public void setSysRegistrosSelecionados(Set<SysRegistro> sysRegistros)
	{
		// Adds each record's row to the shared selection without clearing what is already there,
		// with repaint suppressed meanwhile; addSelectionInterval skips the overridden
		// setSelectionInterval, so the scope's current record stays, and the selection model
		// ignores a row of -1.
		jTable.setIgnoreRepaint(true);

		int row;

		for (SysRegistro sysRegistro : sysRegistros)
		{
			row = sysEscopo.getSysRegistroRow(sysRegistro);
			jTable.getSelectionModel().addSelectionInterval(row, row);
		}

		jTable.setIgnoreRepaint(false);
	}

	@Override
	public Set<SysRegistro> getSysRegistrosSelecionados()
	{
		// Collects the scope's current record, even if its row is not selected, plus the record at
		// each selected row; the set drops repeats. Example: current record on row 4 with rows 2
		// and 4 selected gives two records.
		Set<SysRegistro> sysRegistros = new HashSet<SysRegistro>(jTableHeader.getSelectedRowCount());

		if (sysEscopo.getSysRegistro() != null) sysRegistros.add(sysEscopo.getSysRegistro());

		SysEscopo.SysRegistroVisivel sysRegistroVisivel;

		int row;

		for (int rowIndex : jTableHeader.getSelectedRows())
		{
			row = rowIndex;
			// Row header indexes are view rows and are looked up in the scope's visible list.
			sysRegistroVisivel = sysEscopo.getSysRegistroVisivelAtRow(row);
			sysRegistros.add(sysRegistroVisivel.getSysRegistro());
		}

		return sysRegistros;
	}

	@Override
	public Integer[] getIds()
	{
		Set<SysRegistro> sysRegistrosSelecionados = getSysRegistrosSelecionados();

		// Sized to the set; a null record is skipped without advancing i, so skipped slots remain
		// null at the end of the array.
		Integer[] ids = new Integer[sysRegistrosSelecionados.size()];

		int i = 0;

		for (SysRegistro sysRegistro : sysRegistrosSelecionados)
		{
			if (sysRegistro == null) continue;

			Integer id = (Integer) sysRegistro.getId();
			ids[i++] = id;
		}

		return ids;
	}

	@Override
	public String[] getNomes()
	{
		// One entry per selected row, read from the scope's name column with the jTable row used
		// directly as the scope row; a null name leaves its slot null.
		String[] Nomes = new String[jTable.getSelectedRowCount()];

		for (int i = 0; i < jTable.getSelectedRowCount(); i++)
		{
			Object Nome = sysEscopo.getObjectAtRowCol(jTable.getSelectedRows()[i], sysEscopo.getNomeCol());
			if (Nome != null) Nomes[i] = (String) Nome;
		}

		return Nomes;
	}

	/**
	 * Define se os registros que tem vários níveis serão contraídos ou expandidos.
	 */
	@ActionExtension
	public void trocaExpandeTodos()
	{
		Boolean isExpandedAll = sysEscopo.getIsExpandedAll();

		// Toggles between true and null rather than false: null or false turns all-expanded on,
		// and true resets it to null; the visible list is then invalidated so the setting takes
		// effect.
		if (isExpandedAll == null || !isExpandedAll)
		{
			sysEscopo.setIsExpandedAll(true);
		}
		else
		{
			sysEscopo.setIsExpandedAll(null);
		}

		sysEscopo.invalidaSysRegistrosVisiveis();
	}

	@Override
	@ActionExtension
	public void moveRegistrosSelecionadosUp()
	{
		Set<SysRegistro> sysRegistrosSelecionados = getSysRegistrosSelecionados();

		// Moves the current and selected records one place up (-1) in the scope, then selects the
		// same records again so the highlight follows them to their new rows.
		sysEscopo.move(sysRegistrosSelecionados, -1);

		setSysRegistrosSelecionados(sysRegistrosSelecionados);

		scrollToSelectedRow();
	}

	@Override
	@ActionExtension
	public void moveRegistrosSelecionadosDown()
	{
		Set<SysRegistro> sysRegistrosSelecionados = getSysRegistrosSelecionados();

		sysEscopo.move(sysRegistrosSelecionados, 1);

		setSysRegistrosSelecionados(sysRegistrosSelecionados);

		scrollToSelectedRow();
	}

	@Override
	@ActionExtension
	public void salvaOrdenacaoRegistros()
	{
		SysTabela sysTabela = sysEscopo.getSysTabela();

		SysConexao sysConexao = (SysConexao) sysEscopo.getSysConexao();
		String nomeComposto = sysTabela.getNomeComposto();
		String nomeCampoOrdem = "Ordem";
		String title = "Reordenação de Registro";

		// The scope's salvaOrdenacao runs only when the table has a field named exactly Ordem;
		// otherwise an error dialog names the field and table needed.
		if (!sysConexao.campoExiste(nomeComposto, nomeCampoOrdem))
		{
			String mensagem = "Para executar a reordenação, deve existir um campo com o nome \n" + "\"" + nomeCampoOrdem + "\" na tabela \"" + nomeComposto + "\" que está sendo reordenada.";

			JOptionPane.showMessageDialog(this, mensagem, title, JOptionPane.ERROR_MESSAGE);
			return;
		}

		sysEscopo.salvaOrdenacao();
	}

	@ActionExtension
	public void recalculaRegistros()
	{
		// Needs a formatted scope whose detail has a selected value; that value's field is
		// recalculated over the current and selected records, and any missing link ends the action
		// without a message.
		SysEscopo sysEscopo = getSysEscopo();

		if (sysEscopo == null) return;

		if (!(sysEscopo instanceof SysEscopoFormatado)) return;

		SysEscopoFormatado sysEscopoFormatado = (SysEscopoFormatado) sysEscopo;

		SysDetalheFormatado sysDetalhe = sysEscopoFormatado.getSysDetalhe();

		if (sysDetalhe == null) return;

		SysValor sysValor = sysDetalhe.getSelectedSysValor();

		if (sysValor == null) return;

		SysCampoFormatado sysCampo = sysValor.getSysCampo();

		sysEscopoFormatado.recalculaSysRegistros(sysCampo, getSysRegistrosSelecionados());
	}

	@Override
	@ActionExtension
	public void carregaProcesso()
	{
		if (!(getSysEscopo() instanceof SysEscopoFormatado)) return;

		((SysEscopoFormatado) getSysEscopo()).carregaProcesso();
	}

	@Override
	@ActionExtension
	public void descarregaProcesso()
	{
		if (!(getSysEscopo() instanceof SysEscopoFormatado)) return;

		SysEscopoFormatado sysEscopo = (SysEscopoFormatado) getSysEscopo();

		SysRegistro sysRegistro = sysEscopo.getSysRegistro();

		// At a process root, each record from getSysRegistrosSelecionados is unloaded when it is
		// the current record, or when it is loaded and has no changes; changed records other than
		// the current one stay loaded. Elsewhere the scope unloads as a whole.
		if (sysEscopo.isRaizProcesso())
		{
			for (SysRegistro sysRegistroI : getSysRegistrosSelecionados())
			{
				if (sysRegistroI == sysRegistro)
				{
					sysRegistroI.descarregaProcesso();
				}
				else
					if (!sysRegistroI.isAlterado() && sysRegistroI.isCarregado())
				{
					sysRegistroI.descarregaProcesso();
				}
			}
		}
		else
		{
			sysEscopo.descarregaProcesso();
		}
	}

	@Override
	@ActionExtension
	public void filtroReaplicar()
	{
		SysEscopo sysEscopo = getSysEscopo();
		// The model answers SYSREGISTROS_INVALIDATED with fireTableStructureChanged,
		// redimensionaColunas and selectRow.
		sysEscopo.invalidaSysRegistros();
	}

	@Override
	@ActionExtension
	public void imprimirRegistros()
	{
		final String titulo = "Impressão da Grade de Navegação";

		// Printing needs membership in one of the _Print groups checked by acaoPermitida.
		if (!acaoPermitida(titulo, "Print"))
		{
			return;
		}

		PrinterJob printJob = PrinterJob.getPrinterJob();
		// The grid is its own Printable, so the job calls print below for each page.
		printJob.setPrintable(this);

		// Cancelling the print dialog ends the action.
		if (!printJob.printDialog()) return;

		try
		{
			printJob.print();
		}
		catch (Exception ex)
		{
			// Any failure while printing is written to the console and reported in an error
			// dialog.
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, "Não foi possível imprimir a grade!", titulo, JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException
	{
		// Non-2D graphics end in a PrinterException.
		if (!(graphics instanceof Graphics2D))
		{
			throw new PrinterException("Ambiente não está preparado para impressão!");
		}

		Graphics2D graphics2d = (Graphics2D) graphics;

		// Paging is done by UtilPaint.print, which receives all four visible parts (body, column
		// header, row header and corner label); its result tells the job whether the page exists.
		return UtilPaint.print(graphics2d, pageFormat, pageIndex, jTable, jTable.getTableHeader(), jTableHeader, jLabelCorner);
	}

	@Override
	@ActionExtension
	public void graficarRegistros()
	{
		Debug.debug(new Throwable(), toString());
	}

	@Override
	@ActionExtension
	public void relatorioDinamico()
	{
		final String titulo = "Abre Relatório Dinâmico";

		// Checks the _RelatorioDinamico groups, and only a formatted scope opens the report.
		if (!acaoPermitida(titulo, "RelatorioDinamico"))
		{
			return;
		}

		SysEscopo sysEscopo = getSysEscopo();
		if (!(sysEscopo instanceof SysEscopoFormatado)) return;

		Relatorio.executaRelatorioDinamico((SysEscopoFormatado) sysEscopo);
	}

	@ActionExtension
	public void exportaXml()
	{
		final String titulo = "Exporta Dados XML";

		// Flow: permission check, choice of rows, DOM build, file choice, write; a null list from
		// getSysRegistrosVisiveis means the user cancelled.
		if (!acaoPermitida(titulo, "Exporta"))
		{
			return;
		}

		SysEscopo sysEscopo = getSysEscopo();

		ExportadorDados exportadorDados = new ExportadorDados(sysEscopo);

		java.util.ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis = getSysRegistrosVisiveis(sysEscopo, titulo);

		if (sysRegistrosVisiveis == null) return; // Cancelado pelo usuário

		exportadorDados.populaDocumentoDom(sysRegistrosVisiveis);

		javax.swing.JFileChooser jFileChooser = new javax.swing.JFileChooser(SysRuntime.getPathUsuario());

		jFileChooser.setDialogTitle(titulo);

		jFileChooser.setApproveButtonText("Salvar");

		javax.swing.filechooser.FileFilter fileFilter = new javax.swing.filechooser.FileFilter()
		{
			@Override
			public boolean accept(java.io.File pathname)
			{
				return pathname.getName().endsWith(".xml");
			}

			@Override
			public String getDescription()
			{
				return "Arquivos XML";
			}
		};

		jFileChooser.setFileFilter(fileFilter);

		if (jFileChooser.showSaveDialog(this) != javax.swing.JFileChooser.APPROVE_OPTION) return;

		java.io.File file = jFileChooser.getSelectedFile();

		if (file == null) return;

		String path = null;
		try
		{
			// The canonical path is needed to test and append the extension; on IOException path
			// stays null and the export stops without a message.
			path = file.getCanonicalPath();
		}
		catch (java.io.IOException e)
		{
			e.printStackTrace();
		}
		if (path == null) return;
		// Example: dados becomes dados.xml, while Dados.XML is kept because the test is
		// case-insensitive.
		if (!path.toLowerCase().endsWith(".xml")) file = new java.io.File(path + ".xml");

		exportadorDados.writeDocumentToFile(file);

		JOptionPane.showMessageDialog(this, "As informações foram salvas em \"" + file.getName() + "\"!", titulo, JOptionPane.INFORMATION_MESSAGE);
	}

	@ActionExtension
	public void exportaXls()
	{
		final String titulo = "Exportação p/planilha Excel";

		// 0 exports the grid's columns and 1 the table's fields; only formatted scopes offer the
		// choice, so a plain scope always exports option 0 with no field selection.
		int selecionado = 0;

		if (!acaoPermitida(titulo, "Exporta"))
		{
			return;
		}

		SysEscopo sysEscopo = getSysEscopo();

		if (sysEscopo == null) return;

		boolean selecionarCampos = false;

		if (sysEscopo instanceof SysEscopoFormatado)
		{
			String[] opcoes = new String[] { "Campos da grade", "Campos da tabela" };
			selecionado = EditRadio.getRadio(titulo, "Selecione a opção desejada:", opcoes, 0);

			// A negative answer means the radio dialog was cancelled.
			if (selecionado < 0) return;

			int retorno = JOptionPane.showConfirmDialog(null, "Deseja selecionar os campos para exportar?", titulo, JOptionPane.YES_NO_OPTION);
			// Any answer other than Yes, closing the dialog included, leaves selecionarCampos
			// false.
			if (retorno == JOptionPane.YES_OPTION) selecionarCampos = true;
		}

		java.util.ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis = getSysRegistrosVisiveis(sysEscopo, titulo);
		if (sysRegistrosVisiveis == null) return; // Cancelado pelo usuário

		// Cria um novo escopo com os campos que o usuário selecionou (selecionarCampos)

		if (selecionado == 1 || selecionarCampos == true)
		{
			// A second scope is built only when fields are chosen or the table's fields are
			// wanted; for grid columns without a field choice the current scope is exported as it
			// is.
			String select = null, from = null, where = null;
			boolean contemNomePriKey = false;
			/*
			 * Informa a construção do SELECT para o escopo secundário.
			 */
			if (selecionado == 0 && selecionarCampos == true)
			{
				int i = 0;
				// Grid columns are listed with their position; names containing <<CORFUNDO>> are
				// skipped and not counted, so i numbers only the offered columns and unused rows
				// of the array stay null.
				Object[][] nomecolunas = new Object[sysEscopo.getNomeColunas().size()][2];
				for (String nomeColuna : sysEscopo.getNomeColunas())
				{
					if (nomeColuna.contains("<<CORFUNDO>>")) continue;
					nomecolunas[i][0] = i;
					nomecolunas[i][1] = nomeColuna;
					i++;
				}
				// The returned IDs are positions in nomecolunas chosen by the user.
				Integer[] idsCampos = EditSeleciona.getDialogSelecionaCampos(titulo, nomecolunas);
				SysTabela sysTabela = sysEscopo.getSysTabela();

				StringBuilder nomeCampos = new StringBuilder();
				for (Integer id : idsCampos)
				{
					if (nomeCampos.length() > 0) nomeCampos.append(",");
					String nomeCampo = (String) nomecolunas[id][1];
					// A chosen name counts as the key when it contains the key's name as a
					// substring; if none does, the key is prepended so the new scope still carries
					// record IDs.
					if (nomeCampo.contains(sysTabela.getNomePriKey())) contemNomePriKey = true;
					// Each name is bracket-quoted with any closing bracket doubled. Example:
					// Preço]x becomes [Preço]]x].
					nomeCampos.append("[" + nomeCampo.replaceAll("]", "]]") + "]");
				}

				if (contemNomePriKey == false) nomeCampos.insert(0, sysTabela.getNomePriKey() + ",");

				select = nomeCampos.toString();
				// The WHERE clause built next limits the query to the IDs of the chosen rows,
				// listed through Conversion.toLista.
				from = sysEscopo.getFrom();
				where = sysTabela.getNomePriKey() + " IN(" + Conversion.toLista(sysRegistrosVisiveis.stream().map(SysEscopo.SysRegistroVisivel::getId).collect(java.util.stream.Collectors.toList())) + ")";
			}
			else if (selecionado == 1) // Campos da tabela
			{
				// Table-fields option: fields come from the formatted table rather than the grid
				// columns.
				SysTabelaFormatada sysTabela = ((SysEscopoFormatado) sysEscopo).getSysTabela();
				SysCampoFormatado[] sysCamposFormatados = sysTabela.getSysCampoFormatados();
				List<SysCampoFormatado> sysCamposSelecionados = new ArrayList<SysCampoFormatado>();

				if (selecionarCampos)
				{
					Integer[] idsCampos = EditSeleciona.getDialogSelecionaCampos(titulo, sysCamposFormatados);
					// An empty choice stops the export with a message.
					if (idsCampos.length <= 0)
					{
						JOptionPane.showMessageDialog(null, "É necessário selecionar pelo menos um campo.");
						return;
					}
					for (Integer id : idsCampos)
					{
						SysCampoFormatado sysCampoFormatado = sysTabela.getSysCampo(id.intValue());
						sysCamposSelecionados.add(sysCampoFormatado);
						String nomeCampo = sysCampoFormatado.getNome();
						if (nomeCampo.contains(sysTabela.getNomePriKey())) contemNomePriKey = true;
					}
					// As above, the key field is put first when the user left it out.
					if (contemNomePriKey == false)
						sysCamposSelecionados.add(0, sysTabela.getSysCampo(sysTabela.getNomePriKey()));
				}
				else
				{
					// Without a field choice every field is taken until a running count reaches
					// 254, and fields with a positive referenciaId count twice. Example: 100
					// referencing fields then plain ones reach 200 after those 100 and 254 after
					// 54 more, so the loop stops after adding the 154th field, with a notice.
					int maxNumColunas = 0;
					for (SysCampoFormatado sysCampoFormatado : sysCamposFormatados)
					{
						sysCamposSelecionados.add(sysCampoFormatado);
						if (sysCampoFormatado.getReferenciaId() > 0) maxNumColunas++;
						if (++maxNumColunas >= 254)
						{
							JOptionPane.showMessageDialog(null, "Somente serão exportados 254 campos", titulo, JOptionPane.INFORMATION_MESSAGE);
							break;
						}
					}
				}
				// SELECT and FROM come from the formatted scope's query builders; the WHERE keeps
				// the visible record IDs joined by commas.
				select = SysEscopoFormatado.montaCamposQuery((SysEscopoFormatado) sysEscopo, sysCamposSelecionados);
				from = SysEscopoFormatado.montaTabelasQuery((SysEscopoFormatado) sysEscopo);
				// Montamos o WHERE com os ids dos registros filtrados

				final StringBuffer lista = new StringBuffer();

				// The buffer is final so the lambda can append to it.
				sysRegistrosVisiveis.forEach(registro -> {
					if (lista.length() > 0) lista.append(",");
					lista.append(registro.getId());
				});

				where = sysEscopo.getPriKey() + " IN(" + lista + ")";
			}

			// The local reference now points to the new scope, so the exporter below reads it; the
			// grid's own scope is untouched.
			sysEscopo = new SysEscopo("exportaXls", titulo, "Ajuda", select, from, where, null);

			// Popula o novo escopo com os registros selecionados

			ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveisEscopo = new ArrayList<SysEscopo.SysRegistroVisivel>(sysRegistrosVisiveis.size());

			// Each grid row is looked up by ID in the new scope, so the export keeps the grid's
			// subset and row order.
			for (SysEscopo.SysRegistroVisivel sysRegistroVisivel : sysRegistrosVisiveis)
			{
				SysEscopo.SysRegistroVisivel sysRegistroVisivelEscopo = sysEscopo.getSysRegistroVisivel(sysRegistroVisivel.getId());
				sysRegistrosVisiveisEscopo.add(sysRegistroVisivelEscopo);
			}

			sysRegistrosVisiveis = null;

			sysRegistrosVisiveis = sysRegistrosVisiveisEscopo;
		}

		// The sheet is built before any file is asked for; if that fails an error is shown and no
		// file dialog appears.
		ExportadorDados exportadorDados = new ExportadorDados(sysEscopo);

		if (!exportadorDados.geraPlanilhaExcell(sysRegistrosVisiveis))
		{
			JOptionPane.showMessageDialog(this, "Não foi possível converter os dados para o excel!", titulo, JOptionPane.ERROR_MESSAGE);
			return;
		}

		javax.swing.JFileChooser jFileChooser = new javax.swing.JFileChooser(SysRuntime.getPathUsuario());

		jFileChooser.setDialogTitle(titulo);

		jFileChooser.setApproveButtonText("Salvar");

		javax.swing.filechooser.FileFilter fileFilter = new javax.swing.filechooser.FileFilter()
		{
			@Override
			public boolean accept(java.io.File pathname)
			{
				return pathname.getName().endsWith(".xls");
			}

			@Override
			public String getDescription()
			{
				return "Planilhas Excell";
			}
		};

		jFileChooser.setFileFilter(fileFilter);

		if (jFileChooser.showSaveDialog(null) != javax.swing.JFileChooser.APPROVE_OPTION) return;

		java.io.File file = jFileChooser.getSelectedFile();

		if (file == null) return;

		String path = null;
		try
		{
			path = file.getCanonicalPath();
		}
		catch (java.io.IOException e)
		{
			e.printStackTrace();
		}

		if (path == null) return;

		// Same rule as the XML export: .xls is appended unless the path already ends with it in
		// any letter case.
		if (!path.toLowerCase().endsWith(".xls")) file = new java.io.File(path + ".xls");

		// A failed save reports the file name and stops before the success message.
		if (!exportadorDados.salvaPlanilha(file))
		{
			JOptionPane.showMessageDialog(this, "Não foi possível salvar as informações no arquivo \"" + file.getName() + "\"!", titulo, JOptionPane.ERROR_MESSAGE);
			return;
		}

		JOptionPane.showMessageDialog(this, "As informações foram salvas em \"" + file.getName() + "\"!", titulo, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Método privado usado para recuperar os registros que serão manipulados pela exportXML ou
	 * exportXLS.
	 * 
	 * @param sysEscopo
	 * @param titulo
	 * @return
	 */
	private ArrayList<SysEscopo.SysRegistroVisivel> getSysRegistrosVisiveis(SysEscopo sysEscopo, final String titulo)
	{
		// With no selected row all visible records are returned. With exactly one, the user is
		// asked: Yes uses that row, No uses all visible records, Cancel returns null. With
		// several, they are used without asking.
		int retorno = JOptionPane.OK_OPTION;
		ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis = sysEscopo.getSysRegistrosVisiveis();
		final int[] selectedRows = jTable.getSelectedRows();

		if (selectedRows.length == 1)
		{
			retorno = JOptionPane.showConfirmDialog(this, "Deseja utilizar somente o registro selecionado?\n\n" + "Responda \"Não\" para utilizar todos os registros filtrados na grade.", titulo, JOptionPane.YES_NO_CANCEL_OPTION);
			if (retorno == JOptionPane.CANCEL_OPTION) return null;
		}

		// The test amounts to at least one selected row with a Yes answer or no question asked;
		// jTable rows index the scope's visible list directly.
		if ((selectedRows.length > 1 || selectedRows.length == 1) && retorno == JOptionPane.OK_OPTION)
		{
			sysRegistrosVisiveis = new ArrayList<SysEscopo.SysRegistroVisivel>(selectedRows.length);

			for (int selectedRow : selectedRows)
			{
				SysEscopo.SysRegistroVisivel sysRegistroVisivel = sysEscopo.getSysRegistrosVisiveis().get(selectedRow);
				sysRegistrosVisiveis.add(sysRegistroVisivel);
			}

			return sysRegistrosVisiveis;
		}
		return sysRegistrosVisiveis;
	}

	private boolean acaoPermitida(final String titulo, final String acao)
	{
		SysEscopo sysEscopo = getSysEscopo();

		// No scope or no connection refuses the action without a message.
		if (sysEscopo == null) return false;

		SysConexao sysConexao = (SysConexao) sysEscopo.getSysConexao();

		if (sysConexao == null) return false;

		String reference = getValidReference();
		String nomeTabela = sysEscopo.getSysTabelaNome();
		/*
		 * Grupos verificados: referência, tabela e All
		 */
		String grupoPermitido1 = reference + "_" + acao;
		String grupoPermitido2 = nomeTabela + "_" + acao;
		String grupoPermitido3 = "All_" + acao;

		// Grants the action to members of any of three groups: reference_acao, table_acao (retried
		// as table acao with a space) and All_acao. Example: acao Print on table Clientes tries
		// Clientes_Print, then Clientes Print, plus All_Print. A group counts as missing when its
		// ID is 0 or less, but only -1 triggers the retry with a space.
		int grupoPermitidoId1 = sysConexao.getUsuarioId(grupoPermitido1);

		int grupoPermitidoId2 = sysConexao.getUsuarioId(grupoPermitido2);

		// Tenta novamente com o nome separado por espaço
		if (grupoPermitidoId2 == -1)
		{
			grupoPermitidoId2 = sysConexao.getUsuarioId(nomeTabela + " " + acao);
		}

		int grupoPermitidoId3 = sysConexao.getUsuarioId(grupoPermitido3);

		// When none of the three groups exists the user gets an error and the action is refused.
		if (grupoPermitidoId1 <= 0 && grupoPermitidoId2 <= 0 && grupoPermitidoId3 <= 0)
		{
			String mensagem = "Não existe um grupo de segurança chamado \"" + grupoPermitido1 + "\"" + " ou \"" + grupoPermitido2 + "\"" + " ou \"" + grupoPermitido3 + "\"\n" + "A existência de um destes grupos de segurança é necessária para permitir essa ação.";

			sendMensagem(LogEvent.TIPO_ERRO, titulo, mensagem);

			return false;
		}

		// Membership in any one group is enough; the message lists all three names with their IDs.
		if (!sysConexao.isMemberOf(grupoPermitidoId1) && !sysConexao.isMemberOf(grupoPermitidoId2) && !sysConexao.isMemberOf(grupoPermitidoId3))
		{
			String mensagem = "O usuário conectado não está presente em um dos grupos de segurança chamado: " + "\n\t" + "\"" + grupoPermitido1 + "(" + grupoPermitidoId1 + ")\"" + "\n\t" + "\"" + grupoPermitido2 + "(" + grupoPermitidoId2 + ")\"" + "\n\t" + "\"" + grupoPermitido3 + "(" + grupoPermitidoId3 + ")\"" + "\n";

			sendMensagem(LogEvent.TIPO_ERRO, titulo, mensagem);

			return false;
		}

		return true;
	}

	@Override
	@ActionExtension
	public void sumarizar()
	{
		sumarizar(getColunaSelecionada());
	}

	@Override
	public void sumarizar(int vCol)
	{
		// vCol follows the colunaSelecionada rule: 0 summarizes the row header's ID column, n
		// above 0 summarizes body view column n-1, and view2Model then gives the scope column.
		if (sysEscopo == null) return;

		JTable jTable = jTableHeader;

		if (vCol > 0)
		{
			jTable = this.jTable;
			vCol--;
		}

		CadastroNavegacaoModel cadastroNavegacaoModel = (CadastroNavegacaoModel) jTable.getModel();

		int mCol = cadastroNavegacaoModel.view2Model(vCol);

		ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis = sysEscopo.getSysRegistrosVisiveis();

		if (sysRegistrosVisiveis == null) return;

		final int[] selectedRows = jTable.getSelectedRows();

		// Two or more selected rows limit the summary to them; a single selected row counts as no
		// selection and every visible record is summarized.
		if (selectedRows.length > 1)
		{
			sysRegistrosVisiveis = new ArrayList<SysEscopo.SysRegistroVisivel>(selectedRows.length);
			for (int selectedRow : selectedRows)
			{
				SysEscopo.SysRegistroVisivel sysRegistroVisivel = sysEscopo.getSysRegistrosVisiveis().get(selectedRow);
				sysRegistrosVisiveis.add(sysRegistroVisivel);
			}
		}

		Sumarizador sumarizador = new Sumarizador(sysEscopo);
		// The map is read by the keys COUNT, SOMA, MEDIA, MENOR, MAIOR and VAZIOS below; a null
		// map ends without a dialog.
		Map<String, Object> valores = sumarizador.sumariza(mCol, sysRegistrosVisiveis);
		if (valores == null) return;

		JPanel jPanel = new JPanel();

		// Two columns per line: a right-aligned caption, then the value.
		jPanel.setLayout(new GridLayout(0, 2, 5, 2));

		Object valor = null;

		valor = valores.get("COUNT");
		registraLinha(jPanel, "Contagem:", valor);

		valor = valores.get("SOMA");
		registraLinha(jPanel, "Soma:", valor);

		valor = valores.get("MEDIA");
		registraLinha(jPanel, "Média:", valor);

		valor = valores.get("MENOR");
		registraLinha(jPanel, "Menor:", valor);

		valor = valores.get("MAIOR");
		registraLinha(jPanel, "Maior:", valor);

		valor = valores.get("VAZIOS");
		registraLinha(jPanel, "Vazios:", valor);

		JOptionPane.showMessageDialog(this, jPanel, "Sumarização", JOptionPane.INFORMATION_MESSAGE);
	}

	private void registraLinha(JPanel jPanel, String label, Object valor)
	{
		// Missing keys add nothing, so the panel shows only the figures the summarizer returned.
		if (valor == null) return;
		JLabel jLabelLabel = new JLabel(label);
		jLabelLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanel.add(jLabelLabel);
		jPanel.add(new JLabel(Conversion.toString(valor)));
	}

	@Override
	@ActionExtension
	public void abreConjuntos()
	{
		// Ignored while the grid is hidden or its scope is not formatted.
		if (!isVisible()) return;

		if (!(getSysEscopo() instanceof SysEscopoFormatado)) return;

		SysEscopoFormatado sysEscopo = (SysEscopoFormatado) getSysEscopo();

		CadastroConjuntos.openCadastroConjuntos(sysEscopo);
	}

	@Override
	@ActionExtension
	public void procurar()
	{
		procurar(getColunaSelecionada());
	}

	// PROCURAR
	@Override
	public void procurar(int col)
	{
		SysTabela sysTabela = getSysEscopo().getSysTabela();

		String nomeColuna = getTitulo(col);
		// Cancelling the input returns before the stored column and term change.
		String termoBuscaValor = JOptionPane.showInputDialog(this, "Coluna: " + nomeColuna, "Procurar por....");
		if (termoBuscaValor == null) return;

		// Column and term are kept on the table so procurarNext and procurarNextUp can repeat the
		// search; col uses the colunaSelecionada rule, 0 meaning the ID column.
		sysTabela.setColunaBuscaValor(col);

		sysTabela.setTermoBuscaValor(termoBuscaValor);

		procurarNext();
	}

	// PROCURAR PRÓXIMO
	@Override
	@ActionExtension
	public void procurarNext()
	{
		// Searches downward from the row after the selection, wrapping to row 0, and selects the
		// first row whose text contains the term ignoring case. Booleans read as S or N and
		// timestamps in the default date-time format. Example: 5 rows with row 3 selected check
		// rows 4, 0, 1, 2, 3 and 4 again, since the loop runs rowCount+1 times.
		SysTabela sysTabela = getSysEscopo().getSysTabela();

		int col = sysTabela.getColunaBuscaValor();

		String termoBuscaValor = sysTabela.getTermoBuscaValor();

		// A null term becomes empty, which matches any non-null cell.
		if (termoBuscaValor == null) termoBuscaValor = "";

		int selectedRow = jTable.getSelectedRow();

		// With no selection the search starts from row 0, so row 1 is checked first and row 0 only
		// after wrapping.
		if (selectedRow < 0) selectedRow = 0;

		int rowCount = jTable.getRowCount();

		int rowIndex = selectedRow;

		String valorStr;

		Object valor;

		for (int cnt = 0; cnt <= rowCount; cnt++)
		{

			rowIndex++;

			if (rowIndex == rowCount)
			{
				rowIndex = 0;
			}

			valor = null;

			if (col == 0)
			{
				valor = jTableHeader.getValueAt(rowIndex, 0);
			}
			else
			{
				valor = jTable.getValueAt(rowIndex, col - 1);
			}

			if (valor == null) continue;

			valorStr = null;

			if (valor instanceof Boolean)
			{
				boolean v = (Boolean) valor;
				if (v)
				{
					valorStr = "S";
				}
				else
				{
					valorStr = "N";
				}
			}
			else
				if (valor instanceof Timestamp)
			{
				Timestamp v = (Timestamp) valor;
				Date date = new Date(v.getTime());
				valorStr = DateFormat.getDateTimeInstance().format(date);
			}
			else
			{
				valorStr = valor.toString();
			}

			// Both sides are lower-cased; a match selects the row and puts focus back on jTable.
			if (valorStr.toLowerCase().indexOf(termoBuscaValor.toLowerCase()) != -1)
			{
				selectRow(rowIndex);

				requestFocusInWindow();

				return;
			}
		}

		JOptionPane.showMessageDialog(this, "Não foi encontrada nenhuma ocorrência de \"" + termoBuscaValor + "\".", "Procura", JOptionPane.ERROR_MESSAGE);
	}

	// PROCURAR ANTERIOR
	@ActionExtension
	public void procurarNextUp()
	{
		// Upward counterpart of procurarNext; cnt grows only for non-null cells that do not match,
		// so rows with null cells do not count toward the rowCount limit.
		SysTabela sysTabela = getSysEscopo().getSysTabela();

		int col = sysTabela.getColunaBuscaValor();

		String termoBuscaValor = sysTabela.getTermoBuscaValor();

		if (termoBuscaValor == null) termoBuscaValor = "";

		int selectedRow = jTable.getSelectedRow();

		if (selectedRow < 0) selectedRow = 0;

		int rowCount = jTable.getRowCount();

		int rowIndex = selectedRow;

		int cnt = 0;

		String valorStr;

		Object valor;

		while (true)
		{

			rowIndex--;

			if (cnt >= rowCount || rowIndex == selectedRow || rowIndex > rowCount)
			{
				JOptionPane.showMessageDialog(this, "Não foi encontrada nenhuma ocorrência de \"" + termoBuscaValor + "\".", "Procura", JOptionPane.ERROR_MESSAGE);
				return;
			}

			if (rowIndex == -1)
			{
				rowIndex = rowCount;
			}

			valor = null;

			if (col == 0)
			{
				valor = jTableHeader.getValueAt(rowIndex, 0);
			}
			else
			{
				valor = jTable.getValueAt(rowIndex, col - 1);
			}

			if (valor == null)
			{
				continue;
			}

			valorStr = null;

			if (valor instanceof Boolean)
			{
				boolean v = (Boolean) valor;
				if (v)
				{
					valorStr = "S";
				}
				else
				{
					valorStr = "N";
				}
			}
			else
				if (valor instanceof Timestamp)
			{
				Timestamp v = (Timestamp) valor;
				Date date = new Date(v.getTime());
				valorStr = DateFormat.getDateTimeInstance().format(date);
			}
			else
			{
				valorStr = valor.toString();
			}

			if (valorStr.toLowerCase().indexOf(termoBuscaValor.toLowerCase()) != -1)
			{
				selectRow(rowIndex);

				requestFocusInWindow();

				return;
			}

			cnt++;
		}
	}

	@Override
	@ActionExtension
	public void sortAsc()
	{
		// Sorts by the title of the column stored by the last click.
		sortAsc(getTitulo(getColunaSelecionada()));
	}

	@Override
	public void sortAsc(String tituloColuna)
	{
		// The current ID is read before sorting and selected again afterwards, so the same record
		// stays selected at its new row.
		int id = getId();
		ordem = tituloColuna + " ASC";

		int col = sysEscopo.getCol(tituloColuna);

		// The title is mapped to the scope's column, and the title ID is forced to column 0.
		if (tituloColuna.equals("ID")) col = 0;

		sysEscopo.sortAsc(col);

		selectSysRegistroId(id);

		// Only column 0 shows its arrow in the corner; body columns get theirs from
		// HeaderRenderer, which compares ordem with each column name, hence the header repaint.
		if (col == 0)
		{
			jLabelCorner.setIcon(SysExecucao.getImagem("sortasc", 16));
		}
		else
		{
			jLabelCorner.setIcon(null);
		}

		jTable.getTableHeader().repaint();
	}

	@Override
	@ActionExtension
	public void sortDesc()
	{
		sortDesc(getTitulo(getColunaSelecionada()));
	}

	@Override
	public void sortDesc(String tituloColuna)
	{
		int id = getId();
		// Mirror of sortAsc with " DESC" in ordem and the descending arrow.
		ordem = tituloColuna + " DESC";
		int col = sysEscopo.getCol(tituloColuna);

		if (tituloColuna.equals("ID")) col = 0;

		sysEscopo.sortDesc(col);

		selectSysRegistroId(id);

		if (col == 0)
		{
			jLabelCorner.setIcon(SysExecucao.getImagem("sortdesc", 16));
		}
		else
		{
			jLabelCorner.setIcon(null);
		}

		jTable.getTableHeader().repaint();
	}

	public void redimensionaColunas()
	{
		// Both selection models are held in adjusting mode while the columns are rebuilt and then
		// set back to jTable's earlier flag; as both tables share one model, the two restores hit
		// the same object.
		boolean isAdjusting = jTable.getSelectionModel().getValueIsAdjusting();
		jTableHeader.getSelectionModel().setValueIsAdjusting(true);
		jTable.getSelectionModel().setValueIsAdjusting(true);

		jTableHeader.createDefaultColumnsFromModel();
		jTable.createDefaultColumnsFromModel();

		CadastroNavegacaoModel cadastroNavegacaoModel = (CadastroNavegacaoModel) jTable.getModel();

		int rowCount = cadastroNavegacaoModel.getRowCount();
		int colCount = cadastroNavegacaoModel.getColumnCount();

		// The ID column gets getNumPixelsColunaId, and each body column its scope width plus 10
		// pixels.
		int numPixelsColunaId = getNumPixelsColunaId();

		TableColumn tableColumnHeader = jTableHeader.getColumnModel().getColumn(0);
		tableColumnHeader.setPreferredWidth(numPixelsColunaId);

		int width = 0;

		// The loop also stops at the column model's count in case it differs from the model's.
		for (int col = 0; col < colCount && col < jTable.getColumnModel().getColumnCount(); col++)
		{
			// Example with the default limit 5: a grid of 8 columns and 20 rows gives width 0 to
			// every column whose default value is not the MULTIPLOS_VALORES marker, while a
			// 4-column grid, or one with a single row, keeps every width. The != test compares
			// references, so only that same string object counts as the marker.
			Object valorPadrao = cadastroNavegacaoModel.getValorPadrao(col);

			// Define a coluna para o tamanho do registro + margem
			width = cadastroNavegacaoModel.getColumnWidth(col) + 10;

			// Coluna sem variação de valores, com mais de uma linha e muitas colunas na grade
			if (valorPadrao != (Object) "MULTIPLOS_VALORES" && rowCount > 1 && colCount > quantColunasToOtmizarVisualizacao)
			{
				// Reduz a largura da coluna
				width = 0;
			}

			// These are preferred widths; with auto-resize off they become the real widths.
			jTable.getColumnModel().getColumn(col).setPreferredWidth(width);
		}

		// Esses dois códigos, somados, forçam o redimensionamento das tabelas para o tamanho das
		// colunas
		jTableHeader.setPreferredSize(null);
		jTable.setPreferredSize(null);

		// The viewport sizes follow the recomputed preferred sizes, so the row header viewport is
		// as wide as the ID column.
		jTableHeader.setPreferredScrollableViewportSize(jTableHeader.getPreferredSize());
		jTable.setPreferredScrollableViewportSize(jTable.getPreferredSize());

		jTableHeader.getSelectionModel().setValueIsAdjusting(isAdjusting);
		jTable.getSelectionModel().setValueIsAdjusting(isAdjusting);
	}

	@Override
	@ActionExtension
	public void avancar()
	{
		// Saves the linked value, then closes the panel; cancelar only closes.
		salvar();
		closePanel();
	}

	@Override
	@ActionExtension
	public void cancelar()
	{
		closePanel();
	}

	@Override
	@ActionExtension
	public void salvar()
	{
		SysValor sysValor = getSysValor();
		if (sysValor == null) return;

		final String titulo = "Salvamento de Valor";

		// A value that is not editable shows its blocking reason as a warning and is not saved.
		if (!sysValor.isEditavel())
		{
			JOptionPane.showMessageDialog(this, sysValor.getMotivoBloqueio(), titulo, JOptionPane.WARNING_MESSAGE);
			return;
		}

		sysValor.saveValor();
	}

	@Override
	@ActionExtension
	public void recuperar()
	{
		SysValor sysValor = getSysValor();
		if (sysValor == null) return;

		// Reloads the linked value, dropping any unsaved change on it.
		sysValor.readValor();
	}

	@Override
	public String toString()
	{
		return "CadastroNavegacao[" + sysEscopo + "]";
	}

	@Override
	public ISelectable[] getISelectableComponents()
	{
		// The scope is the only selectable part this grid reports.
		return new ISelectable[] { getSysEscopo() };
	}

	@Override
	public void wasSelected()
	{
	}

	@Override
	public boolean canClose(ISelectable initialISelectable)
	{
		// Closing is allowed unless the scope refuses; without a scope the grid always closes.
		if (getSysEscopo() != null)
		{
			if (!getSysEscopo().canClose(initialISelectable)) return false;
		}

		return true;
	}

	@Override
	public void wasRequestClose(ISelectable initialISelectable)
	{
		super.wasRequestClose(initialISelectable);

		removeAll();

		// With sysEscopo null, the models' getColumnCount and getRowCount answer 0.
		sysEscopo = null;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// Writes four ints in a fixed order: scope ID, linked scope ID, and the linked field's
		// table ID and field ID, each -1 when absent; readExternal reads them back in the same
		// order.
		int sysEscopoId = -1;
		if (sysEscopo != null) sysEscopoId = sysEscopo.getId();
		out.writeInt(sysEscopoId);

		int sysEscopoSysValorId = -1;
		if (sysEscopoSysValor != null) sysEscopoSysValorId = sysEscopoSysValor.getId();
		out.writeInt(sysEscopoSysValorId);

		int sysTabelaSysValorId = -1;
		int sysCampoSysValorId = -1;
		if (sysCampoSysValor != null)
		{
			sysTabelaSysValorId = sysCampoSysValor.getSysTabelaID();
			sysCampoSysValorId = sysCampoSysValor.getCampoId();
		}

		out.writeInt(sysTabelaSysValorId);
		out.writeInt(sysCampoSysValorId);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// All four ints are read before any early return, so the stream position is the same
		// whatever was written.
		int sysEscopoId = in.readInt();
		int sysEscopoSysValorId = in.readInt();
		int sysTabelaSysValorId = in.readInt();
		int sysCampoSysValorId = in.readInt();

		if (sysEscopoId == -1) return;

		SysEscopo sysEscopo = SysEscopo.getSysEscopo(sysEscopoId);

		// If no scope is found for the ID, setSysEscopo ignores the null and the grid stays empty.
		setSysEscopo(sysEscopo);

		// The link is restored through vinculaSysValor only when all three link IDs are present
		// and the linked scope can still be found.
		if (sysEscopoSysValorId == -1 || sysTabelaSysValorId == -1 || sysCampoSysValorId == -1) return;

		SysEscopoFormatado sysEscopoSysValor = (SysEscopoFormatado) SysEscopo.getSysEscopo(sysEscopoSysValorId);

		if (sysEscopoSysValor == null) return;

		SysConexao sysConexao = (SysConexao) sysEscopoSysValor.getSysConexao();

		SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, sysTabelaSysValorId);

		SysCampoFormatado sysCampoSysValor = sysTabela.getSysCampo(sysCampoSysValorId);

		vinculaSysValor(sysCampoSysValor, sysEscopoSysValor);
	}

	/**
	 * Paints each cell itself: getTableCellRendererComponent stores the cell's text, colors, font
	 * and alignment in fields, and paintComponent draws from them; one instance serves many cells
	 * in turn, so the fields describe only the cell last prepared.
	 */
	class CellRenderer extends JComponent implements TableCellRenderer
	{
		private static final long	serialVersionUID	= 1L;
		/**
		 * Even rows on white are darkened to 90% in each channel: 255 becomes 229, which stripes
		 * the grid.
		 */
		private static final double	FACTOR	= 0.9d;
		private int					row;
		private int					col;
		private CadastroNavegacaoModel	cadastroNavegacaoModel;
		Class<?>					colClass;
		SysEscopo.SysRegistroVisivel	sysRegistroVisivel;
		private String				texto;
		private boolean				isCarregado;
		private boolean				isBody;
		private int					horizontalAlignment;

		public CellRenderer()
		{
			super();
			setOpaque(true);

			JLabel jLabel = new JLabel();

			// Takes the default label font so cells look like labels.
			setFont(jLabel.getFont());

			setBorder(new EmptyBorder(1, 3, 1, 1));
		}

		@Override
		public Component getTableCellRendererComponent(JTable jTable, Object valor, boolean isSelected, boolean hasFocus, int row, int col)
		{
			this.row = row;
			this.col = col;
			cadastroNavegacaoModel = (CadastroNavegacaoModel) jTable.getModel();
			colClass = cadastroNavegacaoModel.getColumnClass(col);
			sysRegistroVisivel = cadastroNavegacaoModel.getSysRegistroVisivel(row);

			// With no visible record for the row, the fields are set and returned early;
			// paintComponent skips all drawing while sysRegistroVisivel is null.
			if (sysRegistroVisivel == null)
			{
				texto = "<ERRO>";
				setBackground(Color.white);
				horizontalAlignment = SwingConstants.CENTER;
				return this;
			}

			SysRegistro sysRegistro = sysRegistroVisivel.getSysRegistro();

			int usuarioId = sysRegistro.getSysConexao().getUsuarioId();

			int usBloqId = sysRegistro.getUsBloqID(0);

			isCarregado = sysRegistro.isCarregado(Boolean.valueOf(false));

			isBody = cadastroNavegacaoModel.isBody();

			texto = Conversion.toString(valor);

			// In the row header, process root records get a mark after the ID: " *" when changed,
			// " >" when loaded and getUsBloqID matches the connected user's ID, " #" when loaded
			// otherwise; the tests run in that order, so a changed record always shows *.
			if (!isBody && sysRegistro.isRaizProcesso())
			{
				if (sysRegistro.isAlterado())
				{
					texto += " *";
				}
				else
					if (isCarregado && usuarioId == usBloqId)
				{
					texto += " >";
				}
				else
					if (isCarregado)
				{
					texto += " #";
				}
			}

			Color corTexto = null;
			// The record's own background color is used when it has one, white otherwise.
			Color corFundo = sysRegistroVisivel.getBackgroundColor();

			if (corFundo == null) corFundo = Color.WHITE;

			if (isSelected)
			{
				// Selected cells use a fixed highlight color with white text.
				corFundo = new Color(0x3366FF);
				corTexto = Color.WHITE;
			}
			else
				if ((row & 1) == 0 && corFundo == Color.WHITE)
			{
				corFundo = new Color(Math.max((int) (corFundo.getRed() * FACTOR), 0), Math.max((int) (corFundo.getGreen() * FACTOR), 0), Math.max((int) (corFundo.getBlue() * FACTOR), 0));
			}

			setBackground(corFundo);
			// Unselected cells get a null foreground; getForeground then falls back to the parent
			// component's foreground when paintComponent reads it.
			setForeground(corTexto);

			// Unselected body cells take the row's STYLEFONT style and everything else is bold;
			// deriveFont replaces the style of the current font, so styles do not pile up between
			// cells.
			if (isBody && !isSelected)
			{
				setFont(getFont().deriveFont(cadastroNavegacaoModel.getStyleFont(row)));
			}
			else
			{
				setFont(getFont().deriveFont(Font.BOLD));
			}

			// Row header is right-aligned; in the body numbers go right, while text, dates,
			// booleans and any other class go left.
			if (!isBody)
			{
				horizontalAlignment = SwingConstants.RIGHT;
			}
			else
				if (colClass == String.class)
			{
				horizontalAlignment = SwingConstants.LEFT;
			}
			else
					if (colClass == Timestamp.class)
			{
				horizontalAlignment = SwingConstants.LEFT;
			}
			else
						if (colClass == BigDecimal.class)
			{
				horizontalAlignment = SwingConstants.RIGHT;
			}
			else
							if (colClass == Double.class)
			{
				horizontalAlignment = SwingConstants.RIGHT;
			}
			else
								if (colClass == Float.class)
			{
				horizontalAlignment = SwingConstants.RIGHT;
			}
			else
									if (colClass == Integer.class)
			{
				horizontalAlignment = SwingConstants.RIGHT;
			}
			else
										if (colClass == Long.class)
			{
				horizontalAlignment = SwingConstants.RIGHT;
			}
			else
											if (colClass == Boolean.class)
			{
				horizontalAlignment = SwingConstants.LEFT;
			}
			else
			{
				horizontalAlignment = SwingConstants.LEFT;
			}

			return this;
		}

		@Override
		public int getWidth()
		{
			return super.getWidth();
		}

		@Override
		protected void paintComponent(Graphics graphics)
		{
			if (sysRegistroVisivel == null) return;

			FontMetrics fm = getFontMetrics(getFont());

			// assume x, y, or label's bounds are not relevant
			Rectangle viewR = new Rectangle();

			Insets insets = getInsets();

			viewR.x = insets.left;

			viewR.y = insets.top;

			viewR.width = getWidth() - (insets.left + insets.right);

			viewR.height = getHeight() - (insets.top + insets.bottom);

			Rectangle iconR = new Rectangle();

			Rectangle textR = new Rectangle();

			// layoutCompoundLabel places the text, with no icon, inside the area within the
			// insets; the baseline is textR.y plus the font ascent.
			SwingUtilities.layoutCompoundLabel(fm, texto, null, SwingConstants.CENTER, horizontalAlignment, SwingConstants.CENTER, SwingConstants.TRAILING, viewR, iconR, textR, 4);

			graphics.setColor(Color.BLACK);

			// Each tree level takes 14 pixels, and its guides run through the slot's middle at x +
			// 7.
			int treeWidth = 14;

			{
				graphics.setColor(getBackground());
				// The whole cell is filled with the background before any guide or text is drawn.
				graphics.fillRect(0, 0, getWidth(), getHeight());
				graphics.setColor(getForeground());
			}

			if (!isBody)
			{
				int x = 0;

				int i = 0;

				// The record itself is expected as the last path entry, since every other entry
				// reads the one after it with path.get(i + 1).
				ArrayList<SysEscopo.SysRegistroVisivel> path = sysRegistroVisivel.getPath();

				SysEscopo.SysRegistroVisivel sysRegistroVisivelJ;

				for (SysEscopo.SysRegistroVisivel sysRegistroVisivelI : path)
				{
					Boolean isExpandido = sysRegistroVisivelI.isExpandido();

					int x1 = x + treeWidth / 2;
					int y1 = getHeight() / 2;

					// On the record's own slot: [-] when expanded, [+] when collapsed, and for a
					// null flag below the first level a horizontal line across the slot.
					if (sysRegistroVisivel == sysRegistroVisivelI)
					{
						if (isExpandido == null)
						{
							// linha fora da raiz
							if (i > 0) graphics.drawLine(x, y1, x + treeWidth, y1);
						}
						else
							if (isExpandido == true)
						{
							// caracter para encolher
							graphics.drawString("[-]", x, textR.y + fm.getAscent());
						}
						else
						{
							// caracter para expandir
							graphics.drawString("[+]", x, textR.y + fm.getAscent());
						}
					}
					else
					{
						// For an ancestor slot the next entry decides the guide: if it is this
						// record, a horizontal stub plus half a vertical line when it is the last
						// sibling or a full one otherwise; if it is a deeper ancestor, a full
						// vertical line only when that ancestor is not the last sibling.
						sysRegistroVisivelJ = path.get(i + 1);

						if (sysRegistroVisivel == sysRegistroVisivelJ)
						{
							// Linha horizontal
							graphics.drawLine(x1, y1, x + treeWidth, y1);

							if (sysRegistroVisivelJ.isLast())
							{
								// Linha vertical 1/2
								graphics.drawLine(x1, 0, x1, y1);
							}
							else
							{
								// Linha vertical inteira
								graphics.drawLine(x1, 0, x1, getHeight());
							}

						}
						else
							if (!sysRegistroVisivelJ.isLast())
						{
							// Linha vertical
							graphics.drawLine(x1, 0, x1, getHeight());
						}
					}

					x += treeWidth;

					i++;
				}
			}

			// The text sits where the layout placed it in the whole cell; in the row header it is
			// right-aligned, so it normally ends clear of the tree guides on the left.
			graphics.drawString(texto, textR.x, textR.y + fm.getAscent());

		}

	}

	/**
	 * Draws column headers as raised-bevel labels with a sort arrow on the column whose name plus
	 * " ASC" or " DESC" equals ordem.
	 */
	class HeaderRenderer extends JLabel implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public HeaderRenderer()
		{
			super();
			setOpaque(true);
		}

		@Override
		public Component getTableCellRendererComponent(JTable jTable, Object nome, boolean isSelected, boolean hasFocus, int row, int column)
		{
			CadastroNavegacaoModel cadastroNavegacaoModel = (CadastroNavegacaoModel) jTable.getModel();
			Class<?> colClass = cadastroNavegacaoModel.getColumnClass(column);
			boolean isBody = cadastroNavegacaoModel.isBody();

			setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

			String ordem = getOrdem();

			if (ordem == null) ordem = "";

			if (!isBody)
			{
				setText("ID");
			}
			else
			{
				setText((String) nome);
			}

			// Example: ordem "Cliente DESC" puts the descending arrow on the Cliente column only;
			// the match is exact and case-sensitive.
			if (ordem.compareTo((String) nome + " ASC") == 0)
			{
				setIcon(SysExecucao.getImagem("sortasc", 16));
			}
			else
				if (ordem.compareTo((String) nome + " DESC") == 0)
			{
				setIcon(SysExecucao.getImagem("sortdesc", 16));
			}
			else
			{
				setIcon(null);
			}

			// Unlike CellRenderer, Double and Long headers fall to the left-aligned default here.
			if (!isBody)
			{
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
			else
				if (colClass == String.class)
			{
				setHorizontalAlignment(SwingConstants.LEFT);
			}
			else
					if (colClass == Timestamp.class)
			{
				setHorizontalAlignment(SwingConstants.LEFT);
			}
			else
						if (colClass == BigDecimal.class)
			{
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
			else
							if (colClass == Float.class)
			{
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
			else
									if (colClass == Integer.class)
			{
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
			else
			{
				setHorizontalAlignment(SwingConstants.LEFT);
			}

			return this;
		}
	}

	@TestMethod(value = "Testa obtenção de IDs selecionados em uma relação de registros.")
	public static void testaCadastroNavegacaoGetIds()
	{
		SysConexao sysConexao = SysConexao.getSysConexao();

		// Manual check: opens the picker on client records and shows either Cancelado or the
		// chosen IDs.
		Integer ids[] = getIds(sysConexao, null, "Clientes", "Clientes", "Cliente_ID, Cliente", "Clientes", "CliVendedorID=?", new Object[] { 10, 20 }, "Cliente", "Relação de Clientes", "Escolha os Clientes");

		if (ids == null)
		{
			JOptionPane.showMessageDialog(null, "Cancelado");
		}
		else
		{
			JOptionPane.showMessageDialog(null, "Selecionado os códigos: " + Conversion.toLista(ids));
		}
	}

	@TestMethod(value = "Testa abertura de grade de navegação com árvore como cabeçalho de linhas.")
	public static void testaCadastroNavegacaoTree()
	{
		SysConexao sysConexao = SysConexao.getSysConexao();
		// Manual check: opens a formatted scope on MensAssuntos with a SysFiltroAll filter in a
		// panel, exercising the tree drawing in the row header.
		SysEscopoFormatado sysEscopo = new SysEscopoFormatado(sysConexao, 0, "MensAssuntos", "0=0");
		sysEscopo.setSysFiltro(new SysFiltroAll());
		CadastroNavegacao cadastroNavegacao = new CadastroNavegacaoGrade(sysEscopo);
		cadastroNavegacao.showPanel();

	}

	/**
	 * Adapts the outer grid's scope to a table model; one instance with isBody false feeds the row
	 * header and one with isBody true feeds the body, both reading
	 * CadastroNavegacaoGrade.this.sysEscopo at each call.
	 */
	public class CadastroNavegacaoModel extends AbstractTableModel implements SysEscopo.SysEscopoListener
	{
		private static final long	serialVersionUID	= 1L;
		private boolean	isBody	= true;

		public CadastroNavegacaoModel()
		{
			this(true);
		}

		public CadastroNavegacaoModel(boolean isBody)
		{
			this.isBody = isBody;

			// Registers on the scope current at construction, so the outer field must already be
			// set, as setSysEscopo ensures.
			sysEscopo.addSysEscopoListener(this);
		}

		@Override
		public synchronized void sysEscopoChanged(SysEscopo.SysEscopoEvent sysEscopoEvent)
		{
			// Turns scope events into table-model events. Moves, reorders, adds and record-less
			// removals count only from this grid's own scope, while invalidations and updates
			// count from any scope the model hears. Most branches then reselect the current row,
			// since a whole-table change makes JTable clear its selection.
			SysEscopo.SysEscopoEventType sysEscopoEventType = sysEscopoEvent.getSysEscopoEventType();

			TableModelEvent tableModelEvent;

			if (sysEscopoEvent.getSource() == CadastroNavegacaoGrade.this.sysEscopo && sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTROS_MOVED)
			{
				// new TableModelEvent(this) covers all rows, so the whole table redraws.
				tableModelEvent = new TableModelEvent(this);

				fireTableChanged(tableModelEvent);
			}
			else
				if (sysEscopoEvent.getSource() == CadastroNavegacaoGrade.this.sysEscopo && sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSESCOPO_REORDER)
			{
				tableModelEvent = new TableModelEvent(this);

				fireTableChanged(tableModelEvent);

				CadastroNavegacaoGrade.this.selectRow();
			}
			else
					if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_INVALIDATED)
			{

				SysRegistro sysRegistro = sysEscopoEvent.getSysRegistro();

				// With a record only its row is refreshed; without one the whole table is.
				if (sysRegistro == null)
				{
					tableModelEvent = new TableModelEvent(this);
					fireTableChanged(tableModelEvent);
				}
				else
				{
					int row = CadastroNavegacaoGrade.this.sysEscopo.getSysRegistroRow(sysRegistro);
					fireTableRowsUpdated(row, row);
				}

				CadastroNavegacaoGrade.this.selectRow();
			}
			else
						if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTROS_INVALIDATED)
			{
				// A structure change alone would not rebuild the columns with auto creation off,
				// so redimensionaColunas follows it.
				fireTableStructureChanged();
				CadastroNavegacaoGrade.this.redimensionaColunas();
				CadastroNavegacaoGrade.this.selectRow();
			}
			else
							if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTROSVISIVEIS_INVALIDATED)
			{
				tableModelEvent = new TableModelEvent(this);

				fireTableChanged(tableModelEvent);

				CadastroNavegacaoGrade.this.selectRow();
			}
			else
								if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_UPDATED)
			{
				// Only the updated record's row is redrawn before reselecting.
				int row = CadastroNavegacaoGrade.this.sysEscopo.getSysRegistroRow(sysEscopoEvent.getSysRegistro());
				fireTableRowsUpdated(row, row);
				CadastroNavegacaoGrade.this.selectRow();
			}
			else
									if (sysEscopoEvent.getSource() == CadastroNavegacaoGrade.this.sysEscopo && sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_ADDED)
			{
				SysRegistro sysRegistro = sysEscopoEvent.getSysRegistro();
				// A named record is inserted as a single row; without one the whole data set is
				// refreshed.
				if (sysRegistro != null)
				{
					int row = CadastroNavegacaoGrade.this.sysEscopo.getSysRegistroRow(sysRegistro);
					fireTableRowsInserted(row, row);
				}
				else
				{
					fireTableDataChanged();
				}
				CadastroNavegacaoGrade.this.selectRow();
			}
			else
										if (sysEscopoEvent.getSource() == CadastroNavegacaoGrade.this.sysEscopo && sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_REMOVED)
			{
				// Only a removal without a specific record triggers a refresh here.
				if (sysEscopoEvent.getSysRegistro() == null)
				{
					tableModelEvent = new TableModelEvent(this);
					fireTableChanged(tableModelEvent);
					CadastroNavegacaoGrade.this.selectRow();
				}
			}
		}

		public boolean isBody()
		{
			return isBody;
		}

		@Override
		public int getColumnCount()
		{
			// Row header: one column. Body: all meta columns minus one, minus each of the color,
			// font-style and parent columns present. Example: 9 meta columns with color and parent
			// columns but no font style give 9 - 1 - 2 = 6.
			if (CadastroNavegacaoGrade.this.sysEscopo == null) return 0;

			if (CadastroNavegacaoGrade.this.sysEscopo.getMetaColunas() == null) return 0;

			int nCol;

			if (!isBody) return 1;

			nCol = CadastroNavegacaoGrade.this.sysEscopo.getMetaColunas().size() - 1;

			if (CadastroNavegacaoGrade.this.sysEscopo.getColColor() >= 0) nCol--;

			if (CadastroNavegacaoGrade.this.sysEscopo.getColStyleFont() >= 0) nCol--;

			if (CadastroNavegacaoGrade.this.sysEscopo.getColPaiId() >= 0) nCol--;

			return nCol;
		}

		@Override
		public int getRowCount()
		{
			if (CadastroNavegacaoGrade.this.sysEscopo == null) return 0;

			ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis = CadastroNavegacaoGrade.this.sysEscopo.getSysRegistrosVisiveis();

			// Row count is the size of the scope's visible list, so collapsed tree rows are not
			// counted.
			if (sysRegistrosVisiveis == null) return 0;

			return sysRegistrosVisiveis.size();
		}

		@Override
		public String getColumnName(int col)
		{
			// Titles come from the scope column after view2Model mapping.
			col = view2Model(col);
			return CadastroNavegacaoGrade.this.sysEscopo.getTitulo(col);
		}

		public Boolean isExpandido(int row)
		{
			SysEscopo.SysRegistroVisivel sysRegistroVisivel = CadastroNavegacaoGrade.this.sysEscopo.getSysRegistroVisivelAtRow(row);

			// Null when the row has no visible record.
			if (sysRegistroVisivel == null) return null;

			return CadastroNavegacaoGrade.this.sysEscopo.isExpandido(sysRegistroVisivel.getId());
		}

		public void expandeContraiNode(int row)
		{
			SysEscopo.SysRegistroVisivel sysRegistroVisivel = CadastroNavegacaoGrade.this.sysEscopo.getSysRegistroVisivelAtRow(row);

			// Flips the node's flag in the scope by record ID and then invalidates the visible
			// list, so the tree rows are rebuilt; rows with a null flag are left alone.
			if (sysRegistroVisivel == null) return;

			Boolean isExpandido = sysRegistroVisivel.isExpandido();

			if (isExpandido == null) return;

			CadastroNavegacaoGrade.this.sysEscopo.setExpandido(sysRegistroVisivel.getId(), !isExpandido);

			CadastroNavegacaoGrade.this.sysEscopo.invalidaSysRegistrosVisiveis();
		}

		public int getColumnWidth(int col)
		{
			col = view2Model(col);
			// Scope width in characters, computed with SysRuntime.numCharsMaxColunas, times pixels
			// per character. Example: 12 characters at 7 pixels give 84, and redimensionaColunas
			// adds 10 for 94.
			return CadastroNavegacaoGrade.this.sysEscopo.getColWidth(col, SysRuntime.numCharsMaxColunas) * SysRuntime.numPixelsByChar;
		}

		public Object getValorPadrao(int col)
		{
			col = view2Model(col);
			return CadastroNavegacaoGrade.this.sysEscopo.getValorPadrao(col);
		}

		@Override
		public Object getValueAt(int row, int col)
		{
			col = view2Model(col);
			// Rows go to the scope unchanged; only the column is mapped.
			return CadastroNavegacaoGrade.this.sysEscopo.getObjectAtRowCol(row, col);
		}

		public int getStyleFont(int row)
		{
			// Estilo de fonte definido pelo STYLEFONT do registro

			if (CadastroNavegacaoGrade.this.sysEscopo == null) return Font.PLAIN;

			SysEscopo.SysRegistroVisivel sysRegistroVisivel = CadastroNavegacaoGrade.this.sysEscopo.getSysRegistroVisivelAtRow(row);

			if (sysRegistroVisivel == null) return Font.PLAIN;

			return sysRegistroVisivel.getStyleFont();
		}

		public SysEscopo.SysRegistroVisivel getSysRegistroVisivel(int row)
		{
			if (CadastroNavegacaoGrade.this.sysEscopo == null) return null;

			return CadastroNavegacaoGrade.this.sysEscopo.getSysRegistroVisivelAtRow(row);
		}

		@Override
		public Class<?> getColumnClass(int col)
		{
			col = view2Model(col);
			Class<?> classe = CadastroNavegacaoGrade.this.sysEscopo.getClasse(col);
			// A null class becomes Object, so the Object renderer handles the column.
			if (classe == null) classe = Object.class;
			return classe;
		}

		@Override
		public boolean isCellEditable(int row, int col)
		{
			// The grid is never edited in place.
			return false;
		}

		/**
		 * Converte o índice da coluna visível para o índice no escopo, pulando as colunas internas
		 * (ID, cor, estilo da fonte e pai).
		 */
		public int view2Model(int vCol)
		{
			int idCol = CadastroNavegacaoGrade.this.sysEscopo.getIDCol();

			// A missing ID column is treated as column 0.
			if (idCol < 0) idCol = 0;

			// The row header maps every view index to the ID column.
			if (!isBody) return idCol;

			int[] cols = new int[] { idCol, CadastroNavegacaoGrade.this.sysEscopo.getColColor(), CadastroNavegacaoGrade.this.sysEscopo.getColStyleFont(), CadastroNavegacaoGrade.this.sysEscopo.getColPaiId() };
			// Sorted ascending so an earlier shift can carry the index past a later internal
			// column; each internal index at or below the running index pushes it one to the
			// right. Example: ID at 0, color at 3, the rest -1: view 0 maps to 1, view 2 goes to 3
			// then 4.
			Arrays.sort(cols);

			int mCol = vCol;

			for (int iCol : cols)
			{
				if (iCol != -1)
				{
					if (mCol >= iCol) mCol++;
				}
			}

			return mCol;
		}
	}
}
