package com.quadelor.comp;

import com.quadelor.Conexao;
import com.quadelor.Conversion;
import com.quadelor.Permissao;
import com.quadelor.UtilString;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysExecucao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class CompTabela {
	/**
	 * Field names exempt from the duplicate and conflict checks, compared in lowercase.
	 */
	private static final Set<String> camposEspeciais = new HashSet<String>(15);
	private SysConexao sysConexao;
	private int tabelaId = 0;
	private Integer cfopId;
	private String nomeTabela;
	private Integer objectId;
	private Integer objectIdExt;
	/**
	 * Starts at 0, so the Clc id is never null unless it is assigned null.
	 */
	private Integer objectIdClc = 0;
	
	private TreeMap<Integer, SysCampo> sysCampoConfiguradoByCode;
	private TreeMap<Integer, TreeMap<String, SysCampo>> sysCampoFisicoByNameByObjectId;
	private TreeMap<String, SysCampo> sysCampoConfiguradoByName;
	private TreeMap<Integer, TreeMap<String, SysIndiceFisico>> sysIndiceFisicoByNameByObjectId;
	private TreeMap<SysIndiceFisico, TreeSet<SysIndicesItem>> sysIndicesItemsBySysIndiceFisico;
	private TreeMap<SysCampo, TreeSet<SysIndiceFisico>> sysIndicesFisicosBySysCampo;
	private TreeMap<Integer, TreeMap<String, HashSet<Permissao>>> permissoesByNomeCampoFisicoByObjectId;
	
	private StringBuffer codigoCompTabela;
	
	boolean debug = false;
	
	/**
	 * Selects the base, extended or Clc table when picking an object id or name.
	 */
	private static enum TipoCodigo {
		normal, extendido, clc 
	}
	
	/**
	 * Loads each index's key columns and, in reverse, the indexes each field belongs to. It runs
	 * once: it returns when both maps already exist. sysIndiceFisicoByNameByObjectId and
	 * sysCampoFisicoByNameByObjectId must be loaded first, with lowercase name keys. Rows whose
	 * object, index or column is not found there are skipped.
	 */
	private void carregaSysIndicesItemsFisicos(){
		if(sysIndicesItemsBySysIndiceFisico != null && sysIndicesFisicosBySysCampo != null){
			return;
		}
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando carga das informações das chaves dos índices físicos! \n";
		sendMensagem(mensagem);
		
		// The maps are assigned before the empty-parameter return. If nothing is queried, they
		// stay empty and later calls stop at the guard instead of reloading.
		this.sysIndicesItemsBySysIndiceFisico = new TreeMap<SysIndiceFisico, TreeSet<SysIndicesItem>>();
		this.sysIndicesFisicosBySysCampo = new TreeMap<SysCampo, TreeSet<SysIndiceFisico>>();
		
		String parametros = Conversion.toLista(new Integer[] {this.objectId, this.objectIdExt, this.objectIdClc});
		if(parametros.isEmpty()){
			return;
		}
		
		String query = new StringBuilder()
				.append("SELECT id, (SELECT SI.name FROM SysIndexes SI WHERE SI.id=SK.ID AND SI.indid=SK.indid) nomeIndice, COL_NAME(id, colid) sysName, keyno \n")
				.append("  FROM SysIndexKeys SK \n")
				.append("  WHERE id IN(").append(parametros).append(") \n")
				.append("    AND keyno > 0 ")
			.toString();
		ArrayList<Map<String, Object>> registros = this.sysConexao.readRegistrosToArrayListOfMap(query, null);
		for(Map<String, Object> registro : registros){
			SysIndicesItem sysIndicesItem = new SysIndicesItem();
			Integer objectId = (Integer)registro.get("id");
			String nomeIndice = (String)registro.get("nomeIndice");
			sysIndicesItem.sysName = (String)registro.get("sysName");
			// keyno is cast to Short; any other numeric type from the driver throws
			// ClassCastException.
			sysIndicesItem.ordem = new Integer(((Short)registro.get("keyno")).shortValue());
			TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = this.sysIndiceFisicoByNameByObjectId.get(objectId);
			if(sysIndiceFisicoByName == null){
				continue;
			}
			SysIndiceFisico sysIndice = sysIndiceFisicoByName.get(nomeIndice.toLowerCase());
			if(sysIndice == null){
				continue;
			}
			TreeMap<String, SysCampo> sysCampoFisicoByName = this.sysCampoFisicoByNameByObjectId.get(objectId);
			if(sysCampoFisicoByName == null){
				continue;
			}
			SysCampo sysCampo = sysCampoFisicoByName.get(sysIndicesItem.sysName.toLowerCase());
			if(sysCampo == null){
				continue;
			}
			// A field can sit in several indexes and an index holds several fields. Both sets are
			// TreeSets, so the element ordering decides what counts as a duplicate.
			TreeSet<SysIndicesItem> sysIndicesItems = this.sysIndicesItemsBySysIndiceFisico.get(sysIndice);
			TreeSet<SysIndiceFisico> sysIndices = this.sysIndicesFisicosBySysCampo.get(sysCampo);
			if(sysIndicesItems == null){
				sysIndicesItems = new TreeSet<SysIndicesItem>();
				this.sysIndicesItemsBySysIndiceFisico.put(sysIndice, sysIndicesItems);
			}
			if(sysIndices == null){
				sysIndices = new TreeSet<SysIndiceFisico>();
				this.sysIndicesFisicosBySysCampo.put(sysCampo, sysIndices);
			}
			sysIndicesItems.add(sysIndicesItem);
			sysIndices.add(sysIndice);
		}
		long totalTime = System.currentTimeMillis() - initTime;
		
		mensagem = new StringBuilder()
				.append("[").append(totalTime).append("] - Terminando carga das informações das chaves dos indices físicos! \n")
			.toString();
		sendMensagem(mensagem);
	}
	
	/**
	 * Loads permissions once, keyed by object id and then by lowercase field name. A root process
	 * reads the base, extended and Clc tables. An attached process reads only the extended and Clc
	 * tables. Any other table reads only its base table.
	 */
	private void carregaPermissoesFisicas(){
		if(this.permissoesByNomeCampoFisicoByObjectId != null){
			return;
		}
		
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando carga das informações das permissões dos campos! \n";
		sendMensagem(mensagem);
		
		this.permissoesByNomeCampoFisicoByObjectId = new TreeMap<Integer, TreeMap<String, HashSet<Permissao>>>();
		
		ArrayList<Permissao> permissoes = new ArrayList<Permissao>();
		
		// nomeTabela must be set here; isRaizProcesso dereferences it without a null check.
		if(this.isRaizProcesso()){
			permissoes.addAll(Permissao.getPermissoes(this.sysConexao, getNomeTabela(), null));
			permissoes.addAll(Permissao.getPermissoes(this.sysConexao, getNomeExtendido(), null));
			permissoes.addAll(Permissao.getPermissoes(this.sysConexao, getNomeClc(), null));
			permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeTabela()));
			permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeExtendido()));
			permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeClc()));
		}else if(this.isAnexaProcesso()){
			permissoes.addAll(Permissao.getPermissoes(this.sysConexao, getNomeExtendido(), null));
			permissoes.addAll(Permissao.getPermissoes(this.sysConexao, getNomeClc(), null));
			permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeExtendido()));
			permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeClc()));
		}else{
			permissoes.addAll(Permissao.getPermissoes(this.sysConexao, getNomeTabela(), null));
			permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeTabela()));
		}
		for(Permissao permissao : permissoes){
			String nomeCampo = permissao.campo;
			// A permission without a field name is filed under the key "(all)".
			if(nomeCampo == null){
				nomeCampo = "(all)";
			}
			Integer objetoId = permissao.objetoId;
			TreeMap<String, HashSet<Permissao>> permissoesByNomeCampoFisico = this.permissoesByNomeCampoFisicoByObjectId.get(objetoId);
			if(permissoesByNomeCampoFisico == null){
				permissoesByNomeCampoFisico = new TreeMap<String, HashSet<Permissao>>();
				this.permissoesByNomeCampoFisicoByObjectId.put(objetoId, permissoesByNomeCampoFisico);
			}
			HashSet<Permissao> permissoesCampo = permissoesByNomeCampoFisico.get(nomeCampo.toLowerCase());
			if(permissoesCampo == null){
				permissoesCampo = new HashSet<Permissao>();
				permissoesByNomeCampoFisico.put(nomeCampo.toLowerCase(), permissoesCampo);
			}
			permissoesCampo.add(permissao);
		}
		long totalTime = System.currentTimeMillis() - initTime;
		mensagem = new StringBuilder()
				.append("[").append(totalTime).append("] - Terminando carga das informações das permissões dos campos! \n")
			.toString();
		sendMensagem(mensagem);
	}

	/**
	 * These checks run in order, and the first one that throws stops the rest.
	 * findCamposTiposConflitantes only reports and logs; it never throws.
	 */
	private void hasPreCondicoes() throws CompTabelaException {
		findCamposEscopoIndefinido();
		findCamposNormaisArmazenamentoNulo();
		findCamposExecucaoArmazenamentNaoNulo();
		findCamposMesmoNome();
		findCamposTiposConflitantes();
		findCamposMultiplaReferencia();
	}

	/**
	 * Fields with a non-empty name but no CCPGlobal value. Every id returned must exist in
	 * sysCampoConfiguradoByCode, because adding a null to the TreeSet throws NullPointerException.
	 */
	private void findCamposEscopoIndefinido() throws CompTabelaException {
		String query = new StringBuilder()
				.append("SELECT CFOPsCampo_ID FROM CFOPsCampos WHERE CCPCFOPsTabelaID=").append(this.tabelaId).append(" ")
				.append("AND ISNULL(CFOPsCampo,'')<>'' ")
				.append("AND CCPGlobal IS NULL")
			.toString();
		ArrayList<Integer> sysCampoIds = this.sysConexao.readColunaUnicaToArrayList(query, null);
		TreeSet<SysCampo> sysCampos = new TreeSet<SysCampo>();
		for(Integer sysCampoId : sysCampoIds){
			SysCampo sysCampo = this.sysCampoConfiguradoByCode.get(sysCampoId);
			sysCampos.add(sysCampo);
		}
		if(sysCampos.isEmpty()){
			return;
		}
		String mensagem = new StringBuilder()
				.append("estão com seus escopos indefinidos, \n")
				.append(" o campo 'global' deve ser preenchido com sim/não!")
			.toString();
		CompTabelaException compTabelaException = new CompTabelaException(sysCampos, mensagem);
		throw compTabelaException;
	}

	/**
	 * Normal fields, meaning those with a non-empty name, must have a storage type.
	 */
	private void findCamposNormaisArmazenamentoNulo() throws CompTabelaException {
		String query = new StringBuilder()
				.append("SELECT CFOPsCampo_ID FROM CFOPsCampos WHERE CCPCFOPsTabelaID=").append(this.tabelaId).append(" ")
				.append("AND ISNULL(CFOPsCampo,'')<>'' ")
				.append("AND CCPSysTypeID IS NULL")
			.toString();
		ArrayList<Integer> sysCampoIds = this.sysConexao.readColunaUnicaToArrayList(query, null);
		TreeSet<SysCampo> sysCampos = new TreeSet<SysCampo>();
		for(Integer sysCampoId : sysCampoIds){
			SysCampo sysCampo = this.sysCampoConfiguradoByCode.get(sysCampoId);
			sysCampos.add(sysCampo);
		}
		if(sysCampos.isEmpty()){
			return;
		}
		String mensagem = "são campos normais mas estão com o tipo de armazenamento indefinido!";
		CompTabelaException compTabelaException = new CompTabelaException(sysCampos, mensagem);
		throw compTabelaException;
	}

	/**
	 * Execution fields, meaning those with a null or empty name, must not have a storage type.
	 */
	private void findCamposExecucaoArmazenamentNaoNulo() throws CompTabelaException {
		String query = new StringBuilder()
				.append("SELECT CFOPsCampo_ID FROM CFOPsCampos WHERE CCPCFOPsTabelaID=").append(this.tabelaId).append(" ")
				.append("AND ISNULL(CFOPsCampo,'')='' ")
				.append("AND CCPSysTypeID IS NOT NULL")
			.toString();
		ArrayList<Integer> sysCampoIds = this.sysConexao.readColunaUnicaToArrayList(query, null);
		TreeSet<SysCampo> sysCampos = new TreeSet<SysCampo>();
		for(Integer sysCampoId : sysCampoIds){
			SysCampo sysCampo = this.sysCampoConfiguradoByCode.get(sysCampoId);
			sysCampos.add(sysCampo);
		}
		if(sysCampos.isEmpty()){
			return;
		}
		String mensagem = "são campos de execução mas estão com o tipo de armazenamento definido!";
		CompTabelaException compTabelaException = new CompTabelaException(sysCampos, mensagem);
		throw compTabelaException;
	}

	/**
	 * Groups by process type and field name over every table entry with this name. A count above 1
	 * means the name repeats within one process type. The message is sent before the exception is
	 * thrown.
	 */
	private void findCamposMesmoNome() throws CompTabelaException {
		String query = new StringBuilder()
				.append("SELECT CTCFOPID, CFOPsCampo \n")
				.append("  FROM CFOPsCampos INNER JOIN CFOPsTabelas ON CCPCFOPsTabelaID=CFOPsTabela_ID \n")
				.append("  WHERE CFOPsTabela='").append(getNomeTabela()).append("' \n")
				.append("  GROUP BY CTCFOPID, CFOPsCampo \n")
				.append("  HAVING COUNT(CFOPsCampo_ID)>1 ")
			.toString();
		ArrayList<Map<String, Object>> registros = this.sysConexao.readRegistrosToArrayListOfMap(query, null);
		String mensagem = "Os campos abaixo estão com nomes repetidos em tabelas diferentes: \n";
		int i = 0;
		for(Map<String, Object>registro : registros){
			Integer cfopId = (Integer)registro.get("CTCFOPID");
			String nomeCampo = (String)registro.get("CFOPsCampo");
			if(nomeCampo == null){
				continue;
			}
			// The name is lowercased before the lookup, so camposEspeciais must hold lowercase
			// names.
			if(CompTabela.camposEspeciais.contains(nomeCampo.toLowerCase())){
				continue;
			}
			mensagem += new StringBuilder()
						.append("  campo: ").append(nomeCampo)
						.append(", tipo de processo: ").append(cfopId).append(", \n")
					.toString();
			i++;
		}
		if(i == 0){
			return;
		}
		sendMensagem(mensagem);
		throw new CompTabelaException(mensagem);
	}

	/**
	 * Same name with more than one distinct dbo.GetTipo result. The conflict is reported and saved
	 * to a log file, and compilation goes on.
	 */
	private void findCamposTiposConflitantes() throws CompTabelaException {
		String query = new StringBuilder()
				.append("SELECT CFOPsTabela, CFOPsCampo \n")
				.append("  FROM CFOPsCampos INNER JOIN CFOPsTabelas ON CCPCFOPsTabelaID=CFOPsTabela_ID \n")
				.append("  WHERE CFOPsTabela='").append(getNomeTabela()).append("' \n")
				.append("  GROUP BY CFOPsTabela, CFOPsCampo \n")
				.append("  HAVING COUNT(DISTINCT dbo.GetTipo(CCPSysTypeID, CCPSysLength, CCPSysPrec, CCPSysScale))>1 ")
			.toString();
		ArrayList<Map<String, Object>> registros = this.sysConexao.readRegistrosToArrayListOfMap(query);
		StringBuffer mensagem = new StringBuffer(new StringBuilder().append("Os campos da tabela ").append(getNomeTabela()).append(" estão com o mesmo nome mas tipos diferentes: \n").toString());
		int i = 0;
		for(Map<String, Object>registro : registros){
			String nomeTabela = (String)registro.get("CFOPsTabela");
			String nomeCampo = (String)registro.get("CFOPsCampo");
			if(CompTabela.camposEspeciais.contains(nomeCampo.toLowerCase())){
				continue;
			}
			if(i > 0){
				mensagem.append(", \n");
			}
			mensagem.append(new StringBuilder()
						.append("  campo: ").append(nomeCampo).append(": ").append(getRelacaoCampos(nomeTabela, nomeCampo))
					.toString());
			i++;
		}
		if(i == 0){
			return;
		}
		mensagem.append("\n");
		sendMensagem(mensagem.toString());
		// The log file name is "CompTabelaTiposConflitantes_" plus the extended table name, with
		// extension txt.
		SysExecucao.getExecucao().saveLog(new StringBuilder().append("CompTabelaTiposConflitantes_").append(getNomeExtendido()).toString(), "txt", mensagem);
	}

	/**
	 * Returns the field ids grouped by type text, formatted as TreeMap.toString, for example
	 * "{A=[4, 9], B=[7]}". Types and ids come out in sorted order.
	 */
	private String getRelacaoCampos(String nomeTabela, String nomeCampo) {
		String query = new StringBuilder()
				.append("SELECT CFOPsCampo_ID, dbo.GetTipo(CCPSysTypeID, CCPSysLength, CCPSysPrec, CCPSysScale) Tipo \n")
				.append("  FROM CFOPsCampos INNER JOIN CFOPsTabelas ON CCPCFOPsTabelaID=CFOPsTabela_ID \n")
				.append("  WHERE CFOPsTabela='").append(nomeTabela).append("' AND CFOPsCampo='").append(nomeCampo).append("' ")
			.toString();
		ArrayList<Map<String, Object>> registros = this.sysConexao.readRegistrosToArrayListOfMap(query);
		TreeMap<String, TreeSet<Integer>> camposIdByTipo = new TreeMap<String, TreeSet<Integer>>();
		for(Map<String, Object> registro : registros){
			Integer campoId = (Integer)registro.get("CFOPsCampo_ID");
			String tipoCampo = (String)registro.get("Tipo");
			if(CompTabela.camposEspeciais.contains(nomeCampo.toLowerCase())){
				continue;
			}
			TreeSet<Integer> camposId = camposIdByTipo.get(tipoCampo);
			if(camposId == null){
				camposId = new TreeSet<Integer>();
				camposIdByTipo.put(tipoCampo, camposId);
			}
			camposId.add(campoId);
		}
		
		return camposIdByTipo.toString();
	}

	/**
	 * Columns of the base table that belong to more than one foreign key. Because of the LEFT
	 * JOIN, a column with no key counts 0.
	 */
	private void findCamposMultiplaReferencia() throws CompTabelaException {
		String query = new StringBuilder()
				.append("SELECT OBJECT_NAME(id) nomeTabela, name nomeCampo \n")
				.append("  FROM syscolumns WITH(NOLOCK) \n")
				.append("    LEFT JOIN sysforeignkeys ON fkeyid=id AND fkey=colId \n")
				.append("  WHERE id=OBJECT_ID('").append(getNomeTabela()).append("') \n")
				.append("  GROUP BY id, name \n")
				.append("  HAVING COUNT(constid)>1")
			.toString();
		ArrayList<Map<String, Object>> registros = this.sysConexao.readRegistrosToArrayListOfMap(query);
		String mensagem = "Os campos abaixo com mais de uma referência: \n";
		int i = 0;
		for(Map<String, Object>registro : registros){
			String nomeTabela = (String)registro.get("nomeTabela");
			String nomeCampo = (String)registro.get("nomeCampo");
			if(CompTabela.camposEspeciais.contains(nomeCampo.toLowerCase())){
				continue;
			}
			mensagem += new StringBuilder()
						.append("  campo: ").append(nomeCampo)
						.append(", tabela: ").append(nomeTabela).append(", \n")
					.toString();
			i++;
		}
		if(i == 0){
			return;
		}
		throw new CompTabelaException(mensagem);
	}

	public String getNomeTabela(){
		return this.nomeTabela;
	}
	
	public String getNomeTabel(){
		if(this.nomeTabela == null){
			return null;
		}
		return UtilString.left(this.nomeTabela, -1);
	}

	/**
	 * The extended name is the table name plus the extension for cfopId. A null table name is
	 * appended as "null".
	 */
	public String getNomeExtendido(){
		return new StringBuilder()
				.append(this.nomeTabela)
				.append(getExtensao())
			.toString();
	}

	/**
	 * The Clc name is the extended name plus "Clc".
	 */
	public String getNomeClc(){
		return new StringBuilder()
				.append(this.nomeTabela)
				.append(getExtensao())
				.append("Clc")
			.toString();
	}

	/**
	 * If nomeTabela is null, getNomeTabel returns null and StringBuilder appends the text "null",
	 * giving "null_ID".
	 */
	public String getNomeChavePrimaria(){
		return new StringBuilder()
				.append(getNomeTabel())
				.append("_ID")
			.toString();
	}

	public boolean isRaizProcesso(){
		return this.nomeTabela.equalsIgnoreCase("Processos");
	}
	
	/**
	 * True for any nonzero cfopId, or for the table "Processos" in any letter case.
	 */
	public boolean isTabelaProcesso(){
		if(this.nomeTabela == null){
			return false;
		}
		if(this.cfopId != null && this.cfopId.intValue() != 0 || this.nomeTabela.equalsIgnoreCase("Processos")){
			return true;
		}
		return false;
	}	
	
	/**
	 * A table attached to a process: it has a nonzero cfopId and is not "Processos" itself.
	 */
	public boolean isAnexaProcesso(){
		if(nomeTabela == null){
			return false;
		}
		if(this.cfopId != null && this.cfopId.intValue() != 0 && !this.nomeTabela.equalsIgnoreCase("Processos")){
			return true;
		}
		return false;
	}
	
	public SysCampo getSysCampoChavePrimaria(){
		String nomeCampo = getNomeChavePrimaria();
		return this.sysCampoConfiguradoByName.get(nomeCampo.toLowerCase());
	}

	public String getNomeCampoMarcador(){
		return new StringBuilder()
				.append(getNomeTabel())
				.append("$")
			.toString();
	}

	public String getExtensao(){
		return Conexao.getExtensao(this.cfopId);
	}
	
	public Integer getObjectId(TipoCodigo tipoCodigo){
		Integer objectId = null;
		if(tipoCodigo == TipoCodigo.normal){
			objectId = this.objectId;
		}else if(tipoCodigo == TipoCodigo.extendido){
			objectId = this.objectIdExt;
		}else if(tipoCodigo == TipoCodigo.clc){
			objectId = this.objectIdClc;
		}
		return objectId;
	}

	/**
	 * The first matching id wins. A null argument matches whichever stored id is null first,
	 * checked in the order base, extended, Clc.
	 */
	private String getNomeAdequado(Integer objectId){
		if(Objects.equals(objectId, this.objectId)){
			return getNomeTabela();
		}else if(Objects.equals(objectId, this.objectIdExt)){
			return getNomeExtendido();
		}else if(Objects.equals(objectId, this.objectIdClc)){
			return getNomeClc();
		}
		return null;
	}
	
	/**
	 * A null tipoCodigo throws NullPointerException here, while getObjectId returns null for it.
	 */
	private String getNomeAdequado(TipoCodigo tipoCodigo){
		String nomeTabela = null;
		if(tipoCodigo.equals(TipoCodigo.normal)){
			nomeTabela = getNomeTabela();
		}else if(tipoCodigo.equals(TipoCodigo.extendido)){
			nomeTabela = getNomeExtendido();
		}else if(tipoCodigo.equals(TipoCodigo.clc)){
			nomeTabela = getNomeClc();
		}	
		return nomeTabela;
	}
	
	/**
	 * Decides which DDL goes into the script. The base table is handled when there is no cfopId or
	 * the name is exactly "Processos"; this check is case-sensitive, unlike isRaizProcesso. Each
	 * table gets a create script when its object id is null and an alter script otherwise. With
	 * debug on, both are appended.
	 */
	private void compilaAux() throws CompTabelaException {
		this.codigoCompTabela = new StringBuffer();
		if(this.cfopId == null || this.getNomeTabela().equals("Processos")){
			if(this.objectId == null || debug){
				this.codigoCompTabela.append(getComandosCriaTabelaNormal());
			}
			if(this.objectId != null || debug){
				this.codigoCompTabela.append(getComandosAlteraTabela(TipoCodigo.normal));
			}	
		}
		if(this.cfopId != null){
			if(this.objectIdExt == null || debug){
				this.codigoCompTabela.append(getComandosCriaTabelaExtendida());
			}
			if(this.objectIdExt != null || debug){
				this.codigoCompTabela.append(getComandosAlteraTabela(TipoCodigo.extendido));
			}
			// objectIdClc starts at 0, not null, so this create branch runs only after objectIdClc
			// has been set to null.
			if(this.objectIdClc == null || debug){
				this.codigoCompTabela.append(getComandosCriaTabelaClc());
			}
			if(this.objectIdClc != null || debug){
				this.codigoCompTabela.append(getComandosAlteraTabela(TipoCodigo.clc));
			}
		}
	}
	
	/**
	 * compilaAux must run first; until then codigoCompTabela is null.
	 */
	public boolean alteraTabela(){
		return this.sysConexao.executaSQL(this.codigoCompTabela.toString());
	}

}
