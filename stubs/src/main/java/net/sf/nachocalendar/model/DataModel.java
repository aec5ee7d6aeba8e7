// Stand-in for NachoCalendar's DataModel: data attached to the days, handed to the day renderer.
package net.sf.nachocalendar.model;

import java.util.Date;

public interface DataModel {

	/**
	 * Dado associado ao dia, ou null.
	 */
	Object getData(Date dia);

} //DataModel
