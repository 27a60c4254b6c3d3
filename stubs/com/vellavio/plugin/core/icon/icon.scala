// Stand-in for the host's SDK: only what this plug-in calls.
package com.vellavio.plugin.core.icon

sealed trait IconShape

case object Square extends IconShape

case class OperatorIcon(name: String, shape: IconShape)
