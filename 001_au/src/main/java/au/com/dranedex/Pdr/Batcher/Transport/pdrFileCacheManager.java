package au.com.dranedex.Pdr.Batcher.Transport;

import au.com.dranedex.Pdr.Batcher.pdrBatcher;
import au.com.dranedex.Util.FileLockWrapper;
import au.com.dranedex.Util.FtpFileInfo;
import au.com.dranedex.Util.JsonUtilities;
import au.com.dranedex.Util.Util;
import au.com.dranedex.Util.Util_Logger;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to handle previous file processing states per data source and directory in order to determine
 * which data files have been modified since they were last processed.
 * Implemented as a singleton. Note files are assumed to be  unique per directory and will never exist in multiple directories
 * for the one processing source
 *
 */
public class pdrFileCacheManager
{
    private static Logger logger = LoggerFactory.getLogger(pdrFileCacheManager.class);


    /**
     * Keyed by source name, then directory name; replaced in the constructor by the state read
     * from the cache file.
     */
    private Map<String, pdrSourceCache> itsSourceCache= new ConcurrentHashMap<String, pdrSourceCache>();
    /// <summary>
    /// File to maintain information about last file processing between app runs
    /// </summary>
    private String itsCacheStateFile = Util.getProperty(pdrBatcher.PROPERTIES_FILE,"batcher_file_manager_cache", "file_manager_cache_state.txt");
    private FileLockWrapper itsLockFile;
    private Date itsLastPersisted;
    private int itsCacheStateFileWriteMins = Integer.parseInt(Util.getProperty(pdrBatcher.PROPERTIES_FILE,"batcher_file_manager_cache_write_mins", "5"));
    /**
     * Set only after the constructor runs, so stop() can save without forcing the singleton, and
     * with it the file lock and load, into existence.
     */
    private static boolean hasInstance=false;



    private pdrFileCacheManager(){
    	itsSourceCache = loadCacheFromFile();
    	hasInstance=true;
    };

    /**
     * Singleton holder
     *
     */
    private static class SingletonHolder {
        /**
         * Built on the first getInstance() call; JVM class initialisation makes this lazy and
         * thread safe.
         */
        private static pdrFileCacheManager instance = new pdrFileCacheManager();
    }
    /**
     * Referencer, returns instance of singleton
     * @return
     */
    public static pdrFileCacheManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Clean up at agent exit
     *
     */
    public static void stop(){
    	if (hasInstance) getInstance().saveCacheToFile();
    }



	/** Get directory info for cache */
	private synchronized  pdrDirectoryCache getDirectoryCache(String sourceName, String directoryName) {
		// The method is synchronized because the get-then-put steps are not atomic, and two
		// threads could each create an entry with one lost.
		pdrDirectoryCache dirInfo = null;
		pdrSourceCache sourceInfo = itsSourceCache.get(sourceName);
		if (sourceInfo==null) {
			sourceInfo=new pdrSourceCache();
			itsSourceCache.put(sourceName, sourceInfo);
		}
		dirInfo = sourceInfo.DirList.get(directoryName);
		if (dirInfo==null) {
			dirInfo = new pdrDirectoryCache();
			sourceInfo.DirList.put(directoryName, dirInfo);
		}
		return dirInfo;
	}

	/** Return list of files in directory that have been modified since last processed */
	public List<FtpFileInfo> processDirectoryList(String sourceName, String directoryName, List<FtpFileInfo> ftpEntries, boolean exact) {
		// A file with no cache entry is always returned. A cached file is returned only if its
		// modified date is strictly after the cached date, so a cached file with a null date is
		// skipped.
		List<FtpFileInfo> filteredList = new ArrayList<FtpFileInfo>();
		pdrDirectoryCache dirCache = getDirectoryCache(sourceName, directoryName);
		for (FtpFileInfo ftpFile : ftpEntries) {
			Date cacheDate = dirCache.FileList.get(ftpFile.getFilename());
			if (cacheDate==null) {
				filteredList.add(ftpFile);
			} else if(ftpFile.getModifiedDate()!=null && ftpFile.getModifiedDate().after(cacheDate)) {
					filteredList.add(ftpFile);
			}
		}
		// Now remove missing files from cache if exact to prevent storage creeping upward over time
		if (exact) {
			// With exact false, entries for files absent from this listing are kept. Removals are
			// collected first so the key set is not changed while iterated.
			Map<String, FtpFileInfo> filesInDir = new HashMap<String, FtpFileInfo>();
			for (FtpFileInfo ftpFile : ftpEntries) {
				filesInDir.put(ftpFile.getFilename(), ftpFile);
			}
			List<String> deletedFiles = new ArrayList<String>();
			for (String cachedFile : dirCache.FileList.keySet()) {
				if (!filesInDir.containsKey(cachedFile)) {
					deletedFiles.add(cachedFile);
				}
			}
			for(String deletedFile : deletedFiles) {
				dirCache.FileList.remove(deletedFile);
			}
		}
		return filteredList;
	}


