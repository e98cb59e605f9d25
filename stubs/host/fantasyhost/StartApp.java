/*
 * Stand-in for a device: the start command. Robolectric is this app's host here, so this starts
 * the server replacement, launches LoginActivity under Robolectric and prints what the screen shows.
 */
package fantasyhost;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnerel.Beatmysquad.Activity.LoginActivity;
import com.selnerel.Beatmysquad.Utils.Constant;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fantasyserver.FantasyServer;

import static org.robolectric.Shadows.shadowOf;

public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void show() {
            FantasyServer server = FantasyServer.start(0);
            try {
                Constant.base_url = server.baseUrl();
                Robolectric.setupContentProvider(PicassoProvider.class);
                Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("== " + activity.getClass().getSimpleName() + " (server " + server.baseUrl() + ")");
                print(activity.getWindow().getDecorView());
            } finally {
                server.stop();
            }
        }

        static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                String shown = text.getText().length() > 0 ? text.getText().toString()
                        : text.getHint() != null ? "[" + text.getHint() + "]" : "";
                if (!shown.isEmpty()) {
                    System.out.println("  " + shown);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }
    }
}
