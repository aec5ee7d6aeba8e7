package com.quadelor.jbusiness.database.mssql.comp;

import com.quadelor.jbusiness.database.Permissao;
import com.quadelor.jbusiness.database.Sql;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysTabelaFormatadaProcesso;
import com.quadelor.jbusiness.uteis.Conversion;
import com.quadelor.jbusiness.uteis.Nulls;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Gathers the configured and physical fields, indexes and permissions of one table, and generates
 * the SQL that fills in missing PK and CCPIndexado index configuration.
 */
public class CompTabela {
	/**
	 * Id of the reference process table. It is read once when the class loads and shared by all
	 * instances.
	 */
	public final static int tabelaIdProcessoReferencia = SysTabelaFormatadaProcesso.getSysTabelaProcessoId();
	
	//Conexao utilizada para executar a compilacao
	private SysConexao sysConexao = null;
	//Objetos de dados
	private int tabelaId = 0; 
	private Integer cfopId;
	
	private String nomeTabela;             //Nome da tabela configurada (Ex: Empresas, Produtos)
	private Integer objectId;              //ObjectID da tabela
	private Integer objectIdExt;           //ObjectID da tabela extendida
	private Integer objectIdClc = 0;

	//Informações dos campos configurados
	private TreeMap<Integer, SysCampo> sysCampoConfiguradoByCode;
	/**
	 * objectId -> lowercased column name -> physical column.
	 */
	private TreeMap<Integer, TreeMap<String, SysCampo>> sysCampoFisicoByNameByObjectId;
	private TreeMap<String, SysCampo> sysCampoConfiguradoByName;

	//Informações dos índices configurados
	/** Guarda a lista dos indices configurados desta tabela por SysName */
	private TreeMap<String, SysIndiceConfigurado> sysIndiceConfiguradoBySysName;
	/** Guarda a lista dos indices configurados por CFOPsTabsIndID */
	private TreeMap<Integer, SysIndiceConfigurado> sysIndiceConfiguradoByCfopsTabsIndId;
	/** Guarda a lista dos indices fisicos por nome, agrupados por ObjectID */	
	private TreeMap<Integer, TreeMap<String, SysIndiceFisico>> sysIndiceFisicoByNameByObjectId;
	//Informações dos itens dos índices configurados
	private TreeMap<SysIndiceConfigurado, TreeSet<SysIndicesItem>> sysIndicesItemsBySysIndiceConfigurado;
	/**
	 * Reverse lookups between indexes, their items and fields, filled by the index loaders.
	 */
	private TreeMap<SysIndiceFisico, TreeSet<SysIndicesItem>> sysIndicesItemsBySysIndiceFisico;
	private TreeMap<SysCampo, TreeSet<SysIndiceConfigurado>> sysIndicesConfiguradosBySysCampo;
	private TreeMap<SysCampo, TreeSet<SysIndiceFisico>> sysIndicesFisicosBySysCampo;

	//Informações de permissões fisicas
	/** guarda por nome de campo, agrupado por ObjectID */
	private TreeMap<Integer, TreeMap<String, HashSet<Permissao>>> permissoesByNomeCampoFisicoByObjectId;

	private HashMap<Integer, Permissao.Usuario> usuarioByUsuarioId;

	//Comandos
	private StringBuffer codigoCompTabela;
	
	//Indica se a tabela possui campos locais
	boolean hasLocais = false;
	//Indica se a tabela possui campos globais
	boolean hasGlobais = false;


	/**
	 * Método resposável por limpar os dados usados para compilação
	 */
	public void limpaDadosCompilacao() {
		// Setting the maps to null makes the next carregaDadosCompilacao reload them.
		// usuarioByUsuarioId, hasLocais and hasGlobais are not cleared here, so users are loaded
		// once per instance and the flags, once true, stay true.
		sysCampoConfiguradoByCode = null;
		sysCampoFisicoByNameByObjectId = null;
		sysCampoConfiguradoByName = null;
		sysIndiceConfiguradoBySysName = null;
		sysIndiceConfiguradoByCfopsTabsIndId = null;
		sysIndiceFisicoByNameByObjectId = null;
		sysIndicesItemsBySysIndiceConfigurado = null;
		sysIndicesConfiguradosBySysCampo = null;
		sysIndicesItemsBySysIndiceFisico = null;
		sysIndicesFisicosBySysCampo = null;
		
		permissoesByNomeCampoFisicoByObjectId = null;

		//Comandos
		codigoCompTabela = null;
	}
	
