/*
 * Drives MainActivity under Robolectric: each test builds it with start(), feeds it fake
 * orientation readings or taps views and menu items, then checks the rotating image, heading
 * texts, background color and saved preferences. Every helper reads the activity field that
 * start() sets, so start() must run first.
 */
package com.caldatia.compass.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.animation.Animation;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    /**
     * setup() runs create through resume, so listeners are registered; a second call replaces the
     * field with a fresh activity.
     */
    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return controller;
    }

    /**
     * Throws ClassCastException if the container background is not a ColorDrawable.
     */
    private int background() {
        return ((ColorDrawable) activity.findViewById(R.id.ll_main_container).getBackground()).getColor();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends an orientation event, with the heading as its first value, to the listeners currently
     * registered with the shadow SensorManager.
     */
    private void turn(float degree) {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION)).setValues(new float[]{degree, 0, 0}).build());
    }

    /**
     * Advances the looper clock by a second so the slide runs, then computeScroll and idle deliver
     * the settled state before it is read.
     */
    private DrawerLayout settledDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        return drawer;
    }

    @Test
    public void startShowsTheSavedBackground() {
        // commit() writes synchronously, so the value 2, light blue, is stored before onCreate
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("compass", Context.MODE_PRIVATE)
                .edit().putInt("main_bg", 2).commit();
        start();
        assertEquals(activity.getColor(R.color.main_bg_light_blue), background());
    }

    @Test
    public void headingShowsDirectionAndDegreesAndTurnsTheCompass() {
        ActivityController<MainActivity> controller = start();
        turn(95.5f);
        assertEquals("东", text(R.id.tv_direction));
        // 95.5 is truncated to 95, not rounded.
        assertEquals("（95°）", text(R.id.tv_direction_degree));
        assertTrue(activity.findViewById(R.id.imageView).getAnimation().getFillAfter());

        controller.pause();
        // Cleared first, so a null animation afterward shows that no rotation started once paused.
        activity.findViewById(R.id.imageView).clearAnimation();
        turn(200f);
        assertNull(activity.findViewById(R.id.imageView).getAnimation());
    }

    @Test
    public void headingTextIsThrottledWhileEachTurnStartsWhereTheLastEnded() throws InterruptedException {
        start();
        turn(95.5f);
        turn(200f);
        Animation second = activity.findViewById(R.id.imageView).getAnimation();
        // The second rotation starts at the previous heading negated and ends at -200.
        assertEquals(-95.5f, (float) ReflectionHelpers.getField(second, "mFromDegrees"), 0);
        assertEquals(-200f, (float) ReflectionHelpers.getField(second, "mToDegrees"), 0);
        // The text stays east because the second reading fell inside the throttle window.
        assertEquals("东", text(R.id.tv_direction));

        // A real sleep, not looper idling, passes the window, so the repeated reading updates the
        // text.
        Thread.sleep(250);
        turn(200f);
        assertEquals("南", text(R.id.tv_direction));
        assertEquals("（200°）", text(R.id.tv_direction_degree));
    }

    @Test
    public void directionRangesTakeTheirLowerBoundAndNorthTakesTheRest() {
        start();
        // Lower bounds are inclusive: 22.5 is northeast while 22.49 is north, and 337.5 wraps to
        // north while 337.49 stays northwest.
        assertEquals("东北", activity.getDirection(22.5f));
        assertEquals("东", activity.getDirection(67.5f));
        assertEquals("北", activity.getDirection(22.49f));
        assertEquals("北", activity.getDirection(337.5f));
        assertEquals("西北", activity.getDirection(337.49f));
        // NaN fails every comparison and falls to the north default.
        assertEquals("北", activity.getDirection(Float.NaN));
    }

    @Test
    public void menuTapOpensTheDrawerWithTheVersionInItsHeader() {
        start();
        activity.findViewById(R.id.main_menu).performClick();
        assertTrue(settledDrawer().isDrawerOpen(activity.findViewById(R.id.navigation_view)));
        // The header shows the version name, here 1.0, inside the title.
        assertEquals("指南针（V1.0）", text(R.id.tv_version));
    }

    @Test
    public void chosenBackgroundIsShownSavedAndKeptForTheNextStart() {
        start();
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        // Each row holds a menu item id, the saved value and the expected color.
        for (int[] choice : new int[][]{{R.id.menu_main_bg_1, 1, R.color.main_bg_light_red},
                {R.id.menu_main_bg_3, 3, R.color.main_bg_light_green}}) {
            activity.findViewById(R.id.main_menu).performClick();
            settledDrawer();
            navigation.getMenu().performIdentifierAction(choice[0], 0);
            assertFalse(settledDrawer().isDrawerOpen(navigation));
            assertEquals(activity.getColor(choice[2]), background());
            assertEquals(choice[1], activity.getSharedPreferences("compass", Context.MODE_PRIVATE).getInt("main_bg", -1));
        }
        // A fresh activity must read back the last saved value, 3, as green.
        start();
        assertEquals(activity.getColor(R.color.main_bg_light_green), background());
    }

    @Test
    public void crashButtonThrowsTheTestCrash() {
        start();
        Throwable cause = assertThrows(IllegalStateException.class,
                () -> activity.findViewById(R.id.btn_force_crash).performClick());
        // Walks to the root cause, since the click may wrap the thrown exception.
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertEquals("This is a crash", cause.getMessage());
    }
}
