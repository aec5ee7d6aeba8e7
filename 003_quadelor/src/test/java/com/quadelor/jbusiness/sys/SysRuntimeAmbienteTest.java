package com.quadelor.jbusiness.sys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.jbusiness.gui.Workplace;
import com.quadelor.jbusiness.gui.WorkplaceTabbedPane;
import com.quadelor.jbusiness.gui.Workplaces;
import com.quadelor.jbusiness.gui.formCadastro.Cadastro;
import com.quadelor.jbusiness.gui.formCadastro.CadastroConjuntos;
import com.quadelor.jbusiness.gui.formConsulta.Consulta;
import com.quadelor.jbusiness.gui.formGrafico.GraficoPizza;
import com.quadelor.jbusiness.gui.formTarefa.TarefaResultados;
import com.quadelor.sys.filtro.SysFiltroAll;
import com.quadelor.sys.tabela.SysTabelaConsulta;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** The environment (.amb) written on close and read on start: the workplaces' panels with the scopes they show. */
public class SysRuntimeAmbienteTest {

	@Test(timeout = 120000)
	public void cadastroConsultaEConjuntosVoltam() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		SysConexao sysConexao = BancoDeTeste.conecta("ambiente");
		SwingUtilities.invokeAndWait(() -> {
			Workplaces workplaces = abreWorkplaces();
			// as Cadastros > Clientes and Cadastros > Clientes por cidade open them, filtering all
			SysTabelaFormatada clientes = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, 301);
			Cadastro cadastro = Cadastro.openCadastro(clientes, null, new SysFiltroAll());
			Consulta.openConsulta(SysTabelaConsulta.getSysTabelaConsulta(302), null, new SysFiltroAll(), null);
			cadastro.getSysEscopo().selectSysRegistroId(1);
			CadastroConjuntos.openCadastroConjuntos(cadastro.getSysEscopo());
			assertTrue(SysRuntime.saveAmbiente());

			assertTrue(SysRuntime.loadAmbiente());
			assertNotSame(workplaces, SysRuntime.getWorkplaces());
			List<Component> paineis = paineisDoWorkplace();
			assertEquals(3, paineis.size());
			Cadastro cadastroLido = (Cadastro) paineis.get(0);
			assertNotSame(cadastro.getSysEscopo(), cadastroLido.getSysEscopo());
			assertEquals(4, cadastroLido.getSysEscopo().getSysRegistros().size());
			assertEquals(4, ((Consulta) paineis.get(1)).getConsultaLista().getJTable().getRowCount());
			// the sets screen follows the restored Cadastro: client 1 is in the set "Região Sul"
			CadastroConjuntos conjuntosLido = (CadastroConjuntos) paineis.get(2);
			assertSame(cadastroLido.getSysEscopo(), conjuntosLido.getSysEscopo());
			cadastroLido.getSysEscopo().selectSysRegistroId(1);
			assertArrayEquals(new Integer[] { 1 }, conjuntosLido.getSelecionados());
		});
		// a file cut short: nothing restored, the main window starts with an empty workplace
		File amb = new File(SysRuntime.getFileUser(), "ambiente.Padrao.amb");
		try (RandomAccessFile file = new RandomAccessFile(amb, "rw")) {
			file.setLength(file.length() * 2 / 3);
		}
		SwingUtilities.invokeAndWait(() -> {
			assertFalse(SysRuntime.loadAmbiente());
			assertNull(SysRuntime.getWorkplaces());
		});
	}

	@Test(timeout = 120000)
	public void resultadosEPizzaVoltam() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		SysConexao sysConexao = BancoDeTeste.conecta("ambientePaineis");
		SwingUtilities.invokeAndWait(() -> {
			abreWorkplaces();
			// as Cadastros > Clientes, Tarefas > Reajuste de limites and Telas > Participação das Contas open them
			Cadastro.openCadastro(SysTabelaFormatada.getSysTabelaFormatada(sysConexao, 301), null, new SysFiltroAll());
			new TarefaResultados("Clientes reajustados: 2").showPanel();
			new GraficoPizza("Participação das Contas", new ArrayList<Object[]>()).showPanel();
			assertTrue(SysRuntime.saveAmbiente());

			assertTrue(SysRuntime.loadAmbiente());
			List<Component> paineis = paineisDoWorkplace();
			assertEquals(3, paineis.size());
			assertEquals(4, ((Cadastro) paineis.get(0)).getSysEscopo().getSysRegistros().size());
			assertTrue(paineis.get(1) instanceof TarefaResultados);
			assertEquals("Participação das Contas", paineis.get(2).getName());
		});
	}

	/** A main window's workplaces with one empty workplace, as the start leaves them with no environment. */
	private static Workplaces abreWorkplaces() {
		Workplaces workplaces = new Workplaces();
		workplaces.add(new Workplace());
		SysRuntime.setWorkplaces(workplaces);
		return workplaces;
	}

	/** The panels in the tabs of the selected workplace, in order. */
	private static List<Component> paineisDoWorkplace() {
		List<Component> paineis = new ArrayList<Component>();
		for (WorkplaceTabbedPane wTabbedPane : WorkplaceTabbedPane.getWorkplaceTabbedPanes(SysRuntime.getWorkplaces().getSelectedWorkplace()))
			for (int i = 0; i < wTabbedPane.getTabCount(); i++)
				paineis.add(wTabbedPane.getComponentAt(i));
		return paineis;
	}
}
