/*
 * Captures one result-set column's metadata and resolves column names to 0-based positions over an
 * array of such records.
 */
package com.quadelor;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class DbColMetaData {
	public int indiceColuna;
	public String nomeColuna;
	public int tipoColuna;
	public String nomeTipoColuna;
	public Class<?> classColuna;
	
	/**
	 * column is the 1-based JDBC index; classColuna is null when DbDataType knows no class for the
	 * type name.
	 */
	public DbColMetaData(final ResultSetMetaData rstMd, final int column) throws SQLException {
		indiceColuna = column;
		nomeColuna = rstMd.getColumnName(column);
		tipoColuna = rstMd.getColumnType(column);
		nomeTipoColuna = rstMd.getColumnTypeName(column);
		classColuna = DbDataType.getClasse(nomeTipoColuna);
	}
	
	/**
	 * Returns the 0-based position of the last column whose name equals campo exactly, case
	 * included, or -1 when none match or the array is empty; e.g. indiceColuna 3 gives 2.
	 */
	public static int getIndex(final DbColMetaData[] metaDatas, final String campo) {
		int index = -1;
		
		for(final DbColMetaData metaData : metaDatas) {
			if (metaData.nomeColuna.equals(campo)) {
				index = metaData.indiceColuna - 1;
			}
		}
		
		return index;
	}
	
	public static int[] getIndexes(final String[] campos, final DbColMetaData[] metaDatas) {
		final int size = campos.length;
		
		final int[] indexes = new int[size];
		
		for(int i = 0; i < size; i += 1) {
			final String campo = campos[i];
			final int index = DbColMetaData.getIndex(metaDatas, campo);
			indexes[i] = index;
		}
		
		return indexes; 
	}
	
	@Override
	public String toString() {
		return "DbColMetaData[" + 
				this.indiceColuna + "," + 
				this.nomeColuna + "," + 
				this.tipoColuna + "," + 
				this.nomeTipoColuna + "," + 
				this.classColuna + "]";
	}
}
