/*
 * Tests static helpers of Conversion and PattReplace: a text encrypt and decrypt round trip,
 * byte-to-int conversions, accent removal, a combined hash over mixed values and the splitting of
 * tab-separated pattern-replace rules. The class extends the JUnit 3 TestCase and also carries
 * JUnit 4 @Test marks, so assertTrue and fail come from TestCase. Each test builds its own inputs
 * and shares no state with the others, so they can run in any order.
 */
package com.quadelor;

import java.math.BigDecimal;
import java.util.Arrays;

import junit.framework.TestCase;

import org.junit.Test;

public class Tst_Conversion extends TestCase{

	@Test
	public void testToStringDateString() {
		fail("Not yet implemented");
	}

	@Test
	public void testToStringObject() {
		fail("Not yet implemented");
	}

	@Test
	public void testToStringSql() {
		fail("Not yet implemented");
	}

	@Test
	public void testToBoolIntegerArray() {
		fail("Not yet implemented");
	}

	@Test
	public void testToBoolString() {
		fail("Not yet implemented");
	}

	@Test
	public void testToIntBooleanArray() {
		fail("Not yet implemented");
	}

	@Test
	public void testToIntString() {
		fail("Not yet implemented");
	}

	@Test
	public void testToInteger() {
		fail("Not yet implemented");
	}

	@Test
	public void testToDateTimeInicial() {
		fail("Not yet implemented");
	}

	@Test
	public void testToDateString() {
		fail("Not yet implemented");
	}

	@Test
	public void testToDateTimeFinal() {
		fail("Not yet implemented");
	}

	@Test
	public void testToDateInicialString() {
		fail("Not yet implemented");
	}

	@Test
	public void testToDateInicialDate() {
		fail("Not yet implemented");
	}

	@Test
	public void testToDateFinalString() {
		fail("Not yet implemented");
	}

	@Test
	public void testToDateFinalDate() {
		fail("Not yet implemented");
	}

	@Test
	public void testToDateTime() {
		fail("Not yet implemented");
	}

	@Test
	public void testToDateStringString() {
		fail("Not yet implemented");
	}

	@Test
	public void testToDateStringSimpleDateFormat() {
		fail("Not yet implemented");
	}

	@Test
	public void testToMonth() {
		fail("Not yet implemented");
	}

	@Test
	public void testToNumberString() {
		fail("Not yet implemented");
	}

	@Test
	public void testToNumberStringNumberFormat() {
		fail("Not yet implemented");
	}

	@Test
	public void testToBigDecimal() {
		fail("Not yet implemented");
	}

	@Test
	public void testToFloat() {
		fail("Not yet implemented");
	}

	@Test
	public void testToDouble() {
		fail("Not yet implemented");
	}

	@Test
	public void testToBoolean() {
		fail("Not yet implemented");
	}

	@Test
	public void testToListaIntArray() {
		fail("Not yet implemented");
	}

	@Test
	public void testToListaFloatArray() {
		fail("Not yet implemented");
	}

	@Test
	public void testToListaStringArrayChar() {
		fail("Not yet implemented");
	}

	@Test
	public void testToListaIntegerArray() {
		fail("Not yet implemented");
	}

	@Test
	public void testToListaObjectArray() {
		fail("Not yet implemented");
	}

	@Test
	public void testToListaCollectionOfQ() {
		fail("Not yet implemented");
	}

	@Test
	public void testToListaSql() {
		fail("Not yet implemented");
	}

	@Test
	public void testToMultilinhaCollectionOfQInt() {
		fail("Not yet implemented");
	}

	@Test
	public void testToMultilinhaObjectArrayInt() {
		fail("Not yet implemented");
	}

	@Test
	public void testFormate() {
		fail("Not yet implemented");
	}

	@Test
	public void testCamelCase2Underlined() {
		fail("Not yet implemented");
	}

	@Test
	public void testUnderlined2CamelCase() {
		fail("Not yet implemented");
	}

	@Test
	public void testByteArray2Object() {
		fail("Not yet implemented");
	}

	@Test
	public void testDecryptText() {
		fail("Not yet implemented");
	}

	@Test
	public void testEncryptText() {
		fail("Not yet implemented");
	}

	@Test
	public void testUnsignedByteToInt() {
		fail("Not yet implemented");
	}

	@Test
	public void testIntToUnsignedByte() {
		fail("Not yet implemented");
	}

