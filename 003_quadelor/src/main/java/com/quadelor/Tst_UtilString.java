/*
 * Holds JUnit 4 tests for the static helpers of UtilString; the class has no TestCase base, so
 * checks go through the static Assert methods. The hex test converts a string to bytes with toHex,
 * converts the bytes back with fromHex and compares the result with the input while ignoring
 * letter case.
 */
package com.quadelor;

import org.junit.Assert;
import org.junit.Test;

public class Tst_UtilString 
{

	@Test
	public void testNum2Space() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testNum2Chars() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testFormataStringStringCharInt() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testFormataStringStringCharIntChar() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testMid() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testLeft() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testRight() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testSplit() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testSplitInt() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testConverteTipoFimLinha() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testLineToMultiline() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testReplaceLiteralStringStringString() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testReplaceLiteralDateString() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testFormatLiteral() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testFormatSQLDate() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testReplaceLiteralObjectString() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testReplaceLiteralStringString() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testIndentString() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testIndentStringBuffer() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testInStrStringString() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testInStrIntStringStringInt() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testInStrIntStringString() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testSubstParameter() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testCanonicalizeClassName() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testSplitClassname() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testIsArchiveFileName() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testIsClassFileName() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testIsNumeric() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testLenght() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testAppendStringDocumentString() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testAppendStringDocumentStringAttributeSet() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testFromHex() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testToHex() 
	{
		// teste de conversão hex de ida e volta
		String originalPar   = "000fF0Ff" ;	//string tamanho par
		// This input covers every hex digit from 0 to F, some of them in mixed case, so each digit
		// value is converted in both directions.
		String originalImpar = "00112233445566778899AABbCCdDEEFF";
		// toHex takes hex text and returns bytes, and fromHex in the next steps turns those bytes
		// back into text.
		byte [] hexPar   = UtilString.toHex (originalPar)   ;
		byte [] hexImpar = UtilString.toHex (originalImpar) ;
		// Each array is converted back on its own, so the two assertions report on the two inputs
		// independently.
		String desconvertidoPar   = UtilString.fromHex (hexPar)   ;
		String desconvertidoImpar = UtilString.fromHex (hexImpar) ;
		// equalsIgnoreCase lets the round trip pass whatever letter case fromHex writes, since the
		// inputs mix upper and lower case as in fF and Bb.
		Assert.assertTrue("Conversão errada!",desconvertidoPar.equalsIgnoreCase(originalPar));
		Assert.assertTrue("Conversão errada!",desconvertidoImpar.equalsIgnoreCase(originalImpar));
	}

	@Test
	public void testTestaFormataString() {
		Assert.fail("Not yet implemented");
	}

}
