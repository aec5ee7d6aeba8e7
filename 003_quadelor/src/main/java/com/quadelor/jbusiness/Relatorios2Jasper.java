/*
 * Loads one report definition from the Relatorios, RelatoriosFields, RelatoriosSecaos and
 * RelatoriosCampos tables and turns it into a JasperReports JasperDesign. carregaDados must run
 * first: it fills the report row fields, the field list and the sections with their visible
 * campos, and a visible campo named zebrado switches striping on. converteExpressoes then fills
 * each campo's rpcSourceJasper from its stored source: VBScript expressions go through
 * VBScript2Java and fixed text is copied. gravaExpressoes can write the converted expressions
 * back, and getJasperDesign lays out the bands from the campos and rewrites the stored query into
 * one with $P!{...} parameters. Stored positions, sizes and paper dimensions are all divided by 20
 * before use.
 */
package com.quadelor.jbusiness;

import com.quadelor.Conversion;
import com.quadelor.Debug;
import com.quadelor.Nulls;
import com.quadelor.UtilString;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.swing.JOptionPane;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignConditionalStyle;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignGroup;
import net.sf.jasperreports.engine.design.JRDesignImage;
import net.sf.jasperreports.engine.design.JRDesignLine;
import net.sf.jasperreports.engine.design.JRDesignParameter;
import net.sf.jasperreports.engine.design.JRDesignQuery;
import net.sf.jasperreports.engine.design.JRDesignRectangle;
import net.sf.jasperreports.engine.design.JRDesignSection;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignStyle;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;
import net.sf.jasperreports.engine.type.HorizontalAlignEnum;
import net.sf.jasperreports.engine.type.ModeEnum;
import net.sf.jasperreports.engine.type.OrientationEnum;
import net.sf.jasperreports.engine.type.StretchTypeEnum;
import net.sf.jasperreports.engine.type.VerticalAlignEnum;

/**
 * Instances hold state: relatoriosFields and relatoriosSecaos are only ever appended to, so
 * calling carregaDados twice on one object loads every field and section twice. The expressao, i
 * and res fields are scratch state shared by the conversion methods.
 */
public class Relatorios2Jasper {
  /**
   * Relatorio_ID
   */
  private int relatorio_id;

  /**
   * Relatorio
   */
  private String relatorio;

  /**
   * RPDataSource
   */
  private String rpDataSource;
  
  /**
   * Consulta do relatório (rpDataSource) convertida para o formato do iReport.
   * 
   * @see #replaceToIReport()
   */
  private String rpDataSourceConvertido;

  /**
   * Lista que irá conter os parâmetros do relatório (rpDataSource).
   */
  private ListaVariaveis parametrosJasperReport = new ListaVariaveis();
  
  /**
   * RPXOffSet
   */
  private int rpXOffSet;

  /**
   * RPYOffSet
   */
  private int rpYOffSet;

  /**
   * RPPrinter
   */
  private String rpPrinter;

  /**
   * RPOrientation
   */
  private int rpOrientation;

  /**
   * RPPaperSize
   */
  private int rpPaperSize;

  /**
   * RPPaperHeight
   */
  private int rpPaperHeight;

  /**
   * RPPaperWidth
   */
  private int rpPaperWidth;

  /**
   * LeitoresID
   */
  private int leitoresID;

  /**
   * RPExecPrepare
   */
  private String rpExecPrepare;

  /**
   * Indica a lista de variáveis com seus valores que estará disponível para a regra de leitura do relatório.
   */
  private ListaVariaveis variaveisExecPrepare = null;
  
  /**
   * RPViewPrint
   */
  private boolean rpViewPrint;
  
  /**
   * RPZebrado - indica se o relatório tem linhas zebradas.
   */
  private boolean rpZebrado;

  /**
   * RPCFOPsTabelaID
   */
  private int rpCFOPsTabelaID;

  /**
   * Ajuda
   */
  private String ajuda;

  /**
   * Vector para fields do relatório.
   */
  private final Vector<Field> relatoriosFields = new Vector<Field>();

  /**
   * Vector para seções (secoes) do relatório.
   */
  private final Vector<Secao> relatoriosSecaos = new Vector<Secao>();

  /**
   * XML com as definições do relatório e que será utilizado pelo Jasper.
   */
  private String jrxml;

  /**
   * Define expressão para converter.
   */
  private String expressao;

  /**
   * Define o ponteiro da leitura da string expressão.
   */
  private int i = 0;
  
  /**
   * Define string resultante para conversão.
   */
  private String res = "";

  /**
   * Indica a classe carregada no momento.
   */
  private String classe = "";

  /**
   * Lista de variáveis de parâmetros.
   */
  private final Vector<Variavel> parametros = new Vector<Variavel>();

  /**
   * Retorna a conexão com o banco de dados que deverá ser utilizada no relatório.
   * @return Conexão com o banco de dados.
   */
  public static SysConexao getSysConexao() {
    // Every database read and write in this class goes through this shared connection, including
    // the static getParametrosRelatorio.
    return SysConexao.getSysConexao();
  }

  /**
   * Converte todas as expressões do Field VBScript para código Java para o campo JRSourceJasper.
   */
  public void converteExpressoes() {
    // Built per section and sent to Debug as a before/after listing, one From/To pair per
    // converted campo.
    String mensagem;

    // Para todas as seções dos relatório.
    for(Secao secao : relatoriosSecaos) {
      // Reset for each section, so each section produces its own debug entry. The entry is empty
      // when a section holds only shapes, lines or images.
      mensagem = "";

      // Para todos os campos nas seções.
      for (Campo campo : secao.relatoriosCampos) {
        // Only types 0 (expression) and 1 (fixed text) are converted. Every other type keeps
        // rpcSourceJasper untouched and is left out of the message.
        if (campo.rpcTipo == 0 || campo.rpcTipo == 1) {
          mensagem += campo.relatoriosCampo + "\n   De:   \"" + campo.rpcSourceField + "\"";
        }

        // Converte De/Para.
        if (campo.rpcTipo == 0) {
          converteExpressao(campo);
        } else if (campo.rpcTipo == 1) {
          converteTexto(campo);
        }

        if (campo.rpcTipo == 0 || campo.rpcTipo == 1) {
          mensagem += "   Para: \"" + campo.rpcSourceJasper + "\"\n";
        }
      }

      // Logged once per section, even when the message is empty.
      Debug.debug(new Throwable(), mensagem);
    }
  }

  /**
   * Converte a expressão VBScript do campo para código Java no campo rpcSourceJasper.
   * @param campo Campo que terá a expressão convertida.
   */
  private void converteExpressao(Campo campo) {
    // A new converter for each campo. It receives the stored source text, the start index held in
    // i (reset to 0 below) and the report id.
    VBScript2Java conversor = new VBScript2Java();

    // expressao, i and res are instance fields reused on every call. After the call they hold the
    // values of the last converted campo.
    expressao = campo.rpcSourceField;
    i = 0;

    res = "";

    // When this test is false, res keeps the empty string assigned above, so rpcSourceJasper is
    // set to the empty string rather than left null.
    if (expressao != "") {
      res = conversor.convertExpressaoRelatorio(expressao, i, relatorio_id);
    }
    campo.rpcSourceJasper = res;
  }

  /**
   * Copia o campo rpcSourceField para o campo rpcSourceJasper.
   * Utilado para campos do tipo Texto Fixo.
   * @param campo Campo que será convertido a expressão JasperReports.
   */
  private void converteTexto(Campo campo) {
    // Fixed text needs no translation. getElemento prints rpcSourceJasper as the static text, so
    // it must be copied here before the design is built, or the text is null.
    campo.rpcSourceJasper = campo.rpcSourceField;
  }

