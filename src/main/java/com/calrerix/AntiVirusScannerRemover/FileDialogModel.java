/*
 * Browses folders through a chain of list dialogs. loadFileList sets currentPath and fileList, and
 * showDialog shows them. A click on a folder reloads both and shows a new dialog, while a click on
 * anything else goes to the listeners in the order they were added. Listeners must therefore be
 * added before the user picks a file.
 */
package com.calrerix.AntiVirusScannerRemover;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A list dialog of a folder's entries, with ".." to go up. Picking a folder shows that folder;
 * picking a file tells each listener.
 */
public class FileDialogModel {
	private static final String PARENT_DIR = "..";
	private final Activity activity;
	private File currentPath;
	private String[] fileList;
	private ArrayList<FileSelectedListener> fileListeners = new ArrayList<FileSelectedListener>();

	public interface FileSelectedListener {
		void fileSelected(File file);
	}

	public FileDialogModel(Activity activity, File path) {
		this.activity = activity;
		loadFileList(path);
	}

	public void addFileListener(FileSelectedListener listener) {
		fileListeners.add(listener);
	}

	public void showDialog() {
		new AlertDialog.Builder(activity).setTitle(currentPath.getPath())
				.setItems(fileList, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// ".." is listed only when a parent exists, so the parent here is not
						// null.
						File chosenFile = PARENT_DIR.equals(fileList[which]) ? currentPath.getParentFile()
								: new File(currentPath, fileList[which]);
						if (chosenFile.isDirectory()) {
							loadFileList(chosenFile);
							showDialog();
						} else {
							for (FileSelectedListener listener : fileListeners) {
								listener.fileSelected(chosenFile);
							}
						}
					}
				}).show();
	}

	private void loadFileList(File path) {
		currentPath = path;
		ArrayList<String> names = new ArrayList<String>();
		if (path.getParentFile() != null) {
			names.add(PARENT_DIR);
		}
		// list() gives null for an unreadable folder; then only ".." is offered.
		String[] entries = path.list();
		if (entries != null) {
			// Case-sensitive order: "Zed" sorts before "apple".
			Arrays.sort(entries);
			names.addAll(Arrays.asList(entries));
		}
		fileList = names.toArray(new String[names.size()]);
	}
}
