/*
 * Drives VerifyActivity, opened from HomeActivity's drawer. Its ViewPager holds PAN (tab 0), bank
 * (tab 1) and Aadhaar (tab 2) pages. page waits for the pager adapter, selects a tab and polls the
 * fragment manager until that page's fragment has a view; the small static helpers then read and
 * type into the page's views. pickImage answers the image chooser with a temporary file and
 * pickDate answers the date picker, so a form can be filled completely. Each test edits the
 * server's user state before the screen loads or reads it afterwards, checking both the page and
 * that state.
 */
package com.selnerel.Beatmysquad;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selnerel.Beatmysquad.Activity.HomeActivity;
import com.selnerel.Beatmysquad.Activity.OTPActivity;
import com.selnerel.Beatmysquad.Activity.VerifyActivity;
import com.selnerel.Beatmysquad.Fragment.AadharFragment;
import com.selnerel.Beatmysquad.Fragment.BankFragment;
import com.selnerel.Beatmysquad.Fragment.PANCardFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import fantasyserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VerifyTest extends ScreenTest {
    /**
     * The tests treat RAHUL as already having a PAN on file, and KABIR as having no PAN, bank or
     * Aadhaar record until a form is submitted.
     */
    static final String RAHUL = "9876543210", KABIR = "9000000001";

    @Before
    public void grantPickerPermissions() {
        // Runs before each test so the choosers can open the picker directly; the bank test denies
        // CAMERA and then calls this again to restore it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Opens the tab's page once userinfo has built the tabs. */
    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F page(VerifyActivity verify, int tab, Class<F> type) {
        waitFor(() -> ((ViewPager) verify.findViewById(R.id.viewPager)).getAdapter() != null);
        ((TabLayout) verify.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // The selected page's fragment may be attached and given a view only later, so both are
        // polled; before that getView is null and view() would throw.
        waitFor(() -> fragment(verify, type) != null && fragment(verify, type).getView() != null);
        return (F) fragment(verify, type);
    }

    private static Fragment fragment(VerifyActivity verify, Class<?> type) {
        // Returns the first attached fragment of the given type, or null while none is attached.
        return verify.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().orElse(null);
    }

    private static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    private static void type(Fragment f, int id, String text) {
        ((EditText) view(f, id)).setText(text);
    }

    /** The user's Verify screen, opened from the drawer of HomeActivity once it has the profile. */
    private ActivityController<VerifyActivity> verifyFromHome(String mobile) {
        HomeActivity home = home(mobile);
        home.findViewById(R.id.kyc).performClick();
        return started(home, VerifyActivity.class);
    }

    private static String error(Fragment f, int id) {
        // String.valueOf turns a missing error into the text "null", so an absent error fails
        // assertEquals with a readable message instead of throwing.
        return String.valueOf(((TextView) view(f, id)).getError());
    }

    private static String text(Fragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    private static boolean shown(Fragment f, int id) {
        return view(f, id).getVisibility() == View.VISIBLE;
    }

    /** Taps the image chooser and answers the picker with a small file, as CropImage's caller receives it. */
    private static void pickImage(Fragment f, int chooser) throws Exception {
        view(f, chooser).performClick();
        // The picker may start after a posted step, so the test waits for a pending start; getNext
        // then removes it, so later peeks see only new starts.
        waitFor(() -> shadowOf(f.requireActivity()).peekNextStartedActivityForResult() != null);
        ShadowActivity host = shadowOf(f.requireActivity());
        ShadowActivity.IntentForResult pick = host.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The form gets the file's Uri as the picked image, and the first test checks that
        // non-empty image fields reach the server.
        File image = File.createTempFile("card", ".jpg", f.requireContext().getCacheDir());
        Files.write(image.toPath(), new byte[]{7, 7, 7});
        host.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    private static void pickDate(Fragment f) {
        view(f, R.id.dobET).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 2 here appears as month 3 in pan_dob in
        // the PAN test.
        dialog.updateDate(1995, 2, 7);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close lets the positive button's handler fill dobET before the
        // form is submitted.
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void verifiesTheEmailByOtpThenSubmitsTheAadhaarCard() throws Exception {
        HomeActivity home = home(RAHUL);
        home.findViewById(R.id.kyc).performClick();
        ActivityController<VerifyActivity> controller = started(home, VerifyActivity.class);
        VerifyActivity verify = controller.get();
        AadharFragment aadhar = page(verify, 2, AadharFragment.class);
        // Before the email is verified, the Aadhaar page shows aadharNotRequired; after
        // verification it shows its aadharVerify form.
        assertTrue(shown(aadhar, R.id.aadharNotRequired));
        assertEquals(View.VISIBLE, verify.findViewById(R.id.mobileVerified).getVisibility());
        assertEquals("rahul@example.com", ((TextView) verify.findViewById(R.id.email)).getText().toString());

        verify.findViewById(R.id.btnVerifyEmail).performClick();
        OTPActivity otp = next(verify, OTPActivity.class);
        // The extra tells OTPActivity it is verifying the email, while the OTP is still looked up
        // by the mobile number.
        assertEquals("email_verify", otp.getIntent().getStringExtra("from"));
        ((EditText) otp.findViewById(R.id.otp)).setText(server.state().lastOtp(RAHUL));
        otp.findViewById(R.id.btnOTP).performClick();
        waitFor(otp::isFinishing);
        assertEquals(1, server.state().user(RAHUL).email_verify);

        // The resume is what brings emailVerified up, once userinfo reports the verified email.
        controller.pause().resume();
        waitFor(() -> verify.findViewById(R.id.emailVerified).getVisibility() == View.VISIBLE);
        PANCardFragment pan = page(verify, 0, PANCardFragment.class);
        // The PAN page shows the card already on the server in its read-only fields.
        waitFor(() -> "ABCDE1234F".equals(text(pan, R.id.panNumberTV)) && shown(pan, R.id.panVerified));

        AadharFragment form = page(verify, 2, AadharFragment.class);
        assertTrue(shown(form, R.id.aadharVerify));
        type(form, R.id.userNameET, "Rahul Verma");
        type(form, R.id.aadharNumberET, "234567890123");
        pickDate(form);
        pickImage(form, R.id.frontImageChoose);
        pickImage(form, R.id.backImageChoose);
        view(form, R.id.verifyAadhar).performClick();
        waitFor(() -> shown(form, R.id.aadharVerified));
        assertEquals("234567890123", text(form, R.id.aadharNumberTV));
        State.User user = server.state().user(RAHUL);
        // Submitting stores the card with both images but leaves aadhar_verify at 0, so a
        // submission is not a verification.
        assertEquals(0, user.aadhar_verify);
        assertTrue(user.aadhar.get("image").length() > 0 && user.aadhar.get("imageback").length() > 0);
    }

    @Test
    public void panFormRefusesBadFieldsAndAMissingImageThenShowsTheSubmittedCard() throws Exception {
        // The state is edited before the screen first fetches userinfo, so it applies from the
        // first load.
        server.state().user(KABIR).email_verify = 1;
        VerifyActivity verify = verifyFromHome(KABIR).get();
        PANCardFragment pan = page(verify, 0, PANCardFragment.class);
        assertTrue(shown(pan, R.id.panVerify));

        type(pan, R.id.userNameET, "K4bir");
        type(pan, R.id.panNumberET, "ABCDE12345");
        // One tap reports every bad field: a digit in the name, a PAN ending in a digit and a
        // missing DOB each get their own error.
        view(pan, R.id.verifyPAN).performClick();
        assertEquals("Please enter valid user name", error(pan, R.id.userNameET));
        assertEquals("Please enter valid pan number", error(pan, R.id.panNumberET));
        assertEquals("Please select your DOB", error(pan, R.id.dobET));

        type(pan, R.id.userNameET, "Kabir Shah");
        type(pan, R.id.panNumberET, "KABIR1234S");
        pickDate(pan);
        view(pan, R.id.verifyPAN).performClick();
        // With valid fields but no image, the page shows a message and sends nothing, since pan is
        // still null.
        assertTrue(texts(verify).contains("Please enter the pan images"));
        assertNull(server.state().user(KABIR).pan);

        pickImage(pan, R.id.chooseImage);
        view(pan, R.id.verifyPAN).performClick();
        waitFor(() -> shown(pan, R.id.panVerified));
        assertEquals("KABIR1234S", text(pan, R.id.panNumberTV));
        // After the submit the page swaps the form (panVerify) for the read-only card
        // (panVerified).
        assertEquals(View.GONE, view(pan, R.id.panVerify).getVisibility());
        assertEquals("1995-3-7", server.state().user(KABIR).pan.get("pan_dob"));
    }

    @Test
    public void bankFormRefusesBadAccountIfscAndNamesThenShowsTheSubmittedAccount() throws Exception {
        State.User kabir = server.state().user(KABIR);
        kabir.pan_verify = 0;
        kabir.aadhar_verify = 0;
        ActivityController<VerifyActivity> controller = verifyFromHome(KABIR);
        VerifyActivity verify = controller.get();
        BankFragment bank = page(verify, 1, BankFragment.class);
        assertTrue(shown(bank, R.id.bankVerify));

        type(bank, R.id.userNameET, "");
        type(bank, R.id.bankNameET, "B4nk");
        type(bank, R.id.accountNumberET, "12345678");
        type(bank, R.id.ifscCodeET, "HDFC1001234");
        // Four refusals from one tap: an empty name, a bank name with a digit, an 8-digit account
        // and an IFSC whose fifth character is 1; the accepted values use a 9-digit account and a
        // 0 there.
        view(bank, R.id.verifyBank).performClick();
        assertEquals("Please enter valid user name", error(bank, R.id.userNameET));
        assertEquals("Please enter valid bank name", error(bank, R.id.bankNameET));
        assertEquals("Please enter valid account number", error(bank, R.id.accountNumberET));
        assertEquals("Please enter valid ifsc code", error(bank, R.id.ifscCodeET));
        assertNull(kabir.bank);

        type(bank, R.id.userNameET, "Kabir Shah");
        type(bank, R.id.bankNameET, "HDFC Bank");
        type(bank, R.id.accountNumberET, "123456789");
        type(bank, R.id.ifscCodeET, "HDFC0001234");
        // With the camera refused in the permission dialog, the picker stays shut.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // The pending start is recorded first, so the final assertSame can show the chooser
        // started nothing new.
        ShadowActivity.IntentForResult before = shadowOf(verify).peekNextStartedActivityForResult();
        view(bank, R.id.chooseImage).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(verify).getLastRequestedPermission();
        // The permission request itself is queued as a started activity with a REQUEST_PERMISSIONS
        // action; consuming it here keeps it apart from any picker start.
        assertTrue(shadowOf(verify).getNextStartedActivityForResult().intent.getAction().endsWith("REQUEST_PERMISSIONS"));
        // A new int array is all 0, which is PERMISSION_GRANTED, so only CAMERA is answered as
        // denied.
        int[] answers = new int[asked.requestedPermissions.length];
        answers[Arrays.asList(asked.requestedPermissions).indexOf(Manifest.permission.CAMERA)] = PackageManager.PERMISSION_DENIED;
        // The answer goes straight to the activity's callback, with the request's own code and
        // permission list.
        verify.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        assertEquals("Permission Not Granted", ShadowToast.getTextOfLatestToast());
        assertSame(before, shadowOf(verify).peekNextStartedActivityForResult());
        grantPickerPermissions();
        pickImage(bank, R.id.chooseImage);
        view(bank, R.id.verifyBank).performClick();
        waitFor(() -> shown(bank, R.id.bankVerified));
        assertEquals("HDFC0001234", text(bank, R.id.ifscCodeTV));
        assertEquals("123456789", kabir.bank.get("accno"));
        // As with Aadhaar, bank_verify stays 0 after submission.
        assertEquals(0, kabir.bank_verify);

        // Closing the screen ends the page's request queue.
        controller.pause().stop().destroy();
        waitForQueueStop(bank);
    }

    @Test
    public void aadhaarFormRefusesBadNumberAndNameAndNeedsBothImages() throws Exception {
        server.state().user(KABIR).email_verify = 1;
        VerifyActivity verify = verifyFromHome(KABIR).get();
        AadharFragment aadhar = page(verify, 2, AadharFragment.class);

        // A one-letter name and a number starting with 1 are refused; 934567890123 here and
        // 234567890123 in the first test are accepted.
        type(aadhar, R.id.userNameET, "K");
        type(aadhar, R.id.aadharNumberET, "123456789012");
        pickDate(aadhar);
        view(aadhar, R.id.verifyAadhar).performClick();
        assertEquals("Please enter valid user name", error(aadhar, R.id.userNameET));
        assertEquals("Please enter valid aadhar number", error(aadhar, R.id.aadharNumberET));

        type(aadhar, R.id.userNameET, "Kabir Shah");
        type(aadhar, R.id.aadharNumberET, "934567890123");
        pickImage(aadhar, R.id.frontImageChoose);
        view(aadhar, R.id.verifyAadhar).performClick();
        // With only the front image chosen, the page asks for the images and sends nothing, so
        // aadhar stays null.
        assertTrue(texts(verify).contains("Please enter the aadhar images"));
        waitFor(() -> true);
        assertNull(server.state().user(KABIR).aadhar);
    }
}
