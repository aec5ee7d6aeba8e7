/*
 * Names a group that SysTabsMap entries point to by tabsMapsGrupoId, resolving its origin and
 * destination tables through CompCodigo.sysTabelaByCode.
 */
package com.quadelor.comp;

public class SysTabsMapGrupo
implements Comparable<SysTabsMapGrupo>
{
  private final CompCodigo compCodigo;
  Integer tabsMapsGrupoId;
  String nome;
  Integer sysTabelaOrigemId;
  public Integer sysTabelaDestinoId;
  public String fromAdicional;

  SysTabsMapGrupo(CompCodigo compCodigo)
  {
    this.compCodigo = compCodigo;
  }

  public SysTabelaCompilador getSysTabelaOrigem() {
    return this.compCodigo.sysTabelaByCode.get(this.sysTabelaOrigemId);
  }

  public SysTabelaCompilador getSysTabelaDestino() {
    return this.compCodigo.sysTabelaByCode.get(this.sysTabelaDestinoId);
  }

  public String toString()
  {
    return new StringBuilder().append("SysTabsMapsGrupos[").append(getSysTabelaOrigem()).append(" -> ").append(getSysTabelaDestino()).append("]").toString();
  }

  /**
   * Descending on origin id, then destination id, then group id; e.g. origins 3 and 8 put 8 first.
   * All three ids must be non-null, as they are unboxed.
   */
  public int compareTo(SysTabsMapGrupo sysTabsMapGrupo) {
    int comp = 0;

    comp = sysTabsMapGrupo.sysTabelaOrigemId.intValue() - this.sysTabelaOrigemId.intValue();
    if (comp != 0) {
      return comp;
    }
    comp = sysTabsMapGrupo.sysTabelaDestinoId.intValue() - this.sysTabelaDestinoId.intValue();
    if (comp != 0) {
      return comp;
    }

    comp = sysTabsMapGrupo.tabsMapsGrupoId.intValue() - this.tabsMapsGrupoId.intValue();
    return comp;
  }
}
