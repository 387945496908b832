package com.selnevik.custom.view;

import android.app.Activity;
import android.view.View;

import com.chuango.ox.R;

/**
 * 拍照或从相册选取: take a photo or pick one from the gallery. The two buttons' clicks go to
 * itemsOnClick, which reads their ids (btn_take_photo, btn_pick_photo).
 */
public class SelectPicPopupWindow extends BasePopupWindow {

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.selnevik_popup_select_pic);
        forwardClicks(itemsOnClick, -1, R.id.btn_take_photo, R.id.btn_pick_photo);
    }
}
