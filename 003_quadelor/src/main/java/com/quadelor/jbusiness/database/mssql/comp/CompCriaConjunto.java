/*
 * Builds and creates, for one table registered in CFOPsTabelas, two companion SQL Server tables: a
 * Chaves table of keys, and a Ch table that pairs rows of the base table with those keys. Setting
 * the table id reads three things from the catalog: the table name, its key column and the link
 * column name. compila then writes the two CREATE TABLE scripts into buffers and logs them. salva
 * runs the scripts and applies the base table's permission command to each new table. compila must
 * run before salva, since salva skips any buffer that is still null; messages go to the listener,
 * or to standard output without one.
 */
package com.quadelor.jbusiness.database.mssql.comp;

import com.quadelor.jbusiness.database.Permissao;
import com.quadelor.jbusiness.database.Sql;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.uteis.Debug;
import com.quadelor.jbusiness.uteis.LogEvent;
import com.quadelor.jbusiness.uteis.LogEventListener;
import com.quadelor.jbusiness.uteis.UtilString;

import java.util.Map;
import java.util.SortedSet;

public class CompCriaConjunto {

  private SysConexao sysConexao;
  private int tabelaId = 0;
  /**
   * Base table name; stays null when the id has no catalog row with a null CTCFOPID, which later
   * makes compilaAux throw.
   */
  private String nomeTabela;
  /**
   * Key column of the base table, found in CFOPsCampos as the table name minus its last character
   * plus '_ID'; the Ch table's link column references it.
   */
  private String cfopsCampo;
  /**
   * Link column of the Ch table: the table name minus its last character plus 'ID', so 'Pedidos'
   * gives 'PedidoID'.
   */
  private String chCampoLigacao;
  boolean debug = false;

  /**
   * CREATE TABLE scripts for the Chaves and Ch tables; null until compilaAux fills them, and reset
   * to null whenever the table id changes.
   */
  private StringBuffer codigoCompChaves;
  private StringBuffer codigoCompCh;
  private LogEventListener logEventListener = null;

  /**
   * Construtor da classe
   */
  public CompCriaConjunto(SysConexao sysConexao, int tabelaId,
      LogEventListener logEventListener) {
    this(sysConexao, tabelaId, logEventListener, false);
  }

  /**
   * Construtor da classe
   */
  public CompCriaConjunto(SysConexao sysConexao, int tabelaId,
      LogEventListener logEventListener, boolean debug) {
    this.sysConexao = sysConexao;
    this.logEventListener = logEventListener;
    this.debug = debug;
    // carregaInfoTabela queries through sysConexao, so the connection must already be assigned
    // when this runs.
    this.setTabelaId(tabelaId);//Sempre por último
  }

  /**
   * Clears every derived name and generated script before reloading, so scripts built for a
   * previous table can never be saved under the new name.
   */
  public void setTabelaId(int tabelaId) {
    this.tabelaId = tabelaId;
    // When the new id has no row, the fields stay null.
    nomeTabela = null;
    cfopsCampo = null;
    chCampoLigacao = null;
    codigoCompChaves = null;
    codigoCompCh = null;
    carregaInfoTabela();
    if (nomeTabela == null)
      return;
  }

  /**
   * Prints to standard output when no listener was given.
   */
  private void sendMensagem(String mensagem) {
    if (logEventListener == null)
      System.out.println(mensagem);
    else {
      LogEvent e = new LogEvent(this, mensagem);
      logEventListener.messageSent(e);
    }
  }

