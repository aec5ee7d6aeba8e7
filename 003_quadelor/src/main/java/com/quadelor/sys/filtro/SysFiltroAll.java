package com.quadelor.sys.filtro;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

/**
 * Leaf filter that asks for every record of the table (filtrar todos): its condition is always
 * true, so it is not taken for an empty filter.
 */
public class SysFiltroAll extends SysFiltro {

  private static final long serialVersionUID = 1L;

  @Override
  public SysFiltro clone() {
    SysFiltroAll sysFiltroAll = new SysFiltroAll();
    sysFiltroAll.setSysTabelaBase(getSysTabelaBase());
    return sysFiltroAll;
  }

  @Override
  public String getAlias() {
    return "<TODOS>";
  }

  @Override
  public String getCondicao() {
    return "1=1";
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
    return "SysFiltroAll";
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
