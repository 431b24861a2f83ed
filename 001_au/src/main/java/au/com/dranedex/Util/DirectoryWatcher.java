package au.com.dranedex.Util;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens on a directory and updates a flag when an event is detected
 */
public class DirectoryWatcher implements Runnable {

    private static Logger logger = LoggerFactory.getLogger(DirectoryWatcher.class);

    public String itsDirectory;

    private volatile boolean itsIsRunning= true;

    /**
     * Volatile because monitor() sets it on the watch thread while waitForFile() reads and clears
     * it on another.
     */
    private volatile boolean detectedFile = false;

    /**
     * @param indir full path to directory to watch
     */
    public DirectoryWatcher(String indir)
    {
        itsDirectory = indir;
    }

    /**
     * Wait for the timeout period for a file system event to be detected
     * @param inTimeout maximum time to wait (ms)
     */
    public void waitForFile(long inTimeout) {

        // Checks every 100 ms, so the wait rounds up to the next 100 ms. A 250 ms timeout sleeps
        // three times, 300 ms in all.
        try {
            int totalwait = 0;
            Util_Logger.debug(logger, "Sleeping for " + inTimeout + "ms waiting for file watch event");
            while (detectedFile == false  && totalwait < inTimeout)
            {
                Thread.sleep(100);
                totalwait += 100;
            }
            // Clears the flag whether or not a file arrived, so an event seen before this call
            // satisfies only one wait.
            detectedFile = false;
        }
        catch(InterruptedException ignored)
        {
        }
    }

    /**
     * Start the monitor - this method only returns if stop() is called or it is killed
     */
    public void monitor() {

        WatchService watcher = null;
        Path dir;
        // Each pass builds a fresh watch service and registers the directory again, closing the
        // previous one first. After an error it waits 60 seconds before retrying.
        while (itsIsRunning) {
            try {
                if (watcher != null) {
                    try { watcher.close(); } catch (Exception ignored) { }
                }
                watcher = FileSystems.getDefault().
                        newWatchService();
                dir = Paths.get(itsDirectory);
                dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE);
                Util_Logger.info(logger, "Watch service registered for dir: " + dir.toString());

                WatchKey key = null;
                boolean valid;
                do {
                    key = null;
                    try {
                        // The one-second poll lets stop() take effect within about a second while
                        // idle.
                        key = watcher.poll(1, TimeUnit.SECONDS);
                        if (key == null) { valid = true; continue; }
                        // Events are drained but not inspected; any creation in the directory just
                        // sets the flag.
                        key.pollEvents();
                        Thread.sleep(50);
                        this.detectedFile = true;
                    }
                    catch (InterruptedException ignored)
                    {
                    }
                    // reset the key
                    valid = key.reset();

                } while (valid && itsIsRunning);
                Util_Logger.errorNoRaise(logger,  "Directory watch on " + itsDirectory + " is now invalid");

            } catch (Exception e) {
                Util_Logger.errorNoRaise(logger, "Detected error in directory watch service ["+itsDirectory+"] : " + e.getMessage(), e);
                try {
                    // sleep, then retry
                    Thread.sleep(60 * 1000);
                }
                catch (InterruptedException ignored) {
                }
            }
        }

        if (watcher!= null) {
            try {

                watcher.close();
            }
            catch (Exception ignored)
            {
            }

            Util_Logger.info(logger, "Directory watch service [" + itsDirectory + "] closed");
        }
    }

    /**
     * Runnable implementation
     */
    @Override
    public void run()
    {
        monitor();
    }

    /**
     * Stop the directory watch service
     */
    public void stop() { this.itsIsRunning = false; }

    /**
     * @return true if the service is running
     */
    public boolean getIsRunning() { return this.itsIsRunning; }
}
