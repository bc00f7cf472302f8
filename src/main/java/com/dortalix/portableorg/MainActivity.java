/*
 * Runs a landscape keyboard app. It starts the native audio engine declared at the bottom of the
 * class, builds the piano view and control panel, and turns USB MIDI input into key presses, wheel
 * moves and panel changes. onCreate fills the static references, reads preferences, starts audio
 * setup, creates the main-thread handlers and schedules onLayoutOK three seconds later. UI
 * construction is posted to initHandler and runs after onCreate returns. Permission results arrive
 * in onRequestPermissionsResult; request code 101 feeds consent maps back into applyConsentMap,
 * and 103 starts the consent flow. applyConsentSDK turns a consent map into settings for the ad,
 * measurement and data SDKs.
 */
package com.dortalix.portableorg;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.usb.UsbDevice;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.obrazo.sdk.CRMeasurementSDK;
import com.obrazo.sdk.workers.TrackingManager;
import com.velvovik.adapters.AudienceNetworkSettings;
import com.cleversolutions.ads.AdError;
import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.AdStatusHandler;
import com.cleversolutions.ads.AdViewListener;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.ads.android.CASBannerView;
import com.zalrobex.utils.init.Weplan;

import info.lanmebex.deviceatlas.deviceinfo.DataCollector;
import info.lanmebex.deviceatlas.deviceinfo.DataSender;
import info.lanmebex.deviceatlas.deviceinfo.DataSenderCallback;

import io.huq.sourcekit.HISourceKit;
import io.bravovia.Bravovia;

import it.sephiroth.android.wheel.view.Wheel;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.kshoji.driver.midi.activity.AbstractSingleMidiActivity;
import jp.kshoji.driver.midi.device.MidiInputDevice;
import jp.kshoji.driver.midi.device.MidiOutputDevice;

import kotlin.Unit;

public class MainActivity extends AbstractSingleMidiActivity {
	
	public static final String TERMS_OF_SERVICE_INITED = "TERMS_OF_SERVICE_INITED";
	
