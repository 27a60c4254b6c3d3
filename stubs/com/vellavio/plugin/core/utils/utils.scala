// Stand-in for the host's SDK: only what this plug-in calls. The workspace server is a local folder.
package com.vellavio.plugin.core.utils

import java.io.File
import java.nio.file.{Files, StandardCopyOption}

import com.vellavio.plugin.core.dialog.ChorusFile

import scala.util.Try

class ChorusAPICaller(workspace: File) {
  def createOrUpdateChorusFile(workfileId: String, file: File, overwrite: Boolean): Try[ChorusFile] = Try {
    val target = new File(workspace, file.getName)
    if (target.exists && !overwrite) throw new IllegalStateException(s"${file.getName} already exists in the workspace")
    Files.copy(file.toPath, target.toPath, StandardCopyOption.REPLACE_EXISTING)
    ChorusFile(file.getName)
  }
}

object AddendumWriter {
  val summaryKey = "summary"
  val SUMMARY_DISPLAY_NAME = "Summary"
  val emptyRow = List("", "")
}

object HtmlTabulator {
  def format(rows: Seq[Seq[String]]): String =
    rows.map(_.map(cell => s"<td>$cell</td>").mkString("<tr>", "", "</tr>")).mkString("<table>", "", "</table>")
}