	/**
	 * Método responsável por carregar os dados necessários para a compilação
	 */
	public void carregaDadosCompilacao() {
		//Carrega informacoes dos campos configurados
		carregaInfoCamposConfigurados();
		//Carrega informacoes dos campos fisicos
		carregaInfoCamposFisicos();
		//Carrega informações dos usuarios
		carregaInfoUsuarios();
		//Carrega informações dos indices configurados
		carregaSysIndicesConfigurados();
		//Carrega informações dos indicies fisicos
		carregaSysIndicesFisicos();
		//Carrega informações dos itens dos indices configurados
		carregaSysIndicesItemsConfigurados();
		//Carrega informações dos itens dos indices fisicos
		carregaSysIndicesItemsFisicos();
		//Carrega informações das permissões fisicas dos campos
		carregaPermissoesFisicas();
	}
	
	/**
	 * Metodo responsavel por retornar os comandos para correcao da configuracao
	 * @throws CompTabelaException 
	 */
	private StringBuffer getComandosCorrigeConfiguracao() throws CompTabelaException {
		// Both helper scripts assign @CFOPsTabsIndID, so the DECLARE is put in front only when at
		// least one helper produced text. An empty result stays empty so that callers can test its
		// length.
		StringBuffer comandos = new StringBuffer();
		//Chama o método que corrige a configuração de índice primário/clusterizado
		StringBuffer comandosAux = getComandosInsereIndicePrimario();
		if(comandosAux != null) {
			comandos.append(comandosAux);
		}
		//Chama o método que insere os índices criados via CCPIndexado=1 e que não estão configurados
		comandosAux = getComandosInsereIndiceConfiguradoViaCCPIndice();
		if(comandosAux != null) {
			comandos.append(comandosAux);
		}
		
		//Tratamentos para caso existam alterações nos comandos acima
		if(comandos.length() > 0) {
			//Insere a declaração da variável IndID
			comandos.insert(0, "DECLARE @CFOPsTabsIndID INT \n");
		}
		return comandos;
	}
	
	/**
	 * Método responsável por verificar a existência de índice primário e/ou clusterizado e incluí-los automaticamente, se não existirem
	 * @throws CompTabelaException 
	 */
	private StringBuffer getComandosInsereIndicePrimario() throws CompTabelaException {
		// CampoPriId finds the primary key column by name: the table name minus its last character
		// plus "_ID". For example "Empresas" gives "Empresa_ID". A table not named this way gets a
		// null CampoPriId.
		String query = "" +
				"SELECT CFOPsTabela_ID, CFOPsTabela, CTCFOPID, \n" + 
				"    (SELECT CC.CFOPsCampo_ID FROM CFOPsCampos CC WITH(NOLOCK) WHERE CC.CCPCFOPsTabelaID=CFOPsTabela_ID AND LEFT(CFOPsTabela, LEN(CFOPsTabela)-1)+ '_ID'=CC.CFOPsCampo) CampoPriId, \n" + 
				"    (SELECT CTI1.CFOPsTabsInd_ID FROM CFOPsTabsInds CTI1 WITH(NOLOCK) WHERE CTI1.CTICFOPsTabelaID=CFOPsTabela_ID AND CTI1.CTIPrimary=1) IndPrimayId, \n" + 
				"    (SELECT CTI2.CFOPsTabsInd_ID FROM CFOPsTabsInds CTI2 WITH(NOLOCK) WHERE CTI2.CTICFOPsTabelaID=CFOPsTabela_ID AND CTI2.CTIClustered=1) IndClusteredId \n" + 
				"  FROM CFOPsTabelas WITH(NOLOCK) \n";
		//Se for raiz do processo, verifica também a tabela de referência
		if(isRaizProcesso()) {
			//os dois casos devem validar pois o nome do indice PK+Extensao vai mudar entre eles 
			query += "" +
				    "  WHERE CFOPsTabela_ID IN(" + tabelaIdProcessoReferencia + ", " + tabelaId + ")";
		} else {
			//Caso normal, verifica apenas a própria tabela
			query += "" +
				    "  WHERE CFOPsTabela_ID=" + tabelaId;
		}
		
		ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query);
		// Null from the read means the query failed, not that nothing was found, so it is raised
		// as an error rather than treated as an empty result.
		if(registros == null) {
			throw new CompTabelaException("Ocorreu erro ao tentar analisar a existência de índice primário e/ou clusterizado!");
		}

