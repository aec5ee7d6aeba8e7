/*
 * Contract for the collection of items behind a scheduler view: listing, adding, removing,
 * containment, counting, lookup by row and instant, and invalidating or recomputing the overlap
 * layout. The comparator constant defines the ordering used for sorting and for SchedulerItem
 * equality.
 */
package com.quadelor.jbusiness.gui.formScheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

public interface SchedulerItemModel {
	public static final	Comparator<SchedulerItem>	schedulerItemComparator
	= new SchedulerItemComparator();

	public ArrayList<SchedulerItem> getSchedulerItems()								;
	
	public void invalidaSchedulerItems()											;

	public HashSet<SchedulerItem> findSchedulerItems(	Comparable<Object>	schedulerLinhaId
			,											long 			date								);

	public void invalidaIntersect ()												;
	
	public void revalidaIntersect ()												;

	public boolean addSchedulerItem(	SchedulerItem	schedulerItem)			;
	
	public boolean removeSchedulerItem(	SchedulerItem	schedulerItem)			;

	public boolean contains(	SchedulerItem schedulerItem)						;

	public int getCount()															; 	
}
