/*
 * Converts the seed's old report 4 through Other.convertRelatorio, with the margin question
 * answered from BancoDeTeste.respostas. It then loads the stored JRXML back with JasperReports and
 * checks the query, parameter types, page sizes and bands, and that the report compiles and fills.
 * Separately, it converts single VBScript report expressions to Java.
 */
package com.quadelor.jbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.uteis.Other;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.junit.Test;

/**
 * The old report definition 4 of the seed converted to JRXML (menu task Relatorios.ConverteUsuarios), and
 * the conversion of its VBScript expressions.
 */
public class Relatorios2JasperTest {

	@Test(timeout = 120000)
	public void converteDefinicaoEmJrxmlQueCompila() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("relatorios2jasper");
		BancoDeTeste.respostas.add(1); // "Deseja recalcular as margens do relatório?" no
		Other.convertRelatorio(sysConexao, 4);

		// The converted JRXML is read back from the definition's CFRSource column and parsed as
		// UTF-8.
		String jrxml = sysConexao.readString("CFRSource", "CFOPsRelatorios", 0, 4);
		JasperDesign jasperDesign = JRXmlLoader.load(new ByteArrayInputStream(jrxml.getBytes("UTF-8")));
		// The name concatenated into the data source becomes a $P!{} text parameter, declared as String.
		assertEquals("SELECT Usuario_ID, Usuario FROM Usuarios WHERE IsGrupo=$P!{Grupo} ORDER BY Usuario", jasperDesign.getQuery().getText());
		assertEquals(String.class, jasperDesign.getParametersMap().get("Grupo").getValueClass());
		assertEquals(595, jasperDesign.getPageWidth()); // twips / 20

		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("Grupo", "1");
		// Grupo is a $P! text parameter, so the value "1" is pasted into the query as IsGrupo=1
		// before it runs on the seed's connection.
		assertNotNull(JasperFillManager.fillReport(JasperCompileManager.compileReport(jasperDesign), parametros, sysConexao.getConnection()));
	}

	@Test(timeout = 60000)
	public void margensRecalculadasCabemNaPagina() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("relatorios2jaspermargens");
		BancoDeTeste.respostas.add(0); // "Deseja recalcular as margens do relatório?" yes
		Other.convertRelatorio(sysConexao, 4);

		String jrxml = sysConexao.readString("CFRSource", "CFOPsRelatorios", 0, 4);
		JasperDesign jasperDesign = JRXmlLoader.load(new ByteArrayInputStream(jrxml.getBytes("UTF-8")));
		// 95 divided by 2 is 47.5, and the margin keeps 47.
		assertEquals(47, jasperDesign.getLeftMargin()); // (595 - the title's 500) / 2
		assertNotNull(JasperCompileManager.compileReport(jasperDesign));
	}

	@Test(timeout = 60000)
	public void campoDoTituloRepetidoNaPaginaSaiSoNaPagina() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("relatorios2jasperrepetido");
		// Adds field 5, holding the report's title text, to section 2. The asserts then require
		// the title band to be empty and the page header to hold two elements.
		sysConexao.executaSQL("INSERT INTO RelatoriosCampos(RelatoriosCampo_ID, RelatoriosCampo, RPCTipo, RPCSourceField, RPCHAlign, RPCVAlign, RPCWidth, RPCHeight, RPCVisible, RPCRelatoriosSecaoID)"
				+ " VALUES (5, 'Titulo', 1, 'Usuários do Grupo', 2, 0, 10000, 400, 1, 2)");
		BancoDeTeste.respostas.add(1); // "Deseja recalcular as margens do relatório?" no
		Other.convertRelatorio(sysConexao, 4);

		String jrxml = sysConexao.readString("CFRSource", "CFOPsRelatorios", 0, 4);
		JasperDesign jasperDesign = JRXmlLoader.load(new ByteArrayInputStream(jrxml.getBytes("UTF-8")));
		assertEquals(0, jasperDesign.getTitle().getElements().length);
		assertEquals(2, jasperDesign.getPageHeader().getElements().length);
	}

	@Test
	public void converteExpressoesVBScriptEmJava() {
		// Dados("name") becomes the field reference $F{name}.
		assertEquals("$F{Usuario}", converte("Dados(\"Usuario\")"));
		// UCase maps to toUpperCase() and the & concatenation to +, with the string literals kept
		// as they are.
		assertEquals("$F{Usuario}.toUpperCase() + \" (\" + $F{Usuario_ID} + \")\"", converte("UCase(Dados(\"Usuario\")) & \" (\" & Dados(\"Usuario_ID\") & \")\""));
		// GetPage() becomes the page-number variable in parentheses, and a bare Date becomes the
		// current date.
		assertEquals("\"Página \" + ($V{PAGE_NUMBER})", converte("\"Página \" & GetPage()"));
		assertEquals("\"Emitido em \" + new java.util.Date()", converte("\"Emitido em \" & Date"));
	}

	private static String converte(String expressao) {
		// Passes the same 0 and 4 that the readString calls above use for report 4.
		return new VBScript2Java().convertExpressaoRelatorio(expressao, 0, 4);
	}
}
