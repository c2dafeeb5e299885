/*
 * Shows the available services as a swipeable carousel and sends the one the user picks on to the
 * login screen. Images, captions and codes come from the shared static lists serviceList,
 * serviceDesc and serviceCode, matched by position. The page listener stores the current position
 * in index, and proceedToLogin reads it once all four runtime permissions are granted. The
 * activity also receives HomeBus events through EventBus between onCreate and onDestroy, and can
 * request an agent over Retrofit, storing the returned room details in shared static values before
 * opening the video call screen. A non-empty appDowntimeMsg skips the carousel and shows an exit
 * dialog instead.
 */
package com.jalvovik.indusindbank.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.api_interfaces.CallToAgentAPI_Interface;
import com.jalvovik.indusindbank.api_request.CommonApiRequest;
import com.jalvovik.indusindbank.api_response.Common_API_response;
import com.jalvovik.indusindbank.utility.RetrofitClient;
import com.jalvovik.indusindbank.utility.Util;
import com.jalvovik.indusindbank.mibevo.JniBridge;
import com.jalvovik.indusindbank.mibevo.event.HomeBus;
import com.jalvovik.indusindbank.mibevo.utils.AppUtils;

import java.util.Random;

import me.crosswall.lib.coverflow.CoverFlow;
import me.crosswall.lib.coverflow.core.PageItemClickListener;
import me.crosswall.lib.coverflow.core.PagerContainer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.jalvovik.indusindbank.common.AppCommonValues.agentId;
import static com.jalvovik.indusindbank.common.AppCommonValues.appDowntimeMsg;
import static com.jalvovik.indusindbank.common.AppCommonValues.callId;
import static com.jalvovik.indusindbank.common.AppCommonValues.roomKey;
import static com.jalvovik.indusindbank.common.AppCommonValues.serviceCode;
import static com.jalvovik.indusindbank.common.AppCommonValues.serviceDesc;
import static com.jalvovik.indusindbank.common.AppCommonValues.serviceForCall;
import static com.jalvovik.indusindbank.common.AppCommonValues.serviceList;
import static com.jalvovik.indusindbank.common.AppCommonValues.token;

/**
 * Keeps the selected page, the drawer toggle and the optional native bridge as instance state; the
 * lists it shows live in shared static values, not here.
 */
public class ChooseServicesActivity extends AppCompatActivity {

