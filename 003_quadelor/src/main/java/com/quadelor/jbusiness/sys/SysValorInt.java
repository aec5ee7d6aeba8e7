package com.quadelor.jbusiness.sys;

/**
 * Exposes com.quadelor.sys.valor.SysValorInt in this package and adds no behaviour.
 */
public class SysValorInt extends com.quadelor.sys.valor.SysValorInt {

}
