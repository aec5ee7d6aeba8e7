/*
 * Editable combo box for picking a DbDataType by typing its name, with the list narrowed as the
 * user types. Text in the inner editor is checked by an input verifier that calls stopEditing, and
 * text that is not a listed type goes to DBRefresh. DBRefresh rebuilds the items from
 * DbDataType.values() with a prefix or %-wildcard match and accepts the text when exactly one type
 * fits. Selections reach setTipo directly or through the item listener, and calls made with reset
 * store a baseline in dbDataTypeOld. isChanged compares the selection with that baseline, and
 * cancelaEdicao, bound to Escape, restores it.
 */
package com.quadelor.jbusiness.gui.components;

import com.quadelor.DbDataType;
import com.quadelor.Debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxEditor;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;

public class CampoComboDbDataType extends JComboBox<DbDataType> implements ItemListener
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Baseline type, written only by setTipo when reset is true; isChanged compares against it and
	 * cancelaEdicao returns to it, with null meaning no type.
	 */
	private DbDataType dbDataTypeOld;
	
	public AbstractAction actionCancelaEdicao;
	
	public CampoComboDbDataType() {
	    super();
	    
	    init();
	}
	
	protected void init() {
		setEditable(true);
		setEnabled(true);
		setBorder(null);
		
		// The item listener is attached further down, so this initial clearing never reaches
		// setTipo.
		setSelectedIndex(-1);
		
		ListCellRenderer<DbDataType> comboBoxRenderer = new ComboRenderer();
		setRenderer(comboBoxRenderer);
		
		ComboBoxEditor comboBoxEditor = new ComboEditor();
		setEditor(comboBoxEditor);
		
		addItemListener(this);
		
		initAcoes();
	}
	
	@Override
	public void itemStateChanged(ItemEvent itemEvent) {
	    
	    // Deselect events and items that are not a DbDataType, such as raw editor text, are
	    // ignored; forwarding the item that is already selected makes setTipo return false at
	    // once, because it compares by reference.
	    if(itemEvent.getStateChange() != ItemEvent.SELECTED) return;
	    if( ! (itemEvent.getItem() instanceof DbDataType) ) return;
	    
	    DbDataType tipo = (DbDataType) itemEvent.getItem();
	    
	    setTipo(tipo);
	}

    class ComboRenderer extends JLabel implements ListCellRenderer<DbDataType>
	{		
		private static final long serialVersionUID = 1L;

		public ComboRenderer() {
			setOpaque(true);
			setFocusable(true);
			setBorder(null);
		}

		public Component getListCellRendererComponent(JList<? extends DbDataType> list, DbDataType dbDataType, int index, boolean isSelected, boolean cellHasFocus)
		{
		    if (dbDataType == null) {
		        
		        setIcon(null);
		        setText(null);
		    }
		    else {
		        String nomeTipo = dbDataType.getName();
		        setIcon(null);
		        setText(nomeTipo);
		    }
		   
			// Selected rows are yellow, odd indexes cyan, the rest white. Java's remainder keeps
			// the sign, so the closed box's own cell, drawn with index -1, gives -1 % 2 = -1 and
			// is cyan when not selected.
			if (isSelected) {
				setBackground(Color.YELLOW);
			}
			else if(index%2 != 0) {
				setBackground(Color.CYAN);
			}
			else {
				setBackground(Color.WHITE);
			}
			
			return this;
		}
	}
	
	class InputVerifierComboBox extends InputVerifier
	{
		public InputVerifierComboBox() {
			super();
		}

		@Override
		public boolean verify(JComponent input) {
			
			return stopEditing();
		}
	}
	
    class ComboEditor extends JTextField implements ComboBoxEditor
	{
		private static final long serialVersionUID = 1L;

		public ComboEditor() {
		    
			super();
			
			setOpaque(true);
			setEditable(true);
			setEnabled(true);
			setBorder(null);
			setBackground(Color.YELLOW);
			
			setInputVerifier(new InputVerifierComboBox());
		}
		
		@Override
		public Component getEditorComponent() {
		    
		    return this;
		}

		/**
		 * Blank text gives null. Otherwise it returns the listed DbDataType whose name equals the
		 * text exactly, looking only among the current items, or else the raw String, which
		 * stopEditing then passes to DBRefresh.
		 */
		@Override
		public Object getItem() {
		    
		    Object objeto = getText();
		    
		    if (objeto == null) return null;
		    if (getText().trim().isEmpty()) return null;
		    
		    objeto = findTipo(getText());
		    
		    if (objeto == null) {
		        objeto = getText();
		    }
			
			return objeto;
		}

		/**
		 * Has no body, so a request to select the whole text leaves the typed text and caret as
		 * they are.
		 */
		@Override
		public void selectAll() {
		    
		}

		/**
		 * Any object other than null or a DbDataType leaves the text unchanged.
		 */
		@Override
		public void setItem(Object obj) {
			
			if (obj == null) {
			    setText(null);
			}
			else if (obj instanceof DbDataType) {
			    DbDataType tipo = (DbDataType) obj;
			    setText(tipo.getName());
			}
		}
	}

	private void initAcoes() {
	    
        actionCancelaEdicao = new AbstractAction("actionCancelaEdicao") {
            
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                
                cancelaEdicao();
            }
        };
        
        // Escape is bound in the focused map and in the ancestor map, so it also fires while focus
        // is in the inner editor field; the action object itself is the action-map key.
        this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),  actionCancelaEdicao);
        this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),  actionCancelaEdicao);
        this.getActionMap().put(actionCancelaEdicao, actionCancelaEdicao);
    }

    /**
	 * Seleciona o objeto pela s string indicada
	 * 
	 * @param nomeDbDataType
	 * @param reset
	 */
	public void setNomeTipo(String nomeDbDataType, boolean reset) {
		
		setTipo(nomeDbDataType, reset);
	}

	/**
	 * Recupera o nome do tipo
	 */
	public String getNomeTipo() {
	    
	    if (getSelectedItem() == null) return null; 
	    if (getSelectedItem() instanceof DbDataType) return ((DbDataType) getSelectedItem()).getName();
	    
		return null;
	}
	
	protected boolean setTipo(DbDataType tipo) {
	    return setTipo(tipo, false);
	}
	
    /**
     * Reset is applied before the reference check, so passing the current selection with reset
     * true still records it as the baseline. Returns false only when tipo is already the selected
     * item.
     */
    protected boolean setTipo(DbDataType tipo, boolean reset) {
	    
	    if (reset) {
	        dbDataTypeOld = tipo;
	    }
	    
	    if (getSelectedItem() == tipo) {
            return false;
        }
	    
	    if (tipo == null) {
	        
	        setSelectedIndex(-1);
	    } 
	    else {
	    
	        setSelectedItem(tipo);

	        this.revalidate();
	    }

        // Logs through Debug when the combo did not take the item, yet still returns true.
        if (getSelectedItem() != tipo) {
            Debug.debug(new Throwable(), "Set combo item falhou");
        }

		return true;
	}
	
    protected void setTipo(String nomeTipo) {
        setTipo(nomeTipo, false);
    }	

    /**
     * Converts the id to a name with DbDataType.getNomeTipo and selects by that name.
     */
    protected void setTipo(Integer tipoId, boolean reset) {
        setTipo(DbDataType.getNomeTipo(tipoId), reset);
    }   

    /**
     * DBRefresh either keeps the current item, when its name already matches ignoring case, or
     * rebuilds the list. The follow-up call records the baseline only when a DbDataType is left
     * selected.
     */
    protected void setTipo(String nomeDbDataType, boolean reset) {
        
        DBRefresh(nomeDbDataType);
        if (getSelectedItem() instanceof DbDataType) {
            setTipo((DbDataType) getSelectedItem(), reset);
        }
    }   
	
	/**
	 * Exact, case-sensitive search over the items now in the list, not over all DbDataType values,
	 * so after DBRefresh has narrowed the list a name outside it gives null.
	 */
	protected DbDataType findTipo(String nomeDbDataType) {

		if (nomeDbDataType == null) return null;
		if (nomeDbDataType.trim().isEmpty()) return null;
        
        for (int i = 0; i < getItemCount(); ++i) {
            
            DbDataType tipo = getItemAt(i);
            if (tipo.getName().equals(nomeDbDataType)) {
                return tipo;
            }
        }

		return null;
	}

	public void cancelaEdicao() {
        
        // With no baseline recorded this clears the selection.
        setTipo(dbDataTypeOld);
	}
	
	public boolean isChanged() {
	    
	    DbDataType tipo = null;
	    if (getSelectedItem() == null) {
	        
	    } 
	    else if (getSelectedItem() instanceof DbDataType) {
	        tipo = (DbDataType) getSelectedItem();
        }
	    else {
	        
	    }
	    
	    // Unchanged only when both are null or both are the same object; a selection that is not a
	    // DbDataType counts as null.
	    if ((tipo != null && dbDataTypeOld != null && tipo == dbDataTypeOld) || (tipo == null && dbDataTypeOld == null)) {
	        return false;
	    }
	    
	    return true;
	}
	
	public void setStrFind(String strFind) {
        
	    ComboEditor dBComboEditor = (ComboEditor) getEditor();
        // Sets the text only, without filtering the list or changing the selection; filtering
        // waits for stopEditing or DBRefresh.
        dBComboEditor.setText(strFind);
        
        // Deseleciona tudo e vai pro final da string
        int pos = dBComboEditor.getSelectionEnd();
        dBComboEditor.setSelectionStart(pos);
        dBComboEditor.setSelectionEnd(pos);
    }

    /**
     * Called by the editor's input verifier, so its result decides whether focus may leave. Blank
     * text clears the selection and passes. Text naming a listed item selects that item and
     * passes. Any other text goes through DBRefresh.
     */
    protected boolean stopEditing() {
        
        Object tipoEditor = getEditor().getItem();
        if (tipoEditor instanceof DbDataType) {
            setTipo((DbDataType) tipoEditor);
            return true;
        }
        else if (tipoEditor instanceof String) {
            // The verifier result is DBRefresh's: true when the text names the selection or
            // matches exactly one type, false otherwise, which keeps focus in the field.
            return DBRefresh((String)tipoEditor);
        }
        
        setSelectedIndex(-1);
        
        return true;
    }
    
    //Força uma atualização, usando o texto digitado no editor
    protected boolean DBRefresh() {
        
        // The cast holds because init installs a ComboEditor, which is a JTextField.
        return DBRefresh(((JTextField) getEditor()).getText());
    }
    
    //Desfaz a seleção do componente (desseleciona) e reconstroi a lista baseada no strFind
    protected boolean DBRefresh(String strFind) {
        
        boolean resultado = false;
        
        // Null and empty text both clear the list and the selection and let editing end.
        if (strFind == null) strFind = "";
        
        if (strFind.isEmpty()) {
            setSelectedIndex(-1);
            removeAllItems();
            setTipo((DbDataType) null);
            return true;
        }
        
        Object selectedItem = getSelectedItem();
        DbDataType dbDataTypeSelecionado = null;
        if (selectedItem instanceof DbDataType) {
            dbDataTypeSelecionado = (DbDataType) selectedItem;
        }
        
        // Text equal to the selected type's name, ignoring case, keeps the list and selection as
        // they are.
        if (dbDataTypeSelecionado != null && dbDataTypeSelecionado.getName() != null && dbDataTypeSelecionado.getName().equalsIgnoreCase(strFind)) {
            return true;
        }
        
        setSelectedIndex(-1);
        
        removeAllItems();
        
        for (DbDataType tipo : DbDataType.values()) {
            
            if(!matches(tipo.getName(), strFind)) continue;
            addItem(tipo);
        }
        
        // A single match is selected, and its selection event reaches setTipo through the item
        // listener. With zero or several matches the popup opens when the combo is on screen, and
        // the editor text from its start to the selection end is highlighted.
        if (getItemCount() == 1) {
            
            setSelectedIndex(0);
            resultado = true;
        }
        else {
            
            if (isShowing()) {
            
                this.setPopupVisible(true);
                ((JTextField)this.getEditor().getEditorComponent()).setSelectionStart(0);
            }
            
            resultado = false;
        }
        
        return resultado;
    }
    
    /**
     * Checa se str bate com o padrão strMatches, onde % funciona como curinga
     * @param str
     * @param strMatches
     * @return
     */
    private boolean matches(String str, String strMatches) {
        
        // Case-insensitive. Without % it is a prefix test. With %, the pattern is quoted
        // literally, each % becomes .* between quoted parts, and .* is appended unless the pattern
        // ends with %. Example: va%ch becomes \Qva\E.*\Qch\E.* and matches varchar.
        str = str.toLowerCase();
        
        strMatches = strMatches.toLowerCase();
        
        if (strMatches.indexOf("%") == -1) {
            return str.startsWith(strMatches);
        }
        
        String regex = Pattern.quote(strMatches);
        
        regex = regex.replace("%", "\\E.*\\Q");
        
        if (!strMatches.endsWith("%")) {
            regex += ".*";
        }
        
        return str.matches(regex);
    }

}
