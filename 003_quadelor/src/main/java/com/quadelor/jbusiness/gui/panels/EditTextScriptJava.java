/*
 * Editor panel for script source held in a SysValor and opened as a workplace tab. The constructor
 * takes the shared interpreter from SysTarefa, binds named toolbar and keyboard actions through
 * Acoes, and installs autocompletion on the text area. showOptions finds the caret's screen
 * position, fills a lazily built popup list from Completion, and moves focus to it. From there
 * insertSelectedOption or closeOptions finishes the popup, and losing focus also hides it.
 * executaTarefa sends the whole text to SysTarefa for execution, and compatibiliza rewrites the
 * text in place with SysTarefa.transformRotina.
 */
package com.quadelor.jbusiness.gui.panels;

import bsh.Interpreter;

import com.quadelor.JBusiness.AutoComplete.Sintax;
import com.quadelor.jbusiness.gui.WorkplaceTabbedPane;
import com.quadelor.jbusiness.javalang.Completion;
import com.quadelor.jbusiness.sys.SysTarefa;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.detalhe.SysDetalheFormatado;
import com.quadelor.sys.valor.SysValor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.plaf.TextUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

import org.fife.ui.autocomplete.AutoCompletion;

public class EditTextScriptJava extends EditText {

	protected JList<String> jListOptions;
	protected JFrame jFrameOptions;
	protected final Interpreter interpreter;
	
	/**
	 * Scans every tab of every registered WorkplaceTabbedPane and returns the first script editor
	 * holding this exact SysValor instance; the check is by reference, not equals, and the result
	 * is null when no tab matches.
	 */
	public static EditTextScriptJava findEditTextScriptJava(SysValor sysValor) {
		Set<WorkplaceTabbedPane> workplaceTabbedPanes = WorkplaceTabbedPane.getWorkplaceTabbedPanes();
		for(WorkplaceTabbedPane workplaceTabbedPane : workplaceTabbedPanes) {
			for(int tabIndex = 0; tabIndex < workplaceTabbedPane.getTabCount(); tabIndex++) {
				Component component = workplaceTabbedPane.getComponentAt(tabIndex);
				if( component instanceof EditTextScriptJava) {
					EditTextScriptJava editTextScriptJava = (EditTextScriptJava) component;
					if(editTextScriptJava.getSysValor() == sysValor) {
						return editTextScriptJava;
					}
				}
			}
		}
		return null;
	}
	
	public EditTextScriptJava() {
		super();
		// The interpreter may be null, so showOptions and executaTarefa each check it and show an
		// error dialog instead of running.
		this.interpreter = SysTarefa.getInterpreter();
		initComponents();
		setCrLfManual();
		initAcoes();
		validaAcoes();
		setTabs(4);
		// The shorthands of the JBusiness syntax (Sintax) complete the text with Ctrl+Space.
		new AutoCompletion(new Sintax()).install(rSyntaxTextArea);
	}
	
	public EditTextScriptJava(SysValor sysValor) {
		// Runs the full no-argument setup first, then sets the editing style from the value before
		// assigning the value itself.
		this();
		setSyntaxEditingStyle(sysValor);
		setSysValor(sysValor);
	}
	
	@Override
	protected void initAcoes() {
		Acoes.setupAcao(this);
		Acoes.buildJToolBar(this, jToolBar, 
				 new String[]{"actionCancelar", "actionLimpar",
					"actionExecutaTarefa",
					"actionSalvar", "actionAvancar","actionShowOptions",
					"actionOpenFindReplace","actionCompatibiliza"});
		// The text-area bindings add undo and redo, which have no toolbar button, while
		// actionCompatibiliza is reachable only from the toolbar.
		Acoes.buildKeyBinding(this, rSyntaxTextArea, JComponent.WHEN_FOCUSED,  
				 new String[]{"actionCancelar", "actionLimpar",
					"actionExecutaTarefa",
					"actionSalvar", "actionAvancar","actionShowOptions","actionOpenFindReplace",
					"actionUndo","actionRedo"});
		// The popup list gets only the close and insert actions, so those keys work there while
		// the list has focus; this call also creates the list if it does not exist yet.
		Acoes.buildKeyBinding(this, getJListOptions(), JComponent.WHEN_FOCUSED,
				new String[] {"actionCloseOptions", "actionInsertSelectedOption"});
	}
	
	/**
	 * Caps the document's total length at the length of sysCampoSysValor when that field is set;
	 * with no field the limit stays -1 and inserts are not cut.
	 */
	public class EditTextScriptJavaDocument extends DefaultStyledDocument {
		private static final long serialVersionUID = 1L;

