package au.com.dranedex.Pdr.Common;

import au.com.dranedex.Util.Util_Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Local-only implementation of {@link pdrLockEngineInt} that holds job locks in JVM memory.
 * Suitable when the application runs as a single node; for cluster deployments use the
 * distributed engine so locks are coordinated across hosts.
 *
 * The engine enforces a simple priority contract: a task may not start while any task with a
 * lower numeric priority value (a higher priority) is in flight. When a new higher priority
 * task acquires its lock, the algorithm signals any currently running lower priority tasks via
 * {@link pdrTaskInt#setIsPriorityBumping(boolean)} so the running code can yield.
 */
public class pdrLockEngineInternal implements pdrLockEngineInt {

	private static Logger logger = LoggerFactory
			.getLogger(pdrLockEngineInternal.class);

	/** Collection of the task objects */
	private volatile Map<String, pdrTaskInt> itsTaskObjects = 
			new HashMap<String, pdrTaskInt>();
	
	/** Collection of the initiated and locked entities. */
	private volatile Map<String, Thread> itsLockEntities = 
			new HashMap<String, Thread>();

	/**
	 * Default constructor. The in-memory engine has no external resources to initialise.
	 */
	public pdrLockEngineInternal() {
	}

	/**
	 * No-op initialisation. Provided to satisfy {@link pdrLockEngineInt} for engines whose
	 * configuration depends on cluster connectivity.
	 */
	@Override
	public void initialise() {
	}

	/**
	 * Adds an entity to the queue of entities. Low priority tasks will not start when higher
	 * priorities exist in the lock register. Task objects can be supplied to add missing priority
	 * checking to the lock engine.
	 *
	 * The lock is granted only when (a) the entity is not already locked and (b) there are no
	 * higher-priority tasks currently in flight. On grant, the engine records the calling
	 * thread as the lock owner and signals any lower-priority running tasks (via
	 * {@link pdrTaskInt#setIsPriorityBumping(boolean)}) so workers asking to yield can do so.
	 *
	 * @param pEntity entity to lock (typically a business file path or other unique identifier)
	 * @param pTask optional job-specific priority data; pass null for callers whose priority is
	 *              managed externally
	 * @return true if the lock was granted, false otherwise
	 */
	@Override
	public synchronized boolean addTask(String pEntity, pdrTaskInt pTask) {
		Util_Logger.debug(logger, "Lock Manager request for exclusive lock on " + pEntity);
		
		boolean isGranted = false;
		// Every method nests the map monitors in the same order, task objects then lock entities,
		// inside the monitor on this.
		synchronized (itsTaskObjects) {
			synchronized (itsLockEntities) {
				// An entity that is already locked is refused outright, even for the owning thread
				// and whatever the priority.
				if (itsLockEntities.get(pEntity) == null) {

					// Extract the priority from the task object, default isGranted is true.
					if (pTask == null) {
						// A lock taken without a task gets no itsTaskObjects entry, so it plays no
						// part in priority checks or bumping.
						itsLockEntities.put(pEntity, Thread.currentThread());
						isGranted = true;
					} else {
						isGranted = true;

						// Check other tasks to ensure this one is of higher or equal priority
						for (pdrTaskInt itsOtherTask : itsTaskObjects.values()) {
							// Check for a lower priority value
							if (itsOtherTask.getPriority() < pTask.getPriority()) {
								Util_Logger.debug(logger, "Lock Manager does not allow a priority " 
									+ pTask.getPriority() 
									+ " task (" + pTask.getFilename() + ") to start if a priority " 
									+ itsOtherTask.getPriority() + " (" + itsOtherTask.getFilename() + ") task is being processed");
								// There is no break, so every blocking task is logged.
								isGranted = false;
							}
						}
						
						if (isGranted) {
							itsLockEntities.put(pEntity, Thread.currentThread());
							// Both maps are keyed by entity, so deleteTask can clear them with the
							// same key.
							itsTaskObjects.put(pEntity, pTask);
																					
							// Loop through tasks and set the isPriorityBumping flag of lower priority tasks
							for (String itsTaskName : itsTaskObjects.keySet()) {
								// This skips the entry just added for this request.
								if (!itsTaskName.equalsIgnoreCase(pEntity)) {
									pdrTaskInt itsOtherTask = itsTaskObjects.get(itsTaskName);
									// Check for lower priority
									if (itsOtherTask.getPriority() > pTask.getPriority()) {
										Util_Logger.debug(logger,"Lock Manager sending bump signal to low priority task " + itsOtherTask.getFilename());
										itsOtherTask.setIsPriorityBumping(true);
									}
								}
							}
							// Set this task to allocated, not priority bumped or bumping
							pTask.setIsAllocated(true);
							// The new owner's bump flags are cleared so it does not yield straight
							// after being granted.
							pTask.setIsPriorityBumped(false);
							pTask.setIsPriorityBumping(false);
						}
					}
				}
			}
		}
		if (isGranted) {
			Util_Logger.debug(logger, "Lock Manager accepted request for exclusive lock on " + pEntity);
		}
		Util_Logger.debug(logger, "Lock Manager contains " + itsLockEntities.size() + " entries");
		return isGranted;
	}

	/**
	 * Removes the supplied lock entity from the register, allowing another caller to acquire
	 * the lock for the same entity. Also drops the associated task object from the local
	 * register so it can release its memory.
	 *
	 * Synchronised so concurrent deletes see a consistent map state.
	 *
	 * @param pEntity entity identifier previously passed to {@link #addTask(String, pdrTaskInt)}
	 */
	@Override
	public synchronized void deleteTask(String pEntity) {
		Util_Logger.debug(logger, "Lock Manager release exclusive lock on " + pEntity);
		
		synchronized (itsTaskObjects) {
			synchronized (itsLockEntities) {
				// Extract the task object and set the task to no longer allocated
				pdrTaskInt itsTask = itsTaskObjects.get(pEntity);
				// Deleting an unknown entity, or one locked without a task, touches no task flags.
				// Removing a missing key is a no-op.
				if (itsTask != null) {
					itsTask.setIsAllocated(false);
				}
				itsTaskObjects.remove(pEntity);
				itsLockEntities.remove(pEntity);
			}
		}
		Util_Logger.debug(logger, "Lock Manager contains " + itsLockEntities.size() + " entries");
	}

	/**
	 * Removes every lock owned by a thread with the same name as the supplied thread. Each
	 * cleaned entity is logged at warning level.
	 *
	 * @param pThread the thread whose locks should be released
	 */
	@Override
	public synchronized void cleanQueue(Thread pThread) {
		// Loop through the lock entities to find files locked by the supplied thread id
		synchronized (itsTaskObjects) {
			// deleteTask re-enters the same monitors this thread already holds. Java monitors are
			// reentrant, so the call does not block.
			synchronized (itsLockEntities) {
				// The loop runs over a copy of the keys because deleteTask removes entries during
				// it.
				for (String itsLockFilename : new ArrayList<String>(itsLockEntities.keySet())) {
					// Ownership matches on thread name, ignoring case, not on Thread identity.
					if (itsLockEntities.get(itsLockFilename).getName().equalsIgnoreCase(
							pThread.getName())) {
						// Remove the job from the lock queue
						deleteTask(itsLockFilename);
						Util_Logger.warning(logger, "Removing file "
								+ itsLockFilename + " from lock manager due to dead thread "
								+ pThread.getName(), null);
					}
				}
			}
		}

	}

}
