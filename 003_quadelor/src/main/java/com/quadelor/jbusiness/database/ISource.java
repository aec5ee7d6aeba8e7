/*
 * Anything that can report the CFOP id it belongs to.
 */
package com.quadelor.jbusiness.database;

public interface ISource
{
	public int getCfopId();
}
