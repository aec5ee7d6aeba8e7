/*
 * AWT Panel subclass holding a JFreeChart field and no methods.
 */
package com.quadelor.jbusiness.gui.panels;

import java.awt.Panel;

import org.jfree.chart.JFreeChart;

public class EditChart extends Panel {
	private static final long serialVersionUID = 1L;
	private JFreeChart jFreeChart;
	
	
}
