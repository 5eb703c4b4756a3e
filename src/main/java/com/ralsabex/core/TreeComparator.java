/*
 * Schedules the daily sync upload and backup download for one agent, keeping one instance per
 * agent in a static map. On each APPLICATION_IDLE notification whose value is a multiple of 900,
 * it queues a check on Facade's idle execution list. That check sends UPLOAD_FILES_TOOL_START or
 * DOWNLOAD_FILES_TOOL_START once the configured daily time has passed and no run has started
 * today. This class also listens for those two notifications and handles them by starting the
 * agent's UploadTreeTool or DownloadTreeTool, but only if the agent has the synchro module.
 */
package com.ralsabex.core;

import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.synchro.FolderFactory;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

@SuppressWarnings("ALL")
public class TreeComparator implements IObserver, IGarbageAllowable {

	/**
	 * Per-agent registry: getInstance creates and stores an instance on the first request for an
	 * agent and returns the stored one afterwards.
	 */
	private static final HashMap<Agent, TreeComparator> instances = new HashMap<>();
	private final Agent agent;

	/**
	 * Listener
	 */
	private final HashSet<Notify> listNotification = new HashSet<>();

	private final UploadTreeTool uploadTreeTool;
	private final DownloadTreeTool downloadTreeTool;
	private boolean isGarbaged;

	private TreeComparator(Agent agent) {

		this.register();
		this.agent = agent;
		this.uploadTreeTool = UploadTreeTool.getInstance(agent);
		this.downloadTreeTool = DownloadTreeTool.getInstance(agent);

	}

	public static TreeComparator getInstance(Agent agent) {
		if (instances.containsKey(agent)) {
			return instances.get(agent);
		}
		instances.put(agent, new TreeComparator(agent));
		return instances.get(agent);
	}


	/**
	 * Trims the path and removes the first occurrence of the root folder's virtual path, wherever
	 * it appears. With root "/root", " /root/a/b " becomes "/a/b".
	 */
	public static String relativisePath(String path, FolderFactory prodFolderFactory) {
		String rootPath = prodFolderFactory.getRootFolder().getVirtualPath();
		// replaceFirst() uses a regular expression, so the root path is matched literally
		return path.trim().replaceFirst(Pattern.quote(rootPath), "");
	}

	/**
	 * Goes through getInstance, so it would create an instance for an unknown agent. The only
	 * caller passes the agent of an existing instance, and the private constructor means every
	 * instance is already in the map.
	 */
	private static boolean isAToolRunning(final Agent agent) {
		return (getInstance(agent).downloadTreeTool.isRunning() || getInstance(agent).uploadTreeTool.isRunning());
	}

	@Override
	public void setListNotificationInterests() {
		this.listNotification.addAll(new HashSet<>(Arrays.asList(
						Notify.UPLOAD_FILES_TOOL_START,
						Notify.DOWNLOAD_FILES_TOOL_START,
						Notify.APPLICATION_IDLE,
						Notify.MODULES_CHANGED
				))
		);
	}

