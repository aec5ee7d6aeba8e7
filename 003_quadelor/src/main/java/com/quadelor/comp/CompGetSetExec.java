/*
 * Loads, for one CFOP id, a CFOP-wide pair of "before" and "after" SQL snippets plus one pair per
 * phase transition, expands each snippet through CompCodigo into a T-SQL CREATE PROC script, and
 * installs the scripts on the database. The constructor runs setCfopId, which fills the shared
 * exec entry and the execs list. compila must then run before salva, because salva installs only
 * Exec objects whose compiled buffers are non-empty. Installation creates a temporary procedure,
 * moves the current one to an "Old" name and renames the new one into place. Progress and errors
 * go to the listener, or to standard output when there is none.
 */
package com.quadelor.comp;

import com.quadelor.Conexao;
import com.quadelor.Debug;
import com.quadelor.LogEvent;
import com.quadelor.LogEventListener;
import com.quadelor.UtilString;
import com.quadelor.parsers.mssql.ParserConstants;
import com.quadelor.parsers.mssql.Token;
import com.quadelor.parsers.mssql.TokenManager;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysExecucao;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompGetSetExec {

  /**
   * When set, snippets and compiled scripts are printed. Installation also stops after creating
   * the GetSet00000 temporary procedure, so the live procedure is not renamed or replaced.
   */
  public boolean debug = false;

  
  /**
   * Read by Exec at call time for procedure names, table extension and toString, and by
   * converteTagsAntigas for the table rewrites.
   */
  private int cfopId=0;
  private boolean encrypt=false;
  private CompCodigo compCodigo;
  /**
   * The CFOP-wide entry: both phase ids are null. A new one is created on every setCfopId.
   */
  private Exec exec;
  /**
   * One entry per transition row that has both phase ids. It is cleared on every setCfopId, so
   * earlier compiled buffers are dropped.
   */
  private final ArrayList<Exec> execs= new ArrayList<Exec>();
  private LogEventListener logEventListener=null;



  /**
   * Construction already reads the database, because setCfopId runs here.
   */
  public CompGetSetExec(SysConexao sysConexao, int cfopId, LogEventListener logEventListener) {
    super();
    this.logEventListener=logEventListener;
    this.compCodigo= new CompCodigo(sysConexao, logEventListener);
    setCfopId(cfopId);
  }

  /**
   * Reloads all snippets for the given CFOP. Transition rows with a null or zero current or next
   * phase id are reported and skipped, so they never reach compila or salva.
   */
  public void setCfopId(int cfopId) {
    long initTime= System.currentTimeMillis();
    String mensagem= "[0] - Iniciando carga das rotinas de execução! \n";
    sendMensagem(mensagem);
    this.cfopId= cfopId;
    this.execs.clear();
    this.compCodigo.carregaInfoCamposCfopId(cfopId);
    this.exec= new Exec();
    // When the connection reports no CFOP-level before/after columns, exec keeps null snippets.
    // compila then skips it, and salva installs nothing for it.
    if (this.getSysConexao().existeGetSetAntesDepois()) {
      // Null phase ids mark the CFOP-wide entry. They select the unsuffixed procedure names and
      // the header with the extra phase parameters.
      this.exec.faseId= null;
      this.exec.faseNextId= null;
      this.exec.execAntes= this.getSysConexao().readString("CFPGetSetAntes", "CFOPs", "CFOP_ID="+cfopId);
      this.exec.execDepois= this.getSysConexao().readString("CFPGetSetDepois", "CFOPs", "CFOP_ID="+cfopId);
    }
    String query= "SELECT CFOPsFasesCondicao_ID, CFCCFOPsFaseID, CFCCFOPsFaseID, CFCNextCFOPsFaseID, CFCExecAntes, CFCExecDepois FROM CFOPsFasesCondicaos \n  WHERE CFCCFOPsFaseID IN (SELECT CFOPsFase_ID FROM CFOPsFases WHERE CFACFOPID=?)";
    ArrayList<Map<String, Object>> registros= this.getSysConexao().readRegistrosToArrayListOfMap(query, new Object[] {Integer.valueOf(cfopId)});
    for (Map<String, Object> registro : registros) {
      Integer cfopsFasesCondicaoId = (Integer)registro.get("CFOPsFasesCondicao_ID");
      Integer faseId = (Integer)registro.get("CFCCFOPsFaseID");
      // Example: a row whose CFCCFOPsFaseID is 0 produces a message quoting its
      // CFOPsFasesCondicao_ID, and no Exec is created for it.
      if (faseId==null || faseId==0) {
        sendMensagem("Falta preenchimento do campo \"CFCCFOPsFaseID\" no registro \""+cfopsFasesCondicaoId+"\" das transições de fase!");
        continue;
      }
      Integer faseNextId = (Integer)registro.get("CFCNextCFOPsFaseID");
      if (faseNextId==null || faseNextId==0) {
        sendMensagem("Falta preenchimento do campo \"CFCNextCFOPsFaseID\" no registro \""+cfopsFasesCondicaoId+"\" das transições de fase!");
        continue;
      }
      Exec exec= new Exec();
      exec.faseId= faseId;
      exec.faseNextId= faseNextId;
      exec.execAntes= (String)registro.get("CFCExecAntes");
      exec.execDepois= (String)registro.get("CFCExecDepois");
      this.execs.add(exec);
    }
    long totalTime= System.currentTimeMillis() - initTime; 
    mensagem= "["+totalTime+"] - Terminando carga das rotinas de execução! \n";
    sendMensagem(mensagem);
  }

  public SysConexao getSysConexao() {
    return compCodigo.getSysConexao();
  }
  public void setEncrypt(boolean encrypt) {
    this.encrypt = encrypt;
  }

  /**
   * Compiles every before snippet, CFOP-wide first and then per transition, and only then every
   * after snippet. Each result is logged through saveLog under its final procedure name. The first
   * exception ends the whole run, so later snippets stay uncompiled and the method returns false.
   */
  public boolean compila() {
    long initTime= System.currentTimeMillis();
    String mensagem= "[0] - Iniciando compilação de ExecAntes e ExecDepois usada rotina de carga e descarga de processos! \n";
    sendMensagem(mensagem);
    String prefixoExecAntes=null;
    String prefixoExecDepois=null;
    boolean success=false;
    try {
      if (this.exec.execAntes!=null && !this.exec.execAntes.isEmpty()) {
        compilaExecAntes(this.exec);
        prefixoExecAntes= this.exec.getNomeExecAntes();
        SysExecucao.getExecucao().saveLog(prefixoExecAntes, "sql", this.exec.execAntesCompilado);
      }
      for (Exec exec : execs) {
        compilaExecAntes(exec);
        prefixoExecAntes= exec.getNomeExecAntes();
        SysExecucao.getExecucao().saveLog(prefixoExecAntes, "sql", exec.execAntesCompilado);
      }
      if (this.exec.execDepois!=null && !this.exec.execDepois.isEmpty()) {
        compilaExecDepois(this.exec);
        prefixoExecDepois= this.exec.getNomeExecDepois();
        SysExecucao.getExecucao().saveLog(prefixoExecDepois, "sql", this.exec.execDepoisCompilado);
      }
      for (Exec exec : execs) {
        compilaExecDepois(exec);
        prefixoExecDepois= exec.getNomeExecDepois();
        SysExecucao.getExecucao().saveLog(prefixoExecDepois, "sql", exec.execDepoisCompilado);
      }
      success=true;
    } catch (CompCodigoException compCodigoException) {
      Exec exec= (Exec)compCodigoException.source;
      mensagem =exec+" \n"+compCodigoException+" \n";
      sendMensagem(mensagem);
      success=false;
    } catch (Throwable e) {
      mensagem ="********************************* \n";
      mensagem +=e.toString()+" \n";
      mensagem +="********************************* \n";
      sendMensagem(mensagem);
      success=false;
    } finally {
      long totalTime= System.currentTimeMillis() - initTime; 
      if (success) {
        mensagem= "["+totalTime+"] - Terminando a compilação de ExecAntes e ExecDepois usada rotina de carga e descarga de processos! \n";
      } else {
        mensagem= "["+totalTime+"] - Fracassou a compilação de ExecAntes e ExecDepois usada rotina de carga e descarga de processos! \n";
      }
      sendMensagem(mensagem);
    }
    return success;
  }

  /**
   * Builds the script under the fixed temporary name GetSet00000ExecAntes; salvaExecAntesCompilado
   * later renames it to the real name. A null or empty snippet returns early and leaves
   * execAntesCompilado as it was.
   */
  private void compilaExecAntes(Exec exec) throws CompCodigoException {
    String execAntes= exec.execAntes;
    if (execAntes==null || execAntes.isEmpty())
      return;
    // Cleared before expansion, so the DECLARE block built later reflects only what compCodigo
    // holds after expanding this snippet.
    this.compCodigo.clearDeclaracaos();
    if (debug) System.out.println("****************************");
    if (debug) System.out.println("***   ExecAntes: "+exec);
    if (debug) System.out.println("****************************");
    if (debug) System.out.println(execAntes);
    if (debug) System.out.println("****************************");
    // Expansion runs before the header is written, so the declarations read on the DECLARE line
    // reflect this snippet.
    StringBuffer codigoExpandido= getRegraExpandida(exec, execAntes.toCharArray());
    exec.execAntesCompilado= new StringBuffer();
    // The CFOP-wide procedure takes the old and new phase ids as optional parameters. Transition
    // procedures take only process and user.
    if (exec.faseId==null && exec.faseNextId==null)
      exec.execAntesCompilado.append("CREATE PROC dbo.GetSet00000ExecAntes(@ProcessoID INT, @UsuarioID INT=NULL, @CFOPsFaseOldID INT=NULL, @CFOPsFaseID INT=NULL) \n");
    else
      exec.execAntesCompilado.append("CREATE PROC dbo.GetSet00000ExecAntes(@ProcessoID INT, @UsuarioID INT=NULL) \n");
    // Encryption is chosen by setEncrypt and applies to every script compiled afterwards.
    if (this.encrypt) {
      exec.execAntesCompilado.append("  WITH ENCRYPTION AS \n");
    } else {
      exec.execAntesCompilado.append("  AS \n");
    }
    // These two locals are always declared ahead of the generated declarations.
    exec.execAntesCompilado.append("DECLARE @XZW  VARCHAR(500) \n");
    exec.execAntesCompilado.append("DECLARE @Erro INT \n");
    exec.execAntesCompilado.append(this.getCodigoDeclaracaos()+"\n");
    exec.execAntesCompilado.append(codigoExpandido+"\n");
    // Normal completion returns 0. The rewritten Cancelar() block returns -1 instead.
    exec.execAntesCompilado.append("RETURN 0");
    codigoExpandido=null;
    if (debug) System.out.println(exec.execAntesCompilado);
  }

  /**
   * Mirrors compilaExecAntes for the after snippet, using the temporary name GetSet00000ExecDepois
   * and the execDepoisCompilado buffer.
   */
  private void compilaExecDepois(Exec exec) throws CompCodigoException {
    String execDepois= exec.execDepois;
    if (execDepois==null || execDepois.isEmpty())
      return;
    this.compCodigo.clearDeclaracaos();
    if (debug) System.out.println("****************************");
    if (debug) System.out.println("***   ExecDepois: "+exec);
    if (debug) System.out.println("****************************");
    if (debug) System.out.println(execDepois);
    if (debug) System.out.println("****************************");
    StringBuffer codigoExpandido= getRegraExpandida(exec, execDepois.toCharArray());
    exec.execDepoisCompilado= new StringBuffer();
    if (exec.faseId==null && exec.faseNextId==null)
      exec.execDepoisCompilado.append("CREATE PROC dbo.GetSet00000ExecDepois(@ProcessoID INT, @UsuarioID INT=NULL, @CFOPsFaseOldID INT=NULL, @CFOPsFaseID INT=NULL) \n");
    else
      exec.execDepoisCompilado.append("CREATE PROC dbo.GetSet00000ExecDepois(@ProcessoID INT, @UsuarioID INT=NULL) \n");
    if (this.encrypt) {
      exec.execDepoisCompilado.append("  WITH ENCRYPTION AS \n");
    } else {
      exec.execDepoisCompilado.append("  AS \n");
    }
    exec.execDepoisCompilado.append("DECLARE @XZW  VARCHAR(500) \n");
    exec.execDepoisCompilado.append("DECLARE @Erro INT \n");
    exec.execDepoisCompilado.append(this.getCodigoDeclaracaos()+"\n");
    exec.execDepoisCompilado.append(codigoExpandido+"\n");
    exec.execDepoisCompilado.append("RETURN 0");
    codigoExpandido=null;
    if (debug) System.out.println(exec.execDepoisCompilado);
  }


  /**
   * Installs the CFOP-wide entry first, then each transition. It keeps going after a failure and
   * returns false if any entry failed.
   */
  public boolean salva() {
    long initTime= System.currentTimeMillis();
    String mensagem= "[0] - Iniciando salvamento do código compilado! \n";
    sendMensagem(mensagem);
    boolean salvo=true;
    if (!salva(exec))
      salvo=false;
    for (Exec execI : this.execs) {
      if (!salva(execI))
        salvo=false;
    }
    long totalTime= System.currentTimeMillis() - initTime; 
    mensagem= "["+totalTime+"] - Terminando Salvamento do código compilado! \n";
    sendMensagem(mensagem);
    return salvo;
  }

  /**
   * The before and after parts are tried independently, so a failed before script does not stop
   * the after script. Each failure dumps the Exec, its source snippet and its compiled text.
   */
  public boolean salva(Exec exec){
    boolean salvo=true;
    String mensagem=null;
    try {
      salvaExecAntesCompilado(exec);
    } catch (CompGetSetExecException compGetSetExecException) {
      mensagem= 
        "\n\n\n\n"+
        " ******************************* \r\n "+
        exec+" \n"+
        "******************************* \r\n "+
        exec.execAntes+" \n"+
        "******************************* \r\n "+
        exec.execAntesCompilado+" \n";
        sendMensagem(mensagem);
        salvo=false;
    }
    try {
      salvaExecDepoisCompilado(exec);
    } catch (CompGetSetExecException compGetSetExecException) {
      mensagem= 
        "\n\n\n\n"+
        " ******************************* \r\n "+
        exec+" \n"+
        "******************************* \r\n "+
        exec.execDepois+" \n"+
        "******************************* \r\n "+
        exec.execDepoisCompilado+" \n";
        sendMensagem(mensagem);
        salvo=false;
    }
    return salvo;
  }

  /**
   * Does nothing when nothing was compiled. The temporary procedure is dropped and recreated
   * first. If creation fails, the exception leaves the live procedure untouched. Failures of the
   * drop and rename steps are only reported, so a failed final rename can leave the new code under
   * the temporary name.
   */
  private void salvaExecAntesCompilado(Exec exec) throws CompGetSetExecException {
    if (exec.execAntesCompilado==null || exec.execAntesCompilado.length()==0)
      return;
    if (!this.getSysConexao().apagaStoredProcedure("GetSet00000ExecAntes")) {
      String mensagem="Não foi possível apagar o procedimento GetSet00000ExecAntes \n";
      sendMensagem(mensagem);
    }
    // Line endings are turned into CRLF before the script is sent to the server.
    String query= UtilString.converteTipoFimLinha(exec.execAntesCompilado, "\r\n").toString();
    if (!this.getSysConexao().executaSQL(query)) {
      throw new CompGetSetExecException(exec, "Não foi possível criar GetSet00000ExecAntes", null);
    }
    if (debug) return;
    // Example: for phases 3 to 5, the live procedure GetSet<ext>ExecAntes3_5 becomes
    // GetSet<ext>ExecAntes3_5Old after its previous Old copy is dropped. GetSet00000ExecAntes then
    // takes the live name.
    if (!this.getSysConexao().apagaStoredProcedure(exec.getNomeExecAntes()+"Old")) {
      String mensagem="Não foi possível excluir \""+exec.getNomeExecAntes()+"Old\" \n";
      sendMensagem(mensagem);
    }
    if (!this.getSysConexao().renomeiaObjeto(exec.getNomeExecAntes(), exec.getNomeExecAntes()+"Old")) {
      String mensagem="Não foi possível renomear \""+exec.getNomeExecAntes()+"\" \n";
      sendMensagem(mensagem);
    }
    if (!this.getSysConexao().renomeiaObjeto("GetSet00000ExecAntes", exec.getNomeExecAntes())) {
      String mensagem="Não foi possível renomear \"GetSet00000ExecAntes\" \n";
      sendMensagem(mensagem);
    }
  }

  /**
   * Same create, drop-old, rename sequence as salvaExecAntesCompilado, for the after script and
   * its GetSet00000ExecDepois temporary name.
   */
  private void salvaExecDepoisCompilado(Exec exec) throws CompGetSetExecException {
    if (exec.execDepoisCompilado==null || exec.execDepoisCompilado.length()==0)
      return;
    if (!this.getSysConexao().apagaStoredProcedure("GetSet00000ExecDepois")) {
      String mensagem="Não foi possível apagar o procedimento GetSet00000ExecDepois \n";
      sendMensagem(mensagem);
    }
    String query= UtilString.converteTipoFimLinha(exec.execDepoisCompilado, "\r\n").toString();
    if (!this.getSysConexao().executaSQL(query)) {
      throw new CompGetSetExecException(exec, "Não foi possível criar GetSet00000ExecDepois", null);
    }
    if (debug) return;
    if (!this.getSysConexao().apagaStoredProcedure(exec.getNomeExecDepois()+"Old")) {
      String mensagem="Não foi possível excluir \""+exec.getNomeExecDepois()+"Old\" \n";
      sendMensagem(mensagem);
    }
    if (!this.getSysConexao().renomeiaObjeto(exec.getNomeExecDepois(), exec.getNomeExecDepois()+"Old")) {
      String mensagem="Não foi possível renomear \""+exec.getNomeExecDepois()+"\" \n";
      sendMensagem(mensagem);
    }
    if (!this.getSysConexao().renomeiaObjeto("GetSet00000ExecDepois", exec.getNomeExecDepois())) {
      String mensagem="Não foi possível renomear \"GetSet00000ExecDepois\" \n";
      sendMensagem(mensagem);
    }
  }
  
  /**
   * Tokenizes the converted snippet and rebuilds it from the value compCodigo.valorSubstituto
   * gives for each token. Tokens whose value is null are dropped, and they do not update the
   * spacing state or lastLine.
   */
  private StringBuffer getRegraExpandida(Exec exec, char[] regraOriginal) throws CompCodigoException {
    TokenManager tokenManager= compCodigo.getTokenManager(converteTagsAntigas(exec, regraOriginal));
    StringBuffer regraExpandida= new StringBuffer();
    boolean oldValorEndsWithSpace=false;
    boolean oldValorEndsWithNewLine=false;
    String valor= "";
    Token token= null;
    int lastLine=0;
    while(true) {
      token= tokenManager.getNextToken(); 
      if (token==null || token.kind==ParserConstants.EOF)
        break;
      valor= compCodigo.valorSubstituto(exec, tokenManager, null);
      if (valor==null)
        continue;
      // Values are trimmed before appending. A single space is restored only when the previous
      // value ended with one and this value starts with one.
      if (oldValorEndsWithSpace && valor!=null && valor.startsWith(" ")) {
        regraExpandida.append(" ");
      }
      if (oldValorEndsWithNewLine || (valor!=null && valor.startsWith("\n"))) {
        regraExpandida.append("\n");
      }
      if (token.beginLine!=lastLine && lastLine>0) {
        regraExpandida.append("\n");
        regraExpandida.append(UtilString.indentString(valor.trim(), token.beginColumn-1));
      } else {
        regraExpandida.append(valor.trim());
      }
      oldValorEndsWithSpace= valor!=null && valor.endsWith(" ");
      oldValorEndsWithNewLine= valor!=null && valor.endsWith("\n");
      lastLine=token.beginLine;
    }
    return regraExpandida;
  }
  
  /**
   * Rewrites legacy shorthand into plain SQL before tokenizing. Every pattern is a
   * case-insensitive literal, and each use is traced through Debug. quoteReplacement keeps any $
   * or backslash in extensions, table names or conditions literal in the output.
   */
  private char[] converteTagsAntigas(Exec exec, char[] regraOriginal) {
    String convertida= new String(regraOriginal);
    Pattern pattern= null;
    Matcher matcher= null;
    String extensao= Conexao.getExtensao(this.cfopId);
    pattern= Pattern.compile("Cancelar()", Pattern.CASE_INSENSITIVE|Pattern.LITERAL);
    matcher= pattern.matcher(convertida);
    if (matcher.find())
      Debug.debug(new Throwable(), "Método obsoleto \"Cancelar()\" usado em "+exec);
    // Cancelar() becomes a block that commits when nested inside an outer transaction (@@TRANCOUNT
    // above 1), otherwise rolls back, and then returns -1.
    convertida= matcher.replaceAll(Matcher.quoteReplacement("BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END"));
    pattern= Pattern.compile("(Processo)", Pattern.CASE_INSENSITIVE|Pattern.LITERAL);
    matcher= pattern.matcher(convertida);
    if (matcher.find())
      Debug.debug(new Throwable(), "Método obsoleto \"(Processo)\" usado em "+exec);
    // "(Processo)" becomes a derived table joining Processos with its extension table, restricted
    // to @ProcessoID. The next rule produces the same join without that restriction.
    convertida= matcher.replaceAll(Matcher.quoteReplacement("(SELECT * FROM Processos WITH (NOLOCK) INNER JOIN Processos"+extensao+" WITH (NOLOCK) ON Processo_ID=ProcessoID AND Processo_ID=@ProcessoID)"));
    pattern= Pattern.compile("(Processos)", Pattern.CASE_INSENSITIVE|Pattern.LITERAL);
    matcher= pattern.matcher(convertida);
    if (matcher.find())
      Debug.debug(new Throwable(), "Método obsoleto \"(Processos)\" usado em "+exec);
    convertida= matcher.replaceAll(Matcher.quoteReplacement("(SELECT * FROM Processos WITH (NOLOCK) INNER JOIN Processos"+extensao+" WITH (NOLOCK) ON Processo_ID=ProcessoID)"));
    pattern= Pattern.compile("(ProcessoClc)", Pattern.CASE_INSENSITIVE|Pattern.LITERAL);
    matcher= pattern.matcher(convertida);
    if (matcher.find())
      Debug.debug(new Throwable(), "Método obsoleto \"(ProcessoClc)\" usado em "+exec);
    // The Clc forms point at the extension's Clc table. The singular form is filtered by
    // @ProcessoID, and the plural form is used as a plain table reference.
    convertida= matcher.replaceAll(Matcher.quoteReplacement("(SELECT * FROM Processos"+extensao+"Clc WITH (NOLOCK) WHERE Processo_ID=@ProcessoID)"));
    pattern= Pattern.compile("(ProcessosClc)", Pattern.CASE_INSENSITIVE|Pattern.LITERAL);
    matcher= pattern.matcher(convertida);
    if (matcher.find())
      Debug.debug(new Throwable(), "Método obsoleto \"(ProcessosClc)\" usado em "+exec);
    convertida= matcher.replaceAll(Matcher.quoteReplacement("Processos"+extensao+"Clc WITH (NOLOCK)"));
    // For each table known to the compiler for this CFOP, "(Name)" becomes a subquery over its
    // composed name, filtered by its condition.
    for (SysTabelaCompilador sysTabela : compCodigo.getSysTabelaCompiladors(this.cfopId)) {
      String nomeTabela= sysTabela.getSysTabelaNome();
      pattern= Pattern.compile("("+nomeTabela+")", Pattern.CASE_INSENSITIVE|Pattern.LITERAL);
      matcher= pattern.matcher(convertida);
      if (!matcher.find())
        continue;
      Debug.debug(new Throwable(), "Método obsoleto \"(Tabela)\" usado em "+exec);
      String replacement= "(SELECT * FROM "+sysTabela.getNomeComposto()+" WHERE "+sysTabela.getSCondicao()+")"; 
      convertida= matcher.replaceAll(Matcher.quoteReplacement(replacement));
    }
    // The ExecVB( prefix is renamed to ExecScript(, and the arguments are kept as written.
    pattern= Pattern.compile("ExecVB(", Pattern.CASE_INSENSITIVE|Pattern.LITERAL);
    matcher= pattern.matcher(convertida);
    if (matcher.find())
      Debug.debug(new Throwable(), "Método obsoleto \"ExecVB(...\" usado em "+exec+" troque por \"ExecScript(...\"");
    convertida= matcher.replaceAll(Matcher.quoteReplacement("ExecScript("));
    return convertida.toCharArray();
  }
    
  /**
   * Copying into a TreeSet emits declarations in Declaracao's natural order and merges entries it
   * judges equal. Lines are joined by " \n" with no trailing separator. An empty set yields an
   * empty buffer, so the script gets just a blank line there.
   */
  private StringBuffer getCodigoDeclaracaos() {
    StringBuffer codigoDeclaracaos= new StringBuffer();
    Set<Declaracao> declaracaos= new TreeSet<Declaracao>(this.compCodigo.getDeclaracaos());
    if (declaracaos.isEmpty())
      return codigoDeclaracaos;
    int cnt=0;
    for (Declaracao declaracao : declaracaos) {
      if (cnt>0)
        codigoDeclaracaos.append(" \n");
      String tipoComposto = declaracao.getTipoComposto();
      // A type flagged with <<ERRO>> is reported but still written into the DECLARE line.
      if (tipoComposto.startsWith("<<ERRO>>")) {
        sendMensagem("Declaracao:"+declaracao+": "+tipoComposto);
      }
      codigoDeclaracaos.append("DECLARE "+declaracao.nomeVariavel+" "+tipoComposto);
      cnt++;
    }
    return codigoDeclaracaos;
  }

  /**
   * Without a listener, messages are printed to standard output.
   */
  private void sendMensagem(String mensagem) {
    if (this.logEventListener==null) {
      System.out.println(mensagem);
    } else {
      LogEvent logEvent= new LogEvent(this, mensagem);
      this.logEventListener.messageSent(logEvent);
    }
  }
  /**
   * Runs the full load, compile and save sequence for CFOP 6 without a listener, so all messages
   * go to standard output.
   */
  public static void testaCompGetSetExec() {
    CompGetSetExec compGetSetExec= new CompGetSetExec(null,6,null);
    compGetSetExec.compila();
    compGetSetExec.salva();
  }
  

  
  /**
   * One snippet pair and its compiled scripts. As an inner class it reads the outer cfopId each
   * time a name or extension is requested.
   */
  public class Exec implements ISource{
    Integer faseId; 
    Integer faseNextId; 
    String execAntes;  
    StringBuffer execAntesCompilado; 
    String execDepois;    
    StringBuffer execDepoisCompilado; 
    
    
    /**
     * Example: faseId 3 and faseNextId 5 give "GetSet"+extension+"ExecAntes3_5". If either id is
     * null, the suffix is omitted.
     */
    public String getNomeExecAntes() {
      if (this.faseId==null || this.faseNextId==null) {
        return "GetSet"+getExtensao()+"ExecAntes"; 
      }
      return "GetSet"+getExtensao()+"ExecAntes"+this.faseId+"_"+this.faseNextId; 
    }
    public String getNomeExecDepois() {
      if (this.faseId==null || this.faseNextId==null) {
        return "GetSet"+getExtensao()+"ExecDepois"; 
      }
      return "GetSet"+getExtensao()+"ExecDepois"+this.faseId+"_"+this.faseNextId; 
    }

    @Override
    public int getCfopId() {
      return CompGetSetExec.this.cfopId;
    }
    public String getExtensao() {
      return Conexao.getExtensao(CompGetSetExec.this.cfopId);
    }
    @Override
    public String toString() {
      if (this.faseId==null || this.faseNextId==null) {
        return "Exec[CFOPID="+CompGetSetExec.this.cfopId+"]";
      }
      // Phase names are looked up through compCodigo only for transition entries.
      String fase= CompGetSetExec.this.compCodigo.getFaseNome(this.faseId);
      String faseNext= CompGetSetExec.this.compCodigo.getFaseNome(this.faseNextId);
      return "Exec[CFOPID="+CompGetSetExec.this.cfopId+", "+fase+"("+this.faseId+"), "+faseNext+"("+this.faseNextId+")]";
    }
  }
  
  /**
   * Carries the failing Exec and a message for installation errors. Both throw sites in
   * salvaExecAntesCompilado and salvaExecDepoisCompilado pass a null token, so their text takes
   * the "<INDEFINIDO>" form.
   */
  public class CompGetSetExecException extends Exception{
		private static final long serialVersionUID = 1L;
		Exec exec;
    String mensagem;
    Token token;
    CompGetSetExecException(Exec exec, String mensagem, Token token) {
      super();
      this.exec= exec;
      this.mensagem= mensagem;
      this.token= token;
    }
    @Override
    public String toString() {
      // The position and token image are shown when a token is present, and the message is
      // appended when there is one.
      if (this.token!=null && this.mensagem!=null) {
        return "ERRO EM ["+this.token.beginLine+","+this.token.beginColumn+" | "+this.token.image+" ] "+this.mensagem;
      } else if (this.token!=null) {
        return "ERRO EM ["+this.token.beginLine+","+this.token.beginColumn+" | "+this.token.image+" ]";
      } else if (this.mensagem!=null) {
        return "ERRO EM [<INDEFINIDO>] "+this.mensagem;
      }
      return "ERRO INDEFINIDO";
    }
  }
}
