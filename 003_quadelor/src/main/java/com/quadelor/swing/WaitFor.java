/*
 * Runs a background task as a SwingWorker while a modal dialog shows its messages, its progress or
 * a cancel button, according to a mode string. start() launches the worker and shows the dialog,
 * either at once or after a one-shot Swing timer. Strings sent with publish or enviaMensagem reach
 * process() on the event thread, which appends or displays them or treats a few marker strings as
 * commands. Progress set on the worker reaches the bar through propertyChange. done() closes the
 * dialog and drops its components, so a later getJDialog builds a fresh one; subclasses supply
 * doInBackground.
 */
package com.quadelor.swing;

import com.quadelor.TestMethod;
import com.quadelor.sys.SysExecucao;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.Timer;

/**
 * Implementa um Waiter para inicializacao mais simples <br>
 * de Workers que tenham um Dialog para emitir mensagens. <hr>
 * <br>Esta classe funciona como se fosse um SwingWorker.
 * <p> 
 * Ao mudar o modo ( setModo() ) os componentes sao ressetados para
 * serem recriados na proxima exibicao do dialogo.
 */
public abstract class WaitFor<T> extends  SwingWorker<T, Object> implements PropertyChangeListener, ActionListener {
	
	/**
	 * Every mode test compares with ==, so callers must pass these constants themselves; an equal
	 * string built at run time matches no mode and gets a dialog with none of the optional parts.
	 */
	public  static final String	MODO_MONOLINHA							= "MONOLINHA";
	public  static final String	MODO_MULTILINHA							= "MULTILINHA";
	public  static final String	MODO_MONOLINHA_PROGRESSBAR				= "MONOLINHA_PROGRESSBAR";
	public  static final String	MODO_MULTILINHA_PROGRESSBAR				= "MULTILINHA_PROGRESSBAR";
	public  static final String	MODO_PROGRESSBAR						= "PROGRESSBAR";
	public  static final String	MODO_MONOLINHA_NOCANCEL					= "MONOLINHA_NOCANCEL";
	public  static final String	MODO_MULTILINHA_NOCANCEL				= "MULTILINHA_NOCANCEL";
	public  static final String	MODO_MONOLINHA_PROGRESSBAR_NOCANCEL		= "MONOLINHA_PROGRESSBAR_NOCANCEL";
	public  static final String	MODO_MULTILINHA_PROGRESSBAR_NOCANCEL	= "MULTILINHA_PROGRESSBAR_NOCANCEL";
	public  static final String	MODO_PROGRESSBAR_NOCANCEL				= "PROGRESSBAR_NOCANCEL";
	public  static final String	MODO_ONLY_CANCEL						= "ONLY_CANCEL";
	public  static final String	MODO_NONE								= "NONE";
	 
	/**
	 * Shared by all instances; the label's preferred size is computed in multiples of this value,
	 * so changing it rescales single-line dialogs too.
	 */
	private static       int	fontSize	= 12;
	private static       Font	font		= new Font("Monospaced", Font.PLAIN, fontSize);

	/**
	 * Set by setLoopProgressoExecucao and interrupted and cleared by done() or by a "<<HIDE>>"
	 * message, which ends the loop.
	 */
	private Thread		threadLoopProgressBar	= null;

	/**
	 * Size in characters of the multi-line text area; cols also sets the single-line label width.
	 */
	protected int  rows						= 25;
	protected int  cols						= 80;
	
	protected String		modo;
	protected Component	    owner;
	protected String		title;
	protected JDialog		jDialog;
	protected JTextArea 	jTextArea;
	protected JLabel		jLabel;

	protected JProgressBar		jProgressBar;
	protected javax.swing.Timer	timer;

	protected int		delay	= 0;
	/**
	 * Holds only the last value passed to enviaMensagem; direct publish calls from a subclass do
	 * not update it.
	 */
	protected Object	mensagem	= null;
	/**
	 * When non-null in a single-line mode, process() shows this image as the label icon instead of
	 * the message text.
	 */
	protected BufferedImage	image	= null;

	/**
	 * Chama construtor default com linhas=25 e colunas=80
	 */
	public WaitFor(String modo, Component owner, String title) {
		this(modo, owner, title, 25, 80, 0);
	}
	/**
	 * Chama construtor default com modo=ONLY_CANCEL
	 */
	public WaitFor(String title, int rows, int cols, int delay) {
		// With a null owner, getJDialog later falls back to the window that holds focus.
		this(MODO_ONLY_CANCEL, null, title, rows, cols, delay);
	}

