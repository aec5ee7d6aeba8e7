/*
 * Shows a query scope (SysEscopoConsulta) in a Swing panel as a record list, a detail pane, or
 * both side by side, with a vertical toolbar on the west edge. The static openConsulta variants
 * resolve the table, ask for a filter through a Filtro dialog when none is given, build the scope,
 * wrap it in a panel, then show the panel and focus the list's search field. Once a scope is
 * attached, the panel listens to its events and reacts through redoBody, which rebuilds the centre
 * area, and validaAcoes, which enables or hides toolbar actions. insereValorSelecionado writes the
 * selected record's id into a new row of the linked scope's reference table. While that insert
 * runs, inserindoRegistro is set so that layout rebuilds are skipped. Externalization stores only
 * the scope id.
 */
package com.quadelor.jbusiness.gui.formConsulta;

import com.quadelor.Debug;
import com.quadelor.ISelectable;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.WorkplaceTabbedPane;
import com.quadelor.jbusiness.gui.formCadastro.Cadastro;
import com.quadelor.jbusiness.gui.formCadastro.CadastroEdicao;
import com.quadelor.jbusiness.gui.formFiltro.Filtro;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysTarefa;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.MultiLineToolTip;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.SysExecucao;
import com.quadelor.sys.SysVinculo;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.detalhe.SysDetalhe;
import com.quadelor.sys.detalhe.SysDetalheConsulta;
import com.quadelor.sys.detalhe.SysDetalheFormatado;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoConsulta;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.filtro.SysFiltroInsertNew;
import com.quadelor.sys.filtro.SysFiltroTabela;
import com.quadelor.sys.tabela.SysTabela;
import com.quadelor.sys.tabela.SysTabelaConsulta;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysRegistro;
import com.quadelor.sys.valor.SysValor;
import com.quadelor.sys.valor.SysValorInt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

/**
 * Listens to its scope for layout and action updates; the detail listener callback is registered
 * but does nothing.
 */
