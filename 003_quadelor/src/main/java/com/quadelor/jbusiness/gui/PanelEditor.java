/*
 * Editor panel that adds a vertical black toolbar with cancel, recover, save and advance actions
 * on its west side. It also supplies the default editor flow: advance saves and then closes, and
 * cancel recovers and then closes. salvar and recuperar are empty hooks for subclasses to fill in.
 */
package com.quadelor.jbusiness.gui;

import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.IPanelEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JToolBar;

public abstract class PanelEditor extends Panel implements IPanelEditor {

	private static final long serialVersionUID = 1L;

	protected JToolBar jToolBar;

	/**
	 * The WEST constraint only takes effect if this panel's layout is a BorderLayout.
	 */
	public void ativaJToolBar() {
		JToolBar jToolBar = getJToolBar();
		Acoes.buildJToolBar(this, jToolBar,
				new String[] { "actionCancelar", "actionRecuperar", "actionSalvar", "actionAvancar" });
		add(jToolBar, BorderLayout.WEST);
	}

	/**
	 * The toolbar is built once and cached, so repeated calls return the same styled instance.
	 */
	public JToolBar getJToolBar() {
		if (jToolBar != null) {
			return jToolBar;
		}
		jToolBar = new JToolBar();
		jToolBar.setLayout(new BoxLayout(jToolBar, BoxLayout.Y_AXIS));
		jToolBar.setAlignmentX(Component.CENTER_ALIGNMENT);
		jToolBar.setFloatable(false);
		jToolBar.setBackground(Color.BLACK);
		Acoes.setIconSize(jToolBar, 16);
		Acoes.setInsets(jToolBar, new Insets(0, 0, 0, 0));
		return jToolBar;
	}

	@ActionExtension
	@Override
	public void salvar() {
	}

	@ActionExtension
	@Override
	public void avancar() {
		// Saving runs before closing; if salvar throws, the panel stays open.
		salvar();
		closePanel();
	}

	@ActionExtension
	@Override
	public void recuperar() {
	}

	@ActionExtension
	@Override
	public void cancelar() {
		// Recovering runs before closing; a dialog's close button reaches this method through
		// Panel's window listener.
		recuperar();
		closePanel();
	}

}
