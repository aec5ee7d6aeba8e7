/*
 * Declares an empty public class with no fields or methods.
 */
package com.quadelor.jbusiness.database.mssql.comp;

public class CompCopia {
}
