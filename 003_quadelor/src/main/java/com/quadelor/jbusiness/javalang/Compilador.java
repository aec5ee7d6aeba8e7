package com.quadelor.jbusiness.javalang;

import com.quadelor.UtilString;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.uteis.XClassLoader;

import java.awt.HeadlessException;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashSet;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticListener;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Compila códigos java na memória e retorna em forma de bytes array.
 *
 */
public class Compilador implements DiagnosticListener<JavaFileObject> {

	/**
	 * Referência estática para o compilador java.
	 */
	private static Compilador compilador = null;

	/**
	 * Referência ao compilador java instalado.
	 */
	private final JavaCompiler javaCompiler = ToolProvider.getSystemJavaCompiler();
	/**
	 * Armazena diagnósticos de compilação.
	 */
	private final HashSet<Diagnostic<JavaSourceObject>> diagnostics = new HashSet<>();
	/**
	 * Armazena opções de compilação.
	 */
	private final HashSet<String> options = new HashSet<>();
	/**
	 * Gerenciador de arquivos java em memória.
	 */
	private final JavaFileManagerImpl javaFileManagerImpl;
	/**
	 * Arquivo java.
	 */
	private JavaSourceObject javaSourceObject;

	/**
	 * Retorna a referência estática para o compilador.
	 */
	public static Compilador getCompilador() {
		// Creates the instance only on the first call. If the constructor throws because no
		// compiler is available, the message is printed, null is returned, and the next call tries
		// again.
		try {
			if (compilador == null) {
				compilador = new Compilador();
			}
		} catch (HeadlessException headlessException) {
			System.out.print(headlessException.getMessage());
		}
		return compilador;
	}

	/**
	 * Contrutor da Classe.
	 */
	private Compilador() {
		// ToolProvider returns null when the running Java has no compiler, as with a plain JRE.
		// getCompilador catches this exception.
		if (javaCompiler == null) {
			String mensagem = "Não foi possível obter uma referência ao compilador java instalado. \n" + "Verifique se a interface está sendo executada através de uma instalação JDK, uma JRE simples não é suficiente para prover este recurso.";
			throw new HeadlessException(mensagem);

		}
		// This object is also the diagnostic listener of the file manager. Null locale and charset
		// mean the platform defaults.
		StandardJavaFileManager standardJavaFileManager = javaCompiler.getStandardFileManager(this, null, null);
		javaFileManagerImpl = new JavaFileManagerImpl(standardJavaFileManager);
		// Options must be in place before any task is created, because getCompilationTask passes
		// the same set on every call.
		setOptions();
	}

	@Override
	public void report(Diagnostic<? extends JavaFileObject> diagnostic) {
		// Diagnostics pile up across compilations until setJavaSourceObject clears them.
		diagnostics.add((Diagnostic<JavaSourceObject>) diagnostic);
	}

	/**
	 * Retorna o gerenciador de arquivos java.
	 *
	 * @return JavaFileManagerImpl
	 */
	public JavaFileManagerImpl getJavaFileManagerImpl() {
		return javaFileManagerImpl;
	}

	/**
	 * Cria o referência ao codigo java através do ClassName e código fonte em forma de
	 * texto.
	 */
	public void setJavaSourceObject(String className, String srcCode) {
		// The diagnostics and the class outputs of the previous compilation are dropped, so a
		// recompiled class is never read from the old output.
		javaSourceObject = new JavaSourceObject(className, srcCode);
		diagnostics.clear();
		javaFileManagerImpl.getJavaClassObjects().clear();
	}

	/**
	 * Retorna o código fonte java.
	 *
	 * @return JavaSourceObject
	 */
	public JavaSourceObject getJavaSourceObject() {
		return javaSourceObject;
	}

	/**
	 * Compila o código fonte java.
	 *
	 * @return true quando não encontrou erro de compilação.
	 */
	public boolean compilaCodigoJava() {
		// A new task is built on each call because a CompilationTask can only be called once. The
		// result is true only when no errors were reported.
		JavaCompiler.CompilationTask compilationTask = getCompilationTask();
		return compilationTask.call();
	}

