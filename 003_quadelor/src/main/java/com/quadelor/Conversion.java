package com.quadelor;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.swing.KeyStroke;

/**
 * Classe utilitária para conversões de objetos para objetos de outros tipos.
 *
 */
public class Conversion {
    
    /**
     * Converte um date para string, com o formato especificado no parâmetro pattern.
     * Ex.: toString(date, "yyyy-MM-dd HH:mm:ss.S")
     */
    public static String toString(Date date, String pattern) {
        // A null date returns null rather than text; a new SimpleDateFormat is built on every
        // call, and an invalid pattern makes its constructor throw IllegalArgumentException.
        if (date == null) {
            return null;
        }
        
        SimpleDateFormat simpleDateFormat =  new SimpleDateFormat(pattern);
        return simpleDateFormat.format(date);
    }
    
    /**
     * Converte um valor para string. 
     * 
     */
    public static String toString(Object valor) {
        // Each branch picks a display form: null becomes the empty string, Boolean becomes "S" or
        // "N", dates use the default locale's date-time style, numbers use the default locale's
        // number format, and any other type falls back to its own toString.
        String string = null;

        if (valor == null) {
            string = "";
            
        } else if (valor instanceof Boolean) {
            boolean valorBoolean = (Boolean) valor;

            if (valorBoolean) {
                string = "S";
            } else {
                string = "N";
            }
            
        } else if (valor instanceof Date) {
            Date date = (Date) valor;
            string = DateFormat.getDateTimeInstance().format(date);
            
        } else if (valor instanceof Timestamp) {
            Timestamp valorTimestamp = (Timestamp) valor;
            Date date = new Date(valorTimestamp.getTime());
            string = DateFormat.getDateTimeInstance().format(date);
            
        } else if (valor instanceof BigDecimal) {
        	BigDecimal valorBigDecimal = (BigDecimal) valor;
        	// Fraction digits are pinned to the BigDecimal's scale, so trailing zeros survive:
        	// 1234.50 with scale 2 prints with the locale's grouping, e.g. "1,234.50" in an
        	// English locale, while scale 0 prints no decimal part.
        	DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance().clone();
        	decimalFormat.setMinimumFractionDigits(valorBigDecimal.scale());
        	decimalFormat.setMaximumFractionDigits(valorBigDecimal.scale());
        	string = decimalFormat.format(valorBigDecimal.doubleValue());
            
        } else if (valor instanceof Float) {
        	// The default number format keeps at most three fraction digits, so 1.23456 prints as
        	// "1.235" in an English locale.
        	string = NumberFormat.getNumberInstance().format((Float) valor);
            
        } else if (valor instanceof Double) {
        	string = NumberFormat.getNumberInstance().format((Double) valor);
            
        } else {
            string = valor.toString();
        }
        
        return string;
    }
    
    /**
     * Builds a SQL literal: null becomes NULL, a String is wrapped in single quotes with each
     * inner quote doubled (it's becomes 'it''s'), and a Date becomes a CONVERT(DATETIME, ..., 120)
     * call whose text uses the yyyy-MM-dd HH:mm:ss layout that style 120 reads.
     */
    public static String toStringSql(Object valor) {
        if (valor == null) {
            return "NULL";
        }

        if (valor instanceof String) {
            return new StringBuilder("'").append(((String)valor).replace("'", "''")).append("'").toString();

        } else if (valor instanceof Date) {
            SimpleDateFormat simpledateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String strData = simpledateFormat.format((Date)valor);
            return new StringBuilder("CONVERT(DATETIME, '").append(strData).append("', 120)").toString();
            
        } else {
        	// Other types don't throw; the returned text is a marker naming the class, and it ends
        	// up inside the SQL text.
        	return new StringBuilder("<ERRO: Tipo ").append(valor.getClass().getName()).append(" não reconhecido pelo método toStringSql()>").toString();
        }
    }
    
    /**
     * An element gives true only when it equals 1, so 0, 2 and -1 all give false; the comparison
     * unboxes each element, so a null element throws NullPointerException.
     */
    public static boolean[] toBool(Integer[] valores) {
        boolean[] bool = new boolean[valores.length];
        
        for (int i=0; i<valores.length; i++) {
        	if (valores[i] == 1) {
	        	bool[i] = true;
        	} else {
	        	bool[i] = false;
        	}
        }
        
        return bool;
    }
    
