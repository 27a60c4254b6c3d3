// Stand-in for the host's SDK: only what this plug-in calls. Hadoop's local file system stands in
// for HDFS.
package com.vellavio.plugin.core.spark

import java.io.{File, InputStream}

import com.vellavio.plugin.core.{OperatorListener, OperatorParameters, WorkflowInfo}
import com.vellavio.plugin.core.utils.ChorusAPICaller
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.{FileSystem, Path}

class OperatorFailedException(message: String) extends Exception(message)

abstract class SparkRuntime[I, O] {
  def onExecution(context: SparkExecutionContext, input: I, parameters: OperatorParameters,
                  listener: OperatorListener): O

  def onStop(context: SparkExecutionContext, listener: OperatorListener): Unit
}

class SparkExecutionContext(val chorusAPICaller: ChorusAPICaller, val recommendedTempDir: File,
                            val workflowInfo: WorkflowInfo) {
  private val fs: FileSystem = FileSystem.getLocal(new Configuration())

  def doHdfsAction[T](action: FileSystem => T): T = action(fs)

  def openPath(path: String): InputStream = fs.open(new Path(path))
}
