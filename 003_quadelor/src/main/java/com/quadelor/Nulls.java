/*
 * SQL-style null helpers: each isNull returns the fallback when the value is null, and each nullIf
 * returns null when the value compares equal to the condition, otherwise the value itself.
 */
package com.quadelor;

import java.math.BigDecimal;

public class Nulls {
	public static String isNull(String valor, String opcao) {
		if (valor == null) {
			return opcao;
		}
		return valor;
	}

	/**
	 * Equality follows the collator's strength, so with PRIMARY strength "a" and "A" count as
	 * equal and the result is null.
	 */
	public static String nullIf(java.text.Collator collator, String valor, String condicao) {
		if (collator.equals(valor, condicao)) {
			return null;
		}
		return valor;
	}

	public static Integer isNull(Integer valor, Integer opcao) {
		if (valor == null) {
			return opcao;
		}
		return valor;
	}
	
	public static Long isNull(Long valor, Long opcao) {
		if (valor == null) {
			return opcao;
		}
		return valor;
	}

	/**
	 * valor must not be null, since compareTo is called on it, and a null condicao also throws.
	 */
	public static Integer nullIf(Integer valor, Integer condicao) {
		if (valor.compareTo(condicao) == 0) {
			return null;
		}
		return valor;
	}

	public static Float isNull(Float valor, Float opcao) {
		if (valor == null) {
			return opcao;
		}
		return valor;
	}

	/**
	 * Float.compareTo treats NaN as equal to NaN and -0.0f as below 0.0f, so nullIf(-0.0f, 0.0f)
	 * keeps the value.
	 */
	public static Float nullIf(Float valor, Float condicao) {
		if (valor.compareTo(condicao) == 0) {
			return null;
		}
		return valor;
	}

	public static BigDecimal isNull(BigDecimal valor, BigDecimal opcao) {
		if (valor == null) {
			return opcao;
		}
		return valor;
	}

	/**
	 * compareTo ignores scale, so 2.0 and 2.00 match and give null.
	 */
	public static BigDecimal nullIf(BigDecimal valor, BigDecimal condicao) {
		if (valor.compareTo(condicao) == 0) {
			return null;
		}
		return valor;
	}
	
	public static boolean isNull(Boolean valor, boolean opcao) {
		if (valor == null) {
			return opcao;
		}
		return valor;
	}
	
	/**
	 * condicao is boxed for compareTo: nullIf(TRUE, true) gives null, while nullIf(FALSE, true)
	 * returns FALSE.
	 */
	public static Boolean nullIf(Boolean valor, boolean condicao) {
		if (valor.compareTo(condicao) == 0) {
			return null;
		}
		return valor;
	}
	
	public static short isNull(Short valor, short opcao) {
		if (valor == null) {
			return opcao;
		}
		return valor;
	}
	
	public static Short nullIf(Short valor, short condicao) {
		if (valor.compareTo(condicao) == 0) {
			return null;
		}
		return valor;
	}
	
	public static byte isNull(Byte valor, byte opcao) {
		if (valor == null) {
			return opcao;
		}
		return valor;
	}
	
	public static Byte nullIf(Byte valor, byte condicao) {
		if (valor.compareTo(condicao) == 0) {
			return null;
		}
		return valor;
	}

	/**
	 * On null this returns the Class object itself, not an instance of it.
	 */
	public static Object isNull(Object valor, Class<?> opcao) {
		if (valor == null) {
			return opcao;
		}
		return valor;
	}
}
