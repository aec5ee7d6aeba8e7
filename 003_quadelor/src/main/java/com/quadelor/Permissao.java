/*
 * Models one SQL Server permission or role membership held by a database user, and turns sets of
 * them into GRANT, DENY, REVOKE and role-membership commands. A static table pairs each
 * TipoPermissao with a lookup code, action and protect-type names, and a grant and a remove
 * command template. The getTipoPermissao overloads read that table from codes or names to types,
 * and the getComando* methods read it from types to templates, which montaComando fills in. The
 * readers query catalog tables through Conexao and build Permissao objects. Callers then diff an
 * existing set against a selected set so that only the changed commands are produced or run. Most
 * sets are TreeSets ordered by compareTo, while the HashSet diff in getComandosAtualizaPermissoes
 * relies on equals and hashCode, which compare different fields.
 */
package com.quadelor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fields are public and filled directly by the readers below. No constructor sets them, so a new
 * Permissao starts with every reference field null and every number zero.
 */
public class Permissao implements Comparable<Permissao> {
  /**
   * Catalog object id. Readers set it to 0 for server and role permissions, which have no object,
   * and getPermissaoAll matches on it.
   */
  public int objetoId;
  public String objeto; // Pode ser nulo para permissões SERVER/DB
  /**
   * Database principal id. It is part of equals and hashCode but not of compareTo.
   */
  public short uid;
  /**
   * Database user name, substituted for both <usuario> and '<usuario>' in the command templates.
   */
  public String userName;
  /**
   * Display name. Most readers take Usuarios.Usuario when the last five characters of the user
   * name equal the zero-padded Usuario_ID, and the user name itself otherwise. It is the second
   * sort key in compareTo.
   */
  public String userAlias;
  /**
   * Usuario_ID from the same Usuarios join; it stays null when no row matched.
   */
  public Integer usuarioId;
  /**
   * Server login substituted for <login>. Only getPermissoesServidor and getPermissoesSelecionadas
   * set it, so a server-role command built from an entry read elsewhere keeps the literal
   * placeholder.
   */
  public String login;
  
  /** 
   * Informa o nome do campo da permissão
   * Se estiver null, então a permissão é de todos os campos
   */
  public String campo;
  /**
   * Kind of permission. compareTo calls its compareTo directly, so it must be set on any entry
   * placed in a TreeSet.
   */
  public TipoPermissao tipoPermissao;


  /**
   * Bit flags. In the command table, PrmInsert, PrmDelete and PrmExecut are the lookup codes of
   * the three server roles. PrmRefAny, alone or ORed with a small number, is the code of each
   * database role, and getPermissoesUid matches those codes against role group uids.
   */
  public static final int PrmSelAll = 0x00000001;
  public static final int PrmUpdAll = 0x00000002;
  public static final int PrmRefAll = 0x00000004;
  public static final int PrmInsert = 0x00000008;
  public static final int PrmDelete = 0x00000010;
  public static final int PrmExecut = 0x00000020;
  public static final int PrmSelAny = 0x00001000;
  public static final int PrmUpdAny = 0x00002000;
  public static final int PrmRefAny = 0x00004000;

  /**
   * Declaration order is the last sort key in compareTo and the order in which getOpcoesSeguranca
   * lists options, so reordering constants changes both. In the table, the _EX types add WITH
   * GRANT OPTION and revoke with CASCADE, and the _PROIBIR types issue DENY.
   */
  public enum TipoPermissao {
    PERMISSAO_SRV_SERVERADMIN, PERMISSAO_SRV_PROCESSADMIN, PERMISSAO_SRV_SECURITYADMIN,
    PERMISSAO_DB_OWNER, PERMISSAO_DB_ACCESSADMIN, PERMISSAO_DB_SECURITYADMIN, PERMISSAO_DB_DDLADMIN,
    PERMISSAO_DB_BACKUPOPERATOR, PERMISSAO_DB_DATAREADER, PERMISSAO_DB_DATAWRITER, PERMISSAO_DB_DENYDATAREADER, PERMISSAO_DB_DENYDATAWRITER,
    PERMISSAO_VISUALIZAR_PERMITIR_EX, PERMISSAO_ALTERAR_PERMITIR_EX, PERMISSAO_INSERIR_PERMITIR_EX, PERMISSAO_EXCLUIR_PERMITIR_EX, PERMISSAO_REFERENCIAR_PERMITIR_EX, PERMISSAO_EXECUTAR_PERMITIR_EX,
    PERMISSAO_VISUALIZAR_PERMITIR, PERMISSAO_ALTERAR_PERMITIR, PERMISSAO_INSERIR_PERMITIR, PERMISSAO_EXCLUIR_PERMITIR, PERMISSAO_REFERENCIAR_PERMITIR, PERMISSAO_EXECUTAR_PERMITIR,
    PERMISSAO_VISUALIZAR_PROIBIR, PERMISSAO_ALTERAR_PROIBIR, PERMISSAO_INSERIR_PROIBIR, PERMISSAO_EXCLUIR_PROIBIR, PERMISSAO_REFERENCIAR_PROIBIR, PERMISSAO_EXECUTAR_PROIBIR
  }
  
