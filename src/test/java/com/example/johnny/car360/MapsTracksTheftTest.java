/*
 * Exercises the maps of all cars, one car and a chase, the two track query screens with their
 * playback, and the anti-theft locks. Each screen is opened from the intent that the screen before
 * it started, as a user would reach it. startLoading holds the map fragment back so a test can let
 * replies arrive before the map exists, and finishLoading releases it. The @After method releases
 * it as well, so a failed test does not leave the next one without a map. carList opens the car
 * list into the list field, which the row helpers and the lock checks then reuse. Some tests
 * cancel the list's static sTimer and shorten reciprocalMaxSecond so that refreshes come quickly
 * and without competition.
 */
package com.example.johnny.car360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.example.johnny.car360.activity.GoogleMapStreetActivity;
import com.example.johnny.car360.activity.PreventTheftActivity;
import com.example.johnny.car360.activity.src_MapsActivity_AllCar;
import com.example.johnny.car360.activity.src_MapsActivity_TrackBack;
import com.example.johnny.car360.activity.src_MapsActivity_chasing;
import com.example.johnny.car360.activity.src_Setting;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import java.util.Calendar;
import java.util.List;
import java.util.stream.IntStream;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Maps, tracks and anti-theft (issues 8, 17), each run from the screen that opens it. */
public class MapsTracksTheftTest extends AppTestBase {
    /**
     * The car list opened by carList and reused by rowButton and the lock checks.
     */
    private src_carlist list;

    @After
    public void mapsReady() {
        SupportMapFragment.finishLoading();
    }

    @Test
    public void allCarMapShowsEveryCarAndRefreshes() throws Exception {
        carList();
        // The list's timer is cancelled so only the map's refreshes run. reciprocalMaxSecond is
        // shortened to 2 so they come within a wait.
        src_carlist.sTimer.cancel();
        src_carlist.reciprocalMaxSecond = 2;
        list.findViewById(R.id.item3).performClick();
        SupportMapFragment.startLoading();
        src_MapsActivity_AllCar allCar = open(src_MapsActivity_AllCar.class, started(list, src_MapsActivity_AllCar.class));
        // The login reply and the first ticks come before the map is ready, and finishLoading must
        // still bring the markers up.
        ticks(); // the login reply and the first ticks come while the map loads
        SupportMapFragment.finishLoading();
        GoogleMap map = map(allCar);
        waitUntil("six markers", () -> map.getMarkers().size() == 6);
        Marker driving = marker(map, "ABC-1001"), speeding = marker(map, "ABC-1003"), lost = marker(map, "100000006");
        assertEquals(R.mipmap.ic_car03, driving.getIcon().getResourceId());
        assertEquals(R.mipmap.ic_car26, speeding.getIcon().getResourceId());
        // The lost car still has a position, and its icon is the south-facing one.
        assertEquals(new LatLng(24.06939, 120.544483), lost.getPosition());
        assertEquals(R.mipmap.ic_car41, lost.getIcon().getResourceId()); // heading south
        driving.showInfoWindow();
        assertTrue(text(driving.getInfoWindow(), R.id.tvInfoSnippet).contains("速度:52 方向:東"));

        // The server's move takes longitude then latitude, so "121.6", "25.1" becomes LatLng(25.1,
        // 121.6).
        server.move("100000001", "121.6", "25.1");
        waitUntil("the moved car", () -> marker(map, "ABC-1001") != null
                && marker(map, "ABC-1001").getPosition().equals(new LatLng(25.1, 121.6)));
        ((Spinner) allCar.findViewById(R.id.spinner_map)).setSelection(1);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
    }

    @Test
    public void allCarMapSendsARefusedLoginToSettings() {
        src_carlist.login_user = "demo";
        src_carlist.login_pwd = "wrong";
        src_MapsActivity_AllCar allCar = open(src_MapsActivity_AllCar.class, null);
        started(allCar, src_Setting.class);
        assertEquals("登入失敗", toast());
    }

