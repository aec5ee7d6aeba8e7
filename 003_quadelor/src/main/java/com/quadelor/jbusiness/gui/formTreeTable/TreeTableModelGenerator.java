package com.quadelor.jbusiness.gui.formTreeTable;

import com.quadelor.Conexao;
import com.quadelor.Conexao.RegistroArrayReader;
import com.quadelor.Conversion;
import com.quadelor.DbColMetaData;
import com.quadelor.DbDataType;
import com.quadelor.Debug;
import com.quadelor.jbusiness.gui.formTreeTable.Measure.MeasureType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Esta classe gerencia um conjunto de objectNodes que representam um modelo N
 * dimensional, montado a partir de registros carregados através de uma conexão.
 * <p>
 * Todos os dados são carregados do banco para a memória e processados a partir
 * do conjunto de registros.
 */
public class TreeTableModelGenerator {

	/**
	 * Quando ativado, diagnósticos são emitidos no console padrão.
	 */
	protected boolean isDebug = false;

	/**
	 * Indica se as estruturas do modelo (objectNodes e conteúdo) estão montadas.
	 */
	protected boolean isValid = false;

	/**
	 * Indica se o modelo está em processo de montagem. Esta função é usada para
	 * prevenir sobrecarga por recursividade da função principal.
	 */
	protected boolean isValidating = false;

	/**
	 * Conjunto de registros lidos do dataset.
	 */
	protected ArrayList<Object[]> registros;

	/**
	 * Meta dados contendo o nome e a classe da coluna.
	 */
	protected MetaData[] metaDatas;

	/**
	 * Índices das colunas consideradas como dimensões de linha.
	 */
	protected int[] rowMap;

	/**
	 * Índices das colunas consideradas como dimensões de coluna.
	 */
	protected int[] colMap;

	/**
	 * Índices das colunas consideradas como medidas.
	 */
	protected int[] measureMap;

	/**
	 * Transformações por índice de coluna. Cada transformação substitui o valor
	 * da coluna pelo percurso de valores correspondente.
	 */
	protected final HashMap<Integer, HashMap<Comparable<?>, Transform>> transformsByMap;

	/**
	 * Conteúdo do modelo: para cada objectNode de linha, os valores acumulados
	 * por objectNode de coluna.
	 */
	protected final HashMap<ObjectNode, HashMap<ObjectNode, Object>> contentModel;

	/**
	 * Coleção de valores distintos encontrados em cada coluna, por índice de
	 * coluna.
	 */
	protected final HashMap<Integer, TreeSet<Comparable<?>>> valuesByMap;

	/**
	 * Coleção de valores habilitados por índice de coluna. Somente os registros
	 * cujos valores constem nos conjuntos habilitados são processados.
	 * <p>
	 * Quando não houver valores habilitados associados a uma coluna, todos os
	 * valores desta coluna estarão ativos.
	 */
	protected final HashMap<Integer, TreeSet<Comparable<?>>> valuesEnabledByMap;

	/**
	 * Medidas processadas pelo modelo.
	 */

	protected final ArrayList<Measure> measures;

	/**
	 * Estimates from free-memory differences; a collection during the load can make them
	 * inaccurate or negative.
	 */
	protected long usedMemoryByRegistros;
	protected long usedMemoryByModel;

	protected final ObjectNode objectNodeRowRoot;

	protected final ObjectNode objectNodeColRoot;

	/**
	 * Holds only the keys of the path currently being climbed by generateTransformPath.
	 */
	private final HashSet<Comparable<?>> keysInPath;

	public TreeTableModelGenerator(String nameRow, String nameCol) {
		objectNodeRowRoot = new ObjectNode(nameRow);
		objectNodeColRoot = new ObjectNode(nameCol);
		measures = new ArrayList<Measure>();
		contentModel = new HashMap<ObjectNode, HashMap<ObjectNode, Object>>();
		transformsByMap = new HashMap<>();
		valuesByMap = new HashMap<>();
		valuesEnabledByMap = new HashMap<>();
		keysInPath = new HashSet<>();
	}

	/**
	 * Defines as true enables debugging in some events.
	 *
	 * @param isDebug Inform the state
	 */
	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public boolean isDebug() {
		return isDebug;
	}

	public ObjectNode getObjectNodeRowRoot() {
		// Builds the model on demand; without maps or data the empty root is returned.
		if (!isValid())
			validateTreeTableModels();
		return objectNodeRowRoot;
	}

	public ObjectNode getObjectNodeColRoot() {
		if (!isValid())
			validateTreeTableModels();
		return objectNodeColRoot;
	}

	/**
	 * Loads all records and column meta data returned by the query into memory.
	 *
	 * @param conexao Connection with a database; the default connection is used
	 *                when null
	 * @param query   Any SELECT SQL that should return a set of records that
	 *                represents the data source.
	 */
	public void loadDataFromDatabase(Conexao conexao, String query) {
		if (conexao == null)
			conexao = Conexao.getConexao();

		RegistroArrayReader registroArrayReader = new RegistroArrayReader() {

			@Override
			public void setMetaDatas(DbColMetaData[] metaDatas) {
				// Column indices in the metadata start at 1, so they are shifted to array
				// positions.
				TreeTableModelGenerator.this.metaDatas = new MetaData[metaDatas.length];
				for (DbColMetaData metaData : metaDatas) {
					String titulo = metaData.nomeColuna;
					String columnTypeName = metaData.nomeTipoColuna;
					Class<?> classe = DbDataType.getClasse(columnTypeName);
					TreeTableModelGenerator.this.metaDatas[metaData.indiceColuna - 1] = new MetaData(titulo, classe);
				}
			}

			@Override
			public void read(Object[] registro) {
				registros.add(registro);
			}
		};

		// The list must exist before the read, because the reader appends to this field.
		registros = new ArrayList<>(1000);

		// Collecting first makes the free-memory difference approximate the memory taken by the
		// records; it is only an estimate.
		System.gc();
		long freeMemory = Runtime.getRuntime().freeMemory();
		conexao.readRegistrosToArrayListOfArray(query, null, registroArrayReader);
		usedMemoryByRegistros = freeMemory - Runtime.getRuntime().freeMemory();

		if (isDebug())
			Debug.debug(new Throwable(), "Memória usada na carga dos dados: " + usedMemoryByRegistros);

		// New data makes the cached distinct values and the built model stale.
		invalidaDimensionValues();
		invalidateModels();
	}

