package au.com.dranedex.Pdr.Batcher.API;

import java.util.ArrayList;
import java.util.List;

/**
 * A web API class for showing batcher thread information
 */

class appThreads {
	/**
	 * Serialised as the threads listing, and empty when there are no handlers.
	 */
	List<appThread> threads = new ArrayList<appThread>();
}
