/*
 * Stand-in for the map host's tool descriptor (not the host's code): what the toolbar shows of a
 * tool.
 */
package transapps.maps.plugin.tool;

import android.graphics.drawable.Drawable;

public interface ToolDescriptor {
    String getDescription();

    String getShortDescription();

    Drawable getIcon();

    Group[] getGroups();

    Tool getTool();
}
