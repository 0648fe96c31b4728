/*
 * Builds three AlertDialogs: a version-update prompt that starts NotificationService, a notice
 * that no payment password is set, and an input dialog that sends a new six-character payment
 * password to the server. The dialogs share the dialogMenu and field members. Each dialog-building
 * method replaces dialogMenu with the dialog it creates. The button handlers use reflection on the
 * private mShowing flag of android.app.Dialog to decide whether the automatic dismiss after a
 * click really closes the dialog: clearing the flag keeps the dialog on screen, and setting it
 * lets the dismiss proceed. openDialog leads to setPayPassDialog, whose confirm button calls
 * postvolley.
 */
package com.jalbeno.kpmarket.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.PhoneVersion;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.servers.NotificationService;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class IsPayApsswordDialog {

    /**
     * Only setPayPassDialog assigns this field; the other two methods build with a local builder
     * of the same name.
     */
    AlertDialog.Builder builder ;
    private AlertDialog dialogMenu;
    /**
     * Reflective handle to Dialog.mShowing, looked up again in each handler before use.
     */
    Field field ;
     /*固定版本更新对话框*/
    public void  newVersionDialog(final Context con , final PhoneVersion phoneVersion) {
        MyApp.setUserSetPaypass(1);
        final AlertDialog.Builder builder = new AlertDialog.Builder(con);
        // Turns two-character backslash-n sequences in the server text into real line breaks, so
        // text sent with a literal backslash and n shows on separate lines.
        phoneVersion.modifyContent = phoneVersion.modifyContent.replace("\\n","\n");
        builder.setTitle("版本更新");
        builder.setMessage(phoneVersion.modifyContent);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(con, NotificationService.class);
                intent.putExtra("phoneVersion",phoneVersion);
                con.startService(intent);
                try {
                    // dialogMenu.getClass() is the AlertDialog, and its superclass Dialog declares
                    // mShowing. Setting the flag false before the button's automatic dismiss
                    // leaves the update dialog on screen while the download starts; any failure is
                    // only printed.
                    field = dialogMenu.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    // 将mShowing变量设为false，表示对话框已关闭
                    field.set(dialogMenu, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Only a "common" update gets a cancel button. Any other standard has none and, with
        // setCancelable(false), cannot be closed by back or outside touches. standard must be
        // non-null here.
        if(phoneVersion.standard.equals("common")) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                       try {
                        // Restoring mShowing to true lets the automatic dismiss after this click
                        // actually close the dialog.
                        field = dialogMenu.getClass().getSuperclass().getDeclaredField("mShowing");
                        field.setAccessible(true);
                        // 将mShowing变量设为true，表示对话框已打开
                        field.set(dialogMenu, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
            // dialogMenu now points at this dialog, and that is the object the button handlers
            // above reflect on when they are clicked later.
            dialogMenu = builder.create();
            dialogMenu.show();
            //设置是否一定要点击按钮才能dismiss
            dialogMenu.setCancelable(false);
            Window dialogWindow = dialogMenu.getWindow();
            dialogWindow.setWindowAnimations(
                    R.style.my_style);
            dialogWindow.setGravity(Gravity.CENTER);
    }

    public void openDialog(final Context con)
    {
        MyApp.setUserSetPaypass(1);
        final AlertDialog.Builder builder = new AlertDialog.Builder(con);
            builder.setMessage("您还没有设置支付密码");
            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the password input dialog, which replaces dialogMenu with its own
                    // dialog.
                    setPayPassDialog(con);
                }
            });
            // A null listener means cancel simply closes the dialog with no further action.
            builder.setNegativeButton("取消", null);
            dialogMenu = builder.create();
            dialogMenu.show();
            //设置是否一定要点击按钮才能dismiss
            dialogMenu.setCancelable(true);
            Window dialogWindow = dialogMenu.getWindow();
            dialogWindow.setWindowAnimations(
                    R.style.my_style);
            dialogWindow.setGravity(Gravity.CENTER);
    }
    public void setPayPassDialog(final Context con){
        final View v = LayoutInflater.from(con).inflate(R.layout.dialog_pass_layout,null);
        final EditText new_password =(EditText)v.findViewById(R.id.new_password);
        final EditText new_password_again =(EditText)v.findViewById(R.id.new_password_again);
        // The layout's old-password row is hidden because this dialog only sets a first password.
        v.findViewById(R.id.pay_oldpass_linear).setVisibility(View.GONE);
        v.findViewById(R.id.dialog_tv).setVisibility(View.VISIBLE);
        builder = new AlertDialog.Builder(con);
        builder.setTitle("支付密码");

        builder.setView(v).setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    field = dialogMenu.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    // 将mShowing变量设为true，表示对话框已打开
                    field.set(dialogMenu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        builder.setView(v).setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Both entries are trimmed before comparison, so surrounding spaces are ignored.
                String pass1 = new_password.getText().toString().trim();
                String pass2 = new_password_again.getText().toString().trim();
                try {
                    // Clearing mShowing keeps the dialog open after the confirm click, so the user
                    // can correct the input or wait for the server; postvolley closes the dialog
                    // on success.
                    field = dialogMenu.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    // 将mShowing变量设为false，表示对话框已关闭
                    field.set(dialogMenu, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                    // Accepted only when both entries match and are exactly six characters. Every
                    // other case, including matching entries of another length, shows the mismatch
                    // toast and leaves the dialog open.
                    if (pass1.equals(pass2) && pass1.length() == 6) {
                        Map<String, String> map = new HashMap<>();
                        map.put("username", MyApp.getUserName());
                        map.put("token", MyApp.getUserToken());
                        map.put("nPayPassword", pass1);
                        // 最後面有/不要忘記加啦～
                        String url = null;
                        try {
                            // Round-tripping through URL only checks that the address parses; if
                            // parsing throws, the trace is printed and url stays null.
                            url = new URL(URLUtil.PayPassword).toString();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        // Without a connection nothing is sent and the dialog stays open.
                        if (Util.checkConnection(con)) {
                            postvolley(url, map, con);
                        } else {
                            Util.showTextToast(con, "网络连接已断开");
                        }

                    }else

                    {
                        Util.showTextToast(con, "两次支付密码不一致");
                    }
             }
            });
            dialogMenu = builder.create();
            dialogMenu.show();
            dialogMenu.setCancelable(true);
            Window dialogWindow = dialogMenu.getWindow();
            dialogWindow.setWindowAnimations(
                    R.style.my_style);
            dialogWindow.setGravity(Gravity.CENTER);
    }
    /**
     * Posts the username, token and new password to set the payment password, then acts on the
     * ResultBean parsed from the reply.
     */
    private void postvolley(String url, Map<String, String> map , final Context con) {
        Log.d("Error", "===========================================");
        // 只记录参数名，不记录令牌和密码
        Log.d("Error", map.keySet() + "+++++++++++++++++++");
        Log.d("Error", "===========================================");

        HttpUtils.postVolley(con, url, map, new VolleyListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String s = "连接失败---";
                Log.d("Error", s);
                Util.showTextToast(con,s);
            }

            @Override
            public void onResponse(String response) {
                Log.e("TAG", response + "+++++++++++++++");
                ResultBean reg = JsonUtils.parseJson(response, ResultBean.class);
                Log.e("TAG", reg + "+++++++++++++++");
                // A code of 0 with message "success" marks the password as set, restores mShowing
                // and dismisses the dialog. Code 0 with any other message shows a failure toast,
                // and a non-zero code is only logged.
                if (reg.getCode() == 0) {
                    if(reg.message.equals("success")){
                        MyApp.setUserHasPayPass(1);
                        try {
                            field = dialogMenu.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            // 将mShowing变量设为true，表示对话框已打开
                            field.set(dialogMenu, true);
                            if(dialogMenu!=null)
                                dialogMenu.dismiss();
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        Util.showTextToast(con,"支付密码设置成功");
                    }else
                    {
                        Util.showTextToast(con,"支付密码设置失败");
                    }
                }else {
                    Log.d("TAG", reg.getMessage());
                }
            }
        });
    }
}
