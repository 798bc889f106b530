/*
 * Boots the Cordova host: the parent's onCreate reads the config, which sets launchUrl, before the
 * page loads.
 */
package com.bellevel.hellospring;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: Cordova reads res/xml/config.xml, which registers the SelvoTra plugin, and loads
 * the launch page.
 */
public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
