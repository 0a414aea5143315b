package org.apache.spark.mllib.classification.talend

import org.apache.spark.mllib.classification.NaiveBayesModel
import org.apache.spark.mllib.linalg.Vectors
import org.apache.spark.sql.types.StructType
import org.talend.datascience.preprocess.Encoding
import org.talend.datascience.types.DataMiningType

/**
 * Naive Bayes model imported from PMML, predicting on plain records one-hot encoded by Encoding.
 * It sits in Spark's package because Spark's NaiveBayesModel constructor is private to Spark.
 * @param schema  The PMML DataFields in order: name, Categorical or Continuous, categories or bin
 *                cut points; the target is last
 * @param value   Per target value: its label, its count, and per input the pair counts of its bins
 */
class NaiveBayesRegularRecordsModel(schema: Array[(String, Any, Array[String])],
                                    value: Array[(String, Long, Array[List[Double]])]) extends Serializable {

  private val dictionary = schema.map(f => (f._1, f._2.asInstanceOf[DataMiningType], f._3))

  private val model = {
    val total = value.map(_._2).sum.toDouble
    // Additive smoothing of 1, as Spark's NaiveBayes uses by default, so that no count gives log 0
    val theta = value.map(_._3.flatMap(counts => counts.map(c => math.log((c + 1) / (counts.sum + counts.length)))))
    new NaiveBayesModel(value.indices.map(_.toDouble).toArray, value.map(v => math.log(v._2 / total)), theta, "multinomial")
  }

  /** Return the label predicted for one record described by schema */
  def predict(schema: StructType, row: Seq[Any]): String = {
    val features = Encoding.oneHot(schema, dictionary, row).flatten
    value(model.predict(Vectors.dense(features)).toInt)._1
  }
}
