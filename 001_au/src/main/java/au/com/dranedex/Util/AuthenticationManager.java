package au.com.dranedex.Util;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class acts as the overall manager of session/access tokens for the application
 * 
 * <pre>
 * Authenticates users through the configured identity provider and evicts expired session tokens on the configured cycle.  
 * As each token is maintained in memory by the Java application they will be lost if the process restarts.  
 * 
 * </pre>
 */

public class AuthenticationManager {

	 private static Logger logger = LoggerFactory.getLogger(AuthenticationManager.class);

	 /**
	  * Keyed by session key. A concurrent map lets the eviction thread walk the tokens while
	  * request threads add and read them.
	  */
	 private Map<String, AuthenticationToken> Tokens = new ConcurrentHashMap<>();
	 private SecureRandom random = new SecureRandom();
	
	 private int MaxTokenLifeMins;
	 private int TokenExpiryMins;
	 private int TokenEvictionCycleMins;
	 private IdentityProviderInt IdentityProvider;
	 private AuthorisationProviderInt AuthorisationProvider;
	 private String AdminRole;
	 
	 /** Private constructor */
	 private AuthenticationManager () {}
	 
	 /** Bill Pugh singleton implementation */
	 private static class SingletonHolder { 
             private static AuthenticationManager instance = new AuthenticationManager();
     }

    /** Access the single instance  */
	public static AuthenticationManager getInstance() {
        return SingletonHolder.instance;
    }
	
	
	/** 
	 * Initialise the Authentication manager 
	 * 
	 * <pre>
	 * Reads the authentication configuration to read details for the user store  
	 * and the eviction times for session keys.
	 * </pre>
	 */
     public void configure(AuthenticationConfig settings) throws Exception {
    	 Util_Logger.info(logger, "Initialising authentication manager");
    	 // All three timings are in minutes. A null setting falls back to the default given on its
    	 // line.
    	 MaxTokenLifeMins = settings.MaxTokenLifeMins != null ? settings.MaxTokenLifeMins : 1440;  // Default to 24 hours
    	 TokenExpiryMins = settings.TokenExpiryMins != null ? settings.TokenExpiryMins : 60;  // Default to 1 hour
    	 TokenEvictionCycleMins = settings.TokenEvictionCycleMins !=  null ? settings.TokenEvictionCycleMins : 5; // Default to 5 minutes
    	 
    	 // Pass the configuration onto the user store to read the credentials and target repository
    	 IdentityProvider = (IdentityProviderInt)Class.forName(settings.IdentityProvider).getDeclaredConstructor().newInstance();	
    	 // Every public method below delegates to this provider, so configure must run before any
    	 // login or user call.
    	 IdentityProvider.configure(settings);
    	 
    	 // Resolve the authorisation provider
    	 AuthorisationProvider = (AuthorisationProviderInt)Class.forName(settings.AuthorisationProvider).getDeclaredConstructor().newInstance();
    	 // checkAuthorisation accepts this role for every action, on top of the roles the provider
    	 // resolves.
    	 AdminRole = settings.AdminRole;
    	 
    	 // Kick off the token eviction cycle as a daemon process
    	 Executors.newScheduledThreadPool(1, new ThreadFactory() { 
    		 @Override
    		 public Thread newThread(Runnable runnable) {
    			 Thread thread = Executors.defaultThreadFactory().newThread(runnable);
    			 thread.setName("AUTHENTICATION_TOKEN_MANAGER");
    			 // Daemon, so the eviction thread never keeps the JVM running on shutdown.
    			 thread.setDaemon(true);
    			 return thread;
    		 }
    	 }).scheduleWithFixedDelay(new Runnable(){
    		 @Override
    		 public void run(){	
    			 // The first run is one minute after configure. Each later run starts
    			 // TokenEvictionCycleMins after the previous one ends.
    			 AuthenticationManager.getInstance().expireTokens();
    		 }
    	 }, 1, TokenEvictionCycleMins, TimeUnit.MINUTES);
     }
     
     /**
	  * Tests if authentication has been configured for this application
	  */
     public boolean isEnabled() {
    	 // Enabled only once configure has set the identity provider.
    	 return IdentityProvider != null;
     }
     
