/*
 * Reads the system UUID and processor id on Windows by running wmic and parsing its output. Both
 * methods follow the same steps: skip any line containing the column name, skip blank lines, keep
 * the first remaining line trimmed, then close the reader and destroy the process. If the command
 * cannot run, an IOException is logged and the empty string is returned; the same empty result
 * comes back when no data line appears.
 */
package powerpanel.business.cloud.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class WindowsDeviceIds implements DeviceIdProvider {
    @Override
    public String getSystemUuid() {

        String systemUuid = "";
        try {
            Process process = Runtime.getRuntime().exec("wmic path win32_computersystemproduct get uuid");
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            
            while ((line = in.readLine()) != null){
                if (line.contains("UUID")) {
                    continue;
                }
                if (line.trim().isEmpty()) {
                    continue;
                }

                systemUuid = line.trim();
                // Only the first data line is kept; any later lines stay unread.
                break;
            }
            in.close();
            // Ends the wmic process without waiting for it to exit.
            process.destroy();
        } catch (IOException ex) {
                Log.println(ex);
        }

        return systemUuid;
    }

    @Override
    public String getProcessorId() {
        String processorId = "";

        try {
            Process process = Runtime.getRuntime().exec("wmic path win32_processor get processorid");
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            
            while ((line = in.readLine()) != null){
                if (line.contains("ProcessorId")) {
                    continue;
                }
                if (line.trim().isEmpty()) {
                    continue;
                }

                processorId = line.trim();
                break;
            }
            in.close();
            process.destroy();
        } catch (IOException ex) {
                Log.println(ex);
        }

        return processorId;
    }
}
