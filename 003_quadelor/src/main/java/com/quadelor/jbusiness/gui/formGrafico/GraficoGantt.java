/*
 * Shows a Gantt chart of tasks grouped into series, filled either by a four-column query (series,
 * task, start, end) or by a prepared row list through the base class helpers. Repeated task names
 * within a series become subtasks of one widened task, so a single category line can show several
 * intervals. Each data constructor runs initComponents before filling because that method creates
 * the collection and chart. After filling, the plot is told directly that the dataset changed, and
 * then the axis labels are set.
 */
package com.quadelor.jbusiness.gui.formGrafico;

import com.quadelor.Conversion;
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
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.general.DatasetChangeEvent;

public class GraficoGantt extends Grafico {
	JFreeChart jFreeChart; 
	/**
	 * Collection of task series drawn by the chart, created in initComponents and extended in
	 * place by every fill.
	 */
	TaskSeriesCollection categoryDataSet;
	
	public GraficoGantt() {
	}

	/**
	 * @see Utilize GraficoGantt(String nome, SysConexao sysConexao, String query);
	 */
	@Deprecated
	public GraficoGantt(String nome, String query) {
		this(nome, SysConexao.getSysConexao(), query);
	}

	public GraficoGantt(String nome, SysConexao sysConexao, String query) {
		setName(nome);
		initComponents();
		setQuery(sysConexao, query);
	}

	public GraficoGantt(String nome, String domainAxisLabel, String rangeAxisLabel, ArrayList<Object[]> registros) {
		setName(nome);
		initComponents();
		setRegistros(domainAxisLabel, rangeAxisLabel, registros);
	}
	
