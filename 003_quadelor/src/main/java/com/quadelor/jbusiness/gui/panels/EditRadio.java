/*
 * Builds a panel with a message label and one radio button per option string, and shows it in an
 * OK/Cancel dialog that returns the chosen index. Each button's action command is PREFIXO_OPCAO
 * plus its index, and getOptionIndex parses that command back into the index. Options must be set
 * before an index is selected, because the button array only exists after updateRadio has run with
 * non-null options.
 */
package com.quadelor.jbusiness.gui.panels;

import com.quadelor.UtilString;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.swing.JOptionPane;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.HashSet;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Classe de edição para grupo de botões do tipo rádio.
 */
public class EditRadio extends Panel {

	protected final static long serialVersionUID = 1L;
	
	/**
	 * Action-command prefix that getOptionIndex checks and strips to recover the index.
	 */
	protected final static String PREFIXO_OPCAO = "Opção ";
	/**
	 * Grupo dos botões de rádio.
	 */
	protected ButtonGroup radioGroup;
	/**
	 * Descrição das opções do grupo de botões da rádio.
	 */
	protected String[] opcoes;
	/**
	 * Componente painel da janela.
	 */
	protected JPanel painelRadio;
	/**
	 * Componente texto.
	 */
	protected JLabel textLabel;
	/**
	 * Componente vetor de botões de rádio.
	 */
	protected JRadioButton[] jRadio;
	
	/**
	 * Same dialog with no parent component.
	 */
	public static int getRadio(
		String titulo,
		String mensagem,
		String[] opcoes,
		int selecionado ) {
		return getRadio(null, titulo, mensagem, opcoes, selecionado);
	}
	
	public static int getRadio(
		Component parentComponent,
		String titulo,
		String mensagem,
		String[] opcoes,
		int selecionado ) {
	
		final EditRadio editRadio = new EditRadio();
		// setOptions must come first: it builds jRadio, which setOptionIndex indexes, so
		// selecionado must lie between 0 and opcoes.length - 1.
		editRadio.setOptions(opcoes);
		editRadio.setOptionIndex(selecionado);
		editRadio.setMessage(mensagem);

		JOptionPane jOptionPane = new JOptionPane(editRadio, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION){
			private static final long serialVersionUID = 1L;

			@Override
			public void selectInitialValue() {
				// Puts focus on the first radio button when the dialog opens, and does nothing if
				// there are no buttons.
				JRadioButton[] jRadio = editRadio.jRadio;
				if( jRadio == null )
					return;
				if( jRadio.length <= 0 )
					return;
				jRadio[0].requestFocus();									
			}
			
		};
		JDialog jDialog = jOptionPane.createDialog(parentComponent, titulo);
		// Stays -1 unless the user confirms, so cancelling or closing the dialog yields -1.
		int idx = -1;
		jDialog.setVisible(true);
		Object value = jOptionPane.getValue();
		jDialog.dispose();
		if( value != null && value instanceof Integer && ((Integer)value).intValue() == JOptionPane.YES_OPTION) {
			idx = editRadio.getOptionIndex();
		}
		return idx;
	}

	/**
	 * Construir o componente {@link EditRadio}.
	 */
	public EditRadio() {
		super();
		initComponents();
		initAcoes();
	}
	
	/**
	 * Definir a mensagem de descrição.
	 * @param message
	 */
	public void setMessage(String message) {
		textLabel.setText(message);
	}

	/**
	 * Modificar as opções com base no vetor informado.
	 * @param opcoes
	 */
	public void setOptions(String[] opcoes) {
		this.opcoes = opcoes;
		updateRadio();
	}

	/**
	 * Modificar o índice da option selecionado.
	 * @param index
	 */
	public void setOptionIndex(int index) {
		// Throws if no options were set (jRadio is still null) or if index is outside the array.
		JRadioButton jRadioButton = jRadio[index];
		ButtonModel buttonModel = jRadioButton.getModel();
		radioGroup.setSelected(buttonModel, true);
	}
	
