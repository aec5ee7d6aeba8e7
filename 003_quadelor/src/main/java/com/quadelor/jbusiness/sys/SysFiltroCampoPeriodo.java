/*
 * Empty subclass; all behavior is inherited from filtro.SysFiltroCampoPeriodo.
 */
package com.quadelor.jbusiness.sys;

public class SysFiltroCampoPeriodo extends com.quadelor.sys.filtro.SysFiltroCampoPeriodo {
}
