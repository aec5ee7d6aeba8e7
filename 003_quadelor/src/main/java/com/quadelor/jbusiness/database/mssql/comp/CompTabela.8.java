package com.quadelor.jbusiness.database.mssql.comp;
import com.quadelor.jbusiness.uteis.Debug;
import java.util.Collection;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Builds T-SQL script text that brings a table's physical indexes in line with the indexes
 * configured in CFOPsTabsInds. Each generator returns null or an empty buffer when there is
 * nothing to emit.
 */
public class CompTabela {

  /**
   * Picks the target table for the commands: the normal name, the extended name or the Clc table.
   * Each branch below uses a different name getter.
   */
  private enum TipoCodigo {
    normal, extendido, clc
  }

  private Integer ctCfopsCampoId;

  private Integer objectId;

  private TreeMap<Integer, SysCampo> sysCampoConfiguradoByCode;

  private TreeMap<String, SysIndiceConfigurado> sysIndiceConfiguradoBySysName;

  private TreeMap<Integer, SysIndiceConfigurado> sysIndiceConfiguradoByCfopsTabsIndId;

  /**
   * Keys are the object id, then the physical index name. Lookups always use
   * sysName.toLowerCase(), so names must be stored lower case or they never match.
   */
  private TreeMap<Integer, TreeMap<String, SysIndiceFisico>> sysIndiceFisicoByNameByObjectId;

  private TreeMap<SysIndiceConfigurado, TreeSet<SysIndicesItem>> sysIndicesItemsBySysIndiceConfigurado;

  private TreeMap<SysCampo, TreeSet<SysIndiceConfigurado>> sysIndicesConfiguradosBySysCampo;

  private TreeMap<SysCampo, TreeSet<SysIndiceFisico>> sysIndicesFisicosBySysCampo;

  /**
   * Returns this table kind's configured indexes whose sysName has no physical index under that
   * name. A configured index with a null sysName counts as missing. A null object id gives an
   * empty set.
   */
  private TreeSet<SysIndiceConfigurado> getSysIndicesInserir(TipoCodigo tipoCodigo) {
    Integer objectId = this.getObjectId(tipoCodigo);

    TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = null;
    if (objectId != null) {
      sysIndiceFisicoByName = this.sysIndiceFisicoByNameByObjectId.get(objectId);
    }

    TreeSet<SysIndiceFisico> sysIndicesFisicos = new TreeSet<SysIndiceFisico>();
    if (sysIndiceFisicoByName != null) {
      sysIndicesFisicos.addAll(sysIndiceFisicoByName.values());
    }

    TreeSet<SysIndiceFisico> _sysIndicesFisicos = new TreeSet<SysIndiceFisico>();
    TreeSet<SysIndiceConfigurado> sysIndicesInserir = new TreeSet<SysIndiceConfigurado>();

    // Adicionando todos os índices configurados para verificar qual não foi
    // encontrado no banco de dados
    for (SysIndiceConfigurado sysIndiceConfigurado : this.sysIndiceConfiguradoByCfopsTabsIndId.values()) {
      if ((objectId != null) && objectId.equals(sysIndiceConfigurado.getObjectId())) {
        SysIndiceFisico sysIndiceFisico = null;

        String sysName = sysIndiceConfigurado.sysName;
        if ((sysName != null) && (sysIndiceFisicoByName != null)) {
          // The lookup ignores case only because the keys are lower case.
          sysIndiceFisico = sysIndiceFisicoByName.get(sysName.toLowerCase());
        }

        if (sysIndiceFisico == null) {
          sysIndicesInserir.add(sysIndiceConfigurado);
        }
      }
    }

    // Removendo da inserção os índices equivalentes a um índice físico
    for (SysIndiceConfigurado sysIndiceConfigurado : new TreeSet<SysIndiceConfigurado>(sysIndicesInserir)) {
      for (SysIndiceFisico sysIndiceFisico : _sysIndicesFisicos) {
        if (this.compareSysIndices(sysIndiceConfigurado, sysIndiceFisico) == 0) {
          sysIndicesInserir.remove(sysIndiceConfigurado);
        }
      }
    }

    return sysIndicesInserir;
  }

