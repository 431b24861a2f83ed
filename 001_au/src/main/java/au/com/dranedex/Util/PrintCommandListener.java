/*
 * Forwards each FTP command sent and reply received to Util_Logger at debug level. Every line is
 * tagged with the id given at construction, so several sessions sharing one logger can be told
 * apart.
 */
package au.com.dranedex.Util;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.slf4j.Logger;

/***
 * A command listener which logs FTP commands and replies at debug level.
 ***/

class PrintCommandListener implements ProtocolCommandListener
{
	private Logger logger;
    private String _id;

    public PrintCommandListener(final Logger logger, final String id)
    {
    	this.logger = logger;
        this._id = id;
    }

    @Override
    public void protocolCommandSent(final ProtocolCommandEvent event)
    {
        Util_Logger.debug(logger, "FTP COMMAND [" + this._id + "] - " + event.getMessage());
    }

    @Override
    public void protocolReplyReceived(final ProtocolCommandEvent event)
    {
        Util_Logger.debug(logger, "FTP REPLY [" + this._id + "] - " + event.getMessage());
    }
}
