/*
 * Builds a JasperReports design at run time from a stored report template. init loads the template
 * by id into jasperDesign, and every later step edits that one design object in place. With a
 * scope and field list, the constructors then write the SQL SELECT with sub-queries for referenced
 * columns, add one detail text field per column in equal-width slots, and add a matching header
 * label for each. getSysRelatorio resizes the bands and compiles the design, and
 * showRelatorioDinamico hands the result to Relatorio with company and title parameters. width,
 * fonte and fonteSize are static, so all instances share them.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.jbusiness.gui.formRelatorio.Relatorio;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.campo.IfDataType;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignLine;
import net.sf.jasperreports.engine.design.JRDesignQuery;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.type.HorizontalAlignEnum;
import net.sf.jasperreports.engine.type.ModeEnum;
import net.sf.jasperreports.engine.type.StretchTypeEnum;
import net.sf.jasperreports.engine.type.VerticalAlignEnum;

public final class SysRelatorioDinamico
{
  private static final int ESPACO = 2;
  private static final String QUERY = "SELECT $P{CAMPOS} FROM $P{TABELA} $P{WHERE} $P{ORDERBY}";
  
  private JasperDesign jasperDesign;
  /**
   * Set only by the two-argument constructor; when true, addCampo gives every text field it places
   * the zebra style.
   */
  private boolean isZebrado = false;
  private SysRelatorio sysRelatorio;
  private SysEscopoFormatado sysEscopoFormatado;
  private List<SysCampoFormatado> sysCamposFormatados;
  /**
   * ORDER BY columns in sequence; the first constructor supplies an empty list so montaOrderBy
   * produces no clause.
   */
  private List<SysCampoFormatado> sysCamposFormatadosOrderBy;
  /**
   * Per-column width in design units, used both as element width and as the X step between
   * columns; static, so configurarCamposDetail overwrites whatever configurarVariaveis set, for
   * every instance.
   */
  private static int width = 100;
  private static int fonteSize = 10;
  private static String fonte = "Arial";
  
  /**
   * Builds an unordered report over the given columns; the template's own query is kept when the
   * list is empty.
   */
  public SysRelatorioDinamico(int id, SysEscopoFormatado sysEscopoFormatado, List<SysCampoFormatado> sysCamposFormatados)
  {
    this.sysEscopoFormatado = sysEscopoFormatado;
    this.sysCamposFormatados = sysCamposFormatados;
    this.sysCamposFormatadosOrderBy = new ArrayList();
    // init must come first because montaQueryRelatorio writes into jasperDesign and
    // configurarCamposDetail reads its page width and margins.
    init(id);
    montaQueryRelatorio();
    configurarCamposDetail();
  }
  
  /**
   * The ordering list must be non-null whenever the column list is non-empty, because montaOrderBy
   * calls size on it.
   */
  public SysRelatorioDinamico(int id, SysEscopoFormatado sysEscopoFormatado, List<SysCampoFormatado> sysCamposFormatados, List<SysCampoFormatado> sysCamposFormatadosOrderBy)
  {
    this.sysEscopoFormatado = sysEscopoFormatado;
    this.sysCamposFormatados = sysCamposFormatados;
    this.sysCamposFormatadosOrderBy = sysCamposFormatadosOrderBy;
    init(id);
    montaQueryRelatorio();
    configurarCamposDetail();
  }
  
  /**
   * Loads the template only; no query or columns are generated, so the caller adds elements
   * through the public add methods.
   */
  public SysRelatorioDinamico(int id)
  {
    init(id);
  }
  
  /**
   * Like the id-only constructor, but text fields added through addCampo get the zebra style.
   */
  public SysRelatorioDinamico(int id, boolean zebrado)
  {
    isZebrado = zebrado;
    init(id);
  }
  
  /**
   * Delegates on every call to the shared connection returned by SysConexao.getSysConexao.
   */
  public SysConexao getSysConexao()
  {
    return SysConexao.getSysConexao();
  }
  
  /**
   * Builds the report query from the scope and columns and stores it in the design; with no
   * columns it returns early and the template's own query stays. Example: plain column Nome plus
   * referenced column ClienteID, no ordering, gives "SELECT Nome,(SELECT TOP 1 ...) ClienteID FROM
   * <table> WHERE <links> ".
   */
  private void montaQueryRelatorio()
  {
    if ((sysCamposFormatados == null) || (sysCamposFormatados.size() <= 0)) {
      return;
    }
    String nomeTabela = sysEscopoFormatado.getSysTabela().getNomeComposto();
    // Process-root scopes read through an inner join with the Processos table (SQL Server NOLOCK
    // hint), matched on Processo_ID=ProcessoID.
    if (sysEscopoFormatado.isRaizProcesso()) {
      nomeTabela = new StringBuilder("Processos (NOLOCK) INNER JOIN ").append(nomeTabela).append(" ON Processo_ID=ProcessoID").toString();
    }
    String campos = "";
    for (SysCampoFormatado sysCampoFormatado : sysCamposFormatados) {
      // A zero reference id means a plain column selected by name; any other value becomes a
      // correlated sub-query.
      if (sysCampoFormatado.getReferenciaId() == 0) {
        campos = new StringBuilder(String.valueOf(campos)).append(sysCampoFormatado.getNome()).append(",").toString();
      } else {
        campos = new StringBuilder(String.valueOf(campos)).append(montaSubConsulta(sysCampoFormatado, sysEscopoFormatado.getSysTabela())).append(",").toString();
      }
    }
    // Drops the trailing comma left by the loop; the early return guarantees at least one column
    // was appended.
    campos = campos.substring(0, campos.length() - 1);
    String query = "SELECT $P{CAMPOS} FROM $P{TABELA} $P{WHERE} $P{ORDERBY}";
    query = query.replace("$P{CAMPOS}", campos);
    query = query.replace("$P{TABELA}", nomeTabela);
    query = query.replace("$P{WHERE}", montaWhere());
    query = query.replace("$P{ORDERBY}", montaOrderBy());
    setQuery(query);
  }
  
  /**
   * Returns a scalar sub-query that fetches the display column of the referenced table for the key
   * stored in campo, aliased back to campo so the result column still matches the $F{} name.
   * Columns referencing a process table are returned unchanged.
   */
  private String montaSubConsulta(SysCampoFormatado sysCampoFormatado, SysTabelaFormatada sysTabelaFormatadaSubConsulta)
  {
    String campo = sysCampoFormatado.getNome();
    SysTabelaFormatada sysTabelaReferencia = sysCampoFormatado.getSysTabelaReferencia();
    if (sysTabelaReferencia.isTabelaProcesso()) {
      return campo;
    }
    // An explicit query column or FROM on the field takes precedence; otherwise the referenced
    // table's singular name and composite name are used.
    String campoTabela = sysCampoFormatado.getConsultaCampo();
    if ((campoTabela == null) || (campoTabela.isEmpty())) {
      campoTabela = sysTabelaReferencia.getNomeSingular();
    }
    String nomeTabela = sysCampoFormatado.getConsultaFrom();
    if ((nomeTabela == null) || (nomeTabela.isEmpty())) {
      nomeTabela = sysTabelaReferencia.getNomeComposto();
    }
    String priKey = sysTabelaReferencia.getNomePriKey();
    String where = "";
    String nomeTabelaSubConsulta = sysTabelaFormatadaSubConsulta.getSysTabelaNome();
    // The outer column is qualified with table name plus extension when the table is attached to a
    // process, e.g. table Pedidos, extension _X, key ID, column ClienteID give " WHERE
    // ID=Pedidos_X.ClienteID".
    if (sysTabelaFormatadaSubConsulta.isAnexaProcesso()) {
      String extensao = sysTabelaFormatadaSubConsulta.getExtensao();
      where = new StringBuilder(" WHERE ").append(priKey).append("=").append(nomeTabelaSubConsulta).append(extensao).append(".").append(campo).toString();
    } else if ((sysTabelaFormatadaSubConsulta.isRaizProcesso()) && (!getSysConexao().campoExiste(nomeTabelaSubConsulta, campo))) {
      // Root-process tables use the same qualification when the database reports that the base
      // table lacks the column.
      String extensao = sysTabelaFormatadaSubConsulta.getExtensao();
      where = new StringBuilder(" WHERE ").append(priKey).append("=").append(nomeTabelaSubConsulta).append(extensao).append(".").append(campo).toString();
    } else {
      where = new StringBuilder(" WHERE ").append(priKey).append("=").append(nomeTabelaSubConsulta).append(".").append(campo).toString();
    }
    // Example trace: display column Nome, table Clientes and the plain where " WHERE
    // ID=Pedidos.ClienteID" give "(SELECT TOP 1 Nome FROM Clientes  WHERE ID=Pedidos.ClienteID )
    // ClienteID".
    String subConsulta = "SELECT $P{CAMPOS} FROM $P{TABELA} $P{WHERE} $P{ORDERBY}";
    subConsulta = subConsulta.replace("$P{CAMPOS}", new StringBuilder("TOP 1 ").append(campoTabela).toString());
    subConsulta = subConsulta.replace("$P{TABELA}", nomeTabela);
    subConsulta = subConsulta.replace("$P{WHERE}", where);
    subConsulta = subConsulta.replace("$P{ORDERBY}", "");
    return new StringBuilder("(").append(subConsulta).append(") ").append(campo).toString();
  }
  
  /**
   * Prefixes the scope's link condition with WHERE; a null condition becomes 0=1, which matches no
   * rows, so the report comes out empty rather than listing the whole table.
   */
  private String montaWhere()
  {
    String where = sysEscopoFormatado.getWhereCondicaoVinculos();
    if (where == null) {
      where = "0=1";
    }
    return new StringBuilder("WHERE ").append(where).toString();
  }
  
  /**
   * Joins the ordering column names with commas, e.g. [Nome, Data] gives "ORDER BY Nome,Data"; an
   * empty list gives an empty string so the placeholder vanishes.
   */
  private String montaOrderBy()
  {
    String orderBy = "";
    if (sysCamposFormatadosOrderBy.size() > 0)
    {
      for (SysCampoFormatado sysCampoFormatado : sysCamposFormatadosOrderBy) {
        orderBy = new StringBuilder(String.valueOf(orderBy)).append(sysCampoFormatado.getNome()).append(",").toString();
      }
      orderBy = orderBy.substring(0, orderBy.length() - 1);
      orderBy = new StringBuilder("ORDER BY ").append(orderBy).toString();
    }
    return orderBy;
  }
  
  /**
   * Splits the printable page width evenly among the columns and places each at its index.
   * Example: page 595, margins 20 and 20, three columns give width 555/3=185 and X positions 0,
   * 185 and 370; integer division drops any remainder.
   */
  private void configurarCamposDetail()
  {
    if (sysCamposFormatados.size() <= 0) {
      return;
    }
    int pageWidth = jasperDesign.getPageWidth();
    int leftMargin = jasperDesign.getLeftMargin();
    int rightMargin = jasperDesign.getRightMargin();
    width = ((pageWidth - leftMargin - rightMargin) / sysCamposFormatados.size());
    int pos = 0;
    for (SysCampoFormatado sysCampoFormatado : sysCamposFormatados)
    {
      addCampoDetail(sysCampoFormatado, pos);
      pos++;
    }
  }
  
  /**
   * Looks up the stored report by id, parses its XML source and keeps the resulting design, which
   * all other methods then change in place.
   */
  private void init(int id)
  {
    sysRelatorio = SysRelatorio.getSysRelatorio(getSysConexao(), id);
    sysRelatorio.loadXmlSource();
    jasperDesign = sysRelatorio.getJasperDesign();
  }
  
  /**
   * Replaces the design's query text entirely; the last call before compilation wins.
   */
  public void setQuery(String sql)
  {
    JRDesignQuery query = new JRDesignQuery();
    query.setText(sql);
    jasperDesign.setQuery(query);
  }
  
  /**
   * Stores the band back because addCampo creates a new band when the template has no column
   * header.
   */
  public void addCampoColumnHeader(JRDesignElement jrDesignElement)
  {
    JRDesignBand band = (JRDesignBand)jasperDesign.getColumnHeader();
    band = addCampo(band, jrDesignElement);
    jasperDesign.setColumnHeader(band);
  }
  
  public void addCampoDetail(JRDesignElement jrDesignElement)
  {
    // Targets the first band of the detail section; it is changed in place, so it is not stored
    // back.
    JRDesignBand band = (JRDesignBand)jasperDesign.getDetailSection().getBands()[0];
    band = addCampo(band, jrDesignElement);
  }
  
  /**
   * Adds one data column at slot posicao: registers the report field, draws the value cell in the
   * detail band and its alias label in the column header. Null input adds nothing.
   */
  public void addCampoDetail(SysCampoFormatado sysCampoFormatado, int posicao)
  {
    if (sysCampoFormatado == null) {
      return;
    }
    String nomeCampo = sysCampoFormatado.getNome();
    String aliasCampo = sysCampoFormatado.getAlias();
    // For a reference into a non-process table, the descriptor is swapped for the referenced
    // table's display column, because the sub-query returns that column's values; type, alignment
    // and pattern then follow it.
    if ((sysCampoFormatado.getReferenciaId() != 0) && (!sysCampoFormatado.getSysTabelaReferencia().isTabelaProcesso()))
    {
      SysTabelaFormatada sysTabelaReferencia = sysCampoFormatado.getSysTabelaReferencia();
      sysCampoFormatado = sysTabelaReferencia.getSysCampo(sysTabelaReferencia.getNomeSingular());
    }
    // The field is registered under the selected column's own name, typed by the column the query
    // actually returns. The $F{} expression further down still uses this name.
    addField(nomeCampo, getTipoCampo(sysCampoFormatado == null ? null : sysCampoFormatado.getIfDataType()));
    // When the referenced table has no such column the field stays registered as String, but no
    // cell or label is drawn.
    if (sysCampoFormatado == null) {
      return;
    }
    JRDesignBand band = (JRDesignBand)jasperDesign.getDetailSection().getBands()[0];
    Class<?> tipoCampo = getTipoCampo(sysCampoFormatado.getIfDataType());
    HorizontalAlignEnum alinhamentoHorizontal = getAlinhamentoCampo(sysCampoFormatado.getIfDataType());
    String pattern = getPattern(sysCampoFormatado.getIfDataType());
    String parametro = new StringBuilder("$F{").append(nomeCampo).append("}").toString();
    JRDesignExpression expression = criaExpression(parametro, tipoCampo);
    JRDesignTextField jrDesignTextField = new JRDesignTextField();
    jrDesignTextField.setKey(nomeCampo);
    jrDesignTextField.setFontName(fonte);
    jrDesignTextField.setFontSize(fonteSize);
    jrDesignTextField.setWidth(width);
    // Height is font size plus two, e.g. 10 gives 12; the band grows to fit in getSysRelatorio.
    jrDesignTextField.setHeight(fonteSize + 2);
    jrDesignTextField.setX(width * posicao);
    jrDesignTextField.setStretchWithOverflow(true);
    jrDesignTextField.setHorizontalAlignment(alinhamentoHorizontal);
    jrDesignTextField.setExpression(expression);
    jrDesignTextField.setBlankWhenNull(true);
    // Stretch relative to the tallest object, together with stretch-with-overflow, lets one
    // wrapped cell grow the whole row evenly.
    jrDesignTextField.setStretchType(StretchTypeEnum.RELATIVE_TO_TALLEST_OBJECT);
    jrDesignTextField.setPattern(pattern);
    band.addElement(jrDesignTextField);
    // The label reuses the cell's width, X and Y so the header lines up over its column.
    addAliasDetail(aliasCampo, jrDesignTextField.getWidth(), jrDesignTextField.getHeight(), jrDesignTextField.getX(), jrDesignTextField.getY(), sysCampoFormatado.getIfDataType());
  }
  
  /**
   * Adds a header label with a fixed font size of 10, aligned like its data type; the template
   * must define a column header band, since no band is created here.
   */
  public void addAliasDetail(String alias, int width, int height, int posX, int posY, IfDataType tipo)
  {
    JRDesignBand band = (JRDesignBand)jasperDesign.getColumnHeader();
    JRDesignStaticText jrDesignStaticText = criarCampoStaticTextSimplificado(alias, width, height, posX, posY, fonte, 10);
    jrDesignStaticText.setHorizontalAlignment(getAlinhamentoCampo(tipo));
    band.addElement(jrDesignStaticText);
  }
  
  /**
   * Maps the column's data type to the Java class the field and expression declare; any other
   * type, including null, is read as String.
   */
  private Class<?> getTipoCampo(IfDataType tipo)
  {
    if (IfDataType.Identificador_ID == tipo) {
      return Integer.class;
    }
    if ((IfDataType.Numérico_Decimal == tipo) || (IfDataType.Numérico_Decimal_Moeda == tipo)) {
      return Double.class;
    }
    if ((IfDataType.Data_Hora_Alteração == tipo) || (IfDataType.Data_Hora_Criação == tipo) || (IfDataType.Data_Hora_Genérica == tipo)) {
      return Date.class;
    }
    return String.class;
  }
  
  /**
   * Decimal and currency values are right-aligned so digits line up; everything else, including
   * dates, is left-aligned.
   */
  private HorizontalAlignEnum getAlinhamentoCampo(IfDataType tipo)
  {
    if ((IfDataType.Numérico_Decimal == tipo) || (IfDataType.Numérico_Decimal_Moeda == tipo)) {
      return HorizontalAlignEnum.RIGHT;
    }
    return HorizontalAlignEnum.LEFT;
  }
  
  /**
   * Returns the display pattern for the cell, e.g. 1234.5 shows as 1,234.50; other types get an
   * empty pattern.
   */
  private String getPattern(IfDataType tipo)
  {
    if ((IfDataType.Numérico_Decimal == tipo) || (IfDataType.Numérico_Decimal_Moeda == tipo)) {
      return "#,##0.00";
    }
    if ((IfDataType.Data_Hora_Alteração == tipo) || (IfDataType.Data_Hora_Criação == tipo) || (IfDataType.Data_Hora_Genérica == tipo)) {
      return "dd/MM/yyyy";
    }
    return "";
  }
  
  /**
   * JasperDesign.addField rejects a duplicate field name with JRException; that is reported in a
   * dialog and building continues without the field.
   */
  private void addField(String nome, Class<?> classe)
  {
    JRDesignField jrDesignField = new JRDesignField();
    try
    {
      jrDesignField.setName(nome);
      jrDesignField.setValueClass(classe);
      jasperDesign.addField(jrDesignField);
    }
    catch (JRException e)
    {
      JOptionPane.showMessageDialog(null, new StringBuilder("Ocorreu um problema ao adicionar o field ").append(nome).append(" no relatório").toString());
    }
  }
  
  /**
   * Stores the band back because addCampo creates a new band when the template has no column
   * footer.
   */
  public void addCampoColumnFooter(JRDesignElement jrDesignElement)
  {
    JRDesignBand band = (JRDesignBand)jasperDesign.getColumnFooter();
    band = addCampo(band, jrDesignElement);
    jasperDesign.setColumnFooter(band);
  }
  
  /**
   * Creates the band when missing and raises its height to at least the element's height; position
   * is not considered here. Text fields are also registered as report fields named after their
   * key, typed by their expression, so the key must be a unique field name.
   */
  private JRDesignBand addCampo(JRDesignBand band, JRDesignElement jrDesignTextElement)
  {
    if (band == null) {
      band = new JRDesignBand();
    }
    if (band.getHeight() < jrDesignTextElement.getHeight()) {
      band.setHeight(jrDesignTextElement.getHeight());
    }
    if ((jrDesignTextElement instanceof JRDesignTextField))
    {
      JRDesignField jrDesignField = new JRDesignField();
      try
      {
        jrDesignField.setName(jrDesignTextElement.getKey());
        jrDesignField.setValueClass(((JRDesignTextField)jrDesignTextElement).getExpression().getValueClass());
        jasperDesign.addField(jrDesignField);
      }
      catch (JRException e)
      {
        JOptionPane.showMessageDialog(null, new StringBuilder("Ocorreu um problema ao adicionar o campo ").append(jrDesignTextElement.getKey()).append(" no relatório").toString());
      }
      if (isZebrado) {
        setEstiloZebrado(jrDesignTextElement);
      }
    }
    band.addElement(jrDesignTextElement);
    return band;
  }
  
  /**
   * The class name must be fully qualified, as produced by the Class overload below.
   */
  public JRDesignExpression criaExpression(String expressao, String className)
  {
    JRDesignExpression expression = new JRDesignExpression();
    expression.setValueClassName(className);
    expression.setText(expressao);
    return expression;
  }
  
  public JRDesignExpression criaExpression(String expressao, Class<?> classe)
  {
    return criaExpression(expressao, classe.getName());
  }
  
  /**
   * Clears the element's own background and makes it opaque so the "Estilo Zebrado" style, which
   * the template must define, supplies the painted background.
   */
  private void setEstiloZebrado(JRDesignElement elemento)
  {
    elemento.setBackcolor(null);
    elemento.setMode(ModeEnum.OPAQUE);
    elemento.setStyleNameReference("Estilo Zebrado");
    elemento.setStretchType(StretchTypeEnum.RELATIVE_TO_TALLEST_OBJECT);
  }
  
  /**
   * Sets the band height to the lowest element bottom plus two, e.g. elements at Y 0 height 12 and
   * Y 12 height 12 give 26; a band without elements collapses to 0. The band must not be null.
   */
  private JRDesignBand verificaBanda(JRBand banda)
  {
    JRDesignBand band = (JRDesignBand)banda;
    if (band.getElements().length > 0)
    {
      int tamanho = 0;
      for (JRElement elemento : band.getElements()) {
        if (elemento.getY() + elemento.getHeight() > tamanho) {
          tamanho = elemento.getY() + elemento.getHeight();
        }
      }
      band.setHeight(tamanho + 2);
      return band;
    }
    band.setHeight(0);
    return band;
  }
  
  /**
   * Static label with white background, black text and default alignment; nome serves as both key
   * and displayed text.
   */
  public static final JRDesignStaticText criarCampoStaticTextSimplificado(String nome, int width, int height, int posX, int posY, String fonte, int fontSize)
  {
    return criaCampoStaticText(nome, fonte, fontSize, false, false, false, false, Color.WHITE, Color.BLACK, null, null, width, height, posX, posY, nome);
  }
  
  /**
   * Builds a text field from an expression string and value class; the caller places it, e.g.
   * through addCampoDetail or addCampoColumnFooter.
   */
  public static final JRDesignTextField criarCampoTextField(String nome, String fontName, int fontSize, boolean fontBold, boolean fontItalic, boolean fontUnderline, boolean fontStrikethru, Color backColor, HorizontalAlignEnum HAlign, VerticalAlignEnum VAlign, int width, int height, int posX, int posY, String sourceTextField, Class<?> classe)
  {
    JRDesignExpression expression = new JRDesignExpression();
    expression.setValueClassName(classe.getName());
    expression.setText(sourceTextField);
    JRDesignTextField jrDesignTextField = new JRDesignTextField();
    jrDesignTextField.setKey(nome);
    jrDesignTextField.setFontName(fontName);
    jrDesignTextField.setFontSize(fontSize);
    jrDesignTextField.setBold(fontBold);
    jrDesignTextField.setItalic(fontItalic);
    jrDesignTextField.setUnderline(fontUnderline);
    jrDesignTextField.setStrikeThrough(fontStrikethru);
    jrDesignTextField.setBackcolor(backColor);
    jrDesignTextField.setHorizontalAlignment(HAlign);
    jrDesignTextField.setVerticalAlignment(VAlign);
    jrDesignTextField.setWidth(width);
    jrDesignTextField.setHeight(height);
    jrDesignTextField.setX(posX);
    jrDesignTextField.setY(posY);
    jrDesignTextField.setExpression(expression);
    jrDesignTextField.setStretchWithOverflow(true);
    return jrDesignTextField;
  }
  
  public static final JRDesignStaticText criaCampoStaticText(String nome, String fontName, int fontSize, boolean fontBold, boolean fontItalic, boolean fontUnderline, boolean fontStrikethru, Color backColor, Color foreColor, HorizontalAlignEnum HAlign, VerticalAlignEnum VAlign, int width, int height, int posX, int posY, String sourceStaticField)
  {
    JRDesignStaticText jrDesignStaticText = new JRDesignStaticText();
    jrDesignStaticText.setKey(nome);
    jrDesignStaticText.setFontName(fontName);
    jrDesignStaticText.setFontSize(fontSize);
    jrDesignStaticText.setBold(fontBold);
    jrDesignStaticText.setItalic(fontItalic);
    jrDesignStaticText.setUnderline(fontUnderline);
    jrDesignStaticText.setStrikeThrough(fontStrikethru);
    jrDesignStaticText.setBackcolor(backColor);
    jrDesignStaticText.setForecolor(foreColor);
    jrDesignStaticText.setHorizontalAlignment(HAlign);
    jrDesignStaticText.setVerticalAlignment(VAlign);
    jrDesignStaticText.setWidth(width);
    jrDesignStaticText.setHeight(height);
    jrDesignStaticText.setX(posX);
    jrDesignStaticText.setY(posY);
    jrDesignStaticText.setText(sourceStaticField);
    return jrDesignStaticText;
  }
  
  /**
   * Black horizontal or vertical rule keyed "linha"; for a horizontal line pass height 0.
   */
  public static final JRDesignLine criaLinha(int width, int height, int posX, int posY)
  {
    JRDesignLine line = new JRDesignLine();
    line.setKey("linha");
    line.setWidth(width);
    line.setHeight(height);
    line.setX(posX);
    line.setY(posY);
    line.setForecolor(Color.BLACK);
    line.setBackcolor(Color.BLACK);
    return line;
  }
  
  /**
   * Changes static settings shared by every instance, so they affect columns added afterwards; the
   * field-list constructors still recompute width from the page.
   */
  public static void configurarVariaveis(int width, String fonte, int fonteSize)
  {
    SysRelatorioDinamico.width = width;
    SysRelatorioDinamico.fonte = fonte;
    SysRelatorioDinamico.fonteSize = fonteSize;
  }
  
  /**
   * Fits each band to its content and compiles, storing the compiled report in the SysRelatorio.
   * The template must have every band listed, or verificaBanda fails on a null. A compile error
   * shows a dialog and the SysRelatorio is returned anyway.
   */
  public SysRelatorio getSysRelatorio()
  {
    jasperDesign.setTitle(verificaBanda(jasperDesign.getTitle()));
    jasperDesign.setPageHeader(verificaBanda(jasperDesign.getPageHeader()));
    jasperDesign.setColumnHeader(verificaBanda(jasperDesign.getColumnHeader()));
    // The detail band is resized in place, so there is nothing to store back.
    verificaBanda(jasperDesign.getDetailSection().getBands()[0]);
    jasperDesign.setPageFooter(verificaBanda(jasperDesign.getPageFooter()));
    jasperDesign.setColumnFooter(verificaBanda(jasperDesign.getColumnFooter()));
    try
    {
      sysRelatorio.setJasperReport(JasperCompileManager.compileReport(jasperDesign));
    }
    catch (JRException e)
    {
      JOptionPane.showMessageDialog(null, "Não foi possível compilar o relatório.");
    }
    return sysRelatorio;
  }
  
  /**
   * Needs a scope, so it works only for instances built with a field list. It reads the company
   * name from the first Contratos row, passes NomeEmpresa and NomeRelatorio as report parameters,
   * compiles through getSysRelatorio and opens the viewer panel with the scope set for export.
   */
  public void showRelatorioDinamico()
  {
    String query = "SELECT TOP 1 CTRNomeEmprRelatorios FROM Contratos";
    String nomeEmpresa = (String)getSysConexao().readValorUnico(query, null, 0);
    Map<String, Object> parametros = new HashMap();
    parametros.put("NomeEmpresa", nomeEmpresa);
    String aliasRelatorio = sysEscopoFormatado.getSysTabela().getAlias();
    parametros.put("NomeRelatorio", new StringBuilder("Relatório de ").append(aliasRelatorio).toString());
    Relatorio relatorio = new Relatorio(getSysRelatorio(), parametros);
    relatorio.setSysEscopoExporta(sysEscopoFormatado);
    relatorio.showPanel();
  }
}
