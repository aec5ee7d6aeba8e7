package com.quadelor.jbusiness.gui.formTreeTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;

/**
 * Componente donde muestra los nombres de los objetos del arbol en filas
 * 
 *
 */
public class TreeTableGroups extends JTableHeader implements MouseListener {

	private static final long serialVersionUID = 1L;
	
	private static final String uiClassID = "TreeTableGroupsUI";
	
	/**
	 * Clase de la tabla
	 */
	protected TreeTableModel treeTableModel;
	
	/**
	 * Constructor - Asigna el enlace con la interfaz
	 */
	public TreeTableGroups() {
		super();
		this.setUI(new TreeTableGroupsUI());
		this.setReorderingAllowed(false);
		this.addMouseListener(this);
	}
	
	/**
	 * Asigna el modelo de la tabla
	 * @param treeTableModel
	 */
	public void setTreeTableModel(TreeTableModel treeTableModel) {
		this.treeTableModel = treeTableModel;
		// Call this before measuring or painting. Until then treeTableModel is null, and size and
		// paint calls fail with a NullPointerException.
		super.setTable(treeTableModel.getJTableContents());
	}
	
	/**
	 * Obtiene la raiz de los objetos de las filas
	 * @return
	 */
	public ObjectNode getObjectNodeRoot() {
		return this.treeTableModel.getObjectNodeRowRoot();
	}




	/**
	 * La columna no es arrastrable
	 */
	@Override
	public void setReorderingAllowed(boolean b) {
		this.reorderingAllowed = false;
	}
	
	//	##############################################################################################
	//	## RENDERIZADO
	//	##############################################################################################
	
	public Component getTableCellRendererComponent(ObjectNode objectNode) {
		JLabel label = new JLabel();
		label.setOpaque(true);
		label.setForeground(this.getForeground());
		label.setBackground(this.treeTableModel.getCellColorRow(objectNode, 1));
		label.setFont(this.getFont().deriveFont(Font.BOLD));
		// A cell spans its whole subtree's height, so the text stays at the top, beside the node's
		// own row.
		label.setVerticalAlignment(JLabel.TOP);
		
		//	Toma el dato del objeto
		Object value = objectNode.getObject();
		//	Formatea el valor para el render
		String strObject = null;
		if (value == null) value = "<NULL>";

		// The "[+]"/"[-]" prefix follows the expanded state and is included in the width that
		// getWidth measures.
		if (objectNode.isLeaf()) {
			strObject = value.toString();
			label.setHorizontalAlignment(JLabel.LEFT);
		}
		else {
			if (objectNode.isExpanded()) {
				strObject = "[-] " + value.toString();
				label.setHorizontalAlignment(JLabel.LEFT);
			}
			else {
				strObject = "[+] " + value.toString();
				label.setHorizontalAlignment(JLabel.LEFT);
			}
		}
		
		//	Asigna el valor de la celda
		label.setText(strObject);
		
		return label;
	}

	class TreeTableGroupsUI extends BasicTableHeaderUI {
	    @Override
		public void paint(Graphics g, JComponent c) {
	        Rectangle clipBounds = g.getClipBounds();
	        
	        //	Obtiene los datos de conteo para pintar
	        ObjectNode objectNodeRoot = getObjectNodeRoot();
	        int width = TreeTableGroups.this.getWidth();
	        int height = TreeTableGroups.this.getHeight();
	        
	        //	Evita pintar elementos que no se ven en la pantalla
	        Rectangle cellRect = new Rectangle(0, 0, width, height);
    		if (!cellRect.intersects(clipBounds)) return;
	        
	        //	Pinta la celda raiz
	        paintCell(g, cellRect, objectNodeRoot);
	    }

	    private void paintCell(Graphics g, Rectangle cellRect, ObjectNode objectNode) {
	        //	Asigna los valores de la celda a mostrar
	    	Component component = TreeTableGroups.this.getTableCellRendererComponent(objectNode);
	    	rendererPane.add(component);
	        rendererPane.paintComponent(g, component, TreeTableGroups.this.table, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);

	        //	No existe otro nivel dentro (No contiene hijos o no estan visibles al estar colapsado)
	        if (!objectNode.isExpanded()) return;
	        
	        //	Separacion de las celdas
	        int yHeight = getRowHeight();
	        // Children start under the parent's own row. With row height 20, a parent at (0,0)
	        // puts its first child at (20,20); if that child is 60 high, the next one starts at
	        // y=80.
	        int yAux = yHeight;
	        
	        //	Crea un elemento por cada hijo
	        ObjectNode objectNodeChild;
	        for (ObjectNode node:objectNode.getChildrenOrdered()) {
	        	objectNodeChild = node;
	        	Rectangle cellRectChild = new Rectangle(cellRect);
	        	
	        	//	Ajusta los margenes
	        	cellRectChild.x += yHeight;
	        	cellRectChild.y += yAux;
	        	cellRectChild.height = getHeight(objectNodeChild);
	        	cellRectChild.width -= yHeight;
	        	yAux += cellRectChild.getBounds().height;
	        	
	        	//	Evita pintar elementos que no se ven en la pantalla
	        	if (cellRect.intersects(g.getClipBounds())) {
	        		paintCell(g, cellRectChild, objectNodeChild);
	        	}
			}
	    }
	    
