package com.quadelor.jbusiness.gui;

import com.quadelor.jbusiness.TestMethod;
import com.quadelor.jbusiness.sys.SysRuntime;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.Timer;

/**
 * SwingWorker that, while doInBackground runs, shows a modal dialog with published text, progress
 * and a cancel button. The mode decides which parts appear.
 */
public abstract class WaitFor<T> extends SwingWorker<T, String> implements PropertyChangeListener, ActionListener
{
  /** Define que permita publicar Strings em uma unica linha */
  public static final String MODO_MONOLINHA = "MONOLINHA";

  /** Define que permita publicar Strings */
  public static final String MODO_MULTILINHA = "MULTILINHA";

  /** Define que permita publicar Strings e setar progresso */
  public static final String MODO_MONOLINHA_PROGRESSBAR = "MONOLINHA_PROGRESSBAR";

  /** Define que permita publicar Strings e setar progresso */
  public static final String MODO_MULTILINHA_PROGRESSBAR = "MULTILINHA_PROGRESSBAR";

  /** Define que permita setar progresso */
  public static final String MODO_PROGRESSBAR = "PROGRESSBAR";

  /** Define que apenas possa ser chamado no metodo cancel */
  public static final String MODO_ONLY_CANCEL = "ONLY_CANCEL";

  /** Define que nao tem nada para Informar no Wait */
  public static final String MODO_NONE = "ONLY_CANCEL";

  /** Font sizes */
  private static int fontSize = 12;

  /** Font usada em todos os componentes */
  private static Font font = new Font("Monospaced", Font.PLAIN, fontSize);

  /** Quantidade de linhas */
  protected int rows = 25;

  /** Quantidade de caracteres por linha */
  protected int cols = 80;

  /** Modo usado para informar a tarefa */
  protected String modo;

  /** Componente pai que foi passado para criar um dialog */
  protected Component owner;

  /** titulo usado no dialog */
  protected String title;

  /** Dialog criado para informar ao usuario da tarefa */
  protected JDialog jDialog;

  /** Text area para adicionar os textos */
  protected JTextArea jTextArea;

  /** Label para apresentar o texto */
  protected JLabel jLabel;

  /** Progress Bar usada para informar o progresso */
  protected JProgressBar jProgressBar;

  /** Timer para apresentar a janela apos o atraso */
  protected Timer timer;

  /** Delay em milisegundos */
  protected int delay = 0;

  /** Construtor que define o modo, o owner e o title para a classe. */
  public WaitFor(String modo, Component owner, String title)
  {
    this(modo, owner, title, 25, 80, 0);
  }

  /** Construtor que define o title, as linhas, as colunas e o delay para a classe. */
  public WaitFor(String title, int rows, int cols, int delay)
  {
    // Uses MODO_ONLY_CANCEL, so no dialog opens unless setModo picks another mode before start.
    this(MODO_ONLY_CANCEL, null, title, rows, cols, delay);
  }

  /** Construtor que define o modo, o owner, o title, as linhas, as colunas e o delay para a classe. */
  public WaitFor(String modo, Component owner, String title, int rows, int cols, int delay)
  {
    // modo is compared with ==, so it must be one of the MODO constants itself. An equal string
    // built at run time matches no mode and shows only the cancel button.
    this.rows = rows;
    this.cols = cols;
    setModo(modo);
    setOwner(owner);
    setTitle(title);
    // With delay > 0 a one-shot timer opens the dialog after delay ms. If the task ends first,
    // done stops the timer and nothing shows.
    if (delay > 0)
    {
      this.timer = new Timer(0, this);
      timer.setInitialDelay(delay);
      timer.setRepeats(false);
    }
  }

  /** Define o modo. Reseta os alterados. */
  public void setModo(String modo)
  {
    // Dropping the built components makes the next getJDialog rebuild them for the new mode.
    this.modo = modo;
    this.jDialog = null;
    this.jTextArea = null;
    this.jProgressBar = null;
  }

  /** Define o o pai. */
  public void setOwner(Component frame)
  {
    this.owner = frame;
  }

  /** Define o titulo. */
  public void setTitle(String title)
  {
    this.title = title;
  }

