/*
 * Plays a stream through a native library loaded when the class loads: play, stop, pause, resume
 * and jump all forward to native methods keyed by the handle in playerId, where zero means no open
 * stream. Frame pixels live in imgBuf, sized by allocImageBuf, which also records the width and
 * height that paint and the overlay scaling read. onNewVideoFrame swaps in a new ObjectsTracker
 * when metadata arrives, stores the timestamp and requests a redraw. paint turns imgBuf into an
 * RGB_565 bitmap, scales it to fit below a top offset, lets the tracker draw overlays onto it,
 * then draws it centred horizontally.
 */
package com.alvotro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

public class MediaPlayer {

	private long playerId = 0;	//ID of instance in jni
	private String resultMsg = "";
	private int resultCode = 0;
	/**
	 * Row-major pixel buffer of width*height ints; paint draws nothing while it is null.
	 */
	private int [] imgBuf = null;
	private View contentView = null;
	private int width = 0;
	private int height = 0;
	/**
	 * Latest tracker built from non-empty metadata; frames without metadata keep it, so the last
	 * overlay is redrawn on every paint.
	 */
	private ObjectsTracker objsTracker = null;
	private int timeSecond;
	private int timeUSecond;
	
	/**
	 * Only FillStretch and FillProportional change the size; OriginalSize falls through the switch
	 * in resizeImage and keeps the source dimensions.
	 */
	public enum ScaleMode 
	{
		FillStretch,
		FillProportional,
		OriginalSize,
	}
    //init the native library when the class is loaded
    static {
        System.loadLibrary("VNMediaClient-jni");

    }


    //constructor
    public MediaPlayer(View cv) {
    	super();
    	contentView = cv;
    	this.width = 0;
    	this.height = 0;
    }
    
    private native long nativePlay(String url);
    private native void nativeStop(long instanceID);
    private native void nativePause(long instanceID);
    private native void nativeResume(long instanceID, int lastPts);
    private native void nativeJump(long instanceID, int timeOffset);
    

    public void play(String url) {
    	// A stream still open is stopped first. A nonzero result is the handle passed to every
    	// later native call.
    	stop();
    	playerId = nativePlay(url);
    }
    
    /**
     * Zeroing the handle makes a repeated stop, and any later pause, resume or jump, do nothing
     * until play succeeds again.
     */
    public void stop() {
    	if(playerId != 0) {
    		nativeStop(playerId);
    		playerId = 0;
    	}
    }
    
    /**
     * Always passes 0 as lastPts.
     */
    public void resume() {
    	if(playerId != 0)
    		nativeResume(playerId, 0);
    }
    
    public void pause() {
    	if(playerId != 0)
    		nativePause(playerId);
    }
    
    public void jump(int timeOffset) {
    	if(playerId != 0)
    		nativeJump(playerId, timeOffset);
    }
    
    public long getTimeSecond() {return timeSecond;}
    public long getTimeUSecond() {return timeUSecond;}
    
    /**
     * Each call replaces the buffer with a new array, so a size change drops the old pixels; width
     * and height are set first so they match the new array.
     */
    private int [] allocImageBuf(int width, int height) 
    {
    	this.width = width;
    	this.height = height;
    	imgBuf = new int[width * height];
    	return imgBuf;
    }
    
    private void onStateChanged(int code, int vncErrorCode, String resultMsg) {
    }
    
    /**
     * Only non-empty metadata replaces the tracker. postInvalidate may be called off the UI thread
     * and schedules paint on the view.
     */
    private void onNewVideoFrame(int [] img, int w, int h, 
    		byte [] metaDataBuffer, 
    		int timeSecond, int timeUSecond)
    {    	
    	if(metaDataBuffer!=null && metaDataBuffer.length!=0) {
    		objsTracker = new ObjectsTracker(metaDataBuffer);
        }
    	contentView.postInvalidate();
        this.timeSecond = timeSecond;
        this.timeUSecond = timeUSecond;
    }
    