	public int getOptionIndex() {
		ButtonModel buttonModel = radioGroup.getSelection();
		String actionCommand = buttonModel.getActionCommand();
		// Returns -1 for a selection whose command is empty or was not created by updateRadio.
		if( actionCommand == null || actionCommand.isEmpty() )
			return -1;
		if( !actionCommand.startsWith(PREFIXO_OPCAO) )
			return -1;
		// For "Opção 3" the prefix is 6 characters long, so right is called with -6 to get the
		// text after the prefix, "3", which is parsed to 3.
		String indexStr = UtilString.right(actionCommand, -PREFIXO_OPCAO.length());
		return Integer.valueOf(indexStr);
	}
	
	/* (non-Javadoc)
	 * @see com.quadelor.jbusiness.gui.Panel#initComponents()
	 */
	@Override
	public void initComponents() {
		textLabel = new JLabel("", JLabel.LEFT);
		painelRadio = new JPanel();
		painelRadio.setLayout(new GridBagLayout());
		
		final AWTKeyStroke keyDown = AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_DOWN, 0);
		// Focus traversal key sets are copied into a new HashSet before the arrow key is added, so
		// Down and Up move between buttons like Tab and Shift+Tab.
		HashSet<AWTKeyStroke> forwardKeyStrokes = new HashSet<AWTKeyStroke>(painelRadio.getFocusTraversalKeys(
				KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
		forwardKeyStrokes.add(keyDown);
		painelRadio.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeyStrokes);
		
		final AWTKeyStroke keyUp = AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_UP, 0);
		HashSet<AWTKeyStroke> backwardKeyStrokes = new HashSet<AWTKeyStroke>(painelRadio.getFocusTraversalKeys(
		        KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
		backwardKeyStrokes.add(keyUp);
		painelRadio.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeyStrokes);

		final GridBagConstraints l_menu = new GridBagConstraints();
		l_menu.gridx = 0;
		l_menu.gridy = 0;
		l_menu.anchor = GridBagConstraints.PAGE_START;

		final GridBagConstraints l_text = new GridBagConstraints();
		l_text.gridx = 0;
		l_text.gridy = 1;
		l_text.gridwidth = 2;

		final GridBagConstraints l_check = new GridBagConstraints();
		l_check.gridx = 0;
		l_check.gridy = 2;
		l_check.gridwidth = 1;

		final GridBagConstraints l_tool = new GridBagConstraints();
		l_tool.gridx = 0;
		l_tool.gridy = 3;
		l_tool.gridwidth = 2;
		
		// Puts the message on row 1, spanning two columns, and the radio panel below it on row 2.
		setLayout(new GridBagLayout());
		add(textLabel, l_text);
		add(painelRadio, l_check);      
		// Runs from the constructor while opcoes is still null, so it returns early there. The
		// buttons appear once setOptions is called.
		updateRadio();
	}
	
	/**
	 * Modificar o conteúdo dos botões radio.
	 * <br>O vetor de descrição do conteúdo deve ser passado através: {@link #setOptions(String[])}
	 */
	public void updateRadio() {
		
		// Guards calls made before initComponents has created the panel.
		if( painelRadio == null )
			return;
		
		if( opcoes == null ) {
			return;
		}

		// Rebuilds everything, the buttons and a new group, so calling setOptions again replaces
		// the old buttons and clears any earlier selection.
		painelRadio.removeAll();
		
		final GridBagConstraints gridBagColumn = new GridBagConstraints();
		gridBagColumn.gridx = 0;
		gridBagColumn.anchor = GridBagConstraints.WEST;
		
		radioGroup = new ButtonGroup();
		
		jRadio = new JRadioButton[opcoes.length];
		
		for( int i = 0 ; i < opcoes.length ; i++ ) {
			jRadio[i] = new JRadioButton(opcoes[i]);
			jRadio[i].setActionCommand(PREFIXO_OPCAO+i);
			radioGroup.add(jRadio[i]);
			// Each option gets its own row in column 0, anchored to the left.
			gridBagColumn.gridy = i;
			painelRadio.add(jRadio[i], gridBagColumn);
		}
		
	}
	
	@Override
	protected void initAcoes() {
	}	


}
