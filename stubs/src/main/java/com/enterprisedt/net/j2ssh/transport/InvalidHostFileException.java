// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.transport.InvalidHostFileException (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh.transport;

/** A known_hosts file could not be read or written. */
public class InvalidHostFileException extends TransportProtocolException
{
}