	public WaitFor(String modo, Component owner, String title, int rows, int cols, int delay) {

		this.rows   = rows;
		this.cols   = cols;

		// setModo clears the dialog reference, so the setTitle call after it only stores the
		// title.
		setModo(modo);
		setOwner(owner);
		setTitle(title);

		// A delay of zero or less leaves timer null and the dialog opens as soon as start() runs;
		// a positive delay gives a one-shot timer that calls actionPerformed once, on the event
		// thread, after that many milliseconds.
		if(delay > 0) {
			timer = new Timer(0, this);
			timer.setInitialDelay(delay);
			timer.setRepeats(false);
		}

	}


	// ----------- Métodos que devem ser Chamados a partir de "fora" desta Classe -----------------------------------------

	public void setModo(String modo) {
		// Dropping the components makes the next getJDialog rebuild the layout for the new mode.
		this.modo = modo;
		this.jDialog    = null; 
		this.jTextArea  = null; 
		this.jProgressBar  = null;
	}

	public void setOwner(Component owner) {
		this.owner = owner;
	}

	public void setTitle(String title) {

		this.title = title;

		// Keeps an already built dialog in step with the stored title.
		if(jDialog != null) jDialog.setTitle(title);
	}

	public void start() {
		// actionPerformed blocks until the modal dialog is hidden, so the worker starts when the
		// dialog opens: a dialog that the task opens is then shown after this one, which does not
		// block it. Shown before, it would be blocked by this one until the task ends.
		if(timer == null && modo != MODO_NONE) {
			getJDialog().addWindowListener(new WindowAdapter() {
				@Override
				public void windowOpened(WindowEvent e) {
					execute();
				}
			});
		} else {
			execute();
		}
		if(timer == null) {
			this.actionPerformed(null);
		} else {
			// With a delay the worker is already running, and if it finishes first, done() stops
			// the timer, so short tasks never show a dialog.
			timer.start();
		}
	}

	/**
	 * Stores the value for getMensagem and queues it for process(); in text modes it must be a
	 * non-null String, since process() calls equals on it and casts it.
	 */
	public void enviaMensagem(Object mensagem) {
		this.mensagem = mensagem;
		publish(mensagem);
	}

	public Object getMensagem() {
		return this.mensagem;
	}

	public void setBarraProgresso(int progress) {
		// SwingWorker accepts only 0 to 100 here and throws IllegalArgumentException otherwise.
		setProgress(progress);
	}

	public int getBarraProgresso() {
		return getProgress();

	}

	final public boolean isCancelado() {
		return super.isCancelled();
	}

	public BufferedImage getImage() {
		return image;
	}

	public void setImage(BufferedImage image) {
		this.image = image;
	}
	// ----------- A Partir daqui métodos para uso da Classe. -------------------------------------------------------
        @Override
	public void actionPerformed(ActionEvent ae) {

		// In MODO_NONE the worker runs with no dialog at all; start() has already executed it.
		if(modo == MODO_NONE )
			return;

		//--- addPropertyChange ---
		addPropertyChangeListener(this);

		//--- Criar Dialog ---
		JDialog jDialog = getJDialog();		
		if(jDialog == null)
			return;

		// The dialog is modal, so this call returns only after done(), the cancel button or a
		// "<<HIDE>>" message hides it.
		jDialog.setVisible(true);	
	}


