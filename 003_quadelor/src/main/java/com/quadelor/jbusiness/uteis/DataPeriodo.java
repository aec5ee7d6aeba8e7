package com.quadelor.jbusiness.uteis;

/**
 * Existing imports still compile; all behaviour comes from com.quadelor.DataPeriodo.
 */
@Deprecated
public class DataPeriodo extends com.quadelor.DataPeriodo {

	//Utilizar novo pacote -> com.quadelor.DataPeriodo
}
