package com.quadelor.jbusiness.gui;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Panel that can be shown in a workplace tab, a frame or a dialog, and closed again.
 */
public interface IPanel
{
	public enum PanelEventType
	{
		/**
		 * The only event type declared.
		 */
		NAME_CHANGED
	}

	/** Definie a referencia do painel */
	public void setReference(String reference);

	/** Retorna a referencia do painel */
	public String getReference();

	/** Mostra o painel */
	public void showPanel();

	/** Mostra o painel */
	public void showPanel(WorkplaceTabbedPane workplaceTabbedPane);

	/** Mostra em um frame o painel */
	public JFrame showFrame();

	/** Mostra em um frame o painel */
	public JFrame showFrame(String title);

	/** Mostra em um dialog o painel */
	public void showDialog();

	/** Mostra em um dialog o painel */
	public void showDialog(Window owner);

	/** Mostra em um dialogo o painel */
	public void showDialog(Window owner, String title);

	/** Retorna um dialog contendo o painel */
	public JDialog getDialog();

	/** Retorna um dialog contendo o painel */
	public JDialog getDialog(Window owner);

	/** Retorna um dialog contendo o painel */
	public JDialog getDialog(Window owner, String title);

	/** Fecha essa aba responsavel pelo componente */
	public void closePanel();
}