  /**
   * Retorna um Estilo Padrão para as linhas alternadas.
   * @return Expressão de estilo.
   */
  private JRDesignStyle getEstiloZebrado() {
    // The condition is Java evaluated by JasperReports on the built-in COLUMN_COUNT variable. Rows
    // where it is even, such as 2 and 4, get the grey background (0xdf, 0xdf, 0xdf) with Arial 8,
    // and odd rows keep the element's own look.
    JRDesignExpression expressao = new JRDesignExpression();

    expressao.setValueClass(Boolean.class);
    expressao.setText("new Boolean(($V{COLUMN_COUNT}.intValue() % 2) == 0)");

    JRDesignConditionalStyle jrconditionalStyle = new JRDesignConditionalStyle();

    jrconditionalStyle.setMode(ModeEnum.getByValue((byte) 1));  //1=OPAQUE; 2=TRANSPARENT
    jrconditionalStyle.setBackcolor(new java.awt.Color(0xdf, 0xdf, 0xdf));
    jrconditionalStyle.setFontName("Arial");
    jrconditionalStyle.setFontSize(8);
    jrconditionalStyle.setConditionExpression(expressao);

    JRDesignStyle jrStyle = new JRDesignStyle();

    // This name is the link to the elements: addEstiloZebrado sets each element's style reference
    // to the same string, so both must change together.
    jrStyle.setName("Estilo Zebrado");
    // Marked as default, so it also applies to elements that name no style of their own.
    jrStyle.setDefault(true);
    jrStyle.addConditionalStyle(jrconditionalStyle);

    return jrStyle;
  }

