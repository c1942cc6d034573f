/*
 * startMSGReport lists the storage root, keeps only the directories, sorts their names and sends
 * them as one u_dir_report event through MultiProcessBoxTracker.
 */
package org.cocos2dx.javascript.box.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.box.boxtracker.MultiProcessBoxTracker;

// The directory report: the names of the top-level directories of the shared storage that the app can see
public class MSGUtils {

    public static void startMSGReport(Context context) {
        List<String> dirs = new ArrayList<String>();
        File[] files = Environment.getExternalStorageDirectory().listFiles();
        // listFiles returns null when the directory cannot be read, and the report then carries
        // "[]".
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    dirs.add(file.getName());
                }
            }
        }
        // Sorting makes the same set of directories always give the same text; uppercase names
        // sort before lowercase ones.
        Collections.sort(dirs);
        HashMap<String, String> map = new HashMap<>();
        map.put("dirs", dirs.toString());
        MultiProcessBoxTracker.onEvent("u_dir_report", map);
    }
}
