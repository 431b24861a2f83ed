package au.com.dranedex.Pdr.Batcher.Validator;

import java.io.File;
import java.util.List;

/**
 * Interface implemented by concrete file-content validators. Each implementation advertises
 * the file extensions it accepts and provides a method for detecting truncated or
 * otherwise corrupt files of that type.
 */
public interface pdrFileValidatorInt {

	/**
	 * Returns the file extensions handled by this validator (without the leading dot)
	 * @return list of accepted file extensions
	 */
	public List<String> acceptFileTypes();

	/**
	 * Verifies that the supplied file is intact and not corrupt. The worker thread id is
	 * passed for logging
	 * @param pBusinessFile file to inspect
	 * @param pThreadId worker thread id used for diagnostic logging
	 * @return true if the file appears well-formed, false if it looks corrupt
	 */
	public boolean checkFileIntegrity(File pBusinessFile, int pThreadId);

}
