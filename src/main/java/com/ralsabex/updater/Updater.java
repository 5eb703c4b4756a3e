/*
 * Standalone entry point that takes a server base URL as its first argument, downloads
 * host/updater/files.xml into a local tmp directory, runs the jupar updater on update.xml with tmp
 * as its working folder, then deletes tmp. A missing argument throws
 * ArrayIndexOutOfBoundsException.
 */
package com.ralsabex.updater;

import com.ralsabex.core.Util;

import java.io.File;

import jupar.Downloader;
import jupar.objects.Modes;

public class Updater {
	/**
	 * Set only by main, so getHost returns null and isDev is passed null if either is called
	 * before main runs.
	 */
	private static String host;
	
	public static boolean isDev(){
		return Util.getInstance().isDev(host);
	}

	public static String getHost() {
		return host;
	}
	
	public static void main(String[] args) throws Throwable {
		System.out.println("Updater");
		
		host = args[0];
		System.out.println("host " + host);
		
		Downloader dl = new Downloader();
		dl.download(host + "/updater/files.xml", "tmp", Modes.URL);
		
		jupar.Updater update = new jupar.Updater();
		update.update("update.xml", "tmp", Modes.FILE);
		
		// The files inside tmp are deleted first because File.delete removes a directory only when
		// it is empty. Nested directories are not deleted recursively.
		File tmp = new File("tmp");
		if(tmp.exists()) {
			for(File file : tmp.listFiles()) {
				file.delete();
			}
			tmp.delete();
		}
		
	}
	

}
