package com.quadelor.jbusiness.gui.formGrafico;

import com.quadelor.TestMethod;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.sys.SysDicionario;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Pie chart whose first column names the slices and whose second column sizes them. Every
 * constructor but the empty one, which reading a saved workplace uses, runs initComponents before filling.
 */
public class GraficoPizza extends Grafico {
	JFreeChart jFreeChart; 
	DefaultPieDataset pieDataSet;

	public GraficoPizza() {
	}

	/**
	 * @see Utilize GraficoPizza(String nome, SysConexao sysConexao, String query);
	 */
	@Deprecated
	public GraficoPizza(String nome, String query) {
		this(nome, SysConexao.getSysConexao(), query);
	}
	
	public GraficoPizza(String nome, SysConexao sysConexao, String query) {
		setName(nome);
		initComponents();
		setQuery(sysConexao, query);
	}

	public GraficoPizza(String nome, ArrayList<Object[]> registros) {
		setName(nome);
		initComponents();
		setRegistros(registros);
	}

	@Override
	public void initComponents() {
		pieDataSet = new DefaultPieDataset();
		jFreeChart = ChartFactory.createPieChart(getName(), pieDataSet, true, true, false);
		
		PiePlot piePlot = (PiePlot)jFreeChart.getPlot();
        piePlot.setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        // This message is shown instead of a pie while the dataset is empty.
        piePlot.setNoDataMessage(SysDicionario.getDicionarioTermo("erroSemDados"));
        // Lets the pie stretch into an ellipse that fits the panel.
        piePlot.setCircular(false);
        piePlot.setLabelLinkPaint(Color.RED);
        // Gap between the plot edge and the labels as a fraction of plot width, so 0.02 is 2%.
        piePlot.setLabelGap(0.02);
        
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
	 * Informe uma query válida no padrão (Nome, Valor).
	 * @param sysConexao
	 * @param query
	 */
	public void setQuery(SysConexao sysConexao, String query){
		// The returned column metadata is discarded because a pie has no axes to label.
		fillPieDataSet(pieDataSet, sysConexao, query);
	}
	
	public void setRegistros(ArrayList<Object[]> registros){
		fillPieDataSet(pieDataSet, registros);
	}
	
	@TestMethod("Testa Painel de gráfico de Pizza")
	public static void teste(){
		String query = "SELECT TOP 100 Conta, MCValor "+
				"\n  FROM MovContas "+ 
				"\n    INNER JOIN Contas ON MCContaID=Conta_ID "+
				"\n    INNER JOIN MovContasStatus ON MCStatuID=MovContasStatu_ID";

		GraficoPizza grafico = new GraficoPizza("Teste", SysConexao.getSysConexao(), query);
		grafico.showPanel();
	}
}
