/*
 * Drives the app's video screens end to end under Robolectric and checks what they show. Most
 * tests log in a stored account, open the car list, pick a car's row and build the activity from
 * the Intent that the row's dialog starts. Tiles are read through VideoView.getShownText, and
 * sound through each screen's private RealPlay fields. Time only moves when the main looper is
 * advanced, so idleFor drives the tiles' clocks and the playback screen's polling. Taps carry
 * explicit event times, so pairs 100 ms apart act as double taps and taps 1000 ms apart do not.
 * The last test drives Monitor and AudioCapture directly against Robolectric's static audio
 * shadows.
 */
package com.example.johnny.car360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import com.example.johnny.car360.activity.PlayBackActivity;
import com.example.johnny.car360.activity.PlayBackSelectActivity;
import com.example.johnny.car360.activity.PlayBackSelectTimeActivity;
import com.example.johnny.car360.activity.src_Video2;
import com.example.johnny.car360.activity.src_Video8;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import net.renvonia.common.play.AudioCapture;
import net.renvonia.common.play.AudioPlay;
import net.renvonia.common.play.Monitor;
import net.renvonia.common.play.RealPlay;
import net.renvonia.common.play.VideoView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

public class VideoTest extends AppTestBase {
    /**
     * Tile views in channel order: TILES[i] shows channel i + 1, which is why the loops compare it
     * with "CH" + (i + 1). An N-channel screen uses only the first N entries.
     */
    private static final int[] TILES = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4,
            R.id.imageView5, R.id.imageView6, R.id.imageView7, R.id.imageView8};

    @Test
    public void liveVideoOfAnEightChannelCarFromItsRow() {
        // Choice 0 is live video; for this account and car the test expects the app to pick
        // src_Video8.
        Intent intent = chooseFromRow("demo", "1234", "ABC-1001", 0);
        assertEquals(src_Video8.class.getName(), intent.getComponent().getClassName());
        ActivityController<src_Video8> controller = Robolectric.buildActivity(src_Video8.class, intent).setup();
        Activity video = controller.get();
        // Each tile reads IMEI, channel, newline, elapsed play time. All clocks read 00:00:00
        // because no looper time has passed since setup.
        for (int i = 0; i < 8; i++) assertEquals("100000001 CH" + (i + 1) + "\n00:00:00", shown(video, TILES[i]));

        // a tap gives a tile the sound (framed), a tap on another moves it; the voice button mutes and resumes
        tap(video.findViewById(R.id.imageView3), 1000);
        // assertSound checks the RealPlay flag and the tile's 1-pixel left padding together, so
        // the frame and the sound must agree.
        assertSound(video, "mRealPlay3", R.id.imageView3, true);
        tap(video.findViewById(R.id.imageView5), 2000);
        assertSound(video, "mRealPlay3", R.id.imageView3, false);
        assertSound(video, "mRealPlay5", R.id.imageView5, true);
        // The voice button acts on whichever tile holds the sound now (5 after the move), not on
        // the first one tapped.
        video.findViewById(R.id.ivVoice).performClick();
        assertSound(video, "mRealPlay5", R.id.imageView5, false);
        video.findViewById(R.id.ivVoice).performClick();
        assertSound(video, "mRealPlay5", R.id.imageView5, true);

        // a double tap shows that tile alone, the next one the grid again
        tap(video.findViewById(R.id.imageView6), 3000);
        // This tap is 100 ms after the previous one, so the pair counts as a double tap. The
        // earlier taps at 1000 and 2000 were a full second apart and counted as single taps.
        tap(video.findViewById(R.id.imageView6), 3100);
        // Only the row holding tile 6 stays visible: the top and bottom rows and tile 5's cell are
        // hidden.
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE), visibility(video,
                R.id.imageLayout_top, R.id.imageLayout_bottom, R.id.imageLayout_bottom2, R.id.imageLayout6, R.id.imageLayout5));
        // The times restart well after 3100, so this is a fresh double tap rather than a third tap
        // joined to the last pair.
        tap(video.findViewById(R.id.imageView6), 4000);
        tap(video.findViewById(R.id.imageView6), 4100);
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE), visibility(video,
                R.id.imageLayout_top, R.id.imageLayout_bottom, R.id.imageLayout_bottom2, R.id.imageLayout6, R.id.imageLayout5));

        // Advancing the main looper by 3 s moves tile 8's clock from 00:00:00 to 00:00:03. The
        // reconnect click must bring it back to zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("100000001 CH8\n00:00:03", shown(video, R.id.imageView8));
        video.findViewById(R.id.button_reConnect).performClick();
        assertEquals("100000001 CH8\n00:00:00", shown(video, R.id.imageView8));

        // Return only marks the activity finishing. The lifecycle is then driven to destroy, and
        // teardown is checked: tiles cleared to an empty string, and the last sound holder (tile
        // 5) silent.
        video.findViewById(R.id.button_return).performClick();
        assertTrue(video.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("", shown(video, R.id.imageView1));
        assertFalse(((RealPlay) privateField(video, "mRealPlay5")).isSoundPlaying());
    }

    @Test
    public void liveVideoOfATwoChannelHighStreamCar() {
        // A different account and car; the expected screen is src_Video2, with IMEI 100000007 in
        // the tile text.
        Intent intent = chooseFromRow("fleetuser", "5678", "FLT-2001", 0);
        assertEquals(src_Video2.class.getName(), intent.getComponent().getClassName());
        Activity video = Robolectric.buildActivity(src_Video2.class, intent).setup().get();
        assertEquals("100000007 CH2\n00:00:00", shown(video, R.id.imageView2));
        tap(video.findViewById(R.id.imageView2), 1000);
        assertSound(video, "mRealPlay2", R.id.imageView2, true);
        tap(video.findViewById(R.id.imageView1), 2000);
        tap(video.findViewById(R.id.imageView1), 2100);
        // After the double tap on tile 1, tile 2 is hidden on this two-tile screen.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), visibility(video, R.id.imageView1, R.id.imageView2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        video.findViewById(R.id.button_reConnect).performClick();
        // Tile 2 is hidden, yet its clock is reset too, so reconnect restarts every tile and not
        // only the visible ones.
        assertEquals("100000007 CH1\n00:00:00", shown(video, R.id.imageView1));
        assertEquals("100000007 CH2\n00:00:00", shown(video, R.id.imageView2));
    }

    @Test
    public void lowStreamShowsOneTileSwitchedByTheChannelSpinner() {
        // The intent's target is not checked here. src_Video2 is built directly, and the asserts
        // below expect one tile, a two-entry channel spinner and no reconnect button.
        Intent intent = chooseFromRow("demo", "1234", "ABC-1002", 0);
        Activity video = Robolectric.buildActivity(src_Video2.class, intent).setup().get();
        // Lets posted work, such as the spinner's first selection callback, run before the screen
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner channels = video.findViewById(R.id.spChannel);
        assertEquals(2, channels.getCount());
        assertEquals(View.GONE, video.findViewById(R.id.button_reConnect).getVisibility());
        assertEquals("100000002 CH1\n00:00:00", shown(video, R.id.imageView1));
        // With one tile, sound is switched on by the voice button instead of a tap.
        video.findViewById(R.id.ivVoice).performClick();
        assertSound(video, "mRealPlay1", R.id.imageView1, true);
        channels.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The same imageView1 and mRealPlay1 now show CH2, and the switch is expected to turn the
        // sound off.
        assertEquals("100000002 CH2\n00:00:00", shown(video, R.id.imageView1));
        assertSound(video, "mRealPlay1", R.id.imageView1, false);
    }

    @Test
    public void fourAndSixChannelScreensWithTheirDrawerMenus() {
        // Built from extras alone, bypassing login and the car list. setChn "4" asks for four
        // channels of IMEI 100000001.
        Activity video = Robolectric.buildActivity(src_Video.class, extras("4")).setup().get();
        for (int i = 0; i < 4; i++) assertEquals("100000001 CH" + (i + 1) + "\n00:00:00", shown(video, TILES[i]));
        NavigationView nav = video.findViewById(R.id.nav_view);
        // textView_audio opens the drawer's sound items. After toggling 2 and then 3, only channel
        // 3 is expected to play, and each item's title is expected to change with its state.
        video.findViewById(R.id.textView_audio).performClick();
        nav.getMenu().performIdentifierAction(R.id.nav_playSound2, 0);
        nav.getMenu().performIdentifierAction(R.id.nav_playSound3, 0);
        assertFalse(((RealPlay) privateField(video, "mRealPlay2")).isSoundPlaying());
        assertTrue(((RealPlay) privateField(video, "mRealPlay3")).isSoundPlaying());
        assertEquals("開啟聲音2", nav.getMenu().findItem(R.id.nav_playSound2).getTitle());
        assertEquals("關閉聲音3", nav.getMenu().findItem(R.id.nav_playSound3).getTitle());
        video.findViewById(R.id.textView_maxWindow).performClick();
        // maxWindow3 shows tile 3's cell alone, and maxWindow0 later restores the grid.
        nav.getMenu().performIdentifierAction(R.id.nav_maxWindow3, 0);
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE),
                visibility(video, R.id.imageLayout_top, R.id.imageLayout3, R.id.imageLayout4));
        nav.getMenu().performIdentifierAction(R.id.nav_maxWindow0, 0);
        // Two plain performClick calls, with no touch timing, are expected to act as a double tap
        // and show tile 1 alone.
        video.findViewById(R.id.imageView1).performClick();
        video.findViewById(R.id.imageView1).performClick();
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE),
                visibility(video, R.id.imageLayout1, R.id.imageLayout2, R.id.imageLayout_bottom));
        video.findViewById(R.id.button_reConnect).performClick();
        // Tile 4 is hidden at this point, yet reconnect still resets its clock.
        assertEquals("100000001 CH4\n00:00:00", shown(video, R.id.imageView4));

        // The same checks on src_Video6. Its sixth field is spelled mRealplay6 with a lower-case
        // p, so privateField must use that exact spelling.
        video = Robolectric.buildActivity(src_Video6.class, extras("6")).setup().get();
        nav = video.findViewById(R.id.nav_view);
        assertEquals("100000001 CH6\n00:00:00", shown(video, R.id.imageView6));
        video.findViewById(R.id.textView_audio).performClick();
        nav.getMenu().performIdentifierAction(R.id.nav_playSound6, 0);
        assertTrue(((RealPlay) privateField(video, "mRealplay6")).isSoundPlaying());
        video.findViewById(R.id.textView_maxWindow).performClick();
        nav.getMenu().performIdentifierAction(R.id.nav_maxWindow5, 0);
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE),
                visibility(video, R.id.imageLayout_top, R.id.imageLayout6, R.id.imageLayout5));
        // The expectation is that a double click on tile 4 hides imageLayout3.
        video.findViewById(R.id.imageView4).performClick();
        video.findViewById(R.id.imageView4).performClick();
        assertEquals(View.GONE, video.findViewById(R.id.imageLayout3).getVisibility());
        video.findViewById(R.id.button_reConnect).performClick();
        assertEquals("100000001 CH1\n00:00:00", shown(video, R.id.imageView1));
    }

    @Test
    public void oldScreenPlaysItsVideoView2Tiles() {
        // src_Video_old's tiles carry an extra leading "CHn" line above the IMEI line.
        Activity video = Robolectric.buildActivity(src_Video_old.class, extras("4")).setup().get();
        for (int i = 0; i < 4; i++) {
            assertEquals("CH" + (i + 1) + "\n100000001 CH" + (i + 1) + "\n00:00:00", shown(video, TILES[i]));
        }
        video.findViewById(R.id.imageView3).performClick();
        video.findViewById(R.id.imageView3).performClick();
        assertEquals(Arrays.asList(View.GONE, View.GONE), visibility(video, R.id.imageLayout4, R.id.imageLayout_top));
    }

    @Test
    public void playbackOfADayListsItsRecordingsAndPlaysOne() {
        // Offset -1 is yesterday, for which three recordings are expected.
        PlayBackSelectTimeActivity list = searchDay(-1);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        // the device's results are not ready at the first poll (200 ms); the screen polls again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(3, rows.getAdapter().getItemCount());
        // The subtitle is the license plus the channel number; spinner index 1 is channel 2.
        assertEquals("ABC-1001-2", ((TextView) list.findViewById(R.id.tvSubTitle)).getText().toString());
        // RecyclerView creates no view holders until it is measured and laid out. Without these
        // two calls, findViewHolderForAdapterPosition would return null.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        View row = rows.findViewHolderForAdapterPosition(1).itemView;
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        // %tF gives yyyy-MM-dd. Locale.ROOT keeps ASCII digits whatever the default locale is.
        String date = String.format(Locale.ROOT, "%tF", day);
        assertEquals(date + " 12:00:00 ~ 12:30:00", ((TextView) row.findViewById(R.id.tvTime)).getText().toString());
        row.performClick();
        // The clicked recording's Intent is taken from the shadow and built by hand, because
        // Robolectric does not start it.
        Intent intent = shadowOf(list).getNextStartedActivity();
        Activity play = Robolectric.buildActivity(PlayBackActivity.class, intent).setup().get();
        // The player shows license, channel, and the recording's date and start time (12:00:00 for
        // row 1).
        assertEquals("ABC-1001 CH2\n" + date + " 12:00:00", shown(play, R.id.videoView));
    }

    @Test
    public void anEmptyDayTellsSoAndSearchesOnceMoreByTheImei() {
        // Offset 1 is tomorrow, which is expected to have no recordings.
        PlayBackSelectTimeActivity list = searchDay(1);
        // One second covers all polling. The screen must toast exactly once, leave the list empty
        // and hide its loading overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("查無資料", toast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.layoutLoadingBg).getVisibility());
    }

    @Test
    public void monitorPlaysAChannelAndCaptureFeedsItsListener() {
        Monitor monitor = new Monitor();
        // Monitor runs without any activity: channel 2 of IMEI 100000001.
        assertTrue(monitor.startMonitor("100000001", 2));
        assertTrue(((AudioPlay) privateField(monitor, "mAudioPlay")).isPlaying());
        int[] played = new int[1];
        // Adds up the bytes written to any AudioTrack, so the test can see PCM actually reaching
        // the output.
        ShadowAudioTrack.OnAudioDataWrittenListener track = (t, pcm, format) -> played[0] += pcm.length;
        ShadowAudioTrack.addAudioDataListener(track);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitUntil("the channel's sound", () -> played[0] > 0);
        // The listener list on ShadowAudioTrack is static, so it is removed before other tests
        // run.
        ShadowAudioTrack.removeAudioDataListener(track);
        assertTrue(monitor.stopMonitor());
        // Because || short-circuits, stopMonitor runs only when isMonitor is false, and it must
        // then return false as well. A second stop reports that nothing was stopped.
        assertFalse(monitor.isMonitor() || monitor.stopMonitor());

        // Every microphone read returns a buffer filled with 7, so one captured byte can be
        // checked exactly.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean block) {
                Arrays.fill(data, offset, offset + size, (byte) 7);
                return size;
            }
        });
        byte[][] got = new byte[1][];
        AudioCapture capture = new AudioCapture(8000);
        capture.SetCaptureListener((buf, len) -> {
            // Copies only len bytes, since the buffer may be longer than the data delivered.
            got[0] = Arrays.copyOf(buf, len);
            return 0;
        });
        // the microphone is busy at first, then free; a second client joins the running capture
        AudioCapture other = new AudioCapture(8000);
        assertTrue(other.startCapture());
        // other holds the microphone, so capture cannot start until other stops.
        assertFalse(capture.startCapture());
        other.stopCapture();
        assertTrue(capture.startCapture());
        assertTrue(capture.startCapture());
        waitUntil("microphone data", () -> got[0] != null);
        assertEquals(7, got[0][0]);
        capture.stopCapture();
        // A repeated stop must be harmless. After it, other can start again, which shows the
        // microphone was released.
        capture.stopCapture();
        assertTrue(other.startCapture());
        other.stopCapture();
        // The AudioRecord source is static, so it is reset for later tests.
        ShadowAudioRecord.clearSource();
    }

    /** Opens the row's video dialog on the car list and takes the given choice (0 live, 1 playback). */
    private Intent chooseFromRow(String user, String pwd, String license, int choice) {
        // The account is stored before the list is created, so the list logs in with it.
        storeAccount(user, pwd);
        // The rows need the login's temperature settings, which may come after the cars (or be the
        // former login's): show the list once both are in.
        Object former = src_carlist.carInfoTemp.isEmpty() ? null : src_carlist.carInfoTemp.get(0);
        // Only created at first; start, resume and visible follow once cars and temperature
        // settings have arrived.
        ActivityController<src_carlist> controller = Robolectric.buildActivity(src_carlist.class).create();
        src_carlist carlist = controller.get();
        waitUntil("the cars", () -> listView(carlist).getCount() > 0
                && !src_carlist.carInfoTemp.isEmpty() && src_carlist.carInfoTemp.get(0) != former);
        controller.start().resume().visible();
        int pos = 0;
        while (!text(row(carlist, pos), R.id.textView1).startsWith(license)) pos++;
        // The row is clicked as a list item before its txtBtn2 is clicked, and txtBtn2 opens the
        // choice dialog.
        listView(carlist).performItemClick(row(carlist, pos), pos, 0);
        row(carlist, pos).findViewById(R.id.txtBtn2).performClick();
        dialog().getListView().performItemClick(null, choice, 0);
        // Robolectric does not start the activity, so the Intent is returned for the caller to
        // build.
        return shadowOf(carlist).getNextStartedActivity();
    }

    /** Playback of ABC-1001's channel 2 on the day offset from today, up to the list of recordings. */
    private PlayBackSelectTimeActivity searchDay(int offset) {
        Intent intent = chooseFromRow("demo", "1234", "ABC-1001", 1);
        Activity select = Robolectric.buildActivity(PlayBackSelectActivity.class, intent).setup().get();
        ((Spinner) select.findViewById(R.id.spChannel)).setSelection(1);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, offset);
        ((DatePicker) select.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DATE));
        select.findViewById(R.id.btnSearch).performClick();
        return Robolectric.buildActivity(PlayBackSelectTimeActivity.class, shadowOf(select).getNextStartedActivity())
                .setup().get();
    }

    private static Intent extras(String chn) {
        // IMEI 100000001, the channel count as a string, and the loopback address.
        return new Intent().putExtra("setIMEI", "100000001").putExtra("setChn", chn).putExtra("setIP", "127.0.0.1");
    }

    private static void tap(View tile, long t) {
        // Down at t and up at t + 10 form one gesture that begins at t. The gap between successive
        // t values is what separates a single tap from a double tap.
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void assertSound(Activity video, String play, int tile, boolean on) {
        assertEquals(on, ((RealPlay) privateField(video, play)).isSoundPlaying());
        // A framed tile has left padding 1, and an unframed one 0.
        assertEquals(on ? 1 : 0, video.findViewById(tile).getPaddingLeft());
    }

    private static String shown(Activity activity, int id) {
        return ((VideoView) activity.findViewById(id)).getShownText();
    }

    private static java.util.List<Integer> visibility(Activity activity, int... ids) {
        Integer[] v = new Integer[ids.length];
        // The values come back in the order the ids are given, so they can be compared with a
        // fixed list.
        for (int i = 0; i < ids.length; i++) v[i] = activity.findViewById(ids[i]).getVisibility();
        return Arrays.asList(v);
    }
}
