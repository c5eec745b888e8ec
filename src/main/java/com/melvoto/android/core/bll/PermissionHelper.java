/*
 * Wraps the runtime permission prompts for the camera, fine location, phone state and external
 * storage writes, and offers dialogs that send the user to this app's page in the system settings.
 * Each onRequest method checks its permission and, when it is missing, requests it in both
 * branches; it then uses values kept in the "permission" preferences file to decide when to show a
 * settings dialog as well. A stored flag records that the rationale case was seen. For location,
 * phone state and writes, a stored counter of non-rationale requests must also reach 5. The
 * request codes let the calling Activity match results in its permission callback, while
 * checkDeviceLocationSettings separately checks whether any location provider is switched on.
 */
package com.melvoto.android.core.bll;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.helper.TransitionHelper;
import com.melvoto.android.core.R;
import com.melvoto.android.core.db.PreferencesManager;

/**
 * A single-constant enum used as a process-wide singleton, so the dialog field below is shared by
 * every caller.
 */
public enum PermissionHelper {
    Instance;

    /**
     * Request codes passed to requestPermissions; the Activity gets them back with the result, so
     * each permission needs its own value.
     */
    public static final int REQUEST_CODE_CAMERA_PERMISSION = 0;
    public static final int REQUEST_CODE_READ_PHONE_STATE = 1;
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 5;
    public static final int REQUEST_CODE_WRITE_PERMISSION = 6;
    /**
     * Holds the dialog most recently built by any of the four open...Dialog methods; their
     * Negative handlers dismiss through this field rather than through a local variable.
     */
    ErrorDialog errDialog;

