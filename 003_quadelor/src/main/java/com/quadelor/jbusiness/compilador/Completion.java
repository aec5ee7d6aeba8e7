/*
 * Produces completion suggestions for the source held by the shared Compilador. getFindPattern
 * walks back from the caret to the nearest delimiter to take the typed fragment, and getOptionList
 * splits that fragment at its last dot. Without a qualifying part it asks the local, global,
 * static and same-package lookups; otherwise it filters a cached, sorted set of top-level class
 * names from the platform and user class paths. Depending on what matched, it returns public
 * method signatures found by reflection, class names or package names.
 */
package com.quadelor.jbusiness.compilador;

import com.quadelor.jbusiness.uteis.UtilString;
import com.quadelor.jbusiness.uteis.XClassLoader;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.tools.JavaFileObject;
import javax.tools.StandardLocation;

public class Completion {
	/**
	 * Characters that end a fragment when scanning back from the caret: space, equals, plus,
	 * minus, comma, semicolon, braces, brackets and newline.
	 */
	public static final String eop = " =+-,;}{[]\n"; // end of pattern
	/**
	 * Built on the first getAllClassNames call and reused from then on; classes added to the class
	 * path later are not seen.
	 */
	private static TreeSet<String> allClassName;
	
	public static void teste() {
		
	}
	
	public static ArrayList<String> getOptionList(int caretPosition) {
		String pattern = getFindPattern(caretPosition);
		return getOptionList(pattern);
	}
	
	/**
	 * The caret must lie between 0 and the source length, since charAt throws past the end.
	 * Example: for "x = Math.ab" with caret 11 the scan stops at the space at index 3 and returns
	 * "Math.ab"; with no delimiter it takes everything from the start.
	 */
	public static String getFindPattern(int caretPosition) {
		int i = caretPosition;
		String srcCode = getSrcCode();
		while (--i >= 0) {
			char ch = srcCode.charAt(i);
			if (eop.indexOf(ch) >= 0) 
				break;
		}
		if (caretPosition <= i)
			return null;
		return srcCode.substring(i + 1, caretPosition).trim();
	}

	private static String getSrcCode() {
		Compilador compilador = Compilador.getCompilador();
		JavaSourceObject javaSourceObject = compilador.getJavaSourceObject();
		return (String) javaSourceObject.getCharContent(true);
	}
	
	private static JavaFileManagerImpl getJavaFileManagerImpl() {
		Compilador compilador = Compilador.getCompilador();
		return compilador.getJavaFileManagerImpl();
	}
	
	/**
	 * A null pattern gives null; on every other path the returned list is non-null.
	 */
	public static ArrayList<String> getOptionList(String pattern) {
		
		if (pattern == null) { 
			return null;
		}
		
		pattern = pattern.trim();
		ArrayList<String> opcoes = new ArrayList<String>(20);
		
		String patternPrincipal = "";
		String patternAuxiliar = "";
		// For "java.util.Li" the last dot is at 9, so the qualifying part is java.util and the
		// fragment is Li.
		int i = pattern.lastIndexOf('.');
		// With no dot, the whole pattern goes to the lookups below; with a dot only at position 0, both parts stay empty.
		if (i > 0) { 
			patternPrincipal = UtilString.left(pattern, i); // até o "." não inclusive
			patternAuxiliar  = UtilString.right(pattern, -(i + 1));
		}
		else if (i < 0)
			patternAuxiliar = pattern;
		
		// Reached with no dot or with only a leading dot; each of these four lookups just prints
		// its pattern and returns an empty set.
		if (patternPrincipal.isEmpty()) {
			opcoes.addAll(getVariablesLocal(patternAuxiliar));
			opcoes.addAll(getVariablesGlobal(patternAuxiliar));
			opcoes.addAll(getVariablesStatic(patternAuxiliar));
			opcoes.addAll(getClassesFromLocalPackage(patternAuxiliar));
			return opcoes;
		}
		
		TreeSet<String> packageNames = new TreeSet<String>();
		TreeSet<String> classNames = new TreeSet<String>();
		// A class is kept when it starts with the qualifying part and, if a fragment was typed,
		// with qualifier.fragment too; the part left of its last dot is collected as its package.
		for (String className : getAllClassNames()) {
			if (!className.startsWith(patternPrincipal))
				continue;
			if (!patternAuxiliar.isEmpty()) 
				if (!className.startsWith(patternPrincipal + "." + patternAuxiliar))
					continue;

			classNames.add(className);
			int lastDot = className.lastIndexOf('.');
			String packageName = UtilString.left(className, lastDot);
			packageNames.add(packageName);
		}

		// A trailing dot leaves the fragment empty; when the qualifier is itself a class, as in
		// "java.lang.String.", its public methods are offered.
		if (pattern.endsWith(".") && classNames.contains(patternPrincipal)) {
			String className = patternPrincipal;
			SortedSet<String> optionMethods = getOptionMethods(className);
			if (optionMethods != null)
				opcoes.addAll(getOptionMethods(className));
			return opcoes;
		}
		else if (pattern.endsWith(".") && packageNames.contains(patternPrincipal)) {
			for (String className : classNames) {
				if (!className.startsWith(patternPrincipal))
					continue;
				className = UtilString.right(className, -pattern.length());
				if (className.indexOf('.') >= 0) // está em um subpacote
					continue;
				opcoes.add(className);
			}
			// Only names starting with the full pattern, dot included, pass, so the typed package
			// itself is dropped: with "java.util." the entry java.util fails while
			// java.util.concurrent passes.
			for (String packageName : packageNames) {
				if (!packageName.startsWith(pattern))
					continue;
				packageName = UtilString.right(packageName, -pattern.length());
				opcoes.add(packageName);
			}
			return opcoes;
		}
		else if (classNames.size() == 1) {
			String className = classNames.first();
			SortedSet<String> optionMethods = getOptionMethods(className);
			if (optionMethods != null)
				opcoes.addAll(getOptionMethods(className));
			return opcoes;
		}
		else if (packageNames.size() == 1) {
			for (String className : classNames) {
				className = UtilString.right(className, -pattern.length());
				opcoes.add(className);
			}
			return opcoes;
		}
		else if (classNames.size() <= 30) {
			for (String className : classNames) {
				className = UtilString.right(className, -pattern.length());
				opcoes.add(className);
			}
			return opcoes;
		}
		else {
			for (String packageName : packageNames) {
				packageName = UtilString.right(packageName, -pattern.length());
				opcoes.add(packageName);
			}
			return opcoes;
		}
	}

	
	/**
	 * Looks a class file up on the platform class path first and falls back to the user class
	 * path; an IOException yields null.
	 */
	private static JavaFileObject getJavaClassObjectByName(String className) {

		if (className == null)
			return null;
		
		try {
			JavaFileObject javaFileObject = null;
			javaFileObject = getJavaFileManagerImpl().getJavaFileForInput(StandardLocation.PLATFORM_CLASS_PATH, className, JavaFileObject.Kind.CLASS);
			if (javaFileObject == null) 
				javaFileObject = getJavaFileManagerImpl().getJavaFileForInput(StandardLocation.CLASS_PATH, className, JavaFileObject.Kind.CLASS);
			return javaFileObject;
		} catch (IOException ioException) {
		} 
		return null;
	}
	
