/*
 * Deprecated bridge inheriting com.quadelor.Nulls; nullIf forwards both strings with
 * SysExecucao.collator prepended.
 */
package com.quadelor.jbusiness.uteis;

import com.quadelor.sys.SysExecucao;

@Deprecated
public class Nulls extends com.quadelor.Nulls {

	//Utilizar novo pacote -> com.quadelor.Nulls
	
	public static String nullIf(String valor, String condicao) { return com.quadelor.Nulls.nullIf(SysExecucao.collator, valor, condicao);}

}
