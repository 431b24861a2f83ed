/*
 * Keeps one registry of connection factories keyed by upper-cased type name, built once as a
 * lazily created singleton. Construction hands the static configuration to each of the eight
 * factory classes and registers their instances. The registry is ready only if every one of them
 * reported ready. setConfiguration must therefore be called before the first getInstance, because
 * this class passes no later value on.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class pdrDataSourceFactory
{
	private static Logger logger = LoggerFactory.getLogger(pdrDataSourceFactory.class);
	private static Properties itsConfiguration;
	private Map<String, pdrConnectionFactoryInt> itsSources;
	private boolean isReady;
	
	private boolean allOK;
	
	/**
	 * Holder idiom: class initialisation creates the instance thread-safely on the first
	 * getInstance call.
	 */
	private static class SingletonHolder 
	{
		private static pdrDataSourceFactory instance = new pdrDataSourceFactory();
	}
	
	private pdrDataSourceFactory()
	{
		isReady = false;
		allOK = true;
		itsSources = new HashMap<String, pdrConnectionFactoryInt>();
				
		pdrConnectionFactoryFtp.setConfiguration( itsConfiguration );
		registerFactory( pdrConnectionFactoryFtp.getInstance() );

		pdrConnectionFactoryLocal.setConfiguration(itsConfiguration);
		registerFactory( pdrConnectionFactoryLocal.getInstance() );
		
		pdrConnectionFactoryWeb.setConfiguration( itsConfiguration );
		registerFactory( pdrConnectionFactoryWeb.getInstance() );

		pdrConnectionFactoryNull.setConfiguration( itsConfiguration );
		registerFactory( pdrConnectionFactoryNull.getInstance() );

		pdrConnectionFactoryAzure.setConfiguration( itsConfiguration );
		registerFactory( pdrConnectionFactoryAzure.getInstance() );

		pdrConnectionFactoryAWS.setConfiguration( itsConfiguration );
		registerFactory( pdrConnectionFactoryAWS.getInstance() );
		
		pdrConnectionFactoryAPI.setConfiguration( itsConfiguration );
		registerFactory( pdrConnectionFactoryAPI.getInstance() );

		pdrConnectionFactoryGoogle.setConfiguration( itsConfiguration );
		registerFactory( pdrConnectionFactoryGoogle.getInstance() );


		// done, are we ready
		isReady = allOK;
	}
	

	public static pdrDataSourceFactory getInstance() 
	{
		return SingletonHolder.instance;
	}
	
	// set the configuration
	public static void setConfiguration( Properties Config )
	{
		itsConfiguration = Config;
	}
	
	/**
	 * Folds the factory's readiness into allOK. The constructor copies allOK into isReady once, so
	 * factories registered later never change getIsReady. A factory with the same name in any case
	 * replaces the earlier one.
	 */
	public void registerFactory( pdrConnectionFactoryInt NewFactory )
	{
		itsSources.put( NewFactory.getName().toUpperCase(), NewFactory );
		allOK = allOK && NewFactory.getIsReady();
	}
	
	public boolean getIsReady()
	{
		return( isReady );
	}
	
	public pdrConnectionFactoryInt getFactory( String DataSourceType )
	{
		// Lookup is case-insensitive, and an unknown type gives null.
		return( itsSources.get( DataSourceType.toUpperCase() ) );
	}

	// reset the connection pool of each factory
	public void resetPool()
	{
		for( pdrConnectionFactoryInt Factory: itsSources.values() )
		{
			Factory.resetPool();
		}
	}
	
	// clear the data state of each factory
	public void clearDataState()
	{
		for( pdrConnectionFactoryInt Factory: itsSources.values() )
		{
			Factory.clearDataState();
		}
	}

}
