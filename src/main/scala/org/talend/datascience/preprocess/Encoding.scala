package org.talend.datascience.preprocess

import java.io.IOException

import org.apache.spark.sql.types.{StructField, StructType}
import org.talend.datascience.types.{Categorical, Continuous, DataMiningType}

/**
 * @constructor  class for encoding with the schema and the dictionary
 * @param schema    The organization of the data
 * @param dictionary     The description of features
 *
 */

class Encoding(private val schema: StructType, private val dictionary: Array[(String, DataMiningType, Array[String])]) extends Serializable {

  // The last is supposed to be the label, which will be separated from dictionary in binary-mode classification predict
  def toBinaryFeatures(row: Seq[Any]): Array[List[Double]] = {

    // The last dictionary entry is never encoded here, and an empty dictionary makes init throw.
    val fieldDictNames: Array[String] = dictionary.init.map(f => f._1) // array of names of features in dictionary

    val rowFields = schema.seq // the description of each column
  // rowFields: name, dataType, nullable

    var segmentVector: Array[List[Double]] = Array[List[Double]]() // binary representation of row

    // For each feature of the dictionary, find its column in the prediction dataset and apply "toBinaries" function
    for (fname <- fieldDictNames) {
      // Columns are matched by name, so the row must follow the schema's order but not the
      // dictionary's.
      val idRowField = schema.fieldNames.indexOf(fname) // position in row of the feature found in dictionary
      if (idRowField == -1) {
        throw new IOException("Feature \"" + fname + "\" not found in predict data set! \n" +
          "Please check if the predict data set has all the DataFields found in PMML Model(except the label field)");
      }else{
        // A null cell throws NullPointerException on toString.
        val binList = toBinaries(rowFields(idRowField), row(idRowField).toString) // returns a list of binary
        segmentVector = segmentVector :+ binList // append to previous list
      }
    }
    segmentVector // return list of binary lists
  }

  // Transform function
  private[preprocess] def toBinaries(field: StructField, value: String): List[Double] = {
    // If names repeat, toMap keeps the last entry.
    val dictToMap = (dictionary map ( f => f._1 -> (f._2,f._3) )).toMap
    val featureArray: (DataMiningType, Array[String]) = dictToMap(field.name) // get the mining type and the dictionary of the feature
    val featureDict: Array[String] = featureArray._2
    val miningType: DataMiningType = featureArray._1
    val length = miningType match {
      case _: Categorical => featureDict.length // for categorical variables, length of bins = length of dictionary
      case _: Continuous => featureDict.length + 1 // For continuous variables, one more bin for values exceeding max(dictionary)
    }
    var binsOfFeature = List.fill[Double](length)(0.0) // initialize list with 0, length of the list is #categories
    var i = 0; var foundIt = false
    miningType match { // if type is categorical
      case _: Categorical => {
        for (f <- featureDict if !foundIt) {
          // Matching is exact and case-sensitive. With duplicate categories, only the first gets
          // the 1.0.
          if (f.equals(value)) { //equality
            binsOfFeature = binsOfFeature.updated(i, 1.0)
            foundIt = true
          } else {
            i = i + 1
          }
        }

        if (!foundIt) {
          throw new IOException("Unknown categorical: \"" + value + "\" for column: \"" + field.name + "\"! found in data set\n" +
            "Categoricals defined for column: \"" + field.name + "\" are: \""+ featureDict.mkString(";") + "\".")
        }
      }
      case _: Continuous => {
        for (f <- featureDict if !foundIt) {
          // Bin i is the first cut point strictly greater than the value, so a value equal to a
          // cut falls in the next bin. With cuts "10","20": "5" gives [1,0,0], "15" gives [0,1,0],
          // "20" gives [0,0,1]. A non-numeric value throws NumberFormatException.
          if (value.toDouble < f.toDouble) {
            binsOfFeature = binsOfFeature.updated(i, 1.0)
            foundIt = true
          } else {
            i = i + 1
          }
        }
        // Values at or above every cut point land in the extra last bin.
        if (!foundIt){
          binsOfFeature = binsOfFeature.updated(i, 1.0)
        }
      }
    }
    binsOfFeature
  }

}

object Encoding extends Serializable {
  def oneHot(schema: StructType, dictionary: Array[(String, DataMiningType, Array[String])], // dictionary without label
            row: Seq[Any]): Array[List[Double]] = {
    new Encoding(schema, dictionary).toBinaryFeatures(row)
  }
}
