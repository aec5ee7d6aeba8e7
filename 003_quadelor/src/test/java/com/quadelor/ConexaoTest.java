/*
 * Integration tests of Conexao against a live database reached through the driver's JDBC URL.
 * Before each test a new connection is opened as admin and every log event is captured into a
 * list. After each test the connection is closed and the listener is cleared. The tests cover
 * single-value and record reads, column name spelling and order, writes including the replicating
 * batch write, error handling that reports instead of throwing, and an unattended task run in a
 * child process.
 */
package com.quadelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.sys.SysRuntime;

import java.io.File;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Conexao over the SQL Server 2000 driver type (the database stand-in), as the seed user. */
public class ConexaoTest {
	/**
	 * Tests assert the size or emptiness of this list, so any unexpected log message fails them.
	 */
	private final ArrayList<LogEvent> mensagens = new ArrayList<LogEvent>();
	private Conexao conexao;

	/**
	 * Only the password varies, which lets the error test build a login that fails.
	 */
	private static String url(String senha) {
		return Conexao.DriverType.SQL2000.driverPrefix + "localhost;User=admin;Password=" + senha + ";DatabaseName=jbusiness";
	}

	@Before
	public void conecta() throws Exception {
		// Loads the driver class so DriverManager can resolve the URL prefix.
		Class.forName(Conexao.DriverType.SQL2000.driverName);
		com.quadelor.sys.SysExecucao.getExecucao().setLogEventListener(mensagens::add);
		conexao = new Conexao();
		conexao.setConnection(DriverManager.getConnection(url("admin123")));
	}

	@After
	public void fecha() {
		conexao.closeConexao();
		Execucao.getExecucao().setLogEventListener(null);
	}

	@Test
	public void leituras() {
		// The last argument picks the result column: by index here, by alias "Id" below. A missing
		// row gives null.
		assertEquals("admin", conexao.readValorUnico("SELECT Usuario FROM Usuarios WHERE Usuario_ID=?", new Object[] { 4 }, 0));
		assertNull(conexao.readValorUnico("SELECT Usuario FROM Usuarios WHERE Usuario_ID=?", new Object[] { -7 }, 0));
		assertEquals(3, conexao.readValorUnico("SELECT Usuario, Usuario_ID AS Id FROM Usuarios WHERE Usuario=?", new Object[] { "Users" }, "Id"));
		Map<String, Object> registro = conexao.readRegistroUnicoToMap("SELECT Usuario AS Nome, IsGrupo FROM Usuarios WHERE Usuario_ID=?", new Object[] { 2 });
		assertEquals("Admins", registro.get("Nome"));
		assertEquals("16", conexao.readVariavel("IconSizeMenus"));
		assertNull(conexao.readVariavel("NaoExiste"));
		// the key column is found by its index in the table
		assertEquals("Users", conexao.readString("Usuario", "Usuarios", 0, 3));
		assertEquals(4, conexao.getUsuarioId());
		// Ids are formatted with a prefix and five digits: user 4 gives US_00004, and id 2 gives
		// GR_00002.
		assertEquals("US_00004", conexao.getNomeUsuario(4));
		assertEquals("GR_00002", conexao.getNomeUsuario(2));
		assertTrue(conexao.objetoExiste("Usuarios"));
		assertFalse(conexao.objetoExiste("NaoExiste"));
		// campoExiste returns a Boolean object, so it is compared to the constants.
		assertEquals(Boolean.TRUE, conexao.campoExiste("Usuarios", "IsGrupo"));
		assertEquals(Boolean.FALSE, conexao.campoExiste("Usuarios", "NaoExiste"));
		assertTrue(mensagens.isEmpty());
	}

	@Test
	public void colunasComoAConsultaAsEscreve() {
		// NFe2's read of a note in the batch receipt: the column is NFchNFe, the query writes NFChNFe
		Map<String, Object> registro = conexao.readRegistroUnicoToMap("SELECT NF_ID, NFChNFe, (SELECT DadCodigo FROM Dados WITH(NOLOCK) WHERE Dado_ID=NFStatusProcessadoID) StatusProcessamento FROM NFs WITH(NOLOCK) WHERE NF_ID=?", new Object[] { 801 });
		// Comparing as a list checks order as well as spelling, so the map must keep the
		// select-list order.
		assertEquals(Arrays.asList("NF_ID", "NFChNFe", "StatusProcessamento"), new ArrayList<String>(registro.keySet()));
	}

