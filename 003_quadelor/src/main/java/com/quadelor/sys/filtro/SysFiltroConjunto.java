/*
 * Leaf filter that names a stored set of records by numeric id and display name. Its condition is
 * the id as text, it has no children, and it offers no options or conversions. Serialization
 * writes and reads just the id and the name.
 */
package com.quadelor.sys.filtro;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

public class SysFiltroConjunto extends SysFiltro {

  private static final long serialVersionUID = 1L;

  protected int conjuntoId;
  protected String conjuntoNome;

  public SysFiltroConjunto() {
  }

  public SysFiltroConjunto(int conjuntoId, String conjuntoNome) {
    setConjunto(conjuntoId, conjuntoNome);
  }

  private void setConjunto(int conjuntoId, String conjuntoNome) {
    this.conjuntoId = conjuntoId;
    this.conjuntoNome = conjuntoNome;
  }

  public int getConjuntoId() {
    return conjuntoId;
  }

  public String getConjuntoNome() {
    return conjuntoNome;
  }

  @Override
  public SysFiltro clone() {
    // Copies only the two values, since there is no child to clone.
    return new SysFiltroConjunto(conjuntoId, conjuntoNome);
  }

  @Override
  public SysFiltro convertTo(Class<? extends SysFiltro> sysFiltroClasse) {
    return null;
  }

  @Override
  public String getAlias() {
    return conjuntoNome;
  }

  @Override
  public String getCondicao() {
    // An id of 0 means no set and yields null; otherwise, e.g., 42 becomes "42".
    if (conjuntoId == 0)
      return null;
    return "" + conjuntoId;
  }

  @Override
  public int getIndexOfChild(SysFiltro sysFiltroChild) {
    return -1;
  }

  @Override
  public int getSysFiltroCount() {
    return 0;
  }

  @Override
  public SysFiltro getSysFiltroItem(int i) {
    return null;
  }

  @Override
  public ArrayList<Class<? extends SysFiltro>> getSysFiltroOptions() {
    return null;
  }

  @Override
  public boolean isLeaf() {
    return true;
  }

  @Override
  public String toString() {
    return "SysFiltroConjunto[" + conjuntoId + ", " + conjuntoNome + "]";
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    // writeUTF is given the name directly, so it must be non-null; readExternal reads the int and
    // then the string in the same order.
    out.writeInt(conjuntoId);
    out.writeUTF(conjuntoNome);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    int conjuntoId = in.readInt();
    String conjuntoNome = in.readUTF();
    setConjunto(conjuntoId, conjuntoNome);
  }

}
