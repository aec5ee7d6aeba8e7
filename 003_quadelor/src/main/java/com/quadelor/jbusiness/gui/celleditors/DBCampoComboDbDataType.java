/*
 * Swing combo box of DbDataType entries that acts as a table cell editor and binds its selection
 * to either a SysValor or a SysFiltroCampo, with the SysValor taking precedence wherever both are
 * set. Each selection reaches itemStateChanged, which goes through setTipo(tipo, false): the
 * superclass updates the display, then the type's id is written into the SysValor, or the filter
 * is replaced by one built from the id and name. stopCellEditing re-applies the selection, saves
 * the SysValor and only then notifies CellEditorListeners. The binding setters seed the combo from
 * the stored value with reset set to true.
 */
package com.quadelor.jbusiness.gui.celleditors;

import com.quadelor.DbDataType;
import com.quadelor.Debug;
import com.quadelor.jbusiness.gui.components.CampoComboDbDataType;
import com.quadelor.sys.filtro.SysFiltroCampo;
import com.quadelor.sys.filtro.SysFiltroCampoExato;
import com.quadelor.sys.valor.SysValor;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EventObject;

import javax.swing.ComboBoxEditor;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class DBCampoComboDbDataType extends CampoComboDbDataType implements DBCampo, ItemListener {
	private static final long serialVersionUID = 1L;

	private SysValor sysValor;
	private SysFiltroCampo sysFiltroCampo;

	public DBCampoComboDbDataType() {
		init();
	}

	public DBCampoComboDbDataType(SysValor sysValor) {
		init();
		this.setSysValor(sysValor);
	}

	public DBCampoComboDbDataType(SysFiltroCampo sysFiltroCampo) {
		init();
		this.setSysFiltroCampo(sysFiltroCampo);
	}

	protected void init() {
		super.init();
		setOpaque(true);
		setBackground(Color.YELLOW);

		this.addItemListener(this);
	}

	@Override
	public void itemStateChanged(ItemEvent itemEvent) {
		if (itemEvent.getStateChange() != ItemEvent.SELECTED) {
			return;
		}

		if (!(itemEvent.getItem() instanceof DbDataType)) {
			return;
		}

		DbDataType tipo = (DbDataType) itemEvent.getItem();

		this.setTipo(tipo);
	}

	public Object getValor() {
		return this.getSelectedItem();
	}

	public SysValor getSysValor() {
		return sysValor;
	}

	public SysFiltroCampo getSysFiltroCampo() {
		return sysFiltroCampo;
	}

	/**
	 * A null value clears the selection through setTipo, which also clears a bound SysValor; a
	 * String is resolved by name in the superclass; any other type only logs and leaves the state
	 * as it was.
	 */
	public void setValor(Object valor) {
		if (valor == null) {
			this.setTipo((DbDataType) null);
		} else if (valor instanceof DbDataType) {
			DbDataType tipo = (DbDataType) valor;
			this.setTipo(tipo);
		} else if (valor instanceof String) {
			String nomeTipo = (String) valor;
			this.setTipo(nomeTipo);
		} else {
			Debug.debug(new Throwable(), "O parâmetro valor deve ser SysCampoFormatado.Tipo ou String.");
		}
	}

	/**
	 * A null argument is ignored and keeps any earlier binding. The stored value is loaded first
	 * if incomplete, and only an Integer value seeds the combo. Editability then follows the
	 * value's own flag.
	 */
	public void setSysValor(SysValor sysValor) {
		if (sysValor == null) {
			return;
		}

		this.sysValor = sysValor;

		if (!sysValor.isComplete()) {
			sysValor.loadValor();
		}

		if (sysValor.getValor() instanceof Integer) {
			this.setTipo((Integer) sysValor.getValor(), true);
		}

		this.setEditable(sysValor.isEditavel());
	}

	/**
	 * Any filter makes the combo editable, but only an exact filter seeds the selection, and only
	 * from a String value of its SysValor, which is loaded first if incomplete.
	 */
	public void setSysFiltroCampo(SysFiltroCampo sysFiltroCampo) {
		this.sysFiltroCampo = sysFiltroCampo;
		this.setEditable(true);

		if (!(sysFiltroCampo instanceof SysFiltroCampoExato)) {
			return;
		}

		SysFiltroCampoExato sysFiltroCampoExato = (SysFiltroCampoExato) sysFiltroCampo;
		SysValor sysValor = sysFiltroCampoExato.getSysValor();

		if (!sysValor.isComplete()) {
			sysValor.loadValor();
		}

		if (sysValor.getValor() instanceof String) {
			this.setTipo((String) sysValor.getValor(), true);
		}
	}

	public String getResultado() {
		return this.getNomeTipo();
	}

	@Override
	public Object getCellEditorValue() {
		if (sysValor != null) {
			return this.getSysValor();
		} else if (sysFiltroCampo != null) {
			return this.getSysFiltroCampo();
		}

		return this.getValor();
	}

	@Override
	public boolean isCellEditable(EventObject e) {
		if (sysValor != null) {
			return sysValor.isEditavel();
		}

		return true;
	}

	@Override
	public boolean shouldSelectCell(EventObject e) {
		return true;
	}

	@Override
	protected boolean setTipo(DbDataType tipo) {
		return this.setTipo(tipo, false);
	}

	@Override
	protected boolean setTipo(DbDataType tipo, boolean reset) {
		super.setTipo(tipo, reset);

		Object id = null;
		String valor = null;

		if (tipo != null) {
			id = tipo.id();
			valor = tipo.getName();
		}

		// The display is updated by the superclass even when nothing is bound or the value is
		// unchanged; the result of that call is not used.
		if (sysValor != null) {
			if ((sysValor.getValor() == null) && (id == null)) {
				return false;
			}

			if ((sysValor.getValor() != null) && sysValor.getValor().equals(id)) {
				return false;
			}

			if ((sysValor.getValor() != null) && (id == null)) {
				sysValor.updateValor(null);
			} else {
				sysValor.updateValor(id);
			}

			sysValor.setResultado(valor);

			return true;
		} else if (sysFiltroCampo != null) {
			// The reference check covers both results being null; the equals check covers equal
			// names held in different String objects.
			if (sysFiltroCampo.getResultado() == valor) {
				return false;
			}

			if ((sysFiltroCampo.getResultado() != null) && sysFiltroCampo.getResultado().equals(valor)) {
				return false;
			}

			// The filter is replaced rather than mutated, so later reads of sysFiltroCampo see the
			// new instance.
			sysFiltroCampo = SysFiltroCampo.getSysFiltroCampo(sysFiltroCampo, id, valor);

			return true;
		}

		return false;
	}

	@Override
	public boolean stopCellEditing() {
		if (!this.stopEditing()) {
			return false;
		}

		this.setValor(getSelectedItem());

		SysValor sysValor = getSysValor();

		if ((sysValor != null) && (!sysValor.saveValor())) {
			return false;
		}

		fireEditingStopped(); // Make the renderer reappear.

		return true;
	}

	@Override
	public void cancelCellEditing() {
		// With unsaved changes the superclass cancel routine runs instead of firing
		// editingCanceled here.
		if (this.isChanged()) {
			super.cancelaEdicao();
		} else {
			this.fireEditingCanceled();
		}
	}

	@Override
	public JComponent getEditorComponent() {
		return (JComponent) this.getEditor();
	}

	@Override
	public void editaCampoCompleto() {
		ComboBoxEditor editor = this.getEditor();

		if (editor instanceof JTextField) {
			JTextField jTextField = (JTextField) editor;

			jTextField.requestFocus();

			int Sel = jTextField.getSelectionEnd();

			jTextField.setSelectionStart(0);
			jTextField.setSelectionEnd(Sel);
		}
	}

	@Override
	public void editaCampoClear() {
		ComboBoxEditor editor = this.getEditor();

		if (editor instanceof JTextField) {
			JTextField jTextField = (JTextField) editor;

			jTextField.requestFocus();
			jTextField.setText(null);
			jTextField.setSelectionStart(0);
			jTextField.setSelectionEnd(0);
		}
	}

	@Override
	public void editaCampoString(String texto) {
		ComboBoxEditor editor = this.getEditor();

		if (editor instanceof JTextField) {
			JTextField jTextField = (JTextField) editor;

			jTextField.requestFocus();
			jTextField.setText(texto);
		}
	}

	@Override
	public void editaCampoRight() {
		ComboBoxEditor editor = this.getEditor();

		if (editor instanceof JTextField) {
			JTextField jTextField = (JTextField) editor;

			jTextField.requestFocus();

			int Sel = jTextField.getSelectionEnd();

			jTextField.setSelectionStart(Sel);
			jTextField.setSelectionEnd(Sel);
		}
	}

	@Override
	public void editaCampoLeft() {
		ComboBoxEditor editor = this.getEditor();

		if (editor instanceof JTextField) {
			JTextField jTextField = (JTextField) editor;

			jTextField.requestFocus();
			jTextField.setSelectionStart(0);
			jTextField.setSelectionEnd(0);
		}
	}

	@Override
	public void addCellEditorListener(CellEditorListener cellEditorListener) {
		listenerList.add(CellEditorListener.class, cellEditorListener);
	}

	@Override
	public void removeCellEditorListener(CellEditorListener cellEditorListener) {
		listenerList.remove(CellEditorListener.class, cellEditorListener);
	}

	public synchronized CellEditorListener[] getCellEditorListeners() {
		return listenerList.getListeners(CellEditorListener.class);
	}

	@Override
	public void fireEditingStopped() {
		Object[] listeners = listenerList.getListenerList();

		ChangeEvent changeEvent = new ChangeEvent(this);

		// The listener list stores class and listener in pairs, so the loop steps by two from the
		// end and notifies the most recently added listener first, all with one shared
		// ChangeEvent.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CellEditorListener.class) {
				((CellEditorListener) listeners[i + 1]).editingStopped(changeEvent);
			}
		}
	}

	@Override
	public void fireEditingCanceled() {
		Object[] listeners = listenerList.getListenerList();

		ChangeEvent changeEvent = new ChangeEvent(this);

		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CellEditorListener.class) {
				((CellEditorListener) listeners[i + 1]).editingCanceled(changeEvent);
			}
		}
	}
}
