/*
 * Contract for a panel that carries a string reference and can be shown on its own, in a new frame
 * or in a dialog with an optional owner and title, and can later be closed.
 */
package com.quadelor.swing;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JFrame;

public interface IPanel {

	/**
	 * Event kinds for panels; NAME_CHANGED is the only one.
	 */
	public enum PanelEventType {
		NAME_CHANGED
	}

	void setReference(String reference);

	String getReference();

	void showPanel();

	JFrame showFrame();

	JFrame showFrame(String title);

	void showDialog();

	void showDialog(Component component);

	void showDialog(Component component, String title);

	JDialog getDialog();

	JDialog getDialog(Component component);

	JDialog getDialog(Component component, String title);

	void closePanel();
}
