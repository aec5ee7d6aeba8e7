/*
 * Compiles the calculation rules of the fields of a process type (a CFOP id) or of a single table
 * into the text of one T-SQL stored procedure, and can then install that procedure in the
 * database. Construction loads field metadata through CompCodigo; setCfopId or setNomeTabela then
 * read the raw dependency rows, filter them to the target, expand them transitively and build the
 * reverse references. compila walks the tables from a seed field, placing each field only after
 * all its order components are visible, and appends cursor or SELECT blocks to codigoCalc. salva
 * creates the text under a temporary name and renames it into place, keeping the previous
 * procedure under an Old suffix. Progress and errors go to the LogEventListener when one is given,
 * otherwise to standard output.
 */
package com.quadelor.jbusiness.database.mssql.comp;

import com.quadelor.jbusiness.database.Common;
import com.quadelor.jbusiness.database.CompCodigo;
import com.quadelor.jbusiness.database.CompCodigoException;
import com.quadelor.jbusiness.database.Declaracao;
import com.quadelor.jbusiness.database.Sql;
import com.quadelor.jbusiness.database.SysCampoCompilador;
import com.quadelor.jbusiness.database.SysTabelaCompilador;
import com.quadelor.jbusiness.database.TokenManager;
import com.quadelor.jbusiness.database.mssql.comp.parser.Token;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.uteis.Conversion;
import com.quadelor.jbusiness.uteis.LogEvent;
import com.quadelor.jbusiness.uteis.LogEventListener;
import com.quadelor.jbusiness.uteis.Nulls;
import com.quadelor.jbusiness.uteis.UtilString;

import java.awt.HeadlessException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Instances hold state: the setters fill the dependency maps that compila reads, and compila
 * appends to codigoCalc, which salva executes, so the calls must come in the order setter,
 * compila, salva.
 */
public class CompCalc {
  /**
   * Query hint appended to every generated cursor declaration and to the UPDATE statements written
   * by the generator.
   */
  private static String OPTIONS = "OPTION (KEEPFIXED PLAN)";
  private static final Set<String> camposInReferenciaveis = new HashSet<String>(4);
  static {
    camposInReferenciaveis.add("criadorid");
    camposInReferenciaveis.add("ultusuid");
    camposInReferenciaveis.add("ultatual");
    camposInReferenciaveis.add("ajuda");
  }
  /**
   * Keys are lower-case field names; getListaUpdateCampos writes these SQL expressions instead of
   * the field's variable, so the creator keeps its stored value unless that is NULL, and the last
   * user and last update take the current user and date.
   */
  private static final Map<String, String> regrasSubstitutas = new HashMap<String, String>(3);
  static {
    regrasSubstitutas.put("criadorid", "ISNULL(CriadorID,dbo.GetCurrentUserID())");
    regrasSubstitutas.put("ultusuid", "dbo.GetCurrentUserID()");
    regrasSubstitutas.put("ultatual", "GETDATE()");
  }
  /**
   * Zero selects table mode; compila and salva test cfopId > 0 before looking at sysTabela.
   */
  private int cfopId = 0;
  /**
   * Set only in table mode; setCfopId resets it to null so a compiler never runs both branches.
   */
  private SysTabelaCompilador sysTabela = null;
  /**
   * When true the generated header uses WITH ENCRYPTION instead of a plain AS.
   */
  private boolean encrypt = false;
  boolean debug = false;

  /**
   * Group read from CFOPs.CFPLeitoresID; salva grants EXECUTE to it, falling back to the
   * connection user's group when it is zero.
   */
  private Integer leitoresId = 0;
  /**
   * Source of field and table metadata, declarations, rule token managers and the connection used
   * by every query here.
   */
  private CompCodigo compCodigo;
  /**
   * Raw order components: for each field, the fields named in CFOPsCamposDeps rows with CCDOrd=1,
   * before any filtering.
   */
  private Map<SysCampoCompilador, Set<SysCampoCompilador>> componentesDbOrdBySysCampo;
  /**
   * Raw dependency components from rows with CCDDep=1, before filtering.
   */
  private Map<SysCampoCompilador, Set<SysCampoCompilador>> componentesDbDepBySysCampo;
  /**
   * Filtered order components; canCalc allows a field only once all of these are visible, and the
   * pruning in getOrdemCalculosTabelaCompilada follows them backwards.
   */
  private Map<SysCampoCompilador, Set<SysCampoCompilador>> componentesOrdBySysCampo;
  /**
   * Filtered dependency components; the source for both the expanded closure and the reverse
   * reference map.
   */
  private Map<SysCampoCompilador, Set<SysCampoCompilador>> componentesDepBySysCampo;
  private Map<SysCampoCompilador, Set<SysCampoCompilador>> componentesDepExpBySysCampo;
  /**
   * Reverse of componentesDepBySysCampo: for a component, the fields that list it directly as a
   * dependency.
   */
  private Map<SysCampoCompilador, Set<SysCampoCompilador>> componentesRefBySysCampo;
  private int varIndex = 0;
  /**
   * Accumulates the full procedure text; compila appends to it and salva executes it.
   */
  private StringBuffer codigoCalc;
  /**
   * Created lazily by canCalc; for each field that failed canCalc it holds the components still
   * not visible, and the entry is dropped once the field becomes calculable, so any entry left
   * after ordering means a failed compile.
   */
  private Map<SysCampoCompilador, Set<SysCampoCompilador>> sysCamposFaltamParaCalculoBySysCampo;
  /**
   * When null, sendMensagem prints to standard output.
   */
  private LogEventListener logEventListener = null;

  /**
   * Builds a compiler for a process type with no listener, so its messages are printed.
   */
  public CompCalc(SysConexao sysConexao, int cfopId) {
    init(sysConexao);
    setCfopId(cfopId);
  }

  /**
   * The listener is stored before init runs because init hands it to CompCodigo and may already
   * report an error through it.
   */
  public CompCalc(SysConexao sysConexao, int cfopId, LogEventListener logEventListener) {
    this.logEventListener = logEventListener;
    init(sysConexao);
    setCfopId(cfopId);
  }

  /**
   * Builds a compiler for one table found by exact name among the tables of CFOP id 0.
   */
  public CompCalc(SysConexao sysConexao, String nomeTabela) {
    init(sysConexao);
    setNomeTabela(nomeTabela);
  }

  public CompCalc(SysConexao sysConexao, String nomeTabela, LogEventListener logEventListener) {
    this.logEventListener = logEventListener;
    init(sysConexao);
    setNomeTabela(nomeTabela);
  }

  /**
   * Loads field information and creates empty structures; any failure is reported as text and
   * replaced by an unchecked HeadlessException, so the original exception is only seen in the
   * message.
   */
  private void init(SysConexao sysConexao) {
    try {
      compCodigo = new CompCodigo(sysConexao, logEventListener);
      compCodigo.carregaInfoCampos();

      // inicializa estruturas
      componentesDbOrdBySysCampo = new HashMap<SysCampoCompilador, Set<SysCampoCompilador>>();
      // TreeMaps keep keys in the natural order of SysCampoCompilador, which fixes the order in
      // which expandeComponentesDep visits fields and in which debug output is listed.
      componentesDbOrdBySysCampo = new TreeMap<SysCampoCompilador, Set<SysCampoCompilador>>();
      componentesDbDepBySysCampo = new TreeMap<SysCampoCompilador, Set<SysCampoCompilador>>();
      componentesOrdBySysCampo = new TreeMap<SysCampoCompilador, Set<SysCampoCompilador>>();
      componentesDepBySysCampo = new TreeMap<SysCampoCompilador, Set<SysCampoCompilador>>();
      componentesDepExpBySysCampo = new TreeMap<SysCampoCompilador, Set<SysCampoCompilador>>();
      componentesRefBySysCampo = new TreeMap<SysCampoCompilador, Set<SysCampoCompilador>>();
      codigoCalc = new StringBuffer();

    } catch (Throwable throwable) {
      String mensagem = "*********************************" + " \n";
      mensagem += throwable.toString() + " \n";
      mensagem += "********************************* \n";
      sendMensagem(mensagem);
      throw new HeadlessException("Erro ao inicializar CompCalc");
    }
  }

  /**
   * Switches to process-type mode and rebuilds the dependency structures; the three calls at the
   * end must run in this order because each reads the maps the previous one filled.
   */
  public void setCfopId(int cfopId) {
    this.cfopId = cfopId;
    // The value may come back null when no row or value exists; both null and zero only produce a
    // warning and compilation still proceeds.
    this.leitoresId = Sql.readInt(getSysConexao(), "CFPLeitoresID", "CFOPs", "CFOP_ID=" + cfopId);
    String mensagem;
    if (leitoresId == null || leitoresId == 0) {
      mensagem = "****************** \n";
      mensagem += "Faltou definir um grupo de usu\u00e1rios do processo. \n";
      mensagem += "Esta informa\u00e7\u00e3o ser\u00e1 usada para definir a permiss\u00e3o de execu\u00e7\u00e3o da Stored Procedure criada \n";
      mensagem += "A compila\u00e7\u00e3o continuar\u00e1 mas a SP ficar\u00e1 inacessivel at\u00e9 que seja definida uma permiss\u00e0o para ela \n";
      mensagem += "****************** ";
      sendMensagem(mensagem);
    }
    // Clearing the table keeps compila and salva on the process branch only.
    sysTabela = null;
    // Only the two raw maps are cleared by the reload; the filtered, expanded and reference maps
    // keep any entries from an earlier setter call.
    carregaCompsDeps();
    filtraComponentes(cfopId);
    expandeComponentesDep();
  }

  /**
   * Switches to table mode; if the name is not found, sysTabela stays null, filtering returns at
   * once and compila later reports failure.
   */
  public void setNomeTabela(String nomeTabela) {
    this.cfopId = 0;
    this.sysTabela = getSysTabela(0, nomeTabela);
    carregaCompsDeps();
    filtraComponentes(sysTabela);
    expandeComponentesDep();
  }

  /**
   * Must be set before compila, since it is only read while writing the procedure header.
   */
  public void setEncrypt(boolean encrypt) {
    this.encrypt = encrypt;
  }

  public SysConexao getSysConexao() {
    return compCodigo.getSysConexao();
  }

  /**
   * Runs the branch for the current mode and returns true only when it finishes without an
   * exception; with neither a CFOP id nor a table set it returns false. The finally block saves
   * whatever text was produced and reports the elapsed milliseconds either way.
   */
  public boolean compila() {
    long initTime = System.currentTimeMillis();
    String mensagem = "[0] - Iniciando compila\u00e7\u00e3o do tipo de processo ou tabela! \n";
    sendMensagem(mensagem);
    boolean success = false;
    String prefixo = null;
    try {
      // Process mode names the saved log "Calc" plus the CFOP extension, table mode "Calc" plus
      // the table name.
      if (cfopId > 0) {
        prefixo = "Calc" + Common.getExtensao(cfopId);
        compila(cfopId);
        success = true;
      }
      if (sysTabela != null) {
        prefixo = "Calc" + sysTabela.getSysTabelaNome();
        compila(sysTabela);
        success = true;
      }
    } catch (CompCodigoException compCodigoException) {
      sendMensagem(compCodigoException.toString() + " \n");
      success = false;
    } catch (Throwable throwable) {
      mensagem = "*********************************" + " \n";
      mensagem += throwable.toString() + " \n";
      mensagem += "********************************* \n";
      sendMensagem(mensagem);
      success = false;
    } finally {
      // Runs even after a failure, so a partial procedure is saved for inspection; with no mode
      // set the prefix passed is null.
      SysRuntime.saveLog(prefixo, "sql", codigoCalc);
      long totalTime = System.currentTimeMillis() - initTime;
      if (success)
        mensagem = "[" + totalTime + "] - Terminando compila\u00e7\u00e3o do tipo de processo ou tabela! \n";
      else
        mensagem = "[" + totalTime + "] - Fracassou a compila\u00e7\u00e3o do tipo de processo ou tabela! \n";
      sendMensagem(mensagem);
    }
    return success;
  }

  /**
   * Returns the live buffer, not a copy; compila only appends, so compiling twice on one instance
   * leaves two procedures in it.
   */
  public StringBuffer getCodigoCalc() {
    return codigoCalc;
  }

  /**
   * Chooses the variant by the same test order as compila; false when neither mode is set.
   */
  public boolean salva() {
    if (cfopId > 0)
      return salva(cfopId, leitoresId, codigoCalc);
    else if (sysTabela != null)
      return salva(sysTabela, codigoCalc);
    return false;
  }