    /**
     * Accepts "1", and ignoring case "S", "Sim", "Y" and "Yes", as true; every other text,
     * including "true", gives false, and a null argument throws on the first equals call.
     */
    public static boolean toBool(String valor) {
        if (valor.equals("1")) {
            return true;
        } else if (valor.equalsIgnoreCase("S")) {
            return true;
        } else if (valor.equalsIgnoreCase("Sim")) {
            return true;
        } else if (valor.equalsIgnoreCase("Y")) {
            return true;
        } else if (valor.equalsIgnoreCase("Yes")) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Inverse of toBool(Integer[]): true becomes 1 and false becomes 0, with one output element
     * per input element.
     */
    public static Integer[] toInt(boolean[] valores) {
        Integer[] inteiro = new Integer[valores.length];
        
        for (int i=0; i<valores.length; i++) {
        	if (valores[i]) {
	        	inteiro[i] = 1;
        	} else {
	        	inteiro[i] = 0;
        	}
        }
        
        return inteiro;
    }
    
    /**
     * Trims before parsing, so " 42 " gives 42; null, empty, decimal ("4.2") or out-of-range text
     * all give 0, so a result of 0 can't be told apart from a failure.
     */
    public static int toInt(String valor) {
        if (valor == null) {
            return 0;
        } else {
            try {
                return Integer.parseInt(valor.trim());
            } catch(NumberFormatException e) {
                return 0;
            }
        }
    }
    
    /**
     * Same parsing as toInt(String), but failure is reported as null instead of 0, so callers can
     * tell "0" from bad input.
     */
    public static Integer toInteger(String valor) {
        if (valor == null) {
            return null;
        } else {
            try {
                return Integer.parseInt(valor.trim());
            } catch(NumberFormatException e) {
                return null;
            }
        }
    }
    
    /**
     * Long counterpart of toInteger(String): trimmed text, null on null or unparsable input.
     */
    public static Long toLong(String valor) {
        if (valor == null) {
            return null;
        } else {
            try {
                return Long.parseLong(valor.trim());
            } catch(NumberFormatException e) {
                return null;
            }
        }
    }
    
    /**
     * Parses with any missing time fields set to 00:00:00.000; toDateTime lists the accepted
     * layouts.
     */
    public static Date toDateTimeInicial(String valorData) {
        return toDateTime(valorData, 0, 0, 0, 0);
    }

    /**
     * Alias of toDateTimeInicial, so it gives the same start-of-day defaults.
     */
    @Deprecated
    public static Date toDate(String valorData) {
        return toDateTimeInicial(valorData);
    }

      /**
       * Parses with missing time fields set to 23:59:59.000, for the upper end of a range.
       */
      public static Date toDateTimeFinal(String valorData) {
          return toDateTime(valorData, 23, 59, 59, 0);
      }
    
    /**
     * Unlike toDateTimeInicial, the time is forced to midnight even when the text carries one,
     * because the parsed date goes through toDateInicial(Date).
     */
    public static Date toDateInicial(String valorData) {
        Date date = toDateTimeInicial(valorData);
        return toDateInicial(date);
    }
    
    /**
     * Keeps the calendar day in the default time zone and zeroes hour, minute, second and
     * millisecond; null gives null.
     */
    public static Date toDateInicial(Date date) {
    	if (date == null) {
    		return null;
    	}
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
    
    /**
     * Parses with start-of-day defaults and then forces 23:59:59.000, so any time in the text is
     * discarded.
     */
    public static Date toDateFinal(String valorData) {
        Date date = toDateTimeInicial(valorData);
        return toDateFinal(date);
    }
    
    /**
     * Moves the date to 23:59:59.000 of its own day; milliseconds are set to 0, so an instant
     * later in that last second lies beyond the result.
     */
    public static Date toDateFinal(Date date) {
    	if (date == null) {
    		return null;
    	}
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
    
    /**
     * Patterns are tried from most to least specific, and the first strict match of the whole text
     * wins, so a shorter layout never reads a longer text. Missing time fields come from the
     * arguments; a missing year and month come from today. With the "yy" patterns a four-digit
     * year is read as written, so two- and four-digit years both pass. Example: "05/03 14" with
     * the Final defaults fails each earlier pattern, matches "dd/MM HH", takes this year and
     * becomes 14:59:59.000.
     */
    public static Date toDateTime(String valorData, int hourOfDay, int minute, int second, int milisecond) {
        // Today is read once and supplies the year and month for the layouts that omit them.
        Calendar today = DataPeriodo.getToday();
        
        if (valorData == null) {
            return null;
        }
        
        // Surrounding blanks are ignored, and blank text returns null just like null input.
        valorData = valorData.trim();
        
        if (valorData.isEmpty()) {
            return null;
        }
        
        Date date = null;
        
        //ISO-8601
        date = toDate(valorData, "yyyy-MM-dd HH:mm:ss");

        // The ISO layout carries its own seconds, so only the milliseconds come from the
        // arguments.
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.MILLISECOND, milisecond);
            return calendar.getTime();
        }

        
        //dd/MM/yy [...]
        date = toDate(valorData, "dd/MM/yy HH:mm:ss");

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.MILLISECOND, milisecond);
            return calendar.getTime();
        }

