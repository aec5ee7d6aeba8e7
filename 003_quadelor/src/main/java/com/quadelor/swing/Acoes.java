/*
 * Turns methods marked with ActionExtension into Swing actions by reflection and wires those
 * actions into menus, popup menus, toolbars, buttons, button groups and key bindings. setupAcao
 * must run for an object first. It wraps each annotated public method in an AbstractAction and
 * stores it in the shared weak map `actions`, under the instance for instance methods and under
 * the Class for static ones. It also fills the action's label, accelerator, mnemonic, icon and
 * tooltip from SysDicionario. The build and lookup methods then find actions through getAction,
 * which prefers the instance entry over the class entry. Most list builders look for an existing
 * component first, so a second call with the same names adds nothing new.
 */
package com.quadelor.swing;

import com.quadelor.Conversion;
import com.quadelor.Debug;
import com.quadelor.Execucao;
import com.quadelor.UtilString;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.SysExecucao;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;

public class Acoes {

	/**
	 * Client property key under which every build method stores the object that owns the actions
	 * on the component it fills.
	 */
	private static final String OBJETO = "Objeto";
	/**
	 * Action property that holds the dictionary name of the action. setupAcao sets it only when it
	 * is absent, and rescaleComponentImage reads it to find the image again.
	 */
	public static final String dicionarioKey = "dicionarioKey";
	/**
	 * Holds both instance keys and Class keys, each mapped to its own name-to-Action map. Because
	 * the keys are weak, an entry can disappear once its key is no longer referenced elsewhere.
	 */
	public static final Map<Object, Map<String, Action>> actions = new WeakHashMap<Object, Map<String, Action>>();
	/**
	 * When true, the next action fired shows its name and target class in a dialog instead of
	 * running, and then switches this flag back off.
	 */
	protected static boolean debugAcao = false;

	/**
	 * Floor for the configurable icon sizes: their setters ignore any value at or below it, so a
	 * size can only be raised above 16.
	 */
	private static final int ICONSIZEMIN = 16;
	/**
	 * Size used for the SMALL_ICON that setupAcao gives each new action; changing it later does
	 * not resize actions that already exist.
	 */
	private static int iconSizeMenus = ICONSIZEMIN;
	private static int iconSizeToolbarCadastro = ICONSIZEMIN;
	private static int iconSizeToolbarPrincipal = ICONSIZEMIN;
	public final static int ICON_INSERIR_BAR_CADASTRO_POS_DEFAULT = 8;
	/**
	 * Position setting for the insert icon, kept here with its getter and setter; a non-positive
	 * value is stored as -1.
	 */
	private static int posIconInserirToolBarCadastro = ICON_INSERIR_BAR_CADASTRO_POS_DEFAULT;

	/**
	 * Registers actions for every public method of the object's class, inherited ones included,
	 * that carries ActionExtension. The action name is "action" followed by the method name with
	 * its first letter upper-cased, so a method salvar becomes actionSalvar. A static method's
	 * action is created once per class and keeps, as its target, the object passed on that first
	 * call. Later calls for the same class or object reuse the stored actions and do not reapply
	 * dictionary properties.
	 */
	@SuppressWarnings("serial")
	public static void setupAcao(final Object objeto) {
		// Criar a lista de ações da classe e setar na classe as action criadas
		Class<?> classe = objeto.getClass();
		Action acao;

		Map<String, Action> instanceActions;
		// Reusing the existing map means a second setupAcao for the same object keeps the Action
		// instances that components are already bound to.
		instanceActions = findInstanceActions(objeto);
		if (instanceActions == null) {
			instanceActions = new HashMap<String, Action>();
			actions.put(objeto, instanceActions);
		}
		// Class-level actions live in the same weak map, keyed by the Class object itself.
		Map<String, Action> classActions = findClassActions(classe);
		if (classActions == null) {
			classActions = new HashMap<String, Action>();
			actions.put(classe, classActions);
		}

		for (final java.lang.reflect.Method metodo : classe.getMethods()) {
			int modifiers = metodo.getModifiers();
			// pega o nome do método e coloca em maisculo a primeira letra
			String nomeAcao = "action"
					+ UtilString.left(metodo.getName(), 1).toUpperCase()
					+ UtilString.right(metodo.getName(), -1);
			// procura a anotação
			ActionExtension anotacao = metodo
					.getAnnotation(ActionExtension.class);
			// Methods without the annotation never become actions.
			if (anotacao != null) {
				acao = null;
				// isStarted stays true when the action was found in a map, which skips the
				// property setup below for actions that already exist.
				boolean isStarted = true;
				if (Modifier.isStatic(modifiers)) {
					acao = classActions.get(nomeAcao);
					if (acao == null) {
						isStarted = false;
						acao = setupAcaoCreateAcao(nomeAcao, objeto, metodo);
						classActions.put(nomeAcao, acao);
					}// if
				} else {
					acao = instanceActions.get(nomeAcao);
					if (acao == null) {
						isStarted = false;
						acao = setupAcaoCreateAcao(nomeAcao, objeto, metodo);
						instanceActions.put(nomeAcao, acao);
					}// if
				}// if
				if (acao != null) {
					// The dictionary entry is looked up by the derived action name, so dictionary
					// keys must follow the "action" plus capitalized method name pattern.
					SysDicionario sysDicionario = SysDicionario.getDicionario(nomeAcao);
					if (!isStarted){
							// An explicitly set dictionary key is kept, so only actions without
							// one get the derived name.
							if (acao.getValue(dicionarioKey) == null){
								acao.putValue(dicionarioKey, nomeAcao);
							}//if				
						acao.putValue(Action.NAME, sysDicionario.getDicionarioTermo());
						if (sysDicionario.getTeclaAceleradora() != null){
							acao.putValue(Action.ACCELERATOR_KEY, sysDicionario.getTeclaAceleradora());
						}//if
						// A space character in the dictionary means the action has no mnemonic.
						if (sysDicionario.getMnemonico() != ' '){
							acao.putValue(Action.MNEMONIC_KEY, new Integer(sysDicionario.getMnemonico()));
						}
						if (sysDicionario.getNomeImagem()!= null){
							acao.putValue(Action.SMALL_ICON, SysExecucao.getImagem(sysDicionario.getNomeImagem(), getIconSizeMenus())); 
						}//if
						// Tooltip rule: a null help text sets no tooltip at all, while an empty
						// help text falls back to the dictionary term, because the check below
						// tests the help text for null and not the computed value.
						String toolTip = sysDicionario.getTextoAjuda();
						if (toolTip == null || toolTip.isEmpty()){
							toolTip = sysDicionario.getDicionarioTermo();
						}//if
						if (sysDicionario.getTextoAjuda() != null){
							acao.putValue(Action.SHORT_DESCRIPTION, toolTip);
						}//if
					}//if
				}// if
			}// if
		}// for
	}// setupAcao

