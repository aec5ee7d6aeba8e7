/*
 * Static diagnostic helpers for a Swing/AWT application. They register global AWT event listeners
 * that print a line for each dispatched event, build recursive text dumps of focus traversal keys,
 * input maps, action maps, component trees and UI defaults, and print runtime properties, the
 * environment, security providers and RSA key pairs. Each start method registers its listener on
 * the default Toolkit and returns it, and passing that value to stopDebugEvents is how it is
 * detached. The listeners name ids with the get...Name helpers and send their text through debug,
 * which can append stack frames before writing to standard output. The dump methods return strings
 * and leave printing to the caller.
 */
package com.quadelor;

import java.awt.AWTEvent;
import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyPair;
import java.security.Provider;
import java.security.Security;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class Debug {

	/**
	 * Registers a global listener for component, container, focus, window and window-focus events.
	 * Window events get their id and old and new states named, focus events their id, and every
	 * line ends with the source's full toString. Keep the returned listener so it can be passed to
	 * stopDebugEvents.
	 */
	public static AWTEventListener startDebugFocusEvent(final String label) {
		AWTEventListener t = new AWTEventListener() {
			@Override
			public void eventDispatched(AWTEvent evento) {
				Object source = evento.getSource();
				String mensagem = "";
				// A null or empty label adds no prefix, so the line starts directly with the event
				// details.
				if (label != null && label.length() > 0) {
					mensagem += label + ": ";
				}
				if (evento instanceof WindowEvent) {
					WindowEvent windowEvento = (WindowEvent) evento;
					mensagem += "Id=" + Debug.getWindowEventName(windowEvento.getID()) + ", ";
					mensagem += "OldState=" + Debug.getWindowEventStateName(windowEvento.getOldState()) + ", ";
					mensagem += "NewState=" + Debug.getWindowEventStateName(windowEvento.getNewState()) + ", ";
				} else if (evento instanceof FocusEvent) {
					FocusEvent focusEvento = (FocusEvent) evento;
					mensagem += "Id=" + Debug.getFocusEventName(focusEvento.getID()) + ", ";
				}
				mensagem += "Source=" + source.toString();

				Debug.debug(null, mensagem);
			}
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(t, AWTEvent.COMPONENT_EVENT_MASK | AWTEvent.CONTAINER_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK | AWTEvent.WINDOW_FOCUS_EVENT_MASK);
		return t;
	}

	/**
	 * Listens to key events only. Each line carries the label, the source class name and, for key
	 * events, the named id.
	 */
	public static AWTEventListener startDebugKeyboardEvent(final String label) {
		AWTEventListener t = new AWTEventListener() {
			@Override
			public void eventDispatched(AWTEvent evento) {
				String mensagem = "";
				if (label != null && label.length() > 0) {
					mensagem += label + ": ";
				}
				// Only the class name of the source is printed, which keeps these lines shorter
				// than the focus listener's full toString.
				mensagem += "Source=" + evento.getSource().getClass().getName() + ", ";
				if (evento instanceof KeyEvent) {
					KeyEvent keyEvento = (KeyEvent) evento;
					mensagem += "Id=" + Debug.getKeyEventName(keyEvento.getID()) + ", ";
					// KEY_TYPED events carry no virtual key code (VK_UNDEFINED), so the code and
					// key text are added only for pressed and released events.
					if (keyEvento.getID() != KeyEvent.KEY_TYPED) {
						mensagem += "KeyCode=" + keyEvento.getKeyCode() + ", ";
						mensagem += "KeyText='" + KeyEvent.getKeyText(keyEvento.getKeyCode()) + "', ";
					}
				}
				Debug.debug(null, mensagem);
			}
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(t, AWTEvent.KEY_EVENT_MASK);
		return t;
	}

	/**
	 * Receives only mouse motion events, moves and drags, and prints the same fields as
	 * startDebugMouseEvents. Motion fires on every pointer move, so keeping it in its own listener
	 * lets it be switched on and off independently.
	 */
	public static AWTEventListener startDebugMouseMovement(final String label) {
		AWTEventListener t = new AWTEventListener() {
			@Override
			public void eventDispatched(AWTEvent evento) {
				String mensagem = "";
				if (label != null && label.length() > 0) {
					mensagem += label + ": ";
				}
				mensagem += "Source=" + evento.getSource().getClass().getName() + ", ";
				if (evento instanceof MouseEvent) {
					MouseEvent mouseEvento = (MouseEvent) evento;
					mensagem += "Id=" + Debug.getMouseEventName(mouseEvento.getID()) + ", ";
					mensagem += "Button=" + Debug.getMouseEventButtonName(mouseEvento.getButton()) + ", ";
					mensagem += "ClickCount=" + mouseEvento.getClickCount() + ", ";
					mensagem += "Modifiers=" + InputEvent.getModifiersExText(mouseEvento.getModifiersEx()) + ", ";
					// getX and getY are relative to the source component, not the screen.
					mensagem += "X,Y=" + "[" + mouseEvento.getX() + ", " + mouseEvento.getY() + "], ";
				}
				Debug.debug(null, mensagem);
			}

		};
		Toolkit.getDefaultToolkit().addAWTEventListener(t, AWTEvent.MOUSE_MOTION_EVENT_MASK);
		return t;
	}

	public static AWTEventListener startDebugMouseEvents(final String label) {
		AWTEventListener t = new AWTEventListener() {
			@Override
			public void eventDispatched(AWTEvent evento) {
				String mensagem = "";
				if (label != null && label.length() > 0) {
					mensagem += label + ": ";
				}
				mensagem += "Source=" + evento.getSource().getClass().getName() + ", ";
				if (evento instanceof MouseEvent) {
					MouseEvent mouseEvento = (MouseEvent) evento;
					mensagem += "Id=" + Debug.getMouseEventName(mouseEvento.getID()) + ", ";
					mensagem += "Button=" + Debug.getMouseEventButtonName(mouseEvento.getButton()) + ", ";
					mensagem += "ClickCount=" + mouseEvento.getClickCount() + ", ";
					mensagem += "Modifiers=" + InputEvent.getModifiersExText(mouseEvento.getModifiersEx()) + ", ";
					mensagem += "X,Y=" + "[" + mouseEvento.getX() + ", " + mouseEvento.getY() + "], ";
				}
				Debug.debug(null, mensagem);
			}
		};
		// The mask adds invocation events. Those are not MouseEvents, so their lines hold only the
		// label and the source class name.
		Toolkit.getDefaultToolkit().addAWTEventListener(t, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.INVOCATION_EVENT_MASK);
		return t;
	}

	public static AWTEventListener startDebugActionEvents(final String label) {
		AWTEventListener t = new AWTEventListener() {
			@Override
			public void eventDispatched(AWTEvent evento) {
				// The label is concatenated without a null check, so a null label prints as "null:
				// ". The event's own toString follows the source class name.
				Debug.debug(null, label + ": " + evento.getSource().getClass().getName() + " - " + evento);
			}
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(t, AWTEvent.ACTION_EVENT_MASK);
		return t;
	}

	/**
	 * The complement mask below still contains the action and invocation bits. While
	 * startDebugActionEvents or startDebugMouseEvents is active, those events are printed by both
	 * listeners.
	 */
	public static AWTEventListener startDebugOtherEvents(final String label) {
		AWTEventListener t = new AWTEventListener() {
			@Override
			public void eventDispatched(AWTEvent evento) {
				Debug.debug(null, label + ": " + evento.getSource().getClass().getName() + " - " + evento);
			}
		};
		// every event type except those covered by the other listeners
		Toolkit.getDefaultToolkit().addAWTEventListener(t, ~(AWTEvent.COMPONENT_EVENT_MASK | AWTEvent.CONTAINER_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK | AWTEvent.HIERARCHY_EVENT_MASK | AWTEvent.HIERARCHY_BOUNDS_EVENT_MASK | AWTEvent.WINDOW_FOCUS_EVENT_MASK));
		return t;
	}

	/**
	 * Per the Toolkit contract, passing null does nothing and throws nothing.
	 */
	public static void stopDebugEvents(AWTEventListener listener) {
		Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
	}

	/**
	 * Compares the id with each WindowEvent constant in turn and returns the first matching name.
	 * Any other id gives a not-found text containing the number. WINDOW_FIRST and WINDOW_LAST are
	 * range bounds that share their values with the opened and state-changed ids, so they carry
	 * those names.
	 */
	public static String getWindowEventName(int id) {
		String nomeEvento = "";
		if (id == WindowEvent.WINDOW_ACTIVATED) {
			nomeEvento = "WINDOW_ACTIVATED";
		} else if (id == WindowEvent.WINDOW_CLOSED) {
			nomeEvento = "WINDOW_CLOSED";
		} else if (id == WindowEvent.WINDOW_CLOSING) {
			nomeEvento = "WINDOW_CLOSING";
		} else if (id == WindowEvent.WINDOW_DEACTIVATED) {
			nomeEvento = "WINDOW_DEACTIVATED";
		} else if (id == WindowEvent.WINDOW_DEICONIFIED) {
			nomeEvento = "WINDOW_DEICONIFIED";
		} else if (id == WindowEvent.WINDOW_FIRST) {
			nomeEvento = "WINDOW_OPENED";
		} else if (id == WindowEvent.WINDOW_GAINED_FOCUS) {
			nomeEvento = "WINDOW_GAINED_FOCUS";
		} else if (id == WindowEvent.WINDOW_ICONIFIED) {
			nomeEvento = "WINDOW_ICONIFIED";
		} else if (id == WindowEvent.WINDOW_LAST) {
			nomeEvento = "WINDOW_STATE_CHANGED";
		} else if (id == WindowEvent.WINDOW_LOST_FOCUS) {
			nomeEvento = "WINDOW_LOST_FOCUS";
		} else if (id == WindowEvent.WINDOW_OPENED) {
			nomeEvento = "WINDOW_OPENED";
		} else if (id == WindowEvent.WINDOW_STATE_CHANGED) {
			nomeEvento = "WINDOW_STATE_CHANGED";
		} else {
			nomeEvento = "<<ID " + id + " não encontrado>>";
		}
		return nomeEvento;
	}

	/**
	 * Matches a single Frame state value. getOldState and getNewState return bit masks, so a
	 * combined state such as iconified and maximized at once matches no branch and yields the
	 * not-found text with the combined number.
	 */
	public static String getWindowEventStateName(int id) {
		String nomeWindowState = "";
		if (id == Frame.ICONIFIED) {
			nomeWindowState = "ICONIFIED";
		} else if (id == Frame.MAXIMIZED_BOTH) {
			nomeWindowState = "MAXIMIZED_BOTH";
		} else if (id == Frame.MAXIMIZED_HORIZ) {
			nomeWindowState = "MAXIMIZED_HORIZ";
		} else if (id == Frame.MAXIMIZED_VERT) {
			nomeWindowState = "MAXIMIZED_VERT";
		} else if (id == Frame.NORMAL) {
			nomeWindowState = "NORMAL";
		} else {
			nomeWindowState = "<<ID " + id + " não encontrado>>";
		}
		return nomeWindowState;
	}

	/**
	 * Only gained and lost are named. Any other id reports the not-found text.
	 */
	public static String getFocusEventName(int id) {
		String nomeEvento = "";
		if (id == FocusEvent.FOCUS_GAINED) {
			nomeEvento = "FOCUS_GAINED";
		} else if (id == FocusEvent.FOCUS_LOST) {
			nomeEvento = "FOCUS_LOST";
		} else {
			nomeEvento = "<<ID " + id + " não encontrado>>";
		}
		return nomeEvento;
	}

	public static String getKeyEventName(int id) {
		String nomeEvento = "";
		if (id == KeyEvent.KEY_PRESSED) {
			nomeEvento = "KEY_PRESSED";
		} else if (id == KeyEvent.KEY_RELEASED) {
			nomeEvento = "KEY_RELEASED";
		} else if (id == KeyEvent.KEY_TYPED) {
			nomeEvento = "KEY_TYPED";
		} else {
			nomeEvento = "<<ID " + id + " não encontrado>>";
		}
		return nomeEvento;
	}

	/**
	 * Only the first three buttons are named. Extra buttons on larger mice report the not-found
	 * text with their number.
	 */
	public static String getMouseEventButtonName(int id) {
		String nomeEvento = "";
		if (id == MouseEvent.NOBUTTON) {
			nomeEvento = "NOBUTTON";
		} else if (id == MouseEvent.BUTTON1) {
			nomeEvento = "BUTTON1";
		} else if (id == MouseEvent.BUTTON2) {
			nomeEvento = "BUTTON2";
		} else if (id == MouseEvent.BUTTON3) {
			nomeEvento = "BUTTON3";
		} else {
			nomeEvento = "<<ID " + id + " não encontrado>>";
		}
		return nomeEvento;
	}

	/**
	 * Wheel, drag and move ids are named too, so the same helper serves both the motion and the
	 * click listeners.
	 */
	public static String getMouseEventName(int id) {
		String nomeEvento = "";
		if (id == MouseEvent.MOUSE_CLICKED) {
			nomeEvento = "MOUSE_CLICKED";
		} else if (id == MouseEvent.MOUSE_DRAGGED) {
			nomeEvento = "MOUSE_DRAGGED";
		} else if (id == MouseEvent.MOUSE_ENTERED) {
			nomeEvento = "MOUSE_ENTERED";
		} else if (id == MouseEvent.MOUSE_EXITED) {
			nomeEvento = "MOUSE_EXITED";
		} else if (id == MouseEvent.MOUSE_MOVED) {
			nomeEvento = "MOUSE_MOVED";
		} else if (id == MouseEvent.MOUSE_PRESSED) {
			nomeEvento = "MOUSE_PRESSED";
		} else if (id == MouseEvent.MOUSE_RELEASED) {
			nomeEvento = "MOUSE_RELEASED";
		} else if (id == MouseEvent.MOUSE_WHEEL) {
			nomeEvento = "MOUSE_WHEEL";
		} else {
			nomeEvento = "<<ID " + id + " não encontrado>>";
		}
		return nomeEvento;
	}
	
	/**
	 * Produces one section per traversal kind. Each section starts at level 1, so the nested call
	 * adds no header, and lists the key strokes for comp and then for each of its ancestors.
	 */
	public static String debugFocusTraversal(JComponent comp) {
		String mensagem = "";
		mensagem += "FORWARD_TRAVERSAL_KEYS\n";
		mensagem += debugFocusTraversal(comp, KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, 1);
		mensagem += "BACKWARD_TRAVERSAL_KEYS\n";
		mensagem += debugFocusTraversal(comp, KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, 1);
		mensagem += "DOWN_CYCLE_TRAVERSAL_KEYS\n";
		mensagem += debugFocusTraversal(comp, KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS, 1);
		mensagem += "UP_CYCLE_TRAVERSAL_KEYS\n";
		mensagem += debugFocusTraversal(comp, KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS, 1);
		return mensagem;
	}

	/**
	 * Walks upward through the hierarchy. It prints the component's class and its traversal keys
	 * for the given KeyboardFocusManager id, then recurses into the parent one level deeper with
	 * four more spaces of indent. The chain ends at a component without a parent. Only level 0
	 * adds the header, and a null component ends the text with a note instead.
	 */
	public static String debugFocusTraversal(Component comp, int id, int nivel) {
		String mensagem = "";
		if (nivel == 0) {
			mensagem += "DebugFocusTraversal\n";
		}
		if (comp == null) {
			mensagem += " componente nulo";
			return mensagem;
		}
		mensagem += UtilString.num2Space(nivel * 4) + comp.getClass().getName() + "\n";
		Object[] keyStrokes = comp.getFocusTraversalKeys(id).toArray();
		if (keyStrokes != null && keyStrokes.length > 0) {
			for (int i = 0; i < keyStrokes.length; i++) {
				AWTKeyStroke keyStroke = (AWTKeyStroke) keyStrokes[i];
				mensagem += UtilString.num2Space(nivel * 4);
				// The modifier text is empty for a plain key, so the " + " joiner appears only
				// when there are modifiers, giving "Shift + Tab" but just "Tab".
				if (KeyEvent.getKeyModifiersText(keyStroke.getModifiers()).length() > 0) {
					mensagem += KeyEvent.getKeyModifiersText(keyStroke.getModifiers()) + " + ";
				}
				mensagem += KeyEvent.getKeyText(keyStroke.getKeyCode()) + "\n";
			}
		}
		Component parent = comp.getParent();
		if (parent != null) {
			mensagem += debugFocusTraversal(parent, id, nivel + 1);
		}
		return mensagem;
	}

	/**
	 * Dumps the three input map conditions for comp and its descendants. It starts at level 1, so
	 * no header is added.
	 */
	public static String debugInputMap(JComponent comp) {
		String mensagem = "";
		mensagem += "WHEN_FOCUSED\n";
		mensagem += debugInputMap(comp, JComponent.WHEN_FOCUSED, 1);

		mensagem += "WHEN_ANCESTOR_OF_FOCUSED_COMPONENT\n";
		mensagem += debugInputMap(comp, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, 1);

		mensagem += "WHEN_IN_FOCUSED_WINDOW\n";
		mensagem += debugInputMap(comp, JComponent.WHEN_IN_FOCUSED_WINDOW, 1);
		return mensagem;
	}

	/**
	 * Walks downward, unlike debugFocusTraversal. It lists this component's bindings for the
	 * condition, then recurses into each child that is a JComponent. Plain AWT children and
	 * everything below them are skipped.
	 */
	public static String debugInputMap(JComponent comp, int condition, int nivel) {
		String mensagem = "";
		if (nivel == 0) {
			mensagem += "DebugInputMap\n";
		}

		mensagem += "  " + UtilString.num2Space(nivel * 4) + comp.getClass().getName() + "\n";

		InputMap inputMap = comp.getInputMap(condition);
		// InputMap.keys returns only the bindings stored in this map, not those of its parent map,
		// so bindings held in a parent do not appear here.
		KeyStroke keyStrokes[] = inputMap.keys();
		if (keyStrokes != null && keyStrokes.length > 0) {
			for (int i = 0; i < keyStrokes.length; i++) {
				KeyStroke k = keyStrokes[i];
				Object objeto = inputMap.get(keyStrokes[i]);
				mensagem += "    " + UtilString.num2Space(nivel * 4);
				// A key code of 0 marks a stroke built from a typed character, which is shown by
				// its char instead of key text.
				if (k.getKeyCode() != 0) {
					if (KeyEvent.getKeyModifiersText(k.getModifiers()).length() > 0) {
						mensagem += KeyEvent.getKeyModifiersText(k.getModifiers()) + " + ";
					}
					mensagem += KeyEvent.getKeyText(k.getKeyCode());
				} else {
					mensagem += k.getKeyChar();
				}
				mensagem += " => ";
				// Bindings usually map to an action key such as a String. An Action value is shown
				// by its NAME rather than its toString.
				if (objeto instanceof Action) {
					Action acao = (Action) objeto;
					mensagem += acao.getValue(Action.NAME);
				} else {
					mensagem += objeto;
				}
				mensagem += "\n";
			}
		}

		for (int i = 0; i < comp.getComponentCount(); i++) {
			Component filho = comp.getComponent(i);
			if (filho instanceof JComponent) {
				mensagem += debugInputMap((JComponent) filho, condition, nivel + 1);
			}
		}
		return mensagem;
	}

	/**
	 * Lists the action names in comp's own ActionMap, then recurses into JComponent children with
	 * growing indent. As with input maps, keys excludes entries held only in a parent map. A nivel
	 * of 0 adds the header.
	 */
	public static String debugActionMap(JComponent comp, int nivel) {
		String mensagem = "";
		if (nivel == 0) {
			mensagem += "DebugActionMap\n";
		}

		mensagem += "  " + UtilString.num2Space(nivel * 4) + comp.getClass().getName() + "\n";

		ActionMap actionMap = comp.getActionMap();
		Object[] objects = actionMap.keys();
		if (objects != null && objects.length > 0) {
			for (int i = 0; i < objects.length; i++) {
				Object k = objects[i];
				Action acao = actionMap.get(k);
				mensagem += "    " + UtilString.num2Space(nivel * 4);
				mensagem += acao.getValue(Action.NAME);
				mensagem += "\n";
			}
		}

		for (int i = 0; i < comp.getComponentCount(); i++) {
			Component filho = comp.getComponent(i);
			if (filho instanceof JComponent) {
				mensagem += debugActionMap((JComponent) filho, nivel + 1);
			}
		}
		return mensagem;
	}

	/**
	 * Prints the class of comp and, when it is a JComponent, recurses into every child one level
	 * deeper with four more spaces of indent. Plain AWT containers are printed but not descended
	 * into. The level-0 header has no newline, so the first class name follows it on the same
	 * line.
	 */
	public static String debugComponents(Component comp, int nivel) {
		String mensagem = "";
		if (nivel == 0) {
			mensagem += "DebugComponents";
		}
		mensagem += UtilString.num2Space(nivel * 4) + comp.getClass().getName() + "\n";
		if (comp instanceof JComponent) {
			for (int i = 0; i < ((JComponent) comp).getComponentCount(); i++) {
				Component filho = ((JComponent) comp).getComponent(i);
				mensagem += debugComponents(filho, nivel + 1);
			}
		} else {
			return mensagem;
		}
		return mensagem;
	}

	/**
	 * Listener toString values are appended with no separator, so several listeners run together
	 * on one line. debugComponentListeners ends each one with a newline instead.
	 */
	public static String debugKeyListeners(JComponent Componente) {
		String mensagem = "";
		mensagem += "DebugKeyListeners\n";
		EventListener[] Listeners = Componente.getListeners(KeyListener.class);
		if (Listeners != null) {
			for (int i = 0; i < Listeners.length; i++) {
				mensagem += Listeners[i].toString();
			}
		} else {
			return mensagem;
		}
		return mensagem;
	}

	public static String debugComponentListeners(JComponent Componente) {
		String mensagem = "";
		mensagem += "DebugComponentListeners\n";
		EventListener[] listeners = null;
		listeners = Componente.getListeners(ComponentListener.class);
		if (listeners != null) {
			for (int i = 0; i < listeners.length; i++) {
				mensagem += listeners[i].toString() + "\n";
			}
		} else {
			return mensagem;
		}
		return mensagem;
	}

	/**
	 * Reports the number of UI defaults, then one "=>key ,, value" line per entry. Values go
	 * through string concatenation, so a null value prints as "null". The rowData table is sized
	 * from size before the loop and filled alongside the text.
	 */
	public static String debugUIDefaults() {
		String mensagem = "";
		UIDefaults defaults = UIManager.getDefaults();
		mensagem += defaults.size() + " properties deffined ! \n";

		String[] colName = new String[2];
		colName[0] = "Key";
		colName[1] = "Value";

		mensagem += colName[0] + " ,, " + colName[1] + " \n";

		String[][] rowData = new String[defaults.size()][2];

		int i = 0;
		for (Enumeration<?> keys = defaults.keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			rowData[i][0] = key.toString();
			rowData[i][1] = defaults.get(key) + "";
			mensagem += "     =>" + rowData[i][0] + " ,, " + rowData[i][1] + "\n";
			i++;
		}

		return mensagem;

	}

	/**
	 * Index 0 of the new stack trace is this method itself, so index 1 is the frame that called
	 * ondeEstou, with its class, method and line.
	 */
	public static StackTraceElement ondeEstou() {
		Throwable t = new Throwable();
		return t.getStackTrace()[1];
	}

	public static void debug(String mensagem) {
		debug(null, mensagem);
	}

	/**
	 * Defaults to printing one stack frame when a throwable is given.
	 */
	public static void debug(Throwable throwable, String mensagem) {
		debug(throwable, mensagem, 1);
	}

	/**
	 * Builds the printed line. When the message is non-empty and nivel is positive, " => " is
	 * appended, followed by up to nivel frames of throwable, each ending in a newline and four
	 * spaces. For example, debug(new Throwable(), "x", 1) appends the single frame of the calling
	 * method; with a null throwable only the message and separator remain.
	 */
	public static void debug(Throwable throwable, String mensagem, int nivel) {

		if (mensagem != null && !mensagem.isEmpty()) {
			if (nivel > 0) {
				mensagem += " => ";
			}
		}

		if (throwable != null) {
			// A nivel larger than the trace is clamped to its length, so a 3-frame trace with
			// nivel 5 prints 3 frames and the loop never indexes past the end.
			if (throwable.getStackTrace().length < nivel) {
				if (nivel > 0) {
					nivel = throwable.getStackTrace().length;
				}
			}
			for (int i = 0; i < nivel; i++) {
				mensagem += throwable.getStackTrace()[i].toString() + "\n    ";
			}
		}

		mensagem = UtilString.left(mensagem, -4);
		System.out.println(mensagem);
	}

	/**
	 * The Throwable is created here, so the printed trace starts at trataErro and shows the call
	 * site beneath it, even though no exception occurred.
	 */
	public static void trataErro(String mensagem) {
		Throwable t = new Throwable();
		System.err.println(mensagem);
		t.printStackTrace();
	}

	public static void trataErro(Throwable t) {
		t.printStackTrace();
	}

	public static void trataErro(Exception e, String mensagem) {
		System.err.println(mensagem);
		e.printStackTrace();
	}

	/**
	 * Prints every system property as "key = value" after a banner line, iterating the live key
	 * set.
	 */
	public static void showProperties() {
		System.out.println();
		System.out.println("**********************   Propriedades do Sistema em Execução");
		Properties props = System.getProperties();
		Set<Object> keySet = props.keySet();
		for (Object key : keySet) {
			System.out.println(key + " = " + props.get(key));
		}
	}

	public static void showJavaLibraryPath() {
		System.out.println();
		System.out.println("**********************   Java Library Path");
		// Splits on ';' and prints one entry per line. A path that uses another separator prints
		// as a single line.
		String javaLibPaths[] = System.getProperty("java.library.path").split(";");
		for (String javaLibPath : javaLibPaths) {
			System.out.println(javaLibPath);
		}
	}

	/**
	 * Prints each environment variable as "key = value" after a banner.
	 */
	public static void showEnvironment() {
		System.out.println();
		System.out.println("**********************   Propriedades do Ambiente em Execução");
		Map<String, String> env = System.getenv();
		for (String key : env.keySet()) {
			System.out.println(key + " = " + env.get(key));
		}
	}

	/**
	 * The jar path from getRTJarPath is returned as a file URL, or null when there is no such jar.
	 * A MalformedURLException is logged with the current call site, and the method then returns
	 * null.
	 */
	public static URL getBootClassPath() {
		try {
			String rt = getRTJarPath();
			if (rt == null) {
				return null;
			}
			// For a path such as /opt/jdk/jre/lib/rt.jar the result is
			// file:/opt/jdk/jre/lib/rt.jar.
			return new URL("file:" + rt);
		} catch (MalformedURLException e) {
			Debug.debug(new Throwable(), "Can't find boot jar: " + e);
		}
		return null;
	}

	/**
	 * Finds where String was loaded from. Only a jar URL pointing at a local file is accepted, and
	 * the text between "jar:file:" and "!" is returned. For
	 * jar:file:/opt/jdk/jre/lib/rt.jar!/java/lang/String.class that is /opt/jdk/jre/lib/rt.jar.
	 * Any other scheme, such as the jrt URLs of modular runtimes, gives null.
	 */
	public static String getRTJarPath() {
		URL classURL = Class.class.getResource("/java/lang/String.class");
		String classExtForm = classURL.toExternalForm();
		if (!classExtForm.startsWith("jar:file:")) {
			return null;
		}
		int endJarIndex = classExtForm.indexOf("!");
		if (endJarIndex == -1) {
			return null;
		}
		return classExtForm.substring("jar:file:".length(), endJarIndex);
	}

	public static void listSecurityProviders() {
		// Security.getProviders returns the providers in preference order, so the list shows which
		// one is tried first.
		for (Provider prov : Security.getProviders()) {
			System.out.println(prov.getName());
		}
	}
	
	/**
	 * Casts both halves to RSA key interfaces, so a pair of another algorithm throws
	 * ClassCastException before anything prints. Moduli and exponents are printed as uppercase
	 * hexadecimal.
	 */
	public static void debugKeyPair(KeyPair Par) {
		RSAPublicKey pKey = (RSAPublicKey) Par.getPublic();
		RSAPrivateKey prK = (RSAPrivateKey) Par.getPrivate();

		System.out.println("Formato chave Publica: " + pKey.getFormat());
		System.out.println("Algoritmo chave Publica: " + pKey.getAlgorithm());
		System.out.println("Módulo Publico: " + pKey.getModulus().toString(16).toUpperCase());
		System.out.println("Expoente Publico: " + pKey.getPublicExponent().toString(16).toUpperCase());

		System.out.println("Formato chave Privada: " + prK.getFormat());
		System.out.println("Algoritmo chave Privada: " + prK.getAlgorithm());
		System.out.println("Módulo Privado: " + prK.getModulus().toString(16).toUpperCase());
		System.out.println("Expoente Privado: " + prK.getPrivateExponent().toString(16).toUpperCase());
	}

}
