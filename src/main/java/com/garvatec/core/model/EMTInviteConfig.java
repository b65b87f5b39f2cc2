/*
 * Holds invite settings as strings: a minimum version code, a state and an HTML message.
 */
package com.garvatec.core.model;

public class EMTInviteConfig {
    public String minVersionCode;
    public String state;
    public String messageHtml;
}
