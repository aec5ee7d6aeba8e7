/*
 * Loads regex rewrite rules from a tab-separated text file and applies them to strings.
 * loadPatternReplaces turns each line into a compiled Pattern and its replacement, stored flat as
 * alternating pairs; converteTexto walks those pairs in file order, so each rule runs on the
 * output of the previous one.
 */
package com.quadelor;

public class PattReplace {
	/**
	 * The array must hold a Pattern at each even index and its String replacement right after;
	 * replaceAll reads $ and backslash in the replacement as group references and escapes.
	 */
	public static String converteTexto(Object[] patternReplaces, String texto) {
		if (patternReplaces == null) {
			return texto;
		}

		for (int i = 0; i < patternReplaces.length; i += 2) {
			java.util.regex.Pattern pattern = (java.util.regex.Pattern) patternReplaces[i];
			java.util.regex.Matcher matcher = pattern.matcher(texto);
			String replacement = (String) patternReplaces[i + 1];
			texto = matcher.replaceAll(replacement);
		}

		return texto;
	}

	public static java.lang.Object[] loadPatternReplaces(String caminho) {
		if (caminho == null) {
			return null;
		}
		if (caminho.isEmpty()) {
			return null;
		}
		java.io.File file = new java.io.File(caminho);
		return loadPatternReplaces(file);
	}

	public static java.lang.Object[] loadPatternReplaces(java.io.File file) {
		// An empty file yields null rather than an empty array, which converteTexto treats as no
		// rules and returns the text unchanged.
		if (file.length() == 0) {
			return null;
		}
		java.util.ArrayList<java.lang.Object> patternReplaces = new java.util.ArrayList<java.lang.Object>();
		java.io.FileReader fileReader = null;
		try {
			fileReader = new java.io.FileReader(file);
			java.io.LineNumberReader lineNumberReader = new java.io.LineNumberReader(fileReader);
			String linha;
			while ((linha = lineNumberReader.readLine()) != null) {
				// A line without exactly three fields, a blank one included, aborts the whole load
				// with an Error that the IOException handler does not catch.
				java.lang.Object[] patternReplace = extractPatternReplaces(linha, "\t");
				if (patternReplace == null) {
					continue;
				}
				patternReplaces.add(patternReplace[0]);
				patternReplaces.add(patternReplace[1]);
			}
		} catch (java.io.IOException ioException) {
			ioException.printStackTrace();
			return null;
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (java.io.IOException e) {
				}
			}
		}
		return patternReplaces.toArray();
	}

	public static java.lang.Object[] extractPatternReplaces(String linha, String delimitador) {
		// StringTokenizer merges consecutive delimiters, so an empty field is dropped, not
		// counted: "a\t\tb" gives 2 tokens and is rejected.
		java.util.StringTokenizer stringTokenizer = new java.util.StringTokenizer(linha, delimitador);
		int nTokens = stringTokenizer.countTokens();
		if (nTokens != 3) {
			throw new Error("N\u00famero de tokens errado na interpreta\u00e7\u00e3o da linha: \""
					+ linha + "\"!");
		}

		String regex = stringTokenizer.nextToken();

		String strFlags = stringTokenizer.nextToken();
		String substituta = stringTokenizer.nextToken();

		// Each flag name found anywhere in the field adds its Pattern constant, in any order or
		// separator: "CASE_INSENSITIVE|MULTILINE" gives 2 + 8 = 10; a rule with no flags still
		// needs some placeholder token.
		int flags = 0;
		if (strFlags.contains("CANON_EQ"))
			flags += 128;
		if (strFlags.contains("CASE_INSENSITIVE"))
			flags += 2;
		if (strFlags.contains("COMMENTS"))
			flags += 4;
		if (strFlags.contains("DOTALL"))
			flags += 32;
		if (strFlags.contains("LITERAL"))
			flags += 16;
		if (strFlags.contains("MULTILINE"))
			flags += 8;
		if (strFlags.contains("UNICODE_CASE"))
			flags += 64;
		if (strFlags.contains("UNICODE_CHARACTER_CLASS"))
			flags += 256;
		if (strFlags.contains("UNIX_LINES"))
			flags += 1;

		java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(regex, flags);
		return new java.lang.Object[] { pattern, substituta };
	}
}
