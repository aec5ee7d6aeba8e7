package com.quadelor.jbusiness.database.mssql.comp;
import com.quadelor.jbusiness.database.Permissao;
import com.quadelor.jbusiness.database.Sql;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysTabelaFormatadaProcesso;
import com.quadelor.jbusiness.uteis.Conversion;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Holds, for one table, the configured indices and fields from the CFOPs tables next to the
 * physical ones read from the SQL Server catalog, plus column permissions. Each group is loaded
 * lazily on first use.
 */
public class CompTabela
{
  /**
   * Read once when the class is initialised and shared by every instance.
   */
  public static final int tabelaIdProcessoReferencia = SysTabelaFormatadaProcesso.getSysTabelaProcessoId();

  private SysConexao sysConexao;
  /**
   * o id da tabela 
   */
  private int tabelaId = 0;
  private Integer objectId;
  private Integer objectIdExt;
  private Integer objectIdClc = 0;
  private TreeMap<Integer, SysCampo> sysCampoConfiguradoByCode;
  private TreeMap<Integer, TreeMap<String, SysCampo>> sysCampoFisicoByNameByObjectId;
  /**
   * Keyed by lower-case sysName; only indices that have a sysName appear here.
   */
  private TreeMap<String, SysIndiceConfigurado> sysIndiceConfiguradoBySysName;
  private TreeMap<Integer, SysIndiceConfigurado> sysIndiceConfiguradoByCfopsTabsIndId;
  private TreeMap<Integer, TreeMap<String, SysIndiceFisico>> sysIndiceFisicoByNameByObjectId;
  private TreeMap<SysIndiceConfigurado, TreeSet<SysIndicesItem>> sysIndicesItemsBySysIndiceConfigurado;
  private TreeMap<SysIndiceFisico, TreeSet<SysIndicesItem>> sysIndicesItemsBySysIndiceFisico;
  private TreeMap<SysCampo, TreeSet<SysIndiceConfigurado>> sysIndicesConfiguradosBySysCampo;
  private TreeMap<SysCampo, TreeSet<SysIndiceFisico>> sysIndicesFisicosBySysCampo;
  /**
   * Object id, then lower-case column name or "(all)", then the permissions on it.
   */
  private TreeMap<Integer, TreeMap<String, HashSet<Permissao>>> permissoesByNomeCampoFisicoByObjectId;

  private void carregaSysIndicesConfigurados()
  {
    // Lazy load: runs once per instance, unless one of the two maps is still null.
    if ((this.sysIndiceConfiguradoByCfopsTabsIndId != null) && (this.sysIndiceConfiguradoBySysName != null)) {
      return;
    }
    long initTime = System.currentTimeMillis();
    String mensagem = "[0] - Iniciando carga das informações dos índices configurados! \n";
    sendMensagem(mensagem);

    this.sysIndiceConfiguradoByCfopsTabsIndId = new TreeMap<>();
    this.sysIndiceConfiguradoBySysName = new TreeMap<>();

    String query = new StringBuilder("SELECT CFOPsTabsInd_ID, CTISysName, CFOPsTabsInd, CTIGlobal, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup \n  FROM CFOPsTabsInds \n  WHERE CTICFOPsTabelaID=").append(this.tabelaId).toString();
    // When isRaizProcesso() holds, indices of tabelaIdProcessoReferencia are read alongside this
    // table's own indices.
    if (isRaizProcesso())
      query = new StringBuilder("SELECT CFOPsTabsInd_ID, CTISysName, CFOPsTabsInd, CTIGlobal, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup \n  FROM CFOPsTabsInds \n  WHERE CTICFOPsTabelaID=").append(tabelaIdProcessoReferencia).append(" OR CTICFOPsTabelaID=").append(this.tabelaId).toString();
    ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(this.sysConexao, query);
    for (Map<String, Object> registro : registros) {
      SysIndiceConfigurado sysIndice = new SysIndiceConfigurado();
      sysIndice.cfopsTabsIndId = ((Integer)registro.get("CFOPsTabsInd_ID"));
      sysIndice.nomeIndice = ((String)registro.get("CFOPsTabsInd"));
      sysIndice.sysName = ((String)registro.get("CTISysName"));
      sysIndice.isGlobal = ((Boolean)registro.get("CTIGlobal"));
      sysIndice.isPrimary = ((Boolean)registro.get("CTIPrimary"));
      sysIndice.isUnique = ((Boolean)registro.get("CTIUnique"));
      sysIndice.isClustered = ((Boolean)registro.get("CTIClustered"));
      sysIndice.filegroup = ((String)registro.get("CTIFilegroup"));
      // Keys are lower case so name lookups ignore case; an index with no sysName can only be
      // found by its id.
      if ((sysIndice.sysName != null) && (!sysIndice.sysName.isEmpty())) {
        this.sysIndiceConfiguradoBySysName.put(sysIndice.sysName.toLowerCase(), sysIndice);
      }
      this.sysIndiceConfiguradoByCfopsTabsIndId.put(sysIndice.cfopsTabsIndId, sysIndice);
    }

    long totalTime = System.currentTimeMillis() - initTime;
    mensagem = new StringBuilder("[").append(totalTime).append("] - Terminando carga das informações dos indices configurados! \n").toString();
    sendMensagem(mensagem);
  }

