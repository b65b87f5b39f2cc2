/*
 * Holds an app's display name and package name as plain fields.
 */
package com.garvatec.core.model;

public class EMTApp {
    public String appName;
    public String packageName;
}