    /**
     * Height comes before width in the parameters. Example: 640x480 to height 240, width 320 gives
     * scales 0.5 and 0.5.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) 
    {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        
        Matrix matrix = new Matrix();
        
        matrix.postScale(scaleWidth, scaleHeight);
        
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        
        // At scale 1 this is the immutable source itself, and paint draws the overlay on it.
        return resizedBitmap.isMutable() ? resizedBitmap : resizedBitmap.copy(resizedBitmap.getConfig(), true);
    }
    
    private Bitmap resizeImage(Bitmap bitmap, int destHeight, int destWidth)
    {
    	return resizeImage(bitmap, destHeight, destWidth, ScaleMode.FillStretch);
    }
    
    /**
     * FillProportional example: 640x480 into width 1080, height 1500 gives xScale 1.6875 and
     * yScale 3.125; the smaller wins, so the result is 1080x810.
     */
    private Bitmap resizeImage(Bitmap bitmap, int destHeight, int destWidth, ScaleMode scaleMode)
    {
    	int newHeight = bitmap.getHeight();
    	int newWidth = bitmap.getWidth();
    	
    	switch(scaleMode)
    	{
    	case FillStretch:
    		newHeight = destHeight;
    		newWidth = destWidth;
    		break;
    	case FillProportional:
    		 // Determine how much to scale: the dimension requiring less scaling is
    	    // closer to the its side. This way the image always stays inside your
    	    // bounding box AND either x/y axis touches it.
    	    float xScale = ((float) destWidth) / bitmap.getWidth();
    	    float yScale = ((float) destHeight) / bitmap.getHeight();
    	    // On a tie xScale is used; both give the same size.
    	    float scale = (xScale <= yScale) ? xScale : yScale;

    	    // Compute the final dimension of everything
    	    newWidth = Math.round(bitmap.getWidth() * scale);
    	    newHeight = Math.round(bitmap.getHeight() * scale);
    		break;    	
    	}
    	return getResizedBitmap(bitmap, newHeight, newWidth);
    }

    /**
     * The target size comes from the canvas itself minus the top offset, while canvasWidth only
     * sets the horizontal centring; with canvasWidth 1080 and a 1080-wide bitmap the left edge is
     * 0, and odd differences round down by integer division.
     */
    public void paint(Canvas canvas, int videoViewTopOffset, int canvasWidth, int canvasHeight)
    {
    	if(imgBuf == null)
    		return;
    	Bitmap origImg, newBitmap;
    	// Stride equals width, so each row of imgBuf maps to one bitmap row; RGB_565 keeps no
    	// alpha.
    	origImg = Bitmap.createBitmap(imgBuf, 0, width, width, height, Bitmap.Config.RGB_565);
    	newBitmap = resizeImage(origImg, canvas.getHeight()-videoViewTopOffset, canvas.getWidth(), ScaleMode.FillProportional);
    	// The overlay is drawn on the already scaled bitmap, so drawObject's zoom maps frame
    	// coordinates onto the scaled size.
    	if(objsTracker != null)
    		objsTracker.parseAndDraw(new Canvas(newBitmap));
    	canvas.drawBitmap(newBitmap, (canvasWidth-newBitmap.getWidth())/2, videoViewTopOffset, null);
    }
    
    /**
     * Bit reader and renderer for overlay metadata. Bytes form big-endian 32-bit words:
     * currentWord is being read at bit index position, nextWord is prefetched, and offset is the
     * byte index of the next word to fetch. The stream is a series of 8-bit start codes with
     * fields; an object's fields build up until the next object start or the end code, then it is
     * drawn.
     */
    class ObjectsTracker
    {
    	//objects metadata parsing
    	private static final int METADATA_TAGID				   = 0xffff;
    	private static final byte OBJ_START_CODE                = 0x01;
    	private static final byte OBJ_DRAW_TYPE_START_CODE      = 0x02;
    	private static final byte OBJ_X_COORD_START_CODE        = 0x03;
    	private static final byte OBJ_Y_COORD_START_CODE        = 0x04;
    	private static final byte OBJ_HEIGHT_START_CODE   		= 0x05;
    	private static final byte OBJ_WIDTH_START_CODE  		= 0x06;
    	private static final byte OBJ_COLOR_START_CODE    		= 0x07;
    	private static final byte OBJ_LINEWIDTH_START_CODE 		= 0x08;
    	private static final byte OBJ_TEXT_START_CODE			= 0x09;
    	private static final byte OBJ_SEQUENCE_START_CODE  		= 0x0A;
    	private static final byte OBJ_POLYDATA_START_CODE  		= 0x0B;
    	private static final byte OBJ_ARROWHEADSIZE_START_CODE  = 0x0C;
    	
