/*
 * Reads the machine's system UUID on Linux by running dmidecode and taking the first line of its
 * output, trimmed. Any failure, or no output, gives an empty string, and getProcessorId always
 * returns an empty string.
 */
package powerpanel.business.cloud.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class LinuxUuidProvider implements DeviceIdProvider{

	@Override
	public String getSystemUuid() {
		String command = "dmidecode -s system-uuid";
		String sysUuid = "";
		BufferedReader br = null;
		Process p = null;

		try {
			p = Runtime.getRuntime().exec(command);
			if(p == null){
				return sysUuid;
			}
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String sysUuidTmp = br.readLine();
			if(sysUuidTmp != null){
				sysUuid = sysUuidTmp.trim();
			}
		    p.waitFor();
		    br.close();
		    p.destroy();
		} catch (Exception e) {
			Log.println(e);
		}
		
		return sysUuid;
}

	@Override
	public String getProcessorId() {
		return "";
	}

}
