/*
 * A placeholder field filter that contributes nothing: its label, summary and SQL condition are
 * all null, it has no children, and it writes and reads no data when externalized.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.jbusiness.gui.IPanelEditorSysFiltro;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SysFiltroCampoNil extends SysFiltroCampo {

    private static final long serialVersionUID = 1L;

    public SysFiltroCampoNil() {
        // The cast selects the SysCampoFormatado constructor, so the field starts out null.
        this((SysCampoFormatado) null);
    }

    public SysFiltroCampoNil(SysCampoFormatado sysCampo) {
        super(sysCampo);
    }

    @Override
    public SysFiltroCampoNil clone() {
        // Shares the same field reference, since there is no other state to copy.
        return new SysFiltroCampoNil(sysCampo);
    }

    @Override
    public String getAlias() {
        return null;
    }

    @Override
    public String getResultado() {
        return null;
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
    public IPanelEditorSysFiltro getZoomComponent() {
        return null;
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public String toString() {
        return "SysFiltroCampoNil[" + sysCampo + "]";
    }

    /**
     * Nothing is written, so the field is not carried through serialization. A read-back instance
     * keeps whatever its constructor set.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    }
}
