/*
 * Edits an XML file in place. run loads the file into a DOM, applies each XPath/value pair from
 * the parameters in order, then writes the whole document back to the same path. loadFile strips
 * whitespace-only text nodes so the transformer's indentation controls the output layout.
 * updateDocument either sets the text of the first matched node or removes that node. An exception
 * during loading or updating stops the run before writeFile, so the file is left as it was; errors
 * go to the handler or to standard error.
 */
package au.com.dorrodor.izpack.install;

import com.izforge.izpack.panels.process.AbstractUIProcessHandler;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class xmlFileUpdater
{
	private Document loadFile(String filePath) throws Exception
	{
		Document doc             = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try 
		{
			// external entities and DTDs are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);

			File xml               = new File(filePath);
			DocumentBuilder dBuilder = factory.newDocumentBuilder();
	 
			doc                      = dBuilder.parse(xml);
			// normalize merges adjacent text nodes, so each run of whitespace between elements
			// becomes a single node for the query below.
			doc.getDocumentElement().normalize();

			XPath xp                 = XPathFactory.newInstance().newXPath();
			// Selects text nodes that are empty after normalize-space, which is the indentation
			// between elements. Removing them stops the re-indented output from gaining extra
			// blank lines.
			NodeList nl              = (NodeList) xp.evaluate("//text()[normalize-space()='']",doc,XPathConstants.NODESET);
			for (int i=0; i < nl.getLength(); ++i)
			{
				Node node = nl.item(i);
				node.getParentNode().removeChild(node);
			}
		}
		catch(Exception e)
		{ throw e; }
		return doc;
	}
	private void updateDocument(Document document, String xPath, String value) throws Exception
	{
		try
		{
			XPath xp             = XPathFactory.newInstance().newXPath();
			XPathExpression expr = xp.compile(xPath);
			NodeList nodes       = (NodeList)expr.evaluate(document,XPathConstants.NODESET);	

			// Only the first match is used. Further matches are ignored, and when nothing matches
			// the document is left unchanged.
			Node node            = nodes.item(0);
			if(node == null)
			{ return; }
			// A null or empty value removes the node from its parent. Any other value replaces the
			// node's text content with the trimmed value, which for an element also drops its
			// child nodes.
			if(value == null)
			{ node.getParentNode().removeChild(node); }
			else if(value.length() == 0)
			{ node.getParentNode().removeChild(node); }
			else
			{ node.setTextContent(value.trim()); }
		}
		catch(Exception e)
		{ throw e; }
	}
	private void writeFile(Document document, String filePath) throws Exception
	{
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			// Output has no XML declaration and is indented by four spaces through the
			// processor-specific indent-amount property.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT,"yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","4");
			transformer.transform(new DOMSource(document), new StreamResult(new File(filePath)));
		}
		catch(Exception e)
		{ throw e; }
	}
	public void run(AbstractUIProcessHandler handler, String[] params)
	{
		String input = "Unknown";
		try
		{
			if(handler != null)
			{ handler.startProcess("XML Updater"); }
			input          = params[0];
			Document doc   = loadFile(input);
			// The layout matches the properties updater: params[0] is the file, followed by pairs.
			// For example, 4 params give (4-1)/2 = 1 pair, and the last param is ignored.
			int pairs      = (params.length - 1) / 2;

			for(int i=0;i < pairs;i++)
			{
				int index     = i*2 + 1;
				String xPath  = params[index];
				String value  = params[index+1];				
				// Backslashes in values are converted only when the target path ends in ".xml",
				// compared case-insensitively.
				if(input.toLowerCase().endsWith(".xml"))
				{ value = params[index+1].replace('\\','/'); }
				if(handler != null)
				{ handler.logOutput("Updating " + xPath + " ...", false); }
				updateDocument(doc, xPath, value);
			}
			writeFile(doc,input);
		}
		catch(Exception e)
		{
			if(handler != null)
			{ handler.logOutput("Error processing updates to " + input + ": " + e.getMessage(), true); }
			else
			{ System.err.println("Error processing updates to " + input + ": " + e.getMessage()); }
		}
		finally
		{
			if(handler != null)
			{ handler.finishProcess(); }
		}			
	}
	public static void main(String[] args) throws Exception
	{ new xmlFileUpdater().run(null,args); }
}
