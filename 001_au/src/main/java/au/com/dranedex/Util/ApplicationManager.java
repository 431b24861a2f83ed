package au.com.dranedex.Util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomReader;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * Process-wide singleton that loads configuration, starts the optional services and extensions,
 * and coordinates shutdown.
 */
public class ApplicationManager
{
    private static Logger logger = LoggerFactory.getLogger(ApplicationManager.class);

    private ApplicationInt itsApplication;
    private List<ApplicationExtensionInt> itsExtensions;
    private Date itsStartDate = new Date();
    private String itsAppName;
    /**
     * Random for each process start, so it tells restarts of the same application apart.
     */
    private UUID itsUUID = UUID.randomUUID();

    private ApplicationManager()
    {
       itsExtensions = new ArrayList<ApplicationExtensionInt>();
    }

    /**
     * Holder for ApplicationManager singleton
     */
    private static class SingletonHolder
    {
        /**
         * The holder class is initialised on the first getInstance call, and the JVM's class
         * initialisation makes that creation thread safe.
         */
        private static ApplicationManager instance = new ApplicationManager();
    }

    /**
     * Return instance of ApplicationManager
     * 
     * @return ApplicationManager instance
     */
    public static ApplicationManager getInstance()
    {
        return SingletonHolder.instance;
    }

    public ApplicationManagerStartupOptions buildStartOptions()
    {
       return new ApplicationManagerStartupOptions();
    }

    protected Date getStartDate()
    {
       return itsStartDate;
    }

    public UUID getUUID()
    {
       return itsUUID;
    }

    protected List<ApplicationExtensionInt> getExtensions()
    {
       return itsExtensions;
    }

    /**
     * Initialise application with properties and configuration files. Note, enables web server, database connection,
     * distributed messaging and filesystem monitoring
     * 
     * @param propertiesFile properties file name
     * @param appName name of application
     * @param appVersion version of application
     * @param appClass class of application
     * @throws Exception possible exception during initialisation
     */
    public synchronized void init(String propertiesFile, String appName, String appVersion, Class appClass) throws Exception
    {
       // Starts the database, web server, distributed messaging and filesystem monitoring, but not
       // the authentication manager.
       init(propertiesFile, appName, appVersion, appClass, buildStartOptions().startDatabase().startWebServer().startDistributedMessaging().startFileSystemManager());
    }
    
    /**
     * Initialise application with properties and configuration files
     * 
     * @param propertiesFile properties file name
     * @param appName name of application
     * @param appVersion version of application
     * @param appClass class of application
     * @param startOptions indicator if optional services should be started - based on name of service
     * @throws Exception possible exception during initialisation
     */
    public void init(String propertiesFile, String appName, String appVersion, Class appClass, ApplicationManagerStartupOptions startOptions) throws Exception
    {
        // Runs first so the system properties, default time zone and locale are in place before
        // any configuration is read.
        initPreConfig(appName);

        Util_Logger.info(logger, "Starting "+appName+" v" + appVersion + " with configuration file " + propertiesFile);

        itsAppName = appName;
        Properties props = new XProperties();
        // The file is read from the system class path. A missing resource gives a null stream,
        // which Properties.load rejects.
        props.load(ClassLoader.getSystemResourceAsStream(propertiesFile));
        AppConfiguration config = new AppConfiguration();

        config.DataVaults = ApplicationDataVaultManager.loadConfigFromProperties(props);
        ApplicationDataVaultManager.getInstance().configure(config.DataVaults);
        
        config.AppName = appName;
        config.AppVersion = appVersion;
        config.AppClass = appClass;
        config.Alert = AlertManager.loadConfigFromProperties(props);
        // Web server and database settings are read only when those services are requested. The
        // other sections are always read.
        if (startOptions.getStartWebServer())
           config.WebServer = WebServer.loadConfigFromProperties(props);
        if (startOptions.getStartDatabase())
           config.Database = DbManager.loadConfigFromProperties(props);
        config.FilesystemMonitor = FilesystemManager.loadConfigFromProperties(props);
        config.DistributedMessaging = DistributedMessagingManager.loadConfigFromProperties(props);
        // Comma-separated class names, which initPostConfig instantiates.
        config.AppExtensionClass = Util.getProperty(props, "application_extension_class", null);

        initPostConfig(config, startOptions);
    }
    
