/*
 * Empty subclass; all behavior is inherited from filtro.SysFiltroNil.
 */
package com.quadelor.jbusiness.sys;

public class SysFiltroNil extends com.quadelor.sys.filtro.SysFiltroNil {
}
