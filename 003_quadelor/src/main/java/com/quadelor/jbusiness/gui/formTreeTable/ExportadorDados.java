/*
 * Exports the tree table held by a TreeTableModelGenerator in two forms: indented XML text, or an
 * Excel workbook with one sheet per measure. For XML, the constructor starts a DOM with an
 * Exportacao root. populaDocumentoDom then appends one TreeTable element, walks the row tree and,
 * for each row child, the column tree, and serializes the whole document into codigoExportado. The
 * same document is kept, so each further call adds another TreeTable beside the earlier ones. For
 * Excel, geraPlanilhaExcell must run before salvaPlanilha, which writes the workbook left in wb.
 */
package com.quadelor.jbusiness.gui.formTreeTable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;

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
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExportadorDados {

	TreeTableModelGenerator treeTableModelGenerator;
	/**
	 * Holds the text from the last serialization; it is null until populaDocumentoDom has run.
	 */
	StringBuffer codigoExportado;
	
	Document document;
	javax.xml.parsers.DocumentBuilder documentBuilder;
	
	public ExportadorDados(TreeTableModelGenerator treeTableModelGenerator) {
		this.treeTableModelGenerator = treeTableModelGenerator;
		// A parser setup failure is only printed, which leaves document null.
		try {
			documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			document = documentBuilder.newDocument();
			document.appendChild(document.createElement("Exportacao"));
		} catch (ParserConfigurationException parserConfigurationException) {
			parserConfigurationException.printStackTrace();
		} 
	}
	
	public StringBuffer getCodigoExportado() {
		return codigoExportado;
	}

	public void populaDocumentoDom() {
		Element element = document.createElement("TreeTable");
		// The row root itself gets no column data, because values are written per child in
		// populaDocumentoRows.
		element.setAttribute("generator", treeTableModelGenerator.toString());
		ObjectNode objectNodeRow = treeTableModelGenerator.getObjectNodeRowRoot();
		document.getDocumentElement().appendChild(element);
		populaDocumentoRows(element, objectNodeRow);
		writeDocumentToCodigo();		
	}
	
	private void populaDocumentoRows(Element parentElement, ObjectNode objectNode) {
		Element element = document.createElement("objectNodeRow");
		String label = objectNode.toString();
		element.setAttribute("label", label);
		parentElement.appendChild(element);
		// Each child row first gets its full column subtree, with that child's measure values,
		// inside this node's element, and only then its own objectNodeRow element. So a row's
		// values sit just before that row's element under its parent.
		for ( ObjectNode objectNodeI : objectNode.getChildrenOrdered()) {
			ObjectNode objectNodeCol = treeTableModelGenerator.getObjectNodeColRoot();
			populaDocumentoCols(element, objectNodeI, objectNodeCol);
			populaDocumentoRows(element, objectNodeI);
		}
	}

	/**
	 * The column tree is walked again for every row; measures are written for column children
	 * only, never for the column root passed in.
	 */
	private void populaDocumentoCols(Element parentElement, ObjectNode objectNodeRow, ObjectNode objectNode) {
		Element element = document.createElement("objectNodeCol");
		String label = objectNode.toString();
		element.setAttribute("label", label);
		parentElement.appendChild(element);
		for ( ObjectNode objectNodeI : objectNode.getChildrenOrdered()) {
			populaDocumentoMeasures(element, objectNodeRow, objectNodeI);
			populaDocumentoCols(element, objectNodeRow, objectNodeI);
		}
	}

	private void populaDocumentoMeasures(Element parentElement, ObjectNode objectNodeRow, ObjectNode objectNodeCol) {
		for (Measure measure : this.treeTableModelGenerator.getMeasures()) {
			Element element = document.createElement("measure");
			BigDecimal value = this.treeTableModelGenerator.getContentModelValue(objectNodeRow, objectNodeCol, measure);
			element.setAttribute("measure", measure.toString());
			String strValue = "";
			// A missing value becomes an empty value attribute rather than a dropped element, so
			// each measure appears once per row and column pair.
			if (value == null) {
				strValue = "";
			} else {
				strValue = value.toString();
			}
			element.setAttribute("value", strValue);
			parentElement.appendChild(element);
		}
	}
	
	private void writeDocumentToCodigo() {
		// Resetting first means a failed transform leaves an empty buffer instead of the previous
		// export.
		codigoExportado = new StringBuffer();
		try {
			// Use a Transformer for output
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			// This extension property sets the indent width to two spaces; OutputKeys.INDENT only
			// switches indenting on.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			java.io.StringWriter stringWriter = new StringWriter();
			StreamResult result = new StreamResult(stringWriter);
			DOMSource  source = new DOMSource (document);
			transformer.transform(source, result);
			codigoExportado = new StringBuffer(stringWriter.toString());
		} catch (TransformerConfigurationException transformerConfigurationException) {
			transformerConfigurationException.printStackTrace();
		} catch (TransformerException transformerException) {
			transformerException.printStackTrace();
		}
	}
	
	/**
	 * Built by the last geraPlanilhaExcell call and written by salvaPlanilha; null before the
	 * first build.
	 */
	private Workbook wb; 
	
	public void geraPlanilhaExcell(boolean all, ArrayList<Measure> measureMaps) {
		wb = new HSSFWorkbook();
		ObjectNode objectNodeRow = treeTableModelGenerator.getObjectNodeRowRoot();
		// The tree depths size the header blocks: with maxDeepRows 2 and maxDeepCols 1, row labels
		// start at sheet row 2, column labels at column 3, and values fill from row 2, column 3.
		int maxDeepRows = objectNodeRow.getMaxDeepFromHere();
		ObjectNode objectNodeCol = treeTableModelGenerator.getObjectNodeColRoot();
		int maxDeepCols = objectNodeCol.getMaxDeepFromHere();
		ArrayList<ObjectNode> objectNodeRows = new ArrayList<ObjectNode>();
		if (all) {
			objectNodeRow.fillObjectNodesAll(objectNodeRows);
		} else {
			objectNodeRow.fillObjectNodes(objectNodeRows);
		}
		ArrayList<ObjectNode> objectNodeCols = new ArrayList<ObjectNode>();
		if (all) {
			objectNodeCol.fillObjectNodesAll(objectNodeCols);
		} else {
			objectNodeCol.fillObjectNodes(objectNodeCols);
		}
		for (Measure measure : measureMaps) {
			// Each measure gets its own sheet named after it, so the measures need distinct names
			// for createSheet; labels are repeated on every sheet.
			Sheet sheet = wb.createSheet(measure.name);
			populaXlsRows(sheet, objectNodeRows, maxDeepRows, maxDeepCols+1);
			populaXlsCols(sheet, objectNodeCols, maxDeepCols, maxDeepRows+1);
			populaXlsValues(sheet, objectNodeRows, objectNodeCols, measure, maxDeepCols+1, maxDeepRows+1);
		}
	}
	
	/**
	 * The result of the File overload is dropped, so callers of this form cannot tell whether
	 * writing succeeded.
	 */
	public void salvaPlanilha(String fileName) {
		File file = new File(fileName);
		this.salvaPlanilha(file);
	}
	
	/**
	 * Returns false after printing the trace when opening or writing fails; an error while closing
	 * is ignored and leaves the result unchanged.
	 */
	public boolean salvaPlanilha(File file) {
		boolean retorno = true;
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(file);
			wb.write(fileOut);
		} catch (FileNotFoundException fileNotFoundException) {
			fileNotFoundException.printStackTrace();
			retorno = false;
		} catch (IOException ioException) {
			ioException.printStackTrace();
			retorno = false;
		} finally {
			try {
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException e) {
			}
		}
		return retorno;
	}
	
	/**
	 * Writes one sheet row per row node from rowIndex, placing its getPath entries left to right
	 * from column 0, with null entries as blank cells. Returns the next free row index.
	 */
	private int populaXlsRows(Sheet sheet, ArrayList<ObjectNode> objectNodeRows, int maxDeep, int rowIndex) {
		for (ObjectNode objectNodeRow : objectNodeRows) {
			Row row = sheet.createRow(rowIndex);
			rowIndex += 1;
			int colIndex = 0;
			for (ObjectNode objectNodeI : objectNodeRow.getPath(maxDeep)) {
				if (objectNodeI != null) {
					Cell cell = row.createCell(colIndex, Cell.CELL_TYPE_STRING);
					cell.setCellValue(objectNodeI.toString());
				} else {
					row.createCell(colIndex, Cell.CELL_TYPE_BLANK);
				}
				colIndex += 1;
			}
		}
		return rowIndex;
	}
	
	private int populaXlsCols(Sheet sheet, ArrayList<ObjectNode> objectNodeCols, int maxDeep, int colIndex) {
		for (ObjectNode objectNodeCol : objectNodeCols) {
			int rowIndex = 0;
			for (ObjectNode objectNodeI : objectNodeCol.getPath(maxDeep)) {
				// Rows are reused because every column node writes into the same header rows;
				// creating them again would replace cells written for earlier columns.
				Row row = sheet.getRow(rowIndex);
				if (row == null) {
					row = sheet.createRow(rowIndex);
				}
				if (objectNodeI != null) {
					Cell cell = row.createCell(colIndex, Cell.CELL_TYPE_STRING);
					cell.setCellValue(objectNodeI.toString());
				} else {
					row.createCell(colIndex, Cell.CELL_TYPE_BLANK);
				}
				rowIndex += 1;
			}
			colIndex += 1;
		}
		return colIndex;
	}
	
	private int populaXlsValues(Sheet sheet, ArrayList<ObjectNode> objectNodeRows, ArrayList<ObjectNode> objectNodeCols, Measure measure, int rowIndex, int colIndex) {
		for (ObjectNode objectNodeRow : objectNodeRows) {
			// populaXlsRows already created these rows from the same start index and node list, so
			// getRow keeps their label cells.
			Row row = sheet.getRow(rowIndex);
			if (row == null) {
				row = sheet.createRow(rowIndex);
			}
			rowIndex += 1;
			int colIndexI = colIndex;
			for (ObjectNode objectNodeCol : objectNodeCols) {
				BigDecimal value = treeTableModelGenerator.getContentModelValue(objectNodeRow, objectNodeCol, measure);
				// Null values leave a blank cell; other values are stored as doubles, so
				// BigDecimal precision beyond double is lost in the sheet.
				if (value != null) {
					Cell cell = row.createCell(colIndexI, Cell.CELL_TYPE_NUMERIC);
					cell.setCellValue( value.doubleValue() );
				} else {
					row.createCell(colIndexI, Cell.CELL_TYPE_BLANK);
				}
				colIndexI += 1;
			}
		}
		return rowIndex;
	}
	
}