	public static boolean isDebugAcao() {
		return debugAcao;
	}// isDebugAcao

	/**
	 * Skips the assignment when the value is unchanged.
	 */
	public static void setDebugAcao(boolean debugAcao) {
		if (Acoes.debugAcao == debugAcao){
			return;
		}//if
		Acoes.debugAcao = debugAcao;
	}//setDebugAcao

	/**
	 * Constroi um menu. toda ação será procurada dentro do objeto Acoes.
	 * 
	 * @param objeto
	 *            .
	 * @param jMenu
	 *            .
	 * @param acoes
	 *            .
	 */
	public static void buildJMenu(Object objeto, JMenu jMenu, String[] acoes) {
		// Does nothing for a null menu. Items are matched by Action identity, so names already
		// present in the menu are not added again, and each new item is tagged with the owning
		// object.
		if (jMenu == null)
			return;
		jMenu.putClientProperty(OBJETO, objeto);
		Action acao;
		JMenuItem menuItem;
		for (String nomeAcao : acoes) {
			acao = getAction(objeto, nomeAcao);
			menuItem = getJMenuIndex(jMenu, acao);
			if (menuItem == null) {
				menuItem = new JMenuItem(acao);
				menuItem.putClientProperty(OBJETO, objeto);
				jMenu.add(menuItem);
			}// if
		}// for
	}// buildJMenu

	/**
	 * Constroi um menuPopup. toda ação será procurada dentro do objeto Acoes.
	 * 
	 * @param objeto
	 *            .
	 * @param jPopupMenu
	 *            .
	 * @param acoes
	 *            .
	 */

	public static void buildJPopupMenu(Object objeto, JPopupMenu jPopupMenu,
			String[] acoes) {
		// Same flow as buildJMenu but for a popup menu, whose direct children are searched instead
		// of the menu's components.
		if (jPopupMenu == null)
			return;
		jPopupMenu.putClientProperty(OBJETO, objeto);
		Action acao;
		for (String nomeAcao : acoes) {
			acao = getAction(objeto, nomeAcao);
			JMenuItem menuItem;
			menuItem = getJPopupMenuIndex(jPopupMenu, acao);
			if (menuItem == null) {
				menuItem = new JMenuItem(acao);
				menuItem.putClientProperty(OBJETO, objeto);
				jPopupMenu.add(menuItem);
			}// if
		}// for
	}

	/**
	 * Binds one button to the named action, then overrides the action's text, icon and tooltip.
	 * The icon size and margin come from the button's own client properties, with defaults of 32
	 * and 2 on every side, so setIconSize and setInsets must be called before this. Unlike the
	 * list builders, this has no null check and no duplicate check.
	 */
	public static void buildJButton(Object objeto, JButton jButton,
			String nomeAcao) {
		int sizeIcon = getIconSize(jButton);
		Insets insets = getInsets(jButton);
		Action acao = getAction(objeto, nomeAcao);
		SysDicionario sysDicionario = SysDicionario.getDicionario(nomeAcao);
		String nomeIcone = sysDicionario.getNomeImagem();
		jButton.setAction(acao);
		jButton.setMargin(insets);
		jButton.putClientProperty(OBJETO, objeto);
		
		ImageIcon icon = null;
		String dicionarioTermo = sysDicionario.getDicionarioTermo();
		String tooltip = null;
		// An empty or missing dictionary term falls back to the raw action name as the visible
		// text.
		if (dicionarioTermo == null || dicionarioTermo.isEmpty()){
			dicionarioTermo = nomeAcao;
		}//if
		// tooltip is still null here, so it always becomes the dictionary help text.
		// setToolTipText below then replaces any SHORT_DESCRIPTION the action supplied.
		if (tooltip == null || tooltip.isEmpty()){ 
			tooltip = sysDicionario.getTextoAjuda();
		}//if
		// With an icon name, a found icon hides the text; a missing icon shows the text and
		// records an event on the dictionary entry. Without an icon name, any icon is cleared and
		// the text is shown.
		if (nomeIcone != null && !nomeIcone.isEmpty()){
			icon = SysExecucao.getImagem(nomeIcone, sizeIcon);
			if (icon != null) {
				jButton.setIcon(icon);
				jButton.setText(null);
			}// if
			else {
				// icone não encontrado
				jButton.setText(dicionarioTermo);
				sysDicionario.addEvento("Icone: \"" + nomeIcone + "\" não foi encontrado");
			}//else
		}//if
		else {
			jButton.setIcon(null);
			jButton.setText(dicionarioTermo);
		}//else
		jButton.setToolTipText(tooltip);
	}// buildJButton