	@Test
	public void testEncriptacaoJava ( ) {
		String palavraTeste = "Teste567"; //String codificada e depois decodificada
		System.out.println (palavraTeste);
		// The key passed here must be identical to the one given to decryptText below; the test
		// only checks that decrypting restores the input, not what the encrypted bytes are.
		byte [ ] palavraEncriptada = Conversion.encryptText( palavraTeste , "\u00a4\u00a2\u00a9\u00c9\u2021\u00ae") ;
		System.out.println ( Arrays.toString(palavraEncriptada) ) ;
		String palavraDecriptada = Conversion.decryptText(palavraEncriptada , "\u00a4\u00a2\u00a9\u00c9\u2021\u00ae") ;
		System.out.println ( palavraDecriptada) ;
		assertTrue("Palavra encriptada é diferente da palavra decriptada!", palavraTeste.equals(palavraDecriptada) ) ;
	}
	
	/** Teste de conversão de Byte para Int e de Int para Byte*/
	@Test
	public static void testConversaoByteToIntToByte()
	{
		byte bTeste;
		byte bConvertido;
		int iteste;
		/** bytes de -128 a +126 */
		for (bTeste = -128 ; bTeste < 127 ; bTeste ++)
		{
			// The loop stops below 127 because a byte variable incremented past 127 wraps to -128,
			// so a bound of <= 127 would never become false; each byte is widened to int here and
			// narrowed back on the next line.
			iteste = Conversion.unsignedByteToInt (bTeste);
			bConvertido = Conversion.intToUnsignedByte(iteste);
			// Results are only printed, one line per value with the original byte, the widened int
			// and the reconverted byte side by side.
			System.out.println (bTeste + " " + iteste + " " + bConvertido);
		}
		/** os mesmos valores deslocados em 256 */
		for (bTeste = -128 ; bTeste < 127 ; bTeste ++)
		{
			iteste = Conversion.unsignedByteToInt (bTeste);
			// Adding 256 shifts each widened value by a full byte's span before narrowing, so this
			// pass can be compared line by line with the first one.
			iteste += 256;
			bConvertido = Conversion.intToUnsignedByte(iteste);
			System.out.println (bTeste + " " + iteste + " " + bConvertido);
		}
	}

	@Test
	public void testParseTeclasAceleradorasString() {
		fail("Not yet implemented");
	}

	@Test
	public void testParseTeclasAceleradorasChars() {
		fail("Not yet implemented");
	}

	@Test
	public void testGetScaledBufferedImageBufferedImageInt() {
		fail("Not yet implemented");
	}

	@Test
	public void testGetScaledBufferedImageBufferedImageIntInt() {
		fail("Not yet implemented");
	}

	@Test
	public void testGetScaledBufferedImageBufferedImageIntIntObject() {
		fail("Not yet implemented");
	}

	@Test
	public void testByteArrayToObject() {
		fail("Not yet implemented");
	}

	@Test
	public void testToUnaccent() {
		String texto = "áéíçóãõúàü";
		System.out.print(texto);
		// toUnaccent returns a new string, so the result is reassigned before the comparison.
		texto = Conversion.toUnaccent(texto);
		System.out.println("-> " + texto);
		// The expected text has one plain letter per accented letter, so the ten inputs give
		// exactly ten output characters; the cedilla c becomes c and the diaeresis u becomes u.
		assertTrue("Falha na remoção de acentos!", texto.equals("aeicoaouau"));
	}

	@Test
	public void testToUnaccent2() {
		String texto = "çÇáéíóúýÁÉÍÓÚÝàèìòùÀÈÌÒÙãõñäëïöüÿÄËÏÖÜÃÕÑâêîôûÂÊÎÔÛ";
		System.out.print(texto);
		texto = Conversion.toUnaccent(texto);
		System.out.println("-> " + texto);
		// Letter case is kept, so Ç becomes C and Ý becomes Y, while ñ, ÿ and Ñ become n, y and N.
		assertTrue("Falha na remoção de acentos!", texto.equals("cCaeiouyAEIOUYaeiouAEIOUaonaeiouyAEIOUAONaeiouAEIOU"));
	}

