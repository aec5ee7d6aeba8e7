/*
 * A borderless button that shows a filter's alias. Clicking it opens a Filtro editor for the
 * current SysFiltro in the button's window, then takes back whatever filter the editor holds.
 */
package com.quadelor.jbusiness.gui.components;

import com.quadelor.jbusiness.gui.formFiltro.Filtro;
import com.quadelor.sys.filtro.SysFiltro;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class CampoSysFiltro extends JButton implements ActionListener {

    private static final long serialVersionUID = 1L;
    private SysFiltro sysFiltro;

    public CampoSysFiltro() {
        init();
        this.addActionListener(this);
    }

    protected void init() {
        setEnabled(true);
        setBorder(null);
    }

    public void setSysFiltro(final SysFiltro sysFiltro) {
        // If the same reference is passed, the button text is not reset. Otherwise the alias
        // becomes the button text.
        if (this.sysFiltro == sysFiltro)
            return;
        this.sysFiltro = sysFiltro;
        setText(sysFiltro.getAlias());
    }

    public SysFiltro getSysFiltro() {
        return sysFiltro;
    }

    public void actionPerformed(final ActionEvent evt) {
        final Filtro filtro = new Filtro();
        filtro.setSysFiltro(sysFiltro);
        // The top-level ancestor is cast to Window, so the button must sit in a window when
        // clicked.
        final Window window = (Window) this.getTopLevelAncestor();
        filtro.showDialog(window);
        setSysFiltro(filtro.getSysFiltro());
    }

}
