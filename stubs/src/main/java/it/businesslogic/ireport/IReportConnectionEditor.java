// Stand-in for iReport classic's connection editor type (not on any registry); only the members SysRelatorio uses.
package it.businesslogic.ireport;

public interface IReportConnectionEditor {
}
