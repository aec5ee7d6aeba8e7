/*
 * Gives every token kind that the SQL Server dialect parser distinguishes a fixed int code, and
 * lists in tokenImage a printable form of each kind at the index equal to that code, so
 * tokenImage[SELECT], that is tokenImage[7], is "\"SELECT\"". The codes fall into blocks: reserved
 * words, built-in and custom functions, literal classes, and operators. Each block continues the
 * previous one's numbering without gaps. Because the array is matched by position only, inserting,
 * removing or renumbering a constant means shifting every later array entry the same way, or
 * messages will name the wrong token.
 */
package com.quadelor.jbusiness.database.mssql.comp.parser;

/**
 * Token literal values and constants.
 */
public interface ParserConstants {
	// end of file
	int EOF = 0;

	// reserved words
	int UNION = 5;
	/**
	 * Reserved words begin at UNION = 5; codes 1 to 4 have no named constant but occupy tokenImage
	 * slots for space, tab, carriage return and line feed, which is why the first keyword does not
	 * follow EOF = 0 directly.
	 */
	int ALL = 6;
	int SELECT = 7;
	int DISTINCT = 8;
	int TOP = 9;
	int PERCENT = 10;
	int IDENTITYCOL = 11;
	int ROWGUIDCOL = 12;
	int AS = 13;
	int INTO = 14;
	int FROM = 15;
	int WITH = 16;
	int INNER = 17;
	int FULL = 18;
	int OUTER = 19;
	int ON = 20;
	int CROSS = 21;
	int JOIN = 22;
	int LOOP = 23;
	int HASH = 24;
	int MERGE = 25;
	int REMOTE = 26;
	int NOEXPAND = 27;
	int WHERE = 28;
	int ESCAPE = 29;
	int BETWEEN = 30;
	int NULL = 31;
	int LIKE = 32;
	int IS = 33;
	int IN = 34;
	int SOME = 35;
	int ANY = 36;
	int EXISTS = 37;
	int WHEN = 38;
	int THEN = 39;
	int ELSE = 40;
	int BEGIN = 41;
	int END = 42;
	int ORDER = 43;
	int GROUP = 44;
	int HAVING = 45;
	int BY = 46;
	int ASC = 47;
	int DESC = 48;
	int DECLARE = 49;
	int SET = 50;
	int IF = 51;
	int WHILE = 52;
	int BREAK = 53;
	int CONTINUE = 54;
	int INSERT = 55;
	/**
	 * The name differs from the matched word here: tokenImage[56] is "\"DEFAULT\"", so SQLDEFAULT
	 * is the kind for the DEFAULT keyword, and it does not clash with the lexical state constant
	 * DEFAULT = 0 declared below.
	 */
	int SQLDEFAULT = 56;
	int VALUES = 57;
	int DELETE = 58;
	int UPDATE = 59;
	int EXEC = 60;
	int EXECUTE = 61;
	int OUTPUT = 62;
	int RAISERROR = 63;
	int RETURN = 64;
	int CREATE = 65;
	int DROP = 66;
	int ALTER = 67;
	int TABLE = 68;
	int PRIMARY = 69;
	int KEY = 70;
	int UNIQUE = 71;
	int TRAN = 72;
	int TRANSACTION = 73;
	int ROLLBACK = 74;
	int COMMIT = 75;
	int LOCAL = 76;
	int GLOBAL = 77;
	int FORWARD_ONLY = 78;
	int SCROLL = 79;
	int STATIC = 80;
	int KEYSET = 81;
	int DYNAMIC = 82;
	int FAST_FORWARD = 83;
	int READ_ONLY = 84;
	int SCROLL_LOCKS = 85;
	int OPTIMISTIC = 86;
	int TYPE_WARNING = 87;
	int FOR = 88;
	int OF = 89;
	int OPEN = 90;
	int FETCH = 91;
	int NEXT = 92;
	int PRIOR = 93;
	int FIRST = 94;
	int LAST = 95;
	int ABSOLUTE = 96;
	int RELATIVE = 97;
	int CLOSE = 98;
	int DEALLOCATE = 99;
	/**
	 * Data type keywords run from INT = 100 through UNIQUEIDENTIFIER = 125 and are ordinary
	 * reserved-word kinds, numbered in the same sequence as statement keywords.
	 */
	int INT = 100;
	int BIGINT = 101;
	int SMALLINT = 102;
	int TINYINT = 103;
	int BIT = 104;
	int DECIMAL = 105;
	int NUMERIC = 106;
	int MONEY = 107;
	int SMALLMONEY = 108;
	int FLOAT = 109;
	int REAL = 110;
	int DATETIME = 111;
	int SMALLDATETIME = 112;
	int CHAR = 113;
	int VARCHAR = 114;
	int TEXT = 115;
	int NCHAR = 116;
	int NVARCHAR = 117;
	int NTEXT = 118;
	int BINARY = 119;
	int VARBINARY = 120;
	int IMAGE = 121;
	int CURSOR = 122;
	int SQL_VARIANT = 123;
	int TIMESTAMP = 124;
	int UNIQUEIDENTIFIER = 125;
	/**
	 * AND, OR and NOT are keyword kinds in this block, not members of the operator block further
	 * down, so logical connectives carry codes 126 to 128.
	 */
	int AND = 126;
	int OR = 127;
	int NOT = 128;
	int INDEX = 129;
	int FASTFIRSTROW = 130;
	int HOLDLOCK = 131;
	int NOLOCK = 132;
	int PAGLOCK = 133;
	int READCOMMITTED = 134;
	int READPAST = 135;
	int READUNCOMMITTED = 136;
	int REPEATABLEREAD = 137;
	int ROWLOCK = 138;
	int SERIALIZABLE = 139;
	int TABLOCK = 140;
	int TABLOCKX = 141;
	int UPDLOCK = 142;
	int XLOCK = 143;