    /**
     * Load XML configuration file into configuration object
     * 
     * @param appClass class of application
     * @param configFile name of configuration file
     * @param configClass class of configuration object
     * @param extraClasses additional annotated classes for parsing
     * @return configuration object
     * @throws Exception possible exception during load
     */
    private AppConfiguration loadConfig(Class appClass, String configFile, Class configClass, List<Class> extraClasses) throws Exception
    {
       // configClass must be AppConfiguration or a subclass of it with a no-arg constructor.
       AppConfiguration appConfig = (AppConfiguration)configClass.getDeclaredConstructor().newInstance();
       InputStream file = ClassLoader.getSystemResourceAsStream(configFile);
       // Do not resolve external entities or DTDs while parsing
       DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
       dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
       dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
       dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
       Document doc = dbf.newDocumentBuilder().parse(file);

       // Each annotated configuration class must be registered here or its XML elements won't map.
       // Callers add their own through extraClasses.
       XStream xstream = XmlUtilities.getConverter();
       xstream.processAnnotations(AppConfiguration.class);
       xstream.processAnnotations(WebServerConfig.class);
       xstream.processAnnotations(WebServerConfigIPAddress.class);
       xstream.processAnnotations(WebAccessEnum.class);
       xstream.processAnnotations(AlertConfig.class);
       xstream.processAnnotations(DatabaseConfig.class);
       xstream.processAnnotations(AuthenticationConfig.class);
       xstream.processAnnotations(FilesystemMonitorConfig.class);
       xstream.processAnnotations(FilesystemMonitor.class);
       xstream.processAnnotations(DataVaultConfig.class);
       xstream.processAnnotations(DataVault.class);
       xstream.processAnnotations(DistributedMessagingConfig.class);

       if (extraClasses != null)
       {
          for (Class obj : extraClasses)
             xstream.processAnnotations(obj);
       }
       
       // Convert XML document DOM into application configuration object
       ConfigurationValueResolver cvr = new ConfigurationValueResolver();
       // First pass, with vault lookups off. It supplies the DataVaults list that the vault
       // manager needs before vault-backed values can be resolved.
       xstream.unmarshal(new DomReader(doc)
       {
          public String getValue()
          {
             String s = super.getValue();
             return cvr.resolveValue(s, false);
          }
       }, appConfig);

       // Only reload configuration if required
       ApplicationDataVaultManager dvm = ApplicationDataVaultManager.getInstance();
       dvm.configure(appConfig.DataVaults);
       if (dvm.isEnabled())
       {
          // Second pass over the same DOM with vault lookups on, writing into the same object. It
          // is skipped when no vault is enabled.
          xstream.unmarshal(new DomReader(doc)
          {
             public String getValue()
             {
                String s = super.getValue();
                return cvr.resolveValue(s, true);
             }
          }, appConfig);
       }
       
       appConfig.applyDefaults();
       return appConfig;
    }

    /**
     * Initialise application using XML configuration file
     * 
     * @param appName name of application
     * @param appVersion version of application
     * @param appClass class of application
     * @param configFile configuration file name (in classpath)
     * @param configClass class of configuration object
     * @param extraClasses additional annotated classes for configuration object (system dependent library)
     * @param startOptions indicator if optional services should be started - based on name of service
     * @return instantiated configuration object
     * @throws Exception possible exception during initialisation
     */
    public AppConfiguration init(String appName, String appVersion, Class appClass, String configFile, Class configClass, List<Class> extraClasses, ApplicationManagerStartupOptions startOptions) throws Exception
    {
       initPreConfig(appName);

       Util_Logger.info(logger, "Starting "+appName+" v" + appVersion + " with configuration file " + configFile);

       itsAppName = appName;
       AppConfiguration config = loadConfig(appClass, configFile, configClass, extraClasses);
       config.AppName = appName;
       config.AppVersion = appVersion;
       config.AppClass = appClass;

       initPostConfig(config, startOptions);
       return config;
    }

    /**
     * Perform initialisation tasks that are needed prior to loading configuration data
     * 
     * @param appName name of application
     * @throws Exception possible exception during operation
     */
    private static void initPreConfig(String appName) throws Exception
    {
       // These are process-wide side effects: the default time zone becomes Australia/Brisbane and
       // the default locale becomes English.
       System.setProperty("hostname", InetAddress.getLocalHost().getHostName());
       System.setProperty("app_name", appName);
       TimeZone.setDefault(TimeZone.getTimeZone("Australia/Brisbane"));
       Locale.setDefault(Locale.ENGLISH);
    }

