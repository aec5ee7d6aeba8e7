/*
 * Generates and installs a SQL Server scalar function that returns a field's value as SQL_VARIANT
 * from a field id, a row id and a flag. Setting the process id reads its readers group from CFOPs
 * and has CompCodigo load that process's metadata through three calls. compila writes the CREATE
 * FUNCTION text into a reusable buffer and logs it, and salva deploys that buffer. Deployment runs
 * the buffer after dropping GetValProc00000, keeps the current function under an 'Old' suffix,
 * renames GetValProc00000 into its place and grants execute. Messages go to the listener, or to
 * standard output without one.
 */
package com.quadelor.jbusiness.database.mssql.comp;

import com.quadelor.jbusiness.database.Common;
import com.quadelor.jbusiness.database.CompCodigo;
import com.quadelor.jbusiness.database.Sql;
import com.quadelor.jbusiness.database.SysCampoCompilador;
import com.quadelor.jbusiness.database.SysTabelaCompilador;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.uteis.LogEvent;
import com.quadelor.jbusiness.uteis.LogEventListener;
import com.quadelor.jbusiness.uteis.UtilString;

import java.awt.HeadlessException;
import java.util.Map;

public class CompGetValorProc {

  private static String OPTIONS = "OPTION (KEEPFIXED PLAN)";
  private int cfopId = 0;
  private boolean encrypt=false;
  /**
   * Readers group id read from CFOPs.CFPLeitoresID; salva grants execute to this group when it is
   * positive.
   */
  private Integer leitoresId;
  boolean debug=false;

  /**
   * Holds the connection and the metadata loaded for the process id; getSysConexao reads the
   * connection from here.
   */
  private CompCodigo compCodigo;
  /**
   * One buffer reused by every compila call and emptied at the start of each.
   */
  private StringBuffer codigoGetValorProc;
  private LogEventListener logEventListener=null;

  /**
   * Construtor da classe
   */
  public CompGetValorProc(SysConexao sysConexao, int cfopId) {
    // The listener field is still null here, so CompCodigo receives null and this class's own
    // messages go to standard output.
    compCodigo=new CompCodigo(sysConexao, logEventListener);
    compCodigo.carregaInfoCampos();
    codigoGetValorProc=new StringBuffer();
    // setCfopId queries through compCodigo and loads into it, so compCodigo must exist and have
    // its fields loaded first.
    setCfopId(cfopId);//SEMPRE POR Último
  }

  /**
   * Construtor da classe
   */
  public CompGetValorProc(SysConexao sysConexao, int cfopId, LogEventListener logEventListener) {
    this.logEventListener=logEventListener;
    compCodigo=new CompCodigo(sysConexao, logEventListener);
    compCodigo.carregaInfoCampos();
    codigoGetValorProc=new StringBuffer();
    setCfopId(cfopId);//SEMPRE POR Último
  }

  /**
   * Any failure, whether from the query, the Integer cast or the metadata loading, is reported and
   * rethrown as HeadlessException, so the constructors fail as well.
   */
  public void setCfopId(int cfopId) {
    try {
      this.cfopId = cfopId;
      
      String query = "SELECT CFPLeitoresID \n"+
                     "  FROM CFOPs WHERE CFOP_ID=? ";

      // The id is bound as a query parameter instead of being concatenated into the text.
      Map<String, Object> registro = Sql.readRegistroUnicoToMap(getSysConexao(), query, new Object[] {cfopId});
      leitoresId = (Integer) registro.get("CFPLeitoresID");
      
      compCodigo.carregaSysTabsMapsGrupos(cfopId);
      compCodigo.carregaSysTabsMaps(cfopId);
      compCodigo.carregaSysTabsMapsItems(cfopId);
    }
    catch (Throwable e) {
      String mensagem = "********************************* \n";
      mensagem += e.toString()+" \n";
      mensagem += "********************************* \n";
      sendMensagem(mensagem);
      throw new HeadlessException("Erro ao definir o código do tipo de processo!");
    }
  }

  /**
   * Takes effect on the next compila: when true, the function header is generated with WITH
   * ENCRYPTION.
   */
  public void setEncrypt(boolean encrypt) {
    this.encrypt = encrypt;
  }

  public SysConexao getSysConexao() {
    return compCodigo.getSysConexao();
  }

