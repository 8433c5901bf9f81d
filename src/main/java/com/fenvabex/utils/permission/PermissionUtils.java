package com.fenvabex.utils.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.fenvabex.modules.ModuleProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission requests: {@code with(ctx).runtime().permission(...).rationale(...)
 * .onGranted(...).onDenied(...).start()}, and the app's settings screen with
 * {@code with(ctx).runtime().setting().onComeback(...).start()}. The request runs through a
 * headless fragment of the activity (the context, or the game activity when the context is the
 * application).
 */
public final class PermissionUtils {
    static final String FRAGMENT_TAG = "permission_request";
    private static final int REQUEST_PERMISSIONS = 0x7e01;
    private static final int REQUEST_SETTING = 0x7e02;

    public interface Action {
        void onAction(List<String> permissions);
    }

    public interface RequestExecutor {
        void execute();

        void cancel();
    }

    public interface Rationale {
        void showRationale(Context context, List<String> permissions, RequestExecutor executor);
    }

    public static Options with(Context context) {
        return new Options(context);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when one of the denied permissions may no longer be asked for: the system shows no
     * rationale for it any more.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    private static Activity activityOf(Context context) {
        return context instanceof Activity ? (Activity) context : ModuleProvider.get().getActivity();
    }

    public static final class Options {
        private final Context context;

        Options(Context context) {
            this.context = context;
        }

        public RuntimeRequest runtime() {
            return new RuntimeRequest(context);
        }
    }

    public static final class RuntimeRequest {
        private final Context context;
        private String[] permissions = new String[0];
        private Rationale rationale;
        private Action granted;
        private Action denied;

        RuntimeRequest(Context context) {
            this.context = context;
        }

        public RuntimeRequest permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public RuntimeRequest rationale(Rationale rationale) {
            this.rationale = rationale;
            return this;
        }

        public RuntimeRequest onGranted(Action granted) {
            this.granted = granted;
            return this;
        }

        public RuntimeRequest onDenied(Action denied) {
            this.denied = denied;
            return this;
        }

        public SettingRequest setting() {
            return new SettingRequest(context);
        }

        /**
         * Granted at once when nothing is missing; otherwise the rationale (when the system asks
         * for one) decides whether the request goes on, and the answer calls onGranted or
         * onDenied.
         */
        public void start() {
            List<String> missing = missing();
            if (missing.isEmpty()) {
                reportGranted();
                return;
            }
            Activity activity = activityOf(context);
            boolean showRationale = false;
            for (String permission : missing) {
                showRationale |= activity.shouldShowRequestPermissionRationale(permission);
            }
            if (rationale != null && showRationale) {
                rationale.showRationale(context, missing, new RequestExecutor() {
                    @Override
                    public void execute() {
                        request(activity, missing);
                    }

                    @Override
                    public void cancel() {
                        reportDenied(missing);
                    }
                });
            } else {
                request(activity, missing);
            }
        }

        private List<String> missing() {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!hasPermissions(context, permission)) {
                    missing.add(permission);
                }
            }
            return missing;
        }

        private void request(Activity activity, List<String> missing) {
            PermissionFragment fragment = PermissionFragment.attach(activity);
            fragment.onPermissionsResult = () -> {
                List<String> stillMissing = missing();
                if (stillMissing.isEmpty()) {
                    reportGranted();
                } else {
                    reportDenied(stillMissing);
                }
            };
            fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }

        private void reportGranted() {
            if (granted != null) {
                granted.onAction(Arrays.asList(permissions));
            }
        }

        private void reportDenied(List<String> deniedPermissions) {
            if (denied != null) {
                denied.onAction(deniedPermissions);
            }
        }
    }

    public static final class SettingRequest {
        private final Context context;
        private Runnable comeback;

        SettingRequest(Context context) {
            this.context = context;
        }

        public SettingRequest onComeback(Runnable comeback) {
            this.comeback = comeback;
            return this;
        }

        /**
         * Opens the app's page in the system settings; coming back runs onComeback.
         */
        public void start() {
            Activity activity = activityOf(context);
            PermissionFragment fragment = PermissionFragment.attach(activity);
            fragment.onSettingResult = comeback;
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            fragment.startActivityForResult(intent, REQUEST_SETTING);
        }
    }

    /**
     * Receives the system's answers for the activity it is added to.
     */
    public static class PermissionFragment extends Fragment {
        Runnable onPermissionsResult;
        Runnable onSettingResult;

        static PermissionFragment attach(Activity activity) {
            FragmentManager fm = activity.getFragmentManager();
            PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new PermissionFragment();
                fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
            }
            return fragment;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Runnable result = onPermissionsResult;
            onPermissionsResult = null;
            if (requestCode == REQUEST_PERMISSIONS && result != null) {
                result.run();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Runnable result = onSettingResult;
            onSettingResult = null;
            if (requestCode == REQUEST_SETTING && result != null) {
                result.run();
            }
        }
    }
}
