package com.quadelor.jbusiness.sys;

import static org.junit.Assert.assertEquals;

import com.quadelor.jbusiness.BancoDeTeste;

import java.math.BigDecimal;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The seed's tasks (stubs seed/50-tarefas.sql) run as the menu runs them. */
public class SysTarefaTest {
	private static SysConexao sysConexao;

	@BeforeClass
	public static void conecta() throws Exception {
		SysRuntime.getSysRuntime();
		sysConexao = BancoDeTeste.liga(new SysConexao(), "jbusiness");
		com.quadelor.sys.SysConexao.setSysConexao(sysConexao);
		// Set once, before any task runs, so that executaTarefa called straight from the tests
		// shows no progress bar.
		SysTarefa.setApresentaBarraProgresso(false);
	}

	@AfterClass
	public static void fecha() {
		sysConexao.closeConexao();
	}

	/**
	 * Client 1's CliLimite, read as a single value; the tests read it before and after task 52
	 * runs to see the task's effect.
	 */
	private static BigDecimal limite() {
		return (BigDecimal) sysConexao.readValorUnico("SELECT CliLimite FROM Clientes WHERE Cliente_ID=1", null, 0);
	}

	@Test
	public void tarefasSqlBeanShellEClasseJava() {
		BigDecimal antes = limite();
		SysTarefa.getSysTarefa(sysConexao, 52).executaTarefa(null);
		// Task 52 adds 100 to the limit, so a limit of 500 before must read 600 after.
		assertEquals(antes.add(new BigDecimal(100)), limite());

		Object quantidade = sysConexao.readValorUnico("SELECT COUNT(*) FROM CFOPsTarefas", null, 0);
		// The same count through executaScriptJava, whose returned value must equal the direct
		// query's result.
		assertEquals(quantidade, SysTarefa.executaScriptJava(sysConexao, "sysConexao.readValorUnico(\"SELECT COUNT(*) FROM CFOPsTarefas\", null, 0);"));

		// the Java task's code compiled and stored as the task's class, then run from the menu
		com.quadelor.jbusiness.javalang.Compilador compilador = com.quadelor.jbusiness.javalang.Compilador.getCompilador();
		// The source is compiled under the name getClassName gives task 55, so the class stored
		// below matches what getSysTarefa(…, 55) loads.
		compilador.setJavaSourceObject(SysTarefa.getClassName(55), sysConexao.readString("CTFCodigoJava", "CFOPsTarefas", 0, 55));
		compilador.compilaCodigoJava();
		// The class bytes go into the task's row; task 55 run from there must return the count of
		// active clients.
		sysConexao.updateValor("CTFClasseExecutavel", compilador.getClassInByteArrayFormat(), "CFOPsTarefas", 0, 55);
		Object ativos = sysConexao.readValorUnico("SELECT COUNT(*) FROM Clientes WHERE CliAtivo = 1", null, 0);
		assertEquals(ativos, SysTarefa.getSysTarefa(sysConexao, 55).executaTarefa(null));
	}

	@Test
	public void tarefaSqlSemMarcadorDeSetters() {
		String rotina = sysConexao.readString("CTFScriptSql", "CFOPsTarefas", 0, 52);
		// The row itself is edited, so the finally block must put the original text back for the
		// other tests.
		sysConexao.updateValor("CTFScriptSql", rotina.replace("/*SETTERS*/", ""), "CFOPsTarefas", 0, 52);
		try {
			BigDecimal antes = limite();
			// Drops the routine already held for task 52, so the edited script is read instead of
			// the one loaded before.
			SysTarefa.getSysTarefa(sysConexao, 52).invalidaRotina();
			SysTarefa.getSysTarefa(sysConexao, 52).executaTarefa(null);
			assertEquals(antes.add(new BigDecimal(100)), limite());
		} finally {
			sysConexao.updateValor("CTFScriptSql", rotina, "CFOPsTarefas", 0, 52);
			// Invalidated again after the restore, so a later run reads the original script and
			// not the edited one.
			SysTarefa.getSysTarefa(sysConexao, 52).invalidaRotina();
		}
	}
}
