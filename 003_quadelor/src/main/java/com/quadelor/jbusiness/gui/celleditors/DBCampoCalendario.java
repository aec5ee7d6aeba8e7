/*
 * Provides a table cell editor that shows a date as editable text beside an arrow button, which
 * opens an EditCalendario popup built on the same text field. The editor binds to either a
 * SysValor or a SysFiltroCampo. setTexto does all writes to the field: it records the baseline in
 * textoOld when asked, sets isCorrupted when the field does not read back exactly the text given,
 * and forwards changes to whichever binding is set. stopCellEditing commits the field text and
 * saves the SysValor before notifying listeners, while cancelCellEditing restores the baseline.
 */
package com.quadelor.jbusiness.gui.celleditors;

import com.quadelor.Debug;
import com.quadelor.jbusiness.gui.panels.EditCalendario;
import com.quadelor.sys.filtro.SysFiltroCampo;
import com.quadelor.sys.valor.SysValor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import net.sf.nachocalendar.components.ArrowButton;

public class DBCampoCalendario extends JPanel implements DBCampo
{

    private static final long serialVersionUID = 1L;

    private JTextField campoTexto;

    /**
     * Built on campoTexto, so a date chosen in the popup ends up in the same field that setTexto
     * and getValor use.
     */
    private EditCalendario editCalendario;

    /**
     * Baseline text, captured only when setTexto runs with reset true; isChanged compares against
     * it and cancelCellEditing restores it.
     */
    private String textoOld;

    private SysValor sysValor;

    private SysFiltroCampo sysFiltroCampo;

    /**
     * True when the last setTexto left the field holding something other than the string passed
     * in; while it is set, getValor returns textoOld and stopCellEditing refuses to finish.
     */
    private boolean isCorrupted = false;

    public DBCampoCalendario()
    {
        campoTexto = new JTextField();
        editCalendario = new EditCalendario(campoTexto);
        init();
    }

    public DBCampoCalendario(SysValor sysValor)
    {
        campoTexto = new JTextField();
        editCalendario = new EditCalendario(campoTexto);
        init();
        setSysValor(sysValor);
    }

