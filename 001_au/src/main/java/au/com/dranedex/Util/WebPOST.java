package au.com.dranedex.Util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * HTTP POST Annotation for enforcing authentication and authorisation on accessing a method within the {@link WebServer}.
 * <p>
 * HTTP Request URL will be based on the web path of the class the method belongs to. Any parameters will be taken from the HTTP request.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WebPOST {
	/** Defines the level of authentication that the end user needs to be able to use the web service. Default = just needs to be logged in. */
	WebSecurityAuthenticationEnum Authentication() default WebSecurityAuthenticationEnum.AUTHENTICATED;
	/** Defines what the minimum action needs to be when verifying authorisation of the end user for this method. */
	AuthorisationActionEnum Action();
	/** Defines the authorisation context when verifying authorisation of the end user for this method. */
	String AuthContext() default "";
	/** When set to true, indicates that the method can only be used from being called from within the hosting application itself - no external access allowed. */
	boolean AdminAccessOnly() default false;
	/**
	 * The relative web service path of the method, appended to the class web path. When not entered the class web path alone is used.
	 */
	String Path() default "";
}
