/*
 * Queries a remote report service over a TCP socket for a nine-digit document and turns the
 * fixed-width reply into Linha text lines. consulta asks which sections to include, builds a
 * positional request, encrypts it with SeraCriptJava and sends it through conexao; when the
 * decrypted reply begins with "#INI" it is passed to readRegistros, which can also load a reply
 * stored for a client. carregaRegistros walks the text with the shared cursor posicao and hands
 * each "#L0" tag to an F method that reads fields at posicao, appends to linhas and advances
 * posicao. All state is static and shared by every caller, and some blocks use values stored by
 * blocks read earlier.
 */
package com.quadelor.cytalor;

import br.com.cytalor.SeraCriptJava;

import com.quadelor.jbusiness.database.MsSql;
import com.quadelor.jbusiness.gui.JOptionPane;
import com.quadelor.jbusiness.gui.Principal;
import com.quadelor.jbusiness.gui.WaitStatus;
import com.quadelor.jbusiness.gui.components.CampoCombo;
import com.quadelor.jbusiness.gui.components.CampoTextField;
import com.quadelor.jbusiness.gui.panels.EditCheckBox;
import com.quadelor.jbusiness.uteis.ObjetoComplexo;
import com.quadelor.jbusiness.uteis.UtilString;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;

public class Cytalor_New {
	/**
	 * Caption for every message, checkbox and text-entry dialog this class opens; the client and
	 * file pickers in carregaRegistros get their own prompts instead.
	 */
	private static String titulo = "Consulta Cytalor";
	/**
	 * Default server, used by the two shorter consulta overloads and by conexao whenever it
	 * receives a null or empty host.
	 */
	private static String host = "203.0.113.10";
	/**
	 * Default port; conexao falls back to it when given 0, so port 0 can never be requested
	 * explicitly.
	 */
	private static int port = 3324;
	/**
	 * Character cursor into retorno, shared by carregaRegistros and every F method. Each reader
	 * starts with posicao on its block tag and has to leave it on the first character it did not
	 * consume; a step that is off by even one character misaligns every block read after it.
	 */
	private static int posicao = 0;
	/**
	 * Set by F010101 from a 24-character field and appended to the company-name line by F010102,
	 * so it reaches the report only when F010101's block is read first. carregaRegistros does not
	 * reset it, so without an F010101 block it keeps the value from an earlier parse, or the empty
	 * string.
	 */
	private static String CNPJ = "";
	/**
	 * Status text built by F010000 and printed by F010102 under the company name; like CNPJ it is
	 * not cleared between parses.
	 */
	private static String SituacaoCNPJ = "";
	/**
	 * Currency suffix built by F010101, for example " (VALORES EM R$)" when the currency field is
	 * blank, and appended to the titles of the capital, commitment, business-potential and
	 * payment-profile sections; it stays empty until an F010101 block has been read.
	 */
	private static String TextoMoeda = "";
	/**
	 * Holds, in turn, the raw socket reply written by conexao, the decrypted text set in
	 * consultaRegistros, and the text being parsed, which carregaRegistros copies from its arquivo
	 * argument; every F method reads its fields from it.
	 */
	private static String retorno;
	/**
	 * Report lines collected by the block readers. The list is cleared before each report is
	 * parsed.
	 */
	private static ArrayList<Linha> linhas = new ArrayList<Linha>();

	//----------------------------------------------------------------------------------------------------//

	public String getRetorno() {
		// An instance method returning the static field, so any instance sees the text of the most
		// recent query or loaded file, which after a parse is the text that was parsed.
		return retorno;
	} // getRetorno
	//---------------------------------------------------------------------------------------------------//
	static class Linha {
		/**
		 * Stored with each line: true for titles and many data rows, false for most blank spacer
		 * lines and several table rows. The printing loop in carregaRegistros uses only texto.
		 */
		boolean negrito;
		String texto;