  // CHAVES PRIMÁRIA
  private StringBuffer getComandosCorrigeIndicePrimarioClc() {
    StringBuffer comandos = new StringBuffer();

    comandos.append(" \n");
    comandos.append("--Verifica ou cria índice primário na tabela Clc \n");
    comandos.append("IF NOT EXISTS(SELECT * FROM SysConstraints WHERE SysConstraints.ID="
        + this.getObjectId(TipoCodigo.clc) + " AND OBJECTPROPERTY(constid, 'IsPrimaryKey')=1) \n");
    comandos.append("  ALTER TABLE " + this.getNomeClc() + " ADD PRIMARY KEY CLUSTERED (" + this.getNomeChavePrimaria()
        + ") \n");

    return comandos;
  }

  private StringBuffer getComandosCorrigeIndiceAgrupadorClc() {
    StringBuffer comandos = new StringBuffer();

    // Returns null when no grouping field is set. Callers must treat null as nothing to emit.
    if (this.ctCfopsCampoId == null) {
      return null;
    }
    SysCampo ctCfopsCampo = this.sysCampoConfiguradoByCode.get(this.ctCfopsCampoId);

    comandos.append(" \n");
    comandos.append("--Verifica ou cria índice agrupador na tabela Clc \n");
    comandos.append("IF NOT EXISTS(SELECT * FROM SysIndexes INNER JOIN SysIndexKeys ON SysIndexes.ID=SysIndexKeys.ID AND SysIndexes.INDID=SysIndexKeys.INDID \n");
    comandos.append("                WHERE SysIndexes.ID=" + this.getObjectId(TipoCodigo.clc)
        + " AND (status & 64)=0 AND COL_NAME(SysIndexes.ID,ColID)='" + ctCfopsCampo.nomeCampo + "') \n");
    comandos.append("  CREATE INDEX " + this.getNomeClc() + "_" + ctCfopsCampo.nomeCampo + " ON " + this.getNomeClc()
        + "(" + ctCfopsCampo.nomeCampo + ") ");

    return comandos;
  }

  // COMPARACAO INSERÇÃO ÍNDICES
  // Funcoes genericas para inserir indices em uma determinada tabela apartir de uma
  // lista de campos
  private StringBuffer getComandosInsereIndicesByCampo(Collection<SysCampo> sysCampoConfigurados, TipoCodigo tipoCodigo)
      throws CompTabelaException {
    TreeSet<SysIndiceConfigurado> sysIndices = new TreeSet<SysIndiceConfigurado>();

    for (SysCampo sysCampoConfigurado : sysCampoConfigurados) {
      if (this.sysIndicesConfiguradosBySysCampo.containsKey(sysCampoConfigurado)) {
        // Condição de exclusão do campo conforme o tipo de tabela
        boolean condicao = false;
        // A field is excluded when condicao is true. Example: a field with isGlobal=true gets
        // false under normal, so its indexes are kept, and true under extendido, so they are
        // skipped. Under clc every field is excluded, so clc always returns null.
        if (tipoCodigo == TipoCodigo.normal) {
          condicao = !sysCampoConfigurado.isGlobal;
        } else if (tipoCodigo == TipoCodigo.extendido) {
          condicao = sysCampoConfigurado.isGlobal;
        } else if (tipoCodigo == TipoCodigo.clc) {
          condicao = true;
        }

        if (!condicao) {
          sysIndices.addAll(this.sysIndicesConfiguradosBySysCampo.get(sysCampoConfigurado));
        }
      }
    }

    StringBuffer comandosAux = this.getComandosInsereIndices(sysIndices, tipoCodigo);
    if (comandosAux == null) {
      return null;
    }

    StringBuffer comandos = new StringBuffer();
    comandos.append(" \n");
    comandos.append("--Inserção de todos os indices que dependem dos campos: " + sysCampoConfigurados + " \n");
    comandos.append(comandosAux);

    return comandos;
  }

