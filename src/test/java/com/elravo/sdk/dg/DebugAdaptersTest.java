/*
 * Drives the two debug-panel adapters through Robolectric views. It builds item views with
 * getView, finds their children by resource id and acts on them as a user would. The ADN test
 * checks that toggling a checkbox updates the selected-key list held by DebugManager, and that a
 * newly built view shows that state. The slot test checks that clicking a title toggles an editor
 * and that only text that parses as JSON is written back into the SlotBean.
 */
package com.elravo.sdk.dg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elravo.sdk.dg.adapter.AdnCheckAdapter;
import com.elravo.sdk.dg.adapter.MediationAdapter;
import com.elravo.sdk.dg.bean.CheckableBean;
import com.elravo.sdk.dg.bean.SlotBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/**
 * The debug panel's lists: checking an ADN selects its key in the debug settings, and a slot's config opens in an
 * editor whose valid edits replace it.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugAdaptersTest {
    /**
     * Robolectric's application serves as the context for the parent layout that the adapters
     * inflate their item views into.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final FrameLayout parent = new FrameLayout(app);

    /**
     * Looks up a view id by name at run time in the app's package. getIdentifier returns 0 for an
     * unknown name, so a misspelt name makes findViewById return null and the cast or call after
     * it fail.
     */
    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void checkingAnAdnSelectsItsKeyAndTheListShowsItChecked() {
        AdnCheckAdapter adapter = new AdnCheckAdapter();
        adapter.setAdapterData(Arrays.asList(new CheckableBean("1", "Pangolin"), new CheckableBean("16", "Huichuan")));
        // Position 1 is the second bean, so the label is its name and the key expected after
        // checking is its key "16".
        CheckBox second = (CheckBox) adapter.getView(1, null, parent).findViewById(id("noah_cbAdn"));
        assertEquals("Huichuan", second.getText().toString());

        second.setChecked(true);
        assertEquals(Collections.singletonList("16"), DebugManager.getInstance().getSelectedKeys());
        // A null convertView makes getView build a new view, so its checked state can only come
        // from the selection held in DebugManager, not from the checkbox toggled above.
        CheckBox rebound = (CheckBox) adapter.getView(1, null, parent).findViewById(id("noah_cbAdn"));
        assertTrue(rebound.isChecked());

        rebound.setChecked(false);
        assertTrue(DebugManager.getInstance().getSelectedKeys().isEmpty());
    }

    @Test
    public void aSlotOpensInAnEditorWhoseValidEditsReplaceItsConfig() throws Exception {
        SlotBean slot = new SlotBean(new JSONObject().put("slot_key", "feed_1").put("ad_type", 1));
        MediationAdapter adapter = new MediationAdapter();
        adapter.setAdapterData(Collections.singletonList(slot));
        View item = adapter.getView(0, null, parent);
        TextView title = (TextView) item.findViewById(id("noah_tvMediationTitle"));
        assertEquals("[+] feed_1", title.getText().toString());

        title.performClick();
        assertEquals("[-] feed_1", title.getText().toString());
        EditText editor = (EditText) item.findViewById(id("noah_etMediation"));
        assertEquals(1, new JSONObject(editor.getText().toString()).getInt("ad_type"));

        // The valid edit changes ad_type to 2 and is stored in the slot. The truncated text that
        // follows does not parse, so the slot still reports 2.
        editor.setText("{\"slot_key\": \"feed_1\", \"ad_type\": 2}");
        editor.setText("{\"slot_key\": ");
        assertEquals(2, slot.getJson().getInt("ad_type"));

        // A second click collapses the item, which hides the editor.
        title.performClick();
        assertEquals(View.GONE, editor.getVisibility());
    }
}