  // Colunas: tipo, código (papel ou action*1000+protectType), action, protectType, comando de concessão, comando de remoção
  private static final Object permissaoMap[][] = 
      {new Object[] {TipoPermissao.PERMISSAO_SRV_SERVERADMIN, PrmInsert, null, null
                   , "EXEC SP_ADDSRVROLEMEMBER [<login>], 'serveradmin'"
                   , "EXEC SP_DROPSRVROLEMEMBER [<login>], 'serveradmin'"}
      ,newObj(TipoPermissao.PERMISSAO_SRV_PROCESSADMIN, PrmDelete, null, null
             ,"EXEC SP_ADDSRVROLEMEMBER [<login>], 'processadmin'"
             ,"EXEC SP_DROPSRVROLEMEMBER [<login>], 'processadmin'")
      ,newObj(TipoPermissao.PERMISSAO_SRV_SECURITYADMIN, PrmExecut, null, null
           ,"EXEC SP_ADDSRVROLEMEMBER [<login>], 'securityadmin'"
           ,"EXEC SP_DROPSRVROLEMEMBER [<login>], 'securityadmin'")
      ,newObj(TipoPermissao.PERMISSAO_DB_OWNER, PrmRefAny, null, null
           ,"EXEC SP_ADDROLEMEMBER 'db_owner', '<usuario>'"
           ,"EXEC SP_DROPROLEMEMBER 'db_owner', '<usuario>'")
      ,newObj(TipoPermissao.PERMISSAO_DB_ACCESSADMIN, PrmRefAny | 1, null, null
           ,"EXEC SP_ADDROLEMEMBER 'db_accessadmin', '<usuario>'"
           ,"EXEC SP_DROPROLEMEMBER 'db_accessadmin', '<usuario>'")
      ,newObj(TipoPermissao.PERMISSAO_DB_SECURITYADMIN, PrmRefAny | 2, null, null
           ,"EXEC SP_ADDROLEMEMBER 'db_securityadmin', '<usuario>'"
           ,"EXEC SP_DROPROLEMEMBER 'db_securityadmin', '<usuario>'")
      ,newObj(TipoPermissao.PERMISSAO_DB_DDLADMIN, PrmRefAny | 3, null, null
           ,"EXEC SP_ADDROLEMEMBER 'db_ddladmin', '<usuario>'"
           ,"EXEC SP_DROPROLEMEMBER 'db_ddladmin', '<usuario>'")
     ,newObj(TipoPermissao.PERMISSAO_DB_BACKUPOPERATOR, PrmRefAny | 5, null, null
           ,"EXEC SP_ADDROLEMEMBER 'db_backupoperator', '<usuario>'"
           ,"EXEC SP_DROPROLEMEMBER 'db_backupoperator', '<usuario>'")
     ,newObj(TipoPermissao.PERMISSAO_DB_DATAREADER, PrmRefAny | 6, null, null
           ,"EXEC SP_ADDROLEMEMBER 'db_datareader', '<usuario>'"
           ,"EXEC SP_DROPROLEMEMBER 'db_datareader', '<usuario>'")
     ,newObj(TipoPermissao.PERMISSAO_DB_DATAWRITER, PrmRefAny | 7, null, null
           ,"EXEC SP_ADDROLEMEMBER 'db_datawriter', '<usuario>'"
           ,"EXEC SP_DROPROLEMEMBER 'db_datawriter', '<usuario>'")
     ,newObj(TipoPermissao.PERMISSAO_DB_DENYDATAREADER, PrmRefAny | 8, null, null
           ,"EXEC SP_ADDROLEMEMBER 'db_denydatareader', '<usuario>'"
           ,"EXEC SP_DROPROLEMEMBER 'db_denydatareader', '<usuario>'")
     ,newObj(TipoPermissao.PERMISSAO_DB_DENYDATAWRITER, PrmRefAny | 9, null, null
           ,"EXEC SP_ADDROLEMEMBER 'db_denydatawriter', '<usuario>'"
           ,"EXEC SP_DROPROLEMEMBER 'db_denydatawriter', '<usuario>'")
      ,newObj(TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR_EX, 193204, "Select", "Grant_WGO"
           ,"GRANT SELECT ON <objeto> TO <usuario> WITH GRANT OPTION"
           ,"REVOKE SELECT ON <objeto> TO <usuario> CASCADE")
      ,newObj(TipoPermissao.PERMISSAO_ALTERAR_PERMITIR_EX, 197204, "Update", "Grant_WGO"
           ,"GRANT UPDATE ON <objeto> TO <usuario> WITH GRANT OPTION"
           ,"REVOKE UPDATE ON <objeto> TO <usuario> CASCADE")
      ,newObj(TipoPermissao.PERMISSAO_INSERIR_PERMITIR_EX, 195204, "Insert", "Grant_WGO"
           ,"GRANT INSERT ON <objeto> TO <usuario> WITH GRANT OPTION"
           ,"REVOKE INSERT ON <objeto> TO <usuario> CASCADE")
      ,newObj(TipoPermissao.PERMISSAO_EXCLUIR_PERMITIR_EX, 196204, "Delete", "Grant_WGO"
           ,"GRANT DELETE ON <objeto> TO <usuario> WITH GRANT OPTION"
           ,"REVOKE DELETE ON <objeto> TO <usuario> CASCADE")
      ,newObj(TipoPermissao.PERMISSAO_REFERENCIAR_PERMITIR_EX, 26204, "Reference", "Grant_WGO"
           ,"GRANT REFERENCES ON <objeto> TO <usuario> WITH GRANT OPTION"
           ,"REVOKE REFERENCES ON <objeto> TO <usuario> CASCADE")
      ,newObj(TipoPermissao.PERMISSAO_EXECUTAR_PERMITIR_EX, 224204, "Execute", "Grant_WGO"
           ,"GRANT EXECUTE ON <objeto> TO <usuario> WITH GRANT OPTION"
           ,"REVOKE EXECUTE ON <objeto> TO <usuario> CASCADE")
      ,newObj(TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR, 193205, "Select", "Grant"
             ,"GRANT SELECT ON <objeto> TO <usuario>"
             ,"REVOKE SELECT ON <objeto> TO <usuario>")
      ,newObj(TipoPermissao.PERMISSAO_ALTERAR_PERMITIR, 197205, "Update", "Grant"
             ,"GRANT UPDATE ON <objeto> TO <usuario>"
             ,"REVOKE UPDATE ON <objeto> TO <usuario>")
      ,newObj(TipoPermissao.PERMISSAO_INSERIR_PERMITIR, 195205, "Insert", "Grant"
             ,"GRANT INSERT ON <objeto> TO <usuario>"
             ,"REVOKE INSERT ON <objeto> TO <usuario>")
      ,newObj(TipoPermissao.PERMISSAO_EXCLUIR_PERMITIR, 196205, "Delete", "Grant"
             ,"GRANT DELETE ON <objeto> TO <usuario>"
             ,"REVOKE DELETE ON <objeto> TO <usuario>")
      ,newObj(TipoPermissao.PERMISSAO_REFERENCIAR_PERMITIR, 26205, "Reference", "Grant"
             ,"GRANT REFERENCES ON <objeto> TO <usuario>"
             ,"REVOKE REFERENCES ON <objeto> TO <usuario>")
      ,newObj(TipoPermissao.PERMISSAO_EXECUTAR_PERMITIR, 224205, "Execute", "Grant"
             ,"GRANT EXECUTE ON <objeto> TO <usuario>"
             ,"REVOKE EXECUTE ON <objeto> TO <usuario>")
      ,newObj(TipoPermissao.PERMISSAO_VISUALIZAR_PROIBIR, 193206, "Select", "Deny"
             ,"DENY SELECT ON <objeto> TO <usuario>"
             ,"REVOKE SELECT ON <objeto> TO <usuario>")
      ,newObj(TipoPermissao.PERMISSAO_ALTERAR_PROIBIR, 197206, "Update", "Deny"
             ,"DENY UPDATE ON <objeto> TO <usuario>"
             ,"REVOKE UPDATE ON <objeto> TO <usuario>")
      ,newObj(TipoPermissao.PERMISSAO_INSERIR_PROIBIR, 195206, "Insert", "Deny"
             ,"DENY INSERT ON <objeto> TO <usuario>"
             ,"REVOKE INSERT ON <objeto> TO <usuario>")
      ,newObj(TipoPermissao.PERMISSAO_EXCLUIR_PROIBIR, 196206, "Delete", "Deny"
             ,"DENY DELETE ON <objeto> TO <usuario>"
             ,"REVOKE DELETE ON <objeto> TO <usuario>")
      ,newObj(TipoPermissao.PERMISSAO_REFERENCIAR_PROIBIR, 26206, "Reference", "Deny"
             ,"DENY REFERENCES ON <objeto> TO <usuario>"
             ,"REVOKE REFERENCES ON <objeto> TO <usuario>")
      ,newObj(TipoPermissao.PERMISSAO_EXECUTAR_PROIBIR, 224206, "Execute", "Deny"
             ,"DENY EXECUTE ON <objeto> TO <usuario>"
             ,"REVOKE EXECUTE ON <objeto> TO <usuario>")
      
      
      };
  
