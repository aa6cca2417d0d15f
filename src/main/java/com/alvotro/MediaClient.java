/*
 * Thin Java front for a native media-server client: every public method forwards its arguments,
 * plus the stored native handle, to a matching native method and returns the AsynchResult that
 * native code builds. The handle is the only state the instance keeps. It is set once by the
 * constructor through nativeInit and cleared by destroy. Requests cover login, listing roles,
 * sets, objects and events, snapshots, media URLs, camera control, locations, announcements and
 * server info. No Java-side checks run on arguments or results, so all validation and error
 * reporting happen on the native side.
 */
package com.alvotro;

import java.util.ArrayList;
import java.util.Map;

public class MediaClient {
	/**
	 * Native client handle
	 */
	private long nativeHandle = 0;

	// Load the native library "VNMediaClient-jni"
	static {
		// Runs once, when the class is first initialized, so the library is loaded before the
		// constructor can reach nativeInit; if it cannot be found, class initialization fails with
		// UnsatisfiedLinkError and no instance can be created.
		System.loadLibrary("VNMediaClient-jni");
	}

	/**
	 * The handle returned by nativeInit is kept as is and passed as the first argument of every
	 * later native call; a port above 32767 cannot be expressed in a Java short.
	 */
	public MediaClient(String host,short port,boolean ssl,long timeout){
		nativeHandle = nativeInit(host, port, ssl, timeout);
	}

	public AsynchResult<Map<String,Object>> login(final String username, final String password){
		return nativeLogin(nativeHandle, username, password);
	}

	public AsynchResult<Map<Integer,String>> getRoles(){
		return nativeGetRoles(nativeHandle);
	}

	public AsynchResult<Map<Integer,String>> getSets(final int roleId){
		return nativeGetSets(nativeHandle, roleId);
	}
	public AsynchResult<Map<Integer,Entity>> getObjects(final int setId){
		return nativeGetObjects(nativeHandle, setId);
	}

	/**
	 * The filter string is passed through unchanged; the two-argument overload below sends null in
	 * its place.
	 */
	public AsynchResult<Map<Integer,Entity>> getEvents( final int count, final int objId, final String filter){
		return nativeGetEvents(nativeHandle, count, objId, filter);
	}
	public AsynchResult<Map<Integer,Entity>> getEvents( final int count, final int objId){
		return nativeGetEvents(nativeHandle, count, objId, null);
	}

	/**
	 * The image arrives as a raw byte array inside the AsynchResult; the Java side neither decodes
	 * nor checks it.
	 */
	public AsynchResult<byte[]> getSnapshot(final int objid,final long ts,final int streamNum,final boolean metadata){
		return nativeGetSnapshot(nativeHandle, objid, ts, streamNum, metadata);
	}

	/**
	 * All eight values go to the native side in the same order; the two codec and resolution
	 * strings may be whatever the caller gives, including null.
	 */
	public AsynchResult<String> getMediaURL(final int videoObjId,final int audioObjId,final long tsStart,final long tsEnd,final String transcodeCodec,final String transcodeResolution, final int analytics){
		return nativeGetMediaURL(nativeHandle, videoObjId, audioObjId, tsStart, tsEnd, transcodeCodec,transcodeResolution, analytics);
	}

	public AsynchResult<Integer> addObject(final String hwid,final String name){
		return nativeAddObject(nativeHandle, hwid, name);
	}

	public AsynchResult<Integer> performPTZCommand(final int objid,final String mode, final String cmd){
		return nativePerformPTZCommand(nativeHandle, objid,mode, cmd);
	}

	public AsynchResult<Map<Integer,String>> getGEO(final int[] objIds){
		return nativeGetGEO(nativeHandle, objIds);
	}

	/**
	 * The result is nested three levels deep: an Integer-keyed map whose values are Integer-keyed
	 * maps of String pairs, exactly as native code fills it.
	 */
	public AsynchResult<Map<Integer,Map<Integer,Map<String,String>>>> getAnnouncements(final int count){ return nativeGetAnnouncements(nativeHandle, count);	}

