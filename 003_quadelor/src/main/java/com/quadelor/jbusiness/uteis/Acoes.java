package com.quadelor.jbusiness.uteis;

import com.quadelor.jbusiness.ActionExtension;
import com.quadelor.jbusiness.gui.ISelectable;
import com.quadelor.jbusiness.gui.JOptionPane;
import com.quadelor.jbusiness.gui.MultiLineToolTip;
import com.quadelor.jbusiness.gui.Principal;
import com.quadelor.jbusiness.gui.WaitStatus;
import com.quadelor.jbusiness.sys.SysDicionario;
import com.quadelor.jbusiness.sys.SysRuntime;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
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
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;

/**
 * Este objeto encarrega-se de dar suporte a todo para as ações.
 *
 */
public class Acoes
{

	public Acoes()
	{
	}

	public static final String dicionarioKey = "dicionarioKey";
	
	/**
	 * Keys are either handler instances, which own their instance actions, or Class objects, which
	 * own their static actions. Keys are weakly held, and lookups scan by identity, so two equal
	 * handler objects still get separate action maps.
	 */
	public static final Map<Object, Map<String, Action>> actions = new WeakHashMap<>();

	public static void setupAcao(final Object objeto)
	{
		Class<?> classe = objeto.getClass();

		Map<String, Action> instanceActions = findInstanceActions(objeto);
		if (instanceActions == null)
		{
			instanceActions = new HashMap<>();
			actions.put(objeto, instanceActions);
		}

		Map<String, Action> classActions = findClassActions(classe);
		if (classActions == null)
		{
			classActions = new HashMap<>();
			actions.put(classe, classActions);
		}
		
		// getMethods lists public methods only, inherited ones included. Only those annotated with
		// ActionExtension become actions, named "action" followed by the method name with its
		// first letter uppercased.
		for (Method metodo : classe.getMethods())
		{
			int modifiers = metodo.getModifiers();
			// Estou verificando se o método é uma ação
			String nomeAcao = "action" + UtilString.left(metodo.getName(), 1).toUpperCase() + UtilString.right(metodo.getName(), -1);

			ActionExtension anotacao = metodo.getAnnotation(ActionExtension.class);

			if (anotacao != null)
			{
				Action acao = null;
				boolean isStarted = true;

				// Static methods are registered once per class and shared by every instance. The
				// action keeps the objeto passed on the call that created it, so later instances
				// reuse an action bound to that first one.
				if (Modifier.isStatic(modifiers))
				{
					acao = classActions.get(nomeAcao);
					if (acao == null)
					{
						isStarted = false;
						acao = setupAcaoCreateAcao(nomeAcao, objeto, metodo);
						classActions.put(nomeAcao, acao);
					}
				}
				else
				{
					acao = instanceActions.get(nomeAcao);
					if (acao == null)
					{
						isStarted = false;
						acao = setupAcaoCreateAcao(nomeAcao, objeto, metodo);
						instanceActions.put(nomeAcao, acao);
					}
				}

				if (acao != null)
				{
					SysDicionario sysDicionario = SysDicionario.getDicionario(nomeAcao);

					// Dictionary values are applied only to an action created in this call.
					// Calling setupAcao again for the same object or class leaves existing actions
					// untouched, including any name or icon changed on them since.
					if (!isStarted)
					{
						if (acao.getValue(Acoes.dicionarioKey) == null)
						{
							// Kept on the action so rescaleComponentImage can look up the image
							// name again later.
							acao.putValue(Acoes.dicionarioKey, nomeAcao);
						}

						acao.putValue(Action.NAME, sysDicionario.getDicionarioTermo());

						if (sysDicionario.getTeclaAceleradora() != null)
						{
							acao.putValue(Action.ACCELERATOR_KEY, sysDicionario.getTeclaAceleradora());
						}
						// A space mnemonic means none is defined.
						if (sysDicionario.getMnemonico() != ' ')
						{
							acao.putValue(Action.MNEMONIC_KEY, new Integer(sysDicionario.getMnemonico()));
						}

						if (sysDicionario.getNomeImagem() != null)
						{
							acao.putValue(Action.SMALL_ICON, SysRuntime.getImagem(sysDicionario.getNomeImagem()));
						}

						// An empty help text falls back to the dictionary term, but a null help
						// text sets no tooltip at all.
						String toolTip = sysDicionario.getTextoAjuda();
						if (toolTip == null || toolTip.isEmpty())
						{
							toolTip = sysDicionario.getDicionarioTermo();
						}

						if (sysDicionario.getTextoAjuda() != null)
						{
							acao.putValue(Action.SHORT_DESCRIPTION, toolTip);
						}
					}
				}
			}
		}
	}

