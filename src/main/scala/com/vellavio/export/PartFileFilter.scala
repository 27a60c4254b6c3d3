/*
 * Exports a delimited HDFS tabular dataset as a PDF table and uploads it to the workspace. A path
 * filter picks "part-" files from the input directory, and the GUI node rejects inputs with more
 * than six columns. The runtime lists the part files and parses their CSV lines, up to a row
 * limit, into one buffer. It hands all rows in a single call to PdfTableWriter, which writes a
 * temp file, then uploads that file through ChorusAPICaller and deletes the local copy. The upload
 * runs only after the writer has been closed, and its Try decides between a summary addendum and
 * an OperatorFailedException.
 */
package com.vellavio.export

import java.io.{BufferedReader, File, InputStreamReader}

import com.vellavio.export.pdf.{PageInputHD, PdfExportUtil}
import com.vellavio.plugin.core._
import com.vellavio.plugin.core.datasource.OperatorDataSourceManager
import com.vellavio.plugin.core.dialog.{ChorusFile, OperatorDialog}
import com.vellavio.plugin.core.io.defaults.IONoneDefault
import com.vellavio.plugin.core.io.{HdfsDelimitedTabularDataset, HdfsTabularDataset, IONone, OperatorSchemaManager, TabularSchema}
import com.vellavio.plugin.core.spark.{OperatorFailedException, SparkExecutionContext, SparkRuntime}
import com.vellavio.plugin.core.utils.{AddendumWriter, ChorusAPICaller}
import com.vellavio.plugin.core.visualization.{VisualModel, VisualModelFactory}
import com.vellavio.util.PdfTableWriter
import com.opencsv.CSVParser
import org.apache.hadoop.fs._
import org.apache.log4j.LogManager
import org.apache.pdfbox.pdmodel.{PDDocument, PDPage}

import scala.collection.mutable.ArrayBuffer
import scala.util.Try
import PdfExportUtil._

//Keeps only "part-" output files, skipping .crc checksum files
object PartFileFilter extends PathFilter {
  /**
   * For example, "part-00000" is accepted, while "part-00000.crc" and "_SUCCESS" are rejected.
   */
  override def accept(path: Path): Boolean = (!path.getName.endsWith(".crc") && path.getName.startsWith("part-"))
  class ExportPdfGUINode extends OperatorGUINode[HdfsTabularDataset, IONone] {

    override def onPlacement(operatorDialog: OperatorDialog,
                             operatorDataSourceManager: OperatorDataSourceManager,
                             operatorSchemaManager: OperatorSchemaManager): Unit = {
      PdfExportUtil.commonOnPlacement(operatorDialog, operatorDataSourceManager, operatorSchemaManager)
    }

    override def onInputOrParameterChange(inputSchemas: scala.Predef.Map[String, TabularSchema],
                                          params: OperatorParameters,
                                          operatorSchemaManager: OperatorSchemaManager):
    OperatorStatus = {
      //limit columns allowed to output
      if (!(inputSchemas.nonEmpty && inputSchemas.head._2.getNumDefinedColumns > 6)) {
        OperatorStatus(true, None)
      } else {
        OperatorStatus(false, "This operator currently supports output no more than 6 selected columns")
      }

    }

    override def onOutputVisualization(params: OperatorParameters,
                                       output: IONone,
                                       visualFactory: VisualModelFactory): VisualModel = {
      PdfExportUtil.commonOnOutputVisualization(params, output, visualFactory)
    }

  }

  class ExportPdfRuntime extends SparkRuntime[HdfsTabularDataset, IONone] {

    val logger = LogManager.getLogger(getClass)

    @throws[Exception]
    override def onExecution(context: SparkExecutionContext,
                             input: HdfsTabularDataset,
                             parameters: OperatorParameters,
                             listener: OperatorListener): IONone = {
      // Any other dataset type fails here, before anything is read or written.
      val inputAsDelimited = input match {
        case h: HdfsDelimitedTabularDataset =>
          h
        case d =>
          throw new OperatorFailedException("This operator requires delimited tabular inputs (Avro/Parquet not supported)")
      }

      val chorusAPICaller: ChorusAPICaller = context.chorusAPICaller

      val outputPDFName = parameters.getStringValue(fileID) + ".pdf"
      val tmpDir = context.recommendedTempDir
      // Overwrite is on only when the parameter string equals trueStr exactly; any other value
      // leaves it off.
      val overwriteChorus = (trueStr == parameters.getStringValue(overwriteFileID))
      val workFileID = context.workflowInfo.workflowID

      val pageInput = new PageInputHD(outputPDFName, inputAsDelimited)
      // The identity action just returns the FileSystem, so it can be used below for the status
      // lookup and listing.
      val hdfs = context.doHdfsAction(fs => fs)
      val inputStatus = hdfs.getFileStatus(new Path(pageInput.inputPath))

      val allPartFiles = getAllPartFiles(inputStatus, hdfs)

      val page = new PDPage()
      val doc = new PDDocument()
      // Margin, bottom margin and row limit are parameter strings converted with toInt, so a
      // non-numeric value throws NumberFormatException here.
      val margin = parameters.getStringValue(marginID).toInt
      // With PDFBox's default Letter page (612 by 792 points) and a margin of 30, tableWidth is
      // 552 and yStart is 732. Continuation pages start at the same height.
      val tableWidth = page.getMediaBox.getWidth - (2 * margin)
      val yStart = page.getMediaBox.getHeight - (2 * margin)
      val yStartNewPage = yStart
      val bottomMargin = parameters.getStringValue(bottomMarginID).toInt
      val drawLine = true
      val drawContent = true
      val maxOutputRows = parameters.getStringValue(maxOutputRowsID).toInt

      val pdfTableWriter = new PdfTableWriter(yStart, yStartNewPage, bottomMargin, tableWidth, margin,
        doc, page, drawLine, drawContent)
      //delete existed file before write new file
      if (overwriteChorus)
        deleteExistedFile(tmpDir, outputPDFName)
      try {
        writeDataToPdf(allPartFiles, pdfTableWriter, pageInput, context,
          listener, new File(tmpDir, outputPDFName), maxOutputRows)
      } finally {
        // The document is closed even when parsing or the row limit throws.
        pdfTableWriter.close()
      }
      // Reached only when writing succeeded. An exception from writeDataToPdf propagates after the
      // writer is closed, so nothing is uploaded.
      val chorusPdf = writePdfToChorus(outputPDFName, chorusAPICaller, tmpDir, workFileID, overwriteChorus)

      if (chorusPdf.isSuccess) {
        listener.notifyMessage(s"The new pdf '${chorusPdf.get.name}' was successfully exported to the workspace")

        // The page count is read from the document for the summary addendum.
        val message = createCommonAddendumMsg(pageInput, outputPDFName, doc.getNumberOfPages)
        new IONoneDefault(Map(AddendumWriter.summaryKey -> message))
      } else {
        // failed.get pulls the exception out of the failed Try, so its message reaches the user.
        throw new OperatorFailedException(s"Exporting new pdf failed with error: ${chorusPdf.failed.get.getMessage}")
      }

    }

