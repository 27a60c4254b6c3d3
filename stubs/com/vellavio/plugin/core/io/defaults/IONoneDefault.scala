// Stand-in for the host's SDK: only what this plug-in calls.
package com.vellavio.plugin.core.io.defaults

import com.vellavio.plugin.core.io.IONone

class IONoneDefault(val addendum: Map[String, AnyRef]) extends IONone
