package com.quadelor.jbusiness.database.mssql.comp;

import com.quadelor.jbusiness.database.Sql;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.sys.SysTabelaFormatadaProcesso;
import com.quadelor.jbusiness.uteis.Debug;
import com.quadelor.jbusiness.uteis.LogEventListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class CompTabela {

	/**
	 * Evaluated once when the class loads, and used as the fixed table id for 'Processos' index
	 * rows.
	 */
	public static final int tabelaIdProcessoReferencia = SysTabelaFormatadaProcesso.getSysTabelaProcessoId();

	private static String getComandosInsereRegistrosCFOPsTabsInds(int tabelaId) {
		// The three batches load indexes from three sources. The first takes global tables whose
		// CTCFOPID is null or 0. The second takes the 'Processos' indexes and files them under
		// tabelaIdProcessoReferencia. The third takes CFOP tables, named base plus five-digit
		// CFOP, flagged as non-global. A tabelaId of 0 selects every table. Flags come from
		// sysindexes status bits: 2048 primary, 2 unique, 16 clustered.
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
				// Procura os registros na tabela de processos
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
				// Procura os registros das tabelas estendidas por CFOP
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

	/**
	 * Joins CFOPsTabsInds, so it must run after the index rows exist. 'Processos' keys are matched
	 * through CFOPsTabelas by name, and the other objects by CTICFOPsTabelaID. A key column with
	 * no matching CFOPsCampos row gets a null field id. Order is 'A' unless indexkey_property
	 * reports descending.
	 */
	private static String getComandosInsereRegistrosCFOPsTabsIndsItems(int tabelaId) {
		String comandosInsereRegistrosCFOPsTabsIndsItems = 
				  "INSERT INTO CFOPsTabsIndsItems(CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) \n"
				+ "  SELECT DISTINCT CFOPsTabsInd_ID, KEYNO, \n"
				+ "         --COL_NAME(SYSINDEXKEYS.ID, SYSINDEXKEYS.COLID), \n"
				+ "         (SELECT CFOPsCampo_ID FROM CFOPsCampos WHERE CCPCFOPsTabelaID=CTICFOPsTabelaID AND CFOPsCampo=COL_NAME(SYSINDEXKEYS.ID, SYSINDEXKEYS.COLID)), \n"
				+ "         CASE WHEN indexkey_property(SYSINDEXKEYS.ID, SYSINDEXKEYS.INDID, KEYNO, 'isdescending')=0 THEN 'A' ELSE 'D' END [Ordenação] \n"
				+ "    FROM CFOPsTabsInds \n"
				+ "      INNER JOIN SYSINDEXKEYS ON CTISysObjectID=SYSINDEXKEYS.ID AND CTIIndid=SYSINDEXKEYS.INDID AND OBJECT_NAME(SYSINDEXKEYS.ID)='Processos' \n"
				+ "      INNER JOIN CFOPsTabelas ON OBJECT_NAME(SYSINDEXKEYS.ID)=CFOPsTabela \n"
				+ "    WHERE (CFOPsTabela_ID=" + tabelaId + " OR " + tabelaId + "=0) \n"
				+ "    --ORDER BY SYSINDEXKEYS.ID, SYSINDEXKEYS.INDID, KEYNO \n"
				+ "INSERT INTO CFOPsTabsIndsItems(CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) \n"
				+ "  SELECT CFOPsTabsInd_ID, KEYNO, \n"
				+ "         --COL_NAME(SYSINDEXKEYS.ID, SYSINDEXKEYS.COLID), \n"
				+ "         (SELECT CFOPsCampo_ID FROM CFOPsCampos WHERE CCPCFOPsTabelaID=CTICFOPsTabelaID AND CFOPsCampo=COL_NAME(SYSINDEXKEYS.ID, SYSINDEXKEYS.COLID)), \n"
				+ "         CASE WHEN indexkey_property(SYSINDEXKEYS.ID, SYSINDEXKEYS.INDID, KEYNO, 'isdescending')=0 THEN 'A' ELSE 'D' END [Ordenação] \n"
				+ "    FROM CFOPsTabsInds \n"
				+ "      INNER JOIN SYSINDEXKEYS ON CTISysObjectID=SYSINDEXKEYS.ID AND CTIIndid=SYSINDEXKEYS.INDID AND OBJECT_NAME(SYSINDEXKEYS.ID)<>'Processos' \n"
				+ "    WHERE (CTICFOPsTabelaID=" + tabelaId + " OR " + tabelaId + "=0) \n"
				+ "    ORDER BY SYSINDEXKEYS.ID, SYSINDEXKEYS.INDID, KEYNO ";
		return comandosInsereRegistrosCFOPsTabsIndsItems;
	}

	/**
	 * Table id 0 means every table.
	 */
	public static void atualizaCamposSys() {
		atualizaCamposSys(0);
	}

	public static void atualizaCamposSys(int tabelaId) {
		atualizaCamposSys(tabelaId, null);
	}

	public static void atualizaCamposSys(int tabelaId, LogEventListener logEventListener) {
		atualizaCamposSys(null, tabelaId, logEventListener);
	}

	/**
	 * Atualiza os campos sys (CCPSysName, CCPSysObjectID e CCPSysColID)
	 * 
	 * @param sysConexao
	 * @param tabelaId
	 * @param logEventListener
	 */
	public static void atualizaCamposSys(SysConexao sysConexao, int tabelaId, LogEventListener logEventListener) {
		long initTime = System.currentTimeMillis();
		// The first message always shows 0, and the closing one shows elapsed milliseconds.
		String mensagem = "[0] - Iniciando atualização dos campos sys!";
		sendMensagem(logEventListener, mensagem);

		// Only rows whose name, object id or column id differ are updated. Triggers on CFOPsCampos
		// are disabled for the batch so the update does not fire them. Physical table name:
		// CTCFOPID null gives the base name, CFOP 3 on 'Processos' keeps 'Processos', and any
		// other value appends the CFOP padded to five digits. A CTCFOPID of 0 therefore gives
		// "Name00000".
		String comandosAtualizaCamposSys = "DECLARE @CFOPsTabelaID INT \n"
				+ "SET @CFOPsTabelaID=" + tabelaId + " \n"
				+ "ALTER TABLE CFOPsCampos DISABLE TRIGGER ALL \n"
				+ "UPDATE CFOPsCampos SET CCPSysName = SC.name, CCPSysObjectID = SO.id, CCPSysColID = sc.colid \n"
				+ "  FROM sysobjects SO inner join syscolumns SC ON SO.id = SC.id \n"
				+ "    INNER JOIN CFOPsTabelas WITH(NOLOCK) ON SO.name = CASE WHEN CTCFOPID IS NULL THEN CFOPsTabela \n"
				+ "                                                           WHEN CTCFOPID=3 AND CFOPsTabela='Processos' THEN 'Processos' \n"
				+ "                                                      ELSE CFOPsTabela + RIGHT('00000' + CONVERT(VARCHAR, CTCFOPID), 5) END \n"
				+ "    INNER JOIN CFOPsCampos WITH(NOLOCK) ON CFOPsTabela_ID = CCPCFOPsTabelaID AND SC.name = CFOPsCampo \n"
				+ "  WHERE (ISNULL(CCPSysName,'') <> ISNULL(SC.name,'') OR CCPSysObjectID <> SO.id OR CCPSysColID <> sc.colid) \n"
				+ "    AND (CCPCFOPsTabelaID=@CFOPsTabelaID OR @CFOPsTabelaID=0) \n"
				+ "ALTER TABLE CFOPsCampos ENABLE TRIGGER ALL";

		Sql.executaSQL(sysConexao, comandosAtualizaCamposSys);

		long totalTime = System.currentTimeMillis() - initTime;
		mensagem = "[" + totalTime + "] - Terminando atualização dos campos sys!";
		sendMensagem(logEventListener, mensagem);
	}

	private SysConexao sysConexao;
	private int tabelaId = 0;
	private Integer cfopId;
	private Integer ctCfopsCampoId;
	private String nomeTabela;
	private Integer objectId;
	private Integer objectIdExt;
	private Integer objectIdClc = 0;
	private StringBuffer codigoCompTabela;
	boolean debug = false;
	
	private LogEventListener logEventListener = null;

	public CompTabela(int tabelaId) {
		this(tabelaId, false, null);
	}

	public CompTabela(int tabelaId, LogEventListener logEventListener) {
		this(tabelaId, false, logEventListener);
	}

	public CompTabela(int tabelaId, boolean debug) {
		this(tabelaId, debug, null);
	}

	public CompTabela(int tabelaId, boolean debug, LogEventListener logEventListener) {
		this.logEventListener = logEventListener;
		this.debug = debug;
		setTabelaId(tabelaId);
	}

	/**
	 * Reloads the table info before building the banner and then clears compile data, so the
	 * banner always shows the newly loaded name.
	 */
	public void setTabelaId(int tabelaId) {
		this.tabelaId = tabelaId;

		carregaInfoTabela();
		String label = " " + nomeTabela;
		// The CFOP suffix is shown only for a nonzero CFOP.
		if (cfopId != null && cfopId != 0) {
			label += "(" + cfopId + ") ";
		}
		String mensagem = "\r\n";
		mensagem += " **************************************** \r\n";
		mensagem += " *** " + label + " \r\n ";
		mensagem += "**************************************** \r\n ";
		this.sendMensagem(mensagem);

		limpaDadosCompilacao();
	}

	/**
	 * Gera um script com as correções de configuração da tabela.
	 * 
	 * @return Retorna true se houver registros para corrigir a configuração da tabela.
	 */
	public boolean compilaCorrecaoConfiguracao() {
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando compilação do Script de correção de configuração! \n";
		sendMensagem(mensagem);

		boolean hasCorrecoes = false;
		try {
			codigoCompTabela = getComandosCorrigeConfiguracao();
			// The script is logged and true returned only when it is non-empty, and errors yield
			// false.
			if (codigoCompTabela != null && codigoCompTabela.length() > 0) {
				String prefixo = "CompTabelaCorrecoes_" + getNomeExtendido();
				SysRuntime.saveLog(prefixo, "sql", codigoCompTabela);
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

	public boolean compila() {

		carregaDadosCompilacao();
		
		long initTime = System.currentTimeMillis();

		String mensagem = "[0] - Iniciando compilação da tabela! \n";
		sendMensagem(mensagem);

		String prefixo = "CompTabela_" + getNomeExtendido();
		boolean success = false;
		boolean hasAlteracoes = false;
		try {

			hasPreCondicoes();
			compilaAux();
			if (codigoCompTabela != null && codigoCompTabela.length() > 0) {
				hasAlteracoes = true;
			}
			success = true;
		} catch (CompTabelaException compTabelaException) {
			sendMensagem(compTabelaException.toString());
		} catch (Throwable throwable) {
			mensagem = "********************************* \n";
			mensagem += throwable.toString() + " \n";
			mensagem += "********************************* \n";
			sendMensagem(mensagem);
		} finally {
			// Saved in finally, so the script is logged even when compilation fails.
			SysRuntime.saveLog(prefixo, "sql", codigoCompTabela);
			long totalTime = System.currentTimeMillis() - initTime;
			if (success) {
				mensagem = "[" + totalTime + "] - Terminando compilação da tabela! \n";
			} else {
				mensagem = "[" + totalTime + "] - Fracassou a compilação da tabela! \n";
			}
			sendMensagem(mensagem);
		}
		return hasAlteracoes;
	}

	public boolean compilaTrigger() {

		carregaDadosCompilacao();

		long initTime = System.currentTimeMillis();

		String mensagem = "[0] - Iniciando compilação do trigger padrão da tabela! \n";
		sendMensagem(mensagem);
		boolean hasNewTrigger = false;

		try {
			codigoCompTabela = getComandosCriaRecriaTrigger();
			if (codigoCompTabela != null && codigoCompTabela.length() > 0) {
				String prefixo = "CompTabelaTriggerUpd_" + getNomeExtendido();
				SysRuntime.saveLog(prefixo, "sql", codigoCompTabela);
				hasNewTrigger = true;
			}
		} catch (CompTabelaException compTabelaException) {
			sendMensagem(compTabelaException.toString());
		} finally {
			long totalTime = System.currentTimeMillis() - initTime;
			mensagem = "[" + totalTime + "] - Terminando compilação do trigger padrão da tabela! \n";
			sendMensagem(mensagem);
		}
		return hasNewTrigger;
	}

	public StringBuffer getCodigoTabela() {
		return codigoCompTabela;
	}

	public void salvaCodigoTabelaToFile(String fileName) {
		// The name is appended to the user path as is, with no separator added.
		File file = new File(SysRuntime.getPathUsuario() + fileName);
		try {
			FileWriter fileWriter = new FileWriter(file);
			// Needs codigoCompTabela set by an earlier compile. An IOException is only printed,
			// not rethrown.
			fileWriter.write(getCodigoTabela().toString());
			fileWriter.close();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}
	}

	private void carregaInfoTabela() {
		// IdExt equals Id when CTCFOPID is null, because ISNULL turns the suffix into ''. With
		// CFOP 42 the suffix is RIGHT('0000042',5) = '00042'. IdClc is the same name plus 'Clc'.
		// OBJECT_ID yields NULL for a missing object, so these fields may be null.
		String query = "SELECT CFOPsTabela, CTCFOPID, CTCFOPsCampoID, \n" + 
		               "       OBJECT_ID(CFOPsTabela) Id, \n" +
				       "       OBJECT_ID(CFOPsTabela + ISNULL(RIGHT('00000'+CONVERT(VARCHAR(5),CTCFOPID),5),'')) IdExt, \n" +
		               "       OBJECT_ID(CFOPsTabela + ISNULL(RIGHT('00000'+CONVERT(VARCHAR(5),CTCFOPID),5),'') + 'Clc') IdClc \n" +
				       "  FROM CFOPsTabelas \n" +
				       "  WHERE CFOPsTabela_ID=" + tabelaId;
		Map<String, Object> registro = Sql.readRegistroUnicoToMap(sysConexao, query);
		// When the id is not in CFOPsTabelas, fields keep their earlier values, which are null on
		// first use.
		if (registro == null) {
			Debug.debug(new Throwable(), "A tabela " + tabelaId + " não existe em CFOPsTabela!");
			return;
		}
		this.nomeTabela = (String) registro.get("CFOPsTabela");
		this.cfopId = (Integer) registro.get("CTCFOPID");
		this.ctCfopsCampoId = (Integer) registro.get("CTCFOPsCampoID");
		this.objectId = (Integer) registro.get("Id");
		this.objectIdExt = (Integer) registro.get("IdExt");
		this.objectIdClc = (Integer) registro.get("IdClc");
	}

}
