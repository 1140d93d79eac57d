/*
 * Robolectric tests of the address book in HomeActivity's contacts tab, the search box over it,
 * and ContactDetailActivity, each starting from a login through AppTestBase. openContacts stores
 * the Home controller and the contact RecyclerView in fields, which the @After hook and the row
 * lookups then use. The static helpers names, row, text and touchLetter read adapter contents,
 * find laid-out rows, read text views and press the letter index bar, and ExpertTest reuses them.
 * Calls and permission requests are checked through the shadow application's queue of started
 * activities.
 */
package com.dorrebex.emergency;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrebex.emergency.activities.ContactDetailActivity;
import com.dorrebex.emergency.activities.HomeActivity;
import com.dorrebex.emergency.models.ContactsInfo;
import com.dorrebex.emergency.widgets.IndexBar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J8 address book, J9 contact search, J10 contact detail. */
public class ContactsTest extends AppTestBase {
    /**
     * The results for a lone "z", which are expected again once the query is trimmed back to "z"
     * or when a query is typed before the list loads.
     */
    private static final List<String> Z_ROWS = asList("张三", "张伟", "赵敏");

    private ActivityController<HomeActivity> home;
    private RecyclerView list;

    @After
    public void pauseHome() {
        // Tests that fail before building Home leave this null, so there is nothing to pause.
        if (home != null) home.pause();
    }

    /** Logs in, taps the contacts tab and waits for the address book. */
    private HomeActivity openContacts() {
        home = loginAdmin();
        home.get().findViewById(R.id.rl_contacts).performClick();
        // Runs the fragment switch that the click posted, so the contact list exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list = home.get().findViewById(R.id.rcv_contact);
        // The contacts arrive from the server off the main thread, so this polls until the
        // RecyclerView has laid out rows.
        waitFor("address book", () -> list.getChildCount() > 0);
        return home.get();
    }

    @Test
    public void addressBookSortsGroupsJumpsToLetterAndOpensDetail() {
        openContacts();
        // Rows are ordered by the pinyin of each name, so two names that share a first syllable
        // sit next to each other.
        assertEquals(asList("安宁", "陈晓东", "李娜", "刘洋", "王建国", "张三", "张伟", "赵敏"),
                names(list, R.id.tv_contacts));
        // letters shown: A C L W Z
        touchLetter(home.get().findViewById(R.id.ib_tag), 2, 5);
        // Touching slot 2 of the 5 shown letters (A C L W Z) picks L, whose first row comes after
        // one A row and one C row, at adapter position 2.
        LinearLayoutManager manager = (LinearLayoutManager) list.getLayoutManager();
        assertEquals(2, manager.findFirstVisibleItemPosition());
        // group titles above the first row of L and of W only
        assertTrue(manager.getTopDecorationHeight(row(list, "李娜")) > 0);
        assertEquals(0, manager.getTopDecorationHeight(row(list, "刘洋")));
        assertTrue(manager.getTopDecorationHeight(row(list, "王建国")) > 0);

        row(list, "李娜").findViewById(R.id.rl_contacts).performClick();
        // The row click starts the detail screen with the whole contact in a Serializable extra,
        // which is read back here.
        Intent detail = nextStarted(ContactDetailActivity.class);
        ContactsInfo info = (ContactsInfo) detail.getSerializableExtra(ContactsInfo.CONTACTS_INFO_EXTRA);
        assertEquals("李娜", info.getContactName());
    }

    @Test
    public void callButtonListsBothNumbersOrToastsEmptyNumber() {
        openContacts();
        // This contact has both numbers, so the call button opens a sheet listing them instead of
        // dialling at once.
        row(list, "安宁").findViewById(R.id.ll_contacts_call).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        View sheetView = sheet.getWindow().getDecorView();
        assertNotNull(findByText(sheetView, "0760-82260101"));
        // Granting first lets the tap dial straight away, with no permission request in between.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        findByText(sheetView, "13900000101").performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000101", call.getDataString());
        // Choosing a number dismisses the sheet.
        assertFalse(sheet.isShowing());

        // 张伟 has no landline
        touchLetter(home.get().findViewById(R.id.ib_tag), 4, 5);
        row(list, "张伟").findViewById(R.id.ll_contacts_call).performClick();
        assertEquals(string(R.string.error_num), latestToast());
        assertEquals(sheet, ShadowDialog.getLatestDialog()); // no new sheet
    }