  /**
   * Monta o JasperDesign com as definições do relatório.
   * @throws UnsupportedEncodingException 
   * @throws JRException 
   */
  public JasperDesign getJasperDesign() throws JRException, UnsupportedEncodingException {
    // Width of the single widest element across all sections, not the sum of a row. It is only
    // used to centre the report when the margin dialog is accepted.
    int elementoMaxWidth = 0;

    JasperDesign jasperDesign = new JasperDesign();
                                      
    jasperDesign.setName(relatorio);                             // Nome do relatório.
    jasperDesign.setColumnCount(1);
    // Stored paper sizes are divided by 20 with integer division, the same scale getElemento
    // applies to element coordinates. For example, a stored width of 11906 gives 595.
    jasperDesign.setPageWidth(rpPaperWidth / 20);               // Largura em pixel.
    jasperDesign.setPageHeight(rpPaperHeight / 20);             // Altura em pixel.
    // All margins start at zero and change only in the centering step at the end.
    jasperDesign.setLeftMargin(0);
    jasperDesign.setRightMargin(0);
    jasperDesign.setTopMargin(0);
    jasperDesign.setBottomMargin(0);

    // Only the value 1 selects landscape; 0 or any other value gives portrait.
    if (rpOrientation == 1) {
      jasperDesign.setOrientation(OrientationEnum.LANDSCAPE);
    } else {
      jasperDesign.setOrientation(OrientationEnum.PORTRAIT);
    }

    // Package imports for the report's compiled expressions, so the converted Java in text fields
    // can use classes from these packages by their short names.
    jasperDesign.addImport("com.quadelor.jbusiness.uteis.*");
    jasperDesign.addImport("com.quadelor.jbusiness.database.*");
    jasperDesign.addImport("java.util.*");
    jasperDesign.addImport("net.sf.jasperreports.engine.*");
    jasperDesign.addImport("net.sf.jasperreports.engine.data.*");

    JRDesignQuery query = new JRDesignQuery();                   // Campo rpDataSourceConvertido em memória para passar ao iReport.
    
    // Must run before setText. It rewrites rpDataSource into rpDataSourceConvertido and registers
    // each $P!{...} name in parametrosJasperReport, which the loop below turns into report
    // parameters.
    replaceToIReport();                                          // Gera rpDataSourceConvertido com os valores formatados.
    query.setText(rpDataSourceConvertido);

    jasperDesign.setQuery(query);
    
    // Each name registered by replaceToIReport becomes a JRDesignParameter, using the name and
    // class name stored in its Variavel.
    for (Object obj : parametrosJasperReport) {
      Variavel variavel = (Variavel) obj; 
      
      JRDesignParameter parameter = new JRDesignParameter();
      
      parameter.setName(variavel.nome);
      parameter.setValueClassName(variavel.classe);
      
      jasperDesign.addParameter(parameter);      
    }
    
    // Estilo relatório zebrado...
    if (rpZebrado)
      jasperDesign.addStyle(getEstiloZebrado());

    // Adiciona os fields do relatório, sem repetir nomes.
    Vector<String> fieldsNomes = new Vector<String>(50, 1);
    
    // Repeated names in RelatoriosFields are skipped because JasperDesign.addField throws
    // JRException on a duplicate name. fieldsNomes remembers the names already added.
    for (Field field : relatoriosFields) {
      if (fieldsNomes.contains(field.relatoriosField)) {
        continue;
      }
      
      JRDesignField jrField = new JRDesignField();

      jrField.setName(field.relatoriosField);
      jasperDesign.addField(jrField);

      fieldsNomes.add(field.relatoriosField);
    }

    // Monta as seções do relatório.
    Vector<Campo> camposPageHeader = new Vector<Campo>();

    // The section name picks the band: 'Relatório' feeds title and summary, 'Página' page header
    // and footer, 'Detalhe' the detail band, and any other name becomes a group named after it.
    // Outside 'Detalhe', rpcVAlign 0 places an element in the upper band and 1 in the lower band.
    // Other rpcVAlign values are placed nowhere but still count toward elementoMaxWidth.
    for (Secao secao : relatoriosSecaos) {
      if (secao.relatoriosSecao.equalsIgnoreCase("Relatório")) {
        JRDesignBand title = new JRDesignBand();
        JRDesignBand summary = new JRDesignBand();

        int elementoMaxTopFooter = 0;
        int elementoMaxHeightFooter = 0;
        
        // Campos of this section whose names also exist in the 'Página' section are dropped here,
        // so they print only in the page header. A null result from a failed read means nothing is
        // skipped.
        Vector<Campo> camposRepetidos = carregaCamposRepetidos(relatorio_id);

        // Calcula o tamanho da seção de acordo com a montagem dos elementos do relatório.
        int elementoTop = 0;
        int elementoHeight = 0;
        // Vertical gap, in design units, left between stacked title elements and added below the
        // last one.
        int espacoCamposTitle = 2;
        
        for (Campo campo : secao.relatoriosCampos) {
          // Se o campo for repetido não deverá aparecer na seção 'Relatório'
          if (isCampoRepetido(camposRepetidos, campo)) {
            continue;
          }
                              
          JRDesignElement elemento = getElemento(campo);
          
          if (campo.rpcVAlign == 0) {// Com até 5 campos, cada título fica logo abaixo do anterior.
            
            // Stacking starts with the second element. It applies only when the section has at
            // most 5 campos, counted before repeated ones are skipped. Campos arrive ordered by
            // RPCTop, so a first element at y 0 with height 12 puts the next at y 14, whatever its
            // stored top.
            if (elementoTop != 0 && elementoHeight != 0 && secao.relatoriosCampos.size() <= 5) {
              elemento.setY(elementoTop + elementoHeight + espacoCamposTitle);
            }
            
              // elementoTop and elementoHeight always describe the last title element added, so
              // the next one stacks below it.
              title.addElement(elemento);
              elementoTop = elemento.getY();  
              elementoHeight = elemento.getHeight();
          }

          // For the summary, only the largest top and the largest height are kept, even when they
          // come from different elements.
          if (campo.rpcVAlign == 1) {
            elementoMaxHeightFooter = elementoMaxHeightFooter > elemento.getHeight() ? elementoMaxHeightFooter
              : elemento.getHeight();
            elementoMaxTopFooter = elementoMaxTopFooter > elemento.getY() ? elementoMaxTopFooter
              : elemento.getY();

            summary.addElement(elemento);
          }

          // Tracks the widest element whether or not it was placed in a band.
          elementoMaxWidth = elementoMaxWidth > elemento.getWidth() ? elementoMaxWidth
            : elemento.getWidth();
        }

        // Provisional height: last title element bottom plus the gap. recalcularTamanhoSecao then
        // replaces it with the lowest element bottom, so 28 becomes 26 when the lowest element
        // ends at 26.
        title.setHeight(elementoTop + elementoHeight + espacoCamposTitle);
        // Largest top plus largest height can exceed the content. For example, top 40 with height
        // 10 and top 0 with height 20 give 60, not 50. The summary is not passed through
        // recalcularTamanhoSecao, so this height is kept.
        summary.setHeight(elementoMaxHeightFooter + elementoMaxTopFooter);

        jasperDesign.setTitle(recalcularTamanhoSecao(title));
        jasperDesign.setSummary(summary);
      } else if (secao.relatoriosSecao.equalsIgnoreCase("Página")) {
        JRDesignBand pageHeader = new JRDesignBand();
        JRDesignBand pageFooter = new JRDesignBand();

        int elementoMaxTopFooter = 0;
        int elementoMaxHeightFooter = 0;
        int elementoMaxTopHeader = 0;
        int elementoMaxHeightHeader = 0;

        // Calcula o tamanho da seção de acordo com a montagem dos elementos do relatório.
        for (Campo campo : secao.relatoriosCampos) {
          JRDesignElement elemento = getElemento(campo);

          if (campo.rpcVAlign == 0) {
            elementoMaxHeightHeader = elementoMaxHeightHeader > elemento.getHeight() ? elementoMaxHeightHeader
              : elemento.getHeight();
            elementoMaxTopHeader = elementoMaxTopHeader > elemento.getY() ? elementoMaxTopHeader
              : elemento.getY();

            // A campo named exactly 'Página' is replaced by two text fields. The first shows
            // 'Página N de ' at the campo's position and is 100 wide. The second shows the page
            // number and starts at the first one's right edge, x + 100.
            if (campo.relatoriosCampo.equals("Página")) {
              JRDesignElement elemPagInicial = getPaginacaoInicial(elemento.getX(), elemento.getY());
              JRDesignElement elemPagFinal = getPaginacaoFinal(elemPagInicial.getX() + elemPagInicial.getWidth(), elemento.getY());

              pageHeader.addElement(elemPagInicial);
              pageHeader.addElement(elemPagFinal);
            } else {
              pageHeader.addElement(elemento);
            }

            camposPageHeader.add(campo);
          }

          if (campo.rpcVAlign == 1) {
            elementoMaxHeightFooter = elementoMaxHeightFooter > elemento.getHeight() ? elementoMaxHeightFooter
              : elemento.getHeight();
            elementoMaxTopFooter = elementoMaxTopFooter > elemento.getY() ? elementoMaxTopFooter
              : elemento.getY();

            pageFooter.addElement(elemento);
          }

          elementoMaxWidth = elementoMaxWidth > elemento.getWidth() ? elementoMaxWidth
            : elemento.getWidth();
        }

        // Provisional heights. Both bands are recomputed from their elements' bottoms when passed
        // to recalcularTamanhoSecao, and the page header is recomputed once more at the end.
        pageHeader.setHeight(elementoMaxHeightHeader + elementoMaxTopHeader);
        pageFooter.setHeight(elementoMaxHeightFooter + elementoMaxTopFooter);

        jasperDesign.setPageHeader(recalcularTamanhoSecao(pageHeader));
        jasperDesign.setPageFooter(recalcularTamanhoSecao(pageFooter));

      } else if (secao.relatoriosSecao.equalsIgnoreCase("Detalhe")) {
        JRDesignBand detalhe = new JRDesignBand();

        int elementoMaxHeight = 0;
        int elementoMaxTop = 0;
        int contador = 0;
        int aux;

        // X of every campo, sorted below so each element can find its left neighbour. The map
        // gives each X its width; when two elements share an X, the later one's width is kept.
        int[] posicaoXElementos = new int[secao.relatoriosCampos.size()];
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();

        for (Campo campo : secao.relatoriosCampos) {
          // getElemento builds a new element on every call. This first pass uses these instances
          // only for position and width.
          JRDesignElement elemento = getElemento(campo);
          posicaoXElementos[contador] = elemento.getX();
          contador++;
          map.put(new Integer(elemento.getX()), new Integer (elemento.getWidth())); 
        }

        Arrays.sort(posicaoXElementos);

        for (Campo campo : secao.relatoriosCampos) {
          // A second, fresh element for the same campo. These instances are the ones actually
          // added to the band.
          JRDesignElement elemento = getElemento(campo);

          elementoMaxHeight = elementoMaxHeight > elemento.getHeight() ? elementoMaxHeight
            : elemento.getHeight();
          elementoMaxTop = elementoMaxTop > elemento.getY() ? elementoMaxTop : elemento.getY();
          // Because posicaoXElementos is sorted, the loop ends on the largest X below the current
          // one. When none is smaller, the i == 0 case still sets aux to the smallest X, which for
          // the leftmost element is its own X and gives a negative gap, so no filler.
          aux = 0;
          // Procura o elemento imediatamente à esquerda do atual.
          for (int i = 0; i < posicaoXElementos.length; i++) {
            if ((posicaoXElementos[i] < elemento.getX()) || (i == 0)) {
              aux = posicaoXElementos[i];
            } else break;
          }
          // Preenche o espaço entre os elementos para não interromper o zebrado.
          if (rpZebrado && ((elemento.getX() - (map.get(new Integer(aux)) + aux)) - 1 > 0)){
            int posicaoX = map.get(new Integer(aux)) + aux;
            int posicaoY = elemento.getY();
            int width = (elemento.getX() - (aux + map.get(new Integer(aux)))) + 2;
            int height = elemento.getHeight();
            detalhe.addElement(getElementoEmBranco(posicaoX, posicaoY, width, height));
          }
          // Add estilo zebrado.
          if (rpZebrado) {
            // Every detail element shares the striped style, so whole rows alternate colour.
            this.addEstiloZebrado(elemento);
          }
          detalhe.addElement(elemento);

          elementoMaxWidth = elementoMaxWidth > elemento.getWidth() ? elementoMaxWidth
            : elemento.getWidth();
        }

        // Detail height is largest top plus largest height. Unlike the other bands, it is not
        // passed through recalcularTamanhoSecao.
        detalhe.setHeight(elementoMaxHeight + elementoMaxTop);
        
        // The band is appended to the design's existing detail section instead of replacing it.
        JRDesignSection secaoDetalhe = (JRDesignSection) jasperDesign.getDetailSection();
        secaoDetalhe.addBand(detalhe);

      } else {
        // Any other section name becomes a group carrying that name, with the group's header and
        // footer bands built from the campos below.
        JRDesignGroup group = new JRDesignGroup();
        group.setName(secao.relatoriosSecao);
        
        JRDesignBand groupHeader = new JRDesignBand();
        JRDesignBand groupFooter = new JRDesignBand();
        int elementoMaxTopHeader = 0;
        int elementoMaxHeightHeader = 0;
        int elementoMaxTopFooter = 0;
        int elementoMaxHeightFooter = 0;
        
        for (Campo campo : secao.relatoriosCampos) {
          JRDesignElement elemento = getElemento(campo);

          if (campo.rpcVAlign == 0) {
            elementoMaxHeightHeader = elementoMaxHeightHeader > elemento.getHeight() ? elementoMaxHeightHeader
              : elemento.getHeight();
            elementoMaxTopHeader = elementoMaxTopHeader > elemento.getY() ? elementoMaxTopHeader
              : elemento.getY();
            
            groupHeader.addElement(elemento);
          }

          if (campo.rpcVAlign == 1) {
            elementoMaxHeightFooter = elementoMaxHeightFooter > elemento.getHeight() ? elementoMaxHeightFooter
              : elemento.getHeight();
            elementoMaxTopFooter = elementoMaxTopFooter > elemento.getY() ? elementoMaxTopFooter
              : elemento.getY();
            
            groupFooter.addElement(elemento);
          }

          elementoMaxWidth = elementoMaxWidth > elemento.getWidth() ? elementoMaxWidth
            : elemento.getWidth();
        }
        
        
        // Remove elementos repetidos.
        JRDesignBand secaoComCamposRepetidos = (JRDesignBand) jasperDesign.getPageHeader();
        
        // Retira do cabeçalho da página os campos que estão no cabeçalho do grupo.
        jasperDesign.setPageHeader(removeCamposRepetidos(secaoComCamposRepetidos, groupHeader));
        
        // By this point, the page header has lost every element whose key matches a group-header
        // element. This depends on the 'Página' section coming earlier in relatoriosSecaos. When
        // getPageHeader returns null, removeCamposRepetidos hands back groupHeader itself, which
        // becomes the page header too.
        groupHeader.setHeight(elementoMaxHeightHeader + elementoMaxTopHeader);
        groupFooter.setHeight(elementoMaxHeightFooter + elementoMaxTopFooter);

        ((JRDesignSection) group.getGroupHeaderSection()).addBand(recalcularTamanhoSecao(groupHeader));
        ((JRDesignSection) group.getGroupFooterSection()).addBand(recalcularTamanhoSecao(groupFooter));

        // Groups are added in section order, and that order sets their nesting in the report.
        jasperDesign.addGroup(group);
      }
    }

    // Ajusta tamanho da seção.
    jasperDesign.setColumnHeader(recalcularTamanhoSecao((JRDesignBand) jasperDesign.getColumnHeader()));

    // Ajusta tamanho da seção.
    jasperDesign.setPageHeader(recalcularTamanhoSecao((JRDesignBand) jasperDesign.getPageHeader()));

    // Centraliza o relatório de acordo com o elemento mais largo.
    if (JOptionPane.showConfirmDialog(null, "Deseja recalcular as margens do relatório?",
            "Margens relatório", 0) == 0) {
        // Centering uses the widest single element. A page of 595 with a widest element of 500
        // gives a left margin of 47 (integer division of 95 by 2), a right margin of 10 and a
        // column width of 595 - 47 - 10 = 538. A dialog result of 0 applies this, and top and
        // bottom margins become 30.
        int valorMargin = (jasperDesign.getPageWidth() - elementoMaxWidth) / 2;
        jasperDesign.setLeftMargin(valorMargin);
        jasperDesign.setRightMargin(10);
        jasperDesign.setColumnWidth(jasperDesign.getPageWidth() - valorMargin - 10);
        jasperDesign.setTopMargin(30);
        jasperDesign.setBottomMargin(30);
    }

    // Evita margem esquerda negativa.
    if (jasperDesign.getLeftMargin() < 0) jasperDesign.setLeftMargin(0);

    return jasperDesign;
  }
  
