package com.quadelor.jbusiness.gui.panels;

import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.swing.JOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows one check box per option, each on its own row.
 */
public class EditCheckBox extends Panel {
	private static final long serialVersionUID = 1L;
	private String[] opcoes;
	boolean[] opcoesSet;
	private JPanel painelCheckBox;
	private JLabel textLabel;
	private JCheckBox[] jCheckBox;
	private boolean permiteFoco = true;
	
	/**
	 * Gets a CheckBox selection
	 * 
	 * @param titulo          tela com opcoes
	 * @param mensagem        mensagem a ser exibida
	 * @param opcoes          opcoes disponiveis
	 * @param opcoesSet       opcoes registradas
	 * @return                o array de opcoes agora selecionadas
	 */
	public static boolean[] getCheckBox(String titulo,String mensagem, String[] opcoes,boolean[] opcoesSet){
		EditCheckBox editCheckBox = new EditCheckBox();
		editCheckBox.setOptions(opcoes);
		editCheckBox.setOptionsSet(opcoesSet);
		editCheckBox.setMessage(mensagem);
		JOptionPane option = new JOptionPane(editCheckBox,JOptionPane.PLAIN_MESSAGE,JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = option.createDialog(titulo);
		dialog.setVisible(true);
		Object valor = option.getValue();
		// Only a value of 0 returns the selection. Any other value, or null from closing the
		// dialog, yields null.
		if( valor != null && valor instanceof Integer && ((Integer)valor) == JOptionPane.OK_OPTION ){
			return editCheckBox.getOptionsSet();
		} else {
			return null;
		}
	}
	
	
	public EditCheckBox(){
		// initComponents must run first so painelCheckBox exists for the later setOptions and
		// setOptionsSet calls.
		initComponents();
		initAcoes();
	}

	
	public void setMessage(String message){
		textLabel.setText(message);
	}
	
	public void setOptions(String[] opcoes){
		this.opcoes = opcoes;
		updateCheckBox();
	}
	
	public void setOptionsSet(boolean[] opcoesSet){
		this.opcoesSet = opcoesSet;
		updateCheckBox();
	}
	
	public boolean[] getOptionsSet(){
		refreshResult();
		return opcoesSet;
	}
	
	@Override
	public void initComponents() {
		textLabel = new JLabel("",JLabel.LEFT);
        // Cria o painel de Opçoes
		painelCheckBox = new JPanel();
		painelCheckBox.setLayout(new GridBagLayout());

		// Configurando o Menu
		GridBagConstraints l_menu = new GridBagConstraints();
		l_menu.gridx = 0;
		l_menu.gridy = 0;
		l_menu.anchor = GridBagConstraints.PAGE_START;

		// Configurando a Label de Texto
		GridBagConstraints l_text = new GridBagConstraints();
		l_text.gridx = 0;
		l_text.gridy = 1;
		l_text.gridwidth = 2;

		// Configurando o Painel de CheckBox
		GridBagConstraints l_check = new GridBagConstraints();
		l_check.gridx = 0;
		l_check.gridy = 2;
		l_check.gridwidth = 1;

		// Configurando o OK e Cancelar
		GridBagConstraints l_tool = new GridBagConstraints();
		l_tool.gridx = 0;
		l_tool.gridy = 3;
		l_tool.gridwidth = 2;

		// Colocando os Paineis na Janela
		setLayout(new GridBagLayout());
		add(textLabel,l_text);
		add(painelCheckBox,l_check);

		updateCheckBox();
	}


	public void setPermiteFoco(boolean permite){
		permiteFoco= permite;
	}
	/**
	 * Cria os CheckBox com as opcoes
	 */
	public void updateCheckBox() {
		// Returns early until both the panel and the options exist, so the setters can be called
		// in either order.
		if (painelCheckBox == null) {
			return;
		}
		if (opcoes == null) {
			return;
		}

		painelCheckBox.removeAll();

		// Regras de Posicionando os Componentes
		GridBagConstraints gb = new GridBagConstraints();
		gb.gridx = 0;
		gb.anchor = GridBagConstraints.WEST;

		// Verifica a quantidade de componentes e cria um Array de Opcoes
		jCheckBox = new JCheckBox[opcoes.length];

		// Coloca cada CheckBox em uma linha
		for (int i = 0; i < opcoes.length; i++) {
			jCheckBox[i] = new JCheckBox(opcoes[i]);
			boolean opcao = false;
			// If opcoesSet is shorter than opcoes, the missing entries start unchecked. Extra
			// entries are ignored.
			if( opcoesSet != null && i < opcoesSet.length ){
				opcao =  opcoesSet[i];
			}
			jCheckBox[i].setSelected( opcao );
			// permiteFoco only affects boxes created afterwards, so set it before setOptions.
			jCheckBox[i].setFocusable(permiteFoco);
			gb.gridy = i;
			painelCheckBox.add(jCheckBox[i], gb);
		}
	}

	@Override
	protected void initAcoes() {
	}
	
	private void refreshResult(){
		// Requires the check boxes to exist. A same-length caller array is overwritten in place;
		// otherwise a new array is returned.
		if( opcoesSet == null || opcoesSet.length != jCheckBox.length ){
			opcoesSet = new boolean[jCheckBox.length];
		}
		for (int i = 0; i < jCheckBox.length; i++) {
			opcoesSet[i] = jCheckBox[i].isSelected();
		}
	}
}
