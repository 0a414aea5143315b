/*
 * Checks that a PMML Naive Bayes model gives the same two predictions whether it is loaded from a
 * local path or through a SparkContext. It also checks that a document without a Naive Bayes model
 * is rejected.
 */
package org.talend.datascience.mllib.pmml.imports

import java.io.StringReader
import javax.xml.transform.stream.StreamSource

import org.apache.spark.mllib.classification.talend.NaiveBayesRegularRecordsModel
import org.apache.spark.sql.types.{StringType, StructField, StructType}
import org.junit.Assert._
import org.junit.Test
import org.talend.datascience.TestSpark

class ModelImporterTest {
  /**
   * The PMML file is loaded from the test classpath.
   */
  private val path = getClass.getResource("/naive_bayes.pmml").getPath

  /**
   * Both loading routes share this check, so they must yield identical models.
   */
  private def assertPredictions(model: Any): Unit = {
    val naiveBayes = model.asInstanceOf[NaiveBayesRegularRecordsModel]
    // Every column is a string, as in a CSV read; id plays no part in the products below.
    val schema = StructType(Seq("id", "size", "color").map(StructField(_, StringType)))
    // yes: 0.6 * 5/9 * 5/9 against no: 0.4 * 1/7 * 1/7
    assertEquals("yes", naiveBayes.predict(schema, Seq("1", "25", "red")))
    // yes: 0.6 * 2/9 * 2/9 against no: 0.4 * 3/7 * 4/7
    assertEquals("no", naiveBayes.predict(schema, Seq("2", "5", "blue")))
  }

  @Test def fromLocalPath(): Unit = assertPredictions(ModelImporter.fromPMML(path))

  @Test def fromSparkContext(): Unit = assertPredictions(ModelImporter.fromPMML(TestSpark.sc, path))

  /**
   * The import is rejected both when the document has no model and when it has a model of another
   * kind.
   */
  @Test def rejectsDocumentsWithoutNaiveBayesModel(): Unit = {
    for (model <- Seq("", """<TreeModel functionName="classification"><MiningSchema/><Node/></TreeModel>""")) {
      val pmml = s"""<PMML xmlns="http://www.dmg.org/PMML-4_4" version="4.4"><Header/><DataDictionary/>$model</PMML>"""
      assertThrows(classOf[IllegalArgumentException], () => ModelImporter.fromPMML(new StreamSource(new StringReader(pmml))))
    }
  }
}
