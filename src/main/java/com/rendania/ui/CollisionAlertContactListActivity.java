/*
 * Lists the collision-alert contacts of the current vehicle and lets the user add or delete them.
 * onCreate binds views, builds the adapter around trescueTelephones in initViews, and then
 * loadContacts refills that list from the server. The title-bar add icon opens the add screen for
 * a result unless two contacts are already shown, and onActivityResult appends the returned
 * contact. Tapping a row opens an action dialog and then a confirm dialog. The row is removed only
 * after the server confirms the delete.
 */
package com.rendania.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.rendania.adapter.CollisionContactAdapter;
import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.mh.library.bean.TrescueTelephone;
import com.mh.library.util.LogUtils;
import com.mh.library.util.ToastUtil;
import com.mh.library.network.JsonParser;
import com.mh.library.network.request.TelephoneApi;
import com.mh.library.view.ActionDialog;

import java.util.ArrayList;
import java.util.List;

public class CollisionAlertContactListActivity extends BaseActivity {

    @BindView(R.id.iv_title_right)
    ImageView ivTitleRight;
    @BindView(R.id.recy_collision_contact)
    RecyclerView recyCollisionContact;
    @BindView(R.id.tv_title_back)
    TextView tvTitleBack;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;

    /**
     * Created once in initViews and handed to the adapter. Later loads clear and refill this same
     * list instead of replacing it, so the adapter keeps reading it.
     */
    private List<TrescueTelephone> trescueTelephones;
    private CollisionContactAdapter collisionContactAdapter;

    @OnClick({R.id.iv_title_right, R.id.tv_title_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_title_right:
                //添加联系人
                if (trescueTelephones.size() > 1) {
                    new AlertDialog.Builder(CollisionAlertContactListActivity.this)
                            .setMessage("只能添加两个联系人").setNegativeButton("确定", null).show();
                } else {
                    // Request code 100 must match the check in onActivityResult, or the returned
                    // contact is ignored.
                    openPageForResult(CollisionAlertContactAddActivity.class, 100);
                }
                break;
            case R.id.tv_title_back:
                //返回
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_collision_alert_contact_list);
        ButterKnife.bind(this);
        initViews();
        // Runs after initViews because onSuccess fills the list and notifies the
        // adapter created there.
        loadContacts();
    }

    private void initViews() {
        tvTitleCenter.setText("碰撞提醒");
        ivTitleRight.setImageResource(R.drawable.add_remote_icon);

        trescueTelephones = new ArrayList<TrescueTelephone>();
        collisionContactAdapter = new CollisionContactAdapter(R.layout.item_alert_contact, trescueTelephones);
        recyCollisionContact.setAdapter(collisionContactAdapter);
        recyCollisionContact.setLayoutManager(new LinearLayoutManager(this));
        recyCollisionContact.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        collisionContactAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                new ActionDialog(CollisionAlertContactListActivity.this)
                        .addItem("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDelete(position);
                            }

                        }).show();
            }
        });
    }

    private void loadContacts() {
        new TelephoneApi().getContacts(AppContext.userCarsMessage.getVehicleId(),
                new NetworkCallback(CollisionAlertContactListActivity.this) {

                    @Override
                    public void onSuccess(String data) {
                        LogUtils.debug(getLocalClassName(), "result=" + data);
                        // Clearing first makes a reload replace the rows rather than append
                        // duplicates.
                        trescueTelephones.clear();
                        trescueTelephones.addAll(
                                JsonParser.parse(data, new TypeToken<List<TrescueTelephone>>() {
                                })
                        );
                        collisionContactAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int statusCode, String data) {
                        // Load failures are only logged, and the list keeps its previous rows,
                        // which are empty on the first load.
                        LogUtils.debug(getLocalClassName(), "statusCode=" + statusCode + ",data=" + data);
                    }
                });
    }

    private void confirmDelete(final int position) {
        new AlertDialog.Builder(CollisionAlertContactListActivity.this).setTitle("删除联系人")
                .setMessage("是否删除" + trescueTelephones.get(position).getPhoneName())
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteContact(position);
                    }
                })
                .show();
    }

    private void deleteContact(final int position) {
        new TelephoneApi().deleteContact(AppContext.userCarsMessage.getVehicleId(),
                trescueTelephones.get(position).getPhoneNumber(),
                new NetworkCallback(CollisionAlertContactListActivity.this) {

                    @Override
                    public void onSuccess(String data) {
                        // The row is removed only after the server confirms, so a failed delete
                        // leaves it in place and shows the response body.
                        collisionContactAdapter.remove(position);
                        LogUtils.debug(getLocalClassName(), "result=" + data);
                        ToastUtil.show("删除成功");
                    }

                    @Override
                    public void onError(int statusCode, String data) {
                        LogUtils.debug(getLocalClassName(), "statusCode=" + statusCode + ",data=" + data);
                        ToastUtil.show(data);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // All three checks must hold. Back or cancel on the add screen sets no result, so nothing
        // is appended. A new contact is appended locally without reloading from the server.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            TrescueTelephone trescueTelephone = (TrescueTelephone) data.getSerializableExtra("trescueTelephone");
            collisionContactAdapter.addData(trescueTelephone);
        }
    }
}