  /**
   * Rotina que gera a função de obtenção de valores de processos
   *
   * @return boolean
   */
  public boolean compila() {
    // Returns whether generation finished without an exception; the log named 'GetValProc' plus
    // the process extension is written in finally, so partial text is saved on failure as well.
    String mensagem;
    long tempoI = System.currentTimeMillis();
    long tempoF;
    mensagem = "[0] - Iniciando compilação da rotina de obtenção de dados de processos! \n";
    sendMensagem(mensagem);
    String extP =  Common.getExtensao(cfopId);
    String getValProc = "GetValProc" + extP;

    boolean sucesso=false;

    try {
      // The buffer is emptied first, so a second call regenerates the definition.
      codigoGetValorProc.setLength(0);
      compilaAux();
      sucesso = true;
    }
    catch (Throwable e) {
      mensagem = "********************************* \n";
      mensagem += e.toString()+" \n";
      mensagem += "********************************* \n";
      sendMensagem(mensagem);
    }
    finally {
      SysRuntime.saveLog(getValProc, "sql", codigoGetValorProc);
      tempoF = System.currentTimeMillis();
      if (sucesso) {
        mensagem = "["+(tempoF - tempoI) +
            "] - Terminando compilação da rotina de obtenção de dados de processos! \n";
      }
      else {
        mensagem = "["+(tempoF - tempoI) +
            "] - Fracassou a compilação da rotina de obtenção de dados de processos! \n";
      }
      sendMensagem(mensagem);
    }
    return sucesso;
  }

  public StringBuffer getCodigoGetValorProc() {
    return codigoGetValorProc;
  }

  /**
   * Deploys the buffer exactly as it stands, with the readers group read by setCfopId.
   */
  public boolean salva(){
    return salva(cfopId, leitoresId, codigoGetValorProc);
  }

  /**
   * Each step returns false on failure and leaves the earlier steps applied. The steps are: drop
   * GetValProc00000 if present, run the buffer with CRLF line ends, drop 'GetValProc'+ext+'Old',
   * rename 'GetValProc'+ext to that Old name, rename GetValProc00000 to 'GetValProc'+ext, then
   * grant execute. One earlier version thus survives under the Old name.
   */
  private boolean salva(int cfopId, int leitoresId, StringBuffer procedure){
    String mensagem;
    long tempoI = System.currentTimeMillis();
    long tempoF;
    SysConexao sysConexao = getSysConexao();

    mensagem = "[0] - Iniciando salvamento do código compilado! \n";
    sendMensagem(mensagem);

    String extP =  Common.getExtensao(cfopId);
    String query = "IF EXISTS(SELECT * FROM sysobjects WHERE type='F' AND name='GetValProc00000') \n"+
                   "  EXEC('DROP FUNCTION GetValProc00000')";
    boolean ok = Sql.executaSQL(sysConexao, query);
    if (!ok){
      mensagem = "Não foi possível apagar o procedimento GetValProc00000 \n";
      sendMensagem(mensagem);
      return false;
    }

    query = UtilString.converteTipoFimLinha(procedure, "\r\n").toString();
    ok = Sql.executaSQL(sysConexao, query);
    if (!ok){
      mensagem = "Não foi possível criar GetValProc00000 \n";
      sendMensagem(mensagem);
      return false;
    }
    ok = Sql.apagaFuncao(sysConexao, "GetValProc"+extP+"Old");
    if (!ok){
      mensagem = "Não foi possível excluir \"GetValProc"+extP+"Old\" \n";
      sendMensagem(mensagem);
      return false;
    }

    ok = Sql.renomeiaObjeto(sysConexao, "GetValProc"+extP, "GetValProc"+extP+"Old");
    if (!ok){
      mensagem = "Não foi possível renomear \"GetValProc"+extP+"\" \n";
      sendMensagem(mensagem);
      return false;
    }

    ok = Sql.renomeiaObjeto(sysConexao, "GetValProc00000", "GetValProc"+extP);
    if (!ok){
      mensagem = "Não foi possível renomear \"GetValProc00000\" \n";
      sendMensagem(mensagem);
      return false;
    }

    // The grant goes to the readers group when leitoresId is positive, otherwise to the
    // connection's users group when that is positive. With neither, no grant runs and ok still
    // holds the true from the last rename, so the method succeeds.
    int usersId = getSysConexao().getUsersId();
    if (leitoresId>0)
      query = "GRANT EXECUTE ON GetValProc"+extP+" TO "+SysConexao.getGrupoGR(leitoresId);
    else if (usersId>0)
      query = "GRANT EXECUTE ON GetValProc"+extP+" TO "+SysConexao.getGrupoGR(usersId);

    if (leitoresId>0 || usersId>0)
      ok = Sql.executaSQL(sysConexao, query);
    if (!ok){
      mensagem = "Não foi possível dar permissão de execução ao objeto \"GetValProc"+extP+"\" criado. \n";
      sendMensagem(mensagem);
      return false;
    }
    tempoF = System.currentTimeMillis();
    mensagem = "["+(tempoF - tempoI) +
        "] - Terminando Salvamento do código compilado! \n";
    sendMensagem(mensagem);
    return true;
  }

  /**
   * Same suffix that compila and salva append to the function names.
   */
  public String getExtensao() {
    return Common.getExtensao(cfopId);
  }
  
