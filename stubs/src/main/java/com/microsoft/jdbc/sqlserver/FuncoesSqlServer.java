// Stand-in for SQL Server built-in functions that H2 lacks (H2 aliases made by seed/00-start.sql); each reads its answer from the database's own tables.
package com.microsoft.jdbc.sqlserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

public class FuncoesSqlServer {
	/** Colunas de syslogins que dizem se o login tem o papel do servidor de mesmo nome. */
	private static final List<String> papeisServidor = Arrays.asList("sysadmin", "securityadmin", "serveradmin", "setupadmin", "processadmin", "diskadmin", "dbcreator", "bulkadmin");
	private static final String USUARIO_CORRENTE = "SELECT U.uid, U.name FROM sysusers U INNER JOIN syslogins L ON L.sid=U.sid WHERE L.name=CURRENT_USER";

	//-----------------------------------------------------------------------------------
	/**
	 * Primeira coluna do primeiro registro da consulta; null sem registro.
	 */
	private static Object le(Connection connection, String query, Object... parametros) throws SQLException {
		try (PreparedStatement preparedStatement = connection.prepareStatement(query)) {
			for (int i = 0; i < parametros.length; i++) {
				preparedStatement.setObject(i + 1, parametros[i]);
			}
			ResultSet rst = preparedStatement.executeQuery();
			return rst.next() ? rst.getObject(1) : null;
		}
	} //le

	//-----------------------------------------------------------------------------------
	/**
	 * O número de le() como Integer; null sem registro.
	 */
	private static Integer leInteiro(Connection connection, String query, Object... parametros) throws SQLException {
		Object valor = le(connection, query, parametros);
		return valor == null ? null : ((Number) valor).intValue();
	} //leInteiro

	//-----------------------------------------------------------------------------------
	/**
	 * Nome sem o prefixo de banco/esquema e sem colchetes: "[dbo].[Tabela]" dá "Tabela".
	 */
	private static String nomeSimples(String nome) {
		String[] partes = nome.replace("[", "").replace("]", "").split("\\.");
		return partes[partes.length - 1];
	} //nomeSimples

	//-----------------------------------------------------------------------------------
	/**
	 * dbo.GetCurrentUserID(): Usuario_ID do usuário corrente do banco: 1 para dbo, nnnnn para US_nnnnn,
	 * 0 para outro nome.
	 */
	public static Integer getCurrentUserID(Connection connection) throws SQLException {
		String nome = userName(connection);
		if (nome == null) {
			return null;
		}
		if (nome.equalsIgnoreCase("dbo")) {
			return 1;
		}
		if (nome.matches("(?i)US_\\d{5}")) {
			return Integer.valueOf(nome.substring(3));
		}
		return 0;
	} //getCurrentUserID

	//-----------------------------------------------------------------------------------
	/** USER_NAME(): usuário do banco (sysusers) ligado ao login corrente. */
	public static String userName(Connection connection) throws SQLException {
		return (String) le(connection, "SELECT name FROM (" + USUARIO_CORRENTE + ") C");
	} //userName

	//-----------------------------------------------------------------------------------
	/** USER_NAME(uid) */
	public static String userName(Connection connection, Integer uid) throws SQLException {
		return (String) le(connection, "SELECT name FROM sysusers WHERE uid=?", uid);
	} //userName

	//-----------------------------------------------------------------------------------
	/** USER_ID() */
	public static Integer userId(Connection connection) throws SQLException {
		return leInteiro(connection, "SELECT uid FROM (" + USUARIO_CORRENTE + ") C");
	} //userId

	//-----------------------------------------------------------------------------------
	/** USER_ID(nome) */
	public static Integer userId(Connection connection, String nome) throws SQLException {
		return leInteiro(connection, "SELECT uid FROM sysusers WHERE name=?", nome);
	} //userId

	//-----------------------------------------------------------------------------------
	/** SUSER_SNAME(): nome do login corrente. */
	public static String suserSname(Connection connection) throws SQLException {
		return (String) le(connection, "SELECT name FROM syslogins WHERE name=CURRENT_USER");
	} //suserSname

	//-----------------------------------------------------------------------------------
	/** SUSER_SNAME(sid) */
	public static String suserSname(Connection connection, byte[] sid) throws SQLException {
		return (String) le(connection, "SELECT name FROM syslogins WHERE sid=?", (Object) sid);
	} //suserSname

