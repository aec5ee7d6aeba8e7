/*
 * Represents SQL Server permissions as value objects and converts between three forms: codes read
 * from the sysprotects, sysmembers and sysUsers system tables, the TipoPermissao enum, and T-SQL
 * command templates. All three conversions go through the one static table permissaoMap. Readers
 * build sets of Permissao from queries run through Sql on a SysConexao.
 * getComandosAtualizaPermissoes compares an existing set with a selected set, fills the add and
 * remove templates with quoted names, and returns the script as text. teste runs the whole
 * sequence for one user: read memberships, show the role names as checkboxes, rebuild the
 * selection, then diff. A lazily filled static map of Usuarios rows serves getNomeUsuario.
 */
package com.quadelor.jbusiness.database;

import com.quadelor.jbusiness.gui.panels.EditCheckBox;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.uteis.Nulls;
import com.quadelor.jbusiness.uteis.UtilString;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JOptionPane;

/**
 * One instance is one grant, deny or role membership for one database principal. Three different
 * identities are in use: compareTo (object name, alias, type) drives the TreeSet results, while
 * equals and hashCode (object id, uid, type) drive the HashSet diff in
 * getComandosAtualizaPermissoes.
 */
public class Permissao implements Comparable<Permissao> {
	/**
	 * Stays 0 for server and database role memberships, which are not tied to an object; the
	 * object-level readers fill it from SP.ID.
	 */
	public int objetoId;
	public String objeto;
	public short uid; //sysmembers.memberuid
	public String userName; //sysuser.name 
	public String userAlias; //usuarios.Usuario 
	public Integer usuarioId; //usuarios.Usuario_ID
	public String login; //SUSER_SNAME(sysuser.sid)
	/**
	 * Column name for a column-level grant; null means the permission applies to the whole object.
	 * When set, the command builders append it to objeto as "(campo)".
	 */
	public String campo;
	
	public TipoPermissao tipoPermissao;

	/**
	 * The first eleven constants are server and database roles; the rest are object-level actions
	 * in three groups of five. The _PERMITIR_EX group pairs with Grant_WGO and WITH GRANT OPTION
	 * in permissaoMap, _PERMITIR with Grant, and _PROIBIR with Deny. Declaration order is the last
	 * tie-breaker in compareTo and sets the option order in getOpcoesSeguranca, so reordering
	 * constants changes both.
	 */
	public static enum TipoPermissao {
		PERMISSAO_SRV_PROCESSADMIN,
		PERMISSAO_SRV_SECURITYADMIN,
		PERMISSAO_DB_OWNER,
		PERMISSAO_DB_ACCESSADMIN,
		PERMISSAO_DB_SECURITYADMIN,
		PERMISSAO_DB_DDLADMIN,
		PERMISSAO_DB_BACKUPOPERATOR,
		PERMISSAO_DB_DATAREADER,
		PERMISSAO_DB_DATAWRITER,
		PERMISSAO_DB_DENYDATAREADER,
		PERMISSAO_DB_DENYDATAWRITER,
		
		PERMISSAO_VISUALIZAR_PERMITIR_EX,
		PERMISSAO_ALTERAR_PERMITIR_EX,
		PERMISSAO_INSERIR_PERMITIR_EX,
		PERMISSAO_EXCLUIR_PERMITIR_EX,
		PERMISSAO_EXECUTAR_PERMITIR_EX,
		PERMISSAO_VISUALIZAR_PERMITIR,
		PERMISSAO_ALTERAR_PERMITIR,
		PERMISSAO_INSERIR_PERMITIR,
		PERMISSAO_EXCLUIR_PERMITIR,
		PERMISSAO_EXECUTAR_PERMITIR,
		PERMISSAO_VISUALIZAR_PROIBIR,
		PERMISSAO_ALTERAR_PROIBIR,
		PERMISSAO_INSERIR_PROIBIR,
		PERMISSAO_EXCLUIR_PROIBIR,
		PERMISSAO_EXECUTAR_PROIBIR
	}
	
	@Override
	public int compareTo(Permissao permissao) {
		// Orders by object name first (null names first, case ignored), then by alias with null
		// read as empty, then by enum declaration order. In a TreeSet, two permissions that share
		// object name, alias and type collapse into one element even if their uid differs.
		int retorno = 0;
		if((objeto == null) && (permissao.objeto != null)) {return -1;}
		if((objeto != null) && (permissao.objeto == null)) {return 1;}
		if((objeto != null) && (permissao.objeto != null)) {retorno = objeto.compareToIgnoreCase(permissao.objeto);}
		if(retorno != 0) {return retorno;}
		
		retorno = Nulls.isNull(userAlias, "").compareToIgnoreCase(Nulls.isNull(permissao.userAlias, ""));
		if(retorno != 0) {return retorno;}
		
		return tipoPermissao.compareTo(permissao.tipoPermissao);
	}
	
	@Override
	public boolean equals(Object objeto) {
		// Compares only objetoId, uid and tipoPermissao, so a rebuilt instance with different
		// names or login still counts as equal. The HashSet diff relies on this.
		if(!(objeto instanceof Permissao)) {return false;}
		
		Permissao permissao = (Permissao)objeto;
		if(objetoId != permissao.objetoId) {return false;}
		if(uid != permissao.uid) {return false;}
		if(tipoPermissao != permissao.tipoPermissao) {return false;}
		
		return true;
	}
	
	/**
	 * Uses the same fields as equals: object id, uid and type.
	 */
	@Override
	public int hashCode() {
		int hash = objetoId;
		hash = 31 * hash + uid;
		hash = 31 * hash + ((tipoPermissao == null) ? 0 : tipoPermissao.hashCode());
		return hash;
	}
	
	/**
	 * Returns the enum constant name, or "" when no type has been resolved, for example when the
	 * code was not found in permissaoMap.
	 */
	public String getPermissao() {
		if(tipoPermissao == null) {return "";}
		return tipoPermissao.name();
	}
    
	public void setTipoPermissao(int permissaoId) {
		tipoPermissao = getTipoPermissao(permissaoId);
	}
	
	 @Override
	 public String toString() {
		 // Debug text in the order type, login/userName(uid)/alias(usuarioId), object(objetoId).
		 // Any null field prints as "null".
		 return ("Permissao["+tipoPermissao + ", " + login + "/"+ userName + "(" + uid + ")"+ "/" + userAlias + "(" + usuarioId + ")" + objeto +"(" + objetoId + ") "+"]");
	 }
	
