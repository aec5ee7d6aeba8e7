package com.quadelor.comp;

import com.quadelor.Conexao;
import com.quadelor.LogEvent;
import com.quadelor.LogEventListener;
import com.quadelor.UtilString;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysExecucao;

import java.awt.HeadlessException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Compilador dos comandos a serem gravados na function GetValorProc do banco de dados.<br>
 * É responsável por gerar comando create function GetValorProc a partir dos campos já carregados através de uma determinada conexão.<br>
 */
public class CompGetValorProc {

 private static String OPTIONS = "OPTION (KEEPFIXED PLAN)";
 private int  cfopId    = 0;
 private boolean encrypt      = false;
 private Integer leitoresId;
 boolean debug = false;

 private CompCodigo compCodigo;
 private StringBuffer    codigoGetValorProc;
 private LogEventListener logEventListener=null;

 /**
  * @param sysConexao Conexão com o banco de dados
  * @param cfopId Id do tipo de processo de compilação.
  */
 public CompGetValorProc(SysConexao sysConexao, int cfopId) {

  // The listener field is still null in this constructor, so CompCodigo receives null and this
  // instance's messages go to System.out.
  compCodigo = new CompCodigo(sysConexao, logEventListener);
  compCodigo.carregaInfoCampos();
  codigoGetValorProc = new StringBuffer();
  // Must run after compCodigo is built, because setCfopId queries through getSysConexao, which
  // delegates to compCodigo.
  setCfopId(cfopId);
 }

 /**
  * @param sysConexao Conexão com o banco de dados
  * @param cfopId Id do tipo de processo de compilação.
  */
 public CompGetValorProc(SysConexao sysConexao, int cfopId, LogEventListener logEventListener) {

  this.logEventListener = logEventListener;
  compCodigo = new CompCodigo(sysConexao, logEventListener);
  compCodigo.carregaInfoCampos();
  codigoGetValorProc = new StringBuffer();
  setCfopId(cfopId);
 }

 /**
  * Ajusta o código do tipo de processo a ser compilado/recompilado /  salvo).
  * @param cfopId código do tipo de processo.
  */
 public void setCfopId(int cfopId) {

  // Any Throwable from the query or the cast is logged and rethrown as HeadlessException, so
  // construction fails instead of leaving leitoresId unset.
  try {
   this.cfopId = cfopId;
   String query =
    "SELECT CFPLeitoresID \n"
    + "  FROM CFOPs WITH(NOLOCK) WHERE CFOP_ID=? ";
   Map<String, Object> registro = getSysConexao().readRegistroUnicoToMap(query, new Object[] { cfopId });
   // leitoresId decides in salva which group receives EXECUTE on the saved function.
   this.leitoresId = (Integer)registro.get("CFPLeitoresID");
  } catch (Throwable e) {
   String mensagem = "********************************* \n"
                     + e.toString() + " \n"
                     + "********************************* \n";
   sendMensagem(mensagem);
   throw new HeadlessException("Erro ao definir o código do tipo de processo!");
  }
 }

 public void setEncrypt(boolean encrypt) {
  this.encrypt=encrypt;
 }

 public SysConexao getSysConexao() {
  return (compCodigo.getSysConexao());
 }

 /**
  * Compila o procedure GetValorProc
  * @return True se compilação bem sucedida e false se houve problemas.
  */
 public boolean compila() {

  long      tempoIni = System.currentTimeMillis();
  long      tempoTot = 0;
  String    mensagem = null;
  String    extensao = null;
  boolean   sucesso  = true;

  mensagem = "[0] - Iniciando compilação da rotina de obtenção de dados de processos! \n";
  sendMensagem(mensagem);

  // The extension only names the log file here; compilaAux always emits the fixed temporary name
  // GetValorProc00000.
  extensao = Conexao.getExtensao(this.cfopId);
  String logFileName = "GetValorProc" + extensao;
  // The finally block writes the buffer even on failure, so the partly generated SQL is kept for
  // inspection.
  try {
   // compilaAux appends to the same buffer, so it is emptied first and a second compila on one
   // instance regenerates the code instead of appending a second CREATE.
   codigoGetValorProc.setLength(0);
   compilaAux();
  } catch (Throwable e) {
   mensagem = "********************************* \n";
   mensagem += e.toString() + " \n";
   mensagem += "********************************* \n";
   sendMensagem(mensagem);
   sucesso = false;
  } finally {
   // Gera o arquivo para conferir na mão se o procedure foi gerado corretamente!
   SysExecucao.getExecucao().saveLog(logFileName, "sql", codigoGetValorProc);
   tempoTot = System.currentTimeMillis() - tempoIni;

   if (sucesso == true) {
    mensagem = "[" + tempoTot + "] - " + "Terminando compilação da rotina de obtenção de dados de processos! \n";
   } else {
    mensagem = "[" + tempoTot + "] - " + "Fracassou a compilação da rotina de obtenção de dados de processos! \n";
   }
   sendMensagem(mensagem);

  }
  return(sucesso);
 }