  private void carregaSysIndicesFisicos()
  {
    if (this.sysIndiceFisicoByNameByObjectId != null) {
      return;
    }
    long initTime = System.currentTimeMillis();
    String mensagem = "[0] - Iniciando carga das informações dos índices físicos! \n";
    sendMensagem(mensagem);

    this.sysIndiceFisicoByNameByObjectId = new TreeMap<>();

    // When the object id list comes back empty the query is skipped, but the map is already
    // non-null, so later calls keep the empty result and never retry.
    String parametros = Conversion.toLista(new Integer[] { this.objectId, this.objectIdExt, this.objectIdClc });
    if (parametros.isEmpty()) {
      return;
    }

    // Primary, unique and clustered come back as 1 or 0, and the filegroup name comes from a
    // subquery per row.
    String query = new StringBuilder("SELECT id, indid, name, \n       (SELECT groupname FROM SYSFILEGROUPS WHERE groupid=SYSINDEXES.groupid) filegroup, \n       CASE WHEN (Status & 2048)<>0 THEN 1 ELSE 0 END [PRIMARY], \n       CASE WHEN (Status & 2)<>0 THEN 1 ELSE 0 END [UNIQUE], \n       CASE WHEN (Status & 16)<>0 THEN 1 ELSE 0 END [CLUSTERED] \n  FROM SysIndexes \n  WHERE indid > 0 AND indid < 255 AND (status & 64)=0 \n    AND id IN(").append(parametros).append(") ").toString();
    ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(this.sysConexao, query);
    for (Map<String, Object> registro : registros) {
      SysIndiceFisico sysIndice = new SysIndiceFisico();
      int objectId = (Integer)registro.get("id");
      sysIndice.nomeIndice = ((String)registro.get("name"));
      sysIndice.sysName = ((String)registro.get("name"));
      sysIndice.filegroup = ((String)registro.get("filegroup"));
      // Only indices on objectId count as global; those on objectIdExt or objectIdClc never do.
      sysIndice.isGlobal = ((this.objectId != null) && (objectId == this.objectId.intValue()));
      sysIndice.isPrimary = (((Integer)registro.get("PRIMARY")).intValue() == 1);
      sysIndice.isUnique = (((Integer)registro.get("UNIQUE")).intValue() == 1);
      sysIndice.isClustered = (((Integer)registro.get("CLUSTERED")).intValue() == 1);

      TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = this.sysIndiceFisicoByNameByObjectId.get(objectId);
      if (sysIndiceFisicoByName == null) {
        sysIndiceFisicoByName = new TreeMap<>();
        this.sysIndiceFisicoByNameByObjectId.put(objectId, sysIndiceFisicoByName);
      }
      // Names are grouped per object id, so the same index name on the base and extended objects
      // is kept apart.
      sysIndiceFisicoByName.put(sysIndice.sysName.toLowerCase(), sysIndice);
    }

    long totalTime = System.currentTimeMillis() - initTime;
    mensagem = new StringBuilder("[").append(totalTime).append("] - Terminando carga das informações dos indices físicos! \n").toString();
    sendMensagem(mensagem);
  }

