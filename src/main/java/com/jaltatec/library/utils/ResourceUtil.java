package com.jaltatec.library.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads resources into collections.
 */
public class ResourceUtil {

    /**
     * Reads an xml resource whose elements carry a key attribute and text, such as
     * &lt;item key="com.example.app"&gt;Example&lt;/item&gt;, into key to text. Elements without a
     * key are skipped.
     */
    public static Map<String, String> getHashMapResource(Context context, int xmlId) {
        Map<String, String> map = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(xmlId);
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String key = parser.getAttributeValue(null, "key");
                    if (key != null) {
                        map.put(key, parser.nextText());
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            throw new RuntimeException("xml resource " + xmlId + ": " + e.getMessage(), e);
        } finally {
            parser.close();
        }
        return map;
    }
}
