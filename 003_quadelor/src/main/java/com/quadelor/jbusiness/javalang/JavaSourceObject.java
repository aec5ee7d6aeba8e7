/*
 * Holds Java source text in memory for the compiler API. getCharContent hands the stored text
 * back, whatever encoding flag is passed.
 */
package com.quadelor.jbusiness.javalang;

import java.net.URI;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

/**
 * Código fonte java em memória, identificado pelo nome da classe.
 */
public class JavaSourceObject extends SimpleJavaFileObject {
	final String srcCode;

	public JavaSourceObject(String className, String srcCode) {
		super(URI.create("string:///" + className.replace('.', '/') + JavaFileObject.Kind.SOURCE.extension), JavaFileObject.Kind.SOURCE);
		this.srcCode = srcCode;
	}

	@Override
	public CharSequence getCharContent(boolean ignoreEncodingErrors) {
		return srcCode;
	}
}
