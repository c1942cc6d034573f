/*
 * Turns a JSON template file into an Android view tree and fills it with data. load reads and
 * parses the file into a ViewNode tree on the caller's thread. It then builds the views, sizes the
 * root, binds the data and reports success, either inline or on the main executor. update binds
 * new data into views that already exist, while resume, pause and destroy pass through to the root
 * node's media handling. The optional TemplateEngine supplies the player view that video nodes
 * use.
 */
package com.ixtavio.mob.template.dynamic.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavio.mob.template.dynamic.engine.DynamicEngine;
import com.ixtavio.mob.template.dynamic.engine.executor.ExecutorProvider;
import com.ixtavio.mob.template.dynamic.engine.image.ImageLoader;
import com.ixtavio.mob.template.dynamic.engine.log.EngineLog;
import com.ixtavio.mob.template.dynamic.engine.node.ViewNode;
import com.ixtavio.mob.template.dynamic.engine.widget.ImageListView;
import com.ixtavio.mob.template.dynamic.engine.widget.MediaView;
import com.ixtavio.mob.template.dynamic.engine.widget.NodeFlexboxLayout;
import com.ixtavio.mob.template.dynamic.engine.widget.NodeFrameLayout;
import com.ixtavio.mob.template.dynamic.sdk.callback.LoadCallback;
import com.ixtavio.mob.template.dynamic.sdk.material.Material;
import com.ixtavio.mob.template.dynamic.sdk.material.MaterialList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Makes views from a template file. A template is JSON: a node has a "type" (flex, frame, text, button, image,
 * images, video, media), the data "key" it shows, the "click" it reports, the data key that says whether it is
 * "visible", and, for flex and frame, its "children".
 */
public class DynamicSdk {
    /**
     * Codes passed to LoadCallback.onFail: 1 when the file can't be read, 2 when its JSON is
     * malformed or a node lacks "type".
     */
    public static final int ERR_TEMPLATE_READ = 1;
    public static final int ERR_TEMPLATE_PARSE = 2;
    private static final String TAG = "DynamicSdk";

    /**
     * Set by the host through setEngine; while it is null, video nodes get an empty placeholder
     * View instead of a player view.
     */
    private TemplateEngine engine;

    private DynamicSdk() {
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization runs that only once.
     */
    private static class InstanceHolder {
        static DynamicSdk INSTANCE = new DynamicSdk();
    }

    public static DynamicSdk getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setEngine(TemplateEngine engine) {
        this.engine = engine;
    }

    /**
     * Reads the template at path and makes its views on the main thread, width pixels wide (0: as wide as the
     * parent), then shows data in them. With sync the views are made on the calling thread.
     */
    public void load(final Context context, String path, final int width, final Map<String, Object> data,
                     boolean sync, final LoadCallback callback) {
        final ViewNode root;
        // Reading and parsing run on the calling thread even when sync is false; only view
        // creation and binding move to the main executor.
        try {
            root = parse(new JSONObject(read(path)));
        } catch (IOException e) {
            EngineLog.debug(TAG, "template read failed: " + path, e);
            fail(callback, ERR_TEMPLATE_READ, "template read failed: " + path, sync);
            return;
        } catch (JSONException e) {
            EngineLog.debug(TAG, "template parse failed: " + path, e);
            fail(callback, ERR_TEMPLATE_PARSE, "template parse failed: " + e.getMessage(), sync);
            return;
        }
        Runnable build = new Runnable() {
            @Override
            public void run() {
                // The engine is initialized with the context before any view is made, on the same
                // thread that builds the views.
                DynamicEngine.getInstance().init(context);
                // Each load gets a fresh template, so each one has its own action listener and
                // mute state.
                DynamicTemplate template = new DynamicTemplate(root);
                build(context, root, template);
                // Example: width 720 gives a root 720 pixels wide, while width 0 or a negative
                // value gives MATCH_PARENT; the height always wraps content.
                root.view.setLayoutParams(new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // Binding waits until the whole tree exists, because bind reads node.view on every
                // node.
                bind(context, root, data);
                // Success is reported on the building thread, after the views are made and filled.
                callback.onSuccess(template);
            }
        };
        if (sync) {
            build.run();
        } else {
            ExecutorProvider.getMainExecutor().execute(build);
        }
    }

    /**
     * Reuses the views made by load and only binds new data, so the template must come from a
     * successful load. It binds and reports on the calling thread.
     */
    public void update(DynamicTemplate template, Map<String, Object> data, LoadCallback callback) {
        bind(template.getView().getContext(), template.root, data);
        callback.onSuccess(template);
    }

    /**
     * Ignores null. The root node hands each of its MediaView children the url bound earlier.
     */
    public void resume(DynamicTemplate template) {
        if (template != null) {
            template.root.onAttach();
        }
    }

    /**
     * Pauses the root node's MediaView children; null is ignored.
     */
    public void pause(DynamicTemplate template) {
        if (template != null) {
            template.root.onDeAttach();
        }
    }

    /**
     * Pauses media and clears the action listener, so any later click makes
     * DynamicTemplate.onClick return without reporting.
     */
    public void destroy(DynamicTemplate template) {
        if (template != null) {
            template.root.onDeAttach();
            template.setActionListener(null);
        }
    }

    /**
     * Reports failure inline when sync is set and otherwise posts it to the main executor,
     * matching how load reports success.
     */
    private void fail(final LoadCallback callback, final int code, final String msg, boolean sync) {
        Runnable report = new Runnable() {
            @Override
            public void run() {
                callback.onFail(code, msg);
            }
        };
        if (sync) {
            report.run();
        } else {
            ExecutorProvider.getMainExecutor().execute(report);
        }
    }

    private static String read(String path) throws IOException {
        File file = new File(path.startsWith("file://") ? path.substring("file://".length()) : path);
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the file length at the moment of reading.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            // Loops because read may return fewer bytes than asked for. It stops when the buffer
            // is full or at end of stream, and off counts the bytes actually read.
            for (int n; off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) != -1; ) {
                off += n;
            }
            // Decodes only the off bytes that were read, as UTF-8.
            return new String(bytes, 0, off, Charset.forName("UTF-8"));
        } finally {
            // Closed in finally, so the stream is released even when a read throws.
            in.close();
        }
    }