	// {tipo, codigo (role id ou action*1000+protectType), action, protectType, comando de adicao, comando de remocao}
	private static final Object[][] permissaoMap = new Object[][] { 
		  {TipoPermissao.PERMISSAO_SRV_PROCESSADMIN, null, null, null, "EXEC SP_ADDSRVROLEMEMBER <login>, 'processadmin'", "EXEC SP_DROPSRVROLEMEMBER <login>, 'processadmin'"},
		  {TipoPermissao.PERMISSAO_SRV_SECURITYADMIN, null, null, null, "EXEC SP_ADDSRVROLEMEMBER <login>, 'securityadmin'", "EXEC SP_DROPSRVROLEMEMBER <login>, 'securityadmin'"},
		  {TipoPermissao.PERMISSAO_DB_OWNER, 16384, null, null, "EXEC SP_ADDROLEMEMBER 'db_owner', '<usuario>'", "EXEC SP_DROPROLEMEMBER 'db_owner', '<usuario>'"},
		  {TipoPermissao.PERMISSAO_DB_ACCESSADMIN, 16385, null, null, "EXEC SP_ADDROLEMEMBER 'db_accessadmin', '<usuario>'", "EXEC SP_DROPROLEMEMBER 'db_accessadmin', '<usuario>'"},
		  {TipoPermissao.PERMISSAO_DB_SECURITYADMIN, 16386, null, null, "EXEC SP_ADDROLEMEMBER 'db_securityadmin', '<usuario>'", "EXEC SP_DROPROLEMEMBER 'db_securityadmin', '<usuario>'"},
		  {TipoPermissao.PERMISSAO_DB_DDLADMIN, 16387, null, null, "EXEC SP_ADDROLEMEMBER 'db_ddladmin', '<usuario>'", "EXEC SP_DROPROLEMEMBER 'db_ddladmin', '<usuario>'"},
		  {TipoPermissao.PERMISSAO_DB_BACKUPOPERATOR, 16389, null, null, "EXEC SP_ADDROLEMEMBER 'db_backupoperator', '<usuario>'", "EXEC SP_DROPROLEMEMBER 'db_backupoperator', '<usuario>'"},
		  {TipoPermissao.PERMISSAO_DB_DATAREADER, 16390, null, null, "EXEC SP_ADDROLEMEMBER 'db_datareader', '<usuario>'", "EXEC SP_DROPROLEMEMBER 'db_datareader', '<usuario>'"},
		  {TipoPermissao.PERMISSAO_DB_DATAWRITER, 16391, null, null, "EXEC SP_ADDROLEMEMBER 'db_datawriter', '<usuario>'", "EXEC SP_DROPROLEMEMBER 'db_datawriter', '<usuario>'"},
		  {TipoPermissao.PERMISSAO_DB_DENYDATAREADER, 16392, null, null, "EXEC SP_ADDROLEMEMBER 'db_denydatareader', '<usuario>'", "EXEC SP_DROPROLEMEMBER 'db_denydatareader', '<usuario>'"},
		  {TipoPermissao.PERMISSAO_DB_DENYDATAWRITER, 16393, null, null, "EXEC SP_ADDROLEMEMBER 'db_denydatawriter', '<usuario>'", "EXEC SP_DROPROLEMEMBER 'db_denydatawriter', '<usuario>'"},
		  {TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR_EX, 193204, "Select", "Grant_WGO", "GRANT SELECT ON <objeto> TO <usuario> WITH GRANT OPTION", "REVOKE SELECT ON <objeto> TO <usuario> CASCADE"},
		  {TipoPermissao.PERMISSAO_ALTERAR_PERMITIR_EX, 197204, "Update", "Grant_WGO", "GRANT UPDATE ON <objeto> TO <usuario> WITH GRANT OPTION", "REVOKE UPDATE ON <objeto> TO <usuario> CASCADE"},
		  {TipoPermissao.PERMISSAO_INSERIR_PERMITIR_EX, 195204, "Insert", "Grant_WGO", "GRANT INSERT ON <objeto> TO <usuario> WITH GRANT OPTION", "REVOKE INSERT ON <objeto> TO <usuario> CASCADE"},
		  {TipoPermissao.PERMISSAO_EXCLUIR_PERMITIR_EX, 196204, "Delete", "Grant_WGO", "GRANT DELETE ON <objeto> TO <usuario> WITH GRANT OPTION", "REVOKE DELETE ON <objeto> TO <usuario> CASCADE"},
		  {TipoPermissao.PERMISSAO_EXECUTAR_PERMITIR_EX, 224204, "Execute", "Grant_WGO", "GRANT EXECUTE ON <objeto> TO <usuario> WITH GRANT OPTION", "REVOKE EXECUTE ON <objeto> TO <usuario> CASCADE"},
		  {TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR, 193205, "Select", "Grant", "GRANT SELECT ON <objeto> TO <usuario>", "REVOKE SELECT ON <objeto> TO <usuario>"},
		  {TipoPermissao.PERMISSAO_ALTERAR_PERMITIR, 197205, "Update", "Grant", "GRANT UPDATE ON <objeto> TO <usuario>", "REVOKE UPDATE ON <objeto> TO <usuario>"},
		  {TipoPermissao.PERMISSAO_INSERIR_PERMITIR, 195205, "Insert", "Grant", "GRANT INSERT ON <objeto> TO <usuario>", "REVOKE INSERT ON <objeto> TO <usuario>"},
		  {TipoPermissao.PERMISSAO_EXCLUIR_PERMITIR, 196205, "Delete", "Grant", "GRANT DELETE ON <objeto> TO <usuario>", "REVOKE DELETE ON <objeto> TO <usuario>"},
		  {TipoPermissao.PERMISSAO_EXECUTAR_PERMITIR, 224205, "Execute", "Grant", "GRANT EXECUTE ON <objeto> TO <usuario>", "REVOKE EXECUTE ON <objeto> TO <usuario>"},
		  {TipoPermissao.PERMISSAO_VISUALIZAR_PROIBIR, 193206, "Select", "Deny", "DENY SELECT ON <objeto> TO <usuario>", "REVOKE SELECT ON <objeto> TO <usuario>"}, 
		  {TipoPermissao.PERMISSAO_ALTERAR_PROIBIR, 197206, "Update", "Deny", "DENY UPDATE ON <objeto> TO <usuario>", "REVOKE UPDATE ON <objeto> TO <usuario>"},
		  {TipoPermissao.PERMISSAO_INSERIR_PROIBIR, 195206, "Insert", "Deny", "DENY INSERT ON <objeto> TO <usuario>", "REVOKE INSERT ON <objeto> TO <usuario>"},
		  {TipoPermissao.PERMISSAO_EXCLUIR_PROIBIR, 196206, "Delete", "Deny", "DENY DELETE ON <objeto> TO <usuario>", "REVOKE DELETE ON <objeto> TO <usuario>"}, 
		  {TipoPermissao.PERMISSAO_EXECUTAR_PROIBIR, 224206, "Execute", "Deny", "DENY EXECUTE ON <objeto> TO <usuario>", "REVOKE EXECUTE ON <objeto> TO <usuario>"} 
		};
	
