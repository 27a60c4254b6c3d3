/*
 * Exercises the export-to-PDF operator end to end: the GUI node's placement supplies default
 * parameters, each test overrides some of them, and the runtime turns delimited files written into
 * a temporary folder into a PDF copied into a local workspace folder. The PDF is then read back as
 * plain text with PDFBox for the assertions. JUnit builds a new instance for each test method, so
 * each test gets its own temporary folder, workspace and message list. Within one test, `run`
 * calls share the workspace, so a later run sees files written by an earlier one.
 */
package com.vellavio.export

import java.io.File
import java.nio.file.Files

import com.vellavio.export.PartFileFilter.{ExportPdfGUINode, ExportPdfRuntime}
import com.vellavio.plugin.core.{OperatorListener, OperatorParameters, OperatorStatus, WorkflowInfo}
import com.vellavio.plugin.core.datasource.OperatorDataSourceManager
import com.vellavio.plugin.core.dialog.OperatorDialog
import com.vellavio.plugin.core.io._
import com.vellavio.plugin.core.spark.{OperatorFailedException, SparkExecutionContext}
import com.vellavio.plugin.core.utils.ChorusAPICaller
import com.vellavio.plugin.core.visualization.{CompositeVisualModel, HtmlVisualModel, VisualModelFactory}
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert._
import org.junit.Test

import scala.collection.mutable.ArrayBuffer

class ExportPdfTest {
  /**
   * Created under a relative "target" folder; `Files.createTempDirectory` throws if that parent
   * does not already exist.
   */
  val dir: File = Files.createTempDirectory(new File("target").toPath, "test").toFile
  val workspace = new File(dir, "workspace")
  workspace.mkdirs()
  /**
   * Collects every listener message from all runs in the test, so `messages.last` is the newest
   * one.
   */
  val messages = ArrayBuffer[String]()
  val guiNode = new ExportPdfGUINode

  def schema(names: String*) = new TabularSchema(names.map(ColumnDef(_, ColumnType.TypeValue("String"))))

  /**
   * Places a fresh dialog on each call, so the defaults always come from the GUI node's placement
   * and are never changed by another call.
   */
  def placedDialog(): OperatorDialog = {
    val dialog = new OperatorDialog
    guiNode.onPlacement(dialog, new OperatorDataSourceManager, new OperatorSchemaManager)
    dialog
  }

  /**
   * Overrides sit on the right of `++`, so they replace defaults with the same id; for example
   * "fileID" -> "people" replaces "my_pdf".
   */
  def params(overrides: (String, String)*) = new OperatorParameters(placedDialog().defaults.toMap ++ overrides)

  def write(name: String, text: String): File = {
    val file = new File(dir, name)
    file.getParentFile.mkdirs()
    Files.write(file.toPath, text.getBytes)
    file
  }

  /**
   * Each run gets a fresh temporary folder under `dir`, while the workspace folder stays the same.
   */
  def run(input: HdfsTabularDataset, overrides: (String, String)*): IONone = {
    val context = new SparkExecutionContext(new ChorusAPICaller(workspace), Files.createTempDirectory(dir.toPath, "tmp").toFile,
      WorkflowInfo("w1"))
    val listener = new OperatorListener { def notifyMessage(message: String): Unit = messages += message }
    new ExportPdfRuntime().onExecution(context, input, params(overrides: _*), listener)
  }

  /**
   * Uses comma, double quote and backslash, and marks the first line as a header.
   */
  def csv(path: File) = HdfsDelimitedTabularDataset(path.getPath, schema("name", "city"), TSVAttributes(',', '"', '\\', true))

  def pdfText(name: String): String = {
    val doc = PDDocument.load(new File(workspace, name))
    // The document is closed even if text extraction throws.
    try new PDFTextStripper().getText(doc) finally doc.close()
  }

  @Test def signatureMetadata(): Unit = {
    val metadata = new ExportPdfSignature().getMetadata
    assertEquals(("Export To PDF (HD)", "Tools", 1, Some("https://help.example/wiki/display/V6/ExportPDF")),
      (metadata.name, metadata.category, metadata.version, metadata.helpURL))
  }

  @Test def placementGivesFiveParametersWithDefaults(): Unit = {
    // `defaults` keeps insertion order, so this also checks the order in which the five parameters
    // are added.
    assertEquals(Seq("fileID" -> "my_pdf", "overwriteFileID" -> "true", "marginID" -> "10", "bottomMarginID" -> "0",
      "maxOutPutRowsID" -> "1000"), placedDialog().defaults.toSeq)
  }

