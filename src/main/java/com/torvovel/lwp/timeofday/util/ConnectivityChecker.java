/*
 * Decides whether the device has a network and whether a given host can be reached, and encodes
 * the outcome as a small integer. Static helpers do the work: checkActiveNetwork asks
 * ConnectivityManager for the active network and records the answer in the shared static
 * networkConnected, resolveAddress turns a host into an address, and pingHost makes a plain HTTP
 * request. doInBackground runs these in order for the constructor's host: it requests a route on
 * Android versions before 6, or sends an HTTP request otherwise. It returns null, 1, 2 or a bit
 * mask, which onPostExecute stores in result before clearing the weak listener reference.
 */
package com.torvovel.lwp.timeofday.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

public class ConnectivityChecker extends AsyncTask<Object, Object, Object> {

    @SuppressWarnings("unused")
    private static final String TAG = ConnectivityChecker.class.getSimpleName();

    //////////////////////////////////////////////////////////////////////////
    // STATIC METHODS
    private static boolean networkConnected;
    /**
     * The route flags are static, so every instance shares them and their values carry over from
     * one run to the next.
     */
    private static boolean wifiRouteSet;
    private static boolean mobileRouteSet;
    private static boolean wimaxRouteSet;

    /**
     * Network type used for the last route request made on the active network; it is assigned only
     * in doInBackground.
     */
    private static int activeNetworkType;

    private static InetAddress resolveAddress(String address)
    {
        if (address.contains("://")) address = address.substring(address.indexOf("://") + 3);
        InetAddress addr = null;
        try {
            // Returns null when the name does not resolve, which doInBackground turns into an
            // address of zero.
            addr = InetAddress.getByName(address);
        }
        catch (UnknownHostException e) {e.toString();}
        return addr;
    }

    public static boolean isOnline(Context context) {
        return checkActiveNetwork(context);
    }

    /**
     * Returns false without touching networkConnected when context is null or no
     * ConnectivityManager is obtained; otherwise it overwrites the static flag with the fresh
     * result, which every later reader in this class then sees.
     */
    private static boolean checkActiveNetwork(Context context) {
        boolean isConnected = false;
        if (context != null)
        {
            ConnectivityManager connManager = null;
            try {connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);}
            catch (Exception e) {}
            if (connManager != null)
            {
                NetworkInfo netInf = null;
                try {netInf = connManager.getActiveNetworkInfo();}
                catch (Exception e) {}
                if (netInf != null && netInf.isConnected()) isConnected = true;
                networkConnected = isConnected;
            }
        }
        return isConnected;
    }

    // Checks whether the host answers an HTTP request
    private static boolean pingHost(String host)
    {
        boolean isReachable;
        // A bare host name gets an http scheme so that URL can parse it.
        if (!host.contains("://")) host = "http://" + host;
        try {
            URL url = new URL(host);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestProperty("User-Agent", "Android Application");
            conn.setRequestProperty("Connection", "close");
            // Only the connect step is bounded at 3 seconds; reading the response uses the
            // connection's default timeout.
            conn.setConnectTimeout(3000);
            conn.connect();
            // Any HTTP status counts as reachable, even 404 or 500; getResponseCode gives -1 only
            // when the reply is not valid HTTP, and I/O failures end in the catch below.
            isReachable = conn.getResponseCode() > 0;
            conn.disconnect();
        } catch (IOException e) {
            e.toString();
            isReachable = false;
        }

        return isReachable;
    }

    //////////////////////////////////////////////////////////////////////////
    // INSTANCE METHODS
    private WeakReference<ResultListener> listener;
    private String host;
    private Integer result;
    private Context context;

    public ConnectivityChecker(Context context, String host, ResultListener listener)
    {
        this.context = context;
        this.host = host;
        // Held weakly so that an Activity listener can be collected while the task is still
        // running; the context is held strongly for the whole run.
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // null stays the result when host is null or empty; 1 means no active network, 2 means the
        // host was not reachable, and any other value carries route flags in bits 4 to 6.
        Integer output = null;
        boolean isUp = true;

        if (host != null && host.length() != 0)
        {
            if (!checkActiveNetwork(context)) output = 1;
            else
            {
                String hostName = host.contains("://") ? host.substring(host.indexOf("://") + 3).trim() : host.trim();
                InetAddress addr = resolveAddress(hostName);

                // First four address bytes packed into an int, lowest byte first
                int hostAddress = 0;
                if (addr != null)
                {
                    byte[] bytes = addr.getAddress();
                    hostAddress = (bytes[3] & 0xff) << 24 | (bytes[2] & 0xff) << 16 | (bytes[1] & 0xff) << 8 | bytes[0] & 0xff;
                }

                // Zero means the name did not resolve, and from Android 6 on no route can be
                // requested; the host is then checked with an HTTP request instead.
                if (hostAddress != 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {
                    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // The branches are tried in order, and only the first flag that is already
                    // true gets a new route request whose result overwrites it; when none is set,
                    // the active network's type is used if networkConnected is true, and the
                    // checkActiveNetwork call above has just refreshed that flag.
                    if (wifiRouteSet) wifiRouteSet = connManager.requestRouteToHost(ConnectivityManager.TYPE_WIFI, hostAddress);
                    else if (mobileRouteSet) mobileRouteSet = connManager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE, hostAddress);
                    else if (wimaxRouteSet) wimaxRouteSet = connManager.requestRouteToHost(ConnectivityManager.TYPE_WIMAX, hostAddress);
                    else if (networkConnected)
                    {
                        activeNetworkType = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getType();
                        networkConnected = connManager.requestRouteToHost(activeNetworkType, hostAddress);
                    }
                    // The host counts as unreachable only when every route flag and
                    // networkConnected end up false.
                    if (!wifiRouteSet && !wimaxRouteSet && !mobileRouteSet && !networkConnected) isUp = false;
                }
                else isUp = pingHost(host);

                if (isUp)
                {
                    output = 0;
                    // With no route flag set and networkConnected true, output is 0 + 0 + 0 + (1
                    // << 6) = 64; WiFi plus networkConnected gives 16 + 64 = 80. WiFi and WiMAX
                    // share bit 4.
                    output += ((wifiRouteSet || wimaxRouteSet) ? 1 : 0) << 4;
                    output += (mobileRouteSet ? 1 : 0) << 5;
                    output += (networkConnected ? 1 : 0) << 6;
                }
                else output = 2;
            }
        }

        return output;
    }

    @Override
    protected void onPostExecute(Object output)
    {
        // The cast matches what doInBackground returns: null or an Integer.
        result = (Integer)output;
        ResultListener resListener = listener.get();

        // By operator precedence, the reference is cleared when the listener is already gone, or
        // when the task was not cancelled and the listener is not a finishing Activity; a
        // finishing Activity or a cancelled task keeps it.
        if (resListener == null || (!(resListener instanceof Activity) || !((Activity)resListener).isFinishing()) && !isCancelled())
        {
            listener.clear();
        }
    }

    /**
     * Marker type with no methods; any class can implement it and be passed as the listener.
     */
    public interface ResultListener {
    }
}
