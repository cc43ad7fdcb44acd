/*
 * Handles an incoming link by keeping its Uri in the app's global data only when the Uri's host
 * equals the server_domain string resource, then closes itself. A logged-in user stays where they
 * are. Otherwise the splash screen is started so the kept Uri can be used after login.
 */
package com.valnorex.rakuten;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class Activity_Applink extends androidx.appcompat.app.AppCompatActivity {

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        Intent it = getIntent();
        if (it == null) {
            finish();
            return;
        }

        Uri uli = it.getData();
        if (uli == null) {
            finish();
            return;
        }


        // Clearing the stored Uri first means a link that is rejected below leaves no earlier Uri
        // behind.
        MyApplication.getInstance().getGlobalData().setWakeupUli(null);



        String host = uli.getHost();
        if (host==null|| !host.equals( getString( R.string.server_domain) ) ) {
            finish();
            return;
        }

        MyApplication.getInstance().getGlobalData().setWakeupUli(uli);

        // When logged in, nothing new is started and the stored Uri is simply left in global data.
        if ( MyApplication.getInstance().getGlobalData().isLogin() ) {
            finish();
        } else {
            Intent i = new Intent(this, com.valnorex.rakuten.Activity_Splash.class );
            startActivity( i );
            finish();
        }


    }
}
