/*
 * Collects a customer's name, mobile number and email, checks them, then sends them as one
 * encrypted JSON payload to the basic-details API. onCreate wires the views, makes two random
 * strings and joins them into the key the request is encrypted with. It also sets the input guards
 * and the submit handler, which calls basic_details_submit. The response is decrypted the same
 * way, and its token is written to the shared AppCommonValues.token. On success the user moves to
 * OtpActivity; back navigation returns to LoginActivity.
 */
package com.jalvovik.indusindbank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.api_interfaces.Basic_Details_API_Interface;
import com.jalvovik.indusindbank.api_request.CommonApiRequest;
import com.jalvovik.indusindbank.api_response.Common_API_response;
import com.jalvovik.indusindbank.common.AppCommonValues;
import com.jalvovik.indusindbank.utility.CryptLib;
import com.jalvovik.indusindbank.utility.RetrofitClient;
import com.jalvovik.indusindbank.utility.Util;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BasicDetailsActivity extends AppCompatActivity {

    ImageView ivBack;
    TextView tvSubmit;
    EditText etName,etMobNum,etEmail;

    /**
     * Both come from the launching Intent; cust_mobNum only pre-fills the field, while
     * mobNumWithCode is the number actually submitted and passed on to OtpActivity.
     */
    String cust_mobNum,mobNumWithCode;
    RelativeLayout parentLayout;
    CryptLib cryptLib;
    /**
     * Each half comes from generateRandomIV16; their concatenation, generatedRandomString, is the
     * key for encryptPlainTextWithRandomIV, and the halves are also embedded in the sent
     * ciphertext.
     */
    String randomString1,randomString2;
    String generatedRandomString;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_details);

        // FLAG_SECURE stops the window content from appearing in screenshots and on non-secure
        // displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        Intent i = getIntent();
        cust_mobNum = i.getStringExtra("mob_num");
        mobNumWithCode = i.getStringExtra("mob_num_with_code");


        ivBack = findViewById(R.id.ivBack);
        tvSubmit = findViewById(R.id.tvSubmit);
        etName = findViewById(R.id.etName);
        etMobNum = findViewById(R.id.etMobNum);
        etEmail = findViewById(R.id.etEmail);
        parentLayout = findViewById(R.id.parentLayout);

        // The random strings are made once per activity creation, so every submit from this screen
        // uses the same pair. If CryptLib construction throws, cryptLib stays null and the later
        // encrypt call fails inside the catch of basic_details_submit.
        try {
            cryptLib = new CryptLib();
            randomString1 = cryptLib.generateRandomIV16();
            randomString2 = cryptLib.generateRandomIV16();
            generatedRandomString = randomString1 + randomString2;


        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        }

        if(cust_mobNum!=null){
            etMobNum.setText(cust_mobNum);
        }

        // Returning false from onCreateActionMode keeps the text-selection action mode (copy, cut,
        // paste menu) from opening on this field; the same callback is repeated for the mobile and
        // email fields.
        etName.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {    }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });
        etMobNum.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {    }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });
        etEmail.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {    }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });

        // Back arrow behaves like onBackPressed: it opens LoginActivity and finishes this screen.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i= new Intent(BasicDetailsActivity.this,LoginActivity.class);
                startActivity(i);
                finish();
            }
        });
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only matches when the whole text is a single space, so it blocks a space typed
                // first but not spaces after other characters. Clearing with setText re-enters
                // this method with an empty string, which does not match, so it does not loop.
                if(s.toString().equals(" ")){
                    etName.setError("Leading Space is not allowed");
                    etName.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().equals(" ")){
                    etEmail.setError("Leading Space is not allowed");
                    etEmail.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty name, empty mobile,
                // mobile shorter than 3 characters, then email. The email is trimmed only for the
                // check and is sent as typed.
                String name_user = etName.getText().toString();
                String mob_user = etMobNum.getText().toString();
                String email_user = etEmail.getText().toString();
                if(name_user.equals("") ){
                    Snackbar.make(parentLayout, "Please fill all blank field .", Snackbar.LENGTH_SHORT).show();
                }
                else if(mob_user.equals("")){
                    Snackbar.make(parentLayout, "Please fill all blank field .", Snackbar.LENGTH_SHORT).show();
                }
                else if(mob_user.length()<3){
                    Snackbar.make(parentLayout, "Mobile No. must be minimum 3 digits", Snackbar.LENGTH_SHORT).show();
                }
                else if(!Util.isValidEmail(email_user.trim())){
                    Snackbar.make(parentLayout, "Please enter valid email address.", Snackbar.LENGTH_SHORT).show();
                }else {
                    // The typed mobile number is only validated; the request carries
                    // mobNumWithCode from the Intent.
                    basic_details_submit(name_user, mobNumWithCode, email_user);
                }
            }
        });


    }

    /**
     * Builds {mobileNumber, name, emailId}, encrypts it with generatedRandomString and posts it
     * with the current bearer token. Any exception while building or sending is caught and
     * ignored, so the user sees no message.
     */
    private void basic_details_submit(String name_user, String mob_user, String email_user) {
        Basic_Details_API_Interface basicDetailsInterface = RetrofitClient.getObject(this).create(Basic_Details_API_Interface.class);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mobileNumber", mob_user);
                jsonObject.put("name",name_user);
                jsonObject.put("emailId",email_user);

                String simpleEncryptedText =
                        cryptLib.encryptPlainTextWithRandomIV(jsonObject.toString(), generatedRandomString);

                // Embed the two IV halves inside the ciphertext, just after the first and before the last character
                StringBuffer stringBuffer = new StringBuffer(simpleEncryptedText);
                // Example: ciphertext "ABCDEF" becomes "A"+randomString1+"BCDEF", then
                // randomString2 goes before the last character, giving "A"+r1+"BCDE"+r2+"F".
                stringBuffer.insert(1, randomString1);
                stringBuffer.insert(stringBuffer.length() - 1, randomString2);

                final CommonApiRequest commonApiRequest = new CommonApiRequest(stringBuffer.toString());

                Call<Common_API_response> basicDetailsCall = basicDetailsInterface.basicDetailsSubmitApiCall("bearer " +AppCommonValues.token,commonApiRequest);
                basicDetailsCall.enqueue(new Callback<Common_API_response>() {
                    @Override
                    public void onResponse(Call<Common_API_response> call, Response<Common_API_response> response) {
                        // Non-200 codes and empty bodies show a toast; a failed network call
                        // reaches onFailure, which does nothing.
                        if (response.code() == 200 && response.body() != null) {

                            String payload = response.body().getPayload();
                            // Reverses the request layout: key1 is the 16 characters after the
                            // first one and key2 is the 16 characters before the last one.
                            // Together they form the decryption key.
                            String key1 = payload.substring(1, 17);
                            String key2 = payload.substring(payload.length() - 17, payload.length() - 1);
                            String generatedKeyForDecryption = key1 + key2;

                            // Deletes the key halves from the payload by string replacement,
                            // leaving the first and last characters with the ciphertext between
                            // them.
                            String cipherText =
                                    payload.replace(key1, "").replace(key2, "");

                            try {
                                String decryptedtext = cryptLib.decryptCipherTextWithRandomIV(cipherText,
                                        generatedKeyForDecryption);
                                Common_API_response userData =
                                        new Gson().fromJson(decryptedtext, Common_API_response.class);

                                // Only a true success flag advances; a false flag, or a decrypt or
                                // parse exception, leaves the user on this screen with no message.
                                if (userData.getSuccess().equals(true)) {
                                    // Replaces the shared token so later calls, including those
                                    // from OtpActivity, send the token from this response.
                                    AppCommonValues.token = userData.getData().getToken();
                                    finish();
                                    Intent i = new Intent(BasicDetailsActivity.this, OtpActivity.class);
                                    i.putExtra("mob_num",cust_mobNum);
                                    i.putExtra("mob_num_with_code",mobNumWithCode);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                                }
                            } catch (Exception e) {
                            }


                        } else {
                            Toast.makeText(BasicDetailsActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<Common_API_response> call, Throwable t) {
                    }
                });
            } catch (Exception e) {
            }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; LoginActivity is then started
        // explicitly with the slide animation.
        super.onBackPressed();
        finish();
        Intent i = new Intent(BasicDetailsActivity.this,LoginActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }
}
