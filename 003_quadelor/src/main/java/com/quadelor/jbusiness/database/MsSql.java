/*
 * Deprecated empty subclass of Sql that adds no behaviour of its own.
 */
package com.quadelor.jbusiness.database;

@Deprecated
public class MsSql extends Sql {

}
