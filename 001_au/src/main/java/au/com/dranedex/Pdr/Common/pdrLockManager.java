package au.com.dranedex.Pdr.Common;

import au.com.dranedex.Util.DistributedMessagingManager;
import au.com.dranedex.Util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton facade that owns the locking engine used across the PDR application to coordinate
 * concurrent access to business files and transactions. Two engine flavours are supported:
 *
 * <ul>
 *   <li>{@link #LOCK_ENGINE_INTERNAL} - in-memory locking inside the JVM, suitable for single
 *       node deployments</li>
 *   <li>{@link #LOCK_ENGINE_DISTRIBUTED} - Hazelcast CP FencedLock based locking, used when
 *       the application runs across multiple cluster nodes</li>
 * </ul>
 *
 * The active engine is selected by {@link #configure(String)} using the application
 * configuration file. All public methods delegate to the configured engine so callers do not
 * need to know which strategy is in use.
 */
public class pdrLockManager {

	private static Logger logger = LoggerFactory
			.getLogger(pdrLockManager.class);
	
	/** Engine identifier for the in-memory lock engine. */
	public static final String LOCK_ENGINE_INTERNAL = "INTERNAL";

	/** Engine identifier for the distributed (Hazelcast CP subsystem) lock engine. */
	public static final String LOCK_ENGINE_DISTRIBUTED = "DISTRIBUTED";

	/** The active locking engine for the deployment. */
	private pdrLockEngineInt itsLockEngine = new pdrLockEngineInternal();

	/**
	 * Private constructor enforces the singleton pattern; obtain instances via
	 * {@link #getInstance()} instead.
	 */
	private pdrLockManager() {
	}

	/**
	 * Initialization-on-demand holder idiom for the singleton instance
	 */
	private static class SingletonHolder {
		/**
		 * Created on the first getInstance call. It uses the internal engine until configure
		 * replaces it.
		 */
		private static pdrLockManager instance = new pdrLockManager();
	}

	/**
	 * Returns the singleton instance of the lock manager
	 * @return the global lock manager
	 */
	public static pdrLockManager getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Selects and initialises the active lock engine
	 * @param pLockType the lock engine type from the application configuration. Must be one
	 *        of {@link #LOCK_ENGINE_INTERNAL} or {@link #LOCK_ENGINE_DISTRIBUTED}
	 * @throws Exception if the lock type is blank, unrecognised, or the distributed engine is
	 *         requested but the distributed messaging manager is not enabled
	 */
	public void configure(String pLockType) throws Exception {

		// Get the lock type
		if (Util.isBlank(pLockType)) {
			// Every check throws before itsLockEngine is reassigned, so a failed configure leaves
			// the current engine in place.
			throw new Exception("Locking engine is not defined in application configuration");
		}

		// Check if the distributed lock engine is requested
		if (pLockType.equalsIgnoreCase(LOCK_ENGINE_DISTRIBUTED)) {
			// Is the distributed manager enabled
			if (!DistributedMessagingManager.getInstance().isEnabled()) {
				// This check runs before the engine is created, so failing it keeps the previous
				// engine active.
				throw new Exception("Missing configuration for distributed messaging within application configuration file, cannot use distributed locking engine");
			}
			// A new engine starts empty. Locks held in the previous engine are not carried over,
			// so configure belongs before any addTask.
			itsLockEngine = new pdrLockEngineDistributed();
		} else if (pLockType.equalsIgnoreCase(LOCK_ENGINE_INTERNAL)) {
			itsLockEngine = new pdrLockEngineInternal();
		} else {
			// Matching ignores case, so "distributed" selects the distributed engine. Any other
			// value is refused.
			throw new Exception("Locking engine type " + pLockType + " is not supported");
		}

		// Initialise the lock manager
		itsLockEngine.initialise();
	}

	/**
	 * Adds a new locking entity to the internal list of entities that are being worked on. The
	 * entity registered in the locking makes the entity exclusive so that no other call can
	 * lock that entity.
	 * If a call is being made to this method in a scenario where a lock already existing then
	 * it will fail.
	 * 
	 * @param pLockEntity entity to be locked
	 * @return true if lock was registered exclusively. False if entity is already locked.
	 */
	public boolean addTask(String pLockEntity) {
		// A null task means the lock takes no part in priority checks or bumping.
		return addTask(pLockEntity, null);
	}
	
	/**
	 * Adds a new locking entity to the internal list of entities that are being worked on. The
	 * entity registered in the locking makes the entity exclusive so that no other call can
	 * lock that entity.
	 * If a call is being made to this method in a scenario where a lock already existing then
	 * it will fail.
	 * 
	 * This method in the lock manager manages the priority flags of the various tasks being
	 * executed to ensure lower priority jobs do not starve higher priority ones.
	 * 
	 * @param pLockEntity entity to be locked.
	 * @param pTask job object for managing task priority.
	 * @return true if lock was registered exclusively. False if entity is already locked.
	 */
	public boolean addTask(String pLockEntity, pdrTaskInt pTask) {
		// No locking happens here; concurrency is left entirely to the active engine.
		return itsLockEngine.addTask(pLockEntity, pTask);
	}
	
	/**
	 * Removes an entity from the locking queue, which allows that entity to be locked again
	 * @param pLockEntity entity to be unlocked
	 */
	public void deleteTask(String pLockEntity) {
		itsLockEngine.deleteTask(pLockEntity);
	}
	
	/**
	 * Removes all locks held by the supplied worker thread so the entities it was processing
	 * can be locked again
	 * @param pThread worker thread whose locks should be released
	 */
	public void cleanQueue(Thread pThread) {
		itsLockEngine.cleanQueue(pThread);
	}
	
}
