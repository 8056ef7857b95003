/*
 * Defers a permission-denied callback: when run, it tells the request's listener that the named
 * permission was denied.
 */
package app.colorpicker;

import com.nordalin.android.libs.global.IGAppPermission;

public class DenyRunnable implements Runnable {

    public final IGAppPermission.PermissionRequest request;

    public DenyRunnable(IGAppPermission.PermissionRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.listener.onDenied(request.permissionName);
    }
}
