/*
 * An editable Swing combo box for choosing a SysLigacao from a SysTabelaFormatada, narrowing the
 * list by typed text. When focus leaves the ComboEditor, InputVerifierComboBox calls stopEditing.
 * stopEditing either accepts a name that exactly matches a listed item or calls DBRefresh, which
 * rebuilds the items from getVinculos filtered by matches. Selection events pass through
 * itemStateChanged into setSysLigacao, and sysLigacaoOld keeps a baseline for Escape
 * (cancelaEdicao) and isChanged. The static getSysLigacao wraps a fresh combo in an OK/Cancel
 * option dialog.
 */
package com.quadelor.jbusiness.gui.components;

import com.quadelor.Debug;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.tabela.SysTabela.SysLigacao;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxEditor;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;

/**
 * Combo para vinculos, contido SysLigacao
 * 
 */
public class CampoComboLigacoes extends JComboBox<SysLigacao> implements ItemListener {
	private static final long serialVersionUID = 1L;
	/**
	 * The value of tipoVinculo picks the collection getVinculos reads: 'L' for ligacoes, 'A' for
	 * anexos.
	 */
	public static final char TIPO_LIGACAO='L';
	public static final char TIPO_ANEXO='A';

	/**
	 * Set only when setSysLigacao receives reset true; cancelaEdicao restores it and isChanged
	 * compares against it.
	 */
	private SysLigacao sysLigacaoOld;
	
private SysTabelaFormatada sysTabela;

 /**
  * Rows are striped: the selected row is yellow, odd indexes are cyan and even ones white, so
  * index 3 is cyan and index 4 white.
  */
 class ComboRenderer extends JLabel implements ListCellRenderer<SysLigacao> {
	 private static final long serialVersionUID = 1L;

	public ComboRenderer() {
		super();
		setOpaque(true);
		setFocusable(true);
		setBorder(null);
	}
	  
	 @Override
	public Component getListCellRendererComponent(JList<? extends SysLigacao> list, SysLigacao value, int index, boolean isSelected, boolean cellHasFocus) {
		   if (value == null) {
			   	setIcon(null);
			   	setText(null);
		   } else {
			   String nomeLigacao=value.getNomeLigacao();
				setText(nomeLigacao);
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
	private char tipoVinculo=TIPO_LIGACAO;
	public AbstractAction actionCancelaEdicao;
	
	/**
	 * Overriding selectInitialValue puts initial focus in the combo rather than on a dialog
	 * button.
	 */
	public static SysLigacao getSysLigacao(Component parentComponent, SysTabelaFormatada sysTabela, String titulo, String mensagem, char tipoLigacao) {
			final CampoComboLigacoes campoCombo=new CampoComboLigacoes(sysTabela, tipoLigacao);
			
			Object[] message = {mensagem,campoCombo };
			JOptionPane jOptionPane= new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
				  private static final long serialVersionUID = 1L;

			@Override
			public void selectInitialValue() {
					campoCombo.requestFocusInWindow();
				}
  			};
  			JDialog dialog = jOptionPane.createDialog(parentComponent, titulo);
  			// The height of 0 sets no vertical minimum and only forces a width of at least 400
  			// pixels.
  			dialog.setMinimumSize(new Dimension(400, 0));
  			dialog.setVisible(true);
  			
 			Object result=jOptionPane.getValue();
 			dialog.dispose();
  			// Only an Integer equal to OK_OPTION returns the selection; any other value, including
  			// null, yields null.
  			if (result != null &&  (result instanceof Integer) &&  ((Integer) result == JOptionPane.OK_OPTION)) {
  				return campoCombo.getSysLigacao();
  			}
  			return null;
		}//getSysLigacao

	
	
	public CampoComboLigacoes(){
		super();
		
		init();
	}
	/**
	 * tipoVinculo is assigned before init, and setSysTabela runs last to install the renderer, the
	 * editor and the data source.
	 */
	public CampoComboLigacoes(SysTabelaFormatada sysTabela, char tipoVinculo) {
		super();
		this.tipoVinculo=tipoVinculo;
		init();
		setSysTabela(sysTabela);
	}

	/**
	 * Each call installs a new renderer and editor; sysTabela must be set before DBRefresh runs,
	 * because getVinculos reads it.
	 */
	public void setSysTabela(SysTabelaFormatada sysTabela) {
		this.sysTabela=sysTabela;
		ListCellRenderer<SysLigacao> comboBoxRenderer = new ComboRenderer();
		setRenderer(comboBoxRenderer);
		
		ComboBoxEditor comboBoxEditor = new ComboEditor();
        setEditor(comboBoxEditor);
        	}

	protected void init() {
		setEditable(true);
		setEnabled(true);
	    setBorder(null);
	    // The combo starts with nothing selected.
	    setSelectedIndex(-1);

		addItemListener(this);
		initAcoes();
	};
	  
	@Override
	public void itemStateChanged(ItemEvent evt) {
		// Deselect events are ignored, so each change of selection acts only once.
		if (evt.getStateChange() != ItemEvent.SELECTED) return;
		if (!(evt.getItem() instanceof SysLigacao) ) return;
		// The reset flag is false here, so a user pick never moves the baseline.
		setSysLigacao((SysLigacao) evt.getItem());
  }

	private void initAcoes() {
	    actionCancelaEdicao = new AbstractAction("actionCancelaEdicao") {
	      private static final long serialVersionUID = 1L;
	      @Override
	      public void actionPerformed(ActionEvent e) {
	    	  cancelaEdicao();
	      }
	    };
	    // Escape is bound both while the combo is focused and while a child such as the editor
	    // field holds focus.
	    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), actionCancelaEdicao);
	    getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), actionCancelaEdicao);
	    getActionMap().put(actionCancelaEdicao, actionCancelaEdicao);
	}//initAcoes

	public SysLigacao getSysLigacao() {
		// obtem a ligacao selecionada
		if (getSelectedItem() == null) return null;
		if (getSelectedItem() instanceof SysLigacao) {
			return (SysLigacao) getSelectedItem();
		}
		return null;
	} 

	public void setNomeLigacao(String nomeLigacao, boolean reset) {
		// seta a ligacao pelo nome
		setSysLigacao(nomeLigacao, reset);
	} 
	public String getNomeLigacao() {
		// obtem nome da ligacao selecionada
		if (getSelectedItem() == null) return null;
		if (getSelectedItem() instanceof SysLigacao) {
			return ((SysLigacao) getSelectedItem()).getNomeLigacao();
		}
		return null;
	} 
	protected void setSysLigacao(SysLigacao sysLigacao) {
		//seta a ligacao informada, sem setar o old
		setSysLigacao(sysLigacao, false);
	} 