  private void compilaAuxCfop() throws CompGetValProcException {
    codigoGetValorProc.append("CREATE FUNCTION dbo.GetValorProc"+getExtensao()+"(@CFOPsCampoID INT, @ID INT, @Clc BIT=1) \n");
    codigoGetValorProc.append("  RETURNS SQL_VARIANT \n");
    if (encrypt)
      codigoGetValorProc.append("  WITH ENCRYPTION AS \n");
    else
      codigoGetValorProc.append("  AS \n");

    codigoGetValorProc.append("BEGIN \n");
    codigoGetValorProc.append("DECLARE @CFOPsTabelaID   INT  \n");
    codigoGetValorProc.append("DECLARE @Valor           SQL_VARIANT  \n");

    codigoGetValorProc.append("  SELECT @CFOPsTabelaID=CCPCFOPsTabelaID FROM CFOPsCampos WHERE CFOPsCampo_ID=@CFOPsCampoID \n");
    for (SysTabelaCompilador sysTabela : compCodigo.getSysTabelaCompiladors(cfopId) ) {
      codigoGetValorProc.append("  IF @CFOPsTabelaID="+sysTabela.getSysTabelaId()+"  --"+sysTabela+" \n");
      codigoGetValorProc.append("    BEGIN \n");
      for (SysCampoCompilador sysCampo : sysTabela.getSysCampoCompiladors()) {
        codigoGetValorProc.append("    IF @CFOPsCampoID="+sysCampo.getCampoId()+"  --"+sysCampo+" \n");
        codigoGetValorProc.append("    BEGIN \n");
        codigoGetValorProc.append("    IF @Clc=1 SELECT @Valor="+sysCampo.getNome()+" FROM "+sysTabela.getFrom(true)+" WHERE "+sysTabela.getNomePriKey()+"=@ID \n");
        codigoGetValorProc.append("    IF @Clc=0 SELECT @Valor="+sysCampo.getNome()+" FROM "+sysTabela.getFrom(false)+" WHERE "+sysTabela.getNomePriKey()+"=@ID \n");
        codigoGetValorProc.append("    END \n");
      }
      codigoGetValorProc.append("    END \n");
    }
    codigoGetValorProc.append("  RETURN @Valor \n");
    codigoGetValorProc.append("END \n");
  }
  
  public void compilaAux() {
    codigoGetValorProc.append("CREATE FUNCTION dbo.GetValorProc(@CFOPsCampoID INT, @ID INT, @Clc BIT=1) \n");
    codigoGetValorProc.append("  RETURNS SQL_VARIANT \n");
    if (encrypt)
      codigoGetValorProc.append("  WITH ENCRYPTION AS \n");
    else
      codigoGetValorProc.append("  AS \n");

    codigoGetValorProc.append("BEGIN \n");
    codigoGetValorProc.append("DECLARE @CFOPID   INT  \n");
    codigoGetValorProc.append("DECLARE @Valor    SQL_VARIANT  \n");

    // If the field id has no row, @CFOPID stays NULL, no branch matches, and the function returns
    // NULL.
    codigoGetValorProc.append("  SELECT @CFOPID=CTCFOPID FROM CFOPsTabelas WITH(NOLOCK) INNER JOIN CFOPsCampos ON CFOPsTabela_ID=CCPCFOPsTabelaID WHERE CFOPsCampo_ID=@CFOPsCampoID \n");

    for (int cfopId : compCodigo.getCfops()) {
      String nomeTipoProcesso = "";
      String extensao = "";
      codigoGetValorProc.append("  IF @CFOPID="+cfopId+"  --"+nomeTipoProcesso+" \n");
      codigoGetValorProc.append("    SET @Valor=dbo.GetValorProc"+extensao+"(@CFOPsCampoID, @ID, @Clc) \n");
    }
    codigoGetValorProc.append("  RETURN @Valor \n");
    codigoGetValorProc.append("END \n");
  }

  /**
   * Envia mensagem de log para as interfaces gráficas
   *
   * @param mensagem
   *            String
   */
  private void sendMensagem(String mensagem) {
    // Falls back to standard output when no listener was given.
    if (logEventListener == null)
      System.out.println(mensagem);
    else {
      LogEvent e = new LogEvent(this, mensagem);
      logEventListener.messageSent(e);
    }
  }

  /**
   * Carries the field and message of a generation error; toString picks its text from whichever
   * are non-null, e.g. only the message 'x' gives 'ERRO: x', and neither gives 'ERRO INDEFINIDO'.
   */
  class CompGetValProcException extends Exception {
	private static final long serialVersionUID = 1L;
	SysCampoCompilador sysCampo;
    String mensagem;
    CompGetValProcException(SysCampoCompilador sysCampo, String mensagem) {
      this.sysCampo = sysCampo;
      this.mensagem = mensagem;
    }
    public String toString() {
      if (sysCampo!=null && mensagem!=null)
        return "ERRO EM ["+sysCampo+" ] "+mensagem;
      else if (sysCampo!=null)
        return "ERRO EM ["+sysCampo+"]";
      else if (mensagem!=null)
        return "ERRO: "+mensagem;
      else
        return "ERRO INDEFINIDO";
    }

  }
}
