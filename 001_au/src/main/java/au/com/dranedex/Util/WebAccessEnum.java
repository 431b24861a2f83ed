/*
 * Two-value allow/deny setting, serialised by XStream through its enum converter.
 */
package au.com.dranedex.Util;

import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.enums.EnumConverter;

@XStreamConverter(value = EnumConverter.class)
public enum WebAccessEnum {
	ALLOW,
	DENY
}