protected void setSysLigacao(SysLigacao sysLigacao, boolean reset) {
	// Seta a ligacao informada e, se reset, seta o old=ligacao
	if (reset) sysLigacaoOld = sysLigacao;
	// The comparison is by identity: reselecting the same object, or null when nothing is
	// selected, changes nothing.
	if (getSelectedItem() == sysLigacao) return;
	if (sysLigacao == null) setSelectedIndex(-1);
	else {
		setSelectedItem(sysLigacao);
 	}
	
	// Compares by identity again and only logs through Debug when the selection did not take the
	// requested object.
	if (getSelectedItem() != sysLigacao) {
		Debug.debug(new Throwable(), "Set combo item falhou");
	}	
	return; 
} // setSysLigacao

protected void setSysLigacao(String nomeLigacao) {
	// seta a ligacao pelo nome, sem setar o old
	setSysLigacao(nomeLigacao, false);
}
protected void setSysLigacao(String nomeLigacao, boolean reset) {
	// seta a ligacao pelo nome
	DBRefresh(nomeLigacao);
    // DBRefresh selects only when exactly one link matches, and that link is then set again with
    // the caller's reset flag.
    if (getSelectedItem() instanceof SysLigacao) setSysLigacao((SysLigacao) getSelectedItem(), reset);
} 
protected SysLigacao findSysLigacao(String nomeLigacao) {
		// localiza a ligacao que contem o nome informado
		if (nomeLigacao==null || nomeLigacao.trim().isEmpty()) return null;
	  	for(int i=0;i<this.getItemCount();i++) {
	  		SysLigacao sysLigacao=this.getItemAt(i);
	  		// The comparison is exact and case-sensitive, unlike the case-insensitive shortcut in
	  		// DBRefresh.
	  		if ( sysLigacao.getNomeLigacao().equals(nomeLigacao)) return sysLigacao;
	  	}
	  	return null;
}

public void cancelaEdicao(){
	//seta o item para o old
	setSysLigacao(sysLigacaoOld);
}	
public boolean isChanged() {
	// verifica se o item foi mudado em relacao ao old
	SysLigacao sysLigacao=null;
	if (getSelectedItem() != null && getSelectedItem() instanceof SysLigacao) {
		sysLigacao= (SysLigacao) getSelectedItem();
	}
	// Unchanged means the same object as the baseline, or both are null.
	if ((sysLigacao!=null && sysLigacaoOld!=null && sysLigacao==sysLigacaoOld) || (sysLigacao==null && sysLigacaoOld==null )) return false;
	return true;
}

public void setStrFind(String strFind) {
	// set o texto editado e move o cursor para o fim
	   CampoCombo.ComboEditor dBComboEditor=(CampoCombo.ComboEditor) getEditor();
	   dBComboEditor.setText(strFind);
	   int selectionEnd=dBComboEditor.getSelectionEnd();
	   dBComboEditor.setSelectionStart(selectionEnd);
	   dBComboEditor.setSelectionEnd(selectionEnd);
}

