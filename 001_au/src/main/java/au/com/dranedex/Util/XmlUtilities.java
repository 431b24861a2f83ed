/*
 * Builds an XStream converter on StAX without object references that skips unknown elements and
 * limits deserialisable types to XStream's defaults plus classes under the two listed package
 * trees.
 */
package au.com.dranedex.Util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

/**
 * XML converter helpers 
 */
public class XmlUtilities {

	/**
	 * XML converter
	 * @return
	 */
	public static XStream getConverter()
	{
		XStream converter = new XStream(new StaxDriver()) {
		};

		converter.setMode(XStream.NO_REFERENCES);
		
        // safety
        converter.ignoreUnknownElements();
        XStream.setupDefaultSecurity(converter); 
        converter.allowTypesByWildcard(new String[] { "au.com.dranedex.**" });
        converter.allowTypesByWildcard(new String[] { "au.com.dorrodor.**" });
        
		return converter;
	}
}
