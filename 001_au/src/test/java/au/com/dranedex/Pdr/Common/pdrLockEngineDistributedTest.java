package au.com.dranedex.Pdr.Common;

import static au.com.dranedex.Pdr.Batcher.TestProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import au.com.dranedex.Util.WebHttpResponse;

/**
 * pdrBatcher with batcher_lock_manager_engine=DISTRIBUTED on an embedded Hazelcast member, sharing its locks with a
 * second lock engine on the same member; its thread is run through the web API (POST /api/app/control)
 */
class pdrLockEngineDistributedTest
{
	private static final File ROOT = new File("target/it-lock");
	private static String reply;

	/** Asks for a cycle of thread 1; true when the web API answered 200, its answer then in reply */
	private static boolean execute() throws Exception
	{
		WebHttpResponse r = post("/api/app/control", null, "action=execute&thread_id=1");
		reply = r.Body;
		// True only on 200, so waitFor keeps asking until the web API is up and accepts the
		// request.
		return r.ReturnCode == 200;
	}

	@Test
	void apiRunReleasesItsLockAndSkipsFilesLockedByAnotherEngine() throws Exception
	{
		// Set before startWeb starts anything, so a free port is in place before the embedded
		// Hazelcast member is set up.
		System.setProperty("hz_port", Integer.toString(freePort()));
		freshFolders(ROOT, "in", "out", "holding");
		Files.writeString(new File(ROOT, "in/A.csv").toPath(), "a");
		Files.writeString(new File(ROOT, "in/B.csv").toPath(), "b");
		startWeb("pdrLockTest.properties", "http");

		// another lock engine of the cluster holds file A (locks are taken by base name)
		pdrLockEngineDistributed other = new pdrLockEngineDistributed();
		other.initialise();
		assertTrue(other.addTask("A", null));
		// The cycle is accepted while A is locked elsewhere; B is still moved, which shows a
		// locked file is skipped rather than stopping the run.
		assertTrue(waitFor(pdrLockEngineDistributedTest::execute));
		assertEquals("Successfully requested batcher thread 1 execution cycle", reply);
		assertTrue(waitFor(new File(ROOT, "out/B.csv")::exists));

		// the API run's own lock is released once its cycle ends
		assertTrue(waitFor(() -> other.addTask("THREAD_1", null)));
		// A was skipped because other held its lock.
		assertTrue(new File(ROOT, "in/A.csv").exists());
		assertTrue(execute());
		// While other holds THREAD_1, a new cycle request is refused.
		assertFalse(reply.startsWith("Successfully"));
		other.deleteTask("THREAD_1");
		other.deleteTask("A");

		// With both locks given back, the same request succeeds and A is moved on this cycle.
		assertTrue(execute());
		assertEquals("Successfully requested batcher thread 1 execution cycle", reply);
		assertTrue(waitFor(new File(ROOT, "out/A.csv")::exists));
		stop();
	}
}
