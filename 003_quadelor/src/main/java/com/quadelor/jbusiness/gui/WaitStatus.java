package com.quadelor.jbusiness.gui;

import com.quadelor.Execucao;

import java.awt.Component;

/**
 * Old name of the wait-status level; the level itself is kept by com.quadelor.Execucao.
 */
public class WaitStatus {

	public static int getWaitStatusLevel() {
		return Execucao.getWaitStatusLevel();
	} //getWaitStatusLevel

	public static void setWaitStatusLevel(int waitStatusLevel) {
		Execucao.setWaitStatusLevel(waitStatusLevel);
	} //setWaitStatusLevel

	public static void incrementWaitStatusLevel() {
		Execucao.incrementWaitStatusLevel();
	} //incrementWaitStatusLevel

	//----------------------------------------------------------------------------------------------
	// O componente é quem pediu a espera; o nível é um só para todo o programa.
	public static void incrementWaitStatusLevel(Component parentComponent) {
		Execucao.incrementWaitStatusLevel();
	} //incrementWaitStatusLevel

	public static void decrementWaitStatusLevel() {
		Execucao.decrementWaitStatusLevel();
	} //decrementWaitStatusLevel

	public static void decrementWaitStatusLevel(Component parentComponent) {
		Execucao.decrementWaitStatusLevel();
	} //decrementWaitStatusLevel

}
