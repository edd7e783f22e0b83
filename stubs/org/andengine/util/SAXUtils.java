// Stand-in for the AndEngine API (not the engine).
package org.andengine.util;

import org.xml.sax.Attributes;

public class SAXUtils {
	public static String getAttribute(Attributes pAttributes, String pAttributeName,
			String pDefaultValue) {
		String value = pAttributes.getValue("", pAttributeName);
		return value != null ? value : pDefaultValue;
	}
}
