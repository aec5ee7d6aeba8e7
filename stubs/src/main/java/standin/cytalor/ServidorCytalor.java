// Stand-in for the Cytalor credit bureau's query server: on loopback, it answers each request with a report built from that request.
package standin.cytalor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * O pedido chega cifrado (br.com.cytalor.SeraCriptJava, a codificação do protocolo, tomada do
 * classpath do cliente) e termina quando o cliente fecha a sua saída; a resposta vai cifrada e o
 * servidor fecha a conexão. O pedido é posicional: usuário 8, senha 8, senha nova 8,
 * "IP20RELAM2", usuário 8, CNPJ/CPF 9, "22N" e 12 brancos, quadro social 1 (0 a 3), "3 ",
 * RiskScoring 1 ("E" pede o bloco), 4 brancos, 80 brancos, modelo 4, ... A resposta é o relatório
 * "#INI0000", os blocos "#L0xxxxx" de larguras fixas e "#FIM9999", ou, para um pedido que não se
 * entende ou um documento zerado, só a mensagem de recusa.
 */
public class ServidorCytalor {
	public static final int PORTA = 13324;

	private final ServerSocket serverSocket;

	//-----------------------------------------------------------------------------------
	public ServidorCytalor(int porta) throws IOException {
		serverSocket = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress());
	} //ServidorCytalor

	//-----------------------------------------------------------------------------------
	public int getPorta() {
		return serverSocket.getLocalPort();
	} //getPorta

	//-----------------------------------------------------------------------------------
	public void inicia() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (!serverSocket.isClosed()) {
					try (Socket socket = serverSocket.accept()) {
						atende(socket);
					} catch (Exception exception) {
						if (!serverSocket.isClosed()) {
							exception.printStackTrace();
						}
					}
				}
			}
		}, "ServidorCytalor");
		thread.setDaemon(true);
		thread.start();
	} //inicia

	//-----------------------------------------------------------------------------------
	public void para() throws IOException {
		serverSocket.close();
	} //para

	//-----------------------------------------------------------------------------------
	private void atende(Socket socket) throws Exception {
		InputStream inputStream = socket.getInputStream();
		ByteArrayOutputStream pedido = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int lidos; (lidos = inputStream.read(buffer)) > 0;) {
			pedido.write(buffer, 0, lidos);
		}
		String texto = cifra("Descript", "RetornaDescript", new String(pedido.toByteArray()).trim());
		OutputStream outputStream = socket.getOutputStream();
		outputStream.write(cifra("Encript", "RetornaCript", responde(texto, new Date())).getBytes());
		outputStream.flush();
	} //atende

	//-----------------------------------------------------------------------------------
	/** Encript/Descript de SeraCriptJava; a mensagem de erro da codificação vira IOException. */
	private static String cifra(String metodo, String resultado, String texto) throws Exception {
		Class<?> classe = Class.forName("br.com.cytalor.SeraCriptJava");
		Object seraCript = classe.getConstructor().newInstance();
		if (!(Boolean) classe.getMethod(metodo, String.class).invoke(seraCript, texto)) {
			throw new IOException((String) classe.getMethod("RetornaMensagem").invoke(seraCript));
		}
		return (String) classe.getMethod(resultado).invoke(seraCript);
	} //cifra

	//-----------------------------------------------------------------------------------
	/** A resposta em claro ao pedido em claro, com a data e a hora dadas. */
	public static String responde(String pedido, Date agora) {
		if (pedido.length() < 70 || !pedido.startsWith("IP20RELAM2", 24)) {
			return "TRANSACAO INVALIDA";
		}
		String usuario = pedido.substring(0, 8);
		String documento = pedido.substring(42, 51);
		if (!documento.matches("\\d{9}") || documento.matches("0+")) {
			return "CNPJ/CPF NAO ENCONTRADO NA BASE: " + documento;
		}
		String data = new SimpleDateFormat("yyyyMMdd").format(agora);
		String hora = new SimpleDateFormat("HH:mm:ss").format(agora);
		char quadroSocial = pedido.charAt(66);
		StringBuilder resposta = new StringBuilder("#INI0000");
		resposta.append("#L010000").append("02").append(campo("CADASTRO ATIVO NA RECEITA FEDERAL", 79)).append(campo("", 14));
		resposta.append("#L010101").append(campo("USUARIO " + usuario, 60)).append(data).append(hora).append("R$")
				.append(campo(documento.substring(1, 3) + "." + documento.substring(3, 6) + "." + documento.substring(6) + "/0001", 24))
				.append(data).append(' ');
		resposta.append("#L010102").append(campo("EMPRESA CONSULTADA " + documento + " LTDA", 65)).append(campo("", 14));
		resposta.append("#L010103").append(campo("COMERCIO VAREJISTA DE ARTIGOS DE PAPELARIA", 70));
		resposta.append("#L010104").append(campo("SAO PAULO", 30)).append("SP").append("013050000").append("0011").append("030000000")
				.append("030000001").append(campo("", 4));
		if (quadroSocial == '1' || quadroSocial == '2') {
			resposta.append("#L010108").append(data).append(numero(100000, 13)).append(numero(100000, 13)).append(numero(100000, 13))
					.append(campo("BRASILEIRA", 12)).append(campo("PRIVADA", 12)).append(campo("LIMITADA", 13));
			resposta.append("#L010109").append('F').append("123456789").append(campo("", 4)).append("09")
					.append(campo("SOCIO ADMINISTRADOR DA EMPRESA " + documento, 65)).append(campo("BRASILEIRA", 12)).append("1000")
					.append("20050301").append(' ').append("1000").append(campo("", 2));
		}
		if (pedido.charAt(69) == 'E') {
			resposta.append("#L070101").append(data.substring(6)).append(data.substring(4, 6)).append(data.substring(0, 4)).append(hora)
					.append("0750").append("0120").append(campo("", 2));
		}
		resposta.append("#L010198").append(campo("CONSULTA RESPONDIDA PELO SERVIDOR DE TESTES", 79));
		return resposta.append("#FIM9999").toString();
	} //responde

	//-----------------------------------------------------------------------------------
	private static String campo(String texto, int tamanho) {
		return String.format("%-" + tamanho + "." + tamanho + "s", texto);
	} //campo

	//-----------------------------------------------------------------------------------
	private static String numero(long valor, int tamanho) {
		return String.format("%0" + tamanho + "d", valor);
	} //numero

	//-----------------------------------------------------------------------------------
	public static void main(String[] args) throws Exception {
		ServidorCytalor servidor = new ServidorCytalor(args.length > 0 ? Integer.parseInt(args[0]) : PORTA);
		servidor.inicia();
		System.out.println("Cytalor (stand-in) em 127.0.0.1:" + servidor.getPorta());
		Thread.currentThread().join();
	} //main

} //ServidorCytalor