	@SuppressWarnings("unused")
	public static void buildJMenu(final Object objeto, final JMenu jMenu, final String[] acoes)
	{		
		if (jMenu == null)
		{
			return;
		}
		
		// The handler object is stored as client property "Objeto" on the container and on every
		// item created.
		jMenu.putClientProperty("Objeto", objeto);

		for (String nomeAcao : acoes)
		{
			Action acao = getAction(objeto, nomeAcao);
			// Items already bound to the same Action are skipped, so calling this again does not
			// duplicate entries. An unregistered name gives a null action, which matches any item
			// that has no action.
			if (getJMenuIndex(jMenu, acao) == null)
			{
				JMenuItem menu = new JMenuItem(acao);
				menu.putClientProperty("Objeto", objeto);

				jMenu.add(menu);
			}
		}
	}

	@SuppressWarnings("unused")
	public static void buildJPopupMenu(final Object objeto, final JPopupMenu jPopupMenu, final String[] acoes)
	{		
		if (jPopupMenu == null)
		{
			return;
		}
		
		jPopupMenu.putClientProperty("Objeto", objeto);

		for (String nomeAcao : acoes)
		{
			Action acao = getAction(objeto, nomeAcao);
			if (getJPopupMenuIndex(jPopupMenu, acao) == null)
			{
				JMenuItem menu = new JMenuItem(acao);
				menu.putClientProperty("Objeto", objeto);

				jPopupMenu.add(menu);
			}
		}
	}

	@SuppressWarnings("unused")
	public static void buildJToolBar(final Object objeto, final JToolBar jToolBar, final String[] acoes)
	{		
		if (jToolBar == null)
		{
			return;
		}

		jToolBar.putClientProperty("Objeto", objeto);
		// Defaults come from client properties: 32-pixel icons and 2-pixel margins when unset.
		int iconSize = getIconSize(jToolBar);
		Insets insets = getInsets(jToolBar);

		for (String nomeAcao : acoes)
		{
			Action acao = getAction(objeto, nomeAcao);
			SysDicionario sysDicionario = SysDicionario.getDicionario(nomeAcao);
			String nomeIcone = sysDicionario.getNomeImagem();
			if (getJToolBarIndex(jToolBar, acao) == null)
			{
				JButton button = new JButton(acao);
				button.setMargin(insets);
				button.putClientProperty("Objeto", objeto);
				// Button text falls back to the action name when the dictionary term is empty. The
				// tooltip falls back to the help text.
				String nome = sysDicionario.getDicionarioTermo();
				String toolTip = nome;
				if (nome == null || nome.isEmpty())
				{
					nome = nomeAcao;
				}
				if (toolTip == null || toolTip.isEmpty())
				{
					toolTip = sysDicionario.getTextoAjuda();
				}

				// The button shows only its icon when the image loads at iconSize. Otherwise it
				// shows text, and a missing image is recorded as a dictionary event.
				if (nomeIcone == null || nomeIcone.isEmpty())
				{
					button.setIcon(null);
					button.setText(nome);
				}
				else
				{
					ImageIcon imageIcon = SysRuntime.getImagem(nomeIcone, iconSize);

					if (imageIcon != null)
					{
						button.setIcon(imageIcon);
						button.setText(null);
					}
					else
					{
						button.setText(nome);
						sysDicionario.addEvento("Icone: \"" + nomeIcone + "\" não foi encontrado");
					}
				}

				button.setToolTipText(toolTip);

				jToolBar.add(button);
			}
		}
	}

	public static void setIconSize(final JComponent jComponent, final int size)
	{
		jComponent.putClientProperty("IconSize", size);
	}

