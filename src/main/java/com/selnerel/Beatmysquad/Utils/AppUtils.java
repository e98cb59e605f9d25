package com.selnerel.Beatmysquad.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.flashbar.Flashbar;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Static helpers for dialogs, messages, number and date text, input checks and the keyboard.
 * Every Context given to the message helpers is expected to be an Activity, since the bars are
 * drawn on top of its content.
 */
public class AppUtils {
    static final String SERVER_TIME = "yyyy-MM-dd HH:mm:ss";
    static final int ERROR_COLOR = Color.parseColor("#FFCDD2");
    static final int SUCCESS_COLOR = Color.parseColor("#C8E6C9");
    static final int INFO_COLOR = Color.parseColor("#FFF9C4");

    /**
     * The running countdown of each TextView, so a rebound row does not keep an old timer.
     */
    static final Map<TextView, CountDownTimer> timers = new WeakHashMap<>();

    /**
     * A "Please wait..." spinner that the back key cannot cancel. The caller shows and dismisses
     * it.
     */
    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Logs at debug level. A null message is logged as "null".
     */
    public static void showLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void customToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A "Something went wrong" dialog whose Retry button runs listener.
     */
    public static void showRetryOption(Context context, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage("Something went wrong")
                .setPositiveButton("Retry", listener)
                .setCancelable(false)
                .show();
    }

    public static void showError(Context context, String msg) {
        showBar(context, msg, ERROR_COLOR, null);
    }

    public static void showSuccess(Context context, String msg) {
        showBar(context, msg, SUCCESS_COLOR, null);
    }

    /**
     * A "No Internet Connection!" bar that stays until its Retry action is tapped.
     */
    public static void NoInternet(Context context, Flashbar.OnActionTapListener listener) {
        showBar(context, "No Internet Connection!", INFO_COLOR, listener);
    }

    /**
     * An error bar that stays until its Retry action is tapped.
     */
    public static void showError_withAction(Context context, String msg, Flashbar.OnActionTapListener listener) {
        showBar(context, msg, ERROR_COLOR, listener);
    }

    /**
     * Without a listener the bar hides after three seconds; with one it carries a Retry action
     * that hides the bar and then runs the listener. A Context that is not an Activity gets a
     * toast instead.
     */
    static void showBar(Context context, String msg, int color, Flashbar.OnActionTapListener listener) {
        if (!(context instanceof Activity)) {
            customToast(context, msg);
            return;
        }
        Flashbar.Builder builder = new Flashbar.Builder((Activity) context)
                .message(msg)
                .backgroundColor(color);
        if (listener == null) {
            builder.duration(3000);
        } else {
            builder.primaryActionText("Retry")
                    .primaryActionTapListener(bar -> {
                        bar.dismiss();
                        listener.onActionTapped(bar);
                    });
        }
        builder.build().show();
    }

    /**
     * Drops a trailing fraction of zeros: "100.0" gives "100" and "12.50" gives "12.5". Text that
     * is not a number is returned as it is.
     */
    public static String StringifyNumber(String number) {
        try {
            new BigDecimal(number.trim());
        } catch (RuntimeException e) {
            return number;
        }
        String text = number.trim();
        if (text.contains(".") && !text.contains("e") && !text.contains("E")) {
            text = text.replaceAll("0+$", "");
            if (text.endsWith(".")) {
                text = text.substring(0, text.length() - 1);
            }
        }
        return text;
    }

    /**
     * Counts down to time_start ("yyyy-MM-dd HH:mm:ss", local time). When it runs out the text
     * becomes "Time's up" and the activity finishes.
     */
    public static void setCountDownTimer(final Activity activity, String time_start, final TextView textView) {
        startCountDown(time_start, textView, activity);
    }

    /**
     * The same countdown as setCountDownTimer, but nothing is finished when it runs out.
     */
    public static void setCountDownTimer_nonFinish(Context context, String time_start, TextView textView) {
        startCountDown(time_start, textView, null);
    }

    static void startCountDown(String time_start, final TextView textView, final Activity toFinish) {
        CountDownTimer old = timers.remove(textView);
        if (old != null) {
            old.cancel();
        }
        Date start = parse(time_start);
        if (start == null) {
            textView.setText(time_start);
            return;
        }
        CountDownTimer timer = new CountDownTimer(start.getTime() - System.currentTimeMillis(), 1000) {
            @Override
            public void onTick(long millis) {
                textView.setText(timeLeft(millis));
            }

            @Override
            public void onFinish() {
                timers.remove(textView);
                textView.setText("Time's up");
                if (toFinish != null) {
                    toFinish.finish();
                }
            }
        };
        timers.put(textView, timer);
        timer.start();
    }

    /**
     * For example "1d 02h 03m left", or "02h 03m 04s left" within the last day.
     */
    static String timeLeft(long millis) {
        long seconds = millis / 1000;
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        if (days > 0) {
            return String.format(Locale.ENGLISH, "%dd %02dh %02dm left", days, hours, minutes);
        }
        return String.format(Locale.ENGLISH, "%02dh %02dm %02ds left", hours, minutes, seconds % 60);
    }

    static Date parse(String time) {
        if (time == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_TIME, Locale.ENGLISH).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Shows the date of time_start, e.g. "18 Dec 2026". An unparsable value is shown as it is.
     */
    public static void setDate_text(String time_start, TextView textView) {
        Date date = parse(time_start);
        textView.setText(date == null ? time_start : new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(date));
    }

    /**
     * Shows created_at as e.g. "18 Dec 2026, 10:30 AM". An unparsable value is shown as it is.
     */
    public static void setDate_Time_text(String created_at, TextView textView) {
        Date date = parse(created_at);
        textView.setText(date == null ? created_at : new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(date));
    }

    /**
     * Letters and spaces, starting with a letter, at least two characters.
     */
    public static boolean isValidName(String name) {
        return name != null && name.matches("^[A-Za-z][A-Za-z ]+$");
    }

    /**
     * Twelve digits, the first not 0 or 1.
     */
    public static boolean isValidAadhaarNumber(String number) {
        return number != null && number.matches("^[2-9][0-9]{11}$");
    }

    /**
     * Nine to eighteen digits.
     */
    public static boolean isValidAccountNumber(String number) {
        return number != null && number.matches("^[0-9]{9,18}$");
    }

    /**
     * Four capital letters, a zero, then six capital letters or digits.
     */
    public static boolean isValidIFSC(String ifsc) {
        return ifsc != null && ifsc.matches("^[A-Z]{4}0[A-Z0-9]{6}$");
    }

    /**
     * Five capital letters, four digits, one capital letter.
     */
    public static boolean isValidPAN(String pan) {
        return pan != null && pan.matches("^[A-Z]{5}[0-9]{4}[A-Z]$");
    }

    /**
     * Shows the keyboard for the focused view, or asks for it when the window first gets focus.
     */
    public static void showKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (imm != null && view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
