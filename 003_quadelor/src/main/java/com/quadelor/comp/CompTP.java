/*
 * Compiles a stored query definition into the text of a T-SQL stored procedure and installs it on
 * the server. The constructor loads the query header: its fixed tables, its reader group and the
 * linked field, table and primary key. compila then loads the query's own field rules and expands
 * each rule token by token, replacing identifiers with system-field rules, query-field rules or
 * plain columns. Each column whose field ends up visible goes into a SELECT, and a FROM clause is
 * built from the tables of the fields that expansion used, with LEFT JOINs ordered by dependency.
 * Problems are collected in erros and camposFaltantes instead of being thrown, and salva, which
 * must run after compila, refuses to install while erros is not empty.
 */
package com.quadelor.comp;

import com.quadelor.Conexao;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Classe que faz a compilação da possíveis processos de uma consulta, a partir
 * dos campos cadastrados para a consulta.
 */
public class CompTP {
    
    // Propriedades do CFOPsTP   
    private int cfopsTpId;
    
    private String cfopsTp;
    
    // Guarda um objeto SysCampoCompilador referente a uma chave estrangeira cujo parametro 
    //   de chamada é a consulta. Através dela define-se as outras tabelas usadas.
    
    private SysCampoCompilador sysCampoVinculado;
    
    // Guarda um objeto SysTabelaCompilador referente a tabela cuja PK equivale à um campo FK
    //      com referencia na tabela do cfop.
    private SysTabelaCompilador sysTabelaVinculada;
    
    // Guarda o SysCampoCompilador refernete a chave primária da tabela vinculada a tabela do CFOP.
    private SysCampoCompilador sysCampoBase;
    
    // Indica se o procedimento deve ser criado com encripitação
    private boolean encrypt = true;
    
    // Info sobre as tabelas participantes da consulta
    private final ArrayList<String> tTabelas = new ArrayList<>(); // Tabelas "fixas" designadas na consulta
    /**
     * Cache of table objects, filled only by getSysTabela, so each pair of CFOP id and table name
     * (name compared ignoring case) maps to one instance; the hash sets and maps keyed by table in
     * getClausulaFrom rely on that single instance per table.
     */
    private final HashSet<SysTabelaCompilador> sysTabelas = new HashSet<>(); // Tabelas CFOP que são usadas em consultas.
    
    /**
     * Zero when the column is NULL; salva then grants execution to PUBLIC instead of to a group.
     */
    private int leitoresId; // Indica o ID do grupo de usuários que devem ter acesso à consulta
    
    
    // Info sobre os campos
    private final HashSet<SysCampoCompilador> sysCamposUsados = new HashSet<>(); // Campos SYS (CFOPsCampo) usados na consulta
    /**
     * Fields whose rule is being expanded right now; valorSubstitutoSysCampo pushes a field before
     * expanding it and pops it afterwards, so meeting a field that is already here marks a
     * recursive reference.
     */
    private final ArrayList<SysCampoCompilador> stackSysCampos = new ArrayList<>(); // Lista "temporária" de campos SYS que já forma usados em determinado momento para evitar uso dundante
    /**
     * Lower-cased names of query-only fields whose rule is being expanded; meeting one again
     * returns its bare name instead of expanding it forever.
     */
    private final ArrayList<String> stackTpCampo = new ArrayList<>(); // Lista "temporária" de campos que já forma usados em determinado momento para evitar uso dundante
    
    /**
     * Field names in the order read by initTpsCampos (Ordem, then id); this order becomes the
     * column order of the generated SELECT.
     */
    private final ArrayList<String> tpsCampos = new ArrayList<>();
    /**
     * Keyed by the lower-cased field name so lookups ignore case; a NULL rule is stored as an
     * empty array, never as null.
     */
    private final Map<String, char[]> regraByTpsCampo = new HashMap<>();
    /**
     * Keyed like regraByTpsCampo; the Visivel objects can be changed during expansion, which is
     * why compilaConsulta reads them only after compiling each line.
     */
    private final Map<String, Visivel> visibilidadeByTpsCampo = new HashMap<>();
    
    // Guarda a regra e as tabelas necessarias para satisfazer à referencia de uma tabela.
    private final Map<SysTabelaCompilador, String> regraReferenciaBySysTabela = new HashMap<>();
    /**
     * For each used table, the fields that its join rule needs; filled by getClausulaFrom and read
     * by canUseSysTabelaInFromClause to learn which tables must already be joined.
     */
    private final Map<SysTabelaCompilador, HashSet<SysCampoCompilador>> sysCamposUsadosReferenciaBySysTabela = new HashMap<>();
    
    /**
     * Supplies the connection, the field and table lookups for the CFOP, the tokenizer and the
     * phase ids that the expansion methods need.
     */
    private CompCodigo compCodigo;
    
    
    // Gerência de erros
    private final ArrayList<String> erros = new ArrayList<>(); // Guarda mensagens de erros de compilação
    /**
     * Fields that need a rule in the query; entries accumulate across compilations, since no
     * method here removes them.
     */
    private final HashSet<SysCampoCompilador> camposFaltantes = new HashSet<>();
    
    /**
     * Null until compila runs; compilaOld and compilaNew replace it with a fresh header each time.
     */
    private StringBuffer codigoTP;
    
    /**
     * When null, sendMensagem prints to standard output instead.
     */
    private LogEventListener logEventListener = null;
    
    /**
     * The CompCodigo must exist before setCfopsTpId, because the load reads through its connection
     * and its field lookups.
     */
    public CompTP(SysConexao sysConexao,  int cfopsTpId, LogEventListener logEventListener) {
        this.logEventListener = logEventListener;
        this.compCodigo = new CompCodigo(sysConexao, logEventListener);
        this.setCfopsTpId(cfopsTpId);
        
    }
    
    /**
     * Reads the query header and derives the linked field, table and primary key; a missing row
     * only records an error and returns, leaving the linked table unset, which compila checks
     * before doing anything.
     */
    public void setCfopsTpId(int cfopsTpId) {
        this.cfopsTpId = cfopsTpId;

        // The INNER JOIN returns no row when the query's linked field does not exist, which takes
        // the same error path as a missing query.
        String query = "SELECT CT.CFOPsTP, CT.CTPCFOPID, CT.CTPTabelas, CT.CTPLeitoresID, \n" +
                       "       C.CFOPsCampo_ID, C.CFOPsCampo \n" +
                       "  FROM CFOPsTPs CT WITH(NOLOCK) \n" +
                       "    INNER JOIN CFOPsCampos C WITH(NOLOCK) ON CT.CTPCampoID=C.CFOPsCampo_ID \n" +
                       "  WHERE CT.CFOPsTP_ID=? ";

        // The single parameter is bound to the placeholder in the WHERE clause.
        Map<String, Object> registro = this.getSysConexao().readRegistroUnicoToMap(query, new Object[]{cfopsTpId});

        if(registro==null) {
            String erro = "Não foi possível obter as informações da consulta: " + cfopsTpId;

            this.addErro(erro);

            return;
        }

        String[] tTabelas=null;     // Ex: ClientesObras P, FornecedoresObras P, Matriz M, Matriz C, Matriz F, Matriz ME
        // The CFOP id comes from the query header, with 0 given to Nulls.isNull as the fallback
        // for NULL.
        Integer cfopId = Nulls.isNull((Integer)registro.get("CTPCFOPID"), 0);

        this.cfopsTp = (String)registro.get("CFOPsTP");
        // Splits on a comma followed by one space: "Matriz M, Matriz C" gives two entries, "Matriz
        // M,Matriz C" stays one entry, and an empty or NULL column gives a single empty entry.
        tTabelas = Nulls.isNull((String) registro.get("CTPTabelas"), "").split(", "); // Armazena os nomes das tabelas 'FIXAS' na consulta no vetor
        this.leitoresId = Nulls.isNull((Integer)registro.get("CTPLeitoresID"), 0);

        Integer campoId = Nulls.isNull((Integer)registro.get("CFOPsCampo_ID"), 0);

        // Cleared so that reloading with a new id replaces the previous tables instead of adding
        // to them.
        this.tTabelas.clear();

        for(int i=0; i<tTabelas.length; i++) {
            this.tTabelas.add(tTabelas[i]);
        }

        //Salva os campos que serão usados
        this.sysCamposUsados.clear();
        // Loads the field information for the CFOP, which the lookups right below then read.
        this.compCodigo.carregaInfoCamposCfopIdExt(cfopId); // Carrega as informações dos campos do CFOP

        // Define o sysCampoVinculado, o sysTabelaVinculada e o sysCampoBase
        this.sysCampoVinculado = this.compCodigo.getSysCampoCompilador(campoId); // Pega o sysCampo referente ao campo da consulta
        this.sysTabelaVinculada = compCodigo.getSysTabelaCompilador(this.sysCampoVinculado.getReferenciaId()); // Pega a tabela com dados no cfop a partir do sysCampoVinculado (Ex: Processos)
        // The primary key of the linked table is the base column that every generated WHERE
        // filters on.
        this.sysCampoBase = this.sysTabelaVinculada.getSysCampoChavePrimaria(); // Pega o registro de sysCampo para a ChavePrimaria da tabela.

        // Adapta o sysCampoBase no conjunto de sysCamposUsados
        this.sysCamposUsados.add(this.sysCampoBase);
    }
    
