package org.talend.datascience.mllib.pmml.imports

import org.dmg.pmml.{DataDictionary, Model}

/** An importer for PMML Model object. */
private[mllib] trait PMMLModelImport {
  val pmmlModel: Model
  val pmmlDataDict: DataDictionary
  /**
   * Returns Any, so callers must cast to the concrete model.
   */
  def generateMLlibModel(): Any
}