	/** Update file cache to equal or later date than specified */
	public void processedFile(String sourceName, String directoryName, FtpFileInfo file) {
		pdrDirectoryCache dirCache = getDirectoryCache(sourceName, directoryName);
		dirCache.FileList.put(file.getFilename(), file.getModifiedDate() == null ? new Date() : file.getModifiedDate()); // sources without dates record the processing time
		// With the default 5 minutes, a save happens only if the last one is over 5 minutes old or
		// none has happened.
		Date compareTime = Util.dateOffset(new Date(), -itsCacheStateFileWriteMins, Calendar.MINUTE);
		if(itsLastPersisted == null || itsLastPersisted.before(compareTime)) {
			saveCacheToFile();
		}
	}


    /**
     * Load previous time stamp file states
     */
    private Map<String, pdrSourceCache> loadCacheFromFile() {
		Map<String, pdrSourceCache> source=new ConcurrentHashMap<String, pdrSourceCache>();
		itsLockFile = new FileLockWrapper();
		// The lock is held for the process lifetime and reused by saveCacheToFile. If it cannot be
		// taken, the process exits.
		if (itsLockFile.setFileLock(itsCacheStateFile, true)) {
	    	try {
				source = (Map<String, pdrSourceCache>) JsonUtilities.fromJson(itsLockFile.readFile(), new TypeToken<Map<String, pdrSourceCache>>(){}.getType());
				int sourceCount=0, dirCount=0, fileCount=0;
				if (source!=null) {
					sourceCount = source.size();
					for (pdrSourceCache sourceInfo : source.values()) {
						if (sourceInfo.DirList!=null) {
							for (pdrDirectoryCache dirInfo : sourceInfo.DirList.values()) {
								dirCount++;
								if (dirInfo.FileList!=null) {
									fileCount+=dirInfo.FileList.size();
								}
							}
						}
					}
				}
				// A successful load counts as a persist, so the first periodic save waits a full
				// interval.
				itsLastPersisted=new Date();
				Util_Logger.info(logger,"Loaded file cache state from " + itsCacheStateFile +
						", detected " + sourceCount + " data sources, " + dirCount + " directories, " + fileCount + " files");
			} catch (Exception e) {
				// On read or parse failure the empty map stands, and the next save replaces the
				// file contents.
				Util_Logger.errorNoRaise(logger,"Error loading cache state from file " + itsCacheStateFile + ": " + e.getMessage(),e);
				Util_Logger.warning(logger,"Detected invalid or missing cache file "+itsCacheStateFile+", resetting state");
			}
		} else {
			Util_Logger.errorNoRaise(logger,"Error opening "+ itsCacheStateFile +
					" as it is being used by another batcher instance. Configure property batcher_file_manager_cache to a unique filename");
			System.exit(-1);
		}
		if (source==null) {
			source=new ConcurrentHashMap<String, pdrSourceCache>();
		}
		return source;
    }

    /**
     * Persist time stamp file state
     */
    public void saveCacheToFile() {
			if (itsLockFile!=null) {
				try {
					String json = JsonUtilities.toJson(itsSourceCache);
					itsLockFile.updateLockFile(json);
					// This is set only on success, so a failed save is retried on the next
					// processedFile call.
					itsLastPersisted = new Date();
					Util_Logger.info(logger,"Persisted state to cache state file " + itsCacheStateFile);

				} catch (Exception e) {
					Util_Logger.errorNoRaise(logger,"File cache manager save failed: "+e.getMessage(),e);
				}
			}
    }

}
