/*
 * Read-only label cell editor that shows a bound SysValor's string or a filter's result and never
 * changes either. setValor and the editaCampo helpers do nothing, isCellEditable is false, and
 * stop or cancel only notify CellEditorListeners.
 */
package com.quadelor.jbusiness.gui.celleditors;

import com.quadelor.sys.filtro.SysFiltroCampo;
import com.quadelor.sys.valor.SysValor;

import java.awt.Color;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;


public class DBCampoXXX extends JLabel
implements DBCampo {
    private static final long serialVersionUID = 1L;


    private SysValor sysValor;
    private SysFiltroCampo sysFiltroCampo;


    public DBCampoXXX() {
        super();
        init();
    }

    public DBCampoXXX(SysValor sysValor) {
        super();
        init();
        setSysValor(sysValor);
    }

    public DBCampoXXX(SysFiltroCampo sysFiltroCampo) {
        super();
        init();
        setSysFiltroCampo(sysFiltroCampo);
    }
    

    private void init() {
        setEnabled(true);        
        setBorder(null);
        setOpaque(true);
        setBackground(Color.YELLOW);
    }


    /**
     * Reads straight from the SysValor on each call, so it reflects changes made elsewhere; null
     * when no SysValor is bound.
     */
    public Object getValor() {
        if (sysValor != null)
            return sysValor.getValor();
        else 
            return null;
    }

    public SysValor getSysValor() {
        return sysValor;
    }

    public SysFiltroCampo getSysFiltroCampo() {
        return sysFiltroCampo;
    }


    public void setValor(Object valor) { }
    
    
    /**
     * Loads an incomplete SysValor before showing its string; a null argument keeps the previous
     * binding.
     */
    public void setSysValor(SysValor sysValor) {
        if (sysValor == null)
            return;

        this.sysValor = sysValor;

        if (!sysValor.isComplete())
            sysValor.loadValor();

        setText(sysValor.getValorString());
        return;
    }

    /**
     * Shows the filter's result. The filter is stored, but getCellEditorValue and getResultado
     * ignore it, so with only a filter bound both return null.
     */
    public void setSysFiltroCampo(SysFiltroCampo sysFiltroCampo) {
        if (sysFiltroCampo == null)
            return;

        this.sysFiltroCampo = sysFiltroCampo;

        setText(sysFiltroCampo.getResultado());
    }


    public Object getCellEditorValue() {
        if (sysValor != null)
            return sysValor;

        return getValor();
    }


    public String getResultado() {
        if (sysValor != null)
            return sysValor.getResultado();
        else
            return null;
    }




    /**
     * With nothing to commit, stopping always succeeds and notifies listeners.
     */
    public boolean stopCellEditing() {
        fireEditingStopped();
        return true;
    }



    public void cancelCellEditing() {
        fireEditingCanceled();
    }

    
    
    public boolean isChanged() {
        return false; 
    }
    

    /**
     * Tables never start editing this cell through this editor.
     */
    public boolean isCellEditable(EventObject e) {
       return false;
    }

    public boolean shouldSelectCell(EventObject e)  { return true; }

    public JComponent getEditorComponent()  { return this; }

    

    public void editaCampoCompleto() {
    }

    public void editaCampoClear() {
    }


    public void editaCampoString(String texto) {
    }

    public void editaCampoRight() {
    }

    public void editaCampoLeft() {
    }



    /**
     * Created on the first notification and then reused by both fire methods; its source is always
     * this label.
     */
    protected transient ChangeEvent changeEvent = null;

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
     * Scans class/listener pairs from the end so later-registered listeners hear first; no event
     * is built while no CellEditorListener is registered.
     */
    public  void fireEditingStopped() {
        Object[] listeners = listenerList.getListenerList();

        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i] == CellEditorListener.class) {
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((CellEditorListener)listeners[i+1]).
                editingStopped(changeEvent);
            }
        }
    }


    public  void fireEditingCanceled() {
        Object[] listeners = listenerList.getListenerList();

        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i] == CellEditorListener.class) {
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((CellEditorListener)listeners[i+1]).
                editingCanceled(changeEvent);
            }
        }
    }
}
