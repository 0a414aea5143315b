/*
 * Checks one-hot encoding of a record against a dictionary. A categorical field becomes one
 * indicator per category. A continuous field with n cut points becomes n + 1 bin indicators.
 * Unknown categories and missing feature columns raise IOException.
 */
package org.talend.datascience.preprocess

import java.io.IOException

import org.apache.spark.sql.types.{StringType, StructField, StructType}
import org.junit.Assert._
import org.junit.Test
import org.talend.datascience.types.{Categorical, Continuous, DataMiningType}

class EncodingTest {
  /**
   * The last entry, class, yields no list and need not be in the schema.
   */
  private val dictionary: Array[(String, DataMiningType, Array[String])] = Array(("color", Categorical(), Array("red", "green")),
    ("size", Continuous(), Array("10", "20")), ("class", Categorical(), Array("yes", "no")))
  private val schema = StructType(Seq("size", "color").map(StructField(_, StringType)))

  @Test def oneHotEncodesCategoriesAndBins(): Unit = {
    def encode(size: String) = Encoding.oneHot(schema, dictionary, Seq(size, "green")).toSeq
    // Lists follow the dictionary's order, color before size, not the schema's; 5 lies below the
    // first cut, 10.
    assertEquals(Seq(List(0.0, 1.0), List(1.0, 0.0, 0.0)), encode("5"))
    // A value on a cut point falls in the next bin, and one above all cuts in the last
    assertEquals(Seq(List(0.0, 1.0), List(0.0, 1.0, 0.0)), encode("10"))
    assertEquals(Seq(List(0.0, 1.0), List(0.0, 0.0, 1.0)), encode("25"))
  }

  @Test def oneHotRejectsUnknownCategoryAndMissingFeature(): Unit = {
    // blue is not one of color's categories.
    assertThrows(classOf[IOException], () => Encoding.oneHot(schema, dictionary, Seq("5", "blue")))
    // The schema keeps only size, so the color feature is missing.
    assertThrows(classOf[IOException], () => Encoding.oneHot(StructType(schema.take(1)), dictionary, Seq("5")))
  }
}
