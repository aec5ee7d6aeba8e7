package com.quadelor.jbusiness.gui.panels;

import com.quadelor.Debug;
import com.quadelor.SelectionManager;
import com.quadelor.TestMethod;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.sys.SysDicionario;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Find/replace panel working on the text of a given JTextComponent. The text component is fixed at
 * construction, and every action dereferences it, so it must be non-null before find or replace
 * runs.
 */
public class EditFindReplace extends Panel {

	private static final long serialVersionUID = 1L;

	public static enum OpcoesReplaceFind {
		CASE_SENSITIVE, WHOLE_WORD, REGULAR_EXPRESSIONS
	}

	public static enum TipoReplaceFind {
		FWD, REV, CIRCULAR
	}

	public static enum TipoLayout {
		FRAME, TOOLBAR, HORIZONTAL, VERTICAL
	}

	// Configuracoes para criação dos paineis
	protected static final int horizontalGap = 3;

	protected static final int verticalGap = 0;

	// PANELS
	protected final TipoLayout tipoLayout;

	protected final JPanel jPanelFindReplace = new JPanel();

	protected final JPanel jPanelFind = new JPanel();

	protected final JLabel jLabelFind = new JLabel();

	protected final JComboBox<String> jComboBoxFind = new JComboBox<>();

	protected final JPanel jPanelReplace = new JPanel();

	protected final JLabel jLabelReplace = new JLabel();

	protected final JComboBox<String> jComboBoxReplace = new JComboBox<>();

	protected final JPopupMenu jPopupMenu = new JPopupMenu();

	protected final JPanel jPanelGroupTipo = new JPanel();

	protected final ButtonGroup buttonGroupTipo = new ButtonGroup();

	protected final JPanel jPanelGroupOpcoes = new JPanel();

	protected final JPanel jPanelButtons = new JPanel();

	// BUTTONS
	protected final JButton jButtonOpcoes = new JButton();

	protected final JButton jButtonFind = new JButton();

	protected final JButton jButtonReplaceFind = new JButton();

	protected final JButton jButtonReplace = new JButton();

	protected final JButton jButtonReplaceAll = new JButton();

	protected final JButton jButtonClose = new JButton();

	// RECEIVED TEXTCOMPONENT
	protected final JTextComponent jTextComponent;

	protected final JToolBar jToolBar = new JToolBar();

	// ////////////////////////////
	// Outras variaveis

	private Set<OpcoesReplaceFind> opcReplaceFindSel = new HashSet<>();

	private TipoReplaceFind tipoReplaceFindSel = null;

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Cria com layout Horizontal
	 */
	public EditFindReplace(final JTextComponent jTextComponent) {
		this(jTextComponent, TipoLayout.HORIZONTAL);
	}

	/**
	 * Cria com layout específico
	 * 
	 * @param jTextComponent
	 * @param tipoLayout
	 */
	public EditFindReplace(final JTextComponent jTextComponent, final TipoLayout tipoLayout) {
		super();
		this.tipoLayout = tipoLayout;
		this.jTextComponent = jTextComponent;
		setName(SysDicionario.getDicionarioTermo("panelFindReplace"));
		Acoes.setupAcao(this);

		initComponents();
		initAcoes();
	}

	public JToolBar getJToolBar() {
		return jToolBar;
	}

	@Override
	protected void initAcoes() {
		// The find action is bound for the whole time focus is anywhere inside this panel,
		// including inside the combo editors.
		Acoes.buildKeyBinding(this, this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, new String[] { "actionFind" });
	}

