/*
 * Background task that reports messages and progress to Swing widgets. Log messages from any
 * thread are published and appended to a text area on the event thread. Changes to the task's own
 * progress property move a progress bar. When the task finishes, it appends a completion line and
 * adds a "Resultado" tab that holds an HTML pane.
 */
package com.quadelor.swing;

import com.quadelor.LogEvent;
import com.quadelor.LogEventListener;
import com.quadelor.sys.SysConexao;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;

public class SwingWorkerProgress extends SwingWorker<Void, String> implements LogEventListener, PropertyChangeListener
{
    SysConexao sysConexao;

    JFrame jFrame;

    JTextArea jTextArea;

    JProgressBar jProgressBar;

    JTabbedPane jTabbedPane;

    public SwingWorkerProgress(SysConexao sysConexao, JFrame jFrame, JTextArea jTextArea, JProgressBar jProgressBar, JTabbedPane jTabbedPane)
    {
        this.sysConexao = sysConexao;

        this.jFrame = jFrame;

        this.jTextArea = jTextArea;

        this.jProgressBar = jProgressBar;

        this.jTabbedPane = jTabbedPane;

        // Listens to its own property changes, so each setProgress call reaches the progress bar.
        this.addPropertyChangeListener(this);
    }

    @Override
    protected Void doInBackground() throws Exception
    {
        // Progress starts at 0, so this first call changes nothing and fires no event; the next
        // call moves the bar to 100.
        this.setProgress(0);
        this.setProgress(100);
        return null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent)
    {
        // SwingWorker fires "progress" changes on the event thread, which lets the bar be updated
        // here directly.
        if ("progress".equals(propertyChangeEvent.getPropertyName()))
        {
            this.jProgressBar.setValue((Integer) propertyChangeEvent.getNewValue());
        }
    }

    /**
     * Runs on the event thread with the messages published since the last run. Each one is
     * appended as it stands, so callers must supply their own line breaks.
     */
    @Override
    protected void process(List<String> chunks)
    {
        for (String mensagem : chunks)
        {
            this.jTextArea.append(mensagem);
        }
    }

    @Override
    public void messageSent(LogEvent logEvent)
    {
        // publish may be called from any thread; the text reaches the text area later, through
        // process.
        this.publish(logEvent.getMensagem());
    }

    public void messageSent(String mensagem)
    {
        this.publish(mensagem);
    }

    /**
     * Runs on the event thread once the background work has ended, and adds a new tab each time it
     * runs.
     */
    @Override
    public void done()
    {
        this.jTextArea.append("Tarefa Completa! \n");

        JTextPane jTextPane = new JTextPane();
        jTextPane.setEditable(false);
        jTextPane.setContentType("text/html");
        jTextPane.setText("teste");

        JScrollPane jScrollPaneResult = new JScrollPane(jTextPane);

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<body style=\"font-family:Verdana, Geneva, sans-serif; font-size:10px\">");
        stringBuffer.append("</body>");
        // Overwrites the earlier text with an HTML body whose only content is the font style.
        jTextPane.setText(stringBuffer.toString());

        JPanel jPanelResult = new JPanel(new BorderLayout());
        jPanelResult.setBorder(new TitledBorder(""));
        jPanelResult.add(jScrollPaneResult, BorderLayout.CENTER);
        this.jTabbedPane.addTab("Resultado", jPanelResult);
    }
}
