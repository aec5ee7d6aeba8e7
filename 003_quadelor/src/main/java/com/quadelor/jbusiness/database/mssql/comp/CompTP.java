/*
 * Turns one stored query definition (a CFOPsTPs row plus its ordered CFOPsTPsCampos column rules)
 * into the text of a T-SQL CREATE PROCEDURE, then installs it in the database. setCfopsTpId loads
 * the linked field, its referenced table and that table's primary key; compila builds the
 * procedure header, then expands every column rule token by token through getRegraExpandida and
 * valorSubstituto, which recurse into system field rules and other column rules. Each system field
 * met during expansion is added to sysCamposUsados, and getClausulaFrom later turns that set into
 * a base table plus LEFT JOINs ordered by their dependencies. Problems are collected in erros
 * instead of being thrown; salva refuses to run while any exist, so compila must be called before
 * salva or getCodigoTP.
 */
package com.quadelor.jbusiness.database.mssql.comp;

import com.quadelor.jbusiness.database.Common;
import com.quadelor.jbusiness.database.CompCodigo;
import com.quadelor.jbusiness.database.Sql;
import com.quadelor.jbusiness.database.SysCampoCompilador;
import com.quadelor.jbusiness.database.SysTabelaCompilador;
import com.quadelor.jbusiness.database.TokenManager;
import com.quadelor.jbusiness.database.mssql.comp.parser.Token;
import com.quadelor.jbusiness.gui.JOptionPane;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.uteis.LogEvent;
import com.quadelor.jbusiness.uteis.LogEventListener;
import com.quadelor.jbusiness.uteis.Nulls;
import com.quadelor.jbusiness.uteis.UtilString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * One instance compiles one query id at a time; all maps, sets and stacks below are shared by the
 * mutually recursive expansion methods and are only valid between a compila call and the next
 * setCfopsTpId.
 */
public class CompTP {

    private int cfopsTpId;
    private String cfopsTp;
    private SysCampoCompilador sysCampoVinculado;
    private SysTabelaCompilador sysTabelaVinculada;
    private SysCampoCompilador sysCampoBase;
    /**
     * When true the generated header carries WITH ENCRYPTION; callers switch it off through
     * setEncrypt before compila.
     */
    private boolean encrypt = true;    
    /**
     * Table names listed in CTPTabelas; a listed table gets its own procedure parameter and is
     * joined on it instead of on a derived reference rule.
     */
    private final ArrayList<String> tTabelas = new ArrayList<String>();    
    /**
     * Cache for getSysTabela so that the same cfop id and table name always yield the same
     * SysTabelaCompilador instance across the FROM-building sets and maps.
     */
    private final HashSet<SysTabelaCompilador> sysTabelas = new HashSet<SysTabelaCompilador>();
    private int leitoresId;        
    /**
     * Every system field referenced by some expansion; it decides which tables appear in the FROM
     * clause and is seeded with the base primary key field.
     */
    private final HashSet<SysCampoCompilador> sysCamposUsados = new HashSet<SysCampoCompilador>();
    /**
     * System fields whose stored rule is being expanded right now; a field found here again is a
     * recursive reference.
     */
    private final ArrayList<SysCampoCompilador> stackSysCampos = new ArrayList<SysCampoCompilador>();
    /**
     * Lower-cased column names whose query rule is being expanded right now, used the same way for
     * column-to-column recursion.
     */
    private final ArrayList<String> stackTpCampo = new ArrayList<String>();
    /**
     * Column names in the order read from CFOPsTPsCampos, which is the order of the SELECT list.
     */
    private final ArrayList<String> tpsCampos = new ArrayList<String>();
    /**
     * Column rules keyed by lower-cased column name, so lookups from rule text are
     * case-insensitive.
     */
    private final Map<String, char[]> regraByTpsCampo = new HashMap<String, char[]>();    
    private final Map<String, Visivel> visibilidadeByTpsCampo = new HashMap<String, Visivel>();
    
    /**
     * Filled by getClausulaFrom: for each used table, the expanded expression giving its primary
     * key value, or null when none was found.
     */
    private final Map<SysTabelaCompilador, String> regraReferenciaBySysTabela = new HashMap<SysTabelaCompilador, String>();
    /**
     * Filled by getClausulaFrom: the system fields each table's reference expression needs, used
     * to decide when the table can be joined.
     */
    private final Map<SysTabelaCompilador, HashSet<SysCampoCompilador>> sysCamposUsadosReferenciaBySysTabela = new HashMap<SysTabelaCompilador, HashSet<SysCampoCompilador>>();
    private CompCodigo compCodigo;    
    private final ArrayList<String> erros = new ArrayList<String>();    
    /**
     * System fields that need a rule in the query but have none; insereCamposFaltantes can add
     * them as rows.
     */
    private final HashSet<SysCampoCompilador> camposFaltantes = new HashSet<SysCampoCompilador>();
    /**
     * The generated procedure text; null until compila runs.
     */
    private StringBuffer codigoTP;
    private LogEventListener logEventListener = null;
    
    /**
     * The CompCodigo must exist before setCfopsTpId, because loading the definition goes through
     * its connection and field cache.
     */
    public CompTP(SysConexao sysConexao, int cfopsTpId, LogEventListener logEventListener) {
        this.logEventListener = logEventListener;
        this.compCodigo = new CompCodigo(sysConexao, this.logEventListener);
        setCfopsTpId(cfopsTpId);
    }

    /**
     * Loads the definition row, resets the listed tables and used fields, and resolves the field
     * the query is bound to; on a missing row it records an error and leaves sysTabelaVinculada
     * unset, which makes compila do nothing.
     */
    public void setCfopsTpId(int cfopsTpId) {
        this.cfopsTpId = cfopsTpId;
        String query = 
                  "SELECT CT.CFOPsTP, CT.CTPCFOPID, CT.CTPTabelas, CT.CTPLeitoresID, \n" +
                  "       C.CFOPsCampo_ID, C.CFOPsCampo \n" +
                  "  FROM CFOPsTPs CT WITH(NOLOCK) \n" +
                  "    INNER JOIN CFOPsCampos C WITH(NOLOCK) ON CT.CTPCampoID=C.CFOPsCampo_ID \n" +
                  "  WHERE CT.CFOPsTP_ID=? ";
        // Returns null when the lookup yields no record, which is the only failure handled here.
        Map<String, Object> registro = Sql.readRegistroUnicoToMap(getSysConexao(), query, new Object[]{cfopsTpId});
        if (registro == null) {
            String erro = "Não foi possível obter as informações da consulta: " + cfopsTpId;
            addErro(erro);
            return;
        }
        String[] tTabelas = (String[])null;
        this.cfopsTp = (String) registro.get("CFOPsTP");
        Integer cfopId = (Integer) Nulls.isNull((Integer)registro.get("CTPCFOPID"), 0);
        // Splits on exactly ", ", so "Pedidos, Clientes" becomes two names; an empty or null
        // CTPTabelas gives one empty name.
        tTabelas = ((String) Nulls.isNull((String)registro.get("CTPTabelas"), "")).split(", ");
        this.leitoresId = (int) Nulls.isNull((Integer)registro.get("CTPLeitoresID"), 0);
        Integer campoId = (Integer) Nulls.isNull((Integer)registro.get("CFOPsCampo_ID"), 0);
        this.tTabelas.clear();
        for (int i = 0; i < tTabelas.length; i++) {
            this.tTabelas.add(tTabelas[i]);
        }
        this.sysCamposUsados.clear();        
        // Field information for the cfop must be loaded first, or the two lookups below cannot
        // find the linked field or its table.
        this.compCodigo.carregaInfoCamposCfopIdExt(cfopId);
        this.sysCampoVinculado = this.compCodigo.getSysCampoCompilador(campoId);
        // The linked field's referenciaId names the table whose primary key becomes the base of
        // every generated SELECT.
        this.sysTabelaVinculada = this.compCodigo.getSysTabelaCompilador(this.sysCampoVinculado.referenciaId);
        this.sysCampoBase = this.sysTabelaVinculada.getSysCampoChavePrimaria();
        // Seeding the base key guarantees the base table is among the used tables when the FROM
        // clause is built.
        this.sysCamposUsados.add(this.sysCampoBase);
    }

