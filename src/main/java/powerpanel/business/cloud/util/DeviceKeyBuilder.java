/*
 * Builds a device key as systemName_manufacturer_processorId_systemUuid, choosing an id provider
 * by the running OS.
 */
package powerpanel.business.cloud.util;

public class DeviceKeyBuilder {
    public static String buildDeviceKey(String systemName, String manufacturer) {
        DeviceIdProvider provider;

        if (OsDetector.isWindows()) {
            provider = new WindowsDeviceIds();
        } else if (OsDetector.isLinux()) {
            provider = new LinuxUuidProvider();
        } else if (OsDetector.isMacOSX()) {
            provider = new MacUuidProvider();
        } else {
            // An OS not matched above falls back to the wmic-based Windows provider; if both ids
            // come back empty, "a" and "b" give "a_b__".
            provider = new WindowsDeviceIds();
        }

        return systemName + "_" + manufacturer + "_" + provider.getProcessorId() + "_" + provider.getSystemUuid();
    }
}
