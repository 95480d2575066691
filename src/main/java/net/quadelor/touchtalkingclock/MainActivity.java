/*
 * Shows a full-screen WebView with JavaScript enabled, loads the bundled intro page half a second
 * after creation, and loops the R.raw.fondo2 music while the activity lives. The page talks back
 * by navigating: IntentUrlClient intercepts every link, treats URLs starting with "intent:" as
 * commands and loads any other URL in the same view. An intent URL containing "juego" tears this
 * activity down and starts the juego activity. backgroundPlayer is created in onCreate and
 * released on that switch or in onDestroy.
 */
package net.quadelor.touchtalkingclock;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.a.d;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;

public class MainActivity extends d {
    h interstitialAd;
    private MediaPlayer backgroundPlayer;

    /**
     * Only the juego branch clears this handler; the delayed intro load is posted on a separate
     * Handler created inside onCreate, not on this one.
     */
    final Handler handler = new Handler();

    /**
     * Builds a c_2 through its builder and passes it to interstitialAd; runs once at startup and
     * again each time the listener's c() callback fires.
     */
    private void requestAd() {
        c_2 adRequest = new c_2.a()
                .b("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .a();
        interstitialAd.a(adRequest);
    }

    //  releases the background music player
    public void releasePlayer(){
        // No null check: relies on onCreate having assigned backgroundPlayer before any caller
        // gets here.
        backgroundPlayer.release();
    }

    /**
     * An empty body means the back key never finishes this activity.
     */
    @Override
    public void onBackPressed() {
        //  Override to prevent exiting when using hardware navigation buttons
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
        // define layout
        LinearLayout.LayoutParams webViewLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // create the webview
        final WebView web = new WebView(this);
        web.setLayoutParams(webViewLayout);
        // The client is installed before any load, so even the intro page's first links pass
        // through IntentUrlClient.
        web.setWebViewClient(new IntentUrlClient());//define which webclient used
        WebSettings appSettings = web.getSettings();
        appSettings.setJavaScriptEnabled(true);
        //  zoom controls
        appSettings.setDisplayZoomControls(true);
        lin.addView(web);
        setContentView(lin);
        // The intro load is posted 500 ms later, after setContentView has attached the layout
        // holding the WebView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //  load intro file
                web.loadUrl("file:///android_asset/intro.htm");
            }
        }, 500);

        //  initialize and start music
        backgroundPlayer = MediaPlayer.create(this.getBaseContext(), R.raw.fondo2);
        // MediaPlayer.create returns an already prepared player, so start can follow at once;
        // looping keeps it playing until it is released.
        backgroundPlayer.setLooping(true);
        backgroundPlayer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //  release the music, also when the screen goes without the "juego" link
        releasePlayer();
    }

    // catches events in javascript and captures they to send them to android
    private class IntentUrlClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Lowercasing makes both the scheme test and the keyword test case-insensitive, so
            // "INTENT:JUEGO" matches as well.
            if (url.toLowerCase().startsWith("intent:")) {
                try {
                    //  create some objects
                    Intent intent;
                    // Music is released before finish so it stops at once rather than when
                    // destruction completes.
                    if (url.toLowerCase().contains("juego")) {
                        //  stop timers
                        handler.removeCallbacksAndMessages(null);

                        //  release media player
                        releasePlayer();

                        //  kill activity
                        finish();

                        //  start play action
                        intent = new Intent(getBaseContext(), juego.class);
                        startActivity(intent);
                    }
                    url = url.replace("intent:?pal=", "");
                } catch (Exception e) {
                    // Any failure is logged under the JSLogs tag and swallowed, so the page stays
                    // open.
                    Log.d("JSLogs", "Webview Error:" + e.getMessage());
                }
            } else {
                view.loadUrl(url);
            }
            // Returning true for every URL stops the WebView from navigating on its own: intent
            // URLs never load, and other pages load only through the explicit loadUrl.
            return true;
        }
    }
}
