/*
 * Tests the MS SQL parser built from the grammar in src/main/jjtree. The first test regenerates
 * the grammar and checks that the result matches the constant classes in the package. The other
 * tests feed text through a StringReader into either the TokenManager wrapper or the Parser, then
 * check token kinds, the node types of the built tree, and where a ParseException points. The
 * first test runs JJTree, then JavaCC, then javac on just the two constant classes in a temporary
 * folder, and compares the results by reflection.
 */
package com.quadelor.parsers.mssql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Test;

/** The SQL parser generated from src/main/jjtree: numbering, tokens, expressions, statement lists, errors. */
public class ParserTest {

	/**
	 * Collects the kind of every token up to EOF, which is not included, as read through the
	 * TokenManager wrapper.
	 */
	private static int[] kinds(String texto) {
		TokenManager tokenManager = new TokenManager(new ParserTokenManager(new SimpleCharStream(new StringReader(texto))));
		java.util.ArrayList<Integer> kinds = new java.util.ArrayList<Integer>();
		for (Token token = tokenManager.getNextToken(); token.kind != ParserConstants.EOF; token = tokenManager.getNextToken())
			kinds.add(token.kind);
		return kinds.stream().mapToInt(Integer::intValue).toArray();
	}

	/** The grammar generates the token kinds and node ids that the given ParserConstants/ParserTreeConstants hold. */
	@Test
	public void numeracaoGeradaIgualADada() throws Exception {
		File dir = Files.createTempDirectory("jjtree").toFile();
		String jjt = new File("src/main/jjtree/com/quadelor/parsers/mssql/Parser.jjt").getAbsolutePath();
		// Each tool reads the previous one's output: JJTree writes Parser.jj, JavaCC writes the
		// sources, and javac compiles only the two constants files. A return of 0 means the step
		// succeeded.
		assertEquals(0, new org.javacc.jjtree.JJTree().main(new String[] { "-OUTPUT_DIRECTORY=" + dir, jjt }));
		assertEquals(0, org.javacc.parser.Main.mainProgram(new String[] { "-OUTPUT_DIRECTORY=" + dir, new File(dir, "Parser.jj").getPath() }));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(),
				new File(dir, "ParserConstants.java").getPath(), new File(dir, "ParserTreeConstants.java").getPath()));
		// A null parent keeps the loader from delegating to the test classpath, so loadClass
		// returns the freshly compiled classes and not the package's own.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL() }, null)) {
			compara(ParserConstants.class, loader.loadClass(ParserConstants.class.getName()), "tokenImage");
			compara(ParserTreeConstants.class, loader.loadClass(ParserTreeConstants.class.getName()), "jjtNodeName");
		}
	}

	/**
	 * Compares the name array, then each int constant by name, then the field count. Because of
	 * the count, an extra constant in the generated class fails too.
	 */
	private static void compara(Class<?> dada, Class<?> gerada, String nomes) throws Exception {
		assertArrayEquals((String[]) dada.getField(nomes).get(null), (String[]) gerada.getField(nomes).get(null));
		for (Field field : dada.getFields())
			if (field.getType() == int.class)
				assertEquals(field.getName(), field.get(null), gerada.getField(field.getName()).get(null));
		assertEquals(dada.getFields().length, gerada.getFields().length);
	}

	@Test
	public void tokens() {
		// In order: a keyword, modifid, a variable, a string with a doubled quote, a dotted name,
		// a #temporary name, a bracketed name, a decimal, !=, @@ERROR, an integer, and a trailing
		// minus. Line and block comments add no kind.
		assertArrayEquals(new int[] { ParserConstants.SELECT, ParserConstants.MODIFID, ParserConstants.VARIABLE, ParserConstants.STRING_LITERAL,
				ParserConstants.NOMECOMPOSTO, ParserConstants.NOMETEMPORARIO, ParserConstants.IDENTIFIER, ParserConstants.DECIMAL_NUMBER,
				ParserConstants.OPERATOR_NOTEQUAL2, ParserConstants.ERROR, ParserConstants.INTEGER, ParserConstants.OPERATOR_MINUS },
				kinds("select modifid @Preco 'a''b' T.Campo #tmp -- comentário\n [Nome Cliente] /* x */ 1.5 != @@ERROR 10-"));
		// the comment stays with the next token, out of the stream the compilers read
		TokenManager tokenManager = new TokenManager(new ParserTokenManager(new SimpleCharStream(new StringReader("-- nota\nGetValor"))));
		Token token = tokenManager.getNextToken();
		assertEquals(ParserConstants.GETVALOR, token.kind);
		// The comment is hung on GETVALOR as its specialToken.
		assertEquals(ParserConstants.LINE_COMMENT, token.specialToken.kind);
	}

	@Test
	public void expressao() throws ParseException {
		Parser parser = new Parser(new StringReader("CASE WHEN InFase('Aberto') AND Preco > 10 THEN ISNULL(Preco, 0) * Quantidade ELSE GetValor('Cliente') END"));
		parser.Expression();
		MsSqlNode raiz = (MsSqlNode) parser.rootNode();
		assertEquals(ParserTreeConstants.JJTEXPRESSION, raiz.getNodeType());
		assertEquals("CASE", raiz.jjtGetFirstToken().image);
		// The CASE function node sits three levels below the Expression root.
		MsSqlNode funcao = (MsSqlNode) raiz.jjtGetChild(0).jjtGetChild(0).jjtGetChild(0);
		assertEquals(ParserTreeConstants.JJTCONDITIONALFUNCTION, funcao.getNodeType());
	}

	@Test
	public void listaDeComandos() throws ParseException {
		Parser parser = new Parser(new StringReader(
				"DECLARE Teste CURSOR LOCAL FORWARD_ONLY FOR \n  SELECT Cliente_ID, Cliente FROM Clientes WITH(NOLOCK) WHERE Cliente_ID=3 FOR UPDATE \n"
						+ "OPEN Teste \nFETCH NEXT FROM Teste INTO @ClienteID, @Cliente \nCLOSE Teste \nDEALLOCATE Teste \n"
						+ "IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1"));
		// Statments builds one child per statement, and each child wraps the node of that
		// statement's kind; hence the jjtGetChild(i).jjtGetChild(0) below.
		parser.Statments();
		Node raiz = parser.rootNode();
		int[] esperados = { ParserTreeConstants.JJTCURSORDECLARATION, ParserTreeConstants.JJTOPENCURSOR, ParserTreeConstants.JJTFETCHCURSOR,
				ParserTreeConstants.JJTCLOSECURSOR, ParserTreeConstants.JJTDEALLOCATECURSOR, ParserTreeConstants.JJTIF, ParserTreeConstants.JJTRETURN };
		assertEquals(esperados.length, raiz.jjtGetNumChildren());
		for (int i = 0; i < esperados.length; i++)
			assertEquals(esperados[i], ((MsSqlNode) raiz.jjtGetChild(i).jjtGetChild(0)).getNodeType());
	}

	@Test
	public void erros() {
		// a comparison is no scalar expression, and an expression must take the whole text
		String[][] casos = { { "Preco > 0", "7" }, { "Preco Quantidade", "7" }, { "1 + * 2", "5" } };
		for (String[] caso : casos) {
			try {
				new Parser(new StringReader(caso[0])).Expression();
				fail(caso[0]);
			} catch (ParseException parseException) {
				// beginColumn counts from 1. In "Preco > 0" the > starts at column 7, in "Preco
				// Quantidade" the second name starts at 7, and in "1 + * 2" the * is at 5.
				assertEquals(caso[0], Integer.parseInt(caso[1]), parseException.currentToken.next.beginColumn);
			}
		}
		try {
			new Parser(new StringReader("SELECT Cliente FROM")).Statments();
			fail();
		} catch (ParseException parseException) {
			// FROM with no table leaves the parser expecting more at the end, so the error's next
			// token is EOF.
			assertEquals(ParserConstants.EOF, parseException.currentToken.next.kind);
		}
	}
}
