package com.quadelor.jbusiness.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.BancoDeTeste;

import java.util.Map;

import org.junit.Test;

/**
 * The menu's report editor tasks: the seed report opened in the editor (Relatórios > Edita Tarefas do
 * Sistema) and saved from it (Relatórios > Salva do Editor).
 */
public class SysRelatorioTest {

	@Test(timeout = 120000)
	public void salvaDoEditorGravaORelatorioNovo() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("sysrelatorio");
		SysRelatorio.edita(sysConexao, 1);
		SysRelatorio.saveActiveReportFromIReport();
		assertEquals("Relatório (TarefasDoSistema) salvo com sucesso!", BancoDeTeste.mensagens.get(0));
		Map<String, Object> registro = sysConexao.readRegistroUnicoToMap("SELECT CFRSource, CFRJasperReport FROM CFOPsRelatorios WHERE CFOPsRelatorio=?", new Object[] { "TarefasDoSistema" });
		assertTrue(((String) registro.get("CFRSource")).contains("name=\"TarefasDoSistema\""));
		assertTrue(registro.get("CFRJasperReport") != null);
	}
}
