/*
 * Hands out pdrConnectionAWS connections, creating a new one on each getConnection call. Region,
 * credentials, host, proxy, timeouts and a modification-time flag are read from a static
 * Properties set through setConfiguration. The factory is a lazily created singleton. Settings are
 * read at each call, so setConfiguration has to run before the first one. The free and reset
 * methods do nothing because no connection is pooled.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Util.Util;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class pdrConnectionFactoryAWS implements pdrConnectionFactoryInt
{
    private static Logger logger = LoggerFactory.getLogger(pdrConnectionFactoryAWS.class);

    /**
     * Static, so it is shared by every caller and replaced whole by each setConfiguration call.
     */
    private static Properties itsConfiguration;
    private boolean isReady = false;

    private pdrConnectionFactoryAWS()
    {
        isReady = true;
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates the single instance once.
     */
    private static class SingletonHolder
    {
        private static pdrConnectionFactoryAWS instance = new pdrConnectionFactoryAWS();
    }

    public static pdrConnectionFactoryAWS getInstance()
    {
        return SingletonHolder.instance;
    }

    @Override
    public String getName()
    {
        return "AWS";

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

    @Override
    public pdrConnectionInt getConnection(String aDataSourceId)
    {
        pdrConnectionInt result = null;
        Proxy              lProxy = null;

        // Keys follow 'batcher_<id>_<name>'; region, access key and secret default to blank.
        String lRegion = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_region", "");
        String lKey = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_API_access_key", "");
        String lSecret = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_API_secret_key", "");
        // With no host configured, the default is built from the region, so a blank region leaves
        // nothing between 's3-' and the domain.
        String lHost = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_host", "s3-" + lRegion + ".amazonaws.com");
        String lProxyHost = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_proxy_host", "");
        String lProxyPort = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_proxy_port", "");
        // Timeouts default to 10 and 120; a non-numeric value makes parseInt throw
        // NumberFormatException out of this method.
        int    lConnectTimeout = Integer.parseInt(Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_timeout_connection", "10"));
        int    lTransferTimeout = Integer.parseInt(Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_timeout_transfer", "120"));
        // Only the text 'true', in any case, turns the flag on; any other value, blank included,
        // leaves it off.
        boolean lGetFileModifiedTime = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_get_file_modification_time", "false").equalsIgnoreCase("true");

        // A proxy is built only when host and port are both non-blank; a non-numeric port throws
        // NumberFormatException.
        if (!Util.isBlank(lProxyHost) && !Util.isBlank(lProxyPort))
        {
            SocketAddress lAddr = new InetSocketAddress(lProxyHost, Integer.parseInt(lProxyPort));
            lProxy = new Proxy(Proxy.Type.HTTP, lAddr);
        }

        // Unlike the Azure factory, region and credentials come before the timeouts, and the
        // proxy, flag and host come last.
        result = new pdrConnectionAWS(aDataSourceId,lRegion, lKey, lSecret, lConnectTimeout, lTransferTimeout, lProxy, lGetFileModifiedTime, lHost);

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
