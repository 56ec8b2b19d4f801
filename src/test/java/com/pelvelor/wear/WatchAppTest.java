/*
 * Drives the app's activities under Robolectric against a local WatchServer, and drives the HTTP
 * helpers against MockWebServer. Before each test, startServer writes worker, production and
 * warning records under the device MAC into a temp JSON file and publishes the server's address in
 * the watch.server property. Because the server rereads the file on every request, tests call
 * serve() again to change what the app gets. Answers come back on OkHttp threads and are posted to
 * the main looper, so tests wait with await(), which idles that looper until a condition holds.
 */
package com.pelvelor.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvelor.wear.http.CallBackUtil;
import com.pelvelor.wear.http.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import watchserver.WatchServer;

@RunWith(RobolectricTestRunner.class)
public class WatchAppTest {
    /** The MAC of wlan0 in stubs/device. */
    private static final String MAC = "02:1A:2B:3C:4D:5E";

    /**
     * The record served under MAC; tests swap parts of it, then must call serve() again for the
     * change to reach the file.
     */
    private final JsonObject record = new JsonObject();
    private Path data;
    private WatchServer server;

    @Before
    public void startServer() throws IOException {
        JsonArray produce = result(TestDataUtils.getProduce()).getAsJsonArray();
        // Appends a deep copy, so the list holds each sample entry twice without two slots sharing
        // one JSON object.
        produce.addAll(produce.deepCopy());
        record.add("userData", result(TestDataUtils.getPersonalInfo()));
        record.add("pdData", produce);
        record.add("warnData", result(TestDataUtils.getWarn()));
        // The file starts empty, and serve(MAC) fills it before the server is created.
        data = Files.createTempFile("watch", ".json");
        serve(MAC);
        server = new WatchServer(data);
        System.setProperty("watch.server", server.url());
    }

    @After
    public void stopServer() throws IOException {
        server.stop();
        Files.delete(data);
    }

