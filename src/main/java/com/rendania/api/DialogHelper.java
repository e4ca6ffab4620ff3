/*
 * Shows three-button tip dialogs and maps the global car state in AppContext.carState to a
 * specific prompt. showCarStateDialog picks the message, the button labels and the target screen
 * for each state value, then hands them to showTipDialog. showTipDialog builds the dialog and, on
 * the positive button, opens the given activity. isCarStateNormal is the matching check callers
 * can make before deciding to prompt.
 */
package com.rendania.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import com.rendania.app.AppContext;
import com.rendania.ui.AddCar;
import com.rendania.ui.BindCarManage;
import com.rendania.ui.CarManageUI;
import com.rendania.ui.FluxAndServicePayActivity;
import com.mh.library.util.StringUtil;

public class DialogHelper {
    /**
     * Holds the most recently shown dialog; each call replaces it.
     */
    private static AlertDialog dialog;

    /**
     * Builds a centered custom title and shows the dialog at once. A null button text leaves that
     * button out. Only the positive button navigates, and only when clazz is non-null; the other
     * two buttons just dismiss.
     */
    public static void showTipDialog(Context context, String title, String message, String positiveText, String neutralText, String negativeText, Class clazz){
        TextView textView=new TextView(context);
        textView.setText(title);
        textView.setTextSize(22);
        textView.setPadding(0,10,0,10);
        textView.setGravity(Gravity.CENTER);
        dialog = new AlertDialog.Builder(context)
                .setCustomTitle(textView)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {//添加确定
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(clazz!=null){
                            Intent intent=new Intent(context,clazz);
                            context.startActivity(intent);
                        }
                    }
                })
                .setNeutralButton(neutralText, new DialogInterface.OnClickListener() {//添加返回
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {//添加取消
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    public static  void showCarStateDialog(Context context){
        // State 0, or any value outside 1 to 5, shows nothing.
        switch (AppContext.carState){
            case 1:
                showTipDialog(context,"提示",  "未增加车辆，是否前往增加？", "立刻前往",null,"容我等等",AddCar.class);
                break;
            case 2:
                // Only the owner (flag "1") is sent to bind a device; any other driver gets a
                // single-button notice to ask the owner.
                if(StringUtil.isEqual("1", AppContext.userCarsMessage.getOwnerFlag())){
                    showTipDialog(context,"提示",  "未绑定设备，是否前往绑定？", "立刻前往",null,"容我等等",BindCarManage.class);
                }else {
                    showTipDialog(context,"提示",  "本车辆未绑定设备请联系车主前往绑定", "我知道了",null,null,null);
                }
                break;
            case 3:
                showTipDialog(context,"提示",  "服务已过期   (服务已暂停使用)", "前往充值",null,"容我等等", FluxAndServicePayActivity.class);
                break;
            case 4:
                showTipDialog(context,"提示",  "未选中车辆，是否前往选中？", "立刻前往",null,"容我等等",CarManageUI.class);
                break;
            case 5:
                // There is no positive text here, so the dismissing button is the only one shown.
                showTipDialog(context,"提示",  "您选中的车辆未被车主授权使用",null,null,"我知道了",null);
                break;
        }
    }
    public static boolean isCarStateNormal(Activity activity){

        return AppContext.carState==0;

    }


}
