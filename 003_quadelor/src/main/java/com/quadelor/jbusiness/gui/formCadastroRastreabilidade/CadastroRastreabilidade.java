/*
 * Builds a Swing panel that records traceability elements against the items of one process,
 * reading and writing them through SQL Server batches on the process escopo's connection. A
 * constructor lays out the widgets and registers actions, then setProcessoId or a supplied escopo
 * leads to setSysEscopoProcesso, which derives the items escopo from the process escopo and the
 * elements escopo from the items escopo, binds them to the two grids and builds the task menu.
 * Selection and revalidation events from the items escopo update the header label, the quantity
 * field and the toolbar. Each insert or delete action checks that the process is loaded and not
 * locked, runs its batch, then invalidates the escopos so the grids reload.
 */
package com.quadelor.jbusiness.gui.formCadastroRastreabilidade;

import com.quadelor.Conversion;
import com.quadelor.Execucao;
import com.quadelor.Nulls;
import com.quadelor.TestMethod;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.components.CampoCombo;
import com.quadelor.jbusiness.gui.components.CampoTextField;
import com.quadelor.jbusiness.gui.formCadastro.CadastroNavegacaoGrade;
import com.quadelor.jbusiness.gui.panels.EditRadio;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysTarefa;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.swing.MultiLineToolTip;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.detalhe.SysDetalheFormatado;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltroAll;
import com.quadelor.sys.tabela.SysTabela;
import com.quadelor.sys.valor.SysRegistro;
import com.quadelor.sys.valor.SysValor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * CadastroRastreabilidade
 *
 * Tela de identificação (rastreabilidade) de elementos de um processo
 *
 */

public class CadastroRastreabilidade extends Panel implements SysEscopo.SysEscopoListener  {

  private static final long serialVersionUID           = 1L;
  
  /**
   * Indexador da configuração de rastreabilidade de elementos
   */
  private static final Integer ELMRASTVEL=Integer.MIN_VALUE;
  
  /**
   * Indexador da configuração de rastreabilidade de elementos unitários
   */
  private static final Integer ELMUNITARIO=4;
  
  /**
   * Posição do campo Unitário na grade
   */
  protected static final int INDICEUNITARIO = 8;

  /**
   * Root escopo of the process being edited. It is null until a constructor or setProcessoId
   * supplies it; the getters that guard against null return 0, null or an empty string in that
   * state, and both child escopos are derived from it.
   */
  protected transient SysEscopoFormatado sysEscopoProcesso;
  /**
   * Its rows are limited to models whose StatusModelo has the ELMRASTVEL bit set, and column
   * INDICEUNITARIO of each row holds the Unitário flag.
   */
  protected transient SysEscopoFormatado sysEscopoProcessosItems;  //Anexo de Items a posicionar os elementos
  /**
   * Built from the MovpElementos link of the items escopo, so its rows follow the item selected in
   * the lower grid.
   */
  protected transient SysEscopoFormatado sysEscopoMovpElementos;   //Anexo dos elementos já posicionados
  /**
   * Initial state of the Automático checkbox. It is read only while initComponents lays out the
   * panel, so the constructors that take it assign it before calling initComponents.
   */
  protected transient Boolean autoPosiciona = true;

  //COMPONENTES
  protected final JPopupMenu jPopupMenu = new JPopupMenu(SysDicionario.getDicionarioTermo("menuRastreabilidade")) {
    private static final long  serialVersionUID = 1L;
    // Makes the popup's tooltip a MultiLineToolTip bound to the menu, used for the dictionary help
    // text set in initComponents.
    @Override
    public JToolTip createToolTip() { MultiLineToolTip multiLineToolTip = new MultiLineToolTip(); multiLineToolTip.setComponent(this); return multiLineToolTip;}
  };
  /**
   * Vertical toolbar on the west edge; initAcoes adds the fixed actions and
   * SysTarefa.montaMenuObjeto adds the task entries for this screen.
   */
  protected final JToolBar jToolBar = new JToolBar();
  /**
   * Named objects handed to Acoes.setupParametro and to the task menu, so task handlers can reach
   * this panel, both grids and all three escopos. setSysEscopoProcesso fills it, overwriting the
   * same keys on each call.
   */
  protected final Map<String, Object> parametros  = new HashMap<String, Object>();

  /**
   * Header above the elements grid; jLabelProcesso is filled on each SYSREGISTROS_REVALIDATED
   * event from the items escopo.
   */
  protected final JPanel          jPanelDetalhesProcesso        = new JPanel();
  protected final JLabel          jLabelTxtProcesso             = new JLabel();
  protected final JLabel          jLabelProcesso                = new JLabel();
  
  /**
   * Upper grid of the elements already recorded; the ids it returns from getIds are what
   * excluiElemento deletes.
   */
  protected final CadastroNavegacaoGrade            cadastroNavegacaoMovpElementos        = new CadastroNavegacaoGrade();

  /**
   * Entry form below the elements grid, laid out by initComponentJPanelMovElementos in four
   * GridBag rows.
   */
  protected final JPanel          jPanelDetalhesMovElementos     = new JPanel();
  protected final JLabel          jLabelTxtDataFabricacao        = new JLabel();
  protected final JTextField      jTextFieldDataFabricacao       = new JTextField();
  protected final JLabel          jLabelTxtDataValidade          = new JLabel();
  protected final JTextField      jTextFieldDataValidade         = new JTextField();
  protected final JLabel          jLabelTxtIdentificacao        = new JLabel();
  /**
   * Identification typed for the element; key bindings on it and on the quantity field fire
   * actionInsereElemento.
   */
  protected final JTextField      jTextFieldIdentificacao       = new JTextField();
  protected final JLabel          jLabelTxtQuant                = new JLabel();
  /**
   * Quantity for insertion; for items flagged Unitário it is forced to "1" and disabled on each
   * selection.
   */
  protected final JTextField      jTextFieldQuant               = new JTextField();
  /**
   * When selected, insereElemento first calls posicionaMovEstoque to move the item selection to
   * the item matching the typed identification.
   */
  protected final JCheckBox       jCheckBoxAutomatico           = new JCheckBox("Automático",true);
  /**
   * When selected, insereElemento runs its delete batch instead of its insert batch.
   */
  protected final JCheckBox       jCheckBoxExcluir              = new JCheckBox("Excluir",false);
  protected final JPanel          jPanelElementos               = new JPanel();
  /**
   * Vertical split with the elements area on top and the items grid at the bottom.
   */
  protected final JSplitPane      jSplitPane                    = new JSplitPane();
  /**
   * Lower grid of the process items that take elements; insereElementosSequencial filters stock
   * movements by the ids it returns.
   */
  protected final CadastroNavegacaoGrade            cadastroNavegacaoProcessosItems       = new CadastroNavegacaoGrade();

  /**
   * Construtor básico
   */
  public CadastroRastreabilidade(){
    // The panel has no process yet; validaAcoes, isCarregado and isBloqueado read
    // sysEscopoProcesso directly, so setProcessoId or setSysEscopoProcesso must be called before
    // they run.
    super();
    initComponents();
    // Registers the actions that validaAcoes later looks up through getAcao, which is why it
    // precedes any call that reaches validaAcoes.
    initAcoes();
  }

  /**
   * Construtor padrão
   * @param processoId int
   */
  public CadastroRastreabilidade(final int processoId){
    super();
    initComponents();
    initAcoes();
    // Builds the process escopo and child escopos and sets the toolbar state for the given id.
    setProcessoId(processoId);
  }
  
