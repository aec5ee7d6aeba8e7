/*
 * Translates rule text written in an extended SQL Server dialect into plain T-SQL, using metadata
 * about fields, tables, phases, user groups and table mappings that it reads through SysConexao
 * and keeps in TreeMaps. The carrega* methods fill those caches, and each one empties the maps it
 * owns before it reloads them. Several getters also trigger a reload when a key is missing.
 * valorSubstituto is the per-token entry point: it reads the TokenManager's current token,
 * dispatches on the token kind and returns the replacement text. Helpers for rule functions
 * consume their own argument tokens and may append setup statements to the caller's preExecucao
 * buffer. Variables that the translation needs accumulate as Declaracao entries, named with the
 * shared varIndex counter, until clearDeclaracaos is called.
 */
package com.quadelor.comp;

import com.quadelor.LogEvent;
import com.quadelor.LogEventListener;
import com.quadelor.Nulls;
import com.quadelor.UtilString;
import com.quadelor.parsers.mssql.Node;
import com.quadelor.parsers.mssql.Parser;
import com.quadelor.parsers.mssql.ParserConstants;
import com.quadelor.parsers.mssql.Token;
import com.quadelor.parsers.mssql.TokenManager;
import com.quadelor.sys.SysConexao;

import java.io.CharArrayReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * One instance holds both the metadata caches and the per-translation state (declaracaoByName,
 * varIndex), so declarations made while translating one rule are still present for the next until
 * clearDeclaracaos is called.
 */
public class CompCodigo {
    
	/**
	 * Shared instance handed out by getCompCodigo; the public constructors can still create
	 * independent instances that do not share its caches.
	 */
	private static CompCodigo compCodigo;
    
    /**
     * Only the first call builds the instance and loads every table and field with the always-true
     * condition 0=0; later calls return the same object and ignore both arguments, so a different
     * connection or listener passed later has no effect.
     */
    public static CompCodigo getCompCodigo(SysConexao sysConexao, LogEventListener logEventListener){
        if (compCodigo==null){
            compCodigo = new CompCodigo(sysConexao, logEventListener);
            compCodigo.carregaInfoCampos();
        }
        return compCodigo;
    }

	private SysConexao sysConexao;
    
    /**
     * Index from cfop id to a map of lowercase field name to field, built on demand by
     * carregaSysCampoByName; key 0 serves as the fallback set that
     * getSysCampoCompilador(int,String) consults when a name is missing under a specific cfop.
     */
    private final TreeMap<Integer,TreeMap<String,SysCampoCompilador>> sysCampoByNameByCfopId=new TreeMap<>();
    
    /**
     * Field id to field, the lookup that carregaInfoAbas uses to attach tab ids to fields already
     * loaded.
     */
    final TreeMap<Integer,SysCampoCompilador> sysCampoByCode = new TreeMap<>();
    
    /**
     * Table id to table; carregaInfoCampos creates one entry per distinct CFOPsTabela_ID and
     * attaches every field row of that table to it.
     */
    final TreeMap<Integer,SysTabelaCompilador> sysTabelaByCode = new TreeMap<>();
    /**
     * Cfop id to the set of its tables; carregaSysCampoByName, getSysTabelaCompilador(int,String)
     * and valorSubstitutoTabelaId iterate over this set.
     */
    final TreeMap<Integer,TreeSet<SysTabelaCompilador>> sysTabelasByCfopId = new TreeMap<>();
    
    /**
     * Phase id to phase name, filled by carregaInfoFases and read by getFaseNome.
     */
    private final TreeMap<Integer,String> faseNomeByCodigo = new TreeMap<>();
    /**
     * Cfop id to a map of lowercase phase name to phase id, so the same phase name can resolve to
     * different ids in different cfops.
     */
    private final TreeMap<Integer,TreeMap<String,Integer>> faseIdByNameByCfopId = new TreeMap<>();
    
    /**
     * Group id to group name, filled from Usuarios rows flagged IsGrupo=1.
     */
    private final TreeMap<Integer,String> grupoNomeByCodigo = new TreeMap<>();
    /**
     * Lowercase group name to group id, read by getGrupoId for IsMember, IsMemberAll and
     * IsMemberAny.
     */
    private final TreeMap<String,Integer> grupoIdByName = new TreeMap<>();
    
    /**
     * Origin table to destination table to mapping group; null until the first
     * carregaSysTabsMapsGrupos call, after which each call clears and refills it.
     */
    public TreeMap<SysTabelaCompilador,TreeMap<SysTabelaCompilador,SysTabsMapGrupo>> sysTabsMapsGrupoBySysTabelaDestinoBySysTabelaOrigem;
    /**
     * Origin table to destination table to the set of mappings between them, rebuilt from
     * sysTabsMapByCode by carregasysTabsMapsBySysTabelaDestinoBySysTabelaOrigem.
     */
    public TreeMap<SysTabelaCompilador,TreeMap<SysTabelaCompilador,TreeSet<SysTabsMap>>> sysTabsMapsBySysTabelaDestinoBySysTabelaOrigem;
    /**
     * Mapping group id to group; rows without an id (the synthesized groups when
     * CFOPsTabsMapsGrupos does not exist) are not stored here.
     */
    public TreeMap<Integer,SysTabsMapGrupo> sysTabsMapGrupoByCode;
    /**
     * Mapping id to mapping, filled by carregaSysTabsMaps and used by carregaSysTabsMapsItems to
     * resolve the mapping that each item row names.
     */
    public TreeMap<Integer,SysTabsMap> sysTabsMapByCode;
    /**
     * Mapping to its items; an item whose mapping id is absent from sysTabsMapByCode is skipped
     * rather than stored.
     */
    public TreeMap<SysTabsMap,TreeSet<SysTabsMapsItem>> sysTabsMapsItemsBySysTabsMap;
    
    private final TreeMap<String,Declaracao> declaracaoByName = new TreeMap<>();
    private int varIndex=0;
    
    /**
     * When null, sendMensagem prints progress messages to standard output instead of raising a
     * LogEvent.
     */
    private LogEventListener logEventListener=null;
    
    /**
     * Leaves sysConexao and the listener null; getSysConexao then supplies the connection from
     * SysConexao.getSysConexao() on first use.
     */
    public CompCodigo(){}

	public CompCodigo(SysConexao sysConexao, LogEventListener logEventListener) {
		this.sysConexao = sysConexao;
        this.logEventListener = logEventListener;
	}

	/**
	 * Resolves the connection lazily and keeps it, so every query in this class goes through the
	 * same SysConexao once one has been chosen.
	 */
	public SysConexao getSysConexao(){
        if (sysConexao==null){
            sysConexao = SysConexao.getSysConexao();
        }
        return sysConexao;
    }

	/**
	 * Null-safe wrapper: a null table yields null instead of an exception, which callers such as
	 * carregaSysCampoByName and the aggregate helpers rely on when iterating.
	 */
	public TreeSet<SysCampoCompilador> getSysCampoCompiladors(SysTabelaCompilador sysTabela){
        if (sysTabela==null){
            return null;
        }
        return sysTabela.getSysCampoCompiladors();
    }
    
    /**
     * Ids of zero or below are treated as "no field" and return null without touching the map.
     */
    public SysCampoCompilador getSysCampoCompilador(int sysCampoId){
        if (sysCampoId<=0){
            return null;
        }
        if (sysCampoByCode==null){
            carregaInfoCampos();
        }
        return sysCampoByCode.get(sysCampoId);
    }
    
    /**
     * Lookup is case-insensitive through the lowercase keys, and the per-cfop index is built the
     * first time a cfop is asked for. A miss under a non-zero cfop retries under cfop 0: asking
     * for "Valor" in cfop 12 checks cfop 12's index, then cfop 0's, and returns null only if both
     * lack it. The recursion stops because the retry passes 0.
     */
    public SysCampoCompilador getSysCampoCompilador(int cfopId,String nomeCampo){
        SysCampoCompilador sysCampo=null;
        if (!sysCampoByNameByCfopId.containsKey(cfopId)){
            carregaSysCampoByName(cfopId);
        }
        TreeMap<String,SysCampoCompilador> sysCampoByName=sysCampoByNameByCfopId.get(cfopId);
        sysCampo = sysCampoByName.get(nomeCampo.toLowerCase());
        if (sysCampo!=null){
            return sysCampo;
        }
        if (cfopId!=0){
            return getSysCampoCompilador(0, nomeCampo);
        }
        return null;
    }
    
    public void carregaInfoCamposCfopId(){
        String condicao="CTCFOPID IS NULL";
        carregaInfoCampos(condicao);
    }
    
    public void carregaInfoAbasCfopId(){
        String condicao="CTCFOPID IS NULL";
        carregaInfoAbas(condicao);
    }
    
    /**
     * Restricts loading to one cfop; cfopId 7 gives the condition CTCFOPID=7.
     */
    public void carregaInfoCamposCfopId(int cfopId){
        String condicao="CTCFOPID="+cfopId;
        carregaInfoCampos(condicao);
    }
    
    public void carregaInfoAbasCfopId(int cfopId){
        String condicao="CTCFOPID="+cfopId;
        carregaInfoAbas(condicao);
    }
    
    /**
     * Loads one cfop plus the tables with no cfop; cfopId 7 gives CTCFOPID=7 OR CTCFOPID IS NULL.
     */
    public void carregaInfoCamposCfopIdExt(int cfopId){
        String condicao="CTCFOPID="+cfopId+" OR CTCFOPID IS NULL";
        carregaInfoCampos(condicao);
    }
    
    public void carregaInfoAbasCfopIdExt(int cfopId){
        String condicao="CTCFOPID="+cfopId+" OR CTCFOPID IS NULL";
        carregaInfoAbas(condicao);
    }
    
    /**
     * Restricts loading to the fields of one table;
     * carregasysTabsMapsBySysTabelaDestinoBySysTabelaOrigem calls the field variant when a mapped
     * table is absent from sysTabelaByCode.
     */
    public void carregaInfoCamposTabelaId(int tabelaId){
        String condicao="CFOPsTabela_ID="+tabelaId;
        carregaInfoCampos(condicao);
    }
    
    public void carregaInfoAbasTabelaId(int tabelaId){
        String condicao="CFOPsTabela_ID="+tabelaId;
        carregaInfoAbas(condicao);
    }
    
    /**
     * 0=0 is always true, so every table and field row is read; getCompCodigo uses this variant
     * when it creates the shared instance.
     */
    public void carregaInfoCampos(){
        String condicao="0=0";
        carregaInfoCampos(condicao);
    }
    
    public void carregaInfoAbas(){
        String condicao="0=0";
        carregaInfoAbas(condicao);
    }
    
    /**
     * Builds the table and field model from one joined query. Each row describes a field, and the
     * columns prefixed CT describe its table. The first row seen for a table id creates the
     * SysTabelaCompilador from that row's table columns, and every later row of the same table
     * only adds its field. Because the three maps are emptied first, each call replaces the
     * previous contents rather than adding to them.
     */
    private void carregaInfoCampos(String condicao){
        // These maps are emptied before the query runs, so a failed or empty read leaves them
        // empty rather than half old and half new.
        sysCampoByCode.clear();
        sysTabelaByCode.clear();
        sysTabelasByCfopId.clear();
        
        long initTime = System.currentTimeMillis();
        String mensagem="["+0+"]"+" - Iniciando carga das informações das tabelas e campos! \n";
        sendMensagem(mensagem);
        
        sysCampoByCode.clear();
        
        // The condition is appended verbatim after WHERE, so callers must pass a complete SQL
        // boolean expression; the numeric variants build theirs by concatenating an int, which
        // cannot inject other text.
        String query="SELECT CFOPsCampo_ID, CFOPsCampo, CCPAlias, CCPTipoDadoID, CCPSysTypeID, CCPSysLength, CCPSysPrec, CCPSysScale, CCPShow, \n"
                    + "       CCPDatSysCodigo, CCPReferenciaID, CCPReferencia, CCPConsultaCode, CCPConsultaResultado, CCPConsultaLista, CCPConsultaFrom, CCPConsultaWhere, \n"
                    + "       CFOPsCampos.CCPVisualizadoresID, CFOPsCampos.CCPLeitoresID, CFOPsCampos.CCPEditoresID, CCPQuest, CCPDetalhe, CCPGrupo, CCPGlobal, \n"
                    + "        CCPIsLogged, CFOPsCampos.Ordem, CFOPsTabela_ID, CFOPsTabela, CTCFOPID, CTAutoIncrementa, CTAutoRelacionamento, \n"
                    + "       CTCFOPsCampoID, CTSCFOPsTabelaID, CTVisibilidade, CTEditabilidade, CTInsertabilidade, CTDeletabilidade, CTSelect, CTFromAdicional, \n"
                    + "       CCPVisibilidade, CCPEditabilidade, CCPRegra \n"
                    + "  FROM CFOPsCampos WITH(NOLOCK) INNER JOIN CFOPsTabelas WITH(NOLOCK) ON CCPCFOPsTabelaID=CFOPsTabela_ID \n"
                    + "  WHERE "+condicao;
         
        // Some databases lack optional columns; replacing a column name with "NULL name" keeps the
        // alias in the result map, so the reg.get calls below still find the key and receive null
        // instead of failing on a missing column.
        if (!getSysConexao().existeSelectAlternativo()){
            query=query.replace("CTSelect","NULL CTSelect");
        }
        if (!getSysConexao().existeFromAdicional()){
            query=query.replace("CTFromAdicional","NULL CTFromAdicional");
        }
        if (!getSysConexao().existeDatSysCodigo()){
            query=UtilString.replaceLiteral(query,"CCPDatSysCodigo","NULL CCPDatSysCodigo");
        }
        if (!getSysConexao().existeCTAutoIncrementa()){
            query=UtilString.replaceLiteral(query,"CTAutoIncrementa","NULL CTAutoIncrementa");
        }
        if (!getSysConexao().existeCTAutoRelacionamento()){
            query=UtilString.replaceLiteral(query,"CTAutoRelacionamento","NULL CTAutoRelacionamento");
        }
        
        System.gc();
        
        // A null result ends the load early, and the end-of-load timing message is not sent in
        // that case.
        ArrayList<Map<String,Object>> registros = getSysConexao().readRegistrosToArrayListOfMap(query,null);
        if (registros==null){
            return;
        }
        
        for (Map<String,Object> reg : registros){
            
            // Fields are created with a back-reference to this compiler so they can resolve other
            // fields and tables through it.
            SysCampoCompilador sysCampo = new SysCampoCompilador(this);
            // Nulls.isNull supplies the default when a column is null, so a missing id, order or
            // type becomes 0 rather than an unboxing exception.
            sysCampo.setCampoId(Nulls.isNull((Integer)reg.get("CFOPsCampo_ID"),0));
            sysCampo.setNome((String)reg.get("CFOPsCampo"));
            sysCampo.setAlias((String)reg.get("CCPAlias"));

            sysCampo.setGrupo((String)reg.get("CCPGrupo"));
            sysCampo.setDetalhe((Short)reg.get("CCPDetalhe"));
            sysCampo.setOrdem(Nulls.isNull((Integer)reg.get("Ordem"),0));               
            
            sysCampo.setSysTypeId(Nulls.isNull((Integer)reg.get("CCPSysTypeID"),0));
            sysCampo.setLength((Short)reg.get("CCPSysLength"));
            sysCampo.setPrec((Short)reg.get("CCPSysPrec"));
            sysCampo.setScale((Short)reg.get("CCPSysScale"));
            
            sysCampo.setIfDataType(Nulls.isNull((Integer)reg.get("CCPTipoDadoID"),0));
            sysCampo.setLeitoresId(Nulls.isNull((Integer)reg.get("CCPLeitoresID"),0));
            sysCampo.setEditoresId(Nulls.isNull((Integer)reg.get("CCPEditoresID"),0));
                        
            sysCampo.setTipoDadoId(Nulls.isNull((Integer)reg.get("CCPDatSysCodigo"),0));
            sysCampo.setReferenciaId(Nulls.isNull((Integer)reg.get("CCPReferenciaID"),0));
            sysCampo.setReferencia((String)reg.get("CCPReferencia"));
                       
            sysCampo.setConsultaPriKey((String)reg.get("CCPConsultaCode"));
            sysCampo.setConsultaCampo((String)reg.get("CCPConsultaLista"));
            sysCampo.setConsultaFrom((String)reg.get("CCPConsultaFrom"));
            sysCampo.setConsultaWhere((String)reg.get("CCPConsultaWhere"));
          
            // These assignments keep the raw boxed value, so CCPShow and CCPVisualizadoresID can
            // be null on the field.
            sysCampo.show=(Boolean)reg.get("CCPShow");
            sysCampo.consultaResultado=(String)reg.get("CCPConsultaResultado");
            sysCampo.visualizadoresId=(Integer)reg.get("CCPVisualizadoresID");
            // A field with no CCPGlobal value counts as global, and one with no CCPIsLogged value
            // counts as not logged.
            sysCampo.isGlobal=Nulls.isNull((Boolean)reg.get("CCPGlobal"),true);
            sysCampo.isLogged=Nulls.isNull((Boolean)reg.get("CCPIsLogged"),false);
            
            
            // Table columns repeat on every field row; only the values from the first row of each
            // table are used, because later rows find the table already in sysTabelaByCode.
            int tabelaId=Nulls.isNull((Integer)reg.get("CFOPsTabela_ID"),0);
            String nomeTabela=(String)reg.get("CFOPsTabela");
            int cfopId=Nulls.isNull((Integer)reg.get("CTCFOPID"),0);
            // A table with no CTAutoIncrementa value is treated as auto-incrementing, which is
            // also what happens when the column does not exist and was replaced by NULL above.
            boolean autoIncrementa=Nulls.isNull((Boolean)reg.get("CTAutoIncrementa"),true);
            String autoRelacionamento=(String)reg.get("CTAutoRelacionamento");
            int sysCampoLigacaoId=Nulls.isNull((Integer)reg.get("CTCFOPsCampoID"),0);
            int sysTabelaTabelaId= Nulls.isNull((Integer)reg.get("CTSCFOPsTabelaID"),0);
            String visibilidade=(String)reg.get("CTVisibilidade");
            String editabilidade=(String)reg.get("CTEditabilidade");
            String insertabilidade=(String)reg.get("CTInsertabilidade");
            String deletabilidade=(String)reg.get("CTDeletabilidade");
            String selectAlternativo=(String)reg.get("CTSelect");
            String fromAdicional=(String)reg.get("CTFromAdicional");
            sysCampo.visibilidade=(String)reg.get("CCPVisibilidade");
            sysCampo.editabilidade=(String)reg.get("CCPEditabilidade");
            String regra = (String)reg.get("CCPRegra");
            // The rule is stored as a char array, the form that reinitParser and getTokenManager
            // accept when the rule is later tokenized.
            if (regra!=null){
                regra.trim();
                sysCampo.regra=regra.toCharArray();
            }
            // Reusing the table from sysTabelaByCode makes all fields of one table share a single
            // SysTabelaCompilador, so table-level flags set below accumulate across its fields.
            SysTabelaCompilador sysTabela=sysTabelaByCode.get(tabelaId);
            
            if (sysTabela==null){
                sysTabela=new SysTabelaCompilador(this);
                // The field, not the local variable returned by getSysConexao, is handed over, so
                // a table built by an instance created without a connection receives whatever
                // sysConexao holds after the lazy lookup above.
                sysTabela.setSysConexao(sysConexao);
                sysTabela.setSysTabelaId(tabelaId);
                sysTabela.setSysTabelaCfopId(cfopId);
                sysTabela.setSysTabelaNome(nomeTabela);
                sysTabela.setSysTabelaPaiId(sysTabelaTabelaId);
                sysTabela.setSysCampoLigacaoId(sysCampoLigacaoId);
                sysTabela.autoIncrementa=autoIncrementa;
                sysTabela.autoRelacionamento=autoRelacionamento;
                sysTabela.visibilidade=visibilidade;
                sysTabela.editabilidade=editabilidade;
                sysTabela.insertabilidade=insertabilidade;
                sysTabela.deletabilidade=deletabilidade;
                sysTabela.selectAlternativo=selectAlternativo;
                sysTabela.fromAdicional=fromAdicional;
                sysTabelaByCode.put(sysTabela.getSysTabelaId(),sysTabela);
            }
            sysCampo.setSysTabela(sysTabela);
            
            // A table can end with both flags true when it holds a mix of global and local fields;
            // neither flag is ever reset within this load.
            if (sysCampo.isGlobal){
                sysTabela.hasGlobais=true;
            }else{
                sysTabela.hasLocais=true;
            }
            sysTabela.addSysCampo(sysCampo);
            
        }
        
        // Elapsed time in milliseconds goes inside the brackets; the start message always shows
        // [0].
        long totalTime=System.currentTimeMillis()-initTime;
        mensagem="["+totalTime+"]"+" - Terminando carga das informações das tabelas e campos! \n";
        sendMensagem(mensagem);
        
    }
    
