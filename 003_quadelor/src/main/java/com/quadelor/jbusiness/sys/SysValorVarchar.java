package com.quadelor.jbusiness.sys;

/**
 * Exposes com.quadelor.sys.valor.SysValorVarchar in this package and adds no behaviour.
 */
public class SysValorVarchar extends com.quadelor.sys.valor.SysValorVarchar {

}
