/*
 * Filters records of a primary table by whether they are referenced from another table whose rows
 * match an auxiliary child filter. It produces "<primary key> IN(SELECT <referencing field> FROM
 * <its table> WHERE <child condition>)". When no child exists, setting the referencing field seeds
 * the child with a SysFiltroTabela on that field's own table. The primary table is the field's
 * referenced table, or else the parent's base table. Clone and readExternal both call
 * setSysCampoReferenciado first and then replace the seeded child.
 */
package com.quadelor.sys.filtro;

import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SysFiltroLigacao extends SysFiltro {

  private static final long serialVersionUID = 1L;

  protected SysCampoFormatado sysCampoReferenciado;

  protected transient boolean isQuestionSysCampoReferenciado;

  public SysFiltroLigacao() {
  }

  public SysFiltroLigacao(SysCampoFormatado sysCampoReferenciado) {
    this();
    setSysCampoReferenciado(sysCampoReferenciado);
  }

  public void setSysCampoReferenciado(SysCampoFormatado sysCampoReferenciado) {

    // Returns early for the same instance, so setting the field again does not touch the child.
    if (this.sysCampoReferenciado == sysCampoReferenciado)
      return;

    this.sysCampoReferenciado = sysCampoReferenciado;

    SysFiltro sysFiltroAuxiliar = getSysFiltroFilho();

    // An existing child is kept when the field changes; only a missing one is created, on the
    // table that holds the field.
    if (sysFiltroAuxiliar == null && sysCampoReferenciado != null) {
      SysTabelaFormatada sysTabelaReferenciada = (SysTabelaFormatada) sysCampoReferenciado.getSysTabela();
      sysFiltroAuxiliar = new SysFiltroTabela(sysTabelaReferenciada);
      setSysFiltroAuxiliar(sysFiltroAuxiliar);
    }
  }

  public SysCampoFormatado getSysCampoReferenciado() {
    return sysCampoReferenciado;
  }

  public SysTabelaFormatada getSysTabelaReferenciada() {
    if (sysCampoReferenciado == null)
      return null;
    else
      return sysCampoReferenciado.getSysTabelaReferencia();
  }

  public SysTabelaFormatada getSysTabelaPrimaria() {
    // A set field with no referenced table prints an error to standard error and returns null;
    // with no field, the parent's base table is used.
    if (sysCampoReferenciado != null) {
      SysTabelaFormatada sysTabelaPrimaria = sysCampoReferenciado.getSysTabelaReferencia();
      if (sysTabelaPrimaria == null) {
        System.err.println("**** ERRO **** Verifique a formatação do campo " + sysCampoReferenciado + ", provavelmente está faltando o preenchimento da \"Referência [ID]\"");
      }
      return sysTabelaPrimaria;
    } else if (getSysFiltroPai() != null)
      return getSysFiltroPai().getSysTabelaBase();
    else
      return null;
  }

  public void setSysFiltroAuxiliar(SysFiltro sysFiltro) {
    defineSysFiltroFilho(sysFiltro);
  }

  public SysFiltro getSysFiltroAuxiliar() {
    return getSysFiltroFilho();
  }

  @Override
  protected void setSysFiltroPai(SysFiltro sysFiltroPai) {
    this.sysFiltroPai = sysFiltroPai;
  }

  @Override
  public SysFiltroLigacao clone() {
    // The child is cloned first; setSysCampoReferenciado on the new instance seeds a fresh default
    // child, and then the clone, possibly null, is passed to setSysFiltroAuxiliar.
    SysFiltro sysFiltroAuxiliarClonado = null;
    if (getSysFiltroAuxiliar() != null)
      sysFiltroAuxiliarClonado = getSysFiltroAuxiliar().clone();
    SysFiltroLigacao sysFiltroReferenciadoClonado = new SysFiltroLigacao();
    sysFiltroReferenciadoClonado.setSysCampoReferenciado(getSysCampoReferenciado());
    sysFiltroReferenciadoClonado.setSysFiltroAuxiliar(sysFiltroAuxiliarClonado);
    return sysFiltroReferenciadoClonado;
  }

  @Override
  public String getAlias() {
    SysTabelaFormatada sysTabelaPrimaria = getSysTabelaPrimaria();
    if (sysTabelaPrimaria == null)
      return "Registros em:";
    return "Registros de " + sysTabelaPrimaria.getAlias() + " em:";
  }

  @Override
  public String getCondicao() {
    // Gives null when the primary table, its key field or the referencing field is missing, or
    // when the child gives an empty condition.
    SysTabelaFormatada sysTabelaPrimaria = getSysTabelaPrimaria();
    if (sysTabelaPrimaria == null)
      return null;
    SysCampoFormatado sysCampoPrimario = sysTabelaPrimaria.getSysCampoPriKey();
    if (sysCampoPrimario == null)
      return null;

    SysCampoFormatado sysCampoReferenciado = getSysCampoReferenciado();
    if (sysCampoReferenciado == null)
      return null;

    String condicaoSubconsulta = getSysFiltroAuxiliar().getCondicao();
    if (condicaoSubconsulta == null || condicaoSubconsulta.isEmpty())
      return null;

    // E.g. primary key id, referencing field cliente_id on a table whose FROM is pedidos, and
    // child condition valor > 100 give id IN(SELECT cliente_id FROM pedidos WHERE valor > 100).
    String condicao = sysCampoPrimario.getNome() + " IN(";
    condicao += "SELECT " + sysCampoReferenciado.getNome();
    condicao += " FROM " + sysCampoReferenciado.getSysTabela().getFrom();
    condicao += " WHERE " + condicaoSubconsulta;
    condicao += ")";

    return condicao;
  }

  @Override
  public int getIndexOfChild(SysFiltro sysFiltroChild) {
    if (sysFiltroChild == getSysFiltroAuxiliar())
      return 0;
    return -1;
  }

  @Override
  public int getSysFiltroCount() {
    if (getSysFiltroAuxiliar() == null)
      return 0;
    else
      return 1;
  }

  @Override
  public SysFiltro getSysFiltroItem(int i) {
    if (i != 0)
      return null;
    return getSysFiltroAuxiliar();
  }

  @Override
  public boolean isLeaf() {
    return false;
  }

  @Override
  public String toString() {
    return "SysFiltroLigacao[" + sysCampoReferenciado + ", " + getSysFiltroFilho() + "]";
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    // Writes the field, then a presence flag, then the child; readExternal reads back in the same
    // order.
    SysCampoFormatado.writeCampo(out, getSysCampoReferenciado());
    if (getSysFiltroAuxiliar() == null)
      out.writeBoolean(false);
    else {
      out.writeBoolean(true);
      out.writeObject(getSysFiltroAuxiliar());
    }
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    SysCampoFormatado sysCampoReferenciado = SysCampoFormatado.readCampo(in);
    setSysCampoReferenciado(sysCampoReferenciado);
    // A false flag keeps the child seeded by setSysCampoReferenciado.
    if (in.readBoolean()) {
      setSysFiltroAuxiliar((SysFiltro) in.readObject());
    }
  }

}
