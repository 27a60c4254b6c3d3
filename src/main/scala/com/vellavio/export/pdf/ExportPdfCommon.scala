/*
 * Gathers pieces shared by PDF export operators: parameter keys, dialog setup, output
 * visualization, a result message and a document type wrapping the input dataset.
 * commonOnPlacement adds each dialog field under one of the key constants, which then name those
 * values in the operator parameters. commonOnOutputVisualization displays the HTML summary held in
 * the output addendum.
 */
package com.vellavio.export.pdf

import com.vellavio.plugin.core.OperatorParameters
import com.vellavio.plugin.core.datasource.OperatorDataSourceManager
import com.vellavio.plugin.core.dialog.{OperatorDialog, StringBox}
import com.vellavio.plugin.core.io.{ColumnType, HdfsDelimitedTabularDataset, IONone}
import com.vellavio.plugin.core.io.OperatorSchemaManager
import com.vellavio.plugin.core.utils.{AddendumWriter, HtmlTabulator}
import com.vellavio.plugin.core.visualization.{CompositeVisualModel, HtmlVisualModel, VisualModel, VisualModelFactory}

/**
  * Common functions used by pdf exporting operators
  */
object PdfExportUtil {

  //parameter IDs
  val fileID = "fileID"
  /**
   * Each value is the ID that commonOnPlacement registers its field under.
   */
  val overwriteFileID = "overwriteFileID"
  val trueStr = "true"
  val falseStr = "false"
  val marginID = "marginID"
  val bottomMarginID = "bottomMarginID"
  val maxOutputRowsID = "maxOutPutRowsID"


  /**
   * Adds five required fields. The name pattern needs two or more characters with no leading
   * whitespace, and the numeric fields take digits only, so "10" passes but "-1" fails. Returns
   * the last box, the one for max rows.
   */
  def commonOnPlacement(operatorDialog: OperatorDialog,
                        operatorDataSourceManager: OperatorDataSourceManager,
                        operatorSchemaManager: OperatorSchemaManager):StringBox = {

    // file name for the output pdf file
    operatorDialog.addStringBox(fileID, "Output File Name", "my_pdf", "^[A-Za-z0-9._)(-]{1}[A-Za-z0-9._)(\\s-]+$", true)
    // whether to overwrite existing pdf file or not
    operatorDialog.addRadioButtons(
      overwriteFileID, "Create New Version If Exists",
      Seq(trueStr, falseStr), trueStr)
    // margin length on both sides of the pdf
    operatorDialog.addStringBox(marginID, "Page Side Margin", "10", "^\\d+$", true)
    // margin length at the bottom of the pdf
    operatorDialog.addStringBox(bottomMarginID, "Page Bottom Margin", "0", "^\\d+$", true)
    // max number of rows to output
    operatorDialog.addStringBox(maxOutputRowsID,
      "Max Output Row", "1000", "^\\d+$", true)
  }

  /**
   * Requires a summaryKey entry in the addendum, since Option.get throws NoSuchElementException
   * when it is absent.
   */
  def commonOnOutputVisualization(params: OperatorParameters, output: IONone, visualFactory: VisualModelFactory):VisualModel = {
    val model: CompositeVisualModel = new CompositeVisualModel
    val summaryText = output.addendum.get(AddendumWriter.summaryKey).get
    val summaryVisualModel = new HtmlVisualModel(summaryText.toString)
    model.addVisualModel(AddendumWriter.SUMMARY_DISPLAY_NAME, summaryVisualModel)
    model
  }

  // creates the message to be displayed on the output
  def createCommonAddendumMsg(pageInput:PdfDocument,
                              outputPDFName:String,
                              numberOfPage:Int) = {
    // Rows are label and value pairs; numberOfPage 3 yields "Number of PDF Pages:" beside "3",
    // followed by an empty row and an Output heading.
    val messageStart = List(
      List("<b>Parameters selected</b>", ""),
      List("Number of PDF Pages:", numberOfPage.toString)
    ) ++ List(
      AddendumWriter.emptyRow,
      List("<b>Output</b>", ""))

    val message = HtmlTabulator.format(messageStart) +
      "The exported PDF is stored in the current workspace as " + outputPDFName + "<br>"
    message
  }
}

/**
 * Sealed, so every subclass lives in this source file.
 */
sealed abstract class PdfDocument(){
  val name:String
  val columnNames:Seq[String]
  val columnTypes:Seq[ColumnType.TypeValue]
}
/**
 * Each column list maps getDefinedColumns, one to names and one to types; the other fields copy
 * the delimited text settings and the path.
 */
case class PageInputHD(name:String, inputDataset:HdfsDelimitedTabularDataset) extends PdfDocument{
  val columnNames = inputDataset.tabularSchema.getDefinedColumns.map(_.columnName)
  val columnTypes = inputDataset.tabularSchema.getDefinedColumns.map(_.columnType)

  val headerFirstRow = inputDataset.tsvAttributes.containsHeader
  // character that separates values
  val delimChar = inputDataset.tsvAttributes.delimiter
  val quoteChar = inputDataset.tsvAttributes.quoteStr
  val escapeChar = inputDataset.tsvAttributes.escapeStr
  val inputPath  = inputDataset.path
}