	// Retorna a JDialog cria automaticamente pelo Waiter.
        @SuppressWarnings("LocalVariableHidesMemberVariable")
	public JDialog getJDialog() {

		// Built once and cached until done() or setModo clears it; start() and actionPerformed
		// both rely on getting the same instance.
		if(jDialog != null) return jDialog;


		// Tipos de parent (owner) conhecidos ...
		Component root = null;

		// try to find a focused component
		if(this.owner == null) {
			// May still be null when no window of this application has focus, which leads to the
			// ownerless branch below.
			this.owner = FocusManager.getCurrentManager().getFocusedWindow();
		}

		// try to find the parent via the top level ancestor
		if(this.owner != null && 
				! (this.owner instanceof Frame ) && 
				! (this.owner instanceof Dialog)   && 
				! (this.owner instanceof Window)
				) {
			// An owner that is not a window is cast to JComponent, so it must be one; a component
			// not yet in a window yields null and again an ownerless dialog.
			this.owner = ((JComponent)this.owner).getTopLevelAncestor();
		}			

		// Cria o dialogo de acordo com o tipo do owner
		if (this.owner instanceof Frame) {
			root    = this.owner;
			jDialog = new JDialog((Frame)  root, this.title);
		} else if (this.owner  instanceof Dialog){
			root    = this.owner ;
			jDialog = new JDialog((Dialog)root,  this.title);
		} else if (this.owner instanceof Window) {
			root    =  this.owner;
			jDialog = new JDialog((Window)root,  this.title);
		} else {
			root    = null;
			// Without a parent the dialog gets the application logo as its own icon.
			jDialog = new JDialog(  (Window) null,  this.title);
			jDialog.setIconImage(SysExecucao.getLogo());

		}
		jDialog.setModal(true);

		jDialog.setLayout(new BorderLayout());

		// jTextArea ou jLabel
		if(hasTextArea()) {
			// In a single-line mode with a bar, the label goes NORTH so the horizontal bar can
			// take CENTER; otherwise the text takes CENTER.
			if(!isMultiLinha() && hasProgressbar() ) {
				jDialog.add(getTextComponent(),BorderLayout.NORTH);
			} else {
				jDialog.add(getTextComponent(),BorderLayout.CENTER);
			}
		}

		// jProgressBar
		if(hasProgressbar()) {
			// A multi-line dialog puts a vertical bar WEST beside the text area, which keeps the
			// CENTER slot for the text.
			if(isMultiLinha() ) {
				JProgressBar pb = this.getJProgressBar();
				pb.setOrientation(SwingConstants.VERTICAL);			
				jDialog.add(pb,BorderLayout.WEST);
			} else {
				JProgressBar pb = this.getJProgressBar();
				pb.setOrientation(SwingConstants.HORIZONTAL);			
				jDialog.add(pb,BorderLayout.CENTER);
			}
		}

		// botao cancelar
		if(hasCancelButton()) {
			JButton b = this.getJButtonCancelar();
			jDialog.add(b,BorderLayout.SOUTH);
		} else {
			// Without a cancel button the close box is also disabled, so the dialog closes only
			// through done() or "<<HIDE>>".
			jDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		}


		jDialog.pack();

		// A null root centres the dialog on the screen.
		jDialog.setLocationRelativeTo(root);

		return jDialog;
	}	
	
	 public JComponent getTextComponent() {
         JComponent ret = null;
         if(isMultiLinha()) {

                 // Each call creates new components and overwrites jTextArea or jLabel, so
                 // process() writes to whichever text component was built last.
                 jTextArea = new JTextArea(rows,cols); 
                 jTextArea.setFont(font);
                 jTextArea.setEditable(false);
                 ret = new JScrollPane(jTextArea);
         } else if(isMonoLinha()) {
                 jLabel = new JLabel();
                 jLabel.setFont(font);
                 jLabel.setHorizontalAlignment(SwingConstants.CENTER);
                 jLabel.setHorizontalTextPosition(SwingConstants.CENTER);
                 jLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
                 // With cols 80 and fontSize 12 the label is 960 by 24 pixels, or 960 by 240 when
                 // an image is already set before the dialog is built.
                 int fatorAltura = image != null ? 20 : 2;
                 jLabel.setPreferredSize(new Dimension( cols * fontSize,  fatorAltura * fontSize));

                 ret = jLabel;
         }
         // Null for modes without text; getJDialog calls this only when hasTextArea() is true.
         return ret;
	 }
	 
	public JProgressBar getJProgressBar() {
		if(jProgressBar == null) {
			jProgressBar = new JProgressBar();
		}		
		return jProgressBar;
	}

