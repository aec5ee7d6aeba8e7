/*
 * Contract for objects linked into a parent/child tree of ISelectable references, with selection
 * callbacks and a close query and close request.
 */
package com.quadelor;

public interface ISelectable {
	public ISelectable[] getISelectableComponents();

	public void setISelectableParent(ISelectable parent);

	public ISelectable getISelectableParent();

	public void wasSelected();

	public void wasUnSelected();

	public boolean canClose(ISelectable componente);

	public void wasRequestClose(ISelectable componente);
}
