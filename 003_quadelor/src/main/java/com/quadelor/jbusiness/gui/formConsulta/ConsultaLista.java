/*
 * Shows the records of a query scope (SysEscopoConsulta) as a scrollable grid and lets the user
 * find, sort, filter, summarize and export them, mostly from the keyboard. Two JTables share one
 * selection model: jTableHeader is the row header holding only the ID column and its tree lines,
 * and jTable holds the remaining visible columns. Both read the scope through ConsultaListaModel,
 * which turns scope events into table events and reselects the scope's current row. A selection
 * change in the grid reaches the scope only after a Timer delay, so quick key moves collapse into
 * one update. Most actions use sysEscopo without a null check, so setSysEscopo (or readExternal)
 * must have bound a scope first.
 */
package com.quadelor.jbusiness.gui.formConsulta;

import com.quadelor.Conversion;
import com.quadelor.Debug;
import com.quadelor.ISelectable;
import com.quadelor.SelectionManager;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.WorkplaceTabbedPane;
import com.quadelor.jbusiness.gui.formCadastro.Cadastro;
import com.quadelor.jbusiness.gui.formFiltro.Filtro;
import com.quadelor.jbusiness.gui.formRelatorio.Relatorio;
import com.quadelor.jbusiness.gui.panels.EditCheckBox;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.ExportadorDados;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.SysExecucao;
import com.quadelor.sys.escopo.Sumarizador;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoConsulta;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.tabela.SysTabela;
import com.quadelor.sys.tabela.SysTabelaConsulta;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysRegistro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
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
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Componente de consulta de registros em grade e facilidade de seleção por meio do teclado acionando scrollToSelectedRow
 * 
 */