	/**
	 * Cache filled on the first getNomeUsuario call and never reloaded, so Usuarios rows added
	 * afterwards are not seen by that method.
	 */
	private static HashMap<Integer, Usuario> todosUsuarios;
	
	/**
	 * One Usuarios row: id, name, and whether the row is a group. isGrupo is read with
	 * ISNULL(IsGrupo, 0) in getUsuariosAll.
	 */
	public static class Usuario {
		Integer usuarioId;
		String usuarioNome;
		Boolean isGrupo;
		
		/**
		 * Builds the database principal name in the same US_/GR_ form that the queries build with
		 * RIGHT('00000'+...,5) to join SysUsers to Usuarios. A null isGrupo gives null instead of
		 * guessing a prefix.
		 */
		public String getNomeDb() {
			if(isGrupo == null) {return null;}
			if(isGrupo == true) {return "GR_" + UtilString.right("00000" + usuarioId, 5);}
			return "US_" + UtilString.right("00000" + usuarioId, 5);
		}
	}
	
    /**
     * Shows the intended order of calls with a fixed usuarioId. It reads login, names and uid, and
     * continues only when the login is neither null nor the text "null". It merges database role
     * memberships with server roles so both appear in one checkbox list, then builds the commands
     * and prints them without running them.
     */
    public static void teste() {
    	SysConexao sysConexao = SysConexao.getSysConexao();
		String titulo = "Permissoes";
		Component parentComponent = null;

    	int usuarioId = 530;
		String userLogin = Sql.getUserLogin(sysConexao, usuarioId);
		String userName = SysConexao.getUsuarioUS(usuarioId);
		String userAlias = Sql.getUserName(sysConexao, usuarioId);
		Short uid = Sql.getUid(sysConexao, usuarioId);
    	
    	if((userLogin != null) && !userLogin.equals("null")) {
    		Set<Permissao> permissoesExistentes = getPermissoesUid(sysConexao, uid);
    		Set<Permissao> permissoesServidor = getPermissoesServidor(sysConexao, uid);
    		// Each reader returns null when its query fails. An empty set only means the user has
    		// no memberships and is not an error.
    		if((permissoesExistentes == null) || (permissoesServidor == null)) {
    			JOptionPane.showMessageDialog(parentComponent, "Não foi possível ler as permissões do usuário: " + userAlias);
    			return;
    		}
    		permissoesExistentes.addAll(permissoesServidor);
    		 
			String mensagem = "Selecione as permissões de banco de dados para o usuário: " + userAlias;
    		
			String[] opcoes = getOpcoesSeguranca();
	    	boolean[] selecionados = getSelecao(opcoes, permissoesExistentes);	
    		selecionados = EditCheckBox.getCheckBox(titulo, mensagem, opcoes, selecionados);
    		// A null from the dialog means it was cancelled; no commands are built in that case.
    		if(selecionados == null) {return;}

    		Set<Permissao> permissoesSelecionadas = getPermissoesSelecionadas(opcoes, selecionados, permissoesExistentes, uid, userName, usuarioId, userAlias, userLogin);
    		String comandos = getComandosAtualizaPermissoes(permissoesExistentes, permissoesSelecionadas);
    		System.out.println(comandos);
    	
    	} else {
    		JOptionPane.showMessageDialog(parentComponent, "O usuário ainda não tem um login cadastrado, não será possível adicionar as  permissões.");
    	}    	
    }	
    
    @Deprecated
	public static boolean canViewAll(String nomeObjeto) {
    	return canViewAll(SysConexao.getSysConexao(), nomeObjeto);
    } 
    
	/**
	 * Asks the server for the permission mask of the named object and tests its lowest bit. The
	 * result is true only when the single value comes back as an Integer equal to 1; null, another
	 * type or 0 gives false.
	 */
	public static boolean canViewAll(SysConexao sysConexao, String nomeObjeto) {
		String query = "SELECT CASE PERMISSIONS(OBJECT_ID(?)) & 0x1 WHEN 0x1 THEN 1 ELSE 0 END";
		
		Object[] parametros = {nomeObjeto};
		Object valor = Sql.readValorUnico(sysConexao, query, parametros, 0);
		if((valor instanceof Integer) && (valor.equals(1))) {return true;}
		return false;
	}

	/**
	 * Matches only column 1 of permissaoMap, so a role id such as 16390 gives
	 * PERMISSAO_DB_DATAREADER. Server-role rows have a null code and never match. An unknown code
	 * returns null.
	 */
	public static TipoPermissao getTipoPermissao(int permissaoId) {
		for (Object[] permissaoI : permissaoMap) {
			Integer permissaoIdI = (Integer) permissaoI[1];
			if((permissaoIdI != null) && permissaoIdI.equals(permissaoId)) {
				TipoPermissao tipoPermissao = (TipoPermissao) permissaoI[0];
				return tipoPermissao;
			}
		}
		return null;
	}
	
	/**
	 * Reverse of the lookup above. It returns 0 both for the two server roles, whose code is null,
	 * and for a type not in the table, so 0 cannot tell these apart.
	 */
	public static int getPermissaoId(TipoPermissao tipoPermissao) {
		for (Object[] permissaoI : permissaoMap) {
			TipoPermissao tipoPermissaoI = (TipoPermissao) permissaoI[0];
			if(tipoPermissaoI == tipoPermissao) {
				Integer permissaoId = (Integer) permissaoI[1];
				return (permissaoId == null) ? 0 : permissaoId;
			}
		}
		return 0;
	}

	
	/**
	 * Same search as getTipoPermissao(int), but takes an Integer. Objects.equals lets a null
	 * argument match a row whose code is null, and the first such row is
	 * PERMISSAO_SRV_PROCESSADMIN.
	 */
	public static TipoPermissao getTipoPermissaoEspecial(Integer groupuid) {		
		for (Object[] permissaoI : permissaoMap) {
			Integer codigoProtectTypeI = (Integer) permissaoI[1];
			if(Objects.equals(codigoProtectTypeI, groupuid)) {
				TipoPermissao tipoPermissao = (TipoPermissao) permissaoI[0];
				return tipoPermissao;
			}
		}
		return null;
	}
	