	/**
	 * Adds one button per action name unless a button bound to that action is already present.
	 * Icon size and margin are read once from the toolbar's client properties and apply to every
	 * new button.
	 */
	public static void buildJToolBar(Object objeto, JToolBar jToolBar,
			String[] acoes) {
		if (jToolBar == null)
			return;
		jToolBar.putClientProperty(OBJETO, objeto);

		int sizeIcon = getIconSize(jToolBar);
		Insets insets = getInsets(jToolBar);

		Action acao;
		JButton button;
		for (String nomeAcao : acoes) {
			button = null;
			acao = getAction(objeto, nomeAcao);
			SysDicionario sysDicionario = SysDicionario.getDicionario(nomeAcao);
			String nomeIcone = sysDicionario.getNomeImagem();

			button = getJToolBarIndex(jToolBar, acao);
			if (button == null) {
				button = new JButton(acao);
				button.setMargin(insets);
				button.putClientProperty(OBJETO, objeto);
				// Non-focusable buttons let a click run the action without moving keyboard focus
				// away from the current field.
				button.setFocusable(false);
				String toolTip=null;
				ImageIcon icon = null;
				String dicionarioTermo = sysDicionario.getDicionarioTermo();
				if (dicionarioTermo == null || dicionarioTermo.isEmpty()){
					dicionarioTermo = nomeAcao;
				}//if
				// toolTip is null at this point, so the tooltip is always the dictionary help
				// text.
				if (toolTip == null || toolTip.isEmpty()){ 
					toolTip = sysDicionario.getTextoAjuda();
				}//if
				if (nomeIcone != null && !nomeIcone.isEmpty()){
					icon = SysExecucao.getImagem(nomeIcone, sizeIcon);
					if (icon == null) {
						// icone não encontrado
						sysDicionario.addEvento("Icone: \"" + nomeIcone + "\" não foi encontrado");
					}//if
				}//if
				// When there is no icon name, or the named icon is missing, a "blank" image of the
				// same size is used, so the button still shows an image instead of text. Only when
				// that also fails does the button fall back to text.
				if (icon == null){
					icon = SysExecucao.getImagem("blank", sizeIcon);
				}//if
				if (icon != null) {
					button.setIcon(icon);
					button.setText(null);
				}// if
				else {
					sysDicionario.addEvento("Icone: \"" + "blank" + "\" não foi encontrado");
					button.setIcon(null);
					button.setText(dicionarioTermo);
				}//else
				button.setToolTipText(toolTip);
				jToolBar.add(button);
			}// if (button == null)
		}// for
	}// buildJToolBar

	/**
	 * Na definição da ação deve ser colocado o tamanho do icone.
	 */
	public static void setIconSize(JComponent jComponent, int iconSize) {
		// Stored as an Integer client property; getIconSize reads it back, and a non-Integer value
		// there later makes getIconSize return 0.
		jComponent.putClientProperty("IconSize", iconSize);
	}// setIconSize
	
	
	/**
	 * altera o tamanho do icone da barra principal
	 */
	public static void setIconSizeToolbarPrincipal(int sizeIcon) {
		// Values at or below 16 are ignored. For example, 12 and 16 leave the size unchanged,
		// while 24 sets it.
		if (sizeIcon <= ICONSIZEMIN){
			return;
		}//if
		iconSizeToolbarPrincipal = sizeIcon;
	}// setIconSizeToolbarPrincipal


	public static int getIconSizeToolbarPrincipal() {
		return iconSizeToolbarPrincipal;
	}

	/**
	 * altera o tamanho do icone da barra tipo de cadastro
	 */	
	public static void setIconSizeToolbarCadastro(int sizeIcon) {
		if (sizeIcon <= ICONSIZEMIN){
			return;
		}//if
		iconSizeToolbarCadastro = sizeIcon;
	}// setIconSizeToolbarCadastro
	
	public static int getIconSizeToolbarCadastro() {
		return iconSizeToolbarCadastro;
	}
	
	
	/**
	 * altera o tamanho dos icones dos menus.
	 */	
	
	public static void setIconSizeMenus(int sizeIcon) {
		if (sizeIcon <= ICONSIZEMIN){
			return;
		}//if
		iconSizeMenus = sizeIcon;
	}// setIconSizeMenus

	public static int getIconSizeMenus() {
		return iconSizeMenus;
	}
	
	/**
	 * altera a posição do icone inserir da barra tipo de cadastro
	 */
	public static void setPosIconInserirToolBarCadastro(int pos) {
		// Any non-positive position becomes -1. For example, 0 gives -1, and 3 stays 3.
		if (pos <= 0){
			pos = -1;
		}//if
		posIconInserirToolBarCadastro = pos;
	}// setPosIconInserirToolBarCadastro

	public static int getPosIconInserirToolBarCadastro() {
		return posIconInserirToolBarCadastro;
	}//getPosIconInserirToolBarCadastro

	/**
	 * Returns 32 when the property is absent. Returns 0, after logging, when it holds something
	 * other than an Integer, such as the String "24".
	 */
	public static int getIconSize(JComponent jComponent) {
		Object iconSizeValue = jComponent.getClientProperty("IconSize");
		if (iconSizeValue == null) {
			return 32;
		}//if
		if (!(iconSizeValue instanceof Integer)) {
			Debug.debug(new Throwable(), "A propriedade \"IconSize\" do objeto:"
					+ jComponent.getName() + " deve set do tipo \"java.lang.Integer\"!");
			return 0;
		}//if
		return (Integer) iconSizeValue;
	}//getIconSize

