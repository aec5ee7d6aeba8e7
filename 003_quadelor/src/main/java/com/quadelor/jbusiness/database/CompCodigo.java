/*
 * Turns dynamic rule text, for field filling, validation and execution, into SQL Server T-SQL,
 * using metadata read from the database into in-memory maps. The carrega* methods run SQL queries
 * through Sql.readRegistrosToArrayListOfMap and fill maps keyed by id, by lower-cased name and by
 * CFOP. valorSubstituto takes one token from a TokenManager and returns its T-SQL text. For the
 * custom functions it hands off to a valorSubstituto* helper, which reads its own arguments and
 * calls valorSubstituto again for nested tokens. Helpers can also add setup statements to a shared
 * preExecucao buffer and register variables in declaracaoByName, named with the shared varIndex
 * counter. These variables are gathered across calls until clearDeclaracaos resets them.
 */
package com.quadelor.jbusiness.database;

import com.quadelor.jbusiness.database.mssql.comp.CompGetSetExec;
import com.quadelor.jbusiness.database.mssql.comp.parser.Node;
import com.quadelor.jbusiness.database.mssql.comp.parser.Parser;
import com.quadelor.jbusiness.database.mssql.comp.parser.Token;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.uteis.LogEvent;
import com.quadelor.jbusiness.uteis.LogEventListener;
import com.quadelor.jbusiness.uteis.Nulls;
import com.quadelor.jbusiness.uteis.UtilString;

import java.io.CharArrayReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * <b>CompCodigo</b> \u00e9 uma classe que permite a compila\u00e7\u00e3o de regras din\u00e2micas de preenchimentos
 * de campos, valida\u00e7\u00e3o e execu\u00e7\u00e3o.
 *
 */
public class CompCodigo {

	/**
	 * Shared instance handed out by getCompCodigo; it stays null until the first call of that
	 * method.
	 */
	private static CompCodigo compCodigo;
	/**
	 * Lazily builds the shared instance and loads all tables and fields with the "0=0" filter.
	 * Only the first call's connection and listener are used; later calls return the same object
	 * and ignore their arguments.
	 */
	public static CompCodigo getCompCodigo(SysConexao sysConexao, LogEventListener logEventListener) {
		if (compCodigo == null) {
			compCodigo = new CompCodigo(sysConexao, logEventListener);
			compCodigo.carregaInfoCampos();
		}
		return compCodigo;
	}
	
	/**
	 * Connection used by every query; it stays null when the no-argument constructor is used, and
	 * any carrega* method then fails on it.
	 */
	private SysConexao sysConexao;
	/**
	 * Per-CFOP name lookup, keyed by CFOP id and then by lower-cased field name, filled lazily by
	 * carregaSysCampoByName; CFOP 0 holds the fields of tables with no CFOP.
	 */
	private final TreeMap<Integer,TreeMap<String,SysCampoCompilador>> sysCampoByNameByCfopId = new TreeMap<Integer,TreeMap<String,SysCampoCompilador>>();
	/**
	 * Field metadata by field id; carregaInfoCampos clears it at the start of each load, and
	 * carregaInfoAbas reads it to attach tab ids.
	 */
	final TreeMap<Integer,SysCampoCompilador> sysCampoByCode = new TreeMap<Integer,SysCampoCompilador>();
	/**
	 * Table metadata by table id. carregaInfoCampos rebuilds it from the joined field/table rows,
	 * creating one entry per distinct table id.
	 */
	final TreeMap<Integer,SysTabelaCompilador> sysTabelaByCode = new TreeMap<Integer,SysTabelaCompilador>();
	/**
	 * Tables grouped by CFOP id; carregaSysCampoByName, getSysTabelaCompilador(int, String) and
	 * valorSubstitutoTabelaId iterate over it, and carregaInfoCampos clears it.
	 */
	final TreeMap<Integer,TreeSet<SysTabelaCompilador>> sysTabelasByCfopId = new TreeMap<Integer,TreeSet<SysTabelaCompilador>>();
	/**
	 * Phase names by phase id, filled by carregaInfoFases only for phases bound to a CFOP and with
	 * a non-empty name.
	 */
	private final TreeMap<Integer,String> faseNomeByCodigo = new TreeMap<Integer,String>();
	/**
	 * Phase ids by CFOP id and then lower-cased phase name; getFaseId reads this, so lookups
	 * ignore case.
	 */
	private final TreeMap<Integer,TreeMap<String,Integer>> faseIdByNameByCfopId = new TreeMap<Integer,TreeMap<String,Integer>>();
	/**
	 * Group names by user id, for rows of Usuarios marked as groups.
	 */
	private final TreeMap<Integer,String> grupoNomeByCodigo = new TreeMap<Integer,String>();
	/**
	 * Group ids by lower-cased group name, read by getGrupoId.
	 */
	private final TreeMap<String,Integer> grupoIdByName = new TreeMap<String,Integer>();
	/**
	 * Table-map groups indexed by origin table and then destination table, rebuilt on each
	 * carregaSysTabsMapsGrupos call.
	 */
	public TreeMap<SysTabelaCompilador,TreeMap<SysTabelaCompilador,SysTabsMapGrupo>> sysTabsMapsGrupoBySysTabelaDestinoBySysTabelaOrigem;
	/**
	 * Table maps indexed by origin table, then destination table, holding a set of maps for each
	 * pair; carregasysTabsMapsBySysTabelaDestinoBySysTabelaOrigem rebuilds it from
	 * sysTabsMapByCode.
	 */
	public TreeMap<SysTabelaCompilador,TreeMap<SysTabelaCompilador,TreeSet<SysTabsMap>>> sysTabsMapsBySysTabelaDestinoBySysTabelaOrigem;
	/**
	 * Table-map groups by group id; groups built from CFOPsTabsMaps without a group table have a
	 * null id and are left out of this map.
	 */
	public TreeMap<Integer,SysTabsMapGrupo> sysTabsMapGrupoByCode;
	/**
	 * Table maps by map id, filled by carregaSysTabsMaps; carregaSysTabsMapsItems uses it to
	 * resolve each item's map.
	 */
	public TreeMap<Integer,SysTabsMap> sysTabsMapByCode;
	/**
	 * Map items grouped by their owning table map, rebuilt on each carregaSysTabsMapsItems call.
	 */
	public TreeMap<SysTabsMap,TreeSet<SysTabsMapsItem>> sysTabsMapsItemsBySysTabsMap;
	private final TreeMap<String,Declaracao> declaracaoByName = new TreeMap<String,Declaracao>();
	private int varIndex = 0;
	/**
	 * When null, sendMensagem prints progress text to standard output instead of raising a
	 * LogEvent.
	 */
	private LogEventListener logEventListener = null;
	/**
	 * Parser created lazily by getParser over empty input, then reused and re-pointed at new text
	 * through ReInit.
	 */
	private Parser parser;

	/**
	 * Construtor padr\u00e3o.
	 */
	public CompCodigo() {}

	/**
	 * Stores the connection and listener only; no metadata is loaded until a carrega* method or
	 * getCompCodigo runs.
	 */
	public CompCodigo(SysConexao sysConexao, LogEventListener logEventListener) {
		this.sysConexao = sysConexao;
		this.logEventListener = logEventListener;
	}

	/**
	 * Every query in this class reads the connection through this getter or the field directly, so
	 * a subclass override would affect only the getter paths.
	 */
	public SysConexao getSysConexao() {
		return sysConexao;
	}
	
	/**
	 * Returns the table's own field set (no copy is made here), or null when no table is given.
	 */
	public TreeSet<SysCampoCompilador> getSysCampoCompiladors(SysTabelaCompilador sysTabela) {
		if (sysTabela == null) {
			return null;
		}
		return sysTabela.getSysCampoCompiladors();
	}

	/**
	 * Retorna o atributo SysCampo do tipo codigo do sistema passado
	 * @param sysCampoId
	 * @return SysCampo
	 */
	public SysCampoCompilador getSysCampoCompilador(int sysCampoId) {
		// Ids of zero or below are treated as "no field" and return null without touching the map.
		if (sysCampoId <= 0) {
			return null;
		}
		// The map is a final field created at construction, so this reload branch is not taken;
		// lookups depend on a prior carregaInfoCampos.
		if (sysCampoByCode == null) {
			carregaInfoCampos();
		}
		return sysCampoByCode.get(sysCampoId);
	}
	
	/**
	 * Carrega as informa\u00e7\u00f5es dos campos globais e do CFOP/Processo para o nome de campo passado
	 * @param cfopId
	 * @param nomeCampo
	 */
	public SysCampoCompilador getSysCampoCompilador(int cfopId, String nomeCampo) {
		// Looks up a field by name for a CFOP and, if it is not there, looks it up once more under
		// CFOP 0. For example, cfop 12 and "Valor" become key "valor" in CFOP 12's map; on a miss
		// the recursive call searches CFOP 0, where it stops because cfopId is 0.
		TreeMap<String,SysCampoCompilador> sysCampoByName;
		SysCampoCompilador sysCampo = null;
		
		// The name map for a CFOP is built the first time that CFOP is asked for. An empty map is
		// still stored, so a CFOP with no tables is not rebuilt on later calls.
		if (!sysCampoByNameByCfopId.containsKey(cfopId)) {
			carregaSysCampoByName(cfopId);
		}
		sysCampoByName = sysCampoByNameByCfopId.get(cfopId);
		// Names are lower-cased here and in carregaSysCampoByName, so matching ignores case; a
		// null nomeCampo would throw here.
		sysCampo = sysCampoByName.get(nomeCampo.toLowerCase());
		if (sysCampo != null) {
			return sysCampo;
		}
		if (cfopId != 0) {
			return getSysCampoCompilador(0,nomeCampo);
		}
		return null;
	}

	/**
	 * Carrega do banco de dados, informa\u00e7\u00f5es sobre cada campo de sistema
	 */
	public void carregaInfoCamposCfopId() {
		// Loads only tables whose CTCFOPID is NULL, which carregaInfoCampos files under CFOP 0.
		String condicao = "CTCFOPID IS NULL";
		carregaInfoCampos(condicao);
	}

	/**
	 * Tab assignments for fields of tables that have no CFOP.
	 */
	public void carregaInfoAbasCfopId() {
		String condicao = "CTCFOPID IS NULL";
		carregaInfoAbas(condicao);
	}

	public void carregaInfoCamposCfopId(int cfopId) {
		// The id is joined into the SQL text as a number; because it is an int, only digits and a
		// sign can appear.
		String condicao = "CTCFOPID="+cfopId;
		carregaInfoCampos(condicao);
	}

	public void carregaInfoAbasCfopId(int cfopId) {
		// Tab assignments for one CFOP's tables only.
		String condicao = "CTCFOPID="+cfopId;
		carregaInfoAbas(condicao);
	}

	public void carregaInfoCamposCfopIdExt(int cfopId) {
		// Loads one CFOP together with the CFOP-less tables, which are the sets that
		// getSysCampoCompilador's fallback to CFOP 0 relies on.
		String condicao = "CTCFOPID="+cfopId+" OR CTCFOPID IS NULL";
		carregaInfoCampos(condicao);
	}

	public void carregaInfoAbasCfopIdExt(int cfopId) {
		// Same CFOP-plus-global filter as carregaInfoCamposCfopIdExt, applied to tab assignments.
		String condicao = "CTCFOPID="+cfopId+" OR CTCFOPID IS NULL";
		carregaInfoAbas(condicao);
	}

	public void carregaInfoCamposTabelaId(int tabelaId) {
		// Filters on a single table id; carregasysTabsMapsBySysTabelaDestinoBySysTabelaOrigem
		// calls this to load a table that a map refers to.
		String condicao = "CFOPsTabela_ID="+tabelaId;
		carregaInfoCampos(condicao);
	}

	public void carregaInfoAbasTabelaId(int tabelaId) {
		// Tab assignments for the fields of one table.
		String condicao = "CFOPsTabela_ID="+tabelaId;
		carregaInfoAbas(condicao);
	}

	public void carregaInfoCampos() {
		// "0=0" is a WHERE clause that every row satisfies, so all fields of all tables are
		// loaded.
		carregaInfoCampos("0=0");
	}

	public void carregaInfoAbas() {
		// Loads every tab assignment with no filtering.
		carregaInfoAbas("0=0");
	}