  /**
   * The quoted form '<usuario>' comes first in the alternation, so it matches as a whole before
   * the bare <usuario> inside it can. montaComando relies on this to choose between string quoting
   * and bracket quoting.
   */
  private static final Pattern PARAMETRO_COMANDO = Pattern.compile("'<usuario>'|<objeto>|<usuario>|<login>");

  /**
   * Builds one table row in the column order the lookups read: index 0 is the type, 1 the code, 2
   * the action, 3 the protect type, 4 the grant command and 5 the remove command. The first row is
   * written literally in the same layout.
   */
  private static Object [] newObj(TipoPermissao nomePermissao, int codigo, String action, String protectTypeDesc, String comandoSQLConcede, String comandoSQLNega){
    return new Object[] {nomePermissao, codigo, action ,protectTypeDesc, comandoSQLConcede, comandoSQLNega};
  }

  /**
   * Orders first by objeto ignoring case, with null objects first. Next comes userAlias ignoring
   * case, passed through Nulls.isNull with an empty default, then the enum order of tipoPermissao.
   * uid is not a key, so a TreeSet treats two users with the same alias, object and type as one
   * entry, and removeAll between TreeSets matches on these keys rather than on equals.
   */
  @Override
  public int compareTo(Permissao permissao) {
    int retorno = 0;
    if (objeto == null && permissao.objeto != null) return -1; 
    if (objeto != null && permissao.objeto == null) return 1; 
    
    // Reached only when both objects are null or both are set; with both null, retorno stays 0 and
    // the alias decides.
    if (objeto != null && permissao.objeto != null) retorno = objeto.compareToIgnoreCase(permissao.objeto);
    if (retorno != 0) return retorno;
    
    retorno = Nulls.isNull(this.userAlias,"").compareToIgnoreCase(Nulls.isNull(permissao.userAlias,""));
    if (retorno != 0) return retorno;
    
    return tipoPermissao.compareTo(permissao.tipoPermissao);
  }
  
  /**
   * 
   * @param objetoPermissao
   * @return true se o objeto, a uid e o tipo de permissão coincidirem. O campo não é comparado.
   */
  @Override
  public boolean equals(Object objetoPermissao) {
      if (objetoPermissao == null) return false;
      if (!(objetoPermissao instanceof Permissao)) return false;
      Permissao permissao = (Permissao) objetoPermissao;
      // Object names compare case-sensitively here, unlike in compareTo.
      if (objeto == null ? permissao.objeto != null : !objeto.equals(permissao.objeto)) return false;
      if (uid != permissao.uid) return false;
      if (tipoPermissao != permissao.tipoPermissao) return false; 
      return true;
  }

  /**
   * Uses the same fields as equals: object (exact case), uid and type.
   */
  @Override
  public int hashCode() {
    int hash = objeto == null ? 0 : objeto.hashCode();
    hash = 31 * hash + uid;
    hash = 31 * hash + (tipoPermissao == null ? 0 : tipoPermissao.hashCode());
    return hash;
  }

  /**
   * Returns the enum constant name, or an empty string when no type is set.
   */
  public String getPermissao() {
    if (tipoPermissao == null) return "";
    return tipoPermissao.name();
  }

  @Override
  public String toString() {
    return new StringBuilder("Permissao[")
      .append(tipoPermissao).append(", ")
      .append(login).append("/").append(userName).append("(").append(uid).append(")").append("/")
      .append(userAlias).append("(").append(usuarioId).append(")")
      .append(objeto).append("(").append(objetoId).append(") ").append("]").toString();
  }

  /**
   * Asks the server for the caller's permission bits on the named object and tests bit 0x1; the
   * name is bound as a parameter.
   */
  public static boolean canViewAll(Conexao sysConexao, String nomeObjeto) {
    String query = "SELECT CASE PERMISSIONS(OBJECT_ID(?)) & 0x1 WHEN 0x1 THEN 1 ELSE 0 END";
    Object [] parametros = new Object [] {nomeObjeto};
    Object valor = sysConexao.readValorUnico(query,parametros, 0);
    // Any result other than the Integer 1 gives false, including null or a different numeric type
    // from the driver.
    if (!(valor instanceof Integer)) return false;
    if (!valor.equals(1)) return false;
    return true;
  }
  
  /**
   * Matches the code column exactly, so it finds role rows by their code and object rows by
   * action*1000+protectType. It returns null when nothing matches, and getPermissoesUid calls it
   * with a role group uid.
   */
  public static TipoPermissao getTipoPermissao(int permissaoId) {
    for (Object [] permissaoI : permissaoMap){
      Integer permissaoIdI = (Integer) permissaoI[1];
      if (permissaoIdI != null && permissaoIdI.equals(permissaoId)){
        return (TipoPermissao)permissaoI[0];
      }
    }
    return null;
  }
  
  public static TipoPermissao getTipoPermissao(Short action, Short protectType) {
    // Example: action 197 with protectType 204 gives 197204, which is
    // PERMISSAO_ALTERAR_PERMITIR_EX. Both arguments are unboxed, so a null Short throws
    // NullPointerException.
    int codigoProtectType = 1000 * action + protectType;
    for (Object [] permissaoI : permissaoMap){
      Integer codigoProtectTypeI = (Integer) permissaoI[1];
      // The Integer is unboxed against an int here, so this is a value comparison, not a reference
      // one.
      if (codigoProtectTypeI != null && codigoProtectTypeI == codigoProtectType){
        return (TipoPermissao)permissaoI[0];
      }
    }
    return null;
  }
  
  /**
   * Trims both inputs and compares them with columns 2 and 3, ignoring case. Role rows have null
   * in those columns and are skipped. For example, " delete " with "DENY" gives
   * PERMISSAO_EXCLUIR_PROIBIR. A null argument throws on trim.
   */
  public static TipoPermissao getTipoPermissao(String action, String protectType) {
    action = action.trim(); protectType = protectType.trim();
    for (Object [] permissaoI : permissaoMap){
      String actionI = (String) permissaoI[2];
      String protectTypeI = (String) permissaoI[3];
      if (actionI != null && protectTypeI != null && actionI.equalsIgnoreCase(action) && protectTypeI.equalsIgnoreCase(protectType)){
        return (TipoPermissao)permissaoI[0];
      }
    }
    return null;
  }

  /**
   * Returns the grant template from column 4. Every enum constant has a row, so null comes back
   * only for a null type.
   */
  public static String getComandoAdicionaPermissao(TipoPermissao tipoPermissao) {
    for (Object [] permissaoI : permissaoMap){
      TipoPermissao tipoPermissaoI = (TipoPermissao) permissaoI[0];
      if (tipoPermissaoI == tipoPermissao){
        return (String) permissaoI[4];
      }
    }
    return null;
  }
  
