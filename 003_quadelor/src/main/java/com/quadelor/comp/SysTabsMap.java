/*
 * Describes a mapping from an origin table to a destination table, storing only ids and resolving
 * tables, fields, its group and its item set through the shared CompCodigo maps. getNomeCampo uses
 * the items to turn an origin field id into the destination field's name, and compareTo orders
 * maps by linked field.
 */
package com.quadelor.comp;

import java.util.TreeSet;

public class SysTabsMap
implements Comparable<SysTabsMap>
{
  private final CompCodigo compCodigo;
  public int tabsMapId;
  String nome;
  public Integer tabsMapsGrupoId;
  public Integer sysTabelaOrigemId;
  public Integer sysTabelaDestinoId;
  public Integer sysCampoVinculadoId;
  Integer sysCampoStatusId;
  public String comandoUpdateExclusao;

  SysTabsMap(CompCodigo compCodigo)
  {
    this.compCodigo = compCodigo;
  }

  public SysTabelaCompilador getSysTabelaOrigem() {
    return this.compCodigo.sysTabelaByCode.get(this.sysTabelaOrigemId);
  }

  public SysTabelaCompilador getSysTabelaDestino() {
    return this.compCodigo.sysTabelaByCode.get(this.sysTabelaDestinoId);
  }

  /**
   * Null when no linked field id is set; the status and group lookups below follow the same rule.
   */
  public SysCampoCompilador getSysCampoVinculado() {
    if (this.sysCampoVinculadoId == null)
      return null;
    return this.compCodigo.sysCampoByCode.get(this.sysCampoVinculadoId);
  }

  public SysCampoCompilador getSysCampoStatus() {
    if (this.sysCampoStatusId == null)
      return null;
    return this.compCodigo.sysCampoByCode.get(this.sysCampoStatusId);
  }

  public SysTabsMapGrupo getSysTabsMapGrupo() {
    if (this.tabsMapsGrupoId == null) {
      return null;
    }
    return this.compCodigo.sysTabsMapGrupoByCode.get(this.tabsMapsGrupoId);
  }

  public TreeSet<SysTabsMapsItem> getSysTabsMapsItems()
  {
    return (TreeSet)this.compCodigo.sysTabsMapsItemsBySysTabsMap.get(this);
  }

  /**
   * Returns the destination field name of the first item whose origin field id matches, or null
   * when none does; the item set must exist and each item needs an origin id, since both are
   * dereferenced.
   */
  public String getNomeCampo(int sysCampoId) {
    for (SysTabsMapsItem sysTabsMapsItem : getSysTabsMapsItems()) {
      if (sysCampoId == sysTabsMapsItem.sysCampoOrigemId.intValue()) {
        SysCampoCompilador sysCampoDestino = sysTabsMapsItem.getSysCampoDestino();
        return sysCampoDestino.getNome();
      }
    }
    return null;
  }

  public String toString()
  {
    return new StringBuilder().append("SysTabsMaps[").append(getSysCampoVinculado()).append(" -> ").append(getSysTabelaDestino()).append("]").toString();
  }

  /**
   * Compares by linked field when both maps have one, and puts maps with a linked field before
   * maps without one. Otherwise, or on a tie, orders by tabsMapId descending.
   */
  public int compareTo(SysTabsMap sysTabsMap) {
    SysCampoCompilador sysCampoVinculado = getSysCampoVinculado();
    SysCampoCompilador sysTabsMapSysCampoVinculado = sysTabsMap.getSysCampoVinculado();
    int comp = 0;
    if ((sysCampoVinculado != null) && (sysTabsMapSysCampoVinculado != null))
      comp = sysCampoVinculado.compareTo(sysTabsMapSysCampoVinculado);
    else if (sysCampoVinculado != null)
      comp = -1;
    else if (sysTabsMapSysCampoVinculado != null)
      comp = 1;
    if (comp != 0) {
      return comp;
    }
    // Example: with this id 4 and the other 9, 9 - 4 = 5, so map 9 sorts first.
    return sysTabsMap.tabsMapId - this.tabsMapId;
  }
}
