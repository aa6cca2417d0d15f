/*
 * Stand-in for the map host's marker icon (not the host's code): the image URI of each state;
 * icons with the same URIs are equal.
 */
package com.galdetix.coremap.maps.assets;

import java.util.Map;
import java.util.TreeMap;

public class Icon {
    private final Map<Integer, String> imageUris;

    private Icon(Map<Integer, String> imageUris) {
        this.imageUris = imageUris;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Icon && ((Icon) other).imageUris.equals(imageUris);
    }

    @Override
    public int hashCode() {
        return imageUris.hashCode();
    }

    @Override
    public String toString() {
        return "Icon" + imageUris;
    }

    public static class Builder {
        private final Map<Integer, String> imageUris = new TreeMap<>();

        public Builder setImageUri(int state, String uri) {
            imageUris.put(state, uri);
            return this;
        }

        public Icon build() {
            return new Icon(new TreeMap<>(imageUris));
        }
    }
}