        date = toDate(valorData, "dd/MM/yy HH:mm");

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, milisecond);
            return calendar.getTime();
        }
        
        date = toDate(valorData, "dd/MM/yy HH");

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, milisecond);
            return calendar.getTime();
        }
        
        // A bare date takes hour, minute, second and millisecond from the arguments; this is how
        // the Inicial and Final wrappers choose midnight or 23:59:59.
        date = toDate(valorData, "dd/MM/yy");

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, milisecond);
            return calendar.getTime();
        }
        
        
        //dd/MM [...]
        date = toDate(valorData, "dd/MM HH:mm:ss", "dd/MM/yy HH:mm:ss");

        // Without a year the parser works in 1970, so the year is replaced with today's; the
        // second pattern lets 29/02 through, which 1970 would reject (see the three-argument
        // toDate).
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
            calendar.set(Calendar.MILLISECOND, milisecond);
            return calendar.getTime();
        }

        date = toDate(valorData, "dd/MM HH:mm", "dd/MM/yy HH:mm");

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, milisecond);
            return calendar.getTime();
        }
        
        date = toDate(valorData, "dd/MM HH", "dd/MM/yy HH");

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, milisecond);
            return calendar.getTime();
        }
        
        date = toDate(valorData, "dd/MM", "dd/MM/yy");

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, milisecond);
            return calendar.getTime();
        }
        
        
        //dd [...]
        date = toDate(valorData, "dd HH:mm:ss");

        // With only a day given, the parser defaults to January 1970, so year and month are taken
        // from today.
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, today.get(Calendar.MONTH));
            calendar.set(Calendar.MILLISECOND, milisecond);
            return calendar.getTime();
        }

        date = toDate(valorData, "dd HH:mm");

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, today.get(Calendar.MONTH));
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, milisecond);
            return calendar.getTime();
        }
        
        date = toDate(valorData, "dd HH");

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, today.get(Calendar.MONTH));
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, milisecond);
            return calendar.getTime();
        }
        
        date = toDate(valorData, "dd");

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // The day is remembered before year and month move, because the calendar is lenient
            // and a day the current month lacks rolls into the next one: "31" in a 30-day month
            // becomes the 1st of the following month, the days differ and null is returned.
            int dia = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, today.get(Calendar.MONTH));
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, milisecond);
            // Calling get forces the recalculation that reveals the roll-over.
            if (calendar.get(Calendar.DAY_OF_MONTH) != dia) {
                return null;
            }
            return calendar.getTime();
        }

        // Text that matches no layout gives null.
        return null;
    }
    
    /**
     * If pattern1 fails and the text starts with day 29 of month 2, today's year is appended to
     * the date part and pattern2 is tried. This is needed because a year-less pattern parses in
     * non-leap 1970, and strict parsing rejects February 29 there. Example: "29/02 10:30" becomes
     * "29/02/" plus the current year plus " 10:30", read with "dd/MM/yy HH:mm"; in a non-leap
     * current year that still fails and null results.
     */
    public static Date toDate(String valorData, String pattern1, String pattern2) {
        Date date = toDate(valorData, pattern1);
        
        if (date == null && valorData != null && valorData.length() > 3 && valorData.contains("/")) {
            Integer dia = 29;
            Integer mes = 2;
            
            String auxValor = valorData;
            
            // Only the text before the first blank is the date part; the time after it is kept as
            // it is.
            if (valorData.indexOf(" ") > 0) {
                auxValor = valorData.substring(0, valorData.indexOf(" "));
            }
            
            if(auxValor != null && auxValor.contains("/")) {
                String[] part = auxValor.split("/");
                try {
                    // The parts are compared as numbers, so "29/2" and "29/02" both qualify; a
                    // non-numeric part ends the method with null.
                    if(part != null && Integer.parseInt(part[0]) == dia && Integer.parseInt(part[1]) == mes) {
                    	String aux = valorData.replace(auxValor, auxValor + "/" + DataPeriodo.getToday().get(Calendar.YEAR));
                    	date = toDate(aux, pattern2);
                    }
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }

        return date;
    }
    
    /**
     * Converte uma String para data usando o formato especificado no parâmetro pattern.
     * Ex.: toDate("30/12/2010", "dd/MM/yyyy")
     */
    public static Date toDate(String valorData, String pattern) {
        // Strict mode rejects impossible values such as day 32 or month 13 instead of rolling them
        // into the next month.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        simpleDateFormat.setLenient(false);
        return toDate(valorData, simpleDateFormat);
    }
    
    /**
     * Converte uma String para data usando o formato especificado no parâmetro simpleDateFormat.
     * Ex.: toDate("30/12/2010", "dd/MM/yyyy")
     */
    public static Date toDate(String valorData, SimpleDateFormat simpleDateFormat) {
        // Parsing with a ParsePosition returns null on failure instead of throwing ParseException.
        ParsePosition parsePosition = new ParsePosition(0);
        Date date = simpleDateFormat.parse(valorData, parsePosition);
        
        if (date == null) {
            return null;
        }
        
        if (parsePosition.getIndex() == 0) {
            return null;
        }
        
        // The whole text must be consumed: a valid date followed by a stray "x" parses up to the
        // x, the index stops short of the length, and null is returned.
        if (parsePosition.getIndex() != valorData.length()) {
            return null;
        }
        
        return date;
    }
    
    /**
     * Returns a two-element range covering a whole month given as yyyyMM, yyyy-MM or MM/yy; null
     * or unreadable text gives null.
     */
    public static Date[] toMonth(String valorData) {
        if (valorData == null) {
            return null;
        }
        
        Date[] periodo = new Date[2];
        Date date = null;
        Calendar calendar = Calendar.getInstance();
        
        if (date == null) {
            date = toDate(valorData, "yyyyMM");
        }
        
        if (date != null) {
            calendar.setTime(date);
        }
        
        if (date == null) {
            date = toDate(valorData, "yyyy-MM");
        }
        
        if (date != null) {
            calendar.setTime(date);
        }
        
        if (date == null) {
            date = toDate(valorData, "MM/yy");
        } 
        
        if (date != null) {
            calendar.setTime(date);
        }
        
        if (date == null) {
            return null;
        }
        
        // The parsed month starts at midnight because no pattern has a time; the end is day 1 of
        // the next month minus one second, i.e. 23:59:59 on the month's last day, whatever its
        // length.
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        periodo[0] = calendar.getTime();
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.SECOND, -1);
        periodo[1] = calendar.getTime();
        return periodo;
    }
    
    /**
     * Converte uma String válida para número. Ex: "1203.5041".
     *  
     */
    public static Number toNumber(String valor) {
    	// Null and empty text give null before any parsing happens.
    	Number number = null;
    	
    	if (valor == null || valor.isEmpty()) {
    		return number;
    	} else {
        	//Tentar converter considerando o padrão do país
        	number = toNumber(valor, NumberFormat.getNumberInstance());
        	
        	if (number != null) {
        		return number;
        	}

        	//Não conseguiu converter
        	return null;
    	}
    }
    
    /**
     * Converte uma String válida para um determinado formato de número. Ex.:<br/> 
     * 1 - valor: "1203.5041" e numberFormat: NumberFormat.getNumberInstance()<br/>
     * 2 - valor: "1.203,5041" e numberFormat: new DecimalFormat("#,##0.###", new DecimalFormatSymbols(new Locale("pt", "Brasil"))).
     */
    public static Number toNumber(String valor, NumberFormat numberFormat) {
    	try {
    		// Every plus sign is removed and a lower-case e is made upper-case, so "+1.5e3" is
    		// read as "1.5E3", which DecimalFormat parses with its exponent, giving 1500 in a
    		// locale that uses '.' for decimals.
    		valor = valor.replace("+", "");
    		valor = valor.replace("e", "E");
    		ParsePosition parsePosition = new ParsePosition(0);
    		Number number = numberFormat.parse(valor, parsePosition);
    		// Parsing may stop early, e.g. after "12" in "12abc"; the index then differs from the
    		// length and the result is null rather than a partial number.
    		if (parsePosition.getIndex() != valor.length()) {
    			throw new ParseException(valor, parsePosition.getIndex());
    		}
    		return number;
    	} catch (ParseException e) {
    		return null;
    	}
    }

    /**
     * Goes through Number.toString, so the parser's result type decides the digits: "12.50" is
     * parsed to the double 12.5 and becomes BigDecimal 12.5, losing the trailing zero, while "12"
     * gives the Long 12.
     */
    public static BigDecimal toBigDecimal(String valor) {
    	Number number = toNumber(valor);
    	
    	if (number == null) {
    		return null;
    	} else {
    		return new BigDecimal(number.toString());
    	}
    }
    
    /**
     * Same parse as toNumber, narrowed to float, so digits beyond float precision are rounded.
     */
    public static Float toFloat(String valor) {
    	Number number = toNumber(valor);
    	
    	if (number == null) {
    		return null;
    	} else {
    		return number.floatValue();
    	}
    }
    
    public static Double toDouble(String valor) {
    	// Null is checked here because the replace calls below would throw on it; the plus and
    	// exponent clean-up repeats what toNumber(String, NumberFormat) does as well.
    	if (valor == null) {
    		return null;
    	}
		valor = valor.replace("+", "");
		valor = valor.replace("e", "E");
    	Number number = toNumber(valor);
    	
    	if (number == null) {
    		return null;
    	} else {
    		return number.doubleValue();
    	}
    }
    
    public static Boolean toBoolean(String valor) {
        // Gives a three-way result: the yes words (true, verdadeiro, sim, s, yes, y, 1) give true,
        // the no words give false, and anything else, including blank text, gives null; case is
        // ignored, and a null argument throws.
        if (valor.equalsIgnoreCase("true") || valor.equalsIgnoreCase("verdadeiro") || valor.equalsIgnoreCase("sim") 
                || valor.equalsIgnoreCase("s") || valor.equalsIgnoreCase("yes") || valor.equalsIgnoreCase("y")
                || valor.equalsIgnoreCase("1")) {
            return true;
            
        } else if (valor.equalsIgnoreCase("false") || valor.equalsIgnoreCase("falso") || valor.equalsIgnoreCase("não") 
                || valor.equalsIgnoreCase("n") 
                || valor.equalsIgnoreCase("no") || valor.equalsIgnoreCase("0")) {
            return false;
            
        } else {
            return null;
        }
    }
    
    /**
     * Joins with ", " and no brackets: {1, 2, 3} gives "1, 2, 3" and an empty array gives "".
     */
    public static String toLista(int[] valores) {
        String lista = "";
        int i = 0;
        
        for (int valor : valores) {
            if (i > 0) {
                lista += ", ";
            }
            
            lista += valor;
            i++;
        }
        
        return lista;
    }
    
    /**
     * Uses Java's float text, so 2 prints as "2.0".
     */
    public static String toLista(float[] valores) {
        String lista = "";
        int i = 0;
        
        for (float valor : valores) {
            if (i > 0) {
                lista += ", ";
            }
            
            lista += valor;
            i++;
        }
        
        return lista;
    }
    
    
    
    /**
     * A charAspa of 0 means no quoting; otherwise that character is doubled inside each value and
     * wrapped around it, so {"a'b", "c"} with a single quote gives 'a''b', 'c'. A null array gives
     * null.
     */
    public static String toLista(String[] valores, char charAspa) {
        StringBuffer lista = null;
        int i = 0;
        
        if (valores == null) {
            return null;
        }
        
        lista = new StringBuffer();
        
        for (String valor : valores) {
            if (i > 0) {
                lista.append(", ");
            }

            if (charAspa != 0) {
                valor = valor.replace(charAspa + "", charAspa + "" + charAspa);
            }
            
            if (charAspa != 0) {
                lista.append(charAspa + valor + charAspa);
            } else {
                lista.append(valor);
            }
            i++;
        }
        
        return lista.toString();
    }
    
    /**
     * Null elements are skipped, and the counter only grows for values actually written, so {1,
     * null, 3} gives "1, 3" with no doubled separator.
     */
    public static String toLista(Integer[] valores) {
        StringBuffer lista = null;
        int i = 0;
        
        if (valores == null) {
            return null;
        }
        
        lista = new StringBuffer();
        
        for (Integer valor : valores) {
        	if (valor == null) {
        		continue;
        	}
        	
            if (i > 0) {
                lista.append(", ");
            }
            
            lista.append(valor);
            i++;
        }
        
        return lista.toString();
    }
    
    /**
     * Each element passes through toString(Object), so null items become empty text, booleans
     * become S or N, and numbers use the locale format.
     */
    public static String toLista(Object[] valores) {
        StringBuffer stringBuffer = null;
        int i = 0;
        
        if (valores == null) {
            return null;
        }
        
        stringBuffer = new StringBuffer();
        
        for (Object valor : valores) {
            if (i > 0) {
                stringBuffer.append(", ");
            }
            
            stringBuffer.append(Conversion.toString(valor));
            i++;
        }
        
        return stringBuffer.toString();
    }
    
    /**
     * Elements are appended through their own text, so a null element appears as "null".
     */
    public static String toLista(Collection<?> collection) {
        if (collection == null) {
            return null;
        }
        
        StringBuffer stringBuffer = new StringBuffer();
        
        int i = 0;
        
        for (Object object : collection) {
            if (i > 0) {
                stringBuffer.append(", ");
            }
            
            stringBuffer.append(object);
            i++;
        }

        return stringBuffer.toString();
    }
    
    /**
     * Strings are quoted for SQL with inner single quotes doubled, and other values are written as
     * their text: {"a", 2} gives 'a', 2.
     */
    public static String toListaSql(Collection<?> collection) {
        if (collection == null) {
            return null;
        }
        
        StringBuffer stringBuffer = new StringBuffer();
        
        int i = 0;
        
        for (Object object : collection) {
            if (i > 0) {
                stringBuffer.append(", ");
            }
            
            if (object instanceof String) {
                stringBuffer.append("'" + ((String) object).replace("'", "''") + "'");
            } else {
                stringBuffer.append(object);
            }
            
            i++;
            
        }

        return stringBuffer.toString();
    }
    
    /**
     * Only the map's values are listed, in the map's iteration order; keys are ignored.
     */
    public static String toMultilinha(Map<?, ?> collection, int indentacao) {
    	if (collection == null) {
    		return null;
    	}
    	
        return toMultilinha(collection.values(), indentacao);
    }

    public static String toMultilinha(Collection<?> collection, int indentacao) {
    	if (collection == null) {
    		return null;
    	}
    	
        Object[] objetos = collection.toArray();
        return toMultilinha(objetos, indentacao);
    }
    
    /**
     * Items are separated by a newline followed by the indentation text from UtilString.num2Space,
     * so every line after the first is indented and the first is not.
     */
    public static String toMultilinha(Object[] objetos, int indentacao) {
        if (objetos == null) {
            return null;
        }
        
        StringBuffer multilinha = new StringBuffer();
        String indentString = UtilString.num2Space(indentacao);
        int i = 0;
        
        for (Object object : objetos) {
            if (i > 0) {
                multilinha.append("\n" + indentString);
            }
            
            multilinha.append(object);
            i++;
        }

        return multilinha.toString();
    }
    
    /**
     * Exemplos de formatação: #,##0.00 -------------- 12,456.20
     *                         0.00             ---------------- 1234.85
     *                         #,###.##         ----------------   12.395
     * @return string formatada segundo formato
     */
    public static String formate(double num, String formato) {
        // A new DecimalFormat on each call uses the default locale's symbols and half-even
        // rounding: 1234.849 with "0.00" gives "1234.85". A null pattern gives null.
        if (formato == null) {
            return null;
        }
        
        DecimalFormat df = new DecimalFormat(formato);
        
        return df.format(num);
    }
    
    /**
     * Converte um texto em CamelCase para maiúsculo separando as palavras por underline.
     *     ex.: nomeCliente fica NOME_CLIENTE
     */
    public static String camelCase2Underlined(String camelCase) {
        // Each character that already equals its upper-case form, such as a capital, a digit or an
        // underscore, gets an underscore before it: "nomeCliente" gives "NOME_CLIENTE", "Nome"
        // gives "_NOME" and "item2" gives "ITEM_2". Null or empty text gives null.
        if (camelCase == null || camelCase.isEmpty()) {
            return null;
        }
        
        String underlined = "";
        String camelCaseUpper = camelCase.toUpperCase();
        
        for (int i=0; i<camelCase.length(); i++) {
            char c = camelCase.charAt(i);
            char cu = camelCaseUpper.charAt(i);
            
            if (c == cu) {
                underlined += '_'; 
            }
            
            underlined += cu;
        }
        
        return underlined;
    }
    
    /**
     * Lower-cases all text except the first character and each character after an underscore,
     * which keep their original case; underscores themselves are dropped. So "NOME_CLIENTE" gives
     * "NomeCliente".
     */
    public static String underlined2CamelCase(String underlined) {
        String camelCase = "";
        String underlinedLower = underlined.toLowerCase();
        
        for (int i=0; i<underlined.length(); i++) {
            char c = underlined.charAt(i);
            char cl = underlinedLower.charAt(i);
            
            if (c == '_') {
                // The underscore is consumed and the next character is taken as is; the length
                // check stops the loop at a trailing underscore.
                i++;
                if (i >= underlined.length()) {
                    break;
                }
                c = underlined.charAt(i);
                cl = underlinedLower.charAt(i);
                camelCase += c;
            } else if (i == 0) {
                camelCase += c;
            } else {
                camelCase += cl;
            }
        }
        
        return camelCase;
    }
    
    /**
     * Reads one serialized Java object from the bytes; null input, a stream error or an unknown
     * class all give null, and the exceptions are dropped.
     */
    public static Object byteArray2Object(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }

        ByteArrayInputStream is = new ByteArrayInputStream(byteArray);
        
        Object object = null;
        
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(is);
            object = objectInputStream.readObject();
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        }
        
        return object;
    }

    /**
     * Reverses encryptText: from each byte it subtracts the password byte at (i + 1) modulo the
     * password length, with 8-bit wrap-around, and decodes the result as Windows-1252. The same
     * password must be used for both directions.
     */
    public static String decryptText(byte[] encriptedText, String strPwd) {
        Charset charset = Charset.forName("WINDOWS-1252");
        byte[] decriptedText = new byte[encriptedText.length];
        byte[] byteArrayPwd = charset.encode(strPwd).array();
        
        for (int i=0; i<encriptedText.length; i++) {
            byte c = encriptedText[i];
            byte d = byteArrayPwd[(i+1) % byteArrayPwd.length];
            
            c -= d;
            decriptedText[i] = c;
        }
        
        return new String(decriptedText, charset);
    }
    
    /**
     * Encodes the text as Windows-1252 and adds to each byte the password byte at (i + 1) modulo
     * its length, so text byte 0 uses password byte 1. The sum wraps in 8 bits, e.g. 120 + 10
     * gives -126, and decryptText's subtraction turns -126 back into 120.
     */
    public static byte[] encryptText(String strText, String strPwd) {
        Charset charset = Charset.forName("WINDOWS-1252");
        byte[] unencriptedText = charset.encode(strText).array();
        byte[] encriptedText = new byte[unencriptedText.length];
        byte[] byteArrayPwd = charset.encode(strPwd).array();
        
        for (int i=0; i<unencriptedText.length; i++) {
            byte c = unencriptedText[i];
            byte d = byteArrayPwd[(i+1) % byteArrayPwd.length];
            
            c += d;
            encriptedText[i] = c;
        }
        
        return encriptedText;
    }
    
    /**
     * Reads the byte as 0 to 255: -1 gives 255 and 127 stays 127.
     */
    public static int unsignedByteToInt(byte b) {
        return (int) b & 0xFF;
    }
    
    /**
     * Keeps only the low 8 bits: 255 gives -1 and 256 gives 0; unsignedByteToInt turns -1 back
     * into 255.
     */
    public static byte intToUnsignedByte(int i) {
        return (byte) i;
    }
    
    /**
     * Splits the text on '|' characters not preceded by a backslash and turns each piece into
     * KeyStroke objects. One piece that KeyStroke rejects makes the whole result null, after
     * logging through Debug. Null or blank text gives null, not an empty list.
     */
    @SuppressWarnings("deprecation")
	public static ArrayList<KeyStroke> parseTeclasAceleradorasString(String teclasAceleradorasString) {
        if (teclasAceleradorasString == null || teclasAceleradorasString.trim().isEmpty()) {
            return null;
        }
        
        //Foi especificado uma lista de teclas.
        ArrayList<KeyStroke> teclasAceleradorasList = new ArrayList<KeyStroke>();
        String teclaAceleradoraString = "";
        
        //Gerar a lista de teclas aceleradoras. Ex.: "2|shift pressed DELETE".
        while (teclasAceleradorasString != null) {
            // Starting at -1 lets the first increment search from index 0, and each later pass
            // resumes one past an escaped bar; a bar at index 0 ends the search at once because
            // the backslash check needs iBar > 0.
            int iBar = -1;
            
            do {
                iBar++;
                iBar = teclasAceleradorasString.indexOf("|", iBar);
            } while (iBar > 0 && teclasAceleradorasString.charAt(iBar - 1) == '\\');
            
            // The text before the bar becomes the current piece, and the text after it is kept for
            // the next pass; without another bar the rest is the last piece and the loop ends.
            if (iBar != -1) {
                teclaAceleradoraString = UtilString.left(teclasAceleradorasString, iBar);
                iBar++;
                teclasAceleradorasString = UtilString.right(teclasAceleradorasString, -iBar);
            } else {
                teclaAceleradoraString = teclasAceleradorasString;
                teclasAceleradorasString = null;
            }

            teclaAceleradoraString = teclaAceleradoraString.trim();
            
            //Verificar se está no formato “chars(c+-)“.
            if (teclaAceleradoraString.toLowerCase().startsWith("chars") && teclaAceleradoraString.endsWith(")")) {
                // A chars(...) piece expands to one stroke per character.
                teclasAceleradorasList.addAll(Conversion.parseTeclasAceleradorasChars(teclaAceleradoraString));
            } else {
                //Colocar em maiúsculo e substituir os '+', caso seja especificado (ex.: control+S).
                teclaAceleradoraString = teclaAceleradoraString.replace("+", " ");
                // Replacing '+' by blanks turns "control + S" into "control   S"; these two
                // replacements shrink runs of two to four blanks to one, because KeyStroke's text
                // form separates words by single blanks.
                teclaAceleradoraString = teclaAceleradoraString.replace("   ", " ");
                teclaAceleradoraString = teclaAceleradoraString.replace("  ", " ");
                // KeyStroke.getKeyStroke(String) needs the key name in upper case and the
                // modifiers and pressed/released words in lower case, so everything is upper-cased
                // first and those words are turned back: "ctrl+s" becomes "ctrl S".
                teclaAceleradoraString = teclaAceleradoraString.toUpperCase();
                teclaAceleradoraString = teclaAceleradoraString.replace("SHIFT", "shift");
                teclaAceleradoraString = teclaAceleradoraString.replace("CTRL", "ctrl");
                teclaAceleradoraString = teclaAceleradoraString.replace("CONTROL", "control");
                teclaAceleradoraString = teclaAceleradoraString.replace("ALT", "alt");
                teclaAceleradoraString = teclaAceleradoraString.replace("PRESSED", "pressed");
                teclaAceleradoraString = teclaAceleradoraString.replace("RELEASED", "released");
                
                //Gerar a KeyStroke.
                KeyStroke keyStroke = KeyStroke.getKeyStroke(teclaAceleradoraString);

                // KeyStroke.getKeyStroke(String) returns null for text it can't parse.
                if (keyStroke == null) {
                    Debug.debug(new Throwable(), "Tecla aceleradora '" + teclaAceleradoraString + "' inválida!", 10);
                    return null;
                }

                teclasAceleradorasList.add(keyStroke);
            }
        }
        
        return teclasAceleradorasList;
    }
    
    public static ArrayList<KeyStroke> parseTeclasAceleradorasChars(String teclasAceleradorasChars) {
        // Reads the chars(...) form: the prefix and the surrounding parentheses are removed, and
        // each remaining character becomes a key-typed KeyStroke, so "chars(c+-)" gives strokes
        // for c, + and -.
        ArrayList<KeyStroke> teclasAceleradoras = new ArrayList<KeyStroke>();

        //Remover “chars”.
        if (teclasAceleradorasChars.toLowerCase().startsWith("chars")) {
            teclasAceleradorasChars = UtilString.right(teclasAceleradorasChars, -5);
        }
        
        teclasAceleradorasChars = teclasAceleradorasChars.trim();
        
        //Remover ()
        if (teclasAceleradorasChars.startsWith("(")) {
            teclasAceleradorasChars = UtilString.right(teclasAceleradorasChars, -1);
        }
        
        if (teclasAceleradorasChars.endsWith(")")) {
            teclasAceleradorasChars = UtilString.left(teclasAceleradorasChars, -1);
        }
        
        KeyStroke keyStroke = null;
        char teclaAceleradoraChar = 0;
        
        for (int i=0; i<teclasAceleradorasChars.length(); i++) {
            keyStroke = null;

            //Tratar o char de escape.
            if (teclasAceleradorasChars.charAt(i) == '\\' && i < teclasAceleradorasChars.length() - 1) {
                i++;
            }
            
            teclaAceleradoraChar = teclasAceleradorasChars.charAt(i);
            
            //Gerar a KeyStroke.
            keyStroke = KeyStroke.getKeyStroke(teclaAceleradoraChar);
            
            if (keyStroke == null) {
                Debug.debug(new Throwable(), "Tecla aceleradora '" + teclaAceleradoraChar + "' inválida!", 10);
                return null;
            }
            
            teclasAceleradoras.add(keyStroke);
        }

        return teclasAceleradoras;
    }
    
    /**
     * Redimensionar BufferedImage de acordo com o target especificado, mantendo a proporção.
     *
     * @param original - imagem que será computada
     * @param targetWidth - largura desejada para a nova imagem
     * 
     * @return um novo objeto BufferedImage redimensionado as especificações.
     */
    public static BufferedImage getScaledBufferedImage(BufferedImage original, int targetWidth) {
        if (original == null) {
            return null;
        }
        
        // The height follows the width ratio with integer division: 400x300 scaled to width 200
        // gives 200 * 300 / 400 = 150; fractions are dropped.
        int w = original.getWidth();
        int h = original.getHeight();
        int targetHeight = (targetWidth * h) / w;
        return getScaledBufferedImage(original, targetWidth, targetHeight);
    }
    
    /**
     * Redimensionar BufferedImage de acordo com o targetWidth e targetHeight.
     *
     * @param original - imagem que será computada
     * @param targetWidth - largura desejada para a nova imagem
     * @return a new BufferedImage resized according to the specifications
     */
    public static BufferedImage getScaledBufferedImage(BufferedImage original, int targetWidth, int targetHeight) {
        // Uses bicubic interpolation by default.
        return getScaledBufferedImage(original, targetWidth, targetHeight, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    }
    
    /**
     * Redimensionar BufferedImage de acordo com o targetWidth e targetHeight,
     * e com uma interpolação diferente da RenderingHints.VALUE_INTERPOLATION_BICUBIC (por exemplo,
     * RenderingHints.VALUE_INTERPOLATION_BILINEAR).
     * 
     * @param original - imagem que será computada
     * @param targetWidth - largura desejada para a nova imagem
     * @return a nova BufferedImage redimensionada de acordo com as especificações
     */
    public static BufferedImage getScaledBufferedImage(BufferedImage original, int targetWidth, int targetHeight, Object hint) {
        // unified types used for imagery
        int imageType = BufferedImage.TYPE_INT_ARGB;
        
        // Opaque images get an RGB target and all others an ARGB one, so transparency survives the
        // scaling.
        if (original.getTransparency() == BufferedImage.OPAQUE) {
            imageType = BufferedImage.TYPE_INT_RGB;
        }
        
        BufferedImage alterada = new BufferedImage(targetWidth, targetHeight, imageType);
        
        // The image is drawn stretched to the full target size, so a target with another ratio
        // distorts it; the graphics context is disposed after this single draw.
        Graphics2D g2 = alterada.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
        g2.drawImage(original, 0, 0, targetWidth, targetHeight, null);
        g2.dispose();
        
        return alterada;
    }
    
    /**
     * Same deserialization as byteArray2Object, returning null when reading fails or the class
     * can't be found.
     */
    public static Object byteArrayToObject(byte[] byteArray) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
        
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            return objectInputStream.readObject(); 
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
    
    public static String toUnaccent(String texto) {
        // NFD splits accented letters into a base letter and combining marks, and the marks are
        // then removed with every other non-ASCII character: "ação" gives "acao", while characters
        // without an ASCII base, such as "ß", vanish entirely.
        texto = Normalizer.normalize(texto, Normalizer.Form.NFD);
        texto = texto.replaceAll("[^\\p{ASCII}]", "");
        
        return texto;
    }

    /**
     * Calcula um hashCode para o objeto; arrays são combinados elemento a elemento.
     */
    public static int toHashCode(Object objeto) {
    	// Null hashes to 0, including when it appears as an array element.
    	if (objeto == null) {
    		return 0;
    	}
    	
    	int result = 0;
    	boolean isArray = objeto.getClass().isArray();
    	
    	if (isArray) {
    		int length = Array.getLength(objeto);
    		
    		// Arrays, primitive or not, are folded element by element as result * 37 + element
    		// hash, recursing into nested arrays: {1, 2} gives (0 * 37 + 1) * 37 + 2 = 39, and int
    		// overflow simply wraps.
    		for (int idx=0; idx<length; idx++) {
    			Object item = Array.get(objeto, idx);
    			result = result * 37 + toHashCode(item);
    		}
    		
    	} else if (objeto instanceof Boolean) {
    		Boolean valor = (Boolean) objeto;
    		result = valor ? 1 : 0;
    		
    	} else if (objeto instanceof Character) {
    		Character valor = (Character) objeto;
    		result = (int) valor;
    		
    	} else if (objeto instanceof Integer) {
    		Integer valor = (Integer) objeto;
    		result = (int) valor;
    		
    	} else if (objeto instanceof Short) {
    		Short valor = (Short) objeto;
    		result = (int) valor;
    		
    	} else if (objeto instanceof Long) {
    		Long valor = (Long) objeto;
    		// Folds the two 32-bit halves together with XOR, the same way Long.hashCode does.
    		result = (int) (valor ^ (valor >>> 32));
    		
    	} else if (objeto instanceof Float) {
    		Float valor = (Float) objeto;
    		result = Float.floatToIntBits(valor);
    		
    	} else if (objeto instanceof Double) {
    		Double valor = (Double) objeto;
        	// A Double goes through its 64-bit pattern and then the Long branch, so it hashes the
        	// same as the Long with those bits.
        	result = toHashCode(Double.doubleToLongBits(valor));
        	
    	} else if (objeto instanceof String) {
    		String valor = (String) objeto;
    		result = valor.hashCode();
    		
    	} else if (objeto instanceof BigDecimal) {
    		BigDecimal valor = (BigDecimal) objeto;
    		// A BigDecimal hashes by its double value, so 1.0 and 1.00 hash the same, whereas
    		// BigDecimal.hashCode gives them different values.
    		result = toHashCode(valor.doubleValue());
    		
    	} else if (objeto instanceof Timestamp) {
    		Timestamp valor = (Timestamp) objeto;
    		result = valor.hashCode();
    		
    	} else {
    		// Any type not listed, such as Date or an application class, stops with an Error
    		// instead of falling back to hashCode().
    		throw new Error("Classe não tratada pela função toHashCode: " + objeto.getClass().getName() + "!");
    	}
    	
    	return result;
    }
	
}
