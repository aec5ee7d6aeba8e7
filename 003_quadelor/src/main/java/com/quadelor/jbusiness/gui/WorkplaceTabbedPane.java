package com.quadelor.jbusiness.gui;

import com.quadelor.Debug;
import com.quadelor.ISelectable;
import com.quadelor.SelectionManager;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.Actionable;
import com.quadelor.swing.ClosableTabbedPane;
import com.quadelor.swing.IPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class implements a ClosableTabbedPane intelligent.
 * It integrates with SelectionManager, enabling the grouping of 
 * Components (IPanel) inside a Workplace. 
 */
public class WorkplaceTabbedPane extends ClosableTabbedPane implements Externalizable , FocusListener, ISelectable , ChangeListener , PropertyChangeListener, ActionListener , DragSourceListener, DragGestureListener
{
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * This enum indicates the position available to split a WorkplaceTabbedPane
	 * in 2 sub WorkplaceTabbedPane.
	 * 
	 *
	 */
	public static enum WTabbedPositionType
	{
		/**
		 * In divide, NORTE puts the new side on top, SUL at the bottom, LESTE on the right and
		 * OESTE on the left.
		 */
		NORTE, SUL, LESTE, OESTE
	}
	
	/**
	 * Externalizable reading runs the public no-arg constructor, so this menu and its actions are
	 * rebuilt there and never come from the stream.
	 */
	public final transient JPopupMenu jPopupMenu = new JPopupMenu();
	
	/**
	 * Static mthod that returns a new WorkplaceTabbedPane with the 
	 * Component passed as parameter already inserted.
	 * 
	 * @param component
	 * @return
	 */
	public static WorkplaceTabbedPane criaWTabbedPane(Component component)
	{
		WorkplaceTabbedPane wTabbedPane = new WorkplaceTabbedPane();
		// add also selects the component, so the new pane opens with it showing.
		wTabbedPane.add(component);
		return wTabbedPane;
	}
	
	/**
	 * This method finds the WorkplaceTabbedPane containing the Component 
	 * passed as parameter.
	 * If it can not find it, it returns null.
	 * 
	 * @param component
	 * @return
	 */
	public static WorkplaceTabbedPane findWorkplaceTabbedPaneOfComponent(Component component)
	{
		do
		{
			// The given component itself is checked first. It must not be null, since its parent
			// is read.
			if(component instanceof WorkplaceTabbedPane)
			{
				return (WorkplaceTabbedPane) component;
			}
			component = component.getParent();
		} while (component != null);
		return null;
	}
	
