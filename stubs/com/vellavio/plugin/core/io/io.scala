// Stand-in for the host's SDK: only what this plug-in calls.
package com.vellavio.plugin.core.io

object ColumnType {
  case class TypeValue(name: String)
}

case class ColumnDef(columnName: String, columnType: ColumnType.TypeValue)

class TabularSchema(columns: Seq[ColumnDef]) {
  def getDefinedColumns: Seq[ColumnDef] = columns
  def getNumDefinedColumns: Int = columns.size
}

trait HdfsTabularDataset {
  def path: String
  def tabularSchema: TabularSchema
}

case class TSVAttributes(delimiter: Char, quoteStr: Char, escapeStr: Char, containsHeader: Boolean)

case class HdfsDelimitedTabularDataset(path: String, tabularSchema: TabularSchema, tsvAttributes: TSVAttributes)
  extends HdfsTabularDataset

trait IONone {
  def addendum: Map[String, AnyRef]
}

class OperatorSchemaManager
