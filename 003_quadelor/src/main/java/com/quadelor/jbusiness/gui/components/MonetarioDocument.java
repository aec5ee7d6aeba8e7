package com.quadelor.jbusiness.gui.components;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document of a monetary field: digits typed enter from the right, as in a cash register, and the
 * text is always shown with two decimals ("1.234,56"). The offset of an insert is not used, and a
 * removal takes off the last digits. getMaximumLength limits the number of digits.
 */
public class MonetarioDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private final DecimalFormat decimalFormat = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR")));
	private String digitos = "";
	private int limit;

	public int getMaximumLength() {
		return limit;
	}

	public void setMaximumLength(int limit) {
		this.limit = limit;
	}

	private BigDecimal getValor() {
		if (digitos.isEmpty())
			return BigDecimal.ZERO.setScale(2);
		return new BigDecimal(digitos).movePointLeft(2);
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null)
			return;
		String novos = digitos + str.replaceAll("[^0-9]", "");
		// Leading zeros carry no value.
		novos = novos.replaceFirst("^0+", "");
		if (limit > 0 && novos.length() > limit)
			return;
		digitos = novos;
		reformata(a);
	}

	@Override
	public void remove(int offs, int len) throws BadLocationException {
		// Each removed character takes off one digit from the right.
		int n = Math.min(len, digitos.length());
		digitos = digitos.substring(0, digitos.length() - n);
		reformata(null);
	}

	private void reformata(AttributeSet a) throws BadLocationException {
		String texto = decimalFormat.format(getValor());
		super.remove(0, getLength());
		super.insertString(0, texto, a);
	}
}
