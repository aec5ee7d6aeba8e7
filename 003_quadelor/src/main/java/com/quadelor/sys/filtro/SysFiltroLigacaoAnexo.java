/*
 * Variant of the link filter that keeps the inherited condition, child handling and serialization.
 * It changes only the type that clone produces, the alias and toString.
 */
package com.quadelor.sys.filtro;

import com.quadelor.sys.campo.SysCampoFormatado;

public class SysFiltroLigacaoAnexo extends SysFiltroLigacao {

  private static final long serialVersionUID = 1L;

  public SysFiltroLigacaoAnexo() {
  }

  public SysFiltroLigacaoAnexo(SysCampoFormatado sysCampoReferenciado) {
    this();
    setSysCampoReferenciado(sysCampoReferenciado);
  }

  @Override
  public SysFiltroLigacaoAnexo clone() {
    // The child is cloned directly, and the default child seeded by setSysCampoReferenciado on the
    // new instance is then replaced by that clone.
    SysFiltro sysFiltroAuxiliarClonado = getSysFiltroAuxiliar().clone();
    SysFiltroLigacaoAnexo sysFiltroReferenciadoClonado = new SysFiltroLigacaoAnexo();
    sysFiltroReferenciadoClonado.setSysCampoReferenciado(getSysCampoReferenciado());
    sysFiltroReferenciadoClonado.setSysFiltroAuxiliar(sysFiltroAuxiliarClonado);
    return sysFiltroReferenciadoClonado;
  }

  @Override
  public String getAlias() {
    return "Registros de " + getSysTabelaPrimaria().getAlias() + " em:";
  }

  @Override
  public String toString() {
    return "SysFiltroLigacaoAnexo[" + sysCampoReferenciado + ", " + getSysFiltroFilho() + "]";
  }

}
