/*
 * Shows the list of frequently asked questions fetched from the server. onCreate creates the
 * CryptLib first, then faqList starts an asynchronous Retrofit call. Its callback cuts a
 * 32-character key out of the returned payload, decrypts the rest, parses it with Gson and fills
 * rvFaq through FaqListAdapter. onResume repeats a root check every time the screen comes back to
 * the foreground, and both the back icon and the back button close the screen with the same slide
 * animation.
 */
package com.jalvovik.indusindbank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.adapter.FaqListAdapter;
import com.jalvovik.indusindbank.api_interfaces.FAQ_list_Interface;
import com.jalvovik.indusindbank.api_response.Common_API_response;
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

public class FAQActivity extends AppCompatActivity {
    RecyclerView rvFaq;
    ImageView ivBack,ivBandwidthCheck;
    /**
     * Raw list of FAQ items, assigned only inside the network callback and handed straight to the
     * adapter.
     */
    List faqResponseList;
    /**
     * Must exist before the response arrives, because the callback decrypts with it; if its
     * constructor throws, the field stays null and the decrypt call fails inside the callback's
     * try block.
     */
    CryptLib cryptLib;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        try {
            cryptLib = new CryptLib();
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        }


        rvFaq = findViewById(R.id.rvFaq);
        // The request runs asynchronously, so rvFaq has to be looked up before this call; ivBack
        // and ivBandwidthCheck are only used by the click listeners.
        faqList();
        ivBack = findViewById(R.id.ivBack);
        ivBandwidthCheck=findViewById(R.id.ivBandwidthCheck) ;

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        });

        ivBandwidthCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FAQActivity.this,CheckBandwidth.class));
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        });
    }


    /**
     * Runs on every resume, not only on first launch, so rooting is also checked when the user
     * returns from CheckBandwidth or from another app.
     */
    @Override
    protected void onResume() {
        super.onResume();

       /*
         * check if the device is rooted or not
         */
        if (!RootUtil.isDeviceNotRooted())
        {
            Util.showAlertDialogAndExitApp(this,"This device is rooted. You can't use this app.");

        }
    }

    private void faqList() {
        FAQ_list_Interface faqListInterface = RetrofitClient.getObject(FAQActivity.this).create(FAQ_list_Interface.class);
        faqListInterface.faqResponseApiCall().enqueue(new Callback<Common_API_response>() {
            @Override
            public void onResponse(Call<Common_API_response> call, Response<Common_API_response> response) {
                // Only an HTTP 200 with a parsed body is decoded; any other status shows a fixed
                // message, and transport errors go to onFailure instead.
                if (response.code()==200&&response.body()!=null){
                    String payload = response.body().getPayload();
                    // The key is the 16 characters after the first one plus the 16 before the last
                    // one; for a 100-character payload that is indices 1–16 and 83–98, so indices
                    // 0, 17–82 and 99 remain. A payload shorter than 17 characters throws here,
                    // outside the try block.
                    String firstStr=payload.substring(1, 17);
                    String lastStr=payload.substring(payload.length()-17, payload.length()-1);
                    String key = firstStr+lastStr;
                    // replace removes every occurrence of each 16-character piece, not only the
                    // copies at the two ends.
                    String cipherText=payload.replace(firstStr,"").replace(lastStr,"");
                    String decryptedResponse = "";
                    try {
                        decryptedResponse = cryptLib.decryptCipherTextWithRandomIV(cipherText, key);
                        // Any failure from decryption or from Gson lands in the empty catch below,
                        // so nothing is shown and no message appears.
                        Common_API_response faqListResponse= new Gson().fromJson(decryptedResponse,Common_API_response.class);
                        if (faqListResponse.getSuccess().equals(true)){
                            faqResponseList=new ArrayList<>();
                            // When the values list is empty, the loop never runs and
                            // faqResponseList stays the new empty ArrayList, so the adapter gets
                            // zero rows rather than the error toast.
                            for(int i=0;i<faqListResponse.getData().getValues().size();i++){
                                faqResponseList=faqListResponse.getData().getValues();
                            }
                            if (faqResponseList!=null){
                                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(FAQActivity.this,
                                        DividerItemDecoration.VERTICAL);
                                rvFaq.addItemDecoration(dividerItemDecoration);

                                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                                        LinearLayoutManager.VERTICAL, false);
                                rvFaq.setLayoutManager(layoutManager);
                                rvFaq.setItemAnimator(new DefaultItemAnimator());

                                FaqListAdapter faqListAdapter=new FaqListAdapter(FAQActivity.this, faqResponseList);
                                rvFaq.setAdapter(faqListAdapter);

                            }else {
                                Toast.makeText(FAQActivity.this,getResources().getString(R.string.error),Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            // A decoded response with success false shows the server's own msg
                            // text.
                            Toast.makeText(FAQActivity.this,faqListResponse.getMsg(),Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                    }
                }else {
                    Toast.makeText(FAQActivity.this,"Something went wrong",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Common_API_response> call, Throwable t) {
                // Network or conversion failures show the generic error string from resources.
                Toast.makeText(FAQActivity.this,getResources().getString(R.string.error),Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the superclass call, finish and the override give the back button the same slide
        // animation as the back icon.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }
}
