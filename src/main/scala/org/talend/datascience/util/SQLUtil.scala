/*
 * Builds Spark SQL rows that carry a schema, and hands out one SQLContext shared by every caller
 * in the JVM.
 */
package org.talend.datascience.util

import org.apache.spark.SparkContext
import org.apache.spark.sql.{SQLContext, Row}
import org.apache.spark.sql.types.{StructType}
import org.apache.spark.sql.catalyst.expressions.GenericRowWithSchema

object SQLUtil {

  def fromSeqWithSchema(values: Seq[Any], schema: StructType): Row = {
    new GenericRowWithSchema(values.toArray, schema)
  }

  @transient private var instance: SQLContext = null

  /** Lazily instantiated singleton instance of SQLContext */
  def getSQLContextSingleton(sparkContext: SparkContext): SQLContext = {
    // The lock makes the check-and-create step atomic, so concurrent first calls build one
    // context, and later calls ignore their sparkContext argument.
    synchronized  {
      if (instance == null) {
        instance = new SQLContext(sparkContext)
      }
      instance
    }
  }
}