	// system functions
	// 1 - Funcoes globais
	int APP_NAME = 144;
	int CASE = 145;
	int CAST = 146;
	int CONVERT = 147;
	int COALESCE = 148;
	int COLLATIONPROPERTY = 149;
	int CURRENT_TIMESTAMP = 150;
	int CURRENT_USER = 151;
	int DATALENGTH = 152;
	int ERROR = 153;
	int SPID = 154;
	int FORMATMESSAGE = 155;
	int GETANSINULL = 156;
	int HOST_ID = 157;
	int HOST_NAME = 158;
	int IDENT_CURRENT = 159;
	int IDENT_INCR = 160;
	int IDENT_SEED = 161;
	int IDENTITY = 162;
	int IDENTITYFUNCTION = 163;
	int ISDATE = 164;
	int ISNULL = 165;
	int ISNUMERIC = 166;
	int NEWID = 167;
	int NULLIF = 168;
	int PARSENAME = 169;
	int PERMISSIONS = 170;
	int ROWCOUNT = 171;
	int ROWCOUNT_BIG = 172;
	int SCOPE_IDENTITY = 173;
	int SERVERPROPERTY = 174;
	int SESSIONPROPERTY = 175;
	int SESSION_USER = 176;
	int STATS_DATE = 177;
	int SYSTEM_USER = 178;
	int TRANCOUNT = 179;
	int USER_NAME = 180;
	int OBJECT_ID = 181;
	// 2 - Funcoes do cursor
	int FETCH_STATUS = 182;

	// AGGREGATE functions
	int AVG = 183;
	/**
	 * Aggregate function names take codes 183 to 187, following directly after FETCH_STATUS = 182,
	 * with no gap between groups.
	 */
	int COUNT = 184;
	int MAX = 185;
	int MIN = 186;
	int SUM = 187;

	// MATH functions
	int ABS = 188;
	int ACOS = 189;
	int ASIN = 190;
	int ATAN = 191;
	int ATN2 = 192;
	int CEILLING = 193;
	int COS = 194;
	int COT = 195;
	int DEGREES = 196;
	int EXP = 197;
	int FLOOR = 198;
	int LOG = 199;
	int LOG10 = 200;
	int PI = 201;
	int POWER = 202;
	int RADIANS = 203;
	int RAND = 204;
	int ROUND = 205;
	int SIGN = 206;
	int SIN = 207;
	int SQUARE = 208;
	int SQRT = 209;
	int TAN = 210;

	// DATE functions
	int DATEADD = 211;
	/**
	 * Date functions occupy 211 to 219; DAY, MONTH and YEAR are token kinds of their own here,
	 * separate from any identifier.
	 */
	int DATEDIFF = 212;
	int DATENAME = 213;
	int DATEPART = 214;
	int DAY = 215;
	int GETDATE = 216;
	int GETUTCDATE = 217;
	int MONTH = 218;
	int YEAR = 219;

