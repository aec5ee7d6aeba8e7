package com.quadelor.jbusiness.sys;

/**
 * Exposes com.quadelor.sys.valor.SysValorBoolean in this package and adds no behaviour.
 */
public class SysValorBoolean extends com.quadelor.sys.valor.SysValorBoolean {

}
