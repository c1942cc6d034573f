/*
 * A singleton that fans the game activity's lifecycle calls out to each SDKClass service.
 * setGLSurfaceView has to come first: it stores the context, reads assets/project.json and creates
 * each class named in serviceClassPath. init and the lifecycle methods only iterate the list
 * loaded at that point, so calls made earlier reach no service. Services are called in the order
 * the JSON lists them.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.appbox.baseutils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Hands the game activity's lifecycle to the services that assets/project.json names in "serviceClassPath"
public class SDKWrapper {
    private static final String TAG = "SDKWrapper";
    private static final SDKWrapper mInstance = new SDKWrapper();

    private Context mainActive;
    /**
     * loadSDKClass replaces this list as a whole and never appends to it, so loading again drops
     * the earlier instances.
     */
    private List<SDKClass> sdkClasses = new ArrayList<SDKClass>();

    public static SDKWrapper getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        this.mainActive = context;
        // Before setGLSurfaceView has run, the list is empty and no service receives init.
        for (SDKClass sdk : sdkClasses) {
            sdk.init(context);
        }
    }

    public void setGLSurfaceView(GLSurfaceView view, Context context) {
        this.mainActive = context;
        loadSDKClass();
        for (SDKClass sdk : sdkClasses) {
            sdk.setGLSurfaceView(view);
        }
    }

    private void loadSDKClass() {
        List<SDKClass> classes = new ArrayList<SDKClass>();
        try {
            // Uses the context stored by setGLSurfaceView; a missing file, malformed JSON or an
            // unloadable class all end in the catch below.
            JSONObject project = new JSONObject(getJson(mainActive, "project.json"));
            JSONArray serviceClassPath = project.optJSONArray("serviceClassPath");
            // A missing serviceClassPath array gives an empty list rather than an error.
            for (int i = 0; serviceClassPath != null && i < serviceClassPath.length(); i++) {
                // Each named class needs a public no-argument constructor and must implement
                // SDKClass. A failure stops the loop but keeps the classes added before it.
                classes.add((SDKClass) Class.forName(serviceClassPath.getString(i)).newInstance());
            }
        } catch (Exception e) {
            LogUtils.log(TAG, "loadSDKClass: " + e);
        }
        // Assigned even after a failure, so for the list [A, B, C] where B fails to load,
        // sdkClasses becomes [A].
        sdkClasses = classes;
    }

    private static String getJson(Context context, String fileName) throws IOException {
        InputStream in = context.getAssets().open(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream; the > 0 test also stops on a zero-length
            // read.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Closes the asset stream even when reading throws.
            in.close();
        }
    }

    public void onResume() {
        for (SDKClass sdk : sdkClasses) {
            sdk.onResume();
        }
    }

    public void onPause() {
        for (SDKClass sdk : sdkClasses) {
            sdk.onPause();
        }
    }

    public void onDestroy() {
        for (SDKClass sdk : sdkClasses) {
            sdk.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SDKClass sdk : sdkClasses) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (SDKClass sdk : sdkClasses) {
            sdk.onNewIntent(intent);
        }
    }

    public void onRestart() {
        for (SDKClass sdk : sdkClasses) {
            sdk.onRestart();
        }
    }

    public void onStop() {
        for (SDKClass sdk : sdkClasses) {
            sdk.onStop();
        }
    }

    public void onBackPressed() {
        for (SDKClass sdk : sdkClasses) {
            sdk.onBackPressed();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (SDKClass sdk : sdkClasses) {
            sdk.onConfigurationChanged(newConfig);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (SDKClass sdk : sdkClasses) {
            sdk.onRestoreInstanceState(savedInstanceState);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (SDKClass sdk : sdkClasses) {
            sdk.onSaveInstanceState(outState);
        }
    }

    public void onStart() {
        for (SDKClass sdk : sdkClasses) {
            sdk.onStart();
        }
    }
}
