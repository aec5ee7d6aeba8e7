/*
 * Empty subclass; all behavior is inherited from filtro.SysFiltroCampoIsNull.
 */
package com.quadelor.jbusiness.sys;

public class SysFiltroCampoIsNull extends com.quadelor.sys.filtro.SysFiltroCampoIsNull {
}
