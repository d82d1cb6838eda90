/*
 * Stores and reads the active message through its DAO. Setting a message clears the DAO's table
 * and then inserts the new one, and getting it returns whatever the DAO reads back.
 */
package powerpanel.business.cloud.database.service;

import powerpanel.business.cloud.database.dao.ActiveMessageDao;
import powerpanel.business.cloud.database.model.ActiveMessage;

public class ActiveMessageService {
    ActiveMessageDao dao = new ActiveMessageDao();

    public ActiveMessageService() {
    }

    public boolean setActiveMessage(ActiveMessage activeMessage){
        // A null message returns false before clearTable runs, so whatever was stored stays.
        if(activeMessage == null)
            return false;

        dao.clearTable();
        return dao.insertActiveMessage(activeMessage);
    }

    public ActiveMessage getActiveMessage(){
        return dao.getActiveMessage();
    }




}
