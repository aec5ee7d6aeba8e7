/*
 * Encrypts a fixed sentence, prints it, then decrypts that output with the same instance and
 * prints the recovered text.
 */
package br.com.cytalor;

public class Teste {

	public static void main(String[] args) {
		SeraCriptJava Cripto = new SeraCriptJava();
		Cripto.Encript("teste de criptografia");
	    String criptado = Cripto.RetornaCript();
	    System.out.println("Conteudo Encriptado: " + criptado); 

	    // No separate key is passed because the last character names the starting key.
	    Cripto.Descript(criptado);
	    String decriptado = Cripto.RetornaDescript();
	    System.out.println("Conteudo Original: " + decriptado); 	
	}
}
