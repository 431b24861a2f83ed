/*
 * A process job that writes each argument to the handler as a normal output line, writes a newline
 * for a null argument, and returns true.
 */
package au.com.dorrodor.izpack.install;

import com.izforge.izpack.panels.process.AbstractUIProcessHandler;

public class logMessage 
{
	public boolean run(AbstractUIProcessHandler handler, String[] args)
	{
		if(args != null) {
			for(String theLine : args) {
				if(theLine != null) {
					handler.logOutput(theLine, false);
				} else {
					handler.logOutput("\n", false);
				}
			}
		}

		return true;
	}
}
