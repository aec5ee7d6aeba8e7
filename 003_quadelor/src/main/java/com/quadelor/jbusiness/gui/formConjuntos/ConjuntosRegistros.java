/*
 * Shows the records that belong to a set tied to the record selected in another scope
 * (sysEscopoConjuntos), and lets the user add and remove members. Selecting a record there
 * rebuilds the condition of an inner formatted scope through the link table "Ch<nome>s", and both
 * tables redraw through their models. Inserts and deletes run SQL on that scope's connection and
 * then reload or extend the inner scope. A one-column ID row header and a body table share one
 * selection model, so row indexes match. setSysEscopoConjuntos must run with a non-null scope
 * before the tables, actions or SQL methods are used.
 */
package com.quadelor.jbusiness.gui.formConjuntos;

import com.quadelor.Conversion;
import com.quadelor.Debug;
import com.quadelor.ISelectable;
import com.quadelor.Nulls;
import com.quadelor.SelectionManager;
import com.quadelor.UtilString;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.components.CampoCombo;
import com.quadelor.jbusiness.gui.formFiltro.Filtro;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.SysExecucao;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.filtro.SysFiltroInsertNew;
import com.quadelor.sys.filtro.SysFiltroTabela;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysRegistro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Painel que exibe os registros de um conjunto associado ao registro selecionado em outro escopo.
 *
 */