	// SYSTEM STRING functions
	int ASCII = 220;
	int CHARINDEX = 221;
	int DIFFERENCE = 222;
	int LEFT = 223;
	int LEN = 224;
	int LOWER = 225;
	int LTRIM = 226;
	int PATINDEX = 227;
	int REPLACE = 228;
	int QUOTENAME = 229;
	int REPLICATE = 230;
	int REVERSE = 231;
	int RIGHT = 232;
	int RTRIM = 233;
	int SOUNDEX = 234;
	int SPACE = 235;
	int STR = 236;
	int STUFF = 237;
	int SUBSTRING = 238;
	int UNICODE = 239;
	int UPPER = 240;

	// CUSTOM functions
	int CFOPID = 241;
	/**
	 * Custom function images keep mixed case, for example MODIFID = 242 has the image
	 * "\"ModifID\"" and GETFASEID = 244 has "\"GetFaseID\"", while others such as SOMA and CONCAT
	 * are all upper case.
	 */
	int MODIFID = 242;
	int CFOPSCAMPOID = 243;
	int GETFASEID = 244;
	int GETFATOR = 245;
	int GETSTATUS = 246;
	int GETID = 247;
	int SOMA = 248;
	int MAXIMO = 249;
	int MINIMO = 250;
	int CONCAT = 251;
	int INFASE = 252;
	int ISMEMBER = 253;
	int ISMEMBERALL = 254;
	int ISMEMBERANY = 255;
	int GETVALOR = 256;
	int GETSIGLA = 257;
	int MENSAGEM = 258;
	int EXEC_SCRIPT = 259;

	// literal tokens
	int UNIQUE_IDENTIFIER = 260;
	/**
	 * From UNIQUE_IDENTIFIER = 260 to S_QUOTED_IDENTIFIER = 273, images are written as <NAME> in
	 * angle brackets instead of quoted text, the usual JavaCC form for a kind that stands for a
	 * class of inputs rather than one fixed spelling.
	 */
	int FLOAT_NUMBER = 261;
	int DECIMAL_NUMBER = 262;
	int HEXA_NUMBER = 263;
	int INTEGER = 264;
	/**
	 * Line and block comments have kind codes (265 and 266) in the same numbering as real tokens,
	 * so they fill tokenImage slots like any other kind.
	 */
	int LINE_COMMENT = 265;
	int MULTI_LINE_COMMENT = 266;
	int NOMECOMPOSTO = 267;
	int NOMETEMPORARIO = 268;
	int VARIABLE = 269;
	int IDENTIFIER = 270;
	int LETTER = 271;
	int STRING_LITERAL = 272;
	int S_QUOTED_IDENTIFIER = 273;

	// operators
	int OPERATOR_ASSIGNMENT = 274;
	/**
	 * Two kinds exist for inequality because SQL Server accepts both spellings: code 275 is
	 * "\"<>\"" and code 276 is "\"!=\"".
	 */
	int OPERATOR_NOTEQUAL1 = 275;
	int OPERATOR_NOTEQUAL2 = 276;
	int OPERATOR_GREATHERTHAN = 277;
	int OPERATOR_GREATHERTHANEQUAL = 278;
	/**
	 * The negated comparisons are separate kinds, "\"!>\"" at 279 and, two lines below, "\"!<\""
	 * at 282, rather than NOT combined with a comparison.
	 */
	int OPERATOR_NOTGREATHERTHAN = 279;
	int OPERATOR_LOWERTHAN = 280;
	int OPERATOR_LOWERTHANEQUAL = 281;
	int OPERATOR_NOTLOWERTHAN = 282;
	int OPERATOR_AMPERSTAND = 283;
	int OPERATOR_BARRA = 284;
	int OPERATOR_CIRCUMFLEXO = 285;
	int OPERATOR_PLUS = 286;
	int OPERATOR_MINUS = 287;
	int OPERATOR_MULTIPLY = 288;
	int OPERATOR_DIVIDE = 289;
	int OPERATOR_MODULE = 290;
	int OPERATOR_DOLAR = 291;
	int OPERATOR_POINT = 292;
	int OPERATOR_COMMA = 293;
	int PARENTESES_OPEN = 294;
	/**
	 * tokenImage goes on past this last constant: indices 296 to 301 hold "~", a single quote, a
	 * double quote, "[", "]" and "WITH TIES", which have no named constant, so the array has 302
	 * entries and a new kind numbered 296 would share its slot with the "~" entry.
	 */
	int PARENTESES_CLOSE = 295;

