// Stand-in for the Microsoft SQL Server 2000 JDBC driver: it hands each statement to an H2 database (MSSQLServer mode) under the user's home folder.
package com.microsoft.jdbc.sqlserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * Aceita URLs "jdbc:microsoft:sqlserver://HOST[:PORTA][;DatabaseName=DB][;chave=valor...]" só para o
 * servidor desta máquina. O banco DB é o arquivo H2 ~/.jbusiness/h2/DB, criado no primeiro uso pela
 * conta interna "sa" (senha aleatória guardada em ~/.jbusiness/h2/DB.sa) com os scripts listados em
 * seed/index.txt; scripts acrescentados depois ao índice rodam na conexão seguinte. Usuário e senha
 * do programa são conferidos pelo próprio H2.
 */
public class SQLServerDriver implements Driver {
	private static final String PREFIXO = "jdbc:microsoft:sqlserver://";
	// OPTIMIZE_OR=FALSE: H2 would turn "a=1 OR b=1" on bit columns into an IN that it then refuses;
	// AUTO_SERVER: as SQL Server takes the connections of several programs, the process that opens the
	// file serves it to the others, on this machine's loopback only, and AUTO_RECONNECT lets them go on
	// when that process ends
	private static final String OPCOES = ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE;IGNORE_CATALOGS=TRUE;OPTIMIZE_OR=FALSE;AUTO_SERVER=TRUE;AUTO_RECONNECT=TRUE";
	private static final String DONO = "sa";

	static {
		System.getProperties().putIfAbsent("h2.bindAddress", "127.0.0.1");
	}

