/*
 * Drives MainActivity through Robolectric: setup builds the activity, records every media player
 * as it is created and pulls the WebView out of the content view. Each test then checks the
 * delayed intro load, the looping background music, or how a link given to the WebView client
 * decides whether the screen finishes and starts juego. The shared players list is filled in
 * creation order, so index 0 is the music started during setup and index 1 is the music started
 * after a recreate.
 */
package net.quadelor.touchtalkingclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start screen as Robolectric launches it; its page's links are handed to the WebView's
 * client.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Filled by the create listener set in start, in creation order, which gives the indexes the
     * tests read.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;

    @Before
    public void start() {
        //  the device's part: every sound lasts 300 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Set before setup, so the player created while the activity is built is caught as
        // players.get(0).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The WebView is taken as the first child of the content frame's first child, so these
        // tests depend on that nesting; any other layout makes the cast or child lookup fail.
        web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private void open(String url) {
        // The client must return true for every URL the tests send, meaning it handles the URL
        // itself, even the plain file URL, which it then loads into the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    @Test
    public void startLoadsIntroAfterHalfASecondAndLoopsTheMusic() {
        // Nothing is loaded right after setup; idling exactly 500 ms then shows the intro load is
        // posted with that delay.
        assertNull(shadowOf(web).getLastLoadedUrl());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("file:///android_asset/intro.htm", shadowOf(web).getLastLoadedUrl());

        MediaPlayer music = players.get(0);
        assertEquals("fondo2", activity.getResources().getResourceEntryName(shadowOf(music).getSourceResId()));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
        assertTrue(music.isLooping());
    }

    @Test
    public void playReleasesTheMusicAndStartsTheGame() throws IOException {
        Scanner intro = new Scanner(activity.getAssets().open("intro.htm"), "UTF-8").useDelimiter("\\A");
        assertTrue(intro.next().contains("<a href=\"intent:juego\">Play</a>"));
        open("intent:juego");

        // END is the state a shadowed player reaches after release(), so the music is released,
        // not just paused, before the game starts.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(juego.class.getName(), next.getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void recreatingTheScreenReleasesItsOldMusic() {
        // Recreate destroys the first instance and builds a new one, which creates a second
        // player; the old one must end while the new one plays.
        controller.recreate();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
    }

    @Test
    public void otherLinksBackAndPlainUrlsDoNotLeave() {
        // The three cases run in one test; the asserts below check that none of them finished the
        // screen, started another activity or stopped the music, and that only the plain URL was
        // loaded.
        open("intent:other");
        activity.onBackPressed();
        open("file:///android_asset/other.htm");

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertEquals("file:///android_asset/other.htm", shadowOf(web).getLastLoadedUrl());
    }
}
