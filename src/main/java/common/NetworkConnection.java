/*
 * Reports connectivity as true when any network of type WIFI or MOBILE is connected.
 */
package common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnection {
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifiNetwork = false;
        boolean mobileNetwork = false;
        NetworkInfo[] netInfoArray = conMgr.getAllNetworkInfo();
        // Every network is checked; types other than WIFI and MOBILE never count, even if
        // connected.
        for (NetworkInfo netInfo : netInfoArray) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (netInfo.isConnected()) wifiNetwork = true;
            }
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (netInfo.isConnected()) mobileNetwork = true;
            }

        }
        return wifiNetwork || mobileNetwork;
    }
}
