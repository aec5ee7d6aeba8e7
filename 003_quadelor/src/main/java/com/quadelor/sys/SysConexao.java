/*
 * Extends the shared database connection with SQL Server user and group administration built on
 * the Usuarios table and on database roles named US_nnnnn for users and GR_nnnnn for groups.
 * Lookups read ids and names from Usuarios, and membership comes from joining those names to
 * sysusers and sysmembers. Activation, deactivation, password, language and session-kill commands
 * branch on the driver type between SQL Server 2000 system procedures and 2005/2008 DDL. Group
 * membership, the current user name, tab names and schema feature flags are cached lazily per
 * instance, and some are cleared through closeConexao or the invalida methods. writeExternal and
 * readExternal must keep the same field order, and the parameter binders add SysValor and
 * serializable values to what the base class handles.
 */
package com.quadelor.sys;

import com.quadelor.Conexao;
import com.quadelor.Conversion;
import com.quadelor.DbColMetaData;
import com.quadelor.Execucao;
import com.quadelor.LogEvent;
import com.quadelor.Nulls;
import com.quadelor.UtilString;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.valor.SysValor;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.sql.DataSource;

public class SysConexao extends Conexao implements Externalizable {
	private static final long	serialVersionUID	= 1L;
	public final static String nomeUsuarioAdmins = "Admins";
	public final static String nomeGrupoUsers = "Users";
	/**
	 * Key given to Conversion.encryptText for every argument of alterarSenha; changing it changes
	 * the bytes dbo.Setpwd receives.
	 */
	private static final String CHAVE_TRANSPORTE = "Y?9C4@h";
	/**
	 * -1 means not yet looked up; getUserId also returns -1 on a failed or empty lookup, so such a
	 * result is retried on the next call.
	 */
	transient int adminsId = -1;
	transient int usersId = -1;
	transient int ociosidadeMaxima;
	transient Date ultExecISQL;
	transient String usuario;
	/**
	 * Group ids of the current user, filled by isMemberOf and set back to null by closeConexao and
	 * invalidaGrupos so the next check reloads them.
	 */
	transient ArrayList<Integer> grupos;
	/**
	 * Tab id to tab name in CFOPsAbas Ordem order; stays null until getAbaNome, getAbaIds or
	 * initAbas first runs.
	 */
	transient LinkedHashMap<Integer, String> abaNomeByAbaId;
	/**
	 * Written and read by writeExternal and readExternal together with nome, urlServidor, nomeDb
	 * and login.
	 */
	String nomeAmbiente;

	//-----------------------------------------------------------------------------------
	public SysConexao() {
		super();
		dataSource = null;
		nome = "";
		urlServidor = "";
		nomeDb = "";
		nomeAmbiente = "";
		login = "";
		senha = "";
		connection = null;
		// Each instance registers itself in the shared conexaos list, including the ones the
		// factories build and the ones created by deserialization, which runs this public no-arg
		// constructor before readExternal.
		conexaos.add(this);
	} //SysConexao
	
	//-----------------------------------------------------------------------------------
	public static SysConexao getSysConexao() {
		// Throws ClassCastException if the shared connection was set to a plain Conexao.
		return (SysConexao) Conexao.sysConexao;
	} //getSysConexao

	//-----------------------------------------------------------------------------------
	public static SysConexao getSysConexao(DataSource dataSource) {
		SysConexao sysConexao = new SysConexao();
		sysConexao.setDataSource(dataSource);
		return sysConexao;
	} //getSysConexao

	//-----------------------------------------------------------------------------------
	public static SysConexao getSysConexao(HashMap<String, String> parametros) {
		SysConexao sysConexao = new SysConexao();
		sysConexao.setNome(parametros.get("nome"));
		sysConexao.setUrlServidor(parametros.get("urlServidor"));
		sysConexao.setNomeDb(parametros.get("nomeDb"));
		sysConexao.setNomeAmbiente(parametros.get("nomeAmbiente"));
		sysConexao.setLogin(parametros.get("login"));
		sysConexao.setSenha(parametros.get("senha"));
		return sysConexao;
	} //getSysConexao

	//-----------------------------------------------------------------------------------
	public static void setSysConexao(SysConexao sysConexao) {
		Conexao.sysConexao = sysConexao;
		// The id is reset and then read at once, so the shared connection carries a user id as
		// soon as this returns.
		sysConexao.usuarioId = -1;
		/*
		 * Primeira chamada para o usuario ID
		 */
		sysConexao.getUsuarioId();
	} //setSysConexao

	//-----------------------------------------------------------------------------------
	@Override
	public boolean closeConexao() {
		/*
		 * Primeiro "sumir" com os grupos
		 */
		grupos = null;
		// Groups are dropped before the base close so a reopened connection reloads membership on
		// the next isMemberOf.
		return super.closeConexao();
	} //closeConexao

	//-----------------------------------------------------------------------------------
	public SysConexao getSysConexaoDerivada(String nome) {
		// Reuses a registered connection with this name, or creates and registers a new one; a
		// match that is not a SysConexao makes the method return null.
		Conexao conexao = Conexao.findSysConexao(nome);
		if (conexao == null) {
			conexao = new SysConexao();
			conexao.setNome(nome);
			Conexao.conexaos.add(conexao);
		}
		if ((conexao instanceof SysConexao) == false) {
			return null;
		}
		SysConexao sysConexao = (SysConexao) conexao;
		/*
		 * Mantem os parametros
		 */
		sysConexao.setDriverType(this.getDriverType());
		sysConexao.setUrlServidor(this.getUrlServidor());
		return sysConexao;
	} //getSysConexaoDerivada

