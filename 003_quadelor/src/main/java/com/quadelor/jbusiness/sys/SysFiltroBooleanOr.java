/*
 * Empty subclass; all behavior is inherited from filtro.SysFiltroBooleanOr.
 */
package com.quadelor.jbusiness.sys;

public class SysFiltroBooleanOr extends com.quadelor.sys.filtro.SysFiltroBooleanOr {
}
