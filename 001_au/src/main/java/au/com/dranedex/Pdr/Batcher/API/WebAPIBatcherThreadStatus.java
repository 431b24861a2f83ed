/*
 * Returns the status report of one handler, found by the thread ID in the path, as JSON. The
 * manager's handlers are searched one by one and the first with a matching ID is used.
 */
package au.com.dranedex.Pdr.Batcher.API;

import au.com.dranedex.Pdr.Batcher.Processor.pdrBatcherHandlerInt;
import au.com.dranedex.Pdr.Batcher.Processor.pdrBatcherHandlerManager;
import au.com.dranedex.Util.AuthorisationActionEnum;
import au.com.dranedex.Util.JsonUtilities;
import au.com.dranedex.Util.WebContent;
import au.com.dranedex.Util.WebGET;
import au.com.dranedex.Util.WebPath;

/**
 * A web API class for showing status of a batcher thread
 */

@WebPath("/api/app/threads/${thread}/status")
public class WebAPIBatcherThreadStatus {
	
	@WebGET(Action=AuthorisationActionEnum.READ)
	@WebContent(WebContent.MediaType.APPLICATION_JSON)
	public String getStatus(String threadIdParam) throws Exception {
		String json = null;
		// A non-numeric path value throws NumberFormatException.
		int threadId = Integer.parseInt(threadIdParam);
		pdrBatcherHandlerInt handler = null;
		pdrBatcherHandlerManager mgr = pdrBatcherHandlerManager.getInstance();
		for (pdrBatcherHandlerInt h : mgr.getHandlers()) {
			if (h.getId() == threadId) {
				handler = h;
				break;
			}
		}
		if (handler != null) {
			// Serialises whatever object getStatusReport returns.
			json = JsonUtilities.toJson(handler.getStatusReport());
		}
		else {
			// Unlike the configuration endpoint, an unknown ID raises an exception rather than
			// returning null.
			throw new Exception ("Invalid batcher thread " + threadIdParam);
		}

		return json;
    }
}