  /**
   * Remove campos repetidos das seções de PageHeader e Group.
   * 
   * Ao analizar campos como campos repetidos, será levada em conta a chave
   * (relatoriosCampo) dos elementos para verificação de duplicidade.
   * 
   * @param secaoComCamposRepetidos Seção (JRDesignBand) com os campos repetidos.
   * @param secao Seção cujos campos serão removidos da seção com campos repetidos.
   */
  private JRDesignBand removeCamposRepetidos(JRDesignBand secaoComCamposRepetidos, JRDesignBand secao) {
    
    /**
     * Se não houver nenhuma seção na verificação será retornada a seção original com todos os campos.
     */
    if (secaoComCamposRepetidos == null) {
      // With no band to clean, the given band itself is returned. getJasperDesign then installs it
      // as the page header.
      return secao;
    }
    
    /**
     * Para todos os campos na seção destino (groupHeader, bandHeader, ...)
     */
    for (JRElement elem : secao.getElements()) {
      
      /**
       * Para todos os campos na seção da PageHeader
       */
      for (JRElement elemRepetido : secaoComCamposRepetidos.getElements()) {
        // Matching is by element key, which getElemento sets to the campo name. Two different
        // campos with the same name therefore count as repeated, and both paging fields share the
        // key 'Página'.
        if (elemRepetido.getKey().equals(elem.getKey())) {
          // Removed from the page-header band in place; the same band object is returned.
          secaoComCamposRepetidos.removeElement((JRDesignElement) elemRepetido);
        }
      }
    }

    return secaoComCamposRepetidos;
  }
  
  /**
   * Recalcula o tamanho da seção para que ela não contenha espaço em branco no final.
   * 
   * @param secao Seção (JRBand) a qual terá o height recalculado. 
   */
  private JRBand recalcularTamanhoSecao(JRDesignBand secao) {
    
    /**
     * Se a seção for nula será retornada uma seção com 0 de tamanho.
     */
    if (secao == null) {
      // A null band, such as a column header never set, becomes an empty band of height 0, so the
      // setters always receive a band.
      JRDesignBand band = new JRDesignBand(); 
      band.setHeight(0);
      return band;
    }
    
    /**
     * Pega o tamanho necessário para montar a seção de acordo com o tamanho dos compontentes. 
     */
    int tamanho = 0;
    // The new height is the lowest element bottom (y + height). Elements ending at 26 and 40 give
    // 40, an empty band gets 0, and empty space above the first element is kept.
    for (JRElement elemento : secao.getElements()) {      
      if ((elemento.getY() + elemento.getHeight()) > tamanho) {
        tamanho = (elemento.getY() + elemento.getHeight());
      }
    }
    
    /**
     * Reajusta o tamanho da banda do relatório.
     */
    secao.setHeight(tamanho);
    
    return secao;
  }

  /**
   * Retorna campo em branco para preencher o espaço entre campos,
   * para não interromper o espaçamento zebrado do relatório.
   * 
   * @param posicaoX Posição x onde o campo em branco será posicionado.
   * @param posicaoY Posição y onde o campo em branco será posicionado.
   * @param width Largura do campo.
   * @param height Altura do campo.
   */
  private JRDesignElement getElementoEmBranco(int posicaoX, int posicaoY, int width, int height) {
    // The filler has no text and no key. It only carries the striped background across gaps
    // between detail cells.
    JRDesignElement staticText = new JRDesignStaticText();
    staticText.setX(posicaoX);
    staticText.setY(posicaoY);
    staticText.setWidth(width);
    staticText.setHeight(height);
      
    /**
     * Realiza configurações para que o element se torne zebrado.
     */
    addEstiloZebrado(staticText);
    
    return staticText;
  }

  /**
   * Retorna um elemento para a seção do Header do relatório de página inicial.
   * @param x Posição em X
   * @param y Posição em Y.
   */
  private JRDesignElement getPaginacaoInicial(int x, int y) {
    // First part of the page counter, right after the campo's position: 100 wide, 11 high, Arial
    // 9.
    JRDesignTextField textField = new JRDesignTextField();
    textField.setKey("Página");

    JRDesignExpression expression = new JRDesignExpression();
    expression.setValueClassName("java.lang.String");
    expression.setText("\"Página \" + $V{PAGE_NUMBER} + \" de \"");

    textField.setExpression(expression);
    textField.setX(x);
    textField.setY(y);
    textField.setBackcolor(new Color(0xffffff));
    textField.setWidth(100);
    textField.setHeight(11);
    textField.setMarkup("styled");
    textField.setFontName("Arial");
    textField.setFontSize(9);
    textField.setHorizontalAlignment(HorizontalAlignEnum.getByValue((byte) 3));
    textField.setVerticalAlignment(VerticalAlignEnum.getByValue((byte) 1));
    textField.setStretchWithOverflow(true);
    textField.setBlankWhenNull(true);

    return textField;
  }
  
  /**
   * Retorna um elemento para a seção do Header do relatório de página final.
   * @param x Posição em X
   * @param y Posição em Y.
   */
  private JRDesignElement getPaginacaoFinal(int x, int y) {
    // Second part of the counter, 30 wide, placed by the caller at the first part's right edge.
    // Unlike the first part, it sets an explicit evaluation time from byte value 2.
    JRDesignTextField textField = new JRDesignTextField();
    textField.setKey("Página");

    JRDesignExpression expression = new JRDesignExpression();
    expression.setValueClassName("java.lang.String");
    expression.setText("\"\" + $V{PAGE_NUMBER} + \"\"");

    textField.setExpression(expression);
    textField.setX(x);
    textField.setY(y);
    textField.setBackcolor(new Color(0xffffff));
    textField.setWidth(30);
    textField.setHeight(11);
    textField.setMarkup("styled");
    textField.setFontName("Arial");
    textField.setFontSize(9);
    textField.setHorizontalAlignment(HorizontalAlignEnum.getByValue((byte) 1));
    textField.setVerticalAlignment(VerticalAlignEnum.getByValue((byte) 1));
    textField.setEvaluationTime(EvaluationTimeEnum.getByValue((byte) 2));
    textField.setStretchWithOverflow(true);
    textField.setBlankWhenNull(true);

    return textField;
  }

  /**
   * Prepares an element for striping. It clears the element's own background so the style's
   * conditional colour shows through, makes it opaque (mode 1, per the mode comment in
   * getEstiloZebrado), links it to 'Estilo Zebrado' by name and sets stretch type value 1.
   */
  private void addEstiloZebrado(JRDesignElement elemento) {
    elemento.setBackcolor(null);
    elemento.setMode(ModeEnum.getByValue((byte) 1));
    elemento.setStyleNameReference("Estilo Zebrado");
    elemento.setStretchType(StretchTypeEnum.getByValue((byte) 1));
  }

  /**
   * Repetition is decided by campo name only. A null list, returned when the read failed, means no
   * campo is repeated.
   */
  private boolean isCampoRepetido(Vector<Campo> camposRepetidos, Campo campo) {
    if (camposRepetidos == null) {
      return false;
    }
    for (Campo campoRepetido : camposRepetidos) {
      if (campoRepetido.relatoriosCampo.equals(campo.relatoriosCampo)) {
        return true;
      }
    }
    return false;
  }

