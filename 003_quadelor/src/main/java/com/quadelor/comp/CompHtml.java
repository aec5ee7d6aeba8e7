/*
 * Generates, for one database table, a Java bean source and a JSF page with PrimeFaces tags by
 * filling two text templates read from a fixed folder. The constructor loads the table's formatted
 * fields and both templates; compila then builds the attribute list and the HTML table into two
 * builders, puts them into the templates and writes the results to the same folder. Only simple
 * limited text and integer fields produce output, and a template that could not be read is neither
 * filled nor written.
 */
package com.quadelor.comp;

import com.quadelor.sys.SysConexao;
import com.quadelor.sys.campo.IfDataType;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompHtml {

	private SysTabelaFormatada sysTabela;
	private SysCampoFormatado[] sysCampos;
	private StringBuilder stringBuilderAtributos;
	private StringBuilder stringBuilderHtml;

	private String sampleClass;
	private String sampleHtml;

	public CompHtml(String nomeTabela) {
		sysTabela = SysTabelaFormatada.getSysTabelaFormatada(SysConexao.getSysConexao(), nomeTabela, 0);
		sysCampos = sysTabela.getSysCampoFormatados();

		stringBuilderAtributos = new StringBuilder();
		stringBuilderHtml = new StringBuilder();

		readSampleClass();
		readSampleHtml();
	}

	private void readSampleClass() {
		File file = new File("C:\\Acme\\Html\\Sample.txt");
		try (FileInputStream fileInputStream = new FileInputStream(file)) {

			// The buffer is sized from available() and filled by one read, then decoded with the
			// platform default charset.
			int total = fileInputStream.available();
			byte[] conteudo = new byte[total];
			fileInputStream.read(conteudo);

			sampleClass = new String(conteudo);
		} catch (IOException e) {
			// A null template makes compila skip both filling and writing the bean file.
			sampleClass = null;
		}
	}

	private void readSampleHtml() {
		File file = new File("C:\\Acme\\Html\\SampleHtml.txt");
		try (FileInputStream fileInputStream = new FileInputStream(file)) {

			int total = fileInputStream.available();
			byte[] conteudo = new byte[total];
			fileInputStream.read(conteudo);

			sampleHtml = new String(conteudo);
		} catch (IOException e) {
			sampleHtml = null;
		}
	}

	public void compila() {
		compilaAtributos();
		compilaHtml();

		// Both placeholders get the same generated name, so the class name matches the file name
		// from getNomeArquivoBean.
		if (sampleClass != null) {
			sampleClass = sampleClass.replace("${NOME_BEAN}", getNomeBean());
			sampleClass = sampleClass.replace("${NOME_CLASSE}", getNomeBean());
			sampleClass = sampleClass.replace("${ATRIBUTOS}", stringBuilderAtributos.toString());
		}

		if (sampleHtml != null) {
			sampleHtml = sampleHtml.replace("${CONTEUDO}", stringBuilderHtml.toString());

		}

		if (sampleHtml != null) {
			escreveArquivo(getNomeHtml(), sampleHtml);
		}
		if (sampleClass != null) {
			escreveArquivo(getNomeArquivoBean(), sampleClass);
		}
	}

	private void compilaAtributos() {
		// The primary key always comes first as an int, without the tab the other attributes get;
		// a key ClienteID gives "private int clienteID;".
		stringBuilderAtributos.append("private int ");
		stringBuilderAtributos.append(lcase(sysTabela.getNomePriKey()));
		stringBuilderAtributos.append(";\r\n");

		for (SysCampoFormatado sysCampo : sysCampos) {

			String type = getTypeCampo(sysCampo);
			// Fields of other data types are skipped here and in compilaHtml, so the bean and the
			// page list the same fields.
			if (!"<<Indefinido>>".equals(type)) {
				stringBuilderAtributos.append("\tprivate ");
				stringBuilderAtributos.append(getTypeCampo(sysCampo));
				stringBuilderAtributos.append(" ");
				stringBuilderAtributos.append(lcase(sysCampo.getNome()));
				stringBuilderAtributos.append(";\r\n");
			}
		}
	}
	
	private void compilaHtml() {
		stringBuilderHtml.append("<table id=\"table_cadastro\"> \r\n");

		for (SysCampoFormatado sysCampo : sysCampos) {
			String type = getTypeCampo(sysCampo);
			if (!"<<Indefinido>>".equals(type)) {
				stringBuilderHtml.append("\t<tr>\r\n");
				geraHtmlLabel(stringBuilderHtml, sysCampo);
				geraHtmlCampo(stringBuilderHtml, sysCampo);
				stringBuilderHtml.append("\t</tr>\r\n");
			}
		}

		stringBuilderHtml.append("</table>\r\n");
		// The button calls cadastrar on the generated bean name, but compilaAtributos adds only
		// fields, so that method is not produced here.
		stringBuilderHtml.append("<p:commandButton actionListener=\"#{" + getNomeBean() + ".cadastrar}\" value=\"Cadastrar\" />");
	}



	private String getTypeCampo(SysCampoFormatado sysCampo) {
		if (sysCampo.getIfDataType() == IfDataType.Texto_Limitado_Simples) {
			return "String";
		} else if (sysCampo.getIfDataType() == IfDataType.Numérico_Inteiro) {
			return "int";
		}
		return "<<Indefinido>>";
	}

	private void escreveArquivo(String nome, String value) {
		File file = new File("C:\\Acme\\Html\\" + nome);
		try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
			fileOutputStream.write(value.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void geraHtmlLabel(StringBuilder stringBuilderHtml, SysCampoFormatado sysCampo) {
		stringBuilderHtml.append("\t\t<td id=\"form_cadastro_label\">");
		stringBuilderHtml.append(sysCampo.getAlias());
		stringBuilderHtml.append("</td>\r\n");

	}

	private void geraHtmlCampo(StringBuilder stringBuilderHtml, SysCampoFormatado sysCampo) {
		stringBuilderHtml.append("\t\t<td>");
		
		// Integer fields pass compilaHtml's filter but get no input tag, so their row holds the
		// label and an empty cell.
		if (sysCampo.getIfDataType() == IfDataType.Texto_Limitado_Simples) {
			stringBuilderHtml.append("<p:inputText ");
			stringBuilderHtml.append("id=\"");
			stringBuilderHtml.append(sysCampo.getNome());
			stringBuilderHtml.append("\" ");
			stringBuilderHtml.append(montaValue(sysCampo));
			stringBuilderHtml.append("/>");
		}
		
		stringBuilderHtml.append("</td>\r\n");
	}

	private String montaValue(SysCampoFormatado sysCampo) {
		return "value=\"#{" + getNomeBean() + "." + lcase(sysCampo.getNome()) + "}\"";
	}
	
	
	private String getNomeBean() {
		// A table whose singular name is Cliente gives FormClienteBean, written as
		// FormClienteBean.java and formclientebean.xhtml.
		return "Form" + sysTabela.getNomeSingular() + "Bean";
	}
	
	private String getNomeArquivoBean() {
		return getNomeBean() + ".java";
	}
	
	private String getNomeHtml() {
		return getNomeBean().toLowerCase() + ".xhtml";
	}

	/**
	 * Lowers only the first character, so NomeCliente becomes nomeCliente; null is returned as is,
	 * and a non-null argument needs at least one character for substring(0, 1).
	 */
	public static String lcase(String palavra) {

		if (palavra != null) {
			int len = palavra.length();
			String out = "";

			out += palavra.substring(0, 1).toLowerCase();
			out += palavra.substring(1, len);

			return out;
		}
		return palavra;
	}

}
