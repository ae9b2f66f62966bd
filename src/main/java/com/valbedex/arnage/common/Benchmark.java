/*
 * Records labelled events with the milliseconds elapsed since a start time into one shared list
 * reached through getInstance, and toString prints them one per line as "label -> ms". clear
 * resets the start time and empties the list, so later events are measured from that call.
 */
package com.valbedex.arnage.common;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Benchmark
{
	private long mStart;
	private List<Entry> mData;

	private static Benchmark sInstance;

	private Benchmark()
	{
		mStart = Calendar.getInstance().getTimeInMillis();
		mData = Collections.synchronizedList(new LinkedList<Entry>());
	}

	public static Benchmark getInstance()
	{
		if(sInstance == null)
		{
			sInstance = new Benchmark();
		}

		return sInstance;
	}

	public void clear()
	{
		mStart = Calendar.getInstance().getTimeInMillis();
		mData.clear();
	}

	public void recEvent(String pLabel)
	{
		// Elapsed time is now minus mStart; a start at 1000 ms and an event at 1250 ms stores 250.
		mData.add(new Entry(pLabel, Calendar.getInstance().getTimeInMillis() - mStart));
	}

	private class Entry
	{
		private String mKey;
		private Long mValue;

		public Entry(String pKey, Long pValue)
		{
			mKey = pKey;
			mValue = pValue;
		}

		public String getKey()
		{
			return mKey;
		}

		public Long getValue()
		{
			return mValue;
		}
	}

	public String toString()
	{
		String ret = "";

		// Iterating a synchronized list needs a lock on the list itself, because only its
		// individual calls such as add lock internally.
		synchronized(this.mData)
		{
			for(Entry tmp : mData)
			{
				ret += tmp.getKey() + " -> " + tmp.getValue() + "\n";
			}
		}

		return ret;
	}
}
