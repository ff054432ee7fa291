/*
 * Reads text from the file or content URI the activity was started with, then hands it to
 * HomeFragmentActivity. onCreate runs getFileContent inside a TaskHelper long task; onCompleted
 * puts the result in an extra and closes this activity. getFileContent reads file-scheme paths
 * directly, rejecting any that resolve inside the app's own data directory. It reads every other
 * scheme through the ContentResolver. In every case it stops with an empty result once a line
 * limit is passed.
 */
package com.renlatro.trainreporter.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.renlatro.common.helpers.Json;
import com.renlatro.common.interfaces.ILongTask;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.TaskHelper;
import com.renlatro.trainreporter.common.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ImportDataActivity extends BaseActivity {

    /**
     * Intent extra key under which the read content is passed to HomeFragmentActivity.
     */
    public static final String FILE_CONTENT = "File_Content";
    private static int ALLOWED_LINE_COUNT = 1500;
    /**
     * Set in doTask and read in onCompleted, so it carries the result between the two callbacks.
     */
    String fileContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeDetails();

        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.a_main_activity);

        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {
                fileContent = getFileContent();
            }

            @Override
            public void onCompleted() {
                logDebug(fileContent);
                Intent intent = new Intent(ImportDataActivity.this, HomeFragmentActivity.class);
                intent.putExtra(FILE_CONTENT, fileContent);
                startActivity(intent);
                // Finishing after starting the next activity removes this screen from the back
                // stack.
                finish();
            }
        });
    }

    /**
     * Returns "" when there is no intent, URI or path, when the file is in the data directory,
     * when the stream is null, when the limit is exceeded, or when any exception occurs. Lines are
     * joined without separators, so "a\nb" becomes "ab".
     */
    private String getFileContent() {

        int lineCount = 0;

        String fileContent = "";
        InputStream inputStream = null;
        BufferedReader reader = null;
        Intent intent = getIntent();
        if (intent != null) {
            Uri fileUri = intent.getData();
            String filePath = null;
            if (fileUri != null) {
                filePath = fileUri.getPath();
                logDebug(filePath);
                logDebug(Json.serialize(fileUri));
                // Only the "file" scheme is read by path. Every other scheme goes through the
                // ContentResolver branch.
                if(fileUri.getScheme().equals("file")) {
                    if(!TextUtils.isEmpty(filePath)) {
                        try {
                            // Canonical form resolves ".." and symbolic links, so the containment
                            // check sees the real location.
                            File file = new File(filePath).getCanonicalFile();
                            // Paths resolving inside the app's private data directory are refused
                            // with an empty result.
                            if(isInDirectory(file, new File(getApplicationInfo().dataDir))) {
                                return "";
                            }
                            reader = new BufferedReader(new FileReader(file));
                            StringBuilder sb = new StringBuilder();
                            String line = reader.readLine();
                            while(line != null) {
                                // On the line after the 1500th, the method returns "" at once. The
                                // finally block still closes the reader.
                                if(lineCount < ALLOWED_LINE_COUNT) {
                                    lineCount++;
                                    sb.append(line);
                                } else {
                                    return "";
                                }
                                line = reader.readLine();
                            }
                            fileContent = sb.toString();
                        } catch (Exception e) {
                            logException(e);
                            logDebug(e);
                        } finally {
                            if(reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    logException(e);
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    try {
                        inputStream = getContentResolver().openInputStream(fileUri);
                        if(inputStream != null) {
                            reader = new BufferedReader(new InputStreamReader(inputStream));
                            StringBuilder sb = new StringBuilder();
                            String line = null;
                            while ((line = reader.readLine()) != null)
                            {
                                if(lineCount < ALLOWED_LINE_COUNT) {
                                    lineCount++;
                                    sb.append(line);
                                } else {
                                    return "";
                                }
                            }
                            fileContent = sb.toString();
                        } else {
                            // A resolver that gives no stream yields "" immediately.
                            return "";
                        }

                    } catch (Exception e) {
                        logException(e);
                        logDebug(e);
                    } finally {
                        if(inputStream !=null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                logException(e);
                                logDebug(e);
                            }
                        }

                        if(reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                logException(e);
                                logDebug(e);
                            }
                        }
                    }
                }
                // Reached only when no early return happened. Clearing the data makes a later call
                // on the same intent find no URI and return "".
                intent.setData(null);
            }
        }
        return fileContent;
    }

    /**
     * Adds a trailing separator before the prefix test, so a sibling such as "/data/app2" is not
     * counted as inside "/data/app". The directory itself also counts as inside.
     */
    private static boolean isInDirectory(File file, File directory) throws IOException {
        String dir = directory.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
        return path.equals(dir) || path.startsWith(prefix);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
