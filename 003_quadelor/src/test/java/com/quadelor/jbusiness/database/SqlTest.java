package com.quadelor.jbusiness.database;

import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.jbusiness.sys.SysConexao;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/** The old query helper that NFe2 and the converted tasks read through (Sql.openRecordset). */
public class SqlTest {

	@Test
	public void fecharOResultadoFechaOComando() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("sqlrecordset");
		ResultSet rst = Sql.openRecordset(sysConexao, "SELECT Usuario FROM Usuarios", null);
		Statement statement = rst.getStatement();
		rst.close();
		assertTrue(statement.isClosed());
	}
}
