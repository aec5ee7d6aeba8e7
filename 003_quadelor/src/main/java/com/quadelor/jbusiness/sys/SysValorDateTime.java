package com.quadelor.jbusiness.sys;

/**
 * Exposes com.quadelor.sys.valor.SysValorDateTime in this package and adds no behaviour.
 */
public class SysValorDateTime extends com.quadelor.sys.valor.SysValorDateTime {

}