    	private static final byte OBJ_DRAW_TYPE_BOX 		= 1;
    	private static final byte OBJ_DRAW_TYPE_MLINE 		= 2;
    	private static final byte OBJ_DRAW_TYPE_TEXT 		= 3;
    	private static final byte OBJ_DRAW_TYPE_TIMESTAMP 	= 4;
    	private static final byte OBJ_DRAW_TYPE_POLYGON 	= 5;
    	private static final byte OBJ_DRAW_TYPE_TRIPWIRE_ARROW 	= 6;
    	private static final byte OBJ_DRAW_TYPE_ARROW 	= 7;
    	private static final byte OBJ_DRAW_TYPE_OVAL 	= 8;
    	
    	
    	private static final byte OBJ_SEQUENCE_END_START_CODE  		= (byte)0x7F;
    	
    	private byte [] bitstream;
    	private int position = 0;
    	private int offset;
    	private int length;
    	private int currentWord;
    	private int nextWord;
    	/**
    	 * Object attributes outlive a single object: each object start resets only objID, line
    	 * width and arrowhead, so draw type, coordinates and colour carry over from the previous
    	 * object, and from the previous parse.
    	 */
    	private int objID = -1, objDrawType = 0, objColor=-1, objEndColor = -1, objLineWidth = 2;
    	private String text = null;
    	private float objXcoord = 0, objYcoord = 0, objWidth = 0, objHeight = 0;
    	private int arrowHead = 8;
    	private int nPoints;
    	/**
    	 * The trip arrays keep a copy of the last polygon that had exactly two points.
    	 */
    	private float [] xPoints,  yPoints, xTripPoints, yTripPoints;
    	
		public ObjectsTracker(byte [] bitstream)
    	{
			this.bitstream = bitstream;
			xTripPoints = new float[2];
			yTripPoints = new float[2];
    	}
    	
    	/**
    	 * When position crosses 32, the prefetched word becomes current and four more bytes are
    	 * fetched. An index past the array end is caught and offset still grows by 4, which is
    	 * what showBits checks to detect running out. Works for n up to 32.
    	 */
    	private void skipBits(int n)
    	{
    		position+=n;
    		if (position >= 32) 
    		{
    			currentWord = nextWord;
    			//fetch next word
    			try {
    				nextWord = ((int)bitstream[offset+0]) & 0xff;
    				nextWord <<= 8;
    				nextWord |= ((int)bitstream[offset+1]) & 0xff;
    				nextWord <<= 8;
    				nextWord |= ((int)bitstream[offset+2]) & 0xff;
    				nextWord <<= 8;
    				nextWord |= ((int)bitstream[offset+3]) & 0xff;
				}
    			catch(ArrayIndexOutOfBoundsException e)
    			{
    			}
    			offset+=4;
    			position-=32;
    		}
    	}

    	/**
    	 * Peeks n bits without consuming them. The mask -1 >>> position keeps the bits not yet
    	 * read. Example: position 28, n 8 gives bround 4: the low 4 bits of currentWord shift left
    	 * by 4 and take the top 4 bits of nextWord. Returns -1 only once offset is more than 8
    	 * bytes past the array end.
    	 */
    	private int showBits(int n)
    	{
    		if(offset > (length+8))
    		{
    			Log.e("MediaPlayer", "Broken objects data!!!");
    			return -1;
    		}
    		int ret;
    		int bround = position+n-32;
    		if(bround > 0)
    		{
    			ret = ((currentWord & (-1 >>> position)) << bround) |
    					     (nextWord >>> (32-bround));
    		}
    		else
    			ret = ((currentWord & (-1 >>> position)) >>> (32-position-n));
    		return ret;
    	}
    	private int getBits(int n)
    	{
    		int ret = showBits(n);
    		skipBits(n);
    		return ret;
    	}
    	
    	/**
    	 * An 8-bit length prefix limits text to 255 bytes; a -1 from exhausted data becomes an
    	 * empty string. new String(byte[]) decodes with the platform default charset.
    	 */
    	private String getText()
    	{
    		int nchar = getBits(8);
    		if(nchar < 0)
    			nchar = 0;
    		byte [] buf = new byte [nchar];
    		for(int i = 0; i < nchar;++i)
    			buf[i] = (byte)getBits(8);
    		return new String(buf);
    	}
    	
