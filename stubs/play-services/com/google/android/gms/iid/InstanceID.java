// Stand-in for com.google.android.gms.iid.InstanceID of play-services-iid, which no registry
// serves. Tokens are made on the device, not by a server.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * The app instance's id: a random id made once and kept in SharedPreferences. getToken gives one
 * token for each authorized entity and scope, made once from that id and kept too.
 */
public class InstanceID {

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    /**
     * The state lives in SharedPreferences, so every instance in one app gives the same tokens.
     */
    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * Throws no IOException here (no server is asked); the clause stays for the callers.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        synchronized (InstanceID.class) {
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
                prefs.edit().putString("id", id).commit();
            }
            String key = "token|" + authorizedEntity + "|" + scope;
            String token = prefs.getString(key, null);
            if (token == null) {
                token = id + ":" + UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
