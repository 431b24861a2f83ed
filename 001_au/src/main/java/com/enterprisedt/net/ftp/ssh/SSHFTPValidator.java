package com.enterprisedt.net.ftp.ssh;

import com.enterprisedt.net.j2ssh.transport.AbstractKnownHostsKeyVerification;
import com.enterprisedt.net.j2ssh.transport.AbstractKnownHostsKeyVerification.HashedHostEntry;
import com.enterprisedt.net.j2ssh.transport.AbstractKnownHostsKeyVerification.HostEntry;
import com.enterprisedt.net.j2ssh.transport.AbstractKnownHostsKeyVerification.KnownHostsEntry;
import com.enterprisedt.net.j2ssh.transport.HostKeyVerification;
import com.enterprisedt.net.j2ssh.transport.InvalidHostFileException;
import com.enterprisedt.net.j2ssh.transport.TransportProtocolException;
import com.enterprisedt.net.j2ssh.transport.publickey.InvalidSshKeyException;
import com.enterprisedt.net.j2ssh.transport.publickey.SshPublicKey;
import com.enterprisedt.net.j2ssh.transport.publickey.SshPublicKeyFile;
import com.enterprisedt.util.debug.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This is the validation class for SSH hosts.
 * The known hosts (in OpenSSH known_hosts format) can be loaded
 * in at runtime.
 *  
 */
public class SSHFTPValidator
{

	/**
	 * An object wrapping the public host key
	 */
	private SSHFTPPublicKey hostPublicKey;
	
	/**
	 * Should host validation be performed?
	 * 
	 * @see #isHostValidationEnabled()
	 * @see #setHostValidationEnabled(boolean)
	 */
    private boolean hostValidationEnabled;

    
    /**
     * Validation handler to handle unknown host
     */
    private AbstractKnownHostsKeyVerification knownHostsVerification;

    /**
     * Logging object
     */
    private static Logger logger = Logger.getLogger( "SSHFTPValidator" );
    
    /**
     * Creates a new instance of the <code>SSHFTPValidator</code> class.
     */
    public SSHFTPValidator()
    {
        knownHostsVerification = null;
        hostValidationEnabled = true;
        // All known-host state lives in this verification object. Loading, saving, adding and
        // lookups all go through it.
        knownHostsVerification = createVerification();
    }
    
    /**
     * Should ports be considered when matching host names?
     * 
     * @return Ports in known hosts
     */
    public boolean isPortsInKnownHosts() {
    	// This delegates to the verification object and applies to later host-name matching.
    	return knownHostsVerification.isPortsInKnownHosts();
    }
    /**
     * Set if ports will be considered when matching host names.
     * 
     * @param isPortsInKnownHosts Ports in known hosts
     */
    public void setPortsInKnownHosts(boolean isPortsInKnownHosts) {
    	knownHostsVerification.setPortsInKnownHosts(isPortsInKnownHosts);
    }


    /**
     * Load the hosts file.
     *
     * @param hostsFileName known hosts
     * @throws              IOException
     */
    public void loadKnownHosts(String hostsFileName)
        throws FileNotFoundException, IOException
    {
        logger.debug("Loading known hosts file " + hostsFileName);
        knownHostsVerification.parse(hostsFileName);
        logger.debug("Loaded known hosts file " + hostsFileName);
    }

    /**
     * Loads the known hosts from an input stream.
     *
     * @param hostsStream the known hosts stream.
     * @throws            IOException
     */
    public void loadKnownHosts(InputStream hostsStream)
        throws IOException
    {
        logger.debug("Loading known hosts from stream");
        knownHostsVerification.parse(hostsStream);
    }

    /**
     * Save hosts file to the current known hosts location.
     *
     * @throws IOException
     */
    public void saveKnownHosts()
        throws IOException
    {
        logger.debug("Saving to known hosts file "
                     + knownHostsVerification.getKnownhosts());
        // This saves to whatever location the verification object currently reports.
        knownHostsVerification.saveHostFile();
    }

    /**
     * Save hosts file to specified location.
     *
     * @param knownhosts where to save the known hosts.
     * @throws           IOException
     */
    public void saveKnownHosts(String knownhosts)
        throws IOException
    {
        logger.debug("Saving to known hosts file " + knownhosts);
        knownHostsVerification.saveHostFile(knownhosts);
    }

