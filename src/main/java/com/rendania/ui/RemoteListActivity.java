/*
 * Shows the key list of the car currently chosen in AppContext.userCarsMessage and lets the user
 * delete or rename a key, or open the add page when fewer than two keys are bound. A tap on a row
 * stores its position in selectedIndex. The delete and rename paths read that index later against
 * the same car's key list, so the list and the adapter rows must stay in the same order.
 * Successful server replies change the car's key list and then refresh the adapter. onRestart
 * reloads the cars from the server and rebinds the adapter to the chosen car's keys.
 */
package com.rendania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.rendania.adapter.RemoteListAdapter;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.mh.library.bean.Keyinfo;
import com.mh.library.bean.UserCarsMessage;
import com.mh.library.network.JsonParser;
import com.mh.library.network.api.KeyApi;
import com.mh.library.network.api.TripRouteApi;
import com.mh.library.util.ListUtil;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.view.ActionDialog;
import com.mh.library.view.InputDialog;

import java.util.List;

public class RemoteListActivity extends BaseActivity {
    @BindView(R.id.tv_title_back)
    TextView tvTitleBack;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.iv_title_right)
    ImageView ivTitleRight;
    @BindView(R.id.rcv_remote_list)
    RecyclerView rcvRemoteList;

    /**
     * Built in initViews over the chosen car's key list; refreshed by notifyItemChanged after a
     * rename and by setNewData after a delete or reload.
     */
    private RemoteListAdapter remoteAdapter;
    @BindView(R.id.parent)
    LinearLayout parent;
    /**
     * A single InputDialog is reused for every rename, and its text is read back inside the
     * confirm listener.
     */
    private InputDialog inputDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_remote_list);
        // Binding must follow setContentView so the annotated fields find their views; initViews
        // uses them right after.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        tvTitleCenter.setText("钥匙管理");
        ivTitleRight.setImageResource(R.drawable.add_remote_icon);
        // Rows come from the car held in AppContext at creation time; a later reload in
        // fetchKeyList swaps them through setNewData.
        List<Keyinfo> list = AppContext.userCarsMessage.getKeyinfos();
        remoteAdapter = new RemoteListAdapter(R.layout.item_remote, list);
        rcvRemoteList.setAdapter(remoteAdapter);
        rcvRemoteList.setLayoutManager(new LinearLayoutManager(this));
        rcvRemoteList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        inputDialog=new InputDialog();
        remoteAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is stored because the dialog handlers run later and take no
                // position argument; they read selectedIndex instead.
                selectedIndex = position;
                //调用对话框
                showOptionsDialog();
            }
        });
    }

    /**
     * Two-entry action sheet: "删除" (delete) goes through a confirm dialog first, and "修改名称"
     * (rename) opens the input dialog.
     */
    private void showOptionsDialog() {
        new ActionDialog(this)
                .addItem("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteConfirm();
                    }
                })
                .addItem("修改名称", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRenameDialog();
                    }
                })
                .show();
    }
    /**
     * Sends the new alias through KeyApi.bind for the given vehicle and key code. On success it
     * sets the alias on the key at index in the chosen car's list and redraws only that row. On
     * error it shows a toast and changes nothing. alias and index are final so the anonymous
     * callback can capture them.
     */
    private void updateKeyAlias(String vehicleId, String keyCode, final String alias, final int index) {
        new KeyApi().bind(vehicleId, keyCode, alias, new NetworkCallback(this) {
            @Override
            public void onSuccess(String json) {
                AppContext.backgroundSaved = false;
                AppContext.userCarsMessage.getKeyinfos().get(index).setAliasName(alias);
                remoteAdapter.notifyItemChanged(index);
                ToastUtil.show(RemoteListActivity.this,"修改成功");
            }

            @Override
            public void onError(int status, String message) {
                ToastUtil.show(RemoteListActivity.this,"修改失败");
            }
        });
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads whenever the activity comes back into view, for example after returning from
        // RemoteAddActivity, so the server's current key list is shown.
        fetchKeyList();
    }
    /**
     * Fetches the user's cars and, when the reply is not empty, replaces AppContext.userCarsList
     * and makes the car whose choseFlag equals "1" the current userCarsMessage. If several cars
     * match, the last one wins. If none match, the previous userCarsMessage stays. An empty reply
     * leaves both shared values as they were.
     */
    private void fetchKeyList(){
        TripRouteApi api = new TripRouteApi();
        api.queryUserCars("7317771", new NetworkCallback(this) {
            @Override
            public void onSuccess(String json) {
                List<UserCarsMessage> list = JsonParser.parse(json, new TypeToken<List<UserCarsMessage>>() {
                });
                if (!ListUtil.isEmpty(list)) {
                    AppContext.userCarsList.clear();
                    AppContext.userCarsList.addAll(list);
                    for (int i = 0; i < AppContext.userCarsList.size(); i++) {
                        if (StringUtil.isEqual(AppContext.userCarsList.get(i).getChoseFlag(), "1")) {
                            AppContext.userCarsMessage = AppContext.userCarsList.get(i);
                        }
                    }
                }

                // Runs whether or not the reply held cars, so after any successful reply the
                // adapter shows the current car's keys.
                remoteAdapter.setNewData(AppContext.userCarsMessage.getKeyinfos());

            }

            @Override
            public void onError(int status, String message) {
                // Errors go to the shared ErrorHandler with this activity; the list is left
                // unchanged.
                ErrorHandler.handle(8,RemoteListActivity.this, status, message);
            }
        });
    }

    @OnClick({R.id.tv_title_back, R.id.iv_title_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_title_back:
                finish();
                break;
            case R.id.iv_title_right:
                // Limit on bound keys: with one key, size() is 1 and the add page opens; with two
                // or more, a dialog saying only two LCD keys can be bound is shown instead.
                if (AppContext.userCarsMessage.getKeyinfos().size()>1){
                    new AlertDialog.Builder(this)
                            .setMessage("只能绑定两把液晶钥匙")
                            .setNegativeButton("确定",null)
                            .show();
                }else {
                    openPage(RemoteAddActivity.class);
                }

                break;
        }
    }

    /**
     * Row position last tapped. It is set by the item click listener and read by deleteKey and
     * showRenameDialog; before any tap it is 0.
     */
    private int selectedIndex;

    private void showDeleteConfirm() {
        new AlertDialog.Builder(this)
                .setTitle("删除钥匙")
                .setMessage("是否删除液晶钥匙")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        deleteKey();
                    }
                }).show();
    }

    /**
     * Takes the key code at selectedIndex and asks KeyApi to delete it for the chosen car. On
     * success the entry is removed from that car's key list and the adapter gets the list again;
     * on error only a toast shows.
     */
    private void deleteKey() {
        Keyinfo key = AppContext.userCarsMessage.getKeyinfos().get(selectedIndex);
        KeyApi api = new KeyApi();
        api.delete(AppContext.userCarsMessage.getVehicleId(), key.getKeyCode(), new NetworkCallback(this) {
            @Override
            public void onSuccess(String json) {
                ToastUtil.show("删除成功");
                // Removes by selectedIndex as read when the reply arrives, so the index must still
                // point at the same key at that moment.
                AppContext.userCarsMessage.getKeyinfos().remove(selectedIndex);
                remoteAdapter.setNewData(AppContext.userCarsMessage.getKeyinfos());
            }

            @Override
            public void onError(int status, String message) {
                ToastUtil.show("删除失败");
            }
        });
    }


    private void showRenameDialog() {
        // The key is captured when the dialog opens. The hint text asks for a name of at most 7
        // characters.
        final Keyinfo key = AppContext.userCarsMessage.getKeyinfos().get(selectedIndex);
        inputDialog.show(this, "钥匙名称", null,
                "请输入您的钥匙名称（限制7个字）", 1, 7, "取消", null,
                "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputDialog.dismiss();
                        // The key code comes from the key captured when the dialog opened. The
                        // index passed on is selectedIndex as read at confirm time, and it picks
                        // the row that updateKeyAlias changes and redraws.
                        updateKeyAlias(AppContext.userCarsMessage.getVehicleId(), key.getKeyCode(), inputDialog.getInput(), selectedIndex);
                    }
                });
    }
}
