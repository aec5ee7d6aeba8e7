/*
 * Compiler-side view of a table that registers itself and its fields in the shared CompCodigo maps
 * and builds SQL Server text (FROM clauses, filters, parameter lists, variable names) by climbing
 * the parent chain. Parents are found in compCodigo.sysTabelaByCode by sysTabelaPaiId, 0 meaning
 * no parent, and each recursive builder stops at a table without a parent or at the process root.
 * setSysTabelaId must run before setSysTabelaCfopId, because the cfop sets order tables by
 * sysTabelaId.
 */
package com.quadelor.comp;

import com.quadelor.sys.SysConexao;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.util.TreeSet;

public class SysTabelaCompilador extends SysTabelaFormatada
implements Comparable<SysTabelaFormatada>
{
  private final CompCodigo compCodigo;
  public int chavePrimariaId;
  public String visibilidade;
  public String editabilidade;
  public String insertabilidade;
  public String deletabilidade;
  public String selectAlternativo;
  public String fromAdicional;

  boolean hasGlobais;
  public boolean hasLocais;

  public SysTabelaCompilador(CompCodigo compCodigo)
  {
    this.compCodigo = compCodigo;

    this.sysCamposInicializado = true;
  }

  public void setSysConexao(SysConexao sysConexao) {
    this.sysConexao = sysConexao;
  }

  public void setSysTabelaId(int sysTabelaId) {
    this.sysTabelaId = sysTabelaId;
  }

  public void setSysTabelaCfopId(int sysTabelaCfopId) {
    this.sysTabelaCfopId = sysTabelaCfopId;

    // Creates the set for a cfop id on first use, then adds this table; the set orders by
    // sysTabelaId, so a second table with the same id is not added, and calling again with another
    // cfop id leaves this table in the old set too.
    if (!this.compCodigo.sysTabelasByCfopId.containsKey(Integer.valueOf(sysTabelaCfopId)))
      this.compCodigo.sysTabelasByCfopId.put(Integer.valueOf(sysTabelaCfopId), new TreeSet());
    ((TreeSet)this.compCodigo.sysTabelasByCfopId.get(Integer.valueOf(sysTabelaCfopId))).add(this);
  }

  public void setSysTabelaNome(String sysTabelaNome)
  {
    this.sysTabelaNome = sysTabelaNome;
  }

  public void addSysCampo(SysCampoCompilador sysCampo) {
    super.addSysCampo(sysCampo);
    // Fields are also indexed globally by field id, a later field with the same id replacing the
    // earlier one; when several fields are primary keys, the last one added is kept.
    this.compCodigo.sysCampoByCode.put(sysCampo.getCampoId(), sysCampo);

    if (sysCampo.isPriKey()) {
      this.chavePrimariaId = sysCampo.getCampoId();
    }
  }

  public TreeSet<SysCampoCompilador> getSysCampoCompiladors() {
    return (TreeSet<SysCampoCompilador>) this.sysCampoFormatados;
  }

  public void setSysTabelaPaiId(int sysTabelaPaiId) {
    this.sysTabelaPaiId = sysTabelaPaiId;
  }

  public void setSysCampoLigacaoId(int sysCampoLigacaoId) {
    this.sysCampoLigacaoId = sysCampoLigacaoId;
  }

  public int compareTo(SysTabelaFormatada sysTabela)
  {
    return this.sysTabelaId - sysTabela.getSysTabelaId();
  }

  public String toString() {
    if (getTabelaCfopId() > 0)
      return new StringBuilder().append(this.sysTabelaNome).append("(").append(this.sysTabelaId).append(")@(").append(getTabelaCfopId()).append(")").toString();
    return new StringBuilder().append(this.sysTabelaNome).append("(").append(this.sysTabelaId).append(")").toString();
  }

  /**
   * Cfop 0 gives -1, a table without parent gives 1, and each parent step adds 1, so a grandchild
   * of a top table is level 3; parent ids must lead to registered tables and end at 0.
   */
  public int getNivel()
  {
    if (getTabelaCfopId() == 0)
      return -1;
    if (this.sysTabelaPaiId == 0)
      return 1;
    return this.compCodigo.sysTabelaByCode.get(Integer.valueOf(this.sysTabelaPaiId)).getNivel() + 1;
  }

  public String getNomeVariavelID()
  {
    return new StringBuilder().append("@").append(getNomeSingular()).append("ID").toString();
  }

  public String getNomeCampoMarcador()
  {
    return new StringBuilder().append(getNomeSingular()).append("$").toString();
  }

  public String getCondicao() {
    String nomeTabel = getNomeSingular();
    // E.g. singular "Pedido" gives "Pedido_ID=@PedidoID".
    return new StringBuilder().append(nomeTabel).append("_ID=@").append(nomeTabel).append("ID").toString();
  }

  public String getSCondicao() {
    // Needs both a link field and a parent; otherwise, for link field X and parent singular
    // Pedido, it yields "X=@Pedido_ID", with an underscore that getNomeVariavelID does not use.
    if ((getSysCampoLigacaoId() == 0) || (getSysTabelaPaiId() == 0))
      return null;
    return new StringBuilder().append(getSysCampoLigacao().getNome()).append("=@").append(getSysTabelaPai().getNomeSingular()).append("_ID").toString();
  }

  /**
   * Builds the join chain from the top ancestor down, each level adding a line that joins the
   * parent's primary key to this table's link field. With isCarregado the Clc names are used and a
   * root process table stands alone; without it the root joins Processos to its extension table.
   */
  public String getFromComposto(boolean isCarregado)
  {
    String clausulaFrom = "";
    SysTabelaCompilador sSysTabela = getSysTabelaPai();
    SysCampoCompilador sSysCampo = getSysCampoLigacao();
    if (sSysTabela == null) {
      if (isRaizProcesso()) {
        if (!isCarregado)
          clausulaFrom = new StringBuilder().append("Processos WITH(NOLOCK) INNER JOIN Processos").append(getExtensao()).append(" WITH(NOLOCK) ON Processo_ID=ProcessoID").toString();
        else
          clausulaFrom = new StringBuilder().append(getNomeCompostoClc()).append(" WITH(NOLOCK)").toString();
      }
      else if (!isCarregado)
        clausulaFrom = new StringBuilder().append(getNomeComposto()).append(" WITH(NOLOCK)").toString();
      else clausulaFrom = new StringBuilder().append(getNomeCompostoClc()).append(" WITH(NOLOCK)").toString();
    }
    else
    {
      clausulaFrom = new StringBuilder().append(sSysTabela.getFromComposto(isCarregado)).append(" \n").toString();
      // A table with a parent must also have a link field, since sSysCampo is dereferenced here.
      if (!isCarregado)
        clausulaFrom = new StringBuilder().append(clausulaFrom).append("  INNER JOIN ").append(getNomeComposto()).append(" WITH(NOLOCK) ON ").append(sSysTabela.getNomePriKey()).append("=").append(sSysCampo.getNome()).toString();
      else
        clausulaFrom = new StringBuilder().append(clausulaFrom).append("  INNER JOIN ").append(getNomeCompostoClc()).append(" WITH(NOLOCK) ON ").append(sSysTabela.getNomePriKey()).append("=").append(sSysCampo.getNome()).toString();
    }
    return clausulaFrom;
  }

  /**
   * Null when there is no parent id or the id is not registered in compCodigo.
   */
  public SysTabelaCompilador getSysTabelaPai() {
    if (this.sysTabelaPaiId == 0) {
      return null;
    }
    return this.compCodigo.sysTabelaByCode.get(Integer.valueOf(this.sysTabelaPaiId));
  }

  public SysCampoCompilador getSysCampoLigacao() {
    if (this.sysCampoLigacaoId == 0) {
      return null;
    }
    return (SysCampoCompilador)this.sysCampoFormatadoById.get(Integer.valueOf(this.sysCampoLigacaoId));
  }

  public SysCampoCompilador getSysCampoChavePrimaria() {
    if (this.chavePrimariaId == 0) {
      return null;
    }
    return (SysCampoCompilador)this.sysCampoFormatadoById.get(Integer.valueOf(this.chavePrimariaId));
  }

  public String getParametrosClc()
  {
    SysTabelaCompilador sysTabelaPai = getSysTabelaPai();
    if (sysTabelaPai.isRaizProcesso())
      return new StringBuilder().append(getNomeVariavelID()).append("=").append(getNomeVariavelID()).toString();
    return new StringBuilder().append(sysTabelaPai.getParametrosClc()).append(", ").append(getNomeVariavelID()).append("=").append(getNomeVariavelID()).toString();
  }

  /**
   * Like getFromComposto with isCarregado, but joins on the name of the parent's primary-key
   * field, without line breaks; the parent needs a primary key and this table a link field.
   */
  public String getFromClc()
  {
    if (isRaizProcesso())
      return new StringBuilder().append(getNomeCompostoClc()).append(" WITH(NOLOCK)").toString();
    SysTabelaCompilador sysTabelaPai = getSysTabelaPai();
    SysCampoCompilador sysCampoPai = sysTabelaPai.getSysCampoChavePrimaria();
    SysCampoCompilador sysCampoVinculado = getSysCampoLigacao();
    return new StringBuilder().append(sysTabelaPai.getFromClc()).append(" INNER JOIN ").append(getNomeCompostoClc()).append(" WITH(NOLOCK) ON ").append(sysCampoPai.getNome()).append("=").append(sysCampoVinculado.getNome()).toString();
  }

  public String getFiltroTabela()
  {
    SysTabelaCompilador sysTabelaPai = getSysTabelaPai();
    SysCampoCompilador sysCampoVinculado = getSysCampoLigacao();

    if (isRaizProcesso())
      return new StringBuilder().append(getNomeComposto()).append(".ProcessoID=@ProcessoID").toString();
    if (sysTabelaPai.isRaizProcesso()) {
      return new StringBuilder().append(getNomeComposto()).append(".").append(sysCampoVinculado.getNome()).append("=").append(sysTabelaPai.getNomeVariavelID()).toString();
    }
    return new StringBuilder().append(getNomeComposto()).append(".").append(sysCampoVinculado.getNome()).append(" IN(").append("SELECT ").append(sysTabelaPai.getNomeComposto()).append(".").append(sysTabelaPai.getNomePriKey()).append(" FROM ").append(sysTabelaPai.getNomeComposto()).append(" WITH(NOLOCK)").append(" WHERE ").append(sysTabelaPai.getNomeComposto()).append(".").append(sysTabelaPai.getNomePriKey()).append("=").append("ISNULL(").append(sysTabelaPai.getNomeVariavelID()).append(",").append(sysTabelaPai.getNomePriKey()).append(") AND ").append(sysTabelaPai.getFiltroTabela()).append(")").toString();
  }

  /**
   * Same nesting as getFiltroTabela without the ISNULL id restriction, so deeper levels are
   * limited only by ancestor filters.
   */
  public String getFiltroTabelaAll()
  {
    SysTabelaCompilador sysTabelaPai = getSysTabelaPai();
    SysCampoCompilador sysCampoVinculado = getSysCampoLigacao();

    if (isRaizProcesso())
      return new StringBuilder().append(getNomeComposto()).append(".ProcessoID=@ProcessoID").toString();
    if (sysTabelaPai.isRaizProcesso()) {
      return new StringBuilder().append(getNomeComposto()).append(".").append(sysCampoVinculado.getNome()).append("=").append(sysTabelaPai.getNomeVariavelID()).toString();
    }
    return new StringBuilder().append(getNomeComposto()).append(".").append(sysCampoVinculado.getNome()).append(" IN(").append("SELECT ").append(sysTabelaPai.getNomeComposto()).append(".").append(sysTabelaPai.getNomePriKey()).append(" FROM ").append(sysTabelaPai.getNomeComposto()).append(" WITH(NOLOCK)").append(" WHERE ").append(sysTabelaPai.getFiltroTabelaAll()).append(")").toString();
  }

  /**
   * Clc twin of getFiltroTabela, using Clc names and the root column Processo_ID.
   */
  public String getFiltroClc()
  {
    SysTabelaCompilador sysTabelaPai = getSysTabelaPai();
    SysCampoCompilador sysCampoVinculado = getSysCampoLigacao();

    if (isRaizProcesso())
      return new StringBuilder().append(getNomeCompostoClc()).append(".Processo_ID=@ProcessoID").toString();
    if (sysTabelaPai.isRaizProcesso()) {
      return new StringBuilder().append(getNomeCompostoClc()).append(".").append(sysCampoVinculado.getNome()).append("=").append(sysTabelaPai.getNomeVariavelID()).toString();
    }
    return new StringBuilder().append(getNomeCompostoClc()).append(".").append(sysCampoVinculado.getNome()).append(" IN(").append("SELECT ").append(sysTabelaPai.getNomeCompostoClc()).append(".").append(sysTabelaPai.getNomePriKey()).append(" FROM ").append(sysTabelaPai.getNomeCompostoClc()).append(" WITH(NOLOCK)").append(" WHERE ").append(sysTabelaPai.getNomeCompostoClc()).append(".").append(sysTabelaPai.getNomePriKey()).append("=").append("ISNULL(").append(sysTabelaPai.getNomeVariavelID()).append(",").append(sysTabelaPai.getNomePriKey()).append(") AND ").append(sysTabelaPai.getFiltroClc()).append(")").toString();
  }

  /**
   * Clc twin of getFiltroTabelaAll, with the same differences.
   */
  public String getFiltroClcAll()
  {
    SysTabelaCompilador sysTabelaPai = getSysTabelaPai();
    SysCampoCompilador sysCampoVinculado = getSysCampoLigacao();

    if (isRaizProcesso())
      return new StringBuilder().append(getNomeCompostoClc()).append(".Processo_ID=@ProcessoID").toString();
    if (sysTabelaPai.isRaizProcesso()) {
      return new StringBuilder().append(getNomeCompostoClc()).append(".").append(sysCampoVinculado.getNome()).append("=").append(sysTabelaPai.getNomeVariavelID()).toString();
    }
    return new StringBuilder().append(getNomeCompostoClc()).append(".").append(sysCampoVinculado.getNome()).append(" IN(").append("SELECT ").append(sysTabelaPai.getNomeCompostoClc()).append(".").append(sysTabelaPai.getNomePriKey()).append(" FROM ").append(sysTabelaPai.getNomeCompostoClc()).append(" WITH(NOLOCK)").append(" WHERE ").append(sysTabelaPai.getFiltroClcAll()).append(")").toString();
  }
}