	public static void setInsets(JComponent jComponent, Insets insets) {
		jComponent.putClientProperty("Insets", insets);
	}//setInsets

	/**
	 * Returns a new 2,2,2,2 Insets when the property is absent, so callers can modify the result
	 * freely. Returns null, after logging, when the property holds some other type.
	 */
	public static Insets getInsets(JComponent jComponent) {
		Object insetsValue = jComponent.getClientProperty("Insets");
		if (insetsValue == null) {
			return new Insets(2, 2, 2, 2);
		}//if
		if (!(insetsValue instanceof Insets)) {
			Debug
					.debug(new Throwable(),
							"A propriedade \"Insets\" do objeto:"
									+ jComponent.getName()
									+ " deve set do tipo \"java.awt.Insets\"!");
			return null;
		}//if
		return (Insets) insetsValue;
	}//getInsets
	
	/**
	 * Adds one radio button per action command to the group and container, skipping commands the
	 * group already holds. A null group makes this a no-op.
	 */
	public static void buildButtonGroup(Action acao, String nomePrefixo, String[] actionCommands,
			ButtonGroup buttonGroup, Container container) {
		if (buttonGroup == null){
			return;
		}//if
		for (String actionCommand: actionCommands) {
			if (getButtonGroupIndex(buttonGroup, acao, actionCommand) == null){
				buildButtonGroup(acao, nomePrefixo, actionCommand,buttonGroup, container);
			}//if
		}// actionCommands
	}

	/**
	 * Same as the String version, using each enum constant's name() as the action command.
	 */
	public static void buildButtonGroup(Action acao, String nomePrefixo, Enum<?>[] enums,
			ButtonGroup buttonGroup, Container container) {
		if (buttonGroup == null){
			return;
		}//if
		for (Enum<?> valor: enums) {
			String actionCommand = valor.name();
			if (getButtonGroupIndex(buttonGroup, acao, actionCommand) == null){
				buildButtonGroup(acao, nomePrefixo, actionCommand,buttonGroup, container);
			}//if
		} // enums
	}
	
	/**
	 * Worker for the two public overloads, which guarantee a non-null group. The radio button
	 * shares the given action but gets its own command. Its dictionary key is nomePrefixo followed
	 * by Conversion.underlined2CamelCase of that command, and the text, tooltip and mnemonic come
	 * from that key, overriding the action's name.
	 */
	static void buildButtonGroup(Action acao, String nomePrefixo, String actionCommand,
			ButtonGroup buttonGroup, Container container) {
		//buttonGroup não pode ser null
		JRadioButton jRadioButton = new JRadioButton(acao){
			private static final long serialVersionUID = 1L;
			@Override
			public JToolTip createToolTip() {
				// A MultiLineToolTip replaces the default tooltip component, so the help text can
				// span several lines.
				JToolTip tip = new MultiLineToolTip();
				tip.setComponent(this);
				return tip;
			}//createToolTip
		};
		jRadioButton.setActionCommand(actionCommand);
		String termoDicionario = nomePrefixo;
		termoDicionario += Conversion.underlined2CamelCase(actionCommand);
		SysDicionario sysDicionario = SysDicionario.getDicionario(termoDicionario);
		jRadioButton.setText(sysDicionario.getDicionarioTermo());
		jRadioButton.setToolTipText(sysDicionario.getTextoAjuda());
		jRadioButton.setMnemonic(sysDicionario.getMnemonico());
		buttonGroup.add(jRadioButton);
		container.add(jRadioButton);
	}//buildButtonGroup
	
	/**
	 * The duplicate check matches only the action command, not the action, so an existing popup
	 * item with the same enum name blocks a new one. The group is used without a null check, so it
	 * must not be null.
	 */
	public static void buildJRadioButtonMenuItem(Action acao, String nomePrefixo, Enum<?>[] enums,
			ButtonGroup buttonGroup, JPopupMenu jPopupMenu) {
		for (Enum<?> valor: enums) {
			if (getJMenuIndex(jPopupMenu, acao, valor.name()) == null){
				JRadioButtonMenuItem jRadioButtonMenuItem = new JRadioButtonMenuItem(acao);
				jRadioButtonMenuItem.setActionCommand(valor.name());
				String termoDicionario = nomePrefixo;
				termoDicionario += Conversion.underlined2CamelCase(valor.name());
				SysDicionario sysDicionario = SysDicionario.getDicionario(termoDicionario);
				jRadioButtonMenuItem.setText(sysDicionario.getDicionarioTermo());
				jRadioButtonMenuItem.setToolTipText(sysDicionario.getTextoAjuda());
				jRadioButtonMenuItem.setMnemonic(sysDicionario.getMnemonico());
				buttonGroup.add(jRadioButtonMenuItem);
				jPopupMenu.add(jRadioButtonMenuItem);
			}//if
		}//for
	}//buildJRadioButtonMenuItem
	
