/*
 * Runtime method annotation giving a handler's response media type, plain text by default; names
 * map to headers by swapping the underscore for a slash.
 */
package au.com.dranedex.Util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface WebContent {

	public static enum MediaType {
		TEXT_PLAIN,
		TEXT_XML,
		APPLICATION_JSON,
		TEXT_CSV,
		TEXT_HTML,
	}
	
	MediaType value() default MediaType.TEXT_PLAIN;
	
}
