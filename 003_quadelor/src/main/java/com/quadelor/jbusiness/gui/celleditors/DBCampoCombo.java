/*
 * Provides a table cell editor built on CampoCombo, whose ComboItem entries pair an id with
 * display text. Binding to a SysValor or a SysFiltroCampo copies the query parts and connection
 * from that field's SysCampoFormatado, and montaConsulta passes the generated SQL through the
 * binding's own processing. Each selection raises itemStateChanged, which routes through
 * setComboItem to update the value or replace the filter. stopCellEditing then saves the SysValor
 * before notifying listeners, and cancelCellEditing reverts through the superclass.
 */
package com.quadelor.jbusiness.gui.celleditors;

import com.quadelor.Debug;
import com.quadelor.jbusiness.gui.components.CampoCombo;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.detalhe.SysDetalheFormatado;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltroCampo;
import com.quadelor.sys.filtro.SysFiltroCampoExato;
import com.quadelor.sys.filtro.SysFiltroTabela;
import com.quadelor.sys.valor.SysRegistro;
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

public class DBCampoCombo extends CampoCombo implements DBCampo, ItemListener
{
	private static final long serialVersionUID = 1L;

	private SysValor sysValor;
	private SysFiltroCampo sysFiltroCampo;

	public DBCampoCombo()
	{
		init();
	}

	public DBCampoCombo(String consultaPriKey, String consultaCampo,
			String consultaFrom, String consultaWhere, SysConexao sysConexao,
			Object valor)
	{
		super(sysConexao, consultaPriKey, consultaCampo, consultaFrom, consultaWhere);
		setValor(valor);
	}

	public DBCampoCombo(SysValor sysValor)
	{
		init();
		setSysValor(sysValor);
	}

	public DBCampoCombo(SysFiltroCampo sysFiltroCampo)
	{
		init();
		setSysFiltroCampo(sysFiltroCampo);
	}

	protected void init()
	{
		super.init();
		setOpaque(true);
		setBackground(Color.YELLOW);
		addItemListener(this);
	}
	/**
	 * Returns a new empty array on each call, never null.
	 */
	protected String[] getAcoes()
	{
		return new String[0];
	}

	/**
	 * Reacts only to selection, not deselection, and only to ComboItem entries; other objects are
	 * ignored.
	 */
	public void itemStateChanged(ItemEvent itemEvent)
	{
		if (itemEvent.getStateChange() != ItemEvent.SELECTED) return;
		if ( ! (itemEvent.getItem() instanceof ComboItem)) return;

		ComboItem comboItem = (ComboItem)itemEvent.getItem();
		setComboItem(comboItem);
	}

	public Object getValor()
	{
		return getId();
	}

	public SysValor getSysValor()
	{
		return sysValor;
	}

	public SysFiltroCampo getSysFiltroCampo()
	{
		return sysFiltroCampo;
	}

	/**
	 * Only Integer ids are accepted; null or any other type is logged through Debug and ignored.
	 */
	public void setValor(Object valor)
	{
		if ( ! (valor instanceof Integer))
		{
			Debug.debug(new Throwable(), "O valor deve ser um Integer");
			return;
		}

		setId((Integer) valor, true);
	}

	/**
	 * sysValor must be non-null because its field is read at once; the query parts and connection
	 * are copied into the superclass fields before the current id and text are shown.
	 */
	public void setSysValor(SysValor sysValor)
	{
		this.sysValor = sysValor;

		SysCampoFormatado sysCampo = sysValor.getSysCampo();
		this.consultaPriKey = sysCampo.getConsultaPriKey();
		this.consultaCampo = sysCampo.getConsultaCampo();
		this.consultaFrom = sysCampo.getConsultaFrom();
		this.consultaWhere = sysCampo.getConsultaWhere();
		this.sysConexao = sysCampo.getSysTabela().getSysConexao();

		// The value is loaded first when incomplete, so getValor and getResultado below are read
		// after loading.
		if ( ! sysValor.isComplete())
		{
			sysValor.loadValor();
		}
		setComboItem((Comparable)sysValor.getValor(), sysValor.getResultado(), true);

		setEditable(sysValor.isEditavel());
	}