  /**
   * Installs the procedure in five steps: drop Calc00000, create the new text under that name,
   * drop CalcXOld, rename CalcX to CalcXOld, rename Calc00000 to CalcX, then grant execute. Only a
   * failed create returns false; the other failures are reported and the method still returns
   * true.
   */
  private boolean salva(int cfopId, int leitoresId, StringBuffer procedure) {
    long initTime = System.currentTimeMillis();
    SysConexao sysConexao = getSysConexao();
    String mensagem = "[0] - Iniciando salvamento do c\u00f3digo compilado! \n";
    sendMensagem(mensagem);
    String extP = Common.getExtensao(cfopId);
    // The temporary name must be free because the generated text always creates dbo.Calc00000.
    if (!Sql.apagaStoredProcedure(sysConexao, "Calc00000")) {
      mensagem = "N\u00e3o foi poss\u00edvel apagar o procedimento Calc00000 \n";
      sendMensagem(mensagem);
    }
    // Line endings are rewritten with "\r\n" before the whole text runs as one batch.
    String query = UtilString.converteTipoFimLinha(procedure, "\r\n").toString();
    if (!Sql.executaSQL(sysConexao, query)) {
      mensagem = "N\u00e3o foi poss\u00edvel criar Calc00000 \n";
      sendMensagem(mensagem);
      return false;
    }
    // The Old name is freed first so the current procedure can be renamed to it.
    if (!Sql.apagaStoredProcedure(sysConexao, "Calc" + extP + "Old")) {
      mensagem = "N\u00e3o foi poss\u00edvel excluir \"Calc" + extP + "Old\" \n";
      sendMensagem(mensagem);
    }
    // The previous procedure is kept as the Old copy instead of being dropped.
    if (!Sql.renomeiaObjeto(sysConexao, "Calc" + extP, "Calc" + extP + "Old")) {
      mensagem = "N\u00e3o foi poss\u00edvel renomear \"Calc" + extP + "\" \n";
      sendMensagem(mensagem);
    }
    // Only after this rename does the new code answer under the live name.
    if (!Sql.renomeiaObjeto(sysConexao, "Calc00000", "Calc" + extP)) {
      mensagem = "N\u00e3o foi poss\u00edvel renomear \"Calc00000\" \n";
      sendMensagem(mensagem);
    }
    // The reader group takes priority; the connection user's group is used only when no reader
    // group is set.
    int usersId = getSysConexao().getUsersId();
    if (leitoresId > 0)
      query = "GRANT EXECUTE ON Calc" + extP + " TO " + SysConexao.getGrupoGR(leitoresId);
    else if (usersId > 0)
      query = "GRANT EXECUTE ON Calc" + extP + " TO " + SysConexao.getGrupoGR(usersId);

    // The same test is repeated here because query still holds the CREATE text when both ids are
    // zero, and that text must not run again.
    if ((leitoresId > 0 || usersId > 0) && !Sql.executaSQL(sysConexao, query)) {
      mensagem = "N\u00e3o foi poss\u00edvel dar permiss\u00e3o de execu\u00e7\u00e3o ao objeto \"Calc" + extP + "\" criado. \n";
      sendMensagem(mensagem);
    }
    long totalTime = System.currentTimeMillis() - initTime;
    mensagem = "[" + totalTime + "] - Terminando Salvamento do c\u00f3digo compilado! \n";
    sendMensagem(mensagem);
    return true;
  }

  /**
   * Same install sequence as the process variant, but here every failing step reports and returns
   * false, so a failure after the create can leave the new code only under Calc00000.
   */
  private boolean salva(SysTabelaCompilador sysTabela, StringBuffer procedure) {
    long initTime = System.currentTimeMillis();
    SysConexao sysConexao = getSysConexao();
    String mensagem = "[0] - Iniciando salvamento do c\u00f3digo compilado! \n";
    sendMensagem(mensagem);
    String nomeTabela = sysTabela.getSysTabelaNome();
    if (!Sql.apagaStoredProcedure(sysConexao, "Calc00000")) {
      mensagem = "N\u00e3o foi poss\u00edvel apagar o procedimento Calc00000 \n";
      sendMensagem(mensagem);
      return false;
    }
    String query = UtilString.converteTipoFimLinha(procedure, "\r\n").toString();
    if (!Sql.executaSQL(sysConexao, query)) {
      mensagem = "N\u00e3o foi poss\u00edvel criar Calc00000 \n";
      sendMensagem(mensagem);
      return false;
    }
    if (!Sql.apagaStoredProcedure(sysConexao, "Calc" + nomeTabela + "Old")) {
      mensagem = "N\u00e3o foi poss\u00edvel excluir \"Calc" + nomeTabela + "Old\" \n";
      sendMensagem(mensagem);
      return false;
    }
    if (!Sql.renomeiaObjeto(sysConexao, "Calc" + nomeTabela, "Calc" + nomeTabela + "Old")) {
      mensagem = "N\u00e3o foi poss\u00edvel renomear \"Calc" + nomeTabela + "\" \n";
      sendMensagem(mensagem);
      return false;
    }
    if (!Sql.renomeiaObjeto(sysConexao, "Calc00000", "Calc" + nomeTabela)) {
      mensagem = "N\u00e3o foi poss\u00edvel renomear \"Calc00000\" \n";
      sendMensagem(mensagem);
      return false;
    }
    int usersId = getSysConexao().getUsersId();
    if (usersId > 0) {
      query = "GRANT EXECUTE ON Calc" + nomeTabela + " TO " + SysConexao.getGrupoGR(usersId);
      if (!Sql.executaSQL(sysConexao, query)) {
        mensagem = "N\u00e3o foi poss\u00edvel dar permiss\u00e3o de execu\u00e7\u00e3o ao objeto \"Calc" + nomeTabela + "\" criado. \n";
        sendMensagem(mensagem);
        return false;
      }
    }
    long totalTime = System.currentTimeMillis() - initTime;
    mensagem = "[" + totalTime + "] - Terminando Salvamento do c\u00f3digo compilado! \n";
    sendMensagem(mensagem);
    return true;
  }

  /**
   * Reads every row of CFOPsCamposDeps marked as dependency or order and files the item field
   * under the owning field in one or both raw maps; a row with both flags goes into both. Null ids
   * become 0 and null flags false.
   */
  private void carregaCompsDeps() {
    long initTime = System.currentTimeMillis();
    String mensagem = "[0] - Iniciando carga das dependencias dos campos! \n";
    sendMensagem(mensagem);

    componentesDbOrdBySysCampo.clear();
    componentesDbDepBySysCampo.clear();

    // The WHERE clause keeps only rows with at least one flag set, so each row read adds to at
    // least one map.
    String query = "SELECT CCDCampoID, CCDCampoItemID, CCDDep, CCDOrd \n";
    query += "  FROM CFOPsCamposDeps \n";
    query += "  WHERE CCDDep=1 OR CCDOrd=1 ";

    // A null result ends the load silently, leaving both raw maps empty and no closing message.
    ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(getSysConexao(), query, null);
    if (registros == null)
      return;
    for (Map<String, Object> registro : registros) {
      // Fields are resolved through CompCodigo by id, so both raw maps hold the same
      // SysCampoCompilador objects used everywhere else.
      int ccdCampoId = Nulls.isNull((Integer) registro.get("CCDCampoID"), 0);
      int ccdCampoItemId = Nulls.isNull((Integer) registro.get("CCDCampoItemID"), 0);
      boolean ccdDep = Nulls.isNull((Boolean) registro.get("CCDDep"), false);
      boolean ccdOrd = Nulls.isNull((Boolean) registro.get("CCDOrd"), false);
      SysCampoCompilador sysCampo = compCodigo.getSysCampoCompilador(ccdCampoId);
      SysCampoCompilador sysCampoComponente = compCodigo.getSysCampoCompilador(ccdCampoItemId);
      // Component sets are created on first use per key; being HashSets, duplicate rows add
      // nothing.
      if (ccdDep) {
        Set<SysCampoCompilador> componentes = null;
        if (componentesDbDepBySysCampo.containsKey(sysCampo))
          componentes = componentesDbDepBySysCampo.get(sysCampo);
        else {
          componentes = new HashSet<SysCampoCompilador>();
          componentesDbDepBySysCampo.put(sysCampo, componentes);
        }
        componentes.add(sysCampoComponente);
      }
      if (ccdOrd) {
        Set<SysCampoCompilador> componentes = null;
        if (componentesDbOrdBySysCampo.containsKey(sysCampo))
          componentes = componentesDbOrdBySysCampo.get(sysCampo);
        else {
          componentes = new HashSet<SysCampoCompilador>();
          componentesDbOrdBySysCampo.put(sysCampo, componentes);
        }
        componentes.add(sysCampoComponente);
      }
    }
    long totalTime = System.currentTimeMillis() - initTime;
    mensagem = "[" + totalTime + "] - Terminando carga das dependencias dos campos! \n";
    sendMensagem(mensagem);
  }

  /**
   * Filters the raw order and dependency maps for every field of every table of the process type,
   * writing the results into the filtered maps. One stack is shared across all calls; each
   * recursive call removes what it added, so it is empty again between top-level fields.
   */
  private void filtraComponentes(int cfopId) {
    long initTime = System.currentTimeMillis();
    String mensagem = "[0] - Iniciando filtragem dos componentes dos campos! \n";
    sendMensagem(mensagem);
    Set<SysTabelaCompilador> sysTabelas = compCodigo.getSysTabelaCompiladors(cfopId);
    // Holds the fields on the current recursion path so a dependency cycle ends the recursion
    // instead of looping.
    HashSet<SysCampoCompilador> expansionStack = new HashSet<SysCampoCompilador>();
    for (SysTabelaCompilador sysTabela : sysTabelas)
      for (SysCampoCompilador sysCampo : getSysCampoCompiladors(sysTabela)) {
        filtraComponentesAux(cfopId, sysCampo, componentesDbOrdBySysCampo, componentesOrdBySysCampo, expansionStack);
        filtraComponentesAux(cfopId, sysCampo, componentesDbDepBySysCampo, componentesDepBySysCampo, expansionStack);
      }
    long totalTime = System.currentTimeMillis() - initTime;
    mensagem = "[" + totalTime + "] - Terminando filtragem dos componentes dos campos!! \n";
    sendMensagem(mensagem);
  }

  /**
   * Table-mode filtering: the same order and dependency filtering, but starting from the fields of
   * the single compiled table.
   */
  private void filtraComponentes(SysTabelaCompilador sysTabela) {
    if (sysTabela == null)
      return;
    // Reports a table with no field list and stops, leaving the filtered maps as they were.
    if (getSysCampoCompiladors(sysTabela) == null) {
      String mensagem = "A tabela: " + sysTabela + " n\u00e3o possui campos! \n";
      sendMensagem(mensagem);
      return;
    }
    long initTime = System.currentTimeMillis();
    String mensagem = "[0] - Iniciando filtragem dos componentes dos campos! \n";
    sendMensagem(mensagem);

    HashSet<SysCampoCompilador> expansionStack = new HashSet<SysCampoCompilador>();
    for (SysCampoCompilador sysCampo : getSysCampoCompiladors(sysTabela)) {
      filtraComponentesAux(sysTabela, sysCampo, componentesDbOrdBySysCampo, componentesOrdBySysCampo, expansionStack);
      filtraComponentesAux(sysTabela, sysCampo, componentesDbDepBySysCampo, componentesDepBySysCampo, expansionStack);
    }
    long totalTime = System.currentTimeMillis() - initTime;
    mensagem = "[" + totalTime + "] - Terminando filtragem dos componentes dos campos! \n";
    sendMensagem(mensagem);
  }

  // Considera componentes que são do próprio processo (cfopid da SysTabela)
  // OU do próprio tipo de processo (cfopId da tabela compilada)
  private void filtraComponentesAux(int cfopId, SysCampoCompilador sysCampo, Map<SysCampoCompilador, Set<SysCampoCompilador>> componentesDbBySysCampo,
      Map<SysCampoCompilador, Set<SysCampoCompilador>> componentesBySysCampo, HashSet<SysCampoCompilador> expansionStack) {
    // A field already on the path returns without an entry, which breaks cycles such as A depends
    // on B depends on A.
    if (expansionStack.contains(sysCampo))
      return;
    // Collects the components that pass the filter; stored only after the loop so recursion sees
    // this field as unfinished.
    Set<SysCampoCompilador> componentes = new HashSet<SysCampoCompilador>();
    Set<SysCampoCompilador> sysCampoComponentes = null;
    // A semente não tem seus componentes filtrados
    if (getSysCampoSemente(cfopId) != sysCampo)
      sysCampoComponentes = componentesDbBySysCampo.get(sysCampo);

    // Fields with no raw components, and the seed whose set stays null, return here without any
    // entry in the filtered map; canCalc later treats such fields as never calculable.
    if (sysCampoComponentes == null)
      return;
    // A component is kept when either end belongs to a table of this process type, or when it is
    // the primary key of the field's own table. Example: a field of a CFOP 10 table keeps both of
    // its CFOP 0 components, but those components then keep only their own tables' primary keys.
    expansionStack.add(sysCampo);
    for (SysCampoCompilador sysCampoComponente : sysCampoComponentes) {
      boolean expande = false;
      // Não expande para tabelas de tipos de processos diferentes do atual
      if (sysCampo.getSysTabelaCfopId() == cfopId || sysCampoComponente.getSysTabelaCfopId() == cfopId)
        expande = true;
      // Expande para a chave primária da própria tabela
      if (sysCampo.getSysTabelaID() == sysCampoComponente.getSysTabelaID() && sysCampoComponente.isPriKey())
        expande = true;
      // Recursion only goes into kept components that have no filtered entry yet, so each field is
      // filtered once per target map.
      if (expande) {
        componentes.add(sysCampoComponente);
        // The containsKey test works as a memo: finished fields are not filtered again when
        // reached through another path.
        if (!componentesBySysCampo.containsKey(sysCampoComponente))
          filtraComponentesAux(cfopId, sysCampoComponente, componentesDbBySysCampo, componentesBySysCampo, expansionStack);
      }
    }
    // Stores even an empty result, marking the field as done for later containsKey tests.
    componentesBySysCampo.put(sysCampo, componentes);
    expansionStack.remove(sysCampo);
  }