	public static int getIconSize(final JComponent jComponent)
	{
		// Returns 32 when unset, and 0 after logging when the property is not an Integer.
		Object objetoSize = jComponent.getClientProperty("IconSize");
		if (objetoSize == null)
		{
			return 32;
		}

		if (!(objetoSize instanceof Integer))
		{
			Debug.debug(new Throwable(), "A propriedade \"IconSize\" do objeto:" + jComponent.getName() + " deve set do tipo \"java.lang.Integer\"!");
			return 0;
		}

		return (Integer) objetoSize;
	}

	public static void setInsets(final JComponent jComponent, final Insets insets)
	{
		jComponent.putClientProperty("Insets", insets);
	}

	public static Insets getInsets(final JComponent jComponent)
	{
		// Returns 2 on every side when unset, and null after logging when the property is not
		// Insets.
		Object objetoInsets = jComponent.getClientProperty("Insets");
		if (objetoInsets == null)
		{
			return new Insets(2, 2, 2, 2);
		}

		if (!(objetoInsets instanceof Insets))
		{
			Debug.debug(new Throwable(), "A propriedade \"Insets\" do objeto:" + jComponent.getName() + " deve set do tipo \"java.awt.Insets\"!");
			return null;
		}

		return (Insets) objetoInsets;
	}

	public static void buildButtonGroup(final Action acao, final String keyPrefix, final Enum<?>[] values, final ButtonGroup buttonGroup, final Container jPanel)
	{
		if (buttonGroup == null)
		{
			return;
		}

		// Each enum constant becomes one button sharing the same action. The constant's name goes
		// into the action command, which tells the buttons apart. The dictionary key is keyPrefix
		// followed by the camel-cased constant name. Text set after construction replaces the
		// action name on the button.
		for (Enum<?> valor : values)
		{
			// Duplicates are found by action command alone, so the group holds one button per
			// constant name whatever action that button carries.
			if (getButtonGroupIndex(buttonGroup, acao, valor.name()) == null)
			{
				// Overrides createToolTip so the tooltip uses MultiLineToolTip.
				JRadioButton radioButton = new JRadioButton(acao)
				{
					private static final long serialVersionUID = 1L;

					@Override
					public JToolTip createToolTip()
					{
						MultiLineToolTip multiLineToolTip = new MultiLineToolTip();
						multiLineToolTip.setComponent(this);
						return multiLineToolTip;
					}
				};
				radioButton.setActionCommand(valor.name());

				String key = keyPrefix;
				key += Conversion.underlined2CamelCase(valor.name());

				SysDicionario dicionario = SysDicionario.getDicionario(key);
				radioButton.setText(dicionario.getDicionarioTermo());
				radioButton.setToolTipText(dicionario.getTextoAjuda());
				radioButton.setMnemonic(dicionario.getMnemonico());

				buttonGroup.add(radioButton);
				jPanel.add(radioButton);
			}
		}
	}

	@SuppressWarnings("unused")
	public static void buildJRadioButtonMenuItem(final Action acao, final String keyPrefix, final Enum<?>[] values, final ButtonGroup buttonGroup, final JPopupMenu jPopupMenu)
	{
		// buttonGroup and jPopupMenu must not be null.
		for (Enum<?> valor : values)
		{
			if (getJMenuIndex(jPopupMenu, acao, valor.name()) == null)
			{
				JRadioButtonMenuItem radioButtonMenuItem = new JRadioButtonMenuItem(acao);
				radioButtonMenuItem.setActionCommand(valor.name());

				String key = keyPrefix;
				key += Conversion.underlined2CamelCase(valor.name());

				SysDicionario dicionario = SysDicionario.getDicionario(key);
				radioButtonMenuItem.setText(dicionario.getDicionarioTermo());
				radioButtonMenuItem.setToolTipText(dicionario.getTextoAjuda());
				radioButtonMenuItem.setMnemonic(dicionario.getMnemonico());

				buttonGroup.add(radioButtonMenuItem);
				jPopupMenu.add(radioButtonMenuItem);
			}
		}
	}

