package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Pdr.Batcher.pdrBatcher;
import au.com.dranedex.Util.FileLockWrapper;
import au.com.dranedex.Util.JsonUtilities;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to handle previous file processing states per data source, request and location in order to determine
 * which data files have been modified since they were last processed.
 * Implemented as a singleton. Note files are assumed to be  unique per directory and will never exist in multiple directories
 * for the one processing source
 *
 */
public class pdrFileWebManager
{
    private static Logger logger = LoggerFactory.getLogger(pdrFileWebManager.class);


    /**
     * Keyed by getKey(source, directory, location) and loaded from the cache file in the
     * constructor.
     */
    private Map<String, fileDetailWeb> itsDirCache;
    /// <summary>
    /// File to maintain information about last file processing between app runs
    /// </summary>
    private String itsCacheStateFile = Util.getProperty(pdrBatcher.PROPERTIES_FILE,"batcher_web_manager_cache", "web_manager_cache_state.txt");
    private FileLockWrapper itsLockFile;
    private Date itsLastPersisted;
    private int itsCacheStateFileWriteMins = Integer.parseInt(Util.getProperty(pdrBatcher.PROPERTIES_FILE,"batcher_web_manager_cache_write_mins", "5"));
    /**
     * Set only after the constructor runs, so stop() never creates the singleton just to save it.
     */
    private static boolean hasInstance=false;



    private pdrFileWebManager(){
    	// Load previous CacheState from file
    	itsDirCache = loadCacheFromFile();
    	hasInstance=true;
    };

    /**
     * Singleton holder
     *
     */
    private static class SingletonHolder {
        private static pdrFileWebManager instance = new pdrFileWebManager();
    }
    /**
     * Referencer, returns instance of singleton
     * @return
     */
    public static pdrFileWebManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Clean up at agent exit
     *
     */
    public static void stop(){
    	if (hasInstance) getInstance().saveCacheToFile();
    }



	/**
	 * Build the cache key from source, directory and location
	 */
	private String getKey(String sourceName, String directoryName, String location){
		// For example, source "s1", directory "d1" and location "p1" give "s1:d1:p1".
		return sourceName+":"+directoryName + ":" + location;
	}

	/**
	 * Determine if file is more recent than current cached date stamp
	 *
	 * @param filename
	 * @param theDate
	 * @param dirCache
	 * @return true if there is no cache entry or the cache entry considers the file later
	 */
	private boolean isLater(String filename, Date theDate, fileDetailWeb dirCache) {
		// No entry means the location has never been seen, so the file is processed.
		if (dirCache == null) {
			return true;
		}
		else {
			return dirCache.isLater(filename, theDate);
		}
	}



	/////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Determine if this file should be processed.
	 *
	 * @return true if file is to be processed
	 */
	public boolean processFile(String sourceName, String directoryName, String suffix, String filename, Date activityDate) {
		// This reads the map without taking the lock. Any exception yields false, so a file whose
		// currency cannot be checked is not processed.
		boolean process = false;
		try {
			/*
			If the files asset prefix matches the current prefix to be searched
			 and files with this prefix exist then check filenames and dates for currency
			*/
			String dirPV = getKey(sourceName, directoryName, suffix);
			process=isLater(filename, activityDate,itsDirCache.get(dirPV));
	    } catch (Exception e) {
		    	Util_Logger.warning(logger,"Error checking currency for processing file " + filename + ": " + e.getMessage(), e);
	    }
		return process;
	}


	/**
	 * Set a default cache position corresponding to a specific filename and date. Used for intialise the web processing cache from
	 * configuration settings.
	 */
	public synchronized void setDefaultCachePosition(String sourceName, String directoryName, String path, String filePrefix, Date activityDate) {
		/*
		 * Only do this if the key isn't cached
		 */
		String dirPV = getKey(sourceName, directoryName, path);
		// An existing entry is never overwritten here, even by a later date.
		fileDetailWeb dirCache = itsDirCache.get(dirPV);
		if (dirCache == null) {
			fileDetailWeb props = new fileDetailWeb();
			props.filenamesFromStr(filePrefix);
			props.modifiedDate = activityDate;
			// The lock order is this, then itsDirCache, the same as updateCache. Its nested call
			// into this method re-enters both monitors.
			synchronized (itsDirCache) {
				itsDirCache.put(dirPV, props);
			    Util_Logger.info(logger,"Setting default cache position for " + dirPV + " to " + filePrefix + ", timestamp " + Util.dateToStr(activityDate,"dd/MM/yyyy HH:mm:ss"));
			}
		}
	}


