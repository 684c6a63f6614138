/*
 * Robolectric tests of MainActivity as StreamFixture launches it: the shipped station list under a
 * toolbar titled with the app name, the non-personalized ad request, the settings menu leading to
 * SettingsActivity, and back finishing the screen. Each test gets a fresh fixture in launch and
 * releases it in tearDown, which destroys the activity and service, clears sticky EventBus events
 * and closes the loopback server.
 */
package com.lanronia.ponticradio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.lanronia.ponticradio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StreamFixture fixture;
    private MainActivity activity;

    @Before
    public void launch() throws IOException {
        // These tests tap no station, so the stream title never comes into play.
        fixture = new StreamFixture("");
        activity = fixture.activity;
    }

    @After
    public void tearDown() throws IOException {
        fixture.close();
    }

    @Test
    public void launchListsShippedStationsUnderToolbarAndRequestsNonPersonalizedAds() {
        assertEquals(context.getString(R.string.app_name), activity.toolbar.getTitle().toString());
        List<String> names = new ArrayList<>();
        // getChildCount covers only the rows laid out, so the list below must match exactly the
        // rows on screen.
        for (int i = 0; i < activity.recyclerView.getChildCount(); i++) {
            names.add(((TextView) activity.recyclerView.getChildAt(i).findViewById(R.id.station_name)).getText().toString());
            ImageView picture = activity.recyclerView.getChildAt(i).findViewById(R.id.station_pic);
            // Each row's picture must be the placeholder, identified by the resource it was
            // created from.
            assertEquals(R.drawable.station_image_placeholder, shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
        assertEquals(Arrays.asList("Pontic Radio", "Euxine Waves", "Kemenche Folk"), names);
        // npa set to 1 in the AdMob extras asks for non-personalized ads.
        assertEquals("1", activity.adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void settingsMenuOpensSettingsWhereUntickingMobileDataIsStored() {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        // Runs the fragment transaction committed in onCreate so the preference list exists.
        StreamFixture.idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Clicks the first preference row, which must be the mobile-data checkbox; one click
        // unticks it.
        fragment.getListView().getChildAt(0).performClick();

        // The package name plus _preferences is the default preferences file; reading with default
        // true means the test passes only if false was written.
        assertFalse(context.getSharedPreferences("com.lanronia.ponticradio_preferences", 0).getBoolean("mobile_data_checkbox", true));
    }

    @Test
    public void backFinishesTheScreen() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
