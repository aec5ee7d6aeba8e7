/*
 * Keeps a scope of records for one formatted table, picked by name and cfop id. It builds its SQL
 * SELECT, FROM and WHERE from table metadata, text placeholders, an optional filter and links to
 * remote scopes, then loads the rows through putSysRegistros. Scopes form a tree through
 * sysEscopoPaiId, which is resolved in the shared static registry, and children are found by
 * scanning that registry. Invalidation, events and loaded or altered state walk up to the root and
 * back down that tree. Inserts, deletes, recalculations and order saves send T-SQL batches inside
 * transactions, then reload the affected rows and fire scope events. Each constructor runs init,
 * assigns an id only when none is set and registers the scope, while deserialisation re-runs init
 * from the stored fields.
 */
package com.quadelor.sys.escopo;

import com.quadelor.Conexao;
import com.quadelor.Debug;
import com.quadelor.ISelectable;
import com.quadelor.Nulls;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysExecucao;
import com.quadelor.sys.SysVinculo;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.detalhe.SysDetalhe;
import com.quadelor.sys.detalhe.SysDetalheFormatado;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.filtro.SysFiltroSql;
import com.quadelor.sys.tabela.SysTabela;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.tabela.SysTabelaFormatadaProcesso;
import com.quadelor.sys.valor.SysRegistro;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Listens to its own detail so that a saved value rereads the selected record. Externalizable
 * stores only the table key, where, orderBy, filter and parent id, never the loaded rows.
 */
public class SysEscopoFormatado extends SysEscopo implements Externalizable, SysDetalhe.SysDetalheListener {
  /**
   * Set by init and setSysConexao, but getSysConexao returns the connection of the resolved table
   * instead, so the two can differ.
   */
  protected SysConexao sysConexao;
  /**
   * Together with cfopId this selects the formatted table; the pair "Processos" with cfop 0 is
   * kept without any table lookup.
   */
  protected String sysTabelaNome;
  protected int cfopId;
  /**
   * Optional filter whose condition is ANDed into the WHERE built by getWhereCondicaoVinculos; it
   * is dropped when the scope is closed.
   */
  private SysFiltro sysFiltro;
  /**
   * Registry id of the parent scope, where -1 marks a root; only anexo links set it to a real id.
   */
  private int sysEscopoPaiId = -1;
  /**
   * Created on first use by getSysDetalhe and set back to null by wasRequestClose, so the next
   * call builds a fresh detail.
   */
  private SysDetalheFormatado sysDetalhe;
  
  /**
   * The deprecated overloads take the default connection from SysConexao.getSysConexao and
   * delegate to the connection-aware ones.
   */
  @Deprecated
  public static void reInitTabelas(Set<Integer> sysTabelaIds) {
    reInitTabelas(SysConexao.getSysConexao(), sysTabelaIds);
  }

  /**
   * Reinitialises the tables in the set's iteration order.
   */
  public static void reInitTabelas(SysConexao sysConexao, Set<Integer> sysTabelaIds) {
    reInitTabelas(sysConexao, sysTabelaIds.toArray(new Integer[0]));
  }

  @Deprecated
  public static void reInitTabelas(Integer[] sysTabelaIds) {
    reInitTabelas(SysConexao.getSysConexao(), sysTabelaIds);
  }

  /**
   * A null array is ignored, and each id is reinitialised separately, so one table's work does not
   * depend on the others.
   */
  public static void reInitTabelas(SysConexao sysConexao, Integer[] sysTabelaIds) {
    if (sysTabelaIds == null) {
      return;
    }
    for (int sysTabelaId : sysTabelaIds) {
      reInitTabelas(sysConexao, sysTabelaId);
    }
  }

  @Deprecated
  public static void reInitTabelas(int sysTabelaId) {
    reInitTabelas(SysConexao.getSysConexao(), sysTabelaId);
  }

