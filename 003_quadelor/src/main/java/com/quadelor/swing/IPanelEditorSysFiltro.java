/*
 * Panel that holds a SysFiltro and offers avancar and cancelar, neither tagged ActionExtension.
 */
package com.quadelor.swing;

import com.quadelor.sys.filtro.SysFiltro;

public interface IPanelEditorSysFiltro extends IPanel {


	void setSysFiltro(SysFiltro sysFiltro);

	SysFiltro getSysFiltro();


	void avancar();

	void cancelar();
}