	@Test
	public void testToHashCode() {
		// The array mixes null, booleans, characters, boxed integers, longs, floats and doubles at
		// zero and at their extreme values, two strings differing only in the last character, and
		// BigDecimals either side of 10^12.
		Object objetos[] = new Object[23] ;
		// A null element is included, so toHashCode has to accept null entries without throwing
		// for this test to reach its assertion.
		objetos[0] = null;
		objetos[1] = true ;
		objetos[2] = false ;
		// Literals are autoboxed on assignment: 'A' to Character, 0 to Integer, 0L to Long, 0F to
		// Float and 0D to Double.
		objetos[3] = 'A' ;
		objetos[4] = '0' ;
		objetos[5] = 'é' ;
		objetos[6] = 0 ;
		objetos[7] = Integer.MAX_VALUE ;
		objetos[8] = Integer.MIN_VALUE ;
		objetos[9] = 0L ;
		objetos[10] = Long.MAX_VALUE ;
		objetos[11] = Long.MIN_VALUE ;
		objetos[12] = 0F ;
		objetos[13] = Float.MAX_VALUE ;
		objetos[14] = Float.MIN_VALUE ;
		objetos[15] = 0D ;
		objetos[16] = Double.MAX_VALUE ;
		objetos[17] = Double.MIN_VALUE ;
		objetos[18] = "ABCDabcd" ;
		objetos[19] = "ABCDabcc" ;
		objetos[20] = new BigDecimal(0) ;
		objetos[21] = new BigDecimal("999999999999") ;
		objetos[22] = new BigDecimal("1000000000000") ;
		int hashCode = Conversion.toHashCode ( objetos ) ;
		// The expected value is a fixed constant, so changing toHashCode or any element of the
		// array means recomputing it.
		assertTrue("Erro de geração de código Hash",hashCode == -1897955930) ;
		System.out.println (hashCode) ;
	}
	
	/** Testa a quebra de linhas de regras de substituição (pattern, flags, substituto) em tokens
	 */
	@Test
	public void testLoadPatternReplaces() 
	{
		//String arquivo conversão
		String linha1 = "package com\\.quadelor\\.jbusiness;"+"$ \t" + "MULTILINE \t" + "//package com.quadelor.jbusiness;" ;
		// Each rule line is a regex pattern ending in $ and a space, a tab, a flag name, a tab and
		// the replacement text; the assertion expects two tokens back even though the line holds
		// three tab-separated fields.
		Object[] tokens1 = PattReplace.extractPatternReplaces (linha1 , "\t") ;
		assertTrue("A interpretação da regra de patterns de conversão falhou!",tokens1.length == 2) ;
		
		// Escaped dots make each dot in the pattern match a literal dot, and the replacement is
		// the same line prefixed with //.
		String linha2 = "import com\\.quadelor\\.jbusiness\\.sys\\.SysEscopo;"+"$ \t" + "MULTILINE \t" + "//import com.quadelor.jbusiness.sys.SysEscopo;" ;
		Object[] tokens2 = PattReplace.extractPatternReplaces (linha2 , "\t") ;
		assertTrue("A interpretação da regra de patterns de conversão falhou!",tokens2.length == 2) ;
		
		// The flags field here ends in a comma, checking that a trailing comma still yields two
		// tokens.
		String linha3 = "import com\\.quadelor\\.jbusiness\\.sys\\.SysEscopoFormatado;"+"$ \t" + "MULTILINE, \t" + "//import com.quadelor.jbusiness.sys.SysEscopoFormatado;" ;
		Object[] tokens3 = PattReplace.extractPatternReplaces (linha3 , "\t") ;
		assertTrue("A interpretação da regra de patterns de conversão falhou!",tokens3.length == 2) ;
		
		String linha4 = "import com\\.quadelor\\.jbusiness\\.database\\.MsSql;"+"$ \t" + "MULTILINE \t" + "//import com.quadelor.jbusiness.database.MsSql;" ;
		Object[] tokens4 = PattReplace.extractPatternReplaces (linha4 , "\t") ;
		assertTrue("A interpretação da regra de patterns de conversão falhou!",tokens4.length == 2) ;
		
		String linha5 = "import com\\.quadelor\\.jbusiness\\.database\\.Sql;"+"$ \t" + "MULTILINE \t" + "//import com.quadelor.jbusiness.database.Sql;" ;
		Object[] tokens5 = PattReplace.extractPatternReplaces (linha5 , "\t") ;
		assertTrue("A interpretação da regra de patterns de conversão falhou!",tokens5.length == 2) ;
	}

	
}
