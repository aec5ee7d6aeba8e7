/*
 * Declares a tree of selectable components with parent and child links, selection notices and
 * close requests.
 */
package com.quadelor.jbusiness.gui;

public interface ISelectable
{
  public ISelectable[] getISelectableComponents();

  public void setISelectableParent(ISelectable parent);

  public ISelectable getISelectableParent();

  public void wasSelected();

  public void wasUnSelected();

  public boolean canClose(ISelectable iSelectable);

  public void wasRequestClose(ISelectable iSelectable);
}
