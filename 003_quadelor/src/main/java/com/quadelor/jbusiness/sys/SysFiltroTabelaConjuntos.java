/*
 * Filters a table's rows by membership in chosen sets. Each set is held as a SysFiltroConjunto
 * child both in the inherited sysFiltros list and in a map keyed by set id. The add and remove
 * methods keep the two in step and ignore duplicate ids. getCondicao turns the ids into an SQL
 * subquery whose form depends on whether all chosen sets (E) or any one of them (OU) must match.
 * Changing the matching mode fires an event toward the root filter. readExternal rebuilds the
 * children through addSysFiltroConjunto.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.jbusiness.gui.IPanelEditorSysFiltro;
import com.quadelor.jbusiness.gui.formFiltro.FiltroConjuntos;
import com.quadelor.jbusiness.uteis.Conversion;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;

public class SysFiltroTabelaConjuntos extends SysFiltro {

    private static final long serialVersionUID = 1L;
    /**
     * When false, a row matches if it belongs to any chosen set; when true, it must belong to all
     * of them.
     */
    protected boolean tipoFiltragemE = false;
    /**
     * Index over the children by set id. It must hold the same conjuntos as sysFiltros, which the
     * add and remove methods maintain.
     */
    protected final HashMap<Integer, SysFiltroConjunto> sysFiltroConjuntosByConjuntoId = new HashMap<Integer, SysFiltroConjunto>();

    public SysFiltroTabelaConjuntos() {
    }

    public SysFiltroTabelaConjuntos(SysTabelaFormatada sysTabela) {
        SysFiltroEvent sysFiltroEvent = SysFiltroEvent.createEventSysFiltroChanged(this);
        fireSysFiltroChanged(getSysFiltroRaiz(), sysFiltroEvent);

        setSysTabela(sysTabela);

        setTipoFiltragemE(false);
    }

    public SysFiltroTabelaConjuntos(SysTabelaFormatada sysTabela, boolean tipoFiltragemE) {
        SysFiltroEvent sysFiltroEvent = SysFiltroEvent.createEventSysFiltroChanged(this);
        fireSysFiltroChanged(getSysFiltroRaiz(), sysFiltroEvent);

        setSysTabela(sysTabela);
        setTipoFiltragemE(tipoFiltragemE);
    }

    public void setSysTabela(SysTabelaFormatada sysTabela) {
        setSysTabelaBase(sysTabela);
    }

    /**
     * @param tipoFiltragemE false para OU e true para E
     */
    public void setTipoFiltragemE(boolean tipoFiltragemE) {
        this.tipoFiltragemE = tipoFiltragemE;
        // Every mode change, including those made by the constructors and readExternal, sends an
        // updated event to the root.
        SysFiltroEvent sysFiltroEvent = SysFiltroEvent.createEventSysFiltroUpdated(this);
        fireSysFiltroChanged(getSysFiltroRaiz(), sysFiltroEvent);
    }

    public boolean isTipoFiltragemE() {
        return tipoFiltragemE;
    }

    public void addSysFiltroConjunto(int conjuntoId, String conjuntoNome) {
        // Looks up the id first, so an existing id keeps its original name and no second object is
        // created.
        SysFiltroConjunto sysFiltroConjunto = sysFiltroConjuntosByConjuntoId.get(conjuntoId);
        if (sysFiltroConjunto != null) {
            return; // não adiciona conjunto duplicado
        }
        sysFiltroConjunto = new SysFiltroConjunto(conjuntoId, conjuntoNome);
        addSysFiltroConjunto(sysFiltroConjunto);
    }

    public void addSysFiltroConjunto(SysFiltroConjunto sysFiltroConjunto) {
        int conjuntoId = sysFiltroConjunto.getConjuntoId();
        // Duplicate ids are ignored without notice, which also keeps the map and the list from
        // drifting apart.
        if (sysFiltroConjuntosByConjuntoId.containsKey(conjuntoId)) {
            return; // não adiciona duplicado
        }

        sysFiltroConjuntosByConjuntoId.put(sysFiltroConjunto.getConjuntoId(), sysFiltroConjunto);
        // The child also goes into the inherited list, which the count, item and index methods
        // read.
        super.addSysFiltro(sysFiltroConjunto);
    }

    public void removeConjuntoId(int conjuntoId) {
        // The id is expected to be present, since the looked-up object is passed straight on and
        // its id is read there.
        SysFiltroConjunto sysFiltroConjunto = sysFiltroConjuntosByConjuntoId.get(conjuntoId);
        removeSysFiltroConjunto(sysFiltroConjunto);
    }

    public void removeSysFiltroConjunto(SysFiltroConjunto sysFiltroConjunto) {
        int conjuntoId = sysFiltroConjunto.getConjuntoId();
        // Removes the child from both the inherited list and the map so that they stay consistent.
        super.removeSysFiltro(sysFiltroConjunto);
        sysFiltroConjuntosByConjuntoId.remove(conjuntoId);
    }

    public HashMap<Integer, SysFiltroConjunto> getSysFiltroConjuntosByConjuntoId() {
        return sysFiltroConjuntosByConjuntoId;
    }

    @Override
    public SysFiltro clone() {
        // The copy gets the same table and mode, and its children are the same SysFiltroConjunto
        // objects, not clones.
        SysFiltroTabelaConjuntos sysFiltroTabelaConjuntosClone = new SysFiltroTabelaConjuntos(getSysTabelaBase(), isTipoFiltragemE());

        // copia conjuntos
        for (SysFiltroConjunto sysFiltroConjunto : sysFiltroConjuntosByConjuntoId.values()) {
            // Iterates in HashMap order, so the copy's children may be listed in a different order
            // than the original's.
            sysFiltroTabelaConjuntosClone.addSysFiltroConjunto(sysFiltroConjunto);
        }
        return sysFiltroTabelaConjuntosClone;
    }

    @Override
    public SysFiltro getSysFiltroItem(int i) {
        return sysFiltros.get(i);
    }

    @Override
    public int getSysFiltroCount() {
        return sysFiltros.size();
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public int getIndexOfChild(SysFiltro sysFiltroChild) {
        return sysFiltros.indexOf(sysFiltroChild);
    }

    @Override
    public String getCondicao() {
        // No chosen sets means no restriction on the table.
        if (sysFiltroConjuntosByConjuntoId == null || sysFiltroConjuntosByConjuntoId.isEmpty()) {
            return null; // não filtra
        }

        // dados para gerar SQL
        SysTabelaFormatada sysTabela = this.getSysTabelaBase();
        if (sysTabela == null) {
            return null;
        }
        // Link table and column names are built from the singular name: for a singular name X they
        // are ChXs, XID and X_ID.
        String nomeConjunto = sysTabela.getNomeSingular();
        // The ids come from the map's key set, whose order is unspecified; order does not affect
        // the IN test.
        String conjuntoIdsStr = Conversion.toLista(sysFiltroConjuntosByConjuntoId.keySet().toArray(new Integer[0]));
        int numConjuntos = sysFiltroConjuntosByConjuntoId.size();

        // gera SQL
        String condicao = "";
        if (tipoFiltragemE) {
            // E mode counts, for each row, the link rows that point to any chosen id and requires
            // that count to equal the number of chosen sets. For example, sets 3 and 5 give
            // numConjuntos 2, so a row must link to both, assuming at most one link row per
            // row-and-set pair.
            condicao = "(SELECT COUNT(*) FROM Ch" + nomeConjunto + "s WHERE " + nomeConjunto + "ID=" + nomeConjunto + "_ID AND ChaveID IN(" + conjuntoIdsStr + "))=" + numConjuntos;
        } else {
            // OU mode keeps a row whose id appears among the links to any chosen set.
            condicao = nomeConjunto + "_ID IN (SELECT " + nomeConjunto + "ID FROM Ch" + nomeConjunto + "s WHERE ChaveID IN(" + conjuntoIdsStr + "))";
        }
        return condicao;
    }

    @Override
    public String getAlias() {
        // Placeholder label used while no table is set.
        String alias = "<TABELA INDEFINIDA>";
        if (getSysTabelaBase() != null) {
            alias = getSysTabelaBase().getAlias();
        }

        if (tipoFiltragemE) {
            return "Elementos de " + alias + " em TODOS conjuntos";
        } else {
            return "Elementos de " + alias + " em UM DOS conjuntos";
        }
    }

    @Override
    public IPanelEditorSysFiltro getZoomComponent() {
        // obtém tabela
        SysTabelaFormatada sysTabela = this.getSysTabelaBase();
        // No editor panel is built without a table.
        if (sysTabela == null) {
            return null;
        }
        return new FiltroConjuntos(this);
    }

    @Override
    public String toString() {
        String parametros = "";
        int cnt = 0;
        // Joins the text of each child with ", " between them, skipping children whose text is
        // empty.
        for (SysFiltro sysFiltro : sysFiltros) {
            String parametro = "";
            parametro = sysFiltro.toString();
            if (parametro.isEmpty()) {
                continue;
            }
            if (!parametros.isEmpty()) {
                parametros += ", ";
            }
            parametros += parametro;
            cnt++;
        }
        return "SysFiltroTabelaConjuntos:[" + getSysTabelaBase() + ", " + "SysFiltros[" + parametros + "]]";
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // tabela base (0 quando indefinida)
        out.writeInt(getSysTabelaBase() == null ? 0 : getSysTabelaBase().getSysTabelaId());

        // tipo de filtragem
        out.writeBoolean(isTipoFiltragemE());

        // sysFiltro
        out.writeInt(sysFiltros.size());
        for (SysFiltro sysFiltro : sysFiltros) {
            if (sysFiltro instanceof SysFiltroCampoNil) {
                continue; // os filtros do tipo nil não são persistidos
            }
            out.writeObject(sysFiltro);
        }
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // lê tabela
        int sysTabelaId = in.readInt();
        // Id 0 marks a missing table, so the base table stays unset.
        if (sysTabelaId != 0) {
            setSysTabela(SysTabelaFormatada.getSysTabelaFormatada(sysTabelaId));
        }

        // lê tipo de filtragem
        boolean tipoFiltragemE = in.readBoolean();
        setTipoFiltragemE(tipoFiltragemE);

        // lê sysFiltros
        int nFiltros = in.readInt();
        for (int nFiltro = 0; nFiltro < nFiltros; nFiltro++) {
            // Each stored child is read back as a SysFiltroConjunto and re-added, so the map is
            // rebuilt together with the list.
            SysFiltroConjunto sysFiltroConjunto = (SysFiltroConjunto) in.readObject();
            addSysFiltroConjunto(sysFiltroConjunto);
        }
    }
}
