/*
 * Drives juego through Robolectric with a fake proximity sensor and recorded media players, then
 * sends the game's link URLs to the WebView client and checks the sounds, speech, toasts, dialogs,
 * delayed restarts and ads each one triggers. start reads index.htm from the assets, so open can
 * check that each URL's prefix really appears on the page before sending it. The helpers read
 * shared state afterwards: the last created player, the "sonando" preference, the TextToSpeech
 * engine held in activity.tts, and the "Ads" log lines the ad class writes. Timing tests step the
 * main looper to one millisecond before each delay and then across it.
 */
package net.quadelor.touchtalkingclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * The game screen as Robolectric launches it; each URL is handed to the WebView's client as the
 * page's link sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class juegoTest {
    /**
     * Players in creation order; the last one is the sound most recently started.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private ActivityController<juego> controller;
    private juego activity;
    private WebView web;
    private String page;

    @Before
    public void start() throws IOException {
        //  the device's part: every sound lasts 300 ms, and there is a proximity sensor
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Added before setup, because the activity registers its proximity listener while it is
        // built, as the first test checks.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        controller = Robolectric.buildActivity(juego.class).setup();
        activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // The \A delimiter matches only at the start of input, so next() returns the whole file as
        // one string.
        page = new Scanner(activity.getAssets().open("index.htm"), "UTF-8").useDelimiter("\\A").next();
    }

    private void open(String url) {
        //  the page sends the event's URL, up to its parameter
        assertTrue(url, page.contains(url.replaceAll("^(intent:[a-z0-9]+:?).*", "$1")));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    private String sonando() {
        // An unset key gives "", so the tests can tell a missing value apart from "no" after setup
        // and "si" after speaking.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("sonando", "");
    }

    //  the engine is ready, as the device tells it
    private String spoken() {
        ShadowTextToSpeech tts = shadowOf(activity.tts);
        // Reporting SUCCESS lets the activity act on a ready engine; the language and the last
        // spoken text are read only after that, and activity.tts must already exist.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(new Locale("en"), tts.getCurrentLanguage());
        return tts.getLastSpokenText();
    }

    private MediaPlayer assertPlaying(String sound) {
        // Each sound event must create a new player, since only the latest one is checked.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(sound, activity.getResources().getResourceEntryName(shadowOf(player).getSourceResId()));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        return player;
    }

    /**
     * Checks the home route: the screen finishes, MainActivity is next, and the Ads log holds
     * exactly these three lines in order, so a missing reload or an extra show fails.
     */
    private void assertWentHomeWithTheAd() {
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        List<String> ads = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            ads.add(item.msg);
        }
        //  the first request, the ad shown and closed, the next request
        assertEquals(Arrays.asList("loaded YOUR_AD_UNIT_ID", "shown YOUR_AD_UNIT_ID", "loaded YOUR_AD_UNIT_ID"), ads);
    }

    private void assertRestartsAfter(String url, long millis) {
        open(url);
        // With 1200 the activity is still open after 1199 ms and finishing at exactly 1200 ms.
        ShadowLooper.idleMainLooper(millis - 1, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // filterEquals compares action, data, type, component and categories but not extras, so
        // the restart must relaunch juego with an intent equal in those fields.
        assertTrue(next.filterEquals(activity.getIntent()));
    }

    @Test
    public void startLoadsIndexAndListensToTheProximitySensor() {
        assertEquals("file:///android_asset/index.htm", shadowOf(web).getLastLoadedUrl());
        assertEquals("no", sonando());
        assertTrue(shadowOf(activity.sensorManager).hasListener(activity.proximityListener, activity.proximitySensor));
    }

    @Test
    public void proximitySpeaksTheTimeOnlyWhenNear() {
        // A reading of 5 counts as far: no engine is created and sonando stays "no"; the reading 0
        // below counts as near.
        shadowOf(activity.sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(activity.proximitySensor, new float[] {5}).build());
        assertNull(activity.tts);
        assertEquals("no", sonando());

        shadowOf(activity.sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(activity.proximitySensor, new float[] {0}).build());
        // Two digits each, as in "it is 09:05 with 07 seconds".
        assertTrue(spoken().matches("it is \\d\\d:\\d\\d with \\d\\d seconds"));
        assertEquals("si", sonando());
    }

    @Test
    public void decirhoraSpeaksTheTextAfterItAndShutsTheLastEngine() {
        open("intent:decirhora:it is 10 hours");
        TextToSpeech last = activity.tts;
        open("intent:decirhora:it is 10 hours and 5 minutes");
        // The engine from the first event is shut down once the second event makes a new one, and
        // only the newer text is spoken.
        assertTrue(shadowOf(last).isShutdown());
        assertEquals("it is 10 hours and 5 minutes", spoken());
    }

    @Test
    public void soundEventsPlayTheirSounds() {
        // Each pair is an event and the sound it plays after releasing the looping fondo4 music;
        // reset runs first in every round so there is fresh music to stop.
        String[][] stopping = {{"intent:bomba", "bomba1"}, {"intent:timeup", "bomba1"},
                {"intent:circlewon", "bomba1"}, {"intent:crosswon", "aplausos"}, {"intent:empate", "empate"}};
        for (String[] event : stopping) {
            open("intent:reset");
            MediaPlayer music = assertPlaying("fondo4");
            open(event[0]);
            assertEquals(event[0], ShadowMediaPlayer.State.END, shadowOf(music).getState());
            assertPlaying(event[1]);
        }
        // Only timeup's toast is checked; the events after it in the list must not show a
        // different toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("PERDISTE PORQUE SE ACABO EL TIEMPO"));

        open("intent:reset");
        MediaPlayer music = assertPlaying("fondo4");
        // Unlike the events above, sonidoyupi plays over the music without stopping it.
        open("intent:sonidoyupi");
        assertPlaying("limpio3");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
    }

    @Test
    public void ganastePlaysTheWinSoundAndShowsTheSeconds() {
        // The number after the second colon becomes the seconds in the dialog's message.
        open("intent:ganaste:87");
        assertPlaying("aplausos");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("FELICITACIONES GANASTE EN SOLO 87 SEGUNDOS !!"));
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void terminoToastsAndRestartsAfterItsDelay() {
        assertRestartsAfter("intent:termino", 1200);
        assertEquals("TH GAME HAS JUST STARTED AGAIN!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restartRestartsAfterItsDelay() {
        assertRestartsAfter("intent:restart", 100);
    }

    @Test
    public void homeGoesToTheStartScreenShowsTheAdAndStopsMusicAndSensor() {
        open("intent:reset");
        MediaPlayer music = assertPlaying("fondo4");
        open("intent:home");
        assertWentHomeWithTheAd();
        // The music and the sensor listener are checked only after destroy, which is where they
        // are released and unregistered.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertFalse(shadowOf(activity.sensorManager).hasListener(activity.proximityListener));
    }

    @Test
    public void adycloseToastsThenPressesBackAfterASecond() {
        open("intent:adyclose");
        assertEquals("El add se mostrara ahorita!!", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertWentHomeWithTheAd();
    }

    @Test
    public void ad1ShowsTheAdAfterItsDelay() {
        open("intent:ad1");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("shown YOUR_AD_UNIT_ID", ShadowLog.getLogsForTag("Ads").get(1).msg);
    }

    @Test
    public void resetLoopsTheMusicAndTostarToasts() {
        open("intent:reset");
        assertTrue(assertPlaying("fondo4").isLooping());
        open("intent:tostar");
        assertEquals("simple toast", ShadowToast.getTextOfLatestToast());
    }
}
