/*
 * Node-kind codes for the parse tree of a SQL statement grammar, with a parallel array of display
 * names. Each constant is an index into jjtNodeName, so a node's kind can be turned into readable
 * text by looking up the array at that code. The codes run without gaps from 0 to 87. A new kind
 * needs its constant and its name added at the same position in both lists, or every later lookup
 * is shifted by one.
 */
package com.quadelor.parsers.mssql;

/**
 * Silences all compiler warnings for this type, which holds only constants.
 */
@SuppressWarnings("all")
public interface ParserTreeConstants
{
  /**
   * Interface fields are implicitly public, static and final, so each code is a compile-time
   * constant that can be used as a switch label.
   */
  public int JJTBLOCK = 0;
  public int JJTSTATMENTS = 1;
  public int JJTSTATMENT = 2;
  public int JJTVARIABLEDECLARATION = 3;
  public int JJTCURSORDECLARATION = 4;
  public int JJTOPENCURSOR = 5;
  public int JJTFETCHCURSOR = 6;
  public int JJTCLOSECURSOR = 7;
  public int JJTDEALLOCATECURSOR = 8;
  public int JJTSET = 9;
  public int JJTIF = 10;
  public int JJTWHILE = 11;
  public int JJTBLOCKWHILE = 12;
  public int JJTINSERT = 13;
  public int JJTDELETE = 14;
  public int JJTUPDATE = 15;
  public int JJTEXECUTE = 16;
  public int JJTRAISERROR = 17;
  public int JJTRETURN = 18;
  public int JJTSTATMENTSINTERNOS = 19;
  public int JJTMENSAGEM = 20;
  public int JJTEXECSCRIPT = 21;
  public int JJTBEGINTRAN = 22;
  public int JJTROLLBACKTRAN = 23;
  public int JJTCOMMITTRAN = 24;
  public int JJTALTERCREATETABLE = 25;
  public int JJTCOLUMNDEFINITION = 26;
  public int JJTDROPTABLE = 27;
  public int JJTDATATYPE = 28;
  /**
   * Codes from here on mark expression pieces; the statement kinds come before them, and SELECT
   * clauses and predicates follow.
   */
  public int JJTEXPRESSIONS = 29;
  public int JJTEXPRESSION = 30;
  public int JJTCONDITIONAL = 31;
  public int JJTBINARYOPERATOR = 32;
  public int JJTOPERATORARITMETIC = 33;
  public int JJTOPERATORBITWISE = 34;
  public int JJTOPERATORCOMPARISION = 35;
  public int JJTSIMPLEEXPRESSION = 36;
  public int JJTUNARYOPERATOR = 37;
  public int JJTCONSTANT = 38;
  public int JJTBINARYCONSTANT = 39;
  public int JJTDATETIMECONSTANT = 40;
  public int JJTINTEGERCONSTANT = 41;
  public int JJTDECIMALCONSTANT = 42;
  public int JJTFLOATCONSTANT = 43;
  public int JJTMONEYCONSTANT = 44;
  public int JJTSCALARFUNCTION = 45;
  public int JJTCONDITIONALFUNCTION = 46;
  public int JJTBUILTINSCALARFUNCTION = 47;
  public int JJTBUILTINSCALARSYSTEMFUNCTION = 48;
  public int JJTBUILTINAGREGATEFUNCTION = 49;
  public int JJTBUILTINSCALARMATHEMATICALFUNCTION = 50;
  public int JJTBUILTINSCALARSTRINGFUNCTION = 51;
  public int JJTBUILTINSCALARDATETIMEFUNCTION = 52;
  public int JJTFUNCAOESCALARINTERNA = 53;
  public int JJTFUNCAOCONDICIONALINTERNA = 54;
  public int JJTUSERDEFINEDSCALARFUNCTION = 55;
  /**
   * Query-related kinds follow: subqueries, SELECT clauses, table sources, joins and hints.
   */
  public int JJTCOLUMN = 56;
  public int JJTSCALARSUBQUERY = 57;
  public int JJTSUBQUERY = 58;
  public int JJTQUERYCOMPLEXA = 59;
  public int JJTQUERYSIMPLES = 60;
  public int JJTSELECTCLAUSE = 61;
  public int JJTSELECTLIST = 62;
  public int JJTSELECTITEM = 63;
  public int JJTINTOCLAUSE = 64;
  public int JJTFROMCLAUSE = 65;
  public int JJTTABLESOURCE = 66;
  public int JJTJOINEDTABLE = 67;
  public int JJTJOINTYPE = 68;
  public int JJTTABLEHINT = 69;
  public int JJTVIEWHINT = 70;
  public int JJTJOINHINT = 71;
  public int JJTTABLENAME = 72;
  public int JJTTABLEALIAS = 73;
  public int JJTNEWTABLE = 74;
  public int JJTCOLUMNALIAS = 75;
  public int JJTVIEWNAME = 76;
  public int JJTSOURCENAME = 77;
  public int JJTWHERECLAUSE = 78;
  public int JJTSEARCHCONDITION = 79;
  public int JJTPREDICATEBLOCK = 80;
  public int JJTPREDICATE = 81;
  public int JJTPREDICATETRUE = 82;
  public int JJTEXISTS = 83;
  public int JJTORDERBYCLAUSE = 84;
  public int JJTGROUPBYCLAUSE = 85;
  public int JJTHAVINGCLAUSE = 86;
  public int JJTPROCEDURENAME = 87;


