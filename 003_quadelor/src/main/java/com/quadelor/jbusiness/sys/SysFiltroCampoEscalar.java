/*
 * Abstract field filter that adds nothing beyond passing the field up to SysFiltroCampo.
 */
package com.quadelor.jbusiness.sys;

public abstract class SysFiltroCampoEscalar extends SysFiltroCampo {
	private static final long serialVersionUID = 1L;
	public SysFiltroCampoEscalar() {
	}
	public SysFiltroCampoEscalar(SysCampoFormatado sysCampo) {
		super(sysCampo);
	}
}
