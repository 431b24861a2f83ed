/*
 * One XStream-mapped Blob element of an XML listing, holding its name and properties.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Blob")
class AzureBlob 
{
	public String Name;
	public AzureBlobProperties Properties;
}
