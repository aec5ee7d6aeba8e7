package com.quadelor.comp;

import com.quadelor.Debug;
import com.quadelor.LogEventListener;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysExecucao;
import com.quadelor.sys.tabela.SysTabelaFormatadaProcesso;

import java.util.ArrayList;
import java.util.Map;

public class CompTabela {

	/*
	 * Processo usado para identificar os indices que devem existir en todas las
	 * tablas
	 */
	public static final int tabelaIdProcessoReferencia = SysTabelaFormatadaProcesso.getSysTabelaProcessoId();
	// Campos da tabela
	/** Classe de conexao */
	private SysConexao sysConexao;
	/** Id da tabela */
	private int tabelaId = 0;
	/** Valor CFOPId da tabela */
	private Integer cfopId;
	/** Nome da tabela */
	private String nomeTabela;
	// Codigo compilação
	/** Script de compilação */
	private StringBuffer codigoCompTabela;
	/**
	 * Script de correção das configurações
	 */
	private StringBuffer codigoCorrecaoConfiguracao;
	/** Indica que deseja info por tela */
	boolean debug = false;
	/** LogEventListener */
	private LogEventListener logEventListener = null;
	
	/**
	 * Retorna os comandos que alimentam a tabela CFOPsTabsInds com os índices
	 * físicos existentes para a tabela (0 = todas)
	 */
	private static String getComandosInsereRegistrosCFOPsTabsInds(int tabelaId) {
		// Three inserts run in order. The first handles tables with no CFOPID (null or 0) and
		// marks them GLOBAL=1. The second copies the indexes of 'Processos' under
		// tabelaIdProcessoReferencia. The third handles per-CFOP tables and marks them GLOBAL=0. A
		// per-CFOP physical name is CFOPsTabela plus the CFOPID padded to five characters, so
		// 'Pedidos' with CTCFOPID 12 becomes 'Pedidos00012'. Only indid 1 to 254 is read, and rows
		// with status bit 64 are skipped. Status bits 2048, 2 and 16 set the primary, unique and
		// clustered flags. A tabelaId of 0 matches every table.
		String comandosInsereRegistrosCFOPsTabsInds = "--Alimenta a Tabela CFOPsTabsInds com os índices físicos existentes para a tabela \n"
						+ "INSERT INTO CFOPsTabsInds(CTICFOPsTabelaID, CTIIndId, CFOPsTabsInd, CTISysName, CTIGlobal, CTISysObjectID, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup) \n"
						+ "  SELECT CFOPsTabela_ID, SYSINDEXES.indid, CONVERT(VARCHAR(256),name), CONVERT(VARCHAR(256),name), 1 GLOBAL, ID, \n"
						+ "         CASE WHEN (Status & 2048)<>0 THEN 1 ELSE 0 END [PRIMARY], \n"
						+ "         CASE WHEN (Status & 2)<>0 THEN 1 ELSE 0 END [UNIQUE], \n"
						+ "         CASE WHEN (Status & 16)<>0 THEN 1 ELSE 0 END [CLUSTERED], \n"
						+ "         (SELECT groupname FROM SYSFILEGROUPS WHERE groupid=SYSINDEXES.groupid) filegroup \n"
						+ "    FROM SYSINDEXES \n"
						+ "      INNER JOIN CFOPsTabelas ON OBJECT_NAME(ID) = CFOPsTabela \n"
						+ "    WHERE SYSINDEXES.indid > 0 and SYSINDEXES.indid < 255 and (status & 64)=0 \n"
						+ "      AND (CFOPsTabela_ID=" + tabelaId + " OR " + tabelaId + "=0) \n"
						+ "      AND ISNULL(CTCFOPID,0)=0 \n"
						+ "    ORDER BY CFOPsTabela_ID, SYSINDEXES.indid \n"
						+ "INSERT INTO CFOPsTabsInds(CTICFOPsTabelaID, CTIIndId, CFOPsTabsInd, CTISysName, CTIGlobal, CTISysObjectID, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup) \n"
						+ "  SELECT DISTINCT " + tabelaIdProcessoReferencia + " CFOPsTabela_ID, SYSINDEXES.indid, CONVERT(VARCHAR(256),name), CONVERT(VARCHAR(256),name), 1 GLOBAL, ID, \n"
						+ "         CASE WHEN (Status & 2048)<>0 THEN 1 ELSE 0 END [PRIMARY], \n"
						+ "         CASE WHEN (Status & 2)<>0 THEN 1 ELSE 0 END [UNIQUE], \n"
						+ "         CASE WHEN (Status & 16)<>0 THEN 1 ELSE 0 END [CLUSTERED], \n"
						+ "         (SELECT groupname FROM SYSFILEGROUPS WHERE groupid=SYSINDEXES.groupid) filegroup \n"
						+ "    FROM SYSINDEXES \n"
						+ "      INNER JOIN CFOPsTabelas ON OBJECT_NAME(ID)=CFOPsTabela AND CFOPsTabela='Processos' \n"
						+ "    WHERE SYSINDEXES.indid > 0 and SYSINDEXES.indid < 255 and (status & 64)=0 \n"
						+ "      AND (CFOPsTabela_ID=" + tabelaId + " OR " + tabelaId + "=0) \n"
						+ "    ORDER BY CFOPsTabela_ID, SYSINDEXES.indid \n"
						+ "INSERT INTO CFOPsTabsInds(CTICFOPsTabelaID, CTIIndId, CFOPsTabsInd, CTISysName, CTIGlobal, CTISysObjectID, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup) \n"
						+ "  SELECT CFOPsTabela_ID, SYSINDEXES.indid, CONVERT(VARCHAR(256),name), CONVERT(VARCHAR(256),name), 0 GLOBAL, ID, \n"
						+ "         CASE WHEN (Status & 2048)<>0 THEN 1 ELSE 0 END [PRIMARY], \n"
						+ "         CASE WHEN (Status & 2)<>0 THEN 1 ELSE 0 END [UNIQUE], \n"
						+ "         CASE WHEN (Status & 16)<>0 THEN 1 ELSE 0 END [CLUSTERED], \n"
						+ "         (SELECT groupname FROM SYSFILEGROUPS WHERE groupid=SYSINDEXES.groupid) filegroup \n"
						+ "    FROM SYSINDEXES \n"
						+ "      INNER JOIN CFOPsTabelas ON OBJECT_NAME(ID) = CFOPsTabela + RIGHT('00000'+CONVERT(VARCHAR, CTCFOPID),5) \n"
						+ "    WHERE SYSINDEXES.indid > 0 and SYSINDEXES.indid < 255 and (status & 64)=0 \n"
						+ "      AND (CFOPsTabela_ID=" + tabelaId + " OR " + tabelaId + "=0) \n"
						+ "      --AND (CFOPsTabela<>'Processos' OR (Status & 2048)=0) \n"
						+ "      AND CTCFOPID <> 0 \n"
						+ "    ORDER BY CFOPsTabela_ID, SYSINDEXES.indid";
		return comandosInsereRegistrosCFOPsTabsInds;
	}
	
