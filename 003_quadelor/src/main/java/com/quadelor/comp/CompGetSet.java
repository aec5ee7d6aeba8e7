/*
 * Generates the T-SQL text of a stored procedure for one process type (cfopId) and installs it in
 * the database. At run time the parameter @Modo selects what the procedure does: load a process's
 * rows from the permanent tables into the Clc tables and lock them, synchronize the Clc rows back,
 * unload them, insert a new record, or delete the process with its attached records. The
 * constructors load field and mapping metadata through CompCodigo, and setCfopId reads the type's
 * CFOPs row. compila() then fills the shared codigoGetSet buffer through compilaAux, which splices
 * in StringBuffer fragments returned by the getComandos* builders. salva() creates the result as
 * GetSet00000 and renames it to GetSet plus the extension. Calls must run in the order
 * constructor, compila, salva.
 */
package com.quadelor.comp;

import com.quadelor.Conexao;
import com.quadelor.Conversion;
import com.quadelor.LogEvent;
import com.quadelor.LogEventListener;
import com.quadelor.UtilString;
import com.quadelor.parsers.mssql.Token;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysExecucao;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class CompGetSet {

   /**
    * Query hint appended after the WHERE clause of most generated statements. KEEPFIXED PLAN stops
    * SQL Server from recompiling those statements when statistics change.
    */
   private static String OPTIONS = "OPTION (KEEPFIXED PLAN)";           //Opção anexada aos comandos gerados

   //-----------------
   private int cfopId = 0;                            //Id do tipo de processo
   /**
    * When true, compilaAux emits WITH ENCRYPTION before AS. It only affects the output if
    * setEncrypt runs before compila.
    */
   private boolean encrypt = false;                   //Se ENCRYPT será usado no GetSet
   /**
    * Group that receives GRANT EXECUTE in salva. When it is zero or less, the grant goes to the
    * current user's group instead. It is unboxed to int when salva() runs, so it must hold a value
    * by then.
    */
   private Integer leitoresId;                        //Id do grupo de leitores
   /**
    * Predicate text from CFOPs that is inserted verbatim into the mode 'C' access check. When null
    * or empty, no check is generated.
    */
   private String visibilidade;                       //Regra para visibilidade
   /**
    * Predicate text from CFOPs that is inserted verbatim into the mode 'S' check. It can refer to
    * alias O (the permanent rows) and alias N (the Clc row). When null or empty, no check is
    * generated.
    */
   private String editabilidade;                      //Regra para edição
   boolean debug = false;

   //-----------------
   private CompCodigo compCodigo;                     //objeto compilador de código
   /**
    * Accumulates the generated procedure. It is created once per instance and only ever appended
    * to, so a second compila call appends a second CREATE PROCEDURE after the first.
    */
   private StringBuffer codigoGetSet;                 //código compilado
   /**
    * Metadata of the table named Processos, filled lazily by getSysTabelaProcessos and reused by
    * every generator.
    */
   private com.quadelor.comp.SysTabelaCompilador sysTabelaProcessos;

   //Evento
   private LogEventListener logEventListener = null;       //Log Event Listener


   /**
    * At this point the logEventListener field still holds its initializer value null. CompCodigo
    * therefore gets null, and sendMensagem writes to standard output.
    */
   public CompGetSet(SysConexao sysConexao, int cfopId){
      compCodigo = new CompCodigo(sysConexao, logEventListener);
      // Field information is loaded before setCfopId loads the per-type mapping groups, maps and
      // items.
      compCodigo.carregaInfoCampos();
      codigoGetSet = new StringBuffer();
      setCfopId(cfopId);
   }

   /**
    * The listener is stored first, so both CompCodigo and sendMensagem report to it from the
    * start, including messages raised inside setCfopId.
    */
   public CompGetSet(SysConexao sysConexao, int cfopId, LogEventListener logEventListener) {
      this.logEventListener = logEventListener;
      compCodigo = new CompCodigo(sysConexao, logEventListener);
      compCodigo.carregaInfoCampos();
      codigoGetSet = new StringBuffer();
      setCfopId(cfopId);
   }

   //###################################
   // Métodos Público
   //###################################

   public void setCfopId(int cfopId) {
      // Reads the type's initial phase, readers group and rules from CFOPs, then loads the three
      // mapping collections for the type into compCodigo. Any failure is sent as a framed message
      // and rethrown as an Error with a generic text, so the caller only sees the generic Error
      // while the cause goes to the log. This includes a missing row or a missing initial phase.
      try {
         this.cfopId = cfopId;

         String query = "SELECT CFPCFOPsFaseID, CFPLeitoresID, CFPVisibilidade, CFPEditabilidade \n"+
                        "  FROM CFOPs WHERE CFOP_ID=? ";
         // Reads one row as a column-to-value map. The casts that follow expect INT columns as
         // Integer and text columns as String.
         Map<String, Object> registro = getSysConexao().readRegistroUnicoToMap(query, new Object[]{cfopId});
         Integer faseInicialId = (Integer)registro.get("CFPCFOPsFaseID");
         leitoresId = (Integer)registro.get("CFPLeitoresID");
         visibilidade = (String)registro.get("CFPVisibilidade");
         editabilidade = (String)registro.get("CFPEditabilidade");

         // The value returned by readInt replaces the one cast from the map. This is the value
         // that salva() later passes on.
         leitoresId = getSysConexao().readInt("CFPLeitoresID", "CFOPs", "CFOP_ID="+ cfopId);

         // The groups feed getComandosSincronizaMapeamentos, the maps feed the per-destination
         // lookups, and the items feed getSysTabsMapsItems.
         compCodigo.carregaSysTabsMapsGrupos(cfopId);
         compCodigo.carregaSysTabsMaps(cfopId);
         compCodigo.carregaSysTabsMapsItems(cfopId);

         // The check runs after the metadata loads. A null or non-positive initial phase still
         // aborts, because the thrown Error is caught just below and replaced by the generic one.
         if (faseInicialId == null || faseInicialId.intValue() <= 0)
            throw new Error("Falta definir a fase inicial deste tipo de processo!");
      }
      catch (Throwable e){
         String mensagem = "********************************* \n";
         mensagem += e.getMessage() +" \n";
         mensagem += "********************************* \n";
         sendMensagem(mensagem);
         throw new Error("Erro ao definir o código do tipo de processo!");
      }
   }

   /**
    * Only affects the output when it is called before compila.
    */
   public void setEncrypt(boolean encrypt) {
      this.encrypt = encrypt;
   }

   public SysConexao getSysConexao() {
      return compCodigo.getSysConexao();
   }

   /**
    * Times the run, calls compilaAux and returns true only if it completes. A CompGetSetException
    * is reported through its toString; any other Throwable is reported inside a frame of
    * asterisks. The finally block runs even after the early returns in the catches, so the log and
    * the closing message are always produced. Because success is still false there, the closing
    * message reports the failure.
    */
   public boolean compila() {
      long initTime = System.currentTimeMillis();
      String mensagem = "[0] - Iniciando compilação da rotina de carga e descarga de processos! \n";
      sendMensagem(mensagem);

      // Computed before compiling so that the finally block can name the saved log file even when
      // compilation fails.
      String prefixo = "GetSet"+getExtensao();
      boolean success = false;
      try {
         compilaAux();
         success = true;
      }
      catch(CompGetSetException e){
         sendMensagem(e.toString() +" \n");
         success = false;
         return success;
      }
      catch (Throwable e){
         mensagem = "********************************* \n";
         mensagem += e.toString() +" \n";
         mensagem += "********************************* \n";
         sendMensagem(mensagem);
         success = false;
         return success;
      }
      finally {
         // Saves whatever has been appended so far, which after a failure is a partial procedure,
         // as an "sql" log under the prefix GetSet plus the extension.
         SysExecucao.getExecucao().saveLog(prefixo, "sql", codigoGetSet);
         long totalTime = System.currentTimeMillis() - initTime;
         if (success) mensagem = "["+ totalTime +"] - Terminando compilação da rotina de carga e descarga de processos! \n";
         else mensagem = "["+ totalTime +"] - Fracassou a compilação da rotina de carga e descarga de processos! \n";
         sendMensagem(mensagem);
      }
      return success;
   }

   /**
    * Returns the buffer itself, so changes made by the caller also change what salva installs.
    */
   public StringBuffer getCodigoGetSet() {
      return codigoGetSet;
   }

   /**
    * Salva no banco de dados o procedimento GetSet
    */
   public boolean salva() {
      // Uses the leitoresId read in setCfopId and the buffer filled by compila, which must have
      // run first.
      return salva(cfopId, leitoresId, codigoGetSet);

   }

   /**
    * Salva no banco de dados o procedimento GetSet
    */
   private boolean salva(int cfopId, int leitoresId, StringBuffer procedure) {

      // Installs the procedure in fixed steps: drop GetSet00000, create it from the buffer, drop
      // GetSet<ext>Old, rename GetSet<ext> to GetSet<ext>Old, rename GetSet00000 to GetSet<ext>,
      // then grant execute. The first failing step sends a message and returns false, leaving
      // earlier steps in place. For example, if the last rename fails, the previous version
      // survives only as GetSet<ext>Old.
      long initTime = System.currentTimeMillis();
      SysConexao sysConexao = getSysConexao();
      String mensagem = "[0] - Iniciando salvamento do código compilado! \n";
      sendMensagem(mensagem);

      // Same suffix as getExtensao(), computed from the cfopId parameter.
      String extP = Conexao.getExtensao(cfopId);

      // The generated script always creates the fixed name GetSet00000, so any object of that name
      // has to go before the CREATE runs.
      if (!sysConexao.apagaStoredProcedure("GetSet00000")) {
         mensagem = "Não foi possível apagar o procedimento GetSet00000 \n";
         sendMensagem(mensagem);
         return false;}

      // Rewrites the line ends of the generated text from "\n" to "\r\n" before the script is
      // executed.
      String query = UtilString.converteTipoFimLinha(procedure, "\r\n").toString();
      if (!sysConexao.executaSQL(query)) {
         mensagem = "Não foi possível criar GetSet00000 \n";
         sendMensagem(mensagem);
         return false;}

      // Frees the Old name so the current procedure can be renamed onto it in the next step.
      if (!sysConexao.apagaStoredProcedure("GetSet"+ extP +"Old")) {
         mensagem = "Não foi possível excluir \"GetSet"+ extP +"Old\" \n";
         sendMensagem(mensagem);
         return false;
      }

      if (!sysConexao.renomeiaObjeto("GetSet"+ extP,"GetSet"+ extP +"Old")) {
         mensagem = "Não foi possível renomear \"GetSet"+ extP +"\" \n";
         sendMensagem(mensagem);
         return false;}

      // The new procedure takes the live name only after the old one has moved aside. Its own EXEC
      // calls already target dbo.GetSet<ext>, so they resolve once this rename succeeds.
      if (!sysConexao.renomeiaObjeto("GetSet00000","GetSet"+ extP)) {
         mensagem = "Não foi possível renomear \"GetSet00000\" \n";
         sendMensagem(mensagem);
         return false;}

      // Fallback grantee used when the process type has no readers group.
      int usersId = getSysConexao().getUsersId();

      // The grantee is the readers group when leitoresId > 0, otherwise the current user's group
      // when usersId > 0, otherwise nobody. For example, leitoresId 0 and usersId 12 gives GRANT
      // EXECUTE ON GetSet<ext> TO getGrupoGR(12). With both at zero, the grant is skipped and
      // salva still returns true.
      if (leitoresId > 0) query = "GRANT EXECUTE ON GetSet"+ extP +" TO "+ SysConexao.getGrupoGR(leitoresId);
      else if (usersId > 0) query = "GRANT EXECUTE ON GetSet"+ extP +" TO "+ SysConexao.getGrupoGR(usersId);
      else query = null;
      if (query != null && !sysConexao.executaSQL(query)) {
         mensagem = "Não foi possível dar permissão de execução ao objeto \"GetSet"+ extP +"\" criado. \n";
         sendMensagem(mensagem);
         return false;
      }

      long totalTime = System.currentTimeMillis() - initTime;
      mensagem = "["+ totalTime +"] - Terminando Salvamento do código compilado! \n";
      sendMensagem(mensagem);
      return true;
   }


   /**
    * Scans the type's tables for the name "Processos". If several match, the last one wins. If
    * none matches, the field stays null and the scan repeats on every call. The generators then
    * throw a NullPointerException, which compila reports as a failure.
    */
   public SysTabelaCompilador getSysTabelaProcessos() {
      if (sysTabelaProcessos == null) {
         for (SysTabelaCompilador sysTabela: compCodigo.getSysTabelaCompiladors(cfopId)){
            if (sysTabela.getSysTabelaNome().equals("Processos")) sysTabelaProcessos = sysTabela;
         }
      }
      return sysTabelaProcessos;
   }

   /**
    * Suffix used in every generated procedure name: GetSet, Calc, ExecAntes and ExecDepois.
    */
   public String getExtensao() {
      return Conexao.getExtensao(cfopId);
   }


   //###################################
   // Métodos Privados
   //###################################

   public TreeSet<SysTabelaCompilador> getSysTabelasAnexas(SysTabelaCompilador sysTabela){
      // Collects the tables whose parent id equals this table's id. The TreeSet orders them by
      // SysTabelaCompilador's ordering, and that order fixes the order of the generated statements
      // for sibling tables.
      TreeSet<SysTabelaCompilador> sysTabelasAnexas = new TreeSet<SysTabelaCompilador>();
      for (SysTabelaCompilador sysTabelaAnexa: compCodigo.getSysTabelaCompiladors(cfopId)){
         if (sysTabelaAnexa.getSysTabelaPaiId() == sysTabela.getSysTabelaId()) sysTabelasAnexas.add(sysTabelaAnexa);
      }
      return sysTabelasAnexas;
   }

   public TreeSet<SysTabsMapsItem> getSysTabsMapsItems(SysCampoCompilador sysCampoDestino, SysTabelaCompilador sysTabelaOrigem){
      // Finds the mapping items that write into sysCampoDestino when data flows from
      // sysTabelaOrigem. It goes from origin to destination table, takes that table's maps, then
      // filters each map's items by destination field id. The result is empty when the origin has
      // no mappings.
      TreeSet<SysTabsMapsItem> sysTabsMapsItems = new TreeSet<SysTabsMapsItem>();
      TreeMap<SysTabelaCompilador, TreeSet<SysTabsMap>> sysTabsMapsBySysTabelaDestino = compCodigo.sysTabsMapsBySysTabelaDestinoBySysTabelaOrigem.get(sysTabelaOrigem);
      if (sysTabsMapsBySysTabelaDestino == null) return sysTabsMapsItems;

      SysTabelaCompilador sysTabelaDestino = (SysTabelaCompilador)sysCampoDestino.getSysTabela();
      TreeSet<SysTabsMap> sysTabsMaps = sysTabsMapsBySysTabelaDestino.get(sysTabelaDestino);
      for (SysTabsMap sysTabsMap: sysTabsMaps){
         for (SysTabsMapsItem sysTabsMapsItem: compCodigo.sysTabsMapsItemsBySysTabsMap.get(sysTabsMap)){
            // Items with a null destination field are skipped rather than matched.
            if (sysTabsMapsItem.sysCampoDestinoId != null && sysTabsMapsItem.sysCampoDestinoId.intValue() == sysCampoDestino.getCampoId()){
               sysTabsMapsItems.add(sysTabsMapsItem);
            }
         }
      }
      return sysTabsMapsItems;
   }

   private void compilaAux() throws CompGetSetException {
      //Apoio
      SysTabelaCompilador sysTabela = getSysTabelaProcessos();

      // @ProcessoID is OUTPUT so an insert can return the new id. @Modo defaults to 'C', and a
      // NULL @UsuarioID is replaced by the current user during initialization.
      codigoGetSet.append("CREATE PROCEDURE dbo.GetSet00000(@ProcessoID INT OUTPUT, \n");
      codigoGetSet.append("                                 @Modo CHAR(1)='C', \n");
      codigoGetSet.append("                                 @UsuarioID INT=NULL");

      //Parâmetros
      StringBuffer parametros = getComandosParametros();
      if (parametros != null) {
         codigoGetSet.append(", \n");
         codigoGetSet.append(parametros);
      }

      codigoGetSet.append(" ) \n");
      if (encrypt) codigoGetSet.append("  WITH ENCRYPTION AS \n");
      else codigoGetSet.append("  AS \n");

      codigoGetSet.append(" \n");
      codigoGetSet.append("--Modos de Operação \n");
      codigoGetSet.append("--  C - Carga das tabelas temporárias com valores das tabelas permanentes \n");
      codigoGetSet.append("--  S - Sincronização das tabelas permanentes com informações atualizadas nas tabelas temporárias \n");
      codigoGetSet.append("--  D - Descarga das tabelas temporárias \n");
      codigoGetSet.append("--  I - Inserção de um novo registro com calc automático \n");
      codigoGetSet.append("--  J - Inserção de um novo registro sem calc automático \n");
      codigoGetSet.append("--  E - Exclusão de um registro e seus anexos \n");
      codigoGetSet.append(" \n");

      // @IDs collects (map id, destination id) pairs in the S block. The mapping synchronization
      // fills it, and the mapped-record exclusion reads it.
      codigoGetSet.append("--VARIAVEIS FIXAS \n");
      codigoGetSet.append("DECLARE @CFOPID               INT \n");
      codigoGetSet.append("DECLARE @CFOPsFaseID          INT \n");
      codigoGetSet.append("DECLARE @CFOPsFaseOldID       INT \n");
      codigoGetSet.append("DECLARE @OperadorOldID        INT \n");
      codigoGetSet.append("DECLARE @CFOPEditoresID       INT \n");
      codigoGetSet.append("DECLARE @ID                   INT \n");
      codigoGetSet.append("DECLARE @IDs                  TABLE(TabsMapID INT, ID INT) \n");
      codigoGetSet.append("DECLARE @OperadorID           INT \n");
      codigoGetSet.append("DECLARE @CUsuarioID           INT \n");
      codigoGetSet.append("DECLARE @Usuario              VARCHAR(50) \n");
      codigoGetSet.append("DECLARE @UsBloqID             INT \n");
      codigoGetSet.append("DECLARE @UsBloq               VARCHAR(50) \n");
      codigoGetSet.append("DECLARE @XZW                  VARCHAR(500) \n");
      codigoGetSet.append("DECLARE @Erro                 INT \n");
      codigoGetSet.append(" \n");
      codigoGetSet.append("--INICIALIZAÇÕES \n");
      codigoGetSet.append("SET NOCOUNT ON \n");
      // The process type is fixed into the procedure as a literal, so each type needs its own
      // compiled GetSet.
      codigoGetSet.append("SET @CFOPID="+ cfopId +" \n");
      codigoGetSet.append("SET @CUsuarioID=dbo.GetCurrentUserID() \n");
      codigoGetSet.append("IF @UsuarioID IS NULL SET @UsuarioID=@CUsuarioID \n");
      codigoGetSet.append("SET @Usuario='' \n");
      codigoGetSet.append("SELECT @Usuario=Usuario FROM Usuarios WITH(NOLOCK) WHERE Usuario_ID=@CUsuarioID \n");
      // With no @ProcessoID (a new record), the "old" phase is the type's initial phase from
      // CFOPs, and the insert uses it as the new process's phase. Otherwise the current phase,
      // operator and lock holder come from Processos.
      codigoGetSet.append("IF @ProcessoID IS NULL \n");
      codigoGetSet.append("  BEGIN \n");
      codigoGetSet.append("  SELECT @CFOPsFaseOldID=CFPCFOPsFaseID, @OperadorOldID=NULL \n");
      codigoGetSet.append("    FROM CFOPs WITH(NOLOCK) WHERE CFOP_ID=@CFOPID \n");
      codigoGetSet.append("  END \n");
      codigoGetSet.append("ELSE \n");
      codigoGetSet.append("  BEGIN \n");
      codigoGetSet.append("  SELECT @CFOPsFaseOldID=ProcCFOPsFaseID, @OperadorOldID=OperadorID, @UsBloqID=UsBloqID \n");
      codigoGetSet.append("    FROM Processos WITH(NOLOCK) WHERE Processo_ID=@ProcessoID \n");
      codigoGetSet.append("  SELECT @UsBloq=Usuario FROM Usuarios WITH(NOLOCK) WHERE Usuario_ID=@UsBloqID \n");
      codigoGetSet.append("  END \n");
      codigoGetSet.append(" \n");

      codigoGetSet.append("--Sincronização das tabelas permanentes com informações atualizadas nas tabelas temporárias \n");
      // Sync requires the process to be locked by the calling user. It then reads the new phase
      // and operator from the Clc row, checks that the phase belongs to this type, and, if the
      // phase changed, checks that CFOPsFasesCondicaos has a transition from the old phase to the
      // new one. Each failure raises its own error and returns -1.
      codigoGetSet.append("IF @Modo='S' AND @ProcessoID IS NOT NULL \n");
      codigoGetSet.append("  BEGIN \n");
      codigoGetSet.append("  IF @UsBloqID IS NULL \n");
      codigoGetSet.append("    BEGIN RAISERROR(50914, -1, 1, @ProcessoID) RETURN -1 END \n");
      codigoGetSet.append("  IF @UsBloqID<>ISNULL(@CUsuarioID,0) \n");
      codigoGetSet.append("    BEGIN RAISERROR(50915, -1, 1, @ProcessoID, @UsBloq) RETURN -1 END \n");
      codigoGetSet.append("  SELECT @CFOPsFaseID=ProcCFOPsFaseID, @OperadorID=OperadorID \n");
      codigoGetSet.append("    FROM "+ sysTabela.getNomeCompostoClc() +" WITH(NOLOCK) WHERE "+ sysTabela.getNomeCompostoClc() +".Processo_ID=@ProcessoID "+ OPTIONS +" \n");
      codigoGetSet.append("  IF @CFOPsFaseID IS NULL \n");
      codigoGetSet.append("    BEGIN RAISERROR(50914, -1, 1, @ProcessoID) RETURN -1 END \n");
      codigoGetSet.append("  IF @CFOPID<>(SELECT CFACFOPID FROM CFOPsFases WITH(NOLOCK) WHERE CFOPsFase_ID=@CFOPsFaseID) \n");
      codigoGetSet.append("    BEGIN RAISERROR(50902, -1, 1, @ProcessoID) RETURN -1 END \n");
      codigoGetSet.append("  IF @CFOPsFaseID<>@CFOPsFaseOldID \n");
      codigoGetSet.append("    AND NOT EXISTS(SELECT * FROM CFOPsFasesCondicaos WITH(NOLOCK) WHERE CFCCFOPsFaseID=@CFOPsFaseOldID AND CFCNextCFOPsFaseID=@CFOPsFaseID) \n");
      codigoGetSet.append("      BEGIN RAISERROR(50903, -1, 1, @ProcessoID) RETURN -1 END \n");

      // The check is skipped only when @UsuarioID is exactly 0. A NULL @UsuarioID was already
      // replaced by the current user, so only an explicit 0 bypasses it.
      if (editabilidade != null && !editabilidade.isEmpty()){
         codigoGetSet.append("  IF NOT(@UsuarioID IS NOT NULL AND @UsuarioID=0) AND \n");
         // O holds the permanent rows and N holds the Clc row. The FULL OUTER JOIN keeps a result
         // even when one side is missing, so the predicate can compare old and new values.
         codigoGetSet.append("     NOT EXISTS(SELECT * FROM (SELECT * FROM Processos WITH(NOLOCK) INNER JOIN "+ sysTabela.getNomeComposto() +" WITH(NOLOCK) ON Processo_ID=ProcessoID WHERE Processo_ID=@ProcessoID) O \n");
         codigoGetSet.append("                           FULL OUTER JOIN (SELECT * FROM "+ sysTabela.getNomeCompostoClc() +" WITH(NOLOCK) WHERE Processo_ID=@ProcessoID) N ON O.Processo_ID=N.Processo_ID \n");
         codigoGetSet.append("                  WHERE "+ editabilidade +") \n");
         codigoGetSet.append("    BEGIN RAISERROR(50923, -1, 1, @ProcessoID) RETURN -1 END \n");
      }

      codigoGetSet.append(" \n");
      // Inside one transaction: log an 'S' entry, record the phase or operator change, run
      // ExecAntes, synchronize, then COMMIT. ExecDepois runs after the COMMIT, so its failure
      // returns -1 without undoing the synchronization.
      codigoGetSet.append("  BEGIN TRAN \n");
      codigoGetSet.append("  INSERT INTO Logs(LTime, LUsID, LTabelaID, LType, LRegID, LCampoID, LValor) \n");
      codigoGetSet.append("    VALUES(GETDATE(), dbo.GetCurrentUserID(), "+ sysTabela.getSysTabelaId() +", 'S', @ProcessoID, NULL, NULL) \n");
      codigoGetSet.append(" \n");
      codigoGetSet.append(UtilString.indentStringBuffer(getComandosLogFaseOperador(), 2));
      codigoGetSet.append(UtilString.indentStringBuffer(getComandosExecAntes(), 2));
      codigoGetSet.append(UtilString.indentStringBuffer(getComandosSincronizaProcesso(), 2));
      codigoGetSet.append("  COMMIT \n");
      codigoGetSet.append(UtilString.indentStringBuffer(getComandosExecDepois(), 2));
      codigoGetSet.append("  END \n");
      codigoGetSet.append(" \n");

      codigoGetSet.append("--Exclusão de um registro e seus anexos \n");
      // Deletion needs the process to be locked by the caller. An unlocked process is first loaded
      // and locked by a nested call in mode 'C', and the phase, operator and lock holder are then
      // read again.
      codigoGetSet.append("IF @Modo='E' AND @ProcessoID IS NOT NULL \n");
      codigoGetSet.append("  BEGIN \n");
      codigoGetSet.append("  IF @UsBloqID IS NULL \n");
      codigoGetSet.append("    BEGIN \n");
      codigoGetSet.append("    SET @Erro=NULL \n");
      // Calls the installed dbo.GetSet<ext>, not GetSet00000, so it works once salva has renamed
      // the procedure. A NULL or non-zero result stops the deletion with -1.
      codigoGetSet.append("    EXEC @Erro=dbo.GetSet"+ getExtensao() +" @ProcessoID, 'C', @UsuarioID \n");
      codigoGetSet.append("    IF @Erro<>0 OR @Erro IS NULL RETURN -1 \n");
      codigoGetSet.append("    SELECT @CFOPsFaseOldID=ProcCFOPsFaseID, @OperadorOldID=OperadorID, @UsBloqID=UsBloqID \n");
      codigoGetSet.append("      FROM Processos WITH(NOLOCK) WHERE Processo_ID=@ProcessoID \n");
      codigoGetSet.append("    SELECT @UsBloq=Usuario FROM Usuarios WITH(NOLOCK) WHERE Usuario_ID=@UsBloqID \n");
      codigoGetSet.append("    END \n");
      codigoGetSet.append("  IF @UsBloqID IS NULL \n");
      codigoGetSet.append("    BEGIN RAISERROR(50914, -1, 1, @ProcessoID) RETURN -1 END \n");
      codigoGetSet.append("  IF @UsBloqID<>ISNULL(@CUsuarioID,0) \n");
      codigoGetSet.append("    BEGIN RAISERROR(50915, -1, 1, @ProcessoID, @UsBloq) RETURN -1 END \n");
      codigoGetSet.append("  BEGIN TRAN \n");

      codigoGetSet.append(UtilString.indentStringBuffer(getComandosExcluiProcesso(), 2));
      codigoGetSet.append("  COMMIT \n");
      codigoGetSet.append("  END \n");
      codigoGetSet.append(" \n");
      codigoGetSet.append("--Descarga das tabelas temporárias \n");
      // Mode 'C' also enters this block. Any existing Clc rows are unloaded and the lock released
      // before the C block reloads them.
      codigoGetSet.append("IF (@Modo='D' OR @Modo='C') AND @ProcessoID IS NOT NULL \n");
      codigoGetSet.append("  BEGIN \n");
      codigoGetSet.append("  INSERT INTO Logs(LTime, LUsID, LTabelaID, LType, LRegID, LCampoID, LValor) \n");
      codigoGetSet.append("    VALUES(GETDATE(), dbo.GetCurrentUserID(), "+ sysTabela.getSysTabelaId() +", 'G', @ProcessoID, NULL, NULL) \n");
      // An error is raised only when another user holds the lock. Unlocked processes and the
      // caller's own lock both proceed.
      codigoGetSet.append("  IF ISNULL(@UsBloqID,0)<>ISNULL(@CUsuarioID,0) AND @UsBloqID IS NOT NULL \n");
      codigoGetSet.append("    BEGIN RAISERROR(50915, -1, 1, @ProcessoID, @UsBloq) RETURN -1 END \n");
      codigoGetSet.append("  BEGIN TRAN \n");
      // The lock is cleared inside the same transaction that deletes the Clc rows, so both happen
      // or neither does.
      codigoGetSet.append("  UPDATE Processos WITH(ROWLOCK) SET UsBloqID=NULL WHERE Processo_ID=@ProcessoID \n");
      codigoGetSet.append(UtilString.indentStringBuffer(getComandosDescarregaProcesso(), 2));
      // Resetting the variables lets the C block that follows see the process as unlocked and
      // reload it.
      codigoGetSet.append("  SET @UsBloqID=NULL \n");
      codigoGetSet.append("  SET @UsBloq=NULL \n");
      codigoGetSet.append("  COMMIT \n");
      codigoGetSet.append("  END \n");
      codigoGetSet.append(" \n");
      codigoGetSet.append("--Inserção de um novo Registro \n");
      // 'I' and 'J' differ only in whether Calc<ext> runs after the insert; see
      // getComandosInsereProcesso.
      codigoGetSet.append("IF @Modo='I' OR @Modo='J' \n");
      codigoGetSet.append("  BEGIN \n");
      codigoGetSet.append("  IF ISNULL(@UsBloqID,0)<>ISNULL(@CUsuarioID,0) AND @UsBloqID IS NOT NULL \n");
      codigoGetSet.append("    BEGIN RAISERROR(50915, -1, 1, @ProcessoID, @UsBloq) RETURN -1 END \n");
      // @OperadorID is only assigned in the S block, so in these modes it is still NULL here and
      // the new record's operator becomes @UsuarioID.
      codigoGetSet.append("  IF @OperadorID IS NULL SET @OperadorID=@UsuarioID \n");
      codigoGetSet.append("  BEGIN TRAN \n");
      codigoGetSet.append(UtilString.indentStringBuffer(getComandosInsereProcesso(), 2));
      // Every insertion section ends with GOTO FinalInsert, so one call inserts at most one
      // record: the first one whose ID variable is NULL, in generation order.
      codigoGetSet.append("  FinalInsert: \n");
      codigoGetSet.append("  COMMIT \n");
      codigoGetSet.append("  END \n");
      codigoGetSet.append(" \n");
      codigoGetSet.append("--Comandos de Carga do Processo \n");
      // Reload block. The access check uses the visibilidade rule, and a successful load ends with
      // the lock set to the caller.
      codigoGetSet.append("IF @Modo='C' \n");
      codigoGetSet.append("  BEGIN \n");
      codigoGetSet.append("  IF ISNULL(@UsBloqID,0)<>ISNULL(@CUsuarioID,0) AND @UsBloqID IS NOT NULL \n");
      codigoGetSet.append("    BEGIN RAISERROR(50915, -1, 1, @ProcessoID, @UsBloq) RETURN -1 END \n");

      if (visibilidade != null && !visibilidade.isEmpty()){
         codigoGetSet.append("  IF NOT(@UsuarioID IS NOT NULL AND @UsuarioID=0) AND \n");
         codigoGetSet.append("     NOT EXISTS(SELECT * FROM Processos WITH(NOLOCK) INNER JOIN "+ sysTabela.getNomeComposto() +" WITH(NOLOCK) ON Processo_ID=ProcessoID \n");
         codigoGetSet.append("                  WHERE Processo_ID=@ProcessoID AND ("+ visibilidade +")) \n");
         codigoGetSet.append("    BEGIN RAISERROR(50922, -1, 1, @ProcessoID) RETURN -1 END \n");
      }

      // Skips the reload when the process is already locked at this point. The D/C block normally
      // clears @UsBloqID first.
      codigoGetSet.append("  IF @UsBloqID IS NOT NULL GOTO FinalCarga \n");
      codigoGetSet.append("  BEGIN TRAN \n");
      codigoGetSet.append("  INSERT INTO Logs(LTime, LUsID, LTabelaID, LType, LRegID, LCampoID, LValor) \n");
      codigoGetSet.append("    VALUES(GETDATE(), dbo.GetCurrentUserID(), "+ sysTabela.getSysTabelaId() +", 'C', @ProcessoID, NULL, NULL) \n");

      codigoGetSet.append(UtilString.indentStringBuffer(getComandosCargaProcesso(), 2));
      codigoGetSet.append(" \n");
      // The lock is written in the same transaction as the load, and the variable is updated to
      // match.
      codigoGetSet.append("  UPDATE Processos WITH(ROWLOCK) SET UsBloqID=@CUsuarioID WHERE Processo_ID=@ProcessoID \n");
      codigoGetSet.append("  SET @UsBloqID=@CUsuarioID \n");
      codigoGetSet.append("  COMMIT \n");
      codigoGetSet.append("  FinalCarga: \n");
      codigoGetSet.append("  END \n");
      // Success code. Every nested EXEC in the generated code treats anything but 0, or NULL, as
      // failure.
      codigoGetSet.append("  RETURN 0 \n");
   }

   /**
    * Emits one "<variable> INT=0 OUTPUT" parameter per table other than Processos, separated by ",
    * \n". For example, two attached tables give two parameter lines. The default 0 leaves a table
    * alone: insertion needs the variable to be NULL, and exclusion needs it to be non-zero or
    * NULL. Returns null when there are no such tables.
    */
   private StringBuffer getComandosParametros(){
      StringBuffer parametros = new StringBuffer();
      SysTabelaCompilador sysTabelaProcessos = getSysTabelaProcessos();
      int i = 0;
      for (SysTabelaCompilador sysTabela: compCodigo.getSysTabelaCompiladors(cfopId)){
         if (sysTabela == sysTabelaProcessos) continue;
         if (i > 0) parametros.append(", \n");
         parametros.append("                                 "+ sysTabela.getNomeVariavelID() +" INT=0 OUTPUT");
         i++;
      }
      if (i == 0) return null;
      return parametros;
   }

   /**
    * Two forms, depending on whether CFOPsFasesMovimentos exists. With the table, a movement row
    * is added whose CFMTempo is the seconds since the process's latest movement. Because it is an
    * INSERT...SELECT TOP 1 from that table, nothing is inserted when the process has no earlier
    * movement. Without the table, a message is written to Mensagems instead.
    */
   private StringBuffer getComandosLogFaseOperador(){
      StringBuffer comandos = new StringBuffer();
      if (getSysConexao().existeTabelaFasesMovimentos()){
         comandos.append("--Gravação do log de workflow \n");
         comandos.append("IF ISNULL(@OperadorID, 0) <> ISNULL(@OperadorOldID, 0) OR ISNULL(@CFOPsFaseID, 0) <> ISNULL(@CFOPsFaseOldID, 0) \n");
         comandos.append("  BEGIN \n");
         comandos.append("  INSERT INTO CFOPsFasesMovimentos (CFMDataMovimento, CFMTempo, CFMProcessoID, CFMFaseOrigemID, CFMFaseDestinoID, CFMOperadorID) \n");
         comandos.append("    SELECT TOP 1 GETDATE(), DATEDIFF(SECOND, CFMDataMovimento, GETDATE()), @ProcessoID, @CFOPsFaseOldID, @CFOPsFaseID, @OperadorID \n");
         comandos.append("      FROM CFOPsFasesMovimentos WHERE CFMProcessoID=@ProcessoID ORDER BY CFMDataMovimento DESC \n");
         comandos.append("  END \n");
      }
      //Se não tem uma tabela de logs de workflow cria as mensagens de transição nas Mensagems
      else {
         // The names are preset to 'NULL' so the message still shows a value when the user or
         // phase lookup finds nothing.
         comandos.append("--Mensagens de Transição \n");
         comandos.append("DECLARE @Operador VARCHAR(50) \n");
         comandos.append("DECLARE @OperadorOld VARCHAR(50) \n");
         comandos.append("DECLARE @CFOPsFase VARCHAR(40) \n");
         comandos.append("DECLARE @CFOPsFaseOld VARCHAR(40) \n");
         comandos.append("IF ISNULL(@OperadorID,0)<>ISNULL(@OperadorOldID,0) \n");
         comandos.append("  BEGIN \n");
         comandos.append("  SET @Operador='NULL' \n");
         comandos.append("  SET @OperadorOld='NULL' \n");
         comandos.append("  SELECT @Operador=Usuario FROM Usuarios WITH(NOLOCK) WHERE Usuario_ID=@OperadorID \n");
         comandos.append("  SELECT @OperadorOld=Usuario FROM Usuarios WITH(NOLOCK) WHERE Usuario_ID=@OperadorOldID \n");
         comandos.append("  END \n");
         comandos.append("IF @CFOPsFaseID<>@CFOPsFaseOldID \n");
         comandos.append("  BEGIN \n");
         comandos.append("  SET @CFOPsFase='NULL' \n");
         comandos.append("  SET @CFOPsFaseOld='NULL' \n");
         comandos.append("  SELECT @CFOPsFase=CFOPsFase FROM CFOPsFases WITH(NOLOCK) WHERE CFOPsFase_ID=@CFOPsFaseID \n");
         comandos.append("  SELECT @CFOPsFaseOld=CFOPsFase FROM CFOPsFases WITH(NOLOCK) WHERE CFOPsFase_ID=@CFOPsFaseOldID \n");
         comandos.append("  END \n");
         // Three cases: both operator and phase changed (three message lines), only the operator
         // changed, or only the phase changed. If neither changed, no message is written.
         comandos.append("IF ISNULL(@OperadorID,0)<>ISNULL(@OperadorOldID,0) AND ISNULL(@CFOPsFaseID,0)<>ISNULL(@CFOPsFaseOldID,0) \n");
         comandos.append("  INSERT INTO Mensagems WITH(SERIALIZABLE)(MensCriadorID, MensDataCriacao, MensProcessoID, Mensagem) \n");
         comandos.append("    VALUES(1, GETDATE(), @ProcessoID, \n");
         comandos.append("           FORMATMESSAGE(50913, @Usuario)+CHAR(13)+CHAR(10)+ \n");
         comandos.append("           FORMATMESSAGE(50904, @OperadorOld, @Operador)+CHAR(13)+CHAR(10)+ \n");
         comandos.append("           FORMATMESSAGE(50905, @CFOPsFaseOld, @CFOPsFase)) \n");
         comandos.append("ELSE IF ISNULL(@OperadorID,0)<>ISNULL(@OperadorOldID,0) \n");
         comandos.append("  INSERT INTO Mensagems WITH(SERIALIZABLE)(MensCriadorID, MensDataCriacao, MensProcessoID, Mensagem) \n");
         comandos.append("    VALUES(1, GETDATE(), @ProcessoID, \n");
         comandos.append("           FORMATMESSAGE(50913, @Usuario)+CHAR(13)+CHAR(10)+ \n");
         comandos.append("           FORMATMESSAGE(50904, @OperadorOld, @Operador)) \n");
         comandos.append("ELSE IF ISNULL(@CFOPsFaseID,0)<>ISNULL(@CFOPsFaseOldID,0) \n");
         comandos.append("  INSERT INTO Mensagems WITH(SERIALIZABLE)(MensCriadorID, MensDataCriacao, MensProcessoID, Mensagem) \n");
         comandos.append("    VALUES(1, GETDATE(), @ProcessoID, \n");
         comandos.append("           FORMATMESSAGE(50913, @Usuario)+CHAR(13)+CHAR(10)+ \n");
         comandos.append("           FORMATMESSAGE(50905, @CFOPsFaseOld, @CFOPsFase)) \n");
      }
      return comandos;
   }



   private StringBuffer getComandosExecAntes(){
      StringBuffer comandos = new StringBuffer();
      comandos.append(" \n");
      comandos.append("--ExecAntes Compilado \n");
      String execAntes = null;
      // The column is read only when the database reports that the GetSetAntes and GetSetDepois
      // columns exist; otherwise execAntes stays null and the per-transition form is used.
      if (getSysConexao().existeGetSetAntesDepois()){
         execAntes = getSysConexao().readString("CFPGetSetAntes", "CFOPs", "CFOP_ID="+ cfopId);
     }
      if (execAntes != null && !execAntes.isEmpty()){
         String nomeSP = "GetSet"+ getExtensao() +"ExecAntes";
         comandos.append("SET @Erro=0 \n");
         comandos.append("EXEC @Erro=dbo."+ nomeSP +" @ProcessoID, @UsuarioID, @CFOPsFaseOldID, @CFOPsFaseID \n");
         // Error idiom used throughout. Inside a nested call (@@TRANCOUNT>1), COMMIT only
         // decrements the counter and leaves the rollback to the outer caller. At the top level it
         // rolls back. Either way it returns -1.
         comandos.append("IF @Erro IS NULL OR @Erro<>0 BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
         return comandos;
      }
      else {
         String query = "SELECT CFOPsFasesCondicao_ID, CFCCFOPsFaseID, CFCNextCFOPsFaseID \n"+
                        "  FROM CFOPsFasesCondicaos \n"+
                        "  WHERE CFCCFOPsFaseID IN (SELECT CFOPsFase_ID FROM CFOPsFases WHERE CFACFOPID=?) \n"+
                        "    AND ISNULL(CFCExecAntes,'')<>'' ";
         ArrayList<Map<String, Object>> registros = getSysConexao().readRegistrosToArrayListOfMap(query, new Object[]{cfopId});
         for (Map<String, Object> registro : registros){
            Integer cfopsFasesCondicaoId = (Integer)registro.get("CFOPsFasesCondicao_ID");
            Integer cfopsFaseId = (Integer)registro.get("CFCCFOPsFaseID");
            Integer nextCfopsFaseId = (Integer)registro.get("CFCNextCFOPsFaseID");
            // A transition row missing either phase id is reported and skipped, so compilation
            // continues without a call for that row.
            if (cfopsFaseId == null) {
               sendMensagem("Falta preenchimento do campo \"CFCCFOPsFaseID\" no registro \""+ cfopsFasesCondicaoId +"\" das transições de fase!");
               continue;}
            if (nextCfopsFaseId == null) {
               sendMensagem("Falta preenchimento do campo \"CFCNextCFOPsFaseID\" no registro \""+ cfopsFasesCondicaoId +"\" das transições de fase!");
               continue;}
            comandos.append("IF (@CFOPsFaseOldID="+ cfopsFaseId +" AND @CFOPsFaseID="+ nextCfopsFaseId +") \n");
            String nomeSP = "GetSet"+ getExtensao() +"ExecAntes"+ cfopsFaseId +"_"+ nextCfopsFaseId;
            comandos.append("  BEGIN \n");
            comandos.append("  SET @Erro=0 \n");
            comandos.append("  EXEC @Erro=dbo."+ nomeSP +" @ProcessoID, @UsuarioID \n");
            comandos.append("  IF @Erro IS NULL OR @Erro<>0 BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
            comandos.append("  END \n");
         }
         return comandos;
      }
   }

   /**
    * Same selection as getComandosExecAntes, using CFPGetSetDepois and CFCExecDepois. The code is
    * placed after COMMIT, so a failure only returns -1 and rolls nothing back.
    */
   private StringBuffer getComandosExecDepois(){
      StringBuffer comandos = new StringBuffer();
      comandos.append(" \n");
      comandos.append("--ExecDepois Compilado \n");
      String execDepois = null;
      if (getSysConexao().existeGetSetAntesDepois()){
         execDepois = getSysConexao().readString("CFPGetSetDepois", "CFOPs", "CFOP_ID="+ cfopId);
        }
      if (execDepois != null && !execDepois.isEmpty()){
         String nomeSP = "GetSet"+ getExtensao() +"ExecDepois";
         comandos.append("SET @Erro=0 \n");
         comandos.append("EXEC @Erro=dbo."+ nomeSP +" @ProcessoID, @UsuarioID, @CFOPsFaseOldID, @CFOPsFaseID \n");
         // No transaction is open here, so there is nothing to roll back.
         comandos.append("IF @Erro IS NULL OR @Erro<>0 RETURN -1 \n");
         return comandos;
      }
      else {
         String query = "SELECT CFOPsFasesCondicao_ID, CFCCFOPsFaseID, CFCNextCFOPsFaseID \n"+
                        "  FROM CFOPsFasesCondicaos \n"+
                        "  WHERE CFCCFOPsFaseID IN (SELECT CFOPsFase_ID FROM CFOPsFases WHERE CFACFOPID=?) \n"+
                        "    AND ISNULL(CFCExecDepois,'')<>'' ";
         ArrayList<Map<String, Object>> registros = getSysConexao().readRegistrosToArrayListOfMap(query, new Object[]{cfopId});
         for (Map<String, Object> registro : registros){
            Integer cfopsFasesCondicaoId = (Integer)registro.get("CFOPsFasesCondicao_ID");
            Integer cfopsFaseId = (Integer)registro.get("CFCCFOPsFaseID");
            Integer nextCfopsFaseId = (Integer)registro.get("CFCNextCFOPsFaseID");
            if (cfopsFaseId == null){
              sendMensagem("Falta preenchimento do campo \"CFCCFOPsFaseID\" no registro \""+ cfopsFasesCondicaoId +"\" das transições de fase!");
              continue;}
            if (nextCfopsFaseId == null) {
               sendMensagem("Falta preenchimento do campo \"CFCNextCFOPsFaseID\" no registro \""+ cfopsFasesCondicaoId +"\" das transições de fase!");
               continue;}
            comandos.append("IF (@CFOPsFaseOldID="+ cfopsFaseId +" AND @CFOPsFaseID="+ nextCfopsFaseId +") \n");
            String nomeSP = "GetSet"+ getExtensao() +"ExecDepois"+ cfopsFaseId +"_"+ nextCfopsFaseId;
            comandos.append("  BEGIN \n");
            comandos.append("  SET @Erro=0 \n");
            comandos.append("  EXEC @Erro=dbo."+ nomeSP +" @ProcessoID, @UsuarioID \n");
            comandos.append("  IF @Erro IS NULL OR @Erro<>0 RETURN -1 \n");
            comandos.append("  END \n");
         }
         return comandos;
      }
   }


   private StringBuffer getComandosSincronizaProcesso(){
      SysTabelaCompilador sysTabela = getSysTabelaProcessos();
      StringBuffer comandos = new StringBuffer();

      StringBuffer comandosSincronizaMapeamentos = getComandosSincronizaMapeamentos();
      if (comandosSincronizaMapeamentos != null) comandos.append(comandosSincronizaMapeamentos);

      comandos.append(" \n");
      comandos.append("--Sincroniza a tabela "+ sysTabela +" \n");
      String comandoP = "";
      String comandoPX = "";
      int iP = 0;
      int iPX = 0;
      for (SysCampoCompilador sysCampo: compCodigo.getSysCampoCompiladors(sysTabela)){
         // Skips execution fields, the primary key and UsBloqID; the lock column is maintained
         // only by the load, unload and insert blocks.
         if (sysCampo.isExecucao() || sysCampo.getNome().equals(sysTabela.getNomePriKey()) || sysCampo.getNome().equals("UsBloqID")) continue;
         // Global fields are written to Processos, and all other fields to the per-type table
         // named by getNomeComposto.
         if (sysCampo.isGlobal){
            if (iP > 0) comandoP += ", \n";
            comandoP += "    "+ sysCampo.getNome() +"="+ sysTabela.getNomeCompostoClc() +"."+ sysCampo.getNome();
            iP++;
         }
         else {
            if (iPX > 0) comandoPX += ", \n";
            comandoPX += "    "+ sysCampo.getNome() +"="+ sysTabela.getNomeCompostoClc() +"."+ sysCampo.getNome();
            iPX++;
         }
      }
      comandos.append("UPDATE "+ sysTabela.getSysTabelaNome() +" WITH(ROWLOCK) SET \n");
      comandos.append(comandoP +" \n");
      comandos.append("  FROM "+ sysTabela.getSysTabelaNome() +" WITH(ROWLOCK) \n");
      comandos.append("    INNER JOIN "+ sysTabela.getNomeCompostoClc() +" WITH(NOLOCK) ON Processos.Processo_ID="+ sysTabela.getNomeCompostoClc() +".Processo_ID \n");
      comandos.append("  WHERE Processo$=1 AND "+ sysTabela.getNomeCompostoClc() +".Processo_ID=@ProcessoID "+ OPTIONS +" \n");
      // Runs after each write. @@TRANCOUNT=0 means a nested call has already rolled back, so
      // nothing more may run.
      comandos.append("IF @@Error<>0 BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
      comandos.append("IF @@TRANCOUNT=0 RETURN -1 \n");
      comandos.append("UPDATE "+ sysTabela.getNomeComposto() +" WITH(ROWLOCK) SET \n");
      comandos.append(comandoPX +" \n");
      comandos.append("  FROM "+ sysTabela.getNomeComposto() +" WITH(ROWLOCK) \n");
      comandos.append("    INNER JOIN "+ sysTabela.getNomeCompostoClc() +" WITH(NOLOCK) ON "+ sysTabela.getNomeComposto() +".ProcessoID="+ sysTabela.getNomeCompostoClc() +".Processo_ID \n");
      comandos.append("  WHERE Processo$=1 AND "+ sysTabela.getNomeCompostoClc() +".Processo_ID=@ProcessoID "+ OPTIONS +" \n");
      comandos.append("IF @@Error<>0 BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
      comandos.append("IF @@TRANCOUNT=0 RETURN -1 \n");
      // Clearing the flag means the next sync writes the process row only if something has set
      // Processo$ to 1 again.
      comandos.append("UPDATE "+ sysTabela.getNomeCompostoClc() +" WITH(ROWLOCK) SET Processo$=0 WHERE "+ sysTabela.getNomeCompostoClc() +".Processo_ID=@ProcessoID "+ OPTIONS +" \n");

      //Sicroniza as Tabelas Anexas
      for (SysTabelaCompilador sysTabelaAnexa : getSysTabelasAnexas(sysTabela)){
         // Attached tables that yield null are skipped.
         StringBuffer comandosSincronizaAnexo = getComandosSincronizaAnexos(sysTabelaAnexa);
         if (comandosSincronizaAnexo == null) continue;
         comandos.append(UtilString.indentStringBuffer(comandosSincronizaAnexo, 2));
      }

      // Runs last, after every origin table has added its rows to @IDs.
      StringBuffer comandosExcluiRegistrosMapeados = getComandosExcluiRegistrosMapeados();
      if (comandosExcluiRegistrosMapeados != null) comandos.append(comandosExcluiRegistrosMapeados);

      return comandos;
   }

   /**
    * Per attached table: insert keys that are new in Clc, synchronize its mappings, update rows
    * marked 1, reset the markers, recurse into child tables, delete permanent rows missing from
    * Clc, then exclude its mapped records. Parent rows exist before children are written, and
    * children are deleted before their parent rows.
    */
   private StringBuffer getComandosSincronizaAnexos(SysTabelaCompilador sysTabela){
      StringBuffer comandos = new StringBuffer();

      StringBuffer comandosSincronizaRegistrosIncluidos = getComandosSincronizaRegistrosIncluidos(sysTabela);
      if (comandosSincronizaRegistrosIncluidos != null) comandos.append(comandosSincronizaRegistrosIncluidos);

      StringBuffer comandosSincronizaMapeamentos = getComandosSincronizaMapeamentos(sysTabela);
      if (comandosSincronizaMapeamentos != null) comandos.append(comandosSincronizaMapeamentos);

      comandos.append(" \n");
      comandos.append("--Sincroniza registros alterados de "+ sysTabela +" \n");
      String comando = "";
      int i = 0;
      // Unlike Processos, an attached table has all of its non-execution, non-key fields copied
      // into the permanent table.
      for (SysCampoCompilador sysCampo: compCodigo.getSysCampoCompiladors(sysTabela)){
         if (sysCampo.isExecucao() || sysCampo.getNome().equals(sysTabela.getNomePriKey())) continue;
         if (i > 0) comando += ", \n";
         comando += "    "+ sysCampo.getNome() +"="+ sysTabela.getNomeCompostoClc() +"."+ sysCampo.getNome();
         i++;
      }
      // Rows inserted just before carry marker 1, set when they were created in Clc, so this
      // UPDATE fills their columns too.
      comandos.append("UPDATE "+ sysTabela.getNomeComposto() +" WITH(ROWLOCK) SET  \n");
      comandos.append(comando +" \n");
      comandos.append("  FROM "+ sysTabela.getNomeComposto() +" WITH(ROWLOCK)  \n");
      comandos.append("    INNER JOIN "+ sysTabela.getNomeCompostoClc() +" WITH(NOLOCK) ON "+ sysTabela.getNomeComposto() +"."+ sysTabela.getNomePriKey() +"="+ sysTabela.getNomeCompostoClc() +"."+ sysTabela.getNomePriKey() +" \n");
      comandos.append("  WHERE "+ sysTabela.getNomeCampoMarcador() +"=1 AND "+ sysTabela.getFiltroClcAll() +" "+ OPTIONS +" \n");
      comandos.append("IF @@Error<>0 BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END  \n");
      // Markers are reset only after the UPDATE, so a failure in between leaves them set.
      comandos.append("UPDATE "+ sysTabela.getNomeCompostoClc() +" WITH(ROWLOCK) SET "+ sysTabela.getNomeCampoMarcador() +"=0 WHERE "+ sysTabela.getFiltroClcAll() +" "+ OPTIONS +" \n");
      comandos.append("IF @@Error<>0 BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END  \n");

      for (SysTabelaCompilador sysTabelaAnexa : getSysTabelasAnexas(sysTabela)){
         comandos.append(UtilString.indentStringBuffer(getComandosSincronizaAnexos(sysTabelaAnexa), 2));
      }

      // The delete runs after the recursion, so child rows are already removed before their
      // parents.
      StringBuffer comandosSincronizaRegistrosExcluidos = getComandosSincronizaRegistrosExcluidos(sysTabela);
      if (comandosSincronizaRegistrosExcluidos != null) comandos.append(comandosSincronizaRegistrosExcluidos);

      //Mapeamentos separadamente
      StringBuffer comandosExcluiRegistrosMapeados = getComandosExcluiRegistrosMapeados(sysTabela);
      if (comandosExcluiRegistrosMapeados != null) comandos.append(comandosExcluiRegistrosMapeados);

      return comandos;
   }

   /**
    * Entry point for Processos as the origin table.
    */
   private StringBuffer getComandosSincronizaMapeamentos(){
      return getComandosSincronizaMapeamentos(getSysTabelaProcessos());
   }

   private StringBuffer getComandosSincronizaMapeamentos(SysTabelaCompilador sysTabela){
      StringBuffer comandos = new StringBuffer();

      // Returns an empty buffer, not null, when the table is the origin of no mapping group.
      TreeMap<SysTabelaCompilador, SysTabsMapGrupo> sysTabsMapsGrupoBySysTabelaDestino = compCodigo.sysTabsMapsGrupoBySysTabelaDestinoBySysTabelaOrigem.get(sysTabela);
      if (sysTabsMapsGrupoBySysTabelaDestino == null) return comandos;

      //Por cada mapeamento
      for (SysTabsMapGrupo sysTabsMapGrupo : sysTabsMapsGrupoBySysTabelaDestino.values()){
         // The group supplies the destination table; its maps come from the origin-to-destination
         // index.
         SysTabelaCompilador sysTabelaDestino = compCodigo.getSysTabelaCompilador(sysTabsMapGrupo.sysTabelaDestinoId);
         TreeMap<SysTabelaCompilador, TreeSet<SysTabsMap>> sysTabsMapsBySysTabelaDestino = compCodigo.sysTabsMapsBySysTabelaDestinoBySysTabelaOrigem.get(sysTabela);
         if (sysTabsMapsBySysTabelaDestino == null) continue;

         //Por cada mapeamento de destino
         TreeSet<SysTabsMap> sysTabsMaps = sysTabsMapsBySysTabelaDestino.get(sysTabelaDestino);
         // Extra text from the group, placed after the join.
         String fromAdicional = sysTabsMapGrupo.fromAdicional;

         comandos.append(" \n");
         comandos.append("--Seleção dos registros que devem ser excluídos no mapeamento "+ sysTabela +" -> "+ sysTabelaDestino +" \n");
         //Insere a seleção de registros a excluir por sysTabsMap
         for (SysTabsMap sysTabsMap : sysTabsMaps){
            // The link field on the origin table holds the destination record's key.
            int campoVinculoId = sysTabsMap.sysCampoVinculadoId;
            SysCampoCompilador sysCampoVinculo = compCodigo.getSysCampoCompilador(campoVinculoId);
            //Insere os registros a excluir
            comandos.append("INSERT INTO @IDs(TabsMapID, ID) --"+ sysCampoVinculo +" \n");
            comandos.append("  SELECT "+ sysTabsMap.tabsMapId +", "+ sysTabelaDestino.getNomePriKey() +" \n");
            comandos.append("    FROM "+ sysTabelaDestino.getSysTabelaNome() +" WITH(NOLOCK) \n");
            // A link value present in the permanent origin rows but absent from Clc means the Clc
            // row was removed or relinked. The destination id is then queued under this map id.
            comandos.append("    WHERE "+ sysTabelaDestino.getNomePriKey() +" IN(SELECT "+ sysTabela.getNomeComposto() +"."+ sysCampoVinculo.getNome() +" FROM "+ sysTabela.getNomeComposto()+ " WITH(NOLOCK) LEFT JOIN "+ sysTabela.getNomeCompostoClc() +" WITH(NOLOCK) ON "+ sysTabela.getNomeComposto()+"."+ sysCampoVinculo.getNome() +"="+ sysTabela.getNomeCompostoClc() +"."+ sysCampoVinculo.getNome() +" WHERE "+ sysTabela.getNomeCompostoClc() +"."+ sysCampoVinculo.getNome() +" IS NULL AND ("+ sysTabela.getFiltroTabelaAll() +")) "+ OPTIONS +" \n");
            comandos.append("IF @@Error<>0 BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
            comandos.append("IF @@TRANCOUNT=0 RETURN -1 \n");
         }

         //Insere a atualização dos registros vinculados
         comandos.append(" \n");
         comandos.append("--Atualização dos registros mapeados em "+ sysTabela +" -> "+ sysTabelaDestino +" \n");
         comandos.append("UPDATE "+ sysTabelaDestino.getSysTabelaNome() +" WITH(ROWLOCK) SET \n");
         int i = 0;
         // Destination fields without any mapping item produce no SET entry, so they keep their
         // values.
         for (SysCampoCompilador sysCampoDestino : compCodigo.getSysCampoCompiladors(sysTabelaDestino)) {
            if (sysCampoDestino.isExecucao() || sysCampoDestino.getNome().equals(sysTabelaDestino.getNomePriKey())) continue;
            String comando2 = "";
            for (SysTabsMapsItem sysTabsMapsItem : getSysTabsMapsItems(sysCampoDestino, sysTabela)) {
               SysCampoCompilador sysCampoVinculado = sysTabsMapsItem.getSysTabsMap().getSysCampoVinculado();
               comando2 += " WHEN "+ sysCampoVinculado.getNome() +" THEN "+ sysTabsMapsItem.regra;
            }
            if (!comando2.isEmpty()){
               // The CASE picks the rule by which link field matched the destination key.
               comando2 = "    "+ sysCampoDestino.getNome() +"="+ "CASE "+ sysTabelaDestino.getNomePriKey() + comando2 +" END";
               if (i > 0) comandos.append(", \n");
               comandos.append(comando2);
               i++;
            }
         }
         comandos.append(" \n");

         String comando = "";
         i = 0;
         for (SysTabsMap sysTabsMap : sysTabsMaps){
            SysCampoCompilador sysCampoVinculado = sysTabsMap.getSysCampoVinculado();
            if (i > 0) comando += " OR ";
            comando += sysTabelaDestino.getNomePriKey() +"="+ sysCampoVinculado.getNome();
            i++;
         }
         comandos.append("  FROM "+ sysTabelaDestino.getSysTabelaNome() +" WITH(ROWLOCK) INNER JOIN "+ sysTabela.getNomeCompostoClc() +" WITH(NOLOCK) ON "+ comando +" \n");
         // Indented by four spaces and inserted between the join and the WHERE clause.
         if (fromAdicional != null && !fromAdicional.isEmpty()) comandos.append(UtilString.indentString(fromAdicional, 4));
         // Only origin Clc rows marked as changed drive the update.
         comandos.append("  WHERE "+ sysTabela.getNomeCampoMarcador() +"=1 AND "+ sysTabela.getFiltroClcAll() +" "+ OPTIONS +" \n");
         comandos.append("IF @@Error<>0 BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
         comandos.append("IF @@TRANCOUNT=0 RETURN -1 \n");
      }
      return comandos;
   }

   /**
    * Entry point for Processos as the origin table.
    */
   private StringBuffer getComandosExcluiRegistrosMapeados() {
      return getComandosExcluiRegistrosMapeados(getSysTabelaProcessos());
   }

   private StringBuffer getComandosExcluiRegistrosMapeados(SysTabelaCompilador sysTabela) {
      StringBuffer comandos = new StringBuffer();

      TreeMap<SysTabelaCompilador, TreeSet<SysTabsMap>> sysTabsMapsBySysTabelaDestino = compCodigo.sysTabsMapsBySysTabelaDestinoBySysTabelaOrigem.get(sysTabela);
      if (sysTabsMapsBySysTabelaDestino == null) return comandos;
      // Iterates over a copy of the destination keys.
      TreeSet<SysTabelaCompilador> sysTabelaDestinos = new TreeSet<SysTabelaCompilador>(sysTabsMapsBySysTabelaDestino.keySet());
      for (SysTabelaCompilador sysTabelaDestino : sysTabelaDestinos){
         TreeSet<Integer> tabsMapIdsExcluir = new TreeSet<Integer>();
         StringBuffer comandosAux = new StringBuffer();
         for (SysTabsMap sysTabsMap : sysTabsMapsBySysTabelaDestino.get(sysTabelaDestino)){
            //Comando iniciado por "--" faz ignorar este sysTabsMap
            String comandoUpdateExclusao = sysTabsMap.comandoUpdateExclusao;
            if (comandoUpdateExclusao != null && comandoUpdateExclusao.startsWith("--")) continue;

            //Se sistema informa algum comando de inativação de registro deve ser apenas executado
            if (comandoUpdateExclusao != null && !comandoUpdateExclusao.isEmpty()){
               //Insere o update de inativação
               comandosAux.append("UPDATE "+ sysTabelaDestino.getSysTabelaNome() +" WITH(ROWLOCK) SET "+ comandoUpdateExclusao +" WHERE "+ sysTabelaDestino.getNomePriKey() +" IN(SELECT ID FROM @IDs WHERE TabsMapID="+ sysTabsMap.tabsMapId +") "+ OPTIONS +" \n");
               //Se algo falhou devolve um [BEGIN TRAN] e volta todo o processo anterior
               comandosAux.append("IF @@Error<>0 BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
               comandosAux.append("IF @@TRANCOUNT=0 RETURN -1 \n");
            }
            //Usará o comando de exclusão
            else {
               // All maps of one destination that delete records are merged into one DELETE with
               // an IN list from Conversion.toLista.
               tabsMapIdsExcluir.add(sysTabsMap.tabsMapId);
            }
         }

         if (comandosAux.length() > 0){
            comandos.append(" \n");
            comandos.append("--Inativação dos registros mapeados em "+ sysTabela +" -> "+ sysTabelaDestino +" \n");
            comandos.append(comandosAux);
         }

         if (!tabsMapIdsExcluir.isEmpty()){
            comandos.append(" \n");
            comandos.append("--Exclusão dos registros mapeados em "+ sysTabela +" -> "+ sysTabelaDestino +" \n");
            //Insere o delete de exclusão
            comandos.append("DELETE FROM "+ sysTabelaDestino.getSysTabelaNome() +" WITH(REPEATABLEREAD) WHERE "+ sysTabelaDestino.getNomePriKey() +" IN(SELECT ISNULL(ID,0) FROM @IDs WHERE TabsMapID IN("+ Conversion.toLista(tabsMapIdsExcluir) +")) \n");
            //Se algo falhou devolve um [BEGIN TRAN] e volta todo o processo anterior
            comandos.append("IF @@Error<>0 BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
            // Stops if a nested call has already rolled back the transaction.
            comandos.append("IF @@TRANCOUNT=0 RETURN -1 \n");
         }
      }
      return comandos;
   }

   /**
    * Inserts only the key, with IDENTITY_INSERT ON, so the permanent row gets the same id as the
    * Clc row. Only keys in the table's filtered permanent rows are excluded. The later marker
    * UPDATE fills the other columns.
    */
   private StringBuffer getComandosSincronizaRegistrosIncluidos(SysTabelaCompilador sysTabela){
      StringBuffer comandos = new StringBuffer();

      comandos.append(" \n");
      comandos.append("--Sincroniza registros inseridos de "+ sysTabela +" \n");
      comandos.append("SET IDENTITY_INSERT "+ sysTabela.getNomeComposto() +" ON \n");
      comandos.append("INSERT INTO "+ sysTabela.getNomeComposto() +" WITH(SERIALIZABLE) ("+ sysTabela.getNomePriKey() +") \n");
      comandos.append("  SELECT "+ sysTabela.getNomePriKey() +" \n");
      comandos.append("    FROM "+ sysTabela.getNomeCompostoClc() +" WITH(NOLOCK) \n");
      comandos.append("    WHERE "+ sysTabela.getFiltroClcAll() +" \n");
      comandos.append("      AND "+ sysTabela.getNomePriKey() +" NOT IN(SELECT "+ sysTabela.getNomePriKey() +" FROM "+ sysTabela.getNomeComposto() +" WITH(NOLOCK) WHERE "+ sysTabela.getFiltroTabelaAll()  +") "+ OPTIONS +" \n");
      comandos.append("IF @@Error<>0 BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
      comandos.append("SET IDENTITY_INSERT "+ sysTabela.getNomeComposto() +" OFF \n");

      return comandos;
   }

   /**
    * Deletes filtered permanent rows whose key no longer exists among the filtered Clc rows.
    */
   private StringBuffer getComandosSincronizaRegistrosExcluidos(SysTabelaCompilador sysTabela){
      StringBuffer comandos = new StringBuffer();

      comandos.append(" \n");
      comandos.append("--Sincroniza registro excluído de "+ sysTabela +" \n");
      comandos.append("DELETE FROM "+ sysTabela.getNomeComposto() +" WITH(REPEATABLEREAD) \n");
      comandos.append("  WHERE "+ sysTabela.getFiltroTabelaAll() +" \n");
      comandos.append("    AND "+ sysTabela.getNomePriKey() +" NOT IN(SELECT "+ sysTabela.getNomePriKey() +" FROM "+ sysTabela.getNomeCompostoClc() +" WITH(NOLOCK) WHERE "+ sysTabela.getFiltroClcAll() +") "+ OPTIONS +" \n");
      comandos.append("IF @@Error<>0 BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
      comandos.append("IF @@TRANCOUNT=0 RETURN -1 \n");

      return comandos;
   }

   private StringBuffer getComandosExcluiProcesso() {
      StringBuffer comandos = new StringBuffer();
      SysTabelaCompilador sysTabela = getSysTabelaProcessos();

      //Inclui os comandos de exclusão das tabelas anexas
      for (SysTabelaCompilador sysTabelaAnexa : getSysTabelasAnexas(sysTabela)){
         // Each fragment carries its own guard on the table's variable.
         comandos.append(getComandosExcluiRegistroTabelaAnexa(sysTabelaAnexa));
      }

      comandos.append(" \n");
      comandos.append("--Exclusão do processo e seus anexos permanentes \n");
      comandos.append("IF @ProcessoID <> 0 \n");
      //Só exclui o processo quando nenhuma variável de tabela anexa foi informada
      for (SysTabelaCompilador sysTabelaAnexa : getSysTabelasAnexas(getSysTabelaProcessos())){
         // Each attached variable adds an AND term to the IF begun above.
         comandos.append(" AND "+ sysTabelaAnexa.getNomeVariavelID() +" IS NULL \n");
      }
      comandos.append(" \n");
      comandos.append("  BEGIN \n");

      // Evaluated against the process's Clc row. An explicit @UsuarioID of 0 bypasses it.
      String deletabilidade = sysTabela.deletabilidade;
      if (deletabilidade != null && !deletabilidade.isEmpty()){
         comandos.append("  IF NOT(@UsuarioID IS NOT NULL AND @UsuarioID=0) AND \n");
         comandos.append("     NOT EXISTS(SELECT * FROM "+ sysTabela.getNomeCompostoClc() +" WITH(NOLOCK) WHERE Processo_ID=@ProcessoID AND ("+ deletabilidade +")) \n");
         comandos.append("    BEGIN RAISERROR(50926, -1, 1, '"+ sysTabela +"', @ProcessoID) IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
      }

      comandos.append("  IF @@Error<>0 BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");

      comandos.append("  SET @Erro=NULL \n");
      // A nested sync in mode 'S' runs before the rows are deleted, so the permanent tables first
      // receive the Clc state. It runs inside this transaction, so its errors take the nested
      // COMMIT path.
      comandos.append("  EXEC @Erro=dbo.GetSet"+ getExtensao() +" @ProcessoID, 'S', @UsuarioID \n");
      comandos.append("  IF @Erro<>0 OR @Erro IS NULL BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
      if (getSysConexao().existeTabelaFasesMovimentos()){
         comandos.append("  INSERT INTO CFOPsFasesMovimentos(CFMDataMovimento, CFMTempo, CFMProcessoID, CFMFaseOrigemID, CFMFaseDestinoID, CFMOperadorID) \n");
         comandos.append("    SELECT TOP 1 GETDATE(), DATEDIFF(SECOND, CFMDataMovimento, GETDATE()), @ProcessoID, @CFOPsFaseOldID, NULL, @OperadorID \n");
         // Orders ascending, so CFMTempo counts the seconds since the process's earliest movement.
         // The destination phase is NULL to mark the exclusion.
         comandos.append("      FROM CFOPsFasesMovimentos WHERE CFMProcessoID=@ProcessoID ORDER BY CFMDataMovimento ASC \n");}
      else {
         comandos.append("  INSERT INTO Mensagems WITH(SERIALIZABLE)(MensCriadorID, MensDataCriacao, MensProcessoID, Mensagem) \n");
         comandos.append("    VALUES(1, GETDATE(), NULL, FORMATMESSAGE(50913, @Usuario)+CHAR(13)+CHAR(10)+ FORMATMESSAGE(50906, @ProcessoID)) \n");}
      // The message destinations are deleted before their messages.
      comandos.append("  DELETE FROM MensDestinos WITH(REPEATABLEREAD) \n");
      comandos.append("    WHERE MSDMensagemID IN (SELECT Mensagem_ID FROM Mensagems WHERE MensProcessoID=@ProcessoID) \n");
      comandos.append("  DELETE FROM Mensagems WITH(REPEATABLEREAD) WHERE MensProcessoID=@ProcessoID \n");
      comandos.append("  DELETE FROM ChProcessos WITH(REPEATABLEREAD) WHERE ProcessoID=@ProcessoID \n");
      comandos.append("  IF @@Error<>0 BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");

      //Registra nos Logs os valores dos campos logados antes da exclusão
      for (SysCampoCompilador sysCampo: compCodigo.getSysCampoCompiladors(sysTabela)){
         // Before deletion, one 'E' log row is written for each logged field, holding its last
         // value.
         if (!sysCampo.isLogged) continue;
         comandos.append("  INSERT INTO Logs(LTime, LUsID, LTabelaID, LType, LRegID, LCampoID, LValor) \n");
         comandos.append("    SELECT GETDATE(), dbo.GetCurrentUserID(), "+ sysTabela.getSysTabelaId() +", 'E', @ProcessoID, "+ sysCampo.getCampoId() +", "+ sysCampo.getNome() +" \n");
         comandos.append("      FROM "+ sysTabela.getNomeCompostoClc() +" WITH(NOLOCK) WHERE "+ sysTabela.getFiltroClc() +" "+ OPTIONS +" \n");
      }

      //Limpa os campos de vínculo dos mapeamentos
      TreeMap<SysTabelaCompilador, TreeSet<SysTabsMap>> sysTabsMapsBySysTabelaDestino = compCodigo.sysTabsMapsBySysTabelaDestinoBySysTabelaOrigem.get(sysTabela);
      // For each map of Processos, sets its status field, or its link field when it has no status
      // field, to NULL on the Clc row before that row is deleted.
      if (sysTabsMapsBySysTabelaDestino != null){
         for (TreeSet<SysTabsMap> sysTabsMaps: sysTabsMapsBySysTabelaDestino.values()){
            for (SysTabsMap sysTabsMap : sysTabsMaps){
               SysCampoCompilador sysCampoStatus = sysTabsMap.getSysCampoStatus();
               if (sysCampoStatus == null){
                  sysCampoStatus = sysTabsMap.getSysCampoVinculado();
               }
               comandos.append("  UPDATE "+ sysTabela.getNomeCompostoClc() +" WITH(ROWLOCK) SET "+ sysCampoStatus.getNome() +"=NULL WHERE Processo_ID=@ProcessoID "+ OPTIONS +" \n");
            }
         }
      }

      // Deletes in the order Clc row, per-type row (only when the table has one), then Processos.
      comandos.append("  DELETE FROM "+ sysTabela.getNomeCompostoClc() +" WITH(REPEATABLEREAD) WHERE Processo_ID=@ProcessoID "+ OPTIONS +" \n");
      if (sysTabela.hasLocais){
         comandos.append("  DELETE FROM "+ sysTabela.getNomeComposto() +" WITH(REPEATABLEREAD) WHERE ProcessoID=@ProcessoID "+ OPTIONS +" \n");
         comandos.append("  IF @@Error<>0 BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
      }
      comandos.append("  DELETE FROM Processos WITH(REPEATABLEREAD) WHERE Processo_ID=@ProcessoID \n");
      comandos.append("  IF @@Error<>0 BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
      // Clearing @ProcessoID makes the later mode blocks, which require it, skip this call.
      comandos.append("  SET @ProcessoID=NULL \n");
      comandos.append("  END \n");
      return comandos;
   }

   /**
    * Children are handled first. The section runs when the table's variable is non-zero or NULL
    * and every child variable is NULL. NULL acts on all filtered Clc rows; a non-zero id acts on
    * that one row, followed by Calc<ext> in mode 'R'. For example, a variable of 15 checks, logs
    * and deletes only row 15, then recalculates.
    */
   private StringBuffer getComandosExcluiRegistroTabelaAnexa(SysTabelaCompilador sysTabela){
      StringBuffer comandos = new StringBuffer();

      //Exclui antes os registros das tabelas anexas desta tabela
      for (SysTabelaCompilador sysTabelaAnexa : getSysTabelasAnexas(sysTabela)){
         comandos.append(getComandosExcluiRegistroTabelaAnexa(sysTabelaAnexa));
      }

      comandos.append(" \n");
      comandos.append("--Exclusão de registros Clc de "+ sysTabela +" \n");

      // The default 0 from the header skips this table.
      comandos.append("IF ("+ sysTabela.getNomeVariavelID() +"<>0 OR "+ sysTabela.getNomeVariavelID() +" IS NULL) \n");
      for (SysTabelaCompilador sysTabelaAnexa : getSysTabelasAnexas(sysTabela)){
         comandos.append("    AND "+ sysTabelaAnexa.getNomeVariavelID() +" IS NULL \n");
      }
      comandos.append("  BEGIN  \n");

      if (sysTabela.deletabilidade != null && !sysTabela.deletabilidade.isEmpty()){
         //Coloca em um id só o conjunto de regras para deletabilidade
         comandos.append("  SET @ID=NULL  \n");
         // @ID receives the key of a row that fails the deletability rule. Any such row aborts
         // with an error, unless @UsuarioID is 0.
         comandos.append("  IF "+ sysTabela.getNomeVariavelID() +" IS NOT NULL \n");
         comandos.append("    SELECT @ID="+ sysTabela.getNomePriKey() +" FROM "+ sysTabela.getFromClc() +" \n");
         comandos.append("      WHERE "+ sysTabela.getFiltroClc() +" AND "+ sysTabela.getNomePriKey() +"="+ sysTabela.getNomeVariavelID() +" \n");
         comandos.append("        AND NOT("+ sysTabela.deletabilidade +") "+ OPTIONS +" \n");

         comandos.append("  ELSE  \n");
         comandos.append("    SELECT @ID="+ sysTabela.getNomePriKey() +" FROM "+ sysTabela.getFromClc() +" \n");
         comandos.append("      WHERE "+ sysTabela.getFiltroClc() +"  \n");
         comandos.append("        AND NOT("+ sysTabela.deletabilidade +") "+ OPTIONS +" \n");

         // The error carries the table name and the offending id.
         comandos.append("  IF NOT(@UsuarioID IS NOT NULL AND @UsuarioID=0) AND @ID IS NOT NULL  \n");
         comandos.append("    BEGIN RAISERROR(50926, -1, 1, '"+ sysTabela +"', @ID) IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
      }
      // The logged values are recorded before the delete that follows.
      for (SysCampoCompilador sysCampo: compCodigo.getSysCampoCompiladors(sysTabela)){
         if (!sysCampo.isLogged) continue;
         comandos.append("  IF "+ sysTabela.getNomeVariavelID() +" IS NOT NULL  \n");
         comandos.append("    INSERT INTO Logs(LTime, LUsID, LTabelaID, LType, LRegID, LCampoID, LValor)  \n");
         comandos.append("      SELECT GETDATE(), dbo.GetCurrentUserID(), "+ sysTabela.getSysTabelaId() +", 'E', "+ sysTabela.getNomeVariavelID() +", "+ sysCampo.getCampoId() +", "+ sysCampo.getNome() +" \n");
         comandos.append("        FROM "+ sysTabela.getNomeCompostoClc() +" WITH(NOLOCK) WHERE "+ sysTabela.getFiltroClc() +" AND "+ sysTabela.getNomePriKey() +"="+ sysTabela.getNomeVariavelID() +" "+ OPTIONS +" \n");
         comandos.append("  ELSE  \n");
         comandos.append("    INSERT INTO Logs(LTime, LUsID, LTabelaID, LType, LRegID, LCampoID, LValor)  \n");
         comandos.append("      SELECT GETDATE(), dbo.GetCurrentUserID(), "+ sysTabela.getSysTabelaId() +", 'E', "+ sysTabela.getNomePriKey() +", "+ sysCampo.getCampoId() +", "+ sysCampo.getNome() +" \n");
         comandos.append("        FROM "+ sysTabela.getNomeCompostoClc() +" WITH(NOLOCK) WHERE "+ sysTabela.getFiltroClc() +" "+ OPTIONS +" \n");
      }

      //Exclui o registro do Clc e se existe chama o Calc para que execute as atualizações necessárias
      comandos.append("  IF "+ sysTabela.getNomeVariavelID() +" IS NULL  \n");
      // Deleting all filtered rows does not trigger a Calc call; only the single-row branch does.
      comandos.append("    DELETE FROM "+ sysTabela.getNomeCompostoClc() +" WITH(REPEATABLEREAD) WHERE "+ sysTabela.getFiltroClc() +" "+ OPTIONS +" \n");
      comandos.append("  ELSE IF "+ sysTabela.getNomeVariavelID() +"<>0  \n");
      comandos.append("    BEGIN  \n");
      comandos.append("    DELETE FROM "+ sysTabela.getNomeCompostoClc() +" WITH(REPEATABLEREAD) WHERE "+ sysTabela.getFiltroClc() +" AND "+ sysTabela.getNomePriKey() +"="+ sysTabela.getNomeVariavelID() +" "+ OPTIONS +" \n");
      comandos.append("    SET @Erro=NULL  \n");
      // The recalculation runs inside the transaction, so its failure rolls back or unwinds the
      // nesting.
      comandos.append("    EXEC @Erro=dbo.Calc"+ getExtensao() +" @ProcessoID, "+ sysTabela.chavePrimariaId +", 'R', "+ sysTabela.getParametrosClc() +" \n");
      comandos.append("    IF @Erro<>0 OR @Erro IS NULL BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END  \n");
      comandos.append("    --SET "+ sysTabela.getNomeVariavelID() +"=NULL  \n");
      comandos.append("    END  \n");
      comandos.append("  END  \n");
      return comandos;
   }

   /**
    * Deletes Clc rows from the deepest attached tables upward and deletes the Processos Clc row
    * last. Each attached variable is reset to NULL along the way.
    */
   private StringBuffer getComandosDescarregaProcesso(){
      SysTabelaCompilador sysTabela = getSysTabelaProcessos();
      StringBuffer comandos = new StringBuffer();

      for (SysTabelaCompilador sysTabelaAnexa : getSysTabelasAnexas(sysTabela)){
         comandos.append(getComandosDescarregaAnexo(sysTabelaAnexa));
      }

      comandos.append(" \n");
      comandos.append("--Descarga da Tabela "+ sysTabela +" \n");
      comandos.append("DELETE FROM "+ sysTabela.getNomeCompostoClc() +" WITH(REPEATABLEREAD) WHERE Processo_ID=@ProcessoID "+ OPTIONS +" \n");

      return comandos;
   }

   private StringBuffer getComandosDescarregaAnexo(SysTabelaCompilador sysTabela){
      StringBuffer comandos = new StringBuffer();

      for (SysTabelaCompilador sysTabelaAnexa : getSysTabelasAnexas(sysTabela)){
         comandos.append(getComandosDescarregaAnexo(sysTabelaAnexa));
      }

      comandos.append(" \n");
      comandos.append("--Descarga da Tabela "+ sysTabela +" \n");
      // Removes every filtered Clc row of the table, which is more than just the currently
      // selected id.
      comandos.append("DELETE FROM "+ sysTabela.getNomeCompostoClc() +" WITH(REPEATABLEREAD) WHERE "+ sysTabela.getFiltroClcAll() +" "+ OPTIONS +" \n");
      // NULL means no attached record is selected, which is the state the later insert and exclude
      // code tests for.
      comandos.append("SET "+ sysTabela.getNomeVariavelID() + "=NULL \n");

      return comandos;
   }

   /**
    * Generates the insertion sections. The first creates the process when the Processos variable
    * is NULL; then one section per attached table follows, depth-first. Each section ends with
    * GOTO FinalInsert, so only the first applicable one runs in a call.
    */
   private StringBuffer getComandosInsereProcesso(){
      SysTabelaCompilador sysTabela = getSysTabelaProcessos();
      StringBuffer comandos = new StringBuffer();

      comandos.append(" \n");
      comandos.append("--Comandos de Inserção de um novo registro em "+  sysTabela +" \n");
      comandos.append("IF "+ sysTabela.getNomeVariavelID() +" IS NULL \n");
      comandos.append("  BEGIN \n");

      // Evaluated as a bare predicate, with no table in scope. A false result raises the error and
      // unwinds the transaction.
      if (sysTabela.insertabilidade != null && !sysTabela.insertabilidade.isEmpty()){
         comandos.append("  IF NOT ("+ sysTabela.insertabilidade +") \n");
         comandos.append("    BEGIN RAISERROR(50925, -1, 1, '"+ sysTabela +"') IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
      }

      // The new process starts in @CFOPsFaseOldID, which holds the type's initial phase because
      // @ProcessoID was NULL during initialization.
      comandos.append("  INSERT INTO Processos WITH(SERIALIZABLE)(ProcCFOPsFaseID, OperadorID) \n");
      comandos.append("    VALUES(@CFOPsFaseOldID, @OperadorID) \n");
      // SCOPE_IDENTITY returns the id generated by this insert, and the OUTPUT parameter hands it
      // back to the caller.
      comandos.append("  SET @ProcessoID=SCOPE_IDENTITY() \n");
      comandos.append("  UPDATE Processos WITH(ROWLOCK) SET UsBloqID=@CUsuarioID WHERE Processo_ID=@ProcessoID \n");

      // Tables with a per-type part need their row created alongside Processos.
      if (sysTabela.hasLocais){
         comandos.append("  INSERT INTO "+ sysTabela.getNomeComposto() +" WITH(SERIALIZABLE)(ProcessoID) VALUES(@ProcessoID) \n");
      }
      // The Clc row is created directly, so the new process is already loaded and locked to the
      // caller.
      comandos.append("  INSERT INTO "+ sysTabela.getNomeCompostoClc() +" WITH(SERIALIZABLE)(Processo_ID, ProcCFOPsFaseID, OperadorID) VALUES(@ProcessoID, @CFOPsFaseOldID, @OperadorID) \n");
      comandos.append("  IF @@TRANCOUNT=0 RETURN -1 \n");
      comandos.append("  INSERT INTO Logs(LTime, LUsID, LTabelaID, LType, LRegID, LCampoID, LValor) \n");
      // @Modo ('I' or 'J') is written as the log type, recording whether the automatic calculation
      // ran.
      comandos.append("    VALUES(GETDATE(), dbo.GetCurrentUserID(), "+ sysTabela.getSysTabelaId() +", @Modo, @ProcessoID, NULL, NULL) \n");
      comandos.append("  IF @Modo='I' \n");
      comandos.append("    BEGIN \n");
      comandos.append("    SET @Erro=NULL \n");
      comandos.append("    EXEC @Erro=dbo.Calc"+ getExtensao() +" @ProcessoID, "+ sysTabela.chavePrimariaId +", 'R' \n");
      comandos.append("    IF @Erro<>0 OR @Erro IS NULL BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
      comandos.append("    END \n");
      // A nested sync in mode 'S' writes the new Clc row into the permanent tables within the same
      // transaction.
      comandos.append("  SET @Erro=NULL \n");
      comandos.append("  EXEC @Erro=dbo.GetSet"+ getExtensao() +" @ProcessoID, 'S', @UsuarioID \n");
      comandos.append("  IF @Erro<>0 OR @Erro IS NULL BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
      // The first movement has no origin phase and a duration of 0.
      if (getSysConexao().existeTabelaFasesMovimentos()){
         comandos.append("  INSERT INTO CFOPsFasesMovimentos(CFMDataMovimento, CFMTempo, CFMProcessoID, CFMFaseOrigemID, CFMFaseDestinoID, CFMOperadorID) \n");
         comandos.append("    SELECT GETDATE(), 0, @ProcessoID, NULL, @CFOPsFaseOldID, dbo.GetCurrentUserID() \n");}
      else {
         comandos.append("  INSERT INTO Mensagems WITH(SERIALIZABLE)(MensCriadorID, MensDataCriacao, MensProcessoID, Mensagem) \n");
         comandos.append("    VALUES(1, GETDATE(), @ProcessoID, \n");
         comandos.append("           FORMATMESSAGE(50913, @Usuario)+CHAR(13)+CHAR(10)+ \n");
         comandos.append("           FORMATMESSAGE(50901, @ProcessoID)) \n");}
      comandos.append("  GOTO FinalInsert \n");
      comandos.append("  END \n");
      comandos.append(" \n");

      for (SysTabelaCompilador sysTabelaAnexa : getSysTabelasAnexas(sysTabela)){
         comandos.append(getComandosInsereAnexo(sysTabelaAnexa));
      }
      return comandos;
   }

   /**
    * Inserts a Clc row with marker 1, linked to the parent through the parent's variable, and
    * stores the new id in the table's own variable. The marker makes the next 'S' sync create the
    * permanent row. Only the first table whose variable is NULL gets a row, because of the GOTO.
    */
   private StringBuffer getComandosInsereAnexo(SysTabelaCompilador sysTabela){
      StringBuffer comandos = new StringBuffer();

      comandos.append("--Comandos de Inserção de um novo registro em "+  sysTabela +" \n");
      comandos.append("IF "+ sysTabela.getNomeVariavelID() +" IS NULL \n");
      comandos.append("  BEGIN \n");

      // The rule is checked against the parent's Clc row selected by the parent's variable. An
      // explicit @UsuarioID of 0 bypasses it.
      if (sysTabela.insertabilidade != null && !sysTabela.insertabilidade.isEmpty()){
         SysTabelaCompilador sysTabelaPai = sysTabela.getSysTabelaPai();
         comandos.append("  IF NOT(@UsuarioID IS NOT NULL AND @UsuarioID=0) AND \n");
         comandos.append("     NOT EXISTS(SELECT * FROM "+ sysTabelaPai.getFromClc() +" WHERE "+ sysTabelaPai.getNomePriKey() +"="+ sysTabelaPai.getNomeVariavelID() +" AND ("+ sysTabela.insertabilidade +")) \n");
         comandos.append("    BEGIN RAISERROR(50925, -1, 1, '"+ sysTabela +"') IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
      }

      comandos.append("  INSERT INTO "+ sysTabela.getNomeCompostoClc() +" WITH(SERIALIZABLE)("+ sysTabela.getNomeCampoMarcador() +", "+ sysTabela.getSysCampoLigacao().getNome() +") \n");
      comandos.append("    VALUES(1, "+ sysTabela.getSysTabelaPai().getNomeVariavelID() +") \n");
      comandos.append("  SET "+ sysTabela.getNomeVariavelID() +"=SCOPE_IDENTITY() \n");
      comandos.append("  IF @@TRANCOUNT=0 RETURN -1 \n");
      comandos.append("  INSERT INTO Logs(LTime, LUsID, LTabelaID, LType, LRegID, LCampoID, LValor) \n");
      // The log row records the new id, the primary key field id and the parent id as its value.
      comandos.append("    VALUES(GETDATE(), dbo.GetCurrentUserID(), "+ sysTabela.getSysTabelaId() +", @Modo, "+ sysTabela.getNomeVariavelID() +", "+ sysTabela.chavePrimariaId +", "+ sysTabela.getSysTabelaPai().getNomeVariavelID() +") \n");
      comandos.append("  IF @Modo='I' \n");
      comandos.append("    BEGIN \n");
      comandos.append("    SET @Erro=NULL \n");
      comandos.append("    EXEC @Erro=dbo.Calc"+ getExtensao() +" @ProcessoID, "+ sysTabela.chavePrimariaId +", 'R', "+ sysTabela.getParametrosClc() +" \n");
      comandos.append("    IF @Erro<>0 OR @Erro IS NULL BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END \n");
      comandos.append("    END \n");

      comandos.append("  GOTO FinalInsert \n");
      comandos.append("  END \n");
      comandos.append(" \n");

      for (SysTabelaCompilador sysTabelaAnexa : getSysTabelasAnexas(sysTabela)){
         comandos.append(getComandosInsereAnexo(sysTabelaAnexa));
      }

      return comandos;
   }

   /**
    * Copies the process into its Clc table with Processo$ set to 0. Global fields come from
    * Processos (alias P) and the others from the per-type table (alias PX). For example, global
    * Descricao and local Valor give INSERT (Processo$, Descricao, Valor) SELECT 0, P.Descricao,
    * PX.Valor. NOT EXISTS prevents a second copy. Attached tables are loaded afterwards.
    */
   private StringBuffer getComandosCargaProcesso(){
      SysTabelaCompilador sysTabela = getSysTabelaProcessos();
      StringBuffer comandos = new StringBuffer();
      comandos.append(" \n");

      String comandoInsert = "Processo$";
      String comandoSelect = "0";
      for (SysCampoCompilador sysCampo : compCodigo.getSysCampoCompiladors(sysTabela)){
         // Execution fields and the lock column are not loaded; the lock is set separately after
         // the load.
         if (sysCampo.isExecucao() || sysCampo.getNome().equals("UsBloqID")) continue;
         comandoInsert += ", "+ sysCampo.getNome();

         if (sysCampo.isGlobal) comandoSelect += ", P."+ sysCampo.getNome();
         else comandoSelect += ", PX."+ sysCampo.getNome();
      }

      comandos.append("INSERT INTO "+ sysTabela.getNomeCompostoClc() +" WITH(SERIALIZABLE)("+ comandoInsert +") \n");
      comandos.append("  SELECT "+ comandoSelect);
      comandos.append("    FROM Processos P WITH(ROWLOCK) \n");
      // PX is joined only when the table has a per-type part.
      if (sysTabela.hasLocais) comandos.append("      INNER JOIN "+ sysTabela.getNomeComposto() +" PX ON P.Processo_ID=PX.ProcessoID \n");
      comandos.append("    WHERE Processo_ID=@ProcessoID \n");
      comandos.append("      AND NOT EXISTS (SELECT * FROM "+ sysTabela.getNomeCompostoClc() +" WITH(NOLOCK) WHERE Processo_ID=@ProcessoID) "+ OPTIONS +" \n");
      for (SysTabelaCompilador sysTabelaAnexa : getSysTabelasAnexas(sysTabela)){
         comandos.append(getComandosCargaAnexo(sysTabelaAnexa));
      }
      return comandos;
   }

   /**
    * Copies the table's filtered permanent rows, keys included, into Clc with marker 0.
    * IDENTITY_INSERT lets the keys match, which the later sync relies on when it joins by primary
    * key. Child tables are loaded after their parents.
    */
   private StringBuffer getComandosCargaAnexo(SysTabelaCompilador sysTabela){
      StringBuffer comandos = new StringBuffer();

      comandos.append(" \n");
      comandos.append("--Comandos de Carga da tabela "+ sysTabela +" \n");
      // The marker column leads the column list, and the literal 0 leads the value list.
      String comandoInsert = sysTabela.getNomeCampoMarcador();
      String comandoSelect = "0";
      for (SysCampoCompilador sysCampo : compCodigo.getSysCampoCompiladors(sysTabela)){
         if (sysCampo.isExecucao()) continue;
         comandoInsert += ", "+ sysCampo.getNome();
         comandoSelect += ", "+ sysCampo.getNome();
      }
      comandos.append("SET IDENTITY_INSERT "+ sysTabela.getNomeCompostoClc() +" ON \n");
      comandos.append("INSERT INTO "+ sysTabela.getNomeCompostoClc() +" WITH(SERIALIZABLE) ("+ comandoInsert +")  \n");
      comandos.append("  SELECT "+ comandoSelect);
      comandos.append("    FROM "+  sysTabela.getNomeComposto() +" WITH(NOLOCK)  \n");
      comandos.append("    WHERE "+ sysTabela.getFiltroTabela() +" "+ OPTIONS +" \n");
      comandos.append("SET IDENTITY_INSERT "+ sysTabela.getNomeCompostoClc() +" OFF  \n");

      for (SysTabelaCompilador sysTabelaAnexa : getSysTabelasAnexas(sysTabela)){
         StringBuffer comandosCargaAnexo = getComandosCargaAnexo(sysTabelaAnexa);
         if (comandosCargaAnexo != null) comandos.append(getComandosCargaAnexo(sysTabelaAnexa));
      }
      return comandos;
   }

   /**
    * Sends to the listener when one is set, otherwise prints to standard output.
    */
   private void sendMensagem(String mensagem){
     if (logEventListener == null) System.out.println(mensagem);
     else {
        //Evento
        LogEvent logEvent = new LogEvent(this, mensagem);
        logEventListener.messageSent(logEvent);
     }
   }


   //###################################
   // Métodos de Teste
   //###################################

   private static void testeCompGetSet(){
      CompGetSet compGetSet = new CompGetSet(null, 6);
      compGetSet.compila();
      System.out.print(compGetSet.getCodigoGetSet());
   }

   /**
    * Error carrying an optional field, message and parser token. compila() reports it through
    * toString.
    */
   class CompGetSetException extends Exception {
   private static final long serialVersionUID = 1L;

   SysCampoCompilador sysCampo;
   String mensagem;
   Token token;

   CompGetSetException(SysCampoCompilador sysCampo, String mensagem, Token token){
      this.sysCampo = sysCampo;
      this.mensagem = mensagem;
      this.token = token;
   }

   @Override
   public String toString(){
      if (sysCampo != null && token != null && mensagem != null) return "ERRO EM ["+ sysCampo +", "+ token.beginLine +","+ token.beginColumn +" | "+ token.image +" ] "+ mensagem;
      else if (sysCampo != null && mensagem != null) return "ERRO EM ["+ sysCampo +" ] "+ mensagem;
      else if (token != null && mensagem != null) return "ERRO EM ["+ token.beginLine +","+ token.beginColumn +" | "+ token.image +" ] "+ mensagem;
      else if (sysCampo != null && token != null) return "ERRO EM ["+ sysCampo +", "+ token.beginLine +","+ token.beginColumn +" | "+ token.image +" ]";
      else if (sysCampo != null) return "ERRO EM ["+ sysCampo +"]";
      else if (token != null) return "ERRO EM ["+ token.beginLine +","+ token.beginColumn +" | "+ token.image +" ]";
      else if (mensagem != null) return "ERRO: "+ mensagem;
      return "ERRO INDEFINIDO";
   }
}


}
