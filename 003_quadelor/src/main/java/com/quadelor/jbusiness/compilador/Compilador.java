/*
 * Compiles one in-memory Java source with the platform's javac and keeps the produced bytecode in
 * memory instead of on disk. A single shared instance holds the current source, the collected
 * diagnostics and the parse state. Call setJavaSourceObject first, then compilaCodigoJava to write
 * class bytes into the wrapped file manager; after that, getClassInByteArrayFormat or
 * getCompiledClass read them back. analisaCodigoJava only parses, keeping the syntax tree and
 * source positions that getElementOverCursor walks.
 */
package com.quadelor.jbusiness.compilador;

import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.uteis.UtilString;
import com.quadelor.jbusiness.uteis.XClassLoader;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.IdentifierTree;
import com.sun.source.tree.MemberSelectTree;
import com.sun.source.tree.TreeVisitor;
import com.sun.source.util.JavacTask;
import com.sun.source.util.SourcePositions;
import com.sun.source.util.TreeScanner;
import com.sun.source.util.Trees;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import javax.lang.model.element.Element;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticListener;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.ToolProvider;

public class Compilador {
    ///////////////////////////////////////////////////////////////////////////
    // VARIAAVEIS DE CLASSE
    ///////////////////////////////////////////////////////////////////////////
    
    private static Compilador compilador;

    ///////////////////////////////////////////////////////////////////////////
    // VARIAAVEIS DE INSTANCIA
    ///////////////////////////////////////////////////////////////////////////
    
    private final JavaCompiler 			javaCompiler = ToolProvider.getSystemJavaCompiler();
    /**
     * Filled by the listener during any compile or parse and emptied only by setJavaSourceObject,
     * so repeated runs on one source add to the same set.
     */
    private final HashSet<Diagnostic<JavaSourceObject>> 			diagnostics  = new HashSet<Diagnostic<JavaSourceObject>>();
    private final DiagnosticListener<JavaFileObject>         			diagnosticListener = 
        new DiagnosticListener<JavaFileObject>()
            {
                @Override
                @SuppressWarnings("unchecked")
                public void report(Diagnostic<? extends JavaFileObject> diagnostic) {
                    // The cast only changes the static type; because of erasure, no check is made
                    // that the reported source really is a JavaSourceObject.
                    diagnostics.add((Diagnostic<JavaSourceObject>)diagnostic);
                }
            };        
        
    /**
     * Wrapping the standard manager sends class output to memory while lookups of platform and
     * class-path files still go to the standard one; the same listener also receives the manager's
     * diagnostics.
     */
    private final JavaFileManagerImpl 	javaFileManagerImpl = new JavaFileManagerImpl(javaCompiler.getStandardFileManager(diagnosticListener, null, null));
    /**
     * getOptions yields null, which the compiler API treats as no extra options.
     */
    private final HashSet<String> 		options = getOptions();
    
    private        JavaSourceObject		javaSourceObject;
    
    /**
     * These three are set only by a successful analisaCodigoJava and cleared by
     * setJavaSourceObject; ElementLocator reads them, so it must run after analysis.
     */
    private Trees 						trees;
    private SourcePositions 			sourcePositions;
    private CompilationUnitTree			compilationUnitTree;

    /**
     * Prints every member-select and identifier node with its character offsets; the Long passed
     * down the walk is not compared with those offsets.
     */
    class ElementLocator extends TreeScanner<Void, Long> {
        
    	@Override
        public Void visitMemberSelect(MemberSelectTree node, Long p) {
            // Offsets count characters from the start of the source; SourcePositions gives -1
            // (Diagnostic.NOPOS) when a position is unknown.
            long startPosition = sourcePositions.getStartPosition(compilationUnitTree, node);
            long endPosition = sourcePositions.getEndPosition(compilationUnitTree, node);
           
            System.out.println(node + "[" + startPosition + ", " + endPosition + "]");
            
            // Calling super keeps the walk going into child nodes, so System.out.println prints
            // itself, then System.out, then the identifier System.
            return super.visitMemberSelect(node, p);
        }
        
    	@Override
        public Void visitIdentifier(IdentifierTree node, Long p) {
            long startPosition = sourcePositions.getStartPosition(compilationUnitTree, node);
            long endPosition = sourcePositions.getEndPosition(compilationUnitTree, node);
            
            System.out.println(node + "[" + startPosition + ", " + endPosition + "]");
            
            return super.visitIdentifier(node, p);
        }
    }    
    
    ///////////////////////////////////////////////////////////////////////////
    // METODOS DE CLASSE
    ///////////////////////////////////////////////////////////////////////////
    