  // Considera componentes ligados à própria tabela compilada
  // ou chaves primárias da mesma tabela do campo
  private void filtraComponentesAux(SysTabelaCompilador sysTabela, SysCampoCompilador sysCampo, Map<SysCampoCompilador, Set<SysCampoCompilador>> componentesDbBySysCampo,
      Map<SysCampoCompilador, Set<SysCampoCompilador>> componentesBySysCampo, HashSet<SysCampoCompilador> expansionStack) {
    // Table-mode filter: a component is kept when either end belongs to the compiled table, or
    // when it is the primary key of the field's own table.
    if (expansionStack.contains(sysCampo))
      return;
    Set<SysCampoCompilador> componentes = new HashSet<SysCampoCompilador>();
    int tabelaId = sysTabela.getSysTabelaId();
    // Seta valor inicial do SysCampoComponentes se não for a chave primária
    Set<SysCampoCompilador> sysCampoComponentes = null;
    // The compiled table's primary key keeps a null set, so it gets no filtered entry and acts as
    // the seed, like Processo_ID in process mode.
    if (sysTabela.chavePrimariaId != sysCampo.getCampoId())
      sysCampoComponentes = componentesDbBySysCampo.get(sysCampo);

    // Fields without raw components stop here without an entry.
    if (sysCampoComponentes == null)
      return;
    expansionStack.add(sysCampo);
    for (SysCampoCompilador sysCampoComponente : sysCampoComponentes) {
      boolean expande = false;
      // Não expande para campos fora da tabela compilada
      if (sysCampo.getSysTabelaID() == tabelaId || sysCampoComponente.getSysTabelaID() == tabelaId)
        expande = true;
      // Expande para a chave primária da própria tabela
      if (sysCampo.getSysTabelaID() == sysCampoComponente.getSysTabelaID() && sysCampoComponente.isPriKey())
        expande = true;
      if (expande) {
        componentes.add(sysCampoComponente);
        if (!componentesBySysCampo.containsKey(sysCampoComponente))
          filtraComponentesAux(sysTabela, sysCampoComponente, componentesDbBySysCampo, componentesBySysCampo, expansionStack);
      }
    }
    componentesBySysCampo.put(sysCampo, componentes);
    expansionStack.remove(sysCampo);
  }

  /**
   * Computes, for every field with filtered dependencies, the full set of fields it depends on
   * directly or indirectly, logs the count and milliseconds per field, then builds the reverse
   * references.
   */
  private void expandeComponentesDep() {
    long initTime = System.currentTimeMillis();
    String mensagem = "[0] - Iniciando expans\u00e3o dos componentes dos campos! \n";
    sendMensagem(mensagem);
    HashSet<SysCampoCompilador> expansionStack = new HashSet<SysCampoCompilador>();
    long totalTime = 0;
    long initTimeAux = 0;
    // Keys come from a TreeMap, so fields are expanded in natural order, and results stored for
    // earlier keys can be reused by later expansions.
    Set<SysCampoCompilador> sysCampos = componentesDepBySysCampo.keySet();
    for (SysCampoCompilador sysCampo : sysCampos) {
      initTimeAux = System.currentTimeMillis();
      mensagem = "Expandindo: " + sysCampo;
      sendMensagem(mensagem);
      Set<SysCampoCompilador> componentesDepExp = getComponentesDepExp(sysCampo, expansionStack);
      componentesDepExpBySysCampo.put(sysCampo, componentesDepExp);
      totalTime = System.currentTimeMillis() - initTimeAux;
      mensagem = ", " + componentesDepExp.size() + " - [" + totalTime + "] \n";
      sendMensagem(mensagem);
      // Each top-level expansion starts with an empty path; the recursion may return early without
      // removing every field it added.
      expansionStack.clear();
    }
    totalTime = System.currentTimeMillis() - initTime;
    mensagem = "[" + totalTime + "] - Terminando expans\u00e3o dos componentes dos campos! \n";
    sendMensagem(mensagem);
    // Must run after the filtered dependency map is complete, since it inverts that map.
    calculaDependentesExpandidos();
  }

  /**
   * Depth-first closure over componentesDepBySysCampo: the result is the direct dependencies plus
   * everything they depend on. Example: A depends on {B}, B on {C}, C has no entry; expanding B
   * returns {C}, so A gets {B, C}. A field already on the path contributes an empty set.
   */
  private Set<SysCampoCompilador> getComponentesDepExp(SysCampoCompilador sysCampo, HashSet<SysCampoCompilador> expansionStack) {
    Set<SysCampoCompilador> componentesDepExp = new HashSet<SysCampoCompilador>();
    // Returning an empty set for a field on the path cuts cycles; the caller still has that field
    // from its direct set.
    if (expansionStack.contains(sysCampo))
      return componentesDepExp;
    expansionStack.add(sysCampo);
    Set<SysCampoCompilador> componentesDep = componentesDepBySysCampo.get(sysCampo);
    if (componentesDep == null || componentesDep.isEmpty())
      return componentesDepExp;
    // Direct dependencies are added first, so a self-dependency stays in the result even though it
    // is not expanded.
    componentesDepExp.addAll(componentesDep);
    for (SysCampoCompilador sysCampoComponente : componentesDep) {
      if (sysCampoComponente == sysCampo)
        continue;
      Set<SysCampoCompilador> componentesDepExpAux = null;
      // When the field being expanded already has a stored closure from an earlier key, a copy of
      // that closure is merged for each component instead of recursing; the copy keeps the stored
      // set unchanged by the removal below.
      if (componentesDepExpBySysCampo.containsKey(sysCampo))
        componentesDepExpAux = new HashSet<SysCampoCompilador>(componentesDepExpBySysCampo.get(sysCampo));
      else
        componentesDepExpAux = getComponentesDepExp(sysCampoComponente, expansionStack);
      // The field itself is dropped from what its components contribute, so a cycle back to it
      // does not add it again.
      componentesDepExpAux.remove(sysCampo);
      componentesDepExp.addAll(componentesDepExpAux);
    }
    expansionStack.remove(sysCampo);
    return componentesDepExp;
  }

  /**
   * Inverts the direct dependency map into componentesRefBySysCampo. Example: A depends on {B, C}
   * and D on {B} gives B→{A, D} and C→{A}.
   */
  private void calculaDependentesExpandidos() {
    long initTime = System.currentTimeMillis();
    String mensagem = "[0] - Iniciando o c\u00e1lculo das depend\u00eancias! \n";
    sendMensagem(mensagem);
    Set<SysCampoCompilador> dependentesRef;
    Set<SysCampoCompilador> componentesDep;
    for (SysCampoCompilador sysCampo : componentesDepBySysCampo.keySet()) {
      componentesDep = componentesDepBySysCampo.get(sysCampo);
      for (SysCampoCompilador sysCampoComponente : componentesDep) {
        dependentesRef = componentesRefBySysCampo.get(sysCampoComponente);
        if (dependentesRef == null) {
          dependentesRef = new HashSet<SysCampoCompilador>();
          componentesRefBySysCampo.put(sysCampoComponente, dependentesRef);
        }
        dependentesRef.add(sysCampo);
      }
    }
    long totalTime = System.currentTimeMillis() - initTime;
    mensagem = "[" + totalTime + "] - Terminando o c\u00e1lculo das depend\u00eancias! \n";
    sendMensagem(mensagem);
  }

  /**
   * Prints each field indented four spaces per level, for manual debugging.
   */
  private void debugSysCampos(Set<SysCampoCompilador> sysCampos, int nivel) {
    String espacos = UtilString.num2Space(nivel * 4);
    for (SysCampoCompilador sysCampo : sysCampos)
      System.out.println(espacos + sysCampo);
  }

  /**
   * Joins one line per field in iteration order, each the prefix plus the field's order
   * components; lines are separated by " \n".
   */
  private StringBuffer debugComponentesOrd(Set<SysCampoCompilador> sysCampos, String prefixo) {
    StringBuffer listaComponentes = new StringBuffer();
    int i = 0;
    for (SysCampoCompilador sysCampoI : sysCampos) {
      if (i > 0)
        listaComponentes.append(" \n");
      listaComponentes.append(prefixo + debugComponentesOrd(sysCampoI));
      i++;
    }
    return listaComponentes;
  }

  /**
   * Fields without a filtered order entry yield an empty string, so their line shows only the
   * prefix.
   */
  private String debugComponentesOrd(SysCampoCompilador sysCampo) {
    Set<SysCampoCompilador> componentes = componentesOrdBySysCampo.get(sysCampo);
    if (componentes == null)
      return "";
    return sysCampo + " {" + Conversion.toLista(componentes) + "}";
  }

  /**
   * Same layout as debugComponentesOrd, but listing each field's expanded dependency set.
   */
  private StringBuffer debugComponentesExp(Set<SysCampoCompilador> sysCampos, String prefixo) {
    StringBuffer listaComponentes = new StringBuffer();
    int i = 0;
    for (SysCampoCompilador sysCampoI : sysCampos) {
      if (i > 0)
        listaComponentes.append(" \n");
      listaComponentes.append(prefixo + debugComponentesExp(sysCampoI));
      i++;
    }
    return listaComponentes;
  }

  private String debugComponentesExp(SysCampoCompilador sysCampo) {
    Set<SysCampoCompilador> componentesDepExp = componentesDepExpBySysCampo.get(sysCampo);
    if (componentesDepExp == null)
      return "";
    return sysCampo + " {" + Conversion.toLista(componentesDepExp) + "}";
  }

