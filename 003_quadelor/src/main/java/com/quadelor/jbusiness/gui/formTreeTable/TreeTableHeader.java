package com.quadelor.jbusiness.gui.formTreeTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Componente donde muestra los nombres de los objetos del arbol y los datos calculados en columnas
 * 
 *
 */
public class TreeTableHeader extends JTableHeader implements MouseListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Identificador de la clase de interfaz
	 */
	private static final String uiClassID = "TreeTableHeaderUI";
	
	/**
	 * Altura minima del header
	 */
	private int minimunHeight = 40;
	
	/**
	 * Constructor - Asigna el enlace con la interfaz
	 */
	public TreeTableHeader() {
		super();
		this.setUI(new TreeTableHeaderUI());
		
		//	Asigna las caracteristicas del header
		this.setReorderingAllowed(false);
		this.addMouseListener(this);
		this.setBackground(Color.WHITE);
	}

	/**
	 * Asigna el modelo de columnas
	 * @param treeTableModel
	 */
	public void setTreeTableModel(TreeTableModel treeTableModel) {
		// The model itself serves as the column model; getTreeTableModel reads it back from there.
		super.setColumnModel(treeTableModel);
	}
	
	/**
	 * La columna no es arrastrable
	 */
	@Override
	public void setReorderingAllowed(boolean b) {
		// Ignores the argument; reordering stays disabled even when called with true.
		this.reorderingAllowed = false;
	}

	/**
	 * Obtiene el modelo de las columnas
	 * @return
	 */
	public TreeTableModel getTreeTableModel() {
		TableColumnModel tableColumnModel = super.getColumnModel();
		if (tableColumnModel == null) return null;
		// Any column model that is not a TreeTableModel is treated as absent, so callers get null.
		if (!(tableColumnModel instanceof TreeTableModel)) return null;
		return (TreeTableModel) tableColumnModel;
	}

	/**
	 * Obtiene la raiz de los objetos de las columnas
	 * @return
	 */
	public ObjectNode getObjectNodeRoot() {
		TreeTableModel treeTableModel = this.getTreeTableModel();
		if (treeTableModel == null) return null;
		return treeTableModel.getObjectNodeColRoot();
	}
	
	public ArrayList<Measure> getMeasures() {
		TreeTableModel treeTableModel = getTreeTableModel();
		if (treeTableModel == null) return null;
		return treeTableModel.getMeasures();
	}
	
	public int getMeasuresSize() {
		ArrayList<Measure> arrMeasure = getMeasures();
		// -1 marks a missing model. Callers test "> 1", so it takes the single-measure path.
		if (arrMeasure == null) return -1;
		return arrMeasure.size();
	}

	//	######################################################################################
	//	## RENDERIZADO
	//	######################################################################################

	/**
	 * Retorna el componente a ser utilizado para pintar un objeto del arbol
	 * @param objectNode
	 * @return
	 */
	public Component getTableCellRendererComponent(ObjectNode objectNode) {
		JLabel label = new JLabel();
		label.setOpaque(true);
		label.setForeground(this.getForeground());
		label.setBackground(this.getTreeTableModel().getCellColorCol(objectNode, 1));
		label.setFont(this.getFont().deriveFont(Font.BOLD));
		label.setVerticalAlignment(JLabel.TOP);

		//	Toma el dato del objeto
		Object value = objectNode.getObject();
		//	Formatea el valor para el render
		String strObject = null;
		if (value == null) value = "<NULL>";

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

	/**
	 * Retorna el componente a ser utilizado para pintar una medida de un objeto del arbol
	 * @param objectNode
	 * @param measure
	 * @return
	 */
	public Component getTableCellRendererComponent(ObjectNode objectNode, Measure measure) {
		JLabel label = new JLabel();
		label.setOpaque(true);
		label.setForeground(this.getForeground());
		label.setBackground(this.getTreeTableModel().getCellColorCol(objectNode, 1));
		label.setFont(this.getFont().deriveFont(Font.ITALIC));
		label.setVerticalAlignment(JLabel.TOP);

		//	Toma el nombre de la medida
		String strObject = measure.name;
		// A measure without a name shows "<NULL>". Italic, centered text sets measure labels apart
		// from the bold node labels.
		if (strObject == null) strObject = "<NULL>";
		
		label.setHorizontalAlignment(JLabel.CENTER);
		
		//	Asigna el valor de la celda
		label.setText(strObject);
		
		return label;
	}

	/**
	 * Obtiene el ancho de una celda
	 * @param objectNode
	 * @return
	 */
	public int getWidth(ObjectNode objectNode) {
		int measureSize = this.getMeasuresSize();
		
		// With more than one measure, each node reserves one sub-column per measure; for example,
		// a total width of 80 and 3 measures give 240. A size of -1 (no model) or 1 keeps the
		// plain width.
		if (measureSize > 1) return objectNode.getWidthTotal() * measureSize;
		return objectNode.getWidthTotal();
	}

	/**
	 * Obtiene el alto del componente
	 */
	@Override
	public int getHeight() {
		// Example: row height 20, max depth 2 and 3 measures give 2*20 + 2*20 = 80, or 60 with one
		// measure. Any result under 40 is raised to 40.
		int height = this.getHeight(this.getObjectNodeRoot());
		
		//	El alto no puede ser menor a la altura minima
		if (height < minimunHeight) height = minimunHeight;
		
		return height;
	}
	
	/**
	 * Obtiene el alto visible del componente
	 * @param objectNode
	 * @return
	 */
	public int getHeight(ObjectNode objectNode) {
		//	Obtiene la cantidad de medidas
		int measureSize = this.getMeasuresSize();
		
		//	Agrega 1 altura por encabezado de columna y otra por la fila de medidas
		if (measureSize > 1) return this.getRowHeight() * 2 + objectNode.getMaxDeepFromHere() * this.getRowHeight(); 
		//	Agrega 1 altura por encabezado de columna
		return this.getRowHeight() + objectNode.getMaxDeepFromHere() * this.getRowHeight();
	}	
	
	/**
	 * Obtiene el alto de las filas
	 * @return
	 */
	public int getRowHeight() {
		return this.getTreeTableModel().getRowHeight();
	}

	
	//	######################################################################################
	//	## OBJETO MOVIL
	//	######################################################################################
	
	protected ObjectNode getObjectNodeAtPoint(Point point) {
		Point pointShifted = new Point(point);
		int heightTree = this.getHeight(this.getObjectNodeRoot());
		if (heightTree < minimunHeight) pointShifted.y -= minimunHeight - heightTree;
		return getObjectNodeAtPoint(pointShifted, this.getObjectNodeRoot());
	}
	
	protected ObjectNode getObjectNodeAtPoint(Point point, ObjectNode objectNode) {
		if (objectNode.isExpanded()) {
			ObjectNode objectNodeFound;
			
			Point pointAux = new Point(point);
			//	Nota: Obtiene un punto auxiliar y disminuye hacia la izquierda cada nuevo objeto
			pointAux.x -= objectNode.getWidth() * Math.max(1, this.getMeasuresSize());
			pointAux.y -= this.getRowHeight();
			for (ObjectNode objectNodeChild:objectNode.getChildrenOrdered()) {
				
				// A negative coordinate means the point is left of the remaining children or above
				// the child level, so no later child can match.
				if (pointAux.x  < 0 || pointAux.y < 0) break;				
								
				objectNodeFound = this.getObjectNodeAtPoint(pointAux, objectNodeChild);
				if (objectNodeFound != null) return objectNodeFound;					

				int value = this.getWidth(objectNodeChild);
				// Moves the point into the next child's frame, which starts where this child's
				// width ends.
				pointAux.x -= value;
			}
		}

		int width = this.getWidth(objectNode);
		// The height is unbounded: when no child matched, any point within this node's width, at
		// or below its top, selects it.
		int height = Integer.MAX_VALUE;
		Rectangle cellRect = new Rectangle(0, 0, width, height);
		
		if (cellRect.contains(point)) return objectNode;
		return null;
	}
	
	@Override
	public void mouseClicked(MouseEvent mouseEvent) {
		// Only odd click counts act, so a double click toggles the node once, not twice.
		if (mouseEvent.getClickCount() % 2 == 1 && SwingUtilities.isLeftMouseButton(mouseEvent)) {
			//	Obtiene la celda seleccionada
			ObjectNode objectNode = this.getObjectNodeAtPoint(mouseEvent.getPoint());
			if (objectNode == null) return;
			
			//	Ajusta el valor de expancion
			this.getTreeTableModel().setObjectNodeIsExpanded(objectNode, !objectNode.isExpanded());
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
	
	//	#######################################################
	//	## CLASE PINTADORA
	//	#######################################################
	
	class TreeTableHeaderUI extends BasicTableHeaderUI {
	    @Override
		public void paint(Graphics g, JComponent c) {
	        Rectangle clipBounds = g.getClipBounds();
	        
	        //	Obtiene los datos de conteo para pintar
	        ObjectNode objectNodeRoot = getObjectNodeRoot();
	        int width = TreeTableHeader.this.getWidth(objectNodeRoot);
	        int height = TreeTableHeader.this.getHeight(objectNodeRoot);
	        
	        //	Evita pintar elementos que no se ven en la pantalla
	        Rectangle cellRect = new Rectangle(0, 0, width, height);
	        // When the tree is shorter than the minimum, it is moved down by the difference so it
	        // sits at the bottom of the header. For example, a minimum of 40 and a height of 20
	        // give y = 20.
	        if (height < minimunHeight) cellRect = new Rectangle(0, minimunHeight - height, width, height);
    		if (!cellRect.intersects(clipBounds)) return;
	        
	        //	Pinta la celda raiz
	    	paintCell(g, cellRect, objectNodeRoot);
	    }

	    /**
	     * Pinta el componente en la celda correspondiente
	     * @param g
	     * @param cellRect
	     * @param objectNode
	     */
	    private void paintCell(Graphics g, Rectangle cellRect, ObjectNode objectNode) {
	    	// Nothing is painted while no model, and so no root, is set.
	    	if (objectNode == null) return;
	    	//	Obtiene el header
	    	TreeTableHeader header = (TreeTableHeader)this.header;
	    	
	    	//	Asigna los valores de la celda a mostrar (No muestra contenido nulo)  
	    	Component component = header.getTableCellRendererComponent(objectNode);
	    	if (component != null) {
		    	rendererPane.add(component);
		        rendererPane.paintComponent(g, component, this.header, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
	    	}

	        //	Obtiene la cantidad de medidas
	    	int measureSize = TreeTableHeader.this.getMeasuresSize();
	        
			//	Obtiene el alto de las filas
			int rowHeight = TreeTableHeader.this.getRowHeight();
			
	        //	Tiene otro nivel dentro (Contiene hijos y esta visible al estar expandido)
	        if (objectNode.isExpanded()) {
	        	//	Inicia el ancho
		        int x = objectNode.getWidth();
		        
		        //	Se le agrega otra columna por cada medida
				if (measureSize > 1) x = objectNode.getWidth() * measureSize;
				
		        //	Crea un elemento por cada hijo
		        for (ObjectNode objectNodeChild:objectNode.getChildrenOrdered()) {
		        	
	        		// Children start right of this node's own column block, which is one node
	        		// width per measure when there are several. Each child's width includes its
	        		// own measure sub-columns.
	        		Rectangle cellRectChild = new Rectangle(cellRect);
	        		
	        		//	Ajusta los margenes
	        		cellRectChild.x += x;
	        		// Each child level sits one row lower and loses that row from its height.
	        		cellRectChild.y += rowHeight;
	        		cellRectChild.height -= rowHeight;
	        		cellRectChild.width = header.getWidth(objectNodeChild);
	        		x += cellRectChild.width;
	        		
	        		//	Evita pintar elementos que no se ven en la pantalla
	        		if (cellRect.intersects(g.getClipBounds())) {
	        			paintCell(g, cellRectChild, objectNodeChild);
	        		}
				}
	        }
	        
	        //	Comprueba si existen varias medidas a mostrar
	        if (measureSize <= 1) return;
	        
	        int height = header.getHeight();
	        
			//	Crea una columna por cada medida generando un header visual para el agrupador
			int x = 0;
	        for (Measure measure:header.getMeasures()) {

				//	Obtiene la celda con los datos de la medida 
	        	Rectangle cellRectChild = new Rectangle(cellRect);
	        	cellRectChild.x += x;
	        	// Measure labels always go on the header's last row, whatever this cell's y. For
	        	// example, header height 80 and row height 20 give y = 60. Each label is one node
	        	// width wide, starting at this cell's x.
	        	cellRectChild.y = height - rowHeight;
	        	cellRectChild.height = rowHeight;
	        	cellRectChild.width = objectNode.getWidth();
	        	x += cellRectChild.width;

        		//	Evita pintar elementos que no se ven en la pantalla
        		if (!cellRect.intersects(g.getClipBounds()))	continue;
        		
        		//	Pinta la celda correspondiente a esta medida
	    		paintCell(g, cellRectChild, objectNode, measure);
			}
	    }
	    
	    /**
	     * Pinta el componente en la celda correspondiente
	     * @param g
	     * @param cellRect
	     * @param objectNode
	     * @param measure
	     */
	    private void paintCell(Graphics g, Rectangle cellRect, ObjectNode objectNode, Measure measure) {
	    	if (measure == null) return;
	    	//	Obtiene el header
	    	TreeTableHeader header = (TreeTableHeader)this.header;
	    	
	    	//	Asigna los valores de la celda a mostrar
	    	Component component = header.getTableCellRendererComponent(objectNode, measure);
	        rendererPane.add(component);
	        rendererPane.paintComponent(g, component, this.header, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
	    }

	    @Override
		public Dimension getPreferredSize(JComponent c) {
	        
	    	//	Obtiene los datos de conteo para pintar
	        ObjectNode objectNodeRoot = getObjectNodeRoot();
	    	int width = TreeTableHeader.this.getWidth(objectNodeRoot);
			
	    	//	Obtiene la altura
	    	int height = TreeTableHeader.this.getHeight();
			
			// The height comes from getHeight(), so the minimum applies; the width includes
			// measure sub-columns.
			return new Dimension(width, height);			
		}
	}
	
}
