/*
 * Checks DataPeriodo's periods against today's calendar and some of its text helpers. Neighbouring
 * weeks must meet one second apart, and year periods must start on January 1 at midnight. It also
 * checks date formatting, rounding down to the month, and a number parse that fails.
 */
package com.quadelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The periods a date filter offers (EditPeriodo) and the texts it shows and reads. */
public class DataPeriodoTest {

	/**
	 * Adds one second, the step from a period's last instant to the next period's first.
	 */
	private static Date depois(Date data) {
		return new Date(data.getTime() + 1000);
	}

	@Test
	public void semanasEAnos() {
		Date hoje = DataPeriodo.getToday().getTime();
		Date[] esta = DataPeriodo.getPeriodoWeekThis();
		assertFalse(hoje.before(esta[0]) || hoje.after(esta[1]));
		// Last week ends one second before this week starts, and the 02 variants must meet this
		// week in the same way.
		assertEquals(esta[0], depois(DataPeriodo.getPeriodoWeekLast()[1]));
		assertEquals(depois(esta[1]), DataPeriodo.getPeriodoWeekNext()[0]);
		assertEquals(esta[0], depois(DataPeriodo.getPeriodoWeekLast02()[1]));
		assertEquals(depois(esta[1]), DataPeriodo.getPeriodoWeekNext02()[0]);
		Calendar ano = DataPeriodo.getToday();
		Calendar inicio = new GregorianCalendar(ano.get(Calendar.YEAR), Calendar.JANUARY, 1);
		assertEquals(inicio.getTime(), DataPeriodo.getPeriodoYearThis()[0]);
		inicio.add(Calendar.YEAR, -1);
		assertEquals(inicio.getTime(), DataPeriodo.getPeriodoYearLast()[0]);
		inicio.add(Calendar.YEAR, 2);
		assertEquals(inicio.getTime(), DataPeriodo.getPeriodoYearNext()[0]);
	}

	@Test
	public void textos() {
		Calendar data = new GregorianCalendar(2010, Calendar.MARCH, 5, 14, 30);
		assertEquals("5/3/2010 14:30", DataPeriodo.formate(new Timestamp(data.getTimeInMillis()), "dd/MM/yyyy HH:mm"));
		// Rounding 5 March 14:30 to the month with step 1 must give 1 March at midnight.
		assertEquals(new GregorianCalendar(2010, Calendar.MARCH, 1).getTime(), DataPeriodo.getCalendarRounded(data, Calendar.MONTH, 1).getTime());
		// Trailing letters make the whole text unreadable as a number, so the result is null
		// rather than 12.
		assertNull(Conversion.toNumber("12abc"));
	}
}