	/**
	 * Constroi um CheckBoxMenuItem para cada uma das enuns.
	 * 
	 * @param acao
	 *        acao que chamará o método.    
	 * @param nomePrefixo
	 *            .<br>
	 * @param enums
	 *            .<br>
	 * @param jPopupMenu
	 *            .<br>
	 */
	public static void buildJCheckBoxMenuItem(Action acao, String nomePrefixo, Enum<?>[] enums,
			JPopupMenu jPopupMenu) {
		// Same flow as buildJRadioButtonMenuItem but with check box items, which join no
		// ButtonGroup and so toggle independently.
		for (Enum<?> valor: enums) {
			if (getJMenuIndex(jPopupMenu, acao, valor.name()) == null){
				JCheckBoxMenuItem jCheckBoxMenuItem = new JCheckBoxMenuItem(acao);
				jCheckBoxMenuItem.setActionCommand(valor.name());
				String termoDicionario = nomePrefixo;
				termoDicionario += Conversion.underlined2CamelCase(valor.name());
				SysDicionario sysDicionario = SysDicionario.getDicionario(termoDicionario);
				jCheckBoxMenuItem.setText(sysDicionario.getDicionarioTermo());
				jCheckBoxMenuItem.setToolTipText(sysDicionario.getTextoAjuda());
				jCheckBoxMenuItem.setMnemonic(sysDicionario.getMnemonico());
				jPopupMenu.add(jCheckBoxMenuItem);
			}//if
		}//for
	}//buildJCheckBoxMenuItem
	
	/**
	 * Check boxes are matched on both action and command, so the same enum name bound to another
	 * action still gets its own box. Only direct children of the container are searched.
	 */
	public static void buildCheckBoxGroup(Action acao, String nomePrefixo, Enum<?>[] enums,
			 Container container) {
		for (Enum<?> valor: enums) {
			if (getCheckBoxIndex(container, acao, valor.name()) == null){
				JCheckBox jCheckBox = new JCheckBox(acao);
				jCheckBox.setActionCommand(valor.name());
				String termoDicionario = nomePrefixo;
				termoDicionario += Conversion.underlined2CamelCase(valor.name());
				SysDicionario sysDicionario = SysDicionario.getDicionario(termoDicionario);
				jCheckBox.setText(sysDicionario.getDicionarioTermo());
				jCheckBox.setToolTipText(sysDicionario.getTextoAjuda());
				jCheckBox.setMnemonic(sysDicionario.getMnemonico());
				container.add(jCheckBox);
			}//if
		}//for
	}//buildCheckBoxGroup
	
	/**
	 * Like buildCheckBoxGroup, but each new radio button also joins the given group, which must
	 * not be null.
	 */
	public static void buildRadioButtonGroup(Action acao, String nomePrefixo, Enum<?>[] enums,
			 Container container,ButtonGroup buttonGroup) {
		for (Enum<?> valor: enums) {
			if (getRadioButtonIndex(container, acao, valor.name()) == null){
				JRadioButton jRadioButton = new JRadioButton(acao);
				jRadioButton.setActionCommand(valor.name());
				String termoDicionario = nomePrefixo;
				termoDicionario += Conversion.underlined2CamelCase(valor.name());
				SysDicionario sysDicionario = SysDicionario.getDicionario(termoDicionario);
				jRadioButton.setText(sysDicionario.getDicionarioTermo());
				jRadioButton.setToolTipText(sysDicionario.getTextoAjuda());
				jRadioButton.setMnemonic(sysDicionario.getMnemonico());
				buttonGroup.add(jRadioButton);
				container.add(jRadioButton);
			}//if
		}//for
	}//buildRadioButtonGroup

	/**
	 * Forçar a pegar a action, texto, tooltip e icone da ação no jButton.
	 */
	public static void setActionForJButton(JButton jButton, Action acao) {
		jButton.setAction(acao);
		ImageIcon icon = (ImageIcon) acao.getValue(Action.SMALL_ICON);
		if (icon != null) {
			jButton.setText(null);
		}// if
	}// setActionForJButton

	/*
	 * buildKeyBinding
	 */
	public static void buildKeyBinding(Object objeto, JComponent jComponent,
			int condition, String... nomeAcoes) {
		// Binds every accelerator listed in the dictionary for each named action into the
		// component's InputMap for the given condition. The Action object itself is used as the
		// InputMap value and as the ActionMap key. A name with no registered action is reported on
		// standard error and skipped.
		if (jComponent == null) {
			return;
		}// if
		jComponent.putClientProperty(OBJETO, objeto);
		Action acao;
		for (String nomeAcao : nomeAcoes) {
			acao = getAction(objeto, nomeAcao);
			if (acao == null) {
				System.err.println("A ação: \"" + nomeAcao
						+ "\" não está definida no objeto \"" + objeto
						+ "\"");
			}
			else {
				SysDicionario sysDicionario = SysDicionario.getDicionario(nomeAcao);
				KeyStroke[] teclasAceleradoras = sysDicionario.getTeclasAceleradoras();
				if (teclasAceleradoras != null){
					for (KeyStroke keyStroke : teclasAceleradoras) {
						if (keyStroke != null) {
							Action acaoDefinida = null;
							Object actionMapKey;
							// The current InputMap value is treated as an existing binding from
							// this class only when it is an Action. Any other value is a foreign
							// key, such as a String.
							if ((actionMapKey = jComponent.getInputMap(condition).get(keyStroke))instanceof Action){
								acaoDefinida = (Action) actionMapKey;
							}
							// A key already bound to a different Action is left alone and the
							// conflict is logged. A key bound to the same Action is simply put
							// again.
							if ((acaoDefinida != null && acaoDefinida != acao )){
								String msgErro = "A tecla "+keyStroke+" já está definida para o objeto: ";
								msgErro += "'"+(String)acaoDefinida.getValue(Action.NAME)+"'. ";
								msgErro += "Não será redefinida para: ";
								msgErro += "'"+(String)acao.getValue(Action.NAME)+"'";
								sysDicionario.addEvento(msgErro);
							}
							else {
								// A key bound to a non-Action value is logged and then taken over
								// by this action.
								if ((acaoDefinida == null &&  actionMapKey != null )){
									String msgErro = "A tecla "+keyStroke+" já está definida para o objeto: ";
									msgErro += "'"+actionMapKey+"'. ";
									msgErro += "Será redefinida para: ";
									msgErro += "'"+(String)acao.getValue(Action.NAME)+"'";
									sysDicionario.addEvento(msgErro);
									jComponent.getInputMap(condition).remove(keyStroke);
								}//if
								jComponent.getInputMap(condition).put(keyStroke, acao);
							}//else
						}//if
					}// for
				}// if
				if (acao != null) {
					// The ActionMap entry is keyed by the Action itself, matching the InputMap
					// value put above, and is added only once.
					if (jComponent.getActionMap().get(acao) == null) {
						jComponent.getActionMap().put(acao, acao);
					}// if
				}// if
			}//else
		}// for
	}//buildKeyBinding