	@Override
	public void initComponents() {

		// The popup is built first in every layout. In FRAME, its radio items and the panel's
		// radio buttons then share buttonGroupTipo, so choosing one deselects the other.
		initJPopupMenuOpcoes();
		addFocusListener(this);

		// Exactly one branch runs for a non-null layout; with a null layout no panels are added.
		if (tipoLayout == TipoLayout.FRAME)
			initComponentsFrame();
		if (tipoLayout == TipoLayout.TOOLBAR)
			initComponentsToolBar();
		if (tipoLayout == TipoLayout.HORIZONTAL)
			initComponentsHorizontal();
		if (tipoLayout == TipoLayout.VERTICAL)
			initComponentsVertical();

		jComboBoxFind.setEditable(true);
		jComboBoxFind.requestFocus();
		jComboBoxReplace.setEditable(true);

	}

	private void initJPopupMenuOpcoes() {
		final Action acaoDefineTipo = getAcao("actionDefineTipo");
		final Action acaoDefineOpcao = getAcao("actionDefineOpcao");

		Acoes.buildJRadioButtonMenuItem(acaoDefineTipo, "optionReplaceFind", TipoReplaceFind.values(), buttonGroupTipo,
				jPopupMenu);

		jPopupMenu.addSeparator();

		Acoes.buildJCheckBoxMenuItem(acaoDefineOpcao, "optionReplaceFind", OpcoesReplaceFind.values(), jPopupMenu);
	}

	public void initComponentsFrame() {
		LayoutManager layout;
		int justification = TitledBorder.DEFAULT_JUSTIFICATION;
		int position = TitledBorder.DEFAULT_POSITION;

		// Configura este panel como JBoxLayout (GridLayout vertical) e
		// adiciona os paineis jPanelFind, jPanelReplace, jPanelTipo e
		// jPanelOpcoes
		layout = new BoxLayout(this, BoxLayout.Y_AXIS);
		setLayout(layout);
		setBorder(new EmptyBorder(verticalGap, horizontalGap, verticalGap, horizontalGap));

		// Painel jPanelFind com a combo box jComboBoxFind
		initJPanelFindVertical();

		// Painel jPanelReplace com a combo box jComboBoxReplace
		initJPanelReplaceVertical();

		// Painel para adicionar o jPanelFind
		// e jPanelReplace
		initJPanelFindReplaceVertical();

		// Painel para configurar qual tipo de Replace/Find
		final Action acaoDefineTipo = getAcao("actionDefineTipo");
		// jPanelTipo
		String tipos = SysDicionario.getDicionarioTermo("lblTipoFindReplace");
		final TitledBorder titledBorderTipo = new TitledBorder(null, tipos, justification, position);
		jPanelGroupTipo.setBorder(titledBorderTipo);
		// Two columns, with rows added as needed: the three search types take two rows, and the
		// four buttons below form a 2x2 grid.
		layout = new GridLayout(0, 2, horizontalGap, verticalGap);
		jPanelGroupTipo.setLayout(layout);
		Acoes.buildRadioButtonGroup(acaoDefineTipo, "optionReplaceFind", TipoReplaceFind.values(), jPanelGroupTipo,
				buttonGroupTipo);
		add(jPanelGroupTipo);

		// Painel para configurar as opções do Replace/Find
		final Action acaoDefineOpcao = getAcao("actionDefineOpcao");
		// jPanelOpcoes
		String opcoes = SysDicionario.getDicionarioTermo("lblOpcoesFindReplace");
		final TitledBorder titledBorderOpcoes = new TitledBorder(null, opcoes, justification, position);
		jPanelGroupOpcoes.setBorder(titledBorderOpcoes);
		layout = new GridLayout(0, 2, horizontalGap, verticalGap);
		jPanelGroupOpcoes.setLayout(layout);
		Acoes.buildCheckBoxGroup(acaoDefineOpcao, "optionReplaceFind", OpcoesReplaceFind.values(), jPanelGroupOpcoes);
		add(jPanelGroupOpcoes);

		// Painel para conter os botoes de acao
		layout = new GridLayout(0, 2, horizontalGap, verticalGap);
		jPanelButtons.setLayout(layout);

		Acoes.setActionForJButton(jButtonFind, getAcao("actionFind"));
		jPanelButtons.add(jButtonFind);
		Acoes.setActionForJButton(jButtonReplaceFind, getAcao("actionReplaceFind"));
		jPanelButtons.add(jButtonReplaceFind);
		Acoes.setActionForJButton(jButtonReplace, getAcao("actionReplace"));
		jPanelButtons.add(jButtonReplace);
		Acoes.setActionForJButton(jButtonReplaceAll, getAcao("actionReplaceAll"));
		jPanelButtons.add(jButtonReplaceAll);

		add(jPanelButtons);

	}

