/*
 * Shows the message box: a new-message count read once from a cache file and then deleted, and a
 * two-line list built from every push message stored through MessageService. Each row's title
 * comes from the PushMessage event named in the record. Its second line joins the message's
 * content, if any, with the receive date.
 */
package com.evderio.vip.android.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.Messaging;
import com.evderio.vip.android.beans.MyPushMessage;
import com.evderio.vip.android.db.MessageService;
import com.evderio.vip.utils.FileUtils;
import com.evderio.vip.utils.JSONUtils;
import com.synetec.evderio.webservice.PushMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息盒子：本地保存的资产消息，新消息数读后清零
 */
public class MessageBoxFragment extends ActionBarFragment {

    public static final String PUSH_MSG_MY_ASSET_FILE_NAME = "PUSH_MSG_MY_ASSET_FILE_NAME.dat";

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.message_box_title));
        return inflater.inflate(R.layout.fragment_message_box, null, false);
    }

    @Override
    public void initViews(View contentView) {
        Messaging messaging = (Messaging) FileUtils.getInstance().getObjectFromCacheFile(PUSH_MSG_MY_ASSET_FILE_NAME);
        // Deleting the file right after reading it shows the count only once; opening the page
        // again shows 0 unless the file is written again.
        FileUtils.getInstance().removeCacheFile(PUSH_MSG_MY_ASSET_FILE_NAME);
        ((TextView) contentView.findViewById(R.id.message_box_count)).setText(
                getString(R.string.message_box_count, messaging == null ? 0 : messaging.getCount()));

        List<Map<String, String>> rows = new ArrayList<>();
        try {
            for (MyPushMessage m : MessageService.getInstance(getContext()).select(MyPushMessage.class, null)) {
                Map<String, String> row = new HashMap<>();
                // valueOf throws for an event name not in PushMessage.Event; the catch below then
                // stops the loop, and only the rows built before it are listed.
                row.put("title", PushMessage.Event.valueOf(m.getEventName()).title);
                Map data = m.getData() == null ? null : JSONUtils.toBean(m.getData(), Map.class);
                // With content, the line reads the content, two spaces, then the date; without
                // content, just the date.
                String content = data == null || data.get("content") == null ? "" : data.get("content") + "  ";
                row.put("text", content + DATE_FORMAT.format(m.getRecdate()));
                // Inserting at index 0 reverses the select order; e.g. stored A, B, C are listed
                // as C, B, A.
                rows.add(0, row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ListView) contentView.findViewById(R.id.message_box_list)).setAdapter(new SimpleAdapter(getContext(), rows,
                android.R.layout.simple_list_item_2, new String[]{"title", "text"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
