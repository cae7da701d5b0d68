/*
 * Backs a searchable contact picker whose rows show an avatar and a display name. ContactFilter
 * queries the contact DAO with the typed text, orders the hits with ConversationManager's
 * read-time sort and clears their school, department and type. publishResults then replaces the
 * contents of persons and reports the new size to OnCountChangedListener. getView binds rows from
 * persons through a ViewHolder stored as the view tag.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.gartetor.util.ActivityUtils;
import com.gartetor.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactPickerAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * This is the only data source for the adapter; publishResults clears and refills it in place
     * rather than replacing the object.
     */
    private List<ContactPersonInfo> persons = new ArrayList<>();
    private Filter filter;
    private ContactPersonInfoDao contactManager;
    private OnCountChangedListener listener;

    public ContactPickerAdapter(Context context) {
        this.context = context;
        contactManager = ContactPersonInfoDao.getInstance(context);
        filter = new ContactFilter();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }


    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across filter results.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView((ContactPersonInfo) getItem(position), convertView);
    }

    public void setOnCountChangedListener(OnCountChangedListener listener) {
        this.listener = listener;
    }

    private class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Android's Filter runs performFiltering on a worker thread, so the DAO query and the
            // sort stay off the UI thread.
            List<ContactPersonInfo> persons =
                    contactManager.searchPersonsGrouped(charSequence.toString());
            ConversationManager.getInstance(context).sortContactsByReadTime(persons);
            for (ContactPersonInfo cp : persons) {
                // These fields are cleared on the objects the DAO returned before the results are
                // published.
                cp.setSchoolname(null);
                cp.setDept(null);
                cp.setType(0);
            }
            FilterResults results = new FilterResults();
            results.count = persons.size();
            results.values = persons;
            return results;
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Any view that turns a chosen result into text gets an empty string, so picking a
            // contact leaves no name in the input field.
            return "";
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // A null result or an empty query leaves persons as it was and reports a count of 0.
            // For example, clearing the search box keeps the old rows in the list but tells the
            // listener 0.
            if (filterResults == null || TextUtils.isEmpty(charSequence)) {
                if (listener != null) {
                    listener.onCountChanged(0);
                }
                return;
            }
            // Android's Filter calls publishResults on the UI thread, so persons is only changed
            // there while getView reads it.
            persons.clear();
            List<ContactPersonInfo> values = (List<ContactPersonInfo>) filterResults.values;
            persons.addAll(values);
            if (listener != null) {
                listener.onCountChanged(values.size());
            }
        }
    }

    static interface OnPersonSelectListener {
        void onPersonSelected(ContactPersonInfo cp);
    }

    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }

    /**
     * The first inflation stores a ViewHolder as the tag, and recycled views take it back with
     * getTag, so findViewById runs once per row view.
     */
    private View bindView(final ContactPersonInfo person, View convertView) {
        View view = null;
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null root means the row layout's own layout params are not applied
            // here.
            view = LayoutInflater.from(context).inflate(R.layout.item_notice_person, null);
            viewHolder.avatar = (CircleImageView) view.findViewById(R.id.ivPhoto);
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // The user head drawable is passed to loadImage as the placeholder image.
        ActivityUtils.loadImage(context, person.getPic(), viewHolder.avatar, R.drawable.icon_user_head_portrait);
        viewHolder.nameView.setText(person.getShowName(context));
        return view;
    }


    static class ViewHolder {
        CircleImageView avatar;
        TextView nameView;
    }
}