	/**
	 * Carrega um mapa de transformações para a coluna de nome informado.
	 *
	 * @param conexao
	 * @param nomeTransform nome da coluna a ser transformada
	 * @param query
	 */
	public void loadTransform(Conexao conexao, String nomeTransform, String query) {
		// The name must match a loaded column, otherwise findMetaDataIndex gives -1.
		int transformsMap = findMetaDataIndex(nomeTransform);
		loadTransform(conexao, transformsMap, query);
	}

	/**
	 * Carrega um mapa de transformações usado para equivalência de chaves da
	 * coluna informada. O primeiro campo da SQL demarca a chave, o segundo a chave
	 * parent e o terceiro o alias.
	 *
	 * @param conexao
	 * @param transformsMap índice da coluna a ser transformada
	 * @param query
	 */
	public void loadTransform(Conexao conexao, Integer transformsMap, String query) {
		// Metadata must be loaded first, and the index must be a valid column.
		MetaData metaData = metaDatas[transformsMap];
		// Transforms of a column accumulate across calls; a key loaded again replaces its earlier
		// entry.
		HashMap<Comparable<?>, Transform> transformByComparable = transformsByMap.get(transformsMap);
		if (transformByComparable == null) {
			transformByComparable = new HashMap<>();
			transformsByMap.put(transformsMap, transformByComparable);
		}

		ArrayList<Object[]> registros = conexao.readRegistrosToArrayListOfArray(query, null);
		if (registros == null)
			return;

		for (Object[] registro : registros) {
			Comparable<?> key = null;
			Comparable<?> keyParent = null;
			Comparable<?> alias = null;

			// Position 0 is the key, 1 the parent key and 2 the alias; fields missing from a
			// shorter record stay null.
			if (registro.length > 0)
				key = (Comparable<?>) registro[0];
			if (key == null) {
				System.err.println("ERRO: Transform: \"" + metaData + "\" possui registro com chave nula");
				continue;
			}

			if (registro.length > 1)
				keyParent = (Comparable<?>) registro[1];
			if (registro.length > 2)
				alias = (Comparable<?>) registro[2];
			// A record with a null alias is kept, and its key is used in the path.
			if (alias == null)
				System.err.println("ERRO: Transform: \"" + metaData + "\" possui registro \"" + key + "\" com alias nulo");

			Transform transform = new Transform();
			transform.key = key;
			transform.keyParent = keyParent;
			transform.alias = alias;

			transformByComparable.put(key, transform);
		}

		// Gerando para todos os registros a malha de forma completa
		for (Comparable<?> transformSeed : transformByComparable.keySet()) {
			generateTransformPath(transformByComparable, transformSeed);
		}

	}

	/**
	 * Gera recursivamente o percurso da chave informada, subindo pelas chaves
	 * parent até encontrar uma chave sem parent. Ciclos são detectados através do
	 * conjunto de chaves já presentes no percurso.
	 *
	 * @param transformByComparable transformações da coluna
	 * @param transformSeed         chave cujo percurso será gerado
	 * @return o percurso da chave, ou null se um ciclo foi detectado ou a chave
	 *         não foi encontrada.
	 */
	public Comparable<?>[] generateTransformPath(HashMap<Comparable<?>, Transform> transformByComparable,
			Comparable<?> transformSeed) {
		// detectou malha recursiva
		if (keysInPath.contains(transformSeed))
			return null;

		Transform transform = transformByComparable.get(transformSeed);
		if (transform == null)
			return null;

		// Paths are stored on first computation, so a parent shared by many children is resolved
		// only once.
		if (transform.path != null) // percurso existente
			return transform.path;

		Comparable<?> keyParent = transform.keyParent;
		// A key without a parent is a root: its path has one level, the alias when present,
		// otherwise the key.
		if (keyParent == null && transform.alias == null) {
			Comparable<?>[] path = new Comparable[] { transformSeed };
			transform.path = path;
			return path;
		}
		if (keyParent == null && transform.alias != null) {
			Comparable<?>[] path = new Comparable[] { transform.alias };
			transform.path = path;
			return path;
		}

		// The seed stays marked while its parents are resolved, so a parent chain that leads back
		// to it stops with null instead of recursing forever.
		keysInPath.add(transformSeed);

		Comparable<?>[] pathParent = generateTransformPath(transformByComparable, transform.keyParent);
		if (pathParent == null) {
			System.err.println("ERRO: A chave \"" + transform.keyParent + "\" de " + transform
					+ " não foi encontrada na relação de registros oferecida!");
			keysInPath.remove(transformSeed);
			// transform.path is still null at this point, because a stored path returns earlier,
			// so this key ends with no path.
			return transform.path;
		}

		keysInPath.remove(transformSeed);

		// The path extends the parent's path by one level holding this key's alias, or the key
		// itself when it has no alias. Example: A has no parent and alias "North", B has parent A
		// and no alias, C has parent B and alias "X"; the paths are ["North"], ["North", B] and
		// ["North", B, "X"].
		Comparable<?>[] path = Arrays.copyOf(pathParent, pathParent.length + 1);
		if (transform.alias == null)
			path[pathParent.length] = transformSeed;
		else
			path[pathParent.length] = transform.alias;

		// armazenando o percurso do nó selecionado para que não seja retrabalhado
		transform.path = path;

		return path;
	}

