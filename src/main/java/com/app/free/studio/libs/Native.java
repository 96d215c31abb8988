/*
 * Loads the native library "studio" when the class is first used. Its public wrappers forward to
 * native methods: instance ones take a Context and return ints, and static ones return strings.
 */
package com.app.free.studio.libs;

import android.content.Context;

public class Native{
	 static {
		 System.loadLibrary("studio");
	 }
	 
	 native static String getSign();
	 native int getFlag1(Context c);
	 native int getFlag2(Context c);
	 native int getType(Context c);
	 native int getFormat(Context c);
	 native static String getHelp();
	 native static String getTime();

	 public int getRFormat(Context c){
		 return getFormat(c);
	 }

	 public int getRFlag1(Context c){
		 return getFlag1(c);
	 }
	 
	 public int getRFlag2(Context c){
		 return getFlag2(c);
	 }
	 
	 public int getRType(Context c){
		 return getType(c);
	 }
	 
	 public static String getRealHelp() {
		 return getHelp();
	 }

	 public static String getRealTime() {
		 return getTime();
	 }

	 public static String getLegalSign(){
		 return getSign();
	 }

}
