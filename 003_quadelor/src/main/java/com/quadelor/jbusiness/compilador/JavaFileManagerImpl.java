/*
 * Forwards everything to a wrapped file manager except class output and class loading. Each
 * CLASS-kind output request gets a new JavaClassObject backed by a byte stream and kept in a set
 * that Compilador searches by name, while other kinds are printed and delegated. The compiler
 * loads classes through the runtime's shared loader.
 */
package com.quadelor.jbusiness.compilador;

import com.quadelor.jbusiness.sys.SysRuntime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;

import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;

public class JavaFileManagerImpl extends ForwardingJavaFileManager<JavaFileManager> {

	/**
	 * Never emptied here, so outputs from every compile accumulate.
	 */
	private final HashSet<JavaClassObject> javaClassObjects = new HashSet<JavaClassObject>();

	protected JavaFileManagerImpl(JavaFileManager fileManager) {
		super(fileManager);
	}
	
	public HashSet<JavaClassObject> getJavaClassObjects() {
		return javaClassObjects;
	}

	@Override
	public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind,
			FileObject sibling) throws IOException {
		if (kind != JavaFileObject.Kind.CLASS) {
			System.out.println(className + " - " + kind);
			return super.getJavaFileForOutput(location, className, kind, sibling);
		}
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    JavaClassObject javaClassObject = new JavaClassObject(className, outputStream);
	    javaClassObjects.add(javaClassObject);
	    return javaClassObject;
	}

	@Override
	public ClassLoader getClassLoader(Location location) {
		return SysRuntime.getClassLoader();
	}

}
