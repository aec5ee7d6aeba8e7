/*
 * Builds two shorthand completions for the editor, each pairing a typed name with a multi-line
 * Java code template and a return-type description. The constructor stores the provider and then
 * fills the list through carregarSintax, using templates from getComboBox and getGrid.
 */
package com.quadelor.JBusiness.AutoComplete.saida;

import java.util.ArrayList;
import java.util.List;

import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.ShorthandCompletion;

public final class SintaxSaida {

	// ATRIBUTOS
	private String APLICACAO = "JBusiness - ";
	/**
	 * Scratch value reused for each entry's typed name, built by prefixing APLICACAO and
	 * overwritten before every add.
	 */
	private String NOME = "";
	/**
	 * Scratch value reused for each entry's description, the return type of the generated method.
	 */
	private String TIPORETORNO = "";
	private List<ShorthandCompletion> lstShorthandCompletion = new ArrayList<ShorthandCompletion>();
	// REFERENCIAS
	private CompletionProvider completionProvider;

	/**
	 * The provider must be assigned before carregarSintax runs, because each ShorthandCompletion
	 * is created with it.
	 */
	public SintaxSaida(CompletionProvider completionProvider) {
		this.completionProvider = completionProvider;
		carregarSintax();
	}

	/**
	 * Appends the combo box entry, then the grid entry. Each completion receives the current
	 * string values, so reassigning NOME and TIPORETORNO for the next entry leaves earlier ones
	 * intact; for example, the first entry is "JBusiness - comboBox()" with description Integer.
	 */
	private void carregarSintax() {
		// ComboBox
		NOME = APLICACAO + "comboBox()";
		TIPORETORNO = "Integer";
		lstShorthandCompletion
				.add(new ShorthandCompletion(completionProvider, NOME, getComboBox(), TIPORETORNO));
		// Grid de Navegação
		NOME = APLICACAO + "grid()";
		TIPORETORNO = "Integer[]";
		lstShorthandCompletion
				.add(new ShorthandCompletion(completionProvider, NOME, getGrid(), TIPORETORNO));
	}

	/**
	 * Returns the text inserted for the combo box entry: a static method that calls
	 * CampoCombo.getId and returns the chosen Integer, with bracketed placeholders to fill and an
	 * import line to move to the header.
	 */
	public String getComboBox() {
		return " import com.quadelor.jbusiness.gui.components.CampoCombo; '[adicione no cabeçalho]' " + "\n "
				+ "private static Integer campoCombo() { " + "\n " + "\n"
				+ "\tfinal SysConexao CONEXAO = SysConexao.getSysConexao(); " + "\n"
				+ "\tfinal Component PARENT_COMPONENT = null; " + "\n"
				+ "\tfinal String PRIMARY_KEY = [INSERIR CHAVE PRIMÁRIA]; " + "\n"
				+ "\tfinal String CAMPO = '[INSERIR O CAMPO]' ; " + "\n"
				+ "\tfinal String FROM =  '[INSERIR A TABELA]' ; " + "\n"
				+ "\tfinal String WHERE = '[INSERIR CONDIÇÃO]'; " + "\n"
				+ "\tfinal String TITULO = '[INSERIR TITULO]' ; " + "\n"
				+ "\tfinal String MENSAGEM = '[INSERIR MENSAGEM]'; " + "\n"
				+ "\tfinal Integer VALOR = 0; " + "\n " + "\n"

				+ " Integer idCombo = CampoCombo.getId(CONEXAO, PARENT_COMPONENT, " + "\n"
				+ "\t\t\tPRIMARY_KEY, CAMPO, FROM, TITULO, MENSAGEM, WHERE, VALOR); " + "\n " + "\n"

				+ "\treturn idCombo; " + "\n " + "\n" + " } " + "\n";
	}
	
	/**
	 * Same shape as getComboBox, but the template calls CadastroNavegacaoGrade.getIds and returns
	 * an Integer[] of selected ids.
	 */
	public String getGrid() {
		return " import com.quadelor.jbusiness.gui.formCadastro.CadastroNavegacaoGrade; '[adicione no cabeçalho]' " + "\n "
				+ "public static Integer[] selecionarGrid() { " + "\n"  + "\n"
				+ "\tfinal SysConexao CONEXAO = SysConexao.getSysConexao(); " + "\n"
				+ "\tfinal Component PARENT_COMPONENT = null; " + "\n"
				+ "\tfinal String NOME = '[INSIRA OS DADOS AQUI]'; " + "\n"
				+ "\tfinal String ALIAS = '[INSIRA OS DADOS AQUI]'; " + "\n"
				+ "\tfinal String SELECT = '[INSIRA OS DADOS AQUI]'; " + "\n"
				+ "\tfinal String FROM = '[INSIRA OS DADOS AQUI]'; " + "\n"
				+ "\tfinal String WHERE = '[INSIRA OS DADOS AQUI]'; " + "\n"
				+ "\tfinal String ORDER = '[INSIRA OS DADOS AQUI]'; " + "\n"
				+ "\tfinal Object[] PARAMETROS = '[INSIRA OS DADOS AQUI]'; " + "\n"
				+ "\tfinal String TITULO = '[INSIRA OS DADOS AQUI]'; " + "\n"
				+ "\tfinal String MENSAGEM = '[INSIRA OS DADOS AQUI]'; " + "\n" + "\n"

				+ "\tInteger[] ids = CadastroNavegacaoGrade.getIds(CONEXAO,PARENT_COMPONENT, NOME, ALIAS, SELECT, FROM, WHERE, PARAMETROS,ORDER, TITULO, MENSAGEM); " + "\n "
				+ "\n"  
				+ "\treturn ids; " + "\n" 
				+ "\n"  + "}";
	}
	
	public List<ShorthandCompletion> getLstShorthandCompletion() {
		return lstShorthandCompletion;
	}

	public void setLstShorthandCompletion(List<ShorthandCompletion> lstShorthandCompletion) {
		this.lstShorthandCompletion = lstShorthandCompletion;
	}
}
