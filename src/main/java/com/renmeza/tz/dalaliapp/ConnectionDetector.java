/*
 * Reports whether the device has any network in the connected state. It asks the system
 * ConnectivityManager for every network it knows and scans them, using only the Context passed at
 * construction.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectionDetector {
    private Context _context;

    public ConnectionDetector(Context context){
        this._context = context;
    }

    /**
     * Returns false when the connectivity service is missing or reports no networks. Any connected
     * network, not only mobile, makes the result true. The loop does not stop at the first match,
     * so it logs once for each connected network.
     */
    public boolean isInternetConnected(){
       boolean HaveConnectedMobile   = false;
       ConnectivityManager connectivityManager = (ConnectivityManager)
               _context.getSystemService(Context.CONNECTIVITY_SERVICE);

       if (connectivityManager != null) {
           NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
           if (networkInfo != null)
           for (int i = 0; i < networkInfo.length; i++)
           {
               if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {

                   HaveConnectedMobile = true;
                   Log.e("2: int Connected",NetworkInfo.State.CONNECTED.toString());
		
               }
           }
       }
       return HaveConnectedMobile;
   }
}