  /**
   * Process-mode compile: orders all fields starting from Processo_ID of the processos table,
   * fails when any field stays uncalculable, then writes the procedure header, declarations, lock
   * check, per-table update and log code and the ordered calculation code inside one transaction.
   */
  private void compila(int cfopId) throws CompCodigoException {
    Set<SysCampoCompilador> sysCamposVisiveis = new HashSet<SysCampoCompilador>();
    Set<SysCampoCompilador> sysCamposCalculados = new TreeSet<SysCampoCompilador>();
    Set<SysTabelaCompilador> sysTabelasCalculaveis = new HashSet<SysTabelaCompilador>();
    StringBuffer codigoTabelaCompilada = new StringBuffer();
    // The seed is treated as already computed and visible, so every field reachable from the
    // process id can be placed.
    SysCampoCompilador sysCampoSemente = getSysCampoSemente(cfopId);
    SysTabelaCompilador sysTabelaCompilar = (SysTabelaCompilador) sysCampoSemente.getSysTabela();
    // RAIZ DO PROCESSO!
    // Inicializa campos visíveis, tabelas calculaveis e código da tabela da semente
    sysTabelasCalculaveis.add(sysTabelaCompilar);
    sysCamposVisiveis.add(sysCampoSemente);
    sysCamposCalculados.add(sysCampoSemente);
    getOrdemCalculosTabelaCompilada(sysTabelaCompilar, sysCamposVisiveis, sysCamposCalculados, codigoTabelaCompilada);
    // Entries left in the missing map are fields whose order components never all became visible;
    // the report lists them and the narrowed set of fields that block each other.
    if (sysCamposFaltamParaCalculoBySysCampo.size() > 0) {
      Set<SysCampoCompilador> listaSimplificada = simplificaInterdependencia();
      String mensagem = "============ \n" + " Campos n\u00e3o compilados: \n" + getListaCamposNaoCompilados("    #") + " \n " + "Lista simplificada de interdepend\u00eancia: \n"
          + debugComponentesOrd(listaSimplificada, "    #") + " \n " + "============ \n";
      sendMensagem(mensagem);
      throw new CompCodigoException(null, "Nem todos os campos foram compilados!", null);
    }
    // The new procedure is always created as Calc00000; salva renames it to its live name
    // afterwards.
    codigoCalc.append("CREATE PROCEDURE dbo.Calc00000(@ProcessoID INT, \n");
    codigoCalc.append("                               @CampoID INT, \n");
    codigoCalc.append("                               @Modo CHAR(1)='N', \n");
    codigoCalc.append("                               @Valor SQL_VARIANT=NULL");
    // Adds one nullable INT parameter, named by the table's id variable, for every table of the
    // process type except processos.
    for (SysTabelaCompilador sysTabela : compCodigo.getSysTabelaCompiladors(cfopId)) {
      if (sysTabela.getSysTabelaNome().toLowerCase().equals("processos"))
        continue;
      codigoCalc.append(", \n");
      codigoCalc.append("                               " + sysTabela.getNomeVariavelID() + " INT=NULL");
    }
    codigoCalc.append(" ) \n");
    // Encryption only changes the header; the body is identical.
    if (encrypt)
      codigoCalc.append("  WITH ENCRYPTION AS \n");
    else
      codigoCalc.append("  AS \n");
    codigoCalc.append("\n");
    codigoCalc.append("--Modos de Opera\u00e7\u00e3o \n");
    codigoCalc.append("--  N - Normal, altera o valor do campo informado e dispara o c\u00e1lculo dos campos dependentes \n");
    codigoCalc.append("--  R - Recalcula o campo informado e seus campos dependentes sem considerar o parametro @Valor \n");
    codigoCalc.append("--  D - Recalcula apenas os campos dependentes do campo informado sem considerar o par\u00e2metro @Valor \n");
    codigoCalc.append("--  U - Apenas altera o valor do campo sem disparar rec\u00e1lculo de seus campos dependentes \n");
    codigoCalc.append("\n");
    codigoCalc.append("--VARIAVEIS \n");
    codigoCalc.append("DECLARE @XZW VARCHAR(500) \n");
    codigoCalc.append("DECLARE @ERRO INT \n");
    codigoCalc.append("DECLARE @CUsuarioID           INT \n");
    codigoCalc.append("DECLARE @UsBloqID             INT \n");
    codigoCalc.append("DECLARE @UsBloq               VARCHAR(50) \n");
    codigoCalc.append("DECLARE @OldValor SQL_VARIANT \n");
    codigoCalc.append("DECLARE @OldValorLocal SQL_VARIANT \n");
    // One BIT marker variable per table; generated code sets it when a value of that table
    // changes, which triggers the write-back UPDATE.
    for (SysTabelaCompilador sysTabela : compCodigo.getSysTabelaCompiladors(cfopId)) {
      Declaracao declaracao = compCodigo.getDeclaracao("@" + sysTabela.getNomeCampoMarcador());
      if (declaracao.nova)
        declaracao.setTipo("BIT", 0, 0);
    }
    // Execution fields run a statement and hold no value, so they get no variable; declarations
    // already typed elsewhere keep their type because only new ones are set.
    for (SysCampoCompilador sysCampo : sysCamposCalculados) {
      if (sysCampo.isExecucao())
        continue;
      Declaracao declaracao = compCodigo.getDeclaracao("@" + sysCampo.getNome());
      if (declaracao.nova)
        declaracao.setTipo(sysCampo);
    }
    // Sorting the declarations, including those CompCodigo registered while expanding rules, fixes
    // the order of the DECLARE lines.
    Set<Declaracao> declaracaos = new TreeSet<Declaracao>(compCodigo.getDeclaracaos());
    for (Declaracao declaracao : declaracaos)
      codigoCalc.append("DECLARE " + declaracao.nomeVariavel + " " + declaracao.getTipoComposto() + " \n");
    codigoCalc.append(" \n");
    codigoCalc.append("  --INICIALIZA\u00c7\u00d5ES \n");
    codigoCalc.append("  SET NOCOUNT ON \n");
    codigoCalc.append("  SET @CUsuarioID=dbo.GetCurrentUserID() \n");
    // Reads the user holding the process lock; with default ANSI null handling a NULL UsBloqID
    // makes the comparison below not true, so an unlocked process passes.
    codigoCalc.append("  SELECT @UsBloqID=UsBloqID FROM Processos WITH(NOLOCK) WHERE Processo_ID=@ProcessoID \n");
    // A process locked by another user raises the error and returns -1 before any transaction
    // starts.
    codigoCalc.append("  IF @UsBloqID<>ISNULL(@CUsuarioID,0) \n");
    codigoCalc.append("    BEGIN \n");
    codigoCalc.append("    SELECT @UsBloq=Usuario FROM Usuarios WITH(NOLOCK) WHERE Usuario_ID=@UsBloqID \n");
    codigoCalc.append("    RAISERROR(50915, -1, 1, @ProcessoID, @UsBloq) \n");
    codigoCalc.append("    RETURN -1 \n");
    codigoCalc.append("    END \n");
    // The field update and log code runs before the calculations so rules see the new value stored
    // by @CampoID.
    codigoCalc.append("  BEGIN TRAN \n");
    codigoCalc.append(UtilString.indentStringBuffer(getCodigoAtualizacaoLog(cfopId), 2));
    codigoCalc.append(UtilString.indentStringBuffer(codigoTabelaCompilada, 2));
    codigoCalc.append(" \n");
    codigoCalc.append("  COMMIT \n");
  }

  /**
   * Table-mode compile: the same steps as process mode, seeded with the table's primary key, with
   * a single id parameter and without the process lock check.
   */
  private void compila(SysTabelaCompilador sysTabelaCompilar) throws CompCodigoException {
    Set<SysCampoCompilador> sysCamposVisiveis = new HashSet<SysCampoCompilador>();
    Set<SysCampoCompilador> sysCamposCalculados = new TreeSet<SysCampoCompilador>();
    Set<SysTabelaCompilador> sysTabelasCalculaveis = new HashSet<SysTabelaCompilador>();
    StringBuffer codigoTabelaCompilada = new StringBuffer();
    // The primary key plays the role of Processo_ID here; its filtered order set was left null by
    // the table-mode filter.
    SysCampoCompilador sysCampoSemente = sysTabelaCompilar.getSysCampoChavePrimaria();
    // RAIZ DO PROCESSO!
    // Inicializa campos visíveis, tabelas calculaveis e código da tabela da semente
    sysTabelasCalculaveis.add(sysTabelaCompilar);
    sysCamposVisiveis.add(sysCampoSemente);
    sysCamposCalculados.add(sysCampoSemente);
    getOrdemCalculosTabelaCompilada(sysTabelaCompilar, sysCamposVisiveis, sysCamposCalculados, codigoTabelaCompilada);
    // Only uncalculable fields of the compiled table count as a failure; fields of other tables
    // that stayed uncalculable are dropped from the report.
    sysCamposFaltamParaCalculoBySysCampo.keySet().retainAll(getSysCampoCompiladors(sysTabelaCompilar));
    if (sysCamposFaltamParaCalculoBySysCampo.size() > 0) {
      Set<SysCampoCompilador> listaSimplificada = simplificaInterdependencia();
      String mensagem = "============ \n" + " Campos n\u00e3o compilados: \n" + getListaCamposNaoCompilados("    #") + " \n " + "Lista simplificada (ordem): \n"
          + debugComponentesOrd(listaSimplificada, "    #") + " \n " + "Lista simplificada (expandido): \n" + debugComponentesExp(listaSimplificada, "    #") + " \n "
          + "============ \n";
      sendMensagem(mensagem);
      throw new CompCodigoException(null, "Nem todos os campos foram compilados!", null);
    }
    // The id parameter comes from the sysTabela field, which setNomeTabela set to the same table
    // passed in here.
    codigoCalc.append("CREATE PROCEDURE dbo.Calc00000(@CampoID INT, \n");
    codigoCalc.append("                               @Modo CHAR(1)='N', \n");
    codigoCalc.append("                               @Valor SQL_VARIANT=NULL, \n");
    codigoCalc.append("                               " + sysTabela.getNomeVariavelID() + " INT=NULL) \n");
    if (encrypt)
      codigoCalc.append("  WITH ENCRYPTION AS \n");
    else
      codigoCalc.append("  AS \n");
    codigoCalc.append("\n");
    codigoCalc.append("--Modos de Opera\u00e7\u00e3o \n");
    codigoCalc.append("--  N - Normal, altera o valor do campo informado e dispara o c\u00e1lculo dos campos dependentes \n");
    codigoCalc.append("--  R - Recalcula o campo informado e seus campos dependentes sem considerar o parametro @Valor \n");
    codigoCalc.append("--  D - Recalcula apenas os campos dependentes do campo informado sem considerar o par\u00e2metro @Valor \n");
    codigoCalc.append("--  U - Apenas altera o valor do campo sem disparar rec\u00e1lculo de seus campos dependentes \n");
    codigoCalc.append("\n");
    codigoCalc.append("--VARIAVEIS \n");
    codigoCalc.append("DECLARE @XZW VARCHAR(500) \n");
    codigoCalc.append("DECLARE @ERRO INT \n");
    codigoCalc.append("DECLARE @OldValor SQL_VARIANT \n");
    codigoCalc.append("DECLARE @OldValorLocal SQL_VARIANT \n");
    // Only the compiled table gets a marker variable in this mode.
    Declaracao declaracao = compCodigo.getDeclaracao("@" + sysTabelaCompilar.getNomeCampoMarcador());
    if (declaracao.nova)
      declaracao.setTipo("BIT", 0, 0);
    for (SysCampoCompilador sysCampo : sysCamposCalculados) {
      if (sysCampo.isExecucao())
        continue;
      declaracao = compCodigo.getDeclaracao("@" + sysCampo.getNome());
      if (declaracao.nova)
        declaracao.setTipo(sysCampo);
    }
    Set<Declaracao> declaracaos = new TreeSet<Declaracao>(compCodigo.getDeclaracaos());
    for (Declaracao declaracao2 : declaracaos)
      codigoCalc.append("DECLARE " + declaracao2.nomeVariavel + " " + declaracao2.getTipoComposto() + " \n");
    codigoCalc.append(" \n");
    codigoCalc.append("  --INICIALIZA\u00c7\u00d5ES \n");
    codigoCalc.append("  SET NOCOUNT ON \n");
    codigoCalc.append("  BEGIN TRAN \n");
    codigoCalc.append(UtilString.indentStringBuffer(getCodigoAtualizacaoLog(sysTabela), 2));
    codigoCalc.append(UtilString.indentStringBuffer(codigoTabelaCompilada, 2));
    codigoCalc.append(" \n");
    codigoCalc.append("  COMMIT \n");
  }

