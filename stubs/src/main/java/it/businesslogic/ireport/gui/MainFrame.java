// Stand-in for iReport classic's main window (not on any registry): report windows over JRXML text, only the members SysRelatorio uses.
package it.businesslogic.ireport.gui;

import it.businesslogic.ireport.IReportConnection;
import it.businesslogic.ireport.Report;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;

/**
 * Holds report windows on a desktop pane: openFromStream reads UTF-8 JRXML into a new window, and
 * saveToStream writes the selected window's report, doing nothing when none is selected. I/O
 * errors are printed, not thrown, and the setters only store values, with setCurrentDirectory
 * ignoring its flag; getMainInstance stays null until main runs.
 */
public class MainFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	private static MainFrame mainInstance;

	private final JDesktopPane jDesktopPane = new JDesktopPane();
	private final Vector<IReportConnection> connections = new Vector<IReportConnection>();
	private Properties properties = new Properties();
	private IReportConnection activeConnection;
	private boolean embeddedIreport;
	private File currentDirectory;
	private String defaultCompilationDirectory;

	public MainFrame() {
		super("iReport");
		setContentPane(jDesktopPane);
		setSize(800, 600);
	}

	public static void main(String[] args) {
		mainInstance = new MainFrame();
		mainInstance.setVisible(true);
	}

	public static MainFrame getMainInstance() { return mainInstance; }

	public JReportFrame openFromStream(InputStream inputStream) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			inputStream.transferTo(bytes);
			return openNewReportWindow(new Report(bytes.toString(StandardCharsets.UTF_8)));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public JReportFrame openNewReportWindow(Report report) {
		JReportFrame jReportFrame = new JReportFrame(report);
		jDesktopPane.add(jReportFrame);
		jReportFrame.setVisible(true);
		return jReportFrame;
	}

	public void setActiveReportForm(JReportFrame jReportFrame) {
		try {
			jReportFrame.setSelected(true);
		} catch (java.beans.PropertyVetoException e) {
			e.printStackTrace();
		}
	}

	public JReportFrame getActiveReportFrame() { return (JReportFrame) jDesktopPane.getSelectedFrame(); }

	/** Writes the active report's JRXML. */
	public void saveToStream(OutputStream outputStream) {
		JReportFrame jReportFrame = getActiveReportFrame();
		if (jReportFrame == null) return;
		try {
			outputStream.write(jReportFrame.getReport().getXml().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Properties getProperties() { return properties; }

	public void setProperties(Properties properties) { this.properties = properties; }

	public Vector<IReportConnection> getConnections() { return connections; }

	public void setActiveConnection(IReportConnection activeConnection) { this.activeConnection = activeConnection; }

	public void setEmbeddedIreport(boolean embeddedIreport) { this.embeddedIreport = embeddedIreport; }

	public void setCurrentDirectory(File currentDirectory, boolean atualiza) { this.currentDirectory = currentDirectory; }

	public void setDefaultCompilationDirectory(String defaultCompilationDirectory) { this.defaultCompilationDirectory = defaultCompilationDirectory; }
}
