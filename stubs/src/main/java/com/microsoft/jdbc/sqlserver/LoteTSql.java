// Part of the SQL Server 2000 driver stand-in: lets H2 run the T-SQL batch forms the program sends (variables, NOCOUNT, NOLOCK hints) and names columns and column types as SQL Server does.
package com.microsoft.jdbc.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Um lote T-SQL vira o que o H2 executa: "DECLARE @var tipo" e "SET NOCOUNT" saem (as variáveis do
 * H2 dispensam declaração), "(NOLOCK)" ganha o WITH, @@SPID vira SESSION_ID() e cada linha
 * "SET @var=..." roda antes, como comando próprio, do comando que o lote devolve (depois do código que a
 * precede; a variável declarada INT recebe INT). O apelido
 * "SELECT nome=expressao" vira "SELECT expressao AS nome", os comandos colados (ou cada um no começo
 * de uma linha) ganham o ";" e a tabela #temporaria é temporária da conexão (LOCAL TEMPORARY) também
 * no H2. ISNULL(coluna, 0|1) tem o tipo da coluna, REVOKE tira o direito de sysprotects, onde
 * estão as concessões e negações, e GRANT e DENY o põem lá; SP_ADDROLEMEMBER e SP_DROPROLEMEMBER
 * põem e tiram o membro do papel em sysmembers. "UPDATE ... FROM ... JOIN" vira MERGE,
 * CLUSTERED sai, [nome]]com colchete] vai entre aspas e cada "IF [NOT] EXISTS(...) comando" ou
 * "IF (condição) comando" roda o comando se o H2 dá a condição por verdadeira. No lote preparado, as
 * linhas "SET @var=?" levam os primeiros parâmetros, e "IF @@ROWCOUNT=0" separa o comando que roda
 * quando o anterior não alterou registro.
 * Um lote com BEGIN TRAN roda numa transação que um erro desfaz, e "COMMIT TRAN" (também em "IF
 * @@Error<>0 ROLLBACK / ELSE COMMIT TRAN") vira o COMMIT.
 */
class LoteTSql {
	private static final Pattern DECLARE = Pattern.compile("(?im)^\\s*DECLARE\\s+@\\w+\\s+\\w+(\\s*\\([^)]*\\))?(\\s*,\\s*@\\w+\\s+\\w+(\\s*\\([^)]*\\))?)*\\s*;?\\s*$");
	private static final Pattern NOCOUNT = Pattern.compile("(?im)^\\s*SET\\s+NOCOUNT\\s+(ON|OFF)\\s*;?\\s*$");
	private static final Pattern NOLOCK = Pattern.compile("(?i)(?<!WITH\\s{0,8})\\(\\s*NOLOCK\\s*\\)");
	/** Parênteses com até três níveis. */
	private static final String PARENTESES = "\\((?:[^()]++|\\((?:[^()]++|\\([^()]*+\\))*+\\))*+\\)";
	/** Operando de & e ~: chamada de função, parênteses, nome, número ou parâmetro. */
	private static final String OPERANDO = "\\w+\\s*" + PARENTESES + "|" + PARENTESES + "|[\\w@.?]+";
	private static final Pattern E_BIT_A_BIT = Pattern.compile("((?i:CASE\\b(?:(?!\\b(?:CASE|END)\\b)[\\s\\S])*\\bEND\\b)|" + OPERANDO + ")\\s*&(?!&)\\s*(" + OPERANDO + ")");
	private static final Pattern NAO_BIT_A_BIT = Pattern.compile("~\\s*(" + OPERANDO + ")");
	private static final Pattern DATEADD_PARAMETRO = Pattern.compile("(?i)(\\bDATEADD\\s*\\(\\s*\\w+\\s*,[^,()]*,\\s*)\\?(\\s*\\))");
	private static final Pattern NUMERO_COLADO = Pattern.compile("(?i)(?<![\\w.])(\\d+)(ORDER|GROUP|UNION|FROM|WHERE|HAVING|AND|OR)\\b");
	private static final Pattern BEGIN_TRAN = Pattern.compile("(?im)^\\s*BEGIN\\s+TRAN(SACTION)?\\s*$");
	private static final Pattern COMMIT_SE_SEM_ERRO = Pattern.compile("(?im)^\\s*(IF\\s+@@ERROR\\s*<>\\s*0\\s+ROLLBACK\\s*\\n\\s*ELSE\\s+)?COMMIT\\s+TRAN(SACTION)?\\s*$");
	private static final Pattern HEXADECIMAL = Pattern.compile("\\b0x([0-9A-Fa-f]+)\\b");
	private static final Pattern SET_VARIAVEL = Pattern.compile("(?i)^\\s*SET\\s+(@\\w+)\\s*=(.*)");
	private static final Pattern ITEM_ALIAS = Pattern.compile("(?s)((?:\\s|/\\*.*?\\*/)*)([A-Za-z_]\\w*)\\s*=(?![=<>])\\s*(.*?)(\\s*)");
	private static final Pattern FIM_LISTA = Pattern.compile("(?i)FROM|INTO|WHERE|UNION|ORDER|GROUP|HAVING");
	private static final Pattern PROXIMO_COMANDO = Pattern.compile("(?i)\\s*(INSERT|UPDATE|DELETE)\\b");
	private static final Pattern TABELA_TEMPORARIA = Pattern.compile("(?i)\\bCREATE\\s+TABLE\\s+(?=#)");
	private static final Pattern INSERT_SEM_INTO = Pattern.compile("(?i)\\s+(?!INTO\\b|AS\\b|EXEC)[#\\[A-Za-z_]");
	private static final Pattern DISTINCT_TOP = Pattern.compile("(?i)\\s+(DISTINCT|TOP\\s+\\d+)\\b");
	private static final Pattern SE_NENHUM = Pattern.compile("(?im)^\\s*IF\\s+@@ROWCOUNT\\s*=\\s*0\\s*$");
	private static final Pattern ISNULL_COLUNA = Pattern.compile("(?i)(\\bISNULL\\s*\\(\\s*[A-Za-z_][\\w.]*\\s*,\\s*)([01])(?=\\s*\\))");
	private static final Pattern REVOKE = Pattern.compile("(?im)^(\\s*)REVOKE\\s+(\\w+)\\s+ON\\s+\\[?(\\w+)\\]?\\s+(?:TO|FROM)\\s+\\[?(\\w+)\\]?(?:\\s+CASCADE)?[ \\t]*$");
	private static final Pattern GRANT = Pattern.compile("(?im)^(\\s*)(GRANT|DENY)\\s+(\\w+)\\s+ON\\s+\\[?(\\w+)\\]?\\s+TO\\s+\\[?(\\w+)\\]?(\\s+WITH\\s+GRANT\\s+OPTION)?[ \\t]*$");
	/** "[IF condição BEGIN] EXEC SP_ADDROLEMEMBER|SP_DROPROLEMEMBER papel, membro [END]", cada nome entre aspas, variável ou parâmetro. */
	private static final Pattern MEMBRO_PAPEL = Pattern.compile("(?i)(?:\\bIF\\s+([^\\n]+?)\\s+BEGIN\\s+)?\\bEXEC(?:UTE)?\\s+SP_(ADD|DROP)ROLEMEMBER\\s+('[^']*'|@\\w+|\\?)\\s*,\\s*('[^']*'|@\\w+|\\?)([ \\t]+END\\b)?");
	private static final Pattern COMENTARIO = Pattern.compile("('(?:[^']|'')*')|--[^\\n]*");
	/** Nome entre colchetes (ou texto entre aspas, que fica como está); "]]" é o "]" do nome. */
	private static final Pattern NOME_COLCHETES = Pattern.compile("'(?:[^']|'')*'|\\[((?:[^\\]\\n]|\\]\\])*)\\]");
	private static final Pattern CLUSTERED = Pattern.compile("(?i)\\b(KEY|UNIQUE|CREATE)\\s+(?:NON)?CLUSTERED\\b");
	private static final Pattern UPDATE_FROM = Pattern.compile("(?is)\\bUPDATE\\s+(\\w+)\\s+SET\\s+([^;?]*?)\\s+FROM\\s+\\1\\s+(?:INNER\\s+)?JOIN\\s+(\\w+(?:\\s+(?!ON\\b)\\w+)?)\\s+ON\\s+([^;?]*?)(?:\\s+WHERE\\s+([^;?]*?))?\\s*(?=;|\\z)");
	/** "IF [NOT] EXISTS(consulta)" ou "IF (condição)" no começo de uma linha, seguido do comando que rege (sem ELSE). */
	private static final Pattern SE = Pattern.compile("(?im)^[ \\t]*IF\\s+((?:NOT\\s+)?EXISTS\\s*" + PARENTESES + "|" + PARENTESES + ")\\s+[;\\s]*(?=(?:ALTER|CREATE|DROP|INSERT|UPDATE|DELETE)\\b(?:(?!\\n\\s*ELSE\\b)[^;])*(?:;|\\z))");
	private static final Pattern FROM = Pattern.compile("(?i)\\bFROM\\b");
	private static final Pattern COMANDO = Pattern.compile("(?i)INSERT|UPDATE|DELETE|MERGE|ALTER|CREATE|DROP|GRANT|REVOKE|DENY");

	final ArrayList<String> antes = new ArrayList<>();
	final String comando;
	/** O lote abre transação (BEGIN TRAN): um erro nele a desfaz. */
	final boolean transacao;
	/** O comando depois de "IF @@ROWCOUNT=0": roda quando comando não alterou registro. */
	final String seNenhum;
	/** Quantos dos parâmetros do lote são das linhas "SET @var=?". */
	final int quantParametrosAntes;
	/** Depois de comando, cada "IF condição comando" do lote: a condição, o comando que ela rege e os comandos até o IF seguinte. */
	final ArrayList<String[]> condicionais = new ArrayList<>();

	//-----------------------------------------------------------------------------------
	LoteTSql(String sql) {
		// os comentários "--" saem (fora do texto entre aspas): seu texto não entra nas regras abaixo
		String semComentarios = COMENTARIO.matcher(sql).replaceAll("$1");
		String texto = NOCOUNT.matcher(DECLARE.matcher(semComentarios).replaceAll("")).replaceAll("");
		// BEGIN TRAN … [IF @@Error<>0 ROLLBACK ELSE] COMMIT TRAN: aqui um erro interrompe o lote e o
		// desfaz, então, chegando ao IF, @@Error é 0 e o lote termina com o COMMIT
		transacao = BEGIN_TRAN.matcher(texto).find();
		texto = COMMIT_SE_SEM_ERRO.matcher(BEGIN_TRAN.matcher(texto).replaceAll("BEGIN TRANSACTION;")).replaceAll(";\nCOMMIT;");
		texto = NOLOCK.matcher(texto).replaceAll("WITH (NOLOCK)").replace("@@SPID", "SESSION_ID()");
		texto = bitABit(texto);
		// "<> 0ORDER BY": o número colado à palavra seguinte, que o SQL Server separa
		texto = NUMERO_COLADO.matcher(texto).replaceAll("$1 $2");
		// a data de DATEADD(parte, n, ?) como no SQL Server, que converte o texto do parâmetro
		texto = DATEADD_PARAMETRO.matcher(texto).replaceAll("$1CAST(? AS TIMESTAMP)$2");
		texto = TABELA_TEMPORARIA.matcher(texto).replaceAll("CREATE LOCAL TEMPORARY TABLE ");
		// ISNULL(coluna, 0|1) tem o tipo da coluna, como no SQL Server: o 0/1 como bit, o menor tipo do H2
		texto = ISNULL_COLUNA.matcher(texto).replaceAll("$1CAST($2 AS BIT)");
		// REVOKE direito ON objeto TO|FROM usuario (o H2 só lê FROM, e os grupos não são papéis dele)
		texto = REVOKE.matcher(texto).replaceAll("$1DELETE FROM sysprotects WHERE id=OBJECT_ID('$3') AND uid=USER_ID('$4') AND Action=" + acao("$2"));
		// GRANT|DENY direito ON objeto TO usuario [WITH GRANT OPTION]: a concessão (205, 204 com a opção) ou a negação (206)
		// em sysprotects, no lugar da que o usuário tinha para o direito
		texto = GRANT.matcher(texto).replaceAll(m -> "$1MERGE INTO sysprotects(id, uid, Action, ProtectType, columns) KEY(id, uid, Action) VALUES(OBJECT_ID('$4'), USER_ID('$5'), "
				+ acao("$3") + ", " + (m.group(2).equalsIgnoreCase("DENY") ? 206 : m.group(6) == null ? 205 : 204) + ", '1' || REPEAT('0', 256))");
		// sp_addrolemember papel, membro põe o membro do papel em sysmembers, sp_droprolemember o tira; sob "IF condição
		// BEGIN ... END", se a condição vale
		texto = MEMBRO_PAPEL.matcher(texto).replaceAll(m -> Matcher.quoteReplacement((m.group(2).equalsIgnoreCase("ADD")
				? "MERGE INTO sysmembers(groupuid, memberuid) KEY(groupuid, memberuid) SELECT USER_ID(" + m.group(3) + "), USER_ID(" + m.group(4) + ")" + (m.group(1) == null ? "" : " WHERE " + m.group(1))
				: "DELETE FROM sysmembers WHERE groupuid=USER_ID(" + m.group(3) + ") AND memberuid=USER_ID(" + m.group(4) + ")" + (m.group(1) == null ? "" : " AND (" + m.group(1) + ")"))
				+ (m.group(1) == null && m.group(5) != null ? m.group(5) : "")));
		// CLUSTERED e NONCLUSTERED: o modo de guardar a chave ou o índice, que o H2 não escolhe
		texto = CLUSTERED.matcher(texto).replaceAll("$1");
		// [nome]]com colchete]: "]]" é o "]" do nome, que o H2 lê entre aspas
		texto = NOME_COLCHETES.matcher(texto).replaceAll(m -> Matcher.quoteReplacement(m.group(1) == null || !m.group(1).contains("]]") ? m.group()
				: "\"" + m.group(1).replace("]]", "]").replace("\"", "\"\"") + "\""));
		StringBuilder resto = new StringBuilder();
		for (String linha : texto.split("\n", -1)) {
			Matcher set = SET_VARIAVEL.matcher(linha);
			if (set.matches()) {
				// o código antes da linha (o INSERT de "SET @ID=SCOPE_IDENTITY()") roda antes dela
				if (!resto.toString().trim().isEmpty()) {
					antes.add(mergeUpdate(converteAlias(resto.toString())));
					resto.setLength(0);
				}
				// a variável declarada INT recebe o valor como INT, como no SQL Server
				String valor = set.group(2).trim().replaceAll(";$", "");
				boolean inteira = Pattern.compile("(?im)^\\s*DECLARE\\b[^\\n]*" + set.group(1) + "\\s+INT\\b").matcher(semComentarios).find();
				antes.add("SET " + set.group(1) + "=" + (inteira ? "CAST(" + valor + " AS INT)" : valor));
			} else {
				resto.append(linha).append('\n');
			}
		}
		String comando = converteAlias(antes.isEmpty() ? texto : resto.toString());
		Matcher matcher = SE_NENHUM.matcher(comando);
		seNenhum = matcher.find() ? comando.substring(matcher.end()) : null;
		comando = seNenhum != null ? comando.substring(0, matcher.start()) : comando;
		// IF [NOT] EXISTS(consulta) comando, IF (condição) comando: o lote roda até o IF, a condição é
		// consultada e o comando roda se ela vale (executaCondicionais)
		Matcher se = SE.matcher(comando);
		int fim = seNenhum == null && comando.indexOf('?') < 0 && se.find() ? se.start() : comando.length();
		this.comando = mergeUpdate(comando.substring(0, fim));
		while (fim < comando.length()) {
			int inicioRegido = se.end();
			String condicao = se.group(1);
			fim = se.find(inicioRegido) ? se.start() : comando.length();
			int fimRegido = Math.min(fimComando(comando, inicioRegido), fim);
			condicionais.add(new String[] { condicao, mergeUpdate(comando.substring(inicioRegido, fimRegido)), mergeUpdate(comando.substring(fimRegido, fim)) });
		}
		quantParametrosAntes = String.join("\n", antes).replaceAll("[^?]", "").length();
	} //LoteTSql

	//-----------------------------------------------------------------------------------
	/** O código do direito ("SELECT", "INSERT" ...) em sysprotects.Action. */
	private static String acao(String direito) {
		return "CASE UPPER('" + direito + "') WHEN 'REFERENCES' THEN 26 WHEN 'SELECT' THEN 193 WHEN 'INSERT' THEN 195 WHEN 'DELETE' THEN 196"
				+ " WHEN 'UPDATE' THEN 197 WHEN 'EXECUTE' THEN 224 END";
	} //acao

	//-----------------------------------------------------------------------------------
	/**
	 * "UPDATE tabela SET ... FROM tabela INNER JOIN outra [apelido] ON condição [WHERE condição]", o UPDATE do
	 * T-SQL com junção, é o MERGE do H2: cada registro da tabela que a junção acha é atualizado.
	 */
	static String mergeUpdate(String sql) {
		return UPDATE_FROM.matcher(sql).replaceAll(m -> Matcher.quoteReplacement("MERGE INTO " + m.group(1) + " USING " + m.group(3) + " ON (" + m.group(4) + ")"
				+ (m.group(5) == null ? "" : " AND (" + m.group(5) + ")") + " WHEN MATCHED THEN UPDATE SET " + m.group(2)));
	} //mergeUpdate

	//-----------------------------------------------------------------------------------
	/** Onde termina o comando que começa em inicio: no ";" fora de parênteses e de texto entre aspas, ou no fim do lote. */
	private static int fimComando(String sql, int inicio) {
		int nivel = 0;
		boolean aspas = false;
		for (int i = inicio; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				aspas = !aspas;
			} else if (!aspas && (c == '(' || c == ')')) {
				nivel += c == '(' ? 1 : -1;
			} else if (!aspas && nivel == 0 && c == ';') {
				return i;
			}
		}
		return sql.length();
	} //fimComando

	//-----------------------------------------------------------------------------------
	/**
	 * "a & b" (a também CASE ... END) vira BITAND(a, b), o parâmetro como int (o H2 não acha o tipo de "?" em BITAND), "~a" vira
	 * BITNOT(a) e o número 0x1F, decimal: o H2 não tem os operadores e lê 0x como binário.
	 */
	static String bitABit(String sql) {
		Matcher matcher = HEXADECIMAL.matcher(sql);
		StringBuffer saida = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(saida, String.valueOf(Long.parseLong(matcher.group(1), 16)));
		}
		sql = NAO_BIT_A_BIT.matcher(matcher.appendTail(saida)).replaceAll("BITNOT($1)");
		for (String anterior = null; !sql.equals(anterior);) {
			anterior = sql;
			sql = E_BIT_A_BIT.matcher(sql).replaceFirst(m -> Matcher.quoteReplacement("BITAND(" + comTipo(m.group(1)) + ", " + comTipo(m.group(2)) + ")"));
		}
		return sql;
	} //bitABit

	//-----------------------------------------------------------------------------------
	private static String comTipo(String operando) {
		return operando.equals("?") ? "CAST(? AS INT)" : operando;
	} //comTipo

	//-----------------------------------------------------------------------------------
	/**
	 * "SELECT nome=expressao" (o apelido à moda do T-SQL) vira "SELECT expressao AS nome", em cada
	 * lista de SELECT, também nas subconsultas entre parênteses; o comando colado ao ")" do anterior
	 * ("...VALUES(...)INSERT ...") ganha o ";" que o T-SQL dispensa; "INSERT tabela" ganha o INTO.
	 */
	static String converteAlias(String sql) {
		StringBuilder saida = new StringBuilder();
		int inicioItem = -1;
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			if (c == '\'') {
				int fim = sql.indexOf('\'', i + 1);
				while (fim > 0 && fim + 1 < sql.length() && sql.charAt(fim + 1) == '\'') {
					fim = sql.indexOf('\'', fim + 2);
				}
				fim = fim < 0 ? sql.length() : fim + 1;
				saida.append(sql, i, fim);
				i = fim;
			} else if (c == '(') {
				int nivel = 0, fim = i;
				for (; fim < sql.length(); fim++) {
					char d = sql.charAt(fim);
					if (d == '\'') {
						fim = sql.indexOf('\'', fim + 1);
						if (fim < 0) fim = sql.length();
					} else if (d == '(') {
						nivel++;
					} else if (d == ')' && --nivel == 0) {
						break;
					}
				}
				saida.append('(').append(converteAlias(sql.substring(i + 1, Math.min(fim, sql.length())))).append(fim < sql.length() ? ")" : "");
				i = fim + 1;
				if (i < sql.length() && PROXIMO_COMANDO.matcher(sql).region(i, sql.length()).lookingAt()) {
					saida.append(';');
				}
			} else if (Character.isLetter(c) && (i == 0 || !Character.isLetterOrDigit(sql.charAt(i - 1)) && sql.charAt(i - 1) != '_' && sql.charAt(i - 1) != '@')) {
				int fim = i;
				while (fim < sql.length() && (Character.isLetterOrDigit(sql.charAt(fim)) || sql.charAt(fim) == '_')) fim++;
				String palavra = sql.substring(i, fim);
				if (palavra.equalsIgnoreCase("SELECT")) {
					fechaItem(saida, inicioItem);
					saida.append(palavra);
					Matcher m = DISTINCT_TOP.matcher(sql).region(fim, sql.length());
					if (m.lookingAt()) {
						saida.append(m.group());
						fim = m.end();
					}
					inicioItem = saida.length();
				} else {
					// o comando que começa uma linha, depois de outro: o T-SQL dispensa o ";" entre eles
					boolean novoComando = COMANDO.matcher(palavra).matches() && sql.substring(sql.lastIndexOf('\n', i - 1) + 1, i).trim().isEmpty() && terminaComando(saida);
					if (FIM_LISTA.matcher(palavra).matches() || novoComando) {
						fechaItem(saida, inicioItem);
						inicioItem = -1;
					}
					saida.append(novoComando ? ";" : "").append(palavra);
					// "INSERT tabela" do T-SQL é "INSERT INTO tabela"
					if (palavra.equalsIgnoreCase("INSERT") && INSERT_SEM_INTO.matcher(sql).region(fim, sql.length()).lookingAt()) {
						saida.append(" INTO");
					}
				}
				i = fim;
			} else if (c == ',' && inicioItem >= 0) {
				fechaItem(saida, inicioItem);
				saida.append(c);
				inicioItem = saida.length();
				i++;
			} else {
				saida.append(c);
				i++;
			}
		}
		fechaItem(saida, inicioItem);
		return saida.toString();
	} //converteAlias

	//-----------------------------------------------------------------------------------
	private static void fechaItem(StringBuilder saida, int inicioItem) {
		if (inicioItem < 0) {
			return;
		}
		Matcher matcher = ITEM_ALIAS.matcher(saida.substring(inicioItem));
		if (matcher.matches()) {
			saida.setLength(inicioItem);
			saida.append(matcher.group(1)).append(matcher.group(3)).append(" AS ").append(matcher.group(2)).append(matcher.group(4));
		}
	} //fechaItem

	//-----------------------------------------------------------------------------------
	/** O texto antes de um comando (já sem os comentários, que o construtor tira) termina outro: tem código, sem ";" no fim, e a última linha não é a do IF que rege o comando. */
	private static boolean terminaComando(CharSequence antes) {
		String codigo = antes.toString().trim();
		return !codigo.isEmpty() && !codigo.endsWith(";") && !codigo.substring(codigo.lastIndexOf('\n') + 1).trim().matches("(?is)IF\\b.*");
	}

	//-----------------------------------------------------------------------------------
	void executaAntes(Connection connection) throws SQLException {
		for (String sql : antes) {
			try (Statement statement = connection.createStatement()) {
				statement.execute(sql);
			}
		}
	} //executaAntes

	//-----------------------------------------------------------------------------------
	/** Os condicionais do lote, depois do comando: o H2 responde a condição, e o comando regido roda se ela vale. */
	void executaCondicionais(Connection connection) throws SQLException {
		for (String[] condicional : condicionais) {
			try (Statement statement = connection.createStatement()) {
				ResultSet resultSet = statement.executeQuery("SELECT CASE WHEN " + condicional[0] + " THEN 1 ELSE 0 END");
				if (resultSet.next() && resultSet.getInt(1) == 1) {
					statement.execute(condicional[1]);
				}
				statement.execute(condicional[2]);
			}
		}
	} //executaCondicionais

	//-----------------------------------------------------------------------------------
	/**
	 * A conexão do H2 com cada SQL passado por LoteTSql (prepare*, execute*, addBatch) e os nomes de
	 * tipo das colunas dos resultados nos do SQL Server (getColumnTypeName), smallint e tinyint como Short.
	 * A coluna leva o nome como a consulta o escreve (getColumnName, getColumnLabel), como no SQL Server.
	 */
	static Connection envolve(Connection connection) {
		return (Connection) envolve(connection, connection, Connection.class, null);
	} //envolve

	//-----------------------------------------------------------------------------------
	/** consulta: o SQL de que vem alvo (comando preparado, resultado e seus metadados). */
	private static Object envolve(final Connection connection, final Object alvo, Class<?> interfaceJdbc, final String consulta) {
		return Proxy.newProxyInstance(LoteTSql.class.getClassLoader(), new Class<?>[] { interfaceJdbc }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				String nome = method.getName();
				LoteTSql lote = null;
				String sql = consulta;
				if (args != null && args.length > 0 && args[0] instanceof String && (nome.startsWith("prepare") || nome.startsWith("execute") || nome.equals("addBatch"))) {
					sql = (String) args[0];
					lote = new LoteTSql(sql);
					if (!lote.isPreparadoAParte(nome)) {
						lote.executaAntes(connection);
					}
					args[0] = lote.comando;
				}
				Object resultado;
				try {
					resultado = method.invoke(alvo, args);
				} catch (InvocationTargetException invocationTargetException) {
					if (lote != null && lote.transacao) {
						try (Statement statement = connection.createStatement()) {
							statement.execute("ROLLBACK");
						}
					}
					throw invocationTargetException.getCause();
				}
				if (lote != null && nome.startsWith("execute")) {
					lote.executaCondicionais(connection);
				}
				if (nome.equals("getObject") && args.length == 1 && resultado instanceof Integer && alvo instanceof ResultSet) {
					// smallint e tinyint chegam como Short, como nos drivers do SQL Server
					ResultSet resultSet = (ResultSet) alvo;
					int tipoColuna = resultSet.getMetaData().getColumnType(args[0] instanceof Integer ? (Integer) args[0] : resultSet.findColumn((String) args[0]));
					if (tipoColuna == Types.SMALLINT || tipoColuna == Types.TINYINT) {
						return ((Integer) resultado).shortValue();
					}
				}
				if (nome.equals("getColumnTypeName")) {
					return nomeTipoSqlServer((String) resultado);
				}
				if (nome.equals("getColumnName") || nome.equals("getColumnLabel")) {
					return nomeComoConsulta(consulta, (String) resultado);
				}
				Class<?> tipo = method.getReturnType();
				if (resultado != null && (tipo == Statement.class || tipo == PreparedStatement.class || tipo == CallableStatement.class || tipo == ResultSet.class || tipo == ResultSetMetaData.class)) {
					Object envolvido = envolve(connection, resultado, tipo, sql);
					return lote != null && lote.isPreparadoAParte(nome) ? lote.preparado(connection, (PreparedStatement) envolvido) : envolvido;
				}
				return resultado;
			}
		});
	} //envolve

	//-----------------------------------------------------------------------------------
	/** O nome da coluna como a lista do SELECT da consulta o escreve; o do H2 (o da tabela) se ela não o tem. */
	static String nomeComoConsulta(String consulta, String nome) {
		if (consulta == null || nome == null) {
			return nome;
		}
		Matcher from = FROM.matcher(consulta);
		Matcher matcher = Pattern.compile("(?i)(?<![\\w@#])" + Pattern.quote(nome) + "(?!\\w)").matcher(consulta);
		matcher.region(0, from.find() ? from.start() : consulta.length());
		return matcher.find() ? matcher.group() : nome;
	} //nomeComoConsulta

	//-----------------------------------------------------------------------------------
	/** Lote preparado (prepareStatement) com "SET @var=?", "IF @@ROWCOUNT=0" ou condicionais: roda por preparado(). */
	private boolean isPreparadoAParte(String nomeMetodo) {
		return nomeMetodo.equals("prepareStatement") && (quantParametrosAntes > 0 || seNenhum != null || !condicionais.isEmpty());
	} //isPreparadoAParte

	//-----------------------------------------------------------------------------------
	/**
	 * O comando preparado do lote: os primeiros parâmetros são os das linhas "SET @var=?", que rodam
	 * preparadas antes do comando a cada execução; os demais são do comando. Depois, seNenhum roda
	 * quando o comando não alterou registro, e os condicionais rodam por último.
	 */
	private PreparedStatement preparado(final Connection connection, final PreparedStatement preparedStatement) {
		final HashMap<Integer, Object[]> parametros = new HashMap<Integer, Object[]>();
		return (PreparedStatement) Proxy.newProxyInstance(LoteTSql.class.getClassLoader(), new Class<?>[] { PreparedStatement.class }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				try {
					if (method.getName().startsWith("set") && args != null && args.length > 1 && args[0] instanceof Integer) {
						if ((Integer) args[0] <= quantParametrosAntes) {
							parametros.put((Integer) args[0], new Object[] { method, args.clone() });
							return null;
						}
						args[0] = (Integer) args[0] - quantParametrosAntes;
					} else if (method.getName().equals("clearParameters")) {
						parametros.clear();
					} else if (method.getName().startsWith("execute") && args == null) {
						int indice = 0;
						for (String sql : antes) {
							try (PreparedStatement set = connection.prepareStatement(sql)) {
								for (int i = 1; i <= sql.replaceAll("[^?]", "").length(); i++) {
									Object[] chamada = parametros.get(++indice);
									if (chamada != null) {
										Object[] argumentos = ((Object[]) chamada[1]).clone();
										argumentos[0] = i;
										((Method) chamada[0]).invoke(set, argumentos);
									}
								}
								set.execute();
							}
						}
						Object resultado = method.invoke(preparedStatement, args);
						if (seNenhum != null && (resultado instanceof Integer ? (Integer) resultado : preparedStatement.getUpdateCount()) == 0) {
							try (Statement statement = connection.createStatement()) {
								statement.execute(seNenhum);
							}
						}
						executaCondicionais(connection);
						return resultado;
					}
					return method.invoke(preparedStatement, args);
				} catch (InvocationTargetException invocationTargetException) {
					throw invocationTargetException.getCause();
				}
			}
		});
	} //preparado

	//-----------------------------------------------------------------------------------
	/** O nome que o SQL Server dá ao tipo que o H2 chama nomeH2. */
	static String nomeTipoSqlServer(String nomeH2) {
		switch (nomeH2 == null ? "" : nomeH2.toUpperCase()) {
		case "INTEGER": return "int";
		case "CHARACTER VARYING": case "VARCHAR_IGNORECASE": return "varchar";
		case "CHARACTER": return "char";
		case "BOOLEAN": return "bit";
		case "TIMESTAMP": case "DATE": case "TIME": return "datetime";
		case "DOUBLE PRECISION": return "float";
		case "CHARACTER LARGE OBJECT": return "text";
		case "BINARY LARGE OBJECT": return "image";
		case "BINARY VARYING": return "varbinary";
		case "UUID": return "uniqueidentifier";
		case "NULL": return "int";
		default: return nomeH2 == null ? null : nomeH2.toLowerCase();
		}
	} //nomeTipoSqlServer
} //LoteTSql