    /**
     * Attaches tab ids to fields already in sysCampoByCode, so it needs a prior carregaInfoCampos
     * whose condition covers at least the same fields. It returns silently when the database has
     * no CFOPsCamposAbas table.
     */
    private void carregaInfoAbas(String condicao){
        
        SysConexao sysConexao=getSysConexao();
        if (!sysConexao.existeCfopsCamposAbas()){
            return;
        }
        
        String query=
                  "SELECT CPACFOPsCampoID, CPACFOPsAbaID \n"
                + "  FROM CFOPsCamposAbas \n"
                + "    INNER JOIN CFOPsCampos WITH(NOLOCK) ON CPACFOPsCampoID=CFOPsCampo_ID \n"
                + "    INNER JOIN CFOPsTabelas WITH(NOLOCK) ON CCPCFOPsTabelaID=CFOPsTabela_ID \n"
                + "  WHERE "+condicao+" ";
        
        ArrayList<Map<String,Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, null);
        if (registros==null){
            return;
        }
        
        for (Map<String,Object> reg : registros){
            int campoId=Nulls.isNull((Integer)reg.get("CPACFOPsCampoID"),0);
            int abaId=Nulls.isNull((Integer)reg.get("CPACFOPsAbaID"),0);
            // Rows where either id is null (defaulted to 0 by Nulls.isNull) are skipped instead of
            // linking a field to a nonexistent tab.
            if (campoId==0 || abaId==0){
                continue;
            }
            SysCampoCompilador sysCampo=sysCampoByCode.get(campoId);
            sysCampo.addAbaId(abaId);
        }
        
    }
    
    /**
     * Rebuilds the name index of one cfop from sysTabelasByCfopId. The map is registered before
     * any early return, so a cfop with no tables still gets an empty entry, and
     * getSysCampoCompilador's containsKey check will not rebuild it on every lookup.
     */
    protected void carregaSysCampoByName(int cfopId){
        
        TreeMap<String,SysCampoCompilador> sysCampoByName=sysCampoByNameByCfopId.get(cfopId);
        if (sysCampoByName==null){
            sysCampoByName=new TreeMap<>();
            sysCampoByNameByCfopId.put(cfopId, sysCampoByName);
        }
        // Clearing makes a repeated call a full rebuild, dropping names from tables that have
        // since been removed from sysTabelasByCfopId.
        sysCampoByName.clear();
        
        if (!sysTabelasByCfopId.containsKey(cfopId)){
            return;
        }
        
        for (SysTabelaCompilador sysTabela : sysTabelasByCfopId.get(cfopId)){
            for (SysCampoCompilador sysCampo : getSysCampoCompiladors(sysTabela)){
                String nomeCampo = sysCampo.getNome();
                // Fields with a null or empty name cannot be looked up by name and are left out of
                // the index.
                if (nomeCampo==null || nomeCampo.length()==0){
                    continue;
                }
                // When two tables of the cfop define the same name in any letter case, the field
                // met first in the TreeSet iteration order wins and later ones are ignored.
                if (sysCampoByName.containsKey(nomeCampo.toLowerCase())){
                    continue;
                }
                sysCampoByName.put(nomeCampo.toLowerCase(), sysCampo);
            }
        }        
    }
    
    /**
     * Reloads every phase of every cfop; getFaseNome and getFaseId call it on demand. Both maps
     * are emptied first, so a null result from the query leaves them empty.
     */
    public void carregaInfoFases(){
        faseNomeByCodigo.clear();
        faseIdByNameByCfopId.clear();
        
        long initTime = System.currentTimeMillis();
        String mensagem="["+0+"]"+" - Iniciando carga das informações das fases! \n";
        sendMensagem(mensagem);
        
        String query="SELECT CFACFOPID, CFOPsFase_ID, CFOPsFase FROM CFOPsFases";
        ArrayList<Map<String,Object>> registros = getSysConexao().readRegistrosToArrayListOfMap(query, null);
        if (registros==null){
            return;
        }
        for (Map<String,Object> reg : registros){
            
            int cfopId=Nulls.isNull((Integer)reg.get("CFACFOPID"),0);
            int faseId=Nulls.isNull((Integer)reg.get("CFOPsFase_ID"),0);
            String nomeFase=(String)reg.get("CFOPsFase");
            // Phases without a cfop are reported and skipped, so they cannot be found by name or
            // by id.
            if (cfopId==0){
                sendMensagem("**** ATENÇÃO: A fase "+faseId+" não está ligada a tipo de processo! \n");
                continue;
            }
            // An empty or null name is reported and skipped, so such a phase is absent from both
            // maps.
            if (nomeFase==null || nomeFase.isEmpty()){
                sendMensagem("**** ATENÇÃO: O nome da fase "+faseId+" está vazio ou nulo, ela será desconsiderada! \n");
                continue;
            }
            // The id map is global across cfops while the name map below is per cfop.
            faseNomeByCodigo.put(faseId, nomeFase);
            
            TreeMap<String,Integer> faseIdByName=faseIdByNameByCfopId.get(cfopId);
            if (faseIdByName==null){
                faseIdByName=new TreeMap<>();
                faseIdByNameByCfopId.put(cfopId, faseIdByName);
            }
            // Names are stored lowercase; two phases of one cfop whose names differ only in letter
            // case collapse to the one read last.
            faseIdByName.put(nomeFase.toLowerCase(),faseId);
            
        }
        
        long totalTime=System.currentTimeMillis()-initTime;
        mensagem="["+totalTime+"]"+" - Terminando carga das informações das fases! \n";
        sendMensagem(mensagem);
        
    }
    
    /**
     * Reloads all user groups; getGrupoId triggers it whenever a name is not yet known.
     */
    public void carregaInfoGrupos(){
        grupoNomeByCodigo.clear();
        grupoIdByName.clear();
        
        long initTime = System.currentTimeMillis();
        String mensagem="["+0+"]"+" - Iniciando carga das informações dos grupos! \n";
        sendMensagem(mensagem);
        
        grupoIdByName.clear();
        // Groups are rows of Usuarios flagged IsGrupo=1, so the same table serves users and
        // groups.
        String query="SELECT Usuario_ID, Usuario FROM Usuarios WHERE IsGrupo=1";
        ArrayList<Map<String,Object>> registros = getSysConexao().readRegistrosToArrayListOfMap(query, null);
        if (registros==null){
            return;
        }
        for (Map<String,Object> reg : registros){
            int grupoId = Nulls.isNull((Integer)reg.get("Usuario_ID"),0);
            String nomeGrupo = (String)reg.get("Usuario");
            grupoNomeByCodigo.put(grupoId, nomeGrupo);
            // Lowercased keys make group names case-insensitive, matching how getGrupoId
            // lowercases its argument.
            grupoIdByName.put(nomeGrupo.toLowerCase(),grupoId);
        }
        
        long totalTime=System.currentTimeMillis()-initTime;
        mensagem="["+totalTime+"]"+" - Terminando carga das informações dos grupos! \n";
        sendMensagem(mensagem);
        
    }
    
    /**
     * Loads mapping groups for every origin table.
     */
    public void carregaSysTabsMapsGrupos(){
        String condicao="0=0";
        carregaSysTabsMapsGrupos(condicao);
    }
    
    /**
     * The condition depends on the schema: with CFOPsTabsMapsGrupos the origin column is
     * CTGCFOPsTabelaOrigemID; without it the groups are derived from CFOPsTabsMaps, whose origin
     * column is CTMCFOPsTabelaOrigemID, and rows without a destination are excluded. For cfopId 5
     * the subquery selects the ids of the tables with CTCFOPID=5.
     */
    public void carregaSysTabsMapsGrupos(int cfopId){
        String condicao=null;
        if (getSysConexao().existeTabsMapsGrupos()){
            condicao="CTGCFOPsTabelaOrigemID IN (SELECT CFOPsTabela_ID FROM CFOPsTabelas WHERE CTCFOPID="+cfopId+")";
        }else{
            condicao="CTMCFOPsTabelaOrigemID IN (SELECT CFOPsTabela_ID FROM CFOPsTabelas WHERE CTCFOPID="+cfopId+") \n"
                +"    AND CTMCFOPsTabelaDestinoID IS NOT NULL";
        }
        carregaSysTabsMapsGrupos(condicao);
    }
    
    /**
     * Fills the group maps from one of two queries chosen by the schema and aliases both to the
     * same column names, so the loop below reads either result the same way. The condition must
     * use the column names of the chosen source table.
     */
    public void carregaSysTabsMapsGrupos(String condicao){
        
        String query=null;
        if (getSysConexao().existeTabsMapsGrupos()){
            query="SELECT CFOPsTabsMapsGrupo_ID, CFOPsTabsMapsGrupo, CTGCFOPsTabelaOrigemID, CTGCFOPsTabelaDestinoID, CTGFromAdicional \n"
                +"  FROM CFOPsTabsmapsGrupos \n"
                +"  WHERE "+condicao;
        }else{
            // Without a groups table, one group is synthesized per distinct origin/destination
            // pair through GROUP BY. Its id is NULL, and its name is built in SQL as "cfop/origin
            // -> destination", where the cfop prefix disappears when the origin table has none.
            query="SELECT NULL CFOPsTabsMapsGrupo_ID, \n"
                +"       (SELECT ISNULL(CFOP+'/','')+CFOPsTabela FROM CFOPsTabelas LEFT JOIN CFOPs ON CTCFOPID=CFOP_ID WHERE CFOPsTabela_ID=CTMCFOPsTabelaOrigemID) + ' -> ' + \n"
                +"       (SELECT CFOPsTabela FROM CFOPsTabelas WHERE CFOPsTabela_ID=CTMCFOPsTabelaDestinoID) CFOPsTabsMapsGrupo, \n"
                +"       CTMCFOPsTabelaOrigemID CTGCFOPsTabelaOrigemID, CTMCFOPsTabelaDestinoID CTGCFOPsTabelaDestinoID, NULL CTGFromAdicional \n"
                +"  FROM CFOPsTabsMaps \n"
                +"  WHERE "+condicao+" \n"
                +"  GROUP BY CTMCFOPsTabelaOrigemID, CTMCFOPsTabelaDestinoID";
        }
        
        ArrayList<Map<String,Object>> registros = getSysConexao().readRegistrosToArrayListOfMap(query, null);
        
        // The maps are created on the first call and cleared on later ones, so they keep their
        // identity for any code holding a reference to them.
        if (sysTabsMapsGrupoBySysTabelaDestinoBySysTabelaOrigem==null){
            sysTabsMapsGrupoBySysTabelaDestinoBySysTabelaOrigem=new TreeMap<>();
        }else{
            sysTabsMapsGrupoBySysTabelaDestinoBySysTabelaOrigem.clear();
        }
        if (sysTabsMapGrupoByCode==null){
            sysTabsMapGrupoByCode=new TreeMap<>();
        }else{
            sysTabsMapGrupoByCode.clear();
        }
        
        for (Map<String,Object> reg : registros){
            
            SysTabsMapGrupo sysTabsMapGrupo=new SysTabsMapGrupo(this);
            sysTabsMapGrupo.tabsMapsGrupoId=(Integer)reg.get("CFOPsTabsMapsGrupo_ID");
            sysTabsMapGrupo.nome=(String)reg.get("CFOPsTabsMapsGrupo");
            
            sysTabsMapGrupo.sysTabelaOrigemId=(Integer)reg.get("CTGCFOPsTabelaOrigemID");
            sysTabsMapGrupo.sysTabelaDestinoId=(Integer)reg.get("CTGCFOPsTabelaDestinoID");
            sysTabsMapGrupo.fromAdicional=(String)reg.get("CTGFromAdicional");
            
            // Only real groups with an id are indexed by code; synthesized groups are reachable
            // only through the origin/destination map.
            if (sysTabsMapGrupo.tabsMapsGrupoId!=null){
                sysTabsMapGrupoByCode.put(sysTabsMapGrupo.tabsMapsGrupoId, sysTabsMapGrupo);
            }
            
            // Tables are resolved from sysTabelaByCode as loaded at this moment; an id not loaded
            // there yields a null key.
            SysTabelaCompilador sysTabelaOrigem=sysTabelaByCode.get(sysTabsMapGrupo.sysTabelaOrigemId);
            SysTabelaCompilador sysTabelaDestino=sysTabelaByCode.get(sysTabsMapGrupo.sysTabelaDestinoId);
            
            TreeMap<SysTabelaCompilador,SysTabsMapGrupo> sysTabsMapsGrupoBySysTabelaDestino=sysTabsMapsGrupoBySysTabelaDestinoBySysTabelaOrigem.get(sysTabelaOrigem);
            if (sysTabsMapsGrupoBySysTabelaDestino==null){
                sysTabsMapsGrupoBySysTabelaDestino=new TreeMap<>();
                sysTabsMapsGrupoBySysTabelaDestinoBySysTabelaOrigem.put(sysTabelaOrigem, sysTabsMapsGrupoBySysTabelaDestino);
            }
            // A later row for the same origin/destination pair replaces the earlier group in this
            // map.
            sysTabsMapsGrupoBySysTabelaDestino.put(sysTabelaDestino, sysTabsMapGrupo);
        }
        
    }
    
    /**
     * Chooses the origin column that matches the query carregaSysTabsMaps(String) will build:
     * CTG... from the joined groups table when it exists, otherwise CTM... from CFOPsTabsMaps.
     */
    public void carregaSysTabsMaps(int cfopId){
        String condicao="CTMCFOPsTabelaOrigemID IN (SELECT CFOPsTabela_ID FROM CFOPsTabelas WHERE CTCFOPID="+cfopId+")";
        if (getSysConexao().existeTabsMapsGrupos()){
            condicao="CTGCFOPsTabelaOrigemID IN (SELECT CFOPsTabela_ID FROM CFOPsTabelas WHERE CTCFOPID="+cfopId+")";
        }
        carregaSysTabsMaps(condicao);
    }
    
    /**
     * Loads mappings with a query chosen by the schema, aliasing origin and destination to
     * CFOPsTabelaOrigemID/CFOPsTabelaDestinoID in both forms. It then rebuilds the
     * origin/destination index, so that index always reflects this load.
     */
    public void carregaSysTabsMaps(String condicao){
        
        if (sysTabsMapByCode==null){
            sysTabsMapByCode=new TreeMap<>();
        }else{
            sysTabsMapByCode.clear();
        }
        
        // Without groups, the group id column is NULL and origin and destination come from the
        // mapping row itself.
        String query="SELECT CFOPsTabsMap_ID, CFOPsTabsMap, NULL CTMCFOPsTabsMapGrupoID, \n"
                 +"       CTMCFOPsTabelaOrigemID CFOPsTabelaOrigemID, CTMCFOPsTabelaDestinoID CFOPsTabelaDestinoID, \n"
                 +"       CTMCampoVincID, CTMCampoStatID, CTMUpdateExclusao \n"
                 +"  FROM CFOPsTabsMaps \n"
                 +"  WHERE "+condicao;
                
        // With groups, origin and destination come from the joined group row and override anything
        // on the mapping row.
        if (getSysConexao().existeTabsMapsGrupos()){
            query="SELECT CFOPsTabsMap_ID, CFOPsTabsMap, CTMCFOPsTabsMapGrupoID, \n"
                 +"       CTGCFOPsTabelaOrigemID CFOPsTabelaOrigemID, CTGCFOPsTabelaDestinoID CFOPsTabelaDestinoID, \n"
                 +"       CTMCampoVincID, CTMCampoStatID, CTMUpdateExclusao \n"
                 +"  FROM CFOPsTabsMaps INNER JOIN CFOPsTabsMapsGrupos ON CTMCFOPsTabsMapGrupoID=CFOPsTabsMapsGrupo_ID \n"
                 +"  WHERE "+condicao;
        } 
                
        // The optional column is replaced by a NULL alias when absent, so reg.get still finds the
        // key.
        if (!getSysConexao().existeCampoCTMUpdateExclusao()){
            query=query.replace("CTMUpdateExclusao","NULL CTMUpdateExclusao");
        }
                 
        ArrayList<Map<String,Object>> registros = getSysConexao().readRegistrosToArrayListOfMap(query, null);
        
        for (Map<String,Object> reg : registros){
            
            SysTabsMap sysTabsMap=new SysTabsMap(this);
            sysTabsMap.tabsMapId=(Integer)reg.get("CFOPsTabsMap_ID");
            sysTabsMap.nome=(String)reg.get("CFOPsTabsMap");
            sysTabsMap.tabsMapsGrupoId=(Integer)reg.get("CTMCFOPsTabsMapGrupoID");
            
            sysTabsMap.sysTabelaOrigemId=(Integer)reg.get("CFOPsTabelaOrigemID");
            sysTabsMap.sysTabelaDestinoId=(Integer)reg.get("CFOPsTabelaDestinoID");
            sysTabsMap.sysCampoVinculadoId=(Integer)reg.get("CTMCampoVincID");
            sysTabsMap.sysCampoStatusId=(Integer)reg.get("CTMCampoStatID");
            sysTabsMap.comandoUpdateExclusao=(String)reg.get("CTMUpdateExclusao");
            
            // A repeated mapping id overwrites the earlier entry.
            sysTabsMapByCode.put(sysTabsMap.tabsMapId,sysTabsMap);
        }
        
        // Runs last because it reads the freshly filled sysTabsMapByCode.
        carregasysTabsMapsBySysTabelaDestinoBySysTabelaOrigem();
    }
    
    /**
     * Groups every loaded mapping by origin table and then by destination table. A table missing
     * from sysTabelaByCode is loaded by id first, which calls carregaInfoCampos and therefore
     * empties the table and field maps before reloading them with that condition.
     */
    public void carregasysTabsMapsBySysTabelaDestinoBySysTabelaOrigem(){
        
        if (sysTabsMapsBySysTabelaDestinoBySysTabelaOrigem==null){
            sysTabsMapsBySysTabelaDestinoBySysTabelaOrigem=new TreeMap<>();
        }else{
            sysTabsMapsBySysTabelaDestinoBySysTabelaOrigem.clear(); 
        }
        
        for (SysTabsMap sysTabsMap : sysTabsMapByCode.values()){
            
            // The lookup is repeated after the load because the load replaces sysTabelaByCode's
            // contents; the table is read only after its own load.
            if (sysTabelaByCode==null || sysTabelaByCode.get(sysTabsMap.sysTabelaOrigemId)==null){
                carregaInfoCamposTabelaId(sysTabsMap.sysTabelaOrigemId);
            }
            SysTabelaCompilador sysTabelaOrigem=sysTabelaByCode.get(sysTabsMap.sysTabelaOrigemId);
            
            if (sysTabelaByCode==null || sysTabelaByCode.get(sysTabsMap.sysTabelaDestinoId)==null){
                carregaInfoCamposTabelaId(sysTabsMap.sysTabelaDestinoId);
            }
            SysTabelaCompilador sysTabelaDestino=sysTabelaByCode.get(sysTabsMap.sysTabelaDestinoId);
            
            // Inner maps and sets are created on first use, so each origin and each
            // origin/destination pair gets exactly one container.
            TreeMap<SysTabelaCompilador,TreeSet<SysTabsMap>> sysTabsMapsBySysTabelaDestino = sysTabsMapsBySysTabelaDestinoBySysTabelaOrigem.get(sysTabelaOrigem);
            if (sysTabsMapsBySysTabelaDestino==null){
                sysTabsMapsBySysTabelaDestino=new TreeMap<>();
                sysTabsMapsBySysTabelaDestinoBySysTabelaOrigem.put(sysTabelaOrigem,sysTabsMapsBySysTabelaDestino);
            }
            
            TreeSet<SysTabsMap> sysTabsMaps=sysTabsMapsBySysTabelaDestino.get(sysTabelaDestino);
            if (sysTabsMaps==null){
                sysTabsMaps=new TreeSet<>();
                sysTabsMapsBySysTabelaDestino.put(sysTabelaDestino,sysTabsMaps);
            }
            
            sysTabsMaps.add(sysTabsMap);
        }
        
    }
    
    /**
     * Limits items to mappings whose origin table belongs to the cfop, using the CTM origin column
     * that the join below exposes.
     */
    public void carregaSysTabsMapsItems(int cfopId){
        String condicao="CTMCFOPsTabelaOrigemID IN (SELECT CFOPsTabela_ID FROM CFOPsTabelas WHERE CTCFOPID="+cfopId+")"; 
        carregaSysTabsMapsItems(condicao);
    }
    
    /**
     * Groups item rows by their mapping object. It needs carregaSysTabsMaps to have run, because
     * each item is matched to its mapping through sysTabsMapByCode.
     */
    public void carregaSysTabsMapsItems(String condicao){
        String query = "SELECT CTMICFOPsTabsMapID, CTMICpoDestinoID, CTMIRegra, CTMICpoOrigemID  \n"
            + "  FROM CFOPStabsMapsItems \n"
            + "    INNER JOIN CFOPsTabsMaps ON CTMICFOPsTabsMapID = CFOPsTabsMap_ID \n"
            + "  WHERE "+condicao;
        
        // Emptied up front, so each call replaces all items, not only those of the condition.
        if (sysTabsMapsItemsBySysTabsMap==null){
            sysTabsMapsItemsBySysTabsMap=new TreeMap<>();
        }else{
            sysTabsMapsItemsBySysTabsMap.clear();
        }
        
        ArrayList<Map<String,Object>> registros = getSysConexao().readRegistrosToArrayListOfMap(query, null);
        
        for (Map<String,Object> reg : registros){
            
            // Unboxed directly: the mapping id comes from the inner join key.
            int tabsMapId = (Integer)reg.get("CTMICFOPsTabsMapID");
            SysTabsMap sysTabsMap = sysTabsMapByCode.get(tabsMapId);
            // Items whose mapping is not in sysTabsMapByCode, for example because it was loaded
            // with a different condition, are reported on standard error and skipped.
            if (sysTabsMap==null){
                String mensagem="Não existe registro de mapeamento para o mapeamento "+tabsMapId;
                System.err.println(mensagem);
                continue;
            }
            
            SysTabsMapsItem sysTabsMapsItem = new SysTabsMapsItem(this);
            
            TreeSet<SysTabsMapsItem> sysTabsMapsItems=sysTabsMapsItemsBySysTabsMap.get(sysTabsMap);
            if (sysTabsMapsItems==null){
                sysTabsMapsItems=new TreeSet<>();
                sysTabsMapsItemsBySysTabsMap.put(sysTabsMap,sysTabsMapsItems);
            }            
            sysTabsMapsItems.add(sysTabsMapsItem);
            
            sysTabsMapsItem.tabsMapId=tabsMapId;
            sysTabsMapsItem.sysCampoDestinoId=(Integer)reg.get("CTMICpoDestinoID");
            sysTabsMapsItem.regra=(String)reg.get("CTMIRegra");
            sysTabsMapsItem.sysCampoOrigemId=(Integer)reg.get("CTMICpoOrigemID");
        }
    }
    
    /**
     * Returns the T-SQL text for the token the manager currently points at. Plain keywords and
     * operators map to fixed strings whose leading and trailing blanks tell the joining loops in
     * the helpers whether a blank is needed between fragments. Rule functions go to helpers that
     * read their own argument tokens and leave the cursor on the last token they used, so the
     * caller's next getNextToken continues after the call. Helpers may append statements to
     * preExecucao that must run before the translated text. Kinds not listed fall back to the
     * token image between blanks.
     */
    public String valorSubstituto(ISource source,TokenManager tokenManager,StringBuffer preExecucao) throws CompCodigoException{
        
        Token token=tokenManager.getCurToken();
        String valor=null;
        
        // os casos são os códigos de token gerados pelo Parser
        switch (token.kind){
            // Keywords are re-emitted with a blank on each side, so two keywords in a row join
            // with exactly one blank in the joining loops.
            case ParserConstants.SELECT:
                valor=" SELECT ";
                break;
            case ParserConstants.FROM:
                valor=" FROM ";
                break;
            case ParserConstants.WITH:
                // No trailing blank: the joining loops add a blank only when the previous fragment
                // ended with one, so WITH followed by " (" joins as WITH(.
                valor=" WITH";
                break;   
            case ParserConstants.INNER:
                valor=" INNER ";
                break;
            case ParserConstants.ON:
                valor=" ON ";
                break;
            case ParserConstants.JOIN:
                valor=" JOIN ";
                break;
            case ParserConstants.WHERE:
                valor=" WHERE ";
                break;
            case ParserConstants.NULL:
                valor=" NULL ";
                break;
            case ParserConstants.IS:
                valor=" IS ";
                break;
            case ParserConstants.IN:
                valor=" IN ";
                break;
            // DECLARE is handed to a helper that reads the rest of the declaration; for variables
            // it returns null instead of text.
            case ParserConstants.DECLARE:
                valor=valorSubstitutoDeclare(source,tokenManager);
                break;
            case ParserConstants.SET:
                valor=" SET ";
                break;    
            case ParserConstants.IF:
                valor=" IF ";
                break;
            case ParserConstants.INSERT:
                valor=" INSERT ";
                break;
            case ParserConstants.DELETE:
                valor=" DELETE ";
                break;
            case ParserConstants.AND:
                valor=" AND ";
                break;     
            case ParserConstants.OR:
                valor=" OR ";
                break;
            case ParserConstants.NOT:
                valor=" NOT ";
                break;
            case ParserConstants.ISNULL:
                // Without a trailing blank, ISNULL followed by " (" joins as ISNULL(; ROUND,
                // COALESCE, CONVERT, MAX, MIN and SUM below also omit it, with the same effect.
                valor=" ISNULL";
                break;
            case ParserConstants.COUNT:
                valor=" COUNT ";
                break;
            case ParserConstants.ROUND:
                valor=" ROUND";
                break;
            case ParserConstants.FLOOR:
                valor=" FLOOR ";
                break;
            case ParserConstants.COALESCE:
                valor=" COALESCE";
                break;
            case ParserConstants.CASE:
                valor=" CASE ";
                break;
            case ParserConstants.WHEN:
                valor=" WHEN ";
                break;
            case ParserConstants.THEN:
                valor=" THEN ";
                break;
            case ParserConstants.ELSE:
                valor=" ELSE ";
                break;
            case ParserConstants.BEGIN:
                valor=" BEGIN ";
                break;
            case ParserConstants.END:
                valor=" END ";
                break;
            case ParserConstants.CONVERT:
                valor=" CONVERT";
                break;
            case ParserConstants.MAX:
                valor=" MAX";
                break;
            case ParserConstants.MIN:
                valor=" MIN";
                break;
            case ParserConstants.SUM:
                valor=" SUM";
                break;

            // Operators carry blanks on both sides, except the point and the comma.
            case ParserConstants.OPERATOR_ASSIGNMENT:
                valor=" = ";
                break;
            case ParserConstants.OPERATOR_PLUS:
                valor=" + ";
                break;  
            case ParserConstants.OPERATOR_MINUS:
                valor=" - ";
                break;
            // The point has no blanks, so qualifiers join tightly: " T ", ".", " Campo " give
            // T.Campo, because "." neither follows nor ends with a blank.
            case ParserConstants.OPERATOR_POINT:
                valor=".";
                break;
            case ParserConstants.OPERATOR_COMMA:
                // The comma has only a trailing blank, so "a", ", " and " b " join as "a, b".
                valor=", ";
                break;
            // The opening parenthesis has only a leading blank and the closing one only a trailing
            // blank, so " IF ", " (", " x ", ") " join as "IF (x)": a blank is added before "("
            // because IF ended with one, but not after "(".
            case ParserConstants.PARENTESES_OPEN:
                valor=" (";
                break;
            case ParserConstants.PARENTESES_CLOSE:
                valor=") ";
                break;
                
            // Dialect functions whose helpers consume their own parentheses and arguments and
            // return a literal, a variable or an expression.
            case ParserConstants.CFOPID:
                valor=valorSubstitutoCfopId(source,tokenManager);
                break;
            case ParserConstants.MODIFID:
                valor=valorSubstitutoModifId(source,tokenManager);
                break;
            case ParserConstants.SAVECALCS:
                valor=valorSubstitutoSaveCalcs(source,tokenManager);
                break;
            case ParserConstants.CFOPSCAMPOID:
                valor=valorSubstitutoCfopsCampoId(source,tokenManager);
                break;
            case ParserConstants.GETFASEID:
                valor=valorSubstitutoGetFaseId(source,tokenManager);
                break;
            case ParserConstants.GETFATOR:
                valor=valorSubstitutoGetFator(source,tokenManager,preExecucao);
                break;
            case ParserConstants.GETSTATUS:
                valor=valorSubstitutoGetStatus(source,tokenManager,preExecucao);
                break;
            case ParserConstants.GETID:
                valor=valorSubstitutoGetId(source,tokenManager,preExecucao);
                break;
            case ParserConstants.SOMA:
                valor=valorSubstitutoSoma(source,tokenManager,preExecucao);
                break;   
            case ParserConstants.MAXIMO:
                valor=valorSubstitutoMaximo(source,tokenManager,preExecucao);
                break; 
            case ParserConstants.MINIMO:
                valor=valorSubstitutoMinimo(source,tokenManager,preExecucao);
                break; 
            case ParserConstants.CONCAT:
                valor=valorSubstitutoConcat(source,tokenManager,preExecucao);
                break;  
            case ParserConstants.INFASE:
                valor=valorSubstitutoInFase(source,tokenManager);
                break; 
            case ParserConstants.INFASEOLD:
                valor=valorSubstitutoInFaseOld(source,tokenManager);
                break;
            case ParserConstants.ISMEMBER:
                valor=valorSubstitutoIsMember(source,tokenManager);
                break;
            case ParserConstants.ISMEMBERALL:
                valor=valorSubstitutoIsMemberAll(source,tokenManager);
                break;
            case ParserConstants.ISMEMBERANY:
                valor=valorSubstitutoIsMemberAny(source,tokenManager);
                break;
            case ParserConstants.GETVALOR:
                valor=valorSubstitutoGetValor(source,tokenManager);
                break;
            case ParserConstants.GETSIGLA:
                valor=valorSubstitutoGetSigla(source,tokenManager,preExecucao);
                break;
            case ParserConstants.MENSAGEM:
                valor=valorSubstitutoMensagem(source,tokenManager,preExecucao); 
                break;
            case ParserConstants.EXEC_SCRIPT:
                valor=valorSubstitutoExecScript(source,tokenManager,preExecucao); 
                break;
            // Numeric literals pass through unchanged between blanks.
            case ParserConstants.FLOAT_NUMBER:
                valor=" "+token.image+" ";
                break;
            case ParserConstants.INTEGER:
                valor=" "+token.image+" ";
                break;
            // A compound name followed by "(" is treated as a function call with translated
            // arguments; otherwise the helper rewinds the cursor and returns null, and the name
            // passes through as written.
            case ParserConstants.NOMECOMPOSTO:
                valor=valorSubstitutoFuncao(source, tokenManager, preExecucao);
                if (valor!=null){
                    break;
                }
                valor=" "+token.image+" ";
                break;
            // An identifier is tried in this order: ProcessoId() (only for Exec sources), a
            // table-id function such as PedidoId(), then a known field name. Each helper rewinds
            // the cursor when it declines, so the next one sees the same token. The first non-null
            // result wins, and the plain image is the last fallback.
            case ParserConstants.IDENTIFIER:
                valor=valorSubstitutoProcessoId(source, tokenManager);
                if (valor!=null){
                    break;
                }   valor=valorSubstitutoTabelaId(source, tokenManager);
                if (valor!=null){
                    break;
                }   valor=valorSubstitutoCampo(source,tokenManager);
                if (valor!=null){
                    break;
                }   valor=" "+token.image+" ";
                break;
            case ParserConstants.STRING_LITERAL:
                valor=" "+token.image+" ";
                break;
            // Any other token, string literals included, is copied as its image between blanks.
            default:
                valor=" "+token.image+" ";
                
        }

        return valor;
    }

    /**
     * Resolves the current identifier as a field of the source's cfop, with cfop 0 as fallback.
     * Inside a non-execution field rule, a field becomes the T-SQL variable @<field name>,
     * declared on first use with the field's own type. Elsewhere the identifier is kept as the
     * column name. Null means "not a field" and lets valorSubstituto fall back.
     */
    private String valorSubstitutoCampo(ISource source, TokenManager tokenManager) throws CompCodigoException{
        
        Token token = tokenManager.getCurToken();
        
        SysCampoCompilador sysCampoI=getSysCampoCompilador(source.getCfopId(),token.image);
        if (sysCampoI==null){
            return null;
        }
        
        if ((source!=null) && (source instanceof SysCampoCompilador) && !((SysCampoCompilador)source).isExecucao()){
            String nomeVariavel="@"+sysCampoI.getNome();
            Declaracao declaracao=getDeclaracao(nomeVariavel);
            // The type is copied from the field only when the declaration reports itself as nova,
            // so an earlier DECLARE of the same variable keeps its type.
            if (declaracao.nova){
                declaracao.setTipo(sysCampoI);
            }
            // The declaration's stored name is returned rather than the token text, so every use
            // of the variable is spelled the same way whatever case the rule used.
            return " "+declaracao.nomeVariavel+" ";
        }
        
        return " "+token.image+" ";
        
    }

    /**
     * CfopId() takes no arguments and becomes the source's cfop id as a numeric literal; anything
     * between the parentheses raises an error.
     */
    private String valorSubstitutoCfopId(ISource source, TokenManager tokenManager) throws CompCodigoException{
        
        Token token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
        }
        
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_CLOSE){
            throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
        }
        
        return " "+source.getCfopId()+" ";
        
    }

    /**
     * CfopsCampoId(name) or CfopsCampoId('name') becomes the numeric id of that field; an unknown
     * name is an error rather than a pass-through.
     */
    private String valorSubstitutoCfopsCampoId(ISource source, TokenManager tokenManager) throws CompCodigoException{
        
        String nomeCampo=null;
        
        Token token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
        }
        
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.IDENTIFIER && token.kind!=ParserConstants.STRING_LITERAL){
            throw new CompCodigoException(source,"IDENTIFICADOR/STRING ERA ESPERADO, RECEBIDO \" "+token.image+" \"",token);
        }
        if (token.kind==ParserConstants.IDENTIFIER){
            nomeCampo=token.image;
        }
        if (token.kind==ParserConstants.STRING_LITERAL){
            // substring(1) drops the leading quote, and UtilString.left is called with -1 on the
            // other end to obtain the bare name.
            nomeCampo=token.image.substring(1);
            nomeCampo=UtilString.left(nomeCampo, -1);
        }
        
        SysCampoCompilador sysCampoI=getSysCampoCompilador(source.getCfopId(),nomeCampo);
        if (sysCampoI==null){
            throw new CompCodigoException(source,"NOME DE CAMPO \" "+token.image+" \" NÃO RECONHECIDO",token);
        }
        
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_CLOSE){
            throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
        }
        
        return " "+sysCampoI.getCampoId()+" ";
        
    }

    /**
     * CONCAT(expression[, 'separator'[, 0|1[, table]]]) aggregates rows of a related table into
     * one VARCHAR(1000) variable computed in preExecucao. The table defaults to ProcessosItems.
     * The argument list is parsed twice: the first pass finds the table name, and the second,
     * after rewinding to the opening parenthesis, rebuilds the expression with that table's fields
     * kept as column names. It is allowed only in non-execution field rules.
     */
    private String valorSubstitutoConcat(ISource source, TokenManager tokenManager,StringBuffer preExecucao) throws CompCodigoException{
        
        Token token = tokenManager.getCurToken();
        
        if ((source==null) || !(source instanceof SysCampoCompilador) || (((SysCampoCompilador)source).isExecucao())){
            throw new CompCodigoException(source,"A FUNÇAO CONCAT SÓ PODE SER USADA EM CAMPOS NÃO EXECUÇÃO",token);
        }
        SysCampoCompilador sysCampo = (SysCampoCompilador)source;
        
        // The variable name is the prefix plus varIndex padded through UtilString.right; varIndex
        // advances only when the declaration is new, so each CONCAT in one translation gets its
        // own variable.
        String nomeVariavel="@CONCAT"+UtilString.right("00000"+varIndex, 5);
        Declaracao declaracao=getDeclaracao(nomeVariavel);
        if (declaracao.nova){
            declaracao.setTipo("VARCHAR",1000,0);
            varIndex++;
        }
        
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
        }
        
        boolean oldValorEndsWithSpace=false;
        String expressao=null,separador=null;
        Boolean rep=null;
        String nomeTabela=null;
        SysTabelaCompilador sysTabela=null;
        Token tokenSav = token;
        
        // a primeira passagem só descobre a tabela; a segunda monta a expressão com os campos dela
        while(true){
            
            // On the second pass the table named by the previous pass is resolved within the
            // source's cfop; an unknown table name aborts the translation.
            if (nomeTabela!=null){
                sysTabela = getSysTabelaCompilador(source.getCfopId(),nomeTabela);
                if (sysTabela==null){
                    throw new CompCodigoException(source,"TABELA \""+nomeTabela+"\" NÃO ENCONTRADA",token);
                }
            }

            // Each pass starts from an empty expression at the saved "(" token, so the second pass
            // overwrites what the first produced.
            expressao="";
            tokenManager.setCurToken(tokenSav);

            // Depth starts at 1 because "(" is already consumed; a comma ends the expression only
            // at depth 1, so commas inside nested calls stay part of it.
            int npar=1;

            while(true){

                token = tokenManager.getNextToken();
                if (token.kind==ParserConstants.EOF){
                    throw new CompCodigoException(source,"REGRA INCOMPLETA",token);
                }

                if (token.kind==ParserConstants.PARENTESES_OPEN){
                    npar++;
                }
                if (token.kind==ParserConstants.PARENTESES_CLOSE){
                    npar--;
                }
                // Depth 0 means the closing parenthesis of CONCAT itself was read, with no further
                // arguments.
                if ((token.kind==ParserConstants.OPERATOR_COMMA && npar==1) || npar==0){
                    break;
                }

                String valor=null;

                // Once the table is known, a token naming one of its fields is kept as the bare
                // column name instead of becoming a variable through valorSubstituto. A name that
                // is not a field of the cfop at all is an error on this pass.
                if (sysTabela!=null){

                    SysCampoCompilador sysCampoI=getSysCampoCompilador(source.getCfopId(),token.image);
                    if (sysCampoI==null){
                        throw new CompCodigoException(source,"Campo \""+token.image+"\" não encontrado no tipo de processo "+source.getCfopId()+"!",token);
                    }

                    if (getSysCampoCompiladors(sysTabela).contains(sysCampoI)){
                         valor=" "+token.image+" ";
                    }
                }
                // Tokens that are not fields of the aggregated table are translated normally,
                // which can itself consume tokens and append to preExecucao.
                if (valor==null){
                    valor=valorSubstituto(source,tokenManager,preExecucao);
                }
                // Fragments are trimmed and joined with a blank only when the previous fragment
                // ended with one and this one starts with one: " SELECT " then " x " gives "SELECT
                // x", while "." then " y " gives ".y".
                if (oldValorEndsWithSpace && valor.startsWith(" ")){
                    expressao=expressao+" ";
                }
                expressao=expressao+valor.trim();
                oldValorEndsWithSpace=valor.endsWith(" ");

            }

            // The optional second argument is the separator, kept with its quotes so that it can
            // be spliced into SQL as a literal.
            if (token.kind==ParserConstants.OPERATOR_COMMA){
                token = tokenManager.getNextToken();
                if (token.kind!=ParserConstants.STRING_LITERAL){
                    throw new CompCodigoException(source,"ERA ESPERADA UMA STRING",token);
                }
                separador = token.image;
                token = tokenManager.getNextToken();
            }           

            // The optional third argument chooses between distinct values (0) and all rows (1);
            // any other integer is rejected.
            if (token.kind==ParserConstants.OPERATOR_COMMA){
                token = tokenManager.getNextToken();
                if (token.kind!=ParserConstants.INTEGER){
                    throw new CompCodigoException(source,"ERA ESPERADO UM VALOR INTEIRO",token);
                }
                if (token.image.equals("0")){
                    rep=false;
                }else if (token.image.equals("1")){
                    rep=true;
                }else{
                    throw new CompCodigoException(source,"ERA ESPERADO UM VALOR \"0\" OU \"1\"",token);
                }
                token = tokenManager.getNextToken();
            }

            // ProcessosItems is the table used when no fourth argument names another one; on the
            // first pass this value is what makes the loop run a second time.
            nomeTabela="ProcessosItems";
            if (token.kind==ParserConstants.OPERATOR_COMMA){
                token = tokenManager.getNextToken();
                if (token.kind!=ParserConstants.IDENTIFIER){
                    throw new CompCodigoException(source,"ERA ESPERADO UM IDENTIFICADOR NOME DE TABELA",token);
                }
                nomeTabela = token.image;
                token = tokenManager.getNextToken();
            }
            
            // The first pass only collects the trailing arguments; the loop repeats with the table
            // now named.
            if (sysTabela==null){
                continue;
            }

            if (token.kind!=ParserConstants.PARENTESES_CLOSE){
                throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
            }

            // The table's link field is what ties its rows to the current record; without it the
            // generated WHERE could not be built, hence the error.
            SysCampoCompilador sysCampoI=sysTabela.getSysCampoLigacao();
            if (sysCampoI==null){
                throw new CompCodigoException(source,"Campo de ligação da tabela "+sysTabela+" não está configurado!",token);
            }
            
            // The variable is reset to an empty string before accumulating, so values from an
            // earlier run of the generated code do not carry over.
            preExecucao.append("SET "+nomeVariavel+"='' \n");

            // The assignment runs once per row of the derived table X, appending each value
            // converted to VARCHAR(1000) and then the separator.
            preExecucao.append("SELECT "+nomeVariavel+"="+nomeVariavel+"+CONVERT(VARCHAR(1000),"+expressao.trim()+")+"+separador+" \n");
            // With 0 the derived table selects DISTINCT values, so repeated values are
            // concatenated once; with 1 every matching row contributes.
            if (!rep){
                preExecucao.append("  FROM (SELECT DISTINCT "+expressao.trim()+" \n");
            }
            if (rep){
                preExecucao.append("  FROM (SELECT "+expressao.trim()+" \n");
            }
            preExecucao.append("          FROM "+sysTabela.getNomeCompostoClc()+" WITH(NOLOCK) \n");
            // Rows are restricted to those whose link field equals the current record's @<singular
            // name>_ID variable of the rule's own table.
            preExecucao.append("          WHERE "+sysCampoI.getNome()+"=@"+sysCampo.getSysTabela().getNomeSingular()+"_ID) X \n");
            // Removes the trailing separator. With separator ', ' and result "a, b, ", SQL
            // Server's LEN ignores trailing blanks, giving 5 for the text and 1 for RTRIM(', '),
            // so LEFT keeps 4 characters: "a, b".
            preExecucao.append("IF "+nomeVariavel+"<>'' SET "+nomeVariavel+"=LEFT("+nomeVariavel+",LEN("+nomeVariavel+")-LEN(RTRIM("+separador+"))) \n");

            return " "+nomeVariavel+" ";

        }       
        
    }

    /**
     * Decides between a variable declaration and a cursor declaration from the token after
     * DECLARE; anything else is a syntax error.
     */
    private String valorSubstitutoDeclare(ISource source,TokenManager tokenManager) throws CompCodigoException{
        
        Token tokenSav=tokenManager.getCurToken();
        
        Token token = tokenManager.getNextToken();
        // The token is read only to choose a branch, then the helper rewinds so the chosen branch
        // reads it again.
        if (token.kind!=ParserConstants.VARIABLE && token.kind!=ParserConstants.IDENTIFIER){
            throw new CompCodigoException(source,"VARIÁVEL \"@....\" OU IDENTIFICADOR ERAM ESPERADOS",token);
        }
        
        if (token.kind==ParserConstants.VARIABLE){
            tokenManager.setCurToken(tokenSav);
            return valorSubstitutoDeclareVariavel(source,tokenManager);
        }
        
        if (token.kind==ParserConstants.IDENTIFIER){
            tokenManager.setCurToken(tokenSav);
            return valorSubstitutoDeclareCursor(source,tokenManager);
        }
        
        return null;
            
    }

    private String valorSubstitutoDeclareVariavel(ISource source,TokenManager tokenManager) throws CompCodigoException{
        
        Token token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.VARIABLE){
            throw new CompCodigoException(source,"VARIÁVEL \"@....\" ERA ESPERADA",token);
        }
        String nomeVariavel=token.image;
                
        String tipo="";
        int tipoP1=0,tipoP2=0;
        token=tokenManager.getNextToken();
        
        // For simple types the token image is kept as written, so the declaration stores the
        // spelling used in the rule.
        if (token.kind==ParserConstants.INT){
            tipo=token.image;
        }else if (token.kind==ParserConstants.BIGINT){
            tipo=token.image;
        }else if (token.kind==ParserConstants.SMALLINT){
            tipo=token.image;
        }else if (token.kind==ParserConstants.TINYINT){
            tipo=token.image;  
        }else if (token.kind==ParserConstants.BIT){
            tipo=token.image;
        }else if (token.kind==ParserConstants.DECIMAL){
            tipo=token.image;
            token=tokenManager.getNextToken();
            if (token.kind!=ParserConstants.PARENTESES_OPEN){
                throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
            }
            token=tokenManager.getNextToken();
            if (token.kind!=ParserConstants.INTEGER){
                throw new CompCodigoException(source,"UM NUMERO INTEIRO ERA ESPERADO",token);
            }
            // Precision comes from the integer literal; the scale stays 0 when only "(p)" is
            // given.
            tipoP1=new Integer(token.image);
            token=tokenManager.getNextToken();
            if (token.kind==ParserConstants.OPERATOR_COMMA){
                token=tokenManager.getNextToken();
                if (token.kind!=ParserConstants.INTEGER){
                    throw new CompCodigoException(source,"UM NUMERO INTEIRO ERA ESPERADO",token);
                }
                tipoP2=new Integer(token.image);
                token=tokenManager.getNextToken();
                if (token.kind!=ParserConstants.PARENTESES_CLOSE){
                    throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
                } 
            }else if (token.kind!=ParserConstants.PARENTESES_CLOSE){
                throw new CompCodigoException(source,"ERA ESPERADO PARENTESES \")\" OU VIRGULA",token);
            }
        }else if (token.kind==ParserConstants.NUMERIC){
            tipo=token.image;
        }else if (token.kind==ParserConstants.MONEY){
            tipo=token.image;
        }else if (token.kind==ParserConstants.SMALLMONEY){
            tipo=token.image;
        }else if (token.kind==ParserConstants.FLOAT){
            tipo=token.image; 
        }else if (token.kind==ParserConstants.REAL){
            tipo=token.image;
        }else if (token.kind==ParserConstants.DATETIME){
            tipo=token.image;
        }else if (token.kind==ParserConstants.SMALLDATETIME){
            tipo=token.image;
        }else if (token.kind==ParserConstants.CHAR){
            tipo=token.image;
            token=tokenManager.getNextToken();
            if (token.kind!=ParserConstants.PARENTESES_OPEN){
                throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
            }
            token=tokenManager.getNextToken();
            if (token.kind!=ParserConstants.INTEGER){
                throw new CompCodigoException(source,"UM NUMERO INTEIRO ERA ESPERADO",token);
            }
            tipoP1=new Integer(token.image);
            token=tokenManager.getNextToken();
            if (token.kind!=ParserConstants.PARENTESES_CLOSE){
                throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
            }            
        }else if (token.kind==ParserConstants.VARCHAR){
            tipo=token.image;
            token=tokenManager.getNextToken();
            if (token.kind!=ParserConstants.PARENTESES_OPEN){
                throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
            }
            token=tokenManager.getNextToken();
            if (token.kind!=ParserConstants.INTEGER){
                throw new CompCodigoException(source,"UM NÚMERO INTEIRO ERA ESPERADO",token);
            }
            tipoP1=new Integer(token.image);
            token=tokenManager.getNextToken();
            if (token.kind!=ParserConstants.PARENTESES_CLOSE){
                throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
            }
        }else if (token.kind==ParserConstants.TEXT){
            tipo=token.image;
        }else if (token.kind==ParserConstants.NCHAR){
            tipo=token.image;
            token=tokenManager.getNextToken();
            if (token.kind!=ParserConstants.PARENTESES_OPEN){
                throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
            }
            token=tokenManager.getNextToken();
            if (token.kind!=ParserConstants.INTEGER){
                throw new CompCodigoException(source,"UM NUMERO INTEIRO ERA ESPERADO",token);
            }
            tipoP1=new Integer(token.image);
            token=tokenManager.getNextToken();
            if (token.kind!=ParserConstants.PARENTESES_CLOSE){
                throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
            }
        }else if (token.kind==ParserConstants.NVARCHAR){
            tipo=token.image;
            token=tokenManager.getNextToken();
            if (token.kind!=ParserConstants.PARENTESES_OPEN){
                throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
            }
            token=tokenManager.getNextToken();
            if (token.kind!=ParserConstants.INTEGER){
                throw new CompCodigoException(source,"UM NUMERO INTEIRO ERA ESPERADO",token);
            }
            token=tokenManager.getNextToken();
            if (token.kind!=ParserConstants.PARENTESES_CLOSE){
                throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
            }
        }else if (token.kind==ParserConstants.NTEXT){
            tipo=token.image;
        }else if (token.kind==ParserConstants.BINARY){
            tipo=token.image;
            token=tokenManager.getNextToken();
            if (token.kind!=ParserConstants.PARENTESES_OPEN){
                throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
            }
            token=tokenManager.getNextToken();
            if (token.kind!=ParserConstants.INTEGER){
                throw new CompCodigoException(source,"UM NUMERO INTEIRO ERA ESPERADO",token);
            }
            tipoP1=new Integer(token.image);
            token=tokenManager.getNextToken();
            if (token.kind!=ParserConstants.PARENTESES_CLOSE){
                throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
            }            
        }else if (token.kind==ParserConstants.VARBINARY){
            tipo=token.image;
            token=tokenManager.getNextToken();
            if (token.kind!=ParserConstants.PARENTESES_OPEN){
                throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
            }
            token=tokenManager.getNextToken();
            if (token.kind!=ParserConstants.INTEGER){
                throw new CompCodigoException(source,"UM NUMERO INTEIRO ERA ESPERADO",token);
            }
            tipoP1=new Integer(token.image);
            token=tokenManager.getNextToken();
            if (token.kind!=ParserConstants.PARENTESES_CLOSE){
                throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
            }
        }else if (token.kind==ParserConstants.IMAGE){
            tipo=token.image;
        }else if (token.kind==ParserConstants.CURSOR){
            tipo=token.image;
        }else if (token.kind==ParserConstants.SQL_VARIANT){
            tipo=token.image;
        }else if (token.kind==ParserConstants.TIMESTAMP){
            tipo=token.image;
        }else if (token.kind==ParserConstants.UNIQUEIDENTIFIER){
            tipo=token.image; 
        }
        
        // Only a declaration reporting nova takes the parsed type, so a second DECLARE of the same
        // name in another case leaves the first type in place.
        Declaracao declaracao=getDeclaracao(nomeVariavel);
        if (declaracao.nova){
            declaracao.setTipo(tipo, tipoP1, tipoP2);
        }
        
        // Returns null rather than DECLARE text; the variable survives as the entry in
        // declaracaoByName, which is read back through getDeclaracaos.
        return null;
        
    }
        
    /**
     * DECLARE name CURSOR is re-emitted as written; what follows CURSOR is translated by later
     * valorSubstituto calls as ordinary tokens.
     */
    private String valorSubstitutoDeclareCursor(ISource source,TokenManager tokenManager) throws CompCodigoException{
        
        Token token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.IDENTIFIER){
            throw new CompCodigoException(source,"IDENTIFICADOR ERA ESPERADO",token);
        }
        String nomeCursor=token.image;
        
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.CURSOR){
            throw new CompCodigoException(source,"\"CURSOR\" ERA ESPERADO",token);
        }
        
        return "DECLARE "+nomeCursor+" CURSOR ";
        
    }

    /**
     * Treats a compound name followed by "(" as a function call and translates each argument token
     * through valorSubstituto. It returns the name with the joined arguments, so nested dialect
     * functions inside the arguments are expanded too.
     */
    private String valorSubstitutoFuncao(ISource source, TokenManager tokenManager,StringBuffer preExecucao) throws CompCodigoException{
        
        Token token=tokenManager.getCurToken();
        Token tokenSav=token;
        
        String nomeFuncao=token.image;
        
        token = tokenManager.getNextToken();
        // Not a call: the cursor goes back to the name so that the caller emits it unchanged.
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            tokenManager.setCurToken(tokenSav);
            return null;
        }
        
        // Depth starts at 1 for the consumed "("; nested parentheses are passed through
        // valorSubstituto while they are counted, and depth 0 marks the call's own ")".
        int npar=1;
        boolean oldValorEndsWithSpace=false;
        String parametros="";
        
        while(true){
            
            token = tokenManager.getNextToken();
            if (token.kind==ParserConstants.EOF){
                throw new CompCodigoException(source,"REGRA INCOMPLETA",token);
            }

            if (token.kind==ParserConstants.PARENTESES_OPEN){
                npar++;
            }
            if (token.kind==ParserConstants.PARENTESES_CLOSE){
                npar--;
            }
            if (npar==0){
                break;
            }

            String valor=valorSubstituto(source,tokenManager,preExecucao);
            if (oldValorEndsWithSpace && valor.startsWith(" ")){
                parametros=parametros+" ";
            }
            parametros=parametros+valor.trim();
            oldValorEndsWithSpace=valor.endsWith(" ");
            
        }
        
        // The trimmed argument text sits directly inside parentheses, giving for example "
        // dbo.F(a, b) ".
        return " "+nomeFuncao+"("+parametros.trim()+") ";
        
    }
    
    /**
     * GetFaseId('name') becomes the numeric phase id for the source's cfop, looked up
     * case-insensitively. An unknown name (id 0) is a compile error.
     */
    private String valorSubstitutoGetFaseId(ISource source, TokenManager tokenManager) throws CompCodigoException {
        String nomeFase=null;
        Token token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
        }
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.STRING_LITERAL){
            throw new CompCodigoException(source,"STRING ERA ESPERADA, RECEBIDO \" "+token.image+" \"",token);
        }
        nomeFase=token.image.substring(1);
        nomeFase=UtilString.left(nomeFase, -1);
        int faseId=getFaseId(source.getCfopId(),nomeFase);
        if (faseId==0){
            throw new CompCodigoException(source,"NOME DE FASE \" "+token.image+" \" NÃO RECONHECIDA ",token);
        }
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_CLOSE){
            throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
        }
        return " "+faseId+" ";
    }

    /**
     * GetFator(expression) becomes a scalar subquery returning MDFator from Moedas for the
     * currency id that the translated expression yields.
     */
    private String valorSubstitutoGetFator(ISource source, TokenManager tokenManager,StringBuffer preExecucao) throws CompCodigoException {
        
        Token token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
        }
        
        int npar=1;
        boolean oldValorEndsWithSpace=false;
        String expressao="";
        
        while(true){
            
            token = tokenManager.getNextToken();
            if (token.kind==ParserConstants.EOF){
                throw new CompCodigoException(source,"REGRA INCOMPLETA",token);
            }

            if (token.kind==ParserConstants.PARENTESES_OPEN){
                npar++;
            }
            if (token.kind==ParserConstants.PARENTESES_CLOSE){
                npar--;
            }
            if (npar==0){
                break;
            }

            String valor=valorSubstituto(source,tokenManager,preExecucao);
            if (oldValorEndsWithSpace && valor.startsWith(" ")){
                expressao=expressao+" ";
            }
            expressao=expressao+valor.trim();
            oldValorEndsWithSpace=valor.endsWith(" ");
            
        }
        
        // The expression gets its own parentheses so that an operator inside it cannot bind to the
        // surrounding Moeda_ID= comparison.
        return " (SELECT MD.MDFator FROM Moedas MD WITH(NOLOCK) WHERE Moeda_ID=("+expressao+")) ";
        
    }

    /**
     * GetId(condition, field, 'table') emits code that yields an id in an INT variable. When the
     * condition holds and the field's variable is null, a row is inserted into the named table
     * with default values and its identity is taken. When the condition holds and the field has a
     * value, that value is used. Otherwise the variable is NULL.
     */
    private String valorSubstitutoGetId(ISource source, TokenManager tokenManager,StringBuffer preExecucao) throws CompCodigoException {
        
        String nomeVariavel="@GetID"+UtilString.right("00000"+varIndex, 5);
        Declaracao declaracao=getDeclaracao(nomeVariavel);
        if (declaracao.nova){
            declaracao.setTipo("INT",0,0);
            varIndex++;
        }
        
        Token token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
        }
        
        // Unlike the other argument loops, depth starts at 0 and the loop stops at the first comma
        // at that depth, so the condition is the first argument only.
        int npar=0;
        boolean oldValorEndsWithSpace=false;
        String condicao="";
        
        while(true){
           
            token = tokenManager.getNextToken();
            if (token.kind==ParserConstants.EOF){
                throw new CompCodigoException(source,"REGRA INCOMPLETA",token);
            }

            if (token.kind==ParserConstants.PARENTESES_OPEN){
                npar++;
            }
            if (token.kind==ParserConstants.PARENTESES_CLOSE){
                npar--;
            }
            if (token.kind==ParserConstants.OPERATOR_COMMA && npar==0){
                break;
            }

            String valor=valorSubstituto(source,tokenManager,preExecucao);
            if (oldValorEndsWithSpace && valor.startsWith(" ")){
                condicao=condicao+" ";
            }
            condicao=condicao+valor.trim();
            oldValorEndsWithSpace=valor.endsWith(" ");
            
        }
        
        // The second argument must be a bare field name; its variable @<name> is what the
        // generated code tests and copies.
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.IDENTIFIER){
            throw new CompCodigoException(source,"ERA ESPERADO UM IDENTIFICADOR",token);
        }
        String nomeCampo=token.image;
        SysCampoCompilador sysCampoI=getSysCampoCompilador(source.getCfopId(),nomeCampo);
        if (sysCampoI==null){
            throw new CompCodigoException(source,"CAMPO \""+nomeCampo+"\" NÃO RECONHECIDO",token);
        }
        
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.OPERATOR_COMMA){
            throw new CompCodigoException(source,"ERA ESPERADO UMA VIRGULA",token);
        }
        
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.STRING_LITERAL){
            throw new CompCodigoException(source,"ERA ESPERADO UM NOME ENTRE ASPAS",token);
        }
        String nomeTabela=token.image.substring(1);
        nomeTabela=UtilString.left(nomeTabela, -1);
        // The table is looked up under cfop 0 only, so the quoted name must belong to a table
        // registered there.
        SysTabelaCompilador sysTabela=getSysTabelaCompilador(0,nomeTabela);
        if (sysTabela==null){
            throw new CompCodigoException(source,"NOME DE TABELA NÃO RECONHECIDO",token);
        }
        
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_CLOSE){
            throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
        }
        
        // The condition is written into preExecucao twice, once for the insert branch and once for
        // the copy branch, so it is evaluated in each IF that is reached.
        preExecucao.append("IF ("+condicao+") AND @"+sysCampoI.getNome()+" IS NULL \n");
		preExecucao.append("  BEGIN \n");
        preExecucao.append("  INSERT INTO "+sysTabela.getSysTabelaNome()+" WITH(SERIALIZABLE) DEFAULT VALUES \n");
		// SCOPE_IDENTITY() returns the identity generated by the INSERT just above in the same
		// scope.
		preExecucao.append("  SET "+nomeVariavel+"=SCOPE_IDENTITY() \n");
		preExecucao.append("  END \n");
		preExecucao.append("ELSE IF ("+condicao+") \n");
		preExecucao.append("  SET "+nomeVariavel+"=@"+sysCampoI.getNome()+" \n");
		preExecucao.append("ELSE SET "+nomeVariavel+"=NULL \n");
		
		return " "+nomeVariavel+" ";
		
    }

    /**
     * GetSigla(expression) becomes a scalar subquery returning the Moeda column of Moedas for the
     * translated currency id.
     */
    private String valorSubstitutoGetSigla(ISource source, TokenManager tokenManager,StringBuffer preExecucao) throws CompCodigoException {
        
        Token token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
        }
        
        int npar=1;
        boolean oldValorEndsWithSpace=false;
        String expressao="";
        
        while(true){
            
            token = tokenManager.getNextToken();
            if (token.kind==ParserConstants.EOF){
                throw new CompCodigoException(source,"REGRA INCOMPLETA",token);
            }

            if (token.kind==ParserConstants.PARENTESES_OPEN){
                npar++;
            }
            if (token.kind==ParserConstants.PARENTESES_CLOSE){
                npar--;
            }
            if (npar==0){
                break;
            }

            String valor=valorSubstituto(source,tokenManager,preExecucao);
            if (oldValorEndsWithSpace && valor.startsWith(" ")){
                expressao=expressao+" ";
            }
            expressao=expressao+valor.trim();
            oldValorEndsWithSpace=valor.endsWith(" ");
        }
        
        return " (SELECT Moeda FROM Moedas WITH(NOLOCK) WHERE Moeda_ID=("+expressao+")) ";
        
    }

    /**
     * GetStatus(expression) becomes a scalar subquery returning CFAMEStatus of the phase whose id
     * the translated expression yields.
     */
    private String valorSubstitutoGetStatus(ISource source, TokenManager tokenManager,StringBuffer preExecucao) throws CompCodigoException {
        
        Token token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
        }
        
        int npar=1;
        boolean oldValorEndsWithSpace=false;
        String expressao="";
        
        while(true){
            
            token = tokenManager.getNextToken();
            if (token.kind==ParserConstants.EOF){
                throw new CompCodigoException(source,"REGRA INCOMPLETA",token);
            }

            if (token.kind==ParserConstants.PARENTESES_OPEN){
                npar++;
            }
            if (token.kind==ParserConstants.PARENTESES_CLOSE){
                npar--;
            }
            if (npar==0){
                break;
            }

            String valor=valorSubstituto(source,tokenManager,preExecucao);
            if (oldValorEndsWithSpace && valor.startsWith(" ")){
                expressao=expressao+" ";
            }
            expressao=expressao+valor.trim();
            oldValorEndsWithSpace=valor.endsWith(" ");
            
        }
        
        return " (SELECT CF.CFAMEStatus FROM CFOPsFases CF WITH(NOLOCK) WHERE CF.CFOPsFase_ID=("+expressao+")) ";
        
    }

    /**
     * GetValor(field) is allowed only in execution field rules and becomes the variable @<field
     * name>, without declaring it.
     */
    private String valorSubstitutoGetValor(ISource source, TokenManager tokenManager) throws CompCodigoException {
        
        Token token = tokenManager.getCurToken();
        
        if (!((source!=null) && (source instanceof SysCampoCompilador) && ((SysCampoCompilador)source).isExecucao())){
            throw new CompCodigoException(source,"A FUNÇÃO GETVALOR SÓ PODE SER USADA EM CAMPOS DE EXECUÇÃO",token);
        }
        
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
        }
        
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.IDENTIFIER){
            throw new CompCodigoException(source,"IDENTIFICADOR ERA ESPERADO",token);
        }
        
        String nomeCampo = token.image;
        SysCampoCompilador sysCampoI=getSysCampoCompilador(source.getCfopId(),nomeCampo);
        if (sysCampoI==null){
            String mensagem="O campo \""+nomeCampo+"\" não foi encontrado!";
            throw new CompCodigoException(source,mensagem,token);
        }
        
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_CLOSE){
            throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
        }
        
        return " @"+sysCampoI.getNome()+" ";
        
    }

    private String valorSubstitutoInFase(ISource source, TokenManager tokenManager) throws CompCodigoException{
        return valorSubstitutoInFaseAux(source,tokenManager,false);
    }
    
    private String valorSubstitutoInFaseOld(ISource source, TokenManager tokenManager) throws CompCodigoException {
        return valorSubstitutoInFaseAux(source,tokenManager,true);
    }

    private String valorSubstitutoInFaseAux(ISource source, TokenManager tokenManager,boolean old) throws CompCodigoException {
        
        String parametros="";
        Token token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
        }
        while(true){
            
            token = tokenManager.getNextToken();
            if (token.kind==ParserConstants.EOF){
                throw new CompCodigoException(source,"REGRA INCOMPLETA",token);
            }
           
            if (token.kind==ParserConstants.PARENTESES_CLOSE){
                break;
            }
            
            // Only string literals and commas may appear between the parentheses, so expressions
            // or unquoted names are rejected.
            if ((token.kind!=ParserConstants.STRING_LITERAL) && (token.kind!=ParserConstants.OPERATOR_COMMA)){
                throw new CompCodigoException(source,"TAG \""+token.image+"\" INACEITÁVEL ",token);
            }
            
            if (token.kind==ParserConstants.OPERATOR_COMMA){
                parametros=parametros+", ";
                continue;
            }
            
            String nomeFase=token.image.substring(1);
            nomeFase=UtilString.left(nomeFase, -1);
            
            int faseId=getFaseId(source.getCfopId(),nomeFase);
            if (faseId==0){
                throw new CompCodigoException(source,"NOME DE FASE \" "+token.image+" \" NÃO RECONHECIDA ",token);
            }
            
            parametros=parametros+faseId;
            
        }
        
        // Exec sources test @CFOPsFaseID, other sources @ProcCFOPsFaseID; the old flag selects the
        // matching ...OldID variable.
        if (source instanceof CompGetSetExec.Exec){
            if (old){
                return " @CFOPsFaseOldID IN("+parametros+") ";
            }
            return " @CFOPsFaseID IN("+parametros+") ";
        }
        
        if (old){
            return " @ProcCFOPsFaseOldID IN("+parametros+") ";
        }
        return " @ProcCFOPsFaseID IN("+parametros+") ";
        
    }

    /**
     * IsMember('group') becomes an IS_MEMBER test on the name SysConexao.getGrupoGR returns for
     * the group id; an unknown group is a compile error.
     */
    private String valorSubstitutoIsMember(ISource source, TokenManager tokenManager) throws CompCodigoException {
        
        Token token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
        }
        
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.STRING_LITERAL){
            throw new CompCodigoException(source,"NOME DE GRUPO ERA ESPERADO",token);
        }
        
        String nomeGrupo = token.image.substring(1);
        nomeGrupo=UtilString.left(nomeGrupo, -1);
        Integer grupoId=getGrupoId(nomeGrupo);
        // getGrupoId returns 0 for unknown names, so the 0 check is what rejects them.
        if ((grupoId==null) || (grupoId==0)){
            throw new CompCodigoException(source,"NOME DE GRUPO \" "+token.image+" \" NÃO RECONHECIDO ",token);
        }
        
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_CLOSE){
            throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
        }
        
        return " IS_MEMBER('"+SysConexao.getGrupoGR(grupoId)+"')=1 ";
        
    }

    /**
     * IsMemberAll('a','b',...) joins one IS_MEMBER test per group with AND inside parentheses, so
     * all groups must match; commas become the AND separators.
     */
    private String valorSubstitutoIsMemberAll(ISource source, TokenManager tokenManager) throws CompCodigoException {
        
        String valorSubstituto="";
        
        Token token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
        }
        
        while(true){
            
            token = tokenManager.getNextToken();
            if (token.kind==ParserConstants.EOF){
                throw new CompCodigoException(source,"REGRA INCOMPLETA",token);
            }
           
            if (token.kind==ParserConstants.PARENTESES_CLOSE){
                break;
            }
            
            if ((token.kind!=ParserConstants.STRING_LITERAL) && (token.kind!=ParserConstants.OPERATOR_COMMA)){
                throw new CompCodigoException(source,"TAG \""+token.image+"\" INACEITÁVEL ",token);
            }
            
            if (token.kind==ParserConstants.OPERATOR_COMMA){
                valorSubstituto=valorSubstituto+" AND ";
                continue;
            }
            
            String nomeGrupo = token.image.substring(1);
            nomeGrupo=UtilString.left(nomeGrupo, -1);
            Integer grupoId=getGrupoId(nomeGrupo);
            if (grupoId==null){
                throw new CompCodigoException(source,"NOME DE GRUPO \" "+token.image+" \" NÃO RECONHECIDO ",token);
            }
            valorSubstituto=valorSubstituto+"IS_MEMBER('"+SysConexao.getGrupoGR(grupoId)+"')=1";
            
        }
        
        return " ("+valorSubstituto+") ";
        
    }

    /**
     * IsMemberAny works like IsMemberAll but joins the IS_MEMBER tests with OR, so one matching
     * group is enough.
     */
    private String valorSubstitutoIsMemberAny(ISource source, TokenManager tokenManager) throws CompCodigoException {
        
        String valorSubstituto="";
        
        Token token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
        }
        
        while(true){
            
            token = tokenManager.getNextToken();
            if (token.kind==ParserConstants.EOF){
                throw new CompCodigoException(source,"REGRA INCOMPLETA",token);
            }
           
            if (token.kind==ParserConstants.PARENTESES_CLOSE){
                break;
            }
            
            if ((token.kind!=ParserConstants.STRING_LITERAL) && (token.kind!=ParserConstants.OPERATOR_COMMA)){
                throw new CompCodigoException(source,"TAG \""+token.image+"\" INACEITÁVEL ",token);
            }
            
            if (token.kind==ParserConstants.OPERATOR_COMMA){
                valorSubstituto=valorSubstituto+" OR ";
                continue;
            }
            
            String nomeGrupo = token.image.substring(1);
            nomeGrupo=UtilString.left(nomeGrupo, -1);
            Integer grupoId=getGrupoId(nomeGrupo);
            if (grupoId==null){
                throw new CompCodigoException(source,"NOME DE GRUPO \" "+token.image+" \" NÃO RECONHECIDO ",token);
            }
            valorSubstituto=valorSubstituto+"IS_MEMBER('"+SysConexao.getGrupoGR(grupoId)+"')=1";
            
        }
        
        return " ("+valorSubstituto+") ";
        
    }

    /**
     * MAXIMO(expression[, table]) computes MAX over the related table's rows for the current
     * record into a DECIMAL(30,7) variable, in preExecucao. It parses its argument twice to learn
     * the table, in the same way as CONCAT. It is allowed only in non-execution field rules, and
     * the table defaults to ProcessosItems.
     */
    private String valorSubstitutoMaximo(ISource source,TokenManager tokenManager,StringBuffer preExecucao) throws CompCodigoException{
        
        Token token = tokenManager.getCurToken();
        
        if ((source==null) || !(source instanceof SysCampoCompilador) || (((SysCampoCompilador)source).isExecucao())){
            throw new CompCodigoException(source,"A FUNÇAO MAXIMO SÓ PODE SER USADA EM CAMPOS NÃO EXECUÇÃO",token);
        }
        SysCampoCompilador sysCampo = (SysCampoCompilador)source;

        String nomeVariavel="@MAX"+UtilString.right("00000"+varIndex, 5);
        Declaracao declaracao=getDeclaracao(nomeVariavel);
        if (declaracao.nova){
            declaracao.setTipo("DECIMAL",30,7);
            varIndex++;
        }

        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
        }

        boolean oldValorEndsWithSpace=false;
        Token tokenSav = token;
        String nomeTabela=null;
        SysTabelaCompilador sysTabela=null;
        String expressao=null;

        // a primeira passagem só descobre a tabela; a segunda monta a expressão com os campos dela
        while(true){

            if (nomeTabela!=null){
                sysTabela = getSysTabelaCompilador(source.getCfopId(),nomeTabela);
                if (sysTabela==null){
                    throw new CompCodigoException(source,"TABELA \""+nomeTabela+"\" NÃO ENCONTRADA",token);
                }
            }

            expressao="";
            tokenManager.setCurToken(tokenSav);

            int npar=1;

            while(true){

                token = tokenManager.getNextToken();
                if (token.kind==ParserConstants.EOF){
                    throw new CompCodigoException(source,"REGRA INCOMPLETA",token);
                }

                if (token.kind==ParserConstants.PARENTESES_OPEN){
                    npar++;
                }
                if (token.kind==ParserConstants.PARENTESES_CLOSE){
                    npar--;
                }
                if ((token.kind==ParserConstants.OPERATOR_COMMA && npar==1) || npar==0){
                    break;
                }

                String valor=null;

                if (sysTabela!=null){

                    SysCampoCompilador sysCampoI=getSysCampoCompilador(source.getCfopId(),token.image);

                    // A token that resolves to no field gives null, which the set does not
                    // contain, so it falls through to normal translation below.
                    if (getSysCampoCompiladors(sysTabela).contains(sysCampoI)){
                         valor=" "+token.image+" ";
                    }
                    
                }
                
                if (valor==null){
                    valor=valorSubstituto(source,tokenManager,preExecucao);
                }
                
                if (oldValorEndsWithSpace && valor.startsWith(" ")){
                    expressao=expressao+" ";
                }
                expressao=expressao+valor.trim();
                oldValorEndsWithSpace=valor.endsWith(" ");

            }

            nomeTabela="ProcessosItems";
            if (token.kind==ParserConstants.OPERATOR_COMMA){
                token = tokenManager.getNextToken();
                if (token.kind!=ParserConstants.IDENTIFIER){
                    throw new CompCodigoException(source,"ERA ESPERADO UM IDENTIFICADOR NOME DE TABELA",token);
                }
                nomeTabela = token.image;
                token = tokenManager.getNextToken();
            }
            
            if (sysTabela==null){
                continue;
            }

            if (token.kind!=ParserConstants.PARENTESES_CLOSE){
                throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
            }

            SysCampoCompilador sysCampoI=sysTabela.getSysCampoLigacao();
            // The variable is set to 0 before the aggregate assignment, so it never keeps a value
            // from earlier generated code.
            preExecucao.append("SET "+nomeVariavel+"=0 \n");

            preExecucao.append("SELECT "+nomeVariavel+"=MAX("+expressao.trim()+") \n");
            preExecucao.append("  FROM "+sysTabela.getNomeCompostoClc()+" WITH(NOLOCK) \n");
            // Rows belong to the current record when the table's link field equals @<singular
            // name>_ID of the rule's own table.
            preExecucao.append("  WHERE "+sysCampoI.getNome()+"=@"+sysCampo.getSysTabela().getNomeSingular()+"_ID \n");

            return " "+nomeVariavel+" ";

        }
        
    }

    /**
     * Mensagem(expression[, 0|1]) becomes a block that raises the translated message. Without a
     * following "(" the word is kept as plain text. It is allowed in execution field rules and in
     * Exec sources.
     */
    private String valorSubstitutoMensagem(ISource source, TokenManager tokenManager,StringBuffer preExecucao) throws CompCodigoException {
        
        Token curToken=tokenManager.getCurToken();
        Token token = tokenManager.getNextToken();
        
        // The cursor is restored so that the caller's next read sees the token after Mensagem.
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            tokenManager.setCurToken(curToken);
            return " Mensagem ";
        }
        
        if (source==null){
            throw new CompCodigoException(source,"A FUNÇÃO MENSAGEM() SÓ PODE SER USADA COM A FONTE DE CÓDIGO DEFINIDA",curToken);
        }
        
        if (!(source instanceof SysCampoCompilador) && !(source instanceof CompGetSetExec.Exec)){
            throw new CompCodigoException(source,"A FUNÇÃO MENSAGEM() SÓ PODE SER USADA EM CAMPOS DE EXECUÇÃO OU EXECANTES / EXECDEPOIS",curToken);
        }
        
        if ((source instanceof SysCampoCompilador) && !((SysCampoCompilador)source).isExecucao()){
            throw new CompCodigoException(source,"A FUNÇÃO MENSAGEM() SÓ PODE SER USADA EM CAMPOS DE EXECUÇÃO",curToken);
        }
        
        int npar=1;             
        boolean oldValorEndsWithSpace=false;
        String expressao="";
        
        while(true){
            
            token = tokenManager.getNextToken();
            if (token.kind==ParserConstants.EOF){
                throw new CompCodigoException(source,"REGRA INCOMPLETA",token);
            }

           if (token.kind==ParserConstants.PARENTESES_OPEN) { 
            npar++;
           }
           if (token.kind==ParserConstants.PARENTESES_CLOSE) { 
             npar--;
           }
          // The message expression ends at a comma at depth 1 or at Mensagem's own closing
          // parenthesis.
          if ((token.kind==ParserConstants.OPERATOR_COMMA && npar==1) || npar==0){
                break;
           }
           if (token.kind==ParserConstants.EOF){
               throw new CompCodigoException(source,"FIM DE CÓDIGO INESPERADO",token);
           }
           String valor=valorSubstituto(source,tokenManager,preExecucao);
           if (oldValorEndsWithSpace && valor.startsWith(" ")){
               expressao=expressao+" ";
           }
           expressao=expressao+valor.trim();
           oldValorEndsWithSpace=valor.endsWith(" ");
           
        }
        
        String cancelar = "";

        // The optional second argument must be the integer literal 0 or 1.
        if (token.kind==ParserConstants.OPERATOR_COMMA){
            token = tokenManager.getNextToken();
            if (token.kind!=ParserConstants.INTEGER){
                throw new CompCodigoException(source,"ERA ESPERADO UM NÚMERO",token);
            }
            cancelar = token.image;
            if (!cancelar.equals("0") && !cancelar.equals("1")){
                throw new CompCodigoException(source,"AS OPÇÕES SÃO 0 OU 1 ",token);
            }
            token = tokenManager.getNextToken();
        }
        
        if (token.kind!=ParserConstants.PARENTESES_CLOSE){
            throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
        }
        
        
        // The expanded block starts with a blank so that it joins as a separate word after the
        // previous fragment.
        StringBuffer regraExpandida = new StringBuffer(" ");
        
        // With 0 the message is raised as error 60002 and the block ends without further action.
        if (cancelar.equals("0")) {
            regraExpandida.append("BEGIN -- Interpretação da Mensagem \n");
            regraExpandida.append("SET @XZW="+expressao+" \n");
            regraExpandida.append("RAISERROR(60002,11,1,@XZW) \n");
            regraExpandida.append("END ");
        } else if ((cancelar.equals("1")) && (source instanceof SysCampoCompilador)) {
            regraExpandida.append("BEGIN -- Interpretação da Mensagem \n");
            regraExpandida.append("SET @XZW="+expressao+" \n");
            regraExpandida.append("RAISERROR(60001,11,1,@XZW) \n");
            regraExpandida.append("IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END ");
        } else if ((cancelar.equals("1")) && (source instanceof CompGetSetExec.Exec)) {
            regraExpandida.append("BEGIN -- Interpretação da Mensagem \n");
            regraExpandida.append("SET @XZW="+expressao+" \n");
            regraExpandida.append("RAISERROR(60001,11,1,@XZW) \n");
            regraExpandida.append("RETURN -1 END ");
        }
        
        return regraExpandida.toString();

    }

    private String valorSubstitutoExecScript(ISource source, TokenManager tokenManager,StringBuffer preExecucao) throws CompCodigoException {
        
        Token curToken=tokenManager.getCurToken();
        Token token = tokenManager.getNextToken();
        
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            tokenManager.setCurToken(curToken);
            return " ExecScript ";
        }
        
        if (source==null){
            throw new CompCodigoException(source,"A FUNÇÃO ExecScript() SÓ PODE SER USADA COM A FONTE DE CÓDIGO DEFINIDA",curToken);
        }
        
        if (!(source instanceof SysCampoCompilador) && !(source instanceof CompGetSetExec.Exec)){
            throw new CompCodigoException(source,"A FUNÇÃO ExecScript() SÓ PODE SER USADA EM CAMPOS DE EXECUÇÃO OU EXECANTES / EXECDEPOIS",curToken);
        }
        
        if ((source instanceof SysCampoCompilador) && !((SysCampoCompilador)source).isExecucao()){
            throw new CompCodigoException(source,"A FUNÇÃO ExecScript() SÓ PODE SER USADA EM CAMPOS DE EXECUÇÃO",curToken);
        }
        
        int npar=1;             
        boolean oldValorEndsWithSpace=false;
        String expressao="";
        
        while(true){
            
            token = tokenManager.getNextToken();
            if (token.kind==ParserConstants.EOF){
                throw new CompCodigoException(source,"REGRA INCOMPLETA",token);
            }

           if (token.kind==ParserConstants.PARENTESES_OPEN) { 
            npar++;
           }
           if (token.kind==ParserConstants.PARENTESES_CLOSE) { 
             npar--;
           }
           if (npar==0){
                break;
           }
           if (token.kind==ParserConstants.EOF){
               throw new CompCodigoException(source,"FIM DE CÓDIGO INESPERADO",token);
           }
           String valor=valorSubstituto(source,tokenManager,preExecucao);
           if (oldValorEndsWithSpace && valor.startsWith(" ")){
               expressao=expressao+" ";
           }
           expressao=expressao+valor.trim();
           oldValorEndsWithSpace=valor.endsWith(" ");
           
        }
        
        if (token.kind!=ParserConstants.PARENTESES_CLOSE){
            throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
        }
        
        StringBuffer regraExpandida = new StringBuffer(" ");
        
        regraExpandida.append("BEGIN -- Interpretação de ExecScript \n");
        regraExpandida.append("SET @XZW="+expressao+" \n");
        // Unlike Mensagem, this block neither rolls back nor returns.
        regraExpandida.append("RAISERROR(60000,-1,1,@XZW) \n");
        regraExpandida.append("END ");
        
        return regraExpandida.toString();

    }

    /**
     * MINIMO works like MAXIMO but takes MIN over the related table's rows into its own
     * DECIMAL(30,7) variable.
     */
    private String valorSubstitutoMinimo(ISource source,TokenManager tokenManager,StringBuffer preExecucao) throws CompCodigoException{
        
        Token token = tokenManager.getCurToken();
        
        if ((source==null) || !(source instanceof SysCampoCompilador) || (((SysCampoCompilador)source).isExecucao())){
            throw new CompCodigoException(source,"A FUNÇAO MINIMO SÓ PODE SER USADA EM CAMPOS NÃO EXECUÇÃO",token);
        }
        SysCampoCompilador sysCampo = (SysCampoCompilador)source;

        String nomeVariavel="@MIN"+UtilString.right("00000"+varIndex, 5);
        Declaracao declaracao=getDeclaracao(nomeVariavel);
        if (declaracao.nova){
            declaracao.setTipo("DECIMAL",30,7);
            varIndex++;
        }

        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
        }

        boolean oldValorEndsWithSpace=false;
        Token tokenSav = token;
        String nomeTabela=null;
        SysTabelaCompilador sysTabela=null;
        String expressao=null;

        // a primeira passagem só descobre a tabela; a segunda monta a expressão com os campos dela
        while(true){

            if (nomeTabela!=null){
                sysTabela = getSysTabelaCompilador(source.getCfopId(),nomeTabela);
                if (sysTabela==null){
                    throw new CompCodigoException(source,"TABELA \""+nomeTabela+"\" NÃO ENCONTRADA",token);
                }
            }

            expressao="";
            tokenManager.setCurToken(tokenSav);

            int npar=1;

            while(true){

                token = tokenManager.getNextToken();
                if (token.kind==ParserConstants.EOF){
                    throw new CompCodigoException(source,"REGRA INCOMPLETA",token);
                }

                if (token.kind==ParserConstants.PARENTESES_OPEN){
                    npar++;
                }
                if (token.kind==ParserConstants.PARENTESES_CLOSE){
                    npar--;
                }
                if ((token.kind==ParserConstants.OPERATOR_COMMA && npar==1) || npar==0){
                    break;
                }

                String valor=null;

                if (sysTabela!=null){

                    SysCampoCompilador sysCampoI=getSysCampoCompilador(source.getCfopId(),token.image);

                    if (getSysCampoCompiladors(sysTabela).contains(sysCampoI)){
                         valor=" "+token.image+" ";
                    }
                    
                }
                
                if (valor==null){
                    valor=valorSubstituto(source,tokenManager,preExecucao);
                }
                
                if (oldValorEndsWithSpace && valor.startsWith(" ")){
                    expressao=expressao+" ";
                }
                expressao=expressao+valor.trim();
                oldValorEndsWithSpace=valor.endsWith(" ");

            }

            nomeTabela="ProcessosItems";
            if (token.kind==ParserConstants.OPERATOR_COMMA){
                token = tokenManager.getNextToken();
                if (token.kind!=ParserConstants.IDENTIFIER){
                    throw new CompCodigoException(source,"ERA ESPERADO UM IDENTIFICADOR NOME DE TABELA",token);
                }
                nomeTabela = token.image;
                token = tokenManager.getNextToken();
            }
            
            if (sysTabela==null){
                continue;
            }

            if (token.kind!=ParserConstants.PARENTESES_CLOSE){
                throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
            }

            SysCampoCompilador sysCampoI=sysTabela.getSysCampoLigacao();

            preExecucao.append("SET "+nomeVariavel+"=0 \n");

            preExecucao.append("SELECT "+nomeVariavel+"=MIN("+expressao.trim()+") \n");
            preExecucao.append("  FROM "+sysTabela.getNomeCompostoClc()+" WITH(NOLOCK) \n");
            preExecucao.append("  WHERE "+sysCampoI.getNome()+"=@"+sysCampo.getSysTabela().getNomeSingular()+"_ID \n");

            return " "+nomeVariavel+" ";

        }
        
    }

    private String valorSubstitutoModifId(ISource source, TokenManager tokenManager) throws CompCodigoException {
        
        TreeSet<SysCampoCompilador> sysCampos=new TreeSet<>();
        
        Token token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
        }
        
        // Any name, literal or comma marks the call as having arguments, which is what separates
        // ModifId() from ModifId(x).
        boolean tipoComposto=false;
        while(true){
            
            token = tokenManager.getNextToken();
            if (token.kind==ParserConstants.EOF){
                throw new CompCodigoException(source,"REGRA INCOMPLETA",token);
            }
           
            if (token.kind==ParserConstants.PARENTESES_CLOSE){
                break;
            }
            
            if (token.kind==ParserConstants.IDENTIFIER){
                tipoComposto=true;
                SysCampoCompilador sysCampoI=getSysCampoCompilador(source.getCfopId(),token.image);
                if (sysCampoI==null){
                    throw new CompCodigoException(source,"O CAMPO \""+token.image.toLowerCase()+"\" NÃO PODE SER ENCONTRADO ",token);
                }
                sysCampos.add(sysCampoI);
                continue;
            }
            
            if (token.kind==ParserConstants.STRING_LITERAL){
                tipoComposto=true;
                String nomeCampo=token.image.substring(1);
                nomeCampo=UtilString.left(nomeCampo, -1);
                SysCampoCompilador sysCampoI=getSysCampoCompilador(source.getCfopId(),nomeCampo);
                if (sysCampoI==null){
                    throw new CompCodigoException(source,"O CAMPO \""+nomeCampo+"\" NÃO PODE SER ENCONTRADO ",token);
                }
                sysCampos.add(sysCampoI);
                continue;
            }
            
            if (token.kind==ParserConstants.OPERATOR_COMMA){
                tipoComposto=true;
                continue;
            }
            
            throw new CompCodigoException(source,"TAG \""+token.image+"\" INACEITÁVEL ",token);
            
        }
        
        // Empty parentheses: the bare @CampoID is returned for the caller to compare as it likes.
        if (!tipoComposto){
            return " @CampoID ";
        }
        
        String comandos="";
        
        String comando = "";
        int iTabela=0,iCampo=0;
        
        SysTabelaCompilador sysTabelaI = null;
        
        // A new group starts whenever a field's table differs from the previous field's. With
        // fields 10 and 11 of a root table followed by 20 of a child table, the result is
        // "(@CampoID IN(10, 11) OR (ISNULL(<child ID var>,0)<>0 AND @CampoID IN(20)))".
        for (SysCampoCompilador sysCampoI:sysCampos){
            
            SysTabelaCompilador sysTabelaCampo = (SysTabelaCompilador)sysCampoI.getSysTabela();
            
            // Tables are compared by reference, which works because carregaInfoCampos gives all
            // fields of one table the same SysTabelaCompilador.
            if (sysTabelaCampo!=sysTabelaI){
                
                // Closing the previous group: its IN list gets ")", and a non-root group is
                // wrapped in parentheses so that its AND binds before the OR that joins the
                // groups.
                if (iCampo>0){
                    comando=comando+")";
                    if (sysTabelaI.isRaizProcesso()){
                        comandos=comandos+comando;
                    } else {
                        comandos=comandos+"("+comando+")";
                    }
                    iCampo=0;
                    comando="";
                }
                
                if (iTabela>0){
                    comandos=comandos+" OR ";
                }
                
                sysTabelaI=sysTabelaCampo;
                
                // Non-root tables add a guard so that the test applies only when that table's ID
                // variable holds a non-zero value.
                if (!sysTabelaI.isRaizProcesso()){
                    comando=comando+"ISNULL("+sysTabelaI.getNomeVariavelID()+",0)<>0 AND ";
                }
                
                comando=comando+"@CampoID IN(";
                
                iTabela++;
                
            }
            
            if (iCampo>0){
                comando=comando+", ";
            }
            comando=comando+sysCampoI.getCampoId();
            
            iCampo++;
            
        }
        
        // The last group is closed after the loop, since no table change follows it.
        comando=comando+")";
        
        if (sysTabelaI.isRaizProcesso()) {
            comandos=comandos+comando;
        }else{
            comandos=comandos+"("+comando+")";
        }
        
        // With more than one table the whole OR chain gets outer parentheses, so it combines as
        // one operand with surrounding AND or NOT.
        if (iTabela>1){
            comandos="("+comandos+")";
        }
                
        return " "+comandos;
        
    }

    /**
     * SaveCalcs() is allowed only in execution field rules of non-process tables. It emits an
     * UPDATE that writes back the variables declared so far for the table's fields, guarded by the
     * table's marker variable.
     */
    private String valorSubstitutoSaveCalcs(ISource source, TokenManager tokenManager) throws CompCodigoException {
        Token token = tokenManager.getCurToken();
        if ((source==null) || !(source instanceof SysCampoCompilador)){
            throw new CompCodigoException(source,"A FUNÇAO SaveCalcs() SÓ PODE SER USADA EM REGRAS DE CAMPO",token);
        }
        SysCampoCompilador sysCampo = (SysCampoCompilador)source;        
        if (!sysCampo.isExecucao()){
            throw new CompCodigoException(source,"A FUNÇAO SaveCalcs() SÓ PODE SER USADA EM CAMPOS EXECUÇÃO",token);
        }
        SysTabelaCompilador sysTabela=(SysTabelaCompilador)sysCampo.getSysTabela();
        if (sysTabela.isTabelaProcesso()){
            throw new CompCodigoException(source,"A FUNÇAO SaveCalcs() AINDA NÂO PODE SER USADA EM CAMPOS DE PROCESSO",token);
        }
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            throw new CompCodigoException(source,"ESPERADO ABERTURA DE PARENTESES",token);
        }
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_CLOSE){
            throw new CompCodigoException(source,"ESPERADO FECHAMENTO DE PARENTESES",token);
        }
        // A field is written back only if it is not itself an execution field, not the primary
        // key, not of a long type, and has a variable already declared under its variable name.
        Set<SysCampoCompilador> sysCampos=sysTabela.getSysCampoCompiladors();
        String lista="";
        int compCnt=0;
        for (SysCampoCompilador sysCampoI:sysCampos){
            if (sysCampoI.isExecucao()){
                continue;
            }
            if (sysCampoI.isPriKey()){
                continue;
            }
            if (sysCampoI.isTipoLongo()){
                continue;
            }
            // The check relies on the declarations made while translating earlier rules, so the
            // result depends on what was translated since the last clearDeclaracaos.
            if (!declaracaoByName.containsKey(sysCampoI.getNomeVariavel().toLowerCase())){
                continue;
            }
            if (compCnt>0){
                lista=lista+", ";
            }
            lista=lista+sysCampoI.getNome()+"="+sysCampoI.getNomeVariavel();
            compCnt++;
        }
        // With nothing to save, a SQL comment is returned instead of an empty UPDATE.
        if (compCnt==0){
            return "  --SaveCalcs() desnecessário";
        }
        StringBuffer codigo = new StringBuffer();
        // The UPDATE runs only when the marker variable equals 1 and targets the row whose primary
        // key equals the table's ID variable.
        codigo.append("  IF @"+sysTabela.getNomeCampoMarcador()+"=1 \n");
        codigo.append("    UPDATE "+sysTabela.getNomeComposto()+" WITH(ROWLOCK) \n");
        codigo.append("        SET "+lista+" \n");
        codigo.append("      WHERE "+sysTabela.getNomePriKey()+"="+sysTabela.getNomeVariavel());
        return codigo.toString();
    }
         
    /**
     * SOMA(expression[, table]) sums the expression over the related table's rows for the current
     * record into a DECIMAL(30,7) variable in preExecucao. It uses the same two-pass parse as
     * CONCAT, MAXIMO and MINIMO, defaults the table to ProcessosItems, and is allowed only in
     * non-execution field rules.
     */
    private String valorSubstitutoSoma(ISource source,TokenManager tokenManager,StringBuffer preExecucao) throws CompCodigoException{
        
        Token token = tokenManager.getCurToken();
        
        if ((source==null) || !(source instanceof SysCampoCompilador) || (((SysCampoCompilador)source).isExecucao())){
            throw new CompCodigoException(source,"A FUNÇAO SOMA SÓ PODE SER USADA EM CAMPOS NÃO EXECUÇÃO",token);
        }
        SysCampoCompilador sysCampo = (SysCampoCompilador)source;
        
        String nomeVariavel="@SOMA"+UtilString.right("00000"+varIndex, 5);
        Declaracao declaracao=getDeclaracao(nomeVariavel);
        if (declaracao.nova){
            declaracao.setTipo("DECIMAL",30,7);
            varIndex++;
        }
        
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
        }
        
        boolean oldValorEndsWithSpace=false;
        Token tokenSav = token;
        String nomeTabela=null;
        SysTabelaCompilador sysTabela=null;
        String expressao=null;
        
        // a primeira passagem só descobre a tabela; a segunda monta a expressão com os campos dela
        while(true){
            
            if (nomeTabela!=null){
                sysTabela = getSysTabelaCompilador(source.getCfopId(),nomeTabela);
                if (sysTabela==null){
                    throw new CompCodigoException(source,"TABELA \""+nomeTabela+"\" NÃO ENCONTRADA",token);
                }
            }
            
            expressao="";
            tokenManager.setCurToken(tokenSav);
            
            int npar=1;
            
            while(true){
                
                token = tokenManager.getNextToken();
                if (token.kind==ParserConstants.EOF){
                    throw new CompCodigoException(source,"REGRA INCOMPLETA",token);
                }

                if (token.kind==ParserConstants.PARENTESES_OPEN){
                    npar++;
                }
                if (token.kind==ParserConstants.PARENTESES_CLOSE){
                    npar--;
                }
                if ((token.kind==ParserConstants.OPERATOR_COMMA && npar==1) || npar==0){
                    break;
                }
                
                String valor=null;
                
                if (sysTabela!=null){
                    
                    SysCampoCompilador sysCampoI=getSysCampoCompilador(source.getCfopId(),token.image);
                    
                    // Names that resolve to no field, such as SQL functions or literals, are
                    // translated through valorSubstituto rather than kept as columns.
                    if ((sysCampoI!=null) && getSysCampoCompiladors(sysTabela).contains(sysCampoI)){
                         valor=" "+token.image+" ";
                    }
                    
                }
                if (valor==null){
                    valor=valorSubstituto(source,tokenManager,preExecucao);
                }
                
                if (oldValorEndsWithSpace && valor.startsWith(" ")){
                    expressao=expressao+" ";
                }
                expressao=expressao+valor.trim();
                oldValorEndsWithSpace=valor.endsWith(" ");
                
            }
            
            nomeTabela="ProcessosItems";
            if (token.kind==ParserConstants.OPERATOR_COMMA){
                token = tokenManager.getNextToken();
                if (token.kind!=ParserConstants.IDENTIFIER){
                    throw new CompCodigoException(source,"ERA ESPERADO UM IDENTIFICADOR NOME DE TABELA",token);
                }
                nomeTabela = token.image;
                token = tokenManager.getNextToken();
            }
            
            if (sysTabela==null){
                continue;
            }
            
            if (token.kind!=ParserConstants.PARENTESES_CLOSE){
                throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
            }
            
            SysCampoCompilador sysCampoI=sysTabela.getSysCampoLigacao();
            
            preExecucao.append("SET "+nomeVariavel+"=0 \n");
            
            // The generated statement has the form SELECT @SOMAnnnnn=SUM(expression) FROM
            // <composite name> WITH(NOLOCK) WHERE <link field>=@<singular>_ID, and the returned
            // variable stands for the sum in the translated rule.
            preExecucao.append("SELECT "+nomeVariavel+"=SUM("+expressao.trim()+") \n");
            preExecucao.append("  FROM "+sysTabela.getNomeCompostoClc()+" WITH(NOLOCK) \n");
            preExecucao.append("  WHERE "+sysCampoI.getNome()+"=@"+sysCampo.getSysTabela().getNomeSingular()+"_ID \n");
            
            return " "+nomeVariavel+" ";
            
        }
        
    }

    private String valorSubstitutoProcessoId(ISource source, TokenManager tokenManager) throws CompCodigoException {
        
        if (!(source instanceof CompGetSetExec.Exec)){
            return null;
        }
        
        Token curToken = tokenManager.getCurToken();
        String nomeFuncao=curToken.image;
        if (!nomeFuncao.equalsIgnoreCase("ProcessoId")){
            tokenManager.setCurToken(curToken);
            return null;
        }
        
        Token token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            tokenManager.setCurToken(curToken);
            return null;
        }
        
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_CLOSE){
            throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
        }
        
        return " @ProcessoID ";
        
    }

    private String valorSubstitutoTabelaId(ISource source, TokenManager tokenManager) throws CompCodigoException {
        
        String valor=null;
        
        Token curToken=tokenManager.getCurToken();
        String nomeFuncao=curToken.image;
        
        Token token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_OPEN){
            tokenManager.setCurToken(curToken);
            return null;
        }
        
        if (sysTabelasByCfopId==null){
            tokenManager.setCurToken(curToken);
            return null;
        }
        
        int cfopId=source.getCfopId();
        // The first table whose singular name plus "id" matches wins; when none matches, the
        // cursor is restored and null is returned.
        for (SysTabelaCompilador sysTabela:sysTabelasByCfopId.get(cfopId)){
            String nomeTabel=sysTabela.getNomeSingular();
            if (nomeFuncao.equalsIgnoreCase(nomeTabel+"id")){
                valor=" @"+sysTabela.getNomeSingular()+"_ID ";
                break;
            }
        }
        
        if (valor==null){
            tokenManager.setCurToken(curToken);
            return null;
        }
        
        token = tokenManager.getNextToken();
        if (token.kind!=ParserConstants.PARENTESES_CLOSE){
            throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
        }
        
        return valor;
        
    }
    
    /**
     * Direct lookup by id in the tables loaded by the last carregaInfoCampos call.
     */
    public SysTabelaCompilador getSysTabelaCompilador(int sysTabelaId){
        return sysTabelaByCode.get(sysTabelaId);
    }
    
    /**
     * Finds a table of the cfop by its name, ignoring case; a name not among them gives null.
     */
    public SysTabelaCompilador getSysTabelaCompilador(int cfopId,String nomeTabela){
        Set<SysTabelaCompilador> sysTabelas = sysTabelasByCfopId.get(cfopId);
        for (SysTabelaCompilador sysTabela : sysTabelas){
            if (sysTabela.getSysTabelaNome().equalsIgnoreCase(nomeTabela)){
                return sysTabela;
            }
        }
        return null;
    }
    
    /**
     * Returns the live set from the cache, so changes made by a caller affect later lookups.
     */
    public TreeSet<SysTabelaCompilador> getSysTabelaCompiladors(int cfopId){
        return sysTabelasByCfopId.get(cfopId);
    }
    
    /**
     * The key set is a live view of sysTabelasByCfopId and changes when the tables are reloaded.
     */
    public Set<Integer> getCfops(){
        return sysTabelasByCfopId.keySet();
    }

    /**
     * Phases are loaded only when the map is empty; afterwards an unknown id returns null without
     * reloading.
     */
    public String getFaseNome(int faseId){
        if (faseNomeByCodigo.isEmpty()){
            carregaInfoFases();
        }
        return faseNomeByCodigo.get(faseId);
    }
    
    /**
     * A cfop missing from the name map triggers a full reload of all phases before the lookup. A
     * cfop still missing afterwards, or an unknown name, yields 0, which the callers treat as "not
     * found".
     */
    public int getFaseId(int cfopId,String faseNome){
        if (!faseIdByNameByCfopId.containsKey(cfopId)){
            carregaInfoFases();
        }
        TreeMap<String,Integer> faseIdByName=faseIdByNameByCfopId.get(cfopId);
        if (faseIdByName==null){
            return 0;
        }
        Integer faseId=faseIdByName.get(faseNome.toLowerCase());
        if (faseId==null){
            return 0;
        }
        return faseId;
    }
    
    /**
     * Every name not yet known reloads all groups, so repeated lookups of a name that does not
     * exist query the database each time. The result is 0 when the name is still unknown.
     */
    public int getGrupoId(String grupoNome){
        if (!grupoIdByName.containsKey(grupoNome.toLowerCase())){
            carregaInfoGrupos();
        }
        Integer grupoId=grupoIdByName.get(grupoNome.toLowerCase());
        if (grupoId==null){
            return 0;
        }
        return grupoId;
    }
    
    /**
     * Clears the collected variables, but not varIndex, so generated names keep counting upward.
     */
    public void clearDeclaracaos(){
        if (declaracaoByName!=null){
            declaracaoByName.clear();
        }
    }
    
    /**
     * Returns the existing declaration for the name in any case, or creates one under the name as
     * given. The put runs in both cases, so the entry is always stored under the lowercase key.
     * Callers then decide by its nova flag whether to set a type.
     */
    public Declaracao getDeclaracao(String nomeVariavel){
        Declaracao declaracao=declaracaoByName.get(nomeVariavel.toLowerCase());
        if (declaracao==null){
            declaracao=new Declaracao(nomeVariavel);
        }
        declaracaoByName.put(nomeVariavel.toLowerCase(),declaracao);
        return declaracao;
    }
    
    /**
     * A live view in declaracaoByName's key order, which is the lowercase names sorted
     * alphabetically.
     */
    public Collection<Declaracao> getDeclaracaos(){
        return declaracaoByName.values();
    }

    /**
     * Shared parser, created on first use; the token-manager helpers re-initialize it with new
     * input instead of creating another.
     */
    private Parser parser;
    
    /**
     * Starts on an empty reader because real input is supplied later through ReInit; the
     * connection is set once, when the parser is created.
     */
    public Parser getParser(){
        if (parser==null){
            CharArrayReader cr=new CharArrayReader("".toCharArray());
            parser = new Parser(cr);
            parser.setConexao(getSysConexao());
        }
        return parser;
    }
    
    public Node rootNode(){
        Parser parser=getParser();
        return parser.rootNode();
    }
    
    /**
     * Points the shared parser at new rule text, replacing whatever it was reading before.
     */
    public void reinitParser(char[] expressaoSql){
        CharArrayReader cr=new CharArrayReader(expressaoSql);
        getParser().ReInit(cr);
    }
    
    /**
     * Re-initializes the shared parser on the given text and wraps its token source, so a token
     * manager obtained earlier from the same parser now reads the new text too.
     */
    public TokenManager getTokenManager(char[] expressaoSql){
        Parser parser=getParser();
        CharArrayReader cr=new CharArrayReader(expressaoSql);
        return getTokenManager(parser,cr);
    }
    
    public TokenManager getTokenManager(Parser parser,char[] expressaoSql){
        CharArrayReader cr=new CharArrayReader(expressaoSql);
        return getTokenManager(parser,cr);
    }
    
    /**
     * With a null parser a new one is built on the reader; otherwise the given parser is
     * re-initialized, and its previous input is dropped.
     */
    public TokenManager getTokenManager(Parser parser,CharArrayReader cr){
        if (parser==null){
            parser=new Parser(cr);
        }else{
            parser.ReInit(cr);
        }
        return getTokenManager(parser);
    }
    
    /**
     * A fresh TokenManager over the parser's token_source; the cursor-based reading in
     * valorSubstituto and its helpers goes through this object.
     */
    public TokenManager getTokenManager(Parser parser){
        return new TokenManager(parser.token_source);
    }
    
    /**
     * Joins the field ids with ", ", giving for example "10, 11, 20"; null gives "" and an empty
     * collection also gives "".
     */
    public String getListaCampoIds(Collection<SysCampoCompilador> sysCampos){
        if (sysCampos==null){
            return "";
        }
        String lista="";
        int compCnt=0;
        for (SysCampoCompilador sysCampo : sysCampos){
           if (compCnt>0){
               lista=lista+", ";
           }
           lista=lista+sysCampo.getCampoId();
           compCnt++;
        }
        return lista;
    }
    
    /**
     * Joins the names of non-execution fields with ", "; execution fields are skipped, so the
     * result can be "" even for a non-empty collection.
     */
    public String getListaNomesCampos(Collection<SysCampoCompilador> sysCampos){
        if (sysCampos==null){
            return "";
        }
        String lista="";
        int compCnt=0;
        for (SysCampoCompilador sysCampo : sysCampos){
            if (sysCampo.isExecucao()){
                continue;
            }
           if (compCnt>0){
               lista=lista+", ";
           }
           lista=lista+sysCampo.getNome();
           compCnt++;
        }
        return lista;
    }
    
    /**
     * Messages go either to standard output or, when a listener is set, to the listener as a
     * LogEvent whose source is this compiler.
     */
    private void sendMensagem(String mensagem){
        if (logEventListener==null){
            System.out.println(mensagem);
        }else{
            LogEvent logEvent=new LogEvent(this,mensagem);
            logEventListener.messageSent(logEvent);
        }
    }

}
