package com.enterprisedt.net.ftp.ssh;

import com.enterprisedt.net.j2ssh.authentication.KBIPrompt;
import com.enterprisedt.net.j2ssh.authentication.KBIRequestHandler;
import com.enterprisedt.util.debug.Logger;

/**
 * Implementation of <code>KBIRequestHandler</code> to handle the feeding back 
 * of responses to prompts during Keyboard-Interactive authentication.
 */
class KbiPromptResponder implements KBIRequestHandler {
        
    /**
     * Logging 
     */
    private static Logger logger = Logger.getLogger("com.enterprisedt.net.ftp.ssh.KBIRequestHandlerImpl"); 

    /**
     * These are the known prompt texts paired with their responses.
     */
    private SSHAuthPrompt[] prompts;

    /**
     * @param prompts known prompts and their responses
     */
    KbiPromptResponder(SSHAuthPrompt[] prompts) {
        this.prompts = prompts;
    }

    /**
     * @see com.enterprisedt.net.j2ssh.authentication.KBIRequestHandler#processPrompts(java.lang.String, java.lang.String, com.enterprisedt.net.j2ssh.authentication.KBIPrompt[])
     */
    public void processPrompts(String name, String instruction,
            KBIPrompt[] prompt) {
        
        // A null array leaves every response unset.
        if (prompt == null) {
            logger.debug("Null prompt array supplied");
            return;
        }
        
        logger.debug("Name='" + name 
                        + "',Instruction='" + instruction
                        + "',promptcount=" + prompt.length);
        
        // Iterate through prompts and process each
        for (int i=0; i<prompt.length; i++){
            logger.debug("prompt[" + i + "]: " + prompt[i].toString());
            // Each prompt is handled on its own. Prompts with no match are left without a
            // response.
            respondToPrompt(prompt[i]);
        }    
    }

    /**
     * Respond to a single prompt during Keyboard-Interactive authentication.
     * 
     * @param prompt prompt to respond to
     */
    private void respondToPrompt(KBIPrompt prompt) {
        logger.debug("Processing prompt=" + prompt.getPrompt());
        
        // Search known prompts and create responses to prompts we know about
        String prompttext = prompt.getPrompt().toUpperCase();

        // The first matching entry wins, so the order of the array decides between overlapping
        // prompt texts.
        for (int i=0; i<prompts.length; i++) {
            if (prompttext.indexOf(prompts[i].getPrompt().toUpperCase()) >= 0) {
                logger.debug("Matching prompt found for '" + prompt.getPrompt() + "'");
                                
                prompt.setResponse(prompts[i].getResponse());
                
                return;
            }
        }
    }
}
