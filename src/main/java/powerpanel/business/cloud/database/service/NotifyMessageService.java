/*
 * Stores, reads and clears the notify message through its DAO. All three methods share one static
 * lock, so the setter's clear-then-insert cannot interleave with a read or clear from another
 * instance.
 */
package powerpanel.business.cloud.database.service;

import powerpanel.business.cloud.database.dao.NotifyMessageDao;
import powerpanel.business.cloud.database.model.NotifyMessage;

public class NotifyMessageService {
    NotifyMessageDao dao = new NotifyMessageDao();
    private static Object lock = new Object();

    public NotifyMessageService() {
    }

    public boolean setNotifyMessage(NotifyMessage info){
        synchronized (lock){
            // Null returns false before the table is cleared.
            if(info == null)
                return false;

            dao.clearTable();
            // If the insert fails, the earlier clear still stands and no message remains.
            return dao.insertNotifyMessage(info);
        }
    }
    public NotifyMessage getNotifyMessage(){
        synchronized (lock){
            return dao.getNotifyMessage();
        }
    }

    public void clearNotifyMessage(){
        synchronized (lock){
            dao.clearTable();
        }
    }
}
