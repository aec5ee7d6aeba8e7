/*
 * Generates and installs a SQL Server stored procedure that, for one record of a configured table,
 * returns one row per field with its value, a display result and visibility and edit flags. The
 * constructor calls setTabelaId, which reads the table's row in CFOPsTabelas and loads field and
 * tab metadata through CompCodigo. compila then builds the CREATE PROCEDURE text into
 * codigoCompVlr, walking each field to fill two parallel select lists and a block of inserts into
 * @Aux. salva runs that text under the temporary name Vlr00000, swaps it in for the named
 * procedure and reapplies permissions. So salva needs compila to have run first on the same
 * instance.
 */
package com.quadelor.comp;

import com.quadelor.Debug;
import com.quadelor.LogEvent;
import com.quadelor.LogEventListener;
import com.quadelor.Nulls;
import com.quadelor.Permissao;
import com.quadelor.UtilString;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysExecucao;
import com.quadelor.sys.campo.IfDataType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompVlr {
	/**
	 * Id passed to the constructor as vlrId; it is both the CFOPsTabela_ID key for
	 * carregaInfoTabela and the key used to fetch sysTabela from compCodigo.
	 */
	private int tabelaId = 0;
	private SysTabelaCompilador sysTabela;
	/**
	 * CTCFOPID of the table row; when non-zero, field and tab metadata are loaded by CFOP instead
	 * of by table id.
	 */
	private Integer cfopId;
	/**
	 * Null when no CFOPsTabelas row matches; setTabelaId then returns early and sysTabela stays
	 * unset.
	 */
	private String nomeTabela;
	/**
	 * Sorted copy of the table's fields, so the generated insert blocks follow
	 * SysCampoCompilador's ordering.
	 */
	private TreeSet<SysCampoCompilador> sysCampos;
	private CompCodigo compCodigo;
	/**
	 * Generated procedure text; stays null until compilaAux runs, and salva reads it.
	 */
	private StringBuffer codigoCompVlr;
	/**
	 * Select assignments using getNomeCompostoClc names; every add here is matched by one in
	 * comandosLinhaSelect, so both lists keep the same length.
	 */
	private ArrayList<String> comandosLinhaSelectClc;
	private ArrayList<String> comandosLinhaSelect;
	private StringBuffer comandoAlimentador;
	
	/**
	 * When true, salva skips the drop and rename steps, so the compiled procedure stays installed
	 * as Vlr00000.
	 */
	boolean debug = false;
	
	/**
	 * With no listener, sendMensagem prints to standard output instead.
	 */
	private LogEventListener logEventListener = null;
	
	@Deprecated
	public CompVlr(int vlrId) {
		// Uses the shared connection from SysConexao.getSysConexao() and no listener, so messages
		// go to standard output.
		this(SysConexao.getSysConexao(), vlrId, null);
	}
	
	public CompVlr(SysConexao sysConexao, int vlrId, LogEventListener logEventListener) {
		this(sysConexao, vlrId, logEventListener, false);
	}

	/**
	 * The listener and debug flag are set, and compCodigo is created, before setTabelaId, because
	 * setTabelaId sends a message and reaches the connection through compCodigo.
	 */
	public CompVlr(SysConexao sysConexao, int vlrId, LogEventListener logEventListener, boolean debug) {
		this.logEventListener = logEventListener;
		this.debug = debug;
		this.compCodigo  = new CompCodigo(sysConexao, logEventListener);
		setTabelaId(vlrId);
	}

	public SysConexao getSysConexao() {
		return compCodigo.getSysConexao();
	}
	
	/**
	 * Example: table "Itens" with cfopId 12 produces the banner " Itens(12) "; with cfopId null or
	 * 0 it is just " Itens".
	 */
	public void setTabelaId(int vlrId) {
		tabelaId = vlrId;
		carregaInfoTabela();
		if (nomeTabela  == null) {
			return;
		}
		String strNomeTabela = " " + nomeTabela;
		if (cfopId != null && cfopId != 0) {
			strNomeTabela += "(" + cfopId + ") ";
		}
		
		String mensagem = "";
		mensagem += "\n **************************************** \n"; 
		mensagem += " *** " + strNomeTabela + " \n ";
		mensagem += "**************************************** \n";
		sendMensagem(mensagem);
		
		// A non-zero cfopId, or a table named Processos in any letter case, selects loading keyed
		// by cfopId; every other table loads keyed by the table id.
		if ((cfopId != null && cfopId != 0) || nomeTabela.equalsIgnoreCase("Processos")) {
			compCodigo.carregaInfoCamposCfopId(cfopId);
			compCodigo.carregaInfoAbasCfopId(cfopId);
		} else {
			compCodigo.carregaInfoCamposTabelaId(vlrId);
			compCodigo.carregaInfoAbasTabelaId(vlrId);
		}
		// Fetched only after the field and tab metadata have been loaded into compCodigo.
		sysTabela = compCodigo.getSysTabelaCompilador(tabelaId);
	}

	/**
	 * Catches every error and reports it through sendMensagem, so callers only see the boolean. It
	 * returns true only when non-empty code was generated and written to the execution log.
	 * success only picks the final "Terminando" or "Fracassou" message, which carries the elapsed
	 * milliseconds.
	 */
	public boolean compila() {
		long initTime = System.currentTimeMillis();
		boolean bo = false;
		boolean success = false;
		String mensagem = "[0] - Iniciando compilação da vlr! \n";
		sendMensagem(mensagem);
		try {
			hasPreCondicoes();
			compilaAux();
			if (codigoCompVlr != null && codigoCompVlr.length() > 0) {
				// The log entry is named "CompVlr_" plus the table's composite name, with type
				// "sql".
				String prefixo = "CompVlr_" + sysTabela.getNomeComposto();
				SysExecucao.getExecucao().saveLog(prefixo, "sql", codigoCompVlr);
				bo = true;
			}
			success = true;
		} catch (CompVlrException compTabelaException) {
			sendMensagem(compTabelaException.toString());
			success = false;
		} catch (Throwable th) {
			mensagem = "********************************* \n";
			mensagem += th.toString() + " \n";
			mensagem += "********************************* \n";
			sendMensagem(mensagem);
			success = false;
		} finally {
			long totalTime = System.currentTimeMillis() - initTime;
			if (success) {
				mensagem = "[" + totalTime + "] - Terminando compilação da vlr! \n"; 
			} else {
				mensagem = "[" + totalTime + "] - Fracassou compilação da vlr! \n"; 
			}
			sendMensagem(mensagem);
		}
		return bo;
	}
	
	public StringBuffer getCodigoVlr() {
		return codigoCompVlr;
	}
	
	public boolean salva() {
		return salva(codigoCompVlr);
	}
	
	/**
	 * Each failing step sends a message and returns false, and steps already carried out are left
	 * in place. In debug mode only the create and permission steps run.
	 */
	private boolean salva(StringBuffer codigoCompVlr) {
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando salvamento do código compilado! \n";
		sendMensagem(mensagem);
		// Drops any Vlr00000 left from an earlier run so the CREATE PROCEDURE below does not
		// collide with it.
		if (!getSysConexao().apagaStoredProcedure("Vlr00000")) {
			mensagem = "Não foi possível apagar a Procedure Vlr00000 \n";
			sendMensagem(mensagem);
			return false;
		}
		// Line endings are converted to CRLF before the text is executed.
		String query = UtilString.converteTipoFimLinha(codigoCompVlr, "\r\n").toString();
		if (!getSysConexao().executaSQL(query)) {
			mensagem = codigoCompVlr.toString();
			mensagem +=  " \r\n ";
			mensagem += "Não foi possível criar Vlr00000 \n";
			sendMensagem(mensagem);
			return false;
		}
		String nomeVlr = getNomeVlr();
		// Permissions are read here, before the renames, while nomeVlr still names the currently
		// installed procedure.
		SortedSet<Permissao> permissoes = (SortedSet<Permissao>) Permissao.getPermissoes(this.getSysConexao(), nomeVlr, null);
		String queryPermissoes = Permissao.getComandoAdicionaPermissoes(permissoes);
		// The "Old" copy is dropped first so that renaming the current procedure to nomeVlr +
		// "Old" can succeed.
		if (!debug && !getSysConexao().apagaStoredProcedure(nomeVlr + "Old")) {
			mensagem = "Não foi possível excluir \"" + nomeVlr + "Old\" \n";
			sendMensagem(mensagem);
			return false;
		}
		if (!debug && !getSysConexao().renomeiaObjeto(nomeVlr, nomeVlr + "Old")) {
			mensagem = "Não foi possível renomear \"" + nomeVlr + "\" \n";
			sendMensagem(mensagem);
			return false;
		}
		if (!debug && !getSysConexao().renomeiaObjeto("Vlr00000", nomeVlr)) {
			mensagem = "Não foi possível renomear \"Vlr00000\" \n";
			sendMensagem(mensagem);
			return false;
		}
		// Runs in debug mode too; any failure here still returns false after the swap has already
		// happened.
		if (!getSysConexao().executaSQL(queryPermissoes)) {
			mensagem = "Não foi possível definir permissões para \"Vlr00000\" \n";
			sendMensagem(mensagem);
			return false;
		}
		long totalTime = System.currentTimeMillis() - initTime;
		mensagem = "[" + totalTime + "] - " + "Terminando Salvamento do código compilado! \n"; 
		sendMensagem(mensagem);
		return true;
	}

	/**
	 * Performs no checks and returns at once, so compila goes straight on to compilaAux.
	 */
	private void hasPreCondicoes() throws  CompVlrException {
		return;
	}

	
	/**
	 * Reads a single row by parameterized id. If nothing is found, it leaves both nomeTabela and
	 * cfopId null and logs a debug trace.
	 */
	private void carregaInfoTabela() {
		String query = "SELECT CFOPsTabela, CTCFOPID, CTFiltro, CTSelect, CTFromAdicional \n " +
					 " FROM CFOPsTabelas \n " +
					 " WHERE CFOPsTabela_ID=? ";
		Map<String, Object>  map = getSysConexao().readRegistroUnicoToMap(query, new Object[]{tabelaId});
		
		if (map == null) {
			Debug.debug(new Throwable(), "A tabela " + tabelaId + " não existe em CFOPsTabela!");
			nomeTabela = null;
			cfopId = null;
			return ;
		}
		
		nomeTabela = (String) map.get("CFOPsTabela");
		// The cast needs CTCFOPID to come back as an Integer or null; any other type throws
		// ClassCastException.
		cfopId = (Integer) map.get("CTCFOPID");
	}
	
	/**
	 * Built as the singular name plus "Vlr" plus the table extension, and used by salva as the
	 * final procedure name.
	 */
	public String getNomeVlr() {
		return sysTabela.getNomeSingular() + "Vlr"  + sysTabela.getExtensao();
	}

	private void compilaAux() throws CompVlrException {
		// The lists are recreated on each call, so compiling twice does not add the select lines
		// and blocks a second time.
		comandosLinhaSelectClc = new ArrayList<String>();
		comandosLinhaSelect = new ArrayList<String>();
		comandoAlimentador = new StringBuffer();
		sysCampos = new TreeSet<SysCampoCompilador>(compCodigo.getSysCampoCompiladors(sysTabela));
		for ( SysCampoCompilador sysCampo : sysCampos) {
			// Campos executo somente execução !!!
			if (sysCampo.isExecucao()) {
				continue;
			}
			// On process root tables the UsBloqID field is left out.
			if(sysTabela.isRaizProcesso()
					&& sysCampo.getNome().equalsIgnoreCase("UsBloqID")){
				continue;
			}
			compilaComandoAlimentador(sysCampo);
		}
		
		// Matches the text literally and in any case, so "Dono=@usuarioid" becomes
		// "Dono=@XUsuarioID", the variable the procedure sets from dbo.GetCurrentUserID().
		Pattern patternUsuarioId = Pattern.compile("@UsuarioID", Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
		
		// Visibilidade
		String visibilidade = sysTabela.visibilidade;
		if (visibilidade != null && !visibilidade.isEmpty()) {
			Matcher matcherVisibilidade = patternUsuarioId.matcher(visibilidade);
			visibilidade = matcherVisibilidade.replaceAll("@XUsuarioID");
			comandosLinhaSelectClc.add("@VisTabela= CASE WHEN " + visibilidade + " THEN 1 ELSE 0 END");
			comandosLinhaSelect.add("@VisTabela= CASE WHEN " + visibilidade + " THEN 1 ELSE 0 END");
		} 
		
		// Editabilidade
		String editabilidade = sysTabela.editabilidade;
		if (editabilidade != null && !editabilidade.isEmpty()) {
			Matcher matcherEditabilidade = patternUsuarioId.matcher(editabilidade);
			editabilidade = matcherEditabilidade.replaceAll("@XUsuarioID");
			comandosLinhaSelectClc.add("@EdtTabela= CASE WHEN " + editabilidade + " THEN 1 ELSE 0 END");
			comandosLinhaSelect.add("@EdtTabela= CASE WHEN " + editabilidade + " THEN 1 ELSE 0 END");
		}
	
		// Must run after the field loop, because compilaLinhaSelect and compilaComandoAlimentador
		// register their variables in compCodigo's declarations.
		String parametros = getParametros();
		StringBuffer declaracoes = getDeclaracoes();

		codigoCompVlr = new StringBuffer();
		// The four fixed optional parameters come first, followed by the table-specific ones from
		// getParametros.
		codigoCompVlr.append("CREATE PROCEDURE dbo.Vlr00000(@XGrupo VARCHAR(30)=NULL, @XCFOPsCampoID INT=NULL, @XDetalhe INT=100, @XQuest INT=NULL, " + parametros.toString() + ") AS \n");
		codigoCompVlr.append("DECLARE @Resultado     VARCHAR(50) \n");
		codigoCompVlr.append("DECLARE @XUsuarioID    INT \n");
		codigoCompVlr.append("DECLARE @VisTabela     BIT \n");
		codigoCompVlr.append("DECLARE @EdtTabela     BIT \n");
		codigoCompVlr.append("DECLARE @Aux TABLE(CFOPsCampo_ID  INT PRIMARY KEY, \n");
		codigoCompVlr.append("                   Valor          VARCHAR(8000), \n");
		codigoCompVlr.append("                   Resultado      VARCHAR(50) collate database_default, \n");
		codigoCompVlr.append("                   Visualiza      BIT, \n");
		codigoCompVlr.append("                   Edita          BIT) \n");
		codigoCompVlr.append(" \n");
		codigoCompVlr.append(declaracoes.toString() + " \n");
		codigoCompVlr.append(" \n");
		codigoCompVlr.append("  SET NOCOUNT ON \n");
		codigoCompVlr.append("  SET @XUsuarioID = dbo.GetCurrentUserID() \n");
		// @XQuest 1 forces detail level 50, 0 forces 100, and any other value keeps @XDetalhe;
		// each field block compares this level with the field's own detail.
		codigoCompVlr.append("  SET @XDetalhe = CASE @XQuest WHEN 1 THEN 50 WHEN 0 THEN 100 ELSE @XDetalhe END \n");
		codigoCompVlr.append(" \n");
		// For process tables, the Clc select lines and the FROM built with true run only when the
		// process row is locked by the current user; otherwise the plain lines run.
		if (sysTabela.isTabelaProcesso()) {
			// CASO TABELA PERTENÇA AO PROCESSO
			codigoCompVlr.append("  IF EXISTS(SELECT * FROM Processos WITH (NOLOCK) WHERE Processo_ID=@ProcessoID AND UsBloqID=dbo.GetCurrentUserID()) \n");
			codigoCompVlr.append("    SELECT \n");
			codigoCompVlr.append(UtilString.indentStringBuffer(getLinhasSelect(true), 8) + " \n");
			codigoCompVlr.append(UtilString.indentString("FROM " + sysTabela.getFromComposto(true), 6) + " \n");
			codigoCompVlr.append("     WHERE " + sysTabela.getNomePriKey() + "=" + sysTabela.getNomeVariavelID() + " \n");
			codigoCompVlr.append("  ELSE \n");
			codigoCompVlr.append("    SELECT \n");
			codigoCompVlr.append(UtilString.indentStringBuffer(getLinhasSelect(false), 8)  + " \n");
			codigoCompVlr.append(UtilString.indentString("FROM " + sysTabela.getFromComposto(false), 6) + " \n");
			codigoCompVlr.append("      WHERE " + sysTabela.getNomePriKey() + "=" + sysTabela.getNomeVariavelID() + " \n");
		} else {
			codigoCompVlr.append("  SELECT \n");
			codigoCompVlr.append(UtilString.indentStringBuffer(getLinhasSelect(false), 6) + " \n");
			codigoCompVlr.append(UtilString.indentString("FROM " + sysTabela.getFromComposto(false), 4) + " \n");
			codigoCompVlr.append("    WHERE " + sysTabela.getNomePriKey() + "=" + sysTabela.getNomeVariavelID()+ " \n") ;
		}
		codigoCompVlr.append(" \n");
		// When the record select matched no row, an empty @Aux result set is returned first;
		// execution then still continues into the field blocks.
		codigoCompVlr.append("  IF @@ROWCOUNT=0 \n");
		codigoCompVlr.append("    SELECT * FROM @Aux \n");
		codigoCompVlr.append(" \n");
		codigoCompVlr.append(comandoAlimentador); 
		codigoCompVlr.append(" \n");
		// ISNULL with a default of 1 means a table with no visibility or editability rule leaves
		// the per-field flags unchanged.
		codigoCompVlr.append("  IF ISNULL(@VisTabela,1)=0 UPDATE @Aux SET Visualiza=0 \n");
		codigoCompVlr.append("  IF ISNULL(@EdtTabela,1)=0 UPDATE @Aux SET Edita=0 \n");
		codigoCompVlr.append("  SELECT * FROM @Aux \n");
		codigoCompVlr.append("  RETURN 0 \n");
	
	}
	
	private String getParametros() {
		String parametros = "";
		
		if(sysTabela.isAnexaProcesso()) {
			parametros = "@ProcessoID INT, ";
		}
		parametros += sysTabela.getNomeVariavelID() + " INT";

		return parametros;
	}

	/**
	 * Each line is "DECLARE " plus the name padded with 40 spaces and cut to 40 characters, so the
	 * types line up; a name over 40 characters is truncated. Lines are separated by " \n", with
	 * none after the last.
	 */
	private StringBuffer getDeclaracoes() {
		StringBuffer comandos = new StringBuffer();
		int i = 0;
		for (Declaracao declaracao : compCodigo.getDeclaracaos()) {
			if (i > 0) {
				comandos.append(" \n");
			}
			String tipoComposto = declaracao.getTipoComposto();
			// An error type is reported but still written out, so the faulty declaration appears
			// in the generated text.
			if (tipoComposto.startsWith("<<ERRO>>")) {
				sendMensagem("Declaracao:" + declaracao + ": " + tipoComposto);
			}
			comandos.append("DECLARE " + UtilString.left(declaracao.nomeVariavel + UtilString.num2Space(40), 40) + tipoComposto);
			i++;
		}
		
		return comandos;

	}

	/**
	 * isClc picks the Clc list; entries are joined with ", \n".
	 */
	private StringBuffer getLinhasSelect(boolean isClc) {
		StringBuffer comandos = new StringBuffer();
		ArrayList<String> comandosLinhaSelect = this.comandosLinhaSelect;
		if (isClc) {
			comandosLinhaSelect = this.comandosLinhaSelectClc;
		}
		int i = 0;
		for (String comandoLinhaSelect : comandosLinhaSelect) {
			if (i > 0) {
				comandos.append(", \n");
			}
			comandos.append(comandoLinhaSelect);
			i++;
		}
		return comandos;
	}

	/**
	 * Types the field's variable from the field, then narrows it to fit. Any length over 50 is
	 * capped at 50, CHAR and NCHAR become VARCHAR, TEXT and NTEXT become VARCHAR(50),
	 * UNIQUEIDENTIFIER becomes VARCHAR(60) and IMAGE becomes VARCHAR(30). Example: NCHAR(80) is
	 * first capped to 50, then becomes VARCHAR with length 50, and its select wraps the column in
	 * CONVERT.
	 */
	private void compilaLinhaSelect(SysCampoCompilador sysCampo) {
		String nomeVariavel = sysCampo.getNomeVariavel();
		Declaracao declaracao = compCodigo.getDeclaracao(nomeVariavel);
		declaracao.setTipo(sysCampo);
		
		boolean tipoAlterado = false;
		if (declaracao.length  != null && declaracao.length > 50) {
			declaracao.length = 50;
			tipoAlterado = true;
		}
		if (declaracao.getNomeTipo().equalsIgnoreCase("CHAR") || declaracao.getNomeTipo().equalsIgnoreCase("NCHAR")) {
			if (declaracao.length  != null && declaracao.length > 50) {
				declaracao.setTipo("VARCHAR", 50, 0);
			} else {
				declaracao.setTipo("VARCHAR", declaracao.length, 0);
			}
			tipoAlterado = true;
		} else if (declaracao.getNomeTipo().equalsIgnoreCase("TEXT") || declaracao.getNomeTipo().equalsIgnoreCase("NTEXT")) {
			declaracao.setTipo("VARCHAR", 50, 0);
			tipoAlterado = true;
		} else if (declaracao.getNomeTipo().equalsIgnoreCase("UNIQUEIDENTIFIER")) {
			declaracao.setTipo("VARCHAR", 60, 0);
			tipoAlterado = true;
		}

		// Image contents are never copied; the variable only receives the marker '<<IMAGEM>>' when
		// the column is not null.
		if (declaracao.getNomeTipo().equalsIgnoreCase("IMAGE")) {
			declaracao.setTipo("VARCHAR", 30, 0);
			comandosLinhaSelectClc.add(nomeVariavel + "=CASE WHEN " + sysCampo.getNomeCompostoClc()  + " IS NOT NULL THEN '<<IMAGEM>>' ELSE NULL END");
			comandosLinhaSelect.add(nomeVariavel + "=CASE WHEN " + sysCampo.getNomeComposto()  + " IS NOT NULL THEN '<<IMAGEM>>' ELSE NULL END");
		} else if (tipoAlterado) {
			String tipoComposto = declaracao.getTipoComposto();
			if (tipoComposto.startsWith("<<ERRO>>")) {
				sendMensagem("Declaracao:" + declaracao + ": " + tipoComposto);
			}
			
			comandosLinhaSelectClc.add(nomeVariavel + "=CONVERT(" + tipoComposto + "," + sysCampo.getNomeCompostoClc()  + ")");
			comandosLinhaSelect.add(nomeVariavel + "=CONVERT(" + tipoComposto + "," + sysCampo.getNomeComposto()  + ")");
		} else {
			comandosLinhaSelectClc.add(nomeVariavel + "=" + sysCampo.getNomeCompostoClc());
			comandosLinhaSelect.add(nomeVariavel + "=" + sysCampo.getNomeComposto());
		}
	}

	private void compilaComandoAlimentador(SysCampoCompilador sysCampo)  throws CompVlrException {
		comandoAlimentador.append(" \n");
		comandoAlimentador.append("  --" + sysCampo + " \n");
		compilaLinhaSelect(sysCampo);

		String comandoVisibilidade = "1";
		String visibilidade = sysCampo.visibilidade;
		if (visibilidade != null && !visibilidade.isEmpty()) {
			String variavel = "@Vis" + sysCampo.getCampoId();
			Declaracao declaracaoVis = compCodigo.getDeclaracao(variavel);
			declaracaoVis.setTipo("BIT", 0, 0);
			comandoVisibilidade = variavel;
			comandosLinhaSelectClc.add(variavel + "= CASE WHEN " + visibilidade + " THEN 1 ELSE 0 END");
			comandosLinhaSelect.add(variavel + "= CASE WHEN " + visibilidade + " THEN 1 ELSE 0 END");
		}
		
		String comandoEditabilidade = "1";
		String editabilidade = sysCampo.editabilidade;
		if (editabilidade != null && !editabilidade.isEmpty()) {
			String variavel = "@Edt" + sysCampo.getCampoId();
			Declaracao declaracaoEdt = compCodigo.getDeclaracao(variavel);
			declaracaoEdt.setTipo("BIT", 0, 0);
			comandoEditabilidade = variavel;
			comandosLinhaSelectClc.add(variavel + "=CASE WHEN " + editabilidade + " THEN 1 ELSE 0 END");
			comandosLinhaSelect.add(variavel + "=CASE WHEN " + editabilidade + " THEN 1 ELSE 0 END");
		}
		
		// A block runs when its field is the one requested or none is requested, when the detail
		// level reaches the field's detail (255 if none) and when the group matches.
		comandoAlimentador.append("  IF     (@XCFOPsCampoID=" + sysCampo.getCampoId() + " OR @XCFOPsCampoID IS NULL) \n");
		comandoAlimentador.append("     AND (@XDetalhe>=" + Nulls.isNull(Short.valueOf(sysCampo.getDetalhe()), (short) 255) + " OR @XDetalhe IS NULL) \n");
		comandoAlimentador.append("     AND (@XGrupo IS NULL OR @XGrupo" + getListaGrupoAbas(sysCampo) + ") \n");
		if (sysCampo.visualizadoresId != null && sysCampo.visualizadoresId != 0) {
			// Restricts the block to members of the database role or user whose name is looked up
			// from visualizadoresId.
			String strVisualizadoresId = this.getSysConexao().getNomeUsuario(sysCampo.visualizadoresId);
			comandoAlimentador.append("     AND IS_MEMBER('" +strVisualizadoresId + "')=1 \n");
		}
		String valor = sysCampo.getNomeVariavel();
		String tipoDB = sysCampo.getTipoDB();
		// These types are converted explicitly to text before being stored in the VARCHAR(8000)
		// Valor column; DATETIME uses style 121, the ODBC canonical format with milliseconds.
		if (tipoDB.equalsIgnoreCase("DATETIME")) {
			valor = "CONVERT(VARCHAR, " + valor + ", 121)";
		} else if (tipoDB.equalsIgnoreCase("MONEY")) {
			valor = "CONVERT(VARCHAR, " + valor + ")";
		} else if (tipoDB.equalsIgnoreCase("SQL_VARIANT")) {
			valor = "CONVERT(VARCHAR, " + valor + ")";
		}
		comandoAlimentador.append("    BEGIN \n");
		comandoAlimentador.append(getLinhaSetResultado(sysCampo) + " \n");
		comandoAlimentador.append("    INSERT INTO @Aux (CFOPsCampo_ID, Valor, Resultado, Visualiza, Edita) \n");
		comandoAlimentador.append("      VALUES (" + sysCampo.getCampoId() + ", " + valor + ", @Resultado, " + comandoVisibilidade + ", " + comandoEditabilidade + ") \n");
		comandoAlimentador.append("    END \n");

	}
	
	/**
	 * Example: group "Geral" with tab ids 3 and 5 gives " IN('Geral', '#3', '#5')"; group only
	 * gives "='Geral'"; neither gives "=''". Tab ids are matched as '#' plus the id, in HashSet
	 * iteration order.
	 */
	private String getListaGrupoAbas(SysCampoCompilador sysCampo) {
		String listaGrupoAbas = "";
		int i = 0;

		String grupo = sysCampo.getGrupo();
		if (grupo != null && !grupo.isEmpty()) {
			listaGrupoAbas += "'" + grupo + "'";
			i += 1;
		}
		
		HashSet<Integer> abaIds = sysCampo.getAbaIds();
		if (abaIds != null) {
			for (Integer abaId : abaIds) {
				if (i > 0) {
					listaGrupoAbas += ", ";
				}
				listaGrupoAbas += "'#" + abaId + "'";
				i += 1;
			}
		}
		if (i == 0) {
			return "=''";
		}
		if (i == 1) {
			return "=" + listaGrupoAbas;
		}
		return " IN(" + listaGrupoAbas + ")";
	}
	
 	/**
 	 * The default converts the variable itself to VARCHAR, and primary-key fields always keep it.
 	 * Other fields use a lookup query when a result expression and FROM exist; otherwise
 	 * uniqueidentifier becomes VARCHAR(50) and bit becomes 'SIM' or 'NÃO'.
 	 */
 	private String getLinhaSetResultado(SysCampoCompilador sysCampo) {
		String tipoDB = sysCampo.getTipoDB();
		IfDataType tipoI = sysCampo.getIfDataType();

		String consultaResultado = sysCampo.consultaResultado;
		// Registered data types with no explicit result expression fall back to
		// getConsultaCampo().
		if (tipoI == IfDataType.Dados_Tipos_Cadastrados && (consultaResultado == null || consultaResultado.isEmpty())) {
			consultaResultado = sysCampo.getConsultaCampo();
		}
		
		String consultaFrom = sysCampo.getConsultaFrom();
		
		String consultaWhere = sysCampo.getConsultaPriKey() + "=" + sysCampo.getNomeVariavel();
		String setResultado = "    SET @Resultado=CONVERT(VARCHAR, " + sysCampo.getNomeVariavel() + ")";
		if (!sysCampo.isPriKey()) {
			if (consultaResultado != null && !consultaResultado.isEmpty() && consultaFrom != null && !consultaFrom.isEmpty() && consultaWhere != null && !consultaWhere.isEmpty()) {
				// @Resultado is cleared first because a SELECT assignment that finds no row leaves
				// the variable unchanged, which would otherwise carry over the previous field's
				// result.
				setResultado = "    SET @Resultado='' \n" +
    			               "    SELECT TOP 1 @Resultado=CONVERT(VARCHAR(50), " + consultaResultado + ") FROM " + consultaFrom + " WHERE " +
						       consultaWhere;
			} else if (tipoDB.equalsIgnoreCase("uniqueidentifier")) {
				setResultado = "    SET @Resultado=CONVERT(VARCHAR(50), " + sysCampo.getNomeVariavel() + ")";
			} else if (tipoDB.equalsIgnoreCase("bit") ) {
				setResultado = "    SET @Resultado=CASE WHEN " + sysCampo.getNomeVariavel() + "=1 THEN 'SIM' " +
						       "WHEN " + sysCampo.getNomeVariavel() + "=0 THEN 'NÃO' " +
				               "ELSE NULL END" ;
			}
		}
		return setResultado;
	}
	
	/**
	 * Each message is either printed to standard output or wrapped in a LogEvent with this
	 * instance as its source.
	 */
	private void sendMensagem(String mensagem) {
		if (logEventListener == null) {
			System.out.println(mensagem);
		} else {
            LogEvent logEvent = new LogEvent(this, mensagem);
            logEventListener.messageSent(logEvent);
		}
	}

	/**
	 * Compiles table id 7 with a null connection and prints the generated text without saving it.
	 */
	private static void testeCompVlr() {
		int tabelaId = 7;
		CompVlr compVlr = new CompVlr(null, tabelaId, null);
		compVlr.compila();
		System.out.print(compVlr.getCodigoVlr());
   	}

	/**
	 * Inner non-static class, so it can only be created within a CompVlr instance. toString checks
	 * cases in order: one field with a message, a field list without a single field, a field
	 * alone, a message alone, and finally "ERRO INDEFINIDO".
	 */
	class CompVlrException extends Exception {
		private static final long serialVersionUID = 1L;
		SysCampoCompilador sysCampo;
		TreeSet<SysCampoCompilador> sysCampos;
		String mensagem;
		
		CompVlrException (String mensagem) {
			this.mensagem = mensagem;
		}
		
		CompVlrException (TreeSet<SysCampoCompilador> sysCampos, String mensagem) {
			this.sysCampos = sysCampos;
			this.mensagem = mensagem;
		}

		CompVlrException (SysCampoCompilador sysCampo, String mensagem) {
			this.sysCampo = sysCampo;
			this.mensagem = mensagem;
		}
		
		public String toString() {
			if ( sysCampo != null) {
				if (sysCampos == null) {
					if (mensagem != null) {
						return "ERRO EM [" + this.sysCampo + " ] " + mensagem;
					}
				}
			}
			
			if (this.sysCampo == null && sysCampos != null) {
				String string = "OS CAMPOS: \n";
				for (SysCampoCompilador sysCampo: this.sysCampos)  {
					string += "  " + sysCampo + " \n";
				}
				if (mensagem != null)  {
					return string + " " + mensagem;
				} else {
					return string;
				}
			}
			
			if (sysCampo != null) {
				return "ERRO EM [" + sysCampo + "]";
			}
			
			if (mensagem != null) {
				return mensagem;
			}
			
			return "ERRO INDEFINIDO";
		}
	}
}
