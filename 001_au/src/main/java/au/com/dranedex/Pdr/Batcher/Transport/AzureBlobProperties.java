/*
 * Properties of one listed blob, where the aliases map hyphenated XML element names such as
 * Content-Length onto plain Java fields.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Date;

class AzureBlobProperties 
{
	@XStreamAlias("Content-Length")
	public long ContentLength;

	@XStreamAlias("Content-Type")
	public String ContentType;
	
	@XStreamAlias("Last-Modified")
	public Date LastModified;
}
