// Stand-in for the host's SDK: only what this plug-in calls.
package com.vellavio.plugin.core

import com.vellavio.plugin.core.datasource.OperatorDataSourceManager
import com.vellavio.plugin.core.dialog.OperatorDialog
import com.vellavio.plugin.core.icon.OperatorIcon
import com.vellavio.plugin.core.io.{OperatorSchemaManager, TabularSchema}
import com.vellavio.plugin.core.visualization.{VisualModel, VisualModelFactory}

trait OperatorSignature[G, R] {
  def getMetadata: OperatorMetadata
}

case class OperatorMetadata(name: String, category: String, author: Option[String], version: Int,
                            helpURL: Option[String], icon: Option[OperatorIcon], toolTipText: Option[String])

abstract class OperatorGUINode[I, O] {
  def onPlacement(operatorDialog: OperatorDialog, operatorDataSourceManager: OperatorDataSourceManager,
                  operatorSchemaManager: OperatorSchemaManager): Unit

  def onInputOrParameterChange(inputSchemas: Map[String, TabularSchema], params: OperatorParameters,
                               operatorSchemaManager: OperatorSchemaManager): OperatorStatus

  def onOutputVisualization(params: OperatorParameters, output: O, visualFactory: VisualModelFactory): VisualModel
}

class OperatorParameters(values: Map[String, String]) {
  def getStringValue(id: String): String = values(id)
}

case class OperatorStatus(isValid: Boolean, msg: Option[String])

object OperatorStatus {
  def apply(isValid: Boolean, msg: String): OperatorStatus = OperatorStatus(isValid, Some(msg))
}

trait OperatorListener {
  def notifyMessage(message: String): Unit
}

case class WorkflowInfo(workflowID: String)
