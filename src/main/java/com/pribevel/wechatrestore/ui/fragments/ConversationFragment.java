/*
 * Lists the current account's conversations in the order getConversations returns them. Each row
 * shows the name, the content as VipTextProcessor renders it, and the time in the device's locale.
 * With no current account data, the bare layout comes back. A tap opens that conversation's
 * messages through the hosting BaseActivity.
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

import com.pribevel.wechatrestore.core.beans.Conversation;
import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.services.TextProcessor;
import com.pribevel.wechatrestore.core.services.VipTextProcessor;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current account's conversations, newest first; a tap opens its messages.
 */
public class ConversationFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        UserData userData = AppData.getCurrentUserData();
        if (userData == null) {
            return view;
        }
        TextProcessor textProcessor = new VipTextProcessor();
        // One formatter serves all rows; SimpleDateFormat is not thread-safe, but getView runs on
        // the main thread only.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        ListView lvItems = view.findViewById(R.id.lvItems);
        lvItems.setEmptyView(view.findViewById(R.id.tvEmpty));
        lvItems.setAdapter(new ArrayAdapter<Conversation>(inflater.getContext(), R.layout.lv_conversation, userData.getConversations()) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View row = convertView != null ? convertView : inflater.inflate(R.layout.lv_conversation, parent, false);
                // The conversation time is passed to Date as milliseconds since the epoch, so a
                // value in seconds would show a date in January 1970.
                Conversation conversation = getItem(position);
                ((TextView) row.findViewById(R.id.tvConversationName)).setText(conversation.getDisplayName());
                ((TextView) row.findViewById(R.id.tvConversationContent)).setText(textProcessor.processContent(conversation.getContent()));
                ((TextView) row.findViewById(R.id.tvConversationTime)).setText(format.format(new Date(conversation.getConversationTime())));
                return row;
            }
        });
        lvItems.setOnItemClickListener((parent, v, position, id) -> {
            // getItemAtPosition returns the adapter's item, so the cast matches the ArrayAdapter's
            // element type.
            Conversation conversation = (Conversation) parent.getItemAtPosition(position);
            ((BaseActivity) getActivity()).goChatMessageActivity(conversation.getUsername(), false);
        });
        return view;
    }
}
