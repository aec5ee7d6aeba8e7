/*
 * Empty subclass; all behavior is inherited from filtro.SysFiltroCampoExato.
 */
package com.quadelor.jbusiness.sys;

public class SysFiltroCampoExato extends com.quadelor.sys.filtro.SysFiltroCampoExato {
}
