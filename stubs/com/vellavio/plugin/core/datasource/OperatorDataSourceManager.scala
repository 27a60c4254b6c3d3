// Stand-in for the host's SDK: only what this plug-in calls.
package com.vellavio.plugin.core.datasource

class OperatorDataSourceManager
