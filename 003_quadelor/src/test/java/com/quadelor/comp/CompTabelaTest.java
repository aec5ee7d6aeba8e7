package com.quadelor.comp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.sys.SysConexao;

import org.junit.Test;

/**
 * The table job of the menu "Compilação" (Comp.compilaTabela) on the seed definition Contatos (stubs
 * seed/60-comp.sql), step by step as the job runs them: the table, its trigger, its rules' procedure,
 * its detail grid's procedure and its navigation view.
 */
public class CompTabelaTest {

	@Test
	public void compilaTabela() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("comptabela");
		CompTabela compTabela = new CompTabela(sysConexao, 6001, false, null);
		assertFalse(compTabela.compilaCorrecaoConfiguracao(true));
		assertTrue(compTabela.compila());
		String codigo = compTabela.getCodigoTabela().toString();
		// the table is created with its primary index, then each field of the definition is added with its type
		assertTrue(codigo, codigo.contains("CREATE TABLE dbo.Contatos (Contato_ID INT IDENTITY, CONSTRAINT PK_Contatos_ID PRIMARY KEY CLUSTERED(Contato_ID))"));
		assertTrue(codigo, codigo.contains("ALTER TABLE dbo.Contatos ADD Contato VARCHAR(100)"));
		assertTrue(codigo, codigo.contains("ALTER TABLE dbo.Contatos ADD CttEmail VARCHAR(100)"));
		assertTrue(codigo, codigo.contains("ALTER TABLE dbo.Contatos ADD CttValor DECIMAL(18, 2)"));
		assertTrue(codigo, codigo.contains("INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('Contatos') AND SC.name='CttValor' WHERE CFOPsCampo_ID=6014"));

		assertTrue(compTabela.compilaTrigger());
		codigo = compTabela.getCodigoTabela().toString();
		assertTrue(codigo, codigo.startsWith("CREATE TRIGGER ContatosUpd ON Contatos FOR INSERT, UPDATE, DELETE AS"));
		assertTrue(codigo, codigo.contains("SELECT 6001, COALESCE(INSERTED.Contato_ID, DELETED.Contato_ID), GETDATE(), @CurrentUserID,"));

		CompCalc compCalc = new CompCalc(sysConexao, "Contatos", null);
		assertTrue(compCalc.compila());
		codigo = compCalc.getCodigoCalc().toString();
		assertTrue(codigo, codigo.startsWith("CREATE PROCEDURE dbo.Calc00000(@CampoID INT,"));
		assertTrue(codigo, codigo.contains("IF @CampoID=6014 UPDATE Contatos WITH(ROWLOCK) SET @OldValor=CttValor, CttValor=CONVERT(DECIMAL(18, 2),@Valor) WHERE Contato_ID=@ContatoID"));

		CompVlr compVlr = new CompVlr(sysConexao, 6001, null);
		assertTrue(compVlr.compila());
		codigo = compVlr.getCodigoVlr().toString();
		assertTrue(codigo, codigo.startsWith("CREATE PROCEDURE dbo.Vlr00000("));
		assertTrue(codigo, codigo.contains("VALUES (6014, @CttValor, @Resultado, 1, 1)"));

		CompView compView = new CompView(sysConexao, 6001, null);
		assertTrue(compView.compila());
		codigo = compView.getCodigoView().toString();
		assertTrue(codigo, codigo.startsWith("CREATE VIEW dbo.Lista00000 AS"));
		assertTrue(codigo, codigo.contains("Contato [Nome], \n    CttEmail [E-mail], \n    CttValor [Valor] \n  FROM Contatos T WITH(NOLOCK)"));
	}
}
