package au.com.dranedex.Util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache handler
 * 
 */
public class WebServerCache
{
	private static Logger logger = LoggerFactory.getLogger(WebServerCache.class);

	/**
	 * A concurrent map lets several threads read and store entries without locking. Keys are
	 * File.getPath, so two spellings of the same file are cached separately.
	 */
	private Map<String, WebServerCacheObject> content = new ConcurrentHashMap<String, WebServerCacheObject>();

	//#############################################################
	//## Singleton Constructor
	//#############################################################
	private WebServerCache()
	{
		
	}
	
	//#############################################################
	//## Singleton Holder - instantiated on first use
	//#############################################################
	private static class SingletonHolder
	{
		private static WebServerCache instance = new WebServerCache();
	}
	
	//#############################################################
	//## Singleton Getter
	//#############################################################
	public static WebServerCache getInstance()
	{
		return SingletonHolder.instance;
	}

	/**
	 * Read an HTML file, expanding SSI include directives
	 * 
	 * @param f
	 * @return
	 * @throws ApplicationException
	 */
	private String readHTMLwithSSI(File f) throws ApplicationException
	{
		StringBuilder txt = new StringBuilder();
		
		// file read
		try
		{
			List<String> lines = Files.readAllLines(f.toPath());
			int lno = 0;
			for (String line : lines)
			{
				lno++;
				
				// default
				boolean emptyLine = true;
				
				// read lines, searching for SSI comments
				String l = line.trim();
				// A directive is recognised only when it fills a whole trimmed line, e.g. "<!--
				// #include pathtype=header.html -->". Any other text on the line keeps the line
				// literal.
				if (l.startsWith("<!--") && l.endsWith("-->"))
				{
					// TAG
					String tag = l.substring(4, l.length() - 3).trim();
					String ltag = tag.toLowerCase();
					
					// LOOK for SSI (Server Side Includes)
					if (ltag.startsWith("#include"))
					{
						// arg keeps its original case for the file name, while ltag is lower-cased
						// only for keyword matching.
						String arg = tag.substring("#include".length()).trim();
						
						ltag = ltag.substring("#include".length()).trim();
						if (ltag.startsWith("pathtype"))
						{
							// Exactly two tokens are required, so a path containing "=" is
							// rejected. The path is resolved against the including file's
							// directory, and the included file is itself expanded.
							String[] tokens = arg.split("=");
							if (tokens != null)
							{
								if (tokens.length == 2)
								{
									File depfile = new File(f.getParentFile(), tokens[1].trim());
									if (depfile.isFile())
									{
										emptyLine = false;
										
										Util_Logger.info(logger, "Including content from " + depfile.getPath());
										txt.append(readHTMLwithSSI(depfile));
									}
									else
										Util_Logger.error(logger, "Error detected in SSI directive in HTML file " + f.getName() + " on line " + lno + ", file " + tokens[1].trim() + " not found");
								}
								else
									Util_Logger.error(logger, "Error detected in SSI directive in HTML file " + f.getName() + " on line " + lno);
							}
						}
					}
				}
				
				// Lines not replaced by an include are kept untrimmed and always end with CRLF,
				// whatever line endings the source uses.
				if (emptyLine)
				{
					txt.append(line);
					txt.append("\r\n");
				}
			}
		} catch (Exception ex) {
			Util_Logger.error(logger, "Error reading HTML file with SSI: " + ex.getMessage(), ex);
		}
		
		return txt.toString();
	}
	
	/**
	 * Read file
	 * 
	 * @param f
	 * @return 
	 * @throws IOException
	 */
	private byte[] readFile(File f) throws IOException
	{
		byte[] data = null;
		
		// a simple HTML parser - looks for SSI
		if (f.getName().toLowerCase().endsWith(".html") && WebServer.getInstance().getConfig().WebDocumentEnableSSI)
		{
			try
			{
				// SSI applies only to names ending in ".html". A blank result falls back to the
				// raw bytes.
				String txt = readHTMLwithSSI(f);
				if (!Util.isBlank(txt))
					data = txt.getBytes(StandardCharsets.UTF_8);
			} catch (Exception ex) {
				Util_Logger.warning(logger, "Error parsing HTML file: " + ex.getMessage() + ", treating as plain HTML");
			}
		}
		
		// revert to plain text
		if (data == null)
			data = Files.readAllBytes(f.toPath());
		
		return data;
	}
	
	/**
	 * Get content of file, from cache, if enabled and found
	 * 
	 * @param f
	 * @throws IOException
	 */
	public byte[] getContent(File f) throws IOException
	{
		byte[] data = null;
		
		// get from cache, if contents exist and are up to date
		WebServerCacheObject obj = content.get(f.getPath());
		if (obj != null)
		{
			long timestamp = f.lastModified();
			
			// Cached data is reused while its stored timestamp is not older than the file's
			// modification time, so an edit that changes lastModified forces a re-read.
			if (obj.Timestamp >= timestamp)
				data = obj.Data;
		}
		
		// file based
		if (data == null)
		{
			data = readFile(f);
			// The flag is read on every miss, so a change takes effect on later reads. With
			// caching off, every call reads the file.
			if (WebServer.getInstance().getConfig().WebDocumentEnableCache)
			{
				obj = new WebServerCacheObject();
				obj.Filename = f.getPath();
				obj.Data = data;
				obj.Timestamp = f.lastModified();
				
				content.put(f.getPath(), obj);
			}
		}
		
		return data;
	}
}