 /**
  * Returns the instance's own buffer, so changes made by the caller reach what salva executes.
  */
 public StringBuffer getCodigoGetValorProc() {
  return(codigoGetValorProc);
 }

 /**
  * Salva o procedure GetValorProc compilado no banco de dados.
  * Se o procedure não existir ele irá criá-lo. Se já existir, será feita uma mudança de nome, para gerar backup do procedure anterior.
  * @return true se execução bem sucedida e false se houve problemas.
  */
 public boolean salva() {
  return salva(this.cfopId, this.leitoresId, codigoGetValorProc);
 }

 /**
  * Salva o procedure GetValorProc compilado no banco de dados.
  * Se o procedure não existir ele irá criá-lo. Se já existir, será feita uma mudança de nome, para gerar backup do procedure anterior.
  * @return true se execução bem sucedida e false se houve problemas.
  */
 private boolean salva(int cfopId, int leitoresId, StringBuffer procedure) {

  long      tempoIni = System.currentTimeMillis();
  long      tempoTot = 0;
  String    mensagem = null;
  SysConexao SysConexao = getSysConexao();

  mensagem = "[0] - Iniciando salvamento do código compilado! \n";
  sendMensagem(mensagem);
  // **********************************************************************
  // Antes de criar um procedimento renomeia o anterior.
  // **********************************************************************
  String extP  = Conexao.getExtensao(cfopId);
  // Order matters: the new code is created under the temporary name first, so a failing CREATE
  // leaves the live GetValorProc<ext> untouched. Only then is <ext>Old dropped, the live function
  // renamed to Old and the temporary one renamed in. Every step returns false at the first failure
  // and skips the rest. This first step clears a temporary function left by an earlier run, so the
  // CREATE below does not collide.
  String query = "IF EXISTS(SELECT * FROM sysobjects WITH(NOLOCK) WHERE type='FN' AND name='GetValorProc00000') \n"
                 + "  EXEC('DROP FUNCTION GetValorProc00000')";
  if (!SysConexao.executaSQL(query)) {
   mensagem = "Não foi possível apagar o procedimento GetValorProc00000 \n";
   sendMensagem(mensagem);
   return false;
  }

  // The generated text uses \n line endings and is sent with \r\n.
  query = UtilString.converteTipoFimLinha(procedure, "\r\n").toString();
  if (!SysConexao.executaSQL(query)) {
   mensagem = "Não foi possível criar GetValorProc00000 \n";
   sendMensagem(mensagem);
   return false;
  }

  if (!SysConexao.apagaFuncao("GetValorProc" + extP + "Old")) {
   mensagem = "Não foi possível excluir \"GetValorProc" + extP + "Old\" \n";
   sendMensagem(mensagem);
   return false;
  }

  if (!SysConexao.renomeiaObjeto("GetValorProc" + extP, "GetValorProc" + extP + "Old")) {
   mensagem = "Não foi possível renomear \"GetValorProc" + extP + "\" \n";
   sendMensagem(mensagem);
   return false;
  }

  if (!SysConexao.renomeiaObjeto("GetValorProc00000", "GetValorProc" + extP)) {
   mensagem = "Não foi possível renomear \"GetValorProc00000\" \n";
   sendMensagem(mensagem);
   return false;
  }

  // Concede permissão de EXECUÇÃO para o worker que irá rodar a rotina!
  int usersId = getSysConexao().getUsersId();
  // A reader group takes precedence; the current user's group is used only when the process has no
  // reader (leitoresId 0 or less).
  if (leitoresId>0) {
   query = "GRANT EXECUTE ON GetValorProc" + extP + " TO " + SysConexao.getGrupoGR(leitoresId);
  } else if (usersId>0) { //Quando 'não é nenhum Worker'
   query = "GRANT EXECUTE ON GetValorProc" + extP + " TO " + SysConexao.getGrupoGR(usersId);
  }
  if ((leitoresId>0 || usersId>0) && !SysConexao.executaSQL(query)) {
   mensagem = "Não foi possível dar permissão de execução ao objeto \"GetValorProc" + extP + "\" criado. \n";
   sendMensagem(mensagem);
   return false;
  }

  tempoTot = System.currentTimeMillis() - tempoIni;
  mensagem = "[" + tempoTot + "] - " + "Terminando Salvamento do código compilado! \n";
  sendMensagem(mensagem);
  return true;
 }

 public String getExtensao() {
  return Conexao.getExtensao(this.cfopId);
 }