     /** 
      * Creates and stores a new unique session token and an associated session ID 
      */
     private AuthenticationToken createToken(IdentityPrincipal IssuedTo) {
    	 AuthenticationToken token = new AuthenticationToken();
    	 token.IssuedTo = IssuedTo;
    	 token.Created = new Date();
    	 token.LastAccessed = token.Created;
    	 // BigInteger drops leading zeros, so keys are not always 32 characters. For example, any
    	 // value below 2^124 prints as 31 hex digits or fewer.
    	 token.SessionKey = new BigInteger(128, random).toString(16).toUpperCase();  // create a 128 bit uppercase hex encoded session token
    	 // The same key issued twice would replace the earlier token.
    	 Tokens.put(token.SessionKey, token);
    	 return token;
     }
     
     /**
      * Removes any tokens as nominated by the eviction cycle
      * 
      * <pre>
      * This method is normally executed by the internal scheduling daemon.
      * </pre>
      */
     private void expireTokens() {
    	 Util_Logger.info(logger, "Validating authentication token registry");
    	 
    	 // Expired tokens are collected first and removed after the walk.
    	 List<AuthenticationToken> remove = new ArrayList<AuthenticationToken>();
    	 Date now = new Date();
    	 
    	 for (AuthenticationToken token : Tokens.values()) {
    		 
    		 // Example: created at 09:00 with the 1440 minute default, the token expires after
    		 // 09:00 the next day, however often it is used.
    		 Date maxLife = Util.dateOffset(token.Created, MaxTokenLifeMins, Calendar.MINUTE);
    		 // Example: last used at 10:00 with the 60 minute default, the token is removed by the
    		 // first cycle that runs after 11:00.
    		 Date maxInactive = Util.dateOffset(token.LastAccessed,TokenExpiryMins, Calendar.MINUTE);
    		 
    		 // Check if the token has exceeded the maximum life or has exceeded the acceptable inactive period
    		 if (now.after(maxLife)) {
    			 // Maximum life is checked first, so a token past both limits is logged once, with
    			 // this reason.
    			 Util_Logger.info(logger, "Expiring token [" + token.SessionKey + "] issued to user " + token.IssuedTo.User_Id + ", maximum token life exceeded");
    			 remove.add(token);
    		 } else if (now.after(maxInactive)) {
    			 Util_Logger.info(logger, "Expiring token [" + token.SessionKey + "] issued to user " + token.IssuedTo.User_Id + ", token inactivity");
    			 remove.add(token);
    		 }
    	 }
    	
    	 // Finally loop through the expired tokens and remove them from the registry, use the Token collection synchronise block to ensure no collisions
    	 synchronized (Tokens) {
			 for (AuthenticationToken expired : remove) {
				 Tokens.remove(expired.SessionKey);
			 }
    	 }
     }
      
      /**
       * Verifies a session token is valid and if it is will flag the token as recently used 
       * 
       * <pre>
       * A successful validation of the token refreshes the inactivity timer.
       * An unknown token raises an exception.
       * </pre>
       */
     public boolean validateToken(String sessionKey) throws Exception {
    	 
    	 int loggedInUsers = 0;
    	 
    	 // ConcurrentHashMap.get throws NullPointerException for a null session key.
    	 AuthenticationToken token = Tokens.get(sessionKey);
    	 
    	 // Verify if token can be resolved
    	 if (token != null) {
			 // Only the inactivity timer moves. Created is left alone, so the maximum life still
			 // applies.
			 token.LastAccessed = new Date();
			 return true;
		 } else {
			 // An unknown or already evicted key always throws; this method never returns false.
			 throw new Exception("Invalid token");
		 }
     }
     
     /** 
      * Will return the details for the selected session token
      */
     private AuthenticationToken getTokenDetail(String sessionKey) throws Exception {
    	 // Null for an unknown or evicted key.
    	 return Tokens.get(sessionKey); 
     }
     
     /**
      * Changes the password for the selected user
      */
      public void updatePassword(String userId, String password) throws Exception {
    	  IdentityProvider.updatePassword(userId, password);
      }
            
     /** 
       * Create, if possible the session token for the selected user. Returns null if user not authenticated
       */
     public String authenticateUser(String userId, String password) throws Exception {
    	 
    	 Util_Logger.info(logger, "Received login request for user " + userId);
    	 
    	 String token = null;
    	 
    	 try {
	    	 // A null principal means the credentials were rejected, and the method returns null.
	    	 // Provider exceptions are logged and rethrown.
	    	 IdentityPrincipal authenticated = IdentityProvider.authenticateUser(userId, password);
	    	 
	    	 if (authenticated != null) {	 
	    		 token = createToken(authenticated).SessionKey;
	    		 Util_Logger.info(logger, "Successfully logged in user " + userId + ", issued token");
	    	 } else {
	    		 Util_Logger.warning(logger, "Failed login attempt for user " + userId);
	    	 }
    	 } catch (Exception e) {
    		 Util_Logger.warning(logger, "Error processing login attempt for user " + userId + ": " + e.getMessage(), e);
    		 throw e;
    	 }
    	 return token; 
     }
     
