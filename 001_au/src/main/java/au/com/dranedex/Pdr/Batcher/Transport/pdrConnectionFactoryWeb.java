/*
 * Singleton factory for the WEB protocol. Each getConnection reads the batcher_<ds>_* settings
 * from the static configuration and builds a new pdrConnectionWeb, so a configuration change
 * applies to the next request. Because nothing is pooled, freeConnection and resetPool have
 * nothing to release. The only state it clears is held by pdrFileWebManager, through
 * clearDataState.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Util.Util;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.Properties;

public class pdrConnectionFactoryWeb implements pdrConnectionFactoryInt
{
    private static Properties itsConfiguration;
    private boolean isReady = false;

    private pdrConnectionFactoryWeb()
    {
        isReady = true;
    }

    private static class SingletonHolder
    {
        private static pdrConnectionFactoryWeb instance = new pdrConnectionFactoryWeb();
    }

    public static pdrConnectionFactoryWeb getInstance()
    {
        return SingletonHolder.instance;
    }

    @Override
    public String getName()
    {
        return "WEB";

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
        Proxy lProxy = null;

        // Unlike the Google factory, the URL has no default and stays empty when unset.
        String lUrl = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_url", "");
        String lProxyHost = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_proxy_host", "");
        String lProxyPort = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_proxy_port", "");
        // Integer.parseInt throws NumberFormatException on a blank or non-numeric setting; the
        // defaults are 10 and 120.
        int    lConnectTimeout = Integer.parseInt(Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_timeout_connection", "10"));
        int    lTransferTimeout = Integer.parseInt(Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_timeout_transfer", "120"));
        // Only the text true, in any letter case, turns this on; any other value leaves it off.
        boolean lGetFileModifiedTime = Util.getProperty(itsConfiguration, "batcher_" + aDataSourceId + "_get_file_modification_time", "false").equalsIgnoreCase("true");

        // A proxy is used only when both host and port are set; otherwise lProxy stays null and
        // the connection goes direct.
        if (!Util.isBlank(lProxyHost) && !Util.isBlank(lProxyPort))
        {
            SocketAddress lAddr = new InetSocketAddress(lProxyHost, Integer.parseInt(lProxyPort));
            lProxy = new Proxy(Proxy.Type.HTTP, lAddr);
        }

        return new pdrConnectionWeb(aDataSourceId, lUrl, lProxy, lConnectTimeout, lTransferTimeout, lGetFileModifiedTime);
    }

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

    /**
     *  Forget the web processing positions of the BACKUP delivery threads.
     */
    @Override
    public void clearDataState()
    {
        pdrFileWebManager.getInstance().clearCache();
    }

}
