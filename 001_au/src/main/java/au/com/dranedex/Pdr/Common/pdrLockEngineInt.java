package au.com.dranedex.Pdr.Common;

/**
 * Internal interface for implementing job locks.
 * <ul>
 * <li>Two different types of locking implemented</li> 
 * <ul>
 * <li><b>INTERNAL</b> - locking within the application, within a JVM.</li>
 * <li><b>DISTRIBUTED</b> - locking across the cluster utilising Hazelcast CP subsystem, across JVM's</li> 
 * </ul>
 * 
 */
public interface pdrLockEngineInt {

	/**
	 * pdrLockManager.configure calls this right after creating the engine and before any lock
	 * request reaches it.
	 */
	public void initialise(); 
	
	public boolean addTask(String pLockEntity, pdrTaskInt pTask);
	
	public void deleteTask(String pFilename);
	
	public void cleanQueue(Thread pThread);
	
}
