/*
 * Declares a case class with no fields that extends DataMiningType, so every instance equals every
 * other and matching works by type alone.
 */
package org.talend.datascience.types

case class Continuous() extends DataMiningType
