package au.com.dranedex.Util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for specifying the URL under which the web service can be invoked
 * <p>
 * By default can call web services under "/api" in the URL path.<br>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WebPath {
	/**
	 * The root path of the web service, prefixed to the path of each of its methods
	 */
	String value() default "/api";
}
