// Stand-in for the vendored measurement SDK (obfuscated Nielsen App SDK): its in-memory table of ping records.
package com.app.pending;

import java.util.HashMap;
import java.util.Map;

class PingStore
{
	private final Map<Integer, PingRecord> records = new HashMap<Integer, PingRecord>();
	private int nextId = 1;

	synchronized int add(PingRecord record)
	{
		int id = nextId++;
		records.put(id, record);
		return id;
	}

	synchronized PingRecord findRecord(int id) { return records.get(id); }

	PingRecord getRecord(int id) { return findRecord(id); }
}
