/*
 * Builds an XML snapshot of rows from a family of related tables and copies it to the system
 * clipboard. Each public entry point creates an Exportador and calls a builder (exportaProcessos,
 * exportaTabelas or exportaTarefas). The builder queries one table and may chain into child
 * builders, which link their SysTabela nodes under it. The entry point then stores the returned
 * node in sysTabelaRaiz and calls geraCodigo. geraCodigo walks that tree depth-first, nesting
 * Tabela, Registro and Campo elements under an Exportacao root, and serializes the DOM into
 * codigoExportado. sysTabelaRaiz must be set before geraCodigo, and getCodigoExportado returns
 * null until geraCodigo has run.
 */
package com.quadelor.jbusiness.database;

import com.quadelor.Conexao;
import com.quadelor.Conversion;
import com.quadelor.Execucao;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class Exportador {

	/**
	 * Read by each SysTabela's carregaRegistros through the enclosing instance to run its query.
	 */
	final Conexao conexao;
	/**
	 * Top of the node tree that geraCodigo walks; it must be assigned before geraCodigo is called.
	 */
	SysTabela sysTabelaRaiz;
	/**
	 * Indented XML text without an XML declaration, replaced on each geraCodigo call.
	 */
	StringBuffer codigoExportado;
	/**
	 * Created once in the constructor with an Exportacao root; each geraCodigo call appends
	 * another Tabela under that same root, so the document grows across calls.
	 */
	Document document;
	DocumentBuilder documentBuilder;
	private static String title = "Exportação";

	@Deprecated
	public static void exportaProcesso(Component parentComponent, int id) {
		exportaProcesso(Conexao.getConexao(), parentComponent, id);
	}

	/**
	 * Exports the process whose CFOP_ID equals id, with its phases, its tables and their fields,
	 * then puts the text on the clipboard and shows a confirmation.
	 */
	public static void exportaProcesso(Conexao conexao, Component parentComponent, int id) {
		Exportador exportador = new Exportador(conexao);
		// The root has no parent, so the CFOPs rows are not filtered by a foreign key.
		SysTabela sysTabelaRaiz = exportaProcessos(exportador, null, "CFOP_ID=" + id);
		exportador.sysTabelaRaiz = sysTabelaRaiz; // aplica a raiz no exportador
		exportador.geraCodigo(); // gera a sequência e armazena-o na StringBuffer

		StringBuffer sb = exportador.getCodigoExportado();
		Transferable transferable = new StringSelection(sb.toString());
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// A null owner means no callback is registered for when another application replaces the
		// clipboard contents.
		clipboard.setContents(transferable, null);
		String msg = "A imagem do tipo de processo " + id + " foi armazenada em seu clipboard!";
		Execucao.getExecucao().sendMensagem(parentComponent, 1, title, msg);
	}

	public static void exportaTabela(Component parentComponent, int id) {
		exportaTabelas(parentComponent, new Integer[] { id });
	}

	@Deprecated
	public static void exportaTabelas(Component parentComponent, Integer[] ids) {
		exportaTabelas(Conexao.getConexao(), parentComponent, ids);
	}

	public static void exportaTabelas(Conexao conexao, Component parentComponent, Integer[] ids) {
		Exportador exportador = new Exportador(conexao);
		// The id list rendered by Conversion.toLista goes inside IN(...); with a null parent every
		// matching row becomes a top-level Registro.
		SysTabela sysTabelaRaiz = exportaTabelas(exportador, null, "CFOPsTabela_ID IN(" + Conversion.toLista(ids) + ")");
		exportador.sysTabelaRaiz = sysTabelaRaiz; // aplica a raiz no exportador
		exportador.geraCodigo(); // gera a sequência e armazena-o na StringBuffer

		StringBuffer sb = exportador.getCodigoExportado();
		Transferable transferable = new StringSelection(sb.toString());
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(transferable, null);
		String msg = "A imagem das tabelas " + Conversion.toLista(ids) + " foi armazenada em seu clipboard!";
		Execucao.getExecucao().sendMensagem(parentComponent, 1, title, msg);
	}

	public static void exportaTarefas(Component parentComponent, Integer[] ids) {
		// Uses the no-argument constructor, so the connection comes from Conexao.getConexao().
		Exportador exportador = new Exportador();
		SysTabela sysTabelaRaiz = exportaTarefas(exportador, null, "CFOPsTarefa_ID IN(" + Conversion.toLista(ids) + ")");
		exportador.sysTabelaRaiz = sysTabelaRaiz; // aplica a raiz no exportador
		exportador.geraCodigo(); // gera a sequência e armazena-o na StringBuffer

		StringBuffer sb = exportador.getCodigoExportado();
		Transferable transferable = new StringSelection(sb.toString());
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(transferable, null);
		String msg = "A imagem das tarefas " + Conversion.toLista(ids) + " foi armazenada em seu clipboard!";
		Execucao.getExecucao().sendMensagem(parentComponent, 1, title, msg);
	}

	// ----------------------------------------------------------------------------------------------

	public static SysTabela exportaProcessos(Exportador exportador, SysTabela sysTabelaPai, String where) {
		// The two user-id columns are replaced by the matching Usuario names through subqueries.
		// The child builders receive the same where clause wrapped in a subquery, so they load
		// only rows that belong to the selected processes.
		SysTabela sysTabela = exportador.new SysTabela();
		sysTabela.nomeTabela = "CFOPs";
		sysTabela.query = "SELECT CFOP_ID, CFOP, " + "       Ajuda, " + "       (SELECT Usuario FROM Usuarios WHERE Usuario_ID=CFPLeitoresID) CFPLeitoresID, " + "       (SELECT Usuario FROM Usuarios WHERE Usuario_ID=CFPEditoresID) CFPEditoresID "
				+ "  FROM CFOPs WHERE " + where;
		sysTabela.carregaRegistros();
		// Registro ids come from the CFOP column, while CFOP_ID is the value that child rows are
		// matched against.
		sysTabela.nomeCampoId = "CFOP";
		sysTabela.nomeCampoPk = "CFOP_ID";
		sysTabela.nomeCampoFg = null;
		sysTabela.setCamposIgnorados(new String[] { "Ordem", "UltUsuID", "UltAtual", "CriadorID" });
		sysTabela.setSysTabelaPai(sysTabelaPai);

		// Children are visited in insertion order, so inside each process Registro the phases
		// Tabela comes before the tables Tabela.
		exportaFases(exportador, sysTabela, "CFACFOPID IN(SELECT CFOP_ID FROM CFOPs WHERE " + where + ")");
		exportaTabelas(exportador, sysTabela, "CTCFOPID IN(SELECT CFOP_ID FROM CFOPs WHERE " + where + ")");

		return sysTabela;
	}

	public static SysTabela exportaTabelas(Exportador exportador, SysTabela sysTabelaPai, String where) {
		SysTabela sysTabela = exportador.new SysTabela();
		sysTabela.nomeTabela = "CFOPsTabelas";
		// Adds the owning process name as column CFOP. CTCFOPID is written out only when there is
		// no parent, because the foreign-key column is skipped otherwise.
		sysTabela.query = "SELECT CFOPsTabela_ID, " + "       CFOPsTabela, " + "       (SELECT CFOP FROM CFOPs WHERE CFOP_ID=CTCFOPID) CFOP, " + "       CTCFOPID " + "  FROM CFOPsTabelas WHERE " + where;
		sysTabela.carregaRegistros();
		sysTabela.nomeCampoId = "CFOPsTabela";
		sysTabela.nomeCampoPk = "CFOPsTabela_ID";
		// With no parent, every loaded row is emitted. Under a CFOPs parent, a row is emitted only
		// where CTCFOPID equals the parent's CFOP_ID. Any other parent only logs a message and
		// leaves nomeCampoFg null, which turns the filter off.
		if (sysTabelaPai == null) {
			sysTabela.nomeCampoFg = null;
		} else if (sysTabelaPai.nomeTabela.equalsIgnoreCase("CFOPs")) {
			sysTabela.nomeCampoFg = "CTCFOPID";
		} else {
			System.err.println("Sem previsão de campo de chave extrangeira para tabela pai=\"" + sysTabelaPai.nomeTabela + "\"");
		}
		sysTabela.setCamposIgnorados(new String[] { "Ordem", "UltUsuID", "UltAtual", "CriadorID" });
		sysTabela.setSysTabelaPai(sysTabelaPai);

		exportaCampos(exportador, sysTabela, "CCPCFOPsTabelaID IN(SELECT CFOPsTabela_ID FROM CFOPsTabelas WHERE " + where + ")");

		return sysTabela;
	}

	public static SysTabela exportaCampos(Exportador exportador, SysTabela sysTabelaPai, String where) {
		SysTabela sysTabela = exportador.new SysTabela();
		sysTabela.nomeTabela = "CFOPsCampos";
		// A row with a null CFOPsCampo gets an ID made from EXECUÇÃO and its CFOPsCampo_ID in
		// parentheses, so CFOPsCampo_ID 42 gives EXECUÇÃO(42). Every Registro therefore has a
		// non-null id. ISNULL and CONVERT tie this query to SQL Server syntax.
		sysTabela.query = "SELECT ISNULL(CFOPsCampo, 'EXECUÇÃO' + '(' + CONVERT(VARCHAR,CFOPsCampo_ID) + ')') ID, " + "       * " + "  FROM CFOPsCampos WHERE " + where + " ORDER BY ID";
		sysTabela.carregaRegistros();
		sysTabela.nomeCampoId = "ID";
		sysTabela.nomeCampoPk = "CFOPsCampo_ID";
		sysTabela.nomeCampoFg = "CCPCFOPsTabelaID";
		sysTabela.setCamposIgnorados(new String[] { "CCPSysObjectID", "CCPSysColID", "CCPSysName", "Ordem", "UltUsuID", "UltAtual", "CriadorID", "CCPGrupo", "CCPQuest", "CCPFGColor", "CCPBGColor", "CCPNoNull",
				"CCPRegraUltUsuID", "CCPRegraUltAtual" });
		sysTabela.setSysTabelaPai(sysTabelaPai);
		return sysTabela;
	}

	public static SysTabela exportaFases(Exportador exportador, SysTabela sysTabelaPai, String where) {
		SysTabela sysTabela = exportador.new SysTabela();
		sysTabela.nomeTabela = "CFOPsFases";
		sysTabela.query = "SELECT CFOPsFase_ID, CFOPsFase, CFACFOPID FROM CFOPsFases WHERE " + where;
		sysTabela.carregaRegistros();
		sysTabela.nomeCampoId = "CFOPsFase";
		sysTabela.nomeCampoPk = "CFOPsFase_ID";
		sysTabela.nomeCampoFg = "CFACFOPID";
		sysTabela.setCamposIgnorados(new String[] { "Ordem", "UltUsuID", "UltAtual", "CriadorID" });
		sysTabela.setSysTabelaPai(sysTabelaPai);
		return sysTabela;
	}

	public static SysTabela exportaTarefas(Exportador exportador, SysTabela sysTabelaPai, String where) {
		SysTabela sysTabela = exportador.new SysTabela();
		sysTabela.nomeTabela = "CFOPsTarefas";
		// A root-only table: nomeCampoFg is null and no child builders are called, so every
		// matching row is emitted.
		sysTabela.query = "SELECT * FROM CFOPsTarefas WHERE " + where;
		sysTabela.carregaRegistros();
		sysTabela.nomeCampoId = "CFOPsTarefa";
		sysTabela.nomeCampoPk = "CFOPsTarefa_ID";
		sysTabela.nomeCampoFg = null;
		sysTabela.setCamposIgnorados(new String[] { "Ordem", "UltUsuID", "UltAtual", "CriadorID", "CTFSysFiltro", "CTFClasseExecutavel" });
		sysTabela.setSysTabelaPai(sysTabelaPai);
		return sysTabela;
	}

	// ----------------------------------------------------------------------------------------------

	public Exportador() {
		this(Conexao.getConexao());
	}

	/**
	 * If the parser cannot be configured, the error is only printed and document stays null.
	 */
	public Exportador(Conexao conexao) {
		this.conexao = conexao;
		try {
			this.documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			this.document = this.documentBuilder.newDocument();
			this.document.appendChild(this.document.createElement("Exportacao"));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	public StringBuffer getCodigoExportado() {
		return codigoExportado;
	}

	/**
	 * Appends the tree rooted at sysTabelaRaiz under the Exportacao element, then serializes the
	 * whole document.
	 */
	public void geraCodigo() {
		geraCodigoAux(this.document.getDocumentElement(), sysTabelaRaiz, null);
		writeDocumentToCodigo();
	}

	/**
	 * Appends a Tabela for sysTabela under elementoPai. It then adds a Registro for each row whose
	 * foreign key equals valorFg and recurses into every child table with that row's primary key.
	 * Example: a CFOPs row with CFOP_ID 7 makes the CFOPsFases child keep only rows whose
	 * CFACFOPID is Integer 7. When registros is null, the Tabela is still appended and left empty.
	 */
	private Element geraCodigoAux(Element elementoPai, SysTabela sysTabela, Object valorFg) {
		Element elementoTabela = this.document.createElement("Tabela");
		elementoTabela.setAttribute("nome", sysTabela.nomeTabela);
		elementoPai.appendChild(elementoTabela);

		if (sysTabela.registros == null)
			return null;
		String nomeCampoFg = sysTabela.nomeCampoFg;
		HashSet<String> camposIgnorados = sysTabela.camposIgnorados;
		for (Map<String, Object> registro : sysTabela.registros) {
			if (!(nomeCampoFg == null || nomeCampoFg.isEmpty())) {
				Object tmpFg = registro.get(nomeCampoFg);
				// Only an Integer foreign key can match: a null or Long key skips the row, and so
				// does a parent key that is not an Integer.
				if (!(tmpFg instanceof Integer && ((Integer) tmpFg).equals(valorFg)))
					continue;
			}

			String nomeCampoId = sysTabela.nomeCampoId;
			Object valorCampoId = registro.get(nomeCampoId);

			Element elementoRegistro = this.document.createElement("Registro");
			// toString requires a non-null id value. setIdAttribute marks id as a DOM ID
			// attribute, so getElementById can locate the record.
			elementoRegistro.setAttribute("id", valorCampoId.toString());
			elementoRegistro.setIdAttribute("id", true);
			elementoTabela.appendChild(elementoRegistro);

			// Each remaining column becomes a Campo in the map's iteration order, and a null value
			// still produces an empty Campo that records the column name.
			for (String key : registro.keySet()) {
				if (key.equals(nomeCampoId))
					continue; // ignora o campo de título
				if (key.equals(nomeCampoFg))
					continue; // ignora o campo de chave estrangeira da tabela pai
				if (camposIgnorados != null && camposIgnorados.contains(key))
					continue; // ignora o campo que não deve ser exportado

				Object value = registro.get(key);

				Element elementoCampo = this.document.createElement("Campo");
				elementoCampo.setAttribute("nome", key);
				elementoRegistro.appendChild(elementoCampo);

				if (value == null)
					continue; // pula a inclusão do valor

				String textoValue = value.toString();
				Text textoCampo = this.document.createTextNode(textoValue);
				elementoCampo.appendChild(textoCampo);
			}
			String nomeCampoPk = sysTabela.nomeCampoPk;
			// Child tables are generated once per emitted row, so each child Tabela sits inside
			// its parent Registro, filtered to that row's key.
			Object valorCampoPk = registro.get(nomeCampoPk);
			for (SysTabela st2 : sysTabela.getSysTabelasFilhas())
				geraCodigoAux(elementoRegistro, st2, valorCampoPk);
		}

		return elementoTabela;
	}

	private void writeDocumentToCodigo() {
		// Reset first, so a failed transform leaves an empty buffer instead of earlier output.
		this.codigoExportado = new StringBuffer();
		try {
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			// Sets two-space indentation through the Apache indent-amount output key, used
			// together with INDENT.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter sw = new StringWriter();
			StreamResult streamResult = new StreamResult(sw);
			DOMSource source = new DOMSource(this.document);

			transformer.transform(source, streamResult);

			this.codigoExportado = new StringBuffer(sw.toString());
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One node of the export tree. It holds a table's query, its loaded rows and the column roles
	 * used by geraCodigoAux, plus links to its parent and children. As an inner class it reads
	 * conexao from the Exportador that created it, which is why the builders call exportador.new
	 * SysTabela().
	 */
	class SysTabela {
		String nomeTabela;
		ArrayList<Map<String, Object>> registros;
		String query;
		String nomeCampoId; // campo a ser exportado
		String nomeCampoPk; // filtra a tabela filha pelo valor deste campo
		String nomeCampoFg; // filtra o conteúdo pela igualdade entre valor do campo fg e pk da tabela pai
		private SysTabela sysTabelaPai;
		private ArrayList<SysTabela> sysTabelasFilhas = new ArrayList<Exportador.SysTabela>();
		private HashSet<String> camposIgnorados; // ignora campo que não deve ser exportado

		public boolean carregaRegistros() {
			// If the read returns null, registros stays null and geraCodigoAux emits an empty
			// Tabela; the builders ignore the boolean result.
			registros = conexao.readRegistrosToArrayListOfMap(query, null);
			if (registros == null)
				return false;
			return true;
		}

		/**
		 * Detaches this node from any previous parent's child list before joining the new one, so
		 * setting the same parent twice does not duplicate it.
		 */
		public void setSysTabelaPai(SysTabela sysTabelaPai) {
			if (this.sysTabelaPai != null) {
				this.sysTabelaPai.sysTabelasFilhas.remove(this);
			}
			this.sysTabelaPai = sysTabelaPai;
			if (sysTabelaPai != null) {
				sysTabelaPai.sysTabelasFilhas.add(this);
			}
		}

		public ArrayList<SysTabela> getSysTabelasFilhas() {
			return sysTabelasFilhas;
		}

		public void setCamposIgnorados(String[] camposIgnorados) {
			// Replaces any earlier set; matching against the row's map keys is exact and
			// case-sensitive.
			this.camposIgnorados = new HashSet<String>(Arrays.asList(camposIgnorados));
		}
	}
}
