package com.quadelor.jbusiness.gui.formScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;

import org.junit.Test;

public class SchedulerItemModelDefaultTest {

	private static SchedulerItem item(String linha, long beg, long end) {
		return new SchedulerItem(new Object[] { 0, linha, beg, end, "T", null });
	}

	/** Items come back ordered by line then begin; overlapping ones share the line in columns. */
	@Test
	public void ordenaEDistribuiSobreposicoes() {
		SchedulerItemModelDefault model = new SchedulerItemModelDefault();
		SchedulerItem c = item("R1", 100, 110);
		SchedulerItem b = item("R1", 5, 20);
		SchedulerItem a = item("R1", 0, 10);
		SchedulerItem d = item("R0", 50, 60);
		SchedulerItem e = item("R1", 20, 30); // touches b's end: half-open ranges do not overlap
		for (SchedulerItem i : new SchedulerItem[] { c, b, a, d, e }) model.addSchedulerItem(i);

		ArrayList<SchedulerItem> items = model.getSchedulerItems();
		assertSame(d, items.get(0));
		assertSame(a, items.get(1));
		assertSame(b, items.get(2));
		assertSame(e, items.get(3));
		assertSame(c, items.get(4));

		assertEquals(2, a.getIntersectCount());
		assertEquals(2, b.getIntersectCount());
		assertEquals(0, a.getIntersectIndex());
		assertEquals(1, b.getIntersectIndex());
		assertEquals(1, e.getIntersectCount());
		assertEquals(0, e.getIntersectIndex());
		assertEquals(1, d.getIntersectCount());
	}

	/** Of two items that compare equal, removing the second one leaves the first. */
	@Test
	public void removeOProprioItem() {
		SchedulerItemModelDefault model = new SchedulerItemModelDefault();
		SchedulerItem a = item("R1", 0, 10), b = item("R1", 0, 10);
		model.addSchedulerItem(a);
		model.addSchedulerItem(b);
		model.removeSchedulerItem(b);
		assertSame(a, model.getSchedulerItems().get(0));
	}
}
