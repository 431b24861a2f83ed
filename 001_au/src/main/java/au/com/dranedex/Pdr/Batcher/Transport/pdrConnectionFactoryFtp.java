package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Pdr.Batcher.pdrBatcher;
import au.com.dranedex.Util.FtpConnectionPool;
import au.com.dranedex.Util.Util;

import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Connection factory for FTP. Keeps one FtpConnectionPool per data source (created on first use);
 * each pdrConnectionFtp handed out holds an FTP session borrowed from that pool until freeConnection.
 */
public class pdrConnectionFactoryFtp implements pdrConnectionFactoryInt
{
    private static Properties itsConfiguration;
    private boolean isReady = false;
    private Map<String, FtpConnectionPool> itsPools = new ConcurrentHashMap<String, FtpConnectionPool>();

    private pdrConnectionFactoryFtp()
    {
        isReady = true;
    }

    private static class SingletonHolder
    {
        private static pdrConnectionFactoryFtp instance = new pdrConnectionFactoryFtp();
    }

    public static pdrConnectionFactoryFtp getInstance()
    {
        return SingletonHolder.instance;
    }

    @Override
    public String getName()
    {
        return "FTP";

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
     *  Return the ids of the data sources configured with batcher_&lt;ds&gt;_mode=FTP.
     */
    public Set<String> getPoolList()
    {
        Set<String> result = new TreeSet<String>();
        for (String lKey : itsConfiguration.stringPropertyNames())
        {
            if (lKey.matches("batcher_.+_mode") && getName().equalsIgnoreCase(Util.getProperty(itsConfiguration, lKey, "")))
                result.add(lKey.substring(8, lKey.length() - 5));
        }
        return result;
    }

    private FtpConnectionPool getPool(String aDataSourceId)
    {
        return itsPools.computeIfAbsent(aDataSourceId, k -> new FtpConnectionPool(k, itsConfiguration, pdrBatcher.APP_NAME));
    }

    /**
     *  Return a connection to the requested DataSource Id over an FTP session borrowed from its pool.
     */
    @Override
    public pdrConnectionInt getConnection(String aDataSourceId)
    {
        return new pdrConnectionFtp(aDataSourceId, getPool(aDataSourceId).getConnection());
    }

    /**
     *  Return the FTP session of the connection to its pool.
     */
    @Override
    public void freeConnection(pdrConnectionInt aConnection)
    {
        getPool(aConnection.getDataSourceId()).returnConnection(((pdrConnectionFtp) aConnection).getFtpConnection());
    }

    @Override
    public void resetPool(String aDataSourceId)
    {
        FtpConnectionPool lPool = itsPools.get(aDataSourceId);
        if (lPool != null)
            lPool.clearCache();
    }
    @Override
    public void resetPool()
    {
        for (FtpConnectionPool lPool : itsPools.values())
            lPool.clearCache();
    }

    @Override
    public void clearDataState()
    {
    }

}
