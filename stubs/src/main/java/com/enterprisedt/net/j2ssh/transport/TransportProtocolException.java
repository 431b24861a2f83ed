// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.transport.TransportProtocolException (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh.transport;

import java.io.IOException;

/** Failure in the SSH transport protocol. */
public class TransportProtocolException extends IOException
{
}
