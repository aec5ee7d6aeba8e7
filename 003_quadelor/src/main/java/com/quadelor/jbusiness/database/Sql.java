/*
 * Holds static helpers that run SQL on a SysConexao. Nearly every method resolves the connection
 * through getSysConexao, passes its arguments unchanged to the connection member of the same or a
 * similar name, and returns that result as is. criaTabelaAuxiliar adds a step: it creates a table,
 * then may run a fill command. openRecordset works on the JDBC Connection itself and leaves the
 * open ResultSet for the caller. getUid builds its own catalog query on top of readValorUnico. The
 * only state is the ERRO constant.
 */
package com.quadelor.jbusiness.database;

import com.quadelor.Conexao;
import com.quadelor.sys.SysConexao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Static access to the database for the converted scripts and the older parts. Each method runs on
 * the connection given, or on the program's connection when it is null, through that connection's
 * own members.
 */
public class Sql {
	/**
	 * Same reference as Conexao.ERRO, so a result can be compared with == against either name.
	 */
	public static final Object ERRO = Conexao.ERRO;

	//-----------------------------------------------------------------------------------
	public static SysConexao getSysConexao(SysConexao sysConexao) {
		// The fallback comes from com.quadelor.jbusiness.sys.SysConexao, a different class from
		// the imported com.quadelor.sys.SysConexao, which is also the declared type of the value
		// returned.
		return sysConexao != null ? sysConexao : com.quadelor.jbusiness.sys.SysConexao.getSysConexao();
	} //getSysConexao

	//-----------------------------------------------------------------------------------
	public static boolean executaSQL(SysConexao sysConexao, String comando) {
		return getSysConexao(sysConexao).executaSQL(comando);
	} //executaSQL

	//-----------------------------------------------------------------------------------
	public static boolean executaSQL(SysConexao sysConexao, String comando, Object[] parametros) {
		return getSysConexao(sysConexao).executaSQL(comando, parametros);
	} //executaSQL

	//-----------------------------------------------------------------------------------
	public static ArrayList<Map<String, Object>> readRegistrosToArrayListOfMap(SysConexao sysConexao, String query, Object... parametros) {
		// Takes varargs, so callers may list the parameters directly, unlike the overloads that
		// take an Object[].
		return getSysConexao(sysConexao).readRegistrosToArrayListOfMap(query, parametros);
	} //readRegistrosToArrayListOfMap

	//-----------------------------------------------------------------------------------
	public static ArrayList<Object[]> readRegistrosToArrayListOfArray(SysConexao sysConexao, String query, Object[] parametros) {
		return getSysConexao(sysConexao).readRegistrosToArrayListOfArray(query, parametros);
	} //readRegistrosToArrayListOfArray

	//-----------------------------------------------------------------------------------
	public static Map<String, Object> readRegistroUnicoToMap(SysConexao sysConexao, String query, Object... parametros) {
		return getSysConexao(sysConexao).readRegistroUnicoToMap(query, parametros);
	} //readRegistroUnicoToMap

	//-----------------------------------------------------------------------------------
	public static Object[] readRegistroUnicoToArray(SysConexao sysConexao, String query, Object[] parametros) {
		return getSysConexao(sysConexao).readRegistroUnicoToArray(query, parametros);
	} //readRegistroUnicoToArray

	//-----------------------------------------------------------------------------------
	public static Object readValorUnico(SysConexao sysConexao, String query, Object[] parametros, int coluna) {
		// coluna is zero-based: getUid selects a single column and reads it with 0.
		return getSysConexao(sysConexao).readValorUnico(query, parametros, coluna);
	} //readValorUnico

	//-----------------------------------------------------------------------------------
	public static Integer readInt(SysConexao sysConexao, String campo, String tabela, String where) {
		// This overload takes a where clause as text; the next one takes a column number and an id
		// instead.
		return getSysConexao(sysConexao).readInt(campo, tabela, where);
	} //readInt

	//-----------------------------------------------------------------------------------
	public static Integer readInt(SysConexao sysConexao, String campo, String tabela, int coluna, int id) {
		return getSysConexao(sysConexao).readInt(campo, tabela, coluna, id);
	} //readInt

	//-----------------------------------------------------------------------------------
	public static String readString(SysConexao sysConexao, String campo, String tabela, String where) {
		return getSysConexao(sysConexao).readString(campo, tabela, where);
	} //readString

	//-----------------------------------------------------------------------------------
	public static byte[] readBinary(SysConexao sysConexao, String campo, String tabela, String where) {
		return getSysConexao(sysConexao).readBinary(campo, tabela, where);
	} //readBinary

	//-----------------------------------------------------------------------------------
	public static boolean objetoExiste(SysConexao sysConexao, String nomeObjeto) {
		return getSysConexao(sysConexao).objetoExiste(nomeObjeto);
	} //objetoExiste

	//-----------------------------------------------------------------------------------
	public static boolean campoExisteConteudo(SysConexao sysConexao, String nomeTabela, String nomeCampo) {
		return getSysConexao(sysConexao).campoExisteConteudo(nomeTabela, nomeCampo);
	} //campoExisteConteudo

