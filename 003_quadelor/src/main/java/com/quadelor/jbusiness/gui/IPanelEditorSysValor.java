package com.quadelor.jbusiness.gui;

import com.quadelor.jbusiness.ActionExtension;
import com.quadelor.jbusiness.sys.SysValor;

/**
 * Panel editing one SysValor. It declares the same four ActionExtension actions as IPanelEditor
 * without extending it.
 */
public interface IPanelEditorSysValor extends IPanel
{
	public void setSysValor(SysValor sysValor);

	public SysValor getSysValor();

	/** Avanca para o proximo registro */
	@ActionExtension
	public void avancar();

	/** Salva o registro no banco */
	@ActionExtension
	public void salvar();

	/** Cancela a alteracao/insercao atual */
	@ActionExtension
	public void cancelar();

	/** Recuperca o registro */
	@ActionExtension
	public void recuperar();
}