		StringBuffer comandos = new StringBuffer();
		//Verifica se não localizou os dados de índice primário e clusterizado
		if(registros.isEmpty()) {
			// An empty buffer means no rows matched. Null is returned only when rows were found
			// but all of them were skipped.
			return comandos;
		}
		
		comandos.append(" \n");
		comandos.append("--Comandos de criação de índice primário e/ou clusterizado! \n");
		
		int i=0;
		for(Map<String, Object> registro : registros) {			
			// This local shadows the field of the same name. The row may belong to the reference
			// process table rather than this table.
			Integer tabelaId = (Integer)registro.get("CFOPsTabela_ID");
			//Tabelas do processo diferentes da tabela de referência são extendidas
			boolean isExtendida = isTabelaProcesso() && tabelaId != tabelaIdProcessoReferencia;
			String nomeTabela = (String)registro.get("CFOPsTabela");
			Integer cfopId = (Integer)registro.get("CTCFOPID");
			Integer campoId = (Integer)registro.get("CampoPriId");
			Integer indPrimaryId = (Integer)registro.get("IndPrimayId");
			Integer indClusteredId = (Integer)registro.get("IndClusteredId");
			// For example "Empresas" gives "PK_Empresas_ID". An extended table puts getExtensao()
			// between the table name and "ID", so the PK name differs between the reference table
			// and the root table.
			String nomeIndice = "PK_" + nomeTabela + "_ID";
			if(isExtendida) {
				nomeIndice = "PK_" + nomeTabela + getExtensao() + "ID";
			}
			// This text only labels the generated SQL comment. For example "Processos(12)@(3)-X"
			// for an extended table with CFOP 3.
			String nomeExt = nomeTabela + "(" + tabelaId + ")";
			//Verifica se já existe indice PK
			if(indPrimaryId != null && indPrimaryId != 0) {
				//já tem PK configurado, então não faz nada
				continue;
			}
			//Identifica o CFOP da tabela, se houver
			if(cfopId != null && cfopId != 0) {
				nomeExt += "@(" + cfopId + ")";
			}
			if(isExtendida) {
				nomeExt += "-X";
			}
			//Define se o indice será global (extendidas sempre serão locais)
			byte global = 1;
			// Extended tables and tables attached to a process always get a local PK. All others
			// get a global one.
			if(isExtendida || isAnexaProcesso()) {
				global = 0;
			}
			//Define se será clusterizado (a tabela é clusterizada se não houver outro IndID já clusterizado)
			byte clustered = 1;
			// Only one index per table may be marked clustered, so the new PK is clustered only
			// when no clustered index is configured yet.
			if(indClusteredId != null && indClusteredId != 0) {
				clustered = 0;
			}
			//Adiciona uma linha em branco entre cada bloco de linhas (menos na primeira)
			if(i>0) {
				comandos.append("\n");
			}
			//Constroi o comentario para identificar os comandos
			comandos.append("--Criando o índice \"" + nomeIndice + "\" na tabela " + nomeExt + " \n");
			//Insere o indice PK, filho da tabela
			comandos.append("INSERT INTO CFOPsTabsInds(CTICFOPsTabelaID, CFOPsTabsInd,         CTIGlobal,      CTISysObjectID, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup) \n");
			comandos.append("  SELECT                  " + tabelaId + ", '" + nomeIndice + "', " + global + ", NULL,           1,          1,         " + clustered + ",            'PRIMARY' \n");
			//Salva o id do indice criado na variavel
			comandos.append("SET @CFOPsTabsIndID=SCOPE_IDENTITY() \n");
			//Insere o item do indice PK, correspondente ao ID da tabela
			if(!isExtendida) {
				comandos.append("INSERT INTO CFOPsTabsIndsItems(CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) \n");
				comandos.append("  SELECT                       @CFOPsTabsIndID,    1,     " + campoId + ",    'A' \n");
			} else {
				//Para tabelas extendidas é inserido um item "fantasma" (sem CTIICFOPsCampoID associado)
				comandos.append("INSERT INTO CFOPsTabsIndsItems(CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) \n");
				// Extended tables have no own "_ID" field, so the item is stored with a null field
				// id.
				comandos.append("  SELECT                       @CFOPsTabsIndID,    1,     NULL,             'A' \n");
			}
			
			i++;
		}
		