    /**
     * The context must be an Activity, since it is cast for the rationale check and the request.
     * Returns true when the rationale case is seen on this call, or when it was recorded earlier
     * and the settings dialog opens now; returns false when the permission is already granted.
     */
    public Boolean onRequestCameraPermission(final Context context, boolean isNeverShowAgain) {

        boolean permission = false;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale is true after an earlier denial; recording that
            // lets a later call, where it is false again, open the settings dialog instead of
            // relying on the system prompt alone.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)context,
                    Manifest.permission.CAMERA)) {

                // The flag is written before the request and is never cleared in this class, so it
                // stays true for every later call.
                permission = true;
                PreferencesManager.Instance.storeKeyValue(Boolean.class,
                        "permission",
                        "cameraPermission",
                        permission);

                ActivityCompat.requestPermissions((Activity)context,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_CAMERA_PERMISSION);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions((Activity)context,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_CAMERA_PERMISSION);

                // The default passed is the local false, so with nothing stored no dialog opens;
                // once the flag is stored, every call that reaches here shows both the request and
                // the settings dialog.
                permission = PreferencesManager.Instance.retrieveValue(Boolean.class,
                        "permission",
                        "cameraPermission",
                        permission);

                if (permission) {
                    openDialogCameraSetting(context);
                }
            }

        }

        return permission;
    }

    /**
     * Needs an Activity as context, like the camera method. Requests ACCESS_FINE_LOCATION whenever
     * it is missing and, in the non-rationale case, counts such requests in preferences to decide
     * when to offer the settings screen.
     */
    public int onRequestLocationPermission(final Context context, boolean locationPermission) {

        int counter = 0;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale case only records a flag; it leaves the counter untouched.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)context,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                PreferencesManager.Instance.storeKeyValue(Boolean.class,
                        "permission",
                        "locationPermissionBoolean",
                        true);

                ActivityCompat.requestPermissions((Activity)context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_LOCATION_PERMISSION);
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions((Activity)context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_LOCATION_PERMISSION);

                // The denial count is kept across calls in the preferences.
                counter = PreferencesManager.Instance.retrieveValue(Integer.class, "permission", "locationPermission", 0) + 1;

                // The incremented count is saved before the check below, so it persists even when
                // no dialog follows.
                PreferencesManager.Instance.storeKeyValue(Integer.class,
                        "permission",
                        "locationPermission",
                        counter);

                // Both values are read back from preferences; the count's default is the value
                // just stored, so the check sees this call's increment.
                final boolean enableLocationPermission = PreferencesManager.Instance.retrieveValue(Boolean.class,
                        "permission",
                        "locationPermissionBoolean",
                        false);
                final int locationPermissionDenied = PreferencesManager.Instance.retrieveValue(Integer.class,
                        "permission",
                        "locationPermission",
                        counter);

                // Example: the flag is stored and the count was 4 before this call; it becomes 5,
                // matches, is reset to 0 and the dialog opens, so another match needs five more
                // counted calls.
                if (enableLocationPermission && locationPermissionDenied == 5) {
                    counter = 0;

                    PreferencesManager.Instance.storeKeyValue(Integer.class,
                            "permission",
                            "locationPermission",
                            counter);
                    openDialogSettingLocation(context);
                }
            }
        }

        return 0;
    }

    /**
     * Requests READ_PHONE_STATE and keeps its flag and counter under the contactPermission keys.
     * The flow matches the location method: the rationale case sets the flag, other calls count
     * up, and a stored flag plus a count of 5 resets the count and opens the phone state settings
     * dialog.
     */
    public int onRequestContactPermission(final Context context, boolean contactPermission) {

        int counter = 0;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)context,
                    Manifest.permission.READ_PHONE_STATE)) {
                PreferencesManager.Instance.storeKeyValue(Boolean.class,
                        "permission",
                        "contactPermissionBoolean",
                        true);

                ActivityCompat.requestPermissions((Activity)context,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        REQUEST_CODE_READ_PHONE_STATE);
            } else {
                ActivityCompat.requestPermissions((Activity)context,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        REQUEST_CODE_READ_PHONE_STATE);

                counter = PreferencesManager.Instance.retrieveValue(Integer.class, "permission", "contactPermission", 0) + 1;

                PreferencesManager.Instance.storeKeyValue(Integer.class,
                        "permission",
                        "contactPermission",
                        counter);

                final boolean enableContactPermission = PreferencesManager.Instance.retrieveValue(Boolean.class,
                        "permission",
                        "contactPermissionBoolean",
                        false);
                final int contactPermissionDenied = PreferencesManager.Instance.retrieveValue(Integer.class,
                        "permission",
                        "contactPermission",
                        counter);

                // The count is reset before the dialog opens, so the next call starts counting
                // again from 1.
                if (enableContactPermission && contactPermissionDenied == 5) {
                    counter = 0;

                    PreferencesManager.Instance.storeKeyValue(Integer.class,
                            "permission",
                            "contactPermission",
                            counter);
                    openDialogContact(context);
                }
            }
        }

        return 0;
    }

    /**
     * Builds and shows the phone state settings dialog; Positive opens the app's settings page and
     * Negative dismisses it. Replaces whatever errDialog held.
     */
    public void openDialogContact(final Context context) {

        errDialog = new ErrorDialog(context, new ErrorDialog.ErrorDialogListener() {
            @Override
            public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                    startInstalledAppDetailsActivity(context);
                } else if (buttonClicked == ErrorDialog.ErrorDialogButton.Negative) {
                    errDialog.dismiss();
                }
            }
        });
        // Same pattern as the other settings dialogs; only the first two strings differ between
        // them.
        errDialog.setValues(R.string.read_phone_state,
                R.string.read_phone_state_permission,
                R.string.bluetooth_off_turn_on_now, R.string.cancel);
        errDialog.show();
    }

    /**
     * Location version of the settings dialog, with the same button handling as openDialogContact.
     */
    public void openDialogSettingLocation(final Context context) {
        errDialog = new ErrorDialog(context, new ErrorDialog.ErrorDialogListener() {
            @Override
            public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                    startInstalledAppDetailsActivity(context);
                } else if (buttonClicked == ErrorDialog.ErrorDialogButton.Negative) {
                    errDialog.dismiss();
                }
            }
        });
        errDialog.setValues(R.string.location_permission,
                R.string.android_location_permission,
                R.string.bluetooth_off_turn_on_now, R.string.cancel);
        errDialog.show();
    }

    /**
     * Camera version, reached from onRequestCameraPermission once the rationale flag is stored.
     */
    public void openDialogCameraSetting(final Context context) {
        errDialog = new ErrorDialog(context, new ErrorDialog.ErrorDialogListener() {
            @Override
            public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                    startInstalledAppDetailsActivity(context);
                } else if (buttonClicked == ErrorDialog.ErrorDialogButton.Negative) {
                    errDialog.dismiss();
                }
            }
        });
        errDialog.setValues(R.string.camera_permission,
                R.string.android_camera_permission,
                R.string.bluetooth_off_turn_on_now, R.string.cancel);
        errDialog.show();
    }

    /**
     * Opens this app's page in the system application settings, where the user can change its
     * permissions. Does nothing when context is null; otherwise the context must be an Activity
     * because of the transition call at the end.
     */
    public static void startInstalledAppDetailsActivity(final Context context) {

        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The data URI is "package:" followed by this app's package name, which selects whose
            // details screen opens.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // NEW_TASK starts the settings screen in its own task; NO_HISTORY and
            // EXCLUDE_FROM_RECENTS keep it out of the back stack and the recent apps list once the
            // user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
            // Plays the app's slide animation after the launch; a non-Activity context fails this
            // cast with a ClassCastException.
            TransitionHelper.Instance.activitySlideRightToLeft((Activity) context);
        }
    }

    /**
     * Same flow as onRequestLocationPermission, for WRITE_EXTERNAL_STORAGE, with the
     * writePermission keys and request code 6.
     */
    public int onRequestWritePermission(final Context context, boolean writePermission) {

        int counter = 0;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                PreferencesManager.Instance.storeKeyValue(Boolean.class,
                        "permission",
                        "writePermissionBoolean",
                        true);

                ActivityCompat.requestPermissions((Activity)context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_WRITE_PERMISSION);
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions((Activity)context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_WRITE_PERMISSION);

                counter = PreferencesManager.Instance.retrieveValue(Integer.class, "permission", "writePermission", 0) + 1;

                PreferencesManager.Instance.storeKeyValue(Integer.class,
                        "permission",
                        "writePermission",
                        counter);

                final boolean enableWritePermission = PreferencesManager.Instance.retrieveValue(Boolean.class,
                        "permission",
                        "writePermissionBoolean",
                        false);
                final int writePermissionDenied = PreferencesManager.Instance.retrieveValue(Integer.class,
                        "permission",
                        "writePermission",
                        counter);

                // The settings dialog opens only when both the rationale flag and a count of 5
                // are found. The count is reset to 0 first.
                if (enableWritePermission && writePermissionDenied == 5) {
                    counter = 0;

                    PreferencesManager.Instance.storeKeyValue(Integer.class,
                            "permission",
                            "writePermission",
                            counter);
                    openDialogSettingWritePermission(context);
                }
            }
        }

        return 0;
    }

    /**
     * Write permission version of the settings dialog, opened by onRequestWritePermission when its
     * stored count reaches 5 with the flag set.
     */
    public void openDialogSettingWritePermission(final Context context) {
        errDialog = new ErrorDialog(context, new ErrorDialog.ErrorDialogListener() {
            @Override
            public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                    startInstalledAppDetailsActivity(context);
                } else if (buttonClicked == ErrorDialog.ErrorDialogButton.Negative) {
                    errDialog.dismiss();
                }
            }
        });
        errDialog.setValues(R.string.write_permission,
                R.string.android_write_permission,
                R.string.bluetooth_off_turn_on_now, R.string.cancel);
        errDialog.show();
    }

    /**
     * Shows a dialog when neither the GPS nor the network location provider is enabled; this
     * checks device location services, not the app's permission.
     */
    public void checkDeviceLocationSettings(final Context context) {

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Any exception from a provider check leaves its flag false, so a failing query counts as
        // disabled.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // One enabled provider is enough to skip the dialog.
        if (!gps_enabled && !network_enabled) {
            // A local dialog, so errDialog is not replaced. Positive opens the system location
            // source settings; other buttons trigger no action here.
            ErrorDialog errorDlg = new ErrorDialog(context, new ErrorDialog.ErrorDialogListener() {
                @Override
                public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                    if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                        Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(myIntent);
                    }
                }
            });

            // Unlike the settings dialogs, this one passes resolved strings rather than resource
            // ids.
            errorDlg.setValues(context.getString(R.string.open_location_settings),
                    context.getString(R.string.gps_warning),
                    context.getString(R.string.yes),
                    context.getString(R.string.no));

            errorDlg.show();
        }
    }
}