  /**
   * Returns null for a null or empty set, and also when no statement was written. Each statement
   * is guarded by IF NOT EXISTS on the index name, so an index that already exists under that name
   * is left alone.
   */
  private StringBuffer getComandosInsereIndices(TreeSet<SysIndiceConfigurado> sysIndicesConfigurados,
      TipoCodigo tipoCodigo) throws CompTabelaException {
    if ((sysIndicesConfigurados == null) || sysIndicesConfigurados.isEmpty()) {
      return null;
    }

    StringBuffer comandos = new StringBuffer();
    int i = 0;
    for (SysIndiceConfigurado sysIndiceConfigurado : sysIndicesConfigurados) {
      // Carrega a lista de colunas
      String colunas = "";
      {
        int j = 0;
        // An extended-key index always has a single column, the table name plus "ID".
        if (!sysIndiceConfigurado.isChaveExtendida()) {
          TreeSet<SysIndicesItem> sysIndicesItems = this.sysIndicesItemsBySysIndiceConfigurado.get(sysIndiceConfigurado);
          // An index with no item set is skipped silently and does not count toward i.
          if (sysIndicesItems == null) {
            continue;
          }

          for (SysIndicesItem sysIndicesItem : sysIndicesItems) {
            SysCampo sysCampo = this.sysCampoConfiguradoByCode.get(sysIndicesItem.campoId);

            if (j > 0) {
              colunas += ", ";
            }
            colunas += sysCampo.nomeCampo;

            j++;
          }
        } else {
          colunas += this.getNomeTabel() + "ID";

          j++;
        }
      }

      // Carrega os parâmetros do índice
      String hint;
      int k = 0;
      boolean isConstraint = false;
      {
        hint = "";
        // PRIMARY KEY takes precedence over UNIQUE. Either one makes the index a constraint, added
        // with ALTER TABLE ADD CONSTRAINT instead of CREATE INDEX. Example: isPrimary=true and
        // isClustered=null give " PRIMARY KEY NONCLUSTERED ".
        if ((sysIndiceConfigurado.isPrimary != null) && sysIndiceConfigurado.isPrimary) {
          if (k > 0) {
            hint += " ";
          }
          hint += "PRIMARY KEY";
          isConstraint = true;

          k++;

        } else if ((sysIndiceConfigurado.isUnique != null) && sysIndiceConfigurado.isUnique) {
          if (k > 0) {
            hint += " ";
          }
          hint += "UNIQUE";

          isConstraint = true;

          k++;
        }

        // A null or false isClustered gives NONCLUSTERED. One of the two words is always appended,
        // so the hint is never empty.
        if ((sysIndiceConfigurado.isClustered != null) && sysIndiceConfigurado.isClustered) {
          if (k > 0) {
            hint += " ";
          }
          hint += "CLUSTERED";

          k++;

        } else {
          if (k > 0) {
            hint += " ";
          }
          hint += "NONCLUSTERED";

          k++;
        }

        if (k > 0) {
          hint = " " + hint + " ";
        } else {
          hint = " ";
        }
      }

      // Carrega o nome de grupo
      String filegroup = sysIndiceConfigurado.filegroup;
      // Null, empty or "primary" in any case maps to [PRIMARY]. Any other filegroup name is
      // written exactly as stored.
      if ((filegroup == null) || filegroup.isEmpty() || filegroup.equalsIgnoreCase("PRIMARY")) {
        filegroup = " ON [PRIMARY]";
      } else {
        filegroup = " ON " + filegroup;
      }

      if (tipoCodigo == TipoCodigo.normal) {

        // The separator goes only between statements, so the output never starts with a blank
        // line.
        if (i > 0) {
          comandos.append(" \n");
        }

        comandos.append("--Inserção do indice: " + sysIndiceConfigurado + " \n");
        comandos.append("IF NOT EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('" + this.getNomeTabela()
            + "') AND NAME='" + sysIndiceConfigurado.nomeIndice + "') \n");
        comandos.append("  BEGIN \n");
        if (isConstraint) {
          comandos.append("  ALTER TABLE " + this.getNomeTabela() + " ADD CONSTRAINT "
              + sysIndiceConfigurado.nomeIndice + hint + "(" + colunas + ")" + filegroup + " \n");
        } else {
          comandos.append("  CREATE" + hint + "INDEX " + sysIndiceConfigurado.nomeIndice + " ON " + this.getNomeTabela()
              + "(" + colunas + ")" + filegroup + " \n");
        }
        // After creating the index, this writes its physical name, object id and indid back to the
        // CFOPsTabsInds row with this id. The join is on the index name.
        comandos.append("  UPDATE CFOPsTabsInds SET CTISysName=name, CTISysObjectID=id , CTIIndId=indid \n");
        comandos.append("    FROM CFOPsTabsInds INNER JOIN SysIndexes ON CFOPsTabsInd=name WHERE CFOPsTabsInd_ID="
            + sysIndiceConfigurado.cfopsTabsIndId + " \n");
        comandos.append("  END");

        i++;

      } else if (tipoCodigo == TipoCodigo.extendido) {

        if (i > 0) {
          comandos.append(" \n");
        }

        comandos.append("--Inserção do indice: " + sysIndiceConfigurado + " \n");
        comandos.append("IF NOT EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('" + this.getNomeExtendido()
            + "') AND NAME='" + sysIndiceConfigurado.nomeIndice + "') \n");
        comandos.append("  BEGIN \n");
        if (isConstraint) {
          comandos.append("  ALTER TABLE " + this.getNomeExtendido() + " ADD CONSTRAINT "
              + sysIndiceConfigurado.nomeIndice + hint + "(" + colunas + ")" + filegroup + " \n");
        } else {
          comandos.append("  CREATE" + hint + "INDEX " + sysIndiceConfigurado.nomeIndice + " ON "
              + this.getNomeExtendido() + "(" + colunas + ")" + filegroup + " \n");
        }
        comandos.append("  UPDATE CFOPsTabsInds SET CTISysName=name, CTISysObjectID=id , CTIIndId=indid \n");
        comandos.append("    FROM CFOPsTabsInds INNER JOIN SysIndexes ON CFOPsTabsInd=name WHERE CFOPsTabsInd_ID="
            + sysIndiceConfigurado.cfopsTabsIndId + " \n");
        comandos.append("  END");

        i++;

      } else if (tipoCodigo == TipoCodigo.clc) {
        if (i > 0) {
          comandos.append(" \n");
        }

        comandos.append("--Inserção do indice: " + sysIndiceConfigurado + " \n");
        comandos.append("IF NOT EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('" + this.getNomeClc()
            + "') AND NAME='" + sysIndiceConfigurado.nomeIndice + "') \n");

        if (isConstraint) {
          comandos.append("  ALTER TABLE " + this.getNomeClc() + " ADD CONSTRAINT " + sysIndiceConfigurado.nomeIndice
              + hint + "(" + colunas + ")" + filegroup + " \n");
        } else {
          comandos.append("  CREATE" + hint + "INDEX " + sysIndiceConfigurado.nomeIndice + " ON " + this.getNomeClc()
              + "(" + colunas + ")");
        }

        i++;

      } else {
        Debug.debug(new Throwable(), "Situação Imprevista");

      }
    }

    if (i == 0) {
      return null;
    }

    comandos.append(" \n");
    return comandos;
  }

