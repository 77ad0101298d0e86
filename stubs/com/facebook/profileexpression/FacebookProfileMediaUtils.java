package com.facebook.profileexpression;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for Facebook's profile-picture deep link (the Facebook app is a host program): the flow
 * is open (status 0) when the Facebook app is installed, and the picture is handed to that app.
 */
public final class FacebookProfileMediaUtils {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final int NOT_INSTALLED = 1;

    public static int canSetProfilePicture(Context context) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return NOT_INSTALLED;
        }
    }

    public static void setProfilePicture(Context context, String appId, String packageName, Uri image) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA)
                .setPackage(FACEBOOK_PACKAGE)
                .setDataAndType(image, "image/*")
                .putExtra("app_id", appId)
                .putExtra("package_name", packageName)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