	@Override
	public void initComponents() {
		categoryDataSet = new TaskSeriesCollection();
		// createGanttChart puts task descriptions on the category axis and dates on the value
		// axis; the legend and tooltips are on and URLs are off.
		jFreeChart = ChartFactory.createGanttChart(getName(), null, null, categoryDataSet, true, true, false);
		jFreeChart.setBackgroundPaint(Color.WHITE);
		
		CategoryPlot categoryPlot = jFreeChart.getCategoryPlot();
		categoryPlot.setBackgroundPaint(Color.lightGray);
		categoryPlot.setDomainGridlinePaint(Color.WHITE);
		categoryPlot.setRangeGridlinePaint(Color.WHITE);
		
		BarRenderer barRenderer = (BarRenderer) categoryPlot.getRenderer();
		barRenderer.setDrawBarOutline(false);

		CategoryAxis categoryAxis = categoryPlot.getDomainAxis();
		// Task names on the category axis are rotated upward by π/6, or 30 degrees.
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
	 * Informe uma query válida no padrão (Série, Tarefa, DataInicial, DataFinal)
	 * @param sysConexao
	 * @param query
	 */
	public void setQuery(SysConexao sysConexao, String query){
		// Needs metadata for all four columns. Index 1 labels the task axis, and indexes 3 and 2
		// form the date axis label as "end column - start column".
		DbColMetaData[] metaDatas = fillTaskSeriesCollection(categoryDataSet, sysConexao, query);
		CategoryPlot plot = (CategoryPlot)jFreeChart.getPlot();
		// Subtasks and widened durations are set on Task objects that already sit in the
		// collection. Notifying the plot directly makes it pick up that data and refresh its axes.
		DatasetChangeEvent datasetChangeEvent = new DatasetChangeEvent(this, categoryDataSet);
		plot.datasetChanged(datasetChangeEvent);
		plot.getDomainAxis().setLabel(metaDatas[1].nomeColuna);
		plot.getRangeAxis().setLabel(metaDatas[3].nomeColuna+" - "+metaDatas[2].nomeColuna);
	}

	public void setRegistros(String domainAxisLabel, String rangeAxisLabel, ArrayList<Object[]> registros){
		// Uses the same fill rules as the query path, with labels supplied by the caller; rows are
		// added to any already present.
		fillTaskSeriesCollection(categoryDataSet, registros);
		CategoryPlot plot = (CategoryPlot)jFreeChart.getPlot();
		DatasetChangeEvent datasetChangeEvent = new DatasetChangeEvent(this, categoryDataSet);
		plot.datasetChanged(datasetChangeEvent);
		plot.getDomainAxis().setLabel(domainAxisLabel);
		plot.getRangeAxis().setLabel(rangeAxisLabel);
	}

	/**
	 * Sample rows form two series, each holding three names with three intervals apiece, so each
	 * name becomes one task with three subtasks per series. In Célula 01, the first name's
	 * intervals 13:00–13:30, 15:15–15:30 and 16:00–16:30 merge into one span from 13:00 to 16:30.
	 */
	@TestMethod("Testa painel de gráfico de gantt.")
	public static void teste(){
		ArrayList<Object[]> registros = new ArrayList<Object[]>();
		registros.add(new Object[]{"Célula 01", "Rafael", Conversion.toDateTimeInicial("01/01/2011 13:00"), Conversion.toDateTimeInicial("01/01/2011 13:30")});
		registros.add(new Object[]{"Célula 01", "Rafael", Conversion.toDateTimeInicial("01/01/2011 15:15"), Conversion.toDateTimeInicial("01/01/2011 15:30")});
		registros.add(new Object[]{"Célula 01", "Rafael", Conversion.toDateTimeInicial("01/01/2011 16:00"), Conversion.toDateTimeInicial("01/01/2011 16:30")});
		registros.add(new Object[]{"Célula 01", "Bruno", Conversion.toDateTimeInicial("01/01/2011 16:00"), Conversion.toDateTimeInicial("01/01/2011 16:30")});
		registros.add(new Object[]{"Célula 01", "Bruno", Conversion.toDateTimeInicial("01/01/2011 17:15"), Conversion.toDateTimeInicial("01/01/2011 18:30")});
		registros.add(new Object[]{"Célula 01", "Bruno", Conversion.toDateTimeInicial("01/01/2011 18:45"), Conversion.toDateTimeInicial("01/01/2011 19:00")});
		registros.add(new Object[]{"Célula 01", "Tiago", Conversion.toDateTimeInicial("01/01/2011 12:40"), Conversion.toDateTimeInicial("01/01/2011 13:00")});
		registros.add(new Object[]{"Célula 01", "Tiago", Conversion.toDateTimeInicial("01/01/2011 13:15"), Conversion.toDateTimeInicial("01/01/2011 14:30")});
		registros.add(new Object[]{"Célula 01", "Tiago", Conversion.toDateTimeInicial("01/01/2011 15:00"), Conversion.toDateTimeInicial("01/01/2011 16:30")});
		registros.add(new Object[]{"Célula 02", "Rafael", Conversion.toDateTimeInicial("01/01/2011 13:30"), Conversion.toDateTimeInicial("01/01/2011 15:15")});
		registros.add(new Object[]{"Célula 02", "Rafael", Conversion.toDateTimeInicial("01/01/2011 15:30"), Conversion.toDateTimeInicial("01/01/2011 16:00")});
		registros.add(new Object[]{"Célula 02", "Rafael", Conversion.toDateTimeInicial("01/01/2011 16:30"), Conversion.toDateTimeInicial("01/01/2011 17:00")});
		registros.add(new Object[]{"Célula 02", "Bruno", Conversion.toDateTimeInicial("01/01/2011 15:00"), Conversion.toDateTimeInicial("01/01/2011 16:00")});
		registros.add(new Object[]{"Célula 02", "Bruno", Conversion.toDateTimeInicial("01/01/2011 16:30"), Conversion.toDateTimeInicial("01/01/2011 17:15")});
		registros.add(new Object[]{"Célula 02", "Bruno", Conversion.toDateTimeInicial("01/01/2011 18:30"), Conversion.toDateTimeInicial("01/01/2011 18:45")});
		registros.add(new Object[]{"Célula 02", "Tiago", Conversion.toDateTimeInicial("01/01/2011 12:00"), Conversion.toDateTimeInicial("01/01/2011 13:15")});
		registros.add(new Object[]{"Célula 02", "Tiago", Conversion.toDateTimeInicial("01/01/2011 14:30"), Conversion.toDateTimeInicial("01/01/2011 15:00")});
		registros.add(new Object[]{"Célula 02", "Tiago", Conversion.toDateTimeInicial("01/01/2011 16:30"), Conversion.toDateTimeInicial("01/01/2011 17:30")});

		// "Consultor" labels the task axis and "Agenda" labels the date axis.
		GraficoGantt graficoGantt = new GraficoGantt("Teste", "Consultor", "Agenda", registros);
		graficoGantt.showPanel();
	}
}