	//-----------------------------------------------------------------------------------
	public String getNomeAmbiente() {
		return nomeAmbiente;
	} //getNomeAmbiente

	//-----------------------------------------------------------------------------------
	public void setNomeAmbiente(String nomeAmbiente) {
		this.nomeAmbiente = nomeAmbiente;
	} //setNomeAmbiente

	//-----------------------------------------------------------------------------------
	public int getAdminsId() {
		if (adminsId == -1) {
			adminsId = getUserId(nomeUsuarioAdmins);
		}
		return adminsId;
	} //getAdminsId

	//-----------------------------------------------------------------------------------
	public int getUsersId() {
		if (usersId == -1) {
			usersId = getUserId(nomeGrupoUsers);
		}
		return usersId;
	} //getUsersId

	//-----------------------------------------------------------------------------------
	public String getUsuario() {
		// readUsuarioIdSpId runs first because it also fills the inherited usuarioId; a non-zero
		// id resolves the name from Usuarios, otherwise its own returned string is used. The
		// result is cached until invalidaUsuarioIdSpId.
		if (usuario == null) {
			String usuarioUs = readUsuarioIdSpId();
			if (usuarioId != 0) {
				usuario = getUserName(usuarioId);
			} else {
				usuario = usuarioUs;
			}
		}
		return usuario;
	} //getUsuario

	//-----------------------------------------------------------------------------------
	@Override
	public void invalidaUsuarioIdSpId() {
		super.invalidaUsuarioIdSpId();
		usuario = null;
	} //invalidaUsuarioIdSpId

	//-----------------------------------------------------------------------------------
	public int getUserId(String userName) {
		String query = "SELECT Usuario_ID FROM Usuarios WITH(NOLOCK) WHERE Usuario=?";
		Object valor = readValorUnico(query, new Object[] { userName }, 0);
		// ERRO and a null value (no row) both end as -1, so callers cannot tell a failed query
		// from an unknown name.
		if (valor == Conexao.ERRO) {
			return -1;
		}
		Integer userId = (Integer) valor;
		return Nulls.isNull(userId, -1);
	} //getUserId

	//-----------------------------------------------------------------------------------
	/** getUserId under the name the permission checks of Cadastro and Relatorio call. */
	public int getUsuarioId(String nome) {
		return getUserId(nome);
	} //getUsuarioId

	//-----------------------------------------------------------------------------------
	public String getUserName(int userId) {
		String query = "SELECT Usuario FROM Usuarios WITH(NOLOCK) WHERE Usuario_ID=?";
		Object valor = readValorUnico(query, new Object[] { userId }, 0);
		return (String) valor;
	} //getUserName

	//-----------------------------------------------------------------------------------
	public ArrayList<Integer> getGrupos(int usuarioId) {
		// Checks the closed state of the shared connection, not of this instance, before querying.
		if (sysConexao.isClosed()) {
			return null;
		}
		// Builds the database user name for the id, e.g. 42 gives "0000042", the last five
		// characters "00042", then "US_00042", matching the RIGHT('00000'+...,5) form the query
		// uses for groups.
		String memberUid = new StringBuilder("US_").append(UtilString.right(new StringBuilder("00000").append(usuarioId).toString(), 5)).toString();
		// Finds each Usuarios group whose GR_ name is a role that has the given US_ user as a
		// member, ordered by group name.
		String query =
		"SELECT Usuario_ID \n" +
		"  FROM Usuarios WITH(NOLOCK) \n" +
		"    INNER JOIN sysusers WITH(NOLOCK) ON 'GR_'+RIGHT('00000'+CONVERT(VARCHAR(5),Usuario_ID),5)=sysusers.name \n" +
		"    INNER JOIN sysmembers WITH(NOLOCK) ON sysusers.uid=sysmembers.groupuid \n" +
		"  WHERE USER_name(sysmembers.memberuid)=? \n" +
		"    AND IsGrupo=1 \n" +
		"  ORDER BY Usuario \n";
		final ArrayList<Integer> grupos = new ArrayList<Integer>();
		RegistroArrayReader registroArrayReader = new RegistroArrayReader() {
			public void setMetaDatas(DbColMetaData[] dbColMetaDatas) {
			}

			public void read(Object[] registro) {
				Integer grupoId = (Integer) registro[0];
				grupos.add(grupoId);
			}
		};
		// Returns null when the read fails, and an empty list when the user belongs to no group.
		if (readRegistrosToArrayListOfArray(query, new Object[] { memberUid }, registroArrayReader) == false) {
			return null;
		}
		return grupos;
	} //getGrupos

	//-----------------------------------------------------------------------------------
	public ArrayList<Integer> getUsuarios(int grupoId) {
		// Reverse of getGrupos: the group id becomes a GR_ role name and the query lists the
		// non-group Usuarios rows whose US_ name is a member of that role.
		String memberUid = new StringBuilder("GR_").append(UtilString.right(new StringBuilder("00000").append(grupoId).toString(), 5)).toString();
		String query =
		"SELECT Usuario_ID \n" +
		"  FROM Usuarios WITH(NOLOCK) \n" +
		"    INNER JOIN sysusers WITH(NOLOCK) ON 'US_'+RIGHT('00000'+CONVERT(VARCHAR(5),Usuario_ID),5)=sysusers.name \n" +
		"    INNER JOIN sysmembers WITH(NOLOCK) ON sysusers.uid=sysmembers.memberuid \n" +
		"  WHERE USER_name(sysmembers.groupuid)=? \n" +
		"    AND IsGrupo=0 \n" +
		"  ORDER BY Usuario \n";
		final ArrayList<Integer> usuarios = new ArrayList<Integer>();
		RegistroArrayReader registroArrayReader = new RegistroArrayReader() {
			public void setMetaDatas(DbColMetaData[] dbColMetaDatas) {
			}

			public void read(Object[] registro) {
				Integer grupoId = (Integer) registro[0];
				usuarios.add(grupoId);
			}
		};
		readRegistrosToArrayListOfArray(query, new Object[] { memberUid }, registroArrayReader);
		return usuarios;
	} //getUsuarios

