/*
 * Base Swing panel that can be shown as a workplace tab, a standalone frame or a modal dialog, and
 * caches one frame and one dialog per instance. closePanel hands closing to SelectionManager.
 * wasRequestClose tells the owning tab pane and then disposes and clears the cached windows, so a
 * later show builds new ones. Gaining focus selects the panel through SelectionManager. For drag
 * and drop the panel offers itself as a JVM-local object. Its reference string identifies it among
 * open tabs and is externalized together with its name.
 */
package com.quadelor.jbusiness.gui;

import com.quadelor.ISelectable;
import com.quadelor.Nulls;
import com.quadelor.SelectionManager;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.IPanel;
import com.quadelor.swing.IPanelEditor;
import com.quadelor.swing.IPanelEditorSysFiltro;
import com.quadelor.swing.IPanelEditorSysValor;
import com.quadelor.sys.SysExecucao;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class Panel extends JPanel implements Transferable, Externalizable, ISelectable, FocusListener, IPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The JVM-local object MIME type means a transfer passes the live panel object rather than a
	 * serialized copy; getTransferData returns this.
	 */
	public static final DataFlavor dataFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "Panel");

	public static final DataFlavor[] dataFlavors = { dataFlavor };
	public static final List<DataFlavor> flavorList = Arrays.asList(dataFlavors);

	/**
	 * Created lazily by getDialog and showFrame and reused while set; wasRequestClose and the
	 * frame's closing handler reset them to null.
	 */
	protected transient JDialog jDialog = null;
	protected transient JFrame jFrame = null;
	protected transient ISelectable iSelectableParent;
	protected String reference;

	/**
	 * Static, so one setting is shared by every panel; it defaults to true.
	 */
	private static boolean filtroMouseCliqueEdita = true;

	/**
	 * Checks only the direct component of each tab in every registered WorkplaceTabbedPane, so a
	 * panel nested deeper inside a tab is not found. Returns the first match, or null; a null
	 * argument never matches because equals(null) is false.
	 */
	public static IPanel findPanel(String referencia) {
		Set<WorkplaceTabbedPane> workplaceTabbedPanes = WorkplaceTabbedPane.getWorkplaceTabbedPanes();
		for (WorkplaceTabbedPane workplaceTabbedPane : workplaceTabbedPanes) {
			for (int tabIndex = 0; tabIndex < workplaceTabbedPane.getTabCount(); tabIndex++) {
				Component component = workplaceTabbedPane.getComponentAt(tabIndex);
				if (component instanceof IPanel) {
					IPanel panel = (IPanel) component;
					if (panel.getReference() != null && panel.getReference().equals(referencia)) {
						return panel;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The search starts with the component itself and moves up through its parents, returning the
	 * nearest Panel or null. The argument must not be null, because getParent is called on it when
	 * it is not a Panel.
	 */
	public static Panel findPanelOfComponent(Component component) {
		Panel panel = null;
		do {
			if (component instanceof Panel) {
				panel = (Panel) component;
				break;
			}
			component = component.getParent();
		} while (component != null);
		return panel;
	}

	public static boolean isFiltroMouseCliqueEdita() {
		return filtroMouseCliqueEdita;
	}

	public static void setFiltroMouseCliqueEdita(boolean filtroMouseCliqueEdita) {
		Panel.filtroMouseCliqueEdita = filtroMouseCliqueEdita;
	}

	public abstract void initComponents();

	protected abstract void initAcoes();

	protected final Action getAcao(String nomeAcao) {
		return Acoes.getAction(this, nomeAcao);
	}

	@Override
	public void setReference(String reference) {
		this.reference = reference;
	}

	@Override
	public String getReference() {
		return reference;
	}

	/**
	 * Uses the first non-null reference from this panel up through its enclosing Panels. For
	 * example, an unnamed sub-panel inside a tab panel whose reference is "X" yields "X"; if no
	 * Panel in the chain has a reference, the result is null.
	 */
	public String getValidReference() {
		Container container = this;
		String referencia = null;
		do {
			if (container instanceof Panel) {
				Panel panel = (Panel) container;
				referencia = panel.getReference();
				if (referencia != null) {
					break;
				}
			}
			container = container.getParent();
		} while (container != null);
		return referencia;
	}

	/**
	 * Prefers the multi-workplace container and falls back to the single workplace; if neither
	 * exists, nothing is shown or selected.
	 */
	@Override
	public void showPanel() {
		Workplaces workplaces = SysRuntime.getWorkplaces();
		Workplace workplace = SysRuntime.getWorkplace();
		WorkplaceTabbedPane workplaceTabbedPane = null;
		if (workplaces != null) {
			workplaceTabbedPane = workplaces.showComponent(this);
		} else if (workplace != null) {
			workplaceTabbedPane = workplace.showComponent(this);
		}
		if (workplaceTabbedPane != null) {
			workplaceTabbedPane.setSelectedComponent(this);
		}
	}

	@Override
	public final JFrame showFrame() {
		return showFrame(getName());
	}

	/**
	 * A frame that is already open is returned as is, and the title argument is ignored in that
	 * case.
	 */
	@Override
	public JFrame showFrame(String titulo) {
		if (jFrame != null) {
			return jFrame;
		}
		jFrame = new JFrame();
		Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
		// The preferred size is 90% of the screen in each direction, truncated: a 1920x1080 screen
		// gives 1728x972.
		setPreferredSize(new Dimension((int) (screenDimension.width * 0.9), (int) (screenDimension.height * 0.9)));
		jFrame.setIconImage(SysExecucao.getLogo());
		// This must be captured before setContentPane, because adding the panel to the frame
		// removes it from the tab pane it was in.
		final WorkplaceTabbedPane parentWorkplaceTabbedPane = (WorkplaceTabbedPane) SwingUtilities
				.getAncestorOfClass(WorkplaceTabbedPane.class, this);
		final Window parentWindow = FocusManager.getCurrentManager().getFocusedWindow();
		jFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// A panel taken out of a tab goes back to its workplace, and the frame is
				// disposed. A panel that never had a tab is closed instead. Clearing jFrame lets
				// the next showFrame build a new frame.
				if (parentWorkplaceTabbedPane != null) {
					showPanel();
					e.getWindow().dispose();
				} else {
					closePanel();
				}
				jFrame = null;
			}
		});
		jFrame.setContentPane(this);
		jFrame.pack();
		jFrame.setTitle(titulo);
		jFrame.setLocationRelativeTo(parentWindow);
		jFrame.setVisible(true);
		return jFrame;
	}

	@Override
	public void showDialog() {
		JDialog jDialog = getDialog();
		if (jDialog != null) {
			jDialog.setVisible(true);
		}
	}

	@Override
	public void showDialog(Component parent) {
		JDialog jDialog = getDialog(parent);
		if (jDialog != null) {
			jDialog.setVisible(true);
		}
	}

	@Override
	public void showDialog(Component parent, String titulo) {
		JDialog jDialog = getDialog(parent, titulo);
		if (jDialog != null) {
			jDialog.setVisible(true);
		}
	}

	/**
	 * Climbs the owner chain from the focused window to its top-level window, so the dialog is
	 * parented to the root window rather than to a nested dialog.
	 */
	@Override
	public JDialog getDialog() {
		Window activeWindow = FocusManager.getCurrentManager().getFocusedWindow();
		while (activeWindow != null && activeWindow.getOwner() != null) {
			activeWindow = activeWindow.getOwner();
		}
		return getDialog(activeWindow, getName());
	}

	@Override
	public JDialog getDialog(Component parent) {
		return getDialog(parent, getName());
	}

	/**
	 * A cached dialog only gets the new title and position. A new dialog is owned by the parent
	 * only if the parent is a visible JFrame or JDialog; otherwise it has no owner.
	 */
	@Override
	public JDialog getDialog(Component parent, String titulo) {
		if (jDialog != null) {
			jDialog.setTitle(titulo);
			jDialog.setLocationRelativeTo(parent);
			return jDialog;
		}
		if (parent instanceof JFrame && ((JFrame) parent).isVisible()) {
			jDialog = new JDialog((JFrame) parent);
		} else if (parent instanceof JDialog && ((JDialog) parent).isVisible()) {
			jDialog = new JDialog((JDialog) parent);
		} else {
			jDialog = new JDialog();
		}
		if (jDialog == null) {
			return null;
		}
		jDialog.setModal(true);
		// DO_NOTHING_ON_CLOSE sends the close button through the listener below, so an editor can
		// cancel instead of the window just disappearing.
		jDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		jDialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent windowsEvent) {
				Panel panel = Panel.this;
				// The checks run in order, so a panel that implements several editor interfaces is
				// handled by the first one that matches. Only a panel that is not an editor is
				// closed directly.
				if (panel instanceof IPanelEditorSysFiltro) {
					IPanelEditorSysFiltro panelEditor = (IPanelEditorSysFiltro) panel;
					panelEditor.cancelar();
				} else if (panel instanceof IPanelEditorSysValor) {
					IPanelEditorSysValor panelEditor = (IPanelEditorSysValor) panel;
					panelEditor.cancelar();
				} else if (panel instanceof IPanelEditor) {
					IPanelEditor panelEditor = (IPanelEditor) panel;
					panelEditor.cancelar();
				} else {
					closePanel();
				}
			}
		});
		jDialog.setIconImage(SysExecucao.getLogo());
		jDialog.setContentPane(this);
		jDialog.pack();
		// The recursive call takes the cached branch above, which applies the title and location
		// to the new dialog.
		return getDialog(parent, titulo);
	}

	/**
	 * Walks up the parents until it reaches a Window. When the chain ends outside any window, it
	 * continues from the currently focused window.
	 */
	public final Window getWindow() {
		Container container = this;
		while (!(container instanceof Window)) {
			container = container.getParent();
			if (container == null) {
				container = FocusManager.getCurrentManager().getFocusedWindow();
			}
		}
		return (Window) container;
	}

	@Override
	public void closePanel() {
		SelectionManager.requestClose(this);
	}

	@Override
	public void setISelectableParent(ISelectable iSelectable) {
		this.iSelectableParent = iSelectable;
	}

	@Override
	public ISelectable getISelectableParent() {
		return iSelectableParent;
	}

	@Override
	public ISelectable[] getISelectableComponents() {
		return null;
	}

	@Override
	public void wasSelected() {
	}

	@Override
	public void wasUnSelected() {
	}

	@Override
	public boolean canClose(ISelectable iSelectable) {
		return true;
	}

	/**
	 * The tab pane is notified before the cached dialog and frame are disposed. Resetting the
	 * fields makes the next getDialog or showFrame create fresh windows.
	 */
	@Override
	public void wasRequestClose(ISelectable iSelectable) {
		WorkplaceTabbedPane wTabbedPane = WorkplaceTabbedPane.findWorkplaceTabbedPaneOfComponent(this);
		if (wTabbedPane != null) {
			wTabbedPane.wasRequestClose(this);
		}
		if (jDialog != null) {
			jDialog.dispose();
			jDialog = null;
		}
		if (jFrame != null) {
			jFrame.dispose();
			jFrame = null;
		}
	}

	@Override
	public void focusGained(FocusEvent focusEvent) {
		SelectionManager.select(this);
	}

	@Override
	public void focusLost(FocusEvent focusEvent) {
	}

	@Override
	public final DataFlavor[] getTransferDataFlavors() {
		return dataFlavors;
	}

	@Override
	public final boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavorList.contains(flavor);
	}

	@Override
	public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		// The flavor is compared by identity, so the caller must pass the dataFlavor constant
		// itself.
		if (flavor == dataFlavor) {
			return this;
		}
		throw new UnsupportedFlavorException(flavor);
	}

	public void sendMensagem(int tipoMensagem, String titulo, String mensagem) {
		SysRuntime.getSysRuntime().sendMensagem(this, tipoMensagem, titulo, mensagem);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// writeUTF cannot write null, so a null reference or name is stored as "". readExternal
		// treats "" as unset, which means an empty string and null cannot be told apart after a
		// round trip.
		out.writeUTF(Nulls.isNull(getReference(), ""));
		out.writeUTF(Nulls.isNull(getName(), ""));
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		String reference = in.readUTF();
		if (!reference.isEmpty()) {
			setReference(reference);
		}
		String name = in.readUTF();
		if (!name.isEmpty()) {
			setName(name);
		}
	}

}