	/**
	 * Indica se os modelos estão montados.
	 *
	 * @return true quando os modelos estão válidos
	 */
	public boolean isValid() {
		return isValid;
	}

	/**
	 * Defines the collections of fields that should be considered as row
	 * dimensions.
	 *
	 * @param rowMap the names of the dimension columns
	 */
	public void setRowMap(String[] rowMap) {
		int[] rowMapAux = new int[rowMap.length];
		int n = 0;
		for (int i = 0; i < rowMap.length; i++) {
			int metaDataIndex = findMetaDataIndex(rowMap[i]);
			if (metaDataIndex >= 0)
				rowMapAux[n++] = metaDataIndex;
		}
		setRowMap(Arrays.copyOf(rowMapAux, n));
	}

	public void setRowMap(ArrayList<Integer> rowMap) {
		int[] rowMapAux = new int[rowMap.size()];
		for (int i = 0; i < rowMap.size(); i++) {
			rowMapAux[i] = rowMap.get(i);
		}
		setRowMap(rowMapAux);
	}

	public void setRowMap(int[] rowMap) {
		this.rowMap = rowMap;
		String label = "";
		// The label joins the column names, e.g. columns "A" and "B" give "/ A/ B". Metadata must
		// be loaded.
		for (int metaDataIndex : rowMap) {
			label += "/ " + metaDatas[metaDataIndex].name;
		}
		getObjectNodeRowRoot().object = label;
		invalidateModels();
	}

	public int[] getRowMap() {
		return rowMap;
	}

	/**
	 * Defines the collections of fields that should be considered as column
	 * dimensions.
	 *
	 * @param colMap the names of the dimension columns
	 */
	public void setColMap(String[] colMap) {
		int[] colMapAux = new int[colMap.length];
		int n = 0;
		for (int i = 0; i < colMap.length; i++) {
			int metaDataIndex = findMetaDataIndex(colMap[i]);
			if (metaDataIndex >= 0)
				colMapAux[n++] = metaDataIndex;
		}
		setColMap(Arrays.copyOf(colMapAux, n));
	}

	public void setColMap(ArrayList<Integer> colMap) {
		int[] colMapAux = new int[colMap.size()];
		for (int i = 0; i < colMap.size(); i++) {
			colMapAux[i] = colMap.get(i);
		}
		setColMap(colMapAux);
	}

	/**
	 * Defines the collections of fields that should be considered as column
	 * dimensions.
	 *
	 * @param colMap the indexes of the dimension columns
	 */
	public void setColMap(int[] colMap) {
		this.colMap = colMap;
		String label = "";
		for (int metaDataIndex : colMap) {
			label += "/ " + metaDatas[metaDataIndex].name;
		}
		getObjectNodeColRoot().object = label;
		invalidateModels();
	}

	public int[] getColMap() {
		return colMap;
	}

	/**
	 * Sets the processing type for measures that will be processed inside the model
	 *
	 * @param measureMapNil names of the measure columns processed as nil
	 * @param measureMapSum names of the measure columns processed as sum
	 */
	@Deprecated
	public void setMeasureMap(String[] measureMapNil, String[] measureMapSum) {
		// Nil columns come first and sum columns after, and the types are set by name once the
		// measures exist.
		int[] measureMapAux = new int[measureMapNil.length + measureMapSum.length];
		int offset = 0;
		for (int i = 0; i < measureMapNil.length; i++) {
			measureMapAux[i + offset] = findMetaDataIndex(measureMapNil[i]);
		}
		offset += measureMapNil.length;
		for (int i = 0; i < measureMapSum.length; i++) {
			measureMapAux[i + offset] = findMetaDataIndex(measureMapSum[i]);
		}
		setMeasureMap(measureMapAux);
		for (int i = 0; i < measureMapNil.length; i++) {
			Measure measure = findMeasure(measureMapNil[i]);
			if (measure != null)
				measure.measureType = MeasureType.nil;
		}
		for (int i = 0; i < measureMapSum.length; i++) {
			Measure measure = findMeasure(measureMapSum[i]);
			if (measure != null)
				measure.measureType = MeasureType.sum;
		}
	}

	/**
	 * Each entry is a one-character type prefix followed by a column name, e.g. "+Valor" is a sum
	 * over column Valor. Unknown names are skipped and i counts only matches, so a measure's index
	 * always equals its position in measureMap.
	 */
	public void setMeasureMapEx(String[] measureMap) {
		// Without metadata no name can be resolved, so the previous map and measures are kept.
		if (metaDatas == null) {
			invalidateModels();
			return;
		}
		this.measureMap = new int[measureMap.length];
		measures.clear();
		int i = 0;
		for (String measureCol : measureMap) {
			char c = measureCol.charAt(0);
			String nomeCol = measureCol.substring(1, measureCol.length());
			int metaDataIndex = findMetaDataIndex(nomeCol);
			if (metaDataIndex >= 0) {
				this.measureMap[i] = metaDataIndex;
				MetaData metaData = metaDatas[metaDataIndex];
				MeasureType measureType = measureTypeOfPrefix(c);
				Measure measure = new Measure(nomeCol, metaData, i, measureType);
				measures.add(measure);
				i++;
			}
		}
		// mantém o mapa do mesmo tamanho que a lista de medidas encontradas
		if (i < this.measureMap.length)
			this.measureMap = Arrays.copyOf(this.measureMap, i);
		invalidateModels();
	}