	// lexical state
	int DEFAULT = 0;

	// Literal token values.
	String[] tokenImage = { "<EOF>", "\" \"", "\"\\t\"", "\"\\r\"", "\"\\n\"", "\"UNION\"", "\"ALL\"", "\"SELECT\"",
			"\"DISTINCT\"", "\"TOP\"", "\"PERCENT\"", "\"IDENTITYCOL\"", "\"ROWGUIDCOL\"", "\"AS\"", "\"INTO\"",
			"\"FROM\"", "\"WITH\"", "\"INNER\"", "\"FULL\"", "\"OUTER\"", "\"ON\"", "\"CROSS\"", "\"JOIN\"",
			"\"LOOP\"", "\"HASH\"", "\"MERGE\"", "\"REMOTE\"", "\"NOEXPAND\"", "\"WHERE\"", "\"ESCAPE\"",
			"\"BETWEEN\"", "\"NULL\"", "\"LIKE\"", "\"IS\"", "\"IN\"", "\"SOME\"", "\"ANY\"", "\"EXISTS\"", "\"WHEN\"",
			"\"THEN\"", "\"ELSE\"", "\"BEGIN\"", "\"END\"", "\"ORDER\"", "\"GROUP\"", "\"HAVING\"", "\"BY\"",
			"\"ASC\"", "\"DESC\"", "\"DECLARE\"", "\"SET\"", "\"IF\"", "\"WHILE\"", "\"BREAK\"", "\"CONTINUE\"",
			"\"INSERT\"", "\"DEFAULT\"", "\"VALUES\"", "\"DELETE\"", "\"UPDATE\"", "\"EXEC\"", "\"EXECUTE\"",
			"\"OUTPUT\"", "\"RAISERROR\"", "\"RETURN\"", "\"CREATE\"", "\"DROP\"", "\"ALTER\"", "\"TABLE\"",
			"\"PRIMARY\"", "\"KEY\"", "\"UNIQUE\"", "\"TRAN\"", "\"TRANSACTION\"", "\"ROLLBACK\"", "\"COMMIT\"",
			"\"LOCAL\"", "\"GLOBAL\"", "\"FORWARD_ONLY\"", "\"SCROLL\"", "\"STATIC\"", "\"KEYSET\"", "\"DYNAMIC\"",
			"\"FAST_FORWARD\"", "\"READ_ONLY\"", "\"SCROLL_LOCKS\"", "\"OPTIMISTIC\"", "\"TYPE_WARNING\"", "\"FOR\"",
			"\"OF\"", "\"OPEN\"", "\"FETCH\"", "\"NEXT\"", "\"PRIOR\"", "\"FIRST\"", "\"LAST\"", "\"ABSOLUTE\"",
			"\"RELATIVE\"", "\"CLOSE\"", "\"DEALLOCATE\"", "\"INT\"", "\"BIGINT\"", "\"SMALLINT\"", "\"TINYINT\"",
			"\"BIT\"", "\"DECIMAL\"", "\"NUMERIC\"", "\"MONEY\"", "\"SMALLMONEY\"", "\"FLOAT\"", "\"REAL\"",
			"\"DATETIME\"", "\"SMALLDATETIME\"", "\"CHAR\"", "\"VARCHAR\"", "\"TEXT\"", "\"NCHAR\"", "\"NVARCHAR\"",
			"\"NTEXT\"", "\"BINARY\"", "\"VARBINARY\"", "\"IMAGE\"", "\"CURSOR\"", "\"SQL_VARIANT\"",
			"\"TIMESTAMP\"", "\"UNIQUEIDENTIFIER\"", "\"AND\"", "\"OR\"", "\"NOT\"", "\"INDEX\"", "\"FASTFIRSTROW\"",
			"\"HOLDLOCK\"", "\"NOLOCK\"", "\"PAGLOCK\"", "\"READCOMMITTED\"", "\"READPAST\"",
			"\"READUNCOMMITTED\"", "\"REPEATABLEREAD\"", "\"ROWLOCK\"", "\"SERIALIZABLE\"", "\"TABLOCK\"",
			"\"TABLOCKX\"", "\"UPDLOCK\"", "\"XLOCK\"", "\"APP_NAME\"", "\"CASE\"", "\"CAST\"", "\"CONVERT\"",
			"\"COALESCE\"", "\"COLLATIONPROPERTY\"", "\"CURRENT_TIMESTAMP\"", "\"CURRENT_USER\"", "\"DATALENGTH\"",
			"\"@@ERROR\"", "\"@@SPID\"", "\"FORMATMESSAGE\"", "\"GETANSINULL\"", "\"HOST_ID\"", "\"HOST_NAME\"",
			"\"IDENT_CURRENT\"", "\"IDENT_INCR\"", "\"IDENT_SEED\"", "\"@@IDENTITY\"", "\"IDENTITY\"", "\"ISDATE\"",
			"\"ISNULL\"", "\"ISNUMERIC\"", "\"NEWID\"", "\"NULLIF\"", "\"PARSENAME\"", "\"PERMISSIONS\"",
			"\"@@ROWCOUNT\"", "\"ROWCOUNT_BIG\"", "\"SCOPE_IDENTITY\"", "\"SERVERPROPERTY\"", "\"SESSIONPROPERTY\"",
			"\"SESSION_USER\"", "\"STATS_DATE\"", "\"SYSTEM_USER\"", "\"@@TRANCOUNT\"", "\"USER_NAME\"",
			"\"OBJECT_ID\"", "\"@@FETCH_STATUS\"", "\"AVG\"", "\"COUNT\"", "\"MAX\"", "\"MIN\"", "\"SUM\"",
			"\"ABS\"", "\"ACOS\"", "\"ASIN\"", "\"ATAN\"", "\"ATN2\"", "\"CEILLING\"", "\"COS\"", "\"COT\"",
			"\"DEGREES\"", "\"EXP\"", "\"FLOOR\"", "\"LOG\"", "\"LOG10\"", "\"PI\"", "\"POWER\"", "\"RADIANS\"",
			"\"RAND\"", "\"ROUND\"", "\"SIGN\"", "\"SIN\"", "\"SQUARE\"", "\"SQRT\"", "\"TAN\"", "\"DATEADD\"",
			"\"DATEDIFF\"", "\"DATENAME\"", "\"DATEPART\"", "\"DAY\"", "\"GETDATE\"", "\"GETUTCDATE\"", "\"MONTH\"",
			"\"YEAR\"", "\"ASCII\"", "\"CHARINDEX\"", "\"DIFFERENCE\"", "\"LEFT\"", "\"LEN\"", "\"LOWER\"",
			"\"LTRIM\"", "\"PATINDEX\"", "\"REPLACE\"", "\"QUOTENAME\"", "\"REPLICATE\"", "\"REVERSE\"",
			"\"RIGHT\"", "\"RTRIM\"", "\"SOUNDEX\"", "\"SPACE\"", "\"STR\"", "\"STUFF\"", "\"SUBSTRING\"",
			"\"UNICODE\"", "\"UPPER\"", "\"CFOPID\"", "\"ModifID\"", "\"CFOPsCampoID\"", "\"GetFaseID\"",
			"\"GETFATOR\"", "\"GetStatus\"", "\"GetID\"", "\"SOMA\"", "\"MAXIMO\"", "\"MINIMO\"", "\"CONCAT\"",
			"\"InFase\"", "\"IsMember\"", "\"IsMemberAll\"", "\"IsMemberAny\"", "\"GetValor\"", "\"GetSigla\"",
			"\"Mensagem\"", "\"ExecScript\"", "<UNIQUE_IDENTIFIER>", "<FLOAT_NUMBER>", "<DECIMAL_NUMBER>",
			"<HEXA_NUMBER>", "<INTEGER>", "<LINE_COMMENT>", "<MULTI_LINE_COMMENT>", "<NOMECOMPOSTO>",
			"<NOMETEMPORARIO>", "<VARIABLE>", "<IDENTIFIER>", "<LETTER>", "<STRING_LITERAL>",
			"<S_QUOTED_IDENTIFIER>", "\"=\"", "\"<>\"", "\"!=\"", "\">\"", "\">=\"", "\"!>\"", "\"<\"", "\"<=\"",
			"\"!<\"", "\"&\"", "\"|\"", "\"^\"", "\"+\"", "\"-\"", "\"*\"", "\"/\"", "\"%\"", "\"$\"", "\".\"",
			"\",\"", "\"(\"", "\")\"", "\"~\"", "\"\\'\"", "\"\\\"\"", "\"[\"", "\"]\"", "\"WITH TIES\"", };
}
