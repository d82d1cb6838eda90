/*
 * Stores, reads and clears the cloud device details status through its DAO. All calls share one
 * static lock, and the setter clears the table, inserts, and logs at the WRONG level when the
 * insert reports failure.
 */
package powerpanel.business.cloud.database.service;

import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.database.dao.CloudDeviceDetailsStatusDao;
import powerpanel.business.cloud.database.model.CloudDeviceDetailsStatus;

public class CloudDeviceDetailsStatusService {
    CloudDeviceDetailsStatusDao dao = new CloudDeviceDetailsStatusDao();
    /**
     * Shared by every instance, so separate service objects still serialize their table access.
     */
    private static Object lock = new Object();

    public CloudDeviceDetailsStatusService() {

    }

    public boolean setCloudDeviceDetailsStatus(CloudDeviceDetailsStatus cloudDeviceDetailsStatus){
        synchronized (lock){
            // Null returns false with nothing cleared or logged.
            if(cloudDeviceDetailsStatus == null)
                return false;

            dao.clearTable();
            boolean isOk = dao.insertCloudDeviceDetailsStatus(cloudDeviceDetailsStatus);
            // By this point the table has been cleared, so a failed insert leaves no stored
            // status; the log records that case.
            if(!isOk)
                Log.println(Log.LEVEL_WRONG, "Store cloudDevice details status failed.");
            return isOk;
        }
    }

    public CloudDeviceDetailsStatus getCloudDeviceDetailsStatus(){
        synchronized (lock){
            return dao.getCloudDeviceDetailsStatus();
        }
    }

    public void clearCloudDeviceDetailsStatus(){
        synchronized (lock){
            dao.clearTable();
        }
    }
}
