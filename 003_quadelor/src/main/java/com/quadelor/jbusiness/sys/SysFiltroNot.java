/*
 * Empty subclass; all behavior is inherited from filtro.SysFiltroNot.
 */
package com.quadelor.jbusiness.sys;

public class SysFiltroNot extends com.quadelor.sys.filtro.SysFiltroNot {
}
