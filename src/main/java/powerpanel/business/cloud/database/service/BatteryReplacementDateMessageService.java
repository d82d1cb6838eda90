/*
 * Stores and reads the battery replacement date message through its DAO. The setter clears the
 * table and then inserts. Both methods hold a static lock shared by every instance, so a read
 * never falls between that clear and the insert.
 */
package powerpanel.business.cloud.database.service;

import powerpanel.business.cloud.database.dao.BatteryReplacementDateMessageDao;
import powerpanel.business.cloud.database.model.BatteryReplacementDateMessage;

public class BatteryReplacementDateMessageService {
    BatteryReplacementDateMessageDao dao = new BatteryReplacementDateMessageDao();
    private static Object lock = new Object();

    public BatteryReplacementDateMessageService() {

    }

    public boolean setBatteryReplacementDateMessage(BatteryReplacementDateMessage replacementInfo){
        synchronized (lock){
            // Null input returns false without touching the table.
            if(replacementInfo == null)
                return false;

            dao.clearTable();
            return dao.insertBatteryReplacementDateMessage(replacementInfo);
        }
    }

    public BatteryReplacementDateMessage getBatteryReplacementDateMessage(){
        synchronized (lock){
            return dao.getBatteryReplacementDateMessage();
        }
    }
}
