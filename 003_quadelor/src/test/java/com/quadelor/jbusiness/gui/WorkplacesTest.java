package com.quadelor.jbusiness.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** The workplaces' own actions: close, rename, split and move of tabs. */
public class WorkplacesTest {

	@Test(timeout = 60000)
	public void acoesSemWorkplaceEAbaMovida() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(() -> {
			// with no workplace left, close and rename do nothing
			Workplaces workplaces = new Workplaces();
			workplaces.closeWorkplace();
			workplaces.renomeiaWorkplace();
			assertEquals(0, workplaces.getTabCount());
			// a split pane whose sides are not panels can close
			assertTrue(new WorkplaceSplitPane().canClose(null));
			// a tab moved right still follows its panel's name
			WorkplaceTabbedPane wTabbedPane = new WorkplaceTabbedPane();
			JPanel a = new JPanel();
			a.setName("A");
			wTabbedPane.add(a);
			JPanel b = new JPanel();
			b.setName("B");
			wTabbedPane.add(b);
			wTabbedPane.setSelectedIndex(0);
			wTabbedPane.moveDireita(0);
			a.setName("Clientes");
			assertEquals("Clientes", wTabbedPane.getTitleAt(1).trim());
		});
	}
}
