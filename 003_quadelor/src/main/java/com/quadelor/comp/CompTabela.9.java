package com.quadelor.comp;
import com.quadelor.Debug;
import com.quadelor.sys.SysConexao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class CompTabela {

  private enum TipoCodigo {
    normal, extendido, clc
  }
  private SysConexao sysConexao;
  private Integer objectId;

  private TreeMap<Integer, SysCampo> sysCampoConfiguradoByCode;
  private TreeMap<String, SysIndiceConfigurado> sysIndiceConfiguradoBySysName;
  private TreeMap<Integer, SysIndiceConfigurado> sysIndiceConfiguradoByCfopsTabsIndId;
  private TreeMap<Integer, TreeMap<String, SysIndiceFisico>> sysIndiceFisicoByNameByObjectId;
  private TreeMap<SysIndiceConfigurado, TreeSet<SysIndicesItem>> sysIndicesItemsBySysIndiceConfigurado;
  private TreeMap<SysCampo, TreeSet<SysIndiceFisico>> sysIndicesFisicosBySysCampo;

  /**
   * Builds a T-SQL script that creates each configured index only if it is missing, then records
   * it in CFOPsTabsInds. Returns null on null or empty input, and also when every index was
   * skipped, so callers must check for null.
   */
  private StringBuffer getComandosInsereIndices(TreeSet<SysIndiceConfigurado> sysIndicesConfigurados, TipoCodigo tipoCodigo) throws CompTabelaException {
    if(sysIndicesConfigurados == null || sysIndicesConfigurados.isEmpty())
      return null;

    StringBuffer comandos = new StringBuffer();
    int i = 0;
    for(SysIndiceConfigurado sysIndiceConfigurado : sysIndicesConfigurados) {

      //montagem da lista de campos do índice
      String colunas = "";
      int j = 0;
      if(!sysIndiceConfigurado.isChaveExtendida()) {
        TreeSet<SysIndicesItem> sysIndicesItems = sysIndicesItemsBySysIndiceConfigurado.get(sysIndiceConfigurado);

        // An index with no items is skipped and not counted in i, so it produces no command.
        if(sysIndicesItems == null)
          continue;

        for(SysIndicesItem sysIndicesItem : sysIndicesItems) {
          // Every item's campoId must be a key of sysCampoConfiguradoByCode; a missing field ends
          // in a NullPointerException on nomeCampo.
          SysCampo sysCampo = sysCampoConfiguradoByCode.get(sysIndicesItem.campoId);
          if(j > 0)
            colunas = colunas + ", ";
          colunas = colunas + sysCampo.nomeCampo;
          j++;
        }
      } else {
        // Extended-key indexes use a single column: the table name plus "ID".
        colunas = getNomeTabel()+"ID";
        j++;
      }

      //montagem dos discriminadores (UNIQUE, CLUSTERED, PRIMARY KEY, etc)
      String hint = "";
      boolean isConstraint = false;
      int k = 0;
      // PRIMARY KEY takes precedence over UNIQUE, and either one makes this a constraint (ALTER
      // TABLE ... ADD CONSTRAINT) rather than CREATE INDEX. For example, primary plus clustered
      // gives " PRIMARY KEY CLUSTERED ".
      if(sysIndiceConfigurado.isPrimary != null && sysIndiceConfigurado.isPrimary) {
        if(k > 0)
          hint = hint + " ";
        hint = hint + "PRIMARY KEY";
        isConstraint = true;
        k++;
      } else if(sysIndiceConfigurado.isUnique != null && sysIndiceConfigurado.isUnique) {
        if(k > 0)
          hint = hint + " ";
        hint = hint + "UNIQUE";
        isConstraint = true;
        k++;
      }
      // A null or false isClustered yields an explicit NONCLUSTERED.
      if(sysIndiceConfigurado.isClustered != null && sysIndiceConfigurado.isClustered) {
        if(k > 0)
          hint = hint + " ";
        hint = hint + "CLUSTERED";
        k++;
      } else {
        if(k > 0)
          hint = hint + " ";
        hint = hint + "NONCLUSTERED";
        k++;
      }

      // k is always at least 1 here, because the CLUSTERED/NONCLUSTERED branch always adds a word.
      // The hint is padded on both sides so "CREATE"+hint+"INDEX" stays separate words, e.g.
      // "CREATE NONCLUSTERED INDEX".
      if(k > 0)
        hint = " "+hint+" ";
      else
        hint = " ";

      //montagem da cláusula INCLUDE
      String include = sysIndiceConfigurado.include;
      // INCLUDE is appended only in the CREATE INDEX form; constraints ignore it.
      if(include != null && !include.isEmpty())
        include = " INCLUDE ("+include+")";
      else
        include = "";

      //montagem da cláusula ON FILEGROUP
      String filegroup = sysIndiceConfigurado.filegroup;
      // Null, empty or any casing of "PRIMARY" all become the bracketed " ON [PRIMARY]".
      if(filegroup != null && !filegroup.isEmpty() && !filegroup.equalsIgnoreCase("PRIMARY"))
        filegroup = " ON "+filegroup;
      else
        filegroup = " ON [PRIMARY]";

      if(tipoCodigo == TipoCodigo.normal) {
        //montagem do comando de inserção do índice
        if(i > 0)
          comandos.append(" \n");
        comandos.append("--Inserção do indice: "+sysIndiceConfigurado+" \n");
        // The guard makes the script rerunnable, since an index whose name already exists is left
        // as it is.
        comandos.append("IF NOT EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('"+getNomeTabela()+"') AND NAME='"+sysIndiceConfigurado.nomeIndice+"') \n");
        comandos.append("  BEGIN \n");
        if(isConstraint) {
          comandos.append("  ALTER TABLE "+getNomeTabela()+" ADD CONSTRAINT "+sysIndiceConfigurado.nomeIndice+hint+"("+colunas+")"+filegroup+" \n");
        } else {
          comandos.append("  CREATE"+hint+"INDEX "+sysIndiceConfigurado.nomeIndice+" ON "+getNomeTabela()+"("+colunas+")"+include+filegroup+" \n");
        }

        //montagem do comando de update do CFOPsTabsInds
        comandos.append("  UPDATE CFOPsTabsInds SET CTISysName=name, CTISysObjectID=id , CTIIndId=indid \n");
        // This must run after the creation, inside the same BEGIN/END, so that SysIndexes already
        // holds the new index's id and indid.
        comandos.append("    FROM CFOPsTabsInds INNER JOIN SysIndexes ON CFOPsTabsInd=name WHERE CFOPsTabsInd_ID="+sysIndiceConfigurado.cfopsTabsIndId+" \n");
        comandos.append("  END");
        i++;
      } else if(tipoCodigo == TipoCodigo.extendido) {
        if(i > 0)
          comandos.append(" \n");
        comandos.append("--Inserção do indice: "+sysIndiceConfigurado+" \n");
        comandos.append("IF NOT EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('"+getNomeExtendido()+"') AND NAME='"+sysIndiceConfigurado.nomeIndice+"') \n");
        comandos.append("  BEGIN \n");
        if(isConstraint) {
          comandos.append("  ALTER TABLE "+getNomeExtendido()+" ADD CONSTRAINT "+sysIndiceConfigurado.nomeIndice+hint+"("+colunas+")"+filegroup+" \n");
        } else {
          comandos.append("  CREATE"+hint+"INDEX "+sysIndiceConfigurado.nomeIndice+" ON "+getNomeExtendido()+"("+colunas+")"+include+filegroup+" \n");
        }

        //montagem do comando de update do CFOPsTabsInds
        comandos.append("  UPDATE CFOPsTabsInds SET CTISysName=name, CTISysObjectID=id , CTIIndId=indid \n");
        comandos.append("    FROM CFOPsTabsInds INNER JOIN SysIndexes ON CFOPsTabsInd=name WHERE CFOPsTabsInd_ID="+sysIndiceConfigurado.cfopsTabsIndId+" \n");
        comandos.append("  END");
        i++;
      } else if(tipoCodigo == TipoCodigo.clc) {
        if(i > 0)
          comandos.append(" \n");
        comandos.append("--Inserção do indice: "+sysIndiceConfigurado+" \n");
        comandos.append("IF NOT EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('"+getNomeClc()+"') AND NAME='"+sysIndiceConfigurado.nomeIndice+"') \n");
        if(isConstraint) {
          comandos.append("  ALTER TABLE "+getNomeClc()+" ADD CONSTRAINT "+sysIndiceConfigurado.nomeIndice+hint+"("+colunas+")"+filegroup+" \n");
        } else {
          comandos.append("  CREATE"+hint+"INDEX "+sysIndiceConfigurado.nomeIndice+" ON "+getNomeClc()+"("+colunas+")");
        }
        i++;
      } else
        Debug.debug(new Throwable(), "Situação Imprevista");
    }

    if(i == 0)
      return null;

    comandos.append(" \n");
    return comandos;
  }

  /**
   * Renames physical indexes whose sysName matches a configured index but whose current name
   * differs. Returns null only when the object id is unknown; when there is nothing to rename it
   * returns an empty buffer.
   */
  private StringBuffer getComandosRenomeiaIndices(TipoCodigo tipoCodigo) throws CompTabelaException {
    StringBuffer comandos = new StringBuffer();

    Integer objectId = getObjectId(tipoCodigo);

    if(objectId == null)
      return null;

    int i = 0;
    for(SysIndiceConfigurado sysIndiceConfigurado : sysIndiceConfiguradoBySysName.values()) {
      //descarta índices que não façam parte da tabela objeto
      if(sysIndiceConfigurado.getObjectId() != objectId)
        continue;

      //Índices configurados sem nome não deveriam existir
      if(sysIndiceConfigurado.sysName == null)
        throw new CompTabelaException("O índice cadastrado ID:"+sysIndiceConfigurado+" está sem nome!");

      TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = sysIndiceFisicoByNameByObjectId.get(objectId);
      if(sysIndiceFisicoByName == null)
        continue;//se não existe nenhum índice físico na tabela objeto então não deveremos renomear nada

      // The physical map is keyed by lowercase name, so lookups must be lowercased too.
      SysIndiceFisico sysIndiceFisico = sysIndiceFisicoByName.get(sysIndiceConfigurado.sysName.toLowerCase());

      if(sysIndiceFisico == null)
        continue;
      else if(sysIndiceFisico.nomeIndice.equalsIgnoreCase(sysIndiceConfigurado.nomeIndice))
        continue;

      if(i > 0)
        comandos.append(" \n");
      comandos.append("--Índice: "+sysIndiceFisico+" renomeado para "+sysIndiceConfigurado+" \n");
      // Constraint-backed indexes are renamed as OBJECT by constraint name. Plain indexes need
      // 'table.index' with 'INDEX'. Both checks test the old name.
      comandos.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID="+sysIndiceFisico.getObjectId()+" AND OBJECT_NAME(constid)='"+sysIndiceFisico.nomeIndice+"') \n");
      comandos.append("  EXEC SP_RENAME '"+sysIndiceFisico.nomeIndice+"', '"+sysIndiceConfigurado.nomeIndice+"', 'OBJECT' \n");
      comandos.append("IF EXISTS(SELECT * FROM SYSINDEXES WHERE ID="+sysIndiceFisico.getObjectId()+" AND NAME='"+sysIndiceFisico.nomeIndice+"') \n");
      comandos.append("  EXEC SP_RENAME '"+getNomeAdequado(sysIndiceFisico.getObjectId())+"."+sysIndiceFisico.nomeIndice+"', '"+sysIndiceConfigurado.nomeIndice+"', 'INDEX' \n");
      comandos.append("UPDATE CFOPsTabsInds SET CTISysName='"+sysIndiceConfigurado.nomeIndice+"', CTISysObjectID=OBJECT_ID('"+getNomeAdequado(sysIndiceFisico.getObjectId())+"') " +
          "WHERE CFOPsTabsInd_ID="+sysIndiceConfigurado.cfopsTabsIndId);
      i++;
    }

    if(i == 0)
      return comandos;//não há nada a renomear

    comandos.append(" \n");
    return comandos;

  }

  /**
   * When a primary key is among the indexes to drop, the foreign keys referencing the table are
   * dropped first, because SQL Server refuses to drop a referenced primary key. If no index
   * commands result, null is returned and the reference drops are discarded too.
   */
  private StringBuffer getComandosExcluiIndicesRemovidos(TipoCodigo tipoCodigo) throws CompTabelaException {
    TreeSet<SysIndiceFisico> sysIndicesExcluir = getSysIndicesExcluir(tipoCodigo);
    if(sysIndicesExcluir==null || sysIndicesExcluir.isEmpty())
      return null;

    StringBuffer comandosAux = new StringBuffer();
    StringBuffer comandos = new StringBuffer();

    //identifica se algum dos índices a serem excluídos é PrimaryKey
    boolean hasPrimaryKey = false;
    for(SysIndiceFisico sysIndiceFisico : sysIndicesExcluir) {
      if(sysIndiceFisico.isPrimary) {
        hasPrimaryKey = true;
        break;
      }
    }

    if(hasPrimaryKey) {
      comandos.append(" \n");
      comandosAux = getComandosExcluiReferencias(objectId);
    }
    if(comandosAux!=null)
      comandos.append(comandosAux+"\n");

    comandosAux = getComandosExcluiIndices(sysIndicesExcluir, tipoCodigo);
    if(comandosAux==null)
      return null;

    comandos.append(" \n");
    comandos.append("--Exclusão de todos os índices que foram removidos da tabela: "+getNomeAdequado(tipoCodigo)+" \n");
    comandos.append(comandosAux);
    return comandos;
  }

  /**
   * Returns the physical indexes of the object that have no configured counterpart, either by
   * sysName or by compareSysIndices. Returns null when the object id or its physical map is
   * missing.
   */
  private TreeSet<SysIndiceFisico> getSysIndicesExcluir(TipoCodigo tipoCodigo) {
    Integer objectId = getObjectId(tipoCodigo);
    if(objectId==null)
      return null;
    TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = sysIndiceFisicoByNameByObjectId.get(objectId);
    if(sysIndiceFisicoByName==null)
      return null;

    TreeSet<SysIndiceConfigurado> sysIndicesConfiguradosAux = new TreeSet<SysIndiceConfigurado>();
    TreeSet<SysIndiceFisico> sysIndicesExcluir = new TreeSet<SysIndiceFisico>(sysIndiceFisicoByName.values());

    //separa os índices configurados que já existem em SysIndexes
    for(SysIndiceConfigurado sysIndiceConfigurado : sysIndiceConfiguradoByCfopsTabsIndId.values()) {
      SysIndiceFisico sysIndiceFisico = null;
      String sysName = sysIndiceConfigurado.sysName;
      if(sysName != null)
        sysIndiceFisico = sysIndiceFisicoByName.get(sysName.toLowerCase());
      if(sysIndiceFisico == null)
        sysIndicesConfiguradosAux.add(sysIndiceConfigurado);
      else
        sysIndicesExcluir.remove(sysIndiceFisico);
    }

    //exclui da lista de índices a serem excluídos aqueles que ainda existem (quanto à configuração)
    for(SysIndiceFisico sysIndiceFisico : new TreeSet<SysIndiceFisico>(sysIndicesExcluir)) {
      for(SysIndiceConfigurado sysIndiceConfigurado : sysIndicesConfiguradosAux) {
        if(compareSysIndices(sysIndiceFisico, sysIndiceConfigurado) == 0)
          sysIndicesExcluir.remove(sysIndiceFisico);
      }
    }
    return sysIndicesExcluir;
  }

  /**
   * Collects the physical indexes that depend on the given fields; the TreeSet keeps an index
   * shared by several fields only once. Null entries and fields with no index are skipped.
   */
  private StringBuffer getComandosExcluiIndicesByCampo(Collection<SysCampo> sysCampoFisicos, TipoCodigo tipoCodigo) throws CompTabelaException {
    TreeSet<SysIndiceFisico> sysIndices = new TreeSet<SysIndiceFisico>();
    for(SysCampo sysCampoFisico : sysCampoFisicos) {
      if(sysCampoFisico == null || !sysIndicesFisicosBySysCampo.containsKey(sysCampoFisico))
        continue;

      sysIndices.addAll(sysIndicesFisicosBySysCampo.get(sysCampoFisico));
    }

    StringBuffer comandosAux = getComandosExcluiIndices(sysIndices, tipoCodigo);
    if(comandosAux==null)
      return null;

    StringBuffer comandos = new StringBuffer();
    comandos.append(" \n");
    comandos.append("--Exclusão de todos os indices que dependem dos campos: "+sysCampoFisicos+" \n");
    comandos.append(comandosAux);
    return comandos;
  }

  /**
   * rkeyid is the referenced table, so this lists the foreign keys pointing at it. Each drop is
   * guarded so that rerunning does not fail. Returns null when the read fails or finds no rows.
   */
  private StringBuffer getComandosExcluiReferencias(Integer objectId) {
    if(objectId==null)
      return null;

    String query = "SELECT OBJECT_NAME(fkeyid) FKeyName, OBJECT_NAME(constid) ConstraintName \n"
      + "  FROM sysforeignkeys WHERE rkeyid="+objectId;

    ArrayList<Map<String, Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query);

    if(registros==null)
      return null;

    StringBuffer comandos = new StringBuffer();
    comandos.append(" \n");
    comandos.append("--Comandos de exclusão de todas as referencias ao objeto "+getNomeAdequado(objectId)+"\n");
    int i = 0;
    String fKeyName, constraintName;
    for(Map<String,Object> registro: registros) {

      //fkeyid é o Id do objeto que referencia a tabela/objeto dado
      fKeyName = (String)registro.get("FKeyName");      //nome do objeto que referencia a tabela/objeto dado
      constraintName = (String)registro.get("ConstraintName");  //nome da constraint que referencia a tabela/objeto dado

      if(i>0)
        comandos.append(" \n");

      String comando =
        "IF (OBJECT_ID('"+constraintName+"') IS NOT NULL) \n" +
        "  ALTER TABLE " + fKeyName + " DROP CONSTRAINT "+constraintName;
      comandos.append(comando);

      i++;
    }

    if(i==0)
      return null;

    return comandos;
  }

  /**
   * This reads sysforeignkeys, so it must be generated before the drop script runs; afterwards the
   * rows are gone. Each add is guarded by IS NULL so that an existing constraint is not added
   * twice.
   */
  private StringBuffer getComandosRecuperaReferencias(Integer objectId) {
    if(objectId==null)
      return null;

    //fkeyid é o Id do objeto que referencia a tabela/objeto dado
    String query = "SELECT OBJECT_NAME(fkeyid) FKeyName, OBJECT_NAME(constid) ConstraintName, col_name(fkeyId, fkey) FKeyColName, OBJECT_NAME(rkeyid) RKeyName, col_name(rkeyId, rkey) RKeyColName \n"
      + "  FROM sysforeignkeys WHERE rkeyid="+objectId;

    ArrayList<Map<String, Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query);

    if(registros==null)
      return null;

    StringBuffer comandos = new StringBuffer();
    comandos.append(" \n");
    comandos.append("--Comandos de recuperação de todas as referencias ao objeto "+getNomeAdequado(objectId)+"\n");

    int i = 0;
    String fKeyName, constraintName, fKeyColName, rKeyName, rKeyColName;
    for(Map<String,Object> registro: registros) {
      fKeyName = (String)registro.get("FKeyName");      //nome do objeto que referencia a tabela/objeto dado
      constraintName = (String)registro.get("ConstraintName");  //nome da constraint que referencia a tabela/objeto dado
      fKeyColName = (String)registro.get("FKeyColName");    //nome da coluna no objeto referenciador (que possue a referencia)
      rKeyName = (String)registro.get("RKeyName");      //nome do objeto referenciado
      rKeyColName = (String)registro.get("RKeyColName");    //nome da coluna referenciada

      if(i>0)
        comandos.append(" \n");

      String comando =
        "IF (OBJECT_ID('"+constraintName+"') IS NULL) \n" +
        "  ALTER TABLE " + fKeyName + " ADD CONSTRAINT "+ constraintName + " FOREIGN KEY (" + fKeyColName + ") REFERENCES " + rKeyName + "("+rKeyColName+")";
      comandos.append(comando);

      i++;
    }
    if(i==0)
      return null;

    return comandos;
  }
}