	/**
	 *
	 * Update the dater for any cache entry that matches the filename and date
	 * Snapshots of cache file state will be taken at periodic interval.
	 *
	 * @param source - the source identifier (config group)
	 * @param directory - the directory identifier (config file)
	 * @param path - the relative path within the request file
	 * @param filename - the specific map file to check
	 * @param activityDate - the date stamp extracted from the file
	 */
	public synchronized void updateCache(String sourceName, String directoryName, String path, String filename, Date activityDate)  {
		/*
		 * Ignore blank filenames
		 */
		if (!Util.isBlank(filename))  {
	        synchronized (itsDirCache ) {
			    String cacheKey = getKey(sourceName, directoryName, path);
	            //Guarantee to hold latest filename and date for the specific key in filesetup
				fileDetailWeb currentCache = null;
				fileDetailWeb properties = new fileDetailWeb();
				properties.filenamesFromStr(filename);
				properties.modifiedDate = activityDate;

				currentCache = itsDirCache.get(cacheKey);
				// An existing key is updated in place. A new key goes through
				// setDefaultCachePosition, which creates it with this filename and date.
				if (currentCache!=null) {
					currentCache.updateCache(filename, activityDate);
				} else {
					setDefaultCachePosition(sourceName, directoryName, path, filename, activityDate);
				}
				// With the default 5 minutes, a save happens only if the last one is over 5
				// minutes old or none has happened. The save runs while itsDirCache is held.
				Date compareTime = Util.dateOffset(new Date(), -itsCacheStateFileWriteMins, Calendar.MINUTE);
				if(itsLastPersisted == null || itsLastPersisted.before(compareTime)) {
					saveCacheToFile();
				}
			}
		}
	}

    /**
     * Load previous time stamp file states
     */
    private Map<String, fileDetailWeb> loadCacheFromFile() {
		Map<String, fileDetailWeb> dirCaches = new ConcurrentHashMap<String, fileDetailWeb>();
		itsLockFile = new FileLockWrapper();
		if (itsLockFile.setFileLock(itsCacheStateFile, true)) {
	    	try {
				dirCaches = (Map<String, fileDetailWeb>) JsonUtilities.fromJson(itsLockFile.readFile(), new TypeToken<Map<String, fileDetailWeb>>(){}.getType());
				// A successful load counts as a persist, delaying the first periodic save by a
				// full interval.
				itsLastPersisted=new Date();
				Util_Logger.info(logger,"Loaded web cache state from " + itsCacheStateFile);
			} catch (Exception e) {
				// On read or parse failure the empty map stands until replaced by the next
				// non-empty save.
				Util_Logger.errorNoRaise(logger,"Error loading cache state from file " + itsCacheStateFile + ": " + e.getMessage(),e);
				Util_Logger.warning(logger,"Detected invalid or missing cache file "+itsCacheStateFile+", resetting state");
			}
		} else {
			Util_Logger.errorNoRaise(logger,"Error opening "+ itsCacheStateFile +
					" as it is being used by another batcher instance. Configure property batcher_web_manager_cache to a unique filename");
			System.exit(-1);
		}
		// A null parse result is also treated as an empty cache.
		if (dirCaches==null) dirCaches = new ConcurrentHashMap<String, fileDetailWeb>();
		return dirCaches;
    }

    /**
     * Persist time stamp file state
     */
    public void saveCacheToFile() {
		// An empty cache is never written, so the file keeps its previous contents until at least
		// one position is recorded.
		if (itsDirCache.size() > 0) {
			if (itsLockFile!=null) {
				try {
					String json = JsonUtilities.toJson(itsDirCache);
					itsLockFile.updateLockFile(json);
					itsLastPersisted = new Date();
					Util_Logger.info(logger,"Persisted state to cache state file " + itsCacheStateFile);

				} catch (Exception e) {
					Util_Logger.errorNoRaise(logger,"File cache manager save failed: "+e.getMessage(),e);
				}
			}

		}
    }

	/** Maintenance function to clear backup processing cache positions from cache manager */
    public synchronized void clearCache() {
		// Any key containing ":BACKUP:" after its first character is removed. For example,
		// "s1:BACKUP:p1" goes and "s1:d1:p1" stays. The file is not rewritten here, so the removal
		// persists only at the next save.
		synchronized (itsDirCache ) {
			List<String> remlist = new ArrayList<String>();
			for (String key : itsDirCache.keySet()) {
				// collect backup processing positions
				if (key.indexOf(":BACKUP:")>0) {
				    remlist.add(key);
				}
		    }
			for (String key : remlist) {
			    Util_Logger.info(logger,"Clearing cache position for " + key);
				itsDirCache.remove(key);
			}
    	}
    }

}
