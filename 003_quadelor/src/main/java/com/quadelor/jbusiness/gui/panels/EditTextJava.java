/*
 * Java source editor panel for the classes of Java tasks. The constructor runs the inherited setup
 * steps, then sets tab width 4 and Java syntax highlighting. The static finder returns an editor
 * that is already open for a given SysValor, looking in every workplace tabbed pane.
 */
package com.quadelor.jbusiness.gui.panels;

import com.quadelor.jbusiness.gui.WorkplaceTabbedPane;
import com.quadelor.sys.valor.SysValor;

import java.awt.Component;
import java.util.Set;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Editor de código java (classes das tarefas java).
 */
public class EditTextJava extends EditText {
	private static final long serialVersionUID = 1L;

	/**
	 * Walks the tabs of every WorkplaceTabbedPane and returns the first EditTextJava whose
	 * SysValor is the very same object (== rather than equals). It returns null when no tab
	 * matches.
	 */
	public static EditTextJava findEditTextJava(SysValor sysValor) {
		Set<WorkplaceTabbedPane> workplaceTabbedPanes = WorkplaceTabbedPane.getWorkplaceTabbedPanes();
		for (WorkplaceTabbedPane workplaceTabbedPane : workplaceTabbedPanes) {
			for (int tabIndex = 0; tabIndex < workplaceTabbedPane.getTabCount(); tabIndex++) {
				Component component = workplaceTabbedPane.getComponentAt(tabIndex);
				if (component instanceof EditTextJava && ((EditTextJava) component).getSysValor() == sysValor)
					return (EditTextJava) component;
			}
		}
		return null;
	} //findEditTextJava

	/**
	 * The syntax style is set as the last step, after components, manual line endings, actions and
	 * tab width are in place.
	 */
	public EditTextJava() {
		super();
		initComponents();
		setCrLfManual();
		initAcoes();
		validaAcoes();
		setTabs(4);
		rSyntaxTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JAVA);
	} //EditTextJava

	public EditTextJava(SysValor sysValor) {
		// Delegates to the no-argument constructor so the editor is fully built before the value
		// is attached.
		this();
		setSysValor(sysValor);
	} //EditTextJava

} //EditTextJava
