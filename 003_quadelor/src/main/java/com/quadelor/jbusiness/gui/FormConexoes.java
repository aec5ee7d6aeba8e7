/*
 * Swing panel that lists the sessions connected to the current database server in a navigable
 * grid, and lets a user with process-admin rights disconnect the selected ones. The constructor
 * builds the SysEscopo query first, because initComponents hands that scope to the grid. It then
 * registers the toolbar actions and adds task menu entries to the same toolbar. The disconnect
 * action validates first, then ends each selected session through SysConexao, and finally reloads
 * the grid through the scope's records.
 */
package com.quadelor.jbusiness.gui;

import com.quadelor.Conexao;
import com.quadelor.jbusiness.gui.formCadastro.CadastroNavegacaoGrade;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysTarefa;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.valor.SysRegistro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JToolBar;

public class FormConexoes extends Panel {

  private static final long serialVersionUID = 1L;

  protected final JToolBar jToolBar = new JToolBar();
  protected final CadastroNavegacaoGrade cadastroNavegacao = new CadastroNavegacaoGrade();
  protected SysEscopo sysEscopo;
  protected SysConexao sysConexao;

  public FormConexoes() {
    this(SysConexao.getSysConexao());
  }

  public FormConexoes(SysConexao sysConexao) {
    this.sysConexao = sysConexao;
    initSysEscopo();
    initComponents();
    initAcoes();
    montaMenu();
  }

  public SysConexao getSysConexao() {
    return sysConexao;
  }

  @Override
  protected void initAcoes() {
    Acoes.setupAcao(this);
    Acoes.buildJToolBar(this, jToolBar, new String[] {"actionRefreshConexoesAtivas", "actionDesconectarUsuario"});
    Acoes.buildKeyBinding(this, this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, new String[] {"actionRefreshConexoesAtivas", "actionDesconectarUsuario"});
  }

  @Override
  public void initComponents() {
    this.setName("Conexões");

    this.setLayout(new BorderLayout());

    jToolBar.setFloatable(false);
    jToolBar.setOrientation(JToolBar.VERTICAL);
    jToolBar.setBackground(Color.BLACK);
    Acoes.setIconSize(jToolBar, 16);

    cadastroNavegacao.setSysEscopo(sysEscopo);

    this.add(cadastroNavegacao, BorderLayout.CENTER);
    this.add(jToolBar, BorderLayout.WEST);
  }

  private void montaMenu() {
    Map<String, Object> parametros = new HashMap<String, Object>();
    parametros.put("formConexoes", this);
    Acoes.setupParametro(this, parametros);
    SysTarefa.montaMenuObjeto(getSysConexao(), SysTarefa.TipoObjeto.CONEXOES, null, jToolBar, null, null, parametros);
  }

