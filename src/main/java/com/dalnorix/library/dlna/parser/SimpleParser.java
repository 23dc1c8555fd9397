/*
 * Reads an XML document from a stream or a string and collects every arg element into a map. The
 * element's first attribute value becomes the key and its second the value. Both public entry
 * points build a pull parser and share the same event loop.
 */
package com.dalnorix.library.dlna.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SimpleParser {

	public Object parse(InputStream in) throws IOException,
			XmlPullParserException {
		return parseStream(in);
	}

	public Object parse(String xml) throws IOException,
			XmlPullParserException {
		return parseString(xml);
	}

	public Map<String, String> parseStream(InputStream in) throws IOException,
			XmlPullParserException {

		XmlPullParser parser = Xml.newPullParser();
		// The stream is read as UTF-8.
		parser.setInput(in, "utf-8");
		return parse(parser);
	}

	public Map<String, String> parseString(String xml) throws IOException,
			XmlPullParserException {

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));

		return parse(parser);
	}

	protected final Map<String, String> parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {

		Map<String, String> data = new HashMap<String, String>();

		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			String tagName = parser.getName();

			switch (eventType) {
			case XmlPullParser.START_TAG:
				// arg elements are picked up at any depth. Attribute order decides which value is
				// the key and which the value, and a later arg with the same key replaces the
				// earlier one.
				if ("arg".equals(tagName)) {
					data.put(parser.getAttributeValue(0),
							parser.getAttributeValue(1));
				}
				break;
			}

			eventType = parser.next();
		}
		return data;
	}
}