    public int getCfopsTpId() {
        return cfopsTpId;
    }

    public String getCfopsTp() {
        return cfopsTp;
    }  

    public int getCfopId() {
        // Depends on setCfopsTpId having resolved the linked field.
        return sysCampoVinculado.getCfopId();
    }

    public SysConexao getSysConexao() {
        return this.compCodigo.getSysConexao();
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    } 
        
    /**
     * Does nothing when setCfopsTpId failed; otherwise definitions that list a Processos table get
     * the template with the lock check.
     */
    public void compila(){
        if (this.sysTabelaVinculada == null)
            return;
        if (hasTabelaProcesso())
            compilaNew();
        else
            compilaOld();
    }
    
    /**
     * Builds one SELECT and emits it three times under an IF chain: filtered by the single ID
     * parameter, filtered by IDs in the temp table #PTP plus the extension, or unfiltered.
     */
    private void compilaOld() {
        long initTime = System.currentTimeMillis();
        String mensagem = "[0] - Iniciando compilação da consulta! \n";
        sendMensagem(mensagem);
        this.erros.clear();        
        // The header is rebuilt on each compile, so a second compila replaces rather than extends
        // the previous text.
        this.codigoTP = getCabecalho();
        // Rules are reloaded from the database each time, so edits to column rows take effect on
        // the next compile.
        this.initTpsCampos();
        int identConsulta = 4;
        String nomeTabTemp = "#PTP" + Common.getExtensao(this.cfopsTpId);
        
        // Compiled once and reused by all three branches; only the trailing WHERE differs.
        StringBuffer consulta = compilaConsulta(false, identConsulta);

        this.codigoTP.append("  IF " + this.sysTabelaVinculada.getNomeVariavelID() + " IS NOT NULL \n");
        this.codigoTP.append(consulta);
        this.codigoTP.append("\n");
        // The WHERE is indented to the same depth as the SELECT (four spaces) so the branches line
        // up in the saved text.
        this.codigoTP.append(UtilString.num2Space(identConsulta) + "  WHERE " + this.sysCampoBase.getNome() + "=" + sysTabelaVinculada.getNomeVariavelID() + " \n");

        // OBJECT_ID on tempdb lets the caller pass a list of IDs by creating the temp table before
        // executing the procedure.
        this.codigoTP.append("  ELSE IF OBJECT_ID('tempdb.." + nomeTabTemp + "') IS NOT NULL \n");
        this.codigoTP.append(consulta);
        this.codigoTP.append("\n");
        this.codigoTP.append(UtilString.num2Space(identConsulta) + "  WHERE " + this.sysCampoBase.getNome() + " IN(SELECT ID FROM " + nomeTabTemp + ") \n");

        // The final branch appends no WHERE, so with no ID and no temp table the procedure returns
        // rows for every base record.
        this.codigoTP.append("  ELSE \n");
        this.codigoTP.append(consulta);
        
        String prefixo = "Consulta" + this.cfopsTpId;
        // Saves the generated text through SysRuntime under a name built from the query id.
        SysRuntime.saveLog(prefixo, "sql", this.codigoTP);
        long totalTime = System.currentTimeMillis() - initTime;
        mensagem = "[" + totalTime + "] - Terminando compilação da consulta! \n";
        sendMensagem(mensagem);
    }
    
    private void compilaNew() {
        long initTime = System.currentTimeMillis();
        String mensagem = "[0] - Iniciando compilação da consulta! \n";
        sendMensagem(mensagem);
        this.erros.clear();        
        this.codigoTP = getCabecalho();
        this.codigoTP.append("DECLARE @UsBloqID INT \n");
        this.codigoTP.append("DECLARE @IsCarregado BIT \n");
        this.codigoTP.append("\n");
        this.codigoTP.append("  SET @IsCarregado=0 \n");
        // @ProcessoID is expected as a procedure parameter; getCabecalho creates it from the
        // listed Processos table.
        this.codigoTP.append("  SELECT @UsBloqID=UsBloqID FROM Processos WITH(NOLOCK) WHERE Processo_ID=@ProcessoID \n");
        this.codigoTP.append("  IF ISNULL(@UsBloqID,0)=dbo.GetCurrentUserID() \n");
        this.codigoTP.append("    SET @IsCarregado=1 \n");
        
        
        this.initTpsCampos();
        int identConsulta = 6;
        String nomeTabTemp = "#PTP" + Common.getExtensao(this.cfopsTpId);
        
        this.codigoTP.append("  IF @IsCarregado=0 \n");
        this.codigoTP.append("    BEGIN \n");
        
        // The unlocked case compiles the SELECT with isCarregado false, so tables are read through
        // getFrom(false).
        StringBuffer consulta = compilaConsulta(false, identConsulta);

        this.codigoTP.append("    IF " + this.sysTabelaVinculada.getNomeVariavelID() + " IS NOT NULL \n");
        this.codigoTP.append(consulta);
        this.codigoTP.append("\n");
        this.codigoTP.append(UtilString.num2Space(identConsulta) + "  WHERE " + this.sysCampoBase.getNome() + "=" + sysTabelaVinculada.getNomeVariavelID() + " \n");

        this.codigoTP.append("    ELSE IF OBJECT_ID('tempdb.." + nomeTabTemp + "') IS NOT NULL \n");
        this.codigoTP.append(consulta);
        this.codigoTP.append("\n");
        this.codigoTP.append(UtilString.num2Space(identConsulta) + "  WHERE " + this.sysCampoBase.getNome() + " IN(SELECT ID FROM " + nomeTabTemp + ") \n");
    
        this.codigoTP.append("    ELSE \n");
        this.codigoTP.append(consulta);
        this.codigoTP.append("\n");
        
        this.codigoTP.append("    END \n");
        
        this.codigoTP.append("  ELSE \n");
        this.codigoTP.append("    BEGIN \n");

        // Recompiled with isCarregado true so the FROM and JOIN sources come from getFrom(true);
        // the used-field set still holds everything gathered by the first pass.
        consulta = compilaConsulta(true, identConsulta);

        this.codigoTP.append("    IF " + this.sysTabelaVinculada.getNomeVariavelID() + " IS NOT NULL \n");
        this.codigoTP.append(consulta);
        this.codigoTP.append("\n");
        this.codigoTP.append(UtilString.num2Space(identConsulta) + "  WHERE " + this.sysCampoBase.getNome() + "=" + sysTabelaVinculada.getNomeVariavelID() + " \n");

        this.codigoTP.append("    ELSE IF OBJECT_ID('tempdb.." + nomeTabTemp + "') IS NOT NULL \n");
        this.codigoTP.append(consulta);
        this.codigoTP.append("\n");
        this.codigoTP.append(UtilString.num2Space(identConsulta) + "  WHERE " + this.sysCampoBase.getNome() + " IN(SELECT ID FROM " + nomeTabTemp + ") \n");

        this.codigoTP.append("    ELSE \n");
        this.codigoTP.append(consulta);
        this.codigoTP.append("\n");
        
        this.codigoTP.append("    END \n");
        
        String prefixo = "Consulta" + this.cfopsTpId;
        SysRuntime.saveLog(prefixo, "sql", this.codigoTP);
        long totalTime = System.currentTimeMillis() - initTime;
        mensagem = "[" + totalTime + "] - Terminando compilação da consulta! \n";
        sendMensagem(mensagem);
    }

