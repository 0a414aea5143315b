/*
 * Checks that repeated requests on one SparkContext return the same SQL context instance.
 */
package org.talend.datascience.util

import org.junit.Assert._
import org.junit.Test
import org.talend.datascience.TestSpark

class SQLUtilTest {
  @Test def oneSQLContextForTheProgram(): Unit =
    assertSame(SQLUtil.getSQLContextSingleton(TestSpark.sc), SQLUtil.getSQLContextSingleton(TestSpark.sc))
}
