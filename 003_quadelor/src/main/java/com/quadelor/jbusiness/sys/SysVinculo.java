package com.quadelor.jbusiness.sys;

/**
 * Exposes com.quadelor.sys.SysVinculo in this package and adds no behaviour.
 */
public class SysVinculo extends com.quadelor.sys.SysVinculo {

}
