package com.quadelor.jbusiness.database.mssql.comp;

import com.quadelor.jbusiness.database.CompCodigo;
import com.quadelor.jbusiness.database.CompCodigoException;
import com.quadelor.jbusiness.database.DbDataType;
import com.quadelor.jbusiness.database.ISource;
import com.quadelor.jbusiness.database.Permissao;
import com.quadelor.jbusiness.database.Sql;
import com.quadelor.jbusiness.database.SysCampoCompilador;
import com.quadelor.jbusiness.database.SysTabelaCompilador;
import com.quadelor.jbusiness.database.TokenManager;
import com.quadelor.jbusiness.database.mssql.comp.parser.Parser;
import com.quadelor.jbusiness.database.mssql.comp.parser.Token;
import com.quadelor.jbusiness.sys.SysCampoFormatado;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.uteis.Debug;
import com.quadelor.jbusiness.uteis.LogEvent;
import com.quadelor.jbusiness.uteis.LogEventListener;
import com.quadelor.jbusiness.uteis.UtilString;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompView implements ISource {

	private int tabelaId = 0;
	private SysTabelaCompilador sysTabela;
	private Integer cfopId;
	private String nomeTabela;
	private String filtro;
	private String selectAlternativo;
	private String fromAdicional;

	private CompCodigo compCodigo;
	private Parser parser; // TODO Excluir

	// Codigos gerados da view e da view Clc
	private StringBuffer codigoCompView;
	private StringBuffer codigoCompViewClc;
	
	boolean debug = false;
	private LogEventListener logEventListener = null;

	@Deprecated // use CompView(SysConexao sysConexao, int cfopsTabelaId, LogEventListener logEventListener) instead
	public CompView( int cfopsTabelaId) {
		this(null, cfopsTabelaId, null, false);
	}
	
	public CompView(SysConexao sysConexao, int cfopsTabelaId, LogEventListener logEventListener) {
		this(sysConexao, cfopsTabelaId, logEventListener, false);
	}

	public CompView(SysConexao sysConexao, int cfopsTabelaId, LogEventListener logEventListener, boolean debug) {
		this.logEventListener = logEventListener;
		this.debug = debug;
		// The CompCodigo must exist before setTabelaId, because carregaInfoTabela reads the
		// connection through it.
		compCodigo = new CompCodigo(sysConexao, logEventListener);
		setTabelaId(cfopsTabelaId);
	}
	
	public void setTabelaId(int cfopsTabelaId) {
		tabelaId = cfopsTabelaId;
		carregaInfoTabela();
		// An id that isn't in CFOPsTabelas leaves sysTabela and the field info unloaded. Fields
		// filled by an earlier id stay as they were.
		if (nomeTabela == null){
			// Se a tabela nao existir
			return;
		}
		
		// Avisa quem esta compilando
		String label = " " + nomeTabela;
		int cfopId = getCfopId();
		if ( cfopId != 0 ) { label += "(" + cfopId + ") "; }
		
		String mensagem = "\n **************************************** \n " +
		"*** " + label + " \n " +
		"**************************************** \n";
		sendMensagem(mensagem);
		
		// Carrega a informacao dos campos
		if (cfopId != 0 || nomeTabela.equalsIgnoreCase("Processos")) {
			compCodigo.carregaInfoCamposCfopId(cfopId);
		} else {
			compCodigo.carregaInfoCamposTabelaId(cfopsTabelaId);
		}
		
		sysTabela = compCodigo.getSysTabelaCompilador(cfopsTabelaId);
		
		return;
	}

	public SysConexao getSysConexao() {
		return compCodigo.getSysConexao();
	}

	@Override
	public int getCfopId() {
		if(cfopId == null) {
			return 0;
		}
		else {
			return cfopId;
		}
	}

	public boolean compila() {
		// Inicia o temporizador
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando compilação da view! \n";
		sendMensagem(mensagem);
		boolean success = false;
		boolean hasAlteracoes = false;
		try {
			try {
				// testa se esta tudo ok para a compilacao
				hasPreCondicoes();

				compilaAux();

				// Verifica se ouve alteracoes
				if (codigoCompView != null && codigoCompView.length() > 0) {
					// DEBUG
					String prefixo = "CompView_" + sysTabela.getNomeComposto();
					SysRuntime.saveLog(prefixo, "sql", codigoCompView);
					hasAlteracoes = true;
				}
				if (codigoCompViewClc != null && codigoCompViewClc.length() > 0) {
					// DEBUG
					String prefixo = "CompViewClc_" + sysTabela.getNomeComposto();
					SysRuntime.saveLog(prefixo, "sql", codigoCompViewClc);
					hasAlteracoes = true;
				}
				success = true;
			} catch (CompViewException compTabelaException) {
				sendMensagem(compTabelaException.toString());
				success = false;
			} catch (Throwable t) {
				mensagem = "********************************* \n";
				mensagem += t.toString() + " \n";
				mensagem += "********************************* \n";
				sendMensagem(mensagem);
				success = false;
			}

			// This reports whether code was generated, not whether compiling succeeded. compilaAux
			// always starts the main buffer with CREATE VIEW, so any run that completes returns
			// true. Failures show up only in the messages.
			return hasAlteracoes;
		} finally {
			// Finaliza o temporizador
			long totalTime = System.currentTimeMillis() - initTime;
			if (success) {
				mensagem = "[" + totalTime + "] - Terminando compilação da view! \n";
			} else {
				mensagem = "[" + totalTime + "] - Fracassou compilação da view! \n";
			}
			sendMensagem(mensagem);
		}
	}

	public StringBuffer getCodigoView() {
		return codigoCompView;
	}

	public StringBuffer getCodigoViewClc() {
		return codigoCompViewClc;
	}

	@SuppressWarnings("unused")
	private void salvaCodigoViewToFile(String fileName) {
		salvaCodigoViewToFile(getCodigoView(), fileName);
	}

	private void salvaCodigoViewClcToFile(String fileName) {
		salvaCodigoViewToFile(getCodigoViewClc(), fileName);
	}

	private void salvaCodigoViewToFile(StringBuffer codigoView, String fileName) {
		// The file name is appended to the user path as given, without adding a separator.
		File file = new File(SysRuntime.getPathUsuario() + fileName);
		FileWriter fileWriter = null;

		try {
			fileWriter = new FileWriter(file);
			fileWriter.write(codigoView.toString());
			fileWriter.close();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}
	}

	public boolean salva(boolean isClc) {
		if (isClc && codigoCompViewClc != null) {
			return salva(codigoCompViewClc, true);
		} else if (!isClc) {
			return salva(codigoCompView, false);
		} else {
			return false;
		}
	}

	private boolean salva(StringBuffer codigoCompView, boolean isClc) {
		// Inicia o temporizador
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando salvamento do código compilado! \n";

		sendMensagem(mensagem);

		// cria a nova view com o nome "Lista00000"
		String comando = "IF EXISTS(SELECT * FROM sysobjects WHERE type='V' AND name='Lista00000') \n" +
				"  EXEC('DROP VIEW Lista00000')";
		// The new code is always created under the fixed name Lista00000 first. That way the live
		// view stays untouched if the CREATE fails.
		if (!Sql.executaSQL(getSysConexao(), comando)) {
			mensagem = "Não foi possível apagar a View Lista00000 \n";
			sendMensagem(mensagem);

			return false;
		}

		// The generated code uses "\n" line ends. They are converted to "\r\n" before being sent
		// to the server.
		comando = UtilString.converteTipoFimLinha(codigoCompView, "\r\n").toString();
		if (!Sql.executaSQL(getSysConexao(), comando)) {
			mensagem = codigoCompView.toString() + " \r\n ";
			mensagem += "Não foi possível criar Lista00000 \n";
			sendMensagem(mensagem);

			return false;
		}

		// pega o nome da "view" viva
		String nomeView = getNomeView(isClc);
		
		// Guarda as permissoes da view atual para reaplica-las depois de renomear
		SortedSet<Permissao> permissoes = Permissao.getPermissoesNomeObjeto(getSysConexao(), nomeView);
		String comandosPermissoes = Permissao.getComandoAdicionaPermissoes(permissoes);

		// Any "Old" copy left over is dropped first, since the rename below fails if that name is
		// taken.
		comando = "IF EXISTS(SELECT * FROM sysobjects WHERE type='V' AND name='" + nomeView + "Old')" + " \n";
		comando += "  EXEC('DROP VIEW " + nomeView + "Old')";
		if (!debug && !Sql.executaSQL(getSysConexao(), comando)) {
			mensagem = "Não foi possível excluir \"" + nomeView + "Old\" \n";
			sendMensagem(mensagem);

			return false;
		}

		// Old becomes nomeView + "Old", then Lista00000 takes the live name. The live name is
		// missing only between these two renames. With debug set, neither rename runs and the new
		// code stays as Lista00000.
		if ( !debug && !Sql.renomeiaObjeto(getSysConexao(), nomeView, nomeView + "Old")) {
			mensagem = "Não foi possível renomear \"" + nomeView + "\" \n";
			sendMensagem(mensagem);

			return false;
		}

		// Renomeia a view "Lista00000" para o nome anterior
		if (!debug && !Sql.renomeiaObjeto(getSysConexao(), "Lista00000", nomeView)) {
			mensagem = "Não foi possível renomear \"Lista00000\" \n";
			sendMensagem(mensagem);

			return false;
		}

		// Adiciona Permissoes
		if (!Sql.executaSQL(getSysConexao(), comandosPermissoes)) {
			mensagem = "Não foi possível definir permissões para \"Lista00000\" \n";
			sendMensagem(mensagem);

			return false;
		}

		// Finaliza o temporizador
		long totalTime = System.currentTimeMillis() - initTime;

		mensagem = "[" + totalTime + "] - Terminando Salvamento do código compilado! \n";
		sendMensagem(mensagem);

		return true;
	}

	/**
	 * Ponto reservado para verificações antes da compilação; atualmente não verifica nada.
	 * @throws CompViewException
	 */
	private void hasPreCondicoes() throws CompViewException {
	}
	
	private void carregaInfoTabela() {
		String sql = "SELECT CFOPsTabela, CTCFOPID, CTFiltro, CTSelect, CTFromAdicional \n" +
			"  FROM CFOPsTabelas \n" +
			"  WHERE CFOPsTabela_ID=? ";
		Map<String, Object> registro = Sql.readRegistroUnicoToMap(getSysConexao(), sql, new Object[] { tabelaId });
		if(registro == null){
			Debug.debug(new Throwable(), "A tabela " + tabelaId + " não existe em CFOPsTabela!");
			return;
		}
		
		nomeTabela = (String) registro.get("CFOPsTabela");
		cfopId = (Integer) registro.get("CTCFOPID");
		filtro = (String) registro.get("CTFiltro");
		selectAlternativo = (String) registro.get("CTSelect");
		fromAdicional = (String) registro.get("CTFromAdicional");
	}
	
	public String getNomeView(boolean isClc) {
		// For example, table name "Clientes" with extension "01" gives "ClientesLista01", or
		// "ClientesLista01Clc" for the Clc view.
		String nomeView = sysTabela.getSysTabelaNome() + "Lista" + sysTabela.getExtensao();
		
		if (isClc) {
			nomeView += "Clc";
		}
		
		return nomeView;
	}

	/**
	 * Gera o códido da view CompView
	 * 
	 * @throws CompViewException
	 *             Exceção relatando que não foi possível compilar o código
	 */
	private void compilaAux() throws CompViewException {

		this.codigoCompView = new StringBuffer();
		codigoCompView.append("CREATE VIEW dbo.Lista00000 AS \n");
		codigoCompView.append("SELECT \n");
		// The Clc buffer starts as a copy of the header so both views share the same CREATE and
		// SELECT lines.
		this.codigoCompViewClc = new StringBuffer(codigoCompView); // codigoCompViewClc eh opcional
		// This reads the value from sysTabela, not the field loaded by carregaInfoTabela. The same
		// holds for fromAdicional below, while the filter uses the field.
		String selectAlternativo = sysTabela.selectAlternativo;

		if (selectAlternativo == null || selectAlternativo.isEmpty()) {
			// compila aView automaticamente

			int i = 0;
			// The TreeSet sets the column order by the natural order of SysCampoCompilador.
			// Entries that compare as equal appear only once.
			TreeSet<SysCampoCompilador> sysCampos = new TreeSet<SysCampoCompilador>(compCodigo.getSysCampoCompiladors(sysTabela));

			String codigoCompLinhaView = "";
			String codigoCompLinhaViewClc = "";
			for (SysCampoCompilador sysCampo : sysCampos) {
				// Campos image ficam fora da view
				if (sysCampo.getTipoDB().equalsIgnoreCase("image")) {
					continue;
				}

				// Regras para verificar se o campo deve entrar na view ou nao
				if (sysCampo.isExecucao() || sysCampo.show == null || sysCampo.show != true) {
					continue;
				}

				// i counts emitted columns, so the separator goes only between columns.
				if (i > 0) {
					codigoCompView.append(", \n");
					codigoCompViewClc.append(", \n");
				}

				// Gera os comandos para o codigoCompView
				codigoCompLinhaView = getComandosLinhaView(sysCampo, false);
				codigoCompLinhaViewClc = getComandosLinhaView(sysCampo, true);

				if (codigoCompLinhaView != null && codigoCompLinhaView.length() != 0) {
					codigoCompView.append("    " + codigoCompLinhaView);
					codigoCompViewClc.append("    " + codigoCompLinhaViewClc);

					++i;
				}

			}

		} else {
			// Usa o select alternativo definido para a tabela
			codigoCompView.append(UtilString.indentString(selectAlternativo, 4));
			codigoCompViewClc.append(UtilString.indentString(selectAlternativo, 4));
		}

		String comandosFrom = "";
		String comandosFromClc = "";

		if (sysTabela.isRaizProcesso()) {
			// Testa se há tabela auxiliar de processos
			if (Sql.objetoExiste(getSysConexao(), sysTabela.getNomeComposto())) {
				// Ex.: FROM Processos T INNER JOIN Clientes_NPF TX ON T.Processo_ID=TX.ProcessoID
				comandosFrom = "  FROM Processos T WITH(NOLOCK) INNER JOIN " + sysTabela.getNomeComposto()
						+ " TX WITH(NOLOCK) ON T.Processo_ID=TX.ProcessoID";
			} else {
				comandosFrom = "  FROM Processos T WITH(NOLOCK)";
			}

			codigoCompViewClc = new StringBuffer(codigoCompViewClc);
			comandosFromClc = "  FROM " + sysTabela.getNomeCompostoClc() + " TC WITH(NOLOCK) ";

		} else if (sysTabela.isAnexaProcesso()) {
			// With no auxiliary table, the main view gets no FROM and no extra FROM at all.
			if (Sql.objetoExiste(getSysConexao(), sysTabela.getNomeComposto())) {
				comandosFrom = "  FROM " + sysTabela.getNomeComposto() + " TX WITH(NOLOCK)";
			}

			codigoCompViewClc = new StringBuffer(codigoCompViewClc);
			comandosFromClc = "  FROM " + sysTabela.getNomeCompostoClc() + " TC WITH(NOLOCK) ";
		} else {
			comandosFrom = "  FROM " + sysTabela.getSysTabelaNome() + " T WITH(NOLOCK)";
		}

		// Inserir o SQL_FROM adicional
		String fromAdicional = sysTabela.fromAdicional;

		// FROM TABELAS
		if (!comandosFrom.isEmpty()) {
			codigoCompView.append(" \n");
			codigoCompView.append(comandosFrom);

			if (fromAdicional != null && !fromAdicional.isEmpty()) {
				codigoCompView.append(" \n");
				codigoCompView.append(UtilString.indentString(fromAdicional, 4));
			}
		}
		// FIM FROM TABELAS

		// FROM TABELAS CLC
		if (!comandosFromClc.isEmpty()) {
			codigoCompViewClc.append(" \n");
			codigoCompViewClc.append(comandosFromClc);

			if (fromAdicional != null && !fromAdicional.isEmpty()) {
				codigoCompViewClc.append(" \n");
				codigoCompViewClc.append(UtilString.indentString(fromAdicional, 4));
			}
		}
		// FIM FROM TABELAS CLC

		// Inserir o filtro
		try {
			StringBuffer filtroExpandido = getFiltroExpandido(filtro);

			if ((filtroExpandido != null) && (filtroExpandido.toString().trim().length() > 0)) {
				codigoCompView.append(" \n");
				codigoCompView.append("    WHERE ");
				codigoCompView.append(filtroExpandido);

				codigoCompViewClc.append(" \n");
				codigoCompViewClc.append("    WHERE ");
				codigoCompViewClc.append(filtroExpandido);
			}
		} catch (CompCodigoException compCodigoException) {
			String mensagem = compCodigoException.mensagem;
			throw new CompViewException(mensagem);
		}

		// The Clc view exists only for process tables. For the others it is dropped, and
		// salva(true) returns false.
		if (!sysTabela.isTabelaProcesso()) {
			codigoCompViewClc = null;
		}
	}

	/**
	 * Cria os comandos para a linha do campo na view
	 * 
	 * @return String contendo os comandos de criação do campo na view
	 * @throws CompViewException
	 */
	private String getComandosLinhaView(SysCampoCompilador sysCampo, boolean isClc) throws CompViewException {
		String comandos = "";

		String alias = sysCampo.getAlias();
		SysCampoFormatado.IfDataType tipoI = sysCampo.getIfDataType();
		String tipo = sysCampo.getTipoDB();

		// Prepara o NOME DO CAMPO com o ALIAS
		if (alias == null || alias.isEmpty()) {
			alias = sysCampo.getNome();
		}
		// The alias is bracket-quoted with "]" doubled, so "a]b" becomes "[a]]b]".
		alias = "[" + alias.replace("]", "]]") + "]";

		// The prefix is used only in the lookup subquery. Global fields come from T, others from
		// TX, and every field in the Clc view comes from TC.
		String prefixo = sysCampo.isGlobal ? "T" : "TX";
		prefixo = isClc ? "TC" : prefixo;

		// Há três possibilidades a considerar:
		// 1) O campo é uma chave primária.
		// 2) Tratamento especial para o tipo - ifDataType diferente de NONE (bit)
		// 3) Todos os outros
		if (sysCampo.isPriKey()) {
			// 1) O campo é uma chave primária. Ex.: Countainer [XXXX_ID].
			comandos = sysTabela.getNomePriKey(); // Ex.: Clientes_ID
			alias = sysTabela.getNomeSingular(); // Ex.: Countainer (ao invés de "Countainer ID")

			if (sysTabela.isRaizProcesso()) {
				// Exemplo (da linha inteira): 
				// (SELECT [CFOP] FROM CFOPs C INNER JOIN CFOPsFases CF ON
				// C.CFOP_ID=CF.CFACFOPID WHERE CF.CFOPsFase_ID=ProcCFOPsFaseID)
				// [Fase]
				comandos += ", (SELECT CFOP FROM CFOPs C WITH(NOLOCK) INNER JOIN CFOPsFases CF WITH(NOLOCK) ON C.CFOP_ID=CF.CFACFOPID WHERE CF.CFOPsFase_ID=ProcCFOPsFaseID) "
						+ alias;
			}
		} else if (tipoI == SysCampoFormatado.IfDataType.Interface_do_Campo) {
			// 2) Tratamento especial para o tipo - ifDataType diferente de NONE (bit)
			comandos = getComandosCampoIfDataType(sysCampo) + " " + alias;
		} else if (tipoI == SysCampoFormatado.IfDataType.Forma_de_Armazenamento_no_DB) {
			comandos = getComandosCampoDbDataType(sysCampo) + " " + alias;
		} else {
			if (sysCampo.consultaResultado != null && !sysCampo.consultaResultado.isEmpty()) {
				comandos = "(SELECT TOP 1 " + sysCampo.consultaResultado + " FROM " + sysCampo.getConsultaFrom()
						+ " WHERE " + sysCampo.getConsultaPriKey() + "=" + prefixo + "." + sysCampo.getNome() + ") " + alias;
			} else if (tipoI == SysCampoFormatado.IfDataType.Numérico_Flutuante && !tipo.equalsIgnoreCase("FLOAT")) {
				// Faz a conversão do campo
				comandos = "CONVERT(FLOAT, " + sysCampo.getNome() + ") " + alias;
			} else if (tipo.equalsIgnoreCase("SQL_VARIANT")) {
				comandos = "CONVERT(VARCHAR(50), " + sysCampo.getNome() + ") " + alias;
			} else {
				// 3) Abaixo estão todos os outros
				comandos = sysCampo.getNome() + " " + alias;
			}
		}

		// Parent-id fields add a second column with the fixed alias [<<PAIID>>].
		if (sysCampo.isPaiId()) {
			comandos += ", " + sysCampo.getNome() + " [<<PAIID>>]";
		}

		return comandos;
	}

	/**
	 * Cria os comandos para a linha do campo para o tipo IfDataType.
	 * 
	 * @param sysCampo
	 *            Dados sobre o campo selecionado
	 * @return String contendo os comandos de criação do campo na view
	 */
	private String getComandosCampoIfDataType(SysCampoCompilador sysCampo) {
		// NULL and 0 both map to an empty string. Each enum id maps to its name, and any other
		// value maps to '<TIPO NÃO RECONHECIDO>'. The WHEN clauses are tested in order, so an id
		// of 0 would still give an empty string.
		String comandos = "CASE ISNULL(" + sysCampo.getNome() + ", 0)";
		
		comandos += " WHEN 0 THEN ''";
		for (SysCampoFormatado.IfDataType ifDataType : SysCampoFormatado.IfDataType.values()) {
			comandos += " WHEN " + ifDataType.id() + " THEN '" + ifDataType.getName() + "'";
		}
		
		comandos += " ELSE '<TIPO NÃO RECONHECIDO>' END";
		return comandos;
	}

	/**
	 * Cria os comandos para a linha do campo para o tipo DbDataType.
	 * 
	 * @param sysCampo
	 *            Dados sobre o campo selecionado
	 * @return String contendo os comandos de criação do campo na view
	 */
	private String getComandosCampoDbDataType(SysCampoCompilador sysCampo) {
		String comandos = "CASE ISNULL(" + sysCampo.getNome() + ", 0)";

		comandos += " WHEN 0 THEN ''";
		for (DbDataType dbDataType : DbDataType.values()) {
			comandos += " WHEN " + dbDataType.id() + " THEN '" + dbDataType.getName() + "'";
		}

		comandos += " ELSE '<TIPO NÃO RECONHECIDO>' END";
		return comandos;
	}

	/**
	 * Retorna apenas o início do comando FROM; não é usado.
	 * 
	 * @return String contendo o comando FROM
	 * @throws CompViewException
	 */
	@SuppressWarnings("unused")
	private String getComandosFrom() throws CompViewException {
		return "  FROM ";
	}

	private StringBuffer getFiltroExpandido(String filtro) throws CompCodigoException {
		// With no filter, null is returned and no WHERE clause is written.
		if (filtro == null || filtro.isEmpty()) {
			return null;
		}

		// Declarations left from an earlier expansion are cleared before the new filter is
		// tokenized.
		compCodigo.clearDeclaracaos();

		filtro = converteTagsAntigas(filtro);
		
		TokenManager tokenManager = compCodigo.getTokenManager(null, filtro.toCharArray());
		Token token = null;
		String valor = "";

		StringBuffer filtroExpandido = new StringBuffer();
		boolean oldValorEndsWithSpace = false;
		boolean oldValorEndsWithNewLine = false;
		int lastLine = 0;
		// Reading stops at a null token or at kind 0, the end of input.
		while ((token = tokenManager.getNextToken()) != null && token.kind != 0) {
			valor = compCodigo.valorSubstituto(this, tokenManager, null);
			// Skipped tokens change neither the spacing state nor lastLine.
			if (valor == null) {
				continue;
			}

			// Numero de espacos depende se tinha espaco no valor anterior de substituicao
			if (oldValorEndsWithSpace && valor != null && valor.startsWith(" ")) {
				filtroExpandido.append(" ");
			}
			// Numero de linhas depende se tinha linha no valor anterior de substituicao
			if (oldValorEndsWithNewLine || valor != null && valor.startsWith("\n")) {
				filtroExpandido.append("\n");
			}

			// Identa o token corretamente, de acordo com seu "Ponto de Partida"
			if (token.beginLine != lastLine && lastLine > 0) {
				filtroExpandido.append("\n");
				filtroExpandido.append(UtilString.indentString(valor.trim(), token.beginColumn - 1));
			} else {
				filtroExpandido.append(valor.trim());
			}

			oldValorEndsWithSpace = (valor != null && valor.endsWith(" ")) ? true : false;
			oldValorEndsWithNewLine = (valor != null && valor.endsWith("\n")) ? true : false;

			lastLine = token.beginLine;
		}

		return filtroExpandido;
	}

	private String converteTagsAntigas(String filtroOriginal) {
		String convertida = new String(filtroOriginal);

		Pattern pattern = null;
		Matcher matcher = null;

		// LITERAL makes the parentheses match as text and not as a group, and CASE_INSENSITIVE
		// matches "getuser()" too.
		pattern = Pattern.compile("GetUser()", Pattern.LITERAL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(convertida);
		
		if (matcher.find()) {
			Debug.debug(new Throwable(), "Função obsoleta \"GetUser()\" usada no filtro");
		}
		
		// quoteReplacement keeps the replacement from being read as group references. Every match
		// is replaced, not just the first.
		convertida = matcher.replaceAll(Matcher.quoteReplacement("dbo.GetCurrentUserID()"));

		return convertida;
	}

	private void sendMensagem(String mensagem) {
		// Without a listener, messages go to standard output.
		if (logEventListener == null) {
			System.out.println(mensagem); // Debug
		} else {
			LogEvent logEvent = new LogEvent(this, mensagem);
			logEventListener.messageSent(logEvent);
		}
	}

	class CompViewException extends Exception {
		private static final long serialVersionUID = 1L;
		SysCampoCompilador sysCampo;
		TreeSet<SysCampoCompilador> sysCampos;
		String mensagem;

		CompViewException(String mensagem) {
			this.mensagem = mensagem;
		}

		CompViewException(TreeSet<SysCampoCompilador> sysCampos, String mensagem) {
			this.sysCampos = sysCampos;
			this.mensagem = mensagem;
		}

		CompViewException(SysCampoCompilador sysCampo, String mensagem) {
			this.sysCampo = sysCampo;
			this.mensagem = mensagem;
		}

		@Override
		public String toString() {
			// A single field with a message is reported first, then a set of fields with an
			// optional message, then a lone field, then a lone message.
			if (sysCampo != null && sysCampos == null && mensagem != null) {
				return "ERRO EM [" + sysCampo + " ] " + mensagem;
			} else if (sysCampo == null && sysCampos != null) {

				String string = "OS CAMPOS: \n";

				for (SysCampoCompilador sysCampo : sysCampos) {
					string += "  " + sysCampo + " \n";
				}

				if (mensagem != null) {
					string += " " + mensagem;
				}

				return string;
			} else if (sysCampo != null) {
				return "ERRO EM [" + sysCampo + "]";
			} else if (mensagem != null) {
				return mensagem;
			}

			return "ERRO INDEFINIDO";
		}
	}

	private static void testeCompView() {
		CompView compView = new CompView(null, 75, null);
		compView.compila();

		// Debug
		StringBuffer codigoView = compView.getCodigoView();
		StringBuffer codigoViewClc = compView.getCodigoViewClc();
		System.out.println(codigoView); // Debug
		if (codigoViewClc != null) {
			System.out.println(codigoViewClc); // Debug
		}
	}
}