  /**
   * Resolves the formatted table on the given connection before the metadata reset.
   */
  public static void reInitTabelas(SysConexao sysConexao, int sysTabelaId) {
    SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, sysTabelaId);
    reInitTabelas(sysTabela);
  }

  /**
   * Resets the table metadata by id, then visits every registered scope of that table. The loop
   * feeds back the last id found, starting from -1, and stops when a negative id comes back. Each
   * scope drops its records and its detail cache, so grids reload against the fresh metadata. The
   * cast requires every scope found for this table to be a SysEscopoFormatado.
   */
  public static void reInitTabelas(SysTabelaFormatada sysTabela) {
    SysTabelaFormatada.reInit(sysTabela.getSysTabelaId());
    
    int sysEscopoId = -1;
    while ((sysEscopoId = SysEscopo.getSysEscopoId(sysTabela, sysEscopoId)) >= 0) {
      SysEscopoFormatado sysEscopo = (SysEscopoFormatado) SysEscopo.getSysEscopo(sysEscopoId);
      sysEscopo.invalidaSysRegistros();
      sysEscopo.getSysDetalhe().invalidaSysDetalhe();
    }   
  }

  /**
   * Needed by Externalizable; fields, listener and registration come later from readExternal.
   */
  public SysEscopoFormatado() {
    super();
  }

  /**
   * Uses the default connection.
   */
  public SysEscopoFormatado(int sysTabelaId) {
    this(SysConexao.getSysConexao(), sysTabelaId);
  }

  /**
   * Resolves the table by id, then initialises by its name and cfop. An id is drawn from getNextId
   * only while id is still -1, and putSysEscopo then registers the scope so getSysEscopo, child
   * scans and link lookups can find it.
   */
  public SysEscopoFormatado(SysConexao sysConexao, int sysTabelaId) {
    super();
    SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, sysTabelaId);
    init(sysConexao, sysTabela, null, null);
    
    if (id==-1) {
      id = getNextId();
    }
    putSysEscopo(id);
  }
  
  /**
   * The connection is taken from the table itself.
   */
  public SysEscopoFormatado(SysTabelaFormatada sysTabela) {
    super();
    init(sysTabela.getSysConexao(), sysTabela, null, null);
    
    if (id==-1) {
      id = getNextId();
    }
    putSysEscopo(id);
  }

  /**
   * A non-null where or orderBy overrides the scope's values; a null orderBy falls back to the
   * table default inside init.
   */
  public SysEscopoFormatado(SysTabelaFormatada sysTabela, String where, String orderBy) {
    super();
    init(sysTabela.getSysConexao(), sysTabela, where, orderBy);
    
    if (id==-1) {
      id = getNextId();
    }
    putSysEscopo(id);
  }
  
  /**
   * Delegates with cfop id 0 and no where.
   */
  public SysEscopoFormatado(String nomeTabela) {
    this(0, nomeTabela);
  }
  
  /**
   * The connection is taken from the remote scope.
   */
  public SysEscopoFormatado(SysTabela.SysLigacao sysLigacao, SysEscopo sysEscopoRemoto, String where) {
    this(sysEscopoRemoto.getSysConexao(), sysLigacao, sysEscopoRemoto, where);
  }

  /**
   * Creates a link whose local field is the one named by the ligação and whose remote field is
   * null, so the WHERE compares that local field with the id selected in the remote scope. An
   * anexo link makes the remote scope the parent, which puts this scope in its tree; other links
   * leave it a root.
   */
  public SysEscopoFormatado(SysConexao sysConexao, SysTabela.SysLigacao sysLigacao, SysEscopo sysEscopoRemoto, String where) {
    this(sysConexao, sysLigacao.getCfopId(), sysLigacao.getSysTabelaNome(), where);
    addSysVinculo(sysEscopoRemoto, null, sysLigacao.getSysCampoNome());
    if (sysLigacao.isAnexo()) {
      sysEscopoPaiId = sysEscopoRemoto.getId();
    } else {
      sysEscopoPaiId = -1;
    }
  }

  /**
   * Delegates with no where.
   */
  public SysEscopoFormatado(int cfopId, String nome) {
    this(cfopId, nome, null);
  }

  @Deprecated
  public SysEscopoFormatado(int cfopId, String sysTabelaNome, String where) {
    this(SysConexao.getSysConexao(), cfopId, sysTabelaNome, where);
  }
  
  /**
   * Same registration steps as the other constructors: init, then an id only when none is set,
   * then putSysEscopo.
   */
  public SysEscopoFormatado(SysConexao sysConexao, int cfopId, String sysTabelaNome, String where) {
    super();
    init(sysConexao, cfopId, sysTabelaNome, where, null);
    if (id == -1) {
      id = getNextId();
    }
    putSysEscopo(id);
  }
    
  /**
   * Narrows to the name and cfop overload, using the table's own cfop id.
   */
  private void init(SysConexao sysConexao, SysTabelaFormatada sysTabela, String where, String orderBy) {
    init(sysConexao, sysTabela.getTabelaCfopId(), sysTabela.getSysTabelaNome(), where, orderBy);
  }

  /**
   * Inicializa o SysEscopoFormatado com a tabela indicada pelo nome e cfop
   * 
   * @param sysConexao
   * @param cfopId
   * @param sysTabelaNome
   * @param where
   * @param orderBy
   * @return true se foi bem sucedida, caso contrário false (nome vazio ou tabela não encontrada)
   */
  private boolean init(SysConexao sysConexao, int cfopId, String sysTabelaNome, String where, String orderBy) {
    // An empty or null name returns false and leaves every field as it was.
    if (sysTabelaNome == null || sysTabelaNome.isEmpty()) {
      return false;
    }
    SysTabelaFormatada sysTabela = null;
    // "Processos" at cfop 0 is accepted without a lookup, so sysTabela stays null and no default
    // orderBy is taken from metadata.
    if (cfopId == 0 && sysTabelaNome.equals("Processos")) {
      this.sysConexao = sysConexao;
      this.sysTabelaNome = "Processos";
      this.cfopId = 0;
    } else {
      // The stored name and cfop come from the table that was found, not from the arguments, so
      // later lookups reuse the resolved values.
      sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, sysTabelaNome, cfopId);
      if (sysTabela == null) {
        return false;
      }
      this.sysConexao = sysConexao;
      this.sysTabelaNome = sysTabela.getSysTabelaNome();
      this.cfopId = sysTabela.getTabelaCfopId();
    }
    
    // Resets the inherited column positions to -1 for the newly chosen table.
    colId = -1;
    colNome = -1;
    
    // A null where keeps any earlier value. orderBy works the same way, and falls back to the
    // table default only when none is set yet.
    if (where != null) {
      this.where = where;
    }
    if (orderBy != null) {
      this.orderBy = orderBy;
    } else if (sysTabela != null && this.orderBy==null) {
      this.orderBy = sysTabela.getOrderBy();
    }
    
    // Removing first keeps repeated init calls, for example the one in readExternal, from
    // registering this scope twice as a listener.
    getSysDetalhe().removeSysDetalheListener(this);
    getSysDetalhe().addSysDetalheListener(this);

    return true;
  }
    
  /**
   * Only SYSVALOR_SAVED events are handled: after a value is saved, the selected record is reread
   * through updateSysRegistroSelecionado.
   */
  @Override
  public void sysDetalheChanged(SysDetalhe.SysDetalheEvent sysEvent) {
    if (sysEvent.getSysDetalheEventType()==SysDetalhe.SysDetalheEventType.SYSVALOR_SAVED) {
      updateSysRegistroSelecionado();
    }
  }
  
  /**
   * Looks the parent up in the registry on every call and returns null when no SysEscopoFormatado
   * is registered under sysEscopoPaiId, including the root value -1.
   */
  public SysEscopoFormatado getSysEscopoPai() {
    SysEscopo sysEscopo = getSysEscopo(sysEscopoPaiId);
    if (sysEscopo instanceof SysEscopoFormatado) {
      return (SysEscopoFormatado) sysEscopo;
    }
    return null;
  }
  
  /**
   * Retorna os SysEscopoFormatado cujo escopo pai é este
   * 
   * @return Set com os escopos filhos
   */
  public Set<SysEscopoFormatado> getSysEscopoFilhos() {
    // Scans every entry of the static weak-reference registry. A cleared reference yields null and
    // fails the instanceof test. The cost grows with the number of registered scopes and is paid
    // again at each level of every tree walk.
    Set<SysEscopoFormatado> sysEscopoFilhos = new HashSet<>();
    for (WeakReference<? extends SysEscopo> weakSysEscopo : sysEscopoByCode.values()) {
      SysEscopo sysEscopoI = weakSysEscopo.get();
      if (!(sysEscopoI instanceof SysEscopoFormatado)) {
        continue;
      }
      SysEscopoFormatado sysEscopo = (SysEscopoFormatado) sysEscopoI;
      if (sysEscopo.getSysEscopoPai()==this) {
        sysEscopoFilhos.add(sysEscopo);
      }
    }
    return sysEscopoFilhos;
  }
  
  /**
   * Recurses up the parent links and ends at the first scope that has no parent.
   */
  public SysEscopoFormatado getSysEscopoRaiz() {
    SysEscopoFormatado sysEscopoPai = getSysEscopoPai();
    if (sysEscopoPai==null) {
      return this;
    }
    return sysEscopoPai.getSysEscopoRaiz();
  }

  /**
   * Pre-order list: this scope first, then each child's subtree. The order among siblings follows
   * HashSet iteration.
   */
  public ArrayList<SysEscopoFormatado> getSysEscoposDescendentes() {
    ArrayList<SysEscopoFormatado> sysEscopoDescendentes = new ArrayList<>();
    sysEscopoDescendentes.add(this);
    for (SysEscopoFormatado sysEscopo : getSysEscopoFilhos()) {
      sysEscopoDescendentes.addAll(sysEscopo.getSysEscoposDescendentes());
    }
    return sysEscopoDescendentes;
  }

  /**
   * Counts only links with no remote field, which tie a local field to the remote scope's selected
   * id; links through a remote field are skipped.
   */
  public ArrayList<SysEscopo> getSysEscoposRemotos() {
    ArrayList<SysEscopo> sysEscoposRemotos = new ArrayList<>();
    HashSet<SysVinculo> sysVinculos = SysVinculo.getSysVinculosRemotos(id);
    for (SysVinculo sysVinculo : sysVinculos) {
      if (sysVinculo.getCampoRemoto()!=null) {
        continue;
      }
      SysEscopo sysEscopoRemoto = sysVinculo.getSysEscopoRemoto();
      sysEscoposRemotos.add(sysEscopoRemoto);
    }
    
    return sysEscoposRemotos;
  }

  /**
   * Starts with this scope's selected record and appends each child's path. It is empty when
   * nothing is selected here, and a child with no selection adds nothing.
   */
  public ArrayList<SysRegistro> getSysRegistroPath() {
    ArrayList<SysRegistro> sysRegistroPath = new ArrayList<>();
    SysRegistro sysRegistro = getSysRegistro();
    if (sysRegistro==null) {
      return sysRegistroPath;
    }
    sysRegistroPath.add(getSysRegistro());
    for (SysEscopoFormatado sysEscopo : getSysEscopoFilhos()) {
      sysRegistroPath.addAll(sysEscopo.getSysRegistroPath());
    }
    return sysRegistroPath;
  }

  /**
   * Resolves the table in this scope's connection and cfop, then searches the subtree.
   */
  public SysEscopoFormatado getSysEscopoDescendente(String nomeTabela) {
    SysTabelaFormatada sysTabelaDescendente = SysTabelaFormatada.getSysTabelaFormatada(getSysConexao(), nomeTabela, getCfopId());
    return getSysEscopoDescendente(sysTabelaDescendente);
  }
  
  /**
   * Depth-first search that compares tables by identity. getSysTabela follows the selected record,
   * so a scope matches through its selected record's table when it has one. The first match wins,
   * and among siblings the HashSet order decides which is tried first.
   */
  public SysEscopoFormatado getSysEscopoDescendente(SysTabelaFormatada sysTabela) {
    if (sysTabela==null) {
      return null;
    }
    if (getSysTabela()==sysTabela) {
      return this;
    } else {
      for (SysEscopoFormatado sysEscopo : getSysEscopoFilhos()) {
        SysEscopoFormatado sysEscopoDescendente = sysEscopo.getSysEscopoDescendente(sysTabela);
        if (sysEscopoDescendente!=null) {
          return sysEscopoDescendente;
        }
      }
    }
    return null;
  }

  @Override
  public String getSysTabelaNome() {
    return sysTabelaNome;
  }

  /**
   * The process pseudo-table "Processos" at cfop 0 reports id 0; any other table is looked up by
   * name and cfop.
   */
  public int getSysTabelaId() {
    if (cfopId==0 && sysTabelaNome.equalsIgnoreCase("Processos")) {
      return 0;
    }
    SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, sysTabelaNome, cfopId); 
    return sysTabela.getSysTabelaId();
  }
  
  /**
   * The selected record's table is preferred over the name and cfop lookup, so in a process scope
   * with cfop 0 the concrete table follows the selection.
   */
  @Override
  public SysTabelaFormatada getSysTabela() {
    SysRegistro sysRegistroSelecionado = getSysRegistro();
    return getSysTabela(sysTabelaNome, cfopId, sysRegistroSelecionado);
  }
  
  /**
   * The name and cfop arguments are used only when no record is given.
   */
  public SysTabelaFormatada getSysTabela(String sysTabelaNome, int cfopId, SysRegistro sysRegistro) {
    if (sysRegistro != null) {
      return (SysTabelaFormatada) sysRegistro.getSysTabela();
    } else {
      return SysTabelaFormatada.getSysTabelaFormatada(sysConexao, sysTabelaNome, cfopId);
    }
  }
  
  /**
   * A new connection invalidates records across the whole tree, from the root down, not only in
   * this scope.
   */
  public void setSysConexao(SysConexao sysConexao) {
    this.sysConexao = sysConexao;
    invalidaSysRegistrosAll();
  }
  
  /**
   * Returns the resolved table's connection, which may differ from the sysConexao field, or null
   * when no table resolves.
   */
  @Override
  public SysConexao getSysConexao() {
    SysTabelaFormatada sysTabela = getSysTabela();
    if (sysTabela==null) {
      return null;
    }
    return sysTabela.getSysConexao();
  }

  public SysDetalheFormatado getSysDetalhe() {
    if (sysDetalhe == null) {
      sysDetalhe = new SysDetalheFormatado(this);
    }
    return sysDetalhe;
  }
  
  public String getExtensao() {
    return getSysTabela().getExtensao();
  }

  public int getCfopId() {
    return cfopId;
  }

  /**
   * Forçar atualização da grade e carregamento dos registros em todas as vinculações
   */
  public void invalidaSysRegistrosAll() {
    // Starting at the root means every scope in the tree is invalidated, including ancestors and
    // siblings of this one.
    SysEscopoFormatado sysEscopoRaiz = getSysEscopoRaiz();
    sysEscopoRaiz.invalidaSysRegistros();
    sysEscopoRaiz.invalidaSysRegistrosFilhos();
  }

  /**
   * Forçar atualização da grade e carregamento dos registros em todos os escopos filhos
   */
  public void invalidaSysRegistrosFilhos() {
    // Depth-first: each child is invalidated before its own children.
    for (SysEscopoFormatado sysEscopo : getSysEscopoFilhos()) {
      sysEscopo.invalidaSysRegistros();
      sysEscopo.invalidaSysRegistrosFilhos();
    }
  }

  /**
   * Only the scopes returned by getSysEscoposRemotos are invalidated; their children are not.
   */
  public void invalidaSysRegistrosRemotos() {
    for (SysEscopo sysEscopo : getSysEscoposRemotos()) {
      sysEscopo.invalidaSysRegistros();
    }
  }

  public boolean isCarregado() {
    SysRegistro sysRegistroSelecionado = getSysRegistro();
    return isCarregado(sysRegistroSelecionado);
  }
  
  /**
   * Checks in this order: the given record, this scope's selection, the parent's selection, then
   * the parent's own state, recursively. A root with no selection gives false. For example, a
   * child with nothing selected whose parent has a loaded selected record gives true.
   */
  public boolean isCarregado(SysRegistro sysRegistro) {
    if (sysRegistro != null) {
      return sysRegistro.isCarregado();
    }
    
    sysRegistro = getSysRegistro();
    if (sysRegistro != null) {
      return sysRegistro.isCarregado();
    }
    
    SysEscopoFormatado sysEscopoPai = getSysEscopoPai();
    if (sysEscopoPai == null) {
      return false;
    }
    
    SysRegistro sysRegistroSelecionado = sysEscopoPai.getSysRegistro();
    if (sysRegistroSelecionado==null) {
      return sysEscopoPai.isCarregado();
    } 
    return sysRegistroSelecionado.isCarregado();
  }

  public boolean isAlterado() {
    SysRegistro sysRegistroSelecionado = getSysRegistro();
    return isAlterado(sysRegistroSelecionado);
  }
  
  /**
   * Unlike isCarregado, this skips the intermediate parents and falls back straight to the root's
   * selected record, giving false when the root has none.
   */
  public boolean isAlterado(SysRegistro sysRegistro) {
    if (sysRegistro != null) {
      return sysRegistro.isAlterado();
    }
    
    SysEscopoFormatado sysEscopoRaiz = getSysEscopoRaiz();
    if (sysEscopoRaiz==null) {
      return false;
    }
    SysRegistro sysRegistroSelecionado = sysEscopoRaiz.getSysRegistro();
    if (sysRegistroSelecionado==null) {
      return false;
    } 
    return sysRegistroSelecionado.isAlterado();
  }

  /**
   * Gives false when no table resolves.
   */
  public boolean isRaizProcesso() {
    SysTabelaFormatada sysTabela = getSysTabela();
    if (sysTabela==null) {
      return false;
    }
    return sysTabela.isRaizProcesso();
  }
  
  /**
   * Any non-zero cfop id, negative ones included, counts as a process scope.
   */
  public boolean isEscopoProcesso() {
    if (cfopId != 0) {
      return true;
    }
    return false;
  }
    
  /**
   * A loaded scope uses the Clc composite name, and an unloaded one uses the plain composite name.
   */
  public String getNomeComposto() {
    if (isCarregado()) {
      return getSysTabela().getNomeCompostoClc();
    } else {
      return getSysTabela().getNomeComposto();
    }
  }

  public SysFiltro getSysFiltro() {
    return sysFiltro;
  }
  
  public void setSysFiltro(SysFiltro sysFiltro) {
    this.sysFiltro = sysFiltro;
  }

  /**
   * A null condition is ignored and keeps the current filter. Otherwise the text becomes a SQL
   * filter and the records are invalidated so they reload with it.
   */
  @Override
  public void setCondicao(String condicao) {
    if (condicao == null) {
      return;
    }
    SysFiltro sysFiltro = new SysFiltroSql(condicao);
    setSysFiltro(sysFiltro);
    invalidaSysRegistros();
  }

  @Override
  public boolean excluiSysRegistros(SysRegistro[] sysRegistros, int autorizacao) {
    // A null array returns true without touching anything.
    if (sysRegistros==null) {
      return true;
    }
    // autorizacao must equal this exact array's hashCode; any other value returns before any
    // record is deleted.
    if (sysRegistros.hashCode()!=autorizacao) {
      return true;
    }
    SysRegistro sysRegistroPai = getSysRegistroPai();
    HashSet<SysRegistro> sysRegistrosExcluidosFromDb = new HashSet<>(sysRegistros.length);
    // Each record is deleted on its own, and only the ones that succeed are removed from the scope
    // afterwards.
    for (SysRegistro sysRegistro : sysRegistros) {
      if (sysRegistro.excluiSysRegistroFromDb()) {
        sysRegistrosExcluidosFromDb.add(sysRegistro);
      }
      // Root scopes, which have no parent record, clear the grid values of every record passed,
      // including those whose delete failed.
      if (sysRegistroPai==null) {
        sysRegistro.invalidaValoresGradeAll();
      }
    }
    // Returns false when no record was deleted; true further down only when all were deleted.
    if (sysRegistrosExcluidosFromDb.isEmpty()) {
      return false;
    }
    
    SysDetalheFormatado sysDetalhe = getSysDetalhe();
    // Removes the deleted records, marks the parent record as altered because its children
    // changed, clears every detail cache, and fires an event with no record so listeners refresh
    // the whole scope.
    removeSysRegistros(sysRegistrosExcluidosFromDb.toArray(new SysRegistro[0]));
    if (sysRegistroPai!=null) {
      sysRegistroPai.setAlterado(true);
    }
    sysDetalhe.invalidaSysDetalheAll();
    SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this, SysEscopoEventType.SYSREGISTRO_REMOVED, null);
    fireSysEscopoChanged(sysEscopoEvent);

    if (sysRegistros.length==sysRegistrosExcluidosFromDb.size()) {
      return true;
    }
    return false;
  }

  /**
   * Loads one row by primary key under the parent's selected record, replacing the link conditions
   * with "<priKey>=<id>". For example, id 42 gives "Cliente_ID=42". The new record is announced to
   * the whole tree.
   */
  public SysRegistro addSysRegistro(int id) {
    SysRegistro sysRegistroPai = null;
    if (getSysEscopoPai()!=null) {
      sysRegistroPai = getSysEscopoPai().getSysRegistro();
    }
    addSysRegistros(getCfopId(), getPriKey()+"="+id, sysRegistroPai);
    SysRegistro sysRegistro = getSysRegistro(Integer.valueOf(id));
    SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this, SysEscopoEventType.SYSREGISTRO_ADDED, sysRegistro);
    fireSysEscopoChangedAll(sysEscopoEvent);
    return sysRegistro;
  }
  
  @Override
  protected int addSysRegistros() {
    // With no table name there is nothing to load, and -1 is returned.
    if (sysTabelaNome==null) {
      return -1;
    }
    SysRegistro sysRegistroPai = null;
    if (getSysEscopoPai()!=null) {
      sysRegistroPai = getSysEscopoPai().getSysRegistro();
    }
    // Root-process tables load through addSysRegistrosProcesso, without a parent record. Other
    // tables load for this scope's cfop under the parent's selected record.
    SysTabelaFormatada sysTabela = getSysTabela(sysTabelaNome, cfopId, null);
    if (sysTabela.isRaizProcesso()) {
      return addSysRegistrosProcesso(sysTabela);
    } else if (sysTabelaNome!=null){
      return addSysRegistros(cfopId, sysRegistroPai);
    }
    return -1;
  }
  
  /**
   * A table that carries a positive cfop loads once for that cfop. Otherwise the distinct cfop ids
   * of the matching processes are read with unloaded link conditions, and the rows for each are
   * loaded and counted. A failed read returns -1, and a null CFACFOPID is read as 0.
   */
  protected int addSysRegistrosProcesso(SysTabelaFormatada sysTabela) {
    if (sysTabela==null) {
      return -1;
    }
    if (sysTabela.getTabelaCfopId() > 0) {
      return addSysRegistros(sysTabela.getTabelaCfopId(), null);
    }

    String query = "SELECT DISTINCT CFACFOPID FROM CFOPsFases INNER JOIN Processos ON CFOPsFase_ID=ProcCFOPsFaseID \n"+
                   "  WHERE " + getWhereCondicaoVinculosView(sysTabela, false);
    ArrayList<Map<String, Object>> registros = sysTabela.getSysConexao().readRegistrosToArrayListOfMap(query, null);
    if (registros==null) {
      return -1;
    }
    int cnt = 0;
    for (Map<String, Object> registro : registros) {
      int cfopId = Nulls.isNull((Integer) registro.get("CFACFOPID"), 0);
      cnt += addSysRegistros(cfopId, null);
    }
    return cnt;
  }

  protected int addSysRegistros(int cfopId, SysRegistro sysRegistroPai) {
    return addSysRegistros(cfopId, null, sysRegistroPai);
  }

  /**
   * Builds "SELECT <select> FROM <from> WHERE <cond> [ORDER BY <ord>]", with Clc variants chosen
   * by whether the parent record is loaded. For example, select "*", view "VPed", condition
   * "Ped_ID IN(...)" and order "Nome" give "SELECT * FROM VPed WHERE Ped_ID IN(...) ORDER BY
   * Nome".
   */
  protected int addSysRegistros(int cfopId, String whereCondicaoVinculosView, SysRegistro sysRegistroPai) {
    SysTabelaFormatada sysTabela = getSysTabela(sysTabelaNome, cfopId, null);
    boolean isCarregado = false;
    if (sysRegistroPai!=null) {
      isCarregado = sysRegistroPai.isCarregado();
    }
    
    if (whereCondicaoVinculosView==null) {
      whereCondicaoVinculosView = getWhereCondicaoVinculosView(sysTabela, isCarregado);
    }
    String query = "SELECT "+getSelect();
    query += " FROM "+getFrom(sysTabela, isCarregado);
    query += " WHERE "+whereCondicaoVinculosView;
    if (getOrdenacao()!=null && !getOrdenacao().isEmpty()) {
      query += " ORDER BY "+getOrdenacao();
    }
    // Delegates to the query overload, which resolves the table again for this cfop before
    // putSysRegistros runs.
    return addSysRegistros(query, cfopId, sysRegistroPai);
  }
  
  /**
   * Rereads one record by primary key through a bound parameter. Any result other than exactly one
   * row, such as a row deleted elsewhere, removes the record from the scope and returns false. On
   * success only this scope's listeners hear UPDATED.
   */
  @Override
  public boolean updateSysRegistro(SysRegistro sysRegistro) {
    if (sysRegistro==null) {
      return false;
    }
    SysTabelaFormatada sysTabela = getSysTabela(sysTabelaNome, cfopId, sysRegistro);

    String query = "SELECT "+getSelect()+" FROM "+getFrom(sysTabela, sysRegistro)+" WHERE "+sysTabela.getNomePriKey()+"=?";
    SysRegistro sysRegistroPai = sysRegistro.getSysRegistroPai();
    if (putSysRegistros(query, new Object[] {sysRegistro.getId()}, sysTabela, sysRegistroPai) != 1) {
      removeSysRegistroFromSysEscopo(new SysRegistro[] {sysRegistro});
      return false;
    }
    SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this, SysEscopoEventType.SYSREGISTRO_UPDATED, sysRegistro);
    fireSysEscopoChanged(sysEscopoEvent);
    return true;
  }

  /**
   * Uses the selected record's table and loaded state.
   */
  @Override
  public String getSelect() {
    SysRegistro sysRegistroSelecionado = getSysRegistro();
    SysTabelaFormatada sysTabela = getSysTabela(sysTabelaNome, cfopId, sysRegistroSelecionado);
    boolean isCarregado = false;
    if (sysRegistroSelecionado!=null)
      isCarregado = sysRegistroSelecionado.isCarregado();
    return getSelect(sysTabela, isCarregado);
  }
  
  /**
   * Priority: this scope's select if non-empty, then the table's select, then "*". <<Extensao>>
   * becomes the extension for the table's cfop, and <<Clc>> becomes "Clc" only for a loaded
   * process table. For example, "Ped<<Clc>>.Total" becomes "PedClc.Total" when loaded and
   * "Ped.Total" otherwise.
   */
  public String getSelect(SysTabelaFormatada sysTabela, boolean isCarregado) {
    if (sysTabela==null) {
      return null;
    }
    String select = sysTabela.getSelect();
    if (this.select!=null && !this.select.isEmpty()) {
      select = this.select;
    }
    if (select==null || select.isEmpty()) {
      select = "*";
    }
    String extensao = Conexao.getExtensao(sysTabela.getTabelaCfopId());
    select = select.replace("<<Extensao>>", extensao);
    if (sysTabela.isTabelaProcesso() && isCarregado) {
      select = select.replace("<<Clc>>", "Clc");
    } else {
      select = select.replace("<<Clc>>", "");
    }
    return select;
  }

  @Override
  public String getFrom() {
    SysRegistro sysRegistroSelecionado = getSysRegistro();
    SysTabelaFormatada sysTabela = getSysTabela(sysTabelaNome, cfopId, sysRegistroSelecionado);
    return getFrom(sysTabela, sysRegistroSelecionado);
  }

  /**
   * The loaded state is taken from the given record, or false when it is null.
   */
  public String getFrom(SysTabelaFormatada sysTabela, SysRegistro sysRegistro) {
    boolean isCarregado = false;
    if (sysRegistro!=null) {
      isCarregado = sysRegistro.isCarregado();
    }
    return getFrom(sysTabela, isCarregado);
  }

  /**
   * A "*" select reads from the view and an explicit column list reads from the composite name. A
   * loaded process table gets "Clc" appended before fromAdicional, and then the same placeholders
   * as the select are replaced. For example, composite "Ped" that is loaded, with fromAdicional "
   * JOIN X ", gives "PedClc JOIN X".
   */
  public String getFrom(SysTabelaFormatada sysTabela, boolean isCarregado) {
    if (sysTabela==null) {
      return null;
    }
    String extensao = sysTabela.getExtensao();
    String from = "";
    
    String select = getSelect(sysTabela, isCarregado);
    if (select.equals("*")) {
      from = sysTabela.getNomeView();
    } else {
      from = sysTabela.getNomeComposto();
    }

    if (sysTabela.isTabelaProcesso() && isCarregado) {
      from += "Clc";
    }
        
    String fromAdicional = null;
    if (this.fromAdicional!=null && !this.fromAdicional.isEmpty()) {
      fromAdicional = this.fromAdicional;
    }
    if (fromAdicional!=null && !fromAdicional.isEmpty()) {
      from += " "+fromAdicional.trim();
    }
    from = from.replace("<<Extensao>>", extensao);
    if (sysTabela.isTabelaProcesso() && isCarregado) {
      from = from.replace("<<Clc>>", "Clc");
    } else {
      from = from.replace("<<Clc>>", "");
    }
    return from;
  }

  /**
   * Wraps the conditions as "<priKey> IN(SELECT <priKey> FROM <table from> WHERE ...)". An empty
   * condition becomes "0=1", which matches no rows, so a scope with no where, filter or link loads
   * nothing instead of the whole table.
   */
  protected String getWhereCondicaoVinculosView(SysTabelaFormatada sysTabela, boolean isCarregado) {
    String whereCondicaoVinculos = getWhereCondicaoVinculos();

    if (whereCondicaoVinculos == null || whereCondicaoVinculos.isEmpty()) {
      whereCondicaoVinculos = "0=1";
    }
    return getPriKey() + " IN(SELECT " + getPriKey() + " FROM " + sysTabela.getFrom(isCarregado) + " WHERE " + whereCondicaoVinculos + ")";
  }
  
  /**
   * Returns null when there is no filter or the filter gives no condition.
   */
  @Override
  public String getCondicao() {
    if (sysFiltro==null) {
      return null;
    }
    String condicao = sysFiltro.getCondicao();
    if (condicao == null) {
      return null;
    }
    return condicao;
  }

  /**
   * Joins where, the filter condition and the link conditions with AND, each in parentheses. When
   * both ligação and zoom conditions exist they are ORed inside one group. For example, where
   * "A=1", ligação "B=5" and zoom "C=7" give "(A=1) AND ((B=5) OR (C=7))".
   */
  public String getWhereCondicaoVinculos() {
    String where = getWhere();
    String condicao = getCondicao();
    String condicaoVinculosLigacoes = getCondicaoVinculosLigacoes();
    String condicaoVinculosZoom = getCondicaoVinculosZoom();

    String whereCondicaoVinculos = "";
    if (where!=null && !where.isEmpty()) {
      whereCondicaoVinculos += " AND ("+where+")";
    }
    if (condicao!=null && !condicao.isEmpty()) {
      whereCondicaoVinculos += " AND ("+condicao+")";
    }
    if (condicaoVinculosLigacoes!=null && !condicaoVinculosLigacoes.isEmpty() && 
        condicaoVinculosZoom!=null && !condicaoVinculosZoom.isEmpty()) {
      whereCondicaoVinculos += " AND ("+"("+condicaoVinculosLigacoes+") OR ("+condicaoVinculosZoom+"))";
    } else if (condicaoVinculosLigacoes!=null && !condicaoVinculosLigacoes.isEmpty()) {
      whereCondicaoVinculos += " AND ("+condicaoVinculosLigacoes+")";
    } else if (condicaoVinculosZoom!=null && !condicaoVinculosZoom.isEmpty()) {
      whereCondicaoVinculos += " AND ("+condicaoVinculosZoom+")";
    }
    // Strips the leading " AND "; when nothing was added, the result is null.
    if (whereCondicaoVinculos.startsWith(" AND ")) {
      whereCondicaoVinculos = whereCondicaoVinculos.substring(" AND ".length());
    } else {
      whereCondicaoVinculos = null;
    }
    // GetValProc references are replaced only after the full condition is assembled.
    whereCondicaoVinculos = processaFuncaoGetValProc(whereCondicaoVinculos);
    return whereCondicaoVinculos;
  }

  /**
   * Only links with no local field are used. Each linked remote SysEscopoFormatado lets its detail
   * rewrite GetValProc references in turn, so a later scope sees the text already rewritten by
   * earlier ones. Null or empty input is returned as is.
   */
  protected String processaFuncaoGetValProc(String condicoes) {
    if (condicoes==null || condicoes.isEmpty()) {
      return condicoes;
    }
    
    HashSet<SysVinculo> sysVinculos = SysVinculo.getSysVinculosRemotos(id);
    for (SysVinculo sysVinculo : sysVinculos) {
      if (sysVinculo.getCampoLocal() != null) {
        continue;
      }
      SysEscopo sysEscopoRemoto = sysVinculo.getSysEscopoRemoto();
      if (sysEscopoRemoto == null || !(sysEscopoRemoto instanceof SysEscopoFormatado)) {
        continue;
      }
      SysDetalheFormatado sysDetalhe = ((SysEscopoFormatado) sysEscopoRemoto).getSysDetalhe();
      if (sysDetalhe == null) {
        continue;
      }
      condicoes = sysDetalhe.processaFuncaoGetValProc(condicoes);
    }
    return condicoes;
  }

  /**
   * For each link with no remote field, adds "<local>=<remote selected id>", where the local field
   * defaults to this scope's primary key. For example, local "CliID" with remote selection 12
   * gives "CliID=12", and several links are ANDed.
   */
  protected String getCondicaoVinculosLigacoes() {
    String condicoes = "";
    HashSet<SysVinculo> sysVinculos = SysVinculo.getSysVinculosRemotos(id);
    for (SysVinculo sysVinculo : sysVinculos) {
      if (sysVinculo.getCampoRemoto() != null) {
        continue;
      }
      String campoLocal = sysVinculo.getCampoLocal();
      if (campoLocal == null || campoLocal.isEmpty()) {
        campoLocal = getPriKey();
      }
      String condicao = "";
      condicao = campoLocal + "=";
      SysEscopo sysEscopoRemoto = sysVinculo.getSysEscopoRemoto();
      String campoRemoto = sysVinculo.getCampoRemoto(); 

      condicao = getCondicaoVinculoRemoto(sysEscopoRemoto, campoRemoto, condicao);
      if (condicao.isEmpty()) {
        continue;
      }
      if (!condicoes.isEmpty()) {
        condicoes += " AND ";
      }
      condicoes += condicao;
    }
    return condicoes;
  }

  /**
   * Zoom links are those whose local field is null or "DadCodigo" in any case, with or without a
   * remote field. A link with neither field therefore shows up in both the ligação and zoom
   * strings.
   */
  protected String getCondicaoVinculosZoom() {
    String condicoes = "";
    HashSet<SysVinculo> sysVinculos = SysVinculo.getSysVinculosRemotos(id);
    for (SysVinculo sysVinculo : sysVinculos) {
      String campoLocal = sysVinculo.getCampoLocal();
      if (campoLocal!=null && !campoLocal.equalsIgnoreCase("DadCodigo")) {
        continue;
      }
      SysEscopo sysEscopoRemoto = sysVinculo.getSysEscopoRemoto();
      String campoRemoto = sysVinculo.getCampoRemoto(); 
      if (campoLocal == null || campoLocal.isEmpty()) {
        campoLocal = getPriKey();
      }
      String condicao = "";
      condicao = campoLocal + "=";

      condicao = getCondicaoVinculoRemoto(sysEscopoRemoto, campoRemoto, condicao);
      if (condicao.isEmpty()) {
        continue;
      }
      if (!condicoes.isEmpty()) {
        condicoes += " AND ";
      }
      condicoes += condicao;
    }
    return condicoes;
  }

  /**
   * Appends the right-hand side. "0" is used when there is no remote scope. The remote selected id
   * is used when there is no remote field. For a SysEscopoFormatado remote it is a subselect of
   * the field from its selected record's table, or "0" when the field is unknown or nothing is
   * selected. For example, "CliID=" with field "Cod" and record 9 gives "CliID=(SELECT Cod FROM
   * ... WHERE <pk>=9)".
   */
  protected String getCondicaoVinculoRemoto(SysEscopo sysEscopoRemoto, String campoRemoto, String condicao) {
    if (sysEscopoRemoto == null) {
      condicao += "0";
    } else if (campoRemoto == null) {
      condicao += sysEscopoRemoto.getSysRegistroID();
    } else {
      if (sysEscopoRemoto instanceof SysEscopoFormatado) {
        SysTabelaFormatada sysTabela = (SysTabelaFormatada) sysEscopoRemoto.getSysTabela();
        SysRegistro sysRegistro = sysEscopoRemoto.getSysRegistro();
        if (sysRegistro!=null) {
          sysTabela = (SysTabelaFormatada) sysRegistro.getSysTabela();
        }
        if (sysTabela.getSysCampo(campoRemoto)==null) {
          condicao += "0";
        } else {
          if (sysRegistro == null) {
            condicao += "0";
          } else {
            condicao += "(SELECT " + campoRemoto + " FROM " + sysTabela.getFrom(sysRegistro.isCarregado())
                         + " WHERE " + sysEscopoRemoto.getPriKey() +"="+ sysRegistro.getId() + ")";
          }
        }
      } else {
        // Scopes of other kinds use their own FROM, primary key and selected id, with no field
        // check.
        condicao += "(SELECT " + campoRemoto + " FROM " + sysEscopoRemoto.getFrom()
                     + " WHERE " + sysEscopoRemoto.getPriKey() + "=" + sysEscopoRemoto.getSysRegistroID() + ")";
      }
    }
    return condicao;
  }
  
  /**
   * Monta o nome da tabela para a consulta, juntando com Processos quando for raiz de processo
   * 
   * @param sysEscopoFormatado Escopo cuja tabela será consultada
   * @return Nome da tabela (ou junção) ou null se não houver tabela
   */
  public static String montaTabelasQuery(SysEscopoFormatado sysEscopoFormatado) {
    // Root-process tables are joined to Processos, read with NOLOCK, on Processo_ID=ProcessoID;
    // other tables use their composite name as it is.
    if (sysEscopoFormatado==null || sysEscopoFormatado.getSysTabela()==null)
      return null;
    String nomeTabela = sysEscopoFormatado.getSysTabela().getNomeComposto();
    if (sysEscopoFormatado.isRaizProcesso())
      nomeTabela = "Processos (NOLOCK) INNER JOIN "+nomeTabela+" ON Processo_ID=ProcessoID";
    return nomeTabela;
  }
  
  /**
   * Builds a comma-separated column list and returns null for a null or empty list. Plain fields,
   * where referenciaId is 0, become "Nome [alias]" with ']' doubled to escape the T-SQL bracket;
   * for example alias "Qtd]X" gives "[Qtd]]X]". Referenced fields expand through montaSubConsulta.
   */
  public static String montaCamposQuery(SysEscopoFormatado sysEscopoFormatado, List<SysCampoFormatado> sysCamposFormatados) {
    if (sysCamposFormatados==null || sysCamposFormatados.size()<=0)
      return null;
    
    StringBuilder campos = new StringBuilder();
    for (SysCampoFormatado sysCampoFormatado : sysCamposFormatados) {
      if (campos.length()>0) {
        campos.append(",");
      }
      if (sysCampoFormatado.getReferenciaId() == 0)
      {
        String alias = sysCampoFormatado.getAlias();
        // Colagem simples do campo
        campos.append(sysCampoFormatado.getNome()+" ["+alias.replaceAll("]", "]]")+"]");
      } else {
        campos.append(montaSubConsulta(sysCampoFormatado, sysEscopoFormatado.getSysTabela()));
      }
    }
    return campos.toString();
  }
  
  /**
   * Returns two columns for a referenced field: the raw code as "Cód.<alias>" and a TOP 1
   * subselect of the display column as "<alias>". The display column defaults to the referenced
   * table's singular name and the source to its composite name.
   */
  private static String montaSubConsulta(SysCampoFormatado sysCampoFormatado, SysTabelaFormatada sysTabelaFormatadaSubConsulta) {
    String campo = sysCampoFormatado.getNome();
    String alias = sysCampoFormatado.getAlias();
    SysTabelaFormatada sysTabelaReferencia = sysCampoFormatado.getSysTabelaReferencia();
    // Referência a tabela de processo: usa o campo diretamente, sem subconsulta
    if (sysTabelaReferencia.isTabelaProcesso())
    {
      return campo + " ["+alias.replaceAll("]", "]]")+"]";
    }
    String campoTabela = sysCampoFormatado.getConsultaCampo();
    if (campoTabela==null || campoTabela.isEmpty()) {
      campoTabela = sysTabelaReferencia.getNomeSingular();
    }
    
    String nomeTabela = sysCampoFormatado.getConsultaFrom();
    if (nomeTabela==null || nomeTabela.isEmpty()) {
      nomeTabela = sysTabelaReferencia.getNomeComposto();
    }
    String priKey = sysTabelaReferencia.getNomePriKey();
    String where = "";
    String nomeTabelaSubConsulta = sysTabelaFormatadaSubConsulta.getSysTabelaNome();
    // The outer column is qualified with the table name plus its extension when the subquery table
    // is attached to a process, or is a process root whose base table lacks the column according
    // to the database. Otherwise the bare table name is used. For example, table "Itens",
    // extension "E", field "ProdID" and key "Prod_ID" give " WHERE Prod_ID=ItensE.ProdID".
    if (sysTabelaFormatadaSubConsulta.isAnexaProcesso() || (
                sysTabelaFormatadaSubConsulta.isRaizProcesso() &&
                !sysTabelaFormatadaSubConsulta.getSysConexao().campoExiste(nomeTabelaSubConsulta, campo))) {
      String extensao = sysTabelaFormatadaSubConsulta.getExtensao();
      where = " WHERE "+priKey+"="+nomeTabelaSubConsulta+extensao+"."+campo;
    } else {
      where = " WHERE "+priKey+"="+nomeTabelaSubConsulta+"."+campo;
    }
    // The template is filled by text replacement, and the ORDER BY slot is left empty.
    String subConsulta = "SELECT $P{CAMPOS} FROM $P{TABELA} $P{WHERE} $P{ORDERBY}";
    subConsulta = subConsulta.replace("$P{CAMPOS}", "TOP 1 "+campoTabela);
    subConsulta = subConsulta.replace("$P{TABELA}", nomeTabela);
    subConsulta = subConsulta.replace("$P{WHERE}", where);
    subConsulta = subConsulta.replace("$P{ORDERBY}", "");
    return " "+campo+" ["+"Cód."+alias.replaceAll("]", "]]")+"]"+", ("+subConsulta+") ["+alias.replaceAll("]", "]]")+"]";
  }
  
  /**
   * A null query is reported through Debug.trataErro before the load is attempted. The table is
   * resolved for the given cfop, so in process scopes each cfop's rows are bound to that cfop's
   * table.
   */
  protected int addSysRegistros(String query, int cfopId, SysRegistro sysRegistroPai) {
    if (query==null) {
      Debug.trataErro("Parâmetro query nulo");
    }
    SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(getSysConexao(), getSysTabelaNome(), cfopId);
    return putSysRegistros(query, null, sysTabela, sysRegistroPai);
  }

  /**
   * Reuses an existing link with the same local scope, remote scope and both fields, and creates a
   * new one only otherwise.
   */
  public SysVinculo addSysVinculo(SysEscopo sysEscopoRemoto, String campoRemoto, String campoLocal) {
    SysVinculo sysVinculo = SysVinculo.getSysVinculo(id, sysEscopoRemoto.getId(), campoRemoto, campoLocal);
    if (sysVinculo == null) {
      sysVinculo = new SysVinculo(this, sysEscopoRemoto, campoRemoto, campoLocal);
    }
    return sysVinculo;
  }
  
  /**
   * Uses the root of the selected record; without a selection it asks the parent scope, and a root
   * with nothing selected gives null.
   */
  public SysRegistro getSysRegistroRaiz() {
    SysRegistro sysRegistro = getSysRegistro();
    if (sysRegistro!=null)
      return sysRegistro.getSysRegistroRaiz();
    if (getSysEscopoPai() == null) {
      return null;
    }
    return getSysEscopoPai().getSysRegistroRaiz();
  }

  /**
   * Null for a root scope, otherwise the parent's current selection.
   */
  public SysRegistro getSysRegistroPai() {
    if (getSysEscopoPai() == null) {
      return null;
    }
    return getSysEscopoPai().getSysRegistro();
  }
  
  private String getParametrosGetSetInsersao(int usuarioId, SysTabelaFormatada sysTabela, SysRegistro sysRegistroPai) {
    if (sysTabela == null) {
      Debug.debug(new Throwable(), "É obrigatório definir a tabela onde o registro será inserido!");
    }
    if (!sysTabela.isRaizProcesso() && sysRegistroPai == null) {
      Debug.debug(new Throwable(), "Faltou informar o registro registro de ligação!");
    }
    SysTabelaFormatada sysTabelaRaizProcesso = sysTabela.getSysTabelaRaizProcesso();
    ArrayList<String> parametrosGetSet = sysTabelaRaizProcesso.getParametrosGetSet();
    String parametros = "";
    for (String parametroGetSet : parametrosGetSet) {
      String parametro = "";
      if (parametroGetSet.equalsIgnoreCase("@Modo")) {
        parametro = parametroGetSet + " = 'I'";
      } else if (parametroGetSet.equalsIgnoreCase("@UsuarioID")) {
        if (usuarioId == 0) {
          parametro = parametroGetSet + "=NULL";
        } else {
          parametro = parametroGetSet + "=" + usuarioId;
        }
      } else if (parametroGetSet.equalsIgnoreCase("@"+sysTabela.getNomeSingular()+"ID")) {
        parametro = parametroGetSet+"=@ItemID OUTPUT";
      } else {
        // Any other parameter drops '@' and the last two characters, so "@PedidoID" names
        // "Pedido". It is bound to the id of the parent record's ancestor with that singular name,
        // and left out when no such ancestor exists.
        String sysTabelaNomeSingular = parametroGetSet.substring(1, parametroGetSet.length()-2);
        SysRegistro sysRegistroParametro = null;
        if (sysRegistroPai!=null) {
          sysRegistroParametro = sysRegistroPai.getSysRegistroAncestor(sysTabelaNomeSingular);
        }
        // Não achou então não bota a variável na procedure
        if (sysRegistroParametro==null) {
          parametro = "";
        } else {
          parametro = parametroGetSet + "=" + sysRegistroParametro.getId();
        }
      }
      // A separator is added only between non-empty pieces, so left-out parameters leave no stray
      // commas.
      if (!parametros.isEmpty() && !parametro.isEmpty()) {
        parametros += ", ";
      }
      parametros += parametro;
    }
    return parametros;
  }
  
  /**
   * Acts on the process of the root record and does nothing when there is none. The three methods
   * below act on the root scope's selected record and require one to exist.
   */
  public void carregaProcesso() {
    SysRegistro sysRegistroRaiz = getSysRegistroRaiz();
    if (sysRegistroRaiz == null) {
      return;
    }
    sysRegistroRaiz.carregaProcesso();
  }
  
  public void descarregaProcesso() {
    SysEscopoFormatado sysEscopo = getSysEscopoRaiz();
    SysRegistro sysRegistro = sysEscopo.getSysRegistro();
    sysRegistro.descarregaProcesso();
  }
  
  public void salvaProcesso() {
    SysEscopoFormatado sysEscopo = getSysEscopoRaiz();
    SysRegistro sysRegistro = sysEscopo.getSysRegistro();
    sysRegistro.salvaProcesso();
  }
  
  public void avancaProcesso() {
    SysEscopoFormatado sysEscopo = getSysEscopoRaiz();
    SysRegistro sysRegistro = sysEscopo.getSysRegistro();
    sysRegistro.avancaProcesso();
  }
  
  /**
   * Picks the cfop in this order: this scope's positive cfop; the table's cfop when the table is
   * not a SysTabelaFormatadaProcesso; the selected record's positive cfop. Otherwise nothing is
   * inserted and 0 is returned.
   */
  @Override
  public int insereRegistro() {
    int cfopId = getCfopId();
    if (cfopId > 0) {
      return insereRegistro(cfopId);
    }

    SysTabelaFormatada sysTabela = getSysTabela();
    if (!(sysTabela instanceof SysTabelaFormatadaProcesso)) {
      return insereRegistro(sysTabela.getTabelaCfopId());
    }

    SysRegistro sysRegistro = getSysRegistro();
    if (sysRegistro == null) {
      return 0;
    }
    cfopId = sysRegistro.getCfopId();
    if (cfopId > 0) {
      return insereRegistro(cfopId);
    }
    return 0;
  }

  public int insereRegistro(int cfopId) {
    return insereRegistro(cfopId, false);
  }
  
  /**
   * copy=true duplicates the currently selected record.
   */
  public int insereRegistro(int cfopId, boolean copy) {
    if (copy) {
      return insereRegistro(cfopId, getSysRegistro());
    }
    return insereRegistro(cfopId, null);
  }
  
  public int insereRegistro(int cfopId, SysRegistro sysRegistroCopiar) {
    SysRegistro sysRegistro = getSysRegistro();
    // A copy source must belong to the same table, compared by identity, as the current selection;
    // otherwise 0 is returned.
    if (sysRegistroCopiar != null && sysRegistroCopiar.getSysTabela() != sysRegistro.getSysTabela()) {
      System.err.println("O registro a ser copiado não pertence a mesma tabela!");
      return 0;
    }
    String query = "";
    SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, sysTabelaNome, cfopId);
    if (sysTabela.isTabelaProcesso()) {
      SysRegistro sysRegistroPai = getSysRegistroPai();
      // An attached process table needs a parent record that is present and loaded; otherwise
      // nothing runs and 0 is returned.
      if (sysTabela.isAnexaProcesso() && sysRegistroPai==null) {
        return 0;
      }
      if (sysTabela.isAnexaProcesso() && !sysRegistroPai.isCarregado()) {
        return 0;
      }
      // Process tables insert through dbo.GetSet<extension> inside a transaction. The new id comes
      // back in @ItemID, and an error code that is non-zero or null rolls back.
      query = "DECLARE @Erro   INT \n"
                  + "DECLARE @ItemID INT \n"
                  + "DECLARE @Valor  SQL_VARIANT \n"
                  + "SET NOCOUNT ON \n"
                  + "BEGIN TRAN \n"
                  + "EXEC @Erro=dbo.GetSet" + sysTabela.getExtensao()+" "+
                           getParametrosGetSetInsersao(0, sysTabela, sysRegistroPai)
                           +" \n"
                  + "IF @Erro<>0 OR @Erro IS NULL \n"
                  + "  BEGIN ROLLBACK RETURN END \n"
                  + "SELECT @ItemID ID \n"
                  + "COMMIT TRAN";
    } else {
      // Other tables run a plain or copy INSERT. If a Calc<Table> procedure exists it runs in 'D'
      // mode on the primary-key field. Link fields are then filled by a follow-up UPDATE, and the
      // new id is selected.
      SysCampoFormatado sysCampoPriKey = sysTabela.getSysCampoPriKey();
      query =  "DECLARE @Erro   INT \n"+
               "DECLARE @ItemID INT \n"+
               "SET NOCOUNT ON \n"+
               "BEGIN TRAN \n"+
               getComandoCopiaRegistro(getSysConexao(), sysTabela, sysRegistroCopiar) + " \n"+
               "IF EXISTS(SELECT * FROM SysObjects WHERE Name='Calc" + sysTabela.getSysTabelaNome() + "') \n"+
               "  EXEC @Erro=dbo.Calc" + sysTabela.getSysTabelaNome() + " @CampoID=" + sysCampoPriKey.getCampoId() + ", @Modo='D', "+sysTabela.getNomeVariavel()+"=@ItemID \n" +
               "IF @Erro IS NULL OR @Erro<>0 \n"+
               "  BEGIN ROLLBACK RETURN END \n"+
               getComandoAlimentaCamposVinculados(id)+" \n"+
               "SELECT @ItemID ID \n"+
               "COMMIT TRAN";
    }
    // A Conexao.ERRO result returns 0. Otherwise only the new row is reloaded by primary key,
    // marked altered, moved after the selection and announced to the whole tree.
    Object valor = sysConexao.readValorUnico(query, null, 0);
    if (valor==Conexao.ERRO) {
      return 0;
    }
    Integer newId = (Integer) valor;
    SysRegistro sysRegistroPai = null;
    if (getSysEscopoPai()!=null) {
      sysRegistroPai = getSysEscopoPai().getSysRegistro();
    }
    addSysRegistros(cfopId, sysTabela.getNomePriKey()+"="+newId, sysRegistroPai);
    SysRegistro sysRegistroNew = getSysRegistro(newId);
    if (sysRegistroNew!=null) {
      sysRegistroNew.setAlterado(true);
    }
    moveAposSelecionado(sysRegistroNew);
    SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this, SysEscopoEventType.SYSREGISTRO_ADDED, sysRegistroNew);
    fireSysEscopoChangedAll(sysEscopoEvent);
    return newId;
  }
  
  private static String getComandoCopiaRegistro(SysConexao sysConexao, SysTabelaFormatada sysTabela, SysRegistro sysRegistroCopiar) {
    if (sysTabela==null) {
      return null;
    }
    if (sysRegistroCopiar==null) {
        String query = "INSERT INTO "+sysTabela.getNomeCompostoClc()+" DEFAULT VALUES \n"+
                       "SET @ItemID = SCOPE_IDENTITY()";
        return query;
      }
      
      String query = "DECLARE @CFOPsTabelaID INT \n" +
                     "DECLARE @CFOPsTabsMapsGrupoID INT \n" +
                     "DECLARE @CFOPsTabsMapID INT \n" +
                     "SET @CFOPsTabelaID=? \n" +
                     "SELECT @CFOPsTabsMapsGrupoID=CFOPsTabsMapsGrupo_ID \n" +
                     "  FROM CFOPsTabsMapsGrupos \n" +
                     "  WHERE CTGCFOPsTabelaOrigemID=@CFOPsTabelaID \n" +
                     "    AND CTGCFOPsTabelaDestinoID=@CFOPsTabelaID \n" +
                     "SELECT @CFOPsTabsMapID=CFOPsTabsMap_ID \n" +
                     "  FROM CFOPsTabsMaps \n" +
                     "  WHERE CTMCFOPsTabsMapGrupoID=@CFOPsTabsMapsGrupoID \n" +
                     "SELECT CFOPsCampo, CASE WHEN CFOPsTabsMapsItem_ID IS NOT NULL THEN CTMIRegra ELSE CFOPsCampo END Regra \n" +
                     "  FROM CFOPsCampos \n" +
                     "    LEFT JOIN CFOPsTabsMapsItems ON CFOPsCampo_ID=CTMICpoDestinoID AND CTMICFOPsTabsMapID=@CFOPsTabsMapID \n" +
                     "  WHERE CCPCFOPsTabelaID=@CFOPsTabelaID \n" +
                     "    AND CFOPsCampo IS NOT NULL \n" +
                     "    AND CCPTipoDadoID NOT IN(1, 3, 4, 5, 25) \n" +
                     "  ORDER BY CFOPsCampos.Ordem";
      ArrayList<Object[]> registros = sysConexao.readRegistrosToArrayListOfArray(query, new Object[] {sysTabela.getSysTabelaId()});
      if (registros==null) {
        return null;
      }

      // Produces "INSERT INTO <Clc>(f1, f2) SELECT r1, r2 FROM <loaded from> WHERE <pk>=<source
      // id>". For example, rows (Nome, Nome) and (Total, 0) copying record 7 give "INSERT INTO
      // PedClc(Nome, Total) SELECT Nome, 0 ... WHERE Ped_ID=7".
      String comandoInsert = "INSERT INTO "+sysTabela.getNomeCompostoClc()+"(";
      String comandoSelect = "";
      int i = 0;
      for (Object[] registro : registros) {
        String nomeCampo = (String) registro[0];
        String regra = (String) registro[1];
        if (i > 0) {
          comandoInsert += ", ";
          comandoSelect += ", ";
        }
        comandoInsert += nomeCampo;
        comandoSelect += regra;
        i++;
      }
      comandoInsert += ") \n";

      comandoInsert += "  SELECT " + comandoSelect +
                       " FROM " + sysTabela.getFrom(true) + " \n" +
                       "    WHERE " + sysTabela.getNomePriKey() + "=" + sysRegistroCopiar.getId() + " \n";
      // Checks @@Error right after the INSERT so a failed copy rolls back before @ItemID is set.
      comandoInsert += "IF @@Error IS NULL OR @@Error<>0 \n"+
                       "  BEGIN ROLLBACK RETURN END \n";
      comandoInsert += "SET @ItemID = SCOPE_IDENTITY()";
      return comandoInsert;
  }
  

  
  /**
   * Resolves the scope from the registry; the cast requires it to be a SysEscopoFormatado.
   */
  private static String getComandoAlimentaCamposVinculados(int sysEscopoLocalId) {
    SysEscopoFormatado sysEscopoLocal = (SysEscopoFormatado) SysEscopo.getSysEscopo(sysEscopoLocalId);
    return getComandoAlimentaCamposVinculados(sysEscopoLocal);
  }
        
  private static String getComandoAlimentaCamposVinculados(SysEscopoFormatado sysEscopoLocal) {
    String comandoUpdate = "";
    String comandoCalcs = "";
    HashSet<SysVinculo> sysVinculos = SysVinculo.getSysVinculosRemotos(sysEscopoLocal.getId());
    SysTabelaFormatada sysTabelaLocal = sysEscopoLocal.getSysTabela();
    int i = 0;
    for (SysVinculo sysVinculo : sysVinculos) {
      String campoLocal = sysVinculo.getCampoLocal();
      if (campoLocal == null) {
        continue;
      }
      SysCampoFormatado sysCampoLocal = sysTabelaLocal.getSysCampo(campoLocal);
      if (sysCampoLocal == null) {
        continue;
      }
      SysEscopo sysEscopoRemoto = sysVinculo.getSysEscopoRemoto(); 
      if (sysEscopoRemoto == null) {
        continue;
      }
      String from = null;
      String priKey = null;
      // A SysEscopoFormatado remote supplies its composite name and table key, and a
      // SysEscopoConsulta supplies its table name and own key.
      if (sysEscopoRemoto instanceof SysEscopoFormatado) {
        from = ((SysEscopoFormatado) sysEscopoRemoto).getNomeComposto();
        priKey = sysEscopoRemoto.getSysTabela().getNomePriKey();
      } else if (sysEscopoRemoto instanceof SysEscopoConsulta) {
        from = ((SysEscopoConsulta) sysEscopoRemoto).getSysTabelaNome();
        priKey = ((SysEscopoConsulta) sysEscopoRemoto).getPriKey();
      }
      
      Integer id = (Integer) sysEscopoRemoto.getSysRegistroID();
      // A null or zero id means nothing is selected remotely, so the link is skipped.
      if (id == null || id == 0) {
        continue;
      }
      if (i > 0) {
        comandoUpdate += ", ";
      }
      if (i > 0) {
        comandoCalcs += " \n";
      }
      String campoRemoto = sysVinculo.getCampoRemoto();
      if (campoRemoto == null) {
        comandoUpdate += campoLocal+"="+id;
      } else {
        comandoUpdate += campoLocal+"=(SELECT "+campoRemoto+" FROM "+ 
                               from + " WITH(NOLOCK)" +
                         " WHERE "+priKey+"="+id+")";
      }
      comandoCalcs += "EXEC @Erro=dbo." + sysTabelaLocal.getNomeCalc() + " @CampoID=" + sysCampoLocal.getCampoId() + ", @Modo='D', "+ sysTabelaLocal.getNomeVariavel() + "=@ItemID \n" +
                             "IF @Erro IS NULL OR @Erro<>0 \n"+
                             "  BEGIN ROLLBACK RETURN END";
      i++;
    }
    // Returns "" when no link applies, so the insert batch only gets an empty line.
    if (i==0) {
      return "";
    }
    // If the UPDATE fails, the batch rolls back when it is the outermost transaction, otherwise
    // commits, and then returns.
    comandoUpdate = "UPDATE "+sysEscopoLocal.getNomeComposto()+" SET "+comandoUpdate+
                    " WHERE "+sysEscopoLocal.getPriKey()+"=@ItemId \n"+
                    "IF @@Error<>0 OR @@Error IS NULL \n"+
                    "  BEGIN \n"+
                    "  IF @@TRANCOUNT=1 ROLLBACK ELSE COMMIT TRAN \n"+
                    "  RETURN \n"+
                    "  END"; 
    comandoUpdate += " \n"+comandoCalcs;
    return comandoUpdate;
  }

  /**
   * Requires a selected record.
   */
  public boolean recalculaSysRegistroSelecionado() {
    return getSysRegistro().recalculaSysRegistro();
  }

  /**
   * Collects recalculation commands for unblocked records and sends them every ten. For example,
   * 23 records give batches of 10, 10 and a final 3. A failed batch returns false, and earlier
   * batches stay executed. After success every detail cache and every record's grid values,
   * blocked ones included, are cleared, and INVALIDATED is fired.
   */
  public boolean recalculaSysRegistros(SysCampoFormatado sysCampo, Set<SysRegistro> sysRegistros) {
    int i = 0;
    String comando = "";
    for (SysRegistro sysRegistro : sysRegistros) {
      if (sysRegistro.isBloqueado()) {
        continue;
      }
      comando += sysRegistro.getComandoRecalculaCampo(sysCampo)+" \n";
      i++;
      if (i % 10 != 0) {
        continue;
      }
      if (!getSysConexao().executaSQL(comando)) {
        return false;
      }
      comando = "";
    }
    if (i % 10 != 0) {
      if (!getSysConexao().executaSQL(comando)) {
        return false;
      }
    }
    
    SysDetalheFormatado sysDetalhe = getSysDetalhe();
    sysDetalhe.invalidaSysDetalheAll();

    for (SysRegistro sysRegistro : sysRegistros) {
      sysRegistro.setValoresGrade(null);
    }
    SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this, SysEscopoEventType.SYSREGISTROS_INVALIDATED);
    fireSysEscopoChanged(sysEscopoEvent);

    return true;
  }
  
  /**
   * Gives consecutive order values starting at ord to the records in list order, and calls the
   * Calc procedure in 'N' mode only where the stored value, with nulls read as 0, differs.
   * Everything runs in one transaction and stops early when the procedure does not exist. It
   * returns the next unused value; for example, ord 5 with three records writes 5, 6, 7 and
   * returns 8.
   */
  @Override
  public int salvaOrdenacao(String nomeCampoOrdem, ArrayList<SysRegistro> sysRegistros, int ord) {
    SysTabelaFormatada sysTabela = getSysTabela();
    String nomeCalc = sysTabela.getNomeCalc();
    SysCampoFormatado sysCampo = sysTabela.getSysCampo(nomeCampoOrdem);
    String nomePriKey = sysTabela.getNomePriKey();
    String from = sysTabela.getFrom();
    String query = "DECLARE @Erro  INT \n"+
                   "DECLARE @ID    INT \n"+
                   "DECLARE @CpoID INT \n"+
                   "DECLARE @Valor SQL_VARIANT \n"+
                   "SET NOCOUNT ON \n"+
                   "IF NOT EXISTS(SELECT * FROM SysObjects WHERE Name=?) \n"+
                   "  RETURN \n"+
                   "SET @CpoID=? \n"+
                   "BEGIN TRAN \n";
    // Parameters must follow the '?' placeholders in order: procedure name, field id, then one id
    // and value pair per record.
    ArrayList<Object> parametros = new ArrayList<>();
    parametros.add(nomeCalc);
    parametros.add(sysCampo.getCampoId());
    int i = 0;
    for (SysRegistro sysRegistro : sysRegistros) {
      query += "  SET @ID=? \n"+
               "  SET @Valor=? \n"+
               "  SET @Erro=NULL \n"+
               "  IF (SELECT ISNULL("+nomeCampoOrdem+",0) FROM "+from+" WHERE "+nomePriKey+"=@ID) <> @Valor \n"+
               "    BEGIN \n"+
               "    EXEC @Erro=dbo."+nomeCalc+" @CampoID=@CpoID, @Modo='N', @Valor=@Valor, "+sysTabela.getNomeVariavel()+"=@ID \n"+
               "      IF @Erro IS NULL OR @Erro<>0 BEGIN ROLLBACK RETURN END \n"+
               "    END \n";
      parametros.add((Integer) sysRegistro.getId());
      parametros.add(ord);
      i++;
      ord++;
    }
    // An empty list returns ord unchanged without running any SQL.
    if (i<=0) {
      return ord;
    }
    query += "IF @@ERROR=0 COMMIT TRAN ELSE ROLLBACK";
    getSysConexao().executaSQL(query, parametros.toArray());
    return ord;
  }

  /**
   * Events whose source is not a SysEscopoFormatado go only to this scope's listeners. Otherwise
   * delivery starts at the root of the scope that owns the event's record, or of the source scope
   * when there is no record, and then goes depth-first through every descendant.
   */
  public void fireSysEscopoChangedAll(SysEscopoEvent sysEscopoEvent) {
    if (!(sysEscopoEvent.getSource() instanceof SysEscopoFormatado)) {
      fireSysEscopoChanged(sysEscopoEvent);
      return;
    }
    SysEscopoFormatado sysEscopoEvento = (SysEscopoFormatado) sysEscopoEvent.getSource();
    SysRegistro sysRegistroEvento = sysEscopoEvent.getSysRegistro();
    if (sysRegistroEvento!=null) {
      sysEscopoEvento = (SysEscopoFormatado) sysRegistroEvento.getSysEscopo();
    }
    SysEscopoFormatado sysEscopoRaiz = sysEscopoEvento.getSysEscopoRaiz();
    sysEscopoRaiz.fireSysEscopoChanged(sysEscopoEvent);
    sysEscopoRaiz.fireSysEscopoChangedFilhos(sysEscopoEvent);
  }

  public void fireSysEscopoChangedFilhos(SysEscopoEvent sysEscopoEvent) {
    for (SysEscopoFormatado sysEscopo : getSysEscopoFilhos()) {
      sysEscopo.fireSysEscopoChanged(sysEscopoEvent);
      sysEscopo.fireSysEscopoChangedFilhos(sysEscopoEvent);
    }
  }

  /**
   * Child scopes are appended after the base selectable components, so selection trees include
   * them.
   */
  @Override
  public ISelectable[] getISelectableComponents() {
    ArrayList<ISelectable> selectableComponents = new ArrayList<>(Arrays.asList(super.getISelectableComponents()));
    selectableComponents.addAll(getSysEscopoFilhos());
    return selectableComponents.toArray(new ISelectable[0]);
  }

  @Override
  public ISelectable getISelectableParent() {
    return getSysEscopoPai();
  }
  
  /**
   * Releases the filter and the detail after the base close handling; a later getSysDetalhe builds
   * a new detail.
   */
  @Override
  public void wasRequestClose(ISelectable iSelectable) {
    super.wasRequestClose(iSelectable);
    sysFiltro = null;
    sysDetalhe = null;
  }

  /**
   * Writes the table name, cfop, where and orderBy, with null strings written as "", then a
   * filter-present flag and the filter, then the parent id. readExternal must read in this same
   * order, and neither the rows nor the connection are stored.
   */
  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeUTF(Nulls.isNull(sysTabelaNome, ""));
    out.writeInt(cfopId);
    out.writeUTF(Nulls.isNull(where, ""));
    out.writeUTF(Nulls.isNull(orderBy, ""));
    out.writeBoolean(sysFiltro!=null);
    if (sysFiltro!=null) {
      out.writeObject(sysFiltro);
    }
    out.writeInt(sysEscopoPaiId);
    Debug.debug("SysEscopoFormatado "+this+" foi gravado no stream");
  }

  /**
   * Empty strings become null again through SysExecucao.collator, and the default connection is
   * always used. The filter and parent id are read even when init fails, which keeps the stream
   * position. A failed init sets id to -1 and skips the reload; otherwise the records are
   * invalidated so they load again. putSysEscopo is not called here.
   */
  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    SysConexao sysConexao = SysConexao.getSysConexao();
    String sysTabelaNome = Nulls.nullIf(SysExecucao.collator, in.readUTF(), "");
    int cfopId = in.readInt();
    String where = Nulls.nullIf(SysExecucao.collator, in.readUTF(), "");
    String orderBy = Nulls.nullIf(SysExecucao.collator, in.readUTF(), "");
    boolean inicializada = init(sysConexao, cfopId, sysTabelaNome, where, orderBy);
    if (in.readBoolean()) {
      SysFiltro sysFiltro = (SysFiltro) in.readObject();
      setSysFiltro(sysFiltro);
    }
    sysEscopoPaiId = in.readInt();
    String mensagem = "SysEscopoFormatado "+this+" foi lido do stream";
    if (inicializada) {
      invalidaSysRegistros();
    } else {
      id = -1;
      mensagem = "ERRO***** SysEscopoFormatado da tabela: "+sysTabelaNome+" NÃO foi lido do stream";
    }
    Debug.debug(mensagem);
  }

}
