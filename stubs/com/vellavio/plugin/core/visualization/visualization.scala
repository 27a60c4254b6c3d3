// Stand-in for the host's SDK: only what this plug-in calls.
package com.vellavio.plugin.core.visualization

import scala.collection.mutable.ArrayBuffer

trait VisualModel

class VisualModelFactory

case class HtmlVisualModel(html: String) extends VisualModel

/** Keeps what is added, in order, so the host can show it. */
class CompositeVisualModel extends VisualModel {
  val models: ArrayBuffer[(String, VisualModel)] = ArrayBuffer()

  def addVisualModel(name: String, model: VisualModel): Unit = models += name -> model
}
