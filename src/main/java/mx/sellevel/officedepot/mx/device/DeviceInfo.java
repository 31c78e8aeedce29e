/*
 * Static helpers that read the current screen size, orientation and status bar height from a
 * display or a context's resources. Nothing is cached, so each call reflects the configuration at
 * that moment.
 */
package mx.sellevel.officedepot.mx.device;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;

/**
 * Screen measures used to size the layouts.
 */
public class DeviceInfo {

	/**
	 * Current display size in pixels: x is the width and y the height in the present orientation.
	 */
	public static Point getDisplaySize(Display display){
		// getSize fills the point passed in, so a new one is made on every call and handed to the
		// caller.
		Point size = new Point();
		display.getSize(size);
		return size;
	}
	
	public static boolean is_portrait(Context context){
		// Landscape and any other orientation value, such as undefined, count as not portrait.
		return context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT;
	}
	
	/**
	 * Status bar height in pixels from the system dimension, 0 when the system has none.
	 */
	public static int getStatusBarHeight(Context context){
		int result = 0;
		// getIdentifier gives 0 when the platform has no such dimension, hence the check before
		// reading it.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if(resourceId>0)
			result = context.getResources().getDimensionPixelSize(resourceId);
		return result;
	}
}
