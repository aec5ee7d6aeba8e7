/*
 * Orders and resolves one table-mapping entry: its map and destination field are not held directly
 * but looked up by integer id in the shared CompCodigo maps on each call, so changes to those maps
 * show up at once. Items sort by destination field name, ignoring case, and then by map id with
 * higher ids first.
 */
package com.quadelor.comp;

import com.quadelor.Nulls;

public class SysTabsMapsItem implements Comparable<SysTabsMapsItem> {
    private final CompCodigo compCodigo;
    int tabsMapId;
    public String regra;
    public Integer sysCampoOrigemId;
    public Integer sysCampoDestinoId;

    SysTabsMapsItem(CompCodigo compCodigo) {
        this.compCodigo = compCodigo;
    }

    /**
     * Gives null when tabsMapId has no entry in sysTabsMapByCode.
     */
    public SysTabsMap getSysTabsMap() {
        return compCodigo.sysTabsMapByCode.get(tabsMapId);
    }

    public SysCampoCompilador getSysCampoDestino() {
        if (sysCampoDestinoId == null) {
            return null;
        }
        return compCodigo.sysCampoByCode.get(sysCampoDestinoId);
    }

    @Override
    public String toString() {
        // Needs tabsMapId to resolve to a map, because the result of getSysTabsMap() is
        // dereferenced at once.
        SysTabelaCompilador sysTabelaOrigem = getSysTabsMap().getSysTabelaOrigem();
        return "SysTabsMaps[\"" + regra + "\"@" + sysTabelaOrigem + " -> " + getSysCampoDestino() + "]";
    }

    @Override
    public int compareTo(SysTabsMapsItem sysTabsMapsItem) {
        SysCampoCompilador sysCampoDestino = getSysCampoDestino();
        SysCampoCompilador sysTabsMapsItemSysCampoDestino = sysTabsMapsItem.getSysCampoDestino();
        // A missing destination field or a null name counts as the empty string, so such items
        // sort before named ones ("" against "abc" is negative).
        String sysCampoNome = "";
        if (sysCampoDestino != null) {
            sysCampoNome = Nulls.isNull(sysCampoDestino.getNome(), "");
        }
        String sysCampoNomeCampo = "";
        if (sysTabsMapsItemSysCampoDestino != null) {
            sysCampoNomeCampo = Nulls.isNull(sysTabsMapsItemSysCampoDestino.getNome(), "");
        }
        int compareCampoDestino = sysCampoNome.compareToIgnoreCase(sysCampoNomeCampo);
        if (compareCampoDestino != 0) {
            return compareCampoDestino;
        }
        // Reverse order on ties: with ids 3 and 7, comparing 3 to 7 gives 7 - 3 = 4, so item 7
        // comes first.
        return sysTabsMapsItem.tabsMapId - tabsMapId;
    }
}
