// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.transport.publickey.InvalidSshKeyException (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh.transport.publickey;

/** An SSH key could not be read. */
public class InvalidSshKeyException extends Exception
{
}
