// Stands in for the device's generic install service: records each install and reports it done.
package host;

import com.sonyericsson.genericinstaller.android.IGenericInstallService;

import java.util.ArrayList;
import java.util.List;

public class GenericInstallService extends IGenericInstallService.Stub {

    /** The files installed, in order. */
    public final List<String> installed = new ArrayList<String>();

    /**
     * Returns 1, the status InstallUpdates takes as a finished install.
     */
    @Override
    public int installApplication(String fileUrl, int packageManagerFlags) {
        installed.add(fileUrl);
        return 1;
    }
}
