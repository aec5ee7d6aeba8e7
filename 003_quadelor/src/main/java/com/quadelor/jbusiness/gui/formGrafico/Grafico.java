/*
 * Loads rows into JFreeChart datasets for the chart panels that extend this class. There are three
 * kinds: category values (row, column, value), pie slices (key, value) and Gantt tasks (series,
 * task, start, end). Each kind has two paths that share the same per-row rule. One runs a query
 * through SysConexao with an anonymous RegistroArrayReader and returns the column metadata it
 * receives; the other walks a list of rows already in memory. Every fill adds to the dataset it is
 * given and never clears it, so filling the same dataset twice merges both results.
 */
package com.quadelor.jbusiness.gui.formGrafico;

import com.quadelor.Conexao;
import com.quadelor.DbColMetaData;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.sys.SysConexao;

import java.util.ArrayList;
import java.util.Date;

import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.data.time.TimePeriod;

public abstract class Grafico extends Panel{
	private static final long serialVersionUID = 1L;

	public Grafico() {
	}

	@Override
	protected void initAcoes() {
	}

	@Override
	public void initComponents() {
	}
	
	/**
	 * Utilizado para padronizar a interface feita por ArrayList<Object[]> registros.
	 * @param categoryDataset
	 * @param sysConexao
	 * @param query
	 * @return
	 */
	public DbColMetaData[] fillCategoryDataSet(final DefaultCategoryDataset categoryDataset, SysConexao sysConexao, String query){
		// Holds the metadata of the first three query columns. The slots stay null unless
		// setMetaDatas is called, and the array must be final because the anonymous reader writes
		// into it.
		final DbColMetaData[] metaDatasAux = new DbColMetaData[3];
		Conexao.RegistroArrayReader registroArrayReader = new Conexao.RegistroArrayReader() {

			@Override
			public void read(Object[] registro) {
				// Column 0 becomes the row key and column 1 the column key; a value that is not
				// Comparable fails the cast with ClassCastException.
				Comparable<?> rowKey = (Comparable<?>) registro[0];
				Comparable<?> columnKey = (Comparable<?>) registro[1];
				Object value = registro[2];

				// Only numeric values are added, so a null or non-numeric third column adds
				// nothing for that row. A repeated (row, column) pair overwrites rather than sums,
				// e.g. ("A","X",2) then ("A","X",5) leaves 5.
				if (value instanceof Number){
					categoryDataset.addValue((Number)value, rowKey, columnKey);
				} else if (value instanceof Double){
					categoryDataset.addValue((Double)value, rowKey, columnKey);
				}
			}
			
			@Override
			public void setMetaDatas(DbColMetaData[] metaDatas) {
				// Copies indexes 0 to 2 only, so a result with fewer than three columns fails
				// here.
				metaDatasAux[0] = metaDatas[0];
				metaDatasAux[1] = metaDatas[1];
				metaDatasAux[2] = metaDatas[2];
			}
			
		};
		
		sysConexao.readRegistrosToArrayListOfArray(query, null, registroArrayReader);
		return metaDatasAux;
	}
	
	/**
	 * Applies the same per-row rule as the query version to rows already built, each needing at
	 * least three elements; no metadata is produced.
	 */
	public void fillCategoryDataSet(final DefaultCategoryDataset categoryDataset, ArrayList<Object[]> registros){
		for (Object[] registro : registros) {
			Comparable<?> rowKey = (Comparable<?>) registro[0];
			Comparable<?> columnKey = (Comparable<?>) registro[1];
			Object value = registro[2];

			if (value instanceof Number) {
				categoryDataset.addValue((Number) value, rowKey, columnKey);
			} else if (value instanceof Double) {
				categoryDataset.addValue((Double) value, rowKey, columnKey);
			}
		}
	}

