// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.authentication.KBIPrompt (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh.authentication;

/** A keyboard-interactive authentication prompt from the server. */
public class KBIPrompt
{
    public String getPrompt() { return null; }
    /**
     * Ignored here; j2ssh keeps the response to send back.
     */
    public void setResponse(String response) { }
}