	//-----------------------------------------------------------------------------------
	/** SUSER_SID() */
	public static byte[] suserSid(Connection connection) throws SQLException {
		return (byte[]) le(connection, "SELECT sid FROM syslogins WHERE name=CURRENT_USER");
	} //suserSid

	//-----------------------------------------------------------------------------------
	/** SUSER_SID(login); null se o login não existe. */
	public static byte[] suserSid(Connection connection, String login) throws SQLException {
		return (byte[]) le(connection, "SELECT sid FROM syslogins WHERE name=?", login);
	} //suserSid

	//-----------------------------------------------------------------------------------
	/** IS_MEMBER(papel): 1 se o usuário corrente é membro do papel (sysmembers), 0 se não, null se o papel não existe. */
	public static Integer isMember(Connection connection, String papel) throws SQLException {
		if (le(connection, "SELECT uid FROM sysusers WHERE name=? AND issqlrole=1", papel) == null) {
			return null;
		}
		Object membro = le(connection, "SELECT 1 FROM sysmembers M INNER JOIN sysusers G ON G.uid=M.groupuid"
				+ " INNER JOIN (" + USUARIO_CORRENTE + ") C ON C.uid=M.memberuid WHERE G.name=?", papel);
		return membro == null ? 0 : 1;
	} //isMember

	//-----------------------------------------------------------------------------------
	/** IS_SRVROLEMEMBER(papel): para o login corrente. */
	public static Integer isSrvRoleMember(Connection connection, String papel) throws SQLException {
		return isSrvRoleMember(connection, papel, suserSname(connection));
	} //isSrvRoleMember

	//-----------------------------------------------------------------------------------
	/** IS_SRVROLEMEMBER(papel, login): a coluna do papel em syslogins; null se papel ou login não existem. */
	public static Integer isSrvRoleMember(Connection connection, String papel, String login) throws SQLException {
		if (papel == null || !papeisServidor.contains(papel.toLowerCase())) {
			return null;
		}
		return leInteiro(connection, "SELECT " + papel.toLowerCase() + " FROM syslogins WHERE name=?", login);
	} //isSrvRoleMember

	//-----------------------------------------------------------------------------------
	/** OBJECT_ID(nome): id do objeto em sysobjects; null se não existe. "tempdb..#nome": a tabela temporária da conexão. */
	public static Integer objectId(Connection connection, String nome) throws SQLException {
		if (nome == null) {
			return null;
		}
		if (nome.toLowerCase().startsWith("tempdb.")) {
			return leInteiro(connection, "SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME=? AND TABLE_TYPE='LOCAL TEMPORARY'", nomeSimples(nome));
		}
		return leInteiro(connection, "SELECT id FROM sysobjects WHERE name=?", nomeSimples(nome));
	} //objectId

	//-----------------------------------------------------------------------------------
	/** OBJECT_NAME(id): nome do objeto em sysobjects; null se não existe. */
	public static String objectName(Connection connection, Integer id) throws SQLException {
		return id == null ? null : (String) le(connection, "SELECT name FROM sysobjects WHERE id=?", id);
	} //objectName

	//-----------------------------------------------------------------------------------
	/** OBJECTPROPERTY(id, 'IsPrimaryKey'): 1 se o objeto de sysobjects é uma chave primária, 0 se não; null para outro objeto ou propriedade. */
	public static Integer objectProperty(Connection connection, Integer id, String propriedade) throws SQLException {
		String xtype = id == null || !"IsPrimaryKey".equalsIgnoreCase(propriedade) ? null : (String) le(connection, "SELECT xtype FROM sysobjects WHERE id=?", id);
		return xtype == null ? null : xtype.trim().equals("PK") ? 1 : 0;
	} //objectProperty

	//-----------------------------------------------------------------------------------
	/** COL_NAME(id, colid): nome da coluna em syscolumns; null se não existe. */
	public static String colName(Connection connection, Integer id, Integer colid) throws SQLException {
		return id == null || colid == null ? null : (String) le(connection, "SELECT name FROM syscolumns WHERE id=? AND colid=?", id, colid);
	} //colName

