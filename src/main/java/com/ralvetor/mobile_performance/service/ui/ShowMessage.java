/*
 * Displays a dialog-style screen built entirely in code: a logo with a one-line title, a scrolling
 * message body and a single button. The title and message come from the launching intent's extras.
 * The button text comes from variantHelper, which is initialised with this activity first. The
 * button opens the app's own launch activity and closes this screen. A DISMISS_ACTION broadcast
 * closes it from elsewhere, through a receiver that lives from onCreate to onDestroy.
 */
package com.ralvetor.mobile_performance.service.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvetor.mobile_performance.service.variantHelper;

/*
 * Shows a message with a title and a single button. The logo and
 * button text are obtained from variant-specific helpers.
 */

public class ShowMessage extends Activity {

    public final static String DISMISS_ACTION = "com.carrieriq.iqganet.service.actions.DISMISS_MESSAGE";
    public final static String SHOW_MESSAGE_ACTION = "com.carrieriq.iqganet.service.actions.SHOW_MESSAGE";

    private final IntentFilter dismissFilter = new IntentFilter(DISMISS_ACTION);
    private final BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits DISMISS_ACTION, so this check is a second guard before
            // finishing.
            if (intent.getAction().equals(DISMISS_ACTION)) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // variantHelper is initialised with this activity before any of its getters are used
        // further down.
        variantHelper.variantHelperInit(this);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        getWindow().setAttributes(attrs);

        // requestFeature has to run before setContentView at the end of this method, or Android
        // throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        LinearLayout parent = new LinearLayout(this);
        parent.setOrientation(LinearLayout.VERTICAL);
        // Padding, margins and minimum heights in this method are raw pixels, as these View
        // methods take them, so they do not scale with screen density.
        parent.setPadding(3, 9, 1, 3);
        parent.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout top = new LinearLayout(this);
        top.setOrientation(LinearLayout.VERTICAL);
        // The top section holds the title row and stays at least 54 pixels tall even when the logo
        // and title are shorter.
        top.setMinimumHeight(54);
        top.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        parent.addView(top);

        LinearLayout titlegroup = new LinearLayout(this);
        titlegroup.setOrientation(LinearLayout.HORIZONTAL);
        titlegroup.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setMargins(10, 6, 10, 9);
        titlegroup.setLayoutParams(layout);
        top.addView(titlegroup);

        ImageView img = new ImageView(this);
        Drawable d = Resources.getLogo(this);
        img.setImageDrawable(d);
        img.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        img.setPadding(0, 6, 10, 0);
        titlegroup.addView(img);

        // The launching intent must carry extras, because getExtras returns null otherwise and the
        // getString calls below would fail.
        Bundle bundle = getIntent().getExtras();

        TextView title = new TextView(this);
        // The title is forced onto one line and ellipsized at the end, so a long title is cut
        // short with an ellipsis instead of wrapping.
        title.setTransformationMethod(SingleLineTransformationMethod
                .getInstance());
        title.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(bundle.getString("title"));
        // setTextSize with one argument uses scaled pixels, so the text follows the user's font
        // size, unlike the pixel paddings.
        title.setTextSize(22);
        titlegroup.addView(title);

        LinearLayout holder = new LinearLayout(this);
        holder.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams clayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 gives the message area any spare height in the vertical parent, ahead of the
        // title and button rows, which have no weight.
        clayout.weight = 1.0f;
        holder.setLayoutParams(clayout);
        parent.addView(holder);
        // The body sits in a ScrollView so that text taller than its area can be scrolled.
        ScrollView sview = new ScrollView(this);

        LinearLayout.LayoutParams playout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        sview.setLayoutParams(playout);
        sview.setPadding(14, 2, 10, 12);
        holder.addView(sview);

        TextView body = new TextView(this);
        ViewGroup.LayoutParams playout2 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        body.setLayoutParams(playout2);

        body.setText(bundle.getString("message"));
        body.setTextSize(18);
        sview.addView(body);

        LinearLayout buttongroup = new LinearLayout(this);
        buttongroup.setOrientation(LinearLayout.HORIZONTAL);
        buttongroup.setGravity(Gravity.CENTER_VERTICAL);
        buttongroup.setMinimumHeight(54);
        buttongroup.setPadding(2, 4, 2, 0);

        LinearLayout.LayoutParams playout3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttongroup.setLayoutParams(playout3);
        parent.addView(buttongroup);
        Button openUp = new Button(this);
        openUp.setText(variantHelper.getMessageButtonText());
        openUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Launches the package's launcher activity when one exists. A null intent or any
                // exception skips the launch, and the screen closes in every case.
                try {
                    PackageManager packageManager = ShowMessage.this.getPackageManager();
                    Intent launch = packageManager
                            .getLaunchIntentForPackage(getPackageName());
                    if (launch != null) {
                        startActivity(launch);
                    }

                } catch (Exception ex) {
                }
                finish();

            }

        });
        buttongroup.addView(openUp);

        // Content is set on the window only after all views are built, and after requestFeature
        // above.
        getWindow().setContentView(parent);

        // Registered here and unregistered in onDestroy, so the two calls must move together.
        // Moving only one would leak the receiver or make unregister throw.
        registerReceiver(dismissReceiver, dismissFilter);

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(dismissReceiver);
        super.onDestroy();
    }
}