	/**
	 * Utilizado para padronizar a interface feita por ArrayList<Object[]> registros.
	 * @param pieDataset
	 * @param sysConexao
	 * @param query
	 * @return
	 */
	public DbColMetaData[] fillPieDataSet(final DefaultPieDataset pieDataset, SysConexao sysConexao, String query){
		// Two slots, one for the key column and one for the value column.
		final DbColMetaData[] metaDatasAux = new DbColMetaData[2];
		Conexao.RegistroArrayReader registroArrayReader = new Conexao.RegistroArrayReader() {

			@Override
			public void read(Object[] registro) {
				Comparable<?> key = (Comparable<?>) registro[0];
				Object value = registro[1];

				// A repeated key replaces the slice's earlier value, and a null or non-numeric
				// value leaves the key out.
				if (value instanceof Number){
					pieDataset.setValue(key, (Number)value);
				} else if (value instanceof Double){
					pieDataset.setValue(key, (Double)value);
				}
			}
			
			@Override
			public void setMetaDatas(DbColMetaData[] metaDatas) {
				metaDatasAux[0] = metaDatas[0];
				metaDatasAux[1] = metaDatas[1];
			}
		};
		
		sysConexao.readRegistrosToArrayListOfArray(query, null, registroArrayReader);
		return metaDatasAux;
	}

	public void fillPieDataSet(final DefaultPieDataset pieDataset, ArrayList<Object[]> registros){
		for (Object[] registro : registros) {
			Comparable<?> key = (Comparable<?>) registro[0];
			Object value = registro[1];

			if (value instanceof Number) {
				pieDataset.setValue(key, (Number) value);
			} else if (value instanceof Double) {
				pieDataset.setValue(key, (Double) value);
			}
		}
	}
	
	/**
	 * Utilizado para transferir o resultado de uma consulta
	 * declarada no formato Seguinte para o objeto  do tipo definido.
	 * SERIE    TRANSACA/ETAPA   DATAINICICO        DATAFIM    
	 * -------- ---------------- ------------------ ------------------
	 * ETAPA 01 TRANSACAO 001    02/02/2011 12:00:00 02/02/2011 12:30:00
	 * @param taskSeriesCollection
	 * @param sysConexao
	 * @param query
	 * @return
	 */
	public DbColMetaData[] fillTaskSeriesCollection(final TaskSeriesCollection taskSeriesCollection, SysConexao sysConexao, String query){
		final DbColMetaData[] metaDatasAux = new DbColMetaData[4];
		Conexao.RegistroArrayReader registroArrayReader = new Conexao.RegistroArrayReader() {
			
			@Override
			public void read(Object[] registro) {
				// Columns must be String, String, Date, Date in that order; any other type fails
				// the cast.
				String seriesKey = (String) registro[0];
				String taskDescription = (String) registro[1];
				Date dataInicial = (Date) registro[2];
				Date dataFinal = (Date) registro[3];

				// Rows are grouped by series key, and a series is created the first time its key
				// appears, so rows of one series need not be adjacent.
				TaskSeries taskSeries = taskSeriesCollection.getSeries(seriesKey);
				if (taskSeries == null){
					taskSeries = new TaskSeries(seriesKey);
					taskSeriesCollection.add(taskSeries);
				}
				
				// A description already present in this series is merged into that task rather
				// than added as a second task.
				Task task = taskSeries.get(taskDescription);
				if (task == null){
					task = new Task(taskDescription, dataInicial, dataFinal);
					taskSeries.add(task);
				} else {
					// On the first repeat, the task's own period is copied into a first subtask so
					// the first interval stays among the subtasks. The new row then becomes a
					// second subtask and the parent duration widens to cover both. For example,
					// 13:00–13:30 then 15:15–15:30 gives two subtasks and a parent of 13:00–15:30.
					if (task.getSubtaskCount() == 0){
						TimePeriod timePeriod = task.getDuration();
						Date dateStart = timePeriod.getStart();
						Date dateEnd = timePeriod.getEnd();

						Task subTask; 
						subTask = new Task(task.getDescription(), dateStart, dateEnd);
						task.addSubtask(subTask);

						subTask = new Task(taskDescription, dataInicial, dataFinal);
						task.addSubtask(subTask);
						
						// The span only widens: an interval inside the current span leaves it
						// unchanged. A null date in a repeated row fails here with
						// NullPointerException.
						if (dataInicial.before(dateStart)){
							dateStart = dataInicial;
						}
						if (dataFinal.after(dateEnd)){
							dateEnd = dataFinal;
						}
						task.setDuration(new SimpleTimePeriod(dateStart, dateEnd));
					} else {
						// Later repeats only append a subtask and widen the span. Continuing the
						// example, 16:00–16:30 makes three subtasks and a parent of 13:00–16:30.
						TimePeriod timePeriod = task.getDuration();
						Date dateStart = timePeriod.getStart();
						Date dateEnd = timePeriod.getEnd();

						Task subTask; 
						subTask = new Task(taskDescription, dataInicial, dataFinal);
						task.addSubtask(subTask);

						if (dataInicial.before(dateStart)){
							dateStart = dataInicial;
						}
						if (dataFinal.after(dateEnd)){
							dateEnd = dataFinal;
						}
						task.setDuration(new SimpleTimePeriod(dateStart, dateEnd));
					}
				}
			}
			
			@Override
			public void setMetaDatas(DbColMetaData[] metaDatas) {
				metaDatasAux[0] = metaDatas[0];
				metaDatasAux[1] = metaDatas[1];
				metaDatasAux[2] = metaDatas[2];
				metaDatasAux[3] = metaDatas[3];
			}
		};
		
		sysConexao.readRegistrosToArrayListOfArray(query, null, registroArrayReader);
		return metaDatasAux;
	}

