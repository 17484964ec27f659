// Stand-in for the Crashlytics kit, which no registry serves: a kit handed to Fabric.with, doing nothing.
package com.crashlytics.android;

/**
 * Empty, unlike the real kit, which offers static log and logException.
 */
public class Crashlytics {
}
