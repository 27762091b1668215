/*
 * Lets the user pick a storage tree with the system document picker and records it only when it
 * lies outside primary storage. startActivity launches it with a folder name. onCreate opens the
 * picker once. onActivityResult then creates that folder in the chosen tree, takes persistable
 * read/write permission, saves the tree URI in SdCardPreference, broadcasts the result to this
 * package and finishes.
 */
package com.velnenor.androidapp.common.activity.sdcard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;

import com.velnenor.androidapp.common.model.file.sdcard.SdCardPreference;

public class SdCardPathActivity extends Activity {

    public static final String SDPATH_SELECTED_ACTION = "com.velnenor.androidapp.audiorecorder.action.SDPATH_SELECTED";

    public static final String EXTRA_SDCARD_PATH = "extra_sdcard_path";
    private static final String FOLDER_EXTRA = "folder";

    private static final int LOLLIPOP_REQUEST_CODE = 1234;

    private static final String PRIMARY_STORAGE_NAME = "primary";
    private static final String STORAGE_SEPARATOR = ":";

    private String mFolderName;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh start opens the picker; after recreation the pending picker result still
        // arrives, so just the folder name is restored.
        if (savedInstanceState == null) {
            mFolderName = getIntent().getStringExtra(FOLDER_EXTRA);
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), LOLLIPOP_REQUEST_CODE);
        } else mFolderName = savedInstanceState.getString(FOLDER_EXTRA);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Stays empty when the picker is cancelled or primary storage is chosen, and the broadcast
        // then carries an empty path.
        String sdCardPath = "";
        SdCardPreference sdCardPreference = new SdCardPreference(this);

        Intent intent = new Intent();
        if (requestCode == LOLLIPOP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The last path segment is the tree's document id; for an id such as primary:Music the
            // part before the colon is primary, so the block below is skipped.
            Uri treeUri = resultData.getData();

            //Checking if the user selected a primary storage or external SDCard
            if (!PRIMARY_STORAGE_NAME.equalsIgnoreCase(treeUri.getLastPathSegment().split(STORAGE_SEPARATOR)[0])) {
                //Creating the path we want to obtain permission to and writing files to
                DocumentFile dir = DocumentFile.fromTreeUri(SdCardPathActivity.this, treeUri);
                if (dir.findFile(mFolderName) == null) {
                    dir.createDirectory(mFolderName);
                }

                // Keeps only the read and write grant bits the picker returned, so access to the
                // tree survives app restarts.
                final int takeFlags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                sdCardPath = treeUri.toString();
                sdCardPreference.setSdCardPath(sdCardPath);
            }
        }

        intent.setAction(SDPATH_SELECTED_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_SDCARD_PATH, sdCardPath);
        sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the folder name lets it survive recreation while the picker is still open.
        outState.putString(FOLDER_EXTRA, mFolderName);
    }

    public static void startActivity(Context context, String folderName) {
        Intent intent = new Intent(context, SdCardPathActivity.class);
        // NEW_TASK lets the activity be launched from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra(FOLDER_EXTRA, folderName);
        context.startActivity(intent);
    }
}
