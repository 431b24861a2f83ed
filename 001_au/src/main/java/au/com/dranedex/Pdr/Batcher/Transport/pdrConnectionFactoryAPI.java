/*
 * Hands out pdrConnectionAPI connections, creating a new one on each getConnection call from a
 * static Properties set through setConfiguration. The factory is a lazily created singleton.
 * Settings are read at each getConnection call, so setConfiguration has to run before the first
 * one. The free and reset methods do nothing because no connection is pooled.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Util.Util;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class pdrConnectionFactoryAPI implements pdrConnectionFactoryInt
{
    private static Logger logger = LoggerFactory.getLogger(pdrConnectionFactoryAPI.class);

    /**
     * Static, so it is shared by every caller and replaced whole by each setConfiguration call.
     */
    private static Properties itsConfiguration;
    private boolean isReady = false;

    private pdrConnectionFactoryAPI()
    {
        isReady = true;
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates the single instance once even across threads.
     */
    private static class SingletonHolder
    {
        private static pdrConnectionFactoryAPI instance = new pdrConnectionFactoryAPI();
    }

    public static pdrConnectionFactoryAPI getInstance()
    {
        return SingletonHolder.instance;
    }

    @Override
    public String getName()
    {
        return "API";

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
        Proxy lProxy = null;

        // Keys follow 'batcher_<id>_<name>', so data source 'ds1' reads 'batcher_ds1_url'; missing
        // keys fall back to the defaults given.
        String lUrl = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_url", "");
        String lProxyHost = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_proxy_host", "");
        String lProxyPort = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_proxy_port", "");
        // Timeouts default to 10 and 120; a non-numeric value makes parseInt throw
        // NumberFormatException out of this method.
        int lConnectTimeout = Integer.parseInt(Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_timeout_connection", "10"));
        int lTransferTimeout = Integer.parseInt(Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_timeout_transfer", "120"));

        // A proxy is built only when host and port are both non-blank; otherwise lProxy stays null
        // and is passed as such.
        if (!Util.isBlank(lProxyHost) && !Util.isBlank(lProxyPort))
        {
            SocketAddress lAddr = new InetSocketAddress(lProxyHost, Integer.parseInt(lProxyPort));
            lProxy = new Proxy(Proxy.Type.HTTP, lAddr);
        }

        result = new pdrConnectionAPI(aDataSourceId, lUrl, lProxy, lConnectTimeout, lTransferTimeout);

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
