/*
 * Supplies two fixed lists of names in a set order: two preference table names and six account
 * field names.
 */
package powerpanel.business.cloud.util;

import java.util.ArrayList;
import java.util.List;

public class CloudNameLists {
    /**
     * Each call builds a new ArrayList, so a caller may change the returned list without affecting
     * later calls.
     */
    public static List<String> getPreferenceTables(){
        List<String> list = new ArrayList<>();
        list.add("CLOUD_PREFERENCE");
        list.add("EMQ_AUTHENTICATION");
        return list;
    }
	
    public static List<String> getAccountFields(){
        List<String> list = new ArrayList<>();
        list.add("CLOUD_ACCOUNT");
        list.add("CLOUD_PASSWORD");
        list.add("PID");
        list.add("EMAIL");
        list.add("ACCOUNT");
        list.add("PASSWORD");
        return list;
    }
}
