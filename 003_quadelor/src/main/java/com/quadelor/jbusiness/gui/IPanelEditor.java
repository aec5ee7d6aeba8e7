package com.quadelor.jbusiness.gui;

import com.quadelor.jbusiness.ActionExtension;

/**
 * Record editor panel. Each of its actions carries ActionExtension.
 */
public interface IPanelEditor extends IPanel
{
	/** Recuperca o registro */
	@ActionExtension
	public void recuperar();

	/** Avanca para o proximo registro */
	@ActionExtension
	public void avancar();

	/** Salva o registro no banco */
	@ActionExtension
	public void salvar();

	/** Cancela a alteracao/insercao atual */
	@ActionExtension
	public void cancelar();

}
