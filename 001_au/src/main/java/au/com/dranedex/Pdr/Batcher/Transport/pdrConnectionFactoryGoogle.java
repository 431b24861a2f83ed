/*
 * Builds one pdrConnectionGoogle per data source from the batcher_<ds>_* settings and keeps it,
 * handing the same object out on every getConnection. The configuration must be supplied through
 * setConfiguration before the first getConnection. freeConnection does nothing, so callers share
 * the cached connection. resetPool drops one or all cached connections, so the next getConnection
 * builds a fresh one.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Util.Util;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Connection factory for Google Storage. One connection is kept per data source
 * so that its oAuth token is reused between polls.
 */
public class pdrConnectionFactoryGoogle implements pdrConnectionFactoryInt
{
    /**
     * Static and shared by the singleton. It is read only when newConnection builds a connection,
     * so a change reaches a cached data source only after a resetPool.
     */
    private static Properties itsConfiguration;
    private boolean isReady = false;
    /**
     * Being a ConcurrentHashMap, computeIfAbsent builds at most one connection per data source id
     * even when callers race.
     */
    private Map<String, pdrConnectionInt> itsConnections = new ConcurrentHashMap<String, pdrConnectionInt>();

    private pdrConnectionFactoryGoogle()
    {
        isReady = true;
    }

    private static class SingletonHolder
    {
        private static pdrConnectionFactoryGoogle instance = new pdrConnectionFactoryGoogle();
    }

    public static pdrConnectionFactoryGoogle getInstance()
    {
        return SingletonHolder.instance;
    }

    @Override
    public String getName()
    {
        return "GOOGLE";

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
     *  Return the connection to the requested DataSource Id, creating it on first use.
     */
    @Override
    public pdrConnectionInt getConnection(String aDataSourceId)
    {
        // If newConnection throws, for example on a non-numeric timeout, nothing is cached and the
        // exception reaches the caller; the next call tries again.
        return itsConnections.computeIfAbsent(aDataSourceId, this::newConnection);
    }

    private pdrConnectionInt newConnection(String aDataSourceId)
    {
        Proxy lProxy = null;

        // Both the key file path and the inline key contents are read and passed on, each empty
        // when unset.
        String lKeyFile = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_service_account_key_file", "");
        String lKeyContents = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_service_account_key", "");
        String lUrl = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_url", "https://storage.googleapis.com");
        String lProxyHost = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_proxy_host", "");
        String lProxyPort = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_proxy_port", "");
        // Numeric settings go through Integer.parseInt, so a blank or non-numeric value throws
        // NumberFormatException. The defaults are 10 and 120 for the two timeouts, 60 token
        // minutes and 1 error before a token refresh.
        int    lConnectTimeout = Integer.parseInt(Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_timeout_connection", "10"));
        int    lTransferTimeout = Integer.parseInt(Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_timeout_transfer", "120"));
        boolean lGetFileModifiedTime = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_get_file_modification_time", "false").equalsIgnoreCase("true");
        int    lTokenExpiryMins = Integer.parseInt(Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_token_expiry_mins", "60"));
        int    lErrorsBeforeTokenRefresh = Integer.parseInt(Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_errors_before_token_refresh", "1"));
        String lTokenUrl = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_token_url", "https://www.googleapis.com/oauth2/v4/token");

        // A proxy is used only when both host and port are set. With a host but a blank port,
        // lProxy stays null and the connection goes direct.
        if (!Util.isBlank(lProxyHost) && !Util.isBlank(lProxyPort))
        {
            SocketAddress lAddr = new InetSocketAddress(lProxyHost, Integer.parseInt(lProxyPort));
            lProxy = new Proxy(Proxy.Type.HTTP, lAddr);
        }

        return new pdrConnectionGoogle(aDataSourceId, lKeyFile, lKeyContents, lUrl, lProxy, lConnectTimeout, lTransferTimeout,
                                       lGetFileModifiedTime, lTokenExpiryMins, lErrorsBeforeTokenRefresh, lTokenUrl);
    }

    /**
     * Nothing to release: the connection stays cached for the next getConnection.
     */
    @Override
    public void freeConnection(pdrConnectionInt aConnection)
    {
    }

    /**
     *  Drop the kept connection (and its oAuth token) of a DataSource Id.
     */
    @Override
    public void resetPool(String aDataSourceId)
    {
        // The next getConnection for this id builds a new connection, re-reading the
        // configuration.
        itsConnections.remove(aDataSourceId);
    }
    @Override
    public void resetPool()
    {
        itsConnections.clear();
    }

    @Override
    public void clearDataState()
    {
    }

}
