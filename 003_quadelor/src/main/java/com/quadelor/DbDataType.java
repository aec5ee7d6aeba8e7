/*
 * Table of database column types, each with a numeric id, a name, a parameter format, the Java
 * class for its values and a java.sql.Types code. Static methods search the constants in
 * declaration order to translate between ids, names, classes and Types codes, so when two entries
 * share a key the earlier one wins. Metadata type strings are cleaned by limpaTipo before name
 * lookup, while getTipo and decodificaTipo build and parse declarations whose parameters follow
 * the format letters.
 */
package com.quadelor;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;

public enum DbDataType {
	IMAGE(34, "IMAGE", null, Object.class, Types.LONGVARBINARY),
	TEXT(35, "TEXT", null, String.class, Types.LONGVARCHAR),
	UNIQUEIDENTIFIER(36, "UNIQUEIDENTIFIER", null, null, Types.ROWID),
	TINYINT(48, "TINYINT", null, Integer.class, Types.TINYINT),
	SMALLINT(52, "SMALLINT", null, Integer.class, Types.SMALLINT),
	INT(56, "INT", null, Integer.class, Types.INTEGER),
	SMALLDATETIME(58, "SMALLDATETIME", null, Timestamp.class, Types.TIMESTAMP),
	REAL(59, "REAL", null, BigDecimal.class, Types.REAL),
	MONEY(60, "MONEY", null, BigDecimal.class, Types.NUMERIC),
	DATETIME(61, "DATETIME", null, Timestamp.class, Types.TIMESTAMP),
	FLOAT(62, "FLOAT", null, Float.class, Types.FLOAT),
	NTEXT(99, "NTEXT", null, String.class, Types.LONGNVARCHAR),
	BIT(104, "BIT", null, Boolean.class, Types.BIT),
	DECIMAL(106, "DECIMAL", "PS", BigDecimal.class, Types.DECIMAL),
	NUMERIC(108, "NUMERIC", "PS", null, Types.NUMERIC),
	SMALLMONEY(122, "SMALLMONEY", null, null, Types.NUMERIC),
	BIGINT(127, "BIGINT", null, Long.class, Types.BIGINT),
	VARBINARY(165, "VARBINARY", "L", Object.class, Types.VARBINARY),
	VARCHAR(167, "VARCHAR", "L", String.class, Types.VARCHAR),
	BINARY(173, "BINARY", "L", Object.class, Types.BINARY),
	CHAR(175, "CHAR", "L", String.class, Types.CHAR),
	TIMESTAMP(189, "TIMESTAMP", null, Timestamp.class, Types.TIMESTAMP),
	NVARCHAR(231, "NVARCHAR", "L", String.class, Types.NVARCHAR),
	/**
	 * SYSNAME shares id 231 with NVARCHAR, so id lookups return NVARCHAR because it is declared
	 * first.
	 */
	SYSNAME(231, "SYSNAME", null, String.class, Types.OTHER),
	NCHAR(239, "NCHAR", "L", String.class, Types.NCHAR),
	
	SQL_VARIANT(98, "SQL_VARIANT", null, Object.class, Types.OTHER);
	
	private final int id;
	private final String name;
	// parâmetros do tipo: L = comprimento, P = precisão, S = escala
	private final String format;
	private final Class<?> classe;
	private final int sqlType;
	
	private DbDataType(int id, String name, String format, Class<?> classe, int sqlType) {
		this.id = id;
		this.name = name;
		this.format = format;
		this.classe = classe;
		this.sqlType = sqlType;
	}
	
	public String getName() {
		return this.name;
	}
	
	public int id() {
		return this.id;
	}
	
	public static DbDataType getDbDataType(final int id) {
		for(final DbDataType tipo : DbDataType.values()) {
			if (tipo.id() == id) {
				return tipo;
			}
		}
		return null; // erro: tipo desconhecido
	}
	
	/**
	 * The suffix test upper-cases only a copy, so tipo keeps its case and callers compare with
	 * equalsIgnoreCase. The '(' search finds where a length or precision list begins, and trim
	 * runs last so spaces around the name do not spoil the match.
	 */
	private static String limpaTipo(String tipo) {
		String sulfixoIgnorado = " IDENTITY";
		if (tipo.toUpperCase().endsWith(sulfixoIgnorado)) {
			tipo = UtilString.left(tipo, -sulfixoIgnorado.length());
		}
		int i = tipo.indexOf('(');
		if (i != -1) {
			tipo = UtilString.left(tipo, i);
		}
		tipo = tipo.trim();
		return tipo;
	}
	
	public static String getNomeTipo(final int tipoId) {
		for(final DbDataType dbDataType : DbDataType.values()) {
			if (dbDataType.id == tipoId) {
				return dbDataType.name;
			}
		}
		return "<<ERRO>>";
	}
	
	/**
	 * Returns null both for an unknown name, which is also logged through Debug.debug, and for
	 * UNIQUEIDENTIFIER, NUMERIC and SMALLMONEY, whose class is null.
	 */
	public static Class<?> getClasse(String tipo) {
		tipo = DbDataType.limpaTipo(tipo);
		
		for(final DbDataType dbDataType : DbDataType.values()) {
			if (dbDataType.name.equalsIgnoreCase(tipo)) {
				return dbDataType.classe;
			}
		}
		
		Debug.debug(new Throwable(), "Tipo: \"" + tipo + "\" não encontrado na tabela \"dataTypeMap\"");
		return null;
	}
	
