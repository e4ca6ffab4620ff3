/*
 * build() inflates the menu layout and shows any avatar saved earlier. It then wires each entry to
 * start its screen and attaches a SlidingMenu to the activity. The avatar view is kept in a static
 * weak reference, so the static save() can refresh the menu built last without keeping its
 * activity alive. save() overwrites avatar.png in the app's files directory with a PNG, then shows
 * the bitmap in that view if it still exists.
 */
package com.rendania.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.rendania.app.AppContext;
import com.rendania.ui.CarWashActivity;
import com.rendania.ui.DialCodeSwitchSettingsActivity;
import com.rendania.ui.HelperPageActivity;
import com.rendania.ui.InstallationDrawingActivity;
import com.rendania.ui.MoreActivity;
import com.rendania.ui.MoreSetSafeActivity;
import com.rendania.ui.PersonalCenterActivity;
import com.rendania.ui.R;
import com.rendania.ui.StateSwitchActivity;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Builds the main screen's left sliding menu (the user's avatar and the entries to the
 * personal centre, the settings screens and the service pages) and keeps the avatar picture: save() stores it in
 * the app's files and shows it in the menu.
 */
public class BitmapSaver {
    private static final String AVATAR_FILE = "avatar.png";
    /**
     * Static so save() needs no instance, and weak so a finished activity's menu can be collected.
     * Each build() replaces it, so only the newest menu is refreshed.
     */
    private static WeakReference<ImageView> avatarView;

    private final Activity activity;
    private SlidingMenu slidingMenu;

    public BitmapSaver(Activity activity) {
        this.activity = activity;
    }

    public SlidingMenu build() {
        View menu = LayoutInflater.from(activity).inflate(R.layout.lib_side_menu, null);
        ImageView avatar = (ImageView) menu.findViewById(R.id.lib_menu_avatar);
        // decodeFile gives null when the file is absent or cannot be decoded. On a first run, the
        // layout's default picture therefore stays.
        Bitmap saved = BitmapFactory.decodeFile(avatarFile().getPath());
        if (saved != null) {
            avatar.setImageBitmap(saved);
        }
        avatarView = new WeakReference<>(avatar);
        // The avatar and the personal entry both open PersonalCenterActivity.
        openOnClick(menu.findViewById(R.id.lib_menu_avatar), PersonalCenterActivity.class);
        openOnClick(menu.findViewById(R.id.lib_menu_personal), PersonalCenterActivity.class);
        openOnClick(menu.findViewById(R.id.lib_menu_more), MoreActivity.class);
        openOnClick(menu.findViewById(R.id.lib_menu_state_switch), StateSwitchActivity.class);
        openOnClick(menu.findViewById(R.id.lib_menu_dial_code), DialCodeSwitchSettingsActivity.class);
        openOnClick(menu.findViewById(R.id.lib_menu_bound_users), MoreSetSafeActivity.class);
        openOnClick(menu.findViewById(R.id.lib_menu_help), HelperPageActivity.class);
        openOnClick(menu.findViewById(R.id.lib_menu_install), InstallationDrawingActivity.class);
        openOnClick(menu.findViewById(R.id.lib_menu_car_wash), CarWashActivity.class);

        slidingMenu = new SlidingMenu(activity);
        slidingMenu.setMenu(menu);
        slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
        return slidingMenu;
    }

    private void openOnClick(View item, final Class<? extends Activity> screen) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // slidingMenu is assigned later in build() but read only on click, after build()
                // has finished. The menu closes first, so returning from the opened screen shows
                // the content, not the menu.
                slidingMenu.showContent();
                activity.startActivity(new Intent(activity, screen));
            }
        });
    }

    public static void save(Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(avatarFile());
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The view is refreshed even if writing failed, since exceptions are only printed. In that
        // case the new picture is lost once the next build() reads the old file.
        ImageView view = avatarView == null ? null : avatarView.get();
        if (view != null) {
            view.setImageBitmap(bitmap);
        }
    }

    private static File avatarFile() {
        // The path is built from the application context on each call, so static code can use it
        // without an activity.
        return new File(AppContext.context.getFilesDir(), AVATAR_FILE);
    }
}
