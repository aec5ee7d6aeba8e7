/*
 * Parse-tree node for the SQL parser that reports its inherited id as the node type.
 */
package com.quadelor.parsers.mssql;

public class MsSqlNode extends SimpleNode {
    public MsSqlNode(int i) {
        super(i);
    }

    public MsSqlNode(Parser p, int i) {
        super(p, i);
    }

    public int getNodeType() {
        return this.id;
    }
}
