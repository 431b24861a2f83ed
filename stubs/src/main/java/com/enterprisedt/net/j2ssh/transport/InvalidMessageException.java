// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.transport.InvalidMessageException (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh.transport;

/** An SSH message could not be decoded. */
public class InvalidMessageException extends TransportProtocolException
{
}
