package com.quadelor.comp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.sys.SysConexao;

import org.junit.Test;

/** The query compiler on the seed definition "Limites dos clientes" (stubs seed/60-comp.sql). */
public class CompTPTest {

	@Test
	public void compilaConsulta() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("comptp");
		CompTP compTP = new CompTP(sysConexao, 6041, null);
		compTP.compila();
		String codigo = compTP.getCodigoTP().toString();
		assertFalse(codigo, compTP.hasErros());
		assertTrue(codigo, codigo.startsWith("CREATE PROCEDURE dbo.PTP00000(@ClienteID INT=NULL)"));
		// the rules are read through the parser's tokens: fields become columns of their table
		assertTrue(codigo, codigo.contains("[Cliente] = Clientes.Cliente,\n        [Dobro] = ISNULL(Clientes.CliLimite, 0)*2\n      FROM Clientes Clientes WITH(NOLOCK)\n      WHERE Cliente_ID=@ClienteID"));
		assertTrue(codigo, codigo.contains("WHERE Cliente_ID IN(SELECT ID FROM #PTP06041)"));

		// a system function without its parenthesis is an error, and the procedure is not sent
		sysConexao.executaSQL("UPDATE CFOPsTPsCampos SET CTPCRegra=? WHERE CFOPsTPsCampo_ID=?", new Object[] { "GetFator + 1", 6043 });
		compTP = new CompTP(sysConexao, 6041, null);
		compTP.compila();
		assertTrue(compTP.hasErros());
		assertTrue(compTP.getErros().toString(), compTP.getErros().toString().contains("PARENTESES \"(\" ERA ESPERADO"));
		assertFalse(compTP.salva());
	}

	@Test(timeout = 60000)
	public void getFatorSemFechamentoEErro() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("comptpfator");
		sysConexao.executaSQL("UPDATE CFOPsTPsCampos SET CTPCRegra=? WHERE CFOPsTPsCampo_ID=?", new Object[] { "GetFator(1", 6043 });
		CompTP compTP = new CompTP(sysConexao, 6041, null);
		compTP.compila();
		assertTrue(compTP.getErros().toString(), compTP.getErros().toString().contains("REGRA INCOMPLETA"));
	}
}
