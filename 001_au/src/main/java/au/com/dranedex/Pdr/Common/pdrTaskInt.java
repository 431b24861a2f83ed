package au.com.dranedex.Pdr.Common;

import java.io.Serializable;

/**
 * A unit of work that can be registered with the {@link pdrLockManager} alongside its lock.
 * The lock engines use the priority to stop lower priority work starving higher priority
 * work, and the distributed engine publishes completed tasks to the cluster, so a task must
 * be serialisable
 */
public interface pdrTaskInt extends Serializable {

	/** @return name of the task, used to match completion messages from other nodes */
	public String getName();

	/** @return name of the file the task works on */
	public String getFilename();

	/** @return priority of the task, a lower value is a higher priority */
	public int getPriority();

	/** @return true once the task's job has been completed (on any node) */
	public boolean getIsComplete();

	public void setIsComplete(boolean pIsComplete);

	/** @param pIsAllocated true while the task holds its lock */
	public void setIsAllocated(boolean pIsAllocated);

	/** @param pIsPriorityBumped true when the task has yielded to a higher priority task */
	public void setIsPriorityBumped(boolean pIsPriorityBumped);

	/** @param pIsPriorityBumping true to ask the running task to yield to a higher priority task */
	public void setIsPriorityBumping(boolean pIsPriorityBumping);

	/** @return true if completion of the task should be published to the other nodes */
	public boolean sendCompletionMessage();

}
