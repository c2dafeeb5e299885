/*
 * Mostly static helpers used across activities: network reachability, email, phone and date checks
 * and conversions, styled toasts, timestamped media paths, and the logout, forced-logout and exit
 * dialogs. The logout flows reset the session values in AppCommonValues, then replace the current
 * screen with ChooseServicesActivity or LoginActivity, so their Context must be an Activity.
 * isConnected keeps its last lookup in a static field. isLogoutBtnTap stays true after a logout
 * that cancelled a queued call. getjsonobject and convertDateToDay are instance methods and need a
 * Util object.
 */
package com.jalvovik.indusindbank.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.activity.ChooseServicesActivity;
import com.jalvovik.indusindbank.activity.DashboardActivity;
import com.jalvovik.indusindbank.activity.LoginActivity;
import com.jalvovik.indusindbank.common.AppCommonValues;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Util {


    private static int countryCode;
    static Context appContext;
    /**
     * Overwritten by every isConnected call and shared by all callers.
     */
    private static NetworkInfo networkInfo;
    /**
     * Set by logoutdialog when logging out cancels a queued call; nothing in this class resets it.
     */
    public static boolean isLogoutBtnTap;

    /**
     * Wi-Fi is checked first, then mobile data, and either one being available and connected gives
     * true. For example, with Wi-Fi off and mobile data on, the second lookup decides. Other
     * network types are not looked at.
     */
    public static boolean isConnected(Context context) {

        boolean isConnected = false;

        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // check for wifi
        try {
            // A failing Wi-Fi lookup is ignored and the checks below still run.
            networkInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        } catch (Exception e) {
        }

        if ((networkInfo != null) && networkInfo.isAvailable()
                && networkInfo.isConnected()) {
            isConnected = true;
        } else {
            // check for other connection
            networkInfo = conMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if ((networkInfo != null) && networkInfo.isAvailable()
                    && networkInfo.isConnected()) {
                isConnected = true;
            }

        }

        return isConnected;
    }

    /**
     * Validates the given email String
     */
    public static boolean isValidEmail(String email) {
        if (email.indexOf('@') < 0) {
            return false;
        }
        String extension = email.substring(email.indexOf('@'), email.length());
        if (extension.indexOf('.') < 0) {
            return false;
        }
        extension = extension.substring(extension.indexOf('.'), extension.length());

        boolean result = false;
        if ((((email.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")) && (extension.length() == 3 || extension.length() == 4)))) {
            result = true;

        } else if (((email.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+\\.+[a-z]+")) && email.charAt(email.length() - 3) == '.') && (extension.length() == 6)) {
            result = true;
        }

        return result;
    }

    // Returns true when the input is not a ten-digit phone number
    public static final boolean isInvalidPhoneNumber(CharSequence target) {
        // The length test runs first, so "12345" is rejected before the pattern is tried.
        return target.length() != 10 || !Patterns.PHONE.matcher(target).matches();
    }


    /**
     * Returns null instead of throwing when the text is not a JSON object.
     */
    public JSONObject getjsonobject(String value) {
        JSONObject json = null;
        try {
            json = new JSONObject(value);
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Restyles the default toast view with 20sp centered black text on a blue background.
     */
    public static void customtoast(Context mContext, String msg) {
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        View toastView = toast.getView();
        TextView text = toastView
                .findViewById(android.R.id.message);
        text.setTextSize(20);

        text.setTextColor(Color.parseColor("#000000"));
        text.setGravity(Gravity.CENTER);
        text.setCompoundDrawablePadding(16);
        toastView.setPadding(15, 15, 15, 15);
        toastView.setBackgroundColor(Color.parseColor("#5884E4"));
        toast.show();
    }

    /**
     * Styled exactly like customtoast.
     */
    public static void customtoastforsuccess(Context mContext, String msg) {
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        View toastView = toast.getView();
        TextView text = toastView
                .findViewById(android.R.id.message);
        text.setTextSize(20);

        text.setTextColor(Color.parseColor("#000000"));
        text.setGravity(Gravity.CENTER);
        text.setCompoundDrawablePadding(16);
        toastView.setPadding(15, 15, 15, 15);
        toastView.setBackgroundColor(Color.parseColor("#5884E4"));
        toast.show();

    }


    /**
     * Builds a path such as Pictures/IMG_yyyyMMdd_HHmmss.jpg in the public Pictures directory
     * without creating the file; two calls in the same second get the same name.
     */
    public static File getOutputMediaFile(boolean isVideo) {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + File.separator + (isVideo ? "VIDEO_" + timeStamp + ".mp4" : "IMG_" + timeStamp + ".jpg"));
    }

    /**
     * Null arguments throw. Parsing is lenient by default, so a month of 13 rolls into the next
     * year instead of failing.
     */
    public static String changeAnyDateFormat(
            String datetoBeFormated_StringFormat, String fromFormat,
            String toFormat) {
        String formatedDate = "";
        // Any empty argument yields an empty result, and a literal "null" date or one that doesn't
        // match fromFormat does too.
        if (datetoBeFormated_StringFormat
                .equalsIgnoreCase("") || fromFormat.equalsIgnoreCase("") || toFormat.equalsIgnoreCase
                ("")) {
            return formatedDate;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(fromFormat);
        if (datetoBeFormated_StringFormat.equals("")
                || datetoBeFormated_StringFormat.equals("null")) {

        } else {
            Date date = null;
            try {
                date = sdf.parse(datetoBeFormated_StringFormat);
            } catch (ParseException ex) {
                return formatedDate;
            }
            // The parsed Date is reformatted, e.g. from dd/MM/yyyy to yyyy-MM-dd only the field
            // order and separators change.
            sdf = new SimpleDateFormat(toFormat);
            formatedDate = sdf.format(date);
        }
        return formatedDate;
    }


    /**
     * Turns yyyy-MM-dd text into "EEEE, MMMM dd, yyyy" form, with day and month names in the
     * device's default locale.
     */
    public String convertDateToDay(String dateTxt) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = simpleDateFormat.parse(dateTxt);
        } catch (ParseException e) {
            // Text that isn't year-month-day gives an empty result.
            return "";
        }

        SimpleDateFormat simpleDayFormat = new SimpleDateFormat("EEEE");
        SimpleDateFormat simpleMonthFormat = new SimpleDateFormat("MMMM");
        SimpleDateFormat simpleYearFormat = new SimpleDateFormat("yyyy");
        SimpleDateFormat simpleDayOFMonthFormat = new SimpleDateFormat("dd");

        String day = simpleDayFormat.format(date);
        String month = simpleMonthFormat.format(date);
        String year = simpleYearFormat.format(date);
        String day_of_month = simpleDayOFMonthFormat.format(date);

        return day + ", " + month + " " + day_of_month + ", " + year;


    }

    /**
     * Both arguments are yyyy-MM-dd; equal dates count as valid, and unparseable text in either
     * one returns false.
     */
    public static boolean CheckDates(String startDate, String endDate) {

        boolean startOnOrBeforeEnd = false;

        SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
        try {

            if (dfDate.parse(startDate).before(dfDate.parse(endDate)) || dfDate.parse(startDate).equals(dfDate.parse(endDate))) {
                startOnOrBeforeEnd = true;

            }
        } catch (ParseException e) {
        }
        return startOnOrBeforeEnd;
    }

    //Clears the user preferences data
    public static void clearSharedPreferenceData(Context context) {
        // Clears only the "USER" preferences file; apply writes in the background.
        SharedPreferences preferences = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        preferences.edit().clear().apply();


    }


    /**
     * Not cancelable, so only the two buttons close it.
     */
    public static void logoutdialog(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.logout);
        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
        TextView tv_ok = dialog.findViewById(R.id.tv_ok);
        dialog.setCancelable(false);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the dashboard that queued the call (it sets itself as the current activity) sends the cancel
                DashboardActivity dashboard = AppCommonValues.currentActivity instanceof DashboardActivity ? (DashboardActivity) AppCommonValues.currentActivity : new DashboardActivity();
                // With a call queued, the call is cancelled and the success dialog follows, but
                // the session fields below are not cleared on this path.
                if (DashboardActivity.isCallinQueue) {
                    isLogoutBtnTap = true;
                    dialog.dismiss();
                    dashboard.callCancel();
                    succesful_logoutDialog(context);
                } else {
                    // Resets the session values and sets the language back to "ENG" before the
                    // success dialog leaves the screen.
                    AppCommonValues.lastLoginTime = "";
                    AppCommonValues.custName = "";
                    AppCommonValues.phoneNum = "";
                    AppCommonValues.agentId = "";
                    AppCommonValues.callId = "";
                    AppCommonValues.token = "";
                    AppCommonValues.otp = "";
                    AppCommonValues.languageCd = "ENG";
                    dialog.dismiss();
                    succesful_logoutDialog(context);
                }
            }
        });
        dialog.show();
    }

    /**
     * The context is cast to Activity, so passing any other Context fails when Ok is pressed.
     */
    public static void succesful_logoutDialog(final Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL);
        dialogBuilder.setTitle(context.getResources().getString(R.string.video_branch));
        dialogBuilder.setMessage(context.getResources().getString(R.string.succesfull_logout));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finishAffinity();
                Intent intent = new Intent(context, ChooseServicesActivity.class);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        dialogBuilder.show();
    }

    /**
     * Shows msg and, on OK, clears the same session values as logoutdialog, then finishes this
     * activity and opens LoginActivity.
     */
    public static void forceLogoutDialog(final Context context, String msg) {

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(msg);

        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppCommonValues.lastLoginTime = "";
                AppCommonValues.custName = "";
                AppCommonValues.phoneNum = "";
                AppCommonValues.agentId = "";
                AppCommonValues.callId = "";
                AppCommonValues.token = "";
                AppCommonValues.otp = "";
                AppCommonValues.languageCd = "ENG";
                alertDialog.dismiss();
                ((Activity) context).finish();
                Intent loginIntent = new Intent(context, LoginActivity.class);
                context.startActivity(loginIntent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        alertDialog.show();
    }

    /**
     * Not cancelable, so OK is the only way out; it finishes only the given activity, not the
     * whole task.
     */
    public static void showAlertDialogAndExitApp(final Context context, String message) {

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setTitle("Alert");

        alertDialog.setMessage(message);

        alertDialog.setCancelable(false);

        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((Activity) context).finish();

            }
        });

        alertDialog.show();
    }
}
