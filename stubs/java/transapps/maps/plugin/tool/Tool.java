/*
 * Stand-in for the map host's toolbar tool (not the host's code): the host activates a tool when
 * its toolbar button is pressed.
 */
package transapps.maps.plugin.tool;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import transapps.mapi.MapView;

public abstract class Tool {
    public abstract void onActivate(Activity activity, MapView mapView, ViewGroup viewGroup,
                                    Bundle bundle, ToolCallback toolCallback);

    public abstract void onDeactivate(ToolCallback toolCallback);

    public interface ToolCallback {
        void onToolDeactivated(Tool tool);
    }
}
