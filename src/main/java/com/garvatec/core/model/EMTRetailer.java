/*
 * A retailer with its calling code and the products it offers.
 */
package com.garvatec.core.model;

import java.util.List;

public class EMTRetailer {
    public String retailerName;
    public String callingCode;
    public List<EMTRetailerProduct> retailerProducts;
}
