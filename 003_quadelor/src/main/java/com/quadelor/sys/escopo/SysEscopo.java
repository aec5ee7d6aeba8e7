/*
 * Keeps the rows of one SysTabela query in memory as SysRegistro objects arranged as a
 * parent/child tree. It also tracks the selected row and which nodes are expanded, and reports
 * each change to weakly held listeners. Loading builds SQL from getSelect, getFrom,
 * getWhereCondicao and getOrdenacao and reads it through SysConexao.readRegistrosToArrayListOfMap.
 * readMetaColunas and putSysRegistro then fill sysRegistroByCode and sysRegistrosFilhosByCode, and
 * getSysRegistrosVisiveis flattens that tree into the row list a grid shows. The caches are
 * rebuilt lazily: invalidaSysRegistros drops them and the next getter calls revalidaSysRegistros.
 * A static registry maps each instance's id to a weak reference, so scopes can be found by id and
 * streamed out and back in together.
 */
package com.quadelor.sys.escopo;

import com.quadelor.Conexao;
import com.quadelor.DbColMetaData;
import com.quadelor.Debug;
import com.quadelor.ISelectable;
import com.quadelor.Nulls;
import com.quadelor.UtilString;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysExecucao;
import com.quadelor.sys.SysVinculo;
import com.quadelor.sys.campo.SysCampo;
import com.quadelor.sys.tabela.SysTabela;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysRegistro;
import com.quadelor.sys.valor.SysValor;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * compareTo orders scopes by registry id, and getISelectableParent makes the table the parent in
 * the selection hierarchy.
 */
