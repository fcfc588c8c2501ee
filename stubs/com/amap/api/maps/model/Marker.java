// Stand-in for AMap's Marker (AMap's map can't run here): a point of the stand-in map with its
// title, snippet, icon and the caller's object; the map shows it as a view (see MapView).
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private final MarkerOptions options;
    private Object object;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() { return options.getPosition(); }

    public String getTitle() { return options.getTitle(); }

    public String getSnippet() { return options.getSnippet(); }

    public BitmapDescriptor getIcon() { return options.getIcon(); }

    public MarkerOptions getOptions() { return options; }

    public Object getObject() { return object; }

    public void setObject(Object object) { this.object = object; }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
        map.markerChanged(this);
    }

    public void showInfoWindow() { map.showInfoWindow(this); }

    public void setToTop() { map.setToTop(this); }
}