	@SuppressWarnings("unused")
	public static void buildJCheckBoxMenuItem(final Action acao, final String keyPrefix, final Enum<?>[] values, final JPopupMenu jPopupMenu)
	{
		for (Enum<?> valor : values)
		{
			// Check boxes get no group, so each one can be on independently.
			if (getJMenuIndex(jPopupMenu, acao, valor.name()) == null)
			{
				JCheckBoxMenuItem checkBoxMenuItem = new JCheckBoxMenuItem(acao);
				checkBoxMenuItem.setActionCommand(valor.name());

				String key = keyPrefix;
				key += Conversion.underlined2CamelCase(valor.name());

				SysDicionario dicionario = SysDicionario.getDicionario(key);
				checkBoxMenuItem.setText(dicionario.getDicionarioTermo());
				checkBoxMenuItem.setToolTipText(dicionario.getTextoAjuda());
				checkBoxMenuItem.setMnemonic(dicionario.getMnemonico());

				jPopupMenu.add(checkBoxMenuItem);
			}
		}
	}

	public static void buildCheckBoxGroup(final Action acao, final String keyPrefix, final Enum<?>[] values, final Container jPanel)
	{
		for (Enum<?> valor : values)
		{
			if (getCheckBoxIndex(jPanel, acao, valor.name()) == null)
			{
				JCheckBox checkBox = new JCheckBox(acao);
				checkBox.setActionCommand(valor.name());

				String key = keyPrefix;
				key += Conversion.underlined2CamelCase(valor.name());

				SysDicionario dicionario = SysDicionario.getDicionario(key);
				checkBox.setText(dicionario.getDicionarioTermo());
				checkBox.setToolTipText(dicionario.getTextoAjuda());
				checkBox.setMnemonic(dicionario.getMnemonico());

				jPanel.add(checkBox);
			}
		}
	}

	public static void buildRadioButtonGroup(final Action acao, final String keyPrefix, final Enum<?>[] values, final Container jPanel, final ButtonGroup buttonGroup)
	{
		for (Enum<?> valor : values)
		{
			if (getRadioButtonIndex(jPanel, acao, valor.name()) == null)
			{
				JRadioButton radioButton = new JRadioButton(acao);
				radioButton.setActionCommand(valor.name());

				String key = keyPrefix;
				key += Conversion.underlined2CamelCase(valor.name());

				SysDicionario dicionario = SysDicionario.getDicionario(key);
				radioButton.setText(dicionario.getDicionarioTermo());
				radioButton.setToolTipText(dicionario.getTextoAjuda());
				radioButton.setMnemonic(dicionario.getMnemonico());

				buttonGroup.add(radioButton);
				jPanel.add(radioButton);
			}
		}
	}

	public static void setActionForJButton(final JButton jButton, final Action acao)
	{
		// setAction copies the action name into the button text. Clearing it afterwards leaves an
		// icon-only button whenever the action has an icon. SMALL_ICON must hold an ImageIcon here
		// or the cast fails.
		jButton.setAction(acao);
		ImageIcon imageIcon = (ImageIcon) acao.getValue(Action.SMALL_ICON);
		if (imageIcon != null)
		{
			jButton.setText(null);
		}
	}

