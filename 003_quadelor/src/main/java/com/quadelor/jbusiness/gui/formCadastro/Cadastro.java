/*
 * Runs a record-maintenance panel for one table. A vertical toolbar sits on the left, and the
 * centre holds an edit pane for the selected record's detail, a navigation grid of the scope's
 * records, or both in a split pane. The static openCadastro and openCadastroProcesso methods check
 * read permission and obtain a filter, asking the user through a Filtro dialog when none is given;
 * they then build a SysEscopoFormatado and show a new panel, while the findCadastro methods scan
 * the open workplace tabs for an existing panel. The scope lives in the navigation panel:
 * setSysEscopo hands its detail to the edit panel and registers this panel as scope and detail
 * listener, so the listener callbacks can call redoBody and validaAcoes to rebuild the layout and
 * the action states. In zoom mode, started by setSysValor, the panel also follows a field of
 * another scope, selects the record that field points at, and writes the chosen record id back
 * through salvar.
 */
package com.quadelor.jbusiness.gui.formCadastro;

import com.quadelor.ISelectable;
import com.quadelor.Permissao;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.WorkplaceTabbedPane;
import com.quadelor.jbusiness.gui.components.CampoComboLigacoes;
import com.quadelor.jbusiness.gui.formConsulta.Consulta;
import com.quadelor.jbusiness.gui.formFiltro.Filtro;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.Actionable;
import com.quadelor.swing.IPanel.PanelEventType;
import com.quadelor.swing.IPanelEditorSysValor;
import com.quadelor.swing.JOptionPane;
import com.quadelor.swing.MultiLineToolTip;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.SysExecucao;
import com.quadelor.sys.SysVinculo;
import com.quadelor.sys.campo.IfDataType;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.detalhe.SysDetalhe;
import com.quadelor.sys.detalhe.SysDetalhe.SysDetalheEvent;
import com.quadelor.sys.detalhe.SysDetalhe.SysDetalheEventType;
import com.quadelor.sys.detalhe.SysDetalhe.SysDetalheListener;
import com.quadelor.sys.detalhe.SysDetalheFormatado;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopo.SysEscopoEvent;
import com.quadelor.sys.escopo.SysEscopo.SysEscopoEventType;
import com.quadelor.sys.escopo.SysEscopo.SysEscopoListener;
import com.quadelor.sys.escopo.SysEscopo.SysRegistroVisivel;
import com.quadelor.sys.escopo.SysEscopoConsulta;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.filtro.SysFiltroInsertNew;
import com.quadelor.sys.filtro.SysFiltroNil;
import com.quadelor.sys.filtro.SysFiltroTabela;
import com.quadelor.sys.tabela.SysTabela.SysLigacao;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.tabela.SysTabelaFormatadaProcesso;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JToolTip;

/**
 * Panel holding the navigation and edit sub-panels, and acting as listener for its own scope and
 * detail and for the detail of a zoom source. The sub-panels are created once per instance and
 * reused every time a scope is set. The component layout is rebuilt by redoBody, and the enabled
 * state of the actions is recomputed by validaAcoes.
 */
public class Cadastro extends Panel implements IPanelEditorSysValor, SysEscopoListener, SysDetalheListener {
    private static final long serialVersionUID = 1L;
    /**
     * Vertical split used only when both the edit pane and the navigation grid are shown. redoBody
     * places the edit pane on top and the grid at the bottom each time it switches to this layout.
     */
    private final JSplitPane jSplitPane = new JSplitPane();
    
    /**
     * Edit pane for the detail of the selected record. It receives its detail in setSysEscopo and
     * is enabled or disabled by redoBody depending on whether it is visible.
     */
    private final CadastroEdicao cadastroEdicao = new CadastroEdicao();
    /**
     * Navigation grid built as an anonymous subclass so that its menu and toolbar come from this
     * panel's createJPopupMenu and createJToolBar. It owns the scope returned by getSysEscopo, and
     * its parametros map carries the values that this panel shares with scripted actions and
     * events.
     */
    private final CadastroNavegacao cadastroNavegacao = new CadastroNavegacaoGrade() {
        
        // Called by the grid with the current cfopId. A fresh popup menu and toolbar are built
        // from this panel's action lists, and then both are handed to the grid's three-argument
        // overload, which receives and holds them.
        @Override
        public void createJpopupMenuJToolBar(int cfopId) {
            JPopupMenu jPopupMenu = Cadastro.this.createJPopupMenu();
            JToolBar jToolBar = Cadastro.this.createJToolBar();
            
            createJpopupMenuJToolBar(cfopId, jPopupMenu, jToolBar);
        }
    };
    
    /**
     * Scope whose detail holds the field being zoomed. Together with sysCampoSysValor it is
     * non-null only in zoom mode, and getSysValor, validaAcoes and sysDetalheChanged all test the
     * two fields together.
     */
    private SysEscopoFormatado sysEscopoSysValor;
    /**
     * Field of sysEscopoSysValor whose value is the id of a record in this panel's table; detail
     * events for any other field are ignored.
     */
    private SysCampoFormatado sysCampoSysValor;
    /**
     * Value the zoomed field held when setSysValor ran, or null if it had none. recuperar casts it
     * to Integer and reselects that record.
     */
    private Object valorOldSysValor;
    
    /**
     * Requested visibility of the edit pane. redoBody still hides the pane when no record is
     * selected, so this field records what the user asked for rather than what is shown on screen.
     */
    private boolean showEdicao = true;
    /**
     * Requested visibility of the navigation grid. setSysEscopo resets it to true, and redoBody
     * also forces the grid on when there are zero or one visible rows, or rows with none selected.
     */
    private boolean showNavegacao = true;
    /**
     * Consulta panel that abreConsulta brings forward; when it is null, abreConsulta falls back to
     * the first Consulta found in the open tabs.
     */
    private Consulta consultaVinculada = null;
    
    // Controla se o usuario pode escrever no cadastro
    // imediatamente, durante a abertura do cadastro, sem que
    // ele solicite explicitamente a edicao
    private static boolean edicaoBloquearLiberar = false;
    
    /**
     * Sets the class-wide flag read by validaAcoes. It affects every panel, but only from its next
     * validaAcoes call; panels already open keep their current action states until an event
     * triggers that call.
     */
    public static void setEdicaoBloquearLiberar(boolean usarBotaoEdicao) {
        Cadastro.edicaoBloquearLiberar = usarBotaoEdicao;
    }
    
    /**
     * Shortcut with no select list and no extra join clause; delegates through the table-id
     * overload.
     */
    @Deprecated
    public static Cadastro openCadastro(final int sysTabelaId) {
        return openCadastro(sysTabelaId, (String) null, (String) null);
    }
    
