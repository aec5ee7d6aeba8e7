/*
 * Combo-box cell editor that picks an IfDataType and writes its id and name through to a bound
 * SysValor or a SysFiltroCampo. When both are bound, sysValor takes precedence. IfDataType
 * selections come in through itemStateChanged or setValor and end in setTipo(tipo, reset). That
 * method skips the write when the stored value already matches; otherwise it updates the SysValor
 * with id plus display name, or replaces sysFiltroCampo with a rebuilt filter. stopCellEditing
 * pushes the current selection, saves the SysValor if present, and only then notifies
 * CellEditorListeners.
 */
package com.quadelor.jbusiness.gui.celleditors;

import com.quadelor.Debug;
import com.quadelor.jbusiness.gui.components.CampoComboIfDataType;
import com.quadelor.sys.campo.IfDataType;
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


public class DBCampoComboIfDataType extends CampoComboIfDataType implements DBCampo, ItemListener {
    private static final long serialVersionUID = 1L;

    
    /**
     * Bound value; when non-null it wins over sysFiltroCampo in setTipo, getCellEditorValue and
     * isCellEditable.
     */
    private SysValor sysValor;
    /**
     * setTipo replaces this reference with the object returned by
     * SysFiltroCampo.getSysFiltroCampo, so callers must read the filter back through
     * getSysFiltroCampo after editing rather than keep the one they passed in.
     */
    private SysFiltroCampo sysFiltroCampo;

    
    public DBCampoComboIfDataType() {
        super();
        init();
    }

    public DBCampoComboIfDataType(SysValor sysValor) {
        super();
        init();
        setSysValor(sysValor);
    }

    public DBCampoComboIfDataType(SysFiltroCampo sysFiltroCampo) {
        super();
        init();
        setSysFiltroCampo(sysFiltroCampo);
    }

    /**
     * Registers the instance as its own item listener, so every combo selection change reaches
     * itemStateChanged; also sets an opaque yellow background.
     */
    protected void init() {
        super.init();        
        setOpaque(true);
        setBackground(Color.YELLOW);
        this.addItemListener(this);
    }
    
    
    /**
     * Swing fires DESELECTED for the old item alongside SELECTED for the new one, so only SELECTED
     * events with an IfDataType item are applied.
     */
    public void itemStateChanged(ItemEvent itemEvent) {
        if (itemEvent.getStateChange() != ItemEvent.SELECTED)
            return;
        
        if (!(itemEvent.getItem() instanceof IfDataType))
            return;
        
        IfDataType tipo = (IfDataType) itemEvent.getItem();      
        setTipo(tipo);
    }
    

    public Object getValor() {
        return getSelectedItem();
    }

    public SysValor getSysValor() {
        return sysValor;
    }

    public SysFiltroCampo getSysFiltroCampo() {
        return sysFiltroCampo;
    }
    
    /**
     * Accepts null (clears the type), an IfDataType, or a type name; any other type is only
     * reported through Debug and leaves the selection unchanged.
     */
    public void setValor(Object valor) {
        if (valor == null)
            setTipo((IfDataType) null);
        
        else if (valor instanceof IfDataType) {
            IfDataType tipo = (IfDataType) valor;
            setTipo(tipo);
        }
            
        else if (valor instanceof String) {
            String nomeTipo = (String) valor;
            setTipo(nomeTipo);
        }
        
        else {
            Debug.debug(new Throwable(), "O par\u00e2metro valor deve ser SysCampoFormatado.Tipo ou String.");
        }
    }
    
    /**
     * A null argument is ignored and keeps any earlier binding. An incomplete value is loaded
     * first; only an Integer value is passed on, to the superclass's setTipo with reset true, and
     * editability follows the SysValor.
     */
    public void setSysValor(SysValor sysValor) {
        if (sysValor == null)        
            return;
        
        this.sysValor = sysValor;
                
        if (!sysValor.isComplete())
            sysValor.loadValor();
        
        if (sysValor.getValor() instanceof Integer)
            setTipo((Integer) sysValor.getValor(), true);
        
        setEditable(sysValor.isEditavel());
    }

