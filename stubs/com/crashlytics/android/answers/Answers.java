// Stand-in for the Answers kit, which no registry serves: a kit handed to Fabric.with, doing nothing.
package com.crashlytics.android.answers;

/**
 * Empty, unlike the real kit, which offers getInstance and logCustom.
 */
public class Answers {
}