    /**
     * Uploads the temp PDF and deletes the local copy whether or not the upload succeeded, then
     * returns the Try unchanged for the caller to inspect.
     */
    def writePdfToChorus(fileName: String,
                         chorusAPICaller: ChorusAPICaller,
                         tmpDir: File, workFileId: String, overwrite: Boolean):
    Try[ChorusFile] = {
      val outputFile = new File(tmpDir, fileName)
      val chorusFile = chorusAPICaller.createOrUpdateChorusFile(workFileId, outputFile, overwrite)
      //delete created files
      deleteExistedFile(tmpDir, fileName)
      chorusFile
    }

    /**
     * Part files are read in order into one shared buffer, and the row limit counts rows across
     * all of them. Once the limit is reached, each later file is still opened and one line is
     * read, but nothing is added. The header check compares the buffer's first row with the column
     * names, so only a header at the very start of the gathered rows is dropped. For example, with
     * maxOutputRows 3 and a file "a,b / 1,2 / 3,4" whose columns are a and b, three rows are read
     * and two remain after the header is removed.
     */
    def writeDataToPdf(inputPaths: Seq[Path], pdfTableWriter: PdfTableWriter,
                       pageInputHD: PageInputHD, context: SparkExecutionContext,
                       listener: OperatorListener,
                       outputFileName: File, maxOutputRows: Int) = {
      var colValues = pageInputHD.columnNames.toArray
      val lineParser = new CSVParser(pageInputHD.delimChar, pageInputHD.quoteChar, pageInputHD.escapeChar)
      var strValues: Array[String] = null
      var rowValues: ArrayBuffer[Array[String]] = ArrayBuffer()
      var currentLine: String = null
      for (inputFilePath <- inputPaths) {
        val fileInputStream = context.openPath(inputFilePath.toString)
        val br = new BufferedReader(new InputStreamReader(fileInputStream))
        try {
          currentLine = br.readLine()
          while (currentLine != null && rowValues.length < maxOutputRows) {
            strValues = lineParser.parseLine(currentLine)
            rowValues += strValues
            currentLine = br.readLine()
          }
          //remove header if exists in row values
          if (rowValues.nonEmpty && rowValues.head.toSeq == colValues.toSeq) {
            rowValues = rowValues.drop(1)
          }
        } finally {
          // The stream is closed even when parsing throws.
          fileInputStream.close()
        }
      }
      // One write, of the rows gathered from all part files: the writer closes its document after it.
      // This runs after the header is dropped and reading already stops at maxOutputRows, so
      // it only fires when maxOutputRows exceeds 100,000.
      if (rowValues.length > 100000) {
        throw new OperatorFailedException("This operator currently supports output no more than 100,000 rows")
      } else {
        pdfTableWriter.writePdfTable(colValues, rowValues.toArray, outputFileName)
      }
      listener.notifyMessage("Finished writing pdf " + pageInputHD.name + " to chorus")
    }

    /**
     * Exceptions from the delete are logged and swallowed, and a false return from File.delete is
     * ignored, so the caller continues either way.
     */
    def deleteExistedFile(tmpDir: File, fileName: String) = {
      val outputFile = new File(tmpDir, fileName)
      if (outputFile.exists()) {
        try {
          outputFile.delete()
        } catch {
          case ex: Exception =>
            logger.error("an error occurred when deleting a file", ex)
        }
      }
    }

    /**
     * A single-file input is used as is, without the part- filter. For a directory, only its
     * direct children are listed and filtered; subdirectories are not searched.
     */
    def getAllPartFiles(inputStatus: FileStatus, hdfs: FileSystem): Seq[Path] = {
      if (inputStatus.isFile) {
        Seq(inputStatus.getPath)
      } else {
        hdfs.listStatus(inputStatus.getPath).map(x => x.getPath).filter(x => accept(x))
      }
    }

    /**
     * The runtime holds no state between calls, so stopping does nothing.
     */
    override def onStop(context: SparkExecutionContext,
                        listener: OperatorListener): Unit = {}
  }

}