    /**
     * True when at least one compile or lookup error has been recorded since the last clear.
     */
    public boolean hasErros() {
        if (this.erros == null || this.erros.isEmpty())
            return false;
        return true;
    }

    /**
     * Joins the recorded errors with a newline between them and none after the last.
     */
    public StringBuffer getErros() {
        StringBuffer errosBuf = new StringBuffer();
        int cnt = 0;
        for(String erro: this.erros) {
            if (cnt > 0)
                errosBuf.append("\n");
            errosBuf.append(erro);
            cnt++;
        }
        return errosBuf;
    }

    /**
     * Duplicate messages are skipped, so a field referenced by many rules is reported once.
     */
    private void addErro(String erro) {
        if (!this.erros.contains(erro))
            this.erros.add(erro);
    }

    /**
     * Case-insensitive, so "processos" in CTPTabelas also selects the locking template.
     */
    private boolean hasTabelaProcesso() {
        for (String nomeTabela : this.tTabelas) {
            if (nomeTabela.equalsIgnoreCase("Processos"))
                return true;
        }
        return false;
    }

    /**
     * Fields that already have a rule in the query are not missing, so they are ignored here.
     */
    private void addCampoFaltante(SysCampoCompilador campoFaltante) {
        if (campoFaltante == null)
            return;
        if (hasRegraConsulta(campoFaltante.getNome()))
            return;
        this.camposFaltantes.add(campoFaltante);
    }

    private HashSet<SysCampoCompilador> getCamposFaltantes() {
        return this.camposFaltantes;
    }

    public boolean hasCamposFaltantes() {
        if (this.camposFaltantes == null || this.camposFaltantes.isEmpty())
            return false;
        return true;
    }

    /**
     * Joins the fields' toString texts, separated by a space and a newline.
     */
    public String getCamposFaltantesString() {
        String camposFaltantesString = "";
        int i = 0;
        for (SysCampoCompilador campoFaltante : this.camposFaltantes) {
            if (i > 0)
                camposFaltantesString += " \n";
            camposFaltantesString += campoFaltante;
            i++;
        }
        return camposFaltantesString;
    }

    public boolean insereCamposFaltantes() {
        return insereCamposFaltantes(this.cfopsTpId, this.camposFaltantes);
    }
    
    public boolean insereCamposFaltantes(int cfopsTpId, HashSet<SysCampoCompilador> camposFaltantes) {
        String comandos = "DECLARE @Ordem INT \n" +
                  "SELECT @Ordem=MAX(Ordem) FROM CFOPsTPsCampos WHERE CTPCCFOPsTPID=" + cfopsTpId + " \n";
        int i = 0;
        for (SysCampoCompilador campoFaltante : camposFaltantes) {
            String comando = "INSERT INTO CFOPsTPsCampos(CTPCCFOPsTPID, CTPCCampo, Ordem, Ajuda) \n" +
                      "  VALUES (" + cfopsTpId + ", '" + String.valueOf(campoFaltante.getNome()).replace("'", "''") + "', @Ordem, '<INSERIDO AUTOMATICAMENTE>') \n" +
                      "SET @Ordem=@Ordem+1";            
            if (i>0)
                comandos += "\n";
            comandos += comando;
            i++;
        }
        // Returns whatever Sql.executaSQL reports; nothing is inserted locally and camposFaltantes
        // is not cleared.
        return Sql.executaSQL(getSysConexao(), comandos);
    }

    public StringBuffer getCodigoTP() {
        return this.codigoTP;
    }
    
    public boolean salva() {        
        return salva(this.cfopsTpId, this.leitoresId, this.codigoTP);
    }

    /**
     * Installs the procedure with a swap: the new text is created under the temporary name
     * PTP00000, the current PTP procedure is renamed to the Old name, and the temporary one takes
     * the real name; any failed step stops the sequence and returns false.
     */
    public boolean salva(int cfopsTpId, int leitoresId, StringBuffer procedure) {
        // With errors pending it only shows them in a dialog, so an incomplete compile is never
        // sent to the database.
        if (this.erros.size() > 0) {
            JOptionPane.showMessageDialog(null, getErros());
            return false;
        }
        String extP = Common.getExtensao(cfopsTpId);
        // Removes any leftover temporary procedure, since CREATE would fail if PTP00000 still
        // existed.
        if (!Sql.apagaStoredProcedure(getSysConexao(),"PTP00000")) {
            String mensagem = "Não foi possível apagar o procedimento PTP00000 \n";
            sendMensagem(mensagem);
            return false;
        }

        // The text is converted to CRLF line endings before execution; a failed CREATE leaves the
        // existing PTP procedure untouched.
        if (!Sql.executaSQL(getSysConexao(), UtilString.converteTipoFimLinha(procedure, "\r\n").toString())) {
            String mensagem = "Não foi possível criar PTP00000 \n";
            sendMensagem(mensagem);
            return false;
        }
        
        // The previous Old copy is dropped so the rename below has a free name.
        if (!Sql.apagaStoredProcedure(getSysConexao(), "PTP" + extP + "Old")) {
            String mensagem = "Não foi possível excluir \"PTP" + extP + "\" \n";
            sendMensagem(mensagem);
            return false;
        }

        if (!Sql.renomeiaObjeto(getSysConexao(), "PTP" + extP, "PTP" + extP + "Old")) {
            String mensagem = "Não foi possível renomear \"PTP" + extP + "Old\" \n";
            sendMensagem(mensagem);
            return false;
        }

        if (!Sql.renomeiaObjeto(getSysConexao(), "PTP00000", "PTP" + extP)) {
            String mensagem = "Não foi possível renomear \"PTP00000\" \n";
            sendMensagem(mensagem);
            return false;
        }
        
        String query;
        // A positive leitoresId grants execution to the GR_ group derived from it; zero grants it
        // to PUBLIC.
        if (leitoresId > 0)
            query = "GRANT EXECUTE ON PTP" + extP + " TO GR_" + Common.getExtensao(leitoresId);
        else
            query = "GRANT EXECUTE ON PTP" + extP + " TO PUBLIC";
        if (!Sql.executaSQL(getSysConexao(), query)) {
            String mensagem = "Não foi possível dar permissão de execução ao objeto \"PTP" + extP + "\" criado. \n";
            sendMensagem(mensagem);
            return false;
        }
        return true;
    }

    /**
     * Produces the CREATE PROCEDURE line: first the linked table's ID variable, then one optional
     * INT parameter per listed table except the base table, all defaulting to NULL.
     */
    private StringBuffer getCabecalho() {
        StringBuffer cabecalho = new StringBuffer("CREATE PROCEDURE dbo.PTP00000(");
        cabecalho.append(this.sysTabelaVinculada.getNomeVariavelID() + " INT=NULL");
        for (String nomeTabela : this.tTabelas) {
            // The base table already has its parameter from getNomeVariavelID, so it is skipped to
            // avoid declaring it twice.
            if (nomeTabela.equalsIgnoreCase(sysCampoBase.getSysTabelaNome()))
                continue;                    
            nomeTabela = UtilString.left(nomeTabela, -1).trim();
            cabecalho.append(", ");
            cabecalho.append("@" + nomeTabela + "ID INT=NULL");
        }
        cabecalho.append(") \n");
        if (this.encrypt)
            cabecalho.append("  WITH ENCRYPTION AS \n");
        else
            cabecalho.append("  AS \n");
        cabecalho.append("\n");        
        return cabecalho;
    }
    
