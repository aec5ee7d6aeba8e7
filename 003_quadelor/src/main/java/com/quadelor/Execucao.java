package com.quadelor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Holds one process-wide instance. Every constructor call stores itself in execucao, so the most
 * recently constructed subclass is the one the static accessors use.
 */
public abstract class Execucao {

	/**
	 * Captured at class load so the tee streams below still reach the real console after
	 * System.setOut or System.setErr replace the globals.
	 */
	public static final PrintStream stdSystemOut = System.out;

	public static final PrintStream stdSystemErr = System.err;

	public static DateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");

	protected static Execucao execucao;

	protected int waitStatusLevel = 0;

	public static Execucao getExecucao() {
		// A bare anonymous instance is created only if no subclass has been constructed yet; a
		// subclass built later replaces it.
		if (execucao == null) {
			execucao = new Execucao() {
			};
		}
		return execucao;
	}

	protected Execucao() {
		execucao = this;
		// This runs during construction, so an override in a subclass executes before that
		// subclass's own field initializers.
		initLocalDir();
	}

	/**
	 * atributo pathExecucao - <i>contém o diretório de trabalho (user.dir) do programa.</i> <br>
	 */
	protected String pathExecucao;

	/**
	 * Metodo initLocalDir <i>(inicializa o diretório de execução a partir de user.dir)</i> <br>
	 */
	protected void initLocalDir() {
		String dir = System.getProperty("user.dir");
		try {
			// URL decoding turns "%20" into a space and also turns "+" into a space. UTF-8 is
			// always supported, so the catch keeps the raw value only in theory.
			dir = URLDecoder.decode(dir, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		pathExecucao = dir;
	}

	/**
	 * The level is a plain counter with no bounds, so unmatched decrements drive it negative.
	 */
	public static int getWaitStatusLevel() {
		Execucao execucao = Execucao.getExecucao();
		return execucao.waitStatusLevel;
	}

	public static void setWaitStatusLevel(int waitStatusLevel) {
		Execucao execucao = Execucao.getExecucao();
		execucao.waitStatusLevel = waitStatusLevel;
	}

	public static void incrementWaitStatusLevel() {
		Execucao execucao = Execucao.getExecucao();
		execucao.waitStatusLevel++;
	}

	public static void decrementWaitStatusLevel() {
		Execucao execucao = Execucao.getExecucao();
		execucao.waitStatusLevel--;
	}

	public static java.util.Properties carregaPropriedades(String caminho) {
		File file = new File(caminho);
		return carregaPropriedades(file);
	}

	public static java.util.Properties carregaPropriedades(File file) {
		Reader reader = null;
		try {
			// FileReader decodes with the platform default charset, not the ISO-8859-1 that
			// Properties.load uses for byte streams.
			reader = new FileReader(file);
			java.util.Properties properties = new java.util.Properties();
			properties.load(reader);
			return properties;
		} catch (java.io.IOException ioException) {
			System.out.println("Erro do IOException: " + ioException.getMessage());
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (java.io.IOException ioException) {
					ioException.printStackTrace();
				}
			}
		}
	}

	public static boolean gravaPropriedades(String caminho, java.util.Properties properties) {
		File file = new File(caminho);
		return gravaPropriedades(file, properties);
	}

	/**
	 * Replaces the file through New_ and Old_ siblings in the same directory, which keeps both
	 * ATOMIC_MOVE renames on one file system. Returns false on an IOException before the new file
	 * is in place.
	 */
	public static boolean gravaPropriedades(File file, java.util.Properties properties) {
		// Read before the swap because the freshly written file does not inherit the original's
		// writable or hidden state.
		boolean canWrite = file.canWrite();
		boolean isHidden = file.isHidden();

		java.nio.file.Path path = java.nio.file.FileSystems.getDefault().getPath(file.getPath());

		File fileNew = new File(file.getParentFile(), "New_" + file.getName());
		java.nio.file.Path pathNew = java.nio.file.FileSystems.getDefault().getPath(fileNew.getPath());

		File fileOld = new File(file.getParentFile(), "Old_" + file.getName());
		java.nio.file.Path pathOld = java.nio.file.FileSystems.getDefault().getPath(fileOld.getPath());

		java.io.FileOutputStream writer = null;
		try {
			// Clears a New_ file left by an earlier failed call.
			if (fileNew.exists()) {
				fileNew.delete();
			}
			writer = new java.io.FileOutputStream(fileNew);
			properties.store(writer, null);
			writer.flush();
			// Forces the bytes to disk before the rename, so the file swapped in has already been
			// synced.
			writer.getFD().sync();
			writer.close();

			// The original must already exist, otherwise this move throws and false is returned.
			// This method therefore never creates a file.
			java.nio.file.Files.move(path, pathOld, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
			java.nio.file.Files.move(pathNew, path, java.nio.file.StandardCopyOption.ATOMIC_MOVE);

			file.setWritable(canWrite);
			try {
				java.nio.file.Files.setAttribute(path, "dos:hidden", isHidden);
			} catch (java.io.IOException | UnsupportedOperationException attributeException) {
				// The new file is already in place; like setWritable, a file system without the
				// DOS hidden attribute does not make the save fail.
			}

			// Old_ is removed only after both moves succeed.
			if (fileOld.exists()) {
				fileOld.delete();
			}
			return true;
		} catch (java.io.IOException ioException) {
			System.out.println("Erro no método gravaPropriedades");
			ioException.printStackTrace();
			if (file.exists()) {
				// Nada deve ser feito, pois como o arquivo original ainda existe, nada
				// foi alterado
				return false;
			} else {
				// The original is sitting in Old_ and the new file never took its place, so it is
				// moved back. A failure here is ignored and the result is still false.
				if (fileOld.exists()) {
					try {
						java.nio.file.Files.move(pathOld, path, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
					} catch (java.io.IOException ioException2) {
					}
				}
			}
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A null key returns false without touching the file, and a null value removes the key. The
	 * whole file is rewritten from the loaded map, so its comments are not kept.
	 */
	public static boolean alterarPropriedade(String caminho, String key, Object value) {
		if (key == null) {
			return false;
		}
		java.util.Properties properties = com.quadelor.Execucao.carregaPropriedades(caminho);
		if (properties == null) {
			return false;
		}
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, com.quadelor.Conversion.toString(value));
		}
		if (!com.quadelor.Execucao.gravaPropriedades(caminho, properties)) {
			return false;
		}
		return true;
	}

	public static boolean salvaTexto2Arquivo(String path, String nomeArquivo, String texto) {
		return salvaTexto2Arquivo(path, nomeArquivo, texto, false);
	}

	/**
	 * A null text returns false without any message, while a missing path or name is reported
	 * through sendMensagem.
	 */
	public static boolean salvaTexto2Arquivo(String path, String nomeArquivo, String texto, boolean append) {
		if (texto == null) {
			return false;
		}
		StringBuilder msgErros = new StringBuilder();
		int i = 0;
		if (path == null || path.isEmpty()) {
			// i only decides whether a newline separates the two messages.
			if (i > 0) {
				msgErros.append("\n");
			}
			msgErros.append("Local para gravar o arquivo;");
			i++;
		}
		if (nomeArquivo == null || nomeArquivo.isEmpty()) {
			if (i > 0) {
				msgErros.append("\n");
			}
			msgErros.append("Nome do arquivo.");
			i++;
		}
		if (msgErros.length() > 0) {
			String titulo = "ERRO - Gravar Arquivo";
			String mensagem = "Faltou informar os parâmetros abaixo:\n\n" + msgErros.toString();
			com.quadelor.Execucao.getExecucao().sendMensagem(com.quadelor.Execucao.getExecucao(), LogEvent.TIPO_ERRO,
					titulo, mensagem);
			return false;
		}

		File diretorio = new File(path);
		// Only the directory is checked. The file itself is created, or truncated unless append is
		// true.
		if (!diretorio.exists()) {
			String titulo = "ERRO - Gravar Arquivo";
			com.quadelor.Execucao.getExecucao().sendMensagem(com.quadelor.Execucao.getExecucao(), LogEvent.TIPO_ERRO, titulo,
					"Local para gravar o arquivo não encontrado.\n\n" + path);
			return false;
		}

		File file = new File(path, nomeArquivo);
		return salvaTexto2Arquivo(file, texto, append);
	}

	public static boolean salvaTexto2Arquivo(File file, String texto, boolean append) {
		java.io.FileWriter writer = null;
		try {
			// Writes with the platform default charset; append true adds to the end instead of
			// truncating.
			writer = new java.io.FileWriter(file, append);
			writer.write(texto);
			writer.flush();
			return true;
		} catch (java.io.IOException ioException) {
			Debug.trataErro(ioException);
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (java.io.IOException e) {
				}
			}
		}
	}

	/**
	 * Método <i>(chamada de methodo carregaArquivo)</i> <br>
	 * Efetua a leitura binária de um arquivo <br>
	 * 
	 * @param file
	 * @return conteúdo do arquivo; <code>null</code> se o arquivo estiver vazio ou em caso de erro
	 *         de leitura.
	 * @throws java.io.IOException
	 *             em caso de erro ao fechar o arquivo
	 */
	public static byte[] carregaArquivo(java.io.File file) throws java.io.IOException {
		// File.length is also 0 for a missing file, so both empty and absent files give null
		// rather than an empty array.
		if (file.length() == 0) {
			return null;
		}

		byte[] byteConteudo = null;
		java.io.FileInputStream fileInputStream = null;
		try {
			fileInputStream = new java.io.FileInputStream(file);
			byteConteudo = new byte[fileInputStream.available()];
			fileInputStream.read(byteConteudo);
		} catch (java.io.IOException ioException) {
			byteConteudo = null;
		} finally {
			if (fileInputStream != null) {
				// A close failure propagates as the declared IOException.
				fileInputStream.close();
			}
		}
		return byteConteudo;
	}

	/**
	 * Método <i>(chamada de methodo carregaArquivoTexto)</i><br>
	 * Efetua a carga e retorno de um arquivo texto.<br>
	 * 
	 * @param caminho
	 * @return <code>null</code> se o caminho for nulo ou vazio, ou em caso de erro de leitura;<br>
	 *         <code>""</code> se o arquivo estiver vazio;<br>
	 *         <code>String</code> conteúdo do arquivo;
	 */
	public static String carregaArquivoTexto(String caminho) {
		if (caminho == null) {
			return null;
		}
		if (caminho.isEmpty()) {
			return null;
		}
		File file = new File(caminho);
		return carregaArquivoTexto(file);
	}

	public static String carregaArquivoTexto(File file) {
		// A missing file also has length 0, so it yields "" while other read errors give null.
		if (file.length() == 0) {
			return "";
		}
		StringBuffer conteudo = new StringBuffer();
		java.io.FileReader fileReader = null;
		java.io.LineNumberReader lineNumberReader = null;
		try {
			fileReader = new java.io.FileReader(file);
			lineNumberReader = new java.io.LineNumberReader(fileReader);
			String linha;
			while ((linha = lineNumberReader.readLine()) != null) {
				// Every line, the last included, ends with "\n": "a\r\nb" comes back as "a\nb\n".
				conteudo.append(linha + "\n");
			}
		} catch (java.io.IOException ioException) {
			ioException.printStackTrace();
			return null;
		} finally {
			if (lineNumberReader != null) {
				try {
					lineNumberReader.close();
				} catch (java.io.IOException e) {
				}
			}
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (java.io.IOException e) {
				}
			}
		}
		return conteudo.toString();
	}

	/**
	 * Metodo getPathTemp - <i>retorna o diretório temporário do sistema.</i>
	 * <br>
	 * 
	 * @return valor de java.io.tmpdir
	 */
	public static String getPathTemp() {
		return (System.getProperty("java.io.tmpdir"));
	}

	/**
	 * Método <i>(chamada de methodo getJvmLevel)</i><br>
	 * Captura o nível da JVM em uso.<br>
	 * 
	 * @return
	 *         <code>32</code> Caso seja uma JVM 32-bit.<br>
	 * @return <code>64</code> Caso seja uma JVM 64-bit.<br>
	 * 
	 */
	public static String getJvmLevel() {
		// Null on JVMs that do not define this property.
		return System.getProperty("sun.arch.data.model");
	}

	/**
	 * Método <i>(chamada de methodo getSystemPath)</i><br>
	 * Retorna o diretório de bibliotecas do sistema Windows dentro de SYSTEMROOT: SysWOW64 quando
	 * existir, senão System32.<br>
	 * 
	 * @return
	 *         <code>String</code> com diretorio de sistema do MicroSoft Windows.<br>
	 * 
	 */
	public static String getSystemPath() {
		// Windows only. Without SYSTEMROOT this is null, and new File(null) throws
		// NullPointerException.
		String systemPath = System.getenv("SYSTEMROOT"); // systemPath =
		// "C:\\Windows" ou
		// "C:\\WINNT"
		File systemRoot = new File(systemPath);
		FilenameFilter sysWow64Filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.equalsIgnoreCase("SysWow64");
			}
		};
		// The filter ignores case, so a folder named "syswow64" counts. The returned path always
		// uses the "SysWOW64" spelling.
		if (systemRoot.list(sysWow64Filter).length == 1) {
			return systemPath + File.separator + "SysWOW64";// Microsoft Windows
		} else { // 64-bit.
			return systemPath + File.separator + "System32";// Microsoft
															// Windows 32-bit.
		}
	}

	/**
	 * Método <i>(chamada de methodo addSystemPathToJavaLibraryPath)</i><br>
	 * Adiciona o diretório <b>SystemPath</b> da Microsoft Windows ao java.library.path usado por
	 * System.loadLibrary;<br>
	 * 
	 * @return
	 *         <code>true</code> caso <b>System Path</b> seja incluído na Library Path;<br>
	 * @return <code>false</code> caso <b>System Path</b> já incluído na Library Path;<br>
	 */
	public static boolean addSystemPathToJavaLibraryPath() {
		File systemPath = new File(getSystemPath());
		// Entries are split on ';', the Windows separator, and compared with File.equals, so only
		// an equal path counts as already present.
		for (String javaLibPath : System.getProperty("java.library.path").split(";")) {
			File libPath = new File(javaLibPath);
			if (libPath.equals(systemPath)) {
				return false;
			}
		}
		String javaLibPath = System.getProperty("java.library.path") + ";" + systemPath;
		System.setProperty("java.library.path", javaLibPath);
		return true;
	}

	private static String[] extensions = { "class", "jar" };

	/**
	 * Walks the tree depth-first and adds a URL for every file ending in .class or .jar;
	 * directories themselves are never added. Returns true when the subtree holds at least one
	 * such file.
	 */
	protected static boolean addClassPath(java.util.Collection<java.net.URL> urls, File file)
			throws java.net.MalformedURLException {
		boolean hasClasses = false;
		if (file.isDirectory()) {
			for (File iFile : file.listFiles()) {
				if (addClassPath(urls, iFile)) {
					hasClasses = true;
				}
			}
			return hasClasses;
		} else {
			for (String extension : extensions) {
				String filename = file.getName();
				// The match is case-sensitive, so "Lib.JAR" is skipped.
				if (filename.endsWith("." + extension)) {
					hasClasses = true;
					urls.add(file.toURI().toURL());
				}
			}
		}
		return hasClasses;
	}

	/**
	 * Metodo getMacAddress - <i>Captura o endereço MAC da placa de rede associada ao endereço do
	 * host local.</i> <br>
	 * 
	 * @return array de byte (byte[]) com o endereço MAC, ou <code>null</code> em caso de erro.
	 */
	public static byte[] getMacAddress() {
		java.net.InetAddress inetAddress;
		byte[] mac = null;
		try {
			// Retrieve the ip address of the local host.
			inetAddress = java.net.InetAddress.getLocalHost();
			java.net.NetworkInterface networkInterface = java.net.NetworkInterface.getByInetAddress(inetAddress);
			if (networkInterface == null) {
				return null;
			}
			mac = networkInterface.getHardwareAddress();
			return mac;
		} catch (java.net.UnknownHostException e) {
			return null;
		} catch (java.net.SocketException socketException) {
			return null;
		}
	}

	/**
	 * Metodo getMascaraPlacaRede - <i>Captura o endereço MAC da placa de rede associada ao endereço
	 * do host local, em hexadecimal.</i> <br>
	 * 
	 * @return String com o endereço MAC em hexadecimal, ou <code>null</code> em caso de erro.
	 */
	public static String getMascaraPlacaRede() {
		java.net.InetAddress inetAddress;
		StringBuffer stringBuffer = new StringBuffer();
		try {
			// Retrieve the ip address of the local host.
			inetAddress = java.net.InetAddress.getLocalHost();
			java.net.NetworkInterface networkInterface = java.net.NetworkInterface.getByInetAddress(inetAddress);
			if (networkInterface == null) {
				return null;
			}
			byte[] mac = networkInterface.getHardwareAddress();
			if (mac == null) {
				return null;
			}
			for (int i = 0; i < mac.length; i++) {
				// %02X prints each byte as two uppercase hex digits with no separator. Negative
				// bytes print unsigned, so {0x00, -1} gives "00FF".
				String parte = String.format("%02X%s", mac[i], "");
				stringBuffer.append(parte);
			}
		} catch (java.net.UnknownHostException e) {
			return null;
		} catch (java.net.SocketException e) {
			return null;
		}
		return stringBuffer.toString();
	}

	/**
	 * Metodo setNomePrograma - <i>define o nome do programa.</i> <br>
	 * 
	 * @param nomePrograma
	 */
	public static void setNomePrograma(String nomePrograma) {
		// Reads the field directly instead of through getExecucao, so an instance must exist
		// first.
		Execucao.execucao.nomePrograma = nomePrograma;
	}

	/**
	 * Metodo getNomePrograma - <i>retorna o nome do programa.</i> <br>
	 * 
	 * @return nome do programa
	 */
	public static String getNomePrograma() {
		return Execucao.execucao.nomePrograma;
	}

	protected String nomePrograma;

	/**
	 * Metodo getPathExecucao - <i>retorna o diretório de execução do programa.</i> <br>
	 * 
	 * @return <code>String</code> com caminho completo em que este programa é executado.
	 */
	public static String getPathExecucao() {
		return Execucao.getExecucao().pathExecucao;
	}

	protected LogEventListener logEventListener;

	/**
	 * Listener de mensagem.
	 * 
	 * @return o listener de mensagem
	 */
	public LogEventListener getLogEventListener() {
		return logEventListener;
	}

	/**
	 * Alterador do listener de mensagem.
	 * 
	 * @param logEventListener
	 *            - o listener de mensagem a setar
	 */
	public void setLogEventListener(LogEventListener logEventListener) {
		this.logEventListener = logEventListener;
	}

	/**
	 * Without a listener, prints "dd/MM/yy HH:mm:ss - titulo: mensagem" after an INF, WRN, ERR or
	 * DBG prefix, with warnings and errors going to stderr. Any other tipo, including the 0 set by
	 * LogEvent's two-argument constructor, prints nothing.
	 */
	public void sendMensagem(Object source, int tipoMensagem, String titulo, String mensagem) {
		if (source == null) {
			// EventObject rejects a null source, so a null source is replaced with this instance.
			source = this;
		}
		if (logEventListener != null) {
			LogEvent logEvent = new LogEvent(source, tipoMensagem, titulo, mensagem);
			logEventListener.messageSent(logEvent);
		} else {
			java.util.Date now = java.util.Calendar.getInstance().getTime();
			String msg = dateTimeFormat.format(now) + " - ";
			// The title and ": " are left out when the title is null or empty.
			if (titulo != null && !titulo.isEmpty()) {
				msg += titulo + ": ";
			}
			msg += mensagem;
			if (tipoMensagem == LogEvent.TIPO_INFORMACAO) {
				System.out.println("INF> " + msg);
			} else if (tipoMensagem == LogEvent.TIPO_AVISO) {
				System.err.println("WRN> " + msg);
			} else if (tipoMensagem == LogEvent.TIPO_ERRO) {
				System.err.println("ERR> " + msg);
			} else if (tipoMensagem == LogEvent.TIPO_DEBUG) {
				System.out.println("DBG> " + msg);
			}
		}
	}

	public static void gravaSystemOutToFileLog(String prefixo) {
		java.text.DateFormat sulfixFormat = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
		java.util.Date sulfixDate = java.util.Calendar.getInstance().getTime();
		// Builds "prefixo_yyyyMMddHHmmss.log", resolved against the working directory unless
		// prefixo holds a path.
		String filename = prefixo + "_" + sulfixFormat.format(sulfixDate) + ".log";
		gravaSystemOutToFile(filename);
	}

	public static void gravaSystemOutToFile(String filename) {
		PrintStream printStreamNew = null;
		try {
			// Appends to the file with autoflush, writing each byte to the original console before
			// the file. It wraps stdSystemOut, not the current System.out, so a second call does
			// not chain onto the first.
			printStreamNew = new PrintStream(new FileOutputStream(filename, true), true) {
				@Override
				public void write(byte[] buf, int off, int len) {
					stdSystemOut.write(buf, off, len);
					super.write(buf, off, len);
				}

				@Override
				public void write(int b) {
					stdSystemOut.write(b);
					super.write(b);
				}
			};
			System.setOut(printStreamNew);
		} catch (FileNotFoundException fileNotFoundException) {
			// Puts the original console back if the file cannot be opened.
			System.setOut(stdSystemOut);
			System.err.println("Erro no redirecionamento de console!");
			fileNotFoundException.printStackTrace();
		} catch (Exception exception) {
			System.setOut(stdSystemOut);
			System.err.println("Erro no redirecionamento de console!");
			exception.printStackTrace();
		}
	}

	public static void gravaSystemErrToFileLog(String prefixo) {
		java.text.DateFormat sulfixFormat = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
		java.util.Date sulfixDate = java.util.Calendar.getInstance().getTime();
		String filename = prefixo + "_" + sulfixFormat.format(sulfixDate) + ".log";
		gravaSystemErrToFile(filename);
	}

	public static void gravaSystemErrToFile(String filename) {
		PrintStream printStreamNew = null;
		try {
			// Same tee as gravaSystemOutToFile, built around the original stderr.
			printStreamNew = new PrintStream(new FileOutputStream(filename, true), true) {
				@Override
				public void write(byte[] buf, int off, int len) {
					stdSystemErr.write(buf, off, len);
					super.write(buf, off, len);
				}

				@Override
				public void write(int b) {
					stdSystemErr.write(b);
					super.write(b);
				}
			};
			System.setErr(printStreamNew);
		} catch (FileNotFoundException fileNotFoundException) {
			System.setErr(stdSystemErr);
			System.err.println("Erro no redirecionamento de console!");
			fileNotFoundException.printStackTrace();
		} catch (Exception exception) {
			System.setErr(stdSystemErr);
			System.err.println("Erro no redirecionamento de console!");
			exception.printStackTrace();
		}
	}
}
