/*
 * A HashMap from thread id to ThreadItem that also keeps the values in a list, in the order they
 * were last added. put and remove go through addEntry and removeEntry so the list follows the map,
 * and re-adding a key moves its item to the end. getEntries returns the live list.
 */
package com.jalrelia.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.jalrelia.model.ThreadItem;

public final class OrderedEntryMap extends HashMap {
	List insertionOrder = new ArrayList();

	public final ThreadItem removeEntry(Object key) {
		insertionOrder.remove(get(key));
		return (ThreadItem) super.remove(key);
	}

	public final ThreadItem addEntry(String threadId, ThreadItem item) {
		insertionOrder.remove(get(threadId));
		insertionOrder.add(item);
		return (ThreadItem) super.put(threadId, item);
	}

	public final List getEntries() {
		return insertionOrder;
	}

	@Override
	public final Object put(Object key, Object value) {
		return addEntry((String) key, (ThreadItem) value);
	}

	@Override
	public final Object remove(Object key) {
		return removeEntry(key);
	}
}
