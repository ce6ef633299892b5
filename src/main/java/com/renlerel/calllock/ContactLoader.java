/*
 * Fills a reused list of ContactItem from the device contacts provider with contacts that have a
 * phone number and whose display name contains the filter, sorted by name. loadContacts clears the
 * list and runs one query. For each contact it marks the item checked when its id is in selected,
 * then runs a second query for its phone number. getContacts hands out that same list, so a later
 * load empties and refills what an earlier caller holds. Errors are printed, never thrown, leaving
 * whatever was added before the failure.
 */
package com.renlerel.calllock;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactLoader {
	ArrayList<ContactItem> contacts = new ArrayList<ContactItem>();

	public void loadContacts(Context context, ArrayList<String> selected,
			String filter) {
		contacts.clear();
		Cursor c = null;
		try {
			
			ContentResolver cr = context.getContentResolver();
			
			
			
			// From Honeycomb on, PHOTO_URI is also read to set the photo flag; earlier builds skip
			// it, which leaves the flag at its default of 0.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				// A filter of "an" is bound as "%an%", which matches "Daniel" or "Joanna"; a % or
				// _ inside the filter also acts as a LIKE wildcard.
				String contactSelection=ContactsContract.Contacts.HAS_PHONE_NUMBER+">0 and "+ContactsContract.Contacts.DISPLAY_NAME+" like ?";
				c=cr.query(ContactsContract.Contacts.CONTENT_URI, new String[]{
								ContactsContract.Contacts._ID,
								ContactsContract.Contacts.STARRED,
								ContactsContract.Contacts.DISPLAY_NAME,
								ContactsContract.Contacts.PHOTO_URI,
								ContactsContract.Contacts.HAS_PHONE_NUMBER,}, 
								contactSelection, new String[] {"%"+filter+"%"}, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
						
			}else{
				// Same condition as the other branch, but with 0 bound as an argument instead of
				// written into the text.
				String contactFilter=ContactsContract.Contacts.HAS_PHONE_NUMBER+">? and "+ContactsContract.Contacts.DISPLAY_NAME+" like ?";
				
				c=cr.query(ContactsContract.Contacts.CONTENT_URI, new String[]{
								ContactsContract.Contacts._ID,
								ContactsContract.Contacts.STARRED,
								ContactsContract.Contacts.DISPLAY_NAME,
								ContactsContract.Contacts.HAS_PHONE_NUMBER}, 
								contactFilter,
								new String[] {String.valueOf(0),  "%"+filter+"%"},
								ContactsContract.Contacts.DISPLAY_NAME + " ASC");
				
			}
			
			
			
			
			// The finally block still closes the cursor on this early return.
			if (c.getCount() <= 0)
				return;

			while (c.moveToNext()) {
				
				
				ContactItem item = new ContactItem();

				String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
				String starred = c.getString(c.getColumnIndex(ContactsContract.Contacts.STARRED));
				String name = c
						.getString(c
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				String photo = c.getString(c
						.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
				if (photo != null)
				{
					
					item.setPhoto(1);
				}
				else
					item.setPhoto(0);
				}
				

				// A value that does not parse as an integer throws NumberFormatException, which
				// ends the whole loop and keeps the list as built so far.
				if (Integer.parseInt(c
						.getString(c
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
					item.setName(name);
					item.setId(id);
					if (selected.contains(id))
						item.setChecked(true);		
					item.setStarred(Integer.parseInt(starred));
					// a failed phone lookup still keeps the contact
					try{
					Cursor pCur = cr
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ?", new String[] { id }, null);
					// Each phone row overwrites the number, so a contact with several numbers
					// keeps the last one returned.
					while (pCur.moveToNext()) {
						item.setNumber(pCur
								.getString(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
					}
					pCur.close();
					}catch(Exception e)
					{
						
					}

					
					contacts.add(item);
				}

				
			}
			}catch(NumberFormatException e)
			{
				e.printStackTrace();
			} catch(Exception e)
			{
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
		
		
	}

	ArrayList<ContactItem> getContacts() {
		
		return contacts;
	}
}
