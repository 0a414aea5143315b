package org.talend.datascience.mllib.evaluation

import org.apache.spark.mllib.recommendation._
import org.apache.spark.rdd.RDD
import scala.math._

/**
  * Evaluate the performance of a Collaborative Filtering recommendation algorithm.
  * @param cfModel the MatrixFactorizationModel to be evaluated
  * @param testData the dataset to test the performance of the model
  * @param implicitPrefs the type of the recommendation algorithm (explicit by default)
  * @param alpha a tradeoff parameter of the implicit algorithm
  */
class CollaborativeFilteringEvaluator(cfModel: MatrixFactorizationModel = null,
  testData: RDD[Rating] = null, implicitPrefs: Boolean = false, alpha: Double = 1.0) extends Serializable {

  /** Return the Prediction if explicit or the Prediction clamped to [0, 1] if implicit */
  private[evaluation] def mapPredictedRating(rating: Double) = {
    if (implicitPrefs) max(min(rating, 1.0), 0.0) else rating
  }

  /**
  * Compute the Root Mean Square Error
  */
  def rmse(): Double = {
    val predictions = cfModel.predict(testData.map(x => (x.user, x.product)))
    // Pairs whose user or product the model lacks get no prediction and drop out in the join.
    val predictionsAndRatings = predictions.map(x => (x.user, x.product) -> mapPredictedRating(x.rating))
      .join(testData.map(x => (x.user, x.product) -> x.rating))
      .values

    if (implicitPrefs) {
      // Confidence-weighted squared error
      val (totalWeight, weightedSumSq) = predictionsAndRatings.map { x =>
        // The clamped prediction is compared to the preference: 1 for a positive rating, else 0.
        val err = (x._1 - (if (x._2 > 0) 1.0 else 0.0))
        // Observed ratings weigh the error: alpha 1.0 and rating 3 give confidence 4.
        val confidence = 1.0 + alpha * abs(x._2)
        (confidence, confidence * err * err)
      }.fold((0.0, 0.0)) { (a, b) =>
        (a._1 + b._1, a._2 + b._2)
      }
      // An empty RDD gives 0 / 0, NaN, as mean() below does.
      math.sqrt(weightedSumSq / totalWeight)
    } else {
      // The prediction is not clamped; the observed rating is compared as given.
      val mse = predictionsAndRatings.map(x => (x._1 - x._2) * (x._1 - x._2)).mean()
      math.sqrt(mse)
    }
  }

}
