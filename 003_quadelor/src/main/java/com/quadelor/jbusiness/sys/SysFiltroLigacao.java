/*
 * Empty subclass; all behavior is inherited from filtro.SysFiltroLigacao.
 */
package com.quadelor.jbusiness.sys;

public class SysFiltroLigacao extends com.quadelor.sys.filtro.SysFiltroLigacao {
}
