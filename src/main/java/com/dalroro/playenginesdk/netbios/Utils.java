package com.dalroro.playenginesdk.netbios;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Local network helpers for the NetBIOS name scan in ScanDeviceEngine.
 */
public class Utils {
    /**
     * Largest number of hosts listed for one network, so that a wide mask does not start a scan
     * of thousands of addresses.
     */
    private static final int MAX_HOSTS = 1024;

    /**
     * The first IPv4 address of an up, non-loopback interface and its netmask, as
     * {"192.168.1.20", "255.255.255.0"}; null when there is none.
     */
    public static String[] getlocalIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                    if (ia.getAddress() instanceof Inet4Address) {
                        int prefix = ia.getNetworkPrefixLength();
                        return new String[]{ia.getAddress().getHostAddress(), toAddress(prefixToMask(prefix))};
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Every host address of the network that ip and mask give, in order.
     *
     * @param includeSelf   whether ip itself is listed
     * @param skipBroadcast whether the network and broadcast addresses are left out
     */
    public static List<String> getLocalAreaIpList(String ip, String mask, boolean includeSelf, boolean skipBroadcast) {
        List<String> list = new ArrayList<>();
        try {
            int self = toInt(ip);
            int m = toInt(mask);
            int network = self & m;
            int broadcast = network | ~m;
            long count = (broadcast & 0xffffffffL) - (network & 0xffffffffL) + 1;
            for (long i = 0; i < count && list.size() < MAX_HOSTS; i++) {
                int address = network + (int) i;
                if (skipBroadcast && (address == network || address == broadcast)) {
                    continue;
                }
                if (!includeSelf && address == self) {
                    continue;
                }
                list.add(toAddress(address));
            }
        } catch (Exception e) {
        }
        return list;
    }

    private static int prefixToMask(int prefix) {
        return prefix <= 0 ? 0 : -1 << (32 - Math.min(prefix, 32));
    }

    private static int toInt(String address) {
        String[] parts = address.split("\\.");
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (Integer.parseInt(parts[i]) & 0xff);
        }
        return value;
    }

    private static String toAddress(int value) {
        return ((value >>> 24) & 0xff) + "." + ((value >>> 16) & 0xff) + "." + ((value >>> 8) & 0xff) + "." + (value & 0xff);
    }
}
