/*
 * Lets the user pick an agent type, a date and a one-hour time slot for a call, refuses a slot on
 * today's date that has already passed, and sends the choice as an encrypted JSON request.
 * onCreate wires the views, the drawer and the click listeners. The pickers fill the shared fields
 * agentType, schDate and schtime, which the submit listener checks and ScheduleCallApiCall reads.
 * The request body is encrypted using two random strings that are also spliced into the
 * ciphertext, and the response is unpacked the same way before it is decrypted. On success the
 * form is hidden and the submit button becomes an OK button that leads to the dashboard.
 */
package com.jalvovik.indusindbank.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.api_interfaces.Schedule_API_Inteface;
import com.jalvovik.indusindbank.api_request.CommonApiRequest;
import com.jalvovik.indusindbank.api_response.Common_API_response;
import com.jalvovik.indusindbank.common.AppCommonValues;
import com.jalvovik.indusindbank.utility.CryptLib;
import com.jalvovik.indusindbank.utility.RetrofitClient;
import com.jalvovik.indusindbank.utility.Util;

import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScheduleCallActivity extends AppCompatActivity {
    TextView tvEmpType, tvCityName, tvSelect, tvCity, tvDate, tvTime, tvSubmit,tvSuccesSchedule;
    EditText etDate,etTime;
    ImageView ivBack,ivLogout,ivSuccess;
    Calendar newCalendar;
    /**
     * schDate holds the picked day as dateFormatter text, schtime holds a 24-hour "HH:mm" slot
     * value, and both stay null until a picker sets them; city is sent as given in every request.
     */
    String schDate, schtime,city;
    LinearLayout scheduleForm;
    String callMedium;
    /**
     * Defaults to "RM", so a request sent without opening the agent type dialog still carries a
     * value; the dialog can switch it to "BM".
     */
    String agentType= "RM";
    Context context = this;
    /**
     * Only hour and minute are formatted and parsed, so Dates built with it all fall on the same
     * base day, and comparing them compares time of day alone.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    /**
     * Holds the time of day when the screen was created; it is not refreshed, so the past-slot
     * check measures against the moment the activity opened.
     */
    Date date = null;
    Date schDateTime = null;
    private SimpleDateFormat dateFormatter;
    /**
     * Shared by the agent type and time slot pickers; each opening replaces it, and the option
     * listeners dismiss whichever dialog is current.
     */
    private Dialog dialog;
    private DatePickerDialog datePickerDialog;
    DrawerLayout dashboardDrawer;
    ActionBarDrawerToggle actionBarDrawerToggle;
    ImageView drawerMenu;
    RelativeLayout mainView;

    CryptLib cryptLib;
    /**
     * Each random string is spliced into the outgoing ciphertext and their concatenation is passed
     * to encrypt it; response parsing assumes each piece is 16 characters.
     */
    String randomString1,randomString2,generatedRandomString;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_call);

        newCalendar = Calendar.getInstance();
        // today at midnight: a minimum date later than that makes the picker's calendar view throw
        newCalendar.set(newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // set(year, month, day, h, m, s) leaves milliseconds unchanged, so they are cleared here
        // to land exactly on midnight.
        newCalendar.set(Calendar.MILLISECOND, 0);
        tvEmpType = findViewById(R.id.tvEmpType);
        tvCityName = findViewById(R.id.tvCityName);
        tvSelect = findViewById(R.id.tvSelect);
        tvCity = findViewById(R.id.tvCity);
        tvDate = findViewById(R.id.tvDate);
        tvTime = findViewById(R.id.tvTime);
        tvSubmit = findViewById(R.id.tvSubmit);
        tvSuccesSchedule = findViewById(R.id.tvSuccessSchedule);
        etDate = findViewById(R.id.etDate);
        etTime = findViewById(R.id.etTime);
        scheduleForm= findViewById(R.id.scheduleForm);
        ivSuccess= findViewById(R.id.ivSuccess);
        drawerMenu = findViewById(R.id.drawerMenu);
        ivBack = findViewById(R.id.ivBack);
        ivLogout = findViewById(R.id.ivLogout);
        dashboardDrawer = findViewById(R.id.dashboardDrawer);
        mainView = findViewById(R.id.mainLayout);

        // If either exception is thrown, cryptLib stays null; the encryption call in
        // ScheduleCallApiCall then throws inside its try, the catch absorbs it, and no request is
        // sent.
        try {
            cryptLib = new CryptLib();
            randomString1 = cryptLib.generateRandomIV16();
            randomString2 = cryptLib.generateRandomIV16();
            generatedRandomString = randomString1 + randomString2;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
        }

        city="";
        callMedium="mobile";

        // The date and time fields open pickers instead of a keyboard; making them unfocusable
        // lets the first tap reach onClick instead of only taking focus.
        etTime.setShowSoftInputOnFocus(false);
        etTime.setInputType(InputType.TYPE_NULL);
        etTime.setFocusable(false);

        etDate.setShowSoftInputOnFocus(false);
        etDate.setInputType(InputType.TYPE_NULL);
        etDate.setFocusable(false);


        // Locale.US keeps the month abbreviation fixed, so schDate and the current-date string
        // built in the submit listener use the same text and can be compared with equals.
        dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

        // Formatting now as "HH:mm" and parsing it back drops the date part, leaving the current
        // time of day on the same base day as parsed slots.
        String time = sdf.format(new Date());

        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
        }

        initDatePickerDialog();


        // Back closes this screen and opens the dashboard with a slide animation.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleCallActivity.this.finish();
                startActivity(new Intent(context, DashboardActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        ivLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.logoutdialog(context);
            }
        });

        drawerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dashboardDrawer.openDrawer(Gravity.LEFT);
            }
        });

        // Shifts the main content along with the drawer by drawer width times offset; a 300 px
        // drawer half open (0.5) moves the content 150 px.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, dashboardDrawer, R.string.drawer_open, R.string.drawer_closed) {
            @Override public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                float slideX = drawerView.getWidth() * slideOffset;
                mainView.setTranslationX(slideX);
                // Keeps the drawer drawn above the shifted content while it slides.
                dashboardDrawer.bringChildToFront(drawerView);
                dashboardDrawer.requestLayout();
            }
        };

        // Registering the toggle is what makes the onDrawerSlide override run.
        dashboardDrawer.setDrawerListener(actionBarDrawerToggle);

        tvEmpType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleCallActivity.this.empType_dialog();

            }
        });

        etTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                timeSlotDialog();

            }
        });

        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Uses the earlier of today's midnight and the current moment, so the minimum date
                // never lies later than now.
                if (newCalendar.getTimeInMillis() < (System.currentTimeMillis())) {
                    datePickerDialog.getDatePicker().setMinDate(newCalendar.getTimeInMillis());
                } else {
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                }
                datePickerDialog.show();
            }
        });

        // Checked once at creation, so the listener is attached only if the layout's label for the
        // button reads "Submit".
        if (tvSubmit.getText().toString().equals("Submit")) {


            tvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button has two roles: after a successful request its text becomes "OK"
                    // and a tap goes to the dashboard instead of sending again.
                    if (tvSubmit.getText().toString().equals("Submit")) {

                        // Neither value is set until its picker is used, so submitting without
                        // both only shows a toast.
                        if (schDate == null || schtime == null) {
                            Toast.makeText(context, "Please choose a date and a time slot", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            // A slot such as "15:00" becomes 15:00 on the base day, directly
                            // comparable with date.
                            schDateTime = sdf.parse(schtime);
                        } catch (ParseException e) {
                        }

                        /**
                         * disable past timeslot selection for today
                         */

                        String currentDate = dateFormatter.format(Calendar.getInstance().getTime());

                        // Only picks for today are compared; any later date is sent as is. Opened
                        // at 12:40, slot 12:00 today gives 12:40 > 12:00 and shows the warning,
                        // while slot 13:00 is sent.
                        if (schDate.equals(currentDate)) {
                            if(date.getTime() > schDateTime.getTime()){
                                showMessageDialog();
                            }else{
                                ScheduleCallApiCall();
                            }
                        }else{
                            ScheduleCallApiCall();
                        }


                    } else {
                        Intent intent = new Intent(ScheduleCallActivity.this, DashboardActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            });
        }

    }

    /**
     * Builds the date picker once, starting on today's date; each pick is formatted with
     * dateFormatter into both the field and schDate.
     */
    private void initDatePickerDialog() {

        datePickerDialog = new DatePickerDialog(this,(android.R.style.Theme_Holo_Dialog), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Only the date fields are replaced; the current time of day stays but is dropped
                // by the day-level format.
                newDate.set(year, monthOfYear, dayOfMonth);
                String dateValue = "" + dateFormatter.format(newDate.getTime());
                etDate.setText(dateValue);
                // Read back from the field so schDate always equals the text the user sees.
                schDate= etDate.getText().toString();

            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Opens a two-option dialog that shows the chosen label in tvEmpType and stores the matching
     * code in agentType.
     */
    private void empType_dialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

         dialog = new Dialog(this, R.style.Theme_AppCompat_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(R.layout.emp_type_layout);
        TextView tvEmp = dialog.findViewById(R.id.tvEmp);
        TextView tvEmp1 = dialog.findViewById(R.id.tvEmp1);
        // The first option's label comes from the branch_manager string and maps to "BM"; the
        // second keeps its layout label and maps to "RM".
        tvEmp.setText(R.string.branch_manager);
        tvEmp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                tvEmpType.setText(tvEmp.getText().toString());
                agentType = "BM";

            }
        });

        tvEmp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                tvEmpType.setText(tvEmp1.getText().toString());
               agentType= "RM";

            }
        });

        // Applied after the content is set so the dialog spans the screen width and wraps its
        // height.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.show();
    }

    /**
     * Opens a dialog of eight hourly slots from 10:00 to 17:00; each shows its layout label in
     * etTime and stores a 24-hour value in schtime, which is what the past-slot check and the
     * request use.
     */
    private void timeSlotDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


            dialog = new Dialog(this, R.style.Theme_AppCompat_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.time_slot_layout);

            TextView timeSlot1 = dialog.findViewById(R.id.timeSlot1);
            TextView timeSlot2 = dialog.findViewById(R.id.timeSlot2);
            TextView timeSlot3 = dialog.findViewById(R.id.timeSlot3);
            TextView timeSlot4 = dialog.findViewById(R.id.timeSlot4);
            TextView timeSlot5 = dialog.findViewById(R.id.timeSlot5);
            TextView timeSlot6 = dialog.findViewById(R.id.timeSlot6);
            TextView timeSlot7 = dialog.findViewById(R.id.timeSlot7);
            TextView timeSlot8 = dialog.findViewById(R.id.timeSlot8);

            timeSlot1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    etTime.setText(timeSlot1.getText().toString());
                    schtime = "10:00";
                }
            });

            timeSlot2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    etTime.setText(timeSlot2.getText().toString());
                    schtime = "11:00";
                }
            });

            timeSlot3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    etTime.setText(timeSlot3.getText().toString());
                    schtime = "12:00";
                }
            });

            timeSlot4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    etTime.setText(timeSlot4.getText().toString());
                    schtime = "13:00";
                }
            });

            timeSlot5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    etTime.setText(timeSlot5.getText().toString());
                    schtime = "14:00";
                }
            });

            timeSlot6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    etTime.setText(timeSlot6.getText().toString());
                    schtime = "15:00";
                }
            });

            timeSlot7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    etTime.setText(timeSlot7.getText().toString());
                    schtime = "16:00";
                }
            });

            timeSlot8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    etTime.setText(timeSlot8.getText().toString());
                    schtime = "17:00";
                }
            });


            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            dialog.show();

    }

    /**
     * Builds the JSON request from the shared fields, encrypts it, splices the random strings in,
     * and on a 200 response reverses that layout, decrypts and parses the payload.
     */
    private void ScheduleCallApiCall() {
        Schedule_API_Inteface api = RetrofitClient.getObject(this).create(Schedule_API_Inteface.class);

        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("agentType",agentType);
            jsonObject.put("city",city);
            jsonObject.put("schDate",schDate);
            jsonObject.put("schtime",schtime);
            // Phone number and token come from AppCommonValues and must be set before this screen
            // submits.
            jsonObject.put("mobileNumber", AppCommonValues.phoneNum);
            jsonObject.put("callMedium",callMedium);

            String jsonString=jsonObject.toString();
            String encryptedString = cryptLib.encryptPlainTextWithRandomIV(jsonString, generatedRandomString);

            // randomString1 goes after the first character and randomString2 before the last one;
            // ciphertext "ABCDE" becomes "A" + randomString1 + "BCD" + randomString2 + "E".
            StringBuffer buffer= new StringBuffer(encryptedString);
            buffer.insert(1, randomString1);
            buffer.insert(buffer.length()-1, randomString2);

            CommonApiRequest request  = new CommonApiRequest(buffer.toString());

            Call<Common_API_response> call= api.scheduleCallApi( "bearer "+AppCommonValues.token, request);
            call.enqueue(new Callback<Common_API_response>() {
                @Override
                public void onResponse(Call<Common_API_response> call, Response<Common_API_response> response) {

                    // Any other status or an empty body leaves the screen unchanged.
                    if(response.code()==200 && response.body()!=null){
                        String encryptedResult=response.body().getPayload();
                        // Mirrors the request layout: characters 1 to 16, and the 16 characters
                        // ending just before the last one, joined in the same order as
                        // generatedRandomString.
                        String iv = encryptedResult.substring(1,17);
                        String ivSecond = encryptedResult.substring(encryptedResult.length()-17, encryptedResult.length()-1);
                        String ivToPass=iv+ivSecond;
                        // Removes both 16-character pieces, leaving the first character, the
                        // cipher body and the last character joined for decryption.
                        encryptedResult = encryptedResult.replace(iv, "").replace(ivSecond, "");
                        try {
                            String finalResult= cryptLib.decryptCipherTextWithRandomIV(encryptedResult, ivToPass);
                            Gson gson = new Gson();
                            // The decrypted text is parsed into the same response class that
                            // carried the encrypted payload.
                            Common_API_response resObj=gson.fromJson(finalResult,Common_API_response.class);
                            if(resObj.getSuccess().equals(true)){
                                tvSelect.setVisibility(View.GONE);
                                tvCity.setVisibility(View.GONE);
                                tvTime.setVisibility(View.GONE);
                                tvEmpType.setVisibility(View.GONE);
                                tvDate.setVisibility(View.GONE);
                                tvCityName.setVisibility(View.GONE);
                                etDate.setVisibility(View.GONE);
                                etTime.setVisibility(View.GONE);
                                // Changing the label switches the submit listener to its dashboard
                                // branch.
                                tvSubmit.setText("OK");
                                ivSuccess.setVisibility(View.VISIBLE);
                                tvSuccesSchedule.setVisibility(View.VISIBLE);
                                // Uses schDate and the slot label shown in etTime, not the 24-hour
                                // schtime value.
                                tvSuccesSchedule.setText("Your call has been successfuly scheduled on "+schDate+" between "+etTime.getText().toString());
                                Toast.makeText(ScheduleCallActivity.this, resObj.getMsg(), Toast.LENGTH_SHORT).show();
                            }

                        }catch (Exception e){
                        }

                    }
                }

                // A failed request changes nothing on screen.
                @Override
                public void onFailure(Call<Common_API_response> call, Throwable t) {

                }
            });
        }catch (Exception e){
        }


    }
    /**
     * Non-cancelable warning shown instead of sending when today's slot has passed; only Ok closes
     * it, and the form stays as it was.
     */
    private void showMessageDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL);
        builder.setTitle(context.getResources().getString(R.string.video_branch));
        builder.setMessage("You can't schedule on past timeslots");
        builder.setCancelable(false);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
    /**
     * Closes the drawer on pause so it is not still open when the user comes back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dashboardDrawer.closeDrawers();
    }
}
