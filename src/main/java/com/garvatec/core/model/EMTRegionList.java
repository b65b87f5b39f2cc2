package com.garvatec.core.model;

import java.util.List;

/**
 * The bundled region list (R.string.region_list).
 */
public class EMTRegionList {
    public List<EMTRegion> regions;
}
