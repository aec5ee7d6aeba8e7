/*
 * Empty subclass; all behavior is inherited from filtro.SysFiltroTabelaRegistros.
 */
package com.quadelor.jbusiness.sys;

public class SysFiltroTabelaRegistros extends com.quadelor.sys.filtro.SysFiltroTabelaRegistros {
}