    public DBCampoCalendario(SysValor sysValor, boolean mostraDataPicker)
    {
        campoTexto = new JTextField();
        editCalendario = new EditCalendario(campoTexto);
        init();
        // init placed the arrow button at BorderLayout.EAST, so it is fetched back from the layout
        // and hidden; init must run before this lookup.
        if ( ! mostraDataPicker)
        {
            ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.EAST).setVisible(false);
        }
        setSysValor(sysValor);
    }

    public DBCampoCalendario(SysFiltroCampo sysFiltroCampo)
    {
        campoTexto = new JTextField();
        editCalendario = new EditCalendario(campoTexto);
        init();
        setSysFiltroCampo(sysFiltroCampo);
    }

    private void init()
    {
        campoTexto.setEditable(true);
        campoTexto.setEnabled(true);

        this.setBorder(null);
        this.setFocusable(false);

        campoTexto.setBorder(null);
        campoTexto.setOpaque(true);
        campoTexto.setBackground(Color.YELLOW);

        JButton button = new ArrowButton(ArrowButton.SOUTH);
        button.setFocusable(false);
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                editCalendario.showPanel();
            }
        });

        this.setLayout(new BorderLayout());
        this.add(campoTexto, BorderLayout.CENTER);
        this.add(button, BorderLayout.EAST);
    }

    /**
     * While the field is flagged corrupted, the baseline is returned instead of the mismatching
     * text on screen.
     */
    public Object getValor()
    {
        if (isCorrupted)
        {
            return textoOld;
        }

        return campoTexto.getText();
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
     * Accepts only null or a String, and both reset the baseline; any other type is logged through
     * Debug and ignored, leaving the field unchanged.
     */
    public void setValor(Object valor)
    {
        if (valor == null)
        {
            setTexto(null, true);
        }
        else if (valor instanceof String)
        {
            setTexto((String) valor, true);
        }
        else
        {
            Debug.debug(new Throwable(), "O valor deve ser String.");
        }
    }

    public void setSysValor(SysValor sysValor)
    {
        if (sysValor == null) return;

        this.sysValor = sysValor;

        if ( ! sysValor.isComplete())
        {
            sysValor.loadValor();
        }
        String valor = sysValor.getValorString();

        setTexto(valor, true);

        // The field is editable only if the binding allows it and the text just set was read back
        // as given; a corrupted value leaves it read-only.
        campoTexto.setEditable(sysValor.isEditavel() && ! isCorrupted);
    }

    public void setSysFiltroCampo(SysFiltroCampo sysFiltroCampo)
    {
        if (sysFiltroCampo == null) return;

        this.sysFiltroCampo = sysFiltroCampo;

        String valor = sysFiltroCampo.getResultado();

        setTexto(valor, true);

        campoTexto.setEditable(true);

        editCalendario.setIsDataInicial(true);
    }
    public String getResultado()
    {
        return campoTexto.getText();
    }
    /**
     * Returns the binding object itself when one is set, with sysValor taking precedence over
     * sysFiltroCampo; only an unbound editor yields the raw text from getValor.
     */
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

    public void setTexto(String texto)
    {
        setTexto(texto, false);
    }
    /**
     * Writes the field, then checks whether it reads back the same string; setting "x" that the
     * field stores as "x" leaves isCorrupted false, while any difference sets it true. Null always
     * clears the flag.
     */
    public void setTexto(String texto, boolean reset)
    {
        campoTexto.setText(texto);

        if (texto == null)
        {
            isCorrupted = false;
        }
        else
        {
            isCorrupted = !(texto.equals(campoTexto.getText()));
        }

        // The baseline is recorded before the binding sync, so it holds texto even when the sync
        // below returns early or the binding rejects it.
        if (reset) textoOld = texto;

        // The identity check returns when both are null or are the same object, and the equals
        // check catches equal strings, so an unchanged value never calls updateValor.
        if (sysValor != null)
        {
            if (sysValor.getValorString() == texto)
            {
                return;
            }

            if (sysValor.getValorString() != null && texto != null &&
                    sysValor.getValorString().equals(texto))
            {
                return;
            }

            // If the binding rejects the text, the field is put back to the binding's current
            // string; isCorrupted and textoOld still reflect texto.
            if (sysValor.updateValor(texto))
            {
                sysValor.setResultado(texto);
            }
            else
            {
                campoTexto.setText(sysValor.getValorString());
            }
        }
        else if (sysFiltroCampo != null)
        {
            if (sysFiltroCampo.getResultado() == texto)
            {
                return;
            }

            if (sysFiltroCampo.getResultado() != null && texto != null &&
                    sysFiltroCampo.getResultado().equals(texto))
            {
                return;
            }

            // The filter is replaced by whatever the static factory returns for the new text, so
            // getSysFiltroCampo may afterwards return a different instance than the one bound.
            sysFiltroCampo = SysFiltroCampo.getSysFiltroCampo(
                    sysFiltroCampo, texto);
        }
    }

    /**
     * The current field text is pushed to the binding first and only then persisted by saveValor;
     * a corrupted field or a failed save returns false without notifying listeners, so editing
     * does not end.
     */
    public boolean stopCellEditing()
    {
        if (isCorrupted)
        {
            return false;
        }

        setTexto(campoTexto.getText(), false);

        SysValor sysValor = getSysValor();

        if (sysValor != null && !sysValor.saveValor())
        {
            return false;
        }

        fireEditingStopped();

        return true;
    }
    /**
     * Restores the baseline only when isChanged reports a difference; setTexto without reset also
     * pushes that baseline back into the binding.
     */
    public void cancelCellEditing()
    {
        if (isChanged())
        {
            setTexto(textoOld);
        }

        fireEditingCanceled();
    }
    /**
     * Treats null and the empty string as equal, so an empty field against a null baseline counts
     * as unchanged; otherwise compares with equals, so "01/02" against "01/02" gives false.
     */
    public boolean isChanged()
    {
        if (campoTexto.getText() == null && textoOld == null)
        {
            return false;
        }

        if (campoTexto.getText() == null && textoOld.isEmpty())
        {
            return false;
        }

        if (campoTexto.getText().isEmpty() && textoOld == null)
        {
            return false;
        }

        if (campoTexto.getText() == null)
        {
            return true;
        }

        if (textoOld == null)
        {
            return true;
        }

        if (campoTexto.getText().equals(textoOld))
        {
            return false;
        }

        return true;
    }

    public boolean isCellEditable(EventObject eventObject)
    {
        return true;
    }

    public boolean shouldSelectCell(EventObject e)
    {
        return true;
    }

    //--------------------------------------------For Editing
    public JComponent getEditorComponent()
    {
        return this;
    }

    /**
     * Selects from position 0 to the current selection end, which is everything left of the caret
     * when nothing is selected.
     */
    public void editaCampoCompleto()
    {
        campoTexto.requestFocus();
        int Sel = campoTexto.getSelectionEnd();
        campoTexto.setSelectionStart(0);
        campoTexto.setSelectionEnd(Sel);
    }

    public void editaCampoClear()
    {
        campoTexto.requestFocus();
        // Clears through setTexto without reset, so the binding receives null while textoOld keeps
        // the earlier baseline for cancel.
        setTexto(null);
        campoTexto.setSelectionStart(0);
        campoTexto.setSelectionEnd(0);
    }
    public void editaCampoString(String texto)
    {
        campoTexto.requestFocus();
        // Replaces the text without resetting the baseline, then collapses the selection onto its
        // end point.
        setTexto(texto);
        int Sel = campoTexto.getSelectionEnd();
        campoTexto.setSelectionStart(Sel);
    }
    public void editaCampoRight()
    {
        campoTexto.requestFocus();
        int Sel = campoTexto.getSelectionEnd();
        campoTexto.setSelectionStart(Sel);
        campoTexto.setSelectionEnd(Sel);
    }

    public void editaCampoLeft()
    {
        campoTexto.requestFocus();
        campoTexto.setSelectionStart(0);
        campoTexto.setSelectionEnd(0);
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
        return listenerList.getListeners(CellEditorListener.class);
    }


    //Notify all listeners that have registered interest for
    //notification on this event type.
    public void fireEditingStopped()
    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        ChangeEvent changeEvent = new ChangeEvent(this);
        // The listener array holds class/listener pairs, so i steps back by two and i + 1 is the
        // listener registered under the class at i.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == CellEditorListener.class)
            {
                ((CellEditorListener) listeners[i + 1]).editingStopped(changeEvent);
            }
        }
    }

    //Notify all listeners that have registered interest for
    //notification on this event type.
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
                ((CellEditorListener) listeners[i + 1]).editingCanceled(changeEvent);
            }
        }
    }

}
