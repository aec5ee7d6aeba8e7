package com.quadelor.jbusiness.gui;

import com.quadelor.jbusiness.sys.SysFiltro;

/**
 * Panel editing one SysFiltro. Its actions carry no ActionExtension mark.
 */
public interface IPanelEditorSysFiltro extends IPanel
{
	public void setSysFiltro(SysFiltro sysFiltro);

	public SysFiltro getSysFiltro();

	/** Avanca para o proximo registro */
	public void avancar();

	/** Cancela a alteracao/insercao atual */
	public void cancelar();
}
