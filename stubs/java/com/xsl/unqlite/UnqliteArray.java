// Stand-in for com.xsl.unqlite.UnqliteArray (the unqlite-backed array library, not on Maven Central):
// a small in-memory list of file paths with only the members the app calls.
package com.xsl.unqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A growing list of strings; the name only matters to the real, stored array. A finder adds paths
 * on its worker thread while the adapters read them on the main thread, so every member is
 * synchronized.
 */
public class UnqliteArray {

    private final List<String> items = new ArrayList<>();

    public UnqliteArray(String name) {
    }

    public synchronized void add(String value) {
        items.add(value);
    }

    public synchronized String get(int index) {
        return items.get(index);
    }

    public synchronized int size() {
        return items.size();
    }
}