  // REMOVENDO/CONFIGURANDO OS ÍNDICES RENOMEADOS
  private StringBuffer getComandosRenomeiaIndices(TipoCodigo tipoCodigo) throws CompTabelaException {
    StringBuffer comandos = new StringBuffer();

    Integer objectId = this.getObjectId(tipoCodigo);
    if (objectId == null) {
      return null;
    }

    int i = 0;

    for (SysIndiceConfigurado sysIndiceConfigurado : this.sysIndiceConfiguradoBySysName.values()) {
      if (sysIndiceConfigurado.getObjectId() != objectId) {
        continue;
      }
      if (sysIndiceConfigurado.sysName == null) {
        throw new CompTabelaException(
            "O índice cadastrado ID:" + sysIndiceConfigurado + " está sem nome!");

      } else {
        TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = this.sysIndiceFisicoByNameByObjectId.get(objectId);
        if (sysIndiceFisicoByName == null) {
          continue;
        }

        SysIndiceFisico sysIndiceFisico = sysIndiceFisicoByName.get(sysIndiceConfigurado.sysName.toLowerCase());
        // The physical index is found through the stored sysName. A rename is emitted only when
        // its current name differs from the configured name, ignoring case.
        if ((sysIndiceFisico == null)
            || sysIndiceFisico.nomeIndice.equalsIgnoreCase(sysIndiceConfigurado.nomeIndice)) {
          // O Índice não existe ou não foi renomeado
          continue;
        }

        // Deve renomear
        if (i > 0) {
          comandos.append(" \n");
        }
        comandos.append(
            "--Índice: " + sysIndiceFisico + " renomeado para " + sysIndiceConfigurado + " \n");

        // Each rename runs only if the old name exists as that kind of object. A constraint is
        // renamed as OBJECT, and a plain index as table.index with 'INDEX'.
        comandos.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID=" + sysIndiceFisico.getObjectId()
            + " AND OBJECT_NAME(constid)='" + sysIndiceFisico.nomeIndice + "') \n");
        comandos.append("  EXEC SP_RENAME '" + sysIndiceFisico.nomeIndice + "', '" + sysIndiceConfigurado.nomeIndice
            + "', 'OBJECT' \n");
        comandos.append("IF EXISTS(SELECT * FROM SYSINDEXES WHERE ID=" + sysIndiceFisico.getObjectId() + " AND NAME='"
            + sysIndiceFisico.nomeIndice + "') \n");
        comandos.append("  EXEC SP_RENAME '" + this.getNomeAdequado(sysIndiceFisico.getObjectId()) + "."
            + sysIndiceFisico.nomeIndice + "', '" + sysIndiceConfigurado.nomeIndice + "', 'INDEX' \n");
        // Records the new name and the table's object id so later runs find the index under its
        // configured name.
        comandos.append("UPDATE CFOPsTabsInds SET CTISysName='" + sysIndiceConfigurado.nomeIndice + "', "
            + "CTISysObjectID=OBJECT_ID('" + this.getNomeAdequado(sysIndiceFisico.getObjectId()) + "') "
            + "WHERE CFOPsTabsInd_ID=" + sysIndiceConfigurado.cfopsTabsIndId);

        i++;
      }
    }

