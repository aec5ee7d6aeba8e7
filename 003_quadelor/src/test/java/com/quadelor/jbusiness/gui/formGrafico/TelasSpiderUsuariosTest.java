package com.quadelor.jbusiness.gui.formGrafico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.jbusiness.gui.Workplace;
import com.quadelor.jbusiness.gui.Workplaces;
import com.quadelor.jbusiness.gui.formCadastro.CadastroUsuarios;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.sys.SysTarefa;
import com.quadelor.sys.escopo.SysEscopoFormatado;

import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.SpiderWebPlot;
import org.junit.Test;

/**
 * The menu Telas over the seed's skills and users (stubs seed/72-telas-spider-usuarios.sql): the spider chart of the
 * skills, one series per person (first column), one axis per skill (second) at its level (third); and the users screen,
 * which only the table whose singular name is Usuario has, refused by the task that opens it over Clientes.
 */
public class TelasSpiderUsuariosTest {

	@Test(timeout = 120000)
	public void spiderDasHabilidadesETelaDeUsuariosSoDeUsuarios() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("telasspider");
		GraficoSpider graficoSpider = new GraficoSpider("Habilidades da Equipe", sysConexao,
				"SELECT HabPessoa, Habilidade, HabNivel FROM Habilidades ORDER BY Habilidade_ID");
		SpiderWebPlot spiderWebPlot = (SpiderWebPlot) graficoSpider.jFreeChart.getPlot();
		LegendItemCollection legendItems = spiderWebPlot.getLegendItems();
		List<String> series = new ArrayList<String>();
		for (int i = 0; i < legendItems.getItemCount(); i++)
			series.add(legendItems.get(i).getLabel());
		assertEquals("[Carlos, Marta]", series.toString());
		assertEquals("[Vendas, Negociação, Atendimento, Informática]", spiderWebPlot.getDataset().getColumnKeys().toString());
		assertEquals(5, spiderWebPlot.getDataset().getValue("Marta", "Atendimento").intValue());
		// the same chart from records, and a bar chart's axes named after category and value
		ArrayList<Object[]> registros = new ArrayList<Object[]>();
		registros.add(new Object[] { "Ana", "Vendas", 3 });
		graficoSpider = new GraficoSpider("Manual", "Habilidade", "Nível", registros);
		assertEquals(3, ((SpiderWebPlot) graficoSpider.jFreeChart.getPlot()).getDataset().getValue("Ana", "Vendas").intValue());
		CategoryPlot categoryPlot = new GraficoBarras("Níveis", sysConexao, "SELECT HabPessoa, Habilidade, HabNivel FROM Habilidades").jFreeChart.getCategoryPlot();
		assertEquals("Habilidade|HabNivel", categoryPlot.getDomainAxis().getLabel() + "|" + categoryPlot.getRangeAxis().getLabel());

		// the main window's workplace, where the screen looks for one already open
		Workplaces workplaces = new Workplaces();
		workplaces.addTab("Principal", new Workplace());
		SysRuntime.setWorkplaces(workplaces);
		assertTrue(CadastroUsuarios.canOpenUsuarios(new SysEscopoFormatado(sysConexao, 0, "Usuarios", null)));
		SysTarefa.setApresentaBarraProgresso(false);
		SysTarefa.getSysTarefa(sysConexao, 742).executaTarefa(null);
		assertEquals("A tabela \"Clientes\" não possui tratamento de usuarios", BancoDeTeste.mensagens.get(BancoDeTeste.mensagens.size() - 1));
	}
}
