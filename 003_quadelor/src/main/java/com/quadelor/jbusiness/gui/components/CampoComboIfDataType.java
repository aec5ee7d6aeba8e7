package com.quadelor.jbusiness.gui.components;

import com.quadelor.Debug;
import com.quadelor.sys.campo.IfDataType;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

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

import java.util.regex.Pattern;

/**
 * Combo para tipos de dados, contido IfDataType
 * 
 */
public class CampoComboIfDataType extends JComboBox<IfDataType> implements ItemListener {
	private static final long serialVersionUID = 1L;
	private IfDataType tipoOld;
	public AbstractAction actionCancelaEdicao;
	
 class ComboRenderer extends JLabel implements ListCellRenderer<IfDataType> {
	 private static final long serialVersionUID = 1L;

	public ComboRenderer() {
		super();
		setOpaque(true);
		setFocusable(true);
		setBorder(null);
	}
	 
	 public Component getListCellRendererComponent(JList<? extends IfDataType> list, IfDataType value, int index, boolean isSelected, boolean cellHasFocus) {
		   if (value == null) {
			   	setIcon(null);
			   	setText(null);
		   } else {
			   String nomeTipo=value.getName();
				setIcon(null);
				setText(nomeTipo);
		   }
			if (isSelected) {
				setBackground(Color.YELLOW);
			} else {
				if (index%2 != 0) setBackground(Color.CYAN);
				else setBackground(Color.WHITE);
			}
			return this;
	 }
} 
	public CampoComboIfDataType(){
		super();
		
		init();
	}
	protected void init() {
		setEditable(true);
		setEnabled(true);
	    setBorder(null);
	    setSelectedIndex(-1);

		ListCellRenderer<IfDataType> comboBoxRenderer = new ComboRenderer();
		setRenderer(comboBoxRenderer);
		
		ComboBoxEditor comboBoxEditor = new ComboEditor();
        setEditor(comboBoxEditor);
        
		addItemListener(this);
		initAcoes();
	};
	  
	public void itemStateChanged(ItemEvent itemEvent) {
		if (itemEvent.getStateChange() != ItemEvent.SELECTED) return;
		if (!(itemEvent.getItem() instanceof IfDataType) ) return;
		IfDataType tipo = (IfDataType) itemEvent.getItem();
		setTipo(tipo);
  }

	private void initAcoes() {
	    actionCancelaEdicao = new AbstractAction("actionCancelaEdicao") {
	      private static final long serialVersionUID = 1L;
	      public void actionPerformed(ActionEvent e) {
	    	  cancelaEdicao();
	      }
	    };
	    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), actionCancelaEdicao);
	    getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), actionCancelaEdicao);
	    getActionMap().put(actionCancelaEdicao, actionCancelaEdicao);
	}//initAcoes

	public void setNomeTipo(String nomeTipo, boolean reset) {
		// seta o tipo pelo nome
		setTipo(nomeTipo, reset);
	} 
	public String getNomeTipo() {
		// obtem nome do tipo selecionado
		if (getSelectedItem() == null) return null;
		if (getSelectedItem() instanceof IfDataType) {
			return ((IfDataType) getSelectedItem()).getName();
		}
		return null;
	} 
	protected boolean setTipo(IfDataType tipo) {
		//seta o tipo informado, sem setar o old
		return setTipo(tipo, false);
	} 

protected boolean setTipo(IfDataType tipo, boolean reset) {
	// Seta o tipo informado e, se reset, seta o old=tipo
	if (reset) tipoOld = tipo;
	if (getSelectedItem() == tipo) return false;
	if (tipo == null) setSelectedIndex(-1);
	else {
		setSelectedItem(tipo);
		revalidate();
 	}
	
	if (getSelectedItem() != tipo) {
		Debug.debug(new Throwable(), "Set combo item falhou");
	}	
	return true; 
} 
protected void setTipo(String nomeTipo) {
	// seta o tipo pelo nome, sem setar o old
	setTipo(nomeTipo, false);
}
protected void setTipo(Integer tipoId, boolean reset) {
	// seta o tipo informado pelo Id
	setTipo(IfDataType.getIfDataType(tipoId), reset);
} 
protected void setTipo(String nomeTipo, boolean reset) {
	// seta o tipo pelo nome
	DBRefresh(nomeTipo);
    if (getSelectedItem() instanceof IfDataType) setTipo((IfDataType) getSelectedItem(), reset);
} 
protected IfDataType findTipo(String nomeTipo) {
		// localiza o tipo que contem o nome informado
		if (nomeTipo==null || nomeTipo.trim().isEmpty()) return null;
	  	for(int i=0;i<this.getItemCount();i++) {
	  		IfDataType tipo=this.getItemAt(i);
	  		if ( tipo.getName().equals(nomeTipo)) return tipo;
	  	}
	  	return null;
}

