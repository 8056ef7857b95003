/*
 * Defers a permission-granted callback: when run, it tells the request's listener that the named
 * permission was granted.
 */
package app.colorpicker;

import com.nordalin.android.libs.global.IGAppPermission;

public class ApplyRunnable implements Runnable {

    public final IGAppPermission.PermissionRequest request;

    public ApplyRunnable(IGAppPermission.PermissionRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.listener.onGranted(request.permissionName);
    }
}
