/*
 * Checks how SysDetalhe notifies its listeners, and how the details of Cadastro 301 and Consulta
 * 302 behave in three cases: when closed, after a revalidation whose listener throws, and with no
 * record loaded. Ouvinte records every event type and throws on a REVALIDATED that comes first.
 * That lets a test check whether a detail still sends later events after a listener failure. A
 * connection opened once for the class is installed as the global one before any scope is built.
 */
package com.quadelor.sys.detalhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.escopo.SysEscopoConsulta;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltroAll;
import com.quadelor.sys.tabela.SysTabelaConsulta;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The details of the seed's Cadastro Clientes and Consulta "Clientes por cidade" (stubs
 * seed/30-cadastro.sql).
 */
public class SysDetalheTest {
	private static SysConexao sysConexao;

	@BeforeClass
	public static void conecta() throws Exception {
		sysConexao = BancoDeTeste.liga(new SysConexao(), "jbusiness");
		SysConexao.setSysConexao(sysConexao);
	}

	@AfterClass
	public static void fecha() {
		sysConexao.closeConexao();
	}

	/** Records the event types; throws once, on the first REVALIDATED. */
	private static class Ouvinte implements SysDetalhe.SysDetalheListener {
		/**
		 * Event types in the order they arrived, which the tests read back through toString or
		 * contains.
		 */
		final ArrayList<SysDetalhe.SysDetalheEventType> eventos = new ArrayList<SysDetalhe.SysDetalheEventType>();

		@Override
		public void sysDetalheChanged(SysDetalhe.SysDetalheEvent sysDetalheEvent) {
			eventos.add(sysDetalheEvent.getSysDetalheEventType());
			// Throws only when REVALIDATED is the very first event recorded; later events, even
			// another REVALIDATED, are just recorded.
			if (sysDetalheEvent.getSysDetalheEventType() == SysDetalhe.SysDetalheEventType.SYSDETALHE_REVALIDATED && eventos.size() == 1) {
				throw new IllegalStateException("falha do ouvinte");
			}
		}
	}

	@Test
	public void ouvinteQueSeRemoveNoFechamento() {
		final SysDetalhe sysDetalhe = new SysDetalhe();
		SysDetalhe.SysDetalheListener removeSe = new SysDetalhe.SysDetalheListener() {
			@Override
			public void sysDetalheChanged(SysDetalhe.SysDetalheEvent sysDetalheEvent) {
				// The listener removes itself while listeners are being notified, which changes
				// the list during the notification.
				sysDetalhe.removeSysDetalheListener(this);
			}
		};
		Ouvinte ouvinte = new Ouvinte();
		sysDetalhe.addSysDetalheListener(removeSe);
		sysDetalhe.addSysDetalheListener(ouvinte);
		sysDetalhe.wasRequestClose(sysDetalhe);
		// Ouvinte, added after the self-removing listener, must get CLOSED exactly once: the
		// removal neither skips it nor repeats the event.
		assertEquals("[SYSDETALHE_CLOSED]", ouvinte.eventos.toString());
	}

	@Test
	public void invalidaDepoisDeFalhaNaRevalidacao() {
		SysDetalheFormatado sysDetalheFormatado = new SysEscopoFormatado(SysTabelaFormatada.getSysTabelaFormatada(sysConexao, 301), null, null).getSysDetalhe();
		SysDetalheConsulta sysDetalheConsulta = new SysEscopoConsulta(SysTabelaConsulta.getSysTabelaConsulta(302), null, null).getSysDetalhe();
		Ouvinte ouvinteFormatado = new Ouvinte();
		Ouvinte ouvinteConsulta = new Ouvinte();
		sysDetalheFormatado.addSysDetalheListener(ouvinteFormatado);
		sysDetalheConsulta.addSysDetalheListener(ouvinteConsulta);
		try {
			// The first REVALIDATED makes Ouvinte throw, and the exception must reach this caller;
			// fail() runs only if it does not.
			sysDetalheFormatado.revalidaSysDetalhe();
			fail();
		} catch (IllegalStateException e) {
		}
		try {
			sysDetalheConsulta.revalidaSysDetalhe();
			fail();
		} catch (IllegalStateException e) {
		}
		// After the failed revalidation, invalidation must still reach the same listeners, so each
		// event list must hold INVALIDATED.
		sysDetalheFormatado.invalidaSysDetalhe();
		sysDetalheConsulta.invalidaSysDetalhe();
		assertTrue(ouvinteFormatado.eventos.toString(), ouvinteFormatado.eventos.contains(SysDetalhe.SysDetalheEventType.SYSDETALHE_INVALIDATED));
		assertTrue(ouvinteConsulta.eventos.toString(), ouvinteConsulta.eventos.contains(SysDetalhe.SysDetalheEventType.SYSDETALHE_INVALIDATED));
	}

	@Test
	public void detalheConsultaFechadoIgnoraSelecao() {
		SysEscopoConsulta sysEscopo = new SysEscopoConsulta(SysTabelaConsulta.getSysTabelaConsulta(302), null, null);
		sysEscopo.setSysFiltro(new SysFiltroAll());
		sysEscopo.invalidaSysRegistros();
		SysDetalheConsulta sysDetalhe = sysEscopo.getSysDetalhe();
		// With every record loaded, the Consulta detail still has no fields before a row is
		// selected.
		assertEquals(0, sysDetalhe.getCountSysCampos());
		sysDetalhe.wasRequestClose(sysDetalhe);
		assertTrue(sysEscopo.selectSysRegistroRow(0));
		// Once closed, the detail ignores the selection: selecting row 0 succeeds, but the field
		// count stays 0.
		assertEquals(0, sysDetalhe.getCountSysCampos());
	}

	@Test
	public void colaValoresSemRegistroCarregado() {
		SysDetalheFormatado sysDetalhe = new SysEscopoFormatado(SysTabelaFormatada.getSysTabelaFormatada(sysConexao, 301), null, null).getSysDetalhe();
		sysDetalhe.invalidaSysDetalhe();
		sysDetalhe.setXmlValues("<SysRegistro id=\"1\"><CliCidade id=\"3013\" alias=\"Cidade\" resultado=\"\"><![CDATA[Porto]]></CliCidade></SysRegistro>");
		// After invalidaSysDetalhe no record is loaded, so pasting values as XML must not create
		// fields.
		assertFalse(sysDetalhe.getCountSysCampos() > 0);
	}
}
