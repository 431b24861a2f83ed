package au.com.dranedex.Pdr.Batcher.Processor;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class for creation of the batcher processors.  These classes
 * provide specific functionality that may be required.  More can be added
 * very easily by simply registering additional processes.  Follows the
 * singleton pattern.
 */
public class pdrBatcherHandlerFactory {
	
	private static Logger logger = LoggerFactory.getLogger(pdrBatcherHandlerFactory.class);

	/**
	 * Map of known processors
	 */
	private Map<String, Class> itsProcessors=new HashMap<String, Class>();

	/**
	 *  Default constructor - creates mapping and registers known handlers
	 */
	private pdrBatcherHandlerFactory() {
		// register known types
		registorProcessor("CONSUMER", pdrBatcherHandlerConsumer.class);
		// Modes are stored upper case, so lookups ignore the case of the configured name.
		registorProcessor("CONSUMER_CACHE", pdrBatcherHandlerConsumerCache.class);
		registorProcessor("CONSUMER_RO", pdrBatcherHandlerConsumerReadOnly.class);
		registorProcessor("PURGE", pdrBatcherHandlerPurge.class);
		registorProcessor("SYNCHRONISE", pdrBatcherHandlerSynchronise.class);
		registorProcessor("ASEXML", pdrBatcherHandlerAseXML.class);
	}
	
	/** 
	 * Singleton holder class
	 */
	private static class SingletonHolder {
	    /**
	     * Class loading of the holder creates the instance once, on first getInstance call.
	     */
	    private static pdrBatcherHandlerFactory instance = new pdrBatcherHandlerFactory();
	  }
	
	/**
	 * Retrieves singleton instance
	 * 
	 * @return
	 */
	public static pdrBatcherHandlerFactory getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * Registers handler against a certain mode name
	 * 
	 * @param mode
	 * @param clz
	 */
	public void registorProcessor(String mode, Class clz) {
		// Registering an existing mode replaces the earlier class.
		itsProcessors.put(mode.toUpperCase(), clz);
	}
	
	/**
	 * Retrieves processor by name and creates new instance
	 * 
	 * @param mode
	 * @param conf
	 * @return
	 * @throws Exception
	 */
	public pdrBatcherHandlerInt getProcessor(String mode, pdrBatcherHandlerConfig conf) throws Exception {
		pdrBatcherHandlerInt pbh = null;
		// A null mode throws NullPointerException rather than the invalid mode exception.
		Class clz = itsProcessors.get(mode.toUpperCase());
		if (clz==null) {
			throw new Exception("Invalid batcher mode "+mode);
		}
		// The mode is stored as passed, in its original case, before the constructor runs, so the
		// handler sees it.
		conf.Operation = mode;
		Constructor conCl;
		// Each registered class needs a public constructor taking only the config. Otherwise
		// NoSuchMethodException reaches the caller.
		conCl = clz.getConstructor(new Class[] { pdrBatcherHandlerConfig.class });
		pbh = (pdrBatcherHandlerInt) conCl.newInstance(new Object[] { conf });
		return pbh;
	}
}