  /**
   * Recursively orders the fields of one table and writes its SQL block. It starts from fields
   * already visible, repeatedly adds every field whose order components are all visible along with
   * lookup-table fields that become available, and when nothing more is calculable descends into a
   * chosen child table. Afterwards it keeps only fields that matter to this table and appends the
   * block to codigoTabelaCompilada. The caller's visible and calculated sets are updated in place.
   */
  private ArrayList<SysCampoCompilador> getOrdemCalculosTabelaCompilada(SysTabelaCompilador sysTabelaCompilar, Set<SysCampoCompilador> sysCamposVisiveis,
      Set<SysCampoCompilador> sysCamposCalculados, StringBuffer codigoTabelaCompilada) throws CompCodigoException {
    ArrayList<SysCampoCompilador> ordemCalculoTabelaCompilada = new ArrayList<SysCampoCompilador>();
    Set<SysCampoCompilador> sysCamposVisiveisAux = new HashSet<SysCampoCompilador>(sysCamposVisiveis);
    // Campos que devem permanecer na ordem de cálculo da tabela
    Set<SysCampoCompilador> sysCamposUteis = new HashSet<SysCampoCompilador>();
    // Campos calculados nesta tabela
    Set<SysCampoCompilador> sysCamposCalculadosTabela = new HashSet<SysCampoCompilador>();
    StringBuffer codigoTabelaProcessoAux = new StringBuffer();
    // Candidates are this table's fields not yet computed anywhere, so no field is computed twice
    // across tables.
    Set<SysCampoCompilador> sysCamposCandidatos = new HashSet<SysCampoCompilador>(getSysCampoCompiladors(sysTabelaCompilar));
    sysCamposCandidatos.removeAll(sysCamposCalculados);
    // Fields of this table computed earlier, such as the seed, are made visible both here and to
    // the caller.
    SortedSet<SysCampoCompilador> sysCamposPreCalculadosTabela = new TreeSet<SysCampoCompilador>(getSysCampoCompiladors(sysTabelaCompilar));
    // Inicializa a lista de campos visiveis com os campos calculados na tabela
    sysCamposPreCalculadosTabela.retainAll(sysCamposCalculados);
    sysCamposVisiveisAux.addAll(sysCamposPreCalculadosTabela);
    // When nothing in the table is calculable yet, the method returns an empty order and writes no
    // block, but the caller's visible set already holds the pre-computed fields.
    sysCamposVisiveis.addAll(sysCamposPreCalculadosTabela);
    // Verifica se entre os campos visiveis ja calculaveis há algum da tabela
    SortedSet<SysCampoCompilador> sysCamposCalculaveis = getSysCamposCalculaveis(sysCamposCandidatos, sysCamposVisiveisAux);
    // Se não tiver nada a calcular retorna uma ordem vazia
    if (sysCamposCalculaveis.size() == 0)
      return ordemCalculoTabelaCompilada;
    ordemCalculoTabelaCompilada.addAll(sysCamposPreCalculadosTabela);
    // Procura, entre os campos das tabelas de cadastro, os que já são calculaveis
    StringBuffer codigoTabelasCadastro = new StringBuffer();
    // Fields of lookup tables of CFOP 0 that are already reachable are added before this table's
    // own fields, so rules can read them.
    ArrayList<SysCampoCompilador> ordemCalculosTabelasCadastro = getOrdemCalculosTabelasCadastro(sysTabelaCompilar, sysCamposVisiveisAux, codigoTabelasCadastro);
    sysCamposVisiveisAux.addAll(ordemCalculosTabelasCadastro);
    sysCamposVisiveis.addAll(ordemCalculosTabelasCadastro);
    ordemCalculoTabelaCompilada.addAll(ordemCalculosTabelasCadastro);
    codigoTabelaProcessoAux.append(codigoTabelasCadastro);
    // Calcula o novo conjunto de campos calculaveis, os retira de candidatos e
    // reune tudo na ordemCalculoTabelaCompilada
    sysCamposCalculaveis = getSysCamposCalculaveis(sysCamposCandidatos, sysCamposVisiveisAux);
    // Each round emits code for a whole layer of fields whose components are all visible, then
    // widens what is visible and looks again.
    while (sysCamposCalculaveis.size() > 0) {
      ordemCalculoTabelaCompilada.addAll(sysCamposCalculaveis);
      codigoTabelaProcessoAux.append(getCodigoSql(sysCamposCalculaveis));
      sysCamposCalculadosTabela.addAll(sysCamposCalculaveis);
      sysCamposVisiveisAux.addAll(sysCamposCalculaveis);
      sysCamposVisiveis.addAll(sysCamposCalculaveis);
      sysCamposCalculados.addAll(sysCamposCalculaveis);
      sysCamposCandidatos.removeAll(sysCamposCalculaveis);
      // Trata tabelas de cadastro
      codigoTabelasCadastro = new StringBuffer();
      // Lookup tables are tried again after each layer because new visible fields can supply their
      // keys.
      ordemCalculosTabelasCadastro = getOrdemCalculosTabelasCadastro(sysTabelaCompilar, sysCamposVisiveisAux, codigoTabelasCadastro);
      sysCamposVisiveisAux.addAll(ordemCalculosTabelasCadastro);
      ordemCalculoTabelaCompilada.addAll(ordemCalculosTabelasCadastro);
      codigoTabelaProcessoAux.append(codigoTabelasCadastro);
      sysCamposCalculaveis = getSysCamposCalculaveis(sysCamposCandidatos, sysCamposVisiveisAux);
      // As long as this table has more work, the child tables are not needed yet.
      if (sysCamposCalculaveis.size() > 0)
        continue;
      // Caso não exista mais nada a ser calculado e a tabela pai
      // ainda possuir campos então descerá para as tabelas filhas
      do {
        // Escolhe a tabela filha, caso seja possivel descer
        SysTabelaCompilador sysTabelaFilha = selecionaSysTabelaFilhaCompilar(sysTabelaCompilar, sysCamposCalculados, sysCamposVisiveisAux);
        // No child qualifies, so the inner loop ends with nothing calculable and the outer while
        // ends too.
        if (sysTabelaFilha == null)
          break;
        StringBuffer codigoTabelaFilha = new StringBuffer();
        // The child receives this method's local visible set, so the child's fields become visible
        // to this table's remaining candidates.
        ArrayList<SysCampoCompilador> ordemCalculoTabelaFilha = getOrdemCalculosTabelaCompilada(sysTabelaFilha, sysCamposVisiveisAux, sysCamposCalculados, codigoTabelaFilha);
        ordemCalculoTabelaCompilada.addAll(ordemCalculoTabelaFilha);
        sysCamposUteis.addAll(ordemCalculoTabelaFilha);
        sysCamposVisiveisAux.addAll(ordemCalculoTabelaFilha);
        codigoTabelaProcessoAux.append(codigoTabelaFilha);
        // Descent continues into further children until some field of this table becomes
        // calculable again.
        sysCamposCalculaveis = getSysCamposCalculaveis(sysCamposCandidatos, sysCamposVisiveisAux);
        // Repete enquanto houver filhos e enquanto não houver calculaveis
      } while (sysCamposCalculaveis.size() <= 0);
    }
    // Useful fields start as those computed in this table plus those returned by children.
    sysCamposUteis.addAll(sysCamposCalculadosTabela);
    // Retira da ordem de cálculo tudo que não é util
    Set<SysCampoCompilador> sysCamposAuxNew = new HashSet<SysCampoCompilador>(sysCamposCalculadosTabela);
    // Walks order components backwards from the fields computed here until no new field from the
    // order list appears. Example: X is computed, X needs lookup field L1, L1 needs the seed;
    // rounds add L1, then the seed, then nothing, so an unused lookup field L2 is removed.
    Set<SysCampoCompilador> sysCamposAuxOld;
    // Fecha os campos que influenciam os sysCamposCalculadosTabela
    // e tambem os que influenciam estes
    do {
      // Each round only expands the fields found in the previous round.
      sysCamposAuxOld = sysCamposAuxNew;
      sysCamposAuxNew = new HashSet<SysCampoCompilador>();
      for (SysCampoCompilador sysCampo : sysCamposAuxOld) {
        if (sysCampo == null || componentesOrdBySysCampo.get(sysCampo) == null)
          continue;
        sysCamposAuxNew.addAll(componentesOrdBySysCampo.get(sysCampo));
      }
      // Only fields already in this table's order can be marked useful; this also bounds the
      // search.
      sysCamposAuxNew.retainAll(ordemCalculoTabelaCompilada);
      sysCamposUteis.addAll(sysCamposAuxNew);
    } while (sysCamposAuxNew.size() > 0);
    // Elimina apenas os campos que não servem para nada
    ordemCalculoTabelaCompilada.retainAll(sysCamposUteis);
    // Inclui o conteudo relativo a esta tabela no codigoTabelaCompilada
    montaCodigoSqlTabelaCompilar(sysTabelaCompilar, codigoTabelaCompilada, ordemCalculoTabelaCompilada, sysCamposVisiveisAux, sysCamposCalculadosTabela, codigoTabelaProcessoAux);
    // The pruned order is what the parent adds to its own order and visible set.
    return ordemCalculoTabelaCompilada;
  }

  /**
   * Writes one table's block. Trigger ids are the ordered fields plus their expanded dependencies.
   * Process tables are read through an updatable cursor and written back row by row; other tables
   * are read with one SELECT and written back with one UPDATE. In both cases the write-back runs
   * only when the table's marker was set by a changed value.
   */
  private void montaCodigoSqlTabelaCompilar(SysTabelaCompilador sysTabelaCompilar, StringBuffer codigoTabelaCompilada, ArrayList<SysCampoCompilador> ordemCalculoTabelaCompilada,
      Set<SysCampoCompilador> sysCamposVisiveisAux, Set<SysCampoCompilador> sysCamposCalculadosTabela, StringBuffer codigoTabelaProcessoAux) {
    codigoTabelaCompilada.append("\n");
    codigoTabelaCompilada.append("--Processamento da tabela: " + sysTabelaCompilar + " \n");
    // A change to any ordered field, or to anything it depends on, must rerun this table's block.
    Set<SysCampoCompilador> sysCamposDisparadores = new TreeSet<SysCampoCompilador>(ordemCalculoTabelaCompilada);
    for (SysCampoCompilador sysCampo : new TreeSet<SysCampoCompilador>(ordemCalculoTabelaCompilada)) {
      Set<SysCampoCompilador> sysCamposComponentesAux = componentesDepExpBySysCampo.get(sysCampo);
      if (sysCamposComponentesAux == null)
        continue;
      sysCamposDisparadores.addAll(sysCamposComponentesAux);
    }
    // Cursor and variable lists hold the visible fields that belong to this table.
    Set<SysCampoCompilador> sysCamposCursor = new TreeSet<SysCampoCompilador>(sysCamposVisiveisAux);
    sysCamposCursor.retainAll(getSysCampoCompiladors(sysTabelaCompilar));
    // Caso não existam campos neste processo é necessário configurar
    // as variaveis IDs, em particular o ID do processo, por vários campos
    // virtuais que se baseam neste ID
    if (codigoTabelaProcessoAux.length() == 0 && sysTabelaCompilar.isTabelaProcesso()) {
      // A process table with no calculation code still resets its id variable when triggered.
      codigoTabelaCompilada.append("IF @CampoID IN(" + compCodigo.getListaCampoIds(sysCamposDisparadores) + ") \n");
      codigoTabelaCompilada.append("  SET " + sysTabelaCompilar.getNomeVariavelID() + "=NULL \n");
      return;
    }
    // Process tables are looped over with a KEYSET cursor declared FOR UPDATE so each row can be
    // written with WHERE CURRENT OF.
    if (sysTabelaCompilar.isTabelaProcesso()) {
      // The root table's cursor is always filtered by getCondicao.
      if (sysTabelaCompilar.isRaizProcesso()) {
        codigoTabelaCompilada.append("IF @CampoID IN(" + compCodigo.getListaCampoIds(sysCamposDisparadores) + ") \n");
        codigoTabelaCompilada.append("  BEGIN \n");
        codigoTabelaCompilada.append("  DECLARE " + sysTabelaCompilar.getSysTabelaNome() + " CURSOR LOCAL FORWARD_ONLY KEYSET FOR \n");
        codigoTabelaCompilada.append("    SELECT " + compCodigo.getListaNomesCampos(sysCamposCursor) + " \n");
        codigoTabelaCompilada.append("      FROM " + sysTabelaCompilar.getNomeCompostoClc() + " WITH(ROWLOCK) \n");
        codigoTabelaCompilada.append("      WHERE " + sysTabelaCompilar.getCondicao() + " \n");
        // Cursor atualizável, usado pelo UPDATE ... WHERE CURRENT OF
        codigoTabelaCompilada.append("    FOR UPDATE " + OPTIONS + " \n");
      } else if (sysTabelaCompilar.isAnexaProcesso()) {
        // An attached table chooses between two cursor filters at run time: getSCondicao when its
        // id variable is NULL, getCondicao otherwise.
        codigoTabelaCompilada.append("IF @CampoID IN(" + compCodigo.getListaCampoIds(sysCamposDisparadores) + ") \n");
        codigoTabelaCompilada.append("  BEGIN \n");
        codigoTabelaCompilada.append("  IF " + sysTabelaCompilar.getNomeVariavelID() + " IS NULL \n");
        codigoTabelaCompilada.append("    DECLARE " + sysTabelaCompilar.getSysTabelaNome() + " CURSOR LOCAL FORWARD_ONLY KEYSET FOR \n");
        codigoTabelaCompilada.append("      SELECT " + compCodigo.getListaNomesCampos(sysCamposCursor) + " \n");
        codigoTabelaCompilada.append("        FROM " + sysTabelaCompilar.getNomeCompostoClc() + " WITH(ROWLOCK) \n");
        codigoTabelaCompilada.append("        WHERE " + sysTabelaCompilar.getSCondicao() + " \n");
        codigoTabelaCompilada.append("      FOR UPDATE " + OPTIONS + " \n");
        codigoTabelaCompilada.append("  ELSE \n");
        codigoTabelaCompilada.append("    DECLARE " + sysTabelaCompilar.getSysTabelaNome() + " CURSOR LOCAL FORWARD_ONLY KEYSET FOR \n");
        codigoTabelaCompilada.append("      SELECT " + compCodigo.getListaNomesCampos(sysCamposCursor) + " \n");
        codigoTabelaCompilada.append("        FROM " + sysTabelaCompilar.getNomeCompostoClc() + " WITH(ROWLOCK) \n");
        codigoTabelaCompilada.append("        WHERE " + sysTabelaCompilar.getCondicao() + " \n");
        codigoTabelaCompilada.append("      FOR UPDATE " + OPTIONS + " \n");
      }
      // Each fetched row loads the cursor fields into their variables before the calculation code
      // runs.
      codigoTabelaCompilada.append("  OPEN " + sysTabelaCompilar.getSysTabelaNome() + " \n");
      codigoTabelaCompilada.append("  FETCH NEXT FROM " + sysTabelaCompilar.getSysTabelaNome() + " INTO \n");
      codigoTabelaCompilada.append("    " + getListaVariaveisCampos(sysCamposCursor) + " \n");
      codigoTabelaCompilada.append("  WHILE @@FETCH_STATUS=0 \n");
      codigoTabelaCompilada.append("    BEGIN \n");
      // Zera a marca de atualizado do campo atual
      codigoTabelaCompilada.append("    SET @" + sysTabelaCompilar.getNomeCampoMarcador() + "=0 \n");
    } else {
      // Non-process tables are read once into variables and written back with one UPDATE.
      codigoTabelaCompilada.append("IF @CampoID IN(" + compCodigo.getListaCampoIds(sysCamposDisparadores) + ") \n");
      codigoTabelaCompilada.append("  BEGIN \n");
      // Variables are first set to NULL because a SELECT that finds no row leaves them unchanged,
      // which would carry over values from an earlier run.
      codigoTabelaCompilada.append("  SELECT " + getListaInitVariaveis(sysCamposCursor) + " \n");
      codigoTabelaCompilada.append("  SELECT " + getListaGetValores(sysCamposCursor) + " \n");
      codigoTabelaCompilada.append("    FROM " + sysTabelaCompilar.getSysTabelaNome() + " WITH(NOLOCK) \n");
      codigoTabelaCompilada.append("    WHERE " + sysTabelaCompilar.getCondicao() + " \n");
      // Zera a marca de atualizado do campo atual
      codigoTabelaCompilada.append("  SET @" + sysTabelaCompilar.getNomeCampoMarcador() + "=0 \n");
    }
    // Process code is indented 4 because it sits inside the WHILE loop; other tables only inside
    // BEGIN and END.
    if (sysTabelaCompilar.isTabelaProcesso())
      codigoTabelaCompilada.append(UtilString.indentStringBuffer(codigoTabelaProcessoAux, 4));
    else
      codigoTabelaCompilada.append(UtilString.indentStringBuffer(codigoTabelaProcessoAux, 2));
    // The row is written back only when the marker shows that a computed value changed.
    if (sysTabelaCompilar.isTabelaProcesso()) {
      codigoTabelaCompilada.append("\n");
      codigoTabelaCompilada.append("    IF @" + sysTabelaCompilar.getNomeCampoMarcador() + "=1 \n");
      codigoTabelaCompilada.append("      UPDATE " + sysTabelaCompilar.getNomeCompostoClc() + " WITH(ROWLOCK) \n");
      // With no computed columns, the UPDATE still sets the marker column to 1.
      String listaUpdateCampos = getListaUpdateCampos(sysCamposCalculadosTabela);
      if (listaUpdateCampos.isEmpty())
        codigoTabelaCompilada.append("          SET " + sysTabelaCompilar.getNomeCampoMarcador() + "=1" + " \n");
      else
        codigoTabelaCompilada.append("          SET " + sysTabelaCompilar.getNomeCampoMarcador() + "=1, " + listaUpdateCampos + " \n");
      codigoTabelaCompilada.append("        WHERE CURRENT OF " + sysTabelaCompilar.getSysTabelaNome() + " " + OPTIONS + " \n");
      String listaVariaveisCampos = getListaVariaveisCampos(sysCamposCursor);
      // The closing FETCH is written only when the field list is not empty.
      if (!listaVariaveisCampos.isEmpty()) {
        codigoTabelaCompilada.append("    FETCH NEXT FROM " + sysTabelaCompilar.getSysTabelaNome() + " INTO \n");
        codigoTabelaCompilada.append("      " + listaVariaveisCampos + " \n");
      }
      codigoTabelaCompilada.append("    END \n");
      codigoTabelaCompilada.append("  CLOSE " + sysTabelaCompilar.getSysTabelaNome() + " \n");
      codigoTabelaCompilada.append("  DEALLOCATE " + sysTabelaCompilar.getSysTabelaNome() + " \n");
      // Resetting the id variable after the loop keeps a later block from reusing this table's
      // last row id.
      codigoTabelaCompilada.append("  SET " + sysTabelaCompilar.getNomeVariavelID() + "=NULL \n");
      codigoTabelaCompilada.append("  END \n");
    } else {
      codigoTabelaCompilada.append("\n");
      // Non-process tables are written back by their condition instead of a cursor position.
      codigoTabelaCompilada.append("  IF @" + sysTabelaCompilar.getNomeCampoMarcador() + "=1 \n");
      codigoTabelaCompilada.append("    UPDATE " + sysTabelaCompilar.getNomeComposto() + " WITH(ROWLOCK) \n");
      codigoTabelaCompilada.append("        SET " + getListaUpdateCampos(sysCamposCalculadosTabela) + " \n");
      codigoTabelaCompilada.append("      WHERE " + sysTabelaCompilar.getCondicao() + " \n");
      codigoTabelaCompilada.append("  END \n");
    }
  }

