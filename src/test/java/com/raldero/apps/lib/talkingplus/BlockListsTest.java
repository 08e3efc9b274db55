/*
 * Robolectric tests of the block lists: the tabbed screen that adds and removes blocked numbers
 * and words, the picker that lists contacts, call log and SMS senders, and the store's matching
 * rules. The tests drive the real activities through the Host helpers and read results both from
 * list rows and from DataStoreHelper, so each case checks that screen and store agree. Phone
 * content is seeded through PhoneData before the code under test queries it.
 */
package com.raldero.apps.lib.talkingplus;

import static com.raldero.apps.lib.talkingplus.Host.app;
import static com.raldero.apps.lib.talkingplus.Host.idle;
import static com.raldero.apps.lib.talkingplus.Host.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.apps.lib.talkingplus.activity.BlockNumberslistActivity;
import com.raldero.apps.lib.talkingplus.activity.BlockTextlistActivity;
import com.raldero.apps.lib.talkingplus.activity.ContactsSelectionListActivity;
import com.raldero.apps.lib.talkingplus.activity.ContactsSelectionTabActivity;
import com.raldero.apps.lib.talkingplus.activity.FilterSettingsTabsActivity;
import com.raldero.apps.lib.talkingplus.dao.DataStoreHelper;
import com.raldero.apps.lib.talkingplus.model.Contact;
import com.raldero.apps.lib.talkingplus.service.SMSNotifyService;
import com.raldero.apps.lib.talkingplus.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlockListsTest {

    /**
     * One store over the test application, used both to seed entries and to read back what the
     * screens saved.
     */
    private final DataStoreHelper store = new DataStoreHelper(app());

    @Before
    public void setUp() {
        PhoneData.install();
    }

    /**
     * setup() takes the activity through create, start and resume, and idle() then lets the tab
     * host bring up its embedded tab activity. A null intent opens the screen fresh, while the
     * picker's returned intent reopens it the way the system would.
     */
    private static FilterSettingsTabsActivity filterSettings(Intent intent) {
        FilterSettingsTabsActivity activity = Robolectric.buildActivity(FilterSettingsTabsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Builds each row through the adapter with no recycled view and reads its toptext, so it
     * checks what the adapter would display whether or not the row is on screen.
     */
    private static List<String> rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.toptext)).getText().toString());
        }
        return rows;
    }

    /**
     * The icon is clicked on a freshly built row view, so the click reaches whatever listener
     * getView attaches; idle() then runs any refresh that was posted.
     */
    private static void clickRowIcon(Activity activity, int listId, int row, int iconId) {
        ListView list = activity.findViewById(listId);
        list.getAdapter().getView(row, null, list).findViewById(iconId).performClick();
        idle();
    }

    private static void type(Activity activity, int editId, String text) {
        ((TextView) activity.findViewById(editId)).setText(text);
    }

    private List<String> storedNumbers() {
        List<String> numbers = new ArrayList<>();
        for (Object contact : store.getSavedContacts()) {
            numbers.add(((Contact) contact).getNumber());
        }
        return numbers;
    }

    @Test
    public void blockedNumbersTabAddsIgnoresBlanksAndRemoves() {
        // Seeded directly in the store with no name, so its row shows a leading space before the
        // number.
        store.insertBlockNumber(number("5550001111"));
        FilterSettingsTabsActivity host = filterSettings(null);
        Activity tab = host.getLocalActivityManager().getCurrentActivity();
        assertTrue(tab instanceof BlockNumberslistActivity);
        assertEquals(List.of(" 5550001111"), rows(tab, R.id.block_numbers_list));

        // The typed number is stored normalised: the +1, brackets, spaces and dash are dropped,
        // leaving 5551234567. The blank entry that follows adds nothing.
        type(tab, R.id.editText1, "+1 (555) 123-4567");
        press(tab.getWindow().getDecorView(), "Add");
        type(tab, R.id.editText1, "   ");
        press(tab.getWindow().getDecorView(), "Add");
        assertEquals(List.of(" 5550001111", " 5551234567"), rows(tab, R.id.block_numbers_list));
        assertEquals(List.of("5550001111", "5551234567"), storedNumbers());

        // Row 1 is the second number; removing it deletes it from both the list and the store,
        // leaving the seeded one.
        clickRowIcon(tab, R.id.block_numbers_list, 1, R.id.removeItem1);
        assertEquals(List.of(" 5550001111"), rows(tab, R.id.block_numbers_list));
        assertEquals(List.of("5550001111"), storedNumbers());
    }

    @Test
    public void blockedWordsTabAddsIgnoresBlanksAndRemoves() {
        FilterSettingsTabsActivity host = filterSettings(null);
        host.getTabHost().setCurrentTab(1);
        idle();
        Activity tab = host.getLocalActivityManager().getCurrentActivity();
        assertTrue(tab instanceof BlockTextlistActivity);

        // Words are shown lower-cased, yet isTagBlocked("Lottery") still matches, so matching
        // ignores case. The single space is rejected.
        type(tab, R.id.editText2, "Lottery");
        press(tab.getWindow().getDecorView(), "Add");
        type(tab, R.id.editText2, " ");
        press(tab.getWindow().getDecorView(), "Add");
        assertEquals(List.of("lottery"), rows(tab, R.id.block_text_list));
        assertTrue(store.isTagBlocked("Lottery"));

        clickRowIcon(tab, R.id.block_text_list, 0, R.id.removeItem1);
        assertEquals(List.of(), rows(tab, R.id.block_text_list));
        assertFalse(store.isTagBlocked("Lottery"));
    }

    @Test
    public void pickerListsContactsCallLogAndSmsAndBlocksThePickedNumber() {
        // Seeds one entry per source: a contact with a phone row of type code 2, a call-log entry
        // of type 1, and an SMS sender with no person.
        PhoneData.put(ContactsContract.Contacts.CONTENT_URI.toString(),
                new String[]{"_id", "has_phone_number", "display_name"}, new Object[]{1, "1", "Ann"});
        PhoneData.put(ContactsContract.CommonDataKinds.Phone.CONTENT_URI + "?contact_id = 1",
                new String[]{"data1", "data2"}, new Object[]{"(555) 123-4567", 2});
        PhoneData.put(CallLog.Calls.CONTENT_URI.toString(),
                new String[]{"number", "name", "numbertype"}, new Object[]{"+15559876543", "Bob", 1});
        PhoneData.put("content://sms/inbox",
                new String[]{"address", "person"}, new Object[]{"+15550007777", null});

        FilterSettingsTabsActivity filter = filterSettings(null);
        press(filter.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView(), "Pick");
        Intent pick = Host.nextStartedActivity();
        assertEquals(ContactsSelectionTabActivity.class.getName(), pick.getComponent().getClassName());

        ContactsSelectionTabActivity picker = Robolectric.buildActivity(ContactsSelectionTabActivity.class, pick).setup().get();
        idle();
        assertEquals(3, picker.getTabHost().getTabWidget().getTabCount());
        List<String> shown = new ArrayList<>();
        // Tabs are visited from last to first so that tab 0, the contacts tab, is current when row
        // 0 is clicked below. The collected rows show the SMS and call-log numbers losing their +1
        // while the contact number keeps its formatting, with type codes 1 and 2 read as Home and
        // Mobile.
        for (int tab = 2; tab >= 0; tab--) {
            picker.getTabHost().setCurrentTab(tab);
            idle();
            Activity list = picker.getLocalActivityManager().getCurrentActivity();
            assertTrue(list instanceof ContactsSelectionListActivity);
            shown.addAll(rows(list, R.id.contacts_list));
        }
        assertEquals(List.of(" 5550007777", "Bob 5559876543[Home]", "Ann (555) 123-4567[Mobile]"), shown);

        // Picking Ann returns to the filter screen with FLAG_ACTIVITY_CLEAR_TOP. Reopened with
        // that intent, the number list holds her entry with name and type kept and the number
        // normalised.
        clickRowIcon(picker.getLocalActivityManager().getCurrentActivity(), R.id.contacts_list, 0, R.id.add_icon2);
        Intent back = Host.nextStartedActivity();
        assertEquals(FilterSettingsTabsActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Activity numbers = filterSettings(back).getLocalActivityManager().getCurrentActivity();
        assertEquals(List.of("Ann 5551234567[Mobile]"), rows(numbers, R.id.block_numbers_list));
    }

    @Test
    public void aBlockedNumberOrWordSilencesSmsAndCalls() {
        org.robolectric.Shadows.shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // Stored with punctuation, the blocked number still matches senders and callers given as
        // 15551234567 or +15551234567.
        store.insertBlockNumber(number("(555) 123-4567"));
        store.insertBlockText("Lottery");

        // Each receive is followed by running the SMSNotifyService starts it caused. The blocked
        // sender and the message containing the blocked word in another case start no activity;
        // only the clean message from an unblocked sender does.
        Host.receiveSms(Host.smsPdu("15551234567", "hello there"));
        Host.runStartedService(SMSNotifyService.class);
        Host.receiveSms(Host.smsPdu("15550000000", "you won the lottery today"));
        Host.runStartedService(SMSNotifyService.class);
        assertNull(Host.nextStartedActivity());

        Host.receiveSms(Host.smsPdu("15550000000", "hello there"));
        Host.runStartedService(SMSNotifyService.class);
        assertTrue(Host.nextStartedActivity() != null);

        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(Util.canProcessCall(app(), ringing.putExtra("incoming_number", "+15551234567")));
        assertTrue(Util.canProcessCall(app(), ringing.putExtra("incoming_number", "+15550000000")));
    }

    @Test
    public void numbersAreNormalisedAlikeBeforeTheyAreStoredAndMatched() {
        // Matching accepts the number with a leading 1 and the spaced form parsePhoneNumber
        // produces, and rejects a different last digit; null gives false rather than an error.
        store.insertBlockNumber(number("+1-555-123-4567"));
        assertEquals(List.of("5551234567"), storedNumbers());
        assertTrue(store.isContactBlocked("15551234567"));
        assertTrue(store.isContactBlocked(Util.parsePhoneNumber("+15551234567")));
        assertFalse(store.isContactBlocked("5551234568"));
        assertFalse(store.isContactBlocked(null));
    }

    @Test
    public void wordsMatchOnlyAsWholeWordsOrTheWholeMessage() {
        // Stored as Win, the word matches case-insensitively as a whole word or as the whole
        // message, but not inside winner or twin. A blank word is refused with -1.
        store.insertBlockText("Win");
        assertTrue(store.isTagBlocked("You WIN big"));
        assertTrue(store.isTagBlocked("win"));
        assertFalse(store.isTagBlocked("winner takes all"));
        assertFalse(store.isTagBlocked("you twin sister"));
        assertEquals(-1, store.insertBlockText("  "));
    }

    @Test
    public void pickerListsEachNumberOnce() {
        // SMS senders +15551234567, 5551234567 and -15551234567 collapse into one entry, as do the
        // two call-log forms.
        PhoneData.put("content://sms/inbox", new String[]{"address", "person"},
                new Object[]{"+15551234567", null}, new Object[]{"5551234567", null}, new Object[]{"-15551234567", null});
        PhoneData.put(CallLog.Calls.CONTENT_URI.toString(), new String[]{"number", "name", "numbertype"},
                new Object[]{"+15551234567", "Ann", 2}, new Object[]{"15551234567", "Ann", 2});
        PhoneData.put(ContactsContract.Contacts.CONTENT_URI.toString(), new String[]{"_id", "has_phone_number", "display_name"},
                new Object[]{1, "1", "Ann"}, new Object[]{2, "0", "Cy"});
        // Of Ann's three phone rows, the two with the same string 5551234567 give one entry, while
        // 555-123-4567 stays separate as the second, with type code 3 read as Work.
        PhoneData.put(ContactsContract.CommonDataKinds.Phone.CONTENT_URI + "?contact_id = 1", new String[]{"data1", "data2"},
                new Object[]{"5551234567", 2}, new Object[]{"5551234567", 3}, new Object[]{"555-123-4567", 3});

        assertEquals(1, store.getPhoneContacts("TAB_CONTACTS_SMS", app()).size());
        assertEquals(1, store.getPhoneContacts("TAB_CONTACTS_CALL_LOGS", app()).size());
        List<Contact> contacts = store.getPhoneContacts("TAB_CONTACTS_NAMES", app());
        assertEquals(2, contacts.size());
        assertEquals("555-123-4567", contacts.get(1).getNumber());
        assertEquals("Work", contacts.get(1).getType());
        assertEquals(0, store.getPhoneContacts("UNKNOWN_TAB", app()).size());
    }

    /**
     * Builds a Contact with only the number set; name, type and tag stay null.
     */
    private static Contact number(String number) {
        Contact contact = new Contact();
        contact.setNumber(number);
        return contact;
    }
}
