/*
 * Registers the PDF export operator, tying its GUI node and runtime types to metadata the plugin
 * framework shows.
 */
package com.vellavio.export

import com.vellavio.export.PartFileFilter.{ExportPdfGUINode, ExportPdfRuntime}
import com.vellavio.export.help.HelpLinks
import com.vellavio.plugin.core.icon.{OperatorIcon, Square}
import com.vellavio.plugin.core.{OperatorMetadata, OperatorSignature}

class ExportPdfSignature extends OperatorSignature[ExportPdfGUINode, ExportPdfRuntime]{

  override def getMetadata: OperatorMetadata = {
    // Files the operator under Tools with a help link, a square icon and an HTML description.
    new OperatorMetadata(
      "Export To PDF (HD)",
      "Tools",
      Some("Example Labs"),
      1,
      Some(HelpLinks.ExportPdf),
      Some(OperatorIcon("exportToPDF", Square)),
      Some("A <b>Tool Operator</b> that takes an HDFS tabular dataset and exports it to PDF format." )
    )
  }
}