 /**
  * Compila o procedure GetValorProc com a rotina.
  * @throws CompGetValorProcException
  */
 private void compilaAux() throws CompGetValorProcException {

  // Always created under the temporary name; salva renames it to GetValorProc<ext>. @Clc chooses
  // between the two FROM sources of each table.
  codigoGetValorProc.append("CREATE FUNCTION dbo.GetValorProc00000(@CFOPsCampoID INT, @ID INT, @Clc BIT=1) \n");

  codigoGetValorProc.append("  RETURNS SQL_VARIANT \n");

  if (encrypt) {
   codigoGetValorProc.append("  WITH ENCRYPTION AS \n");
  } else {
   codigoGetValorProc.append("  AS \n");
  }

  codigoGetValorProc.append("BEGIN \n");
  codigoGetValorProc.append("DECLARE @CFOPsTabelaID   INT  \n");
  codigoGetValorProc.append("DECLARE @Valor           SQL_VARIANT  \n");

  // The generated body first maps the field to its table, then runs one nested IF per table and
  // per field, e.g. IF @CFOPsTabelaID=12 then IF @CFOPsCampoID=345. A field id with no branch
  // leaves @Valor NULL.
  codigoGetValorProc.append("  SELECT @CFOPsTabelaID=CCPCFOPsTabelaID FROM CFOPsCampos WITH(NOLOCK) WHERE CFOPsCampo_ID=@CFOPsCampoID \n");

  for (SysTabelaCompilador sysTabela : compCodigo.getSysTabelaCompiladors(cfopId)) {

   codigoGetValorProc.append("  IF @CFOPsTabelaID=" + sysTabela.getSysTabelaId() + "  --" + sysTabela + " \n");

   codigoGetValorProc.append("    BEGIN \n");
   // getFrom(true) feeds the @Clc=1 branch and getFrom(false) the @Clc=0 branch; both filter on
   // the table's primary key.
   String fromClc  = sysTabela.getFrom(true);
   String from     = sysTabela.getFrom(false);
   for (SysCampoCompilador sysCampo : sysTabela.getSysCampoCompiladors()) {

    // Execution fields and UsBloqID get no branch, so the function returns NULL for them.
    if (sysCampo.isExecucao() || sysCampo.getNome().equalsIgnoreCase("UsBloqID")) {
     continue;
    }

    codigoGetValorProc.append("    IF @CFOPsCampoID=" + sysCampo.getCampoId() + "  --" + sysCampo + " \n");
    codigoGetValorProc.append("      BEGIN \n");
    codigoGetValorProc.append("      IF @Clc=1 SELECT @Valor=" + sysCampo.getNome() + " FROM " + fromClc + " WHERE " + sysTabela.getNomePriKey() + "=@ID \n");
    codigoGetValorProc.append("      IF @Clc=0 SELECT @Valor=" + sysCampo.getNome() + " FROM " + from   + " WHERE " + sysTabela.getNomePriKey() + "=@ID \n");
    codigoGetValorProc.append("      END \n");
   }
   codigoGetValorProc.append("    END \n");
  }

  codigoGetValorProc.append("  RETURN @Valor \n");
  codigoGetValorProc.append("END \n");

 }

