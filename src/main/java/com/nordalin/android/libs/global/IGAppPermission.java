/*
 * Asks the user for one permission in a dialog-style activity and reports the outcome over
 * ColorBus with one of two fixed keys: one for granted, one for denied. PermissionRequest is the
 * entry point. When hasPermission already holds, it skips the activity; otherwise it registers a
 * one-shot bus listener and starts this activity with the title, rationale and permission as
 * extras. Write-settings, overlay and usage-access permissions are granted in system settings, so
 * for them the activity opens a settings screen and checks again in onResume. Other permissions go
 * through the runtime request and onRequestPermissionsResult. The cancel button, back, the runtime
 * result and the return from settings each post a key before the activity finishes.
 */
package com.nordalin.android.libs.global;

import com.nordalin.android.screenlockpro.R;

import app.colorpicker.ApplyRunnable;
import app.colorpicker.ColorBus;
import app.colorpicker.DenyRunnable;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class IGAppPermission extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * The permission name from the intent extra; it is compared with the three special-cased
     * permissions and passed to hasPermission and requestPermissions.
     */
    public String permission;
    /**
     * Set only when requestRationaleOrDismiss inflates the dialog; the OK handlers empty it before
     * leaving the dialog.
     */
    public ViewGroup container;
    public Button okButton;

    /**
     * Holds one request: the constructor puts the title and rationale on the intent, and request
     * adds the permission and then either reports at once or launches the activity.
     */
    public static class PermissionRequest {

        public interface PermissionListener {
            void onGranted(String permissionName);

            void onDenied(String permissionName);
        }

        public String permissionName;
        public Context context;
        public PermissionListener listener;
        public Intent intent;

        public PermissionRequest(Context context, String title, String description, PermissionListener listener) {
            this.context = context;
            this.listener = listener;
            intent = new Intent(context, IGAppPermission.class);
            intent.putExtra("6f9dccd85b2e0786c8d522045365eb48", title);
            intent.putExtra("989fb06fd85362c9d0b07fc78c840ef0", description);
        }

        public PermissionRequest request(String permission) {
            permissionName = permission;
            // A permission already held needs no UI; ApplyRunnable is posted rather than run
            // inline, so the result arrives after request returns. new Handler() binds to the
            // calling thread's looper, so request must run on a thread that has one, such as the
            // main thread.
            if (IGAppPermission.hasPermission(context, permission)) {
                new Handler().post(new ApplyRunnable(this));
            } else {
                intent.putExtra("673dc350025b72d155cfa0f7a03bf03f", permission);
                // NEW_TASK is needed because the stored context need not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                // The listener removes itself after the first granted or denied event; other bus
                // events pass it by.
                ColorBus.addListener(new ColorBus.BusListener() {
                    @Override
                    public void onEvent(ColorBus.BusEvent busEvent) {
                        if (busEvent.key.equals("9450bd477a462a47e3c00ed1b408e684")) {
                            new Handler().post(new ApplyRunnable(PermissionRequest.this));
                        } else if (busEvent.key.equals("12b6ca0df85a72330e8502ee94d17ae6")) {
                            new Handler().post(new DenyRunnable(PermissionRequest.this));
                        } else {
                            return;
                        }
                        ColorBus.removeListener(this);
                    }
                });
                // The listener is registered before the activity starts, so no result can be
                // posted before it is listening.
                context.startActivity(intent);
            }
            return this;
        }
    }

    /**
     * Set when an OK button leaves for a settings screen; onResume reports only once this is true.
     */
    public boolean settingsOpened;

    /**
     * Most permissions go to ContextCompat.checkSelfPermission. From M on, write-settings and
     * overlay use their own Settings checks; below M they also fall through to the last branch.
     * Usage access is read from AppOpsManager, and it counts as granted below LOLLIPOP or whenever
     * the check throws.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (permission.equals(Manifest.permission.WRITE_SETTINGS) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        } else if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else if (permission.equals(Manifest.permission.PACKAGE_USAGE_STATS)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                    int mode;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        // From Q, unsafeCheckOpNoThrow replaces the deprecated checkOpNoThrow.
                        // MODE_DEFAULT defers to the manifest permission grant. MODE_ALLOWED, and
                        // on Q also MODE_FOREGROUND, count as granted; MODE_IGNORED is a denial.
                        mode = appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                                android.os.Process.myUid(), context.getPackageName());
                        if (mode == AppOpsManager.MODE_DEFAULT) {
                            return (context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
                        } else if (mode == AppOpsManager.MODE_ERRORED) {
                            return false;
                        } else return (mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_FOREGROUND);
                    } else {
                        // Before Q only MODE_ALLOWED counts as granted; MODE_IGNORED and any other
                        // mode read as denied.
                        mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                                android.os.Process.myUid(), context.getPackageName());
                        if (mode == AppOpsManager.MODE_DEFAULT) {
                            return (context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
                        } else if (mode == AppOpsManager.MODE_ERRORED) {
                            return false;
                        } else return (mode == AppOpsManager.MODE_ALLOWED);
                    }
                } catch (Exception e) {
                    return true;
                }
            } else {
                return true;
            }
        } else return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onBackPressed() {
        // The denied key is sent before super finishes the activity, so a back press counts as a
        // refusal.
        ColorBus.send(new ColorBus.BusEvent("12b6ca0df85a72330e8502ee94d17ae6"));
        super.onBackPressed();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDelegate().requestWindowFeature(1);
        // Taps outside the dialog cannot close it, so the user must leave through a button or
        // back.
        setFinishOnTouchOutside(false);

        // Requires the permission extra, which PermissionRequest.request sets; equals is called on
        // it directly below.
        permission = getIntent().getStringExtra("673dc350025b72d155cfa0f7a03bf03f");


        // Write-settings cannot be granted by a runtime request, so the OK button sends the user
        // to its settings page. Below M the activity returns without building a dialog.
        if (permission.equals(Manifest.permission.WRITE_SETTINGS)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            requestRationaleOrDismiss();
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.M)
                public void onClick(View v) {
                    settingsOpened = true;
                    IGAppPermission.this.container.removeAllViews();
                    Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    try {
                        // The package URI opens this app's own entry. If no activity handles it,
                        // the same action is retried without data, and only when that also fails
                        // is the denied key sent.
                        settingsIntent.setData(Uri.parse("package:" + IGAppPermission.this.getPackageName()));
                        IGAppPermission.this.startActivity(settingsIntent);
                    } catch (ActivityNotFoundException e) {
                        try {
                            settingsIntent.setData(null);
                            IGAppPermission.this.startActivity(settingsIntent);
                        } catch (ActivityNotFoundException e2) {
                            ColorBus.send(new ColorBus.BusEvent("12b6ca0df85a72330e8502ee94d17ae6"));
                            IGAppPermission.this.finish();
                        }
                    }
                }
            });
        } else if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            // Same flow as write-settings, but with the overlay settings screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            requestRationaleOrDismiss();
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.M)
                public void onClick(View v) {
                    settingsOpened = true;
                    IGAppPermission.this.container.removeAllViews();
                    Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    try {
                        settingsIntent.setData(Uri.parse("package:" + IGAppPermission.this.getPackageName()));
                        IGAppPermission.this.startActivity(settingsIntent);
                    } catch (ActivityNotFoundException e) {
                        try {
                            settingsIntent.setData(null);
                            IGAppPermission.this.startActivity(settingsIntent);
                        } catch (ActivityNotFoundException e2) {
                            ColorBus.send(new ColorBus.BusEvent("12b6ca0df85a72330e8502ee94d17ae6"));
                            IGAppPermission.this.finish();
                        }
                    }
                }
            });
        } else if (permission.equals(Manifest.permission.PACKAGE_USAGE_STATS)) {
            // No package URI is set here; OK opens the general usage-access screen, from LOLLIPOP
            // on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            requestRationaleOrDismiss();
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onClick(View v) {
                    settingsOpened = true;
                    IGAppPermission.this.container.removeAllViews();
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    IGAppPermission.this.startActivity(intent);
                }
            });
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission) || !requestRationaleOrDismiss()) {
            requestPermission();
        } else {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IGAppPermission.this.container.removeAllViews();
                    IGAppPermission.this.requestPermission();
                }
            });
        }
    }



    /**
     * Builds the dialog only when both the title and the rationale extras exist, and returns
     * whether it did; the rationale text is parsed as HTML.
     */
    public final boolean requestRationaleOrDismiss() {
        String title = getIntent().getStringExtra("6f9dccd85b2e0786c8d522045365eb48");
        String rationale = getIntent().getStringExtra("989fb06fd85362c9d0b07fc78c840ef0");

        if (title != null && rationale != null) {
            setContentView(R.layout.com_nordalin_android_libs_global_igapppermission_dialog_activity);
            ((TextView) findViewById(R.id.ml_title)).setText(title);
            ((TextView) findViewById(R.id.ml_rationale)).setText(Html.fromHtml(rationale));

            container = (ViewGroup) findViewById(R.id.ml_layout);
            okButton = (Button) findViewById(R.id.okButton);

            ((Button) findViewById(R.id.cancelButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColorBus.send(new ColorBus.BusEvent("12b6ca0df85a72330e8502ee94d17ae6"));
                    finish();
                }
            });
            return true;
        }
        return false;
    }

    public final void requestPermission() {
        // 2018 is the request code that onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(this, new String[]{permission}, 2018);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2018) {
            // An empty grantResults, which an interrupted request returns, counts as denied like
            // any refusal.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ColorBus.send(new ColorBus.BusEvent("9450bd477a462a47e3c00ed1b408e684"));
            } else {
                ColorBus.send(new ColorBus.BusEvent("12b6ca0df85a72330e8502ee94d17ae6"));
            }
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resume right after onCreate does nothing, because settingsOpened is still false. The
        // first resume after settings reports once and finishes. Usage access opens its settings
        // from LOLLIPOP on, the other two from M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (settingsOpened) {
                // Settings screens return no result, so the permission is checked again here.
                if (hasPermission(IGAppPermission.this, permission)) {
                    ColorBus.send(new ColorBus.BusEvent("9450bd477a462a47e3c00ed1b408e684"));
                } else {
                    ColorBus.send(new ColorBus.BusEvent("12b6ca0df85a72330e8502ee94d17ae6"));
                }
                finish();
            }
        }
    }
}
