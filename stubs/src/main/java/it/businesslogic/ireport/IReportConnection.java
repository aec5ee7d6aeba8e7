// Stand-in for iReport classic's IReportConnection (not on any registry); only the members SysRelatorio uses.
package it.businesslogic.ireport;

public abstract class IReportConnection {

	private String name;

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public String getDescription() { return getName(); }

	public java.sql.Connection getConnection() { return null; }

	public IReportConnectionEditor getIReportConnectionEditor() { return null; }

	@Override
	public String toString() { return getName(); }
}