    /**
     * hasGrantedLocation checks against this list, so a grant of either fine or coarse location
     * counts as a location grant.
     */
    protected static final List<String> locationPermissions = Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION);
    
    Wheel wheel;

    TextView wheelLabel;
    
    /**
     * Bundle keys that onMidiNoteOn and onMidiNoteOff use to pass the note number and velocity to
     * the main-thread handlers.
     */
    String noteKey = "KEY_NOTE";
    String velocityKey = "KEY_VELOCITY";
    
	/**
	 * Set by initAudio from the device's reported output sample rate, or 48000 when the device
	 * reports none.
	 */
	public static int SampleRate;	
	/**
	 * Passed to the native AudiosIO call in initAudio as the number of players the engine
	 * allocates.
	 */
	public static int PlayerCount = 84;
	public static int MaxInstrCount = 70;
    
    private PianoView pianoView;
    private ControlPanel controlPanel;
    
    /**
     * Each handler is created on the main looper in onCreate and stays null before that;
     * onLayoutOK and onResume check for null for this reason.
     */
    Handler layoutHandler;
    Handler resumeHandler;
    Handler controlChangeHandler;
    Handler initHandler;
    Handler licenseHandler;
    
    Handler noteOnHandler;
    Handler noteOffHandler;
    
	AdHelper adManager;
	
	/**
	 * onCreate sets both This and instance to the same activity; the static getters and
	 * getDataPath read This.
	 */
	@SuppressLint("StaticFieldLeak")
	public static MainActivity This;
	@SuppressLint("StaticFieldLeak")
	public static MainActivity instance;
	
	Context appContext;
	Handler splashHandler;
	
	SharedPreferences preferences;
	Locale locale;
	
	/**
	 * Set in initUi from BillingManager.isSubscriptionSupported. It decides which branch onResume
	 * takes and whether showExitDialogAd shows anything.
	 */
	private boolean licensed = false;
	private BillingManager licenseManager;
	/**
	 * False until the first onLayoutOK, which alone does the one-time key selection and panel
	 * refresh.
	 */
	private boolean layoutDone = false;
	
	private String countryCode;


	private SampleSource samples;
	private int micVolume = 0;
	
	private boolean bannerShown = false;
	
	/**
	 * Copy of the last consent map applyConsentMap applied; an equal map on a later call makes it
	 * return before touching any SDK.
	 */
	private Map<String, Boolean> consentStates = null;
	
	
	static {
        // Loads the native library when the class initializes, before any of the native methods
        // declared at the end of the class can be called.
        System.loadLibrary("AudiosIO");
    }
	
	public static String getDataPath() {
		// Returns an empty string while no activity exists yet. The trailing slash lets callers
		// append a file name directly.
		return This != null ? This.getExternalFilesDir(null).getAbsolutePath() + "/" : "";
	}

	public static MainActivity getInstance() {
		return This;
	}
	
	/**
	 * Only checks that the public Music directory exists, not the PortableORG subfolder. If the
	 * Music directory is missing, falls back to the app's external files path.
	 */
	public static String getMusicPath() {
		String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
		File f = new File(path);
		if (f.exists())
			return path + "/PortableORG/";
		return getDataPath();
	}
	
	/**
	 * Compares class names of running services. On current Android versions getRunningServices
	 * reports only the caller's own services, which is enough for this app's own service.
	 */
	public static boolean isServiceRunning(String serviceClassName, Context context) {
	    final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

	    for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {

	        if (serviceClassName.equals(runningServiceInfo.service.getClassName())){
	            return true;
	        }
	    }
	    return false;
	}
	
	void rateApp() {
		openGooglePlay(this, "com.dortalix.portableorg");
	}
	
	/**
	 * The control panel is optional here, but pianoView must already be inflated, so call this
	 * only after initUi has found the views.
	 */
	void setLayoutWeights(float controlPanelWeight, float pianoViewWeight) {
		if (controlPanel != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) controlPanel.getLayoutParams();
			lp.weight = controlPanelWeight;
			controlPanel.setLayoutParams(lp);
		}		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pianoView.getLayoutParams();
		lp.weight = pianoViewWeight;
		pianoView.setLayoutParams(lp);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState); 
		
		// Locks landscape; onConfigurationChanged re-requests it if the device still reports
		// portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		This = this;
		instance = this;
		appContext = getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		// A stored mic volume above zero, together with full permissions, makes startAudioSetup
		// open the engine with audio input.
		micVolume = preferences.getInt("PREF_MICVOLUME", 0);
		// Only starts the location service when fine location is already granted; no permission is
		// requested here.
		if (isFineLocationGranted())
			startLocationService();

		layoutHandler = new Handler(Looper.getMainLooper());
		resumeHandler = new Handler(Looper.getMainLooper());

		controlChangeHandler = new Handler(Looper.getMainLooper());
		initHandler = new Handler(Looper.getMainLooper());
		licenseHandler = new Handler(Looper.getMainLooper());
		
		// Must come after initHandler is created on the line above, because startAudioSetup ends
		// in initUi, which posts to initHandler.
		startAudioSetup();

		// Runs on the thread that created it, the main thread here, so piano view changes from
		// MIDI callbacks happen on the UI thread.
		noteOnHandler = new Handler(new Handler.Callback() {
			@Override
		    public boolean handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				
				PianoView pv = getPianoView(MainActivity.this);
				int octaveCount = pv.getOctaveCount();
				// Map the incoming MIDI note onto the keys shown by the piano view
				int val = bundle.getInt(noteKey) - (8 - octaveCount) * 12;
				// With 5 octaves the shift is (8-5)*12 = 36. Note 60 maps to key 24. Note 100 maps
				// to 64, which is at or above 60 and wraps once to 4. Notes below the shift
				// produce negative values, which are passed on unchanged.
				int maxval = octaveCount * 12;
				if (val >= maxval)
					val -= maxval;
				int velocity = bundle.getInt(velocityKey);
				float keyVolume = pv.getVolume();
				// Mixes velocity and a fixed level by the view's volume (0..10). Volume 5 with
				// velocity 100 gives 50+50 = 100. Volume 10 gives the raw velocity. Volume 0
				// always gives 100.
				pv.setKeyPressure(val, keyVolume * velocity / 10.0f + (10.0f - keyVolume) * 10.0f);
		        // Returning false lets the Handler's own handleMessage run afterward; the plain
		        // Handler here does nothing there.
		        return false;
		    }
		});

		noteOffHandler = new Handler(new Handler.Callback() {
			@Override
		    public boolean handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				
				PianoView pv = getPianoView(MainActivity.this);
				// Uses the same octave shift and single wrap as note-on, then marks the mapped key
				// through setKeyPressed with true.
				int val = bundle.getInt(noteKey) - (8 - pv.getOctaveCount()) * 12;
				int maxval = pv.getOctaveCount() * 12;
				if (val >= maxval)
					val -= maxval;
				getPianoView(MainActivity.this).setKeyPressed(val, true);
		        return false;
		    }
		});

		locale = Locale.getDefault();
		countryCode = locale.getCountry();
		
		splashHandler = new Handler(Looper.getMainLooper());
		// Runs onLayoutOK after three seconds whether or not the UI post in initUi has completed;
		// onLayoutOK tolerates null views.
		splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	onLayoutOK();
            }
        }, 3000);
	}

	static boolean isLicensed(MainActivity instance) {
		return instance.licensed;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 to 5 are the cases in onOptionsItemSelected; the fourth argument sets the
        // display order.
        menu.addSubMenu(0,1,0, getString(R.string.ads_suppression));
        menu.addSubMenu(0,2,1, getString(R.string.other_apps));
        menu.addSubMenu(0,3,2, getString(R.string.developer_website));
        menu.addSubMenu(0,4,3, getString(R.string.leaveToRate));
        menu.addSubMenu(0,5,4, getString(R.string.stop_playback));

        return true;
    } 
      
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 1:
            	// Id 1 posts the share chooser with the application context; onSharePressed adds
            	// NEW_TASK, which that context needs.
            	layoutHandler.post(new Runnable() {
                    public void run() {
                    	onSharePressed(appContext);
                    }
                }); 
                return true;                
            case 2:
                startActivity(new Intent(This, AdsActivity.class));
                return true;
            case 3:
            	layoutHandler.post(new Runnable() {
                    public void run() {
                    	onDeveloperWebsitePressed(MainActivity.this);
                    }
                });
                return true;
            case 4:
                rateApp();
                return true;                
            case 5:
                // Needs controlPanel to be inflated; the menu can only be opened after initUi has
                // built the layout.
                controlPanel.stopPlayback();
                return true;                
            default :
                return super.onOptionsItemSelected(item);
        }
    }
    
	/**
	 * These static accessors take the activity explicitly, so the anonymous runnables in this
	 * class reach private fields through them.
	 */
	static ControlPanel getControlPanel(MainActivity instance) {
		return instance.controlPanel;
	}

	static BillingManager getLicenseManager(MainActivity instance) {
		return instance.licenseManager;
	}

	static PianoView getPianoView(MainActivity instance) {
		return instance.pianoView;
	}

	static SampleSource getSampleStore(MainActivity instance) {
		return instance.samples;
	}

	static void setControlPanel(MainActivity instance, ControlPanel controlPanel) {
		instance.controlPanel = controlPanel;
	}

	static void setLicenseManager(MainActivity instance, BillingManager manager) {
		instance.licenseManager = manager;
	}

	static void setLicensed(MainActivity instance, boolean licensed) {
		instance.licensed = licensed;
	}

	static void setPianoView(MainActivity instance, PianoView pianoView) {
		instance.pianoView = pianoView;
	}

	static void setSamples(MainActivity instance, SampleSource samples) {
		instance.samples = samples;
	}
	
	/**
	 * checkAllPermissions(true) may show the system dialog, but it returns at once. Audio
	 * therefore starts without input unless every permission is already granted and micVolume is
	 * positive. The 103 result handler does not reopen audio afterward.
	 */
	void startAudioSetup() {
		if (checkAllPermissions(true)) {
			if (micVolume > 0)
				initAudio(true);
			else
				initAudio(false);
		} else
			initAudio(false);
        initUi();
	}
	
	void initUi() {
    	// Posted rather than run directly, so the content view is set after onCreate returns. The
    	// order matters: samples exist before the panel is wired to them, and views are found
    	// before setLayoutWeights reads their layout params.
    	initHandler.post(new Runnable() {
    		@Override
            public void run() {
    			setLicenseManager(MainActivity.this, new BillingManager(getApplicationContext()));
    			// Records whether subscriptions are supported as the licensed flag; onResume and
    			// showExitDialogAd branch on it.
    			setLicensed(MainActivity.this, getLicenseManager(MainActivity.this).isSubscriptionSupported());
    			Log.v("LicenseManager", String.valueOf(isLicensed(MainActivity.this)));
    			
    			setSamples(MainActivity.this, new SampleSource());
    			setContentView(R.layout.main_activity);
    			
    			wheel = (Wheel) findViewById(R.id.wheel);
    	    	setPianoView(MainActivity.this, (PianoView) findViewById(R.id.pianoView));
    			setControlPanel(MainActivity.this, (ControlPanel) findViewById(R.id.controlPanel));

    			wheelLabel = (TextView) findViewById(R.id.wheelLabel);
    			if (wheel != null) {
    				wheel.setTextView(wheelLabel);
    			}
    			if (InstrumentPanel.instance != null)
    				getSampleStore(MainActivity.this).setLoopFlags(InstrumentPanel.instance.getLoopFlags());
    			setLayoutWeights(0.5f, 0.5f);
    			
    			if (getControlPanel(MainActivity.this) != null) {
	    			// Gives the control panel the sample source, then has it load key, sound,
	    			// dual, rhythm and player samples in that order; setOwnerPanel comes before
	    			// the player samples.
	    			getControlPanel(MainActivity.this).setSampleSource(getSampleStore(MainActivity.this));
	    			getControlPanel(MainActivity.this).initKeySamples(getSampleStore(MainActivity.this));
	    			getControlPanel(MainActivity.this).initSoundSamples(getSampleStore(MainActivity.this));
	    			getControlPanel(MainActivity.this).initDualSamples(getSampleStore(MainActivity.this));
	    			getControlPanel(MainActivity.this).initRhythmSamples(getSampleStore(MainActivity.this));
	    			getControlPanel(MainActivity.this).setOwnerPanel(getControlPanel(MainActivity.this));
	    			getControlPanel(MainActivity.this).initPlayerSamples(getSampleStore(MainActivity.this));
	    			getControlPanel(MainActivity.this).setKeepScreenOn(true);
    			}

    			getPianoView(MainActivity.this).setKeepScreenOn(true);
    			
    			PianoView.instance.previousOctave();
    			PianoView.instance.nextOctave();
    			
    			// Any failure creating the ad helper leaves adManager null. Every later use checks
    			// for null.
    			try {
		    		adManager = new AdHelper(MainActivity.this, false);
		    	} catch (Exception e) { } 
    			
    			// Without audio permissions the consent flow waits for the 103 permission result,
    			// which calls startLicenseCheck.
    			if (hasAudioPermissions())
    				startLicenseCheck();
    		}
        });
    }
	
	@SuppressWarnings("unused")
	void startLocationService() {
		// Skips the start when the service is already listed as running. Any exception from
		// startService is swallowed, so a failed start goes unnoticed.
		if (!isServiceRunning(LocationUpdateService.class.getName(), getApplicationContext())) {
			Intent serviceIntent = null;
			try {
				serviceIntent = new Intent(getApplicationContext(), LocationUpdateService.class);
				startService(serviceIntent);
			} catch (Exception e) { }
		}
	}
	
	@SuppressWarnings("ResultOfMethodCallIgnored")
	boolean checkAllPermissions(boolean request) {
		int writeStorage;
		String permissionStorage;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
	        permissionStorage = Manifest.permission.READ_MEDIA_AUDIO;
	    else
	    	permissionStorage = Manifest.permission.READ_EXTERNAL_STORAGE;

	    int readStorage = ContextCompat.checkSelfPermission(appContext, permissionStorage);
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
	    	writeStorage = ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    else
	    	writeStorage = 0;
	    
	    int recordAudio = ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO);
	    int readPhoneState = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE);
	    int coarseLocation = ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION);
	    
	    if (readStorage != PackageManager.PERMISSION_GRANTED || 
	    	writeStorage != PackageManager.PERMISSION_GRANTED ||
	    	recordAudio != PackageManager.PERMISSION_GRANTED || 
	    	readPhoneState != PackageManager.PERMISSION_GRANTED ||
	    	coarseLocation != PackageManager.PERMISSION_GRANTED ) 
	    {
	        if (request) { 
	            // Below API 33 the request carries five permissions, with write storage second;
	            // from 33 it carries four. The 103 handler checks only the first four results.
	            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
	            	ActivityCompat.requestPermissions(this,
	            		new String[] { 
		        				permissionStorage,
		        				Manifest.permission.WRITE_EXTERNAL_STORAGE,
		    	    	        Manifest.permission.RECORD_AUDIO,
		                        Manifest.permission.READ_PHONE_STATE,
		                        Manifest.permission.ACCESS_COARSE_LOCATION
	            		}, 103);
	            else
	            	ActivityCompat.requestPermissions(this,
	    	            	new String[] {
	    		        			permissionStorage,
	    	    	    	        Manifest.permission.RECORD_AUDIO,
	    	                        Manifest.permission.READ_PHONE_STATE,
	    	                        Manifest.permission.ACCESS_COARSE_LOCATION
	    	            	}, 103);
	        } 
	        return false;
	    }
	    return true;
	}

	public void initAudio(boolean readAudio)
    {
		@SuppressWarnings("DataFlowIssue") AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Both properties come back as decimal strings or null. A non-numeric string would make
        // the parseInt calls below throw.
        String nativeSRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        String nativeSCount = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        if (nativeSRate == null)
        	nativeSRate = "48000";
        if (nativeSCount == null)
        	nativeSCount = "512";
        String libraryPath = getPackageResourcePath();

        SampleRate = Integer.parseInt(nativeSRate);
        int mBufferSize = Integer.parseInt(nativeSCount);
        // Caps the buffer at 1024 frames. A device reporting 1920 runs with 1024; a device
        // reporting 240 keeps 240.
        if (mBufferSize > 1024)
        	mBufferSize = 1024;
		// Device id 0 and the APK path go to the native engine along with the rate, capped buffer,
		// player count and input flag.
		AudiosIO(0, libraryPath, SampleRate, mBufferSize, PlayerCount, readAudio);
        // Logs the reported frame count, not the capped value passed to the engine.
        Log.v("BufferSize :", nativeSCount);
    }

	public static void openGooglePlay(Context context, String packageName) {
		// Tries the store app's market scheme first. If starting it throws, it falls back to the
		// web details page.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + packageName));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception ex) {			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			context.startActivity(intent);
		}
	}

	public static void openApp(Context context, String packageName) {
	    // Same two-step market-then-web flow as openGooglePlay.
	    try {
	        Intent i = new Intent(Intent.ACTION_VIEW);
	        i.setData(Uri.parse("market://details?id=" + packageName));
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(i);
	    } catch (Exception anfe) {
	        String url = "https://play.google.com/store/apps/details?id=" + packageName;
	        Intent i = new Intent(Intent.ACTION_VIEW);
	        i.setData(Uri.parse(url));
	        context.startActivity(i);
	    }
	}
    
    /**
     * Sends plain text with the app name as subject and the store link as body. Both intents carry
     * NEW_TASK, so any Context can call it.
     */
    public static void onSharePressed(Context context)
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dortalix.portableorg" + "\n");
        final Intent intent = Intent.createChooser(share,
                context.getString(R.string.share_title));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
	public static void onDeveloperWebsitePressed(Context context)
	{
		String url = "https://www.developer.example";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		// When nothing can open the link, the exception is swallowed and nothing is shown.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			
		}
	}

	void startLicenseCheck() {
    	// Delegates to the ConsentManager2 singleton; no billing or license work happens here.
    	ConsentManager2.getInstance().initConsent();
	}
	    
	/**
	 * Does not call super, so back never finishes the activity directly. The exit dialog decides,
	 * and any failure showing it exits at once.
	 */
	@Override  
	@SuppressLint("MissingSuperCall")
	public void onBackPressed() {
		try {
			showExitDialog();
		} catch (Exception e) {
			exitApp();
		}
	}

	public void showExitDialog() {
		try {
			// The message targets a main-thread handler whose only action is exitApp, so sending
			// it from the dialog closes the app.
			Message message = Message.obtain(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					exitApp();
				}
			});
			new ExitDialog(this, getResources(), "", message).show();
		} catch (Exception e) {
			exitApp();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The interstitial is shown whenever the helper reports it ready, regardless of the
		// licensed flag.
		if (AdHelper.getInstance(this).isAdReady()) {
			AdHelper.getInstance(this).showInterstitial();
		}
		
    	// Both branches re-run panel setup and layout. Only unlicensed runs resume ads, call
    	// onLayoutOK now and again after five seconds.
    	if (licensed) {
    		if (controlPanel != null) {
    			controlPanel.requestSetup();
    			controlPanel.requestLayout();
    		}
    		if (pianoView != null)
    			pianoView.requestLayout();
    	} else {
			if (adManager != null)
				adManager.resume();
			
        	if (controlPanel != null) {
    			controlPanel.requestSetup();
    			controlPanel.requestLayout();
        	}
        	if (pianoView != null)
    			pianoView.requestLayout();
        	
			onLayoutOK();
			
			// resumeHandler is null only if onResume runs before onCreate has created it.
			if (resumeHandler == null)
				return;
        	resumeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	onLayoutOK();
                }
            }, 5000);
    	}
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	}
		    	
	public String getDefaultLocale() {
		// Uses the locale captured in onCreate; for example "en_US".
		return locale.toString();
	}
	
	/**
	 * Narrower than checkAllPermissions: ignores write storage and location, so consent can start
	 * while location is still missing.
	 */
	protected boolean hasAudioPermissions() {
		String permissionStorage;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
	        permissionStorage = Manifest.permission.READ_MEDIA_AUDIO;
	    else
	    	permissionStorage = Manifest.permission.READ_EXTERNAL_STORAGE;
	    int readStorage = ContextCompat.checkSelfPermission(appContext, permissionStorage);
	    int recordAudio = ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO);
	    int readPhoneState = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE);
	    return (readStorage == PackageManager.PERMISSION_GRANTED) &&
		       (recordAudio == PackageManager.PERMISSION_GRANTED) &&
		       (readPhoneState == PackageManager.PERMISSION_GRANTED);
	}

	public void onLayoutOK() {
		// The first call queues selection of key 0 and refreshes instrument panels. It returns
		// before setting layoutDone when the handler doesn't exist yet.
		if (!layoutDone) {
       		if (layoutHandler == null)
       			return;
			layoutHandler.post(new Runnable() {
				public void run() {
					if (getControlPanel(MainActivity.this) != null)
						getControlPanel(MainActivity.this).selectPianoKey(0);
				}
			});
			
			if (InstrumentPanel.instance != null)
				InstrumentPanel.instance.refreshPanels();
		}
		layoutDone = true;
		// Runs on every call. It scrolls to octave 3, steps one octave each way and recomputes key
		// bounds, so repeated calls from the splash timer, onResume and hideSplash return the view
		// to the same place.
		if (pianoView != null) {
			pianoView.scrollToOctave(3);
			pianoView.nextOctave();
			pianoView.previousOctave();
		}
		if (controlPanel != null) {
			controlPanel.updateKeyBounds();
		}
		
	}

	public boolean isLicenseOK(String key) {
		// The key argument is ignored. Unlike the overload below, this needs licenseManager to be
		// set already.
		return licenseManager.isSubscriptionSupported();
	}
	
	public boolean isLicenseOK() {
		if (licenseManager != null)
			return licenseManager.isSubscriptionSupported();
		return false;
	}
	
	public boolean isDataEnabled() {
		// The flag defaults to false when the preference was never written.
		return preferences.getBoolean("DATA_SDK_ENABLED", false);
	}

	public float onSliderValueChange(int slider, int value) {
		// Slider 1 sets the mixer level and slider 2 goes to the control panel. Slider 3 becomes a
		// ratio, so 75 gives 0.75. Other slider numbers do nothing, and the return value is always
		// 0.
		if (slider == 1) {
			MixerPanel.instance.setSliderLevel(value);
		} else if (slider == 2) {
			controlPanel.onSliderChanged(value);
		} else if (slider == 3) {
			MixerPanel.instance.setSliderRatio(value / 100.0f);
		}
		return 0.0f;
	}

	@Override
	public void onMidiNoteOn(@NonNull MidiInputDevice sender, int cable, int channel, int note, int velocity) {
		// Packs the note into a Bundle and sends it to noteOnHandler, so the piano view is changed
		// on the main thread and not in the MIDI callback.
		Message noteMsg = new Message();
		Bundle extras = new Bundle();
		extras.putInt(noteKey, note);
		extras.putInt(velocityKey, velocity);
		noteMsg.setData(extras);
		noteOnHandler.sendMessage(noteMsg);
	}

	@Override
	public void onMidiNoteOff(@NonNull MidiInputDevice sender, int cable, int channel, int note, int velocity) {
		Message noteMsg = new Message();
		Bundle extras = new Bundle();
		extras.putInt(noteKey, note);
		extras.putInt(velocityKey, velocity);
		noteMsg.setData(extras);
		noteOffHandler.sendMessage(noteMsg);
	}
	
	@Override
	public void onMidiPitchWheel(@NonNull MidiInputDevice sender, int cable, int channel, int bend) {
		// MIDI bend runs 0..16383 with 8192 as center. 8192 gives 0, 16383 gives 1.0, and 0 gives
		// about -1.0001. This runs on the calling thread and needs wheel, which initUi sets.
		wheel.setMidiValue((bend - 8192.0f) / 8191.0f);
	}

	@Override
	public void onMidiControlChange(@NonNull MidiInputDevice sender, int cable, int channel, final int function, final int value) {
		// Posted to the main looper, because it changes panels and the wheel.
		controlChangeHandler.post(new Runnable() {
            public void run() {
        		if (function < 100) {
        			// Below 100 only the last decimal digit counts, so controls 1, 11 and 21 all
        			// drive slider 0; digit 0 drives none. The value 0..127 becomes a percent.
        			int d = function % 10;
        			if (d == 0)
        				return;
        			if (d != 5) {
        				// For example, control 23 has digit 3 and sets panel index 2. Value 64
        				// becomes 64*100/127 = 50 with integer division.
        				InstrumentPanel.instance.setPanelValue(d - 1, value * 100 / 127);
        			} else {
        				// Dual
        				wheel.setMidiValue((value - 64.0f) / 64.0f);
        			}
        		} else {
        			// Controls from 100 upwards shift the octave: even numbers up, odd numbers down
        			if (value == 127) {
            			if (function / 2 * 2 == function)
            				ControlPanel.instance.octaveUp();
            			else
            				ControlPanel.instance.octaveDown();
        			}
        		}
            }
        });
	}
	
	/**
	 * These device and message callbacks are required by the abstract MIDI activity and are left
	 * empty, so those events are dropped.
	 */
	@Override
	public void onMidiInputDeviceAttached(@NonNull MidiInputDevice midiInputDevice) {}

	@Override
	public void onMidiOutputDeviceAttached(@NonNull MidiOutputDevice midiOutputDevice) { }

	@Override
	public void onMidiInputDeviceDetached(@NonNull MidiInputDevice midiInputDevice) { }

	@Override
	public void onMidiOutputDeviceDetached(@NonNull MidiOutputDevice midiOutputDevice) { }

	@Override
	public void onDeviceAttached(@NonNull UsbDevice usbDevice) { }

	@Override
	public void onDeviceDetached(@NonNull UsbDevice usbDevice) { }

	@Override
	public void onMidiPolyphonicAftertouch(@NonNull MidiInputDevice sender, int cable, int channel, int note, int pressure) { }

	@Override
	public void onMidiChannelAftertouch(@NonNull MidiInputDevice sender, int cable, int channel, int pressure) { }

	@Override
	public void onMidiProgramChange(@NonNull MidiInputDevice sender, int cable, int channel, int program) { }

	@Override
	public void onMidiSystemExclusive(@NonNull MidiInputDevice sender, int cable, byte[] systemExclusive) { }

	@Override
	public void onMidiSystemCommonMessage(@NonNull MidiInputDevice sender, int cable, byte[] bytes) { }

	@Override
	public void onMidiSingleByte(@NonNull MidiInputDevice sender, int cable, int byte1) { }

	@Override
	public void onMidiTimeCodeQuarterFrame(@NonNull MidiInputDevice sender, int cable, int timing) { }

	@Override
	public void onMidiSongSelect(@NonNull MidiInputDevice sender, int cable, int song) { }

	@Override
	public void onMidiSongPositionPointer(@NonNull MidiInputDevice sender, int cable, int position) { }

	@Override
	public void onMidiTuneRequest(@NonNull MidiInputDevice sender, int cable) { }

	@Override
	public void onMidiTimingClock(@NonNull MidiInputDevice sender, int cable) { }

	@Override
	public void onMidiStart(@NonNull MidiInputDevice sender, int cable) { }

	@Override
	public void onMidiContinue(@NonNull MidiInputDevice sender, int cable) { }

	@Override
	public void onMidiStop(@NonNull MidiInputDevice sender, int cable) { }

	@Override
	public void onMidiActiveSensing(@NonNull MidiInputDevice sender, int cable) { }

	@Override
	public void onMidiReset(@NonNull MidiInputDevice sender, int cable) { }

	@Override
	public void onMidiMiscellaneousFunctionCodes(@NonNull MidiInputDevice sender, int cable, int byte1, int byte2, int byte3) {
	}

	@Override
	public void onMidiCableEvents(@NonNull MidiInputDevice sender, int cable, int byte1, int byte2, int byte3) { }
	
	public void initTermsOfService(Activity activity, boolean force) {
		// Shows nothing once terms are recorded as set up, unless force is true. The dialog cannot
		// be cancelled and is kept in termsDialog so dismissPrivacy and onDestroy can close it.
		try {
			if (ConsentManager2.isTermsOfServiceInited(appContext) &&
				!force)
				return;
			termsDialog = new TermsDialog(activity);
			termsDialog.setCancelable(false);
			termsDialog.show();
		} catch (Exception ignored) { }
	}
	
	public void applyConsentSDK(Map<String, Boolean> consent) {
		Log.v("onConsentUpdate", consent.toString());
		
		// Applies the map here only when the foreground location choice was already made or fine
		// location is held. Otherwise the map is applied from the 101 permission result after the
		// request below.
		if (ConsentManager2.isForegroundDecided(appContext) ||
			hasFineLocationPermission())
			applyConsentMap(consent, true);

		if (!hasFineLocationPermission())
			requestFineLocationPermission();
		
		// Marks terms as set up on every call, so initTermsOfService skips its dialog afterward
		// unless forced.
		ConsentManager2.setTermsOfServiceInited(appContext, true);

		Log.v("ConsentMap", consent.toString());
		
		// The ad manager, when present, is initialized on both branches; only the consent value
		// passed to CAS differs, 1 when the entry is true and 2 when it is missing or false.
		if (consent.get("Xl5r0JzP") != null &&
			consent.get("Xl5r0JzP")) {
			if (adManager != null)
				adManager.initialize();
			Log.v("UCConsent_CAS", "true");
			CAS.settings.setUserConsent(1);
		} else {
			if (adManager != null)
				adManager.initialize();
			CAS.settings.setUserConsent(2);
			Log.v("UCConsent_CAS", "false");
		}
		            
		// Runs on every call regardless of the consent map, with fixed option values.
		AudienceNetworkSettings.setDataProcessingOptions(new String[] {"LDU"}, 1, 1000);

		// A missing entry is treated like false, so device data is sent only when the entry is
		// present and true.
		if (consent.get("kPR3kb3r") != null && 
			consent.get("kPR3kb3r")) {
			sendDeviceData(this);
		}
	}

	public static void sendDeviceData(final MainActivity a) {
        Context context = a.getApplicationContext();
        // Send at most once a day
        if (System.currentTimeMillis() - ConsentManager2.getDeviceAtlasTimestamp(context) < 24 * 60 * 60 * 1000)
        	return;
        
        try {
			DataCollector collector = new DataCollector("YOUR_DEVICEATLAS_LICENSE_KEY");
			DataSender sender = new DataSender(a, new DataSenderCallback() {

				// Collection complete; remember when it was sent.
				@Override
				public void taskComplete()  {
					// The timestamp is stored only when audio permissions are granted. Without
					// them the daily throttle never starts, and every call collects again.
					if (a != null && 
						a.hasAudioPermissions()) {
						Context context = a.getApplicationContext();
						ConsentManager2.setDeviceAtlasTimestamp(context, System.currentTimeMillis());
					}
				}

				@Override
				public void statusUpdate(String message) { }
			});
			// A run can point the sender at another collector through this preference.
			String endpoint = ConsentManager2.getPreferences(context).getString("DEVICEATLAS_ENDPOINT", null);
			if (endpoint != null)
				sender.setDataCollectorEndpoint(endpoint);
			// The sender is registered as the collector's callback before collection starts, so it
			// receives the results.
			collector.registerCallback(sender);

			// Run the collector.
			collector.collectStats();
		} catch (Exception ignored) { }
	}

	protected boolean hasFineLocationPermission() {
		// Checks the activity's own grant; it does not request anything.
		return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
	
	protected boolean hasCoarseLocationPermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
	
	public void requestFineLocationPermission() {
		// The guard fires when either fine or coarse location is missing, but the request asks
		// only for fine, under code 101.
		if (doesNotHaveLocationPermission())
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
	}

	public void requestBackgroundLocationPermission() {
		// Requires both foreground grants and no earlier decision. The request exists only from
		// API 29, yet the log line is written on every version.
		if (doesHaveLocationPermission() && !ConsentManager2.isBackgroundDecided(appContext)) {
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 102);	
			Log.v("RequestLocationBack", "Request Background Location Android Q");
		} else {
			Log.v("RequestLocation", "have Fine Location permission");
		}
	}

    public void requestCoarseLocationPermission() {
        // Requests coarse location under code 100, which onRequestPermissionsResult does not
        // handle.
        if (doesNotHaveLocationPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
        }
    }

    protected void requestLocationPermissions() {
    	// Advances one step per call: coarse, then fine, then the background dialog. Later steps
    	// happen on later calls, for example from applyConsentMap after a 101 grant.
    	if (!hasCoarseLocationPermission())
    		requestCoarseLocationPermission();
    	else if (!hasFineLocationPermission())
    		requestFineLocationPermission();
    	else {
	    	boolean shouldShow = true;
	        try {
	        	// Below API 29 this is false. If the call throws, the assignment never completes
	        	// and the value stays true.
	        	shouldShow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
	        			&& shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
	        } catch (Exception ignored) {}
	        
	    	if (!doesHaveBackgroundLocationPermission() && 
	    		shouldShow && !ConsentManager2.isBackgroundDecided(appContext)) {
	    		Log.v("ShowLocationRequest", "ShowLocationRequest");
	    		AlertDialog dialog = new AlertDialog.Builder(this)
	                    .setTitle("Background Location Services")
	                    .setMessage(getString(R.string.background_location_message))
	                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            requestBackgroundLocationPermission();
	                        }
	                    })
	                    .setNegativeButton("DON'T SHOW AGAIN", new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                        	requestBackgroundLocationPermission();
	                            ConsentManager2.setBackgroundDecided(appContext, true);
	                        }
	                    })
	                    .show();
	    	}
    	}
    }
    
	@Override
	public void onRequestPermissionsResult(
			  int permsRequestCode,
			  @NonNull String[] permissions,
			  @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        // A grant of either location permission starts tracking, clears the background decision
        // and reapplies vendors with check true, which moves to the next location step. A refusal
        // reapplies them without asking again.
        if (permsRequestCode == 101) {
        	if (hasGrantedLocation(permissions, grantResults)) {
        		startLocationTracking();
        		ConsentManager2.setBackgroundDecided(appContext, false);
        		ConsentManager2.setForegroundDecided(appContext, true);
        		applyConsentMap(ConsentManager2.getInstance().getVendors(), true);
        	} else {
        		ConsentManager2.setForegroundDecided(appContext, true);
        		applyConsentMap(ConsentManager2.getInstance().getVendors(), false);
        	}
        } else if (permsRequestCode == 102) {
        	// Reads the grant back through ConsentManager2 and not from grantResults; it records
        	// the decision only when granted.
        	if (ConsentManager2.isBackgroundLocationGranted(appContext))
        		ConsentManager2.setBackgroundDecided(appContext, true);
        } else if (permsRequestCode == 103) {
        	// Below API 33, indexes 0 to 3 are storage, write storage, record audio and phone
        	// state, and the location result at index 4 is not checked. From 33 they are media
        	// audio, record audio, phone state and coarse location.
        	if ((grantResults.length >= 4) && 
        		grantResults[0] == PackageManager.PERMISSION_GRANTED &&
        		grantResults[1] == PackageManager.PERMISSION_GRANTED &&
        		grantResults[2] == PackageManager.PERMISSION_GRANTED &&
        		grantResults[3] == PackageManager.PERMISSION_GRANTED) {
		        try {
		        	startLicenseCheck();
		        	// MusicFileView.instance may not exist yet. Any exception here, including one
		        	// from startLicenseCheck, is swallowed.
		        	MusicFileView.instance.populateList();
		        } catch (Exception e) { }
        	}
        }
    }
	
	private boolean isFineLocationGranted() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==  PackageManager.PERMISSION_GRANTED) {
        	return true;
        }
		return false;
	}

	public boolean doesNotHaveLocationPermission() {
        boolean fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==  PackageManager.PERMISSION_GRANTED;
        boolean coarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==  PackageManager.PERMISSION_GRANTED;
        return (!fineLocation || !coarseLocation);
	}

	public boolean doesHaveLocationPermission() {
        boolean fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==  PackageManager.PERMISSION_GRANTED;
        boolean coarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==  PackageManager.PERMISSION_GRANTED;
        return (fineLocation && coarseLocation);
	}

	public boolean doesHaveBackgroundLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==  PackageManager.PERMISSION_GRANTED;
	}
	
	private boolean hasGrantedLocation(@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Stops at the first granted location entry, so coarse alone returns true. Expects both
		// arrays to have the same length.
		int count = permissions.length;
		for (int i = 0; i < count; i++) {
			String permission = permissions[i];
			int grantResult = grantResults[i];
			if (locationPermissions.contains(permission) && grantResult == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}
	
	void startLocationTracking() {
		startLocationService();
	}

	public int getWheelWidth() {
		// Looks the wheel up lazily. Before the layout exists it returns 40, and before
		// measurement the view reports width 0.
		if (wheel == null)
			wheel = (Wheel) findViewById(R.id.wheel);
		if (wheel != null)
			return wheel.getWidth();
		return 40;
	}

	public void resetWheel() {
		if (wheel != null)
			wheel.trackMotionScroll(0);
	}
	
	@Override
    public void onPause() {
		// Clears the key selection before pausing, so no keys stay held while the activity is not
		// visible.
		if (controlPanel != null)
			controlPanel.clearKeySelection();
        super.onPause();  
    }
	
    
	private TermsDialog termsDialog;
	
	public void dismissPrivacy() {
		try {
			if (termsDialog != null &&
				termsDialog.isShowing())
				termsDialog.dismiss();
		} catch (Exception e) { }
	}
	
	@Override
	public void onDestroy() {
		// Dismisses the terms dialog first, so it is not left attached to a destroyed window.
		// Failures here don't prevent the banner and billing cleanup that follows.
		try {
			if (termsDialog != null) {
				termsDialog.dismiss();
				termsDialog = null;
			}
		}catch (Exception ignored) { }
		try {
	        if (bannerView != null) {
	        	bannerView.destroy();
	        }
			if (licenseManager != null)
				licenseManager.release();

	        super.onDestroy();
		} catch (Exception ignored) { }
	}

    public void onDonatePressed() {
       	// The locale's country code is appended as the lc parameter; a locale without a country
       	// gives an empty value.
       	String payPalURL = "https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID&lc=" + countryCode;
 		Intent myIntent = new Intent(Intent.ACTION_VIEW);
 		myIntent.setData(Uri.parse(payPalURL));
 		startActivity(myIntent);
    } 
	
	public void shareAudio(String path) {
		// A null or empty path and a missing file both show the same toast and return without
		// sharing.
		if (path == null || path.length() == 0) {
			Toast.makeText(appContext, appContext.getString(R.string.audio_shared), Toast.LENGTH_SHORT).show();
			return;
		}
		File f = new File(path);
		if (!f.exists()) {
			Toast.makeText(appContext, appContext.getString(R.string.audio_shared), Toast.LENGTH_SHORT).show();
		    return;
		}
		try {
			// The authority must match the provider declared for this package: the package name
			// plus the fixed suffix.
			Uri uriToImage = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".my.package.name.provider", f);
	
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("audio/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
			// setFlags replaces any earlier flags. The read grant lets the receiving app open the
			// content URI.
			shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
		} catch (Exception e) { }
	}
	
	public void showExitDialogAd() {
		// Unlike showAd, this checks the licensed flag and shows nothing for licensed runs.
		if (!licensed && (adManager != null))
			adManager.showInterstitial();
	}
	
	public SampleSource getSamples() {
		return samples;
	}

	private SoundPlayer soundPlayer;

	/**
	 * The sound player the piano keys play through; made on first use, once the samples exist.
	 */
	public SoundPlayer getSoundPlayer() {
		if (soundPlayer == null)
			soundPlayer = new SoundPlayer(0, this);
		return soundPlayer;
	}

	/**
	 * Small screens get the compact layout.
	 */
	public boolean isCompactMode() {
		// SMALL and NORMAL screens count as compact, as does an UNDEFINED size of 0; LARGE and
		// XLARGE do not.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}
    
	public void showBanner() {
		// With no consent manager, or with subscriptions supported, any existing banner is hidden
		// and none is created.
		if (ConsentManager2.getInstance() == null || 
			BillingManager.getInstance(appContext).isSubscriptionSupported()) {
			if (bannerView != null) 
				bannerView.setVisibility(View.GONE);
			return;
		}
		try {
			// The first call creates the banner in the top end corner over the content with
			// autoload. Later calls only make it visible, bring it forward and re-enable autoload.
			if (bannerView == null) {
				bannerView = new CASBannerView(this, CAS.getManager());
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.TOP | Gravity.END;
				layoutParams.setMargins(0, 0, 0, 0);
				addContentView(bannerView, layoutParams);
				bannerView.setSize(AdSize.BANNER);
				bannerView.setAdListener(new AdViewListener() {
				    @Override
				    public void onAdViewLoaded(@NonNull CASBannerView castASCreativeView) {
				        Log.v("Banner", "onAdViewLoaded");
				    }

				    @Override
				    public void onAdViewFailed(@NonNull CASBannerView castASCreativeView, @NonNull AdError castASError) {
				        Log.e("Banner", "onAdViewFailed: " + castASError.getMessage());
				    }

				    @Override
				    public void onAdViewPresented(@NonNull CASBannerView castASCreativeView, @NonNull AdStatusHandler castASStatusHandler) {
				        Log.v("Banner", "onAdViewPresented");
						// Brings the banner above other views when an ad shows, then asks the
						// control panel to lay out again.
						castASCreativeView.setVisibility(View.VISIBLE);
						castASCreativeView.bringToFront();
						if (getControlPanel(MainActivity.this) != null)
							getControlPanel(MainActivity.this).requestLayout();
				    }

				    @Override
				    public void onAdViewClicked(@NonNull CASBannerView castASCreativeView) {
				        Log.v("Banner", "onAdViewClicked");
				    }

				});
				bannerView.setAutoloadEnabled(true);
			} else {
				bannerView.setVisibility(View.VISIBLE);
				bannerView.bringToFront();
				bannerView.setAutoloadEnabled(true);
			}
		} catch (Exception ignored) {}
	}

	public void hideAds(boolean hideAll) {
		if (controlPanel == null)
			return;
		// Despite the parameter's name, this only toggles the control panel's hidden state to
		// match hideAll; it does not touch the banner.
		if (hideAll) 
			controlPanel.setControlsHidden(true);
		else
			controlPanel.setControlsHidden(false);
	}
	
	private CASBannerView bannerView;
	private void applyConsentMap(Map<String, Boolean> consent, boolean check) {
		// The location step is queued even when the map is null or unchanged, so the permission
		// chain still moves forward.
		if (check) {
			MainActivity.this.runOnUiThread(new Runnable() {
				public void run() {
			    	requestLocationPermissions();
				}
			});
		}
		
		if (consent == null)
			return;
		
		// Nothing to do when the consent has not changed since the last call
		if (consentStates != null &&
			consentStates.equals(consent)) {
			return;
		}
		
		// Initialization runs again for every changed map, before the per-entry switches.
		Bravovia.initialize(appContext, "YOUR_BRAVOVIA_ASSET_KEY", true, success -> onBravoviaInitialized(success));
		// Each entry turns its SDK on when present and true. A missing entry counts as false and
		// turns the SDK off.
		if (consent.get("niUDqsOS") != null && 
			consent.get("niUDqsOS")) {
			CRMeasurementSDK.startMeasuring(appContext, new TrackingManager.OnCompleteListener() {
				public void onCompleted(boolean completed) {
					Log.v("CRMeasureCompleted", String.valueOf(completed));
				}
			});
			Log.v("UCConsent_ObraZo", "true");
		} else {
			CRMeasurementSDK.stopMeasuring(appContext);
			Log.v("UCConsent_ObraZo", "false");
		}
				
		if (consent.get("9ZzbbcpP") != null && 
			consent.get("9ZzbbcpP")) {			
			HISourceKit.getInstance().recordWithAPIKey("YOUR_HUQ_API_KEY", appContext);
			Log.v("UCConsent_Huq", "true");
		} else {
			HISourceKit.getInstance().stopRecording();
			Log.v("UCConsent_Huq", "false");
		}
		
		if (consent.get("16cMsobC") != null && 
			consent.get("16cMsobC")) {			
			Weplan.Sdk.enable(this);
			Log.v("UCConsent_Weplan", "true");
		} else {
			Weplan.Sdk.disable(this);
			Log.v("UCConsent_Weplan", "false");
		}

		// Copies the entries instead of keeping the caller's map, so a later change to that same
		// map still differs from this snapshot and gets applied.
		if (consentStates == null)
			consentStates = new HashMap<>();
		else
			consentStates.clear();
		consentStates.putAll(consent);
	}
	
	/**
	 * Bravovia's callback is a Kotlin function, so it must return Unit.INSTANCE.
	 */
	private static Unit onBravoviaInitialized(Boolean success) {
    	Log.v("Bravovia", "initialized");
		return Unit.INSTANCE;
	}
    
	public void exitApp() {
		// Clears held keys before finish; any exception is swallowed.
		try {
			controlPanel.clearKeySelection();
			finish();
		} catch (Exception ignored) { }
	}
	
	public void startActivity(String action) {
		// Builds an implicit intent from the action alone and starts it through the static
		// activity reference with NEW_TASK.
		Intent intent = new Intent();
		intent.setAction(action);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		This.startActivity(intent);
	}

	public void openWebsite(String website) {
		// If no app opens the URL, it falls back to ButtonPanel.openInstagram.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(website));
			This.startActivity(intent);
		} catch (Exception ignored) { 
			ButtonPanel.openInstagram(this);
		}
	}
	
	public void openOptions() {
		// Posting lets the menu open after the current UI event has finished.
		layoutHandler.post(new Runnable() {
			public void run() {
				MainActivity.this.openOptionsMenu();
			}
        });
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Only landscape is accepted; any switch to portrait requests landscape again.
	    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
	}
	
	int getBannerHeight() {
		// Returns 0 when no banner exists, and also before the banner is measured.
		if (this.bannerView != null)
			return this.bannerView.getHeight();
		return 0;
	}
	
	public void hideSplash() {
		// Runs the same layout completion as the splash timer, with any exception swallowed.
		try {
			onLayoutOK();
		} catch (Exception e) { }
	}
	
	@SuppressWarnings("unused")
	protected void hideBanner() {
        try {
    		if (bannerView == null)
    			return;
    		Log.v("HideBanner", "Hide");
			bannerView.setVisibility(View.GONE);
			// bannerShown is only cleared here.
			bannerShown = false;
        } catch (Exception e) { }
	}

	public void showAd() {
		// Shows an interstitial whenever the helper exists, without checking the licensed flag.
		if (adManager != null)
			adManager.showInterstitial();
	}

    /**
     * Implemented in the native library loaded in the static block. Where a method takes
     * controlIndex, it picks one of the engine's players.
     */
    public static native void onCrossfader(int controlIndex, int value);
    
    public static native void setKeyBounds(int firstKey, int lastKey, int octaves);

	public static native void seek(double seconds);
	public static native void setTempo(float amount);
	public static native void setPlaybackVolume(float amount);
	public static native void setRhythmVolume(float amount);
	
	public static native boolean isPlaying(int controlIndex);
	
	public static native int getPositionMs(int controlIndex);
	public static native int getDurationMs(int controlIndex);
	public static native float getVolume(int controlIndex);
	public static native int getPitchShiftCents(int controlIndex);
	public static native float getSpeed(int controlIndex);

	public static native int getSongPositionMs();
	public static native int getSongDurationMs();

	public static native boolean isPlayingSong();
	public static native int getInstanceCount();
	public static native boolean isPlayLoopEnabled();
	
	public static native boolean isEndOfFile(int controlIndex);
	
    public static native void openSample(int controlIndex, long [] sample, double volume, boolean toLoop, boolean value);
    public static native void onStopDual(int controlIndex);
    public static native void onStop(int controlIndex);
    public static native void openStartPlayingRhythm(long [] rhythm, double volume, double duration, double note, boolean toPlay);
    public static native void onPlayPauseDual(int controlIndex, double index, double volume, boolean value);
    public static native void stopRhythm(boolean v);
	
	public static native int getProgress();
	public static native void initRecorder(String filePath);
	public static native void startStopRecord(String filePath, boolean record1);
	public static native void setFX(float v, float v2, float v3, float v4);
    public static native void setEqualizer(float v, float v2, float v3);
    public static native void setEcho(float v, float v2, float v3, float v4);
    public static native void setReverb(float v, float v2, float v3, float v4);
    public static native void setSoundVolume(float v);
    public static native void setInstrumentVolume(float v);
    
    public static native void setSustainedCPU(boolean v5);
    public static native void enablePlayLoop(boolean v5);
    public static native void onPitchChange(int controlIndex, int v5);
    public static native void pitchBend(float v5);
    public static native void onFxValue(int controlIndex, int v5, float v2, boolean value);
    public static native void attack(boolean v5);
    public static native void onFxOff(int controlIndex);
    
    public static native void onFxSelect(int controlIndex, int v5);
    public static native void setMicVolume(float v5);
    
    public static native int encodeFile(String filePath, String filePath2);
    public static native void destroyEncoder();
    public static native void initEncoder(int v, int v2, int v3, int v4, int type);    
    
    public static native void setFrequencyShift(double v5);

    public static native void openAudio(String musicPath);

    public static native void openStartPlayingSound(int controlIndex, long [] keyNote);
    public static native void openStartPlaying(int controlIndex, long [] volume, double duration, double note);
    public static native void onPlayPauseA(double controlIndex, boolean volume);
    public static native void openStartDualPlaying(int controlIndex, long [] volume, double duration, double note);
    
    public static native boolean setDualVolume(int controlIndex, float volume);
    public static native float getDualVolume(int controlIndex);
    
	public static native void setDualInstrumentVolume(float dualInstrumentVolume);
	
	public static native void setTranspose(int transpose);

	public static native boolean setVolume(int controlIndex, float volume);
	public static native void setFadeVolume(float volume);

	/**
	 * Opens the native engine; initAudio calls it once per startAudioSetup with the capped buffer
	 * and the input flag.
	 */
	public static native void AudiosIO(int deviceId, String libraryPath, int sampleRate, int bufferSize, int playerCount, boolean recordAudio);
	public static native void onPlayPause(int controlIndex, double index, double volume, boolean value);
	public static native boolean hasMicInput();
}
