package org.talend.datascience.mllib.pmml.imports

import java.io.ByteArrayInputStream
import java.io.File
import javax.xml.transform.stream.StreamSource

import org.apache.spark.SparkContext
import org.jpmml.model.JAXBUtil

/**
 * Factory object to import Model in PMML to MLLib
 */
object ModelImporter {

  /**
   * Factory method to import Model in PMML to MLLib
   */
  def fromPMML(streamSource: StreamSource): Any = {
    val pmml = JAXBUtil.unmarshalPMML(streamSource)
    val modelImport = ModelImportFactory.createModelImport(pmml)
    modelImport.generateMLlibModel()
  }

  def fromPMML(localPath: String): Any = {
    fromPMML(new StreamSource(new File(localPath)))
  }

  /**
   * Factory method to import Model Local-FS or HDFS
   */
  def fromPMML(sc: SparkContext, dfsPath: String): Any = {
    // Only the first file matched by dfsPath is read, whole, into memory; first() throws if
    // nothing matches.
    val pmmlString = sc.wholeTextFiles(dfsPath, 1).first()._2
    // getBytes() uses the platform default charset, which may differ from the file's encoding.
    val pmmlInputStream = new ByteArrayInputStream(pmmlString.getBytes())
    fromPMML(new StreamSource(pmmlInputStream))
  }

}
