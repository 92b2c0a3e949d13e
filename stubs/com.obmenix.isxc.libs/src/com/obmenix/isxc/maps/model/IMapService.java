/*
 * Stand-in for the client map library's IMapService: the server's map mode.
 */
package com.obmenix.isxc.maps.model;

import com.netbotz.model.map.MapViewMode;

public interface IMapService {

    MapViewMode getMapMode();

    void setMapMode(MapViewMode mode);
}