	/**
	 * Returns 0 for an unknown name; no constant uses id 0.
	 */
	public static int getTipoId(String tipo) {
		tipo = DbDataType.limpaTipo(tipo);
		
		for(final DbDataType dbDataType : DbDataType.values()) {
			if (dbDataType.name.equalsIgnoreCase(tipo)) {
				return dbDataType.id;
			}
		}
		
		Debug.debug(new Throwable(), "Tipo: \"" + tipo + "\" não encontrado na tabela \"dataTypeMap\"");
		return 0;
	}
	
	/**
	 * Integer and BigDecimal are checked first because several constants share them and the
	 * declaration-order loop would pick TINYINT and REAL. Other classes take the first match, e.g.
	 * String gives TEXT's LONGVARCHAR and Timestamp gives SMALLDATETIME's TIMESTAMP. A null or
	 * unmapped class returns 0.
	 */
	public static int getSqlType(final Class<?> classe) {
		if (Integer.class.equals(classe)) {
			return DbDataType.INT.sqlType;
		}
		if (BigDecimal.class.equals(classe)) {
			return DbDataType.DECIMAL.sqlType;
		}
		for(final DbDataType dbDataType : DbDataType.values()) {
			final Class<?> classeI = dbDataType.classe;
			if (classeI != null) {
				if (classeI.equals(classe)) {
					return dbDataType.sqlType;
				}
			}
		}
		
		Debug.debug(new Throwable(), "Tipo: \"" + classe + "\" não encontrado na tabela \"dataTypeMap\"");
		return 0;
	}
	
	public static int getTipoMetaDado(String tipo) {
		tipo = limpaTipo(tipo);
		
		for(final DbDataType dbDataType : DbDataType.values()) {
			if (dbDataType.name.equalsIgnoreCase(tipo)) {
				return dbDataType.sqlType;
			}
		}
		
		Debug.debug(new Throwable(), "Tipo: \"" + tipo + "\" não encontrado na tabela \"dataTypeMap\"");
		return 0;
	}
	
	/**
	 * An unknown id yields the name "<<ERRO>>", which no constant matches, so the result is the
	 * not-recognised error string.
	 */
	public static String getTipo(final int tipoId, final Short length, final Short prec, final Short scale) {
		return DbDataType.getTipo(DbDataType.getNomeTipo(tipoId), length, prec, scale);
	}
	
	/**
	 * No limpaTipo cleanup here; the match is exact on the upper-cased text. Each format letter
	 * appends one parameter inside "(" with ", " between, e.g. DECIMAL with prec 10 and scale 2
	 * gives "DECIMAL(10, 2)". A missing parameter returns a string starting "<<ERRO>>" instead of
	 * throwing.
	 */
	public static String getTipo(final String tipo, final Short length, final Short prec, final Short scale) {
		String tipoUpper = tipo.toUpperCase();
		
		for(final DbDataType dbDataType : DbDataType.values()) {
			if (dbDataType.name.equals(tipoUpper)) {
				if (dbDataType.format == null) {
					return tipoUpper;
				}
				
				int parCnt = 0;
				for(final char c : dbDataType.format.toCharArray()) {
					if (parCnt == 0) {
						tipoUpper += "(";
					}
					if (parCnt > 0) {
						tipoUpper += ", ";
					}
					if (c == 'L') {
						if (length == null) {
							return "<<ERRO>>\"" + tipoUpper + "\" comprimento indefinido!";
						}
						tipoUpper += length;
					} else if (c == 'P') {
						if (prec == null) {
							return "<<ERRO>>\"" + tipoUpper + "\" precisão indefinida!";
						}
						tipoUpper += prec;
					} else if (c == 'S') {
						if (scale == null) {
							return "<<ERRO>>\"" + tipoUpper + "\" escala indefinida!";
						}
						tipoUpper += scale;
					}
					parCnt += 1;
	 			}
				
				if (parCnt > 0) {
					tipoUpper += ")";
				}
				return tipoUpper;
			}
		}
		
		return "<<ERRO>>\"" + tipoUpper + "\" não reconhecido como tipo!";
	}
	
	/**
	 * Returns {Integer id, Short length, Short prec, Short scale} with -1 for parameters the type
	 * does not take, or null for an unknown name. For "L" tipoP1 is the length; for "PS" tipoP1 is
	 * precision and tipoP2 scale, e.g. DECIMAL, 18, 4 gives {106, -1, 18, 4}.
	 */
	public static Object[] decodificaTipo(final String tipo, final int tipoP1, final int tipoP2) {
		int tipoId = 0;
		short length = -1;
		short prec = -1;
		short scale = -1;
		
		String tipoUpper = tipo.toUpperCase();
		
		for(final DbDataType dbDataType : DbDataType.values()) {
			if (dbDataType.name.equals(tipoUpper)) {
				tipoId = dbDataType.id;
				if (dbDataType.format != null) {
					int parCnt = 0;
					for(final char c : dbDataType.format.toCharArray()) {
						parCnt += 1;
						if (c == 'L' && parCnt == 1) {
							// The cast keeps only the low 16 bits, so values above 32767 wrap,
							// e.g. 40000 becomes -25536.
							length = (short) tipoP1;
						} else if (c == 'P' && parCnt == 1) {
							prec = (short) tipoP1;
						} else if (c == 'S' && parCnt == 2) {
							scale = (short) tipoP2;
						} else {
							return null;
						}
					}
				}
				
				return new Object[] { tipoId, length, prec, scale };
			}
		}
		return null;
	}
}