public class ConjuntosRegistros extends Panel implements SysEscopo.SysEscopoListener,
		MouseListener, ComponentListener, PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	
	//##################################################################################################################################
	// DECLARACAO DE VARIÁVEIS
	//##################################################################################################################################

	protected final JToolBar		jToolBar 			= new JToolBar();
	/**
	 * Single-column table used as the scroll pane's row header. Its model is built with isBody
	 * false, so it shows only the ID column. It shares jTable's selection model, so a row index
	 * read from either table refers to the same record.
	 */
	protected final JTable			jTableHeader 		= new JTable();
	/**
	 * Body table showing every visible column except ID, color and font style, which its model
	 * skips through col2Col.
	 */
	protected final JTable			jTable 			= new JTable();
	protected final JScrollPane		jScrollPane 		= new JScrollPane();
	/**
	 * Combo at the bottom listing records that are not yet in the set; picking one inserts it
	 * through propertyChange.
	 */
	protected final CampoCombo		campoComboInsersao 	= new CampoCombo();
	
	/**
	 * Scope holding the set's own records. Its condition is rewritten each time a record is
	 * selected in sysEscopoConjuntos, and it becomes null once the panel is asked to close.
	 */
	protected SysEscopoFormatado	sysEscopo;
	/**
	 * Scope whose selected record is the key of the set; its connection runs every SQL statement
	 * in this class.
	 */
	protected SysEscopo				sysEscopoConjuntos;
	/**
	 * Base name for the table names: "<nome>s" holds the records and "Ch<nome>s" is the link table
	 * with columns ChaveID and "<nome>ID".
	 */
	protected String				nomeConjunto;

	/**
	 * Upper-left corner label above the ID column; clicking it sorts by ID, and it carries the
	 * sort icon only while ID is the sorted column.
	 */
	protected JLabel				jLabelCorner;

	/**
	 * Current sort as "<title> ASC" or "<title> DESC". The header renderer compares it to pick
	 * icons, and the click handlers compare it to choose the next direction.
	 */
	protected String				ordem;
	/**
	 * Selected column in panel numbering: 0 is the ID row header and n is body column n-1, as
	 * getTitulo, sumarizar and procurar expect.
	 */
	protected transient int			colunaSelecionada;

	/**
	 * Context menus opened on release of a popup trigger: grade over the corner, colunas over the
	 * column header, registros over the row header.
	 */
	protected transient JPopupMenu	jPopupMenuGrade;
	protected transient JPopupMenu	jPopupMenuColunas;
	protected transient JPopupMenu	jPopupMenuRegistros;
	/**
	 * Parts of the lookup query taken from the primary-key field (key column, display column, FROM
	 * clause) and handed to the combo; when any of them is null or empty, the combo is disabled.
	 */
	protected transient String 		consultaPriKey;
	protected transient String 		consultaCampo; 
	protected transient String 		consultaFrom;
	/**
	 * Optional base condition for the combo query, joined with AND to the exclusion of current
	 * members; a null value counts as no condition.
	 */
	protected transient String 		consultaWhere;

	//##################################################################################################################################
	// CONSTRUTORES
	//##################################################################################################################################

	/**
	 * Constrói uma instância de ConjuntosRegistros.
	 */
	public ConjuntosRegistros() {
		// With no scope, setSysEscopoConjuntos returns at once, so the tables get no models and
		// sysEscopo stays null until it is called again with a real scope.
		this(null, null);
	}

	/**
	 * Constrói uma instância de ConjuntosRegistros para o escopo dado.
	 * 
	 * @param sysEscopoConjuntos
	 *            o escopo cujo registro selecionado define o conjunto.
	 * @param nomeConjunto
	 *            o nome do conjunto.
	 */
	public ConjuntosRegistros(SysEscopo sysEscopoConjuntos, String nomeConjunto) {
		// Components and menus must exist before setSysEscopoConjuntos runs, because it names
		// jLabelCorner and jPopupMenuColunas and installs models on both tables.
		initComponents();
		initAcoes();
		setSysEscopoConjuntos(sysEscopoConjuntos, nomeConjunto);
	}
	
	//##################################################################################################################################
	// CONECTANDO AO ESCOPO
	//##################################################################################################################################

	public SysConexao getSysConexao() {
		
		// Precondition: sysEscopoConjuntos is set. The cast assumes its connection is a
		// SysConexao.
		return (SysConexao) this.sysEscopoConjuntos.getSysConexao();
	}
	
	/**
	 * Seta o escopo para o visualizador.
	 * 
	 * @param sysEscopoConjuntos
	 *            o escopo cujo registro selecionado define o conjunto.
	 * @param nomeConjunto
	 *            o nome do conjunto.
	 */
	public void setSysEscopoConjuntos(SysEscopo sysEscopoConjuntos, String nomeConjunto) {
		// A null scope returns early and leaves all earlier state untouched.
		if (sysEscopoConjuntos == null) {
			return;
		}
		this.sysEscopoConjuntos = sysEscopoConjuntos;
		this.nomeConjunto = nomeConjunto;
		
		// Obtendo a tabela visual para o escopo...
		final SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(getSysConexao(), nomeConjunto + "s", 0);

		//Configura a tabela...............................
		this.sysEscopo = new SysEscopoFormatado(sysTabela);
		// The always-false condition keeps the list empty until a record is selected in
		// sysEscopoConjuntos and sysEscopoChanged writes the real condition.
		this.sysEscopo.setCondicao("0=1");

		// Configura a tabela -----------------------------
		this.jTable.setName("jTable@" + this.sysEscopo.toString());
		this.jLabelCorner.setName("jLabelCorner@" + this.sysEscopo.toString());
		this.jPopupMenuColunas.setName("jPopupMenuColunas@" + this.sysEscopo.toString());
		// Both models listen to the same scope, so each scope change refreshes the ID row header
		// and the body together; the false flag makes this model show only the ID column.
		this.jTableHeader.setModel(new CadastroNavegacaoModel(this.sysEscopo, false));
		this.jTable.setModel(new CadastroNavegacaoModel(this.sysEscopo));
		// Every column class the body can report gets a CellRenderer, which chooses its own
		// alignment per class.
		this.jTableHeader.setDefaultRenderer(Integer.class, new CellRenderer());
		this.jTable.getTableHeader().setDefaultRenderer(new HeaderRenderer());
		this.jTable.setDefaultRenderer(Integer.class, new CellRenderer());
		this.jTable.setDefaultRenderer(Object.class, new CellRenderer());
		this.jTable.setDefaultRenderer(Float.class, new CellRenderer());
		this.jTable.setDefaultRenderer(Timestamp.class, new CellRenderer());
		this.jTable.setDefaultRenderer(BigDecimal.class, new CellRenderer());
		this.jTable.setDefaultRenderer(Boolean.class, new CellRenderer());
		
		SysCampoFormatado sysCampoPriKey = sysTabela.getSysCampoPriKey();
		// The combo needs all three lookup parts. If any is missing, records can still be added
		// through the filter dialog, just not by picking them in the combo.
		consultaPriKey = sysCampoPriKey.getConsultaPriKey();
		consultaCampo = sysCampoPriKey.getConsultaCampo();
		consultaFrom = sysCampoPriKey.getConsultaFrom();
		if (consultaPriKey == null || consultaPriKey.isEmpty() || 
				consultaCampo == null || consultaCampo.isEmpty() || 
				consultaFrom == null || consultaFrom.isEmpty()) {
			this.campoComboInsersao.setEnabled(false);
		}
		
		// Registered only after sysEscopo exists, because sysEscopoChanged ignores events while
		// sysEscopo is null.
		sysEscopoConjuntos.addSysEscopoListener(this);
		// Column widths are read from the new body model, so this call has to come after the
		// models are installed.
		redimensionaColunas();
	}

	//##################################################################################################################################
	// CONSTRUINDO A INTERFACE
	//##################################################################################################################################

	@Override
		public void initComponents() {
		setLayout(new BorderLayout());

		// Fixed vertical toolbar on the left; initAcoes fills it with the filter-based insert and
		// delete actions.
		this.jToolBar.setFloatable(false);
		this.jToolBar.setOrientation(JToolBar.VERTICAL);
		this.jToolBar.setBackground(Color.BLACK);
		Acoes.setIconSize(this.jToolBar, 16);
		Acoes.setInsets(this.jToolBar, new Insets(0, 0, 0, 0));

		// Menu titles come from the dictionary; initAcoes adds the items later.
		this.jPopupMenuGrade = new JPopupMenu(SysDicionario.getDicionarioTermo("menuGrade"));
		this.jPopupMenuRegistros = new JPopupMenu(SysDicionario.getDicionarioTermo("menuRegistros"));
		this.jPopupMenuColunas = new JPopupMenu(SysDicionario.getDicionarioTermo("menuColunas"));

		this.jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		this.jScrollPane.setFocusable(false);

		this.jLabelCorner = new JLabel(SysDicionario.getDicionarioTermo("colunaId"));
		this.jLabelCorner.setOpaque(true);
		this.jLabelCorner.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		// The corner label gets the panel as mouse listener so clicks on it sort by ID.
		this.jLabelCorner.addMouseListener(this);

		// Clearing the preferred size lets the table size itself from its rows and columns, which
		// redimensionaColunas relies on.
		this.jTableHeader.setPreferredSize(null);
		this.jTableHeader.setShowGrid(false);
		this.jTableHeader.addFocusListener(this);
		// Auto-resize is off so each column keeps the width set by redimensionaColunas and the
		// scroll pane scrolls sideways instead.
		this.jTableHeader.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
		this.jTableHeader.addMouseListener(this);

		this.jTable.setPreferredSize(null);
		this.jTable.setShowGrid(false);
		this.jTable.setShowHorizontalLines(false);
		this.jTable.addFocusListener(this);
		this.jTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
		// The listener goes on the body's column header, not on the body, so column clicks sort
		// and open the column menu.
		this.jTable.getTableHeader().addMouseListener(this);

		ListSelectionModel lsm = jTable.getSelectionModel();
		lsm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// One shared selection model keeps the row header and body highlighting the same rows;
		// getSysRegistrosSelecionados and getId read rows from jTableHeader because of this.
		this.jTableHeader.setSelectionModel(lsm);

		setFocusCycleRoot(true);

		// Cadastra listeners
		this.addComponentListener(this);
		// Only changes of the COMBO_ITEM property reach propertyChange from the combo.
		this.campoComboInsersao.addPropertyChangeListener("COMBO_ITEM", this);

		this.jScrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, this.jLabelCorner);
		this.jScrollPane.setViewportView(this.jTable);
		// The ID table sits as the row header, so it stays in place while the body scrolls
		// sideways.
		this.jScrollPane.setRowHeaderView(this.jTableHeader);

		add(this.jToolBar, BorderLayout.WEST);
		add(this.jScrollPane, BorderLayout.CENTER);
		add(this.campoComboInsersao, BorderLayout.SOUTH);
	}

	//##################################################################################################################################
	// IMPLEMENTING ComponentListener
	//##################################################################################################################################

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	@Override
		public void componentHidden(ComponentEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
	 */
	@Override
		public void componentMoved(ComponentEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	@Override
		public void componentResized(ComponentEvent e) {
		// Keeps the selected row in view after the panel itself is resized; resize events from
		// other sources are ignored.
		if (e.getSource() == this) {
			scrollToSelectedRow();
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
	 */
	@Override
		public void componentShown(ComponentEvent e) {
	}

	//##################################################################################################################################
	// IMPLEMENTANDO CONTROLADORES
	//##################################################################################################################################
  //###################################################################################################################
	//  IMPLEMENTING MouseListener
	//###################################################################################################################
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
		public void mousePressed(MouseEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
		public void mouseReleased(MouseEvent e) {
		// Menus open on release. Each area first records its column in panel numbering, so the
		// chosen menu action knows which column it targets.
		if (e.getSource() == this.jLabelCorner) {

			SelectionManager.select(this);

			setColunaSelecionada(0);

			if (e.isPopupTrigger()) {
				this.jPopupMenuGrade.show(e.getComponent(), e.getX(), e.getY());
			}
			// The event is consumed for the corner and the column header, but not for the row
			// header.
			e.consume();
		} else if (e.getSource() == this.jTable.getTableHeader()) {

			SelectionManager.select(this);

			// getColumnIndexAtX gives the body column index, and +1 turns it into panel numbering;
			// a click on the second body column gives index 1 and stores 2.
			setColunaSelecionada(this.jTable.getColumnModel().getColumnIndexAtX(e.getX()) + 1);

			if (e.isPopupTrigger()) {
				this.jPopupMenuColunas.show(e.getComponent(), e.getX(), e.getY());
			}
			e.consume();
		} else if (e.getSource() == this.jTableHeader) {

			SelectionManager.select(this);

			setColunaSelecionada(0);

			if (e.isPopupTrigger()) {
				this.jPopupMenuRegistros.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
		public void mouseClicked(MouseEvent e) {

		// A corner click sorts by the ID column, whose title comes from the row header's single
		// column name.
		if (e.getSource() == this.jLabelCorner) {
			SelectionManager.select(this);

			setColunaSelecionada(0);
			String Titulo = getTitulo(getColunaSelecionada());
			String Ordem = getOrdem();
			// The sort runs when the fixed modifier mask test matches or button 1 is down. The
			// direction flips only from ascending: if ordem is "Nome ASC", a click on Nome sorts
			// descending; no order, "Nome DESC" or another column sorts ascending.
			if ((e.getModifiers() & 0x1f6) == 502 || (e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) {
				if (Ordem != null && Ordem.compareTo(Titulo + " ASC") == 0) {
					sortDesc(Titulo);
				} else {
					sortAsc(Titulo);
				}
			}

		} else if (e.getSource() == this.jTable.getTableHeader()) {

			SelectionManager.select(this);

			// Same conversion as in mouseReleased: the body column index plus one, so that
			// getTitulo reads the body column's name.
			setColunaSelecionada(this.jTable.getColumnModel().getColumnIndexAtX(e.getX()) + 1);

			String Titulo = getTitulo(getColunaSelecionada());

			String Ordem = getOrdem();
			if ((e.getModifiers() & 0x1f6) == 502 || (e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) {
				if (Ordem != null && Ordem.compareTo(Titulo + " ASC") == 0) {
					sortDesc(Titulo);
				} else {
					sortAsc(Titulo);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
		public void mouseEntered(MouseEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
		public void mouseExited(MouseEvent e) {
	}

	//###################################################################################################################
	//  IMPLEMENTING SysEscopoListener
	//###################################################################################################################

	@Override
		public void sysEscopoChanged(final SysEscopo.SysEscopoEvent sysEscopoEvent) {

		// Events from other scopes, and events that arrive after close (when sysEscopo is null),
		// are ignored.
		if (sysEscopoEvent.getSource() == this.sysEscopoConjuntos && this.sysEscopo != null) {
			if (sysEscopoEvent.getSysEscopoEventType() == SysEscopo.SysEscopoEventType.SYSREGISTRO_SELECTED) {
				SysRegistro sysRegistro = sysEscopoEvent.getSysRegistro();
				// With no selected record the key is 0, so the list shows the link rows filed
				// under ChaveID 0.
				int conjuntoId = 0;
				if (sysRegistro != null) {
					conjuntoId = (Integer)sysEscopoEvent.getSysRegistro().getId();
				}
				// With set "Produto" and key 7, the condition reads "<key column> IN(SELECT
				// ProdutoID FROM ChProdutos WHERE ChaveID=7)".
				String condicao = consultaPriKey + " IN("
						+ "SELECT " + nomeConjunto + "ID FROM Ch" + nomeConjunto + "s "
							+ "WHERE ChaveID=" + conjuntoId + ")";
				this.sysEscopo.setCondicao(condicao);
				
				String consultaWhere = Nulls.isNull(this.consultaWhere, "");
				if (!consultaWhere.isEmpty()) {
					consultaWhere += " AND ";
				}
				// The combo gets the complementary NOT IN over the same subquery, so it offers
				// only records that are not yet members of the selected key.
				consultaWhere += consultaPriKey + " NOT IN ("
						+ "SELECT " + nomeConjunto + "ID FROM Ch" + nomeConjunto + "s "
						+ "WHERE ChaveID=" + conjuntoId + ")";
				this.campoComboInsersao.setConsulta(this.getSysConexao(), consultaPriKey, consultaCampo, consultaFrom, consultaWhere, null);
				repaint();
			}
		}
	}

	
	//##################################################################################################################################
	// IMPLEMENTANDO PropertyChangeListener
	//##################################################################################################################################

	/** 
	 * Quando o combo de seleção gerar um evento de mudança de item, e não for uma seleção vazia, então esse item deverá ser inserido em registros.
	 * */
	@Override
		public void propertyChange(PropertyChangeEvent propertyChangeEvent) {

		// Reacts to a pick in the insertion combo. Events from other sources, other properties,
		// non-ComboItem values and non-Integer ids all return without changes.
		Object newValue = propertyChangeEvent.getNewValue();

		if (propertyChangeEvent.getSource() != this.campoComboInsersao) {
			return;
		}

		if (!propertyChangeEvent.getPropertyName().equals("COMBO_ITEM")) {
			return;
		}

		if (newValue == null || !(newValue instanceof CampoCombo.ComboItem)) {
			return;
		}

		CampoCombo.ComboItem comboItem = (CampoCombo.ComboItem)newValue;
		Object id = comboItem.id;
		if (id == null || !(id instanceof Integer)) {
			return;
		}
		// The picked item is removed and the selection cleared before the insert, so the same
		// record cannot be offered again in this combo.
		this.campoComboInsersao.removeItem(comboItem);
		this.campoComboInsersao.setSelectedIndex(-1);
		// insereRegistro skips records already in sysEscopo, so a repeated id adds no second link
		// row.
		insereRegistro((int)id);
		this.campoComboInsersao.requestFocus();
	}

	//##################################################################################################################################
	//  IMPLEMENTAÇÃO DE MÉTODOS DA CLASSE
	//##################################################################################################################################



	/**
	 * @return Returns the {@link #sysEscopo}.
	 */
	public SysEscopo getSysEscopo() {
		return this.sysEscopo;
	}

	/**
	 * @return Retorna a jTable.
	 */
	public JTable getJTable() {
		return this.jTable;
	}

	//###################################################################################################################
	// IMPLEMENTAÇÃO DE MÉTODOS PADRÕES
	//###################################################################################################################

	/* (non-Javadoc)
	 * @see com.quadelor.jbusiness.gui.Panel#getName()
	 */
	@Override
		public String getName() {
		String Name = "";
		// Returns the inner scope's table name, so it needs sysEscopo to be set.
		Name = getSysEscopo().getSysTabelaNome();
		return Name;
	}

	/**
	 * Binds the named actions to this panel. The toolbar gets filter-based insert and delete, each
	 * popup menu gets the actions for the area that opens it, and both tables get the same key
	 * bindings while they have focus.
	 */
	@Override
		protected void initAcoes() {
		// Registrando as acoes.
		Acoes.setupAcao(this);

		/* Carrega as acoes nos componentes */
		Acoes.buildJToolBar(this, this.jToolBar, new String[] { "actionInsereRegistros", "actionExcluiRegistros" });

		// Carrega as opcoes nos menus de contexto
		Acoes.buildJPopupMenu(this, this.jPopupMenuGrade, new String[] {
				"actionSortAsc", "actionSortDesc", "actionProcurar",
				"actionExcluiRegistrosSelecionados", "actionImprimirRegistros",
				"actionGraficarRegistros" });
		Acoes.buildJPopupMenu(this, this.jPopupMenuRegistros,
				new String[] { "actionMoveRegistrosSelecionadosUp",
						"actionMoveRegistrosSelecionadosDown",
						"actionSalvaOrdenacaoRegistros",
						"actionExcluiRegistrosSelecionados" });
		Acoes.buildJPopupMenu(this, this.jPopupMenuColunas,
				new String[] { "actionSortAsc", "actionSortDesc",
						"actionProcurar", "actionSumarizar" });

		Acoes.buildKeyBinding(this, this.jTable, JComponent.WHEN_FOCUSED,
				new String[] { "actionSortAsc", "actionSortDesc",
						"actionProcurar", "actionSumarizar",
						"actionExcluiRegistrosSelecionados",
						"actionMoveRegistrosSelecionadosUp",
						"actionMoveRegistrosSelecionadosDown",
						"actionSalvaOrdenacaoRegistros",
						"actionImprimirRegistros", "actionGraficarRegistros",
						"actionMoveNextRecord", "actionMovePrevRecord" });

		Acoes.buildKeyBinding(this, this.jTableHeader, JComponent.WHEN_FOCUSED,
				new String[] { "actionSortAsc", "actionSortDesc",
						"actionProcurar", "actionSumarizar",
						"actionExcluiRegistrosSelecionados",
						"actionMoveRegistrosSelecionadosUp",
						"actionMoveRegistrosSelecionadosDown",
						"actionSalvaOrdenacaoRegistros",
						"actionImprimirRegistros", "actionGraficarRegistros",
						"actionMoveNextRecord", "actionMovePrevRecord" });
	}

	public void validaAcoes() {
	}

	/**
	 * Avança o registro adiante.
	 */
	@ActionExtension
	public void moveNextRecord() {
		// Moves the current record of the inner scope, not of sysEscopoConjuntos.
		this.sysEscopo.nextSysRegistro();
	}

	/**
	 * Retorna o registro anterior.
	 */
	@ActionExtension
	public void movePrevRecord() {
		this.sysEscopo.prevSysRegistro();
	}

	public void setOrdem(String Ordem) {
		this.ordem = Ordem;
	}

	public String getOrdem() {
		return this.ordem;
	}

	/**
	 * @param colunaSelecionada
	 *            The colunaSelecionada to set.
	 */
	public void setColunaSelecionada(int colunaSelecionada) {
		this.colunaSelecionada = colunaSelecionada;
	}

	/**
	 * @return Returns the colunaSelecionada.
	 */
	public int getColunaSelecionada() {
		return this.colunaSelecionada;
	}

	/**
	 * Converts panel numbering to a title: 0 reads the row header's single column, and any other
	 * value reads body column col-1 (col 3 reads body column 2).
	 */
	public String getTitulo(int col) {
		if (col == 0) {
			return this.jTableHeader.getColumnName(0);
		}
		return this.jTable.getColumnName(col - 1);
	}

	/**
	 * Selects by ID in the inner scope; sortAsc and sortDesc use it to restore the record that was
	 * selected before sorting.
	 */
	public void selectSysRegistroId(int id) {
		getSysEscopo().selectSysRegistroId(id);
	}

	public void selectRow() {
		// Brings the table in line with the scope's current row; the model calls it after most
		// change events.
		selectRow(getSysEscopo().getSysRegistroRow());
	}

	public void selectRow(int row) {
		// When the row is already the first selected row, the selection is left as it is instead
		// of being narrowed to that one row.
		if (row == this.jTable.getSelectedRow()) {
			return;
		}
		// Out-of-range rows, including -1 for no current record, leave the selection unchanged.
		if (row >= 0 && row < this.jTable.getRowCount()) {
			this.jTable.setRowSelectionInterval(row, row);
		}
	}

	public void scrollToSelectedRow() {
		Rectangle rect = this.jTable.getCellRect(this.jTable.getSelectedRow(), 0, false);
		if (rect != null) {
			this.jTable.scrollRectToVisible(rect);
		}
	}

	public int getId() {
		// The ID comes from the row header, whose only column is the ID; 0 means no row is
		// selected or the ID cell is empty.
		return getId(this.jTableHeader.getSelectedRow());
	}

	public int getId(int row) {
		if (row >= 0) {
			Object id = this.jTableHeader.getValueAt(row, 0);
			if (id != null) {
				// The cast assumes IDs are Integer values.
				return ((Integer) id).intValue();
			}
		}
		return 0;
	}

	public void setSysRegistrosSelecionados(Set<SysRegistro> sysRegistros) {

		// Rows are added to the existing selection without clearing it first, and repaints are
		// suppressed during the loop.
		this.jTable.setIgnoreRepaint(true);
		for (SysRegistro sysRegistro : sysRegistros) {
			int row = this.sysEscopo.getSysRegistroRow(sysRegistro);
			this.jTable.getSelectionModel().addSelectionInterval(row, row);
		}
		this.jTable.setIgnoreRepaint(false);
	}
	
	public Set<SysRegistro> getSysRegistrosSelecionados() {
		
		// Reads the selected rows from the row header; since the selection model is shared, these
		// are the same rows as in jTable.
		Set<SysRegistro> sysRegistros = new HashSet<SysRegistro>(this.jTableHeader.getSelectedRowCount());

		for (int row : this.jTableHeader.getSelectedRows()) {

			SysEscopo.SysRegistroVisivel sysRegistroVisivel = this.sysEscopo.getSysRegistroVisivelAtRow(row);
			// Rows without a visible record are skipped, so the set can be smaller than the number
			// of selected rows.
			if (sysRegistroVisivel != null) {
				sysRegistros.add(sysRegistroVisivel.getSysRegistro());
			}
		}
		return sysRegistros;
	}

	public Integer[] getIds() {
		Set<SysRegistro> sysRegistrosSelecionados = getSysRegistrosSelecionados();
		// IDs follow the HashSet's iteration order, not the row order on screen.
		Integer[] ids = new Integer[sysRegistrosSelecionados.size()];
		int i = 0;
		for (SysRegistro sysRegistro : sysRegistrosSelecionados) {
			Integer id = (Integer)sysRegistro.getId();
			ids[i++] = id;
		}
		return ids;
	}

	public String[] getNomes() {
		// Names come from the scope's name column in selection order; a null cell leaves a null
		// entry in the array.
		String[] Nomes = new String[this.jTable.getSelectedRowCount()];

		for (int i = 0; i < this.jTable.getSelectedRowCount(); i++) {
			Object Nome = this.sysEscopo.getObjectAtRowCol(this.jTable.getSelectedRows()[i], this.sysEscopo.getNomeCol());
			if (Nome != null) {
				Nomes[i] = (String) Nome;
			}
		}
		return Nomes;
	}

	//##################################################################################################################################
	// IMPLEMENTAÇÃO DOS SAVES
	//##################################################################################################################################

	@ActionExtension
	public void salvaProcesso() {
		this.sysEscopo.salvaProcesso();
	}

	@ActionExtension
	public void avancaProcesso() {

		SysEscopoFormatado sysEscopo = this.sysEscopo;

		// Steps to advance: the scope's table must be a process root, a record must be selected,
		// the process must be loaded (the user is offered to load it), then it advances, and a
		// save is offered if the record changed.
		if (!sysEscopo.getSysTabela().isRaizProcesso()) {

			JOptionPane.showMessageDialog(this, "Selecione um escopo que contenha registros de processos!", "Avanço de Processo", JOptionPane.ERROR_MESSAGE);
			return;
		}

		SysRegistro sysRegistro = sysEscopo.getSysRegistro();

		if (sysRegistro == null) {

			JOptionPane.showMessageDialog(this, "Selecione o registro do processo que deseja avançar!", "Avanço de Processo", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// An unloaded process can be loaded on the spot; the answer is checked for cancel first
		// and for confirm second.
		if (!sysRegistro.isCarregado()) {

			int choice = JOptionPane.showConfirmDialog(this, "O processo não está carregado, deseja carrega-lo?", "Avanço de Processo", JOptionPane.OK_CANCEL_OPTION);
			if (choice == JOptionPane.CANCEL_OPTION) {
				return;
			} 

			if (choice == JOptionPane.YES_OPTION) {

				sysRegistro.carregaProcesso();
			}
		}

		// Checked again because the user may decline loading, or loading may not take effect;
		// advancing needs a loaded process.
		if (!sysRegistro.isCarregado()) {

			return;
		}

		sysRegistro.avancaProcesso();

		// The save prompt only appears when advancing marked the record as changed.
		if (sysRegistro.isAlterado()) {

			int choice = JOptionPane.showConfirmDialog(this, "Deseja salvar o processo?", "Avanço de Processo", JOptionPane.OK_CANCEL_OPTION);

			if (choice == JOptionPane.CANCEL_OPTION) {

				return;
			} else if (choice == JOptionPane.YES_OPTION) {

				sysRegistro.salvaProcesso();
			}

		}
	}

	//##################################################################################################################################
	// REGISTROS
	//##################################################################################################################################

	/**
	 * Exclui do conjunto os registros selecionados.
	 */
	@ActionExtension
	public void excluiRegistrosSelecionados() {
		// The selected records' IDs go into the IN list through Conversion.toLista, while the key
		// is passed as a bound parameter to executaSQL.
		Set<SysRegistro> sysRegistrosSelecionados = getSysRegistrosSelecionados();
		int[] ids = new int[sysRegistrosSelecionados.size()];
		int i = 0;
		for (SysRegistro sysRegistro : sysRegistrosSelecionados) {
			ids[i] = (Integer)sysRegistro.getId();
			i += 1;
		}
		// The key is the ID of the record selected in sysEscopoConjuntos; the cast assumes it is
		// an Integer.
		int chaveId = (Integer)this.sysEscopoConjuntos.getSysRegistroID();
		String comando = "DELETE FROM Ch" + nomeConjunto + "s "
						+ "WHERE ChaveID=? "
						+ "AND " + nomeConjunto + "ID IN(" + Conversion.toLista(ids) + ")";
		if (this.getSysConexao().executaSQL(comando, new Object[] { chaveId })) {
			// Atualiza todos os SysRegistro...
			this.sysEscopo.invalidaSysRegistros();
			repaint();
		} else {
			// On failure the records are reloaded first, so intersecting with getSysRegistrosTodos
			// keeps only the selected records that are still present, and the dialog lists their
			// IDs.
			this.sysEscopo.invalidaSysRegistros();
			String mensagem = "Os registros abaixo não puderam ser excluídos:\n";
			sysRegistrosSelecionados.retainAll(this.sysEscopo.getSysRegistrosTodos());
			for (SysRegistro sysRegistro : sysRegistrosSelecionados) {
				mensagem += sysRegistro.getId() + ", ";
			}
			mensagem = UtilString.left(mensagem, -2);
			JOptionPane.showMessageDialog(this, mensagem, "Exclusão de Registros", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Exclui no conjunto os registros filtrados.
	 */
	@ActionExtension
	public void excluiRegistros() {
		// Opens the filter dialog over the set's table and removes from the set every record
		// matching the filter. A cancelled dialog (null filter) or a filter of type
		// SysFiltroInsertNew does nothing.
		if (!(this.sysEscopo instanceof SysEscopoFormatado)) {
			return;
		}

		SysTabelaFormatada sysTabela = this.sysEscopo.getSysTabela();
		if (sysTabela == null) {
			return;
		}
		SysFiltroTabela sysFiltroTabela = SysFiltroTabela.create(sysTabela);

		Filtro filtro = new Filtro(sysFiltroTabela);

		filtro.showDialog();
		SysFiltro sysFiltro = filtro.getSysFiltro();

		if (sysFiltro == null) {
			return;
		}

		if (sysFiltro instanceof SysFiltroInsertNew) {
			return;
		}
		excluiRegistros(sysFiltro.getCondicao());
	}

	/**
	 * Exclui do conjunto todos os registros que satisfaçam a condição.
	 * */
	public boolean excluiRegistros(String condicao) {
		// A null condition returns false without running SQL.
		if (condicao == null) {
			return false;
		}

		int chaveId = (Integer)this.sysEscopoConjuntos.getSysRegistroID();
		// Link rows are matched through the record table, where the key column is "<nome>_ID".
		// With set "Produto" and key 7: DELETE FROM ChProdutos WHERE ChaveID=7 AND ProdutoID
		// IN(SELECT Produto_ID FROM Produtos WHERE <condicao>).
		String comando = "DELETE FROM Ch" + nomeConjunto + "s \n"
						+ "  WHERE ChaveID=" + chaveId + " \n"
						+ "    AND " + nomeConjunto + "ID IN(SELECT " 
							+ nomeConjunto + "_ID FROM " + nomeConjunto + "s WHERE " + condicao + ")";
		// On failure a dialog is shown and false is returned, with the view left as it was.
		if (!this.getSysConexao().executaSQL(comando)) {
			String mensagem = "Os registros não puderam ser excluídos. ";
			JOptionPane.showMessageDialog(this, mensagem, "Exclusão de Registros", JOptionPane.ERROR_MESSAGE);
			return false;
		} 

		this.sysEscopo.invalidaSysRegistros();
		repaint();
		return true;

	}

	/**
	 * Insere no conjunto o registro com o ID dado.
	 */
	public void insereRegistro(int newId) {
		
		// Checando se o registro já existe...
		if (this.sysEscopo.getSysRegistro(Integer.valueOf(newId)) != null) {
			// A record already in the scope returns at once, so a stale combo entry cannot create
			// a duplicate link row.
			return;
		}
		
		int chaveId = (Integer)this.sysEscopoConjuntos.getSysRegistroID();
		String from = "Ch" + nomeConjunto + "s";
		String[] campos = new String[] {"ChaveID", nomeConjunto + "ID"};
		Object[] valores = new Object[] {chaveId, newId};
		
		// The link row is written first, then the record is added to the scope so the view grows
		// without a full reload.
		this.getSysConexao().insereSQL(from, campos, valores);
		// addSysRegistro has to run before getSysRegistro so that the event below carries the new
		// record.
		this.sysEscopo.addSysRegistro(null, newId);
		SysRegistro sysRegistro = this.sysEscopo.getSysRegistro(Integer.valueOf(newId));
		SysEscopo.SysEscopoEvent sysEscopoEvent = new SysEscopo.SysEscopoEvent(this.sysEscopo, SysEscopo.SysEscopoEventType.SYSREGISTRO_ADDED, sysRegistro);
		// Firing SYSREGISTRO_ADDED makes both table models insert the row at its position and
		// resync the selection.
		this.sysEscopo.fireSysEscopoChanged(sysEscopoEvent);
		repaint();
		
	}
	
	/**
	 * Insere no escopo por seleção simples o registros filtrados
	 */
	@ActionExtension
	public void insereRegistros() {
		// Same flow as excluiRegistros: a filter dialog over the set's table, with null or
		// SysFiltroInsertNew filters ignored, then an insert of every matching record.
		if (!(this.sysEscopo instanceof SysEscopoFormatado)) {
			return;
		}

		SysTabelaFormatada sysTabela = this.sysEscopo.getSysTabela();
		if (sysTabela == null) {
			return;
		}
		SysFiltroTabela sysFiltroTabela = SysFiltroTabela.create(sysTabela);

		Filtro filtro = new Filtro(sysFiltroTabela);

		filtro.showDialog();
		SysFiltro sysFiltro = filtro.getSysFiltro();

		if (sysFiltro == null) {
			return;
		}

		if (sysFiltro instanceof SysFiltroInsertNew) {
			return;
		}
		insereRegistros(sysFiltro.getCondicao());
	}

	/**
	 * Insere no conjunto todos os registros que satisfaçam a condição. 
	 * */
	public boolean insereRegistros(String condicao) {
		if (condicao == null) {
			return false;
		}

		int chaveId = (Integer)this.sysEscopoConjuntos.getSysRegistroID();
		String from = "Ch" + nomeConjunto + "s";
		// With set "Produto" and key 7: INSERT INTO ChProdutos(ChaveID, ProdutoID) SELECT 7,
		// Produto_ID FROM Produtos WHERE Produto_ID NOT IN(SELECT ProdutoID FROM ChProdutos WHERE
		// ChaveID=7) AND <condicao>. The NOT IN means running the same filter twice adds nothing
		// the second time.
		String comando = "INSERT INTO " + from + "(ChaveID, " + nomeConjunto + "ID) \n"
				+ "  SELECT " + chaveId + ", " + nomeConjunto + "_ID FROM " + nomeConjunto + "s \n"
				+ "    WHERE " + nomeConjunto + "_ID NOT IN(SELECT " 
					+ nomeConjunto + "ID FROM " + from + " WHERE ChaveID=" + chaveId + ") \n"
				+ "      AND " + condicao; 
		if (!this.getSysConexao().executaSQL(comando)) {
			String mensagem = "Houve erro ao inserir os registros selecionados";
			JOptionPane.showMessageDialog(this, mensagem, "Inserção de Registros", JOptionPane.ERROR_MESSAGE);
			return false;
		} 

		// After success the records are reloaded so the new members appear; on failure the view is
		// left as it was and false is returned.
		this.sysEscopo.invalidaSysRegistros();
		repaint();
		return true;

	}

	/**
	 * Move os registros selecionados para cima.
	 */
	@ActionExtension
	public void moveRegistrosSelecionadosUp() {
		// The selection is read before the move because moving shifts rows; afterwards the same
		// records are selected again at their new rows, with -1 moving them up.
		Set<SysRegistro> sysRegistros = getSysRegistrosSelecionados();
		this.sysEscopo.move(sysRegistros, -1);
		setSysRegistrosSelecionados(sysRegistros);
	}

	/**
	 * Move os registros selecionados para baixo.
	 */
	@ActionExtension
	public void moveRegistrosSelecionadosDown() {
		Set<SysRegistro> sysRegistros = getSysRegistrosSelecionados();
		// Same as moving up, with +1 moving the records one row down.
		this.sysEscopo.move(sysRegistros, 1);
		setSysRegistrosSelecionados(sysRegistros);
	}

	/**
	 * Salva a ordenação de registros.
	 */
	@ActionExtension
	public void salvaOrdenacaoRegistros() {
		// Persists the order produced by the move actions.
		this.sysEscopo.salvaOrdenacao();
	}

	@ActionExtension
	public void imprimirRegistros() {
		Debug.debug(new Throwable(), this.toString());
	}

	@ActionExtension
	public void graficarRegistros() {
		Debug.debug(new Throwable(), this.toString());
	}

	//##################################################################################################################################
	// IMPLEMENTAÇÃO DOS SELECTS
	//##################################################################################################################################

	@ActionExtension
	public void sumarizar() {

		// Uses the column recorded by the last click on the corner or a header.
		sumarizar(getColunaSelecionada());
	}

	public void sumarizar(int col) {
		// Column 0 reads the ID from the row header; other values switch to the body and shift
		// down one, so col 2 reads body column 1.
		JTable jtable = this.jTableHeader;

		Class<?> ColClass = jtable.getColumnClass(0);

		if (col > 0) {
			jtable = this.jTable;
			col--;
			ColClass = jtable.getColumnClass(col);
		}

		// Statistics depend on the column class. Empty cells count in Contagem and Vazios but are
		// left out of Soma, Maior and Menor. Classes with no branch here, such as Timestamp or
		// Boolean, show no dialog.
		if (ColClass == Integer.class) {
			Integer Valor;
			double Soma;
			Integer Maior;
			Integer Menor;
			int Contagem;
			double Vazios;
			double Media;

			Valor = null;
			Soma = 0;
			Maior = null;
			Menor = null;
			Contagem = jtable.getRowCount();
			Vazios = 0;
			Media = 0;
			for (int row = 0; row < Contagem; row += 1) {
				Valor = (Integer) jtable.getValueAt(row, col);
				if (Valor != null) {
					Soma += Valor.doubleValue();
				}
				if (Valor == null) {
					Vazios = Vazios
							+ 1;
				}
				if (Maior == null
						&& Valor != null) {
					Maior = Valor;
				} else if (Maior != null
						&& Valor != null
						&& Maior.compareTo(Valor) < 0) {
					Maior = Valor;
				}
				if (Menor == null
						&& Valor != null) {
					Menor = Valor;
				} else if (Menor != null
						&& Valor != null
						&& Menor.compareTo(Valor) > 0) {
					Menor = Valor;
				}
			}
			// The mean divides by all rows, empty ones included: values 2, empty, 4 give Soma 6.0,
			// Contagem 3, Vazios 1 and Media 2.0. With no rows it is 0.0/0, which is NaN, and
			// Maior and Menor print null.
			Media = Soma / Contagem;
			String Mensagem = "";
			Mensagem += "    Soma: " + Soma + "\n";
			Mensagem += "Contagem: " + Contagem + "\n";
			Mensagem += "  Vazios: " + Vazios + "\n";
			Mensagem += "   Media: " + Media + "\n";
			Mensagem += "   Maior: " + Maior + "\n";
			Mensagem += "   Menor: " + Menor;
			JOptionPane.showMessageDialog(getTopLevelAncestor(), Mensagem);

		} else if (ColClass == Float.class) {
			Float Valor;
			double Soma;
			Float Maior;
			Float Menor;
			int Contagem;
			int Vazios;
			double Media;

			Valor = null;
			Soma = 0;
			Maior = null;
			Menor = null;
			Contagem = jtable.getRowCount();
			Vazios = 0;
			Media = 0;
			for (int row = 0; row < Contagem; row += 1) {
				// Any Number is accepted and narrowed to float before it is summed and compared.
				Number Numero = (Number) jtable.getValueAt(row, col);
				Valor = Numero == null ? null : Numero.floatValue();
				if (Valor != null) {
					Soma += Valor.doubleValue();
				}
				if (Valor == null) {
					Vazios += 1;
				}
				if (Maior == null
						&& Valor != null) {
					Maior = Valor;
				} else if (Maior != null
						&& Valor != null
						&& Maior.compareTo(Valor) < 0) {
					Maior = Valor;
				}
				if (Menor == null
						&& Valor != null) {
					Menor = Valor;
				} else if (Menor != null
						&& Valor != null
						&& Menor.compareTo(Valor) > 0) {
					Menor = Valor;
				}
			}
			Media = Soma / Contagem;
			String Mensagem = "";
			Mensagem += "    Soma: " + Soma + "\n";
			Mensagem += "Contagem: " + Contagem + "\n";
			Mensagem += "  Vazios: " + Vazios + "\n";
			Mensagem += "   Media: " + Media + "\n";
			Mensagem += "   Maior: " + Maior + "\n";
			Mensagem += "   Menor: " + Menor;
			javax.swing.JOptionPane.showMessageDialog(getTopLevelAncestor(), Mensagem);

		} else if (ColClass == BigDecimal.class) {
			BigDecimal Valor;
			double Soma;
			BigDecimal Maior;
			BigDecimal Menor;
			int Contagem;
			int Vazios;
			double Media;

			Valor = null;
			Soma = 0;
			Maior = null;
			Menor = null;
			Contagem = jtable.getRowCount();
			Vazios = 0;
			Media = 0;
			for (int row = 0; row < Contagem; row += 1) {
				// Maior and Menor use BigDecimal.compareTo, so 1.0 and 1.00 tie and the first one
				// seen is kept.
				Valor = (BigDecimal) jtable.getValueAt(row, col);
				if (Valor != null) {
					Soma += Valor.doubleValue();
				}
				if (Valor == null) {
					Vazios += 1;
				}
				if (Maior == null
						&& Valor != null) {
					Maior = Valor;
				} else if (Maior != null
						&& Valor != null
						&& Maior.compareTo(Valor) < 0) {
					Maior = Valor;
				}
				if (Menor == null
						&& Valor != null) {
					Menor = Valor;
				} else if (Menor != null
						&& Valor != null
						&& Menor.compareTo(Valor) > 0) {
					Menor = Valor;
				}
			}
			Media = Soma / Contagem;
			String Mensagem = "";
			Mensagem += "    Soma: " + Soma + "\n";
			Mensagem += "Contagem: " + Contagem + "\n";
			Mensagem += "  Vazios: " + Vazios + "\n";
			Mensagem += "   Media: " + Media + "\n";
			Mensagem += "   Maior: " + Maior + "\n";
			Mensagem += "   Menor: " + Menor;
			javax.swing.JOptionPane.showMessageDialog(getTopLevelAncestor(), Mensagem);

		} else if (ColClass == String.class) {
			// Strings get no sum or mean, and comparisons ignore case, so "abc" and "ABC" tie and
			// the first one seen is kept.
			String Valor;
			String Maior;
			String Menor;
			int Contagem;
			int Vazios;

			Valor = null;
			Maior = null;
			Menor = null;
			Contagem = jtable.getRowCount();
			Vazios = 0;
			for (int row = 0; row < Contagem; row += 1) {
				Valor = (String) jtable.getValueAt(row, col);
				if (Valor == null) {
					Vazios += 1;
				}
				if (Maior == null
						&& Valor != null) {
					Maior = Valor;
				} else if (Maior != null
						&& Valor != null
						&& Maior.compareToIgnoreCase(Valor) < 0) {
					Maior = Valor;
				}
				if (Menor == null
						&& Valor != null) {
					Menor = Valor;
				} else if (Menor != null
						&& Valor != null
						&& Menor.compareToIgnoreCase(Valor) > 0) {
					Menor = Valor;
				}
			}
			String Mensagem = "";
			Mensagem += "Contagem: " + Contagem + "\n";
			Mensagem += "  Vazios: " + Vazios + "\n";
			Mensagem += "   Maior: " + Maior + "\n";
			Mensagem += "   Menor: " + Menor;
			JOptionPane.showMessageDialog(getTopLevelAncestor(), Mensagem);

		}
	}

	/**
	 * Executa a função personalizada de procura no dataSet.
	 */
	@ActionExtension
	public void procurar() {
		procurar(getColunaSelecionada());
	}

	/**
	 * Executa a função personalizada de procura no dataSet.
	 */
	public void procurar(int col) {

		// The column and search term are stored on the table object, so procurarNext can repeat
		// the search later with the same settings.
		SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysEscopo().getSysTabela();
		String Nome = getTitulo(col);
		String termoBuscaValor = JOptionPane.showInputDialog(this, "Coluna: " + Nome, "Procurar por....");

		// Cancelling the input dialog leaves the previous search settings untouched.
		if (termoBuscaValor == null) {
			return;
		}

		sysTabela.setColunaBuscaValor(col);
		sysTabela.setTermoBuscaValor(termoBuscaValor);
		procurarNext();
	}

	/**
	 * Busca o próximo valor.
	 */
	@ActionExtension
	public void procurarNext() {
		// Repeats the last search from the row after the current selection; it does nothing until
		// procurar has stored a term.
		SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysEscopo().getSysTabela();

		int col = sysTabela.getColunaBuscaValor();
		String termoBuscaValor = sysTabela.getTermoBuscaValor();

		if (termoBuscaValor == null) {
			return;
		}

		this.jTable.requestFocus();
		// With no selection the search starts after row 0, so row 0 is checked last.
		int selectedRow = this.jTable.getSelectedRow();
		if (selectedRow < 0) {
			selectedRow = 0;
		}
		int rowCount = this.jTable.getRowCount();
		// Checks at most rowCount+1 rows, starting after the selected row and wrapping to 0. With
		// 3 rows and row 0 selected it checks rows 1, 2, 0, 1 and then reports no match, so the
		// selected row itself is checked after all the others.
		for (int rowIndex = selectedRow + 1, cnt = 0;; cnt += 1, rowIndex += 1) {
			if (cnt > rowCount) {  // Todas as linhas foram percorridas.
				JOptionPane.showMessageDialog(this, "Não foi encontrada nenhuma ocorrência de \"" + termoBuscaValor + "\".", "Procura", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (rowIndex == rowCount) { // Se for a última linha, salta para o início...
				rowIndex = 0;
			}

			Object valor = null;

			// Column 0 reads the ID from the row header; other columns read body column col-1.
			if (col == 0) {
				valor = this.jTableHeader.getValueAt(rowIndex, 0);
			} else {
				valor = this.jTable.getValueAt(rowIndex, col - 1);
			}

			// Empty cells never match.
			if (valor == null) {
				continue;
			}
			String valorStr = null;

			// Booleans become "S" or "N" and timestamps the default-locale date-time text, so the
			// term is matched against the text the user sees, as a case-insensitive substring.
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
				// The first match is selected and the search stops there.
				selectRow(rowIndex);
				return;
			}
		}
	}

	//##################################################################################################################################
	// Ordenação dos registros
	//##################################################################################################################################

	@ActionExtension
	public void sortAsc() {
		sortAsc(getTitulo(getColunaSelecionada()));
	}

	public void sortAsc(String Titulo) {

		// The selected ID is captured before sorting so the same record can be selected again at
		// its new row.
		int id = getId();

		// ordem is updated before the sort so the header renderer shows the new icon on the
		// repaint below.
		this.ordem = Titulo + " ASC";
		int col = this.sysEscopo.getCol(Titulo);
		// The title "ID" always maps to column 0, whatever getCol returns for it.
		if (Titulo.equals("ID")) {
			col = 0;
		}
		this.sysEscopo.sortAsc(col);
		selectSysRegistroId(id);

		// The corner icon shows only while the ID column is sorted; sorting any other column
		// clears it.
		if (col == 0) {
			this.jLabelCorner.setIcon(SysExecucao.getImagem("sortasc", 16));
		} else {
			this.jLabelCorner.setIcon(null);
		}
		// Repaints the column header so each title's icon matches the new ordem.
		this.jTable.getTableHeader().repaint();
	}

	@ActionExtension
	public void sortDesc() {
		sortDesc(getTitulo(getColunaSelecionada()));
	}

	public void sortDesc(String Titulo) {
		// Mirrors sortAsc, with the DESC suffix and the descending icon.
		int id = getId();

		this.ordem = Titulo + " DESC";
		int col = this.sysEscopo.getCol(Titulo);
		if (Titulo.equals("ID")) {
			col = 0;
		}
		this.sysEscopo.sortDesc(col);
		selectSysRegistroId(id);

		if (col == 0) {
			this.jLabelCorner.setIcon(SysExecucao.getImagem("sortdesc", 16));
		} else {
			this.jLabelCorner.setIcon(null);
		}
		this.jTable.getTableHeader().repaint();
	}

	//##################################################################################################################################
	// OUTROS MÉTODOS

	//##################################################################################################################################

	/**
	 * Redimenciona as colunas da tabela de acordo com a largura de cada coluna no escopo.
	 */
	public void redimensionaColunas() {
		// The adjusting flag is saved and restored rather than simply cleared, so a call made
		// during an ongoing selection change does not end that change early.
		boolean isAdjusting = this.jTable.getSelectionModel().getValueIsAdjusting();

		this.jTableHeader.getSelectionModel().setValueIsAdjusting(true);
		this.jTable.getSelectionModel().setValueIsAdjusting(true);

		CadastroNavegacaoModel cadastroNavegacaoModel = (CadastroNavegacaoModel) this.jTable.getModel();

		/*
		 * Refazendo o tamanho das colunas
		 */
		int width = 0;

		for (int i = 0; i < this.jTable.getColumnModel().getColumnCount(); i++) {
			// The width in pixels is the scope's column width in characters (given
			// SysRuntime.numCharsMaxColunas) times SysRuntime.numPixelsByChar; for example, 12
			// characters at 7 pixels gives 84.
			width = cadastroNavegacaoModel.getColumnWidth(i);

			this.jTable.getColumnModel().getColumn(i).setPreferredWidth(width);
		}
		this.jTableHeader.setPreferredSize(null);
		this.jTable.setPreferredSize(null);
		// Preferred sizes are cleared first, so the viewport sizes come from the new column
		// widths.
		this.jTableHeader.setPreferredScrollableViewportSize(this.jTableHeader.getPreferredSize());
		this.jTable.setPreferredScrollableViewportSize(this.jTable.getPreferredSize());

		this.jTableHeader.getSelectionModel().setValueIsAdjusting(isAdjusting);
		this.jTable.getSelectionModel().setValueIsAdjusting(isAdjusting);

	}

	@Override
		public String toString() {
		// The same text is the suffix of the component names set in setSysEscopoConjuntos.
		return "CadastroNavegacao[" + this.sysEscopo + "]";
	}

	@Override
		public ISelectable[] getISelectableComponents() {

		// Exposes the inner scope as what gets selected when this panel is selected.
		return new ISelectable[] { getSysEscopo() };
	}

	/* (non-Javadoc)
	 * @see com.quadelor.jbusiness.gui.Panel#wasSelected()
	 */
	@Override
		public void wasSelected() {
	}

	@Override
		public void wasRequestClose(ISelectable iSelectable) {
		// After closing, a null sysEscopo makes sysEscopoChanged ignore further events, and
		// methods that read the inner scope can no longer be used.
		super.wasRequestClose(iSelectable);

		removeAll();

		this.sysEscopo = null;

	}

	/**
	 * Renders the body table's column headers: it draws the sort icon for the column named in
	 * ordem and aligns each title like the cells below it.
	 */
	class HeaderRenderer extends JLabel implements TableCellRenderer {

		private static final long serialVersionUID = 1L;

		public HeaderRenderer() {
			super();
			setOpaque(true);
		}

		@Override
		public Component getTableCellRendererComponent(JTable jTable, Object nome, boolean isSelected, boolean hasFocus, int row, int column) {

			CadastroNavegacaoModel cadastroNavegacaoModel = (CadastroNavegacaoModel) jTable.getModel();

			Class<?> ColClass = cadastroNavegacaoModel.getColumnClass(column);
			boolean isBody = cadastroNavegacaoModel.isBody();
			setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

			String Ordem = getOrdem();
			if (Ordem == null) {
				Ordem = "";
			}
			if (!isBody) {
				// A non-body model always shows "ID" as its title.
				setText("ID");
			} else {
				setText((String) nome);
			}

			// With ordem "Nome DESC", the header "Nome" gets the descending icon and every other
			// header gets none.
			if (Ordem.compareTo((String) nome + " ASC") == 0) {
				setIcon(SysExecucao.getImagem("sortasc", 16));
			} else if (Ordem.compareTo((String) nome + " DESC") == 0) {
				setIcon(SysExecucao.getImagem("sortdesc", 16));
			} else {
				setIcon(null);
			}

			if (!isBody) {
				setHorizontalAlignment(SwingConstants.RIGHT);
			} else if (ColClass == String.class) {
				setHorizontalAlignment(SwingConstants.LEFT);
			} else if (ColClass == Timestamp.class) {
				setHorizontalAlignment(SwingConstants.LEFT);
			} else if (ColClass == BigDecimal.class) {
				setHorizontalAlignment(SwingConstants.RIGHT);
			} else if (ColClass == Float.class) {
				setHorizontalAlignment(SwingConstants.RIGHT);
			} else if (ColClass == Integer.class) {
				setHorizontalAlignment(SwingConstants.RIGHT);
			} else {
				setHorizontalAlignment(SwingConstants.LEFT);
			}

			return (this);
		}
	}

	/**
	 * Cell renderer shared by both tables. It shades rows from the record color, highlights
	 * selection, and sets font and alignment by model kind and column class.
	 */
	class CellRenderer extends JLabel implements TableCellRenderer {

		private static final long serialVersionUID = 1L;

		/**
		 * Multiplier that darkens even rows to about 90% of the record's color.
		 */
		private static final double FACTOR = 0.9;

		public CellRenderer() {
			super();
			setOpaque(true);
			setBorder(new EmptyBorder(1, 3, 1, 1));
		}

		@Override
		public Component getTableCellRendererComponent(JTable jTable, Object valor, boolean isSelected, boolean hasFocus, int row, int column) {

			CadastroNavegacaoModel cadastroNavegacaoModel = (CadastroNavegacaoModel) jTable.getModel();

			Class<?> colClass = cadastroNavegacaoModel.getColumnClass(column);
			boolean isBody = cadastroNavegacaoModel.isBody();

			setText(Conversion.toString(valor));

			// The model supplies the record's background color, with white when the record has
			// none.
			Color corFundo = cadastroNavegacaoModel.getColorAt(row);
			if (isSelected) {
				corFundo = Color.YELLOW;
			} else if ((row & 1) == 0) {

				// Even rows are darkened: white (255) times 0.9 is 229.5, truncated to 229, so
				// even rows show (229,229,229) while odd rows keep the record's color. Selected
				// rows are yellow in both cases.
				corFundo = new Color(
						Math.max((int) (corFundo.getRed() * FACTOR), 0),
						Math.max((int) (corFundo.getGreen() * FACTOR), 0),
						Math.max((int) (corFundo.getBlue() * FACTOR), 0))
						;
			}
			setBackground(corFundo);

			// Row-header (ID) cells are bold and right-aligned.
			if (!isBody) {
				setFont(getFont().deriveFont(Font.BOLD));
			} else {
				setFont(getFont().deriveFont(Font.PLAIN));
			}
			if (!isBody) {
				setHorizontalAlignment(SwingConstants.RIGHT);
			} else if (colClass == String.class) {
				setHorizontalAlignment(SwingConstants.LEFT);
			} else if (colClass == Timestamp.class) {
				setHorizontalAlignment(SwingConstants.LEFT);
			} else if (colClass == BigDecimal.class) {
				setHorizontalAlignment(SwingConstants.RIGHT);
			} else if (colClass == Float.class) {
				setHorizontalAlignment(SwingConstants.RIGHT);
			} else if (colClass == Integer.class) {
				setHorizontalAlignment(SwingConstants.RIGHT);
			} else if (colClass == Boolean.class) {
				setHorizontalAlignment(SwingConstants.LEFT);
			} else {
				// In the body, a column class without a branch shows its class name instead of the
				// value.
				setText("ColClass: " + colClass.getName());
			}

			return (this);
		}
	}

	/**
	 * Adapts a SysEscopo to a read-only table model. isBody chooses between the ID-only view and
	 * the view of all columns except ID, color and font style, and scope events are turned into
	 * table events.
	 */
	class CadastroNavegacaoModel extends AbstractTableModel implements SysEscopo.SysEscopoListener {

		private static final long serialVersionUID = 1L;
		private SysEscopo sysEscopo;
		private boolean isBody = true;

		public CadastroNavegacaoModel(SysEscopo sysEscopo) {
			this(sysEscopo, true);
		}

		public CadastroNavegacaoModel(SysEscopo sysEscopo, boolean isBody) {
			super();
			this.sysEscopo = sysEscopo;
			this.isBody = isBody;
			// Each model registers itself on the scope, so every instance keeps receiving that
			// scope's events.
			this.sysEscopo.addSysEscopoListener(this);
		}

		@Override
		public void sysEscopoChanged(SysEscopo.SysEscopoEvent sysEscopoEvent) {

			// Moves, reorders and bulk invalidations refresh the whole table, while an update,
			// insert or invalidation of one record touches only its row. After most events the
			// outer panel selects the scope's current row again.
			SysEscopo.SysEscopoEventType sysEscopoEventType = sysEscopoEvent.getSysEscopoEventType();
			SysEscopo sysEscopo = (SysEscopo) sysEscopoEvent.getSource();


			if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTROS_MOVED) {
				TableModelEvent tableModelEvent = new TableModelEvent(this);
				fireTableChanged(tableModelEvent);
			} else if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSESCOPO_REORDER) {
				TableModelEvent tableModelEvent = new TableModelEvent(this);
				fireTableChanged(tableModelEvent);
				selectRow();
			} else if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_INVALIDATED) {
				SysRegistro sysRegistro = sysEscopoEvent.getSysRegistro();
				if (sysRegistro == null) {
					TableModelEvent tableModelEvent = new TableModelEvent(this);
					fireTableChanged(tableModelEvent);
				} else {
					int row = sysEscopo.getSysRegistroRow(sysRegistro);
					fireTableRowsUpdated(row, row);
				}
				selectRow();
			} else if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTROS_INVALIDATED) {
				TableModelEvent tableModelEvent = new TableModelEvent(this);
				fireTableChanged(tableModelEvent);
				selectRow();
			} else if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_UPDATED) {
				int row = sysEscopo.getSysRegistroRow(sysEscopoEvent.getSysRegistro());
				fireTableRowsUpdated(row, row);
				selectRow();
			} else if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_ADDED) {
				int row = sysEscopo.getSysRegistroRow(sysEscopoEvent.getSysRegistro());
				fireTableRowsInserted(row, row);
				selectRow();
			} else if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_REMOVED && sysEscopoEvent.getSysRegistro() == null) {
				TableModelEvent tableModelEvent = new TableModelEvent(this);
				fireTableChanged(tableModelEvent);
				selectRow();
			}
		}

		public boolean isBody() {
			return this.isBody;
		}

		/**
		 * Linear search for the row whose ID cell equals id; returns -1 when none matches.
		 */
		public int getRow(int id) {
			for (int i = 0; i < getRowCount(); i++) {
				if (((Integer) getValueAt(i, this.sysEscopo.getIDCol())).intValue() == id) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getColumnCount() {
			if (this.sysEscopo == null) {
				return 0;
			}
			if (this.sysEscopo.getMetaColunas() == null) {
				return 0;
			}
			if (!this.isBody) {
				return 1;
			}
			// Example: 6 meta columns with a color column and no font-style column give 6-1-1 = 4
			// body columns. A non-body model always has one column once metadata exists.
			int nCol = this.sysEscopo.getMetaColunas().size() - 1; //Removendo a coluna ID;
			if (this.sysEscopo.getColColor() >= 0) {
				nCol -= 1; // Removendo a coluna Color;
			}
			if (this.sysEscopo.getColStyleFont() >= 0) {
				nCol -= 1; // Removendo a coluna StyleFont;
			}
			return (nCol); 
		}

		@Override
		public int getRowCount() {
			// Rows are the scope's visible records, so filtering in the scope directly changes the
			// row count.
			return (this.sysEscopo.getSysRegistrosVisiveis().size());
		}

		@Override
		public String getColumnName(int col) {
			col = col2Col(col);
			return (this.sysEscopo.getTitulo(col));
		}

		public int getColumnWidth(int col) {
			col = col2Col(col);
			// View columns are mapped to scope columns before the width is read, so hidden columns
			// never receive a width.
			return this.sysEscopo.getColWidth(col, SysRuntime.numCharsMaxColunas) * SysRuntime.numPixelsByChar;
		}

		@Override
		public Object getValueAt(int row, int col) {
			col = col2Col(col);
			return (this.sysEscopo.getObjectAtRowCol(row, col));
		}

		public Color getColorAt(int row) {


			// Rows without a visible record, and records without a color, fall back to white.
			SysEscopo.SysRegistroVisivel sysRegistroVisivel = this.sysEscopo.getSysRegistroVisivelAtRow(row);
			Color color = null;
			if (sysRegistroVisivel != null) {
				color = sysRegistroVisivel.getBackgroundColor();
			}
			if (color == null) {
				color = Color.WHITE;
			}

			return color;
		}

		@Override
		public Class<?> getColumnClass(int col) {
			col = col2Col(col);
			return (this.sysEscopo.getClasse(col));
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Cells are never editable; the set is changed only through the insert and delete
			// actions.
			return (false);
		}

		/**
		 * Maps a view column to a scope column by stepping over the ID column (body only), then
		 * the color column, then the font-style column, in that order. With ID at 0, color at 3
		 * and no font style, view 0 maps to 1 and view 2 maps to 3, which is at or past color and
		 * so becomes 4.
		 */
		private int col2Col(int col) {
			int colId = this.sysEscopo.getIDCol();
			if (this.isBody && colId != -1 && col >= colId) {
				col += 1;
			}
			int colColor = this.sysEscopo.getColColor();
			if (colColor != -1 && col >= colColor) {
				col += 1;
			}
			int colStyleFont = this.sysEscopo.getColStyleFont();
			if (colStyleFont != -1 && col >= colStyleFont) {
				col += 1;
			}
			return col;
		}

	}
}
