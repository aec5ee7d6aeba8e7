/*
 * Represents a range filter on one formatted field, where the lower and the upper bound are each
 * optional. getAlias, getResultado and getCondicao each branch on which bounds are set. They
 * produce a readable label, a short summary and an SQL fragment, and each returns null when
 * neither bound is set. The filter is a leaf with no children. It serializes the field and then,
 * for each bound, a presence flag and the value, so readExternal must read them in that same
 * order.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.jbusiness.gui.IPanelEditorSysFiltro;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SysFiltroCampoEscalarBetween extends SysFiltroCampoEscalar {

    private static final long serialVersionUID = 1L;
    /**
     * Lower bound, inclusive in the generated SQL; null means there is no lower limit.
     */
    protected SysValor sysValorMin;
    /**
     * Upper bound, inclusive in the generated SQL; null means there is no upper limit.
     */
    protected SysValor sysValorMax;

    /**
     * Leaves the field and both bounds unset until readExternal fills them.
     */
    public SysFiltroCampoEscalarBetween() {
        super();
    }

    public SysFiltroCampoEscalarBetween(SysCampoFormatado sysCampo) {
        // Creates an open range with both bounds null, so the label, summary and condition are
        // null until a bound is set.
        this(sysCampo, null, null);
    }

    public SysFiltroCampoEscalarBetween(SysCampoFormatado sysCampo, SysValor sysValorMin, SysValor sysValorMax) {
        super(sysCampo);
        this.sysValorMin = sysValorMin;
        this.sysValorMax = sysValorMax;
    }

    /**
     * @return the sysValorMin
     */
    public SysValor getSysValorMin() {
        return sysValorMin;
    }

    /**
     * @param sysValorMin the sysValorMin to set
     */
    public void setSysValorMin(SysValor sysValorMin) {
        this.sysValorMin = sysValorMin;
    }

    /**
     * @return the sysValorMax
     */
    public SysValor getSysValorMax() {
        return sysValorMax;
    }

    /**
     * @param sysValorMax the sysValorMax to set
     */
    public void setSysValorMax(SysValor sysValorMax) {
        this.sysValorMax = sysValorMax;
    }

    @Override
    public SysFiltroCampoEscalarBetween clone() {
        // The bounds are cloned but the field reference is shared, so changing a bound on the copy
        // leaves the original unchanged.
        SysFiltroCampoEscalarBetween sysFiltroCampoEscalarBetweenClone = new SysFiltroCampoEscalarBetween(sysCampo,
                sysValorMin == null ? null : sysValorMin.clone(), sysValorMax == null ? null : sysValorMax.clone());
        return sysFiltroCampoEscalarBetweenClone;
    }

    @Override
    public String getAlias() {
        // Example: a field aliased Preço with min 10 and max 20 gives "Preço entre 10 e 20". With
        // only min 10 it gives "Preço maior ou igual a 10".
        if (sysValorMin != null && sysValorMax != null) {
            return sysCampo.getAlias() + " entre " + sysValorMin.getResultado() + " e " + sysValorMax.getResultado();
        } else if (sysValorMin != null) {
            return sysCampo.getAlias() + " maior ou igual a " + sysValorMin.getResultado();
        } else if (sysValorMax != null) {
            return sysCampo.getAlias() + " menor ou igual a " + sysValorMax.getResultado();
        } else {
            return null;
        }
    }

    @Override
    public String getResultado() {
        if (sysValorMin != null && sysValorMax != null) {
            // An open end keeps the dash, so min 10 alone yields "10 - " and max 20 alone yields "
            // - 20".
            return sysValorMin.getResultado() + " - " + sysValorMax.getResultado();
        } else if (sysValorMin != null) {
            return sysValorMin.getResultado() + " - ";
        } else if (sysValorMax != null) {
            return " - " + sysValorMax.getResultado();
        } else {
            return null;
        }
    }

    @Override
    public String getCondicao() {
        // Both bounds give "nome BETWEEN a AND b" using each value's SQL string form. A single
        // bound falls back to >= or <=, which keeps the same inclusive meaning.
        if (sysValorMin != null && sysValorMax != null) {
            return sysCampo.getNome() + " BETWEEN " + sysValorMin.getValorStringSql() + " AND " + sysValorMax.getValorStringSql();
        } else if (sysValorMin != null) {
            return sysCampo.getNome() + ">=" + sysValorMin.getValorStringSql();
        } else if (sysValorMax != null) {
            return sysCampo.getNome() + "<=" + sysValorMax.getValorStringSql();
        } else {
            return null;
        }
    }

    @Override
    public int getIndexOfChild(SysFiltro sysFiltroChild) {
        // As a leaf, an index lookup always answers -1, and the count and item methods report no
        // children.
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
        return "SysCampoEscalarBetween[" + sysCampo + ", " + sysValorMin + ", " + sysValorMax + "]";
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Stream layout is the field, then for each bound a boolean flag, followed by the SysValor
        // object only when the flag is true.
        SysCampoFormatado.writeCampo(out, sysCampo);
        if (sysValorMin == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            out.writeObject(sysValorMin);
        }
        if (sysValorMax == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            out.writeObject(sysValorMax);
        }
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        sysCampo = SysCampoFormatado.readCampo(in);
        // Flags are read in the same min-then-max order they were written. A false flag leaves
        // that bound untouched, which is null after the no-arg constructor.
        if (in.readBoolean()) {
            sysValorMin = (SysValor) in.readObject();
        }
        if (in.readBoolean()) {
            sysValorMax = (SysValor) in.readObject();
        }
    }
}