	/**
	 * Constroi a associação da ação ao teclado (KeyBinding).
	 * @param objetoTratador objeto tratador de ações.
	 * @param jComponent Componente ao qual o objeto tratador será associado. Este componente deve ser o mais elevado na hierarquia ao qual
	 *                 que vamos definir as teclas.
	 * @param inputMapCondition condição desejada para ativar o KeyStroke associado.
	 * @param acoesDesejadas Ações desejadas.
	 */
	public static void buildKeyBinding(final Object objetoTratador, final JComponent jComponent, final int inputMapCondition, final String[] acoesDesejadas)
	{
		if (jComponent == null)
		{
			return;
		}

		jComponent.putClientProperty("Objeto", objetoTratador);

		for (String acao : acoesDesejadas)
		{
			Action objetoAcao = Acoes.getAction(objetoTratador, acao);
			SysDicionario dicionario = SysDicionario.getDicionario(acao);
			KeyStroke[] keysStrokes = dicionario.getTeclasAceleradoras();
			if (keysStrokes != null && objetoAcao != null)
			{
				for (KeyStroke keyStroke : keysStrokes)
				{
					if (keyStroke == null)
					{
						continue;
					}

					Action acaoDefinida = null;
					// A keystroke already bound to a different Action is left alone and the
					// conflict logged. One bound to any other key object, such as a string name,
					// is replaced and logged. A free keystroke, or one already bound to this
					// action, is simply bound.
					Object objetoAcaoDefinida = jComponent.getInputMap(inputMapCondition).get(keyStroke);
					if (objetoAcaoDefinida instanceof Action)
					{
						acaoDefinida = (Action) objetoAcaoDefinida;
					}

					if (acaoDefinida != null && acaoDefinida != objetoAcao)
					{
						String linha = "";

						linha = "A tecla " + keyStroke + " já está definida para o objeto: ";
						linha += "'" + (String) acaoDefinida.getValue(Action.NAME) + "'. ";
						linha += "Não será redefinida para: ";
						linha += "'" + (String) objetoAcao.getValue(Action.NAME) + "'";

						dicionario.addEvento(linha);
					}
					else
					{
						if (acaoDefinida == null && objetoAcaoDefinida != null)
						{
							String linha = "";

							linha = "A tecla " + keyStroke + " já está definida para o objeto: ";
							linha += "'" + objetoAcaoDefinida + "'. ";
							linha += "Será redefinida para: ";
							linha += "'" + (String) objetoAcao.getValue(Action.NAME) + "'";

							dicionario.addEvento(linha);

							jComponent.getInputMap(inputMapCondition).remove(keyStroke);
						}

						jComponent.getInputMap(inputMapCondition).put(keyStroke, objetoAcao);
					}
				}
			}

			if (objetoAcao != null)
			{
				// The Action is its own ActionMap key, matching the value put in the input map. An
				// existing entry is not overwritten.
				Object objetoGetAction = jComponent.getActionMap().get(objetoAcao);
				if (objetoGetAction == null)
				{
					jComponent.getActionMap().put(objetoAcao, objetoAcao);
				}
			}
		}
	}

	/**
	 * Retorna uma Action. Neste caso a ação poderá ser para um objeto instanciado quanto para um método estático.
	 * Caso for uma ação estática, no parâmetro 'objeto' devemos passar a classe. Ex: 'String.class' para a classe String, e não 'new String()'.
	 * 
	 * @param objeto String.class, (objeto) de uma instância.
	 * @param nomeAcao Nome da ação de acordo com o dicionário.
	 * @return Retorna uma Action
	 */
	public static Action getAction(final Object objeto, final String nomeAcao)
	{
		Class<?> classe = null;
		if (objeto instanceof Class<?>)
		{
			classe = (Class<?>) objeto;
		}
		else
		{
			classe = objeto.getClass();
		}

		// When objeto is a Class, findInstanceActions finds the map keyed by that class, so both
		// lookups read the static actions. An instance action wins over a static one with the same
		// name. Returns null with a log when setupAcao has not run for this object or class, and
		// returns null quietly when the name is unknown.
		Map<String, Action> instanceActions = Acoes.findInstanceActions(objeto);
		Map<String, Action> classActions = Acoes.findClassActions(classe);

		if (instanceActions == null)
		{
			Debug.debug(new Throwable(), "A variável 'instanceActions' não foi inicializada.");
			return null;
		}
		else if (classActions == null)
		{
			Debug.debug(new Throwable(), "A variável 'classActions' não foi inicializada.");
			return null;
		}

		Action instanceAction = instanceActions.get(nomeAcao);
		Action classAction = classActions.get(nomeAcao);

		Action acao = null;
		if (instanceAction == null && classAction == null)
		{
			return null;
		}

		if (instanceAction != null)
		{
			acao = instanceAction;
		}
		else if (classAction != null)
		{
			acao = classAction;
		}

		return acao;
	}

	private static Map<String, Action> findInstanceActions(final Object objeto)
	{
		Map<String, Action> instanceActions = null;
		
		// Linear identity scan over every registered key, instances and classes alike.
		Set<Object> objectSet = actions.keySet();
		for (Object objetoI : objectSet)
		{
			if (objetoI == objeto)
			{
				instanceActions = actions.get(objetoI);
			}
		}
		
		return instanceActions;
	}

	private static Map<String, Action> findClassActions(final Class<?> classe)
	{
		Map<String, Action> classActions = null;
		
		Set<Object> classSet = actions.keySet();
		for (Object classeI : classSet)
		{
			if (classeI == classe)
			{
				classActions = actions.get(classeI);
			}
		}

		return classActions;
	}

