/*
 * Empty subclass; all behavior is inherited from filtro.SysFiltroCampoEscalarOperador.
 */
package com.quadelor.jbusiness.sys;

public class SysFiltroCampoEscalarOperador extends com.quadelor.sys.filtro.SysFiltroCampoEscalarOperador {
}
