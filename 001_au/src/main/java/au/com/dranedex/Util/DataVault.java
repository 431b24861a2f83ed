package au.com.dranedex.Util;

import com.thoughtworks.xstream.annotations.XStreamAlias;

//
//  dataVault element property
//
@XStreamAlias("DataVault")
public class DataVault {
	public String Name;
	public String Provider;
	public String Reference;
	public String AuthMethod;

	public String ServiceContext;

	public String API_Key;

	// sign-in (instance metadata) and secret service addresses, the cloud's own when blank
	public String MetadataURL;
	public String ServiceURL;
}
