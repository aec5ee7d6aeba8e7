/*
 * Leaf filter with no state that contributes no condition: getCondicao returns null, it shows as
 * "<VAZIO>", and it has no children or options. It writes nothing when serialized.
 */
package com.quadelor.sys.filtro;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

public class SysFiltroNil extends SysFiltro {

  private static final long serialVersionUID = 1L;

  @Override
  public SysFiltro clone() {
    return new SysFiltroNil();
  }

  @Override
  public String getAlias() {
    return "<VAZIO>";
  }

  @Override
  public String getCondicao() {
    return null;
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
    return "SysFiltroNil";
  }

  @Override
  public ArrayList<Class<? extends SysFiltro>> getSysFiltroOptions() {
    return new ArrayList<Class<? extends SysFiltro>>();
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
  }

}
