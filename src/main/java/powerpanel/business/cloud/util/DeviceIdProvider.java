/*
 * Supplies the system UUID and the processor id that DeviceKeyBuilder joins into a device key.
 */
package powerpanel.business.cloud.util;

public interface DeviceIdProvider {
    String getSystemUuid();
    String getProcessorId();
}
