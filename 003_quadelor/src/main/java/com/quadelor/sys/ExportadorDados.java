/*
 * Exports the visible records of a SysEscopo in two ways: as an XML DOM, serialized to a
 * StringBuffer or a file, or as an old-format Excel workbook saved to a file. The constructor
 * creates the DOM root, and populaDocumentoDom appends a rows/row/valor tree under it.
 * writeDocumentToCodigo or writeDocumentToFile must then be called to serialize that tree. For
 * Excel, geraPlanilhaExcell builds the workbook in the wb field, so it must run before
 * salvaPlanilha, which writes that field. Both paths read column order from getMetaColunas and
 * values by the same position from each record's getValoresGrade.
 */
package com.quadelor.sys;

import com.quadelor.Conversion;
import com.quadelor.sys.campo.SysCampo;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.valor.SysRegistro;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class ExportadorDados {
	SysEscopo	sysEscopo;

	/**
	 * Stays null until writeDocumentToCodigo runs, and is rebuilt from scratch on each call.
	 */
	StringBuffer	codigoExportado;

	Document				document;
	DocumentBuilder	documentBuilder;

	/**
	 * Replaced on each geraPlanilhaExcell call, so salvaPlanilha writes the most recently
	 * generated workbook.
	 */
	private Workbook	wb;

	/**
	 * A cell style belongs to the workbook that created it, which is why it is recreated together
	 * with wb and applied only to DATE cells.
	 */
	private CellStyle	estiloData;

	public ExportadorDados(SysEscopo sysEscopo) {
		this.sysEscopo = sysEscopo;
		try {
			documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			document = documentBuilder.newDocument();
			// The root carries the scope's toString as its Source attribute; every later export
			// appends beneath this single element.
			Element element = document.createElement("Exportação");
			element.setAttribute("Source", sysEscopo.toString());
			document.appendChild(element);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	public StringBuffer getCodigoExportado() {
		return codigoExportado;
	}

	public void populaDocumentoDom() {
		ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis = sysEscopo.getSysRegistrosVisiveis();
		populaDocumentoDom(sysRegistrosVisiveis);
	}

	/**
	 * Each call adds a new rows element under the same root, so calling it twice serializes the
	 * records twice.
	 */
	public void populaDocumentoDom(ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis) {
		Element element = document.getDocumentElement();
		populaDocumentoRows(element, sysRegistrosVisiveis);
	}

	private void populaDocumentoRows(Element parentElement, ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis) {
		SysRegistro sysRegistro;
		Element element = document.createElement("rows");
		parentElement.appendChild(element);
		for (Iterator iterator = sysRegistrosVisiveis.iterator(); iterator.hasNext();) {
			SysEscopo.SysRegistroVisivel sysRegistroVisivel = (SysEscopo.SysRegistroVisivel) iterator.next();
			sysRegistro = sysRegistroVisivel.getSysRegistro();
			populaDocumentoCols(element, sysRegistro);
		}
	}

	private void populaDocumentoCols(Element parentElement, SysRegistro sysRegistro) {
		Element element = document.createElement("row");
		parentElement.appendChild(element);
		// Each record becomes a row element identified by its id, with one valor child per meta
		// column.
		element.setAttribute("id", Conversion.toString(sysRegistro.getId()));

		ArrayList<SysCampo> metaColunas = sysEscopo.getMetaColunas();
		int i = 0;

		for (Iterator iterator2 = metaColunas.iterator(); iterator2.hasNext(); i++) {
			SysCampo sysCampo = (SysCampo) iterator2.next();
			Element elementoI = document.createElement("valor");
			elementoI.setAttribute("campo", sysCampo.getNome());

			// Position i ties the value to the i-th meta column, so getValoresGrade must follow
			// the getMetaColunas order.
			Object valor = sysRegistro.getValoresGrade().get(i);
			if (valor == null) {
				// A null is written as the text NULL, so it reads the same as a string value
				// "NULL".
				valor = "NULL";
			}
			Text textValor = document.createTextNode(Conversion.toString(valor));
			elementoI.appendChild(textValor);

			element.appendChild(elementoI);
		}
	}

	public void writeDocumentToCodigo() {
		// Cleared before transforming, so a failed transform leaves an empty buffer rather than
		// the previous output.
		codigoExportado = new StringBuffer();
		try {
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			// The inline comment does not hold for writeDocumentToFile, which keeps the XML
			// declaration.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");// remove a declaração do documento

			// This processor-specific key sets two-space indentation; it only has effect because
			// INDENT is also yes.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter stringWriter = new StringWriter();
			StreamResult streamResult = new StreamResult(stringWriter);
			DOMSource domSource = new DOMSource(document);
			transformer.transform(domSource, streamResult);
			codigoExportado = new StringBuffer(stringWriter.toString());
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike writeDocumentToCodigo, this keeps the XML declaration, declares UTF-8 and rethrows
	 * any failure as a RuntimeException. The stream is closed in finally, and errors on close are
	 * ignored.
	 */
	public void writeDocumentToFile(File file) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			DOMSource source = new DOMSource(document);
			StreamResult result = new StreamResult(fos);
			// Write the DOM document to the file
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");

			transformer.transform(source, result);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public boolean geraPlanilhaExcell() {
		ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis = sysEscopo.getSysRegistrosVisiveis();
		return geraPlanilhaExcell(sysRegistrosVisiveis);
	}

	/**
	 * Returns false only when populaXlsRows reports -1 after a row or sheet could not be created.
	 */
	public boolean geraPlanilhaExcell(ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis) {
		wb = new HSSFWorkbook();
		estiloData = wb.createCellStyle();
		estiloData.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("m/d/yy"));
		String alias = sysEscopo.getAlias();
		if (alias == null) {
			alias = "Planilha";
		}
		// Excel sheet names cannot contain : * ? / \ [ ], so these and control whitespace become
		// "-".
		alias = alias.replaceAll("[:*?/\\\\\\[\\]\n\t\r\f]", "-");
		Sheet sheet = wb.createSheet(alias);
		if (populaXlsRows(sheet, 0, sysRegistrosVisiveis) >= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Discards the boolean result of the File overload, so the caller cannot see whether the write
	 * failed.
	 */
	public void salvaPlanilha(String fileName) {
		File file = new File(fileName);
		salvaPlanilha(file);
	}

	/**
	 * Returns false on any open or write failure, and true otherwise.
	 */
	public boolean salvaPlanilha(File file) {
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(file);
			wb.write(fileOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException e) {
				}
			}
		}

		return true;
	}

	/**
	 * Writes a header at row 0 and one row per record, and returns the next free row index on the
	 * last sheet, or -1. With an empty list it still writes the header and returns 1.
	 */
	private int populaXlsRows(Sheet sheet, int linhaInserida, ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis) {
		Row row = sheet.createRow(linhaInserida);
		linhaInserida++;
		int n = 0;
		int colInserida = 0;
		// The header's returned column count is ignored, so every header and data row starts at
		// column 0.
		populaXlsHeader(row, colInserida);
		for (Iterator<SysEscopo.SysRegistroVisivel> iterator = sysRegistrosVisiveis.iterator(); iterator.hasNext();) {
			SysEscopo.SysRegistroVisivel sysRegistroVisivel = iterator.next();
			SysRegistro sysRegistro = sysRegistroVisivel.getSysRegistro();
			try {
				// seguranca para Excell 03
				if (linhaInserida >= 65536) {
					// The pre-increment makes the first continuation sheet Continua-1, not
					// Continua-0.
					sheet = wb.createSheet("Continua-" + ++n);
					linhaInserida = 0;
					row = sheet.createRow(linhaInserida);
					linhaInserida++;
					colInserida = 0;
					populaXlsHeader(row, colInserida);
				}
				row = sheet.createRow(linhaInserida);
			} catch (java.lang.IllegalArgumentException e) {
				e.printStackTrace();
				return -1;
			}
			linhaInserida++;
			populaXlsCols(row, sysRegistro, colInserida);
		}
		return linhaInserida;
	}

	/**
	 * Writes each meta column's alias as a string cell, left to right from colInserida, and
	 * returns the column after the last one.
	 */
	private int populaXlsHeader(Row row, int colInserida) {
		ArrayList<SysCampo> metaColunas = sysEscopo.getMetaColunas();
		for (Iterator iterator = metaColunas.iterator(); iterator.hasNext();) {
			SysCampo sysCampo = (SysCampo) iterator.next();
			Cell cell = null;
			cell = row.createCell(colInserida, Cell.CELL_TYPE_STRING);
			cell.setCellValue(Conversion.toString(sysCampo.getAlias()));
			colInserida++;
		}
		return colInserida;
	}

	/**
	 * Chooses the cell type from the column's java.sql.Types code. A null always gives a blank
	 * cell, whatever the type. The casts require the value's class to match its type, so an
	 * INTEGER column must hold Integer and a DECIMAL column must hold BigDecimal. Any type not
	 * listed falls back to a string cell.
	 */
	private int populaXlsCols(Row row, SysRegistro sysRegistro, int colInserida) {
		ArrayList<SysCampo> metaColunas = sysEscopo.getMetaColunas();
		int i = 0;
		for (Iterator iterator2 = metaColunas.iterator(); iterator2.hasNext(); i++) {
			SysCampo sysCampo = (SysCampo) iterator2.next();
			Cell cell = null;
			Object valor = sysRegistro.getValoresGrade().get(i);
			int tipoMetaDado = sysCampo.getTipoMetaDado();
			if (valor == null) {
				cell = row.createCell(colInserida, Cell.CELL_TYPE_BLANK);
			} else if (tipoMetaDado == Types.VARCHAR || tipoMetaDado == Types.LONGNVARCHAR) {
				cell = row.createCell(colInserida, Cell.CELL_TYPE_STRING);
				if (valor != null) {
					cell.setCellValue(Conversion.toString(valor));
				}
			} else if (tipoMetaDado == Types.INTEGER) {
				cell = row.createCell(colInserida, Cell.CELL_TYPE_NUMERIC);
				if (valor != null) {
					cell.setCellValue(((Integer) valor).intValue());
				}
			} else if (tipoMetaDado == Types.DECIMAL) {
				cell = row.createCell(colInserida, Cell.CELL_TYPE_NUMERIC);
				if (valor != null) {
					cell.setCellValue(((BigDecimal) valor).doubleValue());
				}
			} else if (tipoMetaDado == Types.NUMERIC || tipoMetaDado == Types.BIGINT || tipoMetaDado == Types.DOUBLE || tipoMetaDado == Types.FLOAT) {
				cell = row.createCell(colInserida, Cell.CELL_TYPE_NUMERIC);
				if (valor != null) {
					// Going through toString and BigDecimal accepts any numeric class. For
					// example, a Long 12345678901 becomes the double 1.2345678901E10. Values
					// beyond about 15 significant digits lose precision as a double.
					cell.setCellValue((new BigDecimal(valor.toString())).doubleValue());
				}
			} else if (tipoMetaDado == Types.DATE) {
				cell = row.createCell(colInserida, Cell.CELL_TYPE_NUMERIC);
				if (valor != null) {
					// The date is stored as a numeric serial, and estiloData makes it display as
					// m/d/yy.
					cell.setCellValue((Date) valor);
					cell.setCellStyle(estiloData);
				}
			} else {
				cell = row.createCell(colInserida, Cell.CELL_TYPE_STRING);
				if (valor != null) {
					cell.setCellValue(Conversion.toString(valor));
				}
			}
			colInserida++;
		}
		return colInserida;
	}
}
