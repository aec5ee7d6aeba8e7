/*
 * Represents one chosen set as a leaf filter, identified by a numeric id and a display name. The
 * name serves as its label, and the id alone, as text, serves as its condition; id 0 gives no
 * condition. A container such as SysFiltroTabelaConjuntos builds the real SQL from these ids. The
 * filter does not convert to another type, offers no option classes, and serializes the id
 * followed by the name.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.jbusiness.gui.IPanelEditorSysFiltro;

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

    /**
     * Shared by the constructor and readExternal so that both always assign the id and name
     * together.
     */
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
        return new SysFiltroConjunto(conjuntoId, conjuntoNome);
    }

    @Override
    public SysFiltro convertTo(Class<? extends SysFiltro> sysFiltroClasse) {
        return null; // não converte para outro tipo
    }

    @Override
    public String getAlias() {
        return conjuntoNome;
    }

    @Override
    public String getCondicao() {
        // Zero is treated as no set chosen, so no condition is added. For example, id 7 yields the
        // text "7".
        if (conjuntoId == 0) {
            return null;
        }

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
        // Returns null rather than an empty list, so no option classes are offered.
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
        return "SysFiltroConjunto[" + conjuntoId + ", " + conjuntoNome + "]";
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Order is the id then the name; readExternal reads them back in the same order.
        out.writeInt(this.conjuntoId);
        out.writeUTF(this.conjuntoNome);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        int conjuntoId = in.readInt();
        String conjuntoNome = in.readUTF();
        setConjunto(conjuntoId, conjuntoNome);
    }
}
