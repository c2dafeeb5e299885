package com.jalvovik.indusindbank.api_interfaces;

/**
 * The OTP arrives as a String, so leading zeros are kept, e.g. "0123".
 */
public interface OtpReceivedInterface {

    /**
     * Interface definition for a callback to be invoked when an otp is received.
     *
     * @param otp : {@link String}
     */
    void onOtpReceived(String otp);

    /**
     * Interface definition for a callback to be invoked when an otp is not received yet.
     */
    void onOtpTimeout();
}