	/**
	 * Accepts either an instance or a Class. With a Class, both lookups hit the class map. Returns
	 * null, with a log message, when setupAcao never ran for that object or its class, and returns
	 * null silently when the name is unknown. For example, an instance method and a static method
	 * that map to the same action name resolve to the instance action.
	 */
	public static Action getAction(Object objeto, String nomeAcao) {
		Class<?> classe = null;
		if (objeto instanceof Class<?>) {
			classe = (Class<?>) objeto;
		}// if
		else {
			classe = objeto.getClass();
		}
		Action contextAcao;
		Action classAcao;
		Map<String, Action> instanceActions;
		Map<String, Action> classActions;
		instanceActions = findInstanceActions(objeto);
		classActions = findClassActions(classe);
		Action acao = null;
		if (instanceActions == null) {
			Debug.debug(new Throwable(),
					"A variável 'instanceActions' não foi inicializada.");
			return null;
		}// if
		if (classActions == null) {
			Debug.debug(new Throwable(),
					"A variável 'classActions' não foi inicializada.");
			return null;
		}// if
		contextAcao = instanceActions.get(nomeAcao);
		classAcao = classActions.get(nomeAcao);
		if ((contextAcao == null) && (classAcao == null)) {
			return null;
		}// if
		// a ação da instância tem prioridade sobre a da classe
		if (contextAcao != null) {
			acao = contextAcao;
		}
		else if (classAcao != null) {
			acao = classAcao;
		}
		return acao;
	}// getAction

	public static boolean executaAcao(Object objeto, String nomeAcao) {
		Action acao;
		acao = getAction(objeto, nomeAcao);
		// The event source is the object and its command is the constant Action.NAME, not the
		// action's own name.
		ActionEvent actionEvent = new ActionEvent(objeto,
				ActionEvent.ACTION_PERFORMED, Action.NAME);
		// Returns false when no action is found, true otherwise. Errors inside the invoked method
		// are caught and logged by the action itself.
		if (acao == null) {
			return false;
		}// if
		acao.actionPerformed(actionEvent);
		return true;
	}// executaAcao

	/**
	 * Scans the keys by identity instead of relying on equals, so only the very instance
	 * registered by setupAcao matches. Returns null when the object was never set up.
	 */
	private static Map<String, Action> findInstanceActions(Object objeto) {
		Object object;
		Map<String, Action> instanceActions = null;

		for (Iterator<?> iterator = actions.keySet().iterator(); iterator
				.hasNext();) {
			object = iterator.next();
			if (object != objeto) {
				continue;
			} else {
				instanceActions = actions.get(object);
			}// if
		}//for
		return instanceActions;
	}// findInstanceActions

	/**
	 * Same identity scan as findInstanceActions, but for the map stored under a Class key.
	 */
	private static Map<String, Action> findClassActions(Class<?> classe) {
		Object object;
		Map<String, Action> classActions = null;
		for (Iterator<?> iterator = actions.keySet().iterator();iterator.hasNext();) {
			object = iterator.next();
			if (object != classe) {
				continue;
			} else {
				classActions = actions.get(object);
			}// if
		}//for
		return classActions;
	}// findClassActions

