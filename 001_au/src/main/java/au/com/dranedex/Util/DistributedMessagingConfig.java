package au.com.dranedex.Util;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.ObjectStreamException;

/**
 * XStream reads this class from a Messaging element; the public field names are the child element
 * names.
 */
@XStreamAlias("Messaging")
public class DistributedMessagingConfig
{
    /**
     * The hazelcast cluster name for distributed messaging. This is required for it to be enabled.
     */
    public String ClusterName;

    /**
     * Path to the hazelcast configuration file (can be relative). If the name ends
     * with xml it will be loaded as an xml configuration, if it ends in yaml it will be
     * loaded as a yaml configuration. This file is opitional and if not specified
     * defaults will be used. Any values overridden here will take precedence
     * over the values within the file.
     */
    public String ConfigFile;

    /**
     * Create new instance
     */
    public DistributedMessagingConfig()
    {
        this.setDefaultValues();
    }

    private void setDefaultValues()
    {
    }

    /**
     * Deserialization skips the constructor, so defaults are applied again here.
     */
    protected Object readResolve() throws ObjectStreamException
    {
        this.setDefaultValues();
        return this;
    }
}
