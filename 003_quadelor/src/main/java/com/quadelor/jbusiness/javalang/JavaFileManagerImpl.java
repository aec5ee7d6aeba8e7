/*
 * Wraps another file manager so that compiled classes are written to memory instead of to disk.
 * Each class output becomes a JavaClassObject kept in a shared set, which Compilador clears and
 * searches by name.
 */
package com.quadelor.jbusiness.javalang;

import com.quadelor.jbusiness.sys.SysRuntime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;

import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;

public class JavaFileManagerImpl extends ForwardingJavaFileManager<JavaFileManager> {

	private final HashSet<JavaClassObject> javaClassObjects = new HashSet<>();

	protected JavaFileManagerImpl(JavaFileManager fileManager) {
		super(fileManager);
	}

	public HashSet<JavaClassObject> getJavaClassObjects() {
		return javaClassObjects;
	}

	@Override
	public JavaFileObject getJavaFileForOutput(JavaFileManager.Location location, String className, JavaFileObject.Kind kind, FileObject sibling) throws IOException {
		// Outputs of any other kind are printed and handed to the wrapped manager unchanged.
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
	public ClassLoader getClassLoader(JavaFileManager.Location location) {
		// Classes are loaded through the runtime's class loader rather than through the wrapped
		// manager's loader.
		return SysRuntime.getClassLoader();
	}
}
