/*
 * Stores and reads the battery test message through its DAO. The setter clears the table before
 * inserting and takes no lock, so callers on several threads do their own ordering.
 */
package powerpanel.business.cloud.database.service;

import powerpanel.business.cloud.database.dao.BatteryTestMessageDao;
import powerpanel.business.cloud.database.model.BatteryTestMessage;

public class BatteryTestMessageService {

    BatteryTestMessageDao dao = new BatteryTestMessageDao();

    public BatteryTestMessageService() {
    }

    public boolean setBatteryTestMessage(BatteryTestMessage batteryTestInfo){
        // A null message returns false before anything is cleared.
        if(batteryTestInfo == null)
            return false;

        dao.clearTable();
        return dao.insertBatteryTestMessage(batteryTestInfo);
    }

    public BatteryTestMessage getBatteryTestMessage(){
        return dao.getBatteryTestMessage();
    }
}
