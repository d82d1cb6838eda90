/*
 * Passes UPS status records to and from its DAO with no locking or checks: one record is appended
 * per call, and the delete and query take a time length in seconds that is handed over unchanged.
 */
package powerpanel.business.cloud.database.service;

import java.util.List;

import powerpanel.business.cloud.database.dao.UpsStatusRecordDao;
import powerpanel.business.cloud.database.model.UpsStatusRecord;

public class UpsStatusRecordService {

    UpsStatusRecordDao dao = new UpsStatusRecordDao();

    /**
     * Unlike the other services here, nothing is cleared first, and the DAO's result is not
     * returned.
     */
    public void addUpsStatusRecord(UpsStatusRecord upsStatusRecord) {
        dao.insertUpsStatusRecord(upsStatusRecord);
    }

    public void deleteUpsStatusRecordWithTimeLength(int timeLengthToPreserveInSec){
        dao.deleteUpsStatusRecordByTime(timeLengthToPreserveInSec);
    }

    public List<UpsStatusRecord> getUpsStatusRecordWithTimeLength(int timeLengthToGetInSec){
        return dao.getUpsStatusRecordWithTimeLength(timeLengthToGetInSec);
    }
}
