package com.quadelor.comp;
import com.quadelor.Debug;
import com.quadelor.Nulls;
import com.quadelor.Permissao;
import com.quadelor.UtilString;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysExecucao;
import com.quadelor.sys.tabela.SysTabelaFormatadaProcesso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class CompTabela {

	/** tipo de nome da tabela física (normal, extendida ou clc) */
	private enum TipoCodigo {
		normal,
		extendido,
		clc
	}
	
	public static final int tabelaIdProcessoReferencia = SysTabelaFormatadaProcesso.getSysTabelaProcessoId();
	
	private SysConexao sysConexao;

	/** tabela a ser compilada */
	private int tabelaId = 0;
	
	/** CFOP da tabela (CTCFOPID) */
	private Integer cfopId;
	
	/** ID do campo configurado em CTCFOPsCampoID */
	private Integer ctCfopsCampoId;
	
	/** nome da tabela */
	private String nomeTabela;
	
	/** indicativo de que a tabela deve ser compilada com autoIncrementa */
	private boolean autoIncrementa;
	
	/** indicativo da deletabilidade de registros */
	private String deletabilidade;
	
	/** indicativo do bypass de triggers */
	private String bypassTrigger;
	
	/** ID da tabela normal no banco de dados */
	private Integer objectId;
	
	/** ID da tabela extendida no banco de dados */
	private Integer objectIdExt;
	
	/** ID da tabela clc no banco de dados */
	private Integer objectIdClc = 0;
	
	/** TreeMap de campos configurados indexados pelo code */
	private TreeMap<Integer, SysCampo> sysCampoConfiguradoByCode;
	
	/** TreeMap de TreeMap de campos físicos da tabela indexados pelo name */
	private TreeMap<Integer, TreeMap<String, SysCampo>> sysCampoFisicoByNameByObjectId;
	
	/** TreeMap de campos configurados indexados pelo name */
	private TreeMap<String, SysCampo> sysCampoConfiguradoByName;
	
	/** TreeMap de SysIndiceConfiguradoBySysName indexados pelo nome na CFOPsTabsInds */
	private TreeMap<String, SysIndiceConfigurado> sysIndiceConfiguradoBySysName;
	
	/** TreeMap de SysIndiceConfiguradoByCfopsTabsIndId indexados pelo CFOPsTabsInd_ID */
	private TreeMap<Integer, SysIndiceConfigurado> sysIndiceConfiguradoByCfopsTabsIndId;
	
	/** TreeMap de TreeMap de SysIndiceConfiguradoFisico indexados pelo name */
	private TreeMap<Integer, TreeMap<String, SysIndiceFisico>> sysIndiceFisicoByNameByObjectId;
	
	/** TreeSet de campos configurados para os indices configurados indexados pelo SysIndiceConfigurado */
	private TreeMap<SysIndiceConfigurado, TreeSet<SysIndicesItem>> sysIndicesItemsBySysIndiceConfigurado;
	
	/** TreeSet de campos fisicos para os indices fisicos indexados pelo SysIndiceFisico */
	private TreeMap<SysIndiceFisico, TreeSet<SysIndicesItem>> sysIndicesItemsBySysIndiceFisico;
	
	/** TreeSet de indices configurados indexados pelo SysCampo */
	private TreeMap<SysCampo, TreeSet<SysIndiceConfigurado>> sysIndicesConfiguradosBySysCampo;
	
	/** TreeSet de indices fisicos indexados pelo SysCampo */
	private TreeMap<SysCampo, TreeSet<SysIndiceFisico>> sysIndicesFisicosBySysCampo;
	
	/** TreeMap de HashSet de permissões fisicas indexadas por nomeCampo e object ID */
	private TreeMap<Integer, TreeMap<String, HashSet<Permissao>>> permissoesByNomeCampoFisicoByObjectId;
	
	/** String contendo o script padrão do trigger da tabela */
	private StringBuffer codigoCompTabela;
	
	/** String contendo o script padrão da correção de configurações */
	private StringBuffer codigoCorrecaoConfiguracao;
	
	// compila o trigger da tabela -----------------------------------------------------------------------------------------------------
	/**
	 * Compila o trigger padrão da tabela
	 * 
	 * @return true caso tenha sido gerado código de trigger para a tabela, falso caso contrário
	 */
	public boolean compilaTrigger() {
		// Data is reloaded on every call and before the timer starts, so the reported time covers
		// only script generation, not loading.
		this.carregaDadosCompilacao();
		long initTime = System.currentTimeMillis();
		long totalTime;
		String mensagem;
		mensagem = "[0] - Iniciando compilação do trigger padrão da tabela! \n";
		this.sendMensagem(mensagem);
		boolean hasNewTrigger = false;
		// Only CompTabelaException is caught and turned into a message. Any other exception
		// propagates, but the finally block still reports the elapsed time.
		try {
			this.codigoCompTabela = this.getComandosCriaRecriaTrigger();
			// A null or empty script counts as no new trigger. The log file is saved only when
			// there is content.
			if (this.codigoCompTabela != null && this.codigoCompTabela.length() > 0) {
				String prefixo = new StringBuilder("CompTabelaTriggerUpd_").append(this.getNomeExtendido())
						.toString();
				SysExecucao.getExecucao().saveLog(prefixo, "sql", this.codigoCompTabela);
				hasNewTrigger = true;
			}
		} catch (CompTabelaException compTabelaException) {
			this.sendMensagem(compTabelaException.toString());
		} finally {
			// The elapsed time is in milliseconds and is reported whether or not generation
			// succeeded.
			totalTime = System.currentTimeMillis() - initTime;
			mensagem = new StringBuilder("[").append(totalTime).append("] - Terminando compilação do trigger padrão da tabela! \n").toString();
			this.sendMensagem(mensagem);
		}
		return hasNewTrigger;
	}

	/**
	 * Retorna o objeto StringBuffer contendo o código do trigger padrão da tabela compilado
	 * 
	 * @return StringBuffer contendo o código do trigger padrão da tabela compilado
	 */
	public StringBuffer getCodigoTabela() {
		return this.codigoCompTabela;
	}

	// leitura dos dados físicos da tabela e de campos -----------------------------------------------------------------------------------------------------

	/**
	 * Carrega informações referentes à tabela
	 */
	private void carregaInfoTabela() {
		this.carregaInfoTabelaConfigurada();
		this.carregaInfoTabelaFisica();
	}

	/**
	 * Carrega as informações configuradas da tabela
	 */
	private void carregaInfoTabelaConfigurada() {
		String query = new StringBuilder("SELECT CFOPsTabela, CTCFOPID, CTCFOPsCampoID, CTAutoIncrementa, ")
				.append("CTAutoRelacionamento, CTDeletabilidade, CTBypassTrigger \n").append("  FROM CFOPsTabelas \n")
				.append("  WHERE CFOPsTabela_ID=").append(this.tabelaId).toString();
		// When the database lacks an optional column, it is selected as a NULL literal aliased
		// with the column name. The query still runs, and reading that key yields null.
		if (!this.sysConexao.existeCTAutoIncrementa())
			query = UtilString.replaceLiteral(query, "CTAutoIncrementa", "NULL CTAutoIncrementa");
		if (!this.sysConexao.existeCTAutoRelacionamento())
			query = UtilString.replaceLiteral(query, "CTAutoRelacionamento", "NULL CTAutoRelacionameto");
		if (!this.sysConexao.existeCTBypassTrigger())
			query = UtilString.replaceLiteral(query, "CTBypassTrigger", "NULL CTBypassTrigger");
		Map<String, Object> registro = this.sysConexao.readRegistroUnicoToMap(query, null);
		// If the table is not found, the method only logs and returns. The fields keep their
		// previous values and nothing is thrown.
		if (registro == null) {
			Debug.debug(new Throwable(), new StringBuilder("A tabela ").append(this.tabelaId)
					.append(" não existe em CFOPsTabela!").toString());
			return;
		}
		this.nomeTabela = (String) registro.get("CFOPsTabela");
		this.cfopId = (Integer) registro.get("CTCFOPID");
		this.ctCfopsCampoId = (Integer) registro.get("CTCFOPsCampoID");
		this.autoIncrementa = Nulls.isNull((Boolean) registro.get("CTAutoIncrementa"), true);
		this.deletabilidade = (String) registro.get("CTDeletabilidade");
		this.bypassTrigger = (String) registro.get("CTBypassTrigger");
	}

	/**
	 * Carrega as informações físicas da tabela
	 */
	private void carregaInfoTabelaFisica() {
		// OBJECT_ID returns NULL for a missing object, so any of the three ids may become null.
		// This includes objectIdClc despite its initial 0. The parameter order must match the Id,
		// IdExt and IdClc aliases.
		String query = "SELECT OBJECT_ID(?) Id, \n" + "       OBJECT_ID(?) IdExt, \n" + "       OBJECT_ID(?) IdClc";
		Object[] parametros = new Object[] { this.getNomeAdequado(TipoCodigo.normal),
				this.getNomeAdequado(TipoCodigo.extendido), this.getNomeAdequado(TipoCodigo.clc) };
		Map<String, Object> registro = this.sysConexao.readRegistroUnicoToMap(query, parametros);
		if (registro == null) {
			Debug.debug(new Throwable(), new StringBuilder("A tabela ").append(this.tabelaId)
					.append(" não existe em CFOPsTabela!").toString());
			return;
		}
		this.objectId = (Integer) registro.get("Id");
		this.objectIdExt = (Integer) registro.get("IdExt");
		this.objectIdClc = (Integer) registro.get("IdClc");
	}
	
	// Métodos de correção / atualização de dados -----------------------------------------------------------------------------------------------------
	
	/**
	 * Limpa os dados de compilação tornando-os nulls
	 */
	public void limpaDadosCompilacao() {
		this.sysCampoConfiguradoByCode = null;
		this.sysCampoFisicoByNameByObjectId = null;
		this.sysCampoConfiguradoByName = null;
		this.sysIndiceConfiguradoBySysName = null;
		this.sysIndiceConfiguradoByCfopsTabsIndId = null;
		this.sysIndiceFisicoByNameByObjectId = null;
		this.sysIndicesItemsBySysIndiceConfigurado = null;
		this.sysIndicesConfiguradosBySysCampo = null;
		this.sysIndicesItemsBySysIndiceFisico = null;
		this.sysIndicesFisicosBySysCampo = null;
		this.permissoesByNomeCampoFisicoByObjectId = null;
		this.codigoCompTabela = null;
	}
	
	/**
	 * Carrega todos os dados necessários para efetuar a compilação da tabela
	 */
	public void carregaDadosCompilacao() {
		this.carregaInfoCamposConfigurados();
		this.carregaInfoCamposFisicos(); 
		this.carregaInfoUsuariosConfigurados();
		this.carregaSysIndicesConfigurados();
		this.carregaSysIndicesFisicos();
		// Index items are loaded after the indices and fields, because the item maps are keyed by
		// SysIndiceConfigurado, SysIndiceFisico and SysCampo objects.
		this.carregaSysIndicesItemsConfigurados();
		this.carregaSysIndicesItemsFisicos();
		this.carregaPermissoesFisicas();
	}
	
	/**
	 * Gera o script de correção dos dados de configuração de índices da tabela (CFOPsTabsInds e CFOPsTabsIndsItems) 
	 * @param incluiDeclaracoes boolean se devem ser incluides as declarações de variáveis
	 * @throws CompTabelaException caso ocorra alguma falha de leitura ao banco de dados 
	 */
	private void geraComandosCorrigeConfiguracao(boolean incluiDeclaracoes) throws CompTabelaException {
		StringBuffer comandos = new StringBuffer();
		// Each helper returns an empty buffer when its query finds no rows and null when rows
		// exist but none need commands. Both cases add nothing here.
		StringBuffer comandosAux = this.getComandosInsereIndicePrimario();
		if (comandosAux != null)
			comandos.append(comandosAux);
		comandosAux = this.getComandosInsereIndiceConfiguradoViaCCPIndice();
		if (comandosAux != null)
			comandos.append(comandosAux);
		// Both helpers assign @CFOPsTabsIndID. If incluiDeclaracoes is false, the caller's batch
		// must already declare that variable.
		if (comandos.length() > 0 && incluiDeclaracoes)
			comandos.insert(0, "DECLARE @CFOPsTabsIndID INT \n");
		this.codigoCorrecaoConfiguracao = comandos;
	}
	
	/**
	 * Retorna o código de correção da configuração
	 * @return StringBuffer contetndo o código criado no método "geraComandosCorrigeConfiguracao", 
	 * 			caso seja efetuada a chamada a este método antes da execução do método "geraComandosCorrigeConfiguracao" é retornado NULL 
	 */
	public StringBuffer getCodigoCorrecaoConfiguracao() {
		return this.codigoCorrecaoConfiguracao;
	}
	
	/**
	 * Executa o script de correção dos dados configurados
	 */
	public boolean corrigeConfiguracao() {
		// This requires geraComandosCorrigeConfiguracao to have run first. Otherwise the field is
		// null and toString throws NullPointerException.
		return this.sysConexao.executaSQL(this.codigoCorrecaoConfiguracao.toString());
	}
	
	/**
	 * Gera os comandos para criação do índice primário na tabela
	 * Cria o índice na CFOPsTabsInds com o nome PK_TABELA_ID (na extendida do Processos PK_TABELA + extensão + ID), um para cada registro da CFOPsTabelas
	 * que ainda não tenha índice primário configurado
	 * @return StringBuffer contendo comandos
	 * @throws CompTabelaException caso ocorra alguma falha de leitura ao banco de dados
	 */
	private StringBuffer getComandosInsereIndicePrimario() throws CompTabelaException {
		// The primary key field is located by naming rule: the table name without its last
		// character plus "_ID". For example, "Processos" gives "Processo_ID".
		String query = "SELECT CFOPsTabela_ID, CFOPsTabela, CTCFOPID, \n"
				+ "    (SELECT CC.CFOPsCampo_ID FROM CFOPsCampos CC WITH(NOLOCK) WHERE CC.CCPCFOPsTabelaID=CFOPsTabela_ID AND LEFT(CFOPsTabela, LEN(CFOPsTabela)-1)+ '_ID'=CC.CFOPsCampo) CampoPriId, \n"
				+ // campo de origem do índice primário
				"    (SELECT CTI1.CFOPsTabsInd_ID FROM CFOPsTabsInds CTI1 WITH(NOLOCK) WHERE CTI1.CTICFOPsTabelaID=CFOPsTabela_ID AND CTI1.CTIPrimary=1) IndPrimayId, \n"
				+ "    (SELECT CTI2.CFOPsTabsInd_ID FROM CFOPsTabsInds CTI2 WITH(NOLOCK) WHERE CTI2.CTICFOPsTabelaID=CFOPsTabela_ID AND CTI2.CTIClustered=1) IndClusteredId \n"
				+ "  FROM CFOPsTabelas WITH(NOLOCK) \n";
		// For the Processos root, the reference table row is read together with the current table,
		// so one batch can produce an index for each.
		if (this.isRaizProcesso()) // Pega a tabela de referência do Processos junto com a tabela atual
			query += new StringBuilder("  WHERE CFOPsTabela_ID IN(").append(tabelaIdProcessoReferencia).append(", ").append(this.tabelaId)
					.append(")").toString();
		else
			query += new StringBuilder("  WHERE CFOPsTabela_ID=").append(this.tabelaId).toString();
		ArrayList<Map<String, Object>> registros = this.sysConexao.readRegistrosToArrayListOfMap(query, null);
		if (registros == null)
			throw new CompTabelaException(
					"Ocorreu erro ao tentar analisar a existência de índice primário e/ou clusterizado!");
		StringBuffer comandos = new StringBuffer();
		if (registros.isEmpty()) {
			return comandos;
		}
		comandos.append(" \n");
		comandos.append("--Comandos de criação de índice primário e/ou clusterizado! \n");
		int i = 0;
		for (Map<String, Object> registro : registros) {
			Integer tabelaId = (Integer) registro.get("CFOPsTabela_ID");
			// The Integer is unboxed for the comparison, so ids are compared by value. Every
			// Processos row other than the reference one is treated as extended.
			boolean isExtendida = this.isTabelaProcesso() && tabelaId != tabelaIdProcessoReferencia; // extendida dos clientes do Processos
			String nomeTabela = (String) registro.get("CFOPsTabela");
			Integer cfopId = (Integer) registro.get("CTCFOPID");
			Integer campoId = (Integer) registro.get("CampoPriId");
			Integer indPrimaryId = (Integer) registro.get("IndPrimayId");
			Integer indClusteredId = (Integer) registro.get("IndClusteredId");
			// Example: "PK_Processos_ID". For an extended row it becomes "PK_Processos" followed
			// by getExtensao() and then "ID", with no underscore before ID.
			String nomeIndice = new StringBuilder("PK_").append(nomeTabela).append("_ID").toString();
			if (isExtendida)
				nomeIndice = new StringBuilder("PK_").append(nomeTabela).append(this.getExtensao()).append("ID").toString();
			String nomeExt = new StringBuilder(String.valueOf(nomeTabela)).append("(").append(tabelaId).append(")").toString();
			// Tables that already have a primary index are skipped. Only emitted tables increase
			// i.
			if (indPrimaryId != null && indPrimaryId != 0)
				continue;
			// This is the label used only in the SQL comment. Example: table 57 with CFOP 3,
			// extended, gives "Processos(57)@(3)-X".
			if (cfopId != null && cfopId != 0)
				nomeExt += new StringBuilder("@(").append(cfopId).append(")").toString();
			if (isExtendida)
				nomeExt += "-X";
			// Extended tables and tables attached to Processos get a non-global index.
			byte global = 1;
			if (isExtendida || this.isAnexaProcesso())
				global = 0;
			// The new primary index is clustered only when the table has no clustered index yet.
			// This prevents a second clustered index.
			byte clustered = 1;
			if (indClusteredId != null && indClusteredId != 0)
				clustered = 0;
			if (i > 0)
				comandos.append("\n");
			comandos.append(new StringBuilder("--Criando o índice \"").append(nomeIndice).append("\" na tabela ")
					.append(nomeExt).append(" \n").toString());
			comandos.append("INSERT INTO CFOPsTabsInds(CTICFOPsTabelaID, CFOPsTabsInd, ")
					.append("        CTIGlobal,      CTISysObjectID, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup) \n");
			comandos.append(new StringBuilder("  SELECT                  ").append(tabelaId).append(", '").append(nomeIndice)
					.append("', ").append(global)
					.append(", NULL,           1,          1,         ").append(clustered)
					.append(",            'PRIMARY' \n").toString());
			// SCOPE_IDENTITY returns the id generated by the INSERT just above in the same batch
			// scope. This links the item that follows to that index.
			comandos.append("SET @CFOPsTabsIndID=SCOPE_IDENTITY() \n");
			// Na extendida o item do índice é inserido sem campo (NULL)
			if (!isExtendida) {
				comandos.append("INSERT INTO CFOPsTabsIndsItems(CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) \n");
				// If no field matched the naming rule, campoId is null and is appended as the text
				// "null", which SQL reads as NULL.
				comandos.append(new StringBuilder("  SELECT                       @CFOPsTabsIndID,    1,     ").append(campoId)
						.append(",    'A' \n").toString());
			} else {
				comandos.append("INSERT INTO CFOPsTabsIndsItems(CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) \n");
				comandos.append("  SELECT                       @CFOPsTabsIndID,    1,     NULL,             'A' \n");
			}
			i++;
		}
		// Rows existed but all already had a primary index, so the header text is discarded.
		if (i == 0)
			return null;
		else
			return comandos;
	}

	/**
	 * Gera os comandos para criação do índice na CFOPsTabsInds em casos que existe um campo marcado como indexado 
	 * (CFOPsCampos.CCPIndexado=1) e ainda não existe na CFOPsTabsInds um índice contendo somente aquele campo
	 * @return StringBuffer contendo os comandos de correção, caso a falha em recuperar os dados: CompTabelaException
	 * @throws CompTabelaException caso ocorra alguma falha de leitura no banco de dados
	 */
	private StringBuffer getComandosInsereIndiceConfiguradoViaCCPIndice() throws CompTabelaException {
		// This is a comma-separated id list for IN(...). Example: "57, 12" when the root Processos
		// also includes the reference table 12.
		String parametros = new StringBuilder().append(this.tabelaId).toString();
		if (this.isRaizProcesso())
			parametros += new StringBuilder(", ").append(tabelaIdProcessoReferencia).toString();
		String query = new StringBuilder("SELECT CFOPsTabela_ID, CFOPsTabela, CTCFOPID, CFOPsTabela + '_' + CFOPsCampo CFOPsTabsInd, CFOPsCampo_ID, CFOPsCampo, CCPGlobal \n")
				.append("  FROM CFOPsCampos \n").append("    INNER JOIN CFOPsTabelas ON CCPCFOPsTabelaID=CFOPsTabela_ID \n")
				.append("  WHERE CCPIndexado=1 \n").append("    AND CFOPsTabela_ID IN(").append(parametros)
				.append(") \n") // Tabelas que possuirem indices em campos specias
				/*
				 * Condições para existir índice configurado por esse campo: tabela sem CFOP, ou tabela com CFOP que não seja a Processos, ou
				 * Processos com campo global na tabela de referência, ou Processos com campo local fora da tabela de referência */
				.append("    AND ((CTCFOPID IS NULL) OR \n").append("         (CTCFOPID IS NOT NULL AND CFOPsTabela<>'Processos') OR \n")
				.append("         (CTCFOPID IS NOT NULL AND CFOPsTabela='Processos' AND CCPGlobal=1 AND CFOPsTabela_ID=")
				.append(tabelaIdProcessoReferencia).append(") OR \n")
				.append("         (CTCFOPID IS NOT NULL AND CFOPsTabela='Processos' AND CCPGlobal=0 AND CFOPsTabela_ID<>")
				.append(tabelaIdProcessoReferencia).append(")) \n")
				/*
				 * Campos que não é o chave primária da tabela, pois o índice dela é tratado pelo método getComandosInsereIndicePrimario */
				.append("    AND CFOPsCampo <> LEFT(CFOPsTabela, LEN(CFOPsTabela)-1)+ '_ID' \n")
				/*
				 * Condição que verifica que o índice com o campo especial não existe ainda na CFOPs entre os índices, para evitar criar dois índices */
				.append("    AND (SELECT COUNT(*) \n").append("           FROM CFOPSTabsInds \n")
				.append("             INNER JOIN CFOPsTabsIndsItems ON CFOPsTabsInd_ID=CTIICFOPsTabsIndID \n")
				.append("           WHERE CTICFOPsTabelaID=CCPCFOPsTabelaID AND CTIICFOPsCampoID=CFOPsCampo_ID \n")
				.append("             AND (SELECT COUNT(*) FROM CFOPsTabsIndsItems WHERE CFOPsTabsInd_ID=CTIICFOPsTabsIndID) = 1) = 0")
				.toString();
		ArrayList<Map<String, Object>> registros = this.sysConexao.readRegistrosToArrayListOfMap(query, null);
		if (registros == null)
			throw new CompTabelaException("Ocorreu erro ao tentar analisar os índices criados via CCPIndexado!");
		StringBuffer comandos = new StringBuffer();
		if (registros.isEmpty()) {
			return comandos;
		}
		comandos.append(" \n");
		comandos.append("--Comandos de criação de índices configurados via CCPInexado \n");
		int i = 0;
		for (Map<String, Object> registro : registros) {
			Integer tabelaId = (Integer) registro.get("CFOPsTabela_ID");
			String nomeTabela = (String) registro.get("CFOPsTabela");
			Integer cfopId = (Integer) registro.get("CTCFOPID");
			// The index name is built in SQL as table name, underscore, field name. For example,
			// "Clientes_Nome".
			String nomeIndice = (String) registro.get("CFOPsTabsInd");
			Integer campoId = (Integer) registro.get("CFOPsCampo_ID");
			String nomeCampo = (String) registro.get("CFOPsCampo");
			// CCPGlobal must be non-null, because unboxing it below throws NullPointerException on
			// null.
			Boolean isGlobal = (Boolean) registro.get("CCPGlobal");
			String nomeExt = new StringBuilder(String.valueOf(nomeCampo)).append("(").append(campoId).append(")@").append(nomeTabela)
					.append("(").append(tabelaId).append(")").toString();
			if (cfopId != null && cfopId != 0)
				nomeExt += new StringBuilder("@(").append(cfopId).append(")").toString();
			byte global = 0;
			if (isGlobal)
				global = 1;
			if (i > 0)
				comandos.append(" \n");
			comandos.append(new StringBuilder("--Criando o índice \"").append(nomeIndice).append("\" em ")
					.append(nomeExt).append(" \n").toString());
			// The query already excludes fields with an existing single-field index. This guard
			// also skips the insert when another index already uses the same name on the table.
			comandos.append(new StringBuilder(
					"IF NOT EXISTS(SELECT * FROM CFOPsTabsInds WHERE CTICFOPsTabelaID=").append(tabelaId)
					.append(" AND CFOPsTabsInd='").append(nomeIndice).append("') \n").toString());
			comandos.append("  BEGIN \n");
			comandos.append("  INSERT INTO CFOPsTabsInds(CTICFOPsTabelaID, CFOPsTabsInd, ")
					.append("        CTIGlobal,      CTISysObjectID, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup) \n");
			// These indices are always neither primary, unique nor clustered, and are placed on
			// the PRIMARY filegroup.
			comandos.append(new StringBuilder("    SELECT                  ").append(tabelaId).append(", '")
					.append(nomeIndice).append("', ").append(global)
					.append(", NULL,           0,          0,         0,            'PRIMARY' \n").toString());
			comandos.append("  SET @CFOPsTabsIndID=SCOPE_IDENTITY() \n");
			comandos.append(
					"  INSERT INTO CFOPsTabsIndsItems(CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) \n");
			comandos.append(new StringBuilder("    SELECT                       @CFOPsTabsIndID,    1,     ")
					.append(campoId).append(",    'A' \n").toString());
			comandos.append("  END \n");
			i++;
		}
		if (i == 0) {
			return null;
		} else {
			return comandos;
		}
	}

}