	public void initComponentsToolBar() {
		LayoutManager layout;

		// Configura este panel como BoxLayout horizontal e
		// adiciona o jToolBar
		layout = new BoxLayout(this, BoxLayout.X_AXIS);
		setLayout(layout);

		// Painel jPanelFind com a combo box jComboBoxFind
		initJPanelFindHorizontal();

		// Painel jPanelReplace com a combo box jComboBoxReplace
		initJPanelReplaceHorizontal();

		// ToolBar
		jToolBar.add(jPanelFind);
		// In the toolbar layout, the find and replace panels go straight into the toolbar, and
		// jPanelFindReplace is not used.
		jToolBar.add(jPanelReplace);

		Acoes.setActionForJButton(jButtonOpcoes, getAcao("actionAbreMenuOpcoes"));
		jToolBar.add(jButtonOpcoes);
		Acoes.setActionForJButton(jButtonFind, getAcao("actionFind"));
		jToolBar.add(jButtonFind);
		Acoes.setActionForJButton(jButtonReplaceFind, getAcao("actionReplaceFind"));
		jToolBar.add(jButtonReplaceFind);
		Acoes.setActionForJButton(jButtonReplace, getAcao("actionReplace"));
		jToolBar.add(jButtonReplace);
		Acoes.setActionForJButton(jButtonReplaceAll, getAcao("actionReplaceAll"));
		jToolBar.add(jButtonReplaceAll);

		add(jToolBar);
	}

	public void initComponentsHorizontal() {
		LayoutManager layout;

		// Configura este panel como BoxLayout horizontal e
		// adiciona os paineis jPanelFindReplace e jPanelButtons
		layout = new BoxLayout(this, BoxLayout.X_AXIS);
		setLayout(layout);
		setBorder(new EmptyBorder(verticalGap, horizontalGap, verticalGap, horizontalGap));

		// Painel jPanelFind com a combo box jComboBoxFind
		initJPanelFindHorizontal();

		// Painel jPanelReplace com a combo box jComboBoxReplace
		initJPanelReplaceHorizontal();

		// Painel para adicionar o jPanelFind e jPanelReplace
		initJPanelFindReplaceHorizontal();

		// Painel para configurar as opções do Replace/Find
		Acoes.setActionForJButton(jButtonOpcoes, getAcao("actionAbreMenuOpcoes"));
		jPanelButtons.add(jButtonOpcoes);
		layout = new FlowLayout(FlowLayout.LEFT);
		jPanelButtons.setLayout(layout);
		Acoes.setActionForJButton(jButtonFind, getAcao("actionFind"));
		jPanelButtons.add(jButtonFind);
		Acoes.setActionForJButton(jButtonReplaceFind, getAcao("actionReplaceFind"));
		jPanelButtons.add(jButtonReplaceFind);
		Acoes.setActionForJButton(jButtonReplace, getAcao("actionReplace"));
		jPanelButtons.add(jButtonReplace);
		Acoes.setActionForJButton(jButtonReplaceAll, getAcao("actionReplaceAll"));
		jPanelButtons.add(jButtonReplaceAll);

		add(jPanelButtons);

	}