    /**
     * Resolves the table through the single-argument lookup, without passing a connection, and
     * opens it with no where clause and no preset filter, so the filter dialog is shown.
     */
    @Deprecated
    public static Cadastro openCadastro(final int sysTabelaId, final String selectFields,
            final String fromJoinLeftJoin) {
        final SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysTabelaId);
        return openCadastro(sysTabela, null, null, selectFields, fromJoinLeftJoin);
    }
    
    public static Cadastro openCadastro(final SysTabelaFormatada sysTabela) {
        return openCadastro(sysTabela, null, null);
    }
    
    /**
     * Table-id variant with no select or join extras; it continues through the overload that uses
     * the default connection.
     */
    @Deprecated
    public static Cadastro openCadastro(final int sysTabelaId, final String where, final SysFiltro sysFiltro) {
        return openCadastro(sysTabelaId, where, sysFiltro, null, null);
    }
    
    /**
     * Uses SysConexao.getSysConexao() as the connection and delegates to the connection-aware
     * overload.
     */
    @Deprecated
    public static Cadastro openCadastro(final int sysTabelaId, final String where, final SysFiltro sysFiltro,
            final String selectFields, final String fromJoinLeftJoin) {
        return openCadastro(SysConexao.getSysConexao(), sysTabelaId, where, sysFiltro, selectFields,
                fromJoinLeftJoin);
    }
    
    /**
     * The process table is detected by its id and routed to openCadastroProcesso with cfopId 0;
     * the select list and join extras are not passed on in that case. Any other id is resolved to
     * a formatted table on the given connection before opening.
     */
    public static Cadastro openCadastro(final SysConexao sysConexao, final int sysTabelaId, final String where,
            final SysFiltro sysFiltro, final String selectFields, final String fromJoinLeftJoin) {
        if (sysTabelaId == SysTabelaFormatadaProcesso.getSysTabelaProcessoId()) {
            return openCadastroProcesso(sysConexao, 0, where, sysFiltro);
        }
        final SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, sysTabelaId);
        return openCadastro(sysTabela, where, sysFiltro, selectFields, fromJoinLeftJoin);
    }
    
    public static Cadastro openCadastro(final SysTabelaFormatada sysTabela, final String where,
            final SysFiltro sysFiltro) {
        return openCadastro(sysTabela, where, sysFiltro, null, null);
    }
    
    /**
     * Main opening path for a plain table. It returns null when the table is null, when the user
     * lacks read permission on the table's view (after showing an error dialog), or when no filter
     * is supplied and the Filtro dialog also yields none. A SysFiltroInsertNew filter skips
     * loading and inserts a new record at once; every other filter is set on the scope before the
     * records are invalidated so they reload under it.
     */
    public static Cadastro openCadastro(final SysTabelaFormatada sysTabela, String where,
            SysFiltro sysFiltro, final String selectFields, final String fromJoinLeftJoin) {
        
        if (sysTabela == null) {
            return null;
        }
        final SysConexao sysConexao = (SysConexao) sysTabela.getSysConexao();
        // Permission is checked on the view name, not the table name, and the message quotes the
        // view so the user knows which object needs read access.
        if (!Permissao.canViewAll(sysConexao, sysTabela.getNomeView())) {
            final String title = "Abertura de Cadastro";
            
            final String message = "Sem permissão para abrir o painel de cadastro da tabela " + sysTabela + "! \n"
                    + "É necessário que exista permissão de leitura no objeto \"" + sysTabela.getNomeView() + "\"";
            JOptionPane.showMessageDialog(null, message, title, javax.swing.JOptionPane.ERROR_MESSAGE);
            return null;
        }
        
        Cadastro cadastro = Cadastro.findCadastro(sysTabela);
        
        // Indica a condição inicial de selecao dos registros
        // da tabela
        if (sysFiltro == null) {
            
            // No filter was supplied, so a Filtro dialog is built from the table's default filter;
            // its result replaces the null argument and is checked again below.
            final SysFiltroTabela sysFiltroTabela = SysFiltroTabela.create(sysTabela);
            
            final Filtro filtro = new Filtro(sysFiltroTabela);
            filtro.showDialog(null);
            sysFiltro = filtro.getSysFiltro();
        }
        // A null result from the dialog ends the opening without creating any panel.
        if (sysFiltro == null) {
            return null;
        }
        
        
        if (!(sysFiltro instanceof SysFiltroInsertNew)) {
            // Atualiza o escopo do cadastro com um escopo formatado
            final SysEscopoFormatado sysEscopo = new SysEscopoFormatado(sysTabela, where, null);
            // The select list and the extra FROM/JOIN text are applied before the filter and the
            // invalidation, so the reload they trigger already uses them.
            sysEscopo.setSelect(selectFields);
            sysEscopo.setFromAdicional(fromJoinLeftJoin);
            sysEscopo.setSysFiltro(sysFiltro);
            sysEscopo.invalidaSysRegistros();
            
            // Efetivamente carrega os dados da tabela no browse principal
            cadastro = new Cadastro(sysEscopo);
            
        } else {
            // Solicita a inclusao de novo registro
            // e faz a carga imediata dos demais dados
            final SysEscopoFormatado sysEscopo = new SysEscopoFormatado(sysTabela, where, null);
            sysEscopo.setSelect(selectFields);
            sysEscopo.setFromAdicional(fromJoinLeftJoin);
            // The new record is inserted with the table's own cfopId before the panel exists; only
            // its id is kept here.
            final int id = sysEscopo.insereRegistro(sysTabela.getTabelaCfopId());
            
            cadastro = new Cadastro(sysEscopo);
            // Selection happens after the constructor, when the panel is already registered as
            // listener for the scope, so the panel gets the selection event and shows the new
            // record.
            sysEscopo.selectSysRegistroId(id);
        }
        
        // The panel is shown in both branches; callers receive it already displayed.
        cadastro.showPanel();
        return cadastro;
    }
    
    /**
     * Resolves a link from a field id of the formatted scope's table and opens the linked table as
     * an attachment of that scope. Returns null when the scope has no table.
     */
    public static Cadastro openCadastro(final int sysLigacaoId, final SysEscopoFormatado sysEscopo,
            final String where, final SysFiltro sysFiltro) {
        
        final SysTabelaFormatada sysTabela = sysEscopo.getSysTabela();
        if (sysTabela == null) {
            return null;
        }
        // The field is looked up by its id on the scope table's connection, and the table then
        // supplies the link for that field.
        final SysCampoFormatado sysCampo = SysTabelaFormatada.getSysCampoFormatadoBySysCampoId(sysLigacaoId,
                sysTabela.getSysConexao());
        final SysLigacao sysLigacao = sysTabela.getSysLigacao(sysCampo);
        return Cadastro.openCadastro(sysLigacao, sysEscopo, where, sysFiltro);
    }
    
    /**
     * Same lookup as the overload above, for a consulta scope, ending in the SysLigacao overload.
     */
    public static Cadastro openCadastro(final int sysLigacaoId, final SysEscopoConsulta sysEscopo, final String where,
            final SysFiltro sysFiltro) {
        
        final SysTabelaFormatada sysTabela = sysEscopo.getSysTabela();
        if (sysTabela == null) {
            return null;
        }
        final SysCampoFormatado sysCampo = SysTabelaFormatada.getSysCampoFormatadoBySysCampoId(sysLigacaoId,
                sysTabela.getSysConexao());
        final SysLigacao sysLigacao = sysTabela.getSysLigacao(sysCampo);
        return Cadastro.openCadastro(sysLigacao, sysEscopo, where, sysFiltro);
    }
    
    /**
     * Asks the user which linked table to open for the consulta scope and opens it attached to
     * that scope, with no where clause and no preset filter. Does nothing if the user picks no
     * link.
     */
    public static void abreLigacao(final SysEscopoConsulta sysEscopoConsulta, final Component parentComponent) {
        
        final SysRegistro sysRegistro = sysEscopoConsulta.getSysRegistro();
        // The table of the selected record takes precedence over the scope's table; the scope's
        // table is used only when nothing is selected.
        SysTabelaFormatada sysTabela = sysEscopoConsulta.getSysTabela();
        if (sysRegistro != null) {
            sysTabela = (SysTabelaFormatada) sysRegistro.getSysTabela();
        }
        
        final String mensagem = "Escolha quais registros relacionados à tabela " + sysTabela.getAlias()
                + " deseja visualizar no painel que será aberto. \n"
                + "A partir da abertura do painel vinculado, uma nova escolha de registro pai irá atualizar a relação de registros filhos.";
        
        // The combo dialog lists the links of the chosen table and returns null when the user
        // makes no choice.
        final SysLigacao sysLigacao = CampoComboLigacoes.getSysLigacao(parentComponent, sysTabela, "Abre Ligacao",
                mensagem, 'L');
        if (sysLigacao == null) {
            return;
        }
        
        Cadastro.openCadastro(sysLigacao, sysEscopoConsulta, null, null);
    }
    
    /**
     * Opens the table that a link points to as a child of a remote scope. If a panel already shows
     * the same link for the same remote scope, it is brought forward and returned before any
     * permission check or filter dialog. Otherwise it follows the same steps as the plain-table
     * path, with a scope built from the link and the remote scope instead of from the table alone.
     */
    public static Cadastro openCadastro(final SysLigacao sysLigacao, final SysEscopo sysEscopoRemoto,
            final String where, SysFiltro sysFiltro) {
        
        final SysConexao sysConexao = (SysConexao) sysEscopoRemoto.getSysConexao();
        // The link supplies the id of the target table, which is then resolved on the remote
        // scope's connection.
        final int sysTabelaId = sysLigacao.getSysTabelaID();
        final SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, sysTabelaId);
        if (sysTabela == null) {
            return null;
        }
        
        // Verifica se alguma instancia do Cadastro pode ser reaproveitada
        Cadastro cadastro = Cadastro.findCadastro(sysTabela, sysEscopoRemoto, sysLigacao);
        if (cadastro != null) {
            cadastro.showPanel();
            return cadastro;
        }
        
        if (!Permissao.canViewAll(sysConexao, sysTabela.getNomeView())) {
            final String title = "Abertura de Cadastro";
            final String message = "Sem permissão para abrir o painel de cadastro da tabela " + sysTabela + "! \n"
                    + "É necessário que exista permissão de leitura no objeto \"" + sysTabela.getNomeView() + "\"";
            JOptionPane.showMessageDialog(null, message, title, javax.swing.JOptionPane.ERROR_MESSAGE);
            return null;
        }
        
        // Indica a condição inicial de selecao dos registros
        // da tabela
        if (sysFiltro == null) {
            final SysFiltroTabela sysFiltroTabela = SysFiltroTabela.create(sysTabela);
            
            final Filtro filtro = new Filtro(sysFiltroTabela);
            filtro.showDialog(null);
            sysFiltro = filtro.getSysFiltro();
        }
        if (sysFiltro == null) {
            return null;
        }
        
        if (!(sysFiltro instanceof SysFiltroInsertNew)) {
            // Atualiza o escopo do cadastro com um escopo de anexo
            final SysEscopoFormatado sysEscopoAnexo = new SysEscopoFormatado(sysLigacao, sysEscopoRemoto, where);
            sysEscopoAnexo.setSysFiltro(sysFiltro);
            sysEscopoAnexo.invalidaSysRegistros();
            
            // Efetivamente carrega os dados da tabela no browse principal
            cadastro = new Cadastro(sysEscopoAnexo);
            
        } else {
            // Solicita a inclusao de novo registro e faz
            // a carga imediata dos demais dados
            final SysEscopoFormatado sysEscopoAnexo = new SysEscopoFormatado(sysLigacao, sysEscopoRemoto, where);
            // As in the plain path, the record is inserted first and selected only after the panel
            // is built and listening.
            final int id = sysEscopoAnexo.insereRegistro(sysTabela.getTabelaCfopId());
            
            cadastro = new Cadastro(sysEscopoAnexo);
            sysEscopoAnexo.selectSysRegistroId(id);
        }
        
        cadastro.showPanel();
        return cadastro;
        
    }
    
    /**
     * Opens the process table with cfopId 0, no where clause and no filter, so the filter dialog
     * is shown.
     */
    @Deprecated
    public static Cadastro openCadastroProcesso() {
        return openCadastroProcesso(0, null, null);
    }
    
    /**
     * Passes a null connection to the connection-aware overload.
     */
    @Deprecated
    public static Cadastro openCadastroProcesso(final int cfopId, final String where,
            final SysFiltro sysFiltro) {
        return openCadastroProcesso(null, cfopId, where, sysFiltro);
    }
    
    /**
     * Opens the table named "Processos" for the given cfopId. It never reuses an open panel and
     * performs no permission check, unlike openCadastro. It returns null when the table is not
     * found or no filter is obtained.
     */
    public static Cadastro openCadastroProcesso(final SysConexao sysConexao, final int cfopId,
            final String where, final SysFiltro sysFiltro) {
        
        Cadastro cadastro = null;
        final SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysConexao,
                "Processos", cfopId);
        if (sysTabela == null) {
            return null;
        }
        
        // The parameter is copied so that the dialog's result can replace it without reassigning
        // the argument.
        SysFiltro sysFiltroInterno = sysFiltro;
        // Efetivamente indica a condição inicial de selecao dos
        // registros de acesso ao processo
        if (sysFiltroInterno == null) {
            final SysFiltroTabela sysFiltroTabela = SysFiltroTabela.create(sysTabela);
            
            final Filtro filtro = new Filtro(sysFiltroTabela);
            filtro.showDialog(null);
            sysFiltroInterno = filtro.getSysFiltro();
        }
        
        if (sysFiltroInterno == null) {
            return null;
        }
        
        if (!(sysFiltroInterno instanceof SysFiltroInsertNew)) {
            // Atualiza o escopo do cadastro com um escopo de acesso
            // ao processo
            final SysEscopoFormatado sysEscopo = new SysEscopoFormatado(sysTabela, where, null);
            sysEscopo.setSysFiltro(sysFiltroInterno);
            sysEscopo.invalidaSysRegistros();
            
            // Efetivamente carrega os dados da tabela no browse principal
            cadastro = new Cadastro(sysEscopo);
            
        } else {
            // Solicita a inclusao de novo registro e faz
            // a carga imediata dos demais dados
            final SysEscopoFormatado sysEscopo = new SysEscopoFormatado(sysTabela, where, null);
            // The new process record uses the table's cfopId, which may differ from the cfopId
            // passed in.
            final int sysRegistroIdNew = sysEscopo.insereRegistro(sysTabela.getTabelaCfopId());
            
            cadastro = new Cadastro(sysEscopo);
            sysEscopo.selectSysRegistroId(sysRegistroIdNew);
        }
        
        cadastro.showPanel();
        
        return cadastro;
    }
    
    /**
     * Procura, entre os paineis abertos, o Cadastro associado a um SysEscopo especifico.
     *
     * @param sysEscopoFormatado
     *            o SysEscopo procurado nas instancias do Cadastro
     * @return o Cadastro encontrado, ou null se nenhum estiver associado ao escopo
     */
    public static Cadastro findCadastro(final SysEscopoFormatado sysEscopoFormatado) {
        
        // Every open workplace tab set is scanned, and within each set every tab in order; tabs
        // holding something other than a Cadastro are skipped. Matching is by identity, so an
        // equal but distinct scope object is not found.
        final Set<WorkplaceTabbedPane> workplaceTabbedPanes = WorkplaceTabbedPane.getWorkplaceTabbedPanes();
        for (final WorkplaceTabbedPane workplaceTabbedPane : workplaceTabbedPanes) {
            for (int tabIndex = 0; tabIndex < workplaceTabbedPane.getTabCount(); tabIndex++) {
                
                final Component component = workplaceTabbedPane.getComponentAt(tabIndex);
                if (!(component instanceof Cadastro)) {
                    continue;
                }
                
                final Cadastro cadastro = (Cadastro) component;
                if (cadastro.getSysEscopo() == sysEscopoFormatado) {
                    return cadastro;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Finds the panel whose scope's detail is the given object, comparing by identity. Panels
     * whose scope is still unset are skipped so that getSysDetalhe is never called on null.
     */
    public static Cadastro findCadastro(final SysDetalheFormatado sysDetalheFormatado) {
        
        final Set<WorkplaceTabbedPane> workplaceTabbedPanes = WorkplaceTabbedPane.getWorkplaceTabbedPanes();
        for (final WorkplaceTabbedPane workplaceTabbedPane : workplaceTabbedPanes) {
            for (int tabIndex = 0; tabIndex < workplaceTabbedPane.getTabCount(); tabIndex++) {
                
                final Component component = workplaceTabbedPane.getComponentAt(tabIndex);
                if (!(component instanceof Cadastro)) {
                    continue;
                }
                
                final Cadastro cadastro = (Cadastro) component;
                final SysEscopoFormatado sysEscopo = cadastro.getSysEscopo();
                if (sysEscopo != null) {
                    final SysDetalhe sysDetalhe = sysEscopo.getSysDetalhe();
                    if (sysDetalhe == sysDetalheFormatado) {
                        return cadastro;
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Searches with no remote scope and no link.
     */
    public static Cadastro findCadastro(final SysTabelaFormatada sysTabelaFormatada) {
        return findCadastro(sysTabelaFormatada, null);
    }
    
    /**
     * Searches with no remote scope; the remote id then becomes -1 in the three-argument overload.
     */
    public static Cadastro findCadastro(final SysTabelaFormatada sysTabelaFormatada, final SysLigacao sysLigacao) {
        return Cadastro.findCadastro(sysTabelaFormatada, null, sysLigacao);
    }
    
    /**
     * A panel matches when a SysVinculo is registered between its scope id and the remote scope id
     * under the link's field name. The first match in tab order is returned.
     */
    public static Cadastro findCadastro(final SysTabelaFormatada sysTabelaFormatada,
            final SysEscopo sysEscopoRemoto, final SysLigacao sysLigacao) {
        
        // -1 stands for no remote scope, and this value is passed as is to
        // SysVinculo.findSysVinculo.
        int sysEscopoRemotoId = -1;
        if (sysEscopoRemoto != null) {
            sysEscopoRemotoId = sysEscopoRemoto.getId();
        }
        
        // A link that targets another table can never match this table, so the scan is skipped.
        if (sysLigacao != null && sysTabelaFormatada.getSysTabelaId() != sysLigacao.getSysTabelaID()) {
            return null;
        }
        
        final Set<WorkplaceTabbedPane> workplaceTabbedPanes = WorkplaceTabbedPane.getWorkplaceTabbedPanes();
        for (final WorkplaceTabbedPane workplaceTabbedPane : workplaceTabbedPanes) {
            for (int tabIndex = 0; tabIndex < workplaceTabbedPane.getTabCount(); tabIndex++) {
                final Component component = workplaceTabbedPane.getComponentAt(tabIndex);
                if (!(component instanceof Cadastro)) {
                    continue;
                }
                final Cadastro cadastro = (Cadastro) component;
                
                final SysEscopoFormatado sysEscopo = cadastro.getSysEscopo();
                if (sysEscopo == null) {
                    continue;
                }
                
                SysVinculo sysVinculo = null;
                if (sysLigacao != null) {
                    sysVinculo = SysVinculo.findSysVinculo(sysEscopo.getId(), sysEscopoRemotoId,
                            sysLigacao.getSysCampoNome());
                    
                }
                
                if (sysVinculo != null) {
                    return cadastro;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Finds the panel zooming on the given value. Each panel's getSysValor fetches the current
     * value of its zoom field, and the result is compared by identity.
     */
    public static Cadastro findCadastro(final SysValor sysValor) {
        final Set<WorkplaceTabbedPane> workplaceTabbedPanes = WorkplaceTabbedPane.getWorkplaceTabbedPanes();
        for (final WorkplaceTabbedPane workplaceTabbedPane : workplaceTabbedPanes) {
            for (int tabIndex = 0; tabIndex < workplaceTabbedPane.getTabCount(); tabIndex++) {
                
                final Component component = workplaceTabbedPane.getComponentAt(tabIndex);
                if (!(component instanceof Cadastro)) {
                    continue;
                }
                
                final Cadastro cadastro = (Cadastro) component;
                if (cadastro.getSysValor() == sysValor) {
                    return cadastro;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Construtor sem argumentos. Deve ser chamado setSysEscopo
     * obrigatoriamente
     */
    public Cadastro() {
        // Leaves the panel with an empty layout; it gets its toolbar and body only when
        // setSysEscopo calls redoBody.
        super();
        
        this.initComponents();
        // Actions must be set up after the components, because initAcoes binds keys on this panel.
        this.initAcoes();
    }
    
    /**
     * Construtor para escolha do valor de um campo que referencia outra tabela.
     *
     * @param sysValor
     *            o valor cujo campo referencia a tabela exibida
     */
    public Cadastro(final SysValor sysValor) {
        // Zoom constructor: builds the empty panel, then setSysValor creates a scope on the
        // referenced table and links it to the value's record.
        this();
        this.setSysValor(sysValor);
    }
    
    /**
     * Construtor que exibe o escopo informado.
     *
     * @param sysEscopo
     *            o escopo exibido no cadastro
     */
    public Cadastro(final SysEscopoFormatado sysEscopo) {
        // Shows the scope with no extra condition.
        this(sysEscopo, null);
    }
    
    /**
     * Construtor que exibe o escopo informado, aplicando uma condicao adicional.
     *
     * @param sysEscopo
     *            o escopo exibido no cadastro
     * @param condicao
     *            condicao aplicada ao escopo, quando informada
     */
    public Cadastro(final SysEscopoFormatado sysEscopo, final String condicao) {
        // Mirrors the no-argument constructor, since chaining to it would not allow the condition
        // step in between.
        super();
        
        this.initComponents();
        this.initAcoes();
        
        // The condition is set on the scope before setSysEscopo, so the navigation grid receives a
        // scope that already carries it. A null condition leaves the scope unchanged.
        if (sysEscopo != null && condicao != null) {
            sysEscopo.setCondicao(condicao);
        }
        
        // A null scope leaves the panel empty, because setSysEscopo returns at once.
        this.setSysEscopo(sysEscopo);
    }
    
    @Override
    public void initComponents() {
        this.setLayout(new BorderLayout());
        this.setFocusable(false);
        this.setFocusCycleRoot(true);
        
        // Both sub-panels get this panel as their selectable parent.
        this.cadastroEdicao.setISelectableParent(this);
        
        this.cadastroNavegacao.setISelectableParent(this);
        
        this.jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // A ten-pixel divider with one-touch arrows lets the user collapse either half of the
        // split.
        this.jSplitPane.setDividerSize(10);
        this.jSplitPane.setOneTouchExpandable(true);
        this.jSplitPane.setFocusable(false);
        this.jSplitPane.setVisible(true);
    }
    
    /**
     * Re-applies the current scope so that listeners, parameters, layout and actions are set up
     * again. It does nothing if the scope is unset.
     */
    public void setSysEscopo() {
        this.setSysEscopo(this.getSysEscopo());
    }
    
    /**
     * Binds the panel to a scope: the detail goes to the edit pane, this panel listens to both the
     * scope and the detail, and the scope goes to the navigation grid, which becomes its holder.
     * The shared parameters are then published, the grid is forced visible, and the layout and
     * actions are rebuilt.
     */
    public void setSysEscopo(final SysEscopoFormatado sysEscopo) {
        if (sysEscopo == null) {
            return;
        }
        
        // Guarda o nome atual do painel
        final String oldName = this.getName();
        
        final SysDetalheFormatado sysDetalhe = sysEscopo.getSysDetalhe();
        
        // Atualiza o painel de edicao com o detalhe do escopo
        this.cadastroEdicao.setSysDetalhe(sysDetalhe);
        
        sysEscopo.addSysEscopoListener(this);
        sysDetalhe.addSysDetalheListener(this);
        
        // Atualiza a janela navegação com a tabela de registros
        // associada
        this.cadastroNavegacao.setSysEscopo(sysEscopo);
        
        // Notifica a alteracao do nome do painel
        final String name = this.getName();
        // Listeners such as tab titles learn of the new name; firePropertyChange sends nothing
        // when both names are equal.
        this.firePropertyChange("name", oldName, name);
        
        // The parametros map gives scripted actions and events access to this panel, both
        // sub-panels and the scope under these keys, and Acoes.setupParametro passes it to this
        // panel's actions.
        this.cadastroNavegacao.parametros.put("cadastro", this);
        this.cadastroNavegacao.parametros.put("cadastroEdicao", this.cadastroEdicao);
        this.cadastroNavegacao.parametros.put("cadastroNavegacao", this.cadastroNavegacao);
        
        this.cadastroNavegacao.parametros.put("sysEscopo", sysEscopo);
        Acoes.setupParametro(this, this.cadastroNavegacao.parametros);
        
        this.showNavegacao = true;
        
        // redoBody runs before validaAcoes, and the panel is repainted last so that the new layout
        // is drawn.
        this.redoBody();
        this.validaAcoes();
        this.repaint();
    }
    
    public CadastroEdicao getCadastroEdicao() {
        return this.cadastroEdicao;
    }
    
    public CadastroNavegacao getCadastroNavegacao() {
        return this.cadastroNavegacao;
    }
    
    /**
     * May be null; addAcoes treats null and 0 alike.
     */
    public Integer getCfopId() {
        return this.cadastroNavegacao.getCfopId();
    }
    
    /**
     * Builds the context menu for the grid. It uses multi-line tooltips, a dictionary title and
     * help text, and a fixed list of action names.
     */
    private JPopupMenu createJPopupMenu() {
        final JPopupMenu jPopupMenu = new JPopupMenu(
                SysDicionario.getDicionarioTermo("menuCadastro")) {
            private static final long serialVersionUID = 1L;
            
            @Override
            public JToolTip createToolTip() {
                final MultiLineToolTip multiLineToolTip = new MultiLineToolTip();
                multiLineToolTip.setComponent(this);
                return multiLineToolTip;
            }
        };
        
        jPopupMenu.setToolTipText(SysDicionario.getDicionarioAjuda("menuCadastro"));
        jPopupMenu.setOpaque(false);
        jPopupMenu.setBorder(null);
        
        Acoes.buildJPopupMenu(this, jPopupMenu, new String[] { "actionDetalharResumir",
                "actionEditarFiltro", "actionRefresh", "actionFiltroReaplicar",
                "actionAbreAnexo", "actionAbreLigacao",
                "actionAbreConjuntos", "actionInsereRegistro",
                "actionExcluiRegistrosSelecionados" });
        
        return jPopupMenu;
    }
    
    /**
     * Appends an action name to the toolbar list and places actionInsereRegistro just before it
     * when the list has reached 3 + pos entries. pos comes from Acoes when the panel has a
     * non-zero cfopId, and is 8 otherwise. With pos 8 the insert action is added when the list
     * holds 11 names, so it lands after actionAbreConjuntos and before actionSalvaProcesso. The
     * size grows by two at that step, so the insertion happens at most once. A pos of 0 or less,
     * or one past the list's length, leaves the insert action out.
     */
    private void addAcoes(final List<String> listaAcoes, final String acao) {
        final int pos = (this.getCfopId() != null && this.getCfopId() != 0) ? Acoes.getPosIconInserirToolBarCadastro() : 8;
        if (pos > 0 && listaAcoes.size() + 1 == (4 + pos)) {
            listaAcoes.add("actionInsereRegistro");
        }
        listaAcoes.add(acao);
    }
    
    private JToolBar createJToolBar() {
        // A vertical box layout stacks the buttons down the left edge; the icon size is the one
        // Acoes defines for panel toolbars, and the insets are zero.
        final JToolBar jToolBar = new JToolBar();
        jToolBar.setLayout(new BoxLayout(jToolBar, BoxLayout.Y_AXIS));
        jToolBar.setAlignmentX(JComponent.CENTER_ALIGNMENT);
        jToolBar.setFloatable(false);
        jToolBar.setBackground(Color.BLACK);
        Acoes.setIconSize(jToolBar, Acoes.getIconSizeToolbarCadastro());
        Acoes.setInsets(jToolBar, new Insets(0, 0, 0, 0));
        
        // The order of these calls is the order of the buttons, and the insert action is slotted
        // in by addAcoes according to pos.
        final List<String> listaAcoes = new ArrayList<>();
        this.addAcoes(listaAcoes, "actionCancelar");
        this.addAcoes(listaAcoes, "actionRecuperar");
        this.addAcoes(listaAcoes, "actionSalvar");
        this.addAcoes(listaAcoes, "actionAvancar");
        this.addAcoes(listaAcoes, "actionAbreMenu");
        this.addAcoes(listaAcoes, "actionEditarFiltro");
        this.addAcoes(listaAcoes, "actionRefresh");
        this.addAcoes(listaAcoes, "actionFiltroReaplicar");
        this.addAcoes(listaAcoes, "actionAbreAnexo");
        this.addAcoes(listaAcoes, "actionAbreLigacao");
        this.addAcoes(listaAcoes, "actionAbreConjuntos");
        this.addAcoes(listaAcoes, "actionSalvaProcesso");
        this.addAcoes(listaAcoes, "actionEditCadastro");
        this.addAcoes(listaAcoes, "actionCarregaProcesso");
        this.addAcoes(listaAcoes, "actionDescarregaProcesso");
        this.addAcoes(listaAcoes, "actionAvancaProcesso");
        final String[] acoes = listaAcoes.toArray(new String[listaAcoes.size()]);
        
        Acoes.buildJToolBar(this, jToolBar, acoes);
        
        return jToolBar;
    }
    
    @Override
    public void sysEscopoChanged(final SysEscopoEvent sysEscopoEvent) {
        if (!(sysEscopoEvent.getSource() instanceof SysEscopoFormatado)) {
            return;
        }
        final SysEscopoFormatado sysEscopo = (SysEscopoFormatado) sysEscopoEvent.getSource();
        
        // Ajusta as acoes e o corpo do painel conforme o tipo de evento
        final SysEscopoEventType sysEscopoEventType = sysEscopoEvent.getSysEscopoEventType();
        // The record set changed, so both the action states and the layout may change; for
        // example, an empty result hides the edit pane.
        if (sysEscopoEventType == SysEscopoEventType.SYSREGISTROS_INVALIDATED) {
            this.validaAcoes();
            this.redoBody();
            
        } else if (sysEscopoEventType == SysEscopoEventType.PROCESS_LOADED
                || sysEscopoEventType == SysEscopoEventType.PROCESS_RELEASED
                || sysEscopoEventType == SysEscopoEventType.PROCESS_SAVED) {
            // Redesenha apenas o painel de edicao
            this.cadastroEdicao.repaint();
            this.validaAcoes();
            
        } else if (sysEscopoEventType == SysEscopoEventType.SYSREGISTRO_INVALIDATED) {
            // Redesenha apenas o painel de edicao
            this.cadastroEdicao.repaint();
            this.validaAcoes();
            
        } else if (sysEscopo == this.getSysEscopo()
                && sysEscopoEventType == SysEscopoEventType.SYSREGISTRO_SELECTED) {
            this.validaAcoes();
            this.redoBody();
            
        } else if (sysEscopo == this.getSysEscopo() && sysEscopoEventType == SysEscopoEventType.SYSESCOPO_CLOSE) {
            // Closing the scope closes the panel and detaches its listeners.
            this.wasRequestClose(this);
            
        } else if (sysEscopo == this.getSysEscopo()
                && sysEscopoEventType == SysEscopoEventType.SYSREGISTROS_REVALIDATED) {
            
            // After a reload with exactly one visible row, that row is selected automatically, so
            // the edit pane can show it without a click.
            if (sysEscopo.getSysRegistrosVisiveis() != null
                    && sysEscopo.getSysRegistrosVisiveis().size() == 1) {
                // Seleciona exclusivamente o unico registro visivel
                sysEscopo.selectSysRegistroRow(0);
            }
        }
    }
    
    @Override
    public void sysDetalheChanged(final SysDetalheEvent sysDetalheEvent) {
        if (this.sysEscopoSysValor != null && this.sysCampoSysValor != null
                && sysDetalheEvent.getSysDetalheEventType() == SysDetalheEventType.SYSVALOR_VLRLOADED) {
            
            // Only integer values are handled, since the field holds a record id.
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
                // Ignora valores de registros de outro escopo
                return;
            }
            
            // A null id clears the selection. A different id reloads the records and then selects
            // the one the field now points at; an id equal to the current selection needs no
            // action.
            final Integer id = (Integer) sysValor.getValor();
            
            final SysEscopoFormatado sysEscopo = this.getSysEscopo();
            if (id == null) {
                sysEscopo.selectSysRegistro(null);
                this.redoBody();
                
            } else if (sysEscopo.getSysRegistroID() != id) {
                // Seleciona o valor pertencente à tabela de entidades referenciada
                sysEscopo.invalidaSysRegistros();
                sysEscopo.selectSysRegistroId(id);
                this.redoBody();
            }
            
        } else if (sysDetalheEvent.getSysDetalheEventType() == SysDetalheEventType.SYSVALOR_SAVED) {
            // The scripted event runs only if the grid defines it. The value, field and record are
            // put into the shared parameters for the duration of the call and removed afterwards,
            // so that later events do not see them.
            if (this.cadastroNavegacao.eventoExiste("AfterSysValorSaved")
                    && sysDetalheEvent.getSource() instanceof SysValor) {
                // Envia o evento informando que o sysValor passado como argumento foi salvo
                final SysValor sysValor = (SysValor) sysDetalheEvent.getSource();
                
                final SysCampoFormatado sysCampo = (SysCampoFormatado) sysDetalheEvent.getSysCampo();
                
                final SysRegistro sysRegistro = sysDetalheEvent.getSysRegistro();
                
                this.cadastroNavegacao.parametros.put("sysValor", sysValor);
                this.cadastroNavegacao.parametros.put("sysCampo", sysCampo);
                this.cadastroNavegacao.parametros.put("sysRegistro", sysRegistro);
                
                this.cadastroNavegacao.executaEvento("AfterSysValorSaved");
                
                this.cadastroNavegacao.parametros.remove("sysValor");
                this.cadastroNavegacao.parametros.remove("sysCampo");
                this.cadastroNavegacao.parametros.remove("sysRegistro");
            }
        } else if (sysDetalheEvent.getSysDetalheEventType() == SysDetalheEventType.SYSREGISTRO_LOADED) {
            // Runs whenever a record's detail finishes loading; the grid's executaEvento is called
            // without first checking that the event exists.
            this.cadastroNavegacao.executaEvento("AfterSysRegistroLoaded");
        }
    }
    
    @Override
    public void setSysValor(final SysValor sysValor) {
        if (sysValor == null) {
            return;
        }
        
        // Guarda uma copia do valor original para permitir recupera-lo
        final Object valorOriginal = sysValor.getValor();
        if (valorOriginal != null) {
            final SysValor sysValorClone = sysValor.clone();
            this.valorOldSysValor = sysValorClone.getValor();
        } else {
            this.valorOldSysValor = null;
        }
        
        // Recupera as definicoes originarias da tabela de valor pai
        final SysCampoFormatado sysCampoSysValor = sysValor.getSysCampo();
        final SysTabelaFormatada sysTabelaReferencia = sysCampoSysValor.getSysTabelaReferencia();
        // The value must belong to a record whose scope is formatted, since the cast has no
        // fallback.
        final SysEscopoFormatado sysEscopoSysValor = (SysEscopoFormatado) sysValor.getSysRegistro()
                .getSysEscopo();
        
        // Cria um escopo para a nova tabela a ser vinculada por hierarquia
        final String whereZoom = sysCampoSysValor.getWhereZoom();
        // The new scope covers the referenced table, limited by the field's zoom where clause.
        final SysEscopoFormatado sysEscopo = new SysEscopoFormatado(sysTabelaReferencia, whereZoom, null);
        
        // Adiciona um filtro nulo neste escopo
        sysEscopo.setSysFiltro(new SysFiltroNil());
        sysEscopo.invalidaSysRegistros();
        // The link is made before setSysEscopo, so validaAcoes already sees the zoom fields when
        // setSysEscopo runs it.
        this.vinculaSysValor(sysEscopo, sysCampoSysValor, sysEscopoSysValor);
        
        // Atualiza a janela principal
        this.setSysEscopo(sysEscopo);
    }
    
    /**
     * Records the zoom source and links the scope to it, so that editing the source value
     * reselects the matching record here. This panel is then registered on the source detail so
     * that sysDetalheChanged hears value loads and saves.
     */
    public void vinculaSysValor(final SysEscopoFormatado sysEscopo, final SysCampoFormatado sysCampoSysValor,
            final SysEscopoFormatado sysEscopoSysValor) {
        
        this.sysCampoSysValor = sysCampoSysValor;
        this.sysEscopoSysValor = sysEscopoSysValor;
        
        // Adiciona um vinculo com a tabela pai para autoselecao do registro
        // quando houver edicao do sysValor
        String campoLocal = null;
        // Fields with a positive data type id are linked through the local DadCodigo column;
        // otherwise the local column argument is null.
        if (sysCampoSysValor.getTipoDadoId() > 0) {
            campoLocal = "DadCodigo";
        }
        
        sysEscopo.addSysVinculo(sysEscopoSysValor, sysCampoSysValor.getNome(), campoLocal);
        
        final SysDetalhe sysDetalheSysValor = sysEscopoSysValor.getSysDetalhe();
        sysDetalheSysValor.addSysDetalheListener(this);
    }
    
    @Override
    public SysValor getSysValor() {
        // Null outside zoom mode; otherwise the current value of the zoom field in the source
        // scope's detail.
        if (this.sysEscopoSysValor == null || this.sysCampoSysValor == null) {
            return null;
        }
        return this.sysEscopoSysValor.getSysDetalhe().getSysValor(this.sysCampoSysValor, false);
    }
    
    public void setShowEdicao(final boolean showEdicao) {
        // Setting the same value again causes no event and no relayout.
        if (this.showEdicao == showEdicao) {
            return;
        }
        
        // The property change is fired before the field is stored; listeners get the old and new
        // values as arguments.
        this.firePropertyChange("ShowEdicao", this.showEdicao, showEdicao);
        this.showEdicao = showEdicao;
        
        this.redoBody();
    }
    
    public boolean isShowEdicao() {
        return this.showEdicao;
    }
    
    public void setShowNavegacao(final boolean showNavegacao) {
        if (this.showNavegacao == showNavegacao) {
            return;
        }
        
        this.firePropertyChange("ShowNavegacao", this.showNavegacao, showNavegacao);
        this.showNavegacao = showNavegacao;
        
        this.redoBody();
    }
    
    public boolean isShowNavegacao() {
        return this.showNavegacao;
    }
    
    /**
     * Rebuilds the panel's two slots: slot 0 is always the toolbar on the west side, and slot 1 is
     * the centre. The grid is forced on when there are zero or one visible rows, or rows with none
     * selected. The edit pane is shown only when showEdicao is true and a record is selected.
     * Example: both flags true and 5 visible rows with one selected gives the split pane; with
     * none selected, only the grid is shown.
     */
    public void redoBody() {
        boolean showEdicao = this.showEdicao;
        boolean showNavegacao = this.showNavegacao;
        boolean changed = false;
        
        final SysEscopoFormatado sysEscopo = this.getSysEscopo();
        ArrayList<SysRegistroVisivel> sysRegistrosVisiveis = null;
        SysRegistro sysRegistroSelecionado = null;
        if (sysEscopo != null) {
            sysRegistrosVisiveis = sysEscopo.getSysRegistrosVisiveis();
            sysRegistroSelecionado = sysEscopo.getSysRegistro();
        }
        
        if (sysRegistrosVisiveis != null && sysRegistrosVisiveis.size() == 1) {
            showEdicao = true;
            showNavegacao = true;
            
        } else if (sysRegistrosVisiveis != null && sysRegistrosVisiveis.size() == 0) {
            // Nenhum registro visivel neste escopo
            showEdicao = false;
            showNavegacao = true;
            
        } else if (sysRegistrosVisiveis != null && sysRegistrosVisiveis.size() > 0
                && sysRegistroSelecionado == null) {
            // Indica que existem registros atuais, mas nenhum registro está selecionado
            showEdicao = false;
            showNavegacao = true;
        }
        
        // Exibe a edicao apenas quando existe registro selecionado
        showEdicao = this.showEdicao && sysRegistroSelecionado != null;
        
        final JToolBar jToolBar = this.cadastroNavegacao.getJToolBar();
        // If slot 0 is not the grid's current toolbar, everything is removed and the toolbar is
        // re-added. Slot 1 is then empty, so one of the branches below fills it again.
        if (this.getComponentCount() == 0
                || (this.getComponentCount() >= 1 && this.getComponent(0) != jToolBar)) {
            this.removeAll();
            this.add(jToolBar, BorderLayout.WEST, 0);
        }
        
        if (showEdicao && showNavegacao) {
            // The centre is replaced only when it differs from the target layout, which avoids a
            // needless revalidation on each event.
            if ((this.getComponentCount() >= 2 && this.getComponent(1) != this.jSplitPane)
                    || this.getComponentCount() == 1) {
                if (this.getComponentCount() >= 2) {
                    this.remove(1);
                }
                this.jSplitPane.setTopComponent(this.cadastroEdicao);
                this.jSplitPane.setBottomComponent(this.cadastroNavegacao);
                this.jSplitPane.setResizeWeight(0.5);
                
                this.cadastroEdicao.setVisible(true);
                this.cadastroEdicao.setEnabled(true);
                this.cadastroNavegacao.setVisible(true);
                this.cadastroNavegacao.setEnabled(true);
                
                this.add(this.jSplitPane, BorderLayout.CENTER, 1);
                changed = true;
            }
            
        } else if (showNavegacao) {
            if (this.getComponentCount() == 1
                    || (this.getComponentCount() >= 2 && this.getComponent(1) != this.cadastroNavegacao)) {
                if (this.getComponentCount() >= 2) {
                    this.remove(1);
                }
                
                this.cadastroEdicao.setVisible(false);
                this.cadastroEdicao.setEnabled(false);
                this.cadastroNavegacao.setVisible(true);
                this.cadastroNavegacao.setEnabled(true);
                
                this.add(this.cadastroNavegacao, BorderLayout.CENTER, 1);
                changed = true;
            }
            
        } else if (showEdicao) {
            if (this.getComponentCount() == 1
                    || (this.getComponentCount() >= 2 && this.getComponent(1) != this.cadastroEdicao)) {
                if (this.getComponentCount() >= 2) {
                    this.remove(1);
                }
                
                this.cadastroEdicao.setVisible(true);
                this.cadastroEdicao.setEnabled(true);
                this.cadastroNavegacao.setVisible(false);
                this.cadastroNavegacao.setEnabled(false);
                
                this.add(this.cadastroEdicao, BorderLayout.CENTER, 1);
                changed = true;
            }
            
        } else if (this.getComponentCount() >= 2) {
            this.remove(1);
            this.cadastroEdicao.setVisible(false);
            this.cadastroEdicao.setEnabled(false);
            this.cadastroNavegacao.setVisible(false);
            this.cadastroNavegacao.setEnabled(false);
            
            this.add(new JLabel(""), BorderLayout.CENTER, 1);
            changed = true;
        }
        
        // The layout is revalidated only when the component tree changed, but the panel is always
        // repainted.
        if (changed) {
            this.revalidate();
        }
        this.repaint();
        
        // Listeners get NAME_CHANGED because the title depends on the scope and its links.
        Actionable.fireActionPerformed(this, this, PanelEventType.NAME_CHANGED.name());
    }
    
    /**
     * Recomputes the enabled state and visibility of every panel action from the table kind
     * (process root, process attachment, no auto-increment, or ordinary), the current selection,
     * whether the root record is loaded or changed, and whether the current user holds its lock.
     * It runs after a scope is set, since the scope is read without a null check.
     */
    public void validaAcoes() {
        
        final JPopupMenu jPopupMenu = this.cadastroNavegacao.getJPopupMenu();
        final Action acao = this.getAcao("actionAbreMenu");
        // The menu button is disabled only when a popup exists but is empty; without a popup it
        // stays enabled.
        if (jPopupMenu != null) {
            if (jPopupMenu.getSubElements().length == 0) {
                acao.setEnabled(false);
                
            } else {
                acao.setEnabled(true);
            }
            
        } else {
            acao.setEnabled(true);
        }
        
        final SysEscopoFormatado sysEscopo = this.getSysEscopo();
        final SysConexao sysConexao = (SysConexao) sysEscopo.getSysConexao();
        boolean canClose = this.canClose(this);
        final SysRegistro sysRegistro = sysEscopo.getSysRegistro();
        final SysRegistro sysRegistroRaiz = sysEscopo.getSysRegistroRaiz();
        // Without a table no record-level decision can be made, so the actions below keep their
        // previous state.
        SysTabelaFormatada sysTabela = sysEscopo.getSysTabela();
        
        if (sysTabela == null) {
            return;
        }
        final boolean isAutoIncrementa = sysTabela.isAutoIncrementa();
        boolean isTabelaProcesso = sysTabela.isTabelaProcesso();
        boolean isRaizProcesso = sysTabela.isRaizProcesso();
        final boolean isAnexaProcesso = sysTabela.isAnexaProcesso();
        boolean isCarregado = false;
        boolean isAlterado = false;
        
        final int usuarioId = sysConexao.getUsuarioId();
        int usBloqId = 0;
        // The selected record's own table takes precedence over the scope's table for the process
        // flags, but the attachment and auto-increment flags still come from the scope's table.
        if (sysRegistro != null) {
            sysTabela = (SysTabelaFormatada) sysRegistro.getSysTabela();
            if (sysTabela != null) {
                isTabelaProcesso = sysTabela.isTabelaProcesso();
                isRaizProcesso = sysTabela.isRaizProcesso();
            }
        }
        // Loaded, changed and lock state are taken from the root record of the process, not from
        // the selected record. When there is no root, the lock id is 0 and the record counts as
        // neither loaded nor changed.
        if (sysRegistroRaiz != null) {
            isCarregado = sysRegistroRaiz.isCarregado();
            isAlterado = sysRegistroRaiz.isAlterado();
            usBloqId = sysRegistroRaiz.getUsBloqID();
        }
        
        // Filter editing and reapplying follow canClose, so a panel that refuses to close cannot
        // change its record set.
        if (canClose) {
            this.ativaDesativaAcao("actionEditarFiltro", true);
            this.ativaDesativaAcao("actionFiltroReaplicar", true);
            
        } else {
            this.ativaDesativaAcao("actionEditarFiltro", false);
            this.ativaDesativaAcao("actionFiltroReaplicar", false);
        }
        
        // Process tables are always put into edit mode and cannot toggle it. Other tables toggle
        // it only when the class-wide flag is set, and otherwise they start out editable.
        if (isTabelaProcesso) {
            this.ativaDesativaAcao("actionAbreAnexo", true);
            this.cadastroEdicao.setEdicaoSolicitada(true);
            this.ativaDesativaAcao("actionEditCadastro", false);
            
        } else {
            this.ativaDesativaAcao("actionAbreAnexo", false);
            if (!edicaoBloquearLiberar) {
                this.cadastroEdicao.setEdicaoSolicitada(true);
            }
            this.ativaDesativaAcao("actionEditCadastro", edicaoBloquearLiberar);
        }
        
        // Advancing is allowed when the root is unlocked (lock id 0) or locked by the current
        // user. Example: user 5, lock 5 → enabled; lock 7 → disabled.
        if (isRaizProcesso && (usBloqId == usuarioId || usBloqId == 0)) {
            this.ativaDesativaAcao("actionAvancaProcesso", true);
            
        } else {
            this.ativaDesativaAcao("actionAvancaProcesso", false);
        }
        
        // Saving the process requires that it has changes and that the current user holds the
        // lock; the branches below for tables without auto-increment and for ordinary tables may
        // reset it to disabled.
        if (isTabelaProcesso && isAlterado && usBloqId == usuarioId) {
            this.ativaDesativaAcao("actionSalvaProcesso", true);
            
        } else {
            this.ativaDesativaAcao("actionSalvaProcesso", false);
        }
        
        // Tabelas de processo
        if (isRaizProcesso && isCarregado && usBloqId == usuarioId) {
            this.ativaDesativaAcao("actionRefresh", true);
            this.ativaDesativaAcao("actionInsereRegistro", true);
            this.ativaDesativaAcao("actionInsereRegistroCopia", true);
            this.ativaDesativaAcao("actionExcluiRegistrosSelecionados", false);
            this.ativaDesativaAcao("actionCarregaProcesso", false);
            this.ativaDesativaAcao("actionDescarregaProcesso", true);
            
        } else if (isRaizProcesso && isCarregado) {
            this.ativaDesativaAcao("actionRefresh", true);
            this.ativaDesativaAcao("actionInsereRegistro", true);
            this.ativaDesativaAcao("actionInsereRegistroCopia", true);
            this.ativaDesativaAcao("actionExcluiRegistrosSelecionados", false);
            this.ativaDesativaAcao("actionCarregaProcesso", false);
            this.ativaDesativaAcao("actionDescarregaProcesso", false);
            
        } else if (isRaizProcesso && !isCarregado && sysRegistro != null) {
            this.ativaDesativaAcao("actionRefresh", true);
            this.ativaDesativaAcao("actionInsereRegistro", true);
            this.ativaDesativaAcao("actionInsereRegistroCopia", true);
            this.ativaDesativaAcao("actionExcluiRegistrosSelecionados", true);
            this.ativaDesativaAcao("actionCarregaProcesso", true);
            this.ativaDesativaAcao("actionDescarregaProcesso", false);
            
        } else if (isRaizProcesso && !isCarregado && sysRegistro == null) {
            this.ativaDesativaAcao("actionRefresh", false);
            this.ativaDesativaAcao("actionInsereRegistro", true);
            this.ativaDesativaAcao("actionInsereRegistroCopia", false);
            this.ativaDesativaAcao("actionExcluiRegistrosSelecionados", false);
            this.ativaDesativaAcao("actionCarregaProcesso", false);
            this.ativaDesativaAcao("actionDescarregaProcesso", false);
            
        } else if (isAnexaProcesso && isCarregado && usBloqId == usuarioId) {
            this.ativaDesativaAcao("actionRefresh", true);
            this.ativaDesativaAcao("actionInsereRegistro", true);
            this.ativaDesativaAcao("actionInsereRegistroCopia", true);
            this.ativaDesativaAcao("actionExcluiRegistrosSelecionados", true);
            this.ativaDesativaAcao("actionCarregaProcesso", false);
            this.ativaDesativaAcao("actionDescarregaProcesso", true);
            
        } else if (isAnexaProcesso && isCarregado) {
            this.ativaDesativaAcao("actionRefresh", true);
            this.ativaDesativaAcao("actionInsereRegistro", false);
            this.ativaDesativaAcao("actionInsereRegistroCopia", false);
            this.ativaDesativaAcao("actionExcluiRegistrosSelecionados", false);
            this.ativaDesativaAcao("actionCarregaProcesso", false);
            this.ativaDesativaAcao("actionDescarregaProcesso", false);
            
        } else if (isAnexaProcesso && !isCarregado && sysRegistro != null) {
            this.ativaDesativaAcao("actionRefresh", true);
            this.ativaDesativaAcao("actionInsereRegistro", false);
            this.ativaDesativaAcao("actionInsereRegistroCopia", false);
            this.ativaDesativaAcao("actionExcluiRegistrosSelecionados", false);
            this.ativaDesativaAcao("actionCarregaProcesso", true);
            this.ativaDesativaAcao("actionDescarregaProcesso", false);
            
        } else if (isAnexaProcesso && !isCarregado && sysRegistro == null) {
            this.ativaDesativaAcao("actionRefresh", false);
            this.ativaDesativaAcao("actionInsereRegistro", false);
            this.ativaDesativaAcao("actionInsereRegistroCopia", false);
            this.ativaDesativaAcao("actionExcluiRegistrosSelecionados", false);
            this.ativaDesativaAcao("actionCarregaProcesso", true);
            this.ativaDesativaAcao("actionDescarregaProcesso", false);
            
            // Tabelas sem auto incremento
        } else if (!isAutoIncrementa && sysRegistro != null) {
            this.ativaDesativaAcao("actionRefresh", true);
            this.ativaDesativaAcao("actionInsereRegistro", false);
            this.ativaDesativaAcao("actionInsereRegistroCopia", false);
            this.ativaDesativaAcao("actionExcluiRegistrosSelecionados", false);
            this.ativaDesativaAcao("actionCarregaProcesso", false);
            this.ativaDesativaAcao("actionDescarregaProcesso", false);
            this.ativaDesativaAcao("actionSalvaProcesso", false);
            
        } else if (!isAutoIncrementa && sysRegistro == null) {
            this.ativaDesativaAcao("actionRefresh", false);
            this.ativaDesativaAcao("actionInsereRegistro", false);
            this.ativaDesativaAcao("actionInsereRegistroCopia", false);
            this.ativaDesativaAcao("actionExcluiRegistrosSelecionados", false);
            this.ativaDesativaAcao("actionCarregaProcesso", false);
            this.ativaDesativaAcao("actionDescarregaProcesso", false);
            this.ativaDesativaAcao("actionSalvaProcesso", false);
            
            // Tabelas comuns
        } else if (sysRegistro != null) {
            this.ativaDesativaAcao("actionRefresh", true);
            this.ativaDesativaAcao("actionExcluiRegistrosSelecionados", true);
            this.ativaDesativaAcao("actionCarregaProcesso", false);
            this.ativaDesativaAcao("actionDescarregaProcesso", false);
            this.ativaDesativaAcao("actionSalvaProcesso", false);
            
        } else {
            this.ativaDesativaAcao("actionRefresh", false);
            this.ativaDesativaAcao("actionExcluiRegistrosSelecionados", false);
            this.ativaDesativaAcao("actionCarregaProcesso", false);
            this.ativaDesativaAcao("actionDescarregaProcesso", false);
            this.ativaDesativaAcao("actionSalvaProcesso", false);
        }
        
        // The detail and summary actions are set from the requested showEdicao flag, as opposed to
        // what redoBody actually displays.
        if (showEdicao) {
            this.ativaDesativaAcao("actionResumir", true);
            this.ativaDesativaAcao("actionDetalhar", false);
            
        } else {
            this.ativaDesativaAcao("actionResumir", false);
            this.ativaDesativaAcao("actionDetalhar", true);
        }
        
        // Estas acoes dependem de um sysValor associado
        if (this.sysEscopoSysValor == null || this.sysCampoSysValor == null) {
            this.ativaDesativaAcao("actionAvancar", false);
            this.ativaDesativaAcao("actionRecuperar", false);
            this.ativaDesativaAcao("actionSalvar", false);
            this.ativaDesativaAcao("actionCancelar", false);
            
        } else {
            this.ativaDesativaAcao("actionAvancar", true);
            this.ativaDesativaAcao("actionRecuperar", true);
            this.ativaDesativaAcao("actionSalvar", true);
            this.ativaDesativaAcao("actionCancelar", true);
        }
    }
    
    /**
     * Applies the state to the named action in this panel and in both sub-panels, skipping any of
     * the three that does not define it. Only this panel's own action also shows or hides its
     * toolbar button.
     */
    protected void ativaDesativaAcao(final String nomeAcao, final boolean ativa) {
        final JToolBar jToolBar = this.cadastroNavegacao.getJToolBar();
        
        Action acaoCadastro = Acoes.getAction(this, nomeAcao);
        if (acaoCadastro != null) {
            acaoCadastro.setEnabled(ativa);
            Acoes.setVisible(jToolBar, acaoCadastro, ativa);
        }
        
        Action acaoCadastroEdicao = Acoes.getAction(this.cadastroEdicao, nomeAcao);
        if (acaoCadastroEdicao != null) {
            acaoCadastroEdicao.setEnabled(ativa);
        }
        
        Action acaoCadastroNavegacao = Acoes.getAction(this.cadastroNavegacao, nomeAcao);
        if (acaoCadastroNavegacao != null) {
            acaoCadastroNavegacao.setEnabled(ativa);
        }
    }
    
    @Override
    protected void initAcoes() {
        
        // Acoes.setupAcao registers the panel's actions; the key bindings and the action lookups
        // that follow use them by name.
        Acoes.setupAcao(this);
        
        // Liga as teclas de atalho a metodos neste painel
        Acoes.buildKeyBinding(this, this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, new String[] {
                "actionCancelar", "actionRecuperar",
                "actionSalvar", "actionAvancar",
                "actionDetalharResumir", "actionEditarFiltro",
                "actionRefresh", "actionFiltroReaplicar",
                "actionAbreAnexo", "actionAbreLigacao", "actionInsereRegistro",
                "actionAbreConsulta",
                // Chamada a acao para inserir registro copia via teclado
                "actionInsereRegistroCopia",
                // Chamada a acao para excluir registros via teclado
                "actionExcluiRegistrosSelecionados",
                "actionSalvaProcesso", "actionCarregaProcesso",
                "actionDescarregaProcesso", "actionAvancaProcesso"
        });
        
        Acoes.buildKeyBinding(this, this, JComponent.WHEN_IN_FOCUSED_WINDOW,
                new String[] { "actionAbreConsulta" });
    }
    
    @Override
    public String getName() {
        final SysEscopoFormatado sysEscopo = this.getSysEscopo();
        
        if (super.getName() != null) {
            return super.getName();
        }
        
        // Caso ainda nao exista o escopo, retorna o nome padrão do painel
        if (sysEscopo == null) {
            return "<VAZIO>";
        }
        
        // Escopos com escopo pai usam apenas o alias
        final SysEscopoFormatado sysEscopoPai = sysEscopo.getSysEscopoPai();
        if (sysEscopoPai != null) {
            return sysEscopo.getAlias();
        }
        
        // Havendo vinculos remotos, indica estes vinculos seguidos
        // do id do escopo local
        final HashSet<SysVinculo> sysVinculosRemotos = SysVinculo.getSysVinculosRemotos(sysEscopo
                .getId());
        if (sysVinculosRemotos == null || sysVinculosRemotos.isEmpty()) {
            return sysEscopo.getAlias();
        }
        
        return SysVinculo.toString(sysVinculosRemotos) + " (" + this.getSysEscopo().getId() + ")";
    }
    
    /**
     * The scope is held by the navigation grid, and this panel keeps no copy. The null check
     * covers calls made during construction, before the field is initialized.
     */
    public SysEscopoFormatado getSysEscopo() {
        final CadastroNavegacao cadastroNavegacao = this.getCadastroNavegacao();
        if (cadastroNavegacao == null) {
            return null;
        }
        return (SysEscopoFormatado) cadastroNavegacao.getSysEscopo();
    }
    
    /**
     * Unboxes the selected record's id; it requires a scope with a selection.
     */
    public int getID() {
        return (Integer) this.getSysEscopo().getSysRegistroID();
    }
    
    public Consulta getConsultaVinculada() {
        return this.consultaVinculada;
    }
    
    public void setConsultaVinculada(final Consulta consultaVinculada) {
        this.consultaVinculada = consultaVinculada;
    }
    
    @ActionExtension
    public void abreConsulta() {
        if (this.getConsultaVinculada() == null) {
            final Set<WorkplaceTabbedPane> workplaceTabbedPanes = WorkplaceTabbedPane
                    .getWorkplaceTabbedPanes();
            for (final WorkplaceTabbedPane workplaceTabbedPane : workplaceTabbedPanes) {
                for (final ISelectable iSelectable : workplaceTabbedPane.getISelectableComponents()) {
                    if (!(iSelectable instanceof Consulta)) {
                        continue;
                    }
                    final Consulta consulta = (Consulta) iSelectable;
                    consulta.showPanel();
                    consulta.getConsultaLista().setFocoCampoBusca();
                    return;
                }
            }
            return;
        }
        
        this.getConsultaVinculada().showPanel();
        this.getConsultaVinculada().getConsultaLista().setFocoCampoBusca();
    }
    
    @ActionExtension
    public void abreMenu(final ActionEvent actionEvent) {
        if (actionEvent.getSource() instanceof JComponent) {
            final JComponent jComponent = (JComponent) actionEvent.getSource();
            final JPopupMenu jPopupMenu = this.cadastroNavegacao.getJPopupMenu();
            if (jPopupMenu == null) {
                return;
            }
            
            final Action acao = this.getAcao("actionAbreMenu");
            
            if (jPopupMenu.getSubElements().length == 0) {
                acao.setEnabled(false);
            } else {
                acao.setEnabled(true);
                this.cadastroNavegacao.getJPopupMenu().show(jComponent, 0, 0);
            }
        }
    }
    
    @ActionExtension
    public void detalhar() {
        this.setShowEdicao(true);
        this.cadastroEdicao.getJTable().requestFocusInWindow();
        
        this.ativaDesativaAcao("actionResumir", true);
        this.ativaDesativaAcao("actionDetalhar", false);
    }
    
    @ActionExtension
    public void resumir() {
        this.setShowEdicao(false);
        this.cadastroNavegacao.requestFocusInWindow();
        
        this.ativaDesativaAcao("actionResumir", false);
        this.ativaDesativaAcao("actionDetalhar", true);
    }
    
    @ActionExtension
    public void detalharResumir() {
        if (this.isShowEdicao()) {
            this.resumir();
        } else {
            this.detalhar();
        }
    }
    
    @ActionExtension
    public void editarFiltro() {
        this.getCadastroNavegacao().editarFiltro();
    }
    
    @ActionExtension
    public void refresh() {
        
        // Invalida os valores do registro selecionado e do seu detalhe
        final SysEscopoFormatado sysEscopo = this.getSysEscopo();
        final SysRegistro sysRegistro = sysEscopo.getSysRegistro();
        if (sysRegistro == null) {
            return;
        }
        final SysDetalheFormatado sysDetalhe = sysEscopo.getSysDetalhe();
        
        // Declara que o desenho do registro original está INVALIDO, provocando
        // o redesenho de seus valores
        sysRegistro.invalidaValoresGrade();
        
        // Declara que os desenhos dos registros filhos estão INVALIDOS,
        // provocando o redesenho de seus valores
        sysDetalhe.invalidaSysDetalhe();
        
        this.revalidate();
        this.repaint();
    }
    
    @ActionExtension
    public void filtroReaplicar() {
        this.getSysEscopo().invalidaSysRegistros();
        
        this.revalidate();
        this.repaint();
    }
    
    @ActionExtension
    public void abreLigacao() {
        this.getCadastroNavegacao().abreLigacao();
    }
    
    @ActionExtension
    public void abreAnexo() {
        this.getCadastroNavegacao().abreAnexo();
    }
    
    @ActionExtension
    public void abreConjuntos() {
        if (!this.isVisible()) {
            return;
        }
        if (!(this.getSysEscopo() instanceof SysEscopoFormatado)) {
            return;
        }
        
        final SysEscopoFormatado sysEscopo = this.getSysEscopo();
        CadastroConjuntos.openCadastroConjuntos(sysEscopo);
    }
    
    @ActionExtension
    public void editCadastro() {
       
        this.cadastroEdicao.setEdicaoSolicitada();
        
        final Action acaoCadastro = Acoes.getAction(this, "actionEditCadastro");
        if (acaoCadastro != null) {
            if (cadastroEdicao.isEdicaoSolicitada()) {
                acaoCadastro.putValue(Action.SMALL_ICON, SysExecucao.getImagem("Escrever",
                        Acoes.getIconSizeToolbarCadastro()));
            } else {
                acaoCadastro.putValue(Action.SMALL_ICON, SysExecucao.getImagem("EscreverBloqueado",
                        Acoes.getIconSizeToolbarCadastro()));
            }
        }
        refresh();
    }
    
    @ActionExtension
    public void insereRegistro() {
        this.cadastroNavegacao.insereRegistro();
        this.setShowEdicao(true);
        this.cadastroEdicao.setSelectedRow(0);
    }
    
    @ActionExtension
    public void insereRegistroCopia() {
        final SysEscopoFormatado sysEscopo = this.getSysEscopo();
        if (sysEscopo.getSysTabela().isTabelaProcesso()) {
            return;
        }
        
        final SysRegistro sysRegistro = sysEscopo.getSysRegistro();
        if (sysRegistro == null) {
            return;
        }
        
        final int id = sysEscopo.insereRegistro(0, true);
        if (id > 0) {
            sysEscopo.selectSysRegistroId(id);
        }
    }
    
    @ActionExtension
    public void salvaProcesso() {
        this.cadastroNavegacao.salvaProcesso();
    }
    
    @ActionExtension
    public void avancaProcesso() {
        this.cadastroNavegacao.avancaProcesso();
    }
    
    @ActionExtension
    public void excluiRegistrosSelecionados() {
        if (this.cadastroNavegacao == null) {
            return;
        }
        
        this.cadastroNavegacao.excluiRegistrosSelecionados();
        this.redoBody();
    }
    
    @ActionExtension
    public void carregaProcesso() {
        this.getSysEscopo().carregaProcesso();
    }
    
    @ActionExtension
    public void descarregaProcesso() {
        this.getCadastroNavegacao().descarregaProcesso();
    }
    
    /**
     * Names come from the grid.
     */
    public String[] getNomes() {
        return this.cadastroNavegacao.getNomes();
    }
    
    @ActionExtension
    @Override
    public void avancar() {
        this.salvar();
        this.closePanel();
    }
    
    @ActionExtension
    @Override
    public void cancelar() {
        this.recuperar();
        this.closePanel();
    }
    
    @ActionExtension
    @Override
    public void salvar() {
        this.salvar(this.getSysValor());
    }
    
    /**
     * Writes the selected record's id into the value, or null when nothing is selected. For
     * registered-data fields the id is first turned into the matching DadCodigo through a query on
     * Dados. Example: original 7, selected id 7 → nothing saved; selected id 9 → the value is
     * updated to 9 and saved. Blocked values show their reason in a warning dialog instead.
     */
    public void salvar(final SysValor sysValor) {
        if (sysValor == null) {
            return;
        }
        final SysConexao sysConexao = (SysConexao) sysValor.getSysConexao();
        final String titulo = "Salvamento de Valor";
        final SysCampoFormatado sysCampo = sysValor.getSysCampo();
        final Object valorOriginal = sysValor.getValor();
        Object valorModificado = null;
        
        final SysRegistro sysRegistro = this.getSysEscopo().getSysRegistro();
        valorModificado = sysRegistro != null ? (Integer) sysRegistro.getId() : null;
        // Para campos de dados cadastrados, converte o id do registro
        // para o DadCodigo correspondente
        if (sysRegistro != null && sysCampo.getIfDataType() == IfDataType.Dados_Tipos_Cadastrados) {
            final String query = "SELECT DadCodigo FROM Dados WHERE Dado_ID=? ";
            valorModificado = sysConexao.readValorUnico(query,
                    new Object[] { valorModificado }, 0);
        }
        // Apenas salva o valor caso tenha havido alguma mudanca
        if (valorOriginal == null && valorModificado == null) {
            return;
        }
        if (valorOriginal != null && valorModificado != null && valorOriginal.equals(valorModificado)) {
            return;
        }
        
        // Valores bloqueados nao podem ser alterados
        if (!sysValor.isEditavel()) {
            JOptionPane.showMessageDialog(this, sysValor.getMotivoBloqueio(), titulo,
                    javax.swing.JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        // A partly loaded value is loaded first, so the update and save apply to the complete
        // value.
        if (!sysValor.isComplete()) {
            sysValor.loadValor();
        }
        sysValor.updateValor(valorModificado);
        sysValor.saveValor();
    }
    
    @ActionExtension
    @Override
    public void recuperar() {
        final SysValor sysValor = this.getSysValor();
        if (sysValor == null) {
            return;
        }
        final Integer id = (Integer) this.valorOldSysValor;
        
        final SysEscopoFormatado sysEscopo = this.getSysEscopo();
        if (id == null) {
            sysEscopo.selectSysRegistro(null);
            return;
        }
        
        if (sysEscopo.getSysRegistroID() == id) {
            // O registro original ja esta selecionado
            return;
        }
        
        sysEscopo.selectSysRegistroId(id);
        
        // Salva o valor recuperado
        this.salvar();
    }
    
    @Override
    public String toString() {
        return "Cadastro[" + this.getSysEscopo() + "]";
    }
    
    @Override
    public ISelectable[] getISelectableComponents() {
        return new ISelectable[] { this.cadastroEdicao, this.cadastroNavegacao, this.getSysEscopo() };
    }
    
    @Override
    public void wasSelected() {}
    
    @Override
    public boolean canClose(final ISelectable iSelectable) {
        if (this.cadastroEdicao != null && !this.cadastroEdicao.canClose(iSelectable)) {
            return false;
        }
        if (this.cadastroNavegacao != null && !this.cadastroNavegacao.canClose(iSelectable)) {
            return false;
        }
        if (this.getSysEscopo() != null && !this.getSysEscopo().canClose(iSelectable)) {
            return false;
        }
        return true;
    }
    
    @Override
    public void wasRequestClose(final ISelectable iSelectable) {
        super.wasRequestClose(iSelectable);
        this.removeAll();
        if (this.sysEscopoSysValor != null) {
            this.sysEscopoSysValor.getSysDetalhe().removeSysDetalheListener(this);
        }
        final SysEscopoFormatado sysEscopo = this.getSysEscopo();
        if (sysEscopo != null) {
            sysEscopo.removeSysEscopoListener(this);
            sysEscopo.getSysDetalhe().removeSysDetalheListener(this);
        }
        this.sysEscopoSysValor = null;
        this.sysCampoSysValor = null;
    }
    
    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        super.writeExternal(out);
        
        int sysEscopoId = -1;
        final SysEscopoFormatado sysEscopo = this.getSysEscopo();
        if (sysEscopo != null) {
            sysEscopoId = sysEscopo.getId();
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
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        
        // All four ints are read before any early return, so the stream position after this method
        // does not depend on which of them are -1.
        final int sysEscopoId = in.readInt();
        final int sysEscopoSysValorId = in.readInt();
        final int sysTabelaSysValorId = in.readInt();
        final int sysCampoSysValorId = in.readInt();
        
        // Without a scope id the panel stays empty.
        if (sysEscopoId == -1) {
            return;
        }
        final SysEscopoFormatado sysEscopo = (SysEscopoFormatado) SysEscopo.getSysEscopo(sysEscopoId);
        
        // Any missing zoom id restores a plain panel without zoom.
        if (sysEscopoSysValorId == -1 || sysTabelaSysValorId == -1 || sysCampoSysValorId == -1) {
            this.setSysEscopo(sysEscopo);
            return;
        }
        
        final SysEscopoFormatado sysEscopoSysValor = (SysEscopoFormatado) SysEscopo
                .getSysEscopo(sysEscopoSysValorId);
        // If the zoom scope is gone, the panel is left without any scope.
        if (sysEscopoSysValor == null) {
            return;
        }
        final SysConexao sysConexao = (SysConexao) sysEscopoSysValor.getSysConexao();
        
        final SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysConexao,
                sysTabelaSysValorId);
        // The field is resolved on the zoom scope's connection and table, then the link is made
        // before the scope is set, in the same order setSysValor uses.
        final SysCampoFormatado sysCampoSysValor = sysTabela.getSysCampo(sysCampoSysValorId);
        
        this.vinculaSysValor(sysEscopo, sysCampoSysValor, sysEscopoSysValor);
        this.setSysEscopo(sysEscopo);
    }
}