    	/**
    	 * An 8-bit count, then a 16-bit x and y per point, so at most 255 points.
    	 */
    	private void fillPolygonData()
    	{
    		int index;
    		nPoints = getBits(8);
    		if(nPoints < 0)
    			nPoints = 0;
    		xPoints = new float[nPoints];
    		yPoints = new float[nPoints];    		
    		for(index = 0; index < nPoints; ++index)
    		{
    			xPoints[index] = getBits(16);
    			yPoints[index] = getBits(16);
    		}
    		if(nPoints==2)
    		{
    			for(index = 0; index < nPoints; ++index)
        		{
        			xTripPoints[index] = xPoints[index];
        			yTripPoints[index] = yPoints[index];
        		}
    		}
    	}
    	
    	/**
    	 * Read state is reset on every call, so the same metadata can be parsed and drawn again on
    	 * each paint. The first 8 bytes load both words; a shorter array leaves them only partly
    	 * filled.
    	 */
    	public void parseAndDraw(Canvas canvas)
    	{
    		boolean bEndColor = false;
    		objEndColor = -1;
    		objID = -1; 
    		position = 0; offset = 0;
    		length = bitstream.length;
    		//try to fill buffer     		
    		try 
    		{    		
        		currentWord = ((int)bitstream[0+0]) & 0xff;
        		currentWord <<= 8;
        		currentWord |= ((int)bitstream[0+1]) & 0xff;
        		currentWord <<= 8;
        		currentWord |= ((int)bitstream[0+2]) & 0xff;
        		currentWord <<= 8;
        		currentWord |= (int)bitstream[0+3] & 0xff;
        		nextWord = ((int)bitstream[0+4]) & 0xff;
        		nextWord <<= 8;
        		nextWord |= ((int)bitstream[0+5]) & 0xff;
        		nextWord <<= 8;
        		nextWord |= ((int)bitstream[0+6]) & 0xff;
        		nextWord <<= 8;
        		nextWord |= (int)bitstream[0+7] & 0xff;
    		}
    		catch(ArrayIndexOutOfBoundsException e)
    		{
    			//NOP
    		}
    		offset+=8;    		
    		boolean done = false;
    		while(!done)
    		{
	    		// Unknown codes and the sequence start code consume no payload, so the next byte
	    		// is read as a start code; a negative value means the data ran out.
	    		int start_code = getBits(8);	    		
	    		if(start_code < 0)
	    		{
	    			done = true;
	    			break;
	    		}
		    	switch(start_code)
		    	{
	    			case OBJ_START_CODE:
	    				// An objID of -1 means no object is pending, so the first start code draws
	    				// nothing.
	    				if(objID!=-1)
	    					drawObject(canvas);
	    				bEndColor = false;
		    			objID = getBits(16);
		    			objLineWidth = 2;
		    			arrowHead = 8;
	    				break;
	    			case OBJ_DRAW_TYPE_START_CODE:
	    				objDrawType = getBits(8);
	    				break;
	    			case OBJ_X_COORD_START_CODE:
	    				objXcoord = getBits(16);
	    				break;
	    			case OBJ_Y_COORD_START_CODE:
	    				objYcoord = getBits(16);
	    				break;
	    			case OBJ_HEIGHT_START_CODE:
	    				objHeight = getBits(16);
	    				break;
	    			case OBJ_WIDTH_START_CODE:
	    				objWidth = getBits(16);
	    				break;
	    			case OBJ_COLOR_START_CODE:
	    				// The first colour after an object start is its main colour and any
	    				// further one sets objEndColor.
	    				if(bEndColor)
	    					objEndColor = getBits(32); 
	    				else 
	    				{
	    					objColor = getBits(32);
	    					bEndColor = true;
	    				}
	    				break;
	    			case OBJ_LINEWIDTH_START_CODE:
	    				objLineWidth = getBits(8);
	    				break;
	    			case OBJ_TEXT_START_CODE:
	    				text = getText();
	    				break;
	    			case OBJ_SEQUENCE_START_CODE:
	    				break;
	    			case OBJ_POLYDATA_START_CODE:
	    				fillPolygonData();
	    				break;
	    			case OBJ_ARROWHEADSIZE_START_CODE:
	    				arrowHead = getBits(8);
	    				break;
	    			// Only the end code draws the pending last object; running out of data without
	    			// it leaves that object undrawn.
	    			case OBJ_SEQUENCE_END_START_CODE:
	    				if(objID!=-1)
	    					drawObject(canvas);
	    				done = true;break;
	    			default: 
	    				break;
		    	}
    		}
    	}
    	
