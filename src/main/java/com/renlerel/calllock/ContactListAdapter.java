/*
 * Shows a checkable contact list with alphabetical section letters and, for each row, either a
 * photo or a coloured letter avatar. setContacts must supply the list before the adapter is
 * attached, since getCount reads it directly. Checking a row, by tapping either the row or its
 * checkbox, writes the state back into the ContactItem. Every bind reads that state back, so
 * checks survive view recycling and can be collected through getContacts.
 */
package com.renlerel.calllock;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {

    private List<ContactItem> contacts;
    private LayoutInflater inflater;

    public ContactListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if setContacts has not been called yet.
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ContactViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contactlistadapter, null);
            holder = new ContactViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
            holder.sectionView = (TextView) convertView.findViewById(R.id.contact_section);
            holder.avatarView = (SmartImageView) convertView.findViewById(R.id.profile_pic_contacts);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        ContactItem item = contacts.get(position);
        final CheckBox checkBox = holder.checkBox;
        // The checked state is restored from the model on every bind, so a recycled checkbox does
        // not keep another contact's state.
        checkBox.setChecked(item.isChecked());
        holder.setName(item.getName());

        // A header letter appears when a row starts a new first letter, compared without regard to
        // case. For the names "alice", "Bob", "bill" the rows show A, B and then a hidden header.
        // INVISIBLE rather than GONE keeps every row the same height.
        if (position == 0 || Character.toUpperCase(item.getName().charAt(0)) != Character.toUpperCase(contacts.get(position - 1).getName().charAt(0))) {
            try {
                holder.sectionView.setVisibility(View.VISIBLE);
                holder.setSection("" + Character.toUpperCase(item.getName().charAt(0)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                holder.sectionView.setVisibility(View.INVISIBLE);
                holder.setSection("" + Character.toUpperCase(item.getName().charAt(0)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A photo flag of exactly 1 loads the stored avatar by contact id; any other value falls
        // back to a letter avatar.
        if (item.getPhoto() == 1) {
            holder.loadAvatarById(item.getId());
        } else {
            holder.setLetterAvatar(item.getName());
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the row toggles the box and copies the new state to the item
                // at this position.
                checkBox.toggle();
                contacts.get(position).setChecked(checkBox.isChecked());
            }
        });

        // The tag is rewritten on each bind so the checkbox listener finds the row it currently
        // shows.
        checkBox.setTag(position);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                                CheckBox check = (CheckBox)v;
                int present = Integer.parseInt(checkBox.getTag().toString());
                contacts.get(present).setChecked(check.isChecked());
            }
        });

        return convertView;
    }

    public void setContacts(List<ContactItem> contacts) {
        this.contacts = contacts;
    }

    List<ContactItem> getContacts() {
        return contacts;
    }

    public class ContactViewHolder {

        private TextView nameView;
        TextView sectionView;
        private SmartImageView avatarView;
        CheckBox checkBox;

        /**
         * Create an avatar from contact name initial and background color.
         */
        void setLetterAvatar(String firstInitial) {
            // The parameter holds the full name, and only its first character is drawn; any
            // exception, such as one from an empty name, falls back to a stock picture.
            try {
                int letterAvatarColor = ColorGenerator.PALETTE.getRandomColor();
                TextDrawable.Builder mDrawableBuilder = TextDrawable.builder().beginConfig();
                mDrawableBuilder.textColor(Color.WHITE);
                mDrawableBuilder.useFont(Typeface.DEFAULT);
                mDrawableBuilder.toUpperCase();

                TextDrawable drawable = mDrawableBuilder.endConfig().build("" + firstInitial.charAt(0), letterAvatarColor);
                avatarView.setImageDrawable(drawable);
            } catch (Exception e) {
                avatarView.setImageResource(R.drawable.profile_pic_1);
                e.printStackTrace();
            }
        }

        public void setSection(String section) {
            sectionView.setText(section);
        }

        public void setName(String name) {
            nameView.setText(name);
        }

        public void loadAvatarById(String contactId) {
            // contactId must parse as a long, otherwise NumberFormatException is thrown.
            avatarView.a(Long.parseLong(contactId), true);
        }
    }
}
