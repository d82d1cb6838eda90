package powerpanel.business.cloud.database.service;

import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.database.dao.WebsiteSettingDao;
import powerpanel.business.cloud.database.model.WebsiteSetting;

/**
 * Stores, reads and clears the website setting through its DAO. All calls share a static lock,
 * which also serializes the fresh instances DeviceInformationService creates to read acode. A
 * failed insert is logged at the WRONG level.
 */
public class WebsiteSettingService {
    WebsiteSettingDao dao = new WebsiteSettingDao();
    private static Object lock = new Object();

    public WebsiteSettingService() {

    }

    public boolean setWebsiteSetting(WebsiteSetting websiteSetting){
        synchronized (lock){
            // Null returns false without clearing or logging.
            if(websiteSetting == null)
                return false;

            dao.clearTable();
            boolean isOk = dao.insertWebsiteSetting(websiteSetting);
            // The table was already cleared, so on failure no setting remains and later acode
            // lookups find none.
            if(!isOk)
                Log.println(Log.LEVEL_WRONG, "Store website setting failed.");
            return isOk;
        }
    }

    public WebsiteSetting getWebsiteSetting(){
        synchronized (lock){
            return dao.getWebsiteSetting();
        }
    }

    public void clearWebsiteSetting(){
        synchronized (lock){
            dao.clearTable();
        }
    }
}
