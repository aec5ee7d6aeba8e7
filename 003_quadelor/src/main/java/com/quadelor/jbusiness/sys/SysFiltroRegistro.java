/*
 * Empty subclass; all behavior is inherited from filtro.SysFiltroRegistro.
 */
package com.quadelor.jbusiness.sys;

public class SysFiltroRegistro extends com.quadelor.sys.filtro.SysFiltroRegistro {
}
