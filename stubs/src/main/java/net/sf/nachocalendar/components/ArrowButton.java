// Stand-in for NachoCalendar's ArrowButton: a button showing an arrow that points to one side.
package net.sf.nachocalendar.components;

import javax.swing.plaf.basic.BasicArrowButton;

public class ArrowButton extends BasicArrowButton {
	private static final long serialVersionUID = 1L;

	//-----------------------------------------------------------------------------------
	/**
	 * @param direcao SwingConstants.NORTH, SOUTH, EAST ou WEST
	 */
	public ArrowButton(int direcao) {
		super(direcao);
	} //ArrowButton

} //ArrowButton