	/**
	 * Builds the AbstractAction that calls the method by reflection. actionPerformed is
	 * synchronized on the action, so two calls to the same action never run the method at the same
	 * time.
	 */
	public static Action setupAcaoCreateAcao(final String nomeAcao, final Object objeto, final Method metodo) {
		// Actions for instance methods hold the object weakly, so its map entry can be cleared.
		final Object objetoEstatico = Modifier.isStatic(metodo.getModifiers()) ? objeto : null;
		final WeakReference<Object> objetoRef = new WeakReference<Object>(objeto);
		Action acao = new AbstractAction(nomeAcao) {
			private static final long serialVersionUID = 1L;
			public synchronized void actionPerformed(ActionEvent actionEvent) {
				// If the weakly held instance has been collected, the action silently does
				// nothing.
				final Object objeto = objetoEstatico != null ? objetoEstatico : objetoRef.get();
				if (objeto == null) {
					return;
				}// if
				// Debug mode is one-shot: only this firing is replaced by the dialog, because the
				// flag is cleared right away.
				if (Acoes.isDebugAcao()) {
					showPropriedadesAcao(nomeAcao, objeto);
					Acoes.setDebugAcao(false);
					return;
				}// if
				// The wait status level is captured before the call so the finally block can
				// detect a method that leaves it changed.
				int waitStatusLevel = Execucao.getWaitStatusLevel();
				try {
					Type[] genericParameterTypes = metodo
							.getGenericParameterTypes();
					// Argument selection: a single ActionEvent parameter receives the event. A
					// single parameter whose type accepts the target object is called with a null
					// receiver and the object as its argument, which suits static methods that
					// take their owner. Any other method is called on the object with no
					// arguments.
					if (genericParameterTypes.length == 1
							&& genericParameterTypes[0] == ActionEvent.class) {
						metodo.invoke(objeto, actionEvent);
					}
					// caso o parâmetro do método seja a classe de definição
					else if (genericParameterTypes.length == 1
							&& (objeto.getClass() == genericParameterTypes[0]
									|| ((Class<?>) genericParameterTypes[0])
											.isInstance(objeto))) {
						// caso o parâmetro do método seja do tipo objeto
						metodo.invoke(null, ((Class<?>) genericParameterTypes[0]).cast(objeto));
					} else {
						metodo.invoke(objeto);
					}// caso não tenha parametros
				} catch (IllegalArgumentException e) {
					// Each reflection failure is only logged and the action returns normally, so
					// executaAcao still reports true for a call that failed inside.
					Debug.debug(new Throwable(),
							"Argumentos errados ao chamar o método '"
									+ objeto.getClass().getName() + "."
									+ metodo.getName() + "'.");
					return;
				} catch (IllegalAccessException e) {
					Debug.debug(new Throwable(),
							"Sem permissão de acesso ao método '"
									+ objeto.getClass().getName() + "."
									+ metodo.getName() + "'.");
					return;
				} catch (InvocationTargetException e) {
					Debug.debug(new Throwable(), "Erro ao invocar o método '"
							+ objeto.getClass().getName() + "."
							+ metodo.getName() + "'. " + e.getCause());
					e.printStackTrace();
					return;
				} finally {
					// Restores the wait status level if the method changed it, even when the
					// method threw. For example, a level of 0 before the call that is left at 1 is
					// put back to 0.
					if (Execucao.getWaitStatusLevel() != waitStatusLevel) {
						Debug.debug("O nível de waitStatus retornou diferente após a execução da acao " + nomeAcao);
						Execucao.setWaitStatusLevel(waitStatusLevel);
					}// if
				}// finally
			}// actionPerformed
		};// acao
		return acao;
	}// setupAcaoCreateAcao

	/**
	 * Shows the action name and the target's class name as two lines of one information dialog
	 * with no parent window.
	 */
	public static void showPropriedadesAcao(String nomeAcao, Object objeto) {
		String[] mensagens = { nomeAcao, objeto.getClass().getName() };
		JOptionPane.showMessageDialog(null, mensagens,
				"Propriedades da Ação", JOptionPane.INFORMATION_MESSAGE);
	}//showPropriedadesAcao

	/**
	 * Walks up the parents and returns the first component whose class is exactly the given class;
	 * subclasses do not match. The walk stops with null at the first parent that is not a
	 * JComponent, such as a window.
	 */
	public static JComponent findParentObject(Class<? extends Container> classe,
			JComponent jComponent) {
		Container parent;
		while (jComponent != null) {
			if (jComponent.getClass() == classe){ 
				return jComponent;
			} else {
				if (jComponent.getParent() instanceof JComponent) {
					parent = jComponent.getParent();
					jComponent = (JComponent) parent;
				} else {
					jComponent = null;
				}// if
			}// if
		}// while
		return null;
	}//findParentObject

	/**
	 * Shows or hides the popup item bound to the action; a null menu, a null action or a missing
	 * item makes this a no-op.
	 */
	public static void setVisible(JPopupMenu jPopupMenu, Action acao,
			boolean visivel) {
		if (jPopupMenu == null)
			return;
		if (acao == null)
			return;
		JMenuItem jMenuItem = getJPopupMenuIndex(jPopupMenu, acao);
		if (jMenuItem == null)
			return;
		jMenuItem.setVisible(visivel);
	}// setVisible

	/**
	 * Toolbar counterpart of the popup setVisible, matching the button by action identity.
	 */
	public static void setVisible(JToolBar jToolBar, Action acao, boolean visivel) {
		if (jToolBar == null)
			return;
		if (acao == null)
			return;
		JButton jButton = getJToolBarIndex(jToolBar, acao);
		if (jButton == null)
			return;
		jButton.setVisible(visivel);
	}// setVisible

	/**
	 * Shorthand that enables or disables the action and always makes its component visible.
	 */
	public static void mostraOcultaAcao(Object classe,
			Object objeto, String nomeBotao, boolean ativa) {
		mostraOcultaAcao(classe, objeto, nomeBotao, ativa, true);
	}//mostraOcultaAcao

	/**
	 * Enabling goes through the shared Action, so it changes every component bound to it.
	 * Visibility is changed only for the matching component in the given toolbar or menu, and
	 * other container types get just the enable change. classe is passed to getAction, so it may
	 * be an instance or a Class.
	 */
	public static void mostraOcultaAcao(Object classe,
			Object objeto, String nomeBotao, boolean ativa, boolean visivel) {
		Action actionBotao = null;
		actionBotao = Acoes.getAction(classe, nomeBotao);
		if (actionBotao == null) {
			System.out
					.println("MenuPrincipal.java: Nome ação/procedimento "
							+ nomeBotao + ", não encontrado.");
			return;
		}// if
		actionBotao.setEnabled(ativa);
		if (objeto instanceof JToolBar) {
			JButton jButton = null;
			jButton = Acoes.getJToolBarIndex((JToolBar) objeto, actionBotao);
			if (jButton != null) {
				jButton.setVisible(visivel);
			}//if
		}//if
		else if (objeto instanceof JMenu) {
			JMenuItem jMenuItem = null;
			jMenuItem = getJMenuIndex((JMenu) objeto, actionBotao);
			if (jMenuItem != null) {
				jMenuItem.setVisible(visivel);
			}//if
		}//if
	}//mostraOcultaAcao

