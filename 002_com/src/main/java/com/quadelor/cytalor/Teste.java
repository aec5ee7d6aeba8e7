/*
 * Holds a private method showing a Swing greeting dialog and an empty public static method.
 */
package com.quadelor.cytalor;

import javax.swing.JOptionPane;

public class Teste {
	
    private void Main() {
    	String titulo = "Gera Folha de Pagamento";
	    JOptionPane.showMessageDialog(null,"Ola mundo " + titulo);
    }
	
	public static void execTeste() {
		
    }
	
}