  /**
   * Indexed by the codes above, so jjtNodeName[JJTSET] is "Set" and jjtNodeName[JJTPROCEDURENAME]
   * is "ProcedureName". The array needs one entry per code, 88 in all, in the same order.
   */
  public String[] jjtNodeName = {
    "Block",
    "Statments",
    "Statment",
    "VariableDeclaration",
    "CursorDeclaration",
    "OpenCursor",
    "FetchCursor",
    "CloseCursor",
    "DeallocateCursor",
    "Set",
    "If",
    "While",
    "BlockWhile",
    "Insert",
    "Delete",
    "Update",
    "Execute",
    "Raiserror",
    "Return",
    "StatmentsInternos",
    "Mensagem",
    "ExecScript",
    "BeginTran",
    "RollbackTran",
    "CommitTran",
    "AlterCreateTable",
    "ColumnDefinition",
    "DropTable",
    "DataType",
    "Expressions",
    "Expression",
    "Conditional",
    "BinaryOperator",
    "OperatorAritmetic",
    "OperatorBitwise",
    "OperatorComparision",
    "SimpleExpression",
    "UnaryOperator",
    "Constant",
    "BinaryConstant",
    "DatetimeConstant",
    "IntegerConstant",
    "DecimalConstant",
    "FloatConstant",
    "MoneyConstant",
    "ScalarFunction",
    "ConditionalFunction",
    "BuiltInScalarFunction",
    "BuiltInScalarSystemFunction",
    "BuiltInAgregateFunction",
    "BuiltInScalarMathematicalFunction",
    "BuiltInScalarStringFunction",
    "BuiltInScalarDateTimeFunction",
    "FuncaoEscalarInterna",
    "FuncaoCondicionalInterna",
    "UserDefinedScalarFunction",
    "Column",
    "ScalarSubquery",
    "Subquery",
    "QueryComplexa",
    "QuerySimples",
    "SelectClause",
    "SelectList",
    "SelectItem",
    "IntoClause",
    "FromClause",
    "TableSource",
    "JoinedTable",
    "JoinType",
    "TableHint",
    "ViewHint",
    "JoinHint",
    "TableName",
    "TableAlias",
    "NewTable",
    "ColumnAlias",
    "ViewName",
    "SourceName",
    "WhereClause",
    "SearchCondition",
    "PredicateBlock",
    "Predicate",
    "PredicateTrue",
    "Exists",
    "OrderByClause",
    "GroupByClause",
    "HavingClause",
    "ProcedureName",
  };
}
