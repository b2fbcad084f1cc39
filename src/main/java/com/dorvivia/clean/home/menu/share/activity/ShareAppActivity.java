/*
 * Shows a dialog listing the apps that can receive a shared image, and passes the chosen app to a
 * share action. onCreate builds a SharePresenter and calls handleIntent. handleIntent builds and
 * shows the dialog, then calls presenter.load. The loader's list comes back through showAppList,
 * which fills the adapter. A tap runs appClickListener: it shares through shareWith only if the
 * image written by ShareAppLoader exists, logs an analytics event when the action returns 0, and
 * finishes. Dismissing the dialog also finishes the activity, and onDestroy releases the
 * presenter.
 */
package com.dorvivia.clean.home.menu.share.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.cleanapps.master.R;
import com.dorvivia.clean.home.menu.share.ShareAppAdapter;
import com.dorvivia.clean.home.menu.share.ShareManagers;
import com.dorvivia.clean.home.menu.share.intent.ShareActionFactory;
import com.dorvivia.clean.home.menu.share.intent.ShareActionProvider;
import com.dorvivia.clean.track.AnalyticsManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareAppActivity extends AppCompatActivity implements ShareContract.View {

    private ShareContract.Presenter presenter;
    private ShareAppAdapter adapter;

    /**
     * Reset to false whenever a dialog is built or a list arrives, and set to true once a share
     * action returns 0.
     */
    boolean shared;

    /**
     * The dialog currently on screen; each new intent replaces it.
     */
    AlertDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The activity is passed both as the Context and as the View that receives showAppList.
        presenter = new SharePresenter(this, this.getPackageManager(), this.getSupportLoaderManager(), this);
        handleIntent(this.getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent rebuilds the dialog and reloads the app list.
        handleIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the presenter's loaders and detaches this view, so the presenter cannot be used
        // afterwards; hence the null.
        presenter.release();
        presenter = null;
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            if (dialog != null) {
                // The old dialog's dismiss listener calls finish, so it is removed first;
                // otherwise dismissing here would close the activity that is about to show the new
                // dialog.
                dialog.setOnDismissListener(null);
                dialog.dismiss();
            }
            dialog = createShareDialog();
        } else {
            finish();
        }
    }

    private AlertDialog createShareDialog() {
        shared = false;
        PackageManager packageManager = getPackageManager();
        LayoutInflater inflater = LayoutInflater.from(this);
        adapter = new ShareAppAdapter(this, packageManager);
        adapter.clickListener = appClickListener;
        // Despite its name, this holds the inflated root layout, which contains the list.
        final View recyclerView = inflater.inflate(R.layout.share_layout, null);

        RecyclerView appsList = (RecyclerView) recyclerView.findViewById(R.id.share_app_list);
        appsList.setLayoutManager(new LinearLayoutManager(this));
        appsList.setAdapter(adapter);
        appsList.setHasFixedSize(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(recyclerView);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        final AlertDialog alertDialog = builder.create();
        // show throws BadTokenException when the window is gone. The dialog is still returned, and
        // showAppList later finds it not showing and finishes.
        try {
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            // the activity window may no longer be valid
        }

        // The result arrives later through showAppList, which checks the dialog field assigned
        // from this method's return value.
        presenter.load();
        return alertDialog;
    }

    /**
     * Returns the share action's execute result, or -2 when the provider has no factory for the
     * chosen app; callers treat 0 as success. The share image must exist, since getAbsolutePath is
     * called on it, which appClickListener checks before calling.
     */
    final int shareWith(ResolveInfo info) {
        String title = getString(R.string.new_share_title);
        String text = getString(R.string.new_share_text);
        String website = getString(R.string.share_website);
        File imageFile = getShareImageFile();
        ShareActionProvider provider = ShareManagers.getProvider();
        String imagePath = imageFile.getAbsolutePath();
        ShareActionFactory factory = provider.copy().getFactory(info);
        if (factory == null) {
            // no share handler for this app
            return -2;
        }
        return factory.createShareAction(this, info,
                imagePath, title, text, website).execute();
    }

    @Override
    public final void showAppList(List<ResolveInfo> apps) {
        // A null list means the loader could not write the share image. The toast is shown, but
        // the method goes on to the dialog check.
        if (apps == null) {
            //sdcard is not ready yet
            Toast.makeText(this, R.string.share_sdcard_unready, Toast.LENGTH_SHORT).show();
        }
        shared = false;
        // If show failed or the user already dismissed the dialog, there is nothing to fill, so
        // the activity ends.
        if (dialog == null || !dialog.isShowing()) {
            finish();
            // activity is finished or perhaps dialog is dismiss
            return;
        }

        // A null or empty list leaves the adapter's current items untouched.
        if (adapter != null && apps != null && apps.size() > 0) {
            adapter.apps.clear();
            adapter.apps.addAll(apps);
            adapter.notifyDataSetChanged();
            adapter.clickListener = appClickListener;
            return;
        }

    }

    private ShareAppAdapter.OnShareItemClickListener appClickListener
            = new ShareAppAdapter.OnShareItemClickListener() {

        @Override
        public void onItemClick(ResolveInfo info) {
            boolean finish = true;
            // Without the share image on external storage, the tap does nothing and the dialog
            // stays open.
            if (getShareImageFile() == null) {
                finish = false;
            } else {
                String pkg = info.activityInfo.packageName;
                int ret = shareWith(info);
                // Only a return value of 0 counts as a share; it is tracked with the target
                // package and activity class name.
                if (ret == 0) {
                    shared = true;
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("package", pkg);
                    params.put("name", info.activityInfo.name);
                    AnalyticsManager.getInstance().trackEvent("event_share_app", params);
                }
            }
            if (finish) {
                // Dismissing triggers the dialog's own listener, which also calls finish.
                dialog.dismiss();
                finish();
            }

        }
    };

    /**
     * Makes the same share call as appClickListener, but without the image check or analytics,
     * then dismisses and finishes.
     */
    private ShareAppAdapter.OnShareItemClickListener fallbackClickListener
            = new ShareAppAdapter.OnShareItemClickListener() {

        @Override
        public void onItemClick(ResolveInfo info) {
            if (shareWith(info) == 0) {
                shared = true;
            }
            if (dialog != null)
                dialog.dismiss();
            finish();
            dialog.dismiss();
            finish();
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources, so the activity closes without a transition.
        overridePendingTransition(0, 0);
    }


    /**
     * Returns Pictures/deep_clean.png on external storage only when storage is mounted and both
     * the directory and the file exist; otherwise null. An exception from the directory's exists
     * check counts as absent. ShareAppLoader.saveShareImage writes this same file.
     */
    private static File getShareImageFile() {
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            boolean exist = false;
            try {
                exist = dir.exists();
            } catch (Exception e) {
            }
            if (exist) {
                final File pic = new File(dir, "deep_clean.png");
                if (pic.exists()) {
                    file = pic;
                }
            }
        }
        return file;
    }
}
