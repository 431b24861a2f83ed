/*
 * Turns one zip file into a ZipFileInfo. The zip is unzipped into the holding directory, only the
 * first extracted file is parsed with ZipFileParser, and every extracted file is then deleted. If
 * unzipping fails, the list stays empty, so nothing is parsed and the result carries only the
 * error message.
 */
package au.com.dranedex.Pdr.Batcher.Processor.aseXML.Xml;

import au.com.dranedex.Util.FileUtilities;
import au.com.dranedex.Util.ZipUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class xmlTransactionFileParser {
	
		private String itsHoldingDir;
		private String itsDataSource;
	
		public xmlTransactionFileParser(String dataSource, String holdingDir) {
			itsDataSource=dataSource;
			itsHoldingDir=holdingDir;
		}
		
		public  ZipFileInfo Parse(String fname) throws IOException {
			ZipFileInfo ret=new ZipFileInfo();
			
			List<String> fileList = new ArrayList<String>();
			try {
				fileList = ZipUtilities.unzip(fname, true, itsHoldingDir);
			} catch(Exception e) {
				ret.setErrorMessage(e.getMessage());
			}
			
			ZipFileParser p = new ZipFileParser(itsDataSource);
			
			if (fileList.size()>0) {
				p.parser(fileList.get(0), ret);				
			}
	        
	        for(String filename: fileList) {
	        	FileUtilities.deleteFile(filename);
	        }
			
			return ret;
	}

}