  // Calcula os campos visiveis gerados apenas pelas tabelas de cadastro
  private ArrayList<SysCampoCompilador> getOrdemCalculosTabelasCadastro(SysTabelaCompilador sysTabelaCadastro, Set<SysCampoCompilador> sysCamposVisiveis,
      StringBuffer codigoTabelasCadastro) throws CompCodigoException {
    // Collects fields of lookup tables (CFOP 0) that can now be calculated from the visible set,
    // and writes a SELECT for each table that contributes more than its primary key. Each table is
    // read by its primary key, taken from the variable of the single field in the key's order
    // components. Results accumulate across tables in one list.
    ArrayList<SysCampoCompilador> ordemCalculoTabelaCadastro = new ArrayList<SysCampoCompilador>();
    Set<SysCampoCompilador> sysCamposVisiveisAux = new HashSet<SysCampoCompilador>(sysCamposVisiveis);
    // Recolhe apenas os candidatos que não estão na tabela atual
    Set<SysCampoCompilador> sysCamposCandidatos = getCamposCfopId(0);
    // Fields of the table being compiled are never lookup candidates.
    sysCamposCandidatos.removeAll(getSysCampoCompiladors(sysTabelaCadastro));
    // Os campos já visiveis não ficam entre os candidatos
    sysCamposCandidatos.removeAll(sysCamposVisiveisAux);
    // Percorre as tabelas que possuem algum campo calculavel
    for (SysTabelaCompilador sysTabelaCompilar : getSysTabelasCalculaveis(sysCamposCandidatos, sysCamposVisiveisAux)) {
      // The primary key decides how a lookup table is joined, through its single order component.
      SysCampoCompilador sysCampoChavePrimaria = sysTabelaCompilar.getSysCampoChavePrimaria();
      // Each table's fields are computed in layers, like the main loop, until none is calculable.
      Set<SysCampoCompilador> sysCamposCandidatosTabela = new HashSet<SysCampoCompilador>(getSysCampoCompiladors(sysTabelaCompilar));
      SortedSet<SysCampoCompilador> sysCamposCalculaveis = getSysCamposCalculaveis(sysCamposCandidatosTabela, sysCamposVisiveisAux);
      // Marks where this table's fields start in the shared list, for the check below.
      int inicioTabela = ordemCalculoTabelaCadastro.size();
      // Each layer adds to visibility, so later fields of the same table can depend on earlier
      // ones.
      while (sysCamposCalculaveis.size() > 0) {
        ordemCalculoTabelaCadastro.addAll(sysCamposCalculaveis);
        sysCamposVisiveisAux.addAll(sysCamposCalculaveis);
        // Retira da lista de campos candidatos da tabela os ja calculados anteriormente
        sysCamposCandidatosTabela.removeAll(sysCamposCalculaveis);
        sysCamposCalculaveis = getSysCamposCalculaveis(sysCamposCandidatosTabela, sysCamposVisiveisAux);
      }
      // Se houver apenas a chave primária calculavel a tabela não é trazida
      if (ordemCalculoTabelaCadastro.size() == inicioTabela + 1 && ordemCalculoTabelaCadastro.get(inicioTabela) == sysCampoChavePrimaria) {
        // A table that contributes only its primary key gets no SELECT, but the key stays in the
        // returned order and in the visible set.
        continue;
      }
      // Adiciona o codigo para atualizar esta tabela
      codigoTabelasCadastro.append(" \n");
      codigoTabelasCadastro.append("--Obten\u00e7\u00e3o dos dados da Tabela: " + sysTabelaCompilar + " \n");
      // Takes every field in the shared list that belongs to this table, which selects the columns
      // to read.
      Set<SysCampoCompilador> sysCamposSelect = new TreeSet<SysCampoCompilador>(ordemCalculoTabelaCadastro);
      sysCamposSelect.retainAll(getSysCampoCompiladors(sysTabelaCompilar));
      // Declara as variaveis para calcular os campos da tabela
      for (SysCampoCompilador sysCampo : sysCamposSelect) {
        // Lookup fields need variables too; declarations already typed keep their type.
        Declaracao declaracao = compCodigo.getDeclaracao("@" + sysCampo.getNome());
        if (declaracao.nova)
          declaracao.setTipo(sysCampo);
      }
      // Monta os campos disparadores referentes a tabela
      Set<SysCampoCompilador> sysCamposDisparadores = new TreeSet<SysCampoCompilador>();
      // A lookup is rerun when a field of this process or table that references one of its
      // selected fields, or anything that field depends on, is the @CampoID.
      for (SysCampoCompilador sysCampoSelect : sysCamposSelect) {
        // Trata as referencias deste Campo a outros campos deste processo
        if (!componentesRefBySysCampo.containsKey(sysCampoSelect))
          continue;
        for (SysCampoCompilador sysCampoReferenciado : componentesRefBySysCampo.get(sysCampoSelect)) {
          // Considera apenas os campos do processo ou da tabela compilada
          if (cfopId != 0 && sysCampoReferenciado.getSysTabelaCfopId() != cfopId)
            continue;
          // In process mode cfopId is non-zero and sysTabela null, in table mode the reverse, so
          // only one of these two filters applies at a time.
          if (sysTabela != null && sysCampoReferenciado.getSysTabela() != sysTabela)
            continue;
          sysCamposDisparadores.addAll(componentesDepExpBySysCampo.get(sysCampoReferenciado));
        }
      }
      // The key's order components must be exactly one field; none or several throw, since the
      // WHERE needs one variable. Example: key T_ID with the single component F gives WHERE
      // T_ID=@F.
      Set<SysCampoCompilador> sysCamposComponentesPk = componentesOrdBySysCampo.get(sysCampoChavePrimaria);
      SysCampoCompilador sysCampoReferencia = null;
      if (sysCamposComponentesPk == null || sysCamposComponentesPk.size() == 0)
        throw new CompCodigoException(null, "N\u00e3o existe refer\u00eancia para a tabela " + sysTabelaCompilar, null);
      else if (sysCamposComponentesPk.size() > 1) {
        String mensagem = "Existe mais de uma refer\u00eancia para a tabela \"" + sysTabelaCompilar + "\", s\u00e3o elas: \n";
        mensagem += sysCamposComponentesPk.toString();
        throw new CompCodigoException(null, mensagem, null);
      }
      sysCampoReferencia = sysCamposComponentesPk.iterator().next();
      // Inclui a rotina de obtenção dos campos da tabela
      codigoTabelasCadastro.append("IF @CampoID IN(" + compCodigo.getListaCampoIds(sysCamposDisparadores) + ") \n");
      // The block clears and then reads the selected columns for the row whose key equals that
      // variable.
      codigoTabelasCadastro.append("  BEGIN \n");
      codigoTabelasCadastro.append("  SELECT " + getListaInitVariaveis(sysCamposSelect) + " \n");
      codigoTabelasCadastro.append("  SELECT " + getListaGetValores(sysCamposSelect) + " \n");
      codigoTabelasCadastro.append("    FROM " + sysTabelaCompilar.getSysTabelaNome() + " WITH(NOLOCK) \n");
      codigoTabelasCadastro.append("    WHERE " + sysTabelaCompilar.getNomePriKey() + "=@" + sysCampoReferencia.getNome() + " \n");
      codigoTabelasCadastro.append("  END \n");
    }
    return ordemCalculoTabelaCadastro;
  }

  // Para ter uma proxima tabela a ser compilada no processo devem existir
  // 1) campos que influenciem a tabela corrente ou qualquer uma das suas anteriores
  // 2) campos na tabela pai que possam ser calculadas com apenas campos a ser calculados
  // na tabela filha escolhida
  private SysTabelaCompilador selecionaSysTabelaFilhaCompilar(SysTabelaCompilador sysTabelaPai, Set<SysCampoCompilador> sysCamposCalculados, Set<SysCampoCompilador> sysCamposVisiveis) {
    // Picks one direct child of the parent table to compile next, or null. A child qualifies only
    // if some of its own fields are calculable now. It is weighed by that count and by how many
    // uncalculated parent fields would become calculable if all the child's fields were visible.
    SysTabelaCompilador sysTabelaFilhaCompilar = null;
    // Calcula os campos candidatos a calculavel na tabela pai
    Set<SysCampoCompilador> sysCamposCandidatosPai = new HashSet<SysCampoCompilador>(getSysCampoCompiladors(sysTabelaPai));
    // Parent candidates are the parent's fields not yet computed; they measure each child's
    // influence.
    sysCamposCandidatosPai.removeAll(sysCamposCalculados);
    int pesoCalculaveis = 0;
    int pesoInfluencia = 0;
    // Percorre todas as tabelas filhas
    for (SysTabelaCompilador sysTabelaFilha : compCodigo.getSysTabelaCompiladors(sysTabelaPai.getTabelaCfopId())) {
      // Only tables of the same process type whose parent id is this table are considered.
      if (sysTabelaFilha.getSysTabelaPaiId() != sysTabelaPai.getSysTabelaId())
        continue;
      // Parte dos campos visiveis originais
      Set<SysCampoCompilador> sysCamposVisiveisAux = new HashSet<SysCampoCompilador>(sysCamposVisiveis);
      // Calcula os candidatos da sysTabelaFilha que são calculaveis a partir dos campos visiveis
      Set<SysCampoCompilador> sysCamposCandidatos = new TreeSet<SysCampoCompilador>(getSysCampoCompiladors(sysTabelaFilha));
      // Não são calculados duas vezes
      sysCamposCandidatos.removeAll(sysCamposCalculados);
      // Child fields computed earlier count as visible when testing the child.
      Set<SysCampoCompilador> sysCamposPreCalculadosTabela = new TreeSet<SysCampoCompilador>(getSysCampoCompiladors(sysTabelaFilha));
      // Inicializa a lista de campos visiveis com os campos calculados na tabela
      sysCamposPreCalculadosTabela.retainAll(sysCamposCalculados);
      sysCamposVisiveisAux.addAll(sysCamposPreCalculadosTabela);
      // Verifica se entre os campos visiveis ja calculaveis há algum da tabela
      Set<SysCampoCompilador> sysCamposCalculaveis = getSysCamposCalculaveis(sysCamposCandidatos, sysCamposVisiveisAux);
      // Children with nothing calculable, or fewer calculable fields than the current choice, are
      // skipped.
      int pesoCalculaveisI = sysCamposCalculaveis.size();
      // Pesa pela quantidade de campos calculaveis
      if (pesoCalculaveisI == 0 || pesoCalculaveis > pesoCalculaveisI)
        continue;
      // Considera todos os campos da tabela filha como visiveis
      sysCamposVisiveisAux = new HashSet<SysCampoCompilador>(sysCamposVisiveis);
      // Influence assumes every child field is visible, estimating what finishing the child would
      // unlock in the parent.
      sysCamposVisiveisAux.addAll(getSysCampoCompiladors(sysTabelaFilha));
      // Pesa quantos campos da tabela pai estão sendo influenciados
      sysCamposCalculaveis = getSysCamposCalculaveis(sysCamposCandidatosPai, sysCamposVisiveisAux);
      int pesoInfluenciaI = sysCamposCalculaveis.size();
      // Descarta as de menor peso
      if ((sysTabelaFilhaCompilar != null) && (pesoCalculaveis > pesoCalculaveisI) || (pesoInfluencia > pesoInfluenciaI))
        continue;
      // A later child replaces the choice only when neither count is lower, so ties go to the
      // later child. Example: P with 3 calculable and influence 1, then Q with 3 and 2, picks Q; a
      // following R with 5 and 0 is skipped because its influence is lower.
      pesoCalculaveis = pesoCalculaveisI;
      pesoInfluencia = pesoInfluenciaI;
      sysTabelaFilhaCompilar = sysTabelaFilha;
    }
    return sysTabelaFilhaCompilar;
  }