public class Consulta extends Panel implements SysEscopo.SysEscopoListener, SysDetalhe.SysDetalheListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Menu whose popup is filled by SysTarefa.montaMenuConsulta in setSysEscopo and shown by
	 * abreMenu.
	 */
	transient javax.swing.JMenu jMenu;
	/**
	 * Context menu of the toolbar, filled by initAcoes.
	 */
	transient javax.swing.JPopupMenu jPopupMenu;
	/**
	 * Once redoBody has run, it is kept as child 0 at BorderLayout.WEST.
	 */
	transient javax.swing.JToolBar jToolBar;
	/**
	 * Holds the list on the left and the detail pane on the right, and is placed only when both
	 * are to be shown.
	 */
	transient javax.swing.JSplitPane jSplitPane;

	transient ConsultaDetalhes consultaDetalhes;
	transient ConsultaLista consultaLista;
	/**
	 * When true, validaAcoes keeps actionInsereValorSelecionado disabled even if a linked scope
	 * exists.
	 */
	boolean desabilitaInsersaoValorSelecionado = false;
	/**
	 * Requested visibility of the detail and list panes; redoBody may override both locally by row
	 * count without writing back to these fields.
	 */
	boolean showDetalhes = true;
	boolean showLista = true;
	/**
	 * Set for the duration of insereRegistroEscopoVinculado so that redoBody returns at once while
	 * the insert fires scope events.
	 */
	boolean inserindoRegistro = false;

	// Métodos para abrir uma consulta
	public static Consulta openConsulta(int sysTabelaConsultaId) {
		// Passing a null filter makes the target variant open the filter dialog first.
		return openConsulta(sysTabelaConsultaId, null, null, null);
	}

	public static Consulta openConsulta(int sysTabelaConsultaId, String where, SysFiltro sysFiltro, String orderBy) {
		// An unknown id yields a null table, which the next overload turns into a null result.
		SysTabelaConsulta sysTabela = SysTabelaConsulta.getSysTabelaConsulta(sysTabelaConsultaId);
		return openConsulta(sysTabela, where, sysFiltro, orderBy);
	}

	/**
	 * openConsulta - Abre uma consulta. Se o filtro estiver nulo é aberto uma tela para digitação do filtro.
	 * @param sysTabela - SysTabelaConsulta para o Escopo
	 * @param where - condição SQL padrão para entrar na consulta
	 * @param sysFiltro - Filtro a ser aplicado ao Escopo. Se este parâmetro for nulo, é aberta a tela de filtro;
	 *                    se ela for cancelada, retorna nulo.
	 * @param orderBy - Como ordenar a consulta
	 */
	public static Consulta openConsulta(SysTabelaConsulta sysTabela, String where, SysFiltro sysFiltro, String orderBy) {
		Consulta consulta = null;
		if (sysTabela == null)
			return null;
		SysTabelaFormatada sysTabelaFormatada=sysTabela.getSysTabelaFormatada();
		if (sysTabelaFormatada == null)
			return null;
		// Sem filtro, abre a tela para digitação do filtro
		if (sysFiltro == null && sysTabelaFormatada != null) {
			SysFiltroTabela sysFiltroTabela = SysFiltroTabela.create(sysTabelaFormatada);
			Filtro filtroTabela = new Filtro(sysFiltroTabela);
			filtroTabela.showDialog(null);
			sysFiltro = filtroTabela.getSysFiltro();
		}
		// A cancelled filter dialog leaves the filter null, so no panel is opened.
		if (sysFiltro == null)
			return null;
		// Com SysFiltroInsertNew nenhuma consulta é criada
		if (!(sysFiltro instanceof SysFiltroInsertNew)) {
			// The filter is set and the records are invalidated directly here, whereas the
			// linked-scope variant calls aplicaFiltro.
			SysEscopoConsulta sysEscopo = new SysEscopoConsulta(sysTabela, where, orderBy);
			sysEscopo.setSysFiltro(sysFiltro);
			sysEscopo.invalidaSysRegistros();
			consulta = new Consulta(sysEscopo);
		}
		// Consulta stays null when the filter is a SysFiltroInsertNew, so that filter type makes
		// this method return null.
		if (consulta == null)
			return null;
		// The panel is shown before the search field asks for focus, so the focus request has a
		// displayed component to land on.
		consulta.showPanel();
		consulta.consultaLista.setFocoCampoBusca();
		return consulta;

	}

	/**
	 * Somente SysFiltroTabela por enquanto.
	 */
	public static Consulta openConsulta(int sysTabelaConsultaId, SysEscopoFormatado sysEscopoVinculado) {

		SysTabelaConsulta sysTabelaConsulta = SysTabelaConsulta.getSysTabelaConsulta(sysTabelaConsultaId);
		// Passes null where, filter and order, so the filter dialog is always opened.
		return openConsulta(sysTabelaConsulta, sysEscopoVinculado, null, null, null);
	}

	/**
	 * Same flow as the unlinked variant, except that it accepts SysFiltroInsertNew like any other
	 * filter and attaches a linked scope.
	 */
	public static Consulta openConsulta(SysTabelaConsulta sysTabelaConsulta, SysEscopoFormatado sysEscopoVinculado,
			String where, SysFiltro sysFiltro, String orderBy) {
		Consulta consulta = null;
		if (sysTabelaConsulta == null)
			return null;
		SysTabelaFormatada sysTabelaFormatada=sysTabelaConsulta.getSysTabelaFormatada();
		if (sysTabelaFormatada == null)
			return null;
		// Sem filtro, abre a tela para digitação do filtro
		if (sysFiltro == null) {
			SysFiltroTabela sysFiltroTabela = SysFiltroTabela.create(sysTabelaFormatada);
			Filtro filtro = new Filtro(sysFiltroTabela);
			filtro.showDialog(null);
			sysFiltro = filtro.getSysFiltro();
		}
		if (sysFiltro == null)
			return null;
		SysEscopoConsulta sysEscopo = new SysEscopoConsulta(sysTabelaConsulta, where, orderBy);
		// The linked scope must be attached before a panel exists, because validaAcoes enables
		// insertion of the selected value only when getSysEscopoVinculado is non-null.
		sysEscopo.setSysEscopoVinculado(sysEscopoVinculado);
		sysEscopo.aplicaFiltro(sysFiltro);
		consulta = new Consulta(sysEscopo);

		consulta.showPanel();
		consulta.consultaLista.setFocoCampoBusca();
		return consulta;

	}

	/**
	 * Scans every tab of every WorkplaceTabbedPane and returns the first Consulta whose detail
	 * object is the same instance as the argument, or null if none matches.
	 */
	public static Consulta findConsulta(SysDetalheConsulta sysDetalheConsulta) {
		Set<WorkplaceTabbedPane> workplaceTabbedPanes = WorkplaceTabbedPane.getWorkplaceTabbedPanes();
		for (WorkplaceTabbedPane workplaceTabbedPane : workplaceTabbedPanes) {
			for (int tabIndex = 0; tabIndex < workplaceTabbedPane.getTabCount(); tabIndex++) {
				Component component = workplaceTabbedPane.getComponentAt(tabIndex);
				if (component instanceof Consulta) {
					Consulta consulta = (Consulta) component;
					if (consulta.getSysDetalhe() == sysDetalheConsulta)
						return consulta;
				}
			}
		}
		return null;
	}

	/**
	 * Builds the components but attaches no scope, so getSysEscopo returns whatever the new list
	 * holds; readExternal relies on this constructor before it attaches a scope.
	 */
	public Consulta() {
		super();
		initComponents();
		initAcoes();
	}

	public Consulta(int tabelaConsultaId, String condicao) {
		// Creates a new scope from the table id and delegates to the constructor that applies the
		// condition.
		this(new SysEscopoConsulta(tabelaConsultaId), condicao);
	}

	public Consulta(SysEscopoConsulta sysEscopo) {
		super();
		initComponents();
		initAcoes();
		setSysEscopo(sysEscopo);
	}

	public Consulta(SysEscopoConsulta sysEscopo, String condicao) {
		super();
		initComponents();
		initAcoes();
		// The condition goes into the scope before setSysEscopo hands the scope to the list.
		if (sysEscopo != null)
			sysEscopo.setCondicao(condicao);
		setSysEscopo(sysEscopo);
	}

	@Override
	public void initComponents() {

		// The toolbar sits at WEST and the body at CENTER, as placed by redoBody.
		setLayout(new BorderLayout());
		setFocusable(false);
		setFocusCycleRoot(true);

		consultaDetalhes = new ConsultaDetalhes();
		// Registers this panel as the ISelectable parent of both sub-panels;
		// getISelectableComponents returns them as children.
		consultaDetalhes.setISelectableParent(this);
		consultaLista = new ConsultaLista();
		consultaLista.setISelectableParent(this);

		jPopupMenu = new javax.swing.JPopupMenu();

		// Overrides createToolTip so that the dictionary help text is shown in a MultiLineToolTip.
		jMenu = new javax.swing.JMenu(SysDicionario.getDicionarioTermo("menuConsulta")) {
			private static final long serialVersionUID = 1L;

			@Override
			public JToolTip createToolTip() {
				MultiLineToolTip toolTip = new MultiLineToolTip();
				toolTip.setComponent(this);
				return toolTip;
			}
		};
		jMenu.setMnemonic(SysDicionario.getDicionarioMnemonico("menuConsulta"));
		jMenu.setIcon(SysExecucao.getImagem(SysDicionario.getDicionarioNomeImagem("menuConsulta"), 16));
		jMenu.setToolTipText(SysDicionario.getDicionarioAjuda("menuConsulta"));
		jMenu.setOpaque(false);
		// The text is cleared after the mnemonic is set, so the menu shows only its icon.
		jMenu.setText(null);
		jMenu.setBorder(null);
		jMenu.setMargin(new Insets(0, 0, 0, 0));

		jToolBar = new javax.swing.JToolBar();
		jToolBar.setFocusable(false);
		// Stacks the actions vertically because the toolbar occupies the west edge.
		jToolBar.setLayout(new BoxLayout(jToolBar, BoxLayout.Y_AXIS));
		jToolBar.setAlignmentX(JToolBar.CENTER_ALIGNMENT);
		jToolBar.setFloatable(false);
		jToolBar.setBackground(Color.BLACK);
		// Right-clicking the toolbar opens the popup built in initAcoes.
		jToolBar.setComponentPopupMenu(jPopupMenu);
		Acoes.setIconSize(jToolBar, Acoes.getIconSizeToolbarCadastro());
		Acoes.setInsets(jToolBar, new Insets(0, 0, 0, 0));

		// Configured once here and filled by redoBody only when both panes are shown.
		jSplitPane = new javax.swing.JSplitPane();
		jSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		jSplitPane.setDividerSize(10);
		jSplitPane.setOneTouchExpandable(true);
		jSplitPane.setFocusable(false);
		jSplitPane.setVisible(true);

	}

	/**
	 * A null scope is ignored and leaves the panel unchanged.
	 */
	public void setSysEscopo(SysEscopoConsulta sysEscopo) {
		if (sysEscopo == null)
			return;

		// The detail pane and the list use the detail object and the scope from the same scope
		// instance, so their selections stay consistent.
		SysDetalheConsulta sysDetalhe = sysEscopo.getSysDetalhe();
		setName(sysEscopo.getSysTabelaAlias());
		consultaDetalhes.setSysDetalhe(sysDetalhe);
		consultaLista.setSysEscopo(sysEscopo);
		// Registers for both event streams; sysEscopoChanged is what later drives redoBody and
		// validaAcoes.
		sysEscopo.addSysEscopoListener(this);
		sysDetalhe.addSysDetalheListener(this);
		// These keys name the objects handed to SysTarefa.montaMenuConsulta and
		// Acoes.setupParametro.
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("consulta", this);
		parametros.put("consultaDetalhe", consultaDetalhes);
		parametros.put("consultaLista", consultaLista);
		parametros.put("sysEscopo", sysEscopo);
		SysTarefa.montaMenuConsulta((SysConexao) sysEscopo.getSysConexao(), sysEscopo.getSysTabelaConsulta(), jMenu.getPopupMenu(),
				jToolBar, null, null, parametros);

		// Chama o setup de parâmetros
		Acoes.setupParametro(this, parametros);

		// Only the list flag is reset; the user's detail choice is kept across scope changes.
		showLista = true;
		redoBody();
		repaint();

	}

	@Override // SysEscopoListener
	public void sysEscopoChanged(SysEscopo.SysEscopoEvent sysEscopoEvent) {
		// Events from scope types other than SysEscopoConsulta are ignored.
		if (!(sysEscopoEvent.getSource() instanceof SysEscopoConsulta))
			return;
		SysEscopoConsulta sysEscopo = (SysEscopoConsulta) sysEscopoEvent.getSource();
		SysEscopo.SysEscopoEventType sysEscopoEventType = sysEscopoEvent.getSysEscopoEventType();
		// Fired no resgate de registros
		if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTROS_INVALIDATED) {
			validaAcoes();
			redoBody();
		}
		// Fired no resgate de detalhes do registros
		else if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_INVALIDATED) {
			// Detail values changed but the layout did not, so only a repaint is needed.
			consultaDetalhes.repaint();
			validaAcoes();
		}
		// Fired quando a seleção do registro muda
		else if (sysEscopo == getSysEscopo() && sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_SELECTED) {
			validaAcoes();
			redoBody();
		} else if (sysEscopo == getSysEscopo() && sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSESCOPO_CLOSE) {
			// A close event from the own scope asks the enclosing container to close this panel.
			wasRequestClose(this);
		}

	}

	@Override // SysDetalheListener
	public void sysDetalheChanged(SysDetalhe.SysDetalheEvent sysDetalheEvent) {
	}

	/**
	 * Does nothing if the value is unchanged; otherwise fires the property change with the old
	 * value before storing the new one, then rebuilds the body.
	 */
	public void setShowDetalhes(boolean showDetalhes) {

		if (this.showDetalhes == showDetalhes)
			return;
		firePropertyChange("ShowDetalhes", this.showDetalhes, showDetalhes);
		this.showDetalhes = showDetalhes;
		redoBody();

	}

	public boolean isShowDetalhes() {
		return showDetalhes;
	}

	/**
	 * Same contract as setShowDetalhes, applied to the list pane.
	 */
	public void setShowLista(boolean showLista) {

		if (this.showLista == showLista)
			return;
		firePropertyChange("ShowLista", this.showLista, showLista);
		this.showLista = showLista;
		redoBody();

	}

	public boolean isShowLista() {
		return showLista;
	}

	public boolean isDesabilitaInsersaoValorSelecionado() {
		return desabilitaInsersaoValorSelecionado;
	}

	public void setDesabilitaInsersaoValorSelecionado(boolean desabilitaInsersaoValorSelecionado) {
		this.desabilitaInsersaoValorSelecionado = desabilitaInsersaoValorSelecionado;
	}

	public void redoBody() {

		// Local copies let the row-count rules override the view without losing the user's choice.
		// For example, 1 visible row forces detail only, but when the scope later has 5 rows and a
		// selection, the stored fields apply again.
		boolean showDetalhes = this.showDetalhes;
		boolean showLista = this.showLista;
		boolean changed = false;

		// Não reestrutura enquanto um registro está sendo inserido
		if(inserindoRegistro)
			return;

		SysEscopoConsulta sysEscopo = getSysEscopo();
		ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis = null;
		SysRegistro sysRegistroSelecionado = null;
		if (sysEscopo != null) {
			sysRegistrosVisiveis = sysEscopo.getSysRegistrosVisiveis();
			sysRegistroSelecionado = sysEscopo.getSysRegistro();
		}

		// Se só existe um registro, então ele já é selecionado e mostrado
		if (sysRegistrosVisiveis != null && sysRegistrosVisiveis.size() == 1) {
			sysEscopo.selectSysRegistroRow(0);
			showDetalhes = true;
			showLista = false;
		}
		// Se não existe nenhum vísivel não deve existir nenhum registro...
		else if (sysRegistrosVisiveis != null && sysRegistrosVisiveis.size() == 0) {
			showDetalhes = false;
			showLista = false;
		}
		// Se tem mais que um registro mas não tem um registro escolhido...
		// apenas mostra a lista...
		else if (sysRegistrosVisiveis != null && sysRegistrosVisiveis.size() > 0 && sysRegistroSelecionado == null) {
			showDetalhes = false;
			showLista = true;
		}
		// Se tem mais que um registro e tem um registro escolhido mostra a situação que o usuário escolheu
		if (getComponentCount() == 0 || getComponentCount() >= 1 && getComponent(0) != jToolBar) {
			// REESTRUTURA O PAINEL...
			removeAll();
			add(jToolBar, BorderLayout.WEST, 0);
		}
		// Index 1 is the body slot; it is replaced only when it does not already hold the wanted
		// component, so repeated calls in the same state cause no relayout.
		if (showDetalhes && showLista) {
			if (getComponentCount() >= 2 && getComponent(1) != jSplitPane || getComponentCount() == 1) {
				// REESTRUTURA O PAINEL...
				if (getComponentCount() >= 2)
					remove(1);
				// The list goes on the left and the details on the right; a resize weight of 0.5
				// gives each side half of any extra width.
				jSplitPane.setRightComponent(consultaDetalhes);
				jSplitPane.setLeftComponent(consultaLista);
				jSplitPane.setResizeWeight(0.5d);
				consultaDetalhes.setVisible(true);
				consultaDetalhes.setEnabled(true);
				consultaLista.setVisible(true);
				consultaLista.setEnabled(true);
				add(jSplitPane, BorderLayout.CENTER, 1);
				changed = true;
			}
		} else if (showLista) {
			if (getComponentCount() == 1 || getComponentCount() >= 2 && getComponent(1) != consultaLista) {
				// REESTRUTURA O PAINEL...
				if (getComponentCount() >= 2)
					remove(1);
				consultaDetalhes.setVisible(false);
				consultaDetalhes.setEnabled(false);
				consultaLista.setVisible(true);
				consultaLista.setEnabled(true);
				add(consultaLista, BorderLayout.CENTER, 1);
				changed = true;
			}
		} else if (showDetalhes) {
			if (getComponentCount() == 1 || getComponentCount() >= 2 && getComponent(1) != consultaDetalhes) {
				// REESTRUTURA O PAINEL...
				if (getComponentCount() >= 2)
					remove(1);
				consultaDetalhes.setVisible(true);
				consultaDetalhes.setEnabled(true);
				consultaLista.setVisible(false);
				consultaLista.setEnabled(false);
				add(consultaDetalhes, BorderLayout.CENTER, 1);
				changed = true;
			}
		} else {
			// If only the toolbar is present, nothing is added, since there is no body to clear.
			if (getComponentCount() >= 2) {
				// Esvazia o painel quando não seleciona mais nada
				remove(1);
				consultaDetalhes.setVisible(false);
				consultaDetalhes.setEnabled(false);
				consultaLista.setVisible(false);
				consultaLista.setEnabled(false);
				// An empty label keeps index 1 occupied, so the identity checks above have
				// something to compare against later.
				add(new JLabel(""), BorderLayout.CENTER, 1);
				changed = true;
			}
		}

		// revalidate runs only after a structural change; repaint and the focus request run on
		// every call.
		if (changed) {
			revalidate();
		}

		repaint();
		requestFocusInWindow();

	}

	// controla a toolbar ligada
	public void validaAcoes() {
		// The Resumir/Detalhar pair follows the stored showDetalhes field, not the local override
		// that redoBody may have applied.
		SysEscopoConsulta sysEscopo = getSysEscopo();
		if (showDetalhes) {
			getAcao("actionResumir").setEnabled(true);
			getAcao("actionDetalhar").setEnabled(false);
		} else {
			getAcao("actionResumir").setEnabled(false);
			getAcao("actionDetalhar").setEnabled(true);
		}
		// Só habilita quando há escopo vinculado e a inserção não está desabilitada
		if (sysEscopo.getSysEscopoVinculado() != null && desabilitaInsersaoValorSelecionado == false) {
			getAcao("actionInsereValorSelecionado").setEnabled(true);
		} else {
			getAcao("actionInsereValorSelecionado").setEnabled(false);
		}
		// Refresh só fica visível e ativo com um registro selecionado ou um id na lista
		Action actionRefresh = Acoes.getAction(this, "actionRefresh");
		if (actionRefresh != null) {
			SysRegistro sysRegistro = sysEscopo.getSysRegistro();
			// A list id of 0 counts as no current record. With no selection and id 0, refresh is
			// both disabled and hidden.
			if (sysRegistro == null && consultaLista.getId() == 0) {
				actionRefresh.setEnabled(false);
				Acoes.setVisible(jToolBar, actionRefresh, false);
			} else {
				actionRefresh.setEnabled(true);
				Acoes.setVisible(jToolBar, actionRefresh, true);
			}
		}

	}

	/**
	 * Acoes.setupAcao must run first, because the popup menu, the key bindings active anywhere
	 * inside this panel (WHEN_ANCESTOR_OF_FOCUSED_COMPONENT) and the toolbar all refer to actions
	 * by name.
	 */
	@Override
	protected void initAcoes() {
		Acoes.setupAcao(this);
		//
		// POPUP MENU
		//
		Acoes.buildJPopupMenu(this, jPopupMenu, new String[] { "actionDetalhar", "actionResumir", "actionEditarFiltro",
				"actionFiltroReaplicar", "actionInsereValorSelecionado" });
		//
		// KEY BINDINGS
		//
		Acoes.buildKeyBinding(this, this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, new String[] { "actionDetalharResumir",
				"actionEditarFiltro", "actionFiltroReaplicar", "actionAbreLigacao", "actionAbreRegistro", "actionInsereValorSelecionado" });
		//
		// TOOLBAR
		//
		Acoes.buildJToolBar(this, jToolBar, new String[] { "actionAbreMenu", "actionDetalharResumir", "actionEditarFiltro", "actionRefresh",
				"actionFiltroReaplicar", "actionAbreLigacao", "actionAbreRegistro", "actionInsereValorSelecionado" });

	}

	/**
	 * Without a selection, it falls back to selecting the list's current id. If that still selects
	 * nothing, it returns; otherwise it invalidates the record's grid values and the detail object
	 * so both are reloaded.
	 */
	@ActionExtension
	public void refresh() {
		SysEscopoConsulta sysEscopo = getSysEscopo();
		SysRegistro sysRegistro = sysEscopo.getSysRegistro();
		if (sysRegistro == null) {
			int sysRegistroId = consultaLista.getId();
			sysEscopo.selectSysRegistroId(sysRegistroId);
			sysRegistro = sysEscopo.getSysRegistro();
		}
		if (sysRegistro == null)
			return;
		SysDetalheConsulta sysDetalhe = sysEscopo.getSysDetalhe();
		sysRegistro.invalidaValoresGrade();
		sysDetalhe.invalidaSysDetalhe();
		// Força o repaint
		revalidate();
		repaint();
	}

	/**
	 * Changes the view and then refreshes action states, so the Resumir/Detalhar toggle matches
	 * the new view.
	 */
	@ActionExtension
	public void detalhar() {
		setShowDetalhes(true);
		validaAcoes();
	}

	@ActionExtension
	public void resumir() {
		setShowDetalhes(false);
		validaAcoes();
	}

	/**
	 * Alternates between the two views based on the current flag.
	 */
	@ActionExtension
	public void detalharResumir() {
		if (isShowDetalhes())
			resumir();
		else
			detalhar();
	}

	@ActionExtension
	public void editarFiltro() {
		consultaLista.editarFiltro();
	}

	/**
	 * Reapplies the scope's current filter without opening the dialog.
	 */
	@ActionExtension
	public void filtroReaplicar() {
		getSysEscopo().aplicaFiltro();
	}

	@ActionExtension
	public void abreLigacao() {
		consultaLista.abreLigacao();
	}

	@ActionExtension
	public void abreRegistro() {
		consultaLista.abreRegistro();
	}

	/**
	 * Abre o menu da consulta junto ao componente de origem do evento
	 */
	@ActionExtension
	public void abreMenu(ActionEvent e) {
		// The popup opens at the top-left corner of the source component; events whose source is
		// not a JComponent are ignored.
		if (e.getSource() instanceof JComponent) {
			JComponent jComponent = (JComponent) e.getSource();
			jMenu.getPopupMenu().show(jComponent, 0, 0);
		}
	}

	/**
	 * Insere um registro na tabela de referência do escopo vinculado, com o registro
	 * selecionado, e abre a edição desse novo registro
	 */
	@ActionExtension
	public void insereValorSelecionado() {
		// Captured because this inside the anonymous Runnable refers to the Runnable and not to
		// the panel.
		final Consulta consulta = this;
		SysEscopoConsulta sysEscopo = getSysEscopo();
		SysTabelaConsulta sysTabelaConsulta = sysEscopo.getSysTabelaConsulta();
		// The reference field receives the selected id; the optional initial-edit field chooses
		// where editing starts.
		final SysCampoFormatado sysCampoReferencia = sysTabelaConsulta.getSysCampoReferencia();
		final SysCampoFormatado sysCampoIniEdicao = sysTabelaConsulta.getSysCampoIniEdicao();
		SysEscopoFormatado sysEscopoVinculado = sysEscopo.getSysEscopoVinculado();
		if (sysEscopoVinculado == null)
			return;
		// The insert runs synchronously, while focusing and field selection are deferred.
		final SysValor sysValorInserido = insereRegistroEscopoVinculado(sysCampoReferencia, sysEscopoVinculado);
		if (sysValorInserido == null)
			return;
		// Queued with invokeLater so that it runs after the current event completes, when any
		// Cadastro panel opened during the insert is already registered.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				SysRegistro sysRegistroInserido = sysValorInserido.getSysRegistro();
				SysEscopoFormatado sysEscopoInserido = (SysEscopoFormatado) sysRegistroInserido.getSysEscopo();
				SysDetalheFormatado sysDetalheInserido = sysEscopoInserido.getSysDetalhe();
				// A Cadastro that owns the inserted detail object is switched to its edit view;
				// otherwise a stand-alone CadastroEdicao is looked up.
				Cadastro cadastro = Cadastro.findCadastro(sysDetalheInserido);
				CadastroEdicao cadastroEdicao = null;
				if (cadastro != null) {
					cadastro.setShowEdicao(true);
					cadastroEdicao = cadastro.getCadastroEdicao();
				} else {
					cadastroEdicao = CadastroEdicao.findCadastroEdicao(sysDetalheInserido);
				}
				// If no edit form is found, a debug trace is logged and nothing is focused.
				if (cadastroEdicao == null) {
					Debug.debug(new Throwable(), "CadastroEdicao não foi encontrado");
					return;
				} else {
					// Tem um campo específico para edição inicial ou o mais provável é o primeiro campo de digitação
					//
					if (sysCampoIniEdicao != null)
						cadastroEdicao.setSelectedSysCampo(sysCampoIniEdicao);
					else
						cadastroEdicao.setSelectedSysCampo(sysValorInserido.getSysCampo());
				}
				// Only a found Cadastro is shown and linked back to this panel.
				if (cadastro != null) {
					cadastro.showPanel();
					cadastro.setConsultaVinculada(consulta);
				}
				cadastroEdicao.getJTable().requestFocusInWindow();

			}
		};
		SwingUtilities.invokeLater(runnable);
	}

	/**
	 * Insere um registro na tabela de procedência e atualiza este novo identificador no campo FK atual
	 * @param sysCampoReferencia - O campo da consulta de referência ao inserir o registro FK na procedência
	 */
	public SysValor insereRegistroEscopoVinculado(final SysCampoFormatado sysCampoReferencia,
			SysEscopoFormatado sysEscopoVinculado) {

		// A selected record is required, because its id is the value written into the new row.
		SysEscopoConsulta sysEscopo = getSysEscopo();
		SysRegistro sysRegistro = sysEscopo.getSysRegistro();

		if (sysRegistro == null)
			return null;
		final SysTabelaFormatada sysTabelaReferencia = (SysTabelaFormatada) sysCampoReferencia.getSysTabela();
		// Cria novo escopo formatado, se nenhum escopo formatado foi encontrado
		//
		if (sysEscopoVinculado == null) {
			// -1 is both the default passed in and the not-found result. When not found, a new
			// formatted scope is opened in a Cadastro with the SQL condition 0=1, which matches no
			// rows; otherwise the existing scope is reused.
			int sysEscopoId = SysEscopo.getSysEscopoId(sysTabelaReferencia, -1);
			if (sysEscopoId == -1) {
				sysEscopoVinculado = new SysEscopoFormatado(sysTabelaReferencia);
				final Cadastro cadastro = new Cadastro(sysEscopoVinculado, "0=1");
				cadastro.showPanel();
			} else {
				sysEscopoVinculado = (SysEscopoFormatado) SysEscopo.getSysEscopo(sysEscopoId);
			}
		}
		// Searches from the root for a descendant scope of the reference table. If there is none,
		// one is built from the link between the linked table and the reference table, and opened
		// with the condition 0=0, which matches all rows.
		SysEscopoFormatado sysEscopoVinculadoRaiz = sysEscopoVinculado.getSysEscopoRaiz();
		// Procura a partir da raiz o escopo descendente da tabela a ser inserida
		SysEscopoFormatado sysEscopoInserir = sysEscopoVinculadoRaiz.getSysEscopoDescendente(sysTabelaReferencia);
		if (sysEscopoInserir == null) {
			SysTabelaFormatada sysTabelaVinculada = sysEscopoVinculado.getSysTabela();
			SysTabela.SysLigacao sysLigacao = sysTabelaVinculada.getSysLigacao(sysTabelaReferencia);
			sysEscopoInserir = new SysEscopoFormatado(sysLigacao, sysEscopoVinculado, null);
			final Cadastro cadastro = new Cadastro(sysEscopoInserir, "0=0");
			cadastro.showPanel();
		}

		// Both flags are set together, and each of the three return paths below clears both.
		sysEscopoInserir.setAtualizando(true);
		inserindoRegistro = true;

		// For tables flagged isAnexaProcesso, the process is loaded first; if it is still not
		// loaded, the insert is abandoned and null is returned.
		if (sysTabelaReferencia.isAnexaProcesso()) {
			// Só inserir o registro após carregar o processo
			if (sysEscopoInserir.isCarregado() == false)
				sysEscopoInserir.carregaProcesso();

			if (sysEscopoInserir.isCarregado() == false) {
				sysEscopoInserir.setAtualizando(false);
				inserindoRegistro = false;
				return null;
			}

		}
		// The new row's id is used to select it, so its detail object and edit form refer to that
		// row.
		int sysRegistroId = sysEscopoInserir.insereRegistro(sysTabelaReferencia.getTabelaCfopId());
		// Selecionando o registro inserido
		sysEscopoInserir.selectSysRegistroId(sysRegistroId);
		SysDetalheFormatado sysDetalheInserir = sysEscopoInserir.getSysDetalhe();
		CadastroEdicao cadastroEdicaoInserir = CadastroEdicao.findCadastroEdicao(sysDetalheInserir);
		cadastroEdicaoInserir.setSelectedSysCampo(sysCampoReferencia);

		// The reference must hold an int because it receives a record id; any other value type
		// aborts with a debug trace.
		SysValor sysValorReferencia = sysDetalheInserir.getSysValorFromSysDetalhe(sysCampoReferencia);
		if (!(sysValorReferencia instanceof SysValorInt)) {
			Debug.debug(new Throwable(), "O valor é incompatível, deveria armazenar valor inteiro");
			sysEscopoInserir.setAtualizando(false);
			inserindoRegistro = false;
			return null;
		}
		// Writes the selected record's id into the reference field and saves it. For example, a
		// selected record with id 42 gives the new row a reference value of 42.
		sysValorReferencia.updateValor(sysRegistro.getId());
		sysValorReferencia.saveValor();

		// Reselects this panel's original record before the flags are cleared.
		sysEscopo.selectSysRegistro(sysRegistro);
		sysEscopoInserir.setAtualizando(false);
		inserindoRegistro = false;
		return sysValorReferencia;
	}

	/**
	 * The stored name is the table alias set by setSysEscopo, with the scope id appended, e.g.
	 * "Clientes (7)". Without a stored name, it uses the remote links' text when any exist,
	 * otherwise the alias, and "<VAZIO>" when there is no scope.
	 */
	@Override
	public String getName() {
		SysEscopoConsulta sysEscopo = getSysEscopo();
		if (super.getName() != null) {
			if (sysEscopo == null)
				return super.getName();
			else
				return super.getName() + " (" + getSysEscopo().getId() + ")";
		}

		if (sysEscopo == null)
			return "<VAZIO>";
		HashSet<SysVinculo> sysVinculosRemotos = SysVinculo.getSysVinculosRemotos(sysEscopo.getId());
		if (sysVinculosRemotos == null || sysVinculosRemotos.isEmpty())
			return sysEscopo.getSysTabelaAlias() + " (" + getSysEscopo().getId() + ")";
		else {
			return SysVinculo.toString(sysVinculosRemotos) + " (" + getSysEscopo().getId() + ")";
		}

	}

	public ConsultaLista getConsultaLista() {
		return consultaLista;
	}

	/**
	 * Returns null until initComponents has created the list, which covers calls made from the
	 * superclass constructor.
	 */
	public SysEscopoConsulta getSysEscopo() {
		if (consultaLista == null)
			return null;
		return consultaLista.getSysEscopo();
	}

	/**
	 * Returns null until initComponents has created the detail pane, which covers calls made from
	 * the superclass constructor.
	 */
	public SysDetalheConsulta getSysDetalhe() {
		if (consultaDetalhes == null)
			return null;
		return consultaDetalhes.getSysDetalhe();
	}

	@Override
	public String toString() {
		return "Consulta[" + getSysEscopo() + "]";
	}

	@Override // ISelectable
	public ISelectable[] getISelectableComponents() {
		// The scope entry is null when no scope is attached.
		ISelectable[] iSelectables = { consultaDetalhes, consultaLista, getSysEscopo() };
		return iSelectables;
	}

	/**
	 * Selecting the panel refreshes its action states.
	 */
	@Override // ISelectable
	public void wasSelected() {
		validaAcoes();
	}

	// Armazena-se apenas o identificador do escopo
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// -1 marks a panel without a scope.
		SysEscopoConsulta sysEscopo = getSysEscopo();
		int sysEscopoId = -1;
		if (sysEscopo != null)
			sysEscopoId = sysEscopo.getId();
		out.writeInt(sysEscopoId);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// A stored -1 leaves the panel empty; any other id is looked up among existing scopes
		// through SysEscopo.getSysEscopo, cast to SysEscopoConsulta and attached.
		int sysEscopoId = in.readInt();
		if (sysEscopoId == -1)
			return;
		SysEscopoConsulta sysEscopo = (SysEscopoConsulta) SysEscopo.getSysEscopo(sysEscopoId);
		setSysEscopo(sysEscopo);
	}

}
