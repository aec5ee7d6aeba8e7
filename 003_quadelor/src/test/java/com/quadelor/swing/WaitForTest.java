package com.quadelor.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.BancoDeTeste;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** The progress dialog of a task (SysTarefa.executaTarefaWaitFor) and the task's own dialog. */
public class WaitForTest {

	private volatile JDialog dialogoDaTarefa;

	@Test(timeout = 60000)
	public void dialogoDaTarefaRespondeComOProgressoAberto() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		AtomicInteger cliquesNaJanela = new AtomicInteger();
		JButton botaoDaJanela = new JButton("Janela");
		botaoDaJanela.addActionListener(e -> cliquesNaJanela.incrementAndGet());
		JFrame janela = new JFrame("Principal");
		SwingUtilities.invokeAndWait(() -> {
			janela.add(botaoDaJanela, BorderLayout.NORTH);
			janela.setBounds(0, 0, 800, 600);
			janela.setVisible(true);
		});
		// as the task's script does: a dialog of its own, ownerless, opened by the worker
		WaitFor<Object> waitFor = new WaitFor<Object>("MONOLINHA_PROGRESSBAR_NOCANCEL", janela, "", 30, 40, 0) {
			@Override
			protected Object doInBackground() throws Exception {
				enviaMensagem("EXECUTANDO...");
				JOptionPane jOptionPane = new JOptionPane("Tarefa", JOptionPane.INFORMATION_MESSAGE);
				JDialog jDialog = jOptionPane.createDialog(null, "Tarefa");
				jDialog.setLocation(600, 500);
				dialogoDaTarefa = jDialog;
				jDialog.setVisible(true);
				return jOptionPane.getValue();
			}

			@Override
			public JDialog getJDialog() {
				// the event thread is late in making the progress dialog: the task's dialog, if
				// the task is already running, comes first (at most a second)
				for (int i = 0; jDialog == null && i < 20 && (dialogoDaTarefa == null || !dialogoDaTarefa.isShowing()); i++)
					pausa(50);
				return super.getJDialog();
			}
		};
		SwingUtilities.invokeLater(waitFor::start);
		while (dialogoDaTarefa == null || !dialogoDaTarefa.isShowing() || waitFor.jDialog == null || !waitFor.jDialog.isShowing())
			pausa(50);
		pausa(500);
		try {
			Robot robot = new Robot();
			// the main window stays out of use while the task runs
			clica(robot, botaoDaJanela);
			// the user answers the task's dialog
			clica(robot, BancoDeTeste.find(dialogoDaTarefa, JButton.class));
			for (int i = 0; i < 100 && !waitFor.isDone(); i++)
				pausa(50);
			assertTrue("o diálogo da tarefa não atendeu ao clique", waitFor.isDone());
			assertEquals(JOptionPane.OK_OPTION, waitFor.get());
			assertEquals(0, cliquesNaJanela.get());
		} finally {
			dialogoDaTarefa.setVisible(false);
			SwingUtilities.invokeAndWait(janela::dispose);
		}
	}

	private static void clica(Robot robot, Component component) {
		Point p = component.getLocationOnScreen();
		robot.mouseMove(p.x + component.getWidth() / 2, p.y + component.getHeight() / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		pausa(300);
	}

	private static void pausa(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
