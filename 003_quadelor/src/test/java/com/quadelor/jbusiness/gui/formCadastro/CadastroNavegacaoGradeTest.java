package com.quadelor.jbusiness.gui.formCadastro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.jbusiness.gui.panels.EditSeleciona;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltroAll;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JOptionPane;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;

/**
 * The grid's Excel export (popup Exportar para Excel) of the Cadastro of the seed's Clientes with Ana's row selected:
 * "Campos da grade", the fields chosen (Nome and Cidade), all the filtered rows rather than the selected one, and no
 * file written when the save dialog is cancelled; and the
 * search upward (Procurar anterior) on a grid with no rows; a grid bound to a field, saved and restored as the
 * workplaces are.
 */
public class CadastroNavegacaoGradeTest {

	@Test(timeout = 120000)
	public void exportaXlsCamposDaGradeTodosOsRegistros() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("exportaxls");
		SysEscopoFormatado sysEscopo = new SysEscopoFormatado(SysTabelaFormatada.getSysTabelaFormatada(sysConexao, 301), null, null);
		sysEscopo.setSysFiltro(new SysFiltroAll());
		sysEscopo.invalidaSysRegistros();
		CadastroNavegacaoGrade grade = (CadastroNavegacaoGrade) new Cadastro(sysEscopo).getCadastroNavegacao();
		grade.getJTable().setRowSelectionInterval(0, 0); // Ana Souza
		assertArrayEquals(new String[] { "Ana Souza" }, grade.getNomes());
		List<String> colunas = sysEscopo.getNomeColunas();
		Object[][] campos = { { colunas.indexOf("Nome"), "Nome" }, { colunas.indexOf("Cidade"), "Cidade" } };
		// "Campos da grade"; choose the fields: yes; only the selected row: no; the fields chosen
		BancoDeTeste.respostas.addAll(Arrays.asList(0, JOptionPane.YES_OPTION, JOptionPane.NO_OPTION,
				(Consumer<JOptionPane>) painel -> ((EditSeleciona) ((Object[]) painel.getMessage())[1]).setSelecionados(campos)));
		File arquivo = new File(Files.createTempDirectory("xls").toFile(), "clientes.xls");
		BancoDeTeste.escolheArquivo(arquivo, true);
		grade.exportaXls();

		StringBuilder celulas = new StringBuilder();
		try (HSSFWorkbook hssfWorkbook = new HSSFWorkbook(new FileInputStream(arquivo))) {
			for (Row row : hssfWorkbook.getSheetAt(0))
				for (Cell cell : row)
					celulas.append(cell).append('|');
		}
		// the key first, as the export adds it when not chosen
		assertEquals("Cliente_ID|Nome|Cidade|1.0|Ana Souza|Porto Alegre|2.0|Bruno Lima|Curitiba|3.0|Carla Dias|Porto Alegre|4.0|Daniel Rocha|Florianópolis|", celulas.toString());

		// the same export, with an existing file clicked and then Cancel, leaves that file as it was
		BancoDeTeste.respostas.addAll(Arrays.asList(0, JOptionPane.YES_OPTION, JOptionPane.NO_OPTION,
				(Consumer<JOptionPane>) painel -> ((EditSeleciona) ((Object[]) painel.getMessage())[1]).setSelecionados(campos)));
		File cancelado = Files.createTempFile("clientes", ".xls").toFile();
		BancoDeTeste.escolheArquivo(cancelado, false);
		grade.exportaXls();
		assertEquals(0, cancelado.length());

		// Procurar anterior on a grid with no rows ends with the program's message
		SysEscopoFormatado vazio = new SysEscopoFormatado(sysEscopo.getSysTabela(), "0=1", null);
		vazio.setSysFiltro(new SysFiltroAll());
		vazio.invalidaSysRegistros();
		grade = (CadastroNavegacaoGrade) new Cadastro(vazio).getCadastroNavegacao();
		vazio.getSysTabela().setTermoBuscaValor("Ana");
		BancoDeTeste.mensagens.clear();
		grade.procurarNextUp();
		assertEquals("Não foi encontrada nenhuma ocorrência de \"Ana\".", BancoDeTeste.mensagens.get(0));
	}

	@Test(timeout = 120000)
	public void vinculoDoCadastroNavegacaoVolta() throws Throwable {
		assertVinculoVolta(CadastroNavegacao.class, "externalizanavegacao");
	}

	@Test(timeout = 120000)
	public void vinculoDaGradeVolta() throws Throwable {
		assertVinculoVolta(CadastroNavegacaoGrade.class, "externalizagrade");
	}

	/**
	 * A grid on the seed's Clientes bound to the field Cliente_ID (3011, of table 301) of another scope, written by
	 * dona's writeExternal and read back by dona's readExternal into a new grid, comes back bound to the same field.
	 */
	private static void assertVinculoVolta(Class<?> dona, String nomeDb) throws Throwable {
		SysTabelaFormatada clientes = SysTabelaFormatada.getSysTabelaFormatada(BancoDeTeste.conecta(nomeDb), 301);
		SysEscopoFormatado sysEscopoSysValor = new SysEscopoFormatado(clientes, null, null);
		CadastroNavegacaoGrade grade = new CadastroNavegacaoGrade(new SysEscopoFormatado(clientes, null, null));
		grade.vinculaSysValor(clientes.getSysCampo(3011), sysEscopoSysValor);
		MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(CadastroNavegacaoGrade.class, MethodHandles.lookup());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			lookup.findSpecial(dona, "writeExternal", MethodType.methodType(void.class, ObjectOutput.class), CadastroNavegacaoGrade.class)
					.invoke(grade, out);
		}
		CadastroNavegacaoGrade lida = new CadastroNavegacaoGrade();
		lookup.findSpecial(dona, "readExternal", MethodType.methodType(void.class, ObjectInput.class), CadastroNavegacaoGrade.class)
				.invoke(lida, new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertSame(clientes.getSysCampo(3011), lida.sysCampoSysValor);
	}
}
