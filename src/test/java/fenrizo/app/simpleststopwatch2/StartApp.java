/*
 * Launches the stopwatch activity under Robolectric and replays a comma-separated list of inputs
 * taken from the "inputs" system property. Each input is dispatched by its form to a view click,
 * long press, swatch tap, menu item, dialog button, orientation reading or relaunch. One second of
 * looper time passes after each input. report() then prints the visible texts of the screen and
 * any open dialog, along with every activity the app started, and saves a PNG of both.
 */
package fenrizo.app.simpleststopwatch2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the app as Android does, with Robolectric as the host, and plays the inputs given in the
 * system property "inputs", comma separated: a view's id name (tv_digits), a swatch (ll_BGColor/200),
 * a long press (long:tv_digits), a menu item's id name (action_settings2), a dialog button's label
 * (Later), an orientation reading (roll:60) or restart. Then prints the texts on the screen and in an
 * open dialog, the activities that the app started, and writes the screen to the PNG named by "png".
 * Run: mvn -q test -Dtest=StartApp -Dinputs=tv_digits,tv_digits
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * These fields are reassigned on "restart", so later inputs act on the new activity.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    SensorManager sensorManager;
    Sensor orientation;

    @Test
    public void start() throws Exception {
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensorManager).addSensor(orientation);
        launch();
        // Blank entries, such as those from a missing property or stray commas, are skipped.
        for (String input : System.getProperty("inputs", "").split(",")) {
            if (!input.isEmpty()) {
                play(input.trim());
                // The second of looper time lets the ticks, posted tasks and dialog animations run
                // before the next input.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }
        report();
    }

    void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    void play(String input) {
        System.out.println("> " + input);
        // The dialog is looked up before the input acts, so a button label matches the dialog that
        // was open when the input was given.
        Dialog dialog = openDialog();
        // The prefix checks run before the slash and plain-name cases, so "roll:" and "long:"
        // inputs are never taken as id names.
        if (input.equals("restart")) {
            controller.pause().stop().destroy();
            launch();
        } else if (input.startsWith("roll:")) {
            float roll = Float.parseFloat(input.substring(5));
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(orientation, new float[]{0, 0, roll}).build());
        } else if (input.startsWith("long:")) {
            activity.findViewById(id(input.substring(5))).performLongClick();
        } else if (input.contains("/")) {
            String[] rowAndIndex = input.split("/");
            LinearLayout row = activity.findViewById(id(rowAndIndex[0]));
            row.getChildAt(Integer.parseInt(rowAndIndex[1])).performClick();
        } else if (input.startsWith("action_")) {
            shadowOf(activity).clickMenuItem(id(input));
        } else {
            // getIdentifier returns 0 for an unknown name, which sends a label such as "Later" on
            // to the dialog's buttons.
            View target = id(input) != 0 ? activity.findViewById(id(input)) : null;
            if (target == null && dialog != null) target = findButton(dialog.getWindow().getDecorView(), input);
            if (target == null) throw new IllegalArgumentException("no such input: " + input);
            target.performClick();
        }
    }

    /**
     * Resolves an id name such as "tv_digits" to its numeric id in the app's package.
     */
    int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    Dialog openDialog() {
        // Only a dialog that is still showing counts, so one that has been dismissed is ignored.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Searches depth first and returns the first shown button whose text equals the label exactly.
     */
    Button findButton(View view, String label) {
        if (view instanceof Button && view.isShown() && label.contentEquals(((Button) view).getText()))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    void printTexts(View view) {
        // Prints only shown, non-empty texts, in layout order, indented under their heading.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }

    void report() throws Exception {
        // Runs any pending main-looper tasks so the picture and texts reflect the last input.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen:");
        printTexts(screen);
        // The bitmap is the size of the activity's window, and the dialog is drawn onto the same
        // canvas.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        Dialog dialog = openDialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("Dialog:");
            printTexts(window);
            // Shifts the canvas so the dialog's window lands centred over the screen, as a dialog
            // appears.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // Drains the queue of started intents, printing each in the order it was started.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
            System.out.println("Started: " + started);
        // The PNG goes to target/screen.png unless the "png" property names another path.
        String png = System.getProperty("png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png);
    }
}
