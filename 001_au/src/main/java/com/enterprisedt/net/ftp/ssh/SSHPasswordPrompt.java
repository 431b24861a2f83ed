package com.enterprisedt.net.ftp.ssh;

/**
 * Responder class to respond to the "Password: " prompt during Keyboard-Interactive
 * authentication
 */
public class SSHPasswordPrompt extends SSHAuthPrompt {

    /**
     * @param password response to the password prompt
     */
    public SSHPasswordPrompt(String password) {
        // Used with KbiPromptResponder, this answers any prompt containing "password" in any case.
        super("Password", password);
    }

}
