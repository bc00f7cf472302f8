package info.lanmebex.deviceatlas.deviceinfo;

import android.util.Log;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NetworkProperties {
    private static final String TAG = NetworkProperties.class.getName();

    private static final String
            INTERFACES = "interfaces",
            NAME = "name",
            UP = "up",
            LOOPBACK = "loopback",
            VIRTUAL = "virtual",
            MTU = "mtu",
            IPV4 = "ipv4",
            IPV6 = "ipv6";

    /**
     * One entry per network interface: its name, state, MTU and which IP versions it carries.
     */
    public static JSONObject getProperties ()
    throws JSONException {
        JSONObject props = new JSONObject();
        JSONArray interfaces = new JSONArray();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                boolean ipv4 = false, ipv6 = false;
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet6Address) {
                        ipv6 = true;
                    } else {
                        ipv4 = true;
                    }
                }
                JSONObject entry = new JSONObject();
                entry.put(NAME, networkInterface.getName());
                entry.put(UP, networkInterface.isUp());
                entry.put(LOOPBACK, networkInterface.isLoopback());
                entry.put(VIRTUAL, networkInterface.isVirtual());
                entry.put(MTU, networkInterface.getMTU());
                entry.put(IPV4, ipv4);
                entry.put(IPV6, ipv6);
                interfaces.put(entry);
            }
        } catch (SocketException e) {
            Log.d(TAG, e.toString());
        }
        props.put(INTERFACES, interfaces);
        return props;
    }
}
