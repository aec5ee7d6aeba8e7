/*
 * Empty subclass; all behavior is inherited from filtro.SysFiltroAll.
 */
package com.quadelor.jbusiness.sys;

public class SysFiltroAll extends com.quadelor.sys.filtro.SysFiltroAll {
}