  private void carregaInfoTabela(){
    String cmdSql;
    // The derived ChCampoLigacao and the CFOPsCampo subquery both strip the table name's last
    // character, e.g. 'Pedidos' yields 'PedidoID' and looks up the column 'Pedido_ID'; tabelaId is
    // an int, so concatenating it only adds digits.
    cmdSql = "SELECT CFOPsTabela, CTCFOPID, LEFT(CFOPsTabela, LEN(CFOPsTabela)-1)+ 'ID' [ChCampoLigacao], \n"+
             "       (SELECT CC.CFOPsCampo FROM CFOPsCampos CC WITH(NOLOCK) WHERE CC.CCPCFOPsTabelaID=CFOPsTabela_ID AND LEFT(CFOPsTabela, LEN(CFOPsTabela)-1)+ '_ID'=CC.CFOPsCampo) [CFOPsCampo] \n"+
             "  FROM CFOPsTabelas WITH(NOLOCK) \n"+
             " WHERE CTCFOPID IS NULL \n"+
             "   AND CFOPsTabela_ID="+tabelaId;
    Map<String, Object> registro = Sql.readRegistroUnicoToMap(sysConexao, cmdSql);
    // A missing row leaves the three names null; here it is only reported through Debug, and it
    // surfaces as an exception when compila runs.
    if (registro == null){
      Debug.debug(new Throwable(), "A tabela "+tabelaId+" não existe em CFOPsTabela!");
      return;
    }
    nomeTabela = (String) registro.get("CFOPsTabela");
    cfopsCampo = (String) registro.get("CFOPsCampo");
    chCampoLigacao = (String) registro.get("ChCampoLigacao");
  }

  /**
   * Rotina que gera o código de criação das tabelas do conjunto
   *
   * @return boolean
   */
  public boolean compila() {
    // Reports elapsed milliseconds at the end. The result says whether a script was written to the
    // log, so a missing table, which throws inside compilaAux before any buffer is filled, is
    // reported and gives false.
    String mensagem;
    long tempoI = System.currentTimeMillis();
    long tempoF;
    boolean sucesso = false;
    mensagem = "[0] - Iniciando compilação do conjunto! \n";
    sendMensagem(mensagem);

    boolean houveAlteracao=false;
    try {
      compilaAux();
      if (codigoCompChaves!=null && codigoCompChaves.length()>0){
      	String prefixo = "CompConjuntoChaves_" + nomeTabela;
        SysRuntime.saveLog(prefixo, "sql", codigoCompChaves);
        houveAlteracao = true;
      }
      if (codigoCompCh!=null && codigoCompCh.length()>0){
      	String prefixo = "CompConjuntoCh_" + nomeTabela;
        SysRuntime.saveLog(prefixo, "sql", codigoCompCh);
        houveAlteracao = true;
      }
      sucesso = true;
    }
    catch (Throwable e) {
      mensagem = "********************************* \n";
      mensagem += e.toString()+" \n";
      mensagem += "********************************* \n";
      sendMensagem(mensagem);
    }
    finally {
      tempoF = System.currentTimeMillis();
      if (sucesso) {
        mensagem = "["+(tempoF - tempoI) +
            "] - Terminando compilação do conjunto! \n";
      }
      else {
        mensagem = "["+(tempoF - tempoI) +
            "] - Fracassou compilação do conjunto! \n";
      }
      sendMensagem(mensagem);
    }
    return houveAlteracao;
  }

  /**
   * Gera os comandos de criação das tabelas Chaves e Ch do conjunto
   */
  private void compilaAux() throws CompView.CompViewException{
    // Both buffers are nulled before the check, so after a failure the getters return null and
    // salva does nothing.
    codigoCompChaves = null;
    codigoCompCh = null;
    if (nomeTabela == null)
      throw new IllegalStateException("A tabela "+tabelaId+" não existe em CFOPsTabela!");
    // The Chaves table holds key strings under an identity id, with three nullable references to
    // Usuarios and a last-update time.
    codigoCompChaves = new StringBuffer();
    codigoCompChaves.append("CREATE TABLE [dbo].[Chaves"+nomeTabela+"]( \n");
    codigoCompChaves.append("  [Chave_ID] [int] IDENTITY(1,1) NOT NULL PRIMARY KEY CLUSTERED, \n");
    codigoCompChaves.append("  [Chave] [varchar](50) NULL, \n");
    codigoCompChaves.append("  [EditoresID] [int] NULL REFERENCES [dbo].[Usuarios] ([Usuario_ID]), \n");
    codigoCompChaves.append("  [LeitoresID] [int] NULL REFERENCES [dbo].[Usuarios] ([Usuario_ID]), \n");
    codigoCompChaves.append("  [UltUsuID] [int] NULL REFERENCES [dbo].[Usuarios] ([Usuario_ID]), \n");
    codigoCompChaves.append("  [UltAtual] [datetime] NULL \n");
    codigoCompChaves.append(") ON [PRIMARY] \n");

    // For 'Pedidos' this yields ChPedidos(PedidoID, ChaveID), referencing Pedidos(Pedido_ID) and
    // ChavesPedidos(Chave_ID), with the pair as primary key.
    codigoCompCh = new StringBuffer();
    codigoCompCh.append("CREATE TABLE [dbo].[Ch"+nomeTabela+"]( \n");
    codigoCompCh.append("  ["+chCampoLigacao+"] [int] NOT NULL REFERENCES [dbo].["+nomeTabela+"] (["+cfopsCampo+"]), \n");
    codigoCompCh.append("  [ChaveID] [int] NOT NULL REFERENCES [dbo].[Chaves"+nomeTabela+"] ([Chave_ID]), \n");
    codigoCompCh.append("  PRIMARY KEY CLUSTERED (["+chCampoLigacao+"] ASC, [ChaveID] ASC), \n");
    codigoCompCh.append("  UNIQUE NONCLUSTERED (["+chCampoLigacao+"] ASC, [ChaveID] ASC) \n");
    codigoCompCh.append(") \n");
  }

