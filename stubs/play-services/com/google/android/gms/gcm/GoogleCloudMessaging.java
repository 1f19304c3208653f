// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging of play-services-gcm, which no
// registry serves. It keeps only the scope the app's RegistrationTask asks a token for.
package com.google.android.gms.gcm;

/**
 * Names the scope of GCM tokens.
 */
public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
