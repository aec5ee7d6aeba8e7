/*
 * Builds a tree of nodes keyed by Comparable values, one level per element of a path handed to
 * addChildren, reusing an existing node when a key repeats at that level. Each node keeps its
 * non-null-keyed children in a TreeMap, in natural key order, plus one extra slot for a null key.
 * A flattened row list is cached per node: a pre-order walk that descends only into expanded nodes
 * and orders siblings with the node's comparator. Any change to children, expansion or comparator
 * clears that cache on the node and on every ancestor, so the list is rebuilt on next use.
 */
package com.quadelor.jbusiness.gui.formTreeTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * Arvore interna de visualizacao
 */
public class ObjectNode
{
	protected Comparable<?> object;
	/**
	 * Null keys cannot go into a naturally ordered TreeMap, which is why they live in childrenNull
	 * instead.
	 */
	protected final TreeMap<Comparable<?>, ObjectNode> childrenByComparable = new TreeMap<>();
	protected ObjectNode childrenNull;
	protected ObjectNode objectNodeParent;
	protected int        width;
	protected TreeTableComparator comparator;
	protected ArrayList<ObjectNode> objectNodes;
	
	protected boolean isExpanded = true;

	public ObjectNode(Comparable<?> object) {
		this(null, object);
	}

	/**
	 * The parent link is set before registering, so the invalidation triggered inside addChildren
	 * reaches the parent and its ancestors; a new node starts collapsed with width 50.
	 */
	public ObjectNode(ObjectNode objectNodeParent, Comparable<?> object) {
		this.objectNodeParent = objectNodeParent;
		this.object = object;
		if (objectNodeParent != null)
			objectNodeParent.addChildren(this);
		setIsExpanded(false);
		setWidth(50);
	}
	public ObjectNode getObjectNodeParent() {
		return objectNodeParent;
	}
	public Comparable<?> getObject() {
		return object;
	}
	public boolean isLeaf() {
		if (getChildren().length == 0)
			return true;
		return false;
	}
	public void setIsExpanded( boolean isExpanded) {
		this.isExpanded = isExpanded;
		
		//invalida o array tree dos filhos
		invalidaObjectNodes();
	}
	public boolean isExpanded() {
		return isExpanded;
	}
	/**
	 * The null-keyed child, when present, always comes first, followed by the others in key order.
	 */
	public ObjectNode[] getChildren() {
		if (childrenNull == null) {
			return childrenByComparable.values().toArray(new ObjectNode[0]);
		}
		int size = childrenByComparable.size() + 1;
		ObjectNode objectNodes[] = new ObjectNode[size];
		objectNodes[0] = childrenNull;
		System.arraycopy(childrenByComparable.values().toArray(new ObjectNode[0]), 0, objectNodes, 1, size-1);
		return objectNodes;
	}
	/**
	 * Returns the root-first chain padded with nulls to maxDeep+1 slots; a node two levels below
	 * the root with maxDeep 3 gives [root, a, b, null]. maxDeep must be at least getDeep().
	 */
	public ObjectNode[] getPath(int maxDeep) {
		ObjectNode aux[] = new ObjectNode[maxDeep+1];
		ObjectNode obj = this;
		int i=0;
		while (true) {
			aux[i] = obj;
			obj = obj.getObjectNodeParent();
			if (obj == null)
				break;
			i++;
		}
		ObjectNode path[] = new ObjectNode[maxDeep+1];
		for (int j=0; j<=i; j++) 
			path[j] = aux[i-j];
		return path;
	}
	
	public void setComparator(TreeTableComparator comparator)
	{
		this.comparator = comparator;
		invalidaObjectNodes();
	}
	public TreeTableComparator getComparator()
	{
		return comparator;
	}

