package com.quadelor.jbusiness.gui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadelor.DbDataType;
import com.quadelor.sys.campo.IfDataType;

import java.awt.KeyboardFocusManager;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The combos of the field editors: type lookups by name and the loaded items. */
public class CamposComboTest {

	@Test
	public void comboIfDataTypeBuscaPorNome() {
		CampoComboIfDataType combo = new CampoComboIfDataType();
		combo.setNomeTipo("Cor", true);
		assertEquals(IfDataType.Cor, combo.getSelectedItem());
		// clearing the name, typing a text and a wildcard with a bracket
		combo.setNomeTipo("", false);
		assertNull(combo.getSelectedItem());
		combo.setStrFind("Cor");
		assertEquals("Cor", combo.getEditor().getItem().toString());
		assertFalse(combo.DBRefresh("Cor%("));
		// the text names one of the listed types: leaving the field selects it
		assertFalse(combo.DBRefresh("Data_%"));
		combo.setStrFind("Data_Final");
		assertTrue(combo.stopEditing());
		assertEquals(IfDataType.Data_Final, combo.getSelectedItem());
	}

	@Test
	public void comboDbDataTypeSelecionaONomeDigitado() {
		CampoComboDbDataType combo = new CampoComboDbDataType();
		assertFalse(combo.DBRefresh("%CHAR"));
		// a text stored by Enter, then edited to a listed name
		combo.setSelectedItem("xyz");
		combo.setStrFind("NCHAR");
		assertTrue(combo.stopEditing());
		assertEquals(DbDataType.NCHAR, combo.getSelectedItem());
	}

	@Test
	public void campoComboNaoRepeteItemCarregado() {
		CampoCombo combo = new CampoCombo();
		combo.setComboItem(1, "um", true);
		combo.setComboItem(2, "dois", false);
		combo.setId(1, false);
		assertEquals(Integer.valueOf(1), combo.getId());
		assertEquals(2, combo.getItemCount());
	}

	@Test
	public void campoComboSelecionaOPrimeiroComFocoNoEditor() throws Exception {
		CampoCombo combo = new CampoCombo();
		combo.setComboItem(1, "um", false);
		combo.setComboItem(2, "dois", true);
		JFrame frame = new JFrame();
		frame.add(combo, "North");
		frame.add(new JTextField(5), "South");
		frame.pack();
		frame.setVisible(true);
		try {
			combo.getEditor().getEditorComponent().requestFocus();
			for (int i = 0; i < 50 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != combo.getEditor().getEditorComponent(); i++)
				Thread.sleep(100);
			SwingUtilities.invokeAndWait(combo::selectFirst);
			assertEquals(0, combo.getSelectedIndex());
		} finally {
			frame.dispose();
		}
	}
}