	/**
	 * Only '=', '+', '<' and '>' are recognized; any other prefix gives a null type.
	 */
	protected MeasureType measureTypeOfPrefix(char c) {
		MeasureType measureType = null;
		switch (c) {
		case '=':
			measureType = MeasureType.nil;
			break;
		case '+':
			measureType = MeasureType.sum;
			break;
		case '<':
			measureType = MeasureType.min;
			break;
		case '>':
			measureType = MeasureType.max;
			break;

		default:
			break;
		}
		return measureType;
	}

	/**
	 * Sets the processing type for measures that will be processed inside the model
	 *
	 * @param measureMap Array of column indexes such as returned from findMetaDataIndex(...)
	 */
	@Deprecated
	public void setMeasureMap(int[] measureMap) {
		this.measureMap = measureMap;
		measures.clear();
		int i = 0;
		if (metaDatas == null) {
			invalidateModels();
			return;
		}
		for (int measureIndex : measureMap) {
			MetaData metaData = metaDatas[measureIndex];
			Measure measure = new Measure(metaData, i);
			measures.add(measure);
			i++;
		}
		invalidateModels();
	}

	public int[] getMeasureMap() {
		return measureMap;
	}

	public MetaData[] getMetaData() {
		return metaDatas;
	}

	public MetaData getMetaData(String nome) {
		// The name must exist; an index of -1 is not checked.
		int index = findMetaDataIndex(nome);
		return metaDatas[index];
	}

	public MetaData[] getMetaDataRows() {
		MetaData[] metaData = new MetaData[rowMap.length];
		for (int i = 0; i < metaData.length; i++) {
			metaData[i] = metaDatas[rowMap[i]];
		}
		return metaData;
	}

	public MetaData[] getMetaDataCols() {
		MetaData[] metaData = new MetaData[colMap.length];
		for (int i = 0; i < metaData.length; i++) {
			metaData[i] = metaDatas[colMap[i]];
		}
		return metaData;
	}

	public ArrayList<Measure> getMeasures() {
		return measures;
	}

	public Measure addMeasure(Measure measure) {
		measures.add(measure);
		return measure;
	}

	public void removeMeasure(Measure measure) {
		measures.remove(measure);
	}

	public Measure addMeasure(String name, String parentMeasureName, String relativeToName) {
		Measure parentMeasure = findMeasure(parentMeasureName);
		Measure relativeToMeasure = findMeasure(relativeToName);
		if (parentMeasure == null || relativeToMeasure == null)
			return null;
		return addMeasure(name, parentMeasure, relativeToMeasure);
	}

	/**
	 * The clone takes the parent's settings; a name ending in "%" switches to percentage mode. The
	 * new measure is appended after the measures from measureMap.
	 */
	public Measure addMeasure(String name, Measure parentMeasure, Measure relativeToMeasure) {
		Measure measure = (Measure) parentMeasure.clone();
		measure.name = name;
		if (measure.name.endsWith("%"))
			measure.setNormalizationMode('%');
		measure.setRelativeTo(relativeToMeasure);
		return addMeasure(measure);
	}

	public Measure addMeasure(String name, String parentMeasureName, char normalizationMode) {
		Measure parentMeasure = findMeasure(parentMeasureName);
		if (parentMeasure == null)
			return null;
		return addMeasure(name, parentMeasure, normalizationMode);
	}

	public Measure addMeasure(String name, Measure parentMeasure, char normalizationMode) {
		Measure measure = (Measure) parentMeasure.clone();
		measure.name = name;
		measure.setNormalizationMode(normalizationMode);
		return addMeasure(measure);
	}

	/**
	 * Names are compared ignoring case and the first match wins.
	 */
	public Measure findMeasure(String measureName) {
		for (Measure measure : measures) {
			if (measure == null)
				continue;
			if (measure.name == null)
				continue;
			if (measure.name.equalsIgnoreCase(measureName))
				return measure;
		}
		return null;
	}

	public ArrayList<Measure> getPrimitiveMeasures() {
		ArrayList<Measure> primitiveMeasures = new ArrayList<>();
		for (Measure measure : measures) {
			if (!measure.isPrimitive())
				continue;
			primitiveMeasures.add(measure);
		}
		return primitiveMeasures;
	}

