package com.quadelor.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysExecucao;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The process job of the menu "Compilação" (Comp.compilaCFOP) on the seed process type Pedido (stubs
 * seed/60-comp.sql and 66-comp-processo.sql), step by step as the job runs them: its table, the function
 * that reads its values, the procedure of its transition's rule, its calculation procedure and its
 * load/save procedure.
 */
public class CompCfopTest {

	@Test
	public void compilaProcesso() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("compcfop");
		// the compilers keep there the text of each procedure they compile
		File logs = new File(SysExecucao.getPathLogs());
		assertTrue(logs.mkdirs());

		CompTabela compTabela = new CompTabela(sysConexao, 6032, false, null);
		assertFalse(compTabela.compilaCorrecaoConfiguracao(true));
		assertTrue(compTabela.compila());
		String codigo = compTabela.getCodigoTabela().toString();
		// global fields go to Processos, local ones to the extension of the process type and to its Clc copy
		assertTrue(codigo, codigo.contains("ALTER TABLE dbo.Processos ADD OperadorID INT"));
		assertTrue(codigo, codigo.contains("CREATE TABLE dbo.Processos06031 (ProcessoID INT REFERENCES Processos(Processo_ID), CONSTRAINT PK_Processos06031 PRIMARY KEY CLUSTERED(ProcessoID))"));
		assertTrue(codigo, codigo.contains("ALTER TABLE dbo.Processos06031Clc ADD PedValor DECIMAL(18, 2)"));
		assertTrue(codigo, codigo.contains("IF NOT EXISTS(SELECT * FROM SysConstraints WHERE SysConstraints.ID=OBJECT_ID('Processos06031Clc') AND OBJECTPROPERTY(constid, 'IsPrimaryKey')=1)"));

		CompGetValorProc compGetValorProc = new CompGetValorProc(sysConexao, 6031, null);
		assertTrue(compGetValorProc.compila());
		codigo = compGetValorProc.getCodigoGetValorProc().toString();
		assertTrue(codigo, codigo.startsWith("CREATE FUNCTION dbo.GetValorProc00000(@CFOPsCampoID INT, @ID INT, @Clc BIT=1)"));
		assertTrue(codigo, codigo.contains("IF @Clc=0 SELECT @Valor=PedValor FROM (SELECT * FROM Processos WITH(NOLOCK) INNER JOIN Processos06031 WITH(NOLOCK) ON Processos.Processo_ID=Processos06031.ProcessoID) Processos WHERE Processo_ID=@ID"));

		// the rule of the transition Aberto -> Aprovado: ProcessoId() is the procedure's parameter
		CompGetSetExec compGetSetExec = new CompGetSetExec(sysConexao, 6031, null);
		assertTrue(compGetSetExec.compila());
		File[] arquivos = new File(logs, "compcfop").listFiles((pasta, nome) -> nome.startsWith("GetSet06031ExecAntes6601_6602_"));
		assertEquals(1, arquivos.length);
		codigo = new String(Files.readAllBytes(arquivos[0].toPath()));
		assertTrue(codigo, codigo.startsWith("CREATE PROC dbo.GetSet00000ExecAntes(@ProcessoID INT, @UsuarioID INT=NULL)"));
		assertTrue(codigo, codigo.contains("IF (SELECT ISNULL(PedValor, 0) FROM Processos06031 WHERE ProcessoID = @ProcessoID) <= 0 RAISERROR ('Pedido sem valor', 16, 1)"));

		// the calculation procedure: the total follows its rule once the value is known
		CompCalc compCalc = new CompCalc(sysConexao, 6031);
		assertTrue(compCalc.compila());
		String calc = compCalc.getCodigoCalc().toString();
		assertTrue(calc, calc.contains("SELECT @PedTotal=@PedValor * 1.1"));

		CompGetSet compGetSet = new CompGetSet(sysConexao, 6031, null);
		assertTrue(compGetSet.compila());
		codigo = compGetSet.getCodigoGetSet().toString();
		assertTrue(codigo, codigo.startsWith("CREATE PROCEDURE dbo.GetSet00000(@ProcessoID INT OUTPUT,"));
		assertTrue(codigo, codigo.contains("IF (@CFOPsFaseOldID=6601 AND @CFOPsFaseID=6602) \n    BEGIN \n    SET @Erro=0 \n    EXEC @Erro=dbo.GetSet06031ExecAntes6601_6602 @ProcessoID, @UsuarioID"));
		assertTrue(codigo, codigo.contains("UPDATE Processos06031 WITH(ROWLOCK) SET \n      PedClienteID=Processos06031Clc.PedClienteID, \n      PedValor=Processos06031Clc.PedValor,"));
	}
}