	public void initComponentsVertical() {
		LayoutManager layout;

		// Configura este panel como BoxLayout vertical e
		// adiciona os paineis jPanelFindReplace e jPanelButtons
		layout = new BoxLayout(this, BoxLayout.Y_AXIS);
		setLayout(layout);
		setBorder(new EmptyBorder(verticalGap, horizontalGap, verticalGap, horizontalGap));

		// Painel jPanelFind com a combo box jComboBoxFind
		initJPanelFindVertical();

		// Painel jPanelReplace com a combo box jComboBoxReplace
		initJPanelReplaceVertical();

		// Painel para adicionar o jPanelFind e jPanelReplace
		initJPanelFindReplaceVertical();

		// Painel para configurar as opções do Replace/Find
		Acoes.setActionForJButton(jButtonOpcoes, getAcao("actionAbreMenuOpcoes"));
		jPanelButtons.add(jButtonOpcoes);
		// A single column, so the buttons stack vertically, one per row.
		layout = new GridLayout(0, 1, horizontalGap, verticalGap);
		jPanelButtons.setLayout(layout);
		Acoes.setActionForJButton(jButtonFind, getAcao("actionFind"));
		jPanelButtons.add(jButtonFind);
		Acoes.setActionForJButton(jButtonReplaceFind, getAcao("actionReplaceFind"));
		jPanelButtons.add(jButtonReplaceFind);
		Acoes.setActionForJButton(jButtonReplace, getAcao("actionReplace"));
		jPanelButtons.add(jButtonReplace);
		Acoes.setActionForJButton(jButtonReplaceAll, getAcao("actionReplaceAll"));
		jPanelButtons.add(jButtonReplaceAll);

		add(jPanelButtons);

	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// Inicia Find

	// Painel jPanelFind com a combo box jComboBoxFind (Horizontal)
	private void initJPanelFindHorizontal() {
		LayoutManager layout = new FlowLayout();
		jPanelFind.setLayout(layout);

		jLabelFind.setText(SysDicionario.getDicionarioTermo("lblFind")); // define o label Find
		jLabelFind.setHorizontalAlignment(SwingConstants.LEFT);
		jLabelFind.setIcon(null);
		jPanelFind.add(jLabelFind);

		jPanelFind.add(jComboBoxFind);
	}

	// Painel jPanelFind com a combo box jComboBoxFind (Posição Vertical)
	private void initJPanelFindVertical() {
		LayoutManager layout = new GridLayout(0, 1, horizontalGap, verticalGap);
		jPanelFind.setLayout(layout);

		jLabelFind.setText(SysDicionario.getDicionarioTermo("lblFind")); // define o label Find
		jLabelFind.setHorizontalAlignment(SwingConstants.LEFT);
		jLabelFind.setIcon(null);
		jPanelFind.add(jLabelFind);

		jPanelFind.add(jComboBoxFind);
	}

	// Termina Find
	// //////////////////////////////////////////////////////////////////////////////////////

	// //////////////////////////////////////////////////////////////////////////////////////
	// Inicia Replace

	// Painel jPanelReplace com a combo box jComboBoxReplace
	private void initJPanelReplaceHorizontal() {
		LayoutManager layout = new FlowLayout();
		jPanelReplace.setLayout(layout);

		jLabelReplace.setText(SysDicionario.getDicionarioTermo("lblReplace")); // define o label Replace
		jLabelReplace.setHorizontalAlignment(SwingConstants.LEFT);

		jLabelReplace.setIcon(null);
		jPanelReplace.add(jLabelReplace);
		jPanelReplace.add(jComboBoxReplace);
	}

	// Painel jPanelReplace com a combo box jComboBoxReplace
	// (Posição Vertical)
	private void initJPanelReplaceVertical() {
		LayoutManager layout = new GridLayout(0, 1, horizontalGap, verticalGap);
		jPanelReplace.setLayout(layout);

		jLabelReplace.setText(SysDicionario.getDicionarioTermo("lblReplace")); // define o label Replace
		jLabelReplace.setHorizontalAlignment(SwingConstants.LEFT);

		jLabelReplace.setIcon(null);
		jPanelReplace.add(jLabelReplace);
		jPanelReplace.add(jComboBoxReplace);
	}

	// Termina Replace
	// //////////////////////////////////////////////////////////////////////////////////////

	// //////////////////////////////////////////////////////////////////////////////////////
	// Inicia Find/Replace

	// Painel para adicionar o jPanelFind e jPanelReplace
	// (Posição Horizontal)
	private void initJPanelFindReplaceHorizontal() {
		// One row with columns added as needed, so find and replace sit side by side at equal
		// width.
		LayoutManager layout = new GridLayout(1, 0, horizontalGap, verticalGap);
		jPanelFindReplace.setLayout(layout);
		jPanelFindReplace.add(jPanelFind);
		jPanelFindReplace.add(jPanelReplace);
		add(jPanelFindReplace);

	}

	// Painel para adicionar o jPanelFind e jPanelReplace
	// (Posição Vertical)
	private void initJPanelFindReplaceVertical() {
		LayoutManager layout = new GridLayout(0, 1, horizontalGap, verticalGap);
		jPanelFindReplace.setLayout(layout);
		jPanelFindReplace.add(jPanelFind);
		jPanelFindReplace.add(jPanelReplace);
		add(jPanelFindReplace);

	}

	// Termina Find/Replace
	// //////////////////////////////////////////////////////////////////////////////////////

	// Adiciona o pattern à lista do Find e o seleciona
	public void setPatternToFind(final String patternToFind) {
		// Each call appends the pattern to the list, even when it is already there, and makes it
		// the current find text.
		jComboBoxFind.addItem(patternToFind);
		jComboBoxFind.setSelectedItem(patternToFind);
	}

	// ACÕES
	// /////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Abre (ou fecha, se visível) o pop-up com as opções de Find e Replace
	 */

	@ActionExtension
	public void abreMenuOpcoes(final ActionEvent e) {
		// Pressing the button while the popup is showing hides it instead of reopening it.
		if (jPopupMenu.isVisible()) {
			jPopupMenu.setVisible(false);
			return;
		}
		if (!(e.getSource() instanceof JButton))
			return;
		final JButton jButton = (JButton) e.getSource();
		// Shown at the button's top-left corner, over the button.
		jPopupMenu.show(jButton, 0, 0); // x=0, y=0
	}

	/**
	 * Determina que a operação é Forward(FWD), Backword(REV) ou Circular(CIRCULAR)
	 * 
	 * @param e
	 */
	@ActionExtension
	public void defineTipo(final ActionEvent e) {
		final String actionCommand = e.getActionCommand();
		// The action command must be exactly the name of a TipoReplaceFind constant, or
		// Enum.valueOf throws IllegalArgumentException.
		tipoReplaceFindSel = Enum.valueOf(TipoReplaceFind.class, actionCommand);
	}

	/**
	 * Determina as opções selecionadas para Find e Replace: Case sensitive(CASE_SENSITIVE),
	 * Whole word(WHOLE_WORD)
	 * 
	 * @param e
	 */
	@ActionExtension
	public void defineOpcao(final ActionEvent e) {
		final String actionCommand = e.getActionCommand();
		// Same naming rule for OpcoesReplaceFind. The option set may be changed from the popup
		// check items or from the FRAME check boxes; other sources leave it unchanged.
		final OpcoesReplaceFind opcaoReplaceFind = Enum.valueOf(OpcoesReplaceFind.class, actionCommand);
		if (e.getSource() instanceof JCheckBoxMenuItem) {
			final JCheckBoxMenuItem jCheckBoxMenuItem = (JCheckBoxMenuItem) e.getSource();
			if (jCheckBoxMenuItem.isSelected()) {
				Debug.debug(new Throwable(), "Define opção: " + opcaoReplaceFind + " como selecionada");
				// Adding an option twice is harmless because the options are kept in a Set.
				opcReplaceFindSel.add(opcaoReplaceFind);
			} else {
				Debug.debug(new Throwable(), "Define opção: " + opcaoReplaceFind + " como não selecionada");
				opcReplaceFindSel.remove(opcaoReplaceFind);
			}
		}
		if (e.getSource() instanceof JCheckBox) {
			final JCheckBox jCheckBox = (JCheckBox) e.getSource();
			if (jCheckBox.isSelected()) {
				Debug.debug(new Throwable(), "Define opção: " + opcaoReplaceFind + " como selecionada");
				opcReplaceFindSel.add(opcaoReplaceFind);
			} else {
				Debug.debug(new Throwable(), "Define opção: " + opcaoReplaceFind + " como não selecionada");
				opcReplaceFindSel.remove(opcaoReplaceFind);
			}
		}

	}

	/**
	 * Acao para iniciar pesquisa no texto
	 */
	@ActionExtension
	public void find() {
		final Object selectedItem = jComboBoxFind.getSelectedItem();
		if (!(selectedItem instanceof String))
			return;
		final String strSelectedItem = (String) selectedItem;
		// The search starts at the caret, so repeated calls step through the occurrences.
		final int inicio = jTextComponent.getCaretPosition();
		final Document document = jTextComponent.getDocument();
		StringBuffer texto = null;
		try {
			texto = new StringBuffer(document.getText(0, document.getLength()));
		} catch (final BadLocationException badLocationException) {
		}
		// A null type (nothing chosen yet), FWD and CIRCULAR all search forward; only REV searches
		// backwards.
		if (tipoReplaceFindSel == TipoReplaceFind.REV)
			findReverso(strSelectedItem, texto, inicio);
		else
			find(strSelectedItem, texto, inicio);
	}

	/**
	 * Percorre o Document em todo o seu tamanho fazendo a comparação do pattern configurado na
	 * "jComboBoxFind" com a variavel texto a partir de "inicio"
	 * 
	 * @param pesquisa
	 * @param texto
	 * @param inicio
	 */
	public void find(String pesquisa, final StringBuffer texto, final int inicio) {

		final int flags = getFlag();

		// Compile regular expression
		final Pattern pattern = Pattern.compile(montaPesquisa(pesquisa), flags);
		// Cria o matcher sobre o texto
		final Matcher matcher = pattern.matcher(texto);

		// Selecting the match leaves the caret at matcher.end(), so the next find() starts after
		// this occurrence rather than finding it again.
		if (matcher.find(inicio)) {
			jTextComponent.setSelectionStart(matcher.start());
			jTextComponent.setSelectionEnd(matcher.end());
			jTextComponent.requestFocusInWindow();
		} else // entao matcher.find(inicio) == false, nao achou a palavra
		if (tipoReplaceFindSel == TipoReplaceFind.CIRCULAR) {
			// ele procura circularmente, tem que procurar desde o inicio
			// do documento ate este ponto
			if (inicio == 0)
				return;// se o inicio for igual a zero, entao ja procurou
			// em toda extenção do documento, nao tem o pattern dentro
			// entao sai fora
			find(pesquisa, texto, 0);
		}
	}

	/**
	 * Percorre o Document da posição 0 a posição "inicio", a ultima ocorrencia do pattern
	 * configurado na "jComboBoxFind" que obedeça a condição [0,"inicio"]
	 * 
	 * @param pesquisa
	 * @param texto
	 * @param inicio
	 */
	public void findReverso(String pesquisa, final StringBuffer texto, final int inicio) {
		int auxInicio = 0;
		int auxFim = 0;

		final int flags = getFlag();

		// Compile regular expression
		final Pattern pattern = Pattern.compile(montaPesquisa(pesquisa), flags);
		// Cria o matcher sobre o texto
		final Matcher matcher = pattern.matcher(texto);

		// Keeps the last match that ends strictly before the caret. The loop stops at the first
		// match reaching the caret. Example: text "ab ab ab", pattern "ab", caret 7. Matches end
		// at 2, 5 and 8, so 3..5 is selected. With the caret at 8, right after a selected match, 8
		// > 8 fails, so stepping back moves to the previous occurrence.
		while (matcher.find() && inicio > matcher.end()) {
			auxInicio = matcher.start();
			auxFim = matcher.end();
		}
		// auxFim diferente de zero indica que alguma ocorrencia foi encontrada
		if (auxFim != 0) {
			jTextComponent.requestFocusInWindow();
			jTextComponent.setSelectionStart(auxInicio);
			jTextComponent.setSelectionEnd(auxFim);
		}
	}

	private int getFlag() {
		if (!opcReplaceFindSel.contains(OpcoesReplaceFind.CASE_SENSITIVE))
			return Pattern.CASE_INSENSITIVE;
		return 0;
	}

	private String montaPesquisa(final String pesquisa) {
		String regex = opcReplaceFindSel.contains(OpcoesReplaceFind.REGULAR_EXPRESSIONS) ? pesquisa
				: Pattern.quote(pesquisa);
		if (opcReplaceFindSel.contains(OpcoesReplaceFind.WHOLE_WORD))
			regex = "\\b(" + regex + ")\\b";
		return regex;
	}

	/**
	 * Método para substituir o texto selecionado pelo pattern de "jComboBoxReplace",
	 * somente nas posições onde as palavras aparecem selecionadas
	 */
	@ActionExtension
	public void replace() {
		Object selectedItem = jComboBoxReplace.getSelectedItem();
		// An empty replacement combo counts as the empty string, so replace deletes the selected
		// text.
		if (selectedItem == null)
			selectedItem = "";
		if (!(selectedItem instanceof String))
			return;

		// Without a selection nothing changes; replace only ever touches the current selection.
		if (jTextComponent.getSelectedText() != null) {
			jTextComponent.replaceSelection((String) selectedItem);
		}

	}

	/**
	 * Método para substituir o texto selecionado pelo pattern de "jComboBoxReplace" e em
	 * seguida encontrar a próxima ocorrencia.
	 */
	@ActionExtension
	public void replaceFind() {
		// Replace must run first: replaceSelection leaves the caret after the inserted text, and
		// find() then continues from there.
		replace();

		find();
	}

	/**
	 * Método para substituir todos os Patterns de "jComboBoxFind" pelo pattern de
	 * "jComboBoxReplace"
	 */
	@ActionExtension
	public void replaceAll() {
		final Object selectedItemFind = jComboBoxFind.getSelectedItem();
		Object selectedItemReplace = jComboBoxReplace.getSelectedItem();
		if (selectedItemReplace == null)
			selectedItemReplace = "";
		if (!(selectedItemFind instanceof String) || !(selectedItemReplace instanceof String))
			return;

		String texto = jTextComponent.getText();
		// The find text follows the selected options. Only in regular expression mode is a '$' or
		// '\' in the replacement read as a group reference or escape.
		final String substituto = opcReplaceFindSel.contains(OpcoesReplaceFind.REGULAR_EXPRESSIONS)
				? (String) selectedItemReplace : Matcher.quoteReplacement((String) selectedItemReplace);
		texto = Pattern.compile(montaPesquisa((String) selectedItemFind), getFlag()).matcher(texto)
				.replaceAll(substituto);
		// setText replaces the whole document content in one step.
		jTextComponent.setText(texto);
	}

	@Override
	public void focusGained(final FocusEvent e) {
		// Focus given to the panel itself is passed on to the find combo box.
		SelectionManager.select(this);
		jComboBoxFind.requestFocusInWindow();
	}

	@Override
	public void focusLost(final FocusEvent e) {

	}

	@TestMethod("Testa EditFindReplace")
	private static void testaEditFindReplace() {
		// Passes no text component, so only the TOOLBAR layout can be checked here; find and
		// replace would dereference null.
		final EditFindReplace editFindReplace = new EditFindReplace(null, EditFindReplace.TipoLayout.TOOLBAR);

		editFindReplace.showFrame("Teste de Find/Replace");
	}

}
