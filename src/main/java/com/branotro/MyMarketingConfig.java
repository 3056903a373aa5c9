/*
 * Supplies Muneris with a fixed API key and with a bundle configuration read from an app asset
 * file, cached in a static field for later calls.
 */
package com.branotro;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import muneris.android.core.configuration.Configuration;

public class MyMarketingConfig implements Configuration {
	private static String mBundleConfiguration = "";
	
	@Override
	public String getApiKey() {
		return "YOUR_MUNERIS_API_KEY";
	}

	@Override
	public String getBundleConfiguration() {
    	// The cache stays empty when reading fails or the file is empty, so the asset is read
    	// again on the next call.
    	if(TextUtils.isEmpty(mBundleConfiguration)) {
    		DataInputStream in = null;
	    	InputStream inputStream = null;
	    	StringBuffer file;
	    	String line;
	    	try{    
	    		inputStream = Application.getInstance().getAssets().open("muneris_envas.txt"); 
	    	    in = new DataInputStream(new BufferedInputStream(inputStream));
	    	    file = new StringBuffer();
	            // Each line gets the platform line separator appended, so the result ends with
	            // one.
	            while((line = in.readLine())!=null)
	            	file.append(line).append(System.getProperty("line.separator"));
	            mBundleConfiguration = file.toString();
			} catch (Exception e) {
				e.printStackTrace();     
			} finally{
		    	// Both streams are closed in finally, ignoring close failures.
		    	if(in!=null) try{in.close();} catch(IOException e) {}
		    	if(inputStream!=null) try{inputStream.close();} catch(IOException e) {}
	    	}    		
    	}
    	return mBundleConfiguration;
	}

	public String getExtraApiParams() {
		return null;
	}
}
