package com.quadelor.nfe2;

import com.quadelor.jbusiness.gui.JOptionPane;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;

public class Uteis {

	/**
	 * Chooses which end of an over-long text is kept when it is cut.
	 */
	public enum TipoTruncaFrase {
		DIREITA, ESQUERDA
	}

	
	/**
	 * These are shared by every call of decimalFormate(Double, int). Their separator comes from
	 * the default locale when the class loads.
	 */
	private static final DecimalFormat 	decimalFormat2 		= new DecimalFormat("0.00");
	private static final DecimalFormat 	decimalFormat3 		= new DecimalFormat("0.000");
	private static final DecimalFormat 	decimalFormat4 		= new DecimalFormat("0.0000");
	/**
	 * Paired by index with semAcento, so the character at position i here becomes the one at
	 * position i there. Both hold 52 characters and must stay equal in length, or charAt on
	 * semAcento throws.
	 */
	private static final String 		acentuado 			= "§çÇáéíóúýÁÉÍÓÚÝàèìòùÀÈÌÒÙãõñäëïöüÿÄËÏÖÜÃÕÑâêîôûÂÊÎÔÛ";
	private static final String 		semAcento 			= "PcCaeiouyAEIOUYaeiouAEIOUaonaeiouyAEIOUAONaeiouAEIOU";
	
	
	/**
	 * Formata uma data
	 * @param  data 	 	Data a ser formatada
	 * @param  formato 		Formato a qual a data será formatada, exemplo "dd/MM/yyyy HH:mm:ss"
	 * @return String com a data já formatada 
	 */
	public static String dateFormate(Date data, String formato) {
		DateFormat dateFormat = new SimpleDateFormat(formato);
		return dateFormat.format(data);
	}
	
	
	/**
	 * Formata um valor numérico
	 * @param  valor 	 	Valor a ser formatado do tipo Object
	 * @param  formato 		Formato a qual o valor será formatado, exemplo "0.00"
	 * @return String com o valor já formatado 
	 */
	public static String decimalFormate(Object valor, String formato) {
		DecimalFormat df = new DecimalFormat(formato);
		// DecimalFormat uses the default locale's decimal separator, which may be a comma, so the
		// replace forces a dot.
		return df.format(valor).replace(",", ".");
	}
	
	
	/**
	 * Formata um valor numérico do tipo Double, ideal para casas decimais dos valores de impostos 
	 * @param  valor 			Valor a ser formatado do tipo Double
	 * @param  casasDecimais 	Quantidade de Casas Decimais a ser formatado o valor (2, 3 ou 4)
	 * @return String com o valor já formatado, ou null para outra quantidade de casas decimais 
	 */
	public static String decimalFormate(Double valor, int casasDecimais) {
		String strValor = null;
		
		// Only 2, 3 or 4 places are supported, and any other count returns null. Rounding follows
		// DecimalFormat's HALF_EVEN default. For example, 1.5 with 3 gives "1.500".
		if( 2 == casasDecimais ) {
			strValor = decimalFormat2.format(valor).replace(",", ".");
		}
		else if( 3 == casasDecimais ) {
			strValor = decimalFormat3.format(valor).replace(",", ".");
		}
		else if( 4 == casasDecimais ) {
			strValor = decimalFormat4.format(valor).replace(",", ".");
		}
		
		return strValor;
	}
	
	
	/**
	 * Retorna uma String contendo somente os números de um determinado texto
	 * @param  texto 	Texto a ser verificado
	 * @return String contendo somente os números
	 */
	public static String soNumeros(String texto) {
		return soNumeros(texto, null, null);
	}
	
	
	/**
	 * Retorna uma String contendo somente os números de um determinado texto respeitando o tamanho máximo
	 * @param  texto 	Texto a ser verificado
	 * @param  tamanhoMaximo 	Tamanho Máximo que a String deverá ter
	 * @param  tipoTruncaFrase Indica qual o lado para truncar a String, para a direita ou esquerda
	 * @return String contendo somente os números
	 */
	public static String soNumeros(String texto, Integer tamanhoMaximo, TipoTruncaFrase tipoTruncaFrase) {
		
		if( null == texto ) {
			return null;
		}
		
		StringBuffer saida = new StringBuffer(texto.length());
		
		// Empty input gives an empty string; only null input gives null.
		if( texto.length() == 0 ) {
			return saida.toString();
		}
		
		for( int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			
			if( c >= '0' && c <= '9' ) {
				saida.append(c);
			}
		}
		
		String strRetorno = saida.toString();
		
		// A null limit returns every digit. "(11) 9876-5432" with 8 gives "98765432" for ESQUERDA,
		// otherwise "11987654".
		if( null != tamanhoMaximo && tamanhoMaximo < strRetorno.length() ) {
			if( TipoTruncaFrase.ESQUERDA == tipoTruncaFrase ) {
				return strRetorno.substring(saida.length() - tamanhoMaximo).trim();
			}
			
			return strRetorno.substring(0, tamanhoMaximo).trim();
		}
		
		return strRetorno.trim();
	}
	
	
	/**
	 * Retorna um texto sem acentos e com o tamanho máximo, essas ações são aplicadas para os textos aceitos pela NF-e
	 * @param  texto 	Texto a ser verificado
	 * @param  tamanhoMaximo 	Tamanho Máximo que a String deverá ter
	 * @return String sem acentos e com o tamanho máximo
	 */
	public static String texto2NFe(String texto, Integer tamanhoMaximo) {
		return texto2NFe(texto, tamanhoMaximo, null);
	}

	
	/**
	 * Retorna um texto sem acentos e com o tamanho máximo, essas ações são aplicadas para os textos aceitos pela NF-e
	 * @param  texto 	Texto a ser verificado
	 * @param  tamanhoMaximo 	Tamanho Máximo que a String deverá ter
	 * @param  tipoTruncaFrase Indica qual o lado para truncar a String, para a direita ou esquerda
	 * @return String sem acentos e com o tamanho máximo
	 */
	public static String texto2NFe(String texto, Integer tamanhoMaximo, TipoTruncaFrase tipoTruncaFrase) {
		
		if( null == texto ) {
			return null;
		}
		
		StringBuffer buffer = new StringBuffer(texto);
		
		for( int i = 0; i < acentuado.length(); i++) {
			
			if( texto.indexOf( String.valueOf(acentuado.charAt(i)) ) >= 0) {
				// replaceAll takes a regex, and this works only because none of the mapped
				// characters is a regex metacharacter. Checking the original texto is enough,
				// since replacements only produce ASCII letters that are not in the table.
				buffer.replace(0, buffer.length(), buffer.toString().replaceAll( String.valueOf(acentuado.charAt(i)) , String.valueOf(semAcento.charAt(i))) );
			}
		}
		
		String strRetorno = buffer.toString();
		
		// Remove outros símbolos
		strRetorno = strRetorno.replaceAll("[¡-¿`”“]", "");		// Sinais e símbolos do Latin-1, crase e aspas curvas
		strRetorno = strRetorno.replaceAll("–", "-");			// Travessão vira hífen
		
		// Remove caracteres Especiais
		strRetorno = strRetorno.replaceAll("\r", "");	// Retorno de carro
		strRetorno = strRetorno.replaceAll("[\n\t]", " ");	// Quebras de linha e tabulações viram espaço
		
		// tamanhoMaximo is unboxed here, so it must not be null in this method. The cut happens
		// before trim, so the result can be shorter than the limit: "abc def" with 4 gives "abc".
		if( tamanhoMaximo < strRetorno.length() ) {
			// ESQUERDA keeps the last characters, and any other value, including null, keeps the
			// first. "abcdef" with 3 gives "def" or "abc".
			if( TipoTruncaFrase.ESQUERDA == tipoTruncaFrase ) {
				return strRetorno.substring(strRetorno.length() - tamanhoMaximo).trim();
			}
			
			return strRetorno.substring(0, tamanhoMaximo).trim();
		}
		
		return strRetorno.trim();
	}
	
	
	/**
	 * Builds an empty namespace-aware document, with "JBusiness" as the title of any error dialog.
	 */
	public static org.w3c.dom.Document getNewDocument() {
		return getNewDocument(null, "JBusiness");
	}
	
	
	public static org.w3c.dom.Document getNewDocument(String arquivoXml, String titulo) {
		
		org.w3c.dom.Document document 		= null;
		FileInputStream 	  fileInputStream = null;
		
		// If the file cannot be opened, getFileInputStream has already shown the error and null is
		// returned. Parse errors also show a dialog and leave the result null, so callers must
		// check for null.
		if( null != arquivoXml ) {
			fileInputStream = Uteis.getFileInputStream(arquivoXml);
			
			if( null == fileInputStream ) {
				return null;
			}
		}
		
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			
		    // External entities are turned off only when a file is parsed. An empty new document
		    // needs no parser features.
		    if( null != fileInputStream ) {
		    	// Não resolve entidades externas do arquivo lido
		    	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				document = dbf.newDocumentBuilder().parse(fileInputStream);
		    }
		    else {
		    	document = dbf.newDocumentBuilder().newDocument();
		    }
		}
		catch (SAXException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), titulo, JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), titulo, JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		catch (ParserConfigurationException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), titulo, JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		   
		return document;
	}
	
	
	public static String documentToString(org.w3c.dom.Node doc ) {
		return documentToString(doc, "JBusiness");
	}
	
	
	public static String documentToString(org.w3c.dom.Node doc , String titulo ) {
		return documentToString(doc, titulo, null);
	}
	
	
	public static String documentToString(org.w3c.dom.Node doc , String titulo, String outputPropertyTransformer ) {
		// Converte o DOM para uma String
		String msg = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer trans = tf.newTransformer();
			trans.setOutputProperty(OutputKeys.METHOD, "xml");
			trans.setOutputProperty(OutputKeys.INDENT, "no");
			
			if( null != outputPropertyTransformer ) {
				// The named output property is set to "yes", for example
				// OutputKeys.OMIT_XML_DECLARATION to drop the declaration.
				trans.setOutputProperty(outputPropertyTransformer, "yes");
			}
			
			StreamResult sr = new StreamResult(os);
			DOMSource source = new DOMSource(doc);
			trans.transform(source, sr);
		}
		catch (TransformerConfigurationException e) {
			msg = e.getMessage();
			e.printStackTrace();
		}
		catch (TransformerException e) {
			msg = e.getMessage();
			e.printStackTrace();
		}
		
		// On failure a dialog is shown and null is returned instead of partial output.
		if( null!= msg ) {
			JOptionPane.showMessageDialog(null, msg, titulo, JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		return new String(os.toByteArray(), StandardCharsets.UTF_8);
	}
	
	
	public static boolean criaArquivo(String strDados, String fileName, String path) {
		return criaArquivo(strDados, fileName, path, false);
	}
	
	
	/**
	 * Gera um arquivo através de uma String sem formatação
	 * @param  strDados 				Conteúdo que será gravado em um arquivo
	 * @param  fileName 				Nome do arquivo a ser gravado
	 * @param  path 					Diretório a ser gravado o arquivo, pode ser nulo
	 * @param  alterarPathFileName 		Quando a variável path for diferente de null indica se um JFileChooser será disparado ou não, caso o valor seja true sim, caso false não
	 * @return true para sucesso e false para falha
	 */
	public static boolean criaArquivo(String strDados, String fileName, String path, boolean alterarPathFileName) {
		return criaArquivo(strDados, fileName, path, alterarPathFileName, "JBusiness");
	}
	
	
	/**
	 * Gera um arquivo através de uma String sem formatação
	 * @param  strDados 				Conteúdo que será gravado em um arquivo
	 * @param  fileName 				Nome do arquivo a ser gravado
	 * @param  path 					Diretório a ser gravado o arquivo, pode ser nulo
	 * @param  alterarPathFileName 		Quando a variável path for diferente de null indica se um JFileChooser será disparado ou não, caso o valor seja true sim, caso false não
	 * @param  titulo 					Título que aparecerá nas caixas de mensagem
	 * @return true para sucesso e false para falha
	 */
	public static boolean criaArquivo(String strDados, String fileName, String path, boolean alterarPathFileName, String titulo) {
		
		if( null == strDados || null == fileName ) {
			return false;
		}
		
		// The save dialog opens whenever no path is given, even if alterarPathFileName is false.
		// Cancelling returns false without writing anything.
		if( null == path || alterarPathFileName ) {
			
			if( null == path ) {
				path = "";
			}
			else if( !path.endsWith("/") && !path.endsWith("\\") ) {
				path += "/";
			}
			
			JFileChooser fileChooser = new JFileChooser();
			File fileRetorno  = new File(path + fileName);
			
			fileChooser.setSelectedFile(fileRetorno);
			int retorno = fileChooser.showSaveDialog(null);
			
			if( retorno != JFileChooser.APPROVE_OPTION ) {
				return false;
			}
			
			// The user's choice replaces both the file name and the directory.
			fileName  = fileChooser.getSelectedFile().getName();
			path = fileChooser.getSelectedFile().getParent();
		}
		
		// path is never null here, because a null path always goes through the dialog.
		if( !path.endsWith("/") && !path.endsWith("\\") ) {
			path = path + "/";
		}
		
		try {
			// FileWriter writes with the platform default charset and overwrites any existing
			// file.
			FileWriter fileWriter = new FileWriter(new File(path + fileName));
			fileWriter.write(strDados);
			fileWriter.close();
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), titulo, JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Gera um arquivo através de um DOM do tipo Document
	 * @param  doc 		Document a ser convertido para um arquivo
	 * @param  fileName Nome do Arquivo a ser gravado
	 * @param  path 	Diretório a ser gravado
	 * @return true para sucesso e false para falha
	 */
	public static boolean criaArquivo(org.w3c.dom.Document doc, String fileName, String path) {
		return criaArquivo(doc, fileName, path, "JBusiness");
	}
	
	
	/**
	 * Gera um arquivo através de um DOM do tipo Document
	 * @param  doc 				Document a ser convertido para um arquivo
	 * @param  fileName 		Nome do Arquivo a ser gravado
	 * @param  path 			Diretório a ser gravado
	 * @param  titulo 			Título que aparecerá nas caixas de mensagem
	 * @return true para sucesso e false para falha
	 */
	public static boolean criaArquivo(org.w3c.dom.Document doc, String fileName, String path, String titulo) {
		
		// A null or empty path writes the file in the working directory.
		if( null == path ) {
			path = "";
		}
		
		if( path.length() > 0 && !path.endsWith("/") && !path.endsWith("\\") ) {
			path = path + "/";
		}
		
		OutputStream os = getFileOutputStream(path + fileName);
		TransformerFactory tf = TransformerFactory.newInstance();
		try {
			Transformer trans = tf.newTransformer();
			trans.setOutputProperty(OutputKeys.METHOD, "xml");
			trans.setOutputProperty(OutputKeys.INDENT, "no");
			trans.transform(new DOMSource(doc), new StreamResult(os));
		}
		catch (TransformerConfigurationException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), titulo, JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return false;
		}
		catch (TransformerException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), titulo, JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return false;
		}
		finally {
			if( null != os ) {
				try {
					os.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	
	/**
	 * Retorna um objeto FileInputStream para a leitura de uma arquivo a partir do disco
	 * @param  nomeArquivo 	Nome do Arquivo que será acessado
	 * @return objeto FileInputStream
	 */
	public static FileInputStream getFileInputStream(String nomeArquivo) {
		return getFileInputStream(nomeArquivo, "JBusiness");
	}
	
	
	/**
	 * Retorna um objeto FileInputStream para a leitura de uma arquivo a partir do disco
	 * @param  nomeArquivo 	Nome do Arquivo que será acessado
	 * @param  titulo 		Título que aparecerá nas caixas de mensagem
	 * @return objeto FileInputStream, ou null se o arquivo não for encontrado
	 */
	public static FileInputStream getFileInputStream(String nomeArquivo, String titulo) {
		FileInputStream fileInputStream = null;
		
		try {
			fileInputStream = new FileInputStream(nomeArquivo);
		} 
		catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), titulo, JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		
		return fileInputStream;
	}
	
	
	/**
	 * Retorna um objeto FileOutputStream para salvar dados em um arquivo para o Disco
	 * @param  nomeArquivo 	Nome do Arquivo que será gravado
	 * @return objeto FileOutputStream
	 */
	public static FileOutputStream getFileOutputStream(String nomeArquivo) {
		return getFileOutputStream(nomeArquivo, "JBusiness");
	}
	
	
	/**
	 * Retorna um objeto FileOutputStream para salvar dados em um arquivo para o Disco
	 * @param  nomeArquivo 	Nome do Arquivo que será gravado
	 * @param  titulo 		Título que aparecerá nas caixas de mensagem
	 * @return objeto FileOutputStream, ou null se o arquivo não puder ser aberto
	 */
	public static FileOutputStream getFileOutputStream(String nomeArquivo, String titulo) {
		FileOutputStream fileOutputStream = null;
		
		try {
			fileOutputStream = new FileOutputStream(nomeArquivo);
		} 
		catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), titulo, JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		
		return fileOutputStream;
	}
	
	
	public static String loadStringFromFile(String url) { 
		BufferedReader reader = null;
		try { 
			File inputFile = new File(url);   
			reader = new BufferedReader(new FileReader(inputFile)); 
			String ln = "";
			String output="";
			while ((ln = reader.readLine()) != null) { 
				// Every line, the last included, ends with "\n", so CRLF files come back with LF
				// only. An empty file gives "", and a read error gives null with no dialog.
				output+= ln+"\n"; 
			} 
			reader.close();  
			return output; 
		}
		catch (IOException e) { 
			e.printStackTrace();  
		} finally {
			if (reader != null) try { reader.close(); } catch (IOException e) { }
		}
		
		return null; 
	}
	
}
