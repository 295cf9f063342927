/*
 * Lists the current account's contacts, each row showing the display name and the username as
 * VipTextProcessor renders it. With no current account data, the inflated layout comes back with
 * no adapter and no click handling. Tapping a row asks the hosting BaseActivity to open that
 * contact's info screen.
 */
package com.pribevel.wechatrestore.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pribevel.wechatrestore.core.beans.Contact;
import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.services.TextProcessor;
import com.pribevel.wechatrestore.core.services.VipTextProcessor;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;

/**
 * The current account's contacts; a tap opens the contact's info.
 */
public class AddressBookFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the chat list layout, which supplies the ListView and the text shown when the
        // list is empty.
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        UserData userData = AppData.getCurrentUserData();
        if (userData == null) {
            return view;
        }
        TextProcessor textProcessor = new VipTextProcessor();
        ListView lvItems = view.findViewById(R.id.lvItems);
        lvItems.setEmptyView(view.findViewById(R.id.tvEmpty));
        // getView is overridden because ArrayAdapter on its own fills only a single TextView; rows
        // are recycled through convertView.
        lvItems.setAdapter(new ArrayAdapter<Contact>(inflater.getContext(), R.layout.lv_contact, userData.getContacts()) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View row = convertView != null ? convertView : inflater.inflate(R.layout.lv_contact, parent, false);
                Contact contact = getItem(position);
                ((TextView) row.findViewById(R.id.tvContactName)).setText(contact.getDisplayName());
                ((TextView) row.findViewById(R.id.tvContactUsername)).setText(textProcessor.processUsername(contact.getUsername()));
                return row;
            }
        });
        lvItems.setOnItemClickListener((parent, v, position, id) -> {
            // The host activity must be a BaseActivity, or the cast fails; false is passed as on
            // the conversation list.
            Contact contact = (Contact) parent.getItemAtPosition(position);
            ((BaseActivity) getActivity()).goContactInfoActivity(contact.getUsername(), false);
        });
        return view;
    }
}