	/**
	 * Looks for the index of the column that contains the name declared.
	 *
	 * @param name The name of the column to be found
	 * @return an integer with the index of the column or <b>-1</b> if no column was
	 *         found with the name specified.
	 */
	public int findMetaDataIndex(String name) {
		// Names are compared ignoring case and the first match wins.
		if (metaDatas == null)
			return -1;
		for (int i = 0; i < metaDatas.length; i++) {
			if (metaDatas[i].name.equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	public void invalidaDimensionValues() {
		valuesByMap.clear();
	}

	/**
	 * Obtém o caminho percorrido a partir do nó original da estrutura
	 * {@link Transform} associada á coluna.
	 *
	 * @param metaDataIndex The index of the column
	 * @param value         The value of the column to be transformed.
	 * @return the transformed path, or the value itself when there is no transform
	 */
	public Comparable<?>[] getValueTransformed(int metaDataIndex, Comparable<?> value) {
		HashMap<Comparable<?>, Transform> transformByComparable = transformsByMap.get(metaDataIndex);
		if (transformByComparable == null) // colunas sem transform
			return new Comparable<?>[] { value };
		Transform transform = transformByComparable.get(value);
		if (transform == null)
			return new Comparable<?>[] { value };
		// The path may be null when its generation failed.
		return transform.path;
	}

	/**
	 * Obtém o conjunto de valores diferentes e não nulos dentro do recordset
	 * associado á coluna.
	 *
	 * @param metaDataIndex The index of the column
	 * @return the set of distinct values of the column
	 */
	@SuppressWarnings("unchecked")
	public TreeSet<Comparable<?>> getDimensionValues(int metaDataIndex) {
		// The cached set is refilled from the records on every call; duplicates are dropped by the
		// set. Values of a column must be mutually comparable.
		TreeSet<Comparable<?>> values = valuesByMap.get(metaDataIndex);

		if (values == null) {
			values = new TreeSet<>();
			valuesByMap.put(metaDataIndex, values);
		}

		for (Object[] linha : registros) {
			Comparable<Object> value = (Comparable<Object>) linha[metaDataIndex];
			if (value == null)
				continue;
			values.add(value);
		}

		return values;
	}

	/**
	 * Configura o conjunto de valores usados como filtro para a ativação dos
	 * registros no modelo de dados.
	 * <p>
	 * Se não houver valores para habilitar em uma coluna todos os registros estarão
	 * ativos para todos os valores desta.
	 *
	 * @param metaDataIndex The index of the column
	 * @param valuesEnabled The enabled values of the column
	 */
	public void setDimensionValueEnabled(int metaDataIndex, TreeSet<Comparable<?>> valuesEnabled) {
		// The set is stored as given, so later changes to it by the caller change the filter. Null
		// or empty removes the filter, enabling all values.
		if (valuesEnabled == null || valuesEnabled.isEmpty())
			valuesEnabledByMap.remove(metaDataIndex);
		else
			valuesEnabledByMap.put(metaDataIndex, valuesEnabled);
		invalidateModels();
	}

	public void setDimensionValueEnabled(int metaDataIndex, Comparable<?> value) {
		TreeSet<Comparable<?>> valuesEnabled = valuesEnabledByMap.get(metaDataIndex);
		if (valuesEnabled == null) {
			valuesEnabled = new TreeSet<>();
			valuesEnabledByMap.put(metaDataIndex, valuesEnabled);
		}
		valuesEnabled.add(value);
		invalidateModels();
	}

	public void setDimensionValueDisabled(int metaDataIndex, Comparable<?> value) {
		TreeSet<Comparable<?>> valuesEnabled = valuesEnabledByMap.get(metaDataIndex);
		if (valuesEnabled == null)
			return;
		valuesEnabled.remove(value);
		// Removing the last enabled value removes the filter, which enables every value rather
		// than none.
		if (valuesEnabled.isEmpty())
			valuesEnabledByMap.remove(metaDataIndex);
		invalidateModels();
	}

	/**
	 * Obtém o conjunto de valores da coluna que foram habilitados.
	 *
	 * @param metaDataIndex
	 * @return os valores habilitados, ou null se não houver filtro na coluna
	 */
	public TreeSet<Comparable<?>> getDimensionValuesEnabled(int metaDataIndex) {
		return valuesEnabledByMap.get(metaDataIndex);
	}

	/**
	 * Este método é empregado para anular a validade dos modelos gerados a partir do conteúdo processado a partir do dataset de origem.
	 */
	public void invalidateModels() {
		isValid = false;

		System.gc();
		long freeMemory = Runtime.getRuntime().freeMemory();
		objectNodeRowRoot.clear();
		objectNodeColRoot.clear();
		// Inner maps are emptied before the outer map, and memory is sampled between two
		// collections to estimate what was released.
		for (HashMap<ObjectNode, Object> colunas : contentModel.values())
			colunas.clear();
		contentModel.clear();
		System.gc();
		freeMemory = Runtime.getRuntime().freeMemory() - freeMemory;

		if (isDebug())
			Debug.debug(new Throwable(), "Memória liberada pelo modelo invalidado: " + freeMemory);
	}

	/**
	 * A partir da relação de registros carregados, monta os {@link ObjectNode}s de
	 * linha e coluna e o conteúdo do modelo.
	 */
	public void validateTreeTableModels() {
		if (rowMap == null || colMap == null || measureMap == null)
			return;
		// Getters called during validation call back into this method; the flag stops that
		// re-entry.
		if (isValidating)
			return;
		if (registros == null)
			// Nenhum dado carregado.
			return;

		isValidating = true;

		System.gc();
		long freeMemory = Runtime.getRuntime().freeMemory();
		for (Object[] linha : registros) {
			if (!isLineEnabled(linha))
				continue;
			Comparable<?>[] dimensionsRow = getDimensionsRow(linha);
			Comparable<?>[] dimensionsCol = getDimensionsCol(linha);
			Object[] valoresNew = getValores(linha);

			ObjectNode[] objectNodeRows = objectNodeRowRoot.addChildren(dimensionsRow);
			ObjectNode[] objectNodeCols = objectNodeColRoot.addChildren(dimensionsCol);

			if (isDebug) {
				System.out.println("\n **********");
				System.out.println("Row: " + Conversion.toLista(dimensionsRow));
				System.out.println("Col: " + Conversion.toLista(dimensionsCol));
				System.out.println("Valores: " + Conversion.toLista(valoresNew));
			}

			// Each record is accumulated into every pair of row and column nodes returned for its
			// paths, so parent cells aggregate all records below them.
			for (ObjectNode objectNodeRow : objectNodeRows) {
				for (ObjectNode objectNodeCol : objectNodeCols) {
					// A nil measure takes its value only in cells where both nodes are leaves;
					// sum, min and max accumulate at every level of both trees.
					boolean isLeaf = objectNodeRow.isLeaf() && objectNodeCol.isLeaf();
					HashMap<ObjectNode, Object> valuesByObjectNodeCol = contentModel.get(objectNodeRow);
					if (valuesByObjectNodeCol == null) {
						valuesByObjectNodeCol = new HashMap<>();
						contentModel.put(objectNodeRow, valuesByObjectNodeCol);
					}
					int size = measureMap.length;

					Object contentModelValue = valuesByObjectNodeCol.get(objectNodeCol);
					if (contentModelValue == null && size > 0) {
						contentModelValue = new Object[size];
						valuesByObjectNodeCol.put(objectNodeCol, contentModelValue);
					}
					Object[] valuesOld = (Object[]) contentModelValue;
					if (valuesOld != null)
						processValues(valuesOld, valoresNew, isLeaf);
				}
			}
		}

		// The scale is chosen only after all records are accumulated.
		for (Measure measure : measures) {
			measure.findBestScale();
		}

		usedMemoryByModel = freeMemory - Runtime.getRuntime().freeMemory();

		if (isDebug())
			Debug.debug(new Throwable(), "Memória usada no modelo: " + usedMemoryByModel);

		isValid = true;
		isValidating = false;
	}

	/**
	 * Search in the recordset all Id records related to the ObjectNodes specified, rows and cols respectively.
	 *
	 * @param objectNodeRow
	 * @param objectNodeCol
	 * @return the ids found, or null if there is no "ID" column
	 */
	public HashSet<Integer> findIds(ObjectNode objectNodeRow, ObjectNode objectNodeCol) {
		HashSet<Integer> ids = new HashSet<Integer>();
		// The "ID" column is matched ignoring case and must hold Integer values. Paths are
		// recomputed per record, independently of the built model.
		int metaDataIndex = findMetaDataIndex("ID");
		if (metaDataIndex == -1)
			return null;
		for (Object[] linha : registros) {
			if (!isLineEnabled(linha))
				continue;
			Comparable<?>[] dimensionsRow = getDimensionsRow(linha);
			Comparable<?>[] dimensionsCol = getDimensionsCol(linha);

			if (!objectNodeRowRoot.pathBelongsTo(dimensionsRow, objectNodeRow))
				continue;

			if (!objectNodeColRoot.pathBelongsTo(dimensionsCol, objectNodeCol))
				continue;

			int id = (Integer) linha[metaDataIndex];
			ids.add(id);
		}
		return ids;
	}

	private boolean isLineEnabled(Object[] linha) {
		for (int metaDataIndex : valuesEnabledByMap.keySet()) {
			// Cada objeto da coluna
			@SuppressWarnings("unchecked")
			Comparable<Object> value = (Comparable<Object>) linha[metaDataIndex];
			TreeSet<Comparable<?>> valuesEnabled = valuesEnabledByMap.get(metaDataIndex);
			if (value == null)
				return false;
			// Filters of all columns must pass; a null value in a filtered column excludes the
			// record.
			if (!valuesEnabled.contains(value)) // o valor deve constar entre os habilitados da coluna para que o
												// registro seja considerado.
				return false;
		}
		return true;
	}

	private Comparable<?>[] getDimensionsRow(Object[] linha) {
		if (rowMap == null)
			return null;
		ArrayList<Comparable<?>> dimensionsRow = new ArrayList<>(rowMap.length);
		for (int i = 0; i < rowMap.length; i++) {
			@SuppressWarnings("unchecked")
			Comparable<Object> transformSeed = (Comparable<Object>) linha[rowMap[i]];
			// A null value becomes a null level. A value missing from the column's transforms, or
			// whose path is null, adds no level, so row paths of different records can have
			// different lengths.
			if (transformSeed == null) {
				dimensionsRow.add(null);
			} else {
				HashMap<Comparable<?>, Transform> transformByComparable = transformsByMap.get(rowMap[i]);
				if (transformByComparable == null) {
					dimensionsRow.add(transformSeed);
					continue;
				}
				Transform transform = transformByComparable.get(transformSeed);
				if (transform == null)
					continue;
				if (transform.path == null)
					continue;
				Collections.addAll(dimensionsRow, transform.path);
			}
		}
		return dimensionsRow.toArray(new Comparable<?>[0]);
	}

	private Comparable<?>[] getDimensionsCol(Object[] linha) {
		if (colMap == null)
			return null;
		ArrayList<Comparable<?>> dimensionsCol = new ArrayList<>(colMap.length);
		for (int i = 0; i < colMap.length; i++) {
			@SuppressWarnings("unchecked")
			Comparable<Object> transformSeed = (Comparable<Object>) linha[colMap[i]];

			if (transformSeed == null) {
				dimensionsCol.add(null);
			} else {
				HashMap<Comparable<?>, Transform> transformByComparable = transformsByMap.get(colMap[i]);
				if (transformByComparable == null) {
					dimensionsCol.add(transformSeed);
					continue;
				}
				Transform transform = transformByComparable.get(transformSeed);
				// Unlike rows, a column value missing from the transforms keeps its raw value as
				// one level.
				if (transform == null) {
					dimensionsCol.add(transformSeed);
				} else if (transform.path != null) {
					Collections.addAll(dimensionsCol, transform.path);
				}
			}
		}
		return dimensionsCol.toArray(new Comparable<?>[0]);
	}

	private Comparable<?>[] getValores(Object[] linha) {
		if (measureMap == null)
			return null;
		Comparable<?>[] measures = new Comparable<?>[measureMap.length];
		for (int i = 0; i < measureMap.length; i++) {
			@SuppressWarnings("unchecked")
			Comparable<Object> measure = (Comparable<Object>) linha[measureMap[i]];
			measures[i] = measure;
		}
		return measures;
	}

	/**
	 * Obtém o valor de uma célula específica do modelo TreeTable.
	 *
	 * @param objectNodeRow
	 * @param objectNodeCol
	 * @param measure       A medida cujo valor será retornado; se nula retorna null
	 * @return o valor da medida na intersecção, ou null
	 */
	public BigDecimal getContentModelValue(ObjectNode objectNodeRow, ObjectNode objectNodeCol, Measure measure) {
		Object contentValue = getContentModelValues(objectNodeRow, objectNodeCol);
		if (contentValue == null)
			return null;
		if (!(contentValue instanceof Object[]))
			return toBigDecimal(contentValue);
		Object[] contentValues = (Object[]) contentValue;

		if (measure == null)
			return null;
		BigDecimal value = toBigDecimal(contentValues[measure.index]);
		BigDecimal relativeTo = null;

		// getRelativeTo is a position in the same content array; a negative value means no
		// divisor. A missing or zero divisor yields null.
		if (measure.getRelativeTo() >= 0) {
			relativeTo = toBigDecimal(contentValues[measure.getRelativeTo()]);
			if (value == null || relativeTo == null || relativeTo.compareTo(BigDecimal.ZERO) == 0) {
				value = null;
			} else {
				value = value.divide(relativeTo, MathContext.DECIMAL64);
			}
		}

		ObjectNode objectNodeParent = null;
		Object contentValueParent = null;
		boolean isNormalized = false;
		// 'R' divides by the same measure in the parent row of the same column, 'C' by the parent
		// column in the same row; '%' only multiplies by 100.
		if (measure.getNormalizationMode() == 'R') {
			isNormalized = true;
			objectNodeParent = objectNodeRow.getObjectNodeParent();
			contentValueParent = getContentModelValues(objectNodeParent, objectNodeCol);
		} else if (measure.getNormalizationMode() == 'C') {
			isNormalized = true;
			objectNodeParent = objectNodeCol.getObjectNodeParent();
			contentValueParent = getContentModelValues(objectNodeRow, objectNodeParent);
		} else if (measure.getNormalizationMode() == '%') {
			if (value != null)
				value = value.multiply(new BigDecimal(100));
		}

		if (isNormalized) { // quando normalizado através do normalizationMode e o item é o pai o valor final é 100.
			if (objectNodeParent == null)
				value = new BigDecimal(100);
			else if (contentValueParent != null) {
				relativeTo = toBigDecimal(((Object[]) contentValueParent)[measure.index]);
				// A null value, null divisor or zero divisor ends here and yields null. When the
				// parent cell has no content the value is returned without normalization.
				try {
					value = value.multiply(new BigDecimal(100)).divide(relativeTo, MathContext.DECIMAL64);
				} catch (Exception ex) {
					value = null;
				}
			}
		}

		return value;
	}

	/**
	 * Retorna o conjunto de medidas registradas na intersecção dos objectNodes
	 *
	 * @param objectNodeRow Linha de valores
	 * @param objectNodeCol Coluna de valores
	 * @return os valores da intersecção, ou null
	 */
	private Object getContentModelValues(ObjectNode objectNodeRow, ObjectNode objectNodeCol) {
		// Reading a value may build the whole model first.
		if (!isValid)
			validateTreeTableModels();
		HashMap<ObjectNode, Object> valuesByObjectNodeCol = contentModel.get(objectNodeRow);
		if (measureMap == null)
			return null;
		int size = measureMap.length;
		if (size == 0)
			return null;
		if (valuesByObjectNodeCol == null)
			return null;
		return valuesByObjectNodeCol.get(objectNodeCol);
	}

	private Double toDouble(Object valor) {
		if (valor instanceof Double)
			return (Double) valor;
		if (valor instanceof BigDecimal)
			return ((BigDecimal) valor).doubleValue();
		if (valor instanceof Float)
			return ((Float) valor).doubleValue();
		if (valor instanceof Integer)
			return ((Integer) valor).doubleValue();
		if (valor instanceof Long)
			return ((Long) valor).doubleValue();
		return null;
	}

	private BigDecimal toBigDecimal(Object valor) {
		if (valor instanceof BigDecimal)
			return (BigDecimal) valor;
		// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes a long expansion.
		// Classes not listed here give null.
		if (valor instanceof Double)
			return new BigDecimal(((Double) valor).doubleValue());
		if (valor instanceof Float)
			return new BigDecimal(((Float) valor).floatValue());
		if (valor instanceof Integer)
			return new BigDecimal(((Integer) valor).intValue());
		if (valor instanceof Long)
			return new BigDecimal(((Long) valor).longValue());
		return null;
	}

	/**
	 * Acumula os valores novos sobre os valores já processados conforme o tipo de
	 * cada medida.
	 *
	 * @param valoresOld Vetor de valores já processados
	 * @param valoresNew Vetor de valores lidos do registro
	 * @param isLeaf     Indica se ambos os objectNodes da intersecção são folhas
	 * @return vetor dos valores processados
	 */
	public Object[] processValues(Object[] valoresOld, Object[] valoresNew, boolean isLeaf) {
		int size = valoresOld.length;
		for (int index = 0; index < size; index++) {
			// Measures are read by position up to measureMap.length, so the measures built from
			// measureMap must stay first in the list and in the same order as the map.
			Measure measure = measures.get(index);
			switch (measure.measureType) {
			case nil:
				if (isLeaf)
					valoresOld[index] = valoresNew[index];
				break;
			case min:
				valoresOld[index] = processValueMin(valoresOld[index], valoresNew[index]);
				break;
			case max:
				valoresOld[index] = processValueMax(valoresOld[index], valoresNew[index]);
				break;
			case sum:
				valoresOld[index] = processValueSum(valoresOld[index], valoresNew[index]);
				break;
			default:
				break;
			}

			// MetaData is given the running value after every update, so it sees each accumulated
			// value, not only the final one.
			BigDecimal valor = toBigDecimal(valoresOld[index]);
			MetaData metaData = metaDatas[measureMap[index]];
			metaData.testNumberFormat(valor);
		}
		return valoresOld;
	}

	public Object processValueSum(Object valorOld, Object valorNew) {
		if (valorNew == null)
			return valorOld;
		// The first class stored in a cell wins: a later value of another class is ignored.
		// Example: Integer 3 then BigDecimal 2 keeps 3. Integer, Long and Float sums follow Java
		// arithmetic, so an int sum past Integer.MAX_VALUE wraps.
		if (valorOld != null && !valorOld.getClass().equals(valorNew.getClass()))
			return valorOld;
		if (valorNew instanceof Integer) {
			if (valorOld == null)
				valorOld = valorNew;
			else
				valorOld = (Integer) valorNew + (Integer) valorOld;
		} else if (valorNew instanceof Long) {
			if (valorOld == null)
				valorOld = valorNew;
			else
				valorOld = (Long) valorNew + (Long) valorOld;
		} else if (valorNew instanceof BigDecimal) {
			if (valorOld == null)
				valorOld = valorNew;
			else
				valorOld = ((BigDecimal) valorNew).add((BigDecimal) valorOld);
		} else if (valorNew instanceof Double) {
			if (valorOld == null)
				valorOld = valorNew;
			else
				valorOld = (Double) valorNew + (Double) valorOld;
		} else if (valorNew instanceof Float) {
			if (valorOld == null)
				valorOld = valorNew;
			else
				valorOld = (Float) valorNew + (Float) valorOld;
		}
		return valorOld;
	}

	public Object processValueMin(Object valorOld, Object valorNew) {
		if (valorNew == null)
			return valorOld;
		// As with sums, a value whose class differs from the stored one is ignored.
		if (valorOld != null && !valorOld.getClass().equals(valorNew.getClass()))
			return valorOld;
		if (valorNew instanceof Integer) {
			if (valorOld == null)
				valorOld = valorNew;
			else
				valorOld = Math.min((Integer) valorNew, (Integer) valorOld);
		} else if (valorNew instanceof Long) {
			if (valorOld == null)
				valorOld = valorNew;
			else
				valorOld = Math.min((Long) valorNew, (Long) valorOld);
		} else if (valorNew instanceof BigDecimal) {
			if (valorOld == null)
				valorOld = valorNew;
			else
				valorOld = ((BigDecimal) valorNew).min((BigDecimal) valorOld);
		} else if (valorNew instanceof Double) {
			if (valorOld == null)
				valorOld = valorNew;
			else
				valorOld = Math.min((Double) valorNew, (Double) valorOld);
		} else if (valorNew instanceof Float) {
			if (valorOld == null)
				valorOld = valorNew;
			else
				valorOld = Math.min((Float) valorNew, (Float) valorOld);
		}
		return valorOld;
	}

	public Object processValueMax(Object valorOld, Object valorNew) {
		if (valorNew == null)
			return valorOld;
		// As with sums, a value whose class differs from the stored one is ignored.
		if (valorOld != null && !valorOld.getClass().equals(valorNew.getClass()))
			return valorOld;
		if (valorNew instanceof Integer) {
			if (valorOld == null)
				valorOld = valorNew;
			else
				valorOld = Math.max((Integer) valorNew, (Integer) valorOld);
		} else if (valorNew instanceof Long) {
			if (valorOld == null)
				valorOld = valorNew;
			else
				valorOld = Math.max((Long) valorNew, (Long) valorOld);
		} else if (valorNew instanceof BigDecimal) {
			if (valorOld == null)
				valorOld = valorNew;
			else
				valorOld = ((BigDecimal) valorNew).max((BigDecimal) valorOld);
		} else if (valorNew instanceof Double) {
			if (valorOld == null)
				valorOld = valorNew;
			else
				valorOld = Math.max((Double) valorNew, (Double) valorOld);
		} else if (valorNew instanceof Float) {
			if (valorOld == null)
				valorOld = valorNew;
			else
				valorOld = Math.max((Float) valorNew, (Float) valorOld);
		}
		return valorOld;
	}

	/**
	 * Transformação de uma chave: chave parent, alias e o percurso gerado a
	 * partir destes.
	 */
	class Transform implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Valor que distingue a chave de cada registro
		 */
		Comparable<?> key;

		/**
		 * Referência para a chave parent
		 */
		Comparable<?> keyParent;

		/**
		 * Alias para o nó
		 */
		Comparable<?> alias;

		/**
		 * Percurso desde a raiz até este nó.
		 */
		Comparable<?>[] path;

		@Override
		public String toString() {
			return "Transform[" + key + ", " + keyParent + ", " + alias + ", " + path + "]";
		}

	}
}