		@Override
		public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
			if (str == null) {
	            return;
	        }
			int limit = -1;
			int lenght = getLength();
			if ( EditTextScriptJava.this.sysCampoSysValor != null) {
				limit =  EditTextScriptJava.this.sysCampoSysValor.getLength().shortValue();
			}
			// Example: limit 10, current length 8, inserting "abcd" gives 12 > 10, so only "ab"
			// (substring 0 to 2) is kept and the length becomes exactly 10.
			if ( limit >= 0 && lenght + str.length() > limit ) {
				str = str.substring(0, limit - lenght);
			}
			super.insertString(offset, str, attr);
	    }
	
	}

	/**
	 * Follows the scope value to its detail and reads the entry "CFOPsTarefa_ID"; any missing link
	 * in that chain returns null.
	 */
	private Integer getSysTarefaId() {
		if(this.sysEscopoSysValor==null) return null;
		SysDetalheFormatado sysDetalhe = this.sysEscopoSysValor.getSysDetalhe();
		if(sysDetalhe == null) return null;
		SysValor sysValorTarefaId = sysDetalhe.getSysValor("CFOPsTarefa_ID", false);
		if(sysValorTarefaId == null) return null;
		return (Integer) sysValorTarefaId.getValor();
	}
	
	/**
	 * Same chain as getSysTarefaId, but reads "CFOPsTarefa" as a string.
	 */
	private String getTarefaNome() {
		if(this.sysEscopoSysValor==null) return null;
		SysDetalheFormatado sysDetalhe = this.sysEscopoSysValor.getSysDetalhe();
		if(sysDetalhe == null) return null;
		SysValor sysValorNome = sysDetalhe.getSysValor("CFOPsTarefa", false);
		if(sysValorNome==null) return null;
		return sysValorNome.getValorString();
	}
	
	/**
	 * Created once and reused, so later calls see the same list that holds the key bindings.
	 */
	private JList<String> getJListOptions() {
		if(jListOptions != null) return jListOptions;
		jListOptions = new JList<>();
		jListOptions.setBackground(Color.YELLOW);
		return jListOptions;
	}

	/*
	  Frame sem decoracao que fecha ao perder o foco.
	 * */
	private JFrame getJFrameOptions() {
		if(jFrameOptions != null) return jFrameOptions;
		jFrameOptions = new JFrame();
		jFrameOptions.setUndecorated(true);	
		jFrameOptions.setAlwaysOnTop(true);
		jFrameOptions.setMinimumSize(new Dimension(200, 200));
		jFrameOptions.setResizable(true);
		jFrameOptions.setBackground(Color.YELLOW);		 
		jFrameOptions.addWindowFocusListener(new WindowFocusListener() {
			@Override
			public void windowGainedFocus(WindowEvent e) {}
			@Override
			public void windowLostFocus(WindowEvent e) {
				closeOptions();
			}
	    });
		JScrollPane jScrollPane = new JScrollPane(getJListOptions());
		jScrollPane.setBackground(Color.YELLOW);		 
		jFrameOptions.getContentPane().add(jScrollPane);
		return jFrameOptions;
	}

	public void showOptions(ArrayList<String> opcoes, int x, int y) {
		// x and y are relative to the text area and are added to its screen location, so the popup
		// window lands beside the caret.
		JList<String> jListOptions = getJListOptions();
		jListOptions.setListData(opcoes.toArray(new String[0]));
		Point point = rSyntaxTextArea.getLocationOnScreen();
		JFrame jFrameOptions = getJFrameOptions();
		jFrameOptions.setLocation(point.x + x, point.y + y );
		// pack runs after the new data is set, so the window fits the options but stays at least
		// 200 by 200.
		jFrameOptions.pack();
		jFrameOptions.setVisible(true);
		// Focus moves to the list so its close and insert bindings apply.
		jListOptions.requestFocus();
	}

	
	@ActionExtension
	public void showOptions() {
		String titulo = "Opções";
		if(interpreter==null) {
			String mensagem = "Interpretador está indefinido verifique causas informadas previamente!";
			JOptionPane.showMessageDialog(this, mensagem, titulo, JOptionPane.ERROR_MESSAGE);			
			return;
		}
		String srcCode = rSyntaxTextArea.getText();
		int caretPosition = rSyntaxTextArea.getCaretPosition();
		TextUI mapper = rSyntaxTextArea.getUI();
		Rectangle r = null;
		try {
			// Maps the caret to its rectangle in text-area coordinates; an invalid position ends
			// the action without showing anything.
			r = mapper.modelToView(rSyntaxTextArea, caretPosition);
		} catch (BadLocationException e1) {
			return;
		}
		// The pattern is taken from the text around the caret, and the options are looked up from
		// that pattern.
		String findPattern = Completion.getFindPattern(srcCode, caretPosition); 
		ArrayList<String> opcoes = Completion.getOptionList(findPattern);
		// Adding the width and height places the popup just below and to the right of the caret.
		showOptions(opcoes, r.x + r.width, r.y + r.height);
	}
	
	@ActionExtension
	public void closeOptions() {
		// The frame is hidden, not disposed, so the same frame and list are reused on the next
		// call.
		getJFrameOptions().setVisible(false);
	}
	
	@ActionExtension
	public void insertSelectedOption() {
		Object valueAux = getJListOptions().getSelectedValue();
		// Nothing selected gives null, which fails the instanceof check and leaves the text
		// unchanged.
		if(!(valueAux instanceof String)) return;
		String value = (String) valueAux;
		// Replaces any selected text, or inserts at the caret when nothing is selected.
		rSyntaxTextArea.replaceSelection(value);
		closeOptions();
	}

	@ActionExtension
	public void executaTarefa() {
		String titulo = "Execução de tarefa.";
		if(interpreter==null) {
			String mensagem = "Interpretador está indefinido verifique causas informadas previamente!";
			JOptionPane.showMessageDialog(this, mensagem, titulo, JOptionPane.ERROR_MESSAGE);			
			return;
		}
		String srcCode = rSyntaxTextArea.getText();
		// Runs the whole editor text, not just the selection, using this panel's connection.
		SysTarefa.executaScriptJava(this.getSysConexao(),  srcCode);
	}

	@ActionExtension
	public void compatibiliza() {
		String srcCode = rSyntaxTextArea.getText();
		srcCode = SysTarefa.transformRotina(srcCode);
		// Replaces the entire editor content with the transformed source.
		rSyntaxTextArea.setText(srcCode);
	}
	
	
}
