/*
 * Checks field value holders: dates keep their milliseconds in SQL, decimals give short text,
 * typed text parses back, and setting an equal number reports no change.
 */
package com.quadelor.sys.valor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.filtro.SysFiltro;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/** Values of fields set from Java objects and typed text, and the SQL text they give. */
public class SysValorTest {

	@Test
	public void dataComMilissegundosNoSql() {
		SysValorDateTime data = new SysValorDateTime();
		// The calendar uses the default time zone, and the 5 added milliseconds must appear as
		// .005 in the SQL.
		data.updateValor(new Date(new GregorianCalendar(2026, Calendar.FEBRUARY, 10, 8, 30, 15).getTimeInMillis() + 5));
		assertEquals("CONVERT(DATETIME, '2026-02-10 08:30:15.005', 121)", data.getValorStringSql());
	}

	@Test
	public void numeroComDecimaisSemExpansaoBinaria() {
		SysValorDecimal decimal = new SysValorDecimal();
		decimal.updateValor(0.1d);
		assertEquals("0.1", decimal.getValorStringSql());
		// the text typed in a float field's cell
		SysCampoFormatado campo = new SysCampoFormatado();
		campo.setNome("Taxa");
		campo.setIfDataType(34);
		SysValorFloat flutuante = new SysValorFloat(campo, (SysFiltro) null);
		// The text is made by the field's own NumberFormat, so parsing it back goes through the
		// same format.
		flutuante.updateValor(campo.getNumberFormat().format(0.1));
		assertEquals(0.1d, flutuante.getValor());
	}

	@Test
	public void mesmoValorDeOutroTipoNaoEAlteracao() {
		SysValorFloat flutuante = new SysValorFloat();
		flutuante.updateValor(1.5f);
		// updateValor must return false for a value equal to the one held, even when its boxed
		// type differs, as with the short below.
		assertFalse(flutuante.updateValor(1.5f));
		SysValorInt inteiro = new SysValorInt();
		inteiro.updateValor(7);
		assertFalse(inteiro.updateValor((short) 7));
	}
}
