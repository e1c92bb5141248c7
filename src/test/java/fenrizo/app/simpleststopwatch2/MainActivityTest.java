/*
 * Drives the stopwatch screen through its lifecycle under Robolectric and checks what the user
 * sees and what gets saved. Each test calls start() to launch the activity, then acts through
 * clicks, long presses, swatch taps, menu items, dialog buttons and fake orientation readings. It
 * reads the results back from views, window flags, bitmap pixels and the app's shared preferences.
 * Time moves only when idle() advances the main looper, so the timing assertions are exact up to
 * one tick.
 */
package fenrizo.app.simpleststopwatch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calldorado.Calldorado;
import com.calldorado.android.ui.SettingsActivity;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Native graphics mode makes the background bitmaps hold real drawn pixels, which shapePixel()
 * reads to check shape and hue.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    SensorManager sensorManager;
    Sensor orientation;
    /**
     * The controller is kept between calls so that start() can tear down the previous instance
     * before launching a new one.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * Runs before each test so that roll() has an orientation sensor to send readings through to
     * the activity's listeners.
     */
    @Before
    public void addOrientationSensor() {
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensorManager).addSensor(orientation);
    }

    MainActivity start() {
        // Destroying the old instance first leaves one live activity, so one test can relaunch and
        // see what the last run saved.
        if (controller != null) controller.pause().stop().destroy();
        // setup() takes the activity through create, start, resume and visible, so views and
        // dialogs exist when this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return activity = controller.get();
    }

    SharedPreferences prefs() {
        // Opens the same preferences file as the app, named by MainActivity.TAG, so tests can seed
        // values before start() and read back what the activity wrote.
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.TAG, Context.MODE_PRIVATE);
    }

    void idle(long ms) {
        // Advances the paused main looper's clock and runs every task due by then, which is what
        // makes a running watch tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    String digits() {
        return ((TextView) view(R.id.tv_digits)).getText().toString();
    }

    /** Hundredths of a second shown on the digits. */
    long shownCentis() {
        String d = digits();
        // Parses "MM:SS.hh" by character position, so "02:05.43" gives 2*6000 + 5*100 + 43 =
        // 12543.
        return Long.parseLong(d.substring(0, 2)) * 6000 + Long.parseLong(d.substring(3, 5)) * 100 + Long.parseLong(d.substring(6));
    }

    /**
     * The index is the swatch's child position within its row.
     */
    void tapSwatch(int row, int index) {
        ((LinearLayout) view(row)).getChildAt(index).performClick();
    }

    /**
     * The digits view's background is the bitmap of the shape drawn behind the numbers, so its
     * pixels carry the shape's hue.
     */
    int shapePixel(int x, int y) {
        return ((BitmapDrawable) view(R.id.tv_digits).getBackground()).getBitmap().getPixel(x, y);
    }

    int pageColor() {
        return ((ColorDrawable) view(R.id.RL_main).getBackground()).getColor();
    }

    boolean keepsScreenOn() {
        // Reads the keep-screen-on window flag, which the tests expect only while the watch runs.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * The orientation reading's third value is the roll angle; the first two stay zero.
     */
    void roll(float degrees) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(orientation, new float[]{0, 0, degrees}).build());
    }

    @Test
    public void startShowsZeroDigitsOnSavedShapeAndHue() {
        // commit() writes synchronously, so the saved hue and shape are in place before the
        // activity reads them.
        prefs().edit().putInt("color", 30).putInt("shape", 0).commit();
        start();
        assertEquals(activity, Calldorado.started);
        assertTrue(Fabric.kits[0] instanceof Crashlytics);
        assertEquals("00:00.00", digits());
        // The digit size scales with the activity's size and dpi fields, at 40 units.
        assertEquals(activity.size / activity.dpi * 40, ((TextView) view(R.id.tv_digits)).getTextSize(), 0.01);
        int size = activity.size;
        // A point a tenth of the size in from the top-left corner lies inside shape 0, so it shows
        // the saved hue.
        assertEquals(activity.BGColorArray[30], shapePixel(size / 10, size / 10));
        assertEquals(View.GONE, view(R.id.ll_custom_block).getVisibility());
        assertEquals("V", ((TextView) view(R.id.tv_grab)).getText().toString());
    }

    @Test
    public void tapsRunStopAndResumeTheWatch() {
        start();
        view(R.id.tv_digits).performClick();
        idle(1500);
        assertTrue(keepsScreenOn());
        long firstRun = shownCentis();
        // A 1.5 s run must show 150 hundredths, with up to 19 extra allowed for tick timing.
        assertTrue(String.valueOf(firstRun), firstRun >= 150 && firstRun < 170);
        view(R.id.tv_digits).performClick();
        assertFalse(keepsScreenOn());
        idle(1000);
        // While stopped, a further second of looper time leaves the digits unchanged.
        assertEquals(firstRun, shownCentis());
        view(R.id.tv_digits).performClick();
        idle(1000);
        long total = shownCentis();
        // Resuming adds to the earlier total rather than restarting from zero.
        assertTrue(String.valueOf(total), total >= firstRun + 100 && total < firstRun + 120);
        // After the activity is destroyed, later looper time must not change the last shown value.
        controller.pause().stop().destroy();
        idle(1000);
        assertEquals(total, shownCentis());
    }

    @Test
    public void longPressWhileStoppedResetsToZero() {
        start();
        view(R.id.tv_digits).performClick();
        idle(2000);
        view(R.id.tv_digits).performClick();
        // A long press on a stopped watch resets it, and the next tap counts up again from zero.
        view(R.id.tv_digits).performLongClick();
        assertEquals("00:00.00", digits());
        view(R.id.tv_digits).performClick();
        idle(500);
        assertTrue(digits(), shownCentis() >= 50 && shownCentis() < 70);
    }

    @Test
    public void longPressWhileRunningChangesNothing() {
        start();
        view(R.id.tv_digits).performClick();
        idle(2000);
        view(R.id.tv_digits).performLongClick();
        idle(10);
        // A long press while running neither resets nor stops the watch, since the time keeps
        // growing and the screen stays on.
        assertTrue(digits(), shownCentis() >= 200);
        assertTrue(keepsScreenOn());
    }

    @Test
    public void grabTabOpensAndClosesSettingsBlock() {
        start();
        // The grab tab toggles the settings block together with the action bar, the day/night
        // toggle and its own arrow label.
        view(R.id.tv_grab).performClick();
        assertEquals(View.VISIBLE, view(R.id.ll_custom_block).getVisibility());
        assertTrue(activity.getActionBar().isShowing());
        assertEquals(View.VISIBLE, view(R.id.FLDayMode).getVisibility());
        assertEquals("^", ((TextView) view(R.id.tv_grab)).getText().toString());
        view(R.id.tv_grab).performClick();
        assertEquals(View.GONE, view(R.id.ll_custom_block).getVisibility());
        assertFalse(activity.getActionBar().isShowing());
        assertEquals(View.INVISIBLE, view(R.id.FLDayMode).getVisibility());
        assertEquals("V", ((TextView) view(R.id.tv_grab)).getText().toString());
    }

    @Test
    public void paletteSwatchRedrawsShapeInItsHueAndKeepsIt() {
        start();
        // Tapping swatch 200 redraws the shape in that palette entry and saves 200 under "color".
        tapSwatch(R.id.ll_BGColor, 200);
        assertEquals(activity.BGColorArray[200], shapePixel(activity.size / 2, activity.size / 2));
        assertEquals(200, prefs().getInt("color", -1));
    }

    @Test
    public void greySwatchColoursDigitsAndTabAndKeepsIt() {
        start();
        tapSwatch(R.id.ll_DigitalColor, 7);
        // Grey swatch i has each channel at 255 - 16*i, so swatch 7 gives 255 - 112 = 143.
        int grey = Color.rgb(255 - 7 * 16, 255 - 7 * 16, 255 - 7 * 16);
        assertEquals(grey, ((TextView) view(R.id.tv_digits)).getCurrentTextColor());
        assertEquals(grey, ((TextView) view(R.id.tv_grab)).getCurrentTextColor());
        assertEquals(7, prefs().getInt("digitsColor", -1));
    }

    @Test
    public void shapeSwatchesRedrawAndFullScreenPaintsThePage() {
        start();
        int corner = activity.size / 10;
        // Before any shape is chosen the corner pixel is transparent; shape 0 fills the corner.
        assertEquals(0, Color.alpha(shapePixel(corner, corner)));
        tapSwatch(R.id.ll_shape, 0);
        // With no saved colour, the expected hue is palette entry 195.
        assertEquals(activity.BGColorArray[195], shapePixel(corner, corner));
        assertEquals(Color.WHITE, pageColor());
        tapSwatch(R.id.ll_shape, 3);
        // Shape 3 is full screen: it paints the page itself in the hue and sets the "fullScreen"
        // preference.
        assertEquals(activity.BGColorArray[195], pageColor());
        assertEquals(3, prefs().getInt("shape", -1));
        assertTrue(prefs().getBoolean("fullScreen", false));
    }

    @Test
    public void fullScreenHidesDayNightToggle() {
        start();
        view(R.id.tv_grab).performClick();
        // In full screen the day/night toggle is hidden even with the settings open, and it stays
        // hidden after a relaunch until a non-full shape is chosen.
        tapSwatch(R.id.ll_shape, 3);
        assertEquals(View.INVISIBLE, view(R.id.FLDayMode).getVisibility());
        start();
        view(R.id.tv_grab).performClick();
        assertEquals(View.INVISIBLE, view(R.id.FLDayMode).getVisibility());
        tapSwatch(R.id.ll_shape, 1);
        assertEquals(View.VISIBLE, view(R.id.FLDayMode).getVisibility());
    }

    @Test
    public void dayNightToggleSwapsThePageAndKeepsIt() {
        start();
        view(R.id.tv_grab).performClick();
        // The toggle switches the page from white to black and saves "dayMode" as false.
        view(R.id.FLDayMode).performClick();
        assertEquals(Color.BLACK, pageColor());
        assertFalse(prefs().getBoolean("dayMode", true));
        tapSwatch(R.id.ll_shape, 2);
        // A shape change keeps the night page, since shape 2 is not full screen.
        assertEquals(Color.BLACK, pageColor());
        view(R.id.FLDayMode).performClick();
        assertEquals(Color.WHITE, pageColor());
        assertTrue(prefs().getBoolean("dayMode", false));
    }

    @Test
    public void rollTurnsTheDigits() {
        start();
        roll(60);
        // A roll of 60 degrees turns the digits to 90, and a level reading turns them back to 0.
        assertEquals(90, view(R.id.tv_digits).getRotation(), 0);
        roll(0);
        assertEquals(0, view(R.id.tv_digits).getRotation(), 0);
    }

    @Test
    public void rotationBandsKeepLastTurnBetween42And48() {
        start();
        roll(-48);
        assertEquals(270, view(R.id.tv_digits).getRotation(), 0);
        // The -45 and 42 readings fall in the hold bands, so the digits keep their 270 turn.
        roll(-45);
        roll(42);
        assertEquals(270, view(R.id.tv_digits).getRotation(), 0);
        roll(48);
        assertEquals(90, view(R.id.tv_digits).getRotation(), 0);
        // 41.9 is below the hold band, so the digits return to 0.
        roll(41.9f);
        assertEquals(0, view(R.id.tv_digits).getRotation(), 0);
    }

    @Test
    public void promptButtonsRateLaterAndDonate() {
        start();
        // Launch shows the prompt, whose negative button opens the store listing and sets
        // "comment".
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals("https://play.google.com/store/apps/details?id=fenrizo.app.simpleststopwatch2",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs().getBoolean("comment", false));
        // The neutral button leaves "donated" unset, so the true default would fail this
        // assertion.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(10);
        assertFalse(prefs().getBoolean("donated", true));
        // The positive button saves "donated" and opens the donation page.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(prefs().getBoolean("donated", false));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://www.paypal.com/"));
    }

    @Test
    public void promptShowsOnFirstAndEverySeventhStartUntilDonated() {
        for (int run = 1; run <= 8; run++) {
            int before = ShadowDialog.getShownDialogs().size();
            start();
            // The prompt appears on the first and eighth launches only, with each start() a full
            // relaunch on the same preferences.
            assertEquals("start " + run, run == 1 || run == 8, ShadowDialog.getShownDialogs().size() > before);
        }
        // Once the donate button is pressed, the next seven launches add no dialog, so the total
        // stays at the two already shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        for (int run = 9; run <= 15; run++) start();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void menuOpensCallerIdSettingsAndTerms() {
        start();
        // The menu items are clicked with the settings block open, where the action bar is
        // showing.
        view(R.id.tv_grab).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_settings1);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The second menu item opens the terms with a browsable VIEW intent that carries a link.
        shadowOf(activity).clickMenuItem(R.id.action_settings2);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertTrue(terms.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNotNull(terms.getData());
    }

    @Test
    public void correctionFormatsMinutesSecondsHundredthsDroppingHours() {
        start();
        // correction() takes milliseconds and drops whole hours: 3725430 ms is 1 h 2 min 5.43 s,
        // so it shows "02:05.43", and 3600000 shows all zeros.
        assertEquals("02:05.43", activity.correction(3725430));
        assertEquals("59:59.99", activity.correction(3599999));
        assertEquals("00:00.00", activity.correction(3600000));
        assertEquals("00:09.05", activity.correction(9050));
    }
}