	private static final Driver h2 = org.h2.Driver.load();

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException sqlException) {
			throw new ExceptionInInitializerError(sqlException);
		}
	}

	//-----------------------------------------------------------------------------------
	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.regionMatches(true, 0, PREFIXO, 0, PREFIXO.length());
	} //acceptsURL

	//-----------------------------------------------------------------------------------
	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		// As chaves valem sem distinção de maiúsculas; as da URL prevalecem sobre as de info.
		Properties propriedades = new Properties();
		if (info != null) {
			for (String chave : info.stringPropertyNames()) {
				propriedades.setProperty(chave.toLowerCase(Locale.ROOT), info.getProperty(chave));
			}
		}
		String[] partes = url.substring(PREFIXO.length()).split(";");
		for (int i = 1; i < partes.length; i++) {
			int igual = partes[i].indexOf('=');
			if (igual > 0) {
				propriedades.setProperty(partes[i].substring(0, igual).trim().toLowerCase(Locale.ROOT), partes[i].substring(igual + 1));
			}
		}
		String servidor = partes[0].trim();
		String host = servidor.split("[:\\\\]")[0];
		if (!host.equalsIgnoreCase("localhost") && !host.equals("127.0.0.1")) {
			throw new SQLException("[Microsoft][SQLServer 2000 Driver for JDBC]Error establishing socket to host and port: " + servidor + ". Reason: Connection refused", "08001", 0);
		}
		String nomeDb = propriedades.getProperty("databasename", "");
		if (nomeDb.isEmpty()) {
			nomeDb = "master";
		}
		File arquivo = new File(System.getProperty("user.home"), ".jbusiness" + File.separator + "h2" + File.separator + nomeDb);
		String urlH2 = "jdbc:h2:file:" + arquivo.getAbsolutePath() + OPCOES;
		preparaBanco(arquivo, urlH2);
		Properties login = new Properties();
		login.setProperty("user", propriedades.getProperty("user", ""));
		login.setProperty("password", propriedades.getProperty("password", ""));
		return LoteTSql.envolve(h2.connect(urlH2 + ";IFEXISTS=TRUE;SCHEMA=dbo", login));
	} //connect

	//-----------------------------------------------------------------------------------
	/**
	 * Cria o banco na primeira vez e roda os scripts do índice que ainda não rodaram nele. Se a
	 * criação falha, os arquivos são apagados para que a próxima conexão comece de novo.
	 */
	private static synchronized void preparaBanco(File arquivo, String urlH2) throws SQLException {
		File arquivoDono = new File(arquivo.getPath() + ".sa");
		File arquivoDb = new File(arquivo.getPath() + ".mv.db");
		boolean novo = !arquivoDb.exists();
		Properties dono = new Properties();
		dono.setProperty("user", DONO);
		try {
			if (novo) {
				arquivo.getParentFile().mkdirs();
				dono.setProperty("password", UUID.randomUUID().toString());
				Files.write(arquivoDono.toPath(), dono.getProperty("password").getBytes(StandardCharsets.UTF_8));
			} else {
				dono.setProperty("password", new String(Files.readAllBytes(arquivoDono.toPath()), StandardCharsets.UTF_8).trim());
			}
		} catch (IOException ioException) {
			throw new SQLException("Senha da conta interna do banco " + arquivo + " inacessível: " + ioException, "08001", ioException);
		}
		try (Connection connection = h2.connect(urlH2, dono); Statement statement = connection.createStatement()) {
			statement.execute("CREATE SCHEMA IF NOT EXISTS dbo");
			statement.execute("CREATE SCHEMA IF NOT EXISTS stubs");
			statement.execute("CREATE TABLE IF NOT EXISTS stubs.SeedScripts(Script VARCHAR(200) PRIMARY KEY)");
			// os já rodados; a coluna, como as demais, não distingue maiúsculas
			TreeSet<String> rodados = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
			try (ResultSet resultSet = statement.executeQuery("SELECT Script FROM stubs.SeedScripts")) {
				while (resultSet.next()) {
					rodados.add(resultSet.getString(1));
				}
			}
			for (String script : leIndice()) {
				if (!rodados.add(script)) {
					continue;
				}
				try {
					// Cada script começa no esquema dbo, o dos objetos do programa.
					statement.execute("SET SCHEMA dbo");
					statement.execute("RUNSCRIPT FROM 'classpath:/seed/" + script.replace("'", "''") + "' CHARSET 'UTF-8'");
				} catch (SQLException sqlException) {
					throw new SQLException("Seed script " + script + ": " + sqlException.getMessage(), sqlException.getSQLState(), sqlException.getErrorCode(), sqlException);
				}
				try (PreparedStatement preparedStatement = connection.prepareStatement("INSERT INTO stubs.SeedScripts(Script) VALUES(?)")) {
					preparedStatement.setString(1, script);
					preparedStatement.executeUpdate();
				}
			}
		} catch (SQLException sqlException) {
			if (novo) {
				for (String fim : new String[] { ".mv.db", ".trace.db", ".sa" }) {
					new File(arquivo.getPath() + fim).delete();
				}
			}
			throw sqlException;
		}
	} //preparaBanco

	//-----------------------------------------------------------------------------------
	/**
	 * Nomes dos scripts de seed/index.txt, na ordem; linhas vazias e iniciadas por # são puladas.
	 */
	private static ArrayList<String> leIndice() throws SQLException {
		ArrayList<String> scripts = new ArrayList<>();
		InputStream inputStream = SQLServerDriver.class.getResourceAsStream("/seed/index.txt");
		if (inputStream == null) {
			return scripts;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
			String linha;
			while ((linha = reader.readLine()) != null) {
				linha = linha.trim();
				if (!linha.isEmpty() && !linha.startsWith("#")) {
					scripts.add(linha);
				}
			}
		} catch (IOException ioException) {
			throw new SQLException("seed/index.txt: " + ioException, ioException);
		}
		return scripts;
	} //leIndice

	//-----------------------------------------------------------------------------------
	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	} //getPropertyInfo

	//-----------------------------------------------------------------------------------
	@Override
	public int getMajorVersion() {
		return 2;
	} //getMajorVersion

	//-----------------------------------------------------------------------------------
	@Override
	public int getMinorVersion() {
		return 2;
	} //getMinorVersion

	//-----------------------------------------------------------------------------------
	@Override
	public boolean jdbcCompliant() {
		return false;
	} //jdbcCompliant

	//-----------------------------------------------------------------------------------
	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	} //getParentLogger

} //SQLServerDriver
