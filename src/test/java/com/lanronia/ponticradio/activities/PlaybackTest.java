/*
 * Robolectric tests of playback from MainActivity through RadioService against StreamFixture's
 * loopback ICY server, whose title starts with a space. They cover picking a station, the play
 * button before and after a pick, the stream title in the player bar and the media session, a
 * refused connection, the mobile-data setting, and how the service is started, bound and stopped.
 * The stream is read on another thread, so tests poll with waitFor and RadioService's status
 * strings instead of asserting at once.
 */
package com.lanronia.ponticradio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.media.MediaMetadataCompat;
import android.view.View;

import com.lanronia.ponticradio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StreamFixture fixture;

    @Before
    public void setUp() throws IOException {
        // The leading space lets a test check that the title is trimmed before it is shown.
        fixture = new StreamFixture(" Leading title");
    }

    @After
    public void tearDown() throws IOException {
        fixture.close();
    }

    /**
     * The play button's icon as the resource it came from: ic_pause_black while playing,
     * ic_play_arrow_black otherwise.
     */
    private int shownIcon() {
        return shadowOf(fixture.playButton().getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingStationShowsPlayerBarAndStreamsIt() {
        fixture.tap(fixture.station("Test FM", fixture.url("/test")));

        assertEquals(View.VISIBLE, fixture.activity.Player.getVisibility());
        assertEquals("Test FM", fixture.activity.textView.getText().toString());
        fixture.waitForStatus("PlaybackStatus_PLAYING");
        // The first request line the server saw proves the picked URL was fetched with the path
        // /test.
        assertEquals("GET /test HTTP/1.1", fixture.server.getRequestLines().get(0));
        assertEquals(R.drawable.ic_pause_black, shownIcon());
        // Picking a station logs an analytics event whose message starts with station_name; it is
        // the first log under that tag in this test.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("station_name"));

        // While the list changes its rows have no adapter position; a tap then picks nothing.
        fixture.activity.recyclerView.getAdapter().notifyDataSetChanged();
        fixture.activity.recyclerView.getChildAt(0).performClick();
        // Still one entry: the second click found no adapter position and logged no new
        // station_name event.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
    }

    @Test
    public void playButtonDoesNothingBeforePickThenPausesAndPlaysAgain() {
        fixture.clickPlayButton();
        // With no station picked, the button leaves the service IDLE and logs no analytics event.
        assertEquals("PlaybackStatus_IDLE", fixture.service.getStatus());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());

        fixture.tap(fixture.station("Test FM", fixture.url("/test")));
        // Waits for a title so the pause below acts on a stream that is playing and the title
        // being cleared can be seen.
        StreamFixture.waitFor(() -> fixture.metadataView().length() > 0);
        fixture.clickPlayButton();
        fixture.waitForStatus("PlaybackStatus_PAUSED");
        // Pausing empties the title line.
        assertEquals("", fixture.metadataView().getText().toString());
        assertEquals(R.drawable.ic_play_arrow_black, shownIcon());
        // Index 1, because index 0 is the station_name event from the tap.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(1).msg.startsWith("playbutton_clicked"));

        fixture.clickPlayButton();
        fixture.waitForStatus("PlaybackStatus_PLAYING");
        // Resuming opens a new connection rather than reusing the old one, so the server has seen
        // two request lines.
        assertEquals(2, fixture.server.getRequestLines().size());
    }

    @Test
    public void streamTitleReachesPlayerBarAndMediaSessionWithoutLeadingSpace() {
        fixture.tap(fixture.station("Test FM", fixture.url("/test")));

        // The server sends " Leading title"; the wait passes only once the trimmed form is shown.
        StreamFixture.waitFor(() -> fixture.metadataView().getText().toString().equals("Leading title"));
        // The host's controller reads no session here, so the session's own copy is read.
        MediaMetadataCompat metadata = ReflectionHelpers.getField(ReflectionHelpers.getField(fixture.service.getMediaSession(), "mImpl"), "mMetadata");
        assertEquals("Leading title", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        // The station name goes into the album field and the stream title into the title field.
        assertEquals("Test FM", metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));

        // A null title from the server must empty the player bar's title line.
        fixture.server.setTitle(null);
        StreamFixture.waitFor(() -> fixture.metadataView().length() == 0);
    }

    @Test
    public void refusedStreamShowsNoStreamToastAndPlayIcon() throws IOException {
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port nothing listens on, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        fixture.tap(fixture.station("Gone FM", "http://localhost:" + closedPort + "/gone"));

        // The no_stream toast follows the failed connect on the stream thread, so it is polled
        // for.
        StreamFixture.waitFor(() -> context.getString(R.string.no_stream).equals(ShadowToast.getTextOfLatestToast()));
        fixture.waitForStatus("PlaybackStatus_IDLE");
        // After the failure the button falls back to the play icon.
        assertEquals(R.drawable.ic_play_arrow_black, shownIcon());
    }

    @Test
    public void untickedMobileDataPlaysOnlyOverWifi() {
        // commit writes synchronously, so the setting is stored before the tap reads it.
        context.getSharedPreferences("com.lanronia.ponticradio_preferences", 0).edit().putBoolean("mobile_data_checkbox", false).commit();
        fixture.tap(fixture.station("Test FM", fixture.url("/test")));
        // With mobile data barred and no Wi-Fi reported, the tap shows no_internet and the server
        // sees no request.
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(fixture.server.getRequestLines().isEmpty());

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports Wi-Fi as connected, which is the state isWifiAvailable checks.
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The play button retries the station picked earlier, this time over Wi-Fi.
        fixture.clickPlayButton();
        fixture.waitForStatus("PlaybackStatus_PLAYING");
    }

    @Test
    public void serviceIsStartedAndBoundOnResumeUnboundOnDestroyAndStopsItselfWhenIdle() {
        // Resuming MainActivity started RadioService with a plain intent and bound exactly one
        // connection to it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.lanronia.ponticradio.services.RadioService", started.getComponent().getClassName());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());

        fixture.tap(fixture.station("Test FM", fixture.url("/test")));
        fixture.waitForStatus("PlaybackStatus_PLAYING");
        fixture.service.onUnbind(started);
        // An unbind while playing must not stop the service, so playback outlives the screen.
        assertFalse(shadowOf(fixture.service).isStoppedBySelf());

        fixture.activityController.pause().stop().destroy();
        // Destroying the activity releases its one binding.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        fixture.service.stop();
        fixture.waitForStatus("PlaybackStatus_IDLE");
        fixture.service.onUnbind(started);
        // Once stopped and IDLE, the next unbind makes the service stop itself.
        assertTrue(shadowOf(fixture.service).isStoppedBySelf());
    }
}
