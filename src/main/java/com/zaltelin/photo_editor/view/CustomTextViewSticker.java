package com.zaltelin.photo_editor.view;

import android.content.Context;

/**
 * The editor's text sticker: a sticker whose edit frame setInEdit shows or hides.
 */
public class CustomTextViewSticker extends StickerView {

    public CustomTextViewSticker(Context context) {
        super(context);
    }
}
