/*
 * Builds one list row per phone book entry for a contact-info dialog, showing the entry's contact
 * data and a type label. Rows are inflated once and reused through a ViewHolder kept in the view's
 * tag. Each row also carries its raw contact data under a separate tag key, so code holding the
 * row view can read it back.
 */
package dk.torrodex.android.motiondetectorpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dk.torrodex.android.motiondetectorpro.activity.R;
import dk.torrodex.android.motiondetectorpro.model.PhoneBookItem;
import dk.torrodex.android.motiondetectorpro.service.ContactSelectionService;

import java.util.List;

public class ContactInfoDialogAdapter extends BaseAdapter {
    final private List<PhoneBookItem> mPhoneBookItems;
    final private LayoutInflater mLayoutInflater;
    final private ContactSelectionService mContactSelectionService;

    public ContactInfoDialogAdapter(Context context, List<PhoneBookItem> phoneBookDatabaseItems) {
        this.mPhoneBookItems = phoneBookDatabaseItems;
        mLayoutInflater = LayoutInflater.from(context);
        mContactSelectionService = new ContactSelectionService(context);

    }

    @Override
    public int getCount() {
        return mPhoneBookItems.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns only the entry's name, not the PhoneBookItem itself, so callers of getItem get a
        // String.
        return mPhoneBookItems.get(i).getName();
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are stable only while the list order stays
        // unchanged.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_contact_data, parent, false);
        }
        // A recycled view already holds a ViewHolder in its default tag, so findViewById runs only
        // on the first bind of each inflated view.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.contactDataTextView = (TextView) convertView.findViewById(R.id.itemContactData);
            viewHolder.contactTypeTextView = (TextView) convertView.findViewById(R.id.itemContactType);
            convertView.setTag(viewHolder);
        }
        // This is a keyed tag, separate from the ViewHolder tag, and it is refreshed on every bind
        // so a reused row never keeps data from its previous position.
        convertView.setTag(R.id.tag_contact_data, mPhoneBookItems.get(i).getContactData());

        viewHolder.contactDataTextView.setText(mPhoneBookItems.get(i).getContactData());
        // The stored type value is not shown directly; ContactSelectionService.getType turns it
        // into the text for the type column.
        viewHolder.contactTypeTextView.setText(mContactSelectionService.getType(mPhoneBookItems.get(i).getType()));
        return convertView;
    }

    public static class ViewHolder {
        TextView contactDataTextView;
        TextView contactTypeTextView;
    }

}