	/**
	 * Obter o jButton definido pela Action.
	 * 
	 * @param jToolBar
	 *            .
	 * @param acao
	 *            .
	 * @return retorna null se não encontrar a ação ou o JButton
	 */
	public static JButton getJToolBarIndex(JToolBar jToolBar, Action acao) {
			// Only direct children are searched, and an item matches only when its bound Action is
			// the same object, not an equal one.
			for (Component component: jToolBar.getComponents()) {
			if (component instanceof JButton) {
				if (((JButton) component).getAction() == acao) {
					return (JButton) component;
				}// if
			}// if
		}// for
		return null;
	}// getJToolBarIndex

	/**
	 * Obter o jMenuItem definido pela Action.
	 * 
	 * @param jMenu
	 *            .
	 * @param acao
	 *            .
	 * @return retorna null se não encontrar a ação ou o JMenuItem
	 */
	public static JMenuItem getJMenuIndex(JMenu jMenu, Action acao) {
		// Uses getMenuComponents, which lists the menu's items and not the menu's own child
		// components.
		for (Component component : jMenu.getMenuComponents()) {
			if (component instanceof JMenuItem) {
				if (((JMenuItem) component).getAction() == acao) {
					return (JMenuItem) component;
				}// if
			}// if
		}// for
		return null;
	}// getJMenuIndex

	public static JMenuItem getJPopupMenuIndex(JPopupMenu jPopupMenu, Action acao) {
		// A popup menu holds its items as direct children, so getComponents is searched here.
		for (Component component : jPopupMenu.getComponents()) {
			if (component instanceof JMenuItem) {
				if (((JMenuItem) component).getAction() == acao) {
					return (JMenuItem) component;
				}// if
			}// if
		}// for
		return null;
	}// getJPopupMenuIndex
	
	/**
	 * Matches on action command only; the action argument is not compared.
	 */
	public static AbstractButton getButtonGroupIndex(ButtonGroup buttonGroup, Action acao,String actionCommand) {
		Enumeration<AbstractButton> elements = buttonGroup.getElements();
		while (elements.hasMoreElements()){
			AbstractButton abstractButton = elements.nextElement();
			if (abstractButton.getActionCommand().equals(actionCommand)) {
				return abstractButton;
			}//if
		}//while
		return null;
	}//getButtonGroupIndex
	
	/**
	 * Popup overload that matches on action command only; the action argument is not compared.
	 */
	public static JMenuItem getJMenuIndex(JPopupMenu jPopupMenu, Action acao,String actionCommand) {
		for (Component component : jPopupMenu.getComponents()) {
			if (component instanceof JMenuItem) {
				JMenuItem jMenuItem = (JMenuItem)component;
				if (jMenuItem.getActionCommand().equals(actionCommand)){
					return jMenuItem;
				}//if
			}//if
		}// for
		return null;
	}// getJMenuIndex

	public static JCheckBox getCheckBoxIndex(Container container, Action acao,String actionCommand) {
		// Searches only direct children and requires both the same Action object and an equal
		// command.
		for (int i=0;i<container.getComponentCount();i++) {
			Component component = container.getComponent(i);
			if (component instanceof JCheckBox) {
				JCheckBox jCheckBox = (JCheckBox)component;
				if (jCheckBox.getAction() == acao && jCheckBox.getActionCommand().equals(actionCommand)){
					return jCheckBox;
				}//if
			}//if
		}//for
		return null;
	}//getCheckBoxIndex
	
	public static JRadioButton getRadioButtonIndex(Container container, Action acao,String actionCommand) {
		// Same rule as getCheckBoxIndex, applied to radio buttons.
		for (int i=0;i<container.getComponentCount();i++) {
			Component component = container.getComponent(i);
			if (component instanceof JRadioButton) {
				JRadioButton jRadioButton = (JRadioButton)component;
				if (jRadioButton.getAction() == acao && jRadioButton.getActionCommand().equals(actionCommand)){
					return jRadioButton;
				}//if
			}//if
		}//for
		return null;
	}//getRadioButtonIndex
	
	public static void setupParametro(Action acao, Map<String, Object> parametros){
		// Stores the map under the action property "Parametros", shared by every component bound
		// to this action.
		acao.putValue("Parametros", parametros);		
	}//setupParametro

	public static void setupParametro(Object objeto, Map<String, Object> parametros){
		// Applies the same map to every instance action of the object but not to its class
		// actions. setupAcao must have run for the object, because the lookup is null otherwise.
		Map<String, Action> mapAction = findInstanceActions(objeto);
		for (Action acao: mapAction.values()){
			acao.putValue("Parametros", parametros);		
		}//for
	}//setupParametro
	
	/**
	 * Reloads the button's icon at a new size, using the dictionary name stored under
	 * dicionarioKey on its action. This works only for buttons bound to actions that carry that
	 * key, such as those from setupAcao.
	 */
	public static void rescaleComponentImage(JButton jButton, int size){
		Action action = jButton.getAction();
		String nomeAcao = (String)(action.getValue(Acoes.dicionarioKey));
        String nomeImageButton = SysDicionario.getDicionarioNomeImagem(nomeAcao);
        ImageIcon icon = SysExecucao.getImagem(nomeImageButton, size);
        jButton.setIcon(icon);
	}//rescaleComponentImage
	
}// Acoes
