/*
 * Stores and reads cloud device information through its DAO. The setter clears the table, then
 * inserts and returns the insert's result.
 */
package powerpanel.business.cloud.database.service;

import powerpanel.business.cloud.database.dao.CloudDeviceInfoDao;
import powerpanel.business.cloud.database.model.CloudDeviceInfo;

public class CloudDeviceInformationService {
    CloudDeviceInfoDao dao = new CloudDeviceInfoDao();

    public CloudDeviceInformationService() {
    }

    public boolean setCloudDeviceInfo(CloudDeviceInfo info){
        // The clear runs unconditionally, before the argument is looked at.
        dao.clearTable();
        return dao.insertCloudDeviceInformation(info);
    }

    public CloudDeviceInfo getCloudDeviceInfo(){
        return dao.getCloudDeviceInfo();
    }

}