    /**
     * Perform initialisation tasks once configuration data is available
     * 
     * @param config application configuration
     * @param startOptions indicator if optional services should be started - based on name of service
     * @throws Exception possible exception during operation
     */
    private void initPostConfig(AppConfiguration config, ApplicationManagerStartupOptions startOptions) throws Exception
    {
       if (!Util.isBlank(config.AppExtensionClass))
       {
          // Extensions are created in list order through their no-arg constructors, and blank
          // entries are skipped, for example in "a.B,,c.D". A bad class name throws and aborts
          // startup, unlike a failure in initialise.
          for (String s : Util.getColumns(config.AppExtensionClass, ','))
          {
             if (!Util.isBlank(s))
             {
                ApplicationExtensionInt aei = (ApplicationExtensionInt) Class.forName(s).getDeclaredConstructor().newInstance();
                itsExtensions.add(aei);
                Util_Logger.info(logger, "Added extension library "+aei.name()+" "+aei.version());
             }
          }
       }

       // Order is database, alerting, authentication, filesystem, messaging, web server.
       // Extensions are initialised last, after these services are up.
       if (startOptions.getStartDatabase())
          DbManager.initDbPool(config);

       threadMonitor.getInstance().setAppDetails(config);
       AlertManager.configureAlert(config);
       
       // The authentication manager runs only when it is both requested and configured. The web
       // authentication handlers below depend only on the configuration being present.
       if (startOptions.getStartAuthenticationManager() && config.Authentication != null)
          AuthenticationManager.getInstance().configure(config.Authentication);
       
       if (startOptions.getStartFileSystemManager() && config.FilesystemMonitor != null)
          FilesystemManager.getInstance().configure(config.FilesystemMonitor);

       if (startOptions.getStartDistributedMessaging() && config.DistributedMessaging != null)
       {
          DistributedMessagingManager dmm = DistributedMessagingManager.getInstance();
          dmm.init(config.DistributedMessaging);
          dmm.start();
       }

       if (startOptions.getStartWebServer() && config.WebServer != null)
       {
          WebServer ws = WebServer.getInstance();
          ws.init(config.WebServer);
          ws.addHandler(WebAPIServerStatus.class);
          if (config.WebServer.WebServiceCatalogEnable)
             ws.addHandler(WebAPIServicesCatalog.class);
          if (startOptions.getStartDatabase())
             ws.addHandler(WebAPIDatabaseStatus.class);
          ws.addHandler(WebAPIAppStatus.class);
          ws.addHandler(WebAPIAppConfiguration.class);
          ws.addHandler(WebAPIAppAbout.class);
          if (config.Authentication != null)
          {
             ws.addHandler(WebAPIAuthentication.class);
             ws.addHandler(WebAPIAuthorisation.class);
             ws.addHandler(WebAPIAuthenticationRoles.class);
             ws.addHandler(WebAPIAuthenticationUsers.class);
          }
          ws.start();
       }
       
       if (itsExtensions != null)
       {
          for (ApplicationExtensionInt aei : itsExtensions)
          {
             try
             {
                // A failing extension is logged and the rest carry on. It stays in the list, so it
                // still gets start and stop calls.
                aei.initialise();
             }
             catch (Exception e)
             {
                Util_Logger.errorNoRaise(logger, "Error initialising application extension "+aei.name()+": "+e.getMessage(), e);
             }
          }
       }
    }

    /**
     * Register application with application manager and perform any runtime configuration
     * @param application application instance
     */
    public void register(ApplicationInt application)
    {
       // Extensions start here rather than in init, so they start only once an application
       // registers.
       itsApplication = application;
       if (itsExtensions != null)
       {
          for (ApplicationExtensionInt aei : itsExtensions)
          {
             try
             {
                aei.start();
             }
             catch (Exception e)
             {
                Util_Logger.errorNoRaise(logger, "Error starting application extension "+aei.name()+": "+e.getMessage(), e);
             }
          }
       }
    }

    /**
     * Register application with application manager and configure for shutdown
     * 
     * @param application application instance
     */
    public void registerWithShutdown(ApplicationInt application)
    {
       // Constructing ApplicationShutdown is what registers the JVM hook.
       register(application);
       // Registers itself as a JVM shutdown hook
       new ApplicationShutdown();
    }   

    public ApplicationInt getApplication()
    {
       return itsApplication;
    }

    public Properties getConfiguration()
    {
       // Requires register to have been called first; otherwise itsApplication is null.
       return itsApplication.getConfiguration();
    }

    /**
     * Shutdown application
     */
    public void shutdown(ApplicationInt application)
    {
       // Extensions stop first. The application's stop runs after the web server and scheduler
       // stop, and finaliseShutdown runs after monitored threads are woken. Messaging stops last.
       Util_Logger.info(logger, "Shutting down "+itsAppName+" service");
       
       if (itsExtensions != null)
       {
          for (ApplicationExtensionInt aei : itsExtensions)
          {
             try
             {
                aei.stop();
             }
             catch (Exception e)
             {
                Util_Logger.errorNoRaise(logger, "Error stopping application extension "+aei.name()+": "+e.getMessage(), e);
             }
          }
       }
       
       threadMonitor.getInstance().stop();
       WebServer.getInstance().stop();
       JobSchedulerManager.getInstance().stop();
       if (application != null)
          application.stop();
       threadMonitor.getInstance().wakeUpThreads();
       if (application != null)
          application.finaliseShutdown();
       DistributedMessagingManager.getInstance().stop();
       Util_Logger.info(logger, itsAppName+" stopped");
    }

    /**
     * Shutdown registered application
     */
    public void shutdown()
    {
       // With no registered application, its stop and finalise steps are skipped and the services
       // still stop.
       shutdown(itsApplication);
    }
}
