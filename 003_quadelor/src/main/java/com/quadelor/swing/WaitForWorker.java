package com.quadelor.swing;

import java.awt.Component;

/**
 * Uma implementacao concreta de WaitFor.<p>
 * É necessário um Worker ( SwingWorker<Void, Object) que faz o Feedback para este Waiter
 * por meio de publish(String mensagemTexto); <br>
 * ou setProgress(Integer%); e<br>
 * passa a mensagem de Cancelamento por meio de<br>
 *     if(isCancelado()) {<br>
 *         long s = System.currentTimeMillis();<br>
 *          . . . <br>
 *         . . . <br>
 *         return null;<br>
 *     }<br>
 *
 */
public class WaitForWorker extends WaitFor<Void> {

    
  /**
   * Package-private; doInBackground returns at once, so done() closes the dialog almost
   * immediately.
   */
  WaitForWorker(String modo, Component owner,  String title) {
    super(modo, owner, title);
  }

  protected Void doInBackground() throws Exception {
    return null;
  }

}
