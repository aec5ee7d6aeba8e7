/*
 * Turns a stored credit-inquiry file into report lines and opens a report built from them.
 * executaRelatorio loads the file's bytes, decodes them to text and sets the shared cursor posicao
 * past a header. It then loops over tagged fixed-width blocks until "#FIM9999", handing each
 * "#L0nnnnn" tag to its handler. Each handler reads fields at offsets from posicao, appends Linha
 * entries to linhas and moves posicao past what it read. Some handlers depend on values that
 * earlier blocks left in CNPJ, situacaoCNPJ and textoMoeda, so block order in the input matters.
 * At the end the lines become INSERT rows in an auxiliary table, and the report is shown with that
 * SQL text as a parameter.
 */
package com.quadelor.cytalor;

import com.quadelor.jbusiness.database.MsSql;
import com.quadelor.jbusiness.gui.JOptionPane;
import com.quadelor.jbusiness.gui.formRelatorio.Relatorio;
import com.quadelor.jbusiness.sys.SysRelatorio;
import com.quadelor.jbusiness.uteis.ObjetoComplexo;
import com.quadelor.jbusiness.uteis.UtilString;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps all state of one parse in instance fields. executaRelatorio does not clear them before
 * parsing, so lines from an earlier call on the same instance stay in linhas and are written out
 * again.
 */
public class Cytalor {

	/**
	 * Used as the title of every message dialog this class shows.
	 */
	String titulo = "Consulta Cytalor";
	/**
	 * Shared read cursor into strConteudo. The header step sets it, and every handler reads
	 * relative to it. Each handler must leave it just past its own data, because the dispatcher's
	 * next check starts wherever the handler stopped.
	 */
	Integer posicao = 0;
	/**
	 * Raw 24-character identifier captured by F010101 and appended by F010102. It stays empty if
	 * no 10101 block came earlier in the input.
	 */
	String CNPJ = "";
	/**
	 * Set by F010000 to "SITUAÇÃO: " plus the decoded status. F010102 prints it only when it is
	 * non-empty, so the status line appears only if the 10000 block comes before the 10102 block.
	 */
	String situacaoCNPJ = "";
	/**
	 * Currency suffix such as " (VALORES EM R$)", set by F010101 and appended to the titles of the
	 * monetary sections. Sections parsed before the 10101 block get an empty suffix.
	 */
	String textoMoeda = "";

	/**
	 * Output lines in print order. Each entry becomes one INSERT row, and bold entries are also
	 * echoed to the console.
	 */
	ArrayList<Linha> linhas = new ArrayList<>();

	/**
	 * The whole decoded file. Every field is read out of it through UtilString.mid at offsets from
	 * posicao.
	 */
	String strConteudo = "";

	/**
	 * Returns false when an id is 0, when there is no content, when the header is invalid, or when
	 * table creation or the INSERT batch fails. It returns true only after the report panel has
	 * been shown. An id of 0 means "not given" for both parameters.
	 */
	public boolean executaRelatorio(int arquivoID, int relatorioID) {
		boolean retorno = false;
		String Blocos = "";
		String TamBl = "";

		String strSQL = "";

		if (arquivoID == 0) {
			JOptionPane.showMessageDialog(null, "Arquivo não informado.",
					this.titulo, JOptionPane.INFORMATION_MESSAGE);
			return retorno;
		}

		if (relatorioID == 0) {
			JOptionPane.showMessageDialog(null, "Relatório padrão não informado.",
					this.titulo, JOptionPane.INFORMATION_MESSAGE);
			return retorno;
		}

		// Reads the binary column ArqConteudo of the Arquivos row whose Arquivo_ID equals
		// arquivoID. The id is concatenated straight into the condition text.
		byte[] arqConteudo = MsSql.readBinary(null, "ArqConteudo", "Arquivos", "Arquivo_ID="+arquivoID);

		// ObjetoComplexo unwraps the stored binary into the file's own bytes. A null result means
		// there is nothing to parse, so the method stops with a message.
		ObjetoComplexo objetoComplexo = new ObjetoComplexo(arqConteudo);
		byte[] conteudo = objetoComplexo.getConteudoArquivo();
		if (conteudo == null) {
			JOptionPane.showMessageDialog(null,
					"Não há informações da consulta Cytalor para este cliente",
					this.titulo, JOptionPane.INFORMATION_MESSAGE);
			return retorno;
		}

		// A leading zero byte selects UTF-16. Java's UTF-16 decoder reads big-endian when there is
		// no byte-order mark, which fits ASCII text whose high bytes are zero. Anything else is
		// decoded with the platform default charset. An empty array takes the else branch,
		// produces an empty string, and is caught by the isEmpty check below.
		if (conteudo.length > 0 && conteudo[0] == 0) {
			strConteudo = new String(conteudo, Charset.forName("UTF-16"));
		}
		else {
			strConteudo = new String(conteudo);

		}

		// Echoes the whole decoded content to standard output before parsing.
		System.out.println(strConteudo);

		if (strConteudo.isEmpty()) {
			JOptionPane.showMessageDialog(null,
					"Não há informações da consulta Cytalor para este cliente",
					this.titulo, JOptionPane.INFORMATION_MESSAGE);
			return retorno;
		}

		// Takes ten characters from offset 1. If all ten are spaces, the file has no "#INI" header
		// and parsing uses the headerless layout below. Otherwise the header must start with
		// "#INI".
		String tamBloc = UtilString.mid(strConteudo, 1, 10);

		// For a headed file, "#INI" must appear at posicao, which is 0 only on a fresh instance.
		// If it does not, the method shows "String Inválida" and returns false.
		if (!tamBloc.equals(UtilString.num2Space(10)))
			if (!UtilString.mid(strConteudo, this.posicao, 4).equals("#INI")) {
				JOptionPane.showMessageDialog(null, "String Inválida",
						this.titulo, JOptionPane.INFORMATION_MESSAGE);
				return retorno;
			}

		// Headerless layout: the cursor goes to 0 and then steps 8, so parsing starts at offset 8.
		if (tamBloc.equals(UtilString.num2Space(10))) {
			TamBl = String.valueOf("0");
			this.posicao = Integer.valueOf(TamBl);
			TamBl = UtilString.mid(strConteudo, this.posicao + 4, 4);
			this.posicao = this.posicao + 8;
		}

		// Headed layout: the four characters at offset 4 hold the header length. For example,
		// "0020" puts the cursor at 20, and the step of 8 leaves it at 28. Characters there that
		// are not digits make Integer.valueOf throw NumberFormatException.
		if (!tamBloc.equals(UtilString.num2Space(10))) {
			TamBl = UtilString.mid(strConteudo, 4, 4);
			this.posicao = Integer.valueOf(TamBl);
			TamBl = UtilString.mid(strConteudo, this.posicao + 4, 4);
			this.posicao = this.posicao + 8;
		}

		// Lists the tags the loop treats as known. The lookup is a substring search, so the commas
		// and newlines only keep tags apart. A listed tag without a switch case, such as #L010199,
		// is not jumped over as unknown; the dispatcher instead walks past it one character at a
		// time until the next '#'.
		Blocos = "#L010000,#L010101,#L010198,#L010102,#L010103,#L010104,#L010105,#L010106,#L010107,#L010108,\n"
				+ "#L010109,#L010110,#L010111,#L010112,#L010113,#L010114,#L020100,#L020101,#L020102,#L020103,\n"
				+ "#L020104,#L020106,#L020107,#L020108,#L020109,#L020110,#L020118,#L020119,\n"
				+ "#L030101,#L030102,#L030103,#L040101,#L040102,#L040201,#L040202,#L040301,#L040401,#L041000,\n"
				+ "#L041001,#L041101,#L040199,#L040299,#L040801,#L040901,#L041099,#L010199,#L010116,#L010299,\n"
				+ "#L070101,#L070106,#L070199,#L010115,#L080102";

		// Each pass handles one position. The loop ends only when the eight characters at the
		// cursor are exactly "#FIM9999".
		while (!UtilString.mid(strConteudo, this.posicao, 8).equals("#FIM9999")) {

			String strCodRetorno = UtilString.mid(strConteudo, this.posicao, 8);
			int posicaoInicial = this.posicao;

			// Only tags that begin "#L0" reach the switch. Any other text at the cursor is handled
			// only by the cursor adjustments after it.
			if (UtilString.mid(strCodRetorno, 0, 3).equals("#L0")) {
				// Parses the five characters after "#L0" as the block code. For example,
				// "#L020106" gives "20106", which becomes 20106, and "#L010000" becomes 10000. A
				// non-numeric tail throws NumberFormatException.
				Integer codigoRetorno = Integer.valueOf(UtilString.mid(
						strCodRetorno, 3, 5));

				// There are two kinds of handler. Single-block handlers skip the 8-character tag
				// themselves and read one fixed layout. Repeating handlers loop while their own
				// tag is at the cursor, consuming each tag and any "#BLC" marker between records.
				// Both kinds return with posicao just past the characters they read.
				switch (codigoRetorno) {

				case 10000:
					F010000();
					break;

				case 10101:
					F010101();
					break;

				case 10102:
					F010102();
					break;

				case 10103:
					F010103();
					break;

				case 10104:
					F010104();
					break;

				case 10105:
					F010105();
					break;

				case 10106:
					F010106();
					break;

				case 10107:
					F010107();
					break;

				case 10108:
					F010108();
					break;

				case 10109:
					F010109();
					break;

				case 10110:
					F010110();
					break;

				case 10111:
					F010111();
					break;

				case 10112:
					F010112();
					break;

				case 10113:
					F010113();
					break;

				case 10114:
					F010114();
					break;

				case 10115:
					F010115();
					break;

				case 10116:
					F010116();
					break;

				case 10198:
					F010198();
					break;

				case 10299:
					F010299();
					break;

				case 20100:
					F020100();
					break;

				case 20101:
					F020101();
					break;

				case 20102:
					F020102();
					break;

				case 20103:
					F020103();
					break;

				case 20104:
					F020104();
					break;

				case 20106:
					F020106();
					break;

				case 20107:
					F020107();
					break;

				case 20108:
					F020108();
					break;

				case 20109:
					F020109();
					break;

				case 20110:
					F020110();
					break;

				case 20118:
					F020118();
					break;

				case 20119:
					F020119();
					break;

				case 30101:
					F030101();
					break;

				case 30102:
					F030102();
					break;

				case 30103:
					F030103();
					break;

				case 40101:
					F040101();
					break;

				case 40102:
					F040102();
					break;

				case 40199:
					F040199();
					break;

				case 40201:
					F040201();
					break;

				case 40202:
					F040202();
					break;

				case 40299:
					F040299();
					break;

				case 40301:
					F040301();
					break;

				case 40401:
					F040401();
					break;

				case 40801:
					F040801();
					break;

				case 40901:
					F040901();
					break;

				case 41000:
					F041000();
					break;

				case 41001:
					F041001();
					break;

				case 41099:
					F041099();
					break;

				case 41101:
					F041101();
					break;

				case 70101:
					F070101();
					break;

				case 70106:
					F070106();
					break;

				case 70199:
					F070199();
					break;

				case 80102:
					F080102();
					break;

				// Codes with no case do nothing here. The cursor stays put, and the steps below
				// decide how far it moves.
				default:

				}

			}

			// If the cursor is not on a '#', it moves one character. This happens after a handler
			// that stops on an unread field, or when the text here is not a tag. Repeated passes
			// therefore walk forward one character at a time until they reach the next tag.
			if (!UtilString.mid(strConteudo, this.posicao, 1).equals("#"))
				this.posicao = this.posicao + 1;
			// "#BLC" markers separate record groups. The marker and its four following characters
			// are skipped as one 8-character unit.
			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

			// An "#L" tag that is missing from Blocos is logged to the console and jumped over as
			// 8 characters. Its data then gets walked past one character at a time by the steps
			// above on later passes.
			if ((UtilString.InStr(Blocos,
					UtilString.mid(strConteudo, this.posicao, 8)) == -1)
					&& (UtilString.mid(strConteudo, this.posicao, 2)
							.equals("#L"))) {
				System.out.println("Bloco não tratado"
						+ UtilString.mid(strConteudo, this.posicao, 8));
				this.posicao = this.posicao + 8;
			}

			// A pass that left the cursor where it started moves it one character on.
			if (this.posicao == posicaoInicial)
				this.posicao = this.posicao + 1;

		}

		// Debug echo of the bold lines only, in output order.
		for (Linha linha : linhas) {
			if (linha.negrito)
				System.out.println(linha.texto);
		}

		// Column layout of the auxiliary table. The identity column numbers the rows in insertion
		// order, which is the order of linhas. Texto holds at most 400 characters, including the
		// "<b></b>" wrapper added to bold lines.
		strSQL = "Cytalor_ID INT PRIMARY KEY IDENTITY,\n"
				+ "Negrito       BIT, \n"
				+ "Texto         VARCHAR(400)";
		// Creates the auxiliary table. If MsSql reports failure, the method returns false before
		// any rows are built.
		if (!MsSql.criaTabelaAuxiliar(null, strSQL, null, "#Cytalor")) {
			return retorno;
		}

		// Builds a single batch of INSERT statements by plain concatenation, with no separator
		// between statements. It is sent to the database in one call below.
		strSQL = "";
		for (Linha linha : linhas) {
			// Aspas simples duplicadas para o literal SQL
			String texto = String.valueOf(linha.texto).replace("'", "''");
			// Bold lines get Negrito = 1 and have their text wrapped in <b>…</b>, while other
			// lines get 0. String.valueOf turns a null texto into the text "null".
			if (linha.negrito)
				strSQL = strSQL + "INSERT INTO #Cytalor(Negrito, Texto) VALUES(1, '" + "<b>" + texto + "</b>')" ;
			else
				strSQL = strSQL + "INSERT INTO #Cytalor(Negrito, Texto) VALUES(0, '" + texto + "')"  ;
		}

		// Runs the whole INSERT batch in one call. If it fails, no report is opened and the method
		// returns false.
		if (!MsSql.executaSQL(null, strSQL)) {
			return retorno;
		}


		// Loads the report definition named by relatorioID. That definition is what renders the
		// rows inserted above.
		SysRelatorio sysRelatorio = SysRelatorio
				.getSysRelatorio(null, relatorioID);

		Map<String, Object> parameters = new HashMap<String, Object>();
		// The report receives the full INSERT batch text under the parameter name "Texto".
		parameters.put("Texto", strSQL);

		Relatorio relatorio = new Relatorio(sysRelatorio, parameters);

		relatorio.showPanel();

		return true;
	}

