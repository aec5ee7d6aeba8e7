/*
 * Contract for inline field editors. It extends Swing's CellEditor with access to the bound row
 * value or filter field, raw and formatted contents, change tracking and cursor-style edit
 * commands. CellEditorFactory returns implementations built from either a SysValor or a
 * SysFiltroCampo.
 */
package com.quadelor.jbusiness.gui.celleditors;

import com.quadelor.sys.filtro.SysFiltroCampo;
import com.quadelor.sys.valor.SysValor;

import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.event.CellEditorListener;

public interface DBCampo extends CellEditor {

	public Object getValor();

	public SysValor getSysValor();

	public SysFiltroCampo getSysFiltroCampo();

	public void setValor(Object valor);

	public void setSysValor(SysValor sysValor);

	public void setSysFiltroCampo(SysFiltroCampo sysFiltroCampo);

	public String getResultado();

	public boolean stopCellEditing();

	public JComponent getEditorComponent();

	public void editaCampoCompleto();

	public void editaCampoClear();

	public void editaCampoString(String texto);

	public void editaCampoRight();

	public void editaCampoLeft();

	public void cancelCellEditing();

	public boolean isChanged();
	
	public void addCellEditorListener(CellEditorListener l);

	public void removeCellEditorListener(CellEditorListener l);
	
	public void fireEditingStopped();

	public void fireEditingCanceled();

}
