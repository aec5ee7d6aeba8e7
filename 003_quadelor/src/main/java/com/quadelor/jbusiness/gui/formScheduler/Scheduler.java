/*
 * Builds a Swing scheduling panel: a time grid (body plus column and row headers in one scroll
 * pane) sits beside a legend list, and one SchedulerModel feeds all of them. Setting the model
 * registers this panel and each sub-view as listeners, so model events reach them; the panel
 * itself reacts to time-scale and line-step changes by rescaling the scroll bars. implantaTarefas
 * must run after a model is set, because it reads the model's connection and shares a parameter
 * map with the task menus it builds. Closing detaches components and cancels the timer, while
 * externalization writes and then reads the model followed by the north component. Three static
 * demos feed it from in-memory rows and from database scopes with item savers.
 */
package com.quadelor.jbusiness.gui.formScheduler;

import com.quadelor.Conexao;
import com.quadelor.ISelectable;
import com.quadelor.Nulls;
import com.quadelor.TestMethod;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.WorkplaceTabbedPane;
import com.quadelor.jbusiness.gui.components.CampoCombo;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysTarefa;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.escopo.SysEscopo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

public class Scheduler extends Panel implements SchedulerListener
{
  private static final long serialVersionUID = 1L;

  /**
   * Shared with the actions through Acoes.setupParametro and with every task menu built in
   * implantaTarefas; it is filled there and emptied when the panel closes.
   */
  protected final Map<String, Object> parametros = new HashMap<String, Object>();

  protected final JToolBar jToolBar = new JToolBar();
  /**
   * Created during field initialization, so its thread takes whatever getName returns at that
   * moment, which is the fallback from the override below when no name is set. It is handed to
   * every task menu and cancelled on close.
   */
  protected final Timer timer = new Timer(getName());

  /**
   * Each sub-view gets this panel at construction but is only wired to a model later, in
   * setSchedulerModel.
   */
  protected final SchedulerBody schedulerBody = new SchedulerBody(this);
  protected final SchedulerHeaderCol schedulerHeaderCol = new SchedulerHeaderCol(this);
  protected final SchedulerHeaderRow schedulerHeaderRow = new SchedulerHeaderRow(this);
  protected final SchedulerLegendas schedulerLegendas = new SchedulerLegendas(this);

  protected final JSplitPane jSplitPaneScheduler = new JSplitPane();
  protected final JScrollPane jScrollPaneScheduler = new JScrollPane();
  protected final JScrollPane jScrollPaneLegendas = new JScrollPane();

  /**
   * Stays null after the no-argument constructor until setSchedulerModel runs; the scroll-bar
   * helpers and implantaTarefas dereference it without a check.
   */
  protected SchedulerModel<?> schedulerModel;

  /**
   * Encontra o Scheduler com este SchedulerModel entre as abas dos componentes </br>
   * WorkplaceTabbedPane.
   * 
   * @param schedulerModel
   * @return O Scheduler encontrado ou null.
   */
  public static Scheduler findScheduler(SchedulerModel<?> schedulerModel)
  {
    Set<WorkplaceTabbedPane> workplaceTabbedPanes = WorkplaceTabbedPane.getWorkplaceTabbedPanes();
    for(WorkplaceTabbedPane workplaceTabbedPane : workplaceTabbedPanes)
    {
      for(int tabIndex = 0; tabIndex<workplaceTabbedPane.getTabCount(); tabIndex++)
      {
        Component component = workplaceTabbedPane.getComponentAt(tabIndex);
        if(component instanceof Scheduler)
        {
          Scheduler scheduler = (Scheduler)component;
          // Models are matched by identity, so an equal but distinct instance does not match; only
          // components placed directly as tabs are checked, the first match wins, and null is
          // returned when nothing matches.
          if(scheduler.getSchedulerModel() == schedulerModel)
          {
            return scheduler;
          }
        }
      }
    }
    return null;
  }

  public Scheduler()
  {
    initComponents();
    initAcoes();
  }

