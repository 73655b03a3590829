/*
 * Binds each AlbumListRow to a recycled or newly inflated listlayout_album view, showing the row's
 * icon and text and attaching the row's own click listener to the inner row layout rather than the
 * whole item.
 */
package cn.galvitro.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.R;

import java.util.List;

public class AlbumListArrayAdapter extends ArrayAdapter<AlbumListRow> {
    private LayoutInflater inflater;
    private List<AlbumListRow> rows;

    public AlbumListArrayAdapter(Context context, int resourceIdOfListLayout, List<AlbumListRow> rows) {
        super(context, resourceIdOfListLayout, rows);
        this.rows = rows;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is rebound in full, including its click listener, so it never keeps the
        // previous row's icon, text or handler.
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.listlayout_album, null);
        }

        // position indexes the same list passed to the constructor.
        AlbumListRow row = rows.get(position);

        ImageView image = (ImageView) view.findViewById(R.id.album_list_icon);
        image.setImageDrawable(row.getIcon());

        TextView text = (TextView) view.findViewById(R.id.album_list_text);
        text.setText(row.getText());

        LinearLayout viewRow = (LinearLayout) view.findViewById(R.id.album_list_row);
        viewRow.setOnClickListener(row.getOnClickListener());
        return view;
    }


}