	public JButton getJButtonCancelar() {

		// ActionPerformed
		AbstractAction acaoCancelar = new AbstractAction("Cancela") {

			private static final long serialVersionUID = 1L;
                        @Override
			public void actionPerformed(ActionEvent ae) {                
				// Does nothing once the task has finished or was already cancelled, so repeated
				// clicks cause no second cancel.
				if(!isDone()) {
					if(!isCancelled()) {
						// true interrupts the background thread, so sleeps and waits in
						// doInBackground end with InterruptedException; SwingWorker then calls
						// done(), which closes the dialog.
						cancel(true);
						publish("<<HIDE>>");
					}
				}
			}

		};
		JButton ret = new JButton(acaoCancelar);
		// The visible text set here replaces the action's own name on the button.
		ret.setText("Cancelar");
		return ret;
	}	

        @Override
	public void done() {
		// Runs on the event thread after doInBackground returns, throws or is cancelled.
		if(timer != null) timer.stop();
		if(jDialog != null) jDialog.setVisible(false);
		if(jDialog != null) jDialog.dispose();
		jDialog   = null; 
		jTextArea = null;
		jProgressBar = null;
		setImage(null);
		
		// Also stops the moving bar started by setLoopProgressoExecucao.
		if(threadLoopProgressBar != null) {
		    threadLoopProgressBar.interrupt();
		    threadLoopProgressBar = null;
		}
	}	
	
	
	// ----------- Métodos privados que controlam a apresentacao -------------------------------------------------------
	private boolean isMultiLinha() {
		// Together with the next three predicates this gives the layout per mode: MONOLINHA and
		// MULTILINHA variants have text, those with PROGRESSBAR have a bar, those without NOCANCEL
		// have a button, ONLY_CANCEL has just the button and NONE has nothing.
		if(this.modo == MODO_MULTILINHA || this.modo == MODO_MULTILINHA_PROGRESSBAR
				|| this.modo == MODO_MULTILINHA_NOCANCEL || this.modo == MODO_MULTILINHA_PROGRESSBAR_NOCANCEL) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isMonoLinha() {
		if(this.modo == MODO_MONOLINHA || this.modo == MODO_MONOLINHA_PROGRESSBAR
				|| this.modo == MODO_MONOLINHA_NOCANCEL || this.modo == MODO_MONOLINHA_PROGRESSBAR_NOCANCEL) {
			return true;
		} else {
			return false;
		}
	}

	private boolean hasTextArea() {
		if( ! (isMultiLinha() || isMonoLinha())) return false;
		return true;
	}

	private boolean hasProgressbar() {
		if(this.modo == MODO_MONOLINHA_PROGRESSBAR
				|| this.modo == MODO_MULTILINHA_PROGRESSBAR
				|| this.modo == MODO_PROGRESSBAR
				|| this.modo == MODO_MONOLINHA_PROGRESSBAR_NOCANCEL
				|| this.modo == MODO_MULTILINHA_PROGRESSBAR_NOCANCEL
				|| this.modo == MODO_PROGRESSBAR_NOCANCEL) {
			return true;
		} else {
			return false;
		}

	}

	private boolean hasCancelButton() {
		if(this.modo == MODO_MONOLINHA
				|| this.modo == MODO_MULTILINHA
				|| this.modo == MODO_MONOLINHA_PROGRESSBAR
				|| this.modo == MODO_MULTILINHA_PROGRESSBAR
				|| this.modo == MODO_PROGRESSBAR
				|| this.modo == MODO_ONLY_CANCEL
				) {
			return true;
		} else {
			return false;
		}

	}

	// ----------- Métodos de Implementacao de SwingWorker -------------------------------------------------------

        @Override
	protected void process(List<Object> chunks) {
		// Chunks arrive in batches, so several published values may be handled in one call, in the
		// order they were published.
		System.out.println("WaitFor.process:");

		for(Object texto : chunks) {
			System.out.println("WaitFor.process.chunks: "+texto);
			// "<<CLEAR>>", "<<HIDE>>" and "<<SHOW>>" are commands rather than text; any other
			// value is shown as a message.
			if(texto.equals("<<CLEAR>>")) {
				// Only has effect in multi-line modes, once jTextArea exists.
				if(jTextArea != null) jTextArea.setText(null);
				setImage(null);
			} 

			else if(texto.equals("<<HIDE>>")) {
				refreshJDialog(false);
				setImage(null);
				// Caso ainda esteja rodando a barra de progresso ....
				if(threadLoopProgressBar != null) {
				    threadLoopProgressBar.interrupt();        
				    threadLoopProgressBar = null;
				}
			} 

			else if(texto.equals("<<SHOW>>")) {
				refreshJDialog(true);
			} 

			else if(isMultiLinha() && jTextArea != null) {
				// Each new message makes a hidden dialog visible again.
				refreshJDialog(true);
				jTextArea.append((String)texto);	
			} 

			else if( isMonoLinha() && jLabel != null && jDialog != null) {
				refreshJDialog(true);
				
				// With an image present the message text is ignored; the dialog keeps its width
				// and becomes 360 pixels tall to fit the icon.
				if(jDialog != null && image != null && image instanceof Image) {
					ImageIcon ii = new ImageIcon(image);
					jLabel.setIcon(ii);
					jDialog.setSize(jDialog.getWidth(),360);
				} else {
					jLabel.setText((String)texto);
				}

				
			} 

			// Forces an immediate repaint after each chunk, so every message in a batch is drawn
			// rather than only the last.
			if(jDialog != null && jDialog.isShowing()) jDialog.update(jDialog.getGraphics());

		}

	}

	private void refreshJDialog(boolean visivel) {
		if(jDialog != null) jDialog.setVisible(visivel);
	}

        @Override
	public  void propertyChange(PropertyChangeEvent evt) {
		// SwingWorker also fires "state" events to this listener; only progress changes move the
		// bar, and only after the bar exists.
		if (jProgressBar != null && "progress".equals(evt.getPropertyName())) {
			jProgressBar.setValue((Integer) evt.getNewValue());
		}
	}
	
	
	// ----------- Métodos JProgressbar (normalmente usado por extensoes da classe) -------------------------------------------------------	
	
	/**
	 * Quando a chamada da classe nao permite um retorno de trabalho que possa ser acompanhado por meio de <br>
	 * setProgresso o Waiter ainda vai poder mostrar uma barra em movimento indicando que esta rodando o processo. <br>
	 * por hora será feito uma rotina incrementando o progresso de 1em1.
	 */   
	public void setLoopProgressoExecucao() {
	    
	    // Gives a moving bar for tasks that cannot report real progress; it should be started
	    // after start() has shown the dialog, because it advances only while the dialog is
	    // showing.
	    this.threadLoopProgressBar = new Thread("WaitForLoopProgresso") {
		
	        @Override
	        public void run() {
                    try {
                        sleep(600);
                        
                        try {
                            while(!isInterrupted()) {
                                if(jDialog != null && jDialog.isShowing() ) {
                                    Integer p = getProgress();
                                    if(p != null) {
                                        // Wraps around to keep setProgress within 0 to 100: 99
                                        // becomes 100, then 100 becomes 1, one step every 1.5
                                        // seconds.
                                        p = (p >= 100 ? 0 : p);
                                        p = p + 1;
                                        setBarraProgresso(p);
                                    }
                                    sleep(1500);
                                }
                            } // while
                            
                        } catch(InterruptedException  e) {
                            // An interrupt from done() or "<<HIDE>>" lands here or in the outer
                            // catch, and either one ends the thread.
                            return;
                        }
                        
                    } catch (InterruptedException  e) {
                        return;
                    } catch (NullPointerException  e) {
                        System.out.println("WaitForLoopProgresso erro: "+e.getMessage());
                        return;
                    }
	        }
	    };
	    this.threadLoopProgressBar.start();
	}
	

	// ----------- Métodos de teste -------------------------------------------------------
        @TestMethod("Testa Classe WaitFor")
	public static void testaWaitFor() {
		// Each start() blocks in its modal dialog until that worker ends, so the five dialogs
		// appear one after another, each for about ten seconds.
		Window owner = FocusManager.getCurrentManager().getFocusedWindow();

		WaitFor<Void> w1 = new WaitFor<Void>(MODO_MULTILINHA_PROGRESSBAR,owner,"Teste de WaitFor") {
			protected Void doInBackground() throws Exception {
				for(int i = 0; i < 10 && ! isCancelled(); i++) {
					publish("* "+i+"\n");
					// Progress goes 0, 10, up to 90, so the bar never reaches full before done()
					// closes the dialog.
					setProgress(i*10);
					Thread.sleep(1000L);
				}		
				return null;
			}		
		};
		w1.start();

		WaitFor<Void> w2 = new WaitFor<Void>(MODO_MONOLINHA_PROGRESSBAR,owner,"Teste de WaitFor") {
			protected Void doInBackground() throws Exception {
				for(int i = 0; i < 10 && ! isCancelled(); i++) {
					publish("* "+i+"\n");
					setProgress(i*10);
					Thread.sleep(1000L);
				}		
				return null;
			}		
		};
		w2.start();

		WaitFor<Void> w3 = new WaitFor<Void>(MODO_MULTILINHA,owner,"Teste de WaitFor") {
			protected Void doInBackground() throws Exception {
				for(int i = 0; i < 10 && ! isCancelled(); i++) {
					publish("* "+i+"\n");
					setProgress(i*10);
					Thread.sleep(1000L);
				}		
				return null;
			}		
		};
		w3.start();
		
		WaitFor<Void> w4 = new WaitFor<Void>(MODO_MONOLINHA,owner,"Teste de WaitFor") {
			protected Void doInBackground() throws Exception {
				for(int i = 0; i < 10 && ! isCancelled(); i++) {
					publish("* "+i+"\n");
					setProgress(i*10);
					Thread.sleep(1000L);
				}		
				return null;
			}		
		};
		w4.start();
		
		
		WaitFor<Void> w5 = new WaitFor<Void>(MODO_PROGRESSBAR,owner,"Teste de WaitFor") {
			protected Void doInBackground() throws Exception {
				for(int i = 0; i < 10 && ! isCancelled(); i++) {
					publish("* "+i+"\n");
					setProgress(i*10);
					Thread.sleep(1000L);
				}		
				return null;
			}		
		};
		// MODO_PROGRESSBAR has no text component, so the published lines only trigger the repaint
		// in process().
		w5.start();

	} // fim de testaWaitFor()
	
	public static void testaWaitForNoCancel() {
		Window owner = FocusManager.getCurrentManager().getFocusedWindow();

		WaitFor<Void> w1;

		// With no cancel button and the close box disabled, each dialog stays until its ten-step
		// loop ends.
		w1 = new WaitFor<Void>(MODO_MULTILINHA_PROGRESSBAR_NOCANCEL,owner,"Teste de WaitFor") {
			protected Void doInBackground() throws Exception {
				for(int i = 0; i < 10 && ! isCancelled(); i++) {
					publish("* "+i+"\n");
					setProgress(i*10);
					Thread.sleep(1000L);
				}		
				return null;
			}		
		};
		w1.start();

		WaitFor<Void> w2;
		w2 = new WaitFor<Void>(MODO_MONOLINHA_PROGRESSBAR_NOCANCEL,owner,"Teste de WaitFor") {
			protected Void doInBackground() throws Exception {
				for(int i = 0; i < 10 && ! isCancelled(); i++) {
					publish("* "+i+"\n");
					setProgress(i*10);
					Thread.sleep(1000L);
				}		
				return null;
			}		
		};
		w2.start();

		WaitFor<Void> w3; 
		w3 = new WaitFor<Void>(MODO_MULTILINHA_NOCANCEL,owner,"Teste de WaitFor") {
			protected Void doInBackground() throws Exception {
				for(int i = 0; i < 10 && ! isCancelled(); i++) {
					publish("* "+i+"\n");
					setProgress(i*10);
					Thread.sleep(1000L);
				}		
				return null;
			}		
		};
		w3.start();
		
		WaitFor<Void> w4;
		w4 = new WaitFor<Void>(MODO_MONOLINHA_NOCANCEL,owner,"Teste de WaitFor") {
			protected Void doInBackground() throws Exception {
				for(int i = 0; i < 10 && ! isCancelled(); i++) {
					publish("* "+i+"\n");
					setProgress(i*10);
					Thread.sleep(1000L);
				}		
				return null;
			}		
		};
		w4.start();
		
		
		WaitFor<Void> w5;
		// Shows only the bar; nothing lets the user stop it early.
		w5 = new WaitFor<Void>(MODO_PROGRESSBAR_NOCANCEL,owner,"Teste de WaitFor") {
			protected Void doInBackground() throws Exception {
				for(int i = 0; i < 10 && ! isCancelled(); i++) {
					publish("* "+i+"\n");
					setProgress(i*10);
					Thread.sleep(1000L);
				}		
				return null;
			}		
		};
		w5.start();
	
	} // fim de testaWaitForNoCancel()
	
}// fim de WaitFor
