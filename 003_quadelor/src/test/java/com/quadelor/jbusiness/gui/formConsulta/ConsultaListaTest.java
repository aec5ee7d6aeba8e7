package com.quadelor.jbusiness.gui.formConsulta;

import static org.junit.Assert.assertEquals;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.sys.escopo.SysEscopoConsulta;
import com.quadelor.sys.filtro.SysFiltroAll;
import com.quadelor.sys.tabela.SysTabelaConsulta;

import javax.swing.JTextField;

import org.junit.Test;

/** The list of the seed's query Clientes por cidade (Cadastros > Clientes por cidade), all rows filtered. */
public class ConsultaListaTest {

	private static ConsultaLista lista(String nomeDb) throws Exception {
		BancoDeTeste.conecta(nomeDb);
		SysEscopoConsulta sysEscopo = new SysEscopoConsulta(SysTabelaConsulta.getSysTabelaConsulta(302), null, null);
		sysEscopo.setSysFiltro(new SysFiltroAll());
		sysEscopo.invalidaSysRegistros();
		return new ConsultaLista(sysEscopo);
	}

	@Test(timeout = 120000)
	public void buscaParcialComColcheteProcuraOTexto() throws Exception {
		ConsultaLista.setBuscaParcial(true); // Parcial checked
		ConsultaLista lista = lista("consultabusca");
		ConsultaLista.setBuscaParcial(false);
		BancoDeTeste.find(lista, JTextField.class).setText("a[");
		BancoDeTeste.mensagens.clear();
		lista.buscaRegistro();
		assertEquals("Nenhuma ocorrência encontrada para a busca abaixo:\r\na[", BancoDeTeste.mensagens.get(0));
	}
}
