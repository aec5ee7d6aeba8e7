/*
 * Holds one shared, mutable static formatter for day/month/two-digit-year hour:minute:second text.
 */
package com.quadelor.jbusiness;

import java.text.SimpleDateFormat;

public class Globais {

	@Deprecated
	public static SimpleDateFormat	Df	= new SimpleDateFormat("dd/MM/yy HH:mm:ss");

}
