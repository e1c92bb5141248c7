// Stand-in for the Calldorado caller-ID ad SDK's settings screen: an empty activity that the app's menu opens.
package com.calldorado.android.ui;

import android.app.Activity;

public class SettingsActivity extends Activity {
}
