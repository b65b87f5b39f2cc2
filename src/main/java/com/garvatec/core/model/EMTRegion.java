/*
 * One region: its country code, calling code and its operators.
 */
package com.garvatec.core.model;

import java.util.List;

public class EMTRegion {
    public String countryCode;
    public String callingCode;
    public List<EMTOperator> operators;
}
