// Stand-in for the app store's update-check dialog, under the names the code calls: the latest version comes from a setting, not the network.
package a.a.a;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class a_2 {

    /**
     * Builds and runs one update check. The latest version is read from the system property
     * "update.latestVersion"; the dialog shows only when it is newer than the installed versionName.
     */
    public static class b_2 {

        /** Told the outcome of the Yes button: whether the store page could be opened. */
        public interface c_2 {
            void a(boolean isSuccessful, String appUpdateStatus);
        }

        /** Told the latest version once it is known: (true, latest), or (false, "") without a setting. */
        public interface b_3 {
            void a(boolean isSuccessful, String appLatestVersion);
        }

        /** Told when the No button is pressed. */
        public interface a_3 {
            void a();
        }

        public static final String LATEST_VERSION_PROPERTY = "update.latestVersion";

        private final Context context;
        private String title;
        private String message;
        private String yesText = "Yes";
        private String noText = "No";
        private boolean cancelable = true;
        private boolean showNo = true;
        private c_2 updateListener;
        private b_3 versionListener;
        private a_3 cancelListener;

        public b_2(Context context) {
            this.context = context;
        }

        /** The dialog's title. */
        public b_2 d(String title) {
            this.title = title;
            return this;
        }

        /** The dialog's message. */
        public b_2 a(String message) {
            this.message = message;
            return this;
        }

        /** The Yes button's text. */
        public b_2 b(String yesText) {
            this.yesText = yesText;
            return this;
        }

        /** The No button's text. */
        public b_2 c(String noText) {
            this.noText = noText;
            return this;
        }

        /** Unclear from the caller; read plainly as: the dialog may be cancelled with Back. */
        public b_2 b(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Unclear from the caller; read plainly as: the No button is shown. */
        public b_2 a(boolean showNo) {
            this.showNo = showNo;
            return this;
        }

        /** Unclear from the caller (it passes 5) and with no plain reading; accepted and not used. */
        public b_2 a(int unused) {
            return this;
        }

        public b_2 a(c_2 listener) {
            this.updateListener = listener;
            return this;
        }

        public b_2 a(b_3 listener) {
            this.versionListener = listener;
            return this;
        }

        public b_2 a(a_3 listener) {
            this.cancelListener = listener;
            return this;
        }

        /** Runs the check and, when a newer version is set, shows the dialog. */
        public void a() {
            String latest = System.getProperty(LATEST_VERSION_PROPERTY, "").trim();
            if (latest.isEmpty()) {
                if (versionListener != null) versionListener.a(false, "");
                return;
            }
            if (versionListener != null) versionListener.a(true, latest);

            String installed;
            try {
                installed = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                installed = null;
            }
            if (compareVersions(latest, installed == null ? "" : installed) <= 0) return;

            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openStorePage();
                        }
                    });
            if (showNo) {
                builder.setNegativeButton(noText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancelListener != null) cancelListener.a();
                    }
                });
            }
            builder.show();
        }

        private void openStorePage() {
            String page = "market://details?id=" + context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                if (updateListener != null) updateListener.a(true, page);
            } catch (ActivityNotFoundException e) {
                if (updateListener != null) updateListener.a(false, "No app opens " + page);
            }
        }

        /** Compares dotted versions part by part as numbers, so "1.10" is newer than "1.9". */
        static int compareVersions(String x, String y) {
            String[] xs = x.split("\\.");
            String[] ys = y.split("\\.");
            for (int i = 0; i < Math.max(xs.length, ys.length); i++) {
                int diff = Long.compare(number(xs, i), number(ys, i));
                if (diff != 0) return diff;
            }
            return 0;
        }

        /** The leading digits of part i ("2-beta" is 2); a missing part is 0. */
        private static long number(String[] parts, int i) {
            long n = 0;
            if (i >= parts.length) return n;
            for (char ch : parts[i].trim().toCharArray()) {
                if (ch < '0' || ch > '9') break;
                n = n * 10 + (ch - '0');
            }
            return n;
        }
    }
}