 /**
  * Este método monta o código SQL da function GetValorProc, que chama a GetValorProc de cada tipo de processo, e em seguida o executa.
  * @param sysConexao
  * @param encrypt
  * @return true se execução bem sucedida e false se houve problemas.
  */
 public static boolean compilaSalvaGetValorProc( SysConexao sysConexao, boolean encrypt) {

  String        query;
  int           cfopId;
  String        nomeTipoProcesso;
  String        extensao;
  StringBuffer  codigoGetValorProc = new StringBuffer();

  // ALTER is used when the dispatcher already exists, keeping the object and its grants; CREATE
  // only when it is absent.
  if (sysConexao.objetoExiste("GetValorProc")) {
   codigoGetValorProc.append("ALTER FUNCTION dbo.GetValorProc(@CFOPsCampoID INT, @ID INT, @Clc BIT=1) \n");
  } else {
   codigoGetValorProc.append("CREATE FUNCTION dbo.GetValorProc(@CFOPsCampoID INT, @ID INT, @Clc BIT=1) \n");
  }

  codigoGetValorProc.append("  RETURNS SQL_VARIANT \n");

  if (encrypt) {
   codigoGetValorProc.append("  WITH ENCRYPTION AS \n");
  } else {
   codigoGetValorProc.append("  AS \n");
  }

  codigoGetValorProc.append("BEGIN \n");
  codigoGetValorProc.append("DECLARE @CFOPID   INT  \n");
  codigoGetValorProc.append("DECLARE @Valor    SQL_VARIANT  \n");

  // Dispatch is by process: the field id is resolved to its CFOP, then the matching per-process
  // GetValorProc<ext> is called with the same arguments.
  codigoGetValorProc.append("  SELECT @CFOPID=CTCFOPID FROM CFOPsTabelas WITH(NOLOCK) INNER JOIN CFOPsCampos WITH(NOLOCK) ON CFOPsTabela_ID=CCPCFOPsTabelaID WHERE CFOPsCampo_ID=@CFOPsCampoID \n");

  ArrayList<Object[]> registros = sysConexao.readRegistrosToArrayListOfArray("SELECT CFOP_ID, CFOP FROM CFOPs ORDER BY 1", null);
  // A failed read returns false before any SQL runs; null rows are skipped.
  if (registros==null) return false;
  for(Object[] registro:registros) {
   if (registro==null) continue;

   cfopId   = (Integer)registro[0];
   nomeTipoProcesso = (String)registro[1];
   extensao = Conexao.getExtensao(cfopId);
   // One IF per CFOPs row, in CFOP_ID order; a field whose CFOP matches no branch leaves @Valor
   // NULL.
   codigoGetValorProc.append("  IF @CFOPID=" + cfopId + "  --" + nomeTipoProcesso + " \n");
   codigoGetValorProc.append("    SET @Valor=dbo.GetValorProc" + extensao + "(@CFOPsCampoID, @ID, @Clc) \n");
  }

  codigoGetValorProc.append("  RETURN @Valor \n");
  codigoGetValorProc.append("END \n");

  query = UtilString.converteTipoFimLinha(codigoGetValorProc, "\r\n").toString();
  return(sysConexao.executaSQL(query));
 }

 /**
  * Monta e executa através de sysConexao a function GetValorProcX.
  * @param sysConexao
  * @return true se execução bem sucedida e false se houve problemas.
  */
 public static boolean compilaSalvaGetValorProcX( SysConexao sysConexao) {

  String       query;
  StringBuffer codigoGetValorProcX = new StringBuffer();

  // Name-based front end: turns the field name (up to 30 characters) plus the CFOP into a field id
  // and delegates to GetValorProc, so it depends on dbo.GetCFOPsCampoID and dbo.GetValorProc. It
  // never adds WITH ENCRYPTION.
  if (sysConexao.objetoExiste("GetValorProcX")) {
   codigoGetValorProcX.append("ALTER FUNCTION dbo.GetValorProcX(@CFOPID INT, @CFOPsCampo VARCHAR(30), @ID INT, @Clc BIT=1) \n");
  } else {
   codigoGetValorProcX.append("CREATE FUNCTION dbo.GetValorProcX(@CFOPID INT, @CFOPsCampo VARCHAR(30), @ID INT, @Clc BIT=1) \n");
  }

  codigoGetValorProcX.append("  RETURNS SQL_VARIANT AS \n");
  codigoGetValorProcX.append("BEGIN \n");
  codigoGetValorProcX.append("DECLARE @CFOPsCampoID INT  \n");

  codigoGetValorProcX.append("  SELECT @CFOPsCampoID=dbo.GetCFOPsCampoID(@CFOPsCampo, @CFOPID) \n");
  codigoGetValorProcX.append("  RETURN dbo.GetValorProc(@CFOPsCampoID, @ID, @Clc) \n");
  codigoGetValorProcX.append("END \n");

  query = UtilString.converteTipoFimLinha(codigoGetValorProcX, "\r\n").toString();
  return(sysConexao.executaSQL(query));

 }

 class CompGetValorProcException extends Exception {

  private static final long serialVersionUID = 1L;
  SysCampoCompilador sysCampo;
  String mensagem;

  CompGetValorProcException(SysCampoCompilador sysCampo, String mensagem) {
   this.sysCampo = sysCampo;
   this.mensagem = mensagem;

  }

  /**
   * Builds the text from whichever of sysCampo and mensagem are non-null; with both null it yields
   * ERRO INDEFINIDO.
   */
  @Override
  public String toString() {
   if (sysCampo != null && mensagem != null) {
    return("ERRO EM [" + sysCampo + " ] " + mensagem);
   } else if (sysCampo != null) {
    return("ERRO EM [" + sysCampo + "]");
   } else if (mensagem != null) {
    return("ERRO: " + mensagem);
   } else {
    return("ERRO INDEFINIDO");
   }
  }
 }

 /**
  * Envia mensagem para o LogEventListener caso possua ou para o System.out.
  * @param mensagem Texto da mensagem.
  */
 private void sendMensagem(String mensagem) {
  // Without a listener, messages go to standard output.
  if (logEventListener == null) {
   System.out.println(mensagem);
  } else {
   LogEvent logEvent = new LogEvent(this, mensagem);
   logEventListener.messageSent(logEvent);
  }
 }
}