	/**
	 * Status block. After the tag, a two-character code is mapped to a label, for example "02" to
	 * "ATIVA". A code not in the list leaves the label empty. Then a space and 79 characters of
	 * free text follow. The cursor moves 8 + 95 = 103 characters in all, so the 14 characters
	 * after the text go unread. The dispatcher ignores the returned string; the result reaches the
	 * report only through situacaoCNPJ.
	 */
	private String F010000() {

		this.posicao = this.posicao + 8;

		String retorno = "";

		String sit = UtilString.mid(strConteudo, this.posicao, 2);

		if (sit.equals("00"))
			retorno = "INAPTA";
		else if (sit.equals("02"))
			retorno = "ATIVA";
		else if (sit.equals("03"))
			retorno = "INATIVA";
		else if (sit.equals("04"))
			retorno = "NÃO LOCALIZADA";
		else if (sit.equals("05"))
			retorno = "AEM LIQUIDAÇÃO";
		else if (sit.equals("06"))
			retorno = "SUSPENSO";
		else if (sit.equals("07"))
			retorno = "NÃO CADASTRADA";
		else if (sit.equals("09"))
			retorno = "CANCELADO";

		retorno = retorno
				+ " "
				+ UtilString
						.mid(String.valueOf(strConteudo), this.posicao + 2, 79);

		// The text always holds at least the separating space, so situacaoCNPJ gets a value
		// whenever this block is parsed. F010102 prints it later.
		if (UtilString.lenght(retorno) > 0)
			this.situacaoCNPJ = "SITUAÇÃO: " + retorno;

		this.posicao = this.posicao + 95;

		return retorno;
	}

	/**
	 * Heading block. It reads a 42-character name from a 60-character field, a date, an
	 * 8-character time, a 2-character currency, a 24-character identifier and an update date.
	 * Dates are built from characters 6–7, 4–5 and 0–3 joined by slashes, so a YYYYMMDD field
	 * prints as DD/MM/YYYY. The cursor moves 8 + 60 + 8 + 8 + 2 + 24 + 9 = 119 characters.
	 */
	private void F010101() {
		String moeda = "";
		String strRelato = "";

		this.posicao = this.posicao + 8;
		strRelato = "CONFIDENCIAL P/: "
				+ UtilString.mid(strConteudo, this.posicao, 42);

		this.posicao = this.posicao + 60;
		strRelato = strRelato
				+ " DATA "
				+ UtilString.mid(strConteudo, this.posicao + 6, 2)
				+ "/"
				+ UtilString.mid(strConteudo, this.posicao + 4, 2)
				+ "/"
				+ UtilString.mid(strConteudo, this.posicao, 4);

		this.posicao = this.posicao + 8;
		strRelato = strRelato + " HORA "
				+ UtilString.mid(strConteudo, this.posicao, 8);

		linhas.add(new Linha(true, strRelato));
		linhas.add(new Linha(false, ""));

		this.posicao = this.posicao + 8;
		moeda = UtilString.mid(strConteudo, this.posicao, 2);
		// Two blank currency characters default to "R$". The result is stored in textoMoeda for
		// the section titles of later blocks.
		if (moeda.equals("  "))
			moeda = "R$";

		textoMoeda = " (VALORES EM " + moeda + ")";

		this.posicao = this.posicao + 2;
		linhas.add(new Linha(true, "CYTALOR SOLUÇÕES EM INFORMAÇÃO"));

		// The identifier is kept as read, spaces included, and F010102 appends it to its title
		// line.
		CNPJ = UtilString.mid(strConteudo, this.posicao, 24);
		this.posicao = this.posicao + 24;

		strRelato = "IDENTIFICAÇÃO / LOCALIZAÇÃO      (ATUALIZAÇÃO EM ";
		strRelato = strRelato
				+ UtilString.mid(strConteudo, this.posicao + 6, 2) + "/"
				+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
				+ UtilString.mid(strConteudo, this.posicao, 4) + ")";

		linhas.add(new Linha(true, strRelato));
		// Steps over the 8-character update date plus one more character.
		this.posicao = this.posicao + 9;

	}

	/**
	 * One 79-character free-text line, not bold. The block is 87 characters including its tag.
	 */
	private void F010198() {
		String strRelato = "";

		this.posicao = this.posicao + 8;
		strRelato = UtilString.mid(strConteudo, this.posicao, 79);

		linhas.add(new Linha(false, strRelato));
		this.posicao += 79;
	}

	/**
	 * Prints 65 characters followed by the identifier stored by F010101, then the status line if
	 * F010000 set one. The cursor moves 79 after the tag, so the last 14 characters of the field
	 * are not shown.
	 */
	private void F010102() {
		String strRelato = "";

		this.posicao = this.posicao + 8;
		strRelato = UtilString.mid(strConteudo, this.posicao, 65) + CNPJ;

		linhas.add(new Linha(true, strRelato));

		if (UtilString.lenght(situacaoCNPJ) > 0)
			linhas.add(new Linha(false, situacaoCNPJ));
		this.posicao = this.posicao + 79;
	}

	/**
	 * One 70-character line. The cursor moves exactly over the tag and the text.
	 */
	private void F010103() {
		String strRelato = "";

		this.posicao = this.posicao + 8;
		strRelato = UtilString.mid(strConteudo, this.posicao, 70);

		linhas.add(new Linha(false, strRelato));
		this.posicao = this.posicao + 70;
	}

	/**
	 * Address line. It reads 30 characters of street, 2 of state and a 6+3 postal code shown as
	 * "nnnnnn-nnn", then a 4-digit area code and two 9-digit numbers. The block covers 8 + 41 + 4
	 * + 9 + 9 + 4 = 75 characters.
	 */
	private void F010104() {
		String strRelato = "";
		Integer intValor = 0;

		this.posicao = this.posicao + 8;
		strRelato = UtilString.mid(strConteudo, this.posicao, 30)
				+ " - "

				+ UtilString.mid(strConteudo, this.posicao + 30, 2)
				+ " CEP: "
				+ UtilString.mid(strConteudo, this.posicao + 32, 6)
				+ "-"
				+ UtilString.mid(strConteudo, this.posicao + 38, 3);

		this.posicao = this.posicao + 41;

		// The area code is parsed to an int, and only its last two digits are shown. "0011"
		// becomes 11 and prints as "0xx11", while "0123" becomes 123 and prints "0xx23". Zero
		// omits the code. A blank field throws NumberFormatException.
		if (UtilString.mid(strConteudo, this.posicao, 4).equals(null))
			intValor = 0;
		else
			intValor = Integer.valueOf(UtilString.mid(strConteudo,
					this.posicao, 4));

		if (intValor > 0)
			strRelato = strRelato + " DDD: 0xx"
					+ UtilString.right(String.valueOf(intValor), 2);
		this.posicao = this.posicao + 4;

		// Phone and fax are parsed as ints, which drops leading zeros. A value of 0 leaves the
		// item out. Each shown value goes through formatLiteral with the mask "#-####".
		intValor = Integer.valueOf(UtilString.mid(strConteudo, this.posicao, 9));
		if (intValor > 0)
			strRelato = strRelato
					+ " TEL: "
					+ UtilString.formatLiteral(String.valueOf(intValor),
							"#-####");
		this.posicao = this.posicao + 9;

		intValor = Integer.valueOf(UtilString.mid(strConteudo, this.posicao, 9));
		if (intValor > 0)
			strRelato = strRelato
					+ " FAX: "
					+ UtilString.formatLiteral(String.valueOf(intValor),
							"#-####");
		this.posicao = this.posicao + 9;

		linhas.add(new Linha(false, strRelato));
		// The 4 characters after the fax are skipped without being read.
		this.posicao = this.posicao + 4;
	}

	/**
	 * Founding-date line and business-line line. Eight characters between the two are skipped, and
	 * 21 characters after the 54-character business line are skipped too. The block covers 8 + 8 +
	 * 8 + 54 + 21 = 99 characters.
	 */
	private void F010105() {
		String strRelato = "";

		this.posicao = this.posicao + 8;
		strRelato = "FUND: " + UtilString.mid(strConteudo, this.posicao + 6, 2)
				+ "/" + UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
				+ UtilString.mid(strConteudo, this.posicao, 4);

		linhas.add(new Linha(false, strRelato));
		this.posicao = this.posicao + 8;

		this.posicao = this.posicao + 8;
		strRelato = "RAMO: " + UtilString.mid(strConteudo, this.posicao, 54);

		linhas.add(new Linha(false, strRelato));
		this.posicao = this.posicao + 54;

		this.posicao = this.posicao + 21;
	}

	/**
	 * First branch record: 30 characters of name and 4 of area code. Each further "#L010106"
	 * record that follows directly adds a line with the label replaced by 8 spaces. A "#BLC" after
	 * a continuation record is skipped inside the loop. All these lines are bold.
	 */
	private void F010106() {
		String strRelato = "";

		this.posicao = this.posicao + 8;
		strRelato = "FILIAL: "
				+ UtilString.mid(strConteudo, this.posicao, 30) + "  DDD: "
				+ UtilString.mid(strConteudo, this.posicao + 30, 4);

		linhas.add(new Linha(true, strRelato));
		this.posicao = this.posicao + 34;

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L010106")) {
			this.posicao = this.posicao + 8;
			strRelato = UtilString.num2Space(8)
					+ UtilString.mid(strConteudo, this.posicao, 30) + "  DDD: "
					+ UtilString.mid(strConteudo, this.posicao + 30, 4);

			linhas.add(new Linha(true, strRelato));

			this.posicao = this.posicao + 34;
			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

	}