	//-----------------------------------------------------------------------------------
	public boolean ativarUsuario(String userLogin, String userSenha, String nomeDb, String idioma, Integer usuarioID) {
		// SQL2000 and SQL2000V3 use the system-procedure script, SQL2005V3 and SQL2008V3 the DDL
		// script; any other driver type returns false without running anything.
		DriverType driverType = getDriverType();
		if (driverType == DriverType.SQL2000 || driverType == DriverType.SQL2000V3) {
			return ativarUsuarioSql2000(userLogin, userSenha, nomeDb, idioma, usuarioID);
		} else if (driverType == DriverType.SQL2005V3 || driverType == DriverType.SQL2008V3) {
			return ativarUsuarioSql2005(userLogin, userSenha, nomeDb, idioma, usuarioID);
		}
		return false;
	} //ativarUsuario

	//-----------------------------------------------------------------------------------
	private boolean ativarUsuarioSql2000(String userLogin, String userSenha, String nomeDb, String idioma, Integer usuarioID) {
		// Without a US_ user name for the id nothing is executed and false is returned.
		String userUs = getUsuarioUS(usuarioID);
		if (userUs == null) {
			return false;
		}
		// Creates the server login only if missing; if the US_ database user already exists it is
		// linked to the login through UsuariosLink, otherwise database access is granted under the
		// US_ name and the user is added to the role of the group named Users.
		String comando =
		"DECLARE @Users\t\t\tVARCHAR(8) \n" +
		"DECLARE @UserLogin\t\tSYSNAME \n" +
		"DECLARE @UserUS\t\tCHAR(8) \n" +
		"SET @UserLogin=? \n" +
		"SET @UserUS=? \n" +
		"IF NOT EXISTS(SELECT * FROM master.dbo.syslogins WITH(NOLOCK) WHERE loginname=@UserLogin) \n" +
		"  EXEC sp_addlogin @loginame=@UserLogin, @passwd=?, @defdb=?, @deflanguage=? \n" +
		"IF EXISTS(SELECT * FROM sysusers WITH(NOLOCK) WHERE name=@UserUS) \n" +
		"  EXEC UsuariosLink @Loginame=@UserLogin, @UsuarioID=? \n" +
		"ELSE BEGIN \n" +
		"  SELECT @Users='GR_'+RIGHT('00000'+CONVERT(VARCHAR,Usuario_ID),5) \n" +
		"    FROM Usuarios WITH(NOLOCK) WHERE Usuario='Users' AND IsGrupo=1 \n" +
		"  EXEC sp_grantdbaccess @UserLogin, @UserUS \n" +
		"  EXEC sp_addrolemember @Users, @UserUS \n" +
		"  END";
		// The order must match the placeholders: login, US_ name, password, default database,
		// language, then the id for UsuariosLink.
		Object[] parametros = { userLogin, userUs, userSenha, nomeDb, idioma, usuarioID };
		return executaSQL(comando, parametros);
	} //ativarUsuarioSql2000

	//-----------------------------------------------------------------------------------
	private boolean ativarUsuarioSql2005(String userLogin, String userSenha, String nomeDb, String idioma, Integer usuarioID) {
		String userUs = getUsuarioUS(usuarioID);
		if (userUs == null) {
			return false;
		}
		// The Users group role name, passed to sp_addrolemember at the end of the script.
		String usersGr = getGrupoGR(getUsersId());
		/*
		 * Trata as aspas simples da senha
		 */
		String userSenhaSql = userSenha.replace("'", "''");
		// CREATE LOGIN, ALTER USER and CREATE USER take names and the password as literal text
		// rather than placeholders, so the names are bracketed and passed through
		// escapaIdentificador; only the two existence checks and sp_addrolemember use
		// placeholders.
		String comando =
		/*
		 * Cria o LogIN
		 */
		"IF NOT EXISTS(SELECT * FROM sys.sql_logins WHERE name=?) \n" +
		"  CREATE LOGIN [" + escapaIdentificador(userLogin) + "] WITH PASSWORD='" + userSenhaSql + "', DEFAULT_DATABASE=[" + escapaIdentificador(nomeDb) + "], DEFAULT_LANGUAGE=[" + escapaIdentificador(idioma) + "] \n" +
		/*
		 * Associa ao BD
		 */
		"IF EXISTS(SELECT * FROM Sys.database_principals WHERE name=?) \n" +
		/*
		 * Associa o USUARIO com o LOGIN
		 */
		"  ALTER USER [" + userUs + "] WITH LOGIN = [" + escapaIdentificador(userLogin) + "] \n" +
		"ELSE \n" +
		"  CREATE USER [" + userUs + "] FOR LOGIN [" + escapaIdentificador(userLogin) + "] \n" +
		"EXEC sp_addrolemember ?, ? ";
		// Placeholder order: login for the sys.sql_logins check, US_ name for the principals
		// check, then role and member for sp_addrolemember.
		Object[] parametros = { userLogin, userUs, usersGr, userUs };
		return executaSQL(comando, parametros);
	} //ativarUsuarioSql2005