	public AsynchResult<ArrayList<Map<String,String>>> getAnnounceRoleUserList(){  return nativeGetAnnounceRoleUserList(nativeHandle);	}

	/**
	 * Each postData string is handed to native code untouched; any format it must follow is set by
	 * the native side, not checked here.
	 */
	public AsynchResult<Integer> markAnnounceEventAsRead(final String postData) {return nativeMarkAnnounceEventAsRead(nativeHandle, postData);	}

	public AsynchResult<Integer> announceEventToRole(final String postData) {return nativeAnnounceEventToRole(nativeHandle, postData);	}

	public AsynchResult<Integer> announceEventToUsers(final String postData) {	return nativeAnnounceEventToUsers(nativeHandle, postData);	}

	public AsynchResult<Integer> submitAction(String postData) {	return nativeSubmitAction(nativeHandle, postData);	}

	public AsynchResult<Map<String, String>> getServerInfo() {		return nativeGetServerInfo(nativeHandle);	}

	/**
	 * Releases the native client and its session; no call may follow on this instance.
	 */
	public void destroy() {
		// The zero check makes a second destroy call do nothing, and zeroing the field afterwards
		// keeps the released handle from being passed to nativeDestroy twice; the long that
		// nativeDestroy returns is ignored.
		if(nativeHandle != 0) {
			nativeDestroy(nativeHandle);
			nativeHandle = 0;
		}
	}

	/**
	 * Initializes the native client and returns its handle
	 * @param host - server host
	 * @param port - server port
	 * @param isHttps - whether a secure connection is used
	 * @param dwDefaultRequestTimeout - default request timeout
	 */
	private native long nativeInit(String host,short port,boolean isHttps, long dwDefaultRequestTimeout);
	/**
	 * Each native method takes the handle as an explicit parameter instead of reading the field,
	 * so it always receives the value the public wrapper read at call time.
	 */
	private native AsynchResult<Map<String,Object>> nativeLogin(long nativeHandle, String userName,String password);
	private native AsynchResult<Map<Integer,String>> nativeGetRoles(long nativeHandle);
	private native AsynchResult<Map<Integer,String>> nativeGetSets(long nativeHandle,int roleId);
	private native AsynchResult<Map<Integer,Entity>> nativeGetObjects(long nativeHandle,int setId);
	private native AsynchResult<Map<Integer,Entity>> nativeGetEvents(long nativeHandle,final int count,final int objId,final String filter );
	private native AsynchResult<byte[]> nativeGetSnapshot(long nativeHandle,final int objid,final long ts,final int streamNum,final boolean metadata);
	private native AsynchResult<String> nativeGetMediaURL(long nativeHandle,final int videoObjId,final int audioObjId,final long tsStart,final long tsEnd,final String transcodeCodec,final String transcodeResolution, final int analytics);
	private native AsynchResult<Integer> nativeAddObject(long nativeHandle,final String hwid,final String name);
	private native AsynchResult<Integer> nativePerformPTZCommand(long nativeHandle,final int objid,final String mode,final String cmd);
	private native AsynchResult<Map<Integer,String>> nativeGetGEO(long nativeHandle,final int[] set);
	private native AsynchResult<Map<Integer, Map<Integer, Map<String, String>>>> nativeGetAnnouncements(long nativeHandle, final int count);
	private native AsynchResult<ArrayList<Map<String,String>>> nativeGetAnnounceRoleUserList(long nativeHandle);
	private native AsynchResult<Integer> nativeMarkAnnounceEventAsRead(long nativeHandle, final String postData);
	private native AsynchResult<Integer> nativeAnnounceEventToRole(long nativeHandle, final String postData);
	private native AsynchResult<Integer> nativeAnnounceEventToUsers(long nativeHandle, final String postData);
	private native AsynchResult<Integer> nativeSubmitAction(long nativeHandle, String postData);
	private native AsynchResult<Map<String, String>> nativeGetServerInfo(long nativeHandle);

	/**
	 * Should be called to release native resources
	 */
	private native long nativeDestroy(long nativeHandle);
}
