/*
 * Maps database column type names to numeric type ids, an argument format, a Java class and a
 * java.sql.Types code, and converts between these forms. Some name lookups go through limpaTipo
 * first, but getTipo and decodificaTipo match the upper-cased name exactly. getTipo renders a type
 * with its length, precision and scale, and decodificaTipo does the reverse from two parameter
 * values. Lookups scan values() in declaration order, so the first matching entry wins.
 */
package com.quadelor.jbusiness.database;

import com.quadelor.jbusiness.uteis.Debug;
import com.quadelor.jbusiness.uteis.UtilString;

import java.sql.Types;

public enum DbDataType
{
	/**
	 * Each entry is id, name, argument format, Java class and java.sql.Types code. In the format,
	 * L stands for a length, P for a precision and S for a scale, one per parenthesised argument;
	 * null means no arguments. A null class makes getClasse return null even for a known name.
	 */
	IMAGE           ( 34, "IMAGE"           , null		, java.lang.Object.class    ,Types.LONGVARBINARY       			),
	TEXT            ( 35, "TEXT"            , null      , java.lang.String.class    ,Types.LONGVARCHAR         			), /*VAR*/ 
	UNIQUEIDENTIFIER( 36, "UNIQUEIDENTIFIER", null      , null                      ,Types.ROWID               			), 
	TINYINT         ( 48, "TINYINT"         , null      , java.lang.Integer.class   ,Types.TINYINT             			), 
	SMALLINT        ( 52, "SMALLINT"        , null      , java.lang.Integer.class   ,Types.SMALLINT            			), 
	INT             ( 56, "INT"             , null      , java.lang.Integer.class   ,Types.INTEGER             			), 
	SMALLDATETIME   ( 58, "SMALLDATETIME"   , null      , java.sql.Timestamp.class  ,Types.TIMESTAMP           			), 
	REAL            ( 59, "REAL"            , null      , java.math.BigDecimal.class,Types.REAL                			), 
	MONEY           ( 60, "MONEY"           , null      , java.math.BigDecimal.class,Types.NUMERIC             			), 
	DATETIME        ( 61, "DATETIME"        , null      , java.sql.Timestamp.class  ,Types.TIMESTAMP					  	), 
	FLOAT           ( 62, "FLOAT"           , null      , java.lang.Float.class     ,Types.FLOAT               			), 
	NTEXT           ( 99, "NTEXT"           , null      , java.lang.String.class    ,Types.LONGNVARCHAR       			), 
	BIT             (104, "BIT"             , null      , java.lang.Boolean.class   ,Types.BIT                 			), 
	DECIMAL         (106, "DECIMAL"         , "PS"      , java.math.BigDecimal.class,Types.DECIMAL             			), 
	NUMERIC         (108, "NUMERIC"         , "PS"      , null                      ,Types.NUMERIC               			), 
	SMALLMONEY      (122, "SMALLMONEY"      , null      , null 						,Types.NUMERIC            			), 
	BIGINT          (127, "BIGINT"          , null      , java.lang.Long.class      ,Types.BIGINT              			), 
	VARBINARY       (165, "VARBINARY"       , "L"       , java.lang.Object.class    ,Types.VARBINARY           			), /*VAR*/ 
	VARCHAR         (167, "VARCHAR"         , "L"       , java.lang.String.class    ,Types.VARCHAR             			), /*VAR*/ 
	BINARY          (173, "BINARY"          , "L"       , java.lang.Object.class    ,Types.BINARY              			), /*VAR*/ 
	CHAR            (175, "CHAR"            , "L"       , java.lang.String.class    ,Types.CHAR                			), /*VAR*/ 
	TIMESTAMP       (189, "TIMESTAMP"       , null      , java.sql.Timestamp.class  ,Types.TIMESTAMP               			), 
	NVARCHAR        (231, "NVARCHAR"        , "L"       , java.lang.String.class    ,Types.NVARCHAR            			), /*VAR*/ 
	/**
	 * SYSNAME shares id 231 with NVARCHAR; since NVARCHAR is declared first, id lookups for 231
	 * always yield NVARCHAR and never SYSNAME.
	 */
	SYSNAME         (231, "SYSNAME"         , null      , java.lang.String.class    ,Types.OTHER               			), 
	NCHAR           (239, "NCHAR"           , "L"       , java.lang.String.class    ,Types.NCHAR               			), /*VAR*/ 
	SQL_VARIANT     ( 98, "SQL_VARIANT"     , null      , java.lang.Object.class    ,Types.OTHER               			), 

	
	;

