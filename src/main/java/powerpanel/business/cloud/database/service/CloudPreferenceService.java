/*
 * Manages the single stored cloud preference. Account, password, pid and email can be written and
 * read as 3DES ciphertext keyed by the access and device tokens from CloudSettings. Reads create
 * and persist a default preference when none exists, so callers always get an object back. The
 * static checks classify a preference's identification fields as complete or fully empty, and
 * isPreferenceChanged uses them to ignore half-filled input before comparing with the stored copy.
 */
package powerpanel.business.cloud.database.service;

import java.util.Objects;

import powerpanel.business.cloud.util.CryptoUtil;
import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.util.CloudSettings;
import powerpanel.business.cloud.database.dao.CloudPreferenceDao;
import powerpanel.business.cloud.database.model.CloudPreference;

public class CloudPreferenceService {
    CloudPreferenceDao dao = new CloudPreferenceDao();

    public CloudPreferenceService() {
    }

    /**
     * Writes the preference as given, with no encryption; getCloudPreference uses it to persist
     * defaults.
     */
    public boolean setCloudPreference(CloudPreference preference){
        if(preference == null)
            return false;

        dao.clearTable();
        return dao.insertCloudPreference(preference);
    }

    public boolean setCloudPreferenceWithEncryption(CloudPreference preference){
        if(preference == null)
            return false;

        // The table is cleared before any encryption runs, so an exception from CryptoUtil leaves
        // nothing stored.
        dao.clearTable();

        // Each field is encrypted in place on the caller's object, so after this call the caller
        // holds ciphertext. Null or empty fields are stored unchanged.
        if(preference.getAccount()!=null && !preference.getAccount().isEmpty())
            preference.setAccount(CryptoUtil.encrypt3DES(CloudSettings.getAccessToken(), CloudSettings.getDeviceToken(), preference.getAccount()));

        if(preference.getPassword()!=null && !preference.getPassword().isEmpty())
            preference.setPassword(CryptoUtil.encrypt3DES(CloudSettings.getAccessToken(), CloudSettings.getDeviceToken(), preference.getPassword()));

        if(preference.getPid()!=null && !preference.getPid().isEmpty())
            preference.setPid(CryptoUtil.encrypt3DES(CloudSettings.getAccessToken(), CloudSettings.getDeviceToken(), preference.getPid()));

        if(preference.getEmail()!=null && !preference.getEmail().isEmpty())
            preference.setEmail(CryptoUtil.encrypt3DES(CloudSettings.getAccessToken(), CloudSettings.getDeviceToken(), preference.getEmail()));

        return dao.insertCloudPreference(preference);
    }

    /**
     * Returns stored values as they are, so encrypted fields come back encrypted. When the DAO
     * finds nothing, a default with cloud disabled, policy not agreed, platform -1 and empty
     * strings is saved and returned, so the result is never null.
     */
    public CloudPreference getCloudPreference(){
        CloudPreference preference = dao.getCloudPreference();
        if(preference==null) {
            preference = new CloudPreference();
            preference.setCloudEnable(false);
            preference.setAccount("");
            preference.setPassword("");
            preference.setAgreePolicy(false);
            preference.setPlatform(-1);
            preference.setPid("");
            preference.setEmail("");
            // Persisting the default means the next read finds a row instead of building a new
            // default again.
            setCloudPreference(preference);
        }

        return preference;
    }

    /**
     * Decrypts only non-empty fields, so the empty strings of a freshly created default pass
     * through untouched.
     */
    public CloudPreference getCloudPreferenceWithDecryption(){
        CloudPreference preference = getCloudPreference();

        if(preference.getAccount()!=null && !preference.getAccount().isEmpty())
            preference.setAccount(CryptoUtil.decrypt3DES(CloudSettings.getAccessToken(), CloudSettings.getDeviceToken(), preference.getAccount()));

        if(preference.getPassword()!=null && !preference.getPassword().isEmpty())
            preference.setPassword(CryptoUtil.decrypt3DES(CloudSettings.getAccessToken(), CloudSettings.getDeviceToken(), preference.getPassword()));

        if(preference.getPid()!=null && !preference.getPid().isEmpty())
            preference.setPid(CryptoUtil.decrypt3DES(CloudSettings.getAccessToken(), CloudSettings.getDeviceToken(), preference.getPid()));

        if(preference.getEmail()!=null && !preference.getEmail().isEmpty())
            preference.setEmail(CryptoUtil.decrypt3DES(CloudSettings.getAccessToken(), CloudSettings.getDeviceToken(), preference.getEmail()));

        return preference;
    }