    @Test
    public void homeTilesOpenTheirScreens() {
        // setup() runs create, start and resume, so the tiles are laid out and can take clicks.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tiles = {R.id.ll_user, R.id.ll_produce, R.id.ll_warn};
        Class<?>[] screens = {PersonalInfoActivity.class, ProduceActivity.class, WarnActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // Robolectric records started intents instead of launching them;
            // getNextStartedActivity pops one per click, pairing the user, produce and warn tiles
            // with their screens in that order.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void warningsVibrateNotifyAndPollEveryFiveSecondsUntilPaused() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager notifications = controller.get().getSystemService(NotificationManager.class);
        // The warning answer arrives asynchronously, so the test idles the main looper until
        // notification id 1 is posted.
        await(() -> shadowOf(notifications).getNotification(1) != null);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("有报警来了", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(WarnActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The shadow Vibrator keeps the duration of the last vibrate call, which must be 5000 ms.
        assertEquals(5000, shadowOf(controller.get().getSystemService(Vibrator.class)).getMilliseconds());

        // Counting from the requests already answered makes the check independent of how many
        // calls startup made.
        int polls = server.requests();
        // Advancing the main looper's clock by five seconds should fire exactly one scheduled
        // poll; await then lets its round trip finish.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        await(() -> server.requests() == polls + 1);
        // After pause, ten more simulated seconds plus a short real sleep for any request in
        // flight must add no request, so polling has to stop on pause.
        controller.pause();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertEquals(polls + 1, server.requests());
    }

    @Test
    public void warningAlertToastsWhatWentWrong() throws Exception {
        // Each step sets up one failure path and reads the toast MainActivity then shows: an OK
        // answer with an empty warning list, a MAC the file lacks, a stopped server, and no active
        // network.
        record.add("warnData", new JsonArray());
        serve(MAC);
        assertEquals("暂无数据!", toastFrom(MainActivity.class));
        // Only this other MAC is in the file now, so the device's request gets NOT_FOUND.
        serve("00:00:00:00:00:00");
        assertEquals("获取报警信息失败!", toastFrom(MainActivity.class));
        // With the server stopped the connection fails, which goes through the transport failure
        // path.
        server.stop();
        assertEquals("连接服务器失败!", toastFrom(MainActivity.class));
        ConnectivityManager connectivity = Robolectric.setupActivity(MainActivity.class).getSystemService(ConnectivityManager.class);
        // Clearing the shadow's active network makes NetworkUtils report no connection for the
        // activity built next.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("网络未连接!", toastFrom(MainActivity.class));
    }

    @Test
    public void workerScreenShowsNumberAndName() throws Exception {
        Activity activity = Robolectric.setupActivity(PersonalInfoActivity.class);
        TextView name = activity.findViewById(R.id.tv_name);
        // The name is filled in asynchronously, so the test waits for non-empty text before
        // comparing.
        await(() -> name.length() > 0);
        assertEquals("张三", name.getText().toString());
        assertEquals("10000001", ((TextView) activity.findViewById(R.id.tv_num)).getText().toString());

        serve("00:00:00:00:00:00");
        assertEquals("获取个人信息失败!", toastFrom(PersonalInfoActivity.class));
    }

    @Test
    public void productionPagesDotsAndBack() throws Exception {
        Activity activity = Robolectric.setupActivity(ProduceActivity.class);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        ViewGroup dots = activity.findViewById(R.id.point_group);
        // Waits until an adapter exists, taking that as the sign that the production data has
        // loaded.
        await(() -> pager.getAdapter() != null);
        assertEquals(6, pager.getAdapter().getCount());
        // Six pages share two dots, so page 3 must fall under the second dot; the assertions after
        // setCurrentItem(3) check that the selection moves.
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        pager.setCurrentItem(3);
        assertFalse(dots.getChildAt(0).isSelected());
        assertTrue(dots.getChildAt(1).isSelected());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());

        serve("00:00:00:00:00:00");
        assertEquals("获取产量信息失败!", toastFrom(ProduceActivity.class));
        // An empty production list is a separate case from NOT_FOUND, with its own toast.
        record.add("pdData", new JsonArray());
        serve(MAC);
        assertEquals("暂无数据!", toastFrom(ProduceActivity.class));
    }

    @Test
    public void warningListShowsCountAndEntries() throws Exception {
        Activity activity = Robolectric.setupActivity(WarnActivity.class);
        TextView title = activity.findViewById(R.id.tv_warn);
        await(() -> title.length() > 0);
        // The title carries the count of warning entries in the sample data, 3 here.
        assertEquals("报警信息(3)", title.getText().toString());
        // Reads the pager's first child view, which is page 0 while nothing has been scrolled.
        View page = ((ViewGroup) activity.findViewById(R.id.viewpager)).getChildAt(0);
        assertEquals("PP050", ((TextView) page.findViewById(R.id.tv_work_no)).getText().toString());
        assertEquals("呼叫维修", ((TextView) page.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("13:27:20", ((TextView) page.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void getSendsParamsAndHeadersAndAnswersOnTheMainThread() throws Exception {
        MockWebServer web = new MockWebServer();
        // MockWebServer answers in enqueue order: the first call gets "pong" with 200, the second
        // gets a 500.
        web.enqueue(new MockResponse().setBody("pong"));
        web.enqueue(new MockResponse().setResponseCode(500));
        Recorder ok = new Recorder();
        OkHttpUtils.onGet(web.url("/ping").toString(), Collections.singletonMap("line", "A 1"),
                Collections.singletonMap("X-Watch", "w1"), ok);
        await(() -> !ok.results.isEmpty());
        RecordedRequest request = web.takeRequest();
        assertEquals("/ping?line=A%201", request.getPath());
        assertEquals("w1", request.getHeader("X-Watch"));
        // The suffix shows that onResponse ran on the main looper.
        assertEquals("pong on main", ok.results.get(0));

        Recorder failed = new Recorder();
        // The 500 reaches onFailure through CallBackUtil's isSuccessful check, still on the main
        // thread.
        OkHttpUtils.onGet(web.url("/ping").toString(), null, failed);
        await(() -> !failed.results.isEmpty());
        assertEquals("failure on main", failed.results.get(0));
        web.shutdown();
    }

    /**
     * Conscrypt is off, so the JDK's TLS provider and its default trust store, which the
     * javax.net.ssl properties below redirect, verify the handshake.
     */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void httpsIsCheckedAgainstTheSystemTrustStore() throws Exception {
        MockWebServer web = new MockWebServer();
        // A self-signed certificate for the server's host name is unknown to the default trust
        // store, so the first request must fail.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(web.getHostName()).build();
        web.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        web.enqueue(new MockResponse().setBody("secure"));
        String url = web.url("/").toString();
        Recorder untrusted = new Recorder();
        OkHttpUtils.onGet(url, untrusted);
        await(() -> !untrusted.results.isEmpty());
        assertEquals("failure on main", untrusted.results.get(0));

        // A PKCS12 store holding only that certificate becomes the trust store through the
        // javax.net.ssl properties, after which the same URL must succeed.
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("watch", certificate.certificate());
        File file = File.createTempFile("trust", ".p12");
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "secret".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        try {
            Recorder trusted = new Recorder();
            OkHttpUtils.onGet(url, trusted);
            await(() -> !trusted.results.isEmpty());
            assertEquals("secure on main", trusted.results.get(0));
        } finally {
            // The properties are cleared in finally, so a failed assertion does not leave the
            // custom trust store in place for later tests.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            file.delete();
            web.shutdown();
        }
    }

    /** Notes each answer and whether it came on the main thread. */
    private static class Recorder extends CallBackUtil.CallBackString {
        /**
         * Callbacks run when the test thread idles the main looper, so a plain list is read and
         * written on one thread.
         */
        final List<String> results = new ArrayList<>();

        @Override
        public void onFailure(Call call, Exception e) {
            results.add("failure" + thread());
        }

        @Override
        public void onResponse(String response) {
            results.add(response + thread());
        }

        private static String thread() {
            return Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main";
        }
    }

    private static JsonElement result(String answer) {
        // Unwraps the sample answer's result member; if it is missing, this gives null.
        return JsonParser.parseString(answer).getAsJsonObject().get("result");
    }

    private void serve(String mac) throws IOException {
        JsonObject all = new JsonObject();
        // The file holds one MAC key, so any other MAC gets NOT_FOUND; the record is written as it
        // stands now.
        all.add(mac, record);
        Files.writeString(data, all.toString());
    }

    private static String toastFrom(Class<? extends Activity> screen) throws InterruptedException {
        // Counting toasts first means only a toast shown after this activity starts ends the wait.
        int shown = ShadowToast.shownToastCount();
        Robolectric.setupActivity(screen);
        await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Idles the main looper until done holds, for ten seconds at most. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The sleep between idles gives OkHttp threads time to post their results; after 10000 ms
        // the assertion fails with "timed out".
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
