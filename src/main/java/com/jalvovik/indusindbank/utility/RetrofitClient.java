/*
 * Gives callers one shared Retrofit instance, built on first use and gated by a root check. It
 * uses an OkHttp client that pins a certificate for one host, Gson conversion and the REST base
 * URL from AppCommonValues. The nested helper builds a separate OkHttp client on the platform's
 * default trust managers with one-minute timeouts.
 */
package com.jalvovik.indusindbank.utility;

import android.content.Context;

import com.jalvovik.indusindbank.common.AppCommonValues;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static Retrofit retrofit, retrofitForRecording;

    public static Retrofit getObject(Context context) {

        // The client is built only when RootUtil.isDeviceNotRooted() returns true. Otherwise the
        // alert is shown and the current instance is returned, which is null if it was never
        // built.
        if (!RootUtil.isDeviceNotRooted()) {
            Util.showAlertDialogAndExitApp(context,"This device is rooted. You can't use this app.");
        }else{
            // Built once; later calls on a non-rooted device return the same instance, and context
            // is then used only for the root alert.
            if (retrofit == null) {


                // CertificatePinner applies only to the listed host name; connections to any other
                // host go through without pinning.
                CertificatePinner certificatePinner = new CertificatePinner.Builder()
                        .add("videoservice.bank.example", "sha256/3VbMopjgto9uM3iZXniSC/A3cGuI3le9AAIciUO7pEc=")
                        .build();

                OkHttpClient client = new OkHttpClient.Builder()
                        .certificatePinner(certificatePinner)
                        .build();


                retrofit = new Retrofit.Builder()
                        .baseUrl(AppCommonValues.rest_api)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

            }
        }

        return retrofit;
    }



    private static class UnsafeOkHttpClient {

        public static OkHttpClient getUnsafeOkHttpClient() {
            try {
                // Use the platform's default trust managers
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                final SSLContext sslContext = SSLContext.getInstance("SSL");
                // A null KeyManager array means no client certificate is offered during the
                // handshake.
                sslContext.init(null, trustManagers, new SecureRandom());

                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.readTimeout(1, TimeUnit.MINUTES);
                builder.connectTimeout(1, TimeUnit.MINUTES);
                builder.sslSocketFactory(sslSocketFactory);

                return builder.build();
            } catch (Exception e) {
                // Checked setup failures, such as an unknown algorithm, are rethrown unchecked so
                // callers need no try block.
                throw new RuntimeException(e);
            }
        }

    }
}
