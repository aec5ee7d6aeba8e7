package com.quadelor;

import com.quadelor.sys.SysDicionario;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Camada JDBC do sistema sobre o Microsoft SQL Server: conexao, leituras, comandos, existencia de
 * objetos, usuario corrente e tratamento de erros. Erros de SQL nunca sobem como excecao: cada
 * leitura devolve null (ou ERRO, ou false) e a mensagem segue por sendMensagem.
 */
public class Conexao {

	/**
	 * Tipos de driver. SQL2000 e o driver antigo do SQL Server 2000; os tipos V3 usam o driver atual
	 * da Microsoft. A URL e driverPrefix + servidor + ";User=...;Password=...;DatabaseName=...".
	 */
	public enum DriverType {
		SQL2000("com.microsoft.jdbc.sqlserver.SQLServerDriver", "jdbc:microsoft:sqlserver://"),
		SQL2000V3("com.microsoft.sqlserver.jdbc.SQLServerDriver", "jdbc:sqlserver://"),
		SQL2005V3("com.microsoft.sqlserver.jdbc.SQLServerDriver", "jdbc:sqlserver://"),
		SQL2008V3("com.microsoft.sqlserver.jdbc.SQLServerDriver", "jdbc:sqlserver://");

		public final String driverName;
		public final String driverPrefix;

		DriverType(String driverName, String driverPrefix) {
			this.driverName = driverName;
			this.driverPrefix = driverPrefix;
		}
	} //DriverType

	/** Recebe os registros de uma leitura, um a um, como matriz. */
	public interface RegistroArrayReader {
		public void setMetaDatas(DbColMetaData[] dbColMetaDatas);

		public void read(Object[] registro);
	} //RegistroArrayReader

	/** Recebe os registros de uma leitura, um a um, como mapa nome da coluna -> valor. */
	public interface RegistroMapReader {
		public void setMetaDatas(DbColMetaData[] dbColMetaDatas);

		public void read(Map<String, Object> registro);

		public int getSize();
	} //RegistroMapReader

	/** Usuario ou grupo da tabela Usuarios. */
	public static class Usuario {
		public final int usuarioId;
		public final String usuario;
		public final boolean isGrupo;

		public Usuario(int usuarioId, String usuario, boolean isGrupo) {
			this.usuarioId = usuarioId;
			this.usuario = usuario;
			this.isGrupo = isGrupo;
		}

		/** Nome do usuario no banco: GR_nnnnn para grupos, US_nnnnn para usuarios. */
		public String getNomeDb() {
			return new StringBuilder(isGrupo ? "GR_" : "US_").append(getExtensao(usuarioId)).toString();
		} //getNomeDb
	} //Usuario

	/** Valor devolvido por readValorUnico quando a leitura falha; compare por identidade. */
	public static final Object ERRO = new Object() {
		@Override
		public String toString() {
			return "ERRO";
		}
	};
	/** Conexoes abertas no programa. */
	public static ArrayList<Conexao> conexaos = new ArrayList<Conexao>();
	/** Conexao do sistema (a ativa). */
	public static Conexao sysConexao;

	protected DataSource dataSource;
	protected String nome;
	protected String urlServidor;
	protected String nomeDb;
	protected String login;
	protected String senha;
	protected transient Connection connection;
	protected DriverType driverType = DriverType.SQL2000;
	protected transient int usuarioId = -1;
	protected transient int spId = -1;
	protected transient boolean isTryingToConnect = false;
	private transient Boolean closed;
	private transient long inicioEstatisticas;

	//-----------------------------------------------------------------------------------
	public Conexao() {
	} //Conexao

	//-----------------------------------------------------------------------------------
	public static Conexao findSysConexao(String nome) {
		for (Conexao conexao : conexaos) {
			if (conexao.nome != null && conexao.nome.equals(nome)) {
				return conexao;
			}
		}
		return null;
	} //findSysConexao

	//-----------------------------------------------------------------------------------
	public static Conexao getConexao() {
		return sysConexao;
	} //getConexao

	//-----------------------------------------------------------------------------------
	public static String getConexaoAtivaNome() {
		if (sysConexao == null) {
			return null;
		}
		return sysConexao.getNome();
	} //getConexaoAtivaNome

	//-----------------------------------------------------------------------------------
	/** Id com cinco digitos: 42 da "00042". */
	public static String getExtensao(int id) {
		return UtilString.right(new StringBuilder("00000").append(id).toString(), 5);
	} //getExtensao

	//-----------------------------------------------------------------------------------
	/** Nome do usuario no banco (US_nnnnn); null para ids menores que 1. */
	public static String getUsuarioUS(int id) {
		if (id <= 0) {
			return null;
		}
		return new StringBuilder("US_").append(getExtensao(id)).toString();
	} //getUsuarioUS

	//-----------------------------------------------------------------------------------
	public String getNome() {
		return nome;
	} //getNome

	//-----------------------------------------------------------------------------------
	public void setNome(String nome) {
		this.nome = nome;
	} //setNome

	//-----------------------------------------------------------------------------------
	public String getUrlServidor() {
		return urlServidor;
	} //getUrlServidor

	//-----------------------------------------------------------------------------------
	/** Um prefixo "SQL2000:", "SQL2005:" ou "SQL2008:" escolhe o tipo V3 e sai do endereco. */
	public void setUrlServidor(String urlServidor) {
		if (urlServidor != null && urlServidor.length() > 8) {
			String prefixo = urlServidor.substring(0, 8).toUpperCase();
			if (prefixo.equals("SQL2000:")) {
				driverType = DriverType.SQL2000V3;
			} else if (prefixo.equals("SQL2005:")) {
				driverType = DriverType.SQL2005V3;
			} else if (prefixo.equals("SQL2008:")) {
				driverType = DriverType.SQL2008V3;
			}
			if (prefixo.matches("SQL200[058]:")) {
				urlServidor = urlServidor.substring(8);
			}
		}
		this.urlServidor = urlServidor;
	} //setUrlServidor

