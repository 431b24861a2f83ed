/*
 * Implements the ASEXML_TO_CSV translator, which writes the CSV payload found in each aseXML
 * transaction to its own file. Extraction rules, each "group:element", come from the data
 * parameter. They are given either as a comma list or, with a "file:" prefix, as lines of a file.
 * The header fields and each transaction's attributes are collected as lower-cased tokens, and
 * pdrBatcherTokenResolver expands the name parameter with them into each output file name. Every
 * output is first written to a shared .tmp file, then renamed inside the working directory, and
 * the source file is deleted only when the whole document has been handled without an exception.
 */
package au.com.dranedex.Pdr.Batcher.Translation;

import au.com.dranedex.Pdr.Batcher.Processor.Util.pdrBatcherTokenResolver;
import au.com.dranedex.Util.FileUtilities;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class pdrFileTranslationASEXMLtoCSV extends pdrFileTranslationBase implements pdrFileTranslationInt {
	private static Logger logger = LoggerFactory.getLogger(pdrFileTranslationASEXMLtoCSV.class);
	
	public static final String JSON_DATE_FORMAT="yyyy-MM-dd'T'HH:mm:ss.SSSX";
	public static final String NEMREPORTS_DATE_FORMAT="yyyy/MM/dd HH:mm:ss";
	
	private static final String PARAM_DATA = "data";
	private static final String PARAM_NAME = "name";
	
	/**
	 * Both parameters are required, so parseParams fails when either is absent.
	 */
	public pdrFileTranslationASEXMLtoCSV() {

		super("ASEXML_TO_CSV");
		super.registerParam("d", PARAM_DATA, true, "The XML element name(s) containing the CSV data");
		super.registerParam("n", PARAM_NAME, true, "The name of the output file");
	}
	
	@Override
	public boolean acceptFile(FtpFileInfo file) {
		// Matches the .xml extension in any letter case.
		return (file.getFilename().toUpperCase().endsWith(".XML"));
	}

	/**
	 * The parameters argument is the working directory: the input is read from it, and all outputs
	 * and the temp file go into it. parseParams must already have run, or getParam returns null
	 * and the startsWith call fails before the try block.
	 */
	@Override
	public List<FtpFileInfo> translateFile(FtpFileInfo srcFile, String parameters, int priority) throws Exception {
		
		List<FtpFileInfo> ret=new ArrayList<FtpFileInfo>();
		 
		List<aseXMLCSVExtractConfig> translationSets = new ArrayList<aseXMLCSVExtractConfig>();
        List<String> lines;
        
        String dataName = getParam(PARAM_DATA);
        if (dataName.startsWith("file:")) {
        	lines = Files.readAllLines(Paths.get(dataName.substring(5)));
        }else {
        	lines = Arrays.asList(Util.getColumns(dataName, ','));
        }

        // Build the lookup list for rule parsing        
        for (String line: lines) {
            
            // Skips blank and "#" lines. Entries that do not split into exactly two
            // colon-separated columns are dropped without a warning.
            if (!Util.isBlank(line) && !line.startsWith("#")) {
            	String[] cols = Util.getColumns(line,':');
            	if (cols.length==2 ) {
            		aseXMLCSVExtractConfig con=new aseXMLCSVExtractConfig();
                	con.TransactionGroup=cols[0];
                	con.csvDataElement=cols[1];
                	translationSets.add(con);
            	}
            }            
        }
		
		String outFileName=getParam(PARAM_NAME);
		String inputFullFileName = parameters  + "/" + srcFile.getFilename();
		String strTempFile=parameters  + "/" + srcFile.getFilename() + ".tmp";
		// The tokens accumulate across transactions, and a blank value never overwrites one. So a
		// transaction without a transactionID resolves its name with the previous transaction's
		// id.
		Map<String,String> myTokens=new HashMap<>();
		myTokens.put("name",srcFile.getName());
		myTokens.put("ext",srcFile.getExtension());
			
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();		
		try {
			// Enables the JAXP secure-processing feature. Namespace awareness is needed for the
			// ase prefix to resolve in the XPath queries below.
			factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			
			DocumentBuilder parser = factory.newDocumentBuilder();
			
			Document rootDOM=(parser.parse(new File(inputFullFileName)));			
			rootDOM.getDocumentElement().normalize();
			String strCSV=null;
			
			// Header and Transactions are unprefixed, so under XPath 1.0 they match only elements
			// in no namespace. Zero or several Header elements throw an exception. The outer catch
			// logs it, the result is returned empty, and the source file is not deleted.
			NodeList currNodeList=evaluateXPath(rootDOM,"/ase:aseXML/Header");
			if (currNodeList==null) {
		    	throw new Exception("Header element not found in: " + inputFullFileName );
		    } else if (currNodeList.getLength()!=1) {
		    	throw new Exception("Header element not found in: " + inputFullFileName );
		    } else {
		    	// just take the first node
		    	Element hdrElement=(Element) currNodeList.item(0);
		    	addParameter(hdrElement,"From",myTokens,false);
		    	addParameter(hdrElement,"To",myTokens,false);
		    	addParameter(hdrElement,"MessageID",myTokens,false);
		    	// MessageDate passes through convertDate, so the token holds the colon-free form.
		    	addParameter(hdrElement,"MessageDate",myTokens,true);
		    	String trxGroup=addParameter(hdrElement,"TransactionGroup",myTokens,false);
		    	addParameter(hdrElement,"Priority",myTokens,false);
		    	addParameter(hdrElement,"SecurityContext",myTokens,false);
		    	addParameter(hdrElement,"Market",myTokens,false);		    	

		    	NodeList transactions=evaluateXPath(rootDOM,"/ase:aseXML/Transactions/Transaction");
		    	if (transactions==null) {
		    		Util_Logger.warning(logger, "Detected no transactions within " + srcFile.getFilename());
		    	} else if (transactions.getLength()==0) {
		    		Util_Logger.warning(logger, "Detected no transactions within " + srcFile.getFilename());
		    	} else {
			    	for (int i=0;i<transactions.getLength();i++) { 
			    		Element trxElement=(Element) transactions.item(i);
			    		String trxId=addParameterAttribute(trxElement,"transactionID",myTokens,false);	
			    		addParameterAttribute(trxElement,"transactionDate",myTokens,true);
			    		
			    		String csvData=null;
			    		// Picks the first rule whose group equals the header's TransactionGroup in
			    		// any letter case and whose element occurs exactly once anywhere inside
			    		// the transaction. A null group matches no rule.
			    		for (aseXMLCSVExtractConfig c: translationSets) {	    					    			
			    			if (c.TransactionGroup.equalsIgnoreCase(trxGroup)) {
			    				NodeList csvHomes=trxElement.getElementsByTagName(c.csvDataElement);
			    				if (csvHomes==null) {} // noop
			    				else if (csvHomes.getLength()==1) {
			    					csvData=csvHomes.item(0).getTextContent();
			    					break;
			    				}			    					
			    					
			    			}
			    		}
			    		// A transaction with no payload is logged and skipped, so it produces no
			    		// output file.
			    		if (Util.isBlank(csvData)) {
			    			Util_Logger.warning(logger, "Unable to find CSV payload in transaction " + trxId + " within " + srcFile.getFilename());
			    			continue;
			    		} else {
			    			csvData=csvData.trim();
			    		}
			    		
			    		// Every transaction reuses the same .tmp path, which is safe only because
			    		// the rename below moves the file away before the next write.
			    		try(BufferedWriter writer = Files.newBufferedWriter(Paths.get(strTempFile))) {
			    			writer.write(csvData);
			    			writer.flush();
			    			writer.close();
			    		}
				    	
			    		String fileName=pdrBatcherTokenResolver.process(outFileName,myTokens);
				    	String fullFileName=parameters + "/" + fileName;
				    	// The resolved name is checked after token expansion, so a token value
				    	// containing "../" cannot place the file outside the working directory.
				    	if (!isInsideDirectory(parameters, fullFileName)) {
				    		throw new Exception("Output file name " + fileName + " resolves outside of " + parameters);
				    	}

				    	FileUtilities.renameFile(strTempFile, fullFileName);
				    	
				    	// Each output entry copies the source metadata, then replaces the
				    	// directory, the file name and the size with those of the written file.
				    	FtpFileInfo retSrcFile=(FtpFileInfo) srcFile.clone();
				    	retSrcFile.setDirectory(parameters);
				    	retSrcFile.setFilename(fileName);
				    	retSrcFile.setSize(new File(fullFileName).length());
				    	ret.add(retSrcFile);

			    	}
		    	}
		    
		    }
			
			// This deletion is reached only when no exception occurred, including the case where
			// nothing was written.
			FileUtilities.deleteFile(srcFile);
			
		} catch(Exception e) {
			// Exceptions are logged, not rethrown, so callers receive whatever outputs were
			// produced before the failure.
			Util_Logger.error(logger, "Error processing aseXML to CSV translation: " + e.getMessage(), e);
		}
		
		return ret;		
	}
	
    /**
     * Resolves XPath prefixes from the document's own namespace declarations, so "ase:" in a query
     * means whatever URI the file binds to ase.
     */
    class NamespaceResolver implements NamespaceContext {
        //Store the source document to search the namespaces
        private Document sourceDocument;

        public NamespaceResolver(Document document) {
            sourceDocument = document;
        }

        //The lookup for the namespace uris is delegated to the stored document.
        @Override
        public String getNamespaceURI(String prefix) {
            // The default (empty) prefix maps to the document's default namespace, found by
            // looking up null.
            if (prefix.equals(XMLConstants.DEFAULT_NS_PREFIX)) {
                return sourceDocument.lookupNamespaceURI(null);
            } else {
                return sourceDocument.lookupNamespaceURI(prefix);
            }
        }

        @Override
        public String getPrefix(String namespaceURI) {
            return sourceDocument.lookupPrefix(namespaceURI);
        }

        @SuppressWarnings("rawtypes")
		@Override
        public Iterator getPrefixes(String namespaceURI) {
            return null;
        }

    }
	
	/**
	 * Drops everything from the first "+" after position 0, then removes every colon, so
	 * "12:30:45+10:00" becomes "123045". A null input gives null.
	 */
	private String convertDate(String strDate) {
		String ret=null;
		if (strDate!=null) {
			String a=strDate;
			if (strDate.indexOf("+")>0) {
				a=strDate.substring(0,strDate.indexOf("+"));
			}
			ret=a.replace(":","");
		}
		return ret;
	}
	
	/**
	 * Normalizes both paths before comparing. "dir/../x" therefore resolves outside dir and is
	 * rejected, and a name that resolves to the directory itself is also rejected.
	 */
	private static boolean isInsideDirectory(String directory, String fullFileName) {
		Path base = Paths.get(directory + "/").toAbsolutePath().normalize();
		Path target = Paths.get(fullFileName).toAbsolutePath().normalize();
		return target.startsWith(base) && !target.equals(base);
	}
	
	/**
	 * A fresh XPath object is built for each call and bound to this document's namespaces.
	 */
	private NodeList evaluateXPath(Document myXML, String xPathString) throws Exception  {
		NodeList ret=null;
		XPathFactory xpathFactory = XPathFactory.newInstance();
	    XPath xpath = xpathFactory.newXPath();	    
	    
	    xpath.setNamespaceContext(new NamespaceResolver(myXML));
		   
		XPathExpression expr = xpath.compile(xPathString);
		ret= (NodeList) expr.evaluate(myXML, XPathConstants.NODESET);		
		
		return ret;
	}
	
	/**
	 * Uses the header element's text only when exactly one descendant has this tag name. Zero or
	 * several matches log a warning and return null. The text is stored under the lower-cased
	 * name, for example "messageid", and only when it is not blank.
	 */
	private String addParameter(Element parent,String name,Map<String,String> tokens, boolean dateParse) {
		String retValue=null;
		NodeList h=parent.getElementsByTagName(name);
    	if (h==null) {
    		Util_Logger.warning(logger, "Unable to find element " + name + " in aseXML header");
    	} else if (h.getLength()==1) {
    		retValue=h.item(0).getTextContent();
    		if (dateParse) {
    			retValue=convertDate(retValue);
    		}			
    		if (!Util.isBlank(retValue)) {
    			tokens.put(name.toLowerCase(), retValue);
    		}
    	} else if (h.getLength()==0) {
    		Util_Logger.warning(logger, "Unable to find element " + name + " in aseXML header");
    	} else {
    		Util_Logger.warning(logger, "Detected multiple elements named " + name + " in aseXML header");
    	}
    	
    	return retValue;
	}
	
/**
 * Reads an attribute of the element itself, optionally converting it as a date. A missing or blank
 * value is logged and not stored.
 */
private String addParameterAttribute(Element parent,String attributeName,Map<String,String> tokens,boolean dateParse) {
	String retValue=null;
	NamedNodeMap attrs=parent.getAttributes();
	if (attrs!=null) {
		Node n=attrs.getNamedItem(attributeName);
		if (n!=null) {
			retValue=n.getTextContent();
			if (dateParse) {
				retValue=convertDate(retValue);
			}
		}
	}
	if (!Util.isBlank(retValue)) {
		tokens.put(attributeName.toLowerCase(), retValue);		
	} else {
		Util_Logger.warning(logger, "Unable to find attribute " + attributeName + " in element " + parent.getTagName());
	}
	
	return retValue;
}
}
