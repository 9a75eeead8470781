/*
 * Finds empty directories under external storage and deletes them in two steps. getEmptyFile
 * clears the static path list, walks the tree and returns how many empty directories it recorded;
 * clearEmptyFolder deletes the recorded paths, so it only acts after a getEmptyFile call.
 */
package com.calrerix.AntiVirusScannerRemover;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class CleanEmptyFile {
	private static ArrayList<String> pathList = new ArrayList<String>();
	/**
	 * Recursion enters only non-empty subdirectories and never records the start directory; every
	 * call returns the shared list's size, so recursive return values carry no extra meaning.
	 */
	private static long traverseEmptyFolders(File file) {
		if (file.isFile())
		{
		    throw new IllegalArgumentException("Argument should be a directory.");
		}

		File [] files = file.listFiles();
		// Unreadable directory
		if (files == null)
			return pathList.size();
		for (File nested : files)
		{
		    if (nested.isDirectory())
		    {
		        File [] children = nested.listFiles();
		        // A subdirectory that cannot be listed is skipped rather than treated as empty.
		        if (children == null)
		            continue;
		        if (children.length == 0)
		            //Found an empty folder, do something about it.
		        {
		        	pathList.add(nested.getAbsolutePath());
		        }
		        else 
		            traverseEmptyFolders(nested);
		    }
		}
		return pathList.size();
	}
	public static long getEmptyFile()
	{
		pathList.clear();
		if (ExternalStorageModel.isWritable())
		{
			return traverseEmptyFolders(Environment.getExternalStorageDirectory());
		}
		else
			return 0;
	}
	/**
	 * Returns true whenever the list is non-empty, whatever each delete returns; a parent left
	 * empty by these deletions is not in the list and stays.
	 */
	public static boolean clearEmptyFolder() {
		if (pathList.size()>0 )
		{
			for(int e=0; pathList.size()>e; e++)
			{
				File delFile = new File(pathList.get(e));
				if (delFile.exists())
					delFile.delete();
			}
			return true;
		}
		else
			return false;
	}
}
