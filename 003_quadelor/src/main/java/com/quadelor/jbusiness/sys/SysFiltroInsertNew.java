/*
 * A leaf filter whose condition is always false, so a query using it matches no rows. It offers an
 * empty list of option classes, has no children, and carries no data when serialized.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.jbusiness.gui.IPanelEditorSysFiltro;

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
        return "0=1"; // condição sempre falsa: nenhum registro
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
    public IPanelEditorSysFiltro getZoomComponent() {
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
        // Returns a new, empty, non-null list on each call, so no other filter types are offered
        // and callers can iterate without a null check.
        ArrayList<Class<? extends SysFiltro>> sysFiltroClasses = new ArrayList<Class<? extends SysFiltro>>();
        return sysFiltroClasses;
    }

    /**
     * There is no state to write, so any fresh instance is equivalent to any other.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    }
}