  /**
   * Must run after carregaSysIndicesConfigurados and after sysCampoConfiguradoByCode is filled,
   * since both maps are read here without a null check.
   */
  private void carregaSysIndicesItemsConfigurados()
  {
    if ((this.sysIndicesItemsBySysIndiceConfigurado != null) && (this.sysIndicesConfiguradosBySysCampo != null)) {
      return;
    }
    long initTime = System.currentTimeMillis();
    String mensagem = "[0] - Iniciando carga das informações das chaves dos índices configurados! \n";
    sendMensagem(mensagem);

    this.sysIndicesItemsBySysIndiceConfigurado = new TreeMap<>();
    this.sysIndicesConfiguradosBySysCampo = new TreeMap<>();

    String query = new StringBuilder("SELECT CFOPsTabsIndsItem_ID, CTIICFOPsCampoID, CTIICFOPsTabsIndID, CTIIOrdenacao, Ordem \n  FROM CFOPsTabsIndsItems \n  WHERE CTIICFOPsTabsIndID IN (SELECT CFOPsTabsInd_ID FROM CFOPsTabsInds WHERE CTICFOPsTabelaID=").append(this.tabelaId).append(") \n").append("    AND CTIICFOPsCampoID IS NOT NULL").toString();
    // Keep this filter in step with carregaSysIndicesConfigurados, or items would point at indices
    // that were never loaded and be dropped.
    if (isRaizProcesso())
      query = new StringBuilder("SELECT CFOPsTabsIndsItem_ID, CTIICFOPsCampoID, CTIICFOPsTabsIndID, CTIIOrdenacao, Ordem \n  FROM CFOPsTabsIndsItems \n  WHERE CTIICFOPsTabsIndID IN (SELECT CFOPsTabsInd_ID FROM CFOPsTabsInds WHERE CTICFOPsTabelaID=").append(tabelaIdProcessoReferencia).append(" OR CTICFOPsTabelaID=").append(this.tabelaId).append(") \n").append("    AND CTIICFOPsCampoID IS NOT NULL").toString();
    ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(this.sysConexao, query);
    for (Map<String, Object> registro : registros) {
      SysIndicesItem sysIndicesItem = new SysIndicesItem();

      Integer cfopsTabsIndId = (Integer)registro.get("CTIICFOPsTabsIndID");
      sysIndicesItem.cfopsTabsIndsItemId = ((Integer)registro.get("CFOPsTabsIndsItem_ID"));
      sysIndicesItem.campoId = ((Integer)registro.get("CTIICFOPsCampoID"));
      sysIndicesItem.ordenacao = ((String)registro.get("CTIIOrdenacao"));
      sysIndicesItem.ordem = ((Integer)registro.get("Ordem"));

      // Items whose index or field is not in the loaded maps are skipped without any message.
      SysIndiceConfigurado sysIndice = this.sysIndiceConfiguradoByCfopsTabsIndId.get(cfopsTabsIndId);
      if (sysIndice == null) {
        continue;
      }
      SysCampo sysCampo = this.sysCampoConfiguradoByCode.get(sysIndicesItem.campoId);
      if (sysCampo == null) {
        continue;
      }
      // Fills two views at once: the items of each index, and the reverse set of indices that use
      // each field.
      TreeSet<SysIndicesItem> sysIndicesItems = this.sysIndicesItemsBySysIndiceConfigurado.get(sysIndice);
      TreeSet<SysIndiceConfigurado> sysIndices = this.sysIndicesConfiguradosBySysCampo.get(sysCampo);
      if (sysIndicesItems == null) {
        sysIndicesItems = new TreeSet<>();
        this.sysIndicesItemsBySysIndiceConfigurado.put(sysIndice, sysIndicesItems);
      }
      if (sysIndices == null) {
        sysIndices = new TreeSet<>();
        this.sysIndicesConfiguradosBySysCampo.put(sysCampo, sysIndices);
      }
      sysIndicesItems.add(sysIndicesItem);
      sysIndices.add(sysIndice);
    }

    long totalTime = System.currentTimeMillis() - initTime;
    mensagem = new StringBuilder("[").append(totalTime).append("] - Terminando carga das informações das chaves dos indices configurados! \n").toString();
    sendMensagem(mensagem);
  }