    /**
     * Unlike setSysValor, a null filter is stored and the combo is made editable regardless. Only
     * an exact-match filter carries a preset: its SysValor is loaded if incomplete, and a String
     * value selects the type by name.
     */
    public void setSysFiltroCampo(SysFiltroCampo sysFiltroCampo) {
        this.sysFiltroCampo = sysFiltroCampo;
        setEditable(true);
        

        if (!(sysFiltroCampo instanceof SysFiltroCampoExato))
            return;

        SysFiltroCampoExato sysFiltroCampoExato = (SysFiltroCampoExato) sysFiltroCampo;
        SysValor sysValor = sysFiltroCampoExato.getSysValor();

        if (!sysValor.isComplete())
            sysValor.loadValor();

        if (sysValor.getValor() instanceof String) 
            setTipo((String) sysValor.getValor(), true);
    }

    public String getResultado() {
        return getNomeTipo();
    }


    /**
     * Returns the bound holder that setTipo has already updated rather than the selected item; the
     * raw selection is returned only when nothing is bound.
     */
    @Override
    public Object getCellEditorValue() {
        if (sysValor != null)
            return getSysValor();        

        if (sysFiltroCampo != null)
            return getSysFiltroCampo();        

        
        return getValor();
    }

    
    
    /**
     * Only a bound SysValor can make the cell read-only; filter and unbound editors are always
     * editable.
     */
    public boolean isCellEditable(EventObject e) { 
        if (sysValor != null)
            return sysValor.isEditavel();
        else
            return true;
    }
    
    public boolean shouldSelectCell(EventObject e)  { return true; }
        
    @Override
    protected boolean setTipo(IfDataType tipo) {
        return setTipo(tipo, false);
    }

    
    @Override
    protected boolean setTipo(IfDataType tipo, boolean reset) {
        // The superclass update always runs first, even when the bound object turns out unchanged
        // and false is returned.
        super.setTipo(tipo, reset);
        Object id = null;
        String valor = null;        
        
        if (tipo != null) {
            id = tipo.id();
            valor = tipo.getName();
        }

        
        // Returns true only when the SysValor changed. Example: holding 3 and a tipo whose id() is
        // 3, equals matches and nothing is written; a null tipo while holding 3 writes null id and
        // null name.
        if (sysValor != null) {

            if (sysValor.getValor() == null && id == null)
                return false;

            if (sysValor.getValor() != null
                    && sysValor.getValor().equals(id))
                return false;

            if (sysValor.getValor() != null && id == null)
                sysValor.updateValor(null);
            else
                sysValor.updateValor(id);
            sysValor.setResultado(valor);
            return true;
        }

        // The filter's change test uses the display name, not the id: the same reference or an
        // equal string means no change; otherwise the filter is rebuilt from both id and name and
        // the field points to the result.
        if (sysFiltroCampo != null) {
            if (((Object)sysFiltroCampo.getResultado()) == valor)
                return false;

            if (sysFiltroCampo.getResultado() != null
                    && sysFiltroCampo.getResultado().equals((Object)valor))
                return false;

            sysFiltroCampo = SysFiltroCampo.getSysFiltroCampo(sysFiltroCampo,
                    id,
                    valor);
            return true;
        }
        
        return false;        
    }    
    
    /**
     * Returns false, leaving editing open, if stopEditing rejects the input or the SysValor save
     * fails; editingStopped is fired only after both succeed.
     */
    public boolean stopCellEditing() {
        boolean isOk = stopEditing();        
        if (!isOk)
            return false;
        

        // Pushing the selection here writes one the item listener may not have seen.
        setValor(getSelectedItem());
        
        SysValor sysValor = getSysValor();

        if (sysValor != null) {
            if (!sysValor.saveValor())
                return false;
        }
        
        fireEditingStopped();
        return true;
    }      
          
