/*
 * Keeps scheduler items in a list and lazily computes how overlapping items on the same row share
 * horizontal space. Adding or removing marks the layout stale. Every read through
 * getSchedulerItems, which findSchedulerItems, contains and getCount also use, re-sorts the list
 * and recomputes each item's intersectCount and intersectIndex when it is stale.
 * invalidaSchedulerItems drops the list, after which reads see null, an empty set or 0.
 */
package com.quadelor.jbusiness.gui.formScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class SchedulerItemModelDefault implements SchedulerItemModel {
	protected transient	ArrayList<SchedulerItem>	schedulerItems			;
	
	/**
	 * Initial size of the slot table and sets; grows by half, 10 to 15, when more items are active
	 * at once than it holds.
	 */
	protected transient int 						intersectLimit	= 10	;
	protected transient	boolean						intersectValid	= false	;

	@Override
	public ArrayList<SchedulerItem> getSchedulerItems() {
		revalidaIntersect();

		return schedulerItems;
	}

	@Override
	public void invalidaSchedulerItems() {
		schedulerItems = null;

		invalidaIntersect();
	}
	
	/**
	 * Matches items on the given row whose begin and end both include dateTime: an item spanning
	 * 100 to 200 matches 100 and 200 but not 201. Items with a null row or date are skipped.
	 */
	@Override	
	public HashSet<SchedulerItem> findSchedulerItems(	Comparable<Object>	schedulerLinhaId
			,											long 			dateTime) {
		HashSet<SchedulerItem> 			schedulerItems           = new HashSet<SchedulerItem>()	;
		ArrayList<SchedulerItem>		allItems				= getSchedulerItems()			;
		if (allItems == null) return schedulerItems;

		for (SchedulerItem	schedulerItem	: allItems) {
			Object						schedulerLinhaIdI		= schedulerItem.getSchedulerLinhaId()	;
			if (schedulerLinhaIdI 		== null					) continue								;
			if (!schedulerLinhaIdI.equals(schedulerLinhaId)		)	continue							;

			Long						dataBeg	=						schedulerItem.getDataBeg()				;
			if (					dataBeg 		== null			)	continue							;
			if (					dateTime		< 				dataBeg		)	continue					;

			Long						dataEnd	=						schedulerItem.getDataEnd()			;
			if (					dataEnd 		== null			)	continue							;
			if (					dateTime		> 				dataEnd		)	continue					;

			schedulerItems.add(schedulerItem);
		}

		return schedulerItems;
	}

	@Override
	public void invalidaIntersect() {
		intersectValid	= false;
	}

	@Override	
	public void revalidaIntersect() {
		if (schedulerItems == null) {
			return;
		}

		if (intersectValid) {
			return;
		}

		// Holds the items still active, meaning those overlapping the current item in sorted
		// order.
		HashSet<SchedulerItem>	intersections	=
			new HashSet<SchedulerItem>(
					intersectLimit
					)	;

		// Sorting by row, then begin, lets one pass meet overlapping items consecutively.
		Collections.sort(					schedulerItems
				,    SchedulerItemModel.schedulerItemComparator)	;

		for (SchedulerItem schedulerItem : schedulerItems) {
			HashSet<SchedulerItem>	cacheAux	=
				new HashSet<SchedulerItem>(
						intersectLimit
						)	;

			boolean[]				intersectIndexes	= new 
			boolean	[intersectLimit]	;

			// Keeps only the active items that still overlap the current one, and marks their
			// slots as taken.
			for (SchedulerItem	intersection	: intersections) {
				if (!schedulerItem.intersect(intersection)) continue;

				int intersectIndex	= intersection.getIntersectIndex();
				if (intersectIndex >= 0) {
					intersectIndexes[intersectIndex] = true;
				}

				cacheAux.add(intersection);
			}
			intersections	= cacheAux;

			intersections.add(schedulerItem);

			// The current item starts with count 1 and no slot, so it is the only one given a new
			// slot below.
			schedulerItem.resetIntersectionData();

			// Example on one row, A 0 to 10, B 5 to 15, C 12 to 20: A gets slot 0. At B, A still
			// overlaps, so B takes slot 1 and both counts become 2. At C, A has ended and B holds
			// slot 1, so C reuses slot 0 with count 2.
			int  intersectCount = intersections.size();
			// The active set grows by at most one per item, so one growth step, 10 to 15, covers a
			// count of 11.
			if (intersectCount > intersectLimit) {
				intersectLimit	*= 1.5;
				intersectIndexes	= Arrays.copyOf(					
						intersectIndexes
						,  intersectLimit	)	;
			}

			// Raises every active item's count to the current group size.
			for (SchedulerItem intersection : intersections) {
				intersection.setMaxIntersectCount(intersectCount);

				int intersectIndex	= intersection.getIntersectIndex();
				if (intersectIndex >= 0) 	continue;

				// Scans for the lowest slot not marked taken.
				for (intersectIndex = 0
						;	intersectIndexes[intersectIndex]
				&&  intersectIndex < intersectCount
				;		intersectIndex++
						)	;
				intersectIndexes[intersectIndex] = true;

				intersection.setIntersectIndex(intersectIndex);
			}
		}

		intersectValid	= true;
	}

	@Override
	public boolean addSchedulerItem(SchedulerItem	schedulerItem) {
		if (schedulerItems == null) {
			schedulerItems = new ArrayList<SchedulerItem>();
		}

		intersectValid = false;

		if (!schedulerItems.add(schedulerItem)) {
			return false;
		}

		invalidaIntersect();

		return true;
	}

	/**
	 * Removes the first entry that is the same object, and otherwise falls back to
	 * ArrayList.remove, which matches by equals, meaning row, dates and type. A null list counts
	 * as success, and no match returns false.
	 */
	@Override
	public boolean removeSchedulerItem(SchedulerItem	schedulerItem) {
		if (schedulerItems == null) {
			return true;
		}

		intersectValid	= false;

		int index = -1;
		for (int i = 0; i < schedulerItems.size(); i++) {
			if (schedulerItems.get(i) == schedulerItem) {
				index = i;
				break;
			}
		}

		if (index >= 0) {
			schedulerItems.remove(index);
		} else if (!schedulerItems.remove(schedulerItem)) {
			return false;
		}

		invalidaIntersect();

		return true;
	}

	@Override
	public boolean contains(SchedulerItem schedulerItem) {
		// Matches by equals, so a different item with the same row, dates and type counts as
		// contained; the read also refreshes the layout.
		ArrayList<SchedulerItem> schedulerItems = getSchedulerItems()	;
		if (schedulerItems == null)	return false;

		return schedulerItems.contains(schedulerItem);
	}

	@Override
	public int getCount() 														{
		ArrayList<SchedulerItem> schedulerItems	= getSchedulerItems()	;
		if (schedulerItems == null)	return 0							;

		return schedulerItems.size();
	}

}
