// Stand-in for the Crashlytics crash-reporting kit, which reports to its maker's server: a kit with nothing to send.
package com.crashlytics.android;

public class Crashlytics {
}