	public static Action setupAcaoCreateAcao(final String nomeAcao, final Object objeto, final Method metodo)
	{
		// Instance actions hold their handler weakly so the handler can leave the actions map.
		final Object objetoEstatico = Modifier.isStatic(metodo.getModifiers()) ? objeto : null;
		final WeakReference<Object> referenciaObjeto = new WeakReference<Object>(objeto);
		Action acao = new AbstractAction(nomeAcao)
		{
			private static final long serialVersionUID = 1L;

			@Override
			synchronized public void actionPerformed(final ActionEvent e)
			{
				final Object objeto = objetoEstatico != null ? objetoEstatico : referenciaObjeto.get();
				if (objeto == null)
				{
					return;
				}
				// One-shot debug mode: while the runtime flag is set, the next action triggered
				// shows its name and owner class instead of running, and the flag is cleared.
				if (SysRuntime.getSysRuntime().isDebugAcao())
				{
					showPropriedadesAcao(nomeAcao, objeto);

					SysRuntime.getSysRuntime().setDebugAcao(false);
					return;
				}

				// no parâmetro objeto pode ser uma instância ou uma classe
				int waitStatusLevel = WaitStatus.getWaitStatusLevel();
				try
				{
					// Dispatch depends on the method's single parameter. An ActionEvent parameter
					// receives the event. A parameter whose type accepts objeto gets objeto with a
					// null receiver, so this branch suits static methods that take their owner.
					// Any other method is called with no arguments on objeto.
					Type[] parametros = metodo.getGenericParameterTypes();
					if (parametros.length == 1 && parametros[0] == ActionEvent.class)
					{
						metodo.invoke(objeto, e);
					}
					else if (parametros.length == 1
						&& ( objeto.getClass() == parametros[0]
							|| ((Class<?>) parametros[0]).isInstance(objeto)))
					{
						// Estou verificando se o método já tem uma instância do mesmo objeto
						// ou se ele tem interfaces parecidas.
						metodo.invoke(null, ((Class<?>) parametros[0]).cast(objeto));
					}
					else
					{
						metodo.invoke(objeto);
					}
				}
				catch (IllegalArgumentException ea)
				{
					// These three reflection errors are logged and not rethrown.
					Debug.debug(new Throwable(), "Argumentos errados ao chamar o método '" + objeto.getClass().getName() + "." + metodo.getName() + "'.");
					return;
				}
				catch (IllegalAccessException eb)
				{
					Debug.debug(new Throwable(), "Sem permissão de acesso ao método '" + objeto.getClass().getName() + "." + metodo.getName() + "'.");
					return;
				}
				catch (InvocationTargetException ec)
				{
					Debug.debug(new Throwable(), "Erro ao invocar o método '" + objeto.getClass().getName() + "." + metodo.getName() + "'. " + ec.getCause());
					ec.printStackTrace();
					return;
				}
				finally
				{
					// The finally block runs on every exit, including the early returns in the
					// catches. It puts the wait level back to its value before the call, so a
					// method that raised it and then threw or never lowered it does not leave the
					// level changed.
					if (WaitStatus.getWaitStatusLevel() != waitStatusLevel)
					{
						Debug.debug("O nível de waitStatus retornou diferente após a execução da acao " + nomeAcao);
						WaitStatus.setWaitStatusLevel(waitStatusLevel);
					}
				}
			}
		};

		return acao;
	}

	/**
	 * Este método mostrará algumas propriedades da action.
	 * 
	 * @param nomeAcao Nome da action do tipo String.
	 * @param objeto Objeto da action do tipo Object.
	 */
	public static void showPropriedadesAcao(final String nomeAcao, final Object objeto)
	{
		String[] message = new String[2];
		message[0] = nomeAcao;
		message[1] = objeto.getClass().getName();

		JOptionPane.showMessageDialog(null, message, "Propriedades da Ação", 1);
	}

	/**
	 * Este método retornará um objeto do mesmo tipo de 'objeto' desde que o parâmetro 'objeto' seja um instace of ISelectable e um instace
	 * of JComponent.
	 * 
	 * @param objeto um objeto do tipo Object.
	 * @return Retorna um objeto do mesmo tipo do 'objeto' passado.
	 */
	public static JComponent getSelectedComponent(final Object objeto)
	{
		// A Principal yields null without a log. Any other object that is not both selectable and
		// a JComponent is logged.
		if (objeto instanceof ISelectable && objeto instanceof JComponent)
		{
			return (JComponent) SelectionManager.getSelected(objeto.getClass());
		}
		else if (objeto instanceof Principal)
		{
			return null;
		}
		else
		{
			Debug.debug(new Throwable(), "A classe '" + objeto.getClass().getName() + "' não possui função do tipo 'getSelected..()'");
			return null;
		}
	}