	//-----------------------------------------------------------------------------------
	/*
	 * Duplica o fechamento de colchetes para uso dentro de identificadores delimitados
	 */
	private static String escapaIdentificador(String nome) {
		// For example a]b becomes a]]b, which stays one name inside [ ]; null passes through as
		// null.
		return nome == null ? null : nome.replace("]", "]]");
	} //escapaIdentificador

	//-----------------------------------------------------------------------------------
	public boolean desativarUsuario(int usuarioID) {
		String titulo = "Desativação de Usuário";
		DriverType driverType = getDriverType();
		int userLogadoID = getUsuarioId();
		// Ids 1 to 4 can only be deactivated when the logged user's own id is 4 or lower;
		// otherwise an error message is sent and false returned.
		if (usuarioID <= 4 && userLogadoID > 4) {
			String mensagem = "O usuário é um administrador do sistema, ele não pode ser desativado.";
			sendMensagem(LogEvent.TIPO_ERRO, titulo, mensagem);
			return false;
		}
		String comando = null;
		Object[] parametros = null;
		String userUs = getUsuarioUS(usuarioID);
		if (driverType == DriverType.SQL2000 || driverType == DriverType.SQL2000V3) {
			// On SQL Server 2000 the user is unlinked by calling UsuariosLink with a NULL login
			// instead of dropping the database user.
			comando = "EXEC dbo.UsuariosLink NULL, ?";
			parametros = new Object[] { usuarioID };
		} else if (driverType == DriverType.SQL2005V3 || driverType == DriverType.SQL2008V3) {
			StringBuilder sbComando = new StringBuilder();
			// SQL Server will not drop a user that owns roles, so this query generates one ALTER
			// AUTHORIZATION statement per GR role the user owns, handing each to dbo.
			String query = new StringBuilder("SELECT 'ALTER AUTHORIZATION ON ROLE::'+name+' TO dbo' FROM sys.database_principals WHERE name like 'GR%' AND type='R' AND user_name(owning_principal_id)='").append(userUs).append("'").toString();
			ArrayList<Object[]> registros = readRegistrosToArrayListOfArray(query, null);
			if (registros != null) {
				for (Object[] registro : registros) {
					sbComando.append(registro[0] + "\n");
				}
			}
			// The final batch is the generated ownership transfers, one per line, followed by DROP
			// USER for the US_ name.
			comando = new StringBuilder(sbComando.toString()).append("DROP USER [").append(userUs).append("]").toString();
		}
		return executaSQL(comando, parametros);
	} //desativarUsuario

	//-----------------------------------------------------------------------------------
	public boolean ativarGrupo(int id) {
		// Ids of zero or less have no GR_ name, so nothing runs and false is returned.
		String grupoGR = getGrupoGR(id);
		if (grupoGR == null) {
			return false;
		}
		// Creates the GR_ role and adds the fixed database user US_00004 as its first member.
		String comando =
		"DECLARE @Grupo\t\tVARCHAR(8) \n" +
		"SET @Grupo=? \n" +
		"EXEC sp_addrole @Grupo \n" +
		"EXEC sp_addrolemember @Grupo, 'US_00004'";
		Object[] parametros = { grupoGR };
		return executaSQL(comando, parametros);
	} //ativarGrupo

	//-----------------------------------------------------------------------------------
	public boolean desativarGrupo(int id) {
		String titulo = "Desativação de Grupo";
		String userName = getUserName(id);
		if (userName == null) {
			return false;
		}
		// Upper-casing makes the check on the system groups Admins and Users case-insensitive.
		userName = userName.toUpperCase();
		if ("ADMINS".equals(userName) || "USERS".equals(userName)) {
			String mensagem = "Grupos de sistema não podem ser desativados.";
			sendMensagem(LogEvent.TIPO_ERRO, titulo, mensagem);
			return false;
		}
		String grupoGR = getGrupoGR(id);
		if (grupoGR == null) {
			return false;
		}
		// sp_droprole needs an empty role, so when the role has exactly one member US_00004 is
		// removed first; with more members the drop is still attempted as the last statement.
		String comando =
		"DECLARE @Grupo\t\tVARCHAR(8) " +
		"SET @Grupo=? " +
		"IF (SELECT COUNT(*) " +
		"  FROM sysusers U WITH(NOLOCK), sysusers G WITH(NOLOCK), sysmembers M WITH(NOLOCK) " +
		"  WHERE G.name=@Grupo " +
		"    AND G.uid=M.groupuid " +
		"    AND G.issqlrole=1 " +
		"    AND U.uid=M.memberuid)=1 " +
		"  EXEC sp_droprolemember @Grupo, 'US_00004' " +
		"EXEC sp_droprole @Grupo";
		Object[] parametros = { grupoGR };
		return executaSQL(comando, parametros);
	} //desativarGrupo

