/*
 * Holds a mobile operator's common name and its full name.
 */
package com.garvatec.core.model;

public class EMTOperator {
    public String commonOperatorName;
    public String operatorName;
}