    /**
     * Reloads the column list, rules and visibility flags in the stored order; on a failed read it
     * records an error and leaves the three collections empty.
     */
    private void initTpsCampos() {
        this.tpsCampos.clear();
        this.regraByTpsCampo.clear();
        this.visibilidadeByTpsCampo.clear();
        String query = 
                  "SELECT CTPCCampo, CTPCRegra, CTPCVisivel \n" +
                  "  FROM CFOPsTPsCampos WITH(NOLOCK) \n" +
                  "  WHERE CTPCCFOPsTPID=? \n" +
                  "  ORDER BY Ordem, CFOPsTPsCampo_ID ";
        ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(null, query, new Object[]{this.cfopsTpId});
        if (registros == null) {
            String erro = "Não foi possível obter as informações sobre a os campos da consulta!";
            addErro(erro);
            return;
        }
        for (Map<String, Object> registro : registros) {
            String nomeCampo = (String)registro.get("CTPCCampo");
            String regra = (String)registro.get("CTPCRegra");
            // A null rule is stored as an empty one, which compilaLinha later treats as no rule.
            if (regra == null) 
                regra = "";
            Boolean ccpcVisivel = (Boolean)registro.get("CTPCVisivel");
            Visivel visivel = new Visivel();
            // The stored flag is copied as is, including null; a null flag can still be turned to
            // true during expansion by Visivel.setTrue.
            visivel.visivel = ccpcVisivel;
            this.tpsCampos.add(nomeCampo);
            this.regraByTpsCampo.put(nomeCampo.toLowerCase(), regra.toCharArray());
            this.visibilidadeByTpsCampo.put(nomeCampo.toLowerCase(), visivel);
        }        
    }

    /**
     * Expands every column, because hidden columns still add their fields to sysCamposUsados, but
     * writes to the SELECT list only those whose visibility ended up true, each as [name] =
     * expression.
     */
    private StringBuffer compilaConsulta(boolean isCarregado, int ident) {
        int i = 0;
        StringBuffer consulta = new StringBuffer(UtilString.num2Space(ident) + "SELECT \n");
        StringBuffer linhaCompilada;        
        for (String tpsCampo : this.tpsCampos) {            
            Visivel visivel = this.visibilidadeByTpsCampo.get(tpsCampo.toLowerCase());
            // Expansion happens before the visibility test because valorSubstitutoIdentificador
            // may switch a null flag to true.
            linhaCompilada = compilaLinha(tpsCampo, visivel, this.sysCamposUsados);
            if (visivel != null && visivel.isVisivel() != null && visivel.isVisivel() ) {
                if (i > 0) {
                    // A comma is only added when the text does not already end with one, which
                    // happens when an expansion ends with a trimmed ", ".
                    if (consulta.charAt(consulta.length() - 1) != ',')
                        consulta.append(",");
                    consulta.append("\n");
                }
                // Closing brackets in the column name are doubled so the name stays a single
                // bracketed identifier; a null expansion is concatenated as the text null.
                consulta.append(UtilString.num2Space(ident) + "    [" + tpsCampo.replace("]", "]]") + "] = " + linhaCompilada);
                i++;
            }
        }
        consulta.append("\n");
        // The FROM clause is built after all columns so that it covers every field the SELECT list
        // used.
        consulta.append(getClausulaFrom(isCarregado, ident));
        return consulta;
    }
    
    /**
     * Returns null for a column without rule text; otherwise expands the rule and logs the
     * original next to the result.
     */
    private StringBuffer compilaLinha(String nomeCampo, Visivel visivel, HashSet<SysCampoCompilador> sysCamposUsados) {
        char[] regraOriginal = getRegraConsulta(nomeCampo);
        StringBuffer regraExpandida;
        if (regraOriginal == null || regraOriginal.length == 0)
            return null;
        else {
            regraExpandida = new StringBuffer();
            regraExpandida = getRegraExpandida(regraOriginal, visivel, sysCamposUsados);
            String mensagem = "Regra("+ nomeCampo +") ===>>>  " + new String(regraOriginal) + " \n " + 
                      "================= \n " + 
                      regraExpandida.toString() + "\n";
            sendMensagem(mensagem);            
        }
        return regraExpandida;
    }

    /**
     * Walks the rule's tokens and joins their substitutions; each piece is trimmed, and one space
     * is put back only when the previous piece ended and the current one starts with a space, so "
     * a " + "." + " b " gives "a.b" while " AND " + " x " gives "AND x".
     */
    private StringBuffer getRegraExpandida(char[] regraOriginal, Visivel visivel, HashSet<SysCampoCompilador> sysCamposUsados) {
        // Each call gets a fresh token manager over the given text, so nested expansions do not
        // disturb the caller's position.
        TokenManager tokenManager = this.compCodigo.getTokenManager(null, regraOriginal);
        Token token;
        StringBuffer regraExpandida = new StringBuffer();
        boolean oldValorEndsWithSpace = false;
        String valor = "";
        token = null;
        while (true) {
            token = tokenManager.getNextToken();
            // Stops when no token, or a token of kind 0, is returned.
            if (token == null | token.kind == 0)
                break;
            // The substitution helpers may read further tokens from the same manager, so after a
            // GET_FATOR call the loop resumes after its closing parenthesis.
            valor = valorSubstituto(tokenManager, visivel, sysCamposUsados);
            if (oldValorEndsWithSpace && valor.startsWith(" "))
                regraExpandida.append(" ");
            regraExpandida.append(valor.trim());

            oldValorEndsWithSpace = valor.endsWith(" ");
        }
        return regraExpandida;
    }