	/**
	 * The two-minute limit covers starting and running a child JVM.
	 */
	@Test(timeout = 120000)
	public void execTarefaComOutraConexaoAberta() throws Exception {
		// the README's unattended run on the saved connection ExecAutomatica, while this connection stays open
		com.quadelor.jbusiness.sys.SysConexao execAutomatica = new com.quadelor.jbusiness.sys.SysConexao();
		execAutomatica.setNome("ExecAutomatica");
		execAutomatica.setUrlServidor("localhost");
		execAutomatica.setNomeDb("jbusiness");
		execAutomatica.setLogin("admin");
		// Saves the connection and its password file in the user folder, where the child process
		// looks them up by name.
		execAutomatica.saveConexao();
		Files.write(new File(SysRuntime.getPathUsuario(), "ExecAutomatica.pwd").toPath(), "admin123".getBytes());
		// The child gets the same class path and user.home, so it reads the same user folder. Its
		// stderr is merged into the output.
		Process processo = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + System.getProperty("user.home"), "com.quadelor.jbusiness.gui.Principal", "exectarefa",
				"sysConexao.executaSQL(\"INSERT INTO Variaveis(Variavel, Valor) VALUES ('ExecTarefa', 'feita')\");").redirectErrorStream(true).start();
		// Draining the output before waitFor keeps the child from blocking on a full pipe.
		String saida = new String(processo.getInputStream().readAllBytes());
		assertEquals(saida, 0, processo.waitFor());
		// The row written by the child must be visible through this connection, which stayed open
		// the whole time.
		assertEquals(saida, "feita", conexao.readVariavel("ExecTarefa"));
		assertTrue(conexao.executaSQL("DELETE FROM Variaveis WHERE Variavel='ExecTarefa'"));
	}

	@Test
	public void gravacoes() {
		assertTrue(conexao.criaTabelaAuxiliar("TesteAux", new String[] { "Teste_ID INT IDENTITY PRIMARY KEY", "Nome VARCHAR(20)" }));
		// Key column index 0 and an identity key, so the generated id is returned.
		int id = conexao.insereSQL("TesteAux", 0, new String[] { "Nome" }, new Object[] { "um" });
		assertTrue(id > 0);
		assertTrue(conexao.updateValor("Nome", "dois", "TesteAux", 0, id));
		assertEquals("dois", conexao.readString("Nome", "TesteAux", "Teste_ID=" + id));
		// Replicador: the row with a known id is updated, the other inserted
		ArrayList<Object[]> registros = new ArrayList<Object[]>();
		registros.add(new Object[] { id, "tres" });
		registros.add(new Object[] { id + 100, "quatro" });
		// With the key at column index 0, id matches an existing row and is updated, while id +
		// 100 matches none and is inserted, leaving 2 rows.
		assertTrue(conexao.writeArrayListOfArrayToQuery("SELECT Teste_ID, Nome FROM TesteAux", null, registros, 0, new int[] { 0, 1 }, false));
		assertEquals(2, conexao.readInt("COUNT(*)", "TesteAux", null));
		assertEquals("tres", conexao.readString("Nome", "TesteAux", 0, id));
		assertEquals("quatro", conexao.readString("Nome", "TesteAux", 0, id + 100));
		assertTrue(conexao.executaSQL("DROP TABLE TesteAux"));
	}

	@Test
	public void erros() throws Exception {
		// A failed read returns the ERRO sentinel, compared by identity, which is distinct from
		// null for "no row".
		assertSame(Conexao.ERRO, conexao.readValorUnico("SELECT Coluna FROM NaoExiste", null, 0));
		assertNull(conexao.readRegistrosToArrayListOfMap("SELECT Coluna FROM NaoExiste", null));
		assertFalse(conexao.executaSQL("UPDATE NaoExiste SET Coluna=?", new Object[] { 1 }));
		assertEquals(0, conexao.readInt("Coluna", "NaoExiste", null));
		// Four failing calls produce four messages, the first naming the missing table.
		assertEquals(4, mensagens.size());
		assertEquals(LogEvent.TIPO_ERRO, mensagens.get(0).tipoMensagem);
		assertTrue(mensagens.get(0).getMensagem().contains("NaoExiste"));
		// a wrong password: the driver's login error reaches the user as a message
		mensagens.clear();
		// If the login unexpectedly succeeded, no message would be logged and the size check below
		// would fail.
		try {
			DriverManager.getConnection(url("errada"));
		} catch (SQLException sqlException) {
			assertFalse(new Conexao().trataErro(sqlException, new String[] { "localhost", "admin", "jbusiness" }));
		}
		assertEquals(1, mensagens.size());
		// a closed connection: reads fail with a message, nothing is thrown
		conexao.closeConexao();
		// After close, reads return null, insereSQL returns 0 and commit returns false.
		assertTrue(conexao.isClosed());
		assertNull(conexao.readRegistrosToArrayListOfArray("SELECT 1", null));
		assertEquals(0, conexao.insereSQL("Variaveis", 0, null, null));
		assertFalse(conexao.commitStatements());
	}

	@Test
	public void insercaoComChaveForaDaPrimeiraColuna() {
		assertTrue(conexao.criaTabelaAuxiliar("TesteChave", new String[] { "Nome VARCHAR(20)", "Teste_ID INT IDENTITY PRIMARY KEY" }));
		// Key column index 1 matches the identity column declared second.
		int id = conexao.insereSQL("TesteChave", 1, new String[] { "Nome" }, new Object[] { "um" });
		assertEquals("um", conexao.readString("Nome", "TesteChave", 1, id));
		assertTrue(mensagens.isEmpty());
		assertTrue(conexao.executaSQL("DROP TABLE TesteChave"));
	}
}
