/*
 * Shows one conversation's stored messages and lets the user delete a selection of them. onCreate
 * loads the messages for the bound identity's current role and the Intent's cid, and gives that
 * list to MessageListAdapter. A long press on a message row turns on the adapter's static
 * selection flag and shows the delete button. The delete button removes the selected items, clears
 * the flag and the count, and hides itself again.
 */
package com.zenvolio.core.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.chat.adapter.MessageListAdapter;
import com.zenvolio.core.chat.bean.MessageObj;
import com.zenvolio.core.database.handler.MessageHandler;

import java.util.List;

/** The chat screen: the stored messages of the conversation its Intent names, oldest first. */
public class ChatActivity extends SuperActivity {
    public static final String EXTRA_CID = "cid";
    public static final String EXTRA_FROM_OTHER_WORD = "fromOtherWord";
    public static final String EXTRA_TEMP_ID = "tempId";

    private List<MessageObj> messages;
    private MessageListAdapter adapter;
    private View deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // The role comes from the preference "role_id_" + bindIid, and it is 0 when no role is
        // stored for that identity.
        messages = MessageHandler.getMessageObjs(BaseApplication.getCurrentUserRole(getBindIid()).getId(),
                getIntent().getStringExtra(EXTRA_CID));
        // The static flag is reset before the adapter is built, so the first rows are drawn
        // without check boxes.
        MessageListAdapter.IS_SHOW_CHECKED = false; // the static flag outlives a screen left mid-selection
        adapter = new MessageListAdapter(this, messages);
        ListView listView = (ListView) findViewById(R.id.lvMessages);
        listView.setAdapter(adapter);
        deleteButton = findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(this);
    }

    public boolean isConversationFromOtherWord() {
        return getIntent().getBooleanExtra(EXTRA_FROM_OTHER_WORD, false);
    }

    public long getTempId() {
        // Returns -1 when the Intent carries no temp id.
        return getIntent().getLongExtra(EXTRA_TEMP_ID, -1);
    }

    /** "WIDTHxHEIGHT" of the bubble for that message's image, "" when its size is unknown. */
    public String getWxH(long tempID) {
        // The first message whose tempID matches decides the result. For example, a size of {300,
        // 200} from the adapter gives "300x200".
        for (MessageObj messageObj : messages) {
            if (messageObj.content.tempID == tempID) {
                int[] wh = MessageListAdapter.getProperWidthAndHeight(this, messageObj.content.body.imageUrl);
                return wh == null ? "" : wh[0] + "x" + wh[1];
            }
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        if (v == deleteButton) {
            // The static flag and the count are reset after the delete, so the next long press
            // starts a new selection.
            adapter.deleteSelectedItems();
            MessageListAdapter.IS_SHOW_CHECKED = false;
            adapter.delSelectedNumber = 0;
            deleteButton.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /** A long press on a message starts selecting, with that message checked. */
    @Override
    public boolean onLongClick(View v) {
        // Views without a MessageObj tag, and presses made while already selecting, return false,
        // so the long press is not consumed.
        if (!(v.getTag() instanceof MessageObj) || MessageListAdapter.IS_SHOW_CHECKED) {
            return false;
        }
        // The flag is set before the pressed message is checked and the list is redrawn, so every
        // row then shows its check box.
        MessageListAdapter.IS_SHOW_CHECKED = true;
        adapter.setCurrentCheckBoxStatus((MessageObj) v.getTag());
        deleteButton.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        return true;
    }
}