    /**
     * Maps the current token to output text: keywords are padded on both sides, function names get
     * only a leading space so a following "(" attaches to them, identifiers and the special
     * functions are expanded, and unknown kinds pass their image through unchanged.
     */
    private String valorSubstituto(TokenManager tokenManager, Visivel visivel, HashSet<SysCampoCompilador> sysCamposUsados) {
        Token token = tokenManager.getCurToken();
        String valor = null;
        switch(token.kind) {
            case 7://SELECT
                valor = " SELECT ";
                break;
            case 9://TOP
                valor = " TOP ";
                break;
            case 15://FROM
                valor = " FROM ";
                break;
            case 16://WITH
                // No trailing space, so WITH(NOLOCK) in a rule stays joined to its parenthesis.
                valor = " WITH";
                break;
            case 17://INNER
                valor = " INNER ";
                break;
            case 20://ON
                valor = " ON ";
                break;
            case 22://JOIN
                valor = " JOIN ";
                break;
            case 28://WHERE
                valor = " WHERE ";
                break;
            case 31://NULL
                valor = " NULL ";
                break;
            case 32://LIKE
                valor = " LIKE ";
                break;
            case 33://IS
                valor = " IS ";
                break;
            case 34://IN
                valor = " IN ";
                break;
            case 38://WHEN
                valor = " WHEN ";
                break;
            case 39://THEN
                valor = " THEN ";
                break;
            case 40://ELSE
                valor = " ELSE ";
                break;
            case 42://END
                valor = " END ";
                break;
            case 43://ORDER
                valor = " ORDER ";
                break;
            case 46://BY
                valor = " BY ";
                break;
            case 47://ASC
                valor = " ASC ";
                break;
            case 48://DESC
                valor = " DESC ";
                break;
            case 126://AND
                valor = " AND ";
                break;
            case 127://OR
                valor = " OR ";
                break;
            case 128://NOT
                valor = " NOT ";
                break;
            case 145://CASE
                valor = " CASE ";
                break;
            case 147://CONVERT
                // Function names carry no trailing space: " ISNULL" followed by "(" yields
                // "ISNULL(".
                valor = " CONVERT";
                break;
            case 148://COALESCE
                valor = " COALESCE";
                break;
            case 165://ISNULL
                valor = " ISNULL";
                break;
            case 183://AVG
                valor = " AVG";
                break;
            case 184://COUNT
                valor = " COUNT";
                break;
            case 185://MAX
                valor = " MAX";
                break;
            case 186://MIN
                valor = " MIN";
                break;
            case 205://ROUND
                valor = " ROUND";
                break;
            case 224://LEN
                valor = " LEN";
                break;
            case 227://PATINDEX
                valor = " PATINDEX";
                break;
            case 242://JBUSINESS_MODIF_ID
                valor = valorSubstitutoModifID(tokenManager);
                break;
            case 243://JBUSINESS_CFOPSCAMPO_ID
                valor = valorSubstitutoCFOPsCampoID(tokenManager);
                break;
            case 245://GET_FATOR
                valor = valorSubstitutoGetFator(tokenManager, visivel, sysCamposUsados);
                break;
            case 257://GET_SIGLA
                valor = valorSubstitutoGetSigla(tokenManager, visivel, sysCamposUsados);
                break;
            case 261://OPERADOR_MULT
                valor = " " + token.image + " ";
                break;
            case 264://OPERADOR_DIV
                valor = " " + token.image + " ";
                break;
            case 267://INTEIRO
                valor = " " + token.image + " ";
                break;
            case 270://IDENTIFICADOR
                valor = valorSubstitutoIdentificador(tokenManager, visivel, sysCamposUsados);
                break;
            case 272://STRING
                valor = " " + token.image + " ";
                break;
            case 274://ATTR
                valor = " = ";
                break;
            case 286://OPERADOR_ADD
                valor = " + ";
                break;
            case 287://OPERADOR_SUB
                valor = " - ";
                break;
            case 292://DOT
                // The dot gets no spaces so qualified names like Tabela.Campo stay joined.
                valor = ".";
                break;
            case 293://COMMA
                valor = ", ";
                break;
            case 294://PARENTESES_I
                valor = "(";
                break;
            case 295://PARENTESES_F
                // Only a trailing space, so ")" closes tightly on its argument but separates from
                // what follows.
                valor = ") ";
                break;
            default:
                valor = token.image;
                break;
        }
        return valor;
    }
    
    /**
     * Resolves an identifier: first as a system field of the current cfop, otherwise as another
     * column of this query; a system field that expands to nothing becomes NULL, and an unknown
     * name is kept as written.
     */
    private String valorSubstitutoIdentificador(TokenManager tokenManager, Visivel visivel, HashSet<SysCampoCompilador> sysCamposUsados) {
        String valor = null;
        String regraExpandidaSysCampo = null;
        String regraExpandidaTPsCampo = null;
        Token token = tokenManager.getCurToken();
        SysCampoCompilador sysCampo = this.compCodigo.getSysCampoCompilador(getCfopId(), token.image);
        String tpCampo = null;
        if (sysCampo != null)
            regraExpandidaSysCampo = valorSubstitutoSysCampo(sysCampo, visivel, sysCamposUsados);
        else {
            // Column rules are consulted only when no system field has that name, so a system
            // field always wins over a same-named column.
            if (hasRegraConsulta(token.image)) {
                tpCampo = token.image;
                regraExpandidaTPsCampo = valorSubstitutoTpCampo(tpCampo, visivel, sysCamposUsados);
            }
        }
        if (regraExpandidaSysCampo != null && !regraExpandidaSysCampo.isEmpty()) {
            // Using a system field makes a column whose visibility was not set become visible; an
            // explicit false is kept.
            visivel.setTrue();
            valor = " " + regraExpandidaSysCampo + " ";
        } else if (regraExpandidaTPsCampo != null && !regraExpandidaTPsCampo.isEmpty()) {
            valor = " " + regraExpandidaTPsCampo + " ";
        } else if (sysCampo != null) {
            valor = " NULL ";
        } else
            valor = " " + token.image + " ";        
        return valor;
    }

    /**
     * Chooses how a system field appears in the SQL; the branches are tried in order and the first
     * match decides.
     */
    private String valorSubstitutoSysCampo(SysCampoCompilador sysCampo, Visivel visivel, HashSet<SysCampoCompilador> sysCamposUsados) {
        String regraExpandida = null;
        String nomeCampo = sysCampo.getNome();
        String nomeTabela = sysCampo.getSysTabelaNome();
        // A recursive reference can only be resolved by a query rule for the same field, which is
        // then inserted as raw text without further expansion; otherwise it is an error and the
        // field is reported missing.
        if (this.stackSysCampos.contains(sysCampo)) {
            if (hasRegraConsulta(nomeCampo))
                regraExpandida = new String(getRegraConsulta(nomeCampo));
            else {
                String erro = "O campo \"" + sysCampo + "\" deve possuir regra definida na consulta pois é referenciado recursivamente!";
                addErro(erro);
                addCampoFaltante(sysCampo);
                regraExpandida = null;
            }
        } else if (!this.tTabelas.contains(nomeTabela) && ((this.sysCampoVinculado.getSysTabelaCfopId() != 0) && (sysCampo.getSysTabelaCfopId() != this.sysCampoVinculado.getSysTabelaCfopId()))) {
            regraExpandida = nomeTabela + "." + nomeCampo;
            sysCamposUsados.add(sysCampo);
        } else if (!this.tTabelas.contains(nomeTabela) && ((this.sysCampoVinculado.getSysTabelaCfopId() == 0) && sysCampo.getSysTabelaNome().equalsIgnoreCase(this.sysCampoVinculado.getSysTabelaNome()))) {
            regraExpandida = nomeTabela + "." + nomeCampo;
            sysCamposUsados.add(sysCampo);
        } else if (sysCampo == this.sysCampoVinculado)
            regraExpandida = this.sysCampoBase.getNomeCompleto();
        else if (sysCampo.regra == null || sysCampo.regra.length == 0) {
            if (this.tTabelas.contains(nomeTabela)) {
                regraExpandida = sysCampo.getNomeCompleto();
                sysCamposUsados.add(sysCampo);                
            } else {
                if (!hasRegraConsulta(nomeCampo)) {
                    String erro = "O campo \"" + sysCampo + "\" deve possuir regra definida na consulta pois não pertence a uma das tabelas listadas e não possui regra!";
                    addErro(erro);
                    addCampoFaltante(sysCampo);
                    regraExpandida = null;
                } else {
                    // A query rule exists here, but this returns null and the identifier therefore
                    // becomes NULL in the output.
                    regraExpandida = null;                    
                }
            }
        } else {
            if (sysCampo.regra != null && sysCampo.regra.length > 0) {
                // Pushed before expansion and removed after it, so only a reference inside its own
                // expansion counts as recursion.
                this.stackSysCampos.add(sysCampo);
                char[] regraCampo = sysCampo.regra;
                // A non-empty query rule with the field's name replaces the stored rule.
                if (hasRegraConsulta(nomeCampo) && getRegraConsulta(nomeCampo) != null && getRegraConsulta(nomeCampo).length > 0) { 
                    regraCampo = getRegraConsulta(sysCampo.getNome());
                }
                StringBuffer regraExpandidaAux = getRegraExpandida(regraCampo, visivel, sysCamposUsados);
                this.stackSysCampos.remove(sysCampo);
                if (this.tTabelas.contains(nomeTabela)) {
                    // For a listed table the stored column value takes precedence and the rule is
                    // the fallback: ISNULL(Tabela.Campo, expansion), or ISNULL(Tabela.Campo, NULL)
                    // when the expansion is empty.
                    regraExpandida = "ISNULL(" + nomeTabela + "." + nomeCampo + ", ";
                    sysCamposUsados.add(sysCampo);
                    if (!regraExpandidaAux.toString().isEmpty())
                        regraExpandida += regraExpandidaAux;
                    else
                        regraExpandida += "NULL";
                    regraExpandida += ")";
                } else
                    regraExpandida = regraExpandidaAux.toString();
            } else {
                String mensagem = "Situação imprevista ao processar o campo: " + sysCampo + "! \n";
                sendMensagem(mensagem);
                regraExpandida = null;
            }
            
        }

        return regraExpandida;
    }
    
