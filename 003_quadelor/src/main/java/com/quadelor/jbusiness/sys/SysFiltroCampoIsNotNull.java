/*
 * Empty subclass; all behavior is inherited from filtro.SysFiltroCampoIsNotNull.
 */
package com.quadelor.jbusiness.sys;

public class SysFiltroCampoIsNotNull extends com.quadelor.sys.filtro.SysFiltroCampoIsNotNull {
}