  /** Metodo start para iniciar a tarefa. */
  public void start()
  {
    // The work is started before the dialog is shown because setVisible on the modal dialog blocks
    // until done hides it.
    this.execute();
    if (timer == null)
    {
      this.actionPerformed(null);
    }
    else
    {
      timer.start();
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    if (modo == MODO_ONLY_CANCEL)
    {
      return;
    }

    this.addPropertyChangeListener(this);
    JDialog jDialog = getJDialog();
    if (jDialog != null)
    {
      jDialog.setVisible(true);
    }
  }

  /** Retorna o Dialog. Cria o dialog sob demanda. */
  public JDialog getJDialog()
  {
    if (jDialog != null)
    {
      return jDialog;
    }

    Component p = null;
    // With no owner the focused component is used, and a plain component is replaced by its
    // top-level window, so owner must be a window or a JComponent.
    if (owner == null)
    {
      owner = FocusManager.getCurrentManager().getFocusOwner();
    }
    if (owner != null && !(owner instanceof Frame) && !(owner instanceof Dialog) && !(owner instanceof Window))
    {
      owner = ((JComponent) owner).getTopLevelAncestor();
    }
    // Frame and Dialog are tested before Window, which both extend, so the matching JDialog
    // constructor is chosen. With no owner the dialog is ownerless and centred on screen.
    if (owner instanceof Frame)
    {
      p = (Frame) owner;
      jDialog = new JDialog((Frame) p, title);
    }
    else if (owner instanceof Dialog)
    {
      p = (Dialog) owner;
      jDialog = new JDialog((Dialog) p, title);
    }
    else if (owner instanceof Window)
    {
      p = (Window) owner;
      jDialog = new JDialog((Window) p, title);
    }
    else
    {
      jDialog = new JDialog((Window) null, title);
    }

    // --- Define o dialog
    jDialog.setModal(true);
    jDialog.setLayout(new BorderLayout());

    // --- Adiciona os componentes
    if (hasTextArea())
    {
      // Single-line text goes north so the horizontal bar can take the centre. Multi-line text
      // takes the centre, with a vertical bar at the west.
      if (!isMultiLinha() && hasProgressbar())
      {
        jDialog.add(getTextComponent(), BorderLayout.NORTH);
      }
      else
      {
        jDialog.add(getTextComponent(), BorderLayout.CENTER);
      }
    }
    if (hasProgressbar())
    {
      if (isMultiLinha())
      {
        JProgressBar jProgressBar = getJProgressBar();
        jProgressBar.setOrientation(JProgressBar.VERTICAL);
        jDialog.add(jProgressBar, BorderLayout.WEST);
      }
      else
      {
        JProgressBar jProgressBar = getJProgressBar();
        jProgressBar.setOrientation(JProgressBar.HORIZONTAL);
        jDialog.add(jProgressBar, BorderLayout.CENTER);
      }
    }
    JButton jButtonCancelar = getJButtonCancelar();
    jDialog.add(jButtonCancelar, BorderLayout.SOUTH);

    // --- Apresenta tamanho mais compacto
    jDialog.pack();

    // --- Define a localizacao da janela
    jDialog.setLocationRelativeTo(p);

    // --- Retorna o dialog
    return jDialog;
  }

  /** Retorna o componente de texto */
  public JComponent getTextComponent()
  {
    JComponent jComponent = null;
    if (this.isMultiLinha())
    {
      this.jTextArea = new JTextArea(rows, cols);
      this.jTextArea.setFont(font);
      this.jTextArea.setEditable(false);
      jComponent = new JScrollPane(this.jTextArea);
    }
    else if (this.isMonoLinha())
    {
      this.jLabel = new JLabel();
      this.jLabel.setFont(font);
      this.jLabel.setHorizontalAlignment(JLabel.CENTER);
      // Fixed size from the counts: 80 columns at 12 pt give 960 x 24 pixels.
      this.jLabel.setPreferredSize(new Dimension(cols * fontSize, 2 * fontSize));
      jComponent = this.jLabel;
    }
    return jComponent;
  }

  /** Retorna o componente progressBar */
  public JProgressBar getJProgressBar()
  {
    if (this.jProgressBar == null)
    {
      this.jProgressBar = new JProgressBar();
    }
    return jProgressBar;
  }

  /** Retorna o componente Button */
  public JButton getJButtonCancelar()
  {
    // --- AbstractAction utilizada pelo JButton
    AbstractAction acaoCancelar = new AbstractAction("Cancela")
    {
      private static final long serialVersionUID = 1L;

      public void actionPerformed(ActionEvent e)
      {
        if (!WaitFor.this.isDone() && !WaitFor.this.isCancelled())
        {
          // true interrupts the worker thread. A finished or cancelled task is left as it is.
          WaitFor.this.cancel(true);
        }
      }
    };
    JButton jButton = new JButton(acaoCancelar);
    jButton.setText("Cancelar");
    return jButton;
  }

  @Override
  public void done()
  {
    // Runs on the event thread after completion or cancellation. Hiding the dialog releases the
    // blocked setVisible in actionPerformed.
    if (timer != null)
    {
      timer.stop();
    }
    if (this.jDialog != null)
    {
      this.jDialog.setVisible(false);
      this.jDialog.dispose();
    }
    this.jDialog = null;
    this.jTextArea = null;
    this.jProgressBar = null;
  }

  private boolean isMultiLinha()
  {
    if (modo == WaitFor.MODO_MULTILINHA || modo == WaitFor.MODO_MULTILINHA_PROGRESSBAR)
    {
      return true;
    }
    return false;
  }

  private boolean isMonoLinha()
  {
    if (modo == WaitFor.MODO_MONOLINHA || modo == WaitFor.MODO_MONOLINHA_PROGRESSBAR)
    {
      return true;
    }
    return false;
  }

  private boolean hasTextArea()
  {
    if (isMultiLinha() || isMonoLinha())
    {
      return true;
    }
    return false;
  }

  private boolean hasProgressbar()
  {
    if (modo == WaitFor.MODO_MONOLINHA_PROGRESSBAR ||
        modo == WaitFor.MODO_MULTILINHA_PROGRESSBAR ||
        modo == WaitFor.MODO_PROGRESSBAR)
    {
      return true;
    }
    return false;
  }

  @Override
  protected void process(List<String> chunks)
  {
    // Text published while no dialog component exists is dropped. Multi-line appends each chunk,
    // so line breaks come from the caller. Single-line keeps only the last chunk of a batch.
    for (String texto : chunks)
    {
      if (isMultiLinha() && jTextArea != null)
      {
        jTextArea.append(texto);
      }
      else if (isMonoLinha() && jLabel != null)
      {
        jLabel.setText(texto);
      }
    }
  }

  public void propertyChange(PropertyChangeEvent propertyChangeEvent)
  {
    if (jProgressBar != null && "progress".equals(propertyChangeEvent.getPropertyName()))
    {
      // SwingWorker progress runs from 0 to 100, the default range of JProgressBar, so it is set
      // as is.
      int progress = (Integer) propertyChangeEvent.getNewValue();
      jProgressBar.setValue(progress);
    }
  }

  @TestMethod(value = "Testa Classe WaitFor")
  public static void testaWaitFor()
  {
    {
      // Each start blocks on its modal dialog, so the five tests run in turn, about ten seconds
      // each. Progress stops at 90.
      WaitFor<Void> waitFor = new WaitFor<Void>(WaitFor.MODO_MULTILINHA_PROGRESSBAR, SysRuntime.getMainFrame(), "Teste de WaitFor")
      {
        protected Void doInBackground() throws Exception
        {
          for (int i = 0; i < 10 && !isCancelled(); i++)
          {
            publish("* " + i + "\n");
            setProgress(i * 10);
            Thread.sleep(1000);
          }
          return null;
        }
      };
      waitFor.start();
    }

    {
      WaitFor<Void> waitFor = new WaitFor<Void>(WaitFor.MODO_MONOLINHA_PROGRESSBAR, SysRuntime.getMainFrame(), "Teste de WaitFor")
      {
        protected Void doInBackground() throws Exception
        {
          for (int i = 0; i < 10 && !isCancelled(); i++)
          {
            publish("* " + i + "\n");
            setProgress(i * 10);
            Thread.sleep(1000);
          }
          return null;
        }
      };
      waitFor.start();
    }

    {
      WaitFor<Void> waitFor = new WaitFor<Void>(WaitFor.MODO_MULTILINHA, SysRuntime.getMainFrame(), "Teste de WaitFor")
      {
        protected Void doInBackground() throws Exception
        {
          for (int i = 0; i < 10 && !isCancelled(); i++)
          {
            publish("* " + i + "\n");
            setProgress(i * 10);
            Thread.sleep(1000);
          }
          return null;
        }
      };
      waitFor.start();
    }

    {
      WaitFor<Void> waitFor = new WaitFor<Void>(WaitFor.MODO_MONOLINHA, SysRuntime.getMainFrame(), "Teste de WaitFor")
      {
        protected Void doInBackground() throws Exception
        {
          for (int i = 0; i < 10 && !isCancelled(); i++)
          {
            publish("* " + i + "\n");
            setProgress(i * 10);
            Thread.sleep(1000);
          }
          return null;
        }
      };
      waitFor.start();
    }

    {
      WaitFor<Void> waitFor = new WaitFor<Void>(WaitFor.MODO_PROGRESSBAR, SysRuntime.getMainFrame(), "Teste de WaitFor")
      {
        protected Void doInBackground() throws Exception
        {
          for (int i = 0; i < 10 && !isCancelled(); i++)
          {
            publish("* " + i + "\n");
            setProgress(i * 10);
            Thread.sleep(1000);
          }
          return null;
        }
      };
      waitFor.start();
    }
  }
}
