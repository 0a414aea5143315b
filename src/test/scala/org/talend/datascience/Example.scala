/*
 * Runs the library end to end on the shared local Spark context. It trains a recommender from a
 * ratings CSV, prints its RMSE, and prints the top three products for each user. It then loads a
 * Naive Bayes model from PMML and prints the predicted label for each record. The four paths come
 * in a fixed order.
 */
package org.talend.datascience

import org.apache.spark.mllib.classification.talend.NaiveBayesRegularRecordsModel
import org.apache.spark.mllib.recommendation.Rating
import org.talend.datascience.mllib.evaluation.CollaborativeFilteringEvaluator
import org.talend.datascience.mllib.pmml.imports.ModelImporter
import org.talend.datascience.mllib.recommendation.{ALSParams, CollaborativeFiltering}
import org.talend.datascience.util.SQLUtil

/**
 * Example: trains and scores a recommender, recommends for users, imports a Naive Bayes PMML model
 * and predicts with it. Arguments: ratings CSV, users CSV, PMML file, records CSV.
 */
object Example {

  def main(args: Array[String]): Unit = {
    // The pattern throws a MatchError unless exactly four arguments are given.
    val Array(ratingsPath, usersPath, pmmlPath, recordsPath) = args
    val sc = TestSpark.sc
    val sqlContext = SQLUtil.getSQLContextSingleton(sc)
    try {
      // The file is read without a header, so each column arrives as a string and is parsed here;
      // a malformed field throws NumberFormatException.
      val ratings = sqlContext.read.csv(ratingsPath).rdd
        .map(r => Rating(r.getString(0).toInt, r.getString(1).toInt, r.getString(2).toDouble))
      val model = CollaborativeFiltering.modelBuilder(ratings, 0.8, ALSParams(rank = 2, lambda = 0.05))
      // This error is measured on every rating, including those the builder trained on with its
      // 0.8 share.
      println("RMSE over all ratings: " + new CollaborativeFilteringEvaluator(model, ratings).rmse())

      val users = sqlContext.read.option("header", "true").csv(usersPath)
      // Adds up to three products per row of users, taken from its "user" column.
      CollaborativeFiltering.recommender(users.rdd, users.schema, model, 3, "user").collect().foreach(println)

      // The cast throws ClassCastException if the importer returns any other model type.
      val naiveBayes = ModelImporter.fromPMML(sc, pmmlPath).asInstanceOf[NaiveBayesRegularRecordsModel]
      val records = sqlContext.read.option("header", "true").csv(recordsPath)
      records.collect().foreach(row => println(row + " -> " + naiveBayes.predict(records.schema, row.toSeq)))
    } finally {
      // Stopping here ends the context that TestSpark shares, even when a step above throws.
      sc.stop()
    }
  }
}
