/*
 * Handles a POST that asks one batcher handler to run a single execution cycle on demand. The
 * form-encoded body is parsed into a map, only the action "execute" is accepted, and thread_id
 * selects a handler from the shared handler manager, which must be in API scheduling mode. A
 * per-thread named lock from the lock manager stops a second run of the same thread from starting
 * while one is active. The cycle runs in the background on a single-thread executor, and the
 * returned text says whether the run was requested or skipped.
 */
package au.com.dranedex.Pdr.Batcher.API;

import au.com.dranedex.Pdr.Batcher.Processor.pdrBatcherHandlerInt;
import au.com.dranedex.Pdr.Batcher.Processor.pdrBatcherHandlerManager;
import au.com.dranedex.Pdr.Common.pdrLockManager;
import au.com.dranedex.Util.AuthorisationActionEnum;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;
import au.com.dranedex.Util.WebContent;
import au.com.dranedex.Util.WebHelper;
import au.com.dranedex.Util.WebPOST;
import au.com.dranedex.Util.WebPath;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A web API class for executing a batcher service cycle
 */

@WebPath("/api/app/control")
public class WebAPIBatcherControl {
	
	/**
	 * Shared by all requests to this endpoint.
	 */
	private static Logger logger = LoggerFactory.getLogger(WebAPIBatcherControl.class);	
	
	@WebPOST(Action=AuthorisationActionEnum.WRITE)
	@WebContent(WebContent.MediaType.TEXT_XML)
	public String executeJob(String postData) throws Exception {
		String response = null;
		
		if (! Util.isBlank(postData)) {
			Map<String, String> postDataMap = WebHelper.queryStringToMap(postData);
			if(postDataMap != null) {
				String action = postDataMap.get("action");
				if (Util.isBlank(action) ) {
					throw new Exception ("Missing action parameter");
				}
				if(action.equalsIgnoreCase("execute")) {
					// parseInt throws NumberFormatException when thread_id is absent (null) or not
					// numeric, so such requests fail before any handler lookup.
					int theThreadId = Integer.parseInt(postDataMap.get("thread_id"));
					Util_Logger.debug(logger, "Detected API execution request for thread " + theThreadId);
					pdrBatcherHandlerInt theBatcherThread = pdrBatcherHandlerManager.getInstance().getHandler(theThreadId);
					if(theBatcherThread == null) {
						response = "Invalid thread ID [" + theThreadId + "] specified in API execution request"; 
					}
					else {
						// Only handlers whose scheduling mode is API, compared case-insensitively,
						// can be run from here; any other mode raises an exception naming that
						// mode.
						if (!theBatcherThread.getSchedulingMode().equalsIgnoreCase("API")) {
							throw new Exception ("Cannot execute thread " + theThreadId + " via API control, schedule mode is " + theBatcherThread.getSchedulingMode());
						}

						
						pdrLockManager lockMgr = pdrLockManager.getInstance();
						// One lock per thread, e.g. thread 7 uses "THREAD_7", so two requests for
						// the same thread contend but requests for different threads do not.
						final String theLockName = "THREAD_" + theThreadId;
						
						// The lock is taken and released on the executor thread, distributed locks belong to a thread
						ExecutorService executor = Executors.newSingleThreadExecutor();
						// submit(...).get() blocks the request until the lock attempt completes on
						// the executor thread, so the response can report the outcome; false means
						// another run already holds the lock.
						boolean gotLock = executor.submit(() -> lockMgr.addTask(theLockName)).get();
						if (gotLock) {
						
							executor.execute(new Runnable() {
								
								public void run()
								{	  
									// Default wait used if reading the fail-wait interval itself
									// throws.
									int sleepMillis = 60000;
									try {
										Util_Logger.info(logger, "Commencing API execution request for thread " + theThreadId);
										sleepMillis = theBatcherThread.getFailWaitInterval();
										theBatcherThread.executeCycle();
										Util_Logger.info(logger, "Completed API execution request for thread " + theThreadId);
									}
									catch (Exception e) {
										Util_Logger.warning(logger, "Detected error executing thread ID [" + theThreadId + "] via API: " + e.getMessage(), e);
										try {
											// After a failed cycle the executor thread sleeps for
											// the fail-wait interval before the finally block
											// releases the lock, so reruns of that thread are
											// refused for that long.
											Thread.sleep(sleepMillis);
										}
										catch (Exception x) {										
							    		}
									}
									finally {
										if (gotLock) {
											// Released in finally on the same executor thread that
											// took it, so the lock is freed after both success and
											// failure.
											lockMgr.deleteTask(theLockName);
										}
									}
								}
							});
						
							// Returned at once; the cycle may still be running.
							response = "Successfully requested batcher thread " + theThreadId + " execution cycle";
						}
						else {
							response = "Skipping scheduled execution of batcher thread " + theThreadId + " as previous job is still in progress";
							Util_Logger.info(logger, response);								
						}
						// shutdown accepts no new tasks but lets the already queued cycle finish,
						// after which the executor thread ends.
						executor.shutdown();
					}					
				}
				else {
					throw new Exception ("Unknown action parameter");
				}
			}
			else {
				throw new Exception ("Missing post data");
			}
		}
		else {
    		throw new Exception("Detected empty POST data");
    	}
		
		return response;
	}
	
}