    @Test
    public void allCarMapStoppedBeforeTheLoginReplyRefreshesOnlyOnceResumed() throws Exception {
        src_carlist.login_user = src_carlist.login_team = "demo";
        src_carlist.login_pwd = "1234";
        // The screen is stopped before the login reply is handled. Two rounds of ticks while
        // stopped must add no markers, and the markers appear only after restart and resume.
        ActivityController<src_MapsActivity_AllCar> c = build(src_MapsActivity_AllCar.class, null)
                .create().start().postCreate(null).resume();
        GoogleMap map = map(c.get());
        c.pause().stop();
        ticks();
        ticks();
        assertEquals(0, map.getMarkers().size());
        c.restart().resume();
        waitUntil("six markers", () -> map.getMarkers().size() == 6);
    }

    @Test
    public void oneCarMapShowsTheCarAndItsStreetView() throws Exception {
        carList();
        // Both intents are taken from the list first, because opening the one-car map finishes the
        // list.
        Intent lostCar = rowButton(5, R.id.txtBtn1, src_MapsActivity_OneCar.class);
        Intent oneCar = rowButton(1, R.id.txtBtn1, src_MapsActivity_OneCar.class);
        SupportMapFragment.startLoading();
        // Only created and started, so there is no car data yet. Street view (entry 2) is then
        // refused with a toast, and the spinner goes back to 0.
        ActivityController<src_MapsActivity_OneCar> c = build(src_MapsActivity_OneCar.class, oneCar).create().start();
        Spinner spinner = (Spinner) c.get().findViewById(R.id.spinner_map);
        spinner.setSelection(2);
        assertEquals("尚未取得訊息", toast());
        assertEquals(0, spinner.getSelectedItemPosition());

        c.postCreate(null).resume().visible();
        ticks(); // the countdown runs while the map loads
        SupportMapFragment.finishLoading();
        GoogleMap map = map(c.get());
        waitUntil("the car", () -> map.getMarkers().size() == 1);
        Marker car = map.getMarkers().get(0);
        LatLng at = new LatLng(25.08, 121.5489);
        assertEquals(at, car.getPosition());
        assertEquals(R.mipmap.ic_car11, car.getIcon().getResourceId());
        // The car's info window opens by itself, and the camera is centred on the car.
        assertTrue(car.isInfoWindowShown());
        assertTrue(text(car.getInfoWindow(), R.id.tvInfoSnippet).startsWith("名稱:ABC-1002  司機:李大華"));
        assertEquals(at, map.getCameraPosition().target);
        spinner.setSelection(1);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());

        // With the car known, entry 2 opens street view at the car's coordinates.
        spinner.setSelection(2);
        GoogleMapStreetActivity street = open(GoogleMapStreetActivity.class, started(c.get(), GoogleMapStreetActivity.class));
        assertEquals("Street view 25.08,121.5489",
                ((TextView) street.getSupportFragmentManager().findFragmentById(R.id.streetViewPanorama).getView()).getText());