	//-----------------------------------------------------------------------------------
	public static boolean apagaStoredProcedure(SysConexao sysConexao, String nome) {
		return getSysConexao(sysConexao).apagaStoredProcedure(nome);
	} //apagaStoredProcedure

	//-----------------------------------------------------------------------------------
	public static boolean apagaFuncao(SysConexao sysConexao, String nome) {
		return getSysConexao(sysConexao).apagaFuncao(nome);
	} //apagaFuncao

	//-----------------------------------------------------------------------------------
	public static boolean renomeiaObjeto(SysConexao sysConexao, String nomeAtual, String nomeNovo) {
		return getSysConexao(sysConexao).renomeiaObjeto(nomeAtual, nomeNovo);
	} //renomeiaObjeto

	//-----------------------------------------------------------------------------------
	/**
	 * Creates the temporary table nomeTabela with the column definitions in campos, then runs
	 * comando (when given) to fill it.
	 */
	public static boolean criaTabelaAuxiliar(SysConexao sysConexao, String campos, String comando, String nomeTabela) {
		SysConexao conexao = getSysConexao(sysConexao);
		// The whole column definition string goes in as the single entry of the array. If creating
		// the table fails, comando is not run.
		if (!conexao.criaTabelaAuxiliar(nomeTabela, new String[] {campos}))
			return false;
		// With a null or blank comando (for example "  ", which trims to empty), only the table is
		// created and the call counts as done.
		if (comando == null || comando.trim().length() == 0)
			return true;
		// The result is that of the fill command alone, since the table already exists at this
		// point.
		return conexao.executaSQL(comando);
	} //criaTabelaAuxiliar

	//-----------------------------------------------------------------------------------
	public static boolean criaTabelaAuxiliar(String campos, String comando, String nomeTabela) {
		// Always uses the program's connection.
		return criaTabelaAuxiliar(null, campos, comando, nomeTabela);
	} //criaTabelaAuxiliar

	//-----------------------------------------------------------------------------------
	/**
	 * Opens a scrollable read-only ResultSet of query; null on a database error.
	 */
	public static ResultSet openRecordset(SysConexao sysConexao, String query, Object[] parametros) {
		SysConexao conexao = getSysConexao(sysConexao);
		PreparedStatement preparedStatement = null;
		try {
			// Scroll-insensitive and read-only, so the caller can move back and forth in the rows,
			// and changes made later are not seen.
			preparedStatement = conexao.getConnection().prepareStatement(query,
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// Parameters are bound in order from index 1. A null array binds none.
			if (parametros != null)
				for (int i = 0; i < parametros.length; i++)
					preparedStatement.setObject(i + 1, parametros[i]);
			ResultSet resultSet = preparedStatement.executeQuery();
			try {
				// Once the statement closes when its ResultSet does, the caller only has to close
				// the ResultSet.
				preparedStatement.closeOnCompletion();
			} catch (AbstractMethodError driverJdbc3) {
				// the SQL Server 2000 driver (JDBC 3.0) has no closeOnCompletion
			}
			return resultSet;
		} catch (SQLException sqlException) {
			// No ResultSet reaches the caller on an error, so the statement is closed here; a
			// failure to close it is ignored.
			if (preparedStatement != null)
				try {
					preparedStatement.close();
				} catch (SQLException ignored) {
				}
			// The parameters go along with the exception so the handler has them for the failed
			// query.
			conexao.trataErro(sqlException, parametros);
			return null;
		}
	} //openRecordset

	//-----------------------------------------------------------------------------------
	public static String getUserLogin(SysConexao sysConexao, int usuarioId) {
		return getSysConexao(sysConexao).getLogin(usuarioId);
	} //getUserLogin

	//-----------------------------------------------------------------------------------
	public static String getUserName(SysConexao sysConexao, int usuarioId) {
		return getSysConexao(sysConexao).getUserName(usuarioId);
	} //getUserName

	//-----------------------------------------------------------------------------------
	/**
	 * The database uid (sysusers) of the user with id usuarioId; null when it has none.
	 */
	public static Short getUid(SysConexao sysConexao, int usuarioId) {
		String query = "SELECT uid FROM sysusers WITH(NOLOCK) WHERE name=?";
		// User id 1 is looked up under the name "dbo"; any other id is looked up under the name
		// from SysConexao.getUsuarioUS.
		Object valor = readValorUnico(sysConexao, query, new Object[] {usuarioId == 1 ? "dbo" : SysConexao.getUsuarioUS(usuarioId)}, 0);
		// Any result that is not a Number, null included, gives null.
		if (!(valor instanceof Number))
			return null;
		// Narrowed to short; for example, a uid of 5 read as an Integer becomes (short) 5.
		return ((Number) valor).shortValue();
	} //getUid

	//-----------------------------------------------------------------------------------
	public static int getCurrentUserID() {
		// Always the program's connection; there is no overload that takes a connection.
		return getSysConexao(null).getUsuarioId();
	} //getCurrentUserID

	//-----------------------------------------------------------------------------------
	public static String getCurrentUserName() {
		return getSysConexao(null).getUsuario();
	} //getCurrentUserName

} //Sql
