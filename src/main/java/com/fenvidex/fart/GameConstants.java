package com.fenvidex.fart;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.UUID;

public class GameConstants {

        // Bluetooth service UUID
        public static final UUID serviceUuid = new UUID("4af244c22f8f46d6b8ba64595b0fd7e1", false);
        // Bluetooth service record attribute ID
        public static final int serviceNamesAttributeId = 0x4321;
        // Bluetooth service name
        public static String serviceName = "FARTS";
        // discoverable mode
        public static int discoverableMode = DiscoveryAgent.GIAC;

}