        GoogleMap lost = map(open(src_MapsActivity_OneCar.class, lostCar));
        waitUntil("the lost car", () -> lost.getMarkers().size() == 1);
        assertEquals(R.mipmap.ic_car41, lost.getMarkers().get(0).getIcon().getResourceId()); // heading south
    }

    @Test
    public void chaseMapFollowsTheTappedCarAndDrawsItsPath() throws Exception {
        carList();
        src_carlist.sTimer.cancel();
        // The chase list is searched down to ABC-1003, and tapping it starts the chase map.
        Intent tapped = tapCar(open(src_carlist_chasing.class, null), "1003", src_MapsActivity_chasing.class);
        src_carlist.reciprocalMaxSecond = 1;
        src_MapsActivity_chasing chase = open(src_MapsActivity_chasing.class, tapped);
        GoogleMap map = map(chase);
        waitUntil("the car", () -> map.getMarkers().size() == 1);
        assertTrue(map.getMarkers().get(0).getSnippet().startsWith("名稱:ABC-1003"));

        // After the move the path holds exactly the old and new points, and both marker and camera
        // follow the new one.
        server.move("100000003", "121.25", "24.92");
        LatLng moved = new LatLng(24.92, 121.25);
        waitUntil("the path", () -> map.getPolylines().size() == 1 && map.getPolylines().get(0).getPoints().size() == 2);
        assertEquals(List.of(new LatLng(24.955, 121.3), moved), map.getPolylines().get(0).getPoints());
        assertEquals(moved, map.getMarkers().get(0).getPosition());
        assertEquals(moved, map.getCameraPosition().target);
    }

    @Test
    public void chaseListKeepsItsSearchAndRefreshesAgainWhenTheUserComesBack() {
        carList();
        src_carlist.sTimer.cancel();
        src_carlist.reciprocalMaxSecond = 1;
        ActivityController<src_carlist_chasing> screen = build(src_carlist_chasing.class, null).setup();
        ListView rows = listView(screen.get());
        waitUntil("the cars", () -> rows.getCount() == 6);
        ((SearchView) screen.get().findViewById(R.id.searchView1)).setQuery("1003", false);
        waitUntil("the found car", () -> rows.getCount() == 1);
        Object found = rows.getAdapter();
        waitUntil("a refresh keeping the search", () -> rows.getAdapter() != found && rows.getCount() == 1);

        // Going away and coming back must restart the refreshes, which a new adapter shows.
        screen.pause().stop().restart().resume();
        Object before = rows.getAdapter();
        waitUntil("a refresh after coming back", () -> rows.getAdapter() != before);
    }

    @Test
    public void trackQueriesOpenThePlaybackWithThePoints() {
        carList();
        TrackSelectActivity select = open(TrackSelectActivity.class, null);
        pickCar(select, "1001");
        // Yesterday 08:00 to 09:00 for ABC-1001 returns four stop points.
        pickTime(select, R.id.startTimeBtn, YESTERDAY, 8, 0);
        pickTime(select, R.id.endTimeBtn, YESTERDAY, 9, 0);
        searchButton(select).performClick();
        Intent points = started(select, src_MapsActivity_TrackBack.class);
        assertEquals("ABC-1001", points.getStringExtra("NameA"));
        assertEquals(List.of("停車", "停車", "停車", "停車"), points.getStringArrayListExtra("condA"));

        src_selTrack_sCar older = open(src_selTrack_sCar.class, null);
        src_selTrackBack hours = open(src_selTrackBack.class, tapCar(older, "1003", src_selTrackBack.class));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        ((DatePicker) hours.findViewById(R.id.datePicker_selback)).updateDate(
                yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
        // The older flow: a car from src_selTrack_sCar, yesterday on the date picker and hours 5
        // to 8 on the seek bars give five points.
        hours(hours, 5, 8);
        hours.findViewById(R.id.button_selBack).performClick();
        points = started(hours, src_MapsActivity_TrackBack.class);
        assertEquals("ABC-1003", points.getStringExtra("NameA"));
        assertEquals(List.of("行駛", "超速", "行駛", "超速", "停車"), points.getStringArrayListExtra("condA"));
    }

    @Test
    public void trackQueriesRefuseMissingCarsBadRangesAndEmptyResults() {
        carList();
        TrackSelectActivity select = open(TrackSelectActivity.class, null);
        View search = searchButton(select);
        search.performClick();
        // Search with no car chosen is refused before any request is sent.
        assertEquals("尚未選擇車輛", toast());
        pickCar(select, "00006");
        pickTime(select, R.id.startTimeBtn, YESTERDAY, 10, 0);
        pickTime(select, R.id.endTimeBtn, YESTERDAY, 9, 0);
        search.performClick();
        assertEquals("結束時間需大於起始時間", toast());
        // Starting 8 days before YESTERDAY makes the range longer than three days.
        pickTime(select, R.id.startTimeBtn, YESTERDAY - 8, 8, 0);
        search.performClick();
        assertEquals("查詢間隔不得大於三天", toast());
        pickTime(select, R.id.startTimeBtn, YESTERDAY, 8, 0);
        search.performClick();
        // A valid range for car 00006 still returns no data, which is shown after the reply.
        waitUntil("no data", () -> "查無資料".equals(toast()));

        src_selTrackBack hours = open(src_selTrackBack.class,
                tapCar(open(src_selTrack_sCar.class, null), "1003", src_selTrackBack.class));
        View query = hours.findViewById(R.id.button_selBack);
        // Equal start and end hours are refused at once, without a wait, as are a 24 start hour
        // and a 0 end hour.
        hours(hours, 7, 7);
        query.performClick();
        assertEquals("查無資料", toast());
        hours(hours, 24, 7);
        query.performClick();
        assertEquals("起始時間不能為24點", toast());
        hours(hours, 7, 0);
        query.performClick();
        assertEquals("結束時間不能為0點", toast());
        // Hours 10 to 5 go to the server, and the empty reply re-enables the button.
        hours(hours, 10, 5);
        query.performClick();
        waitUntil("an empty range", () -> "查詢區間無資料".equals(toast()) && query.isEnabled());

        server.fail("/");
        hours(hours, 5, 8);
        query.performClick();
        waitUntil("the failure", () -> "網路錯誤".equals(toast()) && query.isEnabled());
    }

    @Test
    public void trackPlaybackDrawsTheRouteAndMovesTheCar() throws Exception {
        carList();
        TrackSelectActivity select = open(TrackSelectActivity.class, null);
        pickCar(select, "1001");
        pickTime(select, R.id.startTimeBtn, YESTERDAY, 6, 0);
        pickTime(select, R.id.endTimeBtn, YESTERDAY, 8, 0);
        searchButton(select).performClick();
        SupportMapFragment.startLoading();
        src_MapsActivity_TrackBack playback = open(src_MapsActivity_TrackBack.class, started(select, src_MapsActivity_TrackBack.class));
        ListView rows = (ListView) playback.findViewById(R.id.ListView_txtlist);
        // The point list fills while the map is still loading. The route is drawn once the map is
        // ready, with 7 points for both.
        waitUntil("the list, before the map", () -> rows.getAdapter() != null);
        SupportMapFragment.finishLoading();
        GoogleMap map = map(playback);
        waitUntil("the points", () -> rows.getCount() == 7);
        assertEquals(7, map.getPolylines().get(0).getPoints().size());
        View row = rows.getAdapter().getView(3, null, rows);
        assertTrue(text(row, R.id.textview_time).endsWith(" 07:10:00"));
        assertEquals("108公里", text(row, R.id.textview_speed));
        assertEquals("台北市大安區忠孝東路四段181號", text(row, R.id.textview_address));
        assertEquals(R.mipmap.ic_car21, shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());

        View play = playback.findViewById(R.id.imgBtn_Start);
        play.performClick();
        waitUntil("the car at the fourth point", () -> movingCar(map).getTitle().startsWith(text(row, R.id.textview_time)));
        assertEquals(R.mipmap.ic_car23, movingCar(map).getIcon().getResourceId());
        // The second click pauses. The 300 ms sleep lets a tick already under way finish before
        // the title is read, and 1500 ms later the title must not have changed.
        play.performClick();
        Thread.sleep(300);
        waitUntil("a tick in flight", () -> true);
        String paused = movingCar(map).getTitle();
        Thread.sleep(1500);
        waitUntil("a pause", () -> true);
        assertEquals(paused, movingCar(map).getTitle());
        // Stop puts the car back on the first point.
        playback.findViewById(R.id.imgBtn_Stop).performClick();
        waitUntil("the car back at the start", () -> movingCar(map).getPosition().equals(new LatLng(25.0464, 121.5168)));

        // Tapping row 4 moves the car straight to that point.
        rows.performItemClick(null, 4, 4);
        assertEquals(new LatLng(25.0409, 121.5651), movingCar(map).getPosition());
        ((Spinner) playback.findViewById(R.id.spinner_map)).setSelection(2);
        assertEquals(View.GONE, playback.findViewById(R.id.relativeLayout1).getVisibility());

        ((adpter_Track) rows.getAdapter()).getFilter().filter("9"); // headings 90 and 92
        waitUntil("the filtered rows", () -> rows.getCount() == 2);
        View filtered = rows.getAdapter().getView(0, null, rows);
        assertEquals(text(row, R.id.textview_time) + " 108公里", text(filtered, R.id.textview_time) + " " + text(filtered, R.id.textview_speed));
    }

    @Test
    public void antiTheftLocksOneCarOrTheAccountUntilATime() {
        carList();
        // Row 1's lock dialog with entry 1 opens the unlock-time screen for that car.
        PreventTheftActivity theft = open(PreventTheftActivity.class, rowButton(1, R.id.txtBtn5, null));
        theft.findViewById(R.id.hourBtn).performClick();
        // Picking entry 0 for hour, minute and second gives a time before now, which is refused.
        // Year entry 1 moves it past now, and the lock is sent.
        pick(dialog(), 0);
        theft.findViewById(R.id.minuteBtn).performClick();
        pick(dialog(), 0);
        theft.findViewById(R.id.secondBtn).performClick();
        pick(dialog(), 0);
        theft.findViewById(R.id.confirmBtn).performClick();
        assertEquals("時間不得小於現在時間", toast());
        theft.findViewById(R.id.yearBtn).performClick();
        pick(dialog(), 1);
        theft.findViewById(R.id.confirmBtn).performClick();
        waitUntil("the lock", theft::isFinishing);
        assertEquals("ABC-1002上鎖成功", toast());
        // A forced refresh shows only row 1 locked, and its button offers 解鎖.
        src_carlist.reciprocalSecond = 0;
        waitUntil("the next list", () -> text(expand(list, 1), R.id.txtBtn5).equals("解鎖"));
        assertEquals("上鎖", text(expand(list, 0), R.id.txtBtn5));

        src_Setting setting = open(src_Setting.class, null);
        // Settings' lock-all entry 1 opens the same screen for the whole account. After it, every
        // one of the six rows shows 解鎖.
        setting.findViewById(R.id.lockAllBtn).performClick();
        pick(dialog(), 1);
        PreventTheftActivity all = open(PreventTheftActivity.class, started(setting, PreventTheftActivity.class));
        all.findViewById(R.id.yearBtn).performClick();
        pick(dialog(), 1);
        all.findViewById(R.id.confirmBtn).performClick();
        waitUntil("the locks", all::isFinishing);
        assertEquals("上鎖成功", toast());
        src_carlist.reciprocalSecond = 0;
        waitUntil("the next list", () -> IntStream.range(0, 6).allMatch(row -> text(expand(list, row), R.id.txtBtn5).equals("解鎖")));
    }

    // ---- helpers: the user's taps ----

    private void carList() {
        // Waits for all six cars so later row indexes exist.
        storeAccount("demo", "1234");
        list = launchList(null);
        waitUntil("the six cars", () -> listView(list).getCount() == 6);
    }

    /** Taps a row button; a null screen means the lock button, answered with 自訂解鎖時間. */
    private Intent rowButton(int row, int button, Class<?> screen) {
        expand(list, row).findViewById(button).performClick();
        if (screen != null) return started(list, screen);
        pick(dialog(), 1);
        return started(list, PreventTheftActivity.class);
    }

    /**
     * Waits for all six cars, searches down to one, taps it and returns the intent for screen.
     */
    private static Intent tapCar(Activity cars, String search, Class<?> screen) {
        ListView rows = listView(cars);
        waitUntil("the cars", () -> rows.getCount() == 6);
        ((SearchView) cars.findViewById(R.id.searchView1)).setQuery(search, false);
        waitUntil("the found car", () -> rows.getCount() == 1);
        rows.performItemClick(null, 0, 0);
        return started(cars, screen);
    }

    private static void pickCar(TrackSelectActivity select, String search) {
        select.findViewById(R.id.carNameBtn).performClick();
        pickFoundCar(search);
    }

    /**
     * Found by position: the fourth child (index 3) of btnCarStatus's parent.
     */
    private static View searchButton(TrackSelectActivity select) {
        return ((ViewGroup) select.findViewById(R.id.btnCarStatus).getParent()).getChildAt(3);
    }

    /**
     * Sets the start and end hour seek bars, from and to.
     */
    private static void hours(src_selTrackBack screen, int from, int to) {
        ((SeekBar) screen.findViewById(R.id.seekBar_start)).setProgress(from);
        ((SeekBar) screen.findViewById(R.id.seekBar_end)).setProgress(to);
    }

    /** Lets the app's threads and timers run for a while, the main looper idling. */
    private static void ticks() throws InterruptedException {
        Thread.sleep(1200);
        idle();
    }

    // ---- helpers: reading the stand-in map ----

    private static GoogleMap map(Activity screen) {
        // The screen's map is read from its private mMap field.
        return (GoogleMap) privateField(screen, "mMap");
    }

    private static Marker marker(GoogleMap map, String name) {
        // Finds a marker by its snippet prefix 名稱: plus name, or null when there is none.
        return map.getMarkers().stream().filter(m -> m.getSnippet().startsWith("名稱:" + name)).findFirst().orElse(null);
    }

    /** The playback marker is the one added last. */
    private static Marker movingCar(GoogleMap map) {
        List<Marker> markers = map.getMarkers();
        return markers.get(markers.size() - 1);
    }
}
