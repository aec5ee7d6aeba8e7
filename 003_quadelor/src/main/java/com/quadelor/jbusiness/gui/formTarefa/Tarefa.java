/*
 * A Panel whose component and action setup hooks both do nothing.
 */
package com.quadelor.jbusiness.gui.formTarefa;

import com.quadelor.jbusiness.gui.Panel;

public class Tarefa extends Panel {

    private static final long serialVersionUID = 1L;

    @Override
    public void initComponents() {
    }

    @Override
    protected void initAcoes() {
    }

}
