/*
 * Shows a list of after-sales phone numbers fetched from the server and lets the user dial one.
 * onCreate sets the layout, builds the title bar and an empty list bound to an adapter, then
 * starts the request. The success callback fills the shared callNumbers list in place and notifies
 * the adapter, so the adapter and the item click handler both read that same list. Tapping a row
 * asks for confirmation and then opens the dialer with the number filled in.
 */
package com.rendania.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rendania.adapter.BaseListAdapter;
import com.rendania.api.NetworkCallback;
import com.rendania.api.OrgCodeHelper;
import com.rendania.app.BaseActivity;
import com.mh.library.bean.CallNumberBean;
import com.mh.library.util.StringUtil;
import com.mh.library.network.request.VehicleControlRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AfterSaleTellActivity extends BaseActivity {

    private TextView titleText;
    private TextView backText;
    /**
     * Owned by the activity and handed by reference to the adapter, so entries added later appear
     * without building a new adapter. It stays empty until the request returns.
     */
    List<CallNumberBean> callNumbers = new ArrayList<>();
    CallNumberAdapter adapter;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.after_sale_activity);
        initViews();
        // initViews must run first, because the network callback calls
        // adapter.notifyDataSetChanged and needs the adapter to exist.
        loadCallNumbers();
    }

    private void initViews(){
        // 显示“售后电话”标题文本
        titleText = (TextView) findViewById(R.id.tv_title_center);
        titleText.setText("售后电话");
        titleText.setVisibility(View.VISIBLE);

        // 显示返回标题文本
        backText = (TextView) findViewById(R.id.tv_title_back);
        backText.setVisibility(View.VISIBLE);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.lv_call_center);
        adapter = new CallNumberAdapter(this,callNumbers);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes callNumbers directly, which matches the tapped row because the
                // adapter renders the same list in the same order.
                final String number = callNumbers.get(position).getConfigContent();
                new AlertDialog.Builder(AfterSaleTellActivity.this).
                        setMessage("是否拨打此号码？").
                        setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_DIAL only opens the dialer with "tel:" plus the stored
                                // content filled in. The user still presses call, so no call
                                // permission is involved.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * 加载电话号码
     */
    private void loadCallNumbers() {
        VehicleControlRequest request = new VehicleControlRequest();
        // The request is scoped by the organisation code from OrgCodeHelper. The callback gets the
        // raw response text, which is parsed as a JSON array of objects with configName and
        // configContent.
        request.requestCallNumbers(OrgCodeHelper.getOrgCode(),new NetworkCallback() {
            @Override
            public void onSuccess(String returnMessage) {
                JSONArray attributeArray;
                try {
                    attributeArray = new JSONArray(returnMessage);
                    for (int i = 0; i < attributeArray.length(); i++) {
                        // Entries with an empty configContent are skipped whatever their name. An
                        // entry with content but no name gets the default label 售后电话, so every
                        // stored item has a number to dial.
                        if (!StringUtil.isEmpty(attributeArray.getJSONObject(i).getString("configName")) && !StringUtil.isEmpty(attributeArray.getJSONObject(i).getString("configContent"))) {
                            CallNumberBean number = new CallNumberBean();
                            number.setConfigName(attributeArray.getJSONObject(i).getString("configName"));
                            number.setConfigContent(attributeArray.getJSONObject(i).getString("configContent"));
                            callNumbers.add(number);
                        } else if (StringUtil.isEmpty(attributeArray.getJSONObject(i).getString("configName")) && !StringUtil.isEmpty(attributeArray.getJSONObject(i).getString("configContent"))) {
                            CallNumberBean number = new CallNumberBean();
                            number.setConfigName("售后电话");
                            number.setConfigContent(attributeArray.getJSONObject(i).getString("configContent"));
                            callNumbers.add(number);
                        }
                        // Runs once per array element, skipped ones included, so the list view
                        // refreshes after each element.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // getString throws when a key is absent, and the loop stops there. Entries
                    // added before the bad element stay in the list, and later ones are not read.
                    e.printStackTrace();
                }

            }

            // A failure leaves the list as it is, so the screen stays empty if nothing was loaded.
            @Override
            public void onError(int errorCode, String message) {

            }
        });

    }


    /**
     * Function 适配器
     */
    class CallNumberAdapter extends BaseListAdapter<CallNumberBean> {
        CallNumberAdapter(Context context, List<CallNumberBean> list) {
            super(context, list);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            final CallViewHolder holder;
            // A recycled row already carries its holder in its tag, so the two findViewById
            // lookups happen only when a row is first inflated.
            if (convertView == null) {
                holder = new CallViewHolder();
                convertView = inflater.inflate(R.layout.item_call_center, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_call_name);
                holder.numberText = (TextView) convertView.findViewById(R.id.tv_call_number);
                convertView.setTag(holder);
            } else {
                holder =  (CallViewHolder) convertView.getTag();
            }
            holder.nameText.setText(list.get(position).getConfigName());
            holder.numberText.setText(list.get(position).getConfigContent());

            return convertView;
        }
    }

    /**
     * Function ViewHolder 类
     */
    private static class CallViewHolder {
        TextView nameText;
        TextView numberText;
    }
}