	//-----------------------------------------------------------------------------------
	public boolean alterarSenha(String senhaOld, String senhaNew, String loginName) {
		// Null or empty values become null parameters rather than encrypted bytes; every non-empty
		// value is encrypted with the same key.
		byte[] senhaOldX = null;
		if (senhaOld != null && !"".equals(senhaOld)) {
			senhaOldX = Conversion.encryptText(senhaOld, CHAVE_TRANSPORTE);
		}
		byte[] senhaNewX = null;
		if (senhaNew != null && !"".equals(senhaNew)) {
			senhaNewX = Conversion.encryptText(senhaNew, CHAVE_TRANSPORTE);
		}
		byte[] loginNameX = null;
		if (loginName != null && !"".equals(loginName)) {
			loginNameX = Conversion.encryptText(loginName, CHAVE_TRANSPORTE);
		}
		// The two password slots hold raw byte arrays or null, while the login slot goes through
		// Nulls.isNull with String.class.
		Object[] parametros = new Object[] { senhaOldX, senhaNewX, Nulls.isNull(loginNameX, String.class) };
		// Each encrypted value is converted to VARCHAR and then to sysname before being handed to
		// dbo.Setpwd as old password, new password and login.
		String strSql =
		"DECLARE @old sysname \n" +
		"DECLARE @new sysname \n" +
		"DECLARE @loginame sysname \n" +
		"SET @old = CONVERT(sysname, CONVERT(VARCHAR, ?)) \n" +
		"SET @new = CONVERT(sysname, CONVERT(VARCHAR, ?)) \n" +
		"SET @loginame = CONVERT(sysname, CONVERT(VARCHAR, ?)) \n" +
		"EXEC dbo.Setpwd @old=@old, @new=@new, @loginame=@loginame ";
		return executaSQL(strSql, parametros);
	} //alterarSenha

	//-----------------------------------------------------------------------------------
	public boolean alterarIdiomaUsuario(String loginName, String idioma) {
		String comando = null;
		Object[] parametros = null;
		// The driver type is taken from the shared connection, or from this connection when the
		// shared one is not set.
		if(sysConexao == null) {
			sysConexao = getSysConexao();
		}
		DriverType driverType = (sysConexao != null ? sysConexao : this).getDriverType();
		if (driverType == DriverType.SQL2000 || driverType == DriverType.SQL2000V3) {
			comando = "EXEC sp_defaultlanguage @loginame=?, @language=?";
			parametros = new Object[]{loginName, idioma};
		} else if (driverType == DriverType.SQL2005V3 || driverType == DriverType.SQL2008V3) {
			// On 2005/2008 the login and language are bracketed identifiers in the statement
			// itself, so no parameters are bound.
			comando = "ALTER LOGIN [" + escapaIdentificador(loginName) + "] WITH DEFAULT_LANGUAGE=[" + escapaIdentificador(idioma) + "]";
		}
		return executaSQL(comando, parametros);
	} //alterarIdiomaUsuario

	//-----------------------------------------------------------------------------------
	public boolean desconectarUsuario(int spId) {
		String titulo = "Desconexão de Usuario";
		String loginNameQuadelor = "quadelor";
		// Checks run in order: processadmin permission, refusal to kill the caller's own session,
		// non-positive ids, then the login owning the session.
		if (isMemberOfProcessAdmin() == false) {
			String mensagem = "Você não tem permissão para desconectar usuários!";
			sendMensagem(LogEvent.TIPO_ERRO, titulo, mensagem);
			return false;
		}
		if (getSpId() == spId) {
			String mensagem = "O usuário não pode se desconectar.";
			sendMensagem(LogEvent.TIPO_ERRO, titulo, mensagem);
			return false;
		}
		// Non-positive session ids are rejected without a message.
		if (spId <= 0) {
			return false;
		}
		String query =
		"SELECT L.loginname " +
		"  FROM master..SYSPROCESSES P WITH(NOLOCK) " +
		"    INNER JOIN master..SYSLOGINS L WITH(NOLOCK) ON L.sid=P.sid WHERE spid=?";
		Object[] parametros = { spId };
		// A session with no matching login, or an empty login name, is treated as nonexistent and
		// false is returned.
		String loginName = (String) readValorUnico(query, parametros, 0);
		if (loginName == null || "".equals(loginName)) {
			return false;
		}
		loginName = loginName.toLowerCase();
		// The login is lower-cased before comparison, so any casing of "quadelor" is protected.
		if (loginNameQuadelor.compareTo(loginName) == 0) {
			String mensagem = "O usuário QUADELOR é um usuário de Sistema, não pode ser desconectado!";
			sendMensagem(LogEvent.TIPO_ERRO, titulo, mensagem);
			return false;
		}
		// KILL takes no parameter, so the numeric session id is appended to the command text.
		String comando = new StringBuilder("KILL ").append(spId).toString();
		return executaSQL(comando);
	} //desconectarUsuario

	//-----------------------------------------------------------------------------------
	public boolean isDbOwner() {
		String usuario = getUsuario();
		// Compares the cached user name from getUsuario with "dbo" ignoring case.
		return usuario.equalsIgnoreCase("dbo");
	} //isDbOwner

	//-----------------------------------------------------------------------------------
	public boolean isMemberOfAdmins() {
		// dbo counts as an Admins member without a query; otherwise the check uses the group list
		// cached by isMemberOf.
		if (isDbOwner()) {
			return true;
		}
		int adminsId = getAdminsId();
		return isMemberOf(adminsId);
	} //isMemberOfAdmins

	//-----------------------------------------------------------------------------------
	public boolean isMemberOfProcessAdmin() {
		if (isDbOwner()) {
			return true;
		}
		String usuarioLogin = getLogin();
		// IS_SRVROLEMEMBER yields 1, 0 or NULL for an unknown login; ISNULL maps NULL to 0 so the
		// result compares against 1.
		String query = "SELECT ISNULL(IS_SRVROLEMEMBER('processadmin', ?), 0) PROCESSADMIN";
		Object[] parametros = { usuarioLogin };
		Integer isMemberOfProcessAdmin = (Integer) readValorUnico(query, parametros, 0);
		if (isMemberOfProcessAdmin == 1) {
			return true;
		}
		return false;
	} //isMemberOfProcessAdmin

