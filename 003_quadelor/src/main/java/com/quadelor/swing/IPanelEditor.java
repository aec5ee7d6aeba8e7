/*
 * Panel contract adding four action methods, each tagged ActionExtension.
 */
package com.quadelor.swing;

public interface IPanelEditor extends IPanel {

	@ActionExtension
	void avancar();

	@ActionExtension
	void cancelar();

	@ActionExtension
	void salvar();

	@ActionExtension
	void recuperar();
}