  private void replaceToIReport() {
    // Matches a closing quote, ' & ', a name optionally in parentheses, ' & ' and an opening
    // quote, or a closing quote, ' & ' and a trailing name. Names may contain letters only.
    Pattern pattern = Pattern.compile("(\" & [(]?[a-zA-Z]*[)]? & \")|(\" & [a-zA-Z]*)");
    Matcher matcher = pattern.matcher(rpDataSource);
    String aux, aux2;
    // Starts from the raw source. Each match is then replaced at every place it occurs in the
    // text.
    rpDataSourceConvertido = rpDataSource;
    
    // Trace: for "SELECT * FROM T WHERE A=" & Cliente & " AND B=1", the match " & Cliente & "
    // loses spaces, ampersands, quotes and parentheses and becomes Cliente. The text becomes
    // "SELECT * FROM T WHERE A=$P!{Cliente} AND B=1", where $P!{} inserts the parameter value into
    // the query as raw text.
    while(matcher.find()){
      aux = matcher.group(0);
      aux2 = aux.replaceAll(" ", "");
      aux2 = aux2.replaceAll("&", "");
      aux2 = aux2.replaceAll("\"", "");
      aux2 = aux2.replaceAll("\\(", "");
      aux2 = aux2.replaceAll("\\)", "");
      rpDataSourceConvertido = rpDataSourceConvertido.replace(aux, "$P!{" + aux2 + "}");
      
      // aux2 is a String, so the class name passed here is always java.lang.String.
      parametrosJasperReport.addVariavel(aux2, aux2.getClass().getName(), 3);
    }
    
    // Remove o primeiro e o último caractere (aspas).
    rpDataSourceConvertido = rpDataSourceConvertido.substring(1).substring(0, rpDataSourceConvertido.length() - 2);

    // The outer quotes were cut just above using the length before the first substring: a
    // 10-character value keeps characters 1 to 8. A value shorter than 2 characters throws
    // StringIndexOutOfBoundsException there.
    System.out.println(this.rpDataSourceConvertido);
  }

  /**
   * Retorna o tipo de elemento 
   * @param campo Campo pertecente ao relatório.
   * @return Element para ser inserido no relatório.
   * @throws UnsupportedEncodingException 
   */
  private JRDesignElement getElemento(Campo campo) throws UnsupportedEncodingException {

    // Extra height added to the font size when the stored box is too short for its text.
    int adicionalCampo = 2;
    
    /**
     * Campo do tipo relatórios campos do tipo expressão...
     */
    if (campo.rpcTipo == 0) {
      // Type 0: a text field evaluating rpcSourceJasper as a String. converteExpressoes must have
      // run first, or the expression text is null.
      JRDesignTextField textField = new JRDesignTextField();
  
      textField.setKey(campo.relatoriosCampo);
      // Stored positions and sizes are divided by 20 with integer division, so a stored left of
      // 1450 gives x 72.
      textField.setX(campo.rpcLeft / 20);
      textField.setY(campo.rpcTop / 20);
      textField.setWidth(campo.rpcWidth / 20);
      // Too-short boxes are enlarged. A stored height of 180 gives 9, which is below 10 + 1 for
      // font size 10, so the height becomes 10 + 2 = 12.
      if (campo.rpcHeight / 20 < campo.getFontSize() + 1) {
        textField.setHeight(campo.getFontSize() + adicionalCampo);
        textField.setStretchWithOverflow(true);
      } else {
        textField.setHeight(campo.rpcHeight / 20);
      }
  
      JRDesignExpression expression = new JRDesignExpression();  
      expression.setValueClassName("java.lang.String");
      expression.setText(campo.rpcSourceJasper);
      
      textField.setExpression(expression);
      textField.setMarkup("styled");
      textField.setFontName(campo.getFontName());
      textField.setFontSize(campo.getFontSize());
      textField.setItalic(campo.getIsItalic());
      textField.setBold(campo.getIsBold());
      textField.setStrikeThrough(campo.getIsStrikeThrough());
      textField.setUnderline(campo.getIsUnderline());
  
      // rpcHAlign 0, 1 and any other value map to horizontal alignment byte values 1, 3 and 2.
      // Vertical alignment is byte value 1 in all three cases.
      if (campo.rpcHAlign == 0) {
        textField.setHorizontalAlignment(HorizontalAlignEnum.getByValue((byte) 1));
        textField.setVerticalAlignment(VerticalAlignEnum.getByValue((byte) 1));
      } else if (campo.rpcHAlign == 1) {
        textField.setHorizontalAlignment(HorizontalAlignEnum.getByValue((byte) 3));
        textField.setVerticalAlignment(VerticalAlignEnum.getByValue((byte) 1));
      } else {
        textField.setHorizontalAlignment(HorizontalAlignEnum.getByValue((byte) 2));
        textField.setVerticalAlignment(VerticalAlignEnum.getByValue((byte) 1));
      }
  
      // The foreground comes from the colour digits in rpcParametros. The background is always
      // white from getBackColor.
      textField.setForecolor(new Color(campo.getForeColor()));
      textField.setBackcolor(new Color(campo.getBackColor()));
      // Stretch with overflow is on for every expression field, whichever branch the height test
      // took.
      textField.setStretchWithOverflow(true);
      textField.setBlankWhenNull(true);
  
      return textField;
    } 
    
    /**
     * Campo do tipo relatórios campos do tipo texto fixo...
     */    
    else if (campo.rpcTipo == 1) {
      // Type 1: same geometry, font and alignment rules as type 0, but the converted text is
      // printed literally and the field never stretches.
      JRDesignStaticText staticText = new JRDesignStaticText();
  
      staticText.setKey(campo.relatoriosCampo);
      staticText.setX(campo.rpcLeft / 20);
      staticText.setY(campo.rpcTop / 20);
      staticText.setWidth(campo.rpcWidth / 20);
      if (campo.rpcHeight / 20 < campo.getFontSize() + 1) {
        staticText.setHeight(campo.getFontSize() + adicionalCampo);
      } else {
        staticText.setHeight(campo.rpcHeight / 20);
      }
      staticText.setText(campo.rpcSourceJasper);
      staticText.setMarkup("styled");
      staticText.setFontName(campo.getFontName());
      staticText.setFontSize(campo.getFontSize());
      staticText.setItalic(campo.getIsItalic());
      staticText.setBold(campo.getIsBold());
      staticText.setStrikeThrough(campo.getIsStrikeThrough());
      staticText.setUnderline(campo.getIsUnderline());
  
      if (campo.rpcHAlign == 0) {
        staticText.setHorizontalAlignment(HorizontalAlignEnum.getByValue((byte) 1));
        staticText.setVerticalAlignment(VerticalAlignEnum.getByValue((byte) 1));
      } else if (campo.rpcHAlign == 1) {
        staticText.setHorizontalAlignment(HorizontalAlignEnum.getByValue((byte) 3));
        staticText.setVerticalAlignment(VerticalAlignEnum.getByValue((byte) 1));
      } else {
        staticText.setHorizontalAlignment(HorizontalAlignEnum.getByValue((byte) 2));
        staticText.setVerticalAlignment(VerticalAlignEnum.getByValue((byte) 1));
      }
  
      staticText.setForecolor(new Color(campo.getForeColor()));
      staticText.setBackcolor(new Color(campo.getBackColor()));
  
      return staticText;
    }
    
    /**
     * Campo do tipo relatórios campos do tipo Retângulo...
     */    
    else if (campo.rpcTipo == 5) {
      // Type 5: a plain rectangle using the stored geometry and colours, with no text.
      JRDesignRectangle rectangle = new JRDesignRectangle();
      
      rectangle.setKey(campo.relatoriosCampo);
      rectangle.setX(campo.rpcLeft / 20);
      rectangle.setY(campo.rpcTop / 20);
      rectangle.setWidth(campo.rpcWidth / 20);
      rectangle.setHeight(campo.rpcHeight / 20);
      rectangle.setForecolor(new Color(campo.getForeColor()));
      rectangle.setBackcolor(new Color(campo.getBackColor()));
      
      return rectangle;
    }
    
    /**
     * Campo do tipo relatórios campos do tipo Line...
     */
    else if (campo.rpcTipo == 7) {
      // Type 7: a line in transparent mode (2) with a 1.0 pen. Its foreground is 0 because
      // getForeColor returns 0 for type 7.
      JRDesignLine line = new JRDesignLine();
      
      line.setKey(campo.relatoriosCampo);
      line.setMode(ModeEnum.getByValue((byte) 2));
      line.setX(campo.rpcLeft / 20);
      line.setY(campo.rpcTop / 20);
      line.setWidth(campo.rpcWidth / 20);
      line.setHeight(campo.rpcHeight / 20);
      
      line.setForecolor(new Color(campo.getForeColor()));
      line.setBackcolor(new Color(campo.getBackColor()));
      
      line.getLinePen().setLineWidth((float)1.0);

      return line;
    }
    
    /**
     * Campo do tipo relatórios campos do tipo Imagem...
     */    
    else if (campo.rpcTipo == 8) {
      // Images get only their key; no position, size or expression is set here.
      JRDesignImage image = new JRDesignImage(null);
      image.setKey(campo.relatoriosCampo);
      return image;
    }
    
    /**
     * Campo do tipo relatórios campos do tipo Zebrado...
     */
    else if (campo.rpcTipo == 10) {
      // Type 10 likewise gets only its key, as an empty rectangle.
      JRDesignRectangle rectangle = new JRDesignRectangle();
  
      rectangle.setKey(campo.relatoriosCampo);
  
      return rectangle;
    }
    else {
      // Unknown types are logged together with the campo's toString text, and null is returned.
      Debug.debug(new Throwable(), "tipo não reconhecido: \n" + campo);
    }
    
    return null;
  }