	/**
	 * Combines the sysprotects Action and ProtectType into the table key. For example, action 193
	 * and protectType 205 give 193*1000+205 = 193205, the row for PERMISSAO_VISUALIZAR_PERMITIR.
	 * Both Shorts are unboxed, so neither may be null.
	 */
	public static TipoPermissao getTipoPermissao(Short action, Short protectType) {
		int codigoProtectType = (1000 * action) + protectType;
		
		for (Object[] permissaoI : permissaoMap) {
			Integer codigoProtectTypeI = (Integer) permissaoI[1];
			// The Integer from the table is unboxed, so this compares numbers, not references.
			if((codigoProtectTypeI != null) && (codigoProtectTypeI == codigoProtectType)) {
				TipoPermissao tipoPermissao = (TipoPermissao) permissaoI[0];
				return tipoPermissao;
			}
		}
		return null;
	}

	/**
	 * Text form of the same lookup. Both arguments are trimmed and compared ignoring case, so "
	 * select " with "grant_wgo" gives PERMISSAO_VISUALIZAR_PERMITIR_EX. Role rows have null text
	 * columns, and equalsIgnoreCase(null) is false, so they never match.
	 */
	public static TipoPermissao getTipoPermissao(String action, String protectType) {
		action = action.trim();
		protectType = protectType.trim();
		
		for (Object[] permissaoI : permissaoMap) {
			String actionI = (String) permissaoI[2];
			String protectTypeI = (String) permissaoI[3];
			if(action.equalsIgnoreCase(actionI) && protectType.equalsIgnoreCase(protectTypeI)) {
				TipoPermissao tipoPermissao = (TipoPermissao) permissaoI[0];
				return tipoPermissao;
			}
		}
		return null;
	}
	
	/**
	 * Returns the unfilled template from column 4, with its <objeto>, <usuario> or <login>
	 * placeholders still in it. A null type matches no row and gives null.
	 */
	public static String getComandoAdicionaPermissao(TipoPermissao tipoPermissao) {
		for (Object[] permissaoI : permissaoMap) {
			TipoPermissao tipoPermissaoI = (TipoPermissao) permissaoI[0];
			if(tipoPermissaoI == tipoPermissao) {
				return (String) permissaoI[4];
			}
		}
		
		return null;
	}

	/**
	 * Same as the add lookup but returns the template from column 5. For the grant-option rows
	 * this is a REVOKE ... CASCADE.
	 */
	public static String getComandoRemovePermissao(TipoPermissao tipoPermissao) {
		for (Object[] permissaoI : permissaoMap) {
			TipoPermissao tipoPermissaoI = (TipoPermissao) permissaoI[0];
			if(tipoPermissaoI == tipoPermissao) {
				return (String) permissaoI[5];
			}
		}
		
		return null;
	}

	/**
	 * Lists every candidate pair of object and user, multiplied by the requested types. The object
	 * filter uses the exact id when given, otherwise a name prefix. The user filter uses the uid
	 * when given, otherwise an alias prefix. With no filter at all it returns null instead of
	 * cross-joining every object with every user. For example, id 5 and alias "ab" give the filter
	 * "SO.ID=5 AND U.Usuario LIKE 'ab%'".
	 */
	public static ArrayList<Permissao> getPermissoesPossiveis(Integer id, String objeto, Integer uid, String userAlias, ArrayList<TipoPermissao> tipoPermissaos) {
		String filtro = "";
		int cnt = 0;
		if(id != null) {
			if(cnt > 0) {filtro += " AND ";}
			filtro += "SO.ID=" + id;
			cnt ++;
		} else {
			if((objeto != null) && !objeto.isEmpty()) {
				if(cnt > 0) {filtro += " AND ";}
				// Single quotes are doubled before the name is embedded in the LIKE literal, so a
				// name containing ' keeps the statement well-formed.
				filtro += "SO.NAME LIKE '" + objeto.replace("'", "''") + "%'";
				cnt ++;
			}
		}
		
		if(uid != null) {
			if(cnt > 0) {filtro += " AND ";}
			filtro += "SU.UID=" + uid;
			cnt ++;
		} else {
			if((userAlias != null) && !userAlias.isEmpty()) {
				if(cnt > 0) {filtro += " AND ";}
				filtro += "U.Usuario LIKE '" + userAlias.replace("'", "''") + "%'";
				cnt ++;
			}
		}
		
		if(filtro.isEmpty()) {return null;}

		
		ArrayList<Permissao> combinacoes = new ArrayList<Permissao>();
		
		// The LEFT JOIN maps principals named US_nnnnn or GR_nnnnn back to a Usuarios row. Alias
		// falls back to the SysUsers name when no row matches.
		String query = "SELECT DISTINCT SO.ID ID, SO.Name Objeto, SU.UID UID, SU.NAME UserName"
				     + ", CASE WHEN Usuario_ID IS NOT NULL THEN Usuario ELSE SU.NAME END Alias \n" 
				     + "  FROM SysObjects SO \n"
				     + "    CROSS JOIN SysUsers SU \n"
				     + "    LEFT JOIN Usuarios U ON SU.NAME='US_'+RIGHT('00000'+CONVERT(VARCHAR,Usuario_ID),5) OR SU.NAME='GR_'+RIGHT('00000'+CONVERT(VARCHAR,Usuario_ID),5) \n"
				     + "  WHERE " + filtro + " \n"
				     + "  ORDER BY Objeto, Alias";
		
		ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(null, query, null);
		if(registros == null) {return null;}
		for (Map<String, Object> registro : registros) {
			int idI = Nulls.isNull((Integer)registro.get("ID"), 0);
			String objetoI = (String) registro.get("Objeto");
			short uidI = Nulls.isNull((Short)registro.get("UID"), (short)0);
			String userAliasI = (String) registro.get("Alias");
			String userNameI = (String) registro.get("UserName");
			
			// Each result row is repeated once per requested type, so the list size is rows times
			// types, in the query's object and alias order.
			for (TipoPermissao tipoPermissao : tipoPermissaos) {
				Permissao permissao = new Permissao();
				permissao.objetoId = idI;
				permissao.objeto = objetoI;
				permissao.uid = uidI;
				permissao.userAlias = userAliasI;
				permissao.userName = userNameI;
				permissao.tipoPermissao = tipoPermissao;
				
				combinacoes.add(permissao);
			}			
		}
		return combinacoes;
	}

