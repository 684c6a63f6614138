/*
 * Shows a list of radio stations and a player bar, and plays or pauses the chosen station's stream
 * through RadioManager. Tapping a row calls onStationSelected, which stores the stream URL,
 * reveals the player bar and starts playback; the play button then toggles that same URL through
 * onClicked. Status strings and metadata MessageEvents arrive over the default EventBus, which the
 * activity listens to between onStart and onStop, updating the button icon and metadata line. A
 * banner ad and analytics are set up in onCreate, and the ad view follows the pause, resume and
 * destroy callbacks.
 */
package com.lanronia.ponticradio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanronia.ponticradio.R;
import com.lanronia.ponticradio.adapters.MessageEvent;
import com.lanronia.ponticradio.adapters.RecyclerViewStationListAdapter;
import com.lanronia.ponticradio.models.RadioStation;
import com.lanronia.ponticradio.player.RadioManager;
import com.lanronia.ponticradio.utils.LogHelper;
import com.lanronia.ponticradio.utils.StationLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements RecyclerViewStationListAdapter.StationAdapterListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv)
    RecyclerView recyclerView;
    @BindView(R.id.playButton)
    ImageButton trigger;
    @BindView(R.id.name)
    TextView textView;
    @BindView(R.id.metadedomena)
    TextView textViewMeta;
    @BindView(R.id.player)
    View Player;

    RadioManager radioManager;
    String streamURL;

    private AdView mAdView;
    AdRequest adRequest;
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * When personalizedAds is false, the "npa" extra set to "1" is added to the AdMob network
     * extras. The ad load starts at once without waiting for the initialization callback, whose
     * body is empty. mAdView must already be set, as onCreate does before calling this.
     */
    private void initializeAds(boolean personalizedAds) {

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        if (personalizedAds){
            adRequest = new AdRequest.Builder().build();
        }else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        mAdView.loadAd(adRequest);
    }

    //events listener
    @Subscribe
    public void onEvent(String status) {
    // Only the ERROR and INTERNET statuses show a toast; every status, matched or not, still
    // reaches the icon update below.
    switch (status){
        case "PlaybackStatus_ERROR":
            Toast.makeText(this, R.string.no_stream, Toast.LENGTH_SHORT).show();
            break;
        case "PlaybackStatus_INTERNET":
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            break;
        case "PlaybackStatus_LOADING":
    }
    // Any status other than exactly PlaybackStatus_PLAYING shows the play icon; for example
    // PlaybackStatus_LOADING or PlaybackStatus_ERROR shows play, not pause.
    trigger.setImageResource(status.equals("PlaybackStatus_PLAYING") ? R.drawable.ic_pause_black : R.drawable.ic_play_arrow_black);


    }

    /**
     * Sticky, so a metadata event posted before this activity registered in onStart is still
     * delivered when it registers, on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent event) {
        LogHelper.i("MainActivity", "Received message event: " + "with event: " + event.message);
        new Thread(new Runnable() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textViewMeta.setText(event.message);
                        // Removing the sticky event after showing it stops the same metadata from
                        // being delivered again the next time the activity registers, such as
                        // after a stop and restart.
                        EventBus.getDefault().removeStickyEvent(event);

                    }
                });

            }
        }).start();
    }

    /**
     * The adapter gets the stations StationLoader returns and this activity as its listener, so
     * row taps come back to onStationSelected.
     */
    public void loadUI() {
        RecyclerViewStationListAdapter radioStationListAdapter = new RecyclerViewStationListAdapter(
                StationLoader.retrieveStations(this), this,this);

        recyclerView.setAdapter(radioStationListAdapter);
        //Specifying the layout. Linear or Grid
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();

    }

    @OnClick
    public void onClicked() {
        // Does nothing until a station has been chosen, since streamURL is set only in
        // onStationSelected.
        if (TextUtils.isEmpty(streamURL))
            return;
        radioManager.playOrPause(streamURL);
        // Clears the previous stream's metadata; new text for this stream arrives later through
        // onMessageEvent.
        textViewMeta.setText("");

        Bundle bundle = new Bundle();
        bundle.putString("onclicked", streamURL);
        mFirebaseAnalytics.logEvent("playbutton_clicked", bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Binding must come before setSupportActionBar and loadUI, which use the bound toolbar and
        // list; without it those fields are null.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        radioManager = RadioManager.with(this);
        loadUI();
        textViewMeta.setSelected(true);


        // The ad view is not among the bound fields, so it is looked up here, and it must be set
        // before initializeAds loads into it.
        mAdView = findViewById(R.id.adView);
        initializeAds(false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FirebaseCrashlytics.getInstance();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        radioManager.unbind();
        if (mAdView != null) {
            mAdView.destroy();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        radioManager.bind();

        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listens only while started; any waiting sticky MessageEvent is handed over as soon as
        // this registers.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStationSelected(RadioStation radioStation) {
        // A null station is ignored, leaving streamURL and the player bar unchanged.
        if (radioStation == null)
            return;
        textView.setText(radioStation.getName());
        Player.setVisibility(View.VISIBLE);

        // Storing the URL lets the play button in onClicked toggle this same stream later.
        streamURL = radioStation.getUrl();
        radioManager.playOrPause(streamURL);
        textViewMeta.setText("");

        Bundle bundle = new Bundle();
        bundle.putString("station_name", radioStation.getName());
        mFirebaseAnalytics.logEvent("station_name", bundle);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop means no events reach the activity once it is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();

    }
}
