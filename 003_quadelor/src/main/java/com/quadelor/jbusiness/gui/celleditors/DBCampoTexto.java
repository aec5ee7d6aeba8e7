/*
 * Text-field cell editor that mirrors its text into a bound SysValor or SysFiltroCampo. Every text
 * change goes through setTexto. It records whether the field altered the text (isCorrupted), may
 * snapshot the text as textoOld, and writes it on when it differs from the stored value.
 * stopCellEditing refuses while the text is corrupted, re-runs setTexto on the current text, saves
 * the SysValor and then notifies listeners. cancelCellEditing restores textoOld when isChanged
 * reports a difference.
 */
package com.quadelor.jbusiness.gui.celleditors;

import com.quadelor.Debug;
import com.quadelor.sys.filtro.SysFiltroCampo;
import com.quadelor.sys.valor.SysValor;

import java.awt.Color;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;


public class DBCampoTexto extends JTextField 
implements DBCampo {
    private static final long serialVersionUID = 1L;



    /**
     * Set only by reset calls to setTexto (binding and setValor); cancel restores it, isChanged
     * compares against it, and getValor returns it while the text is corrupted.
     */
    private String textoOld;

    private SysValor sysValor;
    private SysFiltroCampo sysFiltroCampo;
    /**
     * True when setText did not keep the given text verbatim; it makes stopCellEditing fail and,
     * at bind time, makes the field read-only.
     */
    private boolean isCorrupted = false;


    public DBCampoTexto () {
        init();
    }

    public DBCampoTexto (SysValor sysValor) {
        init();
        setSysValor(sysValor);
    }

    public DBCampoTexto (SysFiltroCampo sysFiltroCampo) {
        init();
        setSysFiltroCampo(sysFiltroCampo);
    }
    

    private void init() {
        setEditable(true);
        setEnabled(true);
        setBorder(null);
        setOpaque(true);
        setBackground(Color.YELLOW);
    }




    /**
     * While corrupted, returns the last reset text instead of the altered field content.
     */
    public Object getValor() {
        if (isCorrupted)
            return textoOld;
        
        return getText();
    }

    public SysValor getSysValor() {
        return sysValor;
    }

    public SysFiltroCampo getSysFiltroCampo() {
        return sysFiltroCampo;
    }

    public void setValor(Object valor) {
        if (valor == null) 
            setTexto(null, true); 
        
        else if (valor instanceof String) 
            setTexto((String) valor, true);
        
        else {
            Debug.debug(new Throwable(), "O valor deve ser String."); 
        }
    }

    /**
     * Null is ignored. Editability is decided after setTexto, so text the field alters on load
     * makes the field read-only even when the SysValor is editable.
     */
    public void setSysValor(SysValor sysValor) {
        if (sysValor == null)
            return;

        this.sysValor = sysValor;

        if (!sysValor.isComplete())
            sysValor.loadValor();
        
        String valor = sysValor.getValorString();
        


        setTexto(valor, true);
        setEditable(sysValor.isEditavel() && !isCorrupted);        
        return;
    }

    /**
     * The filter result becomes both the shown text and the reset snapshot; the field is always
     * editable.
     */
    public void setSysFiltroCampo(SysFiltroCampo sysFiltroCampo) {
        if (sysFiltroCampo == null)
            return;
        
        this.sysFiltroCampo = sysFiltroCampo;

        String valor = sysFiltroCampo.getResultado();
        setTexto(valor, true);        
        setEditable(true);
    }


    public String getResultado() {
        return getText();
    }

    
    /**
     * Returns the bound holder that setTexto has updated, not the text, unless nothing is bound.
     */
    public Object getCellEditorValue() {
        if (sysValor != null)
            return getSysValor();
        
        if (sysFiltroCampo != null)
            return getSysFiltroCampo();

        return getValor();
    }

    public void setTexto(String texto) {
        setTexto(texto, false);
    }
    
    /**
     * Write-back compares by reference first, which covers both being null, then with equals; an
     * unchanged value is not written. If updateValor rejects the text, the field reverts to the
     * SysValor's current string and no result is set. For a filter, the field is reassigned to the
     * filter returned by SysFiltroCampo.getSysFiltroCampo.
     */
    public void setTexto(String texto, boolean reset) {
        setText(texto);
        
        // the field may not hold the text exactly as given; that marks it corrupted
        if (texto == null)
            isCorrupted = false;
        else
            isCorrupted = !texto.equals(getText());
        
        // Only reset calls move the cancel snapshot; non-reset calls from stopCellEditing, cancel
        // and the editaCampo helpers leave it.
        if (reset)
            textoOld = texto; 

        if (sysValor != null) {
            if (sysValor.getValorString() == texto)
                return;

            if (sysValor.getValorString() != null
                    && texto != null
                    && sysValor.getValorString().equals(texto))
                return;

            if (sysValor.updateValor(texto))
                sysValor.setResultado(texto);
            else 
                setText(sysValor.getValorString());            
        }

        else if (sysFiltroCampo != null) {
            if (sysFiltroCampo.getResultado() == texto)
                return;

            if (sysFiltroCampo.getResultado() != null
                    && texto != null
                    && sysFiltroCampo.getResultado().equals(texto))
                return;

            sysFiltroCampo = SysFiltroCampo.getSysFiltroCampo(sysFiltroCampo,
                    texto);
        }


    }
    
        


    /**
     * Pushes the typed text through setTexto without reset, so textoOld keeps the bound text until
     * the next reset call.
     */
    public boolean stopCellEditing() {
        if (isCorrupted)
            return false;
        
        setTexto(getText(), false);

        SysValor sysValor = getSysValor();

        if (sysValor != null) {
            if (!sysValor.saveValor())
                return false;
        }

        fireEditingStopped();
        return true;
    }



    /**
     * Restoring uses the non-reset setTexto, so textoOld is also written back to the bound object;
     * listeners are notified in both cases.
     */
    public void cancelCellEditing() {
        if (isChanged())
            setTexto(textoOld);
        fireEditingCanceled();
    }

    
    /**
     * Null and empty count as equal between the current text and textoOld; for example, an empty
     * field against a null snapshot is unchanged. Otherwise the strings are compared with equals.
     */
    public boolean isChanged() { 
        if (getText() == null && textoOld == null)
            return false; 
        
        if (getText() == null && textoOld.isEmpty())
            return false; 
        
        if (getText().isEmpty() && textoOld == null)
            return false; 
        
        if (getText() == null)
            return true; 
        
        if (textoOld == null)
            return true; 
        
        if (getText().equals(textoOld))
            return false; 
        
        return true;
    }

    public boolean isCellEditable(EventObject e) {
        return true;
    }

    public boolean shouldSelectCell(EventObject e)  { return true; }

    public JComponent getEditorComponent() { return this; }


    public void editaCampoCompleto() {
        requestFocus();
        int Sel = getSelectionEnd();
        setSelectionStart(0);
        setSelectionEnd(Sel);
    }

    /**
     * Goes through setTexto, so clearing also writes null to the bound object unless it already
     * holds null.
     */
    public void editaCampoClear() {
        requestFocus();
        setTexto(null);
        setSelectionStart(0);
        setSelectionEnd(0);
    }


    /**
     * Also writes the text to the bound object; the selection start is then moved to the selection
     * end, collapsing any selection.
     */
    public void editaCampoString(String texto) {
        requestFocus();
        setTexto(texto);

        int Sel = getSelectionEnd();
        setSelectionStart(Sel);
    }

    public void editaCampoRight() {

        requestFocus();
        int Sel = getSelectionEnd();
        setSelectionStart(Sel);
        setSelectionEnd(Sel);
    }

    public void editaCampoLeft() {

      requestFocus();
      setSelectionStart(0);
      setSelectionEnd(0);
    }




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
     * Scans the class/listener pairs from the end, so later-added listeners are told first; each
     * call builds a new ChangeEvent.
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
