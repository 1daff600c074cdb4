/*
 * Kinds of data that a DataChangeListener reports changes for.
 */
package net.zaltatro.app.lookup;

public enum DataType {
	CONTACT,
	SMS,
	CALLLOG
}