    public static Compilador getCompilador() {
		// Created on the first call and reused afterwards, so every caller shares the same source,
		// diagnostics and compiled outputs.
		if (compilador == null) 
			compilador = new Compilador();
		return compilador;
	}

    
    /**
     * Compiles a fixed class and prints either its diagnostics or the size of its bytecode; it
     * replaces whatever source the shared instance held.
     */
    public static void teste() {
    	Compilador compilador = getCompilador();
    	String srcCode = 
    			"package com.quadelor.jbusiness; \n" + 
    			"public class Teste { \n" +
    			" \n" +
    			" public static String texto; \n" +
    			" public static int numero; \n" +
    			" \n" +
    		    "    public static void exec() { \n" +
    		    "        texto = \"texto\"; \n" +
    		    "        numero = 1000; \n" +
    		    "        System.out.println(\"Teste\" + texto + \" - \" + numero); \n" +
    			"    } \n" +
    			" \n" +
    			" \n" +
    			"} \n";
    	
    	compilador.setJavaSourceObject("com.quadelor.jbusiness.Teste", srcCode);
    	if (!compilador.compilaCodigoJava()) {
    		System.err.println(compilador.getDiagnostics());
    		return;
    	}
    	System.out.println("Classe criada com " + compilador.getClassInByteArrayFormat().length + " bytes");
    	
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // CONSTRUTORES E DESTRUTORES
    ///////////////////////////////////////////////////////////////////////////
    
    private Compilador() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // GETTERS AND SETTERS
    ///////////////////////////////////////////////////////////////////////////
    
	public JavaFileManagerImpl getJavaFileManagerImpl() { return javaFileManagerImpl; }
    
	/**
	 * Starting a new source drops the diagnostics and any parse tree of the previous one; earlier
	 * class outputs stay in the file manager.
	 */
	public void setJavaSourceObject(String className, String srcCode) {
		javaSourceObject = new JavaSourceObject(className, srcCode);
		diagnostics.clear();
		trees               = null;
		sourcePositions     = null;
		compilationUnitTree = null;
	}

	public JavaSourceObject getJavaSourceObject() {
		return javaSourceObject;
	}
	
	/**
	 * Each call builds a fresh task; call() returns true only when compilation finished without
	 * errors, and the class bytes then sit in javaFileManagerImpl.
	 */
	public boolean compilaCodigoJava() {
		JavaCompiler.CompilationTask compilationTask = getCompilationTask();
		return compilationTask.call();
	}
	
	
	/**
	 * Parses without compiling, then keeps the unit for the current source and a Trees helper
	 * bound to the same task. Returns false when the task is not javac's own, no unit matches, or
	 * reading fails.
	 */
	public boolean analisaCodigoJava() {
		
		JavaCompiler.CompilationTask compilationTask = getCompilationTask();
    	if (!(compilationTask instanceof JavacTask))
    		return false;
    	JavacTask javacTask = (JavacTask) compilationTask;
    	try {
			for (CompilationUnitTree compilationUnit : javacTask.parse()) {
			    if (compilationUnit.getSourceFile().equals(javaSourceObject)) {
			    	compilationUnitTree = compilationUnit;
			    	break;
			    }
			}
			// setJavaSourceObject resets this field to null, so null here means the parse produced
			// no unit for the current source.
			if (compilationUnitTree == null)
				return false;
    	} catch (IOException ioException) {
    		ioException.printStackTrace();
    		return false;
    	}
	    // Trees must come from the same task that parsed the unit so that its source positions
	    // apply to compilationUnitTree.
	    trees           = Trees.instance(javacTask);
	    sourcePositions = trees.getSourcePositions();
	    return true;
    }
	
	
	/**
	 * Builds a one-file task; the null writer sends extra compiler output to System.err, and the
	 * null class list names no classes for annotation processing.
	 */
	public JavaCompiler.CompilationTask getCompilationTask() {
	
		HashSet<JavaFileObject> javaFileObjects = new HashSet<JavaFileObject>();
    	javaFileObjects.add(javaSourceObject);
		return javaCompiler.getTask(null, javaFileManagerImpl, diagnosticListener, options, null, javaFileObjects);

	}
	
    public HashSet<Diagnostic<JavaSourceObject>> getDiagnostics() { return diagnostics; }
    
    protected HashSet<String> getOptions() {
    	return null;
	}
    
    /**
     * Looks the name up through the system class loader and yields null when nothing is found.
     */
    protected InputStream getResource(String resourceName) {
		InputStream is = ClassLoader.getSystemResourceAsStream(resourceName);
		return is;
	}
    
	/**
	 * Requires a successful analisaCodigoJava, since the walk starts at compilationUnitTree; it
	 * prints node offsets and returns null.
	 */
	public Element getElementOverCursor(Long caretPosition) {
        TreeVisitor<Void, Long> treeVisitor = new ElementLocator();
        @SuppressWarnings("unused")
		Void res = compilationUnitTree.<Void, Long>accept(treeVisitor, caretPosition);
        return null;
	}
	
	/**
	 * Matches the current source to its class output by name: the source name must end in .java
	 * and each output name in .class, and the names are compared after each suffix length is
	 * passed negated to UtilString.left. Returns null when there is no source, the suffix is
	 * absent or nothing matches.
	 */
	public byte[] getClassInByteArrayFormat() {

		if (javaSourceObject == null)
			return null;
		
		String nomeClasse = javaSourceObject.getName();
		if (!nomeClasse.endsWith(".java"))
			return null;
        nomeClasse = UtilString.left(nomeClasse, -(".java").length());
        
		for (JavaClassObject javaClassObject : javaFileManagerImpl.getJavaClassObjects()) {
			String nomeClasseAtual = javaClassObject.getName();
	        if (!nomeClasseAtual.endsWith(".class"))
	        	continue;
	        
	        nomeClasseAtual = UtilString.left(nomeClasseAtual, -(".class").length());
	        if (nomeClasseAtual.equals(nomeClasse)) {
			    ByteArrayOutputStream outputStream = javaClassObject.getOutputStream();
			    return outputStream.toByteArray();
		    }
		}
		return null;
	}
    
	/**
	 * Needs a prior successful compilaCodigoJava so that class bytes exist; the bytes go to the
	 * runtime's shared XClassLoader together with the source object's name.
	 */
	public Class<?> getCompiledClass() {

		byte[] bytes = getClassInByteArrayFormat();
		
		XClassLoader classLoader = SysRuntime.getClassLoader();
		Class<?> classe = classLoader.byteArray2Class(javaSourceObject.getName(), bytes);
		
		return classe;
	}
	
}