	/*
	 * Acrecenta as colunas includes do índice.
	 * Atributos:
	 * sysConexao-> classe de conexão com o banco de dados
	 * tabelaId -> id da tabela para compilar os índices
	 */
	public static String getComandosInsereIncludesCFOPsTabsInds(SysConexao sysConexao, int tabelaId) {

		StringBuffer comando = new StringBuffer();
		comando.append("DECLARE @IncludedColumn VARCHAR(512) \n");

		// The first branch matches index names on the 'Processos' table, and the second matches
		// the table's own physical name. UNION ALL can return the same CFOPsTabsInd_ID twice. That
		// only repeats an identical block, since each block resets its variable.
		String query = "SELECT DISTINCT CFOPsTabsInd_ID \n"
						+"  FROM CFOPsTabelas INNER JOIN CFOPsTabsInds ON CFOPsTabela_ID=CTICFOPsTabelaID\n"
						+"    INNER JOIN sys.indexes I ON OBJECT_NAME(I.object_id)='Processos' AND I.name=CTISysName\n"
						+"    INNER JOIN sys.index_columns IC ON I.object_id=IC.object_id AND i.index_id = ic.index_id\n"
						+"  WHERE IC.is_included_column=1\n"
						+"    AND (CFOPsTabela_ID="+tabelaId+" OR "+tabelaId+"=0)\n"
						+"  UNION ALL\n"
						+"SELECT DISTINCT CFOPsTabsInd_ID \n"
						+"  FROM CFOPsTabelas INNER JOIN CFOPsTabsInds ON CFOPsTabela_ID=CTICFOPsTabelaID\n"
						+"    INNER JOIN sys.indexes I ON OBJECT_NAME(I.object_id)=CASE WHEN CTCFOPID IS NOT NULL THEN CFOPsTabela+RIGHT('00000'+CONVERT(VARCHAR, CTCFOPID),5) ELSE CFOPsTabela END AND I.name=CTISysName\n"
						+"    INNER JOIN sys.index_columns IC ON I.object_id=IC.object_id AND i.index_id = ic.index_id\n"
						+"  WHERE IC.is_included_column=1\n"
						+"    AND (CFOPsTabela_ID="+tabelaId+" OR "+tabelaId+"=0)\n";
		ArrayList<Map<String,Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, null);
		// Returns null when the query fails, so callers must check for it. With no index having
		// included columns, only the DECLARE line is returned.
		if (registros == null) {
			Debug.debug(new Throwable(), "Não foi possível obter as colunas includes dos indices");
			return null;
		}