    /**
     * Compares newPreference field by field against getCloudPreference's stored form, with no
     * decryption, so newPreference must be in the same form as what was stored.
     */
    public boolean isPreferenceChanged(CloudPreference newPreference){
        CloudPreference dbPreference = getCloudPreference();

        // Example: platform -1 with account "a" and password "" is neither complete nor empty, so
        // it returns false and is never treated as a change.
        if((!isCloudPreferenceValid(newPreference)) && (!isCloudPreferenceWithEmptyIdentification(newPreference))){    //identification is neither complete nor fully empty
            return false;
        }

        // Objects.equals treats two nulls as equal. Platform is compared with ==, which compares
        // references if getPlatform returns a boxed Integer as its intValue call below suggests.
        if(Objects.equals(newPreference.getAccount(), dbPreference.getAccount())         &&
                Objects.equals(newPreference.getPassword(), dbPreference.getPassword())       &&
                newPreference.isAgreePolicy() == dbPreference.isAgreePolicy()             &&
                newPreference.isCloudEnable() == dbPreference.isCloudEnable()             &&
                newPreference.getPlatform() == dbPreference.getPlatform()                 &&
                Objects.equals(newPreference.getPid(), dbPreference.getPid())                 &&
                Objects.equals(newPreference.getEmail(), dbPreference.getEmail())){
            return false;
        }

        Log.println("Cloud preference changed.");
        Log.println("new preference account: " + newPreference.getAccount());
        // Password values are masked in both dumps, while account, pid and email are logged as
        // given.
        Log.println("new preference password: ******");
        Log.println("new preference isAgreePolicy: " + newPreference.isAgreePolicy());
        Log.println("new preference isCloudEnable: " + newPreference.isCloudEnable());
        Log.println("new preference platform: " + newPreference.getPlatform());
        Log.println("new preference pid: " + newPreference.getPid());
        Log.println("new preference email: " + newPreference.getEmail());

        Log.println("db preference account: " + dbPreference.getAccount());
        Log.println("db preference password: ******");
        Log.println("db preference isAgreePolicy: " + dbPreference.isAgreePolicy());
        Log.println("db preference isCloudEnable: " + dbPreference.isCloudEnable());
        Log.println("db preference platform: " + dbPreference.getPlatform());
        Log.println("db preference pid: " + dbPreference.getPid());
        Log.println("db preference email: " + dbPreference.getEmail());

        return true;
    }

    /**
     * Platform -1 requires a non-blank account and password; any other platform requires a
     * non-blank pid and email. trim makes whitespace-only count as blank. A null platform throws
     * from intValue.
     */
    public static boolean isCloudPreferenceValid(CloudPreference preference){
        if(preference == null)
            return false;

        // Example: platform -1, account "user", password " " fails because the trimmed password is
        // empty.
        if(preference.getPlatform().intValue() == -1) {
            if(preference.getAccount() != null && (!preference.getAccount().trim().isEmpty()) &&
                    preference.getPassword() != null && (!preference.getPassword().trim().isEmpty())) {
                return true;
            }
        }
        else{
            if(preference.getPid() != null && (!preference.getPid().trim().isEmpty()) &&
                    preference.getEmail() != null && (!preference.getEmail().trim().isEmpty())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The mirror of isCloudPreferenceValid: both fields of the pair chosen by platform must be
     * non-null and blank after trimming. A null field makes both checks false, so such input is
     * rejected by isPreferenceChanged.
     */
    public static boolean isCloudPreferenceWithEmptyIdentification(CloudPreference preference){
        if(preference == null)
            return false;

        if(preference.getPlatform().intValue() == -1) {
            if(preference.getAccount() != null && (preference.getAccount().trim().isEmpty()) &&
                    preference.getPassword() != null && (preference.getPassword().trim().isEmpty())) {
                return true;
            }
        }
        else{
            if(preference.getPid() != null && (preference.getPid().trim().isEmpty()) &&
                    preference.getEmail() != null && (preference.getEmail().trim().isEmpty())) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when the stored preference has cloud enabled and policy agreed. Because
     * getCloudPreference creates a default, a missing row yields false through the default's
     * flags.
     */
    public boolean isCloudEnableAndAgreePolicy(){
        boolean result = false;
        CloudPreference preference = getCloudPreference();

        if(preference != null) {
            result = preference.isCloudEnable() && preference.isAgreePolicy();
            if(!result){
                Log.println(Log.LEVEL_WRONG, "isCloudEnableAndAgreePolicy false!!!, cloud enable: "+ preference.isCloudEnable() + ", agree policy: "+ preference.isAgreePolicy());
            }
        }
        else
            Log.println(Log.LEVEL_INFO, "isCloudEnableAndAgreePolicy false, cloud preference is not exist.");

        return result;
    }
}