  /**
   * Construtor alternativo
   * @param sysEscopoProcesso - Escopo formatado do processo a ser editado
   * @param processoId int
   * @param posiciona Boolean - Posiciona automatico (default é true)
   */
  public CadastroRastreabilidade(final SysEscopoFormatado sysEscopoProcesso, final int processoId, final Boolean posiciona){
    super();
    // Both fields are set before initComponents so the checkbox starts in the requested state and
    // setProcessoId reuses the supplied escopo.
    this.autoPosiciona = posiciona;
    this.sysEscopoProcesso = sysEscopoProcesso;
    initComponents();
    initAcoes();
    // The supplied escopo is non-null, so setProcessoId only runs the CFOP query and then rebuilds
    // the child escopos from it.
    setProcessoId(processoId);
  }
  
  /**
   * Construtor alternativo
   * @param processoId int
   * @param posiciona Boolean - Posiciona automatico (default é true)
   */
  public CadastroRastreabilidade(final int processoId, final Boolean posiciona){
    super();
    this.autoPosiciona = posiciona;
    initComponents();
    initAcoes();
    // autoPosiciona is assigned before initComponents reads it into the Automático checkbox.
    setProcessoId(processoId);
  }
 
  /**
   * Reads the CFOP id of the process by joining Processos to CFOPsFases on its phase, and uses it
   * only when it must build a new process escopo. An escopo already in the field is kept, so a
   * second call with another id still works on the first process; setSysEscopoProcesso is then
   * called either way and rebuilds the child escopos.
   */
  public void setProcessoId(final int processoId){
    //Descobre o CFOP do processo
    int cfopId = getSysConexao().readInt("CFACFOPID", "Processos WITH(NOLOCK) INNER JOIN CFOPsFases WITH(NOLOCK) ON ProcCFOPsFaseID=CFOPsFase_ID", "Processo_ID="+processoId);
    if(this.sysEscopoProcesso==null){
      this.sysEscopoProcesso = new SysEscopoFormatado(getSysConexao(), cfopId, "Processos", "Processo_ID="+processoId);
      // The filter admits every row, and selecting the record by id makes getSysRegistro return
      // this process, which the lock, load and phase getters depend on.
      this.sysEscopoProcesso.setSysFiltro(new SysFiltroAll());
      this.sysEscopoProcesso.selectSysRegistroId(processoId);
    }
    setSysEscopoProcesso(sysEscopoProcesso);
  }

  public SysConexao getSysConexao(){
    // The program's connection until a process escopo exists.
    if(sysEscopoProcesso==null)return SysConexao.getSysConexao();
    // Every SQL batch this panel runs goes through this connection once the escopo exists.
    return (SysConexao)sysEscopoProcesso.getSysConexao();
  }

  public int getProcessoId(){
    if(sysEscopoProcesso==null)return 0;
    // The registro id of the process escopo is returned as the process id; the CFOP lookup,
    // posicionaMovEstoque and the header label use it.
    return (Integer)sysEscopoProcesso.getSysRegistroID();
  }

  /**
   * Parses the text with Conversion.toDateInicial and writes it back in Execucao.dateTimeFormat;
   * text that does not parse leaves the field unchanged, which the InputVerifier relies on to
   * reject it.
   */
  public void setDataFabricacao(final String strDataFabricacao){
    final Date dataFabricacao = Conversion.toDateInicial(strDataFabricacao);
    if(dataFabricacao==null) return;
    final DateFormat dateFormat = Execucao.dateTimeFormat;
    this.jTextFieldDataFabricacao.setText(dateFormat.format(dataFabricacao));
  }

  /**
   * An empty field yields null, and insereElemento then passes null as the manufacture date
   * parameter.
   */
  public Date getDataFabricacao(){
    final String dataFabricacao = this.jTextFieldDataFabricacao.getText();
    if(dataFabricacao==null || dataFabricacao.isEmpty()) return null;
    return Conversion.toDateInicial(dataFabricacao);
  }

  /**
   * Same parse-and-reformat rule as setDataFabricacao, for the expiry date field.
   */
  public void setDataValidade(final String strDataValidade){
    final Date dataValidade = Conversion.toDateInicial(strDataValidade);
    if(dataValidade==null) return;
    final DateFormat dateFormat = Execucao.dateTimeFormat;
    this.jTextFieldDataValidade.setText(dateFormat.format(dataValidade));
  }

  public Date getDataValidade(){
    final String dataValidade = this.jTextFieldDataValidade.getText();
    if(dataValidade==null||dataValidade.isEmpty()) return null;
    return Conversion.toDateInicial(dataValidade);
  }  
  
  /**
   * Devolve o código do usuário que efetuou o bloqueio.
   * 
   * @return int - Código do usuário bloqueador.
   */
  public int getUsBloqId(){
    // Returns 0 when there is no process escopo or no selected record; efetuaValidacoes uses this
    // id to fetch the user name shown in the lock message.
    if(sysEscopoProcesso==null) return 0;
    SysRegistro sysRegistro = sysEscopoProcesso.getSysRegistro();
    if(sysRegistro == null) return 0;
    return sysRegistro.getUsBloqID();
  }

  /**
   * Método para informar se um registro está bloqueado por outro usuário.
   * 
   * @return boolean - true = registro bloqueado por outro usuário.
   */
  public boolean isBloqueado(){
    // Reads sysEscopoProcesso without a null check, so it expects the process escopo to be set.
    SysRegistro sysRegistro = sysEscopoProcesso.getSysRegistro();
    if(sysRegistro == null) return false;
    return sysRegistro.isBloqueado();
  }

  public boolean isCarregado(){
    // Answers from the process record; validaAcoes and efetuaValidacoes use it to decide whether
    // editing and the load and unload buttons apply.
    SysRegistro sysRegistro = sysEscopoProcesso.getSysRegistro();
    if(sysRegistro == null) return false;
    return sysRegistro.isCarregado();
  }

  public String getProcTipo(){
    // The table alias of the process escopo is shown as the middle part of the header label.
    if(sysEscopoProcesso==null)return null;
    return sysEscopoProcesso.getSysTabela().getAlias();
  }
  
  public String getNomeFase(){
    // Walks escopo, record, detail and the ProcCFOPsFaseID value, returning null at the first
    // missing step; the header label then shows the text "null" because string concatenation
    // prints null that way.
    if(sysEscopoProcesso==null)return null;
    SysRegistro sysRegistro = sysEscopoProcesso.getSysRegistro();
    if(sysRegistro==null)return null;
    SysDetalheFormatado sysDetalhe = sysRegistro.getSysDetalhe();
    if(sysDetalhe==null)return null;
    SysValor sysValor = sysDetalhe.getSysValor("ProcCFOPsFaseID", true);
    if(sysValor==null)return null;
    return sysValor.getResultado();
  }
  
  private String getExtensao(){
    // The result is spliced into table names such as "ProcessosItems" + extension + "Clc" in the
    // insert, delete and positioning batches.
    if(sysEscopoProcesso==null)return "";
    return sysEscopoProcesso.getExtensao();
  }
  
