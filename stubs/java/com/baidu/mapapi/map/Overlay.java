// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves.
package com.baidu.mapapi.map;

/**
 * Something drawn on the map (markers here).
 */
public abstract class Overlay {
}
