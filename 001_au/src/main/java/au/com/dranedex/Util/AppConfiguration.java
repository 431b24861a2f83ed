/*
 * Root settings object, read from the XStream element "Config", grouping app identity with
 * per-feature sections.
 */
package au.com.dranedex.Util;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias(value = "Config")
public class AppConfiguration {
    public String AppName;
    public String AppVersion;
    public java.lang.Class AppClass;
    /**
     * Defaults to 60 * 60 = 3600 when not configured.
     */
    public int ThreadStatusReportingInterval = 60 * 60;
    public AlertConfig Alert;
    public DatabaseConfig Database;
    public WebServerConfig WebServer;
    public AuthenticationConfig Authentication;
    public String AppExtensionClass;
    public FilesystemMonitorConfig FilesystemMonitor;
    public DataVaultConfig DataVaults;
    public DistributedMessagingConfig DistributedMessaging;

    /**
     * The body is empty, so calling it changes no field.
     */
    public void applyDefaults() {

    }
}
