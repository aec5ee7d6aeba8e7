/*
 * Swing panel for choosing which metadata fields of a TreeTableModelGenerator become tree-table
 * rows or columns or are ignored, and which values of each field stay enabled. The left table
 * edits metaDataAuxs, one entry per editable field, re-sorted after each checkbox edit. The right
 * list shows the values of the field selected in the table, and its selection is the enabled set.
 * setTreeTableModelGenerator must be called first. Edits stay local, with list selections cached
 * per metadata index, until updateTreeTableModelGenerator writes them back.
 */
package com.quadelor.jbusiness.gui.formTreeTable;

import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class FormTreeTableManager extends Panel implements ListSelectionListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Shows each value through getValueTransformed for the field in metaDataIndex: the first
	 * element alone, or the whole array when it has more than one element.
	 */
	class ListValuesRenderer extends JLabel implements ListCellRenderer<Comparable<?>> {
		private static final long serialVersionUID = 1L;
		public ListValuesRenderer() {
			// A JLabel is transparent by default, so without this the cyan or white background
			// would not be painted.
			setOpaque(true);
		}
		public Component getListCellRendererComponent(JList<? extends Comparable<?>> list, Comparable<?> value, int index, boolean isSelected, boolean cellHasFocus) {
			Comparable<?>[] valorTransformado = treeTableModelGenerator.getValueTransformed(metaDataIndex, value);
			if (isSelected) {
				this.setBackground(Color.CYAN); 
			} else { 
				this.setBackground(Color.WHITE); 
			}
			String texto = ""+valorTransformado[0];
			if (valorTransformado.length > 1) {
				texto = Arrays.toString(valorTransformado);
			}
			setText(texto);
			return this;
		}
	}
	// 'tipo' : N-No, R-Row, C-Col
	class MetaDataAux extends MetaData implements Comparable<MetaDataAux> {
		MetaData metaData;
		char tipo;
		MetaDataAux(MetaData metaData, char tipo) {
			super(metaData.getName(), metaData.getType());
			this.metaData = metaData;
			this.tipo = tipo;
		}
		/**
		 * Orders by tipo only: R maps to 0, C to 1 and anything else to Integer.MAX_VALUE, so the
		 * subtraction stays in int range (0 minus MAX_VALUE is -2147483647). Collections.sort is
		 * stable, so fields of the same tipo keep the order the user gave them.
		 */
		public int compareTo(MetaDataAux metaDataAux) {
			return this.tipoToNum(this.tipo) - this.tipoToNum(metaDataAux.tipo);
		}
		private int tipoToNum(char tipo) {
			if (tipo == 'R') {
				return 0;
			} else if ( tipo == 'C') {
				return 1;
			} else {
				return Integer.MAX_VALUE;
			}
		}
		
	}
	protected final JSplitPane jSplitPane = new JSplitPane();
	protected final JScrollPane jScrollPane = new JScrollPane();
	protected final JTable jTable = new JTable();
	
	/**
	 * Table rows in display order; the order among R and C entries becomes the row and column map
	 * order in updateTreeTableModelGenerator.
	 */
	protected final ArrayList<MetaDataAux> metaDataAuxs = new ArrayList<MetaDataAux>();
	
	protected final JScrollPane jScrollPaneValues = new JScrollPane();
	protected final DefaultListModel<Comparable<?>> valuesModel = new DefaultListModel<Comparable<?>>();
	protected final JList<Comparable<?>> jListValues = new JList<Comparable<?>>(valuesModel);
	
	/**
	 * Enabled value sets from the list, keyed by metadata index and held here until pushed to the
	 * generator.
	 */
	protected final HashMap<Integer, TreeSet<Comparable<?>>> valuesEnabledByMap = new HashMap<Integer, TreeSet<Comparable<?>>>();
	protected EditTreeTableManagerModel editTreeTableManagerModel;
	protected TreeTableModelGenerator treeTableModelGenerator;
	/**
	 * Index of the field whose values the list shows; -1 when none is shown.
	 */
	protected int metaDataIndex = -1;
	
	public FormTreeTableManager() {
		super();
		this.initComponents(); // GUI
		this.initAcoes();
	}

	@Override
	public void initComponents() {
		this.setLayout(new BorderLayout());
		jTable.setAutoCreateColumnsFromModel(true);
		jTable.getSelectionModel().addListSelectionListener(this);
		jScrollPane.setViewportView(jTable);
		jListValues.setCellRenderer(new ListValuesRenderer());
		jScrollPaneValues.setViewportView(jListValues);
		jSplitPane.setLeftComponent( jScrollPane );
		jSplitPane.setRightComponent( jScrollPaneValues );
		this.add(jSplitPane, BorderLayout.CENTER);
	}

	public void setTreeTableModelGenerator(TreeTableModelGenerator treeTableModelGenerator) {
		this.treeTableModelGenerator = treeTableModelGenerator;
		List<Integer> rowMap = new ArrayList<Integer>();
		for (int v : treeTableModelGenerator.rowMap) {
			rowMap.add(v);
		}
		List<Integer> colMap = new ArrayList<Integer>();
		for (int v : treeTableModelGenerator.colMap) {
			colMap.add(v);
		}
		List<Integer> measureMap = new ArrayList<Integer>();
		for (int v : treeTableModelGenerator.measureMap) {
			measureMap.add(v);
		}
		MetaData[] metaDatas = treeTableModelGenerator.getMetaData();
		ArrayList<MetaData> metaDataNones = new ArrayList<MetaData>();
		Collections.addAll(metaDataNones, metaDatas);
		// Entries are appended rows first, then columns, each in map order, so the table starts
		// sorted. Measure fields are removed without getting an entry, so they cannot be edited
		// here.
		for (int i : rowMap) {
			MetaData metaData = metaDatas[i];
			metaDataNones.remove(metaData);
			MetaDataAux metaDataAux = this.new MetaDataAux(metaData, 'R');
			this.metaDataAuxs.add(metaDataAux);
		}
		for (int i : colMap) {
			MetaData metaData = metaDatas[i];
			metaDataNones.remove(metaData);
			MetaDataAux metaDataAux = this.new MetaDataAux(metaData, 'C');
			this.metaDataAuxs.add(metaDataAux);
		}
		for (int i : measureMap) {
			MetaData metaData = metaDatas[i];
			metaDataNones.remove(metaData);
			// não entendi(lembrar) como fica MetaDataAux/measureMap
		}
		// The fields left over become N entries, skipping any field named ID regardless of case.
		for (MetaData metaData : metaDataNones) {
			if (metaData.name.equalsIgnoreCase("ID")) { // não deveria ficar aqui....
				continue;
			}
			MetaDataAux metaDataAux = this.new MetaDataAux(metaData, 'N');
			this.metaDataAuxs.add(metaDataAux);
		}
		this.editTreeTableManagerModel = this.new EditTreeTableManagerModel();
		this.jTable.setModel( this.editTreeTableManagerModel );
	}
	
	public void updateTreeTableModelGenerator() {
		ArrayList<Integer> rowMap = new ArrayList<Integer>();
		ArrayList<Integer> colMap = new ArrayList<Integer>();
		List<MetaData> metaDatas = java.util.Arrays.asList(this.treeTableModelGenerator.getMetaData());
		for (MetaDataAux metaDataAux : metaDataAuxs) {
			MetaData metaData = metaDataAux.metaData;
			// Each entry is mapped back to its position in the generator's metadata array by
			// indexOf. Because list order gives map order, swapping two R rows in the table swaps
			// them in rowMap.
			int i = metaDatas.indexOf( metaData );
			char tipo = metaDataAux.tipo;
			if (tipo == 'N') {
				continue;
			} else if (tipo == 'R') {
				rowMap.add(i);
				continue;
			} else if (tipo == 'C') {
				colMap.add(i);
				continue;
			}
		}
		treeTableModelGenerator.setRowMap(rowMap);
		treeTableModelGenerator.setColMap(colMap);
		// The current list selection is cached only on field switches and checkbox edits, so it is
		// saved here first to keep the last change.
		this.saveValuesEnabled(this.metaDataIndex);
		for (int metaDataIndex : valuesEnabledByMap.keySet()) {
			TreeSet<Comparable<?>> valuesEnabled = valuesEnabledByMap.get(metaDataIndex);
			treeTableModelGenerator.setDimensionValueEnabled(metaDataIndex, valuesEnabled);
		}
		treeTableModelGenerator.validateTreeTableModels();
	}
	class EditTreeTableManagerModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		@Override
		public String getColumnName(int column) {
			if (column == 0) {
				return "Campo";
			} else if (column == 1) {
				return "Linha";
			} else if (column == 2) {
				return "Coluna";
			} else if (column == 3) {
				return "Ignorar";
			}
			return super.getColumnName(column);
		}
		@Override
		public Class<?> getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			} else if (column == 1) {
				return Boolean.class;
			} else if (column == 2) {
				return Boolean.class;
			} else if (column == 3) {
				return Boolean.class;
			} 
			return Object.class;
		}
		@Override
		public boolean isCellEditable(int row, int column) {
			if (column == 1 || column == 2 || column == 3) {
				return true;
			}
			return false;
		}
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			MetaDataAux metaDataAux = metaDataAuxs.get(rowIndex);
			if( ! (aValue instanceof Boolean)) {
				return;
			}
			Boolean valor = (Boolean) aValue;
			// Unchecking any box, or checking Ignorar, makes the field N; checking Linha or Coluna
			// makes it R or C. Afterwards exactly one of columns 1 to 3 reads true.
			if( ! valor || columnIndex == 3) { // ignorar ?
				metaDataAux.tipo = 'N';
			} else if(columnIndex == 1) {
				metaDataAux.tipo = 'R';
			} else if(columnIndex == 2) {
				metaDataAux.tipo = 'C';
			} 
			if (metaDataIndex >= 0) {
				saveValuesEnabled(metaDataIndex);
			}
			// Re-sorting moves the field into its group. With a R, b R, c C, d N, e N, f N,
			// checking Linha on f gives a, b, f, c, d, e, so the selection is moved to f's new row
			// 2 and the value list stays on that field.
			java.util.Collections.sort(metaDataAuxs);
			this.fireTableDataChanged();
			int row = this.getRow(metaDataAux);
			jTable.setRowSelectionInterval(row, row);
		}
		
		public int getRow(MetaDataAux metaDataAux) {
			return metaDataAuxs.indexOf(metaDataAux);
		}
		@Override
		public int getColumnCount() {
			return 4;
		}
		@Override
		public int getRowCount() {
			return metaDataAuxs.size();
		}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			MetaDataAux metaDataAux = metaDataAuxs.get(rowIndex);
			if (columnIndex == 0) {
				return metaDataAux.getName();
			} else if (columnIndex == 1) {
				if (metaDataAux.tipo == 'R') {
					return Boolean.TRUE;
				} else {
					return Boolean.FALSE;
				}
			} else if (columnIndex == 2) {
				if (metaDataAux.tipo == 'C') {
					return Boolean.TRUE;
				} else {
					return Boolean.FALSE;
				}
			} else if (columnIndex == 3) {
				if (metaDataAux.tipo == 'N') {
					return Boolean.TRUE;
				} else {
					return Boolean.FALSE;
				}
			} 
			return null;
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Ignores intermediate adjusting events and events from other sources; an anchor of -1
		// empties the value list.
		if (e.getValueIsAdjusting()) {
			return;
		}
		if (e.getSource() != this.jTable.getSelectionModel()) {
			return;
		}
		int rowIndex = this.jTable.getSelectionModel().getAnchorSelectionIndex();
		if (rowIndex == -1) {
			this.setMetaDataIndex(-1);
			return;
		}
		MetaDataAux metaDataAux = this.metaDataAuxs.get(rowIndex);
		// The field is looked up by name because table order differs from the generator's metadata
		// order.
		int metaDataIndex = this.treeTableModelGenerator.findMetaDataIndex(metaDataAux.name);
		this.setMetaDataIndex(metaDataIndex);
		
	}

	@Override
	protected void initAcoes() {
		Acoes.setupAcao(this);
		Acoes.buildKeyBinding(this, this.jTable, WHEN_FOCUSED, new String[]{"actionMoveSelecionadoUp","actionMoveSelecionadoDown"});
	}
	
	@ActionExtension
	public void moveSelecionadoUp() {
		int row = this.jTable.getSelectedRow();
		MetaDataAux metaDataAux = this.metaDataAuxs.get(row);
		// Reinserts the selected entry one place up, or in the same place when it is first, and
		// needs a selected row. Moves do not re-sort, so an entry can sit outside its group until
		// the next checkbox edit.
		this.metaDataAuxs.remove(row);
		int rowAux = row;
		if (rowAux > 0) {
			rowAux--;
		}
		this.metaDataAuxs.add(rowAux, metaDataAux);
		editTreeTableManagerModel.fireTableRowsUpdated(rowAux, row);
		this.jTable.setRowSelectionInterval(rowAux, rowAux);
	}

	@ActionExtension
	public void moveSelecionadoDown() {
		int row = this.jTable.getSelectedRow();
		MetaDataAux metaDataAux = this.metaDataAuxs.get(row);
		this.metaDataAuxs.remove(row);
		int rowAux = row;
		// After removal the list is one shorter, so the entry moves down unless it was last: with
		// 4 entries, row 1 goes to 2 and row 3 stays at 3.
		if (rowAux < this.metaDataAuxs.size()) {
			rowAux++;
		}
		this.metaDataAuxs.add(rowAux, metaDataAux);
		editTreeTableManagerModel.fireTableRowsUpdated(row, rowAux);
		this.jTable.setRowSelectionInterval(rowAux, rowAux);
	}
	
	public void setMetaDataIndex(int metaDataIndex) {
		if (this.metaDataIndex == metaDataIndex) {
			return;
		}
		// The list selection still belongs to the old field here, so it is saved under that index
		// before clear() empties the list and its selection.
		if (metaDataIndex >= 0) {
			this.saveValuesEnabled(this.metaDataIndex);	
		}
		this.metaDataIndex = metaDataIndex;
		valuesModel.clear();
		if (metaDataIndex < 0) {
			return;
		}
		TreeSet<Comparable<?>> values = treeTableModelGenerator.getDimensionValues(metaDataIndex);
		for (Comparable<?> value : values) {
			valuesModel.addElement(value);
		}
		TreeSet<Comparable<?>> valuesEnabled = getDimensionValuesEnabled(metaDataIndex);
		if (valuesEnabled == null) {
			return;
		}
		// The cached or generator-provided enabled values are selected one by one to show the
		// enabled set.
		for (Comparable<?> valueEnabled : valuesEnabled) {
			int index = valuesModel.indexOf(valueEnabled);
			this.jListValues.addSelectionInterval(index, index);
		}
	}

	private TreeSet<Comparable<?>> getDimensionValuesEnabled(int metaDataIndex) {
		TreeSet<Comparable<?>> valuesEnabled = valuesEnabledByMap.get(metaDataIndex);
		// A missing entry is fetched from the generator and cached. A null from the generator is
		// cached as well, but get reads it back as absent, so the generator is asked again next
		// time.
		if (valuesEnabled == null) {
			valuesEnabled = treeTableModelGenerator.getDimensionValuesEnabled(metaDataIndex);
			valuesEnabledByMap.put(metaDataIndex, valuesEnabled);
		}
		return valuesEnabled;
	}

	private void saveValuesEnabled(int metaDataIndex) {
		// Stores a new TreeSet built from the current selection, so later list changes do not
		// alter it; an empty selection stores an empty set.
		TreeSet<Comparable<?>> values = new TreeSet<Comparable<?>>();
		for (Object value : this.jListValues.getSelectedValuesList()) {
			values.add((Comparable<?>) value);
		}
		this.valuesEnabledByMap.put(metaDataIndex, values);
	}

}
