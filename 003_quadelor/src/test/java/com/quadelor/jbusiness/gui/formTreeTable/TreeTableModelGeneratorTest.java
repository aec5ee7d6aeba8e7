/*
 * Gives TreeTableModelGenerator hand-made column metadata and records, sets its row, column and
 * measure maps, and reads cell values by row node, column node and measure. The first test checks
 * sums, minimums and last values at leaf and total levels. The second checks a ratio, a percentage
 * and a division by a zero base.
 */
package com.quadelor.jbusiness.gui.formTreeTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class TreeTableModelGeneratorTest {

	/**
	 * Returns the child of pai whose object equals valor, or null if none does.
	 */
	private static ObjectNode filho(ObjectNode pai, Object valor) {
		for (ObjectNode objectNode : pai.getChildren()) if (valor.equals(objectNode.getObject())) return objectNode;
		return null;
	}

	/** Records grouped by the row and column dimensions; sums and minimums (also of Long values, as BIGINT columns give) at every level, leaf values only in leaf cells. */
	@Test
	public void agrupaEAcumulaMedidas() {
		TreeTableModelGenerator generator = new TreeTableModelGenerator("Vendedores", "Anos");
		generator.metaDatas = new MetaData[] { new MetaData("Vendedor", String.class), new MetaData("Ano", Integer.class),
				new MetaData("Valor", BigDecimal.class), new MetaData("Ultimo", BigDecimal.class), new MetaData("Qtd", Long.class) };
		generator.registros = new ArrayList<Object[]>(Arrays.asList(
				new Object[] { "Ana", 2025, new BigDecimal(10), new BigDecimal(10), 10L },
				new Object[] { "Ana", 2026, new BigDecimal(5), new BigDecimal(5), 5L },
				new Object[] { "Bia", 2025, new BigDecimal(7), new BigDecimal(7), 7L },
				new Object[] { "Ana", 2025, new BigDecimal(1), new BigDecimal(1), 1L }));
		generator.setRowMap(new int[] { 0 });
		generator.setColMap(new int[] { 1 });
		// Six specs give five measures: "+Inexistente" names no column and is dropped, so index 3
		// is "+Qtd".
		generator.setMeasureMapEx(new String[] { "+Valor", "<Valor", "=Ultimo", "+Inexistente", "+Qtd", "<Qtd" });
		assertEquals(5, generator.getMeasures().size());
		Measure soma = generator.getMeasures().get(0), minimo = generator.getMeasures().get(1), ultimo = generator.getMeasures().get(2);
		Measure somaQtd = generator.getMeasures().get(3), minimoQtd = generator.getMeasures().get(4);

		ObjectNode linhas = generator.getObjectNodeRowRoot(), colunas = generator.getObjectNodeColRoot();
		ObjectNode ana = filho(linhas, "Ana"), ano2025 = filho(colunas, 2025);
		assertEquals(2, linhas.getChildren().length);
		// compareTo ignores scale; Ana in 2025 sums 10 + 1 = 11, Ana overall 10 + 5 + 1 = 16, and
		// everything 16 + 7 = 23.
		assertEquals(0, new BigDecimal(11).compareTo(generator.getContentModelValue(ana, ano2025, soma)));
		assertEquals(0, new BigDecimal(16).compareTo(generator.getContentModelValue(ana, colunas, soma)));
		assertEquals(0, new BigDecimal(23).compareTo(generator.getContentModelValue(linhas, colunas, soma)));
		assertEquals(0, BigDecimal.ONE.compareTo(generator.getContentModelValue(ana, ano2025, minimo)));
		// Long columns come back as BigDecimal, and here they are compared with equals: 10 + 5 + 7
		// + 1 = 23.
		assertEquals(new BigDecimal(23), generator.getContentModelValue(linhas, colunas, somaQtd));
		assertEquals(BigDecimal.ONE, generator.getContentModelValue(ana, ano2025, minimoQtd));
		// Ana's two 2025 records hold 10 then 1; the "=" measure gives the later 1 in the leaf
		// cell and null in Ana's total.
		assertEquals(0, BigDecimal.ONE.compareTo(generator.getContentModelValue(ana, ano2025, ultimo)));
		assertNull(generator.getContentModelValue(ana, colunas, ultimo));
		// Bia has no 2026 record, so the cell is null.
		assertNull(generator.getContentModelValue(filho(linhas, "Bia"), filho(colunas, 2026), soma));
	}

	/** Relative and normalized measures over integer values keep their fraction; a zero base of scale 2 gives null. */
	@Test
	public void medidasRelativasMantemFracao() {
		TreeTableModelGenerator generator = new TreeTableModelGenerator("Vendedores", "Anos");
		generator.metaDatas = new MetaData[] { new MetaData("Vendedor", String.class), new MetaData("Qtd", Integer.class),
				new MetaData("Total", Integer.class), new MetaData("Zero", BigDecimal.class) };
		generator.registros = new ArrayList<Object[]>(Arrays.asList(new Object[] { "Ana", 1, 3, new BigDecimal("0.00") },
				new Object[] { "Bia", 2, 3, new BigDecimal("0.00") }));
		generator.setRowMap(new int[] { 0 });
		// There is no column dimension, so the column root is the only column.
		generator.setColMap(new int[0]);
		generator.setMeasureMapEx(new String[] { "+Qtd", "+Total", "+Zero" });
		Measure razao = generator.addMeasure("Razao", "Qtd", "Total"), porZero = generator.addMeasure("PorZero", "Qtd", "Zero");
		Measure percentual = generator.addMeasure("Percentual", "Qtd", 'R');

		ObjectNode ana = filho(generator.getObjectNodeRowRoot(), "Ana"), colunas = generator.getObjectNodeColRoot();
		// Ana's Qtd 1 over Total 3 gives 0.3333; the 'R' measure sets Ana's 1 against the 3 of
		// both rows, times 100.
		assertEquals(0.3333, generator.getContentModelValue(ana, colunas, razao).doubleValue(), 0.0001);
		assertEquals(33.3333, generator.getContentModelValue(ana, colunas, percentual).doubleValue(), 0.0001);
		// Zero sums to 0.00, so the division gives null.
		assertNull(generator.getContentModelValue(ana, colunas, porZero));
	}
}
