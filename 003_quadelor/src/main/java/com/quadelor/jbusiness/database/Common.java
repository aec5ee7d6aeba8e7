/*
 * Builds a five-character zero-padded suffix from a CFOPID, empty for zero.
 */
package com.quadelor.jbusiness.database;

import com.quadelor.jbusiness.uteis.UtilString;

public class Common
{
	public static String getExtensao(int CFOPID)
	{
		if (CFOPID == 0) return "";
		
		return UtilString.right("00000" + CFOPID, 5);
	}
}