  /**
   * The MovpElementos link is read from the ProcessosItems table, so the two child escopos must be
   * built in this order. The parameter is stored in the field first, and the listener at the end
   * is added to it. validaAcoes runs last because it reads the process state.
   */
  public void setSysEscopoProcesso(final SysEscopoFormatado sysEscopoProcesso){
    // The field must be assigned first because the rest of the method and the getters it triggers
    // read this.sysEscopoProcesso rather than the parameter.
    this.sysEscopoProcesso = sysEscopoProcesso;
    final SysTabela.SysLigacao sysLigacaoProcessosItems = sysEscopoProcesso.getSysTabela().getAnexoByNomeTabela("ProcessosItems");
    // The "0=0" condition adds no filter of its own beyond the link to the parent escopo.
    this.sysEscopoProcessosItems = new SysEscopoFormatado(sysLigacaoProcessosItems, sysEscopoProcesso, "0=0");
    this.sysEscopoProcessosItems.setSysFiltro(new SysFiltroAll());
    final SysTabela.SysLigacao sysLigacaoMovpElementos = sysEscopoProcessosItems.getSysTabela().getAnexoByNomeTabela("MovpElementos");
    this.sysEscopoMovpElementos                        = new SysEscopoFormatado(sysLigacaoMovpElementos, sysEscopoProcessosItems, "0=0");
    this.sysEscopoMovpElementos.setSysFiltro(new SysFiltroAll());
    // Pronto sums the METpQuant of elements whose destination movement is this item's MovEstoque,
    // and Diferença is MEQuant minus that sum; for MEQuant 10 with 3 placed, Pronto is 3 and
    // Diferença is 7. Unitário is 1 when StatusModelo & 4 equals 4, so StatusModelo 6 gives 1 and
    // 3 gives 0. Counting from ProcessosItem_ID at 0, Unitário is column 8, which INDICEUNITARIO
    // must keep matching if columns are added or reordered.
    String selectProcessosItems =
        "ProcessosItem_ID, "
        +"MEQuant Quant, "
        +"(SELECT ISNULL(SUM(METpQuant),0) FROM MovpElementos<<Extensao>><<Clc>> WITH (NOLOCK) WHERE METpMovEstoqueDestinoID=MovEstoque_ID) [Pronto], "
        +"(MEQuant-(SELECT ISNULL(SUM(METpQuant),0) FROM MovpElementos<<Extensao>><<Clc>> WITH (NOLOCK) WHERE METpMovEstoqueDestinoID=MovEstoque_ID)) [Diferença], "
        +"EAN13 [Modelo [EAN13]]], "
        +"Modelo [Modelo [ID]]], "
        +"(SELECT TOP 1 Estoque FROM Estoques WITH(NOLOCK) WHERE Estoque_ID=MECEstoqueID) [Origem [ID]]], "
        +"(SELECT TOP 1 Estoque FROM Estoques WITH(NOLOCK) WHERE Estoque_ID=MEEstoqueID) [Destino [ID]]], "
        +"CONVERT(BIT, CASE WHEN (CONVERT(INT, StatusModelo) & "+ELMUNITARIO+")="+ELMUNITARIO+" THEN 1 ELSE 0 END) [Unitário]";
    this.sysEscopoProcessosItems.setSelect(selectProcessosItems);
    // ELMRASTVEL is Integer.MIN_VALUE, so it is written into the SQL as -2147483648 and the AND
    // keeps only the sign bit of StatusModelo; a model passes only when that bit is set, which as
    // a 32-bit INT means StatusModelo is negative.
    this.sysEscopoProcessosItems.setFromAdicional("INNER JOIN MovEstoques WITH(NOLOCK) ON ProcItemMovEstoqueDestinoID=MovEstoque_ID \n"
        +"INNER JOIN Modelos WITH(NOLOCK) ON MEModeloID=Modelo_ID AND (StatusModelo & CONVERT(INT,"+ELMRASTVEL+"))=CONVERT(INT,"+ELMRASTVEL+")");
    this.sysEscopoProcessosItems.setOrdenacao("ProcessosItem_ID");
    // Columns of the upper grid; the identification text comes from the database function
    // GetIdentsAgrupado for each element.
    final String selectMovElementos = 
        "MovpElemento_ID, "+
        "METpElementoID [Elemento [ID]]], "+
        "ETDataFabricacao [Data Fabricação], "+
        "ETDataValidade [Data Validade], "+
        "METpQuant [Quant], "+        
        "dbo.GetIdentsAgrupado(METpElementoID) [Identificação]";
    this.sysEscopoMovpElementos.setSelect(selectMovElementos);
    this.sysEscopoMovpElementos.setFromAdicional("INNER JOIN Elementos ON METpElementoID=Elemento_ID");
    // Listens on both escopos, but sysEscopoChanged acts only on events whose source is the items
    // escopo, so process escopo events change nothing here.
    this.sysEscopoProcesso.addSysEscopoListener(this);
    this.sysEscopoProcessosItems.addSysEscopoListener(this);
    // Binding the grids after the selects and joins are set makes them show the customised
    // columns.
    cadastroNavegacaoProcessosItems.setSysEscopo(this.sysEscopoProcessosItems);
    cadastroNavegacaoMovpElementos.setSysEscopo(this.sysEscopoMovpElementos);
    // These keys are the names task handlers use to reach these objects through the parameter map.
    parametros.put("cadastroRastreabilidade", this);
    parametros.put("cadastroNavegacaoProcessosItems", cadastroNavegacaoProcessosItems);
    parametros.put("cadastroNavegacaoMovpElementos", cadastroNavegacaoMovpElementos);
    parametros.put("sysEscopoProcesso", sysEscopoProcesso);
    parametros.put("sysEscopoProcessosItems", sysEscopoProcessosItems);
    parametros.put("sysEscopoMovpElementos", sysEscopoMovpElementos);
    Acoes.setupParametro(this, parametros);
    // Adds this screen's task entries to both the popup menu and the toolbar, using the parameter
    // map filled above.
    SysTarefa.montaMenuObjeto(getSysConexao(), SysTarefa.TipoObjeto.RASTREABILIDADE, jPopupMenu, jToolBar, null, null, parametros);
    // Runs last because it reads the load state of the process record.
    validaAcoes();
  }
  
  /* ---- SysEscopo ---- */
  
  public void sysEscopoChanged(final SysEscopo.SysEscopoEvent sysEscopoEvent){
    // Handles only events whose source is the items escopo, grouped into three cases: revalidation
    // refreshes the header and the actions, process and invalidation events refresh the actions,
    // and selection also adjusts the quantity field.
    final SysEscopo.SysEscopoEventType sysEscopoEventType = sysEscopoEvent.getSysEscopoEventType();
    if(sysEscopoEvent.getSource() == this.sysEscopoProcessosItems){
      if(sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTROS_REVALIDATED){
        // For example, process id 15 with alias Compra and phase Aberto shows "15 / Compra / Fase:
        // Aberto".
        this.jLabelProcesso.setText(getProcessoId()+" / "+getProcTipo()+" / Fase: "+getNomeFase());
        validaAcoes();
      }else if(sysEscopoEventType == SysEscopo.SysEscopoEventType.PROCESS_LOADED
            || sysEscopoEventType == SysEscopo.SysEscopoEventType.PROCESS_RELEASED
            || sysEscopoEventType == SysEscopo.SysEscopoEventType.PROCESS_SAVED
            || sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTROS_INVALIDATED
            || sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_INVALIDATED){
        validaAcoes();
      }else if(sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSESCOPO_SELECTED
          || sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_SELECTED){
        // A newly selected item flagged Unitário gets quantity locked to "1"; other items leave
        // the current text editable.
        if(enableCpoQuant()){
          jLabelTxtQuant.setEnabled(true);
          jTextFieldQuant.setEnabled(true);
          jTextFieldQuant.setEditable(true);
        }else{
          jLabelTxtQuant.setEnabled(false);
          jTextFieldQuant.setText("1");
          jTextFieldQuant.setEnabled(false);
          jTextFieldQuant.setEditable(false);
        }
        validaAcoes();
      }
    }
  }

  /**
   * Both the identification and quantity fields bind to actionInsereElemento, so the insert can be
   * fired from whichever field has focus, and the toolbar shows the actions in the order of this
   * array.
   */
  protected void initAcoes(){
    Acoes.setupAcao(this);
    Acoes.buildKeyBinding(this, jTextFieldIdentificacao, 0, new String[] {"actionInsereElemento" });
    Acoes.buildKeyBinding(this, jTextFieldQuant, 0, new String[] {"actionInsereElemento" });
    Acoes.buildJToolBar(this, jToolBar,
        new String[] {"actionAbreMenu", "actionInsereElemento", "actionExcluiElemento","actionSalvaProcesso", "actionCarregaProcesso", "actionDescarregaProcesso", "actionRefresh", "actionInsereElementosAuto","actionInsereElementosSequencial", "actionInsereElementosVirtual" });
  }