	private final int id;
	private final String name;
	private final String format;
	private final Class<?> classe;
	private final int sqlType;

	private DbDataType(int id, String name, String format, Class<?> classe, int sqlType)
	{
		this.id = id;
		this.name = name;
		this.format = format;
		this.classe = classe;
		this.sqlType = sqlType;
	}

	public String getName()
	{
		return name;
	}

	public int id()
	{
		return id;
	}

	public static DbDataType getDbDataType(int id)
	{
		for (DbDataType tipo : values())
			if (tipo.id() == id)
				return tipo;

		return null;
	}

	/**
	 * Reduces a declared type to its bare name: a trailing " IDENTITY" in any case is removed,
	 * then everything from the first '(' on, then surrounding blanks. For example "decimal(18,2)
	 * identity" becomes "decimal(18,2)" and then "decimal".
	 */
	private static String limpaTipo(String tipo)
	{
		String sulfixoIgnorado = " IDENTITY"; //<-- Com espaço para proteger contra o tipo GUIDIDENTITY
		
		if (tipo.toUpperCase().endsWith(sulfixoIgnorado))
			tipo = UtilString.left(tipo, -sulfixoIgnorado.length());
		
		int i = tipo.indexOf('(');
		
		if (i != -1)
			tipo = UtilString.left(tipo, i);

		tipo = tipo.trim();
		
		return tipo;
	}

	/**
	 * Returns the marker "<<ERRO>>" instead of null for an unknown id, which getTipo(int, ...)
	 * then fails to match and returns unchanged.
	 */
	public static String getNomeTipo(int tipoId)
	{
		for (DbDataType dbDataType : values())
			if (dbDataType.id == tipoId)
				return dbDataType.name;

		return "<<ERRO>>";
	}
	
	/**
	 * Unknown names are logged through Debug and give null, the same result as a known entry
	 * declared without a class, such as UNIQUEIDENTIFIER.
	 */
	public static Class<?> getClasse(String tipo)
	{
		tipo = limpaTipo(tipo);
		
		for (DbDataType dbDataType : values())
			if (dbDataType.name.equalsIgnoreCase(tipo))
				return dbDataType.classe;
		
		Debug.debug(new Throwable(), "Tipo: \""+ tipo +"\" não encontrado na tabela \"dataTypeMap\"");

		return null;
	}

	public static int getTipoId(String tipo)
	{
		tipo = limpaTipo(tipo);
		
		for (DbDataType dbDataType : values())
			if (dbDataType.name.equalsIgnoreCase(tipo))
				return dbDataType.id;
		
		Debug.debug(new Throwable(), "Tipo: \""+ tipo +"\" não encontrado na tabela \"dataTypeMap\"");

		return 0;
	}
	
	/**
	 * Integer gives Types.INTEGER and BigDecimal Types.DECIMAL. For other classes several entries
	 * may share one, so the first declared wins: String gives Types.LONGVARCHAR. Unknown classes
	 * give 0, which is Types.NULL.
	 */
	public static int getSqlType(Class<?> classe)
	{
		if (Integer.class.equals(classe))
			return INT.sqlType;
		if (java.math.BigDecimal.class.equals(classe))
			return DECIMAL.sqlType;

		for (DbDataType dbDataType : values())
		{
			Class<?> classeI = dbDataType.classe;
			
			if (classeI != null && classeI.equals(classe))
				return dbDataType.sqlType;
		}
		
		Debug.debug(new Throwable(), "Tipo: \""+ classe +"\" não encontrado na tabela \"dataTypeMap\"");

		return 0;
	}

