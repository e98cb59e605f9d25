/*
 * Drives sign-in end to end against the test's server. A mobile number goes into LoginActivity,
 * and the OTP that the server state recorded for that number is read back and typed into
 * OTPActivity. HomeActivity must then show the profile and a non-empty match list. The second test
 * covers refusals on that path, and, by repointing the shared static Constant.base_url, the
 * prompts shown while the server cannot be reached.
 */
package com.selnerel.Beatmysquad;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnerel.Beatmysquad.Activity.HomeActivity;
import com.selnerel.Beatmysquad.Activity.LoginActivity;
import com.selnerel.Beatmysquad.Activity.OTPActivity;
import com.selnerel.Beatmysquad.Utils.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends ScreenTest {

    @Test
    public void signsInWithTheIssuedOtpAndShowsHome() {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.mobile)).setText("9876543210");
        login.findViewById(R.id.btnLogin).performClick();
        OTPActivity otp = next(login, OTPActivity.class);
        ((EditText) otp.findViewById(R.id.otp)).setText(server.state().lastOtp("9876543210"));
        otp.findViewById(R.id.btnOTP).performClick();
        HomeActivity home = next(otp, HomeActivity.class);

        // Name and matches arrive after the screen opens, so both are polled with waitFor.
        waitFor(() -> "RahulXI".contentEquals(((TextView) home.findViewById(R.id.userName_sidelist)).getText()));
        assertEquals("9876543210", ((TextView) home.findViewById(R.id.mobileNumber)).getText().toString());
        waitFor(() -> texts(home).contains("AUS"));
        RecyclerView matches = home.findViewById(R.id.matches);
        assertTrue(matches.getAdapter().getItemCount() > 0);
    }

    @Test
    public void refusesShortNumberAndWrongOtpThenResendsAWorkingOtp() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        EditText mobile = login.findViewById(R.id.mobile);
        mobile.setText("98765");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter valid 10 digit mobile number", mobile.getError().toString());
        // Running the main looper's queue first lets any start posted by the click take place, so
        // the null check shows the five-digit number opened no OTP screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).peekNextStartedActivity());

        mobile.setText("9876543210");
        login.findViewById(R.id.btnLogin).performClick();
        OTPActivity otp = next(login, OTPActivity.class);
        EditText code = otp.findViewById(R.id.otp);
        // Picks a code that cannot match the issued one: 1111 when the server issued 0000,
        // otherwise 0000.
        code.setText("0000".equals(server.state().lastOtp("9876543210")) ? "1111" : "0000");
        otp.findViewById(R.id.btnOTP).performClick();
        waitFor(() -> texts(otp).contains("Invalid OTP"));

        // With the server out of reach, a submit and a resend each end in the retry prompt with
        // the spinner gone.
        Constant.base_url = nothingListening();
        otp.findViewById(R.id.btnOTP).performClick();
        retryPrompt().dismiss();
        assertFalse(spinning());

        // Resend works only once the two-minute countdown has run out.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        shadowOf(Looper.getMainLooper()).idle();
        TextView resend = otp.findViewById(R.id.resendOTP);
        assertEquals("Resend OTP", resend.getText().toString());
        resend.performClick();
        retryPrompt().dismiss();
        assertFalse(spinning());
        // Constant.base_url is static and shared, so it has to point back at the server before the
        // last resend can succeed.
        Constant.base_url = server.baseUrl();
        resend.performClick();
        waitFor(() -> texts(otp).contains("OTP sent to 9876543210"));
        // The successful resend empties the OTP field, and the code read next from the server
        // state is then accepted.
        assertEquals("", code.getText().toString());
        code.setText(server.state().lastOtp("9876543210"));
        otp.findViewById(R.id.btnOTP).performClick();
        next(otp, HomeActivity.class);
    }
}