  /**
   * Called once by each constructor before initAcoes; it only builds and places widgets and
   * touches no escopo.
   */
  public void initComponents(){
    //Propriedades da tela
    setName("Identificação de Elementos");
    setFocusCycleRoot(true);
    //jPopupMenu
    jPopupMenu.setToolTipText(SysDicionario.getDicionarioAjuda("menuRastreabilidade"));
    jPopupMenu.setOpaque(false);
    jPopupMenu.setBorder(null);
    //jToolBar
    jToolBar.setLayout(new BoxLayout(jToolBar, BoxLayout.Y_AXIS));
    jToolBar.setAlignmentX(.5f);
    jToolBar.setFloatable(false);
    jToolBar.setBackground(Color.BLACK);
    Acoes.setIconSize(jToolBar, Acoes.getIconSizeToolbarCadastro());
    Acoes.setInsets(jToolBar, new Insets(0, 0, 0, 0));
    //jLabelProcesso
    final Font fonte = new Font("Serif", Font.BOLD, 14);
    jLabelTxtProcesso.setText("Processo: ");
    jLabelTxtProcesso.setFont(fonte);
    jLabelTxtProcesso.setFocusable(false);
    jLabelProcesso.setFont(fonte);
    jLabelProcesso.setFocusable(false);
    
    jPanelDetalhesProcesso.setFocusable(false);
    jPanelDetalhesProcesso.add(jLabelTxtProcesso);
    jPanelDetalhesProcesso.add(jLabelProcesso);
    
    // The minimum size stops the split divider from shrinking the elements grid below 200 pixels
    // high, since JSplitPane honours its children's minimum sizes.
    cadastroNavegacaoMovpElementos.setBorder(new TitledBorder("Elementos"));
    cadastroNavegacaoMovpElementos.setMinimumSize(new Dimension(100, 200));
    
    // Fills jPanelDetalhesMovElementos before it is added to the south of jPanelElementos below.
    initComponentJPanelMovElementos();
    
    //jPanelElementos
    jPanelElementos.setLayout(new BorderLayout());
    jPanelElementos.add(jPanelDetalhesProcesso, BorderLayout.NORTH);
    jPanelElementos.add(cadastroNavegacaoMovpElementos, BorderLayout.CENTER);
    jPanelElementos.add(jPanelDetalhesMovElementos, BorderLayout.SOUTH);
    
    //jSplitPane  
    jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    jSplitPane.setLeftComponent(jPanelElementos);
    jSplitPane.setRightComponent(cadastroNavegacaoProcessosItems);    
    
    setLayout(new BorderLayout());
    add(jSplitPane, BorderLayout.CENTER);
    add(jToolBar, BorderLayout.WEST);
  }
  
  /**
   * One GridBagConstraints object is mutated and reused for every cell, so any value set for one
   * cell, such as gridwidth, carries over until it is reset.
   */
  private void initComponentJPanelMovElementos(){
    jPanelDetalhesMovElementos.setLayout(new GridBagLayout());
    final GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(2, 2, 2, 2);
    gridBagConstraints.weightx = 0.5;
    // Fields share spare width equally and stretch horizontally with 2-pixel margins.
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

    //Linha 0
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    jLabelTxtDataFabricacao.setText("Data Fabricação:");
    jLabelTxtDataFabricacao.setFocusable(false);
    jLabelTxtDataFabricacao.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelDetalhesMovElementos.add(jLabelTxtDataFabricacao, gridBagConstraints);
    
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    jLabelTxtDataValidade.setText("Data Validade:");
    jLabelTxtDataValidade.setFocusable(false);
    jLabelTxtDataValidade.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelDetalhesMovElementos.add(jLabelTxtDataValidade, gridBagConstraints);
    
    
    
    //Linha 1
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    jPanelDetalhesMovElementos.add(jTextFieldDataFabricacao, gridBagConstraints);
    // Empty text is accepted; otherwise the text is reformatted and accepted only if it parses
    // back to a date. For "abc" the parse fails, the text stays, the getter returns null and
    // verify returns false, so Swing keeps focus in the field.
    jTextFieldDataFabricacao.setInputVerifier(new InputVerifier(){ 
      @Override
      public boolean verify(final JComponent jComponent){ 
        final String valor = jTextFieldDataFabricacao.getText();
        if (valor == null || valor.isEmpty()){
          return true;
        }
        setDataFabricacao(valor);
        if(getDataFabricacao()!=null){
          return true;
        } else{
          return false;
        }
      }
    });
    
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    jPanelDetalhesMovElementos.add(jTextFieldDataValidade, gridBagConstraints);
    // Same rule as the manufacture date verifier: empty passes, unparsable text keeps focus.
    jTextFieldDataValidade.setInputVerifier(new InputVerifier(){ 
      @Override
      public boolean verify(final JComponent jComponent){ 
        final String valor = jTextFieldDataValidade.getText();
        if (valor == null || valor.isEmpty()){
          return true;
        }
        setDataValidade(valor);
        if(getDataValidade()!=null){
          return true;
        } else{
          return false;
        }
      }
    });
    
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    jCheckBoxAutomatico.setFocusable(true);
    // Reads autoPosiciona here, which is why constructors that take it assign it before
    // initComponents.
    jCheckBoxAutomatico.setSelected(autoPosiciona);
    jPanelDetalhesMovElementos.add(jCheckBoxAutomatico, gridBagConstraints);
    
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 1;   
    jCheckBoxExcluir.setFocusable(true);
    jPanelDetalhesMovElementos.add(jCheckBoxExcluir, gridBagConstraints);
    
    //Linha 2
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    jLabelTxtIdentificacao.setText("Identificação:");
    jLabelTxtIdentificacao.setFocusable(false);
    jLabelTxtIdentificacao.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelDetalhesMovElementos.add(jLabelTxtIdentificacao, gridBagConstraints);
    
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 2;
    jLabelTxtQuant.setText("Quant:");
    jLabelTxtQuant.setFocusable(false);
    jLabelTxtQuant.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelDetalhesMovElementos.add(jLabelTxtQuant, gridBagConstraints);
    
    //Linha 3
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    // The identification field spans columns 0 to 2 of row 3, under the labels and checkboxes.
    gridBagConstraints.gridwidth = 3;
    jPanelDetalhesMovElementos.add(jTextFieldIdentificacao, gridBagConstraints);
    
    // Resets the span to 1 so the quantity field occupies only column 3.
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 3;
    jPanelDetalhesMovElementos.add(jTextFieldQuant, gridBagConstraints);
    
  }
   