	//-----------------------------------------------------------------------------------
	public boolean isMemberOfSysAdmin() {
		if (isDbOwner()) {
			return true;
		}
		String usuarioLogin = getLogin();
		String query = "SELECT ISNULL(IS_SRVROLEMEMBER('sysadmin', ?), 0) SYSADMIN";
		Object[] parametros = { usuarioLogin };
		Integer isMemberOfSysAdmin = (Integer) readValorUnico(query, parametros, 0);
		if (isMemberOfSysAdmin == 1) {
			return true;
		}
		return false;
	} //isMemberOfSysAdmin

	//-----------------------------------------------------------------------------------
	public boolean isUsuario(int id) {
		// Ids of zero or less are rejected without a query; IsGrupo=0 makes group ids return false
		// too.
		if (id <= 0) {
			return false;
		}
		String query =
		"SELECT Usuario " +
		"  FROM Usuarios WITH(NOLOCK) WHERE Usuario_ID=? AND IsGrupo=0";
		Object[] parametros = { id };
		String usuario = (String) readValorUnico(query, parametros, 0);
		if (usuario == null) {
			return false;
		}
		return true;
	} //isUsuario

	//-----------------------------------------------------------------------------------
	public String getLogin(int usuarioId) {
		// Id 1 is looked up under the database user "dbo" instead of a US_ name.
		String userUs = usuarioId == 1 ? "dbo" : getUsuarioUS(usuarioId);
		String query =
		"SELECT SL.name AS Login \n" +
		"  FROM master..syslogins SL WITH(NOLOCK) \n" +
		"    INNER JOIN sysusers SU WITH(NOLOCK) ON SL.sid=SU.sid \n" +
		"  WHERE SU.name=?";
		Object[] parametros = { userUs };
		Object valor = readValorUnico(query, parametros, 0);
		// Returns null both on a query error and when the value is not a String, such as when no
		// login maps to the user.
		if (valor == ERRO) {
			return null;
		}
		if (!(valor instanceof String)) {
			return null;
		}
		return (String) valor;
	} //getLogin

	//-----------------------------------------------------------------------------------
	public String getAlias() {
		// With a DataSource the alias has only the program name; otherwise, e.g. nomeDb "Vendas",
		// server "srv", login "sa" and program "App" give "Vendas - srv - sa - App", with any null
		// field written as "null".
		if (this.dataSource != null) {
			return new StringBuilder("DataSource  - ").append(Execucao.getNomePrograma()).toString();
		}
		return new StringBuilder(String.valueOf(this.nomeDb)).append(" - ").append(this.urlServidor).append(" - ").append(this.login).append(" - ").append(Execucao.getNomePrograma()).toString();
	} //getAlias

	//-----------------------------------------------------------------------------------
	public boolean isMemberOf(int grupoId) {
		// Groups load once per connection for the current user id; a failed load leaves the cache
		// null so the next call retries, and this call answers false.
		if (grupos == null) {
			grupos = getGrupos(getUsuarioId());
			if (grupos == null) {
				return false;
			}
		}
		return grupos.contains(new Integer(grupoId));
	} //isMemberOf

	//-----------------------------------------------------------------------------------
	public void invalidaGrupos() {
		grupos = null;
	} //invalidaGrupos

	//-----------------------------------------------------------------------------------
	public String getAbaNome(int abaId) {
		if (abaNomeByAbaId == null) {
			initAbas();
		}
		// After a failed initAbas the map is empty rather than null, so later calls return null
		// for any id without querying again until initAbas is called directly.
		return abaNomeByAbaId.get(abaId);
	} //getAbaNome

	//-----------------------------------------------------------------------------------
	public Set<Integer> getAbaIds() {
		if (abaNomeByAbaId == null) {
			initAbas();
		}
		// Returns the map's live key view in Ordem order.
		return abaNomeByAbaId.keySet();
	} //getAbaIds

	//-----------------------------------------------------------------------------------
	public void initAbas() {
		// Reuses and clears an existing map so references from earlier getAbaIds calls see the
		// reload.
		if (abaNomeByAbaId == null) {
			abaNomeByAbaId = new LinkedHashMap<Integer, String>();
		} else {
			abaNomeByAbaId.clear();
		}
		String query = "SELECT CFOPsAba_ID, CFOPsAba FROM CFOPsAbas ORDER BY Ordem";
		ArrayList<Object[]> registros = readRegistrosToArrayListOfArray(query, null);
		if (registros == null) {
			return;
		}
		// Rows with a null id or name are skipped; a repeated id keeps its first position but
		// takes the later name, as LinkedHashMap does on a re-put.
		for (Object[] registro : registros) {
			Integer abaId = (Integer) registro[0];
			String abaNome = (String) registro[1];
			if (abaId == null || abaNome == null) {
				continue;
			}
			abaNomeByAbaId.put(abaId, abaNome);
		}
	} //initAbas