  /**
   * Concatenates the blocks of the given fields in iteration order, each after a newline; fields
   * without a rule add nothing.
   */
  private StringBuffer getCodigoSql(Collection<SysCampoCompilador> sysCampos) throws CompCodigoException {
    StringBuffer codigoSql = new StringBuffer();
    StringBuffer codigoSqlCampo;
    for (SysCampoCompilador sysCampo : sysCampos) {
      codigoSqlCampo = getCodigoSql(sysCampo);
      // A null block means the field has no rule text.
      if (codigoSqlCampo == null)
        continue;
      codigoSql.append("\n");
      codigoSql.append(codigoSqlCampo);
    }
    return codigoSql;
  }

  /**
   * Joins the update and log code of every table of the process type.
   */
  private StringBuffer getCodigoAtualizacaoLog(int cfopId) {
    StringBuffer codigo = new StringBuffer();
    for (SysTabelaCompilador sysTabela : compCodigo.getSysTabelaCompiladors(cfopId))
      codigo.append(getCodigoAtualizacaoLog(sysTabela));
    return codigo;
  }

  private StringBuffer getCodigoAtualizacaoLog(SysTabelaCompilador sysTabela) {
    StringBuffer codigo = new StringBuffer();
    String condicaoLog = "";
    StringBuffer codigoAux = new StringBuffer();
    int nCpos = 0;
    for (SysCampoCompilador sysCampo : getSysCampoCompiladors(sysTabela)) {
      // Keys and execution fields cannot be set directly through @Valor.
      if (sysCampo.isExecucao() || sysCampo.isPriKey())
        continue;
      // Builds the comma list of logged field ids. Example: fields 101 and 103 logged, 102 not,
      // gives IN(101, 103).
      if (sysCampo.isLogged) {
        if (nCpos > 0)
          condicaoLog += ", ";
        condicaoLog += sysCampo.getCampoId();
        nCpos++;
      }
      // In a T-SQL UPDATE, SET @var=column, column=expr stores the pre-update value in the
      // variable, so @OldValor receives the old value for the log in the same statement.
      codigoAux.append("  IF @CampoID=" + sysCampo.getCampoId() + " UPDATE " + sysTabela.getNomeCompostoClc()
          + " SET @OldValor=" + sysCampo.getNome() + ", " + sysCampo.getNome() + "=CONVERT(" + sysCampo.getTipoComposto() + ",@Valor) WHERE " + sysTabela.getCondicao() + " "
          + OPTIONS + " \n");
    }
    codigo.append("\n");
    codigo.append("--Atualiza\u00e7\u00e3o do Campo em " + sysTabela + " \n");
    codigo.append("IF @Modo IN('N', 'U') AND @CampoID IS NOT NULL AND " + sysTabela.getNomeVariavelID() + " IS NOT NULL \n");
    codigo.append("  BEGIN \n");
    codigo.append(codigoAux);
    // Process tables also get their marker column set when a field is stored directly.
    if (sysTabela.isTabelaProcesso()) {
      codigo.append("  UPDATE " + sysTabela.getNomeCompostoClc() + " SET " + sysTabela.getNomeCampoMarcador() + "=1 WHERE "
          + sysTabela.getCondicao() + " " + OPTIONS + " \n");
    }
    // Without any logged field no Logs code is written.
    if (condicaoLog.length() > 0) {
      codigo.append("  IF @CampoID IN(" + condicaoLog + ") \n");
      codigo.append("    BEGIN \n");
      codigo.append("    INSERT INTO Logs(LTime, LUsID, LTabelaID, LType, LRegID, LCampoID, LValor) \n");
      codigo.append("      VALUES(GETDATE(), dbo.GetCurrentUserID(), " + sysTabela.getSysTabelaId() + ", 'O', " + sysTabela.getNomeVariavelID() + ", @CampoID, @OldValor) \n");
      codigo.append("    INSERT INTO Logs(LTime, LUsID, LTabelaID, LType, LRegID, LCampoID, LValor) \n");
      codigo.append("      VALUES(GETDATE(), dbo.GetCurrentUserID(), " + sysTabela.getSysTabelaId() + ", 'N', " + sysTabela.getNomeVariavelID() + ", @CampoID, @Valor) \n");
      codigo.append("    END \n");
    }
    codigo.append("  END \n");
    return codigo;
  }

