// Stand-in for iReport classic's JDBCConnection (not on any registry); only the members SysRelatorio uses.
package it.businesslogic.ireport.connection;

import it.businesslogic.ireport.IReportConnection;

public class JDBCConnection extends IReportConnection {

	private String database;

	public String getDatabase() { return database; }
}
