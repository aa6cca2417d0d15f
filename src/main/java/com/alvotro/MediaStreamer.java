/*
 * Holds one native streaming handle in id, shared by a live streamer fed raw frames with GPS
 * values and a file streamer working from a file path. Each init stores the native handle and
 * throws if it is zero, the send and post methods throw while it is zero, and each destroy
 * releases it and resets it to zero. Because both modes share id, starting one replaces the handle
 * of the other.
 */
package com.alvotro;

import android.util.Log;

import java.util.Map;

public class MediaStreamer {
	private long id = 0;
	
	  static {
        System.loadLibrary("VNMediaClient-jni");
        
    }


    //constructor
    public MediaStreamer() {
        super();
    }
    
    
    private native long nativeLiveStreamerInit(String url, int width, int height);
    private native int nativeLiveStreamerSendVideo(long id, byte []img, float gpsLat, float gpsLong, float gpsAlt);
    private native void nativeLiveStreamerDestroy(long id);
    
    /**
     * If the native call throws, the exception is logged, id keeps its earlier value, and the zero
     * check then judges that value.
     */
    public void initLiveStreamer(String url, int img_width, int img_height) throws Exception {
    	try {
    		id = nativeLiveStreamerInit(url, img_width, img_height);
    	} catch (Exception e) {
    		Log.e("--",e.getMessage());
    	}
    	if(id == 0)
    		throw new Exception("LiveStreamer initialization failed");
    }
    
    public void destroyLiveStreamer() {
    	if(id != 0){
    		nativeLiveStreamerDestroy(id);
    		id = 0;
    	}
    }
    
    /**
     * A nonzero native result is turned into an exception carrying that code.
     */
    public void sendFrameThroughLiveStreamer(byte []img, float gpsLat, float gpsLong, float gpsAlt) throws Exception {
    	if(id == 0) throw new Exception("LiveStreamer not ready");
    	int ret = nativeLiveStreamerSendVideo(id, img, gpsLat, gpsLong, gpsAlt);
    	if(ret != 0)
    		throw new Exception("Failed to send video frame through LiveStreamer. Error: " + ret);
    }
    
    
    private native long nativeFileStreamerInit(String url, String filepath, 
    		Map<String, String> reqParams, boolean isEncoded, int duration);
    private native int nativeFileStreamerPostInit(long id, String url, boolean isEncoded);
    private native int nativeFileStreamerSendVideo(long id, Integer last_pos, Integer progress);
    private native void nativeFileStreamerDestroy(long id);
    
    /**
     * Same logging and zero check as initLiveStreamer.
     */
    public void initFileStreamer(String url, String filepath, Map<String,String> reqParams, boolean isEncoded, int duration) throws Exception {
    	try {
    		id = nativeFileStreamerInit(url, filepath, reqParams, isEncoded, duration);
    	} catch (Exception e) {
    		Log.e("--",e.getMessage());
    	}
    	if(id == 0)
    		throw new Exception("FileStreamer initialization failed");
    }
    
    public void destroyFileStreamer() {
    	if(id != 0){
    		nativeFileStreamerDestroy(id);
    		id = 0;
    	}
    }
    
    /**
     * The native status is returned to the caller unchecked.
     */
    public int postInitFileStreamer(String url, boolean isEncoded) throws Exception {
    	if(id == 0) throw new Exception("FileStreamer is not ready");
    	return nativeFileStreamerPostInit(id, url, isEncoded);
    }
    
    public int sendFrameThroughFileStreamer(Integer last_pos, Integer progress) throws Exception {
    	if(id == 0) throw new Exception("FileStreamer is not ready");
    	return nativeFileStreamerSendVideo(id, last_pos, progress);
    }

}
