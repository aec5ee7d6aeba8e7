/*
 * Exposes a cfop id; SysCampoCompilador supplies it from its table.
 */
package com.quadelor.comp;

public abstract interface ISource
{
  public abstract int getCfopId();
}
