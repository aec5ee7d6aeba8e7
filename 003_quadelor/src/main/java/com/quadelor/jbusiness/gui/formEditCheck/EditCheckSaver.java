/*
 * Saves EditCheck counts; returning false stops avancar closing the panel.
 */
package com.quadelor.jbusiness.gui.formEditCheck;

public interface EditCheckSaver {

	public boolean salva(EditCheck editCheck);
}
