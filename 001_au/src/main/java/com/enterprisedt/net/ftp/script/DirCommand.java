package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;

import java.io.IOException;

/**
 * dir (ls) command. dir always gets a detailed listing. When used
 * with the ls command, -l or -al mean get a detailed listing, otherwise a 
 * short one is retrieved.
 * 
 */
public class DirCommand extends ScriptCommandImpl {

    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(com.enterprisedt.net.ftp.script.ScriptEngine, com.enterprisedt.net.ftp.pro.ProFTPClientInterface, java.lang.String, java.lang.String)
     */
    public CommandResult execute(ScriptEngine engine, ProFTPClientInterface ftp, String command, String args) throws IOException, FTPException {
        
        // get a detailed listing for dir, or ls -l or ls -al,
        // otherwise pass it to the server
        String remoteDir = args;
        boolean detail = false;
        // Matching is exact and case-sensitive. "dir" always gives a detailed listing of args,
        // whatever args holds.
        if (command.equals("dir")) {
            detail = true;
        }
        else if (command.equals("ls") && 
            (args != null && (args.equals("-l") || args.equals("-al"))))
        {
            // Only the exact flags "-l" and "-al" count. "ls -la" or "ls -l sub" is passed to the
            // server unchanged as the directory, with a short listing.
            detail = true;
            // the ls flags are not passed on to the server - the
            // current directory is listed
            remoteDir = "";
        }
        
        String[] listing = ftp.dir(remoteDir, detail);
        StringBuffer text = new StringBuffer();
        // Lines are joined by newlines with none trailing, e.g. ["a","b"] gives "a\nb". An empty
        // listing gives "".
        for (int i=0; i<listing.length; i++) {
            text.append(listing[i]);
            if ((i+1) < listing.length) 
                text.append("\n");
        }
        
        StringBuffer msg = new StringBuffer("Successfully listed directory '");
        // The first string adds a header naming the directory. For "ls -l" the name shows as ''.
        msg.append(remoteDir).append("'").append(":").append("\n")
            .append(text.toString());
        CommandResult result = new CommandResult(msg.toString(), text.toString());
        return result;
    }

    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#helpMessage()
     */
    public String helpMessage() {
        return "dir - print a detailed listing of the current remote directory.";
    }
    
}
