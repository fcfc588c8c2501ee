// Stand-in for AMap's MarkerOptions (AMap's map can't run here): what a new marker shows.
package com.amap.api.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean draggable;
    private int infoWindowOffsetX;
    private int infoWindowOffsetY;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }

    public MarkerOptions title(String title) { this.title = title; return this; }

    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }

    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }

    /**
     * Only stored: this stub has no getter for it, while AMap's MarkerOptions reads it back with
     * isDraggable().
     */
    public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }

    public MarkerOptions setInfoWindowOffset(int x, int y) {
        infoWindowOffsetX = x;
        infoWindowOffsetY = y;
        return this;
    }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }

    public String getSnippet() { return snippet; }

    public BitmapDescriptor getIcon() { return icon; }

    public int getInfoWindowOffsetX() { return infoWindowOffsetX; }

    public int getInfoWindowOffsetY() { return infoWindowOffsetY; }
}