    	private void drawObject(Canvas canvas)
    	{
    		float x, y, w, h;
    		Paint paint;
    		int i;
    		// Zoom maps frame pixels to canvas pixels; a 640-wide frame on a 1080-wide canvas
    		// gives 1.6875.
    		float xzoom = ((float)canvas.getWidth()) /(float)(width);
    		float yzoom = ((float)canvas.getHeight())/(float)(height);
    		paint = new Paint();
    		paint.setColor(objColor);
    		switch(objDrawType)
    		{
    		// Coordinates are object centres: x 320 with width 100 gives a left edge of 270 before
    		// zooming.
    		case OBJ_DRAW_TYPE_OVAL:
    		case OBJ_DRAW_TYPE_BOX:   
    			paint.setStrokeWidth(objLineWidth);
      			paint.setStyle(Paint.Style.STROKE);
    			if(objDrawType == OBJ_DRAW_TYPE_OVAL) {
    				x = (objXcoord - objWidth/2)*xzoom;
    				y = (objYcoord - objHeight/2)*yzoom;
    				w = objWidth*xzoom;
    				h = objHeight*yzoom;
        			canvas.drawOval(new RectF(x, y, x + w, y + h), paint);
    			}
    			else {
    				x = objXcoord - objWidth/2;
    				y = objYcoord - objHeight/2;
    				canvas.drawRect(x*xzoom, y*yzoom, (x + objWidth)*xzoom, (y + objHeight)*yzoom, paint);
    			}
    			break;
    		case OBJ_DRAW_TYPE_MLINE:
    		case OBJ_DRAW_TYPE_POLYGON:
    			// At least one point is required, since the path starts at index 0.
    			if(xPoints == null || yPoints == null || nPoints < 1
    					|| nPoints > xPoints.length || nPoints > yPoints.length)
    			{
    				objEndColor = -1;
    				break;
    			}
    			// Scales copies of the parsed points, so an object that reuses them starts from frame
    			// pixels again.
    			float [] xPoints = this.xPoints.clone(), yPoints = this.yPoints.clone();
    			for(i = 0; i < nPoints; ++i)
    			{
    				xPoints[i] *= xzoom;
    				yPoints[i] *= yzoom;
    			}
     
    		if(objDrawType == OBJ_DRAW_TYPE_MLINE)
    		{
    			// objEndColor stays -1 unless a second colour was given, so the outline is drawn
    			// when there is no end colour or when either colour, read as ARGB, has alpha 0x80
    			// or more. The path returns to the first point, forming a closed outline.
    			if(objColor < 0 || objEndColor < 0)
    			{
    				Log.i("MediaPlayer", "OBJ_DRAW_TYPE_MLINE. nPoints=" + nPoints + " color=" + objColor);
	    			paint.setStyle(Paint.Style.STROKE);
	    			paint.setAntiAlias(true);
	    		    Path selPath = new Path();
	    		    selPath.moveTo(xPoints[0], yPoints[0]);
	    		    for(i = 1; i < nPoints; ++i)
	    				selPath.lineTo(xPoints[i], yPoints[i]);
	    			selPath.lineTo(xPoints[0], yPoints[0]);
	    		    selPath.close();
	    		    canvas.drawPath(selPath, paint);
    			}
    		}
    		else    			
    		{
    			Log.i("MediaPlayer", "OBJ_DRAW_TYPE_POLYGON. nPoints=" + nPoints + " color=" + objColor);
    			// Polygons are filled with objColor.
    			paint.setStyle(Paint.Style.FILL);
    			paint.setAntiAlias(true);
     		    Path selPath = new Path();
     		    selPath.moveTo(xPoints[0], yPoints[0]);
    			for(i = 1; i < nPoints; ++i)
    				selPath.lineTo(xPoints[i], yPoints[i]);
    			selPath.lineTo(xPoints[0], yPoints[0]);
    		    selPath.close();
    		    canvas.drawPath(selPath, paint);
    		}
    		// The end colour is cleared so the next object needs its own.
    		objEndColor = -1;
    			break;		
    		// Text objects, and types without a case here, draw nothing.
    		case OBJ_DRAW_TYPE_TEXT:

    		break;
    		}
    	}
    }
}
