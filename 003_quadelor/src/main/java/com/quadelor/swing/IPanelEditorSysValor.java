/*
 * Panel that holds a SysValor and offers four action methods, each tagged ActionExtension.
 */
package com.quadelor.swing;

import com.quadelor.sys.valor.SysValor;

public interface IPanelEditorSysValor extends IPanel {

	void setSysValor(SysValor sysValor);

	SysValor getSysValor();


	@ActionExtension
	void avancar();

	@ActionExtension
	void cancelar();

	@ActionExtension
	void salvar();

	@ActionExtension
	void recuperar();
}