		// Every row already had a primary index, so null is returned. The header lines appended
		// above are discarded, and callers must treat null like an empty buffer.
		if(i == 0) {
			return null;
		}
		return comandos;
	}
	
	/**
	 * Método responsável por incluir índices configurados via CCPIndexado=1 
	 * @throws CompTabelaException 
	 */
	private StringBuffer getComandosInsereIndiceConfiguradoViaCCPIndice() throws CompTabelaException {
		// For example "45" for a plain table, or "45, 7" at the process root, where 7 is the
		// reference table id.
		String parametros = tabelaId + "";
		//Na raiz do processo vai pegar os indices configurados na tabela de referencia tambem
		if(isRaizProcesso()) {
			parametros += ", " + tabelaIdProcessoReferencia;
		}
		// The index name is the table name, "_" and the field name, for example "Empresas_Codigo".
		// The filter skips the "<table minus last char>_ID" key field and any field already
		// covered by a single-item index on its table. For "Processos" tables with a CFOP, global
		// fields are taken only from the reference table and local fields only from the other
		// tables.
		String query = "" +
				"SELECT CFOPsTabela_ID, CFOPsTabela, CTCFOPID, CFOPsTabela + '_' + CFOPsCampo CFOPsTabsInd, CFOPsCampo_ID, CFOPsCampo, CCPGlobal \n" + 
				"  FROM CFOPsCampos \n" + 
				"    INNER JOIN CFOPsTabelas ON CCPCFOPsTabelaID=CFOPsTabela_ID \n" + 
				"  WHERE CCPIndexado=1 \n" + 
				"    AND CFOPsTabela_ID IN(" + parametros + ") \n" +
				"    AND ((CTCFOPID IS NULL) OR \n" +
				"         (CTCFOPID IS NOT NULL AND CFOPsTabela<>'Processos') OR \n" +
				"         (CTCFOPID IS NOT NULL AND CFOPsTabela='Processos' AND CCPGlobal=1 AND CFOPsTabela_ID=" + tabelaIdProcessoReferencia + ") OR \n" + 
				"         (CTCFOPID IS NOT NULL AND CFOPsTabela='Processos' AND CCPGlobal=0 AND CFOPsTabela_ID<>" + tabelaIdProcessoReferencia + ")) \n" + 
				"    AND CFOPsCampo <> LEFT(CFOPsTabela, LEN(CFOPsTabela)-1)+ '_ID' \n" + 
				"    AND (SELECT COUNT(*) \n" + 
				"           FROM CFOPSTabsInds \n" + 
				"             INNER JOIN CFOPsTabsIndsItems ON CFOPsTabsInd_ID=CTIICFOPsTabsIndID \n" + 
				"           WHERE CTICFOPsTabelaID=CCPCFOPsTabelaID AND CTIICFOPsCampoID=CFOPsCampo_ID \n" +
				"             AND (SELECT COUNT(*) FROM CFOPsTabsIndsItems WHERE CFOPsTabsInd_ID=CTIICFOPsTabsIndID) = 1) = 0";
		
		ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query);
		if(registros == null) {
			throw new CompTabelaException("Ocorreu erro ao tentar analisar os índices criados via CCPIndexado!");
		}

		StringBuffer comandos = new StringBuffer();
		//Verifica se não localizou campos indexados sem índice configurado
		if(registros.isEmpty()) {
			return comandos;
		}
		
		comandos.append(" \n");
		comandos.append("--Comandos de criação de índices configurados via CCPInexado \n");
		
		int i=0;
		for(Map<String, Object> registro : registros) {			
			Integer tabelaId = (Integer)registro.get("CFOPsTabela_ID");
			String nomeTabela = (String)registro.get("CFOPsTabela");
			Integer cfopId = (Integer)registro.get("CTCFOPID");
			String nomeIndice = (String)registro.get("CFOPsTabsInd");
			Integer campoId = (Integer)registro.get("CFOPsCampo_ID");
			String nomeCampo = (String)registro.get("CFOPsCampo");
			Boolean isGlobal = (Boolean)registro.get("CCPGlobal");
			String nomeExt = nomeCampo + "(" + campoId + ")" + "@" + nomeTabela + "(" + tabelaId + ")";
			//Identifica o CFOP da tabela, se houver
			if(cfopId != null && cfopId != 0) {
				nomeExt += "@(" + cfopId + ")";
			}
			//Define se o indice será global, conforme o CCPGlobal do campo
			byte global = 0;
			if(isGlobal) {
				global = 1;
			}
			//Adiciona uma linha em branco entre cada bloco de linhas (menos na primeira)
			if(i>0) {
				comandos.append(" \n");
			}
			//Constroi o comentario para identificar os comandos
			comandos.append("--Criando o índice \"" + nomeIndice + "\" em " + nomeExt + " \n");
			//Gera o trecho do IF para validar se o índice foi criado em outra rotina antes da compilação
			comandos.append("IF NOT EXISTS(SELECT * FROM CFOPsTabsInds WHERE CTICFOPsTabelaID=" + tabelaId + " AND CFOPsTabsInd='" + nomeIndice + "') \n");
			comandos.append("  BEGIN \n");
			//Insere o dados do indice, filho da tabela
			comandos.append("  INSERT INTO CFOPsTabsInds(CTICFOPsTabelaID, CFOPsTabsInd,         CTIGlobal,      CTISysObjectID, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup) \n");
			comandos.append("    SELECT                  " + tabelaId + ", '" + nomeIndice + "', " + global + ", NULL,           0,          0,         0,            'PRIMARY' \n");
			//Salva o id do indice criado na variavel
			comandos.append("  SET @CFOPsTabsIndID=SCOPE_IDENTITY() \n");
			//Insere o item do indice, correspondente ao campo configurado
			comandos.append("  INSERT INTO CFOPsTabsIndsItems(CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) \n");
			comandos.append("    SELECT                       @CFOPsTabsIndID,    1,     " + campoId + ",    'A' \n");
			comandos.append("  END \n");
			i++;
		}
		
		if(i == 0) {
			return null;
		}
		
		return comandos;
	}

	/**
	 * Carrega as informações dos campos configurados
	 */
	private void carregaInfoCamposConfigurados() {
		// Loading is lazy: it runs once until limpaDadosCompilacao sets both maps back to null. If
		// the read fails below, both maps stay empty but non-null, so the load is not retried.
		if(sysCampoConfiguradoByCode != null && sysCampoConfiguradoByName != null) {
			return;
		}
		
		//Registra o tempo inicial para calcular o tempo total de carga da tabela
		long initTime = System.currentTimeMillis();

		// The bracketed number is elapsed milliseconds. It is 0 at the start and the total at the
		// end.
		String mensagem = "[0] - Iniciando carga das informações dos campos configurados! \n";
		sendMensagem(mensagem);
		
		sysCampoConfiguradoByCode = new TreeMap<Integer, SysCampo>();
		sysCampoConfiguradoByName = new TreeMap<String, SysCampo>();
		String query = "" +
			"SELECT CFOPsCampo_ID, CFOPsCampo, CCPCFOPsTabelaID, CCPSysTypeID, CCPSysLength, CCPSysPrec, CCPSysScale, Ordem, \n" + 
			"       CCPLeitoresID, (SELECT Usuario FROM Usuarios WHERE Usuario_ID=CCPLeitoresID) CCPLeitores, \n" + 
			"       CCPEditoresID, (SELECT Usuario FROM Usuarios WHERE Usuario_ID=CCPEditoresID) CCPEditores, \n" + 
			"       CCPGlobal, CCPReferencia, CCPSysName \n" + 
			"  FROM CFOPsCampos WITH(NOLOCK) \n" +
			"  WHERE CCPCFOPsTabelaID=" + tabelaIdProcessoReferencia + " OR CCPCFOPsTabelaID=" + tabelaId;
		ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query);
		if(registros == null) {
			return;
		}
		
		for(Map<String, Object> registro:registros) {
			SysCampo sysCampo = new SysCampo();
			//Carrega as informações do campo configurados 
			sysCampo.campoId = Nulls.isNull((Integer)registro.get("CFOPsCampo_ID"), Integer.valueOf(0));
			sysCampo.nomeCampo = (String)registro.get("CFOPsCampo");
			sysCampo.tabelaId = (Integer)registro.get("CCPCFOPsTabelaID");
			sysCampo.tipoId = (Integer)registro.get("CCPSysTypeID");
			sysCampo.length = Nulls.isNull((Short)registro.get("CCPSysLength"), (short)0);
			sysCampo.prec = (Short)registro.get("CCPSysPrec");
			sysCampo.scale = (Short)registro.get("CCPSysScale");
			sysCampo.leitoresId = (Integer)registro.get("CCPLeitoresID");
			sysCampo.leitores = (String)registro.get("CCPLeitores");
			sysCampo.editoresId = (Integer)registro.get("CCPEditoresID");
			sysCampo.editores = (String)registro.get("CCPEditores");
			sysCampo.ordem = Nulls.isNull((Integer)registro.get("Ordem"), Integer.valueOf(0));
			// A null CCPGlobal counts as global.
			sysCampo.isGlobal = Nulls.isNull((Boolean)registro.get("CCPGlobal"), true);
			sysCampo.setReferencia((String)registro.get("CCPReferencia"));
			sysCampo.sysName = (String)registro.get("CCPSysName");
			
			//Adiciona o campo no campoById
			sysCampoConfiguradoByCode.put(sysCampo.campoId, sysCampo);
			
			//Atualiza as informações sobre os tipos de campos
			if(sysCampo.isGlobal) {
				hasGlobais = true;
			} else {
				hasLocais = true;
			}
			
			//Guarda no mapa por nome, desprezando a tabela de referência do processo e os campos sem nome
			if(sysCampo.tabelaId == tabelaIdProcessoReferencia) continue;
			if(sysCampo.nomeCampo == null || sysCampo.nomeCampo.isEmpty()) continue;

			// Keys are lowercased, so name lookups must lowercase too. Names that differ only in
			// case keep the last one read.
			String nomeCampo = sysCampo.nomeCampo.toLowerCase();
			sysCampoConfiguradoByName.put(nomeCampo, sysCampo);
		}
		
		//Calcula o tempo total de execução da carga
		long totalTime = System.currentTimeMillis() - initTime;
		
		mensagem = "[" + totalTime + "] - Terminando carga das informações dos campos configurados! \n";
		sendMensagem(mensagem);
	}

	/**
	 * Carrega as informações dos campos físicos
	 */
	private void carregaInfoCamposFisicos() {
		if(sysCampoFisicoByNameByObjectId != null) {
			return;
		}
		
		//Registra o tempo inicial para calcular o tempo total de carga da tabela
		long initTime = System.currentTimeMillis();

		String mensagem = "[0] - Iniciando carga das informações dos campos físicos! \n";
		sendMensagem(mensagem);

		sysCampoFisicoByNameByObjectId = new TreeMap<Integer, TreeMap<String,SysCampo>>();

		//Busca todos os campos físicos dos objetos da tabela
		String parametros = Conversion.toLista(new Integer[]{this.objectId, this.objectIdExt, this.objectIdClc});
		// When there are no ids the map stays empty but non-null, so later calls skip the load.
		if(parametros.isEmpty()) return;
		String query = "" +
				"SELECT s.id objectId, s.name, s.xtype, s.length, s.xprec, s.xscale, \n" + 
				"       OBJECT_NAME(rkeyid) + '(' + x.name + ')' referencia, \n" + 
				"       OBJECT_NAME(constid) fkName \n" + 
				"  FROM syscolumns s WITH(NOLOCK) \n" + 
				"    LEFT JOIN sysforeignkeys ON fkeyid=s.id AND fkey=s.colId \n" + 
				"    LEFT JOIN syscolumns x ON x.id=rkeyid AND x.colid=rkey \n" + 
				"  WHERE s.id IN(" + parametros + ") ";
		ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query);
		if(registros == null) return;

		for(Map<String, Object> registro:registros) {
			SysCampo sysCampo = new SysCampo();
			Integer objectId = (Integer)registro.get("objectId");
			sysCampo.nomeCampo = (String)registro.get("name");
			sysCampo.sysName = (String)registro.get("name");
			// xtype is read as a Short and widened to the Integer type id.
			sysCampo.tipoId = new Integer(((Short)registro.get("xtype")).shortValue());
			sysCampo.length = (Short)registro.get("length");
			sysCampo.prec = (Short)registro.get("xprec");
			sysCampo.scale = (Short)registro.get("xscale");
			sysCampo.referencia = (String)registro.get("referencia");
			sysCampo.fkName = (String)registro.get("fkName");
			//Mapeia o campo como global ou local
			if(objectId == this.objectId || (objectId != null && objectId.equals(this.objectId))) {
				sysCampo.isGlobal = true;
			}

			//Adiciona no mapa das tabelas (objectId)
			TreeMap<String, SysCampo> sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectId);
			if(sysCampoFisicoByName == null) {
				sysCampoFisicoByName = new TreeMap<String, SysCampo>();
				sysCampoFisicoByNameByObjectId.put(objectId, sysCampoFisicoByName);
			}

			//Guarda no mapa pelo nome do campo
			if(sysCampo.nomeCampo != null && !sysCampo.nomeCampo.isEmpty()) {
				sysCampoFisicoByName.put(sysCampo.nomeCampo.toLowerCase(), sysCampo);
			}
			
			//Atualiza as informações sobre os tipos de campos
			if(sysCampo.isGlobal) {
				hasGlobais = true;
			} else {
				hasLocais = true;
			}
		}

		//Calcula o tempo total de execução da carga
		long totalTime = System.currentTimeMillis() - initTime;
		
		mensagem = "[" + totalTime + "] - Terminando carga das informações dos campos físicos! \n";
		sendMensagem(mensagem);
	}
	
	/**
	 * Obtém todas as informações dos usuários
	 */
	private void carregaInfoUsuarios() {
		// Users are not cleared by limpaDadosCompilacao, so this load happens at most once per
		// instance unless the field is reset elsewhere.
		if(usuarioByUsuarioId != null) {
			return;
		}

		//Registra o tempo inicial para calcular o tempo total de carga da tabela
		long initTime = System.currentTimeMillis();

		String mensagem = "[0] - Iniciando carga das informações dos usuários! \n";
		sendMensagem(mensagem);

		usuarioByUsuarioId = Permissao.getUsuariosAll();

		//Calcula o tempo total de execução da carga
		long totalTime = System.currentTimeMillis() - initTime;

		mensagem = "[" + totalTime + "] - Terminando carga das informações dos usuarios! \n";
		sendMensagem(mensagem);
	}
}
