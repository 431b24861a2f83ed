// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.transport.AbstractKnownHostsKeyVerification (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh.transport;

import com.enterprisedt.net.j2ssh.transport.publickey.SshPublicKey;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** Host key verification against an OpenSSH known_hosts list; subclasses decide on unknown or mismatched hosts. */
public abstract class AbstractKnownHostsKeyVerification implements HostKeyVerification
{
    /** An entry of the known_hosts list. */
    public abstract static class KnownHostsEntry
    {
        public abstract boolean matches(String host) throws InvalidHostFileException;
        public abstract SshPublicKey getPublicKey();
    }

    /** An entry naming its host in clear. */
    public abstract static class HostEntry extends KnownHostsEntry
    {
        public abstract String getHostName();
    }

    /** An entry naming its host by hash. */
    public abstract static class HashedHostEntry extends KnownHostsEntry
    {
        public abstract String getHashedHostName();
    }

    public abstract void onHostKeyMismatch(String host, SshPublicKey allowed, SshPublicKey actual) throws TransportProtocolException;
    public abstract boolean onUnknownHost(String host, SshPublicKey key) throws TransportProtocolException;
    public abstract boolean onUnknownAlgorithm(String host, SshPublicKey key) throws TransportProtocolException;

    public boolean verifyHost(String host, SshPublicKey key) throws TransportProtocolException { return false; }
    public boolean isPortsInKnownHosts() { return false; }
    public void setPortsInKnownHosts(boolean portsInKnownHosts) { }
    public void parse(String knownHostsFile) throws IOException { }
    public void parse(InputStream in) throws IOException { }
    public String getKnownhosts() { return null; }
    public void saveHostFile() throws IOException { }
    public void saveHostFile(String knownHostsFile) throws IOException { }
    public void allowHost(String host, SshPublicKey key, boolean always) throws InvalidHostFileException { }
    public void removeAllowedHost(String host) { }
    public void removeAllAllowedHosts() { }
    public List getKnownHostEntries() { return null; }
}