	/**
	 * Este método encontra o pai desejado através da classe.
	 * 
	 * @param classe Classe do objeto pai desejado.
	 * @param jComponent Inicio da pesquisa para achar o componente pai de acordo com a classe.
	 * @return Retorna JComponent do objeto que seja do mesmo tipo da Classe passada.
	 */
	public static JComponent findParentObject(final Class<? extends Container> classe, JComponent jComponent)
	{
		while (jComponent != null)
		{
			// Exact class match only, so a subclass of classe is not found. The search starts at
			// jComponent itself and stops at the first parent that is not a JComponent, such as a
			// window.
			if (jComponent.getClass() == classe)
			{
				return jComponent;
			}
			else if (jComponent.getParent() instanceof JComponent)
			{
				jComponent = (JComponent) jComponent.getParent();
			}
			else
			{
				jComponent = null;
			}
		}

		return null;
	}

	/**
	 * Este método seta o "visible" de uma ação do menu.
	 * 
	 * @param jPopupMenu JPopupMenu que possui a ação.
	 * @param acao Ação de promenor do menu.
	 * @param visible <code>true</code> ou <code>false</code>.
	 */
	public static void setVisible(final JPopupMenu jPopupMenu, final Action acao, final boolean visible)
	{
		// Does nothing for a null menu or action, or when no item uses the action.
		if (jPopupMenu == null)
		{
			return;
		}
		else if (acao == null)
		{
			return;
		}

		JMenuItem menuItem = getJPopupMenuIndex(jPopupMenu, acao);
		if (menuItem == null)
		{
			return;
		}

		menuItem.setVisible(visible);
	}

	/**
	 * Este método seta o "visible" de uma ação da barra de ferramentas.
	 * 
	 * @param jToolBar JToolBar que possui a ação.
	 * @param acao Ação de promenor do botão.
	 * @param visible <code>true</code> ou <code>false</code>.
	 */
	public static void setVisible(final JToolBar jToolBar, final Action acao, final boolean visible)
	{
		// Does nothing for a null toolbar or action, or when no button uses the action.
		if (jToolBar == null)
		{
			return;
		}
		else if (acao == null)
		{
			return;
		}

		JButton btnTool = getJToolBarIndex(jToolBar, acao);
		if (btnTool == null)
		{
			return;
		}

		btnTool.setVisible(visible);
	}

	public static JButton getJToolBarIndex(final JToolBar jToolBar, final Action acao)
	{
		// Buttons are matched by action identity.
		for (Component component : jToolBar.getComponents())
		{
			if (component instanceof JButton)
			{
				JButton btn = (JButton) component;
				if (btn.getAction() == acao)
				{
					return btn;
				}
			}
		}

		return null;
	}

	public static JMenuItem getJMenuIndex(final JMenu jMenu, final Action acao)
	{
		for (Component component : jMenu.getMenuComponents())
		{
			if (component instanceof JMenuItem)
			{
				JMenuItem menuItem = (JMenuItem) component;
				if (menuItem.getAction() == acao)
				{
					return menuItem;
				}
			}
		}

		return null;
	}

	public static JMenuItem getJPopupMenuIndex(final JPopupMenu jPopupMenu, final Action acao)
	{
		for (Component component : jPopupMenu.getComponents())
		{
			if (component instanceof JMenuItem)
			{
				JMenuItem menuItem = (JMenuItem) component;
				if (menuItem.getAction() == acao)
				{
					return menuItem;
				}
			}
		}

		return null;
	}

