/*
 * Stand-in for the map host's toolbar groups (not the host's code).
 */
package transapps.maps.plugin.tool;

public enum Group {
    GENERAL
}
