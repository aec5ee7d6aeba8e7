/*
 * Abstract Swing panel that browses the records of one scope and turns toolbar and menu actions
 * into calls on that scope: navigation, insertion, deletion, reordering, filtering, text search
 * and process workflow steps. For each CFOP id it lazily builds and caches a popup menu, a
 * toolbar, a map of named tasks and a Timer, and named tasks serve as hooks around saves and
 * workflow advances. The panel can also be bound to a field of a record in another scope.
 * Selecting a record here writes its id into that field, and a value loaded there moves the
 * selection here. Subclasses supply the visible table: column titles, selection sets, sorting and
 * summaries.
 */
package com.quadelor.jbusiness.gui.formCadastro;

import com.quadelor.Debug;
import com.quadelor.ISelectable;
import com.quadelor.UtilString;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.WorkplaceTabbedPane;
import com.quadelor.jbusiness.gui.components.CampoCombo;
import com.quadelor.jbusiness.gui.components.CampoComboLigacoes;
import com.quadelor.jbusiness.gui.formFiltro.Filtro;
import com.quadelor.jbusiness.gui.formRelatorio.Relatorio;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysTarefa;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.swing.cadastro.navegacao.ICadastroNavegacao;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.detalhe.SysDetalhe;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.filtro.SysFiltroAll;
import com.quadelor.sys.filtro.SysFiltroInsertNew;
import com.quadelor.sys.tabela.SysTabela;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysRegistro;
import com.quadelor.sys.valor.SysValor;
import com.quadelor.sys.valor.SysValorInt;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Listens to its own scope for selection and close events, and to the detail of the bound scope
 * for loaded values, so the binding works in both directions.
 */
