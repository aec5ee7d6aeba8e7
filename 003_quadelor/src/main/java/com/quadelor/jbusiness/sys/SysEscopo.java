/*
 * Empty subclass; all behavior is inherited from escopo.SysEscopo.
 */
package com.quadelor.jbusiness.sys;

public class SysEscopo extends com.quadelor.sys.escopo.SysEscopo {
}
