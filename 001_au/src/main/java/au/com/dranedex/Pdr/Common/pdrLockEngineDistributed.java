package au.com.dranedex.Pdr.Common;

import au.com.dranedex.Util.DistributedMessagingManager;
import au.com.dranedex.Util.Util_Logger;

import com.hazelcast.cp.lock.FencedLock;
import com.hazelcast.topic.ITopic;
import com.hazelcast.topic.Message;
import com.hazelcast.topic.MessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Distributed {@link pdrLockEngineInt} backed by Hazelcast FencedLocks. Beyond the local view
 * of held locks, this implementation listens on a completion topic: when a remote node
 * publishes a completed job, the matching local task (by name) is marked as complete
 */
public class pdrLockEngineDistributed 
		implements pdrLockEngineInt, MessageListener<pdrTaskInt> {

	/** Topic name used by the cluster to broadcast job completion notifications */
	public static final String MESSAGE_TOPIC_COMPLETION = "PDR_JOB_COMPLETION_NOTIFICATION";
	
	private static Logger logger = LoggerFactory.getLogger(pdrLockEngineDistributed.class);

	/** Map of locks that this node currently holds keyed by lock entity id */
	private volatile Map<String, pdrDistributedLock> itsLocks 
			= new ConcurrentHashMap<String, pdrDistributedLock>();

	/** Cache of local tasks (keyed by name) tracked so remote completion messages can be matched back */
	private volatile Map<String, pdrTaskInt> itsLocalTasks 
			= new ConcurrentHashMap<String, pdrTaskInt>();

	/**
	 * This is assigned in initialise(), which must run before deleteTask publishes a completion
	 * message.
	 */
	private ITopic<pdrTaskInt> itsCompletionMessage;

	/**
	 * Creates the completion topic and registers this engine as a listener so job completion
	 * messages from any node in the cluster (including the local node) are processed
	 */
	@Override
	public void initialise() {
		String pQueueName = MESSAGE_TOPIC_COMPLETION;
		itsCompletionMessage = DistributedMessagingManager.getInstance().getAgent().getTopic(pQueueName);
		// Hazelcast delivers topic messages to listeners on every member, including the publisher,
		// which is why onMessage separates local messages from remote ones.
		itsCompletionMessage.addMessageListener(this);
	}
	
	/**
	 * Receives {@link pdrTaskInt} job completion messages published on the cluster topic.
	 * Completion messages from remote nodes mark the local task with the same name as
	 * complete. Local messages are only logged
	 * @param pMessage the completion message published by a node in the cluster
	 */
	@Override
	public void onMessage(Message<pdrTaskInt> pMessage) {
		try {
			pdrTaskInt itsObjectRx = pMessage.getMessageObject();
			// Messages from this node change nothing. deleteTask publishes a task only after
			// dropping it from itsLocalTasks.
			if (!pMessage.getPublishingMember().localMember()) {
				Util_Logger.debug(logger, "detected remote process message for file " 
					+ itsObjectRx.getName() + " status of " + itsObjectRx.getIsComplete()
					+ " from " + pMessage.getPublishingMember());
				// Extract the message and determine whether the remote job has completed
				if (itsObjectRx.getIsComplete()) {
					// Matching is by task name, not by lock entity. A remote completion marks
					// whichever local task is registered under that name.
					pdrTaskInt itsTask = itsLocalTasks.get(itsObjectRx.getName());
					if (itsTask != null) {
						// Update the local rec
						itsTask.setIsComplete(true);
					}
				}
			} else {
				Util_Logger.debug(logger, "detected local process message for file " 
					+ itsObjectRx.getName() + " status of " + itsObjectRx.getIsComplete()
					+ " from " + pMessage.getPublishingMember());
			}

		} catch (Exception e) {
			// Any exception is caught here so that one bad message does not escape into the
			// topic's delivery.
			Util_Logger.warning(logger, "Unable to process job completion message: " + e.getMessage(), e);
		}
	}

	/**
	 * Adds a new task to the distributed lock pool by acquiring a FencedLock on the cluster
	 * and recording the local {@link pdrDistributedLock} mapping. The same priority rules
	 * apply as the internal engine: low-priority work is refused while higher-priority tasks
	 * are running anywhere in the local node's view, and a successful lock bumps any lower
	 * priority local tasks. A task that is already complete is not locked
	 * @param pLockEntity unique identifier of the entity to lock
	 * @param pTask optional task to register; null indicates a caller-defined lock
	 * @return true if the distributed lock was acquired, false otherwise
	 */
	@Override
	public synchronized boolean addTask(String pLockEntity,
			pdrTaskInt pTask) {
		
		Util_Logger.debug(logger, "Lock Manager request for exclusive lock on " + pLockEntity);
		
		boolean itsResult = false;
		boolean isProceed = false;

		if (pTask != null) {
			// The task is registered before any check, so a refused request also stays in
			// itsLocalTasks. putIfAbsent keeps the first task under a name until deleteTask
			// removes it.
			itsLocalTasks.putIfAbsent(pTask.getName(), pTask);
		}
		
		// Grab a local copy of the locks
		List<pdrDistributedLock> itsLocks = new ArrayList<pdrDistributedLock>(this.itsLocks.values());

		// Check to see if the entity has been added to the queue
		if (pTask == null) {
			// With no task there is no priority check, and the request goes straight to tryLock.
			isProceed = true;
		} else {
			// Check to see if the job is complete
			if (!pTask.getIsComplete()) {
				// The loop below can only clear isProceed, never set it. A task that is already
				// complete is therefore never locked.
				isProceed = true;
			}
			// Check to see if the priority is lower
			for (pdrDistributedLock itsLock: itsLocks) {
				pdrTaskInt itsTaskEval = itsLock.itsTask;
				// Check there is a task for this lock
				if (itsTaskEval != null) {
					// Check the priority of the task
					if (itsTaskEval.getPriority() < pTask.getPriority()) {
						Util_Logger.debug(logger,"Lock Manager does not allow a priority " 
							+ pTask.getPriority() + " task (" + pTask.getFilename() 
							+ ") to start if a priority " + itsTaskEval.getPriority() 
							+ " (" + itsTaskEval.getFilename() + ") task is being processed");
						isProceed = false;
					}
				}
			}
		}
		
		if (isProceed) {
			
			// Get the lock manager
			FencedLock itsLockManager = DistributedMessagingManager.getInstance().getAgent().getCPSubsystem().getLock(pLockEntity);

			// Attempt to lock for business file action
			if (itsLockManager.tryLock()) {
				
				itsResult = true;
				
				// Track the lock using the distributed lock bean
				pdrDistributedLock itsEntity = new pdrDistributedLock();
				itsEntity.itsLockEntity = pLockEntity;
				itsEntity.itsFencedLock = itsLockManager;
				itsEntity.itsTask = pTask;
				itsEntity.itsThread = Thread.currentThread();
				// An entry is added only after tryLock succeeds, so itsLocks holds only locks that
				// were actually acquired.
				this.itsLocks.put(pLockEntity, itsEntity);

				// Check the priority of the other task and bump if they are lower
				if (pTask != null) {
					for (pdrDistributedLock itsLock: itsLocks) {
						pdrTaskInt itsTaskEval = itsLock.itsTask;
						// Check there is a task and the priority is lower
						if (itsTaskEval != null && itsTaskEval.getPriority() > pTask.getPriority()) {
							Util_Logger.debug(logger,"Lock Manager sending bump signal to low priority task " + itsTaskEval.getFilename());
							itsTaskEval.setIsPriorityBumping(true);
						}
					}
					// Update the task
					pTask.setIsAllocated(true);
					pTask.setIsPriorityBumped(false);
					pTask.setIsPriorityBumping(false);
				}

			}
		}	
		
		if (itsResult) {
			Util_Logger.debug(logger, "Lock Manager accepted request for exclusive lock on " + pLockEntity);
		}
		
		Util_Logger.debug(logger, "Lock Manager contains " + this.itsLocks.size() + " entries");

		return itsResult;
	}

	/**
	 * Releases the distributed lock for the supplied entity. If the task is complete and
	 * requests it, a completion message is published to the cluster topic so other nodes can
	 * mark their matching task as complete
	 * @param pLockEntity identifier of the lock to release
	 */
	@Override
	public void deleteTask(String pLockEntity) {
		
		Util_Logger.debug(logger, "Lock Manager release exclusive lock on " + pLockEntity);

		// Get the lock entity
		pdrDistributedLock itsEntity = this.itsLocks.get(pLockEntity);
		// An unknown or already released entity is ignored: nothing is unlocked and no message is
		// sent.
		if (itsEntity != null) {
			// Update the task
			pdrTaskInt itsTask = itsEntity.itsTask;
			// The task leaves itsLocalTasks before the publish, so this node's own copy of the
			// message finds no local task.
			if (itsTask != null) {
				itsTask.setIsAllocated(false);
				// Remove from the local tasks
				itsLocalTasks.remove(itsTask.getName());
				// Check to see if the task is complete
				if (itsTask.getIsComplete()) {
					// Check if job completion message should be sent
					if (itsTask.sendCompletionMessage()) {
						// Publish the completion of the task to the topic
						itsCompletionMessage.publish(itsTask);
					}
				}
			}
			
			// Get the lock manager
			FencedLock itsLockManager = itsEntity.itsFencedLock;
			// Remove from the list of locks
			this.itsLocks.remove(pLockEntity);
			// Unlock the lock
			try {
				// FencedLock ownership belongs to the locking thread, so unlocking from another
				// thread throws. The local entry is already removed by then, and the failure is
				// only logged.
				itsLockManager.unlock();
			} catch (IllegalMonitorStateException e) {
				Util_Logger.warning(logger, "Unable to release lock " + pLockEntity + ": " + e.getMessage(), e);
			}
			
			Util_Logger.debug(logger, "Lock Manager contains " + this.itsLocks.size() + " entries");
		}

	}

	/**
	 * Walks all locks currently owned by this engine and releases any owned by a thread with
	 * the same name as the supplied thread. Each cleaned-up entry is logged at warning level
	 * @param pThread thread to inspect for ownership of any lock entry
	 */
	@Override
	public void cleanQueue(Thread pThread) {
		// Loop through the lock entities to find files locked by the supplied thread id
		for (pdrDistributedLock itsLock: new ArrayList<pdrDistributedLock>(itsLocks.values())) {
			// The loop runs over a copy because deleteTask removes entries. Threads match by name,
			// ignoring case, not by Thread identity.
			if (itsLock.itsThread != null) {
				// Get the thread and check match on names
				if (itsLock.itsThread.getName().equalsIgnoreCase(pThread.getName())) {
					// Remove the job from the lock queue
					deleteTask(itsLock.itsLockEntity);
					Util_Logger.warning(logger, "Removing lock " + itsLock.itsLockEntity 
						+ " from lock manager due to dead thread " + pThread.getName());
				}
			}
		}
	}

}
