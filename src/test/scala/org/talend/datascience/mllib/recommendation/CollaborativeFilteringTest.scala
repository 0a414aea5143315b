/*
 * Checks that the ALS model builder fits ratings that a rank-one model can express and that it
 * rejects out-of-range parameters. It also checks that the recommender appends a product and a
 * score column, ranked by score, and fills both with nulls for users the model does not know.
 */
package org.talend.datascience.mllib.recommendation

import org.apache.spark.mllib.recommendation.{MatrixFactorizationModel, Rating}
import org.apache.spark.sql.Row
import org.apache.spark.sql.types._
import org.junit.Assert._
import org.junit.Test
import org.talend.datascience.TestSpark

class CollaborativeFilteringTest {
  private val sc = TestSpark.sc

  @Test def modelBuilderLearnsTheRatings(): Unit = {
    // Each rating is a user factor times a product factor, so rank 1 can fit it: user 2, product 1
    // gives (2 + 1) * (1 + 1) = 6.0.
    val ratings = for (u <- 1 to 6; p <- 1 to 6) yield Rating(u, p, (u % 3 + 1) * (p % 2 + 1).toDouble)
    val model = CollaborativeFiltering.modelBuilder(sc.parallelize(ratings), 0.9, ALSParams(rank = 1))
    // The check covers all 36 ratings, not only the 90% share used for training, within 0.3.
    ratings.foreach(r => assertEquals(r.rating, model.predict(r.user, r.product), 0.3))
  }

  @Test def modelBuilderRejectsBadParameters(): Unit = {
    val ratings = sc.parallelize(Seq(Rating(1, 1, 1.0)))
    // Each case breaks one rule: a share above 1 or below 0, or a zero rank, lambda, iteration
    // count or alpha.
    for ((percentage, params) <- Seq(1.5 -> ALSParams(), -0.1 -> ALSParams(), 0.7 -> ALSParams(rank = 0),
      0.7 -> ALSParams(lambda = 0), 0.7 -> ALSParams(numIteration = 0), 0.7 -> ALSParams(alpha = 0))) {
      assertThrows(classOf[IllegalArgumentException], () => CollaborativeFiltering.modelBuilder(ratings, percentage, params))
    }
  }

  @Test def recommenderAddsTopProductsAndNullsForUnknownUsers(): Unit = {
    // User 1 has factor 1.0, so products 10, 20 and 30 score 2.0, 3.0 and 1.0.
    val model = new MatrixFactorizationModel(1, sc.parallelize(Seq(1 -> Array(1.0))),
      sc.parallelize(Seq(10 -> Array(2.0), 20 -> Array(3.0), 30 -> Array(1.0))))
    val schema = StructType(Seq(StructField("name", StringType), StructField("user", IntegerType)))
    val users = sc.parallelize(Seq(Row("Ann", 1), Row("Eve", 9)))
    val rows = CollaborativeFiltering.recommender(users, schema, model, 2, "user").collect()
    // The top two products come in falling score order, and the unknown user 9 still gets one row.
    assertEquals(Seq(Row("Ann", 1, 20, 3.0), Row("Ann", 1, 10, 2.0), Row("Eve", 9, null, null)), rows.toSeq)
    // The two new columns are appended after the input's own columns.
    assertEquals(Seq("name", "user", "product_ID", "score"), rows(0).schema.fieldNames.toSeq)
  }
}
