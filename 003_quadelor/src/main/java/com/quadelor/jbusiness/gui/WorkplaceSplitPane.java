/*
 * A split pane that acts as one node in a tree of ISelectable components: it exposes whichever of
 * its two children are ISelectable, asks both whether they can close, and ignores selection and
 * close notices. It keeps a thin, borderless black divider, reapplied on every repaint, and
 * externalizes its divider location, orientation and both children.
 */
package com.quadelor.jbusiness.gui;

import com.quadelor.ISelectable;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

import java.awt.Color;
import java.awt.Component;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.JSplitPane;

public class WorkplaceSplitPane extends JSplitPane implements Externalizable, com.quadelor.ISelectable {

	private static final long serialVersionUID = 1;

	/**
	 * Set only through setISelectableParent; null until then.
	 */
	protected ISelectable iSelectableParent;

	/**
	 * Also serves as the public no-argument constructor Externalizable needs, so the divider
	 * styling is applied before readExternal runs.
	 */
	public WorkplaceSplitPane() {
		super();
		setDividerSize(5);
		setBorder(null);
		// Assumes the divider is child 2 and a basic look-and-feel divider; any other layout
		// throws ClassCastException.
		BasicSplitPaneDivider splitPaneDivider = (BasicSplitPaneDivider) getComponent(2);
		splitPaneDivider.setBorder(null);
		splitPaneDivider.setBackground(Color.BLACK);
	}

	/**
	 * The divider is found by type here rather than by index, and its styling is restored on every
	 * repaint.
	 */
	@Override
	public void repaint() {
		Component[] components = getComponents();
		for (Component componente : components)
			if (componente instanceof BasicSplitPaneDivider) {
				BasicSplitPaneDivider splitPaneDivider = (BasicSplitPaneDivider) componente;
				setBorder(null);
				splitPaneDivider.setBorder(null);
				splitPaneDivider.setBackground(Color.BLACK);
			}
		super.repaint();
	}

	@Override
	public ISelectable[] getISelectableComponents() {
		Component componentLeft = getLeftComponent();
		ISelectable iSelectableLeft = null;
		if (componentLeft instanceof ISelectable) iSelectableLeft = (ISelectable) componentLeft;
		Component componentRight = getRightComponent();
		ISelectable iSelectableRight = null;
		if (componentRight instanceof ISelectable) iSelectableRight = (ISelectable) componentRight;
		if (iSelectableLeft != null && iSelectableRight != null)
			return new ISelectable[] { iSelectableLeft, iSelectableRight };
		else if (iSelectableLeft != null)
			return new ISelectable[] { iSelectableLeft };
		else if (iSelectableRight != null)
			return new ISelectable[] { iSelectableRight };
		else
			return new ISelectable[] {};
	}

	@Override
	public ISelectable getISelectableParent() {
		return iSelectableParent;
	}

	@Override
	public void setISelectableParent(ISelectable iSelectableParent) {
		this.iSelectableParent = iSelectableParent;
	}

	@Override
	public void wasSelected() {
	}

	@Override
	public void wasUnSelected() {
	}

	@Override
	public boolean canClose(ISelectable iSelectable) {
		Component componentLeft = getLeftComponent();
		ISelectable iSelectableLeft = null;
		if (componentLeft instanceof ISelectable) iSelectableLeft = (ISelectable) componentLeft;
		Component componentRight = getRightComponent();
		ISelectable iSelectableRight = null;
		if (componentRight instanceof ISelectable) iSelectableRight = (ISelectable) componentRight;
		if (iSelectableLeft != null && iSelectableLeft.canClose(iSelectable) == false) return false;
		if (iSelectableRight != null && iSelectableRight.canClose(iSelectable) == false) return false;
		return true;
	}

	@Override
	public void wasRequestClose(ISelectable iSelectable) {
		return;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// readExternal must read in the same order: two ints, then left and right components.
		out.writeInt(getDividerLocation());
		out.writeInt(getOrientation());
		out.writeObject(getLeftComponent());
		out.writeObject(getRightComponent());
		return;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// JSplitPane.setOrientation throws IllegalArgumentException for values other than its two
		// split constants; revalidate lays out the restored children.
		setDividerLocation(in.readInt());
		setOrientation(in.readInt());
		setLeftComponent((Component) in.readObject());
		setRightComponent((Component) in.readObject());
		revalidate();
		return;
	}

}
