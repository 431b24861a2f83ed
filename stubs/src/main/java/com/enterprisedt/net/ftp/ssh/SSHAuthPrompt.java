// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.ssh.SSHAuthPrompt (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.ssh;

/** A keyboard-interactive prompt and the response to give it. */
public class SSHAuthPrompt
{
    private final String prompt;
    private final String response;

    public SSHAuthPrompt(String prompt, String response)
    {
        this.prompt = prompt;
        this.response = response;
    }

    public String getPrompt() { return prompt; }
    public String getResponse() { return response; }
}
