/*
 * Manages a bottom-placed tab pane whose tabs hold Workplace components, with a popup menu of
 * actions to create, rename, close, detach and reorder them. The @ActionExtension methods are set
 * up through Acoes; they prompt the user and then delegate to public helpers such as newWorkplace,
 * renameWorkplace and closeTabAt. To show a component, the pane looks up the parent chain for its
 * owning Workplace, then falls back to the selected one, then to a newly created one. As a drop
 * target it accepts move drags of Panel.dataFlavor data and passes the dropped component through
 * showComponent. Serialization writes tab titles and Externalizable tab contents in index order.
 */
package com.quadelor.jbusiness.gui;

import com.quadelor.Debug;
import com.quadelor.ISelectable;
import com.quadelor.Nulls;
import com.quadelor.SelectionManager;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.swing.MultiLineToolTip;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.SysExecucao;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolTip;

public class Workplaces extends JTabbedPane implements Externalizable, DropTargetListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Externalizable reading goes through the public no-argument constructor, so this transient
	 * menu is rebuilt there rather than restored.
	 */
	private transient JMenu jMenuWorkplace;

	public Workplaces() {
		setTabPlacement(JTabbedPane.BOTTOM);
		// The anonymous subclass overrides createToolTip so the menu's help text is shown in a
		// MultiLineToolTip.
		jMenuWorkplace = new JMenu(SysDicionario.getDicionarioTermo("menuWorkplace")) {
			private static final long serialVersionUID = 1L;

			@Override
			public JToolTip createToolTip() {
				MultiLineToolTip multiLineToolTip = new MultiLineToolTip();
				multiLineToolTip.setComponent(this);
				return multiLineToolTip;
			}
		};

		// Acoes.setupAcao runs on this pane before buildJMenu receives the action names below.
		Acoes.setupAcao(this);

		jMenuWorkplace.setMnemonic(SysDicionario.getDicionarioMnemonico("menuWorkplace"));
		jMenuWorkplace.setIcon(SysExecucao.getImagem(SysDicionario.getDicionarioNomeImagem("menuWorkplace"), 16));
		jMenuWorkplace.setToolTipText(SysDicionario.getDicionarioAjuda("menuWorkplace"));
		// The tab pane's right-click menu is this menu's own popup, so both show the same items.
		setComponentPopupMenu(jMenuWorkplace.getPopupMenu());

		// Each name is "action" plus one of the @ActionExtension methods below with its first
		// letter capitalized, e.g. actionMoveDireita and moveDireita.
		Acoes.buildJMenu(this, jMenuWorkplace, new String[] { "actionNovoWorkplace", "actionRenomeiaWorkplace", "actionCloseWorkplace",
				"actionDetachWorkplace", "actionMoveDireita", "actionMoveEsquerda" });

	}

	@ActionExtension
	public void novoWorkplace() {
		String name = JOptionPane.showInputDialog(this, "Digite o nome da nova área de trabalho.", "Nova Área de Trabalho");
		// A null answer ends without creating a tab; an empty string still creates one.
		if (name == null) {
			return;
		}
		newWorkplace(name);
	}

	@ActionExtension
	public void renomeiaWorkplace() {
		Workplace workplace = getSelectedWorkplace();
		if (workplace == null) {
			return;
		}
		String name = workplace.getName();
		name = JOptionPane.showInputDialog(this, "Digite o novo nome para a área de trabalho.", "Renomeia Área de Trabalho", name);
		if (name == null) {
			return;
		}
		renameWorkplace(workplace, name);
	}

	@ActionExtension
	public void closeWorkplace() {
		final String titulo = "Fechamento de Área de Trabalho";
		Component component = getSelectedComponent();
		Workplace workplace = null;
		if (component instanceof Workplace) {
			workplace = (Workplace) component;
		}
		if (workplace == null) {
			return;
		}
		// A null or empty set skips the confirmation and goes straight to closing the tab.
		Set<WorkplaceTabbedPane> workplaceTabbedPanes = workplace.getWorkplaceTabbedPanes();
		if (workplaceTabbedPanes != null && !workplaceTabbedPanes.isEmpty()) {
			int contentCount = 0;
			// Counts panes that hold at least one child, e.g. three panes with no children give 0
			// and the tab closes without a question.
			for (WorkplaceTabbedPane wTabbedpane : workplaceTabbedPanes) {
				if (wTabbedpane.getComponentCount() == 0) {
					continue;
				}
				contentCount++;
			}
			if (contentCount == 0) {
				closeTabAt(getSelectedIndex());
				return;
			}
			String mensagem = "Realmente deseja fechar esta área de trabalho e perder a configuração de painéis que estão nela?";
			int res = JOptionPane.showConfirmDialog(this, mensagem, titulo, javax.swing.JOptionPane.OK_CANCEL_OPTION,
					javax.swing.JOptionPane.QUESTION_MESSAGE);
			// Any answer other than OK, including closing the dialog, keeps the tab.
			if (res != javax.swing.JOptionPane.OK_OPTION) {
				return;
			}
		}

		closeTabAt(getSelectedIndex());
	}

	@ActionExtension
	public void detachWorkplace() {
		int selectedIndex = getSelectedIndex();
		if (selectedIndex < 0) {
			return;
		}
		Component component = getComponentAt(selectedIndex);
		if (!(component instanceof Workplace)) {
			return;
		}
		Workplace workplace = (Workplace) component;
		// The top-level ancestor is cast to JFrame, and its title is passed to showFrame.
		JFrame jFrame = (JFrame) getTopLevelAncestor();
		workplace.showFrame(jFrame.getTitle());
	}

	@ActionExtension
	public void moveDireita() {
		moveDireita(getSelectedIndex());
	}

	/**
	 * Removes the tab at index and reinserts the selected component one slot right, so callers
	 * pass the selected index; with four tabs and index 1 it lands at 2 and is reselected. The
	 * last index returns unchanged.
	 */
	public void moveDireita(int index) {

		if (index == getTabCount() - 1) {
			return;
		}
		Component c = getSelectedComponent();
		remove(index);
		// JTabbedPane.add(Component, int) takes the tab title from the component's name, which is
		// why names are kept in sync with titles.
		super.add(c, index + 1);
		setSelectedIndex(index + 1);
	}

	@ActionExtension
	public void moveEsquerda() {
		moveEsquerda(getSelectedIndex());
	}

	/**
	 * Mirror of moveDireita: index 0 returns, otherwise the selected component moves from index to
	 * index - 1.
	 */
	public void moveEsquerda(int index) {

		if (index == 0) {
			return;
		}
		Component c = getSelectedComponent();
		remove(index);
		super.add(c, index - 1);
		setSelectedIndex(index - 1);
	}

	public Workplace newWorkplace(String name) {
		Workplace workplace = new Workplace();
		// The name is set before add so the new tab gets it as its title.
		workplace.setName(name);
		add(workplace);
		setSelectedComponent(workplace);
		return workplace;
	}

	/**
	 * Returns the pane chosen by the Workplace, or null when no Workplace exists and the user
	 * cancels the name prompt.
	 */
	public WorkplaceTabbedPane showComponent(Component component) {
		Workplace workplace = findWorkplaceOfComponent(component);
		if (workplace == null) {
			workplace = getSelectedWorkplace();
		}
		if (workplace == null) {
			String name = JOptionPane.showInputDialog(this, "Digite o nome da nova área de trabalho.", "Nova Área de Trabalho");
			if (name == null) {
				return null;
			}
			workplace = newWorkplace(name);
		}
		return workplace.showComponent(component);

	}

	/**
	 * Returns only a Workplace whose direct parent is this pane; a Workplace nested deeper is
	 * passed over and the walk continues upward. A null component returns null.
	 */
	public Workplace findWorkplaceOfComponent(Component component) {
		Component parent;
		while (component != null) {
			parent = component.getParent();
			if (component instanceof Workplace) {
				if (parent == this) {
					return (Workplace) component;
				}
			}
			component = parent;
		}
		return null;
	}

	public void renameWorkplace(String name) {
		Workplace workplace = getSelectedWorkplace();
		renameWorkplace(workplace, name);
	}

	public void renameWorkplace(Workplace workplace, String name) {

		if (name == null) {
			return;
		}
		// Both the component name and the tab title are updated, so a later reinsertion through
		// add keeps the same title.
		workplace.setName(name);
		int index = indexOfComponent(workplace);
		setTitleAt(index, name);

	}

	/**
	 * An out-of-range index becomes a no-op instead of the exception JTabbedPane throws.
	 */
	@Override
	public void removeTabAt(int index) {
		if (index < 0 || index >= getTabCount()) {
			return;
		}
		super.removeTabAt(index);
	}

	protected void closeTabAt(int index) {
		if (index < 0 || index >= getTabCount()) {
			return;
		}

		Component component = getComponentAt(index);
		// ISelectable content is reported to SelectionManager before removal; the tab is removed
		// either way.
		if (component instanceof ISelectable) {
			SelectionManager.requestClose((ISelectable) component);
		}

		removeTabAt(index);

	}

	public boolean canClose() {
		for (Component component : getComponents()) {
			if (component == null) {
				continue;
			}
			if (!(component instanceof Workplace)) {
				continue;
			}
			Workplace workplace = (Workplace) component;
			// Each Workplace is asked with a null argument; the first refusal stops the loop, and
			// non-Workplace children are ignored.
			if (!workplace.canClose(null)) {
				return false;
			}
		}
		return true;
	}

	public Workplace getSelectedWorkplace() {
		Component component = getSelectedComponent();
		if (component == null) {
			return null;
		}
		if (!(component instanceof Workplace)) {
			return null;
		}
		return (Workplace) component;
	}

	public static Workplaces findWorkplacesOfComponent(Component component) {
		// The do-while tests the given component itself before its ancestors.
		do {
			if (component instanceof Workplaces) {
				return (Workplaces) component;
			}
			component = component.getParent();
		} while (component != null);
		return null;
	}

	public int findTabUnderPoint(Point point) {
		final int n = getTabCount();
		Point loc = getLocationOnScreen();
		// The caller's Point is translated in place from screen to pane coordinates, e.g. pane at
		// (100,50) and point (130,80) become (30,30).
		point.translate(-loc.x, -loc.y);
		Component component = getSelectedComponent();
		// A point over the selected content area counts as the selected tab; otherwise tab header
		// bounds are tested, and -1 means no match.
		if (component != null) {
			Rectangle boundsComponent = component.getBounds();
			if (boundsComponent.contains(point)) {
				return getSelectedIndex();
			}
		}
		for (int i = 0; i < n; i++) {
			Rectangle bounds = getBoundsAt(i);
			if (bounds.contains(point)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Joins trimmed quoted titles, e.g. tabs "A " and "B" give "A", "B" with quotes; an empty pane
	 * gives "".
	 */
	@Override
	public String getName() {
		String name = "";
		int cont = 0;
		for (int i = 0; i < getTabCount(); i++) {
			if (cont > 0) {
				name += ", ";
			}
			name += "\"" + getTitleAt(i).trim() + "\"";
			cont++;
		}
		return name;
	}

	@Override
	public String toString() {
		String name = "Workplaces[";
		int cont = 0;
		for (int i = 0; i < getTabCount(); i++) {
			if (cont > 0) {
				name += ", ";
			}
			name += "\"" + getTitleAt(i).trim() + "\"";
			cont++;
		}
		name += "]";
		return name;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Format is the tab count, then per tab a UTF title and an object; non-Externalizable
		// content is written as null so each tab still has one record.
		int tabCount = getTabCount();
		out.writeInt(tabCount);
		for (int i = 0; i < tabCount; i++) {
			Component component = getComponentAt(i);
			String title = getTitleAt(i);
			out.writeUTF(Nulls.isNull(title, ""));
			component = (component instanceof Externalizable) ? component : null;
			Externalizable externalizable = (Externalizable) component;
			out.writeObject(externalizable);
		}

	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Tabs are appended after any existing ones; records whose object is not a Component (such
		// as those written as null) add no tab, so fewer tabs can result.
		int tabCount = in.readInt();
		for (int i = 0; i < tabCount; i++) {
			String title = in.readUTF();
			Object object = in.readObject();
			if (object instanceof Component) {
				Component component = (Component) object;
				// The tab is added with a null title, and a title is set only when one was stored.
				addTab(null, component);
				if (title == null || title.isEmpty()) {
					continue;
				}
				component.setName(title);
				int index = indexOfComponent(component);
				setTitleAt(index, title);
			}
		}
	}

	/**
	 * A drag qualifies only if it offers Panel.dataFlavor and allows a move.
	 */
	public boolean isDragOk(DropTargetDragEvent dtde) {
		if (!dtde.isDataFlavorSupported(Panel.dataFlavor)) {
			return false;
		}
		int sourceActions = dtde.getSourceActions();
		if ((sourceActions & DnDConstants.ACTION_MOVE) == 0) {
			return false;
		}
		return true;
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {

		if (!isDragOk(dtde)) {
			dtde.rejectDrag();
			return;
		}

		// indexAtLocation returns -1 away from the tab headers; over a header, that tab is
		// selected so hovering switches workplaces during the drag.
		Point point = dtde.getLocation();
		int index = indexAtLocation(point.x, point.y);
		if (index >= 0) {
			setSelectedIndex(index);
		}
		dtde.acceptDrag(DnDConstants.ACTION_MOVE);
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {

		if (!isDragOk(dtde)) {
			dtde.rejectDrag();
			return;
		}

		Point point = dtde.getLocation();
		int index = indexAtLocation(point.x, point.y);
		if (index >= 0) {
			setSelectedIndex(index);
		}
		dtde.acceptDrag(DnDConstants.ACTION_MOVE);

	}

	/**
	 * No drag state is kept, so these callbacks have nothing to update.
	 */
	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		Point point = dtde.getLocation();
		int index = indexAtLocation(point.x, point.y);

		// Drops are accepted only over a tab header; flavor and move checks are repeated on the
		// drop event itself.
		if (index < 0) {
			dtde.rejectDrop();
			return;
		}

		if (!dtde.isDataFlavorSupported(Panel.dataFlavor)) {
			dtde.rejectDrop();
			return;
		}

		int sourceActions = dtde.getSourceActions();
		if ((sourceActions & DnDConstants.ACTION_MOVE) == 0) {
			dtde.rejectDrop();
			return;
		}

		Component component = getDragComponent(dtde);

		if (component == null) {
			dtde.rejectDrop();
			return;
		}

		WorkplaceTabbedPane workplaceTabbedPane = showComponent(component);

		// When showComponent returns null, for example after a cancelled name prompt, dropComplete
		// is not called.
		if (workplaceTabbedPane != null) {
			dtde.dropComplete(true);
		}
	}

	/**
	 * Reads data in the transferable's first flavor, which may differ from Panel.dataFlavor; any
	 * Throwable, including the null transferable turned into an exception, is passed to
	 * Debug.trataErro and yields null.
	 */
	public static Component getDragComponent(DropTargetDragEvent dtde) {
		Transferable transferable = null;
		Object object = null;
		try {
			transferable = dtde.getTransferable();
			if (transferable == null) {
				throw new NullPointerException();
			}
			DataFlavor df = transferable.getTransferDataFlavors()[0];
			object = transferable.getTransferData(df);
		} catch (Throwable throwable) {
			Debug.trataErro(throwable);
			return null;
		}
		if (!(object instanceof Component)) {
			return null;
		}
		return (Component) object;
	}

	/**
	 * Same extraction as the drag version, taking a DropTargetDropEvent instead of a
	 * DropTargetDragEvent.
	 */
	public static Component getDragComponent(DropTargetDropEvent dtde) {
		Transferable transferable = null;
		Object object = null;
		try {
			transferable = dtde.getTransferable();
			if (transferable == null) {
				throw new NullPointerException();
			}
			DataFlavor df = transferable.getTransferDataFlavors()[0];
			object = transferable.getTransferData(df);
		} catch (Throwable throwable) {
			Debug.trataErro(throwable);
			return null;
		}
		if (!(object instanceof Component)) {
			return null;
		}
		return (Component) object;
	}
}