	/**
	 * Este método procura pelo índice de um botão específico dentro de um buttonGroup.
	 * 
	 * @param group buttonGroup.
	 * @param acao Ação mestre.
	 * @param farParameterName Este parâmetro deve ser idêntico ao action command do botão procurado.
	 * @return Retorna um button especifico.
	 */
	public static AbstractButton getButtonGroupIndex(final ButtonGroup group, final Action acao, final String farParameterName)
	{
		// acao is not used; the button is matched by action command only.
		for (Enumeration<AbstractButton> enumeration = group.getElements(); enumeration.hasMoreElements();)
		{
			AbstractButton button = enumeration.nextElement();
			if (button.getActionCommand().equals(farParameterName))
			{
				return button;
			}
		}

		return null;
	}

	public static JMenuItem getJMenuIndex(final JPopupMenu jPopupMenu, final Action acao, final String farParameterName)
	{
		// acao is not used; the item is matched by action command only.
		for (Component component : jPopupMenu.getComponents())
		{
			if (component instanceof JMenuItem)
			{
				JMenuItem menuItem = (JMenuItem) component;
				if (menuItem.getActionCommand().equals(farParameterName))
				{
					return menuItem;
				}
			}
		}

		return null;
	}

	/**
	 * Este método procura por um checkBox específico dentro de um container.
	 * 
	 * @param panel Janela mestre.
	 * @param acao Ação mestre.
	 * @param farParameterName Este parâmetro deve ser idêntico ao action command do checkBox procurado.
	 * @return Retorna um checkBox especifico.
	 */
	public static JCheckBox getCheckBoxIndex(final Container panel, final Action acao, final String farParameterName)
	{
		// Matches on both action identity and action command.
		for (int index = 0; index < panel.getComponentCount(); index++)
		{
			Component component = panel.getComponent(index);
			if (component instanceof JCheckBox)
			{
				JCheckBox checkBox = (JCheckBox) component;
				if (checkBox.getAction() == acao && checkBox.getActionCommand().equals(farParameterName))
				{
					return checkBox;
				}
			}
		}

		return null;
	}

	/**
	 * Este método procura por um radioButton específico dentro de um container.
	 * 
	 * @param panel Janela mestre.
	 * @param acao Ação mestre.
	 * @param farParameterName Este parâmetro deve ser idêntico ao action command do radioButton procurado.
	 * @return Retorna um radioButton especifico.
	 */
	public static JRadioButton getRadioButtonIndex(final Container panel, final Action acao, final String farParameterName)
	{
		for (int index = 0; index < panel.getComponentCount(); index++)
		{
			Component component = panel.getComponent(index);
			if (component instanceof JRadioButton)
			{
				JRadioButton radioButton = (JRadioButton) component;
				if (radioButton.getAction() == acao && radioButton.getActionCommand().equals(farParameterName))
				{
					return radioButton;
				}
			}
		}

		return null;
	}

	/**
	 * Este método é usado para encaminhar o parâmetro para uma action.
	 * 
	 * @param acao Ação desejada.
	 */
	@SuppressWarnings("unchecked")
	public static void setupParametro(final Action acao, final Map<String, Object> parametros)
	{
		acao.putValue("Parametros", parametros);
	}

	/**
	 * Este método é usado para encaminhar o parâmetro para todas as actions de instância de um objeto.
	 * 
	 * @param objeto Objeto desejado.
	 */
	@SuppressWarnings("unchecked")
	public static void setupParametro(final Object objeto, final Map<String, Object> parametros)
	{
		// setupAcao must have run for objeto first. Every instance action then holds the same map
		// instance, so later edits to it show in all of them. Static actions are not touched.
		Map<String, Action> instanceActions = Acoes.findInstanceActions(objeto);
		
		Collection<Action> actions = instanceActions.values();
		for (Action action : actions)
		{
			action.putValue("Parametros", parametros);
		}
	}

	/**
	 * Altera a imagem original para um novo tamanho e seta a imagem no botão para ser mostrada.
	 * 
	 * @param jButton Componente a ser alterado a imagem.
	 * @param scale Novo tamanho da imagem.
	 */
	public static void rescaleComponentImage(final JButton jButton, final int scale)
	{
		Action acao = jButton.getAction();
		// The button's action must carry dicionarioKey, which setupAcao sets on every action it
		// creates.
		String nomeAcao = (String) acao.getValue(dicionarioKey);
		String nomeImagem = SysDicionario.getDicionarioNomeImagem(nomeAcao);
		ImageIcon imageIcon = SysRuntime.getImagem(nomeImagem, scale);
		jButton.setIcon(imageIcon);
	}
}
