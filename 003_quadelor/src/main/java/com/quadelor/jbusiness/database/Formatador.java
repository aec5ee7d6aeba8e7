/*
 * Parses exported XML text back into a DOM and walks its Tabela, Registro and Campo nesting,
 * printing each record id and each field value to standard output. Callers set codigoFormatador
 * and then call aplicaCodigo, which parses the text into document and hands it to setDomValues.
 * From there the formata methods descend one nesting level each. At each level they act only on
 * Registro elements, Campo elements, or Tabela elements named CFOPs, CFOPsTabelas or CFOPsCampos
 * where that name is expected.
 */
package com.quadelor.jbusiness.database;

import com.quadelor.jbusiness.sys.SysConexao;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Formatador {

	final SysConexao sysConexao;
	StringBuffer codigoFormatador;
	Document document;
	private static String title = "Formatador";

	public Formatador(SysConexao sysConexao) {
		this.sysConexao = sysConexao;
	}

	public void setCodigoFormatador(StringBuffer codigoFormatador) {
		this.codigoFormatador = codigoFormatador;
	}

	/**
	 * codigoFormatador must be set first; a parse failure surfaces as IllegalStateException before
	 * anything is printed.
	 */
	public void aplicaCodigo() {
		readDocumentFromCodigo();
		setDomValues(this.document);
	}

	/**
	 * Takes the document's first child as the root element. Only top-level Tabela elements named
	 * CFOPs or CFOPsTabelas are handled, and a top-level CFOPsTabelas receives 0 as its process
	 * id.
	 */
	public void setDomValues(Document document) {
		NodeList nodeListDocument = document.getChildNodes();
		Element topElement = (Element) nodeListDocument.item(0);
		NodeList nodeList = topElement.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element elementoH1 = (Element) node;
				if (elementoH1.getNodeName().equals("Tabela")) {
					String nomeTabela = elementoH1.getAttribute("nome");
					if (nomeTabela.equals("CFOPs")) {
						formataTipoProcessos(elementoH1);
					} else if (nomeTabela.equals("CFOPsTabelas")) {
						formataTabelas(elementoH1, 0);
					}
				}
			}
		}
	}

	public void formataTipoProcessos(Element elementoTipoProcessos) {
		NodeList nodeList = elementoTipoProcessos.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element elementoTipoProcesso = (Element) node;
				if (elementoTipoProcesso.getNodeName().equals("Registro"))
					formataTipoProcesso(elementoTipoProcesso);
			}
		}
	}

	/**
	 * Prints the process id, then handles Campo and nested CFOPsTabelas children in document
	 * order, so the output follows the XML layout.
	 */
	public void formataTipoProcesso(Element elementoTipoProcesso) {
		String nomeTipoProcesso = elementoTipoProcesso.getAttribute("id");
		System.out.println("Tipo de Processo: " + nomeTipoProcesso);
		int tipoProcessoId = 0;
		NodeList nodeList = elementoTipoProcesso.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element elementoH2 = (Element) node;
				if (elementoH2.getNodeName().equals("Campo")) {
					String nomeCampo = elementoH2.getAttribute("nome");
					// An empty Campo, written for a null exported value, prints as an empty
					// string.
					String valorCampo = elementoH2.getTextContent();
					System.out.println(nomeCampo + ": " + valorCampo);
				} else if (elementoH2.getNodeName().equals("Tabela") && elementoH2.getAttribute("nome").equals("CFOPsTabelas")) {
					formataTabelas(elementoH2, tipoProcessoId);
				}
			}
		}
	}

	public void formataTabelas(Element elementoTabelas, int tipoProcessoId) {
		NodeList nodeList = elementoTabelas.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element elementoTabela = (Element) node;
				if (elementoTabela.getNodeName().equals("Registro"))
					formataTabela(elementoTabela, tipoProcessoId);
			}
		}
	}

	public void formataTabela(Element elementoTabela, int tipoProcessoId) {
		String nomeTabela = elementoTabela.getAttribute("id");
		System.out.println("Tabela: " + nomeTabela);
		int tabelaId = 0;
		NodeList nodeList = elementoTabela.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element elementoH2 = (Element) node;
				if (elementoH2.getNodeName().equals("Campo")) {
					String nomeCampo = elementoH2.getAttribute("nome");
					String valorCampo = elementoH2.getTextContent();
					System.out.println(nomeCampo + ": " + valorCampo);
				} else if (elementoH2.getNodeName().equals("Tabela") && elementoH2.getAttribute("nome").equals("CFOPsCampos")) {
					formataCampos(elementoH2, tabelaId);
				}
			}
		}
	}

	public void formataCampos(Element elementoCampos, int tabelaId) {
		NodeList nodeList = elementoCampos.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element elementoCampo = (Element) node;
				if (elementoCampo.getNodeName().equals("Registro"))
					formataCampo(elementoCampo, tabelaId);
			}
		}
	}

	/**
	 * Leaf level: prints the record id and its Campo values, and ignores any other nested
	 * elements.
	 */
	public void formataCampo(Element elementoCampo, int tabelaId) {
		String nomeTabela = elementoCampo.getAttribute("id");
		System.out.println("Tabela: " + nomeTabela);
		NodeList nodeList = elementoCampo.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element elementoH2 = (Element) node;
				if (elementoH2.getNodeName().equals("Campo")) {
					String nomeCampo = elementoH2.getAttribute("nome");
					String valorCampo = elementoH2.getTextContent();
					System.out.println(nomeCampo + ": " + valorCampo);
				}
			}
		}
	}

	private void readDocumentFromCodigo() {
		ByteArrayInputStream bais;
		try {
			// The exported text has no XML declaration, so encoding it as UTF-8 matches the
			// encoding the parser assumes by default. If encoding fails, document keeps its
			// previous value.
			bais = new ByteArrayInputStream(this.codigoFormatador.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// TODO: mensagem de erro...
			return;
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		try {
			// bloqueia DOCTYPE para evitar entidades externas
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();
			// Every configuration, I/O or parse failure is rethrown unchecked as
			// IllegalStateException.
			this.document = db.parse(bais);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (SAXException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads a file into a buffer and applies it. If reading fails, the error is printed,
	 * codigoFormatador stays unset, and aplicaCodigo is still called.
	 */
	public static void testaFormatacao1() {
		String fullNameFileName = "C:\\Users\\Usuario Exemplo\\Desktop\\Venda.cnf.xml";
		Formatador formatador = new Formatador(SysConexao.getSysConexao());
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fullNameFileName);

			InputStreamReader in = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(in);
			StringBuffer codigoFormatador = new StringBuffer();
			String sb = null;
			// readLine strips line terminators, so each line is followed by a single \n and any
			// original CRLF endings come out as \n.
			while ((sb = br.readLine()) != null) {
				codigoFormatador.append(sb + "\n");
			}
			formatador.setCodigoFormatador(codigoFormatador);
		} catch (FileNotFoundException fileNotFoundException) {
			fileNotFoundException.printStackTrace();
		} catch (UnsupportedEncodingException unsupportedEncodingException) {
			unsupportedEncodingException.printStackTrace();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		formatador.aplicaCodigo();
	}
}
