/*
 * Static constants for device kinds, screen titles, stored-setting keys and view modes, plus
 * stateless helpers. The helpers copy string arrays or lists into CharSequence arrays and test a
 * string against a regex. They also convert between dp and pixels using the display metrics, and
 * turn a UTC date and time into Unix seconds.
 */
package com.galdetix.android.vatak.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utl {

	public static final int STATICDEVICE = 3;
	public static final int MOBILEDEVICE = 1;
	public static final int MOBILEDEVICEOLD = 2;

	public static final int NOGEO = 0;
	
	public static final String MAP = "Map";
	public static final String ELOG = "Event Log";
	public static final String MATRIX = "Cameras";
	public static final String STREAM = "Stream";
	public static final String ALLCAMERAS = "allcam";

    public static final String PREFS = "prefs";
    public static final String PREF_NEED_DOWNSCALE = "needdownscale";
    public static final String PREF_ELOG_NOTIFICATION = "elognotifications";
    public static final String PREF_ELOG_CAPACITY = "elogsize";
    public static final String PREF_ELOG_UPDATEPERIOD = "elogupdate";
	public static final String PREF_AUTO_UPLOAD_NEW_VIDEOS = "autoupload";
	public static final String PREF_UPLOAD_ON_WIFI_ONLY = "uploadonwifionly";

	public static final int LIVEMODE = 1;
	public static final int ARCHIVEMODE = 2;
    public static final int EVENTMODE = 3;
	public static final int PTZMODE = 4;

    protected static final int IN = 0;
    protected static final int OUT = 1;
    
    /**
     * Mutable and static, so one value starting at 0 is shared by every user of this class in the
     * process.
     */
    protected static int lastEventID = 0;
    protected static final String ROLE = "Role";
    protected static final String SYSTEM = "System";

    protected static final int SKIP_ELOGVIEW_SCREEN = 1;

    protected static final int MAXELOGSIZE = 10;
    
    /**
     * Copies references one by one; no conversion is needed because String already implements
     * CharSequence, and a null input throws NullPointerException.
     */
    public static CharSequence[] convertStrToCharSequence(String[] strArray){
        CharSequence[] res = new CharSequence[strArray.length];
        for(int i=0; i<strArray.length; i++)
            res[i] = strArray[i];
        return res;
    }
    public static CharSequence[] convertStrToCharSequence(List<String> strArray){
        CharSequence[] res = new CharSequence[strArray.size()];
        for(int i=0; i<strArray.size(); i++)
            res[i] = strArray.get(i);
        return res;
    }

    /**
     * The second argument is compiled as a regex, not taken literally, and find() accepts a match
     * anywhere, so "a.c" matches inside "xabcx" and an unbalanced "(" throws
     * PatternSyntaxException.
     */
    public static boolean conteinsCredential(String allDevCredential,String c) {
        Pattern p = Pattern.compile(c);
        Matcher m = p.matcher(allDevCredential);
        return m.find();
    }

    public static float convertDpToPixel(float dp,Context context){
    	Resources resources = context.getResources();
    	DisplayMetrics metrics = resources.getDisplayMetrics();
    	// Uses the 160 dpi baseline: on a 480 dpi screen the factor is 3, so 10 dp gives 30 px;
    	// the result is not rounded.
    	float px = dp * (metrics.densityDpi / 160f);
    	return px;
    }
    
    public static float convertPixelsToDp(float px, Context context){
    	Resources resources = context.getResources();
    	DisplayMetrics metrics = resources.getDisplayMetrics();
    	float dp = px / (metrics.densityDpi / 160f);
    	return dp;
    }

    /**
     * Input must be exactly "yyyy-MM-dd HH:mm:ss" and is read as UTC; on any mismatch the empty
     * string is returned. Milliseconds left over from the current time are dropped by the division
     * by 1000, so "1970-01-02 00:00:00" gives "86400".
     */
    public static String getTimestampFromItemDate(String itemDate) {
        String res = "";
        Pattern patt = Pattern.compile("([0-9]{4})-([0-9]{2})-([0-9]{2})\\s([0-9]{2}):([0-9]{2}):([0-9]{2})");
        Matcher m = patt.matcher(itemDate);
        if(m.matches()){
        	int yr = Integer.parseInt(m.group(1));
        	// Calendar numbers months from 0, so "03" becomes 2 for March.
        	int mn = Integer.parseInt(m.group(2))-1;
        	int day= Integer.parseInt(m.group(3));
        	int hr = Integer.parseInt(m.group(4));
        	int min= Integer.parseInt(m.group(5));
        	int sec= Integer.parseInt(m.group(6));

        	Calendar c = Calendar.getInstance(); 
        	c.setTimeZone(TimeZone.getTimeZone("UTC"));
        	c.set(yr, mn, day, hr, min, sec);
        	
        	res = c.getTimeInMillis()/1000+"";
        }
        return res;
    }
    
	/**
	 * Unlike the string parser, the month goes to Calendar unchanged, so callers must already pass
	 * it zero-based.
	 */
	public static long getTimestampFrom(int year, int month, int dayOfMonth, 
			int currentHour, int currentMinute, int currentSec) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.set(year,month,dayOfMonth,currentHour,currentMinute,currentSec);
		long stTS = cal.getTimeInMillis()/1000;
		return stTS;
	}

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: at density 1.5, 3
     * dps gives 4.5 + 0.5 = 5.
     */
    public static int convertDpToPixel(Context mc, int dps) {
        // Get the screen's density scale
        final float scale = mc.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dps * scale + 0.5f);
    }
}
