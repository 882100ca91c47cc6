// Stand-in for the vendored measurement SDK (obfuscated Nielsen App SDK): its in-memory ping tables. Table 1
// (UPLOAD) entries are sent at once and move to table 2 (PENDING) if the send fails; PendingUploadTask sends
// and retries table 2. An entry's custom params hold its metadata JSON (priority 7) or its URL.
package com.app.pending;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class PingSender
{
	static final int UPLOAD = 1;
	static final int PENDING = 2;

	private final CensusCore census;
	private final List<Entry> entries = new ArrayList<Entry>();
	private long nextId = 1L;

	PingSender(CensusCore census)
	{
		this.census = census;
	}

	synchronized long getCount() { return entries.size(); }

	// Entries of a table with from <= timestamp <= to (-1: no bound), ordered by time; limit 0 means all.
	synchronized List<Entry> getEntries(int table, long from, long to, int limit, boolean ascending)
	{
		List<Entry> found = new ArrayList<Entry>();
		for (Entry e : entries)
		{
			if ((e.table == table) && ((from < 0) || (e.timestamp >= from)) && ((to < 0) || (e.timestamp <= to)))
			{
				found.add(e);
			}
		}
		Comparator<Entry> byTime = new Comparator<Entry>()
		{
			public int compare(Entry a, Entry b)
			{
				return (a.timestamp != b.timestamp) ? Long.compare(a.timestamp, b.timestamp) : Long.compare(a.id, b.id);
			}
		};
		Collections.sort(found, ascending ? byTime : Collections.reverseOrder(byTime));
		if ((limit > 0) && (found.size() > limit))
		{
			found = new ArrayList<Entry>(found.subList(0, limit));
		}
		return found;
	}

	synchronized boolean delete(int table, long id)
	{
		for (Iterator<Entry> i = entries.iterator(); i.hasNext();)
		{
			Entry e = i.next();
			if ((e.table == table) && (e.id == id))
			{
				i.remove();
				return true;
			}
		}
		return false;
	}

	// Insert; returns the new entry's id.
	long add(int table, int recordId, int priority, long timestamp, String customParams)
	{
		Entry e;
		synchronized (this)
		{
			e = new Entry(nextId++, table, recordId, priority, timestamp, customParams);
			entries.add(e);
		}
		if (table == UPLOAD)
		{
			upload(e);
		}
		return e.id;
	}

	private void upload(final Entry e)
	{
		ProcessorManager manager = census.getProcessorManager();
		ProcessorManager.RequestHandler handler = manager.new RequestHandler("AppUpload")
		{
			public void onStart(String data, long id) { }

			public void onStop(String data, long id) { }

			public void onSuccess(String data, long id, ProcessorManager.Response response)
			{
				census.log('D', "Sent ping from UPLOAD - %s", new Object[] { data });
				delete(UPLOAD, e.id);
			}

			public void onFailure(String data, long id, Exception error)
			{
				census.log('W', "Failed sending ping from UPLOAD, moved to PENDING - %s", new Object[] { data });
				toPending(e);
			}
		};
		if (!manager.new Request("AppUpload", handler, 60000, 60000).send(2, e.customParams, e.priority, e.id))
		{
			toPending(e);
		}
	}

	private void toPending(Entry e)
	{
		if (delete(UPLOAD, e.id))
		{
			add(PENDING, e.recordId, e.priority, e.timestamp, e.customParams);
		}
	}

	static class Entry
	{
		private final long id;
		private final int table;
		private final int recordId;
		private final int priority;
		private final long timestamp;
		private final String customParams;

		Entry(long id, int table, int recordId, int priority, long timestamp, String customParams)
		{
			this.id = id;
			this.table = table;
			this.recordId = recordId;
			this.priority = priority;
			this.timestamp = timestamp;
			this.customParams = customParams;
		}

		long getId() { return id; }

		int getRecordId() { return recordId; }

		String getCustomParams() { return customParams; }

		int getPriority() { return priority; }

		long getTimestamp() { return timestamp; }
	}
}
