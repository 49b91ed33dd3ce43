/*
 * parse walks the XML with a pull parser and builds one FolderContents per key, filling it with
 * the string values that follow. The stream is always closed, and XML errors come back as
 * IOException.
 */
package com.daldania.xunle.util;

import android.util.Xml;

import com.daldania.xunle.model.FolderContents;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads a plist whose root dict maps each folder name (key) to an array of strings, in document
 * order: citylist.plist holds provinces and their cities.
 */
public class PlistParser {

	public static ArrayList<FolderContents> parse(InputStream in) throws IOException {
		ArrayList<FolderContents> result = new ArrayList<FolderContents>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			FolderContents folder = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// dict, array and plist tags are skipped, as are all text and end events.
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("key".equals(parser.getName())) {
					folder = new FolderContents();
					// nextText moves the parser to the matching end tag, so the loop's next()
					// continues after it. A key A followed by an array of strings x and y gives
					// folder A with [x, y].
					folder.setFolderName(parser.nextText().trim());
					folder.setFileNames(new ArrayList<String>());
					result.add(folder);
				} else if ("string".equals(parser.getName()) && folder != null) {
					// Strings before the first key have no folder and are dropped; a repeated key
					// starts a second folder.
					folder.getFileNames().add(parser.nextText().trim());
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
		return result;
	}
}
