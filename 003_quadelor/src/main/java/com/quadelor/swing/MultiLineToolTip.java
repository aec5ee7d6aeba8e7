package com.quadelor.swing;

import javax.swing.JToolTip;

/**
 * Tooltip that shows each line of its text ("\n" separated) on a line of its own.
 */
public class MultiLineToolTip extends JToolTip {

	private static final long serialVersionUID = 1L;

	@Override
	public void setTipText(String tipText) {
		if (tipText != null && tipText.indexOf('\n') >= 0 && !tipText.regionMatches(true, 0, "<html>", 0, 6)) {
			tipText = "<html>" + tipText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>") + "</html>";
		}
		super.setTipText(tipText);
	}
}
