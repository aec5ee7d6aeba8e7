/*
 * Empty subclass; all behavior is inherited from filtro.SysFiltroCampoNot.
 */
package com.quadelor.jbusiness.sys;

public class SysFiltroCampoNot extends com.quadelor.sys.filtro.SysFiltroCampoNot {
}
