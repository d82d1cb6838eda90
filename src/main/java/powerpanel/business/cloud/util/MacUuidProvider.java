/*
 * Gets the hardware UUID on macOS from system_profiler's hardware report, logging and returning
 * it, or an empty string on failure; getProcessorId always returns an empty string.
 */
package powerpanel.business.cloud.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class MacUuidProvider implements DeviceIdProvider{

	@Override
	public String getSystemUuid() {
		String command = "system_profiler SPHardwareDataType";
		String sysUuid = "";
		BufferedReader br = null;
		Process p = null;

		try {
			p = Runtime.getRuntime().exec(command);
			if(p == null){
				return sysUuid;
			}
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));		
	        String line = "";
	        String uuidTitle = "UUID: ";
	        while ((line = br.readLine()) != null) {
	        	// Takes the first line containing "UUID: " after column 0: "  Hardware UUID: X1"
	        	// gives "UUID: X1", then "X1" once the label is removed.
	        	if(line.indexOf(uuidTitle) > 0) {
		        	sysUuid = line.substring(line.indexOf(uuidTitle), line.length()).replace("UUID: ", "");
	        		break;
	        	}
	        }
		    p.waitFor();
		    br.close();
		    p.destroy();
		} catch (Exception e) {
			Log.println(e);
		}
		Log.println(Log.LEVEL_INFO, "get SMBios UUID: " + sysUuid);
		return sysUuid;
	}

	@Override
	public String getProcessorId() {
		return "";
	}

}