    if (i == 0) {
      return comandos;
    } else {
      comandos.append(" \n");
      return comandos;
    }
  }

  // REMOVENDO ÍNDICES
  // Funções que criam os comandos para remover todos os índices desconhecidos em
  // uma tabela especifica
  private StringBuffer getComandosExcluiIndicesRemovidos(TipoCodigo tipoCode) throws CompTabelaException {
    TreeSet<SysIndiceFisico> sysIndicesExcluir = this.getSysIndicesExcluir(tipoCode);
    if ((sysIndicesExcluir == null) || sysIndicesExcluir.isEmpty()) {
      return null;
    }

    StringBuffer comandosAux = new StringBuffer();
    StringBuffer comandos = new StringBuffer();

    // Verificar se há um principal
    boolean hasPrimaryKey = false;
    for (SysIndiceFisico sysIndiceFisico : sysIndicesExcluir) {
      if (sysIndiceFisico.isPrimary) {
        hasPrimaryKey = true;
        break;
      }
    }

    // Se existir, excluir todos os relacionamentos
    if (hasPrimaryKey) {
      comandos.append(" \n");
      comandosAux = this.getComandosExcluiReferencias(this.objectId);
    }

    if (comandosAux != null) {
      comandos.append(comandosAux + "\n");
    }

    comandosAux = this.getComandosExcluiIndices(sysIndicesExcluir, tipoCode);
    if (comandosAux == null) {
      return null;
    }

    comandos.append(" \n");
    comandos.append(
        "--Exclusão de todos os índices que foram removidos da tabela: " + this.getNomeAdequado(tipoCode) + " \n");
    comandos.append(comandosAux);

    return comandos;
  }

  /**
   * Physical indexes of this table kind that match no configured sysName and are not equivalent,
   * by compareSysIndices, to any configured index lacking such a match. Equivalent indexes are
   * kept rather than dropped and created again. Returns null when the table kind has no object id
   * or no physical indexes.
   */
  private TreeSet<SysIndiceFisico> getSysIndicesExcluir(TipoCodigo tipoCode) {

    Integer objectId = this.getObjectId(tipoCode);
    if (objectId == null) {
      return null;
    }

    TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = this.sysIndiceFisicoByNameByObjectId.get(objectId);
    if (sysIndiceFisicoByName == null) {
      return null;
    }

    TreeSet<SysIndiceConfigurado> sysIndicesConfiguradosAux = new TreeSet<SysIndiceConfigurado>();
    TreeSet<SysIndiceFisico> sysIndicesExcluir = new TreeSet<SysIndiceFisico>(sysIndiceFisicoByName.values());

    // Removendo todos os índices que já estão corretamente configurados
    for (SysIndiceConfigurado sysIndiceConfigurado : this.sysIndiceConfiguradoByCfopsTabsIndId.values()) {

      SysIndiceFisico sysIndiceFisico = null;

      String sysName = sysIndiceConfigurado.sysName;
      if (sysName != null) {
        sysIndiceFisico = sysIndiceFisicoByName.get(sysName.toLowerCase());
      }

      if (sysIndiceFisico == null) {
        sysIndicesConfiguradosAux.add(sysIndiceConfigurado);
      } else {
        sysIndicesExcluir.remove(sysIndiceFisico);
      }
    }

    // Removendo todos os índices que não possam ser excluídos
    for (SysIndiceFisico sysIndiceFisico : new TreeSet<SysIndiceFisico>(sysIndicesExcluir)) {
      for (SysIndiceConfigurado sysIndiceConfigurado : sysIndicesConfiguradosAux) {

        if (this.compareSysIndices(sysIndiceFisico, sysIndiceConfigurado) == 0) {
          sysIndicesExcluir.remove(sysIndiceFisico);
        }
      }
    }

    return sysIndicesExcluir;
  }

  // Funcoes genericas para excluir indices em uma determinada tabela apartir de
  // uma lista de campos
  private StringBuffer getComandosExcluiIndicesByCampo(Collection<SysCampo> sysCampoFisicos, TipoCodigo tipoCode)
      throws CompTabelaException {
    TreeSet<SysIndiceFisico> sysIndices = new TreeSet<SysIndiceFisico>();
    for (SysCampo sysCampoFisico : sysCampoFisicos) {
      // Null entries in the field list are ignored.
      if (sysCampoFisico == null) {
        continue;
      }
      if (this.sysIndicesFisicosBySysCampo.containsKey(sysCampoFisico)) {
        sysIndices.addAll(this.sysIndicesFisicosBySysCampo.get(sysCampoFisico));
      }
    }

    StringBuffer comandosAux = this.getComandosExcluiIndices(sysIndices, tipoCode);
    if (comandosAux == null) {
      return null;
    }

    StringBuffer comandos = new StringBuffer();
    comandos.append(" \n");
    // The field list is printed through the collection's toString inside the SQL comment line.
    comandos.append("--Exclusão de todos os indices que dependem dos campos: " + sysCampoFisicos + " \n");
    comandos.append(comandosAux);

    return comandos;
  }

}