  public Scheduler(SysEscopo sysEscopo)
  {
    // Delegating first means components and actions exist before any model is attached; a null
    // scope is rejected before a model is created.
    this();
    if(sysEscopo == null)
    {
      throw new HeadlessException("É obrigatório informar o parâmetro sysEscopo!");
    }
    SchedulerModel<?> schedulerModel = new SchedulerModel(sysEscopo);
    setSchedulerModel(schedulerModel);
  }

  public Scheduler(LinkedList<Object[]> dados)
  {
    this();
    if(dados == null)
    {
      throw new HeadlessException("É obrigatório informar o parâmetro dados!");
    }
    // Each Object[] is one scheduled item; teste1 uses the order id, line name, start, end, type
    // name and description, the same order as the columns selected in teste2.
    SchedulerModel<Object[]> schedulerModel = new SchedulerModel(dados);
    setSchedulerModel(schedulerModel);
  }

  /**
   * @return O modelo com os dados do scheduler;
   */
  public SchedulerModel<?> getSchedulerModel()
  {
    return schedulerModel;
  }

  /**
   * Define o modelo do scheduler.
   * 
   * @param schedulerModel
   */
  public void setSchedulerModel(SchedulerModel<?> schedulerModel)
  {
    // The argument must be non-null, since listeners are added to it directly. Both scroll
    // increments are recomputed here because schedulerChanged only handles later scale and step
    // changes.
    this.schedulerModel = schedulerModel;
    schedulerModel.addSchedulerListener(this);
    schedulerModel.addSchedulerListener(schedulerBody);
    schedulerModel.addSchedulerListener(schedulerHeaderCol);
    resetHorizontalScrollBarUnitIncrement();
    schedulerModel.addSchedulerListener(schedulerHeaderRow);
    resetVerticalScrollBarUnitIncrement();

    // The legend's own model is registered as a listener so legend contents follow the scheduler
    // model; the cast fails if the legend was given another model type.
    SchedulerLegendas.LegendasModel legendasModel = (SchedulerLegendas.LegendasModel)schedulerLegendas.getModel();
    schedulerModel.addSchedulerListener(legendasModel);
    schedulerLegendas.repaint();

    repaint();
  }

  /**
   * Define o responsável pela atualização dos dados modificados pelo usuário.
   * 
   * @param schedulerItemSaver
   */
  public void setSchedulerItemSaver(SchedulerItemSaver schedulerItemSaver)
  {
    SchedulerModel<?> schedulerModel = getSchedulerModel();
    // Without a model there is nowhere to keep the saver, so the call is silently ignored; set the
    // model first.
    if(schedulerModel == null)
    {
      return;
    }
    schedulerModel.setSchedulerItemSaver(schedulerItemSaver);
  }

  /**
   * Define o componente para o cabeçalho do scheduler.
   * 
   * @param component
   */
  public void setNorthComponent(Component component)
  {
    // BorderLayout holds one component per region, so a new north component replaces the previous
    // one.
    add(component, BorderLayout.NORTH);
  }

  /**
   * @return Um componente que representa o cabeçalho do scheduler;
   */
  public Component getNorthComponent()
  {
    // Works only while the layout is the BorderLayout installed by initComponents; returns null
    // when the north region is empty.
    BorderLayout borderLayout = (BorderLayout)getLayout();
    return borderLayout.getLayoutComponent(BorderLayout.NORTH);
  }

  public JToolBar getjToolBar()
  {
    return jToolBar;
  }

  /**
   * @return Um componente que representa o corpo do scheduler;
   */
  public SchedulerBody getSchedulerBody()
  {
    return schedulerBody;
  }

  /**
   * @return Um componente que representa o cabeçalho horizontal do scheduler;
   */
  public SchedulerHeaderCol getSchedulerHeaderCol()
  {
    return schedulerHeaderCol;
  }

  /**
   * @return Um componente que representa o cabeçalho vertical do scheduler;
   */
  public SchedulerHeaderRow getSchedulerHeaderRow()
  {
    return schedulerHeaderRow;
  }

  /**
   * @return Um componente que representa as legendas do scheduler;
   */
  public SchedulerLegendas getSchedulerLegendas()
  {
    return schedulerLegendas;
  }

  @Override
  public String getName()
  {
    // getName therefore never returns null, which the timer name relies on.
    if(super.getName() != null)
    {
      return super.getName();
    }
    return "Scheduler";
  }

