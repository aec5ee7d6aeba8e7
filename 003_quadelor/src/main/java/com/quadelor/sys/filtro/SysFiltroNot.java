/*
 * Negates one child filter by wrapping its SQL condition in NOT (...). The child lives in the
 * inherited child slot. Clone copies it deeply, and serialization writes a presence flag followed
 * by the child.
 */
package com.quadelor.sys.filtro;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SysFiltroNot extends SysFiltro {

  private static final long serialVersionUID = 1L;

  public SysFiltroNot() {
  }

  public SysFiltroNot(SysFiltro sysFiltroInvertido) {
    setSysFiltroInvertido(sysFiltroInvertido);
  }

  public void setSysFiltroInvertido(SysFiltro sysFiltroInvertido) {
    defineSysFiltroFilho(sysFiltroInvertido);
  }

  public SysFiltro getSysFiltroInvertido() {
    return getSysFiltroFilho();
  }

  @Override
  public SysFiltroNot clone() {
    return getSysFiltroInvertido() == null ? new SysFiltroNot() : new SysFiltroNot(getSysFiltroInvertido().clone());
  }

  @Override
  public String getAlias() {
    return "Inversão de filtro";
  }

  @Override
  public String getCondicao() {
    SysFiltro sysFiltro = getSysFiltroInvertido();
    // A missing child or an empty child condition gives null, so no bare "NOT ()" is produced;
    // e.g. "a = 1" becomes "NOT (a = 1)".
    if (sysFiltro == null)
      return null;
    String condicao = sysFiltro.getCondicao();
    if (condicao == null || condicao.isEmpty())
      return null;
    return "NOT (" + condicao + ")";
  }

  @Override
  public int getIndexOfChild(SysFiltro sysFiltroChild) {
    // Returns 0 for any argument, and the count below is fixed at 1, so getSysFiltroItem(0)
    // returns null when no child is set.
    return 0;
  }

  @Override
  public int getSysFiltroCount() {
    return 1;
  }

  @Override
  public SysFiltro getSysFiltroItem(int i) {
    if (i != 0)
      return null;
    return getSysFiltroInvertido();
  }

  @Override
  public boolean isLeaf() {
    return false;
  }

  @Override
  public String toString() {
    return "SysFiltroNot[" + getSysFiltroInvertido() + "]";
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    if (getSysFiltroInvertido() == null)
      out.writeBoolean(false);
    else {
      out.writeBoolean(true);
      out.writeObject(getSysFiltroInvertido());
    }
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    // A false flag leaves the child unset.
    if (in.readBoolean()) {
      setSysFiltroInvertido((SysFiltro) in.readObject());
    }
  }

}
