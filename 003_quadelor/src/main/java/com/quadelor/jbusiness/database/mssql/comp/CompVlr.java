/*
 * Generates the text of a SQL Server stored procedure that returns, for one table registered in
 * CFOPsTabelas, each field's value, a readable result and visibility/editability flags, then
 * installs that procedure in the database. Setting the table id reads the table's row, loads field
 * and tab information into a CompCodigo either by CFOP or by table id, and then fetches the
 * table's compiler description. compila walks the table's fields to build select items, variable
 * declarations and one insert block per field, then assembles them into a procedure named Vlr00000
 * and logs the text. salva must run after compila: it creates Vlr00000 from that text, swaps it in
 * under the table's procedure name through an "Old" copy, and reapplies the permissions the
 * previous procedure had. Progress and errors go to the log listener, or to standard output when
 * there is none.
 */
package com.quadelor.jbusiness.database.mssql.comp;

import com.quadelor.jbusiness.database.CompCodigo;
import com.quadelor.jbusiness.database.Declaracao;
import com.quadelor.jbusiness.database.Permissao;
import com.quadelor.jbusiness.database.Sql;
import com.quadelor.jbusiness.database.SysCampoCompilador;
import com.quadelor.jbusiness.database.SysTabelaCompilador;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.uteis.Debug;
import com.quadelor.jbusiness.uteis.LogEvent;
import com.quadelor.jbusiness.uteis.LogEventListener;
import com.quadelor.jbusiness.uteis.Nulls;
import com.quadelor.jbusiness.uteis.UtilString;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompVlr{
  private int                           tabelaId           = 0;
  /**
   * Table description fetched at the end of setTabelaId; it supplies names, key, FROM clause and
   * table-level visibility rules to every generation step.
   */
  private SysTabelaCompilador           sysTabela;
  /**
   * Read from CTCFOPID; a non-null, nonzero value makes setTabelaId load fields and tabs by CFOP
   * instead of by table id.
   */
  private Integer                       cfopId;
  /**
   * Null when the table id has no row in CFOPsTabelas, which makes setTabelaId return before
   * loading anything.
   */
  private String                        nomeTabela;
  private TreeSet<SysCampoCompilador>   sysCampos;
  private CompCodigo                    compCodigo;
  /**
   * Generated procedure text; null until compila runs, and rebuilt from scratch on each run.
   */
  private StringBuffer                  codigoCompVlr;
  /**
   * Select items used when the current user holds the process lock; they name columns through
   * getNomeCompostoClc and pair with getFromComposto(true). Every add here has a matching add to
   * comandosLinhaSelect, so both lists stay the same length and order.
   */
  private ArrayList<String>             comandosLinhaSelectClc;
  private ArrayList<String>             comandosLinhaSelect;
  /**
   * Holds one IF ... INSERT block per compiled field, appended to the procedure after the SELECT
   * that fills the variables these blocks read.
   */
  private StringBuffer                  comandoAlimentador;

  /**
   * When true, salva skips dropping the "Old" copy and both renames, so the new code stays
   * installed only as Vlr00000.
   */
  boolean                               debug              = false;
  /**
   * When null, sendMensagem prints to standard output instead.
   */
  private LogEventListener              logEventListener   = null;                                                                                                                  // listener
                                                                                                                                                                                    // para
                                                                                                                                                                                    // eventos
                                                                                                                                                                                    // de
                                                                                                                                                                                    // log

  @Deprecated
  public CompVlr(int tabelaId){
    // Uses the shared connection from SysConexao.getSysConexao(), with no listener and debug off.
    this(SysConexao.getSysConexao(), tabelaId, null, false);
  }

  public CompVlr(SysConexao sysConexao, int tabelaId, LogEventListener logEventListener){
    this(sysConexao, tabelaId, logEventListener, false);
  }

  public CompVlr(SysConexao sysConexao, int tabelaId, LogEventListener logEventListener, boolean debug){
    // Listener and debug are set before setTabelaId so the banner it sends reaches the listener;
    // compCodigo must exist first because setTabelaId loads field data into it.
    this.logEventListener = logEventListener;
    this.debug = debug;
    compCodigo = new CompCodigo(sysConexao, logEventListener);
    setTabelaId(tabelaId);
  }

  public SysConexao getSysConexao(){
    return compCodigo.getSysConexao();
  }

  public void setTabelaId(int tabelaId){
    this.tabelaId = tabelaId;
    carregaInfoTabela();
    // A missing row leaves sysTabela as it was (null on the first call), so a later compila ends
    // in its Throwable handler.
    if (nomeTabela == null) return;
    String label = " " + nomeTabela;
    // Example: table "Pedidos" with cfopId 12 gives the label " Pedidos(12) "; with cfopId null or
    // 0 it is just " Pedidos".
    if (cfopId != null && cfopId != 0) label += "(" + cfopId + ") ";
    String mensagem = "\n **************************************** \n *** " + label + " \n " + "**************************************** \n";
    sendMensagem(mensagem);
    // A table named "Processos" takes the CFOP path even when cfopId is null, so null is then
    // passed to both CfopId loaders.
    if ((cfopId != null && cfopId != 0) || nomeTabela.equalsIgnoreCase("Processos")){
      compCodigo.carregaInfoCamposCfopId(cfopId);
      compCodigo.carregaInfoAbasCfopId(cfopId);
    }else{
      compCodigo.carregaInfoCamposTabelaId(tabelaId);
      compCodigo.carregaInfoAbasTabelaId(tabelaId);
    }
    // Fetched last, once compCodigo has loaded the field and tab information for this table.
    sysTabela = compCodigo.getSysTabelaCompilador(tabelaId);
  }

  /**
   * Returns whether non-empty code was produced, not whether compilation succeeded; every
   * exception, including runtime errors, is caught and reported as a message, so callers never see
   * it thrown.
   */
  public boolean compila(){
    long initTime = System.currentTimeMillis();
    boolean sucesso = false;
    String mensagem = "[0] - Iniciando compilação da vlr! \n";
    sendMensagem(mensagem);
    boolean hasAlteracoes = false;
    try{
      sucesso = false;
      hasPreCondicoes();
      compilaAux();
      if (codigoCompVlr != null && codigoCompVlr.length() > 0){
        // The log entry is named "CompVlr_" plus the table's composed name with type "sql".
        String prefixo = "CompVlr_" + sysTabela.getNomeComposto();
        SysRuntime.saveLog(prefixo, "sql", codigoCompVlr);
        hasAlteracoes = true;
      }
      sucesso = true;
    }catch (CompVlrException compTabelaException){
      // CompVlrException's toString builds the field-specific text shown here.
      sendMensagem(compTabelaException.toString());
      sucesso = false;
    }catch (Throwable erro){
      mensagem = "********************************* \n";
      mensagem += erro.toString() + " \n";
      mensagem += "********************************* \n";
      sendMensagem(mensagem);
      sucesso = false;
    }finally{
      // Elapsed milliseconds go into the closing message, e.g. "[235] - Terminando compilação da
      // vlr!".
      long totalTime = System.currentTimeMillis() - initTime;
      if (sucesso) mensagem = "[" + totalTime + "] - Terminando compilação da vlr! \n";
      else mensagem = "[" + totalTime + "] - Fracassou compilação da vlr! \n";
      sendMensagem(mensagem);
    }
    return hasAlteracoes;
  }

  /**
   * Returns the live buffer compila filled, or null if compila has not run.
   */
  public StringBuffer getCodigoVlr(){
    return codigoCompVlr;
  }

  @SuppressWarnings("unused")
  private void salvaCodigoViewToFile(String fileName){
    salvaCodigoViewToFile(getCodigoVlr(), fileName);
  }

  /**
   * Writes the text to a file named by appending fileName directly to the user path; I/O errors
   * are printed and not thrown.
   */
  @SuppressWarnings("unused")
  private void salvaCodigoViewToFile(StringBuffer codigoView, String fileName){
    File file = new File(SysRuntime.getPathUsuario() + fileName);
    try{
      FileWriter fileWriter = new FileWriter(file);
      fileWriter.write(codigoView.toString());
      fileWriter.close();
    }catch (IOException ioException){
      ioException.printStackTrace();
    }
  }

  /**
   * Installs the text from the last compila; must not be called before compila has filled the
   * buffer.
   */
  public boolean salva(){
    return salva(codigoCompVlr);
  }

  private boolean salva(StringBuffer codigoCompVlr){
    long initTime = System.currentTimeMillis();
    String mensagem = "[0] - Iniciando salvamento do código compilado! \n";
    sendMensagem(mensagem);
    // cria a procedure temporária Vlr00000 e depois a renomeia para o nome definitivo
    if (!Sql.apagaStoredProcedure(getSysConexao(), "Vlr00000")){
      mensagem = "Não foi possível apagar a Procedure Vlr00000 \n";
      sendMensagem(mensagem);
      return false;
    }
    // Line endings are converted to CRLF before the CREATE PROCEDURE text is executed.
    String query = UtilString.converteTipoFimLinha(codigoCompVlr, "\r\n").toString();
    if (!Sql.executaSQL(getSysConexao(), query)){
      mensagem = codigoCompVlr.toString() + " \r\n ";
      mensagem += "Não foi possível criar Vlr00000 \n";
      sendMensagem(mensagem);
      return false;
    }
    String nomeVlr = getNomeVlr();
    // Permissions are read from the procedure currently holding the final name, before it is
    // renamed away, so they can be granted again on the new one at the end.
    SortedSet<Permissao> permissoes = Permissao.getPermissoesNomeObjeto(getSysConexao(), nomeVlr);
    String queryPermissoes = Permissao.getComandoAdicionaPermissoes(permissoes);
    // The order matters: drop the old backup, move the current procedure to the "Old" name, then
    // give Vlr00000 the final name. A failure at any step returns false and leaves the objects as
    // they stand at that point, e.g. after a failed third step the previous code exists only as
    // the "Old" copy.
    if (!debug && !Sql.apagaStoredProcedure(getSysConexao(), nomeVlr + "Old")){
      mensagem = "Não foi possível excluir \"" + nomeVlr + "Old\" \n";
      sendMensagem(mensagem);
      return false;
    }
    if (!debug && !Sql.renomeiaObjeto(getSysConexao(), nomeVlr, nomeVlr + "Old")){
      mensagem = "Não foi possível renomear \"" + nomeVlr + "\" \n";
      sendMensagem(mensagem);
      return false;
    }
    if (!debug && !Sql.renomeiaObjeto(getSysConexao(), "Vlr00000", nomeVlr)){
      mensagem = "Não foi possível renomear \"Vlr00000\" \n";
      sendMensagem(mensagem);
      return false;
    }
    // Runs even in debug mode; the permission text comes from the set read before the renames.
    if (!Sql.executaSQL(getSysConexao(), queryPermissoes)){
      mensagem = "Não foi possível definir permissões para \"Vlr00000\" \n";
      sendMensagem(mensagem);
      return false;
    }
    long totalTime = System.currentTimeMillis() - initTime;
    mensagem = "[" + totalTime + "] - Terminando Salvamento do código compilado! \n";
    sendMensagem(mensagem);
    return true;
  }

  // *******************************************************************************
  // GERA CODIGO
  // *******************************************************************************
  private void hasPreCondicoes() throws CompVlrException{}

  /**
   * Reads one row by id with a null connection argument; only the name and CFOP id are kept, and
   * CTCFOPID must come back as an Integer or null for the cast to work.
   */
  private void carregaInfoTabela(){
    String query = "SELECT CFOPsTabela, CTCFOPID, CTFiltro, CTSelect, CTFromAdicional \n" + "  FROM CFOPsTabelas \n" + "  WHERE CFOPsTabela_ID=? ";
    Map<String, Object> registro = Sql.readRegistroUnicoToMap(null, query, new Object[]{tabelaId});
    if (registro == null){
      Debug.debug(new Throwable(), "A tabela " + tabelaId + " não existe em CFOPsTabela!");
      nomeTabela = null;
      cfopId = null;
      return;
    }
    nomeTabela = (String) registro.get("CFOPsTabela");
    cfopId = (Integer) registro.get("CTCFOPID");
  }

  /**
   * Example: singular name "Pedido" and extension "Esp" give "PedidoVlrEsp"; sysTabela must
   * already be loaded.
   */
  public String getNomeVlr(){
    return sysTabela.getNomeSingular() + "Vlr" + sysTabela.getExtensao();
  }

  private void compilaAux() throws CompVlrException{
    // The accumulators are reset on every run so that calling compila again does not duplicate
    // select items or insert blocks.
    comandosLinhaSelectClc = new ArrayList<String>();
    comandosLinhaSelect = new ArrayList<String>();
    comandoAlimentador = new StringBuffer();
    // Fields are copied into a TreeSet, so they are processed in their natural sort order, which
    // fixes the order of select items and insert blocks.
    sysCampos = new TreeSet<SysCampoCompilador>(compCodigo.getSysCampoCompiladors(sysTabela));
    for (SysCampoCompilador sysCampo : sysCampos){
      if (sysCampo.isExecucao()) continue;
      // In process-root tables the UsBloqID field is left out of the output, as are fields marked
      // as execution fields in every table.
      if (    sysTabela.isRaizProcesso() &&
                  sysCampo.getNome().equalsIgnoreCase("UsBloqID")) continue;
      compilaComandoAlimentador(sysCampo);
    }
    // LITERAL makes "@" match itself, and CASE_INSENSITIVE also catches "@usuarioid", so every
    // spelling becomes @XUsuarioID, the variable the procedure fills from dbo.GetCurrentUserID().
    Pattern patternUsuarioId = Pattern.compile("@UsuarioID", Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
    String str;
    String substituto;

    str = sysTabela.visibilidade;
    if (str != null && !str.isEmpty()){
      Matcher matcher = patternUsuarioId.matcher(str);
      substituto = matcher.replaceAll("@XUsuarioID");
      // The table-level rule is evaluated inside the main SELECT; since it is added after all
      // field items, it comes last in the select list.
      comandosLinhaSelectClc.add("@VisTabela= CASE WHEN " + substituto + " THEN 1 ELSE 0 END");
      comandosLinhaSelect.add("@VisTabela= CASE WHEN " + substituto + " THEN 1 ELSE 0 END");
    }
    str = sysTabela.editabilidade;
    if (str != null && !str.isEmpty()){
      Matcher matcher = patternUsuarioId.matcher(str);
      substituto = matcher.replaceAll("@XUsuarioID");
      comandosLinhaSelectClc.add("@EdtTabela= CASE WHEN " + substituto + " THEN 1 ELSE 0 END");
      comandosLinhaSelect.add("@EdtTabela= CASE WHEN " + substituto + " THEN 1 ELSE 0 END");
    }
    // getDeclaracoes is called only after the field loop, because compiling each field registers
    // its variables in compCodigo.
    String parametros = getParametros();
    StringBuffer declaracoes = getDeclaracoes();
    codigoCompVlr = new StringBuffer();
    // The procedure is always created as Vlr00000; salva renames it. The four X parameters are
    // optional, followed by the table's key parameters from getParametros.
    codigoCompVlr.append("CREATE PROCEDURE dbo.Vlr00000" + 
                         "(@XGrupo VARCHAR(30)=NULL, " + 
                         "@XCFOPsCampoID INT=NULL, " + 
                         "@XDetalhe INT=100, " + 
                         "@XQuest INT=NULL, " + 
                         parametros.toString() +
                         ") AS \n");
    codigoCompVlr.append("DECLARE @Resultado     VARCHAR(50) \n");
    codigoCompVlr.append("DECLARE @XUsuarioID    INT \n");
    codigoCompVlr.append("DECLARE @VisTabela     BIT \n");
    codigoCompVlr.append("DECLARE @EdtTabela     BIT \n");
    // CFOPsCampo_ID is the primary key, so each field id can be inserted at most once per call.
    codigoCompVlr.append("DECLARE @Aux TABLE(CFOPsCampo_ID  INT PRIMARY KEY, \n");
    codigoCompVlr.append("                   Valor          VARCHAR(8000), \n");
    codigoCompVlr.append("                   Resultado      VARCHAR(50) collate database_default, \n");
    codigoCompVlr.append("                   Visualiza      BIT, \n");
    codigoCompVlr.append("                   Edita          BIT) \n");
    codigoCompVlr.append(" \n");
    codigoCompVlr.append(declaracoes.toString() + " \n");
    codigoCompVlr.append(" \n");
    codigoCompVlr.append("  SET NOCOUNT ON \n");
    codigoCompVlr.append("  SET @XUsuarioID = dbo.GetCurrentUserID() \n");
    // @XQuest overrides the detail level: 1 gives 50, 0 gives 100, and any other value keeps
    // @XDetalhe.
    codigoCompVlr.append("  SET @XDetalhe = CASE @XQuest WHEN 1 THEN 50 WHEN 0 THEN 100 ELSE @XDetalhe END \n");
    codigoCompVlr.append(" \n");

    // For process tables, when the current user holds the lock on the process, values are read
    // through the Clc column names and FROM clause; otherwise the normal ones are used.
    if (sysTabela.isTabelaProcesso()){
      codigoCompVlr.append("  IF EXISTS(SELECT * FROM Processos WITH (NOLOCK) WHERE Processo_ID=@ProcessoID AND UsBloqID=dbo.GetCurrentUserID()) \n");
      codigoCompVlr.append("    SELECT \n");
      codigoCompVlr.append(UtilString.indentStringBuffer(getLinhasSelect(true), 8) + " \n");
      codigoCompVlr.append(UtilString.indentString("FROM " + sysTabela.getFromComposto(true), 6) + " \n");
      codigoCompVlr.append("     WHERE " + sysTabela.getNomePriKey() + "=" + sysTabela.getNomeVariavelID() + " \n");
      codigoCompVlr.append("  ELSE \n");
      codigoCompVlr.append("    SELECT \n");
      codigoCompVlr.append(UtilString.indentStringBuffer(getLinhasSelect(false), 8) + " \n");
      codigoCompVlr.append(UtilString.indentString("FROM " + sysTabela.getFromComposto(false), 6) + " \n");
      codigoCompVlr.append("      WHERE " + sysTabela.getNomePriKey() + "=" + sysTabela.getNomeVariavelID() + " \n");
    }else{
      codigoCompVlr.append("  SELECT \n");
      codigoCompVlr.append(UtilString.indentStringBuffer(getLinhasSelect(false), 6) + " \n");
      codigoCompVlr.append(UtilString.indentString("FROM " + sysTabela.getFromComposto(false), 4) + " \n");
      codigoCompVlr.append("    WHERE " + sysTabela.getNomePriKey() + "=" + sysTabela.getNomeVariavelID() + " \n");
    }
    codigoCompVlr.append(" \n");
    // When no row matches the key, @Aux is returned as a result set while it is still empty.
    codigoCompVlr.append("  IF @@ROWCOUNT=0 \n");
    codigoCompVlr.append("    SELECT * FROM @Aux \n");
    codigoCompVlr.append(" \n");
    codigoCompVlr.append(comandoAlimentador);
    codigoCompVlr.append(" \n");
    // Table-level flags default to visible and editable when no rule set them (ISNULL gives 1),
    // and otherwise override every field's own flag.
    codigoCompVlr.append("  IF ISNULL(@VisTabela,1)=0 UPDATE @Aux SET Visualiza=0 \n");
    codigoCompVlr.append("  IF ISNULL(@EdtTabela,1)=0 UPDATE @Aux SET Edita=0 \n");
    codigoCompVlr.append("  SELECT * FROM @Aux \n");
  }

  private String getParametros(){
    String parametros = "";
    if (sysTabela.isAnexaProcesso()){
      parametros = "@ProcessoID INT, ";
    }
    parametros += sysTabela.getNomeVariavelID() + " INT";
    return parametros;
  }

  private StringBuffer getDeclaracoes(){
    StringBuffer comandos = new StringBuffer();
    int i = 0;
    for (Declaracao declaracao : compCodigo.getDeclaracaos()){
      if (i > 0) comandos.append(" \n");
      comandos.append("DECLARE " + UtilString.left(declaracao.nomeVariavel + UtilString.num2Space(40), 40) + declaracao.getTipoComposto());
      i++;
    }
    return comandos;
  }

  /**
   * Joins the chosen list with ", \n"; isClc selects the list that pairs with the locked-process
   * FROM clause.
   */
  private StringBuffer getLinhasSelect(boolean isClc){
    StringBuffer comandos = new StringBuffer();
    ArrayList<String> comandosLinhaSelect = this.comandosLinhaSelect;
    if (isClc) comandosLinhaSelect = comandosLinhaSelectClc;
    int i = 0;
    for (String comandoLinhaSelect : comandosLinhaSelect){
      if (i > 0) comandos.append(", \n");
      comandos.append(comandoLinhaSelect);
      i++;
    }
    return comandos;
  }

  /**
   * Each field's variable is narrowed to a short display type: any length above 50 is capped at
   * 50, CHAR/NCHAR become VARCHAR of that length, TEXT/NTEXT become VARCHAR(50) and
   * UNIQUEIDENTIFIER VARCHAR(60). A changed type makes the select item wrap the column in CONVERT,
   * e.g. a 200-character column is read as CONVERT to the 50-character type.
   */
  private void compilaLinhaSelect(SysCampoCompilador sysCampo){
    String nomeVariavel = sysCampo.getNomeVariavel();
    Declaracao declaracao = compCodigo.getDeclaracao(nomeVariavel);
    declaracao.setTipo(sysCampo);
    boolean tipoAlterado = false;
    if (declaracao.length != null && declaracao.length > 50){
      declaracao.length = 50;
      tipoAlterado = true;
    }
    if (     declaracao.getNomeTipo().equalsIgnoreCase("CHAR") ||
             declaracao.getNomeTipo().equalsIgnoreCase("NCHAR")){
      if (declaracao.length != null && declaracao.length > 50){
        declaracao.setTipo("VARCHAR", (short) 50, 0);
      }else{
        declaracao.setTipo("VARCHAR", declaracao.length, 0);
      }
      tipoAlterado = true;
    }else if (declaracao.getNomeTipo().equalsIgnoreCase("TEXT") ||
              declaracao.getNomeTipo().equalsIgnoreCase("NTEXT")){
      declaracao.setTipo("VARCHAR", (short) 50, 0);
      tipoAlterado = true;
    }else if (declaracao.getNomeTipo().equalsIgnoreCase("UNIQUEIDENTIFIER")){
      declaracao.setTipo("VARCHAR", (short) 60, 0);
      tipoAlterado = true;
    }
    // IMAGE columns are not copied; the variable becomes VARCHAR(30) and receives the marker
    // '<<IMAGEM>>' when the column is not null, or NULL otherwise.
    if (declaracao.getNomeTipo().equalsIgnoreCase("IMAGE")){
      declaracao.setTipo("VARCHAR", (short) 30, 0);
      comandosLinhaSelectClc.add(nomeVariavel + "=CASE WHEN " + sysCampo.getNomeCompostoClc() + " IS NOT NULL THEN '<<IMAGEM>>' ELSE NULL END");
      comandosLinhaSelect.add(nomeVariavel + "=CASE WHEN " + sysCampo.getNomeComposto() + " IS NOT NULL THEN '<<IMAGEM>>' ELSE NULL END");
    }else if (tipoAlterado){
      String tipoComposto = declaracao.getTipoComposto();
      comandosLinhaSelectClc.add(nomeVariavel + "=CONVERT(" + tipoComposto + "," + sysCampo.getNomeCompostoClc() + ")");
      comandosLinhaSelect.add(nomeVariavel + "=CONVERT(" + tipoComposto + "," + sysCampo.getNomeComposto() + ")");
    }else{
      comandosLinhaSelectClc.add(nomeVariavel + "=" + sysCampo.getNomeCompostoClc());
      comandosLinhaSelect.add(nomeVariavel + "=" + sysCampo.getNomeComposto());
    }
  }

  private void compilaComandoAlimentador(SysCampoCompilador sysCampo) throws CompVlrException{
    // Each block starts with a SQL comment naming the field, from its toString.
    comandoAlimentador.append(" \n");
    comandoAlimentador.append("  --" + sysCampo + " \n");
    // The select item is added first, so the field's value variable always precedes its @Vis/@Edt
    // items in the select list.
    compilaLinhaSelect(sysCampo);
    String comandoVisibilidade = "1";
    String visibilidade = sysCampo.visibilidade;
    // A field with a visibility rule gets its own BIT variable, e.g. @Vis37 for field id 37,
    // computed in the main SELECT; without a rule the literal 1 is inserted.
    if (visibilidade != null && !visibilidade.isEmpty()){
      String variavel = "@Vis" + sysCampo.getCampoId();
      Declaracao declaracaoVis = compCodigo.getDeclaracao(variavel);
      declaracaoVis.setTipo("BIT", 0, 0);
      comandoVisibilidade = variavel;
      comandosLinhaSelectClc.add(variavel + "= CASE WHEN " + visibilidade + " THEN 1 ELSE 0 END");
      comandosLinhaSelect.add(variavel + "= CASE WHEN " + visibilidade + " THEN 1 ELSE 0 END");
    }
    String comandoEditabilidade = "1";
    String editabilidade = sysCampo.editabilidade;
    if (editabilidade != null && !editabilidade.isEmpty()){
      String variavel = "@Edt" + sysCampo.getCampoId();
      Declaracao declaracaoEdt = compCodigo.getDeclaracao(variavel);
      declaracaoEdt.setTipo("BIT", 0, 0);
      comandoEditabilidade = variavel;
      comandosLinhaSelectClc.add(variavel + "=CASE WHEN " + editabilidade + " THEN 1 ELSE 0 END");
      comandosLinhaSelect.add(variavel + "=CASE WHEN " + editabilidade + " THEN 1 ELSE 0 END");
    }
    // A block runs only when the call asks for this field or for all fields, when the detail level
    // is high enough, and when the group matches. A field with no detail level counts as 255, so
    // with @XQuest=1 (detail 50) a field of detail 60 is skipped.
    comandoAlimentador.append("  IF     (@XCFOPsCampoID=" + sysCampo.getCampoId() + " OR @XCFOPsCampoID IS NULL) \n");
    comandoAlimentador.append("     AND (@XDetalhe>=" + Nulls.isNull(sysCampo.getDetalhe(), (short) 255) + " OR @XDetalhe IS NULL) \n");
    comandoAlimentador.append("     AND (@XGrupo IS NULL OR @XGrupo" + getListaGrupoAbas(sysCampo) + ") \n");
    // A nonzero visualizadoresId further limits the block to callers for whom SQL Server's
    // IS_MEMBER returns 1 for the name Permissao resolves.
    if (sysCampo.visualizadoresId != null && sysCampo.visualizadoresId != 0){
      String strVisualizadoresId = Permissao.getNomeUsuario(sysCampo.visualizadoresId);
      comandoAlimentador.append("     AND IS_MEMBER('" + strVisualizadoresId + "')=1 \n");
    }
    String valor = sysCampo.getNomeVariavel();
    String tipoDB = sysCampo.getTipoDB();
    // DATETIME values are converted with style 121 (yyyy-mm-dd hh:mi:ss.mmm); MONEY and
    // SQL_VARIANT are converted to VARCHAR; other types go into the VARCHAR(8000) Valor column
    // unconverted.
    if (tipoDB.equalsIgnoreCase("DATETIME")){
      valor = "CONVERT(VARCHAR, " + valor + ", 121)";
    }else if (tipoDB.equalsIgnoreCase("MONEY")){
      valor = "CONVERT(VARCHAR, " + valor + ")";
    }else if (tipoDB.equalsIgnoreCase("SQL_VARIANT")){
      valor = "CONVERT(VARCHAR, " + valor + ")";
    }
    comandoAlimentador.append("    BEGIN \n");
    comandoAlimentador.append(getLinhaSetResultado(sysCampo) + " \n");
    comandoAlimentador.append("    INSERT INTO @Aux (CFOPsCampo_ID, Valor, Resultado, Visualiza, Edita) \n");
    comandoAlimentador.append("      VALUES (" + sysCampo.getCampoId() + ", " + valor + ", @Resultado, " + comandoVisibilidade + ", " + comandoEditabilidade + ") \n");
    comandoAlimentador.append("    END \n");
  }

  private String getListaGrupoAbas(SysCampoCompilador sysCampo){
    String listaGrupoAbas = "";
    int i = 0;
    String grupo = sysCampo.getGrupo();
    if (grupo != null && !grupo.isEmpty()){
      listaGrupoAbas += "'" + grupo + "'";
      i++;
    }
    HashSet<Integer> abaIds = sysCampo.getAbaIds();
    if (abaIds != null){
      for (Integer abaId : abaIds){
        if (i > 0) listaGrupoAbas += ", ";
        listaGrupoAbas += "'#" + abaId + "'";
      i++;
      }
    }
    if (i == 0) return "=''";
    if (i == 1) return "=" + listaGrupoAbas;
    return " IN(" + listaGrupoAbas + ")";
  }

  /**
   * Key fields always keep the plain CONVERT(VARCHAR, variable). Other fields use a lookup query
   * when one is configured, else a VARCHAR(50) conversion for uniqueidentifier, or SIM/NÃO for
   * bit.
   */
  private String getLinhaSetResultado(SysCampoCompilador sysCampo){
    String consultaResultado = sysCampo.consultaResultado;
    String consultaFrom = sysCampo.getConsultaFrom();
    String consultaWhere = sysCampo.getConsultaPriKey() + "=" + sysCampo.getNomeVariavel();
    String setResultado = "    SET @Resultado=CONVERT(VARCHAR, " + sysCampo.getNomeVariavel() + ")";
    String tipoDB = sysCampo.getTipoDB();
    if (!sysCampo.isPriKey()){
      if (     consultaResultado != null && !consultaResultado.isEmpty() && 
               consultaFrom != null && !consultaFrom.isEmpty() && 
               consultaWhere != null && !consultaWhere.isEmpty()){
        // @Resultado is cleared first because SELECT assigns nothing when the lookup finds no row,
        // which would otherwise leave the previous field's result in place.
        setResultado = "    SET @Resultado='' \n" + 
                       "    SELECT TOP 1 @Resultado=CONVERT(VARCHAR(50), " + consultaResultado + ")" + 
                                        " FROM " + consultaFrom +
                                        " WHERE " + consultaWhere;
      }else if (tipoDB.equalsIgnoreCase("uniqueidentifier")){
        setResultado = "    SET @Resultado=CONVERT(VARCHAR(50), " + sysCampo.getNomeVariavel() + ")";
      }else if (tipoDB.equalsIgnoreCase("bit")){
          setResultado = "    SET @Resultado=CASE WHEN " + sysCampo.getNomeVariavel() + "=1 THEN 'SIM' WHEN " + sysCampo.getNomeVariavel() + "=0 THEN 'NÃO' ELSE NULL END";
        }
    }
    return setResultado;
  }

  // *******************************************************************************
  // OUTROS
  // *******************************************************************************
  private void sendMensagem(String mensagem){
    // Messages are delivered synchronously, with this compiler as the event source.
    if (logEventListener == null) System.out.println(mensagem);
    else{
      LogEvent logEvent = new LogEvent(this, mensagem);
      logEventListener.messageSent(logEvent);
    }
  }

  private static void testeCompVlr(){
    // Compiles table id 7 with a null connection and no listener, then prints the generated text
    // to standard output.
    CompVlr compVlr = new CompVlr(null, 7, null);
    compVlr.compila();
    System.out.print(compVlr.getCodigoVlr());
  }

  // *******************************************************************************
  // INTERNALS
  // *******************************************************************************
  class CompVlrException extends Exception{
    /**
     * Inner, non-static class, so instances belong to a CompVlr; each carries a message and
     * optionally one field or a set of fields.
     */
    private static final long     serialVersionUID = 1L;
    SysCampoCompilador            sysCampo;
    TreeSet<SysCampoCompilador>   sysCampos;
    String                        mensagem;

    CompVlrException(String mensagem){
      this.mensagem = mensagem;
    }

    CompVlrException(TreeSet<SysCampoCompilador> sysCampos, String mensagem){
      this.sysCampos = sysCampos;
      this.mensagem = mensagem;
    }

    CompVlrException(SysCampoCompilador sysCampo, String mensagem){
      this.sysCampo = sysCampo;
      this.mensagem = mensagem;
    }

    /**
     * Checks run in order: a single field with a message gives "ERRO EM [field ] message"; a field
     * set lists each field on its own line, followed by the message if there is one; a field
     * without a message gives "ERRO EM [field]"; a lone message is returned as is; otherwise "ERRO
     * INDEFINIDO".
     */
    @Override
    public String toString(){
      if (sysCampo != null && sysCampos == null && mensagem != null){
        return "ERRO EM [" + sysCampo + " ] " + mensagem;
      }else if (sysCampo == null && sysCampos != null){
        String string = "OS CAMPOS: \n";
        for (SysCampoCompilador campo : sysCampos)
          string += "  " + campo + " \n";
        if (mensagem != null){
          return string + " " + mensagem;
        }else{
          return string;
        }
      }else if (sysCampo != null){
        return "ERRO EM [" + sysCampo + "]";
      }else if (mensagem != null){
        return mensagem;
      }else{
        return "ERRO INDEFINIDO";
      }
    }
  }
}
