/*
 * Keeps report definitions in rows of the CFOPsRelatorios table. Each SysRelatorio caches a row's
 * name, JRXML source bytes and compiled JasperReport, and reads and writes those columns through a
 * SysConexao. The static side embeds one iReport MainFrame. abreIReport must create it before the
 * other editing methods use mainFrame. The frame's Properties map each report name's hashCode to
 * its row id, so a later save finds the same row. At run time a report is taken from its stored
 * compiled column, filled on the connection's JDBC connection, and can then be sent to a printer.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.Execucao;
import com.quadelor.UtilString;
import com.quadelor.jbusiness.gui.components.CampoCombo;
import com.quadelor.swing.JOptionPane;

import it.businesslogic.ireport.IReportConnectionEditor;
import it.businesslogic.ireport.Report;
import it.businesslogic.ireport.connection.JDBCConnection;
import it.businesslogic.ireport.gui.JReportFrame;
import it.businesslogic.ireport.gui.MainFrame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRQuery;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRProperties;
import net.sf.jasperreports.engine.util.JRSaver;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

@SuppressWarnings("deprecation")
public class SysRelatorio {
	
	private int							id;
	private String						nome;
	private SysConexao					sysConexao;
	private JasperReport				jasperReport;
	private byte[]						xmlSource;
	
	/**
	 * Instance cache keyed by id. The constructor registers every new instance here, so later
	 * lookups of an id return that object whatever SysConexao they pass.
	 */
	private static TreeMap<Integer, SysRelatorio>	sysRelatorios		= new TreeMap<Integer, SysRelatorio>();
	/**
	 * Null until abreIReport runs. The editing methods other than edita use it without starting it
	 * themselves.
	 */
	private static MainFrame						mainFrame;
	/**
	 * Key column name. loadReportToIReport also splices it into the SQL label expression.
	 */
	public static final String						keyId				= "CFOPsRelatorio_ID";
	
	@Deprecated
	public static SysRelatorio getSysRelatorio(final int id) { return getSysRelatorio(SysConexao.getSysConexao(), id); }
	
	public static SysRelatorio getSysRelatorio(final SysConexao sysConexao, final int id) {
		// An id of 0 means no report and returns null, never a cached entry.
		if (id == 0) return null;
		
		SysRelatorio sysRelatorio = sysRelatorios.get(id);
		if (sysRelatorio == null) sysRelatorio = new SysRelatorio(sysConexao, id);
		
		return sysRelatorio;
	}
	
	public static int insereRelatorio() { return insereRelatorio(SysConexao.getSysConexao()); }
	
	public static int insereRelatorio(final SysConexao sysConexao) {
		// The value returned by insereSQL is used by saveActiveReportFromIReport as the new row's
		// id.
		return sysConexao.insereSQL("CFOPsRelatorios", 0, null, null);
	}
	
	private SysRelatorio() { this(SysConexao.getSysConexao(), 0); }
	
	private SysRelatorio(final SysConexao sysConexao, final int id) {
		// A null connection falls back to the shared default, so getSysConexao normally returns
		// the field.
		this.sysConexao = (sysConexao != null ? sysConexao : SysConexao.getSysConexao());
		this.id = id;
		sysRelatorios.put(id, this);
	}
	
	public SysConexao getSysConexao() {
		if (this.sysConexao == null) return SysConexao.getSysConexao();
		return this.sysConexao;
	}
	
	public void setNome(final String nome) {
		// Skips the database write when the name only differs in case, so "Vendas" to "VENDAS" is
		// not stored. When the name was never loaded, the write always happens.
		if ((this.nome != null) && (this.nome.compareToIgnoreCase(nome) == 0)) return;
		this.nome = nome;
		this.getSysConexao().updateValor("CFOPsRelatorio", nome, "CFOPsRelatorios", 0, this.id);
	}
	
	public String getNome() {
		// The name is read lazily and cached. A null column value is read again on the next call.
		if (nome == null) nome = this.getSysConexao().readString("CFOPsRelatorio", "CFOPsRelatorios", 0, this.id);
		return nome;
	}
	
	public void edita() { edita(this.id); }
	
	public static void edita(final int id) { edita(SysConexao.getSysConexao(), id); }
	
	public static void edita(final SysConexao sysConexao, final int id) {
		// The editor is shown even when id is 0, and then no report is opened.
		abreIReport();
		
		if (id == 0) return;
		
		final SysRelatorio sysRelatorio = SysRelatorio.getSysRelatorio(sysConexao, id);
		InputStream inputStream = new ByteArrayInputStream(sysRelatorio.getSource());
		JReportFrame jReportFrame = mainFrame.openFromStream(inputStream);
		// Records the name-to-id mapping so a later save writes back to this row.
		setPropertieRelatorio(jReportFrame.getReport().getName(), id);
		mainFrame.setActiveReportForm(jReportFrame);
	}
	
	public static void loadReportToIReport() {
		final String mensagem = "Informe o nome técnico do relatório.";
		
		final SysConexao sysConexao = SysConexao.getSysConexao();
		// Asks the user to pick a row, labelled as the name followed by the id in parentheses. A
		// null result ends without opening anything.
		final Integer sysRelatorioId = CampoCombo.getId(sysConexao, mainFrame, keyId, "CFOPsRelatorio + '(' + CONVERT(VARCHAR, " + keyId + ") + ')'", "CFOPsRelatorios", "Carrega Relatório", mensagem, "0=0", null);
		if (sysRelatorioId == null) return;
		
		final SysRelatorio sysRelatorio = SysRelatorio.getSysRelatorio(sysConexao, sysRelatorioId);
		sysRelatorio.getNome();
		byte[] source = sysRelatorio.getSource();
		JReportFrame jReportFrame = null;
		
		// An empty stored source opens a blank 600 by 800 report instead.
		if ((source != null) && (source.length > 0)) {
			InputStream inputStream = new ByteArrayInputStream(source);
			jReportFrame = mainFrame.openFromStream(inputStream);
		} else {
			Report report = new Report();
			report.setWidth(600);
			report.setHeight(800);
			jReportFrame = mainFrame.openNewReportWindow(report);
		}
		
		String name = sysRelatorio.getNome();
		// '/', '>' and '<' are stripped because the name becomes a file name. An empty result
		// falls back to "Report" plus UtilString.right of the zero-prefixed id.
		if (name != null) name = name.replaceAll("(/|>|<)", "");
		if ((name == null) || name.isEmpty()) name = "Report" + UtilString.right("00000" + sysRelatorioId, 5);
		setPropertieRelatorio(name, sysRelatorioId);
		jReportFrame.getReport().setName(name);
		File file;
		// The JRXML is written to the user folder as name.jrxml so the frame has a file behind it.
		file = new File(SysRuntime.getPathUsuario(), name + ".jrxml");
		jReportFrame.getReport().setFilename(file.getAbsolutePath());
		jReportFrame.getReport().saveXMLFile();
		
		mainFrame.setActiveReportForm(jReportFrame);
	}
	
	public static void saveActiveReportFromIReport() {
		JReportFrame jReportFrame = mainFrame.getActiveReportFrame();
		if (jReportFrame == null) {
			JOptionPane.showMessageDialog(mainFrame, "Não há nenhum relatório carregado!");
			return;
		}
		final Report report = jReportFrame.getReport();
		int id = 0;
		// Looks the id up by name hash. A report that was never loaded or was renamed has no
		// entry, so id stays 0 and a new row is inserted.
		if (mainFrame.getProperties().containsKey(report.getName().hashCode())) id = (Integer) mainFrame.getProperties().get(report.getName().hashCode());
		if (id == 0) id = insereRelatorio(SysConexao.getSysConexao());
		
		final SysRelatorio sysRelatorio = getSysRelatorio(SysConexao.getSysConexao(), id);
		// The mapping is registered before saving, so a second save of the same name updates this
		// row instead of inserting again.
		setPropertieRelatorio(report.getName(), sysRelatorio.id);
		sysRelatorio.setNome(report.getName());
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Serializes the active frame to memory. setXmlSource writes it to the CFRSource column
		// immediately, and saveJasperReport compiles from that field.
		mainFrame.saveToStream(outputStream);
		sysRelatorio.setXmlSource(outputStream.toByteArray());
		
		// Shown only when compilation produced a new object and the binary column update returned
		// true. A compile error shows its own dialog instead.
		if (sysRelatorio.saveJasperReport()) JOptionPane.showMessageDialog(mainFrame, "Relatório (" + report.getName() + ") salvo com sucesso!");
		// Clears the frame's change counter so the report no longer counts as modified.
		report.setReportChanges(0);
		report.setReportChanges(0);
	}
	
	private static void setPropertieRelatorio(final String name, final int id) {
		Properties properties = mainFrame.getProperties();
		// Keys are Integer hash codes of the name, not the name string, and values are row ids.
		properties.put(name.hashCode(), id);
		mainFrame.setProperties(properties);
	}
	
	public static void abreIReport() {
		// Later calls only bring the existing frame forward.
		if (mainFrame != null) {
			mainFrame.setVisible(true);
			mainFrame.requestFocus();
			return;
		}
		
		final String[] argumentos = { "-no-splash", "-ireport-home", SysRuntime.getPathIReport(), "-temp-dir", Execucao.getPathTemp(), "-user-home", SysRuntime.getPathUsuario() };
		// Starts iReport through its main entry with home, temp and user folders and no splash.
		// getMainInstance then returns the frame that this call created.
		MainFrame.main(argumentos);
		
		mainFrame = MainFrame.getMainInstance();
		
		/*
		 * Compila os relatórios na pasta de Temp
		 */
		File file = new File(Execucao.getPathTemp());
		// The compiler temp directory is set globally, so it also affects compileJasperDesign.
		JRProperties.setProperty("net.sf.jasperreports.compiler.temp.dir", file.getAbsolutePath());
		
		mainFrame.setEmbeddedIreport(true);
		mainFrame.setCurrentDirectory(file, true);
		mainFrame.setDefaultCompilationDirectory(file.getAbsolutePath());
		
		// The designer gets a connection that delegates to the application's default SysConexao
		// and is made active.
		JDBCConnection jBusinessConnection = new JBusinessConnection();
		mainFrame.getConnections().add(jBusinessConnection);
		mainFrame.setActiveConnection(jBusinessConnection);
	}
	
	public JasperPrint executaJasperReport(final Map<String, Object> parameters) {
		final SysConexao sysConexao = this.getSysConexao();
		
		try {
			loadJasperReport();
			
			// Statistics start and the wait level is raised before the null check. The finally
			// block lowers the wait level again on both the null return and the fill.
			sysConexao.capturaEstatisticasStart();
			Execucao.incrementWaitStatusLevel();
			if (jasperReport == null) return null;
			
			// The fill runs on the SysConexao's JDBC connection.
			return JasperFillManager.fillReport(jasperReport, parameters, sysConexao.getConnection());
		} catch (final JRException jrException) {
			jrException.printStackTrace();
		} finally {
			Execucao.decrementWaitStatusLevel();
			// Statistics end is recorded with the query text only when a loaded report has a
			// query.
			final JRQuery jrQuery = (jasperReport != null ? jasperReport.getQuery() : null);
			if (jrQuery != null) sysConexao.capturaEstatisticasEnd(jrQuery.getText(), parameters);
		}
		
		// Reached only after a JRException, so callers get null for a failed fill.
		return null;
	}
	
	public void setXmlSource(byte[] xmlSource) {
		// Assigning the field persists it at once. Compilation happens separately in
		// saveJasperReport.
		this.xmlSource = xmlSource;
		saveXmlSource();
	}
	
	public byte[] getSource() {
		if (xmlSource == null) loadXmlSource();
		// Returns an empty array rather than null when nothing is stored, so callers can wrap it
		// in a ByteArrayInputStream.
		if (xmlSource == null) return new byte[0];
		return xmlSource;
	}
	
	public void loadXmlSource() {
		// The source is stored as a text column and converted to UTF-8 bytes. A null column leaves
		// the field null, so getSource reads again next time.
		final String stringXmlSource = getSysConexao().readString("CFRSource", "CFOPsRelatorios", 0, id);
		if (stringXmlSource == null) return;
		try {
			xmlSource = stringXmlSource.getBytes("UTF-8");
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void saveXmlSource() {
		String stringXmlSource = null;
		try {
			// xmlSource must already be set, because a null array makes the String constructor
			// throw.
			stringXmlSource = new String(xmlSource, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		getSysConexao().updateValor("CFRSource", stringXmlSource, "CFOPsRelatorios", 0, id);
	}
	
	public void compileJasperDesign() {
		try {
			// On failure jasperReport keeps its previous object and a dialog is shown.
			// saveJasperReport detects this by identity.
			jasperReport = JasperCompileManager.compileReport(getJasperDesign());
		} catch (final JRException jrException) {
			JOptionPane.showMessageDialog(mainFrame, "Não foi possível compilar o relatório " + getNome());
		}
	}
	
	public JasperDesign getJasperDesign() {
		// Parses the xmlSource field directly without loading it from the database, so callers
		// must set it first. A parse error returns null.
		InputStream is = new ByteArrayInputStream(xmlSource);
		JasperDesign jasperDesign = null;
		try {
			jasperDesign = JRXmlLoader.load(is);
		} catch (final JRException jrException) {
			jrException.printStackTrace();
		}
		
		return jasperDesign;
	}
	
	public boolean saveJasperReport() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		try {
			// If the report already held compiled object X and compilation fails, the field still
			// holds X. The identity check then returns false, and no stale binary is written.
			final JasperReport anterior = jasperReport;
			compileJasperDesign();
			if ((jasperReport == null) || (jasperReport == anterior)) return false;
			JRSaver.saveObject(jasperReport, os);
			return getSysConexao().updateValor("CFRJasperReport", os.toByteArray(), "CFOPsRelatorios", 0, id);
		} catch (final JRException jrException) {
			JOptionPane.showMessageDialog(mainFrame, "Não foi possível salvar o relatório. " + getNome());
		}
		
		return false;
	}
	
	public void loadJasperReport() {
		// The compiled report is cached once loaded, until setJasperReport or a successful save
		// replaces it. A failed deserialization leaves it null, so executaJasperReport returns
		// null.
		if (jasperReport != null) return;
		byte[] byteArray = getSysConexao().readBinary("CFRJasperReport", "CFOPsRelatorios", 0, id);
		InputStream binaryStream = new ByteArrayInputStream(byteArray);
		try {
			jasperReport = (JasperReport) JRLoader.loadObject(binaryStream);
		} catch (final JRException jrException) {
			jrException.printStackTrace();
		}
	}
	
	public void setJasperReport(final JasperReport jasperReport) { this.jasperReport = jasperReport; }
	
	private PrintService getServicoImpressao(String nomeImpressora) {
		// An empty or null name gives null, which makes imprimeRelatorio fall back to the default
		// printer.
		if ((nomeImpressora == null) || nomeImpressora.isEmpty()) return null;
		
		final String nomeLowerCase = nomeImpressora.toLowerCase();
		
		PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
		for (final PrintService printService : printServices) {
			// Matches by exact name ignoring case, so "hp laser" matches a service named "HP
			// Laser".
			if (printService.getName().toLowerCase().equals(nomeLowerCase)) return printService;
		}
		
		return null;
	}
	
	private PrintService getServicoImpressaoDefault() { return PrintServiceLookup.lookupDefaultPrintService(); }
	
	/**
	 * Prints a single copy.
	 */
	public boolean imprimeRelatorio(final String nomeImpressora, final Map<String, Object> parameters) { return imprimeRelatorio(nomeImpressora, parameters, 1); }
	
	public boolean imprimeRelatorio(final String nomeImpressora, final Map<String, Object> parameters, final int numeroCopias) {
		boolean resultado = false;
		boolean exibeDialog = false;
		// The report is filled before the printer lookup, so its query runs even when no printer
		// is found.
		final JasperPrint jasperPrint = executaJasperReport(parameters);
		
		PrintService printService = getServicoImpressao(nomeImpressora);
		// When the named printer is missing, the default service is used and the print dialog is
		// shown. A printer found by name prints without a dialog.
		if (printService == null) {
			printService = getServicoImpressaoDefault();
			exibeDialog = true;
		}
		// Returns false when not even a default printer exists. Otherwise the result is true only
		// when the export completes.
		if (printService == null) return false;
		
		PrintRequestAttributeSet printRequestAttributeSet = new HashPrintRequestAttributeSet();
		printRequestAttributeSet.add(new Copies(numeroCopias));
		
		JRPrintServiceExporter jrPrintServiceExporter = new JRPrintServiceExporter();
		jrPrintServiceExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		jrPrintServiceExporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE, printService);
		jrPrintServiceExporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET, printService.getAttributes());
		jrPrintServiceExporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, printRequestAttributeSet);
		jrPrintServiceExporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, Boolean.valueOf(exibeDialog));
		
		try {
			jrPrintServiceExporter.exportReport();
			resultado = true;
		} catch (JRException e) {
			e.printStackTrace();
			resultado = false;
		}
		
		return resultado;
	}
	
	@SuppressWarnings("serial")
	static class JBusinessConnection extends JDBCConnection {
		public JBusinessConnection() {
			this.setName("JBusiness");
		}
		
		@Override
		public String getDescription() { return "JBusiness"; }
		
		@Override
		public Connection getConnection() { return SysConexao.getSysConexao().getConnection(); }
		
		@Override
		public String getDatabase() { return SysConexao.getSysConexao().getNomeDb(); }
		
		@Override
		public IReportConnectionEditor getIReportConnectionEditor() { return null; }
	}
	
}
