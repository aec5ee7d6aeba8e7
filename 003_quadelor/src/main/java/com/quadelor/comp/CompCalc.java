/*
 * Generates and installs a SQL Server stored procedure that recalculates dependent fields, either
 * for every table of a process type (a CFOP id) or for a single table. A constructor loads field
 * metadata through CompCodigo and reads the CFOPsCamposDeps rows into raw ordering and dependency
 * maps. It then narrows those maps to the fields that matter for the chosen process or table, and
 * expands the dependency map transitively along with its inverse. compila orders the fields so
 * each is computed only after the fields it reads, writing cursor or SELECT/UPDATE blocks per
 * table into codigoCalc; salva creates that text as Calc00000 and renames it into place. The
 * component maps and the map of missing components are shared mutable state, so set-up must finish
 * before compila, and compila before salva.
 */
package com.quadelor.comp;

import com.quadelor.Conexao;
import com.quadelor.Conversion;
import com.quadelor.LogEvent;
import com.quadelor.LogEventListener;
import com.quadelor.Nulls;
import com.quadelor.UtilString;
import com.quadelor.parsers.mssql.ParserConstants;
import com.quadelor.parsers.mssql.Token;
import com.quadelor.parsers.mssql.TokenManager;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysExecucao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class CompCalc {
  /**
   * Query hint appended to every generated cursor declaration, positioned UPDATE and single-field
   * UPDATE.
   */
  private static String OPTIONS = "OPTION (KEEPFIXED PLAN)";
  private static final Set<String> camposInReferenciaveis = new HashSet<String>(4);
  /**
   * Lower-case field names mapped to the SQL expression written instead of the field's own
   * variable whenever the field appears in an UPDATE SET list, both in getListaUpdateCampos and in
   * the marker update of getCodigoAtualizacaoLog.
   */
  private static final Map<String, String> regrasSubstitutas;
  /**
   * A value above zero selects process mode in compila and salva. setNomeTabela resets it to 0 and
   * setCfopId resets sysTabela to null, so only one mode is active at a time.
   */
  private int cfopId = 0;
  /**
   * Table chosen by setNomeTabela, non-null only in table mode; getOrdemCalculosTabelasCadastro
   * also uses it to limit which referring fields trigger a lookup.
   */
  private SysTabelaCompilador sysTabela = null;
  private boolean encrypt = false;
  boolean debug = false;

  /**
   * Reader group id read from CFOPs.CFPLeitoresID; when above zero, salva grants EXECUTE to it,
   * otherwise to the connection's users group.
   */
  private Integer leitoresId = 0;
  private CompCodigo compCodigo;
  /**
   * Raw ordering links from CFOPsCamposDeps rows with CCDOrd=1: each field mapped to the fields it
   * must be calculated after.
   */
  private Map<SysCampoCompilador, Set<SysCampoCompilador>> componentesDbOrdBySysCampo;
  /**
   * Raw dependency links from rows with CCDDep=1: each field mapped to the fields whose change
   * must trigger its recalculation.
   */
  private Map<SysCampoCompilador, Set<SysCampoCompilador>> componentesDbDepBySysCampo;
  /**
   * Ordering links kept by filtraComponentes for the current process or table. canCalc reads it
   * and also removes each field from its own set, so this map changes during compilation.
   */
  private Map<SysCampoCompilador, Set<SysCampoCompilador>> componentesOrdBySysCampo;
  /**
   * Dependency links kept by filtraComponentes; its key set drives expandeComponentesDep.
   */
  private Map<SysCampoCompilador, Set<SysCampoCompilador>> componentesDepBySysCampo;
  private Map<SysCampoCompilador, Set<SysCampoCompilador>> componentesDepExpBySysCampo;
  /**
   * Inverse of the direct dependency map: each component mapped to the fields that list it
   * directly.
   */
  private Map<SysCampoCompilador, Set<SysCampoCompilador>> componentesRefBySysCampo;

  /**
   * Text of the generated CREATE PROCEDURE; carregaCompsDeps empties it, and the compila overloads
   * append to it.
   */
  private StringBuffer codigoCalc;


  /**
   * Created lazily by canCalc. For each field that canCalc rejected and has not accepted since, it
   * holds the ordering components still not visible; any remaining entry makes compilation fail.
   */
  private Map<SysCampoCompilador, Set<SysCampoCompilador>> sysCamposFaltamParaCalculoBySysCampo;
  private LogEventListener logEventListener = null;
  /**
   * Lower-case field names that getSysCampoCompiladors leaves out of every table.
   */
  private static final HashSet<String> camposIgnorados;
  /**
   * Lower-case database types whose fields getSysCampoCompiladors leaves out.
   */
  private static final HashSet<String> tiposIgnorados;

  static
  {
    camposInReferenciaveis.add("criadorid");
    camposInReferenciaveis.add("ultusuid");
    camposInReferenciaveis.add("ultatual");
    camposInReferenciaveis.add("ajuda");

    regrasSubstitutas = new HashMap<String, String>(3);
    regrasSubstitutas.put("criadorid", "ISNULL(CriadorID,dbo.GetCurrentUserID())");
    regrasSubstitutas.put("ultusuid", "dbo.GetCurrentUserID()");
    regrasSubstitutas.put("ultatual", "GETDATE()");

    camposIgnorados = new HashSet<String>(Arrays.asList("usbloqid"));
    tiposIgnorados = new HashSet<String>(Arrays.asList("text", "ntext", "image"));
  }

  /**
   * Process-mode constructor. init must run first because setCfopId relies on the connection and
   * maps that init creates.
   */
  public CompCalc(SysConexao sysConexao, int cfopId)
  {
    init(sysConexao);
    setCfopId(cfopId);
  }

  public CompCalc(SysConexao sysConexao, int cfopId, LogEventListener logEventListener)
  {
    // The listener is stored before init so that messages from init and the set-up steps go to it
    // instead of standard output.
    this.logEventListener = logEventListener;

    init(sysConexao);
    setCfopId(cfopId);
  }

  /**
   * Table-mode constructor; the table is looked up by exact name among the tables registered under
   * process id 0.
   */
  public CompCalc(SysConexao sysConexao, String nomeTabela)
  {
    init(sysConexao);
    setNomeTabela(nomeTabela);
  }

  public CompCalc(SysConexao sysConexao, String nomeTabela,
                  LogEventListener logEventListener)
  {
    this.logEventListener = logEventListener;

    init(sysConexao);
    setNomeTabela(nomeTabela);
  }

  /**
   * Builds the CompCodigo helper, loads its field information and creates the component maps as
   * TreeMaps, so keys follow the natural order of SysCampoCompilador. Any failure, including an
   * Error, is reported through sendMensagem and rethrown as a CompException, so the constructor
   * never returns a half-built instance.
   */
  private void init(SysConexao sysConexao)
  {
    try
    {
      compCodigo = new CompCodigo(sysConexao, logEventListener);
      compCodigo.carregaInfoCampos();
      componentesDbOrdBySysCampo =
      new HashMap<SysCampoCompilador, Set<SysCampoCompilador>>();
      componentesDbOrdBySysCampo =
      new TreeMap<SysCampoCompilador, Set<SysCampoCompilador>>();
      componentesDbDepBySysCampo =
      new TreeMap<SysCampoCompilador, Set<SysCampoCompilador>>();
      componentesOrdBySysCampo =
      new TreeMap<SysCampoCompilador, Set<SysCampoCompilador>>();
      componentesDepBySysCampo =
      new TreeMap<SysCampoCompilador, Set<SysCampoCompilador>>();
      componentesDepExpBySysCampo =
      new TreeMap<SysCampoCompilador, Set<SysCampoCompilador>>();
      componentesRefBySysCampo =
      new TreeMap<SysCampoCompilador, Set<SysCampoCompilador>>();
      codigoCalc = new StringBuffer();
    }
    catch(Throwable throwable)
    {
      String mensagem = "********************************* \n" +
                        throwable.toString() + " \n" +
                        "********************************* \n";
      sendMensagem(mensagem);
      throw new CompException("Erro ao inicializar CompCalc");
    }
  }

  /**
   * Switches to process mode and rebuilds every component map for that process. The three set-up
   * calls must keep this order: filtering reads the raw maps loaded first, and expansion reads the
   * filtered dependency map.
   */
  public void setCfopId(int cfopId)
  {
    this.cfopId = cfopId;
    leitoresId =
        getSysConexao().
         readInt("CFPLeitoresID", "CFOPs", "CFOP_ID=" + cfopId);
    // A missing or zero reader group only produces a warning; set-up and later compilation still
    // go ahead.
    if(leitoresId == null || leitoresId == 0)
    {
      String mensagem = "****************** \n"+
                        "Faltou definir um grupo de usu\u00e1rios do processo. \n"+
                        "Esta informa\u00e7\u00e3o ser\u00e1 usada para definir a permiss\u00e3o de execu\u00e7\u00e3o da Stored Procedure criada \n"+
                        "A compila\u00e7\u00e3o continuar\u00e1 mas a SP ficar\u00e1 inacessivel at\u00e9 que seja definida uma permiss\u00e0o para ela \n"+
                        "****************** ";
      sendMensagem(mensagem);
    }
    // Clearing table mode makes compila and salva take only the process branch.
    sysTabela = null;
    carregaCompsDeps();
    filtraComponentes(cfopId);
    expandeComponentesDep();
  }

  public void setNomeTabela(String nomeTabela)
  {
    // Clears process mode. If no table has this name, sysTabela becomes null, filtraComponentes
    // does nothing, and compila later finds neither mode set.
    cfopId = 0;
    sysTabela = getSysTabela(0, nomeTabela);
    carregaCompsDeps();
    filtraComponentes(sysTabela);
    expandeComponentesDep();
  }


  public void setEncrypt(boolean encrypt)
  {
    this.encrypt = encrypt;
  }

  public SysConexao getSysConexao()
  {
    return compCodigo.getSysConexao();
  }

  /**
   * Runs whichever mode is set and returns true only if it finished without an exception. A
   * CompCodigoException is reported by its text alone; any other Throwable also has its stack
   * trace printed. With neither mode set, nothing is compiled, prefixo stays null and false is
   * returned.
   */
  public boolean compila()
  {
    long t = System.currentTimeMillis();
    String mensagem = "[0] - Iniciando compila\u00e7\u00e3o do tipo de processo ou tabela! \n";
    sendMensagem(mensagem);
    String prefixo = null;
    boolean success = false;

    try
    {
      // setCfopId and setNomeTabela each clear the other mode, so at most one of these two
      // branches runs.
      if(cfopId > 0)
      {
        prefixo   = "Calc" + Conexao.getExtensao(cfopId);
        compila(cfopId);
        success   = true;
      }

      if(sysTabela != null)
      {
        prefixo   = "Calc" + sysTabela.getSysTabelaNome();
        compila(sysTabela);
        success   = true;
      }
    }
    catch(CompCodigoException compCodigoException)
    {
       sendMensagem(compCodigoException.toString() + " \n");
       success = false;
    }
    catch(Throwable throwable)
    {
      mensagem = "********************************* \n";
      throwable.printStackTrace();
      mensagem += throwable.toString() + " \n";
      mensagem += "********************************* \n";
      sendMensagem(mensagem);
      success = false;
    }
    finally
    {
      // The finally block saves codigoCalc to the execution log even after a failure, under Calc
      // plus the process extension or table name, then reports the elapsed milliseconds.
      SysExecucao.getExecucao().saveLog(prefixo, "sql", codigoCalc);
      long dt = System.currentTimeMillis() - t;
      if(success)
        mensagem = "[" + dt + "] - Terminando compila\u00e7\u00e3o do tipo de processo ou tabela! \n";
      else
        mensagem = "[" + dt + "] - Fracassou a compila\u00e7\u00e3o do tipo de processo ou tabela! \n";

      sendMensagem(mensagem);
    }

    return success;
  }

  public StringBuffer getCodigoCalc()
  {
    return codigoCalc;
  }

  /**
   * Installs the last compiled text for the active mode; returns false when no mode is set.
   */
  public boolean salva()
  {
    if(cfopId > 0)
      return salva(cfopId, leitoresId, codigoCalc);
    else if(sysTabela != null)
      return salva(sysTabela, codigoCalc);

    return false;
  }

  /**
   * Installs in this order: drop any leftover Calc00000, run the CREATE text with line ends
   * converted to CR LF, drop CalcXOld, rename the current CalcX to CalcXOld, and rename Calc00000
   * to CalcX, where X is the process extension. Only a failed CREATE stops the method with false.
   * Failed drops, renames and the grant are reported, and true is still returned.
   */
  private boolean salva(int cfopId, int leitoresId, StringBuffer procedure)
  {
    long t = System.currentTimeMillis();
    SysConexao sysConexao = getSysConexao();

    String mensagem = "[0] - Iniciando salvamento do c\u00f3digo compilado! \n";
    sendMensagem(mensagem);
    String extP = Conexao.getExtensao(cfopId);
    if(!sysConexao.apagaStoredProcedure("Calc00000"))
    {
        mensagem = "N\u00e3o foi poss\u00edvel apagar o procedimento Calc00000 \n";
        sendMensagem(mensagem);
    }
    String query = UtilString.converteTipoFimLinha(procedure, "\r\n").toString();
    if(!sysConexao.executaSQL(query))
    {
      mensagem = "N\u00e3o foi poss\u00edvel criar Calc00000 \n";
      sendMensagem(mensagem);
      return false;
    }
    // The old copy is dropped before the current one is renamed, so the rename target name is
    // free.
    if(!sysConexao.apagaStoredProcedure("Calc" + extP + "Old"))
    {
        mensagem = "N\u00e3o foi poss\u00edvel excluir \"Calc" + extP + "Old\" \n";
        sendMensagem(mensagem);
    }
    if(!sysConexao.renomeiaObjeto("Calc" + extP, "Calc" + extP + "Old"))
    {
        mensagem = "N\u00e3o foi poss\u00edvel renomear \"Calc" + extP + "\" \n";
        sendMensagem(mensagem);
    }
    // Renaming the new procedure last means CalcX is replaced only after Calc00000 was created
    // successfully.
    if(!sysConexao.renomeiaObjeto("Calc00000", "Calc" + extP))
    {
        mensagem = "N\u00e3o foi poss\u00edvel renomear \"Calc00000\" \n";
        sendMensagem(mensagem);
    }

    int usersId = getSysConexao().getUsersId();

    // The grant goes to the reader group when one is set, otherwise to the users group. When
    // neither id is above zero, no GRANT runs, and query still holds the CREATE text, which the
    // condition below keeps from running a second time.
    if(leitoresId > 0)
      query = "GRANT EXECUTE ON Calc" + extP + " TO " +
              SysConexao.getGrupoGR(leitoresId);
    else if(usersId > 0)
      query = "GRANT EXECUTE ON Calc" + extP + " TO " +
              SysConexao.getGrupoGR(usersId);

    if((leitoresId > 0 || usersId > 0) && !sysConexao.executaSQL(query))
    {
        mensagem = "N\u00e3o foi poss\u00edvel dar permiss\u00e3o de execu\u00e7\u00e3o ao objeto \"Calc" + extP + "\" criado. \n";
        sendMensagem(mensagem);
    }
    long dt = System.currentTimeMillis() - t;
    mensagem = "[" + dt + "] - Terminando Salvamento do c\u00f3digo compilado! \n";
    sendMensagem(mensagem);
    return true;
  }

  /**
   * Same install sequence as the process overload, named after the table. Here any failed drop,
   * rename or grant stops at that step with false, and the steps after it are not run.
   */
  private boolean salva(SysTabelaCompilador sysTabela, StringBuffer procedure)
  {
    long t = System.currentTimeMillis();
    SysConexao sysConexao = getSysConexao();

    String mensagem = "[0] - Iniciando salvamento do c\u00f3digo compilado! \n";
    sendMensagem(mensagem);
    String nomeTabela = sysTabela.getSysTabelaNome();

    if(!sysConexao.apagaStoredProcedure("Calc00000"))
    {
        mensagem = "N\u00e3o foi poss\u00edvel apagar o procedimento Calc00000 \n";
        sendMensagem(mensagem);
        return false;
    }
    String query = UtilString.converteTipoFimLinha(procedure, "\r\n").toString();
    if(!sysConexao.executaSQL(query))
    {
      mensagem = "N\u00e3o foi poss\u00edvel criar Calc00000 \n";
      sendMensagem(mensagem);
      return false;
    }
    if(!sysConexao.apagaStoredProcedure("Calc" + nomeTabela + "Old"))
    {
        mensagem = "N\u00e3o foi poss\u00edvel excluir \"Calc" + nomeTabela + "Old\" \n";
        sendMensagem(mensagem);
        return false;
    }
    if(!sysConexao.renomeiaObjeto("Calc" + nomeTabela, "Calc" + nomeTabela + "Old"))
    {
        mensagem = "N\u00e3o foi poss\u00edvel renomear \"Calc" + nomeTabela + "\" \n";
        sendMensagem(mensagem);
        return false;
    }
    if(!sysConexao.renomeiaObjeto("Calc00000", "Calc" + nomeTabela))
    {
        mensagem = "N\u00e3o foi poss\u00edvel renomear \"Calc00000\" \n";
        sendMensagem(mensagem);
        return false;
    }

    int usersId = getSysConexao().getUsersId();

    // With no users group reported by the connection, the grant is skipped and the method still
    // succeeds.
    if(usersId > 0)
    {
      query = "GRANT EXECUTE ON Calc" + nomeTabela + " TO " +
              SysConexao.getGrupoGR(usersId);
      if(!sysConexao.executaSQL(query))
      {
        mensagem = "N\u00e3o foi poss\u00edvel dar permiss\u00e3o de execu\u00e7\u00e3o ao objeto \"Calc" + nomeTabela + "\" criado. \n";
        sendMensagem(mensagem);
        return false;
      }
    }
    long dt = System.currentTimeMillis() - t;
    mensagem = "[" + dt + "] - Terminando Salvamento do c\u00f3digo compilado! \n";
    sendMensagem(mensagem);
    return true;
  }

    /**
     * Reloads the raw links from CFOPsCamposDeps after clearing every component map and the
     * generated code. A row with both flags set feeds both maps. If the query returns null, the
     * maps stay empty and the closing message is not sent.
     */
    private void carregaCompsDeps()
    {
      long t = System.currentTimeMillis();
      String mensagem = "[0] - Iniciando carga das dependencias dos campos! \n";
      sendMensagem(mensagem);

      componentesDbOrdBySysCampo.clear();
      componentesDbDepBySysCampo.clear();
      componentesOrdBySysCampo.clear();
      componentesDepBySysCampo.clear();
      componentesDepExpBySysCampo.clear();
      componentesRefBySysCampo.clear();
      codigoCalc.setLength(0);

      String query =
      "SELECT CCDCampoID, CCDCampoItemID, CCDDep, CCDOrd \n"+
      "  FROM CFOPsCamposDeps \n"+
      "  WHERE CCDDep=1 OR CCDOrd=1 ";
      ArrayList<Map<String, Object>> registros =
      getSysConexao().readRegistrosToArrayListOfMap(query, null);
      if (registros == null)
      {
        return;
      }
      Iterator<Map<String, Object>> iterator = registros.iterator();
      while (iterator.hasNext())
      {
        Map<String, Object> registro = iterator.next();
        // Null ids become 0 and null flags become false before the fields are looked up.
        int ccdCampoId = Nulls.isNull((Integer) registro.get("CCDCampoID"), Integer.valueOf(0));
        int ccdCampoItemId = Nulls.isNull((Integer) registro.get("CCDCampoItemID"), Integer.valueOf(0));
        boolean ccdDep = Nulls.isNull((Boolean) registro.get("CCDDep"), false);
        boolean ccdOrd = Nulls.isNull((Boolean) registro.get("CCDOrd"), false);
        SysCampoCompilador sysCampo = compCodigo.getSysCampoCompilador(ccdCampoId);
        SysCampoCompilador sysCampoComponente = compCodigo.getSysCampoCompilador(ccdCampoItemId);

        // Each component set is created on first use, and a duplicate row adds nothing to it. For
        // example, rows (A,B,dep) and (A,C,dep+ord) give dep[A]={B,C} and ord[A]={C}.
        if(ccdDep)
        {
          Set<SysCampoCompilador> componentes = null;
          if(componentesDbDepBySysCampo.containsKey(sysCampo))
            componentes = componentesDbDepBySysCampo.get(sysCampo);
          else
          {
            componentes = new HashSet<SysCampoCompilador>();
            componentesDbDepBySysCampo.put(sysCampo, componentes);
          }
          componentes.add(sysCampoComponente);
        }

        if(ccdOrd)
        {
          Set<SysCampoCompilador> componentes = null;
          if(componentesDbOrdBySysCampo.containsKey(sysCampo))
            componentes = componentesDbOrdBySysCampo.get(sysCampo);
          else
          {
            componentes = new HashSet<SysCampoCompilador>();
            componentesDbOrdBySysCampo.put(sysCampo, componentes);
          }
          componentes.add(sysCampoComponente);
        }
      }

      long dt = System.currentTimeMillis() - t;
      mensagem = "[" + dt + "] - Terminando carga das dependencias dos campos! \n";
      sendMensagem(mensagem);
    }

    /**
     * Filters both raw maps, starting from each field of each table of the process, so the
     * ordering and dependency maps are filtered by the same rule.
     */
    private void filtraComponentes(int cfopId)
    {
      long t = System.currentTimeMillis();
      String mensagem = "[0] - Iniciando filtragem dos componentes dos campos! \n";
      sendMensagem(mensagem);

      Set<SysTabelaCompilador> sysTabelas = compCodigo.getSysTabelaCompiladors(cfopId);
      // One expansion stack is shared by all calls; it is empty between top-level calls because
      // each recursion removes the field it added.
      HashSet<SysCampoCompilador> expansionStack = new HashSet<SysCampoCompilador>();
      for (SysTabelaCompilador sysTabela : sysTabelas)
      {
        for (SysCampoCompilador sysCampo : getSysCampoCompiladors(sysTabela))
        {
          filtraComponentesAux(cfopId, sysCampo, componentesDbOrdBySysCampo,
              componentesOrdBySysCampo,expansionStack);

          filtraComponentesAux(cfopId, sysCampo, componentesDbDepBySysCampo,
              componentesDepBySysCampo, expansionStack);
        }
      }

      long dt = System.currentTimeMillis() - t;
      mensagem = "[" + dt + "] - Terminando filtragem dos componentes dos campos!! \n";
      sendMensagem(mensagem);
    }

    /**
     * Table-mode filtering: every field of the table is a starting point, and both raw maps are
     * filtered by the same rule.
     */
    private void filtraComponentes(SysTabelaCompilador sysTabela)
    {
      if(sysTabela == null)
        return;
      if(getSysCampoCompiladors(sysTabela) == null)
      {
        String mensagem = "A tabela: " + sysTabela + " n\u00e3o possui campos! \n";
        sendMensagem(mensagem);
        return;
      }

      long t = System.currentTimeMillis();
      String mensagem = "[0] - Iniciando filtragem dos componentes dos campos! \n";
      sendMensagem(mensagem);

      HashSet<SysCampoCompilador> expansionStack = new HashSet<SysCampoCompilador>();
      for (SysCampoCompilador sysCampo : getSysCampoCompiladors(sysTabela))
      {
        filtraComponentesAux(sysTabela, sysCampo, componentesDbOrdBySysCampo,
          componentesOrdBySysCampo,expansionStack);

        filtraComponentesAux(sysTabela, sysCampo, componentesDbDepBySysCampo,
            componentesDepBySysCampo,expansionStack);
      }

      long dt = System.currentTimeMillis() - t;
      mensagem = "[" + dt + "] - Terminando filtragem dos componentes dos campos! \n";
      sendMensagem(mensagem);
    }

    /**
     * Stores in componentesBySysCampo the subset of the field's raw components worth keeping, then
     * recurses into kept components that have no entry yet, so fields reached outside the process
     * also get filtered entries. A component is kept when either the field or the component
     * belongs to a table of this process, or when it is the primary key of the field's own table.
     */
    private void filtraComponentesAux(int cfopId, SysCampoCompilador sysCampo,
                                      Map<SysCampoCompilador, Set<SysCampoCompilador>> componentesDbBySysCampo,
                                      Map<SysCampoCompilador, Set<SysCampoCompilador>> componentesBySysCampo,
                                      HashSet<SysCampoCompilador> expansionStack)
    {
      // A field already on the current recursion path is skipped, which stops cycles such as A
      // needing B while B needs A.
      if(expansionStack.contains(sysCampo))
        return;

      Set<SysCampoCompilador> componentes = new HashSet<SysCampoCompilador>();
      Set<SysCampoCompilador> sysCampoComponentes = null;
      // The seed field gets no components, and a field with no raw links gets no entry at all.
      // canCalc treats both as not calculable, so compila adds the seed to the calculated set
      // itself.
      if (getSysCampoSemente(cfopId) != sysCampo)
        sysCampoComponentes = componentesDbBySysCampo.get(sysCampo);
      if(sysCampoComponentes == null)
        return;

      expansionStack.add(sysCampo);
      for (SysCampoCompilador sysCampoComponente : sysCampoComponentes)
      {
        // Example: A is in a process table and has raw component B from a lookup table. B is kept
        // because A is in the process. Inside B, a raw component C from another lookup table is
        // dropped, while B's own primary key is kept.
        boolean expande = false;
        if (sysCampo.getSysTabelaCfopId() == cfopId ||
            sysCampoComponente.getSysTabelaCfopId() == cfopId)
          expande = true;
        if (sysCampo.getSysTabelaID() == sysCampoComponente.getSysTabelaID() &&
            sysCampoComponente.isPriKey())
          expande = true;

        if (expande)
        {
          componentes.add(sysCampoComponente);
          if(!componentesBySysCampo.containsKey(sysCampoComponente))
            filtraComponentesAux(cfopId, sysCampoComponente,
              componentesDbBySysCampo, componentesBySysCampo, expansionStack);

        }
      }
      // The entry is stored even when empty, which marks the field as filtered, so later kept
      // references to it do not recurse into it again.
      componentesBySysCampo.put(sysCampo, componentes);
      expansionStack.remove(sysCampo);
    }

    /**
     * Table-mode counterpart. The table's primary key plays the seed role, and a component is kept
     * when the field or the component lies in this table, or when it is the primary key of the
     * field's own table.
     */
    private void filtraComponentesAux(SysTabelaCompilador sysTabela,
                                      SysCampoCompilador sysCampo,
                                      Map<SysCampoCompilador, Set<SysCampoCompilador>> componentesDbBySysCampo,
                                      Map<SysCampoCompilador, Set<SysCampoCompilador>> componentesBySysCampo,
                                      HashSet<SysCampoCompilador> expansionStack)
    {
      if(expansionStack.contains(sysCampo))
        return;

      Set<SysCampoCompilador> componentes = new HashSet<SysCampoCompilador>();

      int tabelaId = sysTabela.getSysTabelaId();
      Set<SysCampoCompilador> sysCampoComponentes = null;
      // chavePrimariaId is compared with the field id, so the primary key gets no entry and never
      // becomes calculable through canCalc.
      if(sysTabela.chavePrimariaId != sysCampo.getCampoId())
        sysCampoComponentes = componentesDbBySysCampo.get(sysCampo);

      if(sysCampoComponentes == null)
        return;
      expansionStack.add(sysCampo);
      for (SysCampoCompilador sysCampoComponente : sysCampoComponentes)
      {
        boolean expande = false;
        // Example: in table T, field A with raw component B of lookup table L keeps B. Inside B, a
        // component from another lookup table is dropped, while L's primary key is kept.
        if (sysCampo.getSysTabelaID() == tabelaId ||
            sysCampoComponente.getSysTabelaID() == tabelaId)
          expande = true;
        if (sysCampo.getSysTabelaID() == sysCampoComponente.getSysTabelaID() &&
            sysCampoComponente.isPriKey())
          expande = true;

        if(expande)
        {
          componentes.add(sysCampoComponente);
          if(!componentesBySysCampo.containsKey(sysCampoComponente))
            filtraComponentesAux(sysTabela, sysCampoComponente,
              componentesDbBySysCampo, componentesBySysCampo, expansionStack);
        }
      }
      componentesBySysCampo.put(sysCampo, componentes);
      expansionStack.remove(sysCampo);
    }

    /**
     * Computes, for each field with direct dependencies, the full set of fields whose change
     * reaches it through any chain, then builds the inverse map. Each field's progress message is
     * sent in two parts: first the name, then the set size and the milliseconds.
     */
    private void expandeComponentesDep()
    {
      long t = System.currentTimeMillis();
      String mensagem = "[0] - Iniciando expans\u00e3o dos componentes dos campos! \n";
      sendMensagem(mensagem);

      HashSet<SysCampoCompilador> expansionStack = new HashSet<SysCampoCompilador>();
      HashSet<SysCampoCompilador> expansionAux = new HashSet<SysCampoCompilador>();
      long dt = 0;
      long h = 0;

      Set<SysCampoCompilador> sysCampos = componentesDepBySysCampo.keySet();
      for (SysCampoCompilador sysCampo : sysCampos)
      {
        h = System.currentTimeMillis();
        mensagem = "Expandindo: " + sysCampo;
        sendMensagem(mensagem);
        Set<SysCampoCompilador> componentesDepExp =
            getComponentesDepExp(sysCampo, expansionStack, expansionAux);
        componentesDepExpBySysCampo.put(sysCampo, componentesDepExp);
        dt = System.currentTimeMillis() - h;

        mensagem = ", " + componentesDepExp.size() + " - [" + dt + "] \n";
        sendMensagem(mensagem);
        // Both helper sets are cleared after each field, so every top-level expansion starts fresh
        // and does not inherit done marks from another field.
        expansionStack.clear();
        expansionAux.clear();
      }

      dt = System.currentTimeMillis() - t;
      mensagem = "[" + dt + "] - Terminando expans\u00e3o dos componentes dos campos! \n";
      sendMensagem(mensagem);
      calculaDependentesExpandidos();
    }

    /**
     * Depth-first union of the field's direct dependencies and the expansions beneath them.
     * expansionStack guards against cycles, and expansionAux marks fields already expanded within
     * the current top-level call; both cases return an empty set. Nothing is lost, because the
     * earlier visit already fed its result up to the common caller. Example: A->{B,C}, B->{C},
     * C->{D}: B yields {C,D}, then C is already done and yields nothing, so A gets {B,C,D}.
     */
    private Set<SysCampoCompilador> getComponentesDepExp(SysCampoCompilador sysCampo,
                                                         HashSet<SysCampoCompilador> expansionStack,
                                                         HashSet<SysCampoCompilador> expansionAux)
    {
      Set<SysCampoCompilador> componentesDepExp = new HashSet<SysCampoCompilador>();
      if (expansionStack.contains(sysCampo) ||
          expansionAux.contains(sysCampo))
        return componentesDepExp;
      expansionStack.add(sysCampo);
      Set<SysCampoCompilador> componentesDep = componentesDepBySysCampo.get(sysCampo);

      // A field without direct dependencies adds nothing beyond its own presence in its parent's
      // set.
      if (componentesDep == null || componentesDep.isEmpty())
        return componentesDepExp;
      componentesDepExp.addAll(componentesDep);

      for (SysCampoCompilador sysCampoComponente : componentesDep)
      {
        if (sysCampoComponente == sysCampo)
          continue;

        Set<SysCampoCompilador> componentesDepExpAux = null;
        if (componentesDepExpBySysCampo.containsKey(sysCampo))
          componentesDepExpAux = new HashSet<SysCampoCompilador>(componentesDepExpBySysCampo.get(sysCampo));
        else
          componentesDepExpAux =
              getComponentesDepExp(sysCampoComponente, expansionStack, expansionAux);

        // Removing the field itself keeps a cycle that leads back to it from making the field its
        // own trigger.
        componentesDepExpAux.remove(sysCampo);
        componentesDepExp.addAll(componentesDepExpAux);
      }
      expansionStack.remove(sysCampo);
      // Marking the field as done stops the same top-level expansion from walking its subtree a
      // second time.
      expansionAux.add(sysCampo);
      return componentesDepExp;
    }

    /**
     * Inverts the direct dependency map, not the expanded one: for each field F and each component
     * X of F, F is added to the referrer set of X. Example: dep[A]={B,C} and dep[D]={B} give
     * ref[B]={A,D} and ref[C]={A}.
     */
    private void calculaDependentesExpandidos()
    {
      long t = System.currentTimeMillis();
      String mensagem = "[0] - Iniciando o c\u00e1lculo das depend\u00eancias! \n";
      sendMensagem(mensagem);
      for (SysCampoCompilador sysCampo : componentesDepBySysCampo.keySet())
      {
        Set<SysCampoCompilador> componentesDep = componentesDepBySysCampo.get(sysCampo);
        for(SysCampoCompilador sysCampoComponente : componentesDep)
        {
          Set<SysCampoCompilador> dependentesRef = componentesRefBySysCampo.get(sysCampoComponente);

          if(dependentesRef == null)
          {
            dependentesRef = new HashSet<SysCampoCompilador>();
            componentesRefBySysCampo.put(sysCampoComponente, dependentesRef);
          }
          dependentesRef.add(sysCampo);
        }
      }

      long dt = System.currentTimeMillis() - t;
      mensagem = "[" + dt + "] - Terminando o c\u00e1lculo das depend\u00eancias! \n";
      sendMensagem(mensagem);
    }

    /**
     * Renders one line per field with its ordering components for the failure report; a field with
     * no entry contributes only the prefix.
     */
    private StringBuffer debugComponentesOrd(Set<SysCampoCompilador> sysCampos, String prefixo)
    {
      StringBuffer listaComponentes = new StringBuffer();

      int i=0;
      for(SysCampoCompilador sysCampoI : sysCampos)
      {
        if(i>0)
          listaComponentes.append(" \n");
        listaComponentes.append(prefixo + this.debugComponentesOrd(sysCampoI));
        i++;
      }
      return listaComponentes;
    }

    private String debugComponentesOrd(SysCampoCompilador sysCampo)
    {
      Set<SysCampoCompilador> componentes = componentesOrdBySysCampo.get(sysCampo);
      if(componentes == null)
        return "";
      return   sysCampo + " {" + Conversion.toLista(componentes) + "}";
    }

    /**
     * Same layout, using the expanded dependency sets instead of the ordering sets.
     */
    private StringBuffer debugComponentesExp(Set<SysCampoCompilador> sysCampos, String prefixo)
    {
      StringBuffer listaComponentes = new StringBuffer();

      int i=0;
      for(SysCampoCompilador sysCampoI : sysCampos)
      {
        if(i>0)
          listaComponentes.append(" \n");
        listaComponentes.append(prefixo + this.debugComponentesExp(sysCampoI));
        i++;
      }
      return listaComponentes;
    }

    private String debugComponentesExp(SysCampoCompilador sysCampo)
    {
      Set<SysCampoCompilador> componentesDepExp = componentesDepExpBySysCampo.get(sysCampo);
      if(componentesDepExp == null)
        return "";
      return   sysCampo + " {" + Conversion.toLista(componentesDepExp) + "}";
    }

    /**
     * Builds the process procedure. Calculation starts from the seed field, which counts as
     * calculated and visible. If any field is left with missing components, the report lists them
     * together with a reduced set of mutually blocking fields, and a CompCodigoException is thrown
     * before anything is appended to codigoCalc.
     */
    private void compila(int cfopId) throws CompCodigoException
    {

      Set<SysCampoCompilador> sysCamposVisiveis = new HashSet<SysCampoCompilador>();
      Set<SysCampoCompilador> sysCamposCalculados = new TreeSet<SysCampoCompilador>();
      Set<SysTabelaCompilador> sysTabelasCalculaveis = new HashSet<SysTabelaCompilador>();
      StringBuffer codigoTabelaCompilada = new StringBuffer();

      // The seed's table, Processos, is the root table; child tables and lookup tables are reached
      // from it.
      SysCampoCompilador sysCampoSemente = getSysCampoSemente(cfopId);
      SysTabelaCompilador sysTabelaCompilar =
      (SysTabelaCompilador)sysCampoSemente.getSysTabela();

      sysTabelasCalculaveis.add(sysTabelaCompilar);
      sysCamposVisiveis.add(sysCampoSemente);
      sysCamposCalculados.add(sysCampoSemente);

      getOrdemCalculosTabelaCompilada(sysTabelaCompilar, sysCamposVisiveis, sysCamposCalculados,
                                      codigoTabelaCompilada);

      // In process mode every recorded entry counts, including fields from other tables that
      // canCalc only probed; the table overload first discards entries from other tables.
      if (sysCamposFaltamParaCalculoBySysCampo.size() > 0)
      {
        Set<SysCampoCompilador> listaSimplificada = simplificaInterdependencia();
        String mensagem =
        "============ \n" +
        " Campos n\u00e3o compilados: \n" +
        this.getListaCamposNaoCompilados("    #") + " \n " +
        "Lista simplificada de interdepend\u00eancia: \n" +
        this.debugComponentesOrd(listaSimplificada, "    #") + " \n " +
        "============ \n";

        sendMensagem(mensagem);
        throw new CompCodigoException(null, "Nem todos os campos foram compilados!", null);
      }

      codigoCalc.append("CREATE PROCEDURE dbo.Calc00000(@ProcessoID INT, \n");
      codigoCalc.append("                               @CampoID INT, \n");
      codigoCalc.append("                               @Modo CHAR(1)='N', \n");
      codigoCalc.append("                               @Valor SQL_VARIANT=NULL");

      // Each process table other than Processos gets an optional INT id parameter. The log code
      // tests it for NULL, and the table blocks reset it to NULL after use.
      for(SysTabelaCompilador sysTabela : compCodigo.getSysTabelaCompiladors(cfopId))
      {
        if (sysTabela.getSysTabelaNome().toLowerCase().equals("processos"))
          continue;
        codigoCalc.append(", \n");
        codigoCalc.append("                               " +
                          sysTabela.getNomeVariavelID() + " INT=NULL");
      }
      codigoCalc.append(" ) \n");
      // With encrypt set, the procedure is created WITH ENCRYPTION; otherwise the header is the
      // same.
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
      codigoCalc.append("DECLARE @ProcCFOPsFaseOldID INT \n");
    // A BIT marker is declared per process table and a typed variable per calculated non-execution
    // field, each only when CompCodigo reports the declaration as new, so an existing declaration
    // keeps its type.
    for(SysTabelaCompilador sysTabela : compCodigo.getSysTabelaCompiladors(cfopId))
    {
      Declaracao declaracao = compCodigo.getDeclaracao("@" + sysTabela.getNomeCampoMarcador());
      if(declaracao.nova)
        declaracao.setTipo("BIT", 0 , 0);
    }

    for (SysCampoCompilador sysCampo : sysCamposCalculados)
    {
      if (sysCampo.isExecucao())
        continue;

      Declaracao declaracao = compCodigo.getDeclaracao("@" + sysCampo.getNome());
      if(declaracao.nova)
        declaracao.setTipo(sysCampo);
    }

      // Declarations are written in sorted order. One whose type text starts with <<ERRO>> is
      // reported and still written out.
      Set<Declaracao> declaracaos = new TreeSet<Declaracao>(compCodigo.getDeclaracaos());
      for(Declaracao declaracao : declaracaos)
      {
        String tipoComposto = declaracao.getTipoComposto();
        if(tipoComposto.startsWith("<<ERRO>>"))
        {
          this.sendMensagem("Declaracao:"+declaracao+": "+tipoComposto);
        }
        codigoCalc.append("DECLARE " + declaracao.nomeVariavel + " " + tipoComposto + " \n");
      }
      codigoCalc.append(" \n");

      codigoCalc.append("  --INICIALIZA\u00c7\u00d5ES \n");
      codigoCalc.append("  SET NOCOUNT ON \n");
      codigoCalc.append("  SET @CUsuarioID=dbo.GetCurrentUserID() \n");

      // The generated code reads the process lock owner. If another user holds the lock, it raises
      // error 50915 and returns -1 before opening a transaction. A NULL owner makes the <> test
      // not true, so an unlocked process passes.
      codigoCalc.append("  SELECT @UsBloqID=UsBloqID, @ProcCFOPsFaseOldID=ProcCFOPsFaseID FROM Processos WITH(NOLOCK) WHERE Processo_ID=@ProcessoID \n");
      codigoCalc.append("  IF @UsBloqID<>ISNULL(@CUsuarioID,0) \n");
      codigoCalc.append("    BEGIN \n");
      codigoCalc.append("    SELECT @UsBloq=Usuario FROM Usuarios WITH(NOLOCK) WHERE Usuario_ID=@UsBloqID \n");
      codigoCalc.append("    RAISERROR(50915, -1, 1, @ProcessoID, @UsBloq) \n");
      codigoCalc.append("    RETURN -1 \n");
      codigoCalc.append("    END \n");
      // All log and recalculation code runs inside this single transaction, which is committed at
      // the end.
      codigoCalc.append("  BEGIN TRAN \n");

      // Log and direct-update code for every process table comes before the recalculation blocks,
      // so @Valor is stored before dependent fields are recomputed.
      codigoCalc.append(UtilString.indentStringBuffer(getCodigoAtualizacaoLog(cfopId), 2));

      codigoCalc.append(UtilString.indentStringBuffer(codigoTabelaCompilada, 2));

      codigoCalc.append(" \n");
      codigoCalc.append("  COMMIT \n");
      codigoCalc.append("  RETURN 0 \n");
    }

    /**
     * Table-mode counterpart. The table's primary key is the seed, the header has no process id,
     * and only this table's marker is declared.
     */
    private void compila(SysTabelaCompilador sysTabelaCompilar) throws CompCodigoException
    {
      Set<SysCampoCompilador> sysCamposVisiveis = new HashSet<SysCampoCompilador>();
      Set<SysCampoCompilador> sysCamposCalculados = new TreeSet<SysCampoCompilador>();
      Set<SysTabelaCompilador> sysTabelasCalculaveis = new HashSet<SysTabelaCompilador>();
      StringBuffer codigoTabelaCompilada = new StringBuffer();

      SysCampoCompilador sysCampoSemente = sysTabelaCompilar.getSysCampoChavePrimaria();

      sysTabelasCalculaveis.add(sysTabelaCompilar);
      sysCamposVisiveis.add(sysCampoSemente);
      sysCamposCalculados.add(sysCampoSemente);

      getOrdemCalculosTabelaCompilada(sysTabelaCompilar, sysCamposVisiveis, sysCamposCalculados,
                                      codigoTabelaCompilada);

      // Only missing entries for fields of this table can fail the build; entries recorded while
      // probing other tables are dropped here.
      sysCamposFaltamParaCalculoBySysCampo.keySet().retainAll(this.getSysCampoCompiladors(sysTabelaCompilar));
      if (sysCamposFaltamParaCalculoBySysCampo.size() > 0)
      {
        Set<SysCampoCompilador> listaSimplificada = simplificaInterdependencia();
        String mensagem =
        "============ \n" +
        " Campos n\u00e3o compilados: \n" +
        this.getListaCamposNaoCompilados("    #") + " \n " +
        "Lista simplificada (ordem): \n" +
        this.debugComponentesOrd(listaSimplificada, "    #") + " \n " +
        "Lista simplificada (expandido): \n" +
        this.debugComponentesExp(listaSimplificada, "    #") + " \n " +
        "============ \n";

        sendMensagem(mensagem);
        throw new CompCodigoException(null, "Nem todos os campos foram compilados!", null);
      }

      // The id parameter comes from the sysTabela field, which compila() passes in as
      // sysTabelaCompilar, so both refer to the same table.
      codigoCalc.append("CREATE PROCEDURE dbo.Calc00000(@CampoID INT, \n");
      codigoCalc.append("                               @Modo CHAR(1)='N', \n");
      codigoCalc.append("                               @Valor SQL_VARIANT=NULL, \n");
      codigoCalc.append("                               " +
                        sysTabela.getNomeVariavelID() + " INT=NULL) \n");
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
    // Only this table's marker is needed, since the generated code touches no other process table.
    Declaracao declaracao = compCodigo.getDeclaracao("@" + sysTabelaCompilar.getNomeCampoMarcador());
    if(declaracao.nova)
      declaracao.setTipo("BIT", 0 , 0);

    for (SysCampoCompilador sysCampo : sysCamposCalculados)
    {
      if (sysCampo.isExecucao())
        continue;

      Declaracao declaracao1 = compCodigo.getDeclaracao("@" + sysCampo.getNome());
      if(declaracao1.nova)
        declaracao1.setTipo(sysCampo);
    }

      Set<Declaracao> declaracaos = new TreeSet<Declaracao>(compCodigo.getDeclaracaos());
      for(Declaracao declaracao1 : declaracaos)
      {
        String tipoComposto = declaracao1.getTipoComposto();
        if(tipoComposto.startsWith("<<ERRO>>"))
        {
          this.sendMensagem("Declara\u00e7\u00e3o:" + declaracao1 + ": " + tipoComposto);
        }
        codigoCalc.append("DECLARE " + declaracao1.nomeVariavel + " " + tipoComposto + " \n");
      }
      codigoCalc.append(" \n");

      codigoCalc.append("  --INICIALIZA\u00c7\u00d5ES \n");
      codigoCalc.append("  SET NOCOUNT ON \n");
      codigoCalc.append("  BEGIN TRAN \n");

      codigoCalc.append(UtilString.indentStringBuffer(getCodigoAtualizacaoLog(sysTabela), 2));

      codigoCalc.append(UtilString.indentStringBuffer(codigoTabelaCompilada, 2));

      codigoCalc.append(" \n");
      codigoCalc.append("  COMMIT \n");
      codigoCalc.append("  RETURN 0 \n");
    }

    /**
     * Decides the calculation order for one table and writes its SQL into codigoTabelaCompilada,
     * returning the fields it ordered. It alternates three moves until nothing more fits:
     * calculate every field of the table whose ordering components are all visible, load lookup
     * tables whose key reference has become visible, and, when the table is stuck, compile the
     * most useful child table recursively. sysCamposVisiveis and sysCamposCalculados belong to the
     * caller and grow as fields are ordered, so later tables see them.
     */
    private ArrayList<SysCampoCompilador> getOrdemCalculosTabelaCompilada(
                            SysTabelaCompilador sysTabelaCompilar,
                            Set<SysCampoCompilador> sysCamposVisiveis,
                            Set<SysCampoCompilador> sysCamposCalculados,
                            StringBuffer codigoTabelaCompilada) throws CompCodigoException
    {
      ArrayList<SysCampoCompilador> ordemCalculoTabelaCompilada = new ArrayList<SysCampoCompilador>();

      Set<SysCampoCompilador> sysCamposVisiveisAux = new HashSet<SysCampoCompilador>(sysCamposVisiveis);
      Set<SysCampoCompilador> sysCamposUteis = new HashSet<SysCampoCompilador>();
      Set<SysCampoCompilador> sysCamposCalculadosTabela = new HashSet<SysCampoCompilador>();

      StringBuffer codigoTabelaProcessoAux = new StringBuffer();

      Set<SysCampoCompilador> sysCamposCandidatos =
            new HashSet<SysCampoCompilador>(getSysCampoCompiladors(sysTabelaCompilar));
      // Fields already calculated, for instance by the caller, are not calculated again; they are
      // made visible so fields that depend on them can proceed.
      sysCamposCandidatos.removeAll(sysCamposCalculados);

      SortedSet<SysCampoCompilador> sysCamposPreCalculadosTabela =
      new TreeSet<SysCampoCompilador>(getSysCampoCompiladors(sysTabelaCompilar));

      sysCamposPreCalculadosTabela.retainAll(sysCamposCalculados);

      sysCamposVisiveisAux.addAll(sysCamposPreCalculadosTabela);
      sysCamposVisiveis.addAll(sysCamposPreCalculadosTabela);
      SortedSet<SysCampoCompilador> sysCamposCalculaveis =
                                                getSysCamposCalculaveis(sysCamposCandidatos, sysCamposVisiveisAux);

      // With nothing calculable at the start, the table is left out: no code is written and the
      // list is empty.
      if (sysCamposCalculaveis.size() == 0)
        return ordemCalculoTabelaCompilada;

      ordemCalculoTabelaCompilada.addAll(sysCamposPreCalculadosTabela);

      StringBuffer codigoTabelasCadastro = new StringBuffer();
      ArrayList<SysCampoCompilador> ordemCalculosTabelasCadastro =
                                    getOrdemCalculosTabelasCadastro(sysTabelaCompilar, sysCamposVisiveisAux,
                                                                    codigoTabelasCadastro);

      sysCamposVisiveisAux.addAll(ordemCalculosTabelasCadastro);
      sysCamposVisiveis.addAll(ordemCalculosTabelasCadastro);
      ordemCalculoTabelaCompilada.addAll(ordemCalculosTabelasCadastro);
      codigoTabelaProcessoAux.append(codigoTabelasCadastro);
      sysCamposCalculaveis = getSysCamposCalculaveis(sysCamposCandidatos, sysCamposVisiveisAux);

      // Each pass computes one wave. Example: if X needs only A, which is visible, and Y needs X,
      // the first wave is {X} and its rule SQL is emitted. X then becomes visible, lookups keyed
      // on X are loaded, and the next wave is {Y}.
      while (sysCamposCalculaveis.size() > 0)
      {
        ordemCalculoTabelaCompilada.addAll(sysCamposCalculaveis);
        codigoTabelaProcessoAux.append(getCodigoSql(sysCamposCalculaveis));
        sysCamposCalculadosTabela.addAll(sysCamposCalculaveis);
        sysCamposVisiveisAux.addAll(sysCamposCalculaveis);
        sysCamposVisiveis.addAll(sysCamposCalculaveis);
        sysCamposCalculados.addAll(sysCamposCalculaveis);
        sysCamposCandidatos.removeAll(sysCamposCalculaveis);
        codigoTabelasCadastro = new StringBuffer();
        ordemCalculosTabelasCadastro =
            getOrdemCalculosTabelasCadastro(sysTabelaCompilar, sysCamposVisiveisAux, codigoTabelasCadastro);

        sysCamposVisiveisAux.addAll(ordemCalculosTabelasCadastro);
        // Unlike the first lookup load, the fields loaded here are added only to the local visible
        // set and the order, not to the caller's visible set.
        ordemCalculoTabelaCompilada.addAll(ordemCalculosTabelasCadastro);
        codigoTabelaProcessoAux.append(codigoTabelasCadastro);

        sysCamposCalculaveis = getSysCamposCalculaveis(sysCamposCandidatos, sysCamposVisiveisAux);

        // When the table is stuck, child tables are compiled one at a time, each picked by
        // selecionaSysTabelaFilhaCompilar, until one of them makes a field of this table
        // calculable or no child is left. A child's ordered fields become visible here and count
        // as useful.
        if (sysCamposCalculaveis.size() <= 0)
        while (true)
        {
          SysTabelaCompilador sysTabelaFilha =
          selecionaSysTabelaFilhaCompilar(sysTabelaCompilar, sysCamposCalculados,
                                         sysCamposVisiveisAux);
          if (sysTabelaFilha == null)
            break;
          StringBuffer codigoTabelaFilha = new StringBuffer();
          ArrayList<SysCampoCompilador> ordemCalculoTabelaFilha =
                                        getOrdemCalculosTabelaCompilada(sysTabelaFilha, sysCamposVisiveisAux,
                                                                        sysCamposCalculados, codigoTabelaFilha);

          ordemCalculoTabelaCompilada.addAll(ordemCalculoTabelaFilha);
          sysCamposUteis.addAll(ordemCalculoTabelaFilha);
          sysCamposVisiveisAux.addAll(ordemCalculoTabelaFilha);
          codigoTabelaProcessoAux.append(codigoTabelaFilha);

          sysCamposCalculaveis = getSysCamposCalculaveis(sysCamposCandidatos, sysCamposVisiveisAux);
          if (sysCamposCalculaveis.size() > 0)
            break;
        }
      }

      // Keeps only the fields that matter: the child tables' fields, the fields calculated here,
      // and, transitively, every ordered field they need through the ordering map. Example: X is
      // calculated, ord[X]={P,L} and ord[L]={K}, and P and K have no entries. The first pass adds
      // P and L, the second adds K, and the third finds nothing and stops.
      sysCamposUteis.addAll(sysCamposCalculadosTabela);
      Set<SysCampoCompilador> sysCamposAuxNew = new HashSet<SysCampoCompilador>(sysCamposCalculadosTabela);
      Set<SysCampoCompilador> sysCamposAuxOld = null;
      do
      {
        sysCamposAuxOld = sysCamposAuxNew;
        sysCamposAuxNew = new HashSet<SysCampoCompilador>();

        for (SysCampoCompilador sysCampo : sysCamposAuxOld)
        {
          if (sysCampo == null)
            continue;
          if (componentesOrdBySysCampo.get(sysCampo) == null)
            continue;
          sysCamposAuxNew.addAll(componentesOrdBySysCampo.get(sysCampo));
        }

        // retainAll limits the walk to fields in this table's order list, so components visible
        // only from outside it are not added.
        sysCamposAuxNew.retainAll(ordemCalculoTabelaCompilada);
        sysCamposUteis.addAll(sysCamposAuxNew);
      } while (sysCamposAuxNew.size() > 0);
      // Pruning changes the returned order and the trigger list built from it; the SQL already
      // gathered in codigoTabelaProcessoAux is kept as is.
      ordemCalculoTabelaCompilada.retainAll(sysCamposUteis);

      montaCodigoSqlTabelaCompilar(sysTabelaCompilar, codigoTabelaCompilada, ordemCalculoTabelaCompilada,
                                   sysCamposVisiveisAux, sysCamposCalculadosTabela,
                                   codigoTabelaProcessoAux);
      return ordemCalculoTabelaCompilada;
    }

    private void montaCodigoSqlTabelaCompilar(SysTabelaCompilador sysTabelaCompilar,
                                             StringBuffer codigoTabelaCompilada,
                                             ArrayList<SysCampoCompilador> ordemCalculoTabelaCompilada,
                                             Set<SysCampoCompilador> sysCamposVisiveisAux,
                                             Set<SysCampoCompilador> sysCamposCalculadosTabela,
                                             StringBuffer codigoTabelaProcessoAux)
    {
      codigoTabelaCompilada.append("\n");
      codigoTabelaCompilada.append("--Processamento da tabela: " + sysTabelaCompilar + " \n");

      // Triggers are the ordered fields plus every field they transitively depend on, so a change
      // anywhere upstream enters this block.
      Set<SysCampoCompilador> sysCamposDisparadores = new TreeSet<SysCampoCompilador>(ordemCalculoTabelaCompilada);
      for(SysCampoCompilador sysCampo : new TreeSet<SysCampoCompilador>(ordemCalculoTabelaCompilada))
      {
        Set<SysCampoCompilador> sysCamposComponentesAux = componentesDepExpBySysCampo.get(sysCampo);
        if(sysCamposComponentesAux == null)
          continue;
        sysCamposDisparadores.addAll(sysCamposComponentesAux);
      }
      // The cursor reads every visible field that belongs to this table, not only the calculated
      // ones, so their values are held in variables for the per-field code.
      Set<SysCampoCompilador> sysCamposCursor =
      new TreeSet<SysCampoCompilador> (sysCamposVisiveisAux);
      sysCamposCursor.retainAll(this.getSysCampoCompiladors(sysTabelaCompilar));

      // A process table with no per-field code only clears its id variable when triggered.
      if (codigoTabelaProcessoAux.length() == 0 && sysTabelaCompilar.isTabelaProcesso())
      {
        codigoTabelaCompilada.append("IF @CampoID IN(" +
                                     compCodigo.getListaCampoIds(sysCamposDisparadores) + ") \n");
        codigoTabelaCompilada.append("  SET " + sysTabelaCompilar.getNomeVariavelID() + "=NULL \n");
        return;
      }

      if (sysTabelaCompilar.isTabelaProcesso())
      {
        // The root process table is read through one cursor filtered by getCondicao.
        if (sysTabelaCompilar.isRaizProcesso())
        {
          codigoTabelaCompilada.append("IF @CampoID IN(" +
                                       compCodigo.getListaCampoIds(sysCamposDisparadores) + ") \n");
          codigoTabelaCompilada.append("  BEGIN \n");
          codigoTabelaCompilada.append("  DECLARE " + sysTabelaCompilar.getSysTabelaNome() +
                                       " CURSOR LOCAL FORWARD_ONLY KEYSET FOR \n");
          codigoTabelaCompilada.append("    SELECT " +
                                       compCodigo.getListaNomesCampos(sysCamposCursor) +
                                       " \n");
          codigoTabelaCompilada.append("      FROM " + sysTabelaCompilar.getNomeCompostoClc() +
                                       " WITH(ROWLOCK) \n");
          codigoTabelaCompilada.append("      WHERE " + sysTabelaCompilar.getCondicao() + " \n");

          codigoTabelaCompilada.append("    FOR UPDATE " +
                                       OPTIONS +
                                       " \n");
        }
        else if (sysTabelaCompilar.isAnexaProcesso())
        {
          // For an attached table the cursor filter depends on whether its id parameter was given:
          // getSCondicao when it is NULL, getCondicao otherwise.
          codigoTabelaCompilada.append("IF @CampoID IN(" +
                                       compCodigo.getListaCampoIds(sysCamposDisparadores) + ") \n");
          codigoTabelaCompilada.append("  BEGIN \n");
          codigoTabelaCompilada.append("  IF " +
                                       sysTabelaCompilar.getNomeVariavelID() +
                                       " IS NULL \n");
          codigoTabelaCompilada.append("    DECLARE " +
                                       sysTabelaCompilar.getSysTabelaNome() +
                                       " CURSOR LOCAL FORWARD_ONLY KEYSET FOR \n");
          codigoTabelaCompilada.append("      SELECT " +
                                       compCodigo.getListaNomesCampos(sysCamposCursor) +
                                       " \n");
          codigoTabelaCompilada.append("        FROM " +
                                       sysTabelaCompilar.getNomeCompostoClc() + " WITH(ROWLOCK) \n");
          codigoTabelaCompilada.append("        WHERE " +
                                       sysTabelaCompilar.getSCondicao() +
                                       " \n");
          codigoTabelaCompilada.append("      FOR UPDATE " +
                                       OPTIONS +
                                       " \n");
          codigoTabelaCompilada.append("  ELSE \n");
          codigoTabelaCompilada.append("    DECLARE " +
                                       sysTabelaCompilar.getSysTabelaNome() +
                                       " CURSOR LOCAL FORWARD_ONLY KEYSET FOR \n");
          codigoTabelaCompilada.append("      SELECT " +
                                       compCodigo.getListaNomesCampos(sysCamposCursor) +
                                       " \n");
          codigoTabelaCompilada.append("        FROM " +
                                       sysTabelaCompilar.getNomeCompostoClc() + " WITH(ROWLOCK) \n");
          codigoTabelaCompilada.append("        WHERE " +
                                       sysTabelaCompilar.getCondicao() + " \n");
          codigoTabelaCompilada.append("      FOR UPDATE " +
                                       OPTIONS +
                                       " \n");
        }

        // OPEN, the first FETCH and the WHILE on @@FETCH_STATUS=0 form the row loop. The FETCH
        // NEXT that advances it is written below, after the per-field code.
        codigoTabelaCompilada.append("  OPEN " +
                                     sysTabelaCompilar.getSysTabelaNome() +
                                     " \n");
        codigoTabelaCompilada.append("  FETCH NEXT FROM " +
                                     sysTabelaCompilar.getSysTabelaNome() +
                                     " INTO \n");
        codigoTabelaCompilada.append("    " +
                                     getListaVariaveisCampos(sysCamposCursor) +
                                     " \n");
        codigoTabelaCompilada.append("  WHILE @@FETCH_STATUS=0 \n");
        codigoTabelaCompilada.append("    BEGIN \n");
        // The marker is reset for each fetched row; the positioned UPDATE below runs only if the
        // marker is 1 by then.
        codigoTabelaCompilada.append("    SET @" + sysTabelaCompilar.getNomeCampoMarcador() + "=0 \n");

      }
      else
      {
        codigoTabelaCompilada.append("IF @CampoID IN(" +
                                     compCodigo.getListaCampoIds(sysCamposDisparadores) + ") \n");
        codigoTabelaCompilada.append("  BEGIN \n");
        // Variables are set to NULL first, because a SELECT that matches no row leaves them
        // unchanged, and they would otherwise keep values from an earlier read.
        codigoTabelaCompilada.append("  SELECT " + getListaInitVariaveis(sysCamposCursor) + " \n");
        codigoTabelaCompilada.append("  SELECT " + getListaGetValores(sysCamposCursor) + " \n");
        codigoTabelaCompilada.append("    FROM " +
                                     sysTabelaCompilar.getSysTabelaNome() + " WITH(NOLOCK) \n");
        codigoTabelaCompilada.append("    WHERE " +
                                     sysTabelaCompilar.getCondicao() + " \n");
        codigoTabelaCompilada.append("  SET @" + sysTabelaCompilar.getNomeCampoMarcador() + "=0 \n");
      }

      // Per-field code is indented by 4 inside the cursor loop and by 2 inside the single-row
      // block.
      if(sysTabelaCompilar.isTabelaProcesso())
        codigoTabelaCompilada.append(UtilString.indentStringBuffer(codigoTabelaProcessoAux, 4));
      else
        codigoTabelaCompilada.append(UtilString.indentStringBuffer(codigoTabelaProcessoAux, 2));

      if (sysTabelaCompilar.isTabelaProcesso())
      {
        codigoTabelaCompilada.append("\n");
        // FETCH INTO binds by position, so the variable list and the cursor's column list are both
        // built from the same sorted set sysCamposCursor.
        codigoTabelaCompilada.append("    IF @" + sysTabelaCompilar.getNomeCampoMarcador() + "=1 \n");
        codigoTabelaCompilada.append("      UPDATE " + sysTabelaCompilar.getNomeCompostoClc() +
                                     " WITH(ROWLOCK) \n");
        String listaUpdateCampos = getListaUpdateCampos(sysCamposCalculadosTabela);
        // When no updatable field was calculated, the SET list holds only the marker column.
        if(listaUpdateCampos.isEmpty())
          codigoTabelaCompilada.append("          SET " +
                                       sysTabelaCompilar.getNomeCampoMarcador() + "=1 \n");
        else
        codigoTabelaCompilada.append("          SET " +
                                     sysTabelaCompilar.getNomeCampoMarcador() + "=1, " +
                                     listaUpdateCampos + " \n");

        codigoTabelaCompilada.append("        WHERE CURRENT OF " +
                                     sysTabelaCompilar.getSysTabelaNome() + " " + OPTIONS +
                                     " \n");

        String listaVariaveisCampos = getListaVariaveisCampos(sysCamposCursor);
        if (!listaVariaveisCampos.isEmpty())
        {
          codigoTabelaCompilada.append("    FETCH NEXT FROM " +
                                       sysTabelaCompilar.getSysTabelaNome() +
                                       " INTO \n");
          codigoTabelaCompilada.append("      " + listaVariaveisCampos + " \n");
        }

        codigoTabelaCompilada.append("    END \n");

        codigoTabelaCompilada.append("  CLOSE " +
                                     sysTabelaCompilar.getSysTabelaNome() + " \n");
        codigoTabelaCompilada.append("  DEALLOCATE " +
                                     sysTabelaCompilar.getSysTabelaNome() + " \n");
        codigoTabelaCompilada.append("  SET " + sysTabelaCompilar.getNomeVariavelID() + "=NULL \n");
        codigoTabelaCompilada.append("  END \n");
      }
      else
      {
        // A non-process table is updated through getNomeComposto by condition, while process
        // tables use getNomeCompostoClc.
        codigoTabelaCompilada.append("\n");
        codigoTabelaCompilada.append("  IF @" + sysTabelaCompilar.getNomeCampoMarcador() + "=1 \n");
        codigoTabelaCompilada.append("    UPDATE " +
                                     sysTabelaCompilar.getNomeComposto() +
                                     " WITH(ROWLOCK) \n");
        codigoTabelaCompilada.append("        SET " +
                                     getListaUpdateCampos(sysCamposCalculadosTabela) +
                                     " \n");
        codigoTabelaCompilada.append("      WHERE " +
                                     sysTabelaCompilar.getCondicao() + " \n");
        codigoTabelaCompilada.append("  END \n");
      }
    }

    /**
     * Finds lookup tables, those registered under process id 0 other than the current table, whose
     * fields can be calculated from the visible set, and for each one writes a SELECT by primary
     * key into variables. Fields are added per table in waves, as in the main loop. The key value
     * comes from the single ordering component of the lookup table's primary key; zero or several
     * such components raise a CompCodigoException.
     */
    private ArrayList<SysCampoCompilador> getOrdemCalculosTabelasCadastro(
    SysTabelaCompilador sysTabelaCadastro, Set<SysCampoCompilador> sysCamposVisiveis, StringBuffer codigoTabelasCadastro)
    throws CompCodigoException
    {
      ArrayList<SysCampoCompilador> ordemCalculoTabelaCadastro =
          new ArrayList<SysCampoCompilador>();

      Set<SysCampoCompilador> sysCamposVisiveisAux = new HashSet<SysCampoCompilador>(sysCamposVisiveis);
      // getCamposCfopId returns a new set, so removing from it here does not touch shared state.
      Set<SysCampoCompilador> sysCamposCandidatos = this.getCamposCfopId(0);
      sysCamposCandidatos.removeAll(getSysCampoCompiladors(sysTabelaCadastro));
      sysCamposCandidatos.removeAll(sysCamposVisiveisAux);

      for (SysTabelaCompilador sysTabelaCompilar :
           getSysTabelasCalculaveis(sysCamposCandidatos, sysCamposVisiveisAux))
      {
        SysCampoCompilador sysCampoChavePrimaria =
            sysTabelaCompilar.getSysCampoChavePrimaria();

        Set<SysCampoCompilador> sysCamposCandidatosTabela =
            new HashSet<SysCampoCompilador>(getSysCampoCompiladors(sysTabelaCompilar));
        // inicioTabela records where this table's fields start in the list, for the
        // primary-key-only check below.
        int inicioTabela = ordemCalculoTabelaCadastro.size();
        for (SortedSet<SysCampoCompilador> sysCamposCalculaveis =
             getSysCamposCalculaveis(sysCamposCandidatosTabela, sysCamposVisiveisAux);
             sysCamposCalculaveis.size() > 0;
             sysCamposCalculaveis =
             getSysCamposCalculaveis(sysCamposCandidatosTabela, sysCamposVisiveisAux))
        {
          ordemCalculoTabelaCadastro.addAll(sysCamposCalculaveis);
          sysCamposVisiveisAux.addAll(sysCamposCalculaveis);
          sysCamposCandidatosTabela.removeAll(sysCamposCalculaveis);
        }

        // No SELECT is written when this table added only its primary key to the list.
        if (ordemCalculoTabelaCadastro.size() == inicioTabela + 1 &&
            ordemCalculoTabelaCadastro.get(inicioTabela) == sysCampoChavePrimaria)
          continue;

        codigoTabelasCadastro.append(" \n");
        codigoTabelasCadastro.append("--Obten\u00e7\u00e3o dos dados da Tabela: " +
                                     sysTabelaCompilar + " \n");

        // The list spans all lookup tables handled so far, so retainAll keeps only this table's
        // fields; each one gets a variable declaration when new.
        Set<SysCampoCompilador> sysCamposSelect = new TreeSet<SysCampoCompilador>(ordemCalculoTabelaCadastro);
        sysCamposSelect.retainAll(this.getSysCampoCompiladors(sysTabelaCompilar));
        for(SysCampoCompilador sysCampo : sysCamposSelect)
        {
          Declaracao declaracao = compCodigo.getDeclaracao("@" + sysCampo.getNome());
          if(declaracao.nova)
            declaracao.setTipo(sysCampo);
        }
        // The SELECT is triggered by the expanded dependencies of each field that reads a selected
        // field directly, counting only readers in the current process or the current table.
        // Example: if process field F reads lookup field L and F's expansion is {R, L}, then a
        // change to R or L reloads this table.
        Set<SysCampoCompilador> sysCamposDisparadores = new TreeSet<SysCampoCompilador> ();
        for (SysCampoCompilador sysCampoSelect : sysCamposSelect)
        {
          if (!componentesRefBySysCampo.containsKey(sysCampoSelect))
            continue;
          for (SysCampoCompilador sysCampoReferenciado : componentesRefBySysCampo.get(sysCampoSelect))
          {
            if (cfopId != 0 && sysCampoReferenciado.getSysTabelaCfopId() != cfopId)
              continue;
            if (sysTabela != null && sysCampoReferenciado.getSysTabela() != sysTabela)
              continue;
            sysCamposDisparadores.addAll(componentesDepExpBySysCampo.get(sysCampoReferenciado));
          }
        }

        // The primary key's ordering component is the field whose variable holds the key value,
        // used in the WHERE clause.
        Set<SysCampoCompilador> sysCamposComponentesPk =
        componentesOrdBySysCampo.get(sysCampoChavePrimaria);
        SysCampoCompilador sysCampoReferencia = null;
        if (sysCamposComponentesPk == null || sysCamposComponentesPk.size() == 0)
          throw new CompCodigoException(null,
                                        "N\u00e3o existe refer\u00eancia para a tabela " +
                                        sysTabelaCompilar, null);
        else if (sysCamposComponentesPk.size() > 1)
        {
          String mensagem =
          "Existe mais de uma refer\u00eancia para a tabela \"" +
          sysTabelaCompilar + "\", s\u00e3o elas: \n";
          mensagem += sysCamposComponentesPk.toString();
          throw new CompCodigoException(null, mensagem, null);
        }
        else
          sysCampoReferencia = sysCamposComponentesPk.iterator().next();

        codigoTabelasCadastro.append("IF @CampoID IN(" +
                                     compCodigo.getListaCampoIds(sysCamposDisparadores) + ") \n");
        codigoTabelasCadastro.append("  BEGIN \n");
        codigoTabelasCadastro.append("  SELECT " + getListaInitVariaveis(sysCamposSelect) + " \n");
        codigoTabelasCadastro.append("  SELECT " + getListaGetValores(sysCamposSelect) + " \n");
        codigoTabelasCadastro.append("    FROM " + sysTabelaCompilar.getSysTabelaNome() +
                                     " WITH(NOLOCK) \n");
        // Example: a lookup primary key whose only ordering component is field R yields WHERE <key
        // name>=@R.
        codigoTabelasCadastro.append("    WHERE " +
                                     sysTabelaCompilar.getNomePriKey() + "=@" +
                                     sysCampoReferencia.getNome() +
                                     " \n");
        codigoTabelasCadastro.append("  END \n");
      }
      return ordemCalculoTabelaCadastro;
    }

    /**
     * Picks, among the parent's direct children in the same process, the one to compile next. A
     * child is scored by how many of its own uncalculated fields are calculable now, and by how
     * many of the parent's uncalculated fields would become calculable if all the child's fields
     * were visible. A child replaces the current pick only when neither score is lower, so the
     * later child wins a tie. Example: c1 (3,1) then c2 (3,2) picks c2; a later c3 (5,0) is
     * rejected for its lower influence.
     */
    private SysTabelaCompilador selecionaSysTabelaFilhaCompilar(
    SysTabelaCompilador sysTabelaPai, Set<SysCampoCompilador> sysCamposCalculados, Set<SysCampoCompilador> sysCamposVisiveis)
    {
      SysTabelaCompilador sysTabelaFilhaCompilar = null;
      Set<SysCampoCompilador> sysCamposCandidatosPai =
      new HashSet<SysCampoCompilador>(getSysCampoCompiladors(sysTabelaPai));
      sysCamposCandidatosPai.removeAll(sysCamposCalculados);
      int pesoCalculaveis=0;
      int pesoInfluencia=0;

      for (SysTabelaCompilador sysTabelaFilha : compCodigo.getSysTabelaCompiladors(sysTabelaPai.getTabelaCfopId()))
      {
        if (sysTabelaFilha.getSysTabelaPaiId() != sysTabelaPai.getSysTabelaId())
          continue;
        // Each canCalc probe here can add or update missing-component entries for both child and
        // parent fields.
        Set<SysCampoCompilador> sysCamposVisiveisAux = new HashSet<SysCampoCompilador>(sysCamposVisiveis);
        Set<SysCampoCompilador> sysCamposCandidatos = new TreeSet<SysCampoCompilador>(getSysCampoCompiladors(sysTabelaFilha));
        sysCamposCandidatos.removeAll(sysCamposCalculados);
        Set<SysCampoCompilador> sysCamposPreCalculadosTabela =
        new TreeSet<SysCampoCompilador>(getSysCampoCompiladors(sysTabelaFilha));
        sysCamposPreCalculadosTabela.retainAll(sysCamposCalculados);
        sysCamposVisiveisAux.addAll(sysCamposPreCalculadosTabela);

        Set<SysCampoCompilador> sysCamposCalculaveis =
        getSysCamposCalculaveis(sysCamposCandidatos, sysCamposVisiveisAux);
        int pesoCalculaveisI = sysCamposCalculaveis.size();
        if (pesoCalculaveisI == 0)
          continue;

        if (pesoCalculaveis > pesoCalculaveisI)
          continue;
        // Influence is measured with every field of the child treated as visible, not only those
        // calculable now.
        sysCamposVisiveisAux = new HashSet<SysCampoCompilador>(sysCamposVisiveis);
        sysCamposVisiveisAux.addAll(getSysCampoCompiladors(sysTabelaFilha));
        sysCamposCalculaveis = getSysCamposCalculaveis(sysCamposCandidatosPai, sysCamposVisiveisAux);
        int pesoInfluenciaI = sysCamposCalculaveis.size();
        // Children with nothing calculable were skipped above; the method returns null when none
        // qualifies.
        if ((sysTabelaFilhaCompilar != null && pesoCalculaveis > pesoCalculaveisI) ||
            pesoInfluencia > pesoInfluenciaI)
          continue;

        pesoCalculaveis = pesoCalculaveisI;
        pesoInfluencia = pesoInfluenciaI;
        sysTabelaFilhaCompilar = sysTabelaFilha;
      }
      return sysTabelaFilhaCompilar;
    }

    /**
     * Concatenates per-field code in iteration order, which for the sorted sets passed in is the
     * natural field order. Fields without a rule contribute nothing.
     */
    private StringBuffer getCodigoSql(Collection<SysCampoCompilador> sysCampos) throws CompCodigoException
    {
      StringBuffer codigoSql = new StringBuffer();

      for (SysCampoCompilador sysCampo : sysCampos )
      {
        StringBuffer codigoSqlCampo = getCodigoSql(sysCampo);
        if(codigoSqlCampo == null)
          continue;
        codigoSql.append("\n");
        codigoSql.append(codigoSqlCampo);
      }

      return codigoSql;
    }

    /**
     * Log and direct-update code for every table of the process, in the order
     * getSysTabelaCompiladors returns them.
     */
    private StringBuffer getCodigoAtualizacaoLog(int cfopId)
    {
      StringBuffer codigo =new StringBuffer();
      for(SysTabelaCompilador sysTabela : compCodigo.getSysTabelaCompiladors(cfopId))
      {
        codigo.append(getCodigoAtualizacaoLog(sysTabela));
      }
      return codigo;
    }

    private StringBuffer getCodigoAtualizacaoLog(SysTabelaCompilador sysTabela)
    {
      StringBuffer codigo = new StringBuffer();
      String condicaoLog = "";

      StringBuffer codigoSelect = new StringBuffer();
      StringBuffer codigoUpdate = new StringBuffer();
      int nCpos = 0;
      for (SysCampoCompilador sysCampo : getSysCampoCompiladors(sysTabela))
      {
        if (sysCampo.isExecucao() || sysCampo.isPriKey())
          continue;

        // Only fields flagged isLogged join the id list that gates the Logs inserts; every other
        // field still gets its select and update branches.
        if (sysCampo.isLogged)
        {
          if (nCpos > 0)
            condicaoLog += ", ";

          condicaoLog += sysCampo.getCampoId();
          nCpos++;
        }

        codigoSelect.append("  IF @CampoID=" + sysCampo.getCampoId() + " SELECT @OldValor=" +
                            sysCampo.getNome() +
                            " FROM " + sysTabela.getNomeCompostoClc() + " WITH(NOLOCK) WHERE " +
                            sysTabela.getCondicao() + " \n");
        // The SET list assigns @OldValor from the column before the column takes CONVERT(type,
        // @Valor), so one statement reads the old value and writes the new one.
        codigoUpdate.append("  IF @CampoID=" + sysCampo.getCampoId() + " UPDATE " +
                            sysTabela.getNomeCompostoClc() + " WITH(ROWLOCK)" +
                            " SET @OldValor=" +
                            sysCampo.getNome() + ", " + sysCampo.getNome() +
                            "=CONVERT(" + sysCampo.getTipoComposto() + ",@Valor) WHERE " +
                            sysTabela.getCondicao() + " " + OPTIONS + " \n");
      }

      codigo.append("\n");
      codigo.append("--Sele\u00e7\u00e3o do @OldValor do Campo em " + sysTabela + " \n");
      // Mode R only reads @OldValor, and only when a field and the table's id variable are both
      // supplied; only the branch whose id equals @CampoID runs.
      codigo.append("IF @Modo = 'R' AND @CampoID IS NOT NULL AND " + sysTabela.getNomeVariavelID() +
                    " IS NOT NULL \n");
      codigo.append("  BEGIN \n");
      codigo.append(codigoSelect);
      codigo.append("  END \n");
      codigo.append("\n");
      codigo.append("--Atualiza\u00e7\u00e3o do Campo em " + sysTabela + " \n");
      codigo.append("IF @Modo IN('N', 'U') AND @CampoID IS NOT NULL AND " +
                    sysTabela.getNomeVariavelID() + " IS NOT NULL \n");
      codigo.append("  BEGIN \n");
      codigo.append(codigoUpdate);
      if (sysTabela.isTabelaProcesso())
      {
        int compCnt = 0;
        // compCnt starts at 1 because the marker assignment is already in the list. Example:
        // fields CriadorID and UltAtual give <marker>=1,
        // CriadorID=ISNULL(CriadorID,dbo.GetCurrentUserID()), UltAtual=GETDATE().
        String lista = sysTabela.getNomeCampoMarcador() + "=1";
        compCnt++;

        // This loop uses the table's own field list, not the filtered set used above, so ignored
        // names and types can still get a replacement rule.
        for (SysCampoCompilador sysCampo : sysTabela.getSysCampoCompiladors())
        {
          if (sysCampo.isExecucao() || sysCampo.isPriKey())
            continue;

          if(sysCampo.getNome() == null)
            continue;
          if (!regrasSubstitutas.containsKey(sysCampo.getNome().toLowerCase()))
            continue;

          if (compCnt > 0)
            lista += ", ";

          String regraSubstituta = regrasSubstitutas.get(sysCampo.getNome().toLowerCase());
          if(regraSubstituta == null)
            continue;
          lista += sysCampo.getNome()+"="+new String(regraSubstituta.toCharArray());
          compCnt++;
        }

        codigo.append("  UPDATE " + sysTabela.getNomeCompostoClc() + " WITH(ROWLOCK)" +
                                      " SET " +
                                      lista + " WHERE " +
                                      sysTabela.getCondicao() + " " + OPTIONS + " \n");
      }

      // The log rows use the table's id variable as the record id. Both inserts sit inside the N/U
      // block, so mode R never logs.
      if (!condicaoLog.isEmpty())
      {
        codigo.append("  IF @CampoID IN(" + condicaoLog + ") \n");
        codigo.append("    BEGIN \n");
        codigo.append("    INSERT INTO Logs(LTime, LUsID, LTabelaID, LType, LRegID, LCampoID, LValor) \n");
        codigo.append("      VALUES(GETDATE(), dbo.GetCurrentUserID(), " +
                          sysTabela.getSysTabelaId() + ", 'O', " +
                          sysTabela.getNomeVariavelID() +
                          ", @CampoID, @OldValor) \n");
        codigo.append("    INSERT INTO Logs(LTime, LUsID, LTabelaID, LType, LRegID, LCampoID, LValor) \n");
        codigo.append("      VALUES(GETDATE(), dbo.GetCurrentUserID(), " +
                          sysTabela.getSysTabelaId() + ", 'N', " +
                          sysTabela.getNomeVariavelID() +
                          ", @CampoID, @Valor) \n");
        codigo.append("    END \n");
      }
      codigo.append("  END \n");
      return codigo;
    }


    /**
     * Emits the block that recomputes one field. It returns null when the field has no rule or a
     * rule of only whitespace.
     */
    private StringBuffer getCodigoSql(SysCampoCompilador sysCampo) throws CompCodigoException
    {
      Set<SysCampoCompilador> componentesDepExp = componentesDepExpBySysCampo.get(sysCampo);
      char[] regraOriginal = sysCampo.regra;
      if ( (regraOriginal == null) ||
           (new String(regraOriginal).trim().length() == 0) )
        return null;

      StringBuffer regraExpandida = new StringBuffer();
      StringBuffer preExecucao = new StringBuffer();

      regraExpandida = getRegraExpandida(sysCampo, regraOriginal, preExecucao);

      StringBuffer codigoSql = new StringBuffer();
      codigoSql.append("--" + sysCampo + " \n");
      // Mode R naming this field recalculates it, and so do modes N, R and D naming any field it
      // transitively depends on. Mode D on a field therefore reaches only its dependants, and mode
      // U reaches no block.
      codigoSql.append("IF (@Modo='R' AND @CampoID=" + sysCampo.getCampoId() + ") \n");
      if (componentesDepExp != null && componentesDepExp.size() > 0)
        codigoSql.append("  OR (@Modo IN('N','R','D') AND @CampoID IN (" +
                         compCodigo.getListaCampoIds(componentesDepExp) + ")) \n");
      codigoSql.append("  BEGIN \n");

      // Execution fields run their rule as a statement and have no variable. After the rule, any
      // error other than 0 and 60000 to 60002 raises a message naming the field and returns -1,
      // committing when @@TRANCOUNT is above 1 and rolling back otherwise.
      if(sysCampo.isExecucao())
      {
        codigoSql.append(UtilString.indentStringBuffer(preExecucao, 2));
        codigoSql.append( UtilString.indentStringBuffer(regraExpandida, 2) + " \n");
        codigoSql.append("  SET @ERRO=@@ERROR \n");
        codigoSql.append("  IF @ERRO NOT IN (0, 60000, 60001, 60002) BEGIN \n");
        codigoSql.append("    SET @XZW='ERRO ' + CONVERT(VARCHAR, @ERRO) + ': " +
                         sysCampo + " ' \n");
        codigoSql.append("    RAISERROR(@XZW, 16, -1) \n");
        codigoSql.append("    IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
      }
      else
      {
        // The prior value is saved before the rule runs so a change can be detected afterwards.
        codigoSql.append("  SET @OldValorLocal=" + sysCampo.getNomeVariavel() + " \n");
        codigoSql.append(UtilString.indentStringBuffer(preExecucao, 2));
        codigoSql.append("  SELECT " + sysCampo.getNomeVariavel() + "=" + regraExpandida +
                         " \n");
        codigoSql.append("  SET @ERRO=@@ERROR \n");
        codigoSql.append("  IF @ERRO NOT IN (0, 60000, 60001, 60002) BEGIN \n");
        codigoSql.append("    SET @XZW='ERRO ' + CONVERT(VARCHAR, @ERRO) + ': " +
                         sysCampo + " ' \n");
        codigoSql.append("    RAISERROR(@XZW, 16, -1) \n");
        codigoSql.append("    IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
        // The table's change flag is set when the value changed, including NULL to non-NULL and
        // back, since <> alone is not true when either side is NULL.
        codigoSql.append("  IF (@OldValorLocal IS NOT NULL AND " + sysCampo.getNomeVariavel() + " IS NULL) OR \n");
        codigoSql.append("     (@OldValorLocal IS NULL AND " + sysCampo.getNomeVariavel() + " IS NOT NULL) OR \n");
        codigoSql.append("     (@OldValorLocal <> " +
                         sysCampo.getNomeVariavel() + ") \n");
        codigoSql.append("      SET @" + sysCampo.getSysTabela().getNomeSingular() + "$=1 \n");
      }
      codigoSql.append("  END \n");

      return codigoSql;
    }

    /**
     * Rebuilds the rule text token by token from CompCodigo.valorSubstituto, which is given the
     * token manager rather than the token and may append statements to preExecucao. A null result
     * drops that token. The result keeps the rule's line layout, with each piece trimmed.
     */
    private StringBuffer getRegraExpandida(SysCampoCompilador sysCampo,
                                           char[] regraOriginal,
                                           StringBuffer preExecucao) throws CompCodigoException
    {
      TokenManager tokenManager = compCodigo.getTokenManager(regraOriginal);

      StringBuffer regraExpandida = new StringBuffer();
      boolean oldValorEndsWithSpace = false;
      boolean oldValorEndsWithNewLine = false;

      String valor = "";
      Token token = null;
      int lastLine = 0;
      while (true)
      {
        token = tokenManager.getNextToken();
        if (token == null || token.kind == ParserConstants.EOF)
          break;

        valor = compCodigo.valorSubstituto(sysCampo, tokenManager, preExecucao);

        if (valor == null)
          continue;
        // Spacing between pieces: a space is added only when the previous piece ended with one and
        // this one starts with one; a newline is added when the previous piece ended with one or
        // this one starts with one.
        if (oldValorEndsWithSpace && valor != null && valor.startsWith(" "))
          regraExpandida.append(" ");
        if (oldValorEndsWithNewLine || (valor != null && valor.startsWith("\n")))
          regraExpandida.append("\n");
        if ( (token.beginLine != lastLine) && (lastLine > 0) )
        {
          regraExpandida.append("\n");
          regraExpandida.append(UtilString.indentString(valor.trim(),
              token.beginColumn - 1));
        }
        else
          regraExpandida.append(valor.trim());

        oldValorEndsWithSpace = (valor != null && valor.endsWith(" "));
        oldValorEndsWithNewLine = (valor != null && valor.endsWith("\n"));

        lastLine = token.beginLine;
      }

      return regraExpandida;
    }



  /**
   * Union of the filtered fields of every table registered under this process id; a new set is
   * built on each call.
   */
  private Set<SysCampoCompilador> getCamposCfopId(int cfopId)
  {
    Set<SysCampoCompilador> sysCampos = new HashSet<SysCampoCompilador>();
    for (SysTabelaCompilador sysTabela : compCodigo.getSysTabelaCompiladors(cfopId))
    {
      sysCampos.addAll(getSysCampoCompiladors(sysTabela));
    }
    return sysCampos;
  }

  /**
   * Returns the first non-execution field named processo_id, in any case, from a table named
   * processos, or null when none exists. Once a field reports another table name, the rest of that
   * table is skipped.
   */
  private SysCampoCompilador getSysCampoSemente(int cfopId)
  {
    for (SysTabelaCompilador sysTabela : compCodigo.getSysTabelaCompiladors(cfopId))
    {
      for (SysCampoCompilador sysCampoI : getSysCampoCompiladors(sysTabela))
      {
        if (!sysCampoI.getSysTabelaNome().toLowerCase().equals("processos"))
          break;
        if (sysCampoI.isExecucao())
          continue;
        if (!sysCampoI.getNome().toLowerCase().equals("processo_id"))
          continue;
        return sysCampoI;
      }
    }
    return null;
  }

  /**
   * Exact, case-sensitive name match among the tables registered under the given id; null when
   * absent.
   */
  private SysTabelaCompilador getSysTabela(int cfopId, String nomeTabela)
  {
    Set<SysTabelaCompilador> sysTabelas = compCodigo.getSysTabelaCompiladors(cfopId);
    for (SysTabelaCompilador sysTabela : sysTabelas)
    {
      if (sysTabela.getSysTabelaNome().equals(nomeTabela))
        return sysTabela;
    }
    return null;
  }

  /**
   * Distinct tables that own at least one candidate canCalc accepts. Once a table is in the set,
   * its remaining fields are not probed, so they record no missing-component entries here.
   */
  private Set<SysTabelaCompilador> getSysTabelasCalculaveis(Set<SysCampoCompilador> sysCamposCandidatos,
      Set<SysCampoCompilador> sysCamposVisiveis)
  {
    Set<SysTabelaCompilador> sysTabelasCalculaveis = new HashSet<SysTabelaCompilador>();
    for (SysCampoCompilador sysCampo : sysCamposCandidatos)
    {
      SysTabelaCompilador sysTabela = (SysTabelaCompilador)sysCampo.getSysTabela();
      if (sysTabelasCalculaveis.contains(sysTabela))
        continue;
      if (!canCalc(sysCampo, sysCamposVisiveis))
        continue;
      sysTabelasCalculaveis.add(sysTabela);
    }
    return sysTabelasCalculaveis;
  }

  /**
   * Fields of the table in natural order, leaving out the names in camposIgnorados and the types
   * in tiposIgnorados. A new set is built on each call, so callers may change it.
   */
  public TreeSet<SysCampoCompilador> getSysCampoCompiladors(SysTabelaCompilador sysTabela)
  {
    TreeSet<SysCampoCompilador> sysCampoCompiladors = new TreeSet<SysCampoCompilador>();
    for(SysCampoCompilador sysCampo : compCodigo.getSysCampoCompiladors(sysTabela))
    {
      String nomeCampo = sysCampo.getNome();
      if ((nomeCampo != null) && camposIgnorados.contains(nomeCampo.toLowerCase()))
        continue;
      if (tiposIgnorados.contains(sysCampo.getTipoDB().toLowerCase()))
        continue;
      sysCampoCompiladors.add(sysCampo);
    }

    return sysCampoCompiladors;
  }

  /**
   * Sorted subset of the candidates that canCalc accepts; each rejected candidate also adds or
   * updates its missing-component entry.
   */
  private SortedSet<SysCampoCompilador> getSysCamposCalculaveis(Set<SysCampoCompilador> sysCamposCandidatos,
      Set<SysCampoCompilador> sysCamposVisiveis)
  {
    SortedSet<SysCampoCompilador> sysCamposCalculaveis = new TreeSet<SysCampoCompilador>();
    for (SysCampoCompilador sysCampo : sysCamposCandidatos)
    {
      if (!canCalc(sysCampo, sysCamposVisiveis))
         continue;
      sysCamposCalculaveis.add(sysCampo);
    }

    return sysCamposCalculaveis;
  }

  /**
   * A field is calculable when it has at least one ordering component and every component other
   * than itself is visible. A field with no components is never calculable and is not recorded. On
   * success any missing entry is removed. On failure the components are merged into the field's
   * entry, and those now visible are removed. Example: ord[X]={A,B,X} with {A} visible leaves the
   * entry {B}; once B is visible, a later call returns true and removes the entry.
   */
  private boolean canCalc(SysCampoCompilador sysCampo, Set<SysCampoCompilador> sysCamposVisiveis)
  {
    if(sysCamposFaltamParaCalculoBySysCampo == null)
      sysCamposFaltamParaCalculoBySysCampo = new HashMap<SysCampoCompilador, Set<SysCampoCompilador>>();
    Set<SysCampoCompilador> componentes = componentesOrdBySysCampo.get(sysCampo);
    if(componentes == null || componentes.isEmpty())
      return false;
    // This changes componentesOrdBySysCampo itself, so a self-reference is gone for all later
    // calls and reports.
    componentes.remove(sysCampo);

    if (sysCamposVisiveis.containsAll(componentes))
    {
      sysCamposFaltamParaCalculoBySysCampo.remove(sysCampo);
      return true;
    }

    Set<SysCampoCompilador> sysCamposFaltamParaCalculo = sysCamposFaltamParaCalculoBySysCampo.get(sysCampo);
    if(sysCamposFaltamParaCalculo == null)
    {
      sysCamposFaltamParaCalculo = new HashSet<SysCampoCompilador>(componentes);
      sysCamposFaltamParaCalculoBySysCampo.put(sysCampo, sysCamposFaltamParaCalculo);
    }
    else
      sysCamposFaltamParaCalculo.addAll(componentes);
    sysCamposFaltamParaCalculo.removeAll(sysCamposVisiveis);

    return false;
  }

  /**
   * One line per unresolved field in sorted order, each followed by its missing components in
   * braces, e.g. "    #A {B, C}"; null when canCalc never ran.
   */
  private String getListaCamposNaoCompilados(String prefixo)
  {
    if(sysCamposFaltamParaCalculoBySysCampo == null)
      return null;
    String listaCamposNaoCompilados = "";
    int i =0;
    TreeSet<SysCampoCompilador> sysCamposNaoCompilados =
    new TreeSet<SysCampoCompilador>(sysCamposFaltamParaCalculoBySysCampo.keySet());
    for(SysCampoCompilador sysCampoNaoCompilado : sysCamposNaoCompilados)
    {
      if(i > 0 )
        listaCamposNaoCompilados += " \n";
      listaCamposNaoCompilados += prefixo + sysCampoNaoCompilado;
      Set<SysCampoCompilador> sysCamposFaltamParaCalculo = sysCamposFaltamParaCalculoBySysCampo.get(sysCampoNaoCompilado);
      if(sysCamposFaltamParaCalculo != null && !sysCamposFaltamParaCalculo.isEmpty())
      {
        int j = 0;
        for(SysCampoCompilador sysCampoFaltaParaCalculo : sysCamposFaltamParaCalculo)
        {
          if(j == 0)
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

  private String getListaVariaveisCampos(Collection<SysCampoCompilador> sysCampos)
  {
    if(sysCampos == null)
      return "";
    String lista = "";
    int compCnt = 0;
    for (SysCampoCompilador sysCampo : sysCampos)
    {
      if (sysCampo.isExecucao())
        continue;

      if (compCnt > 0)

        lista += ", ";

      lista += "@" + sysCampo.getNome();
      compCnt++;

    }
    return lista;
  }

  private String getListaUpdateCampos(Collection<SysCampoCompilador> sysCampos)
  {
    if(sysCampos == null)
      return "";
    String lista = "";

    int compCnt = 0;
    for (SysCampoCompilador sysCampo : sysCampos)
    {
      if ((sysCampo.isExecucao()) ||
          sysCampo.isPriKey())
        continue;

      if (compCnt > 0)
        lista += ", ";

      String regraSubstituta = null;
      if(sysCampo.getNome() != null &&
         regrasSubstitutas.containsKey(sysCampo.getNome().toLowerCase()))
        regraSubstituta = regrasSubstitutas.get(sysCampo.getNome().toLowerCase());

      if (regraSubstituta != null)
        lista += sysCampo.getNome() + "=" + new String(regraSubstituta.toCharArray());
      else
        lista += sysCampo.getNome() + "=@" + sysCampo.getNome();

      compCnt++;
    }
    return lista;
  }

  private String getListaInitVariaveis(Collection<SysCampoCompilador> sysCampos)
  {
    if(sysCampos == null)
      return "";
    String lista = "";
    int compCnt = 0;

    for (SysCampoCompilador sysCampo : sysCampos)
    {
      if (sysCampo.isExecucao())
        continue;
      if (compCnt > 0)
        lista += ", ";

      lista += "@" + sysCampo.getNome() + "=NULL";
      compCnt++;
    }
    return lista;
  }

  private String getListaGetValores(Collection<SysCampoCompilador> sysCampos)
  {
    if(sysCampos == null)
      return "";
    String lista = "";
    int compCnt = 0;
    for (SysCampoCompilador sysCampo : sysCampos)
    {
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
     * Reduces the unresolved fields to those blocking one another. Each round keeps only the
     * fields that appear among the missing components of the current set, and it stops when a
     * round removes nothing. Example: missing A:{B}, B:{A}, C:{A}. The first round keeps {A,B} and
     * drops C, which only waits on A; the second round keeps {A,B} again and returns it.
     */
    private Set<SysCampoCompilador> simplificaInterdependencia()
    {
        Set<SysCampoCompilador> sysCamposFaltamParaCalculo =
        new HashSet<SysCampoCompilador>(sysCamposFaltamParaCalculoBySysCampo.keySet());
        Set<SysCampoCompilador> sysCamposSimplificados = null;
        while(true)
        {
          sysCamposSimplificados = new TreeSet<SysCampoCompilador>();
          for(SysCampoCompilador sysCampo : sysCamposFaltamParaCalculo)
            sysCamposSimplificados.addAll(sysCamposFaltamParaCalculoBySysCampo.get(sysCampo));

          // Missing components that are not themselves unresolved keys are discarded, so the set
          // can only shrink and the loop ends.
          sysCamposSimplificados.retainAll(sysCamposFaltamParaCalculo);

          if(sysCamposSimplificados.containsAll(sysCamposFaltamParaCalculo))
            break;

          sysCamposFaltamParaCalculo = sysCamposSimplificados;
        }
        return sysCamposSimplificados;
    }




    /**
     * Sends the text to the listener as a LogEvent whose source is this compiler, or prints it
     * when no listener was given.
     */
    private void sendMensagem(String mensagem)
    {
      if (logEventListener == null)
        System.out.println(mensagem);
      else
      {
        LogEvent logEvent =
        new LogEvent(this, mensagem);
        logEventListener.messageSent(logEvent);
      }
    }



  class ComponentExpansionException extends Exception
  {
    private static final long serialVersionUID = 1L;
    List<SysCampoCompilador> expansionStack;
    public ComponentExpansionException(List<SysCampoCompilador> expansionStack)
    {
      this.expansionStack = expansionStack;
    }
  }

  /**
   * Orders fields by ascending campo id through the sign of the difference; for ids 7 and 12 it
   * returns -5, so 7 comes first.
   */
  class ComparatorSysCampoId implements Comparator<SysCampoCompilador>
  {
    @Override
    public int compare(SysCampoCompilador sysCampo1, SysCampoCompilador sysCampo2)
    {
      return (sysCampo1.getCampoId() - sysCampo2.getCampoId());
    }
  }
}