  @Test def inputCheckAllowsAtMostSixColumns(): Unit = {
    def check(columns: Int) =
      // Builds a schema named c1..cN; the schema manager argument is null here.
      guiNode.onInputOrParameterChange(Map("in" -> schema((1 to columns).map("c" + _): _*)), params(), null)
    assertEquals(OperatorStatus(false, Some("This operator currently supports output no more than 6 selected columns")),
      check(7))
    assertEquals(OperatorStatus(true, None), check(3))
  }

  @Test def exportsCsvWithoutItsHeaderToWorkspace(): Unit = {
    // The file has a header line and a quoted field holding a comma.
    val output = run(csv(write("people.csv", "name,city\nAnn,Oslo\n\"Bob, Jr\",Rome\n")), "fileID" -> "people")
    val text = pdfText("people.pdf")
    assertTrue(text, text.contains("Ann") && text.contains("Bob, Jr") && text.contains("Rome"))
    // "city" must appear exactly once, so the file's header line may appear at most once in the
    // PDF.
    assertEquals(text, 1, "city".r.findAllIn(text).size)
    assertTrue(output.addendum("summary").toString.contains("<td>Number of PDF Pages:</td><td>1</td>"))
    assertEquals("The new pdf 'people.pdf' was successfully exported to the workspace", messages.last)

    // The visualization is expected to hold exactly one HTML model, titled "Summary", whose text
    // is the run's summary addendum.
    val visual = guiNode.onOutputVisualization(params(), output, new VisualModelFactory)
    assertEquals(Seq("Summary" -> HtmlVisualModel(output.addendum("summary").toString)),
      visual.asInstanceOf[CompositeVisualModel].models)
  }

  @Test def refusesNonDelimitedInput(): Unit = {
    // A dataset that is not `HdfsDelimitedTabularDataset` must be rejected.
    val parquet = new HdfsTabularDataset { def path = dir.getPath; def tabularSchema = schema("a") }
    val e = assertThrows(classOf[OperatorFailedException], () => run(parquet))
    assertEquals("This operator requires delimited tabular inputs (Avro/Parquet not supported)", e.getMessage)
  }

  @Test def failsWithUploadMessageUnlessNewVersionAllowed(): Unit = {
    val input = csv(write("people.csv", "Ann,Oslo\n"))
    // The first run uses the default file name and overwrite setting, leaving my_pdf.pdf in the
    // workspace.
    run(input)
    val e = assertThrows(classOf[OperatorFailedException], () => run(input, "overwriteFileID" -> "false"))
    // The workspace's "already exists" error is expected after the operator's own prefix.
    assertEquals("Exporting new pdf failed with error: my_pdf.pdf already exists in the workspace", e.getMessage)
    run(input, "overwriteFileID" -> "true")
  }

  @Test def gathersRowsOfAllPartFilesIntoOnePdf(): Unit = {
    // Only the first part has a header; the `.crc` file must be skipped.
    write("parts/part-00000", "name,city\nAnn,Oslo\nBob,Rome\nCy,Lima\n")
    write("parts/part-00001", "Dee,Kyiv\nEd,Pune\n")
    write("parts/part-00000.crc", "Zed,Nowhere\n")
    run(csv(new File(dir, "parts")))
    val text = pdfText("my_pdf.pdf")
    assertTrue(text, Seq("Ann", "Bob", "Cy", "Dee", "Ed").forall(text.contains) && !text.contains("Zed"))

    // With a cap of 4, rows are counted across parts in order: three from part-00000 plus Dee from
    // part-00001 gives 4, so Ed is left out.
    run(csv(new File(dir, "parts")), "maxOutPutRowsID" -> "4")
    val capped = pdfText("my_pdf.pdf")
    assertTrue(capped, capped.contains("Dee") && !capped.contains("Ed"))
  }

  @Test def refusesMoreThanHundredThousandRows(): Unit = {
    // 100,001 identical lines; the cap is raised to 200000 so that the fixed 100,000-row limit,
    // not the parameter, is what fails.
    val input = csv(write("big.csv", "a,b\n" * 100001))
    val e = assertThrows(classOf[OperatorFailedException], () => run(input, "maxOutPutRowsID" -> "200000"))
    assertEquals("This operator currently supports output no more than 100,000 rows", e.getMessage)
  }
}