  /**
   * Refresh, insert and delete stay enabled in all cases, while load, unload and save follow the
   * load state. When the process record is loaded, load is hidden and unload and save are shown;
   * otherwise load is shown and unload and save are hidden. Without a root record the process
   * counts as not loaded.
   */
  public void validaAcoes(){
    SysRegistro sysRegistroRaiz = sysEscopoProcesso.getSysRegistroRaiz();
    boolean isCarregado = false;
    if(sysRegistroRaiz!= null){
      isCarregado = isCarregado();
    }
    getAcao("actionRefresh").setEnabled(true);
    Acoes.setVisible(jToolBar, getAcao("actionRefresh"), true);
    getAcao("actionSalvaProcesso").setEnabled(true);
    Acoes.setVisible(jToolBar, getAcao("actionSalvaProcesso"), true);
    getAcao("actionInsereElemento").setEnabled(true);
    Acoes.setVisible(jToolBar, getAcao("actionInsereElemento"), true);
    getAcao("actionExcluiElemento").setEnabled(true);
    Acoes.setVisible(jToolBar, getAcao("actionExcluiElemento"), true);
    if (isCarregado){
      getAcao("actionCarregaProcesso").setEnabled(false);
      Acoes.setVisible(jToolBar, getAcao("actionCarregaProcesso"), false);

      getAcao("actionDescarregaProcesso").setEnabled(true);
      Acoes.setVisible(jToolBar, getAcao("actionDescarregaProcesso"), true);
    }else if(!isCarregado){
      getAcao("actionCarregaProcesso").setEnabled(true);
      Acoes.setVisible(jToolBar, getAcao("actionCarregaProcesso"), true);

      getAcao("actionDescarregaProcesso").setEnabled(false);
      Acoes.setVisible(jToolBar, getAcao("actionDescarregaProcesso"), false);
      getAcao("actionSalvaProcesso").setEnabled(false);
      Acoes.setVisible(jToolBar, getAcao("actionSalvaProcesso"), false);
    }else{
      getAcao("actionCarregaProcesso").setEnabled(false);
      Acoes.setVisible(jToolBar, getAcao("actionCarregaProcesso"), false);
      getAcao("actionDescarregaProcesso").setEnabled(false);
      Acoes.setVisible(jToolBar, getAcao("actionDescarregaProcesso"), false);
      getAcao("actionSalvaProcesso").setEnabled(false);
      Acoes.setVisible(jToolBar, getAcao("actionSalvaProcesso"), false);

    }
  }

  /**
   * Verifica se o campo quantidade deve ser habilitado para edição.
   * @return true - Quantidade deve ser habilitada.
   */
  public boolean enableCpoQuant(){
    // Reads the Unitário flag at INDICEUNITARIO from the selected item's grid values; a null flag
    // counts as false, so the field stays editable. With no selected item or no grid values it
    // returns false, and the quantity field is locked to "1".
    SysRegistro sysRegistro = sysEscopoProcessosItems.getSysRegistro();
    if(sysRegistro==null) return false;
    ArrayList<Object> valoresSysRegistro = sysRegistro.getValoresGrade();
    if(valoresSysRegistro==null) return false;
    Boolean unitario = Nulls.isNull((Boolean)valoresSysRegistro.get(INDICEUNITARIO),false);
    return !unitario;
  }

  @ActionExtension
  public void abreMenu(final ActionEvent actionEvent){
    // Shows the popup at the top-left corner of the component that fired the action, such as its
    // toolbar button.
    if(actionEvent.getSource() instanceof JComponent){
      final JComponent jComponent = (JComponent)actionEvent.getSource();
      this.jPopupMenu.show(jComponent, 0, 0);
    }
  }

