package com.selnevik.utils;

/**
 * The screens' name for com.base.utils.SelnevikDialog: one set of dialogs, built on the activity
 * in front (com.base.utils.FGI, which MainApplication keeps up to date).
 */
public class SelnevikDialog extends com.base.utils.SelnevikDialog {
}
