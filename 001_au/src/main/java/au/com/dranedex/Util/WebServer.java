/*
 * Runs one process-wide HTTP or HTTPS server that serves files under "/" and a REST API under
 * "/api". The expected order is: loadConfigFromProperties builds a WebServerConfig, init stores
 * it, addHandler or addHandlersFromPackage register API handler classes in itsHandlers, start
 * binds the socket, and stop shuts it down. init enables the server only when the port is
 * positive, and start does nothing else while it is disabled. The stored config is shared with
 * other classes through getConfig, which returns null until init has accepted a config.
 */
package au.com.dranedex.Util;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ClassInfoList;
import io.github.classgraph.ScanResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton class to provide a js lightweight HTTP server that hosts documents/files and a REST API
 * 
 */
public class WebServer
{
	// supported HTTP methods
	public static final String GET = "GET";
	public static final String POST = "POST";
	public static final String PUT = "PUT";
	
	// API KEY header
	public static final String API_KEY_HEADER_NAME = "API_KEY";
		
	public static final String HTTP_HEADER_TIMESTAMP = "X-TIMESTAMP";
	public static final String HTTP_HEADER_AUTHORIZATION = "AUTHORIZATION";
	public static final String HTTP_HEADER_UUID = "X-UUID";
	
	// logger
	private static Logger logger = LoggerFactory.getLogger(WebServer.class);
	
	// the http server
	private HttpServer server;
	
	// handlers
	public Map<String, WebHandlerAPIWrapper> itsHandlers = new HashMap<String, WebHandlerAPIWrapper>();
	
	// enable flag
	private boolean itsIsEnabled = false;
	
	// custom config
	private WebServerConfig itsConfig;
	
	//#############################################################
	//## Singleton Constructor
	//#############################################################
	private WebServer()
	{
	}
	
	//#############################################################
	//## Singleton Holder - instantiated on first use
	//#############################################################
	private static class SingletonHolder
	{
		/**
		 * Initialised when getInstance first touches the holder class; JVM class initialisation
		 * makes this run once, even with concurrent callers.
		 */
		private static WebServer instance = new WebServer();
	}
	
	//#############################################################
	//## Singleton Getter
	//#############################################################
	public static WebServer getInstance()
	{
		return SingletonHolder.instance;
	}
	
	/**
	 * Register a new handler
	 * @param className
	 */
	public void addHandler(Class<?> className)
	{
		// Keyed by fully qualified class name, so registering a class again keeps the first
		// wrapper and skips the debug log.
		if (!itsHandlers.containsKey(className.getName()))
		{
			itsHandlers.put(className.getName(), new WebHandlerAPIWrapper(className));
			Util_Logger.debug(logger, "Registered Web Server API handler " + className.getName());
		}
	}
	
