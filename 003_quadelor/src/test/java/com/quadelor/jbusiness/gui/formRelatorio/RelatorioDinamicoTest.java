/*
 * Builds a formatted scope over table 301 with every row. It finds the report template by its name
 * and creates a dynamic report on the Cliente and CliCidade fields, ordered by Cliente. The report
 * opens in Relatorio with no parameters. The first page's text elements are read from the viewer's
 * JasperPrint. The same print is then saved through the viewer's single-sheet Excel contributor
 * and read back cell by cell with POI.
 */
package com.quadelor.jbusiness.gui.formRelatorio;

import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRelatorioDinamico;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltroAll;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRSaveContributor;
import net.sf.jasperreports.view.save.JRSingleSheetXlsSaveContributor;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;

/**
 * The dynamic report of the Cadastro grid of the seed's Clientes (Relatorio.executaRelatorioDinamico
 * after its dialogs: template "Relatório Dinâmico Retrato", fields Nome and Cidade, ordered by Nome),
 * shown in Relatorio and saved by the viewer as a single-sheet Excel file.
 */
public class RelatorioDinamicoTest {

	@Test
	public void relatorioDosRegistrosDaGradeExportadoEmXls() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("dinamico");
		SysTabelaFormatada clientes = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, 301);
		SysEscopoFormatado sysEscopo = new SysEscopoFormatado(clientes, null, null);
		sysEscopo.setSysFiltro(new SysFiltroAll());
		sysEscopo.invalidaSysRegistros();
		// The template is looked up by its name, not a fixed id.
		Integer relatorioId = (Integer) sysConexao.readValorUnico("SELECT CFOPsRelatorio_ID FROM CFOPsRelatorios WHERE CFOPsRelatorio=?", new Object[] { "Relatório Dinâmico Retrato" }, 0);
		SysCampoFormatado nome = clientes.getSysCampo("Cliente");
		// The second list is the ordering, Cliente alone, so the rows come out sorted by name.
		SysRelatorioDinamico sysRelatorioDinamico = new SysRelatorioDinamico(relatorioId, sysEscopo, Arrays.asList(nome, clientes.getSysCampo("CliCidade")), Arrays.asList(nome));
		Relatorio relatorio = new Relatorio(sysRelatorioDinamico.getSysRelatorio(), new HashMap<String, Object>());

		JasperPrint jasperPrint = relatorio.getRelatorioViewer().getJasperPrint();
		StringBuilder texto = new StringBuilder();
		// Only text elements are joined, each followed by '|', in the page's element order; labels
		// and values both count, so the headers Nome and Cidade come before the rows.
		jasperPrint.getPages().get(0).getElements().forEach(e -> { if (e instanceof JRPrintText) texto.append(((JRPrintText) e).getFullText()).append('|'); });
		// contains rather than equals, so other text on the page does not break the match.
		assertTrue(texto.toString(), texto.toString().contains("Nome|Cidade|Ana Souza|Porto Alegre|Bruno Lima|Curitiba|Carla Dias|Porto Alegre|Daniel Rocha|Florianópolis|"));

		File arquivo = new File(Files.createTempDirectory("xls").toFile(), "clientes.xls");
		// Only the single-sheet XLS contributor among the viewer's save options writes the file.
		for (JRSaveContributor jrSaveContributor : relatorio.getRelatorioViewer().getSaveContributors())
			if (jrSaveContributor instanceof JRSingleSheetXlsSaveContributor)
				jrSaveContributor.save(jasperPrint, arquivo);
		StringBuilder celulas = new StringBuilder();
		try (HSSFWorkbook hssfWorkbook = new HSSFWorkbook(new FileInputStream(arquivo))) {
			for (Row row : hssfWorkbook.getSheetAt(0))
				for (Cell cell : row)
					if (!cell.toString().isEmpty()) celulas.append(cell).append('|');
		}
		assertTrue(celulas.toString(), celulas.toString().contains("Ana Souza|Porto Alegre|Bruno Lima|Curitiba|Carla Dias|Porto Alegre|Daniel Rocha|Florianópolis|"));
	}
}
