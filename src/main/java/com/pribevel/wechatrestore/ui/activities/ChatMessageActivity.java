/*
 * initView checks the shared account, the extra and membership. It then reads the talker's
 * messages on the database thread and hands them to showMessages on the UI thread. showMessages
 * builds the list adapter, the tap handler for pictures and the initial scroll, and getMessageText
 * turns each message type into its row text.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribevel.wechatrestore.core.beans.ChatMessage;
import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The messages with the talker in the "talker" extra. Only for users who may view chats
 * (CacheUtil.canViewChat); everybody else is sent to buy membership.
 */
public class ChatMessageActivity extends BaseActivity {

    private UserData userData;
    private ListView lvMessages;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_message;
    }

    @Override
    protected void initView() {
        userData = AppData.getCurrentUserData();
        String talker = getIntent().getStringExtra("talker");
        // Both the shared account and the extra are required. AppData is empty after a process
        // restart, so in that case the screen simply closes.
        if (userData == null || talker == null) {
            finish();
            return;
        }
        if (!CacheUtil.canViewChat()) {
            showToast("开通会员后才能查看聊天记录");
            // Returns before the list is set up, so no messages are read for users without the
            // right.
            goBuyVipActivity(true);
            return;
        }
        setToolbarTitle(userData.getDisplayName(talker)).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        lvMessages = findViewById(R.id.lvMessages);
        // The empty view shows while no adapter is set and when the list is empty, so a failed
        // read also ends on it.
        lvMessages.setEmptyView(findViewById(R.id.tvEmpty));
        ThreadUtil.runDbThread(() -> {
            try {
                List<ChatMessage> messages = userData.getMessages(talker);
                runOnUiThread(() -> showMessages(messages));
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> showToast("读取聊天记录失败"));
            }
        });
    }

    private void showMessages(List<ChatMessage> messages) {
        // The read may finish after the user has left, so views of a finishing or destroyed
        // activity are not touched.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // One formatter per list, shared by all rows and used only on the UI thread from getView.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        lvMessages.setAdapter(new ArrayAdapter<ChatMessage>(this, R.layout.lv_chat_message, messages) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Rows are recycled, so gravity, text and bubble colour are set for every row, not
                // just new ones. The row layout's root must be a LinearLayout for the cast to
                // work.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.lv_chat_message, parent, false);
                ChatMessage message = getItem(position);
                ((LinearLayout) row).setGravity(message.isSend() ? Gravity.END : Gravity.START);
                ((TextView) row.findViewById(R.id.tvMessageTime)).setText(format.format(new Date(message.getCreateTime())));
                TextView tvContent = row.findViewById(R.id.tvMessageContent);
                tvContent.setText(getMessageText(message));
                tvContent.setBackgroundColor(ContextCompat.getColor(getContext(),
                        message.isSend() ? R.color.chat_bubble_send : R.color.chat_bubble_receive));
                return row;
            }
        });
        lvMessages.setOnItemClickListener((parent, view, position, id) -> {
            ChatMessage message = (ChatMessage) parent.getItemAtPosition(position);
            // Only picture messages react to a tap. The picture is looked up in the backup by its
            // path, and null means the backup does not have it.
            if (message.getType() == ChatMessage.TYPE_IMAGE) {
                File image = userData.getImageFile(message.getImgPath());
                if (image != null) {
                    goImageViewActivity(image.getAbsolutePath(), false, false);
                } else {
                    showToast("备份中没有这张图片");
                }
            }
        });
        // Scrolls to the last message. This is skipped for an empty list, where the index would be
        // -1.
        if (!messages.isEmpty()) {
            lvMessages.setSelection(messages.size() - 1);
        }
    }

    private static String getMessageText(ChatMessage message) {
        // Text and system messages show their content. Every other known type shows a bracketed
        // label, and an unknown type falls back to [消息].
        switch (message.getType()) {
            case ChatMessage.TYPE_TEXT:
            case ChatMessage.TYPE_SYSTEM:
                return message.getContent();
            case ChatMessage.TYPE_IMAGE:
                return "[图片]";
            case ChatMessage.TYPE_VOICE:
                return "[语音]";
            case ChatMessage.TYPE_VIDEO:
                return "[视频]";
            case ChatMessage.TYPE_EMOJI:
                return "[表情]";
            case ChatMessage.TYPE_APP:
                return "[链接/文件]";
            default:
                return "[消息]";
        }
    }
}
