/*
 * Serves one handler's configuration as JSON name/value pairs. The handler is found by the numeric
 * ID from the path, then each non-transient field declared on its config object's class is read by
 * reflection into a ConfigItem, collected in a ConfigSet and serialised.
 */
package au.com.dranedex.Pdr.Batcher.API;

import au.com.dranedex.Pdr.Batcher.Processor.pdrBatcherHandlerConfig;
import au.com.dranedex.Pdr.Batcher.Processor.pdrBatcherHandlerInt;
import au.com.dranedex.Pdr.Batcher.Processor.pdrBatcherHandlerManager;
import au.com.dranedex.Util.AuthorisationActionEnum;
import au.com.dranedex.Util.JsonUtilities;
import au.com.dranedex.Util.WebContent;
import au.com.dranedex.Util.WebGET;
import au.com.dranedex.Util.WebPath;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A web API class for showing batcher thread configuration information
 */

@WebPath("/api/app/threads/${thread}/configuration")
public class WebAPIBatcherThreadConfiguration {
	
	@WebGET(Action=AuthorisationActionEnum.READ)
	@WebContent(WebContent.MediaType.APPLICATION_JSON)
	public String getStatus(String threadIdParam) throws Exception {
		String json = null;
		// A non-numeric path value throws NumberFormatException.
		int threadId = Integer.parseInt(threadIdParam);
		pdrBatcherHandlerConfig config = null;
		pdrBatcherHandlerManager mgr = pdrBatcherHandlerManager.getInstance();
		for (pdrBatcherHandlerInt handler : mgr.getHandlers()) {
			if (handler.getId() == threadId) {
				config = handler.getConfig();
				break;
			}
		}
		// An unknown ID leaves config null, so the method returns null instead of raising as the
		// status endpoint does.
		if (config != null) {
			Field[] memberFields;
			ConfigSet set = new ConfigSet();
			
			// getDeclaredFields covers private and static fields of that class only, not inherited
			// ones.
			memberFields = config.getClass().getDeclaredFields();
			if (memberFields != null) {
				for (Field field: memberFields) {
					
					// Needed so private fields can be read by field.get.
					field.setAccessible(true);
					
					if (!Modifier.isTransient(field.getModifiers()) ) {
					
						ConfigItem t = new ConfigItem();
						t.Name = field.getName();
						Object o = field.get(config);
						// A null field leaves Value null; otherwise toString is used, e.g. an int
						// 300 becomes "300".
						if (o != null) {
							t.Value = o.toString();
						}
						
						set.properties.add(t);
					}					
				}
			}
			
			json = JsonUtilities.toJson(set);
		}
		
		return json;
    }
}
