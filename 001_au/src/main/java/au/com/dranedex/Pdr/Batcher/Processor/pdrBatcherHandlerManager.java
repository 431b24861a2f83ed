package au.com.dranedex.Pdr.Batcher.Processor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for managing batcher thread handlers.
 */
public class pdrBatcherHandlerManager {
	
	private static Logger logger = LoggerFactory.getLogger(pdrBatcherHandlerManager.class);
	
	private Map<Integer, pdrBatcherHandlerInt> itsSources=new HashMap<Integer, pdrBatcherHandlerInt>();

	/**
	 * Default constructor
	 */
	private pdrBatcherHandlerManager() {
	}
	
	/** 
	 * Singleton holder class
	 */
	private static class SingletonHolder {
	    private static pdrBatcherHandlerManager instance = new pdrBatcherHandlerManager();
	  }
	
	/**
	 * Retrieves singleton instance
	 * 
	 * @return
	 */
	public static pdrBatcherHandlerManager getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * Registers handler by ID
	 * 
	 * @param pbhi
	 */
	public void registerHandler(pdrBatcherHandlerInt pbhi) {
		// A handler with an ID already registered replaces the earlier one.
		itsSources.put(pbhi.getId(), pbhi);
	}
	
	/**
	 * Retrieves handler by ID
	 * 
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public pdrBatcherHandlerInt getHandler(int id) throws Exception {
		pdrBatcherHandlerInt pbhi = itsSources.get(id);
		if (pbhi==null) {
			// An unknown ID throws, so callers never receive null.
			throw new Exception("Invalid pdrBatcher handler ID "+id);
		}
		return pbhi;
	}
	
	/**
	 * Get all handlers
	 * 
	 * @return
	 */
	public Collection<pdrBatcherHandlerInt> getHandlers() {
		// Returns a live view of the map values, not a copy. Later registrations show through it.
		return itsSources.values();
	}
}
