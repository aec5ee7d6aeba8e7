/*
 * Loads a saved query definition from the CFOPsTPs tables, by id or by name, into the
 * select/from/where fields inherited from SysTabela. It then loads the query's field list from
 * CFOPsTPsCampos and registers the instance in a static, id-keyed map of weak references.
 * getSysTabelaConsulta returns the registered instance while it is still reachable and otherwise
 * builds and registers a new one. Serialization carries only the id; reading an instance re-runs
 * init against the database, which registers it again. The field list and the PTP parameter names
 * load lazily and stay cached until cleared.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.jbusiness.database.Common;
import com.quadelor.jbusiness.database.Sql;
import com.quadelor.jbusiness.gui.ISelectable;
import com.quadelor.jbusiness.uteis.Debug;
import com.quadelor.jbusiness.uteis.Nulls;
import com.quadelor.jbusiness.uteis.UtilString;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class SysTabelaConsulta extends SysTabela implements Externalizable, Comparable<SysTabelaConsulta> {

	/**
	 * Entries are not removed when their instance is collected. A cleared reference reads as null
	 * and is skipped, or replaced on the next publish for that id.
	 */
	private static Map<Integer,WeakReference<SysTabelaConsulta>> sysTabelaConsultaByCode = new TreeMap<Integer,WeakReference<SysTabelaConsulta>>();
	
	protected int sysTabelaConsultaId;	
	protected String sysTabelaConsultaNome;
	protected int sysTabelaConsultaCfopId;
    protected int sysTabelaFormatadaId;
    protected int sysCampoReferenciaId;
	private transient ArrayList<SysCampoConsulta> sysCampoConsultas;
	/**
	 * Shadows SysTabela's where, so the inherited field stays null and only the getWhere override
	 * here returns the loaded condition.
	 */
	private transient String where;
	/**
	 * Null until getParametrosPTP first runs; invalidaParametrosPTP sets it back to null.
	 */
	protected ArrayList<String> parametrosPTP;
	//Para fazer uma consulta
	private int colunaBuscaValor;
	private String termoBuscaValor;
		
	/**
	 * A new instance is queried whenever no live one exists. If the id matches no record, the
	 * returned instance keeps id 0, is never registered and has unset fields, so the next call
	 * queries the database again.
	 */
	public static SysTabelaConsulta getSysTabelaConsulta(int sysTabelaConsultaId) {
		WeakReference<SysTabelaConsulta> weakSysTabela = sysTabelaConsultaByCode.get(sysTabelaConsultaId);
		SysTabelaConsulta sysTabela = null;
		if (weakSysTabela!=null) {
			sysTabela = weakSysTabela.get();
		}
		
		if (sysTabela != null){
			return sysTabela;
		}

		// Cria uma nova consulta
		sysTabela = new SysTabelaConsulta();
		sysTabela.init(sysTabelaConsultaId, null);
		
		return sysTabela;
	}
	
	protected void init(int sysTabelaConsultaId, SysConexao sysConexao) {
		// A fresh empty list makes readCamposConsulta below load from the database instead of
		// returning early. The fields load before publishing, so a registered instance already
		// holds them.
		sysCampoConsultas = new ArrayList<SysCampoConsulta>();
		//Analisa o primeiro argumento
		if (sysConexao == null) {
			sysConexao = SysConexao.getSysConexao();
		}
		this.sysConexao = sysConexao;
		
		String query = "SELECT CFOPsTP, CTPCFOPID, CTPCampos, CTPClFrom, CTPCondicao, \n"+
					   "       CFOPsTabela_ID, CTPCampoID, CFOPsTabela, CTCFOPID \n" + 
					   "  FROM CFOPsTPs \n"+
					   "    INNER JOIN CFOPsCampos ON CTPCampoID=CFOPsCampo_ID \n" +
					   "    INNER JOIN CFOPsTabelas ON CCPReferenciaID=CFOPsTabela_ID \n" +
					   "  WHERE CFOPsTP_ID=? ";
		Map<String, Object> registro = Sql.readRegistroUnicoToMap(sysConexao, query, new Object[]{sysTabelaConsultaId});
		
		// On a missing record only the connection and the empty field list have been set.
		if (registro==null) {
			return;
		}
		this.sysTabelaConsultaId = sysTabelaConsultaId; //consulta
		sysTabelaConsultaNome = (String) registro.get("CFOPsTP");
    	sysTabelaFormatadaId = Nulls.isNull((Integer) registro.get("CFOPsTabela_ID"), 0); //Tabela referencia Formatada
    	sysCampoReferenciaId = Nulls.isNull((Integer) registro.get("CTPCampoID"), 0); //Campo para ajudar na montagem no SQL
    	sysTabelaNome = (String) registro.get("CFOPsTabela"); //Tabela Referencia Nao Formatada
    	sysTabelaConsultaCfopId = Nulls.isNull((Integer) registro.get("CTPCFOPID"), 0); 	
	
		
		alias = sysTabelaConsultaNome;	
		// Prepends the referenced table's key column to the stored field list; for table
		// "Clientes" and fields "Nome, Cidade" it gives "Cliente_ID, Nome, Cidade", the same key
		// text as getPriKey.
		select = UtilString.left(sysTabelaNome, -1) + "_ID, " + (String) registro.get("CTPCampos");
		from = (String) registro.get("CTPClFrom");
		where = (String) registro.get("CTPCondicao");	
		orderBy = null;
		ajuda = null;
		
		//Analise no alias(nome)
		if (alias == null) {
			alias = sysTabelaNome;
		}
		
		//Analise nos CamposConsultas
		readCamposConsulta(sysTabelaConsultaId);
		
		//publica as consultas
		publicaSysTabelaConsulta(sysTabelaConsultaId);
	}
	/**
	 * Same load as init(int), but the record is matched on the query name and the id is taken from
	 * that record. The given name becomes the alias.
	 */
	protected void init(String sysTabelaConsultaNome, SysConexao sysConexao) {
		sysCampoConsultas = new ArrayList<SysCampoConsulta>();
		//Analisa o primeiro argumento
		if (sysConexao == null) {
			sysConexao = SysConexao.getSysConexao();
		}
		this.sysConexao = sysConexao;
		
		String query = "SELECT CFOPsTP_ID, CTPCFOPID, CTPCampos, CTPClFrom, CTPCondicao, \n" +
					   "       CFOPsTabela_ID, CTPCampoID, CFOPsTabela, CTCFOPID \n" + 
					   "  FROM CFOPsTPs \n"+
					   "    INNER JOIN CFOPsCampos ON CTPCampoID=CFOPsCampo_ID \n" +
					   "    INNER JOIN CFOPsTabelas ON CCPReferenciaID=CFOPsTabela_ID \n" +
					   "  WHERE CFOPsTP=? ";
		Map<String, Object> registro = Sql.readRegistroUnicoToMap(sysConexao, query, new Object[]{sysTabelaConsultaNome});
		
		if (registro==null) {
			return;
		}
		
		
		this.sysTabelaConsultaNome = sysTabelaConsultaNome; 
		// A null id column gives 0, and publicaSysTabelaConsulta then skips registration.
		this.sysTabelaConsultaId = Nulls.isNull((Integer)registro.get("CFOPsTP_ID"),0);
				
    	sysTabelaFormatadaId = Nulls.isNull((Integer) registro.get("CFOPsTabela_ID"), 0); //Tabela referencia Formatada
    	sysCampoReferenciaId = Nulls.isNull((Integer) registro.get("CTPCampoID"), 0); //Campo para ajudar na montagem no SQL
    	sysTabelaNome = (String) registro.get("CFOPsTabela"); //Tabela Referencia Nao Formatada
    	sysTabelaConsultaCfopId = Nulls.isNull((Integer) registro.get("CTPCFOPID"), 0);
	
		alias = sysTabelaConsultaNome;				
		select = UtilString.left(sysTabelaNome, -1) + "_ID, " + (String) registro.get("CTPCampos");
		from = (String) registro.get("CTPClFrom");
		where = (String) registro.get("CTPCondicao");	
		orderBy = null;
		ajuda = null;
		
		//Analise no alias(nome)
		if (alias == null) {
			alias = sysTabelaNome;
		}
		
		//Analise nos CamposConsultas
		readCamposConsulta(sysTabelaConsultaId);
		
		//publica as consultas
		publicaSysTabelaConsulta(sysTabelaConsultaId);		
	}
	
	//Publica a SysTabelaConsulta
	protected void publicaSysTabelaConsulta(int sysTabelaConsultaId) {
		// Only positive ids are registered, and a later instance with the same id replaces the
		// earlier entry. A missing table name is reported through Debug with a new Throwable, but
		// the registration still happens.
		if (sysTabelaConsultaId > 0) {
			sysTabelaConsultaByCode.put(sysTabelaConsultaId, new WeakReference<SysTabelaConsulta>(this));
		}
		if ((sysTabelaNome == null) || (sysTabelaNome.isEmpty())) {
			Debug.debug(new Throwable(), "A tabela " + this + " não pode ser publicada");
		}
	}	

	public int getSysTabelaConsultaId() {		
		return sysTabelaConsultaId;
	}
	
	public String getSysTabelaConsultaNome() {
		return sysTabelaConsultaNome;
	}
	
	public int getSysTabelaConsultaCfopId() {
		return sysTabelaConsultaCfopId;
	}
	
	public int getSysTabelaFormatadaId() { 
		return sysTabelaFormatadaId;
	}
	
	//SysTabelaFormatada referenciada pela consulta
	public SysTabelaFormatada getSysTabelaFormatada() {
		return SysTabelaFormatada.getSysTabelaFormatada(getSysTabelaFormatadaId());
	}
	
	public int getSysCampoReferenciaId() {
		return sysCampoReferenciaId;
	}
	
	//SysCampoFormatado referencia. 
	public SysCampoFormatado getSysCampoReferencia() {
		int sysCampoReferenciaId =  getSysCampoReferenciaId();
	
		//Pegar a SysTabelaFormatada da Tabela Referencia para pegar o SysCampoFormatado
		SysTabelaFormatada sysTabelaReferencia = SysTabelaFormatada.getSysTabelaFormatadaBySysCampoId(sysCampoReferenciaId, sysConexao);
		SysCampoFormatado sysCampoReferencia = sysTabelaReferencia.getSysCampo(sysCampoReferenciaId);
		
		return sysCampoReferencia;
	}
	
	@Override
	public String getWhere() {
		return where;
	}

	//Retorna os nomes dos parametros do PTP da consulta
	public ArrayList<String> getParametrosPTP() {
		// Read once and cached. The list is created before the query runs, so a null result
		// returns null this time but leaves an empty list cached for later calls.
		if (parametrosPTP != null) {
			return parametrosPTP;
		}
		parametrosPTP = new ArrayList<String>();
		
		// Column names of the database object "PTP" plus this query's extension, read in column
		// order from the system catalog SysColumns via Object_ID.
		String nomeObjeto = "PTP" + getExtensaoConsulta();
		
		String query = "SELECT name FROM SysColumns WHERE id=Object_ID(?) ORDER BY colid ";
		ArrayList<Map<String, Object>> registros = 
				Sql.readRegistrosToArrayListOfMap(getSysConexao(), query, 
						new Object[] {nomeObjeto});
		if (registros == null) {
			return null;
		}
		for (Map<String, Object> registro : registros) {
			String nomeParametro = (String) registro.get("name");
			parametrosPTP.add(nomeParametro);
		}
		return parametrosPTP;
	}
	
	//Descarta os parametros do PTP lidos, forcando nova leitura
	public void invalidaParametrosPTP() {
		parametrosPTP = null;
	}
	
	public void addSysCampoConsulta(SysCampoConsulta sysCampoConsulta) {
		// Creates the list on first use, for instance on an instance that init never loaded.
		if (sysCampoConsultas == null) {
			clearSysCampoConsultas();
		}
		sysCampoConsultas.add(sysCampoConsulta);
	}
	
	public void clearSysCampoConsultas() {
		// Leaving the list empty makes the next getSysCampoConsulta(int) reload the fields from
		// the database.
		sysCampoConsultas = new ArrayList<SysCampoConsulta>();
	}
	
	//Armazena o indice da coluna do grid
	public void setColunaBuscaValor(int colunaBuscaValor) {
		this.colunaBuscaValor = colunaBuscaValor;
	}
	
	//Recupera o indice da coluna do grid
	public int getColunaBuscaValor() {
		return colunaBuscaValor;
	}
	
	//Armazena o termo da Consulta
	public void setTermoBuscaValor(String termoBuscaValor) {
		this.termoBuscaValor = termoBuscaValor;
	}
	
	//Recupera o termo.
	public String getTermoBuscaValor() {
		return termoBuscaValor;
	}
	
	@Override
	public int compareTo(SysTabelaConsulta sysTabelaConsulta) {
		// A positive id orders by id, e.g. 7 against 3 gives 4; otherwise ordering is by table
		// name, ignoring case. Every registered instance has a positive id, so the TreeSet in
		// getSysTabelaConsultas orders by id.
		if (sysTabelaConsultaId > 0) {
			return sysTabelaConsultaId - sysTabelaConsulta.sysTabelaConsultaId;
		} else {
			return sysTabelaNome.compareToIgnoreCase(sysTabelaConsulta.sysTabelaNome);
		}
	}
	
	@Override
	public String getAlias() {
		return super.getAlias();
	}
	
	@Override 
	public String getSysTabelaNome() {
		return super.getSysTabelaNome();
	}
		
	@Override
	public ISelectable[] getISelectableComponents() {
		return null;
	}

	@Override
	public ISelectable getISelectableParent() {
		return null;
	}
	
	//SysCampoConsulta da consulta pelo id
	public SysCampoConsulta getSysCampoConsulta(int sysCampoConsulaId) {
		// Loads the fields on demand, then scans them linearly by id.
		readCamposConsulta();
		for (SysCampoConsulta sysCampoConsulta : sysCampoConsultas) {
			if (sysCampoConsulta.getId() == sysCampoConsulaId) {
				return sysCampoConsulta;
			}
		}
		return null;
	}

	public SysCampoConsulta getSysCampoConsulta(String sysCampoNome) {
		// Unlike the id lookup, this does not load the fields first and matches the name
		// case-sensitively.
		for (SysCampoConsulta sysCampoConsulta : sysCampoConsultas) {
			if (sysCampoConsulta.getNome().equals(sysCampoNome)) {
				return sysCampoConsulta;
			}
		}
		return null;
	}

	public ArrayList<SysCampoConsulta> getSysCampoConsultas() {
		return sysCampoConsultas;
	}
	
	public void readCamposConsulta(){
		readCamposConsulta(sysTabelaConsultaId);
	}
	
	/**
	 * Returns early while the list holds anything, including fields added by hand, so it queries
	 * at most once per empty list. It expects the list to exist, as init, addSysCampoConsulta or
	 * clearSysCampoConsultas create it.
	 */
	private void readCamposConsulta(int sysTabelaConsultaId){
		//Campos ja carregados
		if ((sysCampoConsultas != null) && (sysCampoConsultas.size() != 0)) {
			return;
		}
		
		String query = "SELECT CFOPsTPsCampo_ID, CTPCCampo \n" +
					   "  FROM CFOPsTPsCampos \n" +
					   "  WHERE CTPCCFOPsTPID=? \n" +
					   "    ORDER BY Ordem";
		
		ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(getSysConexao(), query, new Object[] {sysTabelaConsultaId});
		if (registros == null) {
			return;
		}				
		
		for (Map<String, Object> registro : registros) {
			SysCampoConsulta sysCampoConsulta = new SysCampoConsulta(this);
			sysCampoConsulta.setId((Integer) registro.get("CFOPsTPsCampo_ID"));
			sysCampoConsulta.setNome((String) registro.get("CTPCCampo"));			
			
			// Skips entries the list already contains according to SysCampoConsulta.equals.
			if(!sysCampoConsultas.contains(sysCampoConsulta))
				sysCampoConsultas.add(sysCampoConsulta);
		}		
	}
	
	public void removeSysCampoConsulta(SysCampoConsulta sysCampoConsulta){
		sysCampoConsultas.remove(sysCampoConsulta);
	}
	@Override
	public void setISelectableParent(ISelectable iSelectableParent) {
	}
	@Override
	public String toString() {
		// Null for an instance whose init found no record.
		return sysTabelaConsultaNome;
	}
	@Override
	public void wasRequestClose(ISelectable iSelectable) {
	}
	@Override
	public void wasSelected() {
	}
	@Override
	public void wasUnSelected() {
	}
	
	//Consultas publicadas ainda em memoria
	protected static Set<SysTabelaConsulta> getSysTabelaConsultas() {
		// Builds a sorted snapshot of the instances still reachable, skipping collected
		// references; the set it returns is never null.
		Set<SysTabelaConsulta> sysTabelaConsultas = new TreeSet<SysTabelaConsulta>();
		for (WeakReference<SysTabelaConsulta> weakSysTabelaConsulta : sysTabelaConsultaByCode.values()) {
			SysTabelaConsulta sysTabelaConsulta = weakSysTabelaConsulta.get();
			if (sysTabelaConsulta != null) {
				sysTabelaConsultas.add(sysTabelaConsulta);
			}
		}
		return sysTabelaConsultas;
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {	
		// Only the id goes to the stream; every other value is reloaded from the database on
		// reading.
		out.writeInt(sysTabelaConsultaId);
		
		Debug.debug("SysTabelaConsulta " + this + " foi gavada no stream");
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Runs on an instance made by the public no-argument constructor. init re-queries with the
		// default connection and registers this instance in place of any earlier one with the same
		// id.
		int sysTabelaConsultaId = in.readInt();
		
		init(sysTabelaConsultaId, null);
		
		Debug.debug("SysTabelaConsulta " + this + " foi lida do stream");
	}

	public static void writeExternalAll(ObjectOutput out)
			throws IOException {
		// Writes the count, then each live instance in compareTo order.
		Set<SysTabelaConsulta> sysTabelaConsultas = getSysTabelaConsultas();
		if (sysTabelaConsultas == null) {
			out.writeInt(0);
			return;
		}
		out.writeInt(sysTabelaConsultas.size());
		for (SysTabelaConsulta sysTabelaConsulta : sysTabelaConsultas) {
			out.writeObject(sysTabelaConsulta);
		}
	}

	public static void readExternalAll(ObjectInput in) throws IOException, ClassNotFoundException {
		int sysTabelaCount = in.readInt();
		// Each readObject rebuilds and registers one instance through readExternal. The returned
		// objects are discarded here, so they remain only in the weak registry.
		for (int i = 0; i < sysTabelaCount; i++) {
			in.readObject();
		}
	}
	
	//Recupera a extensao da consulta
	public String getExtensaoConsulta() {
		// Derived from the query id by Common.getExtensao; getParametrosPTP uses it to name the
		// PTP object.
		return Common.getExtensao(sysTabelaConsultaId);
	}
}