public class ConsultaLista extends Panel
		implements SysEscopo.SysEscopoListener, MouseListener, ComponentListener {
	private static final long serialVersionUID = 1L;
	private JTextField jTextField; // Campo de busca
	private JLabel textoAjudaBusca; // Texto de ajuda do campo de busca: ctrl+q
	private JLabel textoAjudaBox; // Texto de ajuda do componente EditCheckBox: ctrl+p
	/**
	 * Scope that supplies rows, columns and the current record. It is null until setSysEscopo
	 * receives a non-null value, and both table models listen to it.
	 */
	private SysEscopoConsulta sysEscopo;
	private JPanel panelSelecao;
	private EditCheckBox editCheckBox; // Opção de busca parcial
	/**
	 * Holds a scope column index, as passed to sysEscopo.getObjectAtRowCol, not a jTable index; -1
	 * means no search column yet. Code that reads jTable subtracts one because jTable has no ID
	 * column.
	 */
	private int colBusca = -1; // Índice da coluna de busca
	private JLabel jLabelCorner;
	/**
	 * One-column row header table showing the record ID and the tree lines; its model always maps
	 * to the scope's ID column.
	 */
	private final JTable jTableHeader = new JTable();
	private final JTable jTable = new JTable();
	private final JScrollPane jScrollPane = new JScrollPane();
	/**
	 * Last sort as "<column title> ASC" or "<column title> DESC". The click handlers compare
	 * against it to toggle direction, and HeaderRenderer uses it to pick the arrow icon.
	 */
	private String ordem;
	/**
	 * Custom order field read from CTPOrdenacao. While it is set, setOrdemPadrao does not sort and
	 * ctrl+r (ordenacao) drops the column sort.
	 */
	private String campoOrdem;
	/**
	 * Grid column index where 0 is the ID column and n > 0 is jTable view column n - 1; getTitulo,
	 * sumarizar and procurar all use this numbering.
	 */
	private transient int colunaSelecionada;
	private transient JPopupMenu jPopupMenuGrade, jPopupMenuColunas, jPopupMenuRegistros;
	private transient Cadastro cadastroRegistro;
	/**
	 * Shared by every instance; the constructor only copies it into the checkbox, and matches
	 * reads the checkbox, not this field.
	 */
	private static boolean isBuscaParcial = false; // Define modo de busca exata ou parcial
	/**
	 * Pending delayed push of the grid selection to the scope; selecionaRegistro replaces it on
	 * every final selection change.
	 */
	private Timer timer;
	/**
	 * Delay in milliseconds shared by all instances; getTempoAtualizaConsulta treats negatives as
	 * 0.
	 */
	private static int tempoAtualizaConsulta = 500; // 500 ms
	/**
	 * Set by buscaRegistro so that the selection change it causes does not overwrite the typed
	 * search term with the cell value.
	 */
	private boolean bLocalizando = false;
	/**
	 * True while SelecionaRegistroTask is pushing the selection into the scope; a task that finds
	 * it true reschedules instead of running.
	 */
	private boolean bAtualizando = false;
	/**
	 * Set whenever selecionaRegistro creates a timer. The running task clears it before selecting
	 * in the scope, so afterwards it tells whether a newer timer exists that must not be
	 * cancelled.
	 */
	private boolean timerRedefinido = false;

	/**
	 * Builds the panel without a scope; one must be bound later through setSysEscopo or
	 * readExternal.
	 */
	public ConsultaLista() {
		this(null);
	}

	/**
	 * initComponents must run before initAcoes, because the popup menus and the search field that
	 * get the actions are created there. A null scope is ignored by setSysEscopo.
	 */
	public ConsultaLista(SysEscopoConsulta sysEscopoConsulta) {
		initComponents();
		initAcoes();
		editCheckBox.setOptionsSet(new boolean[] { isBuscaParcial }); // Carrega o status da última seleção
		setSysEscopo(sysEscopoConsulta);
	}

	public int getColunaBusca() {
		return colBusca;
	}

	/**
	 * Resets colBusca to -1 and then reads, for this query table's ID, the default search column
	 * and the order field from CFOPsTPs. Each value is read only if its column exists in that
	 * table. campoOrdem is replaced only by a non-empty value, so an earlier one survives an empty
	 * setting. The method needs a bound scope.
	 */
	public void setColunaBusca() {
		colBusca = -1;
		SysConexao sysConexao = SysConexao.getSysConexao();
		Integer cfopTPiD = sysEscopo.getSysTabelaConsultaId(); // Id da tabela de consulta
		if (sysConexao.campoExiste("CFOPsTPs", "CTColBuscaPadrao")) {
			Integer colBuscaId = sysConexao.readInt("CTColBuscaPadrao", "CFOPsTPs",
					"CFOPsTP_ID=" + cfopTPiD);
			if (colBuscaId != null)
				this.colBusca = colBuscaId;
		}
		if (sysConexao.campoExiste("CFOPsTPs", "CTPOrdenacao")) {
			String campoOrdem = sysConexao.readString("CTPOrdenacao", "CFOPsTPs", "CFOPsTP_ID=" + cfopTPiD);
			if (campoOrdem != null && !campoOrdem.isEmpty())
				this.campoOrdem = campoOrdem;
		}
	}

	@Override
	public void initComponents() {
		BorderLayout layout = new BorderLayout();
		this.setLayout(layout);
		textoAjudaBox = new JLabel("   ctrl+p");
		textoAjudaBusca = new JLabel("ctrl+q");
		jTextField = new JTextField();
		panelSelecao = new JPanel();
		editCheckBox = new EditCheckBox();
		jPopupMenuGrade = new JPopupMenu(SysDicionario.getDicionarioTermo("menuGrade"));
		jPopupMenuRegistros = new JPopupMenu(SysDicionario.getDicionarioTermo("menuRegistros"));
		jPopupMenuColunas = new JPopupMenu(SysDicionario.getDicionarioTermo("menuColunas"));
		jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.setFocusable(false);
		jLabelCorner = new JLabel(SysDicionario.getDicionarioTermo("colunaId"));
		jLabelCorner.setOpaque(true);
		jLabelCorner.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		jLabelCorner.addMouseListener(this);
		jTableHeader.setDefaultRenderer(Integer.class, new CellRenderer());
		jTableHeader.setPreferredSize(null);
		jTableHeader.setShowGrid(false);
		jTableHeader.addFocusListener(this);
		jTableHeader.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jTableHeader.addMouseListener(this);
		jTable.getTableHeader().setDefaultRenderer(new HeaderRenderer());
		jTable.setDefaultRenderer(Integer.class, new CellRenderer());
		jTable.setDefaultRenderer(Object.class, new CellRenderer());
		jTable.setDefaultRenderer(Double.class, new CellRenderer());
		jTable.setDefaultRenderer(Float.class, new CellRenderer());
		jTable.setDefaultRenderer(Timestamp.class, new CellRenderer());
		jTable.setDefaultRenderer(BigDecimal.class, new CellRenderer());
		jTable.setDefaultRenderer(Boolean.class, new CellRenderer());
		jTable.setPreferredSize(null);
		jTable.setShowGrid(false);
		jTable.setShowHorizontalLines(false);
		jTable.addFocusListener(this);
		jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jTable.getTableHeader().addMouseListener(this);

		// Giving both tables the same model keeps a row selected in both at once. Only final
		// changes (not while dragging) go to selecionaRegistro.
		ListSelectionModel consultaListaSelectionModel = jTable.getSelectionModel();
		consultaListaSelectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		consultaListaSelectionModel.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent listSelectionEvent) {
				if (!listSelectionEvent.getValueIsAdjusting()) {
					selecionaRegistro();
				}
			}
		});
		jTableHeader.setSelectionModel(consultaListaSelectionModel);
		jTable.setSelectionModel(consultaListaSelectionModel);

		// Up and Down in the search field move the grid selection one row while focus stays in the
		// field. For example, Up on row 0 gives -1 and is ignored. With nothing selected the row
		// is -1, so Down selects row 0 and Up gives -2 and does nothing.
		jTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				if ((evt.getKeyCode() != KeyEvent.VK_UP) && (evt.getKeyCode() != KeyEvent.VK_DOWN)) {
					return;
				}
				if (sysEscopo == null) {
					return;
				}
				int row = jTable.getSelectedRow();
				if (evt.getKeyCode() == KeyEvent.VK_UP) {
					row--;
				} else if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
					row++;
				}
				if (row < 0 || row >= jTable.getRowCount()) {
					return;
				}
				selectRow(row);
			}
		});
		// Selecting all text on focus lets the next typed term replace the previous one.
		jTextField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent evt) {
				jTextField.selectAll();
			}
		});
		jTextField.setToolTipText("CTRL + Q para passar o foco para este campo de busca.");

		String[] opcoes = { "Parcial" };
		editCheckBox.setPermiteFoco(false);
		editCheckBox.setOptions(opcoes);
		editCheckBox.setToolTipText("Deixa marcado para selecionar busca parcial.");

		this.addComponentListener(this);
		// RELATIVE then REMAINDER puts two components on each row. The 0.03/0.97 weights give
		// almost all extra width to the second column, which holds the ctrl+q label and the search
		// field.
		GridBagConstraints cont_GBC = new GridBagConstraints();
		GridBagLayout layout_GBC = new GridBagLayout();
		panelSelecao.setLayout(layout_GBC);
		cont_GBC.anchor = GridBagConstraints.NORTH;
		cont_GBC.fill = GridBagConstraints.BOTH;
		cont_GBC.gridwidth = GridBagConstraints.RELATIVE;
		cont_GBC.weightx = 0.03;
		panelSelecao.add(textoAjudaBox, cont_GBC);
		cont_GBC.weightx = 0.97;
		cont_GBC.gridwidth = GridBagConstraints.REMAINDER;
		panelSelecao.add(textoAjudaBusca, cont_GBC);
		cont_GBC.gridwidth = GridBagConstraints.RELATIVE;
		cont_GBC.weightx = 0.03;
		panelSelecao.add(editCheckBox, cont_GBC);
		cont_GBC.weightx = 0.97;
		cont_GBC.gridwidth = GridBagConstraints.REMAINDER;
		panelSelecao.add(jTextField, cont_GBC);
		jScrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, jLabelCorner);
		jScrollPane.setViewportView(jTable);
		jScrollPane.setRowHeaderView(jTableHeader);
		this.add(panelSelecao, BorderLayout.NORTH);
		this.add(jScrollPane, BorderLayout.CENTER);
	}

	/**
	 * Binds the scope. colBusca is resolved only while it is still -1: first from the CFOPsTPs
	 * default, then from the scope's name column. Two models are created, the ID-only header model
	 * and the body model, and both, plus this panel, are registered as scope listeners. When a
	 * search column is found, the grid is sorted by it and focus moves to the search field.
	 */
	public void setSysEscopo(SysEscopoConsulta sysEscopo) {
		if (sysEscopo == null)
			return;
		this.sysEscopo = sysEscopo;
		if (colBusca == -1) {
			setColunaBusca();
			if (colBusca == -1) {
				colBusca = sysEscopo.getNomeCol();
			}
		}
		// The names carry the scope's text so the components of different panels can be told
		// apart.
		jTable.setName("jTable@" + sysEscopo.toString());
		jLabelCorner.setName("jLabelCorner@" + sysEscopo.toString());
		jPopupMenuColunas.setName("jPopupMenuColunas@" + sysEscopo.toString());
		jTableHeader.setModel(new ConsultaListaModel(sysEscopo, false));
		jTable.setModel(new ConsultaListaModel(sysEscopo));
		sysEscopo.addSysEscopoListener(this);
		redimensionaColunas();
		if (colBusca != -1) {
			setOrdemPadrao();
		}
	}

	@Override
	public void sysEscopoChanged(SysEscopo.SysEscopoEvent sysEscopoEvent) {
		// Only events from this panel's own scope are handled. SELECTED moves the grid to the scope's
		// current row. CLOSE asks the enclosing tab pane to close this panel and does nothing when the
		// panel is not inside one.
		SysEscopo.SysEscopoEventType sysEscopoEventType = sysEscopoEvent.getSysEscopoEventType();
		if (sysEscopoEvent.getSource() == getSysEscopo() && sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_SELECTED) {
			selectRow();
		} else if (sysEscopoEvent.getSource() == getSysEscopo()
				&& sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSESCOPO_CLOSE) {
			WorkplaceTabbedPane wTabbedPane = WorkplaceTabbedPane.findWorkplaceTabbedPaneOfComponent(this);
			if (wTabbedPane == null)
				return;
			wTabbedPane.wasRequestClose(this);
		}
	}

	public SysEscopoConsulta getSysEscopo() {
		return sysEscopo;
	}

	/**
	 * Exposes the bound scope as the only selectable item of this panel.
	 */
	@Override
	public ISelectable[] getISelectableComponents() {
		return new ISelectable[] { getSysEscopo() };
	}

	public JTable getJTable() {
		return jTable;
	}

	/**
	 * Reports the query table name, or "<INDEFINIDO>" before a scope is bound.
	 */
	@Override
	public String getName() {
		String name = "";
		if (getSysEscopo() == null) {
			return "<INDEFINIDO>";
		}
		name = getSysEscopo().getSysTabelaConsultaNome();
		return name;
	}

	/**
	 * The lists name the actions for each popup: grade for the corner label, registros for the ID
	 * column and colunas for the column headers, matching mouseReleased. The key bindings work
	 * while focus is inside the panel, anywhere in the window (column selection and moving focus
	 * to the search field), and in the search field itself (running the search).
	 */
	@Override
	protected void initAcoes() {
		Acoes.setupAcao(this);
		Acoes.buildJPopupMenu(this, jPopupMenuGrade, new String[] { "actionSortAsc", "actionSortDesc",
				"actionProcurar", "actionEditarFiltro", "actionFiltroReaplicar", "actionExportaXml", "actionExportaXls",
				"actionImprimirRegistros", "actionGraficarRegistros" });
		Acoes.buildJPopupMenu(this, jPopupMenuRegistros,
				new String[] { "actionAbreLigacao", "actionAbreAnexo", "actionAbreRegistro" });
		Acoes.buildJPopupMenu(this, jPopupMenuColunas,
				new String[] { "actionSortAsc", "actionSortDesc", "actionProcurar", "actionSumarizar" });

		Acoes.buildKeyBinding(this, this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
				new String[] { "actionSelecionaColuna", "actionSortAsc", "actionSortDesc", "actionProcurar",
						"actionProcurarNext", "actionSumarizar", "actionAbreLigacao", "actionAbreAnexo",
						"actionEditarFiltro", "actionFiltroReaplicar", "actionImprimirRegistros", "actionBuscaRegistro",
						"actionGraficarRegistros", "actionMoveNextRecord", "actionMovePrevRecord" });

		Acoes.buildKeyBinding(this, this, JComponent.WHEN_IN_FOCUSED_WINDOW,
				new String[] { "actionSelecionaColuna", "actionEnviaFocoCampoBusca" });

		Acoes.buildKeyBinding(this, jTextField, JComponent.WHEN_FOCUSED, new String[] { "actionBuscaRegistro" });
	}

	/**
	 * Moves the scope to its next record; the grid follows through the SYSREGISTRO_SELECTED event
	 * handled in sysEscopoChanged.
	 */
	@ActionExtension
	public void moveNextRecord() {
		sysEscopo.nextSysRegistro();
	}

	@ActionExtension
	public void movePrevRecord() {
		sysEscopo.prevSysRegistro();
	}

	public void setOrdem(String Ordem) {
		this.ordem = Ordem;
	}

	public String getOrdem() {
		return ordem;
	}

	public void setColunaSelecionada(int coluna) {
		colunaSelecionada = coluna;
	}

	public int getColunaSelecionada() {
		return colunaSelecionada;
	}

	// 0 é a coluna de ID, as demais são as colunas da grade
	public String getTitulo(int col) {
		if (col == 0)
			return jTableHeader.getColumnName(0);
		return jTable.getColumnName(col - 1);
	}

	public static void setTempoAtualizaConsulta(int t) {
		tempoAtualizaConsulta = t;
	}

	/**
	 * Stores the clamped value back, so a negative setting becomes 0 for good.
	 */
	private static int getTempoAtualizaConsulta() {
		if (tempoAtualizaConsulta < 0)
			tempoAtualizaConsulta = 0;
		return tempoAtualizaConsulta;
	}

	/**
	 * Debounces grid selection: each call discards the pending timer and schedules a new
	 * SelecionaRegistroTask. With the default 500 ms, holding Down pushes only the last row to the
	 * scope. It also copies the selected row's search-column value into the search field, using
	 * jTable column colBusca - 1 (for example 3 gives 2), or column 0 when colBusca is 0 or -1.
	 */
	private void selecionaRegistro() {
		/*
		 * Postergação da execução para permitir ações de maior prioridade alternadas a partir do teclado enquanto a
		 * grade tenta sincronizar
		 */
		if (timer != null) { // Cancela o timer
			// purge removes the cancelled task from the old timer's queue before the reference is
			// replaced.
			timer.cancel();
			timer.purge();
		}
		// Tells a task that is already running that a newer timer exists, so it must not cancel
		// it.
		timerRedefinido = true;
		timer = new Timer();
		timer.schedule(new SelecionaRegistroTask(), getTempoAtualizaConsulta());
		if (!bLocalizando) {
			Object s = jTable.getValueAt(jTable.getSelectedRow(), colBusca > 0 ? colBusca - 1 : 0);
			if (s != null)
				jTextField.setText(s.toString());
		}
		// The flag applies to one selection change only.
		bLocalizando = false;
	}

	/**
	 * Selects the record by ID in the scope, then moves the grid to the scope's row for it.
	 */
	public void selectSysRegistroId(int id) {
		getSysEscopo().selectSysRegistroId(id);
		selectRow();
	}

	public void selectRow() {
		selectRow(getSysEscopo().getSysRegistroRow());
	}

	/**
	 * Rows outside the grid are ignored. The selection is set only when it differs, because each
	 * change fires the listener and restarts the timer.
	 */
	public void selectRow(int row) {
		if (row < 0 || row >= jTable.getRowCount()) {
			return;
		}
		if (row != jTable.getSelectedRow()) {
			jTable.setRowSelectionInterval(row, row);
		}
		if (row != jTableHeader.getSelectedRow()) {
			jTableHeader.setRowSelectionInterval(row, row);
		}
		scrollToSelectedRow();
	}

	/**
	 * Scrolls to the selected row's first body cell.
	 */
	public void scrollToSelectedRow() {
		Rectangle cellRect = jTable.getCellRect(jTable.getSelectedRow(), 0, false);
		if (cellRect != null) {
			jTable.scrollRectToVisible(cellRect);
		}
	}

	/**
	 * Returns the ID of the selected row, or 0 when nothing is selected or the ID cell is null;
	 * the ID cell must hold an Integer.
	 */
	public int getId() {
		return getId(jTableHeader.getSelectedRow());
	}

	public int getId(int row) {
		if (row >= 0) {
			Object id = jTableHeader.getValueAt(row, 0);
			if (id != null) {
				return (Integer) id;
			}
		}
		return 0;
	}

	/**
	 * Maps each selected row to its record and skips rows without a visible record. The HashSet
	 * drops duplicates and keeps no row order.
	 */
	public Set<SysRegistro> getSysRegistrosSelecionados() {
		Set<SysRegistro> sysRegistros = new HashSet<>(jTableHeader.getSelectedRowCount());
		for (int row : jTableHeader.getSelectedRows()) {
			SysEscopo.SysRegistroVisivel sysRegistroVisivel = sysEscopo.getSysRegistroVisivelAtRow(row);
			if (sysRegistroVisivel != null)
				sysRegistros.add(sysRegistroVisivel.getSysRegistro());
		}
		return sysRegistros;
	}

	/**
	 * IDs come back in the set's iteration order, not grid order.
	 */
	public Integer[] getIds() {
		Set<SysRegistro> sysRegistrosSelecionados = getSysRegistrosSelecionados();
		Integer[] ids = new Integer[sysRegistrosSelecionados.size()];
		int i = 0;
		for (SysRegistro sysRegistro : sysRegistrosSelecionados) {
			Integer id = (Integer) sysRegistro.getId();
			ids[i++] = id;
		}
		return ids;
	}

	/**
	 * The array has one slot per selected row; slots whose name column is null stay null.
	 */
	public String[] getNomes() {
		String[] nomes = new String[jTable.getSelectedRowCount()]; // Coletar o nome do registro selecionado
		for (int i = 0; i < jTable.getSelectedRowCount(); i++) {
			Object nome = sysEscopo.getObjectAtRowCol(jTable.getSelectedRows()[i], sysEscopo.getNomeCol());
			if (nome != null)
				nomes[i] = (String) nome;
		}
		return nomes;
	}

	public static boolean isBuscaParcial() {
		return isBuscaParcial;
	}

	public static void setBuscaParcial(boolean buscaParcial) {
		ConsultaLista.isBuscaParcial = buscaParcial;
	}

	/**
	 * Searches the search column for the term, starting after the selected row (or at row 0 when
	 * nothing is selected) and wrapping once. For example, with 5 rows and row 3 selected it
	 * checks 4, then wraps and checks 0, 1, 2 and 3, and shows the message after row 3. With
	 * nothing selected it checks 0 to 4 and then row 0 again before giving up.
	 */
	@ActionExtension
	public void buscaRegistro() {
		if (sysEscopo == null)
			return;
		if (colBusca == -1) {
			String titulo = "Busca Registro";
			String mensagem = "Para fazer uma busca, escolha a coluna atrav\u00e9s de uma ordena\u00e7\u00e3o.";
			JOptionPane.showMessageDialog(this, mensagem, titulo, JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Keeps the selection change caused by selectRow from writing the cell value over the
		// typed term.
		bLocalizando = true;
		int row = jTable.getSelectedRow(); // Ponto de início
		if (row == -1) {
			row = 0; // Ponto de início caso nehum esteja selecionado
		}
		int rowCount = jTable.getRowCount(); // Ponto final
		int rowI = row; // Índice do registro que está sendo analizado
		if (jTable.getSelectedRow() >= 0) {
			rowI++; // Avança um registro caso um já esteja selecionado
		}
		boolean sair = false;
		Object valor = null;
		while (true) {
			// Reaching the end wraps to row 0 and arms sair, so the loop stops the next time it
			// reaches the start row.
			if (rowI >= rowCount) {
				rowI = 0;
				sair = true;
			}
			valor = sysEscopo.getObjectAtRowCol(rowI, colBusca);
			if (valor != null && matches(valor.toString(), jTextField.getText())) {
				selectRow(rowI);
				break;
			}
			// This check comes after the match test, so after the wrap the start row is still
			// tested once before the search reports failure.
			if (rowI == row && sair) {
				String titulo = "Busca Registro";
				String mensagem = "Nenhuma ocorr\u00eancia encontrada para a busca abaixo:\r\n" + jTextField.getText();
				JOptionPane.showMessageDialog(this, mensagem, titulo, JOptionPane.WARNING_MESSAGE);
				break;
			}
			rowI++;
		}
		setFocoCampoBusca();
	}

	public void setFocoCampoBusca() {
		jTextField.requestFocusInWindow();
		jTextField.selectAll();
	}

	/**
	 * Case-insensitive match. Without '%', it is a prefix match. With '%', each '%' becomes ".*",
	 * and ".*" is appended unless the term already ends in '%'. For example, "ab%cd" becomes
	 * "ab.*cd.*". All other characters, regex ones included, are matched literally.
	 */
	private boolean matches(String valor, String busca) {
		// Line breaks are removed so multi-line text values match as one line.
		valor = valor.toLowerCase().replace("\r", "").replace("\n", ""); // remove \r\n of TextArea
		busca = busca.toLowerCase();
		// In partial mode the leading % turns the prefix match into a contains match: "ab" becomes
		// "%ab", whose regex matches ".*ab.*".
		if (editCheckBox.getOptionsSet()[0]) { // ativa busca parcial
			busca = "%" + busca;
		}
		// An empty term matches every value here, because every string starts with "".
		if (busca.indexOf("%") == -1) {
			return valor.startsWith(busca);
		} else {
			// Quoting the whole term and then reopening the quote around each % keeps every other
			// character literal. For example "%ab" becomes "\Q\E.*\Qab\E", and then ".*" is
			// appended.
			String regex = Pattern.quote(busca);
			regex = regex.replace("%", "\\E.*\\Q");
			if (!busca.endsWith("%")) {
				regex += ".*";
			}
			return valor.matches(regex);
		}
	}

	@ActionExtension
	public void editarFiltro() {
		SysEscopoConsulta sysEscopo = getSysEscopo();
		if (sysEscopo == null) {
			return;
		}
		Filtro filtro = new Filtro(sysEscopo);
		filtro.showDialog(this);
		SysFiltro sysFiltro = filtro.getSysFiltro();
		if (sysFiltro == null) {
			return;
		}
		sysEscopo.setSysFiltro(sysFiltro);
		sysEscopo.invalidaSysRegistros();
	}

	@ActionExtension
	public void filtroReaplicar() {
		// Invalidates the records again with the current filter unchanged.
		this.getSysEscopo().invalidaSysRegistros();
	}

	@ActionExtension
	public void imprimirRegistros() {
		Debug.debug(new Throwable(), this.toString());
	}

	@ActionExtension
	public void graficarRegistros() {
		Debug.debug(new Throwable(), this.toString());
	}

	/**
	 * Dynamic reports need a SysEscopoFormatado; any other scope gets an information message
	 * instead.
	 */
	@ActionExtension
	public void relatorioDinamico() {
		SysEscopo sysEscopo = getSysEscopo();
		if (!(sysEscopo instanceof SysEscopoFormatado)) {
			JOptionPane.showMessageDialog(this, "Grade de navega\u00e7\u00e3o sem escopo formatado!",
					"Relat\u00f3rio din\u00e2mico", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		Relatorio.executaRelatorioDinamico((SysEscopoFormatado) sysEscopo);
	}

	/**
	 * Asks which records to export (a null answer means cancel) and builds the XML document before
	 * asking for a file. A failure to get the canonical path prints the stack trace and aborts.
	 * The ".xml" suffix is added when the path does not already end in it, ignoring case. The
	 * dialog's filter itself only lists names ending in lowercase ".xml".
	 */
	@ActionExtension
	public void exportaXml() {
		String titulo = "Exporta\u00e7\u00e3o Dados XML";
		SysEscopo sysEscopo = getSysEscopo();
		ExportadorDados exportadorDados = new ExportadorDados(sysEscopo);
		ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis = getSysRegistrosVisiveis(sysEscopo, titulo);
		if (sysRegistrosVisiveis == null) {
			return;
		}
		exportadorDados.populaDocumentoDom(sysRegistrosVisiveis);

		JFileChooser jFileChooser = new JFileChooser(SysRuntime.getPathUsuario());
		jFileChooser.setDialogTitle(titulo);
		jFileChooser.setApproveButtonText("Salvar");
		FileFilter fileFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(".xml");
			}

			@Override
			public String getDescription() {
				return "Arquivos XML";
			}
		};
		jFileChooser.setFileFilter(fileFilter);
		if (jFileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File file = jFileChooser.getSelectedFile();
		if (file == null)
			return;
		String path = null;
		try {
			path = file.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (path == null)
			return;
		if (!path.toLowerCase().endsWith(".xml")) {
			file = new File(path + ".xml");
		}
		exportadorDados.writeDocumentToFile(file);
		JOptionPane.showMessageDialog(this, "As informa\u00e7\u00f5es foram salvas em \"" + file.getName() + "\"!",
				titulo, JOptionPane.INFORMATION_MESSAGE);
	}

	@ActionExtension
	public void setOrdemPadrao() {
		SelectionManager.select(this); // Seleciona este componente
		setColunaSelecionada(colBusca);
		String tituloColuna = getTitulo(getColunaSelecionada());
		if (campoOrdem == null || campoOrdem.isEmpty()) {
			String ordem = getOrdem();
			if (ordem != null && ordem.equals(tituloColuna + " ASC")) {
				sortDesc(tituloColuna);
			} else {
				sortAsc(tituloColuna);
			}
		}
		setFocoCampoBusca();
	}

	/**
	 * Same flow as exportaXml, except the sheet is built before the file dialog. Both the
	 * conversion and the save report failure with an error message and stop.
	 */
	@ActionExtension
	public void exportaXls() {
		String titulo = "Exporta\u00e7\u00e3o p/planilha Excel";
		SysEscopo sysEscopo = getSysEscopo();
		ExportadorDados exportadorDados = new ExportadorDados(sysEscopo);
		ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis = getSysRegistrosVisiveis(sysEscopo, titulo);
		if (sysRegistrosVisiveis == null) {
			return;
		}
		if (!exportadorDados.geraPlanilhaExcell(sysRegistrosVisiveis)) {
			JOptionPane.showMessageDialog(this, "N\u00e3o foi poss\u00edvel converter os dados para o excel!", titulo,
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		JFileChooser jFileChooser = new JFileChooser(SysRuntime.getPathUsuario());
		jFileChooser.setDialogTitle(titulo);
		jFileChooser.setApproveButtonText("Salvar");
		FileFilter fileFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(".xls");
			}

			@Override
			public String getDescription() {
				return "Planilhas Excell";
			}
		};
		jFileChooser.setFileFilter(fileFilter);
		if (jFileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File file = jFileChooser.getSelectedFile();
		if (file == null)
			return;
		String path = null;
		try {
			path = file.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (path == null)
			return;
		if (!path.toLowerCase().endsWith(".xls")) {
			file = new File(path + ".xls");
		}
		if (!exportadorDados.salvaPlanilha(file)) {
			JOptionPane.showMessageDialog(this,
					"N\u00e3o foi poss\u00edvel salvar as informa\u00e7\u00f5es no arquivo \"" + file.getName()
							+ "\"!", titulo, JOptionPane.ERROR_MESSAGE);
			return;
		}

		JOptionPane.showMessageDialog(this, "As informa\u00e7\u00f5es foram salvas em \"" + file.getName() + "\"!",
				titulo, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Chooses the records to export. With exactly one row selected the user is asked: Yes gives
	 * only that row, No gives every visible row and Cancel gives null. With no rows selected,
	 * every visible row is returned without asking.
	 */
	private ArrayList<SysEscopo.SysRegistroVisivel> getSysRegistrosVisiveis(SysEscopo sysEscopo, String titulo) {
		int retorno = 0;
		ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis = sysEscopo.getSysRegistrosVisiveis();
		int[] selectedRows = jTable.getSelectedRows();
		// Pergunta ao usuário acerca da exportação dos dados
		if (selectedRows.length == 1) { // Somente um registro
			retorno = JOptionPane.showConfirmDialog(this,
					"Deseja utilizar somente o registro selecionado?"
							+ "\n\nResponda \"N\u00e3o\" para utilizar todos os registros filtrados na grade.",
					titulo, JOptionPane.YES_NO_CANCEL_OPTION);
			if (retorno == JOptionPane.CANCEL_OPTION) {
				return null;
			}
		}
		if ((selectedRows.length > 1 || selectedRows.length == 1) && retorno == JOptionPane.YES_OPTION) {
			sysRegistrosVisiveis = new ArrayList<>(selectedRows.length);
			for (int selectedRow : selectedRows) {
				// Grid rows index the visible list directly, because the model shows one row per
				// visible record.
				SysEscopo.SysRegistroVisivel sysRegistroVisivel = sysEscopo.getSysRegistrosVisiveis().get(selectedRow);
				sysRegistrosVisiveis.add(sysRegistroVisivel);
			}
			return sysRegistrosVisiveis;
		}
		return sysRegistrosVisiveis;
	}

	@ActionExtension
	public void sumarizar() {
		sumarizar(getColunaSelecionada());
	}

	/**
	 * Column 0 means the ID column, so the header table is used; n > 0 means jTable column n - 1.
	 * view2Model then turns it into a scope column, for example 3 becomes jTable column 2 and then
	 * the model index past any hidden columns. Several selected rows limit the summary to them,
	 * while one or none summarizes all visible rows. A null result from Sumarizador shows nothing.
	 */
	public void sumarizar(int vCol) {
		if (sysEscopo == null) {
			return;
		}
		JTable jTable = this.jTableHeader;
		if (vCol > 0) {
			jTable = this.jTable;
			vCol--; // Descontar a coluna id
		}
		ConsultaListaModel consultaListaModel = (ConsultaListaModel) jTable.getModel();
		int mCol = consultaListaModel.view2Model(vCol);
		ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis = sysEscopo.getSysRegistrosVisiveis();
		if (sysRegistrosVisiveis == null) {
			return;
		}
		int[] selectedRows = jTable.getSelectedRows();
		if (selectedRows.length > 1) { // Sumariza somente as linhas selecionadas
			sysRegistrosVisiveis = new ArrayList<>(selectedRows.length);
			for (int selectedRow : selectedRows) {
				SysEscopo.SysRegistroVisivel sysRegistroVisivel = sysEscopo.getSysRegistrosVisiveis().get(selectedRow);
				sysRegistrosVisiveis.add(sysRegistroVisivel);
			}
		}
		Sumarizador sumarizador = new Sumarizador(sysEscopo);
		Map<String, Object> valores = sumarizador.sumariza(mCol, sysRegistrosVisiveis);
		if (valores == null) {
			return;
		}
		JPanel jPanel = new JPanel();
		// Zero rows with two columns lets the grid grow one label/value row per statistic.
		jPanel.setLayout(new GridLayout(0, 2, 5, 2));
		Object valor = null;
		valor = valores.get("COUNT");
		registraLinha(jPanel, "Contagem:", valor);
		valor = valores.get("SOMA");
		registraLinha(jPanel, "Soma:", valor);
		valor = valores.get("MEDIA");
		registraLinha(jPanel, "M\u00e9dia:", valor);
		valor = valores.get("MENOR");
		registraLinha(jPanel, "Menor:", valor);
		valor = valores.get("MAIOR");
		registraLinha(jPanel, "Maior:", valor);
		valor = valores.get("VAZIOS");
		registraLinha(jPanel, "Vazios:", valor);
		JOptionPane.showMessageDialog(this, jPanel, "Sumariza\u00e7\u00e3o", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Statistics missing from the map are left out of the dialog instead of showing an empty line.
	 */
	private void registraLinha(JPanel jPanel, String label, Object valor) {
		if (valor == null)
			return;
		JLabel jLabelLabel = new JLabel(label);
		jLabelLabel.setHorizontalAlignment(JLabel.RIGHT);
		jPanel.add(jLabelLabel);
		jPanel.add(new JLabel(Conversion.toString(valor)));
	}

	@ActionExtension
	public void enviaFocoCampoBusca() {
		setFocoCampoBusca();
	}

	/**
	 * Bound keys arrive through the action command. Ctrl+Q, ctrl+R and ctrl+P arrive as the
	 * control characters checked below; any other key's character is taken as a grid column number
	 * (0 is ID) and sorts that column. For example "2" sorts jTable column 1, ascending, or
	 * descending when it was already ascending. The selected row's search value is then copied to
	 * the search field.
	 */
	@ActionExtension
	public void selecionaColuna(ActionEvent actionEvent) {
		char c = actionEvent.getActionCommand().charAt(0);
		String tecla = actionEvent.getActionCommand();
		if (tecla.equals("\u0011")) { // ctrl+q
			setFocoCampoBusca();
			return;
		} else if (tecla.equals("\u0012")) { // ctrl+r
			ordenacao();
			return;
		} else if (tecla.equals("\u0010")) { // ctrl+p
			if (editCheckBox.getOptionsSet()[0]) {
				// new boolean[1] holds false, so this clears the partial-search option.
				editCheckBox.setOptionsSet(new boolean[1]);
			} else if (!editCheckBox.getOptionsSet()[0]) {
				editCheckBox.setOptionsSet(new boolean[] { true });
			}
			editCheckBox.revalidate();
			return;
		}
		int col = Conversion.toInt("" + c);
		SelectionManager.select(this); // Seleciona este componente
		setColunaSelecionada(col);
		String tituloColuna = getTitulo(getColunaSelecionada());
		String ordem = getOrdem();
		if (ordem != null && ordem.equals(tituloColuna + " ASC")) {
			sortDesc(tituloColuna);
		} else {
			sortAsc(tituloColuna);
		}
		Object s = jTable.getValueAt(jTable.getSelectedRow(), colBusca > 0 ? colBusca - 1 : 0);
		if (s != null)
			jTextField.setText(s.toString());
		setFocoCampoBusca();
	}

	/**
	 * Opens the current record's link through Cadastro; it does nothing while the panel is hidden.
	 */
	@ActionExtension
	public void abreLigacao() {
		if (!this.isVisible()) {
			return;
		}
		if (!(getSysEscopo() instanceof SysEscopoConsulta)) {
			return;
		}
		SysEscopoConsulta sysEscopo = getSysEscopo();
		Cadastro.abreLigacao(sysEscopo, this);
	}

	/**
	 * Shows the attachments menu at the panel's top-left corner and focuses it, so its letter
	 * accelerators work at once.
	 */
	@ActionExtension
	public void abreAnexo() {
		if (!this.isVisible()) {
			return;
		}
		SysEscopoConsulta sysEscopo = getSysEscopo();
		JPopupMenu jMenuAnexos = getJPopupMenuAnexos(sysEscopo);
		jMenuAnexos.show(this, 0, 0);
		jMenuAnexos.requestFocus();
	}

	/**
	 * Builds one menu item per attachment link of the current record's table, or of the scope's
	 * table when no record is current. Accelerators go a, b, c and so on in link order, and each
	 * item opens the link's Cadastro and hides the menu.
	 */
	public static JPopupMenu getJPopupMenuAnexos(SysEscopoConsulta sysEscopo) {
		SysRegistro sysRegistro = sysEscopo.getSysRegistro();
		SysTabelaFormatada sysTabela = sysEscopo.getSysTabela();
		if (sysRegistro != null)
			sysTabela = (SysTabelaFormatada) sysRegistro.getSysTabela();
		char atalho = 'a';
		JPopupMenu jPopupMenu = new JPopupMenu(SysDicionario.getDicionarioTermo("menuAnexos"));
		for (final SysTabela.SysLigacao sysLigacao : sysTabela.getAnexos()) {
			AbstractAction actionAbreLigacao = new AbstractAction(sysLigacao.getNomeLigacao()) {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					Cadastro.openCadastro(sysLigacao, sysEscopo, null, null);
					jPopupMenu.setVisible(false);
				}
			};
			actionAbreLigacao.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(atalho));
			jPopupMenu.add(actionAbreLigacao);
			atalho++;
		}
		return jPopupMenu;
	}

	/**
	 * Reuses the cached Cadastro while its scope is still set. Otherwise it builds a formatted
	 * scope on the same table with condition "0=0", linked to this panel's scope through the
	 * table's primary key, invalidates it, and caches a new Cadastro over it.
	 */
	public Cadastro getCadastroRegistro() {
		if (cadastroRegistro != null && cadastroRegistro.getSysEscopo() != null) {
			return cadastroRegistro;
		}
		SysTabelaFormatada sysTabela = getSysEscopo().getSysTabela();
		SysEscopoFormatado sysEscopo = new SysEscopoFormatado(sysTabela, "0=0", null);
		String campoRemoto = sysTabela.getNomePriKey();
		sysEscopo.addSysVinculo(getSysEscopo(), campoRemoto, null);
		sysEscopo.invalidaSysRegistros();
		cadastroRegistro = new Cadastro(sysEscopo);
		return cadastroRegistro;
	}

	@ActionExtension
	public void abreRegistro() {
		Cadastro cadastroRegistro = getCadastroRegistro();
		cadastroRegistro.showPanel();
	}

	@ActionExtension
	public void procurar() {
		procurar(getColunaSelecionada());
	}

	/**
	 * Asks for a term for a grid column (0 is ID). Cancelling returns null and keeps the previous
	 * term. The column and term are stored on the query table, so procurarNext can repeat the
	 * search later.
	 */
	public void procurar(int col) {
		SysTabelaConsulta sysTabela = getSysEscopo().getSysTabelaConsulta();
		String nomeColuna = getTitulo(col);
		String termoBuscaValor = JOptionPane.showInputDialog(this, "Coluna: " + nomeColuna, "Procurar por....");
		if (termoBuscaValor == null) {
			return;
		}
		sysTabela.setColunaBuscaValor(col);
		sysTabela.setTermoBuscaValor(termoBuscaValor);
		procurarNext();
	}

	/**
	 * Looks for the stored term as a case-insensitive substring, starting after the selected row
	 * and wrapping. The loop tests rowCount + 1 rows before giving up: with 3 rows and row 1
	 * selected it tests 2, 0, 1 and 2. With nothing selected it starts at row 1, so row 0 is
	 * reached only after wrapping. Booleans compare as "S" or "N", and timestamps in the default
	 * date-time format.
	 */
	@ActionExtension
	public void procurarNext() {
		SysTabelaConsulta sysTabela = getSysEscopo().getSysTabelaConsulta();
		int col = sysTabela.getColunaBuscaValor();
		String termoBuscaValor = sysTabela.getTermoBuscaValor();
		if (termoBuscaValor == null) {
			return;
		}
		jTable.requestFocusInWindow();
		int selectedRow = jTable.getSelectedRow();
		if (selectedRow < 0)
			selectedRow = 0;
		int rowCount = jTable.getRowCount();
		int rowIndex = selectedRow;
		Object valor = null;
		String valorStr = null;
		int cnt = 0;
		while (true) {
			rowIndex++;
			if (cnt > rowCount) {
				JOptionPane.showMessageDialog(this, "N\u00e3o foi encontrada nenhuma ocorr\u00eancia de \""
						+ termoBuscaValor + "\".", "Procura", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (rowIndex == rowCount) {
				rowIndex = 0;
			}
			valor = null;
			if (col == 0) {
				valor = jTableHeader.getValueAt(rowIndex, 0);
			} else {
				valor = jTable.getValueAt(rowIndex, col - 1);
			}
			// Null cells still count toward the limit, so a grid full of nulls ends with the
			// message.
			if (valor == null) {
				cnt++;
				continue;
			}
			valorStr = null;
			if (valor instanceof Boolean) {
				boolean v = (Boolean) valor;
				if (v) {
					valorStr = "S";
				} else {
					valorStr = "N";
				}
			} else if (valor instanceof Timestamp) {
				Timestamp v = (Timestamp) valor;
				Date date = new Date(v.getTime());
				valorStr = DateFormat.getDateTimeInstance().format(date);
			} else {
				valorStr = valor.toString();
			}
			if (valorStr.toLowerCase().indexOf(termoBuscaValor.toLowerCase()) != -1) {
				selectRow(rowIndex);
				requestFocusInWindow();
				return;
			}
			cnt++;
		}
	}

	/**
	 * Bound to ctrl+r. Acts only when a custom order field is configured: it clears the column
	 * sort, rereads the configuration, resets the scope's sorted column to -1 and invalidates its
	 * records.
	 */
	private void ordenacao() {
		if (campoOrdem != null) { // Somente para o campo ordem personalizável
			setOrdem(null);
			setColunaBusca();
			sysEscopo.setColOrdenada(-1);
			sysEscopo.invalidaSysRegistros();
			jLabelCorner.setIcon(null);
		}
	}

	@ActionExtension
	public void sortAsc() {
		sortAsc(getTitulo(getColunaSelecionada()));
	}

	/**
	 * Saves the selected ID before sorting and selects it again afterwards, so the same record
	 * stays selected after the reorder. The title maps to a scope column, with "ID" forced to 0,
	 * and that column also becomes the search column. ordem is set before the header repaint, so
	 * HeaderRenderer draws the new arrow; an ID sort shows its arrow on the corner label instead.
	 */
	public void sortAsc(String tituloColuna) {
		int id = getId();
		ordem = tituloColuna + " ASC";
		int col = sysEscopo.getCol(tituloColuna);
		if (tituloColuna.equals("ID")) // Acertar para ordenação por este campo
			col = 0;
		sysEscopo.sortAsc(col); // Ordenar ascendente pela coluna
		colBusca = col;
		selectSysRegistroId(id); // Devolver para colocar a ordenação no id selecionado
		if (col == 0) {
			jLabelCorner.setIcon(SysExecucao.getImagem("sortasc", 16));
		} else {
			jLabelCorner.setIcon(null);
		}
		jTable.getTableHeader().repaint();
	}

	@ActionExtension
	public void sortDesc() {
		sortDesc(getTitulo(getColunaSelecionada()));
	}

	/**
	 * Mirror of sortAsc(String), sorting descending and showing the descending icon for an ID
	 * sort.
	 */
	public void sortDesc(String tituloColuna) { // Busca sempre pelo nome da coluna
		int id = getId(); // Salva o id selecionado
		ordem = tituloColuna + " DESC";
		int col = sysEscopo.getCol(tituloColuna);
		if (tituloColuna.equals("ID")) // Acertar para ordenação por este campo
			col = 0;
		sysEscopo.sortDesc(col); // Ordenar descendente pela coluna
		colBusca = col;
		selectSysRegistroId(id); // Devolver para colocar a ordenação no id selecionado
		if (col == 0) {
			jLabelCorner.setIcon(SysExecucao.getImagem("sortdesc", 16));
		} else {
			jLabelCorner.setIcon(null);
		}
		jTable.getTableHeader().repaint();
	}

	/**
	 * Applies each column's width from the model. Both selection models are marked as adjusting
	 * while sizes change, so the selection listener ignores events fired meanwhile, and then the
	 * previous flag is restored. Preferred sizes are reset to null so they are recomputed before
	 * being used as viewport sizes.
	 */
	public void redimensionaColunas() {
		boolean isAdjusting = jTable.getSelectionModel().getValueIsAdjusting();
		jTableHeader.getSelectionModel().setValueIsAdjusting(true);
		jTable.getSelectionModel().setValueIsAdjusting(true);
		ConsultaListaModel consultaListaModel = (ConsultaListaModel) jTable.getModel();
		int width = 0;
		for (int i = 0; i < jTable.getColumnModel().getColumnCount(); i++) {
			width = consultaListaModel.getColumnWidth(i);
			jTable.getColumnModel().getColumn(i).setPreferredWidth(width);
		}
		jTableHeader.setPreferredSize(null);
		jTable.setPreferredSize(null);
		jTableHeader.setPreferredScrollableViewportSize(jTableHeader.getPreferredSize());
		jTable.setPreferredScrollableViewportSize(jTable.getPreferredSize());
		jTableHeader.getSelectionModel().setValueIsAdjusting(isAdjusting);
		jTable.getSelectionModel().setValueIsAdjusting(isAdjusting);
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * Only this panel's own resize counts; it keeps the selected row in view.
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		if (e.getSource() == this) {
			scrollToSelectedRow();
		}
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * Popup menus open from the release event. The corner selects column 0 and opens the grade
	 * menu. A column header selects its column + 1 and opens the column menu; a point past the
	 * last column gives -1, which selects column 0. The ID table opens the record menu, or a
	 * double-click expands or collapses the clicked tree node. Focus always ends in the search
	 * field.
	 */
	@Override
	public void mouseReleased(MouseEvent mouseEvent) {
		if (mouseEvent.getSource() == jLabelCorner) {
			SelectionManager.select(this); // Seleciona este componente
			setColunaSelecionada(0); // Seleciona a coluna ID
			if (mouseEvent.isPopupTrigger()) {
				jPopupMenuGrade.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
			}
			mouseEvent.consume();
		} else if (mouseEvent.getSource() == jTable.getTableHeader()) {
			SelectionManager.select(this); // Seleciona este componente
			setColunaSelecionada(jTable.getColumnModel().getColumnIndexAtX(mouseEvent.getX()) + 1);
			if (mouseEvent.isPopupTrigger()) {
				jPopupMenuColunas.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
			}
			mouseEvent.consume();
		} else if (mouseEvent.getSource() == jTableHeader) { // Coluna ID
			SelectionManager.select(this); // Seleciona este componente
			setColunaSelecionada(0); // Seleciona a coluna ID
			if (mouseEvent.isPopupTrigger()) {
				jPopupMenuRegistros.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
			} else if (mouseEvent.getClickCount() == 2) { // Double-click
				int row = jTableHeader.rowAtPoint(mouseEvent.getPoint());
				ConsultaListaModel consultaListaModel = (ConsultaListaModel) jTableHeader.getModel();
				consultaListaModel.expandeContraiNode(row);
			}
		}
		setFocoCampoBusca();
	}

	/**
	 * A qualifying click on the corner or a column header toggles the sort: a column sorted
	 * ascending goes descending, and any other column goes ascending.
	 */
	@Override
	public void mouseClicked(MouseEvent mouseEvent) {
		if (mouseEvent.getSource() == jLabelCorner) {
			SelectionManager.select(this); // Seleciona este componente
			setColunaSelecionada(0); // Seleciona a coluna ID
			String tituloColuna = getTitulo(getColunaSelecionada()); // Coluna ID
			String ordem = getOrdem();
			if ((mouseEvent.getModifiers() & 0x1f6) == 0x1f6
					|| (mouseEvent.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) {
				if (ordem != null && ordem.equals(tituloColuna + " ASC")) {
					sortDesc(tituloColuna);
				} else {
					sortAsc(tituloColuna);
				}
			}
		} else if (mouseEvent.getSource() == jTable.getTableHeader()) {
			SelectionManager.select(this); // Seleciona este componente
			setColunaSelecionada(jTable.getColumnModel().getColumnIndexAtX(mouseEvent.getX()) + 1);
			String tituloColuna = getTitulo(getColunaSelecionada());
			String ordem = getOrdem();
			if ((mouseEvent.getModifiers() & 0x1f6) == 0x1f6
					|| (mouseEvent.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) {
				if (ordem != null && ordem.equals(tituloColuna + " ASC")) {
					sortDesc(tituloColuna);
				} else {
					sortAsc(tituloColuna);
				}
			}
		}
		setFocoCampoBusca();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Only the scope's ID is stored; readExternal looks the scope up by that ID and rebinds it, so
	 * a scope must be bound when writing.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(sysEscopo.getId());
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		setSysEscopo((SysEscopoConsulta) SysEscopo.getSysEscopo(in.readInt()));
	}

	/**
	 * Fired on the java.util.Timer background thread, it runs its work on the Swing event thread,
	 * where the grid and the flags are also changed. If a previous run is still marked as
	 * updating, it reschedules itself through selecionaRegistro instead of overlapping it.
	 */
	class SelecionaRegistroTask extends TimerTask {
		@Override
		public void run() {
			SwingUtilities.invokeLater(() -> {
				if (bAtualizando) {
					selecionaRegistro();
					return;
				}
				bAtualizando = true;
				timerRedefinido = false;
				getSysEscopo().selectSysRegistroRow(jTable.getSelectedRow());
				// Returns focus to the search field once the scope has the new record.
				jTextField.requestFocusInWindow();
				jTextField.selectAll();
				/*
				 * A seleção do registro pode redefinir o timer. Nesse caso ele não deve ser cancelado aqui, pois o novo
				 * timer dá continuidade aos comandos a partir do registro selecionado
				 */
				if (!timerRedefinido) {
					timer.cancel();
					timer.purge();
				}
				bAtualizando = false; // Somente aqui para garantir exclusividade do timer resetado
			});
		}
	}

	/**
	 * Header renderer for the body columns. It shows the column name and an ascending or
	 * descending arrow when ordem equals "<name> ASC" or "<name> DESC". Text, date and other
	 * columns align left; BigDecimal, Float and Integer align right.
	 */
	class HeaderRenderer extends JLabel implements TableCellRenderer {
		private static final long serialVersionUID = 1L;

		public HeaderRenderer() {
			super();
			this.setOpaque(true);
		}

		@Override
		public Component getTableCellRendererComponent(JTable jTable, Object nome, boolean isSelected, boolean hasFocus,
				int row, int column) {
			ConsultaListaModel consultaListaModel = (ConsultaListaModel) jTable.getModel();
			Class<?> colClass = consultaListaModel.getColumnClass(column);
			boolean isBody = consultaListaModel.isBody();
			this.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			String ordem = getOrdem();
			if (ordem == null) {
				ordem = "";
			}
			if (!isBody) {
				this.setText("ID");
			} else {
				this.setText((String) nome);
			}
			if (ordem.compareTo((String) nome + " ASC") == 0) {
				this.setIcon(SysExecucao.getImagem("sortasc", 16));
			} else if (ordem.compareTo((String) nome + " DESC") == 0) {
				this.setIcon(SysExecucao.getImagem("sortdesc", 16));
			} else {
				this.setIcon(null);
			}
			if (!isBody) {
				this.setHorizontalAlignment(JLabel.RIGHT);
			} else {
				if (colClass == String.class) {
					this.setHorizontalAlignment(JLabel.LEFT);
				} else if (colClass == Timestamp.class) {
					this.setHorizontalAlignment(JLabel.LEFT);
				} else if (colClass == BigDecimal.class) {
					this.setHorizontalAlignment(JLabel.RIGHT);
				} else if (colClass == Float.class) {
					this.setHorizontalAlignment(JLabel.RIGHT);
				} else if (colClass == Integer.class) {
					this.setHorizontalAlignment(JLabel.RIGHT);
				} else {
					this.setHorizontalAlignment(JLabel.LEFT);
				}
			}
			return this;
		}
	}

	/**
	 * Adapts the scope to a TableModel. With isBody false it shows only the ID column; otherwise
	 * it shows every scope column except ID, color, style font and parent ID. Scope events become
	 * table events and the scope's current row is selected again. SYSREGISTRO_INVALIDATED,
	 * SYSREGISTROS_INVALIDATED, SYSREGISTROSVISIVEIS_INVALIDATED and SYSREGISTRO_UPDATED are
	 * handled from any scope; the other event types only from its own.
	 */
	class ConsultaListaModel extends AbstractTableModel implements SysEscopo.SysEscopoListener {
		private static final long serialVersionUID = 1L;
		private SysEscopoConsulta sysEscopo;
		private boolean isBody = true;

		public ConsultaListaModel(SysEscopoConsulta sysEscopo) {
			this(sysEscopo, true);
		}

		public ConsultaListaModel(SysEscopoConsulta sysEscopo, boolean isBody) {
			this.sysEscopo = sysEscopo;
			this.isBody = isBody;
			sysEscopo.addSysEscopoListener(this);
		}

		@Override
		public synchronized void sysEscopoChanged(SysEscopo.SysEscopoEvent sysEscopoEvent) { // Eventos internos
			SysEscopo.SysEscopoEventType sysEscopoEventType = sysEscopoEvent.getSysEscopoEventType();
			SysEscopo sysEscopo = (SysEscopo) sysEscopoEvent.getSource();
			if (sysEscopo == this.sysEscopo
					&& sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTROS_MOVED) {
				TableModelEvent tableModelEvent = new TableModelEvent(this);
				fireTableChanged(tableModelEvent);
			} else if (sysEscopo == this.sysEscopo
					&& sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSESCOPO_REORDER) {
				TableModelEvent tableModelEvent = new TableModelEvent(this);
				fireTableChanged(tableModelEvent);
				// A reorder moves records to other rows, so the grid selection is moved to where
				// the current record now sits.
				selectRow();
			} else if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_INVALIDATED) {
				SysRegistro sysRegistro = sysEscopoEvent.getSysRegistro();
				// A null record means the whole list was invalidated, so every row is refreshed
				// instead of one.
				if (sysRegistro == null) { // Invalidou todos os registros da lista geral
					TableModelEvent tableModelEvent = new TableModelEvent(this);
					fireTableChanged(tableModelEvent);
				} else {
					int row = sysEscopo.getSysRegistroRow(sysRegistro);
					fireTableRowsUpdated(row, row);
				}
				selectRow();
			} else if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTROS_INVALIDATED) {
				// The structure event rebuilds the columns, so their widths must be applied again.
				fireTableStructureChanged();
				redimensionaColunas();
				selectRow();
			} else if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTROSVISIVEIS_INVALIDATED) {
				TableModelEvent tableModelEvent = new TableModelEvent(this);
				fireTableChanged(tableModelEvent);
				selectRow();
			} else if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_UPDATED) { // Atualização
				// incremental do registro
				int row = sysEscopo.getSysRegistroRow(sysEscopoEvent.getSysRegistro());
				fireTableRowsUpdated(row, row);
				selectRow();
			} else if (sysEscopo == this.sysEscopo
					&& sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_ADDED) {
				int row = sysEscopo.getSysRegistroRow(sysEscopoEvent.getSysRegistro());
				fireTableRowsInserted(row, row);
				selectRow();
			} else if (sysEscopo == this.sysEscopo
					&& sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_REMOVED
					&& sysEscopoEvent.getSysRegistro() == null) {
				TableModelEvent tableModelEvent = new TableModelEvent(this);
				fireTableChanged(tableModelEvent);
				selectRow();
			}
		}

		public boolean isBody() {
			return isBody;
		}

		/**
		 * Returns -1 when no row holds the ID.
		 */
		public int getRow(int id) {
			for (int i = 0; i < getRowCount(); i++) {
				if ((Integer) getValueAt(i, sysEscopo.getIDCol()) == id) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getColumnCount() {
			if (sysEscopo == null)
				return 0;
			if (sysEscopo.getMetaColunas() == null)
				return 0;
			if (!isBody) {
				return 1; // Coluna de registros = ID
			}
			// For example, 6 meta columns with ID and a color column give 6 - 1 - 1 = 4 body
			// columns.
			int nCol = sysEscopo.getMetaColunas().size() - 1; // Descarta o ID
			if (sysEscopo.getColColor() >= 0)
				nCol--; // Descarta o color
			if (sysEscopo.getColStyleFont() >= 0)
				nCol--; // Descarta o styleFont
			if (sysEscopo.getColPaiId() >= 0)
				nCol--; // Descarta o paiId
			return nCol;
		}

		@Override
		public int getRowCount() {
			if (sysEscopo.getSysRegistrosVisiveis() == null)
				return 0;
			return sysEscopo.getSysRegistrosVisiveis().size();
		}

		@Override
		public String getColumnName(int vCol) {
			int mCol = view2Model(vCol);
			return sysEscopo.getTitulo(mCol);
		}

		/**
		 * Null when no visible record sits at the row.
		 */
		public Boolean isExpandido(int row) {
			SysEscopo.SysRegistroVisivel sysRegistroVisivel = sysEscopo.getSysRegistroVisivelAtRow(row);
			if (sysRegistroVisivel == null) {
				return null;
			}
			return sysEscopo.isExpandido(sysRegistroVisivel.getId());
		}

		/**
		 * Leaf records, whose expanded state is null, are ignored. Otherwise the node is toggled
		 * and the scope's visible records are invalidated.
		 */
		public void expandeContraiNode(int row) {
			SysEscopo.SysRegistroVisivel sysRegistroVisivel = sysEscopo.getSysRegistroVisivelAtRow(row);
			if (sysRegistroVisivel == null) {
				return;
			}
			Boolean isExpandido = sysRegistroVisivel.isExpandido();
			if (isExpandido == null) {
				return;
			}
			sysEscopo.setExpandido(sysRegistroVisivel.getId(), !isExpandido);
			sysEscopo.invalidaSysRegistrosVisiveis();
		}

		/**
		 * The scope's width for the column in characters, given SysRuntime.numCharsMaxColunas,
		 * times SysRuntime.numPixelsByChar.
		 */
		public int getColumnWidth(int vCol) { // Apenas calcula a largura mas não coloca, quem deve colocar é a grade
			int mCol = view2Model(vCol);
			return sysEscopo.getColWidth(mCol, SysRuntime.numCharsMaxColunas) * SysRuntime.numPixelsByChar;
		}

		@Override
		public Object getValueAt(int row, int vCol) {
			int mCol = view2Model(vCol);
			return sysEscopo.getObjectAtRowCol(row, mCol);
		}

		/**
		 * Rows without a record or without a background color come out white, using the
		 * Color.WHITE constant that CellRenderer compares by identity.
		 */
		public Color getColorAt(int row) {
			SysEscopo.SysRegistroVisivel sysRegistroVisivel = sysEscopo.getSysRegistroVisivelAtRow(row);
			Color color = null;
			if (sysRegistroVisivel != null)
				color = sysRegistroVisivel.getBackgroundColor();
			if (color == null) {
				color = Color.WHITE;
			}
			return color;
		}

		public SysEscopo.SysRegistroVisivel getSysRegistroVisivel(int row) {
			if (sysEscopo == null)
				return null;
			return sysEscopo.getSysRegistroVisivelAtRow(row);
		}

		@Override
		public Class<?> getColumnClass(int vCol) {
			int mCol = view2Model(vCol);
			return sysEscopo.getClasse(mCol);
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		/**
		 * Maps a view column to a scope column by skipping hidden columns in ascending order.
		 * Example: ID at 0, color at 5, others -1 gives sorted [-1, -1, 0, 5]; view 0 passes 0 and
		 * becomes 1, while view 4 becomes 5, then passes 5 and becomes 6. Sorting matters because
		 * each skip can push the index past a later hidden column. A negative ID column is treated
		 * as 0.
		 */
		public int view2Model(int vCol) {
			int idCol = sysEscopo.getIDCol();
			if (idCol < 0)
				idCol = 0;
			if (!isBody) {
				return idCol; // Deve sempre retornar a coluna id para a jTableHeader
			}
			int cols[] = new int[4];
			cols[0] = idCol;
			cols[1] = sysEscopo.getColColor();
			cols[2] = sysEscopo.getColStyleFont();
			cols[3] = sysEscopo.getColPaiId();
			Arrays.sort(cols);
			int mCol = vCol;
			for (int iCol : cols) {
				if (iCol == -1) {
					continue;
				}
				if (mCol >= iCol) {
					mCol++;
				}
			} // Quando a coluna vizualizada é a está baixo da 1a oculta, deve-se incrementar mais uma vez, e assim
				// sucessivamente
			return mCol;
		}
	}

	/**
	 * Renderer for both tables. getTableCellRendererComponent only records the text, colors, font,
	 * alignment and record, and paintComponent draws them itself, adding tree lines in the ID
	 * column.
	 */
	class CellRenderer extends JLabel implements TableCellRenderer {
		private static final long serialVersionUID = 1L;
		private static final double FACTOR = 0.9; // 90%
		private ConsultaListaModel consultaListaModel;
		Class<?> colClass;
		SysEscopo.SysRegistroVisivel sysRegistroVisivel;
		private String texto;
		private boolean isBody; // Corpo ou ID
		private int horizontalAlignment;

		public CellRenderer() {
			super();
			this.setOpaque(true); // Necessário para desenhar o background
			this.setBorder(new EmptyBorder(1, 3, 1, 1)); // Definir bordas
		}

		@Override
		public Component getTableCellRendererComponent(JTable jTable, Object valor, boolean isSelected,
				boolean hasFocus, int row, int column) {
			consultaListaModel = (ConsultaListaModel) jTable.getModel();
			colClass = consultaListaModel.getColumnClass(column);
			sysRegistroVisivel = consultaListaModel.getSysRegistroVisivel(row);
			if (sysRegistroVisivel == null) { // Evitar bug quando tem registros em brancos intercalados na grade
				texto = "<ERRO>";
				this.setBackground(Color.white);
				horizontalAlignment = JLabel.CENTER;
				return this;
			}
			isBody = consultaListaModel.isBody();
			texto = Conversion.toString(valor);
			Color corTexto = null;
			// Selected rows get a blue background with white text.
			Color corFundo = consultaListaModel.getColorAt(row);
			if (corFundo == null) {
				corFundo = Color.WHITE;
			}
			if (isSelected) {
				corFundo = new Color(51, 102, 255);
				corTexto = Color.WHITE;
			} else if ((row & 1) == 0 && corFundo == Color.WHITE) { // Listras WebDefault
				corFundo = new Color(Math.max((int) (corFundo.getRed() * FACTOR), 0),
						Math.max((int) (corFundo.getGreen() * FACTOR), 0), Math.max((int) (corFundo.getBlue() * FACTOR),
								0));
			}
			this.setBackground(corFundo);
			this.setForeground(corTexto);
			// The ID column and selected rows are drawn bold.
			if (isBody && !isSelected) {
				this.setFont(this.getFont().deriveFont(Font.PLAIN)); // Normal
			} else {
				this.setFont(this.getFont().deriveFont(Font.BOLD)); // Negrito
			}
			if (!isBody) {
				horizontalAlignment = JLabel.RIGHT;
			} else if (colClass == String.class) {
				horizontalAlignment = JLabel.LEFT;
			} else if (colClass == Timestamp.class) {
				horizontalAlignment = JLabel.LEFT;
			} else if (colClass == BigDecimal.class) {
				horizontalAlignment = JLabel.RIGHT;
			} else if (colClass == Double.class) {
				horizontalAlignment = JLabel.RIGHT;
			} else if (colClass == Float.class) {
				horizontalAlignment = JLabel.RIGHT;
			} else if (colClass == Integer.class) {
				horizontalAlignment = JLabel.RIGHT;
			} else if (colClass == Long.class) {
				horizontalAlignment = JLabel.RIGHT;
			} else if (colClass == Boolean.class) {
				horizontalAlignment = JLabel.LEFT;
			} else {
				horizontalAlignment = JLabel.LEFT;
			}
			return this;
		}

		@Override
		public int getWidth() {
			return super.getWidth();
		}

		@Override
		protected void paintComponent(Graphics graphics) {
			// With no record at the row nothing is painted.
			if (sysRegistroVisivel == null)
				return;
			final FontMetrics fm = this.getFontMetrics(this.getFont());
			final Rectangle viewR = new Rectangle();
			final Insets insets = getInsets();
			viewR.x = insets.left;
			viewR.y = insets.top;
			viewR.width = getWidth() - (insets.left + insets.right);
			viewR.height = getHeight() - (insets.top + insets.bottom);
			final Rectangle iconR = new Rectangle();
			final Rectangle textR = new Rectangle();
			// Computes textR, where the text fits inside the insets with the chosen horizontal
			// alignment; drawString uses it below.
			SwingUtilities.layoutCompoundLabel(fm, texto, // String text,
					null, // Icon icon,
					0, // int verticalAlignment,
					horizontalAlignment, // int horizontalAlignment,
					0, // int verticalTextPosition,
					SwingConstants.TRAILING, // int horizontalTextPosition,
					viewR, // Rectangle viewR,
					iconR, // Rectangle iconR,
					textR, // Rectangle textR,
					4); // int textIconGap)
			graphics.setColor(Color.BLACK);
			int treeWidth = 14;
			// The whole cell background is filled before drawing lines and text.
			graphics.setColor(getBackground()); // Limpa o fundo
			graphics.fillRect(0, 0, getWidth(), getHeight());
			graphics.setColor(getForeground());
			// Desenhe a árvore
			if (!isBody) {
				int x = 0;
				int i = 0;
				final ArrayList<SysEscopo.SysRegistroVisivel> path = sysRegistroVisivel.getPath();
				for (SysEscopo.SysRegistroVisivel sysRegistroVisivelI : path) {
					final Boolean isExpandido = sysRegistroVisivelI.isExpandido();
					int x1 = x + treeWidth / 2;
					int y1 = getHeight() / 2;
					if (sysRegistroVisivel == sysRegistroVisivelI) {
						if (isExpandido == null) {
							if (i > 0) {
								graphics.drawLine(x, y1, x + treeWidth, y1);
							}
						} else {
							if (isExpandido) {
								graphics.drawString("[-]", x, textR.y + fm.getAscent());
							} else {
								graphics.drawString("[+]", x, textR.y + fm.getAscent());
							}
						}
					} else {
						final SysEscopo.SysRegistroVisivel sysRegistroVisivelJ = path.get(i + 1);
						if (sysRegistroVisivel == sysRegistroVisivelJ) { // ascendente
							graphics.drawLine(x1, y1, x + treeWidth, y1);
							if (sysRegistroVisivelJ.isLast()) {
								graphics.drawLine(x1, 0, x1, y1);
							} else {
								graphics.drawLine(x1, 0, x1, getHeight());
							}
						} else if (!sysRegistroVisivelJ.isLast()) { // paralelo
							graphics.drawLine(x1, 0, x1, getHeight());
						}
					}
					x += treeWidth;
					i++;
				}
			}
			// The ID text is drawn last, over the tree lines.
			graphics.drawString(this.texto, textR.x, textR.y + fm.getAscent());
		}
	}
}
