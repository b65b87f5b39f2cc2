/*
 * One transaction as text fields: id, date, type, status, amount, cross-reference and display
 * details.
 */
package com.garvatec.core.model;

public class EMTTransaction {
    public String transId;
    public String transDate;
    public String transTypeName;
    public String transStatusTypeName;
    public String amountInCurrency;
    public String xrefId;
    public String detailsDisplay;
}