  /**
   * Must run after carregaSysIndicesFisicos and after sysCampoFisicoByNameByObjectId is filled,
   * since both are read here without a null check.
   */
  private void carregaSysIndicesItemsFisicos()
  {
    if ((this.sysIndicesItemsBySysIndiceFisico != null) && (this.sysIndicesFisicosBySysCampo != null)) {
      return;
    }
    long initTime = System.currentTimeMillis();
    String mensagem = "[0] - Iniciando carga das informações das chaves dos índices físicos! \n";
    sendMensagem(mensagem);

    this.sysIndicesItemsBySysIndiceFisico = new TreeMap<>();
    this.sysIndicesFisicosBySysCampo = new TreeMap<>();

    // Same early exit as the index load: both maps stay empty but non-null, so the guard above
    // stops any reload.
    String parametros = Conversion.toLista(new Integer[] { this.objectId, this.objectIdExt, this.objectIdClc });
    if (parametros.isEmpty()) {
      return;
    }

    String query = new StringBuilder("SELECT id, (SELECT SI.name FROM SysIndexes SI WHERE SI.id=SK.ID AND SI.indid=SK.indid) nomeIndice, COL_NAME(id, colid) sysName, keyno \n  FROM SysIndexKeys SK \n  WHERE id IN(").append(parametros).append(")").toString();
    ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(this.sysConexao, query);
    for (Map<String, Object> registro : registros) {
      SysIndicesItem sysIndicesItem = new SysIndicesItem();

      Integer objectId = (Integer)registro.get("id");
      String nomeIndice = (String)registro.get("nomeIndice");
      sysIndicesItem.sysName = ((String)registro.get("sysName"));
      // keyno arrives as a Short and is widened so ordem has the same Integer type as in
      // configured items.
      sysIndicesItem.ordem = new Integer(((Short)registro.get("keyno")).shortValue());

      TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = this.sysIndiceFisicoByNameByObjectId.get(objectId);
      if (sysIndiceFisicoByName == null) {
        continue;
      }
      // Lower case here matches the keys written in carregaSysIndicesFisicos.
      SysIndiceFisico sysIndice = sysIndiceFisicoByName.get(nomeIndice.toLowerCase());
      if (sysIndice == null) {
        continue;
      }

      // A column only counts if the physical field map for the same object id knows its name.
      TreeMap<String, SysCampo> sysCampoFisicoByName = this.sysCampoFisicoByNameByObjectId.get(objectId);
      if (sysCampoFisicoByName == null) {
        continue;
      }
      SysCampo sysCampo = sysCampoFisicoByName.get(sysIndicesItem.sysName.toLowerCase());
      if (sysCampo == null) {
        continue;
      }

      TreeSet<SysIndicesItem> sysIndicesItems = this.sysIndicesItemsBySysIndiceFisico.get(sysIndice);
      TreeSet<SysIndiceFisico> sysIndices = this.sysIndicesFisicosBySysCampo.get(sysCampo);
      if (sysIndicesItems == null) {
        sysIndicesItems = new TreeSet<>();
        this.sysIndicesItemsBySysIndiceFisico.put(sysIndice, sysIndicesItems);
      }
      if (sysIndices == null) {
        sysIndices = new TreeSet<>();
        this.sysIndicesFisicosBySysCampo.put(sysCampo, sysIndices);
      }
      sysIndicesItems.add(sysIndicesItem);
      sysIndices.add(sysIndice);
    }

    long totalTime = System.currentTimeMillis() - initTime;
    mensagem = new StringBuilder("[").append(totalTime).append("] - Terminando carga das informações das chaves dos indices físicos! \n").toString();
    sendMensagem(mensagem);
  }