  /**
   * Builds an imageExpression fragment as text. The element lines are padded by
   * UtilString.num2Space(identacao), and the content line by identacao + 4.
   */
  private String imageExpression(int identacao, Campo campo) {
    String jrxml = "";

    jrxml += UtilString.num2Space(identacao);
    jrxml += "<imageExpression class=\"net.sf.jasperreports.engine.JRRendeable\">\n";
    jrxml += UtilString.num2Space(identacao + 4);
    jrxml += "![CDATA[" + campo.rpcSourceJasper + "]]\n";
    jrxml += UtilString.num2Space(identacao);
    jrxml += "</imageExpression>\n";

    return jrxml;
  }
  
  /**
   * Reads RPDataSource straight from the database and applies the same pattern and stripping as
   * replaceToIReport. It returns each distinct name once, in order of first appearance, without
   * loading a report or touching any instance.
   */
  public static Vector<String> getParametrosRelatorio(int relatorioId) {
    String query = "SELECT RPDataSource FROM Relatorios WHERE Relatorio_id=" + relatorioId;
    String rpDataSource = (String) getSysConexao().readValorUnico(query, null, "RPDataSource");
    Pattern pattern = Pattern.compile("(\" & [(]?[a-zA-Z]*[)]? & \")|(\" & [a-zA-Z]*)");
    Matcher matcher = pattern.matcher(rpDataSource);
    String aux, aux2;
    Vector<String> parametros = new Vector<String>();
    
    while(matcher.find()){
      aux = matcher.group(0);
      aux2 = aux.replaceAll(" ", "");
      aux2 = aux2.replaceAll("&", "");
      aux2 = aux2.replaceAll("\"", "");
      aux2 = aux2.replaceAll("\\(", "");
      aux2 = aux2.replaceAll("\\)", "");
      
      /**
       * Evita que um mesmo parâmetro esteja na lista mais de uma vez.
       */ 
      if (!parametros.contains(aux2))
        parametros.add(aux2);
    }
    
    return parametros;
  }

  /**
   * Must be called before converteExpressoes, gravaExpressoes and getJasperDesign, which all work
   * on the state filled here.
   */
  public void carregaDados(int relatorioId) {
    String query = 
      "SELECT Relatorio_ID, Relatorio, RPDataSource, RPXOffSet,        "
      + "RPYOffSet, RPPrinter, RPOrientation, RPPaperSize,        "
      + "RPPaperHeight, RPPaperWidth, LeitoresID, RPExecPrepare,        "
      + "RPViewPrint, RPZebrado, RPCFOPsTabelaID, Ajuda  "
      + "FROM Relatorios WHERE Relatorio_id=" + relatorioId;
    // The report id is concatenated into the SQL text as an int.
    ArrayList<Map<String, Object>> registros = getSysConexao().readRegistrosToArrayListOfMap(query, null);

    // A failed read leaves every report field unchanged and also skips loading fields and
    // sections.
    if (registros == null) return;

    // With several rows, each row overwrites the fields, so the last row's values remain.
    for(Map<String, Object> registro : registros) {
      // Numeric and boolean columns go through Nulls.isNull with a default of 0 or false; string
      // columns are cast as read.
      relatorio_id = Nulls.isNull((Integer) registro.get("Relatorio_ID"), 0);
      relatorio = (String) registro.get("Relatorio");
      rpDataSource = (String) registro.get("RPDataSource");
      rpXOffSet = Nulls.isNull((Integer) registro.get("RPXOffSet"), 0);
      rpYOffSet = Nulls.isNull((Integer) registro.get("RPYOffSet"), 0);
      rpPrinter = (String) registro.get("RPPrinter");
      // RPOrientation and RPPaperSize are read as Short and widened to int.
      rpOrientation = Nulls.isNull((Short) registro.get("RPOrientation"), (short) 0);
      rpPaperSize = Nulls.isNull((Short) registro.get("RPPaperSize"), (short) 0);
      rpPaperHeight = Nulls.isNull((Integer) registro.get("RPPaperHeight"), 0);
      rpPaperWidth = Nulls.isNull((Integer) registro.get("RPPaperWidth"), 0);
      leitoresID = Nulls.isNull((Integer) registro.get("LeitoresID"), 0);
      rpExecPrepare = (String) registro.get("RPExecPrepare");
      rpViewPrint = Nulls.isNull((Boolean) registro.get("RPViewPrint"), false);
      // This value from the row can still be turned on, never off, by a visible campo named
      // zebrado while the sections load below.
      rpZebrado = Nulls.isNull((Boolean) registro.get("RPZebrado"), false);
      rpCFOPsTabelaID = Nulls.isNull((Integer) registro.get("RPCFOPsTabelaID"), 0);
      ajuda = (String) registro.get("Ajuda");
    }

    // Carrega os fields do relatório.
    this.carregaFields(relatorioId, this.relatoriosFields);
    
    // Carrega as seções do relatório.
    this.carregaSecaos(relatorioId, this.relatoriosSecaos);
  }
  
  /**
   * Adds one Field per RelatoriosFields row. getJasperDesign turns these into JasperReports fields
   * and skips repeated names.
   */
  private void carregaFields(int relatorioId, Vector<Field> relatoriosFields) {
    // -- Table RelatoriosFields
    String query = 
      "SELECT RelatoriosField_ID, RelatoriosField, RFTipoID   "
      + "FROM RelatoriosFields   "
      + "WHERE RFRelatorioID=" + relatorioId;
    
    ArrayList<Map<String, Object>> registros = getSysConexao().readRegistrosToArrayListOfMap(query, null);
    
    // A null result shows a dialog naming the RelatoriosFields table and adds nothing.
    if (registros == null) {
      JOptionPane.showMessageDialog(null, "Verifique se a tabela RelatoriosFields existe em seu banco de dados!");
      return;
    }
    
    int rstCnt = 0;
    
    for(Map<String, Object> registro : registros) {
      rstCnt++;
      Field field = new Field();
  
      field.relatoriosFieldId = Nulls.isNull((Integer) registro.get("RelatoriosField_ID"), 0);
      field.relatoriosField = (String) registro.get("RelatoriosField"); 
      field.rfTipoId = Nulls.isNull((Integer) registro.get("RFTipoID"), 0);
      
      relatoriosFields.add(field);
    }
    
    // An empty result shows a separate dialog; the report still loads with no fields.
    if (rstCnt == 0) {
      JOptionPane.showMessageDialog(null, "O relatório deverá ser executado pelo menos uma vez com a versão que preenche a tabela RelatoriosFields!");
    }
  }

