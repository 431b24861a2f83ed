// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.j2ssh.authentication.KBIRequestHandler (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.j2ssh.authentication;

/** Answers keyboard-interactive authentication prompts. */
public interface KBIRequestHandler
{
    void processPrompts(String name, String instruction, KBIPrompt[] prompts);
}