	/**
	 * This method seeks the tabbedPanes present in the Container passed as parameter.<BR>
	 * The Container passed as parameter must be a Workplace.<BR>
	 * It can trace new sub-containers if xxxSplitPane are found.<BR>
	 * 
	 * 
	 * @param container is a Workplace
	 * @return
	 */
	public static Set<WorkplaceTabbedPane> getWorkplaceTabbedPanes(Container container)
	{
		Set<WorkplaceTabbedPane> workplaceTabbedPanes = new HashSet<WorkplaceTabbedPane>();
		if (container == null)
		{
			return workplaceTabbedPanes;
		}
		if (!(container instanceof Workplace))
		{
			return workplaceTabbedPanes;
		}
		if (container.getComponentCount() == 0)
		{
			return workplaceTabbedPanes;
		}
		// Only the first child of the Workplace is inspected. It is either a single tabbed pane or
		// a split pane whose two sides are searched.
		if (container.getComponent(0) instanceof WorkplaceTabbedPane)
		{
			WorkplaceTabbedPane wTabbedPane = (WorkplaceTabbedPane) container.getComponent(0);
			workplaceTabbedPanes.add(wTabbedPane);
			return workplaceTabbedPanes;
		}
		if (container.getComponent(0) instanceof WorkplaceSplitPane)
		{
			WorkplaceSplitPane wSplitPane = (WorkplaceSplitPane) container.getComponent(0);
			Component firstComponent = null;
			Component secondComponent = null;
			if(wSplitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT)
			{
				firstComponent = wSplitPane.getTopComponent();
				secondComponent = wSplitPane.getBottomComponent();
			}
			if(wSplitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
			{
				firstComponent = wSplitPane.getLeftComponent();
				secondComponent = wSplitPane.getRightComponent();
			}
			if (firstComponent instanceof WorkplaceTabbedPane)
			{
				workplaceTabbedPanes.add((WorkplaceTabbedPane) firstComponent);
			}
			else
			{
				// Sides that are not tabbed panes are searched recursively. A side that is not a
				// Workplace, or is null, adds an empty set.
				workplaceTabbedPanes.addAll(WorkplaceTabbedPane.getWorkplaceTabbedPanes((Container) firstComponent));
			}
			if (secondComponent instanceof WorkplaceTabbedPane)
			{
				workplaceTabbedPanes.add((WorkplaceTabbedPane) secondComponent);
			}
			else
			{
				workplaceTabbedPanes.addAll(WorkplaceTabbedPane.getWorkplaceTabbedPanes((Container) secondComponent));
			}
			return workplaceTabbedPanes;
		}
		return workplaceTabbedPanes;
	}
	
	/**
	 * This method returns all the WorkplaceTabbedPanes present in 
	 * Workplace, WorkplaceSplitPane
	 * seeking in the elements associated with SysRuntime and 
	 * Java AWT Window.getWindows().
	 * 
	 * @return
	 */
	public static Set<WorkplaceTabbedPane> getWorkplaceTabbedPanes()
	{
		HashMap<Workplace, Set<WorkplaceTabbedPane>> workplaceTabbedPanesOfWorkplace  = getWorkplaceTabbedPanesOfWorkplace();
		return getWorkplaceTabbedPanes(workplaceTabbedPanesOfWorkplace );
	}
	
	public static void debugWorkplaceTabbedPanes()
	{
		Set<WorkplaceTabbedPane> workplaceTabbedPanes = WorkplaceTabbedPane.getWorkplaceTabbedPanes();
		// getWorkplaceTabbedPanes() returns null when no Workplace was found anywhere.
		if(workplaceTabbedPanes == null)
		{
			return;
		}
		for (WorkplaceTabbedPane workplaceTabbedPane : workplaceTabbedPanes)
		{
			Debug.debug(workplaceTabbedPane.toString());
		}
	}
	
	
	/**
	 * This method searches the tabbedPanes present in each workplace of 
	 * the ArrayList workplaces. 
	 * Returns a HashMap<Workplace, Set<WorkplaceTabbedPane>> containing the workplaces 
	 * passed as key parameter and the tabbedPanes found within them as value parameter.
	 * 
	 * @param workplaces
	 * @return
	 */
	private static HashMap<Workplace, Set<WorkplaceTabbedPane>> getWorkplaceTabbedPanesOfWorkplace(ArrayList<Workplace> workplaces)
    {
		//Define tabbedPanes for each Workplace...
		HashMap<Workplace, Set<WorkplaceTabbedPane>> workplaceTabbedPanesOfWorkplace  = new HashMap<Workplace, Set<WorkplaceTabbedPane>>();
		for(Workplace workplace : workplaces)
		{
			// Null entries are skipped. A Workplace listed twice shares one set, so its panes are
			// not repeated.
			if(workplace == null)
			{
				continue;
			}
			Workplace currentWorkplace = workplace;
    		Set<WorkplaceTabbedPane> workplaceTabbedPanes = workplaceTabbedPanesOfWorkplace.get(currentWorkplace);
    		if(workplaceTabbedPanes == null)
    		{
    			workplaceTabbedPanes = new HashSet<WorkplaceTabbedPane>();
    			workplaceTabbedPanesOfWorkplace.put(currentWorkplace, workplaceTabbedPanes);
    		}
    		workplaceTabbedPanes.addAll(WorkplaceTabbedPane.getWorkplaceTabbedPanes(currentWorkplace));
		}
        return workplaceTabbedPanesOfWorkplace;
	}
	
	/**
	 * This method searches the tabbedPanes associated with 
	 * Workplaces registered as System elements.
	 * 
	 * @return
	 */
	private static HashMap<Workplace, Set<WorkplaceTabbedPane>> getWorkplaceTabbedPanesOfWorkplace()
	{
		Component component = null;
		// Sources are tried in order: open windows, then SysRuntime's Workplaces, then the current
		// Workplace. The first one yielding any Workplace wins, and null is returned when none
		// does.
		Window windows[] = Window.getWindows();
		Workplaces workplaces = SysRuntime.getWorkplaces();
		Workplace workplace = SysRuntime.getWorkplace();
		ArrayList<Workplace> workplacesExtracted = null;
		if(windows != null && windows.length > 0)
		{
			workplacesExtracted = Workplace.extractWorkplaces(windows);
		}
		if(workplacesExtracted != null && !workplacesExtracted.isEmpty())
		{
			return getWorkplaceTabbedPanesOfWorkplace(workplacesExtracted);
		}
		if(workplaces != null)
		{
			component = workplaces;
			workplacesExtracted = Workplace.extractWorkplacesOfComponent(component);
		}
		if(workplacesExtracted != null && !workplacesExtracted.isEmpty())
		{
			return getWorkplaceTabbedPanesOfWorkplace(workplacesExtracted);
		}
		if(workplace != null)
		{
			component = workplace;
			workplacesExtracted = Workplace.extractWorkplacesOfComponent(component);
		}
		if(workplacesExtracted != null && !workplacesExtracted.isEmpty())
		{
			return getWorkplaceTabbedPanesOfWorkplace(workplacesExtracted);
		}
		return null;
	}	
	
	/**
	 * This method transforms the map of Lists of tabbedPanes 
	 * associated with Workplaces into a single Set of tabbedPanes.
	 * 
	 * @param workplaceTabbedPanesOfWorkplace
	 */
	private static Set<WorkplaceTabbedPane> getWorkplaceTabbedPanes(
			HashMap<Workplace, Set<WorkplaceTabbedPane>> workplaceTabbedPanesOfWorkplace)
	{
		// A null map gives null, not an empty set. Merging into one Set lists a pane reached from
		// two Workplaces only once.
		if(workplaceTabbedPanesOfWorkplace == null)
		{
			return null;
		}
		Set<WorkplaceTabbedPane> workplaceTabbedPanes = new HashSet<WorkplaceTabbedPane>();
		for(Set<WorkplaceTabbedPane> tabbedPanesOfWorkplace : workplaceTabbedPanesOfWorkplace.values())
		{
			workplaceTabbedPanes.addAll(tabbedPanesOfWorkplace);
		}
		return workplaceTabbedPanes;
	}

	
	/**
	 * This constructor initializes basic parameters.
	 */
	public WorkplaceTabbedPane()
	{
		super();
		// The pane itself never takes focus, which is why key bindings in initAcoes use
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT.
		setFocusable(false);
		setOpaque(true);
		setBackground(Color.BLACK);
		initAcoes();
		setComponentPopupMenu(jPopupMenu);
		addFocusListener(this);
		getModel().addChangeListener(this);
		// The pane listens to actions of every Component, so actionPerformed must filter for
		// components that are its own tabs.
		Actionable.addActionListener(Component.class, this);
		// A drag gesture on the tab strip starts a move of the selected tab; see
		// dragGestureRecognized.
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE,	this);
	}
	