	/**
	 * In-memory counterpart of the query version, with identical grouping and merge rules; each
	 * row must hold four elements.
	 */
	public void fillTaskSeriesCollection(final TaskSeriesCollection taskSeriesCollection, ArrayList<Object[]> registros){
		for (Object[] registro : registros) {
				String seriesKey = (String) registro[0];
				String taskDescription = (String) registro[1];
				Date dataInicial = (Date) registro[2];
				Date dataFinal = (Date) registro[3];

				TaskSeries taskSeries = taskSeriesCollection.getSeries(seriesKey);
				if (taskSeries == null){
					taskSeries = new TaskSeries(seriesKey);
					taskSeriesCollection.add(taskSeries);
				}
				
				Task task = taskSeries.get(taskDescription);
				if (task == null){
					task = new Task(taskDescription, dataInicial, dataFinal);
					taskSeries.add(task);
				} else {
					if (task.getSubtaskCount() == 0){
						TimePeriod timePeriod = task.getDuration();
						Date dateStart = timePeriod.getStart();
						Date dateEnd = timePeriod.getEnd();

						Task subTask; 
						subTask = new Task(task.getDescription(), dateStart, dateEnd);
						task.addSubtask(subTask);

						subTask = new Task(taskDescription, dataInicial, dataFinal);
						task.addSubtask(subTask);
						
						if (dataInicial.before(dateStart)){
							dateStart = dataInicial;
						}
						if (dataFinal.after(dateEnd)){
							dateEnd = dataFinal;
						}
						task.setDuration(new SimpleTimePeriod(dateStart, dateEnd));
					} else {
						TimePeriod timePeriod = task.getDuration();
						Date dateStart = timePeriod.getStart();
						Date dateEnd = timePeriod.getEnd();

						Task subTask; 
						subTask = new Task(taskDescription, dataInicial, dataFinal);
						task.addSubtask(subTask);

						if (dataInicial.before(dateStart)){
							dateStart = dataInicial;
						}
						if (dataFinal.after(dateEnd)){
							dateEnd = dataFinal;
						}
						task.setDuration(new SimpleTimePeriod(dateStart, dateEnd));
					}
				}
		}
	}
}
