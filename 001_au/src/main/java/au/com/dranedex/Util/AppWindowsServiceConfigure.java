/*
 * Rewrites a key=value configuration template into a new .ini file for a Windows service.
 * processFile takes four arguments: the template path, the JRE install path, the service id and
 * the service name. It finds jvm.dll under the JRE and puts its path, the id and the name into a
 * map. It then copies the template line by line through processLine, which puts in the mapped
 * value for any matching key. The output is written next to the template, and main reports any
 * failure on stderr and exits with -1.
 */
package au.com.dranedex.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class AppWindowsServiceConfigure {

	/**
	 * A line is rewritten only when splitting on "=" gives exactly two parts and the left part is
	 * a mapped key; for example "service.name=old" with service.name mapped to "Svc" becomes
	 * "service.name=Svc". A line with no "=", with several "=", or with an empty value such as
	 * "service.id=" is copied unchanged, because String.split drops the trailing empty part and
	 * leaves one column.
	 */
	private void processLine(String aLine, Map<String, String> values, PrintWriter writer) throws Exception {
		String[] columns = aLine.split("=");
		if (columns == null) writer.println(aLine);
		else if (columns.length != 2) writer.println(aLine);
        else if (values.containsKey(columns[0])) {
        	writer.print(columns[0]);
        	writer.print("=");
        	writer.println(values.get(columns[0]));
        }                             
        else writer.println(aLine);
	}
	/**
	 * File.exists accepts either a file or a directory at the path.
	 */
	private boolean checkDir(String aPath) {
		boolean result = false;
		File file = new File(aPath);
	    if(file.exists()) result = true;
		return result;
	}
	
	private boolean checkJVM(String aJREInstallPath, String aJREType, Map<String, String> values) {
		boolean result = false;
		// With install path C:\jre and type server this gives C:\jre\bin\server\jvm.dll, which is
		// stored as vm.location only if it exists.
		String JVMLocation = aJREInstallPath + "\\" +"bin"+"\\"+aJREType+"\\"+"jvm.dll";
		if (checkDir(JVMLocation)) {
			result = true;
			values.put("vm.location", JVMLocation);
		}
		return result;
	}
	
	public void processFile(String[] args) throws Exception {
		// args: input file, JRE install path, service id, service name
		
		Map<String, String> values = new HashMap<String, String>();
		
		String inputFilePath = args[0];
		String jreInstallPath = args[1];
		values.put("service.id", args[2]);
		String serviceName = args[3];
		values.put("service.name", serviceName);
		
		File inputFile = new File(inputFilePath);
		// When the input path has no parent directory, getParent returns null and the output name
		// resolves against the current directory.
		File outputFile = new File(inputFile.getParent(), serviceName+".ini");
		
		// The || short-circuits, so client is tried only when server is missing; when both exist,
		// vm.location holds the server path.
		if (checkJVM(jreInstallPath, "server", values) || checkJVM(jreInstallPath, "client", values)) {
			FileUtilities.deleteFile(outputFile);
			String theLine;
			FileWriter writer = null;
	  		PrintWriter printWriter = null;
	  		BufferedReader reader = null;
	  		try {
	  			reader = new BufferedReader(new FileReader(inputFilePath));
	            writer = new FileWriter(outputFile);
	            printWriter = new PrintWriter(writer);

	  			while ((theLine=reader.readLine()) !=null) {
	  				processLine(theLine, values, printWriter);
	  			}
	  			
	  			reader.close();
	  			printWriter.close();
	  			writer.close();
	  		}
	  		catch(Exception e) {
	  			try { reader.close(); } catch(Exception ex) {}
	  			try { printWriter.close(); } catch(Exception ex) {}
				try { writer.close(); } catch(Exception ex) {}		
				throw e;
	  		}
		} else {
			throw new Exception("Unable to locate jvm.dll in JRE install: "+jreInstallPath);
		}
	}
	
	public static void main(String[] args) throws Exception {
		try {
			AppWindowsServiceConfigure awsc = new AppWindowsServiceConfigure();
			awsc.processFile(args);
		}
		catch(Exception e) {
			System.err.println("Error configuring windows service configuration file: "+e.getMessage());
			System.exit(-1);
		}
	}

}
