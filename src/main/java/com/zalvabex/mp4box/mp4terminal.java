/*
 * Loads the native libraries once and exposes run, a native method that takes one command string.
 * The first call to loadAllLibraries tries each library in list order, skips past any that fail,
 * and records each failure by name. Later calls return that same unmodifiable map, so an empty map
 * means every library loaded.
 */
package com.zalvabex.mp4box;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class mp4terminal {
	
	private static Map<String,Throwable> errors=null;
	/**
	 * Synchronized so concurrent first callers load the list only once.
	 */
	public static synchronized Map<String,Throwable > loadAllLibraries(){
		if(errors==null){

			StringBuilder buf=new StringBuilder();
			final String[] libList={"jpegdroid","mad","editline","ft2","js_osmo","openjpeg","png","faad","gpac","mp4box"};
			
			Map<String,Throwable> failures=new HashMap<String, Throwable>();
			
			for(final String libName : libList){
				try{
					final String msg="Loading library "+libName+"...";
					buf.append(msg);
					System.loadLibrary(libName);
				}catch(UnsatisfiedLinkError e){
					final String msg="Failed to load "+libName
							+", error="+e.getLocalizedMessage()
							+" :: "+e.getClass().getSimpleName()
							+"\n";
					buf.append(msg);
					failures.put(libName, e);
					continue;
				}catch(SecurityException e){
					failures.put(libName, e);
					continue;
				}catch(Throwable e){
					failures.put(libName, e);
					continue;
				}
			}
			errors=Collections.unmodifiableMap(failures);
			return errors;
		}else{
			return errors;
		}
	}
	/**
	 * The native libraries must be loaded first, or calling this throws UnsatisfiedLinkError.
	 */
	public native void run(String param);

}
