/*
 * Plain data holder for one action item in which every field, even the isHidden and isRequired
 * flags, is a string. It can report whether it is an invite reward, print itself and copy another
 * item's fields.
 */
package com.garvatec.core.model;

public class EMTActionItem {
    public String amountInCurrency;
    public String id;
    public String type;
    public String shortText;
    public String longText;
    public String currencyName;
    public String page;
    public String creative;
    public String creativeWidth;
    public String creativeHeight;
    /**
     * EMRewardsAdapter treats "true" in any letter case as hidden; any other value, or null, is
     * visible.
     */
    public String isHidden;
    public String isRequired;
    public boolean isInvite() {
        // The prefix match is case-sensitive, and a null shortText throws NullPointerException.
        return this.shortText.startsWith("Invite Reward");
    }

    @Override
    public String toString() {
        // isRequired is left out of this text.
        return "EMTActionItem{" +
                "amountInCurrency='" + amountInCurrency + '\'' +
                ", id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", shortText='" + shortText + '\'' +
                ", longText='" + longText + '\'' +
                ", currencyName='" + currencyName + '\'' +
                ", page='" + page + '\'' +
                ", creative='" + creative + '\'' +
                ", creativeWidth='" + creativeWidth + '\'' +
                ", creativeHeight='" + creativeHeight + '\'' +
                ", isHidden='" + isHidden + '\'' +
                '}';
    }

    /**
     * Overwrites all twelve fields from the given item, sharing its String references; a null
     * argument throws NullPointerException.
     */
    public void copy(EMTActionItem aActionItem) {
        this.id = aActionItem.id;
        this.type = aActionItem.type;
        this.shortText = aActionItem.shortText;
        this.longText = aActionItem.longText;
        this.amountInCurrency = aActionItem.amountInCurrency;
        this.currencyName = aActionItem.currencyName;
        this.page = aActionItem.page;
        this.creative = aActionItem.creative;
        this.creativeWidth = aActionItem.creativeWidth;
        this.creativeHeight = aActionItem.creativeHeight;
        this.isHidden = aActionItem.isHidden;
        this.isRequired = aActionItem.isRequired;
    }
}