		/* a coluna CTIInclude pode nao existir ainda */
		String nomeCampoInclude = "CTInclude";
		// The UPDATE writes to CTIInclude when that column exists, and to CTInclude otherwise.
		if (sysConexao.campoExiste("CFOPsTabsInds", "CTIInclude"))
			nomeCampoInclude = "CTIInclude";

		for (Map<String,Object> registro : registros) {
			Integer tabsIndID = (Integer) registro.get("CFOPsTabsInd_ID");

			// Resetting to NULL is required because the concatenation below starts with
			// ISNULL(@IncludedColumn+', ',''). Without it, the previous index's columns would
			// carry into this one. Included columns A and B give 'A, B'. An index with no included
			// column keeps NULL, and NULL is written.
			comando.append("SET @IncludedColumn=NULL \n");

			/* Obter as colunas Include. */
			comando.append("SELECT @IncludedColumn=ISNULL(@IncludedColumn+', ', '') + CO.name \n");
			comando.append("  FROM CFOPsTabelas INNER JOIN CFOPsTabsInds ON CFOPsTabela_ID=CTICFOPsTabelaID \n");
			comando.append("    INNER JOIN sys.indexes I ON CTISysObjectID=I.object_id AND I.name=CTISysName \n");
			comando.append("    INNER JOIN sys.index_columns IC ON I.object_id=IC.object_id AND i.index_id = ic.index_id \n");
			comando.append("    INNER JOIN sys.columns CO ON IC.object_id=CO.object_id AND ic.column_id = co.column_id \n");
			comando.append("  WHERE IC.is_included_column=1 \n");
			comando.append("    AND CFOPsTabsInd_ID="+tabsIndID+" \n");
			/* finaliza a obtencao das colunas includes */

			/* Atualiza a coluna Includes */
			comando.append("UPDATE CFOPsTabsInds SET " + nomeCampoInclude + "=@IncludedColumn WHERE CFOPsTabsInd_ID="+tabsIndID+" \n");
			comando.append(" \n");

		}
		return comando.toString();
	}
	
	/**
	 * Retorna os comandos que alimentam a tabela CFOPsTabsIndsItems com as
	 * colunas dos índices da tabela (0 = todas)
	 */
	private static String getComandosInsereRegistrosCFOPsTabsIndsItems(int tabelaId) {
		// The first insert covers 'Processos' through its CFOPsTabelas name. The second covers
		// every other object through CTICFOPsTabelaID. A key column absent from CFOPsCampos gets a
		// NULL field id from the scalar subquery. Descending keys are stored as 'D' and ascending
		// ones as 'A'.
		String comandosInsereRegistrosCFOPsTabsIndsItems = "INSERT INTO CFOPsTabsIndsItems(CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) \n"
						+ "  SELECT DISTINCT CFOPsTabsInd_ID, KEYNO, \n"
						+ "         --COL_NAME(SYSINDEXKEYS.ID, SYSINDEXKEYS.COLID), \n"
						+ "         (SELECT CFOPsCampo_ID FROM CFOPsCampos WHERE CCPCFOPsTabelaID=CTICFOPsTabelaID AND CFOPsCampo=COL_NAME(SYSINDEXKEYS.ID, SYSINDEXKEYS.COLID)), \n"
						+ "         CASE WHEN indexkey_property(SYSINDEXKEYS.ID, SYSINDEXKEYS.INDID, KEYNO, 'isdescending')=0 THEN 'A' ELSE 'D' END [Ordenação] \n"
						+ "    FROM CFOPsTabsInds \n"
						+ "      INNER JOIN SYSINDEXKEYS ON CTISysObjectID=SYSINDEXKEYS.ID AND CTIIndid=SYSINDEXKEYS.INDID AND OBJECT_NAME(SYSINDEXKEYS.ID)='Processos' \n"
						+ "      INNER JOIN CFOPsTabelas ON OBJECT_NAME(SYSINDEXKEYS.ID)=CFOPsTabela \n"
						+ "    WHERE (CFOPsTabela_ID=" + tabelaId + " OR " + tabelaId + "=0) \n"
						+ "      AND KEYNO>0 \n"
						+ "    --ORDER BY SYSINDEXKEYS.ID, SYSINDEXKEYS.INDID, KEYNO \n"
						+ "INSERT INTO CFOPsTabsIndsItems(CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) \n"
						+ "  SELECT CFOPsTabsInd_ID, KEYNO, \n"
						+ "         --COL_NAME(SYSINDEXKEYS.ID, SYSINDEXKEYS.COLID), \n"
						+ "         (SELECT CFOPsCampo_ID FROM CFOPsCampos WHERE CCPCFOPsTabelaID=CTICFOPsTabelaID AND CFOPsCampo=COL_NAME(SYSINDEXKEYS.ID, SYSINDEXKEYS.COLID)), \n"
						+ "         CASE WHEN indexkey_property(SYSINDEXKEYS.ID, SYSINDEXKEYS.INDID, KEYNO, 'isdescending')=0 THEN 'A' ELSE 'D' END [Ordenação] \n"
						+ "    FROM CFOPsTabsInds \n"
						+ "      INNER JOIN SYSINDEXKEYS ON CTISysObjectID=SYSINDEXKEYS.ID AND CTIIndid=SYSINDEXKEYS.INDID AND OBJECT_NAME(SYSINDEXKEYS.ID)<>'Processos' \n"
						+ "    WHERE (CTICFOPsTabelaID=" + tabelaId + " OR " + tabelaId + "=0) \n"
						+ "      AND KEYNO>0 \n"
						+ "    ORDER BY SYSINDEXKEYS.ID, SYSINDEXKEYS.INDID, KEYNO ";
		return comandosInsereRegistrosCFOPsTabsIndsItems;
	}
	
	/**
	 * Atualiza os campos sys (nome, objeto e coluna) da tabela CFOPsCampos
	 * @param  tabelaId - Código da tabela se for 0 atualiza tudo
	 */
	public static void atualizaCamposSys(SysConexao sysConexao, int tabelaId, LogEventListener logEventListener) {

		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando atualização dos campos sys!";
		sendMensagem(logEventListener, mensagem);

		/* atualiza campos sys name */
		String comandosAtualizaCamposSys = "DECLARE @CFOPsTabelaID INT \n"+
						"SET @CFOPsTabelaID="+tabelaId+" \n"+
						"ALTER TABLE CFOPsCampos DISABLE TRIGGER ALL \n"+
						"UPDATE CFOPsCampos SET CCPSysName = SC.name, CCPSysObjectID = SO.id, CCPSysColID = sc.colid \n"+
						"  FROM sysobjects SO inner join syscolumns SC ON SO.id = SC.id \n"+
						"    INNER JOIN CFOPsTabelas WITH(NOLOCK) ON SO.name = CASE WHEN CTCFOPID IS NULL THEN CFOPsTabela \n"+
						"                                                           WHEN CTCFOPID=3 AND CFOPsTabela='Processos' THEN 'Processos' \n"+
						"                                                      ELSE CFOPsTabela + RIGHT('00000' + CONVERT(VARCHAR, CTCFOPID), 5) END \n"+
						"    INNER JOIN CFOPsCampos WITH(NOLOCK) ON CFOPsTabela_ID = CCPCFOPsTabelaID AND SC.name = CFOPsCampo \n"+
						"  WHERE (ISNULL(CCPSysName,'') <> ISNULL(SC.name,'') OR CCPSysObjectID <> SO.id OR CCPSysColID <> sc.colid) \n"+
						"    AND (CCPCFOPsTabelaID=@CFOPsTabelaID OR @CFOPsTabelaID=0) \n"+
						"ALTER TABLE CFOPsCampos ENABLE TRIGGER ALL";
		sysConexao.executaSQL(comandosAtualizaCamposSys);
		long totalTime = System.currentTimeMillis() - initTime;
		mensagem = "[" + totalTime + "] - Terminando atualização dos campos sys!";
		sendMensagem(logEventListener, mensagem);
	}
	
	/**
	 * Construtor
	 * @param tabelaId
	 */
	public CompTabela(int tabelaId) {
		this(tabelaId, false, null);
	}
	
	/**
	 * Construtor
	 * @param tabelaId
	 */
	public CompTabela(int tabelaId, LogEventListener logEventListener) {
		this(tabelaId, false, logEventListener);
	}

	/*
	 * Construtor
	 */
	public CompTabela(int tabelaId, boolean debug) {
		this(tabelaId, debug, null);
	}
	
	/*
	 * Construtor
	 */
	public CompTabela(int tabelaId, boolean debug, LogEventListener logEventListener) {
		// This uses the connection returned by SysConexao.getSysConexao().
		this(SysConexao.getSysConexao(), tabelaId, debug, logEventListener);
	}
	
	/*
	 * Construtor
	 */
	public CompTabela(SysConexao sysConexao, int tabelaId, boolean debug, LogEventListener logEventListener) {
		this.sysConexao = sysConexao;
		this.logEventListener = logEventListener;
		this.debug = debug;
		setTabelaId(tabelaId);
	}
	
	/**
	 * Changing the id reloads the table data and clears the previous compilation buffers. The CFOP
	 * id appears in the banner only when it is neither null nor 0.
	 */
	public void setTabelaId(int tabelaId) {
		this.tabelaId = tabelaId;
		carregaInfoTabela();
		// Output tela
		String label = " " + nomeTabela;
		if (cfopId != null && cfopId != 0)
			label += "(" + cfopId + ") ";
		String mensagem = "\r\n"+
						" **************************************** \r\n"+
						" *** " + label + " \r\n"+
						" **************************************** \r\n ";
		sendMensagem(mensagem);
		limpaDadosCompilacao();
	}
	
	/**
	 * Compila Correções Configurações na tabela .
	 * @return true se foram geradas correções
	 */
	public boolean compilaCorrecaoConfiguracao(boolean incluiDeclaracoes) {
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando compilação do Script de correção de configuração! \n";
		sendMensagem(mensagem);
		boolean hasCorrecoes = false;
		try {
			this.geraComandosCorrigeConfiguracao(incluiDeclaracoes);
			if (codigoCorrecaoConfiguracao != null && codigoCorrecaoConfiguracao.length() > 0) {
				String prefixo = "CompTabelaCorrecoes_" + getNomeExtendido();
				SysExecucao.getExecucao()
						.saveLog(prefixo, "sql", codigoCorrecaoConfiguracao);
				hasCorrecoes = true;
			}
		} catch (CompTabelaException compTabelaException) {
			sendMensagem("***************** ERRO *********************\n");
			sendMensagem(compTabelaException.toString() + "\n");
			sendMensagem("********************************************\n");
		} finally {
			long totalTime = System.currentTimeMillis() - initTime;
			mensagem = "[" + totalTime + "] - Terminando compilação do Script de correção de configuração! \n";
			sendMensagem(mensagem);
		}
		return hasCorrecoes;
	}

	/**
	 * Compila Processo na tabela .
	 * @return true se a compilação gerou alterações
	 */
	public boolean compila() {
		// This call sits outside the try, so its exceptions reach the caller and no log is saved
		// for them.
		carregaDadosCompilacao();
		// Inicializa tempo processo
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando compilação da tabela! \n";
		sendMensagem(mensagem);
		boolean success = false;

		boolean hasAlteracoes = false;
		try {
			hasPreCondicoes();
			compilaAux();
			if (codigoCompTabela != null && codigoCompTabela.length() > 0)
				hasAlteracoes = true;
			success = true;
		} catch (CompTabelaException compTabelaException) {
			sendMensagem(compTabelaException.toString());
		} catch (Throwable e) {
			mensagem = "********************************* \n";
			mensagem += e.toString() + " \n";
			mensagem += "********************************* \n";
			sendMensagem(mensagem);
		} finally {
			// The script log is saved even when compilation fails, holding whatever was built up
			// to the error.
			SysExecucao.getExecucao()
							.saveLog("CompTabela_" + getNomeExtendido(), "sql", codigoCompTabela);
			long totalTime = System.currentTimeMillis() - initTime;
			if (success)
				mensagem = "[" + totalTime + "] - Terminando compilação da tabela! \n";
			else
				mensagem = "[" + totalTime + "] - Fracassou a compilação da tabela! \n";
			sendMensagem(mensagem);
		}
		return hasAlteracoes;
	}

}
