/*
 * Shows a vertical bar chart filled either by a three-column query (row key, column key, value) or
 * by a prepared row list, both through the base class helpers. Each constructor that takes data
 * runs initComponents first, because that method creates the dataset and chart that setQuery and
 * setRegistros write to. The no-argument constructor leaves both null, so initComponents must run
 * before any fill.
 */
package com.quadelor.jbusiness.gui.formGrafico;

import com.quadelor.DbColMetaData;
import com.quadelor.TestMethod;
import com.quadelor.jbusiness.sys.SysConexao;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

public class GraficoBarras extends Grafico {
	/**
	 * Created in initComponents; setQuery and setRegistros reach the plot through it to set the
	 * axis labels.
	 */
	JFreeChart jFreeChart; 
	DefaultCategoryDataset categoryDataSet;
	
	public GraficoBarras() {
	}

	/**
	 * @see Utilize GraficoBarras(String nome, SysConexao sysConexao, String query);
	 */
	@Deprecated
	public GraficoBarras(String nome, String query) {
		this(nome, SysConexao.getSysConexao(), query);
	}
	
	public GraficoBarras(String nome, SysConexao sysConexao, String query) {
		setName(nome);
		initComponents();
		setQuery(sysConexao, query);
	}
	
	public GraficoBarras(String nome, String domainAxisLabel, String rangeAxisLabel, ArrayList<Object[]> registros) {
		setName(nome);
		initComponents();
		setRegistros(domainAxisLabel, rangeAxisLabel, registros);
	}
	
	@Override
	public void initComponents() {
		categoryDataSet = new DefaultCategoryDataset();
		// Axis labels start null and are set after filling. The legend and tooltips are on and
		// URLs are off.
		jFreeChart = ChartFactory.createBarChart(getName(), null, null, categoryDataSet, PlotOrientation.VERTICAL, true, true, false);
		jFreeChart.setBackgroundPaint(Color.WHITE);
		
		CategoryPlot categoryPlot = jFreeChart.getCategoryPlot();
		categoryPlot.setBackgroundPaint(Color.lightGray);
		categoryPlot.setDomainGridlinePaint(Color.WHITE);
		categoryPlot.setRangeGridlinePaint(Color.WHITE);

		NumberAxis numberAxis = (NumberAxis)categoryPlot.getRangeAxis();
		// Integer tick units keep the value axis from showing fractional steps.
		numberAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		
		BarRenderer barRenderer = (BarRenderer) categoryPlot.getRenderer();
		barRenderer.setDrawBarOutline(false);

		CategoryAxis categoryAxis = categoryPlot.getDomainAxis();
		// Category labels are rotated upward by π/6, or 30 degrees.
		categoryAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 6.0));

		ChartPanel chartPanel = new ChartPanel(jFreeChart);
		setLayout(new BorderLayout());
		add(chartPanel, BorderLayout.CENTER);
	}
	
	/**
	 * @see Utilize setQuery(SysConexao sysConexao, String query);
	 * @param query
	 */
	@Deprecated
	public void setQuery(String query){
		setQuery(SysConexao.getSysConexao(), query);
	}
	
	/**
	 * Informe uma query válida no padrão (Rótulo, Nome, Valor).
	 * @param sysConexao
	 * @param query
	 */
	public void setQuery(SysConexao sysConexao, String query){
		// The returned metadata must have slots 1 and 2 filled, otherwise reading nomeColuna below
		// throws NullPointerException.
		DbColMetaData[] metaDatas = fillCategoryDataSet(categoryDataSet, sysConexao, query);
		CategoryPlot plot = (CategoryPlot)jFreeChart.getPlot();
		// The domain axis takes the second column's name and the range axis the third's. The first
		// column's name is not used.
		plot.getDomainAxis().setLabel(metaDatas[1].nomeColuna);
		plot.getRangeAxis().setLabel(metaDatas[2].nomeColuna);
	}
	
	public void setRegistros(String domainAxisLabel, String rangeAxisLabel, ArrayList<Object[]> registros){
		// Adds to whatever the dataset already holds, and takes the labels from the arguments
		// instead of from column metadata.
		fillCategoryDataSet(categoryDataSet, registros);
		CategoryPlot plot = (CategoryPlot)jFreeChart.getPlot();
		plot.getDomainAxis().setLabel(domainAxisLabel);
		plot.getRangeAxis().setLabel(rangeAxisLabel);
	}

	/**
	 * The query returns account, status and amount for at most 100 rows. Each status becomes a
	 * category along the axis and each account a series of bars.
	 */
	@TestMethod("Testa painel de gráfico de Barras.")
	public static void teste(){
		String query = "SELECT TOP 100 Conta, MovContasStatu, MCValor "+
				"\n  FROM MovContas "+ 
				"\n    INNER JOIN Contas ON MCContaID=Conta_ID "+
				"\n    INNER JOIN MovContasStatus ON MCStatuID=MovContasStatu_ID";

		GraficoBarras graficoBarras = new GraficoBarras("Teste", SysConexao.getSysConexao(), query);
		graficoBarras.showPanel();
	}
}
