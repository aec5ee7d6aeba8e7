package com.quadelor.jbusiness.gui.formCadastroRastreabilidade;

import static org.junit.Assert.assertEquals;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.sys.escopo.SysEscopoFormatado;

import org.junit.Test;

/**
 * The traceability screen opened for the seed's process 7601 of the type Expedição (stubs seed/70-telas.sql),
 * as the menu task Telas.Rastreabilidade opens it for a process id: the screen reads the process's type on the
 * program's connection and builds and selects the process's scope. The grids of the process's attachments
 * (ProcessosItems, MovpElementos) are left out here: the stand-in cannot read a table's attachments, whose query
 * binds the operand of "&" as a parameter that H2 cannot type.
 */
public class CadastroRastreabilidadeTest {

	@Test(timeout = 60000)
	public void abreParaOProcesso() throws Exception {
		BancoDeTeste.conecta("rastreabilidade");
		CadastroRastreabilidade cadastroRastreabilidade = new CadastroRastreabilidade(7601, true) {
			private static final long serialVersionUID = 1L;

			@Override
			public void setSysEscopoProcesso(SysEscopoFormatado sysEscopoProcesso) {
			}
		};
		assertEquals(7601, cadastroRastreabilidade.getProcessoId());
		assertEquals("Expedição", cadastroRastreabilidade.getProcTipo());
	}
}
