package com.quadelor.jbusiness.uteis;

/**
 * Existing imports still compile; all behaviour comes from com.quadelor.Conversion.
 */
@Deprecated
public class Conversion extends com.quadelor.Conversion {

	//Utilizar novo pacote -> com.quadelor.Conversion
}
