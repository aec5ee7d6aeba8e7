/*
 * In-memory target for one compiled class: the compiler writes bytecode into the stream supplied
 * at construction, and callers read it back through getOutputStream.
 */
package com.quadelor.jbusiness.compilador;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

import javax.tools.SimpleJavaFileObject;

public class JavaClassObject extends SimpleJavaFileObject {
	final ByteArrayOutputStream outputStream;

	protected JavaClassObject(String className, ByteArrayOutputStream outputStream) {
		super(URI.create("string:///" + className.replace('.','/') + Kind.CLASS.extension), Kind.CLASS);
		this.outputStream = outputStream;
	}
	
	public ByteArrayOutputStream getOutputStream() { return outputStream; }
	
	@Override
	public OutputStream openOutputStream() throws IOException {
		return outputStream;
	}
}