    /**
     * Expands another column's rule in place; a column already being expanded is returned by name,
     * which stops the recursion.
     */
    private String valorSubstitutoTpCampo(String tpCampo, Visivel visivel, HashSet<SysCampoCompilador> sysCamposUsados) {
        if (this.stackTpCampo.contains(tpCampo.toLowerCase())) {
            return tpCampo;
        }
        this.stackTpCampo.add(tpCampo.toLowerCase());
        char[] regraTPsCampo = getRegraConsulta(tpCampo);
        StringBuffer regraExpandidaTPsCampo = getRegraExpandida(regraTPsCampo, visivel, sysCamposUsados);
        this.stackTpCampo.remove(tpCampo.toLowerCase());
        return regraExpandidaTPsCampo.toString();
    }

    /**
     * Expands GET_FATOR(expr) into a subselect of MDFator from Moedas whose Moeda_ID is the
     * expanded argument; the parenthesis counter starts at 1 for the opening one, so nested
     * parentheses are copied through and the loop ends at the one that closes the call.
     */
    private String valorSubstitutoGetFator(TokenManager tokenManager, Visivel visivel, HashSet<SysCampoCompilador> sysCamposUsados) {
        String valor = "";
        Token tokenI = tokenManager.getNextToken();
        // Any other token after the function name records an error and returns an SQL comment as
        // placeholder text.
        if (tokenI.kind != 294/*PARENTESES_I*/) {
            String erro = "PARENTESES \"(\" ERA ESPERADO";
            addErro(erro);
            valor = "/*ERRO*/";
            return valor;
        }
        int npar = 1;
        boolean oldValorEndsWithSpace = false;
        StringBuffer regraExpandida = new StringBuffer("(SELECT MDFator FROM Moedas WITH(NOLOCK) WHERE Moeda_ID=(");
        while (true) {
            tokenI = tokenManager.getNextToken();
            // Running out of tokens records an error but still closes the subselect, so the output
            // keeps balanced parentheses.
            if (tokenI == null || tokenI.kind == 0) {
                addErro("PARENTESES \")\" ERA ESPERADO");
                break;
            }
            if (tokenI.kind == 294)//PARENTESES_I
                npar++;
            if (tokenI.kind == 295)//PARENTESES_F
                npar--;
            if (npar == 0)
                break;
            // valorSubstituto works on the manager's current token, which is tokenI here, so
            // argument tokens get the same substitutions as the main loop.
            valor = valorSubstituto(tokenManager, visivel, sysCamposUsados);
            if (oldValorEndsWithSpace && valor.startsWith(" "))
                regraExpandida.append(" ");
            regraExpandida.append(valor.trim());
            oldValorEndsWithSpace = valor.endsWith(" ");
        }
        regraExpandida.append("))");
        
        return regraExpandida.toString();        
    }

    /**
     * Same procedure as valorSubstitutoGetFator, but the subselect reads the Moeda column instead
     * of MDFator.
     */
    private String valorSubstitutoGetSigla(TokenManager tokenManager, Visivel visivel, HashSet<SysCampoCompilador> sysCamposUsados) {
        String valor = "";
        Token tokenI = tokenManager.getNextToken();
        if (tokenI.kind != 294/*PARENTESES_I*/) {
            String erro = "PARENTESES \"(\" ERA ESPERADO";
            addErro(erro);
            valor = "/*ERRO*/";
            return valor;
        }
        int npar = 1;
        boolean oldValorEndsWithSpace = false;
        StringBuffer regraExpandida = new StringBuffer("(SELECT Moeda FROM Moedas WITH(NOLOCK) WHERE Moeda_ID=(");
        while (true) {
            tokenI = tokenManager.getNextToken();
            if (tokenI == null || tokenI.kind == 0) {
                addErro("PARENTESES \")\" ERA ESPERADO");
                break;
            }
            if (tokenI.kind == 294)//PARENTESES_I
                npar++;
            if (tokenI.kind == 295)//PARENTESES_F
                npar--;
            if (npar == 0)
                break;
            valor = valorSubstituto(tokenManager, visivel, sysCamposUsados);
            if (oldValorEndsWithSpace && valor.startsWith(" "))
                regraExpandida.append(" ");
            regraExpandida.append(valor.trim());
            oldValorEndsWithSpace = valor.endsWith(" ");
        }
        regraExpandida.append("))");
        
        return regraExpandida.toString();        
    }

    /**
     * JBUSINESS_MODIF_ID() with no arguments becomes the linked field's campo id; with a list of
     * names it becomes a constant condition, (0=0) when one of them equals the linked field's name
     * ignoring case and (0=1) otherwise.
     */
    private String valorSubstitutoModifID(TokenManager tokenManager) {
        Token tokenI = tokenManager.getNextToken();
        if (tokenI.kind != 294/*PARENTESES_I*/) {
            String erro = "PARENTESES \"(\" ERA ESPERADO";
            addErro(erro);
            return "/*ERRO*/";
        }
        boolean tipoComposto = false;
        boolean modifCampo = false;
        while (true) {
            tokenI = tokenManager.getNextToken();
            if (tokenI.kind == 295)//PARENTESES_F
                break;
            if (tokenI.kind == 270) { //IDENTIFICADOR
                tipoComposto = true;
                if (tokenI.image.compareToIgnoreCase(this.sysCampoVinculado.getNome()) == 0)
                    modifCampo = true;
            } else if (tokenI.kind == 272) {//STRING
                tipoComposto = true;
                // substring(1) drops the opening quote of the string literal before the name is
                // compared.
                String strCampo = tokenI.image.substring(1);
                strCampo = UtilString.left(strCampo, -1);
                    if (strCampo.compareToIgnoreCase(this.sysCampoVinculado.getNome()) == 0)
                        modifCampo = true;
            } else if (tokenI.kind == 293)//COMMA
                tipoComposto = true;
            else {
                String erro = "TAG \"" + tokenI.image + "\" INESPERADA";
                addErro(erro);
                return "/*ERRO*/";                    
            }
        }
        if (!tipoComposto)
            return " " + this.sysCampoVinculado.getCampoId() + " ";
        if (modifCampo)
            return " (0=0) ";
        else
            return " (0=1) ";
    }
    