  /**
   * Checks the load state first and the lock second, so an unloaded process reports only the load
   * error; each failure shows a dialog and returns false.
   */
  private boolean efetuaValidacoes(){
    final String title = "Inserção, Exclusão ou Alteração";
    if(!isCarregado()){
      final String message = "O processo não está carregado. Impossível inserir/excluir ou alterar o(s) Elemento(s).";
      JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
      return false;
    }else if(this.isBloqueado()){
      final String usuario = getSysConexao().getUserName(getUsBloqId());
      final String message = "Processo bloqueado pelo usuário: " + usuario;
      JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }
  
  /**
   * Shared guard for the bulk insert actions, which read the selected item's id from the items
   * escopo.
   */
  private boolean efetuaValidacaoRegistro(){
    if(this.sysEscopoProcessosItems.getSysRegistro()==null){
      JOptionPane.showMessageDialog(this,"Está ação só pode ser executada com um registro selecionado!");
      return false;
    }
    return true;
  }
  
  @ActionExtension
  public void insereElemento(){
    boolean isInsersao = true;
    if(this.jCheckBoxExcluir.isSelected()) isInsersao=false;
    String title = "Inserção de Elemento";
    if(!isInsersao) title = "Exclusão de Elemento";
    if(!efetuaValidacoes()) return;    
    final String identificacao = new String(this.jTextFieldIdentificacao.getText());
    if(identificacao==null || identificacao.isEmpty()){
      JOptionPane.showMessageDialog(this, "É necessário preencher a identificação.", title, JOptionPane.ERROR_MESSAGE);
      this.jTextFieldIdentificacao.requestFocus();
      return;
    }
    // Positioning happens before the item id is read below so the batch targets the matched item;
    // its result is ignored, so with no match the current selection is used.
    if(this.jCheckBoxAutomatico.isSelected())posicionaMovEstoque(identificacao);
    Integer quantidade = Conversion.toInteger(this.jTextFieldQuant.getText());
    // Text that is not an integer, such as "" or "abc", becomes 1.
    if(quantidade==null) quantidade = 1;
    final Integer processosItemId = (Integer)sysEscopoProcessosItems.getSysRegistroID();
    if(processosItemId==null||processosItemId<=0){
      final String message = "Está ação só pode ser executada com um registro selecionado.";
      JOptionPane.showMessageDialog(this, message,title, JOptionPane.ERROR_MESSAGE);
      return;
    }
    Object[] parametros = null;
    String comando;
    if(isInsersao){
      // Order must match the five SET ... = ? placeholders: quantity, item id, manufacture date,
      // expiry date, identification.
      parametros = new Object[] {quantidade, processosItemId, getDataFabricacao(),getDataValidade(), identificacao};
      // Takes the item's origin movement, then from its paired destination movement reads @QMovi
      // and @QFalta, which is @QMovi minus the elements already recorded against the origin. It
      // raises an error if nothing is missing, or if @Quant minus @QFalta exceeds
      // ABS(@QMovi/10000); for @QMovi 10 with 7 recorded, @QFalta is 3, so @Quant 5 gives 2 and
      // fails while @Quant 3 gives 0 and calls MovElementoIns.
      comando = "DECLARE @ProcessosItemID INT            --ID do registro do produto no anexo do processo \n"
          +"DECLARE @MovEstoqueID    INT \n"
          +"DECLARE @Quant           DECIMAL(12,5)  --quantidade sendo inserida \n"
          +"DECLARE @QFalta          DECIMAL(12,5)  --quantidade que falta inserir \n"
          +"DECLARE @QMovi           DECIMAL(12,5)  --quantidade total da movimentação de estoque \n"
          +"DECLARE @DtFabric        DATETIME       --Data de Fabricação \n"
          +"DECLARE @DtValid         DATETIME       --Data de Validade \n"
          +"DECLARE @Ident           VARCHAR(25)    --Identificação a ser inserida \n"
          +"SET NOCOUNT ON \n"
          +"SET @Quant=? \n"
          +"SET @ProcessosItemID=? \n"
          +"SET @DtFabric=? \n"
          +"SET @DtValid=? \n"
          +"SET @Ident=? \n"
          +"SELECT @MovEstoqueID=ProcItemMovEstoqueOrigemID \n"
          +"  FROM ProcessosItems" + getExtensao() + "Clc WITH(NOLOCK) \n"
          +"  WHERE ProcessosItem_ID = @ProcessosItemID \n"
          +"SELECT @QMovi=D.MEQuant, \n"
          +"       @QFalta=D.MEQuant-(SELECT ISNULL(SUM(METpQuant),0) FROM MovpElementos" + getExtensao() + "Clc WITH (NOLOCK) \n"
          +"                        WHERE METpMovEstoqueOrigemID=O.MovEstoque_ID) \n"
          +"  FROM MovEstoques O WITH (NOLOCK) \n"
          +"    FULL OUTER JOIN MovEstoques D WITH (NOLOCK) ON O.MEProcessoID=D.MEProcessoID AND O.MEModeloID=D.MEModeloID AND O.MERegistroID=D.MERegistroID \n"
          +"  WHERE O.MEQuant<0 AND D.MEQuant>0 \n"
          +"    AND O.MovEstoque_ID=@MovEstoqueID \n"
          +"IF ISNULL(@QFalta,0)=0  \n"
          +"  RAISERROR(60001,11,1, 'Todos os elementos já foram inseridos.') \n"
          +"ELSE IF (@Quant-ISNULL(@QFalta,0))>ABS(@QMovi/10000) \n"
          +"  RAISERROR(60001,11,1, 'Esta inserção ultrapassa a quantidade a ser inserida.') \n"
          +"ELSE \n"
          +"  EXEC dbo.MovElementoIns \n"
          +"       @MovEstoqueID   = @MovEstoqueID, \n"
          +"       @Ident          = @Ident, \n"
          +"       @Quant          = @Quant, \n"
          +"       @DataFabricacao = @DtFabric, \n"
          +"       @DataValidade   = @DtValid \n";
    }else{
      // Order must match the two placeholders: item id, then identification.
      parametros = new Object[] {processosItemId, identificacao};
      // Finds an element of this item whose identification equals the text exactly and calls
      // MovElementoDel only when both it and the origin movement exist; when nothing matches the
      // batch does nothing and reports no error.
      comando = 
            "DECLARE @ProcessosItemID INT            --ID do registro do produto no anexo do processo \n"
          +"DECLARE @MovEstoqueID    INT \n"
          +"DECLARE @MovElementoID   INT \n"
          +"DECLARE @Ident           VARCHAR(25)    --Identificação a ser inserida \n"
          +"SET NOCOUNT ON \n"
          +"SET @ProcessosItemID=? \n"
          +"SET @Ident=? \n"
          +"SELECT @MovEstoqueID=ProcItemMovEstoqueOrigemID \n"
          +"  FROM ProcessosItems" + getExtensao() + "Clc WITH(NOLOCK) \n"
          +"  WHERE ProcessosItem_ID=@ProcessosItemID \n"
          +"SELECT @MovElementoID=MovpElemento_ID \n"
          +"  FROM MovpElementos" + getExtensao() + "Clc WITH(NOLOCK) \n"
          +"    INNER JOIN Elementos ON METpElementoID=Elemento_ID \n"
          +"    INNER JOIN ElementosIdents ON Elemento_ID=ETIElementoID \n"
          +"  WHERE METpProcessosItemID=@ProcessosItemID \n"
          +"    AND ETIIdentificacao=@Ident \n"
          +"IF @MovEstoqueID IS NOT NULL AND @MovElementoID IS NOT NULL \n"
          +"  BEGIN \n"
          +"  EXEC dbo.MovElementoDel \n"
          +"       @MovEstoqueID   = @MovEstoqueID, \n"
          +"       @MovElementoID  = @MovElementoID \n"
          +"  END";
    }
    // Only a failed batch shows a message; the cleanup below runs in both cases.
    if(!getSysConexao().executaSQL(comando,parametros)){
      final String message = "Ocorreu erro ao tentar inserir/excluir o elemento identificado como \""+identificacao+"\"!";
      JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
    }
    this.jTextFieldIdentificacao.setText(null);
    // Marks the item record as changed and invalidates its grid values and child records so
    // Pronto, Diferença and the elements grid reload.
    this.sysEscopoProcessosItems.getSysRegistro().setAlterado(true);
    this.sysEscopoProcessosItems.invalidaValoresGrade();
    this.sysEscopoProcessosItems.invalidaSysRegistrosFilhos();
  }

  @ActionExtension
  public void insereElementosAuto(){
    if(!(efetuaValidacaoRegistro()&&efetuaValidacoes()))return;
    final String [] opcoes = new String [] {"Somente a quantidade necessária","Todos os identificadores disponíveis"};
    final Integer modo = EditRadio.getRadio(this, "Identificadores (Inserir Automático)", "Selecione o tipo de inserção desejado.", opcoes,0);
    // Option 0 is the needed quantity only, option 1 every available identifier; a negative value
    // means the dialog was cancelled.
    if(modo<0) return;
        
    String[] camposMovEstoques = new String[] {"MovEstoque_ID  INT", "MEFilialID     INT", "MEEstoqueID    INT", "MEModeloID     INT", "MEQuant        DECIMAL(10, 5)"};
    if(!getSysConexao().criaTabelaAuxiliar("#MovEstoquesFiltrados", camposMovEstoques)){
      JOptionPane.showMessageDialog(this, "Não foi possível criar a tabela temporária #MovEstoquesFiltrados.");
      return;
    }
    String comando = "SELECT ProcItemMovEstoqueOrigemID \n"
          +"  FROM ProcessosItems" + getExtensao() + "Clc \n"
          +"  WHERE ProcessosItem_ID = "+this.sysEscopoProcessosItems.getSysRegistro().getId();
    Object procItemMovEstoqueOrigemID=getSysConexao().readValorUnico(comando, null, 0);
    // A missing origin movement ends the action without a message.
    if(procItemMovEstoqueOrigemID==null) return;
    final Integer movEstoqueID = Integer.valueOf(procItemMovEstoqueOrigemID.toString());
    //Insere o anexo invertido
    comando = "INSERT #MovEstoquesFiltrados \n"
        +"  SELECT ME.MovEstoque_ID, ME.MEFilialID, ME.MEEstoqueID, ME.MEModeloID, -ME.MEQuant \n"
        +"    FROM MovEstoques ME WITH (NOLOCK) \n"
        +"      INNER JOIN Modelos M WITH (NOLOCK) ON ME.MEModeloID=M.Modelo_ID \n"
        +"    WHERE ME.MovEstoque_ID IN("+movEstoqueID+") \n"
        +"      AND (StatusModelo & CONVERT(INT,"+ELMRASTVEL+"))=CONVERT(INT,"+ELMRASTVEL+") \n"
        +"      AND -ME.MEQuant>(SELECT ISNULL(SUM(Quant), 0) FROM dbo.GetMovElementosClc() WHERE MovEstoqueID=MovEstoque_ID) \n"
        +"      AND MEQuant<0 \n"
        +"IF @@ROWCOUNT=0 RAISERROR(60001,11,1, 'Todos os elementos já foram inseridos.')";
    if(!getSysConexao().executaSQL(comando)){
      return;
    }
    String[] camposElementos = new String[] {
        "ElementosTemp_ID  INT PRIMARY KEY IDENTITY",
        "ModeloID          INT",
        "EAN13             VARCHAR(13)",
        "Modelo            VARCHAR(200)",
        "Quant             DECIMAL(12, 5)",
        "Disponivel        DECIMAL(12, 5)"};
    if(!getSysConexao().criaTabelaAuxiliar("#ElementosTemps", camposElementos)){
      JOptionPane.showMessageDialog(this, "Não foi possível criar a tabela temporária #ElementosTemps.");
      return;
    }
    comando = "INSERT INTO #ElementosTemps \n"
        +"  EXEC dbo.InsIdentificadores 2";
    if(!getSysConexao().executaSQL(comando)){
      JOptionPane.showMessageDialog(this, "Erro ao inserir os registro na tabela #ElementosTemps.");
      return;
    }
    // Rows in #ElementosTemps are shown to the user before the final insertion call.
    Integer regs = getSysConexao().readInt("COUNT(*) Qtde", "#ElementosTemps", "0=0");
    if(regs!=null&&regs>0){
      criaGridElementosTemps();
    }
    // The chosen mode goes straight into the command text; the call runs whatever the user
    // answered in the grid dialog, and its result is not checked.
    comando = "EXEC dbo.InsIdentificadores "+modo;
    getSysConexao().executaSQL(comando);
    this.sysEscopoProcessosItems.getSysRegistro().setAlterado(true);
    this.sysEscopoProcessosItems.invalidaValoresGrade();
    this.sysEscopoProcessosItems.invalidaSysRegistrosFilhos();
  }
  
  @ActionExtension
  public void insereElementosSequencial(){
    String titulo   = "Inserção Sequencial de Elementos";
    if(!(efetuaValidacaoRegistro()&&efetuaValidacoes()))return;
    String mensagem = "Informe a quantidade de elementos a serem inseridos. \n Deixe vazio ou zero para o sistema inserir todos.";
    String quantidade = CampoTextField.getTexto(titulo,mensagem);
    if(quantidade==null||quantidade.isEmpty()){ quantidade = "0"; }
    if(!isNumero(quantidade)){
      JOptionPane.showMessageDialog(this,"O dado informado para quantidade é inválido.");
      return;
    }
    mensagem = "Prefixo para os elementos a serem inseridos."; 
    String identPrefixo= CampoTextField.getTexto(titulo,mensagem);
    if(identPrefixo==null) { identPrefixo = ""; }
    mensagem = "Informe o número inicial para os elementos a serem inseridos.";
    String identInicial= CampoTextField.getTexto(titulo,mensagem);
    if(!isNumero(identInicial)){
      JOptionPane.showMessageDialog(this, "Número inicial inválido.");
      return;
    }
    mensagem = "Sufixo para os elementos a serem inseridos.";
    String identSufixo = CampoTextField.getTexto(titulo,mensagem);
    if(identSufixo==null) { identSufixo = ""; }
    String[] camposMovEstoques = new String[] {"MovEstoque_ID  INT", "MEQuant        DECIMAL(10, 5)"};
    if(!getSysConexao().criaTabelaAuxiliar("#MovEstoquesFiltrados", camposMovEstoques)){
      JOptionPane.showMessageDialog(this, "Não foi possível criar a tabela temporária #MovEstoquesFiltrados.");
      return;
    }
    String comando = "INSERT #MovEstoquesFiltrados (MovEstoque_ID, MEQuant)\n"
        +"  SELECT ME.MovEstoque_ID, -ME.MEQuant \n"
        +"    FROM MovEstoques ME WITH (NOLOCK) \n"
        +"      INNER JOIN Modelos M WITH (NOLOCK) ON ME.MEModeloID=M.Modelo_ID \n"
        +"    WHERE ME.MEProcessoID IN(?) \n"
        +"      AND ME.MERegistroID IN("+Conversion.toLista(this.cadastroNavegacaoProcessosItems.getIds())+") \n"
        +"      AND (StatusModelo & CONVERT(INT, "+ELMRASTVEL+"))=CONVERT(INT, "+ELMRASTVEL+") \n"
        +"      AND -ME.MEQuant>(SELECT ISNULL(SUM(Quant), 0) FROM dbo.GetMovElementosClc() WHERE MovEstoqueID=MovEstoque_ID) \n"
        +"      AND MEQuant<0 \n"
        +"IF @@ROWCOUNT=0 RAISERROR(60001,11,1, 'Todos os elementos já foram inseridos.')";

    // The only placeholder is ME.MEProcessoID IN(?), bound to the process record id.
    Object [] parametro = new Object[]{this.sysEscopoProcesso.getSysRegistro().getId()};
    if(!getSysConexao().executaSQL(comando,parametro)){
      return;
    }
    comando = "EXEC dbo.InsIdentsSequencial ?, ?, ?, ?";
    Object [] parametros = new Object[]{identInicial, quantidade, identPrefixo, identSufixo};
    // Unlike insereElemento, this action does not mark the item record as changed before
    // invalidating the grid.
    getSysConexao().executaSQL(comando,parametros);
    this.sysEscopoProcessosItems.invalidaValoresGrade();
    this.sysEscopoProcessosItems.invalidaSysRegistrosFilhos(); 
  }

  @ActionExtension
  public void insereElementosVirtual(){    
    if(!(efetuaValidacaoRegistro()&&efetuaValidacoes()))return;
    //Dados fixos para a identificação virtual dos elementos
    String identPrefixo = "";
    String identSufixo = "";
    String identMovID = "1";
    String identVirtual = "1";
    String identInicial = "1";
    String identQuant = "9999";
    final String[] camposMovEstoques = new String[] {"MovEstoque_ID  INT", "MEQuant        DECIMAL(10, 5)"};
    if(!getSysConexao().criaTabelaAuxiliar("#MovEstoquesFiltrados", camposMovEstoques)){
      JOptionPane.showMessageDialog(this, "Não foi possível criar a tabela temporária #MovEstoquesFiltrados.");
      return;
    }
    String comando = "SELECT ProcItemMovEstoqueOrigemID \n"
          +"  FROM ProcessosItems" + getExtensao() + "Clc \n"
          +"  WHERE ProcessosItem_ID = "+this.sysEscopoProcessosItems.getSysRegistro().getId();
    Object procItemMovEstoqueOrigemID=getSysConexao().readValorUnico(comando, null, 0);
    if(procItemMovEstoqueOrigemID==null) return;
    final Integer movEstoqueID = Integer.valueOf(procItemMovEstoqueOrigemID.toString());
    // A non-positive movement id also ends the action silently.
    if(movEstoqueID==null||movEstoqueID<=0) return;
    //Insere o anexo invertido
    comando = "INSERT #MovEstoquesFiltrados \n"
        +"  SELECT ME.MovEstoque_ID, -ME.MEQuant \n"
        +"    FROM MovEstoques ME WITH (NOLOCK) \n"
        +"      INNER JOIN Modelos M WITH (NOLOCK) ON ME.MEModeloID=M.Modelo_ID \n"
        +"    WHERE ME.MovEstoque_ID IN("+movEstoqueID+") \n"
        +"      AND (StatusModelo & CONVERT(INT, "+ELMRASTVEL+"))=CONVERT(INT, "+ELMRASTVEL+") \n"
        +"      AND -ME.MEQuant>(SELECT ISNULL(SUM(Quant), 0) FROM dbo.GetMovElementosClc() WHERE MovEstoqueID=MovEstoque_ID) \n"
        +"      AND MEQuant<0 \n"
        +"IF @@ROWCOUNT=0 RAISERROR(60001,11,1, 'Todos os elementos já foram inseridos.')";
    if(!getSysConexao().executaSQL(comando)){
      return;
    }
    // Gives a value only for rows whose CFACFOPID is 35: the process's ProcNumNota is left-padded
    // with zeros and cut to its last six characters, so 123 becomes "000123"; any other CFOP gives
    // NULL.
    comando = "SELECT CASE WHEN CFACFOPID=35 THEN (SELECT RIGHT('000000'+CONVERT(VARCHAR(20),ProcNumNota),6) FROM Processos00035 WHERE ProcessoID=P.Processo_ID) END \n"
        + "  FROM MovEstoques ME WITH (NOLOCK) \n"
        + "    INNER JOIN #MovEstoquesFiltrados MEF WITH (NOLOCK) ON ME.MovEstoque_ID=MEF.MovEstoque_ID \n"
        + "    INNER JOIN Processos P WITH (NOLOCK) ON ME.MEProcessoID=P.Processo_ID \n"
        + "    INNER JOIN CFOPsFases CFA WITH (NOLOCK) ON P.ProcCFOPsFaseID=CFA.CFOPsFase_ID";
    final Object numNota = getSysConexao().readValorUnico(comando, null, 0);
    identPrefixo = numNota == null ? "" : String.valueOf(numNota);
    // With note 123 the prefix becomes "NF000123"; with no value it stays empty.
    if(!identPrefixo.isEmpty()) identPrefixo = "NF" + identPrefixo;
    comando = "EXEC dbo.InsIdentsSequencial ?, ?, ?, ?, ?, ?";
    // Order matches the six placeholders: start, quantity, prefix, suffix, then the two fixed
    // values.
    Object [] parametros = new Object[]{identInicial, identQuant, identPrefixo, identSufixo, identVirtual, identMovID};
    getSysConexao().executaSQL(comando,parametros);
    this.sysEscopoProcessosItems.invalidaValoresGrade();
    this.sysEscopoProcessosItems.invalidaSysRegistrosFilhos(); 
  }
  
  @ActionExtension
  public void excluiElemento(){
    if(!(efetuaValidacoes()))return;
    final Integer [] elementosIds = this.cadastroNavegacaoMovpElementos.getIds();
    if(elementosIds==null||elementosIds.length==0){
      JOptionPane.showMessageDialog(this, "Nenhum elemento selecionado.","Identificação de Elementos", JOptionPane.WARNING_MESSAGE);
      return;
    }
    // A static local cursor walks the chosen elements ordered by origin movement and calls
    // MovElementoDel for each. The first non-zero or null return code ends the batch with RETURN,
    // and the batch opens no transaction of its own.
    final String comando = 
          "DECLARE @Erro          INT \n"
        + "DECLARE @MovElementoID INT \n"
        + "DECLARE @MovEstoqueID  INT \n"
        + "SET NOCOUNT ON \n"
        + "  DECLARE MovElementos CURSOR LOCAL STATIC FOR \n"
        + "    SELECT MovpElemento_ID, METpMovEstoqueOrigemID \n"
        + "      FROM MovpElementos"+ this.getExtensao() + "Clc WITH (NOLOCK) \n"
        + "      WHERE MovpElemento_ID IN("+Conversion.toLista(elementosIds) + ") \n"
        + "      ORDER BY METpMovEstoqueOrigemID \n"
        + "  OPEN MovElementos \n"
        + "  FETCH NEXT FROM MovElementos INTO @MovElementoID, @MovEstoqueID \n"
        + "  WHILE @@FETCH_STATUS=0 \n"
        + "    BEGIN \n"
        + "    EXEC @Erro=dbo.MovElementoDel @MovEstoqueID, @MovElementoID \n"
        + "    IF @Erro<>0 OR @Erro IS NULL BEGIN RETURN END \n"
        + "    FETCH NEXT FROM MovElementos INTO @MovElementoID, @MovEstoqueID \n"
        + "    END \n"
        + "  CLOSE MovElementos \n"
        + "  DEALLOCATE MovElementos";
    if(!getSysConexao().executaSQL(comando)){
      JOptionPane.showMessageDialog(this, "Erro ao Excluir os Elementos.","Identificação de Elementos", JOptionPane.WARNING_MESSAGE);
      return;
    }
    // Only a successful batch reloads the elements grid.
    refresh();
    return;
  }
  
  @ActionExtension
  public void refresh(){
    // Invalidates the elements escopo's records and grid values before revalidating, so the grid
    // re-reads them; the items escopo is not touched.
    this.sysEscopoMovpElementos.invalidaSysRegistros();
    this.sysEscopoMovpElementos.invalidaValoresGrade();
    this.sysEscopoMovpElementos.revalidaSysRegistros();
  }
  
  @ActionExtension
  public void salvaProcesso(){
    // The toolbar follows through sysEscopoChanged when the items escopo reports PROCESS_SAVED.
    this.sysEscopoProcesso.salvaProcesso();
  }
  
  @ActionExtension
  public void carregaProcesso(){
    // The toolbar follows through sysEscopoChanged when the items escopo reports PROCESS_LOADED.
    this.sysEscopoProcesso.carregaProcesso();
  }

  @ActionExtension
  public void descarregaProcesso(){
    // The toolbar follows through sysEscopoChanged when the items escopo reports PROCESS_RELEASED.
    this.sysEscopoProcesso.descarregaProcesso();
  }
  
  private void criaGridElementosTemps(){
    // Reads every column of the session table #ElementosTemps ordered by ElementosTemp_ID, so it
    // must run on the connection that filled that table.
    SysEscopo sysEscopoElementosTemps = new SysEscopo("ElementosTemps", "ElementosTemps", "", "*", "#ElementosTemps", "0=0", "ElementosTemp_ID");
    CadastroNavegacaoGrade cadastroNavegacaoGrade = new CadastroNavegacaoGrade(sysEscopoElementosTemps);
    cadastroNavegacaoGrade.setPreferredSize(new Dimension(500,500));
    Object[] message = new Object[2];
    message[0]="Não há elementos na quantidade solicitada para o(s) modelo(s) abaixo.";
    message[1]=cadastroNavegacaoGrade;
    JOptionPane option = new JOptionPane(message,JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION);
    JDialog dialog = option.createDialog("Elementos Sem quantidade.");
    // The dialog is modal, so this call blocks until the user closes it; the answer read
    // afterwards does not change what the caller does next.
    dialog.setVisible(true);
    dialog.dispose();
    if(option.getValue()==null)return;
  }
  
  public boolean posicionaMovEstoque(final String ident){
    // Matches the identification with LIKE, so % or _ in the typed text act as SQL wildcards. Each
    // matching element row yields an id, so the same item can appear more than once.
    String query = "SELECT PIX.ProcessosItem_ID AS ItemID \n"
        +"  FROM ProcessosItems" + this.getExtensao() + " PIX WITH(NOLOCK) \n"
        +"    INNER JOIN Elementos ET WITH(NOLOCK) ON PIX.ProcItemModeloID = ET.ETModeloID \n"
        +"    INNER JOIN ElementosIdents ETI WITH(NOLOCK) ON ET.Elemento_ID = ETI.ETIElementoID \n"
        +"  WHERE PIX.ProcItemProcessoID=? \n"
        +"    AND ETI.ETIIdentificacao LIKE ?";
  
    ArrayList<Integer> processosItemIds = getSysConexao().readColunaUnicaToArrayList (query, new Object [] {getProcessoId(), ident});
    if(processosItemIds==null||processosItemIds.isEmpty()) return false;
    Integer processosItemId = null;
    // A single row selects its item directly; two or more rows, even of the same item, open the
    // combo.
    if(processosItemIds.size()==1){
      processosItemId = processosItemIds.get(0);
      if(processosItemId==null) return false;
    }else{
      final String  priKey     = "ProcessosItem_ID";
      final String campo = "M.EAN13 + ' - ' + M.Modelo";
      final String  from      = "ProcessosItems" + this.getExtensao() + " PIX WITH(NOLOCK) "
          +" INNER JOIN Elementos ET WITH(NOLOCK) ON PIX.ProcItemModeloID = ET.ETModeloID "
          +" INNER JOIN ElementosIdents ETI WITH(NOLOCK) ON ET.Elemento_ID = ETI.ETIElementoID "
          +" INNER JOIN Modelos M WITH(NOLOCK) ON PIX.ProcItemModeloID = M.Modelo_ID ";
      // The combo condition compares identification with =, doubling single quotes so a value like
      // O'B stays inside the SQL string literal.
      final String where     = "ProcItemProcessoID = "+ getProcessoId()
          +" AND ETIIdentificacao = '"+ident.replace("'", "''")+"'";
      processosItemId = CampoCombo.getId(getSysConexao(), this, priKey, campo, from, "Seleção Ambigua", "Escolha o modelo que está sendo selecionado.", where, null);
    }
    // A cancelled combo or a zero id leaves the selection unchanged and returns false.
    if(processosItemId==null||processosItemId==0) return false;
    this.sysEscopoProcessosItems.selectSysRegistroId(processosItemId);
    return true;
  }
  
  private boolean isNumero(final String valor){
    // Accepts only one or more ASCII digits with no sign or length limit: "12" passes, while "",
    // "-1" and "1.5" fail.
    return valor != null && Pattern.matches("[0-9]+",valor);
  }
  
  /**
   * Teste do painel
   */
  @TestMethod("Testa o painel de Rastreabilidade do processo 7162.")
  public static void testaCadastroRastreabilidade(){
    // Opens the panel for a fixed process id through the test harness.
    CadastroRastreabilidade cadastroRastreabilidade = new CadastroRastreabilidade(7162);
    cadastroRastreabilidade.showPanel();
  }

  
}
