// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves.
package com.baidu.mapapi.map;

/**
 * Describes an overlay; BaiduMap.addOverlays makes the overlay from it.
 */
public abstract class OverlayOptions {

    abstract Overlay getOverlay();
}
