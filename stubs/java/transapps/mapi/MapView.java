/*
 * Stand-in for the map host's tool-side map view type (not the host's code).
 */
package transapps.mapi;

public interface MapView {
}
