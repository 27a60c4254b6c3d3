// Stand-in for the host's SDK: only what this plug-in calls.
package com.vellavio.plugin.core.dialog

import scala.collection.mutable

/** Keeps each parameter's id and default, in the order added, so the host can build the parameters. */
class OperatorDialog {
  val defaults: mutable.LinkedHashMap[String, String] = mutable.LinkedHashMap()

  def addStringBox(id: String, label: String, defaultValue: String, regex: String, required: Boolean): StringBox = {
    defaults(id) = defaultValue
    new StringBox(id)
  }

  def addRadioButtons(id: String, label: String, values: Seq[String], defaultValue: String): Unit =
    defaults(id) = defaultValue
}

class StringBox(val id: String)

case class ChorusFile(name: String)
