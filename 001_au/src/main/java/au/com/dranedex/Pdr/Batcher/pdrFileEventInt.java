package au.com.dranedex.Pdr.Batcher;

/**
 * <p>An event handling interface for processing files.</p>
 */
public interface pdrFileEventInt {
	
	
	/**
	 * <p>Process a file. Implementing classes should do something useful with the file here</p>
	 * @param path The file to process
	 */
	public void fileProcess(String path);
	
	/**
	 * Like fileProcess, but the caller also supplies a target path.
	 */
	public void fileProcessToTarget (String path, String targetPath);

}
