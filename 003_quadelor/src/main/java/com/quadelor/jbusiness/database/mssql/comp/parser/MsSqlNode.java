package com.quadelor.jbusiness.database.mssql.comp.parser;

public class MsSqlNode extends SimpleNode {

	public MsSqlNode(int i) {
		super(i);
	}

	public MsSqlNode(Parser p, int i) {
		super(p, i);
	}

	/** Retorna o tipo de nodo que eh este */
	public int getNodeType() {
		// This is the inherited id, set from the int passed to either constructor.
		return id;
	}
}
