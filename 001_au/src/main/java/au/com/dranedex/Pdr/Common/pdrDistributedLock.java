package au.com.dranedex.Pdr.Common;

import com.hazelcast.cp.lock.FencedLock;

/**
 * Internal representation of a single distributed lock owned by the local node. The
 * {@link FencedLock} held against the Hazelcast CP subsystem identifies the lock across the
 * cluster; the stored {@link #itsTask} and {@link #itsThread} fields are local-only metadata
 * used to look up the owning task and to release locks held by a given worker thread
 */
class pdrDistributedLock {

	/** Identifier of the entity the lock protects (e.g. the file path being processed) */
	public String itsLockEntity;

	/** Hazelcast CP fenced lock acquired against the cluster */
	public FencedLock itsFencedLock;

	/** Local task currently holding the lock, if any */
	public pdrTaskInt itsTask;

	/** Worker thread that owns the lock on the local node */
	public Thread itsThread;

}