public abstract class CadastroNavegacao extends Panel
		implements ICadastroNavegacao, SysEscopo.SysEscopoListener, SysDetalhe.SysDetalheListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so every panel shares it; when true, salvaProcesso unloads the process right after
	 * saving it.
	 */
	private static boolean descarregaProcessoAoSalvar = false;

	/**
	 * Set to null by wasRequestClose, so methods that dereference it directly must not run after
	 * the panel is closed.
	 */
	protected SysEscopo sysEscopo;
	/**
	 * This and sysCampoSysValor are the scope and field set by vinculaSysValor; getSysValor and
	 * validaAcoes treat the panel as bound only when both are non-null.
	 */
	protected SysEscopoFormatado sysEscopoSysValor;
	protected SysCampoFormatado sysCampoSysValor;
	/**
	 * Only stored and returned by setOrdem/getOrdem here.
	 */
	protected String ordem;

	/**
	 * Keyed by CFOP id; each inner map is looked up with the lower-cased event name by
	 * eventoExiste and executaEvento.
	 */
	protected final transient Map<Integer, HashMap<String, SysTarefa>> sysTarefaByNameByCfopId = new HashMap<>();
	/**
	 * Column used by the no-argument sumarizar, procurar, sortAsc and sortDesc actions.
	 */
	protected transient int colunaSelecionada;

	/**
	 * validaAcoes toggles actions on this field, not on the per-CFOP toolbars kept in
	 * jToolBarByCfopId.
	 */
	protected transient JToolBar jToolBar;
	/**
	 * This map, the two below it and sysTarefaByNameByCfopId are filled together, and only when
	 * createJpopupMenuJToolBar gets past its early returns.
	 */
	protected final transient Map<Integer, JPopupMenu> jPopupMenuByCfopId = new HashMap<>();
	protected final transient Map<Integer, JToolBar> jToolBarByCfopId = new HashMap<>();
	/**
	 * Every timer stored here is cancelled by cancelTimers when the panel closes.
	 */
	protected final transient Map<Integer, Timer> timerByCfopId = new HashMap<>();
	/**
	 * Handed to every task built for the menus and to each executaTarefaBackGround call, so tasks
	 * share this one mutable map.
	 */
	public final transient Map<String, Object> parametros = new HashMap<>();

	@Override
	public void sysEscopoChanged(SysEscopo.SysEscopoEvent sysEscopoEvent) {
		final SysEscopo.SysEscopoEventType sysEscopoEventType = sysEscopoEvent.getSysEscopoEventType();
		// Events are handled only when they come from this panel's own scope.
		if ((sysEscopoEvent.getSource() == getSysEscopo())
				&& (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_SELECTED)) {
			// Runs for every selection event of this scope, before the null checks below.
			selectRow();
			final SysRegistro sysRegistro = sysEscopoEvent.getSysRegistro();
			if (sysRegistro == null) {
				return;
			}

			// Writes the newly selected record's id into the bound field; the cast assumes the
			// bound field holds a SysValorInt.
			final SysValorInt sysValor = (SysValorInt) getSysValor();
			if (sysValor == null) {
				return;
			}

			sysValor.updateValor(sysRegistro.getId());
			return;
		}

		if ((sysEscopoEvent.getSource() == getSysEscopo())
				&& (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSESCOPO_CLOSE)) {
			// A close request from the scope is passed to the enclosing tab pane; outside a tab
			// pane it is ignored.
			final WorkplaceTabbedPane wTabbedPane = WorkplaceTabbedPane.findWorkplaceTabbedPaneOfComponent(this);
			if (wTabbedPane == null) {
				return;
			}

			wTabbedPane.wasRequestClose(this);
		}
	}

	@Override
	public SysEscopo getSysEscopo() {
		return this.sysEscopo;
	}

	/**
	 * A selected record's CFOP overrides the scope's own. Example: scope CFOP 0 with a selected
	 * record of CFOP 5 gives 5. A missing or plain SysEscopo gives null, and the lazy getters
	 * below then return null.
	 */
	public Integer getCfopId() {
		final SysEscopo sysEscopo = getSysEscopo();
		if (sysEscopo == null) {
			return null;
		}

		if (!(sysEscopo instanceof SysEscopoFormatado)) {
			return null;
		}

		final SysEscopoFormatado sysEscopoFormatado = (SysEscopoFormatado) sysEscopo;
		int cfopId = sysEscopoFormatado.getCfopId();
		final SysRegistro sysRegistro = sysEscopoFormatado.getSysRegistro();
		if (sysRegistro != null) {
			cfopId = sysRegistro.getCfopId();
		}
		return cfopId;
	}

	@Override
	public void setSysValor(SysValor sysValor) {
		if (sysValor == null) {
			return;
		}

		final SysCampoFormatado sysCampoSysValor = sysValor.getSysCampo();
		final SysEscopoFormatado sysEscopoSysValor = (SysEscopoFormatado) sysValor.getSysRegistro().getSysEscopo();
		// A new scope over the referenced table, not the value's own scope, so browsing here does
		// not disturb the caller's records.
		final SysEscopoFormatado sysEscopo = new SysEscopoFormatado(sysCampoSysValor.getSysTabelaReferencia());
		final Filtro filtro = new Filtro(sysEscopo);
		filtro.showDialog(null);
		final SysFiltro sysFiltro = filtro.getSysFiltro();
		if (sysFiltro == null) {
			return;
		}

		if (sysFiltro instanceof SysFiltroInsertNew) {
			return;
		}

		sysEscopo.setSysFiltro(sysFiltro);
		setSysEscopo(sysEscopo);
		vinculaSysValor(sysCampoSysValor, sysEscopoSysValor);
	}

	/**
	 * Requires that the current scope is a non-null SysEscopoFormatado, so setSysEscopo must come
	 * first, as it does in setSysValor and readExternal.
	 */
	public void vinculaSysValor(SysCampoFormatado sysCampoSysValor, SysEscopoFormatado sysEscopoSysValor) {
		this.sysCampoSysValor = sysCampoSysValor;
		this.sysEscopoSysValor = sysEscopoSysValor;

		// Vincula ao SysVinculo do Escopo
		final SysEscopoFormatado sysEscopo = (SysEscopoFormatado) getSysEscopo();
		sysEscopo.addSysVinculo(sysEscopoSysValor, sysCampoSysValor.getNome(), null);

		// Adiciona listener ao detalhe do SysEscopoSysValor
		final SysDetalhe sysDetalheSysValor = sysEscopoSysValor.getSysDetalhe();
		sysDetalheSysValor.addSysDetalheListener(this);
	}

	/**
	 * May build the menus for the current CFOP as a side effect, through getSysTarefaByName.
	 */
	protected boolean eventoExiste(String nomeEvento) {
		final HashMap<String, SysTarefa> sysTarefaByName = getSysTarefaByName();
		if (sysTarefaByName == null) {
			return false;
		}

		final SysTarefa sysTarefa = sysTarefaByName.get(nomeEvento.toLowerCase());
		if (sysTarefa == null) {
			return false;
		}

		return true;
	}

	/**
	 * Returns null when there is no CFOP, no task map or no task with that name. Callers such as
	 * salvaProcesso ignore the result, so a hook cannot stop the step it surrounds.
	 */
	protected Object executaEvento(String nomeEvento) {
		final HashMap<String, SysTarefa> sysTarefaByName = getSysTarefaByName();
		if (sysTarefaByName == null) {
			return null;
		}

		final SysTarefa sysTarefa = sysTarefaByName.get(nomeEvento.toLowerCase());
		if (sysTarefa == null) {
			return null;
		}

		return sysTarefa.executaTarefaBackGround(this.parametros);
	}

	/**
	 * Builds the menus lazily on first use. When the build returns early, no key is stored, so
	 * this returns null and the build is tried again on the next call.
	 */
	private HashMap<String, SysTarefa> getSysTarefaByName() {
		final Integer cfopId = getCfopId();
		if (cfopId == null) {
			return null;
		}

		if (!this.sysTarefaByNameByCfopId.containsKey(cfopId)) {
			createJpopupMenuJToolBar(cfopId);
		}
		return this.sysTarefaByNameByCfopId.get(cfopId);
	}

	/**
	 * Same lazy per-CFOP build as getSysTarefaByName; a failed build yields null now and is
	 * retried on the next call.
	 */
	public JPopupMenu getJPopupMenu() {
		final Integer cfopId = getCfopId();
		if (cfopId == null) {
			return null;
		}

		if (!this.jPopupMenuByCfopId.containsKey(cfopId)) {
			createJpopupMenuJToolBar(cfopId);
		}
		return this.jPopupMenuByCfopId.get(cfopId);
	}

	/**
	 * Lazy per-CFOP toolbar, built together with the menu and task map.
	 */
	protected JToolBar getJToolBar() {
		final Integer cfopId = getCfopId();
		if (cfopId == null) {
			return null;
		}

		if (!this.jToolBarByCfopId.containsKey(cfopId)) {
			createJpopupMenuJToolBar(cfopId);
		}
		return this.jToolBarByCfopId.get(cfopId);
	}

	/**
	 * Lazy per-CFOP timer, built together with the menu, toolbar and task map.
	 */
	protected Timer getTimer() {
		final Integer cfopId = getCfopId();
		if (cfopId == null) {
			return null;
		}

		if (!this.timerByCfopId.containsKey(cfopId)) {
			createJpopupMenuJToolBar(cfopId);
		}
		return this.timerByCfopId.get(cfopId);
	}

	/**
	 * Convenience overload that builds into a fresh menu and toolbar.
	 */
	public void createJpopupMenuJToolBar(int cfopId) {
		final JPopupMenu jPopupMenu = new JPopupMenu();
		final JToolBar jToolBar = new JToolBar();
		createJpopupMenuJToolBar(cfopId, jPopupMenu, jToolBar);
	}

	/**
	 * getName falls back to the scope's table name, so this returns early only when neither a
	 * component name nor a table name is available.
	 */
	public void createJpopupMenuJToolBar(int cfopId, JPopupMenu jPopupMenu, JToolBar jToolBar) {
		if (getName() == null) {
			return;
		}

		final HashMap<String, SysTarefa> sysTarefaByName = new HashMap<>();
		// Constructing a java.util.Timer starts its thread right away, which is why the early
		// return below cancels it.
		final Timer timer = new Timer(getName());

		final String nomeTabela = this.sysEscopo.getSysTabelaNome();
		final SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(this.sysEscopo.getSysConexao(),
				nomeTabela, cfopId);
		if (sysTabela == null) {
			// The timer would not be stored, so cancelTimers could never reach it; it is cancelled
			// here instead.
			timer.cancel();
			return;
		}
		final SysConexao sysConexao = (SysConexao) sysTabela.getSysConexao();

		// Tables at the root of a process first get the tasks of the "Processos" table, then their
		// own tasks, all added to the same menu, toolbar and map.
		if ((sysTabela != null) && sysTabela.isRaizProcesso()) {
			final SysTabelaFormatada sysTabelaProcesso = SysTabelaFormatada
					.getSysTabelaFormatada(sysConexao, "Processos", 0);
			SysTarefa.montaMenuCadastro(sysConexao, sysTabelaProcesso, jPopupMenu, jToolBar, sysTarefaByName, timer,
					this.parametros);
		}

		SysTarefa.montaMenuCadastro(sysConexao, sysTabela, jPopupMenu, jToolBar, sysTarefaByName, timer,
				this.parametros);

		SysTarefa.setMenuScroller(jPopupMenu, SysTarefa.TipoTarefaEscopo.Cadastro);

		// All four caches are written together after a successful build, so a CFOP key present in
		// one is present in all.
		this.jPopupMenuByCfopId.put(cfopId, jPopupMenu);
		this.jToolBarByCfopId.put(cfopId, jToolBar);
		this.sysTarefaByNameByCfopId.put(cfopId, sysTarefaByName);
		this.timerByCfopId.put(cfopId, timer);
	}

	/**
	 * Cancels timers but leaves the maps in place; called from wasRequestClose.
	 */
	private void cancelTimers() {
		for (final Timer timer : this.timerByCfopId.values()) {
			timer.cancel();
		}
	}

	@Override
	public void sysDetalheChanged(SysDetalhe.SysDetalheEvent sysDetalheEvent) {
		if (sysDetalheEvent.getSysDetalheEventType() == SysDetalhe.SysDetalheEventType.SYSVALOR_VLRLOADED) {
			if (!(sysDetalheEvent.getSource() instanceof SysValorInt)) {
				return;
			}
			final SysValorInt sysValor = (SysValorInt) sysDetalheEvent.getSource();
			if (sysValor.getSysCampo() != this.sysCampoSysValor) {
				return;
			}
			if (sysValor.getSysRegistro() == null) {
				return;
			}
			final SysRegistro sysRegistro = sysValor.getSysRegistro();
			if (sysRegistro.getSysEscopo() != this.sysEscopoSysValor) {
				return;
			}

			final int id = (int) sysValor.getValor();
			// Skips reselecting the record that is already selected.
			if (Integer.valueOf(id).equals(this.sysEscopo.getSysRegistroID())) {
				return;
			}
			this.sysEscopo.selectSysRegistroId(id);
		}
	}

	@Override
	public SysValor getSysValor() {
		if (this.sysEscopoSysValor == null) {
			return null;
		}

		if (this.sysCampoSysValor == null) {
			return null;
		}

		return this.sysEscopoSysValor.getSysDetalhe().getSysValor(this.sysCampoSysValor, false);
	}

	@Override
	public String getName() {
		final String name = super.getName();
		if ((name != null) && !name.isEmpty()) {
			return name;
		}

		final SysEscopo sysEscopo = getSysEscopo();
		if (sysEscopo == null) {
			return "<ERRO>";
		}

		return sysEscopo.getSysTabelaNome();
	}

	/**
	 * The advance, recover, save and cancel actions act on the bound value, so they are shown only
	 * while the panel is bound.
	 */
	public void validaAcoes() {
		if ((this.sysEscopoSysValor != null) && (this.sysCampoSysValor != null)) {
			Acoes.setVisible(this.jToolBar, getAcao("actionAvancar"), true);
			Acoes.setVisible(this.jToolBar, getAcao("actionRecuperar"), true);
			Acoes.setVisible(this.jToolBar, getAcao("actionSalvar"), true);
			Acoes.setVisible(this.jToolBar, getAcao("actionCancelar"), true);
		} else {
			Acoes.setVisible(this.jToolBar, getAcao("actionAvancar"), false);
			Acoes.setVisible(this.jToolBar, getAcao("actionRecuperar"), false);
			Acoes.setVisible(this.jToolBar, getAcao("actionSalvar"), false);
			Acoes.setVisible(this.jToolBar, getAcao("actionCancelar"), false);
		}
	}

	@Override
	@ActionExtension
	public void moveNextRecord() {
		// No null check: calling this after close, when sysEscopo is null, throws.
		this.sysEscopo.nextSysRegistro();
	}

	@Override
	@ActionExtension
	public void movePrevRecord() {
		this.sysEscopo.prevSysRegistro();
	}

	@Override
	@ActionExtension
	public void insereRegistro() {
		if (this.sysEscopo == null) {
			return;
		}

		int newId = 0;

		if (this.sysEscopo.getClass() == SysEscopo.class) {
			newId = this.sysEscopo.insereRegistro();
			selectSysRegistroId(newId);
			return;
		}

		final SysEscopoFormatado sysEscopoFormatado = (SysEscopoFormatado) this.sysEscopo;
		Integer cfopId = sysEscopoFormatado.getCfopId();
		final SysTabelaFormatada sysTabela = sysEscopoFormatado.getSysTabela();

		// Procura o CFOP em caso de raiz de processo
		if (sysTabela.isRaizProcesso() && (cfopId == 0)) {
			cfopId = CampoCombo.getId(sysTabela.getSysConexao(), this, "CFOP_ID", "CFOP", "CFOPs",
					"Inserção de Registro ", "Selecione o tipo de processo", "CFOP_ID>3", null);
			if (cfopId == null) {
				return;
			}
		}

		// Insere no escopo a partir do CFOP_ID
		newId = sysEscopoFormatado.insereRegistro(cfopId);
		// A returned id of 0 means nothing was inserted, so nothing is selected.
		if (newId == 0) {
			return;
		}
		selectSysRegistroId(newId);
	}

	@Override
	@ActionExtension
	public void insereRegistroCopia() {
		if (!(getSysEscopo() instanceof SysEscopoFormatado)) {
			return;
		}

		final SysEscopoFormatado sysEscopo = (SysEscopoFormatado) getSysEscopo();
		if (sysEscopo.getSysTabela().isTabelaProcesso()) {
			return;
		}

		final int id = sysEscopo.insereRegistro(0, true);
		if (id > 0) {
			sysEscopo.selectSysRegistroId(id);
		}
	}

	@Override
	public void setOrdem(String Ordem) {
		this.ordem = Ordem;
	}

	@Override
	public String getOrdem() {
		return this.ordem;
	}

	@Override
	public void setColunaSelecionada(int colunaSelecionada) {
		this.colunaSelecionada = colunaSelecionada;
	}

	@Override
	public int getColunaSelecionada() {
		return this.colunaSelecionada;
	}

	@Override
	public abstract String getTitulo(int indexColuna);

	@Override
	public void selectSysRegistroId(int id) {
		getSysEscopo().selectSysRegistroId(id);
	}

	@Override
	public abstract void setSysRegistrosSelecionados(Set<SysRegistro> sysRegistros);

	@Override
	public abstract Set<SysRegistro> getSysRegistrosSelecionados();

	@Override
	public Integer[] getIds() {
		final Set<SysRegistro> sysRegistrosSelecionados = getSysRegistrosSelecionados();
		final Integer[] ids = new Integer[sysRegistrosSelecionados.size()];
		int i = 0;

		for (final SysRegistro sysRegistro : sysRegistrosSelecionados) {
			if (sysRegistro == null) {
				continue;
			}
			final Integer id = (Integer) sysRegistro.getId();
			ids[i++] = id;
		}

		return ids;
	}

	@Override
	public abstract String[] getNomes();

	/**
	 * Instance getter for a static flag; the value is the same for every panel.
	 */
	public boolean isDescarregaProcessoAoSalvar() {
		return descarregaProcessoAoSalvar;
	}

	public static void setDescarregaProcessoAoSalvar(boolean descarrega) {
		descarregaProcessoAoSalvar = descarrega;
	}

	@Override
	@ActionExtension
	public void salvaProcesso() {
		executaEvento("BeforeSave");
		((SysEscopoFormatado) this.sysEscopo).salvaProcesso();
		executaEvento("AfterSave");

		if (isDescarregaProcessoAoSalvar()) {
			((SysEscopoFormatado) this.sysEscopo).descarregaProcesso();
		}
	}

	@Override
	@ActionExtension
	public void avancaProcesso() {
		final String titulo = "Avanço de Processo";

		final SysEscopoFormatado sysEscopo = (SysEscopoFormatado) this.sysEscopo;
		final SysTabelaFormatada sysTabela = sysEscopo.getSysTabela();
		final SysConexao sysConexao = (SysConexao) sysTabela.getSysConexao();
		if (!sysTabela.isRaizProcesso()) {
			JOptionPane.showMessageDialog(this, "Selecione um escopo que contenha registros de processos!", titulo,
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		final SysRegistro sysRegistro = sysEscopo.getSysRegistro();
		if (sysRegistro == null) {
			JOptionPane.showMessageDialog(this, "Selecione o registro do processo que deseja avançar!", titulo,
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		final int usuarioId = sysConexao.getUsuarioId();
		final int usBloqId = sysRegistro.getUsBloqID();

		// Only loaded records are checked. A lock id of 0 or the current user's own id lets the
		// advance go on.
		if (sysRegistro.isCarregado() && (usBloqId != 0) && (usBloqId != usuarioId)) {
			final String nomeUsuario = sysConexao.getUserName(usBloqId);
			JOptionPane.showMessageDialog(this,
					"O processo " + sysRegistro.getId() + " está carregado pelo usuario " + nomeUsuario, titulo,
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (!sysRegistro.isCarregado()) {
			final int choice = JOptionPane.showConfirmDialog(this,
					"O processo não está carregado, deseja carrega-lo?", titulo, JOptionPane.OK_CANCEL_OPTION);
			if (choice == JOptionPane.CANCEL_OPTION) {
				return;
			}

			// Any answer other than cancel or yes leaves the record unloaded, and the check below
			// then stops the advance.
			if (choice == JOptionPane.YES_OPTION) {
				sysRegistro.carregaProcesso();
			}
		}

		// Checked again because loading may not have succeeded.
		if (!sysRegistro.isCarregado()) {
			return;
		}

		executaEvento("BeforeForwardWorkflow");
		sysRegistro.avancaProcesso();
		executaEvento("AfterForwardWorkflow");

		if (sysRegistro.isAlterado()) {
			final int choice = JOptionPane.showConfirmDialog(this, "Deseja salvar o processo?", titulo,
					JOptionPane.OK_CANCEL_OPTION);
			if (choice == JOptionPane.CANCEL_OPTION) {
				return;
			}

			if (choice == JOptionPane.YES_OPTION) {
				// Goes through salvaProcesso, so the BeforeSave and AfterSave hooks and the
				// optional unload also run here.
				salvaProcesso();
			}
		}
	}

	@Override
	@ActionExtension
	public void excluiRegistrosSelecionados() {
		final String titulo = "Exclusão de Registros";

		// Verifica a seleção de registros
		if (getSysRegistrosSelecionados().size() == 0) {
			final String mensagem = "Não há registros selecionados para exclusão!";
			JOptionPane.showMessageDialog(this, mensagem, titulo, JOptionPane.ERROR_MESSAGE);
			// Refreshes action visibility after reporting the empty selection.
			validaAcoes();
			return;
		}

		final Set<SysRegistro> sysRegistrosSelecionados = getSysRegistrosSelecionados();
		final int autorizacao = confirmaExclusao(sysRegistrosSelecionados);
		if (autorizacao == 0) {
			return;
		}

		// Exclui os registros e sai
		if (this.sysEscopo.excluiSysRegistros(sysRegistrosSelecionados, autorizacao)) {
			return;
		}

		// Há registros que não puderam ser excluidos. Emite mensagem de erro.
		String mensagem = "Os registros abaixo não puderam ser excluídos:\n";

		// Mantém apenas os que não foram excluidos.
		sysRegistrosSelecionados.retainAll(this.sysEscopo.getSysRegistrosTodos());

		for (final SysRegistro sysRegistro : sysRegistrosSelecionados) {
			mensagem = mensagem + sysRegistro.getId() + ", ";
		}
		mensagem = UtilString.left(mensagem, -2);
		final String title = "Exclusão de Registros";
		JOptionPane.showMessageDialog(this, mensagem, title, JOptionPane.ERROR_MESSAGE);

	}

	/**
	 * Returns 0 for an empty set, a single null record or an unconfirmed dialog; otherwise it
	 * returns the set's hashCode as the authorization token. With several records the message is
	 * an array of size plus 2. Example: three records give five parts: the heading, three aliases
	 * and the closing text.
	 */
	public int confirmaExclusao(Set<SysRegistro> sysRegistros) {
		Object message = null;
		if (sysRegistros.isEmpty()) {
			return 0;
		}

		if (sysRegistros.size() != 1) {
			final String[] messageI = new String[sysRegistros.size() + 2];
			messageI[0] = "Os registros: ";
			int cnt = 1;

			for (final SysRegistro sysRegistro : sysRegistros) {
				messageI[cnt] = sysRegistro.getAlias();
				cnt++;
			}
			messageI[cnt] = " serão excluidos da suas tabelas!";
			message = messageI;
		} else {
			final SysRegistro sysRegistro = sysRegistros.iterator().next();
			if (sysRegistro == null) {
				return 0;
			}

			final SysTabela sysTabela = sysRegistro.getSysTabela();
			message = "O registro: " + sysRegistro.getAlias() + " será excluido da tabela " + sysTabela.getAlias()
					+ "!";
		}

		final String title = "Exclusão de Registros";
		final int result = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);

		// A result of 0 is treated as confirmation.
		if (result == 0) {
			return sysRegistros.hashCode();
		}

		return 0;
	}

	@ActionExtension
	public void moveRegistrosSelecionadosUp() {
		final Set<SysRegistro> sysRegistrosSelecionados = getSysRegistrosSelecionados();
		this.sysEscopo.move(sysRegistrosSelecionados, -1);
		setSysRegistrosSelecionados(sysRegistrosSelecionados);
		scrollToSelectedRow();
	}

	@ActionExtension
	public void moveRegistrosSelecionadosDown() {
		final Set<SysRegistro> sysRegistrosSelecionados = getSysRegistrosSelecionados();
		this.sysEscopo.move(sysRegistrosSelecionados, 1);
		setSysRegistrosSelecionados(sysRegistrosSelecionados);
		scrollToSelectedRow();
	}

	/**
	 * Saving the order needs a field literally named "Ordem" in the table's composite name;
	 * without it only an error message is shown.
	 */
	@ActionExtension
	public void salvaOrdenacaoRegistros() {
		final SysTabela sysTabela = this.sysEscopo.getSysTabela();
		final SysConexao sysConexao = (SysConexao) this.sysEscopo.getSysConexao();
		final String nomeComposto = sysTabela.getNomeComposto();
		final String nomeCampoOrdem = "Ordem";
		final String title = "Reordenação de Registro";
		if (!sysConexao.campoExiste(nomeComposto, nomeCampoOrdem)) {
			final String mensagem = "Para executar a reordenação, deve existir um campo com o nome \n\""
					+ nomeCampoOrdem + "\" na tabela \"" + nomeComposto + "\" que está sendo reordenada.";
			JOptionPane.showMessageDialog(this, mensagem, title, JOptionPane.ERROR_MESSAGE);
			return;
		}

		this.sysEscopo.salvaOrdenacao();
	}

	@Override
	@ActionExtension
	public void carregaProcesso() {
		((SysEscopoFormatado) getSysEscopo()).carregaProcesso();
	}

	@Override
	@ActionExtension
	public void descarregaProcesso() {
		((SysEscopoFormatado) getSysEscopo()).descarregaProcesso();
	}

	@Override
	@ActionExtension
	public void editarFiltro() {
		final SysEscopoFormatado sysEscopo = (SysEscopoFormatado) getSysEscopo();
		if (sysEscopo == null) {
			return;
		}

		final Filtro filtro = new Filtro(sysEscopo);
		filtro.showDialog(null);
		final SysFiltro sysFiltro = filtro.getSysFiltro();
		if (sysFiltro == null) {
			return;
		}

		sysEscopo.setSysFiltro(sysFiltro);
		sysEscopo.invalidaSysRegistros();
	}

	@Override
	@ActionExtension
	public void filtroReaplicar() {
		final SysEscopo sysEscopo = getSysEscopo();
		sysEscopo.invalidaSysRegistros();
	}

	@Override
	@ActionExtension
	public void imprimirRegistros() {
		// Only passes a new Throwable and this panel's description to Debug.debug;
		// graficarRegistros does the same.
		Debug.debug(new Throwable(), this.toString());
	}

	@Override
	@ActionExtension
	public void graficarRegistros() {
		Debug.debug(new Throwable(), this.toString());
	}

	@Override
	@ActionExtension
	public void relatorioDinamico() {
		final SysEscopo sysEscopo = getSysEscopo();
		if (!(sysEscopo instanceof SysEscopoFormatado)) {
			return;
		}
		Relatorio.executaRelatorioDinamico((SysEscopoFormatado) sysEscopo);
	}

	@Override
	@ActionExtension
	public void sumarizar() {
		sumarizar(getColunaSelecionada());
	}

	@Override
	public abstract void sumarizar(int colunaSelecionada);

	@Override
	@ActionExtension
	public void abreLigacao() {
		if (!isVisible()) {
			return;
		}

		final SysEscopo sysEscopo = getSysEscopo();
		if (sysEscopo == null) {
			return;
		}

		if (!(sysEscopo instanceof SysEscopoFormatado)) {
			return;
		}

		final SysEscopoFormatado sysEscopoFormatado = (SysEscopoFormatado) getSysEscopo();
		SysTabelaFormatada sysTabela = sysEscopoFormatado.getSysTabela();
		final SysRegistro sysRegistro = sysEscopoFormatado.getSysRegistro();
		if (sysRegistro != null) {
			sysTabela = (SysTabelaFormatada) sysRegistro.getSysTabela();
		}

		final String mensagem = "Escolha quais registros relacionados à tabela \"" + sysTabela.getAlias()
				+ "\" deseja visualizar no painel que será aberto. \n"
				+ "A partir da abertura do painel vinculado, uma nova escolha de registro pai irá atualizar a relação de registros filhos.";
		final Component parentComponent = Panel.findPanelOfComponent(this);
		final SysTabela.SysLigacao sysLigacao = CampoComboLigacoes.getSysLigacao(parentComponent, sysTabela,
				"Abre Ligacao", mensagem, 'L');
		if (sysLigacao == null) {
			return;
		}

		Cadastro.openCadastro(sysLigacao, sysEscopoFormatado, null, null);
	}

	@Override
	@ActionExtension
	public void abreAnexo() {
		if (!isVisible()) {
			return;
		}

		final SysEscopo sysEscopo = getSysEscopo();
		if (sysEscopo == null) {
			return;
		}

		if (!(sysEscopo instanceof SysEscopoFormatado)) {
			return;
		}

		// Atalhos dos anexos a partir de 'a'
		int atalho = 97;

		final SysEscopoFormatado sysEscopoFormatado = (SysEscopoFormatado) getSysEscopo();
		final SysTabelaFormatada sysTabela = sysEscopoFormatado.getSysTabela();
		SysTabelaFormatada anexoSysTabela = sysTabela;
		final SysRegistro sysRegistro = sysEscopoFormatado.getSysRegistro();
		if (sysRegistro != null) {
			anexoSysTabela = (SysTabelaFormatada) sysRegistro.getSysTabela();
		}

		final JPopupMenu jPopupMenu = new JPopupMenu(SysDicionario.getDicionarioTermo("menuAnexos"));
		for (final SysTabela.SysLigacao sysLigacao : anexoSysTabela.getAnexos()) {
			final AbstractAction actionAbreLigacao = new AbstractAction(sysLigacao.getNomeLigacao()) {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					Cadastro.openCadastro(sysLigacao, sysEscopoFormatado, null, new SysFiltroAll());
					jPopupMenu.setVisible(false);
				}
			};
			actionAbreLigacao.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke((char) atalho));
			jPopupMenu.add(actionAbreLigacao);
			atalho++;
		}

		// The menu is anchored at the edit component of this scope's Cadastro when there is one;
		// otherwise it uses the current permanent focus owner.
		final Cadastro cadastro = Cadastro.findCadastro(sysEscopoFormatado);
		final Component parentComponent = cadastro == null || cadastro.getCadastroEdicao() == null
				? FocusManager.getCurrentManager().getPermanentFocusOwner()
				: cadastro.getCadastroEdicao();
		jPopupMenu.show(parentComponent, 0, 0);
		jPopupMenu.requestFocus();
	}

	@Override
	@ActionExtension
	public void abreConjuntos() {
		// Runs only while the panel is visible and has a formatted scope.
		if (!isVisible()) {
			return;
		}

		if (!(getSysEscopo() instanceof SysEscopoFormatado)) {
			return;
		}

		final SysEscopoFormatado sysEscopo = (SysEscopoFormatado) getSysEscopo();
		CadastroConjuntos.openCadastroConjuntos(sysEscopo);
	}

	@Override
	@ActionExtension
	public void procurar() {
		procurar(getColunaSelecionada());
	}

	@Override
	public void procurar(int col) {
		final SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysEscopo().getSysTabela();

		// Procura por texto direto
		final String nomeColuna = getTitulo(col);
		final String termoBuscaValor = JOptionPane.showInputDialog(this, "Coluna: " + nomeColuna,
				"Procurar por....");
		if (termoBuscaValor == null) {
			return;
		}

		sysTabela.setColunaBuscaValor(col);
		sysTabela.setTermoBuscaValor(termoBuscaValor);

		procurarNext();
	}

	@Override
	@ActionExtension
	public void procurarNext() {
		// Reads the column and term stored by procurar; with no stored term it does nothing.
		final SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysEscopo().getSysTabela();

		final int col = sysTabela.getColunaBuscaValor();
		final String termoBuscaValor = sysTabela.getTermoBuscaValor();
		if (termoBuscaValor == null) {
			return;
		}

		requestFocus();
		// With no selection the start becomes 0, so the first row checked is 1. Example: 3 rows
		// and no selection checks rows 1, 2 and 0.
		int selectedRow = getSelectedRow();

		if (selectedRow < 0) {
			selectedRow = 0;
		}

		final int rowCount = this.sysEscopo.getSysRegistrosVisiveis().size();
		int rowIndex = selectedRow;
		int cnt = 0;

		// The search starts one row past the selection and wraps from the last row back to 0. It
		// gives up once rowCount rows have missed. Example: 3 rows with row 1 selected
		// checks rows 2, 0 and 1 before giving up.
		while (true) {
			rowIndex++;

			// With no visible rows, the not-found message appears on the first pass.
			if (cnt >= rowCount) {
				JOptionPane.showMessageDialog(this,
						"Não foi encontrada nenhuma ocorrência de \"" + termoBuscaValor + "\".", "Procura",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			if (rowIndex == rowCount) {
				rowIndex = 0;
			}

			final Object valor = this.sysEscopo.getObjectAtRowCol(rowIndex, col);
			if (valor == null) {
				cnt++;
				continue;
			}

			String valorStr = null;
			// Booleans are matched as "S" or "N" and timestamps as default-locale date-time text,
			// so the term must match that text rather than the raw value.
			if (valor instanceof Boolean) {
				final Boolean v = (Boolean) valor;
				if (v) {
					valorStr = "S";
				} else {
					valorStr = "N";
				}
			} else if (valor instanceof Timestamp) {
				final Timestamp v = (Timestamp) valor;
				final Date date = new Date(v.getTime());
				final DateFormat format = DateFormat.getDateTimeInstance();
				valorStr = format.format(date);
			} else {
				valorStr = valor.toString();
			}

			// Case-insensitive substring match; the first hit is selected and the search ends.
			if (valorStr.toLowerCase().indexOf(termoBuscaValor.toLowerCase()) != -1) {
				selectRow(rowIndex);
				break;
			}
			cnt++;
		}
	}

	@Override
	@ActionExtension
	public void sortAsc() {
		// Sorting is keyed by the column title of the selected column, not by its index.
		sortAsc(getTitulo(getColunaSelecionada()));
	}

	@Override
	public abstract void sortAsc(String nomeColuna);

	@Override
	@ActionExtension
	public void sortDesc() {
		sortDesc(getTitulo(getColunaSelecionada()));
	}

	@Override
	public abstract void sortDesc(String nomeColuna);

	@Override
	@ActionExtension
	public void avancar() {
		salvar();
		closePanel();
	}

	@Override
	@ActionExtension
	public void cancelar() {
		closePanel();
	}

	@Override
	@ActionExtension
	public void salvar() {
		final SysValor sysValor = getSysValor();
		if (sysValor == null) {
			return;
		}

		final String titulo = "Salvamento de Valor";
		if (!sysValor.isEditavel()) {
			JOptionPane.showMessageDialog(this, sysValor.getMotivoBloqueio(), titulo, JOptionPane.WARNING_MESSAGE);
			return;
		}

		sysValor.saveValor();
	}

	@Override
	@ActionExtension
	public void recuperar() {
		final SysValor sysValor = getSysValor();
		if (sysValor == null) {
			return;
		}

		sysValor.readValor();
	}

	@Override
	public String toString() {
		return "CadastroNavegacao[" + this.sysEscopo + "]";
	}

	@Override
	public ISelectable[] getISelectableComponents() {
		return new ISelectable[] { getSysEscopo() };
	}

	@Override
	public void wasSelected() {
	}

	@Override
	public boolean canClose(ISelectable iSelectable) {
		if ((getSysEscopo() != null) && !getSysEscopo().canClose(iSelectable)) {
			return false;
		}

		return true;
	}

	@Override
	public void wasRequestClose(ISelectable iSelectable) {
		super.wasRequestClose(iSelectable);

		removeAll();
		cancelTimers();
		this.sysEscopo = null;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		int sysEscopoId = -1;
		if (this.sysEscopo != null) {
			sysEscopoId = this.sysEscopo.getId();
		}
		out.writeInt(sysEscopoId);

		int sysEscopoSysValorId = -1;
		if (this.sysEscopoSysValor != null) {
			sysEscopoSysValorId = this.sysEscopoSysValor.getId();
		}
		out.writeInt(sysEscopoSysValorId);

		int sysTabelaSysValorId = -1;
		int sysCampoSysValorId = -1;
		if (this.sysCampoSysValor != null) {
			sysTabelaSysValorId = this.sysCampoSysValor.getSysTabelaID();
			sysCampoSysValorId = this.sysCampoSysValor.getCampoId();
		}
		out.writeInt(sysTabelaSysValorId);
		out.writeInt(sysCampoSysValorId);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// All four ints are read before any early return, so the whole record is consumed from the
		// stream.
		final int sysEscopoId = in.readInt();
		final int sysEscopoSysValorId = in.readInt();
		final int sysTabelaSysValorId = in.readInt();
		final int sysCampoSysValorId = in.readInt();

		if (sysEscopoId == -1) {
			return;
		}

		final SysEscopoFormatado sysEscopo = (SysEscopoFormatado) SysEscopo.getSysEscopo(sysEscopoId);
		setSysEscopo(sysEscopo);

		// The binding is restored only when all three binding ids were written; otherwise only the
		// scope is restored.
		if ((sysEscopoSysValorId == -1) || (sysTabelaSysValorId == -1) || (sysCampoSysValorId == -1)) {
			return;
		}

		final SysEscopoFormatado sysEscopoSysValor = (SysEscopoFormatado) SysEscopo.getSysEscopo(sysEscopoSysValorId);
		// A bound scope that can no longer be found by id leaves the panel unbound.
		if (sysEscopoSysValor == null) {
			return;
		}

		final SysConexao sysConexao = (SysConexao) sysEscopoSysValor.getSysConexao();
		final SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, sysTabelaSysValorId);
		final SysCampoFormatado sysCampoSysValor = sysTabela.getSysCampo(sysCampoSysValorId);

		vinculaSysValor(sysCampoSysValor, sysEscopoSysValor);
	}
}
