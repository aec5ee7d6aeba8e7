// Stand-in for NachoCalendar's DatePanel: a month's day grid to pick a date, with arrow buttons to change the month.
package net.sf.nachocalendar.components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.sf.nachocalendar.model.DataModel;

public class DatePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private final Calendar calendar = Calendar.getInstance();
	/** Primeiro dia da semana na grade: 0 = domingo ... 6 = sábado. */
	private int firstDayOfWeek = 0;
	/** Dias úteis indexados de domingo (0) a sábado (6); null = segunda a sexta. */
	private boolean[] workingDays;
	private boolean antiAliased = true;
	private DataModel model;
	private DayRenderer renderer = new DefaultDayRenderer();
	private HeaderRenderer headerRenderer = new DefaultHeaderRenderer();
	private final JLabel jLabelMes = new JLabel("", SwingConstants.CENTER);
	private final Grade grade = new Grade();

	//-----------------------------------------------------------------------------------
	/**
	 * @param showWeekNumbers a grade não mostra o número das semanas
	 */
	public DatePanel(boolean showWeekNumbers) {
		super(new BorderLayout());
		JPanel jPanelMes = new JPanel(new BorderLayout());
		ArrowButton anterior = new ArrowButton(SwingConstants.WEST);
		ArrowButton proximo = new ArrowButton(SwingConstants.EAST);
		anterior.setFocusable(false);
		proximo.setFocusable(false);
		anterior.addActionListener(e -> mudaMes(-1));
		proximo.addActionListener(e -> mudaMes(1));
		jPanelMes.add(anterior, BorderLayout.WEST);
		jPanelMes.add(jLabelMes, BorderLayout.CENTER);
		jPanelMes.add(proximo, BorderLayout.EAST);
		add(jPanelMes, BorderLayout.NORTH);
		add(grade, BorderLayout.CENTER);
		setFocusable(true);
		atualiza();
	} //DatePanel

	//-----------------------------------------------------------------------------------
	private void mudaMes(int meses) {
		calendar.add(Calendar.MONTH, meses);
		atualiza();
	} //mudaMes

	//-----------------------------------------------------------------------------------
	private void atualiza() {
		jLabelMes.setText(new SimpleDateFormat("MMMM yyyy").format(calendar.getTime()));
		grade.repaint();
	} //atualiza

	//-----------------------------------------------------------------------------------
	public Date getDate() {
		return calendar.getTime();
	} //getDate

	//-----------------------------------------------------------------------------------
	public void setDate(Date date) {
		calendar.setTime(date);
		atualiza();
	} //setDate

	//-----------------------------------------------------------------------------------
	public void setFirstDayOfWeek(int firstDayOfWeek) {
		this.firstDayOfWeek = firstDayOfWeek;
		grade.repaint();
	} //setFirstDayOfWeek

	//-----------------------------------------------------------------------------------
	public void setWorkingDays(boolean[] workingDays) {
		this.workingDays = workingDays;
		grade.repaint();
	} //setWorkingDays

	//-----------------------------------------------------------------------------------
	/**
	 * Só a seleção de um único dia (0) existe aqui.
	 */
	public void setSelectionMode(int selectionMode) {
	} //setSelectionMode

	//-----------------------------------------------------------------------------------
	public void setAntiAliased(boolean antiAliased) {
		this.antiAliased = antiAliased;
		grade.repaint();
	} //setAntiAliased

	//-----------------------------------------------------------------------------------
	/**
	 * As fases da lua não são desenhadas.
	 */
	public void setPrintMoon(boolean printMoon) {
	} //setPrintMoon

	//-----------------------------------------------------------------------------------
	public void setModel(DataModel model) {
		this.model = model;
		grade.repaint();
	} //setModel

	//-----------------------------------------------------------------------------------
	public void setRenderer(DayRenderer renderer) {
		this.renderer = renderer;
		grade.repaint();
	} //setRenderer

	//-----------------------------------------------------------------------------------
	public void setHeaderRenderer(HeaderRenderer headerRenderer) {
		this.headerRenderer = headerRenderer;
		grade.repaint();
	} //setHeaderRenderer

	//-----------------------------------------------------------------------------------
	/**
	 * O listener é avisado quando um dia é escolhido com o mouse.
	 */
	public void addActionListener(ActionListener actionListener) {
		listenerList.add(ActionListener.class, actionListener);
	} //addActionListener

	//-----------------------------------------------------------------------------------
	private boolean isUtil(int diaSemana) {
		if (workingDays == null) {
			return diaSemana != Calendar.SUNDAY && diaSemana != Calendar.SATURDAY;
		}
		return workingDays[diaSemana - 1];
	} //isUtil

	//-----------------------------------------------------------------------------------
	/**
	 * Primeiro dia mostrado na grade: o dia da semana inicial na semana em que o mês começa.
	 */
	private Calendar getInicioGrade() {
		Calendar inicio = (Calendar) calendar.clone();
		inicio.set(Calendar.DAY_OF_MONTH, 1);
		int recuo = (inicio.get(Calendar.DAY_OF_WEEK) - 1 - firstDayOfWeek + 7) % 7;
		inicio.add(Calendar.DAY_OF_MONTH, -recuo);
		return inicio;
	} //getInicioGrade

	/**
	 * Cabeçalho com os dias da semana e seis semanas de dias; um clique escolhe o dia.
	 */
	private class Grade extends JComponent {
		private static final long serialVersionUID = 1L;
		private final CellRendererPane cellRendererPane = new CellRendererPane();

		//-----------------------------------------------------------------------------------
		Grade() {
			add(cellRendererPane);
			setPreferredSize(new Dimension(7 * 34, 7 * 20));
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					int linha = e.getY() * 7 / getHeight();
					int coluna = e.getX() * 7 / getWidth();
					if (linha < 1 || coluna > 6) {
						return;
					}
					Calendar dia = getInicioGrade();
					dia.add(Calendar.DAY_OF_MONTH, (linha - 1) * 7 + coluna);
					calendar.setTime(dia.getTime());
					atualiza();
					DatePanel.this.requestFocusInWindow();
					ActionEvent actionEvent = new ActionEvent(DatePanel.this, ActionEvent.ACTION_PERFORMED, "dia");
					for (ActionListener actionListener : DatePanel.this.listenerList.getListeners(ActionListener.class)) {
						actionListener.actionPerformed(actionEvent);
					}
				}
			});
		} //Grade

		//-----------------------------------------------------------------------------------
		@Override
		protected void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, antiAliased ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			int largura = getWidth() / 7;
			int altura = getHeight() / 7;
			String[] nomes = new DateFormatSymbols().getShortWeekdays();
			for (int coluna = 0; coluna < 7; coluna++) {
				int diaSemana = (firstDayOfWeek + coluna) % 7 + 1;
				cellRendererPane.paintComponent(g, headerRenderer.getHeaderRenderer(DatePanel.this, nomes[diaSemana], isUtil(diaSemana)), this, coluna * largura, 0, largura, altura);
			}
			Calendar dia = getInicioGrade();
			int mes = calendar.get(Calendar.MONTH);
			for (int i = 0; i < 42; i++) {
				Date data = dia.getTime();
				boolean selecionado = dia.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && dia.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
				Object dado = model == null ? null : model.getData(data);
				cellRendererPane.paintComponent(g, renderer.getDayRenderer(DatePanel.this, data, dado, selecionado, isUtil(dia.get(Calendar.DAY_OF_WEEK)), dia.get(Calendar.MONTH) == mes), this, (i % 7) * largura, (i / 7 + 1) * altura, largura, altura);
				dia.add(Calendar.DAY_OF_MONTH, 1);
			}
		} //paintComponent

	} //Grade

} //DatePanel
