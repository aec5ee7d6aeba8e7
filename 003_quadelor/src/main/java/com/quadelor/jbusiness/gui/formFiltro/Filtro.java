package com.quadelor.jbusiness.gui.formFiltro;

import com.quadelor.ISelectable;
import com.quadelor.TestMethod;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.WorkplaceTabbedPane;
import com.quadelor.jbusiness.gui.components.CampoCombo;
import com.quadelor.jbusiness.gui.components.CampoComboLigacoes;
import com.quadelor.jbusiness.gui.panels.EditPeriodo;
import com.quadelor.jbusiness.gui.panels.EditText;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.IPanelEditorSysFiltro;
import com.quadelor.swing.IPanelEditorSysValor;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.detalhe.SysDetalhe;
import com.quadelor.sys.detalhe.SysDetalheFormatado;
import com.quadelor.sys.escopo.SysEscopoConsulta;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.filtro.SysFiltroAll;
import com.quadelor.sys.filtro.SysFiltroBooleanAnd;
import com.quadelor.sys.filtro.SysFiltroBooleanOr;
import com.quadelor.sys.filtro.SysFiltroCampoNot;
import com.quadelor.sys.filtro.SysFiltroCampoPeriodo;
import com.quadelor.sys.filtro.SysFiltroCampoSubconsulta;
import com.quadelor.sys.filtro.SysFiltroInsertNew;
import com.quadelor.sys.filtro.SysFiltroLigacao;
import com.quadelor.sys.filtro.SysFiltroLigacaoAnexo;
import com.quadelor.sys.filtro.SysFiltroNil;
import com.quadelor.sys.filtro.SysFiltroNot;
import com.quadelor.sys.filtro.SysFiltroSql;
import com.quadelor.sys.filtro.SysFiltroTabela;
import com.quadelor.sys.filtro.SysFiltroTabelaConjuntos;
import com.quadelor.sys.filtro.SysFiltroTabelaRegistros;
import com.quadelor.sys.tabela.SysTabela;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysRegistro;
import com.quadelor.sys.valor.SysValor;
import com.quadelor.sys.valor.SysValorObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Editor panel for a SysFiltro tree: the tree on the left and the editor for the selected node on
 * the right. When bound to a field of a scope, it saves the filter into that field and reloads
 * when the field's value is loaded.
 */
