package org.talend.datascience

import java.nio.file.Files

import org.apache.spark.{SparkConf, SparkContext}

/** One local SparkContext on loopback for all tests, with the checkpoint directory ALS needs */
object TestSpark {
  lazy val sc: SparkContext = {
    val sc = new SparkContext(new SparkConf().setMaster("local[2]").setAppName("test")
      .set("spark.driver.host", "localhost").set("spark.ui.enabled", "false"))
    sc.setCheckpointDir(Files.createTempDirectory("checkpoint").toString)
    sc
  }
}
