/*
 * Editable combo box for picking an icon by name from the image names SysExecucao reports, each
 * drawn with its image. When the typed text is not a listed icon, DBRefresh rebuilds the list from
 * a sorted copy of those names, using a prefix or %-wildcard match, and selects the icon when only
 * one name fits. The editor's input verifier and avancaCombo both go through stopEditing to decide
 * whether focus may leave. setSysIcone with reset stores the baseline in sysIconeOld, which
 * isChanged compares against and cancelaCombo restores.
 */
package com.quadelor.jbusiness.gui.components;

import com.quadelor.Debug;
import com.quadelor.jbusiness.sys.SysIcone;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.sys.SysExecucao;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxEditor;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

public class CampoComboIcones extends JComboBox<SysIcone> implements ItemListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Baseline icon, written only when setSysIcone gets reset true; null means no icon.
	 */
	private SysIcone sysIconeOld;

	/**
	 * Sorted, duplicate-free copy of the image names, taken once in init, so DBRefresh always
	 * filters this copy.
	 */
	private TreeSet<String> imagemNomes;
	
	public AbstractAction actionCancelaEdicao;
	
	public CampoComboIcones() {
	    super();
	    
	    init();
	}
	
	protected void init() {
		setEditable(true);
		setEnabled(true);
		setBorder(null);
		
		setSelectedIndex(-1);
		setMaximumRowCount(15);
		
		Acoes.setupAcao(this);
		
		imagemNomes = new TreeSet<String>(SysExecucao.getImagemNomes());
		
		ListCellRenderer<SysIcone> comboBoxRenderer = new ComboRenderer();
		setRenderer(comboBoxRenderer);
		
		ComboBoxEditor comboBoxEditor = new ComboEditor();
		setEditor(comboBoxEditor);
		
		addItemListener(this);
	}
	
	protected String[] getAcoes() {
		return new String[] {
			"actionCancelaCombo",
			"actionAvancaCombo"
		};
	}
	
	@Override
	public void itemStateChanged(ItemEvent evt) {
	    // Only SELECTED events carrying a SysIcone are forwarded; setSysIcone returns at once when
	    // that icon is already selected.
	    if (evt.getStateChange() == ItemEvent.SELECTED && evt.getItem() instanceof SysIcone) {
			setSysIcone((SysIcone)evt.getItem());
		}
	}

	class ComboRenderer extends JLabel implements ListCellRenderer<SysIcone>
	{		
		private static final long serialVersionUID = 1L;

		public ComboRenderer() {
			setOpaque(true);
			setFocusable(true);
			setBorder(null);
		}

		public Component getListCellRendererComponent(JList<? extends SysIcone> list, SysIcone sysIcone, int index, boolean isSelected, boolean cellHasFocus) {
		    
		    if (sysIcone == null) {
		        
		        setIcon(null);
		        setText(null);
		    }
			else {
			    
			    String nomeImagem = sysIcone.nomeIcone;
			    
				// Asks SysExecucao.getImagem for the size-16 image of the name on every render.
				setIcon(SysExecucao.getImagem(nomeImagem, 16));
				setText(nomeImagem);
			}
		   
			// Selected rows are yellow, odd indexes cyan, the rest white; the closed box's cell
			// has index -1, so it is cyan when not selected.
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
			
			Acoes.buildKeyBinding(CampoComboIcones.this, this, WHEN_FOCUSED, getAcoes());
		}
		
		@Override
		public Component getEditorComponent() {
		    
		    return this;
		}

		/**
		 * Blank text gives null, and a listed icon with exactly that name is returned as the same
		 * object. Any other text becomes a new SysIcone, so stopEditing always gets a SysIcone or
		 * null.
		 */
		@Override
		public Object getItem() {
		    
		    Object objeto = getText();
		    
		    if (objeto == null) return null;
		    if (getText().trim().isEmpty()) return null;
		    
		    objeto = findSysIcone(getText());
		    
		    if (objeto == null) {
		        objeto = new SysIcone(getText());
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

		@Override
		public void setItem(Object obj) {
			
			if (obj == null) {
			    setText(null);
			}
			else if (obj instanceof SysIcone) {
				SysIcone sysIcone = (SysIcone) obj;
				setText(sysIcone.nomeIcone);
			}
		}
	}
	
	/** 
	 * Seleciona o objeto pela s string indicada
	 * 
	 * @param nomeIcone
	 * @param reset
	 */
	public void setNomeIcone(String nomeIcone, boolean reset) {
		
		setSysIcone(nomeIcone, reset);
	}
	
	/** 
	 * Recupera o nome do ícone
	 */
	public String getNomeIcone() {
	    
	    if (getSelectedItem() == null) return null; 
	    if (getSelectedItem() instanceof SysIcone) return ((SysIcone) getSelectedItem()).nomeIcone;
	    
		return null;
	}
	
	protected boolean setSysIcone(SysIcone sysIcone) {
	    return setSysIcone(sysIcone, false);
	}
	
    /**
     * Reset is stored before the reference check, so the current selection can be made the
     * baseline. A null icon clears the selection and returns true. Any other icon not already
     * selected is appended before being selected, so a baseline icon missing from a rebuilt list
     * can still be chosen.
     */
    protected boolean setSysIcone(SysIcone sysIcone, boolean reset) {
	    
	    if (reset) sysIconeOld = sysIcone;

	    if (getSelectedItem() == sysIcone) {
            return false;
        }

	    if (sysIcone == null) {
	        
	        setSelectedIndex(-1);
	        
	        return true;
	    }
	    
	    if (sysIcone != null) {
	        addItem(sysIcone);
	    }
	    
        setSelectedItem(sysIcone);
        
        // Logs through Debug if the combo did not take the icon; true is returned anyway.
        if (getSelectedItem() != sysIcone) Debug.debug(new Throwable(), "Set combo item falhou");

		return true;
	}
	
    protected void setSysIcone(String nomeIcone) {
        setSysIcone(nomeIcone, false);
    }	
    
    /**
     * The baseline is recorded only when DBRefresh leaves a SysIcone selected.
     */
    protected void setSysIcone(String nomeIcone, boolean reset) {
        
        DBRefresh(nomeIcone);
        if (getSelectedItem() instanceof SysIcone) {
            setSysIcone((SysIcone) getSelectedItem(), reset);
        }
    }   
	
	/**
	 * Exact, case-sensitive search over the current items only; names outside a narrowed list give
	 * null.
	 */
	protected SysIcone findSysIcone(String nomeIcone) {

		if (nomeIcone == null) return null;
		if (nomeIcone.trim().isEmpty()) return null;
        
        for (int i = 0; i < getItemCount(); ++i) {
            
            SysIcone sysIcone = getItemAt(i);
            if (sysIcone.nomeIcone.equals(nomeIcone)) {
                return sysIcone;
            }
        }

		return null;
	}

	@ActionExtension
	public void cancelaCombo() {
        
        hidePopup();
        
        // When the selection already is the baseline, setSysIcone returns false and focus moves
        // on, so a first call reverts and a repeated call leaves the field.
        if (setSysIcone(sysIconeOld)) return;
        
        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
	}

	@ActionExtension
	public void avancaCombo() {
        
        // With zero or several matches stopEditing fails and focus stays, leaving the popup for a
        // choice.
        if (!stopEditing()) return;
        
        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
    }
	
	public boolean isChanged() {
	    
	    SysIcone sysIcone = null;
	    if (getSelectedItem() == null) {
	        
	    } 
	    else if (getSelectedItem() instanceof SysIcone) {
	        sysIcone = (SysIcone) getSelectedItem();
        }
	    else {
	        
	    }
	    
	    // Compares by reference. Each rebuild creates new SysIcone objects, so an icon from a
	    // later rebuild counts as changed even when its name equals the baseline's.
	    if ((sysIcone != null && sysIconeOld != null && sysIcone == sysIconeOld) || (sysIcone == null && sysIconeOld == null)) {
	        return false;
	    }
	    
	    return true;
	}
	
	/**
	 * seta string find em sys icones
	 * */
	public void setStrFind(String strFind) {
        
	    ComboEditor dBComboEditor = (ComboEditor) getEditor();
        // Sets the text only; the list and selection are filtered later by stopEditing or
        // DBRefresh.
        dBComboEditor.setText(strFind);
        
        // Deseleciona tudo e vai pro final da string
        int pos = dBComboEditor.getSelectionEnd();
        dBComboEditor.setSelectionStart(pos);
        dBComboEditor.setSelectionEnd(pos);
    }

    protected boolean stopEditing() {
        
        // Blank text clears the selection and passes. An icon that is the selected object passes.
        // Anything else goes to DBRefresh, whose result decides whether focus may leave.
        SysIcone SysIconeEditor = (SysIcone) getEditor().getItem();
        if (SysIconeEditor == null) {
            setSelectedIndex(-1);
            return true;
        }
        
        SysIcone SysIconeSelecionado = (SysIcone) getSelectedItem();
        if (SysIconeSelecionado == SysIconeEditor) {
            return true;
        }
        
        return DBRefresh(SysIconeEditor.nomeIcone);
    }
    
    //Força uma atualização, usando o texto digitado no editor
    protected boolean DBRefresh() {
        
        // The cast holds because init installs a ComboEditor, which is a JTextField.
        return DBRefresh(((JTextField) getEditor()).getText());
    }
    
    //Desfaz a seleção do componente (desseleciona) e reconstroi a lista baseada no strFind
    protected boolean DBRefresh(String strFind) {
        
        boolean resultado = false;
        
        if (strFind == null) strFind = "";
        
        // Null and empty text both clear the list and the selection and let editing end.
        if (strFind.isEmpty()) {
            setSelectedIndex(-1);
            removeAllItems();
            setSysIcone((SysIcone) null);
            return true;
        }
        
        SysIcone SysIconeSelecionado = (SysIcone) getSelectedItem();
        // Text equal to the selected icon's name, ignoring case, keeps the list, selection and
        // objects as they are.
        if (SysIconeSelecionado != null && SysIconeSelecionado.nomeIcone != null && SysIconeSelecionado.nomeIcone.equalsIgnoreCase(strFind)) {
            return true;
        }
        
        setSelectedIndex(-1);
        
        removeAllItems();
        
        // Walks the sorted name set, so matches are listed in name order with one new SysIcone
        // each.
        for (String imagemNome : imagemNomes) {
            
            if(!matches(imagemNome, strFind)) continue;
            SysIcone sysIcone = new SysIcone(imagemNome);
            addItem(sysIcone);
        }
        
        // A single match is selected and accepted. Otherwise the popup opens when on screen, the
        // editor text is highlighted from its start, and false is returned.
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
     * Checa se strBase bate com o padrão strMatches, onde % funciona como curinga
     * @param strBase
     * @param strMatches
     * @return
     */
    private boolean matches(String strBase, String strMatches) {
        
        // Case-insensitive. Without % it is a prefix test. With %, each % becomes .* between
        // quoted literal parts, and .* is appended unless the pattern ends with %. Example: %arrow
        // becomes \Q\E.*\Qarrow\E.*, so it matches any name containing arrow.
        strBase = strBase.toLowerCase();
        
        strMatches = strMatches.toLowerCase();
        
        if (strMatches.indexOf("%") == -1) {
            return strBase.startsWith(strMatches);
        }
        
        String regex = Pattern.quote(strMatches);
        
        regex = regex.replace("%", "\\E.*\\Q");
        
        if (!strMatches.endsWith("%")) {
            regex += ".*";
        }
        
        return strBase.matches(regex);
    }

}
