/*
 * Renders a header row and string rows as a table in a PDF document and writes it to a file. The
 * constructor only stores layout values, the document and a page. writePdfTable adds that page,
 * turns the arrays into a list of lists with the column names first, and lets a boxable DataTable
 * lay them out on a BaseTable, which is then drawn and saved. The document is closed at the end of
 * every call, so each instance serves one table.
 */
package com.vellavio.util;

import be.quodlibet.boxable.BaseTable;
import be.quodlibet.boxable.datatable.DataTable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

public class PdfTableWriter {

	private float yStart;
	private float yStartNewPage;
	private float bottomMargin;
	private float tableWidth;
	private float margin ;
	private PDDocument doc;
	private PDPage page;
	private Boolean drawLines;
	private Boolean drawContent;
	private static final Logger logger = LogManager.getLogger(PdfTableWriter.class);

	public PdfTableWriter(float yStart, float yStartNewPage, float bottomMargin,
						  float width, float margin, PDDocument document, PDPage currentPage,
						  Boolean drawLines, Boolean drawContent){
		this.page = currentPage;
		this.yStart = yStart;
		this.yStartNewPage =  yStartNewPage;
		this.bottomMargin = bottomMargin;
		this.tableWidth = width;
		this.margin = margin;
		this.doc = document;
		this.drawLines = drawLines;
		this.drawContent = drawContent;
	}


	public void writePdfTable(String[] colNames, String[][] rows, File fileName) throws IOException{
		// The page must belong to the document before BaseTable draws on it.
		doc.addPage(page);
		List<List> data = new ArrayList<List>();
		// Column names become row zero, which HASHEADER marks as the table header.
		data.add(new ArrayList<String>(Arrays.asList(colNames)));
		for (int i = 0 ; i < rows.length ; i++) data.add(new ArrayList<String>(Arrays.asList(rows[i])));
		try {
            BaseTable baseTable = new BaseTable(yStart, yStartNewPage, bottomMargin, tableWidth, margin, doc, page, drawLines,  drawContent);
            DataTable dataTable = new DataTable(baseTable, page);
            dataTable.addListToTable(data, DataTable.HASHEADER);
            baseTable.draw();
            savePdf(fileName);
        } finally {
            // Runs even when drawing or saving throws, so the document is released on every path.
            close();
        }
	}

    /**
     * Save failures are logged and rethrown, so writePdfTable fails when no file was written.
     */
    public void savePdf(File fileName) throws IOException{
        try{
            // Closing here means the later close in writePdfTable acts on an already closed
            // document.
            doc.save(fileName);
            doc.close();
        }
        catch (IOException e) {
            logger.error("Exception thrown during save pdf: ", e);
            throw e;
        }
    }

	public void close(){
		try {
			doc.close();
		} catch (IOException e) {
			// close failures are ignored
		}
	}

}