public class SysEscopo implements ISelectable,Comparable<SysEscopo> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Event kinds sent to listeners inside SysEscopoEvent. The single-row SYSREGISTRO_* kinds may
	 * carry the affected row. Bulk and scope-level kinds are raised here with a null row.
	 */
	public enum SysEscopoEventType{
		SYSREGISTRO_INVALIDATED,
		SYSREGISTRO_ADDED,
		SYSREGISTRO_REMOVED,
		SYSREGISTRO_WILLUNSELECT,
		SYSREGISTRO_SELECTED,
		SYSREGISTRO_UPDATED,
		SYSREGISTROS_INVALIDATED,
		SYSREGISTROS_REVALIDATED,
		SYSREGISTROSVISIVEIS_INVALIDATED,
		SYSREGISTROSVISIVEIS_REVALIDATED,
		SYSREGISTROS_MOVED,
		PROCESS_LOADED,
		PROCESS_RELEASED,
		PROCESS_SAVED,
		SYSESCOPO_SELECTED,
		SYSESCOPO_CLOSE,
		SYSESCOPO_REORDER
	}	
	/**
	 * Registry of scopes by id. Values are weak references, so a scope nothing else holds can be
	 * collected; every lookup must therefore handle a cleared reference, as getSysEscopo and
	 * getSysEscopos do. putSysEscopo adds entries and, within this class, wasRequestClose removes
	 * them.
	 */
	protected static final Map<Integer,WeakReference<? extends SysEscopo>> sysEscopoByCode = new HashMap<Integer,WeakReference<? extends SysEscopo>>();

	/**
	 * Returns the registry map itself, not a copy, so whatever a caller changes affects every
	 * lookup here.
	 */
	public static Map<Integer, WeakReference<? extends SysEscopo>> getSysEscopoByCode() {
		return sysEscopoByCode;
	}

	/**
	 * Returns null both when the id was never registered and when its scope has already been
	 * collected.
	 */
	public static SysEscopo getSysEscopo(int sysEscopoId) {
		WeakReference<? extends SysEscopo> weakSysEscopo = sysEscopoByCode.get(sysEscopoId);
		if(weakSysEscopo==null) return null;
		return weakSysEscopo.get();
	}
	/**
	 * Scans the registry for an id above startFrom whose scope uses this exact SysTabela instance
	 * (compared by identity, not equals) and returns it, or -1. The scan follows HashMap iteration
	 * order, so the match returned is the first one met in that order, not necessarily the
	 * smallest id.
	 */
	public static int getSysEscopoId(SysTabela sysTabela, int startFrom){
		if(sysEscopoByCode == null) return -1;
		for (Integer key : sysEscopoByCode.keySet()) {
			if(key.compareTo(startFrom) <= 0) continue;
			SysEscopo sysEscopo = sysEscopoByCode.get(key).get();
			if(sysEscopo != null && sysEscopo.getSysTabela() == sysTabela) return key;
		}
		return -1;
	}
	/**
	 * Counter for new ids. setId pushes it past any id restored from a stream, so ids handed out
	 * later are greater than every id set that way.
	 */
	protected static int nextSysEscopoId = 0;
	/**
	 * Batch size for salvaOrdenacao: after this many rows, the accumulated UPDATE statements are
	 * sent in one transaction. Zero disables batching, and all rows go in a single call at the
	 * end.
	 */
	public static int passoReordenacao = 10;
	/**
	 * Post-increment: returns the current value, then advances it, so the first scope created in a
	 * fresh run gets id 0.
	 */
	protected static int getNextId(){
		return nextSysEscopoId++;
	}
	/**
	 * Listeners are held through weak references, so a listener nothing else references simply
	 * stops receiving events. Its cleared entry stays in the list, and fireSysEscopoChanged skips
	 * it.
	 */
	protected final ArrayList<WeakReference<SysEscopoListener>> sysEscopoListeners = new ArrayList<WeakReference<SysEscopoListener>>();
	/**
	 * -1 means the scope has no registry id yet. init draws a new id only in that case, which lets
	 * readExternalAll set the stored id before readExternal calls init.
	 */
	protected int id = -1;
	protected SysTabela sysTabela;
	/**
	 * Per-scope column list. When non-empty it replaces the table's own select in getSelect.
	 */
	protected String select;
	/**
	 * Text appended, trimmed and after one space, to the FROM source in getFrom.
	 */
	protected String fromAdicional;
	/**
	 * Fixed filter of the scope. getWhereCondicao ANDs it with the runtime condicao.
	 */
	protected String where;
	/**
	 * Values bound to the ? markers of the scope's own SQL. putSysRegistros merges them with the
	 * values of each per-row query.
	 */
	protected Object[] parametros;
	/**
	 * Runtime filter. It is transient and writeExternal does not stream it, so it does not survive
	 * a save and load.
	 */
	protected transient String condicao;
	protected String orderBy;
	/**
	 * Reentrancy guards. While a full reload or a visible-list rebuild runs, invalidation calls
	 * and nested rebuilds return early instead of discarding the maps being filled.
	 */
	protected transient boolean isRevalidatingRegistros;
	protected transient boolean isRevalidatingVisibilidade;
	/**
	 * Rows keyed by their id value: the value at colId when colId is positive, otherwise the first
	 * column.
	 */
	protected transient Map<Comparable<?>,SysRegistro> sysRegistroByCode;
	/**
	 * Child lists keyed by parent id. Top-level rows are stored under the scope object itself, so
	 * the keys mix row ids with this.
	 */
	protected transient Map<Comparable<?>,ArrayList<SysRegistro>> sysRegistrosFilhosByCode;
	/**
	 * Depth-first flattened list of the rows on screen. null means getSysRegistrosVisiveis must
	 * rebuild it on the next call.
	 */
	protected transient ArrayList<SysRegistroVisivel> sysRegistrosVisiveis;
	/**
	 * Expansion state by row id: TRUE expanded, FALSE collapsed, null meaning no children. The
	 * scope itself is also a key, as the tree root.
	 */
	protected final Map<Comparable<?>,Boolean> isExpandedByCode = new HashMap<Comparable<?>,Boolean>();
	/**
	 * Snapshot taken by invalidaSysRegistros. reExpande copies back only entries whose ids still
	 * exist after the reload, then drops it.
	 */
	protected Map<Comparable<?>,Boolean> isExpandedByCodeAux;
	/**
	 * When non-null, isExpandido returns this value for every node, and getSysRegistrosVisiveis
	 * stops writing per-row states.
	 */
	protected Boolean isExpandedAll;
	/**
	 * Id of the selected row, kept across reloads. getSysRegistroID reports it only while a loaded
	 * row has that id.
	 */
	protected transient Comparable<?> idSelecionado;
	/**
	 * Column descriptions in the order they were first met. Position i matches position i of every
	 * row's getValoresGrade list.
	 */
	protected transient ArrayList<SysCampo> metaColunas;
	/**
	 * Column indexes found by readMetaColunas, which stores each metadata indiceColuna minus one;
	 * -1 means the column is absent.
	 */
	protected transient int colId;
	protected transient int colNome;
	protected transient int colColor;
	protected transient int colStyleFont;
	protected transient int colOrdem;
	/**
	 * setColPaiId can set this, but readMetaColunas resets it to -1, or to the <<PAIID>> column,
	 * each time a result is read.
	 */
	protected transient int colPaiId=-1;
	private boolean atualizando=false;
	private boolean edicaoSolicitada=false;
	public boolean isEdicaoSolicitada() {
		return edicaoSolicitada;
	}
	public void setEdicaoSolicitada(boolean edicaoSolicitada) {
		this.edicaoSolicitada = edicaoSolicitada;
	}
	
	/**
	 * Grid column last sorted by sortAsc or sortDesc. -1 means no client-side sort, so after a
	 * reload the database ORDER BY is kept.
	 */
	private int colOrdenada=-1;
	
	public void setAtualizando(boolean atualizando) {
		this.atualizando = atualizando;
	}
	public boolean getAtualizando() {
		return atualizando;
	}
	private boolean ordemAsc=true;
	/**
	 * Leaves the scope unregistered, with id -1 and no table. readExternalAll relies on this and
	 * then calls setId and readExternal, which runs init.
	 */
	public SysEscopo(){
		
	}
	/**
	 * Registers the scope with no filter. Its order comes from the table when the table defines
	 * one.
	 */
	public SysEscopo(SysTabela sysTabela){
		setSysTabela(sysTabela);
	}
	/**
	 * Same as the connection-taking constructor, on the default connection.
	 */
	@Deprecated
	public SysEscopo(int sysTabelaId,String where,String orderBy){
		this(SysConexao.getSysConexao(),sysTabelaId,where,orderBy);
	}
	/**
	 * Resolves the formatted table by id on the given connection, then registers and configures
	 * the scope through init.
	 */
	public SysEscopo(SysConexao sysConexao,int sysTabelaId,String where,String orderBy){
		SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysConexao,sysTabelaId);
		init(sysTabela, where, null, orderBy);
	}
	
	//consulta
	public SysEscopo(String nome, String alias, String ajuda, String select, String from, String where, String orderBy){
		this(SysConexao.getSysConexao(), nome, alias, ajuda, select, from, where, null, orderBy);
	}
	/**
	 * Ad-hoc query form with bind values, on the default connection.
	 */
	public SysEscopo(String nome, String alias, String ajuda, String select, String from, String where, Object[] parametros, String orderBy){
		this(SysConexao.getSysConexao(), nome, alias, ajuda, select, from, where, parametros, orderBy);
	}
	/**
	 * Wraps raw SELECT and FROM text in a new SysTabela, so the scope can run any query. The rows
	 * are loaded only on first access.
	 */
	public SysEscopo(SysConexao sysConexao,String nome, String alias, String ajuda, String select, String from, String where, Object[] parametros, String orderBy){
		SysTabela sysTabela = new SysTabela(nome, alias, ajuda, select, from, sysConexao);
		init(sysTabela, where, parametros, orderBy);
	}
	/**
	 * Called again by setSysTabela and readExternal. It keeps an existing id and re-puts the
	 * registry entry, and it resets colId and colNome to -1. A null or empty where leaves any
	 * earlier where in place. orderBy falls back to the table's ORDER BY only when it is null, so
	 * an empty string is stored as is.
	 */
	protected void init(SysTabela sysTabela, String where, Object[] parametros, String orderBy){
		if(id==-1) id = getNextId(); 
		putSysEscopo(id);
		this.sysTabela = sysTabela;
		this.colId = -1;
		this.colNome = -1;
		if(where!=null && !where.isEmpty()) this.where = where;
		this.parametros = parametros; 
		if(orderBy!=null){
			this.orderBy=orderBy;
		}else if(sysTabela.getOrderBy()!=null){
			this.orderBy=sysTabela.getOrderBy();
		}
	}
	/**
	 * Swaps the table and clears parametros. where is kept, and orderBy is kept unless the new
	 * table supplies its own ORDER BY.
	 */
	protected void setSysTabela(SysTabela sysTabela){
		init(sysTabela, null, null, null);
	}
	/**
	 * Example: restoring id 7 while the counter is 3 moves the counter to 8; restoring id 2 leaves
	 * it at 3.
	 */
	protected void setId(int id){
		this.id = id;
		if(nextSysEscopoId <= id) nextSysEscopoId = id+1;
	}
	/**
	 * Replaces any entry already stored under the same id.
	 */
	protected void putSysEscopo(int id){
		sysEscopoByCode.put(id,new WeakReference<SysEscopo>(this));
	}
	public int getId(){
		return id;
	}
	/**
	 * Example: table alias "T" and id 4 give "T (4)". On a connection other than the default one
	 * the result is prefixed with that connection's name, as in "N - T (4)".
	 */
	public String getAlias(){
		String alias = getSysTabelaAlias() + " ("+getId()+")";
		SysConexao sysConexao = getSysConexao();
		if(!sysConexao.equals(SysConexao.getSysConexao())){
			alias = sysConexao.getNome()+" - "+alias;
		}
		return(alias);
	}
	public SysTabela getSysTabela(){
		return(sysTabela);
	}
	public SysConexao getSysConexao(){
		SysTabela sysTabela = getSysTabela();
		if(sysTabela==null) return(null);
		return(sysTabela.getSysConexao());
	}
	/**
	 * Returns the placeholder "<<INDEFINIDO>>" when no table is set, for example after
	 * wasRequestClose.
	 */
	public String getSysTabelaNome(){
		SysTabela sysTabela = getSysTabela();
		if(sysTabela==null) return("<<INDEFINIDO>>");
		return(sysTabela.getSysTabelaNome());
	}
	public String getNomeSingular(){
		return getSysTabela().getNomeSingular();
	}
	public String getSysTabelaAlias(){
		SysTabela sysTabela = getSysTabela();
		if(sysTabela==null) return("<<INDEFINIDO>>");
		String alias = sysTabela.getAlias();
		// An empty alias counts as missing, so the table name is shown instead.
		if(alias==null || alias.isEmpty()) alias = sysTabela.getSysTabelaNome();
		return(alias);
	}
	/**
	 * Once column metadata exists, the first result column is taken as the key name; otherwise the
	 * table's key is used. Calling getMetaColunas here can start a full reload.
	 */
	public String getPriKey(){
		ArrayList<SysCampo> metaColunas = getMetaColunas();
		if(metaColunas!=null && !metaColunas.isEmpty()){
			SysCampo sysCampoPriKey = metaColunas.get(0);
			return sysCampoPriKey.getNome();
		}
		return(getSysTabela().getPriKey());
	}
	public String getNomeVariavel(){
		return(getSysTabela().getNomeVariavel());
	}
	/**
	 * Empty text is reported as null, so callers test only for null.
	 */
	public String getWhere(){
		if(where!=null && !where.isEmpty()) return(where);
		return(null);
	}
	public String getCondicao(){
		if(condicao!=null && !condicao.isEmpty()) return(condicao);
		return(null);
	}
	public Object[] getParametros() {
		return parametros;
	}
	/**
	 * null is stored as an empty string, which getCondicao reports as null. Setting it drops every
	 * cached row and fires SYSREGISTROS_INVALIDATED; the next access reloads with the new filter.
	 */
	public void setCondicao(String condicao){
		condicao = Nulls.isNull(condicao, "");
		this.condicao = condicao;
		invalidaSysRegistros();
	}
	/**
	 * Like setCondicao, this drops the caches so the next access re-runs the query with the new
	 * values.
	 */
	public void setParametros(Object[] parametros){
		this.parametros = parametros;
		invalidaSysRegistros();
	}
	/**
	 * Example: where "A=1" and condicao "B=2" give "(A=1) AND (B=2)". With neither set the result
	 * is "0=1", which matches no row, so a scope with no filter at all loads nothing.
	 */
	public String getWhereCondicao(){
		String where = getWhere();
		String condicao = getCondicao();
		if(where!=null && condicao!=null){
			return("("+where+") AND ("+condicao+")");
		}
		if(where!=null) return(where);
		if(condicao!=null) return(condicao);
		return("0=1");
	}
	/**
	 * Example: a singular name "Item" gives "Items(Item_ID)".
	 */
	public String getReferencia(){
		String Tabel = getNomeSingular();
		return(Tabel+"s("+Tabel+"_ID)");
	}
	public void setSelect(String select){
		this.select = select;
	}
	/**
	 * Precedence: the scope's own select, then the table's select, then "*". Returns null when
	 * there is no table.
	 */
	public String getSelect(){
		SysTabela sysTabela = getSysTabela();
		if(sysTabela==null) return(null);
		String select = getSysTabela().getSelect();
		if(this.select!=null && !this.select.isEmpty()) select = this.select;
		if(select==null || select.isEmpty()) select = "*";
		return(select);
	}
	public void setColPaiId(int colPaiId){
		this.colPaiId = colPaiId;
	}
	public void setFromAdicional(String fromAdicional){
		this.fromAdicional = fromAdicional;
	}
	public String getFromAdicional(){
		return(fromAdicional);
	}
	/**
	 * Falls back to the table name when the table has no FROM text. Example: FROM "T" with
	 * fromAdicional " X " gives "T X".
	 */
	public String getFrom(){
		String from = getSysTabela().getFrom();
		if(from==null || from.isEmpty()) from = getSysTabelaNome();
		if(fromAdicional!=null && !fromAdicional.isEmpty()){
			return(from+" "+fromAdicional.trim());
		}
		return(from);
	}
	public String getOrdenacao(){
		return(orderBy);
	}
	public void setOrdenacao(String ordenacao){
		orderBy = ordenacao;
	}
	/**
	 * Lazy: a null list starts a full reload. While a reload runs, this returns the list being
	 * filled.
	 */
	public ArrayList<SysCampo> getMetaColunas(){
		if(metaColunas==null) revalidaSysRegistros();
		return(metaColunas);
	}
	public ArrayList<String> getNomeColunas(){
		ArrayList<SysCampo> metaColunas = getMetaColunas();
		ArrayList<String> nomeColunas = new ArrayList<String>(metaColunas.size());
		for(int i=0; i<metaColunas.size(); i++){
			SysCampo sysCampo = metaColunas.get(i);
			nomeColunas.add(sysCampo.getNome());
		}
		return(nomeColunas);
	}
	/**
	 * Any index outside the list, including a negative one, returns null rather than throwing.
	 */
	public Class<?> getClasse(int col){
		ArrayList<SysCampo> metaColunas = getMetaColunas();
		SysCampo metaColuna;
		try{ 
			metaColuna = metaColunas.get(col);
		}catch(IndexOutOfBoundsException index){
			return(null);
		}
		return(metaColuna.getClasse());
	}
	/**
	 * Out-of-range columns get the placeholder "????".
	 */
	public String getTitulo(int column){
		ArrayList<SysCampo> metaColunas = getMetaColunas();
		if(column<0 || column>=metaColunas.size()) return("????");
		SysCampo MetaColuna = metaColunas.get(column);
		return(MetaColuna.getAlias());
	}
	/**
	 * Goes by column name through SysCampo.findSysCampo. Returns -1 when no column matches,
	 * provided the list holds no null entries.
	 */
	public int getCol(String sysCampoNome){
		SysCampo sysCampo = SysCampo.findSysCampo(getMetaColunas(),sysCampoNome);
		return(getMetaColunas().indexOf(sysCampo));
	}
	/**
	 * Caps the column's character count. Example: a limit of 30 and a count of 12 give 12; a count
	 * of 50 gives 30.
	 */
	public int getColWidth(int column,int numCharMaxColunas){
		ArrayList<SysCampo> metaColunas = getMetaColunas();
		if(column<0 || column>=metaColunas.size()) return(numCharMaxColunas);
		SysCampo metaColuna = metaColunas.get(column);
		return(Math.min(numCharMaxColunas,metaColuna.getCharCount()));
	}
	/**
	 * putSysRegistros overwrites each column's valorPadrao with every value it reads, so this
	 * returns the value from the last row loaded.
	 */
	public Object getValorPadrao(int column){
		ArrayList<SysCampo> metaColunas = getMetaColunas();
		if(column<0 || column>=metaColunas.size()) return("INDEFINIDO");
		SysCampo metaColuna = metaColunas.get(column);
		return(metaColuna.getValorPadrao());
	}

	public int getIDCol(){
		return(colId);
	}
	public int getNomeCol(){
		return(colNome);
	}
	public int getColColor(){
		return(colColor);
	}
	public int getColStyleFont(){
		return(colStyleFont);
	}
	public int getColPaiId(){
		return(colPaiId);
	}
	/**
	 * A global setting in isExpandedAll wins over any per-row state.
	 */
	public Boolean isExpandido(Object id){
		if(isExpandedAll!=null) return(isExpandedAll);
		return(isExpandidoX(id));
	}
	/**
	 * Rows are unwrapped to their id, since isExpandedByCode is keyed by ids, not SysRegistro
	 * objects.
	 */
	private Boolean isExpandidoX(Object id){
		if(id==null) return(null);
		if(isExpandedByCode==null) return(null);
		if(id instanceof SysRegistro){
			SysRegistro sysRegistro = (SysRegistro)id;
			return(isExpandidoX(sysRegistro.getId()));
		}
		return(isExpandedByCode.get(id));
	}
	public Boolean getIsExpandedAll(){
		return(isExpandedAll);
	}
	public void setIsExpandedAll(Boolean isExpandedAll){
		this.isExpandedAll = isExpandedAll;
	}
	/**
	 * Ignores a null id and unwraps rows to their id. It writes only when the stored state is
	 * missing or differs. Storing null is allowed and marks a node with no children.
	 */
	public void setExpandido(Comparable<?> id,Boolean expandido){
		if(id==null) return;
		if(id instanceof SysRegistro){
			SysRegistro sysRegistro = (SysRegistro)id;
			setExpandido(sysRegistro.getId(),expandido);
			return;
		}
		Boolean wasExpandido=isExpandedByCode.get(id);
		if(wasExpandido!=null && expandido==wasExpandido) return;
		isExpandedByCode.put(id,expandido);
	}
	/**
	 * Builds the chain from the root down to id: each getIdPai result is inserted at the front.
	 * The loop ends when the parent returned is the scope itself, which becomes the first element.
	 */
	public ArrayList<Comparable<?>> getPath(Comparable<?> id){
		if(id==null) return(null);
		ArrayList<Comparable<?>> path = new ArrayList<Comparable<?>>();
		Comparable<?> idAux=id; 
		if(id instanceof SysRegistro){
			idAux = ((SysRegistro)id).getId(); 
		}
		
		path.add(idAux);
		while(idAux!=this){
			idAux = getIdPai(idAux);
			path.add(0, idAux);
		}
		return(path);
	}

	/**
	 * Accepts a row or a row id. Returns null when the id is not loaded.
	 */
	public Color getColor(Comparable<?> id){
		if(id == null) return null;
		SysRegistro sysRegistro = null;
		if(id instanceof SysRegistro) sysRegistro = (SysRegistro)id;
		else sysRegistro = getSysRegistroByCode().get(id);
		if(sysRegistro==null) return(null);
		return(sysRegistro.getBackgroundColor());
	}
	/**
	 * Marks every loaded row's values stale without reloading the scope. For a formatted scope
	 * that is a process root, it also calls invalidaUsBloqId on each row. Formatted scopes
	 * broadcast the event through fireSysEscopoChangedAll instead of only to their own listeners.
	 */
	public synchronized void invalidaValoresGrade(){
		for (SysRegistro sysRegistro : getSysRegistrosTodos()) {
			if(this instanceof SysEscopoFormatado && (((SysEscopoFormatado)this).isRaizProcesso())){
				sysRegistro.invalidaUsBloqId();
			}
			sysRegistro.invalidaValoresGrade();
		}
		SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this,SysEscopoEventType.SYSREGISTRO_INVALIDATED, null);
		if(this instanceof SysEscopoFormatado){
			((SysEscopoFormatado)this).fireSysEscopoChangedAll(sysEscopoEvent);
		}else{
			this.fireSysEscopoChanged(sysEscopoEvent);
		}
	}
	
	/**
	 * Skipped during a reload, so a listener reacting to a reload event cannot wipe the maps being
	 * filled. The expansion map is moved aside and cleared, so reExpande can restore the state of
	 * ids that survive the reload.
	 */
	public synchronized void invalidaSysRegistros(){
		if(isRevalidatingRegistros) return;
		sysRegistrosVisiveis = null;
		sysRegistroByCode = null;
		sysRegistrosFilhosByCode = null;
		metaColunas = null;
		//transforma o isExpandedByCode para a segunda fase da transferência de confirmação da expansão
		isExpandedByCodeAux = new HashMap<Comparable<?>,Boolean>(isExpandedByCode);
		isExpandedByCode.clear();
		SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this, SysEscopoEventType.SYSREGISTROS_INVALIDATED);
		this.fireSysEscopoChanged(sysEscopoEvent);
	}
	/**
	 * Drops only the flattened list. Nothing happens, and no event fires, when the list is already
	 * null or a rebuild is running.
	 */
	public synchronized void invalidaSysRegistrosVisiveis(){
		if(sysRegistrosVisiveis==null) return;
		if(isRevalidatingRegistros) return;
		if(isRevalidatingVisibilidade) return;
		sysRegistrosVisiveis = null;
		SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this, SysEscopoEventType.SYSREGISTROSVISIVEIS_INVALIDATED);
		this.fireSysEscopoChanged(sysEscopoEvent);
	}
	/**
	 * False during a reload or before the first load, even though the getters would load rows on
	 * demand.
	 */
	public boolean isValid(){
		if(isRevalidatingRegistros) return false;
		if(sysRegistroByCode!=null) return true;
		return false;
	}
	
	/**
	 * The order matters. The maps are created empty first, so getters called while loading find
	 * them and don't recurse. Rows are loaded next, and reExpande runs only after that because it
	 * keeps states only for loaded ids. The sort is then reapplied and the event fired. The flag
	 * is cleared last, so invalidations from listeners during that event are ignored.
	 */
	public synchronized void revalidaSysRegistros(){
		if(isRevalidatingRegistros) return;
		isRevalidatingRegistros = true;
		metaColunas = new ArrayList<SysCampo>();
		sysRegistroByCode = new HashMap<Comparable<?>,SysRegistro>();
		sysRegistrosFilhosByCode = new HashMap<Comparable<?>,ArrayList<SysRegistro>>();		
		addSysRegistros();
		reExpande();
		sort();
		SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this, SysEscopoEventType.SYSREGISTROS_REVALIDATED);
		this.fireSysEscopoChanged(sysEscopoEvent);
		isRevalidatingRegistros = false;
	}
	
	public ArrayList<SysRegistroVisivel> getSysRegistrosVisiveis(Comparable<?> id, boolean todos){
		return(getSysRegistrosVisiveis(id, todos, 0, null, 0, 0));
	}
	/**
	 * Depth-first flattening. Example: root children A (expanded, children A1 and A2) and B
	 * (collapsed, child B1) give A, A1, A2, B. A and B have deep 1, A1 and A2 deep 2. B has index
	 * 1 of brotherCount 2, so isLast is true. Each entry's path is a copy of its ancestors plus
	 * itself; the root is never added, because it is not a SysRegistro.
	 */
	protected synchronized ArrayList<SysRegistroVisivel> getSysRegistrosVisiveis(Comparable<?> id, boolean todos, int deep,ArrayList<SysRegistroVisivel> prevPath, int index, int brotherCount){
		ArrayList<SysRegistroVisivel> sysRegistrosVisiveis = new ArrayList<SysRegistroVisivel>();
		ArrayList<SysRegistroVisivel> path=null;
		if(prevPath==null){
			path = new ArrayList<SysRegistroVisivel>();;
		}else{
			path = new ArrayList<SysRegistroVisivel>(prevPath);
		}
		SysRegistroVisivel sysRegistroVisivel=null;
		if(id instanceof SysRegistro){
			 SysRegistro sysRegistro = (SysRegistro)id;
			 sysRegistroVisivel = new SysRegistroVisivel(sysRegistro);
			 sysRegistroVisivel.deep = deep;
			 path.add(sysRegistroVisivel);
			 sysRegistroVisivel.path = path;
			 sysRegistroVisivel.index = index;
			 sysRegistroVisivel.brotherCount = brotherCount;
			 sysRegistrosVisiveis.add(sysRegistroVisivel);
		}
		ArrayList<SysRegistro> sysRegistrosFilhos = getSysRegistrosFilhos(id);
		// No child list means a leaf: getSysRegistrosFilhos returns null for a loaded row that
		// never had children.
		if(sysRegistrosFilhos==null){
			return(sysRegistrosVisiveis);
		}
		// An unknown state defaults to expanded only for the root, so top-level rows start visible
		// while nested levels start collapsed. An empty child list, such as one left after
		// removals, becomes null, meaning no expander. While isExpandedAll is null, the resolved
		// state is written back so later calls reuse it.
		Boolean isExpanded=isExpandido(id);
		if(isExpanded==null) isExpanded = id==this;
		if(sysRegistrosFilhos.isEmpty()) isExpanded=null;
		if(isExpandedAll==null) setExpandido(id,isExpanded);
		if(sysRegistroVisivel!=null) sysRegistroVisivel.isExpandido = isExpanded;
		if(!todos && isExpanded!=null && isExpanded==false) return(sysRegistrosVisiveis);
		int i=0;
		int count=sysRegistrosFilhos.size();
		for (SysRegistro sysRegistroI : sysRegistrosFilhos) {
			sysRegistrosVisiveis.addAll(getSysRegistrosVisiveis(sysRegistroI,todos,deep+1,path,i,count));
			i++;
		}
		return(sysRegistrosVisiveis);
	}
	/**
	 * Returns a copy, so changes to it don't touch the scope. The order follows the hash map, not
	 * the display.
	 */
	@Deprecated 
	public ArrayList<SysRegistro> getSysRegistros(){
		return new ArrayList<SysRegistro>(getSysRegistrosTodos());
	}
	/**
	 * Live view of the map's values, in hash order rather than display order. Calling it may start
	 * a reload.
	 */
	public Collection<SysRegistro> getSysRegistrosTodos(){
		return(getSysRegistroByCode().values());
	}
	/**
	 * One array per loaded row, in hash order.
	 */
	public ArrayList<Object[]> getConteudo(){
		ArrayList<Object[]> registros = new ArrayList<Object[]>(getSysRegistroByCode().size());
		for (SysRegistro sysRegistro: getSysRegistroByCode().values()) {
			registros.add( sysRegistro.getValoresGrade().toArray() );
		}
		return(registros);
	}
	/**
	 * Returns the cached list when present. If called again while the list is being rebuilt, it
	 * returns null, so row lookups such as getSysRegistroRow check for null.
	 */
	public ArrayList<SysRegistroVisivel> getSysRegistrosVisiveis(){
		if(sysRegistroByCode==null) revalidaSysRegistros();
		if(sysRegistrosVisiveis!=null) return(sysRegistrosVisiveis);
		if(isRevalidatingVisibilidade) return null;
		isRevalidatingVisibilidade=true;
		sysRegistrosVisiveis = getSysRegistrosVisiveis(this, false);
		isRevalidatingVisibilidade=false;
		return(sysRegistrosVisiveis);
	}
	
	protected Map<Comparable<?>,SysRegistro> getSysRegistroByCode(){
		if (sysRegistroByCode==null) revalidaSysRegistros();
		return(sysRegistroByCode);
	}
	
	protected Map<Comparable<?>,ArrayList<SysRegistro>> getSysRegistrosFilhosByCode(){
		if(sysRegistrosFilhosByCode==null) revalidaSysRegistros();
		return(sysRegistrosFilhosByCode);
	}	
	/**
	 * Returns the selected id only while a loaded row has it.
	 */
	public Comparable<?> getSysRegistroID(){
		Map<Comparable<?>,SysRegistro> sysRegistroByCode = getSysRegistroByCode();
		if(sysRegistroByCode==null) return(null);
		if(!sysRegistroByCode.containsKey(idSelecionado)) return(null);
		return(idSelecionado);
	}
	private Comparable<?> getSysRegistroID(SysRegistro sysRegistro){
		if(sysRegistro==null) return(null);
		return(sysRegistro.getId());
	}
	public int getSysRegistroRow(){
		SysRegistro sysRegistroSelecionado = getSysRegistro();
		return(getSysRegistroRow(sysRegistroSelecionado));
	}
	/**
	 * Position of the record in the visible list, or -1 when the list is unavailable or the record
	 * is not found in it.
	 */
	public int getSysRegistroRow(SysRegistro sysRegistro){
		ArrayList<SysRegistroVisivel> sysRegistrosVisiveis = getSysRegistrosVisiveis();
		if(sysRegistrosVisiveis==null) return(-1);
		return(sysRegistrosVisiveis.indexOf(sysRegistro));
	}
	public SysRegistro getSysRegistro(){
		if(idSelecionado==null) return(null);
		Map<Comparable<?>,SysRegistro> sysRegistroByCode = getSysRegistroByCode();
		if(sysRegistroByCode==null) return(null);
		return(sysRegistroByCode.get(idSelecionado));
	}
	/**
	 * null clears the selection.
	 */
	public boolean selectSysRegistro(SysRegistro sysRegistro){
		if(sysRegistro==null) return(selectSysRegistroId(null));
		return selectSysRegistroId(sysRegistro.getId());
	}
	/**
	 * A row outside the visible list clears the selection.
	 */
	public boolean selectSysRegistroRow(int row){
		if(row>=0 && row < getSysRegistrosVisiveis().size()){
			SysRegistroVisivel sysRegistroVisivel = getSysRegistrosVisiveis().get(row);
			return(selectSysRegistro(sysRegistroVisivel.sysRegistro));
		}
		return(selectSysRegistro(null));
	}
	/**
	 * Returns false, firing nothing, when the id is unchanged by reference or by equals. Otherwise
	 * WILLUNSELECT fires while the old row is still selected, so listeners can read it. The id
	 * then changes, and SELECTED carries the new row, which is null when no loaded row has the id.
	 * Finally SysVinculo is notified with this scope's id.
	 */
	public boolean selectSysRegistroId(Comparable<?> idSelecionado){
		if(this.idSelecionado==idSelecionado) return(false);
		if(this.idSelecionado!=null){
			if(this.idSelecionado.equals(idSelecionado)) return(false);
		}
		SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this, SysEscopoEventType.SYSREGISTRO_WILLUNSELECT, getSysRegistro());
		this.fireSysEscopoChanged(sysEscopoEvent);
		this.idSelecionado = idSelecionado;
		sysEscopoEvent = new SysEscopoEvent(this, SysEscopoEventType.SYSREGISTRO_SELECTED, getSysRegistro());
		this.fireSysEscopoChanged(sysEscopoEvent);
		SysVinculo.fireSysRegistroSelecionado(id);
		return(true);
	}
	/**
	 * Always allows leaving the current row here; the method is public and can be overridden.
	 */
	public boolean canLeaveFromSysRegistro(){
		return true;
	}
	/**
	 * Stays put on the last row. With nothing selected, the row is normally -1, so the first
	 * visible row gets selected.
	 */
	public void nextSysRegistro(){
		int row = getSysRegistroRow();
		row++;
		if(row>=getSysRegistrosVisiveis().size()) return;
		selectSysRegistroRow(row);
	}	
	/**
	 * Stays put on the first row. With nothing selected, the row becomes -2 and nothing happens.
	 */
	public void prevSysRegistro(){
		int row = getSysRegistroRow();
		row--;
		if(row<0) return;
		selectSysRegistroRow(row);
	}
	/**
	 * autorizacao must equal sysRegistro.hashCode(). A null row or a mismatch returns true without
	 * deleting anything. The row is then wrapped in a new array, and that array's own hash is
	 * passed on to meet the same rule.
	 */
	public boolean excluiSysRegistro(SysRegistro sysRegistro, int autorizacao){
		if(sysRegistro==null) return(true);
		if(sysRegistro.hashCode()!=autorizacao) return(true);
		SysRegistro[] sysRegistros = {sysRegistro};
		return(excluiSysRegistros(sysRegistros, sysRegistros.hashCode()));
	}
	/**
	 * The same authorization rule, using the set's hashCode, which Set defines as the sum of its
	 * elements' hashes.
	 */
	public boolean excluiSysRegistros(Set<SysRegistro> sysRegistros,int autorizacao){
		if(sysRegistros==null) return(true);
		if(sysRegistros.hashCode()!=autorizacao) return(true);
		SysRegistro[] sysRegistrosAux = sysRegistros.toArray(new SysRegistro[0]);
		return(excluiSysRegistros(sysRegistrosAux, sysRegistrosAux.hashCode()));
	}
	
	/**
	 * Variant that hands the key name, table name and extension on to each row's delete.
	 */
	public boolean excluiSysRegistros(String priKey, String nomeTabela, String extensao, Set<SysRegistro> sysRegistros,int autorizacao){
		if(sysRegistros.hashCode()!=autorizacao) return(true);
		SysRegistro[] sysRegistrosAux = sysRegistros.toArray(new SysRegistro[0]);
		return(excluiSysRegistros(priKey,nomeTabela,extensao,sysRegistrosAux, sysRegistrosAux.hashCode()));
	}
	/**
	 * Deletes each row from the database. Only rows whose excluiSysRegistroFromDb returned true
	 * are then dropped from memory. Returns true only when every entry was deleted. Example: 3
	 * rows with 2 deleted removes those 2 and returns false. A row listed twice counts once in the
	 * set, so the result is also false.
	 */
	public synchronized boolean excluiSysRegistros(SysRegistro[] sysRegistros, int autorizacao){
		if(sysRegistros==null) return(true);
		if(sysRegistros.hashCode()!=autorizacao) return(true);
		HashSet<SysRegistro> sysRegistrosExcluidosFromDb = new HashSet<SysRegistro>(sysRegistros.length);
		for (SysRegistro sysRegistro : sysRegistros) {
			if(sysRegistro.excluiSysRegistroFromDb()) sysRegistrosExcluidosFromDb.add(sysRegistro); 
		}
		removeSysRegistros(sysRegistrosExcluidosFromDb.toArray(new SysRegistro[0]));
		SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this,SysEscopoEventType.SYSREGISTRO_REMOVED, null);
		this.fireSysEscopoChanged(sysEscopoEvent);
		if (sysRegistros.length==sysRegistrosExcluidosFromDb.size()){
			return(true);
		}
		return(false);
	}
	
	/**
	 * Same flow as the plain array version, with each row deleted through the given key, table and
	 * extension.
	 */
	public synchronized boolean excluiSysRegistros(String priKey, String nomeTabela, String extensao, SysRegistro[] sysRegistros, int autorizacao){
		if(sysRegistros.hashCode()!=autorizacao) return(true);
		HashSet<SysRegistro> sysRegistrosExcluidosFromDb = new HashSet<SysRegistro>(sysRegistros.length);
		for (SysRegistro sysRegistro : sysRegistros) {
			if(sysRegistro.excluiSysRegistroFromDb(priKey,nomeTabela,extensao)) sysRegistrosExcluidosFromDb.add(sysRegistro); 
		}
		removeSysRegistros(sysRegistrosExcluidosFromDb.toArray(new SysRegistro[0]));
		SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this,SysEscopoEventType.SYSREGISTRO_REMOVED, null);
		this.fireSysEscopoChanged(sysEscopoEvent);
		if (sysRegistros.length==sysRegistrosExcluidosFromDb.size()) {
			return(true);
		}
		return(false);
	}

	
	/**
	 * Insere registro padrão na tabela
	 */
	public int insereRegistro(){
		// Uses the table name of this scope's SysTabela, not getFrom, so extra FROM text never
		// reaches the INSERT.
		SysTabela sysTabela = getSysTabela();
		return(insereRegistro(sysTabela.getSysTabelaNome()));
	}
	
	/**
	 * Runs one T-SQL batch: it inserts a row made only of column defaults, captures the new
	 * identity with SCOPE_IDENTITY and selects it as a single value. NOCOUNT keeps the insert's
	 * row-count message from preceding that value. Returns 0 when there is no connection or the
	 * read yields Conexao.ERRO.
	 */
	public synchronized int insereRegistro(String nomeTabela){
		final String query =
			"DECLARE @ItemID INT "+
			"\nSET NOCOUNT ON "+
			"\nINSERT INTO "+nomeTabela+
			" DEFAULT VALUES "+	"\n"+
			"SET @ItemID = SCOPE_IDENTITY() "+"\n"+
		    "SELECT @ItemID ID";
		SysConexao sysConexao = getSysConexao();
		if(sysConexao==null) return(0);
		Object valor = sysConexao.readValorUnico(query, null, 0);
		if(valor==Conexao.ERRO) return(0);
		Integer newId = (Integer)valor;
		// The row is fetched by key alone, so it joins the scope even if it fails where or
		// condicao. It is then marked altered, placed right after the selected row and announced.
		addSysRegistro(null, newId);
		SysRegistro sysRegistro = getSysRegistro(newId);
		sysRegistro.setAlterado(true);
		moveAposSelecionado(sysRegistro);
		
		SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this,SysEscopoEventType.SYSREGISTRO_ADDED,sysRegistro);
		this.fireSysEscopoChanged(sysEscopoEvent);
		return(newId);
	}
	
	/**
	 * Example: select "*", FROM "T", where "Ativo=1" and order "Nome" give "SELECT * FROM T WHERE
	 * Ativo=1 ORDER BY Nome". An empty order adds no ORDER BY.
	 */
	protected int addSysRegistros(){
		String query = "SELECT " + getSelect();
		query += " FROM " + getFrom();
		query += " WHERE " +getWhereCondicao();
		if(getOrdenacao()!=null && !getOrdenacao().isEmpty()) query += " ORDER BY " + getOrdenacao();
		return(addSysRegistros(query,null,null));
	}
	/**
	 * Boxes the id, so the map lookup in the Object overload matches rows stored with Integer
	 * keys.
	 */
	public SysRegistro addSysRegistro(SysRegistro sysRegistroPai, int sysRegistroId){
		return addSysRegistro(sysRegistroPai,new Integer(sysRegistroId));
	}
	/**
	 * Loads one row by primary key, bypassing where and condicao. sysRegistroPai is handed to a
	 * newly created SysRegistro, while tree placement still comes from the <<PAIID>> column. The
	 * lookup uses the id as given, so its type must equal the stored key type; an Integer and a
	 * Long with the same number do not match in a HashMap. Returns null unless exactly one row was
	 * read.
	 */
	public SysRegistro addSysRegistro(SysRegistro sysRegistroPai, Object sysRegistroId){
		String query = "SELECT " + getSelect();
		query += " FROM " + getFrom();
		query += " WHERE " + getPriKey() + "=?";
		if(getOrdenacao()!=null && getOrdenacao().length()>0) query += " ORDER BY " + getOrdenacao();
		int size = addSysRegistros(query,new Object[]{sysRegistroId},sysRegistroPai);
		if(size!=1) return(null);
		SysRegistro sysRegistro = sysRegistroByCode.get(sysRegistroId);
		SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this,SysEscopoEventType.SYSREGISTRO_ADDED,sysRegistro);
		this.fireSysEscopoChanged(sysEscopoEvent);
		return(sysRegistro);
	}
	/**
	 * Fires a SYSREGISTRO_ADDED with a null row only when at least one row was read.
	 */
	public int addSysRegistros(String query, Object[] parametros, SysRegistro sysRegistroPai){
		if(query==null) Debug.trataErro("Parâmetro query nulo");
		int size = putSysRegistros(query,parametros,getSysTabela(),sysRegistroPai);
		if(size<=0) return(0);
		SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this,SysEscopoEventType.SYSREGISTRO_ADDED, null);
		this.fireSysEscopoChanged(sysEscopoEvent);
		return(size);
	}
	public boolean updateSysRegistroSelecionado(){
		SysRegistro sysRegistroSelecionado = getSysRegistro();
		return(updateSysRegistro(sysRegistroSelecionado));
	}
	/**
	 * Re-reads one row by key. putSysRegistro finds the existing object and refreshes its values
	 * in place, keeping its tree position. When the query does not return exactly one row, the row
	 * is dropped from memory without a REMOVED event and false is returned.
	 */
	public boolean updateSysRegistro(SysRegistro sysRegistro){
		if(sysRegistro==null) return(false);
		if(!getSysRegistroByCode().containsValue(sysRegistro)) return(false);
		SysTabela sysTabela = sysRegistro.getSysTabela();
		String query = "SELECT "+getSelect();
		query += " FROM " + getFrom();
		query += " WHERE " + sysTabela.getNomePriKey()+"=?";
		if(putSysRegistros(query, new Object[]{sysRegistro.getId()}, sysTabela, sysRegistro.getSysRegistroPai())!=1){
			removeSysRegistroFromSysEscopo(new SysRegistro[]{sysRegistro});
			return(false);
		}
		SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this,SysEscopoEventType.SYSREGISTRO_UPDATED, sysRegistro);
		this.fireSysEscopoChanged(sysEscopoEvent);
		return(true);
	}
	/**
	 * Shared loader for full reloads, single-row adds and refreshes. It streams result rows
	 * through the reader below into putSysRegistro, then re-homes orphaned child lists. Returns
	 * the number of rows read.
	 */
	protected int putSysRegistros(String query, Object[] parametros, SysTabela sysTabela, SysRegistro sysRegistroPai){
		if(sysTabela==null){
			System.err.println("SysEscopo.java -> putSysRegistros: sysTabela nulo\n"+query);
			return(0);
		}
		
		SysConexao sysConexao  = sysTabela.getSysConexao();
		// setMetaDatas registers the result's columns through readMetaColunas, and read uses that
		// column list to lay out each row.
		Conexao.RegistroMapReader registroMapReader = new Conexao.RegistroMapReader(){
			
			int cnt = 0;
			@Override
			public void setMetaDatas(DbColMetaData[] metaDatas) {
				readMetaColunas(metaDatas);
			}

			@Override
			public void read(Map<String, Object> registro) {
				
				// Values are placed by their column's position in metaColunas, not by result
				// order; columns missing from a row stay null. Each value also becomes the
				// column's valorPadrao and is passed to setMaxLen.
				ArrayList<Object> linha = new ArrayList<Object>(Collections.nCopies(getMetaColunas().size(),null));
				for(SysCampo metaColuna: getMetaColunas()) {
					if(!registro.containsKey(metaColuna.getNome())) continue;
					int metaColunaIndex = getMetaColunas().indexOf(metaColuna);
					Object valor = registro.get(metaColuna.getNome());
					metaColuna.setValorPadrao(valor);
					metaColuna.setMaxLen(valor);
					linha.set(metaColunaIndex, valor);
				}
				putSysRegistro(sysTabela,linha,sysRegistroPai);
				cnt++;
			}

			@Override
			public int getSize() {
				return cnt;
			}
			
			
		};
		// Example: scope values for markers in SELECT, FROM and WHERE (3 values), with a per-row
		// query whose text has 3 markers and 1 call value. 3 minus 1 leaves 2, so the first 2
		// scope values plus the key value are bound, and the WHERE value is dropped with the
		// replaced WHERE. Every '?' character counts, including one inside a literal.
		if(this.parametros != null && parametros !=  null){
			//do escopo, só os parâmetros dos marcadores que a consulta tem antes dos seus (os do SELECT e do FROM)
			int qtdParametrosEscopo = Math.max(0, Math.min(this.parametros.length, query.length()-query.replace("?", "").length()-parametros.length));
			List<Object> parametrosAux = new ArrayList<Object>(Arrays.asList(this.parametros).subList(0, qtdParametrosEscopo));
			parametrosAux.addAll(Arrays.asList(parametros));
			sysConexao.readRegistrosToArrayListOfMap(query, parametrosAux.toArray(), registroMapReader);
		}else if(this.parametros != null){
			sysConexao.readRegistrosToArrayListOfMap(query, this.parametros, registroMapReader);
		}else if(parametros != null){
			sysConexao.readRegistrosToArrayListOfMap(query, parametros, registroMapReader);
		}else{
			sysConexao.readRegistrosToArrayListOfMap(query, null, registroMapReader);
		}

		// Copies the keys because the loop removes entries. Any child list whose parent is neither
		// the root nor a loaded row is moved under the root, so rows whose parent fell outside the
		// filter still appear at the top level.
		HashSet<Comparable<?>> ids = new HashSet<Comparable<?>>(sysRegistrosFilhosByCode.keySet());
		
		for(Comparable<?> id : ids){
			if(id==this) continue;
			if(sysRegistroByCode.containsKey(id)) continue;
			//faz correção nos filhos incoerentes
			ArrayList<SysRegistro> sysRegistrosOfRoot = sysRegistrosFilhosByCode.get(this);
			if(sysRegistrosOfRoot==null){
				sysRegistrosOfRoot = new ArrayList<SysRegistro>();
				sysRegistrosFilhosByCode.put(this,sysRegistrosOfRoot);
			}
			ArrayList<SysRegistro> sysRegistrosOfId = sysRegistrosFilhosByCode.get(id);
			if(sysRegistrosOfId!=null) sysRegistrosOfRoot.addAll(sysRegistrosOfId);
			sysRegistrosFilhosByCode.remove(id);
		}
		return(registroMapReader.getSize());
	}
	
	
	/**
	 * Builds or refreshes one SysRegistro from a row. An existing object is updated in place and
	 * keeps its place in the tree. A new one is registered and appended under its parent.
	 */
	protected SysRegistro putSysRegistro(SysTabela sysTabela,ArrayList<Object> linha,SysRegistro sysRegistroPai){
		Comparable<?> id = (Comparable<?>)linha.get(0);
		if(colId>0) id = (Comparable<?>)linha.get(colId);
		Comparable<?> paiId = null;
		
		String nome = null;
		if(colNome>=0 && colNome<linha.size()) nome = getNomeRegistro(linha.get(colNome));
		Color color = null;
		Integer colorCode=null;
		// The low byte is red, the next byte green, the third byte blue. Example: 255 (0x0000FF)
		// gives pure red, while 0xFF0000 gives pure blue.
		if(colColor>=0 && colColor<linha.size()){
			if(linha.get(colColor) instanceof Integer){
				colorCode = (Integer)linha.get(colColor);
				if(colorCode!=null){
					int r = (colorCode & 0x000000FF);
					int g = (colorCode & 0x0000FF00) >> 8;
					int b = (colorCode & 0x00FF0000) >> 16;
					color = new Color(r,g,b);
				}
			}else if(linha.get(colColor) instanceof String){
				String colorName = (String)linha.get(colColor);
				if(colorName.startsWith("&H") || colorName.startsWith("0x")){
					colorName = UtilString.right(colorName, -2);
					colorCode=Integer.valueOf(colorName,16);
					if(colorCode!=null){
						color = new Color(colorCode);
					}
				}else{
					try{
						color = (Color)Color.class.getField(colorName.trim().toUpperCase()).get(null);
					}catch(Exception exception){
						color = Color.getColor(colorName);
					}
				}
			}
		}
		
		// Font.PLAIN is 0, BOLD 1 and ITALIC 2, so "Bold Italic" gives 3. The word "striketrough"
		// adds 4 on top of these. Without a style column the style stays 0.
		int styleFont = 0;
		if(colStyleFont>=0 && colStyleFont<linha.size()){
			Object valorStyleFont = linha.get(colStyleFont);
			if(valorStyleFont==null){
				styleFont = Font.PLAIN;
			}else if(valorStyleFont instanceof Integer){
				styleFont = (Integer)valorStyleFont;
			}else if(valorStyleFont instanceof String){
				String nomeStyleFont = (String) valorStyleFont;
				nomeStyleFont = nomeStyleFont.toLowerCase();
				styleFont=Font.PLAIN;
				if(nomeStyleFont.contains("plain")) styleFont+=Font.PLAIN;
				if(nomeStyleFont.contains("bold")) styleFont+=Font.BOLD;
				if(nomeStyleFont.contains("italic")) styleFont+=Font.ITALIC;
				if(nomeStyleFont.contains("striketrough")) styleFont+=4;
			}
		}
		
		// A null parent puts the row under the root. So does a row naming itself as parent, which
		// would otherwise be its own child and loop when the tree is walked.
		if(colPaiId>=0 && colPaiId<linha.size()) paiId = (Comparable<?>)linha.get(colPaiId);
		if(paiId==null) paiId=this;
		if(paiId.equals(id)) paiId = this; //tira registros inconsistentes do loop 
		// Colour, style and values refresh on every call. The early return below means a changed
		// parent id takes effect only after a full reload.
		SysRegistro sysRegistro = sysRegistroByCode.get(id);
		if(sysRegistro==null) {
			sysRegistro = new SysRegistro(this, sysTabela, sysRegistroPai, paiId);
		}
		sysRegistro.setValoresGrade(id,nome,linha);
		sysRegistro.setBackgroundColor(color);
		sysRegistro.setStyleFont(styleFont);
		if(sysRegistroByCode.containsKey(id)) return(sysRegistro);
		sysRegistroByCode.put(id, sysRegistro);
		ArrayList<SysRegistro> sysRegistrosFilhos = sysRegistrosFilhosByCode.get(paiId);
		if(sysRegistrosFilhos==null){
			sysRegistrosFilhos = new ArrayList<SysRegistro>();
			sysRegistrosFilhosByCode.put(paiId,sysRegistrosFilhos);
		}
		sysRegistrosFilhos.add(sysRegistro);
		// Dropped directly, without an event; the change notices come from the callers.
		sysRegistrosVisiveis = null; //invalida
		return sysRegistro;
	}
	/**
	 * Dates are formatted in the default locale's date-time style. Strings and null pass through.
	 * Any other type yields a placeholder naming its class.
	 */
	private String getNomeRegistro(Object valor){
		if(valor instanceof Date){
			Date date = (Date)valor;
			return(DateFormat.getDateTimeInstance().format(date));
		}
		try{
			return((String)valor);
		}catch(ClassCastException classCastException){
			return("<Classe: \""+(valor.getClass().getName()+"\" não reconhecida>"));
		}
	}

	/**
	 * Runs for each result. It resets the special-column indexes and finds them by name: the
	 * primary key; the column named after the table's singular name, or after that field's alias
	 * for a formatted table; then <<CORFUNDO>>, <<ESTILOFONTE>>, Ordem and <<PAIID>>. Matching
	 * ignores case and follows that order, so one column takes at most one role.
	 */
	protected void readMetaColunas(DbColMetaData[] metaDatas){
		colId = -1;
		colNome = -1;				
		colColor = -1;
		colStyleFont = -1;
		colOrdem = -1;
		colPaiId = -1;
		String tituloColunaNome = getNomeSingular();
		if(getSysTabela() instanceof SysTabelaFormatada){
			SysTabelaFormatada sysTabela = (SysTabelaFormatada)getSysTabela();
			SysCampo sysCampo = sysTabela.getSysCampo(tituloColunaNome);
			if(sysCampo!=null){
				tituloColunaNome = sysCampo.getAlias();
			}
		}
		for (DbColMetaData metaData : metaDatas) {
			int indiceColuna = metaData.indiceColuna;
			SysCampo metaColuna = SysCampo.createSysCampo(null,metaData);
			String titulo = metaColuna.getNome();
			if(titulo.equalsIgnoreCase(getSysTabela().getPriKey())){
				colId = indiceColuna-1;
			}else if(titulo.equalsIgnoreCase(tituloColunaNome)){
				colNome = indiceColuna-1;
			}else if(titulo.equalsIgnoreCase("<<CORFUNDO>>")){
				colColor = indiceColuna-1;
			}else if(titulo.equalsIgnoreCase("<<ESTILOFONTE>>")){
				colStyleFont = indiceColuna-1;
			}else if(titulo.equalsIgnoreCase("Ordem")){
				colOrdem = indiceColuna-1;
			}else if(titulo.equalsIgnoreCase("<<PAIID>>")){
				colPaiId = indiceColuna-1;
			}
			// Only names not yet known are appended, so repeated reads don't grow the list. Each
			// new column appends a null to every loaded row, keeping the row lists aligned with
			// metaColunas. Neither getter reloads here, because revalidaSysRegistros creates both
			// structures before loading.
			if(SysCampo.findSysCampo(getMetaColunas(),titulo)==null){
				getMetaColunas().add(metaColuna);
				for (SysRegistro sysRegistro : getSysRegistroByCode().values()) {
					sysRegistro.getValoresGrade().add(null);
				}
			}
		}
	}

	/**
	 * Removes the row from memory only; the database is not touched.
	 */
	public void removeSysRegistroAtRow(int row){
		SysRegistroVisivel sysRegistroVisivel = getSysRegistroVisivelAtRow(row);
		if(sysRegistroVisivel==null) return;
		SysRegistro sysRegistro = sysRegistroVisivel.getSysRegistro();
		removeSysRegistro(sysRegistro);
	}
	public void removeSysRegistro(Comparable<?> id){
		removeSysRegistro(getSysRegistro(id));
	}
	public void removeSysRegistro(SysRegistro sysRegistro){
		if(sysRegistro==null) return;
		SysRegistro[] sysRegistros = {sysRegistro};
		removeSysRegistros(sysRegistros);
	}
	/**
	 * An empty array does nothing and fires nothing. A single row is carried in the REMOVED event;
	 * several rows give an event without one.
	 */
	public void removeSysRegistros(SysRegistro[] sysRegistros){
		if(sysRegistros.length==0) return;
		removeSysRegistroFromSysEscopo(sysRegistros);
		SysEscopoEvent sysEscopoEvent = null;
		if(sysRegistros.length==1){
			SysRegistro sysRegistro = sysRegistros[0];
			sysEscopoEvent = new SysEscopoEvent(this,SysEscopoEventType.SYSREGISTRO_REMOVED, sysRegistro);
		}else{
			sysEscopoEvent = new SysEscopoEvent(this,SysEscopoEventType.SYSREGISTRO_REMOVED);
		}
		this.fireSysEscopoChanged(sysEscopoEvent);
	}

	/**
	 * Memory only. The selected row's position is recorded first. If the selection is among the
	 * removed rows, the row now at that position is selected; for example, removing the selected
	 * row 3 of 5 selects the former row 4. If the position is past the end, the selection is
	 * cleared.
	 */
	public void removeSysRegistroFromSysEscopo(SysRegistro[] sysRegistrosRemover){
		SysRegistro sysRegistroSelecionado = getSysRegistro();
		int row = getSysRegistroRow(sysRegistroSelecionado);
		for(SysRegistro sysRegistro : sysRegistrosRemover){
			Object id = sysRegistro.getId();
			getSysRegistroByCode().remove(id);
			getSysRegistrosFilhosByCode().remove(id);
			Object paiId = sysRegistro.getPaiId();
			if(paiId!=null){
				ArrayList<SysRegistro> sysRegistrosFilhos = getSysRegistrosFilhos(paiId);
				if(sysRegistrosFilhos!=null) sysRegistrosFilhos.remove(sysRegistro);
			}
			sysRegistroByCode.remove(sysRegistro.getId());
		}
		invalidaSysRegistrosVisiveis();
		if(getSysRegistrosVisiveis().contains(sysRegistroSelecionado)) return;
		selectSysRegistroRow(row);
	}
	
	public SysRegistro getSysRegistro(Comparable<?> id){
		return(getSysRegistroByCode().get(id));
	}
	/**
	 * The wrapper holds only the record. Depth, index, sibling count and path keep their defaults,
	 * because they are filled only by getSysRegistrosVisiveis.
	 */
	public SysRegistroVisivel getSysRegistroVisivel(Comparable<?> id){
		SysRegistro sysRegistro = getSysRegistroByCode().get(id);
		return(new SysRegistroVisivel(sysRegistro));
	}

	/**
	 * Accepts a row or a row id. For a top-level row the result is the scope itself, the key its
	 * siblings are stored under.
	 */
	public Comparable<?> getIdPai(Comparable<?> id){
		if(id==null) return(null);
		SysRegistro sysRegistro=null;
		if(id instanceof SysRegistro) sysRegistro=(SysRegistro)id;
		else sysRegistro=getSysRegistroByCode().get(id);
		Comparable<?> idPai = sysRegistro.getPaiId();
		if(idPai==null) return(null);
		if(idPai instanceof SysRegistro){
			return(getSysRegistro(idPai));
		}
		return(idPai);
	}
	
	/**
	 * Lists the ancestors from the root down to the direct parent, without the row itself. For C
	 * under B under the top-level A, the result is [this, id of A, id of B]. The walk also stops
	 * if a parent resolves to null.
	 */
	public ArrayList<Comparable<?>> getPath(SysRegistro sysRegistro){
		ArrayList<Comparable<?>> path = new ArrayList<Comparable<?>>();
		Comparable<?> idPai = getIdPai(sysRegistro);
		while(true){
			path.add(0, idPai);
			if(idPai==null || idPai==this) break;
			SysRegistro sysRegistroI = getSysRegistroByCode().get(idPai);
			idPai = getIdPai(sysRegistroI);
		}
		return(path);
	}
		
	/**
	 * Accepts a row, a row id or the scope. Any value that is not a loaded row id, including this
	 * and unknown ids, yields the root list. The list returned is the live one, which sorting and
	 * move reorder in place.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<SysRegistro> getSysRegistrosFilhos(Object paiId){
		if(paiId==null) return(null);
		if(paiId instanceof SysRegistro){
			SysRegistro sysRegistro= (SysRegistro)paiId;
			return(getSysRegistrosFilhos(sysRegistro.getId()));
		}
		if(paiId!=this && sysRegistroByCode.containsKey(paiId)){ 
			return(getSysRegistrosFilhosByCode().get(paiId));
		}
		return(getSysRegistrosFilhosByCode().get(this));
	}
	
	/**
	 * The siblings include the row itself, and the list is the live child list of its parent.
	 */
	public ArrayList<SysRegistro> getSysRegistrosIrmaos(Comparable<?> id){
		if(id==null) return(null);
		Object idPai = getIdPai(id);
		return(getSysRegistrosFilhos(idPai));
	}
	
	public SysRegistroVisivel getSysRegistroVisivelAtRow(int row){
		ArrayList<SysRegistroVisivel> sysRegistrosVisiveis = getSysRegistrosVisiveis();
		if(row>=0 && row<sysRegistrosVisiveis.size()){
			return(sysRegistrosVisiveis.get(row));
		}
		return(null);
	}
	
	public SysRegistroVisivel getSysRegistroVisivelAnterior(){
		SysRegistro sysRegistroSelecionado = getSysRegistro();
		return(getSysRegistroVisivelAnterior(sysRegistroSelecionado));
	}

	public SysRegistroVisivel getSysRegistroVisivelAnterior(SysRegistro sysRegistro){
		int row = getSysRegistroRow(sysRegistro);
		if(row<=0) return(null);
		row--;
		return(getSysRegistroVisivelAtRow(row));
	}
	/**
	 * Returns null for a missing row or for a column beyond the row's values.
	 */
	public Object getObjectAtRowCol(int row,int col){
		SysRegistroVisivel sysRegistroVisivel = getSysRegistroVisivelAtRow(row);
		if(sysRegistroVisivel==null) return(null);
		SysRegistro sysRegistro = sysRegistroVisivel.getSysRegistro();
		ArrayList<Object> valoresGrade = sysRegistro.getValoresGrade();
		if(valoresGrade==null) return(null);
		if(valoresGrade.size()<=col) return(null);
		return(valoresGrade.get(col));
	}
	
	/**
	 * Restores states saved by invalidaSysRegistros only for ids present after the reload, then
	 * discards the snapshot so a second call does nothing.
	 */
	public void reExpande(){
		if(isExpandedByCodeAux==null) return;
		for (Comparable<?> code : isExpandedByCodeAux.keySet()) {
			if(!sysRegistroByCode.containsKey(code)) continue;
			Boolean isExpanded = isExpandedByCodeAux.get(code);
			isExpandedByCode.put(code, isExpanded);
		}
		//destroi o Auxiliar
		isExpandedByCodeAux=null;
	}
	/**
	 * Reapplies the last client-side sort after a reload; with no sorted column the database order
	 * stands.
	 */
	public void sort(){
		
		if (colOrdenada == -1)
			return;
		
		if (ordemAsc)
			this.sortAsc(colOrdenada);
		else
			this.sortDesc(colOrdenada);
	}
	/**
	 * Sorts every child list in place, level by level, then drops the flattened list and fires
	 * SYSESCOPO_REORDER.
	 */
	public void sortAsc(int col){
		this.colOrdenada = col;
		ordemAsc = true;
		Comparator<SysRegistro> comparador = getComparator(colOrdenada, ordemAsc);
		sortSysRegistros(this, comparador, true);
		invalidaSysRegistrosVisiveis();
		SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this,SysEscopoEventType.SYSESCOPO_REORDER);
		this.fireSysEscopoChanged(sysEscopoEvent);
	}
	public void sortDesc(int col){
		this.colOrdenada = col;
		ordemAsc = false;
		Comparator<SysRegistro> comparador = getComparator(colOrdenada, ordemAsc);
		sortSysRegistros(this, comparador, true);
		invalidaSysRegistrosVisiveis();
		SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this,SysEscopoEventType.SYSESCOPO_REORDER);
		this.fireSysEscopoChanged(sysEscopoEvent);
	}
	private void sortSysRegistros(Object id, Comparator<SysRegistro> comparador, boolean todos){
		ArrayList<SysRegistro> sysRegistrosFilhos = getSysRegistrosFilhos(id);
		if(sysRegistrosFilhos==null) return;
		Collections.sort(sysRegistrosFilhos, comparador);
		for (SysRegistro sysRegistroI : sysRegistrosFilhos) {
			if(!todos && this.isExpandedByCode!=null && !isExpandedByCode.get(sysRegistroI.getId())) continue;
			sortSysRegistros(sysRegistroI,comparador,todos);
		}
	}
	
	/**
	 * Example: siblings [A, S, B, N] with S selected: gap = 1 - 3 + 1 = -1, so N moves to index 2,
	 * giving [A, S, N, B], right after the selection. Nothing happens without a selection or when
	 * the row is not a sibling of it.
	 */
	public void moveAposSelecionado(SysRegistro sysRegistro){
		SysRegistro sysRegistroSelecionado = getSysRegistro();
		if(sysRegistroSelecionado==null) return;
		ArrayList<SysRegistro> sysRegistrosIrmaos = getSysRegistrosIrmaos(sysRegistroSelecionado);
		if(sysRegistrosIrmaos==null || !sysRegistrosIrmaos.contains(sysRegistro)) return;
		int gap =sysRegistrosIrmaos.indexOf(sysRegistroSelecionado) - sysRegistrosIrmaos.indexOf(sysRegistro);
		gap++;
		Set<SysRegistro> sysRegistrosSelecionados = new HashSet<SysRegistro>();
		sysRegistrosSelecionados.add(sysRegistro);
		move(sysRegistrosSelecionados, gap);
	}
	
	/**
	 * Works only inside the sibling list of the selected row; rows outside it are ignored, and a
	 * target outside the list skips that row. Example: [A, B, C, D] moving {B, C} by +1: C goes
	 * first, giving [A, B, D, C], then B, giving [A, D, B, C]. Moving higher indexes first on the
	 * way down (lower first on the way up) keeps rows not yet moved in place.
	 */
	public void move(Set<SysRegistro> sysRegistrosSelecionados, int gap){
		if(gap==0) return;
		SysRegistro sysRegistroSelecionado = getSysRegistro();
		ArrayList<SysRegistro> sysRegistrosIrmaos = getSysRegistrosIrmaos(sysRegistroSelecionado);
		if(sysRegistrosIrmaos==null) return;
		//obtem a lista de seleção de objetos na ordem ascendente ou descendente do row
		TreeMap<Integer,SysRegistro> sysRegistroSelecionadoByRow = new TreeMap<Integer, SysRegistro>();
		SysRegistro sysRegistroI;
		int index,indexNovo;
		for (Iterator<SysRegistro> sysRegistroIterator = sysRegistrosSelecionados.iterator(); sysRegistroIterator.hasNext();) {
			sysRegistroI = sysRegistroIterator.next();
			index = sysRegistrosIrmaos.indexOf(sysRegistroI);
			if(index<0) continue;
			sysRegistroSelecionadoByRow.put(index,sysRegistroI);
		}
		Set<Integer> indexes = null;
		if(gap>0){ //descendente
			indexes = sysRegistroSelecionadoByRow.descendingKeySet();		
		}
		if(gap<0){ //ascendente
			indexes = sysRegistroSelecionadoByRow.keySet();
		}
		for (Iterator<Integer> iterator = indexes.iterator(); iterator.hasNext();) {
			index = iterator.next();
			indexNovo = index+gap;
			if(indexNovo<0 || indexNovo>=sysRegistrosIrmaos.size()) continue;
			sysRegistroI = sysRegistroSelecionadoByRow.get(index);
			sysRegistrosIrmaos.remove(sysRegistroI);
			sysRegistrosIrmaos.add(indexNovo, sysRegistroI);
		}
		invalidaSysRegistrosVisiveis();
		SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this, SysEscopoEventType.SYSREGISTROS_MOVED);
		this.fireSysEscopoChanged(sysEscopoEvent);
	}
	
	/**
	 * Runs only when the result has an Ordem column.
	 */
	public void salvaOrdenacao(){
		if(colOrdem<0) return;
		salvaOrdenacao("Ordem");
	}
	/**
	 * Walks every row depth-first regardless of expansion and numbers them 1, 2, 3 and onwards
	 * across the whole tree, not per parent. Example with a step of 10 and 25 rows: batches
	 * numbered 1–10, 11–20 and 21–25. A failed batch stops the walk. The scope is then reloaded so
	 * it reflects the stored order.
	 */
	public void salvaOrdenacao(String nomeCampoOrdem){
		int i=0;
		int ord=1;
		ArrayList<SysRegistro> registros = new ArrayList<SysRegistro>();
		for (SysRegistroVisivel sysRegistroVisível : getSysRegistrosVisiveis(this, true)) {
			SysRegistro sysRegistro = sysRegistroVisível.getSysRegistro();
			registros.add(sysRegistro);
			i++;
			if(passoReordenacao!=0 && i%passoReordenacao==0){
				ord = salvaOrdenacao(nomeCampoOrdem, registros, ord);
				registros.clear();
				if(ord<0) break;
			}
		}
		// Sends the remainder. When the count is an exact multiple of the step, the list is empty
		// and the call returns 0 without touching the database.
		if(ord>=0) ord = salvaOrdenacao(nomeCampoOrdem, registros, ord);
		invalidaSysRegistros();
	}
	
	/**
	 * Builds one UPDATE per row that touches a row only when its stored order differs, with ISNULL
	 * treating a missing value as 0. The statements run in one transaction with autocommit off.
	 * Returns the next number to use. ord comes back unchanged when table details are missing, 0
	 * for an empty list, and -1 after a failed execute and rollback.
	 */
	public int salvaOrdenacao(String nomeCampoOrdem, ArrayList<SysRegistro> sysRegistros, int ord){
		SysTabela sysTabela = getSysTabela();
		if(nomeCampoOrdem == null || nomeCampoOrdem.isEmpty()) return ord;
		if(sysTabela==null) sysTabela = getSysTabela();
		if(sysTabela==null) return ord;
		String nomePriKey = sysTabela.getNomePriKey();
		if( nomePriKey==null || nomePriKey.isEmpty()) return ord;
		String nomeComposto = sysTabela.getNomeComposto();
		if(nomeComposto==null || nomeComposto.isEmpty()) return ord;
		int i=0;
		String comando = "";
		for (SysRegistro sysRegistro : sysRegistros) {
			comando += "UPDATE "+nomeComposto+" SET "+nomeCampoOrdem+"="+ord+"  WHERE "+nomePriKey+"="+sysRegistro.getId()+
					" AND ISNULL("+nomeCampoOrdem+",0) <> "+ord+" \n";
			i++;
			ord++;
		}
		if(i<=0) return(0);
		SysConexao sysConexao = getSysConexao();
		if(!sysConexao.setAutoCommitOff()) return(-1);
		if(!sysConexao.executaSQL(comando)){
			sysConexao.rollbackStatements();
			return(-1);
		}
		sysConexao.commitStatements();
		getSysConexao().executaSQL(comando);
		return ord;
	}
	
	
	public int getColOrdenada() {
		return colOrdenada;
	}
	
	public void setColOrdenada(int col) {
		this.colOrdenada = col;
	}
	
	/**
	 * Descending order swaps the operands instead of negating the result. Nulls sort first when
	 * ascending and last when descending. Values of different classes compare as equal. Strings
	 * use SysExecucao.collator, other Comparables their compareTo, and anything else compares as
	 * equal.
	 */
	private Comparator<SysRegistro> getComparator(final int colOrdenada, final boolean ordemAsc){
				return new Comparator<SysRegistro>() {
					public int compare(SysRegistro sysRegistro1,
							SysRegistro sysRegistro2) {
						Object valA= null;
						Object valB = null;
						
						if (ordemAsc) {
							valA = sysRegistro1.getValoresGrade().get(
									colOrdenada);
							valB = sysRegistro2.getValoresGrade().get(
									colOrdenada);
						} else {
							valA = sysRegistro2.getValoresGrade().get(
									colOrdenada);
							valB = sysRegistro1.getValoresGrade().get(
									colOrdenada);
						}
						if (valA == null && valB == null)
							return 0;
						
						if (valA == null)
							return -1;
						
						if (valB == null)
							return 1;
						
						if (valA.getClass() != valB.getClass())
							return 0;
						
						if (valA instanceof String && valB instanceof String) 
								return SysExecucao.collator
										.compare(valA, valB);
							
						else if (valA instanceof Comparable
								&& valB instanceof Comparable)
							return comparaValores((Comparable) valA,
									(Comparable) valB);
						return 0;

					}

					@SuppressWarnings("unchecked")
					private int comparaValores(Comparable val1, Comparable val2) {
						return val1.compareTo(val2);
					}

				};
	}
	
	/**
	 * Same prefix rule as getAlias, but tolerates a missing connection and prints the table
	 * object.
	 */
	@Override
	public String toString(){
		String string = getSysTabela()+"("+getId()+")";
		SysConexao sysConexao = getSysConexao();
		if(sysConexao!=null && !sysConexao.equals(SysConexao.getSysConexao())){
			string = sysConexao.getNome()+" - "+string;
		}
		return(string);
	}

	/**
	 * The difference of the ids; for example, id 3 against id 7 gives -4.
	 */
	@Override
	public int compareTo(SysEscopo sysEscopo){
		if(sysEscopo==null) return(Integer.MIN_VALUE);
		return(getId() - sysEscopo.getId());
	}
	
	/**
	 * Iterates over a clone, so listeners may add or remove listeners during delivery. The method
	 * is synchronized, so listeners run while holding this scope's lock.
	 */
	public synchronized void fireSysEscopoChanged(SysEscopoEvent sysEscopoEvent){
		@SuppressWarnings("unchecked")
		ArrayList<WeakReference<SysEscopoListener>> sysEscopoListeners = (ArrayList<WeakReference<SysEscopoListener>>) this.sysEscopoListeners.clone();
		for (WeakReference<SysEscopoListener> weakSysEscopoListener : sysEscopoListeners) {
			SysEscopoListener sysEscopoListener = weakSysEscopoListener.get();
			if(sysEscopoListener==null) continue;
			sysEscopoListener.sysEscopoChanged(sysEscopoEvent);
		}
	}
	/**
	 * Duplicates are not checked: adding the same listener twice delivers each event twice.
	 */
	public synchronized void addSysEscopoListener(SysEscopoListener sysEscopoListener){
		WeakReference<SysEscopoListener> weakSysEscopoListener = new WeakReference<SysEscopoListener>(sysEscopoListener);
		sysEscopoListeners.add(weakSysEscopoListener);
	}
	/**
	 * Matches by identity and removes only the first matching entry.
	 */
	public synchronized void removeSysEscopoListener(SysEscopoListener sysEscopoListener){
		WeakReference<SysEscopoListener> weakSysEscopoListener = null;
		for (WeakReference<SysEscopoListener> weakSysEscopoListenerI : sysEscopoListeners) {
			SysEscopoListener sysEscopoListenerI = weakSysEscopoListenerI.get();
			if(sysEscopoListenerI==sysEscopoListener) {
				weakSysEscopoListener = weakSysEscopoListenerI;
				break;
			}
		}
		if(weakSysEscopoListener!=null) sysEscopoListeners.remove(weakSysEscopoListener);
	}
	public static interface SysEscopoListener extends EventListener{
		public void sysEscopoChanged(SysEscopoEvent sysEscopoEvent);
	}
	/**
	 * The source is the scope or, in the value-change form, a SysValor; only that form sets
	 * sysCampo and newValor.
	 */
	public static class SysEscopoEvent extends EventObject{
		private static final long serialVersionUID = 1L;
		protected SysEscopoEventType sysEscopoEventType;
		protected SysRegistro sysRegistro;
		protected SysCampo sysCampo;
		protected Object newValor;
		public SysEscopoEvent(SysEscopo source, SysEscopoEventType sysEscopoEventType){
			this(source,sysEscopoEventType,null);
		}
		public SysEscopoEvent(SysEscopo source, SysEscopoEventType sysEscopoEventType, SysRegistro sysRegistro){
			super(source);
			this.sysEscopoEventType = sysEscopoEventType;
			this.sysRegistro = sysRegistro;
		}
		public SysEscopoEvent(SysValor source, SysEscopoEventType sysEscopoEventType, SysRegistro sysRegistro, Object newValor) {
			super(source);
			this.sysEscopoEventType = sysEscopoEventType;
			this.sysRegistro = sysRegistro;
			this.sysCampo = source.getSysCampo();
			this.newValor = newValor;
		}

		public SysRegistro getSysRegistro() {
			return sysRegistro;
		}

		public SysEscopoEventType getSysEscopoEventType() {
			return sysEscopoEventType;
		}
		
		@Override
		public String toString(){
			return("SysEscopoEvent["+sysEscopoEventType+", "+source+", "+sysRegistro+", "+sysCampo+", "+newValor+"]");
		}
	}

	/**
	 * One displayed row: the record plus its depth, position among its siblings, sibling count,
	 * ancestor chain and expansion state, as computed by getSysRegistrosVisiveis.
	 */
	public class SysRegistroVisivel{
		SysRegistro sysRegistro;
		int index;
		int brotherCount;
		/**
		 * Ancestors from the top level down, ending with this entry; the scope root is not
		 * included.
		 */
		ArrayList<SysRegistroVisivel> path;
		int deep;
		Boolean isExpandido;
		SysRegistroVisivel(SysRegistro sysRegistro){
			this.sysRegistro=sysRegistro;
		}
		public SysRegistro getSysRegistro(){
			return(sysRegistro);
		}
		public Comparable<?> getId(){
			if(sysRegistro==null) return(null);
			return(sysRegistro.getId());
		}
		public int getIndex(){
			return(index);
		}
		public ArrayList<SysRegistroVisivel> getPath(){
			return(path);
		}
		public int getStyleFont(){
			return(sysRegistro.getStyleFont());
		}
		public Boolean isExpandido(){
			return(isExpandido);
		}
		/**
		 * True for the last child of its parent, e.g. index 2 with brotherCount 3.
		 */
		public boolean isLast(){
			if(index+1==brotherCount) return(true);
			return(false);
		}
		public int getDeep(){
			return(deep);
		}
		public int getBrotherCount(){
			return(brotherCount);
		}
		public Color getBackgroundColor(){
			if(sysRegistro==null) return(null);
			return(sysRegistro.getBackgroundColor());
		}
		@Override
		public String toString(){
			 return(sysRegistro.toString());
		}
		/**
		 * Compares the wrapped record with either a SysRegistro or another wrapper's record, so a
		 * wrapper can be found by its record.
		 */
		@Override
		public boolean equals(Object object){
			if(object==null) return(false);
			if(object instanceof SysRegistro){
				return(sysRegistro.equals((SysRegistro)object));
			}
			if(object instanceof SysRegistroVisivel) {
				SysRegistroVisivel sysRegistroVisivel = (SysRegistroVisivel)object;
				return(equals(sysRegistroVisivel.getSysRegistro()));
			}
			return(false);
		}
	}
	/**
	 * Lists the selected row, if any, followed by the local scope of each SysVinculo registered
	 * for this scope's id.
	 */
	@Override
	public ISelectable[] getISelectableComponents(){
		ArrayList<ISelectable> selectableComponents = new ArrayList<ISelectable>();
		SysRegistro sysRegistroSelecionado = getSysRegistro();
		if(sysRegistroSelecionado!=null){
			selectableComponents.add(sysRegistroSelecionado);
		}
		//SysVinculos
		HashSet<SysVinculo> sysVinculosLocais =  SysVinculo.getSysVinculosLocais(getId());
		for (SysVinculo sysVinculo: sysVinculosLocais) {
			SysEscopo sysEscopoLocal = sysVinculo.getSysEscopoLocal();
			selectableComponents.add(sysEscopoLocal);
		}
		return(selectableComponents.toArray(new ISelectable[0]));
	}
	@Override
	public ISelectable getISelectableParent() {
		return getSysTabela();
	}
	
	@Override
	public void setISelectableParent(ISelectable iSelectableParent) {
		//não executa nada
	}

	@Override
	public void wasSelected() {
		//não faz nada
	}

	@Override
	public void wasUnSelected() {
		//não faz nada
	}
	
	/**
	 * True only when every loaded row agrees to close, and true for an empty scope. The scan stops
	 * at the first row that refuses. Reading the rows may start a reload.
	 */
	@Override
	public boolean canClose(ISelectable iSelectable) {
		Iterator registros = getSysRegistrosTodos().iterator();
		SysRegistro sysRegistro;
		do {
			if (!registros.hasNext()) {
				return true;
			}
			sysRegistro = (SysRegistro) registros.next();
		}while(sysRegistro.canClose(iSelectable));
		return false;
	}

	/**
	 * Fires SYSESCOPO_CLOSE while listeners are still attached, then unregisters the scope and
	 * releases its state. Afterwards the table is null, so getSysTabelaNome returns the
	 * placeholder.
	 */
	@Override
	public void wasRequestClose(ISelectable iSelectable) {
		SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this, SysEscopoEventType.SYSESCOPO_CLOSE);
		this.fireSysEscopoChanged(sysEscopoEvent);
		sysEscopoByCode.remove(Integer.valueOf(this.id));
		this.sysEscopoListeners.clear();
		this.sysTabela = null;
		if(this.sysRegistrosVisiveis!=null) {
			this.sysRegistrosVisiveis.clear();
			this.sysRegistrosVisiveis = null;
		}
		if(sysRegistroByCode!=null) {
			this.sysRegistroByCode.clear();
			this.sysRegistroByCode = null;
		}
		if(sysRegistrosFilhosByCode!=null) {
			this.sysRegistrosFilhosByCode.clear();
			this.sysRegistrosFilhosByCode = null;
		}
		this.idSelecionado = null;
		if(metaColunas!=null) this.metaColunas.clear();
	}
	
	/**
	 * Writes a count, then for each scope its id, class name and fields. Plain and formatted
	 * scopes come first, then SysEscopoConsulta ones. Scopes whose FROM contains '#' are neither
	 * written nor counted, so the count matches the entries that follow.
	 */
	public static void writeExternalAll(ObjectOutput out) throws IOException{
		Integer numEscopoDiminuir = Integer.valueOf(0);
		if(sysEscopoByCode==null){
			out.writeInt(0);
			return;
		}
		Set<SysEscopo> sysEscopos = getSysEscopos();
		for(SysEscopo sysEscopo : sysEscopos){
			if(sysEscopo.getFrom() != null && sysEscopo.getFrom().indexOf("#")>=0) numEscopoDiminuir++;
		}
		out.writeInt(sysEscopos.size() - numEscopoDiminuir);
		for(SysEscopo sysEscopo : sysEscopos){
			if(sysEscopo instanceof SysEscopoConsulta)continue;
			if(sysEscopo.getFrom() != null && sysEscopo.getFrom().indexOf("#")>=0) continue;
			out.writeInt(sysEscopo.getId());
			out.writeUTF(sysEscopo.getClass().getName());
			sysEscopo.writeExternal(out);
		}
		for(SysEscopo sysEscopo : sysEscopos){
			if(!(sysEscopo instanceof SysEscopoConsulta))continue;
			if(sysEscopo.getFrom() != null && sysEscopo.getFrom().indexOf("#")>=0) continue;
			out.writeInt(sysEscopo.getId());
			out.writeUTF(sysEscopo.getClass().getName());
			((SysEscopoConsulta)sysEscopo).writeExternal(out);
		}
	}
	/**
	 * Recognizes three classes, each under its current name or an alternate fully qualified name.
	 * setId runs before readExternal so init keeps the stored id and the counter moves past it.
	 * Only scopes left with a non-negative id are registered and returned.
	 */
	public static Set<SysEscopo> readExternalAll(ObjectInput in) throws IOException, ClassNotFoundException{
		Set<SysEscopo> sysEscopos = new HashSet<SysEscopo>();
		int sysEscopoCount = in.readInt();
		for (int i = 0; i < sysEscopoCount; i++) {
			int id = in.readInt();
			String nomeClasse = in.readUTF();
			SysEscopo sysEscopo = null;
			if(SysEscopoFormatado.class.getName().equals(nomeClasse)){
				sysEscopo = new SysEscopoFormatado();
			}else if("com.quadelor.jbusiness.sys.SysEscopoFormatado".equals(nomeClasse)){
				sysEscopo = new SysEscopoFormatado();
			}else if(SysEscopoConsulta.class.getName().equals(nomeClasse)){
				sysEscopo = new SysEscopoConsulta();
			}else if("com.quadelor.jbusiness.sys.SysEscopoConsulta".equals(nomeClasse)){
				sysEscopo = new SysEscopoConsulta();
			}else if(SysEscopo.class.getName().equals(nomeClasse)){
				sysEscopo = new SysEscopo();
			}else if("com.quadelor.jbusiness.sys.SysEscopo".equals(nomeClasse)){
				sysEscopo = new SysEscopo();
			}	
			
			if(sysEscopo!=null){
				sysEscopo.setId(id);
				sysEscopo.readExternal(in);
				if(sysEscopo.getId()>=0) {
					sysEscopo.putSysEscopo(id);
					sysEscopos.add(sysEscopo);
				}
			}
		}
		return sysEscopos;
	}
	/**
	 * Snapshot of the live scopes. Collected entries are skipped, and the result set is
	 * independent of the registry.
	 */
	protected static Set<SysEscopo> getSysEscopos(){
		Set<SysEscopo> sysEscopos = new HashSet<SysEscopo>();
		for( WeakReference<? extends SysEscopo> weakSysEscopo : sysEscopoByCode.values() ){
			SysEscopo sysEscopo = weakSysEscopo.get();
			if (sysEscopo == null) continue;
			sysEscopos.add(sysEscopo);
		}
		return sysEscopos;
	}
	/**
	 * Writes the table name, alias, help, select, from and where as UTF strings, with null as
	 * empty, then parametros as an object, then orderBy; readExternal reads back in exactly this
	 * order. condicao, fromAdicional, the scope's own select, expansion and selection are not
	 * written.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeUTF(Nulls.isNull(sysTabela.getSysTabelaNome(), ""));
		out.writeUTF(Nulls.isNull(sysTabela.getAlias(), ""));
		out.writeUTF(Nulls.isNull(sysTabela.getAjuda(), ""));
		out.writeUTF(Nulls.isNull(sysTabela.getSelect(), ""));
		out.writeUTF(Nulls.isNull(sysTabela.getFrom(), ""));
		out.writeUTF(Nulls.isNull(where, ""));
		out.writeObject(parametros);
		out.writeUTF(Nulls.isNull(orderBy, ""));
		
		Debug.debug("SysEscopo "+this+" foi gravado no stream");
	}
	/**
	 * Rebuilds a plain SysTabela on the default connection, whatever table type and connection the
	 * scope had before. init then treats an empty where as no filter but keeps an empty orderBy,
	 * so the reload query has no ORDER BY.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

		String nome = in.readUTF();
		String alias= in.readUTF();
		String ajuda= in.readUTF();
		String select= in.readUTF();
		String from= in.readUTF();
		SysConexao sysConexao = SysConexao.getSysConexao();
		String where= in.readUTF();
		Object[] parametros= (Object[]) in.readObject();
		String orderBy= in.readUTF();

		SysTabela sysTabela = new SysTabela(nome, alias, ajuda, select, from, sysConexao);
		
		init(sysTabela, where, parametros, orderBy);
		Debug.debug("SysEscopo "+this+" foi lido do stream");
	}
	
}
