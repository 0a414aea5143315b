/*
 * An empty class whose only trait is being Java-serializable.
 */
package org.talend.datascience.types

class DataMiningType() extends Serializable {}