  private StringBuffer getCodigoSql(SysCampoCompilador sysCampo) throws CompCodigoException {
    Set<SysCampoCompilador> componentesDepExp = componentesDepExpBySysCampo.get(sysCampo);
    char[] regraOriginal = sysCampo.regra;
    // Fields without a rule produce no block, so getCodigoSql skips them.
    if (regraOriginal == null || new String(regraOriginal).trim().length() == 0)
      return null;
    StringBuffer regraExpandida = new StringBuffer();
    StringBuffer preExecucao = new StringBuffer();
    regraExpandida = getRegraExpandida(sysCampo, regraOriginal, preExecucao);
    StringBuffer codigoSql = new StringBuffer();
    codigoSql.append("--" + sysCampo + " \n");
    // Mode R reruns the field named by @CampoID itself.
    codigoSql.append("IF (@Modo='R' AND @CampoID=" + sysCampo.getCampoId() + ") \n");
    // The dependency clause is written only when the expanded set is not empty.
    if (componentesDepExp.size() > 0)
      codigoSql.append("  OR (@Modo IN('N','R','D') AND @CampoID IN (" + compCodigo.getListaCampoIds(componentesDepExp) + ")) \n");
    codigoSql.append("  BEGIN \n");
    // Campos de execução não guardam valor em variável
    if (sysCampo.isExecucao()) {
      // Text collected in preExecucao while expanding the rule runs before the rule itself.
      codigoSql.append(UtilString.indentStringBuffer(preExecucao, 2));
      codigoSql.append(UtilString.indentStringBuffer(regraExpandida, 2) + " \n");
      // @@ERROR is read at once because the next statement resets it.
      codigoSql.append("  SET @ERRO=@@ERROR \n");
      // Em caso de erro aborta a execução
      codigoSql.append("  IF @ERRO NOT IN (0, 60001, 60002) BEGIN \n");
      // Any error other than 0, 60001 or 60002 raises an error naming the field, then commits when
      // @@TRANCOUNT exceeds 1, otherwise rolls back, and returns -1.
      codigoSql.append("    SET @XZW='ERRO ' + CONVERT(VARCHAR, @ERRO) + ': " + sysCampo + " ' \n");
      codigoSql.append("    RAISERROR(@XZW, 16, -1) \n");
      // The RETURN -1 follows the IF and ELSE, so it runs in both cases.
      codigoSql.append("    IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
    } else {
      // The previous value is kept so the change test below can compare it.
      codigoSql.append("  SET @OldValorLocal=" + sysCampo.getNomeVariavel() + " \n");
      codigoSql.append(UtilString.indentStringBuffer(preExecucao, 2));
      codigoSql.append("  SELECT " + sysCampo.getNomeVariavel() + "=" + regraExpandida + " \n");
      codigoSql.append("  SET @ERRO=@@ERROR \n");
      // Em caso de erro aborta a execução
      codigoSql.append("  IF @ERRO NOT IN (0, 60001, 60002) BEGIN \n");
      codigoSql.append("    SET @XZW='ERRO ' + CONVERT(VARCHAR, @ERRO) + ': " + sysCampo + " ' \n");
      codigoSql.append("    RAISERROR(@XZW, 16, -1) \n");
      codigoSql.append("    IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
      // Marca a tabela como alterada quando o valor muda
      codigoSql.append("  IF (@OldValorLocal IS NOT NULL AND " + sysCampo.getNomeVariavel() + " IS NULL) OR \n");
      // The NULL cases are tested separately because <> is not true when either side is NULL, so a
      // change to or from NULL would otherwise be missed.
      codigoSql.append("     (@OldValorLocal IS NULL AND " + sysCampo.getNomeVariavel() + " IS NOT NULL) OR \n");
      codigoSql.append("     (@OldValorLocal <> " + sysCampo.getNomeVariavel() + ") \n");
      // Setting the table's marker makes the write-back UPDATE of montaCodigoSqlTabelaCompilar run
      // for this row.
      codigoSql.append("      SET @" + sysCampo.getSysTabela().getNomeSingular() + "$=1 \n");
    }
    codigoSql.append("  END \n");
    return codigoSql;
  }

  /**
   * Rebuilds a rule by replacing token by token the text CompCodigo supplies, and keeps the layout
   * of the rule. Pieces are trimmed; a space or newline between them is restored from the edges of
   * the untrimmed pieces. A token on a new source line starts a new line indented to its column.
   */
  private StringBuffer getRegraExpandida(SysCampoCompilador sysCampo, char[] regraOriginal, StringBuffer preExecucao) throws CompCodigoException {
    TokenManager tokenManager = compCodigo.getTokenManager(regraOriginal);
    StringBuffer regraExpandida = new StringBuffer();
    Token token = null;
    boolean oldValorEndsWithSpace = false;
    boolean oldValorEndsWithNewLine = false;
    String valor = "";
    int lastLine = 0;
    for (;;) {
      token = tokenManager.getNextToken();
      // A null token or kind 0 ends the loop.
      if (token == null || token.kind == 0)
        break;
      // CompCodigo returns the substitute text and may append statements to preExecucao; a null
      // result drops the token.
      valor = compCodigo.valorSubstituto(sysCampo, tokenManager, preExecucao);
      if (valor == null)
        continue;
      // One space is kept only when the previous piece ended with a space and this one starts with
      // one.
      if (oldValorEndsWithSpace && valor != null && valor.startsWith(" "))
        regraExpandida.append(" ");
      // A newline at either edge is kept as one newline.
      if (oldValorEndsWithNewLine || (valor != null && valor.startsWith("\n")))
        regraExpandida.append("\n");
      if (token.beginLine != lastLine && lastLine > 0) {
        regraExpandida.append("\n");
        // No beginColumn o primeiro carácter eh 1 mas eu quero que seja 0
        regraExpandida.append(UtilString.indentString(valor.trim(), token.beginColumn - 1));
      } else
        regraExpandida.append(valor.trim());
      // The edges are recorded from the untrimmed value, before the next token is read.
      oldValorEndsWithSpace = (valor != null && valor.endsWith(" "));
      oldValorEndsWithNewLine = (valor != null && valor.endsWith("\n"));
      lastLine = token.beginLine;
    }
    return regraExpandida;
  }

  /**
   * Union of the filtered fields of all tables of the given CFOP id; called with 0 to get every
   * lookup-table field.
   */
  private Set<SysCampoCompilador> getCamposCfopId(int cfopId) {
    Set<SysCampoCompilador> sysCampos = new HashSet<SysCampoCompilador>();
    for (SysTabelaCompilador sysTabela : compCodigo.getSysTabelaCompiladors(cfopId))
      sysCampos.addAll(getSysCampoCompiladors(sysTabela));
    return sysCampos;
  }

  /**
   * Returns the first non-execution field named processo_id, ignoring case, in the processos table
   * of the given CFOP, or null when there is none.
   */
  private SysCampoCompilador getSysCampoSemente(int cfopId) {
    for (SysTabelaCompilador sysTabela : compCodigo.getSysTabelaCompiladors(cfopId))
      for (SysCampoCompilador sysCampoI : getSysCampoCompiladors(sysTabela)) {
        // For any other table the scan leaves after its first field, so only the processos table
        // is searched.
        if (!sysCampoI.getSysTabelaNome().toLowerCase().equals("processos"))
          break;
        if (sysCampoI.isExecucao())
          continue;
        if (sysCampoI.getNome().toLowerCase().equals("processo_id"))
          return sysCampoI;
      }
    return null;
  }

  /**
   * Finds a table of the given CFOP id by exact, case-sensitive name; null when none matches.
   */
  private SysTabelaCompilador getSysTabela(int cfopId, String nomeTabela) {
    Set<SysTabelaCompilador> sysTabelas = compCodigo.getSysTabelaCompiladors(cfopId);
    for (SysTabelaCompilador sysTabela : sysTabelas)
      if (sysTabela.getSysTabelaNome().equals(nomeTabela))
        return sysTabela;
    return null;
  }

  /**
   * Returns the tables that own at least one candidate field calculable from the visible set; a
   * table's remaining fields are not tested once it is included.
   */
  private Set<SysTabelaCompilador> getSysTabelasCalculaveis(Set<SysCampoCompilador> sysCamposCandidatos, Set<SysCampoCompilador> sysCamposVisiveis) {
    Set<SysTabelaCompilador> sysTabelasCalculaveis = new HashSet<SysTabelaCompilador>();
    SysTabelaCompilador sysTabela;
    for (SysCampoCompilador sysCampo : sysCamposCandidatos) {
      sysTabela = (SysTabelaCompilador) sysCampo.getSysTabela();
      if (sysTabelasCalculaveis.contains(sysTabela))
        continue;
      // canCalc also updates the missing map for each field it tests here.
      if (canCalc(sysCampo, sysCamposVisiveis))
        sysTabelasCalculaveis.add(sysTabela);
    }
    return sysTabelasCalculaveis;
  }

  /**
   * Carries the list of fields on an expansion path.
   */
  class ComponentExpansionException extends Exception {
    private static final long serialVersionUID = 1L;
    List<SysCampoCompilador> expansionStack;

    public ComponentExpansionException(List<SysCampoCompilador> expansionStack) {
      super();
      this.expansionStack = expansionStack;
    }
  }

  /**
   * Orders fields by ascending campo id.
   */
  class ComparatorSysCampoId implements Comparator<SysCampoCompilador> {
    @Override
    public int compare(SysCampoCompilador sysCampo1, SysCampoCompilador sysCampo2) {
      return sysCampo1.getCampoId() - sysCampo2.getCampoId();
    }
  }

  /**
   * Returns a new sorted set of the table's fields without ignored names and ignored database
   * types, so callers may change it freely.
   */
  public TreeSet<SysCampoCompilador> getSysCampoCompiladors(SysTabelaCompilador sysTabela) {
    TreeSet<SysCampoCompilador> sysCampoCompiladors = new TreeSet<SysCampoCompilador>();
    for (SysCampoCompilador sysCampo : compCodigo.getSysCampoCompiladors(sysTabela)) {
      String nomeCampo = sysCampo.getNome();
      // The type test applies even when the name is null; both checks use lower case to match the
      // static sets.
      if (nomeCampo != null && camposIgnorados.contains(nomeCampo.toLowerCase()) || tiposIgnorados.contains(sysCampo.getTipoDB().toLowerCase()))
        continue;
      sysCampoCompiladors.add(sysCampo);
    }
    return sysCampoCompiladors;
  }

  /**
   * Returns, in natural order, the candidates whose order components are all visible; the sorted
   * order fixes the order of the generated blocks.
   */
  private SortedSet<SysCampoCompilador> getSysCamposCalculaveis(Set<SysCampoCompilador> sysCamposCandidatos, Set<SysCampoCompilador> sysCamposVisiveis) {
    SortedSet<SysCampoCompilador> sysCamposCalculaveis = new TreeSet<SysCampoCompilador>();
    for (SysCampoCompilador sysCampo : sysCamposCandidatos) {
      if (canCalc(sysCampo, sysCamposVisiveis)) {
        sysCamposCalculaveis.add(sysCampo);
      }
    }
    return sysCamposCalculaveis;
  }

  /**
   * Returns the part of the computed set that belongs to the given table, in a new set.
   */
  private Set<SysCampoCompilador> getSysCamposCalculados(SysTabelaCompilador sysTabela, Set<SysCampoCompilador> sysCamposCalculadosTotal) {
    Set<SysCampoCompilador> sysCamposCalculados = new HashSet<SysCampoCompilador>(sysCamposCalculadosTotal);
    sysCamposCalculados.retainAll(getSysCampoCompiladors(sysTabela));
    return sysCamposCalculados;
  }

  /**
   * A field is calculable only if it has filtered order components and every one of them, except
   * itself, is visible. On failure it records which are still missing; on success it clears that
   * record. Example: components {A, B, C} with {A} visible records {B, C}; once {A, B} are visible
   * it still fails and records {C}.
   */
  private boolean canCalc(SysCampoCompilador sysCampo, Set<SysCampoCompilador> sysCamposVisiveis) {
    if (sysCamposFaltamParaCalculoBySysCampo == null)
      sysCamposFaltamParaCalculoBySysCampo = new HashMap<SysCampoCompilador, Set<SysCampoCompilador>>();
    // This is the stored set itself, so the removal of the field below changes
    // componentesOrdBySysCampo, letting a self-dependency never block the field.
    Set<SysCampoCompilador> componentes = componentesOrdBySysCampo.get(sysCampo);
    // Fields without components, such as the seed, are never calculable and are not recorded as
    // missing either.
    if (componentes == null || componentes.isEmpty())
      return false;
    // Como este sysCampo pode estar nos seus componentes.
    // Para podermos dizer que ele pode ser calculado
    // ele não pode fazer parte dos componentes dele mesmo
    // Ele é retirado do conjunto dos componentes
    componentes.remove(sysCampo);
    // Success removes any earlier failure record, so only fields still blocked stay in the map.
    if (sysCamposVisiveis.containsAll(componentes)) {
      sysCamposFaltamParaCalculoBySysCampo.remove(sysCampo);
      return true;
    }
    // Earlier records are merged and then reduced to what is still invisible, so the stored set
    // always equals the components not yet visible.
    Set<SysCampoCompilador> sysCamposFaltamParaCalculo = sysCamposFaltamParaCalculoBySysCampo.get(sysCampo);
    if (sysCamposFaltamParaCalculo == null) {
      sysCamposFaltamParaCalculo = new HashSet<SysCampoCompilador>(componentes);
      sysCamposFaltamParaCalculoBySysCampo.put(sysCampo, sysCamposFaltamParaCalculo);
    } else
      sysCamposFaltamParaCalculo.addAll(componentes);
    sysCamposFaltamParaCalculo.removeAll(sysCamposVisiveis);
    return false;
  }

  /**
   * One line per uncalculable field, sorted, each followed by its missing fields in braces; null
   * when canCalc never ran.
   */
  private String getListaCamposNaoCompilados(String prefixo) {
    if (sysCamposFaltamParaCalculoBySysCampo == null)
      return null;
    String listaCamposNaoCompilados = "";
    int i = 0;
    // A sorted copy of the keys makes the report order stable.
    TreeSet<SysCampoCompilador> sysCamposNaoCompilados = new TreeSet<SysCampoCompilador>(sysCamposFaltamParaCalculoBySysCampo.keySet());
    for (SysCampoCompilador sysCampoNaoCompilado : sysCamposNaoCompilados) {
      if (i > 0)
        listaCamposNaoCompilados += " \n";
      listaCamposNaoCompilados += prefixo + sysCampoNaoCompilado;
      Set<SysCampoCompilador> sysCamposFaltamParaCalculo = sysCamposFaltamParaCalculoBySysCampo.get(sysCampoNaoCompilado);
      if (sysCamposFaltamParaCalculo != null && !sysCamposFaltamParaCalculo.isEmpty()) {
        int j = 0;
        for (SysCampoCompilador sysCampoFaltaParaCalculo : sysCamposFaltamParaCalculo) {
          if (j == 0)
            listaCamposNaoCompilados += " {";
          else
            listaCamposNaoCompilados += ", ";
          listaCamposNaoCompilados += sysCampoFaltaParaCalculo;
          j++;
        }
        listaCamposNaoCompilados += "}";
      }
      i++;
    }
    return listaCamposNaoCompilados;
  }

  private String getListaVariaveisCampos(Collection<SysCampoCompilador> sysCampos) {
    if (sysCampos == null)
      return "";
    String lista = "";
    int compCnt = 0;
    for (SysCampoCompilador sysCampo : sysCampos) {
      if (sysCampo.isExecucao())
        continue;
      if (compCnt > 0)
        lista += ", ";
      lista += "@" + sysCampo.getNome();
      compCnt++;
    }
    return lista;
  }

  private String getListaUpdateCampos(Collection<SysCampoCompilador> sysCampos) {
    if (sysCampos == null)
      return "";
    String lista = "";
    int compCnt = 0;
    for (SysCampoCompilador sysCampo : sysCampos) {
      if (sysCampo.isExecucao() || sysCampo.isPriKey())
        continue;
      if (compCnt > 0)
        lista += ", ";
      String regraSubstituta = null;
      // The lookup is by lower-cased name, so the name's case in metadata does not matter.
      if (sysCampo.getNome() != null && regrasSubstitutas.containsKey(sysCampo.getNome().toLowerCase()))
        regraSubstituta = regrasSubstitutas.get(sysCampo.getNome().toLowerCase());
      if (regraSubstituta != null)
        lista += sysCampo.getNome() + "=" + new String(regraSubstituta.toCharArray());
      else
        lista += sysCampo.getNome() + "=@" + sysCampo.getNome();
      compCnt++;
    }
    return lista;
  }

  private String getListaInitVariaveis(Collection<SysCampoCompilador> sysCampos) {
    if (sysCampos == null)
      return "";
    String lista = "";
    int compCnt = 0;
    for (SysCampoCompilador sysCampo : sysCampos) {
      if (sysCampo.isExecucao())
        continue;
      if (compCnt > 0)
        lista += ", ";
      lista += "@" + sysCampo.getNome() + "=NULL";
      compCnt++;
    }
    return lista;
  }

  private String getListaGetValores(Collection<SysCampoCompilador> sysCampos) {
    if (sysCampos == null)
      return "";
    String lista = "";
    int compCnt = 0;
    for (SysCampoCompilador sysCampo : sysCampos) {
      if (sysCampo.isExecucao())
        continue;
      if (compCnt > 0)
        lista += ", ";
      lista += "@" + sysCampo.getNome() + "=" + sysCampo.getNome();
      compCnt++;
    }
    return lista;
  }

  /**
   * Narrows the uncalculable fields to those that block each other: each round keeps only failing
   * fields that appear among the missing components of the current set, until a round removes
   * nothing. Example: A misses {B}, B misses {A}, C misses {A}; round one keeps {A, B}, round two
   * keeps {A, B} again and stops.
   */
  private Set<SysCampoCompilador> simplificaInterdependencia() {
    Set<SysCampoCompilador> sysCamposFaltamParaCalculo = new HashSet<SysCampoCompilador>(sysCamposFaltamParaCalculoBySysCampo.keySet());
    Set<SysCampoCompilador> sysCamposSimplificados = null;
    while (true) {
      sysCamposSimplificados = new TreeSet<SysCampoCompilador>();
      for (SysCampoCompilador sysCampo : sysCamposFaltamParaCalculo) {
        sysCamposSimplificados.addAll(sysCamposFaltamParaCalculoBySysCampo.get(sysCampo));
      }
      // Missing components that are not themselves failing fields drop out, since they are not
      // part of the cycle.
      sysCamposSimplificados.retainAll(sysCamposFaltamParaCalculo);
      // The set only shrinks, so the loop stops once a round keeps every field of the current set.
      if (sysCamposSimplificados.containsAll(sysCamposFaltamParaCalculo))
        break;
      sysCamposFaltamParaCalculo = sysCamposSimplificados;
    }
    return sysCamposSimplificados;
  }

  /**
   * Returns the missing components that are not themselves uncalculable fields; it removes the
   * failing fields from each stored missing set while doing so.
   */
  @SuppressWarnings("unused")
  private Set<SysCampoCompilador> simplificaInterdependenciaOld() {
    Set<SysCampoCompilador> sysCamposSimplificados = new HashSet<SysCampoCompilador>();
    for (SysCampoCompilador sysCampo : sysCamposFaltamParaCalculoBySysCampo.keySet()) {
      Set<SysCampoCompilador> sysCamposFaltam = sysCamposFaltamParaCalculoBySysCampo.get(sysCampo);
      // Considera apenas os campos sem compilar
      sysCamposFaltam.removeAll(sysCamposFaltamParaCalculoBySysCampo.keySet());
      sysCamposSimplificados.addAll(sysCamposFaltam);
    }
    return sysCamposSimplificados;
  }

  /**
   * Sends one message to the listener as a LogEvent with this compiler as source, or prints it
   * when no listener is set.
   */
  private void sendMensagem(String mensagem) {
    if (logEventListener == null)
      System.out.println(mensagem);
    else {
      LogEvent logEvent = new LogEvent(this, mensagem);
      logEventListener.messageSent(logEvent);
    }
  }

  /**
   * Field names left out of every field list, compared in lower case.
   */
  private static final HashSet<String> camposIgnorados = new HashSet<String>(Arrays.asList(new String[] { "usbloqid" }));
  /**
   * Database types left out of every field list, compared in lower case.
   */
  private static final HashSet<String> tiposIgnorados = new HashSet<String>(Arrays.asList(new String[] { "text", "ntext", "image" }));

  /**
   * Builds a compiler with no connection for CFOP id 10, compiles it and prints the generated
   * text.
   */
  private static void testeCompCalc() {
    CompCalc compCalc = new CompCalc(null, 10);
    compCalc.compila();
    System.out.print(compCalc.getCodigoCalc());
  }
}
