package com.jaltatec.library.utils;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtils {
	/**
	 * Each startTag element becomes a new mappingClass instance, which needs a no-arg constructor. A
	 * child tag found in attrs sets the field at the same index in fields, so both lists must line
	 * up.
	 */
	public static List<Object> parse(InputStream inputStream, Class<?> mappingClass, List<String> fields, List<String> attrs, String startTag){

		Log.v("rss", "开始解析XML.");


		XmlPullParser xmlPullParser;
		List<Object> objects = new ArrayList<>();
		Object currentObject = null;
		try {
			xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(inputStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {

					case XmlPullParser.START_TAG:
						if (startTag.equals(xmlPullParser.getName())) {
							// A nested startTag replaces the current object, and the earlier one
							// is dropped.
							currentObject = mappingClass.newInstance();
						}

						// Tags outside a startTag element are ignored while currentObject is null.
						if (currentObject != null && attrs.contains(xmlPullParser.getName())) {
							String tag = xmlPullParser.getName();
							// nextText leaves the parser on the child's END_TAG, and the next()
							// below steps past it.
							String value = xmlPullParser.nextText();
							// The value is always a String, so mapped fields must be String-typed.
							setFieldValue(currentObject, fields.get(attrs.indexOf(tag)), value);
						}
						break;
					case XmlPullParser.END_TAG:
						if (startTag.equals(xmlPullParser.getName()))
						{
							objects.add(currentObject);
							currentObject = null;
						}
						break;
					default:
						break;
				}
				eventType = xmlPullParser.next();
			}

			return objects;

		} catch (Exception e) {
			Log.e("rss", "解析XML异常：" + e.getMessage());
			throw new RuntimeException("解析XML异常：" + e.getMessage());
		}

	}

	public static void setFieldValue(Object object, String fieldName, Object fieldValue){
		try{
			// Only fields declared on the object's own class are found; superclass fields are not.
			Field field = object.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(object, fieldValue);
		}catch (Exception e){
			throw new RuntimeException();
		}
	}

}