      /** 
       * Return the user role mappings
       */
     public List<IdentityRole> getRoles() {
    	 return IdentityProvider.getRoles();
     }
     
      /** 
       * Return the identifier of the current provider
       */
     public String getProviderId() {
    	 return IdentityProvider.getId();
     }
     
      /** 
       * Persist any changes to the role mappings
       */
     public void updateRoles(List<IdentityRole> roles) throws Exception {
    	 // Each result entry belongs to the role at the same index. A positive count is logged as
    	 // an update, anything else as an insert.
    	 int[] result = IdentityProvider.updateRoles(roles);
    	 if (result != null) {
    		 for (int i = 0; i < result.length; i++) {
    			 if (result[i] > 0) {
    				 Util_Logger.info(logger, "Updated role " + roles.get(i).Role_Id);	 
    			 } else {
    				 Util_Logger.info(logger, "Inserted role " + roles.get(i).Role_Id);
    			 }
    		 }
    	 }
     }
     
     /** 
      * Retrieve a list of the application users from the identity provider
      */
    public List<IdentityPrincipal> getUsers() {
    	return IdentityProvider.getUsers();
    }
    
    /** 
     * Persist any changes to a principal and their role mappings
     */
    public void createUser(IdentityPrincipal user) throws Exception {
    	// A null user is skipped without a log entry.
    	if (user != null) {
	    	IdentityProvider.createUser(user);
	    	int activeRoles = 0;
	    	if (user.Roles != null) {
	    		for (IdentityRole role : user.Roles) {
	    			// This count is used only in the log message.
	    			if (Util.intToBoolean(role.Is_Active)) {
	    				activeRoles++;
	    			}
	    		}
	    	}
	    	Util_Logger.info(logger, "Saved user " + user.User_Id + " [" + (Util.intToBoolean(user.Is_Active) ? "Active" : "Inactive") + "] with " + activeRoles + " active roles");
    	}
    }
    
    /**
     * Verifies if the user associated with the token has at least one of the nominated roles
     */
    private boolean checkRoles(List<String> requiredRoles, AuthenticationToken token) {
    	// Role names match case-insensitively, and one match with any required role is enough.
    	if (token.IssuedTo.Roles != null) {
    		for (IdentityRole role : token.IssuedTo.Roles) {
    			if (requiredRoles != null) {
    				for (String required : requiredRoles) {
    					if (required.equalsIgnoreCase(role.Role_Id)) {
    						return true;
    					}
    				}
    			}
    		}
    	}
    	return false;
    }
    
    /**
     * Verify authorisation to perform an action for the user associated with the session token
     */
    public boolean checkAuthorisation(String sessionKey, String user, boolean formChange, String method, AuthorisationActionEnum action) {
    	boolean isAuthorised = false;
    	try {
    		// Determine the list of roles that the required role is dependent on
    		List<String> requiredRoles = new ArrayList<String>();
    		// A form change asks for no role from the provider, so only the admin role grants it.
    		if (!formChange) {
    			requiredRoles = AuthorisationProvider.resolveRole(method, action);
    		}
    		
    		// Add the super role to allow complete authorisation
    		requiredRoles.add(AdminRole);
    		
    		// Get the token and see if the user has any of the required roles
    		AuthenticationToken token = getTokenDetail(sessionKey);
    		// An unknown or evicted key is denied without a log entry.
    		if (token != null) {
    			isAuthorised = checkRoles(requiredRoles, token);
    			if (!isAuthorised) {
    				Util_Logger.warning(logger, "Denied access to [" + token.IssuedTo.User_Id + "] to resource [" + user + "]");
    			}
    		}
    	} catch (Exception e) {
    		// Any failure ends in denial, never an exception to the caller.
    		Util_Logger.errorNoRaise(logger, "Unable to perform authorisation: " + e.getMessage(), e);
    	}
    	return isAuthorised;
    }
    
    /**
     * Resolve the authorised context for the user associated with the session token
     */
    public String getAuthorisedContext(String sessionKey) throws Exception {
    	AuthenticationToken token = getTokenDetail(sessionKey);
    	return AuthorisationProvider.resolveRolesToContext(sessionKey, token.IssuedTo.User_Id, AdminRole, token.IssuedTo.Roles);
    }
}
