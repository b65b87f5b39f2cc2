/*
 * A retailer product's id, with its denomination and price as strings.
 */
package com.garvatec.core.model;

public class EMTRetailerProduct {
    public String retailerProductId;
    public String denominationInDollars;
    public String priceInDollars;
}