	/**
	 * Core loader: runs the field/table join with the given WHERE text and rebuilds the table map
	 * from the rows. Each row becomes a new SysCampoCompilador. Its table is created from the
	 * first row that has that table id and reused for the rows after it.
	 */
	private void carregaInfoCampos(String condicao) {
		SysCampoCompilador sysCampo;
		SysTabelaCompilador sysTabela;
		long totalTime;
		ArrayList<Map<String,Object>> registros;
		int tabelaId;
		String nomeTabela;
		int cfopId;
		int sysCampoLigacaoId;
		int sysTabelaTabelaId;
		String visibilidade;
		String editabilidade;
		String insertabilidade;
		String deletabilidade;
		String selectAlternativo;
		String fromAdicional;
		String mensagem;
		String regra;

		// The three maps are cleared before the query runs, so any filter narrower than "0=0"
		// replaces, not adds to, what was loaded before.
		sysCampoByCode.clear();
		sysTabelaByCode.clear();
		sysTabelasByCfopId.clear();
		long initTime = System.currentTimeMillis();
		mensagem = "[0] - Iniciando carga das informa\u00e7\u00f5es das tabelas e campos! \n";
		sendMensagem(mensagem);
		sysCampoByCode.clear();
		String query = "SELECT CFOPsCampo_ID, CFOPsCampo, CCPAlias, CCPTipoDadoID, CCPSysTypeID, CCPSysLength, CCPSysPrec, CCPSysScale, CCPShow, \n" +
				"       CCPDatSysCodigo, CCPReferenciaID, CCPReferencia, CCPConsultaCode, CCPConsultaResultado, CCPConsultaLista, CCPConsultaFrom, CCPConsultaWhere, \n" +
				"       CFOPsCampos.CCPVisualizadoresID, CFOPsCampos.CCPLeitoresID, CFOPsCampos.CCPEditoresID, CCPQuest, CCPDetalhe, CCPGrupo, CCPGlobal, \n" +
				"        CCPIsLogged, CFOPsCampos.Ordem, CFOPsTabela_ID, CFOPsTabela, CTCFOPID, \n" +
				"       CTCFOPsCampoID, CTSCFOPsTabelaID, CTVisibilidade, CTEditabilidade, CTInsertabilidade, CTDeletabilidade, CTSelect, CTFromAdicional, \n" +
				"       CCPVisibilidade, CCPEditabilidade, CCPRegra \n" +
				"  FROM CFOPsCampos WITH(NOLOCK) INNER JOIN CFOPsTabelas WITH(NOLOCK) ON CCPCFOPsTabelaID=CFOPsTabela_ID \n" +
				"  WHERE "+condicao;
		// Older schemas lack some columns, so each missing column is swapped for "NULL alias". The
		// row maps then still contain the key, with a null value, and the reading code below stays
		// the same.
		if (!getSysConexao().existeSelectAlternativo()) {
			query = query.replace("CTSelect","NULL CTSelect");
		}
		if (!getSysConexao().existeFromAdicional()) {
			query = query.replace("CTFromAdicional","NULL CTFromAdicional");
		}
		if (!sysConexao.existeDatSysCodigo()) {
			// This replacement goes through UtilString.replaceLiteral, while the two above use
			// String.replace.
			query = UtilString.replaceLiteral(query,"CCPDatSysCodigo","NULL CCPDatSysCodigo");
		}
		System.gc();
		// A null result means the query returned nothing usable; the method then returns early and
		// skips the closing timing message, leaving the maps empty.
		registros = Sql.readRegistrosToArrayListOfMap(getSysConexao(), query, null);
		if (registros == null) {
			return;
		}
		for (Map<String,Object> registro : registros) {
			sysCampo = new SysCampoCompilador();
			// Integer id columns are cast and passed through Nulls.isNull with a default, so SQL
			// NULL becomes 0; the Short and Boolean casts require the driver to return those exact
			// types.
			sysCampo.setCampoId(Nulls.isNull((Integer)registro.get("CFOPsCampo_ID"),0));
			sysCampo.setNome((String)registro.get("CFOPsCampo"));
			sysCampo.setAlias((String)registro.get("CCPAlias"));
			sysCampo.setGrupo((String)registro.get("CCPGrupo"));
			sysCampo.setDetalhe((Short)registro.get("CCPDetalhe"));
			sysCampo.setOrdem(Nulls.isNull((Integer)registro.get("Ordem"),0));
			sysCampo.setSysTypeId(Nulls.isNull((Integer)registro.get("CCPSysTypeID"),0));
			sysCampo.setLength((Short)registro.get("CCPSysLength"));
			sysCampo.setPrec((Short)registro.get("CCPSysPrec"));
			sysCampo.setScale((Short)registro.get("CCPSysScale"));
			sysCampo.setIfDataType(Nulls.isNull((Integer)registro.get("CCPTipoDadoID"),0));
			sysCampo.setLeitoresId(Nulls.isNull((Integer)registro.get("CCPLeitoresID"),0));
			sysCampo.setEditoresId(Nulls.isNull((Integer)registro.get("CCPEditoresID"),0));
			sysCampo.setTipoDadoId(Nulls.isNull((Integer)registro.get("CCPDatSysCodigo"),0));
			sysCampo.setReferenciaId(Nulls.isNull((Integer)registro.get("CCPReferenciaID"),0));
			sysCampo.setReferencia((String)registro.get("CCPReferencia"));
			sysCampo.setConsultaPriKey((String)registro.get("CCPConsultaCode"));
			sysCampo.setConsultaCampo((String)registro.get("CCPConsultaLista"));
			sysCampo.setConsultaFrom((String)registro.get("CCPConsultaFrom"));
			sysCampo.setConsultaWhere((String)registro.get("CCPConsultaWhere"));
			sysCampo.show = (Boolean)registro.get("CCPShow");
			sysCampo.consultaResultado = (String)registro.get("CCPConsultaResultado");
			sysCampo.visualizadoresId = (Integer)registro.get("CCPVisualizadoresID");
			// A field whose CCPGlobal is NULL counts as global, while a NULL CCPIsLogged counts as
			// not logged.
			sysCampo.isGlobal = Nulls.isNull((Boolean)registro.get("CCPGlobal"),true);
			sysCampo.isLogged = Nulls.isNull((Boolean)registro.get("CCPIsLogged"),false);
			tabelaId = Nulls.isNull((Integer)registro.get("CFOPsTabela_ID"),0);
			nomeTabela = (String)registro.get("CFOPsTabela");
			// A NULL CTCFOPID becomes CFOP 0, which is the key that getSysCampoCompilador falls
			// back to.
			cfopId = Nulls.isNull((Integer)registro.get("CTCFOPID"),0);
			sysCampoLigacaoId = Nulls.isNull((Integer)registro.get("CTCFOPsCampoID"),0);
			sysTabelaTabelaId = Nulls.isNull((Integer)registro.get("CTSCFOPsTabelaID"),0);
			visibilidade = (String)registro.get("CTVisibilidade");
			editabilidade = (String)registro.get("CTEditabilidade");
			insertabilidade = (String)registro.get("CTInsertabilidade");
			deletabilidade = (String)registro.get("CTDeletabilidade");
			selectAlternativo = (String)registro.get("CTSelect");
			fromAdicional = (String)registro.get("CTFromAdicional");
			sysCampo.referenciaId = Nulls.isNull((Integer)registro.get("ReferenciaID"),0);
			sysCampo.visibilidade = (String)registro.get("CCPVisibilidade");
			sysCampo.editabilidade = (String)registro.get("CCPEditabilidade");
			regra = (String)registro.get("CCPRegra");
			// The rule text is kept as a char array because the tokenizer later reads it through a
			// CharArrayReader.
			if (regra != null) {
				regra.trim();
				sysCampo.regra = regra.toCharArray();
			}
			// Table-level columns repeat on every field row; only the first row seen for a table
			// id sets them, and later rows just add their field.
			sysTabela = sysTabelaByCode.get(tabelaId);
			if (sysTabela == null) {
				sysTabela = new SysTabelaCompilador(this);
				sysTabela.setSysTabelaId(tabelaId);
				sysTabela.setSysTabelaCfopId(cfopId);
				sysTabela.setSysTabelaNome(nomeTabela);
				sysTabela.setSysTabelaPaiId(sysTabelaTabelaId);
				sysTabela.setSysCampoLigacaoId(sysCampoLigacaoId);
				sysTabela.visibilidade = visibilidade;
				sysTabela.editabilidade = editabilidade;
				sysTabela.insertabilidade = insertabilidade;
				sysTabela.deletabilidade = deletabilidade;
				sysTabela.selectAlternativo = selectAlternativo;
				sysTabela.fromAdicional = fromAdicional;
				sysTabelaByCode.put(sysTabela.getSysTabelaId(), sysTabela);
			}
			sysCampo.setSysTabela(sysTabela);
			// Marks whether the table has at least one global and at least one local field, so a
			// table with both kinds ends up with both flags set.
			if (sysCampo.isGlobal) {
				sysTabela.hasGlobais = true;
			} else {
				sysTabela.hasLocais = true;
			}
			sysTabela.addSysCampo(sysCampo);
		}
		totalTime = System.currentTimeMillis() - initTime;
		mensagem = "["+totalTime+"] - Terminando carga das informa\u00e7\u00f5es das tabelas e campos! \n";
		sendMensagem(mensagem);
	}

