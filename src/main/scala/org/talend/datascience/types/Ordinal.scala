/*
 * Declares a case class with no fields that extends DataMiningType; since it holds no values, all
 * its instances are equal.
 */
package org.talend.datascience.types

import scala.collection.JavaConversions._

case class Ordinal() extends DataMiningType
