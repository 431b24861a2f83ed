/*
 * A process job that encrypts args[0] with the provider CryptProviderFactory returns for the key
 * in args[1], and stores the result in the installer variable named by args[2] through the shared
 * automatedInstallDataManager. Missing arguments or provider errors are reported to the handler,
 * or to standard error when run from main without one.
 */
package au.com.dorrodor.izpack.install;

import au.com.dranedex.Util.CryptProviderFactory;

import com.izforge.izpack.panels.process.AbstractUIProcessHandler;

public class passwordEncrypter
{
	public passwordEncrypter()
	{
	}

	public void run(AbstractUIProcessHandler handler, String[] args) 
	{
		try 
		{
			if (handler != null) handler.startProcess("Encrypting password");
			String thePassword = args[0];
			String theEncryptionKey = args[1];
			String theVariableName = args[2];
			thePassword = CryptProviderFactory.getProvider(theEncryptionKey).encrypt(thePassword);
			automatedInstallDataManager theDataManager = automatedInstallDataManager.getInstance(); 
			// If no InstallData has been set on the manager, the encrypted value is discarded.
			theDataManager.setVariable(theVariableName, thePassword);
			if (handler != null) handler.logOutput("Encrypted password ...", false);
		} 
		catch (Exception e) 
		{
			if (handler != null) handler.logOutput("Error encrypting password: " + e.getMessage(), true);
			else System.err.println("Error encrypting password: " + e.getMessage());
		} 
		finally 
		{
			if (handler != null) handler.finishProcess();
		}
		return; 
	}


	public static void main(String[] args)
		throws Exception 
	{
		new passwordEncrypter().run(null, args);
		return;
	}
}
