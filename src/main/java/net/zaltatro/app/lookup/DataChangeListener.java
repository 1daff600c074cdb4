/*
 * Callbacks reporting an added or removed row by DataType and row id.
 */
package net.zaltatro.app.lookup;

public interface DataChangeListener {
	void onItemAdded(DataType type, long rowId);
	
	void onItemRemoved(DataType type, long rowId);
}
