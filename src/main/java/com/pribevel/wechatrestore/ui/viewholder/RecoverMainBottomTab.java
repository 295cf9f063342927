/*
 * Wires three tab views from the given root to one listener, which receives the tapped tab's index
 * in array order. Marking the selection is separate: setSelecteIndex only sets each view's
 * selected state and notifies no one, so callers update the look themselves after handling a tap.
 */
package com.pribevel.wechatrestore.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.pribevel.wechatrestore.ui.R;

/**
 * The bottom tabs of RecoverMainActivity: 0 conversations, 1 contacts, 2 images. A tap reports
 * its index to the listener; setSelecteIndex only marks a tab, without reporting.
 */
public class RecoverMainBottomTab {

    public interface TabIndexChangedListener {
        void onTabIndexChanged(int index);
    }

    private final View[] tabs;
    private TabIndexChangedListener tabIndexChangedListener;

    public RecoverMainBottomTab(ViewGroup root) {
        tabs = new View[]{root.findViewById(R.id.tabConversation), root.findViewById(R.id.tabAddressBook),
                root.findViewById(R.id.tabImages)};
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so each lambda keeps its own index.
            final int index = i;
            tabs[i].setOnClickListener(v -> {
                if (tabIndexChangedListener != null) {
                    tabIndexChangedListener.onTabIndexChanged(index);
                }
            });
        }
    }

    public void setTabIndexChangedListener(TabIndexChangedListener listener) {
        tabIndexChangedListener = listener;
    }

    public void setSelecteIndex(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }
}
