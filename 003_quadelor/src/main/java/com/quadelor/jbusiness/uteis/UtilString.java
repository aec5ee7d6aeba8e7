/*
 * Deprecated empty subclass that exposes the same-named parent class from this package.
 */
package com.quadelor.jbusiness.uteis;

@Deprecated
public class UtilString extends com.quadelor.UtilString {
	
	
}
