/*
 * Runs the game page in a WebView and turns the page's "intent:" navigations into native actions:
 * sound effects, spoken text, toasts, self-restarts and a return to MainActivity.
 * GameWebViewClient is the dispatcher; it tests the lowercased URL against a series of keywords,
 * each in its own if, so one URL can fire several branches in order. A proximity listener
 * registered in onCreate speaks the current time through speak() whenever the sensor reads zero,
 * and onDestroy unregisters it. Background music exists only after restartBackgroundMusic has run,
 * and each effect stores a new MediaPlayer in its field.
 */
package net.quadelor.touchtalkingclock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.a.c;
import android.support.v7.a.d;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class juego extends d {
    String lastMessage = "";
    int counter = 0;
    String extraText = "";
    /**
     * Replaced on every speak call; the previous engine is shut down first.
     */
    TextToSpeech tts;   // internal speech engine
    h interstitialAd;

    /**
     * Delayed command actions from GameWebViewClient are posted here; created during construction,
     * so it runs them on the main thread.
     */
    final Handler handler = new Handler();

    //  stop/start media
    private MediaPlayer backgroundPlayer;
    /**
     * Each playback creates a new player and stores it in one of these fields, replacing the
     * earlier reference.
     */
    private MediaPlayer soundPlayer;
    private MediaPlayer effectPlayer;
    private MediaPlayer winPlayer;

    //  sensors
    SensorManager sensorManager;
    /**
     * Null when the device has no proximity sensor; then no listener is registered and the time is
     * never spoken by proximity.
     */
    Sensor proximitySensor;

    //  a private method to show a full message
    private void showMessage(String message) {
        // Called by the ganaste branch with the win text; the "OK" label is passed with a null
        // listener.
        c.a build = new c.a(this);
        build.b(message);
        build.a("OK", null);
        build.b().show();
    }

    /**
     * Same request flow as in MainActivity: runs at startup and from each c() callback of the
     * listener set in onCreate.
     */
    private void requestAd(){
        c_2 adRequest = new c_2.a()
                .b("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .a();
        interstitialAd.a(adRequest);
    }

    // speech events
    public void speak(final String text) {
        //  shut down the last speech engine, if any
        if (tts != null) {
            // Each call discards the previous engine, so a new call cuts off speech still in
            // progress; the text is spoken only once the new engine's asynchronous onInit reports
            // a status other than ERROR.
            tts.shutdown();
        }
        //  initialize the speech engine
        tts=new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR
                if(status != TextToSpeech.ERROR) {
                    //set output language to English
                    Locale locEnglish = new Locale("en");
                    // Rate 0.7 is slower than the normal 1.0 while pitch stays normal; QUEUE_FLUSH
                    // drops anything already queued on this engine.
                    tts.setLanguage(locEnglish);
                    //  interesting setPitch method
                    tts.setPitch(1.0f);
                    //  set speed
                    tts.setSpeechRate(0.7f);
                    //  speak...
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The four-argument speak overload exists only from API 21, so older
                        // devices fall back to the three-argument one.
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                    }
                    else
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });
    }

    //  stops the background music
    public void stopBackgroundMusic() {
        // backgroundPlayer is assigned only in restartBackgroundMusic, so until the first "reset"
        // command this check finds null and nothing happens.
        if (backgroundPlayer != null) {
            backgroundPlayer.release();
        }
    }

    //  restart background music, this method is called when user press the "reset" top button in his browser
    public void restartBackgroundMusic() {
        //  release any instance of backgroundPlayer (if any)
        if (backgroundPlayer != null) {
            // Releasing before replacing keeps two music loops from playing at once.
            backgroundPlayer.release();
        }
        //  play it again, Sam ..
        backgroundPlayer = MediaPlayer.create(this, R.raw.fondo4);
        backgroundPlayer.setLooping(true);
        backgroundPlayer.start();
    }

    @Override
    public void onBackPressed() {
        //  Override to prevent exiting when using hardware navigation buttons
        //  but bring the main activity
        finish();
        // Unlike MainActivity, back leaves this screen: finish, start MainActivity, then
        // interstitialAd.a(); the "home" command repeats the same three steps.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        interstitialAd.a();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //  set a default sonando value
        final SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        final SharedPreferences.Editor editor = defaultSettings.edit();
        // sonando is set to "no" on every creation, including the self-restarts below, so the
        // listener's switch to "si" starts over for each game.
        editor.putString("sonando", "no");
        editor.apply();

        //  init ad
        interstitialAd = new h(this);
        interstitialAd.a("YOUR_AD_UNIT_ID");
        interstitialAd.a(new a_2() {
            @Override
            public void c() {
                requestAd();
            }
        });
        requestAd();

        LinearLayout lin = new LinearLayout(this);
        lin.setOrientation(LinearLayout.VERTICAL); // define orientation
        setContentView(lin);

        // create the webview
        LinearLayout.LayoutParams webViewLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        final WebView web = new WebView(this);
        web.setLayoutParams(webViewLayout);
        //  define which webclient to use
        web.setWebViewClient(new GameWebViewClient());
        WebSettings appSettings = web.getSettings();
        // JavaScript must be on for the page's scripts to run and issue the intent: navigations
        // the client handles.
        appSettings.setJavaScriptEnabled(true);
        // zoom controls
        appSettings.setDisplayZoomControls(true);
        //  load content
        web.loadUrl("file:///android_asset/index.htm");

        // add webview to layout
        lin.addView(web);


        //  Init the SENSOR MANAGER
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        //  get proximity sensor
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (proximitySensor != null) {
            // Registered only when the sensor exists; onDestroy unregisters the same listener
            // object.
            sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    //  Interface to listen for changes.
    //  Implement and use this interface to receive accuracy and data from a specified sensor.
    SensorEventListener proximityListener = new SensorEventListener() {

        //  must be implemented to satisfy the SensorEventListener interface;
        //  unused in this app.
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                //  something is near the sensor: say the time
                if (sensorEvent.values[0] == 0) {
                    // Proximity reads 0 when something is at the near limit; many sensors report
                    // only 0 or their maximum. Hour, minute and second each come from their own
                    // new Date(), so at 14:05:09 the text becomes "it is 14:05 with 09 seconds".
                    SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
                    String strHour = hourFormat.format(new Date());
                    SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
                    String strMinute = minuteFormat.format(new Date());
                    SimpleDateFormat secondFormat = new SimpleDateFormat("ss");
                    String strSeconds = secondFormat.format(new Date());
                    strSeconds = "it is " + strHour + ":" + strMinute + " with " + strSeconds + " seconds";
                    final SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(juego.this.getBaseContext());
                    SharedPreferences.Editor editor = defaultSettings.edit();
                    // The flag only goes from "no" to "si"; the time is spoken whatever its value.
                    if (defaultSettings.getString("sonando", "").equals("no")) {

                        editor.putString("sonando", "si");
                        editor.apply();
                    }
                    //  speak
                    speak(strSeconds);
                }
            }
        }
    };
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //  stop listening to the sensor and release the background music
        sensorManager.unregisterListener(proximityListener);
        stopBackgroundMusic();
    }

    // catches events in javascript and captures they to send them to android
    private class GameWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.toLowerCase().startsWith("intent:")) {
                try {
                    //  create some objects
                    Intent intent;

                    // Each keyword is a plain substring test in its own if, so a URL containing
                    // several keywords runs every matching branch top to bottom.
                    if (url.toLowerCase().contains("bomba")) {
                        //  stop background
                        stopBackgroundMusic();

                        //  play sound
                        effectPlayer = MediaPlayer.create(getBaseContext(), R.raw.bomba1);
                        effectPlayer.start();
                    }
                    // Time-up plays the same bomba1 effect as a bomb hit, then shows a long toast.
                    if (url.toLowerCase().contains("timeup")) {
                        //  stop background
                        stopBackgroundMusic();
                        //  play sound
                        effectPlayer = MediaPlayer.create(getBaseContext(), R.raw.bomba1);
                        effectPlayer.start();
                        Toast.makeText(getBaseContext(), "PERDISTE PORQUE SE ACABO EL TIEMPO !! Tienes que encontrar todas las bombas en menos de 3 minutos",
                                Toast.LENGTH_LONG).show();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                            }
                        }, 4400);
                    }
                    // After 1200 ms the activity relaunches itself with its own starting Intent;
                    // finish followed by startActivity yields a fresh instance whose onCreate
                    // resets sonando.
                    if (url.toLowerCase().contains("termino")) {
                        //  restart the game after a delay
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                Toast.makeText(getBaseContext(), "TH GAME HAS JUST STARTED AGAIN!!",
                                        Toast.LENGTH_LONG).show();
                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);
                            }
                        }, 1200);
                    }
                    if (url.toLowerCase().contains("circlewon")) {
                        //  stop background
                        stopBackgroundMusic();
                        //  play sound
                        effectPlayer = MediaPlayer.create(getBaseContext(), R.raw.bomba1);
                        effectPlayer.start();
                    }
                    if (url.toLowerCase().contains("crosswon")) {
                        //  stop background
                        stopBackgroundMusic();
                        //  play sound
                        effectPlayer = MediaPlayer.create(getBaseContext(), R.raw.aplausos);
                        effectPlayer.start();
                    }
                    if (url.toLowerCase().contains("empate")) {
                        //  stop background
                        stopBackgroundMusic();
                        //  play sound
                        effectPlayer = MediaPlayer.create(getBaseContext(), R.raw.empate);
                        effectPlayer.start();
                    }
                    // The 100 ms post runs interstitialAd.a() on the handler after this callback
                    // returns rather than inside it.
                    if (url.toLowerCase().contains("ad1")) {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                interstitialAd.a();
                            }
                        }, 100);
                    }
                    // After one second it dispatches a synthetic back key down and then up, the
                    // same pair a hardware back press produces.
                    if (url.toLowerCase().contains("adyclose")) {
                        Toast.makeText(getBaseContext(), "El add se mostrara ahorita!!",
                                    Toast.LENGTH_LONG).show();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                                dispatchKeyEvent(event);
                                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                            }
                        }, 1000);
                    }
                    // Prefix removal is case-sensitive while the keyword test is not:
                    // "intent:decirhora:ten past two" speaks "ten past two", but other casing
                    // leaves the prefix in the spoken text.
                    if (url.toLowerCase().contains("decirhora")) {
                        //  get parameter
                        String text = url.replace("intent:decirhora:", "");
                        //  finaly say using java's internal speech tool
                        speak(text);
                    }
                    if (url.toLowerCase().contains("tostar")) {
                        Toast.makeText(getBaseContext(), "simple toast", Toast.LENGTH_LONG).show();
                    }
                    if (url.toLowerCase().contains("undo")) {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                            }
                        }, 100);
                    }
                    // Same self-relaunch as "termino" but after 100 ms and without the toast.
                    if (url.toLowerCase().contains("restart")) {
                        //  restart this activity
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);
                            }
                        }, 100);
                    }
                    // finish only schedules destruction, so the later keyword checks in this same
                    // call still run.
                    if (url.toLowerCase().contains("home")) {
                        //  kill activity
                        finish();
                        //  go to first activity
                        intent = new Intent(getBaseContext(), MainActivity.class);
                        startActivity(intent);
                        interstitialAd.a();
                    }
                    // This is the only path that starts background music in this activity.
                    if (url.toLowerCase().contains("reset")) {
                        //  restart background music
                        restartBackgroundMusic();
                    }
                    //  yupi!! sound
                    if (url.toLowerCase().contains("sonidoyupi")) {
                        //  start the sound
                        soundPlayer = MediaPlayer.create(getBaseContext(), R.raw.limpio3);
                        // soundPlayer plays over any background music; unlike the other effects,
                        // this branch does not stop it.
                        soundPlayer.start();
                    }
                    //  the player won
                    if (url.toLowerCase().contains("ganaste")) {
                        //  stop background
                        stopBackgroundMusic();
                        //  play win sound
                        winPlayer = MediaPlayer.create(getBaseContext(), R.raw.aplausos);
                        winPlayer.start();
                        //  get the elapsed seconds from game
                        url = url.replace("intent:ganaste:", "");
                        // After prefix removal url holds the elapsed seconds: "intent:ganaste:37"
                        // shows "...EN SOLO 37 SEGUNDOS...". If the prefix's casing differs, the
                        // whole URL is inserted instead.
                        showMessage("FELICITACIONES GANASTE EN SOLO " + url + " SEGUNDOS !! Para volver a jugar presiona Arriba la Manita de CLOCKGAMES.EXAMPLE ");
                    }
                    url = url.replace("intent:?pal=", "");
                } catch (Exception e) {
                    // All branches share this try, so an exception in one skips every later
                    // keyword check for that URL.
                    Log.d("JSLogs", "Webview Error:" + e.getMessage());
                }
            } else {
                view.loadUrl(url);
            }
            // Returning true for every URL keeps the WebView from navigating by itself; only
            // non-intent URLs load, through the explicit loadUrl.
            return true;
        }
    }
}
