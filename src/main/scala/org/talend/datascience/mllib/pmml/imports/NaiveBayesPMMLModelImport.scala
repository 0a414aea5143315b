/*
 * Converts a PMML naive Bayes model and its data dictionary into a NaiveBayesRegularRecordsModel.
 * generateMLlibModel walks the Bayes inputs once, collecting discretization bin edges for each
 * continuous field and lists of counts per target for each feature. It then pairs each output
 * target with its total count and those lists, and finally builds one schema entry for each
 * data-dictionary field. The bin map must be filled before the schema step, because continuous
 * fields read their edges from it.
 */
package org.talend.datascience.mllib.pmml.imports

import scala.collection.JavaConversions.{
  iterableAsScalaIterable,
  asScalaBuffer,
  setAsJavaSet,
  mapAsJavaMap
}

import org.apache.spark.mllib.classification.talend.NaiveBayesRegularRecordsModel

import org.dmg.pmml.naive_bayes.{
  NaiveBayesModel => PMMLNaiveBayesModel
}
import org.dmg.pmml.{DataDictionary, Discretize}
import org.talend.datascience.types.{Categorical, Continuous}

private[mllib] class NaiveBayesPMMLModelImport(inputPmmlModel: PMMLNaiveBayesModel,
                              dataDict: DataDictionary) extends PMMLModelImport {
  val pmmlModel = inputPmmlModel
  val pmmlDataDict = dataDict

  override def generateMLlibModel() = {
    // structures to construct the model
    var schema: Array[(String, Any, Array[String])] = Array()
    // One tuple per output target: its label, its total count, and one list of counts for each
    // feature in Bayes-input order.
    var value: Array[(String, Long, Array[List[Double]])] = Array()
    var mapDiscretizeBins: Map[String, Array[String]] = Map()
    var mapSegmentedFeatures: Map[String, Array[List[Double]]] = Map()

    // get bins
    for (bayesInput <- pmmlModel.getBayesInputs) {
      if (bayesInput.getDerivedField != null) {
        val discretize = bayesInput.getDerivedField.getExpression.asInstanceOf[Discretize]
        var vectBins: Array[String] = Array()

        for (bin <- discretize.getDiscretizeBins) {
          // Only closedOpen bins contribute, and each contributes its left margin, so the array
          // holds the lower edges of the bins in bin order.
          if (bin.getInterval.getClosure.value == "closedOpen") {
            vectBins = vectBins :+ bin.getInterval.getLeftMargin.toString
          }
        }

        mapDiscretizeBins += (discretize.getField.getValue -> vectBins)
      }

      // get counts
      var mapInputCounts: Map[String, List[Double]] = Map()

      // TODO: avoid counting if the frequencies have already been counted in PairCounts
      if (!bayesInput.getPairCounts.isEmpty) {
        // Gathers each target's counts across this feature's pair counts in order; for example,
        // pair counts yes:3,no:1 then yes:2,no:4 give yes->List(3,2) and no->List(1,4).
        for (pairCounts <- bayesInput.getPairCounts) {
          for (inputTargetValueCount <- pairCounts.getTargetValueCounts.getTargetValueCounts) {
            val key = inputTargetValueCount.getValue.toString
            if (setAsJavaSet(mapInputCounts.keySet).contains(inputTargetValueCount.getValue)) {
              val list: List[Double] = mapInputCounts(key)
              mapInputCounts += (key -> (list ::: List(inputTargetValueCount.getCount.doubleValue())))
            } else {
              mapInputCounts += (key -> List(inputTargetValueCount.getCount.doubleValue()))
            }
          }
        }

        // TODO: see how to use one line instead of checking if not empty every time
        if (mapSegmentedFeatures.nonEmpty) {
          // Later features append their list to each target already present; mapInputCounts(f._1)
          // throws if a target seen earlier is absent for this feature.
          mapSegmentedFeatures = mapSegmentedFeatures.map {
            f => (f._1, f._2 :+ mapInputCounts(f._1))
          }
        } else {
          // The first feature with pair counts fixes the set of target keys.
          mapSegmentedFeatures = mapInputCounts.map {
            f => (f._1, Array(f._2))
          }
        }
      }
    }

    // get tuples
    value = pmmlModel.getBayesOutput.getTargetValueCounts
      .map(
        outputTargetValueCount =>
          (outputTargetValueCount.getValue.toString,
            outputTargetValueCount.getCount.longValue(),
            mapAsJavaMap(mapSegmentedFeatures).get(outputTargetValueCount.getValue))
      ).toArray

    // get features dictionaries
    for (datafield <- pmmlDataDict.getDataFields) {
      val fieldName = datafield.getName.getValue
      val fieldDictionary = datafield.getOpType.value match {
        case "categorical" => {
          var vect: Array[String] = Array()
          for (value <- datafield.getValues) {
            vect :+= value.getValue.toString
          }
          (new Categorical, vect)
        }
        // Needs a bin entry for this field from a discretized Bayes input; otherwise the map
        // lookup throws NoSuchElementException.
        case "continuous" => {
          (new Continuous, mapDiscretizeBins(fieldName))
        }
      }
      schema :+= (fieldName, fieldDictionary._1, fieldDictionary._2)
    }

    new NaiveBayesRegularRecordsModel(schema, value)
  }
}