	/**
	 * Translates an application user id into its principal name through the cached map. It returns
	 * null when the id is unknown.
	 */
	public static String getNomeUsuario(int usuarioId) {
		if(todosUsuarios == null) {
			todosUsuarios = getUsuariosAll();
		}
		
		Usuario usuario = todosUsuarios.get(usuarioId);
		if(usuario == null) {return null;}
		return usuario.getNomeDb();
	}
	
	/**
	 * Keeps only the server and database role constants, 11 names in enum order. Object-level
	 * types are left out because they need an object. The returned strings must stay exact enum
	 * names, since getSelecao and getPermissoesSelecionadas parse them with valueOf.
	 */
	public static String[] getOpcoesSeguranca() {
		ArrayList<String> lista = new ArrayList<>();
		for (TipoPermissao tipoPermissao : TipoPermissao.values()) {
			if (tipoPermissao.name().startsWith("PERMISSAO_SRV")) {
				lista.add(tipoPermissao.name());
			}
			if (tipoPermissao.name().startsWith("PERMISSAO_DB")) {
				lista.add(tipoPermissao.name());
			}
		}
		return lista.toArray(new String[0]);
	}

	/**
	 * Builds an array parallel to opcoes: an entry is true when any permission in the set has that
	 * type. Object and user are not checked, so the set should hold one user's memberships. Text
	 * that is not an enum name throws IllegalArgumentException.
	 */
	public static boolean[] getSelecao(String[] opcoes, Set<Permissao> permissoes) {
		boolean[] selecao = new boolean[opcoes.length];
		for (int i = 0; i < opcoes.length; i++) {
			TipoPermissao tipoPermissao = TipoPermissao.valueOf(opcoes[i]);
			selecao[i] = (findPermissaoDoTipo(tipoPermissao, permissoes) != null);
		}
		return selecao;
	}

	/**
	 * Turns checked options back into permissions. An existing instance of the same type is
	 * reused, so it still equals its counterpart and the diff sees no change for it. Only newly
	 * checked types get a new instance, carrying the given user data, objetoId 0 and no object.
	 * selecionadas must be at least as long as opcoes.
	 */
	public static Set<Permissao> getPermissoesSelecionadas(String[] opcoes, boolean[] selecionadas, Set<Permissao> permissoesExistentes, Short uid, String userName, Integer usuarioId, String userAlias, String login) {
		Set<Permissao> permissoesSelecionadas = new TreeSet<>();
		for (int i = 0; i < opcoes.length; i++) {
			if(selecionadas[i]) {
				TipoPermissao tipoPermissao = TipoPermissao.valueOf(opcoes[i]);
				Permissao permissao = findPermissaoDoTipo(tipoPermissao, permissoesExistentes);
				if(permissao == null) {
					permissao = new Permissao();
					permissao.objeto = null;
					permissao.objetoId = 0;
					permissao.uid = uid;
					permissao.userName = userName;
					permissao.usuarioId = usuarioId;
					permissao.userAlias = userAlias;
					permissao.login = login;
					permissao.campo = null;
					permissao.tipoPermissao = tipoPermissao;
				}
				permissoesSelecionadas.add(permissao);
			}
		}
		return permissoesSelecionadas;
	}

	/**
	 * Linear scan that returns the first match in the set's iteration order, which for a TreeSet
	 * is compareTo order, or null.
	 */
	public static Permissao findPermissaoDoTipo(TipoPermissao tipoPermissao, Set<Permissao> permissoes) {
		for (Permissao permissao : permissoes) {
			if(permissao.tipoPermissao == tipoPermissao) {
				return permissao;
			}
		}
		return null;
	}
	
	/**
	 * Removals are existing minus selected, and additions are selected minus existing. Both are
	 * computed with HashSet, so they use equals and hashCode, not compareTo. For example, existing
	 * {DB_OWNER, DB_DATAREADER} and selected {DB_DATAREADER, DB_DATAWRITER} give one
	 * DROPROLEMEMBER for db_owner followed by one ADDROLEMEMBER for db_datawriter.
	 */
	public static String getComandosAtualizaPermissoes(Set<Permissao> permissoesExistentes, Set<Permissao> permissoesSelecionadas) {
		Set<Permissao> permissoesRemovidas = new HashSet<>(permissoesExistentes);
		permissoesRemovidas.removeAll(permissoesSelecionadas);
		Set<Permissao> permissoesAdicionadas = new HashSet<>(permissoesSelecionadas);
		permissoesAdicionadas.removeAll(permissoesExistentes);
		
    	String comandoRemocao = getComandoRemovePermissoes(permissoesRemovidas);
    	String comandoAdicao = getComandoAdicionaPermissoes(permissoesAdicionadas);
    	// null means nothing changed. Otherwise removal commands come before additions, joined by
    	// " \n".
    	if(((comandoRemocao == null) || comandoRemocao.isEmpty()) && ((comandoAdicao == null) || comandoAdicao.isEmpty())) {return null;}
    	if((comandoAdicao == null) || comandoAdicao.isEmpty()) {return comandoRemocao;}
    	if((comandoRemocao == null) || comandoRemocao.isEmpty()) {return comandoAdicao;}
    	return comandoRemocao + " \n" + comandoAdicao;
	}
	
	/**
	 * Builds one filled command per permission and joins them with " \n", skipping types with no
	 * template. Set iteration order decides the command order, which is unspecified for the
	 * HashSet passed in by the diff.
	 */
	public static String getComandoAdicionaPermissoes(Set<Permissao> permissoesAdicionar) {
		String comandos = "";
		for (Permissao permissao : permissoesAdicionar) {
			String objeto = permissao.objeto;
			if(permissao.campo != null) {
				objeto += "(" + permissao.campo + ")";
			}
			String comando = getComandoAdicionaPermissao(objeto, permissao.userName, permissao.login, permissao.tipoPermissao);
			if((comando != null) && !comando.isEmpty()) {
				if(!comandos.isEmpty()) {comandos += " \n";}
				comandos += comando;
			}
		}
		return comandos;
	}

	public static String getComandoAdicionaPermissao(String objeto, String nomeUsuario, String login, TipoPermissao tipoPermissao) {
		String comando = Permissao.getComandoAdicionaPermissao(tipoPermissao);
		if(comando == null) {return null;}
		return preencheComando(comando, objeto, nomeUsuario, login);
	}

