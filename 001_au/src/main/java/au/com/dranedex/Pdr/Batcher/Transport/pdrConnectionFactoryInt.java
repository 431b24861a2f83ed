package au.com.dranedex.Pdr.Batcher.Transport;

/**
 * Base interface supported by any Transport connection factory.
 * A factory is registered with pdrDataSourceFactory under its name (the batcher_&lt;ds&gt;_mode value)
 * and hands out a pdrConnectionInt per data source id.
 */
public interface pdrConnectionFactoryInt
{
	/**
	 * @return the protocol name of this factory, e.g. FTP, LOCAL
	 */
	public String getName();
	public boolean getIsReady();
	/**
	 * @return a connection to the requested data source id
	 */
	public pdrConnectionInt getConnection(String dataSourceId);
	/**
	 * Releases a connection previously handed out by getConnection
	 */
	public void freeConnection(pdrConnectionInt connection);
	public void resetPool(String dataSourceId);
	public void resetPool();
	/**
	 * Clears any data (processing position) state kept by the factory
	 */
	public void clearDataState();
}