    @Test
    public void searchNarrowsAsTypedAndStepsBackOnDelete() {
        HomeActivity activity = openContacts();
        EditText search = activity.findViewById(R.id.et_search_contact);
        RecyclerView results = activity.findViewById(R.id.rcv_search_result);
        TextView hint = activity.findViewById(R.id.tv_search_result_hint);
        // Focus alone shows the result panel, before any text is typed.
        search.requestFocus();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_search_result).getVisibility());

        // A Chinese character matches every name that contains it.
        search.setText("张");
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(asList("张三", "张伟"), names(results, R.id.item_contacts_name));
        // Clearing the box brings back the prompt text in the hint.
        search.setText("");
        assertEquals(string(R.string.search_contact), hint.getText().toString());

        // Latin letters match pinyin: "z" matches all three Z names, and "zs" keeps only the name
        // whose second syllable starts with s.
        search.append("z");
        assertEquals(Z_ROWS, names(results, R.id.item_contacts_name));
        search.append("s");
        assertEquals(asList("张三"), names(results, R.id.item_contacts_name));
        // Taking a character off widens the results again, so each query is matched against all
        // contacts, not only against the previous results.
        deleteLast(search);
        assertEquals(Z_ROWS, names(results, R.id.item_contacts_name));
        // Appending one letter at a time behaves like typing, and "zhang" as a whole syllable
        // drops the name read ZHAO.
        for (char c : "hang".toCharArray()) search.append(String.valueOf(c));
        assertEquals(asList("张三", "张伟"), names(results, R.id.item_contacts_name));
        search.append("w");
        assertEquals(asList("张伟"), names(results, R.id.item_contacts_name));

        // With nothing matched, the results list is hidden and the hint shows no_result.
        search.append("q"); // zhangwq: nobody
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(string(R.string.no_result), hint.getText().toString());
        search.setText("d赵"); // D of 陈晓东's DONG, then a character no name has
        assertEquals(string(R.string.no_result), hint.getText().toString());

        // Cancel hides the panel and empties the box.
        activity.findViewById(R.id.tv_cancel_search).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_search_result).getVisibility());
        assertEquals("", search.getText().toString());
    }

    @Test
    public void searchTypedBeforeTheAddressBookLoadsNarrowsOnceLoaded() throws Exception {
        Intent intent = loginToHomeIntent("admin", "admin123");
        // The held socket is closed only after the first letter has been typed, so the query
        // already exists before the contacts arrive.
        Socket held = holdServer();
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        HomeActivity activity = home.get();
        activity.findViewById(R.id.rl_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText search = activity.findViewById(R.id.et_search_contact);
        search.requestFocus();
        search.append("z");
        held.close();
        list = activity.findViewById(R.id.rcv_contact);
        waitFor("address book", () -> list.getChildCount() > 0);
        // The next letter searches the loaded contacts, and "zh" matches the same three names as
        // "z".
        search.append("h");
        assertEquals(Z_ROWS, names(activity.findViewById(R.id.rcv_search_result), R.id.item_contacts_name));
    }

    @Test
    public void detailShowsContactAndDialsOnlyWithPermission() {
        openContacts();
        row(list, "安宁").findViewById(R.id.rl_contacts).performClick();
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
                nextStarted(ContactDetailActivity.class)).setup().get();
        assertEquals("安宁", text(detail, R.id.tv_contact_name));
        // the colour of initial A
        assertEquals(-11750169, ((GradientDrawable) detail.findViewById(R.id.rl_avatar).getBackground())
                .getColor().getDefaultColor());
        assertEquals("13900000101", text(detail, R.id.tv_cellphone));
        assertEquals("0760-82260101", text(detail, R.id.tv_telephone));
        assertEquals("通讯联络组组长", text(detail, R.id.tv_e_post));

        // Tapping the cellphone row asks for CALL_PHONE, and answerCallPermission plays the
        // system's part in that request.
        detail.findViewById(R.id.ll_cellphone).performClick();
        answerCallPermission(detail, PackageManager.PERMISSION_DENIED);
        assertEquals(string(R.string.access_phone_call_hand), latestToast());
        // A denied permission gives a toast and starts no call.
        assertNull(shadowOf(app).getNextStartedActivity());

        detail.findViewById(R.id.ll_telephone).performClick();
        answerCallPermission(detail, PackageManager.PERMISSION_GRANTED);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0760-82260101", call.getDataString());

        // only a cellphone: the landline row is hidden; company and remarks shown
        Intent intent = new Intent(app, ContactDetailActivity.class).putExtra(ContactsInfo.CONTACTS_INFO_EXTRA,
                new ContactsInfo("c09", "周正", "13900000109", "", "", "市应急管理局", "联络员", "夜间值守"));
        // Built straight from an intent whose contact has an empty landline and fills the company
        // and remarks fields.
        ContactDetailActivity other = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        assertEquals(View.GONE, other.findViewById(R.id.ll_telephone).getVisibility());
        assertEquals("13900000109", text(other, R.id.tv_cellphone));
        assertEquals("市应急管理局", text(other, R.id.tv_company));
        assertEquals("夜间值守", text(other, R.id.tv_remarks));

        // only a landline (刘洋): the cellphone row is hidden, the landline shown
        row(list, "刘洋").findViewById(R.id.rl_contacts).performClick();
        ContactDetailActivity landline = Robolectric.buildActivity(ContactDetailActivity.class,
                nextStarted(ContactDetailActivity.class)).setup().get();
        // ll_phone is the section holding both number rows, and it stays visible when only the
        // landline is set.
        assertEquals(View.VISIBLE, landline.findViewById(R.id.ll_phone).getVisibility());
        assertEquals(View.GONE, landline.findViewById(R.id.ll_cellphone).getVisibility());
        assertEquals("0760-82260104", text(landline, R.id.tv_telephone));
    }

    /** Does the system's part: answers the call permission request that the activity made. */
    private void answerCallPermission(Activity activity, int result) {
        // The activity's permission request is recorded as a start for result carrying its request
        // code, and 108 is the code this screen uses.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(108, request.requestCode);
        // Drops the recorded request so that a later getNextStartedActivity sees only the call
        // intent.
        shadowOf(app).clearNextStartedActivities();
        // The grant has to be in place before the result arrives, because the activity checks the
        // permission again before it dials.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // A result intent with the names and results arrays is the form in which the framework
        // routes a permission answer to onRequestPermissionsResult.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CALL_PHONE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    /**
     * Shared with ExpertTest, which imports it statically.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Deletes the last character, as the soft keyboard's delete key does. */
    private static void deleteLast(EditText editText) {
        // Expects a non-empty text: with a length of 0 the range would start at -1.
        int length = editText.getText().length();
        editText.getText().delete(length - 1, length);
    }

    /** The name in each row of the list, as its adapter binds them. */
    static List<String> names(RecyclerView list, int nameId) {
        // Binds a fresh holder for every adapter position rather than reading laid-out children,
        // so rows scrolled off screen are counted too.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every row is created with view type 0, and the name is read from the view bound at
            // position i.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(nameId)).getText().toString());
        }
        return names;
    }

    /** The shown row with this name. */
    static View row(RecyclerView list, String name) {
        // Only rows that are laid out now are searched, so a row off screen has to be scrolled in
        // first, for example with touchLetter.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findByText(list.getChildAt(i), name) != null) return list.getChildAt(i);
        }
        // fail throws, so the null return is never reached.
        fail("no row shown for " + name);
        return null;
    }

    /** Touches the index-th of the bar's letters (of count shown), where the bar draws it. */
    static void touchLetter(IndexBar bar, int index, int count) {
        // One slot's height is the inner height divided by the length of the full index alphabet,
        // even though only count letters are drawn.
        float gap = (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) / (float) IndexBar.INDEX_STRING.length;
        // The drawn letters are centred vertically, and index + 0.5 hits the middle of a slot:
        // with height 520, no padding and 26 letters, gap is 20, count 5 starts the block at 210,
        // and index 2 gives y = 260.
        float y = (bar.getHeight() - gap * count) / 2 + gap * (index + 0.5f);
        // Only an ACTION_DOWN is sent, at the bar's horizontal centre.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        // Runs the scroll that the touch posted before the caller reads the list.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
