/*
 * Keeps one lazily created registry of the known file translators, keyed by upper-cased id. Each
 * lookup returns a new instance of the registered class rather than the registered object. Each
 * instance therefore keeps its own parsed parameters in the cmd field of pdrFileTranslationBase,
 * separate from other callers.
 */
package au.com.dranedex.Pdr.Batcher.Translation;

import au.com.dranedex.Pdr.Batcher.Transport.pdrDataSourceFactory;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class pdrFileTranslationFactory {
	private static Logger logger = LoggerFactory.getLogger(pdrDataSourceFactory.class);
	private Map<String, pdrFileTranslationInt> itsSources=new HashMap<>();		
	
	
	private pdrFileTranslationFactory() {
		registorTranslator(new pdrFileTranslationNone());
		registorTranslator(new pdrFileTranslationZip());
		registorTranslator(new pdrFileTranslationUnzip());
		registorTranslator(new pdrFileTranslationFileRename());
		registorTranslator(new pdrFileTranslationStringReplace());
		registorTranslator(new pdrFileTranslationTail());
		registorTranslator(new pdrFileTranslationInsert());
		registorTranslator(new pdrFileTranslationFilter());
		registorTranslator(new pdrFileTranslationNEMCSVtoJSON());
		registorTranslator(new pdrFileTranslationOSCommand());
		registorTranslator(new pdrFileTranslationOSScript());
		registorTranslator(new pdrFileTranslationASEXMLtoCSV());
	}
	
	/**
	 * The holder class is initialized on the first getInstance call, and JVM class initialization
	 * builds the registry exactly once.
	 */
	private static class SingletonHolder   
    	{
        	private static pdrFileTranslationFactory instance = new pdrFileTranslationFactory();
    	} 

    public static pdrFileTranslationFactory getInstance()  
    {
        return SingletonHolder.instance;
    }
    
    /**
     * A translator registered under an id already present replaces the earlier one.
     */
    public void registorTranslator(pdrFileTranslationInt translator) {
    	itsSources.put(translator.getId().toUpperCase(),translator);
    }
    
    /**
     * Looks the id up in any letter case and throws for an unknown id. The registered object
     * serves only as a type: a new instance comes from its no-argument constructor.
     */
    public pdrFileTranslationInt getTranslator(String id) throws Exception {
    	pdrFileTranslationInt ret=itsSources.get(id.toUpperCase());
    	if (ret==null) {
    		throw new Exception("Invalid file translator ID " + id);    		
    	}
    	// hand out a new instance of the registered translator type
    	return ret.getClass().getDeclaredConstructor().newInstance();
    }
    
    public pdrFileTranslationInt getTranslatorDefault() {
    	return new pdrFileTranslationNone();
    }


}
