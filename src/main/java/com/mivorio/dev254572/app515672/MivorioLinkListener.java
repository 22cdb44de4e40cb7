package com.mivorio.dev254572.app515672;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer's page when the About dialog's logo or banner is tapped.
 */
final class MivorioLinkListener implements View.OnClickListener {
    static final String MIVORIO_URL = "http://www.acme-apps.example/profile";

    private final Context context;

    MivorioLinkListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MIVORIO_URL));
        // A context that is not an Activity, such as the application, needs FLAG_ACTIVITY_NEW_TASK
        // or startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No browser: nothing to open the page with.
        }
    }
}
