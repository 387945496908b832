package com.selnevik.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.nio.charset.Charset;

/**
 * Keeps a name field within MAX_BYTES bytes of UTF-8, as the device and the cloud store names.
 * What was just typed or pasted is cut back from its end until the text fits.
 */
public class ByteLimitWatcher implements TextWatcher {
    public static final int MAX_BYTES = 32;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final EditText editText;
    private int insertStart, insertEnd;

    public ByteLimitWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        insertStart = start;
        insertEnd = start + count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int end = Math.min(insertEnd, text.length());
        if (text.getBytes(UTF8).length <= MAX_BYTES || end <= insertStart) {
            return;
        }
        int cut = end;
        while (cut > insertStart && (text.substring(0, cut) + text.substring(end)).getBytes(UTF8).length > MAX_BYTES) {
            cut = text.offsetByCodePoints(cut, -1);
        }
        // the delete calls this watcher again; the text then fits
        insertEnd = insertStart;
        s.delete(cut, end);
        editText.setSelection(cut);
    }
}
