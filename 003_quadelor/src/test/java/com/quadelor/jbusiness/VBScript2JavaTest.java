/*
 * Feeds VBScript tasks to VBScript2Java as task 90 and asserts fragments of the generated Java.
 * For some sources it also compiles the whole result with the program's Compilador. Report
 * expressions go through convertExpressaoRelatorio instead, and the timed tests cover sources that
 * must convert without hanging.
 */
package com.quadelor.jbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.javalang.Compilador;

import org.junit.Test;

/** VBScript to Java: the rules of expressions, strings, If/For/Select, and the result compiles. */
public class VBScript2JavaTest {

	private static String converte(String vb) {
		VBScript2Java conversor = new VBScript2Java();
		// The number 90 also names the generated class, Tarefa_00090.
		conversor.setExpr(vb, 90);
		assertTrue(conversor.convertVbScript());
		return conversor.getResultado();
	}

	private static void contem(String java, String trecho) {
		assertTrue(trecho + " em\n" + java, java.contains(trecho));
	}

	private static void compila(String java) {
		Compilador compilador = Compilador.getCompilador();
		// The source object's name must match the public class the conversion emits, since Java
		// requires a public class to match its source's name.
		compilador.setJavaSourceObject("com.quadelor.jbusiness.Tarefa_00090", java);
		assertTrue(compilador.getDiagnostics() + "\n" + java, compilador.compilaCodigoJava());
	}

	private static String relatorio(String vb) {
		return new VBScript2Java().convertExpressaoRelatorio(vb, 0, 1);
	}

	@Test
	public void converteEstruturasQueCompilam() {
		// The loop adds 2*i for i from 1 to 10, 110 in all, which is the value the Case 110 branch
		// matches.
		String java = converte("Sub Main()\n"
				+ "\tDim soma\n\tDim i\n\tDim faixa\n\tDim ok\n"
				+ "\tsoma = 0\n"
				+ "\tFor i = 1 To 10\n\t\tsoma = soma + i * 2\n\tNext\n"
				+ "\tSelect Case soma\n\t\tCase 110\n\t\t\tfaixa = \"esperada\"\n\t\tCase Else\n\t\t\tfaixa = \"outra\"\n\tEnd Select\n"
				+ "\tIf soma > 50 Then\n\t\tfaixa = faixa & \" alta\"\n\tElseIf soma > 10 Then\n\t\tfaixa = \"baixa\"\n\tElse\n\t\tfaixa = \"nula\"\n\tEnd If\n"
				+ "\tok = Base.ExecISQL(Conn, \"UPDATE T SET V = '\" & soma & \"'\")\n"
				+ "End Sub\n");
		contem(java, "public class Tarefa_00090");
		contem(java, "java.lang.Integer i = null;");
		contem(java, "for(i=1; i<=10; i++) {");
		// Numeric variables are boxed Integers, so arithmetic unwraps them with intValue and wraps
		// the result again with valueOf.
		contem(java, "soma = java.lang.Integer.valueOf(soma.intValue()+i*2);");
		contem(java, "if ((soma)==110) {");
		contem(java, "faixa = java.lang.String.valueOf(faixa + \" alta\");");
		contem(java, "} else if (soma.compareTo(new Integer(10))>0) {");
		contem(java, "ok = Old.executaSQL(SysConexao.getSysConexao().getConnection(), \"UPDATE T SET V = '\" + (soma) + \"'\");");

		compila(java);
	}

	@Test
	public void converteExpressoesDeRelatorio() {
		assertEquals("new java.util.Date()", relatorio("Date()"));
		// Report expressions lose their spaces and keep their parentheses and operator order.
		assertEquals("1+2*3", relatorio("1 + 2 * 3"));
		assertEquals("(1+2)*3+4", relatorio("(1 + 2) * 3 + 4"));
	}

	@Test(timeout = 10000)
	public void linhaNaoReconhecidaNoForNaoTrava() {
		// The line "i = 1 +" is incomplete inside the For, and the timeout turns a hang into a
		// failure.
		converte("Sub Main()\n\tDim i\n\tFor i = 1 To 2\n\t\ti = 1 +\n\tNext\nEnd Sub\n");
	}

	@Test(timeout = 10000)
	public void ifDeUmaLinhaEReDimSemParentesesNaoTravam() {
		// The trailing ' comment ends the one-line If, so the next line, a = 3, must still be
		// converted as its own statement.
		contem(converte("Sub Main()\n\tDim a\n\ta = 1\n\tIf a = 1 Then a = 2 ' nota\n\ta = 3\nEnd Sub\n"), "a = java.lang.Integer.valueOf(3);");
		converte("Sub Main()\n\tDim a\n\ta = 1\n\tIf a = 1 Then a = 2");
		converte("Sub Main()\n\tDim a\n\tReDim a\nEnd Sub\n");
	}

	@Test
	public void doLoopEAspasDobradasCompilam() {
		String java = converte("Sub Main()\n\tDim a\n\tDim s\n\ta = 1\n\tDo\n\t\ta = a + 1\n\t\tIf a > 5 Then Exit Do\n\tLoop\n"
				+ "\ts = \"diz \"\"oi\"\"\"\n\ta = CInt(s)\nEnd Sub\n");
		contem(java, "} while (true);");
		// The VBScript doubled quote inside a string becomes an escaped Java quote.
		contem(java, "s = java.lang.String.valueOf(\"diz \\\"oi\\\"\");");
		contem(java, "Old.CLngInt(s)");
		compila(java);
	}
}
