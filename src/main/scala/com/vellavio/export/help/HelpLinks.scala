/*
 * Builds help page addresses by appending page names to one shared prefix.
 */
package com.vellavio.export.help

object HelpLinks {
  val helpLinkPrefix = "https://help.example/wiki/display/V6/"
  val ExportPdf: String = helpLinkPrefix + "ExportPDF"
}