    public int getCfopsTpId() {
        return cfopsTpId;
    }
    
    public String getCfopsTp() {
        return cfopsTp;
    }

    /**
     * Valid only after a successful load, since it reads the linked field; every field and phase
     * lookup during expansion goes through it.
     */
    public int getCfopId() {
        return this.sysCampoVinculado.getCfopId();
    }
    
    public SysConexao getSysConexao() {
        return this.compCodigo.getSysConexao();
    }
        
    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }
    
    /**
     * Chooses between the two code shapes: with a fixed table named Processos the procedure gets a
     * loaded and an unloaded variant, otherwise a single variant.
     */
    public void compila() {
        // A consulta that could not be loaded keeps its error and is not compiled.
        if (this.sysTabelaVinculada == null)
            return;
        if (hasTabelaProcesso()) {
            compilaNew();  // Trata situação da existência de um ou mais registros por análises
        } else {
            compilaOld();  // Trata situação de apenas um registro por resultado da consulta
        }
    }

    /**
     * Builds one SELECT and appends it three times, each under its own branch, so the same column
     * list serves a single id, a temporary table of ids, or all rows.
     */
    private void compilaOld() {
        long initTime = System.currentTimeMillis();

        String mensagem = "[0] - Iniciando compilação da consulta! \n";
        sendMensagem(mensagem);

        // Clearing here keeps errors from an earlier compilation from blocking salva; a load
        // failure never reaches this line because compila returns first.
        this.erros.clear();

        // The header must come before initTpsCampos only by position in the text; compilaConsulta,
        // however, needs initTpsCampos to have filled tpsCampos first.
        this.codigoTP = this.getCabecalho();
        this.initTpsCampos(); // Define um array com tpsCampos (que são de fato os nomes dos campos especificados na consulta)
                              // Cada campo do array possui mapeada sua regra e sua visibilidade.

        int identConsulta = 4;
        // The generated code tests whether this temporary table exists in tempdb, so a caller can
        // put the ids it wants into it before running the procedure.
        String nomeTabTemp = "#PTP" + Conexao.getExtensao(Integer.valueOf(this.cfopsTpId));

        // false selects the plain form of each table in getFrom; the indent of 4 lines the SELECT
        // up under the IF.
        StringBuffer consulta = this.compilaConsulta(false, identConsulta);

        // First branch: the procedure was called with the linked id parameter, so rows are
        // filtered by equality on the base key.
        this.codigoTP.append("  IF "+this.sysTabelaVinculada.getNomeVariavelID()+" IS NOT NULL \n");
        this.codigoTP.append(consulta).append("\n");
        this.codigoTP.append(UtilString.num2Space(identConsulta)+"  WHERE "+this.sysCampoBase.getNome()+"="+this.sysTabelaVinculada.getNomeVariavelID()+" \n");

        // Second branch: no id was given but the caller's temporary table exists, so rows are
        // filtered by IN over its ID column.
        this.codigoTP.append("  ELSE IF OBJECT_ID('tempdb.."+(nomeTabTemp)+"') IS NOT NULL \n");
        this.codigoTP.append(consulta).append("\n");
        this.codigoTP.append(UtilString.num2Space(identConsulta)+"  WHERE "+this.sysCampoBase.getNome()+" IN(SELECT ID FROM "+(nomeTabTemp)+") \n");

        this.codigoTP.append("  ELSE \n");
        // Last branch: no filter, so every row of the base table is returned.
        this.codigoTP.append(consulta);

        String prefixo = "Consulta" + this.cfopsTpId;
        // The generated SQL is written to the execution log under a prefix made of "Consulta" and
        // the query id.
        SysExecucao.getExecucao().saveLog(prefixo, "sql", this.codigoTP);

        // Elapsed milliseconds, reported in the closing message the same way the opening message
        // reports 0.
        long totalTime = System.currentTimeMillis() - initTime;

        mensagem = "["+totalTime+"] - Terminando compilação da consulta! \n";

        this.sendMensagem(mensagem);
    }

    private void compilaNew() {
        long initTime = System.currentTimeMillis();

        String mensagem = "[0] - Iniciando compilação da consulta! \n";
        sendMensagem(mensagem);

        this.erros.clear();

        this.codigoTP = this.getCabecalho();

        this.codigoTP.append("DECLARE @UsBloqID INT \n");
        this.codigoTP.append("DECLARE @IsCarregado BIT \n");
        this.codigoTP.append("\n");
        this.codigoTP.append("  SET @IsCarregado=0 \n");
        // A Processos row whose blocking user is NULL counts as 0, so it never matches the current
        // user and the unloaded variant runs.
        this.codigoTP.append("  SELECT @UsBloqID=UsBloqID FROM Processos WITH(NOLOCK) WHERE Processo_ID=@ProcessoID \n");
        this.codigoTP.append("  IF ISNULL(@UsBloqID,0)=dbo.GetCurrentUserID() \n");
        this.codigoTP.append("    SET @IsCarregado=1 \n");

        // Called after the DECLARE lines only because of the text order; the field rules must be
        // loaded before either compilaConsulta call below.
        this.initTpsCampos(); // Define um array com tpsCampos (que são de fato os nomes dos campos especificados na consulta)
                              // Cada campo do array possui mapeada sua regra e sua visibilidade.

        int identConsulta = 6;
        String nomeTabTemp = "#PTP" + (Conexao.getExtensao(Integer.valueOf(this.cfopsTpId)));

        // Refaz a consulta para apresentar os campos não modificáveis
        this.codigoTP.append("  IF @IsCarregado=0 \n");
        this.codigoTP.append("    BEGIN \n");
        // compilaConsulta is called twice in this method; both calls add to the same
        // sysCamposUsados set and rebuild the join rules, so the second FROM covers every table
        // the first one did.
        StringBuffer consulta = this.compilaConsulta(false, identConsulta);

        this.codigoTP.append("    IF "+this.sysTabelaVinculada.getNomeVariavelID()+" IS NOT NULL \n");
        this.codigoTP.append(consulta).append("\n");
        this.codigoTP.append(UtilString.num2Space(identConsulta)+"  WHERE "+this.sysCampoBase.getNome()+"="+this.sysTabelaVinculada.getNomeVariavelID()+" \n");

        this.codigoTP.append("    ELSE IF OBJECT_ID('tempdb.."+(nomeTabTemp)+"') IS NOT NULL \n");
        this.codigoTP.append(consulta).append("\n");
        this.codigoTP.append(UtilString.num2Space(identConsulta)+"  WHERE "+(this.sysCampoBase.getNome())+" IN(SELECT ID FROM "+(nomeTabTemp)+") \n");

        this.codigoTP.append("    ELSE \n");
        this.codigoTP.append(consulta).append("\n");
        this.codigoTP.append("    END \n");

        // Refaz a consulta para apresentar os campos modificáveis
        this.codigoTP.append("  ELSE \n");
        this.codigoTP.append("    BEGIN \n");

        // true makes getFrom produce the loaded form of each table, the only difference from the
        // first variant.
        consulta = this.compilaConsulta(true, identConsulta);

        this.codigoTP.append("    IF "+this.sysTabelaVinculada.getNomeVariavelID()+" IS NOT NULL \n");
        this.codigoTP.append(consulta).append("\n");
        this.codigoTP.append(UtilString.num2Space(identConsulta)+"  WHERE "+this.sysCampoBase.getNome()+"="+this.sysTabelaVinculada.getNomeVariavelID()+" \n");

        this.codigoTP.append("    ELSE IF OBJECT_ID('tempdb.."+(nomeTabTemp)+"') IS NOT NULL \n");
        this.codigoTP.append(consulta).append("\n");
        this.codigoTP.append(UtilString.num2Space(identConsulta)+"  WHERE "+this.sysCampoBase.getNome()+" IN(SELECT ID FROM "+(nomeTabTemp)+") \n");

        this.codigoTP.append("    ELSE \n");
        this.codigoTP.append(consulta).append("\n");
        this.codigoTP.append("    END \n");

        // Same log prefix as compilaOld, so either shape of the procedure is logged under the same
        // name.
        String prefixo = "Consulta" + this.cfopsTpId;
        SysExecucao.getExecucao().saveLog(prefixo, "sql", this.codigoTP);

        long totalTime = System.currentTimeMillis() - initTime;

        mensagem = "["+totalTime+"] - Terminando compilação da consulta! \n";

        this.sendMensagem(mensagem);
    }
    
    /**
     * True when any error was recorded, whether during loading or during the latest compilation.
     */
    public boolean hasErros() {
        if(this.erros!=null && !this.erros.isEmpty()) {
           return true; 
        }
        
        return false;
    }
    
    /**
     * Joins the messages with newlines between them and none at the end; an empty list gives an
     * empty buffer.
     */
    public StringBuffer getErros() {
        StringBuffer errosBuf = new StringBuffer();
        
        int cnt=0;
        
        for(String erro: this.erros) {
            if(cnt>0) {
                errosBuf.append("\n");                
            }
            
            errosBuf.append(erro);
            
            cnt++;
        }
        
        return errosBuf;
    }
    
    /**
     * Exact duplicates are dropped, so an error found again while a rule is expanded more than
     * once (as in the two variants of compilaNew) appears only once.
     */
    private void addErro(String erro) {
        if(!this.erros.contains(erro)) {
            this.erros.add(erro);
        }
    }
    
    // Verifica se será necessário compilar o processo em uma única linha ou em
    //   várias linhas dependendo se está criado uma tabela PROCESSOS.
    private boolean hasTabelaProcesso() {
        for(String nomeTabela: this.tTabelas) {
            if(nomeTabela.equalsIgnoreCase("Processos")) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Null fields are ignored, and so are fields that already have a rule in the query, since such
     * a rule satisfies the requirement.
     */
    private void addCampoFaltante(SysCampoCompilador campoFaltante) {
        if(campoFaltante==null) {
            return;
        }
        
        if(this.hasRegraConsulta(campoFaltante.getNome())) {
            return; // Se na consulta existe uma regra para o campo faltante a exigencia não é necessária.
        }
        
        this.camposFaltantes.add(campoFaltante);
    }
    
    private HashSet<SysCampoCompilador> getCamposFaltantes() {
        return this.camposFaltantes;
    }
    
    public boolean hasCamposFaltantes() {
        if(this.camposFaltantes!=null && !this.camposFaltantes.isEmpty()) {
           return true; 
        }
        
        return false;
    }
    
    /**
     * Each field is written through its toString, separated by a space and a newline, with nothing
     * after the last one.
     */
    public String getCamposFaltantesString() {
        String camposFaltantesString = "";
        
        int i=0;
        
        for (SysCampoCompilador campoFaltante: this.camposFaltantes) {
            if(i>0) {
                camposFaltantesString += " \n";
            }
            
            camposFaltantesString += campoFaltante;
            
            i++;
        }
        
        return camposFaltantesString;
    }  
    
    // ************************************** Area Referente ao Banco de Dados *********************************
    
    public boolean insereCamposFaltantes() {
        // Uses the fields collected by the latest compilations for the loaded query.
        return insereCamposFaltantes(this.cfopsTpId, this.camposFaltantes);
    }
    
    public boolean insereCamposFaltantes(int cfopsTpId, HashSet<SysCampoCompilador> camposFaltantes) {
      String comandos = "DECLARE @Ordem INT \n" +
                        "SELECT @Ordem=MAX(Ordem) FROM CFOPsTPsCampos WHERE CTPCCFOPsTPID=" + cfopsTpId + " \n";
      
      int i=0;
      
      // Set iteration order decides which field gets which Ordem value.
      for (SysCampoCompilador campoFaltante: camposFaltantes) {
            // Aspas simples no nome são duplicadas para não quebrar o literal SQL
            String comando = "INSERT INTO CFOPsTPsCampos(CTPCCFOPsTPID, CTPCCampo, Ordem, Ajuda) \n" +
                             "  VALUES ("+cfopsTpId+", '"+campoFaltante.getNome().replace("'", "''")+"', @Ordem, '<INSERIDO AUTOMATICAMENTE>') \n" +
                             "SET @Ordem=@Ordem+1";
            
            if(i>0) {
                comandos += "\n";
            }
            
            comandos += comando; 
            
            i++;
        }
        
        // With an empty set, only the DECLARE and the SELECT run; the result is whatever
        // executaSQL reports.
        return this.getSysConexao().executaSQL(comandos);
    }
    
    public StringBuffer getCodigoTP() {
        return this.codigoTP;
    }
    
    /**
     * Installs the code from the latest compila, so compila must have run first.
     */
    public boolean salva() {
        return this.salva(this.cfopsTpId, this.leitoresId, this.codigoTP);
    }
    
    /**
     * Installs the procedure in steps: create it under a temporary name, drop the old backup,
     * rename the current procedure to the backup name, rename the new one into place, grant
     * execution. A failing step sends a message and stops at once, and the first step drops any
     * temporary procedure left behind by an earlier stop.
     */
    public boolean salva(int cfopsTpId, int leitoresId, StringBuffer procedure) {
        // Errors from loading or compiling block installation entirely; their text is sent as the
        // message.
        if(this.erros.size()>0) { // Verifica se já existem erros
            String mensagem = this.getErros().toString();
            sendMensagem(mensagem);
            
            return false;
        }
        
        // The extension derived from the id is the suffix of every procedure name below.
        String extP = Conexao.getExtensao(cfopsTpId);
        
        // Removendo o objeto PTP00000 (pois nunca se sabe...)
        if(!this.getSysConexao().apagaStoredProcedure("PTP00000")) {
            String mensagem = "Não foi possível apagar o procedimento PTP00000 \n";
            sendMensagem(mensagem);
            
            return false; 
        }

        // Criando o objeto PTP00000
        if(!this.getSysConexao().executaSQL(UtilString.converteTipoFimLinha(procedure, "\r\n").toString())) {
            String mensagem = "Não foi possível criar PTP00000 \n";
            sendMensagem(mensagem);
            
            return false; 
        }
        
        // Removendo o objeto PTP<cfopsTPID>Old
        if(!this.getSysConexao().apagaStoredProcedure("PTP"+extP+"Old")) {
            String mensagem = "Não foi possível excluir \"PTP" + extP + "\" \n";
            sendMensagem(mensagem);
            
            return false; 
        }
        
        // Renomeando o objeto para objetoOld
        if(!this.getSysConexao().renomeiaObjeto("PTP"+extP, "PTP"+extP+"Old")) {
            String mensagem = "Não foi possível renomear \"PTP" + extP + "Old\" \n";
            sendMensagem(mensagem);
            
            return false; 
        }
        
        // Renomeando o objeto PTP00000
        if(!this.getSysConexao().renomeiaObjeto("PTP00000", "PTP"+extP)) {
            String mensagem = "Não foi possível renomear \"PTP00000\" \n";
            sendMensagem(mensagem);
            
            return false; 
        }

        String query;

        // A positive reader group id grants to the role named GR_ plus that id's extension; 0 or a
        // negative id grants to PUBLIC.
        if (leitoresId > 0) {
            query = "GRANT EXECUTE ON PTP"+extP+" TO GR_" + Conexao.getExtensao(Integer.valueOf(leitoresId));
        } else {
            query = "GRANT EXECUTE ON PTP"+extP+" TO PUBLIC";
        }

        // Dando permissões à ação
        if (!this.getSysConexao().executaSQL(query)) {
            String mensagem = "Não foi possível dar permissão de execução ao objeto \"" + "PTP" + extP + "\" criado. \n";
            sendMensagem(mensagem);

            return false;
        }
        
        return true;
    }
    
    // ************************************* Areas referentes à compilação da consulta ********************************
   
    
    private StringBuffer getCabecalho() {
        // Declares the procedure under the temporary name that salva later renames; every
        // parameter is an INT with a NULL default, so callers can omit any of them.
        StringBuffer cabecalho = new StringBuffer("CREATE PROCEDURE dbo.PTP00000(");
        
        // The first parameter is the linked table's id variable, which the generated WHERE clauses
        // test.
        cabecalho.append(sysTabelaVinculada.getNomeVariavelID() + " INT=NULL");

        for(String nomeTabela: tTabelas) {
           // Skips the entry equal to the base table's name, ignoring case, because that table's
           // id is already the first parameter.
           if (nomeTabela.equalsIgnoreCase(this.sysCampoBase.getSysTabelaNome())) {
              continue;
           }
            
           String nomeTabel = UtilString.left(nomeTabela, -1).trim();
           
           cabecalho.append(", ");
           cabecalho.append("@" + nomeTabel + "ID" + " INT=NULL");
        }

        cabecalho.append(") \n");
        
        // encrypt starts as true, so WITH ENCRYPTION is emitted unless setEncrypt(false) was
        // called before compiling.
        if(this.encrypt) {
            cabecalho.append("  WITH ENCRYPTION AS \n");
        }
        else {
           cabecalho.append("  AS \n"); 
        }
        
        cabecalho.append("\n"); 
        
        return cabecalho;
    }
    
    // Método que define as tpsCampos, suas regras e suas visibilidades
    private void initTpsCampos() {
        // Cleared first so that compiling again does not duplicate columns or keep rules that were
        // removed.
        this.tpsCampos.clear();
        this.regraByTpsCampo.clear();
        this.visibilidadeByTpsCampo.clear();
        
        String query = "SELECT CTPCCampo, CTPCRegra, CTPCVisivel \n"
                + "  FROM CFOPsTPsCampos WITH(NOLOCK) \n"
                + "  WHERE CTPCCFOPsTPID=? \n"
                + "  ORDER BY Ordem, CFOPsTPsCampo_ID ";
        
        ArrayList<Map<String, Object>> registros = this.getSysConexao().readRegistrosToArrayListOfMap(query, new Object[]{this.cfopsTpId});
        
        // On a read failure the lists stay empty and the generated SELECT gets no columns, but the
        // recorded error stops salva.
        if(registros==null) {
            String erro = "Não foi possível obter as informações sobre a os campos da consulta!";

            this.addErro(erro);
            
            return;
        }
        
        for(Map<String, Object> registro: registros) {
            String nomeCampo = (String)registro.get("CTPCCampo");
            // A NULL rule becomes empty; compilaLinha then returns null, and string concatenation
            // writes the text null as the column value, which SQL Server reads as NULL.
            String regra = (String)registro.get("CTPCRegra");
            
            if(regra==null) {
                regra = "";
            }
            
            // A NULL CTPCVisivel leaves the visibility undecided; compilaConsulta treats undecided
            // as hidden unless expansion sets it to true.
            Boolean ccpcVisivel = (Boolean)registro.get("CTPCVisivel");
            
            Visivel visivel = new Visivel();
            visivel.visivel=ccpcVisivel;
            
            this.tpsCampos.add(nomeCampo); // Armazena a ordem cadastrada da consulta
            // A repeated name keeps both entries in tpsCampos, but the later row overwrites the
            // map entries, so both columns get the later rule and visibility.
            this.regraByTpsCampo.put(nomeCampo.toLowerCase(), regra.toCharArray());  // Cria mapeamento da Regra do campo
            this.visibilidadeByTpsCampo.put(nomeCampo.toLowerCase(), visivel); // Cria mapeamento da visibilidade do campo
        }
    }
    
    // Retorna a consulta após COMPILADA
    private StringBuffer compilaConsulta(boolean isCarregado, int ident) {
        StringBuffer linhaCompilada;
        
        int i=0;
        
        StringBuffer consulta = new StringBuffer(UtilString.num2Space(ident)+"SELECT \n");
        
        for(String tpsCampo:this.tpsCampos) {
            Visivel visivel = visibilidadeByTpsCampo.get(tpsCampo.toLowerCase());
            
            // Every field is compiled before its visibility is checked, so hidden fields still add
            // their tables to sysCamposUsados, and a field with NULL visibility becomes visible
            // when its rule expands a system field into something non-empty.
            linhaCompilada = this.compilaLinha(tpsCampo, visivel, this.sysCamposUsados);
            
            // Skips a field that stays undecided or is false; since setTrue acts only on undecided
            // values, a field stored as not visible is never shown.
            if(visivel==null || visivel.isVisivel()==null || !visivel.isVisivel()) {
                continue;
            }
            
            if(i>0) {
                // No comma is added when the text already ends with one.
                if(consulta.charAt(consulta.length()-1)!=',') {
                   consulta.append(","); 
                }

                consulta.append("\n");
            }

            // The column alias is bracketed with any ] doubled, so a field named a]b becomes
            // [a]]b].
            consulta.append(UtilString.num2Space(ident)+"    "+("["+tpsCampo.replace("]", "]]") +"] ")+"= "+(linhaCompilada));
            i++;
        }    

        consulta.append("\n");
        // The FROM is built only after every line has been compiled, so sysCamposUsados already
        // holds every used field.
        consulta.append(this.getClausulaFrom(isCarregado, ident));
        
        return consulta;
    } 
    
    // Método que dado um tpsCampo retorna sua regra expandida
    private StringBuffer compilaLinha(String nomeCampo, Visivel visivel, HashSet<SysCampoCompilador> sysCamposUsados) {
        char[] regraOriginal = this.getRegraConsulta(nomeCampo);
        
        if(regraOriginal==null || regraOriginal.length==0) {
          return null;
        }
        
        StringBuffer regraExpandida = new StringBuffer();
        regraExpandida = this.getRegraExpandida(regraOriginal, visivel, sysCamposUsados);
        
        String mensagem = "Regra("+nomeCampo+") ===>>>  "+(new String(regraOriginal))+" \n " +
                          "================= \n " + (regraExpandida.toString()) + "\n";
        
        // The original and the expanded rule are both reported, which shows how each column was
        // derived.
        sendMensagem(mensagem);
        
        return regraExpandida;
    }
    
    // Obtém uma regra compilada a partir de um SysCampo ou de um campo designado somente na consulta
    private StringBuffer getRegraExpandida(char[] regraOriginal, Visivel visivel, HashSet<SysCampoCompilador> sysCamposUsados) {
        TokenManager tokenManager = this.compCodigo.getTokenManager(null, regraOriginal);
        
        StringBuffer regraExpandida = new StringBuffer();
        boolean oldValorEndsWithSpace=false;
        
        String valor="";
        Token token=null;
        
        while(true) {
          // Varre a regra e da consulta
          token = tokenManager.getNextToken();

          // Token de tipo 0 marca o fim da regra
          if(token==null | token.kind==ParserConstants.EOF) {
              break;
          }
          
          // The substitute methods read the current token from the same token manager, and some of
          // them (getfator, getsigla, modifid, cfopscampoid, infase) consume further tokens, so
          // the loop resumes after everything they used.
          valor = this.valorSubstituto(tokenManager, visivel, sysCamposUsados);

          if(oldValorEndsWithSpace && valor.startsWith(" ")) {
              regraExpandida.append(" ");
          }

          regraExpandida.append(valor.trim());

          oldValorEndsWithSpace = valor.endsWith(" ");
        }
        
        return regraExpandida;
    }
    
    /**
     * Maps the current token to its SQL text: numbers, literals and compound names keep their
     * image padded with spaces, the special functions and identifiers are expanded by their own
     * methods, and any unlisted kind keeps its image with no padding, so it joins its neighbours
     * without spaces.
     */
    private String valorSubstituto(TokenManager tokenManager, Visivel visivel, HashSet<SysCampoCompilador> sysCamposUsados) {
        Token token = tokenManager.getCurToken();
        
        String valor=null;

        // Keywords come back padded with spaces. Function names have no trailing space, so the
        // following "(" attaches, as in "GETDATE(". The point, comma and parenthesis kinds give
        // ".", ", ", "(" and ") ".
        switch (token.kind) {
            case ParserConstants.FROM:
                valor = " FROM ";
                
                break;

            case ParserConstants.WITH:
                valor = " WITH";
                
                break;

            case ParserConstants.LEFT:
                valor = " LEFT";
                
                break;

            case ParserConstants.RIGHT:
                valor = " RIGHT";
                
                break;

            case ParserConstants.INNER:
                valor = " INNER ";
                
                break;

            case ParserConstants.JOIN:
                valor = " JOIN ";
                
                break;

            case ParserConstants.ON:
                valor = " ON ";
                
                break;

            case ParserConstants.WHERE:
                valor = " WHERE ";
                
                break;

            case ParserConstants.SELECT:
                valor = " SELECT ";
                
                break;

            case ParserConstants.UNION:
                valor = " UNION ";
                
                break;

            case ParserConstants.ALL:
                valor = " ALL ";
                
                break;

            case ParserConstants.TOP:
                valor = " TOP ";
                
                break;

            case ParserConstants.ORDER:
                valor = " ORDER ";
                
                break;

            case ParserConstants.BY:
                valor = " BY ";
                
                break;
            
            case ParserConstants.ASC:
                valor = " ASC ";
                
                break;
            
            case ParserConstants.DESC:
                valor = " DESC ";
                
                break;
            
            case ParserConstants.IS:
                valor = " IS ";
                
                break;

            case ParserConstants.IN:
                valor = " IN ";
                
                break;
            
            case ParserConstants.NULL:
                valor = " NULL ";
                
                break;
            
            case ParserConstants.GETDATE:
                valor = " GETDATE";
                
                break;

            case ParserConstants.DATEADD:
                valor = " DATEADD";
               
                break;

            case ParserConstants.DATEDIFF:
                valor = " DATEDIFF";
                
                break;

            case ParserConstants.DATEPART:
                valor = " DATEPART";
                
                break;
            
            case ParserConstants.PATINDEX:
                valor = " PATINDEX";
                
                break;           
            
            case ParserConstants.LEN:
                valor = " LEN";
                
                break;           
            
            case ParserConstants.CASE:
                valor = " CASE ";
                
                break;

            case ParserConstants.COALESCE:
                valor = " COALESCE";
                
                break;

            case ParserConstants.WHEN:
                valor = " WHEN ";
                
                break;

            case ParserConstants.THEN:
                valor = " THEN ";
                
                break;

            case ParserConstants.ELSE:
                valor = " ELSE ";
                
                break;

            case ParserConstants.END:
                valor = " END ";
                
                break;

            case ParserConstants.AVG:
                valor = " AVG";
                
                break;
            
            case ParserConstants.COUNT:
                valor = " COUNT";
                
                break;

            case ParserConstants.MAX:
                valor = " MAX";
                
                break;

            case ParserConstants.MIN:
                valor = " MIN";
                
                break;

            case ParserConstants.SUM:
                valor = " SUM";
                
                break;

            case ParserConstants.AND:
                valor = " AND ";
                
                break;

            case ParserConstants.OR:
                valor = " OR ";
                
                break;

            case ParserConstants.NOT:
                valor = " NOT ";
                
                break;

            case ParserConstants.LIKE:
                valor = " LIKE ";
                
                break;

            case ParserConstants.EXISTS:
                valor = " EXISTS";
                
                break;

            case ParserConstants.ROUND:
                valor = " ROUND";
                
                break;
                
            case ParserConstants.ISNULL:
                valor = " ISNULL";
                
                break;

            case ParserConstants.CONVERT:
                valor = " CONVERT";
                
                break;
                
            case ParserConstants.FLOAT_NUMBER:
                valor = " " + token.image + " "; 
                
                break;

            case ParserConstants.INTEGER:
                valor = " " + token.image + " ";
                
                break;

            case ParserConstants.NOMECOMPOSTO:
                valor = " " + token.image + " ";
                
                break;

            case ParserConstants.STRING_LITERAL: // Marca quando a tag é uma literal:  'EXEMPLO'
                valor = " " + token.image + " ";
                
                break;

            case ParserConstants.MODIFID: // Retorna o id do campo vinculado ou testa se ele está entre os campos informados
                valor = this.valorSubstitutoModifID(tokenManager);
                
                break;

            case ParserConstants.CFOPSCAMPOID: // Retorna o id do campo informado
                valor = this.valorSubstitutoCFOPsCampoID(tokenManager);
                
                break;

            case ParserConstants.GETFATOR: // Método especial para trazer o fator de uma moeda
                valor = this.valorSubstitutoGetFator(tokenManager, visivel, sysCamposUsados);
                
                break;

            case ParserConstants.GETSIGLA: // Método especial para trazer a sigla de uma moeda
                valor = this.valorSubstitutoGetSigla(tokenManager, visivel, sysCamposUsados);
                
                break;

            case ParserConstants.INFASE: // Método especial para filtrar os processos pelas fases informadas
                valor = this.valorSubstitutoInFase(tokenManager);
                
                break;

            case ParserConstants.IDENTIFIER: // Verifica este campo é uma coluna, uma referência do SysCampo ou uma referência da própria consulta a outra coluna
                valor = this.valorSubstitutoIdentificador(tokenManager, visivel, sysCamposUsados);
                
                break;

            case ParserConstants.OPERATOR_ASSIGNMENT:
                valor = " = ";
                
                break;
            
            case ParserConstants.OPERATOR_PLUS:
                valor = " + ";
                
                break;
            
            case ParserConstants.OPERATOR_MINUS:
                valor = " - ";
                
                break;
            
            case ParserConstants.OPERATOR_POINT:
                valor = ".";
                
                break;
            
            case ParserConstants.OPERATOR_COMMA:
                valor = ", ";
                
                break;
            
            case ParserConstants.PARENTESES_OPEN:
                valor = "(";
                
                break;
            
            case ParserConstants.PARENTESES_CLOSE:
                valor = ") ";
                
                break;

            default:
                // Unpadded, so such a token is written directly against the text before and after
                // it.
                valor = token.image;
                
                break;
        }
        
        return valor;
    }
    
    // Metodo que retorna o valor substituto para um identificador
    private String valorSubstitutoIdentificador(TokenManager tokenManager, Visivel visivel, HashSet<SysCampoCompilador> sysCamposUsados) {
        String valor=null;
        
        String regraExpandidaSysCampo=null;
        String regraExpandidaTPsCampo=null;
        
        Token token = tokenManager.getCurToken();
        
        SysCampoCompilador sysCampo = this.compCodigo.getSysCampoCompilador(this.getCfopId(), token.image);
        
        String tpCampo = null;
        
        if(sysCampo!=null) {
            regraExpandidaSysCampo = this.valorSubstitutoSysCampo(sysCampo, visivel, sysCamposUsados);
        }
        else if(this.hasRegraConsulta(token.image)) {
            tpCampo = token.image;
            
            regraExpandidaTPsCampo = this.valorSubstitutoTpCampo(tpCampo, visivel, sysCamposUsados);
        }
        
        if(regraExpandidaSysCampo!=null && !regraExpandidaSysCampo.isEmpty()) {
            // A non-empty system-field expansion marks the column visible, but only if its
            // visibility was still undecided.
            visivel.setTrue();
            
            valor = " "+regraExpandidaSysCampo+" ";
        }
        else if(regraExpandidaTPsCampo!=null && !regraExpandidaTPsCampo.isEmpty()) {
            valor = " "+regraExpandidaTPsCampo+" ";
        }
        else if(sysCampo!=null) { // Se for um campo do sysCampo mas não na tabela não deve gerar SQL
            // A system field that yields no expansion becomes NULL, so the generated SQL still has
            // a valid value there.
            valor = " NULL ";
        }
        else {
            // An unknown name is written as it is, for example a column alias or a table name in a
            // subquery.
            valor = " "+token.image+" ";
        }
        
        return valor;
    }
    
    // Método que retorna os substitutos para os SysCampoCompilador dados pela string usada na consulta
    private String valorSubstitutoSysCampo(SysCampoCompilador sysCampo, Visivel visivel, HashSet<SysCampoCompilador> sysCamposUsados) {
        String regraExpandida=null;
        
        String nomeCampo = sysCampo.getNome();
        String nomeTabela = sysCampo.getSysTabelaNome();
        
        // A recursive reference uses the query's rule text as it is, without expanding it, because
        // expanding it again would loop.
        if(this.stackSysCampos.contains(sysCampo)) {
            if(this.hasRegraConsulta(nomeCampo)) {
                regraExpandida = new String(this.getRegraConsulta(nomeCampo));
            }
            else {
                String erro = "O campo \"" + sysCampo + "\" deve possuir regra definida na consulta pois é referenciado recursivamente!";
                 
                this.addErro(erro);
                this.addCampoFaltante(sysCampo);
                
                regraExpandida=null;
            }
        }
        else if (!this.tTabelas.contains(nomeTabela) && this.sysCampoVinculado.getSysTabelaCfopId()!=0 
                && sysCampo.getSysTabelaCfopId()!=this.sysCampoVinculado.getSysTabelaCfopId()) {
           //Esta condição verifica se o sysCampo não está em uma tabela fixa, se o CFOP do sysCampoVinculado é diferente de zero
           // e se o sysCampo pertence a um CFOP diferente do sysCampoVinculado.
           
           regraExpandida = nomeTabela + "." + nomeCampo;
           
           sysCamposUsados.add(sysCampo);
        }
        else if(!this.tTabelas.contains(nomeTabela) && this.sysCampoVinculado.getSysTabelaCfopId()==0 
             && sysCampo.getSysTabelaNome().equalsIgnoreCase(this.sysCampoVinculado.getSysTabelaNome())) {
           //Esta condição verifica se o sysCampo não está em uma tabela fixa, se o CFOP do sysCampoVinculado é zero, e se o sysCampo
           // está na mesma tabela que o sysCampoVinculado.

           regraExpandida = nomeTabela + "." + nomeCampo;
           
           sysCamposUsados.add(sysCampo);
        }
        else if(sysCampo==this.sysCampoVinculado) {
            // The linked field is replaced by the base primary key's full name.
            regraExpandida=this.sysCampoBase.getNomeCompleto();
        }
        else if(sysCampo.regra==null || sysCampo.regra.length==0) {
            // The contains checks here are exact and case-sensitive, so a field whose table is
            // listed among the fixed tables is read directly from its column.
            if (this.tTabelas.contains(nomeTabela)) {
                regraExpandida = sysCampo.getNomeCompleto();

                sysCamposUsados.add(sysCampo);
            }
            else if(!this.hasRegraConsulta(nomeCampo)) {
                // A field outside the fixed tables with no rule of its own cannot be produced, so
                // the query must supply a rule for it; the field is also recorded as missing.
                String erro = "O campo \"" + sysCampo + "\" deve possuir regra definida na consulta pois não pertence a uma das tabelas listadas e não possui regra!";
                 
                this.addErro(erro);
                this.addCampoFaltante(sysCampo);
                
                regraExpandida=null;
            }
            else {
                // Pushing the field before expanding the query's rule and popping it after makes
                // any reference back to it hit the recursion branch.
                this.stackSysCampos.add(sysCampo);
                regraExpandida = this.getRegraExpandida(this.getRegraConsulta(nomeCampo), visivel, sysCamposUsados).toString();
                this.stackSysCampos.remove(sysCampo);
            }
        }
        else if(sysCampo.regra!=null && sysCampo.regra.length>0) {
            this.stackSysCampos.add(sysCampo);
                    
            char[] regraCampo = sysCampo.regra;
            
            // A non-empty query rule overrides the field's own rule.
            if(this.hasRegraConsulta(nomeCampo) && this.getRegraConsulta(nomeCampo)!=null && this.getRegraConsulta(nomeCampo).length>0) {
                regraCampo = this.getRegraConsulta(sysCampo.getNome());
            }
            
            StringBuffer regraExpandidaAux = this.getRegraExpandida(regraCampo, visivel, sysCamposUsados);
            
            this.stackSysCampos.remove(sysCampo);
            
            // In a fixed table the stored column takes precedence and the rule fills in only when
            // it is NULL: a field Valor of table Itens gives ISNULL(Itens.Valor, expansion), or
            // ISNULL(Itens.Valor, NULL) when the expansion is empty.
            if (this.tTabelas.contains(nomeTabela)) {
                regraExpandida = "ISNULL(";
                regraExpandida +=nomeTabela+"."+nomeCampo+", ";
                
                sysCamposUsados.add(sysCampo);
                
                if(!regraExpandidaAux.toString().isEmpty()) {
                    regraExpandida += regraExpandidaAux;
                }
                else {
                    regraExpandida += "NULL";
                }
               
                regraExpandida += ")";
            } 
            else {
                regraExpandida = regraExpandidaAux.toString();
            }
        }
        else {
            String mensagem = "Situação imprevista ao processar o campo: "+sysCampo+"! \n";
            
            sendMensagem(mensagem);
            
            regraExpandida= null;
        }
                
        return regraExpandida;
    }
    
    // Método que retorna o substituto para um campo definido somente na consulta
    private String valorSubstitutoTpCampo(String tpCampo, Visivel visivel, HashSet<SysCampoCompilador> sysCamposUsados) {
        if(this.stackTpCampo.contains(tpCampo.toLowerCase())) {
            return tpCampo;
        }        
        
        this.stackTpCampo.add(tpCampo.toLowerCase());
        
        char[] regraTPsCampo = this.getRegraConsulta(tpCampo);

        StringBuffer regraExpandidaTPsCampo = this.getRegraExpandida(regraTPsCampo, visivel, sysCamposUsados);
        
        this.stackTpCampo.remove(tpCampo.toLowerCase());
        
        return regraExpandidaTPsCampo.toString();
    }
    
    // Método que retorna os susbstitutos para o comando getfator
    private String valorSubstitutoGetFator(TokenManager tokenManager, Visivel visivel, HashSet<SysCampoCompilador> sysCamposUsados) {
        String valor="";
        
        Token tokenI = tokenManager.getNextToken();
        
        if(tokenI.kind!=ParserConstants.PARENTESES_OPEN) {
            String erro = "PARENTESES \"(\" ERA ESPERADO";
            
            this.addErro(erro);
            
            valor="/*ERRO*/";
            
            return valor;
        }
        
        int npar = 1;        
        boolean oldValorEndsWithSpace=false;
        
        StringBuffer regraExpandida = new StringBuffer("(SELECT MDFator FROM Moedas WITH(NOLOCK) WHERE Moeda_ID=(");

        while(true) {
            tokenI = tokenManager.getNextToken();

            // Reaching the end of the rule before the matching parenthesis records an
            // incomplete-rule error.
            if(tokenI==null || tokenI.kind==ParserConstants.EOF) {
                this.addErro("REGRA INCOMPLETA");

                return "/*ERRO*/";
            }

            if(tokenI.kind==ParserConstants.PARENTESES_OPEN) {
                npar++;
            }

            if(tokenI.kind==ParserConstants.PARENTESES_CLOSE) {
                npar--;
            }

            // The test comes before substitution, so the closing parenthesis that matches is not
            // copied; it is replaced by the two parentheses that close the subquery.
            if(npar==0) {
                regraExpandida.append("))");

                return regraExpandida.toString();
            }

            // Tokens inside the call are substituted like any other, with the same spacing rule as
            // getRegraExpandida.
            valor = this.valorSubstituto(tokenManager, visivel, sysCamposUsados);

            if(oldValorEndsWithSpace && valor.startsWith(" ")) {
               regraExpandida.append(" ");
            }

            regraExpandida.append(valor.trim());

            oldValorEndsWithSpace = valor.endsWith(" ");
        }
    }
    
    // Método que retorna os susbstitutos para o comando getsigla
    private String valorSubstitutoGetSigla(TokenManager tokenManager, Visivel visivel, HashSet<SysCampoCompilador> sysCamposUsados) {
        String valor="";
        
        Token tokenI = tokenManager.getNextToken();
        
        if(tokenI.kind!=ParserConstants.PARENTESES_OPEN) {
            String erro = "PARENTESES \"(\" ERA ESPERADO";
            
            this.addErro(erro);
            
            valor="/*ERRO*/";
            
            return valor;
        }
        
        int npar = 1;        
        boolean oldValorEndsWithSpace=false;
        
        StringBuffer regraExpandida = new StringBuffer("(SELECT Moeda FROM Moedas WITH(NOLOCK) WHERE Moeda_ID=(");

        while(true) {
            tokenI = tokenManager.getNextToken();

            if(tokenI==null || tokenI.kind==ParserConstants.EOF) {
                this.addErro("REGRA INCOMPLETA");

                return "/*ERRO*/";
            }

            if(tokenI.kind==ParserConstants.PARENTESES_OPEN) {
                npar++;
            }

            if(tokenI.kind==ParserConstants.PARENTESES_CLOSE) {
                npar--;
            }

            if(npar==0) {
                regraExpandida.append("))");

                return regraExpandida.toString();
            }

            valor = this.valorSubstituto(tokenManager, visivel, sysCamposUsados);

            if(oldValorEndsWithSpace && valor.startsWith(" ")) {
               regraExpandida.append(" ");
            }

            regraExpandida.append(valor.trim());

            oldValorEndsWithSpace = valor.endsWith(" ");
        }
    }

    // Método que retorna os susbstitutos para o comando modifid
    private String valorSubstitutoModifID(TokenManager tokenManager) {
        boolean tipoComposto=false;
        boolean modifCampo=false;
        
        
        Token tokenI = tokenManager.getNextToken();
        
        if(tokenI.kind!=ParserConstants.PARENTESES_OPEN) {
            String erro = "PARENTESES \"(\" ERA ESPERADO";
            
            this.addErro(erro);
            
            return "/*ERRO*/";
        }
        
        
        while(true) {
            tokenI = tokenManager.getNextToken();

            // A comma alone also counts as a list, so modifid(,) gives (0=1).
            if(tokenI.kind==ParserConstants.PARENTESES_CLOSE) {
                if(!tipoComposto) {
                    return " "+ this.sysCampoVinculado.getCampoId() + " ";
                }

                if(modifCampo) {
                    return " (0=0) ";
                }

                return " (0=1) ";
            }

            if(tokenI.kind==ParserConstants.IDENTIFIER) { // Aceita o identificador
               tipoComposto=true;

               if(tokenI.image.compareToIgnoreCase(this.sysCampoVinculado.getNome())==0) {
                   modifCampo=true;
               }

               continue;
            }
            
            if(tokenI.kind==ParserConstants.STRING_LITERAL) { // Aceita a string literal
               tipoComposto=true;
               
               // The quoted text is taken from the token image after its opening character and
               // passed through UtilString.left before being compared.
               String strCampo = tokenI.image.substring(1);
               
               strCampo = UtilString.left(strCampo, -1);
               
               if(strCampo.compareToIgnoreCase(this.sysCampoVinculado.getNome())==0) {
                   modifCampo=true;
               }
               
               continue;
            }  
            
            if(tokenI.kind==ParserConstants.OPERATOR_COMMA) {
                tipoComposto=true;
                
                continue;
            }        

            // Any other token, the end of the rule included, records an unexpected-tag error.
            String erro = "TAG \"" + tokenI.image + "\" INESPERADA";
            
            this.addErro(erro);
            
            return "/*ERRO*/";
        }
    }    
    
    // Método que retorna os susbstitutos para o comando cfopscampoid
    private String valorSubstitutoCFOPsCampoID(TokenManager tokenManager) {
        
        Token tokenI = tokenManager.getNextToken();
        
        if(tokenI.kind!=ParserConstants.PARENTESES_OPEN) {
            String erro = "PARENTESES \"(\" ERA ESPERADO";
            
            this.addErro(erro);
            
            return "/*ERRO*/";
        }
        
        tokenI = tokenManager.getNextToken();

        if (tokenI.kind != ParserConstants.STRING_LITERAL) {
            String erro = "ERA ESPERADO UMA STRING ENTRE ASPAS SIMPLES";

            this.addErro(erro);

            return "/*ERRO*/";
        }
        
        String strCampo = tokenI.image.substring(1);
        
        strCampo = UtilString.left(strCampo, -1);

        tokenI = tokenManager.getNextToken();

        if (tokenI.kind != ParserConstants.PARENTESES_CLOSE) {
            String erro = "PARENTESES \")\" ERA ESPERADO";

            this.addErro(erro);

            return "/*ERRO*/";
        }

        SysCampoCompilador sysCampo = this.compCodigo.getSysCampoCompilador(this.getCfopId(), strCampo);
        
        if(sysCampo==null) {
           String erro = "O campo \"" + strCampo + "\" não foi encontrado";
           
           this.addErro(erro);
           
           return "/*ERRO*/";
        }
        
        return " "+ sysCampo.getCampoId() + " ";
    }
    
    //  Método que retorna os susbstitutos para o comando infase
    private String valorSubstitutoInFase(TokenManager tokenManager) {
        String parametros = "";
        
        Token tokenI = tokenManager.getNextToken();
        
        if(tokenI.kind!=ParserConstants.PARENTESES_OPEN) {
            String erro = "PARENTESES \"(\" ERA ESPERADO";
            
            this.addErro(erro);
            
            return "/*ERRO*/";
        }
        
        while (true) {
            tokenI = tokenManager.getNextToken();

            // Fim da regra antes do fechamento dos parênteses
            if (tokenI.kind == ParserConstants.EOF || tokenI.kind == ParserConstants.EOF) {
                break;
            }

            if (tokenI.kind == ParserConstants.PARENTESES_CLOSE) {
                // For example, infase('A', 'B') whose phases have ids 3 and 7 gives "
                // (Processos.ProcCFOPsFaseID IS NULL OR Processos.ProcCFOPsFaseID IN (3, 7)) ".
                return " (Processos.ProcCFOPsFaseID IS NULL OR Processos.ProcCFOPsFaseID IN (" + parametros + ")) ";
            }

            if (tokenI.kind == ParserConstants.STRING_LITERAL) {
                String nomeFase = tokenI.image.substring(1);

                nomeFase = UtilString.left(nomeFase, -1);

                int faseId = this.compCodigo.getFaseId(this.getCfopId(), nomeFase);

                // getFaseId returning 0 is taken as an unknown phase name.
                if (faseId == 0) {
                    String erro = "NOME DE FASE \" " + nomeFase + " \" NÃO RECONHECIDA";

                    this.addErro(erro);

                    return "/*ERRO*/";
                }

                parametros += faseId;

                continue;
            }

            // Only literals and commas may appear inside; anything else records an error.
            if (tokenI.kind == ParserConstants.OPERATOR_COMMA) {
                parametros += ", ";

                continue;
            }

            String erro = "TAG \"" + tokenI.image + "\" INACEITÁVEL";

            this.addErro(erro);

            return "/*ERRO*/";
        }
        
        
        // Reached only when the rule ended before the closing parenthesis.
        String erro = "REGRA INCOMPLETA";
            
        this.addErro(erro);

        return "/*ERRO*/";
    }
    
    // Método que verifica se uma definição de campo esta definida na consulta
    private boolean hasRegraConsulta(String nomeCampo) {
        if(this.regraByTpsCampo.containsKey(nomeCampo.toLowerCase())) {
            return true;
        }
       
        return false;
    }
    
    // Método que retorna a regra definida na consulta para o campo solicitado em forma de String
    private char[] getRegraConsulta(String nomeCampo) {
        if(this.regraByTpsCampo.containsKey(nomeCampo.toLowerCase())) {
            return this.regraByTpsCampo.get(nomeCampo.toLowerCase());
        }
        
        String erro="Regra inexistente para o campo \""+nomeCampo+"\"";
        
        this.addErro(erro);
        
        return "NULL".toCharArray();
    }

    /**
     * Builds the FROM clause in three steps: map the used fields to their tables, compute each
     * table's join rule and the fields that rule needs, then add tables in rounds, starting from
     * the base table and taking in each round every table whose needed tables are already present.
     * Tables that never qualify, because of a cycle or because they need a table that is not used,
     * are reported as an error.
     */
    private String getClausulaFrom(boolean isCarregado, int ident) {
        HashSet<SysTabelaCompilador> tabelasUsadas = new HashSet<>();
        
        // Percorre os campos usados para saber quais as tabelas necessária
        for(SysCampoCompilador sysCampo: this.sysCamposUsados) {
            // getSysTabela returns the cached instance, so fields of the same table collapse into
            // a single entry.
            SysTabelaCompilador sysTabela = this.getSysTabela(sysCampo.getSysTabelaCfopId(), sysCampo.getSysTabelaNome());
            
            if(!tabelasUsadas.contains(sysTabela)) {
               tabelasUsadas.add(sysTabela);
            }
        }
        
        for(SysTabelaCompilador sysTabela: tabelasUsadas) {
            // Obtém e a regra e todas as tabelas e campos usados na referência.
            HashSet<SysCampoCompilador> sysCamposUsadosReferencia = new HashSet<>();

            // The reference rule's fields go into their own set instead of sysCamposUsados, so
            // they describe dependencies without adding tables to this FROM clause.
            String regraReferencia = this.getRegraReferencia(sysTabela, sysCamposUsadosReferencia);

            this.regraReferenciaBySysTabela.put(sysTabela, regraReferencia);
            this.sysCamposUsadosReferenciaBySysTabela.put(sysTabela, sysCamposUsadosReferencia);
        }

        ArrayList<SysTabelaCompilador> tabelasFrom = new ArrayList<>(); // Define a ordem em que as tabelas devem ser apresentadas no join

        // The base table always comes first, whether or not it is among the used tables.
        SysTabelaCompilador sysTabelaBase = this.getSysTabela(this.sysCampoBase.getSysTabelaCfopId(), this.sysCampoBase.getSysTabelaNome());

        tabelasFrom.add(sysTabelaBase);

        // Acrescenta, em etapas, as tabelas cujas tabelas exigidas já estão na cláusula FROM
        while(true) {
            HashSet<SysTabelaCompilador> sysTabelasOrdem = this.getSysTabelasOrdem(tabelasUsadas, tabelasFrom);

            if(sysTabelasOrdem.isEmpty()) {
                break;
            }

            tabelasFrom.addAll(sysTabelasOrdem);
        }
        
        if(!tabelasFrom.containsAll(tabelasUsadas)) {
            HashSet<SysTabelaCompilador> tabelasFaltantes = new HashSet<>(tabelasUsadas);
            
            tabelasFaltantes.removeAll(tabelasFrom);
            
            String erro = "Não foi possível obter a referência para a(s) tabela(s): " + tabelasFaltantes;
            
            this.addErro(erro);
        }
        
        // The base table is the plain FROM target; every other table is LEFT JOINed, so a missing
        // match never removes base rows.
        StringBuffer clausulaFrom = new StringBuffer(UtilString.num2Space(ident)+"  FROM " + sysTabelaBase.getFrom(isCarregado));
        
        // Removed so the list passed on holds only the tables to join.
        tabelasFrom.remove(sysTabelaBase); // Exclui a tabela base para poder contar adequadamente a variável tabelasFrom
        
        if(tabelasFrom.size()>0) {
            clausulaFrom.append("\n");
        }
        
        clausulaFrom.append(this.getClausulaFrom(tabelasFrom, isCarregado, ident));
        
        return clausulaFrom.toString();
    }
    
    // Método que retorna as tabelas usadas, ainda fora da cláusula FROM, cujas tabelas exigidas já estão nela
    private HashSet<SysTabelaCompilador> getSysTabelasOrdem(HashSet<SysTabelaCompilador> sysTabelasUsadas, ArrayList<SysTabelaCompilador> sysTabelasFrom) {
        HashSet<SysTabelaCompilador> sysTabelaOrdem = new HashSet<>();
        
        HashSet<SysTabelaCompilador> sysTabelasFaltam = new HashSet<>(sysTabelasUsadas);
        
        // Elimina as tabelas já endereçadas em tabelasFrom
        sysTabelasFaltam.removeAll(sysTabelasFrom);
        
        // Varre as tabelasFaltam e verifica se todas as tabelas que elas dependem já foram endereçadas.
        for(SysTabelaCompilador sysTabelaFalta: sysTabelasFaltam) {
            if(!this.canUseSysTabelaInFromClause(sysTabelaFalta, sysTabelasFrom)) {
                continue;
            }
            
            sysTabelaOrdem.add(sysTabelaFalta);
        }
        
        return sysTabelaOrdem;
    }
    
    // Verifica se todas as tabelas exigidas pela referência da tabela já estão na cláusula FROM
    private boolean canUseSysTabelaInFromClause(SysTabelaCompilador sysTabela, ArrayList<SysTabelaCompilador> sysTabelasFrom) {
        HashSet<SysTabelaCompilador> sysTabelasExigidas = new HashSet<>();
        
        // Determina que tabelas são exigidas na composição de clausula From
        for(SysCampoCompilador sysCampo: this.sysCamposUsadosReferenciaBySysTabela.get(sysTabela)) {
            SysTabelaCompilador sysTabelaExigida = this.getSysTabela(sysCampo.getSysTabelaCfopId(), sysCampo.getSysTabelaNome());
            
            sysTabelasExigidas.add(sysTabelaExigida);
        }
        
        // A table whose rule mentions its own columns would otherwise wait for itself and never be
        // placed.
        sysTabelasExigidas.remove(sysTabela); //Remove a tabela que está sendo analisada para que não seja exigida em sua própria cláusula FROM
        
        return sysTabelasFrom.containsAll(sysTabelasExigidas);
    }
    
    /**
     * Writes one LEFT JOIN per table, with the table's primary key matched to a rule: the table's
     * id parameter for fixed tables, otherwise its reference rule. Example: Clientes with rule
     * Processos.ClienteID gives LEFT JOIN (its getFrom text) ON Clientes.(its key) =
     * (Processos.ClienteID).
     */
    private String getClausulaFrom(ArrayList<SysTabelaCompilador> tabelas, boolean isCarregado, int ident) {
        String clausulaFrom="";
        
        int i=0;
        
        for(SysTabelaCompilador sysTabela: tabelas) {
            if(i>0) {
                clausulaFrom+="\n";
            }
            
            String regra=null;
            
            // Exact, case-sensitive match against the fixed table entries.
            if(this.tTabelas.contains(sysTabela.getSysTabelaNome())) {
                regra=sysTabela.getNomeVariavelID();
            }
            
            if(regra==null) {
                regra = this.regraReferenciaBySysTabela.get(sysTabela);
            }
                  
            if(regra==null) {
               // With no rule, a one-row SELECT of NULL columns named like the used fields is
               // joined ON 0=0, so references to those columns still resolve and yield NULL.
               clausulaFrom += UtilString.num2Space(ident)+"    LEFT JOIN "+this.getSelectNulo(sysTabela.getSysTabelaNome())+" ON 0=0 ";
               
            }
            else {
               clausulaFrom += UtilString.num2Space(ident)+"    LEFT JOIN "+sysTabela.getFrom(isCarregado)+" ON "+sysTabela.getSysTabelaNome()+"."+sysTabela.getNomePriKey()+" = ("+regra+")";
            
            }
            
            i++;
        }
        
        return clausulaFrom;
    }
    
    // Método que retorna uma lista de tabelas filhas, ligadas à tabela pasada.
    private ArrayList<SysTabelaCompilador> getTabelasLigadas(int cfopId, String nomeTabelaPai) {
        ArrayList<SysTabelaCompilador> tabelasLigadas = new ArrayList<>();
        
        String query = "SELECT CFOPsTabela \n"
                + "  FROM CFOPsTabelas WITH(NOLOCK) \n"
                +"  WHERE CTSCFOPsTabelaID=(SELECT CFOPsTabela_ID FROM CFOPsTabelas WITH(NOLOCK) WHERE CTCFOPID=" + cfopId + " AND CFOPsTabela=?)";
        
        ArrayList<String> nomeTabelaLigadas = this.getSysConexao().readColunaUnicaToArrayList(query, new Object[]{nomeTabelaPai});
        
        if(nomeTabelaLigadas==null) {
            String erro = "Não foi possível obter as informações sobre a tabela vinculada \"" + cfopId + "!" + nomeTabelaPai + "\"";
            
            this.addErro(erro);
            
            return null;
        }
        
        for(String nomeTabelaLigada:nomeTabelaLigadas) {
            SysTabelaCompilador sysTabela = new SysTabelaCompilador(this.compCodigo);
            
            sysTabela.setSysTabelaCfopId(cfopId);
            sysTabela.setSysTabelaNome(nomeTabelaLigada);

            tabelasLigadas.add(sysTabela); // Adiciona a tabela relacionada
            tabelasLigadas.addAll(this.getTabelasLigadas(cfopId, nomeTabelaLigada)); // Adiciona tabelas reltivas à tabela relacionada
        }
        
        return tabelasLigadas;
    }
    
    /**
     * Finds the field of the linked CFOP that leads to this table: one whose CCPReferencia equals
     * the table's reference and which is a dependency item (CCDDep=1) of a field named like the
     * table's primary key. That field's name is then expanded as a one-token rule, so it resolves
     * like any identifier.
     */
    private String getRegraReferencia(SysTabelaCompilador sysTabela, HashSet<SysCampoCompilador> sysCamposUsados) {
        String query = "SELECT DISTINCT CFOPsCampo \n"
                 + "  FROM CFOPsCampos WITH(NOLOCK) INNER JOIN CFOPsTabelas WITH(NOLOCK) ON CCPCFOPsTabelaID=CFOPsTabela_ID \n"
                 + "    INNER JOIN CFOPsCamposDeps ON CFOPsCampo_ID=CCDCampoItemID \n"
                 + "  WHERE CCPReferencia=? \n"
                 + "    AND CTCFOPID=? \n"
                 + "    AND CCDCampoID IN(SELECT CFOPsCampo_ID FROM CFOPsCampos WITH(NOLOCK) WHERE CFOPsCampo=?) \n"
                 + "    AND CCDDep=1";
        
        String nomeChavePrimaria = sysTabela.getNomePriKey();
        
        Object[] parametros = new Object[]{sysTabela.getReferencia(), this.sysCampoVinculado.getSysTabelaCfopId(), nomeChavePrimaria};
        
        Map<String, Object> registro = this.getSysConexao().readRegistroUnicoToMap(query, parametros);
        
        // No such field means no join rule; getClausulaFrom then joins the table as a row of
        // NULLs.
        if(registro==null) {
            return null;
        }
        
        String nomeCampo = (String)registro.get("CFOPsCampo");
        
        // A fresh Visivel keeps this expansion from changing the visibility of any column.
        Visivel visivel = new Visivel();
        return this.getRegraExpandida(nomeCampo.toCharArray(), visivel, sysCamposUsados).toString();
    }
    
    /**
     * Builds a one-row derived table with a NULL for each used field of the named table (exact,
     * case-sensitive table match), e.g. (SELECT NULL Nome, NULL UF) Cidades; columns follow the
     * set's iteration order.
     */
    private String getSelectNulo(String nomeTabela) {
        StringBuffer selectNulo = new StringBuffer("(SELECT ");
        
        int nCampo=0;

        for(SysCampoCompilador sysCampo:this.sysCamposUsados) {
            if(sysCampo==null) {
               continue;
            }
            
            if(sysCampo.getSysTabelaNome().equals(nomeTabela)) {
                if(nCampo>0) {
                    selectNulo.append(", ");
                }
                
                selectNulo.append("NULL "+sysCampo.getNome());
                
                 nCampo++;
            }
        }
        
        selectNulo.append(") "+nomeTabela);
        
        return selectNulo.toString();
    }
    
    private String getSelectProcesso(int cfopId) {
        String extensao = Conexao.getExtensao(cfopId);
        
        String selectProcesso = "(SELECT * FROM Processos WITH(NOLOCK) INNER JOIN Processos"+extensao+" WITH(NOLOCK) "+
                                "ON Processos.Processo_ID=Processos"+extensao+".ProcessoID) Processos ";
        
        return selectProcesso;
    }
    
    /**
     * Linear search by CFOP id and case-insensitive name; a table not yet seen is created and
     * cached, so later calls with the same pair return the same object.
     */
    private SysTabelaCompilador getSysTabela(int cfopId, String nomeTabela) {
        SysTabelaCompilador sysTabela = null;
        
        for(SysTabelaCompilador sysTabelaI: this.sysTabelas) {
            if(sysTabelaI.getTabelaCfopId()==cfopId && sysTabelaI.getSysTabelaNome().equalsIgnoreCase(nomeTabela)) {
                sysTabela = sysTabelaI;

                break;
            }
        }
        
        if(sysTabela==null) {
            sysTabela = new SysTabelaCompilador(this.compCodigo);
            
            sysTabela.setSysTabelaCfopId(cfopId);
            sysTabela.setSysTabelaNome(nomeTabela);
            
            this.sysTabelas.add(sysTabela);
        }
        
        return sysTabela;        
    }

    /**
     * Shows the query name followed by its id in parentheses.
     */
    @Override 
    public String toString() {
        return this.getCfopsTp() + "("+this.getCfopsTpId() + ")";
    }
    
    // Classe auxiliar que define se em determinada situação um campo é visível ou não
    class Visivel {
        private Boolean visivel=null;
        
        public void setTrue() {
            if(this.visivel==null) {
               this.visivel=true; 
            }
        }
        
        public void setFalse() {
            if(this.visivel==null) {
               this.visivel=false; 
            }
        }
        
        public Boolean isVisivel() {
            return this.visivel;
        }
    }
    
    /**
     * Messages go to the listener as a LogEvent whose source is this compiler, or to standard
     * output when no listener was given.
     */
    private void sendMensagem(String mensagem) {
        if(this.logEventListener==null) {
            System.out.println(mensagem);
            
            return;
        }
        
        LogEvent logEvent = new LogEvent(this, mensagem);
        
        this.logEventListener.messageSent(logEvent);
    }
    
    private static void testeCompTP() {
        CompTP compTp = new CompTP(null, 1, null);

        compTp.compila();

        compTp.salva();
    }
}