	/**
	 * inferBinaryName gives null for a file object the location does not hold, so the platform
	 * path is tried before the user class path.
	 */
	private static String getClassNameByJavaFileObject(JavaFileObject javaFileObject) {
		
		if (javaFileObject == null)
			return null;
		
		String className = null;
		className = getJavaFileManagerImpl().inferBinaryName(StandardLocation.PLATFORM_CLASS_PATH, javaFileObject);
		if (className == null) 
			className = getJavaFileManagerImpl().inferBinaryName(StandardLocation.CLASS_PATH, javaFileObject);
		return className;
	}

	/**
	 * Lists every class file under the root package of both paths recursively; the result is
	 * cached in allClassName, so this scan runs once.
	 */
	public static TreeSet<String> getAllClassNames() {
		
		if (allClassName != null)
			return allClassName;
		
		HashSet<JavaFileObject.Kind> kinds = new HashSet<JavaFileObject.Kind>();
		kinds.add(JavaFileObject.Kind.CLASS);
		
		Iterable<JavaFileObject> javaFileObjectsInPlatformClassPath = null;
		Iterable<JavaFileObject> javaFileObjectsInClassPath = null;

		try {
			javaFileObjectsInPlatformClassPath = getJavaFileManagerImpl().list(StandardLocation.PLATFORM_CLASS_PATH, "", kinds, true);
			javaFileObjectsInClassPath         = getJavaFileManagerImpl().list(StandardLocation.CLASS_PATH, "", kinds, true);
		} catch (IOException ioException) {
			ioException.printStackTrace();
		} 
		
		allClassName = new TreeSet<String>();
		for (JavaFileObject javaFileObject : javaFileObjectsInPlatformClassPath) {
			String className = getClassNameByJavaFileObject(javaFileObject);
			if (className.indexOf('$') >= 0)  // clases inner 
				continue;
			allClassName.add(className);
		}
		for (JavaFileObject javaFileObject : javaFileObjectsInClassPath) {
			String className = getClassNameByJavaFileObject(javaFileObject);
			if (className.indexOf('$') >= 0)  // clases inner 
				continue;
			allClassName.add(className);
		}
		
		return allClassName;
	}
	
	private static SortedSet<String> getVariablesLocal(String pattern) {
		System.out.println("Busca de variáveis locais com pattern \"" + pattern + "\"");
		TreeSet<String> opcoes = new TreeSet<String>();
		return opcoes;
	}

	private static SortedSet<String> getVariablesGlobal(String pattern) {
		System.out.println("Busca de variáveis globais com pattern \"" + pattern + "\"");
		TreeSet<String> opcoes = new TreeSet<String>();
		return opcoes;
	}

	private static SortedSet<String> getVariablesStatic(String pattern) {
		System.out.println("Busca de variáveis static com pattern \"" + pattern + "\"");
		TreeSet<String> opcoes = new TreeSet<String>();
		return opcoes;
	}

	private static SortedSet<String> getClassesFromLocalPackage(String pattern) {
		System.out.println("Busca classes dentro do mesmo pacote com pattern \"" + pattern + "\""); 
		TreeSet<String> opcoes = new TreeSet<String>();
		return opcoes;
	}

	/**
	 * Loads the class with a new XClassLoader and returns the sorted, de-duplicated signatures of
	 * the public methods from getMethods, inherited ones included; an unknown class yields an
	 * empty set.
	 */
	private static SortedSet<String> getOptionMethods(String className) {
		SortedSet<String> opcoes = new TreeSet<String>();
		XClassLoader classLoader = new XClassLoader();
		
		Class<?> classe = null;
		try {
			classe = classLoader.loadClass(className);
		} catch (ClassNotFoundException classNotFoundException) {
			return opcoes;
		}
		
		Method[] methods = classe.getMethods();
		
		for (Method metodo : methods) {
			String metodoTraduzido = traduzMetodo(metodo);
			if (metodoTraduzido != null)
				opcoes.add(metodoTraduzido);
		}

		return opcoes;
	}	

	/**
	 * Method.toString gives the full signature, for example "public int
	 * java.lang.String.length()".
	 */
	public static String traduzMetodo(Method metodo) {
		return metodo.toString();
	}
	
}
