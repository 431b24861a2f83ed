/*
 * Singleton factory for the NULL protocol. Each getConnection returns a new pdrConnectionNull
 * built from the data source id alone. Nothing is pooled or cached, so freeConnection, both
 * resetPool methods and clearDataState have nothing to do.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import java.util.Properties;

/**
 * Connection factory for the NULL protocol: hands out a new pdrConnectionNull per request.
 */
public class pdrConnectionFactoryNull implements pdrConnectionFactoryInt
{
    private static Properties itsConfiguration;
    private boolean isReady = false;

    private pdrConnectionFactoryNull()
    {
        // Set as soon as the single instance exists, so getIsReady reports true from the first
        // getInstance.
        isReady = true;
    }

    private static class SingletonHolder
    {
        private static pdrConnectionFactoryNull instance = new pdrConnectionFactoryNull();
    }

    public static pdrConnectionFactoryNull getInstance()
    {
        return SingletonHolder.instance;
    }

    @Override
    public String getName()
    {
        return "NULL";

    } // getName

    @Override
    public boolean getIsReady()
    {
        return isReady;
    }

    public static void setConfiguration(Properties aProps)
    {
        itsConfiguration = aProps;
    }

    /**
     *  Return a new connection to the requested DataSource Id.
     */
    @Override
    public pdrConnectionInt getConnection(String aDataSourceId)
    {
        // Two calls for the same id return two distinct objects.
        return new pdrConnectionNull(aDataSourceId);
    }

    /**
     * Connections are not tracked, so there is nothing to hand back.
     */
    @Override
    public void freeConnection(pdrConnectionInt aConnection)
    {
    }

    @Override
    public void resetPool(String aDataSourceId)
    {
    }
    @Override
    public void resetPool()
    {
    }

    @Override
    public void clearDataState()
    {
    }

}