    /**
     * Recursive: "type" is required, and a missing one throws JSONException, reported as a parse
     * failure. key, click and visible are optional, and children are parsed depth-first in array
     * order.
     */
    private static ViewNode parse(JSONObject json) throws JSONException {
        ViewNode node = new ViewNode(json.getString("type"), json.optString("key", null),
                json.optString("click", null), json.optString("visible", null));
        JSONArray children = json.optJSONArray("children");
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                node.children.add(parse(children.getJSONObject(i)));
            }
        }
        return node;
    }

    private void build(Context context, ViewNode node, final DynamicTemplate template) {
        // Any type not listed here, text included, falls to the default TextView branch.
        switch (node.type) {
            case "flex":
                node.view = new NodeFlexboxLayout(context, node);
                break;
            case "frame":
                node.view = new NodeFrameLayout(context, node);
                break;
            case "button":
                node.view = new Button(context);
                break;
            case "image":
                node.view = new ImageView(context);
                break;
            case "images":
                node.view = new ImageListView(context);
                break;
            case "video":
                // The engine's player view may still sit in an earlier parent, and Android allows
                // a view only one parent, so it is detached before being added again.
                node.view = engine != null ? engine.getPlayer().getView() : new View(context);
                if (node.view.getParent() != null) {
                    ((ViewGroup) node.view.getParent()).removeView(node.view);
                }
                break;
            case "media":
                node.view = new MediaView(context);
                break;
            default:
                node.view = new TextView(context);
                break;
        }
        // Children are built first and then added in template order. The parent view is cast to
        // ViewGroup, so children belong only under types whose view is a ViewGroup.
        for (ViewNode child : node.children) {
            build(context, child, template);
            ((ViewGroup) node.view).addView(child.view);
        }
        // The click name is captured per node and passed to template.onClick together with the
        // view that was clicked.
        final String click = node.click;
        if (click != null) {
            node.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    template.onClick(click, v);
                }
            });
        }
    }

    private void bind(Context context, ViewNode node, Map<String, Object> data) {
        // A node without a key, or a key absent from data, gets a null value.
        Object value = node.key != null ? data.get(node.key) : null;
        if (node.visibleKey != null) {
            // Only Boolean.FALSE hides the view with GONE; a missing key, null or the string
            // "false" all leave it VISIBLE.
            node.view.setVisibility(Boolean.FALSE.equals(data.get(node.visibleKey)) ? View.GONE : View.VISIBLE);
        }
        // Branch order decides the outcome. A MaterialList fills an ImageListView with every (url,
        // md5) pair in order. Buttons are TextViews, so they also receive text, and a null value
        // becomes an empty string.
        if (node.view instanceof ImageListView && value instanceof MaterialList) {
            List<Pair<String, String>> images = new ArrayList<>();
            for (Material material : ((MaterialList) value).materials) {
                images.add(new Pair<>(material.url, material.md5));
            }
            ((ImageListView) node.view).setImages(images);
        } else if (node.view instanceof ImageView && value instanceof MaterialList) {
            // A plain ImageView shows only the first material, and an empty list leaves it
            // unchanged.
            List<Material> materials = ((MaterialList) value).materials;
            if (!materials.isEmpty()) {
                ImageLoader.getInstance().loadImage(context, materials.get(0).url, materials.get(0).md5, (ImageView) node.view);
            }
        } else if (node.view instanceof TextView) {
            ((TextView) node.view).setText(value != null ? String.valueOf(value) : "");
        } else if (node.view instanceof MediaView && value != null && !TextUtils.isEmpty(String.valueOf(value))) {
            // A MediaView only stores the url here; the view receives it when resume calls
            // onAttach. A null or empty value keeps the url stored earlier.
            node.mediaUrl = String.valueOf(value);
        }
        // Children are bound after their parent, using the same data map.
        for (ViewNode child : node.children) {
            bind(context, child, data);
        }
    }
}
