package au.com.dranedex.Util;

/** 
 * Actions that can be authorised against a resource
 */
public enum AuthorisationActionEnum {
	/**
	 * Passed with a method name to resolveRole to find the required roles.
	 */
	READ,
	WRITE,
	DELETE

}