  /**
   * Chooses the catalog views by driver type: SQL2000 variants read master..sysprocesses, while
   * SQL2005V3 and SQL2008V3 read the dynamic management views. Any other driver leaves query,
   * from, where and orderBy null, and the scope is built with those nulls.
   */
  private void initSysEscopo() {
    Conexao.DriverType driverType = sysConexao.getDriverType();
    String query = null;
    String from = null;
    String where = null;
    String orderBy = null;

    if (driverType == Conexao.DriverType.SQL2000 || driverType == Conexao.DriverType.SQL2000V3) {
      // Database users whose name starts with US_ are mapped to Usuarios by the last five
      // characters, e.g. US_00042 looks up Usuario_ID 00042. NULLIF turns a zero-minute span into
      // NULL, so the per-minute rates become NULL instead of failing on division by zero; 1200 cpu
      // over 4 minutes gives 300.
      query = "spid Conexao_ID, " +
          "CASE" +
          "   WHEN LEFT(USER_NAME(UID),3)='US_'" +
          "     THEN (SELECT Usuario FROM Usuarios WHERE Usuario_ID=RIGHT(USER_NAME(UID), 5))" +
          "   ELSE SUSER_SNAME(SID) END Usuario, " +
          "RTRIM(program_name) [Sistema/Versão], " +
          "blocked Blk, " +
          "DATEDIFF(minute, login_time, GETDATE()) [Tempo(Min)], " +
          "cpu/NULLIF(DATEDIFF(minute, login_time, last_batch),0) [Cpu/Min], " +
          "physical_io/NULLIF(DATEDIFF(minute, login_time, last_batch),0) [IO/Min], " +
          "RTRIM(hostname) Computador, " +
          "open_tran [Transações Abertas]";
      from = "master..sysprocesses";
      where = "dbid=db_id()";
      // Blocked sessions sort first, since blocked holds the spid of the blocking session and is
      // zero otherwise.
      orderBy = "Blk DESC, Usuario";
    }
    else if (driverType == Conexao.DriverType.SQL2005V3 || driverType == Conexao.DriverType.SQL2008V3) {
      query = "s.session_id Conexao_ID, " +
          "CASE" +
          "   WHEN LEFT(u.name,3)='US_'" +
          "     THEN (SELECT Usuario FROM Usuarios WHERE Usuario_ID=RIGHT(u.name, 5))" +
          "   ELSE u.name END Usuario, " +
          "RTRIM(program_name) [Sistema/Versão], " +
          "total_elapsed_time/60000 [Tempo(Min)], " +
          "cpu_time/NULLIF(total_elapsed_time/60000,0) [Cpu/Min], " +
          "(reads+writes)/NULLIF(total_elapsed_time/60000,0) [IO/Min], " +
          "RTRIM(host_name) Computador, " +
          "null [Transações Abertas]";
      from = "sys.dm_exec_sessions s inner join sys.server_principals l on s.login_name=l.name " +
          "inner join sys.database_principals u on l.sid=u.sid ";
      where = "is_user_process=1";
      orderBy = "Usuario";
    }

    sysEscopo = new SysEscopo("Conexaos", "Conexões", "Visualiza as conexões feitas ao servidor", query, from, where, orderBy);
  }

  /**
   * Returns true only when the user is in the process-admin role, at least one row is selected,
   * and the user answers No. The prompt asks whether to cancel, so Yes aborts the action.
   */
  private boolean validaAcao() {
    if (!getSysConexao().isMemberOfProcessAdmin()) {
      JOptionPane.showMessageDialog(null, "Você não tem permissão para desconectar usuários!");
      return false;
    }
    if (cadastroNavegacao.getSysRegistrosSelecionados().size() <= 0) {
      JOptionPane.showMessageDialog(null, "Selecione um usuário para executar está ação.");
      return false;
    }
    String msg = "Se você continuar o usuário será desconectado! Deseja cancelar está operação?";
    int option = JOptionPane.showConfirmDialog(null, msg, "Atenção", javax.swing.JOptionPane.YES_NO_OPTION);
    if (option == javax.swing.JOptionPane.YES_OPTION) {
      return false;
    }
    return true;
  }

  @ActionExtension
  public void desconectarUsuario() {
    if (!validaAcao()) {
      return;
    }

    boolean erroExecucao = false;
    for (SysRegistro sysRegistro : cadastroNavegacao.getSysRegistrosSelecionados()) {
      // The record id is unboxed through Short, matching the smallint session ids; any other id
      // type throws ClassCastException.
      int spId = (Short)sysRegistro.getId();
      // Stops at the first failed disconnect, leaving earlier sessions already disconnected and
      // skipping the success message and refresh.
      if (!sysConexao.desconectarUsuario(spId)) {
        JOptionPane.showMessageDialog(null, "Não foi possível desconectar o usuário: " + spId);
        erroExecucao = true;
        break;
      }
    }

    if (!erroExecucao) {
      JOptionPane.showMessageDialog(null, "Usuário desconectado com sucesso!");
      refreshConexoesAtivas();
    }
  }

  @ActionExtension
  public void refreshConexoesAtivas() {
    // Clears the scope's records and then revalidates them, so the grid shows the sessions as they
    // are now.
    cadastroNavegacao.getSysEscopo().invalidaSysRegistros();
    cadastroNavegacao.getSysEscopo().revalidaSysRegistros();
  }
}
