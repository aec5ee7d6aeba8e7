/*
 * Compiles source for Tarefa_00091 in memory and runs its execute method through
 * SysTarefa.executaClasseJava. One test recompiles the same class name with a new body; the other
 * compiles a syntax error.
 */
package com.quadelor.jbusiness.javalang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.sys.SysTarefa;

import java.util.HashMap;

import org.junit.Test;

/** Java tasks compiled in memory and loaded through the tasks' class loader (XClassLoader). */
public class CompiladorTest {
	private static final String CLASSE = "com.quadelor.jbusiness.Tarefa_00091";

	private static Object compilaExecuta(Compilador compilador, String retorno) {
		compilador.setJavaSourceObject(CLASSE, "package com.quadelor.jbusiness;\n"
				+ "public class Tarefa_00091 {\n"
				+ "\tpublic Object execute(java.util.Map<String, Object> parametros) { return " + retorno + "; }\n"
				+ "}\n");
		// The diagnostics are the assertion message, so a compile failure shows its cause.
		assertTrue(compilador.getDiagnostics().toString(), compilador.compilaCodigoJava());
		return SysTarefa.executaClasseJava(compilador.getCompiledClass(), new HashMap<String, Object>());
	}

	@Test
	public void recompiladaCarregaAVersaoNova() {
		Compilador compilador = Compilador.getCompilador();
		assertEquals(1, compilaExecuta(compilador, "1"));
		// Same class name, new body: the result "dois" shows the new class is loaded, not the
		// first one.
		assertEquals("dois", compilaExecuta(compilador, "\"dois\""));
	}

	@Test
	public void erroDeCompilacaoDevolveDiagnostico() {
		Compilador compilador = Compilador.getCompilador();
		compilador.setJavaSourceObject(CLASSE, "package com.quadelor.jbusiness;\npublic class Tarefa_00091 {\n\tint x = ;\n}\n");
		assertFalse(compilador.compilaCodigoJava());
		assertEquals(1, compilador.getDiagnostics().size());
		assertEquals(3, compilador.getDiagnostics().iterator().next().getLineNumber());
		assertNull(compilador.getClassInByteArrayFormat());
	}
}
