/*
 * Checks that SHA256InJava.getSHA256Hash gives the uppercase hex hash of "Hello World", and that
 * main prints the same hash in lowercase after a fixed label.
 */
package com.jalvovik.indusindbank.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** SHA256InJava's hash (uppercase hex) and its main (lowercase). */
public class SHA256InJavaTest {

    static final String HELLO_WORLD = "A591A6D40BF420404A011733CFB7B190D62C65BF0BCDA32B57B277D9AD9F146E";

    @Test
    public void hashesAndMainPrintsTheLowercaseHash() {
        assertEquals(HELLO_WORLD, new SHA256InJava().getSHA256Hash("Hello World"));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for an autoflushing buffer to capture main's output, and restored
        // in finally.
        System.setOut(new PrintStream(printed, true));
        try {
            SHA256InJava.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The label and hash are joined with no space; trim drops the line terminator.
        assertEquals("The SHA256 (hexadecimal encoded) hash is:" + HELLO_WORLD.toLowerCase(), printed.toString().trim());
    }
}