	/**
	 * Unlike getSqlType this looks up by name, so DECIMAL and NUMERIC each give their own code;
	 * unknown names give 0.
	 */
	public static int getTipoMetaDado(String tipo)
	{
		tipo = limpaTipo(tipo);
		
		for (DbDataType dbDataType : values())
			if (dbDataType.name.equalsIgnoreCase(tipo))
				return dbDataType.sqlType;
		
		Debug.debug(new Throwable(), "Tipo: \""+ tipo +"\" não encontrado na tabela \"dataTypeMap\"" );

		return 0;
	}


	public static String getTipo(int tipoId, Short length, Short prec, Short scale)
	{
		return DbDataType.getTipo(DbDataType.getNomeTipo(tipoId), length, prec, scale);
	}
	
	/**
	 * The name must match an entry exactly after upper-casing, with no limpaTipo, so "varchar(10)"
	 * yields "<<ERRO>>". Each format letter adds one argument and null values are written as 0:
	 * DECIMAL with prec 18 and scale null gives "DECIMAL(18, 0)", VARCHAR with length 50 gives
	 * "VARCHAR(50)".
	 */
	public static String getTipo(String tipo, Short length, Short prec, Short scale)
	{
		tipo = tipo.toUpperCase();

		DbDataType dbDataType = null;
		for (DbDataType dbDataType2 : values())
			if (dbDataType2.name.equals(tipo))
			{
				dbDataType = dbDataType2;
				break;
			}
		
		if (dbDataType == null)
			return "<<ERRO>>";
				
		if (dbDataType.format == null)
			return tipo;
		
		int parCnt = 0;
		for(char tp : dbDataType.format.toCharArray())
		{
			// The first argument opens the parenthesis and later ones are preceded by a comma;
			// parCnt counts the arguments written so far.
			if (parCnt == 0)
				tipo += "(";

			if (parCnt > 0)
				tipo += ", ";

			if (tp == 'L' && length == null)
				tipo += 0;
			else if (tp == 'L')
				tipo += length;
			else
			if (tp == 'P' && prec == null)
				tipo += 0;
			else if (tp == 'P')
				tipo += prec;
			else
			if (tp == 'S' && scale == null)
				tipo += 0;
			else if (tp == 'S')
				tipo += scale;

			parCnt++;
		}
		
		if (parCnt > 0)
			tipo += ")";

		return tipo;
	}
	
	/**
	 * Reverse of getTipo: returns {Integer id, Short length, Short prec, Short scale}, with -1 for
	 * any part the format lacks, or null for an unknown name. Callers must unbox with those exact
	 * wrapper types.
	 */
	public static Object[] decodificaTipo(String tipo, int tipoP1, int tipoP2)
	{
		int tipoId = 0;
		short length = -1;
		short prec = -1;
		short scale = -1;
		
		tipo = tipo.toUpperCase();

		DbDataType dbDataType = null;
		for (DbDataType dbDataType2 : values())
			if (dbDataType2.name.equals(tipo))
			{
				dbDataType = dbDataType2;
				break;
			}
		
		if (dbDataType != null)
		{
			tipoId = dbDataType.id;

			if (dbDataType.format != null)
			{
				int parCnt = 0;
				for(char tp : dbDataType.format.toCharArray())
				{
					// parCnt is the 1-based argument position: L or P is accepted only first and
					// takes tipoP1, S only second and takes tipoP2, and anything else rejects the
					// type. For NUMERIC, 18 and 4 give {108, -1, 18, 4}; VARCHAR with 50 gives
					// {167, 50, -1, -1}.
					parCnt++;
					
					if (tp == 'L' && parCnt == 1)
						length = (short)tipoP1;
					else
					if (tp == 'P' && parCnt == 1)
						prec = (short)tipoP1;
					else
					if (tp == 'S' && parCnt == 2)
						scale = (short)tipoP2;
					else
						return null;
				}
			}

		}
		else		
			return null;

		return new Object[] {tipoId, length, prec, scale };
	}
}