  /**
   * Returns the held buffer itself, which is null before compilaAux or after a failed run.
   */
  public StringBuffer getCodigoChaves() {
    return codigoCompChaves;
  }

  public StringBuffer getCodigoCh() {
    return codigoCompCh;
  }

  /**
   * Chaves is created before Ch, which references it; a null buffer counts as done, and because &&
   * binds tighter than ||, a failure on Chaves returns false before Ch is tried.
   */
  public boolean salva(){
    if (codigoCompChaves!=null && !salva(codigoCompChaves, "Chaves"+nomeTabela) ||
        codigoCompCh!=null &&  !salva(codigoCompCh, "Ch"+nomeTabela))
      return false;
    return true;
  }

  /**
   * When an object with this name already exists, creation and permissions are skipped and true is
   * returned.
   */
  private boolean salva(StringBuffer codigoCompConjunto, String nomeConjunto){
    String mensagem;
    long tempoI = System.currentTimeMillis();
    long tempoF;
    mensagem = "[0] - Iniciando salvamento do código compilado da tabela \""+nomeConjunto+"\"! \n";
    sendMensagem(mensagem);

    boolean existe = Sql.objetoExiste(sysConexao, nomeConjunto);
    if (!existe){
      String cmdSql;
      // Line ends are converted to CRLF before the script is executed.
      cmdSql = UtilString.converteTipoFimLinha(codigoCompConjunto, "\r\n").toString();
      boolean ok = Sql.executaSQL(sysConexao, cmdSql);
      if (!ok){
        mensagem = codigoCompConjunto.toString()+" \r\n "+
                   "Não foi possível criar \""+nomeConjunto+"\" \n";
        sendMensagem(mensagem);
        return false;
      }
      // The permission command built for the base table has every occurrence of the base name
      // replaced by the new table's name; an empty command counts as success without executing
      // anything.
      SortedSet<Permissao> permissoes = Permissao.getPermissoesNomeObjeto(sysConexao, nomeTabela);
      cmdSql = Permissao.getComandoAdicionaPermissoes(permissoes);
      cmdSql = cmdSql.replace(nomeTabela, nomeConjunto);
      ok = cmdSql.isEmpty() || Sql.executaSQL(sysConexao, cmdSql);
      // The table is dropped again, so a later call creates it and its permissions anew.
      if (!ok){
        Sql.executaSQL(sysConexao, "DROP TABLE [dbo].["+nomeConjunto+"]");
        mensagem = "Não foi possível definir permissões para \""+nomeConjunto+"\" \n";
        sendMensagem(mensagem);
        return false;
      }
      tempoF = System.currentTimeMillis();
      mensagem = "["+(tempoF - tempoI) +
          "] - Terminando Salvamento do código compilado da tabela \""+nomeConjunto+"\"! \n";
    }
    else{
      tempoF = System.currentTimeMillis();
      mensagem = "["+(tempoF - tempoI) +
          "] - Já existe a tabela do conjunto \""+nomeConjunto+"\"! \n";
    }
    sendMensagem(mensagem);
    return true;
  }
}