public class Filtro extends Panel implements IPanelEditorSysFiltro, IPanelEditorSysValor,
         TreeSelectionListener, SysDetalhe.SysDetalheListener
   {
   private static final long serialVersionUID = 1L;

   // ELEMENTOS DE GUI
   private final transient JSplitPane jSplitPaneFiltro = new JSplitPane();
   private final transient JMenuBar    jMenuBar      = new JMenuBar();
   private final transient JToolBar    jToolBar      = new JToolBar();
   /**
    * Transient final: after deserialization this field is null, which the filtroTree null checks
    * below guard against.
    */
   private final transient FiltroTree    filtroTree    = new FiltroTree();
   private final transient JPanel        jPanelDetalhes = new JPanel();
   /**
    * The editor currently placed in jPanelDetalhes, or null when none is shown.
    */
   private transient IPanelEditorSysFiltro panelEditorDetalhes;

   // INFORMACOES DE SISTEMA LIGADA AO FILTRO
   private transient SysFiltro sysFiltroOld;

   // INFORMACOES DE SISTEMA LIGADO A Campo E Registro da Tabela
   private SysEscopoFormatado sysEscopoSysValor;
   /**
    * The panel counts as bound to a SysValor only when both this field and sysEscopoSysValor are
    * non-null.
    */
   private SysCampoFormatado    sysCampoSysValor;

   /**
    * Retorna uma string de condicao valida para ser usada como filtro.
    * 
    * @param parent Componente container do painel. Normalmente usado o "this".
    * @param titulo Titulo para ser usado no display do painel.
    * @param sysConexao Define a conexao e seguranca a ser usada.
    * @param cfopId CFOP a ser usado.
    * @param nomeTabela Alias da tabela a ser usada.
    * @return Filtro a ser usado na montagem da instrucao SQL.
    */
   public static String getCondicao(
            Component parent, String titulo, SysConexao sysConexao, int cfopId, String nomeTabela)
      {
      // CARREGA INFORMACOES DA TABELA
      SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, nomeTabela, cfopId);

      // CHAMA CONSTRUTOR
      return getCondicao(parent, titulo, sysTabela);
      } // getCondicao

   /**
    * Retorna uma string de condicao valida para ser usada como filtro.
    * 
    * @param parent Componente container do painel. Normalmente usado o "this".
    * @param titulo Titulo para ser usado no display do painel.
    * @param sysTabela Tabela base do filtro a ser impresso.
    * @return Filtro a ser usado na montagem da instrucao SQL.
    */
   public static String getCondicao(Component parent, String titulo, SysTabelaFormatada sysTabela)
      {
      // BUSCA MODELo DE FILTRO
      SysFiltro sysFiltro = getSysFiltro(parent, titulo, sysTabela);
      // Null when the dialog was cancelled or the filter has no condition.
      if (sysFiltro == null)
         return null;

      // RETORNA MODELO
      return sysFiltro.getCondicao();
      } // getCondicao

   /**
    * Retorna um modelo de filtro para ser usado em consultas.
    * 
    * @param parent Componente container do painel. Normalmente usado o "this".
    * @param titulo Titulo para ser usado no display do painel.
    * @param sysConexao Define a conexao e seguranca a ser usada.
    * @param cfopId CFOP a ser usado.
    * @param nomeTabela Alias da tabela a ser usada.
    * @return objeto montado do filtro definido.
    */
   public static SysFiltro getSysFiltro(Component parent, String titulo, SysConexao sysConexao,
            int cfopId, String nomeTabela)
      {
      // CARREGA INFORMACOES DA TABELA
      SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, nomeTabela, cfopId);

      // CHAMA CONSTRUTOR
      return getSysFiltro(parent, titulo, sysTabela);
      } // getSysFiltro

   /**
    * Retorna um modelo de filtro para ser usado em consultas.
    * 
    * @param parent Componente container do painel. Normalmente usado o "this".
    * @param titulo Titulo para ser usado no display do painel.
    * @param sysTabela Tabela base do filtro a ser impresso.
    * @return objeto montado do filtro definido.
    */
   public static SysFiltro getSysFiltro(Component parent, String titulo, SysTabelaFormatada sysTabela)
      {
      // MONTA ELEMENTOS DE FILTRO
      SysFiltro sysFiltro = new SysFiltroTabela(sysTabela);
      // The cast holds because the filter was just created as SysFiltroTabela.
      Filtro filtro = new Filtro((SysFiltroTabela) sysFiltro);
      
      // LOOP ATE QUE A INSERCAO SEJA CORRETA
      do
         {
         // ABRE PAINEL DE FILTRO
         filtro.showDialog(parent, titulo);

         // VERIFICA SE CANCELADO
         sysFiltro = filtro.getSysFiltro();
         // A null result means cancelled or empty. A SysFiltroInsertNew result, set by
         // insereRegistro, reopens the same panel, so the loop ends only on a real filter or on
         // null.
         if (sysFiltro == null)
            return null;
         } // do
      while (sysFiltro instanceof SysFiltroInsertNew);

      // RETORNA MODELO
      return sysFiltro;
      } // getSysFiltro

   /**
    * Returns the open Filtro tab bound to this SysValor, or null. The comparison is by identity
    * against the value the detail currently returns for the bound field.
    */
   public static Filtro findFiltro(SysValor sysValor)
      {
      Set<WorkplaceTabbedPane> workplaceTabbedPanes =WorkplaceTabbedPane.getWorkplaceTabbedPanes();
      for (WorkplaceTabbedPane workplaceTabbedPane : workplaceTabbedPanes)
         for (int tabIndex = 0; tabIndex < workplaceTabbedPane.getTabCount(); tabIndex ++)
            {
            // PEGA ABA DA GUIA
            Component component = workplaceTabbedPane.getComponentAt(tabIndex);
            
            // VERIFICA SE eh FILTRO
            if (component instanceof Filtro)
               {
               Filtro filtro = (Filtro)component;
               if (filtro.getSysValor() == sysValor)
                  return filtro;
               } // if
            } // for
      return null;
      } // findFiltro

   /**
    * Construtor padrao.
    */
   public Filtro()
      {
      super();
      initComponents();
      initAcoes();
      } // Filtro

   /**
    * Construtor por escopo formatado.
    */
   public Filtro(SysEscopoFormatado sysEscopo)
      {
      super();
      initComponents();
      initAcoes();
      // initComponents creates the tree wiring that setSysEscopo relies on, so it must come first.
      setSysEscopo(sysEscopo);
      } // Filtro

   /**
    * Construtor por escopo de consulta.
    */
   public Filtro(SysEscopoConsulta sysEscopo)
      {
      super();
      initComponents();
      initAcoes();
      setSysEscopo(sysEscopo);
      } // Filtro

   /** 
    * Construtor a partir de um filtro pré existente
    */
   public Filtro(SysFiltroTabela sysFiltro)
      {
      super();
      initComponents();
      initAcoes();
      // initAcoes must run before setSysFiltro, because setSysFiltro ends in validaAcoes, which
      // looks up the actions.
      setSysFiltro(sysFiltro);
      } // Filtro

   /** 
    * Construtor baseado em SysValor
    */
   public Filtro(SysValor sysValor)
      {
      super();
      initComponents();
      initAcoes();

      // CHAMA CONSTRUTOR
      setSysValor(sysValor);
      } // Filtro

   /**
    * A scope without a table changes nothing. setSysTabela runs after setSysFiltro so the scope's
    * table wins over the one derived from the filter, even when that filter is not a
    * SysFiltroTabela.
    */
   public void setSysEscopo(SysEscopoFormatado sysEscopo)
      {
      // CAPTURA TABELA E FILTRO
      SysFiltro      sysFiltro = sysEscopo.getSysFiltro();
      SysTabelaFormatada sysTabela = sysEscopo.getSysTabela();
      
      // CASO A TABELA NAO ESTEJA DEFINIDA
      if (sysTabela == null)
         return;
      
      // CASO O FILTRO NAO ESTEJA DEFINIDO
      if (sysFiltro == null)
         sysFiltro = SysFiltroTabela.create(sysTabela);

      // TORNA ATIVOS FILTRO E TABELA
      setSysFiltro(sysFiltro);
      setSysTabela(sysTabela);
      } // setSysEscopo

   /**
    * Same rules as the formatted-scope overload: no table means no change, and the scope's table
    * is applied last.
    */
   public void setSysEscopo(SysEscopoConsulta sysEscopo)
      {
      // CAPTURA TABELA E FILTRO
      SysFiltro      sysFiltro = sysEscopo.getSysFiltro();
      SysTabelaFormatada sysTabela = sysEscopo.getSysTabela();
      
      // CASO A TABELA NAO ESTEJA DEFINIDA
      if (sysTabela == null)
         return;
      
      // CASO O FILTRO NAO ESTEJA DEFINIDO
      if (sysFiltro == null)
         sysFiltro = SysFiltroTabela.create(sysTabela);

      // TORNA ATIVOS FILTRO E TABELA
      setSysFiltro(sysFiltro);
      setSysTabela(sysTabela);
      } // setSysEscopo

   /**
    * Define o filtro a ser editado no painel.
    */
   @Override
   public void setSysFiltro(SysFiltro sysFiltro)
      {
      // GUARDA REFERENCIA AO FILTRO ORIGINAL
      if (sysFiltroOld == null && sysFiltro != null)
         {
         // The first filter handed in is kept as the original and the tree edits a clone, so the
         // caller's object is not changed by editing. Later calls use the given object directly
         // until setSysValor resets sysFiltroOld.
         sysFiltroOld = sysFiltro;
         sysFiltro = sysFiltroOld.clone();
         } // if
      
      // EXTRAI A TABELA DO FILTRO
      if (sysFiltro instanceof SysFiltroTabela)
         setSysTabela(((SysFiltroTabela) sysFiltro).getSysTabela());
      else
         setSysTabela(null);
      
      // APONTA FILTRO PARA OS OUTROS ELEMENTOS
      filtroTree.setSysFiltro(sysFiltro);
      
      // RECONFIGURA O FILTRO SELECIONADO
      setSysFiltroSelecionado(sysFiltro);
      
      // VALIDA ACOES
      validaAcoes();
      } // setSysFiltro

   /** 
    * Captura o filtro atual do painel.
    * 
    * @return um filtro válido, ou nulo se não houver.
    */
   @Override
   public SysFiltro getSysFiltro()
      {
      // VALIDA FILTRO INICIAL
      if (filtroTree == null)
         return null;

      // An empty or null condition is reported as no filter at all, so the static dialogs and
      // salvar treat a filter that produces no condition like a cancelled one.
      SysFiltro sysFiltro = filtroTree.getSysFiltro();
      if (sysFiltro == null)
         return null;
      
      String condicao = sysFiltro.getCondicao();
      if (condicao != null && !condicao.isEmpty())
         return sysFiltro;
      
      return null;
      } // getSysFiltro

   /**
    * Define a tabela principal para montagem do filtro.
    */
   public void setSysTabela(SysTabelaFormatada sysTabela)
      {
      // VALIDA FILTRO INICIAL
      if (filtroTree == null)
         return;

      // GUARDA NOME ANTERIOR
      String oldName = getName();
      
      // CHAMA TABELA DA AREA DE SELECAO
      filtroTree.setSysTabela(sysTabela);
      
      // DISPARA EVENTO DE NAME
      String name = getName();
      // getName is derived from the table, so a table change changes the name, and listeners get
      // the old and new strings.
      firePropertyChange("name", oldName, name);
      } // setSysTabela

   /**
    * Retorna a tabela principal para montagem do filtro, caso setada.
    */
   public SysTabelaFormatada getSysTabela()
      {
      // VALIDA FILTRO INICIAL
      if (filtroTree == null)
         return null;

      // BUSCA TABELA
      return filtroTree.getSysTabela();
      } // getSysTabela

   /**
    * Retorna filtro selecionado na arvore do objeto.
    * 
    * @return filtro selecionado.
    */
   public SysFiltro getSysFiltroSelecionado()
      {
      return filtroTree.getSysFiltroSelecionado();
      } // getSysFiltroSelecionado

   /**
    * Seta filtro a ser selecionado.
    */
   public void setSysFiltroSelecionado(SysFiltro sysFiltro)
      {
      filtroTree.setSysFiltroSelecionado(sysFiltro);
      } // setSysFiltroSelecionado

   /**
    * The registro must be non-null and its scope a SysEscopoFormatado. The binding is set before
    * setSysFiltro, so validaAcoes sees the bound state.
    */
   @Override
   public void setSysValor(SysValor sysValor)
      {
      // VALIDA PARAMETRO
      if (sysValor == null)
         return;
      
      // EXTRAI REFERENCIAS PARA CAMPO e REGISTRO
      SysCampoFormatado   sysCampoSysValor = sysValor.getSysCampo();
      SysRegistro sysRegistro = sysValor.getSysRegistro();
      // A non-formatted scope here raises ClassCastException.
      SysEscopoFormatado sysEscopoSysValor = (SysEscopoFormatado) sysRegistro.getSysEscopo();
      
      // MONTA LIGACOES COM O ELEMENTO
      vinculaSysValor(sysCampoSysValor, sysEscopoSysValor);

      // CASO O VALOR NAO ESTEJA COMPLETO, FORCA A LEITURA
      if (!sysValor.isComplete())
         sysValor.loadValor();

      // BUSCA VALOR ATUAL DO CAMPO
      SysFiltro sysFiltro = null;

      // CASO O VALOR SEJA UM FILTRO
      Object valor = sysValor.getValor();
      if (valor != null && valor instanceof SysFiltro)
         sysFiltro = (SysFiltro) valor;
      else if (valor != null)
         System.err.println("O campo não contém informação sobre um filtro cadastrado");

      // CASO O FILTRO ESTEJA VAZIO, ASSOCIA UM FILTRO NULO
      if (sysFiltro == null)
         sysFiltro = new SysFiltroNil();
      
      // SETA FILTRO
      sysFiltroOld = null;
      // Clearing sysFiltroOld makes setSysFiltro clone the loaded value, so edits stay off the
      // stored value until salvar.
      setSysFiltro(sysFiltro);
      } // setSysValor

   /**
    * Binds the panel to a field and scope and subscribes to the scope's detail. The same pair
    * returns early, so the listener is never registered twice. The new scope and its detail must
    * be non-null.
    */
   public void vinculaSysValor(SysCampoFormatado sysCampoSysValor, SysEscopoFormatado sysEscopoSysValor)
      {
      // VALIDA SE OS OBJETOS JAh ESTAO VINCULADOS
      if (this.sysCampoSysValor == sysCampoSysValor && this.sysEscopoSysValor == sysEscopoSysValor)
         return;

      // DISPENSA ELEMENTOS JUNTO AO ESCOPO ANTERIOR
      if (this.sysEscopoSysValor != null)
         {
         // Unsubscribe from the previous detail first, or it would keep notifying a panel bound
         // elsewhere.
         SysDetalhe sysDetalheSysValorOld = this.sysEscopoSysValor.getSysDetalhe();
         if (sysDetalheSysValorOld != null)
            sysDetalheSysValorOld.removeSysDetalheListener(this);
         } // if
      
      // GUARDA INFORMACOES DE CONTROLE
      this.sysCampoSysValor = sysCampoSysValor;
      this.sysEscopoSysValor = sysEscopoSysValor;

      // CAPTURA PACOTE DETALHE
      SysDetalhe sysDetalheSysValor = sysEscopoSysValor.getSysDetalhe();

      // INSCREVE NOVO RECEPTOR
      sysDetalheSysValor.addSysDetalheListener(this);
      } // vinculaSysValor

   /**
    * Only a SYSVALOR_VLRLOADED event for the bound field, from a registro in the bound scope
    * (identity checks), reloads the panel. Reloading discards the current edits.
    */
   @Override
   public void sysDetalheChanged(SysDetalhe.SysDetalheEvent e)
      {
      // VALIDA ITENS DE CONTROLE
      if (this.sysEscopoSysValor == null ||
          this.sysCampoSysValor == null)
         return;

      if (e.getSysDetalheEventType() == SysDetalhe.SysDetalheEventType.SYSVALOR_VLRLOADED)
         {
         // VALIDA FONTE DE DADOS
         if (!(e.getSource() instanceof SysValorObject))
            return;
         SysValorObject sysValor = (SysValorObject) e.getSource();

         // VALIDA CAMPO
         if (sysValor.getSysCampo() != sysCampoSysValor)
            return;
         
         // VALIDA REGISTRO
         if (sysValor.getSysRegistro() == null)
            return;
         
         // VALIDA MATCH DO ESCOPO
         SysRegistro sysRegistro = sysValor.getSysRegistro();
         if (sysRegistro.getSysEscopo() != sysEscopoSysValor)
            return;

         // EXIBE VALOR
         setSysValor(sysValor);
         } // if
      } // sysDetalheChanged

   /**
    * Looked up from the detail on each call, so it reflects the detail's current value object for
    * the bound field.
    */
   @Override
   public SysValor getSysValor()
      {
      if (sysEscopoSysValor == null || sysCampoSysValor == null)
         return null;
      
      // OBTEM DETALHE AO QUAL ESTA OBJETO ESTA VINCULADO
      SysDetalheFormatado sysDetalhe = sysEscopoSysValor.getSysDetalhe();
      
      // CAPTURA OBJETO QUE REPRESENTA O VALOR CORRENTE
      SysValor sysValor = sysDetalhe.getSysValor(sysCampoSysValor, false);
      
      // RETORNA VALOR ENCONTRADO
      return sysValor;
      } // getSysValor

   /**
    * Retorna texto do filtro
    * 
    * @return string com a condicao para uso no banco de dados, ou nulo se nao houver filtro.
    */
   public String getCondicao()
      {
      // Null whenever getSysFiltro is null, that is, with no filter or with an empty condition.
      SysFiltro sysFiltro = getSysFiltro();
      if (sysFiltro == null)
         return null;
      return sysFiltro.getCondicao();
      } // getCondicao

   /**
    * Inicializacao de GUI.
    */
   @Override
   public void initComponents()
      {
      // TOOL BAR
      jToolBar.setFloatable(false);
      Acoes.setIconSize(jToolBar, 32);
      
      // CONFIGURA RECEPTOR DE EVENTO
      filtroTree.getJTree().getSelectionModel().addTreeSelectionListener(this);

      // LADO ESQUERDO GUI
      filtroTree.setPreferredSize(new Dimension(300, 400));
      
      // GUI DE DETALHES
      jPanelDetalhes.setLayout(new BorderLayout());
      jPanelDetalhes.setPreferredSize(new Dimension(600, 400));
      
      // SPLIT
      jSplitPaneFiltro.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
      jSplitPaneFiltro.setLeftComponent(filtroTree);
      jSplitPaneFiltro.setRightComponent(jPanelDetalhes);
      
      // GUI
      setLayout(new BorderLayout());
      add(jSplitPaneFiltro, BorderLayout.CENTER);
      add(jToolBar, BorderLayout.SOUTH);
      } // initComponents() 

   /*
    * (non-Javadoc)
    * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
    */
   @Override
   public void valueChanged(TreeSelectionEvent treeSelectionEvent)
      {
      refreshScrollDetalhes();
      } // valueChanged

   private void refreshScrollDetalhes()
      {
      // CAPTURA FILTRO 
      SysFiltro sysFiltro = getSysFiltroSelecionado();
      SysFiltro sysFiltroPanelEditorDetalhes = null;
      if (panelEditorDetalhes != null)
         sysFiltroPanelEditorDetalhes = panelEditorDetalhes.getSysFiltro();
      
      // NAO SE REDEFINE UM FILTRO QUE JAh ESTAh EM USO
      if (sysFiltro == sysFiltroPanelEditorDetalhes)
         return;
     
      // ACHA EDITOR NA HIERARQUIA
      panelEditorDetalhes = findPanelEditor(sysFiltro);
      
      // REMOVE ANTIGO COMPONENTE
      jPanelDetalhes.removeAll();
      
      // OBSERVA PARAMETRO PARA SAIDA
      if (panelEditorDetalhes == null)
         {
         // removeAll without adding a new child leaves stale pixels, so an explicit repaint is
         // needed here.
         jPanelDetalhes.repaint();
         return;
         } // if
      if (!(panelEditorDetalhes instanceof Component))
         return;
      
      // COLOCA ELE NA GUI
      jPanelDetalhes.add((Component)panelEditorDetalhes, BorderLayout.CENTER);
      ((Component)panelEditorDetalhes).setVisible(true);
      // validate lays out the newly added editor. Without it the new child is not sized or shown.
      jPanelDetalhes.validate();
      } // refreshScrollDetalhes

   /**
    * Walks up the parent chain from the selected node until some node yields an editor. A node
    * without its own editor shows its nearest ancestor's editor, and null means none up to the
    * root.
    */
   private IPanelEditorSysFiltro findPanelEditor(SysFiltro sysFiltro)
      {
      // PROCURA EDITOR
      IPanelEditorSysFiltro panelEditor = null;
      while (sysFiltro != null && panelEditor == null)
         {
         panelEditor = getZoomComponent(sysFiltro);
         sysFiltro = sysFiltro.getSysFiltroPai();
         }
      return panelEditor;
      } // findPanelEditor

   /**
    * Maps a filter node to its detail editor. Composite nodes delegate to their child, and table
    * nodes without a table give null. A new editor is built on every call.
    */
   static IPanelEditorSysFiltro getZoomComponent(SysFiltro sysFiltro)
      {
      // VALIDA FILTRO
      if (sysFiltro == null)
         return null;

      // TRATA TIPO DE FILTRO
      if (sysFiltro instanceof SysFiltroTabela)
         {
         // EXTRAI TABELA
         SysFiltroTabela sysFiltroTabela = (SysFiltroTabela) sysFiltro;
         SysTabelaFormatada sysTabela = sysFiltroTabela.getSysTabela();
         if (sysTabela == null)
            return null;

         return new FiltroGrid(sysFiltroTabela);
         } // if
      else if (sysFiltro instanceof SysFiltroTabelaRegistros)
         {
         // EXTRAI TABELA
         SysFiltroTabelaRegistros sysFiltroTabelaRegistros = (SysFiltroTabelaRegistros) sysFiltro;
         SysTabelaFormatada sysTabela = sysFiltroTabelaRegistros.getSysTabelaBase();
         if (sysTabela == null)
            return null;

         return new FiltroRegistros(sysFiltroTabelaRegistros);
         } // if
      else if (sysFiltro instanceof SysFiltroTabelaConjuntos)
         {
         // EXTRAI TABELA
         SysFiltroTabelaConjuntos sysFiltroTabelaConjuntos = (SysFiltroTabelaConjuntos) sysFiltro;
         SysTabelaFormatada sysTabela = sysFiltroTabelaConjuntos.getSysTabelaBase();
         if (sysTabela == null)
            return null;

         return new FiltroConjuntos(sysFiltroTabelaConjuntos);
         } // if
      else if (sysFiltro instanceof SysFiltroBooleanAnd)
         {
         // ENCOTRA FILHO DO SysFiltroBooleanAnd
         SysFiltro sysFiltroFilho = ((SysFiltroBooleanAnd) sysFiltro).getSysFiltroFilho();

         // CHAMA ENTE VERIFICANDO O FILTE FILHO
         return getZoomComponent(sysFiltroFilho);
         } // else if
      else if (sysFiltro instanceof SysFiltroBooleanOr)
         {
         // ENCOTRA FILHO DO SysFiltroBooleanOr
         SysFiltro sysFiltroFilho = ((SysFiltroBooleanOr) sysFiltro).getSysFiltroFilho();

         // CHAMA ENTE VERIFICANDO O FILTE FILHO
         return getZoomComponent(sysFiltroFilho);
         } // else if
      else if (sysFiltro instanceof SysFiltroCampoPeriodo)
         {
         SysFiltro sysFiltroCampoPeriodo = sysFiltro;
         return new EditPeriodo(sysFiltroCampoPeriodo);
         }
      else if (sysFiltro instanceof SysFiltroCampoNot)
         {
         // ENCOTRA FILHO DO SysFiltroCampoNot
         SysFiltro sysFiltroInvertido = ((SysFiltroCampoNot) sysFiltro).getSysFiltroInvertido();

         // CHAMA ENTE VERIFICANDO O FILTE FILHO
         return getZoomComponent(sysFiltroInvertido);
         } // else if
      else if (sysFiltro instanceof SysFiltroCampoSubconsulta)
         {
         // ENCOTRA FILHO DO SysFiltroCampoSubconsulta
         SysFiltro sysFiltroSubconsulta = ((SysFiltroCampoSubconsulta) sysFiltro).getSysFiltroSubconsulta();

         // CHAMA ENTE VERIFICANDO O FILTE FILHO
         return getZoomComponent(sysFiltroSubconsulta);
         } // else if
      else if (sysFiltro instanceof SysFiltroLigacaoAnexo)
         {
         // This branch comes before the SysFiltroLigacao branch. If the anexo type is a subtype of
         // it, reordering would send anexo links through the 'L' selection instead of 'A'.
         SysFiltroLigacaoAnexo sysFiltroLigacaoAnexo = (SysFiltroLigacaoAnexo) sysFiltro;

         // VALIDA CAMPO ATIVO
         SysCampoFormatado sysCampoReferenciado = sysFiltroLigacaoAnexo.getSysCampoReferenciado();
         // A link with no referenced field opens a modal selection dialog during tree selection.
         // The choice is written into the filter, and cancelling leaves the filter unchanged with
         // no editor.
         if (sysCampoReferenciado == null)
            {
            // SELECIONA SysLigacao PRINCIPAL
            String titulo = "Seleciona Anexo";
            SysTabelaFormatada sysTabelaPrimaria = sysFiltroLigacaoAnexo.getSysTabelaPrimaria(); 
            SysTabela.SysLigacao sysLigacao = CampoComboLigacoes.getSysLigacao(null, sysTabelaPrimaria, titulo, null, 'A');
            if (sysLigacao == null)
               return null;

            // INFORMA O CAMPO
            sysCampoReferenciado = sysLigacao.getSysCampoReferenciado();
            if (sysCampoReferenciado == null)
               return null;
            sysFiltroLigacaoAnexo.setSysCampoReferenciado(sysCampoReferenciado);
            }

         // ENCONTRA FILTRO AUXILIAR DO SysFiltroLigacaoAnexo
         SysFiltro sysFiltroAuxiliar = sysFiltroLigacaoAnexo.getSysFiltroAuxiliar();

         // CHAMA ENTE VERIFICANDO O FILTRO AUXILIAR
         return getZoomComponent(sysFiltroAuxiliar);
         } // else if
      else if (sysFiltro instanceof SysFiltroLigacao)
         {
         SysFiltroLigacao sysFiltroLigacao = (SysFiltroLigacao) sysFiltro;

         // VALIDA CAMPO ATIVO
         SysCampoFormatado sysCampoReferenciado = sysFiltroLigacao.getSysCampoReferenciado();
         if (sysCampoReferenciado == null)
            {
            // SELECIONA SysLigacao PRINCIPAL
            String titulo = "Seleciona Ligacao";
            SysTabelaFormatada sysTabelaPrimaria = sysFiltroLigacao.getSysTabelaPrimaria(); 
            SysTabela.SysLigacao sysLigacao = CampoComboLigacoes.getSysLigacao(null, sysTabelaPrimaria, titulo,
            		null, 'L');
            if (sysLigacao == null)
               return null;

            // INFORMA O CAMPO
            sysCampoReferenciado = sysLigacao.getSysCampoReferenciado();
            if (sysCampoReferenciado == null)
               return null;
            sysFiltroLigacao.setSysCampoReferenciado(sysCampoReferenciado);
            }

         // ENCONTRA FILTRO AUXILIAR DO SysFiltroLigacao
         SysFiltro sysFiltroAuxiliar = sysFiltroLigacao.getSysFiltroAuxiliar();

         // CHAMA ENTE VERIFICANDO O FILTRO AUXILIAR
         return getZoomComponent(sysFiltroAuxiliar);
         } // else if
      else if (sysFiltro instanceof SysFiltroNot)
         {
         // ENCOTRA FILHO DO SysFiltroNot
         SysFiltro sysFiltroInvertido = ((SysFiltroNot) sysFiltro).getSysFiltroInvertido();

         // CHAMA ENTE VERIFICANDO O FILTE FILHO
         return getZoomComponent(sysFiltroInvertido);
         } // else if
      else if (sysFiltro instanceof SysFiltroSql)
         {
         SysFiltroSql sysFiltroSql = (SysFiltroSql) sysFiltro;
         String condicaoSQL = sysFiltroSql.getCondicaoSQL();
         
         return new EditText(condicaoSQL, "Condicao SQL");
         } // else if

      return null;
      } // getZoomComponent

   /**
    * Inicializacao de acoes.
    */
   @Override
   public void initAcoes()
      {
      // SETUP DE AÇÕES
      Acoes.setupAcao(this);

      // TOOL BAR
      Acoes.buildJToolBar(this, jToolBar, new String[] { 
               "actionCancelar",
               "actionRecuperar", 
               "actionLimparFiltroCompleto",
               "actionTraduzirFiltroCompleto",
               "actionInsereRegistro",
               "actionFiltrarTodos",
               "actionFiltrar",
               "actionSalvar",
               "actionAvancar" });
      
      // KEY BINDING
      Acoes.buildKeyBinding(this, this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
               new String[] { 
                        "actionCancelar",
                        "actionRecuperar", 
                        "actionLimparFiltroCompleto",
                        "actionFiltrarTodos",
                        "actionTraduzirFiltroCompleto",
                        "actionInsereRegistro",
                        "actionFiltrar",
                        "actionSalvar",
                        "actionAvancar" });
      } // initAcoes() 

   /**
    * Valida acoes.
    */
   public void validaAcoes()
      {
      // A bound panel saves into its field: it shows advance, recover and save, and hides filtrar.
      // An unbound panel is the reverse.
      if (sysEscopoSysValor != null &&
          sysCampoSysValor != null)
         {
         Acoes.setVisible(jToolBar, getAcao("actionInsereRegistro"), true);
         Acoes.setVisible(jToolBar, getAcao("actionFiltrar"),        false);
         Acoes.setVisible(jToolBar, getAcao("actionAvancar"),        true);
         Acoes.setVisible(jToolBar, getAcao("actionRecuperar"),      true);
         Acoes.setVisible(jToolBar, getAcao("actionSalvar"),         true);
         }
      else
         {
         Acoes.setVisible(jToolBar, getAcao("actionInsereRegistro"), true);
         Acoes.setVisible(jToolBar, getAcao("actionFiltrar"),        true);
         Acoes.setVisible(jToolBar, getAcao("actionAvancar"),        false);
         Acoes.setVisible(jToolBar, getAcao("actionRecuperar"),      false);
         Acoes.setVisible(jToolBar, getAcao("actionSalvar"),         false);
         } // else
      } // validaAcoes

   /*
    * (non-Javadoc)
    * @see java.awt.Component#getName()
    */
   @Override
   public String getName()
      {
      // A null table gives the fixed "Filtro Vazio" title.
      SysTabela sysTabela = getSysTabela();
      if (sysTabela == null)
         return "Filtro Vazio";
      else
         return "Filtro da Tabela: " + sysTabela.getAlias();
      } // getName

   // ***************
   // *** ACOES ***
   // ***************

   /**
    * Acao de limpar o filtro completamente.
    */
   @ActionExtension
   public void limparFiltroCompleto()
      {
      // BUSCA SYS TABELA
      SysTabelaFormatada sysTabela = getSysTabela();
      // With no table set, the user picks one. Cancelling leaves the filter unchanged.
      if (sysTabela == null)
         sysTabela = dialogSysTabela(SysConexao.getSysConexao());
      if (sysTabela == null)
         return;
      
      // REINICIA FILTRO com a tabela
      SysFiltroTabela sysFiltroTabela = SysFiltroTabela.create(sysTabela);
      
      // VALIDA CRIACAO DO FILTRO
      if (sysFiltroTabela == null)
         return;
      
      // TORNA ATIVOS FILTRO E TABELA
      setSysFiltro(sysFiltroTabela);
      setSysFiltroSelecionado(sysFiltroTabela);
      } // limparFiltroCompleto

   /**
    * Acao de traduzir o filtro completo.
    */
   @ActionExtension
   public void traduzirFiltroCompleto()
      {
      // SELECIONA O FILTRO COMPLETO
      setSysFiltroSelecionado(getSysFiltro());
      // When the filter has no condition, getSysFiltro gives null and the selection is set to null
      // before translating.
      filtroTree.traduzirFiltroSelecionado();
      } // traduzirFiltroCompleto

   /**
    * Acao de calcular o numero de registros retornados pela filtragem.
    */
   @ActionExtension    
   public void contarFiltragemCompleta()
      {
      // SELECIONA O FILTRO COMPLETO
      setSysFiltroSelecionado(getSysFiltro());
      filtroTree.contarFiltragemSelecionada();
      } // contarFiltragemCompleta

   /**
    * Insere um novo item.
    */
   @ActionExtension
   public void insereRegistro()
      {
      // INFORMA FILTRO
      setSysFiltro(new SysFiltroInsertNew());
      
      // AVANCA (SALVA E FECHA O PAINEL)
      avancar();
      } // insereRegistro

   /**
    * Acao de filtragem.
    */
   @ActionExtension
   public void filtrar()
      {
      // VERIFICA SE SE O FILTRO TEM ALGO CADASTRADO
      SysFiltro sysFiltro = getSysFiltro();
      // Requires a filter with a non-empty condition that is either a leaf or has at least one
      // child. Anything else shows the dictionary error message.
      if (sysFiltro != null &&
          (sysFiltro.isLeaf() || sysFiltro.getSysFiltroCount() != 0))
         avancar();
      else
         {
         // AVISA SOBRE O ERRO
         SysDicionario sysDicionario = SysDicionario.getDicionario("erroFaltaConfigurarFiltro");
         JOptionPane jOptionPane = new JOptionPane(sysDicionario.getDicionarioTermo(),
                  JOptionPane.ERROR_MESSAGE);
         JDialog jDialog = jOptionPane.createDialog("Execução do Filtro");
         jDialog.setVisible(true);
         } // else
      } // filtrar

   /**
    * Acao de filtragem sem limites.
    */
   @ActionExtension
   public void filtrarTodos()
      {
      // "Filter all" is allowed only when the current filter has no condition. The SysFiltroAll
      // marker is then seen by callers of getSysFiltro only if its own condition is non-empty.
      SysFiltro sysFiltro = getSysFiltro();
      String condicao = null;
      if (sysFiltro != null)
         condicao = getSysFiltro().getCondicao();
      if (condicao != null && !condicao.isEmpty())
         {
         String title = "Filtrar Todos";
         String message = "Para filtrar TODOS os registros " +
                          "é necessário que o filtro esteja vazio!";
         JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
         return;
         } // if

      // CRIA SysFiltroAll PARA SINALIZAR A FILTRAGEM
      setSysFiltro(new SysFiltroAll());
      
      // AVANCA (SALVA E FECHA O PAINEL)
      avancar();
      } // filtrarTodos

   /**
    * Saves before closing. wasRequestClose clears the binding, after which salvar would do
    * nothing.
    */
   @Override
   @ActionExtension
   public void avancar()
      {
      // SALVA DO CAMPO
      salvar();
      
      // FECHA O PAINEL
      closePanel();
      } // avancar

   @Override
   @ActionExtension
   public void cancelar()
      {
      // CANCELA EDICAO DA ARVORE
      filtroTree.cancelar();
      
      // FECHA O PAINEL
      closePanel();
      } // cancelar

   /**
    * Does nothing when unbound. A non-editable value shows its block reason instead. The value
    * written may be null when the filter has no condition.
    */
   @ActionExtension
   @Override
   public void salvar()
      {
      // CAPTURA VALOR
      SysValor sysValor = getSysValor();
      if (sysValor == null)
         return;

      // VALIDA SE O EDITOR ESTA LIVRE OU NAO PARA SALVAR SEM PROBLEMAS
      String titulo = "Salvamento de Valor";
      if (!sysValor.isEditavel())
         {
         JOptionPane.showMessageDialog(this, sysValor.getMotivoBloqueio(), titulo,
                  JOptionPane.WARNING_MESSAGE);
         return;
         } // if

      // INFORMA O VALOR E FINALIZA
      sysValor.updateValor(getSysFiltro());
      sysValor.saveValor();
      } // salvar

   /**
    * Only asks for a re-read. The panel updates only if that read raises SYSVALOR_VLRLOADED for
    * this field and scope.
    */
   @ActionExtension
   @Override
   public void recuperar()
      {
      // CAPTURA VALOR
      SysValor sysValor = getSysValor();
      if (sysValor == null)
         return;

      // SOLICITA RECUPERACAO
      sysValor.readValor();
      } // recuperar
   
   @Override
   public ISelectable[] getISelectableComponents()
      {
      return new ISelectable[0];
      } // getISelectableComponents

   @Override
   public void wasSelected()
      {
      } // wasSelected

   /**
    * Removes all child components and drops the binding. Afterwards getSysValor returns null, so
    * salvar and recuperar do nothing, and the panel is not usable again.
    */
   @Override
   public void wasRequestClose(ISelectable iSelectable)
      {
      super.wasRequestClose(iSelectable);

      // LIMPA PAINEL
      removeAll();
      
      // DISPENSA ELEMENTOS CRIADOS POR CAUSA DO PAINEL
      if (sysEscopoSysValor != null)
         {
         SysDetalhe sysDetalheSysValor = sysEscopoSysValor.getSysDetalhe();
         sysDetalheSysValor.removeSysDetalheListener(this);
         } // if
      sysFiltroOld = null;
      sysEscopoSysValor = null;
      sysCampoSysValor = null;
      } // wasRequestClose

   /**
    * Testa painel
    */
   @TestMethod("Testa abertura de painel de Filtro.")
   public static void testaFiltro()
      {
      // Reopens the panel until the confirm dialog returns 2.
      String mensagem;
      do
         {
         // BUSCA TABELA
         SysTabelaFormatada sysTabela = null;
         if (sysTabela == null)
            {
            sysTabela = dialogSysTabela(SysConexao.getSysConexao());
            if (sysTabela == null)
               return;
            }

         // BUSCA MODELO DE FILTRO
         SysFiltro sysFiltro = SysFiltroTabela.create(sysTabela);

         // VALIDA CRIACAO DO FILTRO
         if (sysFiltro == null)
            return;

         // ABRE A GUI DE FILTRO
         Filtro filtro = new Filtro();
         filtro.setSysFiltro(sysFiltro);
         filtro.showDialog();

         // BUSCA FILTRO CONFIGURADO
         sysFiltro = filtro.getSysFiltro();
         mensagem = "NULL";
         if (sysFiltro != null)
            mensagem = sysFiltro.getCondicao();
         } // do
      while (2 != JOptionPane.showConfirmDialog(null, mensagem));
      } // testaFiltro

   private static SysTabelaFormatada dialogSysTabela(SysConexao sysConexao)
      {
      // SELECIONA A TABELA
      String consultaCampo = "CFOPsTabela + ISNULL('@' + CONVERT(VARCHAR,CTCFOPID) + " +
             "'(' + (SELECT CFOP FROM CFOPs WHERE CFOP_ID=CTCFOPID) + ')','')";
      Integer sysTabelaId = CampoCombo.getId(sysConexao, null, "CFOPsTabela_ID", consultaCampo,
               "CFOPsTabelas", "Seleciona Tabela", null, "0=0", null);
      if (sysTabelaId == null)
         return null;
      
      // RETORNA A TABELA FORMATADA
      return SysTabelaFormatada.getSysTabelaFormatada(sysConexao, sysTabelaId.intValue());
      } // dialogSysTabela

   } // Filtro