	/**
	 * Gerador de tarefa de compilação.
	 *
	 * @return JavaCompiler.CompilationTask
	 */
	public JavaCompiler.CompilationTask getCompilationTask() {
		// Requires setJavaSourceObject to have run first; the task compiles just that one source.
		HashSet<JavaFileObject> javaFileObjects = new HashSet<JavaFileObject>();
		javaFileObjects.add(javaSourceObject);
		// A null writer sends extra compiler output to System.err. Null classes means no classes
		// are named for annotation processing.
		return javaCompiler.getTask(null, javaFileManagerImpl, this, options, null, javaFileObjects);
	}

	/**
	 * @return HashSet<Diagnostic < JavaSourceObject>> retorna o conjunto de erros de
	 * compilação.
	 */
	public HashSet<Diagnostic<JavaSourceObject>> getDiagnostics() {
		return diagnostics;
	}

	/**
	 * Define parâmetros de compilação que serão utilizados na compilação do código
	 * fonte.
	 */
	protected void setOptions() {
	}

	protected InputStream getResource(String resourceName) {
		// Resolves through the system class loader, not the SysRuntime loader used for compiled
		// classes. Returns null when the resource is absent.
		return ClassLoader.getSystemResourceAsStream(resourceName);
	}

	/**
	 * Retorna a classe compilada em forma de bytes.
	 *
	 * @return byte[]
	 */
	public byte[] getClassInByteArrayFormat() {
		if (javaSourceObject == null) {
			return null;
		}
		// Names are compared with their extension removed, so a source ending in ".java" matches
		// the output with the same path ending in ".class".
		String nomeClasse = javaSourceObject.getName();
		if (!nomeClasse.endsWith(".java")) {
			return null;
		}
		nomeClasse = UtilString.left(nomeClasse, -".java".length());
		// Only the first output with a matching name is returned. Nested classes are written as
		// separate outputs with '$' in the name and never match.
		for (JavaClassObject javaClassObject : javaFileManagerImpl.getJavaClassObjects()) {
			String nomeClasseI = javaClassObject.getName();
			if (!nomeClasseI.endsWith(".class")) {
				continue;
			}
			nomeClasseI = UtilString.left(nomeClasseI, -".class".length());
			if (nomeClasseI.equals(nomeClasse)) {
				ByteArrayOutputStream outputStream = javaClassObject.getOutputStream();
				return outputStream.toByteArray();
			}
		}
		return null;
	}

	public Class<?> getCompiledClass() {
		byte[] classInByteArrayFormat = getClassInByteArrayFormat();
		// This is the same loader the file manager hands to the compiler.
		XClassLoader classLoader = SysRuntime.getClassLoader();
		return classLoader.byteArray2Class(javaSourceObject.getName(), classInByteArrayFormat);
	}

	/**
	 * Método público e estático para fazer testes de compilação e javaFile de código java.
	 */
	public static void teste() {
		Compilador compilador = getCompilador();
		if (compilador == null) {
			return;
		}
		String srcCode = //
				"package com.quadelor.jbusiness; \n" + //
						"public class Teste { \n" + //
						" \n" + //
						" public static String texto; \n" + //
						" public static int numero; \n" + //
						" \n" + //
						"    public static void exec() { \n" + //
						"        texto = \"texto\"; \n" + //
						"        numero = 1000; \n" + //
						"        System.out.println(\"Teste\" + texto + \" - \" + numero); \n" + //
						"    } \n" + //
						" \n" + //
						" \n" + //
						"} \n";
		// The class name is given in dotted form.
		compilador.setJavaSourceObject("com.quadelor.jbusiness.Teste", srcCode);
		if (!compilador.compilaCodigoJava()) {
			System.err.println(compilador.getDiagnostics());
			return;
		}
		System.out.println("Classe criada com " + compilador.getClassInByteArrayFormat().length + " bytes");
	}

}
