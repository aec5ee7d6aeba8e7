package com.quadelor.jbusiness.gui.formScheduler;

import java.util.Comparator;

/**
 * Different classes are ordered by class hash, and Comparable values of the same class by natural
 * order. Any other type is ordered by hash code, so objects with equal hashes compare as 0.
 */
public class SchedulerLinhaComparator<T> implements Comparator<T> {

	@Override
	public int compare(T	o1
						,	T	o2) {
		int 		cmp	= 0;

		if (!o1.getClass().equals(o2.getClass())) {
			cmp=  Integer.compare(o1.getClass().hashCode(),
			o2.getClass().hashCode());
		} else if (o1 instanceof Comparable<?>) {
			cmp = ((Comparable<T>)o1).compareTo(o2);
		} else {
			cmp=  Integer.compare(o1.hashCode(),
			o2.hashCode());
		}

		return cmp;
	}

}
