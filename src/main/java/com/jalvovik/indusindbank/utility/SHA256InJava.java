/*
 * Hashes a string with SHA-256 over its UTF-8 bytes and returns the 64-character hex digest; main
 * prints it lowercased for a sample input.
 */
package com.jalvovik.indusindbank.utility;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.bind.DatatypeConverter;

public class SHA256InJava {


    public static void main(String[] args) {
        SHA256InJava obj = new SHA256InJava();
        String hashText = obj.getSHA256Hash("Hello World");

        System.out.println("The SHA256 (hexadecimal encoded) hash is:" + hashText.toLowerCase());
    }




    public String getSHA256Hash(String data){
        // Stays null when SHA-256 or UTF-8 is unavailable; a null data argument throws
        // NullPointerException instead.
        String result = null;
        try{
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(data.getBytes("UTF-8"));
            result = bytesToHex(hash); // make it printable
        }catch(NoSuchAlgorithmException | UnsupportedEncodingException ex){}
        return result;
    }

    private String bytesToHex(byte[] hash){
        // printHexBinary produces uppercase hex digits.
        return DatatypeConverter.printHexBinary(hash);
    }
}
