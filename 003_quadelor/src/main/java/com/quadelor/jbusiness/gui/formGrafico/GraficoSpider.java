package com.quadelor.jbusiness.gui.formGrafico;

import com.quadelor.TestMethod;
import com.quadelor.jbusiness.sys.SysConexao;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.SpiderWebPlot;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Gráfico Spider.
 */
public class GraficoSpider extends Grafico {
  JFreeChart jFreeChart;
  DefaultCategoryDataset categoryDataSet;

  /**
   * Leaves the chart and dataset null; initComponents must run before setQuery or setRegistros is
   * called.
   */
  public GraficoSpider() {
  }

  /**
   * Cláusula query.
   * @param nome Título do gráfico.
   * @param query Query do gráfico.
   */
  @Deprecated
  public GraficoSpider(String nome, String query) {
    // Uses the connection from SysConexao.getSysConexao() instead of one passed in by the caller.
    this(nome, SysConexao.getSysConexao(), query);
  }

  /**
   * Cláusula query.
   * @param nome Título do gráfico.
   * @param sysConexao Cláusula para instância da conexão com o banco de dados.
   * @param query Query do gráfico.
   */
  public GraficoSpider(String nome, SysConexao sysConexao, String query) {
    // The name must be set before initComponents, which reads it through getName() as the chart
    // title.
    this.setName(nome);
    this.initComponents();
    // Runs after initComponents because it fills the dataset and reads the chart created there.
    this.setQuery(sysConexao, query);
  }

  /**
   * Cláusula manual.
   * @param nome Título do gráfico.
   * @param domainAxisLabel Título do eixo.
   * @param rangeAxisLabel Título da unidade.
   * @param registros Registros do gráfico.
   */
  public GraficoSpider(String nome, String domainAxisLabel, String rangeAxisLabel, ArrayList<Object[]> registros) {
    this.setName(nome);
    this.initComponents();
    this.setRegistros(domainAxisLabel, rangeAxisLabel, registros);
  }

  @Override
  public void initComponents() {
    this.categoryDataSet = new DefaultCategoryDataset();
    SpiderWebPlot spiderWebPlot = new SpiderWebPlot(categoryDataSet);
    // The start angle is in degrees.
    spiderWebPlot.setStartAngle(54d);
    // Fraction of the plot area kept free around the web.
    spiderWebPlot.setInteriorGap(0.4d);

    // The title is taken from getName() now, so a later setName does not change it.
    this.jFreeChart = new JFreeChart(this.getName(), spiderWebPlot);
    this.jFreeChart.setBackgroundPaint(Color.WHITE);

    ChartPanel chartPanel = new ChartPanel(this.jFreeChart);


    this.setLayout(new BorderLayout());
    this.add(chartPanel, BorderLayout.CENTER);
  }

  public void setQuery(String query) {
    // Same as the two-argument form, using the connection from SysConexao.getSysConexao().
    this.setQuery(SysConexao.getSysConexao(), query);
  }

  public void setQuery(SysConexao sysConexao, String query) {
    // Adiciona a query especializada
    this.fillCategoryDataSet(this.categoryDataSet, sysConexao, query);
    // The cast holds because initComponents always builds a SpiderWebPlot.
    SpiderWebPlot spiderWebPlot = (SpiderWebPlot) this.jFreeChart.getPlot();
    // Rebinds the plot to the same dataset object that was just filled.
    spiderWebPlot.setDataset(this.categoryDataSet);
  }

  public void setRegistros(String domainAxisLabel, String rangeAxisLabel, ArrayList<Object[]> registros) {
    this.fillCategoryDataSet(this.categoryDataSet,  registros);
    // A spider web plot has no axes, so the axis labels are not shown.
    SpiderWebPlot spiderWebPlot = (SpiderWebPlot) jFreeChart.getPlot();
    spiderWebPlot.setDataset(this.categoryDataSet);
  }

  @TestMethod("Testa painel de gráfico Spider de habilidades pessoais.")
  public static void teste1() {
    // Query padrão de SpiderPlot
    String query = "SELECT Pessoa, Habilidade, HPNivel \n" +
        "  FROM PessoasHabilidades \n" +
        "    INNER JOIN Pessoas ON HPPessoaID=Pessoa_ID \n" +
        "    INNER JOIN Habilidades ON HPHabilidadeID=Habilidade_ID";

    GraficoSpider graficoSpider = new GraficoSpider("Teste", query);
    graficoSpider.showPanel();
  }

  @TestMethod("Testa painel de gráfico Spider de habilidades pessoais mixado com habilidades exigidas pelo cargo.")
  public static void teste2() {
    // Query padrão de SpiderPlot
    String query = "SELECT Pessoa [Pessoa/Cargo], Habilidade, HPNivel [Nivel] \n" +
        "  FROM PessoasHabilidades \n" +
        "    INNER JOIN Pessoas ON HPPessoaID=Pessoa_ID \n" +
        "    INNER JOIN Habilidades ON HPHabilidadeID=Habilidade_ID" +
        "  WHERE Pessoa_ID=35 \n" +
        "UNION ALL \n" +
        "SELECT RhCargo, Habilidade, HCNivel \n" +
        "  FROM CargosHabilidades \n" +
        "    INNER JOIN RhCargos ON HcCargoID=RhCargo_ID \n" +
        "    INNER JOIN Habilidades ON HCHabilidadeID=Habilidade_ID \n" +
        "  WHERE RhCargo_ID=2501";

    GraficoSpider graficoSpider = new GraficoSpider("Teste", query);
    graficoSpider.showPanel();
  }

}
