package com.selnerel.Beatmysquad;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnerel.Beatmysquad.Activity.HomeActivity;
import com.selnerel.Beatmysquad.Activity.LoginActivity;
import com.selnerel.Beatmysquad.Activity.OTPActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

        waitFor(() -> "RahulXI".contentEquals(((TextView) home.findViewById(R.id.userName_sidelist)).getText()));
        assertEquals("9876543210", ((TextView) home.findViewById(R.id.mobileNumber)).getText().toString());
        waitFor(() -> texts(home).contains("AUS"));
        RecyclerView matches = home.findViewById(R.id.matches);
        assertTrue(matches.getAdapter().getItemCount() > 0);
    }
}
