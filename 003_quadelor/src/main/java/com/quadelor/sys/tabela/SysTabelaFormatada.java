/*
 * Loads a table's metadata from CFOPsTabelas and its field metadata from CFOPsCampos for one
 * database connection. Each loaded table is kept in two static per-connection caches, one keyed by
 * id and one by cfop id plus lowercased name, through weak references. The static getters look in
 * these caches first; on a miss they construct a table and call init, which reads the row and
 * publishes the instance into both caches. Fields, tab ids, attachments and references then load
 * lazily on first access. The class also builds SQL object names and FROM clauses, and serializes
 * a table as its id alone, re-reading it from the database when read back.
 */
package com.quadelor.sys.tabela;

import com.quadelor.Debug;
import com.quadelor.Nulls;
import com.quadelor.UtilString;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.campo.SysCampo;
import com.quadelor.sys.campo.SysCampoFormatado;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Extends SysTabela; init fills the inherited sysTabelaNome, alias, where, orderBy, ajuda and
 * sysConexao. Instances are normally obtained through the static getters, so a table id maps to
 * one shared instance per connection while that instance stays reachable.
 */
public class SysTabelaFormatada extends SysTabela implements java.io.Externalizable, Comparable<SysTabelaFormatada> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Cache by connection, then table id. Entries are never removed, so an entry can outlive its
	 * table once the weak referent is collected, and every reader must check get() for null.
	 */
	private static final Map<SysConexao, Map<Integer, WeakReference<SysTabelaFormatada>>> sysTabelaFormatadaByCodeByConexao = new HashMap<>();
	/**
	 * Cache by connection, then cfop id (0 for ordinary tables), then table name lowercased by
	 * publicaSysTabela, which makes name lookups case-insensitive.
	 */
	private static final Map<SysConexao, Map<Integer, Map<String, WeakReference<SysTabelaFormatada>>>> sysTabelasByCfopIdByConexao = new HashMap<>();

	protected int sysTabelaId;
	/**
	 * Cfop id of the table, or 0 when the column is null. A nonzero value marks the table as a
	 * process table.
	 */
	protected int sysTabelaCfopId;
	/**
	 * Id of the parent table from CTSCFOPsTabelaID, or 0 when there is none; getSysTabelaPai
	 * treats any value of 0 or less as no parent.
	 */
	protected int sysTabelaPaiId;
	/**
	 * Id of the field that links this table to its parent, from CTCFOPsCampoID, or 0.
	 */
	protected int sysCampoLigacaoId;
	public boolean autoIncrementa;
	public String autoRelacionamento;
	/**
	 * Field caches rebuilt by readCampos and filled only through addSysCampo. Their wildcard types
	 * let subclasses store subtypes of SysCampoFormatado.
	 */
	protected final transient HashMap<Integer, ? extends SysCampoFormatado> sysCampoFormatadoById = new HashMap<>();
	protected final transient HashMap<String, ? extends SysCampoFormatado> sysCampoFormatadoByName = new HashMap<>();
	protected final transient TreeSet<? extends SysCampoFormatado> sysCampoFormatados = new TreeSet<>();
	/**
	 * False means the field caches must be reloaded on the next field access. init resets it, so
	 * reInit forces a reload.
	 */
	protected transient boolean sysCamposInicializado = false;	
	/**
	 * Lazily loaded link lists; null means not loaded yet, and reInit sets both back to null.
	 */
	protected transient ArrayList<SysTabela.SysLigacao> anexos;
	protected transient ArrayList<SysTabela.SysLigacao> sysLigacaos;	
	/**
	 * Cached column lists, built once on demand. reInit does not clear them.
	 */
	private ArrayList<String> parametrosGetSet;
	private ArrayList<String> parametrosCalc;
	private String termoBuscaCampo;
	
	@Deprecated
	public static boolean hasSysTabelaFormatada(int sysTabelaId) { 
		// Passing null makes the two-argument version use the default connection.
		return hasSysTabelaFormatada(null, sysTabelaId);
	}	

	/**
	 * Reports only whether the id has an entry in the cache, so it returns true even when the weak
	 * referent has already been collected.
	 */
	public static boolean hasSysTabelaFormatada(SysConexao sysConexao, int sysTabelaId) { 
		if (sysConexao == null) { sysConexao = SysConexao.getSysConexao(); } 
		Map<Integer, WeakReference<SysTabelaFormatada>> sysTabelaFormatadaByCode = sysTabelaFormatadaByCodeByConexao.get(sysConexao);
		if (sysTabelaFormatadaByCode != null && sysTabelaFormatadaByCode.containsKey(sysTabelaId)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns a new set of the tables still alive in this connection's cache, skipping collected
	 * referents. With no cache for the connection the set is empty.
	 */
	public static HashSet<SysTabelaFormatada> getSysTabelasFormatadas(SysConexao sysConexao) {
		if (sysConexao == null) { sysConexao = SysConexao.getSysConexao(); }
		HashSet<SysTabelaFormatada> sysTabelasFormatadas = new HashSet<SysTabelaFormatada>();
		
		Map<Integer, WeakReference<SysTabelaFormatada>> sysTabelaFormatadaByCode = sysTabelaFormatadaByCodeByConexao.get(sysConexao);
		if (sysTabelaFormatadaByCode == null) { return sysTabelasFormatadas; } 
		for (WeakReference<SysTabelaFormatada> weakSysTabela : sysTabelaFormatadaByCode.values()) {
			SysTabelaFormatada sysTabela = null;
			if (weakSysTabela == null) { continue; }
			sysTabela = weakSysTabela.get();
			if (sysTabela == null) { continue; }
			sysTabelasFormatadas.add(sysTabela);
		}
		
		return sysTabelasFormatadas;
	}
	
	public static HashSet<SysTabelaFormatada> getSysTabelasFormatadas() {
		return getSysTabelasFormatadas(null);
	}
	
	@Deprecated
	public static SysTabelaFormatada getSysTabelaFormatada(int sysTabelaId) {
		return getSysTabelaFormatada(SysConexao.getSysConexao(), sysTabelaId);
	}
	
	/**
	 * On a cache miss it builds a new table. The table id given by
	 * SysTabelaFormatadaProcesso.getSysTabelaProcessoId gets the SysTabelaFormatadaProcesso
	 * subclass; any other id gets a plain instance whose init reads the row and registers it in
	 * the caches.
	 */
	public static SysTabelaFormatada getSysTabelaFormatada(SysConexao sysConexao, int sysTabelaId) {
		if (sysConexao == null) { sysConexao = SysConexao.getSysConexao(); }
		Map<Integer, WeakReference<SysTabelaFormatada>> sysTabelaFormatadaByCode = sysTabelaFormatadaByCodeByConexao.get(sysConexao);
		WeakReference<SysTabelaFormatada> weakSysTabela = null;
		if (sysTabelaFormatadaByCode != null) {
			weakSysTabela = sysTabelaFormatadaByCode.get(sysTabelaId);
		}
		SysTabelaFormatada sysTabela = null;
		if (weakSysTabela != null) { 
			sysTabela = weakSysTabela.get();
		}
		if (sysTabela != null) { return sysTabela; }
		if (sysTabelaId == SysTabelaFormatadaProcesso.getSysTabelaProcessoId()) {
			sysTabela = new SysTabelaFormatadaProcesso(sysConexao);
		} else {
			sysTabela = new SysTabelaFormatada();
			// The boolean from init is ignored here, so an id with no row still yields an
			// instance, though init returns before publishing it.
			sysTabela.init(sysTabelaId, sysConexao);
		}
		return sysTabela;
	}

	@Deprecated
	public static SysTabelaFormatada getSysTabelaFormatada(String nomeTabela) {
		return getSysTabelaFormatada(nomeTabela, 0);
	}
	
	@Deprecated
	public static SysTabelaFormatada getSysTabelaFormatada(String nomeTabela, int cfopId) {
		return getSysTabelaFormatada(SysConexao.getSysConexao(), nomeTabela, cfopId);
	}
	
	/**
	 * Looks up by cfop id and name lowercased to match the cache keys. A null or empty name skips
	 * the cache; a null name then returns null, and a name whose row init cannot find also returns
	 * null.
	 */
	public static SysTabelaFormatada getSysTabelaFormatada(SysConexao sysConexao, String nomeTabela, int cfopId) {
		if (sysConexao == null) { sysConexao = SysConexao.getSysConexao(); }
		Map<Integer, Map<String, WeakReference<SysTabelaFormatada>>> sysTabelasByCfopId = sysTabelasByCfopIdByConexao.get(sysConexao);
		SysTabelaFormatada sysTabela = null;
		if (sysTabelasByCfopId != null && nomeTabela != null && !nomeTabela.isEmpty()) {
			Map<String, WeakReference<SysTabelaFormatada>> sysTabelasByName = sysTabelasByCfopId.get(cfopId);
			if (sysTabelasByName != null) {
				WeakReference<SysTabelaFormatada> weakSysTabela = sysTabelasByName.get(nomeTabela.toLowerCase());
				if (weakSysTabela != null) {
					sysTabela = weakSysTabela.get();
				}
			}		
		}
		if (sysTabela != null) { return sysTabela; }
		// This name test is case-sensitive, unlike the equalsIgnoreCase checks used elsewhere in
		// this class.
		if (cfopId == 0 && nomeTabela != null && nomeTabela.equals("Processos")) {
			sysTabela = new SysTabelaFormatadaProcesso(sysConexao);
		} else if (nomeTabela != null){
			sysTabela = new SysTabelaFormatada();
			if (!sysTabela.init(nomeTabela, cfopId, sysConexao)){ return null; }
		}
		return sysTabela;
	}	
		
	/**
	 * Scans every live cached table for one that owns the field. Each getSysCampo call runs
	 * readCampos, which may query the database for tables whose fields are not loaded yet. If
	 * several tables match, the last one visited in map order wins.
	 */
	public static SysTabelaFormatada getSysTabelaFormatadaBySysCampoId(int sysCampoId, SysConexao sysConexao) {
		if (sysConexao == null) { sysConexao = SysConexao.getSysConexao(); }
		Map<Integer, WeakReference<SysTabelaFormatada>> sysTabelaFormatadaByCode = sysTabelaFormatadaByCodeByConexao.get(sysConexao);
		SysTabelaFormatada sysTabelaFormatada = null;
		if (sysTabelaFormatadaByCode != null) {
			for (WeakReference<SysTabelaFormatada> weakSysTabelaFormatada : sysTabelaFormatadaByCode.values()) {
				SysTabelaFormatada sysTabelaFormatadaI = weakSysTabelaFormatada.get();
				if (sysTabelaFormatadaI == null) { continue; }
				if (sysTabelaFormatadaI.getSysCampo(sysCampoId) == null) { continue; }
				sysTabelaFormatada = sysTabelaFormatadaI;
			}
		}
		if (sysTabelaFormatada != null) { return sysTabelaFormatada; }
		// Cache miss: asks the connection for CCPCFOPsTabelaId of the CFOPsCampos row with this
		// field id, then gets that table through the normal getter.
		int sysTabelaId = sysConexao.readInt("CCPCFOPsTabelaId", "CFOPsCampos", 0, sysCampoId);
		sysTabelaFormatada = getSysTabelaFormatada(sysConexao, sysTabelaId);
		return sysTabelaFormatada;
	}
	
	/**
	 * Same search as getSysTabelaFormatadaBySysCampoId, but it returns the field object itself.
	 */
	public static SysCampoFormatado getSysCampoFormatadoBySysCampoId(int sysCampoId, SysConexao sysConexao) {
		if (sysConexao == null) { sysConexao = SysConexao.getSysConexao(); }
		Map<Integer, WeakReference<SysTabelaFormatada>> sysTabelaFormatadaByCode = sysTabelaFormatadaByCodeByConexao.get(sysConexao);
		SysCampoFormatado sysCampoFormatado = null;
		if (sysTabelaFormatadaByCode != null) {
			for (WeakReference<SysTabelaFormatada> weakSysTabelaFormatada : sysTabelaFormatadaByCode.values()) {
				SysTabelaFormatada sysTabelaFormatadaI = weakSysTabelaFormatada.get();
				if (sysTabelaFormatadaI == null) { continue; }
				SysCampoFormatado sysCampoI = sysTabelaFormatadaI.getSysCampo(sysCampoId);
				if (sysCampoI == null) { continue; }
				sysCampoFormatado = sysCampoI;
			}
		}
		if (sysCampoFormatado != null) { return sysCampoFormatado; }
		int sysTabelaId = sysConexao.readInt("CCPCFOPsTabelaId", "CFOPsCampos", 0, sysCampoId);
		SysTabelaFormatada sysTabelaFormatada = getSysTabelaFormatada(sysConexao, sysTabelaId);
		return sysTabelaFormatada.getSysCampo(sysCampoId);
	}
	
	public static boolean reInit(int sysTabelaId) {
		return reInit(SysConexao.getSysConexao(), sysTabelaId);
	}
	
	/**
	 * Reloads only a table that already has a cache entry. getSysTabelaFormatada may rebuild a
	 * collected one first, and then reInit reads it again.
	 */
	public static boolean reInit(SysConexao sysConexao, int sysTabelaId) {
		if (!hasSysTabelaFormatada(sysConexao, sysTabelaId)) { return false; }
		SysTabelaFormatada sysTabela = getSysTabelaFormatada(sysConexao, sysTabelaId);
		sysTabela.reInit();
		return true;
	}
	
	public static void reInitAll(SysConexao sysConexao) {
		// Each live table is re-read from the database. Its link lists are dropped and its fields
		// are reloaded on next access.
		for (SysTabelaFormatada sysTabela : getSysTabelasFormatadas(sysConexao)) {
			sysTabela.reInit();
		}
	}
	
	@Deprecated
	public static void reInitAll() {
		reInitAll(SysConexao.getSysConexao());
	}
	
	/**
	 * Clears the lazy link lists, then init re-reads the row, re-publishes this instance and marks
	 * the fields for reload.
	 */
	public void reInit() {
		this.anexos = null;
		this.sysLigacaos = null;
		init(sysTabelaId, sysConexao);
	}

	/**
	 * Returns false without changing the metadata fields when no row has this id; sysConexao is
	 * already replaced by then.
	 */
	protected boolean init(int sysTabelaId, SysConexao sysConexao) {
		if (sysConexao == null) { sysConexao = SysConexao.getSysConexao(); }
		this.sysConexao = sysConexao;
		String query = "SELECT CFOPsTabela, CTCFOPID, CTAutoIncrementa, CTAutoRelacionamento, "
				+ "\n       CTAlias, CTOrdenacao, CTSCFOPsTabelaID, CTCFOPsCampoID, CTFiltro, CTOrdenacao, Ajuda "
				+ "\n  FROM CFOPsTabelas "
				+ "\n  WHERE CFOPsTabela_ID=?";
		// Older schemas lack these columns. Selecting NULL under the same alias keeps the query
		// valid, and the defaults below then apply, so autoIncrementa becomes true.
		if (!sysConexao.existeCTAutoIncrementa()) {
			query = UtilString.replaceLiteral(query, "CTAutoIncrementa", "NULL CTAutoIncrementa");
		}
		if (!sysConexao.existeCTAutoRelacionamento()) {
			query = UtilString.replaceLiteral(query, "CTAutoRelacionamento", "NULL CTAutoRelacionamento");
		}
		
		Map<String, Object> registro = sysConexao.readRegistroUnicoToMap(query, new Object[]{sysTabelaId});
		if (registro == null) { return false; }
		// Não move os campos para baixo por causa do publicaSysTabela
		this.sysTabelaId = sysTabelaId;
		// The remaining fields fall back to defaults when the column is null: cfop id, parent id
		// and link field id to 0, and alias to the table name at the end.
		sysTabelaNome = (String)registro.get("CFOPsTabela");
		sysTabelaCfopId = Nulls.isNull((Integer) registro.get("CTCFOPID"), 0); 
		alias = (String)registro.get("CTAlias");
		autoIncrementa = Nulls.isNull((Boolean) registro.get("CTAutoIncrementa"), true);
		autoRelacionamento = (String)registro.get("CTAutoRelacionamento");
		orderBy = (String)registro.get("CTOrdenacao");
		sysTabelaPaiId = Nulls.isNull((Integer) registro.get("CTSCFOPsTabelaID"), 0);
		sysCampoLigacaoId = Nulls.isNull((Integer) registro.get("CTCFOPsCampoID"), 0);
		where = (String)registro.get("CTFiltro");
		orderBy = (String)registro.get("CTOrdenacao");	
		ajuda = (String)registro.get("Ajuda");
		
		if (alias == null) { alias = sysTabelaNome; }
		
		// Fields loaded before this reload may be stale, so the next field access queries
		// CFOPsCampos again.
		sysCamposInicializado = false;
		
		publicaSysTabela (sysConexao, sysTabelaId, sysTabelaNome, sysTabelaCfopId);
		
		return true;
	}
	
	/**
	 * Looks up the row by name and cfop id, treating a null CTCFOPID as 0, so cfop 0 finds
	 * ordinary tables.
	 */
	protected boolean init(String nome, int cfopId, SysConexao sysConexao) {
		if (sysConexao == null) { sysConexao = SysConexao.getSysConexao(); }
		this.sysConexao = sysConexao;
		String query = "SELECT CFOPsTabela_ID, CTAutoIncrementa, CTAutoRelacionamento, "
				+ "\n       CTAlias, CTOrdenacao, CTSCFOPsTabelaID, CTCFOPsCampoID, CTFiltro, CTOrdenacao, Ajuda "
				+ "\n  FROM CFOPsTabelas "
				+ "\n  WHERE CFOPsTabela=? "
				+ "\n    AND ISNULL(CTCFOPID,0)=?";
		if (!sysConexao.existeCTAutoIncrementa()) {
			query = UtilString.replaceLiteral(query, "CTAutoIncrementa", "NULL CTAutoInrementa");
		}
		if (!sysConexao.existeCTAutoRelacionamento()) {
			query = UtilString.replaceLiteral(query, "CTAutoRelacionamento", "NULL CTAutoRelacionamento");
		}
		
		Map<String, Object> registro = null;
		
		// For the Processos name with cfop 0, the query is run with 3 as the cfop parameter
		// instead of 0, while sysTabelaCfopId below still stores the 0 passed in.
		if (cfopId == 0 && nome.equalsIgnoreCase("Processos")) {
			registro = sysConexao.readRegistroUnicoToMap(query, new Object[]{nome, 3});
		} else {
			registro = sysConexao.readRegistroUnicoToMap(query, new Object[]{nome, cfopId});
		}
		
		if (registro == null) { return false; }
		// Não move os campos para baixo por causa do publicaSysTabela
		sysTabelaId = Nulls.isNull((Integer) registro.get("CFOPsTabela_ID"), 0);
		sysTabelaNome = nome;
		sysTabelaCfopId = cfopId; 
		alias = (String)registro.get("CTAlias");
		autoIncrementa = Nulls.isNull((Boolean) registro.get("CTAutoIncrementa"), true);
		autoRelacionamento = (String)registro.get("CTAutoRelacionamento");
		orderBy = (String)registro.get("CTOrdenacao");
		sysTabelaPaiId = Nulls.isNull((Integer) registro.get("CTSCFOPsTabelaID"), 0);
		sysCampoLigacaoId = Nulls.isNull((Integer) registro.get("CTCFOPsCampoID"), 0);
		where = (String)registro.get("CTFiltro");
		orderBy = (String)registro.get("CTOrdenacao");	
		ajuda = (String)registro.get("Ajuda");
		
		if (alias == null) { alias = sysTabelaNome; }
		
		sysCamposInicializado = false;
		
		publicaSysTabela (sysConexao, sysTabelaId, sysTabelaNome, sysTabelaCfopId);
		
		return true;
	}
	
	/**
	 * Writes a weak reference to this instance into both caches, replacing any earlier instance
	 * under the same keys. The id cache is written only for ids above 0 and the name cache only
	 * for a non-empty name; a table without a name is only logged.
	 */
	protected void publicaSysTabela (SysConexao sysConexao, int sysTabelaId, String sysTabelaNome, int sysTabelaCfopId) {
		if (sysConexao == null) { sysConexao = SysConexao.getSysConexao(); }
		Map<Integer, WeakReference<SysTabelaFormatada>> sysTabelaFormatadaByCode = sysTabelaFormatadaByCodeByConexao.get(sysConexao);
		if (sysTabelaFormatadaByCode == null && sysTabelaId > 0) {
			sysTabelaFormatadaByCode = new HashMap<Integer, WeakReference<SysTabelaFormatada>>();
			sysTabelaFormatadaByCodeByConexao.put(sysConexao, sysTabelaFormatadaByCode);
		}
		if (sysTabelaId > 0) {
			sysTabelaFormatadaByCode.put(sysTabelaId, new WeakReference<SysTabelaFormatada>(this));
		}
		Map<Integer, Map<String, WeakReference<SysTabelaFormatada>>> sysTabelasByCfopId = sysTabelasByCfopIdByConexao.get(sysConexao);
		if (sysTabelasByCfopId == null && sysTabelaNome != null && !sysTabelaNome.isEmpty()) {
			sysTabelasByCfopId = new HashMap<Integer, Map<String, WeakReference<SysTabelaFormatada>>>();
			sysTabelasByCfopIdByConexao.put(sysConexao, sysTabelasByCfopId);
		}
		if (sysTabelaNome != null && !sysTabelaNome.isEmpty()) {
			if (!sysTabelasByCfopId.containsKey(sysTabelaCfopId)) {
				sysTabelasByCfopId.put(sysTabelaCfopId, new TreeMap<String, WeakReference<SysTabelaFormatada>>());
			}
			// Name keys are lowercased so lookups through getSysTabelaFormatada by name are
			// case-insensitive.
			sysTabelasByCfopId.get(sysTabelaCfopId).put(sysTabelaNome.toLowerCase(), new WeakReference<SysTabelaFormatada>(this));
		} else {
			Debug.debug(new Throwable(), "A tabela "+this+" não pode ser publicada");
		}
	}
	
	public int getSysTabelaId() {
		return sysTabelaId;
	}

	/**
	 * Collects the tab ids of all fields. It then keeps only the connection's tab ids found in
	 * that set, so the result follows the connection's order.
	 */
	public ArrayList<Integer> getAbaIds() {
		HashSet<Integer> tabelaAbaIds = new HashSet<Integer>();
		for (SysCampo sysCampo : getSysCampoFormatados()) {
			HashSet<Integer> campoAbaIds = ((SysCampoFormatado) sysCampo).getAbaIds();
			if (campoAbaIds != null) {
				tabelaAbaIds.addAll(campoAbaIds);
			}
		}
		ArrayList<Integer> abaIds = new ArrayList<Integer>(getSysConexao().getAbaIds());
		abaIds.retainAll(tabelaAbaIds);
		return abaIds;
	}

	@Deprecated
	public String[] getGrupos() {
		ArrayList<String> grupos = new ArrayList<String>();
		grupos.add(null);
		for (SysCampo sysCampo : getSysCampoFormatados()) {
			String grupo = ((SysCampoFormatado) sysCampo).getGrupo();
			if (!grupos.contains(grupo)) {
				grupos.add(grupo);
			}
		}
		return grupos.toArray(new String[0]);
	}
	
	public boolean isAutoIncrementa() {
		return autoIncrementa;
	}
	
	public boolean isRaizProcesso() {
		if (sysTabelaNome == null) { return false; }
		return (this.getSysTabelaNome().equalsIgnoreCase("Processos"));
	}
	
	/**
	 * A process table either has a nonzero cfop id or is named Processos.
	 */
	public boolean isTabelaProcesso() {
		if (sysTabelaNome == null) { return false; }
		if (this.getTabelaCfopId() != 0) { return true; }
		if (sysTabelaNome.equalsIgnoreCase("Processos")) { return true; }
		return false;
	}
	
	/**
	 * True for process tables other than the Processos root itself.
	 */
	public boolean isAnexaProcesso() {
		if (this.isTabelaProcesso() && !this.isRaizProcesso()) { return true; }
		return false;
	}
	
	@Override
	public String getAlias() {
		int cfopId = this.getTabelaCfopId();
		if (isTabelaProcesso() && this.isRaizProcesso()) {
			return getProcessoAlias(cfopId);
		} else if (isTabelaProcesso() && !this.isRaizProcesso()) {
			return Nulls.isNull(alias, sysTabelaNome) + " <- " + getProcessoAlias(cfopId);
		}
		return Nulls.isNull(alias, sysTabelaNome);
	}
	
	/**
	 * Empty for cfop 0. Otherwise five zeros are prefixed and the text goes to UtilString.right
	 * with width 5; for cfop 42 the padded text is 0000042.
	 */
	public String getExtensao() {
		int cfopId = this.getTabelaCfopId();
		if (cfopId == 0) { return ""; }
		String extensao = "00000"+cfopId;
		return UtilString.right(extensao, 5);
	}

	@Override
	public String getNomeComposto() {
		return sysTabelaNome + this.getExtensao();
	}
	
	/**
	 * Only tables with a positive cfop id get the Clc suffix.
	 */
	public String getNomeCompostoClc() {
		if (this.getTabelaCfopId() > 0) {
			return this.getNomeComposto() + "Clc";
		} else {
			return this.getNomeComposto();
		}
	}
	
	@Override
	public String getReferencia() {
		return this.getNomeComposto() + "(" + this.getNomePriKey() + ")";
	}
	
	public String getNomeCalc() {
		if (isTabelaProcesso()) {
			return "Calc" + this.getExtensao();
		} else {
			return "Calc" + this.getSysTabelaNome();
		}
	}
	
	/**
	 * getNomeSingular comes from SysTabela; process tables also append the extension.
	 */
	public String getNomeVlr() {
		if (isTabelaProcesso()) {
			return this.getNomeSingular() + "Vlr" + this.getExtensao();
		} else {
			return this.getNomeSingular() + "Vlr";
		}
	}

	@Override
	public String getFrom() {
		return getFrom(false);
	}
	
	/**
	 * isCarregado selects the Clc names. For the root of a cfop, the raw form is a subquery
	 * joining Processos with its extension table on Processo_ID=ProcessoID, aliased back to
	 * Processos so columns qualified with Processos still resolve. Any other table is aliased to
	 * its plain name, and every form uses the WITH(NOLOCK) table hint.
	 */
	public String getFrom(boolean isCarregado) {
		if (!isCarregado && isRaizProcesso() && this.getTabelaCfopId() != 0) {
			return "(SELECT * FROM Processos "
					+ "WITH(NOLOCK) INNER JOIN " + getNomeComposto()
					+ " WITH(NOLOCK) ON Processos.Processo_ID=" + getNomeComposto() + ".ProcessoID) Processos"; 
		} else if (isCarregado && isRaizProcesso() && this.getTabelaCfopId() != 0) {
			return "Processos" + this.getExtensao() + "Clc Processos WITH(NOLOCK)";
		} else if (!isCarregado && isAnexaProcesso()) {
			return getNomeComposto() + " " + sysTabelaNome + " WITH(NOLOCK)";
		} else if (isCarregado && isAnexaProcesso()) {
			return this.getNomeComposto() + "Clc " + sysTabelaNome + " WITH(NOLOCK)";
		} else {
			return getNomeComposto() + " " + sysTabelaNome + " WITH(NOLOCK)";
		}
	}

	public int getTabelaCfopId() {
		return sysTabelaCfopId;
	}
	
	public String getProcessoAlias() {
		return getProcessoAlias(this.getTabelaCfopId());
	}
	
	/**
	 * Reads the CFOP column of the CFOPs row with this id; the default-value argument is 0.
	 */
	public String getProcessoAlias(int cfopId) {
		return sysConexao.readString("CFOP", "CFOPs", 0, cfopId);
	}
	
	private String getNomeComposto(String nome, String extensao, boolean isCarregado, boolean isRaizProcesso, boolean isAnexaProcesso) {
		if (isCarregado) {
			if (isRaizProcesso && extensao.length() > 0) {
				return "Processos" + extensao + "Clc";
			} else if (isAnexaProcesso && extensao.length() > 0) {
				return nome + extensao + "Clc";
			} else {
				return nome + extensao;
			}
		} else {
			if (isRaizProcesso && extensao.length() > 0) {
				return "Processos INNER JOIN Processos" + extensao + " ON Processo_ID=ProcessoID";
			} else {
				return nome + extensao;
			}
		}
	}
	
	/**
	 * The root uses Processos in place of its own name, and the extension goes after Lista: a
	 * table Itens with cfop 42 gives ItensLista followed by the extension. The loaders below check
	 * permissions against this name.
	 */
	public String getNomeView() {
		String nomeView="";
		if (isRaizProcesso()) { nomeView = nomeView + "Processos";
		} else { nomeView = nomeView + getSysTabelaNome(); }
		nomeView = nomeView + "Lista";
		nomeView = nomeView + getExtensao();
		return nomeView;
	}
	
	/**
	 * Reads the column names of the object GetSet plus extension from the SysColumns catalog, in
	 * colid order. A failed read resets the cache to null, so the next call retries, while an
	 * empty result stays cached.
	 */
	public ArrayList<String> getParametrosGetSet() {
    	if (parametrosGetSet != null) { return parametrosGetSet; }
    	parametrosGetSet = new ArrayList<String>();
    	String nomeObjeto = "GetSet"+this.getExtensao();
    	String query = "SELECT name FROM SysColumns WHERE id=Object_ID(?) ORDER BY colid ";
    	ArrayList<Map<String, Object>> registros = this.getSysConexao().readRegistrosToArrayListOfMap(query, new Object[]{nomeObjeto});
    	if (registros == null) { parametrosGetSet = null; return null; }
		for(Map<String, Object> registro : registros) {
			String nomeParametro = (String)registro.get("name");
			parametrosGetSet.add(nomeParametro);
		}
		return parametrosGetSet;
    }
	
	/**
	 * Same catalog read for the Calc object. The root uses the extension, and every other table,
	 * process or not, uses its own name.
	 */
	public ArrayList<String> getParametrosCalc() {
    	if (parametrosCalc != null) { return parametrosCalc; }
    	parametrosCalc = new ArrayList<String>();
    	String nomeObjeto = "";
    	if (isRaizProcesso()) { nomeObjeto = "Calc"+this.getExtensao(); } 
    	else { nomeObjeto = "Calc"+this.getSysTabelaNome(); }
    	String query = "SELECT name FROM SysColumns WHERE id=Object_ID(?) ORDER BY colid ";
    	ArrayList<Map<String, Object>> registros = this.getSysConexao().readRegistrosToArrayListOfMap(query, new Object[]{nomeObjeto});
    	if (registros == null) { parametrosCalc = null; return null; }
		for(Map<String, Object> registro : registros) {
			String nomeParametro = (String)registro.get("name");
			parametrosCalc.add(nomeParametro);
		}
		return parametrosCalc;
    }
	
	public int getSysTabelaPaiId() {
		return sysTabelaPaiId;
	}
	
	/**
	 * Resolved through the cache by id on every call, so the parent may be loaded from the
	 * database here.
	 */
	public SysTabelaFormatada getSysTabelaPai() {
		int sysTabelaPaiId = this.getSysTabelaPaiId();
		if (sysTabelaPaiId <= 0) { return null; }
		return getSysTabelaFormatada(this.getSysConexao(), this.getSysTabelaPaiId());
	}
	
	public int getSysCampoLigacaoId() {
		return sysCampoLigacaoId;
	}

	public SysCampo getSysCampoLigacao() {
		return this.getSysCampo(this.getSysCampoLigacaoId());
	}
	
	/**
	 * Climbs the parent chain until a table has no parent, returning this table when it has none.
	 */
	public SysTabelaFormatada getSysTabelaRaizProcesso() {
		SysTabelaFormatada sysTabela = this;
		while (sysTabela.getSysTabelaPai() != null) {
			sysTabela = sysTabela.getSysTabelaPai();
		}
		return sysTabela;
	}
	
	/**
	 * Returns a fresh array in the TreeSet's natural order, so changing the array does not affect
	 * the cache.
	 */
	public SysCampoFormatado[] getSysCampoFormatados() {
		readCampos();
		return sysCampoFormatados.toArray(new SysCampoFormatado[0]);
	}
	
	public SysCampoFormatado getSysCampoAtRow(int row) {
		readCampos();
		// Indexes into that sorted order and returns null outside 0 to size minus 1.
		if (row < 0 || row > this.sysCampoFormatados.size()-1) { return null; }
		return this.getSysCampoFormatados()[row];
	}
	
	public SysCampoFormatado getSysCampo(String campoNome) {
		readCampos();
		return sysCampoFormatadoByName.get(campoNome);
	}
	
	public SysCampoFormatado getSysCampoPriKey() {
		// Field names are matched case-sensitively, so the key name must match CFOPsCampo exactly.
		String campoNome = this.getNomePriKey();
		return this.getSysCampo(campoNome);
	}
	
	public int getCountSysCampos() {
		readCampos();
		return sysCampoFormatados.size();
	}
	
	public int getRowOfSysCampo(SysCampoFormatado sysCampo) {
		// binarySearch needs the array sorted by the same natural ordering, which the TreeSet copy
		// provides. A field not in the table gives a negative result.
		return Arrays.binarySearch(this.getSysCampoFormatados(), sysCampo);
	}
	
	/**
	 * Lazy load of the fields: only fields with names longer than one character and both type ids
	 * present are read, in Ordem order. If the read fails the flag stays false and the old fields
	 * remain, so the next access retries.
	 */
	protected void readCampos() {		
		if (sysCamposInicializado) { return; }
		SysConexao sysConexao = this.getSysConexao();
		String query = "SELECT CFOPsCampo_ID, CFOPsCampo, CCPAlias, CCPGrupo, CCPDetalhe, Ordem, "
				+ "       CCPSysTypeID, CCPSysLength, CCPSysPrec, CCPSysScale, CCPTipoDadoID, "
				+ "       CCPEditoresID, CCPLeitoresID, CCPDatSysCodigo, "
				+ "       CCPReferenciaID, CCPReferencia, CCPConsultaCode, CCPConsultaResultado, CCPConsultaLista, CCPConsultaFrom, CCPConsultaWhere "
				+ "\n  FROM CFOPsCampos "
				+ "\n  WHERE LEN(CFOPsCampo) > 1 "
				+ "\n    AND CCPTipoDadoID IS NOT NULL "
				+ "\n    AND CCPSysTypeID IS NOT NULL "
				+ "\n    AND CCPCFOPsTabelaID=? "
				+ "\n  ORDER BY Ordem";
		// Same substitution as in init, for schemas without the CCPDatSysCodigo column.
		if (!sysConexao.existeDatSysCodigo()) {
			query = UtilString.replaceLiteral(query, "CCPDatSysCodigo", "NULL CCPDatSysCodigo");
		}
		ArrayList<Map<String, Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, new Object[]{this.sysTabelaId});
		if (registros == null) { return; }
		
		// Reaproveita os campos já existentes
		HashMap<Integer, SysCampoFormatado>	sysCampoFormatadoById = new HashMap<Integer, SysCampoFormatado>(this.sysCampoFormatadoById);
		// Clearing before the setters run matters: changing a field's values while it sits in the
		// TreeSet could break the set's order.
		this.sysCampoFormatados.clear();
		this.sysCampoFormatadoById.clear();
		this.sysCampoFormatadoByName.clear();
		
		for(Map<String, Object> registro : registros) {
			
			int sysCampoId = Nulls.isNull((Integer) registro.get("CFOPsCampo_ID"), 0);
						
			SysCampoFormatado sysCampo = sysCampoFormatadoById.get(sysCampoId);
			if (sysCampo == null) { sysCampo = new SysCampoFormatado(this); }
			
			sysCampo.setCampoId(Nulls.isNull((Integer) registro.get("CFOPsCampo_ID"), 0));
			sysCampo.setNome((String)registro.get("CFOPsCampo"));
			sysCampo.setAlias((String)registro.get("CCPAlias"));
			sysCampo.setGrupo((String)registro.get("CCPGrupo"));
			// Detalhe defaults to 100 when null; the numeric ids below default to 0.
			sysCampo.setDetalhe(Nulls.isNull((Short) registro.get("CCPDetalhe"), (short) 100));
			sysCampo.setOrdem(Nulls.isNull((Integer)registro.get("Ordem"), 0));
			sysCampo.setSysTypeId((Integer) registro.get("CCPSysTypeID"));
			sysCampo.setLength((Short) registro.get("CCPSysLength"));
			sysCampo.setPrec((Short) registro.get("CCPSysPrec"));
			sysCampo.setScale((Short) registro.get("CCPSysScale"));
			sysCampo.setIfDataType(Nulls.isNull((Integer) registro.get("CCPTipoDadoID"), 0));
			sysCampo.setLeitoresId(Nulls.isNull((Integer) registro.get("CCPLeitoresID"), 0));
			sysCampo.setEditoresId(Nulls.isNull((Integer) registro.get("CCPEditoresID"), 0));
			sysCampo.setTipoDadoId(Nulls.isNull((Integer) registro.get("CCPDatSysCodigo"), 0));
			sysCampo.setReferenciaId(Nulls.isNull((Integer) registro.get("CCPReferenciaID"), 0));
			sysCampo.setReferencia((String)registro.get("CCPReferencia"));
			sysCampo.setConsultaPriKey((String)registro.get("CCPConsultaCode"));
			sysCampo.setConsultaCampo((String)registro.get("CCPConsultaLista"));
			sysCampo.setConsultaFrom((String)registro.get("CCPConsultaFrom"));
			sysCampo.setConsultaWhere((String)registro.get("CCPConsultaWhere"));
			
			addSysCampo(sysCampo);
		}
		
		// Must run after the loop, because it finds fields through sysCampoFormatadoById.
		readAbas();
		
		sysCamposInicializado = true;
	}
		
	@SuppressWarnings("unchecked")
	protected <T extends SysCampoFormatado> void addSysCampo (T sysCampo) {
		((HashMap <Integer, T>)this.sysCampoFormatadoById).put(sysCampo.getCampoId(), sysCampo);
		((HashMap <String, T>)this.sysCampoFormatadoByName).put(sysCampo.getNome(), sysCampo);
		((TreeSet <T>)this.sysCampoFormatados).add(sysCampo);
	}
	
	/**
	 * Skipped when the connection lacks CFOPsCamposAbas. Rows with a 0 id or a field not in the
	 * cache are ignored, and matching fields get each tab id added.
	 */
	protected void readAbas() {
		SysConexao sysConexao = getSysConexao();
		if (!sysConexao.existeCfopsCamposAbas()) { return; }
		String query = "SELECT CPACFOPsCampoID, CPACFOPsAbaID " 
              + "\n  FROM CFOPsCamposAbas " 
              + "\n    INNER JOIN CFOPsCampos ON CPACFOPsCampoID=CFOPsCampo_ID " 
              + "\n  WHERE CCPCFOPsTabelaID=? ";
		ArrayList<Map<String, Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, new Object[]{this.sysTabelaId});
		if (registros == null) { return; }
		for(Map<String, Object> registro : registros) {
			int campoId = Nulls.isNull((Integer) registro.get("CPACFOPsCampoID"), 0);
			int abaId = Nulls.isNull((Integer) registro.get("CPACFOPsAbaID"), 0);
			if (campoId == 0 || abaId == 0) { continue; }
			SysCampoFormatado sysCampo = sysCampoFormatadoById.get(campoId);
			if (sysCampo == null) { continue; }
			sysCampo.addAbaId(abaId);
		}
	}
	
	public SysCampoFormatado getSysCampo(int sysCampoId) {
		// Lookup by id after the same lazy load.
		readCampos();
		return sysCampoFormatadoById.get(sysCampoId);
	}
	
	/**
	 * Searches references first, then attachments, and returns the first link whose table id
	 * matches. Both lists load lazily on first use.
	 */
	public SysTabela.SysLigacao getSysLigacao(SysTabelaFormatada sysTabela) {
		int sysTabelaId = sysTabela.getSysTabelaId();
		ArrayList<SysTabela.SysLigacao> sysLigacaos = new ArrayList<SysTabela.SysLigacao>(this.getLigacaos());
		sysLigacaos.addAll(this.getAnexos());
		for (SysTabela.SysLigacao sysLigacao : sysLigacaos) {
			if (sysLigacao.getSysTabelaID() == sysTabelaId) { return sysLigacao; }
		}
		return null;
	}
	
	/**
	 * Same search, matching on the link's field id instead.
	 */
	public SysTabela.SysLigacao getSysLigacao(SysCampoFormatado sysCampo) {
		int sysCampoId = sysCampo.getCampoId();
		ArrayList<SysTabela.SysLigacao> sysLigacaos = new ArrayList<SysTabela.SysLigacao>(this.getLigacaos());
		sysLigacaos.addAll(this.getAnexos());
		for (SysTabela.SysLigacao sysLigacao : sysLigacaos) {
			if (sysLigacao.getSysCampoID() == sysCampoId) { return sysLigacao; }
		}
		return null;
	}
	
	/**
	 * Compares table names ignoring case.
	 */
	public SysTabela.SysLigacao getAnexoByNomeTabela(String nomeTabela) {
		for (SysTabela.SysLigacao sysLigacao : getAnexos()) {
			if (sysLigacao.getSysTabelaNome().equalsIgnoreCase(nomeTabela)) {
				return sysLigacao;
			}
		}
		return null;
	}
	
	/**
	 * The list is created before loadAnexos runs, so a failed read leaves an empty list cached
	 * until reInit.
	 */
	public ArrayList<SysTabela.SysLigacao> getAnexos() {
		if (anexos == null) {
			anexos = new ArrayList<SysTabela.SysLigacao>();
			loadAnexos();			
		}
		return anexos;
	}
	
	public ArrayList<SysTabela.SysLigacao> getLigacaos() {
		if (sysLigacaos == null) {
			sysLigacaos = new ArrayList<SysTabela.SysLigacao>();
			loadLigacoes();
		}
		return sysLigacaos;
	}
	
	/**
	 * Reads the child tables whose parent id is this table, joined to each child's link field, in
	 * the children's Ordem order. A row is kept only when PERMISSIONS on this table's view, ANDed
	 * with 1, gives 1.
	 */
	private void loadAnexos() {
		anexos.clear();
		String query = "SELECT ISNULL(CTCFOPID,0) CFOPID, "
				+ "\n       ISNULL((SELECT CFOP FROM CFOPs WHERE CFOP_ID=CTCFOPID),'') CFOP, "
				+ "\n       CFOPsTabela_ID CFOPsTabelaID, "
				+ "\n       CFOPsTabela, "
				+ "\n       CT.CTAlias CFOPsTabelaAlias, "
				+ "\n       CFOPsCampo_ID CFOPsCampoID, "
				+ "\n       CFOPsCampo, "
				+ "\n       CCP.CCPAlias CFOPsCampoAlias "
				+ "\n  FROM CFOPsCampos CCP INNER JOIN CFOPsTabelas CT ON CCP.CFOPsCampo_ID=CT.CTCFOPsCampoID "
				+ "\n  WHERE CT.CTSCFOPsTabelaID=? "
				+ "\n    AND PERMISSIONS(OBJECT_ID(?)) & ? = ? "
				+ "\n  ORDER BY CT.Ordem";
		String nomeObjeto = getNomeView();
		// Parameters in query order: parent id, view name, then the mask and the value it must
		// equal.
		Object[] parametros = new Object[]{this.getSysTabelaId(), nomeObjeto, 1, 1};
		ArrayList<Map<String, Object>> registros = this.getSysConexao().readRegistrosToArrayListOfMap(query, parametros);
		if (registros == null) { return; }
		for(Map<String, Object> registro : registros) {
			int ligCfopID = Nulls.isNull((Integer) registro.get("CFOPID"), 0);
			String ligCfop = (String) registro.get("CFOP");
			int ligTabelaID = Nulls.isNull((Integer) registro.get("CFOPsTabelaID"), 0);
			String ligTabela = (String) registro.get("CFOPsTabela");
			String ligTabelaAlias = (String) registro.get("CFOPsTabelaAlias");
			int ligCampoID = Nulls.isNull((Integer) registro.get("CFOPsCampoID"), 0);
			String ligCampo = (String) registro.get("CFOPsCampo");
			String ligCampoAlias = (String) registro.get("CFOPsCampoAlias");
			// true marks the link as an attachment; loadLigacoes passes false.
			SysTabela.SysLigacao anexo = new SysTabela.SysLigacao(this, true, ligCfopID, ligCfop, ligTabelaID, ligTabela, ligTabelaAlias, ligCampoID, ligCampo, ligCampoAlias);
			anexos.add(anexo);
		}
	}
	
	/**
	 * Reads fields in other tables whose CCPReferenciaID points at this table. For the Processos
	 * root it also accepts the process table id, and it excludes tables sharing this table's cfop
	 * id, while tables with a null cfop id are kept.
	 */
	private void loadLigacoes() {
		sysLigacaos.clear();
    	String query = "SELECT ISNULL(CTCFOPID,0) CFOPID, "
				+ "\n       ISNULL((SELECT CFOP FROM CFOPs WHERE CFOP_ID=CTCFOPID),'') CFOP, "
				+ "\n       CFOPsTabela_ID CFOPsTabelaID, "
				+ "\n       CFOPsTabela, "
				+ "\n       CT.CTAlias CFOPsTabelaAlias, "
				+ "\n       CFOPsCampo_ID CFOPsCampoID, "
				+ "\n       CFOPsCampo, "
				+ "\n       CCP.CCPAlias CFOPsCampoAlias "
				+ "\n  FROM CFOPsCampos CCP INNER JOIN CFOPsTabelas CT ON CT.CFOPsTabela_ID=CCP.CCPCFOPsTabelaID "
				+ "\n  WHERE CCP.CCPReferenciaID IN (?, ?) "
				+ "\n    AND (CT.CTCFOPID <> ? OR CT.CTCFOPID IS NULL) "
				+ "\n    AND PERMISSIONS(OBJECT_ID(?)) & ? = ? "
				+ "\n  ORDER BY CT.Ordem";
    	String nomeObjeto = getNomeView();
    	int sysTabelaProcessoId = SysTabelaFormatadaProcesso.getSysTabelaProcessoId();
    	// 0 is used in place of the process table id for every table other than the root.
    	if (!isRaizProcesso()) { sysTabelaProcessoId = 0; }
    	Object[] parametros = new Object[]{this.getSysTabelaId(), sysTabelaProcessoId, this.getTabelaCfopId(), nomeObjeto, 1, 1};
		ArrayList<Map<String, Object>> registros = this.getSysConexao().readRegistrosToArrayListOfMap(query, parametros);
		if (registros == null) { return; }
		for(Map<String, Object> registro : registros) {
			int ligCfopID = Nulls.isNull((Integer) registro.get("CFOPID"), 0);
			String ligCfop = (String) registro.get("CFOP");
			int ligTabelaID = Nulls.isNull((Integer) registro.get("CFOPsTabelaID"), 0);
			String ligTabela = (String) registro.get("CFOPsTabela");
			String ligTabelaAlias = (String) registro.get("CFOPsTabelaAlias");
			int ligCampoID = Nulls.isNull((Integer) registro.get("CFOPsCampoID"), 0);
			String ligCampo = (String) registro.get("CFOPsCampo");
			String ligCampoAlias = (String) registro.get("CFOPsCampoAlias");
			SysTabela.SysLigacao sysLigacao = new SysTabela.SysLigacao(this, false, ligCfopID, ligCfop, ligTabelaID, ligTabela, ligTabelaAlias, ligCampoID, ligCampo, ligCampoAlias);
			sysLigacaos.add(sysLigacao);
		}
    }
	
	/**
	 * Depth-first search: checks direct attachments first, then asks each attached table, loading
	 * it through the cache when needed.
	 */
	public boolean isAnexa(String nomeTabela) {
		if (getAnexoByNomeTabela(nomeTabela) != null) { return true; };
		// Procura recursivamente nos anexos dos anexos
		for (SysTabela.SysLigacao sysLigacao : getAnexos()) {
			SysTabelaFormatada sysTabela = getSysTabelaFormatada(getSysConexao(), sysLigacao.getSysTabelaID());
			if (sysTabela.isAnexa(nomeTabela)) {
				return true;
			}
		}		
		return false;
	}
	
	public void setTermoBuscaCampo(String termoBuscaCampo) {
		this.termoBuscaCampo = termoBuscaCampo;
	}

	public String getTermoBuscaCampo() {
		return this.termoBuscaCampo;
	}

    @Override
    public int compareTo(SysTabelaFormatada sysTabela) {
		if (sysTabelaId > 0) {
			return sysTabelaId - sysTabela.sysTabelaId;
		}
		return sysTabelaNome.compareToIgnoreCase(sysTabela.sysTabelaNome);
	}
	
	@Override
	public String toString() {
		int sysTabelaCfopId = this.getTabelaCfopId();
		if (sysTabelaCfopId > 0 && !sysTabelaNome.isEmpty()) {
			return sysTabelaCfopId + "." + sysTabelaNome + "(" + sysTabelaId + ")";
		}
		return sysTabelaNome + "(" + sysTabelaId + ")";
	}	
	
	/**
	 * Writes a count followed by each live table from every connection. Each table writes only its
	 * id, so the reading side must reach a database holding the same ids.
	 */
	public static void writeExternalAll(java.io.ObjectOutput out) throws IOException {
		Set<SysTabelaFormatada> sysTabelas = getSysTabelaFormatadas();
		if (sysTabelas == null) {
			out.writeInt(0);
			return;
		}
		out.writeInt(sysTabelas.size());
		for (SysTabelaFormatada sysTabela : sysTabelas) {
			out.writeObject(sysTabela);
		}
	}

	/**
	 * Reads the count, then that many tables. Each readExternal re-runs init on the default
	 * connection, which also re-publishes the new instance in the caches.
	 */
	public static Set<SysTabelaFormatada> readExternalAll(java.io.ObjectInput in) throws IOException, ClassNotFoundException {
		Set<SysTabelaFormatada> sysTabelas = new HashSet<SysTabelaFormatada>();
		int sysTabelaCount = in.readInt();
		for (int i = 0; i < sysTabelaCount; i++) {
			SysTabelaFormatada sysTabelaFormatada = (SysTabelaFormatada) in.readObject();
			sysTabelas.add(sysTabelaFormatada);
		}
		return sysTabelas;
	}
	
	@Override
	public void writeExternal(java.io.ObjectOutput out) throws IOException {
		// Somente o id é gravado; o restante é relido do banco
		out.writeInt(sysTabelaId);
		Debug.debug("SysTabela "+this+" foi gravada do stream");
	}
	
	@Override
	public void readExternal(java.io.ObjectInput in) throws IOException, ClassNotFoundException {
		int sysTabelaId = in.readInt();
		if (init(sysTabelaId, null)) {
			Debug.debug("SysTabela "+this+" foi lida do stream");
		} else {
			Debug.debug("SysTabela "+sysTabelaId+" não pode ser lida");
		}
	}
	
	/**
	 * Gathers live tables from all connections into a TreeSet ordered by compareTo, skipping
	 * collected referents.
	 */
	protected static Set<SysTabelaFormatada> getSysTabelaFormatadas() {
		Set<SysTabelaFormatada> sysTabelas = new TreeSet<SysTabelaFormatada>();
		for (Map<Integer, WeakReference<SysTabelaFormatada>> sysTabelaFormatadaByCode : sysTabelaFormatadaByCodeByConexao.values()) {
			for (WeakReference<SysTabelaFormatada> weakSysTabela : sysTabelaFormatadaByCode.values()) {
				SysTabelaFormatada sysTabela = weakSysTabela.get();
				if (sysTabela != null) {
					sysTabelas.add(sysTabela);
				}
			}
		}
		return sysTabelas;
	}

}
