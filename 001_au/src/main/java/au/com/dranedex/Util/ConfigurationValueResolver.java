package au.com.dranedex.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * Handles resolving variables in the form $&#123;&lt;type&gt;:&lt;term&gt;&#125;
 */
public class ConfigurationValueResolver {
	 
	private static Logger logger = LoggerFactory.getLogger(ConfigurationValueResolver.class);
	 
	private static final String START_CONST = "$" + "{";
	private static final String END_CONST = "}";
	
	// Patterns supported by class
	private static final String PREFIX_ENV = "env:";
	private static final String PREFIX_SYS = "sys:";
	private static final String PREFIX_VAULT = "vault:";
	private static final String PREFIX_DATE = "date:";
	
	// prevent loop probs
	private static final int MAX_SUBST_DEPTH = 5;  
	private static final Map<String, String> ENV = System.getenv();
	
	public String resolveValue(String value, boolean resolveVault) {
		// Public calls start at depth zero. resolveExternalVariable receives the next depth so
		// overrides can recurse within MAX_SUBST_DEPTH.
		return resolveValue(value, resolveVault, 0);
	}
	
	/**
	  * Default implementation, users of this class can extend for more flexibility
	  */
	public String resolveExternalVariable(String variable, int iteration) {
		return null;
	}
    
	/** 
     * Attempt to resolve properties surrounded by $&#123;&#125;.
     * The source is selected by the prefix of the property:
     * 
     * <pre>
     * env:   - Environment variables, optionally env:decrypt:
     * sys:   - System properties, optionally sys:decrypt:
     * vault: - Application data vault values, only when requested
     * date:  - Formatted dates relative to today
     * other  - Resolved through resolveExternalVariable
     * </pre>
     * If a property cannot be resolved the value is returned as it stands.
     */
	@SuppressWarnings("unused")
	public String resolveValue(String value, boolean resolveVault, int iteration) {
		int sPos;
		int ePos;

		if (value != null) {
			sPos = value.indexOf(START_CONST, 0);
			while (sPos != -1) {
				
				// With MAX_SUBST_DEPTH of 5, a call at iteration 5 or above returns the value
				// untouched, which ends any recursive lookup.
				if (iteration + 1 > MAX_SUBST_DEPTH) {
					return value;
				}
				
				// Without a closing brace, resolution stops and the rest of the value stays as
				// written.
				ePos = value.indexOf(END_CONST, sPos);
				if (ePos == -1) {
					return value;
				}
				// A term ends at the first closing brace, so markers cannot be nested inside a
				// term.
				String substStr = value.substring(sPos + START_CONST.length(), ePos);
				String subst = null;
				
				boolean decrypt = false;
				if (substStr.startsWith(PREFIX_ENV)) {
					String envStr = substStr.substring(PREFIX_ENV.length());
					// Only text before the first colon counts as an operation. For example,
					// env:decrypt:DB_PASS reads DB_PASS and then decrypts it.
					int oppEndpos = envStr.indexOf(":");
					if (oppEndpos > 0) {
						String opp = envStr.substring(0, oppEndpos);
						if (opp.equalsIgnoreCase("decrypt")) {
							decrypt = true;
						} else {
							// An unknown operation is still stripped off, and the name after it is
							// read without decryption.
							Util_Logger.warning(logger, "Unsupported operation [" + opp + "] detected for variable " + substStr + ". Only supported option is decrypt");
						}
						envStr = envStr.substring(oppEndpos + 1);
					}
					subst = ENV.get(envStr);
					
					// System properties
				} else if (substStr.startsWith(PREFIX_SYS)) {
					String sysStr = substStr.substring(PREFIX_SYS.length());
					int oppEndpos = sysStr.indexOf(":");
					if (oppEndpos > 0) {
						String opp = sysStr.substring(0, oppEndpos);
						if (opp.equalsIgnoreCase("decrypt")) {
							decrypt = true;
						} else {
							Util_Logger.warning(logger, "Unsupported operation [" + opp + "] detected for variable " + substStr + ". Only supported option is decrypt");
						}
						sysStr = sysStr.substring(oppEndpos + 1);
					}
					subst = System.getProperty(sysStr);
					
					// Vault values are only resolved when requested by the caller
				} else if (substStr.startsWith(PREFIX_VAULT)) {
					// Without resolveVault the term stays null, so the value comes back with this
					// marker unexpanded.
					if (resolveVault) {
						String vaultStr = substStr.substring(PREFIX_VAULT.length());
						subst = ApplicationDataVaultManager.getInstance().getValue(vaultStr);
					}
					
					// date:<day>:<format> where day is today, tomorrow, yesterday or today followed by a day offset
				} else if (substStr.startsWith(PREFIX_DATE)) {
					String dateStr = substStr.substring(PREFIX_DATE.length());
					int oppEndpos = dateStr.indexOf(":");
					if (oppEndpos > 0) {
						Date resolved = null;
						String oppStr = dateStr.substring(0, oppEndpos).toLowerCase();
						if (oppStr.equalsIgnoreCase("today")) {
							resolved = new Date();	
						} else if (oppStr.equalsIgnoreCase("tomorrow")) {
							resolved = Util.dateOffset(new Date(), 1, Calendar.DATE);
						} else if (oppStr.equalsIgnoreCase("yesterday")) {
							resolved = Util.dateOffset(new Date(), -1, Calendar.DATE);		
						} else if (oppStr.startsWith("today")) {
							// The offset follows "today" directly: today-3 is three days back and
							// today+2 is two days ahead. A non-numeric suffix throws
							// NumberFormatException.
							int offset = Integer.parseInt(oppStr.substring(5));
							resolved = Util.dateOffset(new Date(), offset, Calendar.DATE);
						} else {
							Util_Logger.warning(logger, "Unsupported date [" + oppStr + "] detected for variable " + substStr);
						}
						if (resolved != null) {
							// The format is everything after the first colon, so it may contain
							// colons itself, as in date:today:HH:mm.
							subst = Util.dateToStr(resolved, dateStr.substring(oppEndpos + 1));
						}	
					} else {
						Util_Logger.warning(logger, "Missing date format detected for variable " + substStr); 
					}
				} else {
					subst = resolveExternalVariable(substStr, iteration + 1);
				}
				
				// The first unresolved term stops processing. It and every later marker stay as
				// written; earlier substitutions are kept.
				if (subst == null) {
					return value;
				} else {
					if (decrypt) {
						try {
							subst = Crypt.getInstance().decrypt(subst);
						} catch (Exception e) {
							Util_Logger.errorNoRaise(logger, "Unable to decrypt variable " + substStr + ": " + e.getMessage(), e);
							return value;
						}
					}
					// Continue searching after the substituted text
					String resolvedStr = (sPos > 0 ? value.substring(0, sPos) : "") + subst;
					sPos = resolvedStr.length();
					value = resolvedStr + value.substring(ePos + 1);
					sPos = value.indexOf(START_CONST, sPos);
				}
			}
		}
		return value;
	}
}