	//-----------------------------------------------------------------------------------
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		String urlServidor = this.urlServidor;
		// The driver type is not written as its own field; SQL2000V3, SQL2005V3 and SQL2008V3 add
		// a prefix to the URL, e.g. server "srv" under SQL2005V3 is written as "SQL2005:srv",
		// while other driver types write the URL unchanged.
		if (driverType == DriverType.SQL2000V3) {
			urlServidor = new StringBuilder("SQL2000:").append(urlServidor).toString();
		} else if (driverType == DriverType.SQL2005V3) {
			urlServidor = new StringBuilder("SQL2005:").append(urlServidor).toString();
		} else if (driverType == DriverType.SQL2008V3) {
			urlServidor = new StringBuilder("SQL2008:").append(urlServidor).toString();
		}
		// Each field is a presence flag followed by the UTF text when present; the password is not
		// written.
		if (nome == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeUTF(nome);
		}
		if (urlServidor == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeUTF(urlServidor);
		}
		if (nomeDb == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeUTF(nomeDb);
		}
		if (nomeAmbiente == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeUTF(nomeAmbiente);
		}
		if (login == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeUTF(login);
		}
	} //writeExternal

	//-----------------------------------------------------------------------------------
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Reads the fields in the order writeExternal wrote them, leaving a field null when its
		// flag is false, and applies them through the setters only after all reads succeed.
		String nome = null;
		String urlServidor = null;
		String nomeDb = null;
		String nomeAmbiente = null;
		String login = null;
		if (in.readBoolean()) {
			nome = in.readUTF();
		}
		if (in.readBoolean()) {
			urlServidor = in.readUTF();
		}
		if (in.readBoolean()) {
			nomeDb = in.readUTF();
		}
		if (in.readBoolean()) {
			nomeAmbiente = in.readUTF();
		}
		if (in.readBoolean()) {
			login = in.readUTF();
		}
		setNome(nome);
		setUrlServidor(urlServidor);
		setNomeDb(nomeDb);
		setNomeAmbiente(nomeAmbiente);
		setLogin(login);
	} //readExternal

	//-----------------------------------------------------------------------------------
	public static String getGrupoGR(int id) {
		// Ids of zero or less give null, which callers treat as failure; e.g. id 7 becomes
		// "000007", the last five characters "00007", then "GR_00007", and ids above 99999 keep
		// only their last five digits.
		if (id <= 0) {
			return null;
		}
		String grupo = new StringBuilder("00000").append(String.valueOf(id)).toString();
		return new StringBuilder("GR_").append(UtilString.right(grupo, 5)).toString();
	} //getGrupoGR

	//-----------------------------------------------------------------------------------
	@Override
	protected boolean setParametroToPreparedStatement(PreparedStatement preparedStatement, int index, Object valor) throws SQLException {
		// The base class binds the types it knows first; this override is reached only for values
		// it refused.
		if (super.setParametroToPreparedStatement(preparedStatement, index, valor)) {
			return true;
		}
		if (valor instanceof SysValor) {
			SysValor sysValor = (SysValor) valor;
			// A SysValor with a value is unwrapped and bound again through this same method, so
			// its inner value follows the same rules.
			if (sysValor.getValor() != null) {
				return setParametroToPreparedStatement(preparedStatement, index, sysValor.getValor());
			}
			SysCampoFormatado sysCampo = sysValor.getSysCampo();
			// A SysValor without a value is bound as SQL NULL using the JDBC type of its field, so
			// the statement still gets a typed null.
			preparedStatement.setNull(index, sysCampo.getTipoMetaDado());
			return true;
		}
		// Any other Serializable value is written with Java serialization and bound as a byte
		// array.
		if (valor instanceof Serializable) {
			/*
			 * Objetos serializaveis sao gravados como matriz de bytes
			 */
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream;
			try {
				objectOutputStream = new ObjectOutputStream(os);
				objectOutputStream.writeObject(valor);
			} catch (IOException ioException) {
				throw new SQLException(ioException);
			}
			preparedStatement.setBytes(index, os.toByteArray());
			return true;
		}
		// Values that are neither handled nor serializable are bound as a comment string naming
		// their class, and false is returned to the caller.
		preparedStatement.setString(index, new StringBuilder("/*Classe: \"").append(valor.getClass().getName()).append("\"*/").toString());
		return false;
	} //setParametroToPreparedStatement

	//-----------------------------------------------------------------------------------
	@Override
	protected boolean writeColumn(ResultSet rst, int index, Object valor) throws SQLException {
		// Same order as setParametroToPreparedStatement for updatable result sets by column index,
		// but with no Serializable branch: an empty SysValor becomes updateNull and unknown types
		// get the class-name string.
		if (super.writeColumn(rst, index, valor)) {
			return true;
		}
		if (valor instanceof SysValor) {
			SysValor sysValor = (SysValor) valor;
			if (sysValor.getValor() != null) {
				return writeColumn(rst, index, sysValor.getValor());
			}
			rst.updateNull(index);
			return true;
		}
		rst.updateString(index, new StringBuilder("/*Classe: \"").append(valor.getClass().getName()).append("\"*/").toString());
		return false;
	} //writeColumn

	//-----------------------------------------------------------------------------------
	@Override
	protected boolean writeColumn(ResultSet rst, String nomeCampo, Object valor) throws SQLException {
		// Column-name variant of the method above, with the same steps.
		if (super.writeColumn(rst, nomeCampo, valor)) {
			return true;
		}
		if (valor instanceof SysValor) {
			SysValor sysValor = (SysValor) valor;
			if (sysValor.getValor() != null) {
				return writeColumn(rst, nomeCampo, sysValor.getValor());
			}
			rst.updateNull(nomeCampo);
			return true;
		}
		rst.updateString(nomeCampo, new StringBuilder("/*Classe: \"").append(valor.getClass().getName()).append("\"*/").toString());
		return false;
	} //writeColumn

	/**
	 * Each flag below stays null until its first check, then the answer from objetoExiste or
	 * campoExiste is cached for the life of this instance.
	 */
	private Boolean existeTabsMapsGrupos = null;

	//-----------------------------------------------------------------------------------
	public boolean existeTabsMapsGrupos() {
		if (existeTabsMapsGrupos == null) {
			existeTabsMapsGrupos = objetoExiste("CFOPsTabsmapsGrupos");
		}
		return existeTabsMapsGrupos;
	} //existeTabsMapsGrupos

	private Boolean existeCampoCTMUpdateExclusao = null;

	//-----------------------------------------------------------------------------------
	public boolean existeCampoCTMUpdateExclusao() {
		if (existeCampoCTMUpdateExclusao == null) {
			existeCampoCTMUpdateExclusao = campoExiste("CFOPsTabsMaps", "CTMUpdateExclusao");
		}
		return existeCampoCTMUpdateExclusao;
	} //existeCampoCTMUpdateExclusao

	private Boolean existeTabelaFasesMovimentos = null;

	//-----------------------------------------------------------------------------------
	public Boolean existeTabelaFasesMovimentos() {
		if (existeTabelaFasesMovimentos == null) {
			existeTabelaFasesMovimentos = objetoExiste("CFOPsFasesMovimentos");
		}
		return existeTabelaFasesMovimentos;
	} //existeTabelaFasesMovimentos

	private Boolean existeDatSysCodigo = null;

	//-----------------------------------------------------------------------------------
	public boolean existeDatSysCodigo() {
		if (existeDatSysCodigo == null) {
			existeDatSysCodigo = campoExiste("CFOPsCampos", "CCPDatSysCodigo");
		}
		return existeDatSysCodigo;
	} //existeDatSysCodigo

	private Boolean existeCfopsCamposAbas = null;

	//-----------------------------------------------------------------------------------
	public boolean existeCfopsCamposAbas() {
		if (existeCfopsCamposAbas == null) {
			existeCfopsCamposAbas = objetoExiste("CFOPsCamposAbas");
		}
		return existeCfopsCamposAbas;
	} //existeCfopsCamposAbas

	private Boolean existeGetSetAntesDepois = null;

	//-----------------------------------------------------------------------------------
	public Boolean existeGetSetAntesDepois() {
		if (existeGetSetAntesDepois == null) {
			existeGetSetAntesDepois = camposExistem("CFOPs", new String[] { "CFPGetSetAntes", "CFPGetSetDepois" });
		}
		return existeGetSetAntesDepois;
	} //existeGetSetAntesDepois

	private Boolean existeSelectAlternativo = null;

	//-----------------------------------------------------------------------------------
	public boolean existeSelectAlternativo() {
		if (existeSelectAlternativo == null) {
			existeSelectAlternativo = campoExiste("CFOPsTabelas", "CTSelect");
		}
		return existeSelectAlternativo;
	} //existeSelectAlternativo

	private Boolean existeFromAdicional = null;

	//-----------------------------------------------------------------------------------
	public boolean existeFromAdicional() {
		if (existeFromAdicional == null) {
			existeFromAdicional = campoExiste("CFOPsTabelas", "CTFromAdicional");
		}
		return existeFromAdicional;
	} //existeFromAdicional

	private Boolean existeCTFCFOPsTipoObjetoID = null;

	//-----------------------------------------------------------------------------------
	public Boolean existeCTFCFOPsTipoObjetoID() {
		if (existeCTFCFOPsTipoObjetoID == null) {
			existeCTFCFOPsTipoObjetoID = campoExiste("CFOPsTarefas", "CTFCFOPsTipoObjetoID");
		}
		return existeCTFCFOPsTipoObjetoID;
	} //existeCTFCFOPsTipoObjetoID

	private Boolean existeCFOPsTPInvocadaId = null;

	//-----------------------------------------------------------------------------------
	public Boolean existeCFOPsTPInvocadaId() {
		if (existeCFOPsTPInvocadaId == null) {
			existeCFOPsTPInvocadaId = campoExiste("CFOPsTarefas", "CTFCFOPsTPInvocadaID");
		}
		return existeCFOPsTPInvocadaId;
	} //existeCFOPsTPInvocadaId

	private Boolean existeCTFPeriodo = null;

	//-----------------------------------------------------------------------------------
	public Boolean existeCTFPeriodo() {
		if (existeCTFPeriodo == null) {
			existeCTFPeriodo = campoExiste("CFOPsTarefas", "CTFPeriodo");
		}
		return existeCTFPeriodo;
	} //existeCTFPeriodo

	private Boolean existeCTAutoIncrementa = null;

	//-----------------------------------------------------------------------------------
	public boolean existeCTAutoIncrementa() {
		if (existeCTAutoIncrementa == null) {
			existeCTAutoIncrementa = campoExiste("CFOPsTabelas", "CTAutoIncrementa");
		}
		return existeCTAutoIncrementa;
	} //existeCTAutoIncrementa

	private Boolean existeCTAutoRelacionamento = null;

	//-----------------------------------------------------------------------------------
	public boolean existeCTAutoRelacionamento() {
		if (existeCTAutoRelacionamento == null) {
			existeCTAutoRelacionamento = campoExiste("CFOPsTabelas", "CTAutoRelacionamento");
			// Here a null answer from campoExiste is also cached, as false.
			if (existeCTAutoRelacionamento == null) {
				existeCTAutoRelacionamento = false;
			}
		}
		return existeCTAutoRelacionamento;
	} //existeCTAutoRelacionamento

	private Boolean existeCTTrigger = null;

	//-----------------------------------------------------------------------------------
	public boolean existeCTTrigger() {
		if (existeCTTrigger == null) {
			existeCTTrigger = campoExiste("CFOPsTabelas", "CTTRigger");
		}
		return existeCTTrigger;
	} //existeCTTrigger

	private Boolean existeCTBypassTrigger = null;

	//-----------------------------------------------------------------------------------
	public boolean existeCTBypassTrigger() {
		if (existeCTBypassTrigger == null) {
			existeCTBypassTrigger = campoExiste("CFOPsTabelas", "CTBypassTrigger");
		}
		return existeCTBypassTrigger;
	} //existeCTBypassTrigger

} //SysConexao
