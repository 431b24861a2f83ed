/*
 * Lists every handler registered with the handler manager as JSON, giving each one's ID, name,
 * description and scheduling mode, all read from its config object and wrapped in an appThreads
 * list.
 */
package au.com.dranedex.Pdr.Batcher.API;

import au.com.dranedex.Pdr.Batcher.Processor.pdrBatcherHandlerInt;
import au.com.dranedex.Pdr.Batcher.Processor.pdrBatcherHandlerManager;
import au.com.dranedex.Util.AuthorisationActionEnum;
import au.com.dranedex.Util.JsonUtilities;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.WebContent;
import au.com.dranedex.Util.WebGET;
import au.com.dranedex.Util.WebPath;

/**
 * A web API class for showing basic information about individual batcher threads
 */

@WebPath("/api/app/threads")
public class WebAPIBatcherThreads {
	
	@WebGET(Action=AuthorisationActionEnum.READ)
	@WebContent(WebContent.MediaType.APPLICATION_JSON)
	public String getStatus() throws Exception {
		
		appThreads list = new appThreads();
		pdrBatcherHandlerManager mgr = pdrBatcherHandlerManager.getInstance();
		for (pdrBatcherHandlerInt handler : mgr.getHandlers()) {
			appThread x = new appThread();
			// The ID here is the config's ThreadId field, whereas the per-thread endpoints match
			// on handler.getId().
			x.Id = handler.getConfig().ThreadId;
			x.Name = handler.getConfig().Name;
			// The two-argument isBlank call supplies the thread name as the alternative value for
			// the description.
			x.Description = Util.isBlank(handler.getConfig().Description, handler.getConfig().Name);
			x.Mode = handler.getConfig().SchedulingMode;
			list.threads.add(x);
		}
	
		// With no handlers registered, list.threads stays empty when serialised.
		return JsonUtilities.toJson(list);
    }
}