	/**
	 * Placeholders whose value is null or empty are left as written. The quoted '<usuario>' is
	 * replaced first, by an N'' string literal, for the role procedures. The bare <usuario> is
	 * replaced next, by a bracketed identifier. Swapping the two steps would produce '[US_00530]'
	 * inside the procedure call. A template without a placeholder is returned unchanged.
	 */
	private static String preencheComando(String comando, String objeto, String nomeUsuario, String login) {
		if((objeto != null) && !objeto.isEmpty()) {comando = comando.replace("<objeto>", delimitaObjeto(objeto));}
		if((nomeUsuario != null) && !nomeUsuario.isEmpty()) {
			comando = comando.replace("'<usuario>'", literalSql(nomeUsuario));
			comando = comando.replace("<usuario>", delimitaIdentificador(nomeUsuario));
		}
		if((login != null) && !login.isEmpty()) {comando = comando.replace("<login>", literalSql(login));}
		return comando;
	}

	/**
	 * Brackets a single name part and doubles any closing bracket, so a]b becomes [a]]b].
	 */
	private static String delimitaIdentificador(String nome) {
		return "[" + nome.replace("]", "]]") + "]";
	}

	/**
	 * Produces a Unicode string literal with doubled quotes, so O'x becomes N'O''x'.
	 */
	private static String literalSql(String valor) {
		return "N'" + valor.replace("'", "''") + "'";
	}

	/**
	 * Splits an optional trailing "(column)" off the name, then brackets each dot-separated part.
	 * For example, "dbo.Tab(Col)" becomes [dbo].[Tab]([Col]). A '(' at index 0 is not treated as a
	 * column suffix. The split limit -1 keeps empty parts, so "a..b" becomes [a].[].[b].
	 */
	private static String delimitaObjeto(String objeto) {
		String campo = null;
		int abre = objeto.indexOf('(');
		if((abre > 0) && objeto.endsWith(")")) {
			campo = objeto.substring(abre + 1, objeto.length() - 1);
			objeto = objeto.substring(0, abre);
		}
		StringBuilder sb = new StringBuilder();
		for (String parte : objeto.split("\\.", -1)) {
			if(sb.length() > 0) {sb.append('.');}
			sb.append(delimitaIdentificador(parte));
		}
		if(campo != null) {sb.append('(').append(delimitaIdentificador(campo)).append(')');}
		return sb.toString();
	}

	/**
	 * Mirror of getComandoAdicionaPermissoes, using the removal templates. It takes the same route
	 * through the "(campo)" suffix and preencheComando.
	 */
	public static String getComandoRemovePermissoes(Set<Permissao> permissoesExcluir) {
		String comandos = "";
		for (Permissao permissao : permissoesExcluir) {
			String objeto = permissao.objeto;
			if(permissao.campo != null) {
				objeto += "(" + permissao.campo + ")";
			}
			String comando = getComandoRemovePermissao(objeto, permissao.userName, permissao.login, permissao.tipoPermissao);
			if((comando != null) && !comando.isEmpty()) {
				if(!comandos.isEmpty()) {comandos += " \n";}
				comandos += comando;
			}
		}
		return comandos;
	}
	
	public static String getComandoRemovePermissao(String objeto, String nomeUsuario, String login, TipoPermissao tipoPermissao) {
		String comando = Permissao.getComandoRemovePermissao(tipoPermissao);
		if(comando == null) {return null;}
		return preencheComando(comando, objeto, nomeUsuario, login);
	}

	/**
	 * Reads database role memberships from sysmembers for one member uid. The INNER JOIN to
	 * spt_values with low=-1 restricts groupuid to the values found there. Each row's groupuid is
	 * looked up as a role id in permissaoMap. The results have no object and no login, so only the
	 * <usuario> placeholder can be filled when they are turned into commands.
	 */
	public static SortedSet<Permissao> getPermissoesUid(SysConexao sysConexao, Short uid) {
		String query = "SELECT memberuid, USER_NAME(memberuid) UserName, Usuario_ID, ISNULL(Usuario, USER_NAME(memberuid)) Alias, groupuid \n"
		             + "  FROM sysmembers WITH(NOLOCK) \n"
		             + "    INNER JOIN master.dbo.SPT_VALUES SPV ON groupuid=spv.number AND spv.low=-1 \n"
	                 + "    LEFT JOIN Usuarios ON RIGHT('00000'+CONVERT(VARCHAR, Usuario_ID),5)=RIGHT(USER_NAME(memberuid),5) \n"
	                 + "  WHERE memberuid=" + uid;
		// A null uid replaces the query completely; appending it would have produced
		// "memberuid=null".
		if(uid == null) {
			query = "SELECT memberuid, USER_NAME(memberuid) UserName, Usuario_ID, ISNULL(Usuario, USER_NAME(memberuid)) Alias, groupuid \n"
			      + "  FROM sysmembers WITH(NOLOCK) \n"
			      + "    INNER JOIN master.dbo.SPT_VALUES SPV ON groupuid=spv.number AND spv.low=-1 \n"                  
				  + "    LEFT JOIN Usuarios ON RIGHT('00000'+CONVERT(VARCHAR, Usuario_ID),5)=RIGHT(USER_NAME(memberuid),5)";
		}		
		
		ArrayList<Object[]> registros = Sql.readRegistrosToArrayListOfArray(sysConexao, query, null);
		if(registros == null) {return null;}
		SortedSet<Permissao> permissoes = new TreeSet<>();
		for (Object[] registro : registros) {
			Permissao permissao = new Permissao();
			permissao.objeto = null;
			permissao.objetoId = 0;
			permissao.uid = (Short) registro[0];
			permissao.userName = (String) registro[1];
			permissao.usuarioId = (Integer) registro[2];
			permissao.userAlias = (String) registro[3];
			permissao.login = null;
			permissao.campo = null;
			// Unboxed and widened to int, so getTipoPermissao(int) is the overload called. A
			// groupuid with no table row leaves tipoPermissao null.
			Short groupuid = (Short) registro[4];
			permissao.tipoPermissao = getTipoPermissao(groupuid);
			permissoes.add(permissao);
		}
		return permissoes;
	}