  @Override
  public void initComponents()
  {
    setLayout(new BorderLayout());

    // Actions are stacked vertically because the toolbar is placed on the west edge below; it
    // cannot be dragged out.
    jToolBar.setLayout(new BoxLayout(jToolBar, BoxLayout.Y_AXIS));
    jToolBar.setAlignmentX(Component.CENTER_ALIGNMENT);
    jToolBar.setFloatable(false);
    jToolBar.setBackground(Color.BLACK);
    Acoes.setIconSize(jToolBar, 16);
    Acoes.setInsets(jToolBar, new Insets(0, 0, 0, 0));

    // Mouse presses and motion on the legend go to the body, so the body's mouse handling also
    // sees legend events.
    schedulerLegendas.addMouseListener(schedulerBody);
    schedulerLegendas.addMouseMotionListener(schedulerBody);

    jScrollPaneLegendas.setBorder(new EmptyBorder(6, 6, 6, 6));

    // The legend scrolls only vertically, and the always-shown bar keeps its viewport width fixed
    // as entries grow.
    jScrollPaneLegendas.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    jScrollPaneLegendas.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    jScrollPaneLegendas.setViewportView(schedulerLegendas);

    // The column header follows the body horizontally and the row header follows it vertically,
    // keeping time and line labels aligned with the grid.
    jScrollPaneScheduler.setViewportView(schedulerBody);
    jScrollPaneScheduler.setColumnHeaderView(schedulerHeaderCol);
    jScrollPaneScheduler.setRowHeaderView(schedulerHeaderRow);

    jSplitPaneScheduler.setLeftComponent(jScrollPaneScheduler);
    jSplitPaneScheduler.setRightComponent(jScrollPaneLegendas);

    add(jSplitPaneScheduler, BorderLayout.CENTER);
    add(jToolBar, BorderLayout.WEST);

    /*
     * Posiciona o divisor entre o corpo do scheduler e a legenda depois que o
     * layout estiver pronto.
     */
    jSplitPaneScheduler.addComponentListener(new ComponentAdapter()
    {

      @Override
      public void componentResized(ComponentEvent componentEvent)
      {
        // Only once the split pane has a size does setDividerLocation(double) take effect.
        jSplitPaneScheduler.removeComponentListener(this);
        // Gives 80% of the split width to the grid; for a 1000-pixel split the divider lands near
        // 800.
        jSplitPaneScheduler.setDividerLocation(0.8);
      }
    });
  }

  @Override
  protected void initAcoes()
  {
    Acoes.setupAcao(this);
  }

  /**
   * Coloca as tarefas nos menus do scheduler.
   * 
   * @param prefixo
   *          Prefixo para definir quais as tarefas do menu, é lido do prefixo.Body, prefixo.Item, prefixo.HeaderCol,
   *          prefixo.HeaderRow e prefixo.Legendas.
   */
  public void implantaTarefas(String prefixo)
  {
    // Values are taken at call time, so a model set after this call is not seen by the menus; the
    // two pressed-item keys start as null placeholders.
    parametros.put("scheduler", this);
    parametros.put("schedulerModel", schedulerModel);

    parametros.put("schedulerItemPressed", null);
    parametros.put("schedulerLegendaPressed", null);
    Acoes.setupParametro(this, parametros);
    // Throws if no model is set. Each of the five menus is read from the task table under the
    // prefix plus a fixed suffix, e.g. prefix Teste reads Teste.Body into the body popup, and all
    // share the toolbar, timer and parameter map.
    SysConexao sysConexao = schedulerModel.getSysConexao();
    SysTarefa.montaMenuObjeto(sysConexao, prefixo+".Body", schedulerBody.getJPopupMenuBody(), jToolBar, null, timer, parametros);
    SysTarefa.montaMenuObjeto(sysConexao, prefixo+".Item", schedulerBody.getJPopupMenuItem(), jToolBar, null, timer, parametros);
    SysTarefa.montaMenuObjeto(sysConexao, prefixo+".HeaderCol", schedulerHeaderCol.getJPopupMenuHeaderCol(), jToolBar, null, timer, parametros);
    SysTarefa.montaMenuObjeto(sysConexao, prefixo+".HeaderRow", schedulerHeaderRow.getJPopupMenuHeaderRow(), jToolBar, null, timer, parametros);
    SysTarefa.montaMenuObjeto(sysConexao, prefixo+".Legendas", schedulerLegendas.getJPopupMenuLegendas(), jToolBar, null, timer, parametros);
  }

