/*
 * Robolectric tests for MainActivity that drive image taps, help taps, proximity readings and
 * pause/resume. They check the shown drawables, the vibration, the interstitial log and the state
 * of each media player. The proximity sensor is registered before `controller.setup()` so the
 * activity finds it while starting. Every media player shadow is recorded as it is created, so
 * tests pick players by creation order.
 */
package com.solvovia.toothbrush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Filled in creation order: indexes 0 and 1 are the two players of the first switch-on, and 2
     * and 3 those of the next one.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Sensor proximity;
    private ShadowSensorManager sensors;
    private ShadowVibrator vibrator;
    private ImageView image;
    private ImageView help;

    @Before
    public void launch() {
        // Gives every data source default media info, so players can be prepared and started
        // without per-file setup.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        controller = Robolectric.buildActivity(MainActivity.class);
        activity = controller.get();
        sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With a maximum range of 5, a reading of 5 counts as far and 4.9 as near, as the near/far
        // test checks.
        shadowOf(proximity).setMaximumRange(5f);
        sensors.addSensor(proximity);
        // Runs the lifecycle up to resume, after the sensor exists, so the activity can register
        // its proximity listener.
        controller.setup();
        vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        image = activity.findViewById(R.id.imageView1);
        help = activity.findViewById(R.id.imageButton1);
    }

    private static int shown(ImageView view) {
        // Compares drawables by the resource id they were built from, not by instance.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void sense(float distance) {
        // Delivers a single-value proximity event to every listener registered at that moment.
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(proximity, new float[] {distance}).build());
    }

    @Test
    public void launchShowsOffImageHelpButtonAndBanner() {
        assertEquals(R.drawable.apagada, shown(image));
        assertEquals(R.drawable.question, shown(help));
        assertTrue(activity.findViewById(R.id.adMain) instanceof AdView);
        // A phone without a proximity sensor launches too.
        sensors.removeSensor(proximity);
        // Starts a second activity with no proximity sensor; the tap must still work without
        // throwing.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.imageView1).performClick();
    }

    @Test
    public void tapSwitchesOnAndOff() {
        image.performClick();
        assertEquals(R.drawable.encendida, shown(image));
        // Vibrates 15000 ms with no delay, and repeat index 0 loops the whole pattern until
        // cancelled.
        assertArrayEquals(new long[] {0, 15000, 0}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());
        assertEquals(STARTED, players.get(0).getState());
        // The second sound waits for a near reading.
        assertNotEquals(STARTED, players.get(1).getState());

        image.performClick();
        assertEquals(R.drawable.apagada, shown(image));
        assertFalse(vibrator.isVibrating());
        assertEquals(END, players.get(0).getState());
        assertEquals(END, players.get(1).getState());
    }

    @Test
    public void nearPlaysSecondSoundOnlyWhileOn() {
        sense(0f);
        image.performClick();
        assertEquals(STARTED, players.get(1).getState());
        sense(5f);
        assertEquals(PAUSED, players.get(1).getState());
        // 4.9 is under the maximum range, so it counts as near and resumes the paused second
        // sound.
        sense(4.9f);
        assertEquals(STARTED, players.get(1).getState());

        // A far reading before maq2 ever started leaves it able to start when near.
        image.performClick();
        // Players 2 and 3 are created by the switch-on that follows this far reading.
        sense(5f);
        image.performClick();
        // As on a phone, a call in the wrong state puts the player in error.
        players.get(3).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Player 3 has not started yet, so this far reading must not send it into error; otherwise
        // the near reading could not start it.
        sense(5f);
        sense(0f);
        assertEquals(STARTED, players.get(3).getState());
    }

    @Test
    public void helpStopsSoundAndIgnoresTapsUntilClosed() {
        image.performClick();
        help.performClick();
        assertEquals(R.drawable.instrucciones, shown(image));
        assertEquals(R.drawable.close, shown(help));
        assertFalse(vibrator.isVibrating());
        assertEquals(END, players.get(0).getState());

        // While the instructions show, image taps change nothing.
        image.performClick();
        assertEquals(R.drawable.instrucciones, shown(image));
        help.performClick();
        assertEquals(R.drawable.question, shown(help));
        assertEquals(R.drawable.apagada, shown(image));
    }

    @Test
    public void interstitialShowsOnFirstTapOnly() {
        image.performClick();
        image.performClick();
        image.performClick();
        // The three taps switch on, off and on again, yet the interstitial is shown only once.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void leavingStopsSoundAndReturningResumesIt() {
        controller.pause().resume();
        // Players are created only by switching on, not by resuming.
        assertTrue(players.isEmpty());

        image.performClick();
        controller.pause();
        assertFalse(sensors.hasListener(activity));
        assertFalse(vibrator.isVibrating());
        assertEquals(END, players.get(0).getState());

        controller.resume();
        assertTrue(sensors.hasListener(activity));
        assertTrue(vibrator.isVibrating());
        // The players from before the pause have ended, so resuming creates new ones, and player 2
        // restarts the first sound.
        assertEquals(STARTED, players.get(2).getState());
    }
}