    /**
     * Add an entry to the known hosts.
     *
     * @param hostname name of the host
     * @param publicKeyFile path of the file containing the host's public key
     * @throws IOException
     */
    public void addKnownHost(String hostname, String publicKeyFile)
        throws IOException, InvalidSshKeyException
    {
        logger.debug("Adding known host '" + hostname + "'");
        // The host key is read from a public key file on disk.
        SshPublicKeyFile keyfile = SshPublicKeyFile.parse(new File(publicKeyFile));
        knownHostsVerification.allowHost(hostname, keyfile.toPublicKey(), false);
    }

    /**
     * Add an entry to the known hosts.
     *
     * @param hostname          Name of the host
     * @param hostPublicKey     SSH Public Key of host
     * @throws InvalidHostFileException
     * @throws InvalidSshKeyException
     */
    public void addKnownHost(String hostname, SSHFTPPublicKey hostPublicKey)
        throws InvalidHostFileException, InvalidSshKeyException
    {
        logger.debug("Adding known host '" + hostname + "'");
        knownHostsVerification.allowHost(hostname, hostPublicKey.getSshPublicKey(), false);
    }

    /**
     * Add an entry to the known hosts.
     *
     * @param hostname name of the host
     * @param in the stream containing the public key data
     * @throws IOException
     * @throws InvalidSshKeyException
     */
    public void addKnownHost(String hostname, InputStream in)
        throws IOException, InvalidSshKeyException
    {
        SshPublicKeyFile keyfile = SshPublicKeyFile.parse(in);
        // Unlike the other two overloads, this passes true as the last argument to allowHost.
        knownHostsVerification.allowHost(hostname, keyfile.toPublicKey(), true);
    }

    /**
     * Removed an entry from the known hosts file.
     *
     * @param hostname the host to be removed.
     */
    public void removeKnownHost(String hostname)
    {
        knownHostsVerification.removeAllowedHost(hostname);
    }

    /**
     * Remove all host entries from this verification.
     */
    public void removeAllKnownHosts()
    {
        knownHostsVerification.removeAllAllowedHosts();
    }

    /**
     * Validate host key
     *
     * @param hostname the hostname to check.
     * @param fingerPrint fingerprint of the host
     * @param knownhost True when a different fingerprint has been saved for
     * the host
     *
     * @return True allow, False deny
     */
    protected boolean validate(String hostname, String fingerPrint,
                               boolean knownhost)
    {
        // This base implementation always denies. A subclass can override either validate method
        // to accept hosts.
        if (knownhost) {
            logger.debug("Denied " + hostname + ": Known host - Unknown algorithm.");
        } else {
            logger.debug("Denied " + hostname + ": Unknown host.");
        }

        return false;
    }

    /**
     * Validate host public key
     *
     * @param hostname the hostname to check.
     * @param publicKey public key of the host
     * @param knownhost True when a different fingerprint has been saved for
     * the host
     *
     * @return True allow, False deny
     */
    protected boolean validate(String hostname, SSHFTPPublicKey publicKey,
                               boolean knownhost)
    {
        // Same rule as the fingerprint variant: this always denies unless overridden.
        if (knownhost) {
            logger.debug("Denied " + hostname 
                         + ": Known host - Unknown algorithm.");
        } else {
            logger.debug("Denied " + hostname 
                         + ": Unknown host.");
        }

        return false;
    }

    /**
     * Create the knownHostsVerification object.
     *
     * @return A verification object that overrides some methods to give finer control.
     */
    private AbstractKnownHostsKeyVerification createVerification()
    {
        return new AbstractKnownHostsKeyVerification()
        {
            public boolean verifyHost(String hostname, SshPublicKey key)
                throws TransportProtocolException
            {
                // Store the host public key in case the host is rejected 
                // (done in onUnknown...)
                SSHFTPValidator.this.hostPublicKey = new SSHFTPPublicKey(key);

                // With validation disabled, any key is accepted without consulting the known
                // hosts.
                return (hostValidationEnabled ? super.verifyHost(hostname, key)
                        : true);
            }

            public void onHostKeyMismatch(String hostname,
                                          SshPublicKey allowed,
                                          SshPublicKey actual)
                throws TransportProtocolException
            {

                // This only logs both fingerprints. The override itself neither accepts nor
                // rejects.
                logger.warn(new StringBuffer("Host-key mismatch: allowed host-key, '")
                        .append(allowed.getFingerprint())
                        .append("', does not match actual host-key, '")
                        .append(actual.getFingerprint())
                        .append("'.").toString());
               }
            
            public boolean onUnknownHost(String hostname, SshPublicKey publickey)
                throws TransportProtocolException
            {
                // The key-based validate is tried first, and the fingerprint variant runs only if
                // that denies. This uses the key stored by verifyHost, whereas onUnknownAlgorithm
                // wraps the key it is given.
                return SSHFTPValidator.this.validate(hostname, SSHFTPValidator.this.hostPublicKey, false)
                       || SSHFTPValidator.this.validate(hostname, publickey.getFingerprint(), false);
            }

            public boolean onUnknownAlgorithm(String hostname,
                                              SshPublicKey publickey)
                throws TransportProtocolException
            {
                // true marks the host as already known, but for a different algorithm.
                return SSHFTPValidator.this.validate(hostname, new SSHFTPPublicKey(publickey), true)
                       || SSHFTPValidator.this.validate(hostname, publickey.getFingerprint(), true);
            }
         };
    }

