/*
 * Computes summary statistics for one column over a list of visible records of a SysEscopo, and
 * returns them in a map keyed by the constants declared here. sumariza asks the scope for the
 * column's class and hands the list to one type-specific routine. Each routine walks the list
 * once, reads the cell at the column index from each record's grid values, counts nulls, and keeps
 * the greatest and smallest non-null values. The numeric and date routines also sum the values and
 * take a mean by dividing by the full record count, with empty cells included in the divisor. A
 * column class that matches none of the branches yields null instead of a map.
 */
package com.quadelor.sys.escopo;

import com.quadelor.sys.valor.SysRegistro;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Sumarizador {
	/**
	 * Map keys shared by every summary, though which keys appear depends on the column type:
	 * strings get only COUNT, VAZIOS, MAIOR and MENOR, dates get everything except SOMA, and
	 * numbers get all six.
	 */
	public static final String COUNT = "COUNT";
	public static final String SOMA = "SOMA";
	public static final String MAIOR = "MAIOR";
	public static final String MENOR = "MENOR";
	public static final String VAZIOS = "VAZIOS";
	public static final String MEDIA = "MEDIA";
	/**
	 * Used only to look up the column class; the records themselves arrive with each call.
	 */
	SysEscopo sysEscopo;

	public Sumarizador(SysEscopo oSysEscopo) {
		this.sysEscopo = oSysEscopo;
	}

	/**
	 * Classes are compared with ==, so only these exact classes match. Float columns go through
	 * sumarizarDouble, which accepts any Number.
	 */
	public Map<String, Object> sumariza(int mCol, ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis) {
		Class<?> columnClass = sysEscopo.getClasse(mCol);
		Map<String, Object> valores = null;
		if (columnClass == Integer.class) {
			valores = sumarizarInteger(mCol, sysRegistrosVisiveis);
		} else if (columnClass == Float.class) {
			valores = sumarizarDouble(mCol, sysRegistrosVisiveis);
		} else if (columnClass == BigDecimal.class) {
			valores = sumarizarBigDecimal(mCol, sysRegistrosVisiveis);
		} else if (columnClass == String.class) {
			valores = sumarizarString(mCol, sysRegistrosVisiveis);
		} else if (columnClass == Date.class) {
			valores = sumarizarDate(mCol, sysRegistrosVisiveis);
		} else if (columnClass == Timestamp.class) {
			valores = sumarizarDate(mCol, sysRegistrosVisiveis);
		}
		return valores;
	}

	/**
	 * Ordering ignores case, so "abc" and "ABC" compare equal and the first one seen is kept. For
	 * example, the values b, A, c give MAIOR c and MENOR A. COUNT is the list size, empty cells
	 * included.
	 */
	Map<String, Object> sumarizarString(int col, ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis) {
		String valor = null;
		String maior = null;
		String menor = null;
		int contagem = sysRegistrosVisiveis.size();
		int vazios = 0;
		for (SysEscopo.SysRegistroVisivel sysRegistroVisivel : sysRegistrosVisiveis) {
			SysRegistro sysRegistro = sysRegistroVisivel.getSysRegistro();
			// The cast requires each cell in this column to hold a String or null.
			valor = (String) sysRegistro.getValoresGrade().get(col);

			if (valor == null) {
				vazios++;
			}

			// The first non-null value seeds the extreme, and later values replace it only on a
			// strict comparison, so ties keep the earlier value.
			if ((maior == null) && (valor != null)) {
				maior = valor;
			} else if ((maior != null) && (valor != null) && (maior.compareToIgnoreCase(valor) < 0)) {
				maior = valor;
			}

			if ((menor == null) && (valor != null)) {
				menor = valor;
			} else if ((menor != null) && (valor != null) && (menor.compareToIgnoreCase(valor) > 0)) {
				menor = valor;
			}
		}
		Map<String, Object> valores = new HashMap<String, Object>();
		valores.put(COUNT, contagem);
		valores.put(VAZIOS, vazios);
		valores.put(MAIOR, maior);
		valores.put(MENOR, menor);
		return valores;
	}

	/**
	 * The sum is accumulated as a double through doubleValue, so SOMA and MEDIA are doubles while
	 * MAIOR and MENOR remain BigDecimal. For example, the values 2, null, 4 give SOMA 6.0, COUNT
	 * 3, MEDIA 2.0 and VAZIOS 1.
	 */
	Map<String, Object> sumarizarBigDecimal(int col, ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis) {
		BigDecimal valor = null;
		double soma = 0d;
		BigDecimal maior = null;
		BigDecimal menor = null;
		int contagem = sysRegistrosVisiveis.size();
		int vazios = 0;
		double media = 0d;
		for (SysEscopo.SysRegistroVisivel sysRegistroVisivel : sysRegistrosVisiveis) {
			SysRegistro sysRegistro = sysRegistroVisivel.getSysRegistro();
			valor = (BigDecimal) sysRegistro.getValoresGrade().get(col);

			if (valor != null) {
				soma += valor.doubleValue();
			}

			if (valor == null) {
				vazios++;
			}

			if ((maior == null) && (valor != null)) {
				maior = valor;
			} else if ((maior != null) && (valor != null) && (maior.compareTo(valor) < 0)) {
				maior = valor;
			}

			if ((menor == null) && (valor != null)) {
				menor = valor;
			} else if ((menor != null) && (valor != null) && (menor.compareTo(valor) > 0)) {
				menor = valor;
			}
		}
		media = soma / contagem;
		Map<String, Object> valores = new HashMap<String, Object>();
		valores.put(SOMA, soma);
		valores.put(COUNT, contagem);
		valores.put(MEDIA, media);
		valores.put(VAZIOS, vazios);
		valores.put(MAIOR, maior);
		valores.put(MENOR, menor);
		return valores;
	}

	/**
	 * Date and timestamp values are reduced to epoch milliseconds and summed as a long, then
	 * turned back into java.util.Date for MEDIA, MAIOR and MENOR.
	 */
	Map<String, Object> sumarizarDate(int col, ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis) {
		Long valor = null;
		long soma = 0l;
		Long maior = null;
		Long menor = null;
		int contagem = sysRegistrosVisiveis.size();
		int vazios = 0;
		long media = 0l;
		for (SysEscopo.SysRegistroVisivel sysRegistroVisivel : sysRegistrosVisiveis) {
			SysRegistro sysRegistro = sysRegistroVisivel.getSysRegistro();
			// Read as Object because the cell may hold either a Date or a Timestamp.
			Object aux = sysRegistro.getValoresGrade().get(col);
			if (aux == null) {
				valor = null;
			}
			// Timestamp extends java.util.Date, so this first test also accepts Timestamps.
			if (aux instanceof Date) {
				valor = ((Date) aux).getTime();
			} else if (aux instanceof Timestamp) {
				valor = ((Timestamp) aux).getTime();
			}

			if (valor != null) {
				soma += valor;
			}

			if (valor == null) {
				vazios++;
			}

			if ((maior == null) && (valor != null)) {
				maior = valor;
			} else if ((maior != null) && (valor != null) && (maior.compareTo(valor) < 0)) {
				maior = valor;
			}

			if ((menor == null) && (valor != null)) {
				menor = valor;
			} else if ((menor != null) && (valor != null) && (menor.compareTo(valor) > 0)) {
				menor = valor;
			}
		}
		// Long division truncates: 1000 and 2001 ms over 2 records give 1500. An empty list gives
		// 0, which becomes the epoch Date.
		media = contagem > 0 ? soma / contagem : 0l;
		Map<String, Object> valores = new HashMap<String, Object>();
		valores.put(COUNT, contagem);
		valores.put(MEDIA, new Date(media));
		valores.put(VAZIOS, vazios);
		valores.put(MAIOR, maior == null ? null : new Date(maior));
		valores.put(MENOR, menor == null ? null : new Date(menor));
		return valores;
	}

	/**
	 * Each cell is read as any Number and widened to double, so MAIOR and MENOR come back as
	 * Double, even for a Float column.
	 */
	Map<String, Object> sumarizarDouble(int col, ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis) {
		Double valor = null;
		double soma = 0d;
		Double maior = null;
		Double menor = null;
		int contagem = sysRegistrosVisiveis.size();
		int vazios = 0;
		double media = 0d;
		for (SysEscopo.SysRegistroVisivel sysRegistroVisivel : sysRegistrosVisiveis) {
			SysRegistro sysRegistro = sysRegistroVisivel.getSysRegistro();
			Number numero = (Number) sysRegistro.getValoresGrade().get(col);
			valor = numero == null ? null : numero.doubleValue();

			if (valor != null) {
				soma += valor;
			}

			if (valor == null) {
				vazios++;
			}

			if ((maior == null) && (valor != null)) {
				maior = valor;
			} else if ((maior != null) && (valor != null) && (maior.compareTo(valor) < 0)) {
				maior = valor;
			}

			if ((menor == null) && (valor != null)) {
				menor = valor;
			} else if ((menor != null) && (valor != null) && (menor.compareTo(valor) > 0)) {
				menor = valor;
			}
		}
		media = soma / contagem;
		Map<String, Object> valores = new HashMap<String, Object>();
		valores.put(SOMA, soma);
		valores.put(COUNT, contagem);
		valores.put(MEDIA, media);
		valores.put(VAZIOS, vazios);
		valores.put(MAIOR, maior);
		valores.put(MENOR, menor);
		return valores;
	}

	/**
	 * Sum and mean are doubles, so summing int values cannot overflow an int here. VAZIOS goes
	 * into the map as a Double in this routine, while the other routines put an Integer.
	 */
	Map<String, Object> sumarizarInteger(int col, ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis) {
		Integer valor = null;
		double soma = 0d;
		Integer maior = null;
		Integer menor = null;
		int contagem = sysRegistrosVisiveis.size();
		double vazios = 0d;
		double media = 0d;
		for (SysEscopo.SysRegistroVisivel sysRegistroVisivel : sysRegistrosVisiveis) {
			SysRegistro sysRegistro = sysRegistroVisivel.getSysRegistro();
			valor = (Integer) sysRegistro.getValoresGrade().get(col);

			if (valor != null) {
				soma += valor;
			}

			if (valor == null) {
				vazios++;
			}

			if ((maior == null) && (valor != null)) {
				maior = valor;
			} else if ((maior != null) && (valor != null) && (maior.compareTo(valor) < 0)) {
				maior = valor;
			}

			if ((menor == null) && (valor != null)) {
				menor = valor;
			} else if ((menor != null) && (valor != null) && (menor.compareTo(valor) > 0)) {
				menor = valor;
			}
		}
		// For example, 3, 5, null give a sum of 8.0 over a count of 3, so the mean is 2.666…
		media = soma / contagem;
		Map<String, Object> valores = new HashMap<String, Object>();
		valores.put(SOMA, soma);
		valores.put(COUNT, contagem);
		valores.put(MEDIA, media);
		valores.put(VAZIOS, vazios);
		valores.put(MAIOR, maior);
		valores.put(MENOR, menor);
		return valores;
	}

}
