/*
 * Tests the contact picker for both the contacts and the block tables, and the blocked-calls log
 * screen, all opened by clicking buttons on MainActivity. setUp fills FakeContacts with three
 * contacts, one of them with a PNG photo, and opens main through Start.openMain. It also opens the
 * database adapter that the tests use both to seed rows and to check what the screens saved. open
 * follows the intent the button click started, and shown waits for the list's background load,
 * then reads the adapter's list with checked marks.
 */
package com.renlerel.calllock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Picking contacts to lock or block, and the blocked-calls log.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    MainActivity main;
    BlockDbAdapter db;

    @Before
    public void setUp() throws Exception {
        FakeContacts.register();
        // A 4×4 PNG becomes the photo of contact 1, so its row can show a bitmap while the other
        // rows fall back to a letter avatar.
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        // Contacts are added out of name order, so the order the list shows comes from sorting and
        // not from insertion.
        FakeContacts.add(2, "Bob", "5552222", null);
        FakeContacts.add(1, "Alice", "5551111", photo.toByteArray());
        FakeContacts.add(3, "Carl", "5553333", null);
        main = Start.openMain();
        db = new BlockDbAdapter(main).open();
    }

    <T extends Activity> T open(Class<T> screen, int button) {
        // The screen is built from the intent MainActivity started, so it gets whatever extras the
        // button put on it; the two buttons lead the same screen to edit different tables.
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the contact list to load, and gives the names it shows, with a * when checked. */
    List<String> shown(ContactsActivity activity) throws InterruptedException {
        // Polls every 10 ms, draining the main looper, up to 500 times until the progress bar's
        // visibility reads 8; the list is read whether or not that happened.
        for (int i = 0; i < 500 && activity.progressBar.getVisibility() != 8; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> names = new ArrayList<>();
        // The adapter's own list is read, not the ListView's children, so rows that aren't laid
        // out still count.
        for (ContactItem item : ((ContactListAdapter) activity.contactList.getAdapter()).getContacts()) {
            names.add(item.getName() + (item.isChecked() ? "*" : ""));
        }
        return names;
    }

    ContactItem contact(String id) {
        ContactItem item = new ContactItem();
        item.setId(id);
        return item;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void contactsToLockAreListedCheckedFirstAndSaved() throws Exception {
        // With id 3 already in the contacts table, that contact is listed first and checked, and
        // the rest follow in the provider's name order.
        db.insertContact(contact("3"), "contacts");
        ContactsActivity activity = open(ContactsActivity.class, R.id.select_contacts);
        assertEquals(List.of("Carl*", "Alice", "Bob"), shown(activity));
        // The Done menu item is checked only after 100 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.done).isVisible());
        ListView list = activity.findViewById(R.id.contact_list);
        ListAdapter adapter = list.getAdapter();
        // Row 1, the contact with a photo, gets a BitmapDrawable; row 2 has no photo and gets a
        // TextDrawable.
        assertTrue(((ImageView) adapter.getView(1, null, list).findViewById(R.id.profile_pic_contacts)).getDrawable() instanceof BitmapDrawable);
        ImageView avatar = adapter.getView(2, null, list).findViewById(R.id.profile_pic_contacts);
        assertTrue(avatar.getDrawable() instanceof TextDrawable);
        // The letter avatar draws its coloured circle and its white letter.
        View row = avatar.getRootView();
        // The row has to be measured and laid out, here 480 px wide, before the avatar has a size
        // to draw into.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 480, row.getMeasuredHeight());
        Bitmap drawn = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        avatar.draw(new Canvas(drawn));
        // A pixel on the centre column, one eighth of the way down, is expected to show the
        // drawable's paint colour.
        assertEquals(((TextDrawable) avatar.getDrawable()).getPaint().getColor(), drawn.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 8));
        boolean letter = false;
        // Any white pixel anywhere counts as the letter.
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                letter |= drawn.getPixel(x, y) == Color.WHITE;
            }
        }
        assertTrue(letter);

        // Tapping a row toggles it; Done rewrites the table with the checked ones.
        adapter.getView(0, null, list).performClick();
        adapter.getView(2, null, list).performClick();
        shadowOf(activity).clickMenuItem(R.id.done);
        assertEquals(List.of("2"), db.getIds("contacts"));
        assertEquals(ShadowToast.getTextOfLatestToast(), activity.getString(R.string.operation_completed));

        ((EditText) activity.findViewById(R.id.search)).setText("al");
        assertEquals(List.of("Alice"), shown(activity));
    }

    @Test
    public void numbersToBlockAreSavedInTheBlockTable() throws Exception {
        // The block button opens the same screen on the block table; id 1 there is listed first
        // and checked.
        db.insertContact(contact("1"), "block");
        ContactsActivity activity = open(ContactsActivity.class, R.id.block_numbers);
        assertEquals(List.of("Alice*", "Bob", "Carl"), shown(activity));
        ListView list = activity.findViewById(R.id.contact_list);
        // Row 2 is id 3, and tapping it checks it.
        list.getAdapter().getView(2, null, list).performClick();
        // A check outlasts a search, and Done under a search keeps what the search hides.
        EditText search = activity.findViewById(R.id.search);
        search.setText("b");
        assertEquals(List.of("Bob"), shown(activity));
        // Clearing the search lists both checked contacts first, ahead of the unchecked one.
        search.setText("");
        assertEquals(List.of("Alice*", "Carl*", "Bob"), shown(activity));
        search.setText("b");
        shown(activity);
        // Done while the search "b" hides both checked rows still saves ids 1 and 3, and leaves
        // the contacts table empty.
        shadowOf(activity).clickMenuItem(R.id.done);
        assertEquals(List.of("1", "3"), db.getIds("block"));
        assertEquals(List.of(), db.getIds("contacts"));
    }

    /**
     * Each log row's phone is 555 followed by the id, so id 3 gives 5553.
     */
    BlockedContact logged(String cid, String name) {
        BlockedContact contact = new BlockedContact();
        contact.setContactId(cid);
        contact.setName(name);
        contact.setPhone("555" + cid);
        contact.setTime("now");
        return contact;
    }

    @Test
    public void blockedCallsAreListedDeletedAndOpenTheContact() {
        open(BlockListActivity.class, R.id.blocked_calls);
        // With an empty log, the screen shows a toast.
        assertEquals(ShadowToast.getTextOfLatestToast(), "No Call is Blocked.");

        db.insertBlockLog(logged("1", "Alice"));
        db.insertBlockLog(logged("3", "Carl"));
        BlockListActivity activity = open(BlockListActivity.class, R.id.blocked_calls);
        ListView list = activity.findViewById(R.id.contact_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Carl", ((BlockedContact) list.getAdapter().getItem(1)).getName());

        // Clicking position 1, the row for id 3, opens a VIEW intent on the contacts URI that ends
        // with that id.
        list.performItemClick(null, 1, 1);
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals("content://com.android.contacts/contacts/3", contact.getDataString());

        // Deleting row 0 removes it from both the adapter and the database.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Carl", db.getBlockLog().get(0).getName());
        assertEquals(1, db.getBlockLog().size());
    }
}
