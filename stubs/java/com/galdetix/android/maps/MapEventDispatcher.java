/*
 * Stand-in for the map host's event dispatcher (not the host's code): a type that markers are
 * persisted through.
 */
package com.galdetix.android.maps;

public class MapEventDispatcher {
}
