/*
 * Empty subclass; all behavior is inherited from filtro.SysFiltroTabela.
 */
package com.quadelor.jbusiness.sys;

public class SysFiltroTabela extends com.quadelor.sys.filtro.SysFiltroTabela {
}
