package com.quadelor.jbusiness.uteis;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Carrega as classes compiladas em memória (tarefas java) a partir dos seus bytes.
 */
public class XClassLoader extends ClassLoader {
	/**
	 * Classes já definidas por nome, com os bytes de que vieram.
	 */
	private final HashMap<String, Object[]> classes = new HashMap<String, Object[]>();

	public XClassLoader() {
		super(XClassLoader.class.getClassLoader());
	}

	//-----------------------------------------------------------------------------------
	/**
	 * Define a classe a partir dos bytes. O nome pode vir com pontos ("com.x.Classe") ou como
	 * caminho de arquivo ("/com/x/Classe.java"). Os mesmos bytes devolvem a classe já definida;
	 * bytes novos (tarefa recompilada) são definidos num carregador novo, pois um carregador só
	 * define cada nome uma vez.
	 */
	public synchronized Class<?> byteArray2Class(String nome, byte[] bytes) {
		if (bytes == null)
			return null;
		String nomeClasse = nome.replaceAll("\\.(java|class)$", "").replaceAll("^/+", "").replace('/', '.');
		Object[] definida = classes.get(nomeClasse);
		if (definida != null && Arrays.equals((byte[]) definida[0], bytes))
			return (Class<?>) definida[1];
		Class<?> classe = new Definidor(this).define(nomeClasse, bytes);
		classes.put(nomeClasse, new Object[] {bytes, classe});
		return classe;
	} //byteArray2Class

	//-----------------------------------------------------------------------------------
	@Override
	protected Class<?> findClass(String nome) throws ClassNotFoundException {
		Object[] definida = classes.get(nome);
		if (definida != null)
			return (Class<?>) definida[1];
		return super.findClass(nome);
	} //findClass

	//-----------------------------------------------------------------------------------
	private static class Definidor extends ClassLoader {
		Definidor(XClassLoader parent) {
			super(parent);
		}

		Class<?> define(String nome, byte[] bytes) {
			return defineClass(nome, bytes, 0, bytes.length);
		}
	}
}
