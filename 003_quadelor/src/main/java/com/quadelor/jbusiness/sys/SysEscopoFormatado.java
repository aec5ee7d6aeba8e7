/*
 * Empty subclass; all behavior is inherited from escopo.SysEscopoFormatado.
 */
package com.quadelor.jbusiness.sys;

public class SysEscopoFormatado extends com.quadelor.sys.escopo.SysEscopoFormatado {
}
