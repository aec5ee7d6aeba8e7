/*
 * Holds one compiled class in memory: the compiler writes the bytecode into the supplied
 * ByteArrayOutputStream, and the same stream is read back afterwards.
 */
package com.quadelor.jbusiness.javalang;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

public class JavaClassObject extends SimpleJavaFileObject {
	final ByteArrayOutputStream outputStream;

	protected JavaClassObject(String className, ByteArrayOutputStream outputStream) {
		super(URI.create("string:///" + className.replace('.', '/') + JavaFileObject.Kind.CLASS.extension), JavaFileObject.Kind.CLASS);
		this.outputStream = outputStream;
	}

	public ByteArrayOutputStream getOutputStream() {
		return outputStream;
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return outputStream;
	}
}
