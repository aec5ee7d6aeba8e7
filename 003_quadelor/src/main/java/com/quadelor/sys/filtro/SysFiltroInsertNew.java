/*
 * Leaf filter with no state or children whose condition matches no row, so a query filtered by it
 * returns an empty result. Clone, serialization and the option list carry nothing.
 */
package com.quadelor.sys.filtro;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

public class SysFiltroInsertNew extends SysFiltro {

  private static final long serialVersionUID = 1L;

  @Override
  public SysFiltroInsertNew clone() {
    return new SysFiltroInsertNew();
  }

  @Override
  public String getAlias() {
    return "SysFiltroInserNew";
  }

  @Override
  public String getCondicao() {
    return "0=1"; // Condição de filtro impossível, mas válida.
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
  public boolean isLeaf() {
    return true;
  }

  @Override
  public String toString() {
    return "SysFiltroInsertNew";
  }

  @Override
  public ArrayList<Class<? extends SysFiltro>> getSysFiltroOptions() {
    // Returns an empty list, so no other filter kind is offered in its place.
    return new ArrayList<Class<? extends SysFiltro>>();
  }

  /**
   * There are no fields, so nothing is written; the serialized class alone identifies the filter
   * when it is read back.
   */
  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
  }

}