  /**
   * 
   * @param relatorioId id do relatório.
   * @param relatoriosSecaos
   */
  private void carregaSecaos(int relatorioId, Vector<Secao> relatoriosSecaos) {
    // There is no ORDER BY, so sections come in database order. getJasperDesign processes them in
    // that order, which sets group nesting and whether the page header exists when groups are
    // cleaned.
    String query = 
        "SELECT RelatoriosSecao_ID, RelatoriosSecao, RPSGap, RPSOrdem, RPSHHeight, RPSFHeight \n" +
        "  FROM RelatoriosSecaos \n" +
        "  WHERE RPSRelatorioID=" + relatorioId;
      ArrayList<Map<String, Object>> registros = getSysConexao().readRegistrosToArrayListOfMap(query, null);
  
      if (registros == null) return;

      for(Map<String, Object> registro : registros) {
        Secao secao = new Secao();
      
        secao.relatoriosSecaoId = Nulls.isNull((Integer) registro.get("RelatoriosSecao_ID"), 0);
        secao.relatoriosSecao = (String) registro.get("RelatoriosSecao");
        secao.rpsGap = (String) registro.get("RPSGap");
        secao.rpsOrdem = Nulls.isNull((Integer) registro.get("RPSOrdem"), 0);
        secao.rpsHHeight = Nulls.isNull((Integer) registro.get("RPSHHeight"), 0);
        secao.rpsFHeight = Nulls.isNull((Integer) registro.get("RPSFHeight"), 0);
      
        // Each section's campos are loaded before the section is added to the list.
        this.carregaCampos(secao.relatoriosSecaoId, secao.relatoriosCampos);
        relatoriosSecaos.add(secao);
      }
  }
  
  /**
   * Carrega os campos da seção 'Relatório' que também existem na seção 'Página'.
   * 
   * @param relatorioId id do relatório.
   * @return Campos repetidos, ou null se a leitura falhar.
   */
  private Vector<Campo> carregaCamposRepetidos(int relatorioId) {      
      // Returned even when empty; null is returned only when the read fails.
      Vector<Campo> camposRepetidos = new Vector<Campo>();
      
      // Selects campos of this report's 'Relatório' section whose RelatoriosCampo also names a
      // campo in its 'Página' section. Each subquery compares with =, so it expects one section of
      // each name per report.
      String query = 
          "SELECT R.RelatoriosCampo_ID, R.RelatoriosCampo, R.RPCTipo, R.RPCSourceField, R.RPCHAlign," +
          "        R.RPCVAlign, R.RPCTop, R.RPCLeft, R.RPCWidth, R.RPCHeight, R.RPCVisible, R.RPCParametros" +
          "   FROM RelatoriosCampos R" +
          "   WHERE RPCRelatoriosSecaoID=(SELECT RelatoriosSecao_ID  " + 
          "\t\t\t\t\t\t\t     FROM RelatoriosSecaos  " +
          "\t\t\t\t\t\t\t\t WHERE RPSRelatorioID=" + relatorioId + " AND RelatoriosSecao='Relatório') " +
          "  AND EXISTS(SELECT *  " +
          "\t\t\t    FROM RelatoriosCampos  " +
          "\t\t\t\tWHERE RelatoriosCampo=R.RelatoriosCampo  " +
          "\t\t\t\tAND RPCRelatoriosSecaoID=(SELECT RelatoriosSecao_ID  " +
          "\t\t\t\t\t\t\t\t\t\t    FROM RelatoriosSecaos " +
          "\t\t\t\t\t\t\t\t\t\t\tWHERE RPSRelatorioID=" + relatorioId + " AND RelatoriosSecao='Página'))";

          ArrayList<Map<String, Object>> registros = getSysConexao().readRegistrosToArrayListOfMap(query, null);

    if (registros == null) return null;

    for(Map<String, Object> registro : registros) {
      Campo campo = new Campo();

      campo.relatoriosCampoId = Nulls.isNull((Integer) registro.get("RelatoriosCampo_ID"), 0);
      campo.relatoriosCampo = (String) registro.get("RelatoriosCampo");
      campo.rpcTipo = Nulls.isNull((Integer) registro.get("RPCTipo"), 0);
      campo.rpcSourceField = (String) registro.get("RPCSourceField");
      // Null text columns become empty strings, so later substring and comparison code receives a
      // non-null value.
      if (campo.rpcSourceField == null) campo.rpcSourceField = "";
      campo.rpcHAlign = Nulls.isNull((Short) registro.get("RPCHAlign"), (short) 0);
      campo.rpcVAlign = Nulls.isNull((Short) registro.get("RPCVAlign"), (short) 0);
      campo.rpcTop = Nulls.isNull((Integer) registro.get("RPCTop"), 0);
      campo.rpcLeft = Nulls.isNull((Integer) registro.get("RPCLeft"), 0);
      campo.rpcWidth = Nulls.isNull((Integer) registro.get("RPCWidth"), 0);
      campo.rpcHeight = Nulls.isNull((Integer) registro.get("RPCHeight"), 0);
      campo.rpcVisible = Nulls.isNull((Boolean) registro.get("RPCVisible"), false);
      campo.rpcParametros = (String) registro.get("RPCParametros");
      if (campo.rpcParametros == null) campo.rpcParametros = "";
      
      camposRepetidos.add(campo);
    }
    
    return camposRepetidos;  
  }
  
  /**
   * 
   * @param relatoriosSecaoID
   * @param relatoriosCampos
   */
  private void carregaCamposDinamicos(int relatoriosSecaoID, Vector<Campo> relatoriosCampos) {
      // Reads from #RelatoriosCampos instead of RelatoriosCampos, with no visibility filter, and
      // sets neither the campo id nor its name.
      String query = 
          "SELECT RPCSourceField, RPCTipo, RPCRelatoriosSecaoID, RPCTop, RPCLeft, RPCWidth," +
          "       RPCHeight, RPCVAlign, RPCHAlign, RPCVisible, RPCParametros" +
          "  FROM #RelatoriosCampos" +
          "   WHERE RPCRelatoriosSecaoID=" + relatoriosSecaoID + "ORDER BY RPCTop ASC";
          ArrayList<Map<String, Object>> registros = getSysConexao().readRegistrosToArrayListOfMap(query, null);

          if (registros == null) return;

          for(Map<String, Object> registro : registros) {
      Campo campo = new Campo();

      campo.rpcTipo = Nulls.isNull((Integer) registro.get("RPCTipo"), 0);
      campo.rpcSourceField = (String) registro.get("RPCSourceField");
      if (campo.rpcSourceField == null) campo.rpcSourceField = "";
      campo.rpcHAlign = Nulls.isNull((Short) registro.get("RPCHAlign"), (short) 0);
      campo.rpcVAlign = Nulls.isNull((Short) registro.get("RPCVAlign"), (short) 0);
      campo.rpcTop = Nulls.isNull((Integer) registro.get("RPCTop"), 0);
      campo.rpcLeft = Nulls.isNull((Integer) registro.get("RPCLeft"), 0);
      campo.rpcWidth = Nulls.isNull((Integer) registro.get("RPCWidth"), 0);
      campo.rpcHeight = Nulls.isNull((Integer) registro.get("RPCHeight"), 0);
      campo.rpcVisible = Nulls.isNull((Boolean) registro.get("RPCVisible"), false);
      campo.rpcParametros = (String) registro.get("RPCParametros");
      if (campo.rpcParametros == null) campo.rpcParametros = "";
      
      relatoriosCampos.add(campo);
    }
    
  }