    /**
     * With pending changes, defers to the superclass cancelaEdicao; otherwise tells listeners
     * directly that editing was cancelled.
     */
    public void cancelCellEditing() {
        if (isChanged())
            super.cancelaEdicao();
        else
            fireEditingCanceled();
    }
      
    /**
     * Returns the combo's editor rather than the combo itself.
     */
    public JComponent getEditorComponent() { return (JComponent) getEditor(); }
            

    
    

    /**
     * Each editaCampo helper acts only when the combo editor is a JTextField and does nothing
     * otherwise. Here the text from 0 to the current selection end is selected; for example, with
     * the caret at 4, characters 0 to 3 become selected.
     */
    public void editaCampoCompleto() {
        ComboBoxEditor editor = getEditor();
        
        if (!(editor instanceof JTextField))
            return;
                
        JTextField jTextField = (JTextField) editor;
        jTextField.requestFocus();

        int Sel = jTextField.getSelectionEnd();
        jTextField.setSelectionStart(0);
        jTextField.setSelectionEnd(Sel);
    }
    
    
    /**
     * Empties the editor text and puts the caret at 0 without calling setTipo.
     */
    public void editaCampoClear() {
        ComboBoxEditor editor = getEditor();
        
        if (!(editor instanceof JTextField))
            return;
                
        JTextField jTextField = (JTextField) editor;
        jTextField.requestFocus();
        jTextField.setText(null);
        jTextField.setSelectionStart(0);
        jTextField.setSelectionEnd(0);
    }
    
    
    /**
     * Writes into the editor text only; no type is chosen here.
     */
    public void editaCampoString(String texto) {
        ComboBoxEditor editor = getEditor();
        
        if (!(editor instanceof JTextField))
            return;
                
        JTextField jTextField = (JTextField) editor;
        jTextField.requestFocus();
        jTextField.setText(texto);
    }
        
    
    /**
     * Collapses the selection onto its end, leaving the caret there.
     */
    public void editaCampoRight() {
        ComboBoxEditor editor = getEditor();
        
        if (!(editor instanceof JTextField))
            return;
                
        JTextField jTextField = (JTextField) editor;
        jTextField.requestFocus();
        int Sel = jTextField.getSelectionEnd();
        jTextField.setSelectionStart(Sel);
        jTextField.setSelectionEnd(Sel);
    }    
        
        
    public void editaCampoLeft() {
        ComboBoxEditor editor = getEditor();
        
        if (!(editor instanceof JTextField))
            return;
                
        JTextField jTextField = (JTextField) editor;
        jTextField.requestFocus();
        jTextField.setSelectionStart(0);
        jTextField.setSelectionEnd(0);
    }
        
    
    
   
    /**
     * Uses the listenerList inherited from JComponent, keyed by CellEditorListener.class.
     */
    public void addCellEditorListener(CellEditorListener l) {
        listenerList.add(CellEditorListener.class, l);
    }
        
    public void removeCellEditorListener(CellEditorListener l) {
        listenerList.remove(CellEditorListener.class, l);
    }
    
    public synchronized CellEditorListener[] getCellEditorListeners() {
        return (listenerList.getListeners(
                CellEditorListener.class));
    }
    
    
    /**
     * The list stores class/listener pairs, so the loop steps by 2 from the last pair down and
     * notifies the most recently added listener first; each call builds a fresh ChangeEvent.
     */
    public  void fireEditingStopped() {
        Object[] listeners = listenerList.getListenerList();
        
        ChangeEvent changeEvent = new ChangeEvent(this);
        
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i] == CellEditorListener.class) {
                ((CellEditorListener)listeners[i+1]).
                editingStopped(changeEvent);
            }
        }
    }
    
    
    public  void fireEditingCanceled() {
        Object[] listeners = listenerList.getListenerList();
        
        ChangeEvent changeEvent = new ChangeEvent(this);
        
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i] == CellEditorListener.class) {
                ((CellEditorListener)listeners[i+1]).
                editingCanceled(changeEvent);
            }
        }
    }    
}
