package org.talend.datascience.mllib.evaluation

import org.apache.spark.mllib.recommendation.{MatrixFactorizationModel, Rating}
import org.junit.Assert._
import org.junit.Test
import org.talend.datascience.TestSpark

class CollaborativeFilteringEvaluatorTest {
  private val sc = TestSpark.sc
  // Predicts 2.0 for (1, 10) and 0.25 for (2, 20); user 3 is unknown, so its rating drops out
  private val model = new MatrixFactorizationModel(1, sc.parallelize(Seq(1 -> Array(1.0), 2 -> Array(0.5))),
    sc.parallelize(Seq(10 -> Array(2.0), 20 -> Array(0.5))))
  private val testData = sc.parallelize(Seq(Rating(1, 10, 1.0), Rating(2, 20, 0.0), Rating(3, 10, 5.0)))

  @Test def explicitRmse(): Unit =
    assertEquals(math.sqrt((1.0 + 0.0625) / 2), new CollaborativeFilteringEvaluator(model, testData).rmse(), 1e-9)

  @Test def implicitRmseClampsAndWeighsByConfidence(): Unit = {
    // 2.0 is clamped to 1.0: error 0 with confidence 1 + 2 * 1; error 0.25 with confidence 1
    val rmse = new CollaborativeFilteringEvaluator(model, testData, implicitPrefs = true, alpha = 2.0).rmse()
    assertEquals(math.sqrt(0.0625 / 4), rmse, 1e-9)
    // A rating of 3 is preference 1: error 0 with confidence 1 + 2 * 3
    val strong = sc.parallelize(Seq(Rating(1, 10, 3.0), Rating(2, 20, 0.0)))
    assertEquals(math.sqrt(0.0625 / 8),
      new CollaborativeFilteringEvaluator(model, strong, implicitPrefs = true, alpha = 2.0).rmse(), 1e-9)
    // No pair can be predicted: NaN, as in explicit mode
    val unknown = sc.parallelize(Seq(Rating(3, 10, 5.0)))
    assertTrue(new CollaborativeFilteringEvaluator(model, unknown, implicitPrefs = true).rmse().isNaN)
  }
}
