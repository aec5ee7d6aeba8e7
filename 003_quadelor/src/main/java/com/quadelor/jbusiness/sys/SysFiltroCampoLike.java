/*
 * Empty subclass; all behavior is inherited from filtro.SysFiltroCampoLike.
 */
package com.quadelor.jbusiness.sys;

public class SysFiltroCampoLike extends com.quadelor.sys.filtro.SysFiltroCampoLike {
}
