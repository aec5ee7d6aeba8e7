// Stand-in SMTP server (no mail server here): receives messages on loopback and stores each one as a .eml file.
package standin.relatorio;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Usage: java standin.relatorio.ServidorSmtp [porta] [pasta]. Each message is written to
 * pasta/mensagem-N.eml (envelope in X-Envelope-From/X-Envelope-To lines, then the data as sent).
 * A message with no recipient is refused (554).
 */
public class ServidorSmtp implements Runnable {

	private final ServerSocket serverSocket;
	private final File pasta;
	private int numeroMensagem;

	public ServidorSmtp(int porta, File pasta) throws IOException {
		this.serverSocket = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress());
		this.pasta = pasta;
		pasta.mkdirs();
	}

	public int getPorta() {
		return serverSocket.getLocalPort();
	}

	public void inicia() {
		Thread thread = new Thread(this, "ServidorSmtp");
		thread.setDaemon(true);
		thread.start();
	}

	public void encerra() throws IOException {
		serverSocket.close();
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			try (Socket socket = serverSocket.accept()) {
				atende(socket);
			} catch (IOException e) {
				if (!serverSocket.isClosed()) e.printStackTrace();
			}
		}
	}

	private void atende(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
		PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
		responde(out, "220 localhost ServidorSmtp");
		StringBuilder envelope = new StringBuilder();
		boolean temDestino = false;
		String linha;
		while ((linha = in.readLine()) != null) {
			String comando = linha.toUpperCase();
			if (comando.startsWith("EHLO") || comando.startsWith("HELO")) {
				responde(out, "250 localhost");
			} else if (comando.startsWith("MAIL FROM:")) {
				envelope.setLength(0);
				temDestino = false;
				envelope.append("X-Envelope-From: ").append(linha.substring(10).trim()).append("\r\n");
				responde(out, "250 OK");
			} else if (comando.startsWith("RCPT TO:")) {
				// This is accepted even before MAIL FROM, unlike SMTP, which answers 503 for a
				// command out of sequence.
				envelope.append("X-Envelope-To: ").append(linha.substring(8).trim()).append("\r\n");
				temDestino = true;
				responde(out, "250 OK");
			} else if (comando.equals("DATA")) {
				if (!temDestino) {
					responde(out, "554 nenhum destinatario");
					continue;
				}
				responde(out, "354 fim com <CRLF>.<CRLF>");
				StringBuilder dados = new StringBuilder(envelope);
				while ((linha = in.readLine()) != null && !linha.equals(".")) {
					dados.append(linha.startsWith(".") ? linha.substring(1) : linha).append("\r\n");
				}
				grava(dados.toString());
				// The envelope stays set, unlike SMTP, which ends the transaction here, so a
				// further DATA stores the message again.
				responde(out, "250 OK");
			} else if (comando.equals("RSET") || comando.equals("NOOP")) {
				// RSET keeps the envelope, though in SMTP it discards the transaction under way.
				responde(out, "250 OK");
			} else if (comando.equals("QUIT")) {
				responde(out, "221 tchau");
				return;
			} else {
				responde(out, "502 comando nao implementado");
			}
		}
	}

	private static void responde(PrintWriter out, String resposta) {
		out.print(resposta + "\r\n");
		out.flush();
	}

	private synchronized void grava(String mensagem) throws IOException {
		File arquivo;
		do {
			arquivo = new File(pasta, "mensagem-" + (++numeroMensagem) + ".eml");
		} while (arquivo.exists());
		Files.write(arquivo.toPath(), mensagem.getBytes(StandardCharsets.ISO_8859_1));
	}

	public static void main(String[] args) throws IOException {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 2525;
		File pasta = new File(args.length > 1 ? args[1] : new File(System.getProperty("user.home"), "smtp").getPath());
		new ServidorSmtp(porta, pasta).run();
	}
}
