/*
 * Holds one shared, process-wide manager that can run an embedded Hazelcast member for messaging
 * between JVMs. Configuration flows in through init, usually built by loadConfigFromProperties;
 * init decides whether the manager is enabled, start then builds and launches the agent, and stop
 * shuts it down. Call init before start, because start reads the stored configuration and does
 * nothing until a cluster name has made the manager enabled. Errors from start are caught and
 * logged rather than leaving a half-built agent in place.
 */
package au.com.dranedex.Util;

import com.hazelcast.config.Config;
import com.hazelcast.config.XmlConfigBuilder;
import com.hazelcast.config.YamlConfigBuilder;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.spi.properties.ClusterProperty;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides support for an embedded distributed messaging agent to provide inter-jvm messaging.
 * It currently uses Hazelcast as an agent implementation.
 */
public class DistributedMessagingManager
{
    private static Logger logger = LoggerFactory.getLogger(DistributedMessagingManager.class);

    /**
     * Null until start succeeds. It stays null when the manager is disabled or startup failed, and
     * stop() shuts the agent down without clearing this reference.
     */
    private HazelcastInstance itsAgent;
    private DistributedMessagingConfig itsConfig;
    /**
     * True only after init received a config whose ClusterName is not blank.
     */
    private boolean itsIsEnabled = false;

    private DistributedMessagingManager()
    {
    }

    /**
     * The holder class is initialised on the first getInstance call, so the JVM's class
     * initialisation creates the single instance lazily and only once across threads.
     */
    private static class SingletonHolder
    {
        private static DistributedMessagingManager instance = new DistributedMessagingManager();
    }

    public static DistributedMessagingManager getInstance()
    {
        return SingletonHolder.instance;
    }
    
    /**
     * A property that is absent yields null, so a file without
     * "distributed_messaging_cluster_name" produces a config that leaves the manager disabled.
     */
    public static DistributedMessagingConfig loadConfigFromProperties(Properties configProps)
    {
        DistributedMessagingConfig cfg = new DistributedMessagingConfig();
        cfg.ClusterName=Util.getProperty(configProps, "distributed_messaging_cluster_name", null);
        cfg.ConfigFile=Util.getProperty(configProps, "distributed_messaging_config_file", null);
        
        return cfg;
    }

    /**
     * Initialise the manager.
     * @param config configuration
     */
    public void init(DistributedMessagingConfig config)
    {
        // A null config is ignored, so any configuration and enabled state from an earlier call
        // are kept.
        if (config != null)
        {
            itsConfig = config;
            itsIsEnabled = !Util.isBlank(config.ClusterName);
        }
    }

    /**
     * @return true if the manager is enabled.
     */
    public boolean isEnabled()
    {
        return itsIsEnabled;
    }

    /**
     * A hazelcast instance if it is enabled
     */
    public HazelcastInstance getAgent()
    {
        return itsAgent;
    }

    /**
     * Start the messaging agent. Does nothing is this service is not enabled.
     */
    public void start() throws ApplicationException
    {
        try
        {
            if (itsIsEnabled)
            {

                Util_Logger.info(logger, "Starting distributed messaging");

                // With no config file the Hazelcast defaults are used; a file replaces this object
                // entirely, and the settings below are then applied over it.
                Config config = new Config();
                if (!Util.isBlank(itsConfig.ConfigFile))
                {
                    // The suffix test ignores case, so "cluster.XML" loads as XML, while
                    // "cluster.yml" ends in neither suffix and takes the exception branch.
                    if (itsConfig.ConfigFile.toLowerCase().endsWith("xml"))
                    {
                        config = new XmlConfigBuilder(itsConfig.ConfigFile).build();
                    } else if (itsConfig.ConfigFile.toLowerCase().endsWith("yaml"))
                    {
                        config = new YamlConfigBuilder(itsConfig.ConfigFile).build();
                    } else
                    {
                        // This goes to the catch below, so an unsupported file name is logged and
                        // no agent is created.
                        throw new Exception("Unsupported configuration file type: " + itsConfig.ConfigFile);
                    }
                }

                // The configured name overrides any cluster name read from the file.
                if (!Util.isBlank(itsConfig.ClusterName))
                {
                    config.setClusterName(itsConfig.ClusterName);
                }

                //Override the shutdown hook which hazelcast uses
                config.setProperty(ClusterProperty.SHUTDOWNHOOK_ENABLED.getName(), "false");

                //Set logging to SLF4J
                config.setProperty(ClusterProperty.LOGGING_TYPE.getName(), "slf4j");

                // The shutdown hook is switched off above, so the member is not shut down by
                // Hazelcast when the JVM exits and stop() is the shown path for shutting it down.
                itsAgent = Hazelcast.newHazelcastInstance(config);
            }
        }
        catch (Exception e)
        {
            Util_Logger.error(logger, "Error starting distributed messaging: "+e.getMessage(), e);
        }
    }

    /**
     * Stop and destroy the hazelcast agent instance
     */
    public void stop()
    {
        try
        {
            if (itsAgent != null)
            {
                itsAgent.shutdown();
            }
        }
        catch (Exception e)
        {
            Util_Logger.errorNoRaise(logger, "Error stopping distributed messaging: "+e.getMessage(), e);
        }
    }
}