  /**
   * 
   * @param relatoriosSecaoID
   * @param relatoriosCampos
   */
  private void carregaCampos(int relatoriosSecaoID, Vector<Campo> relatoriosCampos) {

    // Only visible campos are read (RPCVisible not null and not 0), ordered by top, so title
    // stacking in getJasperDesign follows vertical order.
    String query = 
      "SELECT RelatoriosCampo_ID, RelatoriosCampo, RPCTipo, RPCSourceField, RPCHAlign, \n"
      + "       RPCVAlign, RPCTop, RPCLeft, RPCWidth, RPCHeight, RPCVisible, RPCParametros \n"
      + "  FROM RelatoriosCampos \n"
      + "  WHERE RPCRelatoriosSecaoID=" + relatoriosSecaoID + " AND ISNULL(RPCVisible, 0) <> 0"
      + "ORDER BY RPCTop ASC";
      
    ArrayList<Map<String, Object>> registros = getSysConexao().readRegistrosToArrayListOfMap(query, null);

    if (registros == null) return;

    for(Map<String, Object> registro : registros) {
      Campo campo = new Campo();

      campo.relatoriosCampoId = Nulls.isNull((Integer) registro.get("RelatoriosCampo_ID"), 0);
      campo.relatoriosCampo = (String) registro.get("RelatoriosCampo");
      campo.rpcTipo = Nulls.isNull((Integer) registro.get("RPCTipo"), 0);
      campo.rpcSourceField = (String) registro.get("RPCSourceField");
      if (campo.rpcSourceField == null) campo.rpcSourceField = "";
      campo.rpcHAlign = Nulls.isNull((Short) registro.get("RPCHAlign"), (short) 0);
      campo.rpcVAlign = Nulls.isNull((Short) registro.get("RPCVAlign"), (short) 0);
      campo.rpcTop = Nulls.isNull((Integer) registro.get("RPCTop"), 0);
      campo.rpcLeft = Nulls.isNull((Integer) registro.get("RPCLeft"), 0);
      campo.rpcWidth = Nulls.isNull((Integer) registro.get("RPCWidth"), 0);
      campo.rpcHeight = Nulls.isNull((Integer) registro.get("RPCHeight"), 0);
      campo.rpcVisible = Nulls.isNull((Boolean) registro.get("RPCVisible"), false);
      campo.rpcParametros = (String) registro.get("RPCParametros");
      if (campo.rpcParametros == null) campo.rpcParametros = "";

      // O campo zebrado apenas liga o estilo zebrado e não é adicionado.
      if (campo.relatoriosCampo.toLowerCase().equals("zebrado") && campo.rpcVisible) {
        rpZebrado = true;
      } else {
        relatoriosCampos.add(campo);
      }
    }
  }
  
  /**
   * Grava nas expressões convertidas para o Jasper.
   */
  public void gravaExpressoes() {
    // Writes rpcSourceJasper of every type 0 campo to RPCSourceJasper in RelatoriosCampos, located
    // by relatoriosCampoId. Call converteExpressoes first; otherwise, campos never converted send
    // null.
    Secao secao;
    Campo campo;

    for (int iSecao = 0; iSecao < this.relatoriosSecaos.size(); iSecao++) {
      secao = this.relatoriosSecaos.get(iSecao);

      for (int iCampo = 0; iCampo < secao.relatoriosCampos.size(); iCampo++) {
        campo = secao.relatoriosCampos.get(iCampo);

        if (campo.rpcTipo == 0) {
          getSysConexao().updateValor("RPCSourceJasper", campo.rpcSourceJasper, "RelatoriosCampos",
                  0, campo.relatoriosCampoId);

        }
      }
    }
  }

  /**
   * Classe para salvar Fields.
   */
  public static class Field {
    /**
     * RelatoriosField_ID
     */
    public int relatoriosFieldId;

    /**
     * RelatoriosField
     */
    public String relatoriosField;

    /**
     * RFTipoID
     */
    public int rfTipoId;

    /**
     * 5  Date
     * demais  String
     * @return Classe do valor do field.
     */
    public Class<?> getValueClass2() {
      // Narrower mapping than getValueClass: type 5 gives Date and every other id, including 1, 2,
      // 6 and 7, gives String.
      Class<?> classe = String.class;

      if (rfTipoId == 5) {
        classe = Date.class;
      }

      return classe;
    }

    /**
     * 1  Integer
     * 2  Float
     * 3  String
     * 4  String
     * 5  Date
     * 6  Boolean
     * 7  Byte[]
     * demais  String
     * @return Classe do valor do field.
     */
    public Class<?> getValueClass() {
      // Ids 3, 4 and any id not listed all give String.
      Class<?> classe = String.class;

      if (rfTipoId == 1) {
        classe = Integer.class;
      } else if (rfTipoId == 2) {
        classe = Float.class;
      } else if (rfTipoId == 3) {
        classe = String.class;
      } else if (rfTipoId == 4) {
        classe = String.class;
      } else if (rfTipoId == 5) {
        classe = Date.class;
      } else if (rfTipoId == 6) {
        classe = Boolean.class;
      } else if (rfTipoId == 7) {
        classe = Byte[].class;
      }

      return classe;
    }
  }

  /**
   * Classe para salvar as seções do relatório.
   */
  private class Secao {
    /**
     * RelatoriosSecao_ID
     */
    public int relatoriosSecaoId;

    /**
     * RelatoriosSecao - nome da seção ("Relatório", "Página", "Detalhe" ou nome de grupo).
     */
    public String relatoriosSecao;

    /**
     * RPSGap
     */
    public String rpsGap;

    /**
     * RPSOrdem
     */
    public int rpsOrdem;

    /**
     * RPSHHeight
     */
    public int rpsHHeight;

    /**
     * RPSFHeight
     */
    public int rpsFHeight;

    /**
     * Vector para relatoriosCampos de cada seção.
     */
    public Vector<Campo>  relatoriosCampos = new Vector<Campo>();
  }

  /**
   * Classe para salva as informações de cada campo do relatório.
   * 
   */
  private class Campo {
    /**
     * RelatoriosCampo_ID
     */
    public int relatoriosCampoId;

    /**
     * RelatoriosCampo
     */
    public String relatoriosCampo;

    /**
     * RPCTipo
     *   0 - Campo (expressão)
     *   1 - Texto fixo
     *   5 - Retângulo
     *   7 - Linha
     *   8 - Imagem
     *   10 - Zebrado
     */
    public int rpcTipo;

    /**
     * RPCSourceField
     */
    public String rpcSourceField;

    /**
     * RPCSourceJasper
     */
    public String rpcSourceJasper;

    /**
     * RPCHAlign
     */
    public int rpcHAlign;

    /**
     * RPCVAlign
     */
    public int rpcVAlign;

    /**
     * RPCTop
     */
    public int rpcTop;

    /**
     * RPCLeft
     */
    public int rpcLeft;

    /**
     * RPCWidth
     */
    public int rpcWidth;

    /**
     * RPCHeight
     */
    public int rpcHeight;

    /**
     * RPCVisible
     */
    public boolean rpcVisible;

    /**
     * RPCParametros
     */
    public String rpcParametros;

    @Override
    public String toString() {
      // Used in the debug message for unrecognised types; it prints the name, the parameter string
      // and the type.
      StringBuffer str = new StringBuffer("\nCAMPO\n");

      str.append("   Campo: " + relatoriosCampo + "\n");
      str.append("   parametros: " + rpcParametros + "\n");
      str.append("   tipo: " + rpcTipo + "\n");

      return str.toString();
    }

    /**
     * rpcParametros has a fixed layout. The colour is the 9 characters UtilString.mid takes at 28,
     * converted by Conversion.toInt and used by java.awt.Color as a packed RGB int. Lines always
     * get 0.
     */
    public int getForeColor() {
      int foreColor;
      
      if(rpcTipo == 7) {
        foreColor = 0;
      } else {
        foreColor = Conversion.toInt(UtilString.mid(rpcParametros, 28, 9));
      }

      return foreColor;
    }

    public int getBackColor() {
      // Always white, 0xffffff, whatever rpcParametros holds.
      return new Integer(0xffffff);
    }

    public String getFontName() {
      // The font name is the first 20 characters of rpcParametros, with padding spaces trimmed.
      return UtilString.left(rpcParametros, 20).trim();
    }

    public int getFontSize() {
      // The font size is the 4 characters UtilString.mid takes at 20. It also drives the
      // minimum-height rule in getElemento.
      return Conversion.toInt(UtilString.mid(rpcParametros, 20, 4));
    }

    public boolean getIsBold() {
      // Bold, italic, underline and strike-through are single-character flags at 24, 25, 26 and
      // 27. Only a character converting to 1 turns a style on.
      if (Conversion.toInt(UtilString.mid(rpcParametros, 24, 1)) == 1)
        return true;

      return false;
    }

    public boolean getIsItalic() {
      if (Conversion.toInt(UtilString.mid(rpcParametros, 25, 1)) == 1)
        return true;

      return false;
    }

    public boolean getIsUnderline() {
      if (Conversion.toInt(UtilString.mid(rpcParametros, 26, 1)) == 1)
        return true;

      return false;
    }

    public boolean getIsStrikeThrough() {
      if (Conversion.toInt(UtilString.mid(rpcParametros, 27, 1)) == 1)
        return true;

      return false;
    }
  }

  /**
   * Stores the variable list as given, replacing any earlier one.
   */
  public void setVariaveisExecPrepare(ListaVariaveis variaveisExecPrepare) {
    this.variaveisExecPrepare = variaveisExecPrepare;
  }
}
