/*
 * Orders sibling nodes by the BigDecimal that TreeTableModelGenerator reports for one measure
 * where each node crosses a fixed node of the other axis. Type 'R' sorts row nodes against a fixed
 * column node and 'C' sorts column nodes against a fixed row node. Instances are made only through
 * the two factories, always ascending at first, and ObjectNode.getChildrenOrdered applies them
 * once set with setComparator.
 */
package com.quadelor.jbusiness.gui.formTreeTable;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * Comparador de linhas e colunas identificadas por tipo 'R' para linhas e
 * 'C' para colunas e sao baseados no modelo gerado.
 */
public class TreeTableComparator implements Comparator<ObjectNode> {

	private TreeTableModelGenerator treeTableModelGenerator;
	/**
	 * The fixed node of the other axis; the nodes being compared supply the varying coordinate.
	 */
	private ObjectNode objectNode;
	private char tipo;
	private Measure measure;
	private boolean isAscending = true;
	
	public static TreeTableComparator createComparatorRow(TreeTableModelGenerator treeTableModelGenerator,
			ObjectNode objectNode, Measure measure)
	{
		return new TreeTableComparator(treeTableModelGenerator, objectNode, 'R', measure, true);
	}
	public static TreeTableComparator createComparatorCol(TreeTableModelGenerator treeTableModelGenerator,
			ObjectNode objectNode, Measure measure)
	{
		return new TreeTableComparator(treeTableModelGenerator, objectNode, 'C', measure, true);
	}
	private TreeTableComparator(TreeTableModelGenerator treeTableModelGenerator,
			ObjectNode objectNode, char tipo, Measure measure, boolean isAscending)
	{
		this.treeTableModelGenerator = treeTableModelGenerator;
		this.objectNode = objectNode;
		this.tipo = tipo;
		this.measure = measure;
		this.isAscending = isAscending;
	}
	

	public ObjectNode getObjectNode() {
		return objectNode;
	}
	public void setObjectNode(ObjectNode objectNode) {
		this.objectNode = objectNode;
	}
	public Measure getMeasure() {
		return measure;
	}
	public void setMeasure(Measure measure) {
		this.measure = measure;
	}
	public boolean isAscending() {
		return isAscending;
	}
	public void setAscending(boolean isAscending) {
		this.isAscending = isAscending;
	}
	
	/**
	 * Missing values sort first when ascending and last when descending: null against 5 gives -1
	 * ascending and 1 descending. Descending swaps the operands, so 7 against 5 gives 1 and 7
	 * comes first. BigDecimal.compareTo ignores scale, so 2.0 and 2.00 tie.
	 */
	public int compare(ObjectNode o1, ObjectNode o2) {
		BigDecimal value1 = null, value2 = null;
		// The row node is always passed as the first coordinate and the column node as the second,
		// which is why the arguments swap between 'R' and 'C'.
		if (tipo == 'R') {
			//ta ordenando as linhas
			value1 = treeTableModelGenerator.getContentModelValue(o1, objectNode, measure);
			value2 = treeTableModelGenerator.getContentModelValue(o2, objectNode, measure);
		} else if (tipo == 'C') {
			value1 = treeTableModelGenerator.getContentModelValue(objectNode, o1, measure);
			value2 = treeTableModelGenerator.getContentModelValue(objectNode, o2, measure);
		}
		if (value1 == null && value2 == null)
			return 0;
		if (value1 == null && isAscending || value2 == null && !isAscending)
			return -1;
		if (value2 == null && isAscending || value1 == null && !isAscending)
			return 1;
		if (isAscending)
			return value1.compareTo(value2);
		if (!isAscending)
			return value2.compareTo(value1);
		return 0;
	}

}
