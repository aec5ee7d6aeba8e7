// Stand-in for iReport classic's Report (not on any registry): a report held as its JRXML text.
package it.businesslogic.ireport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Report {

	private String name = "report";
	private int width = 595;
	private int height = 842;
	private String filename;
	private String xml;
	private int reportChanges;

	public Report() {
	}

	/** Report read from a JRXML text; name and page size come from its jasperReport tag. */
	public Report(String xml) {
		this.xml = xml;
		name = atributo("name", name);
		width = Integer.parseInt(atributo("pageWidth", String.valueOf(width)));
		height = Integer.parseInt(atributo("pageHeight", String.valueOf(height)));
	}

	private String atributo(String nome, String padrao) {
		Matcher m = Pattern.compile("<jasperReport[^>]*\\s" + nome + "=\"([^\"]*)\"").matcher(xml);
		return m.find() ? m.group(1) : padrao;
	}

	/** The JRXML text, with the current name and page size. */
	public String getXml() {
		if (xml == null)
			xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"\" pageWidth=\"0\" pageHeight=\"0\""
					+ " columnWidth=\"555\" leftMargin=\"20\" rightMargin=\"20\" topMargin=\"20\" bottomMargin=\"20\">\n"
					+ "</jasperReport>\n";
		xml = troca(troca(troca(xml, "name", name), "pageWidth", String.valueOf(width)), "pageHeight", String.valueOf(height));
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
		reportChanges++;
	}

	private static String troca(String xml, String nome, String valor) {
		Matcher m = Pattern.compile("(<jasperReport[^>]*\\s" + nome + "=\")([^\"]*)(\")").matcher(xml);
		return m.find() ? xml.substring(0, m.start(2)) + valor + xml.substring(m.end(2)) : xml;
	}

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public void setWidth(int width) { this.width = width; }

	public void setHeight(int height) { this.height = height; }

	public void setFilename(String filename) { this.filename = filename; }

	public void setReportChanges(int reportChanges) { this.reportChanges = reportChanges; }

	/** Writes the JRXML to the report's file. */
	public void saveXMLFile() {
		if (filename == null) return;
		try {
			Files.write(new File(filename).toPath(), getXml().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