protected boolean stopEditing() {
	// termina a edicao
	Object valorEditor = getEditor().getItem();
	 
    // The editor yields null for blank text, which clears the selection.
    if (valorEditor == null) {
    	setSelectedIndex(-1);
    	return true;
    }
    // Text that names no listed item starts a search, and the result becomes the verifier's
    // answer.
    if (valorEditor instanceof String) { // texto somente
    	return DBRefresh((String) valorEditor);
    }
    if (valorEditor instanceof SysLigacao) {
    	  // compara a ligacao do editor com a selecionada na combo
	    SysLigacao sysLigacaoSelecionado=(SysLigacao) getSelectedItem(); 
    	 if (sysLigacaoSelecionado == (SysLigacao) valorEditor) return true;
    }
    return true;
} // stopEditing
protected boolean DBRefresh() {
	// localiza o texto do editor e apresenta em combo
    return DBRefresh(((JTextField) getEditor()).getText());
}
protected boolean DBRefresh(String strFind){
	// localiza o texto nos nomes das ligacoes e apresenta em combo
	this.setPopupVisible(false);
	boolean resultado=false;
	if (strFind==null) strFind="";
	if (strFind.isEmpty()) {
		setSelectedIndex(-1);
		removeAllItems();
		setSysLigacao("");
		return true;
	}
	
	SysLigacao sysLigacaoSelecionado=(SysLigacao) getSelectedItem();

	if (sysLigacaoSelecionado!=null) {
		if (sysLigacaoSelecionado.getNomeLigacao()!=null) {
			// If the typed text equals the selected name ignoring case, for example "cliente"
			// against "Cliente", the list is kept as is.
			if (sysLigacaoSelecionado.getNomeLigacao().equalsIgnoreCase(strFind)) { // igual, NAO REFAZ O ITEMS
		 		return true;
		 	}
		}
	}
	// The selection is cleared before the items are removed, so removing the model entries does
	// not leave a stale selection.
	setSelectedIndex(-1);
	removeAllItems();
	// localiza todas as ligacoes compativeis com texto digitado
	TreeSet<SysLigacao> sysLigacaos=getVinculos();
	for (SysLigacao sysLigacao: sysLigacaos) {
		if (matches(sysLigacao.getNomeLigacao(),strFind)) {
			 addItem(sysLigacao);
	  	}
	}
	// The popup shows at most 10 rows before it scrolls.
	this.setMaximumRowCount(10);
	// Given links "Cliente" and "Clinica", typing "cli" adds two items, opens the popup and
	// returns false, while "clie" adds one, selects it and returns true.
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
     /**
      * Both strings are lowercased. Without "%" the test is a prefix match. Each "%" becomes ".*",
      * and ".*" is appended unless the pattern ends in "%". For example, "c%te" becomes "c.*te.*"
      * and matches "cliente".
      */
     private boolean matches(String imagemNome, String strFind) {
    	 imagemNome=imagemNome.toLowerCase();
    	 strFind=strFind.toLowerCase();
    	 if (strFind.indexOf("%")==-1) {
    		  return imagemNome.startsWith(strFind);
    	 }
    	String regex=strFind;
    	regex=regex.replace("%", ".*");
    	if (!strFind.endsWith("%")) {
    			regex=regex+".*";
    	}
     	 return imagemNome.matches(regex);
     }
     /**
      * The selected collection is copied into a TreeSet, which orders it by SysLigacao's natural
      * ordering.
      */
     protected TreeSet<SysLigacao> getVinculos() {
    	 if (tipoVinculo==TIPO_LIGACAO)   return new TreeSet<>(sysTabela.getLigacaos()); 
     	 if (tipoVinculo==TIPO_ANEXO)   return new TreeSet<>(sysTabela.getAnexos());
       	 return null;
     }
/**
 * getItem maps the text to the listed link with exactly that name, or otherwise returns the raw
 * text, and returns null when the text is blank.
 */
class ComboEditor extends JTextField implements ComboBoxEditor {
 	private static final long serialVersionUID = 1L;

	public ComboEditor() {
 		super();
 		setOpaque(true);
 		setEditable(true);
 		setEnabled(true);
 		setBorder(null);
 		setBackground(Color.YELLOW);
 		// Each focus transfer out of the field runs stopEditing through this verifier.
 		setInputVerifier(new InputVerifierComboBox());
 	}

	 @Override
	public Component getEditorComponent() {
 		return this;
     }
 	@Override
	public Object getItem() {
 		if (this.getText() == null) return null;
 		if (this.getText().trim().isEmpty()) return null;
 		SysLigacao sysLigacao=findSysLigacao(this.getText());
 		if (sysLigacao == null) return this.getText();
 		return sysLigacao;
     }
	 @Override
	public void setItem(Object obj) {
		 // An object that is neither null nor a SysLigacao leaves the text unchanged.
		 if (obj == null ) {
		    	setText(null);
			} else
			if (obj != null && obj instanceof SysLigacao) {
				SysLigacao sysLigacao=(SysLigacao) obj;
		    	setText(sysLigacao.getNomeLigacao());
			}
	     }
  	 /**
  	  * Left empty, so requests to select all editor text keep the current caret and selection.
  	  */
  	 @Override
	public void selectAll() {
     }
 
     
 } //CLASS ComboEditor

 /**
  * Returning false from verify keeps focus in the editor, so focus stays while zero or several
  * links match.
  */
 class InputVerifierComboBox extends InputVerifier {
 	@Override
	public boolean verify(JComponent input) {
 		return stopEditing();
 	} // VERIFY
 }// InputVerifierComboBox
} // CLASS
