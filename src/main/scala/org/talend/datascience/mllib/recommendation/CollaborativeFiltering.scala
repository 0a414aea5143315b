package org.talend.datascience.mllib.recommendation

import org.apache.spark.mllib.recommendation.ALS
import org.apache.spark.mllib.recommendation.MatrixFactorizationModel
import org.apache.spark.mllib.recommendation.Rating
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.Row
import org.apache.spark.sql.types._
import org.slf4j.LoggerFactory
import org.talend.datascience.mllib.evaluation.CollaborativeFilteringEvaluator
import org.talend.datascience.util.SQLUtil
import org.apache.spark.storage.StorageLevel

/**
 * Collaborative Filtering
 * ALS recommender on ratings given by users to products
 *
 */
object CollaborativeFiltering {

  val log = LoggerFactory.getLogger(getClass)

  /**
   * Create model for prediction for products for users
   * 
   * Usage (Scala):
   * 
   * {{{
   * val trainingPercentage = 0.6
   * val alsParams = ALSParams(rank = 20, lambda = 0.02)
   * val model = CollaborativeFiltering.modelBuilder(ratings, trainingPercentage, alsParams)
   * }}}
   * 
   * @param ratingsIn training set  (user id, product id, rating) 
   * @param trainingPercentage Percentage of input that is actually used for building the recommendation model. The rest is used for evaluating the performance of the model
   * @param alsParams The set of parameters for the ALS algorithm for Spark MLLib

   */
  def modelBuilder(
    ratingsIn: RDD[Rating] = null,
    trainingPercentage: Double = 0.7,
    alsParams: ALSParams = null): MatrixFactorizationModel = {

    // Throws IllegalArgumentException before any data is split or trained.
    checkParams(trainingPercentage, alsParams)

    // The fixed seed gives the same split on every run. For example, 0.7 gives weights [0.7, 0.3];
    // at 1.0 the test set is empty.
    val splitedDataSet = ratingsIn.randomSplit(Array(trainingPercentage, 1 - trainingPercentage), 11L)
    // The training set is cached because ALS passes over it on every iteration.
    val training = splitedDataSet(0).cache()
    val test = splitedDataSet(1).cache()
    val als = new ALS()
      .setRank(alsParams.rank)
      .setIterations(alsParams.numIteration)
      .setLambda(alsParams.lambda)
      .setImplicitPrefs(alsParams.implicitPrefs)
      .setAlpha(alsParams.alpha)
      .setUserBlocks(alsParams.numUserBlocks)
      .setProductBlocks(alsParams.numProductBlocks)
      .setCheckpointInterval(alsParams.checkpointInterval)
    val model = als.run(training)
    // RMSE is computed only to be logged. It is skipped when info logging is off or when no data
    // was held out.
    if (log.isInfoEnabled && trainingPercentage != 1) {
      val rmse = new CollaborativeFilteringEvaluator(model, test, alsParams.implicitPrefs, alsParams.alpha).rmse
      log.info("\nEnd of Matrix Factorization Model building. \n" +
        "This model is builded by Spark mllib collaborative filtering(CF) algorithm: ALS-WR. \n" +
        s"RMSE score: $rmse")
    }
    model
  }

  /**
   * Prediction of products for users by using MatrixFactorizationModel model
   *
   * Usage (Scala):
   * 
   * {{{
   * val topNum = 10
   * val userProducts = CollaborativeFiltering.recommender(users, userSchema, model, topNum, "user")
   * }}}
   * 
   * @param userRowsIn Users to make product predictions for
   * @param userSchemaIn UserSchema
   * @param model MatrixFactorizationModel
   * @param topNum Number of predictions for each user
   * @param userColName The user column name in userRowsIn
   * 
   */
  def recommender(
    userRowsIn: RDD[Row],
    userSchemaIn: StructType,
    model: MatrixFactorizationModel,
    topNum: Int,
    userColName: String): RDD[Row] = {

    checkFeatures("User", model.userFeatures)
    checkFeatures("Product", model.productFeatures)

    val sc = userRowsIn.sparkContext
    // Both added columns are nullable because users without a recommendation get null product and
    // score.
    val schemaOut = StructType(userSchemaIn.toList :+ StructField("product_ID", IntegerType, true) :+ StructField("score", DoubleType, true))
    // userColName must be in the schema. Otherwise the index is -1 and row.get fails.
    val idUserCol = userSchemaIn.fieldNames.indexOf(userColName)
    // Rows are collected to the driver because recommendProducts starts Spark jobs, which cannot
    // run inside another RDD's closure.
    val rowsOut = userRowsIn.collect().flatMap { row =>
      // The value is parsed through its string form. A non-integer throws outside the try and
      // aborts the whole call.
      val user = row.get(idUserCol).toString().toInt

      try {
        val topRatings = model.recommendProducts(user, topNum)
        topRatings.map { rating => SQLUtil.fromSeqWithSchema(row.toSeq :+ rating.product :+ rating.rating, schemaOut) }
      } catch {
        // Any failure gives one placeholder row, so every input user appears at least once in the
        // output.
        case _: Exception => {
          if (log.isWarnEnabled) {
            log.warn(s"No recommendation for unknown user: id = $user")
          }
          List(SQLUtil.fromSeqWithSchema(row.toSeq :+ null :+ null, schemaOut))
        }
      }
    }
    sc.parallelize(rowsOut)
  }

  private[recommendation] def checkParams(
    trainingPercentage: Double = 0.7,
    alsParams: ALSParams = null) = {

    if (log.isInfoEnabled()) {
      log.info(alsParams.toString())
    }
    // Both 0 and 1 are accepted. Block counts and checkpoint interval are not checked here.
    if (!(trainingPercentage >= 0 && trainingPercentage <= 1
      && alsParams.rank > 0
      && alsParams.lambda > 0
      && alsParams.numIteration > 0
      && alsParams.alpha > 0)) {
      throw new IllegalArgumentException("One or more parameters are incorrect! Correct format: \n" +
        " Training percentage: a double between 0 and 1 \n" +
        "Rank: a number greater than 0 \n" +
        "Num of Iterations: a number greater than 0 \n" +
        "Regularization factor: a double greater than 0\n" +
        "Confidence coefficient for implicit training: a double greater than 0\n")
    }
  }

  /**
   * This only logs and never changes the features. Nothing happens when info logging is off.
   */
  private def checkFeatures(name: String, features: RDD[(Int, Array[Double])]): Unit = {
    if (log.isInfoEnabled) {
      if (!features.partitioner.isEmpty) {
        log.info(s"$name factor in MatrixFactorizationModel has a partitioner. ")
      }
      val storageLevel = features.getStorageLevel
      if (storageLevel != StorageLevel.NONE) {
        log.info(s"$name factor in MatrixFactorizationModel has been cached.")
      }
    }
  }

}