  /**
   * Returns the remove template from column 5; for the DENY types this is a REVOKE, which lifts
   * the deny.
   */
  public static String getComandoRemovePermissao(TipoPermissao tipoPermissao) {
    for (Object [] permissaoI : permissaoMap){
      TipoPermissao tipoPermissaoI = (TipoPermissao) permissaoI[0];
      if (tipoPermissaoI == tipoPermissao){
        return (String) permissaoI[5];
      }
    }
    return null;
  }
  
  /**
   * Builds every candidate permission for the matching objects and users. id takes precedence over
   * objeto and uid over userAlias. Text values become prefix LIKE patterns with single quotes
   * doubled. With no criterion it returns null instead of querying the full cross join of objects
   * and users.
   */
  public static ArrayList<? extends Permissao> getPermissoesPossiveis(Conexao sysConexao, Integer id, String objeto, Integer uid, String userAlias, ArrayList<TipoPermissao> tipoPermissaos) {
    String filtro = "";
    int cnt = 0;
    if (id != null) {
      if (cnt > 0) filtro += " AND ";
      filtro += "SO.ID="+id; cnt++;
    } else if (objeto != null && !objeto.isEmpty()){
      if (cnt > 0) filtro += " AND ";
      filtro += "SO.NAME LIKE '"+objeto.replace("'","''")+"%'"; cnt++;
    }
    if (uid != null) {
      if (cnt > 0) filtro += " AND ";
      filtro += "SU.UID="+uid; cnt++;
    } else if (userAlias != null && !userAlias.isEmpty()){
      if (cnt > 0) filtro += " AND ";
      filtro += "U.Usuario LIKE '"+userAlias.replace("'","''")+"%'"; cnt++;
    }
    if (filtro.isEmpty())  return null;
    
    ArrayList<Permissao> combinacoes = new ArrayList<Permissao>(); 
    // Pairs each SysObjects row with each SysUsers row. The alias comes from Usuarios when the
    // user name is 'US_' or 'GR_' followed by the Usuario_ID zero-padded to five digits, so
    // Usuario_ID 42 matches US_00042.
    String query = "SELECT DISTINCT SO.ID ID, SO.Name Objeto, SU.UID UID, SU.NAME UserName, CASE WHEN Usuario_ID IS NOT NULL THEN Usuario ELSE SU.NAME END Alias \n"+
                   "  FROM SysObjects SO \n" +
                   "    CROSS JOIN SysUsers SU \n" +
                   "    LEFT JOIN Usuarios U ON SU.NAME='US_'+RIGHT('00000'+CONVERT(VARCHAR,Usuario_ID),5) OR SU.NAME='GR_'+RIGHT('00000'+CONVERT(VARCHAR,Usuario_ID),5) \n" +
                   "  WHERE "+filtro+" \n" +
                   "  ORDER BY Objeto, Alias";
    ArrayList<Map<String,Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, null);
    if (registros == null)  return null;
    // Each row yields one Permissao per requested type, so 3 rows and 2 types give 6 entries.
    // login, usuarioId and campo stay null, and a null ID or UID becomes 0.
    for (Map<String,Object> registro : registros) {
      int idI = Nulls.isNull((Integer)registro.get("ID"),0);
      String objetoI = (String) registro.get("Objeto");
      short uidI = Nulls.isNull((Short)registro.get("UID"),(short)0);
      String userAliasI = (String) registro.get("Alias");
      String userNameI = (String) registro.get("UserName");
      
      for (TipoPermissao tipoPermissao : tipoPermissaos){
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
   * Lists the names of the server and database role types in enum order: 3 server types, then 9
   * database types, 12 in all. Object permission types are left out. getSelecao and
   * getPermissoesSelecionadas take this array back and call valueOf on each entry.
   */
  public static String[] getOpcoesSeguranca() {
    ArrayList<String> lista = new ArrayList<String>();
    for (TipoPermissao tipoPermissao : Permissao.TipoPermissao.values()){
      if (tipoPermissao.name().startsWith("PERMISSAO_SRV")) lista.add(tipoPermissao.name());
      if (tipoPermissao.name().startsWith("PERMISSAO_DB")) lista.add(tipoPermissao.name());
    }
    return lista.toArray(new String[0]);
  }

  /**
   * Returns a flag array parallel to opcoes, with a flag set when permissoes holds any entry of
   * that type, whatever its object or user. A name that is not an enum constant makes valueOf
   * throw IllegalArgumentException.
   */
  public static boolean[] getSelecao(String[] opcoes, Set<? extends Permissao> permissoes) {
    boolean [] selecao = new boolean [opcoes.length];
    for (int i = 0; i < opcoes.length; i++){
      TipoPermissao tipoPermissao = Permissao.TipoPermissao.valueOf(opcoes[i]);
      selecao[i] = findPermissaoDoTipo(tipoPermissao, permissoes) != null;
    }
    return selecao;
  }

  /**
   * Turns checked options back into permissions. A type already in permissoesExistentes reuses
   * that object, so equals matches it and the diff in getComandosAtualizaPermissoes emits no
   * command for it. Otherwise a new entry with no object is made for the given user. selecionadas
   * must be at least as long as opcoes, and a null uid throws on unboxing when a new entry is
   * built.
   */
  public static Set<? extends Permissao> getPermissoesSelecionadas(String[] opcoes, boolean [] selecionadas, 
                                                                    Set<? extends Permissao> permissoesExistentes,
                                                                    Short uid, String userName, Integer usuarioId, String userAlias, String login) {
    // In this TreeSet, entries with the same alias and type are kept once, since objeto is null
    // for all of them.
    Set<Permissao> permissoesSelecionadas = new TreeSet<Permissao>();
    for (int i = 0; i < opcoes.length; i++){
      if (selecionadas[i]) {
        TipoPermissao tipoPermissao = Permissao.TipoPermissao.valueOf(opcoes[i]);
        Permissao permissao = findPermissaoDoTipo(tipoPermissao, permissoesExistentes);
        if (permissao == null){
          permissao = new Permissao();
          permissao.objeto = null;  permissao.objetoId = 0;
          permissao.uid = uid;  permissao.userName = userName;  permissao.usuarioId = usuarioId;
          permissao.userAlias = userAlias;  permissao.login = login;  permissao.campo = null;
          permissao.tipoPermissao = tipoPermissao;
        }
        permissoesSelecionadas.add(permissao);
      }
    }
    return permissoesSelecionadas;
  }

  /**
   * Returns the first entry of the given type in the set's iteration order, ignoring object and
   * user, or null when there is none.
   */
  public static Permissao findPermissaoDoTipo(TipoPermissao tipoPermissao, Set<? extends Permissao> permissoes) {
    for (Permissao permissao : permissoes){
      if (permissao.tipoPermissao == tipoPermissao) return permissao;
    }
    return null;
  }


  /**
   * Diffs through HashSets, so membership follows equals and hashCode (objeto with exact case,
   * uid, type) rather than compareTo. Entries found only among the existing ones get remove
   * commands, and entries only among the selected ones get grant commands. Removals come first,
   * the two parts are joined by " \n", and null is returned when neither part produced anything.
   */
  public static String getComandosAtualizaPermissoes(Set<? extends Permissao> permissoesExistentes, Set<? extends Permissao> permissoesSelecionadas) {
    Set<Permissao>  permissoesRemovidas= new HashSet<Permissao> (permissoesExistentes);
    permissoesRemovidas.removeAll(permissoesSelecionadas);
    Set<Permissao> permissoesAdicionadas  = new HashSet<Permissao> (permissoesSelecionadas);
    permissoesAdicionadas.removeAll(permissoesExistentes);
    String comandoRemocao = getComandoRemovePermissoes(permissoesRemovidas);
    String comandoAdicao = getComandoAdicionaPermissoes(permissoesAdicionadas);
    if ((comandoRemocao == null || comandoRemocao.isEmpty()) && (comandoAdicao == null || comandoAdicao.isEmpty())) return null;
    if (comandoAdicao == null || comandoAdicao.isEmpty()) return comandoRemocao;
    if (comandoRemocao == null || comandoRemocao.isEmpty()) return comandoAdicao;
    return comandoRemocao + " \n" + comandoAdicao;
  }

  /**
   * Builds one command per entry in the set's iteration order, skips empty results and joins the
   * rest with " \n". An empty set gives an empty string, not null.
   */
  public static String getComandoAdicionaPermissoes(Set<Permissao> permissoesAdicionar) {
    String comandos = "";
    for (Permissao permissao : permissoesAdicionar) {
      String objeto = formataObjeto(permissao.objeto, permissao.campo);
      String comando = montaComando(getComandoAdicionaPermissao(permissao.tipoPermissao), objeto, permissao.userName, permissao.login);
      if (comando == null || comando.isEmpty()) continue;
      if (!comandos.isEmpty()) comandos += " \n";
      comandos += comando;
    }
    return comandos;
  }

  /**
   * Single-command form for a whole object: the object name is bracket-quoted and the user and
   * login are filled in. Returns null when the type has no template.
   */
  public static String getComandoAdicionaPermissao(String objeto, String nomeUsuario, String login, TipoPermissao tipoPermissao) {
    String comando = getComandoAdicionaPermissao(tipoPermissao);
    if (comando == null) return null;
    return montaComando(comando, formataObjeto(objeto, null), nomeUsuario, login);
  }

  /**
   * Wraps the name in square brackets and doubles any closing bracket, so "a]b" becomes "[a]]b]".
   * A null name throws.
   */
  private static String quoteIdentificador(String nome) {
    return "[" + nome.replace("]", "]]") + "]";
  }

  /**
   * Returns null for a null or empty object, which leaves <objeto> unreplaced in montaComando.
   * With a column, "Pedidos" and "Valor" give "[Pedidos]([Valor])".
   */
  private static String formataObjeto(String objeto, String campo) {
    if (objeto == null || objeto.isEmpty()) return null;
    String nome = quoteIdentificador(objeto);
    if (campo != null) nome += "(" + quoteIdentificador(campo) + ")";
    return nome;
  }

  /**
   * Replaces each placeholder in a single left-to-right pass. <objeto> takes the already formatted
   * object, and <login> takes the login with "]" doubled, since the template supplies the
   * brackets. '<usuario>' becomes a single-quoted name with quotes doubled, and bare <usuario>
   * becomes a bracketed name. Example: "GRANT SELECT ON <objeto> TO <usuario>" with "[Pedidos]"
   * and "vendas" gives "GRANT SELECT ON [Pedidos] TO [vendas]".
   */
  private static String montaComando(String comando, String objeto, String nomeUsuario, String login) {
    if (comando == null) return null;
    Matcher matcher = PARAMETRO_COMANDO.matcher(comando);
    StringBuffer resultado = new StringBuffer();
    while (matcher.find()) {
      String parametro = matcher.group();
      String valor;
      if (parametro.equals("<objeto>")) valor = objeto;
      else if (parametro.equals("<login>")) valor = (login == null || login.isEmpty()) ? null : login.replace("]", "]]");
      else if (nomeUsuario == null || nomeUsuario.isEmpty()) valor = null;
      else if (parametro.startsWith("'")) valor = "'" + nomeUsuario.replace("'", "''") + "'";
      else valor = quoteIdentificador(nomeUsuario);
      // When no value is available, the matched text is written back, so the template keeps the
      // placeholder at that spot.
      if (valor == null || valor.isEmpty()) valor = parametro;
      // quoteReplacement stops a "$" or "\" in a name from being read as a group reference by
      // appendReplacement.
      matcher.appendReplacement(resultado, Matcher.quoteReplacement(valor));
    }
    // Copies the text after the last placeholder; a template with no placeholder comes back
    // unchanged.
    matcher.appendTail(resultado);
    return resultado.toString();
  }

  /**
   * Follows the same joining rules as getComandoAdicionaPermissoes but uses each type's remove
   * template and the entry's campo, so a column-level entry revokes on "[tabela]([coluna])".
   */
  public static String getComandoRemovePermissoes(Set<Permissao> permissoesExcluir) {
    String comandos = "";
    for (Permissao permissao : permissoesExcluir) {
      String objeto = formataObjeto(permissao.objeto, permissao.campo);
      String comando = montaComando(getComandoRemovePermissao(permissao.tipoPermissao), objeto, permissao.userName, permissao.login);
      if (comando == null || comando.isEmpty()) continue;
      if (!comandos.isEmpty()) comandos += " \n";
      comandos += comando;
    }
    return comandos;
  }

  /**
   * Single-command remove form, parallel to the grant form above.
   */
  public static String getComandoRemovePermissao(String objeto, String nomeUsuario, String login, TipoPermissao tipoPermissao) {
    String comando = getComandoRemovePermissao(tipoPermissao);
    if (comando == null) return null;
    return montaComando(comando, formataObjeto(objeto, null), nomeUsuario, login);
  }

  /**
   * Reads the fixed database role memberships of one principal, or of every principal when uid is
   * null. It uses sysmembers for the two SQL2000 driver types and sys.database_role_members
   * otherwise. Each row becomes a Permissao with no object, whose type is found by matching the
   * role's group uid against the table's code column.
   */
  public static SortedSet<? extends Permissao> getPermissoesUid(Conexao sysConexao, Short uid) {
    String query = null;
    if (sysConexao.getDriverType().compareTo(Conexao.DriverType.SQL2000) == 0 || sysConexao.getDriverType().compareTo(Conexao.DriverType.SQL2000V3) == 0){
      query = "SELECT memberuid, USER_NAME(memberuid) UserName, Usuario_ID, ISNULL(Usuario, USER_NAME(memberuid)) Alias, groupuid \n"+
              "  FROM sysmembers WITH(NOLOCK) \n"+
              "    INNER JOIN master.dbo.SPT_VALUES SPV ON groupuid=spv.number AND spv.low=-1 \n"+
              "    LEFT JOIN Usuarios ON RIGHT('00000'+CONVERT(VARCHAR, Usuario_ID),5)=RIGHT(USER_NAME(memberuid),5) \n"+
              "  WHERE memberuid="+uid;
    } else {
      query = "SELECT member_principal_id memberuid, USER_NAME(member_principal_id) UserName, Usuario_ID, ISNULL(Usuario, USER_NAME(member_principal_id)) Alias, role_principal_id groupuid \n"+
              "  FROM sys.database_role_members (NOLOCK) \n"+
              "    INNER JOIN sys.database_principals (NOLOCK) ON principal_id=role_principal_id AND is_fixed_role=1 \n"+
              "    LEFT JOIN Usuarios ON RIGHT('00000'+CONVERT(VARCHAR, Usuario_ID),5)=RIGHT(USER_NAME(member_principal_id),5) \n"+
              "  WHERE member_principal_id="+uid;
    }
    // With a null uid, the queries above would end in "=null", so they are replaced by versions
    // without a WHERE clause.
    if (uid == null){
      if (sysConexao.getDriverType().compareTo(Conexao.DriverType.SQL2000) == 0 || sysConexao.getDriverType().compareTo(Conexao.DriverType.SQL2000V3) == 0){
        query = "SELECT memberuid, USER_NAME(memberuid) UserName, Usuario_ID, ISNULL(Usuario, USER_NAME(memberuid)) Alias, groupuid \n"+
                "  FROM sysmembers WITH(NOLOCK) \n"+
                "    INNER JOIN master.dbo.SPT_VALUES SPV ON groupuid=spv.number AND spv.low=-1 \n"+
                "    LEFT JOIN Usuarios ON RIGHT('00000'+CONVERT(VARCHAR, Usuario_ID),5)=RIGHT(USER_NAME(memberuid),5)";
      } else {
        query = "SELECT member_principal_id memberuid, USER_NAME(member_principal_id) UserName, Usuario_ID, ISNULL(Usuario, USER_NAME(member_principal_id)) Alias, role_principal_id groupuid \n"+
                "  FROM sys.database_role_members (NOLOCK) \n"+
                "    INNER JOIN sys.database_principals (NOLOCK) ON principal_id=role_principal_id AND is_fixed_role=1 \n"+
                "    LEFT JOIN Usuarios ON RIGHT('00000'+CONVERT(VARCHAR, Usuario_ID),5)=RIGHT(USER_NAME(member_principal_id),5)";
      }
    }
    ArrayList<Object[]> registros = sysConexao.readRegistrosToArrayListOfArray(query, null);
    if (registros == null)  return null;
    SortedSet<Permissao> permissoes = new TreeSet<Permissao>();
    for (Object[] registro : registros) {
      Permissao permissao = new Permissao();
      permissao.objeto = null;  permissao.objetoId = 0;
      // memberuid and groupuid are parsed from their string form, so any numeric type the driver
      // returns works as long as the value fits a short.
      permissao.uid = Short.parseShort(String.valueOf(registro[0]));  permissao.userName = (String) registro[1];
      permissao.usuarioId = (Integer) registro[2];
      permissao.userAlias = (String) registro[3]; permissao.login = null; permissao.campo = null;
      Short groupuid = Short.parseShort(String.valueOf(registro[4]));
      // shortValue widens to int and so selects the int overload. A group uid with no table row
      // leaves tipoPermissao null.
      permissao.tipoPermissao = getTipoPermissao(groupuid.shortValue());
      // In the TreeSet, entries with the same alias and type collapse into one, since objeto is
      // null here.
      permissoes.add(permissao);
    }
    return permissoes;
  }

  /**
   * Reads server role membership for one database user, or for all users when uid is null. Each
   * sysUsers row is checked against three server roles through IS_SRVROLEMEMBER on its login. Each
   * true flag becomes a separate Permissao with no object that carries the login, so <login> can
   * be filled when commands are built.
   */
  public static SortedSet<? extends Permissao> getPermissoesServidor(Conexao sysConexao, Short uid) {
    String query = "SELECT uid, USER_NAME(uid) UserName, Usuario_ID, ISNULL(Usuario, sysUsers.name) Alias, SUSER_SNAME(sid) login, \n" +
                   "   CONVERT(BIT, IS_SRVROLEMEMBER('serveradmin', SUSER_SNAME(sid))) ServerAdmin, \n" +
                   "   CONVERT(BIT, IS_SRVROLEMEMBER('processadmin', SUSER_SNAME(sid))) ProcessAdmin, \n" +
                   "   CONVERT(BIT, IS_SRVROLEMEMBER('securityadmin', SUSER_SNAME(sid))) SecurityAdmin \n" +
                   "  FROM sysUsers WITH(NOLOCK) \n" +
                   "    LEFT JOIN Usuarios ON RIGHT('00000'+CONVERT(VARCHAR, Usuario_ID),5)=RIGHT(USER_NAME(uid),5) \n" +
                   "  WHERE uid="+uid;
    // Same query without the WHERE clause, used when uid is null.
    if (uid == null) query = "SELECT uid, USER_NAME(uid) UserName, Usuario_ID, ISNULL(Usuario, sysUsers.name) Alias, SUSER_SNAME(sid) login, \n" +
                             "   CONVERT(BIT, IS_SRVROLEMEMBER('serveradmin', SUSER_SNAME(sid))) ServerAdmin, \n" +
                             "   CONVERT(BIT, IS_SRVROLEMEMBER('processadmin', SUSER_SNAME(sid))) ProcessAdmin, \n" +
                             "   CONVERT(BIT, IS_SRVROLEMEMBER('securityadmin', SUSER_SNAME(sid))) SecurityAdmin \n" +
                             "  FROM sysUsers WITH(NOLOCK) \n" +
                             "    LEFT JOIN Usuarios ON RIGHT('00000'+CONVERT(VARCHAR, Usuario_ID),5)=RIGHT(USER_NAME(uid),5)";
    ArrayList<Object[]> registros = sysConexao.readRegistrosToArrayListOfArray(query, null);
    if (registros == null)  return null;
    SortedSet<Permissao> permissoes = new TreeSet<Permissao>();
    for (Object[] registro : registros) {
      // A NULL flag counts as not a member.
      boolean isServerAdmin = Nulls.isNull((Boolean) registro[5], false);
      boolean isProcessAdmin = Nulls.isNull((Boolean) registro[6], false);
      boolean isSecurityAdmin = Nulls.isNull((Boolean) registro[7], false);
      if (isServerAdmin) {
        Permissao permissao = new Permissao();
        permissao.objeto = null;  permissao.objetoId = 0;
        // Unlike in getPermissoesUid, uid is cast straight to Short, so the driver must return
        // that type here.
        permissao.uid = (Short) registro[0];  permissao.userName = (String) registro[1];
        permissao.usuarioId = (Integer) registro[2];
        permissao.userAlias = (String) registro[3]; permissao.login = (String)registro[4]; permissao.campo = null;
        permissao.tipoPermissao = TipoPermissao.PERMISSAO_SRV_SERVERADMIN;
        permissoes.add(permissao);
      }
      if (isProcessAdmin) {
        Permissao permissao = new Permissao();
        permissao.objeto = null;  permissao.objetoId = 0;
        permissao.uid = (Short) registro[0];  permissao.userName = (String) registro[1];
        permissao.usuarioId = (Integer) registro[2];
        permissao.userAlias = (String) registro[3]; permissao.login = (String)registro[4]; permissao.campo = null;
        permissao.tipoPermissao = TipoPermissao.PERMISSAO_SRV_PROCESSADMIN;
        permissoes.add(permissao);
      }
      if (isSecurityAdmin) {
        Permissao permissao = new Permissao();
        permissao.objeto = null;  permissao.objetoId = 0;
        permissao.uid = (Short) registro[0];  permissao.userName = (String) registro[1];
        permissao.usuarioId = (Integer) registro[2];
        permissao.userAlias = (String) registro[3]; permissao.login = (String)registro[4]; permissao.campo = null;
        permissao.tipoPermissao = TipoPermissao.PERMISSAO_SRV_SECURITYADMIN;
        permissoes.add(permissao);
      }
    }
    return permissoes;
  }

  /**
   * Filters by object id, principal id or both. With neither, the condition "0=1" matches no rows,
   * so the result holds no entries instead of every permission in the database.
   */
  public static SortedSet<Permissao> getPermissoes(Conexao sysConexao, Integer objetoId, Integer uid) {
    String condicoes = "";  int i = 0;
    if (objetoId != null) { if (i > 0) condicoes +=" AND "; condicoes += "SO.ID="+objetoId; i++; }
    if (uid != null) { if (i > 0) condicoes +=" AND "; condicoes += "SP.UID="+uid; i++; }
    if (i == 0) condicoes = "0=1";
    return getPermissoesByCondicao(sysConexao, condicoes);
  }

  /**
   * Shortcut for the name-based overload with no user filter.
   */
  public static SortedSet<? extends Permissao> getPermissoesNomeObjeto(Conexao sysConexao, String nomeObjeto) {
    return getPermissoes(sysConexao, nomeObjeto, null);
  }

  /**
   * Name-based variant. Names are resolved in SQL through OBJECT_ID and USER_ID with single quotes
   * doubled, and null or empty names are left out of the filter.
   */
  public static SortedSet<? extends Permissao> getPermissoes(Conexao sysConexao, String nomeObjeto, String nomeUsuario) {
    String condicoes = "";  int i = 0;
    if (nomeObjeto != null && !nomeObjeto.isEmpty()) { if (i > 0) condicoes +=" AND "; condicoes += "SP.ID = OBJECT_ID('"+nomeObjeto.replace("'","''")+"')"; i++; }
    if (nomeUsuario != null && !nomeUsuario.isEmpty()) { if (i > 0) condicoes +=" AND "; condicoes += "SP.UID=USER_ID('"+nomeUsuario.replace("'","''")+"')"; i++; }
    if (i == 0) condicoes = "0=1";
    return getPermissoesByCondicao(sysConexao, condicoes);
  }

  /**
   * Reads object-level GRANT and DENY rows from SYSPROTECTS that match the given SQL condition,
   * which is inserted into the WHERE clause as it stands and may refer to the aliases SP and SO. A
   * null or empty condition returns null.
   */
  public static SortedSet<Permissao> getPermissoesByCondicao(Conexao sysConexao, String condicao) {
    if (condicao == null || condicao.isEmpty()) return null;
    // Keeps tables, procedures, views and functions whose names do not end in "Old", protect types
    // 204 to 206, and the six actions found in the table. It also keeps only rows whose column
    // bitmap either has the low bit of its first byte set or leaves no column of the object out.
    // Column-specific grants are read by getPermissoesTabelaCampos. [Column] is a constant NULL,
    // so campo is always null here.
    String query = "SELECT OBJECT_NAME(SP.ID) NomeObjeto, SP.ID ObjectID, SP.UID UID, USER_NAME(SP.UID) UserName, Action, ProtectType, null [Column], Usuario_ID, ISNULL(Usuario, USER_NAME(SP.UID)) Alias \n" +
      "  FROM SYSPROTECTS SP \n" +
      "    INNER JOIN SYSOBJECTS SO ON SP.ID=SO.ID \n" +
      "    LEFT JOIN Usuarios ON RIGHT('00000'+CONVERT(VARCHAR, Usuario_ID),5)=RIGHT(USER_NAME(SP.UID),5) \n" +
      "  WHERE " + condicao + " \n" +
      "    AND SO.xtype IN('U','P','V','FN','IF','TF') AND RIGHT(SO.name,3)<>'Old' \n" +
      "    AND protecttype IN (204,205,206) AND action IN (26,193,195,196,197,224) \n" +
      "    AND (convert(int,substring(SP.COLUMNS,1,1)) & 1 = 1 \n" +
      "      OR NOT EXISTS(SELECT * \n" +
      "                      FROM SYSCOLUMNS SC \n" +
      "                        INNER JOIN master..spt_values SV ON SV.type='P' AND SC.COLID=SV.NUMBER \n" +
      "                                                        AND CASE CONVERT(int,SUBSTRING(SP.COLUMNS, 1, 1)) & 1 \n" +
      "                                                              WHEN 0 THEN CONVERT(tinyint, SUBSTRING(SP.COLUMNS, SV.low, 1)) \n" +
      "                                                              ELSE (~CONVERT(tinyint, ISNULL(SUBSTRING(SP.COLUMNS, SV.low, 1),0))) \n" +
      "                                                            END & SV.high = 0 \n" +
      "                      WHERE SC.ID=SP.ID))";
    ArrayList<Map<String,Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, null);
    if (registros == null)  return null;
    SortedSet<Permissao> permissoes = new TreeSet<Permissao>();
    for (Map<String,Object> registro : registros) {
      Permissao permissao = new Permissao();
      permissao.objeto = (String) registro.get("NomeObjeto");
      permissao.objetoId = (Integer) registro.get("ObjectID");
      permissao.uid = (Short) registro.get("UID"); 
      permissao.userName = (String) registro.get("UserName");
      permissao.usuarioId = (Integer) registro.get("Usuario_ID");
      permissao.userAlias = (String) registro.get("Alias"); permissao.campo = (String) registro.get("Column");
      Short action = (Short) registro.get("Action");
      Short protectType = (Short) registro.get("ProtectType");
      // An action and protect-type pair that is not in the table leaves tipoPermissao null; a null
      // Action or ProtectType throws on unboxing.
      permissao.tipoPermissao = getTipoPermissao(action, protectType);
      // Rows that compare equal (same object ignoring case, same alias, same type) collapse in the
      // TreeSet.
      permissoes.add(permissao);
    }
    return permissoes;
  }

  /**
   * Returns the whole-object entry from permissoesAll that has the same object id, uid and type as
   * the given permission, or null.
   */
  public static Permissao getPermissaoBelongToAllColumns(Permissao permissao, HashSet<Permissao> permissoesAll) {
    return getPermissaoAll(permissao.objetoId, permissao.uid, permissao.tipoPermissao, permissoesAll);
  }
  /**
   * Linear scan in which the first match in HashSet iteration order wins. Returns null when the
   * set is null or nothing matches.
   */
  public static Permissao getPermissaoAll(int objetoId, int uid, TipoPermissao tipoPermissao, HashSet<Permissao> permissoesAll) {
    if (permissoesAll == null) return null;
    for (Permissao permissaoI : permissoesAll) {
      if (permissaoI.objetoId != objetoId)  continue;
      if (permissaoI.tipoPermissao != tipoPermissao) continue;
      if (permissaoI.uid != uid)  continue;
      return permissaoI;
    }
    return null;
  }

  /**
   * Name variant: object and user names compare ignoring case, and entries without a userName are
   * skipped. objeto is dereferenced, so it must be set on every entry in the set.
   */
  public static Permissao getPermissaoAll(String nomeObjeto, String nomeUsuario, TipoPermissao tipoPermissao, HashSet<Permissao> permissoesAll) {
    if (permissoesAll == null) return null;
    for (Permissao permissaoI : permissoesAll) {
      if (!permissaoI.objeto.equalsIgnoreCase(nomeObjeto))  continue;
      if (permissaoI.tipoPermissao != tipoPermissao) continue;
      if (permissaoI.userName == null)  continue;
      if (!permissaoI.userName.equalsIgnoreCase(nomeUsuario))  continue;
      return permissaoI;
    }
    return null;
  }

  /**
   * Reads the column-level permissions of one table, producing one Permissao per covered column,
   * with campo set to the column name and objeto to the name given. The table name is bound as a
   * parameter. Results go into an ArrayList, so no entries collapse.
   */
  public static ArrayList<Permissao> getPermissoesTabelaCampos(Conexao sysConexao, String nomeTabela) {
    if (nomeTabela == null) return null;
    // The spt_values join expands the COLUMNS bitmap into numbered positions and keeps those the
    // bitmap covers, the reverse of the test in getPermissoesByCondicao. The SYSCOLUMNS join on
    // colid then turns each position into a column name.
    String query = "SELECT SP.ID ObjectID, UID, USER_NAME(SP.UID) UserName, Action, ProtectType, SC.NAME [Column], Usuario_ID, ISNULL(Usuario, USER_NAME(SP.UID)) Alias \n"+
                   "  FROM SYSPROTECTS SP \n"+
                   "    INNER JOIN master.dbo.spt_values SV ON SP.COLUMNS IS NOT NULL AND SV.type='P' \n"+
                   "                                       AND CASE CONVERT(int,SUBSTRING(SP.COLUMNS, 1, 1)) & 1 \n"+
                   "                                            WHEN 0 THEN CONVERT(tinyint, SUBSTRING(SP.COLUMNS, SV.low, 1)) \n"+
                   "                                            ELSE (~CONVERT(tinyint, ISNULL(SUBSTRING(SP.COLUMNS, SV.low, 1),0))) \n"+
                   "                                           END & SV.high <> 0 \n"+
                   "    INNER JOIN SYSCOLUMNS SC ON SP.ID = SC.ID AND SV.number = SC.colid \n"+
                   "    LEFT JOIN Usuarios ON RIGHT('00000'+CONVERT(VARCHAR, Usuario_ID),5)=RIGHT(USER_NAME(SP.UID),5) \n"+
                   "  WHERE SP.ID = OBJECT_ID(?)";
    ArrayList<Map<String,Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, new Object[] {nomeTabela});
    if (registros == null)  return null;
    ArrayList<Permissao> permissoes = new ArrayList<Permissao>();
    for (Map<String,Object> registro : registros) {
      Permissao permissao = new Permissao();
      permissao.objeto = nomeTabela;
      permissao.objetoId = (Integer) registro.get("ObjectID");
      permissao.uid = (Short) registro.get("UID"); 
      permissao.userName = (String) registro.get("UserName");
      permissao.usuarioId = (Integer) registro.get("Usuario_ID");
      permissao.userAlias = (String) registro.get("Alias"); permissao.campo = (String) registro.get("Column");
      Short action = (Short) registro.get("Action");
      Short protectType = (Short) registro.get("ProtectType");
      permissao.tipoPermissao = getTipoPermissao(action, protectType);
      permissoes.add(permissao);
    }
    return permissoes;
  }