  private void carregaPermissoesFisicas()
  {
    if (this.permissoesByNomeCampoFisicoByObjectId != null) {
      return;
    }
    long initTime = System.currentTimeMillis();
    String mensagem = "[0] - Iniciando carga das informações das permissões dos campos! \n";
    sendMensagem(mensagem);

    this.permissoesByNomeCampoFisicoByObjectId = new TreeMap<>();

    ArrayList<Permissao> permissoes = new ArrayList<>();
    // Which objects are read depends on the process kind: root reads base, extended and clc; anexa
    // reads only extended and clc; any other reads only the base table.
    if (isRaizProcesso()) {
      permissoes.addAll(Permissao.getPermissoesNomeObjeto(this.sysConexao, getNomeTabela()));
      permissoes.addAll(Permissao.getPermissoesNomeObjeto(this.sysConexao, getNomeExtendido()));
      permissoes.addAll(Permissao.getPermissoesNomeObjeto(this.sysConexao, getNomeClc()));

      permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeTabela()));
      permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeExtendido()));
      permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeClc()));
    } else if (isAnexaProcesso()) {
      permissoes.addAll(Permissao.getPermissoesNomeObjeto(this.sysConexao, getNomeExtendido()));
      permissoes.addAll(Permissao.getPermissoesNomeObjeto(this.sysConexao, getNomeClc()));

      permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeExtendido()));
      permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeClc()));
    } else {
      permissoes.addAll(Permissao.getPermissoesNomeObjeto(this.sysConexao, getNomeTabela()));
      permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeTabela()));
    }
    for (Permissao permissao : permissoes) {
      String nomeCampo = permissao.campo;
      // Permissions with no column are stored under the "(all)" key, next to the lower-case column
      // names.
      if (nomeCampo == null) {
        nomeCampo = "(all)";
      }
      Integer objetoId = permissao.objetoId;
      // Grouped by object id first, so the same column name on different objects keeps separate
      // permission sets.
      TreeMap<String, HashSet<Permissao>> permissoesByNomeCampoFisico = this.permissoesByNomeCampoFisicoByObjectId.get(objetoId);
      if (permissoesByNomeCampoFisico == null) {
        permissoesByNomeCampoFisico = new TreeMap<>();
        this.permissoesByNomeCampoFisicoByObjectId.put(objetoId, permissoesByNomeCampoFisico);
      }
      HashSet<Permissao> permissoesCampo = permissoesByNomeCampoFisico.get(nomeCampo.toLowerCase());
      if (permissoesCampo == null) {
        permissoesCampo = new HashSet<>();
        permissoesByNomeCampoFisico.put(nomeCampo.toLowerCase(), permissoesCampo);
      }
      permissoesCampo.add(permissao);
    }

    long totalTime = System.currentTimeMillis() - initTime;
    mensagem = new StringBuilder("[").append(totalTime).append("] - Terminando carga das informações das permissões dos campos! \n").toString();
    sendMensagem(mensagem);
  }

  /**
   * Runs the checks in a fixed order and stops at the first one that throws, so later checks
   * report nothing until the earlier problem is resolved.
   */
  private void hasPreCondicoes()
    throws CompTabelaException
  {
    findCamposEscopoIndefinido();

    findCamposNormaisArmazenamentoNulo();

    findCamposExecucaoArmazenamentNaoNulo();

    findCamposMesmoNome();

    findCamposTiposConflitantes();

    findCamposMultiplaReferencia();
  }

  private void findCamposEscopoIndefinido()
    throws CompTabelaException
  {
    // A field with a non-empty name (null and '' are treated alike) is a normal field, and it must
    // say whether it is global.
    String query = new StringBuilder("SELECT CFOPsCampo_ID FROM CFOPsCampos WHERE CCPCFOPsTabelaID=").append(this.tabelaId).append(" AND ISNULL(CFOPsCampo,'')<>'' AND CCPGlobal IS NULL").toString();
    ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(this.sysConexao, query);
    TreeSet<SysCampo> sysCampos = new TreeSet<>();
    for (Map<String, Object> registro : registros) {
      // Ids are resolved through sysCampoConfiguradoByCode, which must already be loaded.
      int sysCampoId = (Integer)registro.get("CFOPsCampo_ID");
      SysCampo sysCampo = this.sysCampoConfiguradoByCode.get(sysCampoId);
      sysCampos.add(sysCampo);
    }
    if (sysCampos.isEmpty()) {
      return;
    }
    String mensagem = "estão com seus escopos indefinidos, \n o campo 'global' deve ser preenchido com sim/não!";
    CompTabelaException compTabelaException = new CompTabelaException(sysCampos, mensagem);
    throw compTabelaException;
  }

  private void findCamposNormaisArmazenamentoNulo()
    throws CompTabelaException
  {
    // A normal field must have a storage type.
    String query = new StringBuilder("SELECT CFOPsCampo_ID FROM CFOPsCampos WHERE CCPCFOPsTabelaID=").append(this.tabelaId).append(" AND ISNULL(CFOPsCampo,'')<>'' AND CCPSysTypeID IS NULL").toString();
    ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(this.sysConexao, query);
    TreeSet<SysCampo> sysCampos = new TreeSet<>();
    for (Map<String, Object> registro : registros) {
      int sysCampoId = (Integer)registro.get("CFOPsCampo_ID");
      SysCampo sysCampo = this.sysCampoConfiguradoByCode.get(sysCampoId);
      sysCampos.add(sysCampo);
    }
    if (sysCampos.isEmpty()) {
      return;
    }
    String mensagem = "são campos normais mas estão com o tipo de armazenamento indefinido!";
    CompTabelaException compTabelaException = new CompTabelaException(sysCampos, mensagem);
    throw compTabelaException;
  }

  private void findCamposExecucaoArmazenamentNaoNulo()
    throws CompTabelaException
  {
    // A field with a null or empty name is an execution field, and it must not have a storage
    // type.
    String query = new StringBuilder("SELECT CFOPsCampo_ID FROM CFOPsCampos WHERE CCPCFOPsTabelaID=").append(this.tabelaId).append(" AND ISNULL(CFOPsCampo,'')='' AND CCPSysTypeID IS NOT NULL").toString();
    ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(this.sysConexao, query);
    TreeSet<SysCampo> sysCampos = new TreeSet<>();
    for (Map<String, Object> registro : registros) {
      int sysCampoId = (Integer)registro.get("CFOPsCampo_ID");
      SysCampo sysCampo = this.sysCampoConfiguradoByCode.get(sysCampoId);
      sysCampos.add(sysCampo);
    }
    if (sysCampos.isEmpty()) {
      return;
    }
    String mensagem = "são campos de execução mas estão com o tipo de armazenamento definido!";
    CompTabelaException compTabelaException = new CompTabelaException(sysCampos, mensagem);
    throw compTabelaException;
  }
}
