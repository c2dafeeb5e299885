/*
 * Lists the languages offered by the server. On creation it requests the list through Retrofit and
 * strips two 16-character IV segments from the encrypted payload. It then decrypts the rest with
 * CryptLib, parses the JSON with Gson and binds the values to a RecyclerView through
 * LanguageAdapter. The toolbar has back, logout and a side drawer whose slide moves the main
 * content with it, and every resume repeats the root-device check.
 */
package com.jalvovik.indusindbank.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.adapter.LanguageAdapter;
import com.jalvovik.indusindbank.api_interfaces.Language_Interface;
import com.jalvovik.indusindbank.api_response.Common_API_response;
import com.jalvovik.indusindbank.api_response.ValuesResponse;
import com.jalvovik.indusindbank.utility.CryptLib;
import com.jalvovik.indusindbank.utility.RetrofitClient;
import com.jalvovik.indusindbank.utility.RootUtil;
import com.jalvovik.indusindbank.utility.Util;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChooseLanguageActivity extends AppCompatActivity {

    RecyclerView rvLanguage;
    ImageView ivBack,ivLogout,drawerMenu;
    RelativeLayout mainView;
    DrawerLayout dashboardDrawer;
    ActionBarDrawerToggle actionBarDrawerToggle;
    Context context = this;
    /**
     * If the constructor throws, this stays null and the later decrypt call fails inside
     * onResponse's try block, so no list is shown.
     */
    CryptLib cryptLib;

    List<ValuesResponse> languageListResponses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);

        rvLanguage = findViewById(R.id.rvLanguage);
        ivBack = findViewById(R.id.ivBack);
        ivLogout = findViewById(R.id.ivLogout);
        drawerMenu = findViewById(R.id.drawerMenu);
        mainView = findViewById(R.id.mainLayout);
        dashboardDrawer = findViewById(R.id.dashboardDrawer);

        try {
            cryptLib = new CryptLib();
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        }
        // The request is sent before the click listeners are set up. Its callbacks arrive later on
        // the main thread, where views may be updated.
        languageListApiCall();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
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

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, dashboardDrawer, R.string.drawer_open, R.string.drawer_closed) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                super.onDrawerSlide(drawerView, slideOffset);

                // move the main content along with the drawer
                mainView.setTranslationX(slideOffset * drawerView.getWidth());
                dashboardDrawer.bringChildToFront(drawerView);
                dashboardDrawer.requestLayout();
            }
        };
        // Registering the toggle makes its onDrawerSlide override run on every drawer movement.
        dashboardDrawer.setDrawerListener(actionBarDrawerToggle);

    }


    private void languageListApiCall() {

        Call<Common_API_response> call = RetrofitClient.getObject(ChooseLanguageActivity.this).create(Language_Interface.class).languageApiCall();

        call.enqueue(new Callback<Common_API_response>() {
            @Override
            public void onResponse(Call<Common_API_response> call, Response<Common_API_response> response) {

                // A 200 response with a null body shows neither the list nor the error toast.
                if (response.code() == 200) {
                    if (response.body() != null) {

                        // the IV is embedded at the start and end of the payload
                        String newPayload = response.body().getPayload();
                        // ivStart is characters 1 to 16 and ivEnd is the 16 characters before the
                        // last one. The first and last characters stay in the payload. These
                        // substrings sit outside the try, so a payload shorter than 17 characters
                        // throws from onResponse.
                        String ivStart = newPayload.substring(1, 17);
                        String ivEnd = newPayload.substring(newPayload.length() - 17, newPayload.length() - 1);
                        String iv = ivStart + ivEnd;
                        // replace removes every occurrence of each segment, not only the copies at
                        // the ends.
                        String replacedPayload = newPayload.replace(ivStart, "");
                        replacedPayload = replacedPayload.replace(ivEnd, "");
                        try {

                            // The joined 32-character iv and the stripped text are decrypted, and
                            // the result is JSON in the same Common_API_response shape.
                            String result = cryptLib.decryptCipherTextWithRandomIV(replacedPayload, iv);
                            Common_API_response commonAPIResponse = new Gson().fromJson(result, Common_API_response.class);

                            languageListResponses = new ArrayList<>();

                            // Each pass assigns the whole values list. After the loop the field
                            // holds that list, or stays the empty ArrayList when values is empty.
                            for (int i = 0; i < commonAPIResponse.getData().getValues().size(); i++) {
                                languageListResponses = commonAPIResponse.getData().getValues();
                            }

                            // A divider is added on every successful response; this screen makes
                            // the request once, in onCreate.
                            rvLanguage.addItemDecoration(new DividerItemDecoration(ChooseLanguageActivity.this, DividerItemDecoration.VERTICAL));

                            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                            rvLanguage.setLayoutManager(layoutManager);
                            rvLanguage.setItemAnimator(new DefaultItemAnimator());
                            LanguageAdapter languageAdapter = new LanguageAdapter(ChooseLanguageActivity.this, languageListResponses);
                            rvLanguage.setAdapter(languageAdapter);


                        } catch (Exception e) {
                        }

                    }
                } else {
                    // Any status other than 200 shows the generic error text.
                    Toast.makeText(ChooseLanguageActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Common_API_response> call, Throwable t) {
                // Network or conversion failures show the same error toast as a non-200 response.
                Toast.makeText(ChooseLanguageActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. On a rooted device it shows a dialog that exits the app.
        boolean isDeviceNotRooted = RootUtil.isDeviceNotRooted();
        if (!isDeviceNotRooted) {
            Util.showAlertDialogAndExitApp(this, "This device is rooted. You can't use this app.");
        }
    }
}
