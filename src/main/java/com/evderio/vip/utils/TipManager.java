/*
 * Marks tips as seen with files in the app's private files directory: writeFile creates the file
 * named by tip holding a random UUID, and existFile reports whether that file is present.
 */
package com.evderio.vip.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public final class TipManager {

	public static boolean existFile(Context context, String tip) {		
		File ref = new File(context.getFilesDir(), tip);	
		try {
			return ref.exists();
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static void writeFile(Context context, String tip) {
		
		try {
			
			File ref = new File(context.getFilesDir(), tip);
			FileOutputStream out = new FileOutputStream(ref);
		
			String s = UUID.randomUUID().toString();
			out.write(s.getBytes());
			out.close();
			
		} catch (Exception e) {
			throw new RuntimeException(e);		
		}
	}
}
