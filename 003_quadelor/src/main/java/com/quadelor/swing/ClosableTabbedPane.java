/*
 * Draws a close cross on the tab under the mouse and removes that tab when the mouse is released
 * over the cross. The inner TabCloseUI listens to the pane's mouse events, keeps the pointer
 * position and the hovered tab, and draws the cross after the tabs are painted. Titles are padded
 * to leave room for the cross; subclasses can veto or extend closing through tabAboutToClose and
 * closeTabAt.
 */
package com.quadelor.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JTabbedPane;
import javax.swing.JToolTip;

public class ClosableTabbedPane extends JTabbedPane
{
  private static final long serialVersionUID = 1L;
  /**
   * Built by the field initializer, so its listeners are registered on this pane as soon as the
   * pane is constructed.
   */
  private transient TabCloseUI closeUI = new TabCloseUI(this);

  @Override
  public void paint(Graphics graphics)
  {
    super.paint(graphics);
    // Runs after the normal painting so the cross is drawn on top of the tab.
    closeUI.paint(graphics);
  }

  // --- Espacos no titulo reservam lugar para o botao de fechar
  @Override
  public void addTab(String title, Component component)
  {
    // Four trailing spaces leave room for the 8-pixel cross at the tab's right edge;
    // addTab("Clientes") stores "Clientes    ".
    super.addTab(title + "    ", component);
  }

  @Override
  public void setTitleAt(int index, String title)
  {
    super.setTitleAt(index, title + "    ");
  }

  @Override
  public JToolTip createToolTip()
  {
    MultiLineToolTip tip = new MultiLineToolTip();
    tip.setComponent(this);
    return tip;
  }

  public String getTabTitleAt(int index)
  {
    // Trimming removes the padding, and also any leading or trailing spaces the caller gave.
    return super.getTitleAt(index).trim();
  }

  protected void closeTabAt(int index)
  {
    removeTabAt(index);
  }

  /**
   * Asked before every close; a subclass returns false to keep the tab open.
   */
  public boolean tabAboutToClose()
  {
    return true;
  }

  private class TabCloseUI implements MouseListener, MouseMotionListener
  {
    private ClosableTabbedPane tabbedPane;
    /**
     * closeX and closeY are the top-left corner of the cross box in the hovered tab; meX and meY
     * are the last pointer position.
     */
    private int closeX = 0, closeY = 0, meX = 0, meY = 0;
    /**
     * Index of the tab under the pointer, or -1 when the pointer is over no tab; this is not the
     * pane's selected tab.
     */
    private int selectedTab;
    private final int width = 8, height = 8;
    private Rectangle rectangle = new Rectangle(0, 0, width, height);

    private TabCloseUI()
    {
    }

    public TabCloseUI(ClosableTabbedPane pane)
    {
      tabbedPane = pane;
      tabbedPane.addMouseMotionListener(this);
      tabbedPane.addMouseListener(this);
    }

    /**
     * Only release and move events matter; the remaining callbacks exist to satisfy the
     * interfaces.
     */
    @Override
    public void mouseEntered(MouseEvent mouseEvent)
    {

    }

    @Override
    public void mouseExited(MouseEvent mouseEvent)
    {
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent)
    {
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent)
    {
    }

    @Override
    public void mouseDragged(MouseEvent mouseEvent)
    {
    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent)
    {
      meX = mouseEvent.getX();
      meY = mouseEvent.getY();
      // Uses the box computed by the last mouseOverTab call, made on the latest move or paint.
      if (closeUnderMouse())
      {
        boolean isToCloseTab = tabAboutToClose();
        if (isToCloseTab && selectedTab > -1)
        {
          // Resets the cursor, since the hand cursor would otherwise stay after the tab is gone.
          tabbedPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          tabbedPane.closeTabAt(selectedTab);
        }
        // After a close, the field follows the pane's selected index until the next move
        // recomputes it.
        selectedTab = tabbedPane.getSelectedIndex();
      }
    }

    @Override
    public void mouseMoved(MouseEvent mouseEvent)
    {
      meX = mouseEvent.getX();
      meY = mouseEvent.getY();
      if (mouseOverTab())
      {
        // Repainting makes paint recompute the hovered tab and draw its cross.
        tabbedPane.repaint();
      }
    }

    private boolean mouseOverTab()
    {
      if (tabbedPane == null)
      {
        return false;
      }

      // --- Is the mouse over any of the tabs?
      final int tabCount = tabbedPane.getTabCount();
      Rectangle selectedTabBounds;
      for (int j = 0; j < tabCount; j++)
      {
        selectedTabBounds = tabbedPane.getBoundsAt(j);
        if (selectedTabBounds.contains(meX, meY))
        {
          // For tab bounds x=100, width=80, y=2, the cross box starts at (167, 7) and covers 8 by
          // 8 pixels, 5 pixels inside the tab's top-right corner.
          closeX = selectedTabBounds.x + selectedTabBounds.width - width - 5;
          closeY = selectedTabBounds.y + 5;
          setSelectedTab(j);
          return true;
        }
      }
      setSelectedTab(-1);
      return false;
    }

    private void setSelectedTab(int selectedTab)
    {
      // Clears the tooltip when the same tab is hovered again, so it reappears only while the
      // pointer stays on the cross.
      if (this.selectedTab > -1 && this.selectedTab == selectedTab)
      {
        tabbedPane.setToolTipTextAt(this.selectedTab, null);
      }
      this.selectedTab = selectedTab;
      if (selectedTab >= 0 && closeUnderMouse())
      {
        tabbedPane.setCursor(new Cursor(Cursor.HAND_CURSOR));
        tabbedPane.setToolTipTextAt(selectedTab, "Fecha " + tabbedPane.getTabTitleAt(selectedTab));
      }
      else
      {
        tabbedPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
    }

    private boolean closeUnderMouse()
    {
      // Moves the shared 8 by 8 rectangle onto the current cross position before the hit test.
      rectangle.x = closeX;
      rectangle.y = closeY;
      return rectangle.contains(meX, meY);
    }

    public void paint(Graphics graphics)
    {
      // Calling mouseOverTab here also updates the hovered tab, cursor and tooltip from the last
      // pointer position.
      if (mouseOverTab() && tabbedPane != null && tabbedPane.getTabCount() > 0)
      {
        Graphics2D g2 = (Graphics2D) graphics;
        drawColored(g2, Color.RED, closeX, closeY);
      }
    }

    /**
     * Draws the cross as the two diagonals of the 8 by 8 box with a 3-pixel round-capped stroke.
     */
    private void drawColored(Graphics2D g2, Color color, int x, int y)
    {
      g2.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      g2.setColor(Color.BLACK);
      g2.drawLine(x, y, x + width, y + height);
      g2.drawLine(x + width, y, x, y + height);

      g2.setColor(color);
      g2.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      g2.drawLine(x, y, x + width, y + height);
      g2.drawLine(x + width, y, x, y + height);
    }
  }
}