  /**
   * Applies the wanted set for an object id, a principal id or both, using the same filter as
   * getPermissoes. With neither, "0=1" reads no current rows, so nothing is revoked and every
   * wanted entry is granted.
   */
  public static boolean atualizaPermissoes(Conexao sysConexao, SortedSet<Permissao> permissoes, Integer objetoId, Integer uid) {
    String condicoes = "";  int i = 0;
    if (objetoId != null) { if (i > 0) condicoes +=" AND "; condicoes += "SO.ID="+objetoId; i++; }
    if (uid != null) { if (i > 0) condicoes +=" AND "; condicoes += "SP.UID="+uid; i++; }
    if (i == 0) condicoes = "0=1";
    return atualizaPermissoesByCondicao(sysConexao, permissoes, condicoes);
  }

  /**
   * Reads the current permissions for the condition, revokes those no longer wanted, then grants
   * those missing, as two batched command strings. Both differences are taken between TreeSets, so
   * they follow compareTo (object ignoring case, alias, type) rather than equals. Returns false
   * when the read fails or when either batch fails; after a failed revoke batch, the grant batch
   * is not run.
   */
  public static boolean atualizaPermissoesByCondicao(Conexao sysConexao, SortedSet<Permissao> permissoes, String condicao) {
    Set<Permissao> permissoesExcluir = new TreeSet<Permissao>();
    Set<Permissao> permissoesAdicionar = new TreeSet<Permissao>();
    SortedSet<Permissao> permissoesAtualAux = getPermissoesByCondicao(sysConexao, condicao);
    if (permissoesAtualAux == null) return false;  
    Set<Permissao> permissoesAtual = new TreeSet<Permissao>(permissoesAtualAux);
    permissoesExcluir.addAll(permissoesAtual);
    permissoesExcluir.removeAll(permissoes);
    String comandoExcluiPermissoes = getComandoRemovePermissoes(permissoesExcluir);
    if (comandoExcluiPermissoes != null && !comandoExcluiPermissoes.isEmpty()){
      if(!sysConexao.executaSQL(comandoExcluiPermissoes)) return false;
    }
    permissoesAdicionar.addAll(permissoes);
    permissoesAdicionar.removeAll(permissoesAtual);
    String comandoAdicionaPermissoes = getComandoAdicionaPermissoes(permissoesAdicionar);
    if (comandoAdicionaPermissoes != null && !comandoAdicionaPermissoes.isEmpty()){
      if(!sysConexao.executaSQL(comandoAdicionaPermissoes)) return false;
    }
    return true;
  }


}
