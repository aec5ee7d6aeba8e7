/*
 * Manages named database connections for a Swing desktop program. Instances are looked up or
 * created in Conexao.conexaos, and their settings are saved to a per-user .cnx file through Java
 * serialization. JDBC connections are opened from a driver-specific connection string, and closed
 * ones are reopened by asking the user for the password. getConnection checks isClosed and, when
 * the connection is closed, goes through reativaConexao, which either runs the password loop
 * directly or queues it on the Swing event thread. trataErro walks an SQLException chain, sorts
 * each error code into warnings, errors or a lost connection, and on loss closes the connection
 * and asks to reconnect. The isTryingToConnect flag is shared by the activation paths and stops a
 * second attempt from starting while one is running.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.Conexao;
import com.quadelor.Conversion;
import com.quadelor.Debug;
import com.quadelor.Execucao;
import com.quadelor.LogEvent;
import com.quadelor.Nulls;
import com.quadelor.UtilString;
import com.quadelor.jbusiness.Constantes;
import com.quadelor.jbusiness.gui.components.CampoPassword;
import com.quadelor.jbusiness.gui.panels.EditLogin;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.SysExecucao;

import java.awt.HeadlessException;
import java.io.Externalizable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class SysConexao extends com.quadelor.sys.SysConexao implements Externalizable {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by all instances. When false, error 3971 in trataErro is only written to Debug. When
	 * true, it falls through to the generic dictionary-based branch and is shown to the user.
	 */
	private static boolean mostrarMsgErro3971 = true;

	/**
	 * Returns the default connection held in Conexao.sysConexao. The cast throws
	 * ClassCastException if that object is not this subclass.
	 */
	public static SysConexao getSysConexao() {
		return (SysConexao) com.quadelor.Conexao.sysConexao;
	}

	/**
	 * On a miss, the new instance is registered in Conexao.conexaos before its settings are read
	 * from nome.cnx, so later lookups by the same name find it. If the file does not exist,
	 * readConexao leaves the fields unset and the instance is still returned.
	 */
	public static SysConexao getSysConexao(String nome) {
		SysConexao sysConexao = (SysConexao) com.quadelor.Conexao.findSysConexao(nome);
		if (sysConexao == null) {
			sysConexao = new SysConexao();
			sysConexao.setNome(nome);
			com.quadelor.Conexao.conexaos.add(sysConexao);
			sysConexao.readConexao();
		}
		return sysConexao;
	}

	/**
	 * Always creates and registers a new instance, even when one with the same name is already
	 * registered. Any key missing from the map sets that field to null.
	 */
	public static SysConexao getSysConexao(HashMap<String, String> parametros) {
		SysConexao sysConexao = new SysConexao();
		com.quadelor.Conexao.conexaos.add(sysConexao);
		sysConexao.setNome(parametros.get("nome"));
		sysConexao.setUrlServidor(parametros.get("urlServidor"));
		sysConexao.setNomeDb(parametros.get("nomeDb"));
		sysConexao.setNomeAmbiente(parametros.get("nomeAmbiente"));
		sysConexao.setLogin(parametros.get("login"));
		sysConexao.setSenha(parametros.get("senha"));
		return sysConexao;
	}

	public boolean closeConexao() {
		// Passes this connection to SysTarefa.invalidaSysTarefas first, then lets the superclass
		// close it.
		SysTarefa.invalidaSysTarefas(this);
		return super.closeConexao();
	}

	/**
	 * Returns true at once when the connection is open. On the Swing event thread the password
	 * loop is only queued with invokeLater, so the returned value reflects the state before the
	 * attempt runs. On any other thread reativaConexaoAux runs synchronously and the result
	 * reflects its outcome.
	 */
	public boolean reativaConexao(final Object mensagem) {
		if (!isClosed()) {
			return true;
		}
		if (SwingUtilities.isEventDispatchThread()) {
			Runnable reativaConexao = new Runnable() {
				@Override
				public void run() {
					reativaConexaoAux(mensagem);
				}
			};
			SwingUtilities.invokeLater(reativaConexao);
		} else {
			reativaConexaoAux(mensagem);
		}
		return !isClosed();
	}

	/**
	 * Same threading rule as reativaConexao, but the queued or direct work opens the EditLogin
	 * dialog instead of the password prompt.
	 */
	public boolean ativaConexao() {
		if (!isClosed()) {
			return true;
		}
		if (SwingUtilities.isEventDispatchThread()) {
			Runnable ativaConexao = new Runnable() {
				@Override
				public void run() {
					ativaConexaoAux();
				}
			};
			SwingUtilities.invokeLater(ativaConexao);
		} else {
			ativaConexaoAux();
		}
		return !isClosed();
	}

	public boolean reativaConexaoAux(Object mensagem) {
		// Condições avaliadas:
		// 1. dataSource != null significa que todo acesso estah aberto sem que depende de senha de conexao.
		// 2. isTryingToConnect=true significa que um ou mais threads estão tentando reativar a conexao
		// já. Então não precisa redisparar a conexao.
		if (dataSource != null) {
			// The dataSource check comes before the flag is set, so this early return leaves
			// isTryingToConnect untouched.
			return true;
		}
		if (isTryingToConnect) {
			return false;
		}
		// Set before the prompt, so any concurrent caller returns false at the check above instead
		// of opening a second dialog.
		isTryingToConnect = true;
		String titulo = "Reativação de Conexão";
		Connection connection = null;
		invalidaIsClosed();
		char[] password = null;
		// i is incremented before each attempt and the loop continues while i <= 3. After the
		// fourth failed attempt i is 4, so the prompt appears at most four times.
		int i = 0;
		do {
			i++;
			// The password typed in the previous round is handed back to CampoPassword.getPassword
			// on each later round.
			password = CampoPassword.getPassword(titulo, mensagem, password);
			// A null password means the prompt was cancelled. The user is then asked whether to
			// shut the system down.
			if (password == null) {
				boolean isToCloseSystem = SysRuntime.fecharSistema(null, "Confirma o fechamento do sistema?\nSerá perdido todas as informações não salvas.");
				if (isToCloseSystem) {
					isTryingToConnect = false;
					return false;
				} else {
					// Declining the shutdown leaves the loop with connection still null, so the
					// method returns false below and the connection stays closed.
					break;
				}
			}
			connection = setConexao(driverType, urlServidor, nomeDb, login, new String(password), Execucao.getNomePrograma());
		} while (connection == null && i <= 3);
		if (connection == null) {
			isTryingToConnect = false;
			return false;
		}
		// setConnection is reached only with a non-null connection, and the flag is cleared on
		// every return path from here on.
		setConnection(connection);
		isTryingToConnect = false;
		return true;
	}

	/**
	 * Non-interactive counterpart of reativaConexaoAux. It retries setConexao with the given
	 * password up to four times, using the same counter rule. It returns silently when dataSource
	 * is set, the password is null, or another attempt is in progress. On failure the current
	 * connection is left as it was.
	 */
	public void ativaConexaoAux(char[] password) {
		if (dataSource != null) {
			return;
		}
		if (password==null) {
			return;
		}
		if (isTryingToConnect) {
			// Condição avaliada:
			// 2. isTryingToConnect=true significa que um ou mais threads estão tentando reativar a conexao
			// já. Então não precisa redisparar a conexao.
			return;
		}
		isTryingToConnect = true;
		Connection connection = null;
		int i = 0;
		do {
			i++;
			connection = setConexao(driverType, urlServidor, nomeDb, login, new String(password), Execucao.getNomePrograma());
		} while (connection == null && i <= 3);
		if (connection != null) {
			setConnection(connection);
		}
		isTryingToConnect = false;
	}

	/**
	 * The flag is cleared once setVisible returns. If the dialog is modal that happens when it
	 * closes; otherwise it happens immediately.
	 */
	public void ativaConexaoAux() {
		if (isTryingToConnect) {
			return;
		}
		isTryingToConnect = true;
		EditLogin editLogin = new EditLogin(this);
		JDialog jDialog = editLogin.getDialog();
		jDialog.setIconImage(SysExecucao.getLogo());
		jDialog.setVisible(true);
		isTryingToConnect = false;
	}

	/**
	 * Ativa a conexao sem dialogo (execucao automatica): os dados vem do arquivo nome.cnx e a senha
	 * do arquivo nome.pwd, ambos na pasta do usuario.
	 */
	public void ativaConexaoByArquivo() {
		// readConexao fills driver, server, database, environment and login from nome.cnx before
		// the password file is consulted.
		readConexao();
		File file = new File(SysRuntime.getPathUsuario(), getNome() + ".pwd");
		// A missing .pwd file means no attempt is made. An empty file still yields a non-null,
		// empty char array after trim, so a connection attempt with an empty password follows.
		String senha = file.exists() ? Execucao.carregaArquivoTexto(file) : null;
		if (senha != null) {
			ativaConexaoAux(senha.trim().toCharArray());
		}
	}

	/**
	 * Builds the string from the driver prefix, e.g. prefix +
	 * "srv;User=u;Password=p;DatabaseName=db;ProgramName=app;applicationName=app;SelectMethod=Cursor".
	 * It returns an open connection or null; SQL and driver-loading failures are reported rather
	 * than thrown.
	 */
	public static Connection setConexao(Conexao.DriverType driverType
		, String servidor
		, String database
		, String login
		, String senha
		, String programa
		) {
		// A null or empty program name throws HeadlessException before any connection attempt.
		if (programa==null || programa.isEmpty()) {
			throw new HeadlessException("Faltou informar o nome do programa que está acessando a base de dados!");
		}
		programa = Nulls.isNull(programa,"JBusiness V"+Constantes.Versao);
		Connection connection;
		try {
			// The wait status is incremented here and decremented in the finally block, so the
			// level stays balanced on success, on both caught failures, and on any unchecked
			// exception.
			Execucao.incrementWaitStatusLevel();
			Class.forName(driverType.driverName);
			String connStr = driverType.driverPrefix+servidor
				+";User="+login
				+";Password="+senha
				+";DatabaseName="+database
				+";ProgramName="+programa
				+";applicationName="+programa
				+";SelectMethod=Cursor";
			connection = DriverManager.getConnection(connStr);
			// In JDBC, isolation level 1 is Connection.TRANSACTION_READ_UNCOMMITTED.
			connection.setTransactionIsolation(1);
			return connection;
		} catch (SQLException sqlException) {
			// The error goes to a plain Conexao instance's trataErro, not this subclass's
			// override. The server, login, database and program are passed as message parameters.
			Conexao conexao = new Conexao();
			conexao.trataErro(sqlException, new String[] { servidor, login, database, programa });
			return null;
		} catch (ClassNotFoundException classNotFoundException) {
			// A missing driver class is reported only on System.err, using the dictionary text for
			// erroDriverSqlNotFound.
			SysDicionario dicionario = SysDicionario.getDicionario("erroDriverSqlNotFound");
			String mensagem = dicionario.getTextoAjuda(new String[] { "com.microsoft.jdbc.sqlserver.SQLServerDriver" });
			System.err.println(mensagem);
			return null;
		} finally {
			Execucao.decrementWaitStatusLevel();
		}
	}

	/**
	 * This and the four deprecated helpers below fall back to the default connection when given
	 * null. If the default is also null, the call throws NullPointerException.
	 */
	@Deprecated
	public static String getUsuario(SysConexao sysConexao) {
		if (sysConexao == null) {
			sysConexao = getSysConexao();
		}
		return sysConexao.getUsuario();
	}

	@Deprecated
	public static int getUsuarioId(SysConexao sysConexao) {
		if (sysConexao == null) {
			sysConexao = getSysConexao();
		}
		return sysConexao.getUsuarioId();
	}

	@Deprecated
	public static boolean isMemberOfAdmins(SysConexao sysConexao) {
		if (sysConexao == null) {
			sysConexao = getSysConexao();
		}
		return sysConexao.isMemberOfAdmins();
	}

	@Deprecated
	public static boolean isMemberOfProcessAdmin(SysConexao sysConexao) {
		if (sysConexao == null) {
			sysConexao = getSysConexao();
		}
		return sysConexao.isMemberOfProcessAdmin();
	}

	@Deprecated
	public static boolean isMemberOfSysAdmin(SysConexao sysConexao) {
		if (sysConexao == null) {
			sysConexao = getSysConexao();
		}
		return sysConexao.isMemberOfSysAdmin();
	}

	/**
	 * After triggering reativaConexao, the field is returned whatever the outcome. On the Swing
	 * thread the reconnect is only queued, so the caller gets the connection as it was before the
	 * attempt.
	 */
	public Connection getConnection() {
		if (!isClosed()) {
			return connection;
		}
		String mensagem = "A conexao está fechada. Digite a senha para reconectar. \n" + toString();
		reativaConexao(mensagem);
		return connection;
	}

	/**
	 * Returns the names of the .cnx files in the user folder, newest first. If listFiles returns
	 * null, for example when the folder is missing or unreadable, the result is an empty list.
	 */
	public static ArrayList<String> getListaConexoes() {
		ArrayList<String> conexoes = new ArrayList<String>();
		File dir = SysRuntime.getFileUser();
		File[] files = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isDirectory())
					return false;
				if (pathname.getName().endsWith(".cnx")) {
					return true;
				} else {
					return false;
				}
			}
		});
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File file1, File file2) {
					// Dividing by 1000 compares modification times in whole seconds. Files changed
					// within the same second tie, and because Arrays.sort is stable for objects
					// they keep their listFiles order.
					return Long.compare(file2.lastModified() / 1000, file1.lastModified() / 1000);
				}
			});
		} else {
			return conexoes;
		}
		for (File file : files) {
			String filename = file.getName();
			// The -4 matches the length of the ".cnx" suffix accepted by the filter.
			filename = UtilString.left(filename, -4);
			conexoes.add(filename);
		}
		return conexoes;
	}

	/**
	 * Writes the whole object to nome.cnx in the user folder, replacing any earlier file. Because
	 * the class is Externalizable, the inherited writeExternal decides which fields are stored. A
	 * null or empty name produces a warning message and no file.
	 */
	public void saveConexao() {
		String nomeConexao = this.nome;
		if (nomeConexao != null && !nomeConexao.isEmpty()) {
			FileOutputStream fos = null;
			ObjectOutputStream out = null;
			try {
				File file = new File(SysRuntime.getPathUsuario(), nomeConexao + ".cnx");
				fos = new FileOutputStream(file);
				out = new ObjectOutputStream(fos);
				out.writeObject(this);
				out.close();
			} catch (IOException e) {
				com.quadelor.Debug.trataErro(e);
			} finally {
				// Closing out also closes fos. fos is closed on its own only when the
				// ObjectOutputStream constructor failed and out is still null.
				try {
					if (out != null) {
						out.close();
					} else if (fos != null) {
						fos.close();
					}
				} catch (IOException ignored) {
				}
			}
		} else {
			String mensagem = "A conexão sem nome não será gravada para uma próxima abertura.";
			sendMensagem(LogEvent.TIPO_AVISO, "Salvamento de Conexão", mensagem);
		}
	}

	public static void saveConexao(SysConexao sysConexao) {
		// Throws NullPointerException when given null.
		sysConexao.saveConexao();
	}

	/**
	 * Only driver type, server, database, environment and login are copied from the stored object,
	 * so the current name and password are kept. A null name returns at once. A missing file is
	 * ignored silently; other read failures go to Debug.trataErro and leave the fields as they
	 * were.
	 */
	public void readConexao() {
		String nome = getNome();
		if (nome == null) {
			return;
		}
		FileInputStream fos = null;
		ObjectInputStream in = null;
		try {
			File file = new File(SysRuntime.getPathUsuario(), nome + ".cnx");
			fos = new FileInputStream(file);
			in = new ObjectInputStream(fos);
			SysConexao sysConexao = (SysConexao) in.readObject();
			setDriverType(sysConexao.getDriverType());
			setUrlServidor(sysConexao.getUrlServidor());
			setNomeDb(sysConexao.getNomeDb());
			setNomeAmbiente(sysConexao.getNomeAmbiente());
			setLogin(sysConexao.getLogin());
		} catch (NoClassDefFoundError noClassDefFoundError) {
			com.quadelor.Debug.trataErro(noClassDefFoundError);
		} catch (FileNotFoundException fileNotFoundException) {
		} catch (ClassNotFoundException classNotFoundException) {
			com.quadelor.Debug.trataErro(classNotFoundException);
		} catch (IOException ioException) {
			com.quadelor.Debug.trataErro(ioException);
		} catch (Exception exception) {
			com.quadelor.Debug.trataErro(exception);
		} finally {
			// Closes the ObjectInputStream when it was created, otherwise just the file stream.
			if (in != null)
				try {
					in.close();
				} catch (IOException ignored) {
				}
			else if (fos != null)
				try {
					fos.close();
				} catch (IOException ignored) {
				}
		}
	}

	/**
	 * Walks the chain through getNextException, collecting user messages. resultado keeps the
	 * value set by the last exception that assigns it; several branches, such as connection loss
	 * and 16943, leave it unchanged. At the end, messages trigger a reconnect prompt if the
	 * connection was closed, otherwise a warning when resultado is true, otherwise an error. The
	 * return value is that same resultado.
	 */
	public boolean trataErro(SQLException sqlException, Object[] parametros) {
		ArrayList<String> mensagens = new ArrayList<String>();
		boolean conexaoWasClosed = false;
		boolean resultado = false;
		do {
			int errorCode = sqlException.getErrorCode();
			String message = sqlException.getMessage();
			String auxSqlMsg = "[" + errorCode + "] " + sqlException.toString();
			// Warnings set the result to true and add no message of their own.
			if (sqlException instanceof SQLWarning) {
				resultado = true;
			} else if (errorCode == 0) {
				// Code 0 is split further by the inherited classifier methods. Only the
				// connection-loss and SQL_VARIANT cases close the connection.
				if (isConnectionIsClosedError(sqlException)) {
					mensagens.add("Detectada conexão interrompida! \n");
					// Unlike the branches below, which call this class's closeConexao, this one
					// calls super.closeConexao and so skips SysTarefa.invalidaSysTarefas.
					if (super.closeConexao()) {
						mensagens.add("A conexão foi marcada como fechada! \n");
						conexaoWasClosed = true;
					} else {
						Debug.debug(new Throwable(), sqlException.toString());
					}
				} else if (isEndOfStreamWasDetectedError(sqlException)) {
					mensagens.add("Detectada conexão instável e com excesso de ruídos! \n");
					if (closeConexao()) {
						mensagens.add("A conexão foi marcada como fechada! \n");
						conexaoWasClosed = true;
					} else {
						Debug.debug(new Throwable(), sqlException.toString());
					}
				} else if (isNoRowsAfectedError(sqlException)) {
					resultado = true;
				} else if (isNoResultsetProducedError(sqlException)) {
					resultado = true;
				} else if (isVariantNotSupported(sqlException)) {
					mensagens.add("Detectada presença de tipo SQL_VARIANT no resultset solicitado! \n");
					mensagens.add(Conversion.toMultilinha(parametros, 0));
					if (closeConexao()) {
						mensagens.add("A conexão foi marcada como fechada! \n");
						conexaoWasClosed = true;
					} else {
						Debug.debug(new Throwable(), sqlException.toString());
					}
				} else {
					Debug.debug(new Throwable(), sqlException.toString());
					Debug.debug(Conversion.toMultilinha(parametros, 0));
					sqlException.printStackTrace();
				}
			} else if (errorCode == 3971 && !mostrarMsgErro3971) {
				Debug.debug(message);
			} else if (errorCode == 18456) {
				// Falha de login: tratada como advertência e encerra a análise das exceções.
				resultado = true;
				// Messages already collected from earlier exceptions are still reported, as
				// warnings since resultado is now true, unless a closed connection sends them to
				// the reconnect prompt instead.
				break;
			} else if (errorCode == 50001) {
				Debug.debug(new Throwable(), limpaMensagem(message));
				resultado = true;
			} else if (errorCode == 60000) {
				String mensagem = limpaMensagem(message);
				// The cleaned server message is handed, together with this connection, to
				// SysTarefa.executaScriptJava. Nothing is shown to the user.
				SysTarefa.executaScriptJava(this, mensagem);
				resultado = true;
			} else if (errorCode == 60001) {
				String mensagem = limpaMensagem(message);
				mensagens.add(mensagem + "\n");
				// 60001 and 60002 both show the server text. 60001 forces the outcome to an error,
				// while 60002 forces it to a warning.
				resultado = false;
			} else if (errorCode == 60002) {
				String mensagem = limpaMensagem(message);
				mensagens.add(mensagem + "\n");
				resultado = true;
			} else if (errorCode == 8153) {
				Debug.debug(message);
				resultado = true;
			} else if (errorCode == 16943) {
				// Adds the message and a cache hint but leaves resultado unchanged, so this code
				// alone is reported as an error.
				String mensagem = limpaMensagem(message);
				mensagens.add(mensagem + "\n");
				mensagens.add("Use o comando DBCC FREEPROCCACHE para resolver o problema.\n");
			} else {
				// The dictionary key is "erroMSSQL" followed by the code prefixed with "00000" and
				// cut to five characters by UtilString.right.
				String key = "erroMSSQL" + UtilString.right("00000" + errorCode, 5);
				SysDicionario dicionario = SysDicionario.getDicionario(key);
				String mensagemRetorno = dicionario.getTextoAjuda(parametros);
				// With dictionary help text, that text goes to Debug and the user sees the cleaned
				// server message. Without it, the user sees "[code] " plus the exception text,
				// with each parameter on its own line.
				if (mensagemRetorno != null && !mensagemRetorno.isEmpty()) {
					com.quadelor.Debug.trataErro(mensagemRetorno);
					mensagens.add(limpaMensagem(message) + "\n");
				} else {
					mensagemRetorno = auxSqlMsg;
					if (parametros != null) {
						for (Object parametro : parametros) {
							mensagemRetorno += "\n" + parametro;
						}
					}
					mensagens.add(limpaMensagem(mensagemRetorno) + "\n");
				}
			}
			sqlException = sqlException.getNextException();
		} while (sqlException != null);
		if (!mensagens.isEmpty()) {
			// In the reconnect case, the collected lines become the prompt text for
			// reativaConexao, and no warning or error message is sent.
			if (conexaoWasClosed && sysConexao != null) {
				mensagens.add("Digite a senha para reconectar ao banco de dados:");
				mensagens.add(toString());
				reativaConexao(mensagens.toArray());
			} else if (resultado) {
				sendMensagem(LogEvent.TIPO_AVISO, "Advertencias", mensagens);
			} else {
				sendMensagem(LogEvent.TIPO_ERRO, "Erros", mensagens);
			}
		}
		return resultado;
	}

	/**
	 * Strips the driver's bracketed vendor tags, e.g. "[Microsoft][SQLServer 2000 Driver for
	 * JDBC][SQLServer]Invalid object" becomes "Invalid object".
	 */
	private static String limpaMensagem(String mensagem) {
		mensagem = mensagem.replace("[Microsoft]", "");
		mensagem = mensagem.replace("[SQLServer 2000 Driver for JDBC]", "");
		mensagem = mensagem.replace("[SQLServer]", "");
		return mensagem;
	}

	public static void setMostrarMsgErro3971(boolean mostrar) {
		// Static, so the change applies to every instance at once.
		mostrarMsgErro3971 = mostrar;
	}
}
