/*
 * Expands {token} placeholders in a template string. A token that begins with "date:" becomes
 * today's date formatted by its last part, optionally shifted by a day offset. Any other token is
 * lowercased and looked up in a value map, and the FtpFileInfo overload supplies only "name" and
 * "ext". A token that cannot be resolved stays in the output unchanged and is logged as a warning.
 */
package au.com.dranedex.Pdr.Batcher.Processor.Util;

import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class pdrBatcherTokenResolver {

	private static Logger logger = LoggerFactory.getLogger(pdrBatcherTokenResolver.class);
	
	public static String process(String template, FtpFileInfo fileInfo) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("name", fileInfo.getName());
		values.put("ext", fileInfo.getExtension());
		return process(template, values);
	}
	
	public static String process(String template) {
		return process(template, new HashMap<String, String>());
	}
	
	public static String process(String template, Map<String, String> values) {
		
		// The non-greedy match makes "{a}{b}" yield the two tokens a and b rather than the single
		// token "a}{b".
		Pattern p = Pattern.compile("\\{(.+?)\\}");
		Matcher m = p.matcher(template);
		StringBuilder b = new StringBuilder();
		int i = 0;
		while (m.find()) {
			String str = m.group(1);
			
			String strReplacement = null;
			// For example, "date:-1:yyyyMMdd" splits into three parts, so the date is shifted by
			// -1 in Calendar.DATE units before it is formatted with yyyyMMdd. "date:yyyyMMdd" has
			// two parts and uses today unshifted.
			if (str.toLowerCase().startsWith("date:")) {
				String[] tokens = str.split(":");
				Date d = new Date();
				String strFormat = tokens[tokens.length-1];
				if (tokens.length == 3)
					d = Util.dateOffset(d, Integer.parseInt(tokens[1]), Calendar.DATE);
				strReplacement = Util.dateToStr(d, strFormat);				
				
			} else if (values != null) {
				// The map keys must be lowercase, because "{NAME}" is looked up as "name".
				strReplacement = values.get(str.toLowerCase());
			}
			
			// Copies the literal text between the end of the previous token and the start of this
			// one.
			b.append(template.substring(i, m.start()));
			
			if (strReplacement == null) {
				b.append(m.group(0));
				Util_Logger.warning(logger, "Unable to resolve token [" + m.group(0) + "] in [" + template + "]");
			} else
				b.append(strReplacement);
			
            i = m.end();
		}
		// Appends the text after the last token; a template with no tokens is copied whole.
		b.append(template.substring(i, template.length()));
		
		return  b.toString();
	}
}
