/*
 * Hands out pdrConnectionAzure connections, creating a new one on each getConnection call.
 * Account, base URL, shared key, SAS token, proxy, timeouts and a modification-time flag are read
 * from a static Properties set through setConfiguration. The factory is a lazily created
 * singleton. Settings are read at each call, so setConfiguration has to run before the first one.
 * The free and reset methods do nothing because no connection is pooled.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Util.Util;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class pdrConnectionFactoryAzure implements pdrConnectionFactoryInt
{
    private static Logger logger = LoggerFactory.getLogger(pdrConnectionFactoryAzure.class);

    /**
     * Static, so it is shared by every caller and replaced whole by each setConfiguration call.
     */
    private static Properties itsConfiguration;
    private boolean isReady = false;

    private pdrConnectionFactoryAzure()
    {
        isReady = true;
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates the single instance once.
     */
    private static class SingletonHolder
    {
        private static pdrConnectionFactoryAzure instance = new pdrConnectionFactoryAzure();
    }

    public static pdrConnectionFactoryAzure getInstance()
    {
        return SingletonHolder.instance;
    }

    @Override
    public String getName()
    {
        return "AZURE";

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
        pdrConnectionInt result = null;
        Proxy              lProxy = null;

        // Keys follow 'batcher_<id>_<name>', so data source 'ds1' reads 'batcher_ds1_account';
        // account, URL, key and token default to blank.
        String lAccount = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_account", "");
        String lUrl = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_url", "");
        String lAPIKey = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_API_key", "");
        // If both key and token are blank, the connection sends requests with no Authorization
        // header and no token in the query.
        String lAPISASToken = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_API_SAS_token", "");
        String lProxyHost = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_proxy_host", "");
        String lProxyPort = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_proxy_port", "");
        // Timeouts default to 10 and 120; a non-numeric value makes parseInt throw
        // NumberFormatException out of this method.
        int    lConnectTimeout = Integer.parseInt(Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_timeout_connection", "10"));
        int    lTransferTimeout = Integer.parseInt(Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_timeout_transfer", "120"));
        // Only the text 'true', in any case, turns the flag on; any other value, blank included,
        // leaves it off.
        boolean lGetFileModifiedTime = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_get_file_modification_time", "false").equalsIgnoreCase("true");

        // A proxy is built only when host and port are both non-blank; otherwise null is passed
        // and the connection gets no proxy.
        if (!Util.isBlank(lProxyHost) && !Util.isBlank(lProxyPort))
        {
            SocketAddress lAddr = new InetSocketAddress(lProxyHost, Integer.parseInt(lProxyPort));
            lProxy = new Proxy(Proxy.Type.HTTP, lAddr);
        }

        result = new pdrConnectionAzure(aDataSourceId, lAccount, lUrl, lProxy, lAPIKey, lAPISASToken, lConnectTimeout, lTransferTimeout, lGetFileModifiedTime);

        return result;
    }

    /**
     * Connections are not pooled, so freeing and the resets below do nothing.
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
