/*
 * Binds a list of BlockedContact entries to rows showing the name, phone, time, a random stock
 * avatar and a delete button. Deleting a row removes it from the in-memory list and, through
 * BlockDbAdapter.removeBlock, from storage, then refreshes the list.
 */
package com.renlerel.calllock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BlockedListAdapter  extends BaseAdapter {

    private List<BlockedContact> entries;
    private LayoutInflater inflater;
    /**
     * Avatar pool; one is picked at random on every bind, so a row's picture can change whenever
     * it is redrawn or scrolled back into view.
     */
    int[] avatarResIds = new int[] {
            R.drawable.profile_pic,
            R.drawable.profile_pic_1,
            R.drawable.profile_pic_2,
            R.drawable.profile_pic_3,
            R.drawable.profile_pic_4,
            R.drawable.profile_pic_5,
            R.drawable.profile_pic_6,
            R.drawable.profile_pic_7
    };
    Random random;

    BlockDbAdapter database;

    public BlockedListAdapter(Context context,
                              ArrayList<BlockedContact> entries,
                              BlockDbAdapter database) {
        inflater = LayoutInflater.from(context);
        random = new Random();

        // The list is kept by reference, so removals in the delete handler also change the
        // caller's list.
        this.entries = entries;
        this.database = database;
    }


    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public View getView(final int position,
                        View convertView,
                        ViewGroup container) {

        BlockedViewHolder holder;
        // Recycled rows reuse the holder stored in the view tag instead of repeating findViewById.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.blocklistadapter, null);
            holder = new BlockedViewHolder();
            holder.nameView = convertView.findViewById(R.id.contact_name);
            holder.phoneView = convertView.findViewById(R.id.phone);
            holder.timeView =  convertView.findViewById(R.id.time);
            holder.deleteButton = convertView.findViewById(R.id.delete);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.profile_pic_contacts);

            convertView.setTag(holder);
        }else{
            holder = (BlockedViewHolder) convertView.getTag();
        }

        holder.nameView.setText(entries.get(position).getName());
        holder.phoneView.setText(entries.get(position).getPhone());
        holder.timeView.setText(entries.get(position).getTime());
        holder.avatarView.setImageResource(avatarResIds[random.nextInt(avatarResIds.length)]);
        // A fresh listener is set on every bind, so a recycled row deletes the entry at its
        // current position rather than the one it showed before.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read the id before the entry is removed from the list.
                String id = entries.get(position).getId();
                entries.remove(position);
                database.removeBlock(id);
                // Redraws the rows so that the positions captured by the remaining listeners match
                // the shortened list.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public BlockedContact getItem(int i) {
        return entries.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so they shift after a delete.
        return i;
    }

    public class BlockedViewHolder {

        private TextView nameView;
        private TextView phoneView;
        private TextView timeView;
        ImageView deleteButton;
        ImageView avatarView;

    }
}