	/**
	 * getChildren returns a fresh array, so sorting it leaves the map order untouched.
	 */
	public ObjectNode[] getChildrenOrdered() {
		ObjectNode[] _objectNodes = getChildren();
		if (comparator == null)
			return _objectNodes;
		
		Arrays.sort(_objectNodes, comparator);
		
		//considerando ordena num array apenas
		return _objectNodes;
	}
	/**
	 * Result slot 0 is this node and slot k+1 the node for path[k]; path {"A","B"} yields [this,
	 * A, B], and an empty path yields just [this].
	 */
	public ObjectNode[] addChildren(Comparable<?>[] path) {
		if (path == null)
			return null;
		int size = path.length;
		ObjectNode objectNodes[] = new ObjectNode[size+1];
		objectNodes[0] = this;
		if (size > 0)
			addChildren(path, 0, objectNodes);
		return objectNodes;
	}
	/**
	 * Each level looks up the key, creates the child if absent, records it, then recurses into
	 * that child with the next path element.
	 */
	private void addChildren(Comparable<?>[] path, int deph, ObjectNode objectNodes[]) {
		if (path == null)
			return;
		ObjectNode children = null;
		Comparable<?> obj = path[deph];
		if (obj == null)
			children = childrenNull;
		else
			children = childrenByComparable.get(obj);
		
		if (children == null)
			children = new ObjectNode(this, obj);
		
		objectNodes[deph+1] = children;
		
		deph++;
		if (path.length <= deph)
			return;
		children.addChildren(path, deph, objectNodes);
	}
	public void addChildren(ObjectNode child) {
		Comparable<?> obj = child.getObject();
		//Verificar pognteiro e add (para forcar a recriacao)
		if (obj == null) {
			// A later child with the same key replaces the earlier one in its slot.
			childrenNull = child;
		} else
			childrenByComparable.put(obj, child);
		
		invalidaObjectNodes();
	}
	public boolean pathBelongsTo(Comparable<?>[] path, ObjectNode objectNode) {
		if (objectNode == this)
			return true;
		if (path == null || path.length == 0)
			return false;
		return pathBelongsTo(path, 0, objectNode);
	}
	/**
	 * Follows only the nodes named by the path and stops with true at the first one that is the
	 * target; a missing key or an exhausted path gives false.
	 */
	public boolean pathBelongsTo(Comparable<?>[] path, int deph, ObjectNode objectNode) {
		if (path == null)
			return false;
		ObjectNode children = null;
		Comparable<?> obj = path[deph];
		if (obj == null)
			children = childrenNull;
		else
			children = childrenByComparable.get(obj);
		
		if (children == objectNode)
			return true;
		if (children == null)
			return false;
		
		deph++;
		if (path.length <= deph)
			return false;
		return children.pathBelongsTo(path, deph, objectNode);
	}
	public void clear() {
		for (ObjectNode objectNode : childrenByComparable.values()) {
			objectNode.clear();
		}
		isExpanded = false;
		childrenNull = null;
		childrenByComparable.clear();
		objectNodeParent = null;
		objectNodes = null;
	}
	public void removeChildren(ObjectNode objectNode) {
		Comparable<?> obj = objectNode.getObject();
		objectNode.objectNodeParent = null;
		if (obj == null) {
			childrenNull = null;
		} else
			childrenByComparable.remove(obj);
		
		invalidaObjectNodes();
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getWidth() {
		return width;
	}
	/**
	 * A node of width 50, expanded, with two collapsed leaf children of width 50 gives 150;
	 * collapsed it gives 50.
	 */
	public int getWidthTotal() {
		int w = getWidth();
		if (isExpanded())
			w += getWidthOfChildren();
		return w;
	}
	public int getWidthOfChildren() {
		int w = 0;
		for (ObjectNode objectNode: getChildren()) {
			w += objectNode.getWidthTotal();
		}
		return w;
	}
	public int getDeep() {
		ObjectNode ObjectNodeParent = getObjectNodeParent();
		if (ObjectNodeParent == null)
			return 0;
		return ObjectNodeParent.getDeep() + 1;
	}
	/**
	 * Counts levels below this node: a leaf gives 0, a node with only leaf children gives 1.
	 */
	public int getMaxDeepFromHere() {
		int deep0 = 0;
		for (ObjectNode objectNode : getChildren()) {
			int deepI = objectNode.getMaxDeepFromHere();
			deep0 = Math.max(deep0, deepI+1);
		}
		return deep0;
	}
	/**
	 * Index 0 is this node; getObjectNode and getIndexOf index into this same cached list.
	 */
	public ArrayList<ObjectNode> getObjectNodes() {
		if (objectNodes != null)
			return objectNodes;
		objectNodes = new ArrayList<ObjectNode>();
		fillObjectNodes(objectNodes);
		return objectNodes;
	}
	/**
	 * Like fillObjectNodes but descends into collapsed nodes too, and it does not touch the cache.
	 */
	public void fillObjectNodesAll(ArrayList<ObjectNode> objectNodes) {
		objectNodes.add(this);
		for (ObjectNode children : getChildrenOrdered()) {
			children.fillObjectNodesAll(objectNodes);
		}
	}
	public void fillObjectNodes(ArrayList<ObjectNode> objectNodes) {
		objectNodes.add(this);
		if (!isExpanded())
			return;
		for (ObjectNode children : getChildrenOrdered()) {
			children.fillObjectNodes(objectNodes);
		}
	}
	public ObjectNode getObjectNode(int index) {
		ArrayList<ObjectNode> objectNodes = getObjectNodes();
		return objectNodes.get(index);
	}
	public int getIndexOf(ObjectNode objectNode) {
		ArrayList<ObjectNode> objectNodes = getObjectNodes();
		return objectNodes.indexOf(objectNode);
	}
	
	/**
	 * Ancestors are cleared as well, because each ancestor's flattened list contains this node's
	 * rows.
	 */
	public void invalidaObjectNodes() {
		//para tudo nos parents
		ObjectNode objectNode = this;
		ObjectNode objectNodeParent = objectNode.getObjectNodeParent();
		if (objectNodeParent != null)
			objectNodeParent.invalidaObjectNodes();
		
		objectNodes = null;
	}
	
	
	public String toString() {
		return object + "";
	}
}
