/*
 * One XStream-mapped Contents entry from an XML listing, holding its key, size, prefix and
 * last-modified time.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Date;

@XStreamAlias("Contents")
class AWSBlob 
{
	public String Key;
	public long Size;
	public String Prefix;
	public Date LastModified;
}
