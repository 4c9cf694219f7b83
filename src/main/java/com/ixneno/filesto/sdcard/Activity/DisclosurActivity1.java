package com.ixneno.filesto.sdcard.Activity;

/**
 * The addresses of the privacy policy and the terms of service that the drawer opens.
 */
public class DisclosurActivity1 {
    public static String strPrivacyUri = "https://example.com/privacy";
    public static String strTermsUri = "https://example.com/terms";
}
