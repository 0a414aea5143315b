/*
 * Declares a case class with no fields that extends DataMiningType, so any two instances compare
 * equal and can be matched by type.
 */
package org.talend.datascience.types

case class Categorical() extends DataMiningType
