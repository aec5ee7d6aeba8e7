/*
 * Empty subclass; all behavior is inherited from filtro.SysFiltroCampoSubconsulta.
 */
package com.quadelor.jbusiness.sys;

public class SysFiltroCampoSubconsulta extends com.quadelor.sys.filtro.SysFiltroCampoSubconsulta {
}
