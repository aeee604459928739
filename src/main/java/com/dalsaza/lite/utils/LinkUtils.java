package com.dalsaza.lite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class LinkUtils {
    /** Opens the link in the app that handles it, with those extras; false when there is no link. */
    public static boolean openLink(Context context, String link, Bundle params) {
        if (TextUtils.isEmpty(link)) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (params != null) intent.putExtras(params);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
