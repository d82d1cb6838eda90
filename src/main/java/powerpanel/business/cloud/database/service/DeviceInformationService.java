/*
 * Stores, reads and compares device information through its DAO, under a static lock for table
 * access. A missing serial number can be filled with a key built by DeviceKeyBuilder from
 * WebsiteSetting's acode and the model name. isDeviceInfoChanged uses that filled serial, and
 * derives one for incoming data without a serial, so a device that never reports a serial still
 * compares equal to its generated one.
 */
package powerpanel.business.cloud.database.service;

import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.util.DeviceKeyBuilder;
import powerpanel.business.cloud.database.dao.DeviceInformationDao;
import powerpanel.business.cloud.database.model.DeviceInformation;
import powerpanel.business.cloud.database.model.WebsiteSetting;

public class DeviceInformationService {
    DeviceInformationDao dao = new DeviceInformationDao();
    /**
     * Static, so all instances serialize DAO access on one monitor.
     */
    private static Object lock = new Object();

    public DeviceInformationService() {

    }

    public boolean setDeviceInformation(DeviceInformation info){
        synchronized (lock){
            // Clears then inserts under the lock. The argument is not checked for null here.
            dao.clearTable();
            return dao.insertDeviceInformation(info);
        }
    }

    public DeviceInformation getDeviceInformation(){
        synchronized (lock){
            return dao.getDeviceInformation();
        }
    }

    /**
     * The generated serial exists only on the returned object; nothing here writes it back to the
     * table.
     */
    public DeviceInformation getDeviceInformationWithSnComplete(){
        DeviceInformation deviceInfo = getDeviceInformation();
        if(deviceInfo != null){
            fillGeneratedSnIfNeed(deviceInfo);
        }

        return deviceInfo;
    }

    /**
     * Fills the serial only when the model name is non-empty and the serial is null or empty.
     * Returns true when a serial was generated, false when none was needed or acode was null or
     * empty.
     */
    private Boolean fillGeneratedSnIfNeed(DeviceInformation deviceInfo){
        Boolean needSave = false;
        if(deviceInfo!=null && deviceInfo.getModelName()!=null && !deviceInfo.getModelName().isEmpty() && (deviceInfo.getSerialNumber() == null || deviceInfo.getSerialNumber().isEmpty())){
            Log.println("DeviceInformation.serialNumber is null.");
            // WebsiteSettingService has its own static lock, taken separately from this class's
            // lock.
            WebsiteSettingService websiteSettingService = new WebsiteSettingService();
            WebsiteSetting websiteSetting = websiteSettingService.getWebsiteSetting();
            if(websiteSetting != null && websiteSetting.getAcode() != null && !websiteSetting.getAcode().isEmpty()) {
                deviceInfo.setSerialNumber(DeviceKeyBuilder.buildDeviceKey(websiteSetting.getAcode(), deviceInfo.getModelName()));
                needSave = true;
                Log.println("DeviceInformation.serialNumber is null. Generate SN");
            }
            else{
                Log.println("DeviceInformation.serialNumber is null. Could not generate SN because of WebsiteSetting.acode is null.");
            }
        }

        return needSave;
    }

    /**
     * True when the model names match and either newInfo has no serial or both serials are equal.
     * Example: same model, stored serial null, new serial "X": equals throws on the null, the
     * catch logs both records, and the result stays false.
     */
    public boolean isDeviceInformationExist(DeviceInformation newInfo){
        boolean result = false;
        DeviceInformation dbInfo = getDeviceInformation();
        if (dbInfo != null && newInfo != null) {
            try {
                if (newInfo.getModelName() != null && dbInfo.getModelName() != null && dbInfo.getModelName().equals(newInfo.getModelName())) {
                    // A null new serial matches any stored serial, including a missing one.
                    if (newInfo.getSerialNumber() == null) {    //no serial number given, the model alone decides
                        result = true;
                    } else if (dbInfo.getSerialNumber().equals(newInfo.getSerialNumber())) {
                        result = true;
                    } else
                        result = false;
                }
            }  catch (Exception ex) {
                Log.println(ex);
                Log.println("Check device info already exist, but device info is not compelete, return false.");
                Log.println("dbInfo model: " + dbInfo.getModelName());
                Log.println("dbInfo fw: " + dbInfo.getFirmwareVersion());
                Log.println("dbInfo sn: " + dbInfo.getSerialNumber());
                Log.println("info model: " + newInfo.getModelName());
                Log.println("info fw: " + newInfo.getFirmwareVersion());
                Log.println("info sn: " + newInfo.getSerialNumber());
            }
        }

        return result;
    }

    /**
     * Only the model name is checked; whitespace-only counts as missing.
     */
    public static boolean isDeviceInfoValid(DeviceInformation deviceInfo){
        if(deviceInfo != null &&
                (deviceInfo.getModelName() != null) &&
                (!deviceInfo.getModelName().trim().isEmpty())) {
            return true;
        }

        return false;
    }

    public void clearDeviceInfo(){
        synchronized (lock){
            dao.clearTable();
        }
    }

    /**
     * Returns false if either record is null. Otherwise it checks model, then firmware, then
     * serial, and stops at the first difference. A null on either side of a pair counts as
     * changed. Example: same model, firmware "1.0" stored and "1.1" new gives true.
     */
    public boolean isDeviceInfoChanged(DeviceInformation newDeviceInfo){
        boolean result = false;
        DeviceInformation dbInfo = getDeviceInformationWithSnComplete();
        if(dbInfo != null && newDeviceInfo != null) {
            String sn = newDeviceInfo.getSerialNumber();
            // An incoming null serial is replaced by the acode-and-model key, the same one
            // fillGeneratedSnIfNeed would put on the stored record. Unlike that method, an empty
            // acode is not skipped here.
            if(sn == null){
                WebsiteSettingService websiteSettingService = new WebsiteSettingService();
                WebsiteSetting websiteSetting = websiteSettingService.getWebsiteSetting();
                if(websiteSetting != null && websiteSetting.getAcode() != null){
                    sn = DeviceKeyBuilder.buildDeviceKey(websiteSetting.getAcode(), newDeviceInfo.getModelName());
                }
            }

            if (dbInfo.getModelName() == null || newDeviceInfo.getModelName() == null || !dbInfo.getModelName().equals(newDeviceInfo.getModelName())) {
                result = true;
            }

            if (result ==false && (dbInfo.getFirmwareVersion() == null || newDeviceInfo.getFirmwareVersion() == null || !dbInfo.getFirmwareVersion().equals(newDeviceInfo.getFirmwareVersion()))) {
                result = true;
            }

            if (result ==false && (dbInfo.getSerialNumber() == null || sn == null || !dbInfo.getSerialNumber().equals(sn))) {
                result = true;
            }

            if(result){
                Log.println(Log.LEVEL_INFO, "device info is changed.");
            }
        }

        return result;
    }
}