public void cancelaEdicao(){
	//seta o item para o old
	setTipo(tipoOld);
}	
public boolean isChanged() {
	// verifica se o item foi mudado em relacao ao old
	IfDataType tipo=null;
	if (getSelectedItem() != null && getSelectedItem() instanceof IfDataType) {
		tipo= (IfDataType) getSelectedItem();
	}
	if ((tipo!=null && tipoOld!=null && tipo==tipoOld) || (tipo==null && tipoOld==null )) return false;
	return true;
}

public void setStrFind(String strFind) {
	// set o texto editado e move o cursor para o fim
	   ComboEditor dBComboEditor=(ComboEditor) getEditor();
	   dBComboEditor.setText(strFind);
	   int selectionEnd=dBComboEditor.getSelectionEnd();
	   dBComboEditor.setSelectionStart(selectionEnd);
	   dBComboEditor.setSelectionEnd(selectionEnd);
}

protected boolean stopEditing() {
	// termina a edicao
	 
    Object tipoEditor = getEditor().getItem();
    if (tipoEditor instanceof IfDataType) {
    	  // seleciona o tipo do editor na combo
       setTipo((IfDataType) tipoEditor);
       return true;
    } else if (tipoEditor instanceof String) {
    	return DBRefresh((String) tipoEditor);
    }
    setSelectedIndex(-1);
    return true;
} // stopEditing
protected boolean DBRefresh(){
	// localiza o texto do editor e apresenta em combo
    return DBRefresh(((JTextField) getEditor()).getText());
}
protected boolean DBRefresh(String strFind){
	// localiza o texto nas descricoes e apresenta em combo
	boolean resultado=false;
	if (strFind==null) strFind="";
	if (strFind.isEmpty()) {
		setSelectedIndex(-1);
		removeAllItems();
		setTipo((IfDataType) null);
		return true;
	}
	
	Object selectedItem=getSelectedItem();
	IfDataType tipoSelecionado=null;
	if (selectedItem instanceof IfDataType) {
		tipoSelecionado=(IfDataType) selectedItem;
	}
	if (tipoSelecionado!=null)
	if (tipoSelecionado.getName()!=null)
	if (tipoSelecionado.getName().equalsIgnoreCase(strFind)) { // igual, NAO REFAZ O ITEMS
 		return true;
 	}
	setSelectedIndex(-1);
	removeAllItems();
	// localiza todos os tipos compativeis com texto digitado
	for (IfDataType tipo: IfDataType.values()) {
		if (matches(tipo.getName(),strFind)) {
			 addItem(tipo);
	  	}
	}
	if (this.getItemCount() == 1) { // achou (soh um), seleciona o unico existente
		setSelectedIndex( 0 ); 
		resultado=true;
	} else { //outros ou nenhum
		if (isShowing()) {
			setPopupVisible(true); 
			// move o cursor para a primeira letra!!!, o outro campo vem com ultima letra
			((JTextField) this.getEditor().getEditorComponent()).setSelectionStart(0);
	    }
		resultado=false;
    }
	return resultado;
}
     private boolean matches(String tipoNome, String strFind) {
    	 tipoNome=tipoNome.toLowerCase();
    	 strFind=strFind.toLowerCase();
    	 if (strFind.indexOf("%")==-1) {
    		  return tipoNome.startsWith(strFind);
    	 }
    	String regex=Pattern.quote(strFind);
    	regex=regex.replace("%", "\\E.*\\Q");
    	if (!strFind.endsWith("%")) {
    			regex=regex+".*";
    	}
     	 return tipoNome.matches(regex);
     }
class ComboEditor extends JTextField implements ComboBoxEditor {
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

	public Component getEditorComponent() {
 		return this;
     }
 	public Object getItem() {
 		if (this.getText() == null) return null;
 		if (this.getText().trim().isEmpty()) return null;
 		IfDataType tipo=findTipo(this.getText());
 		if (tipo == null) return this.getText();
 		return tipo;
     }
	 public void setItem(Object obj) {
		 if (obj != null && obj instanceof IfDataType) {
				IfDataType tipo=(IfDataType) obj;
		    	setText(tipo.getName());
			} 
			else if (obj == null) {
		    	setText(null);
			}
	     }
  	 public void selectAll() {
     }
 
     
 } //CLASS ComboEditor

 class InputVerifierComboBox extends InputVerifier {
 	public boolean verify(JComponent input) {
 		return stopEditing();
 	} // VERIFY
 }// InputVerifierComboBox
} // CLASS
