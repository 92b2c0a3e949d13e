/*
 * Stand-in for the ISX Central server's map settings: kept in memory.
 */
package com.obmenix.isxc.client.server;

import com.netbotz.model.map.MapViewMode;
import com.obmenix.isxc.maps.model.IMapService;

public class MapService implements IMapService {

    private MapViewMode mode = MapViewMode.DEFAULT;

    @Override
    public synchronized MapViewMode getMapMode() {
        return mode;
    }

    @Override
    public synchronized void setMapMode(MapViewMode mode) {
        this.mode = mode;
    }
}
