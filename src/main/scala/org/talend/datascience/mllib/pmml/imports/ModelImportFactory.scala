/*
 * Picks an importer for the first model in a parsed PMML document, building a naive Bayes importer
 * with the document's data dictionary and raising IllegalArgumentException for an empty document
 * or any other model type.
 */
package org.talend.datascience.mllib.pmml.imports

import org.dmg.pmml.PMML

import org.dmg.pmml.naive_bayes.NaiveBayesModel

/** Factory to create the PMML model importer according to the model */
private[mllib] object ModelImportFactory {

  def createModelImport(pmml: PMML): PMMLModelImport = {
    if (pmml.getModels.size == 0) {
      throw new IllegalArgumentException("No model find in: " + pmml.getClass)
    }
    // Any models after the first are ignored.
    val pmmlModel = pmml.getModels.get(0)
    pmmlModel match {
      case m: NaiveBayesModel =>
        new NaiveBayesPMMLModelImport(m, pmml.getDataDictionary)
      case _ =>
        throw new IllegalArgumentException("Import not supported for model: " + pmmlModel.getClass)
    }
  }
}
