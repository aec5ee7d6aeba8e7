/*
 * Empty subclass; all behavior is inherited from filtro.SysFiltroCampoList.
 */
package com.quadelor.jbusiness.sys;

public class SysFiltroCampoList extends com.quadelor.sys.filtro.SysFiltroCampoList {
}
