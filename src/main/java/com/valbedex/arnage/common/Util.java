/*
 * Static helpers for appending encoded query parameters, copying and reading streams, deleting
 * file trees, reading namespaced configuration attributes from XML, and converting Bundles to
 * JSON.
 */
package com.valbedex.arnage.common;

import android.os.Bundle;
import android.util.AttributeSet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class Util
{
	public static final int BUF_SIZE = 65536;
	public static final String NAMESPACE = "http://schemas.android.com/apk/lib/com.valbedex.arnage";

	public static String addParameters(String url, Bundle params)
	{
		if(params == null)
		{
			return url;
		}

		for(String key : params.keySet())
		{
			Object val = params.get(key);

			if(val == null)
			{
				continue;
			}

			// Add parameter
			url += ((url.indexOf("?") == -1) ? "?" : "&") + encodeURIComponent(key) + "=" + encodeURIComponent(val.toString());
		}

		return url;
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException
	{
		try
		{
			int sz;
			byte[] buf = new byte[BUF_SIZE];
			// Copying stops when read returns 0 or -1.
			while((sz = in.read(buf)) > 0)
			{
				out.write(buf, 0, sz);
			}
		}
		finally
		{
			// Close streams
			out.close();
			in.close();
		}
	}

	public static void deleteTree(File folder)
	{
		// Handle directory
		if(folder.isDirectory())
		{
			// Empty available files
			File[] files = folder.listFiles();
			// listFiles returns null on an I/O error, which is treated as an empty folder so the
			// recursion still reaches delete.
			for(File fileIter : ((files != null) ? files : new File[0]))
			{
				deleteTree(fileIter);
			}
		}

		// Delete empty folder
		folder.delete();
	}

	public static String encodeURIComponent(String str)
	{
		try
		{
			// Encode
			str = URLEncoder.encode(str, "UTF-8")

			// Encode spaces as %20
			.replaceAll("\\+", "%20")

			// Decode !, ', (, ), and ~
			.replaceAll("\\%21", "!")
			.replaceAll("\\%27", "'")
			.replaceAll("\\%28", "(")
			.replaceAll("\\%29", ")")
			.replaceAll("\\%7E", "~");
		}
		catch(UnsupportedEncodingException e)
		{

		}

		return str;
	}

	public static Bundle getConfig(XmlPullParser xml)
	{
		Bundle config = new Bundle();

		// Iterate through attributes
		String attr;
		String value;
		for(int i = 0, l = xml.getAttributeCount(); i < l; i++)
		{
			// Filter
			attr = xml.getAttributeNamespace(i);
			// Only attributes in NAMESPACE are kept, stored as strings under their local name.
			if((attr == null) || !attr.equals(Util.NAMESPACE))
			{
				continue;
			}

			value = xml.getAttributeValue(i);

			// Set config value
			config.putString(xml.getAttributeName(i), value);
		}

		return config;
	}

	public static Bundle getConfig(AttributeSet xml)
	{
		Bundle config = new Bundle();

		if(xml != null)
		{
			// Reads only zone and debug; an absent attribute is stored as null.
			for(String name : new String[]{"zone", "debug"})
			{
				config.putString(name, xml.getAttributeValue(Util.NAMESPACE, name));
			}
		}

		return config;
	}

	public static String getStreamAsString(InputStream... streams) throws Exception
	{
		char[] buf = new char[BUF_SIZE];
		StringBuilder out = new StringBuilder();

		int rd;
		for(InputStream stream : streams)
		{
			Reader in = new InputStreamReader(stream, "UTF-8");
			try
			{
				do
				{
					rd = in.read(buf);

					// A read of 0 characters loops again and -1 ends this stream; streams are
					// appended in order and each is closed even when a read fails.
					if(rd > 0)
					{
						out.append(buf, 0, rd);
					}
				}
				while(rd >= 0);
			}
			finally
			{
				in.close();
			}
		}

		return out.toString();
	}

	public static JSONObject toJSON(Bundle pData) throws JSONException
	{
		JSONObject json = new JSONObject();

		for(String key : pData.keySet())
		{
			Object data = pData.get(key);
			// Nested Bundles become nested JSONObjects recursively; other values are put as they
			// are.
			json.put(key, ((data instanceof Bundle) ? toJSON((Bundle)data) : data));
		}

		return json;
	}
}
