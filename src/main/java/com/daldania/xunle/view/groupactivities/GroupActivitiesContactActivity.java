/*
 * Fills a multiple-choice list from the phone's address book and from name and phone pairs typed
 * below it. addContact appends to the contacts list and to the adapter's rows together, so a list
 * position names the same contact in both. That lets the checked positions the ListView reports be
 * mapped back to Contact objects when OK is pressed.
 */
package com.daldania.xunle.view.groupactivities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.model.group.Contact;
import com.daldania.xunle.view.AbstractActivity;

import java.util.ArrayList;

/**
 * Picks the contacts of a group activity from the address book, or typed in; hands back the
 * checked ones as CONTACT_LIST. A contact's id is "name-phone", the form the server keeps.
 */
public class GroupActivitiesContactActivity extends AbstractActivity {
    /**
     * Same order and length as the adapter's rows; only addContact writes to either.
     */
    private final ArrayList<Contact> contacts = new ArrayList<Contact>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_activities_contact_activity);
        listView = (ListView) findViewById(R.id.group_activities_contact_listview);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice);
        listView.setAdapter(adapter);
        loadAddressBook();
        findViewById(R.id.group_activities_contact_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText name = (EditText) findViewById(R.id.group_activities_contact_name);
                EditText phone = (EditText) findViewById(R.id.group_activities_contact_phone);
                if (TextUtils.isEmpty(name.getText()) || TextUtils.isEmpty(phone.getText())) {
                    ToastUtils.showToast("请填写姓名和电话", GroupActivitiesContactActivity.this);
                    return;
                }
                addContact(name.getText().toString().trim(), phone.getText().toString().trim());
                // The new contact is the last row, so its index is the size minus one; it starts
                // checked because the user just typed it.
                listView.setItemChecked(contacts.size() - 1, true);
                name.setText("");
                phone.setText("");
            }
        });
        findViewById(R.id.group_activities_contact_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Contact> picked = new ArrayList<Contact>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                // Positions that were never checked read as false from the sparse array, so
                // unchecked rows and untouched rows are both skipped.
                for (int i = 0; i < contacts.size(); i++) {
                    if (checked.get(i)) {
                        picked.add(contacts.get(i));
                    }
                }
                // Nothing is returned until at least one row is checked.
                if (picked.isEmpty()) {
                    ToastUtils.showToast("请选择联系人", GroupActivitiesContactActivity.this);
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("CONTACT_LIST", picked));
                finish();
            }
        });
    }

    private void loadAddressBook() {
        Cursor cursor = null;
        try {
            // The query returns one row per phone number, so a person with two numbers becomes two
            // contacts.
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            // A null cursor is treated as an empty address book.
            while (cursor != null && cursor.moveToNext()) {
                addContact(cursor.getString(0), cursor.getString(1));
            }
        } catch (SecurityException e) {
            // no permission to read the address book: contacts are typed in
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds one contact to the end of the list and its label to the adapter; typed entries and
     * address-book entries both go through here.
     */
    private void addContact(String name, String phone) {
        Contact contact = new Contact();
        contact.setName(name);
        contact.setValue(phone);
        // Name "A" with phone "100" gives the id "A-100"; adding the same pair twice gives two
        // contacts with equal ids.
        contact.setId(name + "-" + phone);
        contacts.add(contact);
        adapter.add(name + "  " + phone);
    }

    public void onClickBack(View view) {
        finish();
    }
}