	//-----------------------------------------------------------------------------------
	public String getNomeDb() {
		return nomeDb;
	} //getNomeDb

	//-----------------------------------------------------------------------------------
	public void setNomeDb(String nomeDb) {
		this.nomeDb = nomeDb;
	} //setNomeDb

	//-----------------------------------------------------------------------------------
	public String getLogin() {
		return login;
	} //getLogin

	//-----------------------------------------------------------------------------------
	public void setLogin(String login) {
		this.login = login;
	} //setLogin

	//-----------------------------------------------------------------------------------
	public String getSenha() {
		return senha;
	} //getSenha

	//-----------------------------------------------------------------------------------
	public void setSenha(String senha) {
		this.senha = senha;
	} //setSenha

	//-----------------------------------------------------------------------------------
	public DriverType getDriverType() {
		return driverType;
	} //getDriverType

	//-----------------------------------------------------------------------------------
	public void setDriverType(DriverType driverType) {
		this.driverType = driverType;
	} //setDriverType

	//-----------------------------------------------------------------------------------
	public DataSource getDataSource() {
		return dataSource;
	} //getDataSource

	//-----------------------------------------------------------------------------------
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		invalidaIsClosed();
	} //setDataSource

	//-----------------------------------------------------------------------------------
	public Connection getConnection() {
		if (dataSource != null && isClosed()) {
			try {
				setConnection(dataSource.getConnection());
			} catch (SQLException sqlException) {
				trataErro(sqlException, null);
			}
		}
		return connection;
	} //getConnection

	//-----------------------------------------------------------------------------------
	public void setConnection(Connection connection) {
		this.connection = connection;
		invalidaIsClosed();
		invalidaUsuarioIdSpId();
	} //setConnection

	//-----------------------------------------------------------------------------------
	/** O estado fica guardado ate invalidaIsClosed, setConnection ou closeConexao. */
	public boolean isClosed() {
		if (closed == null) {
			try {
				closed = connection == null || connection.isClosed();
			} catch (SQLException sqlException) {
				closed = true;
			}
		}
		return closed;
	} //isClosed

	//-----------------------------------------------------------------------------------
	public void invalidaIsClosed() {
		closed = null;
	} //invalidaIsClosed

	//-----------------------------------------------------------------------------------
	/** Fecha a conexao JDBC e a marca como fechada; false se o driver recusou o fechamento. */
	public boolean closeConexao() {
		Connection connection = this.connection;
		this.connection = null;
		closed = true;
		invalidaUsuarioIdSpId();
		if (connection == null) {
			return true;
		}
		try {
			connection.close();
			return true;
		} catch (SQLException sqlException) {
			return false;
		}
	} //closeConexao

	//-----------------------------------------------------------------------------------
	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(nomeDb)).append(" - ").append(urlServidor).append(" - ").append(login).toString();
	} //toString

	//-----------------------------------------------------------------------------------
	// Usuario corrente
	//-----------------------------------------------------------------------------------
	public int getUsuarioId() {
		if (usuarioId == -1) {
			readUsuarioIdSpId();
		}
		return usuarioId;
	} //getUsuarioId

	//-----------------------------------------------------------------------------------
	/** Le o id do usuario corrente (0 quando o usuario do banco nao e um US_) e devolve o nome do usuario no banco. */
	public String readUsuarioIdSpId() {
		Map<String, Object> registro = readRegistroUnicoToMap("SELECT dbo.GetCurrentUserID() AS UsuarioID, USER_NAME() AS Usuario", null);
		if (registro == null) {
			return null;
		}
		Object id = registro.get("UsuarioID");
		usuarioId = id instanceof Number ? ((Number) id).intValue() : 0;
		return (String) registro.get("Usuario");
	} //readUsuarioIdSpId

	//-----------------------------------------------------------------------------------
	/** Id do processo no servidor (@@SPID) desta conexao; -1 se nao foi possivel ler. */
	public int getSpId() {
		if (spId == -1) {
			Object valor = readValorUnico("SELECT @@SPID", null, 0);
			if (valor instanceof Number) {
				spId = ((Number) valor).intValue();
			}
		}
		return spId;
	} //getSpId

	//-----------------------------------------------------------------------------------
	public void invalidaUsuarioIdSpId() {
		usuarioId = -1;
		spId = -1;
	} //invalidaUsuarioIdSpId

	//-----------------------------------------------------------------------------------
	/** Usuarios e grupos da tabela Usuarios, por id. */
	public HashMap<Integer, Usuario> getUsuariosAll() {
		final HashMap<Integer, Usuario> usuarios = new HashMap<Integer, Usuario>();
		ArrayList<Object[]> registros = readRegistrosToArrayListOfArray("SELECT Usuario_ID, Usuario, IsGrupo FROM Usuarios WITH(NOLOCK)", null);
		if (registros == null) {
			return usuarios;
		}
		for (Object[] registro : registros) {
			Usuario usuario = toUsuario(registro);
			usuarios.put(usuario.usuarioId, usuario);
		}
		return usuarios;
	} //getUsuariosAll

	//-----------------------------------------------------------------------------------
	/** Nome no banco (US_/GR_) do usuario ou grupo; null se o id nao existe. */
	public String getNomeUsuario(Integer id) {
		Object[] registro = readRegistroUnicoToArray("SELECT Usuario_ID, Usuario, IsGrupo FROM Usuarios WITH(NOLOCK) WHERE Usuario_ID=?", new Object[] { id });
		if (registro == null) {
			return null;
		}
		return toUsuario(registro).getNomeDb();
	} //getNomeUsuario

	//-----------------------------------------------------------------------------------
	/** Registro (Usuario_ID, Usuario, IsGrupo) da tabela Usuarios. */
	private static Usuario toUsuario(Object[] registro) {
		return new Usuario(((Number) registro[0]).intValue(), (String) registro[1], toBoolean(registro[2]));
	} //toUsuario

	//-----------------------------------------------------------------------------------
	public boolean loginExiste(String login) {
		Object valor = readValorUnico("SELECT SUSER_SID(?)", new Object[] { login }, 0);
		return valor != null && valor != ERRO;
	} //loginExiste

	//-----------------------------------------------------------------------------------
	// Leitura
	//-----------------------------------------------------------------------------------
	/** Executa a consulta e entrega cada registro ao leitor; false se a leitura falhou. */
	public boolean readRegistrosToArrayListOfArray(String query, Object[] parametros, RegistroArrayReader registroArrayReader) {
		PreparedStatement preparedStatement = null;
		try {
			Execucao.incrementWaitStatusLevel();
			preparedStatement = prepara(query, parametros);
			ResultSet rst = preparedStatement.executeQuery();
			DbColMetaData[] dbColMetaDatas = getMetaDatas(rst);
			registroArrayReader.setMetaDatas(dbColMetaDatas);
			while (rst.next()) {
				Object[] registro = new Object[dbColMetaDatas.length];
				for (int i = 0; i < registro.length; i++) {
					registro[i] = getValor(rst, i + 1);
				}
				registroArrayReader.read(registro);
			}
			rst.close();
			return true;
		} catch (SQLException sqlException) {
			trataErro(sqlException, getParametrosErro(query, parametros));
			return false;
		} finally {
			fecha(preparedStatement);
			Execucao.decrementWaitStatusLevel();
		}
	} //readRegistrosToArrayListOfArray

	//-----------------------------------------------------------------------------------
	/** Todos os registros como matrizes; null se a leitura falhou. */
	public ArrayList<Object[]> readRegistrosToArrayListOfArray(String query, Object[] parametros) {
		final ArrayList<Object[]> registros = new ArrayList<Object[]>();
		RegistroArrayReader registroArrayReader = new RegistroArrayReader() {
			public void setMetaDatas(DbColMetaData[] dbColMetaDatas) {
			}

			public void read(Object[] registro) {
				registros.add(registro);
			}
		};
		if (!readRegistrosToArrayListOfArray(query, parametros, registroArrayReader)) {
			return null;
		}
		return registros;
	} //readRegistrosToArrayListOfArray

	//-----------------------------------------------------------------------------------
	/** Executa a consulta e entrega cada registro ao leitor como mapa; false se a leitura falhou. */
	public boolean readRegistrosToArrayListOfMap(String query, Object[] parametros, final RegistroMapReader registroMapReader) {
		RegistroArrayReader registroArrayReader = new RegistroArrayReader() {
			DbColMetaData[] metaDatas;

			public void setMetaDatas(DbColMetaData[] dbColMetaDatas) {
				metaDatas = dbColMetaDatas;
				registroMapReader.setMetaDatas(dbColMetaDatas);
			}

			public void read(Object[] registro) {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				for (int i = 0; i < registro.length; i++) {
					map.put(metaDatas[i].nomeColuna, registro[i]);
				}
				registroMapReader.read(map);
			}
		};
		return readRegistrosToArrayListOfArray(query, parametros, registroArrayReader);
	} //readRegistrosToArrayListOfMap

	//-----------------------------------------------------------------------------------
	/** Todos os registros como mapas nome da coluna -> valor; null se a leitura falhou. */
	public ArrayList<Map<String, Object>> readRegistrosToArrayListOfMap(String query, Object[] parametros) {
		final ArrayList<Map<String, Object>> registros = new ArrayList<Map<String, Object>>();
		RegistroMapReader registroMapReader = new RegistroMapReader() {
			public void setMetaDatas(DbColMetaData[] dbColMetaDatas) {
			}

			public void read(Map<String, Object> registro) {
				registros.add(registro);
			}

			public int getSize() {
				return registros.size();
			}
		};
		if (!readRegistrosToArrayListOfMap(query, parametros, registroMapReader)) {
			return null;
		}
		return registros;
	} //readRegistrosToArrayListOfMap

	//-----------------------------------------------------------------------------------
	/** Primeiro registro como mapa; null se nao ha registro ou a leitura falhou. */
	public Map<String, Object> readRegistroUnicoToMap(String query, Object[] parametros) {
		ArrayList<Map<String, Object>> registros = readRegistrosToArrayListOfMap(query, parametros);
		if (registros == null || registros.isEmpty()) {
			return null;
		}
		return registros.get(0);
	} //readRegistroUnicoToMap

	//-----------------------------------------------------------------------------------
	/** Primeiro registro como matriz; null se nao ha registro ou a leitura falhou. */
	public Object[] readRegistroUnicoToArray(String query, Object[] parametros) {
		ArrayList<Object[]> registros = readRegistrosToArrayListOfArray(query, parametros);
		if (registros == null || registros.isEmpty()) {
			return null;
		}
		return registros.get(0);
	} //readRegistroUnicoToArray

	//-----------------------------------------------------------------------------------
	/** A primeira coluna de todos os registros; null se a leitura falhou. */
	@SuppressWarnings("unchecked")
	public <T> ArrayList<T> readColunaUnicaToArrayList(String query, Object[] parametros) {
		ArrayList<Object[]> registros = readRegistrosToArrayListOfArray(query, parametros);
		if (registros == null) {
			return null;
		}
		ArrayList<T> valores = new ArrayList<T>();
		for (Object[] registro : registros) {
			valores.add((T) registro[0]);
		}
		return valores;
	} //readColunaUnicaToArrayList

	//-----------------------------------------------------------------------------------
	/** Valor da coluna (base 0) do primeiro registro; null se nao ha registro, ERRO se a leitura falhou. */
	public Object readValorUnico(String query, Object[] parametros, int coluna) {
		return readValorUnico(query, parametros, coluna, null);
	} //readValorUnico

	//-----------------------------------------------------------------------------------
	/** Valor da coluna de nome dado no primeiro registro; null se nao ha registro, ERRO se a leitura falhou. */
	public Object readValorUnico(String query, Object[] parametros, String nomeColuna) {
		return readValorUnico(query, parametros, -1, nomeColuna);
	} //readValorUnico

	//-----------------------------------------------------------------------------------
	private Object readValorUnico(String query, Object[] parametros, final int coluna, final String nomeColuna) {
		final Object[] valor = { null };
		RegistroArrayReader registroArrayReader = new RegistroArrayReader() {
			int indice = coluna;
			boolean lido = false;

			public void setMetaDatas(DbColMetaData[] dbColMetaDatas) {
				if (nomeColuna != null) {
					for (DbColMetaData dbColMetaData : dbColMetaDatas) {
						if (dbColMetaData.nomeColuna.equalsIgnoreCase(nomeColuna)) {
							indice = dbColMetaData.indiceColuna - 1;
						}
					}
				}
			}

			public void read(Object[] registro) {
				if (!lido && indice >= 0 && indice < registro.length) {
					valor[0] = registro[indice];
				}
				lido = true;
			}
		};
		if (!readRegistrosToArrayListOfArray(query, parametros, registroArrayReader)) {
			return ERRO;
		}
		return valor[0];
	} //readValorUnico

	//-----------------------------------------------------------------------------------
	/** Valor da variavel do sistema (tabela Variaveis); null se nao existe. */
	public String readVariavel(String nomeVariavel) {
		Object valor = readValorUnico("SELECT Valor FROM Variaveis WITH(NOLOCK) WHERE Variavel=?", new Object[] { nomeVariavel }, 0);
		if (valor == null || valor == ERRO) {
			return null;
		}
		return valor.toString();
	} //readVariavel

	//-----------------------------------------------------------------------------------
	/** SELECT campo FROM from WHERE where; null se nao ha registro ou a leitura falhou. */
	public String readString(String campo, String from, String where) {
		return toString(readValorUnico(getQuery(campo, from, where), null, 0));
	} //readString

	//-----------------------------------------------------------------------------------
	/** O campo do registro cuja coluna de indice indiceChave (base 0) da tabela vale id. */
	public String readString(String campo, String tabela, int indiceChave, int id) {
		return toString(readValorUnico(tabela, indiceChave, campo, id));
	} //readString

	//-----------------------------------------------------------------------------------
	/** SELECT campo FROM from WHERE where como int; 0 se nulo, sem registro ou com erro. */
	public int readInt(String campo, String from, String where) {
		return toInt(readValorUnico(getQuery(campo, from, where), null, 0));
	} //readInt

	//-----------------------------------------------------------------------------------
	public int readInt(String campo, String tabela, int indiceChave, int id) {
		return toInt(readValorUnico(tabela, indiceChave, campo, id));
	} //readInt

	//-----------------------------------------------------------------------------------
	public byte[] readBinary(String campo, String from, String where) {
		return toBinary(readValorUnico(getQuery(campo, from, where), null, 0));
	} //readBinary

	//-----------------------------------------------------------------------------------
	public byte[] readBinary(String campo, String tabela, int indiceChave, int id) {
		return toBinary(readValorUnico(tabela, indiceChave, campo, id));
	} //readBinary

	//-----------------------------------------------------------------------------------
	private Object readValorUnico(String tabela, int indiceChave, String campo, int id) {
		String nomeChave = getNomeColuna(tabela, indiceChave);
		if (nomeChave == null) {
			return ERRO;
		}
		return readValorUnico(getQuery(campo, tabela, nomeChave + "=?"), new Object[] { id }, 0);
	} //readValorUnico

	//-----------------------------------------------------------------------------------
	/** Nome da coluna de indice (base 0) da tabela; null se a tabela nao pode ser lida. */
	public String getNomeColuna(String tabela, int indice) {
		final String[] nomeColuna = { null };
		RegistroArrayReader registroArrayReader = new RegistroArrayReader() {
			public void setMetaDatas(DbColMetaData[] dbColMetaDatas) {
				nomeColuna[0] = dbColMetaDatas[indice].nomeColuna;
			}

			public void read(Object[] registro) {
			}
		};
		readRegistrosToArrayListOfArray("SELECT * FROM " + tabela + " WHERE 1=0", null, registroArrayReader);
		return nomeColuna[0];
	} //getNomeColuna

	//-----------------------------------------------------------------------------------
	private static String getQuery(String campo, String from, String where) {
		StringBuilder query = new StringBuilder("SELECT ").append(campo).append(" FROM ").append(from);
		if (where != null && !where.isEmpty()) {
			query.append(" WHERE ").append(where);
		}
		return query.toString();
	} //getQuery

	//-----------------------------------------------------------------------------------
	// Comandos
	//-----------------------------------------------------------------------------------
	public boolean executaSQL(String comando) {
		return executaSQL(comando, null);
	} //executaSQL

	//-----------------------------------------------------------------------------------
	/** Executa o comando (com parametros ?) e percorre todos os seus resultados; false se falhou. */
	public boolean executaSQL(String comando, Object[] parametros) {
		PreparedStatement preparedStatement = null;
		try {
			Execucao.incrementWaitStatusLevel();
			preparedStatement = prepara(comando, parametros);
			boolean isResultSet = preparedStatement.execute();
			while (isResultSet || preparedStatement.getUpdateCount() != -1) {
				isResultSet = preparedStatement.getMoreResults();
			}
			return true;
		} catch (SQLException sqlException) {
			return trataErro(sqlException, getParametrosErro(comando, parametros));
		} finally {
			fecha(preparedStatement);
			Execucao.decrementWaitStatusLevel();
		}
	} //executaSQL

	//-----------------------------------------------------------------------------------
	/** UPDATE tabela SET campo=? WHERE where. */
	public boolean updateValor(String campo, Object valor, String tabela, String where) {
		return executaSQL(new StringBuilder("UPDATE ").append(tabela).append(" SET ").append(campo).append("=? WHERE ").append(where).toString(), new Object[] { Nulls.isNull(valor, Object.class) });
	} //updateValor

	//-----------------------------------------------------------------------------------
	/** Grava o campo do registro cuja coluna de indice indiceChave (base 0) vale id. */
	public boolean updateValor(String campo, Object valor, String tabela, int indiceChave, int id) {
		String nomeChave = getNomeColuna(tabela, indiceChave);
		if (nomeChave == null) {
			return false;
		}
		return executaSQL(new StringBuilder("UPDATE ").append(tabela).append(" SET ").append(campo).append("=? WHERE ").append(nomeChave).append("=?").toString(), new Object[] { Nulls.isNull(valor, Object.class), id });
	} //updateValor

	//-----------------------------------------------------------------------------------
	/** INSERT com os campos e valores dados (sem campos: DEFAULT VALUES); devolve a identidade gerada, 0 se falhou. */
	public int insereSQL(String tabela, int indiceChave, String[] campos, Object[] valores) {
		PreparedStatement preparedStatement = null;
		String comando = getComandoInsert(tabela, campos);
		try {
			Execucao.incrementWaitStatusLevel();
			preparedStatement = getConexaoAberta().prepareStatement(comando, Statement.RETURN_GENERATED_KEYS);
			setParametros(preparedStatement, valores);
			preparedStatement.executeUpdate();
			ResultSet rst = preparedStatement.getGeneratedKeys();
			int id = rst.next() ? rst.getInt(1) : 0;
			rst.close();
			return id;
		} catch (SQLException sqlException) {
			trataErro(sqlException, getParametrosErro(comando, valores));
			return 0;
		} finally {
			fecha(preparedStatement);
			Execucao.decrementWaitStatusLevel();
		}
	} //insereSQL

	//-----------------------------------------------------------------------------------
	public boolean insereSQL(String tabela, String[] campos, Object[] valores) {
		return executaSQL(getComandoInsert(tabela, campos), valores);
	} //insereSQL

	//-----------------------------------------------------------------------------------
	private static String getComandoInsert(String tabela, String[] campos) {
		StringBuilder comando = new StringBuilder("INSERT INTO ").append(tabela);
		if (campos == null || campos.length == 0) {
			return comando.append(" DEFAULT VALUES").toString();
		}
		StringBuilder valores = new StringBuilder();
		comando.append(" (");
		for (int i = 0; i < campos.length; i++) {
			comando.append(i == 0 ? "" : ", ").append(campos[i]);
			valores.append(i == 0 ? "?" : ", ?");
		}
		return comando.append(") VALUES (").append(valores).append(")").toString();
	} //getComandoInsert

	//-----------------------------------------------------------------------------------
	/**
	 * Grava os registros pela consulta atualizavel: o registro cujo id (coluna indexDeIds) ja esta
	 * na consulta e atualizado, os demais sao inseridos. A coluna i da consulta recebe
	 * registro[map[i]] (sem mapa, registro[i]).
	 */
	public boolean writeArrayListOfArrayToQuery(String query, Object[] parametros, ArrayList<Object[]> registros, int indexDeIds, int[] map, boolean debug) {
		String titulo = "Gravação de registros";
		PreparedStatement preparedStatement = null;
		try {
			Execucao.incrementWaitStatusLevel();
			preparedStatement = getConexaoAberta().prepareStatement(query, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			setParametros(preparedStatement, parametros);
			ResultSet rst = preparedStatement.executeQuery();
			int colunas = rst.getMetaData().getColumnCount();
			if (map != null) {
				colunas = Math.min(colunas, map.length);
			}
			int colunaId = 0;
			for (int i = 0; i < colunas; i++) {
				if ((map == null ? i : map[i]) == indexDeIds) {
					colunaId = i + 1;
				}
			}
			HashMap<Object, Integer> linhaById = new HashMap<Object, Integer>();
			while (colunaId > 0 && rst.next()) {
				linhaById.put(rst.getObject(colunaId), rst.getRow());
			}
			int atualizados = 0;
			int inseridos = 0;
			for (Object[] registro : registros) {
				Integer linha = linhaById.get(registro[indexDeIds]);
				if (linha != null) {
					rst.absolute(linha);
				} else {
					rst.moveToInsertRow();
				}
				for (int i = 0; i < colunas; i++) {
					int indice = map == null ? i : map[i];
					if (indice < registro.length) {
						writeColumn(rst, i + 1, registro[indice]);
					}
				}
				if (linha != null) {
					rst.updateRow();
					atualizados++;
				} else {
					rst.insertRow();
					rst.moveToCurrentRow();
					inseridos++;
				}
			}
			rst.close();
			if (debug) {
				sendMensagem(LogEvent.TIPO_DEBUG, titulo, new StringBuilder().append(atualizados).append(" registros atualizados e ").append(inseridos).append(" inseridos.").toString());
			}
			return true;
		} catch (SQLException sqlException) {
			return trataErro(sqlException, getParametrosErro(query, parametros));
		} finally {
			fecha(preparedStatement);
			Execucao.decrementWaitStatusLevel();
		}
	} //writeArrayListOfArrayToQuery

	//-----------------------------------------------------------------------------------
	public boolean setAutoCommitOff() {
		try {
			getConexaoAberta().setAutoCommit(false);
			return true;
		} catch (SQLException sqlException) {
			return trataErro(sqlException, null);
		}
	} //setAutoCommitOff

	//-----------------------------------------------------------------------------------
	public boolean commitStatements() {
		try {
			Connection connection = getConexaoAberta();
			connection.commit();
			connection.setAutoCommit(true);
			return true;
		} catch (SQLException sqlException) {
			return trataErro(sqlException, null);
		}
	} //commitStatements

	//-----------------------------------------------------------------------------------
	public boolean rollbackStatements() {
		try {
			Connection connection = getConexaoAberta();
			connection.rollback();
			connection.setAutoCommit(true);
			return true;
		} catch (SQLException sqlException) {
			return trataErro(sqlException, null);
		}
	} //rollbackStatements

	//-----------------------------------------------------------------------------------
	public void capturaEstatisticasStart() {
		inicioEstatisticas = System.currentTimeMillis();
	} //capturaEstatisticasStart

	//-----------------------------------------------------------------------------------
	/** Informa (como depuracao) o tempo desde capturaEstatisticasStart, com a consulta e os parametros. */
	public void capturaEstatisticasEnd(String query, Map<String, Object> parametros) {
		long tempo = System.currentTimeMillis() - inicioEstatisticas;
		sendMensagem(LogEvent.TIPO_DEBUG, "Estatísticas", new StringBuilder("[").append(tempo).append(" ms] ").append(query).append("\n").append(parametros).toString());
	} //capturaEstatisticasEnd

	//-----------------------------------------------------------------------------------
	// Objetos do banco
	//-----------------------------------------------------------------------------------
	public boolean objetoExiste(String nomeObjeto) {
		Object valor = readValorUnico("SELECT OBJECT_ID(?)", new Object[] { nomeObjeto }, 0);
		return valor != null && valor != ERRO;
	} //objetoExiste

	//-----------------------------------------------------------------------------------
	/** null se a existencia nao pode ser lida. */
	public Boolean campoExiste(String tabela, String campo) {
		Object valor = readValorUnico("SELECT COL_LENGTH(?, ?)", new Object[] { tabela, campo }, 0);
		if (valor == ERRO) {
			return null;
		}
		return valor != null;
	} //campoExiste

	//-----------------------------------------------------------------------------------
	public Boolean camposExistem(String tabela, String[] campos) {
		for (String campo : campos) {
			Boolean existe = campoExiste(tabela, campo);
			if (existe == null || !existe) {
				return existe;
			}
		}
		return true;
	} //camposExistem

	//-----------------------------------------------------------------------------------
	/** true se alguma linha da tabela tem o campo diferente de nulo. */
	public boolean campoExisteConteudo(String tabela, String campo) {
		return toInt(readValorUnico(getQuery("COUNT(*)", tabela, campo + " IS NOT NULL"), null, 0)) > 0;
	} //campoExisteConteudo

	//-----------------------------------------------------------------------------------
	public boolean apagaStoredProcedure(String nome) {
		return apagaObjeto("PROCEDURE", nome);
	} //apagaStoredProcedure

	//-----------------------------------------------------------------------------------
	public boolean apagaFuncao(String nome) {
		return apagaObjeto("FUNCTION", nome);
	} //apagaFuncao

	//-----------------------------------------------------------------------------------
	public boolean apagaView(String nome) {
		return apagaObjeto("VIEW", nome);
	} //apagaView

	//-----------------------------------------------------------------------------------
	/** Apaga o objeto quando ele existe; true tambem quando ele nao existe. */
	private boolean apagaObjeto(String tipo, String nome) {
		if (!objetoExiste(nome)) {
			return true;
		}
		return executaSQL(new StringBuilder("DROP ").append(tipo).append(" ").append(nome).toString());
	} //apagaObjeto

	//-----------------------------------------------------------------------------------
	public boolean renomeiaObjeto(String nomeAtual, String nomeNovo) {
		return executaSQL("EXEC sp_rename ?, ?", new Object[] { nomeAtual, nomeNovo });
	} //renomeiaObjeto

	//-----------------------------------------------------------------------------------
	/** (Re)cria a tabela auxiliar (temporaria quando o nome comeca com #) com as definicoes de campos dadas. */
	public boolean criaTabelaAuxiliar(String nome, String[] campos) {
		if (objetoExiste(nome.startsWith("#") ? "tempdb.." + nome : nome) && !executaSQL("DROP TABLE " + nome)) {
			return false;
		}
		StringBuilder comando = new StringBuilder("CREATE TABLE ").append(nome).append(" (");
		for (int i = 0; i < campos.length; i++) {
			comando.append(i == 0 ? "" : ", ").append(campos[i]);
		}
		return executaSQL(comando.append(")").toString());
	} //criaTabelaAuxiliar

	//-----------------------------------------------------------------------------------
	// Parametros e colunas
	//-----------------------------------------------------------------------------------
	/** A conexao, ou o erro de conexao fechada (08003) quando nao ha nenhuma. */
	private Connection getConexaoAberta() throws SQLException {
		Connection connection = getConnection();
		if (connection == null) {
			throw new SQLException("A conexão está fechada.", "08003");
		}
		return connection;
	} //getConexaoAberta

	private PreparedStatement prepara(String query, Object[] parametros) throws SQLException {
		PreparedStatement preparedStatement = getConexaoAberta().prepareStatement(query);
		setParametros(preparedStatement, parametros);
		return preparedStatement;
	} //prepara

	//-----------------------------------------------------------------------------------
	/** Comando preparado na conexao, para quem liga os parametros e le os resultados (NFe2). */
	public PreparedStatement prepareStatement(String query) throws SQLException {
		return prepara(query, null);
	} //prepareStatement

	//-----------------------------------------------------------------------------------
	private void setParametros(PreparedStatement preparedStatement, Object[] parametros) throws SQLException {
		if (parametros == null) {
			return;
		}
		for (int i = 0; i < parametros.length; i++) {
			setParametroToPreparedStatement(preparedStatement, i + 1, parametros[i]);
		}
	} //setParametros

	//-----------------------------------------------------------------------------------
	/**
	 * Liga o valor ao parametro. Uma Class (de Nulls.isNull(valor, Classe)) e um nulo desse tipo.
	 * Devolve false para tipos que esta classe nao conhece (as subclasses tratam).
	 */
	protected boolean setParametroToPreparedStatement(PreparedStatement preparedStatement, int index, Object valor) throws SQLException {
		if (valor == null) {
			preparedStatement.setObject(index, null);
		} else if (valor instanceof Class) {
			preparedStatement.setNull(index, valor == Object.class ? java.sql.Types.NULL : DbDataType.getSqlType((Class<?>) valor));
		} else if (valor instanceof java.util.Date && !(valor instanceof java.sql.Date || valor instanceof java.sql.Time || valor instanceof Timestamp)) {
			preparedStatement.setTimestamp(index, new Timestamp(((java.util.Date) valor).getTime()));
		} else if (valor instanceof Character) {
			preparedStatement.setString(index, valor.toString());
		} else if (isTipoJdbc(valor)) {
			preparedStatement.setObject(index, valor);
		} else {
			return false;
		}
		return true;
	} //setParametroToPreparedStatement

	//-----------------------------------------------------------------------------------
	protected boolean writeColumn(ResultSet rst, int index, Object valor) throws SQLException {
		if (valor == null || valor instanceof Class) {
			rst.updateNull(index);
		} else if (valor instanceof java.util.Date && !(valor instanceof Timestamp)) {
			rst.updateTimestamp(index, new Timestamp(((java.util.Date) valor).getTime()));
		} else if (isTipoJdbc(valor)) {
			rst.updateObject(index, valor);
		} else {
			return false;
		}
		return true;
	} //writeColumn

	//-----------------------------------------------------------------------------------
	protected boolean writeColumn(ResultSet rst, String nomeCampo, Object valor) throws SQLException {
		return writeColumn(rst, rst.findColumn(nomeCampo), valor);
	} //writeColumn

	//-----------------------------------------------------------------------------------
	private static boolean isTipoJdbc(Object valor) {
		return valor instanceof String || valor instanceof Number || valor instanceof Boolean || valor instanceof byte[] || valor instanceof java.util.Date;
	} //isTipoJdbc

	//-----------------------------------------------------------------------------------
	private static DbColMetaData[] getMetaDatas(ResultSet rst) throws SQLException {
		ResultSetMetaData rstMd = rst.getMetaData();
		DbColMetaData[] dbColMetaDatas = new DbColMetaData[rstMd.getColumnCount()];
		for (int i = 0; i < dbColMetaDatas.length; i++) {
			dbColMetaDatas[i] = new DbColMetaData(rstMd, i + 1);
		}
		return dbColMetaDatas;
	} //getMetaDatas

	//-----------------------------------------------------------------------------------
	/** Valor da coluna; textos e binarios longos (Clob/Blob) chegam como String e byte[]. */
	private static Object getValor(ResultSet rst, int index) throws SQLException {
		Object valor = rst.getObject(index);
		if (valor instanceof Clob) {
			Clob clob = (Clob) valor;
			return clob.getSubString(1, (int) clob.length());
		}
		if (valor instanceof Blob) {
			Blob blob = (Blob) valor;
			return blob.getBytes(1, (int) blob.length());
		}
		return valor;
	} //getValor

	//-----------------------------------------------------------------------------------
	private static void fecha(Statement statement) {
		if (statement == null) {
			return;
		}
		try {
			statement.close();
		} catch (SQLException ignorada) {
		}
	} //fecha

	//-----------------------------------------------------------------------------------
	private static Object[] getParametrosErro(String query, Object[] parametros) {
		ArrayList<Object> parametrosErro = new ArrayList<Object>();
		parametrosErro.add(query);
		if (parametros != null) {
			for (Object parametro : parametros) {
				parametrosErro.add(parametro);
			}
		}
		return parametrosErro.toArray();
	} //getParametrosErro

	//-----------------------------------------------------------------------------------
	private static String toString(Object valor) {
		if (valor == null || valor == ERRO) {
			return null;
		}
		return valor.toString();
	} //toString

	//-----------------------------------------------------------------------------------
	private static int toInt(Object valor) {
		if (valor instanceof Number) {
			return ((Number) valor).intValue();
		}
		return 0;
	} //toInt

	//-----------------------------------------------------------------------------------
	private static byte[] toBinary(Object valor) {
		if (valor instanceof byte[]) {
			return (byte[]) valor;
		}
		return null;
	} //toBinary

	//-----------------------------------------------------------------------------------
	private static boolean toBoolean(Object valor) {
		if (valor instanceof Boolean) {
			return (Boolean) valor;
		}
		return valor instanceof Number && ((Number) valor).intValue() != 0;
	} //toBoolean

	//-----------------------------------------------------------------------------------
	// Erros e mensagens
	//-----------------------------------------------------------------------------------
	/**
	 * Trata a cadeia de excecoes: advertencias, "sem linhas afetadas" e "sem resultset" nao sao erros
	 * (devolve true); conexao interrompida marca a conexao como fechada. Cada erro vira uma mensagem
	 * (o texto do dicionario "erroMSSQLnnnnn" com os parametros, se houver, ou a do servidor), enviada
	 * por sendMensagem como erro. Devolve false quando houve erro.
	 */
	public boolean trataErro(SQLException sqlException, Object[] parametros) {
		ArrayList<String> mensagens = new ArrayList<String>();
		boolean resultado = true;
		for (; sqlException != null; sqlException = sqlException.getNextException()) {
			if (sqlException instanceof SQLWarning || isNoRowsAfectedError(sqlException) || isNoResultsetProducedError(sqlException)) {
				continue;
			}
			resultado = false;
			if (isConnectionIsClosedError(sqlException) || isEndOfStreamWasDetectedError(sqlException)) {
				closeConexao();
			}
			String key = new StringBuilder("erroMSSQL").append(getExtensao(sqlException.getErrorCode())).toString();
			SysDicionario dicionario = SysDicionario.getDicionario(key);
			String mensagem = new StringBuilder("[").append(sqlException.getErrorCode()).append("] ").append(sqlException.getMessage()).toString();
			if (dicionario.getTextoAjuda() != null && !dicionario.getTextoAjuda().isEmpty()) {
				mensagem = dicionario.getTextoAjuda(parametros);
			}
			mensagens.add(mensagem);
		}
		if (!mensagens.isEmpty()) {
			sendMensagem(LogEvent.TIPO_ERRO, "Erros", mensagens);
		}
		return resultado;
	} //trataErro

	//-----------------------------------------------------------------------------------
	protected boolean isConnectionIsClosedError(SQLException sqlException) {
		return "08003".equals(sqlException.getSQLState()) || temTexto(sqlException, "connection is closed") || temTexto(sqlException, "connection has been closed");
	} //isConnectionIsClosedError

	//-----------------------------------------------------------------------------------
	protected boolean isEndOfStreamWasDetectedError(SQLException sqlException) {
		return "08S01".equals(sqlException.getSQLState()) || temTexto(sqlException, "end of stream was detected");
	} //isEndOfStreamWasDetectedError

	//-----------------------------------------------------------------------------------
	protected boolean isNoRowsAfectedError(SQLException sqlException) {
		return temTexto(sqlException, "no rows affected");
	} //isNoRowsAfectedError

	//-----------------------------------------------------------------------------------
	protected boolean isNoResultsetProducedError(SQLException sqlException) {
		return temTexto(sqlException, "no resultset was produced") || temTexto(sqlException, "did not return a result set");
	} //isNoResultsetProducedError

	//-----------------------------------------------------------------------------------
	protected boolean isVariantNotSupported(SQLException sqlException) {
		return temTexto(sqlException, "sql_variant");
	} //isVariantNotSupported

	//-----------------------------------------------------------------------------------
	private static boolean temTexto(SQLException sqlException, String texto) {
		String mensagem = sqlException.getMessage();
		return mensagem != null && mensagem.toLowerCase().contains(texto);
	} //temTexto

	//-----------------------------------------------------------------------------------
	/** Envia a mensagem (texto, colecao ou matriz de linhas) ao LogEventListener da execucao; tipo de LogEvent. */
	public void sendMensagem(int tipoMensagem, String titulo, Object mensagem) {
		String texto;
		if (mensagem instanceof Collection) {
			texto = juntaLinhas(((Collection<?>) mensagem).toArray());
		} else if (mensagem instanceof Object[]) {
			texto = juntaLinhas((Object[]) mensagem);
		} else {
			texto = String.valueOf(mensagem);
		}
		Execucao.getExecucao().sendMensagem(this, tipoMensagem, titulo, texto);
	} //sendMensagem

	//-----------------------------------------------------------------------------------
	private static String juntaLinhas(Object[] linhas) {
		StringBuilder texto = new StringBuilder();
		for (Object linha : linhas) {
			String strLinha = String.valueOf(linha);
			texto.append(strLinha);
			if (!strLinha.endsWith("\n")) {
				texto.append("\n");
			}
		}
		return texto.toString().trim();
	} //juntaLinhas

	//-----------------------------------------------------------------------------------
	/** Todos os registros de uma consulta sem parâmetros como mapas; null se a leitura falhou. */
	public ArrayList<Map<String, Object>> readRegistrosToArrayListOfMap(String query) {
		return readRegistrosToArrayListOfMap(query, null);
	} //readRegistrosToArrayListOfMap

	//-----------------------------------------------------------------------------------
	/** Extensão dos nomes das tabelas de um tipo de processo: "" sem processo (null ou 0), senão o id com cinco dígitos. */
	public static String getExtensao(Integer cfopId) {
		if (cfopId == null || cfopId == 0) {
			return "";
		}
		return getExtensao(cfopId.intValue());
	} //getExtensao

} //Conexao
