package com.selnerel.Beatmysquad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.selnerel.Beatmysquad.Activity.HomeActivity;
import com.selnerel.Beatmysquad.Utils.Constant;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import fantasyserver.FantasyServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh server replacement on a free port, with the app pointed at it,
 * and gives the tests a way to wait for network replies posted to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected FantasyServer server;
    /** The sockets of {@link #answering}, closed after each test. */
    private final List<ServerSocket> others = new ArrayList<>();

    @Before
    public void startServer() {
        server = FantasyServer.start(0);
        Constant.base_url = server.baseUrl();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // As a fresh app start has them, so HomeActivity loads getapp.
        Constant.listGames = new ArrayList<>();
        Constant.listBanners = new ArrayList<>();
    }

    @After
    public void stopServer() throws IOException {
        server.stop();
        for (ServerSocket socket : others) {
            socket.close();
        }
    }

    /** Idles the main looper until the condition holds, failing after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10000);
    }

    protected static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Launches the screen that {@code from} started last, failing when it started none. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        return started(from, screen).get();
    }

    /** Like {@link #next}, with the controller that pauses and resumes the screen. */
    protected static <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Every visible text under the view, one per line, to check what a user sees. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Signs the user in with a new token, as the app stores it after the OTP. */
    protected void signIn(String mobile) {
        new UserSessionManager(RuntimeEnvironment.getApplication()).createUserLoginSession(server.state().newToken(mobile));
    }

    /** Signs the user in and launches HomeActivity, waiting for the drawer's mobile number and the game pages. */
    protected HomeActivity home(String mobile) {
        return home(mobile, null);
    }

    /** Like {@link #home(String)}, with the link (when not null) as the starting intent's data. */
    protected HomeActivity home(String mobile, Uri link) {
        signIn(mobile);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        if (link != null) {
            intent.setData(link);
        }
        HomeActivity home = launch(HomeActivity.class, intent);
        waitFor(() -> mobile.contentEquals(((TextView) home.findViewById(R.id.mobileNumber)).getText())
                && ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter().getCount() > 0);
        return home;
    }

    /** Shows the pager's page at the position and returns its fragment. */
    protected static Fragment page(ViewPager pager, int position) {
        pager.setCurrentItem(position);
        waitFor(() -> true);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** Waits for the list's row at the position, lays the list out and returns the row's view. */
    protected static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The user's request to the server from another device: a POST of the form, or a GET when form is null. */
    protected JSONObject call(String mobile, String path, String form) throws IOException, JSONException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + server.state().newToken(mobile));
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * A base URL whose server reads each request and sends the raw HTTP reply a second later, as
     * over a slow network, or, when the reply is null, takes the connection and never answers, as
     * a stalled server does.
     */
    protected String answering(String reply) throws IOException {
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        others.add(socket);
        if (reply != null) {
            Thread thread = new Thread(() -> {
                while (true) {
                    try (Socket s = socket.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                        String line;
                        while ((line = in.readLine()) != null && !line.isEmpty()) {
                            // the request's head, read before the reply
                        }
                        Thread.sleep(1000);
                        s.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
                    } catch (IOException | InterruptedException e) {
                        return;
                    }
                }
            });
            thread.setDaemon(true);
            thread.start();
        }
        return "http://127.0.0.1:" + socket.getLocalPort() + "/admin/api/";
    }

    /** A base URL where nothing listens, so each request fails at once. */
    protected static String nothingListening() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/admin/api/";
        }
    }

    /** Waits up to twenty seconds, past Volley's timeouts, for the "Something went wrong" prompt. */
    protected static AlertDialog retryPrompt() {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && "Something went wrong".equals(String.valueOf(shadowOf(dialog).getMessage()));
        }, 20000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Whether a "Please wait..." spinner is up. */
    protected static boolean spinning() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** Waits for the threads of the request queue that the screen or page holds to end, as they should once it is closed. */
    protected static void waitForQueueStop(Object owner) {
        RequestQueue queue = ReflectionHelpers.getField(owner, "requestQueue");
        Thread[] dispatchers = ReflectionHelpers.getField(queue, "mDispatchers");
        waitFor(() -> Arrays.stream(dispatchers).noneMatch(Thread::isAlive));
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
