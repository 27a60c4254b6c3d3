// Plays the host: registers the operator, places it with a dialog, checks the input, runs the export
// on the local file system and shows the output, through the stand-in SDK.
// Usage: Host <path> <column,names,...> [id=value ...]
package com.vellavio.host

import java.io.File
import java.nio.file.Files

import com.vellavio.export.ExportPdfSignature
import com.vellavio.export.PartFileFilter.{ExportPdfGUINode, ExportPdfRuntime}
import com.vellavio.plugin.core.{OperatorListener, OperatorParameters, WorkflowInfo}
import com.vellavio.plugin.core.datasource.OperatorDataSourceManager
import com.vellavio.plugin.core.dialog.OperatorDialog
import com.vellavio.plugin.core.io._
import com.vellavio.plugin.core.spark.{OperatorFailedException, SparkExecutionContext}
import com.vellavio.plugin.core.utils.ChorusAPICaller
import com.vellavio.plugin.core.visualization.{CompositeVisualModel, HtmlVisualModel, VisualModelFactory}

object Host {
  val workspace = new File("workspace")

  def main(args: Array[String]): Unit = {
    val metadata = new ExportPdfSignature().getMetadata
    println(s"${metadata.name} (${metadata.category}, version ${metadata.version}) ${metadata.helpURL.getOrElse("")}")

    val guiNode = new ExportPdfGUINode
    val dialog = new OperatorDialog
    guiNode.onPlacement(dialog, new OperatorDataSourceManager, new OperatorSchemaManager)
    val overrides = args.drop(2).map(_.split("=", 2)).map(kv => kv(0) -> kv(1))
    val params = new OperatorParameters(dialog.defaults.toMap ++ overrides)

    val schema = new TabularSchema(args(1).split(",").map(ColumnDef(_, ColumnType.TypeValue("String"))))
    val input = HdfsDelimitedTabularDataset(args(0), schema, TSVAttributes(',', '"', '\\', containsHeader = false))
    val status = guiNode.onInputOrParameterChange(Map("input" -> schema), params, new OperatorSchemaManager)
    if (!status.isValid) fail(status.msg.getOrElse("invalid input"))

    workspace.mkdirs()
    val tempDir = Files.createTempDirectory("export-pdf").toFile
    val context = new SparkExecutionContext(new ChorusAPICaller(workspace), tempDir, WorkflowInfo("host"))
    val listener = new OperatorListener {
      def notifyMessage(message: String): Unit = println(message)
    }
    val output = try new ExportPdfRuntime().onExecution(context, input, params, listener)
    catch { case e: OperatorFailedException => fail(e.getMessage) }

    guiNode.onOutputVisualization(params, output, new VisualModelFactory) match {
      case composite: CompositeVisualModel =>
        composite.models.foreach { case (name, HtmlVisualModel(html)) => println(s"$name: $html") }
    }
  }

  def fail(message: String): Nothing = {
    System.err.println(message)
    sys.exit(1)
  }
}
