// Stand-in for iReport classic's report window (not on any registry): shows and edits a report's JRXML text.
package it.businesslogic.ireport.gui;

import it.businesslogic.ireport.Report;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Edits a report's JRXML as plain text; each insertion or removal stores the whole text back
 * through setXml.
 */
public class JReportFrame extends JInternalFrame {
	private static final long serialVersionUID = 1L;

	private final Report report;
	private final JTextArea jTextArea;

	public JReportFrame(Report report) {
		super(report.getName(), true, true, true, true);
		this.report = report;
		jTextArea = new JTextArea(report.getXml());
		jTextArea.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { report.setXml(jTextArea.getText()); }
			public void removeUpdate(DocumentEvent e) { report.setXml(jTextArea.getText()); }
			public void changedUpdate(DocumentEvent e) { }
		});
		setContentPane(new JScrollPane(jTextArea));
		setSize(600, 500);
	}

	public Report getReport() { return report; }
}
