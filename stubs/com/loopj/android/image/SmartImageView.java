/*
 * Stand-in for SmartImageView (com.loopj.android.image), which no registry here serves: an
 * ImageView that shows a contact's photo from the contacts provider. Only the members the app
 * calls.
 */
package com.loopj.android.image;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class SmartImageView extends ImageView {
    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the photo of the contact with this id; nothing changes when it has none. */
    public void a(long contactId, boolean preferHighres) {
        InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(getContext().getContentResolver(),
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), preferHighres);
        if (photo != null) {
            setImageBitmap(BitmapFactory.decodeStream(photo));
        }
    }
}
