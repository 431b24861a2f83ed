/*
 * One listed object with its id, link, name, content type, size and creation and update times.
 */
package au.com.dranedex.Pdr.Batcher.Transport;

import java.util.Date;

class GoogleBlob
{
	public String id;
	public String selfLink;
	public String name;
	public String contentType;
	public long size;
	public Date timeCreated;
	public Date updated;
}