	/**
	 * Reads 60-character product lines. The first record is added twice, once after the non-bold
	 * label and once bold like the following records. Further "#L010107" records are each added as
	 * a bold line.
	 */
	private void F010107() {
		String strRelato = "";

		this.posicao = this.posicao + 8;
		strRelato = UtilString.mid(strConteudo, this.posicao, 60);

		this.posicao = this.posicao + 60;
		linhas.add(new Linha(false, "PRINCIPAIS PRODUTOS: " + strRelato));
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L010107")) {
			this.posicao = this.posicao + 8;
			strRelato = UtilString.mid(strConteudo, this.posicao, 60);
			linhas.add(new Linha(true, strRelato));

			this.posicao = this.posicao + 60;
			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}
		}

	}

	/**
	 * Corporate-control block. It reads an update date, then three 13-character capital amounts
	 * formatted with "###,###,##0" and separated by three spaces, then nationality (12), origin
	 * (12) and nature (13). The block covers 8 + 8 + 39 + 37 = 92 characters. The title ends with
	 * the currency suffix from textoMoeda.
	 */
	private void F010108() {
		String strRelato = "";

		this.posicao = this.posicao + 8;

		linhas.add(new Linha(false, ""));
		strRelato = "CONTROLE SOCIETÁRIO (ATUALIZAÇÃO EM ";

		strRelato = strRelato +

		UtilString.mid(strConteudo, this.posicao + 6, 2) + "/"
				+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
				+ UtilString.mid(strConteudo, this.posicao, 4) + ")";

		strRelato = strRelato + this.textoMoeda;

		this.posicao = this.posicao + 8;
		linhas.add(new Linha(true, strRelato));

		// Each amount is passed to formatLiteral as the raw 13-character text, not parsed to a
		// number first.
		String strValor = UtilString.mid(strConteudo, this.posicao, 13);
		strRelato = "CAP. SOCIAL: "
				+ UtilString
						.formatLiteral(String.valueOf(strValor), "###,###,##0")
				+ UtilString.num2Space(3);
		this.posicao = this.posicao + 13;

		strValor = UtilString.mid(strConteudo, this.posicao, 13);
		strRelato = strRelato
				+ "CAP. REALIZADO: "
				+ UtilString
						.formatLiteral(String.valueOf(strValor), "###,###,##0")
				+ UtilString.num2Space(3);
		this.posicao = this.posicao + 13;

		strValor = UtilString.mid(strConteudo, this.posicao, 13);
		strRelato = strRelato
				+ "CAP. AUTORIZADO: "
				+ UtilString
						.formatLiteral(String.valueOf(strValor), "###,###,##0");
		this.posicao = this.posicao + 13;

		linhas.add(new Linha(true, strRelato));

		strRelato = "NACIONALIDADE: "
				+ UtilString.mid(strConteudo, this.posicao, 12)
				+ UtilString.num2Space(5);
		this.posicao = this.posicao + 12;

		strRelato = strRelato + "ORIGEM: "
				+ UtilString.mid(strConteudo, this.posicao, 12)
				+ UtilString.num2Space(5);
		this.posicao = this.posicao + 12;

		strRelato = strRelato + "NATUREZA: "
				+ UtilString.mid(strConteudo, this.posicao, 13);
		this.posicao = this.posicao + 13;

		linhas.add(new Linha(true, strRelato));
	}

	/**
	 * Expects the cursor on the first "#L010109" tag and consumes each tag in the loop, so it adds
	 * the two column headings once per run of records. Each record after its tag is 1 + 13 + 2 +
	 * 65 + 12 + 4 + 8 + 1 + 6 = 112 characters. Each record produces two lines: identifier plus
	 * name, then date, nationality and the two percentages.
	 */
	private void F010109() {

		String strRelato = "";
		String valor = "";
		String pessoa = "";
		String nacion = "";

		strRelato = "CPF / CNPJ         ACIONISTA / SÓCIO";
		linhas.add(new Linha(true, strRelato));

		strRelato = "         ENTRADA          NACIONALIDADE          % CAP.VOTANTE     % CAP.TOTAL";
		linhas.add(new Linha(true, strRelato));

		strRelato = "";

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L010109")) {
			this.posicao = this.posicao + 8;

			pessoa = UtilString.mid(strConteudo, this.posicao, 1);

			// Pessoa F - Física ou J - Jurídica
			this.posicao = this.posicao + 1;

			// CPF/CNPJ
			strRelato = UtilString.mid(strConteudo, this.posicao, 9);

			// Digito CPF/CNPJ Controle
			this.posicao = this.posicao + 9 + 4;

			// Only type "F" shows the two check digits after a slash, for example "123456789/01".
			// Other types get three spaces in their place, so the name column starts at the same
			// place either way.
			if (pessoa.equals("F"))
				strRelato = strRelato
						+ "/"
						+ UtilString.mid(strConteudo, this.posicao, 2);
			else
				strRelato = strRelato + "   ";

			this.posicao = this.posicao + 2;
			strRelato = strRelato + UtilString.num2Space(7)
					+ UtilString.mid(strConteudo, this.posicao, 65);

			this.posicao = this.posicao + 65;
			linhas.add(new Linha(false, strRelato));

			// Nacionalidade
			nacion = UtilString.mid(strConteudo, this.posicao, 12);
			// The 12-character nationality is held in nacion because it is printed on the second
			// line, after the entry date that follows the percentage.
			this.posicao = this.posicao + 12;

			// % Capital Votante
			valor = String.valueOf(Integer.valueOf(UtilString.mid(strConteudo,
					this.posicao, 4)) / 10);

			this.posicao = this.posicao + 4;

			// Mês/Ano Entrada Acionista

			strRelato = UtilString.num2Space(9)
					+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao, 4)
					+ UtilString.num2Space(10) + nacion;

			// The entry-date field is 8 characters. Only characters 4–5 and 0–3 are shown, as
			// "MM/YYYY" for a year-first field.
			this.posicao = this.posicao + 8;

			// valor holds the voting percentage. The 4-digit field is divided by 10 in integer
			// arithmetic, so "0125" becomes 125 and then 12, and the last digit is lost before
			// formatLiteral applies "#00.0".
			strRelato = strRelato + UtilString.num2Space(17)
					+ UtilString.formatLiteral(valor, "#00.0")
					+ UtilString.num2Space(10);

			// One character between the entry date and the total percentage is skipped.
			this.posicao = this.posicao + 1;

			// The total percentage follows the same rule: "0480" becomes 48.
			valor = String.valueOf(Integer.valueOf(UtilString.mid(strConteudo,
					this.posicao, 4)) / 10);

			strRelato = strRelato + UtilString.num2Space(2)
					+ UtilString.formatLiteral(valor, "#00.0");

			// Moves past the 4 percentage digits plus 2 more characters, which ends the record.
			this.posicao = this.posicao + 6;

			linhas.add(new Linha(false, strRelato));
			strRelato = "";

			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

	}

	/**
	 * Administration heading with the update date printed day/month/year. The block is 16
	 * characters including its tag.
	 */
	private void F010110() {
		String strRelato = "";

		this.posicao = this.posicao + 8;

		linhas.add(new Linha(false, ""));
		strRelato = "ADMINISTRAÇÃO (ATUALIZAÇÃO EM "
				+ UtilString.mid(strConteudo, this.posicao + 6, 2) + "/"
				+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
				+ UtilString.mid(strConteudo, this.posicao, 4) + ")";

		this.posicao = this.posicao + 8;

		linhas.add(new Linha(true, strRelato));
	}

	/**
	 * Like F010109, it adds the column headings and then loops over "#L010111" records. Each
	 * record is 1 + 13 + 2 + 58 + 33 + 8 + 14 = 129 characters after its tag. The first line holds
	 * the identifier and a 58-character name. The second holds role (12), nationality (12),
	 * marital status (9), entry month/year and mandate.
	 */
	private void F010111() {
		String pessoa = "";
		String strRelato = "";

		strRelato = "CPF / CNPJ         ADMINISTRAÇÃO";
		linhas.add(new Linha(true, strRelato));

		strRelato = "   CARGO                  NACIONALIDADE        ESTADO CIVIL  ENTRADA   MANDATO";
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L010111")) {
			this.posicao = this.posicao + 8;

			pessoa = UtilString.mid(strConteudo, this.posicao, 1);

			// Pessoa F - Física ou J - Jurídica
			this.posicao = this.posicao + 1;

			// CPF/CNPJ
			strRelato = UtilString.mid(strConteudo, this.posicao, 9);

			// Digito CPF/CNPJ Controle
			this.posicao = this.posicao + 9 + 4;

			if (pessoa.equals("F"))
				strRelato = strRelato
						+ "/"
						+ UtilString.mid(strConteudo, this.posicao, 2);
			else
				strRelato = strRelato + "   ";

			this.posicao = this.posicao + 2;
			strRelato = strRelato + UtilString.num2Space(7)
					+ UtilString.mid(strConteudo, this.posicao, 58);

			this.posicao = this.posicao + 58;
			linhas.add(new Linha(true, strRelato));

			strRelato = UtilString.num2Space(3)
					+ UtilString.mid(strConteudo, this.posicao, 12)
					+ UtilString.num2Space(11)
					+ UtilString.mid(strConteudo, this.posicao + 12, 12)
					+ UtilString.num2Space(9)
					+ UtilString.mid(strConteudo, this.posicao + 24, 9)
					+ UtilString.num2Space(5);

			this.posicao = this.posicao + 33;
			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao + 4, 2)
					+ "/"
					+ UtilString.mid(strConteudo, this.posicao, 4)
					+ UtilString.num2Space(3);

			this.posicao = this.posicao + 8;

			// A mandate of "99999999" prints as "INDET.". Any other value prints as characters 4–5
			// and 0–3 of the field, like the entry date.
			if (UtilString.mid(strConteudo, this.posicao, 8).equals("99999999"))
				strRelato = strRelato + "INDET.";
			else
				strRelato = strRelato
						+ UtilString.mid(strConteudo, this.posicao + 4, 2)
						+ "/"
						+ UtilString.mid(strConteudo, this.posicao + 0, 4);

			// Steps over the 8-character mandate and the 6 characters that follow it.
			this.posicao = this.posicao + 8

					+ 1 + 2 + 3;
			linhas.add(new Linha(true, strRelato));

			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

	}

	/**
	 * Participations heading with the update date printed day/month/year. The block is 16
	 * characters including its tag.
	 */
	private void F010112() {
		String strRelato = "";

		this.posicao = this.posicao + 8;

		linhas.add(new Linha(false, ""));
		strRelato = "PARTICIPAÇÕES (ULTIMA ATUALIZAÇÃO EM "
				+ UtilString.mid(strConteudo, this.posicao + 6, 2) + "/"
				+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
				+ UtilString.mid(strConteudo, this.posicao, 4) + ")";

		this.posicao = this.posicao + 8;

		linhas.add(new Linha(true, strRelato));
	}

	/**
	 * Loops over "#L010113" records of 86 characters after the tag. Each record is a 9-character
	 * number plus 2 check characters, then 67 characters of name at offset 11, then 8 unread
	 * characters. The line prints as "name number-dd".
	 */
	private void F010113() {
		String strRelato = "";

		linhas.add(new Linha(false, ""));
		strRelato = "EMPRESA LIGADA" + UtilString.num2Space(54) + "CPF / CNPJ";
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L010113")) {
			this.posicao = this.posicao + 8;

			strRelato = UtilString.mid(strConteudo, this.posicao + 11, 67)
					+ UtilString.num2Space(1)
					+ UtilString.mid(strConteudo, this.posicao, 9) + "-"
					+ UtilString.mid(strConteudo, this.posicao + 9, 2);

			this.posicao = this.posicao + 76 + 10;
			linhas.add(new Linha(true, strRelato));

			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

	}

	/**
	 * Loops over "#L010114" records of 136 characters after the tag. Offsets from the record
	 * start: name 0 (40), document 118 (9) and 131 (2), role 67 (9), city 80 (30), state 110 (2)
	 * and percentage 112 (5). The cursor jumps 67, 9, 4 and 56 to reach these offsets and then the
	 * record end.
	 */
	private void F010114() {
		String perc = "";
		String strRelato = "";

		linhas.add(new Linha(false, ""));
		strRelato = "PARTICIPAÇÕES - PARTICIPANTE";
		linhas.add(new Linha(true, strRelato));

		strRelato = "NOME                                     CPF / CNPJ  CARGO     % PART. MUNICÍPIO";
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L010114")) {
			this.posicao = this.posicao + 8;

			strRelato = UtilString.mid(strConteudo, this.posicao, 40)
					+ UtilString.num2Space(1)
					+ UtilString.mid(strConteudo, this.posicao + 118, 9)
					+ UtilString.mid(strConteudo, this.posicao + 131, 2)
					+ UtilString.num2Space(1);

			this.posicao = this.posicao + 67;
			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 9)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 9;

			this.posicao = this.posicao + 4;

			// The 5-digit percentage is divided by 100 in integer arithmetic, so "01250" becomes
			// 12. The formatted value is padded and cut to its rightmost 6 characters to keep the
			// column width.
			perc = String.valueOf(Integer.valueOf(UtilString.mid(strConteudo,
					this.posicao + 32, 5)) / 100);
			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(6)
							+ UtilString.formatLiteral(perc, "##0.00"), 6)
					+ UtilString.num2Space(1);

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 30)
					+ UtilString.num2Space(1)
					+ UtilString.mid(strConteudo, this.posicao + 30, 2);

			this.posicao = this.posicao + 51 + 5;

			linhas.add(new Linha(true, strRelato));

			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

	}

	/**
	 * Single record with no loop. It adds two headings, then a 60-character name with an
	 * 11-character register number from offset 112. After a jump of 146 it reads state (2), an
	 * area code (4) and city (25). The block covers 8 + 146 + 141 = 295 characters.
	 */
	private void F010115() {
		String strRelato = "";

		linhas.add(new Linha(false, ""));
		strRelato = "NOMES SEMELHANTES sem CNPJ com Quadro Social na Fonte Junta Comercial";
		linhas.add(new Linha(true, strRelato));

		strRelato = "NOME                                                          Nº NA JUNTA COMERCIAL";
		linhas.add(new Linha(true, strRelato));

		this.posicao = this.posicao + 8;
		strRelato = UtilString.mid(strConteudo, this.posicao, 60)
				+ UtilString.num2Space(2)
				+ UtilString.mid(strConteudo, this.posicao + 112, 11);
		linhas.add(new Linha(true, strRelato));

		this.posicao = this.posicao + 134 + 12;
		strRelato = "UF  PRAÇA  CIDADE";
		linhas.add(new Linha(true, strRelato));

		strRelato = UtilString.mid(strConteudo, this.posicao, 2)
				+ UtilString.num2Space(2)
				+ UtilString.mid(strConteudo, this.posicao + 2, 4)
				+ UtilString.num2Space(3)
				+ UtilString.mid(strConteudo, this.posicao + 6, 25);

		linhas.add(new Linha(true, strRelato));

		this.posicao = this.posicao + 109 + 28 + 4;

		linhas.add(new Linha(false, ""));

	}

	/**
	 * Loops over "#L010116" records of 88 characters: 70 of name, 1 skipped, an 8-character date
	 * printed day/month/year, then 9 skipped. A blank line closes the section.
	 */
	private void F010116() {
		String strRelato = "";

		linhas.add(new Linha(false, ""));
		strRelato = "ANTECESSORA";
		linhas.add(new Linha(true, strRelato));

		strRelato = "RAZAO SOCIAL                                                             DATA MANDATO";
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L010116")) {
			this.posicao = this.posicao + 8;

			strRelato = UtilString.mid(strConteudo, this.posicao, 70)
					+ UtilString.num2Space(1) + UtilString.num2Space(3);

			this.posicao = this.posicao + 70 + 1;
			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao + 6, 2)
					+ "/"

					+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 0, 4)
					+ UtilString.num2Space(1);

			this.posicao = this.posicao + 8 + 9;

			linhas.add(new Linha(true, strRelato));

			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}
		linhas.add(new Linha(false, ""));

	}

	/**
	 * Heading "PENDÊNCIAS FINANCEIRAS" followed by one bold 79-character message. The block covers
	 * 87 characters.
	 */
	private void F010299() {
		String strRelato = "";

		this.posicao = this.posicao + 8;
		strRelato = UtilString.mid(strConteudo, this.posicao, 79);

		linhas.add(new Linha(false, ""));
		linhas.add(new Linha(true, "PENDÊNCIAS FINANCEIRAS"));
		linhas.add(new Linha(true, strRelato));
		this.posicao = this.posicao + 79;
	}

	/**
	 * Sources heading with the update date printed day/month/year. The block covers 16 characters.
	 */
	private void F020100() {
		String strRelato = "";

		this.posicao = this.posicao + 8;

		linhas.add(new Linha(false, ""));
		strRelato = "PRINCIPAIS FONTES (ULTIMA ATUALIZAÇÃO EM "

				+ UtilString.mid(strConteudo, this.posicao + 6, 2) + "/" +

				UtilString.mid(strConteudo, this.posicao + 4, 2) + "/" +

				UtilString.mid(strConteudo, this.posicao, 4) + ")";

		this.posicao = this.posicao + 8;

		linhas.add(new Linha(true, strRelato));

	}

	/**
	 * Loops over "#L020101" records of 88 characters after the tag. Each record has 67 characters
	 * of name, then a number built from offsets 70 (9), 79 (4) and 83 (2), printed as
	 * "nnnnnnnnn/nnnn-nn".
	 */
	private void F020101() {
		String strRelato = "";

		linhas.add(new Linha(false, ""));
		strRelato = "EMPRESA LIGADA" + UtilString.num2Space(54) + "CNPJ";
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L020101")) {
			this.posicao = this.posicao + 8;

			strRelato = UtilString.mid(strConteudo, this.posicao, 67)
					+ UtilString.num2Space(1)

					+ UtilString.mid(strConteudo, this.posicao + 70, 9) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 79, 4) + "-"
					+ UtilString.mid(strConteudo, this.posicao + 83, 2);

			this.posicao = this.posicao + 76 + 9 + 3;
			linhas.add(new Linha(true, strRelato));

			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

	}

	/**
	 * Skips the tag and shows the 4-character source count with "###0", but leaves the cursor on
	 * that count. The dispatcher then walks forward one character at a time to the next '#'.
	 */
	private void F020102() {
		String strRelato = "";
		String strValor = "";

		linhas.add(new Linha(false, ""));

		strRelato = "RELACIONAMENTO COM O MERCADO" + UtilString.num2Space(30)
				+ "FONTES CONSULTADAS: ";

		this.posicao = this.posicao + 8;
		if (UtilString.mid(strConteudo, this.posicao, 4) == null)
			strValor = "0";
		else
			strValor = UtilString.mid(strConteudo, this.posicao, 4);

		strRelato = strRelato + UtilString.formatLiteral(strValor, "###0");
		linhas.add(new Linha(true, strRelato));

	}

	/**
	 * Collects every "#L020103" record onto one bold line. Each record adds a 14-character label
	 * and its 4-character count, and takes 8 + 14 + 7 = 29 characters. The line is added once,
	 * after the last record.
	 */
	private void F020103() {
		String strValor = "";
		String strRelato = "";

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L020103")) {
			this.posicao = this.posicao + 8;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 14)
					+ UtilString.num2Space(1);

			this.posicao = this.posicao + 12 + 2;

			if (UtilString.mid(strConteudo, this.posicao, 4) == null)
				strValor = "0";
			else
				strValor = UtilString.mid(strConteudo, this.posicao, 4);

			this.posicao = this.posicao + 4 + 3;

			strRelato = strRelato
					+ UtilString.formatLiteral(strValor, "###0")
					+ UtilString.num2Space(1);

			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

		linhas.add(new Linha(true, strRelato));

	}

	/**
	 * Prints 3 characters, a slash and 2 characters taken right after the tag. The cursor is left
	 * after the tag, and the dispatcher walks past these characters.
	 */
	private void F020104() {
		String strRelato = "";

		linhas.add(new Linha(false, ""));
		strRelato = "RELACIONAMENTO COM FORNECEDORES - MAIS ANTIGO";
		linhas.add(new Linha(true, strRelato));

		this.posicao = this.posicao + 8;
		strRelato = UtilString.mid(strConteudo, this.posicao, 3) + "/"
				+ UtilString.mid(strConteudo, this.posicao + 3, 2);
		linhas.add(new Linha(false, strRelato));

	}

	/**
	 * Loops over "#L020106" rows of 8 + 7 + 13 + 13 + 3 = 44 characters. Each row has a month, an
	 * overdue amount, an amount still to fall due, and their sum, each right-aligned in 16
	 * columns. For example, rows 100/50 and 20/0 give row totals 150 and 20 and column totals 120,
	 * 50 and 170. A 13-digit amount above 2147483647 makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	private void F020106() {

		Integer iVencido = 0;
		Integer iVencer = 0;
		Integer iTotal = 0;

		Integer iTotV = 0;
		Integer iTotAV = 0;
		Integer iTotG = 0;

		String strRelato = "";

		linhas.add(new Linha(false, ""));
		strRelato = "EVOLUÇÃO DE COMPRMISSOS COM FORNECEDORES" + textoMoeda;
		linhas.add(new Linha(true, strRelato));

		strRelato = "MÊS/ANO         VENCIDOS        A VENCER          TOTAL";
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L020106")) {
			this.posicao = this.posicao + 8;

			// The month column prints the 3 characters at offset 4, a slash, then the first 2
			// characters of the 6-character field. One separator character follows the field.
			strRelato = UtilString.mid(strConteudo, this.posicao + 4, 3) + "/"
					+ UtilString.mid(strConteudo, this.posicao, 2)
					+ UtilString.num2Space(2);
			this.posicao = this.posicao + 6 + 1;

			if (UtilString.mid(strConteudo, this.posicao, 13) == null)
				iVencido = 0;
			else
				iVencido = Integer.valueOf(UtilString.mid(strConteudo,
						this.posicao, 13));
			this.posicao = this.posicao + 13;

			if (UtilString.mid(strConteudo, this.posicao, 13) == null)
				iVencer = 0;
			else
				iVencer = Integer.valueOf(UtilString.mid(strConteudo,
						this.posicao, 13));

			iTotal = iVencido + iVencer;

			iTotV = iTotV + iVencido;
			iTotAV = iTotAV + iVencer;
			iTotG = iTotG + iTotal;

			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(16)
							+ UtilString.formatLiteral(
									String.valueOf(iVencido), "###,###,##0"),
							16)
					+ UtilString.right(UtilString.num2Space(16)
							+ UtilString.formatLiteral(String.valueOf(iVencer),
									"###,###,##0"), 16)
					+ UtilString.right(UtilString.num2Space(16)
							+ UtilString.formatLiteral(String.valueOf(iTotal),
									"###,###,##0"), 16);
			this.posicao = this.posicao + 13 + 3;

			linhas.add(new Linha(true, strRelato));

			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

		// The totals row is added only when the grand total is positive, so a section whose rows
		// are all zero has no totals line.
		if (iTotG > 0) {
			strRelato = "TOTAIS"
					+ UtilString.num2Space(2)
					+ UtilString
							.right(UtilString.num2Space(13)
									+ UtilString.formatLiteral(
											String.valueOf(iTotV),
											"###,###,##0"), 16)
					+ UtilString
							.right(UtilString.num2Space(13)
									+ UtilString.formatLiteral(
											String.valueOf(iTotAV),
											"###,###,##0"), 16)
					+ UtilString
							.right(UtilString.num2Space(13)
									+ UtilString.formatLiteral(
											String.valueOf(iTotG),
											"###,###,##0"), 16);
			linhas.add(new Linha(true, strRelato));
		}
	}

	/**
	 * Loops over "#L020107" rows of 51 characters after the tag: a 14-character label, a date
	 * printed day/month/year, and two 13-digit amounts right-aligned in 13 and 16 columns, then 3
	 * skipped characters. The rows are not bold and there is no totals line.
	 */
	private void F020107() {

		Integer iValor = 0;
		String strRelato = "";

		linhas.add(new Linha(false, ""));
		strRelato = "POTENCIAL DE NEGÓCIOS NO MERCADO" + textoMoeda;
		linhas.add(new Linha(true, strRelato));

		strRelato = UtilString.num2Space(20)
				+ "DATA           VALOR           MÉDIA";
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L020107")) {
			this.posicao = this.posicao + 8;

			strRelato = UtilString.mid(strConteudo, this.posicao, 14)
					+ UtilString.num2Space(3);
			this.posicao = this.posicao + 14;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao + 6, 2)
					+ "/"
					+ UtilString.mid(strConteudo, this.posicao + 4, 2)
					+ "/"
					+ UtilString.mid(strConteudo, this.posicao + 0, 4);
			this.posicao = this.posicao + 8;

			if (UtilString.mid(strConteudo, this.posicao, 13) == null)
				iValor = 0;
			else
				iValor = Integer.valueOf(UtilString.mid(strConteudo,
						this.posicao, 13));
			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(13)
							+ UtilString.formatLiteral(String.valueOf(iValor),
									"#,##0"), 13);
			this.posicao = this.posicao + 13;

			if (UtilString.mid(strConteudo, this.posicao, 13) == null)
				iValor = 0;
			else
				iValor = Integer.valueOf(UtilString.mid(strConteudo,
						this.posicao, 13));
			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(16)
							+ UtilString.formatLiteral(String.valueOf(iValor),
									"#,##0"), 16);

			this.posicao = this.posicao + 13;
			this.posicao = this.posicao + 3;

			linhas.add(new Linha(false, strRelato));

			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}
	}

	/**
	 * Adds all "#L020108" records to one line after the three headings. Each record skips 14
	 * characters and contributes a 6-digit count and a 4-digit percentage, so each record fills
	 * one quantity/percentage column pair. A record takes 8 + 24 = 32 characters.
	 */
	private void F020108() {
		Integer iValor = 0;
		String strRelato = "";

		linhas.add(new Linha(false, ""));
		strRelato = "HISTÓRICO DE PAGAMENTO";
		linhas.add(new Linha(true, strRelato));

		strRelato = "PONTUAL       6-15          16-60         31-60         +60           A VISTA";
		linhas.add(new Linha(true, strRelato));

		strRelato = "QUANT.    %   QUANT.    %   QUANT.    %   QUANT.    %   QUANT.    %   QUANT.    %";
		linhas.add(new Linha(true, strRelato));

		strRelato = "";

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L020108")) {
			this.posicao = this.posicao + 8;

			this.posicao = this.posicao + 14;

			iValor = Integer.valueOf(UtilString.mid(strConteudo, this.posicao,
					6));
			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(6)
							+ UtilString.formatLiteral(String.valueOf(iValor),
									"#####0"), 6)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 6;

			iValor = Integer.valueOf(UtilString.mid(strConteudo, this.posicao,
					4));
			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(4)
							+ UtilString.formatLiteral(String.valueOf(iValor),
									"###0"), 4)
					+ UtilString.num2Space(3);
			this.posicao = this.posicao + 4;

			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

		linhas.add(new Linha(false, strRelato));
	}

	/**
	 * Loops over "#L020109" rows of 85 characters after the tag. Each row has a code, an update
	 * date, and three date-and-amount pairs (last purchase, largest invoice, largest
	 * accumulation). Each pair is summed into its own total. Six-character dates print their last,
	 * middle and first two-character parts joined by slashes.
	 */
	private void F020109() {
		String strRelato = "";
		Integer intValor = 0;
		Integer intTotCom = 0;
		Integer intTotFat = 0;
		Integer intTotAcu = 0;

		linhas.add(new Linha(false, ""));
		strRelato = "POTENCIAL DE NEGÓCIOS - CREDINFOR" + textoMoeda;
		linhas.add(new Linha(true, strRelato));

		strRelato = "COD.     DATA ULTIMA     ULTIMA COMPRA         MAIOR FATURA          MAIOR ACUMULO";
		linhas.add(new Linha(true, strRelato));

		strRelato = "CRED     ATUALIZAÇÃO  DATA           VALOR  DATA           VALOR  DATA           VALOR ";
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L020109")) {
			this.posicao = this.posicao + 8;

			// "CRED" is removed from the 10-character code field. The rest is padded with spaces
			// and cut back to 10, so "CRED1234" followed by two spaces prints as "1234" padded to
			// 10.
			strRelato = UtilString.left(
					UtilString.replaceLiteral(
							UtilString.mid(strConteudo, this.posicao, 10),
							"CRED", "") + UtilString.num2Space(10), 10)

					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 10 + 2;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 2, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao, 2)
					+ UtilString.num2Space(3);
			this.posicao = this.posicao + 6 + 2;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 2, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao, 2)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 6;

			if (UtilString.mid(strConteudo, this.posicao, 13).equals(null))
				intValor = 0;
			else
				intValor = Integer.valueOf(UtilString.mid(strConteudo,
						this.posicao, 13));

			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(11)
							+ UtilString.formatLiteral(String.valueOf(intValor),
									"###,###,##0"), 11)
					+ UtilString.num2Space(2);
			this.posicao = this.posicao + 13;

			intTotCom = intTotCom + intValor;
			this.posicao = this.posicao + 2;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 2, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao, 2)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 6;

			if (UtilString.mid(strConteudo, this.posicao, 13).equals(null))
				intValor = 0;
			else
				intValor = Integer.valueOf(UtilString.mid(strConteudo,
						this.posicao, 13));

			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(11)
							+ UtilString.formatLiteral(String.valueOf(intValor),
									"###,###,##0"), 11)
					+ UtilString.num2Space(2);
			this.posicao = this.posicao + 13;

			intTotFat = intTotFat + intValor;
			this.posicao = this.posicao + 2;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 2, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao, 2)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 6;

			if (UtilString.mid(strConteudo, this.posicao, 13).equals(null))
				intValor = 0;
			else
				intValor = Integer.valueOf(UtilString.mid(strConteudo,
						this.posicao, 13));

			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(11)
							+ UtilString.formatLiteral(String.valueOf(intValor),
									"###,###,##0"), 11);
			this.posicao = this.posicao + 13;

			intTotAcu = intTotAcu + intValor;

			linhas.add(new Linha(false, strRelato));
			this.posicao = this.posicao + 4;

			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

		// The totals row appears when any of the three sums is positive. Its amounts are placed
		// under the value columns by fixed runs of spaces.
		if ((intTotCom > 0) || (intTotFat > 0) || (intTotAcu > 0)) {
			strRelato = "TOTAIS"
					+ UtilString.num2Space(25)

					+ UtilString
							.right(UtilString.num2Space(11)
									+ UtilString.formatLiteral(
											String.valueOf(intTotCom),
											"###,###,##0"), 11)
					+ UtilString.num2Space(11)

					+ UtilString
							.right(UtilString.num2Space(11)
									+ UtilString.formatLiteral(
											String.valueOf(intTotFat),
											"###,###,##0"), 11)
					+ UtilString.num2Space(10)

					+ UtilString
							.right(UtilString.num2Space(11)
									+ UtilString.formatLiteral(
											String.valueOf(intTotAcu),
											"###,###,##0"), 11);
			linhas.add(new Linha(false, strRelato));
		}

	}

	/**
	 * Loops over "#L020110" rows of 10 + 8 + 13 + 13 + 3 = 47 characters after the tag. Each row
	 * shows an overdue amount, an amount still to fall due, and their sum. For example, "…100" and
	 * "…50" give a row total of 150. The grand total adds up the row totals, so it equals the sum
	 * of the two column totals.
	 */
	private void F020110() {
		String strRelato = "";
		String strValor = "";

		Integer intTotal = 0;
		Integer intTotVen = 0;
		Integer intTotAve = 0;
		Integer intTotGer = 0;

		linhas.add(new Linha(false, ""));
		strRelato = "COMPROMISSOS" + textoMoeda;
		linhas.add(new Linha(true, strRelato));

		strRelato = "COD.       DATA ULTIMA                  VALOR               VALOR                VALOR";
		linhas.add(new Linha(true, strRelato));

		strRelato = "CRED       ATUALIZAÇÃO               VENCIDOS            A VENCER                TOTAL ";
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L020110")) {
			this.posicao = this.posicao + 8;

			strRelato = UtilString.left(
					UtilString.replaceLiteral(
							UtilString.mid(strConteudo, this.posicao, 10),
							"CRED", "") + UtilString.num2Space(10), 10)

					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 10;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao + 6, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 0, 4)
					+ UtilString.num2Space(13);
			this.posicao = this.posicao + 8;

			if (UtilString.mid(strConteudo, this.posicao, 13).equals(null))
				strValor = "0";
			else
				strValor = UtilString.mid(strConteudo, this.posicao, 13);
			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(11)
							+ UtilString.formatLiteral(strValor, "###,###,##0"),
							11) + UtilString.num2Space(9);
			this.posicao = this.posicao + 13;

			// intTotal restarts from the overdue value for each row. It is then increased by the
			// amount still to fall due and added to intTotGer.
			intTotal = Integer.valueOf(strValor);
			intTotVen = intTotVen + Integer.valueOf(strValor);

			if (UtilString.mid(strConteudo, this.posicao, 13).equals(null))
				strValor = "0";
			else
				strValor = UtilString.mid(strConteudo, this.posicao, 13);
			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(11)
							+ UtilString.formatLiteral(strValor, "###,###,##0"),
							11) + UtilString.num2Space(10);
			this.posicao = this.posicao + 13;

			intTotal = intTotal + Integer.valueOf(strValor);
			intTotAve = intTotAve + Integer.valueOf(strValor);
			intTotGer = intTotGer + intTotal;

			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(11)
							+ UtilString.formatLiteral(
									String.valueOf(intTotal), "###,###,##0"), 11);

			linhas.add(new Linha(false, strRelato));
			this.posicao = this.posicao + 3;

			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

		if ((intTotVen > 0) || (intTotAve > 0) || (intTotGer > 0)) {
			strRelato = "TOTAIS"
					+ UtilString.num2Space(28)
					+ UtilString
							.right(UtilString.num2Space(11)
									+ UtilString.formatLiteral(
											String.valueOf(intTotVen),
											"###,###,##0"), 11)
					+ UtilString.num2Space(9)
					+ UtilString
							.right(UtilString.num2Space(11)
									+ UtilString.formatLiteral(
											String.valueOf(intTotAve),
											"###,###,##0"), 11)
					+ UtilString.num2Space(10)
					+ UtilString
							.right(UtilString.num2Space(11)
									+ UtilString.formatLiteral(
											String.valueOf(intTotGer),
											"###,###,##0"), 11);

			linhas.add(new Linha(false, strRelato));
		}

	}

	/**
	 * Loops over "#L020118" rows of 73 characters after the tag. Each row has a code, two
	 * six-character dates, the largest amount, the date of the largest delay, 4 digits of delay
	 * days and a 1-character sign, then two 7-digit counts and a 4-digit average. Only the largest
	 * amounts are added into the total.
	 */
	private void F020118() {
		String strRelato = "";
		Integer intValor = 0;
		String strDataAtraso = "";
		String strSinal = "";
		Integer intTotVal = 0;

		linhas.add(new Linha(false, ""));
		strRelato = "PERFIL DE PAGAMENTOS CREDINFOR" + textoMoeda;
		linhas.add(new Linha(true, strRelato));

		strRelato = "COD.     DATA ULTIMA  DATA MAIOR     MAIOR    TOTAL   TÍTULOS ATRASO  DT MAIOR   MAIOR";
		linhas.add(new Linha(true, strRelato));

		strRelato = "CRED     ATUALIZAÇÃO   VALOR         VALOR  TITULOS  C/ATRASO  MEDIO   ATRASO   ATRASO";
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L020118")) {
			this.posicao = this.posicao + 8;

			strRelato = UtilString.left(
					UtilString.replaceLiteral(
							UtilString.mid(strConteudo, this.posicao, 10),
							"CRED", "") + UtilString.num2Space(10), 10)

					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 10 + 2;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 2, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao, 2)
					+ UtilString.num2Space(3);
			this.posicao = this.posicao + 6 + 2;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 2, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao, 2)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 6;

			if (UtilString.mid(strConteudo, this.posicao, 13).equals(null))
				intValor = 0;
			else
				intValor = Integer.valueOf(UtilString.mid(strConteudo,
						this.posicao, 13));

			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(11)
							+ UtilString.formatLiteral(String.valueOf(intValor),
									"###,###,##0"), 11)
					+ UtilString.num2Space(2);
			this.posicao = this.posicao + 13 + 2;

			intTotVal = intTotVal + intValor;

			strDataAtraso = UtilString.mid(strConteudo, this.posicao + 4, 2)
					+ "/"
					+ UtilString.mid(strConteudo, this.posicao + 2, 2)
					+ "/"
					+ UtilString.mid(strConteudo, this.posicao, 2);

			this.posicao = this.posicao + 6;

			int iDiasAtraso;
			if (UtilString.mid(strConteudo, this.posicao, 4).equals(null))
				iDiasAtraso = 0;
			else
				iDiasAtraso = Integer.valueOf(UtilString.mid(strConteudo,
						this.posicao, 4));

			this.posicao = this.posicao + 4;

			if (UtilString.mid(strConteudo, this.posicao, 1).equals(null))
				strSinal = "0";
			else
				strSinal = UtilString.mid(strConteudo, this.posicao, 1);

			this.posicao = this.posicao + 1;

			if (UtilString.mid(strConteudo, this.posicao, 7).equals(null))
				intValor = 0;
			else
				intValor = Integer.valueOf(UtilString.mid(strConteudo,
						this.posicao, 7));
			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(7)
							+ UtilString.formatLiteral(String.valueOf(intValor),
									"#,##0"), 7)
					+ UtilString.num2Space(3);
			this.posicao = this.posicao + 7;

			if (UtilString.mid(strConteudo, this.posicao, 7).equals(null))
				intValor = 0;
			else
				intValor = Integer.valueOf(UtilString.mid(strConteudo,
						this.posicao, 7));
			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(7)
							+ UtilString.formatLiteral(String.valueOf(intValor),
									"#,##0"), 7)
					+ UtilString.num2Space(3);
			this.posicao = this.posicao + 7;

			if (UtilString.mid(strConteudo, this.posicao, 4).equals(null))
				intValor = 0;
			else
				intValor = Integer.valueOf(UtilString.mid(strConteudo,
						this.posicao, 4));
			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(4)
							+ UtilString.formatLiteral(String.valueOf(intValor),
									"#,##0"), 4)
					+ UtilString.num2Space(2);
			this.posicao = this.posicao + 4;

			// A delay date of "00/00/00" prints as dashes. Sign "0" prints as "+" and any other
			// value as "-". Zero delay days blank the sign, so "0012" with sign "1" prints "-12"
			// and "0000" prints " 0".
			if (strDataAtraso.equals("00/00/00"))
				strDataAtraso = "--------";

			if (strSinal.equals("0"))
				strSinal = "+";
			else
				strSinal = "-";

			if (iDiasAtraso == 0)
				strSinal = " ";

			strRelato = strRelato + strDataAtraso + UtilString.num2Space(4)
					+ strSinal + iDiasAtraso;
			linhas.add(new Linha(false, strRelato));

			this.posicao = this.posicao + 3;

			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

		// The total line appears only when the summed largest amounts are positive. It is
		// formatted with "###,##0" in 13 columns.
		if (intTotVal > 0) {
			strRelato = "TOTAL"
					+ UtilString.num2Space(24)
					+ UtilString.right(UtilString.num2Space(13)
							+ UtilString.formatLiteral(String.valueOf(intTotVal),
									"###,##0"), 13)
					+ UtilString.num2Space(1);
			linhas.add(new Linha(false, strRelato));
		}

	}

	/**
	 * Loops over "#L020119" rows of 29 characters after the tag: a code with "CRED" removed, then
	 * two 8-character dates printed day/month/year, then 3 skipped characters.
	 */
	private void F020119() {
		String strRelato = "";

		linhas.add(new Linha(false, ""));
		strRelato = "RELACIONAMENTO COM FORNECEDORES";
		linhas.add(new Linha(true, strRelato));

		strRelato = "COD.     DATA ULTIMA    CLIENTE";
		linhas.add(new Linha(true, strRelato));

		strRelato = "CRED     ATUALIZAÇÃO    DESDE";
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L020119")) {
			this.posicao = this.posicao + 8;

			strRelato = UtilString.left(
					UtilString.replaceLiteral(
							UtilString.mid(strConteudo, this.posicao, 10),
							"CRED", "") + UtilString.num2Space(10), 10)

					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 10;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao + 6, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao, 4)
					+ UtilString.num2Space(3);
			this.posicao = this.posicao + 8;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao + 6, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao, 4);
			this.posicao = this.posicao + 8;

			linhas.add(new Linha(false, strRelato));
			this.posicao = this.posicao + 3;

			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

	}

	/**
	 * Each "#L030101" record skips its tag plus 4 characters, reads a 3-character month label and
	 * two 3-digit counts that are added together, then skips 25 more. That makes 37 characters per
	 * record. Month labels and counts are each 5 columns wide, so the two lines line up. For
	 * example, counts "012" and "003" show as " 15".
	 */
	private void F030101() {

		String strRelato = "";
		String strQtds = "";
		String strMeses = "";
		Integer intQtde = 0;

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L030101")) {
			this.posicao = this.posicao + 12;

			strMeses = strMeses
					+ UtilString.mid(strConteudo, this.posicao, 3) + "  ";

			if (String.valueOf(
					Integer.valueOf(UtilString.mid(strConteudo,
							this.posicao + 3, 3))
							+ Integer.valueOf(UtilString.mid(strConteudo,
									this.posicao + 6, 3))).equals(null))
				intQtde = 0;
			else
				intQtde = Integer.valueOf(UtilString.mid(strConteudo,
						this.posicao + 3, 3))
						+ Integer.valueOf(UtilString.mid(strConteudo,
								this.posicao + 6, 3));

			strQtds = strQtds
					+ UtilString.right("   "
							+ UtilString.formatLiteral(String.valueOf(intQtde),
									"##0"), 3) + "  ";

			this.posicao = this.posicao + 9 + 16;

			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

		strRelato = strMeses;
		linhas.add(new Linha(false, ""));
		linhas.add(new Linha(true, "REGISTRO DE CONSULTAS"));
		linhas.add(new Linha(false, strRelato));

		strRelato = strQtds;
		linhas.add(new Linha(false, strRelato));

	}

	/**
	 * Each "#L030102" record starts with an 8-digit date. A positive date prints date, 35
	 * characters of name, a 4-digit quantity and a type, where "1" gives "FIN", "2" gives "COM"
	 * and anything else gives nothing. A zero date skips 57, which equals the 8 + 35 + 13 + 1 that
	 * a printed record consumes. A blank date throws NumberFormatException.
	 */
	private void F030102() {
		String strUltimas = "";
		String strQtde = "";
		String strTipo = "";

		linhas.add(new Linha(true, ""));
		linhas.add(new Linha(true, "ULTIMAS CONSULTAS"));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L030102")) {
			this.posicao = this.posicao + 8;

			int iValor;
			if (Integer.valueOf(UtilString.mid(strConteudo, this.posicao, 8)) == null)
				iValor = 0;
			else
				iValor = Integer.valueOf(UtilString.mid(strConteudo,
						this.posicao, 8));

			if (iValor > 0) {
				strUltimas = UtilString.mid(strConteudo, this.posicao + 6, 2)
						+ "/"
						+ UtilString.mid(strConteudo, this.posicao + 4, 2)
						+ "/"
						+ UtilString.mid(strConteudo, this.posicao + 0, 4)
						+ "  ";

				this.posicao = this.posicao + 8;

				strUltimas = strUltimas
						+ UtilString.mid(strConteudo, this.posicao, 35);
				this.posicao = this.posicao + 35;

				if (UtilString.mid(strConteudo, this.posicao, 4) == null)
					strQtde = "0";
				else
					strQtde = UtilString.mid(strConteudo, this.posicao, 4);
				this.posicao = this.posicao + 13;

				strUltimas = strUltimas
						+ UtilString.right("    "
								+ UtilString.formatLiteral(strQtde, "###0"), 4)
						+ "  ";

				strTipo = UtilString.mid(strConteudo, this.posicao, 1);
				if (strTipo.equals("1"))
					strUltimas = strUltimas + "FIN";

				if (strTipo.equals("2"))
					strUltimas = strUltimas + "COM";

				linhas.add(new Linha(false, strUltimas));
				this.posicao = this.posicao + 1;
			} else {
				this.posicao = this.posicao + 57;
			}

			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

	}

	/**
	 * The heading is added as a non-bold line. Then each "#L030103" record adds one 124-character
	 * line.
	 */
	private void F030103() {
		String strRelato = "";

		linhas.add(new Linha(false, ""));
		strRelato = "FRASE DE ALERTA";
		linhas.add(new Linha(false, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L030103")) {
			this.posicao = this.posicao + 8;

			strRelato = UtilString.mid(strConteudo, this.posicao, 124);
			linhas.add(new Linha(false, strRelato));

			this.posicao = this.posicao + 124;
			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

	}

	/**
	 * Loops over "#L040101" records of 151 characters after the tag. Each record has two 9-digit
	 * counts, a date, a 12-character type, a 1-character flag, a 13-digit value, a 16-character
	 * contract and a 20-character origin, then 63 skipped characters. The contract is read before
	 * the origin but printed after it.
	 */
	private void F040101() {
		String strRelato = "";
		String strValor = "";
		String strContrato = "";

		linhas.add(new Linha(false, ""));
		linhas.add(new Linha(false, ""));
		strRelato = "PENDÊNCIAS FINANCEIRAS - PEFIN";
		linhas.add(new Linha(true, strRelato));

		strRelato = "       ULT.  DATA ULT. TIPO        AVAL.      VALOR  ORIGEM";
		linhas.add(new Linha(false, strRelato));

		strRelato = " QTDE  QTDE OCORRÊNCIA OCORRÊNCIA         PENDÊNCIA  PENDÊNCIA            CONTRATO";
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L040101")) {
			this.posicao = this.posicao + 8;

			if (UtilString.mid(strConteudo, this.posicao, 9).equals(null))
				strValor = "0";
			else
				strValor = UtilString.mid(strConteudo, this.posicao, 9);
			// Counts are padded and then cut to their rightmost 5 characters. A formatted count
			// longer than 5 loses its leading digits.
			strRelato = UtilString.right(UtilString.num2Space(5)
							+ UtilString.formatLiteral(strValor, "####0"), 5)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 9;

			if (UtilString.mid(strConteudo, this.posicao, 9).equals(null))
				strValor = "0";
			else
				strValor = UtilString.mid(strConteudo, this.posicao, 9);
			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(5)
							+ UtilString.formatLiteral(strValor, "####0"), 5)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 9;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao + 6, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 0, 4)
					+ UtilString.num2Space(1);

			this.posicao = this.posicao + 8;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 12)
					+ UtilString.num2Space(1);

			this.posicao = this.posicao + 12;

			strRelato = strRelato + UtilString.mid(strConteudo, this.posicao, 1)
					+ UtilString.num2Space(1);

			this.posicao = this.posicao + 1;

			if (UtilString.mid(strConteudo, this.posicao, 13).equals(null))
				strValor = "0";
			else
				strValor = UtilString.mid(strConteudo, this.posicao, 13);

			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(13)
							+ UtilString.formatLiteral(strValor, "###,###,##0"),
							13) + UtilString.num2Space(2);
			this.posicao = this.posicao + 13;

			strContrato = UtilString.mid(strConteudo, this.posicao, 16);

			this.posicao = this.posicao + 16;
			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 20)
					+ UtilString.num2Space(1) + strContrato;

			this.posicao = this.posicao + 20 + 39 + 24;

			linhas.add(new Linha(false, strRelato));
			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

	}

	/**
	 * Same record layout as F040101 but without the contract column: the 16 contract characters
	 * are skipped. Each record is 127 characters after the tag. The separators are wider here, so
	 * the columns sit under this section's own headings.
	 */
	private void F040102() {
		String strRelato = "";
		String strValor = "";

		linhas.add(new Linha(false, ""));
		strRelato = "PENDÊNCIAS FINANCEIRAS - REFIN";
		linhas.add(new Linha(true, strRelato));

		strRelato = "       ULT.  DATA ULT. TIPO         AVAL.       VALOR  ORIGEM  ";
		linhas.add(new Linha(true, strRelato));

		strRelato = " QTDE  QTDE OCORRÊNCIA OCORRÊNCIA           PENDÊNCIA  PENDÊNCIA";
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L040102")) {
			this.posicao = this.posicao + 8;

			if (UtilString.mid(strConteudo, this.posicao, 9).equals(null))
				strValor = "0";
			else
				strValor = UtilString.mid(strConteudo, this.posicao, 9);

			strRelato = UtilString.right(UtilString.num2Space(5)
							+ UtilString.formatLiteral(strValor, "####0"), 5)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 9;

			if (UtilString.mid(strConteudo, this.posicao, 9).equals(null))
				strValor = "0";
			else
				strValor = UtilString.mid(strConteudo, this.posicao, 9);

			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(5)
							+ UtilString.formatLiteral(strValor, "####0"), 5)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 9;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao + 6, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 0, 4)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 8;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 12)
					+ UtilString.num2Space(2);
			this.posicao = this.posicao + 12;

			strRelato = strRelato + UtilString.mid(strConteudo, this.posicao, 1)
					+ UtilString.num2Space(2);
			this.posicao = this.posicao + 1;

			if (UtilString.mid(strConteudo, this.posicao, 13) == null)
				strValor = "0";
			else
				strValor = UtilString.mid(strConteudo, this.posicao, 13);

			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(13)
							+ UtilString.formatLiteral(strValor, "###,###,##0"),
							13) + UtilString.num2Space(2);
			this.posicao = this.posicao + 13;

			this.posicao = this.posicao + 16;
			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 20);
			this.posicao = this.posicao + 20;

			this.posicao = this.posicao + 19 + 20;

			linhas.add(new Linha(false, strRelato));
			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

	}

	/**
	 * Each "#L040201" record adds one 70-character line.
	 */
	private void F040201() {
		String strRelato = "";

		linhas.add(new Linha(false, ""));
		linhas.add(new Linha(true, "INFORMAÇÕES DO CONCENTRE - GRAFIAS"));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L040201")) {
			this.posicao = this.posicao + 8;
			strRelato = UtilString.mid(strConteudo, this.posicao, 70);

			this.posicao = this.posicao + 70;
			linhas.add(new Linha(false, strRelato));
			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

	}

	/**
	 * Loops over "#L040202" records of 106 characters after the tag. Each record has a 9-digit
	 * count, a 24-character group, two 7-character dates and a 3-character currency, then a value,
	 * a total, an origin and 20 skipped characters. Each date prints characters 0–2, a slash and
	 * characters 5–6.
	 */
	private void F040202() {

		String strRelato = "";
		Integer intQtde = 0;
		Integer intValor = 0;

		linhas.add(new Linha(false, ""));
		strRelato = "INFORMAÇÕES DO CONCENTRE - RESUMO";
		linhas.add(new Linha(true, strRelato));

		strRelato = "GRUPO DE OCORRÊNCIA   DATA INI  DATA FIM MOEDA QTDE      VALOR      TOTAL ORIGEM";
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L040202")) {
			this.posicao = this.posicao + 8;
			if (UtilString.mid(strConteudo, this.posicao, 9).equals(null))
				intQtde = 0;
			else
				intQtde = Integer.valueOf(UtilString.mid(strConteudo,
						this.posicao, 9));
			this.posicao = this.posicao + 9;

			strRelato = UtilString.mid(strConteudo, this.posicao, 24);

			this.posicao = this.posicao + 24 + 3;
			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 3) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 5, 2)
					+ UtilString.num2Space(4);

			this.posicao = this.posicao + 7;
			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 3) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 5, 2)
					+ UtilString.num2Space(2);

			this.posicao = this.posicao + 7;
			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 3)
					+ UtilString.num2Space(1);

			this.posicao = this.posicao + 3;
			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(5)
							+ UtilString.formatLiteral(String.valueOf(intQtde),
									"####0"), 5) + UtilString.num2Space(1);

			if (UtilString.mid(strConteudo, this.posicao, 13) == null)
				intValor = 0;
			else
				intValor = Integer.valueOf(UtilString.mid(strConteudo,
						this.posicao, 13));

			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(10)
							+ UtilString.formatLiteral(String.valueOf(intValor),
									"###,###,##0"), 10)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 13;

			// The total is read 24 characters past the end of the value, inside the 40 characters
			// that cover the origin and the skipped tail. The cursor is not moved for this read.
			if (UtilString.mid(strConteudo, this.posicao + 24, 13).equals(null))
				intValor = 0;
			else
				intValor = Integer.valueOf(UtilString.mid(strConteudo,
						this.posicao + 24, 13));

			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(10)
							+ UtilString.formatLiteral(String.valueOf(intValor),
									"###,###,##0"), 10)
					+ UtilString.num2Space(1);

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 20);
			this.posicao = this.posicao + 20;

			this.posicao = this.posicao + 20;

			linhas.add(new Linha(false, strRelato));
			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

	}

	/**
	 * Loops over "#L040301" records of 126 characters after the tag. Each record has a count, a
	 * date printed day/month/year, a currency, a value, 2 skipped characters, a trimmed
	 * 30-character city with a 2-character state, then 59 skipped characters.
	 */
	private void F040301() {
		String strRelato = "";

		Integer intQtde = 0;
		Integer intValor = 0;

		linhas.add(new Linha(false, ""));
		strRelato = "INFORMAÇÕES DO CONCENTRE - PROTESTOS";
		linhas.add(new Linha(true, strRelato));

		strRelato = "DATA PROT. MOEDA  QTDE         VALOR CIDADE UF";
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L040301")) {
			this.posicao = this.posicao + 8;

			if (UtilString.mid(strConteudo, this.posicao, 9).equals(null))
				intQtde = 0;
			else
				intQtde = Integer.valueOf(UtilString.mid(strConteudo,
						this.posicao, 9));
			this.posicao = this.posicao + 9;

			strRelato = UtilString.mid(strConteudo, this.posicao + 6, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 0, 4)
					+ UtilString.num2Space(2);

			this.posicao = this.posicao + 8;
			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 3)
					+ UtilString.num2Space(2);
			this.posicao = this.posicao + 3;

			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(5)
							+ UtilString.formatLiteral(String.valueOf(intQtde),
									"####0"), 5) + UtilString.num2Space(1);

			if (UtilString.mid(strConteudo, this.posicao, 13) == null)
				intValor = 0;
			else
				intValor = Integer.valueOf(UtilString.mid(strConteudo,
						this.posicao, 13));

			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(13)
							+ UtilString.formatLiteral(String.valueOf(intValor),
									"###,###,##0"), 13)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 13;

			this.posicao = this.posicao + 2;
			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 30).trim()
					+ " " + UtilString.mid(strConteudo, this.posicao + 30, 2);

			this.posicao = this.posicao + 30 + 2;

			this.posicao = this.posicao + 9 + 26 + 1;

			this.posicao = this.posicao + 23;

			linhas.add(new Linha(false, strRelato));
			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

	}

	/**
	 * Loops over "#L040401" records of 127 characters after the tag. The date is read before the
	 * 20-character nature but printed after it. The count stays text and is formatted "###0" into
	 * 4 columns. The value uses "##,###,##0" in 15 columns, followed by city and state.
	 */
	private void F040401() {
		String strRelato = "";
		String strQtde = "";
		String strData = "";
		String strValor = "";

		linhas.add(new Linha(false, ""));
		strRelato = "INFORMAÇÕES DO CONCENTRE - AÇÃO JUDICIAL";
		linhas.add(new Linha(true, strRelato));

		strRelato = "NATUREZA DA AÇÃO      DATA AÇÃO QTDE MOEDA           VALOR  CIDADE";
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L040401")) {
			this.posicao = this.posicao + 8;

			if (UtilString.mid(strConteudo, this.posicao, 9).equals(null))
				strQtde = "0";
			else
				strQtde = UtilString.mid(strConteudo, this.posicao, 9);
			this.posicao = this.posicao + 9;

			strData = UtilString.mid(strConteudo, this.posicao + 6, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 0, 4);

			this.posicao = this.posicao + 8;
			strRelato = UtilString.mid(strConteudo, this.posicao, 20)
					+ UtilString.num2Space(1) + strData + UtilString.num2Space(1);

			this.posicao = this.posicao + 20 + 1;
			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(4)
							+ UtilString.formatLiteral(strQtde, "###0"), 4)
					+ UtilString.num2Space(3)
					+ UtilString.mid(strConteudo, this.posicao, 3)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 3;

			if (UtilString.mid(strConteudo, this.posicao, 13).equals(null))
				strValor = "0";
			else
				strValor = UtilString.mid(strConteudo, this.posicao, 13);

			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(15)
							+ UtilString.formatLiteral(strValor, "##,###,##0"),
							15) + UtilString.num2Space(2);
			this.posicao = this.posicao + 13;

			this.posicao = this.posicao + 1 + 5;
			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 30).trim()
					+ UtilString.num2Space(1)
					+ UtilString.mid(strConteudo, this.posicao + 30, 2);

			this.posicao = this.posicao + 30 + 2 + 35;

			linhas.add(new Linha(false, strRelato));
			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

	}

	/**
	 * Loops over "#L040801" records of 121 characters after the tag. Each record skips 5, then has
	 * a 4-character quantity, a date, a cheque number (6), a code (2), a bank count (5), a
	 * currency (3), a value (13), a bank name (12), a branch (4), a trimmed city and a state, then
	 * 27 skipped characters.
	 */
	private void F040801() {
		String strRelato = "";
		String strValor = "";

		linhas.add(new Linha(false, ""));
		strRelato = "INFORMAÇÕES DO CONCENTRE - CHEQUE SEM FUNDO ACHEI";
		linhas.add(new Linha(true, strRelato));

		strRelato = "QTDE   DATA   N. CH. AL. QT.BCO M        VALOR BANCO        AG   CIDADE ";
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L040801")) {
			this.posicao = this.posicao + 8;
			this.posicao = this.posicao + 5;
			strRelato = UtilString.mid(strConteudo, this.posicao, 4)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 4;

			// The date shows characters 6–7, 4–5 and 2–3 of its 8-character field, so the first
			// two characters are never printed.
			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao + 6, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 2, 2) + " ";
			this.posicao = this.posicao + 8;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 6)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 6;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 2)
					+ UtilString.num2Space(3);
			this.posicao = this.posicao + 2;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 5)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 5;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 3)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 3;

			strValor = UtilString.mid(strConteudo, this.posicao, 13);

			strRelato = strRelato
					+ UtilString.right(UtilString.num2Space(10)
							+ UtilString.formatLiteral(strValor, "##,###,##0"),
							10) + UtilString.num2Space(1);
			this.posicao = this.posicao + 13;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 12)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 12;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 4)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 4;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 30).trim()
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 30;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 2);
			this.posicao = this.posicao + 2;

			linhas.add(new Linha(false, strRelato));
			this.posicao = this.posicao + 3;
			this.posicao = this.posicao + 24;

			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

	}

	/**
	 * Same pattern as F040801 but without the code, currency and value columns, and with a
	 * 16-character bank name. Each record is 107 characters after the tag. The date uses the same
	 * 6–7/4–5/2–3 character order.
	 */
	private void F040901() {
		String strRelato = "";

		linhas.add(new Linha(false, ""));
		strRelato = "INFORMAÇÕES DO CONCENTRE - CHEQUE SEM FUNDO - CCF";
		linhas.add(new Linha(true, strRelato));

		strRelato = "QTDE   DATA   N. CH. QT.BCO BANCO            AG   CIDADE ";
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L040901")) {
			this.posicao = this.posicao + 8;

			this.posicao = this.posicao + 5;
			strRelato = UtilString.mid(strConteudo, this.posicao, 4)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 4;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao + 6, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"
					+ UtilString.mid(strConteudo, this.posicao + 2, 2)
					+ UtilString.num2Space(2);
			this.posicao = this.posicao + 8;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 6)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 6;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 5)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 5;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 16)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 16;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 4)
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 4;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 30).trim()
					+ UtilString.num2Space(1);
			this.posicao = this.posicao + 30;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 2);
			this.posicao = this.posicao + 2;

			linhas.add(new Linha(false, strRelato));
			this.posicao = this.posicao + 3;
			this.posicao = this.posicao + 24;

			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

	}

	/**
	 * Single block with two 9-character counts, each shown as its last 4 characters after "0000"
	 * is prefixed. For example, "000000012" prints "0012". The cursor moves 8 + 18 = 26
	 * characters.
	 */
	private void F041000() {
		String strRelato = "";
		String strQtde = "";

		linhas.add(new Linha(false, ""));
		strRelato = "INFORMAÇÕES DO RECHEQUE";
		linhas.add(new Linha(true, strRelato));

		strRelato = "QTDE OCORRÊNCIA: ";

		this.posicao = this.posicao + 8;
		if (UtilString.mid(strConteudo, this.posicao, 9).equals(null))
			strQtde = "0";
		else
			strQtde = UtilString.mid(strConteudo, this.posicao, 9);
		strRelato = strRelato + UtilString.right("0000" + strQtde, 4)
				+ "   QTDE ULTIMA OCORR.: ";
		this.posicao = this.posicao + 9;

		if (UtilString.mid(strConteudo, this.posicao, 9).equals(null))
			strQtde = "0";
		else
			strQtde = UtilString.mid(strConteudo, this.posicao, 9);
		strRelato = strRelato + UtilString.right("0000" + strQtde, 4);
		this.posicao = this.posicao + 9;

		linhas.add(new Linha(false, strRelato));

	}

	/**
	 * Loops over "#L041001" records of 57 characters after the tag. Each record has a date printed
	 * day/month/year, a 16-character bank, a 4-character branch, a 6+1 account printed as
	 * "nnnnnn-n", first and last cheque numbers (6 each) and a 10-character reason.
	 */
	private void F041001() {
		String strRelato = "";

		linhas.add(new Linha(false, ""));
		strRelato = "INFORMAÇÕES DO RECHEQUE - DETALHE";
		linhas.add(new Linha(true, strRelato));

		strRelato = "   DATA     BANCO               AG  CONTA     CH INI  CH FIM  MOTIVO";
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L041001")) {
			this.posicao = this.posicao + 8;
			strRelato = UtilString.mid(strConteudo, this.posicao + 6, 2) + "/"

					+ UtilString.mid(strConteudo, this.posicao + 4, 2) + "/"

					+ UtilString.mid(strConteudo, this.posicao, 4)
					+ UtilString.num2Space(2);
			this.posicao = this.posicao + 8;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 16)
					+ UtilString.num2Space(2);
			this.posicao = this.posicao + 16;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 4)
					+ UtilString.num2Space(2);
			this.posicao = this.posicao + 4;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 6) + "-" +

					UtilString.mid(strConteudo, this.posicao + 6, 1)
					+ UtilString.num2Space(2);
			this.posicao = this.posicao + 6 + 1;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 6)
					+ UtilString.num2Space(2);
			this.posicao = this.posicao + 6;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 6)
					+ UtilString.num2Space(2);
			this.posicao = this.posicao + 6;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 10);
			this.posicao = this.posicao + 10;

			linhas.add(new Linha(false, strRelato));
			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

	}

	/**
	 * Loops over "#L041101" records of 77 characters after the tag: a 65-character name, an
	 * 11-character document and a 1-character type.
	 */
	private void F041101() {
		String strRelato = "";

		linhas.add(new Linha(false, ""));
		strRelato = "INFORMAÇÕES DE PARTICIPANTE COM ANOTAÇÕES";
		linhas.add(new Linha(true, strRelato));

		strRelato = "NOME                                                               DOCUMENTO  TIPO";
		linhas.add(new Linha(true, strRelato));

		while (UtilString.mid(strConteudo, this.posicao, 8).equals("#L041101")) {
			this.posicao = this.posicao + 8;

			strRelato = UtilString.mid(strConteudo, this.posicao, 65)
					+ UtilString.num2Space(2);
			this.posicao = this.posicao + 65;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 11)
					+ UtilString.num2Space(3);
			this.posicao = this.posicao + 11;

			strRelato = strRelato
					+ UtilString.mid(strConteudo, this.posicao, 1)
					+ UtilString.num2Space(2);
			this.posicao = this.posicao + 1;

			linhas.add(new Linha(false, strRelato));
			if (UtilString.mid(strConteudo, this.posicao, 4).equals("#BLC")) {
				this.posicao = this.posicao + 8;
			}

		}

	}

	/**
	 * Heading "PENDÊNCIAS FINANCEIRAS" with one non-bold 79-character message. The block covers 87
	 * characters.
	 */
	private void F040199() {
		String strRelato = "";

		this.posicao = this.posicao + 8;
		strRelato = UtilString.mid(strConteudo, this.posicao, 79);

		linhas.add(new Linha(false, ""));
		linhas.add(new Linha(true, "PENDÊNCIAS FINANCEIRAS"));
		linhas.add(new Linha(false, strRelato));
		this.posicao += 79;

	}

	/**
	 * Heading with one bold 79-character message. The block covers 87 characters.
	 */
	private void F040299() {
		String strRelato = "";

		this.posicao = this.posicao + 8;
		strRelato = UtilString.mid(strConteudo, this.posicao, 79);

		linhas.add(new Linha(false, ""));
		linhas.add(new Linha(true, "INFORMAÇÕES DO CONCENTRE"));
		linhas.add(new Linha(true, strRelato));
		this.posicao = this.posicao + 79;
	}

	/**
	 * Heading with one bold 79-character message. The block covers 87 characters.
	 */
	private void F041099() {
		String strRelato = "";

		this.posicao = this.posicao + 8;
		strRelato = UtilString.mid(strConteudo, this.posicao, 79);

		linhas.add(new Linha(false, ""));
		linhas.add(new Linha(true,
				"INFORMAÇÕES DO RECHEQUE (CHEQUES EXTRAVIADOS/SUSTADOS"));
		linhas.add(new Linha(true, strRelato));
		this.posicao += 79;
	}

	/**
	 * The date here is printed in its stored order: the first 2 characters, the next 2, then 4,
	 * each joined by a slash. The other handlers reorder a year-first field instead. After the
	 * time come two 4-character factors, and the final step of 10 passes both plus 2 characters,
	 * for 8 + 8 + 8 + 10 = 34 in all.
	 */
	private void F070101() {

		String strRelato = "";

		this.posicao = this.posicao + 8;

		linhas.add(new Linha(false, ""));
		strRelato = "CREDIT RISKSCORING 12 MESES";

		strRelato = strRelato
				+ " DATA "
				+ UtilString.mid(strConteudo, this.posicao, 2)
				+ "/"
				+ UtilString.mid(strConteudo, this.posicao + 2, 2)
				+ "/"
				+ UtilString.mid(strConteudo, this.posicao + 4, 4);

		this.posicao = this.posicao + 8;
		strRelato = strRelato + " HORA "
				+ UtilString.mid(strConteudo, this.posicao, 8);

		linhas.add(new Linha(true, strRelato));

		this.posicao = this.posicao + 8;
		strRelato = "Fator Riskscoring: "
				+ UtilString.mid(strConteudo, this.posicao, 4)
				+ "  -  Fator Prinad: "
				+ UtilString.mid(strConteudo, this.posicao + 4, 4);

		linhas.add(new Linha(false, strRelato));
		this.posicao = this.posicao + 10;

	}

	/**
	 * Bold date-and-time line, with the date in stored order as in F070101, followed by one
	 * 80-character text line. The block covers 8 + 8 + 8 + 80 = 104 characters.
	 */
	private void F070106() {

		String strRelato = "";

		this.posicao = this.posicao + 8;

		linhas.add(new Linha(false, ""));
		strRelato = "CREDIT RISKSCORING";

		strRelato = strRelato
				+ " DATA "
				+ UtilString.mid(strConteudo, this.posicao, 2)
				+ "/"
				+ UtilString.mid(strConteudo, this.posicao + 2, 2)
				+ "/"
				+ UtilString.mid(strConteudo, this.posicao + 4, 4);

		this.posicao = this.posicao + 8;
		strRelato = strRelato + " HORA "
				+ UtilString.mid(strConteudo, this.posicao, 8);

		linhas.add(new Linha(true, strRelato));

		this.posicao = this.posicao + 8;
		strRelato = UtilString.mid(strConteudo, this.posicao, 80);
		linhas.add(new Linha(false, strRelato));

		this.posicao = this.posicao + 80;
	}

	/**
	 * Same as F070106, except it shows 78 characters of text while moving the cursor 80, so two
	 * characters at the end of the block are not printed.
	 */
	private void F070199() {

		String strRelato = "";

		this.posicao = this.posicao + 8;

		linhas.add(new Linha(false, ""));
		strRelato = "CREDIT RISKSCORING";

		strRelato = strRelato
				+ " DATA "
				+ UtilString.mid(strConteudo, this.posicao, 2)
				+ "/"
				+ UtilString.mid(strConteudo, this.posicao + 2, 2)
				+ "/"
				+ UtilString.mid(strConteudo, this.posicao + 4, 4);

		this.posicao = this.posicao + 8;

		strRelato = strRelato + " HORA "
				+ UtilString.mid(strConteudo, this.posicao, 8);

		linhas.add(new Linha(true, strRelato));

		this.posicao = this.posicao + 8;
		strRelato = UtilString.mid(strConteudo, this.posicao, 78);
		linhas.add(new Linha(false, strRelato));

		this.posicao = this.posicao + 80;
	}

	/**
	 * Skips the tag and 2 more characters, then adds a 78-character text line under a bold
	 * heading. The block covers 88 characters.
	 */
	private void F080102() {

		String strRelato = "";

		this.posicao = this.posicao + 8;

		linhas.add(new Linha(false, ""));
		strRelato = "MONITORE GERENCIE";
		linhas.add(new Linha(true, strRelato));

		this.posicao = this.posicao + 2;
		strRelato = UtilString.mid(strConteudo, this.posicao, 78);
		linhas.add(new Linha(false, strRelato));
		this.posicao = this.posicao + 78;
	}

	/**
	 * One output line. negrito decides whether the row is stored with Negrito = 1 and wrapped in
	 * <b>…</b>, and whether it is echoed to the console. texto is the already formatted line text.
	 */
	class Linha {
		boolean negrito;
		String texto;

		public Linha(boolean negrito, String texto) {
			this.negrito = negrito;
			this.texto = texto;
		}
	}

}