    /**
     * Accepts exactly JBUSINESS_CFOPSCAMPO_ID('name') and replaces it with that field's campo id
     * for the current cfop; each mismatch records a specific error and returns an error
     * placeholder.
     */
    private String valorSubstitutoCFOPsCampoID(TokenManager tokenManager) {
        Token tokenI = tokenManager.getNextToken();
        if (tokenI.kind != 294/*PARENTESES_I*/) {
            String erro = "PARENTESES \"(\" ERA ESPERADO";
            addErro(erro);
            return "/*ERRO*/";
        }
        tokenI = tokenManager.getNextToken();        
        if (tokenI.kind != 272) {//STRING
            String erro = "ERA ESPERADO UMA STRING ENTRE ASPAS SIMPLES";
            addErro(erro);
            return "/*ERRO*/";
        }
        String strCampo = tokenI.image.substring(1);
        strCampo = UtilString.left(strCampo, -1);
        tokenI = tokenManager.getNextToken();
        if (tokenI.kind != 295) {//PARENTESES_F
            String erro = "PARENTESES \")\" ERA ESPERADO";
            addErro(erro);
            return "/*ERRO*/";
        }
        SysCampoCompilador sysCampo = this.compCodigo.getSysCampoCompilador(this.getCfopId(), strCampo);
        if (sysCampo == null) {
            String erro = "O campo \"" + strCampo + "\" não foi encontrado";
            addErro(erro);
            return "/*ERRO*/";            
        }
        return " " + sysCampo.getCampoId() + " ";
    }



    /**
     * Lookups lower-case the name to match the keys written by initTpsCampos.
     */
    private boolean hasRegraConsulta(String nomeCampo) {
        return this.regraByTpsCampo.containsKey(nomeCampo.toLowerCase());
    }
    
    /**
     * A missing rule records an error and yields the text NULL, so expansion can continue and
     * report further problems in the same compile.
     */
    private char[] getRegraConsulta(String nomeCampo) {
        if (this.regraByTpsCampo.containsKey(nomeCampo.toLowerCase()))         
            return this.regraByTpsCampo.get(nomeCampo.toLowerCase());
        else {
            String erro = "Regra inexistente para o campo \"" + nomeCampo + "\""; 
            addErro(erro);
            return "NULL".toCharArray();
        }
    }

    /**
     * Builds FROM and LEFT JOINs: collects the tables of the used fields, computes each table's
     * reference expression and the tables that expression needs, then adds tables starting from
     * the base one in dependency order.
     */
    private String getClausulaFrom(boolean isCarregado, int ident) {
        HashSet<SysTabelaCompilador> tabelasUsadas = new HashSet<SysTabelaCompilador>();
        for (SysCampoCompilador sysCampo : this.sysCamposUsados) {
            // getSysTabela returns cached instances, so the same table reached through several
            // fields is added once.
            SysTabelaCompilador sysTabela = getSysTabela(sysCampo.getSysTabelaCfopId(), sysCampo.getSysTabelaNome());
            if (!tabelasUsadas.contains(sysTabela))
                tabelasUsadas.add(sysTabela);
        }
        
        for (SysTabelaCompilador sysTabela : tabelasUsadas) {            
            HashSet<SysCampoCompilador> sysCamposUsadosReferencia = new HashSet<SysCampoCompilador>();
            // The reference expression is expanded into a fresh set so its fields can be told
            // apart from the SELECT list's fields.
            String regraReferencia = getRegraReferencia(sysTabela, sysCamposUsadosReferencia);
            this.regraReferenciaBySysTabela.put(sysTabela, regraReferencia);
            this.sysCamposUsadosReferenciaBySysTabela.put(sysTabela, sysCamposUsadosReferencia);
        }
        
        ArrayList<SysTabelaCompilador> tabelasFrom = new ArrayList<SysTabelaCompilador>();
        SysTabelaCompilador sysTabelaBase = getSysTabela(this.sysCampoBase.getSysTabelaCfopId(), this.sysCampoBase.getSysTabelaNome());
        tabelasFrom.add(sysTabelaBase);

        // Adds tables in dependency order until no more can be resolved
        while (true) {
            // Each round adds every missing table whose required tables are already present: if
            // B's reference uses A's field and C's uses B's, round one adds B, round two adds C
            // and round three adds nothing.
            HashSet<SysTabelaCompilador> sysTabelasOrdem = getSysTabelasOrdem(tabelasUsadas, tabelasFrom);
            if (sysTabelasOrdem.isEmpty())
                break;
            tabelasFrom.addAll(sysTabelasOrdem);
        }

        // Tables still missing here depend on one another in a cycle or on a table that is never
        // used; they are reported by name and left out of the joins.
        if (!tabelasFrom.containsAll(tabelasUsadas)) {
            HashSet<SysTabelaCompilador> tabelasFaltantes = new HashSet<SysTabelaCompilador>(tabelasUsadas);
            tabelasFaltantes.removeAll(tabelasFrom);
            String erro = "Não foi possível obter a referência para a(s) tabela(s): " + tabelasFaltantes;
            addErro(erro);
        }

        StringBuffer clausulaFrom = new StringBuffer(UtilString.num2Space(ident) + "  FROM " + sysTabelaBase.getFrom(isCarregado));        
        // The base table is removed so the join builder below does not emit it a second time.
        tabelasFrom.remove(sysTabelaBase);
        if (tabelasFrom.size() > 0)
            clausulaFrom.append("\n");
        clausulaFrom.append(getClausulaFrom(tabelasFrom, isCarregado, ident));

        return clausulaFrom.toString();
    }

    /**
     * Returns the not yet placed tables whose dependencies are all in the list; an empty result
     * ends the ordering loop.
     */
    private HashSet<SysTabelaCompilador> getSysTabelasOrdem(HashSet<SysTabelaCompilador> sysTabelasUsadas, ArrayList<SysTabelaCompilador> sysTabelasFrom) {
        HashSet<SysTabelaCompilador> sysTabelaOrdem = new HashSet<SysTabelaCompilador>();
        HashSet<SysTabelaCompilador> sysTabelasFaltam = new HashSet<SysTabelaCompilador>(sysTabelasUsadas);
        sysTabelasFaltam.removeAll(sysTabelasFrom);
        for (SysTabelaCompilador sysTabelaFalta : sysTabelasFaltam) {
            if (!canUseSysTabelaInFromClause(sysTabelaFalta, sysTabelasFrom))
                continue;
            sysTabelaOrdem.add(sysTabelaFalta);
        }
        return sysTabelaOrdem;
    }

    /**
     * Assumes getClausulaFrom already stored a dependency set for this table; the table's own
     * fields are dropped so a self-reference does not block it.
     */
    private boolean canUseSysTabelaInFromClause(SysTabelaCompilador sysTabela, ArrayList<SysTabelaCompilador> sysTabelasFrom) {
        HashSet<SysTabelaCompilador> sysTabelasExigidas = new HashSet<SysTabelaCompilador>();
        for (SysCampoCompilador sysCampo : this.sysCamposUsadosReferenciaBySysTabela.get(sysTabela)) {
            SysTabelaCompilador sysTabelaExigida = getSysTabela(sysCampo.getSysTabelaCfopId(), sysCampo.getSysTabelaNome());
            sysTabelasExigidas.add(sysTabelaExigida);            
        }
        sysTabelasExigidas.remove(sysTabela);
        return sysTabelasFrom.containsAll(sysTabelasExigidas);
    }

