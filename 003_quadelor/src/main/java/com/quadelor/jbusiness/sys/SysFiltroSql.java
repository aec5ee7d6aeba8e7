/*
 * Empty subclass; all behavior is inherited from filtro.SysFiltroSql.
 */
package com.quadelor.jbusiness.sys;

public class SysFiltroSql extends com.quadelor.sys.filtro.SysFiltroSql {
}