    /**
     * Get the known hosts verification object
     *
     * @return known hosts verification
     */
    HostKeyVerification getVerification()
    {
        return knownHostsVerification;
    }

    /**
     * @return Returns whether host validation is enabled.
     */
    public boolean isHostValidationEnabled()
    {
        return hostValidationEnabled;
    }
    
    /**
     * @param enabled Enable/disable host validation.
     */
    public void setHostValidationEnabled(boolean enabled)
    {
        this.hostValidationEnabled = enabled;
    }

    
    /**
     * Return the known hosts as a Hashtable of Hashtables, as follows:
     * 
     * Top-level hash - the known hostnames (or IP addresses)
     * Second-level hash - Algorithm (DSA, RSA etc.)
     * Value at second level hash is the fingerprint 
     * 
     * @return known hosts data
     */
    public Hashtable getKnownHosts() {
    	// Only plain host entries are included; hashed entries are left out. A later key with the
    	// same algorithm for the same host overwrites the earlier fingerprint.
    	Hashtable knownHosts = new Hashtable();
    	
    	List entries = knownHostsVerification.getKnownHostEntries();
    	for (Iterator iter = entries.iterator(); iter.hasNext();) {
			KnownHostsEntry entry = (KnownHostsEntry) iter.next();
			if (entry instanceof HostEntry) {
			    HostEntry hostEntry = (HostEntry) entry;
				String hostname = hostEntry.getHostName();
				Hashtable algHash = (Hashtable)knownHosts.get(hostname);
				if (algHash == null) {
					algHash = new Hashtable();
					knownHosts.put(hostname, algHash);
				}
				SshPublicKey pubKey = hostEntry.getPublicKey();
				algHash.put(pubKey.getAlgorithmName(), pubKey.getFingerprint());
			} 
		}
    	
    	return knownHosts;
    }
    
    /**
     * Return all hostnames in the known hosts collection
     * @return Known hostnames
     */
    public String[] getKnownHostnames() {
	    // The set removes duplicate names, so the order of the returned array is unspecified.
	    Set hostnames = new HashSet();
	    
	    List entries = knownHostsVerification.getKnownHostEntries();
	    for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
	        Object entry = (Object) iterator.next();
	        if (entry instanceof HostEntry) {
	            hostnames.add(((HostEntry)entry).getHostName());
	        } else if (entry instanceof HashedHostEntry) {
	            // Hashed entries contribute their hashed name as it stands.
	            hostnames.add(((HashedHostEntry)entry).getHashedHostName());
	        }
	    }
	    
	    return (String[]) hostnames.toArray(new String[hostnames.size()]);
    }
    
    /**
     * Return all host keys matching the hostname passed in. A hostname or
     * ip address can be passed and keys with hostnames OR ip addresses
     * (or both) which match will be returned.
     * 
     * @param hostname Hostname of IP address to look up 
     * @return Keys matching host or ip-address
     */
    public SSHFTPPublicKey[] getKnownHostKeys(String hostname) {
        List keys = new ArrayList();
        
        List entries = knownHostsVerification.getKnownHostEntries();
        for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
            KnownHostsEntry entry = (KnownHostsEntry) iterator.next();
            try {
                // Entries whose matching throws are logged and skipped. The lookup itself never
                // fails, and with no match it returns an empty array.
                if (entry.matches(hostname)) {
                    keys.add(new SSHFTPPublicKey(entry.getPublicKey()));
                }
            } catch (InvalidHostFileException ex) {
                logger.warn("matching failed: " + ex.getMessage());
            }
        }
        return (SSHFTPPublicKey[]) keys.toArray(new SSHFTPPublicKey[keys.size()]);
    }

    /**
     * @return Returns the hostPublicKey.
     */
    public SSHFTPPublicKey getHostPublicKey() {
        return hostPublicKey;
    }
}
