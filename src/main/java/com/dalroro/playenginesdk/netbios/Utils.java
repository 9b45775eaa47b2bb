package com.dalroro.playenginesdk.netbios;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Local network addresses for the NetBIOS device scan.
 */
public class Utils {

    /**
     * The first IPv4 address of an interface that is up and not loopback, with its subnet mask:
     * {"192.168.1.23", "255.255.255.0"}. Null when there is none.
     */
    public static String[] getlocalIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InterfaceAddress address : ni.getInterfaceAddresses()) {
                    InetAddress inet = address.getAddress();
                    if (inet instanceof Inet4Address && !inet.isLoopbackAddress()) {
                        return new String[]{inet.getHostAddress(), toDotted(prefixToMask(address.getNetworkPrefixLength()))};
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every host address of the subnet that ip and mask give, in ascending order. A subnet wider
     * than /24 is narrowed to the /24 that holds ip, so a scan stays within 254 hosts.
     *
     * @param includeSelf             whether ip itself is listed
     * @param skipNetworkAndBroadcast whether the subnet's first (network) and last (broadcast)
     *                                addresses are left out
     */
    public static List<String> getLocalAreaIpList(String ip, String mask, boolean includeSelf, boolean skipNetworkAndBroadcast) {
        List<String> list = new ArrayList<>();
        long self = toLong(ip);
        long netMask = toLong(mask);
        if (self < 0 || netMask < 0) {
            return list;
        }
        netMask |= prefixToMask(24);
        long network = self & netMask;
        long broadcast = network | (~netMask & 0xFFFFFFFFL);
        for (long address = network; address <= broadcast; address++) {
            if (skipNetworkAndBroadcast && (address == network || address == broadcast)) {
                continue;
            }
            if (!includeSelf && address == self) {
                continue;
            }
            list.add(toDotted(address));
        }
        return list;
    }

    private static long prefixToMask(int prefix) {
        return prefix <= 0 ? 0 : (0xFFFFFFFFL << (32 - Math.min(prefix, 32))) & 0xFFFFFFFFL;
    }

    /** -1 when the text is not a dotted IPv4 address. */
    private static long toLong(String dotted) {
        if (dotted == null) {
            return -1;
        }
        String[] parts = dotted.trim().split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        long value = 0;
        try {
            for (String part : parts) {
                int octet = Integer.parseInt(part);
                if (octet < 0 || octet > 255) {
                    return -1;
                }
                value = (value << 8) | octet;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return value;
    }

    private static String toDotted(long value) {
        return ((value >> 24) & 0xFF) + "." + ((value >> 16) & 0xFF) + "." + ((value >> 8) & 0xFF) + "." + (value & 0xFF);
    }
}