	public void setSysFiltroCampo(SysFiltroCampo sysFiltroCampo)
	{
		this.sysFiltroCampo = sysFiltroCampo;

		SysCampoFormatado sysCampo = sysFiltroCampo.getSysCampo();
		this.consultaPriKey = sysCampo.getConsultaPriKey();
		this.consultaCampo = sysCampo.getConsultaCampo();
		this.consultaFrom = sysCampo.getConsultaFrom();
		this.consultaWhere = sysCampo.getConsultaWhere();
		this.sysConexao = sysCampo.getSysTabela().getSysConexao();

		setEditable(true);
		
		// Only an exact filter carries a SysValor to preselect; any other filter, or an exact one
		// without a value, starts with an empty selection.
		if( ! (sysFiltroCampo instanceof SysFiltroCampoExato ))
		{
			setComboItem(null, null, true);
			return;
		}
		
		SysFiltroCampoExato sysFiltroCampoExato = (SysFiltroCampoExato) sysFiltroCampo;
		
		SysValor sysValor = sysFiltroCampoExato.getSysValor();

		if(sysValor == null)
		{
			setComboItem(null, null, true);
			return;
		}
		
		setComboItem((Comparable)sysValor.getValor(), sysValor.getResultado(), true);
	}

	public Object getCellEditorValue()
	{
		if (sysValor != null)
		{
			return getSysValor();
		}

		if (sysFiltroCampo != null)
		{
			return getSysFiltroCampo();
		}

		return getValor();
	}

	/**
	 * Follows the binding's editability when bound to a value; filters and unbound combos are
	 * always editable.
	 */
	public boolean isCellEditable(EventObject e)
	{
		if (sysValor != null)
		{
			return sysValor.isEditavel();
		}
		return true;
	}

	public boolean shouldSelectCell(EventObject eventObject)
	{
		return true;
	}

	public boolean setComboItem(ComboItem comboItem)
	{
		return setComboItem(comboItem, false);
	}

	/**
	 * The superclass applies the item first, and its result is returned unchanged when the item's
	 * id is null, so such an item never reaches the binding; a null item, by contrast, is
	 * forwarded as a null id and null text.
	 */
	public boolean setComboItem(ComboItem comboItem, boolean reset)
	{
		boolean bResult = super.setComboItem(comboItem, reset);

		Object intID = null;
		String strResultado = null;

		if (comboItem != null)
		{
			if (comboItem.id == null)
			{
				return bResult;
			}

			intID = comboItem.id;
			strResultado = comboItem.valor;
		}

		// Returns false without updating when both ids are null or are equal, as with current 7
		// and selected 7; otherwise the new id, possibly null, and its text are written and true
		// is returned.
		if (sysValor != null)
		{
			if (sysValor.getValor() == null && intID == null)
			{
				return false;
			}

			if (sysValor.getValor() != null && sysValor.getValor().equals(intID))
			{
				return false;
			}

			if (sysValor.getValor() != null && intID == null)
			{
				sysValor.updateValor(null);
			}
			else
			{
				sysValor.updateValor(intID);
			}

			sysValor.setResultado(strResultado);
			
			
			return true;
		}
		
		// Filters are compared by display text, not id; on a change the filter is replaced by the
		// factory's result, built from both id and text.
		if (sysFiltroCampo != null)
		{
			if (sysFiltroCampo.getResultado() == strResultado)
			{
				return false;
			}

			if (sysFiltroCampo.getResultado() != null && sysFiltroCampo.getResultado().equals(strResultado))
			{
				return false;
			}

			sysFiltroCampo = SysFiltroCampo.getSysFiltroCampo(
					sysFiltroCampo, intID, strResultado);

			return true;
		}
		
		// An unbound combo reports false even though the superclass has applied the item.
		return false;
	}

	/**
	 * The superclass stopEditing must succeed first. The selected item is then cast to ComboItem,
	 * so it must be a ComboItem or null, and a failed saveValor keeps editing open without
	 * notifying listeners.
	 */
	public boolean stopCellEditing()
	{
		if ( ! stopEditing())
		{
			return false;
		}

		setComboItem((ComboItem) getSelectedItem());

		SysValor sysValor = getSysValor();

		if (sysValor != null && ! sysValor.saveValor())
		{
			return false;
		}

		fireEditingStopped();

		return true;
	}

	public void cancelCellEditing()
	{
		// The editor text is reset to the selected item before isChanged runs, dropping any typed
		// text that was never selected.
		editor.setItem(getSelectedItem());

		if (isChanged())
		{
			super.cancelaCombo();
		}

		fireEditingCanceled();
	}
	