	//-----------------------------------------------------------------------------------
	/** DB_ID(): número do banco corrente, tirado do seu nome (cada conexão do H2 tem um só banco). */
	public static int dbId(Connection connection) throws SQLException {
		return ((Number) le(connection, "SELECT MOD(ORA_HASH(DATABASE()), 32767)")).intValue();
	} //dbId

	//-----------------------------------------------------------------------------------
	/**
	 * dbo.GetTipo(xtype, length, prec, scale): o tipo como o CREATE TABLE o escreve ("varchar(100)",
	 * "decimal(18, 2)", "int"); null se o tipo não é conhecido ou falta o tamanho que ele leva.
	 */
	public static String getTipo(Integer xtype, Short length, Short prec, Short scale) {
		String nome = xtype == null ? null : TIPOS.get(xtype);
		if (nome == null) {
			return null;
		}
		if (nome.endsWith("char") || nome.endsWith("binary")) {
			return length == null ? null : nome + "(" + length + ")";
		}
		if (nome.equals("decimal") || nome.equals("numeric")) {
			return prec == null || scale == null ? null : nome + "(" + prec + ", " + scale + ")";
		}
		return nome;
	} //getTipo

	/** Nomes dos tipos do SQL Server por xtype (systypes). */
	private static final java.util.Map<Integer, String> TIPOS = new java.util.HashMap<>();
	static {
		String[] tipos = { "34 image", "35 text", "36 uniqueidentifier", "48 tinyint", "52 smallint", "56 int", "58 smalldatetime", "59 real", "60 money",
				"61 datetime", "62 float", "98 sql_variant", "99 ntext", "104 bit", "106 decimal", "108 numeric", "122 smallmoney", "127 bigint",
				"165 varbinary", "167 varchar", "173 binary", "175 char", "189 timestamp", "231 nvarchar", "239 nchar" };
		for (String tipo : tipos) {
			TIPOS.put(Integer.valueOf(tipo.split(" ")[0]), tipo.split(" ")[1]);
		}
	}

	//-----------------------------------------------------------------------------------
	/** COL_LENGTH(tabela, coluna): tamanho da coluna em bytes (syscolumns); null se tabela ou coluna não existem. */
	public static Integer colLength(Connection connection, String tabela, String coluna) throws SQLException {
		if (tabela == null || coluna == null) {
			return null;
		}
		return leInteiro(connection, "SELECT C.length FROM syscolumns C INNER JOIN sysobjects O ON O.id=C.id WHERE O.name=? AND C.name=?", nomeSimples(tabela), coluna);
	} //colLength

	//-----------------------------------------------------------------------------------
	/**
	 * PERMISSIONS(objectId): bits das permissões do usuário corrente no objeto (0x1 SELECT, 0x2 UPDATE,
	 * 0x4 REFERENCES, 0x8 INSERT, 0x10 DELETE, 0x20 EXECUTE), dos direitos que o H2 guarda: um
	 * administrador do H2 tem todos; os demais, os concedidos a ele ou a seus papéis.
	 */
	public static Integer permissions(Connection connection, Integer objectId) throws SQLException {
		if (objectId == null) {
			return 0;
		}
		if (Boolean.TRUE.equals(le(connection, "SELECT IS_ADMIN FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME=CURRENT_USER"))) {
			return 0x3F;
		}
		String[] direitos = { "SELECT", "UPDATE", "REFERENCES", "INSERT", "DELETE", "EXECUTE" };
		int bits = 0;
		try (PreparedStatement preparedStatement = connection.prepareStatement("SELECT R.PRIVILEGE_TYPE FROM INFORMATION_SCHEMA.TABLE_PRIVILEGES R"
				+ " INNER JOIN sysobjects O ON O.name=R.TABLE_NAME WHERE O.id=? AND (R.GRANTEE=CURRENT_USER OR R.GRANTEE IN"
				+ " (SELECT GRANTEDROLE FROM INFORMATION_SCHEMA.RIGHTS WHERE GRANTEE=CURRENT_USER AND GRANTEDROLE IS NOT NULL))")) {
			preparedStatement.setInt(1, objectId);
			ResultSet rst = preparedStatement.executeQuery();
			while (rst.next()) {
				int i = Arrays.asList(direitos).indexOf(rst.getString(1));
				if (i >= 0) {
					bits |= 1 << i;
				}
			}
		}
		return bits;
	} //permissions
} //FuncoesSqlServer