	/**
	 * Reads server-level roles for the principal's login with IS_SRVROLEMEMBER. Each sysUsers row
	 * yields zero, one or two permissions, one per role the login holds. These are the only
	 * readers that set login, which the SP_ADDSRVROLEMEMBER templates need for <login>.
	 */
	public static SortedSet<Permissao> getPermissoesServidor(SysConexao sysConexao, Short uid) {
		String query = "SELECT uid, USER_NAME(uid) UserName, Usuario_ID, ISNULL(Usuario, sysUsers.name) Alias, SUSER_SNAME(sid) login, \n"
	            + "   CONVERT(BIT, IS_SRVROLEMEMBER('processadmin', SUSER_SNAME(sid))) ProcessAdmin, \n"
	            + "   CONVERT(BIT, IS_SRVROLEMEMBER('securityadmin', SUSER_SNAME(sid))) SecurityAdmin \n"
		        + "  FROM sysUsers WITH(NOLOCK) \n"
		        + "    LEFT JOIN Usuarios ON RIGHT('00000'+CONVERT(VARCHAR, Usuario_ID),5)=RIGHT(USER_NAME(uid),5) \n"
		        + "  WHERE uid=" + uid;
		if(uid == null) {
			query = "SELECT uid, USER_NAME(uid) UserName, Usuario_ID, ISNULL(Usuario, sysUsers.name) Alias, SUSER_SNAME(sid) login, \n"
			      + "   CONVERT(BIT, IS_SRVROLEMEMBER('processadmin', SUSER_SNAME(sid))) ProcessAdmin, \n"
			      + "   CONVERT(BIT, IS_SRVROLEMEMBER('securityadmin', SUSER_SNAME(sid))) SecurityAdmin \n"
			      + "  FROM sysUsers WITH(NOLOCK) \n"
				  + "    LEFT JOIN Usuarios ON RIGHT('00000'+CONVERT(VARCHAR, Usuario_ID),5)=RIGHT(USER_NAME(uid),5)";
		}
				
		ArrayList<Object[]> registros = Sql.readRegistrosToArrayListOfArray(sysConexao, query, null);
		if(registros == null) {return null;}
		SortedSet<Permissao> permissoes = new TreeSet<>();
		for (Object[] registro : registros) {
			// The BIT columns arrive as Boolean. false is the fallback passed to Nulls.isNull for
			// a null result, so a null result adds no permission.
			boolean isProcessAdmin = Nulls.isNull((Boolean)registro[5], false);
			boolean isSecurityAdmin = Nulls.isNull((Boolean)registro[6], false);
			if(isProcessAdmin) {
				Permissao permissao = new Permissao();
				permissao.objeto = null;
				permissao.objetoId = 0;
				permissao.uid = (Short) registro[0];
				permissao.userName = (String) registro[1];
				permissao.usuarioId = (Integer) registro[2];
				permissao.userAlias = (String) registro[3];
				permissao.login = (String) registro[4];
				permissao.campo = null;
				permissao.tipoPermissao = TipoPermissao.PERMISSAO_SRV_PROCESSADMIN;
				permissoes.add(permissao);
			}
			
			if(isSecurityAdmin) {
				Permissao permissao = new Permissao();
				permissao.objeto = null;
				permissao.objetoId = 0;
				permissao.uid = (Short) registro[0];
				permissao.userName = (String) registro[1];
				permissao.usuarioId = (Integer) registro[2];
				permissao.userAlias = (String) registro[3];
				permissao.login = (String) registro[4];
				permissao.campo = null;
				permissao.tipoPermissao = TipoPermissao.PERMISSAO_SRV_SECURITYADMIN;
				permissoes.add(permissao);
			}
		}
		return permissoes;
	}
	
	/**
	 * Combines whichever of object id and principal uid are given with AND. For example, 10 and 5
	 * give "SO.ID=10 AND SP.UID=5". With neither given, the condition becomes "0=1", so the query
	 * returns an empty set instead of every permission.
	 */
	public static SortedSet<Permissao> getPermissoes(SysConexao sysConexao, Integer objetoId, Integer uid) {
		String condicoes = "";
		
		String condicao = "";
		if(objetoId != null) {condicao = "SO.ID=" + objetoId;} else {condicao = "";}
		if(!condicoes.isEmpty() && !condicao.isEmpty()) {condicoes += " AND ";}
		condicoes += condicao;

		if(uid != null) {condicao = "SP.UID="+uid;} else {condicao = "";}
		if(!condicoes.isEmpty() && !condicao.isEmpty()) {condicoes += " AND ";}
		condicoes += condicao;				

		if(condicoes.isEmpty()) {condicoes = "0=1";}
		return getPermissoesByCondicao(sysConexao, condicoes);
	}

	/**
	 * Escapes quotes in the name and embeds it in OBJECT_ID. A null name is concatenated as the
	 * text null inside the quotes.
	 */
	public static SortedSet<Permissao> getPermissoesNomeObjeto(SysConexao sysConexao, String nomeObjeto) {
		String condicao = "SP.ID = OBJECT_ID('" + (nomeObjeto == null ? null : nomeObjeto.replace("'", "''")) + "')";
		return getPermissoesByCondicao(sysConexao, condicao);
	}
	
	/**
	 * The condition is inserted into WHERE as written, so callers must build it from numbers or
	 * escaped text. Rows are limited to the six object xtypes, to names not ending in Old, and to
	 * actions 193, 195, 196, 197 and 224 with protect types 204 to 206. Every such
	 * action*1000+protectType pair has a row in permissaoMap.
	 */
	public static SortedSet<Permissao> getPermissoesByCondicao(SysConexao sysConexao, String condicao) {
		if((condicao == null) || condicao.isEmpty()) {return null;}
		// The COLUMNS test keeps a row when the low bit of the first byte is set, or when no
		// column of the object fails the per-column bit check. The query selects null as Column,
		// so campo is always null in these results.
		String query = "SELECT OBJECT_NAME(SP.ID) NomeObjeto, SP.ID ObjectID, SP.UID UID, USER_NAME(SP.UID) UserName, Action, ProtectType, null [Column], Usuario_ID, ISNULL(Usuario, USER_NAME(SP.UID)) Alias \n"
				     + "  FROM SYSPROTECTS SP \n"
				     + "    INNER JOIN SYSOBJECTS SO ON SP.ID=SO.ID \n"
				     + "    LEFT JOIN Usuarios ON RIGHT('00000'+CONVERT(VARCHAR, Usuario_ID),5)=RIGHT(USER_NAME(SP.UID),5) \n"
				     + "  WHERE " + condicao + " \n"
				     + "    AND SO.xtype IN('U','P','V','FN','IF','TF') AND RIGHT(SO.name,3)<>'Old' \n"
				     + "    AND protecttype IN (204,205,206) AND action IN (193,195,196,197,224) \n"
				     + "    AND (convert(int,substring(SP.COLUMNS,1,1)) & 1 = 1 \n"
				     + "      OR NOT EXISTS(SELECT * \n"
				     + "                      FROM SYSCOLUMNS SC \n"
				     + "                        INNER JOIN master..spt_values SV ON SV.type='P' AND SC.COLID=SV.NUMBER \n"
				     + "                                                        AND CASE CONVERT(int,SUBSTRING(SP.COLUMNS, 1, 1)) & 1 \n"
				     + "                                                              WHEN 0 THEN CONVERT(tinyint, SUBSTRING(SP.COLUMNS, SV.low, 1)) \n"
				     + "                                                              ELSE (~CONVERT(tinyint, ISNULL(SUBSTRING(SP.COLUMNS, SV.low, 1),0))) \n"
				     + "                                                            END & SV.high = 0 \n"
				     + "                      WHERE SC.ID=SP.ID))";
		
		ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query, null);
		if(registros == null) {return null;}
		SortedSet<Permissao> permissoes = new TreeSet<>();
		for (Map<String, Object> registro : registros) {
			Permissao permissao = new Permissao();
			permissao.objeto = (String)registro.get("NomeObjeto");
			permissao.objetoId = (Integer)registro.get("ObjectID");
			permissao.uid = (Short) registro.get("UID");
			permissao.userName = (String) registro.get("UserName");
			permissao.usuarioId = (Integer) registro.get("Usuario_ID");
			permissao.userAlias = (String) registro.get("Alias");
			permissao.campo = (String) registro.get("Column");
			Short action = (Short) registro.get("Action");
			Short protectType = (Short) registro.get("ProtectType");
			permissao.tipoPermissao = getTipoPermissao(action, protectType);
			permissoes.add(permissao);
		}
		
