/*
 * A single Robolectric test walks the expert screen: a list sorted by pinyin with each expert's
 * organization, a jump from the letter index, pinyin search that narrows and widens, and a detail
 * screen that dials. It reuses ContactsTest's static helpers for reading rows and pressing the
 * letter bar.
 */
package com.dorrebex.emergency;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrebex.emergency.activities.ExpertContactActivity;
import com.dorrebex.emergency.activities.ExpertDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.dorrebex.emergency.ContactsTest.names;
import static com.dorrebex.emergency.ContactsTest.row;
import static com.dorrebex.emergency.ContactsTest.text;
import static com.dorrebex.emergency.ContactsTest.touchLetter;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J11: experts. */
public class ExpertTest extends AppTestBase {

    @Test
    public void expertsListSearchAndDetailDials() {
        // The login fills the session, and pausing Home leaves the expert screen as the only
        // running one.
        loginAdmin().pause();
        ExpertContactActivity experts = Robolectric.buildActivity(ExpertContactActivity.class).setup().get();
        RecyclerView list = experts.findViewById(R.id.rcv_contact);
        // The experts come from the server off the main thread, so rows are awaited before the
        // order is checked.
        waitFor("experts", () -> list.getChildCount() > 0);
        // by pinyin: ZHENG before ZHOU, though the server sends 周明 first
        assertEquals(asList("陈刚", "鄂华", "林峰", "郑芳", "周明"), names(list, R.id.tv_contacts));
        // a row shows the expert's organization
        assertEquals("园区安全生产专家组", ((TextView) row(list, "陈刚").findViewById(R.id.tv_role)).getText().toString());
        // letters shown: C E L Z
        touchLetter(experts.findViewById(R.id.ib_tag), 1, 4);
        // Slot 1 of the four shown letters is E, whose single row is at adapter position 1.
        assertEquals(1, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        EditText search = experts.findViewById(R.id.et_search_contact);
        RecyclerView results = experts.findViewById(R.id.rcv_search_result);
        search.append("z");
        search.append("h");
        search.append("o");
        assertEquals(asList("周明"), names(results, R.id.item_contacts_name));
        // Deleting the third character turns "zho" into "zh", which matches both ZH names again,
        // and the results keep their own order, not the list's.
        search.getText().delete(2, 3);
        assertEquals(asList("周明", "郑芳"), names(results, R.id.item_contacts_name));
        search.setText("e");
        search.append("h"); // E is a whole syllable of 鄂华: h starts the next one
        assertEquals(asList("鄂华"), names(results, R.id.item_contacts_name));
        experts.findViewById(R.id.tv_cancel_search).performClick();

        // Search is cancelled first, so the row is taken from the main list.
        row(list, "林峰").findViewById(R.id.rl_contacts).performClick();
        ExpertDetailActivity detail = Robolectric.buildActivity(ExpertDetailActivity.class,
                nextStarted(ExpertDetailActivity.class)).setup().get();
        assertEquals("林峰", text(detail, R.id.tv_contact_name));
        assertEquals("市消防救援支队", text(detail, R.id.tv_company));
        assertEquals("消防工程", text(detail, R.id.tv_e_post));
        assertEquals("石化装置火灾扑救", text(detail, R.id.tv_remarks));
        // the number is a landline only
        assertEquals(View.GONE, detail.findViewById(R.id.ll_cellphone).getVisibility());
        // This expert's only number is shown in the telephone row while the cellphone row is
        // hidden.
        assertEquals("13700000203", text(detail, R.id.tv_telephone));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.ll_telephone).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700000203", call.getDataString());
    }
}
