/*
 * Holds the ALS training settings as an immutable case class with defaults, and renders them as a
 * summary line whose fields depend on the preference mode.
 */
package org.talend.datascience.mllib.recommendation

case class ALSParams(
                      rank: Int = 10,
                      numIteration: Int = 15,
                      lambda: Double = 0.01,
                      implicitPrefs: Boolean = false,
                      alpha: Double = 1.0,
                      numUserBlocks: Int = -1,
                      numProductBlocks: Int = -1,
                      checkpointInterval: Int = 10
                    ) {

    override def toString(): String =
      // Alpha is shown only for implicit training; the leading newline starts the summary on its
      // own line.
      if (implicitPrefs) {
        s"\nALS implicit training Params [rank=$rank, numIterations=$numIteration, lambda=$lambda, alpha=$alpha]"
      } else {
        s"\nALS explicit training Params [rank=$rank, numIterations=$numIteration, lambda=$lambda]"
      }
  
}
