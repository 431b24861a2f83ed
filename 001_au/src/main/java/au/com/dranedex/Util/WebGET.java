/*
 * Runtime method annotation declaring a GET endpoint's authorisation action, authentication mode
 * (authenticated by default), context parameter name, admin-only flag and optional path.
 */
package au.com.dranedex.Util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface WebGET {
	
	WebSecurityAuthenticationEnum Authentication() default WebSecurityAuthenticationEnum.AUTHENTICATED;
	AuthorisationActionEnum Action();
	String AuthContext() default "";
	boolean AdminAccessOnly() default false;
	public String Path() default "";

}