    /**
     * Emits one LEFT JOIN per table, matching its primary key to the table's procedure parameter
     * when it is listed, otherwise to its reference expression.
     */
    private String getClausulaFrom(ArrayList<SysTabelaCompilador> tabelas, boolean isCarregado, int ident) {
        String clausulaFrom = "" ;
        int i = 0;
        for (SysTabelaCompilador sysTabela : tabelas) {
            if (i > 0)
                clausulaFrom += "\n";
            
            String regra = null;          
            
            if (this.tTabelas.contains(sysTabela.getSysTabelaNome()))
                regra = sysTabela.getNomeVariavelID();
            
            if (regra == null)
                regra = this.regraReferenciaBySysTabela.get(sysTabela);
            
            // Without any expression the table is replaced by a derived row of NULL columns under
            // the table's name, joined ON 0=0, so column references to it still resolve and return
            // NULL.
            if (regra == null)
                clausulaFrom += UtilString.num2Space(ident) + "    LEFT JOIN " + getSelectNulo(sysTabela.getSysTabelaNome()) + " ON 0=0 ";
            else
                clausulaFrom += UtilString.num2Space(ident) + "    LEFT JOIN " + sysTabela.getFrom(isCarregado) +
                          " ON " + sysTabela.getSysTabelaNome() + "." + sysTabela.getNomePriKey() +
                          " = (" + regra + ")";
            i++;
        }
        return clausulaFrom;
    }
    
    /**
     * Reads the tables whose parent is the given table in CFOPsTabelas and returns them
     * depth-first, each child followed by its own descendants; a failed read records an error and
     * returns null.
     */
    private ArrayList<SysTabelaCompilador> getTabelasLigadas(int cfopId, String nomeTabelaPai) {
        ArrayList<SysTabelaCompilador> tabelasLigadas = new ArrayList<SysTabelaCompilador>();
        
        String query = "SELECT CFOPsTabela \n" + 
                  "  FROM CFOPsTabelas WITH(NOLOCK) \n" + 
                  "  WHERE CTSCFOPsTabelaID=(SELECT CFOPsTabela_ID FROM CFOPsTabelas WITH(NOLOCK) WHERE CTCFOPID=" + cfopId + " AND CFOPsTabela='" + String.valueOf(nomeTabelaPai).replace("'", "''") + "')";
        ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(getSysConexao(), query);
        if (registros == null) {
            String erro = "Não foi possível obter as informações sobre a tabela vinculada \"" + cfopId + "!" + nomeTabelaPai + "\"";
            addErro(erro);
            return null;
        }
        for (Map<String, Object> registro : registros) {
            String nomeTabelaLigada = (String)registro.get("CFOPsTabela");
            SysTabelaCompilador sysTabela = new SysTabelaCompilador(this.compCodigo);
            sysTabela.setSysTabelaCfopId(cfopId);
            sysTabela.setSysTabelaNome(nomeTabelaLigada);
            tabelasLigadas.add(sysTabela);
            tabelasLigadas.addAll(getTabelasLigadas(cfopId, nomeTabelaLigada));
        }        
        return tabelasLigadas;
    }

    /**
     * Finds the field with this table's reference that depends (CCDDep=1) on a field named like
     * the table's primary key, and expands that field's name as a rule, which produces the
     * expression for the key value; returns null when the lookup yields no record.
     */
    private String getRegraReferencia(SysTabelaCompilador sysTabela, HashSet<SysCampoCompilador> sysCamposUsados) {
        String query = 
                  "SELECT DISTINCT CFOPsCampo \n" +
                  "  FROM CFOPsCampos WITH(NOLOCK) INNER JOIN CFOPsTabelas WITH(NOLOCK) ON CCPCFOPsTabelaID=CFOPsTabela_ID \n" +
                  "    INNER JOIN CFOPsCamposDeps ON CFOPsCampo_ID=CCDCampoItemID \n" +
                  "  WHERE CCPReferencia=? \n" +
                  "    AND CTCFOPID=? \n" +
                  "    AND CCDCampoID IN(SELECT CFOPsCampo_ID FROM CFOPsCampos WITH(NOLOCK) WHERE CFOPsCampo=?) \n" +
                  "    AND CCDDep=1";
        String nomeChavePrimaria = sysTabela.getNomePriKey();
        Object[] parametros = new Object[]{sysTabela.getReferencia(), this.sysCampoVinculado.getSysTabelaCfopId(), nomeChavePrimaria};
        Map<String, Object> registro = Sql.readRegistroUnicoToMap(null, query, parametros);
        if (registro == null)
            return null;
        String nomeCampo = (String)registro.get("CFOPsCampo");
        // A throwaway Visivel is used because reference expressions never decide the visibility of
        // a column.
        Visivel visivel = new Visivel();
        return getRegraExpandida(nomeCampo.toCharArray(), visivel, sysCamposUsados).toString();
    }
    
    /**
     * Builds a one-row derived table with one NULL column for each used field of the named table,
     * aliased with the table name so Tabela.Campo still resolves.
     */
    private String getSelectNulo(String nomeTabela) {
        StringBuffer selectNulo;
        selectNulo = new StringBuffer("(SELECT ");
        int nCampo = 0;
        for (SysCampoCompilador sysCampo : this.sysCamposUsados) {
            if (sysCampo == null || !sysCampo.getSysTabelaNome().equals(nomeTabela))
                continue;
            if (nCampo > 0)
                selectNulo.append(", ");
            selectNulo.append("NULL " + sysCampo.getNome());
            nCampo++;
        }
        selectNulo.append(") " + nomeTabela);
        return selectNulo.toString();
    }

    /**
     * Builds a derived table joining Processos with its extension table on ProcessoID and aliases
     * it back to Processos.
     */
    private String getSelectProcesso(int cfopId) {
        String selectProcesso;
        String extensao = Common.getExtensao(cfopId);
        selectProcesso = "(SELECT * FROM Processos WITH(NOLOCK) INNER JOIN Processos" + extensao + " WITH(NOLOCK) " +
                  "ON Processos.Processo_ID=Processos" + extensao + ".ProcessoID) Processos ";
        return selectProcesso;
    }
        
    /**
     * Linear search by cfop id and case-insensitive name; on a miss it creates the entry and
     * registers it, so later calls return the same instance.
     */
    private SysTabelaCompilador getSysTabela(int cfopId, String nomeTabela) {
        SysTabelaCompilador sysTabela = null;
        for (SysTabelaCompilador sysTabelaI : sysTabelas) {
            if (sysTabelaI.getTabelaCfopId() == cfopId && sysTabelaI.getSysTabelaNome().equalsIgnoreCase(nomeTabela)) {
                sysTabela = sysTabelaI;
                break;
            }
        }
        if (sysTabela == null) {
            sysTabela = new SysTabelaCompilador(this.compCodigo);
            sysTabela.setSysTabelaCfopId(cfopId);
            sysTabela.setSysTabelaNome(nomeTabela);
            sysTabelas.add(sysTabela);
        }
        return sysTabela;
    }
    
    @Override
    public String toString() {
        return this.getCfopsTp()+"("+this.getCfopsTpId()+")";
    }

    /**
     * Tri-state visibility of a column: null means not decided, and setTrue and setFalse only act
     * on null, so an explicit stored value always wins.
     */
    class Visivel {
        private Boolean visivel = null;

        public Visivel() {
        }

        public void setTrue() {
            if (this.visivel == null ) {
                this.visivel = true;
            }
        }
        public void setFalse() {
            if (this.visivel == null )
                this.visivel = false;
        }

        public Boolean isVisivel() {
            return this.visivel;
        }
    }
    
    /**
     * Without a listener, messages go to standard output.
     */
    private void sendMensagem(String mensagem) {
        if (this.logEventListener == null)
            System.out.println(mensagem);
        else {
            LogEvent logEvent = new LogEvent(this, mensagem);
            this.logEventListener.messageSent(logEvent);
        }
    }    
    
    /**
     * Compiles and installs query 1 without a connection object and without a listener.
     */
    private static void testeCompTP(){
        CompTP compTp = new CompTP(null, 1, null);
        compTp.compila();
        compTp.salva();    
    }    
}