	/**
	 * Add handlers from a package to auto-detect web service annotations
	 * @param packageName
	 */
	public void addHandlersFromPackage(String packageName)
	{
		try
		{
			Util_Logger.info(logger, "Scanning classes from " + packageName + " to auto-detect web handlers");

			// find all class with methods that map GET/POST requests to handlers
			try (ScanResult scanResult = new ClassGraph().verbose(false).enableAllInfo().acceptPackages(packageName).scan())
			{
			    // Finds classes with at least one WebGET-annotated method under the package.
			    ClassInfoList routeClassList = scanResult.getClassesWithMethodAnnotation(WebGET.class.getName());
			    for (ClassInfo classInfo : routeClassList)
			    {
			    	try
			    	{
			    		// Each class is loaded and registered on its own, so one class that fails
			    		// to load or wrap is logged and the scan continues with the rest.
			    		addHandler(Class.forName(classInfo.getName()));
			    	} catch (Exception ex) {
			    		Util_Logger.errorNoRaise(logger, "Error registering web handler " + classInfo.getName() + ": " + ex.getMessage(), ex);
			    	}
			    }
			    // A class with both GET and POST methods is found by both scans; the second
			    // addHandler call is a no-op because of the name check.
			    routeClassList = scanResult.getClassesWithMethodAnnotation(WebPOST.class.getName());
			    for (ClassInfo classInfo : routeClassList)
			    {
			    	try
			    	{
			    		addHandler(Class.forName(classInfo.getName()));
			    	} catch (Exception ex) {
			    		Util_Logger.errorNoRaise(logger, "Error registering web handler " + classInfo.getName() + ": " + ex.getMessage(), ex);
			    	}
			    }
			}
		} catch (Exception ex) {
			// Scan failures are logged but not rethrown, and handlers registered before the
			// failure stay registered.
			Util_Logger.errorNoRaise(logger, "Error auto-detecting web handlers: " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Get handlers
	 * @return
	 */
	protected List<WebHandlerAPIWrapper> getHandlers()
	{
		// Returns a new list, so callers may change it without touching the registration map.
		return new ArrayList<>(itsHandlers.values());
	}
	
	/**
	 * Get the web server config
	 * @return
	 */
	public WebServerConfig getConfig()
	{
		return itsConfig;
	}
	
	//#############################
	//## load custom config
	//#############################
	/**
	 * Load config from properties. Returns populated part of config that be supported by properties
	 * 
	 * @param AppProperties
	 */
	public static WebServerConfig loadConfigFromProperties(Properties AppProperties)
	{
		// Starts from the constructor defaults (cache, SSI and catalog on, 5 threads, 60 seconds
		// drift), which the properties below override.
		WebServerConfig config = new WebServerConfig();
		
		String val = "";
		
		// HTTPS -> if not populated, then HTTP will be used
		val = Util.getProperty(AppProperties, "web_server_https_keystore_file", null);
		// The HTTPS block is created only when a keystore file is given; otherwise HTTPS stays
		// null and getHttpProtocol reports plain HTTP.
		if (!Util.isBlank(val))
		{
			config.HTTPS = new WebServerConfigHTTPS();
			
			config.HTTPS.KeyStoreFile = val;
			config.HTTPS.KeyStoreType = Util.getProperty(AppProperties, "web_server_https_keystore_type", null);
			config.HTTPS.StorePassword = Util.getProperty(AppProperties, "web_server_https_store_password", null);
			config.HTTPS.KeyPassword = Util.getProperty(AppProperties, "web_server_https_key_password", null);
			config.HTTPS.Protocol = Util.getProperty(AppProperties, "web_server_https_protocol", "TLS");
		}

		// Port
		val = Util.getProperty(AppProperties, "web_server_port", null);
		// A missing or non-numeric port leaves Port at 0, which init treats as disabled.
		if (Util.isInteger(val))
			config.Port = Integer.parseInt(val);
		else
			Util_Logger.warning(logger, "Missing or invalid parameter web_server_port for API access web server");

		//	API Key
		String api_key = Crypt.getInstance().getSeed();
		// Authentication is on unless the property holds something other than "true" in any case.
		// When it is on and no web_server_api_key is set, the key falls back to the Crypt seed.
		// When it is off, API_KEY stays null.
		val = Util.getProperty(AppProperties, "web_server_enable_authentication", "true");
		if (val.equalsIgnoreCase("true"))
			config.API_KEY = Util.getProperty(AppProperties, "web_server_api_key", api_key);
		//else, do access is insecure!!!
		
		// WWW
		config.WWW_Root = Util.getProperty(AppProperties, "web_server_root_dir", null);
		config.WWW_Index = Util.getProperty(AppProperties, "web_server_index_file", null);
		
		// Web Document caching
		val = Util.getProperty(AppProperties, "web_server_enable_cache", "true");
		// Only "true", ignoring case, enables the feature; "yes" or "1" turn it off. The same rule
		// applies to SSI and the catalog.
		config.WebDocumentEnableCache = val.equalsIgnoreCase("true");

		// Web Document enable SSI
		val = Util.getProperty(AppProperties, "web_server_enable_SSI", "true");
		config.WebDocumentEnableSSI = val.equalsIgnoreCase("true");
		
		// Web Document service catalog
		val = Util.getProperty(AppProperties, "web_server_enable_catalog", "true");
		config.WebServiceCatalogEnable = val.equalsIgnoreCase("true");
		
		// Web Threading
		val = Util.getProperty(AppProperties, "web_server_no_threads", null);
		// A blank value keeps the default of 5. A non-numeric value makes Integer.valueOf throw
		// NumberFormatException out of this method.
		if (!Util.isBlank(val))
			config.NoThreads = Integer.valueOf(val);
		
		// Response headers
		config.ResponseHeaders = Util.getProperty(AppProperties, "web_server_response_headers", null);
		
		//	Time drift tolerance
		val = Util.getProperty(AppProperties, "web_server_time_drift_tolerance_seconds", "60");
		// A non-integer value keeps the default of 60 seconds.
		if (Util.isInteger(val))
			config.TimeDriftToleranceSeconds = Integer.valueOf(val);

		// allowed addresses
		val = Util.getProperty(AppProperties, "web_server_host_allow", null);
		if (!Util.isBlank(val))
		{
			// Blank tokens from input such as "a,,b" are skipped; each other token is stored as
			// written.
			String[] tokens = val.split(",");
			if (tokens != null)
			{
				for (String t : tokens)
				{
					if (!Util.isBlank(t))
					{
						WebServerConfigIPAddress a = new WebServerConfigIPAddress();
						a.Address = t;
						a.Access = WebAccessEnum.ALLOW;
						
						// All allow entries are appended before any deny entries, so Hosts lists
						// allows first.
						config.Hosts.add(a);
					}
				}
			}
		}
		
		// denied addresses
		val = Util.getProperty(AppProperties, "web_server_host_deny", null);
		if (!Util.isBlank(val))
		{
			String[] tokens = val.split(",");
			if (tokens != null)
			{
				for (String t : tokens)
				{
					if (!Util.isBlank(t))
					{
						WebServerConfigIPAddress a = new WebServerConfigIPAddress();
						a.Address = t;
						a.Access = WebAccessEnum.DENY;
						
						config.Hosts.add(a);
					}
				}
			}
		}
		
		return config;
	}

	//#############################
	//## initialize
	//#############################
	public void init(WebServerConfig config) throws IOException
	{
		// A null config leaves the server disabled and itsConfig null.
		if (config != null)
		{
			// A port of 0 or below leaves the server disabled and does not store the config, but
			// WWW_Root is still resolved on the object passed in.
			if (config.Port > 0)
			{
				itsConfig = config;
			
				itsIsEnabled = true;
			}
			
			if (!Util.isBlank(config.WWW_Root))
			{
				// The canonical form is absolute with "." and ".." removed, so "./www" becomes a
				// full path under the working directory. getCanonicalFile can throw IOException
				// out of init.
				File f = new File(config.WWW_Root);
				// canonical path to allow relative web url path
				config.WWW_Root = f.getCanonicalFile().getPath();
			}
		}
	}

	//#############################
	//## ssl context
	//#############################
	private SSLContext getSslContext() throws Exception
	{
		// Each required HTTPS value is checked before the keystore is opened. The thrown exception
		// reaches start's catch and is logged there.
		if (itsConfig.HTTPS == null)
			throw new Exception("HTTPS parameters must be defined for HTTPS protocol");
		
		if (Util.isBlank(itsConfig.HTTPS.KeyStoreFile))
			throw new Exception("Key store file must be defined for HTTPS protocol");
		
		if (Util.isBlank(itsConfig.HTTPS.StorePassword))
			throw new Exception("Store password must be defined for HTTPS protocol");
		
		if (Util.isBlank(itsConfig.HTTPS.KeyPassword))
			throw new Exception("Key password must be defined for HTTPS protocol");
		
		SSLContext sslContext = null;
		
		String keyStoreFile = itsConfig.HTTPS.KeyStoreFile;
		char[] keyStorePassword = itsConfig.HTTPS.StorePassword.toCharArray();
		char[] keyPassword = itsConfig.HTTPS.KeyPassword.toCharArray();
		
	    // PKCS12 is passed to Util.isBlank as the alternative to the configured type.
	    KeyStore ks = KeyStore.getInstance(Util.isBlank(itsConfig.HTTPS.KeyStoreType, "PKCS12"));
	    try(FileInputStream fis = new FileInputStream(keyStoreFile))
	    {
	        // The store password opens the keystore. The key password below unlocks the private
	        // key, and the same keystore also serves as the trust store.
	        ks.load(fis, keyStorePassword);
	    }
	    
	    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
	    kmf.init(ks, keyPassword);

	    TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
	    tmf.init(ks);

	    sslContext = SSLContext.getInstance(Util.isBlank(itsConfig.HTTPS.Protocol, "TLS"));
	    // A null SecureRandom makes JSSE use its default randomness source.
	    sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
	    
	    return sslContext;

	}
	
	//#############################
	//## start web server
	//#############################
	public void start() throws ApplicationException
	{
		try
		{
			// True only after init accepted a config with a positive port.
			if (itsIsEnabled)
			{
				Util_Logger.info(logger, "Starting web server for API access");
			
				HttpServer httpServer = null;
				
				if (itsConfig.getHttpProtocol())
				{
					// A backlog of 0 lets the system choose its default backlog.
					httpServer = HttpServer.create(new InetSocketAddress(itsConfig.Port), 0);
				}
				else
				{
					SSLContext sslContext = getSslContext();
					
					HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress(itsConfig.Port), 0);
					// The configurator runs for each new HTTPS connection. It takes cipher suites
					// and protocols from a fresh engine of the same context and does not require
					// client certificates.
					httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
						
						@Override
						public void configure(HttpsParameters params) {
                            try {
                                // initialise the SSL context
                                SSLContext sslContext = getSSLContext();
                                SSLEngine engine = sslContext.createSSLEngine();
                                params.setNeedClientAuth( false );
                                params.setCipherSuites( engine.getEnabledCipherSuites() );
                                params.setProtocols( engine.getEnabledProtocols() );

                                // get the default parameters
                                SSLParameters defaultSSLParameters = sslContext.getSupportedSSLParameters();
                                params.setSSLParameters( defaultSSLParameters );

                            } catch (Exception ex) {
                               // On failure only a console line is printed, and the connection
                               // keeps whatever parameters were set before the exception.
                               System.out.println("Failed to create HTTPS port");
                            }
                        }
					});
					
					httpServer = httpsServer;
				}
			
				// endpoints
				httpServer.createContext("/api", new WebHandlerAPI());
				httpServer.createContext("/", new WebHandlerDocument());

				// thread pooling
				if (itsConfig.NoThreads != null)
					httpServer.setExecutor(Executors.newFixedThreadPool(itsConfig.NoThreads, new ThreadFactory()
					{

						@Override
						public Thread newThread(Runnable r) {
						    // Daemon threads do not keep the JVM alive once all non-daemon threads
						    // have ended. The pool is fixed at NoThreads.
						    Thread t = Executors.defaultThreadFactory().newThread(r);
						    t.setDaemon(true);
						    return t;
						}
						
					}));
				else
					httpServer.setExecutor(null);
				
				// start
				httpServer.start();
				// Stored only after a successful start, so stop does nothing if start failed.
				server = httpServer;
			
				// log
				String proto = "http";
				if (!itsConfig.getHttpProtocol())
					proto = "https";
				
				// The host name is used only for these log messages.
				Util_Logger.info(logger, "Started web server on URI " + proto + "://" + getHostName() + ":" + itsConfig.Port);

				// whether API secured
				AuthenticationManager authManager = AuthenticationManager.getInstance();
				// An enabled authentication manager takes precedence; the API key state is
				// reported only when it is disabled.
				if (authManager.isEnabled())
					Util_Logger.info(logger, "Web Server access is secured by " + authManager.getProviderId() + " provider");
				else if (Util.isBlank(itsConfig.API_KEY))
					Util_Logger.warning(logger, "Web Server API key is not defined, access is insecure");
				else
					Util_Logger.info(logger, "Web Server API key is defined");
				
				// whether web browser interface enabled
				if (!Util.isBlank(itsConfig.WWW_Root) && !Util.isBlank(itsConfig.WWW_Index))
					Util_Logger.info(logger, "Web browser interfaces available at URL " + proto + "://" + getHostName() + ":" + itsConfig.Port + itsConfig.WWW_Index);

			}
			else
			{
				Util_Logger.warning(logger, "Web server for API access is disabled");
			}
		} catch (Exception ex) {
			// Failures from HTTPS setup, socket binding or handler creation all end here.
			Util_Logger.error(logger, "Error starting web server: " + ex.getMessage(), ex);
		}
	}
	
	//#############################
	//## stop web server
	//#############################
	public void stop()
	{
		if (server != null)
			server.stop(1);
	}
	
	//#############################
	//## get host name
	//#############################
	private String getHostName()
	{
		String host = "localhost";
		
		try
		{
			// Falls back to "localhost" when the local host lookup throws.
			host = InetAddress.getLocalHost().getCanonicalHostName();
		} catch (Exception ex) {}
		
		return host;
	}

}
