/*
 * Empty subclass; all behavior is inherited from filtro.SysFiltroBooleanAnd.
 */
package com.quadelor.jbusiness.sys;

public class SysFiltroBooleanAnd extends com.quadelor.sys.filtro.SysFiltroBooleanAnd {
}
