/*
 * Authenticates users against an in-memory copy of the user, role and grant tables read through
 * DbManager, and writes admin changes back to those tables. configure must run first: it stores
 * the AuthenticationConfig that every other method reads, checks the optional hex key, does the
 * first loadData and may start a background reload. loadData builds a fresh AuthIdentityConfig and
 * swaps it into the shared cache field, which authenticateUser, updatePassword, getUsers, getRoles
 * and createUser all read. The write methods other than updatePassword commit and then call
 * loadData, so the cache reflects the saved rows.
 */
package au.com.dranedex.Util;

import java.security.MessageDigest;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdentityProviderDB implements IdentityProviderInt {

	private static Logger logger = LoggerFactory.getLogger(IdentityProviderDB.class);

	private AuthenticationConfig authConfig;
	private AuthIdentityConfig cache;
	
	@Override
	public String getId() {
		return "LOCAL_IDENTITY_STORE";
	}

	@Override
	public void configure(AuthenticationConfig config) throws Exception {
		// validate parameters and load security data
		this.authConfig = config;

		// The key is optional, but when given it must be exactly 32 hex characters, which decode
		// to 16 bytes that encyptPassword mixes into every password hash.
		if (!Util.isBlank(this.authConfig.PasswordEncryptionKey)) {
			if (this.authConfig.PasswordEncryptionKey.length() != 32) {
				throw new Exception("Invalid parameter PasswordEncryptionKey, needs to be 32 digit hexadecimal key");
			}

			if (!Util.isHex(this.authConfig.PasswordEncryptionKey)) {
				throw new Exception("Invalid parameter PasswordEncryptionKey, needs to be 32 digit hexadecimal key");
			}
		}

		// load initial identity data
		loadData();
		
		// schedule a task to reload user data
		if (this.authConfig.CacheExpiryTimeMins > 0) {
			// A positive value starts a background reload; with zero or less, the cache only
			// changes when a write method calls loadData.
			scheduleCacheRefresh(this);
		} else {
			Util_Logger.warning(logger, "Missing Authenticaton configuration parameter CacheExpiryTimeMins, user cache will never expire");
		}
		
	}

	public void scheduleCacheRefresh(IdentityProviderDB provider) {
		final IdentityProviderDB provider_ = provider;
		
		// A single daemon thread named IDENTITY_CACHE_MANAGER does the reloads, so it does not
		// keep the JVM running at shutdown.
		ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, new ThreadFactory() {
			@Override 
			public Thread newThread(Runnable r) {
				Thread t = Executors.defaultThreadFactory().newThread(r);
				t.setName("IDENTITY_CACHE_MANAGER");
				t.setDaemon(true);
				return t;
			}
		});

		// The first reload runs one minute after configure, and each later run starts
		// CacheExpiryTimeMins minutes after the previous one ends; with 15 and quick loads, that
		// is about 1, 16 and 31 minutes. loadData catches Exception itself, so a failed load does
		// not stop later runs.
		scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
            	provider_.loadData();
            }
        }, 1, provider_.authConfig.CacheExpiryTimeMins, TimeUnit.MINUTES);		
		
	}

	/**
	 * Reads all three tables in full on one connection and builds a new cache; on any exception
	 * the previous cache stays installed and the error is only logged.
	 */
	public void loadData() {
		Connection dbc = null;

		try {
			dbc = DbManager.getDbConnection();

			// load users
			String sSQL = "select * from " + DbManager.getDbHandler().getTableReference(this.authConfig.DbSchema, this.authConfig.DbTableUsers);
			List<IdentityPrincipal> users = DbManager.selectObjects(dbc, IdentityPrincipal.class, this.authConfig.DbSchema, this.authConfig.DbTableUsers, sSQL);

			// load roles
			sSQL = "select * from " + DbManager.getDbHandler().getTableReference(this.authConfig.DbSchema, this.authConfig.DbTableRoles);
			List<IdentityRole> roles = DbManager.selectObjects(dbc, IdentityRole.class, this.authConfig.DbSchema, this.authConfig.DbTableRoles, sSQL);

			// load user grants
			sSQL = "select * from " + DbManager.getDbHandler().getTableReference(this.authConfig.DbSchema, this.authConfig.DbTableUserGrants);
			List<IdentityGrants> userGrants = DbManager.selectObjects(dbc, IdentityGrants.class, this.authConfig.DbSchema, this.authConfig.DbTableUserGrants, sSQL);

			// construct new cache
			AuthIdentityConfig tmpCache = new AuthIdentityConfig();

			{
				// Users are keyed by their upper-cased, trimmed User_Id, so " alice" and "ALICE"
				// share one entry and a later duplicate row replaces the earlier one.
				for (IdentityPrincipal u : users) {
					tmpCache.Users.put(u.User_Id.toUpperCase().trim(), u);
				}
			}

			{
				// Each grant is attached to its user's Roles list through the same key
				// normalisation; a grant whose user was not loaded is dropped.
				for (IdentityGrants g : userGrants) {
					IdentityPrincipal u = tmpCache.Users.get(g.User_Id.toUpperCase().trim());

					if (u != null) {
						u.Roles.add(g);
					}
				}
			}

			{
				for (IdentityRole r : roles) {
					tmpCache.Roles.add(r);
				}
			}
			
			// install cache
			if (this.cache == null) {
				this.cache = tmpCache;
			} else {
				synchronized (this.cache) {
					this.cache = tmpCache;
				}
			}
			
			Util_Logger.info(logger, "Loaded " + cache.Users.size() + " users from database");
			Util_Logger.info(logger, "Loaded " + cache.Roles.size() + " roles from database");
			
		} catch (Exception ex) {
			Util_Logger.errorNoRaise(logger, "Error loading user data from database: " + ex.getMessage(), ex);
		} finally {
			// Runs on both success and failure; dbc is still null here if getDbConnection threw.
			DbManager.freeDbConnection(dbc);
		}
	}

	// ------------------- Admin functions
	@Override
	public void updatePassword(String username, String password) throws Exception {
		
		// check call parameters
		if (Util.isBlank(username)) {
			throw new Exception("Missing Username");
		}
		
		if (Util.isBlank(password)) {
			throw new Exception("Missing Password");
		}
		
		// update user
		IdentityPrincipal user = cache.Users.get(username.toUpperCase().trim());

		// The lookup uses the same upper-case, trimmed key as loadData. The cached principal gets
		// the new hash before the database write, so other readers see it at once.
		if (user == null) {
			// user not found
			throw new Exception("Unknown user " + username);
		} else {
			user.Password = encyptPassword(password);
		}
		
		// save data
		Connection dbc = null;
		try {
			dbc = DbManager.getDbConnection();
		
			// Writes the whole principal row, including the new Password, then commits; no
			// loadData follows because the cached object was already changed.
			DbManager.updateObject(dbc, IdentityPrincipal.class, this.authConfig.DbSchema, this.authConfig.DbTableUsers, user);
			dbc.commit();
			
			Util_Logger.info(logger, "Successfully updated password for user " + username);
		} finally {
			DbManager.freeDbConnection(dbc);
		}
	}	
	
	/**
	 * Hashes with SHA-256 over the decoded key bytes, when a key is set, followed by the password
	 * bytes in the platform default charset. It returns 64 lowercase hex characters, or null after
	 * logging if anything fails.
	 */
	private String encyptPassword(String password) throws Exception {
		String encPassword = null;
		
		try {
		    MessageDigest digest = MessageDigest.getInstance("SHA-256");
		    if (!Util.isBlank(this.authConfig.PasswordEncryptionKey)) {
		    	digest.update(Hex.decodeHex(this.authConfig.PasswordEncryptionKey.toCharArray()));
		    }
		    encPassword = Hex.encodeHexString(digest.digest(password.getBytes()));
		} catch (Exception ex) {
			Util_Logger.error(logger, "Error encrypting password: " + ex.getMessage(), ex);
		}
		
		return encPassword;
	}
	
	// ------------------- Authenticate a user
	@Override
	public IdentityPrincipal authenticateUser(String user, String password) {
		IdentityPrincipal rc = null;

		try {
			// A null user name, an unknown or inactive user, or a wrong password each leave rc
			// null; any exception, including one from a null hash, is logged and also gives null.
			IdentityPrincipal u = cache.Users.get(user.toUpperCase().trim());

			if (u != null) {
				// found user
				// check password
				if (Util.intToBoolean(u.Is_Active)) {
					// active
					if (encyptPassword(password).equals(u.Password)) {
						// correct password
						rc = u;
					}
				}
			}
		} catch (Exception ex) {
			Util_Logger.errorNoRaise(logger, "Error processing user login: " + ex.getMessage(), ex);
		}

		return rc;
	}

	// ------------------- Admin methods
	@Override
	public List<IdentityRole> getRoles() {
		// Returns the cache's own list, so changes the caller makes alter the cached roles until
		// the next loadData replaces them.
		if (this.cache != null) {
			return this.cache.Roles;
		}
		return null;
	}

	@Override
	public int[] updateRoles(List<IdentityRole> roles) throws Exception {
		// Upserts the given roles in one transaction and then reloads the cache; count is only set
		// once upsertObjects returns.
		Connection dbc = null;
		int[] count = null;
		try {
			dbc = DbManager.getDbConnection();
			count = DbManager.upsertObjects(dbc, IdentityRole.class, this.authConfig.DbSchema, this.authConfig.DbTableRoles, roles);
			dbc.commit();
			loadData();
		} catch (Exception ex) {
			Util_Logger.error(logger, "Error creating new role: " + ex.getMessage(), ex);
		} finally {
			DbManager.freeDbConnection(dbc);
		}
		return count;
	}

	@Override
	public List<IdentityPrincipal> getUsers() {
		if (this.cache != null) {
			// Copies the map values into a new list, but the principals in it are the same objects
			// the cache holds.
			return new ArrayList<IdentityPrincipal>(this.cache.Users.values());
		}
		return null;
	}

	@Override
	public void createUser(IdentityPrincipal user) throws Exception {
		// create or update user
		if (user != null) {
			// Normalises the id once, so the cache lookup, the grants and the ADMIN check all use
			// the same upper-case, trimmed form.
			user.User_Id = user.User_Id.toUpperCase().trim();
			
			// check password
			if (Util.isBlank(user.Password)) {
				// missing password
				// re-use password currently saved in cache
				// a new user has none yet
				IdentityPrincipal saved = this.cache.Users.get(user.User_Id.toUpperCase());
				// A blank password keeps the hash already cached for this user; a user not yet in
				// the cache gets a null password.
				user.Password = (saved != null) ? saved.Password : null;
			} else {
				// set new password
				user.Password = encyptPassword(user.Password);
			}

			// convert roles into user grants
			List<IdentityGrants> grants = new ArrayList<IdentityGrants>();
			// Each role on the incoming principal becomes one grant row for this user, carrying
			// its Role_Id and Is_Active.
			for (IdentityRole r : user.Roles) {
				IdentityGrants g = new IdentityGrants();
				g.Role_Id = r.Role_Id;
				g.Is_Active = r.Is_Active;
				g.User_Id = user.User_Id;
				grants.add(g);
			}

			// security check - ADMIN
			if (user.User_Id.equalsIgnoreCase("ADMIN")) {
				// force active
				if (!Util.intToBoolean(user.Is_Active)) {
					// ADMIN cannot be saved as inactive; the record is switched to active and a
					// warning is logged instead of failing.
					user.Is_Active = 1;
					Util_Logger.warning(logger, "ADMIN user can not be set inactive, re-enabling ADMIN user before saving user record");
				}

				// make sure role present
				boolean adminRolePresent = false;
				// The configured AdminRole is matched case-insensitively and re-enabled if present
				// but inactive; if it is absent, the block below appends an active grant for it.
				for (IdentityGrants g : grants) {
					if (g.Role_Id.equalsIgnoreCase(this.authConfig.AdminRole)) {
						if (!Util.intToBoolean(g.Is_Active)) {
							g.Is_Active = 1;
							Util_Logger.warning(logger, "Role [" + this.authConfig.AdminRole + "] can not be disabled for ADMIN user, re-enabling before saving user record");
						}
						adminRolePresent = true;
					}
				}

				if (!adminRolePresent) {
					// add role
					IdentityGrants g = new IdentityGrants();
					g.Role_Id = this.authConfig.AdminRole;
					g.Is_Active = 1;
					g.User_Id = user.User_Id;
					
					grants.add(g);
					
					Util_Logger.warning(logger, "Role [" + this.authConfig.AdminRole + "] can not be removed from ADMIN user, adding before saving user record");
				}
			}
			
			// save data
			Connection dbc = null;
			try {
				dbc = DbManager.getDbConnection();
				
				// update user
				DbManager.upsertObject(dbc, IdentityPrincipal.class, this.authConfig.DbSchema, this.authConfig.DbTableUsers, user);
				
				// update user grants
				DbManager.upsertObjects(dbc, IdentityGrants.class, this.authConfig.DbSchema, this.authConfig.DbTableUserGrants, grants);
				
				// The user and grants are committed together, then loadData rebuilds the cache so
				// the new hash and grants apply to later logins.
				dbc.commit();
				
				loadData();
			} catch (Exception ex) {
				Util_Logger.error(logger, "Error creating new user: " + ex.getMessage(), ex);
			} finally {
				DbManager.freeDbConnection(dbc);
			}
		}
	}

}
