// Part of the SQL Server 2000 driver stand-in: lets H2 run the T-SQL batch forms the program sends (variables, NOCOUNT, NOLOCK hints).
package com.microsoft.jdbc.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Um lote T-SQL vira o que o H2 executa: "DECLARE @var tipo" e "SET NOCOUNT" saem (as variáveis do
 * H2 dispensam declaração), "(NOLOCK)" ganha o WITH, @@SPID vira SESSION_ID() e cada linha
 * "SET @var=..." roda antes, como comando próprio, do comando que o lote devolve.
 */
class LoteTSql {
	private static final Pattern DECLARE = Pattern.compile("(?im)^\\s*DECLARE\\s+@\\w+\\s+\\w+(\\s*\\([^)]*\\))?(\\s*,\\s*@\\w+\\s+\\w+(\\s*\\([^)]*\\))?)*\\s*;?\\s*$");
	private static final Pattern NOCOUNT = Pattern.compile("(?im)^\\s*SET\\s+NOCOUNT\\s+(ON|OFF)\\s*;?\\s*$");
	private static final Pattern NOLOCK = Pattern.compile("(?i)(?<!WITH\\s{0,8})\\(\\s*NOLOCK\\s*\\)");
	private static final Pattern SET_VARIAVEL = Pattern.compile("(?i)^\\s*SET\\s+@\\w+\\s*=.*");

	final ArrayList<String> antes = new ArrayList<>();
	final String comando;

	//-----------------------------------------------------------------------------------
	LoteTSql(String sql) {
		String texto = NOCOUNT.matcher(DECLARE.matcher(sql).replaceAll("")).replaceAll("");
		texto = NOLOCK.matcher(texto).replaceAll("WITH (NOLOCK)").replace("@@SPID", "SESSION_ID()");
		StringBuilder resto = new StringBuilder();
		for (String linha : texto.split("\n", -1)) {
			if (SET_VARIAVEL.matcher(linha).matches()) {
				antes.add(linha.trim().replaceAll(";$", ""));
			} else {
				resto.append(linha).append('\n');
			}
		}
		comando = antes.isEmpty() ? texto : resto.toString();
	} //LoteTSql

	//-----------------------------------------------------------------------------------
	void executaAntes(Connection connection) throws SQLException {
		for (String sql : antes) {
			try (Statement statement = connection.createStatement()) {
				statement.execute(sql);
			}
		}
	} //executaAntes

	//-----------------------------------------------------------------------------------
	/**
	 * A conexão do H2 com cada SQL de createStatement/prepareStatement/prepareCall passado por
	 * LoteTSql.
	 */
	static Connection envolve(final Connection connection) {
		return (Connection) Proxy.newProxyInstance(LoteTSql.class.getClassLoader(), new Class<?>[] { Connection.class }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				try {
					if (args != null && args.length > 0 && args[0] instanceof String && method.getName().startsWith("prepare")) {
						LoteTSql lote = new LoteTSql((String) args[0]);
						lote.executaAntes(connection);
						args[0] = lote.comando;
					}
					Object resultado = method.invoke(connection, args);
					if (resultado instanceof Statement && method.getName().equals("createStatement")) {
						return envolve(connection, (Statement) resultado);
					}
					return resultado;
				} catch (InvocationTargetException invocationTargetException) {
					throw invocationTargetException.getCause();
				}
			}
		});
	} //envolve

	//-----------------------------------------------------------------------------------
	private static Statement envolve(final Connection connection, final Statement statement) {
		return (Statement) Proxy.newProxyInstance(LoteTSql.class.getClassLoader(), new Class<?>[] { Statement.class }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				try {
					if (args != null && args.length > 0 && args[0] instanceof String && method.getName().startsWith("execute")) {
						LoteTSql lote = new LoteTSql((String) args[0]);
						lote.executaAntes(connection);
						args[0] = lote.comando;
					} else if (method.getName().equals("getConnection")) {
						return proxy;
					}
					return method.invoke(statement, args);
				} catch (InvocationTargetException invocationTargetException) {
					throw invocationTargetException.getCause();
				}
			}
		});
	} //envolve
} //LoteTSql