	/**
	 * A value bound to a register sends the SQL through its scope's detail, and that scope must be
	 * a SysEscopoFormatado for the cast; a value without a register gets the raw SQL, and a filter
	 * uses its table's filter processing.
	 */
	protected String montaConsulta(String strFind, boolean isPriKey)
	{
		String strSQL = super.montaConsulta(strFind, isPriKey);
		
		if(sysValor != null)
		{
			SysRegistro sysRegistro = sysValor.getSysRegistro();
	
			if (sysRegistro != null)
			{
				SysEscopoFormatado sysEscopoFormatado = (SysEscopoFormatado) sysRegistro.getSysEscopo();
				SysDetalheFormatado sysDetalhe = sysEscopoFormatado.getSysDetalhe();
				
				return sysDetalhe.processaFuncaoGetValProc(strSQL);
			}
		}
		else if (sysFiltroCampo != null)
		{
			SysFiltroTabela sysFiltro = sysFiltroCampo.getSysFiltroTabela();
			
			return sysFiltro.processaFuncaoGetValProcFiltro(strSQL);
		}
					
		return strSQL;
	}

//--------------------------------------------For Editing
	public JComponent getEditorComponent()
	{
		// The combo's editor must be a JComponent for this cast to succeed.
		return (JComponent) this.getEditor();
	}

	/**
	 * Each editaCampo method acts only when the combo's editor is itself a JTextField and does
	 * nothing otherwise.
	 */
	public void editaCampoCompleto()
	{
		ComboBoxEditor comboBoxEditor = getEditor();

		if (comboBoxEditor instanceof JTextField)
		{
			JTextField campoTexto = (JTextField) comboBoxEditor;

			campoTexto.requestFocus();

			int Sel = campoTexto.getSelectionEnd();

			campoTexto.setSelectionStart(0);
			campoTexto.setSelectionEnd(Sel);
		}
	}

	public void editaCampoClear()
	{
		ComboBoxEditor comboBoxEditor = getEditor();

		if (comboBoxEditor instanceof JTextField)
		{
			JTextField campoTexto = (JTextField) comboBoxEditor;

			campoTexto.requestFocus();
			campoTexto.setText(null);
			campoTexto.setSelectionStart(0);
			campoTexto.setSelectionEnd(0);
		}
	}

	public void editaCampoString(String texto)
	{
		ComboBoxEditor comboBoxEditor = getEditor();

		if (comboBoxEditor instanceof JTextField)
		{
			JTextField campoTexto = (JTextField) comboBoxEditor;

			campoTexto.requestFocus();
			// Writes the editor text directly, so the binding is not updated until an item is
			// selected or stopCellEditing syncs the selection.
			campoTexto.setText(texto);
		}
	}

	public void editaCampoRight()
	{
		ComboBoxEditor comboBoxEditor = getEditor();

		if (comboBoxEditor instanceof JTextField)
		{
			JTextField campoTexto = (JTextField) comboBoxEditor;

			campoTexto.requestFocus();
			int Sel = campoTexto.getSelectionEnd();
			campoTexto.setSelectionStart(Sel);
			campoTexto.setSelectionEnd(Sel);
		}
	}

	public void editaCampoLeft()
	{
		ComboBoxEditor comboBoxEditor = getEditor();

		if (comboBoxEditor instanceof JTextField)
		{
			JTextField campoTexto = (JTextField) comboBoxEditor;

			campoTexto.requestFocus();
			campoTexto.setSelectionStart(0);
			campoTexto.setSelectionEnd(0);
		}
	}

	public void addCellEditorListener(CellEditorListener cellEditorListener)
	{
		listenerList.add(CellEditorListener.class, cellEditorListener);
	}

	public void removeCellEditorListener(CellEditorListener cellEditorListener)
	{
		listenerList.remove(CellEditorListener.class, cellEditorListener);
	}

	public synchronized CellEditorListener[] getCellEditorListeners()
	{
		return this.listenerList.getListeners(
				CellEditorListener.class);
	}

	// Notify all listeners that have registered interest for
	// notification on this event type.
	public void fireEditingStopped()
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		ChangeEvent changeEvent = new ChangeEvent(this);
		// Entries come in class/listener pairs, so i steps by two and i + 1 holds the listener.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == CellEditorListener.class)
			{
				((CellEditorListener) listeners[i + 1]).editingStopped(
						changeEvent);
			}
		}
	}

	// Notify all listeners that have registered interest for
	// notification on this event type.
	public void fireEditingCanceled()
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		ChangeEvent changeEvent = new ChangeEvent(this);
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == CellEditorListener.class)
			{
				((CellEditorListener) listeners[i + 1]).editingCanceled(
						changeEvent);
			}
		}
	}
}