		public Linha(boolean negrito, String texto) {
			super();
			this.negrito = negrito;
			this.texto = texto;
		} // Linha:: Construtor
	} // Linha :: Class
	//---------------------------------------------------------------------------------------------------//
	public static boolean consulta(String cnpjcpf) throws Exception {
		// Uses the default host and port; the null user and password make consultaRegistros fall
		// back to its built-in account.
		return consulta(host, port, null, null, cnpjcpf);
	} // consulta
	//---------------------------------------------------------------------------------------------------//
	public static boolean consulta(String usuario, String senha, String cnpjcpf) throws Exception {
		// Same as the one-argument form but with caller-supplied credentials; a null or empty
		// value still falls back to the built-in one.
		return consulta(host, port, usuario, senha, cnpjcpf);
	} // consulta
	//---------------------------------------------------------------------------------------------------//
	public static boolean consulta(String host, int port, String usuario, String senha, String cnpjcpf) throws Exception {
		// Returns true only when consultaRegistros got a reply starting with "#INI", and only then
		// is the reply parsed. A false result means a dialog was cancelled or an error message has
		// already been shown; socket failures reach the caller as exceptions instead.
		boolean resultado = false;

		if (consultaRegistros(host, port, usuario, senha, cnpjcpf)) {
			// retorno is a String, so this resolves to the readRegistros(String) overload and
			// parses the decrypted reply directly, without the client and file pickers.
			readRegistros(retorno);
			resultado = true;
		} // if

		return resultado;
	} // consulta
	//---------------------------------------------------------------------------------------------------//
	private static boolean consultaRegistros(String host, int port, String usuario, String senha, String cnpjcpf) throws Exception {
		// The built-in account is used only when the caller passes no user or password.
		if (usuario == null || usuario.isEmpty())
			usuario = "USUARIO_CYTALOR";
		if (senha == null || senha.isEmpty())
			senha = "SENHA_CYTALOR";
		boolean resultado = false;
		// Fixed-width placeholders of the request: senhaNova is eight blanks, riskscoring one
		// blank and riskscoringModelo four blanks. When the third option is ticked they become "E"
		// and "RK12", which have the same widths, so the request length does not change with the
		// choice.
		String senhaNova = "        ";
		Integer quadroSocial = 0;
		String riskscoring = " ";
		String riskscoringModelo = "    ";
		// One SeraCriptJava object both encrypts the request and decrypts the reply; each result
		// is read back with RetornaCript or RetornaDescript after the matching call.
		SeraCriptJava ObCrip = new SeraCriptJava();
		// ---------------------------------------------------------------------------------------------------//
		WaitStatus.incrementWaitStatusLevel();
		// ---------------------------------------------------------------------------------------------------//
		try {
			// A null cnpjcpf throws NullPointerException here; the finally below still lowers the
			// wait level that was raised just before the try.
			if (cnpjcpf.equals("")) {
				JOptionPane.showMessageDialog(Principal.getPrincipal(null), "Não foi possível identificar o CNPJ/CPF.", titulo, JOptionPane.ERROR_MESSAGE);
				return resultado;
			} // if

			// Left-pads the document with zeros to nine characters, for example "12345" becomes
			// "000012345", giving the fixed-width field the request layout expects.
			cnpjcpf = UtilString.right("000000000" + cnpjcpf, 9);

			String mensagem = "Quadro Societário e RisckScoring. Deixe marcado se quiser consulta mais completa.";
			String[] opcoes = { "Quadro Social", "Participações", "RiskScoring" };
			// All three options start ticked, so accepting the dialog unchanged asks for every
			// section.
			boolean[] selecionados = { true, true, true };

			// The returned flags follow the order of opcoes, which the tests below read by index:
			// 0 and 1 for the two partnership options, 2 for risk scoring.
			boolean[] opcao = EditCheckBox.getCheckBox(titulo, mensagem, opcoes, selecionados);
			// Cancelled dialog: no query
			if (opcao == null)
				return resultado;

			// quadroSocial encodes the first two options as one digit: neither ticked gives 0,
			// only the first gives 1, both give 2. The case of only the second ticked is left at 0
			// here and set to 3 by the following test.
			if (!opcao[0]) {
				if (!opcao[1]) {
					quadroSocial = 0;
				} // if
			} else {
				if (!opcao[1]) {
					quadroSocial = 1;
				} else {
					quadroSocial = 2;
				} // if
			} // if

			// Runs after the block above, so with the first option unticked and the second ticked
			// the earlier 0 is replaced by 3; the other three combinations pass through unchanged.
			if (!opcao[0]) {
				if (opcao[1]) {
					quadroSocial = 3;
				} // if
			} // if

			// The third option switches both risk-scoring fields on together; unticked, both stay
			// blank.
			if (opcao[2]) {
				riskscoring = "E";
				riskscoringModelo = "RK12";
			} // if

			// Testa o usuário
			if (usuario == null || usuario.isEmpty())
				usuario = MsSql.readString(null, "ISNULL(UsCytalorUserID, 0)", "Usuarios", "Usuario_ID=dbo.GetCurrentUserID()");

			if (usuario == "0" || usuario == "") {
				usuario = CampoTextField.getTexto(titulo, "Digite o usuário (IDa), com 8 dígitos.", "Usuário:");
				if (usuario == null || usuario == "") {
					JOptionPane.showMessageDialog(Principal.getPrincipal(null), "O usuário (IDa), não foi informado.", titulo, JOptionPane.ERROR_MESSAGE);
					return resultado;
				} // if
			} // if

			// Pads the user code with leading zeros to eight characters, for example "1234"
			// becomes "00001234"; the same padded value appears twice in the request.
			usuario = UtilString.right("00000000" + usuario, 8);

			// Testa senha
			if (senha == null || senha.isEmpty())
				senha = CampoTextField.getTexto(titulo, "Digite a senha com 8 dígitos.", "Senha:");

			if (senha == null || senha == "") {
				JOptionPane.showMessageDialog(Principal.getPrincipal(null), "A senha do usuário não foi informada.", titulo, JOptionPane.ERROR_MESSAGE);
				return resultado;
			} // if

			// Pads the password on the right with spaces to eight characters, or cuts it to its
			// first eight, so the next field of the request starts at a fixed offset.
			senha = UtilString.left(senha + "        ", 8);
			// ---------------------------------------------------------------------------------------------------//
			// Cria a string da consulta
			String envio = usuario + senha + senhaNova + "IP20RELAM2" + usuario + cnpjcpf + "22N            " + quadroSocial
					+ "3 " + riskscoring + "    " + UtilString.num2Space(80) + riskscoringModelo + "S" + "030"
					+ "MONITORE            ";

			// The request built above is positional: user (8), password (8), eight blanks, a fixed
			// literal, the user again, the nine-digit document, literal flags with quadroSocial as
			// one digit, riskscoring, 80 blanks, the model code and closing literals. Changing the
			// width of any part shifts every field after it. If encryption fails the user sees a
			// message and nothing is sent.
			if (!ObCrip.Encript(envio)) {
				JOptionPane.showMessageDialog(Principal.getPrincipal(null), "Não foi possível encriptar as informações.", titulo, JOptionPane.ERROR_MESSAGE);
				return resultado;
			} else {
				envio = ObCrip.RetornaCript();
				// conexao stores the reply in retorno and either returns true or throws, so an
				// unreachable server or an I/O error leaves this method as an exception, after the
				// finally lowers the wait level.
				if (!conexao(host, port, envio))
					return resultado;
			} // if
			// ---------------------------------------------------------------------------------------------------//
			// Recupera a informação do cytalor
			if (retorno == "") {
				JOptionPane.showMessageDialog(Principal.getPrincipal(null), "Falha na conexão com o Cytalor.", titulo, JOptionPane.ERROR_MESSAGE);
				return resultado;
			} else {
				ObCrip.Descript(retorno);
				// From here retorno holds the decrypted text, which is what getRetorno returns and
				// what carregaRegistros later parses.
				retorno = ObCrip.RetornaDescript();

				// Only a reply starting with "#INI" counts as a report; any other decrypted text
				// is shown to the user as the error message itself and the method returns false.
				if (UtilString.left(retorno, 4).equals("#INI")) {
					resultado = true;
				} else {
					JOptionPane.showMessageDialog(Principal.getPrincipal(null), retorno, titulo, JOptionPane.ERROR_MESSAGE);
				} // if
			} // if

		} finally {
			// Every exit after the increment, including the early returns and exceptions above,
			// passes here, so each raise of the wait level is matched by exactly one decrement.
			WaitStatus.decrementWaitStatusLevel();
		} // try

		return resultado;
	} // consultaRegistros
	//---------------------------------------------------------------------------------------------------//
	private static boolean conexao(String host, int port, String envio) throws Exception {
		// Null or empty host and port 0 fall back to the class defaults, so the full consulta
		// overload can pass them through unchanged.
		if (host == null || host.isEmpty())
			host = Cytalor_New.host;
		if (port == 0)
			port = Cytalor_New.port;

		boolean resultado = false;
		BufferedReader rd;
		// Stays null if the Socket constructor throws, which the finally tests before closing.
		Socket socket = null;

		WaitStatus.incrementWaitStatusLevel();
		// ---------------------------------------------------------------------------------------------------//
		try {
			String str = "";
			InputStream is;
			OutputStream os;
			BufferedWriter wr;
			// ---------------------------------------------------------------------------------------------------//
			socket = new Socket(host, port);
			os = socket.getOutputStream();
			is = socket.getInputStream();
			// OutputStreamWriter without a charset encodes with the platform default charset, so
			// the encrypted request is sent in the default encoding of the running JVM.
			wr = new BufferedWriter(new OutputStreamWriter(os));
			// ---------------------------------------------------------------------------------------------------//
			wr.write(envio);
			// flush pushes the buffered request onto the socket before shutdownOutput half-closes
			// it; the half-close sends end-of-stream, so the server sees the whole request while
			// the input side stays open for the reply.
			wr.flush();
			socket.shutdownOutput();
			// ---------------------------------------------------------------------------------------------------//
			rd = new BufferedReader(new InputStreamReader(is));
			// ---------------------------------------------------------------------------------------------------//
			// Descarta o retorno de uma consulta anterior
			retorno = "";

			// readLine strips line terminators, so retorno becomes all reply lines joined with no
			// separator; the loop ends when the server closes its side and readLine returns null.
			while ((str = rd.readLine()) != null) {
				retorno += str;
			} // while

			socket.shutdownInput();
			socket.close();
			// resultado becomes true only here; any exception before this point propagates to the
			// caller instead of producing false.
			resultado = true;
			
		} finally {
			// The wait level raised before the try is lowered here even when connecting, writing
			// or reading throws.
			WaitStatus.decrementWaitStatusLevel();
			// Socket.close on an already closed socket has no effect, so this second close only
			// matters when an exception skipped the one above.
			if (socket != null)
				socket.close();
		} // try

		return resultado;
	} // conexao
	//----------------------------------------------------------------------------------------------------//
	public static void readRegistros(Integer clienteID) {
		// Passing a client but no text makes carregaRegistros offer that client's stored reports;
		// a null or 0 client opens the client picker first.
		carregaRegistros(clienteID, null);
	} // readRegistros
	//----------------------------------------------------------------------------------------------------//
	public static void readRegistros(String arquivo) {
		// Parses the given text directly; a null or empty string sends carregaRegistros to the
		// client picker instead.
		carregaRegistros(null, arquivo);
	} // readRegistros
	//----------------------------------------------------------------------------------------------------//
	private static void carregaRegistros(Integer clienteID, String arquivo) {

		// The block readers F... parse the static retorno, while this loop tests arquivo. Both
		// share the posicao cursor, so retorno is set to arquivo before parsing starts.
		String blocos = "";
		// ---------------------------------------------------------------------------------------------------//

		if ((clienteID == null || clienteID == 0) && (arquivo == null || arquivo.isEmpty())) {
			// O cliente não foi informado. Pega o cliente aqui...
			clienteID = CampoCombo.getId(null, Principal.getPrincipal(null), "Cliente_ID", "Cliente", "Clientes", "Selecione o cliente desejado.", "Cliente [ID]:", "0=0", 0);

			// A null or 0 from the picker is taken as no selection and ends the method with a
			// message.
			if (clienteID == null || clienteID == 0) {
				JOptionPane.showMessageDialog(Principal.getPrincipal(null), "Nenhum cliente informado.", titulo, JOptionPane.ERROR_MESSAGE);
				return;
			} // if
		} // if
		// ---------------------------------------------------------------------------------------------------//
		if (clienteID != null && clienteID > 0) {
			// Verifica na tabela arquivos se existe algum arquivo para o cliente que inicie com Cytalor.
			Integer arquivoID = CampoCombo.getId(null, Principal.getPrincipal(null), "Arquivo_ID", "Arquivo", "Arquivos", "Selecione o arquivo desejado.", "Arquivo [ID]:", "LEFT(Arquivo,6)='Cytalor' AND ArqClienteID=" + clienteID, 0);

			// Only files of that client whose name starts with "Cytalor" are offered. Cancelling
			// ends the method.
			if (arquivoID == null || arquivoID == 0) {
				JOptionPane.showMessageDialog(Principal.getPrincipal(null), "Nenhum arquivo informado.", titulo, JOptionPane.ERROR_MESSAGE);
				return;
			} // if

			// Recupera o objeto complexo com o conteúdo do arquivo
			byte[] arqConteudo = MsSql.readBinary(null, "ArqConteudo", "Arquivos", "Arquivo_ID=" + arquivoID);
			// ArqConteudo holds a stored ObjetoComplexo; the bytes from its getConteudoArquivo are
			// the saved report text.
			ObjetoComplexo objetoComplexo = new ObjetoComplexo(arqConteudo);
			byte[] conteudo = objetoComplexo.getConteudoArquivo();
			// new String(byte[]) decodes with the platform default charset.
			arquivo = new String(conteudo);
			// The whole loaded text is echoed to standard output before parsing.
			System.out.println(arquivo);
		} // if
			// ---------------------------------------------------------------------------------------------------//
		if (arquivo.isEmpty()) {
			JOptionPane.showMessageDialog(Principal.getPrincipal(null), "Não há informações da consulta Cytalor CNPJ/CPF.", titulo, JOptionPane.ERROR_MESSAGE);
			return;
		} // if

		retorno = arquivo;
		// Only the list is cleared; CNPJ, SituacaoCNPJ and TextoMoeda keep values from an earlier
		// report until the blocks that set them are read again.
		linhas.clear();
		// O cabeçalho fica sempre no início do arquivo
		posicao = 0;

		// Text that does not begin with "#INI" is rejected before any block is read, so linhas
		// stays empty.
		if (!UtilString.mid(arquivo, posicao, 4).equals("#INI")) {
			JOptionPane.showMessageDialog(Principal.getPrincipal(null), "String Inválida", titulo, JOptionPane.ERROR_MESSAGE);
			return;
		} // if

		// The four characters after "#INI" give the header length; posicao skips the 8 characters
		// of tag and length plus that many. For example "#INI0012" followed by twelve header
		// characters puts posicao at 12 + 8 = 20, the first block tag. A non-numeric length throws
		// NumberFormatException.
		posicao = Integer.valueOf(UtilString.mid(arquivo, 4, 4)) + 8;
		// ---------------------------------------------------------------------------------------------------//
		// Blocos tratados...
		blocos = "#L010000,#L010101,#L010198,#L010102,#L010103,#L010104,#L010105,#L010106,#L010107,#L010108,";
		// Tags listed here are spared from the skip of unknown "#L" tags below; the commas and
		// line breaks only separate entries, since the search is for one whole 8-character tag.
		blocos += "\n#L010109,#L010110,#L010111,#L010112,#L010113,#L010114,#L020100,#L020101,#L020102,#L020103,";
		blocos += "\n#L020104,#L020106,#L020107,#L020108,#L020109,#L020110,#L020118,#L020119,";
		blocos += "\n#L030101,#L030102,#L030103,#L040101,#L040102,#L040201,#L040202,#L040301,#L040401,#L041000,";
		blocos += "\n#L041001,#L041101,#L040199,#L040299,#L040801,#L040901,#L041099,#L010199,#L010116,#L010299,";
		blocos += "\n#L070101,#L070106,#L070199,#L010115,#L080102";

		// Entrando no loop...
		while (posicao >= 0 && posicao < arquivo.length() && !UtilString.mid(arquivo, posicao, 8).equals("#FIM9999")) {
			// Start of this pass; comparing against it at the end lets a pass that consumed
			// nothing end the loop rather than repeat on the same text.
			int posicaoInicial = posicao;
			String strCodRetorno = UtilString.mid(arquivo, posicao, 8);

			// Only text starting with "#L0" is dispatched. Anything else at the start of a pass,
			// such as a stray "#BLC" or field text, advances nothing, so the no-progress check
			// ends the parse there.
			if (UtilString.mid(strCodRetorno, 0, 3).equals("#L0")) {
				// The five digits after "#L0" pick the reader: "#L010101" gives "10101", which
				// Integer.valueOf turns into 10101, the case below with that number.
				Integer codigoRetorno = Integer.valueOf(UtilString.mid(strCodRetorno, 3, 5));
				// Chama o método F específico
				switch (codigoRetorno) {
					// Most readers either skip their own tag and read one record, or loop while
					// their tag is at posicao and consume the tag inside the loop, so one call
					// also absorbs every repeated record with the same tag and any "#BLC" markers
					// between them; F010106 and F010107 do both.
					case 10000:
						F010000();// Situação cadastral do Cytalor
						break;
					case 10101:
						F010101();// Identificação cadastral
						break;
					case 10102:
						F010102();// Razão social
						break;
					case 10103:
						F010103();// Atividade / Migração de ramo
						break;
					case 10104:
						F010104();// Endereço completo
						break;
					case 10105:
						F010105();// Informações complementares
						break;
					case 10106:
						F010106();// Filiais
						break;
					case 10107:
						F010107();// Principais produtos
						break;
					case 10108:
						F010108();// Controle societário
						break;
					case 10109:
						F010109();// Controle societário - Acionistas
						break;
					case 10110:
						F010110();// Administração
						break;
					case 10111:
						F010111();// Administração - Administradores
						break;
					case 10112:
						F010112();// Participações
						break;
					case 10113:
						F010113();// Empresa Ligada
						break;
					case 10114:
						F010114();// Participações - Participantes
						break;
					case 10115:
						F010115();// Nomes semelhantes sem CNPJ (Junta Comercial)
						break;
					case 10116:
						F010116();// Antecessora
						break;
					case 10198:
						F010198();// Mensagem informativa
						break;
					case 10299:
						F010299();// Pendencias Financeiras (descrição)
						break;
					case 20100:
						F020100();// Fontes externas
						break;
					case 20101:
						F020101();// Empresa ligada
						break;
					case 20102:
						F020102();// Relacionamento com o mercado
						break;
					case 20103:
						F020103();// Relacionamento com o mercado - Fornecedores
						break;
					case 20104:
						F020104();// Relacionamento com fornecedores
						break;
					case 20106:
						F020106();// Evolução de compromissos
						break;
					case 20107:
						F020107();// Potencial de negócios no mercado
						break;
					case 20108:
						F020108();// Histórico de pagamentos no mercado
						break;
					case 20109:
						F020109();// Potencial de negócios na Credinfor
						break;
					case 20110:
						F020110();// Compromissos na Credinfor
						break;
					case 20118:
						F020118();// Perfil de Pagamentos na CredInfor
						break;
					case 20119:
						F020119();// Relacionamento com Fornecedores na CredInfor
						break;
					case 30101:
						F030101();// Registro de consultas
						break;
					case 30102:
						F030102();// Últimas consultas
						break;
					case 30103:
						F030103();// Frase de alerta
						break;
					case 40101:
						F040101();// Pendências financeiras (PEFIN)
						break;
					case 40102:
						F040102();// Pendências financeiras (REFIN)
						break;
					case 40199:
						F040199();// Pendências financeiras (descrição)
						break;
					case 40201:
						F040201();// Informações do Concentre (Grafias)
						break;
					case 40202:
						F040202();// Informações do Concentre (Resumo)
						break;
					case 40299:
						F040299();// Informações do Concentre (descrição)
						break;
					case 40301:
						F040301();// Informações do Concentre (Protestos)
						break;
					case 40401:
						F040401();// Informações do Concentre (Ações judiciais)
						break;
					case 40801:
						F040801();// Informações do Concentre (CHEQUE SEM FUNDO – ACHEI)
						break;
					case 40901:
						F040901();// Informações do Concentre (Cheques sem fundos - CCF)
						break;
					case 41000:
						F041000();// Informações do Recheque (cheques extraviados/sustados)
						break;
					case 41001:
						F041001();// Informações do Recheque (cheques extraviados/sustados)
						break;
					case 41099:
						F041099();// Informações do Recheque (cheques extraviados/sustados)
						break;
					case 41101:
						F041101();// Informações de participante com anotações
						break;
					case 70101:
						F070101();// RiskScoring 12 meses
						break;
					case 70106:
						F070106();// RiskScoring
						break;
					case 70199:
						F070199();// RiskScoring
						break;
					case 80102:
						F080102();// Monitore gerencie
						break;
					default:
						// An unknown code reads nothing. After any reader the checks below move
						// posicao one character if it is not on a '#', then skip a "#BLC" marker
						// together with the four characters after it, eight in all.
						break;
				} // switch

				// Checa o separador
				if (!UtilString.mid(arquivo, posicao, 1).equals("#"))
					posicao++;

				// Checa o separador do bloco
				if (UtilString.mid(arquivo, posicao, 4).equals("#BLC"))
					posicao += 8;

				// Checa blocos não tratados
				if (UtilString.InStr(blocos, UtilString.mid(arquivo, posicao, 8)) == -1
						&& UtilString.mid(arquivo, posicao, 2).equals("#L")) {
					// A "#L" tag that is not listed in blocos is printed, and only its 8-character
					// tag is skipped.
					System.out.println("Bloco não tratado: " + UtilString.mid(arquivo, posicao, 8));
					posicao += 8;
				} // if
			} // if

			// Writes every line collected so far, not only this block's, to standard output on
			// each pass.
			for (Linha linha : linhas)
				System.out.println(linha.texto);

			// Interrompe se o bloco não avançou a posição
			if (posicao <= posicaoInicial)
				break;

		} // while
			// ---------------------------------------------------------------------------------------------------//
	} // carregaRegistros
	//----------------------------------------------------------------------------------------------------//
	private static String F010000() {		
		//-------------------------------------------------------------------------------------------------------------------//
		posicao = posicao + 8;
		// ---------------------------------------------------------------------------------------------------------------------//
		String retorno = "";
		// The local retorno shadows the static field. The response text is therefore read through
		// Cytalor_New.retorno, and the local value is what this method returns.
		String sit = UtilString.mid(Cytalor_New.retorno, posicao, 2);         
		
		// Translates the two-character status code into a word, for example "02" gives "ATIVA"; an
		// unlisted code leaves the word empty, so the line starts with just the space added below.
		if (sit.equals("00"))
			retorno = "INAPTA";
		else if	(sit.equals("02"))
			retorno = "ATIVA";
		else if	(sit.equals("03"))
			retorno = "INATIVA";
		else if	(sit.equals("04"))
			retorno = "NÃO LOCALIZADA";
		else if	(sit.equals("05"))
			retorno = "AEM LIQUIDAÇÃO";
		else if	(sit.equals("06"))
			retorno = "SUSPENSO";
		else if	(sit.equals("07"))
			retorno = "NÃO CADASTRADA";
		else if	(sit.equals("09"))
			retorno = "CANCELADO";
		
		// The 79 characters after the code follow the word, separated by one space.
		retorno = retorno + " " + UtilString.mid(Cytalor_New.retorno, posicao + 2, 79);
		
		// The result is kept for F010102, which prints it under the company name, so this block
		// has to be read before that one for the status to appear there.
		if (UtilString.lenght(retorno) > 0)
			SituacaoCNPJ = "SITUAÇÃO: " + retorno;
		
		// 95 covers the 2-character code, the 79-character text and 14 more characters that are
		// not read, counted from just after the tag.
		posicao += 95;
		
		// carregaRegistros ignores this return value; the text reaches the report only through
		// SituacaoCNPJ.
		return retorno;
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F010000 :: Situação cadastral do Cytalor
	//----------------------------------------------------------------------------------------------------//
	private static void F010101() {		
		String moeda = "";
		String strRelato = "";
		//-------------------------------------------------------------------------------------------------------------------//
		posicao += 8;
		// ---------------------------------------------------------------------------------------------------------------------//
		strRelato = "CONFIDENCIAL P/: " + UtilString.mid(retorno, posicao, 42);

		// Preenche a data
		posicao+= 60;
		// After a step of 60 characters, of which only the first 42 were printed, an
		// eight-character date stored as year, month and day is printed day/month/year by reading
		// offsets 6, 4 and 0; most later blocks print their dates the same way.
		strRelato += " DATA " + UtilString.mid(retorno, posicao + 6, 2) + "/" + UtilString.mid(retorno, posicao + 4, 2) + "/" + UtilString.mid(retorno, posicao, 4);

		// Preenche a hora
		posicao+= 8;
		// The time is copied as stored, eight characters.
		strRelato += " HORA " + UtilString.mid(retorno, posicao, 8);
		linhas.add(new Linha(true, strRelato));
		
		// A blank spacer line separates this heading from the next one.
		linhas.add(new Linha(false, ""));
		
		// Steps past the time just printed; the next two characters are the currency code.
		posicao += 8;		
		moeda = UtilString.mid(retorno, posicao, 2);
		
		// Two blanks mean no currency was given and "R$" is used, so TextoMoeda becomes " (VALORES
		// EM R$)".
		if (moeda.equals("  "))
			moeda = "R$";
		
		// Preenche a moeda
		TextoMoeda = " (VALORES EM " + moeda + ")";
		posicao+= 2;
		// Coloca o texto do cabeçalho do empresário
		strRelato = "CYTALOR SOLUÇÕES EM INFORMAÇÃO";
		// The 24 characters kept in CNPJ are not printed here; F010102 adds them to the
		// company-name line.
		CNPJ = UtilString.mid(retorno, posicao, 24);
		linhas.add(new Linha(true, strRelato));
		posicao+= 24;
		strRelato = "IDENTIFICAÇÃO / LOCALIZAÇÃO      (ATUALIZAÇÃO EM ";
		// The update date after CNPJ is printed with the same year-month-day reordering.
		strRelato += UtilString.mid(retorno, posicao + 6, 2) + "/" + UtilString.mid(retorno, posicao + 4, 2)
				+ "/" + UtilString.mid(retorno, posicao, 4) + ")";
		linhas.add(new Linha(true, strRelato));
		
		// Nine characters: the eight-character date plus one that is not read.
		posicao+= 9;
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F010101 :: Identificação cadastral
	//----------------------------------------------------------------------------------------------------//
	private static void F010198() {		
		String strRelato = "";
		//-------------------------------------------------------------------------------------------------------------------//
		posicao+= 8;
		// ---------------------------------------------------------------------------------------------------------------------//
		strRelato = UtilString.mid(retorno, posicao, 79);
		// A single 79-character message, copied as is.
		linhas.add(new Linha(true, strRelato));		
		posicao+= 79;
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F010198 :: Mensagem informativa
	//----------------------------------------------------------------------------------------------------//
	private static void F010102() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		posicao+= 8;
		// ---------------------------------------------------------------------------------------------------------------------//
		strRelato = UtilString.mid(retorno, posicao, 65) + CNPJ;
		// The first 65 characters after the tag are followed directly by CNPJ, so name and
		// document share one line; CNPJ is whatever the latest F010101 call stored, or empty if
		// none ran yet.
		linhas.add(new Linha(true, strRelato));

		// The status line from F010000 is added only when it is not empty.
		if (UtilString.lenght(SituacaoCNPJ) > 0)
			linhas.add(new Linha(true, SituacaoCNPJ));
		
		// The block is 79 characters, of which only the first 65 are printed.
		posicao+= 79;
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F010102 :: Razão social
	//----------------------------------------------------------------------------------------------------//
	private static void F010103() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		posicao+= 8;
		// ---------------------------------------------------------------------------------------------------------------------//
		strRelato = UtilString.mid(retorno, posicao, 70);
		// One 70-character line copied as is.
		linhas.add(new Linha(true, strRelato));		
		posicao+= 70;
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F010103 :: Atividade / Migração de ramo
	//----------------------------------------------------------------------------------------------------//
	private static void F010104() {		
		String strRelato = "";
		Integer intValor = 0;
		// ---------------------------------------------------------------------------------------------------------------------//
		posicao+= 8;		
		// ---------------------------------------------------------------------------------------------------------------------//
		strRelato = UtilString.mid(retorno, posicao, 30) + " - ";
		// One address line is built from a 30-character text, a 2-character code and a postal code
		// printed as six characters, '-', three characters; the step of 41 passes all of them
		// before the numeric fields.
		strRelato += UtilString.mid(retorno, posicao + 30, 2) + " CEP: ";
		strRelato += UtilString.mid(retorno, posicao + 32, 6) + "-";
		strRelato += UtilString.mid(retorno, posicao + 38, 3);
		posicao+= 41;		

		if (UtilString.mid(retorno, posicao, 4).equals(null))
			intValor = 0;
		else
			intValor = Integer.valueOf(UtilString.mid(retorno, posicao, 4));

		// The four-digit area code is parsed, which drops leading zeros, and only its last two
		// digits are shown: "0011" becomes 11 and prints as " DDD: 0xx11". A value of 0 leaves the
		// area code out.
		if (intValor > 0) 
			strRelato += " DDD: 0xx" + UtilString.right(String.valueOf(intValor),2);
		
		posicao+= 4;
		// Phone and fax are nine-digit numbers; Integer.valueOf drops leading zeros, a value of 0
		// leaves the field out, and blank or non-digit text throws NumberFormatException.
		intValor = Integer.valueOf(UtilString.mid(retorno, posicao, 9));
		
		if (intValor > 0) 
			strRelato += " TEL: " + UtilString.formatLiteral(String.valueOf(intValor), "#-####");
		
		posicao+= 9;
		intValor = Integer.valueOf(UtilString.mid(retorno, posicao, 9));
		
		if (intValor > 0) 
			strRelato += " FAX: " + UtilString.formatLiteral(String.valueOf(intValor), "#-####");
		
		posicao+= 9;
		// The line is added before the last four characters of the block, which are skipped
		// unread; the block spans 67 characters after its tag.
		linhas.add(new Linha(true, strRelato));
		posicao+= 4;
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F010104 :: Endereço completo
	//----------------------------------------------------------------------------------------------------//
	private static void F010105() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		posicao+= 8;
		// ---------------------------------------------------------------------------------------------------------------------//
		strRelato = "FUND: " + UtilString.mid(retorno, posicao + 6, 2) + "/" + UtilString.mid(retorno, posicao + 4, 2) + "/" + 
					UtilString.mid(retorno, posicao, 4);
		linhas.add(new Linha(true, strRelato));
		// Two separate 8-character steps: the foundation date just printed, then eight characters
		// that are not shown.
		posicao+= 8;
		posicao+= 8;
		strRelato = "RAMO: " + UtilString.mid(retorno, posicao, 54);
		linhas.add(new Linha(true, strRelato));
		posicao+= 54;
		// After the 54-character activity text, 21 more characters are skipped, so the block spans
		// 91 characters after its tag.
		posicao+= 21;
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F010105 :: Informações complementares
	//----------------------------------------------------------------------------------------------------//
	private static void F010106() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		
		posicao+= 8;
		// ---------------------------------------------------------------------------------------------------------------------//
		strRelato = "FILIAL: " + UtilString.mid(retorno, posicao, 30) + "  DDD: " + 
					UtilString.mid(retorno, posicao + 30, 4);
		// The first branch gets the "FILIAL: " label; each further record with the same tag is
		// indented by eight spaces, the label's length, so the names line up under the first one.
		linhas.add(new Linha(true, strRelato));
		posicao+= 34;
		
		// Repeated records are consumed here, each with its own tag and optionally followed by a
		// "#BLC" marker; the loop stops on any other tag, leaving posicao on it for
		// carregaRegistros.
		while (UtilString.mid(retorno, posicao, 8).equals("#L010106")) {
			posicao+= 8;
			strRelato = UtilString.num2Space(8) + UtilString.mid(retorno, posicao, 30) + "  DDD: " + 
						UtilString.mid(retorno, posicao + 30, 4);
			linhas.add(new Linha(true, strRelato));
			posicao+= 34;
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F010106 :: Filiais
	//----------------------------------------------------------------------------------------------------//
	private static void F010107() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		posicao+= 8;
		// ---------------------------------------------------------------------------------------------------------------------//
		strRelato = UtilString.mid(retorno, posicao, 60);
		posicao+= 60;
		// Only the first product carries the label; further products with the same tag are added
		// as bare 60-character lines.
		linhas.add(new Linha(true, "PRINCIPAIS PRODUTOS: " + strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L010107")) {			
			posicao+= 8;
			strRelato = UtilString.mid(retorno, posicao, 60);
			linhas.add(new Linha(true, strRelato));
			posicao+= 60;
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F010107 :: Principais produtos
	//----------------------------------------------------------------------------------------------------//
	private static void F010108() {
		String strRelato = "";		
		Long intValor = 0L;
		// ---------------------------------------------------------------------------------------------------------------------//
		posicao+= 8;
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		// Title with the eight-character update date and the currency suffix, which is empty until
		// an F010101 block has been read.
		strRelato = "CONTROLE SOCIETÁRIO (ATUALIZAÇÃO EM " + 
					UtilString.mid(retorno, posicao + 6, 2) + "/" + 
					UtilString.mid(retorno, posicao + 4, 2) + "/" + 
					UtilString.mid(retorno, posicao, 4) + ")";
		strRelato += TextoMoeda;
		posicao+= 8;
		linhas.add(new Linha(true, strRelato));
		// Each 13-digit amount goes through Long.valueOf. A blank digit throws
		// NumberFormatException.
		intValor = Long.valueOf(UtilString.mid(retorno, posicao, 13));
		// Capital, paid-up capital and authorised capital are three 13-digit amounts, parsed as
		// Long and printed on one line; together they take 39 characters.
		strRelato = "CAP. SOCIAL: " + UtilString.formatLiteral(String.valueOf(intValor), "###,###,##0") + UtilString.num2Space(3);
		posicao+= 13;
		intValor = Long.valueOf(UtilString.mid(retorno, posicao, 13));
		strRelato +=  "CAP. REALIZADO: " + UtilString.formatLiteral(String.valueOf(intValor), "###,###,##0") + UtilString.num2Space(3);
		posicao+= 13;
		intValor = Long.valueOf(UtilString.mid(retorno, posicao, 13));
		strRelato +=  "CAP. AUTORIZADO: " + UtilString.formatLiteral(String.valueOf(intValor), "###,###,##0");
		posicao+= 13;
		linhas.add(new Linha(true, strRelato));

		// Nationality (12), origin (12) and nature (13) complete the block, which spans 8 + 39 +
		// 37 = 84 characters after its tag.
		strRelato = "NACIONALIDADE: " + UtilString.mid(retorno, posicao, 12) + UtilString.num2Space(5);
		posicao+= 12;
		strRelato +=  "ORIGEM: " + UtilString.mid(retorno, posicao, 12) + UtilString.num2Space(5);
		posicao+= 12;
		strRelato +=  "NATUREZA: " + UtilString.mid(retorno, posicao, 13);
		posicao+= 13;
		linhas.add(new Linha(true, strRelato));
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F010108 :: Controle societário
	//----------------------------------------------------------------------------------------------------//
	private static void F010109() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		String valor = "", pessoa = "", nacion = "";
		
		// Both heading lines are written on every call; this reader does not skip a tag before its
		// loop, so it starts on the tag carregaRegistros dispatched and consumes it inside the
		// loop.
		strRelato = "CPF / CNPJ         ACIONISTA / SÓCIO";
		linhas.add(new Linha(true, strRelato));
		strRelato = "         ENTRADA          NACIONALIDADE          % CAP.VOTANTE     % CAP.TOTAL";
		linhas.add(new Linha(true, strRelato));
		strRelato = "";
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L010109")) {			
			posicao+= 8;
			// A one-character person type comes first; it only decides whether a two-character
			// suffix is printed after the document.
			pessoa = UtilString.mid(retorno, posicao, 1);
			posicao++;
			strRelato = UtilString.mid(retorno, posicao, 9);
			// Steps past the nine-character document just read plus four characters that are not
			// printed.
			posicao+= 13;
			
			// For type "F" the two characters are appended after '/'; for any other type three
			// spaces fill the same width, so the name column lines up either way.
			if (pessoa.equals("F"))
				strRelato += "/" + UtilString.mid(retorno, posicao, 2);
			else
				strRelato += "   ";
			
			posicao+= 2;
			strRelato += UtilString.num2Space(7) + UtilString.mid(retorno, posicao, 65);
			posicao+= 65;
			linhas.add(new Linha(true, strRelato));
			// Nationality is read now but printed on the record's second line, after the entry
			// date.
			nacion = UtilString.mid(retorno, posicao, 12);
			posicao+= 12;
			// Shares are 4 digits in tenths: "0505" becomes 505 / 10.0 = 50.5 before
			// formatting.
			valor = String.valueOf(Integer.valueOf(UtilString.mid(retorno, posicao, 4))/10.0);
			posicao+= 4;
			// The entry date is eight characters with the year in the first four and the month at
			// offset 4; only month/year is printed.
			strRelato = UtilString.num2Space(9) + UtilString.mid(retorno, posicao + 4, 2) + "/" + 
						UtilString.mid(retorno, posicao, 4) + UtilString.num2Space(10) + nacion;	
			posicao+= 8;
			// The voting share read above is printed here; one character is then skipped before
			// the total share, and the final step of 6 covers its 4 digits plus 2 unread, 120
			// characters per record with its tag.
			strRelato += UtilString.num2Space(17) + UtilString.formatLiteral(valor, "#00.0") + 
						UtilString.num2Space(10);
			posicao++;
			valor = String.valueOf(Integer.valueOf(UtilString.mid(retorno, posicao, 4))/10.0);
			strRelato += UtilString.num2Space(2) + UtilString.formatLiteral(valor, "#00.0");
			posicao+= 6;
			linhas.add(new Linha(true, strRelato));
			strRelato = "";
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F010109 :: Controle societário - Acionistas
	//----------------------------------------------------------------------------------------------------//
	private static void F010110() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		posicao+= 8;
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		// The block is only an eight-character date, printed inside the section title.
		strRelato = "ADMINISTRAÇÃO (ATUALIZAÇÃO EM " + 
					UtilString.mid(retorno, posicao + 6, 2) + "/" + 
					UtilString.mid(retorno, posicao + 4, 2) + "/" + 
					UtilString.mid(retorno, posicao, 4) + ")";
		posicao+= 8;
		linhas.add(new Linha(true, strRelato));
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F010110 :: Administração
	//----------------------------------------------------------------------------------------------------//
	private static void F010111() {		
		String pessoa = "";
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		strRelato = "CPF / CNPJ         ADMINISTRAÇÃO";
		linhas.add(new Linha(true, strRelato));
		strRelato = "   CARGO                  NACIONALIDADE        ESTADO CIVIL  ENTRADA   MANDATO";
		linhas.add(new Linha(true, strRelato));
		
		// Like F010109, no tag is skipped before the loop; each record consumes its own tag, 137
		// characters per record in all.
		while (UtilString.mid(retorno, posicao, 8).equals("#L010111")) {
			posicao+= 8;
			pessoa = UtilString.mid(retorno, posicao, 1);
			posicao++;
			strRelato = UtilString.mid(retorno, posicao, 9);
			posicao+= 13;

			if (pessoa.equals("F"))
				strRelato += "/" + UtilString.mid(retorno, posicao, 2);
			else
				strRelato += "   ";
			
			posicao+= 2;
			strRelato += UtilString.num2Space(7) + UtilString.mid(retorno, posicao, 58);
			posicao+= 58;
			linhas.add(new Linha(true, strRelato));
			// The second line holds three fields at offsets 0, 12 and 24 with widths 12, 12 and 9,
			// placed under the first three headings of the second header line.
			strRelato = UtilString.num2Space(3) + UtilString.mid(retorno, posicao, 12) + 
						UtilString.num2Space(11) + UtilString.mid(retorno, posicao + 12, 12) +
						UtilString.num2Space(9) + UtilString.mid(retorno, posicao + 24, 9) +
						UtilString.num2Space(5);			
			posicao+= 33;
			// The entry date prints month/year from an eight-character field.
			strRelato += UtilString.mid(retorno, posicao + 4, 2) + "/" + 
						UtilString.mid(retorno, posicao, 4) + UtilString.num2Space(3);
			posicao+= 8;
			
			// A mandate end of "99999999" is printed as "INDET."; any other value prints
			// month/year like the entry date.
			if (UtilString.mid(retorno, posicao, 8).equals("99999999"))
				strRelato += "INDET.";
			else
				strRelato += UtilString.mid(retorno, posicao + 4, 2) + "/" + 
				UtilString.mid(retorno, posicao, 4);			
			
			// Past the mandate's eight characters, 1, 2 and 3 more characters, six in all, are
			// skipped unread before the next record or marker.
			posicao+= 8;
			posicao++;
			posicao+= 2;
			posicao+= 3;
			linhas.add(new Linha(true, strRelato));
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F010111 :: Administração - Administradores
	//----------------------------------------------------------------------------------------------------//
	private static void F010112() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		posicao+= 8;
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		// The block is only an eight-character date, printed inside the section title.
		strRelato = "PARTICIPAÇÕES (ULTIMA ATUALIZAÇÃO EM " + 
					UtilString.mid(retorno, posicao + 6, 2) + "/" + 
					UtilString.mid(retorno, posicao + 4, 2) + "/" + 
					UtilString.mid(retorno, posicao, 4) + ")";
		posicao+= 8;
		linhas.add(new Linha(true, strRelato));
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F010112 :: Participações
	//----------------------------------------------------------------------------------------------------//
	private static void F010113() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		// 54 spaces after the 14-character title put the document heading 68 characters in, where
		// each row's document starts after its 67-character name and one space.
		strRelato = "EMPRESA LIGADA" + UtilString.num2Space(54) + "CPF / CNPJ";
		linhas.add(new Linha(true, strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L010113")) {
			posicao+= 8;
			// The stored order is document (9), two check characters, name (67); the row prints
			// the name first and then the document as nine characters, '-', two characters.
			strRelato = UtilString.mid(retorno, posicao + 11, 67) +
						UtilString.num2Space(1) + UtilString.mid(retorno, posicao, 9) + "-" + 
						UtilString.mid(retorno, posicao + 9, 2);
			// 86 covers the 78 characters read and 8 more that are not printed.
			posicao+= 86;
			linhas.add(new Linha(true, strRelato));
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F010113 :: Empresa Ligada
	//----------------------------------------------------------------------------------------------------//
	private static void F010114() {		
		String perc = "";
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "PARTICIPAÇÕES - PARTICIPANTE";
		linhas.add(new Linha(true, strRelato));
		strRelato = "NOME                                     CPF / CNPJ  CARGO     % PART. MUNICÍPIO";
		linhas.add(new Linha(true, strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L010114")) {			
			posicao+= 8;
			// Reads ahead: the document at offsets 118 and 131 of the record is appended right
			// after the 40-character name, before posicao moves past the name field, so the
			// printed order differs from the stored order.
			strRelato = UtilString.mid(retorno, posicao, 40) + UtilString.num2Space(1) +
						UtilString.mid(retorno, posicao + 118, 9) +
						UtilString.mid(retorno, posicao + 131, 2) + UtilString.num2Space(1);			
			// 67 steps past the name field; the nine characters at the new position fill the
			// position column.
			posicao+= 67;
			strRelato += UtilString.mid(retorno, posicao, 9) + UtilString.num2Space(1);			
			posicao+= 9;
			posicao+= 4;
			perc= String.valueOf(Integer.valueOf(UtilString.mid(retorno, posicao + 32, 5))/100);
			strRelato += UtilString.right(UtilString.num2Space(6) + UtilString.formatLiteral(perc, "##0.00"),6) + UtilString.num2Space(1);
			strRelato += UtilString.mid(retorno, posicao, 30) + UtilString.num2Space(1) +
						UtilString.mid(retorno, posicao + 30, 2);
			// 56 passes the 30-character town, the 2-character state and 24 more characters, which
			// hold the share and document read earlier; each record spans 136 characters after its
			// tag.
			posicao+= 56;
			linhas.add(new Linha(true, strRelato));
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F010114 :: Participações - Participantes
	//----------------------------------------------------------------------------------------------------//
	private static void F010115() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "NOMES SEMELHANTES sem CNPJ com Quadro Social na Fonte Junta Comercial";
		linhas.add(new Linha(true, strRelato));
		strRelato = "NOME                                                          Nº NA JUNTA COMERCIAL";
		linhas.add(new Linha(true, strRelato));
		// Unlike the looping readers, this one writes its headings first and only then skips its
		// tag, reading a single record.
		posicao+= 8;
		// The 60-character name and an 11-character registry number found 112 characters further
		// on share one line.
		strRelato = UtilString.mid(retorno, posicao, 60) + UtilString.num2Space(2) +
					UtilString.mid(retorno, posicao + 112, 11);
		linhas.add(new Linha(true, strRelato));
		// The record continues 146 characters on with state (2), a four-character code and city
		// (25); the final step of 141 brings the block to 287 characters after its tag.
		posicao+= 146;
		strRelato = "UF  PRAÇA  CIDADE";
		linhas.add(new Linha(true, strRelato));
		strRelato = UtilString.mid(retorno, posicao, 2) + UtilString.num2Space(2) +
					UtilString.mid(retorno, posicao + 2, 4) + UtilString.num2Space(3) +
					UtilString.mid(retorno, posicao + 6, 25);
		linhas.add(new Linha(true, strRelato));
		posicao+= 141;
		linhas.add(new Linha(false, ""));
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F010115 :: Nomes semelhantes sem CNPJ (Junta Comercial)
	//----------------------------------------------------------------------------------------------------//
	private static void F010116() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "ANTECESSORA";
		linhas.add(new Linha(true, strRelato));
		strRelato = "RAZAO SOCIAL                                                             DATA MANDATO";
		linhas.add(new Linha(true, strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L010116")) {
			posicao+= 8;
			// The 70-character name is followed by four spaces, one plus three, and posicao moves
			// 71: the name and one unread character.
			strRelato = UtilString.mid(retorno, posicao, 70) + UtilString.num2Space(1) +
						UtilString.num2Space(3);
			posicao+= 71;
			// Date printed day/month/year; then the date's 8 and 9 unread characters are skipped,
			// 88 per record after its tag.
			strRelato += UtilString.mid(retorno, posicao + 6, 2) + "/" + UtilString.mid(retorno, posicao + 4, 2) + "/" +  
						UtilString.mid(retorno, posicao, 4) + UtilString.num2Space(1);
			posicao+= 8;
			posicao+= 9;
			linhas.add(new Linha(true, strRelato));
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		
		// A spacer closes the section after the last record.
		linhas.add(new Linha(false, ""));
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F010116 :: Antecessora
	//----------------------------------------------------------------------------------------------------//
	private static void F010299() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		posicao+= 8;
		// ---------------------------------------------------------------------------------------------------------------------//
		strRelato = UtilString.mid(retorno, posicao, 79);
		// Title plus one 79-character description, the same shape as the other 79-character
		// description blocks further down.
		linhas.add(new Linha(false, ""));
		linhas.add(new Linha(true, "PENDÊNCIAS FINANCEIRAS"));
		linhas.add(new Linha(true, strRelato));
		posicao+= 79;
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F010299 :: Pendencias Financeiras (Descricao)
	//----------------------------------------------------------------------------------------------------//
	private static void F020100() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		posicao+= 8;
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		// The block is only an eight-character date, printed inside the section title.
		strRelato = "PRINCIPAIS FONTES (ULTIMA ATUALIZAÇÃO EM " + 
					UtilString.mid(retorno, posicao + 6, 2) + "/" + 
					UtilString.mid(retorno, posicao + 4, 2) + "/" + 
					UtilString.mid(retorno, posicao, 4) + ")";
		posicao+= 8;
		linhas.add(new Linha(true, strRelato));
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F020100 :: Fontes externas
	//----------------------------------------------------------------------------------------------------//
	private static void F020101() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		// As in F010113, 54 spaces put the "CNPJ" heading 68 characters in, above the document
		// that follows each 67-character name and a space.
		strRelato = "EMPRESA LIGADA" + UtilString.num2Space(54) + "CNPJ";
		linhas.add(new Linha(true, strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L020101")) {
			posicao+= 8;
			// The document is rebuilt from three parts at offsets 70 (9), 79 (4) and 83 (2) as
			// nine characters, '/', four, '-', two; the three characters between the name and
			// offset 70 are not printed.
			strRelato = UtilString.mid(retorno, posicao, 67) +
						UtilString.num2Space(1) + UtilString.mid(retorno, posicao + 70, 9) + "/" + 
						UtilString.mid(retorno, posicao + 79, 4) + "-" + 
						UtilString.mid(retorno, posicao + 83, 2);
			posicao+= 85;
			// Three more unread characters after the 85, so each record is 88 characters after its
			// tag.
			posicao+= 3;
			linhas.add(new Linha(true, strRelato));
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F020101 :: Empresa ligada
	//----------------------------------------------------------------------------------------------------//
	private static void F020102() {		
		String strRelato = "";
		String strValor = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		// The count of sources goes on the title line after 30 spaces; only its four characters
		// are consumed after the tag.
		strRelato = "RELACIONAMENTO COM O MERCADO" + UtilString.num2Space(30) + "FONTES CONSULTADAS: ";
		posicao+= 8;
		
		if (UtilString.mid(retorno, posicao, 4) == null)
			strValor = "0";
		else
			strValor = UtilString.mid(retorno, posicao, 4);
		
		strRelato += UtilString.formatLiteral(strValor, "###0");
		posicao+= 4;
		linhas.add(new Linha(true, strRelato));
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F020102 :: Relacionamento com o mercado
	//----------------------------------------------------------------------------------------------------//
	private static void F020103() {		
		String strValor = "", strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		while (UtilString.mid(retorno, posicao, 8).equals("#L020103")) {
			posicao+= 8;
			// Every record appends a 14-character label and its four-character count to one
			// growing string; the three characters after the count are skipped unread.
			strRelato += UtilString.mid(retorno, posicao, 14) + UtilString.num2Space(1);
			posicao+= 14;
			if (UtilString.mid(retorno, posicao, 4) == null)
				strValor = "0";
			else
				strValor = UtilString.mid(retorno, posicao, 4);
			posicao+= 4;
			posicao+= 3;
			strRelato += UtilString.formatLiteral(strValor, "###0") + UtilString.num2Space(1);

			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
		} // while

		// All records end up on a single line written after the loop.
		linhas.add(new Linha(true, strRelato));
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F020103 :: Relacionamento com o mercado - Fornecedores
	//----------------------------------------------------------------------------------------------------//
	private static void F020104() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "RELACIONAMENTO COM FORNECEDORES - MAIS ANTIGO";
		linhas.add(new Linha(true, strRelato));
		posicao+= 8;
		// Fields of 3 and 2 characters joined by '/' make up the whole five-character record.
		strRelato = UtilString.mid(retorno, posicao, 3) + "/" + UtilString.mid(retorno, posicao + 3, 2);
		posicao+= 5;
		linhas.add(new Linha(true, strRelato));
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F020104 :: Relacionamento com fornecedores
	//----------------------------------------------------------------------------------------------------//
	private static void F020106() {		
		Integer iVencido = 0, iVencer = 0, iTotal = 0, iTotV = 0, iTotAV = 0, iTotG = 0;
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "EVOLUÇÃO DE COMPRMISSOS COM FORNECEDORES" + TextoMoeda;
		linhas.add(new Linha(true, strRelato));
		strRelato = "MÊS/ANO         VENCIDOS        A VENCER          TOTAL";
		linhas.add(new Linha(true, strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L020106")) {
			posicao+= 8;
			// The period is printed as the three characters at offset 4, '/', and the two at
			// offset 0; characters 2 and 3 are not used, and the step of 7 passes all of them.
			strRelato = UtilString.mid(retorno, posicao + 4, 3) + 
						"/" + UtilString.mid(retorno, posicao, 2) + UtilString.num2Space(2);
			posicao+= 7;
			
			if (UtilString.mid(retorno, posicao, 13) == null)
				iVencido = 0;
			else
				iVencido = Integer.valueOf(UtilString.mid(retorno, posicao, 13));
			
			posicao+= 13;
			
			if (UtilString.mid(retorno, posicao, 13) == null)
				iVencer = 0;
			else
				iVencer = Integer.valueOf(UtilString.mid(retorno, posicao, 13));
			
			// Each row total is overdue plus due, and running sums per column feed the totals
			// line. For rows of 100 and 50, then 20 and 0, the rows show totals 150 and 20 and the
			// totals line shows 120, 50 and 170.
			iTotal = iVencido + iVencer;
			iTotV = iTotV + iVencido;
			iTotAV = iTotAV + iVencer;
			iTotG = iTotG + iTotal;
			strRelato += UtilString.right(UtilString.num2Space(16)+UtilString.formatLiteral(String.valueOf(iVencido), "###,###,##0"), 16) +
						 UtilString.right(UtilString.num2Space(16)+UtilString.formatLiteral(String.valueOf(iVencer), "###,###,##0"), 16) + 
						 UtilString.right(UtilString.num2Space(16)+UtilString.formatLiteral(String.valueOf(iTotal), "###,###,##0"), 16);
			
			// 13 passes the due amount and 3 more characters are unread, so each record spans 7 +
			// 13 + 13 + 3 = 36 characters after its tag.
			posicao+= 13;
			posicao+= 3;
			linhas.add(new Linha(true, strRelato));
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		
		// The totals line is written only when the grand total is positive.
		if (iTotG > 0) {
			strRelato = "TOTAIS" + UtilString.num2Space(2) + 
						UtilString.right(UtilString.num2Space(13)+UtilString.formatLiteral(String.valueOf(iTotV), "###,###,##0"), 16) + 
						UtilString.right(UtilString.num2Space(13)+UtilString.formatLiteral(String.valueOf(iTotAV), "###,###,##0"), 16) + 
						UtilString.right(UtilString.num2Space(13)+UtilString.formatLiteral(String.valueOf(iTotG), "###,###,##0"), 16);
			linhas.add(new Linha(true, strRelato));	
		} // if
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F020106 :: Evolução de compromissos
	//----------------------------------------------------------------------------------------------------//
	private static void F020107() {		
		Integer iValor = 0;
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "POTENCIAL DE NEGÓCIOS NO MERCADO" + TextoMoeda;
		linhas.add(new Linha(true, strRelato));
		strRelato = UtilString.num2Space(20) + "DATA           VALOR           MÉDIA";
		linhas.add(new Linha(true, strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L020107")) {
			posicao+= 8;
			// Each record is a 14-character label, an eight-character date printed day/month/year,
			// two 13-digit amounts for value and average, and three unread characters: 51 after
			// its tag.
			strRelato = UtilString.mid(retorno, posicao, 14) + UtilString.num2Space(3);
			posicao+= 14;
			strRelato += UtilString.mid(retorno, posicao + 6, 2) + "/" + 
						UtilString.mid(retorno, posicao + 4, 2) + "/" + 
						UtilString.mid(retorno, posicao, 4);
			posicao+= 8;
			
			if (UtilString.mid(retorno, posicao, 13) == null)
				iValor = 0;
			else
				iValor = Integer.valueOf(UtilString.mid(retorno, posicao, 13));
			
			strRelato += UtilString.right(UtilString.num2Space(13)+UtilString.formatLiteral(String.valueOf(iValor), "#,##0"), 13);
			posicao+= 13;
			
			if (UtilString.mid(retorno, posicao, 13) == null)
				iValor = 0;
			else
				iValor = Integer.valueOf(UtilString.mid(retorno, posicao, 13));

			strRelato += UtilString.right(UtilString.num2Space(16)+UtilString.formatLiteral(String.valueOf(iValor), "#,##0"), 16);
			posicao+= 13;
			posicao+= 3;
			linhas.add(new Linha(true, strRelato));
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F020107 :: Potencial de negócios no mercado
	//----------------------------------------------------------------------------------------------------//
	private static void F020108() {		
		Integer iValor = 0;
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "HISTÓRICO DE PAGAMENTO";
		linhas.add(new Linha(true, strRelato));
		strRelato = "PONTUAL       6-15          16-60         31-60         +60           A VISTA";
		linhas.add(new Linha(true, strRelato));
		strRelato = "QUANT.    %   QUANT.    %   QUANT.    %   QUANT.    %   QUANT.    %   QUANT.    %";
		linhas.add(new Linha(true, strRelato));
		strRelato = "";
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L020108")) {
			posicao+= 8;
			// The 14 characters after the tag are not shown; only a six-digit count and a
			// four-digit percentage are.
			posicao+= 14;
			iValor = Integer.valueOf(UtilString.mid(retorno, posicao, 6));
			// Each pair takes 6 + 1 + 4 + 3 = 14 characters, the width of one "QUANT.    %   "
			// group in the heading, so successive records fill the six columns left to right on
			// the one line added after the loop.
			strRelato += UtilString.right(UtilString.num2Space(6)+UtilString.formatLiteral(String.valueOf(iValor), "#####0"), 6) + UtilString.num2Space(1);
			posicao+= 6;
			iValor = Integer.valueOf(UtilString.mid(retorno, posicao, 4));
			strRelato += UtilString.right(UtilString.num2Space(4)+UtilString.formatLiteral(String.valueOf(iValor), "###0"), 4) + UtilString.num2Space(3);
			posicao+= 4;
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		
		linhas.add(new Linha(true, strRelato));
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F020108 :: Histórico de pagamentos no mercado
	//----------------------------------------------------------------------------------------------------//
	private static void F020109() {		
		String strRelato = "";
		Integer intValor = 0;
		Integer intTotCom = 0, intTotFat = 0, intTotAcu = 0;
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "POTENCIAL DE NEGÓCIOS - CREDINFOR" + TextoMoeda;
		linhas.add(new Linha(true, strRelato));
		strRelato = "COD.     DATA ULTIMA     ULTIMA COMPRA         MAIOR FATURA          MAIOR ACUMULO";
		linhas.add(new Linha(true, strRelato));
		strRelato = "CRED     ATUALIZAÇÃO  DATA           VALOR  DATA           VALOR  DATA           VALOR ";
		linhas.add(new Linha(true, strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L020109")) {			
			posicao+= 8;
			// Removes the text "CRED" from the 10-character code, then pads with spaces and cuts
			// back to 10 to keep the column width: "CRED123   " becomes "123" followed by seven
			// spaces.
			strRelato = UtilString.left(UtilString.replaceLiteral(UtilString.mid(retorno, posicao, 10),"CRED","")+UtilString.num2Space(10),10) + UtilString.num2Space(1);
			// 12 passes the code and two unread characters.
			posicao+= 12;			
			// Dates in this block are six characters in two-digit pairs; printing offsets 4, 2 and
			// 0 reverses the pair order. The update date is followed by two unread characters,
			// hence the step of 8.
			strRelato += UtilString.mid(retorno, posicao + 4, 2) + "/" + UtilString.mid(retorno, posicao + 2, 2) + "/" + 			
						UtilString.mid(retorno, posicao, 2) + UtilString.num2Space(3);
			posicao+= 8;
			strRelato += UtilString.mid(retorno, posicao + 4, 2) + "/" + UtilString.mid(retorno, posicao+2, 2)  + "/" + 			
						UtilString.mid(retorno, posicao, 2) + UtilString.num2Space(1);
			posicao+= 6;
			
			if (UtilString.mid(retorno, posicao, 13).equals(null))
				intValor = 0;
			else
				intValor = Integer.valueOf(UtilString.mid(retorno, posicao, 13));
			
			strRelato += UtilString.right(UtilString.num2Space(11)+UtilString.formatLiteral(String.valueOf(intValor), "###,###,##0"), 11) + UtilString.num2Space(2);
			posicao+= 13;
			// Each of the three amounts is added to its own column total; the totals line appears
			// only when one of the three is positive.
			intTotCom+= intValor;
			posicao+= 2;
			strRelato += UtilString.mid(retorno, posicao + 4, 2) + "/" + UtilString.mid(retorno, posicao+2, 2)  + "/" + 			
						UtilString.mid(retorno, posicao, 2) + UtilString.num2Space(1);
			posicao+= 6;
			
			if (UtilString.mid(retorno, posicao, 13).equals(null))
				intValor = 0;
			else
				intValor = Integer.valueOf(UtilString.mid(retorno, posicao, 13));
			
			strRelato += UtilString.right(UtilString.num2Space(11)+UtilString.formatLiteral(String.valueOf(intValor), "###,###,##0"), 11) + UtilString.num2Space(2);
			posicao+= 13;
			intTotFat+= intValor;
			posicao+= 2;
			strRelato += UtilString.mid(retorno, posicao + 4, 2) + "/" + UtilString.mid(retorno, posicao+2, 2)  + "/" + 			
						UtilString.mid(retorno, posicao, 2) + UtilString.num2Space(1);
			posicao+= 6;
			
			if (UtilString.mid(retorno, posicao, 13).equals(null))
				intValor = 0;
			else
				intValor = Integer.valueOf(UtilString.mid(retorno, posicao, 13));
			
			strRelato += UtilString.right(UtilString.num2Space(11)+UtilString.formatLiteral(String.valueOf(intValor), "###,###,##0"), 11);
			posicao+= 13;
			intTotAcu+= intValor;
			linhas.add(new Linha(false, strRelato));
			// Four unread characters end the record: 12 + 8 + 3 × (6 + 13) + 2 + 2 + 4 = 85
			// characters after its tag.
			posicao+= 4;
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		
		if (intTotCom > 0 || intTotFat > 0 || intTotAcu > 0) {
			strRelato = "TOTAIS" + UtilString.num2Space(25);
			strRelato += UtilString.right(UtilString.num2Space(11)+UtilString.formatLiteral(String.valueOf(intTotCom), "###,###,##0"), 11) + UtilString.num2Space(11);
			strRelato += UtilString.right(UtilString.num2Space(11)+UtilString.formatLiteral(String.valueOf(intTotFat), "###,###,##0"), 11) + UtilString.num2Space(10);
			strRelato += UtilString.right(UtilString.num2Space(11)+UtilString.formatLiteral(String.valueOf(intTotAcu), "###,###,##0"), 11);
			linhas.add(new Linha(false, strRelato));
		} // if
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F020109 :: Potencial de negócios na Credinfor
	//----------------------------------------------------------------------------------------------------//
	private static void F020110() {		
		String strRelato = "";
		String strValor = "";
		Integer intTotal = 0, intTotVen = 0, intTotAve = 0, intTotGer = 0;
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "COMPROMISSOS" + TextoMoeda;
		linhas.add(new Linha(true, strRelato));
		strRelato  = "COD.       DATA ULTIMA                  VALOR               VALOR                VALOR";
		linhas.add(new Linha(true, strRelato));
		strRelato  = "CRED       ATUALIZAÇÃO               VENCIDOS            A VENCER                TOTAL ";
		linhas.add(new Linha(true, strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L020110")) {
			posicao+= 8;
			// Total da linha
			intTotal = 0;
			// The code is trimmed of "CRED" and padded to 10 as in F020109, but here only its own
			// 10 characters are passed.
			strRelato = UtilString.left(UtilString.replaceLiteral(UtilString.mid(retorno, posicao, 10),"CRED","")+UtilString.num2Space(10),10) + UtilString.num2Space(1);
			posicao+= 10;
			// The update date is eight characters stored year, month, day and printed
			// day/month/year.
			strRelato += UtilString.mid(retorno, posicao + 6, 2) + "/" + UtilString.mid(retorno, posicao + 4, 2) + "/" + 			
						UtilString.mid(retorno, posicao, 4) + UtilString.num2Space(13);
			posicao+= 8;
			
			if (UtilString.mid(retorno, posicao, 13).equals(null))
				strValor = "0";
			else
				strValor = UtilString.mid(retorno, posicao, 13);
			
			strRelato += UtilString.right(UtilString.num2Space(11)+UtilString.formatLiteral(strValor, "###,###,##0"), 11) + UtilString.num2Space(9);
			posicao+= 13;
			// The same 13-character strings that were printed are parsed for the totals; a row of
			// 300 overdue and 200 due shows 500, and each value is also added to its column total.
			intTotal+= Integer.valueOf(strValor);
			intTotVen+= Integer.valueOf(strValor);
			
			if (UtilString.mid(retorno, posicao, 13).equals(null))
				strValor = "0";
			else
				strValor = UtilString.mid(retorno, posicao, 13);
			
			strRelato += UtilString.right(UtilString.num2Space(11)+UtilString.formatLiteral(strValor, "###,###,##0"), 11) + UtilString.num2Space(10);
			posicao+= 13;
			intTotal+= Integer.valueOf(strValor);
			intTotAve+= Integer.valueOf(strValor);
			intTotGer+= intTotal;
			strRelato += UtilString.right(UtilString.num2Space(11) + UtilString.formatLiteral(String.valueOf(intTotal), "###,###,##0"), 11);
			linhas.add(new Linha(false, strRelato));
			// Three unread characters end each record, 10 + 8 + 13 + 13 + 3 = 47 characters after
			// its tag.
			posicao+= 3;
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		
		if (intTotVen > 0 || intTotAve > 0 || intTotGer > 0) {
			strRelato = "TOTAIS" + UtilString.num2Space(28);
			strRelato += UtilString.right(UtilString.num2Space(11) + UtilString.formatLiteral(String.valueOf(intTotVen), "###,###,##0"), 11) + UtilString.num2Space(9);
			strRelato += UtilString.right(UtilString.num2Space(11) + UtilString.formatLiteral(String.valueOf(intTotAve), "###,###,##0"), 11) + UtilString.num2Space(10);
			strRelato += UtilString.right(UtilString.num2Space(11) + UtilString.formatLiteral(String.valueOf(intTotGer), "###,###,##0"), 11);
			linhas.add(new Linha(false, strRelato));
		} // if
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F020110 :: Compromissos na Credinfor
	//----------------------------------------------------------------------------------------------------//
	private static void F020118() {		
		String strRelato = "";
		Integer intValor = 0, intTotVal = 0;
		int iDiasAtraso;
		String strDataAtraso = "", strSinal = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "PERFIL DE PAGAMENTOS CREDINFOR" + TextoMoeda;
		linhas.add(new Linha(true, strRelato));
		strRelato = "COD.     DATA ULTIMA  DATA MAIOR     MAIOR    TOTAL   TÍTULOS ATRASO  DT MAIOR   MAIOR";
		linhas.add(new Linha(true, strRelato));
		strRelato = "CRED     ATUALIZAÇÃO   VALOR         VALOR  TITULOS  C/ATRASO  MEDIO   ATRASO   ATRASO";
		linhas.add(new Linha(true, strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L020118")) {
			posicao+= 8;
			strRelato = UtilString.left(UtilString.replaceLiteral(UtilString.mid(retorno, posicao, 10),"CRED","")+UtilString.num2Space(10),10) + UtilString.num2Space(1);
			// 12 passes the code and two unread characters; the six-character update date is then
			// followed by two unread characters, hence the step of 8.
			posicao+= 12;
			strRelato += UtilString.mid(retorno, posicao + 4, 2) + "/" + UtilString.mid(retorno, posicao + 2, 2) + "/" + 			
						UtilString.mid(retorno, posicao, 2) + UtilString.num2Space(3);
			posicao+= 8;
			strRelato += UtilString.mid(retorno, posicao + 4, 2) + "/" + UtilString.mid(retorno, posicao+2, 2)  + "/" + 			
						UtilString.mid(retorno, posicao, 2) + UtilString.num2Space(1);
			posicao+= 6;
			
			if (UtilString.mid(retorno, posicao, 13).equals(null))
				intValor = 0;
			else
				intValor = Integer.valueOf(UtilString.mid(retorno, posicao, 13));
			
			strRelato += UtilString.right(UtilString.num2Space(11)+UtilString.formatLiteral(String.valueOf(intValor), "###,###,##0"), 11) + UtilString.num2Space(2);		
			// 15 passes the 13-character largest value and two unread characters; the delay date
			// is read next but printed at the end of the row.
			posicao+= 15;
			intTotVal+= intValor;
			// The delay date is six characters printed with its pairs reversed; "00/00/00" is
			// later replaced by dashes.
			strDataAtraso = UtilString.mid(retorno, posicao + 4, 2)+"/"+ UtilString.mid(retorno, posicao + 2, 2) + "/" + UtilString.mid(retorno, posicao, 2);
			posicao+= 6;
			
			if (UtilString.mid(retorno, posicao, 4).equals(null))
				iDiasAtraso = 0;
			else
				iDiasAtraso = Integer.valueOf(UtilString.mid(retorno, posicao, 4));
			
			posicao+= 4;
			
			// One sign character follows the four-digit delay.
			if (UtilString.mid(retorno, posicao, 1).equals(null))
				strSinal = "0";
			else
				strSinal = UtilString.mid(retorno, posicao, 1);
			
			posicao++;
			
			if (UtilString.mid(retorno, posicao, 7).equals(null))
				intValor = 0;
			else
				intValor = Integer.valueOf(UtilString.mid(retorno, posicao, 7));
			
			// Total titles and titles with delay (seven digits each), then the average delay (four
			// digits), are printed in that order.
			strRelato += UtilString.right(UtilString.num2Space(7)+UtilString.formatLiteral(String.valueOf(intValor), "#,##0"), 7) + UtilString.num2Space(3);
			posicao+= 7;
			
			if (UtilString.mid(retorno, posicao, 7).equals(null))
				intValor = 0;
			else
				intValor = Integer.valueOf(UtilString.mid(retorno, posicao, 7));
			
			strRelato += UtilString.right(UtilString.num2Space(7)+UtilString.formatLiteral(String.valueOf(intValor), "#,##0"), 7) + UtilString.num2Space(3);
			posicao+= 7;
			
			if (UtilString.mid(retorno, posicao, 4) .equals(null))
				intValor = 0;
			else
				intValor = Integer.valueOf(UtilString.mid(retorno, posicao, 4));
			
			strRelato += UtilString.right(UtilString.num2Space(4)+UtilString.formatLiteral(String.valueOf(intValor), "#,##0"), 4) + UtilString.num2Space(2);
			posicao+= 4;
			
			if (strDataAtraso.equals("00/00/00"))
				strDataAtraso = "--------";
			
			// The sign is "+" for "0" and "-" for anything else, and a delay of 0 replaces it with
			// a space. A sign "1" with "0015" prints "-15", since the parsed int drops leading
			// zeros.
			if (strSinal.equals("0"))
				strSinal = "+";
			else
				strSinal = "-";
			
			if (iDiasAtraso == 0)
				strSinal = " ";
			
			strRelato += strDataAtraso + UtilString.num2Space(4)+strSinal + iDiasAtraso;
			linhas.add(new Linha(false, strRelato));
			// Three unread characters end the record, 73 characters after its tag.
			posicao+= 3;
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		
		// Only the largest values are totalled, and the line appears only when their sum is
		// positive.
		if (intTotVal > 0) {
			strRelato = "TOTAL" + UtilString.num2Space(24);
			strRelato += UtilString.right(UtilString.num2Space(13)+UtilString.formatLiteral(String.valueOf(intTotVal), "###,##0"), 13) + UtilString.num2Space(1);
			linhas.add(new Linha(false, strRelato));
		} // if
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F020118 :: Perfil de Pagamentos na CredInfor
	//----------------------------------------------------------------------------------------------------//
	private static void F020119() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "RELACIONAMENTO COM FORNECEDORES";
		linhas.add(new Linha(true, strRelato));
		strRelato = "COD.     DATA ULTIMA    CLIENTE";
		linhas.add(new Linha(true, strRelato));
		strRelato = "CRED     ATUALIZAÇÃO    DESDE";
		linhas.add(new Linha(true, strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L020119")) {
			posicao+= 8;
			// The code is trimmed as in F020110, followed by two eight-character dates printed
			// day/month/year and three unread characters: 29 per record after its tag.
			strRelato = UtilString.left(UtilString.replaceLiteral(UtilString.mid(retorno, posicao, 10),"CRED","")+UtilString.num2Space(10),10) + UtilString.num2Space(1);
			posicao+= 10;
			strRelato += UtilString.mid(retorno, posicao + 6, 2) + "/" + UtilString.mid(retorno, posicao + 4, 2) + "/" + 			
						UtilString.mid(retorno, posicao, 4) + UtilString.num2Space(3);
			posicao+= 8;
			strRelato += UtilString.mid(retorno, posicao + 6, 2) + "/" + UtilString.mid(retorno, posicao+4, 2)  + "/" + 			
						UtilString.mid(retorno, posicao, 4);
			posicao+= 8;
			linhas.add(new Linha(false, strRelato));
			posicao+= 3;			
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F020119 :: Relacionamento com Fornecedores na CredInfor
	//----------------------------------------------------------------------------------------------------//
	private static void F030101() {		
		String strRelato = "";
		String strQtds = "", strMeses = "";
		Integer intQtde = 0;
		// ---------------------------------------------------------------------------------------------------------------------//
		while (UtilString.mid(retorno, posicao, 8).equals("#L030101")) {
			// This loop passes its own tag plus four unread characters in one step of 12.
			posicao+= 12;
			strMeses += UtilString.mid(retorno, posicao, 3) + "  ";
			
			if (String.valueOf(Integer.valueOf(UtilString.mid(retorno, posicao + 3, 3)) + 
					Integer.valueOf(UtilString.mid(retorno, posicao + 6, 3))).equals(null))
				intQtde = 0;
			else
				intQtde = Integer.valueOf(UtilString.mid(retorno, posicao + 3, 3)) + 
						Integer.valueOf(UtilString.mid(retorno, posicao + 6, 3));
			
			// Each month's count is the sum of two three-digit numbers, for example "005" and
			// "012" give 17, right-aligned to three characters plus two spaces; the
			// three-character month plus two spaces has the same five-character width, so each
			// count sits under its month.
			strQtds += UtilString.right("   "+UtilString.formatLiteral(String.valueOf(intQtde), "##0"), 3) + "  ";
			posicao+= 9;
			// 9 covers the month and the two counts and 16 more are unread, so each record spans
			// 29 characters after its tag.
			posicao+= 16;
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		
		// The title and both lines are written after the loop, with all months on one line and all
		// counts on the next.
		strRelato = strMeses;
		linhas.add(new Linha(false, ""));
		linhas.add(new Linha(false, "REGISTRO DE CONSULTAS"));
		linhas.add(new Linha(true, strRelato));
		strRelato = strQtds;
		linhas.add(new Linha(true, strRelato));
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F030101 :: Registro de consultas
	//----------------------------------------------------------------------------------------------------//
	private static void F030102() {
		String strUltimas = "", strQtde = "", strTipo = "";
		int iValor;
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(true, ""));
		linhas.add(new Linha(false, "ULTIMAS CONSULTAS"));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L030102")) {
			posicao+= 8;
			
			if (Integer.valueOf(UtilString.mid(retorno, posicao, 8)) == null)
				iValor = 0;
			else
				iValor = Integer.valueOf(UtilString.mid(retorno, posicao, 8));
			
			// A zero date marks an empty slot, which is skipped whole: 57 equals the 8 + 35 + 13 +
			// 1 characters a filled slot consumes, so both branches end at the same offset.
			if (iValor > 0) {
				// Date printed day/month/year, then a 35-character name and a four-digit count;
				// the step of 13 passes the count and nine unread characters.
				strUltimas = UtilString.mid(retorno, posicao + 6, 2) + "/" + 
							UtilString.mid(retorno, posicao + 4, 2) + "/" + 
							UtilString.mid(retorno, posicao, 4) + "  ";
				posicao+= 8;
				strUltimas += UtilString.mid(retorno, posicao, 35);				
				posicao+= 35;
				
				if (UtilString.mid(retorno, posicao, 4) == null)
					strQtde = "0";
				else
					strQtde = UtilString.mid(retorno, posicao, 4);
				
				posicao+= 13;
				strUltimas += UtilString.right("    "+UtilString.formatLiteral(strQtde, "###0"), 4) + "  ";
				strTipo = UtilString.mid(retorno, posicao, 1);
				
				// Type "1" adds "FIN" and "2" adds "COM"; any other value adds nothing.
				if (strTipo.equals("1")) {
					strUltimas += "FIN";
				}
				
				if (strTipo.equals("2")) {
					strUltimas += "COM";
				} // if
				
				linhas.add(new Linha(true, strUltimas));
				posicao++;
			} else {
				posicao+= 57;
			} // if			
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F030102 :: Últimas consultas
	//----------------------------------------------------------------------------------------------------//
	private static void F030103() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "FRASE DE ALERTA";
		linhas.add(new Linha(true, strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L030103")) {
			posicao+= 8;
			// Each alert is one 124-character line copied as is.
			strRelato = UtilString.mid(retorno, posicao, 124);
			linhas.add(new Linha(false, strRelato));
			posicao+= 124;
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F030103 :: Frase de alerta
	//----------------------------------------------------------------------------------------------------//
	private static void F040101() {		
		String strRelato = "", strValor = "", strContrato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		// Two spacer lines precede this section, one more than most sections.
		linhas.add(new Linha(false, ""));
		strRelato = "PENDÊNCIAS FINANCEIRAS - PEFIN";
		linhas.add(new Linha(true, strRelato));		
		strRelato = "       ULT.  DATA ULT. TIPO        AVAL.      VALOR  ORIGEM";
		linhas.add(new Linha(true, strRelato));
		strRelato = " QTDE  QTDE OCORRÊNCIA OCORRÊNCIA         PENDÊNCIA  PENDÊNCIA            CONTRATO";
		linhas.add(new Linha(true, strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L040101")) {
			posicao+= 8;
			strRelato = "";
			
			if (UtilString.mid(retorno, posicao, 9).equals(null))
				strValor = "0";
			else
				strValor = UtilString.mid(retorno, posicao, 9);
			
			// Each of the two nine-character quantities is printed right-aligned in five columns.
			strRelato += UtilString.right(UtilString.num2Space(5) + UtilString.formatLiteral(strValor, "####0"),5) + UtilString.num2Space(1);
			posicao+= 9;
			
			if (UtilString.mid(retorno, posicao, 9).equals(null))
				strValor = "0";
			else
				strValor = UtilString.mid(retorno, posicao, 9);
			
			strRelato += UtilString.right(UtilString.num2Space(5) + UtilString.formatLiteral(strValor, "####0"),5) + UtilString.num2Space(1);
			posicao+= 9;
			strRelato += UtilString.mid(retorno, posicao + 6, 2) + "/" + 
					UtilString.mid(retorno, posicao + 4, 2) + "/" + 
					UtilString.mid(retorno, posicao, 4) + UtilString.num2Space(1);
			posicao+= 8;
			strRelato += UtilString.mid(retorno, posicao, 12) + UtilString.num2Space(1);
			posicao+= 12;
			strRelato += UtilString.mid(retorno, posicao, 1) + UtilString.num2Space(1);
			posicao++;
			
			if (UtilString.mid(retorno, posicao, 13).equals(null))
				strValor = "0";
			else
				strValor = UtilString.mid(retorno, posicao, 13);
			
			strRelato += UtilString.right(UtilString.num2Space(13) + UtilString.formatLiteral(strValor, "###,###,##0"),13) + UtilString.num2Space(2);
			posicao+= 13;
			// The 16-character contract is read before the 20-character origin but printed after
			// it.
			strContrato = UtilString.mid(retorno, posicao, 16);
			posicao+= 16;
			strRelato += UtilString.mid(retorno, posicao, 20) + UtilString.num2Space(1) + strContrato;
			posicao+= 20;
			// 39 and 24 unread characters end the record: 9 + 9 + 8 + 12 + 1 + 13 + 16 + 20 + 39 +
			// 24 = 151 after its tag.
			posicao+= 39;
			posicao+= 24;
			linhas.add(new Linha(false, strRelato));
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F040101 :: Pendências Financeiras (PEFIN)
	//----------------------------------------------------------------------------------------------------//
	private static void F040102() {		
		String strRelato = "", strValor = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "PENDÊNCIAS FINANCEIRAS - REFIN";
		linhas.add(new Linha(true, strRelato));		
		strRelato = "       ULT.  DATA ULT. TIPO         AVAL.       VALOR  ORIGEM  ";
		linhas.add(new Linha(true, strRelato));
		strRelato = " QTDE  QTDE OCORRÊNCIA OCORRÊNCIA           PENDÊNCIA  PENDÊNCIA";
		linhas.add(new Linha(true, strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L040102")) {
			posicao+= 8;
			strRelato = "";
			
			if (UtilString.mid(retorno, posicao, 9).equals(null))
				strValor = "0";
			else
				strValor = UtilString.mid(retorno, posicao, 9);
			
			strRelato += UtilString.right(UtilString.num2Space(5) + UtilString.formatLiteral(strValor, "####0"),5) + UtilString.num2Space(1);
			posicao+= 9;
			
			if (UtilString.mid(retorno, posicao, 9).equals(null))
				strValor = "0";
			else
				strValor = UtilString.mid(retorno, posicao, 9);
			
			strRelato += UtilString.right(UtilString.num2Space(5) + UtilString.formatLiteral(strValor, "####0"),5) + UtilString.num2Space(1);
			posicao+= 9;
			strRelato += UtilString.mid(retorno, posicao + 6, 2) + "/" + 
						UtilString.mid(retorno, posicao + 4, 2) + "/" + 
						UtilString.mid(retorno, posicao, 4) + UtilString.num2Space(1);			
			posicao+= 8;
			strRelato += UtilString.mid(retorno, posicao, 12) + UtilString.num2Space(2);
			posicao+= 12;
			strRelato += UtilString.mid(retorno, posicao, 1) + UtilString.num2Space(2);	
			posicao++;
			
			if (UtilString.mid(retorno, posicao, 13) == null)
				strValor = "0";
			else
				strValor = UtilString.mid(retorno, posicao, 13);
			
			strRelato += UtilString.right(UtilString.num2Space(13) + UtilString.formatLiteral(strValor, "###,###,##0"),13) + UtilString.num2Space(2);
			posicao+= 13;
			// The 16-character field that F040101 prints as the contract is skipped here unread.
			posicao+= 16;
			strRelato += UtilString.mid(retorno, posicao, 20);			
			posicao+= 20;
			// The record ends with 39 unread characters, 127 in all after its tag, 24 fewer than
			// the block F040101 reads.
			posicao+= 39;
			linhas.add(new Linha(false, strRelato));
		
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F040102 :: Pendências Financeiras (REFIN)
	//----------------------------------------------------------------------------------------------------//
	private static void F040201() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		linhas.add(new Linha(true, "INFORMAÇÕES DO CONCENTRE - GRAFIAS"));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L040201")) {
			posicao+= 8;
			// Each record is one 70-character line copied as is.
			strRelato = UtilString.mid(retorno, posicao, 70);
			posicao+= 70;
			linhas.add(new Linha(true, strRelato));
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F040201 :: Informações do Concentre (Grafias)
	//----------------------------------------------------------------------------------------------------//
	private static void F040202() {		
		String strRelato = "";
		Integer intQtde = 0, intValor = 0;
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "INFORMAÇÕES DO CONCENTRE - RESUMO";
		linhas.add(new Linha(true, strRelato));
		strRelato = "GRUPO DE OCORRÊNCIA   DATA INI  DATA FIM MOEDA QTDE      VALOR      TOTAL ORIGEM";		
		linhas.add(new Linha(true, strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L040202")) {
			posicao+= 8;
			
			// The nine-digit quantity comes first in the record but is printed after the currency.
			if (UtilString.mid(retorno, posicao, 9).equals(null))
				intQtde = 0;
			else
				intQtde = Integer.valueOf(UtilString.mid(retorno, posicao, 9));
			
			posicao+= 9;
			strRelato = UtilString.mid(retorno, posicao, 24);
			// 27 passes the 24-character group name and three unread characters.
			posicao+= 27;
			// Start and end periods are each the three characters at offset 0, '/', and the two at
			// offset 5, passing 7 characters; offsets 3 and 4 are not printed.
			strRelato += UtilString.mid(retorno, posicao, 3) + "/" + 
						UtilString.mid(retorno, posicao + 5, 2) + UtilString.num2Space(4);
			posicao+= 7;
			strRelato += UtilString.mid(retorno, posicao, 3) + "/" +  
						UtilString.mid(retorno, posicao + 5, 2) + UtilString.num2Space(2);
			posicao+= 7;			
			strRelato += UtilString.mid(retorno, posicao, 3) + UtilString.num2Space(1);
			posicao+= 3;
			strRelato += UtilString.right(UtilString.num2Space(5) + UtilString.formatLiteral(String.valueOf(intQtde), "####0"),5) + UtilString.num2Space(1);
			
			if (UtilString.mid(retorno, posicao, 13) == null)
				intValor = 0;
			else
				intValor = Integer.valueOf(UtilString.mid(retorno, posicao, 13));
			
			strRelato += UtilString.right(UtilString.num2Space(10) + UtilString.formatLiteral(String.valueOf(intValor), "###,###,##0"),10) + UtilString.num2Space(1);
			posicao+= 13;			
			
			// The total is read 24 characters ahead, past the 20-character origin that is printed
			// after it; both lie inside the 40 characters the two steps below pass, 106 per record
			// after its tag.
			if (UtilString.mid(retorno, posicao + 24, 13).equals(null))
				intValor = 0;
			else
				intValor = Integer.valueOf(UtilString.mid(retorno, posicao + 24, 13));
			
			strRelato += UtilString.right(UtilString.num2Space(10) + UtilString.formatLiteral(String.valueOf(intValor), "###,###,##0"),10) + UtilString.num2Space(1);
			strRelato += UtilString.mid(retorno, posicao, 20);
			posicao+= 20;
			posicao+= 20;
			linhas.add(new Linha(false, strRelato));
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F040202 :: Informações do Concentre (Resumo)
	//----------------------------------------------------------------------------------------------------//
	private static void F040301() {		
		String strRelato = "";
		Integer intQtde = 0, intValor = 0;
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "INFORMAÇÕES DO CONCENTRE - PROTESTOS";
		linhas.add(new Linha(true, strRelato));
		strRelato = "DATA PROT. MOEDA  QTDE         VALOR CIDADE UF";		
		linhas.add(new Linha(true, strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L040301")) {
			posicao+= 8;
			
			if (UtilString.mid(retorno, posicao, 9).equals(null))
				intQtde = 0;
			else
				intQtde = Integer.valueOf(UtilString.mid(retorno, posicao, 9));
			
			posicao+= 9;
			// Protest date printed day/month/year; the nine-digit quantity read before it is
			// printed after the currency.
			strRelato = UtilString.mid(retorno, posicao + 6, 2) + "/" + UtilString.mid(retorno, posicao + 4, 2) + "/" +  
						UtilString.mid(retorno, posicao, 4) + UtilString.num2Space(2);			
			posicao+= 8;			
			strRelato += UtilString.mid(retorno, posicao, 3) + UtilString.num2Space(2);
			posicao+= 3;
			strRelato += UtilString.right(UtilString.num2Space(5) + UtilString.formatLiteral(String.valueOf(intQtde), "####0"),5) + UtilString.num2Space(1);
			
			if (UtilString.mid(retorno, posicao, 13) == null)
				intValor = 0;
			else
				intValor = Integer.valueOf(UtilString.mid(retorno, posicao, 13));
			
			strRelato += UtilString.right(UtilString.num2Space(13) + UtilString.formatLiteral(String.valueOf(intValor), "###,###,##0"),13) + UtilString.num2Space(1);
			posicao+= 13;
			posicao+= 2;
			// After the value and two unread characters, the 30-character city is trimmed and
			// followed by the two-character state; 36 and 23 unread characters then end the
			// record.
			strRelato += UtilString.mid(retorno, posicao, 30).trim() + " " + UtilString.mid(retorno, posicao + 30, 2);			
			posicao+= 32;
			posicao+= 36;			
			posicao+= 23;
			linhas.add(new Linha(false, strRelato));
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F040301 :: Informações do Concentre (Protestos)
	//----------------------------------------------------------------------------------------------------//
	private static void F040401() {		
		String strRelato = "", strQtde = "", strData = "", strValor = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "INFORMAÇÕES DO CONCENTRE - AÇÃO JUDICIAL";
		linhas.add(new Linha(true, strRelato));
		strRelato = "NATUREZA DA AÇÃO      DATA AÇÃO QTDE MOEDA           VALOR  CIDADE";		
		linhas.add(new Linha(true, strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L040401")) {
			posicao+= 8;
			
			if (UtilString.mid(retorno, posicao, 9).equals(null))
				strQtde = "0";
			else
				strQtde = UtilString.mid(retorno, posicao, 9);
			
			posicao+= 9;
			// The date goes into strData first so it can be printed after the 20-character text
			// that follows it in the record.
			strData = UtilString.mid(retorno, posicao + 6, 2) + "/" + 
						UtilString.mid(retorno, posicao + 4, 2) + "/" + 
						UtilString.mid(retorno, posicao, 4);
			posicao+= 8;
			strRelato = UtilString.mid(retorno, posicao, 20) + 
						UtilString.num2Space(1) + strData + UtilString.num2Space(1);
			// 21 passes that text and one unread character.
			posicao+= 21;
			strRelato += UtilString.right(UtilString.num2Space(4)+UtilString.formatLiteral(strQtde, "###0"), 4) + 
					UtilString.num2Space(3) + 
					UtilString.mid(retorno, posicao, 3) + UtilString.num2Space(1);
			posicao+= 3;			
			
			if (UtilString.mid(retorno, posicao, 13).equals(null))
				strValor = "0";
			else
				strValor = UtilString.mid(retorno, posicao, 13);
			
			strRelato += UtilString.right(UtilString.num2Space(15)+UtilString.formatLiteral(strValor, "##,###,##0"), 15) + 
						UtilString.num2Space(2);
			posicao+= 13;			
			// Six unread characters follow the value; the city is trimmed and joined to the state,
			// and 35 unread characters end the record.
			posicao+= 6;
			strRelato += UtilString.mid(retorno, posicao, 30).trim() + 
						UtilString.num2Space(1) + 
						UtilString.mid(retorno, posicao + 30, 2);
			posicao+= 32;
			posicao+= 35;
			linhas.add(new Linha(false, strRelato));
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F040401 :: Informações do Concentre (Ações judiciais)
	//----------------------------------------------------------------------------------------------------//
	private static void F040801() {		
		// After the header: 5 unread, count 4, date 8 printed DD/MM/YY, then 6, 2, 5 and 3
		// characters, value 13, bank 12, agency 4, city 30, UF 2. 27 more characters are skipped
		// before the "#BLC" test.
		String strRelato = "";
		String strValor = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "INFORMAÇÕES DO CONCENTRE - CHEQUE SEM FUNDO ACHEI";
		linhas.add(new Linha(true, strRelato));
		strRelato = "QTDE   DATA   N. CH. AL. QT.BCO M        VALOR BANCO        AG   CIDADE ";		
		linhas.add(new Linha(true, strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L040801")) {
			posicao+= 8;
			posicao+= 5;
			strRelato = UtilString.mid(retorno, posicao, 4) + UtilString.num2Space(1);
			posicao+= 4;			
			strRelato += UtilString.mid(retorno, posicao + 6, 2) + "/" + UtilString.mid(retorno, posicao + 4, 2) + "/" +  
						UtilString.mid(retorno, posicao + 2, 2) + " ";
			posicao+= 8;
			strRelato += UtilString.mid(retorno, posicao, 6) + UtilString.num2Space(1);
			posicao+= 6;
			strRelato += UtilString.mid(retorno, posicao, 2) + UtilString.num2Space(3);
			posicao+= 2;			
			strRelato += UtilString.mid(retorno, posicao, 5) + UtilString.num2Space(1);
			posicao+= 5;
			strRelato += UtilString.mid(retorno, posicao, 3) + UtilString.num2Space(1);		
			posicao+= 3;
			strValor = UtilString.mid(retorno, posicao, 13);
			// The value is right-aligned to ten columns; the other fields are copied at their
			// stored widths with single spaces between them.
			strRelato += UtilString.right(UtilString.num2Space(10)+UtilString.formatLiteral(strValor, "##,###,##0"), 10) + UtilString.num2Space(1);
			posicao+= 13;
			strRelato += UtilString.mid(retorno, posicao, 12) + UtilString.num2Space(1);
			posicao+= 12;			
			strRelato += UtilString.mid(retorno, posicao, 4) + UtilString.num2Space(1);
			posicao+= 4;
			strRelato += UtilString.mid(retorno, posicao, 30).trim() + UtilString.num2Space(1);
			posicao+= 30;
			strRelato += UtilString.mid(retorno, posicao, 2);
			posicao+= 2;
			linhas.add(new Linha(false, strRelato));		
			posicao+= 3;
			posicao+= 24;
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F040801 :: Informações do Concentre (CHEQUE SEM FUNDO – ACHEI)
	//-----------------------------------------------------------------------------------------------------------------------//
	private static void F040901() {		
		// Same scheme as the block above without the 2- and 3-character fields and with a
		// 16-character bank. 27 more characters are skipped before the "#BLC" test.
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "INFORMAÇÕES DO CONCENTRE - CHEQUE SEM FUNDO - CCF";
		linhas.add(new Linha(true, strRelato));
		strRelato = "QTDE   DATA   N. CH. QT.BCO BANCO            AG   CIDADE ";		
		linhas.add(new Linha(true, strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L040901")) {
			posicao+= 8;
			posicao+= 5;
			// The four-character quantity is printed first; the five characters before it are
			// skipped unread.
			strRelato = UtilString.mid(retorno, posicao, 4) + UtilString.num2Space(1);			
			posicao+= 4;			
			strRelato += UtilString.mid(retorno, posicao + 6, 2) + "/" + UtilString.mid(retorno, posicao + 4, 2) + "/" +  
					UtilString.mid(retorno, posicao + 2, 2) + UtilString.num2Space(2);
			posicao+= 8;
			strRelato += UtilString.mid(retorno, posicao, 6) + UtilString.num2Space(1);
			posicao+= 6;			
			strRelato += UtilString.mid(retorno, posicao, 5) + UtilString.num2Space(1);
			posicao+= 5;
			strRelato += UtilString.mid(retorno, posicao, 16) + UtilString.num2Space(1);
			posicao+= 16;			
			strRelato += UtilString.mid(retorno, posicao, 4) + UtilString.num2Space(1);
			posicao+= 4;
			strRelato += UtilString.mid(retorno, posicao, 30).trim() + UtilString.num2Space(1);
			posicao+= 30;
			strRelato += UtilString.mid(retorno, posicao, 2);
			posicao+= 2;
			linhas.add(new Linha(false, strRelato));
			posicao+= 3;
			posicao+= 24;
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F040901 :: Informações do Concentre (Cheques sem fundos - CCF)
	//----------------------------------------------------------------------------------------------------//
	private static void F041000() {		
		String strRelato = "", strQtde = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "INFORMAÇÕES DO RECHEQUE";
		linhas.add(new Linha(true, strRelato));
		
		strRelato ="QTDE OCORRÊNCIA: ";
		posicao+= 8;
		
		if (UtilString.mid(retorno, posicao, 9).equals(null))
			strQtde = "0";
		else
			strQtde = UtilString.mid(retorno, posicao, 9);
		
		// Each nine-character quantity is cut to its last four characters after prefixing zeros,
		// so "000000012" prints as "0012".
		strRelato +=  UtilString.right("0000" + strQtde,4) + "   QTDE ULTIMA OCORR.: ";
		posicao+= 9;

		if (UtilString.mid(retorno, posicao, 9).equals(null))
			strQtde = "0";
		else
			strQtde = UtilString.mid(retorno, posicao, 9);
		
		strRelato +=  UtilString.right("0000" + strQtde,4);
		posicao+= 9;
		// This block has a single record and no loop; 18 characters follow its tag.
		linhas.add(new Linha(false, strRelato));
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F041000 :: Informações do Recheque (cheques extraviados/sustados)
	//----------------------------------------------------------------------------------------------------//
	private static void F041001() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "INFORMAÇÕES DO RECHEQUE - DETALHE";
		linhas.add(new Linha(true, strRelato));		
		strRelato = "   DATA     BANCO               AG  CONTA     CH INI  CH FIM  MOTIVO";		
		linhas.add(new Linha(true, strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L041001")) {
			posicao+= 8;
			strRelato = UtilString.mid(retorno, posicao + 6, 2) + "/" + 
					UtilString.mid(retorno, posicao + 4, 2) + "/" + 
					UtilString.mid(retorno, posicao, 4) + UtilString.num2Space(2);
			posicao+= 8;			
			strRelato += UtilString.mid(retorno, posicao, 16) + UtilString.num2Space(2);
			posicao+= 16;			
			strRelato += UtilString.mid(retorno, posicao, 4) + UtilString.num2Space(2);
			posicao+= 4;
			// The account is six characters, '-', and one check character, 7 in all.
			strRelato += UtilString.mid(retorno, posicao, 6) + "-" + UtilString.mid(retorno, posicao + 6, 1) + UtilString.num2Space(2);
			posicao+= 7;
			strRelato += UtilString.mid(retorno, posicao, 6) + UtilString.num2Space(2);
			posicao+= 6;
			strRelato += UtilString.mid(retorno, posicao, 6) + UtilString.num2Space(2);
			posicao+= 6;
			// The 10-character reason ends the record, 57 characters after its tag.
			strRelato += UtilString.mid(retorno, posicao, 10);
			posicao+= 10;			
			linhas.add(new Linha(false, strRelato));
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F041001 :: Informações do Recheque (cheques extraviados/sustados)
	//----------------------------------------------------------------------------------------------------//
	private static void F041101() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "INFORMAÇÕES DE PARTICIPANTE COM ANOTAÇÕES";
		linhas.add(new Linha(true, strRelato));
		strRelato = "NOME                                                               DOCUMENTO  TIPO";		
		linhas.add(new Linha(true, strRelato));
		
		while (UtilString.mid(retorno, posicao, 8).equals("#L041101")) {
			posicao+= 8;
			strRelato = UtilString.mid(retorno, posicao, 65) + UtilString.num2Space(2);
			posicao+= 65;			
			strRelato += UtilString.mid(retorno, posicao, 11) + UtilString.num2Space(3);
			posicao+= 11;
			// Name (65), document (11) and a one-character type make up a 77-character record.
			strRelato += UtilString.mid(retorno, posicao, 1) + UtilString.num2Space(2);
			posicao++;
			linhas.add(new Linha(false, strRelato));
			
			if (UtilString.mid(retorno, posicao, 4).equals("#BLC"))
				posicao+= 8;
			
		} // while
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F041101 :: Informações de participante com anotações
	//----------------------------------------------------------------------------------------------------//
	private static void F040199() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		posicao+= 8;
		// ---------------------------------------------------------------------------------------------------------------------//
		strRelato = UtilString.mid(retorno, posicao, 79);
		linhas.add(new Linha(false, ""));
		// A 79-character description under its own title.
		linhas.add(new Linha(false, "PENDÊNCIAS FINANCEIRAS"));
		linhas.add(new Linha(true, strRelato));
		posicao+= 79;
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F040199 :: Pendências financeiras (descrição)
	//----------------------------------------------------------------------------------------------------//
	private static void F040299() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		posicao+= 8;
		// ---------------------------------------------------------------------------------------------------------------------//
		strRelato = UtilString.mid(retorno, posicao, 79);
		linhas.add(new Linha(false, ""));
		// A 79-character description under its own title.
		linhas.add(new Linha(true, "INFORMAÇÕES DO CONCENTRE"));
		linhas.add(new Linha(true, strRelato));
		posicao+= 79;
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F040299 :: Informações do Concentre (descrição)
	//----------------------------------------------------------------------------------------------------//
	private static void F041099() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		posicao+= 8;
		// ---------------------------------------------------------------------------------------------------------------------//
		strRelato = UtilString.mid(retorno, posicao, 79);
		linhas.add(new Linha(false, ""));
		// A 79-character description under its own title.
		linhas.add(new Linha(true, "INFORMAÇÕES DO RECHEQUE (CHEQUES EXTRAVIADOS/SUSTADOS"));
		linhas.add(new Linha(true, strRelato));
		posicao+= 79;
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F041099 :: Informações do Recheque (cheques extraviados/sustados)
	//----------------------------------------------------------------------------------------------------//
	private static void F070101() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		posicao+= 8;
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "CREDIT RISKSCORING 12 MESES";
		// Unlike most blocks, this date is printed in stored order: two, two and four characters
		// at offsets 0, 2 and 4.
		strRelato += " DATA " + UtilString.mid(retorno, posicao, 2) + "/" + UtilString.mid(retorno, posicao + 2, 2) 
				+ "/" + UtilString.mid(retorno, posicao + 4, 4);
		posicao+= 8;
		strRelato += " HORA " + UtilString.mid(retorno, posicao, 8);
		linhas.add(new Linha(true, strRelato));
		posicao+= 8;
		// Two four-character factors on one line; the step of 10 passes them and two unread
		// characters.
		strRelato = "Fator Riskscoring: " + UtilString.mid(retorno, posicao, 4)+
					"  -  Fator Prinad: " + UtilString.mid(retorno, posicao+4, 4);
		linhas.add(new Linha(false, strRelato));
		posicao+= 10;
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F070101 :: RiskScoring 12 meses
	//----------------------------------------------------------------------------------------------------//
	private static void F070106() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		posicao+= 8;
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "CREDIT RISKSCORING";
		strRelato += " DATA " + UtilString.mid(retorno, posicao, 2) + "/" + UtilString.mid(retorno, posicao + 2, 2) 
				+ "/" + UtilString.mid(retorno, posicao + 4, 4);
		posicao+= 8;
		strRelato += " HORA " + UtilString.mid(retorno, posicao, 8);
		linhas.add(new Linha(true, strRelato));
		posicao+= 8;
		// The text is one 80-character line.
		strRelato = UtilString.mid(retorno, posicao, 80);
		linhas.add(new Linha(false, strRelato));
		posicao+= 80;
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F070106 :: RiskScoring
	//----------------------------------------------------------------------------------------------------//
	private static void F070199() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		posicao+= 8;
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "CREDIT RISKSCORING";
		strRelato += " DATA " + UtilString.mid(retorno, posicao, 2) + "/" + UtilString.mid(retorno, posicao + 2, 2) 
				+ "/" + UtilString.mid(retorno, posicao + 4, 4);
		posicao+= 8;
		strRelato += " HORA " + UtilString.mid(retorno, posicao, 8);
		linhas.add(new Linha(true, strRelato));
		posicao+= 8;
		// 78 characters are printed and 80 consumed, so two characters after the text go unread.
		strRelato = UtilString.mid(retorno, posicao, 78);
		linhas.add(new Linha(false, strRelato));
		posicao+= 80;
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F070199 :: RiskScoring
	//----------------------------------------------------------------------------------------------------//
	private static void F080102() {		
		String strRelato = "";
		// ---------------------------------------------------------------------------------------------------------------------//
		posicao+= 8;
		// ---------------------------------------------------------------------------------------------------------------------//
		linhas.add(new Linha(false, ""));
		strRelato = "MONITORE GERENCIE";
		linhas.add(new Linha(true, strRelato));
		// Two characters after the tag are skipped before the 78-character text.
		posicao+= 2;
		strRelato = UtilString.mid(retorno, posicao, 78);
		linhas.add(new Linha(false, strRelato));
		posicao+= 78;
		// ---------------------------------------------------------------------------------------------------------------------//
	} // F080102 :: Monitore gerencie
	//----------------------------------------------------------------------------------------------------//
} // Cytalor_New