  /**
   * Trata em caso de mudança nas propriedades do componente.
   */
  @Override
  public boolean schedulerChanged(SchedulerEvent schedulerEvent)
  {
    SchedulerEventType schedulerEventType = schedulerEvent.getSchedulerEventType();
    if(schedulerEventType == SchedulerEventType.TIMESCALE_CHANGED)
    {
      /*
       * Mantém a posição do scroll em relação à nova escala.
       */
      JScrollBar jScrollBar = jScrollPaneScheduler.getHorizontalScrollBar();
      // Held as long so the product with the old scale cannot overflow int before the division.
      // Position scales inversely with timeScale: value 1000 going from 60000 to 120000 becomes
      // 1000*60000/120000 = 500, keeping the same instant at the left edge.
      long xValue = jScrollBar.getValue();
      Integer oldTimeScale = (Integer)schedulerEvent.oldValor;
      Integer newTimeScale = (Integer)schedulerEvent.newValor;
      jScrollBar.setValue((int)((xValue*oldTimeScale)/newTimeScale));

      resetHorizontalScrollBarUnitIncrement();
    }
    else if(schedulerEventType == SchedulerEventType.LINESTEP_CHANGED)
    {
      JScrollBar jScrollBar = jScrollPaneScheduler.getVerticalScrollBar();
      long yValue = jScrollBar.getValue(); // Guarda o seu valor antigo
      Integer oldLinePositionStep = (Integer)schedulerEvent.oldValor;
      Integer newLinePositionStep = (Integer)schedulerEvent.newValor;
      // Here position grows with the step, the reverse of the time case: value 100 with the step
      // going from 20 to 40 becomes 100*40/20 = 200, keeping the same line at the top. An old step
      // of 0 would throw ArithmeticException.
      jScrollBar.setValue((int)((yValue*newLinePositionStep)/oldLinePositionStep)); // Converte e atualiza

      resetVerticalScrollBarUnitIncrement();
    }
    return true; // Deixa repassar os eventos para todo mundo
  }

  /**
   * Recalcula a quantidade de unidade para incremento (setUnitIncrement) para a barra de rolagem horizontal. É
   * recalculado quando o modelo é definido e toda vez que o timeScale muda.
   */
  public void resetHorizontalScrollBarUnitIncrement()
  {
    // Measures one increment as a duration by adding it to the epoch: field Calendar.HOUR with tax
    // 1 gives 3,600,000 ms, which at a timeScale of 720000 ms per scroll unit gives an increment
    // of 5.
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(0);
    SchedulerModel<?> schedulerModel = getSchedulerModel();
    int incrementField = schedulerModel.getIncrementField();
    int incrementTax = schedulerModel.getIncrementTax();
    if(incrementField<0)
    {
      return; // Campo de incremento ainda não definido
    }
    calendar.add(incrementField, incrementTax);
    // A timeScale of 0 throws ArithmeticException, and a span shorter than one timeScale truncates
    // to an increment of 0.
    int unitIncrement = (int)(calendar.getTimeInMillis()/getSchedulerModel().getTimeScale());
    jScrollPaneScheduler.getHorizontalScrollBar().setUnitIncrement(unitIncrement);
  }

  /**
   * Recalcula a quantidade de unidades para incremento (setUnitIncrement) para barra de rolagem vertical. É
   * recalculado toda vez que a propriedade linePositionStep mudar.
   */
  public void resetVerticalScrollBarUnitIncrement()
  {
    // Each arrow click moves the view by exactly the model's line step.
    jScrollPaneScheduler.getVerticalScrollBar().setUnitIncrement(schedulerModel.getLinePositionStep());
  }

