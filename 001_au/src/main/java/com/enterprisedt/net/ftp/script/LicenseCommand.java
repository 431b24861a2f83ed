/*
 * Implements the license script command. It reads the engine's license properties and returns one
 * line naming the kind of licence and its expiry string, and it needs no connection.
 */
package com.enterprisedt.net.ftp.script;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.pro.ProFTPClientInterface;
import com.enterprisedt.util.license.EDTProduct;
import com.enterprisedt.util.license.LicensePropertiesBase;

import java.io.IOException;

/**
 * license (licence) command. This prints the license details in a human
 * readable form.
 * 
 */
public class LicenseCommand extends ScriptCommandImpl {
    
    /**
     * Constructor
     *
     */
    public LicenseCommand() {
        setMustBeConnected(false);
    }
    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#execute(com.enterprisedt.net.ftp.script.ScriptEngine, com.enterprisedt.net.ftp.pro.ProFTPClientInterface, java.lang.String, java.lang.String)
     */
    public CommandResult execute(ScriptEngine engine, ProFTPClientInterface ftp, String command, String args) 
        throws IOException, FTPException 
    {
        LicensePropertiesBase lp = engine.getLicenseProperties();
        String expiry = lp.getExpiryDateStr();
        String msg = "Production licence";
        // Trial licences are told apart by product: the UNI_FTP product is reported as a developer
        // licence, and any other trial as a trial licence. A non-trial licence gives, for example,
        // 'Production licence expires ' followed by the expiry string.
        if (lp.isTrial()) {
            if (EDTProduct.UNI_FTP.equals(lp.getProduct()))
                msg = "Developer licence";
            else
                msg = "Trial licence";
        }
        StringBuffer sb = new StringBuffer(msg);
        sb.append(" expires ").append(expiry);
        // Only the second result text is filled; the first is null.
        return new CommandResult(null, sb.toString());
    }
    
    
    /**
     * @see com.enterprisedt.net.ftp.script.ScriptCommandImpl#helpMessage()
     */
    public String helpMessage() {
        return "license (licence) - display license details.";
    }

}
