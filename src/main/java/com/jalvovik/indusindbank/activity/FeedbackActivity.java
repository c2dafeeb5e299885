/*
 * Collects a star rating, an optional comment and, for low ratings, a reason picked from a list
 * that is loaded from the server, and then posts them for the current call. On startup it creates
 * CryptLib and two random strings whose concatenation is the encryption key, and it requests the
 * list of reasons. Submitting builds a JSON object, encrypts it, and inserts the two key halves
 * into the ciphertext. The response is then decrypted with the same key-in-payload scheme the
 * reason list uses. On success the shared call id is cleared and the user goes to
 * DashboardActivity, which is also where the back icon and the back button lead.
 */
package com.jalvovik.indusindbank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.api_interfaces.FeedbackSubmit_API;
import com.jalvovik.indusindbank.api_interfaces.Feedback_Reason_Interface;
import com.jalvovik.indusindbank.api_request.CommonApiRequest;
import com.jalvovik.indusindbank.api_response.Common_API_response;
import com.jalvovik.indusindbank.api_response.ValuesResponse;
import com.jalvovik.indusindbank.common.AppCommonValues;
import com.jalvovik.indusindbank.utility.CryptLib;
import com.jalvovik.indusindbank.utility.RetrofitClient;
import com.jalvovik.indusindbank.utility.Util;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends AppCompatActivity {
   ImageView ivBack,ivLogout;
    private TextView tvSubmit;
    private EditText etComment;
    private RatingBar ratingBar;
    /**
     * Whole-star rating taken from the bar; 0 means nothing has been chosen yet, and the submit
     * checks rely on that.
     */
    int ratingBarcount = 0;
    TextView tvFeedbackReason;
    /**
     * Reason names as plain strings; it stays null until the reason request succeeds, and the
     * popup reads it.
     */
    List feedbackReasonList;
    ArrayAdapter<String> feedbackReasonAdapter;
    CryptLib cryptLib;
    /**
     * Generated once in onCreate and reused by every submit from this screen;
     * generatedRandomString is the key, and the two halves are also embedded in the request body.
     */
    String randomString1,randomString2,generatedRandomString;
    /**
     * Stays null until a reason is picked from the popup, and is set to "" when a rating of 3 or
     * more is submitted.
     */
    String selectedReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        /**
         * to stop screen capturing or shared screen  PREVENT SCREENSHOT
         */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        tvSubmit = findViewById(R.id.tvSubmit);
        ivBack = findViewById(R.id.ivBack);
        ivLogout = findViewById(R.id.ivLogout);
        ratingBar=findViewById(R.id.ratingBar);
        tvFeedbackReason=findViewById(R.id.tvFeedbackReason);
        etComment=findViewById(R.id.etComment);


        ivBack.setVisibility(View.VISIBLE);
        ivLogout.setVisibility(View.GONE);

        try{
            cryptLib = new CryptLib();
            randomString1 = cryptLib.generateRandomIV16();
            randomString2 = cryptLib.generateRandomIV16();
            // If CryptLib construction throws, these strings and cryptLib stay null, and the
            // encrypt call in feedbackSubmit_API then fails inside its own try block.
            generatedRandomString = randomString1+randomString2;
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // a low rating asks for a feedback reason
                ratingBarcount = (int) ratingBar.getRating();
                // The cast truncates, so a rating of 2.5 gives 2 and still shows the reason field;
                // a rating of 0 also shows it.
                if(ratingBarcount <= 2) {
                    tvFeedbackReason.setVisibility(View.VISIBLE);
                }else {
                    tvFeedbackReason.setVisibility(View.GONE);
                }

            }
        });

        feedbackReason_API();

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String description=etComment.getText().toString();
                String feedbackRating=String.valueOf(ratingBarcount);

                // A rating of 1 or 2 needs a non-empty comment, but the reason is not required and
                // goes out as whatever selectedReason holds, possibly null.
                if (ratingBarcount > 0 && ratingBarcount<=2) {
                    if (description.equalsIgnoreCase("")){
                        Toast.makeText(FeedbackActivity.this,"Please put comment in the description box",Toast.LENGTH_SHORT).show();
                    }else {
                        feedbackSubmit_API(description,feedbackRating,selectedReason);

                    }
                }else {
                    // Ratings of 3 or more are sent with an empty reason and an optional comment;
                    // a rating of 0 is refused with a prompt instead.
                    if (!feedbackRating.equalsIgnoreCase("0")){
                        selectedReason="";
                        feedbackSubmit_API(description,feedbackRating,selectedReason);
                    }else if (feedbackRating.equalsIgnoreCase("0")){
                        Toast.makeText(FeedbackActivity.this,"Please give your feedback rating",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        tvFeedbackReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the reason request has succeeded, tapping the field does nothing.
                if (feedbackReasonList!=null){
                    feedbackReasonAdapter= new ArrayAdapter<String>(FeedbackActivity.this, android.R.layout.simple_list_item_1, feedbackReasonList);
                    final ListPopupWindow popupWindow = new ListPopupWindow(FeedbackActivity.this);
                    popupWindow.setAnchorView(tvFeedbackReason);
                    popupWindow.setAdapter(feedbackReasonAdapter);
                    popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The picked text is kept for the next submit and shown in the field;
                            // picking again replaces it.
                            selectedReason = parent.getItemAtPosition(position).toString();
                            tvFeedbackReason.setText(selectedReason);
                            popupWindow.dismiss();
                        }
                    });

                    popupWindow.show();
                }
            }
        });


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon closes this screen and opens DashboardActivity rather than
                // returning to the previous screen.
                finish();
                startActivity(new Intent(FeedbackActivity.this, DashboardActivity.class));
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        });

        ivLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.logoutdialog(FeedbackActivity.this);
            }
        });


    }

    /**
     * Fetches the feedback reasons. The payload is split the same way as the submit response: the
     * characters at indices 1–16 and the 16 before the last character form the key, and what
     * remains is decrypted and parsed. Then the feedbackReasonName of each value is collected into
     * feedbackReasonList.
     */
    private void feedbackReason_API() {
        Feedback_Reason_Interface feedbackReasonInterface = RetrofitClient.getObject(FeedbackActivity.this).create(Feedback_Reason_Interface.class);
        feedbackReasonInterface.feedbackReasonApi().enqueue(new Callback<Common_API_response>() {
            @Override
            public void onResponse(Call<Common_API_response> call, Response<Common_API_response> response) {
                if (response.code()==200&&response.body()!=null){
                    String payload = response.body().getPayload();
                    String firstStr=payload.substring(1, 17);
                    String lastStr=payload.substring(payload.length()-17, payload.length()-1);
                    String key = firstStr+lastStr;
                    String cipherText=payload.replace(firstStr,"").replace(lastStr,"");
                    String decryptedResponse = "";
                    try {
                        decryptedResponse = cryptLib.decryptCipherTextWithRandomIV(cipherText, key);
                        Common_API_response feedbackReasonListResponse= new Gson().fromJson(decryptedResponse,Common_API_response.class);
                        if (feedbackReasonListResponse.getSuccess().equals(true)){
                            if (feedbackReasonListResponse.getSuccess().equals(true)) {
                                // A new list is built on each successful response, so the popup
                                // only ever sees the latest reasons.
                                feedbackReasonList = new ArrayList<>();
                                for (int i = 0; i < feedbackReasonListResponse.getData().getValues().size(); i++) {
                                    ValuesResponse valuesResponse = feedbackReasonListResponse.getData().getValues().get(i);
                                    String feedbackReasonName = valuesResponse.getFeedbackReasonName();
                                    feedbackReasonList.add(feedbackReasonName);
                                }
                            }

                        }else {
                            // A decoded failure shows the generic error; a non-200 status shows
                            // nothing, and decrypt or parse errors are swallowed by the catch.
                            Toast.makeText(FeedbackActivity.this,getResources().getString(R.string.error),Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(Call<Common_API_response> call, Throwable t) {
                Toast.makeText(FeedbackActivity.this,t.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Builds the request from AppCommonValues.callId and the three arguments, then encrypts it
     * with generatedRandomString. Any exception while building or encrypting is caught at the end,
     * so no request is sent and no message appears.
     */
    private void feedbackSubmit_API(String description, String rating, String feedbackReason) {
        FeedbackSubmit_API feedbackSubmit_api = RetrofitClient.getObject(FeedbackActivity.this).create(FeedbackSubmit_API.class);
        JSONObject object = null;
        CommonApiRequest commonApiRequest = null;
        try {
            object = new JSONObject();
            object.put("callId",AppCommonValues.callId);
            object.put("description",description);
            object.put("rating",rating);
            object.put("feedbackReason",feedbackReason);

            String objectJson = object.toString();
            String encryptedJson = cryptLib.encryptPlainTextWithRandomIV(objectJson, generatedRandomString);

            StringBuffer sb = new StringBuffer(encryptedJson);
            // The first half goes in after the first character and the second half before the last
            // one: "ABC" becomes "A"+randomString1+"B"+randomString2+"C". With 16-character
            // halves, these are the same positions the response parsing reads its key from.
            sb.insert(1, randomString1);
            sb.insert(sb.length() - 1, randomString2);
            commonApiRequest = new CommonApiRequest(sb.toString());
            // The shared token is sent in the Authorization-style header with a "bearer " prefix,
            // alongside the encrypted body.
            feedbackSubmit_api.feedbackSubmitApiCall("bearer "+AppCommonValues.token, commonApiRequest).enqueue(new Callback<Common_API_response>() {
                @Override
                public void onResponse(Call<Common_API_response> call, Response<Common_API_response> response) {
                    if (response.code()==200&&response.body()!=null){
                        String payload = response.body().getPayload();
                        String firstStr=payload.substring(1, 17);
                        String lastStr=payload.substring(payload.length()-17, payload.length()-1);
                        String key = firstStr+lastStr;
                        String cipherText=payload.replace(firstStr,"").replace(lastStr,"");
                        String decryptedResponse = "";
                        try {
                            decryptedResponse = cryptLib.decryptCipherTextWithRandomIV(cipherText, key);
                            Common_API_response feedbackSubmitResponse= new Gson().fromJson(decryptedResponse,Common_API_response.class);
                            if (feedbackSubmitResponse.getSuccess().equals(true)){
                                // On a decoded success the shared call id is cleared before moving
                                // to DashboardActivity; a decoded failure or a non-200 status
                                // leaves the user here with no message.
                                AppCommonValues.callId="";
                               finish();
                                startActivity(new Intent(FeedbackActivity.this, DashboardActivity.class));
                                overridePendingTransition(R.anim.slide_in_right,
                                        R.anim.slide_out_left);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onFailure(Call<Common_API_response> call, Throwable t) {
                    Toast.makeText(FeedbackActivity.this,t.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
        }

    }

    @Override
    public void onBackPressed() {
        // Like the back icon, the back button sends the user to DashboardActivity instead of only
        // closing this screen.
        super.onBackPressed();
        finish();
        startActivity(new Intent(FeedbackActivity.this, DashboardActivity.class));
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }
}