  @Override
  public void wasRequestClose(ISelectable iSelectable)
  {
    // Teardown follows the superclass handling; once the timer is cancelled it accepts no new
    // tasks, so the panel cannot be reused after closing.
    super.wasRequestClose(iSelectable);
    removeAll();
    parametros.clear();
    jToolBar.removeAll();
    timer.cancel();
    schedulerBody.removeAll();
    schedulerHeaderCol.removeAll();
    schedulerHeaderRow.removeAll();
    schedulerLegendas.removeAll();

    jSplitPaneScheduler.removeAll();
    jScrollPaneScheduler.removeAll();
    jScrollPaneLegendas.removeAll();
  }

  /**
   * Salva o objeto para um fluxo de saída.
   * 
   * @param out
   *          Destinação para a gravação.
   * @exception IOException
   *              gerado devido as dependencias internas ou de classes filhas.
   * 
   */
  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    super.writeExternal(out);
    // The model is written before the north component and readExternal reads them in that order;
    // this method writes no toolbar, menu or parameter state.
    out.writeObject(schedulerModel);
    out.writeObject(getNorthComponent());
  }

  /**
   * Recupera a classe a partir do fluxo de entrada.
   * 
   * @param in
   *          Origem dos dados para recuperação
   * @throws IOException
   *           gerado devido as dependencias internas ou de classes filhas.
   */
  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    // setSchedulerModel re-registers every listener on the read model, but task menus are not
    // rebuilt here; implantaTarefas has to be called again.
    SchedulerModel<?> schedulerModel = (SchedulerModel<?>)in.readObject();
    setSchedulerModel(schedulerModel);
    Component northComponent = (Component)in.readObject();
    setNorthComponent(northComponent);
  }

  @TestMethod("Apresenta um painel Scheduler com alguns agendamentos estáticos.")
  public static void teste1()
  {
    // Four in-memory items over three lines, each row holding id, line name, start, end, type name
    // and description.
    LinkedList<Object[]> dados = new LinkedList<Object[]>();
    dados.add(new Object[]{1, "Recurso 01", new java.util.Date("2011/01/01 8:00"), new java.util.Date("2011/01/01 8:30"), "Operação 01", "Fulano"});
    dados.add(new Object[]{2, "Recurso 01", new java.util.Date("2011/01/01 10:00"), new java.util.Date("2011/01/01 10:30"), "Operação 02", "Beltrano"});
    dados.add(new Object[]{3, "Recurso 03", new java.util.Date("2011/01/01 9:00"), new java.util.Date("2011/01/01 10:00"), "Operação 01", "Sicrano"});
    dados.add(new Object[]{4, "Recurso 02", new java.util.Date("2011/01/01 11:00"), new java.util.Date("2011/01/01 11:20"), "Operação 03", "Mengano"});
    Scheduler scheduler = new Scheduler(dados);
    // Moves the model's maximum end date past the latest item end.
    scheduler.getSchedulerModel().setMaxDataEnd(new java.util.Date("2011/01/01 22:00"));
    scheduler.showPanel();
  }

  public static void teste2()
  {
    // The scope is built from raw SELECT, FROM and WHERE fragments, where 0=0 takes every row; the
    // six columns keep the row order used in teste1.
    SysConexao sysConexao = SysConexao.getSysConexao();
    String tabela = "FLAgendamentos";
    String titulo = "Agendamentos";
    String select = "FLAgendamento_ID, FLVendedor, FLADataInicio, FLADataFinal, FLMModelo, FLCliente";
    String from = "FLAgendamentos \n  LEFT JOIN FLVendedors ON FLAVendedorID=FLVendedor_ID \n"+
    "  LEFT JOIN FLModelos ON FLAModeloID=FLModelo_ID \n  LEFT JOIN FLClientes ON FLAClienteID=FLCliente_ID";
    String where = "0=0";
    Object[] parametros = null;
    String orderBy = "";
    SysEscopo sysEscopo = new SysEscopo(sysConexao, tabela, titulo, null, select, from, where, parametros, orderBy);
    final Scheduler scheduler = new Scheduler(sysEscopo);
    SchedulerItemSaver schedulerItemSaver = new SchedulerItemSaver()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public boolean saveSchedulerItem(SchedulerModel<?> schedulerModel, SchedulerItem schedulerItem)
      {
        String titulo = "Salvamento de Item";
        SysConexao sysConexao = schedulerModel.getSysConexao();
        // An id of 0 marks an item not yet stored. The insert resolves line, type and description
        // names to their foreign keys and returns the new identity so it can be kept on the item.
        if(schedulerItem.getId() == 0)
        {
          String comando = 
              "DECLARE @VendedorID INT \n"+
              "DECLARE @ModeloID INT \n"+
              "DECLARE @ClienteID INT \n"+
              "SELECT @VendedorID=FLVendedor_ID FROM FLVendedors WITH(NOLOCK) WHERE FLVendedor=? \n"+
              "SELECT @ModeloID=FLModelo_ID FROM FLModelos WITH(NOLOCK) WHERE FLMModelo=? \n"+
              "SELECT @ClienteID=FLCliente_ID FROM FLClientes WITH(NOLOCK) WHERE FLCliente=? \n"+
              "INSERT INTO FLAgendamentos(FLAVendedorID, FLADataInicio, FLADataFinal, FLAModeloID, FLAClienteID) \n  VALUES(@VendedorID, ?, ?, @ModeloID, @ClienteID) \n"+
              "IF @@ROWCOUNT>0 SELECT CONVERT(INT, SCOPE_IDENTITY())";
          // Order must match the placeholders: line name, type name, description, then start and
          // end converted from milliseconds to Date.
          Object[] parametros = new Object[]{
              Nulls.isNull(schedulerItem.getSchedulerLinhaId(), String.class), Nulls.isNull(schedulerItem.getNomeTipo(), String.class),
              Nulls.isNull(schedulerItem.getDescricao(), String.class), new java.util.Date(schedulerItem.getDataBeg()), new java.util.Date(schedulerItem.getDataEnd())};
          Object id = sysConexao.readValorUnico(comando, parametros, 0);
          // Conexao.ERRO is the failure sentinel compared by identity; on failure the item keeps
          // id 0 and false is returned.
          if(id == Conexao.ERRO)
          {
            JOptionPane.showMessageDialog(scheduler, "Não foi possível inserir o item agendado no banco de dados!", titulo, JOptionPane.ERROR_MESSAGE);
            return false;
          }
          JOptionPane.showMessageDialog(scheduler, "O item agendado foi enserido com sucesso no banco de dados!", titulo, JOptionPane.INFORMATION_MESSAGE);
          // With a non-zero id, the next save of this item takes the update branch.
          schedulerItem.setId(id); // Atualizando o ID
          return true;
        }
        else
        {
          String comando =
              "DECLARE @VendedorID INT \n"+
              "DECLARE @ModeloID INT \n"+
              "DECLARE @ClienteID INT \n"+
              "SELECT @VendedorID=FLVendedor_ID FROM FLVendedors WHERE FLVendedor=? \n"+
              "SELECT @ModeloID=FLModelo_ID FROM FLModelos WHERE FLMModelo=? \n"+
              "SELECT @ClienteID=FLCliente_ID FROM FLClientes WHERE FLCliente=? \n"+
              "UPDATE FLAgendamentos SET FLAVendedorID=@VendedorID, FLADataInicio=?, FLADataFinal=?, FLAModeloID=@ModeloID, FLAClienteID=@ClienteID \n"+
              "  FROM FLAgendamentos WHERE FLAgendamento_ID=?";
          // Same order as the insert, plus the item id last for the WHERE clause.
          Object[] parametros = new Object[]{
              Nulls.isNull(schedulerItem.getSchedulerLinhaId(), String.class), Nulls.isNull(schedulerItem.getNomeTipo(), String.class),
              Nulls.isNull(schedulerItem.getDescricao(), String.class), new java.util.Date(schedulerItem.getDataBeg()),
              new java.util.Date(schedulerItem.getDataEnd()), schedulerItem.getId()};
          if(!sysConexao.executaSQL(comando, parametros))
          {
            JOptionPane.showMessageDialog(scheduler, "Não foi possível alterar o item agendado no banco de dados!", "Salvamento de Item", JOptionPane.ERROR_MESSAGE);
            return false;
          }
        }
        // Only the update path reaches this point; the insert path returns with its own message.
        JOptionPane.showMessageDialog(scheduler, "Item alterado com sucesso!", titulo, JOptionPane.INFORMATION_MESSAGE);
        return true;
      }

    };
    scheduler.setSchedulerItemSaver(schedulerItemSaver);
    // A 20-point legend font is paired with a legend row height of 20, set directly on the field.
    Font legendasFont = scheduler.getSchedulerLegendas().getFont();
    legendasFont = legendasFont.deriveFont(20f);
    scheduler.getSchedulerLegendas().setFont(legendasFont);
    scheduler.getSchedulerLegendas().legendaHeight = 20;
    SchedulerModel<?> schedulerModel = scheduler.getSchedulerModel();
    // Lines come from salespeople names, skipping nulls, and types from model names.
    ArrayList<Object> linhas = sysConexao.readColunaUnicaToArrayList("SELECT FLVendedor FROM FLVendedors WHERE FLVendedor IS NOT NULL", null);
    schedulerModel.setLinhas(linhas);
    ArrayList<String> tipos = sysConexao.readColunaUnicaToArrayList("SELECT FLMModelo FROM FLModelos", null);
    schedulerModel.setTipos(tipos);
    // Adding at NORTH directly has the same effect as setNorthComponent.
    scheduler.add(new JLabel("Teste XXXXXX"), BorderLayout.NORTH);
    // Called after the model exists, since it reads the model's connection; menus load under the
    // prefix Teste.
    scheduler.implantaTarefas("Teste");
    // Enabled last, once the saver, lines and types are in place.
    schedulerModel.setAutoSave(true);
    scheduler.showPanel();
  }

  public static void teste3()
  {
    SysConexao sysConexao = SysConexao.getSysConexao();
    String tabela = "MensAssuntos";
    String titulo = "Assuntos";
    // The description column is built in SQL: id, a dash and the first 30 characters of the
    // subject, a line break, then progress as a percentage and the estimated effort, or ?? when it
    // is missing.
    String select = "MensAssunto_ID, Usuario, MSADataInicialPrev, MSADataFinalPrev, Projeto, \n CONVERT(VARCHAR, MensAssunto_ID) + ' - ' + LEFT(MensagemAssunto, 30) + CHAR(10) + CONVERT(VARCHAR, ISNULL(MSAAndamento, 0)) + '% * ' + ISNULL(CONVERT(VARCHAR, MSAEsforcoPrev), '??') Descricao";
    String from = "MensAssuntos \n  LEFT JOIN Usuarios ON MSAResponsavelID=Usuario_ID \n"+
    "  LEFT JOIN Projetos ON MSAProjetoID=Projeto_ID";
    // Keeps only rows with a project, both planned dates and MSAAgrupador equal to 0.
    String where = "MSAProjetoID IS NOT NULL \nAND MSADataInicialPrev IS NOT NULL \nAND MSADataFinalPrev IS NOT NULL \nAND MSAAgrupador=0";
    Object[] parametros = null;
    String orderBy = "";
    SysEscopo sysEscopo = new SysEscopo(sysConexao, tabela, titulo, null, select, from, where, parametros, orderBy);
    final Scheduler scheduler = new Scheduler(sysEscopo);
    SchedulerItemSaver schedulerItemSaver = new SchedulerItemSaver()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public boolean saveSchedulerItem(SchedulerModel<?> schedulerModel, SchedulerItem schedulerItem)
      {
        // Unchanged items count as saved without touching the database.
        if(!schedulerItem.isAlterado())
        {
          return true;
        }
        SysConexao sysConexao = schedulerModel.getSysConexao();
        // The panel is found through the open tabs so dialogs are parented to it; with no match
        // the parent is null and JOptionPane falls back to a default frame. This local shadows the
        // outer scheduler.
        Scheduler scheduler = Scheduler.findScheduler(schedulerModel);
        String titulo = "Salvamento de Item";
        // A new item cannot create a subject; it must be linked to an existing one of the same
        // project that still has no planned dates, chosen by the user. A missing project name, an
        // unknown project or a cancelled choice each return false and leave the item unsaved.
        if(schedulerItem.getId() == 0)
        {
          String nomeProjeto = schedulerItem.nomeTipo;
          if(nomeProjeto == null)
          {
            return false;
          }
          Object projetoId = sysConexao.readValorUnico("SELECT Projeto_ID FROM Projetos WHERE Projeto=?", new Object[]{nomeProjeto}, 0);
          if(projetoId == null)
          {
            return false;
          }
          String mensagem = "O item que está sendo salvo ainda não foi vinculado, escolha uma vinculação na lista abaixo.";
          String where = "MSAProjetoID="+projetoId+" AND MSADataInicialPrev IS NULL AND MSADataFinalPrev IS NULL";
          Integer id = CampoCombo.getId(sysConexao, (Component)scheduler, "MensAssunto_ID", "MensagemAssunto", "MensAssuntos", titulo, mensagem, where, null);
          if(id == null)
          {
            return false; // Não foi vinculado
          }
          schedulerItem.setId(id);
          // Atualiza a descrição, pois pode ser alterada na hora da junção:
          String descricao = (String)sysConexao.readValorUnico("SELECT MensagemAssunto FROM MensAssuntos WHERE MensAssunto_ID=?", new Object[]{id}, 0);
          schedulerItem.setDescricao(descricao);
        }
        // New and existing items both end here, updating only the responsible user and the planned
        // dates of the subject with the item's id.
        String comando =
            "DECLARE @ResponsavelID INT \n"+
            "SELECT @ResponsavelID=Usuario_ID FROM Usuarios WHERE Usuario=? \n"+
            "UPDATE MensAssuntos SET MSAResponsavelID=@ResponsavelID, MSADataInicialPrev=?, MSADataFinalPrev=? \n"+
            "  FROM MensAssuntos WHERE MensAssunto_ID=?";
        Object[] parametros = new Object[]{Nulls.isNull(schedulerItem.getSchedulerLinhaId(), String.class),
            new java.util.Date(schedulerItem.getDataBeg()), new java.util.Date(schedulerItem.getDataEnd()), schedulerItem.getId()};
        if(!sysConexao.executaSQL(comando, parametros))
        {
          JOptionPane.showMessageDialog(scheduler, "Não foi possível alterar o item agendado no banco de dados!", "Salvamento de Item", JOptionPane.ERROR_MESSAGE);
          return false;
        }
        // Cleared only after a successful update, so an item whose save failed stays marked as
        // changed.
        schedulerItem.setAlterado(false);
        JOptionPane.showMessageDialog(scheduler, "Item alterado com sucesso!", titulo, JOptionPane.INFORMATION_MESSAGE);
        return true;
      }

    };
    scheduler.setSchedulerItemSaver(schedulerItemSaver);
    Font legendasFont = scheduler.getSchedulerLegendas().getFont();
    legendasFont = legendasFont.deriveFont(20f);
    scheduler.getSchedulerLegendas().setFont(legendasFont);
    scheduler.getSchedulerLegendas().legendaHeight = 20;
    SchedulerModel<?> schedulerModel = scheduler.getSchedulerModel();
    // 720000 ms per scroll unit, so by the horizontal increment formula an hour spans 5 units and
    // a day 120.
    schedulerModel.setTimeScale(720000);
    // Lines are non-group users in name order; types are project names, the same names used to
    // find the project when linking new items.
    ArrayList<Object> linhas = sysConexao.readColunaUnicaToArrayList("SELECT Usuario FROM Usuarios WHERE IsGrupo=0 ORDER BY Usuario", null);
    schedulerModel.setLinhas(linhas);
    ArrayList<String> tipos = sysConexao.readColunaUnicaToArrayList("SELECT Projeto FROM Projetos", null);
    schedulerModel.setTipos(tipos);
    scheduler.add(new JLabel("Distribuição de Responsabilidades"), BorderLayout.NORTH);
    // Menus are read under the prefix Projetos, e.g. Projetos.Item for the item popup.
    scheduler.implantaTarefas("Projetos");
    schedulerModel.setAutoSave(true);
    scheduler.showPanel();
  }

}