	@Override
	public void handleNotification(INotification note) {
		switch (note.getName()) {
			case UPLOAD_FILES_TOOL_START:
				// Without the synchro module, both start requests are ignored.
				if (!this.agent.hasModuleSynchro()) {
					break;
				}
				AppLogger.getInstance().log(this, "UPLOAD_FILES_TOOL_START ");
				// Upload works on the sync directory pair; download below works on the backup
				// directory pair.
				this.uploadTreeTool.start(
					this.agent.getConfiguration().getSyncDirGEDId(),
					this.agent.getConfiguration().getSyncDirLocal()
				);
				break;
			case DOWNLOAD_FILES_TOOL_START:
				if (!this.agent.hasModuleSynchro()) {
					break;
				}
				AppLogger.getInstance().log(this, "DOWNLOAD_FILES_TOOL_START");
				this.downloadTreeTool.start(
					this.agent.getConfiguration().getBackupDirGEDId(),
					this.agent.getConfiguration().getBackupDirLocal()
				);
				break;
			case APPLICATION_IDLE:
				// The body must be a Long. Only multiples of 900 queue a check, e.g. 900 or 1800;
				// a value of 450 does nothing.
				if (
						((long) note.getBody()) % 900 == 0
					) {
					final TreeComparator self = this;
					Facade.getInstance().enqueueIdleExecutionList(this, new Runnable() {
						@Override
						public void run() {
							AppLogger.getInstance().log(this, "TREECOMPARATOR TIMER");
							Date today = new Date();
							Calendar currentDate = Calendar.getInstance();
							currentDate.setTime(today);

							// Sync is checked before backup, and starting a sync returns early, so
							// both never start in the same pass; the backup waits for a later
							// check.
							if (TreeComparator.this.agent.getConfiguration().isSyncConfigurationValid()) {
								Calendar dateLastSynchro = Calendar.getInstance();
								dateLastSynchro.setTime(TreeComparator.this.agent.getConfiguration().getSyncLastStarted());
								Calendar dateSynchro = Calendar.getInstance();
								dateSynchro.setTime(TreeComparator.this.agent.getConfiguration().getSyncDirTime());
								// Fires only when no tool is busy, the last start fell on another
								// day of the year, and the scheduled time has passed today. Times
								// are compared as hour + minute/100: 14:30 gives 14.30 and 14:45
								// gives 14.45, so a 14:30 schedule fires at 14:45 but not at
								// exactly 14:30.
								if (
										(!TreeComparator.isAToolRunning(TreeComparator.this.agent)) &&
										dateLastSynchro.get(Calendar.DAY_OF_YEAR) != currentDate.get(Calendar.DAY_OF_YEAR)
												&& (
												(dateSynchro.get(Calendar.HOUR_OF_DAY) + dateSynchro.get(Calendar.MINUTE) / 100.0)
														< (currentDate.get(Calendar.HOUR_OF_DAY) + currentDate.get(Calendar.MINUTE) / 100.0)
												)
										) {
									Facade.getInstance().sendNotification(
										new Notification(Notify.UPLOAD_FILES_TOOL_START), self
									);
									return;
								}
							}
							if (TreeComparator.this.agent.getConfiguration().isBackupConfigurationValid()) {
								Calendar dateLastBackup = Calendar.getInstance();
								dateLastBackup.setTime(TreeComparator.this.agent.getConfiguration().getBackupLastStarted());
								Calendar dateBackup = Calendar.getInstance();
								dateBackup.setTime(TreeComparator.this.agent.getConfiguration().getBackupDirTime());
								if (
										(!TreeComparator.isAToolRunning(TreeComparator.this.agent)) &&
										dateLastBackup.get(Calendar.DAY_OF_YEAR) != currentDate.get(Calendar.DAY_OF_YEAR) &&
										(	(dateBackup.get(Calendar.HOUR_OF_DAY) + dateBackup.get(Calendar.MINUTE)/100.0)
												<(currentDate.get(Calendar.HOUR_OF_DAY) + currentDate.get(Calendar.MINUTE) / 100.0)
										)
										) {
									// Same rule as for sync, using the backup dates and schedule.
									Facade.getInstance().sendNotification(
										new Notification(Notify.DOWNLOAD_FILES_TOOL_START), self
									);
								}
							}
						}
					});
				}
				break;
		}
    }

	public enum TYPE_ACTION {
		UPLOAD_TREE(1),
		DOWNLOAD_TREE(2);

		private final int value;

		TYPE_ACTION(final int newValue) {
			this.value = newValue;
		}

		public int getValue() {
			return this.value;
		}
	}

	@Override
	public HashSet<Notify> getListNotificationInterests() {
		return this.listNotification;
	}

	@Override
	public void setGarbaged() {
		// Only records the flag; nothing else in this class reads it besides isGarbaged.
		this.isGarbaged = true;
	}

	@Override
	public boolean isGarbaged() {
		return this.isGarbaged;
	}
}
