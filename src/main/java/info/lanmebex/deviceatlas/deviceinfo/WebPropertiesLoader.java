package info.lanmebex.deviceatlas.deviceinfo;

import android.app.Activity;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the browser properties of the device's WebView: the default user agent first (partial),
 * then what JavaScript in a blank page reports about the browser (completed).
 */
class WebPropertiesLoader {
    private static final String TAG = WebPropertiesLoader.class.getName();

    private static final String SCRIPT = "(function(){return {"
            + "userAgent:navigator.userAgent,"
            + "platform:navigator.platform,"
            + "language:navigator.language,"
            + "cookieEnabled:navigator.cookieEnabled,"
            + "hardwareConcurrency:navigator.hardwareConcurrency,"
            + "maxTouchPoints:navigator.maxTouchPoints,"
            + "screenWidth:screen.width,"
            + "screenHeight:screen.height,"
            + "colorDepth:screen.colorDepth,"
            + "devicePixelRatio:window.devicePixelRatio"
            + "};})()";

    private final Activity activity;

    WebPropertiesLoader(Activity activity) {
        this.activity = activity;
    }

    void load(final DataCollectorTask.AsyncResponse callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final JSONObject props = new JSONObject();
                try {
                    props.put("defaultUserAgent", WebSettings.getDefaultUserAgent(activity));
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                }
                callback.partial(new WebProperties(props));

                final WebView webView = new WebView(activity);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        view.evaluateJavascript(SCRIPT, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                try {
                                    JSONObject js = new JSONObject(value);
                                    for (Iterator<String> keys = js.keys(); keys.hasNext(); ) {
                                        String key = keys.next();
                                        props.put(key, js.get(key));
                                    }
                                } catch (JSONException e) {
                                    Log.d(TAG, e.toString());
                                }
                                webView.destroy();
                                callback.completed(new WebProperties(props));
                            }
                        });
                    }
                });
                webView.loadData("<html><body></body></html>", "text/html", null);
            }
        });
    }

    private static class WebProperties extends Properties {
        private final JSONObject props;

        WebProperties(JSONObject props) {
            this.props = props;
        }

        @Override
        JSONObject getProperties() {
            return props;
        }
    }
}