	    @Override
		public Dimension getPreferredSize(JComponent c) {
	    	int width = TreeTableGroups.this.getWidth();
	    	
	    	//	Obtiene el alto total del árbol segun las filas expandidas
	    	int height = TreeTableGroups.this.getHeight();
	        
			return new Dimension(width, height);
		}
	}
	
	@Override
	public int getWidth() {
		ObjectNode objectNodeRoot = getObjectNodeRoot();
		// Children indent one row height per level, so the width is that indent at full depth plus
		// the widest label. For example, depth 2, row height 20 and a widest label of 100 give
		// 140.
		return objectNodeRoot.getMaxDeepFromHere() * this.getRowHeight() + this.getWidth(objectNodeRoot);
	}

	/**
	 * Retorna el ancho necesario para mostrar el nombre del objeto y el de todos sus descendientes
	 * @param objectNode
	 * @return
	 */
	public int getWidth(ObjectNode objectNode) {
		//	Se obtiene el ancho minimo para mostrar el nombre de la fila
		Component component = this.getTableCellRendererComponent(objectNode);
		int width = component.getPreferredSize().width;
		
		//	Toma el mayor ancho entre el objeto y sus hijos
		for (ObjectNode objectNodeChild:objectNode.getChildren()) {
			width = Math.max(width, this.getWidth(objectNodeChild));
		}
		return width;
	}
	
	@Override
	public int getHeight() {
		return this.getHeight(this.getObjectNodeRoot());
	}

	/**
	 * Retorna el alto necesario para cumplir con la cantidad de filas existentes
	 * @param objectNode
	 * @return
	 */
	public int getHeight(ObjectNode objectNode) {
		// One row per entry returned by getObjectNodes; for example, 5 entries at row height 20
		// give 100. Child cells use this height so a whole subtree fits inside them.
		return objectNode.getObjectNodes().size() * this.getRowHeight();
	}

	/**
	 * Obtiene el alto de las filas
	 * @return
	 */
	public int getRowHeight() {
		return this.treeTableModel.getRowHeight();
	}

	
	//	##############################################################################################
	//	## OBJETO MOVIL
	//	##############################################################################################
	
	protected ObjectNode getObjectNodeAtPoint(Point point) {
		return getObjectNodeAtPoint(point, this.getObjectNodeRoot());
	}
	
	protected ObjectNode getObjectNodeAtPoint(Point point, ObjectNode objectNode) {
		if (objectNode.isExpanded()) {
			ObjectNode objectNodeFound = null;
			Point pointAux = new Point(point);
			// The point is relative to this node's cell. Children start one row to the right (the
			// indent) and one row down (the node's own label), as paintCell lays them out.
			pointAux.x -= this.getRowHeight();
			pointAux.y -= this.getRowHeight();
			for (ObjectNode objectNodeChild:objectNode.getChildrenOrdered()) {
				
				// A negative coordinate means the point is left of the indent or above the
				// remaining children, so no later child can match.
				if (pointAux.x  < 0 || pointAux.y < 0) break;
				
				objectNodeFound = this.getObjectNodeAtPoint(pointAux, objectNodeChild);
				if (objectNodeFound != null) return objectNodeFound;					

				int value = getHeight(objectNodeChild);
				pointAux.y -= value;
			}
		}
		int width = Integer.MAX_VALUE;
		int height = this.getHeight(objectNode);
		// The width is unbounded: when no child matched, any point in this node's height band, at
		// or right of its left edge, selects it.
		Rectangle cellRect = new Rectangle(0, 0, width, height);
		
		if (cellRect.contains(point)) return objectNode;
		return null;
	}
	
	@Override
	public void mouseClicked(MouseEvent mouseEvent) {
		// Only odd click counts act, so a double click (its second event has count 2) toggles the
		// node once, not twice.
		if (mouseEvent.getClickCount() % 2 == 1 && SwingUtilities.isLeftMouseButton(mouseEvent)) {
			//	Obtiene la celda seleccionada
			ObjectNode objectNode = this.getObjectNodeAtPoint(mouseEvent.getPoint());
			if (objectNode == null) return;
			
			this.treeTableModel.setObjectNodeIsExpanded(objectNode, !objectNode.isExpanded());
		}
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {}

	@Override
	public void mouseExited(MouseEvent arg0) {}

	@Override
	public void mousePressed(MouseEvent arg0) {}

	@Override
	public void mouseReleased(MouseEvent arg0) {}

}
