/*
 * Shows the terms page in a WebView with an accept row, and hides that row when the
 * TERMS_OF_SERVICE_INITED preference is already true. Accepting enables the data SDK and records
 * acceptance through ConsentManager2 against MainActivity.This. It then asks the main activity to
 * dismiss its privacy screen and closes this one.
 */
package com.dortalix.portableorg;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

public class PrivacyActivity extends Activity {

	WebView webView;
	LinearLayout privacyLayout;
	Button acceptButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_activity_layout);
		
		webView = ( WebView )findViewById( R.id.webView1 );
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebViewClient(new InternalWebViewClient());
		webView.loadUrl("https://terms.example/apps/terms");

		acceptButton = (Button)findViewById( R.id.accept );

		privacyLayout = (LinearLayout) findViewById(R.id.privacy_action);
		if ( privacyLayout != null ) {
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences( getBaseContext() );
			if ( mPrefs != null ) {
				// Once that flag is true, only the terms page is shown, without the accept row.
				if (mPrefs.getBoolean( "TERMS_OF_SERVICE_INITED", false ) )
					if ( privacyLayout != null )
						privacyLayout.setVisibility( View.GONE );
			}
		}


		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String privacyUrl = ConsentManager2.termsUrl;
				// MainActivity.This must be set, since both consent calls and the dismissal go
				// through it.
				ConsentManager2.setDataSdkEnabled( true, MainActivity.This );
				ConsentManager2.setTermsOfServiceInited(MainActivity.This, true);
				// The main activity is told first, so its privacy state is cleared before this
				// activity finishes.
				MainActivity.This.dismissPrivacy();
				PrivacyActivity.this.finish();
			}
		});
	}
}
