/*
 * Drives a pivot-style grid in one JTable: rows are the row tree's visible nodes, and columns are
 * the column tree's visible nodes crossed with the list of measures. The class serves as both the
 * table's data model and its column model, so once setTreeTableModelGenerator wires it in, the
 * JTable built in the constructor reads counts, columns and widths from here. The generator
 * supplies the two root nodes and each cell's BigDecimal value. The inner renderer fetches and
 * formats that value, picks a sort or selection icon from the nodes' comparators, and blends row
 * and column background colours. Column objects are cached in tableColumns and rebuilt lazily
 * after measure, column-sort or expansion changes set the cache to null.
 */
package com.quadelor.jbusiness.gui.formTreeTable;

import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.SysExecucao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TreeTableModel extends AbstractTableModel implements TableColumnModel {
	protected static final long serialVersionUID = 1L;

	/**
	 * Column selection state behind the ColumnModel selection methods. setSelectionModel replaces
	 * it with a cast, so only DefaultListSelectionModel instances are accepted.
	 */
	protected DefaultListSelectionModel columnSelectionModel = new DefaultListSelectionModel();

	protected TreeTableModelGenerator treeTableModelGenerator;

	protected final JTable jTableContents;
	protected final TreeTableHeader treeTableHeader;
	protected final TreeTableGroups treeTableGroups;

	protected final ArrayList<TreeModelListener> treeModelListeners;

	protected boolean isAdjusting = false;

	/**
	 * Cached columns, one TableColumnAdaptor per (column node, measure) pair. Null means
	 * getTableColumns rebuilds the list on its next call.
	 */
	protected ArrayList<TableColumn> tableColumns;

	protected final ChangeEvent changeEvent;

	protected final ArrayList<Measure> measures;

	/**
	 * The cell picked through selectObjectNode; the renderer gives the cell matching both nodes
	 * the zoom icon.
	 */
	protected ObjectNode objectNodeRowSelected;
	protected ObjectNode objectNodeColSelected;

	public TreeTableModel() {
		this(null);
	}

	public TreeTableModel(TreeTableModelGenerator treeTableModelGenerator) {
		this.jTableContents = new JTable();
		this.treeTableHeader = new TreeTableHeader();
		this.treeTableGroups = new TreeTableGroups();
		this.treeModelListeners = new ArrayList<TreeModelListener>();
		this.changeEvent = new ChangeEvent(this);
		this.measures = new ArrayList<Measure>();
		jTableContents.setTableHeader(treeTableHeader);
		jTableContents.setCellSelectionEnabled(true);
		// Columns come from this class acting as the column model, so the table must not build its
		// own from the data model.
		jTableContents.setAutoCreateColumnsFromModel(false);
		jTableContents.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		TableCellRenderer cellRenderer = new TreeTableCellRenderer();
		jTableContents.setDefaultRenderer(Object.class, cellRenderer);

		jTableContents.setShowGrid(true);
		// Zero spacing matches getColumnMargin returning 0, so cell positions equal the
		// accumulated node widths.
		jTableContents.setIntercellSpacing(new Dimension(0, 0));

		// With a null generator the table stays unwired until setTreeTableModelGenerator is
		// called. Root-node lookups dereference the generator, so using the model before then
		// throws NullPointerException.
		if (treeTableModelGenerator != null) {
			setTreeTableModelGenerator(treeTableModelGenerator);
		}
	}

	/**
	 * The generator is stored before the helpers and the table are pointed at this model, because
	 * their queries for rows and columns go through the generator.
	 */
	public void setTreeTableModelGenerator(TreeTableModelGenerator treeTableModelGenerator) {
		this.treeTableModelGenerator = treeTableModelGenerator;
		treeTableGroups.setTreeTableModel(this);
		treeTableHeader.setTreeTableModel(this);
		jTableContents.setModel(this);
		jTableContents.setColumnModel(this);
	}

	/**
	 * Column count is nodes times measures, so replacing the measures must drop the column cache
	 * before the structure event.
	 */
	public void setMeasure(Measure measure) {
		measures.clear();
		measures.add(measure);
		tableColumns = null;
		fireTableStructureChanged();
	}

	/**
	 * Null and non-Measure entries are skipped. For example, {m1, null, "x", m2} leaves two
	 * measures.
	 */
	public void setMeasures(Object[] measures) {
		this.measures.clear();
		for (Object object : measures) {
			if (object != null && object instanceof Measure) {
				this.measures.add((Measure)object);
			}
		}
		tableColumns = null;
		fireTableStructureChanged();
	}

	public void setMeasures(List<Measure> measures) {
		this.measures.clear();
		this.measures.addAll(measures);
		tableColumns = null;
		fireTableStructureChanged();
	}

	/**
	 * Null when no measure is set; the two-argument sorting overloads pass this first measure on.
	 */
	public Measure getMeasure() {
		if (measures.isEmpty()) {
			return null;
		}
		return measures.get(0);
	}

	/**
	 * Returns the live list, so changes made through it neither clear tableColumns nor fire any
	 * event.
	 */
	public ArrayList<Measure> getMeasures() {
		return measures;
	}

	public ObjectNode getObjectNodeRowRoot() {
		return treeTableModelGenerator.getObjectNodeRowRoot();
	}

	public ObjectNode getObjectNodeColRoot() {
		return treeTableModelGenerator.getObjectNodeColRoot();
	}

	public void setOrdenationRow(ObjectNode objectNodeRow, ObjectNode objectNodeCol) {
		setOrdenationRow(objectNodeRow, objectNodeCol, getMeasure());
	}

	/**
	 * Sorts the children of objectNodeRow by their values in column objectNodeCol for the measure.
	 * With no comparator, or one for another measure (compared by identity), a new one is created.
	 * The same column when ascending turns it descending, and the same column when not ascending
	 * removes it. A different column retargets the comparator and keeps its direction. So repeated
	 * calls on the same pair step from a new comparator to descending to none.
	 */
	public void setOrdenationRow(ObjectNode objectNodeRow, ObjectNode objectNodeCol, Measure measure) {

		TreeTableComparator comparator = objectNodeRow.comparator;
		if (comparator != null && comparator.getMeasure() != measure) {
			comparator = null;
		}

		if (comparator == null) {
			comparator = TreeTableComparator.createComparatorRow(treeTableModelGenerator, objectNodeCol, measure);

		} else if (comparator.getObjectNode() == objectNodeCol && comparator.isAscending()) {
			comparator.setAscending(false);
		} else if (comparator.getObjectNode() == objectNodeCol) {
			comparator = null;
		} else {
			comparator.setObjectNode(objectNodeCol);
		}
		objectNodeRow.setComparator(comparator);

		// The column cache is kept because only row order changes; the structure event makes the
		// table re-read its rows.
		treeTableGroups.revalidate();
		treeTableGroups.repaint();
		fireTableStructureChanged();
	}

	public void setOrdenationCol(ObjectNode objectNodeRow, ObjectNode objectNodeCol) {
		setOrdenationCol(objectNodeRow, objectNodeCol, getMeasure());
	}

	/**
	 * Mirror of setOrdenationRow for a column node sorted by a row's values. Here column order
	 * changes, so the column cache is cleared as well.
	 */
	public void setOrdenationCol(ObjectNode objectNodeRow, ObjectNode objectNodeCol, Measure measure) {

		TreeTableComparator comparator = objectNodeCol.comparator;
		if (comparator != null && comparator.getMeasure() != measure) {
			comparator = null;
		}

		if (comparator == null) {
			comparator = TreeTableComparator.createComparatorCol(treeTableModelGenerator, objectNodeRow, measure);

		} else if (comparator.getObjectNode() == objectNodeRow && comparator.isAscending()) {
			comparator.setAscending(false);
		} else if (comparator.getObjectNode() == objectNodeRow) {
			comparator = null;
		} else {
			comparator.setObjectNode(objectNodeRow);
		}
		objectNodeCol.setComparator(comparator);

		tableColumns = null;

		treeTableGroups.revalidate();
		treeTableGroups.repaint();
		fireTableStructureChanged();
	}

	/**
	 * Fires no event, so the table shows the new state only after some later change event.
	 */
	public void invalidaObjectNodes() {
		getObjectNodeRowRoot().invalidaObjectNodes();
		getObjectNodeColRoot().invalidaObjectNodes();
		tableColumns = null;
	}

	/**
	 * A data-changed event is enough to repaint, which moves the zoom icon to the newly selected
	 * cell.
	 */
	public void selectObjectNode(ObjectNode objectNodeRow, ObjectNode objectNodeCol) {
		objectNodeRowSelected = objectNodeRow;
		objectNodeColSelected = objectNodeCol;
		fireTableDataChanged();
	}

	public TreeTableGroups getTreeTableGroups() {
		return treeTableGroups;
	}

	public JTable getJTableContents() {
		return jTableContents;
	}

	public int getRowHeight() {
		return jTableContents.getRowHeight();
	}

	/**
	 * Expanding or collapsing changes which nodes are visible, and so changes both the rows and
	 * the cached columns.
	 */
	public void setObjectNodeIsExpanded(ObjectNode objectNode, boolean isExpanded) {
		objectNode.setIsExpanded(isExpanded);
		tableColumns = null;
		treeTableGroups.revalidate();
		treeTableGroups.repaint();
		fireTableStructureChanged();
	}

	@Override
	public TableColumn getColumn(int columnIndex) {
		return getTableColumns().get(columnIndex);
	}

	@Override
	public int getColumnIndex(Object columnIdentifier) {
		ArrayList<TableColumn> tableColumns = getTableColumns();
		for (int i = 0; i < tableColumns.size(); i++) {
			if (columnIdentifier != null && columnIdentifier.equals(tableColumns.get(i).getIdentifier())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Walks the accumulated widths. For example, with widths 50 and 60, x=49 gives 0, x=50 gives 1
	 * and x=110 gives -1. A negative x gives -1.
	 */
	@Override
	public int getColumnIndexAtX(int position) {

		if (position < 0) {
			return -1;
		}
		ArrayList<TableColumn> tableColumns = getTableColumns();
		int width = 0;
		int index = 0;
		for (TableColumn tableColumn : tableColumns) {
			width += tableColumn.getWidth();
			if (position < width) {
				return index;
			}
			index++;
		}
		return -1;
	}

	@Override
	public Enumeration<TableColumn> getColumns() {
		return Collections.enumeration(getTableColumns());
	}

	/**
	 * Builds the columns node-major. For example, nodes A and B with measures m1 and m2 give A/m1,
	 * A/m2, B/m1, B/m2, so index 3 is B/m2. With no measures the list is empty and the table shows
	 * no columns.
	 */
	public ArrayList<TableColumn> getTableColumns() {
		if (tableColumns != null) {
			return tableColumns;
		}

		ArrayList<ObjectNode> objectNodes = getObjectNodeColRoot().getObjectNodes();
		ArrayList<Measure> measures = getMeasures();

		int sizeObjectNodes = objectNodes.size();
		int sizeMeasures = measures.size();

		tableColumns = new ArrayList<TableColumn>(sizeObjectNodes * sizeMeasures);

		for (ObjectNode objectNode : objectNodes) {
			for (Measure measure : measures) {
				TableColumnAdaptor tableColumn = new TableColumnAdaptor(objectNode, measure);
				tableColumns.add(tableColumn);
			}
		}

		return tableColumns;
	}

	protected void fireColumnMarginChanged() {
		// listenerList is inherited from AbstractTableModel and also holds table model listeners.
		// It stores (class, listener) pairs, hence the step of 2 and the class check; walking
		// backwards notifies the newest listener first.
		Object[] listeners = listenerList.getListenerList();

		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TableColumnModelListener.class) {
				((TableColumnModelListener) listeners[i + 1]).columnMarginChanged(changeEvent);
			}
		}
	}

	/**
	 * Add, remove and move are ignored because the columns are always derived from the column tree
	 * and the measures.
	 */
	@Override
	public void addColumn(TableColumn column) {
	}

	@Override
	public void removeColumn(TableColumn column) {
	}

	@Override
	public void moveColumn(int columnIndex, int newIndex) {
	}

	@Override
	public int getTotalColumnWidth() {
		ArrayList<TableColumn> tableColumns = getTableColumns();
		int width = 0;
		for (TableColumn tableColumn : tableColumns) {
			width += tableColumn.getWidth();
		}
		return width;
	}

	@Override
	public void setColumnMargin(int newMargin) {
	}

	@Override
	public int getColumnMargin() {
		return 0;
	}

	@Override
	public void setColumnSelectionAllowed(boolean flag) {
	}

	@Override
	public boolean getColumnSelectionAllowed() {
		return true;
	}

	@Override
	public void setSelectionModel(ListSelectionModel columnSelectionModel) {
		// Any other ListSelectionModel implementation throws ClassCastException here.
		this.columnSelectionModel = (DefaultListSelectionModel) columnSelectionModel;
	}

	@Override
	public int getSelectedColumnCount() {
		// With nothing selected both bounds are -1, the loop tests only index -1, and the count is
		// 0.
		int iMin = columnSelectionModel.getMinSelectionIndex();
		int iMax = columnSelectionModel.getMaxSelectionIndex();

		int count = 0;

		for (int i = iMin; i <= iMax; i++) {
			if (columnSelectionModel.isSelectedIndex(i)) {
				count++;
			}
		}

		return count;
	}

	@Override
	public int[] getSelectedColumns() {
		int iMin = columnSelectionModel.getMinSelectionIndex();
		int iMax = columnSelectionModel.getMaxSelectionIndex();

		if ((iMin == -1) || (iMax == -1)) {
			return new int[0];
		}

		int[] rvTmp = new int[1 + (iMax - iMin)];
		int n = 0;
		for (int i = iMin; i <= iMax; i++) {
			if (columnSelectionModel.isSelectedIndex(i)) {
				rvTmp[n++] = i;
			}
		}
		int[] rv = new int[n];
		System.arraycopy(rvTmp, 0, rv, 0, n);
		return rv;
	}

	@Override
	public ListSelectionModel getSelectionModel() {
		return columnSelectionModel;
	}

	@Override
	public void addColumnModelListener(TableColumnModelListener tableColumnModelListener) {
		listenerList.add(TableColumnModelListener.class, tableColumnModelListener);
	}

	@Override
	public void removeColumnModelListener(TableColumnModelListener tableColumnModelListener) {
		listenerList.remove(TableColumnModelListener.class, tableColumnModelListener);
	}

	@Override
	public String getColumnName(int col) {
		// Uses col directly as a node index and turns the node's object into text by
		// concatenation, so a null object shows as "null".
		ObjectNode objectNode = getObjectNodeColRoot().getObjectNode(col);
		return ""+objectNode.getObject();
	}

	@Override
	public int getColumnCount() {
		return getTableColumns().size();
	}

	@Override
	public int getRowCount() {
		// One row per visible node under the row root.
		return getObjectNodeRowRoot().getObjectNodes().size();
	}

	protected ObjectNode nodeForRow(int row) {
		return getObjectNodeRowRoot().getObjectNode(row);
	}

	/**
	 * With several measures the nodes repeat per measure. For example, with 2 measures column 5
	 * maps to node 5 / 2 = 2, and measureForCol gives measure 5 % 2 = 1.
	 */
	protected ObjectNode nodeForCol(int col) {
		int measuresSize = getMeasures().size();
		if (measuresSize > 1) {
			return getObjectNodeColRoot().getObjectNode(col / measuresSize);
		} else {
			return getObjectNodeColRoot().getObjectNode(col);
		}
	}

	protected Measure measureForCol(int col) {
		int measuresSize = getMeasures().size();
		if (measuresSize > 1) {
			return getMeasures().get(col % measuresSize);
		} else {
			return getMeasures().get(0);
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		return null;
	}

	/**
	 * Cyan at odd depth, white at even depth; odd positions are darkened by 40 per channel,
	 * floored at 0. For example, cyan (0,255,255) at position 3 becomes (0,215,215), and white
	 * becomes (215,215,215).
	 */
	public Color getCellColorRow(ObjectNode objectNode, int pos) {
		Color color = Color.CYAN;
		Double factor = 40.0;

		int deep = objectNode.getDeep();
		if ((deep & 1) == 0) {
			color = Color.WHITE;
		}
		if ((pos & 1) == 1) {
			color = new Color(Math.max((int) (color.getRed() - factor), 0), Math.max((int) (color.getGreen() - factor), 0), Math.max((int) (color.getBlue() - factor), 0));
		}
		return color;
	}

	/**
	 * Same banding as getCellColorRow with yellow. For example, (255,255,0) at an odd position
	 * becomes (215,215,0).
	 */
	public Color getCellColorCol(ObjectNode objectNode, int pos) {
		Color color = Color.YELLOW;
		Double factor = 40.0;

		int deep = objectNode.getDeep();
		if ((deep & 1) == 0) {
			color = Color.WHITE;
		}
		if ((pos & 1) == 1) {
			color = new Color(Math.max((int) (color.getRed() - factor), 0), Math.max((int) (color.getGreen() - factor), 0), Math.max((int) (color.getBlue() - factor), 0));
		}
		return color;
	}


	/**
	 * Width lives on the column node, so all measure columns of one node share one width and
	 * resizing one resizes them all.
	 */
	private class TableColumnAdaptor extends TableColumn {
		private static final long serialVersionUID = 1L;

		private final ObjectNode objectNode;
		private final Measure measure;

		public TableColumnAdaptor(ObjectNode objectNode, Measure measure) {
			this.objectNode = objectNode;
			this.measure = measure;
		}

		public ObjectNode getObjectNode() {
			return objectNode;
		}

		public Measure getMeasure() {
			return measure;
		}

		@Override
		public int getModelIndex() {
			ArrayList<ObjectNode> objectNodes = getObjectNodeColRoot().getObjectNodes();
			return objectNodes.indexOf(objectNode);
		}

		@Override
		public Object getIdentifier() {
			return getHeaderValue();
		}

		@Override
		public Object getHeaderValue() {
			return objectNode.getObject();
		}

		@Override
		public void setWidth(int width) {
			int widthNew = Math.min(Math.max(width, minWidth), maxWidth);

			objectNode.setWidth(widthNew);
			TreeTableModel.this.fireColumnMarginChanged();
		}

		@Override
		public int getWidth() {
			return objectNode.getWidth();
		}

	}

	/**
	 * A single opaque label is reused for every cell, so each call must set the icon, the text and
	 * the background, or values from the previous cell would remain.
	 */
	private class TreeTableCellRenderer extends JLabel implements TableCellRenderer {
		private static final long serialVersionUID = 1L;

		public TreeTableCellRenderer() {
			setOpaque(true);
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object objectValue, boolean isSelected, boolean hasFocus, int row, int col) {
			ObjectNode objectNodeRow = nodeForRow(row);

			TableColumnAdaptor tableColumn = (TableColumnAdaptor) getColumn(col);
			ObjectNode objectNodeCol = tableColumn.getObjectNode();
			Measure measure = tableColumn.getMeasure();

			TreeTableComparator comparatorRow = objectNodeRow.getComparator();
			TreeTableComparator comparatorCol = objectNodeCol.getComparator();

			if (objectNodeRow == objectNodeRowSelected && objectNodeCol == objectNodeColSelected) {
				setIcon(SysDicionario.getDicionario("actionZoomRegistros").getImageIcon());

			} else if (comparatorRow != null && comparatorRow.getObjectNode() == objectNodeCol && comparatorRow.getMeasure() == measure && comparatorCol != null && comparatorCol.getObjectNode() == objectNodeRow && comparatorCol.getMeasure() == measure) {
				if (comparatorRow.isAscending() && comparatorCol.isAscending())
					setIcon(SysExecucao.getImagem("SortRightDown", 16));
				else if (comparatorRow.isAscending())
					setIcon(SysExecucao.getImagem("SortLeftDown", 16));
				else if (comparatorCol.isAscending())
					setIcon(SysExecucao.getImagem("SortRightUp", 16));
				else
					setIcon(SysExecucao.getImagem("SortLeftUp", 16));


			} else if (comparatorRow != null && comparatorRow.getObjectNode() == objectNodeCol && comparatorRow.getMeasure() == measure) {
				if (comparatorRow.isAscending())
					setIcon(SysExecucao.getImagem("SortDown", 16));
				else
					setIcon(SysExecucao.getImagem("SortUp", 16));
			} else if (comparatorCol != null && comparatorCol.getObjectNode() == objectNodeRow && comparatorCol.getMeasure() == measure) {
				if (comparatorCol.isAscending())
					setIcon(SysExecucao.getImagem("SortRight", 16));
				else
					setIcon(SysExecucao.getImagem("SortLeft", 16));
			} else {
				setIcon(null);
			}

			// Blank when the generator has no value or the column has no measure.
			BigDecimal contentModelValue = treeTableModelGenerator.getContentModelValue(objectNodeRow, objectNodeCol, measure);

			if (contentModelValue == null || measure == null) {
				setText("");
			} else if (measure.getNormalizationMode() == 'R' || measure.getNormalizationMode() == 'C' || measure.getNormalizationMode() == '%') {
				NumberFormat numberFormat = measure.numberFormat;
				BigDecimal value = contentModelValue.scaleByPowerOfTen(measure.scale);

				setText(numberFormat.format(value) + "%");
			} else {
				NumberFormat numberFormat = measure.numberFormat;
				BigDecimal value = contentModelValue.scaleByPowerOfTen(measure.scale);

				// A '\0' suffix means no scale suffix is appended.
				if (measure.scaleSulfix == '\0') {
					setText(numberFormat.format(value));
				} else {
					setText(numberFormat.format(value)+  measure.scaleSulfix);
				}

			}

			// The background mixes the row band and the column band. For example, cyan (0,255,255)
			// and yellow (255,255,0) give (127,255,127), since the integer average rounds down.
			Color corFundo = getCellColor(objectNodeRow, objectNodeCol, row, col);
			setBackground(corFundo);

			return this;
		}

		private Color getCellColor(ObjectNode objectNodeRow, ObjectNode objectNodeCol, int row, int col) {
			Color colorRow = getCellColorRow(objectNodeRow, row);
			Color colorCol = getCellColorCol(objectNodeCol, col);
			return new Color((colorRow.getRed() + colorCol.getRed()) / 2, (colorRow.getGreen() + colorCol.getGreen()) / 2, (colorRow.getBlue() + colorCol.getBlue()) / 2);
		}

	}


}