	/**
	 * Attaches tab ids to fields already loaded in sysCampoByCode. It does nothing when the
	 * connection reports that the CFOPsCamposAbas table is absent, or when the query yields no
	 * rows.
	 */
	private void carregaInfoAbas(String condicao) {
		int abaId;
		int campoId;
		SysCampoCompilador sysCampo;
		ArrayList<Map<String,Object>> registros;
		SysConexao sysConexao = getSysConexao();
		
		// Schema check first, so databases without the tab table are never queried for it.
		if (!sysConexao.existeCfopsCamposAbas()) {
			return;
		}
		String query = "SELECT CPACFOPsCampoID, CPACFOPsAbaID \n"+
				"  FROM CFOPsCamposAbas \n"+
				"    INNER JOIN CFOPsCampos WITH(NOLOCK) ON CPACFOPsCampoID=CFOPsCampo_ID \n"+
				"    INNER JOIN CFOPsTabelas WITH(NOLOCK) ON CCPCFOPsTabelaID=CFOPsTabela_ID \n"+
				"  WHERE "+condicao+" ";
		registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query, null);
		if (registros == null) {
			return;
		}
		for (Map<String,Object> registro : registros) {
			campoId = Nulls.isNull((Integer)registro.get("CPACFOPsCampoID"),0);
			abaId = Nulls.isNull((Integer)registro.get("CPACFOPsAbaID"),0);
			// Rows with a NULL campo or aba id are mapped to 0 and skipped.
			if ((campoId == 0) || (abaId == 0)) {
				continue;
			}
			// The field must already be in sysCampoByCode, so carregaInfoCampos with a matching
			// filter has to run before this method.
			sysCampo = sysCampoByCode.get(campoId);
			sysCampo.addAbaId(abaId);
		}
	}

	/**
	 * Carrega a lista de campos dispon\u00edveis para o CFOP passado
	 * @param cfopId
	 */
	protected void carregaSysCampoByName(int cfopId) {
		// Rebuilds the name lookup for one CFOP from sysTabelasByCfopId. The first field with a
		// given lower-cased name wins, and empty or null names are ignored.
		TreeMap<String,SysCampoCompilador> sysCampoByName;
		
		sysCampoByName = sysCampoByNameByCfopId.get(cfopId);
		if (sysCampoByName == null) {
			sysCampoByName = new TreeMap<String,SysCampoCompilador>();
			sysCampoByNameByCfopId.put(cfopId,sysCampoByName);
		}
		// Clearing a reused map means a second call for the same CFOP reflects the current table
		// set rather than piling entries onto the old one.
		sysCampoByName.clear();
		// No tables for this CFOP leaves an empty map registered, so lookups return null and then
		// fall back to CFOP 0.
		if (!sysTabelasByCfopId.containsKey(cfopId)) {
			return;
		}
		for (SysTabelaCompilador sysTabela : sysTabelasByCfopId.get(cfopId)) {
			for (SysCampoCompilador sysCampo : getSysCampoCompiladors(sysTabela)) {
				String nomeCampo = sysCampo.getNome();
				// Name collisions inside a CFOP are settled by iteration order: tables in TreeSet
				// order, then fields in their set's order; later duplicates are dropped.
				if (nomeCampo == null || nomeCampo.length() == 0 || sysCampoByName.containsKey(nomeCampo.toLowerCase())) {
					continue;
				}
				sysCampoByName.put(nomeCampo.toLowerCase(), sysCampo);
			}
		}
	}
	
	/**
	 * Reloads every phase in one query and rebuilds both phase maps. Rows without a CFOP, or with
	 * an empty name, are reported through sendMensagem and skipped.
	 */
	public void carregaInfoFases() {
		int cfopId;
		int faseId;
		String nomeFase;
		TreeMap<String,Integer> faseIdByName;
		long totalTime;
		ArrayList<Map<String,Object>> registros;
		String mensagem;

		faseNomeByCodigo.clear();
		faseIdByNameByCfopId.clear();
		long initTime = System.currentTimeMillis();
		mensagem = "[0] - Iniciando carga das informa\u00e7\u00f5es das fases! \n";
		sendMensagem(mensagem);
		String query = "SELECT CFACFOPID, CFOPsFase_ID, CFOPsFase FROM CFOPsFases";
		registros = Sql.readRegistrosToArrayListOfMap(getSysConexao(), query, null);
		if (registros == null) {
			return;
		}
		for (Map<String,Object> registro : registros) {
			cfopId = Nulls.isNull((Integer)registro.get("CFACFOPID"),0);
			faseId = Nulls.isNull((Integer)registro.get("CFOPsFase_ID"),0);
			nomeFase = (String)registro.get("CFOPsFase");
			// A phase with no CFOP can't be put in the per-CFOP name map, so it is reported and
			// left out of both maps.
			if (cfopId == 0) {
				mensagem = "**** ATEN\u00c7\u00c3O: A fase "+faseId+" n\u00e3o est\u00e1 ligada a tipo de processo! \n";
				sendMensagem(mensagem);
				continue;
			}
			if (nomeFase == null || nomeFase.isEmpty()) {
				mensagem = "**** ATEN\u00c7\u00c3O: O nome da fase "+faseId+" est\u00e1 vazio ou nulo, ela ser\u00e1 desconsiderada! \n";
				sendMensagem(mensagem);
				continue;
			}
			// Id-to-name keeps the original case; the per-CFOP name map below uses lower case for
			// case-insensitive lookup.
			faseNomeByCodigo.put(faseId, nomeFase);
			faseIdByName = faseIdByNameByCfopId.get(cfopId);
			if (faseIdByName == null) {
				faseIdByName = new TreeMap<String,Integer>();
				faseIdByNameByCfopId.put(cfopId, faseIdByName);
			}
			faseIdByName.put(nomeFase.toLowerCase(),faseId);
		}
		totalTime = System.currentTimeMillis() - initTime;
		mensagem = "["+totalTime+"] - Terminando carga das informa\u00e7\u00f5es das fases! \n";
		sendMensagem(mensagem);
	}

	/**
	 * Loads user rows flagged IsGrupo=1 into the id-to-name and lower-cased name-to-id maps,
	 * replacing their previous contents.
	 */
	public void carregaInfoGrupos() {
		int grupoId;
		String nomeGrupo;
		long totalTime;
		ArrayList<Map<String,Object>> registros;
		String mensagem;

		grupoNomeByCodigo.clear();
		grupoIdByName.clear();
		long initTime = System.currentTimeMillis();
		mensagem = "[0] - Iniciando carga das informa\u00e7\u00f5es dos grupos! \n";
		sendMensagem(mensagem);
		grupoIdByName.clear();
		String query = "SELECT Usuario_ID, Usuario FROM Usuarios WHERE IsGrupo=1";
		registros = Sql.readRegistrosToArrayListOfMap(getSysConexao(), query, null);
		if (registros == null) {
			return;
		}
		for (Map<String,Object> registro : registros) {
			grupoId = Nulls.isNull((Integer)registro.get("Usuario_ID"),0);
			nomeGrupo = (String)registro.get("Usuario");
			grupoNomeByCodigo.put(grupoId,nomeGrupo);
			// A NULL group name would throw here on toLowerCase; two groups whose names differ
			// only in case leave the later row's id in grupoIdByName.
			grupoIdByName.put(nomeGrupo.toLowerCase(), grupoId);
		}
		totalTime = System.currentTimeMillis() - initTime;
		mensagem = "["+totalTime+"] - Terminando carga das informa\u00e7\u00f5es dos grupos! \n";
		sendMensagem(mensagem);
	}

	/**
	 * Loads table-map groups with a filter that every row satisfies.
	 */
	public void carregaSysTabsMapsGrupos() {
		carregaSysTabsMapsGrupos("0=0");
	}
	
	/**
	 * Builds a subquery filter on the origin table's CFOP. The column name depends on whether the
	 * schema has a group table. Without one, maps lacking a destination are excluded so that each
	 * synthesized group has both ends.
	 */
	public void carregaSysTabsMapsGrupos(int cfopId) {
		String condicao = null;
		if (getSysConexao().existeTabsMapsGrupos()) {
			condicao = "CTGCFOPsTabelaOrigemID IN (SELECT CFOPsTabela_ID FROM CFOPsTabelas WHERE CTCFOPID="+cfopId+")";
		} else {
			condicao = "CTMCFOPsTabelaOrigemID IN (SELECT CFOPsTabela_ID FROM CFOPsTabelas WHERE CTCFOPID="+cfopId+") \n"+
					"    AND CTMCFOPsTabelaDestinoID IS NOT NULL";
		}
		carregaSysTabsMapsGrupos(condicao);
	}

	/**
	 * Rebuilds the group maps from one of two query shapes. With CFOPsTabsmapsGrupos, the rows are
	 * read directly. Without it, one pseudo-group is synthesized per origin/destination pair of
	 * CFOPsTabsMaps, with a NULL id and a name of the form "cfop/origin -> destination". Each
	 * group is then filed by origin table and destination table.
	 */
	public void carregaSysTabsMapsGrupos(String condicao) {
		SysTabsMapGrupo sysTabsMapGrupo;
		SysTabelaCompilador sysTabelaOrigem;
		SysTabelaCompilador sysTabelaDestino;
		TreeMap<SysTabelaCompilador,SysTabsMapGrupo> sysTabsMapsGrupoBySysTabelaDestino;
		ArrayList<Map<String,Object>> registros;

		String query = null;
		
		if (getSysConexao().existeTabsMapsGrupos()) {
			query = "SELECT CFOPsTabsMapsGrupo_ID, CFOPsTabsMapsGrupo, CTGCFOPsTabelaOrigemID, CTGCFOPsTabelaDestinoID, CTGFromAdicional \n"+
					"  FROM CFOPsTabsmapsGrupos \n"+
					"  WHERE "+condicao;
		} else {
			// The aliases make the fallback query return the same column names as the group-table
			// query, so the loop below reads both the same way.
			query = "SELECT NULL CFOPsTabsMapsGrupo_ID, \n" +
					"       (SELECT ISNULL(CFOP+'/','')+CFOPsTabela FROM CFOPsTabelas LEFT JOIN CFOPs ON CTCFOPID=CFOP_ID WHERE CFOPsTabela_ID=CTMCFOPsTabelaOrigemID) + ' -> ' + \n" +
					"       (SELECT CFOPsTabela FROM CFOPsTabelas WHERE CFOPsTabela_ID=CTMCFOPsTabelaDestinoID) CFOPsTabsMapsGrupo, \n" +
					"       CTMCFOPsTabelaOrigemID CTGCFOPsTabelaOrigemID, CTMCFOPsTabelaDestinoID CTGCFOPsTabelaDestinoID, NULL CTGFromAdicional \n" +
					"  FROM CFOPsTabsMaps \n"+
					"  WHERE "+condicao+" \n"+
					"  GROUP BY CTMCFOPsTabelaOrigemID, CTMCFOPsTabelaDestinoID";
		}
		registros = Sql.readRegistrosToArrayListOfMap(getSysConexao(), query, null);
		// The public map fields may still be null before the first load, so they are created on
		// demand; otherwise they are cleared and refilled.
		if (sysTabsMapsGrupoBySysTabelaDestinoBySysTabelaOrigem == null) {
			sysTabsMapsGrupoBySysTabelaDestinoBySysTabelaOrigem = new TreeMap<SysTabelaCompilador,TreeMap<SysTabelaCompilador,SysTabsMapGrupo>>();
		} else {
			sysTabsMapsGrupoBySysTabelaDestinoBySysTabelaOrigem.clear();
		}
		if (sysTabsMapGrupoByCode == null) {
			sysTabsMapGrupoByCode = new TreeMap<Integer,SysTabsMapGrupo>();
		} else {
			sysTabsMapGrupoByCode.clear();
		}
		for (Map<String,Object> registro : registros) {
			sysTabsMapGrupo = new SysTabsMapGrupo(this);
			sysTabsMapGrupo.tabsMapsGrupoId = (Integer)registro.get("CFOPsTabsMapsGrupo_ID");
			sysTabsMapGrupo.nome = (String)registro.get("CFOPsTabsMapsGrupo");
			sysTabsMapGrupo.sysTabelaOrigemId = (Integer)registro.get("CTGCFOPsTabelaOrigemID");
			sysTabsMapGrupo.sysTabelaDestinoId = (Integer)registro.get("CTGCFOPsTabelaDestinoID");
			sysTabsMapGrupo.fromAdicional = (String)registro.get("CTGFromAdicional");
			if (sysTabsMapGrupo.tabsMapsGrupoId != null) {
				sysTabsMapGrupoByCode.put(sysTabsMapGrupo.tabsMapsGrupoId, sysTabsMapGrupo);
			}
			// Tables are resolved through sysTabelaByCode, so carregaInfoCampos must have loaded
			// them; an unknown id gives a null table key.
			sysTabelaOrigem = sysTabelaByCode.get(sysTabsMapGrupo.sysTabelaOrigemId);
			sysTabelaDestino = sysTabelaByCode.get(sysTabsMapGrupo.sysTabelaDestinoId);
			sysTabsMapsGrupoBySysTabelaDestino = sysTabsMapsGrupoBySysTabelaDestinoBySysTabelaOrigem.get(sysTabelaOrigem);
			if (sysTabsMapsGrupoBySysTabelaDestino == null) {
				sysTabsMapsGrupoBySysTabelaDestino = new TreeMap<SysTabelaCompilador,SysTabsMapGrupo>();
				sysTabsMapsGrupoBySysTabelaDestinoBySysTabelaOrigem.put(sysTabelaOrigem, sysTabsMapsGrupoBySysTabelaDestino);
			}
			sysTabsMapsGrupoBySysTabelaDestino.put(sysTabelaDestino, sysTabsMapGrupo);
		}
	}

	/**
	 * Picks the origin-table column that matches the query carregaSysTabsMaps(String) will run:
	 * CTG columns come from the joined group table, CTM columns from CFOPsTabsMaps alone.
	 */
	public void carregaSysTabsMaps(int cfopId) {
		String condicao = "CTMCFOPsTabelaOrigemID IN (SELECT CFOPsTabela_ID FROM CFOPsTabelas WHERE CTCFOPID="+cfopId+")";
		if (getSysConexao().existeTabsMapsGrupos()) {
			condicao = "CTGCFOPsTabelaOrigemID IN (SELECT CFOPsTabela_ID FROM CFOPsTabelas WHERE CTCFOPID="+cfopId+")";
		}
		carregaSysTabsMaps(condicao);
	}

	/**
	 * Loads table maps into sysTabsMapByCode and then rebuilds the origin/destination index from
	 * them. With a group table, origin and destination come from the group through an inner join.
	 * Without one, they come from the map row and the group id is NULL.
	 */
	public void carregaSysTabsMaps(String condicao) {
		SysTabsMap sysTabsMap;
		ArrayList<Map<String,Object>> registros;
	
		if (sysTabsMapByCode == null) {
			sysTabsMapByCode = new TreeMap<Integer,SysTabsMap>();
		} else {
			sysTabsMapByCode.clear();
		}
		String query = (
				"SELECT CFOPsTabsMap_ID, CFOPsTabsMap, NULL CTMCFOPsTabsMapGrupoID, \n"+
				"       CTMCFOPsTabelaOrigemID CFOPsTabelaOrigemID, CTMCFOPsTabelaDestinoID CFOPsTabelaDestinoID, \n"+
				"       CTMCampoVincID, CTMCampoStatID, CTMUpdateExclusao \n" +
				"  FROM CFOPsTabsMaps \n"+
				"  WHERE "+condicao
				);
		if (getSysConexao().existeTabsMapsGrupos()) {
			query = (
					"SELECT CFOPsTabsMap_ID, CFOPsTabsMap, CTMCFOPsTabsMapGrupoID, \n"+
					"       CTGCFOPsTabelaOrigemID CFOPsTabelaOrigemID, CTGCFOPsTabelaDestinoID CFOPsTabelaDestinoID, \n"+
					"       CTMCampoVincID, CTMCampoStatID, CTMUpdateExclusao \n" +
					"  FROM CFOPsTabsMaps INNER JOIN CFOPsTabsMapsGrupos ON CTMCFOPsTabsMapGrupoID=CFOPsTabsMapsGrupo_ID \n"+
					"  WHERE "+condicao
					);
		}
		// On schemas without CTMUpdateExclusao the column is replaced by a NULL alias, so
		// comandoUpdateExclusao ends up null.
		if (!getSysConexao().existeCampoCTMUpdateExclusao()) {
			query = query.replace("CTMUpdateExclusao","NULL CTMUpdateExclusao");
		}
		registros = Sql.readRegistrosToArrayListOfMap(getSysConexao(), query, null);
		for (Map<String,Object> registro : registros) {
			sysTabsMap = new SysTabsMap(this);
			sysTabsMap.tabsMapId = (Integer)registro.get("CFOPsTabsMap_ID");
			sysTabsMap.nome = (String)registro.get("CFOPsTabsMap");
			sysTabsMap.tabsMapsGrupoId = (Integer)registro.get("CTMCFOPsTabsMapGrupoID");
			sysTabsMap.sysTabelaOrigemId = (Integer)registro.get("CFOPsTabelaOrigemID");
			sysTabsMap.sysTabelaDestinoId = (Integer)registro.get("CFOPsTabelaDestinoID");
			sysTabsMap.sysCampoVinculadoId = (Integer)registro.get("CTMCampoVincID");
			sysTabsMap.sysCampoStatusId = (Integer)registro.get("CTMCampoStatID");
			sysTabsMap.comandoUpdateExclusao = (String)registro.get("CTMUpdateExclusao");
			sysTabsMapByCode.put(sysTabsMap.tabsMapId,sysTabsMap);
		}
		// The nested index is always derived from sysTabsMapByCode after a load, so the two stay
		// consistent.
		carregasysTabsMapsBySysTabelaDestinoBySysTabelaOrigem();
	}

	/**
	 * Groups every loaded map under its origin table and then its destination table. A table not
	 * yet in sysTabelaByCode is loaded on demand by id. That load runs through carregaInfoCampos,
	 * which starts by clearing the table and field maps.
	 */
	public void carregasysTabsMapsBySysTabelaDestinoBySysTabelaOrigem() {
		SysTabelaCompilador sysTabelaOrigem;
		SysTabelaCompilador sysTabelaDestino;
		TreeMap<SysTabelaCompilador,TreeSet<SysTabsMap>> sysTabsMapsBySysTabelaDestino;
		TreeSet<SysTabsMap> sysTabsMaps;

		if (sysTabsMapsBySysTabelaDestinoBySysTabelaOrigem == null) {
			sysTabsMapsBySysTabelaDestinoBySysTabelaOrigem = new TreeMap<SysTabelaCompilador,TreeMap<SysTabelaCompilador,TreeSet<SysTabsMap>>>();
		} else {
			sysTabsMapsBySysTabelaDestinoBySysTabelaOrigem.clear();
		}
		for (SysTabsMap sysTabsMap : sysTabsMapByCode.values()) {
			if (sysTabelaByCode == null || sysTabelaByCode.get(sysTabsMap.sysTabelaOrigemId) == null) {
				carregaInfoCamposTabelaId(sysTabsMap.sysTabelaOrigemId);
			}
			sysTabelaOrigem = sysTabelaByCode.get(sysTabsMap.sysTabelaOrigemId);
			if (sysTabelaByCode == null || sysTabelaByCode.get(sysTabsMap.sysTabelaDestinoId) == null) {
				carregaInfoCamposTabelaId(sysTabsMap.sysTabelaDestinoId);
			}
			sysTabelaDestino = sysTabelaByCode.get(sysTabsMap.sysTabelaDestinoId);
			sysTabsMapsBySysTabelaDestino = sysTabsMapsBySysTabelaDestinoBySysTabelaOrigem.get(sysTabelaOrigem);
			if (sysTabsMapsBySysTabelaDestino == null) {
				sysTabsMapsBySysTabelaDestino = new TreeMap<SysTabelaCompilador,TreeSet<SysTabsMap>>();
				sysTabsMapsBySysTabelaDestinoBySysTabelaOrigem.put(sysTabelaOrigem, sysTabsMapsBySysTabelaDestino);
			}
			sysTabsMaps = sysTabsMapsBySysTabelaDestino.get(sysTabelaDestino);
			if (sysTabsMaps == null) {
				sysTabsMaps = new TreeSet<SysTabsMap>();
				sysTabsMapsBySysTabelaDestino.put(sysTabelaDestino, sysTabsMaps);
			}
			sysTabsMaps.add(sysTabsMap);
		}
	}

	/**
	 * Selects items whose map's origin table belongs to the CFOP.
	 */
	public void carregaSysTabsMapsItems(int cfopId) {
		String condicao = "CTMCFOPsTabelaOrigemID IN (SELECT CFOPsTabela_ID FROM CFOPsTabelas WHERE CTCFOPID="+cfopId+")";
		carregaSysTabsMapsItems(condicao);
	}
	
	/**
	 * Rebuilds item sets per map. Each item's map comes from sysTabsMapByCode, so
	 * carregaSysTabsMaps must run first for the same scope.
	 */
	public void carregaSysTabsMapsItems(String condicao) {
		int tabsMapId;
		TreeSet<SysTabsMapsItem> sysTabsMapsItems;
		SysTabsMap sysTabsMap;
		SysTabsMapsItem sysTabsMapsItem;
		ArrayList<Map<String,Object>> registros;

		String query = ("SELECT CTMICFOPsTabsMapID, CTMICpoDestinoID, CTMIRegra, CTMICpoOrigemID  \n"+
				"  FROM CFOPStabsMapsItems \n"+
				"    INNER JOIN CFOPsTabsMaps ON CTMICFOPsTabsMapID = CFOPsTabsMap_ID \n"+
				"  WHERE "+condicao);
		if (sysTabsMapsItemsBySysTabsMap == null) {
			sysTabsMapsItemsBySysTabsMap = new TreeMap<SysTabsMap,TreeSet<SysTabsMapsItem>>();
		} else {
			sysTabsMapsItemsBySysTabsMap.clear();
		}
		registros = Sql.readRegistrosToArrayListOfMap(getSysConexao(), query, null);
		for (Map<String,Object> registro : registros) {
			// A NULL CTMICFOPsTabsMapID would throw when unboxed into the int.
			tabsMapId = (Integer)registro.get("CTMICFOPsTabsMapID");
			sysTabsMap = sysTabsMapByCode.get(tabsMapId);
			sysTabsMapsItem = new SysTabsMapsItem(this);
			sysTabsMapsItems = sysTabsMapsItemsBySysTabsMap.get(sysTabsMap);
			if (sysTabsMapsItems == null) {
				sysTabsMapsItems = new TreeSet<SysTabsMapsItem>();
				sysTabsMapsItemsBySysTabsMap.put(sysTabsMap, sysTabsMapsItems);
			}
			sysTabsMapsItems.add(sysTabsMapsItem);
			sysTabsMapsItem.tabsMapId = tabsMapId;
			sysTabsMapsItem.sysCampoDestinoId = (Integer)registro.get("CTMICpoDestinoID");
			sysTabsMapsItem.regra = (String)registro.get("CTMIRegra");
			sysTabsMapsItem.sysCampoOrigemId = (Integer)registro.get("CTMICpoOrigemID");
		}
	}

	/**
	 * Central translator. It renders the tokenManager's current token as T-SQL text and returns
	 * it. Helpers may advance the token manager past their arguments and may append setup
	 * statements to preExecucao. Keywords mostly come back padded with spaces. Function-like words
	 * (WITH, CONVERT, COALESCE, ISNULL, MAX, MIN, SUM, ROUND) have no trailing space, so the
	 * callers' space-merging yields " MAX" + " (" = "MAX(".
	 */
	public String valorSubstituto(ISource source, TokenManager tokenManager, StringBuffer preExecucao) throws CompCodigoException {
		Token token = tokenManager.getCurToken();
		String valor = null;
		
		switch (token.kind) {
			case 7:
				valor = " SELECT ";
				break;
			case 15:
				valor = " FROM ";
				break;
			case 16:
				valor = " WITH";
				break;
			case 17:
				valor = " INNER ";
				break;
			case 20:
				valor = " ON ";
				break;
			case 22:
				valor = " JOIN ";
				break;
			case 28:
				valor = " WHERE ";
				break;
			case 31:
				valor = " NULL ";
				break;
			case 33:
				valor = " IS ";
				break;
			case 34:
				valor = " IN ";
				break;
			case 38:
				valor = " WHEN ";
				break;
			case 39:
				valor = " THEN ";
				break;
			case 40:
				valor = " ELSE ";
				break;
			case 41:
				valor = " BEGIN ";
				break;
			case 42:
				valor = " END ";
				break;
			case 49:
				// Kind 49 starts a DECLARE; variable declarations return null here because they
				// are collected in declaracaoByName instead of being emitted inline.
				valor = valorSubstitutoDeclare(source, tokenManager);
				break;
			case 50:
				valor = " SET ";
				break;
			case 51:
				valor = " IF ";
				break;
			case 55:
				valor = " INSERT ";
				break;
			case 58:
				valor = " DELETE ";
				break;
			case 126:
				valor = " AND ";
				break;
			case 127:
				valor = " OR ";
				break;
			case 128:
				valor = " NOT ";
				break;
			case 145:
				valor = " CASE ";
				break;
			case 147:
				valor = " CONVERT";
				break;
			case 148:
				valor = " COALESCE";
				break;
			case 165:
				valor = " ISNULL";
				break;
			case 184:
				valor = " COUNT ";
				break;
			case 185:
				valor = " MAX";
				break;
			case 186:
				valor = " MIN";
				break;
			case 187:
				valor = " SUM";
				break;
			case 198:
				valor = " FLOOR ";
				break;
			case 205:
				valor = " ROUND";
				break;
			case 241:
				// Kinds 241 to 259 are the rule language's own functions; each helper reads its
				// own "( ... )" arguments from the token manager.
				valor = valorSubstitutoCfopId(source, tokenManager);
				break;
			case 242:
				valor = valorSubstitutoModifId(source, tokenManager);
				break;
			case 243:
				valor = valorSubstitutoCfopsCampoId(source, tokenManager);
				break;
			case 244:
				valor = valorSubstitutoGetFaseId(source, tokenManager);
				break;
			case 245:
				valor = valorSubstitutoGetFator(source, tokenManager, preExecucao);
				break;
			case 246:
				valor = valorSubstitutoGetStatus(source, tokenManager, preExecucao);
				break;
			case 247:
				valor = valorSubstitutoGetId(source, tokenManager, preExecucao);
				break;
			case 248:
				valor = valorSubstitutoSoma(source, tokenManager, preExecucao);
				break;
			case 249:
				valor = valorSubstitutoMaximo(source, tokenManager, preExecucao);
				break;
			case 250:
				valor = valorSubstitutoMinimo(source, tokenManager, preExecucao);
				break;
			case 251:
				valor = valorSubstitutoConcat(source, tokenManager, preExecucao);
				break;
			case 252:
				valor = valorSubstitutoInFase(source, tokenManager);
				break;
			case 253:
				valor = valorSubstitutoIsMember(source, tokenManager);
				break;
			case 254:
				valor = valorSubstitutoIsMemberAll(source, tokenManager);
				break;
			case 255:
				valor = valorSubstitutoIsMemberAny(source, tokenManager);
				break;
			case 256:
				valor = valorSubstitutoGetValor(source, tokenManager);
				break;
			case 257:
				valor = valorSubstitutoGetSigla(source, tokenManager, preExecucao);
				break;
			case 258:
				valor = valorSubstitutoMensagem(source, tokenManager, preExecucao);
				break;
			case 259:
				valor = valorSubstitutoExecScript(source, tokenManager, preExecucao);
				break;
			case 261:
				valor = " "+token.image+" ";
				break;
			case 264:
				valor = " "+token.image+" ";
				break;
			case 267:
				// Kind 267 becomes a function call only when "(" follows; otherwise the helper
				// rewinds and the plain image is used.
				valor = valorSubstitutoFuncao(source, tokenManager, preExecucao);
				if (valor != null) {
					break;
				}
				valor = " "+token.image+" ";
				break;
			case 270:
				// Identifiers are tried in a fixed order: ProcessoId() for Exec sources, then a
				// table's "<singular>id(", then a field name, then the raw text. A field whose
				// name matches a table id function is therefore never reached through this path.
				valor = valorSubstitutoProcessoId(source, tokenManager);
				if (valor != null) {
					break;
				}
				valor = valorSubstitutoTabelaId(source, tokenManager);
				if (valor != null) {
					break;
				}
				valor = valorSubstitutoCampo(source, tokenManager);
				if (valor != null) {
					break;
				}
				valor = " "+token.image+" ";
				break;
			case 272:
				valor = " "+token.image+" ";
				break;
			case 274:
				valor = " = ";
				break;
			case 286:
				valor = " + ";
				break;
			case 287:
				valor = " - ";
				break;
			case 292:
				valor = ".";
				break;
			case 293:
				valor = ", ";
				break;
			case 294:
				valor = " (";
				break;
			case 295:
				valor = ") ";
				break;
			default:
				valor = " "+token.image+" ";
				break;
		}
		return valor;
	}
	
	private String valorSubstitutoCampo(ISource source, TokenManager tokenManager) throws CompCodigoException {
		String nomeVariavel;
		Token token = tokenManager.getCurToken();
		SysCampoCompilador sysCampo;
		sysCampo = getSysCampoCompilador(source.getCfopId(), token.image);
		if (sysCampo == null) {
			return null;
		}
		if (!(source == null) && (source instanceof SysCampoCompilador) && !((SysCampoCompilador)source).isExecucao()) {
			nomeVariavel = "@"+sysCampo.getNome();
			Declaracao declaracao = getDeclaracao(nomeVariavel);
			// The type is set only for a newly created declaration, so the first field seen with
			// that variable name decides its type.
			if (declaracao.nova) {
				declaracao.setTipo(sysCampo);
			}
			return " "+declaracao.nomeVariavel+" ";
		}
		return " "+token.image+" ";
	}

	/**
	 * Expects exactly "()" and emits the source's CFOP id as a numeric literal, e.g. " 12 ".
	 */
	private String valorSubstitutoCfopId(ISource source, TokenManager tokenManager) throws CompCodigoException {
		Token token = tokenManager.getNextToken();
		if (token.kind != 294) {
			throw new CompCodigoException(source, "PARENTESES \"(\" ERA ESPERADO",token);
		}
		token = tokenManager.getNextToken();
		if (token.kind != 295) {
			throw new CompCodigoException(source, "PARENTESES \")\" ERA ESPERADO",token);
		}
		return " "+source.getCfopId()+" ";
	}
	
	/**
	 * Resolves a field, given as an identifier or a quoted string, to its numeric id within the
	 * source's CFOP, with the global fallback. It expects the form "(" name ")".
	 */
	private String valorSubstitutoCfopsCampoId(ISource source, TokenManager tokenManager) throws CompCodigoException {
		String nomeCampo = null;
		
		Token token = tokenManager.getNextToken();
		if (token.kind != 294) {
			throw new CompCodigoException(source, "PARENTESES \"(\" ERA ESPERADO",token);
		}
		token = tokenManager.getNextToken();
		if (!(token.kind == 270) && !(token.kind == 272)) {
			throw new CompCodigoException(source, "IDENTIFICADOR/STRING ERA ESPERADO, RECEBIDO \" "+token.image+" \"",token);
		}
		if (token.kind == 270) {
			nomeCampo = token.image;
		}
		if (token.kind == 272) {
			// Quoted strings are unwrapped with substring(1) and UtilString.left(...,-1) before
			// the lookup.
			nomeCampo = token.image.substring(1);
			nomeCampo = UtilString.left(nomeCampo,-1);
		}
		SysCampoCompilador sysCampo = getSysCampoCompilador(source.getCfopId(), nomeCampo);
		if (sysCampo == null) {
			throw new CompCodigoException(source, "NOME DE CAMPO \" "+token.image+" \" N\u00c3O RECONHECIDO",token);
		}
		token = tokenManager.getNextToken();
		if (token.kind != 295) {
			throw new CompCodigoException(source, "PARENTESES \")\" ERA ESPERADO",token);
		}
		return " "+sysCampo.getCampoId()+" ";
	}
	
	/**
	 * Compiles CONCAT(expr [, 'sep' [, 0|1 [, table]]]) into setup statements. These fill a
	 * VARCHAR(1000) variable by appending each row's value plus the separator, taken from rows of
	 * the table linked to the source's own table. They then trim the trailing separator; rep 0
	 * applies DISTINCT first.
	 */
	private String valorSubstitutoConcat(ISource source, TokenManager tokenManager, StringBuffer preExecucao) throws CompCodigoException {
		Token token = tokenManager.getCurToken();
		boolean oldValorEndsWithSpace;
		Boolean rep = null;
		Token tokenSav;
		int npar;
		String expressao;
		SysTabelaCompilador sysTabela = null;
		String valor;
		SysCampoCompilador sysCampo;
		String nomeVariavel;
		String nomeTabela = null;
		SysCampoCompilador sysCampoI;
		String separador = null;

		// Only non-execution field sources are allowed, because the generated WHERE uses the
		// source table's @<singular>_ID variable.
		if (source == null || !(source instanceof SysCampoCompilador) || ((SysCampoCompilador)source).isExecucao()) {
			throw new CompCodigoException(source, "A FUN\u00c7AO CONCAT S\u00d3 PODE SER USADA EM CAMPOS N\u00c3O EXECU\u00c7\u00c3O",token);
		}
		sysCampo = (SysCampoCompilador)source;
		nomeVariavel = "@CONCAT"+UtilString.right("00000"+varIndex,5);
		Declaracao declaracao = getDeclaracao(nomeVariavel);
		if (declaracao.nova) {
			declaracao.setTipo("VARCHAR", 1000, 0);
			varIndex++;
		}

		token = tokenManager.getNextToken();
		if (token.kind != 294) {
			throw new CompCodigoException(source, "PARENTESES \"(\" ERA ESPERADO",token);
		}
		oldValorEndsWithSpace = false;
		tokenSav = token;
		npar = 1;
		
		expressao = null;
		separador = null;
		rep = null;
		nomeTabela = null;
		
		// The arguments are parsed twice. The first pass finds the table name, which defaults to
		// ProcessosItems. The second rewinds to the saved "(" and rebuilds the expression, so that
		// columns of that table stay plain column names instead of becoming @variables.
		for (;;) {
			if (nomeTabela != null) {
				sysTabela = getSysTabelaCompilador(source.getCfopId(), nomeTabela);
				if (sysTabela == null) {
					throw new CompCodigoException(source, "TABELA \""+nomeTabela+"\" N\u00c3O ENCONTRADA",token);
				}
			}
			expressao = "";
			tokenManager.setCurToken(tokenSav);
			npar = 1;
			for (;;) {
				token = tokenManager.getNextToken();
				if (token.kind == 0) {
					throw new CompCodigoException(source, "REGRA INCOMPLETA",token);
				}
				if (token.kind == 294) {
					npar++;
				}
				if (token.kind == 295) {
					npar--;
				}
				// Depth tracking: the saved "(" sets npar to 1. A comma at depth 1 ends the
				// expression, and a ")" bringing npar to 0 ends the whole argument list. For
				// CONCAT(a(b,c),'-'), the comma inside a(b,c) is at depth 2 and is kept.
				if (token.kind == 293 && npar == 1 || npar == 0) {
					break;
				}
				valor = null;
				//Se for campo
				if (sysTabela != null) {
					sysCampoI = getSysCampoCompilador(source.getCfopId(), token.image);
					if (sysCampoI != null && getSysCampoCompiladors(sysTabela).contains(sysCampoI)) {
						valor =	" "+token.image+" ";
					}
				}
				//Se n\u00e3o for campo
				if (valor == null) {
					valor = valorSubstituto(source, tokenManager, preExecucao);
				}

				//Troca dupla ocorr\u00eancia de espa\u00e7os por 1
				if (oldValorEndsWithSpace && valor.startsWith(" ")) {
					expressao += " ";
				}
				expressao += valor.trim();
				oldValorEndsWithSpace = valor.endsWith(" ");
			}
			// Optional arguments are read positionally: first a string separator, then a 0/1 flag,
			// then a table identifier. Each must be preceded by a comma.
			if (token.kind == 293) {
				token = tokenManager.getNextToken();
				if (token.kind != 272) {
					throw new CompCodigoException(source, "ERA ESPERADA UMA STRING",token);
				}
				separador = token.image;
				token = tokenManager.getNextToken();
			}
			if (token.kind == 293) {
				token = tokenManager.getNextToken();
				if (token.kind != 264) {
					throw new CompCodigoException(source, "ERA ESPERADO UM VALOR INTEIRO",token);
				}
				if (token.image.equals("0")) {
					rep = false;
				} else if (token.image.equals("1")) {
					rep = true;
				} else {
					throw new CompCodigoException(source, "ERA ESPERADO UM VALOR \"0\" OU \"1\"",token);
				}
				token = tokenManager.getNextToken();
			}
			nomeTabela = "ProcessosItems";
			if (token.kind == 293) {
				token = tokenManager.getNextToken();
				if (token.kind != 270) {
					throw new CompCodigoException(source, "ERA ESPERADO UM IDENTIFICADOR NOME DE TABELA",token);
				}
				nomeTabela = token.image;
				token = tokenManager.getNextToken();
			}
			// The first pass leaves sysTabela null and loops again; the second pass has resolved
			// the table and exits here.
			if (sysTabela != null) {
				break;
			}
		}
		if (token.kind != 295) {
			throw new CompCodigoException(source, "PARENTESES \")\" ERA ESPERADO",token);
		}
		// The table's link field ties its rows to the current record through the @<singular>_ID
		// variable of the source's table.
		sysCampoI = sysTabela.getSysCampoLigacao();
		preExecucao.append("SET "+nomeVariavel+"='' \n");
		preExecucao.append("SELECT "+nomeVariavel+"="+nomeVariavel+"+CONVERT(VARCHAR(1000),"+expressao.trim()+")+"+separador+" \n");
		if (!rep) {
			preExecucao.append("  FROM (SELECT DISTINCT "+expressao.trim()+" \n");
		}
		if (rep) {
			preExecucao.append("  FROM (SELECT "+expressao.trim()+" \n");
		}
		preExecucao.append("          FROM "+sysTabela.getNomeCompostoClc()+" WITH(NOLOCK) \n");
		preExecucao.append("          WHERE "+sysCampoI.getNome()+"=@"+sysCampo.getSysTabela().getNomeSingular()+"_ID) X \n");
		preExecucao.append("IF "+nomeVariavel+"<>'' SET "+nomeVariavel+"=LEFT("+nomeVariavel+",LEN("+nomeVariavel+")-LEN(RTRIM("+separador+"))) \n");
		return " "+nomeVariavel+" ";
	}

	/**
	 * Peeks at the token after DECLARE: a variable ("@....", kind 269) goes to the variable
	 * parser, an identifier to the cursor parser. It rewinds before dispatch, so each parser reads
	 * the name itself.
	 */
	private String valorSubstitutoDeclare(ISource source, TokenManager tokenManager) throws CompCodigoException {
		String valor = null;
		
		Token tokenSav = tokenManager.getCurToken();
		Token token = tokenManager.getNextToken();
		if (token.kind != 269 && token.kind != 270) {
			throw new CompCodigoException(source,"VARI\u00c1VEL \"@....\" OU IDENTIFICADOR ERAM ESPERADOS",token);
		}
		if (token.kind == 269) {
			tokenManager.setCurToken(tokenSav);
			valor = valorSubstitutoDeclareVariavel(source, tokenManager);
		} else if (token.kind == 270) {
			tokenManager.setCurToken(tokenSav);
			valor = valorSubstitutoDeclareCursor(source, tokenManager);
		}
		return valor;
	}

	private String valorSubstitutoDeclareVariavel(ISource source, TokenManager tokenManager) throws CompCodigoException {
		int tipoP1;
		int tipoP2;
		Declaracao declaracao;
		String tipo;
		
		Token token = tokenManager.getNextToken();
		if (token.kind != 269) {
			throw new CompCodigoException(source,"VARI\u00c1VEL \"@....\" ERA ESPERADA",token);
		}
		String nomeVariavel = token.image;
		tipo = "";
		tipoP1 = 0;
		tipoP2 = 0;
		token = tokenManager.getNextToken();
		// A token of a kind outside 100 to 125 leaves tipo empty and is not consumed here.
		if (token.kind == 100) {
			tipo = token.image;
		} else if (token.kind == 101) {
			tipo = token.image;
		} else if (token.kind == 102) {
			tipo = token.image;
		} else if (token.kind == 103) {
			tipo = token.image;
		} else if (token.kind == 104) {
			tipo = token.image;
		} else if (token.kind == 105) {
			tipo = token.image;
			token = tokenManager.getNextToken();
			if (token.kind != 294) {
				throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
			}
			token = tokenManager.getNextToken();
			if (token.kind != 264) {
				throw new CompCodigoException(source,"UM NUMERO INTEIRO ERA ESPERADO",token);
			}
			tipoP1 = new Integer(token.image);
			token = tokenManager.getNextToken();
			if (token.kind == 293) {
				token = tokenManager.getNextToken();
				if (token.kind != 264) {
					throw new CompCodigoException(source,"UM NUMERO INTEIRO ERA ESPERADO",token);
				}
				tipoP2 = new Integer(token.image);
				token = tokenManager.getNextToken();
				if (token.kind != 295) {
					throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
				}
			} else if (token.kind != 295) {
				throw new CompCodigoException(source,"ERA ESPERADO PARENTESES \")\" OU VIRGULA",token);
			}
		} else if (token.kind == 106) {
			tipo = token.image;
		} else if (token.kind == 107) {
			tipo = token.image;
		} else if (token.kind == 108) {
			tipo = token.image;
		} else if (token.kind == 109) {
			tipo = token.image;
		} else if (token.kind == 110) {
			tipo = token.image;
		} else if (token.kind == 111) {
			tipo = token.image;
		} else if (token.kind == 112) {
			tipo = token.image;
		} else if (token.kind == 113) {
			tipo = token.image;
			token = tokenManager.getNextToken();
			if (token.kind != 294) {
				throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
			}
			token = tokenManager.getNextToken();
			if (token.kind != 264) {
				throw new CompCodigoException(source,"UM NUMERO INTEIRO ERA ESPERADO",token);
			}
			tipoP1 = new Integer(token.image);
			token = tokenManager.getNextToken();
			if (token.kind != 295) {
				throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
			}
		} else if (token.kind == 114) {
			tipo = token.image;
			token = tokenManager.getNextToken();
			if (token.kind != 294) {
				throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
			}
			token = tokenManager.getNextToken();
			if (token.kind != 264) {
				throw new CompCodigoException(source,"UM N\u00daMERO INTEIRO ERA ESPERADO",token);
			}
			tipoP1 = new Integer(token.image);
			token = tokenManager.getNextToken();
			if (token.kind != 295) {
				throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
			}
		} else if (token.kind == 115) {
			tipo = token.image;
		} else if (token.kind == 116) {
			tipo = token.image;
			token = tokenManager.getNextToken();
			if (token.kind != 294) {
				throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
			}
			token = tokenManager.getNextToken();
			if (token.kind != 264) {
				throw new CompCodigoException(source,"UM NUMERO INTEIRO ERA ESPERADO",token);
			}
			tipoP1 = new Integer(token.image);
			token = tokenManager.getNextToken();
			if (token.kind != 295) {
				throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
			}
		} else if (token.kind == 117) {
			tipo = token.image;
			token = tokenManager.getNextToken();
			if (token.kind != 294) {
				throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
			}
			token = tokenManager.getNextToken();
			if (token.kind != 264) {
				throw new CompCodigoException(source,"UM NUMERO INTEIRO ERA ESPERADO",token);
			}
			// Kind 117 requires an integer in parentheses but does not store it, so tipoP1 stays
			// 0.
			token = tokenManager.getNextToken();
			if (token.kind != 295) {
				throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
			}
		} else if (token.kind == 118) {
			tipo = token.image;
		} else if (token.kind == 119) {
			tipo = token.image;
			token = tokenManager.getNextToken();
			if (token.kind != 294) {
				throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
			}
			token = tokenManager.getNextToken();
			if (token.kind != 264) {
				throw new CompCodigoException(source,"UM NUMERO INTEIRO ERA ESPERADO",token);
			}
			tipoP1 = new Integer(token.image);
			token = tokenManager.getNextToken();
			if (token.kind != 295) {
				throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
			}
		} else if (token.kind == 120) {
			tipo = token.image;
			token = tokenManager.getNextToken();
			if (token.kind != 294) {
				throw new CompCodigoException(source,"PARENTESES \"(\" ERA ESPERADO",token);
			}
			token = tokenManager.getNextToken();
			if (token.kind != 264) {
				throw new CompCodigoException(source,"UM NUMERO INTEIRO ERA ESPERADO",token);
			}
			tipoP1 = new Integer(token.image);
			token = tokenManager.getNextToken();
			if (token.kind != 295) {
				throw new CompCodigoException(source,"PARENTESES \")\" ERA ESPERADO",token);
			}
		} else if (token.kind == 121) {
			tipo = token.image;
		} else if (token.kind == 122) {
			tipo = token.image;
		} else if (token.kind == 123) {
			tipo = token.image;
		} else if (token.kind == 124) {
			tipo = token.image;
		} else if (token.kind == 125) {
			tipo = token.image;
		}
		// An earlier declaration with the same name keeps its type; this one only fills in a new
		// entry.
		declaracao = getDeclaracao(nomeVariavel);
		if (declaracao.nova) {
			declaracao.setTipo(tipo, tipoP1, tipoP2);
		}
		return null;
	}

	/**
	 * Accepts "name CURSOR" (CURSOR being kind 122) and emits the DECLARE text directly, since
	 * cursors are not collected as variables.
	 */
	private String valorSubstitutoDeclareCursor(ISource source, TokenManager tokenManager) throws CompCodigoException {
		String nomeCursor;
		Token token = tokenManager.getNextToken();
		if (token.kind != 270) {
			throw new CompCodigoException(source,"IDENTIFICADOR ERA ESPERADO",token);
		}
		nomeCursor = token.image;
		token = tokenManager.getNextToken();
		if (token.kind != 122) {
			throw new CompCodigoException(source,"\"CURSOR\" ERA ESPERADO",token);
		}
		return "DECLARE "+nomeCursor+" CURSOR ";
	}
	
	/**
	 * Renders "name(args)" by passing each inner token through valorSubstituto and joining with
	 * space merging. When no "(" follows it rewinds and returns null, so the caller falls back to
	 * the bare name.
	 */
	private String valorSubstitutoFuncao(ISource source, TokenManager tokenManager, StringBuffer preExecucao) throws CompCodigoException {
		String nomeFuncao;
		int npar;
		boolean oldValorEndsWithSpace;
		String valor;
	
		Token token = tokenManager.getCurToken();
		Token tokenSav = token;
		
		nomeFuncao = token.image;
		token = tokenManager.getNextToken();
		if (token.kind != 294) {
			tokenManager.setCurToken(tokenSav);
			return null;
		}
		npar = 1;
		oldValorEndsWithSpace = false;
		String parametros = "";
		for (;;) {
			token = tokenManager.getNextToken();
			if (token.kind == 294) {
				npar++;
			}
			if (token.kind == 295) {
				npar--;
			}
			// Closing happens when depth returns to 0, so nested parentheses inside the arguments
			// are copied through as rendered text.
			if (npar == 0) {
				break;
			}
			valor = valorSubstituto(source, tokenManager, preExecucao);
			//Troca dupla ocorr\u00eancia de espa\u00e7os por 1
			if (oldValorEndsWithSpace && valor.startsWith(" ")) {
				parametros += " ";
			}
			parametros += valor.trim();
			oldValorEndsWithSpace = valor.endsWith(" ");
		}
		return " "+nomeFuncao+"("+parametros.trim()+") ";
	}

	/**
	 * Turns GetFaseId('name') into the phase's numeric id for the source's CFOP. An unknown name
	 * (id 0) is a compile error.
	 */
	private String valorSubstitutoGetFaseId(ISource source, TokenManager tokenManager) throws CompCodigoException {
	
		String nomeFase = null;
		Token token = tokenManager.getNextToken();
		if (token.kind != 294) {
			throw new CompCodigoException(source, "PARENTESES \"(\" ERA ESPERADO",token);
		}
		token = tokenManager.getNextToken();
		if (!(token.kind == 272)) {
			throw new CompCodigoException(source, "STRING ERA ESPERADA, RECEBIDO \" "+token.image+" \"",token);
		}
		nomeFase = token.image.substring(1);
		nomeFase = UtilString.left(nomeFase,-1);
		int faseId = getFaseId(source.getCfopId(), nomeFase);
		if (faseId == 0) {
			throw new CompCodigoException(source, "NOME DE FASE \" "+token.image+" \" N\u00c3O RECONHECIDA ",token);
		}
		token = tokenManager.getNextToken();
		if (token.kind != 295) {
			throw new CompCodigoException(source, "PARENTESES \")\" ERA ESPERADO",token);
		}
		return " "+faseId+" ";
	}
	
	/**
	 * Wraps the translated argument in a subquery for the currency factor of the given currency
	 * id; the argument can be any expression the translator accepts.
	 */
	private String valorSubstitutoGetFator(ISource source, TokenManager tokenManager, StringBuffer preExecucao) throws CompCodigoException {
	
		int npar;
		boolean oldValorEndsWithSpace;
		String expressao;
		String valor;
	
		Token token = tokenManager.getNextToken();
		if (token.kind != 294) {
			throw new CompCodigoException(source, "PARENTESES \"(\" ERA ESPERADO",token);
		}
		npar = 1;
		oldValorEndsWithSpace = false;
		expressao = "";
		for (;;) {
			token = tokenManager.getNextToken();
			if (token.kind == 294) {
				npar++;
			}
			if (token.kind == 295) {
				npar--;
			}
			if (npar == 0) {
				break;
			}
			valor = valorSubstituto(source, tokenManager, preExecucao);
			//Troca dupla ocorr\u00eancia de espa\u00e7os por 1
			if (oldValorEndsWithSpace && valor.startsWith(" ")) {
				expressao += " ";
			}
			expressao += valor.trim();
			oldValorEndsWithSpace = valor.endsWith(" ");
		}
		// The expression is parenthesised again inside the WHERE, so a compound argument such as a
		// CASE compares as one value.
		return " (SELECT MD.MDFator FROM Moedas MD WITH(NOLOCK) WHERE Moeda_ID=("+expressao+")) ";
	}

	private String valorSubstitutoGetId(ISource source, TokenManager tokenManager, StringBuffer preExecucao) throws CompCodigoException {
		int npar;
		Token token;
		String nomeTabela;
		String nomeCampo;
		boolean oldValorEndsWithSpace;
		String valor;
		SysCampoCompilador sysCampoI;
		SysTabelaCompilador sysTabela;
		String nomeVariavel;

		nomeVariavel = "@GetID"+UtilString.right("00000"+varIndex,5);
		Declaracao declaracao = getDeclaracao(nomeVariavel);
		if (declaracao.nova) {
			declaracao.setTipo("INT", 0, 0);
			varIndex++;
		}

		token = tokenManager.getNextToken();
		if (token.kind != 294) {
			throw new CompCodigoException(source, "PARENTESES \"(\" ERA ESPERADO",token);
		}
		// npar starts at 0 because "(" was already consumed; only a comma at that level separates
		// the condition from the field name.
		npar = 0;
		oldValorEndsWithSpace = false;
		String condicao = "";
		for (;;) {
			token = tokenManager.getNextToken();
			if (token.kind == 294) {
				npar++;
			}
			if (token.kind == 295) {
				npar--;
			}
			if (token.kind == 293 && npar == 0) {
				token = tokenManager.getNextToken();
				if (token.kind != 270) {
					throw new CompCodigoException(source, "ERA ESPERADO UM IDENTIFICADOR",token);
				}
				nomeCampo = token.image;
				sysCampoI = getSysCampoCompilador(source.getCfopId(), nomeCampo);
				if (sysCampoI == null) {
					throw new CompCodigoException(source, "CAMPO \""+nomeCampo+"\" N\u00c3O RECONHECIDO",token);
				}
				//Vai para o pr\u00f3ximo token
				token = tokenManager.getNextToken();
				if (token.kind != 293) {
					throw new CompCodigoException(source, "ERA ESPERADO UMA VIRGULA",token);
				}
				//Vai para o pr\u00f3ximo token
				token = tokenManager.getNextToken();
				if (token.kind != 272) {
					throw new CompCodigoException(source, "ERA ESPERADO UM NOME ENTRE ASPAS",token);
				}
				nomeTabela = token.image.substring(1);
				nomeTabela = UtilString.left(nomeTabela,-1);
				// The table is looked up under CFOP 0 only, so it must be a table without a CFOP.
				sysTabela = getSysTabelaCompilador(0, nomeTabela);
				if (sysTabela == null) {
					throw new CompCodigoException(source, "NOME DE TABELA N\u00c3O RECONHECIDO",token);
				}
				//Vai para o pr\u00f3ximo token
				token = tokenManager.getNextToken();
				if (token.kind != 295) {
					throw new CompCodigoException(source, "PARENTESES \")\" ERA ESPERADO",token);
				}
				preExecucao.append("IF ("+condicao+") AND @"+sysCampoI.getNome()+" IS NULL \n");
				preExecucao.append("  BEGIN \n");
				// The insert uses DEFAULT VALUES with a SERIALIZABLE hint, then SCOPE_IDENTITY()
				// reads the new row's identity in the same scope.
				preExecucao.append("  INSERT INTO "+sysTabela.getSysTabelaNome()+" WITH(SERIALIZABLE) DEFAULT VALUES \n");
				preExecucao.append("  SET "+nomeVariavel+"=SCOPE_IDENTITY() \n");
				preExecucao.append("  END \n");
				preExecucao.append("ELSE IF ("+condicao+") \n");
				preExecucao.append("  SET "+nomeVariavel+"=@"+sysCampoI.getNome()+" \n");
				preExecucao.append("ELSE SET "+nomeVariavel+"=NULL \n");
				return " "+nomeVariavel+" ";
			}
			valor = valorSubstituto(source, tokenManager, preExecucao);
			//Troca dupla ocorr\u00eancia de espa\u00e7os por 1
			if (oldValorEndsWithSpace && valor.startsWith(" ")) {
				condicao += " ";
			}
			condicao += valor.trim();
			oldValorEndsWithSpace = valor.endsWith(" ");
		}
	}
	
	/**
	 * Wraps the translated argument in a subquery that reads the currency's Moeda column for the
	 * given id.
	 */
	private String valorSubstitutoGetSigla(ISource source, TokenManager tokenManager, StringBuffer preExecucao) throws CompCodigoException {
	
		int npar;
		Token token;
		boolean oldValorEndsWithSpace;
		String expressao;
		String valor;
		
		token = tokenManager.getNextToken();
		if (token.kind != 294) {
			throw new CompCodigoException(source, "PARENTESES \"(\" ERA ESPERADO",token);
		}
		npar = 1;
		oldValorEndsWithSpace = false;
		expressao = "";
		for (;;) {
			token = tokenManager.getNextToken();
			if (token.kind == 294) {
				npar++;
			}
			if (token.kind == 295) {
				npar--;
			}
			if (npar == 0) {
				break;
			}
			valor = valorSubstituto(source, tokenManager, preExecucao);
			//Troca dupla ocorr\u00eancia de espa\u00e7os por 1
			if (oldValorEndsWithSpace && valor.startsWith(" ")) {
				expressao += " ";
			}
			expressao += valor.trim();
			oldValorEndsWithSpace = valor.endsWith(" ");
		}
		return " (SELECT Moeda FROM Moedas WITH(NOLOCK) WHERE Moeda_ID=("+expressao+")) ";
	}

	/**
	 * Wraps the translated argument in a subquery that reads a phase's CFAMEStatus for the given
	 * phase id.
	 */
	private String valorSubstitutoGetStatus(ISource source, TokenManager tokenManager, StringBuffer preExecucao) throws CompCodigoException {
	
		int npar;
		Token token;
		boolean oldValorEndsWithSpace;
		String expressao;
		String valor;

		token = tokenManager.getNextToken();
		if (token.kind != 294) {
			throw new CompCodigoException(source, "PARENTESES \"(\" ERA ESPERADO",token);
		}
		npar = 1;
		oldValorEndsWithSpace = false;
		expressao = "";
		for (;;) {
			token = tokenManager.getNextToken();
			if (token.kind == 294) {
				npar++;
			}
			if (token.kind == 295) {
				npar--;
			}
			if (npar == 0) {
				break;
			}
			valor = valorSubstituto(source, tokenManager, preExecucao);
			//Troca dupla ocorr\u00eancia de espa\u00e7os por 1
			if (oldValorEndsWithSpace && valor.startsWith(" ")) {
				expressao += " ";
			}
			expressao += valor.trim();
			oldValorEndsWithSpace = valor.endsWith(" ");
		}
		return " (SELECT CF.CFAMEStatus FROM CFOPsFases CF WITH(NOLOCK) WHERE CF.CFOPsFase_ID=("+expressao+")) ";
	}

	private String valorSubstitutoGetValor(ISource source, TokenManager tokenManager) throws CompCodigoException {
		String nomeCampo;
		SysCampoCompilador sysCampoI;
		String nomeCampoI;
	
		Token token = tokenManager.getCurToken();
		if (!(source == null) && (source instanceof SysCampoCompilador) && ((SysCampoCompilador)source).isExecucao()) {
			//Vai para o pr\u00f3ximo token
			token = tokenManager.getNextToken();
			if (token.kind != 294) {
				throw new CompCodigoException(source, "PARENTESES \"(\" ERA ESPERADO",token);
			}
			//Vai para o pr\u00f3ximo token
			token = tokenManager.getNextToken();
			if (token.kind != 270) {
				throw new CompCodigoException(source, "IDENTIFICADOR ERA ESPERADO",token);
			}
			nomeCampo = token.image;
			sysCampoI = getSysCampoCompilador(source.getCfopId(), nomeCampo);
			if (sysCampoI == null) {
				throw new CompCodigoException(source, "O campo \""+nomeCampo+"\" n\u00e3o foi encontrado!",token);
			} else {
				nomeCampoI = sysCampoI.getNome();
			}
			//Vai para o pr\u00f3ximo token
			token = tokenManager.getNextToken();
			if (token.kind != 295) {
				throw new CompCodigoException(source, "PARENTESES \")\" ERA ESPERADO",token);
			}
			return " @"+nomeCampoI+" ";
		}
		throw new CompCodigoException(source, "A FUN\u00c7\u00c3O GETVALOR S\u00d3 PODE SER USADA EM CAMPOS DE EXECU\u00c7\u00c3O",token);
	}

	private String valorSubstitutoInFase(ISource source, TokenManager tokenManager) throws CompCodigoException {
		String parametros = "";
		String nomeFase;
		Token token = tokenManager.getNextToken();
		if (token.kind != 294) {
			throw new CompCodigoException(source, "PARENTESES \"(\" ERA ESPERADO",token);
		}
		for (;;) {
			token = tokenManager.getNextToken();
			if (token.kind == 295) {
				break;
			}
			if (token.kind == 272) {
				nomeFase = token.image.substring(1);
				nomeFase = UtilString.left(nomeFase,-1);
				int faseId = getFaseId(source.getCfopId(), nomeFase);
				if (faseId == 0) {
					throw new CompCodigoException(source, "NOME DE FASE \" "+token.image+" \" N\u00c3O RECONHECIDA ",token);
				}
				parametros += faseId;
			} else if (token.kind == 293) {
				parametros += ", ";
			} else
				throw new CompCodigoException(source, "TAG \""+token.image+"\" INACEIT\u00c1VEL ",token);
		}
		// Empty parentheses produce "IN()" because the loop exits on the first ")".
		return " @ProcCFOPsFaseID IN("+parametros+") ";
	}

	/**
	 * IsMember('group') becomes an IS_MEMBER check on the name that SysConexao.getGrupoGR gives
	 * for the group's id. Unlike most helpers, the result has no surrounding spaces.
	 */
	private String valorSubstitutoIsMember(ISource source, TokenManager tokenManager) throws CompCodigoException {
		String nomeGrupo;
		Integer grupoId;
		Token token = tokenManager.getNextToken();
		if (token.kind != 294) {
			throw new CompCodigoException(source, "PARENTESES \"(\" ERA ESPERADO",token);
		}
		token = tokenManager.getNextToken();
		if (!(token.kind == 272)) {
			throw new CompCodigoException(source, "NOME DE GRUPO ERA ESPERADO",token);
		}
		nomeGrupo = token.image.substring(1);
		nomeGrupo = UtilString.left(nomeGrupo,-1);
		// getGrupoId returns an int with 0 for unknown names; it is boxed here, so the null test
		// below never matches.
		grupoId = getGrupoId(nomeGrupo);
		if (grupoId == null) {
			throw new CompCodigoException(source, "NOME DE GRUPO \" "+token.image+" \" N\u00c3O RECONHECIDO ",token);
		}
		token = tokenManager.getNextToken();
		if (token.kind != 295) {
			throw new CompCodigoException(source, "PARENTESES \")\" ERA ESPERADO",token);
		}
		return "IS_MEMBER('"+SysConexao.getGrupoGR(grupoId)+"')=1";
	}

	/**
	 * IsMemberAll joins one IS_MEMBER check per quoted group with AND, so every group is required,
	 * and the whole list is wrapped in parentheses.
	 */
	private String valorSubstitutoIsMemberAll(ISource source, TokenManager tokenManager) throws CompCodigoException {
		String nomeGrupo;
		Integer grupoId;
		
		String valorSubstituto = "";
		Token token = tokenManager.getNextToken();
		if (token.kind != 294) {
			throw new CompCodigoException(source, "PARENTESES \"(\" ERA ESPERADO",token);
		}
		for (;;) {
			token = tokenManager.getNextToken();
			if (token.kind == 295) {
				break;
			}
			if (token.kind == 272) {
				nomeGrupo = token.image.substring(1);
				nomeGrupo = UtilString.left(nomeGrupo,-1);
				grupoId = getGrupoId(nomeGrupo);
				if (grupoId == null) {
					throw new CompCodigoException(source, "NOME DE GRUPO \" "+token.image+" \" N\u00c3O RECONHECIDO ",token);
				}
				valorSubstituto += "IS_MEMBER('"+SysConexao.getGrupoGR(grupoId)+"')=1";
			} else if (token.kind == 293) {
				valorSubstituto += " AND ";
			} else
				throw new CompCodigoException(source, "TAG \""+token.image+"\" INACEIT\u00c1VEL ",token);
		}
		return " ("+valorSubstituto+") ";
	}

	/**
	 * Same as IsMemberAll but joined with OR, so membership in any one listed group satisfies it.
	 */
	private String valorSubstitutoIsMemberAny(ISource source, TokenManager tokenManager) throws CompCodigoException {
		String nomeGrupo;
		Integer grupoId;
		
		String valorSubstituto = "";
		Token token = tokenManager.getNextToken();
		if (token.kind != 294) {
			throw new CompCodigoException(source, "PARENTESES \"(\" ERA ESPERADO",token);
		}
		for (;;) {
			token = tokenManager.getNextToken();
			if (token.kind == 295) {
				break;
			}
			if (token.kind == 272) {
				nomeGrupo = token.image.substring(1);
				nomeGrupo = UtilString.left(nomeGrupo,-1);
				grupoId = getGrupoId(nomeGrupo);
				if (grupoId == null) {
					throw new CompCodigoException(source, "NOME DE GRUPO \" "+token.image+" \" N\u00c3O RECONHECIDO ",token);
				}
				valorSubstituto += "IS_MEMBER('"+SysConexao.getGrupoGR(grupoId)+"')=1";
			} else if (token.kind == 293) {
				valorSubstituto += " OR ";
			} else
				throw new CompCodigoException(source, "TAG \""+token.image+"\" INACEIT\u00c1VEL ",token);
		}
		return " ("+valorSubstituto+") ";
	}

	/**
	 * Compiles MAXIMO(expr [, table]) into setup statements that store MAX(expr) over the linked
	 * table's rows into a DECIMAL(30,7) variable. It uses the same two-pass parse as CONCAT, minus
	 * the separator and flag arguments.
	 */
	private String valorSubstitutoMaximo(ISource source, TokenManager tokenManager, StringBuffer preExecucao) throws CompCodigoException {

		Token token;
		boolean oldValorEndsWithSpace;
		Token tokenSav;
		String expressao;
		int npar;
		String valor;
		SysCampoCompilador sysCampo;
		String nomeVariavel;
		String nomeTabela = null;
		SysTabelaCompilador sysTabela = null;
		SysCampoCompilador sysCampoI;

		token = tokenManager.getCurToken();
		if (source == null || !(source instanceof SysCampoCompilador) || ((SysCampoCompilador)source).isExecucao()) {
			throw new CompCodigoException(source, "A FUN\u00c7AO MAXIMO S\u00d3 PODE SER USADA EM CAMPOS N\u00c3O EXECU\u00c7\u00c3O",token);
		}
		sysCampo = (SysCampoCompilador)source;
		nomeVariavel = "@MAX"+UtilString.right("00000"+varIndex,5);
		Declaracao declaracao = getDeclaracao(nomeVariavel);
		if (declaracao.nova) {
			declaracao.setTipo("DECIMAL", 30, 7);
			varIndex++;
		}

		//Vai para o pr\u00f3ximo token
		token = tokenManager.getNextToken();
		if (token.kind != 294) {
			throw new CompCodigoException(source, "PARENTESES \"(\" ERA ESPERADO",token);
		}
		oldValorEndsWithSpace = false;
		tokenSav = token;
		
		expressao = null;
		nomeTabela = null;
		
		for (;;) {
			if (nomeTabela != null) {
				sysTabela = getSysTabelaCompilador(source.getCfopId(), nomeTabela);
				if (sysTabela == null) {
					throw new CompCodigoException(source, "TABELA \""+nomeTabela+"\" N\u00c3O ENCONTRADA",token);
				}
			}
			expressao = "";
			tokenManager.setCurToken(tokenSav);
			npar = 1;
			for (;;) {
				token = tokenManager.getNextToken();
				if (token.kind == 0) {
					throw new CompCodigoException(source, "REGRA INCOMPLETA",token);
				}
				if (token.kind == 294) {
					npar++;
				}
				if (token.kind == 295) {
					npar--;
				}
				if (token.kind == 293 && npar == 1 || npar == 0) {
					break;
				}
				valor = null;
				//Se for campo
				if (sysTabela != null) {
					sysCampoI = getSysCampoCompilador(source.getCfopId(), token.image);
					if (sysCampoI != null && getSysCampoCompiladors(sysTabela).contains(sysCampoI)) {
						valor =	" "+token.image+" ";
					}
				}
				//Se n\u00e3o for campo
				if (valor == null) {
					valor = valorSubstituto(source, tokenManager, preExecucao);
				}

				//Troca dupla ocorr\u00eancia de espa\u00e7os por 1
				if (oldValorEndsWithSpace && valor.startsWith(" ")) {
					expressao += " ";
				}
				expressao += valor.trim();
				oldValorEndsWithSpace = valor.endsWith(" ");
			}
			nomeTabela = "ProcessosItems";
			if (token.kind == 293) {
				token = tokenManager.getNextToken();
				if (token.kind != 270) {
					throw new CompCodigoException(source, "ERA ESPERADO UM IDENTIFICADOR NOME DE TABELA",token);
				}
				nomeTabela = token.image;
				token = tokenManager.getNextToken();
			}
			if (sysTabela != null) {
				break;
			}
		}
		if (token.kind != 295) {
			throw new CompCodigoException(source, "PARENTESES \")\" ERA ESPERADO",token);
		}
		sysCampoI = sysTabela.getSysCampoLigacao();
		// The variable is set to 0 first; if no rows match, the MAX aggregate yields NULL and the
		// SELECT assigns it.
		preExecucao.append("SET "+nomeVariavel+"=0 \n");
		preExecucao.append("SELECT "+nomeVariavel+"=MAX("+expressao.trim()+") \n");
		preExecucao.append("  FROM "+sysTabela.getNomeCompostoClc()+" WITH(NOLOCK) \n");
		preExecucao.append("  WHERE "+sysCampoI.getNome()+"=@"+sysCampo.getSysTabela().getNomeSingular()+"_ID \n");
		return " "+nomeVariavel+" ";
	}

	private String valorSubstitutoMensagem(ISource source, TokenManager tokenManager, StringBuffer preExecucao) throws CompCodigoException {
		int npar;
		Token token;
		boolean oldValorEndsWithSpace;
		String expressao;
		String valor;
		String cancelar;
		StringBuffer regraExpandida;
		
		Token curToken = tokenManager.getCurToken();
		token = tokenManager.getNextToken();
		//Verifica se possui par\u00eantesis, se n\u00e3o possuir retorna o pr\u00f3prio nome
		//da fun\u00e7\u00e3o
		if (token.kind != 294) {
			tokenManager.setCurToken(curToken);
			return " Mensagem ";
		}
		if (source == null) {
			throw new CompCodigoException(source, "A FUN\u00c7\u00c3O MENSAGEM() S\u00d3 PODE SER USADA COM A FONTE DE C\u00d3DIGO DEFINIDA",curToken);
		}
		if (!(source instanceof SysCampoCompilador) && !(source instanceof CompGetSetExec.Exec)) {
			throw new CompCodigoException(source, "A FUN\u00c7\u00c3O MENSAGEM() S\u00d3 PODE SER USADA EM CAMPOS DE EXECU\u00c7\u00c3O OU EXECANTES / EXECDEPOIS",curToken);
		}
		if (source instanceof SysCampoCompilador && !((SysCampoCompilador)source).isExecucao()) {
			throw new CompCodigoException(source, "A FUN\u00c7\u00c3O MENSAGEM() S\u00d3 PODE SER USADA EM CAMPOS DE EXECU\u00c7\u00c3O",curToken);
		}
		npar = 1;
		oldValorEndsWithSpace = false;
		
		expressao = "";
		for (;;) {
			token = tokenManager.getNextToken();
			if (token.kind == 294) {
				npar++;
			}
			if (token.kind == 295) {
				npar--;
			}
			// A comma at depth 1 ends the message expression and opens the optional flag, while
			// depth 0 ends the call.
			if (token.kind == 293 && npar == 1 || npar == 0) {
				break;
			}
			if (token.kind == 0) {
				throw new CompCodigoException(source, "FIM DE C\u00d3DIGO INESPERADO",token);
			}
			valor = valorSubstituto(source, tokenManager, preExecucao);

			//Troca dupla ocorr\u00eancia de espa\u00e7os por 1
			if (oldValorEndsWithSpace && valor.startsWith(" ")) {
				expressao += " ";
			}
			expressao += valor.trim();
			oldValorEndsWithSpace = valor.endsWith(" ");
		}
		cancelar = "";
		if (token.kind == 293) {
			token = tokenManager.getNextToken();
			if (token.kind != 264) {
				throw new CompCodigoException(source, "ERA ESPERADO UM N\u00daMERO",token);
			}
			cancelar = token.image;
			if (!cancelar.equals("0") && !cancelar.equals("1")) {
				throw new CompCodigoException(source, "AS OP\u00c7\u00d5ES S\u00c3O 0 OU 1 ",token);
			}
			token = tokenManager.getNextToken();
		}
		if (token.kind != 295) {
			throw new CompCodigoException(source, "PARENTESES \")\" ERA ESPERADO",token);
		}
		
		regraExpandida = new StringBuffer(" ");
		// Flag 0 raises error number 60002 and continues. Flag 1 raises 60001 and then returns -1.
		// For field sources it also commits when @@TRANCOUNT is above 1 and otherwise rolls back.
		if (cancelar.equals("0")) {
			regraExpandida.append("BEGIN -- Interpreta\u00e7\u00e3o da Mensagem \n");
			regraExpandida.append("SET @XZW="+expressao+" \n");
			regraExpandida.append("RAISERROR(60002,11,1,@XZW) \n");
			regraExpandida.append("END ");
		} else if (cancelar.equals("1") && source instanceof SysCampoCompilador) {
			regraExpandida.append("BEGIN -- Interpreta\u00e7\u00e3o da Mensagem \n");
			regraExpandida.append("SET @XZW="+expressao+" \n");
			regraExpandida.append("RAISERROR(60001,11,1,@XZW) \n");
			regraExpandida.append("IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END ");
		} else if (cancelar.equals("1") && source instanceof CompGetSetExec.Exec) {
			regraExpandida.append("BEGIN -- Interpreta\u00e7\u00e3o da Mensagem \n");
			regraExpandida.append("SET @XZW="+expressao+" \n");
			regraExpandida.append("RAISERROR(60001,11,1,@XZW) \n");
			regraExpandida.append("RETURN -1 END ");
		}
		return regraExpandida.toString();
	}

	private String valorSubstitutoExecScript(ISource source, TokenManager tokenManager, StringBuffer preExecucao) throws CompCodigoException {
		int npar;
		Token token;
		boolean oldValorEndsWithSpace;
		String expressao;
		String valor;
		StringBuffer regraExpandida;

		Token curToken = tokenManager.getCurToken();
		token = tokenManager.getNextToken();
		//Verifica se possui par\u00eantesis, se n\u00e3o possuir retorna o pr\u00f3prio nome
		//da fun\u00e7\u00e3o
		if (token.kind != 294) {
			tokenManager.setCurToken(curToken);
			return " ExecScript ";
		}
		if (source == null) {
			throw new CompCodigoException(source, "A FUN\u00c7\u00c3O ExecScript() S\u00d3 PODE SER USADA COM A FONTE DE C\u00d3DIGO DEFINIDA",curToken);
		}
		if (!(source instanceof SysCampoCompilador) && !(source instanceof CompGetSetExec.Exec)) {
			throw new CompCodigoException(source, "A FUN\u00c7\u00c3O ExecScript() S\u00d3 PODE SER USADA EM CAMPOS DE EXECU\u00c7\u00c3O OU EXECANTES / EXECDEPOIS",curToken);
		}
		if (source instanceof SysCampoCompilador && !((SysCampoCompilador)source).isExecucao()) {
			throw new CompCodigoException(source, "A FUN\u00c7\u00c3O ExecScript() S\u00d3 PODE SER USADA EM CAMPOS DE EXECU\u00c7\u00c3O",curToken);
		}
		npar = 1;
		oldValorEndsWithSpace = false;
		
		expressao = "";
		for (;;) {
			token = tokenManager.getNextToken();
			if (token.kind == 294) {
				npar++;
			}
			if (token.kind == 295) {
				npar--;
			}
			if (npar == 0) {
				break;
			}
			if (token.kind == 0) {
				throw new CompCodigoException(source, "FIM DE C\u00d3DIGO INESPERADO",token);
			}
			valor = valorSubstituto(source, tokenManager, preExecucao);

			//Troca dupla ocorr\u00eancia de espa\u00e7os por 1
			if (oldValorEndsWithSpace && valor.startsWith(" ")) {
				expressao += " ";
			}
			expressao += valor.trim();
			oldValorEndsWithSpace = valor.endsWith(" ");
		}
		// The loop only ends when depth reaches 0 on a ")", so this check is always satisfied at
		// that point.
		if (token.kind != 295) {
			throw new CompCodigoException(source, "PARENTESES \")\" ERA ESPERADO",token);
		}
		
		regraExpandida = new StringBuffer(" ");
		regraExpandida.append("BEGIN -- Interpreta\u00e7\u00e3o de ExecScript \n");
		regraExpandida.append("SET @XZW="+expressao+" \n");
		regraExpandida.append("RAISERROR(60000,-1,1,@XZW) \n");
		regraExpandida.append("END ");
		return regraExpandida.toString();
	}

	private String valorSubstitutoMinimo(ISource source, TokenManager tokenManager, StringBuffer preExecucao) throws CompCodigoException {

		boolean oldValorEndsWithSpace;
		Token token;
		Token tokenSav;
		String expressao;
		int npar;
		String valor;
		String nomeVariavel;
		SysCampoCompilador sysCampo;
		SysCampoCompilador sysCampoI;
		String nomeTabela = null;
		SysTabelaCompilador sysTabela = null;
		
		token = tokenManager.getCurToken();
		if (source == null || !(source instanceof SysCampoCompilador) || ((SysCampoCompilador)source).isExecucao()) {
			throw new CompCodigoException(source, "A FUN\u00c7AO MINIMO S\u00d3 PODE SER USADA EM CAMPOS N\u00c3O EXECU\u00c7\u00c3O",token);
		}
		sysCampo = (SysCampoCompilador)source;
		nomeVariavel = "@MIN"+UtilString.right("00000"+varIndex,5);
		Declaracao declaracao = getDeclaracao(nomeVariavel);
		if (declaracao.nova) {
			declaracao.setTipo("DECIMAL", 30, 7);
			varIndex++;
		}

		//Vai para o pr\u00f3ximo token
		token = tokenManager.getNextToken();
		if (token.kind != 294) {
			throw new CompCodigoException(source, "PARENTESES \"(\" ERA ESPERADO",token);
		}
		oldValorEndsWithSpace = false;
		tokenSav = token;
		
		expressao = null;
		nomeTabela = null;
		
		for (;;) {
			if (nomeTabela != null) {
				sysTabela = getSysTabelaCompilador(source.getCfopId(), nomeTabela);
				if (sysTabela == null) {
					throw new CompCodigoException(source, "TABELA \""+nomeTabela+"\" N\u00c3O ENCONTRADA",token);
				}
			}
			expressao = "";
			tokenManager.setCurToken(tokenSav);
			npar = 1;
			for (;;) {
				token = tokenManager.getNextToken();
				if (token.kind == 0) {
					throw new CompCodigoException(source, "REGRA INCOMPLETA",token);
				}
				if (token.kind == 294) {
					npar++;
				}
				if (token.kind == 295) {
					npar--;
				}
				if (token.kind == 293 && npar == 1 || npar == 0) {
					break;
				}
				valor = null;
				//Se for campo
				if (sysTabela != null) {
					sysCampoI = getSysCampoCompilador(source.getCfopId(), token.image);
					if (sysCampoI != null && getSysCampoCompiladors(sysTabela).contains(sysCampoI)) {
						valor =	" "+token.image+" ";
					}
				}
				//Se n\u00e3o for campo
				if (valor == null) {
					valor = valorSubstituto(source, tokenManager, preExecucao);
				}

				//Troca dupla ocorr\u00eancia de espa\u00e7os por 1
				if (oldValorEndsWithSpace && valor.startsWith(" ")) {
					expressao += " ";
				}
				expressao += valor.trim();
				oldValorEndsWithSpace = valor.endsWith(" ");
			}
			nomeTabela = "ProcessosItems";
			if (token.kind == 293) {
				token = tokenManager.getNextToken();
				if (token.kind != 270) {
					throw new CompCodigoException(source, "ERA ESPERADO UM IDENTIFICADOR NOME DE TABELA",token);
				}
				nomeTabela = token.image;
				token = tokenManager.getNextToken();
			}
			if (sysTabela != null) {
				break;
			}
		}
		if (token.kind != 295) {
			throw new CompCodigoException(source, "PARENTESES \")\" ERA ESPERADO",token);
		}
		sysCampoI = sysTabela.getSysCampoLigacao();
		preExecucao.append("SET "+nomeVariavel+"=0 \n");
		preExecucao.append("SELECT "+nomeVariavel+"=MIN("+expressao.trim()+") \n");
		preExecucao.append("  FROM "+sysTabela.getNomeCompostoClc()+" WITH(NOLOCK) \n");
		preExecucao.append("  WHERE "+sysCampoI.getNome()+"=@"+sysCampo.getSysTabela().getNomeSingular()+"_ID \n");
		return " "+nomeVariavel+" ";
	}
	
	private String valorSubstitutoModifId(ISource source, TokenManager tokenManager) throws CompCodigoException {
		String parametros = "";
		String nomeCampo;
		SysCampoCompilador sysCampo;
		Token token = tokenManager.getNextToken();
		if (token.kind != 294) {
			throw new CompCodigoException(source, "PARENTESES \"(\" ERA ESPERADO",token);
		}
		// Any token inside the parentheses, commas included, switches to the IN form; only an
		// immediate ")" keeps the plain variable.
		boolean tipoComposto = false;
		for (;;) {
			token = tokenManager.getNextToken();
			if (token.kind == 295) {
				break;
			}
			if (token.kind == 270) {
				tipoComposto = true;
				sysCampo = getSysCampoCompilador(source.getCfopId(), token.image);
				if (sysCampo != null) {
					parametros += sysCampo.getCampoId();
				} else {
					throw new CompCodigoException(source, "O CAMPO \""+token.image.toLowerCase()+"\" N\u00c3O PODE SER ENCONTRADO ",token);
				}
			} else if (token.kind == 272) {
				tipoComposto = true;
				nomeCampo = token.image.substring(1);
				nomeCampo = UtilString.left(nomeCampo,-1);
				sysCampo = getSysCampoCompilador(source.getCfopId(), nomeCampo);
				if (sysCampo != null) {
					parametros += sysCampo.getCampoId();
				} else {
					throw new CompCodigoException(source, "O CAMPO \""+nomeCampo+"\" N\u00c3O PODE SER ENCONTRADO ",token);
				}
			} else if (token.kind == 293) {
				tipoComposto = true;
				parametros += ", ";
			} else
				throw new CompCodigoException(source, "TAG \""+token.image+"\" INACEIT\u00c1VEL ",token);
		}
		if (!tipoComposto) {
			return " @CampoID ";
		} else {
			return " @CampoID IN ("+parametros+") ";
		}
	}

	private String valorSubstitutoSoma(ISource source, TokenManager tokenManager, StringBuffer preExecucao) throws CompCodigoException {
		int npar;
		boolean oldValorEndsWithSpace;
		String expressao;
		Token token;
		Token tokenSav;
		SysTabelaCompilador sysTabela = null;
		String nomeTabela;
		String valor;
		SysCampoCompilador sysCampo;
		String nomeVariavel;
		SysCampoCompilador sysCampoI;
		
		token = tokenManager.getCurToken();
		if (source == null || !(source instanceof SysCampoCompilador) || ((SysCampoCompilador)source).isExecucao()) {
			throw new CompCodigoException(source, "A FUN\u00c7AO SOMA S\u00d3 PODE SER USADA EM CAMPOS N\u00c3O EXECU\u00c7\u00c3O",token);
		}
		sysCampo = (SysCampoCompilador)source;
		nomeVariavel = "@SOMA"+UtilString.right("00000"+varIndex,5);
		Declaracao declaracao = getDeclaracao(nomeVariavel);
		if (declaracao.nova) {
			declaracao.setTipo("DECIMAL", 30, 7);
			varIndex++;
		}
		//Vai para o pr\u00f3ximo token
		token = tokenManager.getNextToken();
		if (token.kind != 294) {
			throw new CompCodigoException(source, "PARENTESES \"(\" ERA ESPERADO",token);
		}
		oldValorEndsWithSpace = false;
		tokenSav = token;
	
		expressao = null;
		nomeTabela = null;
		
		for (;;) {
			if (nomeTabela != null) {
				sysTabela = getSysTabelaCompilador(source.getCfopId(), nomeTabela);
				if (sysTabela == null) {
					throw new CompCodigoException(source, "TABELA \""+nomeTabela+"\" N\u00c3O ENCONTRADA",token);
				}
			}
			expressao = "";
			tokenManager.setCurToken(tokenSav);
			npar = 1;
			for (;;) {
				token = tokenManager.getNextToken();
				if (token.kind == 0) {
					throw new CompCodigoException(source, "REGRA INCOMPLETA",token);
				}
				if (token.kind == 294) {
					npar++;
				}
				if (token.kind == 295) {
					npar--;
				}
				if (token.kind == 293 && npar == 1 || npar == 0) {
					break;
				}
				valor = null;
				//Se for campo
				if (sysTabela != null) {
					sysCampoI = getSysCampoCompilador(source.getCfopId(), token.image);
					if (sysCampoI != null && getSysCampoCompiladors(sysTabela).contains(sysCampoI)) {
						valor =	" "+token.image+" ";
					}
				}
				//Se n\u00e3o for campo
				if (valor == null) {
					valor = valorSubstituto(source, tokenManager, preExecucao);
				}

				//Troca dupla ocorr\u00eancia de espa\u00e7os por 1
				if (oldValorEndsWithSpace && valor.startsWith(" ")) {
					expressao += " ";
				}
				expressao += valor.trim();
				oldValorEndsWithSpace = valor.endsWith(" ");
			}
			nomeTabela = "ProcessosItems";
			if (token.kind == 293) {
				token = tokenManager.getNextToken();
				if (token.kind != 270) {
					throw new CompCodigoException(source, "ERA ESPERADO UM IDENTIFICADOR NOME DE TABELA",token);
				}
				nomeTabela = token.image;
				token = tokenManager.getNextToken();
			}
			if (sysTabela != null) {
				break;
			}
		}
		if (token.kind != 295) {
			throw new CompCodigoException(source, "PARENTESES \")\" ERA ESPERADO",token);
		}
		sysCampoI = sysTabela.getSysCampoLigacao();
		preExecucao.append("SET "+nomeVariavel+"=0 \n");
		preExecucao.append("SELECT "+nomeVariavel+"=SUM("+expressao.trim()+") \n");
		preExecucao.append("  FROM "+sysTabela.getNomeCompostoClc()+" WITH(NOLOCK) \n");
		preExecucao.append("  WHERE "+sysCampoI.getNome()+"=@"+sysCampo.getSysTabela().getNomeSingular()+"_ID \n");
		return " "+nomeVariavel+" ";
	}

	private String valorSubstitutoProcessoId(ISource source, TokenManager tokenManager) throws CompCodigoException {
		Token token;
		String nomeFuncao;
		Token curToken;
		
		if (!(source instanceof CompGetSetExec.Exec)) {
			return null;
		}
		curToken = tokenManager.getCurToken();
		nomeFuncao = curToken.image;
		if (!nomeFuncao.equalsIgnoreCase("ProcessoId")) {
			tokenManager.setCurToken(curToken);
			return null;
		}
		token = tokenManager.getNextToken();
		if (token.kind != 294) {
			tokenManager.setCurToken(curToken);
			return null;
		}
		//Vai para o pr\u00f3ximo token
		token = tokenManager.getNextToken();
		if (token.kind != 295) {
			throw new CompCodigoException(source, "PARENTESES \")\" ERA ESPERADO",token);
		}
		return " @ProcessoID ";
	}

	private String valorSubstitutoTabelaId(ISource source, TokenManager tokenManager) throws CompCodigoException {
		String nomeTabel;
		String valor = null;
		Token curToken;
		Token token;
	
		curToken = tokenManager.getCurToken();
		String nomeFuncao = curToken.image;
		token = tokenManager.getNextToken();
		if (token.kind != 294) {
			tokenManager.setCurToken(curToken);
			return null;
		}
		// The map field is final and created at construction, so this branch is not taken; a CFOP
		// with no tables gives a null set from get.
		if (sysTabelasByCfopId == null) {
			tokenManager.setCurToken(curToken);
			return null;
		}
		int cfopId = source.getCfopId();
		for (SysTabelaCompilador sysTabela : sysTabelasByCfopId.get(cfopId)) {
			nomeTabel = sysTabela.getNomeSingular();
			if (nomeFuncao.equalsIgnoreCase(nomeTabel+"id")) {
				valor = " @"+sysTabela.getNomeSingular()+"_ID ";
				break;
			}
		}
		if (valor == null) {
			tokenManager.setCurToken(curToken);
			return null;
		}
		//Vai para o pr\u00f3ximo token
		token = tokenManager.getNextToken();
		if (token.kind != 295) {
			throw new CompCodigoException(source, "PARENTESES \")\" ERA ESPERADO",token);
		}
		return valor;
	}

	/**
	 * Direct id lookup with no lazy loading; returns null for ids that were not loaded.
	 */
	public SysTabelaCompilador getSysTabelaCompilador(int sysTabelaId) {
		return sysTabelaByCode.get(sysTabelaId);
	}

	/**
	 * Linear, case-insensitive search by table name within one CFOP, with no fallback to CFOP 0.
	 */
	public SysTabelaCompilador getSysTabelaCompilador(int cfopId, String nomeTabela) {
		SysTabelaCompilador sysTabela;
		Set<SysTabelaCompilador> sysTabelas = sysTabelasByCfopId.get(cfopId);
		for (Iterator<SysTabelaCompilador> sysTabelaI = sysTabelas.iterator(); sysTabelaI.hasNext();) {
			sysTabela = sysTabelaI.next();
			if (sysTabela.getSysTabelaNome().equalsIgnoreCase(nomeTabela)) {
				return sysTabela;
			}
		}
		return null;
	}
	
	/**
	 * Returns the stored set itself, or null when the CFOP has no loaded tables.
	 */
	public TreeSet<SysTabelaCompilador> getSysTabelaCompiladors(int cfopId) {
		return sysTabelasByCfopId.get(cfopId);
	}

	/**
	 * The key set is a live view of the map, so it changes with the next load.
	 */
	public Set<Integer> getCfops() {
		return sysTabelasByCfopId.keySet();
	}

	/**
	 * Loads phases on first use. An id missing after that returns null without reloading, since
	 * the map is no longer empty.
	 */
	public String getFaseNome(int faseId) {
		if (faseNomeByCodigo.isEmpty()) {
			carregaInfoFases();
		}
		return faseNomeByCodigo.get(faseId);
	}

	/**
	 * Returns 0 for an unknown CFOP or phase name. A CFOP with no phases is not stored as a key,
	 * so each lookup for it reloads all phases.
	 */
	public int getFaseId(int cfopId, String faseNome) {
		if (!faseIdByNameByCfopId.containsKey(cfopId)) {
			carregaInfoFases();
		}
		TreeMap<String,Integer> faseIdByName = faseIdByNameByCfopId.get(cfopId);
		if (faseIdByName == null) {
			return 0;
		}
		Integer faseId = faseIdByName.get(faseNome.toLowerCase());
		if (faseId == null) {
			return 0;
		}
		return faseId.intValue();
	}

	/**
	 * Reloads the groups whenever the lower-cased name is missing, then returns the id or 0 if it
	 * is still unknown.
	 */
	public int getGrupoId(String grupoNome) {
		if (!grupoIdByName.containsKey(grupoNome.toLowerCase())) {
			carregaInfoGrupos();
		}
		Integer grupoId = grupoIdByName.get(grupoNome.toLowerCase());
		if (grupoId == null) {
			return 0;
		}
		return grupoId;
	}
	
	/**
	 * Clears collected variables; this should run between compilations so types and names from an
	 * earlier rule don't carry over.
	 */
	public void clearDeclaracaos() {
		if (declaracaoByName != null) {
			declaracaoByName.clear();
		}
	}
	
	/**
	 * Returns the existing declaration for the lower-cased name or creates one, and stores it in
	 * both cases. Callers use the declaration's nova flag to set the type only once.
	 */
	public Declaracao getDeclaracao(String nomeVariavel) {
		Declaracao declaracao = declaracaoByName.get(nomeVariavel.toLowerCase());
		if (declaracao == null) {
			declaracao = new Declaracao(nomeVariavel);
		}
		declaracaoByName.put(nomeVariavel.toLowerCase(),declaracao);
		return declaracao;
	}

	/**
	 * Live view of the collected declarations in lower-cased name order.
	 */
	public Collection<Declaracao> getDeclaracaos() {
		return declaracaoByName.values();
	}

	/**
	 * The first parser reads an empty char array; later uses re-point it through ReInit, so a
	 * single parser object is shared by every caller.
	 */
	public Parser getParser() {
		if (parser == null) {
			CharArrayReader cr = new CharArrayReader("".toCharArray());
			parser = new Parser(cr);
			parser.setSysConexao(getSysConexao());
		}
		return parser;
	}

	/**
	 * Returns the root node of whatever text the shared parser was last initialised with.
	 */
	public Node rootNode() {
		Parser parser = getParser();
		return parser.rootNode();
	}

	/**
	 * Points the shared parser at new rule text before it is parsed again.
	 */
	public void reinitParser(char[] expressaoSql) {
		CharArrayReader cr = new CharArrayReader(expressaoSql);
		getParser().ReInit(cr);
	}
	
	/**
	 * Re-initialises the shared parser with the text and wraps its token source, so any earlier
	 * token manager from the same parser shares that source.
	 */
	public TokenManager getTokenManager(char[] expressaoSql) {
		Parser parser = getParser();
		CharArrayReader cr = new CharArrayReader(expressaoSql);
		return getTokenManager(parser,cr);
	}

	public TokenManager getTokenManager(Parser parser, char[] expressaoSql) {
		CharArrayReader cr = new CharArrayReader(expressaoSql);
		return getTokenManager(parser,cr);
	}

	/**
	 * A null parser gets a new one over the reader; otherwise the given parser is re-initialised.
	 */
	public TokenManager getTokenManager(Parser parser, CharArrayReader cr) {
		if (parser == null) {
			parser = new Parser(cr);
		} else {
			parser.ReInit(cr);
		}
		return getTokenManager(parser);
	}

	/**
	 * Wraps the parser's current token source; tokens come from whatever input the parser was last
	 * given.
	 */
	public TokenManager getTokenManager(Parser parser) {
		return new TokenManager(parser.token_source);
	}

	/**
	 * Joins field ids with ", ", e.g. ids 4, 7 and 9 give "4, 7, 9". A null collection gives an
	 * empty string.
	 */
	public String getListaCampoIds(Collection<SysCampoCompilador> sysCampos) {
		if (sysCampos == null) {
			return "";
		}
		String lista = "";
		int compCnt = 0;
		for (SysCampoCompilador sysCampo : sysCampos) {
			if (compCnt > 0) {
				lista += ", ";
			}
			lista += sysCampo.getCampoId();
			compCnt++;
		}
		return lista;
	}

	/**
	 * Joins field names with ", " and skips execution fields; the counter only advances for names
	 * actually added, so no leading comma appears.
	 */
	public String getListaNomesCampos(Collection<SysCampoCompilador> sysCampos) {
		if (sysCampos == null) {
			return "";
		}
		String lista = "";
		int compCnt = 0;
		for (SysCampoCompilador sysCampo : sysCampos) {
			if (sysCampo.isExecucao()) {
				continue;
			}
			if (compCnt > 0) {
				lista += ", ";
			}
			lista += sysCampo.getNome();
			compCnt++;
		}
		return lista;
	}

	/**
	 * Sends progress text to the listener as a LogEvent whose source is this instance, or prints
	 * it to standard output when no listener is set.
	 */
	private void sendMensagem(String mensagem) {
		if (logEventListener == null) {
			System.out.println(mensagem);
		} else {
			LogEvent logEvent = new LogEvent(this,mensagem);
			logEventListener.messageSent(logEvent);
		}
	}

}
