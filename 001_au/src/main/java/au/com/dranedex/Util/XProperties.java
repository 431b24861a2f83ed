package au.com.dranedex.Util;

import java.util.Properties;

/**
 * 
 * A special properties file, that allows ${...} references resolved by a configuration value resolver
 */
public class XProperties extends Properties
{

	public XProperties()
	{
	}
	
	public XProperties(Properties p)
	{
		super(p);
	}
	
	/**
	 * Implements local get property, looking for recursively ${...} and attempts to resolve these from other properties
	 * 
	 * @param prop
	 * @return
	 */
	@Override
	public String getProperty(String prop)
	{
		return getProperty(prop, 0);
	}
	
	// used for recursive calls by value resolver
	private String getProperty(String prop, int depth)
	{
		// A missing key returns null without resolution. Each nested ${...} reference calls back
		// with depth + 1, so the resolver sees how deeply references are nested.
		String val = super.getProperty(prop);
		if (val != null)
		{
			ConfigurationValueResolver r = new ConfigurationValueResolver() {
				
				@Override
				public String resolveExternalVariable(String key, int depth)
				{
					return XProperties.this.getProperty(key, depth + 1);
				}
			};
			
			// resolve
			val = r.resolveValue(val, true, depth);
		}
		
		return val;
	}
}
