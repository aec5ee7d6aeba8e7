/*
 * Builds named date ranges for filters, turns them into SQL conditions, and offers helpers for
 * rounding, comparing and formatting dates. TipoPeriodo lists the named ranges and marks each one
 * as forward-looking, backward-looking or neither through its futuro flag. getPeriodo maps a
 * TipoPeriodo by reflection to a static getPeriodoXxx method that returns a two-element [start,
 * end] array, and getCondicaoSql turns that array into a BETWEEN, >= or < clause. The range
 * methods start from getToday, which is midnight of the current day in the default time zone, and
 * the bounded ones end one second before their next boundary. getDataHoraInicio and
 * getCalendarRounded(Calendar,...) change the calendar they are given and return that same object.
 */
package com.quadelor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DataPeriodo
{
	/**
	 * Tipos possíveis para os períodos de filtros
	 */
	public static enum TipoPeriodo
	{
		/**
		 * Each constant's argument becomes futuro. null marks an auxiliary choice with no
		 * direction, true marks a range that extends forward from today, and false marks one that
		 * extends back. getFuturos, getPassados and getOutros split the constants by this value.
		 */
		DATE_OTHER(null),
		DATE_ALL(null),
		DATE_END(false),
		DATE_BEGIN(true),
		/////////////////////////
		DAY_TODAY(null),
		DAY_YESTERDAY(false),
		DAY_TOMORROW(true),
		DAY_LAST07(false),
		DAY_NEXT07(true),
		DAY_LAST14(false),
		DAY_NEXT14(true),
		DAY_LAST15(false),
		DAY_NEXT15(true),
		DAY_LAST30(false),
		DAY_NEXT30(true),
		DAY_LAST90(false),
		DAY_NEXT90(true),
		/////////////////////////
		WEEK_THIS(null),
		WEEK_LAST(false),
		WEEK_NEXT(true),
		WEEK_LAST02(false),
		WEEK_NEXT02(true),
		/////////////////////////
		MONTH_THIS(null),
		MONTH_LAST(false),
		MONTH_NEXT(true),
		MONTH_LAST03(false),
		MONTH_NEXT03(true),
		MONTH_LAST06(false),
		MONTH_NEXT06(true),
		MONTH_LAST12(false),
		MONTH_NEXT12(true),
		/////////////////////////
		YEAR_THIS(null),
		YEAR_LAST(false),
		YEAR_NEXT(true);
		
		/**
		 * This flag has three states, so code that reads it must check for null before unboxing
		 * it.
		 */
		Boolean futuro;
		
		TipoPeriodo(Boolean yes)
		{futuro=yes;}
		
		/**
		 * Todos os períodos
		 */
		public static TipoPeriodo[] getAll()
		{
		   // Builds a new array on each call, in declaration order, so callers may modify it
		   // without affecting the enum.
		   ArrayList<TipoPeriodo> tipoPeriodos = new ArrayList<TipoPeriodo>();
		   for (TipoPeriodo tipoPeriodo:values()) tipoPeriodos.add(tipoPeriodo);
			return tipoPeriodos.toArray(new TipoPeriodo[]{});
		}

		/**
		 * Períodos de data no futuro
		 */
		public static TipoPeriodo[] getFuturos()
		{
		   ArrayList<TipoPeriodo> tipoPeriodos = new ArrayList<TipoPeriodo>();
		   // The null check must come first. Unboxing a null futuro in the inner test would throw
		   // NullPointerException for the auxiliary constants.
		   for (TipoPeriodo tipoPeriodo:values())
				if (tipoPeriodo.futuro != null)
					if (tipoPeriodo.futuro)
						tipoPeriodos.add(tipoPeriodo);
			return tipoPeriodos.toArray(new TipoPeriodo[]{});
		}
		
		/**
		 * Períodos de data no passado
		 */
		public static TipoPeriodo[] getPassados()
		{
		   ArrayList<TipoPeriodo> tipoPeriodos = new ArrayList<TipoPeriodo>();
		   // Same filter as getFuturos, but it keeps the constants whose flag is false.
		   for (TipoPeriodo tipoPeriodo:values())
				if (tipoPeriodo.futuro != null)
					if (! tipoPeriodo.futuro)
						tipoPeriodos.add(tipoPeriodo);
			return tipoPeriodos.toArray(new TipoPeriodo[]{});
		}

		/**
		 * Opções de datas auxiliares
		 */
		public static TipoPeriodo[] getOutros()
		{
		   ArrayList<TipoPeriodo> tipoPeriodos = new ArrayList<TipoPeriodo>();
		   // Keeps only the constants whose flag is null, such as DATE_ALL and the "this
		   // day/week/month/year" choices.
		   for (TipoPeriodo tipoPeriodo:values())
				if (tipoPeriodo.futuro == null)
					tipoPeriodos.add(tipoPeriodo);
			return tipoPeriodos.toArray(new TipoPeriodo[]{});
		}
	}

	
	/**
	 * The rows are sorted by ascending span, and findBestDateTimeScale depends on that order. The
	 * L suffix on each last factor makes the product a long, and that matters because 360 days is
	 * 31,104,000,000 ms, which is beyond the int range.
	 */
	public static final  Object[][] dateTimeConstants = new Object[][]{
			//Aqui considerei um mês = 30 dias
			// valor em milissegundos, descrição, formato, campo do Calendar, multiplicador do campo
			{         1L,"ms"       ,"SSS"       ,Calendar.MILLISECOND,        1},
			{        10L,"10.ms"    ,"SS"  		  ,Calendar.MILLISECOND,       10},
			{       100L,"100.ms"   ,"S"  		  ,Calendar.MILLISECOND,      100},
			{      1000L ,"s"        ,"ss"  		  ,Calendar.SECOND ,            1}, 
			{     10000L,"10.s"     ,"s"  		     ,Calendar.SECOND ,           10},  
			{     60000L ,"m"        ,"mm"         ,Calendar.MINUTE,             1},	
			{ 15*60*1000L ,"15.m"    ,"HH:mm"         ,Calendar.MINUTE,          15},	
			{ 30*60*1000L ,"30.m"    ,"HH:mm"         ,Calendar.MINUTE,          30},	
			{   60*60000L ,"h"       ,"HH"  		  ,Calendar.HOUR,               1},
			{ 6*60*60000L ,"6.h"     ,"HH"  		  ,Calendar.HOUR,               6},	
			{24*60*60000L ,"d" 	    ,"dd"  		  ,Calendar.DAY_OF_MONTH,       1},
			{7*24*60*60000L,"Semana" ,"M-W"  		  ,Calendar.WEEK_OF_MONTH,      1},
			{15*24*60*60000L,"Quinzena" ,"yyyy-M",Calendar.DAY_OF_MONTH,15},
			{30*24*60*60000L,"Mês", "yyyy-M"		  ,Calendar.MONTH,		 1},
			{90*24*60*60000L,"Trimestre" ,"yyyy-M",Calendar.MONTH,		  3},
			{180*24*60*60000L,"Semestre" ,"yyyy-M",Calendar.MONTH,		  6},
			{360*24*60*60000L,"Ano"		,"yyyy"   ,Calendar.YEAR,		 1}};

	/**
	 * Scans the rows in order and returns the first row whose span is at least gap, which is the
	 * smallest scale that covers it. For example, a gap of 45,000 ms passes the 1,000 and 10,000
	 * rows and stops at 60,000 ("m"). A gap of 1 or less, including 0 or a negative value, returns
	 * the "ms" row.
	 */
	public static Object[] findBestDateTimeScale(long gap){
		
		for(Object registro[] :dateTimeConstants)
			if((Long)registro[0]>=gap)
				return registro;
		
		// Reached only when gap exceeds 31,104,000,000 ms, the span of the largest row, so callers
		// must handle null.
		return null;
	}
	
	public static Date getDataRoundedDia(Date data)
	{		
		// With tax 0, the hour is divided by 0f, which gives Infinity, or NaN when the hour is 0.
		// Math.round turns that into an int, and multiplying by 0 gives 0, so the hour and every
		// smaller field become 0. The result is midnight of the same day.
		long timeInMilis = getDataRounded(data.getTime(),
				  						Calendar.HOUR_OF_DAY,0);
		return new Date(timeInMilis);
	}
	
	public static long getDataRounded(long data,int field, int tax)
	{
		Calendar calendar = getCalendarRounded(data,field,tax);
		return calendar.getTimeInMillis();
	}
	
	public static Calendar getCalendarRounded(long data,int field, int tax)
	{
		// A fresh calendar in the default time zone and locale, so the rounding follows local
		// wall-clock fields.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(data);
		return getCalendarRounded(calendar,field,tax);
	}
	
	public static Calendar getCalendarRounded(Calendar calendar,int field, int tax)
	{
		int clear = 1;
		/* O campo passado é arredondado pela taxa; os campos menores
		 * que ele (casos seguintes) são zerados, pois clear passa a 0.
		 */
		int fieldI = 0;
		Integer valor = null;
		
		// Fall-through is deliberate. The requested field is rounded to the nearest multiple of
		// tax, and each smaller field below it then runs with clear at 0, so its value becomes 0
		// (the day of month becomes 1).
		// For example, MINUTE with tax 15 turns 10:38:20.500 into 10:45:00.000 (38/15 = 2.53,
		// which rounds to 3, and 3*15 = 45). Fields with no case, such as HOUR, WEEK_OF_MONTH or
		// DAY_OF_YEAR, hit default and leave the calendar unchanged.
		switch(field) {
		case Calendar.YEAR:
			fieldI = Calendar.YEAR;
			valor  = calendar.get(fieldI);
			valor  = valor * clear;
			// With tax 1 the year stays the same, and the smaller fields are then zeroed, which
			// gives the first instant of that year.
			valor = Math.round((float)valor/tax)*tax;
			calendar.set(fieldI,valor);
			clear  = 0;
			
		case Calendar.MONTH:
			fieldI = Calendar.MONTH;
			valor  = calendar.get(fieldI);
			valor  = valor * clear;
			// Months are 0-based. For MONTH with tax 3, May is 4: 4/3 = 1.33 rounds to 1, and 1*3
			// = 3 is April. The day then becomes 1 and the time becomes 00:00:00.000.
			valor = Math.round((float)valor/tax)*tax;
			calendar.set(fieldI,valor);
			clear  = 0;
			
		case Calendar.DAY_OF_MONTH:
			fieldI = Calendar.DAY_OF_MONTH;
			valor  = calendar.get(fieldI);
			valor  = valor * clear;
			valor = Math.round((float)valor/tax)*tax;
			// The day field needs 1 rather than 0 when it is below the requested field, because
			// day numbering starts at 1. When DAY_OF_MONTH is itself requested with tax 15, day 20
			// gives 20/15 = 1.33, which rounds to 1, giving day 15.
			calendar.set(fieldI,clear == 0 ? 1 : valor);
			clear  = 0;
		
		case Calendar.HOUR_OF_DAY:
			fieldI = Calendar.HOUR_OF_DAY;
			valor  = calendar.get(fieldI);
			valor  = valor * clear;
			valor = Math.round((float)valor/tax)*tax;
			calendar.set(fieldI,valor);
			clear  = 0;

		case Calendar.MINUTE:
			fieldI = Calendar.MINUTE;
			valor  = calendar.get(fieldI);
			valor  = valor * clear;
			// Rounding up can reach the field's upper limit. Minute 53 with tax 15 gives 3.53,
			// which rounds to 4, and 4*15 = 60. A lenient calendar (the Calendar.getInstance
			// default) carries that into the next hour at :00.
			valor = Math.round((float)valor/tax)*tax;
			calendar.set(fieldI,valor);
			clear  = 0;

		case Calendar.SECOND:
			fieldI = Calendar.SECOND;
			valor  = calendar.get(fieldI);
			valor  = valor * clear;
			valor = Math.round((float)valor/tax)*tax;
			calendar.set(fieldI,valor);
			clear  = 0;

		case Calendar.MILLISECOND:
			fieldI = Calendar.MILLISECOND;
			valor  = calendar.get(fieldI);
			valor  = valor * clear;
			valor = Math.round((float)valor/tax)*tax;
			calendar.set(fieldI,valor);
			clear  = 0;
			break;
		default:
			break;
		}
		
		return calendar;
	}
	
	public static Timestamp getDataHora()
	{
		// The current instant, with millisecond precision.
		return new Timestamp(Calendar.getInstance().getTimeInMillis());
	}
	
	public static Calendar getToday()
	{
		// Each call returns a new calendar, so callers such as getYesterday and the range methods
		// may shift it in place without interfering with one another.
		Calendar Cl = Calendar.getInstance();
		return getDataHoraInicio(Cl);
	}

	public static Calendar getYesterday()
	{
		Calendar Cl = getToday();
		// Adding days rolls across month and year ends and keeps the local time at midnight.
		Cl.add(Calendar.DAY_OF_MONTH,-1);
		
		return Cl;
	}

	public static Calendar getTomorrow()
	{
		// Tomorrow's midnight is built the same way, one day forward.
		Calendar Cl = getToday();
		Cl.add(Calendar.DAY_OF_MONTH,1);
		
		return Cl;
	}

	public static Calendar getDataHoraInicio(Calendar Cl)
	{
		// HOUR_OF_DAY is set after AM_PM, so it is the most recently set hour field and decides
		// the hour. The cleared fields count as 0 when the time is recomputed.
		Cl.set(Calendar.AM_PM,Calendar.AM);
		Cl.set(Calendar.HOUR_OF_DAY,0);
		Cl.clear(Calendar.MINUTE);
		Cl.clear(Calendar.SECOND);
		Cl.clear(Calendar.MILLISECOND);
		
		return Cl;
	}
	
	public static boolean isToday(Date Dt)
	{
		// A null date is never today. The same rule holds in isYesterday and isTomorrow.
		if (Dt == null) return false;

		Calendar Cl;
		
		Cl = getToday();

		Calendar ClDt = Calendar.getInstance();
		ClDt.setTime(Dt);
		ClDt = getDataHoraInicio(ClDt);
		
		// Both sides are local midnights, so the same day gives 0. The ±999 ms window can't match
		// a neighbouring day, because midnights are at least 23 hours apart even across
		// daylight-saving changes.
		long diferenca = Cl.getTimeInMillis() - ClDt.getTimeInMillis();
		if (diferenca < 1000 && diferenca > -1000) return true;
		return false;
	}

	public static boolean isYesterday(Date Dt)
	{
		if (Dt == null) return false;
		
		Calendar Cl;
		
		Cl = getYesterday();

		Calendar ClDt = Calendar.getInstance();
		ClDt.setTime(Dt);
		ClDt = getDataHoraInicio(ClDt);
		
		// Same comparison as isToday, made against yesterday's midnight.
		long diferenca = Cl.getTimeInMillis() - ClDt.getTimeInMillis();
		if (diferenca < 1000 && diferenca > -1000) return true;
		return false;
	}

	public static boolean isTomorrow(Date Dt)
	{
		if (Dt == null) return false;
		
		Calendar Cl;
		
		Cl = getTomorrow();

		Calendar ClDt = Calendar.getInstance();
		ClDt.setTime(Dt);
		ClDt = getDataHoraInicio(ClDt);
		
		// Same comparison, made against tomorrow's midnight.
		long diferenca = Cl.getTimeInMillis() - ClDt.getTimeInMillis();
		if (diferenca < 1000 && diferenca > -1000) return true;
		return false;
	}

	
	/**
	 * Área para condições SQL
	 */
	public static String getCondicaoSql(String NomeCampo,TipoPeriodo tipoPeriodo)
	{
		// A null type becomes DATE_ALL inside getPeriodo, which gives an empty condition. If
		// getPeriodo returns null, indexing Periodo in the overload throws NullPointerException.
		return getCondicaoSql(NomeCampo,getPeriodo(tipoPeriodo));
	}
	
	/**
	 * Periodo needs at least two elements: index 0 is the start and index 1 is the end, and either
	 * may be null.
	 */
	public static String getCondicaoSql(String NomeCampo,Date Periodo[])
	{
		String Criterio = "";
		Date DateBeg = Periodo[0];
		Date DateEnd = Periodo[1];
		// Seconds precision only, so milliseconds are dropped. Style 120 in the SQL Server CONVERT
		// call reads this text as yyyy-mm-dd hh:mi:ss.
		SimpleDateFormat DfSQL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
		String DateBegStr = "";
		if (DateBeg != null)
			DateBegStr = new StringBuilder("CONVERT(DATETIME,'").append(DfSQL.format(DateBeg)).append("',120)").toString();
		String DateEndStr = "";
		if (DateEnd != null)
			DateEndStr = new StringBuilder("CONVERT(DATETIME,'").append(DfSQL.format(DateEnd)).append("',120)").toString();
		
		// With both bounds the condition uses an inclusive BETWEEN, with only a start it uses >=,
		// and with only an end it uses a strict <. With neither it returns the empty string.
		// NomeCampo is inserted as given, and null becomes the text "null".
		if ((DateBeg != null) && (DateEnd != null))
			Criterio = new StringBuilder(String.valueOf(NomeCampo)).append(" BETWEEN ").append(DateBegStr).append(" AND ").append(DateEndStr).toString();
		else if (DateBeg != null)
			Criterio = new StringBuilder(String.valueOf(NomeCampo)).append(" >= ").append(DateBegStr).toString();
		else if (DateEnd != null)
			Criterio = new StringBuilder(String.valueOf(NomeCampo)).append(" < ").append(DateEndStr).toString();

		return Criterio;
	}
	
	/**
	 * Formatação
	 */
	public static String formate(Timestamp datetime,String formato)
	{
		String Resultado = "";
		
		// datetime must not be null. All fields are read in the default time zone.
		Calendar Cl = Calendar.getInstance();
		Cl.setTimeInMillis(datetime.getTime());
		int yyyy = Cl.get(Calendar.YEAR);
		int MM = Cl.get(Calendar.MONTH)+1;
		int dd = Cl.get(Calendar.DAY_OF_MONTH);
		int HH = Cl.get(Calendar.HOUR_OF_DAY);
		int mm = Cl.get(Calendar.MINUTE);
		int ss = Cl.get(Calendar.SECOND);
		
		// Consumes formato from the left. Each matched token appends its value, and its length is
		// passed negated to UtilString.right. Numbers are not zero-padded, so day 5, month 3, hour
		// 9 and minute 7 with "dd/MM HH:mm" give "5/3 9:7".
		while(formato.length() > 0)
		{
			// The order of the tests matters: "mmmm" must be tried before "mm", or it would read
			// as two minute tokens. "MMMM" is read as two "MM" tokens, so it prints the month
			// number twice.
			if (formato.startsWith("dd"))
			{
				Resultado += new Integer(dd);
				formato = UtilString.right(formato,-2);
			}
			else if (formato.startsWith("MM"))
			{
				Resultado += new Integer(MM);
				formato = UtilString.right(formato,-2);
			}
			else if (formato.startsWith("mmmm"))
			{
				// Five pattern letters ask SimpleDateFormat for the full month name in the default
				// locale.
				DateFormat Df = new SimpleDateFormat("MMMMM");
				Resultado += Df.format(datetime);
				formato = UtilString.right(formato,-4);
			}
			else if (formato.startsWith("yyyy"))
			{
				Resultado += new Integer(yyyy);
				formato = UtilString.right(formato,-4);
			}
			else if (formato.startsWith("HH"))
			{
				Resultado += new Integer(HH);
				formato = UtilString.right(formato,-2);
			}
			else if (formato.startsWith("mm"))
			{
				Resultado += new Integer(mm);
				formato = UtilString.right(formato,-2);
			}
			else if (formato.startsWith("ss"))
			{
				Resultado += new Integer(ss);
				formato = UtilString.right(formato,-2);
			}
			else
			{
				// Any character that doesn't start a token is copied as a literal, one character
				// at a time.
				Resultado += UtilString.left(formato,1);
				formato = UtilString.right(formato,-1);
			}
		}
		
		return Resultado;
	}
	
	/**
	 * Área geral
	 */
	public static String debugPeriodos()
	{
		String Mensagem = "";
		// Calls getPeriodo for every constant and writes one line per constant in the default
		// locale's date-time style. A null array or a null bound is shown as <INDEFINIDO>.
		for(TipoPeriodo tipoPeriodo:TipoPeriodo.values())
		{ // for
			Date Periodo[] = getPeriodo(tipoPeriodo);
			Mensagem = new StringBuilder(String.valueOf(Mensagem)).append(tipoPeriodo.name()).append(": ").toString();
			if ((Periodo != null) && (Periodo[0] != null))
				Mensagem = new StringBuilder(String.valueOf(Mensagem)).append(DateFormat.getDateTimeInstance().format(Periodo[0])).append(" - ").toString();
			else
				Mensagem = new StringBuilder(String.valueOf(Mensagem)).append(" <INDEFINIDO> - ").toString();
			if ((Periodo != null) && (Periodo[1] != null))
				Mensagem = new StringBuilder(String.valueOf(Mensagem)).append(DateFormat.getDateTimeInstance().format(Periodo[1])).append("\n").toString();
			else
				Mensagem = new StringBuilder(String.valueOf(Mensagem)).append("<INDEFINIDO>\n").toString();
		} // for
		
		return Mensagem;
	}
	
	public static Date[] getPeriodo(TipoPeriodo tipoPeriodo)
	{
		// null is treated as DATE_ALL, which has no bounds.
		if (tipoPeriodo == null) tipoPeriodo = TipoPeriodo.DATE_ALL;
		// For the lookup to succeed, the converted name must equal a public static no-argument
		// method of this class. For example, DAY_LAST07 must resolve to getPeriodoDayLast07.
		String NomeMetodo = "getPeriodo"+Conversion.underlined2CamelCase(tipoPeriodo.name());
		Object retorno = null;
		Method metodo = null;
		
		try
		{
			metodo = DataPeriodo.class.getMethod(NomeMetodo);
			// The receiver is null because the target is static. An exception thrown inside the
			// target arrives wrapped in InvocationTargetException.
			retorno = metodo.invoke(null,new Object[]{});
		}
	    catch (SecurityException e)
	    {
	    	// Each failure is passed to Debug.debug and then falls through with retorno still
	    	// null, so getPeriodo returns null.
	    	String Mensagem = "Excessão de segurança no acesso ao método '"+metodo+"'.";
			Debug.debug(new Throwable(),Mensagem);
	    }
		catch (IllegalArgumentException e)
		{
			String Mensagem = "Argumentos errados ao acessar o método '"+metodo+"'.";
			Debug.debug(new Throwable(),Mensagem);
		}
	    catch (NoSuchMethodException e)
		{
			String Mensagem = "Sem o método '"+metodo+"' não existe.";
			Debug.debug(new Throwable(),Mensagem);
		}
	    catch (IllegalAccessException e)
		{
			String Mensagem = "Acesso ilegal ao método '"+metodo+"'";
			Debug.debug(new Throwable(),Mensagem);
		}
	    catch (InvocationTargetException e)
		{
			String Mensagem = "Alvo de acesso ilegal '"+metodo+"'";
			Debug.debug(new Throwable(),Mensagem);
		}
		
		return (Date[])retorno;
	}
	
	public static String getPeriodoKey(TipoPeriodo tipoPeriodo)
	{
		if (tipoPeriodo == null) return "";
		// Built the same way as the method name, with a different prefix. A null type gives the
		// empty string.
		return "optionPeriodo"+Conversion.underlined2CamelCase(tipoPeriodo.name());
	}
	
	
	/**
	 * Método para obter TODOS os dados
	 */
	public static Date[] getPeriodoDateAll()
	{
		// Both bounds are null, so getCondicaoSql produces an empty condition.
		Date Periodo[] = new Date[2];
		
		Periodo[0] = null;
		Periodo[1] = null;
		
		return Periodo;
	}
	
	/**
	 * Método para obter até hoje
	 */
	public static Date[] getPeriodoDateEnd()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
	
		Periodo[0] = null;
		
		// Adding one day and then removing one second gives today at 23:59:59, the last whole
		// second of today.
		Cl.add(Calendar.DAY_OF_MONTH,1);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	/**
	 * Método para obter a partir de hoje
	 */
	public static Date[] getPeriodoDateBegin()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
	
		// Only a start is set, today at midnight, so the SQL condition becomes >= that instant.
		Periodo[0] = Cl.getTime();
	
		Periodo[1] = null;
		
		return Periodo;
	}

	/**
	 * Método para obter somente hoje
	 */
	public static Date[] getPeriodoDayToday()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
	
		Periodo[0] = Cl.getTime();
	
		// This is the end pattern the bounded ranges share: step to the next boundary, then
		// subtract one second. For example, tomorrow 00:00:00 becomes today 23:59:59.
		Cl.add(Calendar.DAY_OF_MONTH,1);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	/**
	 * Método para obter somente ontem
	 */
	public static Date[] getPeriodoDayYesterday()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
	
		// The start moves back to yesterday's midnight. Adding the day back returns to today's
		// midnight before the one-second step.
		Cl.add(Calendar.DAY_OF_MONTH,-1);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.DAY_OF_MONTH,1);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	/**
	 * Método para obter somente amanhã
	 */
	public static Date[] getPeriodoDayTomorrow()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
	
		// The start is tomorrow's midnight, and the end is tomorrow at 23:59:59.
		Cl.add(Calendar.DAY_OF_MONTH,1);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.DAY_OF_MONTH,1);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	/**
	 * Método para obter os sete dias anteriores a hoje
	 */
	public static Date[] getPeriodoDayLast07()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
	
		// The start is midnight seven days ago. Adding seven days returns to today's midnight, and
		// subtracting one second gives yesterday 23:59:59, so the range is seven whole days that
		// exclude today.
		Cl.add(Calendar.DAY_OF_YEAR,-7);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.DAY_OF_YEAR,7);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	/**
	 * Método para obter os sete dias a partir de amanhã
	 */
	public static Date[] getPeriodoDayNext07()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
	
		// The start is tomorrow's midnight, and the end is seven days later minus one second, so
		// today is excluded.
		Cl.add(Calendar.DAY_OF_YEAR,1);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.DAY_OF_YEAR,7);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}
	
	/**
	 * Método para obter duas semanas anteriores
	 */
	public static Date[] getPeriodoDayLast14()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
	
		// Same pattern as getPeriodoDayLast07, with 14 whole days before today.
		Cl.add(Calendar.DAY_OF_YEAR,-14);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.DAY_OF_YEAR,14);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	/**
	 * Método para obter as próximas duas semanas
	 */
	public static Date[] getPeriodoDayNext14()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
	
		// Same pattern as getPeriodoDayNext07, with 14 days from tomorrow.
		Cl.add(Calendar.DAY_OF_YEAR,1);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.DAY_OF_YEAR,14);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	/**
	 * Método para obter quinze dias anteriores
	 */
	public static Date[] getPeriodoDayLast15()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
	
		// Covers 15 whole days before today, ending yesterday at 23:59:59.
		Cl.add(Calendar.DAY_OF_YEAR,-15);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.DAY_OF_YEAR,15);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	/**
	 * Método para obter os próximos quinze dias
	 */
	public static Date[] getPeriodoDayNext15()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
	
		Cl.add(Calendar.DAY_OF_YEAR,1);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.DAY_OF_YEAR,15);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}


	/**
	 * Método para obter trinta dias anteriores a hoje
	 */
	public static Date[] getPeriodoDayLast30()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
	
		// Covers 30 whole days before today, ending yesterday at 23:59:59.
		Cl.add(Calendar.DAY_OF_YEAR,-30);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.DAY_OF_YEAR,30);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	/**
	 * Método para obter trinta dias a partir de amanhã
	 */
	public static Date[] getPeriodoDayNext30()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
	
		Cl.add(Calendar.DAY_OF_YEAR,1);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.DAY_OF_YEAR,30);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	/**
	 * Método para obter noventa dias anteriores a hoje
	 */
	public static Date[] getPeriodoDayLast90()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
	
		// Covers 90 whole days before today, ending yesterday at 23:59:59.
		Cl.add(Calendar.DAY_OF_YEAR,-90);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.DAY_OF_YEAR,90);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	/**
	 * Método para obter noventa dias a partir de amanhã
	 */
	public static Date[] getPeriodoDayNext90()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
	
		Cl.add(Calendar.DAY_OF_YEAR,1);
		Periodo[0] = Cl.getTime();

		// Covers 90 days from tomorrow, ending at 23:59:59 of the 90th day.
		Cl.add(Calendar.DAY_OF_YEAR,90);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}
	
	/**
	 * Metodos de período
	 */
	public static Date[] getPeriodoWeekThis()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
		// Week periods are anchored on a Sunday at midnight.
		Cl.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
	
		// Which Sunday is chosen depends on the first day of the week for the default locale.
		// Where weeks start on Monday, setting Sunday moves forward to the Sunday that ends the
		// current week. Adding zero weeks leaves that Sunday as the start.
		Cl.add(Calendar.WEEK_OF_YEAR,0);
		Periodo[0] = Cl.getTime();

		// The end is one week after the start minus one second, which is the Saturday at 23:59:59.
		Cl.add(Calendar.WEEK_OF_YEAR,1);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}
	
	public static Date[] getPeriodoWeekLast()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
		Cl.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
	
		// The start is the Sunday one week before this week's Sunday. The end is this week's
		// Sunday minus one second.
		Cl.add(Calendar.WEEK_OF_YEAR,-1);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.WEEK_OF_YEAR,1);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}
	
	public static Date[] getPeriodoWeekNext()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
		Cl.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
	
		Cl.add(Calendar.WEEK_OF_YEAR,1);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.WEEK_OF_YEAR,1);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}
	
	public static Date[] getPeriodoWeekLast02()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
		Cl.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
	
		// Covers two whole weeks that end just before this week's Sunday.
		Cl.add(Calendar.WEEK_OF_YEAR,-2);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.WEEK_OF_YEAR,2);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	public static Date[] getPeriodoWeekNext02()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
		Cl.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
	
		// Starts at next week's Sunday and covers 14 days.
		Cl.add(Calendar.WEEK_OF_YEAR,1);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.WEEK_OF_YEAR,2);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}
	
	public static Date[] getPeriodoMonthThis()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
				
		// The start is the first day of the current month at midnight. Adding one month and
		// subtracting one second gives the last day of the month at 23:59:59, whatever the month's
		// length.
		Cl.set(Calendar.DAY_OF_MONTH,1);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.MONTH,1);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}
	
	public static Date[] getPeriodoMonthLast()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();

		Cl.set(Calendar.DAY_OF_MONTH,1);
		// The start is the first day of the previous month, and the end is the last second of that
		// month.
		Cl.add(Calendar.MONTH,-1);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.MONTH,1);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	public static Date[] getPeriodoMonthNext()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
		
		Cl.set(Calendar.DAY_OF_MONTH,1);
		Cl.add(Calendar.MONTH,1);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.MONTH,1);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	public static Date[] getPeriodoMonthLast03()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
		
		Cl.set(Calendar.DAY_OF_MONTH,1);
		// Covers the three whole months before the current month, so the current month is
		// excluded.
		Cl.add(Calendar.MONTH,-3);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.MONTH,3);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	public static Date[] getPeriodoMonthNext03()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
		
		Cl.set(Calendar.DAY_OF_MONTH,1);
		// Starts on the first day of next month and covers three whole months, so the current
		// month is excluded.
		Cl.add(Calendar.MONTH,1);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.MONTH,3);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	public static Date[] getPeriodoMonthLast06()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
		
		Cl.set(Calendar.DAY_OF_MONTH,1);
		// Covers the six whole months before the current month.
		Cl.add(Calendar.MONTH,-6);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.MONTH,6);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	public static Date[] getPeriodoMonthNext06()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
		
		Cl.set(Calendar.DAY_OF_MONTH,1);
		Cl.add(Calendar.MONTH,1);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.MONTH,6);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	public static Date[] getPeriodoMonthLast12()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
		
		Cl.set(Calendar.DAY_OF_MONTH,1);
		// Covers the twelve whole months before the current month.
		Cl.add(Calendar.MONTH,-12);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.MONTH,12);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	public static Date[] getPeriodoMonthNext12()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
		
		Cl.set(Calendar.DAY_OF_MONTH,1);
		// Starts on the first day of next month and covers twelve whole months.
		Cl.add(Calendar.MONTH,1);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.MONTH,12);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	public static Date[] getPeriodoYearThis()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
		
		Cl.set(Calendar.DAY_OF_YEAR,1);
		Cl.set(Calendar.MONTH,Calendar.JANUARY);
		Periodo[0] = Cl.getTime();

		// The end is one second before the same point one year after the start.
		Cl.add(Calendar.YEAR,1);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	public static Date[] getPeriodoYearLast()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
		
		Cl.set(Calendar.DAY_OF_YEAR,1);
		Cl.set(Calendar.MONTH,Calendar.JANUARY);
		// The anchor is shifted back one year, and the end again comes one year later minus one
		// second.
		Cl.add(Calendar.YEAR,-1);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.YEAR,1);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}

	public static Date[] getPeriodoYearNext()
	{
		Date Periodo[] = new Date[2];
		Calendar Cl = getToday();
		
		Cl.set(Calendar.DAY_OF_YEAR,1);
		Cl.set(Calendar.MONTH,Calendar.JANUARY);
		// The anchor is shifted forward one year, and the end again comes one year later minus one
		// second.
		Cl.add(Calendar.YEAR,1);
		Periodo[0] = Cl.getTime();

		Cl.add(Calendar.YEAR,1);
		Cl.add(Calendar.SECOND,-1);
		Periodo[1] = Cl.getTime();
		
		return Periodo;
	}
	
	public static long compareTime(Calendar dateIni,Calendar dateFin)
	{
		// Returns dateFin minus dateIni in whole minutes, truncated toward zero by long division.
		// For example, 150,000 ms gives 2 and -150,000 ms gives -2, and leftover seconds are
		// dropped.
		long dateIniAux = dateIni.getTimeInMillis();
		long dateIniAuxB = dateFin.getTimeInMillis();
		long minutos = dateIniAuxB - dateIniAux;
		minutos = minutos/1000/60;
		return minutos;
	}
	
}
