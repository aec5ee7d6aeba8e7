package com.quadelor.jbusiness.uteis;

/**
 * Existing imports still compile; all behaviour comes from com.quadelor.Debug.
 */
@Deprecated
public class Debug extends com.quadelor.Debug {

	//Utilizar novo pacote -> com.quadelor.Debug
	
}