	public Workplace getParentWorkplace() 
	{
		if(getParent() instanceof Workplace)
		{
			return (Workplace) getParent();
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * This method is responsible for configuring the Actions (seed methods)
	 * supported by this class.
	 * 
	 */
	private void initAcoes()
	{
		Acoes.setupAcao(this);
		Acoes.buildJPopupMenu(this,
				this.jPopupMenu,
				new String[]{
				"actionCloseTab",
				"actionMoveDireita",
				"actionMoveEsquerda",
				"actionSplitDireita",
				"actionSplitEsquerda",
				"actionSplitAbaixo",
				"actionSplitAcima",
				"actionMoveOther",
				"actionDetachPanel"});
		// These bindings fire while a component inside the pane has focus. Unlike the popup, they
		// include opening the popup and leave out detaching the panel.
		Acoes.buildKeyBinding(this,
		    	 this,
		    	JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
		    	new String[]{
		    	"actionAbrePopupMenu",
		    	"actionCloseTab",
		    	"actionMoveDireita",
		    	"actionMoveEsquerda",
		    	"actionSplitDireita",
		    	"actionSplitEsquerda",
		    	"actionSplitAbaixo",
		    	"actionSplitAcima",
		    	"actionMoveOther"});
	}
	
	/**
	 * This method is responsible for enabling or disabling the Actions
	 * supported by this WorkplaceTabbedPane.
	 * 
	 */
	public void validaAcoes()
	{
		//Selecionado não é o primeiro?
		if(getSelectedIndex() > 0)
		{
			getAcao("actionMoveEsquerda").setEnabled(true);
		}
		else
		{
			getAcao("actionMoveEsquerda").setEnabled(false);
		}
		// With 3 tabs and index 2 selected, left is enabled and right disabled. With no tab, both
		// are disabled, because -1 is neither greater than 0 nor less than -1.
		if(getSelectedIndex() < getTabCount() - 1)
		{
			getAcao("actionMoveDireita").setEnabled(true);
		}
		else
		{
			getAcao("actionMoveDireita").setEnabled(false);
		}
	}
	
	/**
	 * This method is responsible for manually painting the 
	 * foreground and backgound colors of the tabs of this WorkplaceTabbedPane.
	 * 
	 * The selected tab is painted with a different color.
	 * 
	 */
	private void repaintTabs()
	{
		boolean isSelected = false;
		// Only the selected tab of the pane that SelectionManager holds as selected gets the
		// highlight colours. Every other tab gets the plain ones.
		if(SelectionManager.getSelected(getClass()) == this)
		{
			isSelected = true;
		}
		for(int i = 0; i < getTabCount(); i++)
		{
			try
			{
				if(isSelected == true && i == getSelectedIndex())
				{
					setForegroundAt(i, Color.RED);
					setBackgroundAt(i, Color.BLUE);
				}
				else
				{
					setForegroundAt(i, Color.BLACK);
					setBackgroundAt(i, Color.GRAY);
				}
			}
			catch(ArrayIndexOutOfBoundsException aioob)
			{
				//IGNORABLE
			}
		}
	}
	
	/**
	 * This method returns the Action (seed method) of the specified class associated.<BR>
	 */
	private Action getAcao(String nomeAcao)
	{
		return Acoes.getAction(this, nomeAcao);
	}
	
	
	/**
	 * This method receives ActionPerformed directed to the WorkplaceTabbedPane following 
	 * the ActionListener's interface standard.
	 * 
	 * The WorkplaceTabbedPane is configured to act as a listener of Actions destined 
	 * to instances of the Component class. It will listen to events of change of name 
	 * by marking the names of the tabs according to the corresponding Components.
	 * 
	 * 
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		//OS COMPONENT SOLICITARAM POR UMA AÇÃO?
		Component component = null;
		if(event.getSource() instanceof Component)
		{
			component = (Component) event.getSource();
			if(event.getActionCommand().equals(IPanel.PanelEventType.NAME_CHANGED.name()))
			{
				// Components of other panes also send this event, and the index check ignores
				// them.
				if(indexOfComponent(component) >= 0)
				{
					setTitleAt(indexOfComponent(component), component.getName());
				}
			}
		}
	}
	
	
	/**
	 * This method receives Actions (seed methods) to display a popup (JPopupMenu)
	 * with a set of selected Actions.
	 * 
	 */
	@ActionExtension
	public void abrePopupMenu(WorkplaceTabbedPane wTabbedPane)
	{
		Rectangle rectangle = wTabbedPane.getBoundsAt(wTabbedPane.getSelectedIndex());
		// The popup opens at the centre of the selected tab's header.
		jPopupMenu.show(wTabbedPane, (int) rectangle.getCenterX(), (int) rectangle.getCenterY());
		return;
	}
	
	/**
	 * This method adds a Component as an element of this WorkplaceTabbedPane.<BR>
	 * The Component, if it uses the ISelectable interface, will be updated 
	 * about its parent.<BR>
	 * The added component will be set as the current selected tab.<BR>
	 * <br>
	 * @param component
	 */
	@Override
	public Component add(Component component)
	{
		// The component is registered first, then becomes the selected tab, then is watched for
		// name changes, which propertyChange turns into tab titles.
		super.add(component);
		if(component instanceof ISelectable)
		{
			((ISelectable) component).setISelectableParent(this);
		}
		setSelectedComponent(component);
		component.addPropertyChangeListener(this);
		return component;
	}
	
	@Override
	public String getName()
	{
		String name = "";
		int contNomes = 0;
		//Armazena o nome de cada aba.
		for(int j = 0; j < getTabCount(); j++)
		{
			if(contNomes > 0)
			{
				name += ", ";
			}
			// Titles are trimmed, quoted and joined with ", ", for example "A", "B". A pane with
			// no tabs gives an empty string.
			name += "\"" + getTitleAt(j).trim() + "\"";
			contNomes++;
		}
		return name;
	}
	
	@Override
	public String toString()
	{
		String name = "";
		int contNomes = 0;
		name = "WorkplaceTabbedPane[";
		//Armazena o nome de cada aba.
		for(int j = 0; j < getTabCount(); j++)
		{
			if(contNomes > 0)
			{
				name += ", ";
			}
			name += "\"" + getTitleAt(j).trim() + "\"";
			contNomes++;
		}
		// Same format as getName, wrapped as WorkplaceTabbedPane["A", "B"].
		name += "]";
		return name;
	}
	


	/**
	 * This method receives Actions (seed methods) to close 
	 * a WorkplaceTabbedPane element
	 * 
	 */
	@ActionExtension
	public void closeTab()
	{
		closeTabAt(getSelectedIndex());
	}
	
	/**
	 * This method requests the closing of the tab at the informed position.
	 * 
	 * If the Component is an ISelectable, its closing is requested from the 
	 * SelectionManager; otherwise the tab is removed.
	 * 
	 */
	@Override
	protected void closeTabAt(final int tabIndex)
	{
		// Out-of-range indexes are ignored instead of throwing.
		if(tabIndex < 0)
		{
			return;
		}
		if(tabIndex >= getTabCount())
		{
			return;
		}
		Component component = getComponentAt(tabIndex);
		// An ISelectable tab is not removed here. Its closing goes through SelectionManager
		// instead.
		if(component instanceof ISelectable)
		{
			SelectionManager.requestClose((ISelectable) component);
		}
		else
		{
			removeTabAt(tabIndex);
		}
	}
	
	@Override
	public void removeTabAt(int index)
	{
		if(index < 0)
		{
			return;
		}
		if(index >= getTabCount())
		{
			return;
		}
		Component component = getComponentAt(index);
		// The name listener added in add is detached before removal, so a removed component no
		// longer retitles a tab here.
		component.removePropertyChangeListener(this);
		super.removeTabAt(index);
		if(getTabCount() > 0)
		{
			return;
		}
		/**
		 * If the WorkplaceTabbedPane has no more elements, its 
		 * enclosing Workplace should be closed.
		 */
		closeWTabbedPane();
	}
	
	/**
	 * This method attempts to display the selected Component.<BR>
	 * The method finds the Component, if it is not found, it will be added <BR>
	 * and then set as the selected tab.<BR>
	 *  
	 * Returns the tab index if Component was found or added.<BR>
	 * Returns -1 if not.<BR>
	 * 
	 * @param Component
	 * @return
	 */
	public int showComponent(Component component)
	{
		int posicao = indexOfComponent(component);
		if(posicao == -1)
		{
			add(component);
			posicao = indexOfComponent(component);
		}
		// The Workplace holding this pane is brought to front before the tab is selected.
		selectComponent();
		setSelectedIndex(posicao);
		return posicao;
	}

	
	/**
	 * This method forces the WorkplaceTabbedPane selection by selecting 
	 * the tab corresponding to its Workplace.
	 * 
	 * 
	 */
	public void selectComponent()
	{
		// Each step stops quietly if this pane is outside any Workplaces or its Workplace is not
		// one of their tabs.
		Workplaces workplaces = getWorkplaces();
		if(workplaces == null)
		{
			return;
		}
		Workplace workplace = workplaces.findWorkplaceOfComponent(this);
		if(workplace == null)
		{
			return;
		}
		int indexWorkplace = workplaces.indexOfComponent(workplace);
		if(indexWorkplace < 0)
		{
			return;
		}
		workplaces.setSelectedIndex(indexWorkplace);
	}
	
	/**
	 * This method returns the Workplaces containing the WorkplaceTabbedPane.
	 * 
	 * @return
	 */
	public Workplaces getWorkplaces()
	{
		return Workplaces.findWorkplacesOfComponent(this);
	}
	
	
	
	/**
	 * Action (seed method) that moves the 
	 * current element to right side in the WorkplaceTabbedPane.
	 * 
	 * 
	 */
	@ActionExtension
	public void moveDireita()
	{
		moveDireita(getSelectedIndex());
	}
	
	/**
	 * This method moves the tab of the Component at the 
	 * specified index to the right side.
	 * 
	 */
	public void moveDireita(int posicao)
	{
		if(posicao == this.getTabCount() - 1)
		{
			return;
		}
		// This moves the selected component, not necessarily the one at posicao, so callers pass
		// the selected index as moveDireita() does. With at least two tabs guaranteed by the check
		// above, the removal never empties the pane and never triggers closeWTabbedPane.
		Component component = getSelectedComponent();
		remove(posicao);
		// The index is taken after removal. For tabs A B C with B at 1, removing gives A C and
		// inserting at 2 gives A C B.
		super.add(component, posicao + 1);
		component.addPropertyChangeListener(this);
		setSelectedIndex(posicao + 1);
	}
	
	/**
	 * Action (seed method) that moves the 
	 * current element to left side in the WorkplaceTabbedPane.
	 * 
	 * 
	 */
	@ActionExtension
	public void moveEsquerda()
	{
		moveEsquerda(getSelectedIndex());
	}
	
	/**
	 * This method moves the tab of the Component at the 
	 * specified index to the left side.
	 * 
	 */
	public void moveEsquerda(int posicao)
	{
		if(posicao == 0)
		{
			return;
		}
		// As in moveDireita, the selected component is moved. The posicao 0 guard leaves at least
		// two tabs, so the removal cannot close the pane. For A B C with B at 1, removing gives A
		// C and inserting at 0 gives B A C.
		Component component = getSelectedComponent();
		remove(posicao);
		super.add(component, posicao - 1);
		component.addPropertyChangeListener(this);
		setSelectedIndex(posicao - 1);
	}
	
	
	
	/**
	 * This method creates a new WorkplaceTabbedPane containing the Component 
	 * and then a WorkplaceSplitPane with this WorkplaceTabbedPane 
	 * and the new one on each side (vertical or horizontal).
	 * The new WorkplaceTabbedPane is placed on the side indicated by 
	 * posicao (must be a WTabbedPositionType).
	 * 
	 * @param component
	 * @param posicao
	 * @return
	 */
	public WorkplaceSplitPane divide(Component component, WTabbedPositionType posicao)
	{
		WorkplaceTabbedPane wTabbedPane = criaWTabbedPane(component);
		return this.divide(wTabbedPane, posicao);
	}
	
	/**
	 * This method creates a WorkplaceSplitPane with this WorkplaceTabbedPane 
	 * AND the WorkplaceTabbedPane passed as parameter for each side (vertical or horizontal),
	 * ie there will be 2 WorkplaceTabbedPanes. 
	 * The WorkplaceTabbedPane passed as parameter is wrapped in a new Workplace 
	 * and placed on the side indicated by posicao (must be a WTabbedPositionType).
	 * 
	 * @param wTabbedPane
	 * @param posicao
	 * @return
	 */
	public WorkplaceSplitPane divide(WorkplaceTabbedPane wTabbedPane, WTabbedPositionType posicao)
	{
		// The given pane gets its own Workplace, just as this pane does in the next divide.
		return divide(new Workplace(wTabbedPane), posicao);
	}
	
	/**
	 * This method creates a WorkplaceSplitPane with this WorkplaceTabbedPane 
	 * (wrapped in a new Workplace) AND the Workplace passed as parameter 
	 * for each side (vertical or horizontal).
	 * The Workplace passed as parameter is placed on the side indicated by 
	 * posicao (must be a WTabbedPositionType); the divider is set at half 
	 * of this WorkplaceTabbedPane's size.
	 * 
	 * @param workplace
	 * @param posicao
	 * @return
	 */
	public WorkplaceSplitPane divide(Workplace workplace, WTabbedPositionType posicao)
	{
		WorkplaceSplitPane wSplitPane = new WorkplaceSplitPane();
		// The halves come from the current size. A pane 600 high gets its divider at 300. A pane
		// not yet laid out has size 0, giving a divider at 0.
		Dimension size  = this.getSize();
		int dividerLocation = 0;
		if(posicao == WTabbedPositionType.NORTE)
		{
			wSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			wSplitPane.setTopComponent(workplace);
			wSplitPane.setBottomComponent(new Workplace(this));
			dividerLocation = size.height / 2;
		}
		else if(posicao == WTabbedPositionType.SUL)
		{
			wSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			wSplitPane.setBottomComponent(workplace);
			wSplitPane.setTopComponent(new Workplace(this));
			dividerLocation = size.height / 2;
		}
		else if(posicao == WTabbedPositionType.LESTE)
		{
			wSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			wSplitPane.setRightComponent(workplace);
			wSplitPane.setLeftComponent(new Workplace(this));
			dividerLocation = size.width / 2;
		}
		else if(posicao == WTabbedPositionType.OESTE)
		{
			wSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			wSplitPane.setLeftComponent(workplace);
			wSplitPane.setRightComponent(new Workplace(this));
			dividerLocation = size.width / 2;
		}
		wSplitPane.setDividerLocation(dividerLocation);
		// The last divider location is set to the same middle value, so restoring the divider also
		// returns it to the middle.
		wSplitPane.setLastDividerLocation(dividerLocation);
		return wSplitPane;
	}
	
	@ActionExtension
	public void splitDireita() 
	{
		this.splitDireita(getSelectedIndex());
	}
	
	public void splitDireita(int posicao) 
	{
		if(posicao < 0)
		{
			return;
		}
		else if(getTabCount() == 1)
		{
			return;
		}
		// The parent Workplace is read before divide, which puts this pane inside a new Workplace.
		Workplace workplace = this.getParentWorkplace();
		Component component = getComponentAt(posicao);
		// The single-tab guard above means this removal leaves at least one tab, so it never
		// closes the pane being split.
		removeTabAt(posicao);
		WorkplaceSplitPane wSplitPane = this.divide(component, WTabbedPositionType.LESTE);
		workplace.setWSplitPane(wSplitPane);
	}
	
	@ActionExtension
	public void splitEsquerda()
	{
		this.splitEsquerda(getSelectedIndex());
	}
	
	public void splitEsquerda(int posicao)
	{
		if(posicao < 0)
		{
			return;
		}
		else if(getTabCount() == 1)
		{
			return;
		}
		Workplace workplace = this.getParentWorkplace();
		Component component = getComponentAt(posicao);
		removeTabAt(posicao);
		WorkplaceSplitPane wSplitPane = this.divide(component, WTabbedPositionType.OESTE);
		workplace.setWSplitPane(wSplitPane);
	}
	
	@ActionExtension
	public void splitAbaixo()
	{
		this.splitAbaixo(getSelectedIndex());
	}
	
	public void splitAbaixo(int posicao)
	{
		if(posicao < 0)
		{
			return;
		}
		else if(getTabCount() == 1)
		{
			return;
		}
		Workplace workplace = this.getParentWorkplace();
		Component component = getComponentAt(posicao);
		removeTabAt(posicao);
		WorkplaceSplitPane wSplitPane = this.divide(component, WTabbedPositionType.SUL);
		workplace.setWSplitPane(wSplitPane);
	}
	
	@ActionExtension
	public void splitAcima()
	{
		this.splitAcima(getSelectedIndex());
	}
	
	public void splitAcima(int posicao)
	{
		if(posicao < 0)
		{
			return;
		}
		else if(getTabCount() == 1)
		{
			return;
		}
		Workplace workplace = this.getParentWorkplace();
		Component component = getComponentAt(posicao);
		removeTabAt(posicao);
		WorkplaceSplitPane wSplitPane = this.divide(component, WTabbedPositionType.NORTE);
		workplace.setWSplitPane(wSplitPane);
	}
	
	
	@ActionExtension
	public void moveOther() 
	{
		String title = "Troca de Área de Trabalho";
		Workplaces workplaces = SysRuntime.getWorkplaces();
		if(workplaces == null)
		{
			return;
		}
		String[] options = new String[workplaces.getTabCount()];
		for(int i = 0; i < workplaces.getTabCount(); i++)
		{
			options[i] = workplaces.getTitleAt(i);
		}
		String message = "Selecione a área de trabalho para onde deseja enviar este painel";
		Object selecionada = com.quadelor.swing.JOptionPane.showInputDialog(this, message, title, javax.swing.JOptionPane.QUESTION_MESSAGE, null, options, null);
		if(selecionada != null && selecionada instanceof String)
		{
			// Tabs are matched by title, so with duplicate titles the first match is used.
			int indexSelected = workplaces.indexOfTab((String) selecionada);
			Component componentSelected = workplaces.getComponentAt(indexSelected);
			if(componentSelected != null && componentSelected instanceof Workplace)
			{
				Workplace workplace = (Workplace) componentSelected;
				workplaces.setSelectedIndex(indexSelected);
				Component component = getSelectedComponent();
				// The component is removed from the pane that actually holds it before being shown
				// in the chosen Workplace.
				WorkplaceTabbedPane workplaceTabbedPane = WorkplaceTabbedPane.findWorkplaceTabbedPaneOfComponent(component);
				workplaceTabbedPane.remove(component);
				workplace.showComponent(component);
			}
		}
	}
	
	@ActionExtension
	public void detachPanel()
	{
		Component component = getSelectedComponent();
		// Only Panel components can be shown in their own frame. Other tabs are left in place.
		if(component instanceof Panel)
		{
			Panel panel = (Panel) component;
			panel.showFrame();
		}
	}
	
	
	
	/**** DRAG AND DROP ****/
	
	@Override
	public void dragEnter(DragSourceDragEvent dsde)
	{
		//IGNORABLE
	}
	@Override
	public void dragOver(DragSourceDragEvent dsde) 
	{
		//IGNORABLE
	}
	@Override
	public void dropActionChanged(DragSourceDragEvent dsde)
	{
		//IGNORABLE
	}
	@Override
	public void dragExit(DragSourceEvent dsde) 
	{
		//IGNORABLE
	}
	@Override
	public void dragDropEnd(DragSourceDropEvent dsde)
	{
		// Drop targets are reset only after a successful drop.
		if(dsde.getDropSuccess() == false)
		{
			return;
		}
		WorkplaceDndTargetHelper.getInstance().resetActionForDrop();
	}
	
	@Override
	public void dragGestureRecognized(DragGestureEvent dge)
	{
		if(!(dge.getComponent() instanceof WorkplaceTabbedPane))
		{
			return;
		}
		WorkplaceTabbedPane jTabbedPane = (WorkplaceTabbedPane) dge.getComponent();
		if(!(jTabbedPane.getSelectedComponent() instanceof Transferable))
		{
			return;
		}
		Transferable transferable = (Transferable) jTabbedPane.getSelectedComponent();
		// The drag starts only when the drop targets could be set. The selected component itself
		// is what gets transferred, so it must be Transferable.
		boolean isAlreadySet = WorkplaceDndTargetHelper.getInstance().setDropTarget();
		//The drag only starts if the drop targets could be set
		if(isAlreadySet == true)
		{
			dge.startDrag(DragSource.DefaultMoveDrop, transferable, this);
		}
	}
	
	/**
	 * Returns the index of the tab under the given screen point, or -1.
	 * The point is translated to this component's coordinates.
	 */
	public int findTabUnderPoint(Point point)
	{
		int numTabs = getTabCount();
		Point start = getLocationOnScreen();
		// The caller's Point is changed in place to this pane's coordinates. A pane at screen
		// (100,50) turns (130,60) into (30,10). The pane must be showing for getLocationOnScreen.
		point.translate(-start.x, -start.y);
		for(int i = 0; i < numTabs; i++)
		{
			Rectangle rectangle = getBoundsAt(i);
			if(rectangle.contains(point))
			{
				return i;
			}
		}
		return -1;
	}

	/**** FIM DRAG AND DROP ****/

	@Override
	public ISelectable[] getISelectableComponents() 
	{
		int numTabs = getTabCount();
		// A HashSet drops duplicates, and the order of the returned array is not defined.
		HashSet<ISelectable> iSelectables = new HashSet<ISelectable>(numTabs);
		for(int i = 0; i < numTabs; i++)
		{
			Component component = getComponentAt(i);
			if(component instanceof ISelectable)
			{
				iSelectables.add((ISelectable) component);
			}
		}
		return iSelectables.toArray(new ISelectable[0]);
	}
	
	@Override
	public ISelectable getISelectableParent()
	{
		// This pane reports no selection parent and ignores any given to it.
		return null;
	}
	@Override
	public void setISelectableParent(ISelectable iSelectableParent)
	{
		return;
	}
	@Override
	public void wasSelected()
	{
		repaintTabs();
	}
	@Override
	public void wasUnSelected()
	{
		repaintTabs();
	}
	
	@Override
	public boolean canClose(ISelectable iSelectableRequester)
	{
		Component component = null;
		if(iSelectableRequester instanceof Component)
		{
			component = (Component) iSelectableRequester;
		}
		// If the requester is one of this pane's tabs, it alone decides. Otherwise every
		// ISelectable tab must agree, and the first refusal returns false.
		int index = indexOfComponent(component);
		if(index >= 0)
		{
			return iSelectableRequester.canClose(iSelectableRequester);
		}
		for(int i = 0; i < getTabCount(); i++)
		{
			Component tabComponent = getComponentAt(i);
			if(tabComponent instanceof ISelectable)
			{
				ISelectable tabSelectable = (ISelectable) tabComponent;
				if(!tabSelectable.canClose(iSelectableRequester))
				{
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void wasRequestClose(ISelectable iSelectableRequester)
	{
		Component component = null;
		if(iSelectableRequester instanceof Component)
		{
			component = (Component) iSelectableRequester;
		}
		// Only a requester that is a tab of this pane is removed. For any other requester, nothing
		// is removed.
		int index = indexOfComponent(component);
		if(index < 0)
		{
			for(index = 0; index <= getTabCount(); index++)
			{
				
			}
			return;
		}
		removeTabAt(index);
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		int count = getTabCount();
		out.writeInt(count);
		for(int i = 0; i < count; i++)
		{
			Component component = getComponentAt(i);
			if(!(component instanceof Externalizable))
			{
				 component = null;
			}
			// A null is written for each tab that is not Externalizable, so the stream always
			// holds exactly count entries after the int and readExternal stays aligned with it.
			Externalizable externalizable = (Externalizable) component;
			out.writeObject(externalizable);//if is Externalizable
		}
	}
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		int count = in.readInt();
		for(int i = 0; i < count; i++)
		{
			// Null or non-Component entries are skipped, so the rebuilt pane can have fewer tabs
			// than the count read.
			Object object = in.readObject();
			if(object instanceof Component)
			{
				Component component = (Component) object;
				// The tab title is taken from the component's name, not from a stored title.
				addTab(component.getName(), component);
			}
		}
	}	
	
	//---- REQUISITOS INTERFACES -----//
	/**
	 * 
	 * (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusGained(FocusEvent e)
	{
		// Focus reaching the pane also makes it the selected one.
		SelectionManager.select(this);
	}
	@Override
	public void focusLost(FocusEvent e)
	{
		
	}
	//---------------------------------//
	
	
	//---- REQUISITOS INTERFACES -----//
	/**
	 * Evento gerado quando a aba selecionada muda.
	 * 
	 * (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public void stateChanged(ChangeEvent changeEvent)
	{
		//Selects the WorkplaceTabbedPane...
		requestFocusInWindow();
		// Any change of selected tab makes this pane the selected one.
		SelectionManager.select(this);
	}
	//---------------------------------//
	
	
	/**ATUALIZA O TÍTULO DA ABA QUANDO O NOME MUDA**/
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		//Continua somente se o nome foi alterado...
		if(!event.getPropertyName().equals("name"))
		{
			return;
		}
		//Continua somente se o sender é um Component...
		if(!(event.getSource() instanceof Component))
		{
			return;
		}
		Component component = (Component) event.getSource();
		int tabAssociatedIndex = indexOfComponent(component);
		setTitleAt(tabAssociatedIndex, component.getName());
	}
	
	/**
	 * This method closes the Workplace enclosing this WorkplaceTabbedPane, 
	 * whether it is the direct parent or the parent of the 
	 * WorkplaceSplitPane containing it.
	 * 
	 * 
	 */
	private void closeWTabbedPane()
	{
		// The enclosing Workplace is either the direct parent or the parent of the split pane
		// holding this pane.
		Container container = getParent();
		if(container instanceof Workplace)
		{
			Workplace.closeWorkplace((Workplace) container);
		}
		else if(container instanceof WorkplaceSplitPane)
		{
			container = container.getParent();
			if(container instanceof Workplace)
			{
				Workplace.closeWorkplace((Workplace) container);
			}
		}
	}
	
	
}