		return permissoes;
	}

	/**
	 * Looks up the whole-object entry matching a permission's object id, uid and type, the same
	 * fields equals uses.
	 */
	public static Permissao getPermissaoBelongToAllColumns(Permissao permissao, HashSet<Permissao> permissoesAll) {
		return getPermissaoAll(permissao.objetoId, permissao.uid, permissao.tipoPermissao, permissoesAll);
	}

	/**
	 * Linear search with the same key as equals. The int uid is compared with the short field
	 * after widening. A null set gives null.
	 */
	public static Permissao getPermissaoAll(int objetoId, int uid, TipoPermissao tipoPermissao, HashSet<Permissao> permissoesAll) {
		if(permissoesAll == null) {return null;}
		for (Permissao permissaoI : permissoesAll) {
			if((permissaoI.objetoId == objetoId) && (permissaoI.tipoPermissao == tipoPermissao)
				&& (permissaoI.uid == uid)) {
				return permissaoI;	
			}
		}
		return null;
	}

	/**
	 * Matches names ignoring case. Entries with a null userName are skipped, but each entry's
	 * objeto must be non-null because equalsIgnoreCase is called on it.
	 */
	public static Permissao getPermissaoAll(String nomeObjeto, String nomeUsuario, TipoPermissao tipoPermissao, HashSet<Permissao> permissoesAll) {
		if(permissoesAll == null) {return null;}
		for (Permissao permissaoI : permissoesAll) {
			if(permissaoI.objeto.equalsIgnoreCase(nomeObjeto) && (permissaoI.tipoPermissao == tipoPermissao)
				&& (permissaoI.userName != null) && permissaoI.userName.equalsIgnoreCase(nomeUsuario)) {
				return permissaoI;	
			}
		}
		return null;
	}
	
	/**
	 * Returns one permission per column covered by each sysprotects row for the table. spt_values
	 * numbers are joined to column ids wherever the COLUMNS bitmap test is non-zero. The table
	 * name is bound as a parameter. The result is a list, so it keeps database order and
	 * duplicates, and objeto is the name exactly as passed.
	 */
	public static ArrayList<Permissao> getPermissoesTabelaCampos(SysConexao sysConexao, String nomeTabela) {
		if(nomeTabela == null) {return null;}
		String query = "SELECT SP.ID ObjectID, UID, USER_NAME(SP.UID) UserName, Action, ProtectType, SC.NAME [Column], Usuario_ID, ISNULL(Usuario, USER_NAME(SP.UID)) Alias \n"
				+ "  FROM SYSPROTECTS SP \n"
				+ "    INNER JOIN master.dbo.spt_values SV ON SP.COLUMNS IS NOT NULL AND SV.type='P' \n"
				+ "                                       AND CASE CONVERT(int,SUBSTRING(SP.COLUMNS, 1, 1)) & 1 \n"
				+ "                                            WHEN 0 THEN CONVERT(tinyint, SUBSTRING(SP.COLUMNS, SV.low, 1)) \n"
				+ "                                            ELSE (~CONVERT(tinyint, ISNULL(SUBSTRING(SP.COLUMNS, SV.low, 1),0))) \n"
				+ "                                           END & SV.high <> 0 \n"
				+ "    INNER JOIN SYSCOLUMNS SC ON SP.ID = SC.ID AND SV.number = SC.colid \n"
				+ "    LEFT JOIN Usuarios ON RIGHT('00000'+CONVERT(VARCHAR, Usuario_ID),5)=RIGHT(USER_NAME(SP.UID),5) \n"
				+ "  WHERE SP.ID = OBJECT_ID(?)";
		
		ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query, new Object[] {nomeTabela});
		if(registros == null) {return null;}
		ArrayList<Permissao> permissoes = new ArrayList<>();
		for (Map<String, Object> registro : registros) {
			Permissao permissao = new Permissao();
			permissao.objeto = nomeTabela;
			permissao.objetoId = (Integer)registro.get("ObjectID");
			permissao.uid = (Short) registro.get("UID");
			permissao.userName = (String) registro.get("UserName");
			permissao.usuarioId = (Integer) registro.get("Usuario_ID");
			permissao.userAlias = (String) registro.get("Alias");
			permissao.campo = (String) registro.get("Column");
			Short action = (Short) registro.get("Action");
			Short protectType = (Short) registro.get("ProtectType");
			permissao.tipoPermissao = getTipoPermissao(action, protectType);
			permissoes.add(permissao);
		}		
		
		return permissoes;				
	}
	
	/**
	 * Loads every Usuarios row keyed by Usuario_ID; a repeated id keeps the later row. Returns
	 * null when the read fails, and that null is what the getNomeUsuario cache then holds.
	 */
	public static HashMap<Integer, Usuario> getUsuariosAll() {
		String query = "SELECT Usuario_ID, Usuario, ISNULL(IsGrupo, 0) IsGrupo FROM Usuarios WITH(NOLOCK)";
		ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(null, query, null);
		if(registros == null) {return null;}
		HashMap<Integer, Usuario> todosUsuarios = new HashMap<>();
		for (Map<String, Object> registro : registros) {
			Usuario usuario = new Usuario();
			usuario.usuarioId = (Integer)registro.get("Usuario_ID");
			usuario.usuarioNome = (String)registro.get("Usuario");
			usuario.isGrupo = (Boolean)registro.get("IsGrupo");
			todosUsuarios.put(usuario.usuarioId, usuario);
		}
		return todosUsuarios;
	}	
	
}