    /**
     * Both permission requests use this code, and onRequestPermissionsResult only acts on results
     * that carry it.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    private static final String TAG = "ServiceChoose";
    ImageView btnLogout, ivBandwidthCheck, ivBack, drawerMenu;
    View layoutServicesGuide;
    RelativeLayout mainView;
    ViewPager pagerMain;
    ProgressDialog progressDialog;
    /**
     * The initializer runs during construction, so this holds the activity itself; it is passed to
     * the logout dialog.
     */
    Context context = this;
    TextView tvServices;
    DrawerLayout dashboardDrawer;
    ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Null until initializeLibrary succeeds in creating it; every button handler that uses it
     * checks for null first.
     */
    private JniBridge jniBridge;
    private boolean doRender = false;
    /**
     * Flipped by the stats button, and the new value is passed straight to the bridge.
     */
    private boolean showStatistic = false;
    /**
     * Position of the selected carousel page. It starts at 0, which matches the first page, and
     * proceedToLogin uses it to pick the entry in serviceCode.
     */
    private int index=0;
    private LinearLayout controlForm;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_services);
        // FLAG_SECURE stops screenshots and screen recording of this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // Needed for onEvent to receive HomeBus posts; onDestroy removes this registration.
        EventBus.getDefault().register(this);
        drawerMenu = findViewById(R.id.drawerMenu);
        ivBandwidthCheck = findViewById(R.id.ivBandwidthCheck);
        dashboardDrawer = findViewById(R.id.dashboardDrawer);
        mainView = findViewById(R.id.mainLayout);
        ivBack = findViewById(R.id.ivBack);
        btnLogout = findViewById(R.id.ivLogout);
        tvServices = findViewById(R.id.tvServices);
        pagerMain = findViewById(R.id.pagerMain);
        layoutServicesGuide = findViewById(R.id.layoutServicesGuide);
        // Tapping this view inside the guide overlay hides the guide.
        View view = layoutServicesGuide.findViewById(R.id.view);

        //disable drawer swipe
        dashboardDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Half a second after creation, the guide overlay is shown again, so it reappears each
        // time the activity is created.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //This method will be executed once the timer is over
                AnimationUtils.loadAnimation(ChooseServicesActivity.this, R.anim.fade_out);
                // Only a guide that is GONE is made visible; one that is INVISIBLE is left alone.
                if(layoutServicesGuide.getVisibility() == View.GONE){
                    layoutServicesGuide.setVisibility(View.VISIBLE);
                }
            }
        }, 500);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutServicesGuide.setVisibility(View.GONE);
            }
        });
        pagerMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Remembered so that the caption tap sends the code for the page now in view.
                index = position;
                // serviceDesc needs at least as many entries as serviceList, because the adapter's
                // page count comes from serviceList.size().
                tvServices.setText(serviceDesc.get(position).toString());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The drawer is locked closed against swipes, so this button is the only way to open it.
        drawerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dashboardDrawer.openDrawer(Gravity.LEFT);
            }
        });
        ivBandwidthCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChooseServicesActivity.this, CheckBandwidth.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // Tapping the caption confirms the choice. If any of the four permissions is missing, all
        // four are requested, and the flow resumes in onRequestPermissionsResult.
        tvServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkPermission()) {
                    requestPermission();
                } else {
                    proceedToLogin();
                }
            }
        });
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.logoutdialog(context);

            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first takes this screen off the back stack, so Back from the dashboard
                // does not return here.
                finish();
                startActivity(new Intent(ChooseServicesActivity.this, DashboardActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // While the drawer slides, the main layout moves by the same distance; for example, an
        // offset of 0.5 with a 300 px drawer shifts it 150 px right.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, dashboardDrawer, R.string.drawer_open, R.string.drawer_closed) {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                mainView.setTranslationX(slideOffset * drawerView.getWidth());
                // Keeps the drawer drawn above the moved main layout.
                dashboardDrawer.bringChildToFront(drawerView);
                dashboardDrawer.requestLayout();

            }
        };

        // Without this registration, onDrawerSlide would never be called.
        dashboardDrawer.setDrawerListener(actionBarDrawerToggle);
        // An empty downtime message means normal service. Any other text is shown in an exit
        // dialog, and the carousel is never set up.
        if (appDowntimeMsg.equalsIgnoreCase("")) {

            PagerContainer container = findViewById(R.id.pagerContainer);
            ViewPager viewPager = container.getViewPager();
            MyPagerAdapter adapter = new MyPagerAdapter(this);
            viewPager.setAdapter(adapter);
            // The limit equals the page count, so every page stays alive; with 5 services the
            // limit is 5, and instantiateItem runs for each page when the pager first lays out.
            viewPager.setOffscreenPageLimit(adapter.getCount());
            viewPager.setClipChildren(false);
            //Pager listener over ridden so we can get item click event

            container.setPageItemClickListener(new PageItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Toast.makeText(ChooseServicesActivity.this, "position:" + position, Toast.LENGTH_SHORT).show();
                }
            });

            // Defaults to true when the launching intent does not carry this extra.
            boolean showRotate = getIntent().getBooleanExtra("showRotate", true);

            if (showRotate) {
                // Applies the cover-flow page transform with scale 0.3, a 60 degree Y rotation and
                // no margin or extra spacing.
                new CoverFlow.Builder()
                        .with(viewPager)
                        .scale(0.3f)
                        .pagerMargin(0f)
                        .spaceSize(0f)
                        .rotationY(60f)
                        .build();
            }
        } else {
            Util.showAlertDialogAndExitApp(this,appDowntimeMsg);
        }

    }

    /**
     * Returns true only when all four permissions are granted; a single missing one makes it
     * false.
     */
    private boolean checkPermission() {
        int camera = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int write = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int record_permission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        int readphonestate = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);

        return camera == PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED && record_permission == PackageManager.PERMISSION_GRANTED && readphonestate == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {

        // All four are asked for together, including any already granted.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);

    }

    /**
     * Copies the code at index into the shared serviceForCall, passes it to LoginActivity as the
     * "callAgent" extra, and finishes this screen. serviceCode must have an entry at index.
     */
    private void proceedToLogin(){
        serviceForCall = serviceCode.get(index).toString();
        // Clearing the shared message lets a later launch of this activity pass the downtime check
        // in onCreate.
        appDowntimeMsg = "";
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra("callAgent",serviceForCall);
        startActivity(loginIntent);
        finish();
    }


    /**
     * Goes on only when all four permissions are granted, as checkPermission reads them. An empty
     * result array, which comes back when the request is interrupted, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {

            // Re-reads the real permission state instead of trusting grantResults, so a partial
            // grant counts as a denial.
            boolean allAccepted = checkPermission();
            if (allAccepted)
                proceedToLogin();
            else
                Toast.makeText(this, "Permission Denied, You cannot access Camera.", Toast.LENGTH_LONG).show();

            // Runs whether or not login went ahead. The rationale check is true only for a
            // permission the user denied without choosing not to be asked again, so a full grant
            // never shows the dialog.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                    || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
                    || shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                showMessageOKCancel("You need to allow access all the permissions", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK asks for the same four permissions again, and the answer comes back
                        // into this method.
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
                    }
                });
            }
        }
    }

    /**
     * OK runs the given listener; Cancel finishes this activity and opens the app's system
     * settings page, where the user can grant the permissions by hand.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(ChooseServicesActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                        startInstalledAppDetailsActivity();

                    }
                })


                .create()
                .show();
    }

    /**
     * Builds an intent for the system app-details page of this package; the "package:" URI names
     * the app.
     */
    private void startInstalledAppDetailsActivity() {
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + getPackageName()));
        // NEW_TASK lets the settings page start even though this activity has just been finished.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Creates the bridge and initializes it with the CA certificate path, cache directory and
     * internal directory from AppUtils. On success, it adds a hidden row to rlParent with
     * end-call, stats and chat buttons, in that order.
     */
    private void initializeLibrary() {
        //Initialize the Library
        jniBridge = new JniBridge();
        final boolean success = jniBridge.initialize(AppUtils.writeCaCertificates(this), AppUtils.getAndroidCacheDir(this), AppUtils.getAndroidInternalMemDir(this), this);

        //If success than add some buttons
        if (success) {
            final ViewGroup parent = findViewById(R.id.rlParent);
            controlForm = new LinearLayout(this);
            parent.addView(controlForm);

            addEndCallView(controlForm);
            addActionViewView(controlForm);
            addSendChatMessageView(controlForm);
            // The row starts hidden even after a successful initialization.
            controlForm.setVisibility(View.GONE);
        }
    }

    private void addActionViewView(final ViewGroup parent) {
        Button view = new Button(this);
        view.setText(R.string.toggle_stats);
        view.setGravity(Gravity.BOTTOM);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jniBridge != null) {
                    showStatistic = !showStatistic;
                    // The flag is flipped only when a bridge exists, so the button has no effect
                    // before initialization.
                    jniBridge.setStatsVisibility(showStatistic);
                }
            }
        });

        parent.addView(view);
        // Layout params exist only after addView has given the button default ones, so the size is
        // set after adding it.
        view.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        view.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    private void addEndCallView(final ViewGroup parent) {
        Button view = new Button(this);
        view.setText(R.string.end_call);
        view.setGravity(Gravity.BOTTOM);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jniBridge != null) {
                    // Ends the conference through the bridge; a null bridge makes the tap do
                    // nothing.
                    jniBridge.LeaveConference();
                }
            }
        });

        parent.addView(view);
        view.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        view.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    private void addSendChatMessageView(final ViewGroup parent) {
        Button view = new Button(this);
        view.setText(R.string.send_group_chat_message);
        view.setGravity(Gravity.BOTTOM);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jniBridge != null) {
                    // nextInt(100) gives 0 to 99, so the message looks like "hello~42".
                    String randomString = "hello~" + new Random().nextInt(100);
                    jniBridge.SendGroupChatMessage(randomString);
                }
            }
        });

        parent.addView(view);
        view.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        view.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * MAIN thread mode delivers events on the UI thread, so the Toast and Snackbar calls below run
     * there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HomeBus event) {
        switch (event.getCall()) {
            case MESSAGE:
                Log.i(TAG, "Message: " + event.getValue());
                break;
            case STARTED:
                //After the Library has started, configure the destination endpoints
                AppUtils.configDestiny(this, jniBridge);
                break;
            case ENDED:
                Snackbar.make(mainView, "Ended", Snackbar.LENGTH_SHORT).show();
                break;
            case INIT_PASS:
                Snackbar.make(mainView, "Library has been initialized.", Snackbar.LENGTH_SHORT).show();
                break;
            case ERROR:
                Toast.makeText(this, "Join error", Toast.LENGTH_SHORT).show();
                break;
            case LOGOUT:
                // Checks the network to choose the text for a logout event.
                if (!AppUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, "No network available", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Unexpected logout", Toast.LENGTH_SHORT).show();
                }
                break;
            case GROUP_CHAT_MESSAGE:
                // Reads the first value as the user and the second as the message, so the event
                // must carry at least two values.
                Toast.makeText(this, "User: " + event.getValues()[0] + "; Message: " + event.getValues()[1], Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }

    }


    /**
     * Shows a progress dialog, then posts servicecode with the shared token to the call-to-agent
     * endpoint. The result arrives asynchronously in the callback below.
     */
    private void callToAgent(String servicecode, String appointmentDate, String docTitle, String docName, String docImage, String docExp, String tokenNumber, String docFees, String appmntStatus, String appointmentNo, String problemDesc) {
        progressDialog = new ProgressDialog(ChooseServicesActivity.this);
        progressDialog.setTitle("Connecting...");
        progressDialog.setMessage("Please wait.");
        // The dialog cannot be cancelled by the user. It is dismissed on any response and in
        // onFailure.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        CallToAgentAPI_Interface callToAgentApi = RetrofitClient.getObject(ChooseServicesActivity.this).create(CallToAgentAPI_Interface.class);
        CommonApiRequest commonApiRequest = new CommonApiRequest(servicecode);
        // The shared token is sent with a "bearer " prefix.
        Call<Common_API_response> apiResponseCall = callToAgentApi.callToAgent("bearer " + token, commonApiRequest);
        apiResponseCall.enqueue(new Callback<Common_API_response>() {
            @Override
            public void onResponse(Call<Common_API_response> call, final Response<Common_API_response> response) {
                progressDialog.dismiss();
                // The response is acted on only when it is a 200 with a body; the dialog is
                // dismissed before this check.
                if (response.code() == 200 && response.body() != null) {
                    String status = response.body().getData().getStatus();
                    if (status.equalsIgnoreCase("Initiated")) {
                        String[] urlParts = response.body().getData().getUrl().split("=");
                        roomKey = urlParts[1];
                        callId=response.body().getData().getCallId();
                        agentId=response.body().getData().getAgentId();
                        Log.e(TAG, "room details-->"+roomKey+callId+agentId );
                        // Room key, call id and agent id are stored in shared values before this
                        // screen finishes and VideoCallActivity starts.
                        finish();

                        Intent callRoomIntent =new Intent(ChooseServicesActivity.this,VideoCallActivity.class);
                        startActivity(callRoomIntent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    } else {
                        // Any status other than "Initiated" goes to the dashboard with callAgent
                        // set to "call_rm", and this activity stays open.
                        Toast.makeText(ChooseServicesActivity.this, "Agent is not ready", Toast.LENGTH_SHORT).show();
                        Intent dashboardIntent = new Intent(ChooseServicesActivity.this, DashboardActivity.class);
                        dashboardIntent.putExtra("callAgent", "call_rm");
                        startActivity(dashboardIntent);
                    }
                }
            }

            @Override
            public void onFailure(Call<Common_API_response> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(ChooseServicesActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Creates one ImageView per serviceList entry. Glide loads each entry's string, center-crops
     * it and shows a placeholder until the image arrives.
     */
    private class MyPagerAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;
        Context context;

        public MyPagerAdapter(Context context){
            this.context = context;
        }
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            ImageView view = new ImageView(ChooseServicesActivity.this);
            Glide.with(ChooseServicesActivity.this)
                    .load(serviceList.get(position).toString())
                    .centerCrop()
                    .placeholder(R.drawable.placeholder)
                    .into(view);
            // Each page creation resets the caption to the first description; this matches index 0
            // while all pages are being built at startup.
            tvServices.setText(serviceDesc.get(0).toString());


            view.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {


                }
            });

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // Removes the same view that instantiateItem returned as the page key.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return serviceList.size();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // instantiateItem returns the view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }
    }
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }
    @Override
    protected void onPause() {

        super.onPause();
        // Closes the drawer on pause so the screen comes back with it shut.
        dashboardDrawer.closeDrawers();
    }
    @Override
    protected void onStop() {

        super.onStop();
    }
    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Paired with the register call in onCreate, so no events reach this instance after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
    /**
     * Shows the force-logout dialog on this activity when the broadcast carries
     * "socketElseWhereLogin" set to true. A missing key reads as false, and an intent with no
     * extras is ignored.
     */
    public class ForceLogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            Bundle b = intent.getExtras();
            boolean forceLogoutExtras;
            if (b != null) {
                forceLogoutExtras = b.getBoolean("socketElseWhereLogin");
                if (forceLogoutExtras) {
                    Util.forceLogoutDialog(ChooseServicesActivity.this, getResources().getString(R.string.force_logout));
                }
            }
        }
    }
}
