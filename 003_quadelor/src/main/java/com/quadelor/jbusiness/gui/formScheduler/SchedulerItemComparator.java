/*
 * Orders scheduler items by row identifier, then begin time, then end time, then type name, with
 * null before any value at each level. It reads the item fields directly, returns at the first
 * level that differs, and returns 0 when all four match. The item model sorts with this order
 * before its overlap layout pass, and SchedulerItem.equals treats a 0 result as equality.
 */
package com.quadelor.jbusiness.gui.formScheduler;

import java.math.BigDecimal;
import java.util.Comparator;

public class SchedulerItemComparator implements Comparator<SchedulerItem> {
	@Override
	public int compare(	SchedulerItem	s1
			,	SchedulerItem	s2) {
		int cmp	= 0;

		// A null row against row 7 returns -1, and the reverse returns 1.
		if (s1.schedulerLinhaId == null && s2.schedulerLinhaId != null) {
			return -1;
		}
		if (s1.schedulerLinhaId != null && s2.schedulerLinhaId == null) {
			return 1;
		}
		if (s1.schedulerLinhaId != null && s2.schedulerLinhaId != null) {
			// Line ids of different classes are ordered by class hash. Integer, String and
			// BigDecimal use their natural order, and any other type is ordered by hash
			// code.
			if (!s1.schedulerLinhaId.getClass().equals(s2.schedulerLinhaId.getClass())) {
				cmp	= Integer.compare(s1.schedulerLinhaId.getClass().hashCode()
				,		s2.schedulerLinhaId.getClass().hashCode());
			} else if (s1.schedulerLinhaId instanceof Integer) {
				cmp	= ((Integer)		s1.schedulerLinhaId)
				.compareTo((Integer)	s2.schedulerLinhaId);
			} else if (s1.schedulerLinhaId instanceof String) {
				cmp	= ((String)		s1.schedulerLinhaId)
				.compareTo((String)		s2.schedulerLinhaId);
			} else if (s1.schedulerLinhaId instanceof BigDecimal) {
				cmp	= ((BigDecimal)	s1.schedulerLinhaId)
				.compareTo((BigDecimal)	s2.schedulerLinhaId);
			} else {
				cmp	= Integer.compare(s1.schedulerLinhaId.hashCode()
				,		s2.schedulerLinhaId.hashCode());
			}	
		}

		if (cmp != 0) {
			return cmp;
		}

		// On equal rows, begins 100 and 200 give -1 from Long.compareTo.
		if (s1.dataBeg == null && s2.dataBeg != null) {
			return -1;
		}
		if (s1.dataBeg != null && s2.dataBeg == null) {
			return 1;
		}
		if (s1.dataBeg != null && s2.dataBeg != null) {
			cmp	= s1.dataBeg.compareTo(s2.dataBeg);
		}
		if (cmp != 0) {
			return cmp;
		}

		if (s1.dataEnd == null && s2.dataEnd != null) {
			return -1;
		}
		if (s1.dataEnd != null && s2.dataEnd == null) {
			return 1;
		}
		if (s1.dataEnd != null && s2.dataEnd != null) {
			cmp	= s1.dataEnd.compareTo(s2.dataEnd);
		}
		if (cmp != 0) {
			return cmp;
		}

		// Type names compare with String.compareTo; id and description never take part, so items
		// that differ only there compare as 0.
		if (s1.nomeTipo == null && s2.nomeTipo != null) {
			return -1;
		}
		if (s1.nomeTipo != null && s2.nomeTipo == null) {
			return 1;
		}
		if (s1.nomeTipo != null && s2.nomeTipo != null) {
			cmp	= s1.nomeTipo.compareTo(s2.nomeTipo);
		}
		if (cmp != 0) {
			return cmp;
		}

		return 0;
	}
}
