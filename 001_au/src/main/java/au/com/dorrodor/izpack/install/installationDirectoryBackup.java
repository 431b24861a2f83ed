/*
 * Copies selected subfolders of the install path into a sibling directory named after the install
 * path plus a timestamp, and records that directory in BACKUP_DIR. executeAction splits the
 * comma-separated foldersToBackup property and calls copyFolder for each entry. copyFolder
 * recurses through the tree and copies only files not already in the target. main runs copyFolder
 * on two argument paths.
 */
package au.com.dorrodor.izpack.install;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.PanelActionConfiguration;
import com.izforge.izpack.api.handler.AbstractUIHandler;
import com.izforge.izpack.data.PanelAction;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class installationDirectoryBackup implements PanelAction
{
	private static final Logger logger = Logger.getLogger(installationDirectoryBackup.class.getName());

	/**
	 * Comma-separated folder names relative to the install path, e.g. lib,conf. When null, nothing
	 * is copied, but BACKUP_DIR is still set.
	 */
	private String foldersToBackup;

	/**
	 * Initialize expected parameters
	 */
	public void initialize(PanelActionConfiguration configuration)
	{
		logger.log(Level.CONFIG, "installationDirectoryBackup: Initializing.");
		if (configuration == null)
		{
			logger.log(Level.CONFIG, "installationDirectoryBackup: Initialization failed.");
		}
		else
		{
			foldersToBackup = configuration.getProperty("foldersToBackup", null);
			logger.log(Level.CONFIG, "installationDirectoryBackup: Initialization variable foldersToBackup=" + foldersToBackup);
		}
	}

	public void copyFolder(File source, File target) {
		if(source == null || target == null)
			return;
		
		if(!source.isDirectory())
			return;
		
		// A target that exists as a plain file stops the copy for this folder and everything below
		// it.
		if(target.exists()) {
			if(!target.isDirectory()) {
				return;
			}
		} else {
			target.mkdirs();
		}

		// listFiles returns null when the directory cannot be read. In that case, or for an empty
		// folder, only the target directory is created.
		if(source.listFiles() == null || source.listFiles().length == 0)
			return;
		
		for(File file : source.listFiles()) {
			File fileInBackupDir = new File(target,file.getName());
			if(file.isDirectory()) {
				copyFolder(file,fileInBackupDir);
			} else {
				// Existing backup files are kept rather than replaced, and a failed copy is
				// skipped silently, so the backup can be partial.
				if(!fileInBackupDir.exists()) {
					try {
						Files.copy(file.toPath(), fileInBackupDir.toPath());
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
	}

	
	/**
	 * Run process
	 */
	public void executeAction(InstallData data,AbstractUIHandler handler)
	{
		logger.log(Level.CONFIG, "installationDirectoryBackup: Starting");

		String installationDir = data.getInstallPath();
		// The pattern yields 17 digits, so an install path /opt/app becomes /opt/app_ followed by
		// those digits, unique to the millisecond.
		String theDateTimeSuffix = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		String theBackupDir = installationDir + '_' + theDateTimeSuffix;
		
		if(foldersToBackup != null) {
			String theFoldersToBackup[] = foldersToBackup.split(",");
			for(String theFolderToBackup : theFoldersToBackup) {
				// Empty entries, such as the one between two adjacent commas, are skipped.
				if(theFolderToBackup != null && theFolderToBackup.length() > 0) {
					logger.log(Level.CONFIG, "installationDirectoryBackup: Backing up subdirectory "+theFolderToBackup);
					File inputDir = new File(installationDir,theFolderToBackup);
					File outputDir = new File(theBackupDir,theFolderToBackup);
					copyFolder(inputDir, outputDir);
				}
			}
		}
		// This is set even when nothing was copied, in which case the directory may not exist.
		data.setVariable("BACKUP_DIR", theBackupDir);
		
		logger.log(Level.CONFIG, "installationDirectoryBackup: Completed");
	}

	public static void main(String[] args)
		throws Exception
	{
		installationDirectoryBackup p = new installationDirectoryBackup();
		p.copyFolder(new File(args[0]), new File(args[1]));
	}
}
