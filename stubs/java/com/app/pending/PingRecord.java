// Stand-in for the vendored measurement SDK (obfuscated Nielsen App SDK): a stored ping (URL template, its
// dictionary and the ping type).
package com.app.pending;

class PingRecord
{
	private final String url;
	private final Dictionary dictionary;
	private final int type;

	PingRecord(String url, Dictionary dictionary, int type)
	{
		this.url = url;
		this.dictionary = dictionary;
		this.type = type;
	}

	String getUrl() { return url; }

	Dictionary getDictionary() { return dictionary; }

	int getType() { return type; }
}
