/*
 * Stores, reads and clears battery replacement date information through its DAO. Every call holds
 * one static lock, so the clear-then-insert pair in the setter cannot interleave with a read or
 * clear made through any other instance of this class.
 */
package powerpanel.business.cloud.database.service;

import powerpanel.business.cloud.database.dao.BatteryReplacementDateInformationDao;
import powerpanel.business.cloud.database.model.BatteryReplacementDateInformation;

public class BatteryReplacementDateInformationService {
    BatteryReplacementDateInformationDao dao = new BatteryReplacementDateInformationDao();
    /**
     * Static, so it is shared by all instances even though each instance builds its own DAO.
     */
    private static Object lock = new Object();

    public BatteryReplacementDateInformationService() {

    }

    public boolean setBatteryReplacementDateInformation(BatteryReplacementDateInformation replacementInfo){
        synchronized (lock){
            // Null returns false while still under the lock and before clearTable, leaving stored
            // data untouched.
            if(replacementInfo == null)
                return false;

            dao.clearTable();
            // clearTable has already run, so a failed insert leaves the table empty.
            return dao.insertBatteryReplacementDateInformation(replacementInfo);
        }
    }

    public BatteryReplacementDateInformation getBatteryReplacementDateInformation(){
        synchronized (lock){
            return dao.getBatteryReplacementDateInformation();
        }
    }

    public void clearBatteryReplacementDateInformation(){
        synchronized (lock){
            dao.clearTable();
        }
    }
}
